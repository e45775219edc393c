/*
 * Records a galvanizing product-output document. The user picks a machine, then one of its
 * products, from lists fetched from the server, picks an operator from the local database and a
 * shift, and keys in net and scrap weights on a numeric keypad. The activity's fields hold every
 * choice and number, and the final residual is recomputed as the product's starting residual minus
 * scrap and net. Stanok_olish and Mahsulot_olish each send a request, poll for the answer and open
 * a pick list; the product fetch needs a machine first. Saving checks the choices, shows a
 * confirmation, and Saqlash_jonat sends a delimited request, writes a local history row and closes
 * the screen.
 */
package com.valmera.gold_valley_zavod.galvanika.mahsulot;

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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
 * Screen state lives in plain fields. Listeners write them on the UI thread, and the AsyncTask
 * inner classes read them in doInBackground and update them again in onPostExecute.
 */
public class Galvanika_mahsulot extends AppCompatActivity {
    ImageView btn_ortga;
    CardView btn_stanok;
    CardView btn_mahsulot;
    FButton btn_saqlash;
    TextView txt_mahsulot;
    TextView txt_qoldiq;
    TextView txt_stanok;
    TextView txt_oxirgi_qoldiq;
    TextView edt_netto;
    TextView edt_brak;
    CheckBox check_tugadimi;
    CardView btn_operator;
    TextView txt_operator;
    LinearLayout btn_smena;
    LinearLayout btn_smena_1;
    LinearLayout btn_smena_2;
    LinearLayout btn_smena_3;
    EditText edt_izox;
    /**
     * Held as the Activity so that dialogs, snackbars and tasks created inside anonymous listeners
     * can use it as their Context, because "this" inside a listener means the listener object.
     */
    Activity shu_context;
    /**
     * Created in onCreate and consulted first by onTouchEvent for every touch on the activity.
     */
    private SwipeBackController swipeBackController;
    /**
     * Cleared in Mahsulot_olish.onPreExecute, filled in its background step from the server reply,
     * and handed directly to the product pick-list adapter.
     */
    public ArrayList<Volocheniya_stanok_list> mahsulot_list = new ArrayList<>();
    /**
     * Cleared in Stanok_olish.onPreExecute, filled from the server reply, and used as the backing
     * list of the machine grid adapter.
     */
    public ArrayList<Volocheniya_stanok_list> stanok_list = new ArrayList<>();
    /**
     * Holds the shift number as "1", "2" or "3". The empty string means no shift is chosen yet,
     * and saving is blocked until one is picked.
     */
    String qaysi_smena = "";
    /**
     * Set to "1" while check_tugadimi is checked and "0" otherwise. It is sent unchanged as one
     * field of the save request.
     */
    String usadka = "0";
    /**
     * Chosen from the operator list loaded from the local database. Its id goes into the save
     * request and its name into both summaries.
     */
    MalumotRoyhList tanlanganOperator = null;
    /**
     * Chosen from the fetched product list. It is cleared when another machine is picked, and the
     * net and scrap keypads refuse to open while it is null.
     */
    Volocheniya_stanok_list tanlanganMahsulot = null;
    /**
     * Chosen from the fetched machine grid. Its id is the parameter of the product query and a
     * field of the save request.
     */
    Volocheniya_stanok_list tanlanganStanok = null;
    /**
     * Refreshed from shared preferences in each onResume, together with user_fio. If the key is
     * missing, it stays an empty string.
     */
    String user_id = "";
    String user_fio = "";
    /**
     * bosh_qoldiq comes from the selected product. oxirgi_qoldiq is recalculated when a product is
     * chosen and when a net or scrap value is confirmed.
     */
    double bosh_qoldiq = 0;
    /**
     * Net weight in kg. Only the net keypad's OK button sets it, and only to a value above zero,
     * so it stays 0 until the user confirms a value.
     */
    double nettosi = 0;
    /**
     * Scrap weight in kg. Only the scrap keypad's OK button sets it, and likewise only to a value
     * above zero.
     */
    double brak = 0;
    /**
     * Example: residual 100, scrap 2 and net 95 give 100 - 2 - 95 = 3. The result goes negative
     * when net plus scrap exceed the residual, because no step limits it.
     */
    double oxirgi_qoldiq = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The swipe-back controller sees each touch first. When it reports the event as handled,
        // the activity returns true and skips the default handling.
        if (swipeBackController.processEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls that follow, or they would find no
        // views.
        setContentView(R.layout.activity_galvanika_mahsulot);
        shu_context = this;
        // Built once per activity instance, before any touch can arrive, because onTouchEvent
        // calls it unconditionally.
        swipeBackController = new SwipeBackController(this);
        btn_ortga = findViewById(R.id.btn_ortga);
        edt_izox = findViewById(R.id.edt_izox);
        btn_saqlash = findViewById(R.id.btn_saqlash);
        txt_mahsulot = findViewById(R.id.txt_mahsulot);
        txt_qoldiq = findViewById(R.id.txt_qoldiq);
        txt_stanok = findViewById(R.id.txt_stanok);
        txt_oxirgi_qoldiq = findViewById(R.id.txt_oxirgi_qoldiq);
        edt_netto = findViewById(R.id.edt_netto);
        edt_brak = findViewById(R.id.edt_brak);
        check_tugadimi = findViewById(R.id.check_tugadimi);
        btn_stanok = findViewById(R.id.btn_stanok);
        btn_mahsulot = findViewById(R.id.btn_mahsulot);
        btn_smena_1 = findViewById(R.id.btn_smena_1);
        btn_smena_2 = findViewById(R.id.btn_smena_2);
        btn_smena_3 = findViewById(R.id.btn_smena_3);
        btn_operator = findViewById(R.id.btn_operator);
        txt_operator = findViewById(R.id.txt_operator);
        btn_smena = findViewById(R.id.btn_smena);

        // The back arrow just finishes the activity. No question is asked about choices or weights
        // already entered.
        btn_ortga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        // The listener updates usadka and the checkbox background together, so the value sent on
        // save matches what the user sees.
        check_tugadimi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    usadka = "1";
                    check_tugadimi.setBackgroundResource(R.drawable.check_usadka_tanlangan);
                } else {
                    usadka = "0";
                    check_tugadimi.setBackgroundResource(R.drawable.check_usadka);
                }
            }
        });

        // The three shift buttons act as a radio group. Each click paints its own button selected,
        // resets the other two to the plain drawable and stores its number in qaysi_smena.
        btn_smena_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_smena_1.setBackgroundResource(R.drawable.radio_1_smena_tanlangan);
                btn_smena_2.setBackgroundResource(R.drawable.radio_2_smena);
                btn_smena_3.setBackgroundResource(R.drawable.radio_3_smena);
                qaysi_smena = "1";
            }
        });

        // Same pattern as the first shift button, with shift "2" selected.
        btn_smena_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_smena_1.setBackgroundResource(R.drawable.radio_1_smena);
                btn_smena_2.setBackgroundResource(R.drawable.radio_2_smena_tanlangan);
                btn_smena_3.setBackgroundResource(R.drawable.radio_3_smena);
                qaysi_smena = "2";
            }
        });

        // Same pattern again, with shift "3" selected.
        btn_smena_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_smena_1.setBackgroundResource(R.drawable.radio_1_smena);
                btn_smena_2.setBackgroundResource(R.drawable.radio_2_smena);
                btn_smena_3.setBackgroundResource(R.drawable.radio_3_smena_tanlangan);
                qaysi_smena = "3";
            }
        });

        // Opens a searchable operator list. The list is read synchronously from the local database
        // each time the button is pressed, so it always reflects the current table contents.
        btn_operator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same dialog setup recurs for every pop-up on this screen: Material alert
                // theme, no title bar, transparent window background, and closing by back key or
                // the in-dialog arrow but not by touching outside.
                final Dialog dialog = new Dialog(shu_context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_royh);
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
                // The adapter wraps this list, so the rows added below appear once
                // notifyDataSetChanged is called.
                final ArrayList<MalumotRoyhList> malumotList = new ArrayList<>();
                final MalumotRoyhAdapter adapter = new MalumotRoyhAdapter(shu_context, R.layout.item_royh, malumotList);
                gridView.setAdapter(adapter);

                // Only the id and name columns are selected, in that order, matching the
                // getString(0) and getString(1) reads below.
                String sql = "SELECT" + " user_id, fio" + " FROM " + Splash.tb_operator;

                // Splash.Mal_ulanish is called before Splash.sDBHPR is queried, and
                // Splash.Mal_uzish after the cursor is closed. The same pairing wraps the history
                // insert in Saqlash_jonat.
                Splash.Mal_ulanish(shu_context);
                Cursor cursor = Splash.sDBHPR.getData(sql);
                // A null cursor or an empty table leaves malumotList empty, and the dialog still
                // opens with no rows.
                if (cursor != null && cursor.getCount() > 0) {
                    // moveToFirst runs only after the count check, so the do-while body is never
                    // entered on an empty result.
                    cursor.moveToFirst();
                    do {
                        String Id = cursor.getString(0);
                        String nomi = cursor.getString(1);
                        malumotList.add(new MalumotRoyhList(Id, nomi));

                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    cursor.close();
                }
                Splash.Mal_uzish();
                adapter.notifyDataSetChanged();


                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The count and index check ignores clicks when the adapter holds no rows.
                        // A valid click stores the operator, shows its name and closes the dialog.
                        if (adapter.getCount() > 0 && i >= 0) {
                            tanlanganOperator = adapter.getItem(i);
                            txt_operator.setText(tanlanganOperator.getNomi());
                            dialog.dismiss();
                        }
                    }
                });
                EditText edt_search = dialog.findViewById(R.id.edt_search);
                edt_search.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Enter on the search field only hides the keyboard and is consumed, so it
                        // never reaches the field as a newline.
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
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
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // A query ending in a space is passed through as typed, so "ab " filters
                        // with the trailing space kept. Any other query is trimmed, so " ab"
                        // filters as "ab". Clearing the field filters with the empty text.
                        if (s.length() > 0) {
                            if (s.toString().substring(s.length() - 1).equals(" ")) {
                                adapter.getFilter().filter(s);
                            } else {
                                adapter.getFilter().filter(s.toString().trim());
                            }
                        } else {
                            adapter.getFilter().filter(s);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
                dialog.show();
            }
        });

        // The machine fetch runs on the thread pool executor, so it does not queue behind other
        // AsyncTasks waiting on the default serial executor.
        btn_stanok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Stanok_olish stanok_olish = new Stanok_olish(shu_context);
                    stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        });
        btn_mahsulot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Products are fetched per machine, so a machine must be chosen first. The
                    // snackbar points at the machine button.
                    if (tanlanganStanok == null) {
                        Splash.ShowSnackbar(shu_context, btn_stanok, "Илтимос станок танланг!");
                        return;
                    }
                    Mahsulot_olish stanok_olish = new Mahsulot_olish(shu_context);
                    stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        });

        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in a fixed order (machine, product, operator, shift) and stop at the
                // first missing choice, anchoring the snackbar to that control. Net and scrap are
                // not checked here, so either can still be 0.
                if (tanlanganStanok == null) {
                    Splash.ShowSnackbar(shu_context, btn_stanok, "Илтимос станок танланг!");
                    return;
                }
                if (tanlanganMahsulot == null) {
                    Splash.ShowSnackbar(shu_context, btn_mahsulot, "Илтимос махсулот танланг!");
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

                // These two labels go to the confirmation dialog, the send task and, on success,
                // the local history row.
                String jarayon = "Махсулот чиқариш";
                String bolim = "Галваника";
                // The note is trimmed, apostrophes become backticks, and | and ^ become slashes.
                // This matters because | and ^ separate the fields of the request Saqlash_jonat
                // builds.
                String izox = edt_izox.getText().toString().trim().replace("'", "`").replace("|", "/").replace("^", "/");
                // malumot is the plain-text summary sent with the document and stored in the local
                // history row. html_malumot holds the same values with "->" escaped as "&gt;" for
                // the confirmation dialog.
                String malumot = String.format("Станок -> %s\nМахсулот -> %s\nҚолдиқ -> %s\nНетто -> %s\nБрак -> %s\nОхирги қолдиқ -> %s\nСмена -> %s\nОператор -> %s\nИзох -> %s",
                        tanlanganStanok.getNomi(), tanlanganMahsulot.getNomi(), tanlanganMahsulot.getQoldiq(), nettosi, brak, oxirgi_qoldiq, qaysi_smena, tanlanganOperator.getNomi(), izox);
                String html_malumot = String.format("<pre><strong>Станок -&gt;</strong> %s<br /><strong>Махсулот -&gt;</strong> %s<br /><strong>Қолдиқ -&gt;</strong> %s<br /><strong>Нетто -&gt;</strong> %s<br /><strong>Брак -&gt;</strong> %s<br /><strong>Охирги қолдиқ -&gt;</strong> %s<br /><strong>Смена -&gt;</strong> %s<br /><strong>Оператор -&gt;</strong> %s<br /><strong>Изох -&gt;</strong> %s</pre>",
                        tanlanganStanok.getNomi(), tanlanganMahsulot.getNomi(), tanlanganMahsulot.getQoldiq(), nettosi, brak, oxirgi_qoldiq, qaysi_smena, tanlanganOperator.getNomi(), izox);
                // The task is constructed but not started here. It is handed to
                // Splash.Saqlash_dialog2 with the user name and the HTML summary.
                Saqlash_jonat saqlash_jonat = new Saqlash_jonat(shu_context, izox, qaysi_smena, malumot, bolim, jarayon);
                Splash.Saqlash_dialog2(shu_context, saqlash_jonat, bolim, user_fio, jarayon, html_malumot);


            }
        });

        // Opens the net-weight keypad. It requires a product because the entered net is subtracted
        // from that product's residual.
        edt_netto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tanlanganMahsulot == null) {
                    Splash.ShowSnackbar(shu_context, btn_mahsulot, "Илтимос махсулот танланг!");
                    return;
                }

                final Dialog dialog = new Dialog(shu_context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_raqam);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);


                ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                // edt_raqam_miqdori is the activity field, repointed to this dialog's display, so
                // the shared Toldirish helper writes into this dialog.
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

                txt_oyna_nomi.setText("Сим нетто миқдори (кг)");
                // The keypad starts from the net value currently shown, so reopening it edits the
                // last confirmed value instead of starting empty.
                edt_raqam_miqdori.setText(edt_netto.getText().toString());

                // Each digit key appends through Toldirish, which also replaces a lone "0" instead
                // of appending to it.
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
                            // A decimal point is appended only if the text has none yet. For
                            // example, "12" becomes "12.", and a second press leaves it unchanged.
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
                        // Splash.GetStringDouble turns the display text into a number. A result of
                        // zero or below is rejected with a snackbar, and the dialog stays open.
                        double netto = Splash.GetStringDouble(shu_context, edt_raqam_miqdori.getText().toString());
                        if (netto > 0) {
                            nettosi = netto;
                            // The final residual is recomputed with the scrap already confirmed.
                            // For example, residual 100, scrap 2 and net 95 give 3.
                            oxirgi_qoldiq = bosh_qoldiq - brak - nettosi;
                            // Both views are redrawn through Decimal_formatter, so the shown net
                            // and final residual always match the fields just set.
                            edt_netto.setText(Decimal_formatter.getDecimalFormattedString(String.valueOf(nettosi)));
                            txt_oxirgi_qoldiq.setText(Decimal_formatter.getDecimalFormattedString(String.valueOf(oxirgi_qoldiq)));
                            dialog.dismiss();
                        } else {
                            Splash.ShowSnackbar(shu_context, edt_raqam_miqdori, "Илтимос бруттони киритинг!");
                        }
                    }
                });
                btn_x.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            String raqam = edt_raqam_miqdori.getText().toString();
                            // Deleting from a one-character display, such as "7", leaves "0"
                            // rather than an empty field, which Toldirish then treats as empty on
                            // the next digit.
                            if (raqam.length() <= 1) {
                                edt_raqam_miqdori.setText("0");
                            } else {
                                // Otherwise the last character is dropped, so "125" becomes "12".
                                // Spaces are removed and commas turned into dots before the text
                                // is formatted again.
                                edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(raqam.substring(0, raqam.length() - 1).replace(" ", "").replace(",", ".")));
                            }
                        } catch (Exception e) {
                            Splash.XATOLIK_YOZISH(e, shu_context);
                        }
                    }
                });

                // The arrow closes the keypad without touching nettosi, so any digits typed since
                // opening are discarded.
                btn_ortga.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });


        // Opens the scrap-weight keypad. It mirrors the net keypad except for the title, the
        // starting text, and the OK button writing brak instead of nettosi.
        edt_brak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tanlanganMahsulot == null) {
                    Splash.ShowSnackbar(shu_context, btn_mahsulot, "Илтимос махсулот танланг!");
                    return;
                }

                final Dialog dialog = new Dialog(shu_context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_raqam);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);


                ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                // This repoints the shared display field to the scrap dialog's view, so digit,
                // point and delete keys edit this dialog.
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

                txt_oyna_nomi.setText("Сим брак миқдори (кг)");
                // The keypad starts from the scrap value currently shown, so reopening it edits
                // the last confirmed scrap.
                edt_raqam_miqdori.setText(edt_brak.getText().toString());

                // As in the net keypad, each digit goes through Toldirish.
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
                            // As in the net keypad, a second decimal point is ignored.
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
                        // The same acceptance rule as the net keypad applies: only values above
                        // zero are kept.
                        double miqdor = Splash.GetStringDouble(shu_context, edt_raqam_miqdori.getText().toString());
                        if (miqdor > 0) {
                            brak = miqdor;
                            // For example, with residual 100 and net 95 already set, confirming a
                            // scrap of 2 gives a final residual of 3.
                            oxirgi_qoldiq = bosh_qoldiq - brak - nettosi;
                            edt_brak.setText(Decimal_formatter.getDecimalFormattedString(String.valueOf(brak)));
                            txt_oxirgi_qoldiq.setText(Decimal_formatter.getDecimalFormattedString(String.valueOf(oxirgi_qoldiq)));
                            dialog.dismiss();
                        } else {
                            Splash.ShowSnackbar(shu_context, edt_raqam_miqdori, "Илтимос брак килосини киритинг!");
                        }
                    }
                });
                btn_x.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            String raqam = edt_raqam_miqdori.getText().toString();
                            // The delete behaviour matches the net keypad: a single character
                            // becomes "0", and longer text loses its last character.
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

                // The arrow closes without changing brak.
                btn_ortga.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });


    }


    @Override
    protected void onResume() {
        super.onResume();

        try {
            // User id and name are re-read on every resume, so values written to these preferences
            // while the screen was paused take effect on return. Missing keys give empty strings.
            SharedPreferences setting2 = getSharedPreferences(Splash.Shared_sozlama, MODE_PRIVATE);
            user_id = setting2.getString("id", "");
            user_fio = setting2.getString("fio", "");

            // An update check starts on each resume. It uses execute(), the default serial
            // executor, unlike the fetch tasks.
            Splash.Check_update ch = new Splash.Check_update(shu_context);
            ch.execute();
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }

    }

    /**
     * This is the display of whichever keypad dialog was opened last. Both keypad listeners assign
     * it before any key can be pressed, and Toldirish writes through it.
     */
    TextView edt_raqam_miqdori;

    /**
     * Appends one digit to the keypad display. A display of exactly "0" counts as empty, so
     * pressing 5 on "0" gives "5", not "05". Spaces are removed and commas turned into dots before
     * the string goes back through Decimal_formatter.
     */
    private void Toldirish(String raqam) {
        try {
            String eski = edt_raqam_miqdori.getText().toString();
            if (eski.equals("0")) {
                eski = "";
            }
            edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s%s", eski, raqam).replace(" ", "").replace(",", ".")));
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }
    }


    /**
     * Sends the finished document. On success it records it in the local history table and closes
     * the activity. The constructor takes the note and labels; the ids, weights, shift and usadka
     * in the request are read from the activity's fields when doInBackground runs.
     */
    private class Saqlash_jonat extends AsyncTask<String, String, String> {
        boolean tugadi = true;
        Context context;
        String smena;
        Prog_dialog dialog2;
        String jarayon = "";
        String bolim = "";
        String malumot = "";
        /**
         * Holds the reply string Insert_document returns on success. It is stored in the vaqti
         * column of the history row.
         */
        String doc_vaqti = "";
        String izox = "";

        Saqlash_jonat(Context context, String izox, String qaysi_smena, String malumot, String bolim, String jarayon) {
            this.context = context;
            this.izox = izox;
            this.smena = qaysi_smena;
            this.malumot = malumot;
            this.bolim = bolim;
            this.jarayon = jarayon;
        }

        @Override
        protected void onPreExecute() {
            try {
                tugadi = true;
                // The progress dialog stays up for the whole send and is dismissed in
                // onPostExecute whatever the result.
                dialog2 = new Prog_dialog(context, "Маълумот сақланмоқда...", false);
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
        protected String doInBackground(String... strings) {
            try {
                // The request is "44_2^" followed by eleven fields joined by "|": shift, user id,
                // machine id, product id, product residual text, net, scrap, final residual,
                // usadka, operator id and note. Doubles are concatenated as Java prints them, so a
                // net of 95 appears as "95.0".
                String sorov = "44_2^" + qaysi_smena + "|" + user_id + "|" + tanlanganStanok.getId() + "|" + tanlanganMahsulot.getId() + "|" + tanlanganMahsulot.getQoldiq() + "|" + nettosi + "|" + brak + "|" + oxirgi_qoldiq + "|" + usadka + "|" + tanlanganOperator.getId() + "|" + izox;
                try {
                    // Insert_document also receives the user name, section, process and the plain
                    // summary, alongside the request.
                    String k_a_j = ConnectionClass.Insert_document(sorov, user_fio, bolim, jarayon, malumot, context);
                    // A null, empty, "no_c" or "no" reply means failure. Any other reply counts as
                    // success and is kept in doc_vaqti.
                    if (k_a_j != null && !k_a_j.equals("") && !k_a_j.equals("no_c") && !k_a_j.equals("no")) {
                        doc_vaqti = k_a_j;
                        return "ok";
                    }
                } catch (Exception e) {
                    // Both catch blocks log the error and fall through to the "no" result.
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, shu_context);
            }

            return "no";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
                // Only an "ok" result records history and closes the screen. Every other result
                // leaves the screen open with all choices intact, so the user can save again.
                if (result.equals("ok")) {
                    // Splash.Doc_saqlandi receives the plain summary before the history row is
                    // written.
                    Splash.Doc_saqlandi(malumot);
                    Splash.Mal_ulanish(context);
                    // The six placeholders take user id, name, section, process, summary and
                    // doc_vaqti, in the same order as the arguments passed to m_q_sh_6_t_k.
                    String sql = "INSERT INTO " + Splash.tb_tarixi + " (Id, user_id, fio, bolim, jarayon, malumot, vaqti) VALUES (NULL, ?, ?, ?, ?, ?, ?)";
                    try {
                        Splash.sDBHPR.m_q_sh_6_t_k(user_id, user_fio, bolim, jarayon, malumot, doc_vaqti, sql);
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }
                    Splash.Mal_uzish();

                    Toast.makeText(getApplicationContext(), "Муваффақиятли сақланди!", Toast.LENGTH_SHORT).show();
                    finish();
                } else if (result.equals("inter")) {
                    // An "inter" result shows the server-link message, anchored to the activity's
                    // back arrow.
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                } else {
                    // Any other result, including "no", shows the connection message instead.
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();

                }


            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }


    /**
     * Fetches the products of the chosen machine and opens a searchable list. Picking a product
     * sets the product, its starting residual and the recomputed final residual.
     */
    private class Mahsulot_olish extends AsyncTask<String, String, String> {
        boolean tugadi = true;
        Context context;
        Prog_dialog dialog2;

        Mahsulot_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                // The list is cleared before the fetch, so a failed fetch never leaves products
                // from an earlier machine to be shown.
                mahsulot_list.clear();
                tugadi = true;
                // Cancelling this dialog sets tugadi to false, which ends the polling loop in
                // doInBackground with a "no" result.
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
            // Called on the UI thread for each publishProgress, it passes the first text to
            // dialog2.set_Text.
            dialog2.set_Text(values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {

            try {

                // Sends request "4_3" with the machine id as its parameter. The reply is the key
                // used for polling, or one of the failure markers checked next.
                String k_a_j = ConnectionClass.Insert_savol("4_3", tanlanganStanok.getId(), context);
                if (k_a_j == null || k_a_j.equals("") || k_a_j.equals("no_c") || k_a_j.equals("no")) {
                    return "no";
                }
                this.publishProgress("Маълумот жўнатилди...");
                // The loop polls Get_javob with that key until a data reply arrives, connectivity
                // is lost, or the progress dialog is cancelled.
                while (tugadi) {
                    // Connectivity is checked on every pass. Losing it stops the loop and returns
                    // "inter".
                    if (!Splash.i_s_o_n(context)) {
                        tugadi = false;
                        return "inter";
                    }
                    String qur = ConnectionClass.Get_javob(k_a_j, context);
                    if (qur != null && !qur.equals("no") && !qur.equals("no_c")) {
                        try {
                            // Replies "0" and "1" are interim states shown as progress text. In
                            // those cases the loop repeats without the 500 ms pause.
                            if (qur.equals("0")) {
                                this.publishProgress("Сервер қабул қилмоқда...");
                            } else if (qur.equals("1")) {
                                this.publishProgress("Сервердан маълумот келмоқда...");
                            } else {
                                // Records are separated by "^" and fields by "~". With limit -1,
                                // trailing empty pieces are kept and then skipped by the empty
                                // check. For example, "12~Wire A~3.5^" yields one product, with id
                                // 12, name "Wire A" and residual "3.5".
                                List<String> v_list = Arrays.asList(qur.split("\\^", -1));
                                if (v_list.size() > 0) {
                                    for (int i = 0; i < v_list.size(); i++) {
                                        String qiy = v_list.get(i);
                                        try {
                                            if (!qiy.equals("") && !qiy.equals("0")) {
                                                List<String> javob = Arrays.asList(qiy.split("~", -1));
                                                // A record needs at least three fields to be used.
                                                // Apostrophes and double quotes in the name and
                                                // residual become backticks.
                                                if (javob.size() > 2) {
                                                    String id = javob.get(0);
                                                    String nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                    String qoldiq = javob.get(2).replace("'", "`").replace("\"", "`");
                                                    mahsulot_list.add(new Volocheniya_stanok_list(id, nomi, qoldiq));
                                                }
                                            }

                                        } catch (Exception e) {
                                            // A bad record is logged and skipped, and the
                                            // remaining records are still parsed.
                                            Splash.XATOLIK_YOZISH(e, context);
                                        }
                                    }
                                    // Returns "ok" after the first data reply, even if no record
                                    // was usable; the list then opens empty.
                                    return "ok";
                                } else {
                                    tugadi = false;
                                }
                            }
                        } catch (Exception er) {
                            Splash.XATOLIK_YOZISH(er, context);
                        }

                    } else {
                        // If there is no answer yet, or the poll reports "no" or "no_c", the loop
                        // waits 500 ms before polling again.
                        Thread.sleep(500);
                    }
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }

            // Reached after a cancel ends the loop, or after an exception, and treated as a
            // connection failure.
            return "no";
        }

        @Override
        protected void onPostExecute(String result) {
            // The progress dialog is dismissed in its own try block, so a failure there cannot
            // prevent the result from being handled.
            try {
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }

            try {
                if (result.equals("ok")) {
                    final Dialog dialog = new Dialog(context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_simlar);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);
                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    ListView gridView = dialog.findViewById(R.id.listView);
                    TextView txt_oyna_nomi = dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_oyna_nomi.setText("Махсулотлар рўйхати");

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    // The adapter is built directly over mahsulot_list, so it shows exactly what
                    // doInBackground collected.
                    final Volocheniya_stanok_adapter adapter = new Volocheniya_stanok_adapter(context, R.layout.item_sim, mahsulot_list);
                    gridView.setAdapter(adapter);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // A click on a valid row stores the product and shows its name. The
                            // empty-adapter check ignores clicks when nothing is listed.
                            if (adapter.getCount() > 0 && i >= 0) {
                                tanlanganMahsulot = adapter.getItem(i);
                                txt_mahsulot.setText(tanlanganMahsulot.getNomi());
                                try {
                                    // bosh_qoldiq is parsed from the product's residual string,
                                    // while txt_qoldiq shows that string unparsed. oxirgi_qoldiq
                                    // is recalculated here from the new residual and the net and
                                    // scrap already confirmed.
                                    bosh_qoldiq = Splash.GetStringDouble(context, tanlanganMahsulot.getQoldiq());
                                    oxirgi_qoldiq = bosh_qoldiq - brak - nettosi;
                                    txt_oxirgi_qoldiq.setText(Decimal_formatter.getDecimalFormattedString(String.valueOf(oxirgi_qoldiq)));
                                } catch (Exception er) {
                                    Splash.XATOLIK_YOZISH(er, context);
                                }
                                // The residual label gets the server text as received, not the
                                // parsed number.
                                txt_qoldiq.setText(tanlanganMahsulot.getQoldiq());
                                dialog.dismiss();
                            }
                        }
                    });
                    EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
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
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            if (s.length() > 0) {
                                if (s.toString().substring(s.length() - 1).equals(" ")) {
                                    adapter.getFilter().filter(s);
                                } else {
                                    adapter.getFilter().filter(s.toString().trim());
                                }
                            } else {
                                adapter.getFilter().filter(s);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });
                    dialog.show();
                } else if (result.equals("inter")) {
                    // An "inter" result, from lost connectivity during polling, shows the
                    // server-link message.
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                } else {
                    // A "no" result, from a failed request, a cancel or an exception, shows the
                    // connection message.
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();

                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }

        }
    }

    /**
     * Fetches all machines and opens them in a searchable grid. Picking one sets tanlanganStanok
     * and clears any product chosen for the previous machine.
     */
    private class Stanok_olish extends AsyncTask<String, String, String> {
        boolean tugadi = true;
        Context context;
        Prog_dialog dialog2;

        Stanok_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                // Cleared first, so a failed fetch cannot show machines from an earlier fetch.
                stanok_list.clear();
                tugadi = true;
                // As with the product fetch, cancelling this dialog sets tugadi to false and ends
                // polling.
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
            // Passes each progress text to dialog2.set_Text on the UI thread.
            dialog2.set_Text(values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                // Sends request "4_2" with an empty parameter. The returned key is polled exactly
                // as in Mahsulot_olish, with the same failure markers.
                String k_a_j = ConnectionClass.Insert_savol("4_2", "", context);
                if (k_a_j == null || k_a_j.equals("") || k_a_j.equals("no_c") || k_a_j.equals("no")) {
                    return "no";
                }
                publishProgress("Маълумот жўнатилди...");
                // The polling loop has the same exits as the product fetch: data reply, lost
                // connectivity ("inter") or cancel.
                while (tugadi) {
                    if (!Splash.i_s_o_n(context)) {
                        tugadi = false;
                        return "inter";
                    }
                    String qur = ConnectionClass.Get_javob(k_a_j, context);
                    if (qur != null && !qur.equals("no") && !qur.equals("no_c")) {
                        try {
                            // Status replies "0" and "1" only update the progress text.
                            if (qur.equals("0")) {
                                this.publishProgress("Сервер қабул қилмоқда...");
                            } else if (qur.equals("1")) {
                                this.publishProgress("Сервердан маълумот келмоқда...");
                            } else {
                                List<String> v_list = Arrays.asList(qur.split("\\^", -1));
                                if (v_list.size() > 0) {
                                    for (int i = 0; i < v_list.size(); i++) {
                                        String qiy = v_list.get(i);
                                        try {
                                            if (!qiy.equals("") && !qiy.equals("0")) {
                                                List<String> javob = Arrays.asList(qiy.split("~", -1));
                                                // A machine record needs only two fields: an id and
                                                // a name, with quotes turned into backticks.
                                                if (javob.size() > 1) {
                                                    String stanok_id = javob.get(0);
                                                    String nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                    stanok_list.add(new Volocheniya_stanok_list(stanok_id, nomi));
                                                }
                                            }

                                        } catch (Exception e) {
                                            Splash.XATOLIK_YOZISH(e, context);
                                        }
                                    }
                                    // "ok" follows the first data reply, whether or not any record
                                    // parsed.
                                    return "ok";
                                } else {
                                    tugadi = false;
                                }
                            }
                        } catch (Exception er) {
                            Splash.XATOLIK_YOZISH(er, context);
                        }

                    } else {
                        // When no answer is ready, the loop pauses 500 ms before the next poll.
                        Thread.sleep(500);
                    }
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }

            return "no";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // The progress dialog is dismissed before any result dialog opens, so the two
                // never stack.
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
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
                    txt_oyna_nomi.setText("Станоклар рўйхати");

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    // The grid shows stanok_list through the galvanika machine item layout.
                    final Volocheniya_stanok_adapter adapter = new Volocheniya_stanok_adapter(context, R.layout.item_stanok_galvanika, stanok_list);
                    gridView.setAdapter(adapter);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            if (adapter.getCount() > 0 && i >= 0) {
                                // Choosing a machine here clears a product that was chosen
                                // earlier, since that product belongs to the previous machine.
                                tanlanganMahsulot = null;
                                // The product's name and residual labels are blanked together with
                                // the product itself.
                                txt_mahsulot.setText("");
                                txt_qoldiq.setText("");
                                // The new machine is stored after the product is cleared, so the
                                // next product fetch uses this machine's id.
                                tanlanganStanok = adapter.getItem(i);
                                txt_stanok.setText(tanlanganStanok.getNomi());
                                dialog.dismiss();
                            }
                        }
                    });
                    EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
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
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            if (s.length() > 0) {
                                if (s.toString().substring(s.length() - 1).equals(" ")) {
                                    adapter.getFilter().filter(s);
                                } else {
                                    adapter.getFilter().filter(s.toString().trim());
                                }
                            } else {
                                adapter.getFilter().filter(s);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });
                    dialog.show();
                } else if (result.equals("inter")) {
                    // An "inter" result shows the server-link message.
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                } else {
                    // Any other failure shows the connection message.
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();

                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }

        }
    }
}
