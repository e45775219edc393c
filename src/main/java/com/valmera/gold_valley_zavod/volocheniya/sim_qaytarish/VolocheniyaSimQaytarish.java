/*
 * Records how much wire was returned from a drawing machine and sends that record to a server. The
 * user picks a machine from a list fetched in the background by Stanok_olish, types the returned
 * amount on a number-pad dialog, picks an operator from the local database and chooses one of
 * three shifts. The activity fields tanlanganStanok, bosh_qoldiq, sim_sarfi and oxirgi_qoldiq are
 * shared by these dialogs and tasks, so whatever is set last wins. Saving first checks that all
 * four inputs are present, then hands a Saqlash_jonat task to Splash.Saqlash_dialog2. When the
 * task reports success, it writes a local history row and closes the screen.
 */
package com.valmera.gold_valley_zavod.volocheniya.sim_qaytarish;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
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
import android.widget.Button;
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
import com.valmera.gold_valley_zavod.Decimal_formatter;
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

/**
 * The selection state lives in fields rather than in the views, so the dialogs, the background
 * tasks and the save handler all read the same values.
 */
public class VolocheniyaSimQaytarish extends AppCompatActivity {
    ImageView btn_ortga;
    FButton btn_saqlash;
    TextView txt_stanok, txt_katanka, txt_artikul, txt_bosh_qoldiq, txt_oxirgi_qoldiq;
    TextView edt_qaytgan_sim;
    EditText edt_izox;
    private SwipeBackController swipeBackController;
    CardView btn_stanok;
    /**
     * The machine adapter wraps this list directly, so it is filled only by Stanok_olish and
     * cleared at the start of each fetch.
     */
    public ArrayList<Volocheniya_stanok_list> stanok_list = new ArrayList<Volocheniya_stanok_list>();
    /**
     * Stays null until a machine is tapped in the selection dialog, and the save handler refuses
     * to proceed while it is null.
     */
    Volocheniya_stanok_list tanlanganStanok = null;
    CardView btn_operator;
    TextView txt_operator;
    MalumotRoyhList tanlanganOperator = null;

    LinearLayout btn_smena, btn_smena_1, btn_smena_2, btn_smena_3;
    /**
     * Empty means no shift has been chosen yet; otherwise it holds "1", "2" or "3". It goes into
     * the request as text.
     */
    String qaysi_smena = "";
    String user_id = "", user_fio = "";
    /**
     * bosh_qoldiq is the chosen machine's remainder parsed to a number, sim_sarfi is the returned
     * amount and oxirgi_qoldiq is bosh_qoldiq minus sim_sarfi. A sim_sarfi of 0 is treated as "not
     * entered".
     */
    double bosh_qoldiq = 0, sim_sarfi = 0, oxirgi_qoldiq = 0;

    /**
     * Points at the display of the most recently opened number-pad dialog, which Toldirish and the
     * pad buttons write into.
     */
    TextView edt_raqam_miqdori;
    /**
     * The activity itself, captured so that anonymous listeners and inner tasks can use it as a
     * Context.
     */
    Activity shu_context;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The swipe controller gets each touch first; the event reaches normal handling only when
        // the controller does not consume it.
        if (swipeBackController.processEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_volocheniya_sim_qaytarish);
        shu_context = this;
        // Must be created here, because onTouchEvent dereferences it for every touch.
        swipeBackController = new SwipeBackController(this);

        btn_ortga = findViewById(R.id.btn_ortga);
        txt_stanok = findViewById(R.id.txt_stanok);
        btn_saqlash = findViewById(R.id.btn_saqlash);
        btn_stanok = findViewById(R.id.btn_stanok);
        txt_katanka = findViewById(R.id.txt_katanka);
        txt_artikul = findViewById(R.id.txt_artikul);
        txt_bosh_qoldiq = findViewById(R.id.txt_bosh_qoldiq);
        edt_qaytgan_sim = findViewById(R.id.edt_qaytgan_sim);
        edt_izox = findViewById(R.id.edt_izox);
        txt_oxirgi_qoldiq = findViewById(R.id.txt_oxirgi_qoldiq);

        btn_operator = findViewById(R.id.btn_operator);
        txt_operator = findViewById(R.id.txt_operator);
        btn_smena = findViewById(R.id.btn_smena);
        btn_smena_1 = findViewById(R.id.btn_smena_1);
        btn_smena_2 = findViewById(R.id.btn_smena_2);
        btn_smena_3 = findViewById(R.id.btn_smena_3);


        btn_ortga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow simply closes the activity and discards any unsaved selections.
                finish();
            }
        });

        btn_smena_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each shift tile sets its own "selected" drawable and resets the other two, so
                // only one tile looks selected and qaysi_smena matches it.
                btn_smena_1.setBackgroundResource(R.drawable.radio_1_smena_tanlangan);
                btn_smena_2.setBackgroundResource(R.drawable.radio_2_smena);
                btn_smena_3.setBackgroundResource(R.drawable.radio_3_smena);
                qaysi_smena = "1";
            }
        });

        btn_smena_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_smena_1.setBackgroundResource(R.drawable.radio_1_smena);
                btn_smena_2.setBackgroundResource(R.drawable.radio_2_smena_tanlangan);
                btn_smena_3.setBackgroundResource(R.drawable.radio_3_smena);
                qaysi_smena = "2";
            }
        });

        btn_smena_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_smena_1.setBackgroundResource(R.drawable.radio_1_smena);
                btn_smena_2.setBackgroundResource(R.drawable.radio_2_smena);
                btn_smena_3.setBackgroundResource(R.drawable.radio_3_smena_tanlangan);
                qaysi_smena = "3";
            }
        });

        btn_operator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Builds the operator picker each time it opens, so the list always reflects the
                // current contents of the operator table.
                final Dialog dialog = new Dialog(shu_context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // A transparent window background lets the layout's own shape show instead of the
                // default dialog frame.
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(0));
                dialog.setContentView(R.layout.dialog_royh);
                // Touching outside does not close the dialog, but the back key still does because
                // it is cancelable.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);

                ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                ListView gridView = dialog.findViewById(R.id.listView);
                btn_ortga.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                // The adapter is bound to the empty list first and notified after the rows are
                // added.
                final ArrayList<MalumotRoyhList> malumotList = new ArrayList<MalumotRoyhList>();
                final MalumotRoyhAdapter adapter = new MalumotRoyhAdapter(shu_context, R.layout.item_royh, malumotList);
                gridView.setAdapter(adapter);

                // Column 0 (user_id) becomes the item id and column 1 (fio) the displayed name.
                String sql = "SELECT user_id, fio FROM " + Splash.tb_operator;
                // Mal_ulanish opens the local database before the query and Mal_uzish closes it
                // after the cursor is closed, so these calls stay paired around the read.
                Splash.Mal_ulanish(shu_context);
                Cursor cursor = Splash.sDBHPR.getData(sql);
                // A null cursor or zero rows leaves the list empty, and the dialog still opens
                // with nothing to pick.
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        do {
                            String Id = cursor.getString(0);
                            String nomi = cursor.getString(1);

                            malumotList.add(new MalumotRoyhList(Id, nomi));

                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
                Splash.Mal_uzish();
                adapter.notifyDataSetChanged();

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Ignores taps when the adapter has no items, so tanlanganOperator is only
                        // replaced by a real entry.
                        if (adapter.getCount() > 0 && i >= 0) {
                            tanlanganOperator = adapter.getItem(i);
                            txt_operator.setText(tanlanganOperator.getNomi());
                            dialog.dismiss();
                        }
                    }
                });

                EditText edt_search = dialog.findViewById(R.id.edt_search);
                edt_search.setOnKeyListener(new View.OnKeyListener() {
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // An Enter key-down only hides the keyboard and is consumed, so it never
                        // reaches the search field.
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                                (keyCode == KeyEvent.KEYCODE_ENTER)) {
                            Splash.hideKeyboard(shu_context);
                            return true;
                        }
                        return false;
                    }
                });
                edt_search.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // Non-empty text that does not end in a space is trimmed before filtering.
                        // Text ending in a space, or empty text, is passed unchanged. For example,
                        // " ab" filters with "ab", "ab " filters with "ab ", and "" passes the
                        // empty string.
                        if (charSequence.length() > 0 && !charSequence.toString().substring(charSequence.length() - 1).equals(" ")) {
                            adapter.getFilter().filter(charSequence.toString().trim());
                        } else {
                            adapter.getFilter().filter(charSequence);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });

                dialog.show();
            }
        });

        btn_stanok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The machine list comes from the server, so it is fetched off the UI thread.
                    // The selection dialog appears only after the task finishes successfully.
                    Stanok_olish stanok_olish = new Stanok_olish(shu_context);
                    stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception f) {
                    Splash.XATOLIK_YOZISH(f, shu_context);
                }
            }
        });

        edt_qaytgan_sim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a number-pad dialog instead of the soft keyboard. Only OK copies the typed
                // value back to the screen and recomputes the remainder.
                final Dialog dialog = new Dialog(shu_context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(0));
                dialog.setContentView(R.layout.dialog_raqam);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);

                ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                // Rebinds the shared field to this dialog's display so that Toldirish writes into
                // the dialog currently shown.
                edt_raqam_miqdori = dialog.findViewById(R.id.edt_miqdori);
                Button btn_1 = dialog.findViewById(R.id.btn_bir);
                Button btn_2 = dialog.findViewById(R.id.btn_ikki);
                Button btn_3 = dialog.findViewById(R.id.btn_uch);
                Button btn_4 = dialog.findViewById(R.id.btn_tort);
                Button btn_5 = dialog.findViewById(R.id.btn_besh);
                Button btn_6 = dialog.findViewById(R.id.btn_olti);
                Button btn_7 = dialog.findViewById(R.id.btn_yetti);
                Button btn_8 = dialog.findViewById(R.id.btn_sakkiz);
                Button btn_9 = dialog.findViewById(R.id.btn_toqqiz);
                Button btn_0 = dialog.findViewById(R.id.btn_nol);
                Button btn_x = dialog.findViewById(R.id.btn_delete);
                Button btn_ok = dialog.findViewById(R.id.btn_ok);
                Button btn_nuqta = dialog.findViewById(R.id.btn_nuqta);
                TextView txt_oyna_nomi = dialog.findViewById(R.id.txt_oyna_nomi);
                txt_oyna_nomi.setText("Қайтган сим миқдори (кг)");
                // Starts from the already formatted amount, so editing continues from the last
                // confirmed value.
                edt_raqam_miqdori.setText(edt_qaytgan_sim.getText().toString());

                btn_0.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toldirish("0");
                    }
                });
                btn_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toldirish("1");
                    }
                });
                btn_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toldirish("2");
                    }
                });
                btn_3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toldirish("3");
                    }
                });
                btn_4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toldirish("4");
                    }
                });
                btn_5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toldirish("5");
                    }
                });
                btn_6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toldirish("6");
                    }
                });
                btn_7.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toldirish("7");
                    }
                });
                btn_8.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toldirish("8");
                    }
                });
                btn_9.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toldirish("9");
                    }
                });

                btn_nuqta.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            String raqam = edt_raqam_miqdori.getText().toString();
                            // Adds a decimal point only if none exists yet: "12" becomes "12." and
                            // "12.5" stays unchanged. The text is not reformatted here.
                            if (!raqam.contains(".")) {
                                edt_raqam_miqdori.setText(String.format("%s%s", edt_raqam_miqdori.getText().toString(), "."));
                            }
                        } catch (Exception e) {
                            Splash.XATOLIK_YOZISH(e, shu_context);
                        }
                    }
                });
                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The typed amount may exceed the machine's remainder by at most 10. With
                        // bosh_qoldiq 100, the value 110 is accepted and 110.5 is rejected. With
                        // no machine chosen, bosh_qoldiq is 0, so the cap is 10. A rejected value
                        // keeps the dialog open.
                        double sim_otxod = Splash.GetStringDouble(shu_context, edt_raqam_miqdori.getText().toString());
                        if (sim_otxod > (bosh_qoldiq + 10)) {
                            Splash.ShowSnackbar(shu_context, btn_stanok, "Қайтган сим миқдори станок қолдиғидан кўп киритилмоқда!");
                        } else {
                            sim_sarfi = sim_otxod;
                            // Both values are fixed when OK is pressed. Picking another machine
                            // afterwards recomputes oxirgi_qoldiq from the new bosh_qoldiq.
                            oxirgi_qoldiq = bosh_qoldiq - sim_sarfi;
                            // Both screen fields are written from the numbers through
                            // Decimal_formatter, not copied from the pad's display text.
                            edt_qaytgan_sim.setText(Decimal_formatter.getDecimalFormattedString(String.valueOf(sim_sarfi)));
                            txt_oxirgi_qoldiq.setText(Decimal_formatter.getDecimalFormattedString(String.valueOf(oxirgi_qoldiq)));
                            dialog.dismiss();
                        }
                    }
                });
                btn_x.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            String raqam = edt_raqam_miqdori.getText().toString();
                            // A display of zero or one character resets to "0". Otherwise the last
                            // character is dropped, spaces are removed and commas become dots
                            // before reformatting. For example, "1 234" becomes "1 23", then
                            // "123", then is formatted again.
                            if (raqam.length() <= 1) {
                                edt_raqam_miqdori.setText("0");
                            } else {
                                edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(raqam.substring(0, raqam.length() - 1).replace(" ", "").replace(",", ".")));
                            }
                        } catch (Exception e) {
                            Splash.XATOLIK_YOZISH(e, shu_context);
                        }
                    }
                });
                btn_ortga.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in a fixed order (machine, amount, operator, shift). Only the
                // first missing input is reported, with the snackbar anchored at that input's
                // view.
                if (tanlanganStanok == null) {
                    Splash.ShowSnackbar(shu_context, btn_stanok, "Илтимос станок танланг!");
                    return;
                }
                // An exact comparison with 0 works because sim_sarfi is either assigned from a
                // parsed entry or reset to 0 when a machine change invalidates it.
                if (sim_sarfi == 0) {
                    Splash.ShowSnackbar(shu_context, edt_qaytgan_sim, "Илтимос сим миқдорини киритинг!");
                    return;
                }
                if (tanlanganOperator == null) {
                    Splash.ShowSnackbar(shu_context, btn_operator, "Илтимос оператор танланг!");
                    return;
                }
                if (qaysi_smena.equals("")) {
                    Splash.ShowSnackbar(shu_context, btn_smena, "Илтимос смена танланг!");
                    return;
                }

                // These two labels are passed to both the save task and the confirmation dialog,
                // so the history row and the server document carry the same values.
                String jarayon = "Сим қайтариш", bolim = "Волочение";
                // This plain-text summary is sent with the document and stored in local history.
                // The doubles go through %s, so they appear in Java's default form (for example
                // 12.5), while the starting remainder is the raw server string.
                final String malumot =
                        String.format("Станок -> %s\nКатанка -> %s\nАртикул -> %s\nҚолдиқ -> %s\nҚайтган сим -> %s\nОхирги қолдиқ -> %s\nСмена -> %s\nОператор -> %s",
                                tanlanganStanok.getNomi(), tanlanganStanok.getKatanka_nomi(), tanlanganStanok.getArtikul(),
                                tanlanganStanok.getQoldiq(), sim_sarfi, oxirgi_qoldiq, qaysi_smena, tanlanganOperator.getNomi());

                // Holds the same fields as the plain summary, with HTML markup and escaped arrows,
                // for display in the confirmation dialog.
                final String html_malumot =
                        String.format("<pre><strong>Станок -&gt;</strong> %s<br /><strong>Катанка -&gt;</strong> %s<br /><strong>Артикул -&gt;</strong> %s<br /><strong>Қолдиқ -&gt;</strong> %s<br /><strong>Қайтган сим -&gt;</strong> %s<br /><strong>Охирги қолдиқ -&gt;</strong> %s<br /><strong>Смена -&gt;</strong> %s<br /><strong>Оператор -&gt;</strong> %s</pre>",
                                tanlanganStanok.getNomi(), tanlanganStanok.getKatanka_nomi(), tanlanganStanok.getArtikul(),
                                tanlanganStanok.getQoldiq(), sim_sarfi, oxirgi_qoldiq, qaysi_smena, tanlanganOperator.getNomi());

                // The task is only constructed here and is passed to Splash.Saqlash_dialog2
                // together with the HTML summary.
                final Saqlash_jonat saqlash_jonat = new Saqlash_jonat(shu_context, qaysi_smena, malumot, bolim, jarayon);
                Splash.Saqlash_dialog2(shu_context, saqlash_jonat, bolim, user_fio, jarayon, html_malumot);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Rereads the user's id and name on every resume, so the request and history row use
            // the current stored values; both default to empty strings.
            SharedPreferences setting2 = getSharedPreferences(Splash.Shared_sozlama, 0);
            user_id = setting2.getString("id", "");
            user_fio = setting2.getString("fio", "");

            // Starts Splash.Check_update each time the screen comes to the foreground.
            new Splash.Check_update(shu_context).execute();
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }
    }

    /**
     * Appends one digit to the pad display, treating a lone "0" as empty so the zero is replaced.
     * For example, "0" plus "5" gives "5" and "12" plus "3" gives "123", while "0." plus "5" gives
     * "0.5". Spaces are stripped and commas turned into dots before Decimal_formatter reformats
     * the result.
     */
    private void Toldirish(String raqam) {
        try {
            String eski = edt_raqam_miqdori.getText().toString();
            if (eski.equals("0")) eski = "";
            edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s%s", eski, raqam).replace(" ", "").replace(",", ".")));
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }
    }


    /**
     * Sends the return record to the server and, on success, mirrors it into the local history
     * table. The request string is built from the activity's fields at the moment the background
     * step runs.
     */
    private class Saqlash_jonat extends AsyncTask<String, String, String> {
        Context context;
        String izox = "";
        boolean tugadi = true;
        Prog_dialog dialog2;
        String smena;
        /**
         * doc_vaqti receives the server's non-error reply to Insert_document and is stored later
         * as the vaqti column of the history row.
         */
        String jarayon = "", bolim = "", malumot = "", doc_vaqti = "";

        Saqlash_jonat(Context context, String qaysi_smena, String malumot, String bolim, String jarayon) {
            this.context = context;
            this.smena = qaysi_smena;
            this.malumot = malumot;
            this.bolim = bolim;
            this.jarayon = jarayon;
        }

        @Override
        protected void onPreExecute() {
            try {
                // The note is read on the UI thread before the background step starts. '|' and '^'
                // are replaced with '/' because those characters separate the parts of the request
                // string.
                izox = edt_izox.getText().toString().replace("|", "/").replace("^", "/");
                tugadi = true;
                dialog2 = new Prog_dialog(context, "Маълумот сақланмоқда...", false);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Cancelling the progress dialog only clears this task's own tugadi flag.
                        tugadi = false;
                    }
                });
                dialog2.show();
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Request layout is "11_3", then '^', then '|'-separated fields: shift, user id,
                // machine id, katanka id, artikul id, raw remainder, returned amount, final
                // remainder, operator id, note. For example:
                // 11_3^2|7|15|3|9|120|20.0|100.0|4|text.
                String sorov = "11_3" + "^" + qaysi_smena + "|" + user_id + "|" + tanlanganStanok.getId() + "|" + tanlanganStanok.getKatanka_id() + "|" +
                        tanlanganStanok.getArtikul_id() + "|" + tanlanganStanok.getQoldiq() + "|" + sim_sarfi + "|" + oxirgi_qoldiq + "|" +
                        tanlanganOperator.getId() + "|" + izox;
                try {
                    String k_a_j = ConnectionClass.Insert_document(sorov, user_fio, bolim, jarayon, malumot, context);
                    // Any reply other than null, empty, "no_c" or "no" counts as success, and that
                    // reply is kept as the document time.
                    if (k_a_j != null && !k_a_j.equals("") && !k_a_j.equals("no_c") && !k_a_j.equals("no")) {
                        doc_vaqti = k_a_j;
                        return "ok";
                    }
                } catch (Exception g) {
                    Splash.XATOLIK_YOZISH(g, shu_context);
                }
            } catch (Exception c) {
                Splash.XATOLIK_YOZISH(c, shu_context);
            }
            // Reached after a rejected reply or an exception, and shown to the user as a
            // connection message.
            return "no";
        }

        @Override
        protected void onPostExecute(String natija) {
            try {
                // The progress dialog is dismissed first, before any branch, so it never stays up
                // over the result.
                if (dialog2 != null) dialog2.dismiss();
                if (natija.equals("ok")) {
                    Splash.Doc_saqlandi(malumot);
                    Splash.Mal_ulanish(context);
                    // Id is NULL so the table assigns it, and the six values are bound to the
                    // placeholders in order: user id, name, section, process, summary and the
                    // server reply.
                    String sql = "INSERT INTO " + Splash.tb_tarixi + " (Id, user_id, fio, bolim, jarayon, malumot, vaqti) VALUES (NULL, ?, ?, ?, ?, ?, ?)";
                    try {
                        // If this local insert fails the error is logged, but the success toast
                        // still appears and the screen still closes.
                        Splash.sDBHPR.m_q_sh_6_t_k(user_id, user_fio, bolim, jarayon, malumot, doc_vaqti, sql);
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    Splash.Mal_uzish();

                    Toast.makeText(getApplicationContext(), "Муваффақиятли сақланди!", Toast.LENGTH_SHORT).show();
                    // Closes the screen after a successful save, discarding the entered state.
                    finish();
                } else if (natija.equals("inter")) {
                    // Both failure branches anchor their snackbar on the back arrow and leave
                    // every selection in place, so the user can retry.
                    Snackbar snac = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snac.show();
                } else {
                    Snackbar snac = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snac.show();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }

    /**
     * Sends a "1_4" question with Insert_savol and uses the returned key to poll Get_javob until a
     * final answer arrives. It parses that answer into stanok_list and then shows a searchable
     * grid for choosing a machine.
     */
    private class Stanok_olish extends AsyncTask<String, String, String> {
        Context context;
        Prog_dialog dialog2;

        /**
         * Controls the polling loop. Cancelling the progress dialog sets it to false, so the loop
         * ends after its current pass.
         */
        boolean tugadi = true;

        Stanok_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                // Cleared on the UI thread before each fetch, so reopening the picker never shows
                // duplicate machines.
                stanok_list.clear();
                tugadi = true;
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        tugadi = false;
                    }
                });
                dialog2.show();
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // publishProgress from the background thread lands here on the UI thread to update the
            // progress text.
            dialog2.set_Text(values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The returned value is not data but a key, which every later Get_javob call uses
                // to fetch the answer.
                String k_a_j = ConnectionClass.Insert_savol("1_4", "", context);
                if (k_a_j != null && !k_a_j.equals("") && !k_a_j.equals("no_c") && !k_a_j.equals("no")) {
                    publishProgress("Маълумот жўнатилди...");
                    while (tugadi) {
                        // Connectivity is checked on every pass, and a failed check ends the task
                        // with "inter".
                        if (!Splash.i_s_o_n(context)) {
                            tugadi = false;
                            return "inter";
                        }
                        String qur = ConnectionClass.Get_javob(k_a_j, context);
                        // Null, "no" and "no_c" mean the answer is not ready yet, so the loop
                        // sleeps 500 ms and polls again. After "0" or "1" it only updates the
                        // progress text and polls again without pausing.
                        if (qur != null && !qur.equals("no") && !qur.equals("no_c")) {
                            try {
                                if (qur.equals("0")) {
                                    publishProgress("Сервер қабул қилмоқда...");
                                } else if (qur.equals("1")) {
                                    publishProgress("Сервердан маълумот келмоқда...");
                                } else {
                                    // Records are separated by '^' and fields by '~'; the -1 limit
                                    // keeps trailing empty pieces so fields stay in position. Each
                                    // record needs at least seven fields: id, name, katanka id,
                                    // katanka name, artikul id, artikul and remainder. Empty
                                    // records, "0" records and shorter records are skipped, and
                                    // extra fields are ignored.
                                    List<String> v_list = Arrays.asList(qur.split("\\^", -1));
                                    if (v_list.size() > 0) {
                                        for (int i = 0; i < v_list.size(); i++) {
                                            String qiy = v_list.get(i);
                                            try {
                                                if (!qiy.equals("") && !qiy.equals("0")) {
                                                    List<String> javob = Arrays.asList(qiy.split("~", -1));
                                                    if (javob.size() > 6) {
                                                        String stanok_id = javob.get(0);
                                                        // Single and double quotes in the six text fields
                                                        // (not the id) are replaced with a backtick.
                                                        String stanok_nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                        String katanka_id = javob.get(2).replace("'", "`").replace("\"", "`");
                                                        String katanka_nomi = javob.get(3).replace("'", "`").replace("\"", "`");
                                                        String artikul_id = javob.get(4).replace("'", "`").replace("\"", "`");
                                                        String artikul = javob.get(5).replace("'", "`").replace("\"", "`");
                                                        String qoldiq = javob.get(6).replace("'", "`").replace("\"", "`");

                                                        stanok_list.add(new Volocheniya_stanok_list(stanok_id, stanok_nomi, katanka_id, katanka_nomi, artikul_id, artikul, qoldiq));
                                                    }
                                                }
                                            } catch (Exception e) {
                                                Splash.XATOLIK_YOZISH(e, context);
                                            }
                                        }
                                        // Returns "ok" once any non-progress answer has been
                                        // parsed, even if no record was valid, in which case the
                                        // grid opens empty.
                                        return "ok";
                                    } else {
                                        tugadi = false;
                                    }
                                }
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, context);
                            }
                        } else {
                            Thread.sleep(500);
                        }
                    }
                }
            } catch (final Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
            // Reached when the first question is rejected, when polling is cancelled, or after an
            // exception.
            return "no";
        }

        @Override
        protected void onPostExecute(String natija) {
            try {
                // Dismissal is in its own try block so that a failure here does not stop the
                // result from being handled.
                if (dialog2 != null) dialog2.dismiss();
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
            try {
                if (natija.equals("ok")) {
                    final Dialog dialog = new Dialog(context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(0));
                    dialog.setContentView(R.layout.dialog_bosh_stanok);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    GridView gridView = dialog.findViewById(R.id.gridView);
                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    // Wraps the shared stanok_list, so the grid shows exactly what the last fetch
                    // parsed.
                    final Volocheniya_stanok_adapter adapter = new Volocheniya_stanok_adapter(context, R.layout.item_stanok_volocheniya, stanok_list);
                    gridView.setAdapter(adapter);

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            if (adapter.getCount() > 0 && i >= 0) {
                                // Choosing a machine resets its remainder and recomputes the final
                                // remainder. A previously entered amount that exceeds the new
                                // remainder plus 10 is cleared. For example, with sim_sarfi 50 and
                                // a new remainder of 30, 50 > 40, so sim_sarfi becomes 0 and
                                // oxirgi_qoldiq is 30. With sim_sarfi 35 it is kept, giving -5.
                                tanlanganStanok = adapter.getItem(i);
                                txt_stanok.setText(tanlanganStanok.getNomi());
                                txt_katanka.setText(tanlanganStanok.getKatanka_nomi());
                                txt_artikul.setText(tanlanganStanok.getArtikul());
                                txt_bosh_qoldiq.setText(tanlanganStanok.getQoldiq());

                                try {
                                    bosh_qoldiq = Splash.GetStringDouble(context, tanlanganStanok.getQoldiq());
                                    if (sim_sarfi > (bosh_qoldiq + 10)) {
                                        sim_sarfi = 0;
                                        edt_qaytgan_sim.setText("");
                                    }
                                    oxirgi_qoldiq = bosh_qoldiq - sim_sarfi;
                                    txt_oxirgi_qoldiq.setText(Decimal_formatter.getDecimalFormattedString(String.valueOf(oxirgi_qoldiq)));
                                } catch (Exception e) {
                                    Splash.XATOLIK_YOZISH(e, context);
                                }
                                dialog.dismiss();
                            }
                        }
                    });

                    EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                                    (keyCode == KeyEvent.KEYCODE_ENTER)) {
                                Splash.hideKeyboard(context);
                                return true;
                            }
                            return false;
                        }
                    });
                    edt_search.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            // Uses the same filtering rule as the operator search: non-empty text
                            // not ending in a space is trimmed, anything else is passed as is.
                            if (charSequence.length() > 0 && !charSequence.toString().substring(charSequence.length() - 1).equals(" ")) {
                                adapter.getFilter().filter(charSequence.toString().trim());
                            } else {
                                adapter.getFilter().filter(charSequence);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });
                    dialog.show();

                } else if (natija.equals("inter")) {
                    // "inter" here comes only from the connectivity check inside the polling loop;
                    // every other failure falls to the next branch.
                    Snackbar snac = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snac.show();
                } else {
                    Snackbar snac = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snac.show();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }

}
