/*
 * Lets a user move the wire rows of one hanger onto replacement hangers and submit the swap to a
 * server. Vishelka_olish fetches the main hangers, and picking one fills up to four row panels
 * from its '&'- and '$'-separated data and clears earlier replacement picks. Vishelka_olish2
 * fetches replacement candidates, and each shown row needs one, as do an operator from the local
 * database and a shift. The save button checks these and passes a Saqlash_jonat task to
 * Splash.Saqlash_dialog2, and on success the task writes a local history row and closes the
 * screen. The stage key read in onCreate sets the title and goes into every server request.
 */
package com.valmera.gold_valley_zavod.Vishelka_almashtirish;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.material.snackbar.Snackbar;
import com.valmera.gold_valley_zavod.Models.MalumotRoyhAdapter;
import com.valmera.gold_valley_zavod.Models.MalumotRoyhList;
import com.valmera.gold_valley_zavod.Prog_dialog;
import com.valmera.gold_valley_zavod.R;
import com.valmera.gold_valley_zavod.Splash;
import com.valmera.gold_valley_zavod.SwipeBackController;
import com.valmera.gold_valley_zavod.sozlama.ConnectionClass;
import com.valmera.gold_valley_zavod.volocheniya.Volocheniya_stanok_adapter;
import com.valmera.gold_valley_zavod.volocheniya.Volocheniya_stanok_list;

import info.hoang8f.widget.FButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class Vishelka_almashtirish_oyna extends AppCompatActivity {
    ImageView btn_ortga;
    EditText edt_izox;
    FButton btn_saqlash;
    LinearLayout btn_smena;

    TextView txt_operator;
    TextView txt_vishelka_tara;
    TextView txt_vishelka;
    LinearLayout btn_smena_1;
    LinearLayout btn_smena_2;
    LinearLayout btn_smena_3;
    CardView btn_operator;
    CardView btn_vishelka;
    TextView txt_oyna_nomi;

    /**
     * The four row panels. Each one is visible only while its matching katanka_id_N holds a parsed
     * id, and is hidden otherwise.
     */
    LinearLayout layout_1;
    LinearLayout layout_2;
    LinearLayout layout_3;
    LinearLayout layout_4;

    /**
     * Row labels filled from the picked hanger's row data: field 4 of a row goes to txt_katanka_N,
     * field 1 to txt_artikul_N and field 3 to txt_netto_N.
     */
    TextView txt_katanka_1;
    TextView txt_katanka_2;
    TextView txt_katanka_3;
    TextView txt_katanka_4;

    TextView txt_artikul_1;
    TextView txt_artikul_2;
    TextView txt_artikul_3;
    TextView txt_artikul_4;

    TextView txt_netto_1;
    TextView txt_netto_2;
    TextView txt_netto_3;
    TextView txt_netto_4;

    /**
     * Per-row buttons that open the replacement list for rows 1 to 4. The chosen candidate's name
     * is shown in the matching txt_vishelka_N.
     */
    CardView btn_vishelka_1;
    CardView btn_vishelka_2;
    CardView btn_vishelka_3;
    CardView btn_vishelka_4;
    TextView    txt_vishelka_1;
    TextView    txt_vishelka_2;
    TextView    txt_vishelka_3;
    TextView    txt_vishelka_4;

    /**
     * vishelka_list holds the main hangers. vishelka_list2 holds the replacement candidates and is
     * kept between opens for the same main hanger.
     */
    public ArrayList<Volocheniya_stanok_list> vishelka_list = new ArrayList<>();
    public ArrayList<Volocheniya_stanok_list> vishelka_list2 = new ArrayList<>();
    /**
     * Shift chosen with the three radio panels: "1", "2" or "3". It stays "" until a panel is
     * tapped, and saving is refused while it is empty.
     */
    String qaysi_smena = "";
    /**
     * Operator picked from the local operator table. Its id goes into the save request and its
     * name into both summaries.
     */
    MalumotRoyhList tanlanganOperator = null;
    /**
     * Main hanger picked from vishelka_list. Its id, tara and row data feed both the replacement
     * fetch and the save request.
     */
    Volocheniya_stanok_list tanlanganVishelka = null;

    /**
     * Replacement hangers for rows 1 to 4. They are set only from the Vishelka_olish2 picker and
     * reset to null whenever a new main hanger is picked.
     */
    Volocheniya_stanok_list tanlanganVishelka_1 = null;
    Volocheniya_stanok_list tanlanganVishelka_2 = null;
    Volocheniya_stanok_list tanlanganVishelka_3 = null;
    Volocheniya_stanok_list tanlanganVishelka_4 = null;

    /**
     * The activity itself, used as the context for dialogs and tasks started from anonymous
     * listeners, where this would refer to the listener instead.
     */
    Activity shu_context;
    /**
     * Current user's id and name, reloaded from the settings preferences in each onResume. Both go
     * into the save request and the local history row.
     */
    String user_id = "";
    String user_fio = "";
    private SwipeBackController swipeBackController;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (swipeBackController.processEvent(event) == true) {
            return true;
        }

        return super.onTouchEvent(event);
    }
    /**
     * Ids parsed from field 0 of each row of the main hanger. An empty string marks a row as
     * absent, which hides its panel and lets save skip the replacement check for that row.
     */
    String katanka_id_1="";
    String katanka_id_2="";
    String katanka_id_3="";
    String katanka_id_4="";

    /**
     * Stage key. This initial "1" is replaced in onCreate by the stored preference, which defaults
     * to "" when the key is missing.
     */
    String qaysiEtap="1";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vishelka_almashtirish);
        // The stage is read once per creation from its own preferences file, so a later change to
        // that file takes effect only on the next onCreate.
        SharedPreferences shared_qavatlar = getSharedPreferences(Splash.Shared_vishelka_almashtirish, MODE_PRIVATE);
        qaysiEtap = shared_qavatlar.getString("etap", "");

        shu_context = this;
        swipeBackController = new SwipeBackController(this);
        btn_ortga = findViewById(R.id.btn_ortga);
        edt_izox = findViewById(R.id.edt_izox);
        btn_saqlash = findViewById(R.id.btn_saqlash);

        txt_vishelka_tara = findViewById(R.id.txt_vishelka_tara);
        btn_vishelka = findViewById(R.id.btn_vishelka);
        txt_vishelka = findViewById(R.id.txt_vishelka);
        btn_smena_1 = findViewById(R.id.btn_smena_1);
        btn_smena_2 = findViewById(R.id.btn_smena_2);
        btn_smena_3 = findViewById(R.id.btn_smena_3);
        btn_operator = findViewById(R.id.btn_operator);
        txt_operator = findViewById(R.id.txt_operator);
        txt_oyna_nomi = findViewById(R.id.txt_oyna_nomi);

        layout_1 = findViewById(R.id.layout_1);
        layout_2 = findViewById(R.id.layout_2);
        layout_3 = findViewById(R.id.layout_3);
        layout_4 = findViewById(R.id.layout_4);

        txt_katanka_1 = findViewById(R.id.txt_katanka_1);
        txt_katanka_2 = findViewById(R.id.txt_katanka_2);
        txt_katanka_3 = findViewById(R.id.txt_katanka_3);
        txt_katanka_4 = findViewById(R.id.txt_katanka_4);

        txt_artikul_1 = findViewById(R.id.txt_artikul_1);
        txt_artikul_2 = findViewById(R.id.txt_artikul_2);
        txt_artikul_3 = findViewById(R.id.txt_artikul_3);
        txt_artikul_4 = findViewById(R.id.txt_artikul_4);
        txt_netto_1 = findViewById(R.id.txt_netto_1);
        txt_netto_2 = findViewById(R.id.txt_netto_2);
        txt_netto_3 = findViewById(R.id.txt_netto_3);
        txt_netto_4 = findViewById(R.id.txt_netto_4);

        btn_vishelka_1 = findViewById(R.id.btn_vishelka_1);
        btn_vishelka_2 = findViewById(R.id.btn_vishelka_2);
        btn_vishelka_3 = findViewById(R.id.btn_vishelka_3);
        btn_vishelka_4 = findViewById(R.id.btn_vishelka_4);
        txt_vishelka_1 = findViewById(R.id.txt_vishelka_1);
        txt_vishelka_2 = findViewById(R.id.txt_vishelka_2);
        txt_vishelka_3 = findViewById(R.id.txt_vishelka_3);
        txt_vishelka_4 = findViewById(R.id.txt_vishelka_4);
        btn_smena = findViewById(R.id.btn_smena);


        // Stages 1, 2 and 4 to 7 each get a title. Any other key, including "3" or "", leaves the
        // title text from the layout unchanged.
        switch (qaysiEtap){
            case "1":{
                txt_oyna_nomi.setText("Вышелка алмаштириш (Волочение)");
            }break;
            case "2":{
                txt_oyna_nomi.setText("Вышелка алмаштириш (Печь)");
            }break;
            case "4":{
                txt_oyna_nomi.setText("Вышелка алмаштириш (Фосфатизация)");
            }break;
            case "5":{
                txt_oyna_nomi.setText("Вышелка алмаштириш (Скинфаст)");
            }break;
            case "6":{
                txt_oyna_nomi.setText("Вышелка алмаштириш (Гальваника)");
            }break;
            case "7":{
                txt_oyna_nomi.setText("Вышелка алмаштириш (Қадоқлаш)");
            }break;
        }

        // The back icon only closes the screen; nothing chosen so far is sent or stored.
        btn_ortga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The three shift panels act as a radio group. Each tap gives its own panel the selected
        // background, resets the other two and stores its number in qaysi_smena.
        btn_smena_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_smena_1.setBackgroundResource(R.drawable.radio_1_smena_tanlangan);
                btn_smena_2.setBackgroundResource(R.drawable.radio_2_smena);
                btn_smena_3.setBackgroundResource(R.drawable.radio_3_smena);
                qaysi_smena = "1";
            }
        });
        btn_smena_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_smena_1.setBackgroundResource(R.drawable.radio_1_smena);
                btn_smena_2.setBackgroundResource(R.drawable.radio_2_smena_tanlangan);
                btn_smena_3.setBackgroundResource(R.drawable.radio_3_smena);
                qaysi_smena = "2";
            }
        });
        btn_smena_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_smena_1.setBackgroundResource(R.drawable.radio_1_smena);
                btn_smena_2.setBackgroundResource(R.drawable.radio_2_smena);
                btn_smena_3.setBackgroundResource(R.drawable.radio_3_smena_tanlangan);
                qaysi_smena = "3";
            }
        });






        // Builds a new operator picker on each tap. It fills the picker from the local database on
        // the UI thread before showing the dialog.
        btn_operator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(shu_context,com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // requireNonNull throws at once if the dialog has no window, rather than failing
                // later on a null window.
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_royh);
                // Taps outside do not close the picker, but setCancelable(true) still lets the
                // back key dismiss it.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);
                ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                ListView gridView = dialog.findViewById(R.id.listView);

                btn_ortga.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // The adapter is bound to this list before any rows are read. Rows added
                // afterwards appear once notifyDataSetChanged runs below.
                ArrayList<MalumotRoyhList> malumotList = new ArrayList<>();
                final MalumotRoyhAdapter adapter = new MalumotRoyhAdapter(shu_context, R.layout.item_royh, malumotList);
                gridView.setAdapter(adapter);

                    String sql = "SELECT user_id, fio FROM " + Splash.tb_operator;

                    // Mal_ulanish and Mal_uzish bracket the query on Splash's shared database
                    // helper, so the cursor is read and closed between them.
                    Splash.Mal_ulanish(shu_context);
                    Cursor cursor = Splash.sDBHPR.getData(sql);
                    // moveToFirst runs only after the count check, so the do-while reads at least
                    // one row. An empty table leaves the picker empty.
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        do {
                            String Id = cursor.getString(0);
                            String nomi = cursor.getString(1);

                            malumotList.add(new MalumotRoyhList(Id, nomi));
                        }
                        while (cursor.moveToNext());
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    Splash.Mal_uzish();
                // Tells the adapter about the rows just added to its backing list so that the
                // picker shows them.
                adapter.notifyDataSetChanged();
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Taps are ignored when the adapter reports no items. A valid tap stores
                        // the operator, shows its name and closes the picker.
                        if (adapter.getCount() > 0 && position >= 0) {
                            tanlanganOperator = adapter.getItem(position);
                            txt_operator.setText(tanlanganOperator.getNomi());
                            dialog.dismiss();
                        }
                    }
                });
                EditText    edt_search = dialog.findViewById(R.id.edt_search);

                // Enter on the search field hides the keyboard and is consumed, so it does not
                // reach the field. Other keys return false and pass through.
                edt_search.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                            Splash.hideKeyboard(shu_context);
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
                edt_search.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Filters with the trimmed text unless the last character is a space, in
                        // which case the raw text is passed. Example: " ivan" filters by "ivan",
                        // "ivan " is sent with its trailing space, and an empty field filters by
                        // "".
                        if (s.length() > 0 && !s.toString().substring(s.length() - 1).equals(" ")) {
                            adapter.getFilter().filter(s.toString().trim());
                        } else {
                            adapter.getFilter().filter(s);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                dialog.show();
            }
        });

        // Starts the main hanger fetch. The task is only constructed here and handed to
        // Splash.Show_bunker_dialog, and any exception from either step is logged instead of
        // escaping the listener.
        btn_vishelka.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Vishelka_olish stanok_olish = new Vishelka_olish(shu_context);
                    Splash.Show_bunker_dialog(shu_context, stanok_olish);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        });
        // Row 1's replacement picker. It needs a main hanger first, because the candidate request
        // carries that hanger's id.
        btn_vishelka_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (tanlanganVishelka == null) {
                        Splash.ShowSnackbar(shu_context, btn_vishelka, "Илтимос вышелка танланг!");
                        return;
                    }
                    Vishelka_olish2 stanok_olish = new Vishelka_olish2(shu_context, 1);
                    Splash.Show_bunker_dialog(shu_context, stanok_olish);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        });
        // Same as row 1, with slot 2 passed to Vishelka_olish2 so that the pick lands in
        // tanlanganVishelka_2.
        btn_vishelka_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (tanlanganVishelka == null) {
                        Splash.ShowSnackbar(shu_context, btn_vishelka, "Илтимос вышелка танланг!");
                        return;
                    }
                    Vishelka_olish2 stanok_olish = new Vishelka_olish2(shu_context, 2);
                    Splash.Show_bunker_dialog(shu_context, stanok_olish);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        });
        // Same as row 1, with slot 3, so that the pick lands in tanlanganVishelka_3.
        btn_vishelka_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (tanlanganVishelka == null) {
                        Splash.ShowSnackbar(shu_context, btn_vishelka, "Илтимос вышелка танланг!");
                        return;
                    }
                    Vishelka_olish2 stanok_olish = new Vishelka_olish2(shu_context, 3);
                    Splash.Show_bunker_dialog(shu_context, stanok_olish);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        });
        // Same as row 1, with slot 4, so that the pick lands in tanlanganVishelka_4.
        btn_vishelka_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (tanlanganVishelka == null) {
                        Splash.ShowSnackbar(shu_context, btn_vishelka, "Илтимос вышелка танланг!");
                        return;
                    }
                    Vishelka_olish2 stanok_olish = new Vishelka_olish2(shu_context, 4);
                    Splash.Show_bunker_dialog(shu_context, stanok_olish);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        });


        // Save handler. It validates the selections, builds a plain-text and an HTML summary of
        // the same ten values, and passes the save task on to the confirmation step.
        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: hanger, operator, shift, replacements for shown rows.
                // Only the first missing one is reported, anchored near its own control.
                if (tanlanganVishelka == null) {
                    Splash.ShowSnackbar(shu_context, btn_vishelka, "Илтимос вышелка танланг!");
                    return;
                }else if (tanlanganOperator == null) {
                    Splash.ShowSnackbar(shu_context, btn_operator, "Илтимос оператор танланг!");
                    return;
                } else if (qaysi_smena.equals("")) {
                    Splash.ShowSnackbar(shu_context, btn_smena, "Илтимос смена танланг!");
                    return;
                } else if (!katanka_id_1.equals("") && tanlanganVishelka_1 == null) {
                    Splash.ShowSnackbar(shu_context, btn_vishelka_1, "Илтимос вышелка танланг!");
                    return;
                } else if (!katanka_id_2.equals("") && tanlanganVishelka_2 == null) {
                    Splash.ShowSnackbar(shu_context, btn_vishelka_2, "Илтимос вышелка танланг!");
                    return;
                } else if (!katanka_id_3.equals("") && tanlanganVishelka_3 == null) {
                    Splash.ShowSnackbar(shu_context, btn_vishelka_3, "Илтимос вышелка танланг!");
                    return;
                } else if (!katanka_id_4.equals("") && tanlanganVishelka_4 == null) {
                    Splash.ShowSnackbar(shu_context, btn_vishelka_4, "Илтимос вышелка танланг!");
                    return;
                }

                // The section and process labels are fixed strings, independent of qaysiEtap. Both
                // are sent with the document and stored in the history row.
                String jarayon = "Сим қўйиш";
                String bolim = "Скинфаст";
                // Single quotes in the note become backticks. The '|' separator is replaced later,
                // when the request string is built.
                String izox = edt_izox.getText().toString().trim().replace("'","`");
                // the first replacement hanger may not have been chosen yet
                String vishelka_1_nomi = tanlanganVishelka_1 != null ? tanlanganVishelka_1.getNomi() : "";
                // Plain-text summary with one "label -> value" line per field. Only the first
                // replacement's name is included. This text becomes the document message and the
                // stored history text.
                String malumot = String.format("Вышелка -> %s\nТара -> %s\nКатанка -> %s\nАртикул -> %s\nБрутто -> %s\nНетто -> %s\nВышелка 1 -> %s\nСмена -> %s\nОператор -> %s\nИзох -> %s", tanlanganVishelka.getNomi(), tanlanganVishelka.getTarasi(), tanlanganVishelka.getKatanka_nomi(), tanlanganVishelka.getArtikul(), tanlanganVishelka.getBrutto(), tanlanganVishelka.getNetto(), vishelka_1_nomi, qaysi_smena, tanlanganOperator.getNomi(), izox);

                // HTML copy of the same ten values, with the '>' in each label written as &gt;. It
                // is passed only to Splash.Saqlash_dialog2.
                String html_malumot = String.format("<pre><strong>Вышелка -&gt;</strong> %s<br /><strong>Тара -&gt;</strong> %s<br /><strong>Катанка -&gt;</strong> %s<br /><strong>Артикул -&gt;</strong> %s<br /><strong>Брутто -&gt;</strong> %s<br /><strong>Нетто -&gt;</strong> %s<br /><strong>Вышелка 1 -&gt;</strong> %s<br /><strong>Смена -&gt;</strong> %s<br /><strong>Оператор -&gt;</strong> %s<br /><strong>Изох -&gt;</strong> %s</pre>",  tanlanganVishelka.getNomi(), tanlanganVishelka.getTarasi(), tanlanganVishelka.getKatanka_nomi(), tanlanganVishelka.getArtikul(), tanlanganVishelka.getBrutto(), tanlanganVishelka.getNetto(), vishelka_1_nomi, qaysi_smena, tanlanganOperator.getNomi(), izox);

                // The task carries the note, shift and summary. Its background step still reads
                // the hanger, operator, replacement and user fields from the activity at the
                // moment it runs.
                Saqlash_jonat saqlash_jonat = new Saqlash_jonat( shu_context, izox, qaysi_smena, malumot,bolim,jarayon);
                // The task is not executed here. Splash.Saqlash_dialog2 receives it together with
                // the section, user name, process and HTML summary.
                Splash.Saqlash_dialog2(shu_context, saqlash_jonat, bolim, user_fio, jarayon, html_malumot);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            SharedPreferences setting2 = getSharedPreferences(Splash.Shared_sozlama, Context.MODE_PRIVATE);
            user_id = setting2.getString("id", "");
            user_fio = setting2.getString("fio", "");
            new Splash.Check_update(shu_context).execute();
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e,shu_context);
        }
    }


    /**
     * Sends the swap as a single document request. On success it writes a local history entry and
     * closes the activity.
     */
    private class Saqlash_jonat extends AsyncTask<String, String, String> {
        boolean tugadi = true;
        Prog_dialog dialog2;
        Context context;
        String jarayon ="";
        String bolim ="";
        String malumot ="";
        String smena;
        /**
         * Holds the value returned by Insert_document on success. It is written into the vaqti
         * column of the history row.
         */
        String doc_vaqti = "";
        String izox = "";

        /**
         * Copies the values the caller computed. smena mirrors qaysi_smena as it was at
         * construction.
         */
        Saqlash_jonat(Context context , String izox ,String qaysi_smena, String malumot,String bolim,String jarayon) {
            this.context = context;
            this.izox = izox;
            this.smena =qaysi_smena ;
            this.malumot =malumot ;
            this.bolim =bolim ;
            this.jarayon =jarayon ;
        }
        @Override
        protected void onPreExecute() {
            try {
                tugadi = true;
                dialog2 = new Prog_dialog(context, "Маълумот сақланмоқда...", false);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        tugadi = false;
                    }
                });
                dialog2.show();
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e,context);
            }
        }
        @Override
        protected String doInBackground(String... strings) {
            String  qoshimchalar ="";
            try {
                // Re-splits the main hanger's row data rather than using the katanka_id fields, so
                // each listed segment is sent back whole together with its replacement id.
                if(tanlanganVishelka.getKatanka_nomi()!=null&&!tanlanganVishelka.getKatanka_nomi().equals("")) {
                    List<String> qatorlar = Arrays.asList(tanlanganVishelka.getKatanka_nomi().split("&", -1));
                    if (qatorlar.size() > 0) {
                        // The first segment is appended without the empty check that segments 2 to
                        // 4 get. Example: data "7$A-12$x$350$K-5&8$B-3$y$410$K-6" with
                        // replacements of id 21 and 22 gives
                        // "7$A-12$x$350$K-5$21&8$B-3$y$410$K-6$22&".
                        qoshimchalar = qoshimchalar+qatorlar.get(0)+ "$" +tanlanganVishelka_1.getId()+"&";
                    }
                    // Later segments are added only when present and non-empty. Each is followed
                    // by "$", its replacement's id and "&".
                    if (qatorlar.size() >1&&!qatorlar.get(1).equals("")) {
                        qoshimchalar = qoshimchalar+qatorlar.get(1)+ "$" +tanlanganVishelka_2.getId()+"&";
                    }
                    if (qatorlar.size() >2&&!qatorlar.get(2).equals("")) {
                        qoshimchalar = qoshimchalar+qatorlar.get(2)+ "$" +tanlanganVishelka_3.getId()+"&";
                    }
                    if (qatorlar.size() >3&&!qatorlar.get(3).equals("")) {
                        qoshimchalar = qoshimchalar+qatorlar.get(3)+ "$" +tanlanganVishelka_4.getId()+"&";
                    }
                }



                // Request layout: "99_1^", then shift, user id, hanger id, tara, row mapping,
                // operator id, note and stage joined by '|'. Example: shift 2, user 5, hanger 40,
                // tara 12, mapping M, operator 9, note "ok" and stage 5 give
                // "99_1^2|5|40|12|M|9|ok|5". Any '|' in the note becomes '/' so it cannot add a
                // field.
                String sorov = "99" + "_" + 1 + "^" + qaysi_smena + "|" + user_id + "|" + tanlanganVishelka.getId()+"|"+tanlanganVishelka.getTarasi()+"|"+qoshimchalar+"|"+tanlanganOperator.getId()+"|"+izox.replace("|","/")+"|"+qaysiEtap;
                    try {
                        String k_a_j = ConnectionClass.Insert_document(sorov, user_fio,bolim,jarayon,malumot,context);
                        // Any reply other than null, "", "no_c" or "no" counts as success and is
                        // kept as doc_vaqti.
                        if (k_a_j != null && !k_a_j.equals("") && !k_a_j.equals("no_c") && !k_a_j.equals("no")) {
                            doc_vaqti = k_a_j;
                            return "ok";
                        }
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e,shu_context);
                    }
                // Reached when Insert_document reports failure or throws. The request is not
                // retried.
                return "no";
            } catch (Exception td) {
                Splash.XATOLIK_YOZISH(td,shu_context);
                return "no";
            }

        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
                if (result.equals("ok")) {
                    Splash.Doc_saqlandi(malumot);
                    // The history insert binds its six values to '?' placeholders, with NULL for
                    // Id. A failure there is logged but does not stop the toast and finish,
                    // because the server has already accepted the document.
                    Splash.Mal_ulanish(context);
                    String sql = "INSERT INTO " + Splash.tb_tarixi + " (Id, user_id, fio, bolim, jarayon, malumot, vaqti) VALUES (NULL, ?, ?, ?, ?, ?, ?)";
                    try {
                        Splash.sDBHPR.m_q_sh_6_t_k(user_id, user_fio, bolim, jarayon, malumot, doc_vaqti, sql);
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e,shu_context);
                    }
                    Splash.Mal_uzish();
                    Toast.makeText(getApplicationContext(), "Муваффақиятли сақланди!", Toast.LENGTH_SHORT).show();
                    finish();

                } else if (result.equals("inter")) {
                    Snackbar snackbar = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                } else {
                    Snackbar snackbar = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }

            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er,context);
            }
        }
    }
    /**
     * Fetches the main hanger list through a request-then-poll exchange. On success it shows the
     * list in a searchable grid, and a pick there sets up the row panels.
     */
    private class Vishelka_olish extends AsyncTask<String, String, String> {
        boolean tugadi = true;
        Prog_dialog dialog2;
        Context context;
        Vishelka_olish(Context context) {
            this.context = context;
        }
        @Override
        protected void onPreExecute() {
            try {
                // The list is cleared before each fetch, so a repeated tap replaces the list
                // rather than extending it. The grid adapter is later bound to this same list.
                vishelka_list.clear();
                tugadi = true;
                // Progress dialog whose text onProgressUpdate changes. Cancelling it sets tugadi
                // to false, which ends the polling loop.
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        tugadi = false;
                    }
                });
                dialog2.show();
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e,context);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            dialog2.set_Text(values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {
            // Reads the first execute argument, so the task must be started with at least one
            // string. That string is sent after the stage key.
            String    mal = strings[0];
            try {
                // Request "9_1" whose body is the stage, '^' and the argument. The reply is a
                // handle used to poll for the answer.
                String    k_a_j = ConnectionClass.Insert_savol("9" + "_" + 1, qaysiEtap+ "^" + mal, context);
                if (k_a_j != null && !k_a_j.equals("") && !k_a_j.equals("no_c") && !k_a_j.equals("no")) {
                    publishProgress("Маълумот жўнатилди...");
                } else {
                    return "no";
                }
                // Polls until the dialog is cancelled, the device goes offline or a data reply is
                // parsed. Each round first checks connectivity with Splash.i_s_o_n and returns
                // "inter" if that check fails.
                while (tugadi) {
                    if (Splash.i_s_o_n(context) == false) {
                        tugadi = false;
                        return "inter";
                    } else {
                        // Replies of null, "no" or "no_c" mean there is no answer yet and lead to
                        // a 500 ms wait. "0" and "1" only update the progress text and poll again
                        // at once; anything else is the data.
                        String    qur = ConnectionClass.Get_javob(k_a_j, context);
                        if (qur != null && !qur.equals("no") && !qur.equals("no_c")) {
                            try {
                                if (qur.equals("0")) {
                                    publishProgress("Сервер қабул қилмоқда...");
                                } else if (qur.equals("1")) {
                                    publishProgress("Сервердан маълумот келмоқда...");
                                } else {
                                    // Data is a '^'-separated list of records. Empty and "0"
                                    // records are skipped, and a record that fails to parse is
                                    // logged without stopping the rest.
                                    List<String> v_list = Arrays.asList(qur.split("\\^", -1));
                                    if (v_list.size() > 0) {
                                        for (String qiy : v_list) {
                                            try {
                                                if (!qiy.equals("") && !qiy.equals("0")) {
                                                    // Each record is '~'-separated: id, name, tara,
                                                    // stage id, then the row data. Records with fewer
                                                    // than five fields are dropped. Example:
                                                    // "40~V-12~15~5~7$A-12$x$350$K-5" is stored as id
                                                    // 40, name V-12, tara 15.
                                                    List<String> javob = Arrays.asList(qiy.split("~", -1));
                                                    if (javob.size() > 4) {
                                                        String vishelka_id = javob.get(0);
                                                        // Quotes in the text fields become backticks before
                                                        // storing. The id is kept as received.
                                                        String nomi = javob.get(1).replace("'","`").replace("\"","`");
                                                        String tarasi = javob.get(2).replace("'","`").replace("\"","`");
                                                        String etap_id = javob.get(3).replace("'","`").replace("\"","`");
                                                        String qoshimcha_malumot = javob.get(4).replace("'","`").replace("\"","`");

                                                        vishelka_list.add(new Volocheniya_stanok_list(vishelka_id,nomi,etap_id,qoshimcha_malumot,tarasi));
                                                    }
                                                }
                                            } catch (Exception er) {
                                                Splash.XATOLIK_YOZISH(er,context);
                                            }
                                        }
                                        // Returns "ok" after the first data reply even if no
                                        // record in it was usable, in which case the grid opens
                                        // empty.
                                        return "ok";
                                    } else {
                                        tugadi = false;
                                    }
                                }
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er,context);
                            }
                        } else {
                            // Waits half a second only when no answer has arrived yet, so the loop
                            // does not query the server back to back.
                            Thread.sleep(500);
                        }
                    }
                }
                // Reached when cancelling the progress dialog ends the loop.
                return "no";
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e,context);
                return "no";
            }

        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e,context);
            }

            try {
                if (result.equals("ok")) {

                    // Builds a new picker dialog after each successful fetch. Its adapter wraps
                    // vishelka_list directly.
                    final Dialog dialog = new Dialog(context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_vishelka);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);
                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    GridView gridView = dialog.findViewById(R.id.gridView);
                    TextView txt_oyna_nomi = dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_oyna_nomi.setText("Вышелкалар рўйхати");

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    final Volocheniya_stanok_adapter adapter = new Volocheniya_stanok_adapter(context, R.layout.item_vishelka, vishelka_list);
                    gridView.setAdapter(adapter);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (adapter.getCount() > 0 && position >= 0) {
                                // A new main hanger invalidates everything tied to the previous
                                // one: the four replacements, their labels and the candidate list.
                                // The next row picker therefore fetches again for this hanger.
                                tanlanganVishelka = adapter.getItem(position);
                                tanlanganVishelka_1 = null;
                                tanlanganVishelka_2 = null;
                                tanlanganVishelka_3 = null;
                                tanlanganVishelka_4 = null;
                                txt_vishelka_1.setText("");
                                txt_vishelka_2.setText("");
                                txt_vishelka_3.setText("");
                                txt_vishelka_4.setText("");
                                vishelka_list2.clear();

                                txt_vishelka.setText(tanlanganVishelka.getNomi());
                                txt_vishelka_tara.setText(tanlanganVishelka.getTarasi());

                                // Row data is up to four '&'-separated segments, each split on
                                // '$'. Example: "7$A-12$x$350$K-5" sets katanka_id_1 to 7, artikul
                                // to A-12, netto to 350 and katanka to K-5; field 2 is not shown.
                                // Segments after the fourth are ignored.
                                if(tanlanganVishelka.getKatanka_nomi()!=null&&!tanlanganVishelka.getKatanka_nomi().equals("")) {
                                    List<String> qatorlar = Arrays.asList(tanlanganVishelka.getKatanka_nomi().split("&", -1));
                                    if (qatorlar.size() > 0) {
                                        List<String> qator = Arrays.asList(qatorlar.get(0).split("\\$", -1));
                                        // A row is shown only when it has more than four '$'
                                        // fields. Otherwise its id is reset to "" and the row is
                                        // hidden, so no values from a previously picked hanger
                                        // stay on screen.
                                        if (qator.size() > 4) {
                                            katanka_id_1 = qator.get(0);
                                            txt_artikul_1.setText(qator.get(1));
                                            txt_netto_1.setText(qator.get(3));
                                            txt_katanka_1.setText(qator.get(4));
                                            layout_1.setVisibility(View.VISIBLE);
                                        }else {
                                            katanka_id_1 = "";
                                            layout_1.setVisibility(View.GONE);
                                        }
                                    }else {
                                        katanka_id_1 = "";
                                        layout_1.setVisibility(View.GONE);
                                    }

                                    // Rows 2 to 4 repeat the same parse. A missing segment, like a
                                    // short one, clears that row's id and hides its panel.
                                    if (qatorlar.size() >1) {
                                        List<String> qator = Arrays.asList(qatorlar.get(1).split("\\$", -1));
                                        if (qator.size() > 4) {
                                            katanka_id_2 = qator.get(0);
                                            txt_artikul_2.setText(qator.get(1));
                                            txt_netto_2.setText(qator.get(3));
                                            txt_katanka_2.setText(qator.get(4));
                                            layout_2.setVisibility(View.VISIBLE);
                                        }else {
                                            katanka_id_2 = "";
                                            layout_2.setVisibility(View.GONE);
                                        }
                                    }else {
                                        katanka_id_2 = "";
                                        layout_2.setVisibility(View.GONE);
                                    }

                                    if (qatorlar.size() >2) {
                                        List<String> qator = Arrays.asList(qatorlar.get(2).split("\\$", -1));
                                        if (qator.size() > 4) {
                                            katanka_id_3 = qator.get(0);
                                            txt_artikul_3.setText(qator.get(1));
                                            txt_netto_3.setText(qator.get(3));
                                            txt_katanka_3.setText(qator.get(4));
                                            layout_3.setVisibility(View.VISIBLE);
                                        }else {
                                            katanka_id_3 = "";
                                            layout_3.setVisibility(View.GONE);
                                        }

                                    }else {
                                        katanka_id_3 = "";
                                        layout_3.setVisibility(View.GONE);
                                    }

                                    if (qatorlar.size() >3) {
                                        List<String> qator = Arrays.asList(qatorlar.get(3).split("\\$", -1));
                                        if (qator.size() > 4) {
                                            katanka_id_4 = qator.get(0);
                                            txt_artikul_4.setText(qator.get(1));
                                            txt_netto_4.setText(qator.get(3));
                                            txt_katanka_4.setText(qator.get(4));
                                            layout_4.setVisibility(View.VISIBLE);
                                        }else {
                                            katanka_id_4 = "";
                                            layout_4.setVisibility(View.GONE);
                                        }
                                    }else {
                                        katanka_id_4 = "";
                                        layout_4.setVisibility(View.GONE);
                                    }
                                }else {
                                    katanka_id_1 = "";
                                    layout_1.setVisibility(View.GONE);
                                    katanka_id_2 = "";
                                    layout_2.setVisibility(View.GONE);
                                    katanka_id_3 = "";
                                    layout_3.setVisibility(View.GONE);
                                    katanka_id_4 = "";
                                    layout_4.setVisibility(View.GONE);
                                }




                                // The dialog closes only after a valid pick. The back icon closes
                                // it without changing any selection.
                                dialog.dismiss();
                            }
                        }
                    });
                    EditText    edt_search = dialog.findViewById(R.id.edt_search);

                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                                Splash.hideKeyboard(context);
                                return true;
                            } else {
                                return false;
                            }
                        }
                    });
                    // Same filtering rule as the operator picker: trimmed text unless it ends with
                    // a space.
                    edt_search.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            if (s.length() > 0 && !s.toString().substring(s.length() - 1).equals(" ")) {
                                adapter.getFilter().filter(s.toString().trim());
                            } else {
                                adapter.getFilter().filter(s);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });
                    dialog.show();
                } else if (result.equals("inter")) {
                    Snackbar snackbar = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                } else {
                    Snackbar snackbar = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er,context);
            }
        }
    }

    /**
     * Fetches replacement candidates for the current main hanger and opens a picker that fills the
     * row slot given by turi.
     */
    private class Vishelka_olish2 extends AsyncTask<String, String, String> {
        boolean tugadi = true;
        Prog_dialog dialog2;
        Context context;
        /**
         * Row slot from 1 to 4, set by the button that started the task. With any other value, a
         * pick only closes the dialog.
         */
        int turi = 0;

        Vishelka_olish2(Context context, int turi) {
            this.context = context;
            this.turi = turi;
        }
        @Override
        protected void onPreExecute() {
            try {
                tugadi = true;
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        tugadi = false;
                    }
                });
                dialog2.show();
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e,context);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            dialog2.set_Text(values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {
            // Needs one string argument, as Vishelka_olish does. It is sent after the stage key
            // and followed by the main hanger's id.
            String    mal = strings[0];
            // the list is loaded once and reused while it is filled
            if (vishelka_list2.size() > 2) {
                return "ok";
            }
            // With two or fewer held entries, the list is emptied and fetched again. With three or
            // more, the check above returns before this line and the picker reuses them.
            vishelka_list2.clear();
            try {
                // Request "9_2" whose body is stage^argument^main hanger id, so the candidates
                // depend on the hanger picked. tanlanganVishelka must be set, which each row
                // button checks.
                String    k_a_j = ConnectionClass.Insert_savol("9" + "_" + 2, qaysiEtap + "^" + mal + "^" + tanlanganVishelka.getId(), context);
                if (k_a_j != null && !k_a_j.equals("") && !k_a_j.equals("no_c") && !k_a_j.equals("no")) {
                    publishProgress("Маълумот жўнатилди...");
                } else {
                    return "no";
                }
                // Same polling as Vishelka_olish: a 500 ms wait on no answer, progress text on "0"
                // and "1", "inter" when offline and "no" after cancellation.
                while (tugadi) {
                    if (Splash.i_s_o_n(context) == false) {
                        tugadi = false;
                        return "inter";
                    } else {
                        String    qur = ConnectionClass.Get_javob(k_a_j, context);
                        if (qur != null && !qur.equals("no") && !qur.equals("no_c")) {
                            try {
                                if (qur.equals("0")) {
                                    publishProgress("Сервер қабул қилмоқда...");
                                } else if (qur.equals("1")) {
                                    publishProgress("Сервердан маълумот келмоқда...");
                                } else {
                                    List<String> v_list = Arrays.asList(qur.split("\\^", -1));
                                    if (v_list.size() > 0) {
                                        for (String qiy : v_list) {
                                            try {
                                                if (!qiy.equals("") && !qiy.equals("0")) {
                                                    List<String> javob = Arrays.asList(qiy.split("~", -1));
                                                    // Candidate records need at least three '~' fields:
                                                    // id, name and tara. Extra fields are ignored.
                                                    // Example: "21~V-7~14" gives candidate 21 named V-7
                                                    // with tara 14.
                                                    if (javob.size() > 2) {
                                                        String stanok_id = javob.get(0);
                                                        String stanok_nomi = javob.get(1).replace("'","`").replace("\"","`");
                                                        String tara = javob.get(2).replace("'","`").replace("\"","`");

                                                        // Records are appended to the list, which is emptied
                                                        // before each fetch.
                                                        vishelka_list2.add(new Volocheniya_stanok_list(stanok_id,stanok_nomi,tara));
                                                    }
                                                }
                                            } catch (Exception er) {
                                                Splash.XATOLIK_YOZISH(er,context);
                                            }
                                        }
                                        // As with the main list, any data reply yields "ok", even
                                        // one with no usable record.
                                        return "ok";
                                    } else {
                                        tugadi = false;
                                    }
                                }
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er,context);
                            }
                        } else {
                            Thread.sleep(500);
                        }
                    }
                }
                return "no";
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e,context);
                return "no";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e,context);
            }

            try {
                if (result.equals("ok")) {

                    final Dialog dialog = new Dialog(context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_vishelka);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);
                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    GridView gridView = dialog.findViewById(R.id.gridView);
                    TextView txt_oyna_nomi = dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_oyna_nomi.setText("Вышелкалар рўйхати");

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });


                    // The adapter wraps the shared vishelka_list2, so all four row pickers list
                    // the same candidates until a new main hanger clears it.
                    final Volocheniya_stanok_adapter adapter = new Volocheniya_stanok_adapter(context, R.layout.item_vishelka, vishelka_list2);
                    gridView.setAdapter(adapter);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (adapter.getCount() > 0 && position >= 0) {

                                // Only the slot matching turi changes. Picks already made for the
                                // other rows stay as they were.
                                switch (turi){
                                    case 1:{
                                        tanlanganVishelka_1=adapter.getItem(position);
                                        txt_vishelka_1.setText(tanlanganVishelka_1.getNomi());
                                    }break;
                                    case 2:{
                                        tanlanganVishelka_2=adapter.getItem(position);
                                        txt_vishelka_2.setText(tanlanganVishelka_2.getNomi());
                                    }break;
                                    case 3:{
                                        tanlanganVishelka_3=adapter.getItem(position);
                                        txt_vishelka_3.setText(tanlanganVishelka_3.getNomi());
                                    }break;
                                    case 4:{
                                        tanlanganVishelka_4=adapter.getItem(position);
                                        txt_vishelka_4.setText(tanlanganVishelka_4.getNomi());
                                    }break;
                                }
                                dialog.dismiss();
                            }
                        }
                    });
                    EditText    edt_search = dialog.findViewById(R.id.edt_search);

                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                                Splash.hideKeyboard(context);
                                return true;
                            } else {
                                return false;
                            }
                        }
                    });
                    // Same filtering rule as the other pickers: trimmed text unless the last
                    // character is a space.
                    edt_search.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            if (s.length() > 0 && !s.toString().substring(s.length() - 1).equals(" ")) {
                                adapter.getFilter().filter(s.toString().trim());
                            } else {
                                adapter.getFilter().filter(s);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });
                    dialog.show();
                } else if (result.equals("inter")) {
                    Snackbar snackbar = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                } else {
                    Snackbar snackbar = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er,context);
            }
        }
    }
}
