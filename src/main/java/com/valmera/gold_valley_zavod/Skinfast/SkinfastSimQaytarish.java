/*
 * Screen for recording one wire-return entry. The user picks a machine from a list fetched from
 * the server, then a vishelka fetched for that machine's katanka and artikul, an operator from a
 * local table, a destination, a shift and an optional note. The picks are kept in activity fields
 * that the three AsyncTask inner classes read directly. Stanok_olish and Vishelka_olish each send
 * a request, poll for the reply, parse it into a shared list and show it in a picker dialog.
 * Saqlash_jonat sends the assembled document and, on success, writes a local history row and
 * closes the screen. A machine must be chosen before a vishelka, and choosing another machine
 * clears the vishelka.
 */
package com.valmera.gold_valley_zavod.Skinfast;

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

/**
 * Holds the selections as plain fields instead of saved instance state. After the activity is
 * recreated, every selection starts empty again and the save button's checks ask for each one.
 */
public class SkinfastSimQaytarish extends AppCompatActivity {

    ImageView btn_ortga;
    /**
     * These text views only mirror the current selections. Saving reads the selected objects, not
     * these views, so editing their text has no effect on what is sent.
     */
    TextView txt_stanok, txt_katanka, txt_artikul, txt_katanka_qoldiq, txt_vishelka, txt_vishelka_tara, txt_brutto, txt_netto, txt_operator;
    LinearLayout btn_smena_1, btn_smena_2, btn_smena_3,
            btn_qayerga, btn_fosfat, btn_pech, btn_smena;
    CardView btn_stanok, btn_vishelka, btn_operator;
    EditText edt_izox;
    FButton btn_saqlash;

    /**
     * Filled by Stanok_olish on a background thread and then bound directly to the picker's
     * adapter. The same list object is cleared at the start of each fetch, so the previous
     * dialog's adapter loses its data too.
     */
    public ArrayList<Volocheniya_stanok_list> stanok_list = new ArrayList<>();
    /**
     * Filled by Vishelka_olish in the same way as stanok_list. It is also cleared in that task's
     * onPreExecute before every fetch.
     */
    public ArrayList<Volocheniya_stanok_list> vishelka_list = new ArrayList<>();

    /**
     * This activity instance, passed as the Context to dialogs, tasks and Splash helpers. Dialogs
     * need an activity context rather than the application context.
     */
    Activity shu_context;

    /**
     * Created in onCreate. onTouchEvent uses it unconditionally, so it must exist before any touch
     * reaches the activity.
     */
    private SwipeBackController swipeBackController;

    /**
     * A null value means nothing is chosen yet. The save button checks tanlanganStanok,
     * tanlanganVishelka and tanlanganOperator for null before building the request, because the
     * request reads their getters without further null checks.
     */
    Volocheniya_stanok_list tanlanganStanok = null;
    Volocheniya_stanok_list tanlanganVishelka = null;
    MalumotRoyhList tanlanganOperator = null;

    /**
     * Stays "" until a shift button is tapped, after which it holds "1", "2" or "3". The save
     * check treats "" as no shift chosen.
     */
    String qaysi_smena = "";
    /**
     * Both values are loaded from shared preferences in onResume, with "" as the default. A user
     * who never logged in sends an empty id field.
     */
    String user_id = "";
    String user_fio = "";
    /**
     * Holds "1" after a tap on btn_fosfat and "2" after a tap on btn_pech. It is sent as the
     * eleventh pipe-separated field of the save request, and the save check rejects "".
     */
    String qayerga = "";

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // The swipe controller gets first chance at every touch. When it consumes the event, the
        // normal activity handling is skipped.
        if (swipeBackController.processEvent(event) == true) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skinfast_sim_qaytarish);

        shu_context = SkinfastSimQaytarish.this;
        // Created right after setContentView and before any listener is attached, so touches
        // arriving once the layout is shown always find a controller.
        swipeBackController = new SwipeBackController(this);

        btn_ortga = findViewById(R.id.btn_ortga);
        txt_stanok = findViewById(R.id.txt_stanok);
        btn_saqlash = (FButton) findViewById(R.id.btn_saqlash);
        btn_stanok = findViewById(R.id.btn_stanok);
        txt_katanka = findViewById(R.id.txt_katanka);
        txt_artikul = findViewById(R.id.txt_artikul);
        txt_katanka_qoldiq = findViewById(R.id.txt_katanka_qoldiq);
        txt_vishelka = findViewById(R.id.txt_vishelka);
        txt_vishelka_tara = findViewById(R.id.txt_vishelka_tara);
        txt_brutto = findViewById(R.id.txt_brutto);
        txt_netto = findViewById(R.id.txt_netto);
        btn_fosfat = findViewById(R.id.btn_fosfat);
        btn_pech = findViewById(R.id.btn_pech);
        btn_vishelka = findViewById(R.id.btn_vishelka);
        edt_izox = findViewById(R.id.edt_izox);
        btn_operator = findViewById(R.id.btn_operator);
        txt_operator = findViewById(R.id.txt_operator);
        btn_smena = findViewById(R.id.btn_smena);
        btn_qayerga = findViewById(R.id.btn_qayerga);
        btn_smena_1 = findViewById(R.id.btn_smena_1);
        btn_smena_2 = findViewById(R.id.btn_smena_2);
        btn_smena_3 = findViewById(R.id.btn_smena_3);

        // The back arrow simply closes the screen. Nothing chosen here is saved anywhere until the
        // save button completes.
        btn_ortga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // btn_fosfat and btn_pech act as a two-way radio pair. Each tap swaps both backgrounds so
        // exactly one looks selected, and records its code in qayerga.
        btn_fosfat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_fosfat.setBackgroundResource(R.drawable.radio_1_smena_tanlangan);
                btn_pech.setBackgroundResource(R.drawable.radio_3_smena);
                qayerga = "1";
            }
        });

        btn_pech.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_pech.setBackgroundResource(R.drawable.radio_3_smena_tanlangan);
                btn_fosfat.setBackgroundResource(R.drawable.radio_1_smena);
                qayerga = "2";
            }
        });

        // The three shift buttons form a radio group in the same way. Each listener resets all
        // three backgrounds and then marks its own, so only the last tapped shift looks selected
        // and is stored.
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

        // Builds a new picker dialog on every tap and reloads the operator list from the local
        // database each time. Changes to the table show up the next time the picker is opened.
        btn_operator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = new Dialog(shu_context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // requireNonNull makes a missing dialog window fail here with a clear exception,
                // instead of failing later when the background is set.
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_royh);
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

                // The adapter is created over an empty list that the cursor loop below fills in
                // place. notifyDataSetChanged then makes the list view show the added rows.
                ArrayList<MalumotRoyhList> malumotList = new ArrayList<>();
                MalumotRoyhAdapter adapter = new MalumotRoyhAdapter(shu_context, R.layout.item_royh, malumotList);
                gridView.setAdapter(adapter);

                String sql = "SELECT user_id, fio FROM " + Splash.tb_operator;
                // Mal_ulanish is called before the query and Mal_uzish after it. The cursor is
                // closed before Mal_uzish runs, so it is never read after that call.
                Splash.Mal_ulanish(shu_context);
                Cursor userCursor = Splash.sDBHPR.getData(sql);
                // When the cursor is empty or null, the loop is skipped and the dialog opens with
                // an empty list. The do-while form relies on moveToFirst having a row, which the
                // count check guarantees.
                if (userCursor != null && userCursor.getCount() > 0) {
                    userCursor.moveToFirst();
                    do {
                        String Id = userCursor.getString(0);
                        String nomi = userCursor.getString(1);
                        malumotList.add(new MalumotRoyhList(Id, nomi));
                    } while (userCursor.moveToNext());
                }
                if (userCursor != null) {
                    userCursor.close();
                }
                Splash.Mal_uzish();
                adapter.notifyDataSetChanged();

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Guards against clicks while the adapter is empty. The chosen operator's
                        // name replaces the label text, and the dialog closes.
                        if (adapter.getCount() > 0 && position >= 0) {
                            tanlanganOperator = adapter.getItem(position);
                            txt_operator.setText(tanlanganOperator.getNomi());
                            dialog.dismiss();
                        }
                    }
                });

                EditText edt_search = dialog.findViewById(R.id.edt_search);
                // Enter on the search field only hides the keyboard. Returning true consumes the
                // key, so no newline or action reaches the field.
                edt_search.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                            Splash.hideKeyboard(shu_context);
                            return true;
                        }
                        return false;
                    }
                });

                edt_search.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // When the text ends in a non-space character, the trimmed text is used as
                        // the filter. Otherwise the raw text is used. For example, " ab" filters
                        // on "ab", while "ab " is passed unchanged with its trailing space.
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

        // Each tap starts a new Stanok_olish on the shared thread-pool executor. Exceptions thrown
        // while creating or starting the task are logged rather than crashing the screen.
        btn_stanok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Stanok_olish stanok_olish = new Stanok_olish(shu_context);
                    stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception ex) {
                    Splash.XATOLIK_YOZISH(ex, shu_context);
                }
            }
        });

        btn_vishelka.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The vishelka request is built from the selected machine's katanka id and
                // artikul, so it cannot be sent until a machine is chosen.
                if (tanlanganStanok == null) {
                    Splash.ShowSnackbar(shu_context, btn_stanok, "Илтимос станок танланг!");
                } else {
                    try {
                        Vishelka_olish stanok_olish = new Vishelka_olish(shu_context);
                        stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } catch (Exception ex) {
                        Splash.XATOLIK_YOZISH(ex, shu_context);
                    }
                }
            }
        });

        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order and only the first missing choice is reported. For
                // example, with no destination and no shift chosen, only the destination message
                // appears.
                if (tanlanganStanok == null) {
                    Splash.ShowSnackbar(shu_context, btn_stanok, "Илтимос станок танланг!");
                } else if (qayerga.equals("")) {
                    Splash.ShowSnackbar(shu_context, btn_qayerga, "Илтимос қаергалигини танланг!");
                } else if (tanlanganVishelka == null) {
                    Splash.ShowSnackbar(shu_context, btn_stanok, "Илтимос вышелка танланг!");
                } else if (tanlanganOperator == null) {
                    Splash.ShowSnackbar(shu_context, btn_operator, "Илтимос оператор танланг!");
                } else if (qaysi_smena.equals("")) {
                    Splash.ShowSnackbar(shu_context, btn_smena, "Илтимос смена танланг!");
                } else {
                    String jarayon = "Сим қайтариш";
                    String bolim = "Скинфаст";
                    // This plain-text summary goes to Saqlash_jonat, which sends it with the
                    // document and stores it in the local history row on success. Its seven lines
                    // follow the same order as the HTML version below.
                    String malumot = String.format("Станок -> %s\nКатанка -> %s\nАртикул -> %s\nҚолдиқ -> %s\nВышелка -> %s\nСмена -> %s\nОператор -> %s",
                            tanlanganStanok.getNomi(),
                            tanlanganStanok.getKatanka_nomi(),
                            tanlanganStanok.getArtikul(),
                            tanlanganStanok.getQoldiq(),
                            tanlanganVishelka.getNomi(),
                            qaysi_smena,
                            tanlanganOperator.getNomi());
                    // Same seven values as malumot, as HTML for the confirmation dialog. "->" is
                    // written as "-&gt;" so it displays as an arrow instead of being read as
                    // markup.
                    String html_malumot = String.format("<pre><strong>Станок -&gt;</strong> %s<br /><strong>Катанка -&gt;</strong> %s<br /><strong>Артикул -&gt;</strong> %s<br /><strong>Қолдиқ -&gt;</strong> %s<br /><strong>Вышелка -&gt;</strong> %s<br /><strong>Смена -&gt;</strong> %s<br /><strong>Оператор -&gt;</strong> %s</pre>",
                            tanlanganStanok.getNomi(),
                            tanlanganStanok.getKatanka_nomi(),
                            tanlanganStanok.getArtikul(),
                            tanlanganStanok.getQoldiq(),
                            tanlanganVishelka.getNomi(),
                            qaysi_smena,
                            tanlanganOperator.getNomi());
                    // The task is only constructed here with the shift, summary, section and
                    // process names. It is handed to Splash.Saqlash_dialog2 together with the HTML
                    // summary, and this method does not execute it itself.
                    Saqlash_jonat saqlash_jonat = new Saqlash_jonat(shu_context, qaysi_smena, malumot, bolim, jarayon);
                    Splash.Saqlash_dialog2(shu_context, saqlash_jonat, bolim, user_fio, jarayon, html_malumot);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // The user id and name are re-read on every resume, so changes to preferences made
            // elsewhere apply when the screen returns to the front. The update check also runs on
            // each resume.
            SharedPreferences setting2 = getSharedPreferences(Splash.Shared_sozlama, 0);
            user_id = setting2.getString("id", "");
            user_fio = setting2.getString("fio", "");
            new Splash.Check_update(shu_context).execute();
        } catch (Exception ex) {
            Splash.XATOLIK_YOZISH(ex, shu_context);
        }
    }

    /**
     * Sends the finished document to the server and, after a successful reply, records it in the
     * local history table and closes the activity. The request fields are read from the activity's
     * selection fields at the time doInBackground runs.
     */
    private class Saqlash_jonat extends AsyncTask<String, String, String> {

        String izox = "";
        Prog_dialog dialog2;
        boolean tugadi = true;
        String jarayon = "";
        String bolim = "";
        String malumot = "";
        /**
         * Holds the non-error string that Insert_document returns. On success it is written as the
         * vaqti column of the local history row.
         */
        String doc_vaqti = "";
        String smena;
        Context context;

        Saqlash_jonat(Context context, String qaysi_smena, String malum, String bolim_nomi, String jarayon_nomi) {
            this.context = context;
            smena = qaysi_smena;
            malumot = malum;
            bolim = bolim_nomi;
            jarayon = jarayon_nomi;
        }

        @Override
        protected void onPreExecute() {
            try {
                // The note is read on the UI thread before the background work starts. Every "|"
                // and "^" is replaced with "/" because those characters separate the request
                // fields below. For example, "a|b^c" becomes "a/b/c" and adds no extra fields.
                izox = edt_izox.getText().toString().replace("|", "/").replace("^", "/");
                tugadi = true;
                // A progress dialog stays up until onPostExecute dismisses it. If it is cancelled,
                // its listener only clears tugadi.
                dialog2 = new Prog_dialog(context, "Маълумот сақланмоқда...", false);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        tugadi = false;
                    }
                });
                dialog2.show();
            } catch (Exception ex) {
                Splash.XATOLIK_YOZISH(ex, context);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String err = "no";
            try {

                // The request is the prefix "55_3^" followed by twelve "|"-separated fields in
                // this order: shift, user id, machine id, katanka id, artikul, remainder, vishelka
                // id, brutto, netto, operator id, destination and note.
                String sorov = "55_3^" + qaysi_smena + "|" + user_id + "|" + tanlanganStanok.getId() + "|" + tanlanganStanok.getKatanka_id() + "|" + tanlanganStanok.getArtikul() + "|" + tanlanganStanok.getQoldiq() + "|" + tanlanganVishelka.getId() + "|" + tanlanganVishelka.getBrutto() + "|" + tanlanganVishelka.getNetto() + "|" + tanlanganOperator.getId() + "|" + qayerga + "|" + izox;

                try {
                    String k_a_j = ConnectionClass.Insert_document(sorov, user_fio, bolim, jarayon, malumot, context);
                    // Any reply other than null, "", "no_c" or "no" counts as success and is kept
                    // as doc_vaqti. Every other outcome leaves err at "no".
                    if (k_a_j != null && !k_a_j.equals("") && !k_a_j.equals("no_c") && !k_a_j.equals("no")) {
                        err = "ok";
                        doc_vaqti = k_a_j;
                    }
                } catch (Exception ex2) {
                    // A failure inside Insert_document is logged and leaves err at "no", so
                    // onPostExecute shows the connection snackbar instead of finishing.
                    Splash.XATOLIK_YOZISH(ex2, shu_context);
                }
            } catch (Exception ex) {
                Splash.XATOLIK_YOZISH(ex, shu_context);
            }
            return err;
        }

        @Override
        protected void onPostExecute(String javob) {
            try {
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
                if (javob.equals("ok")) {
                    Splash.Doc_saqlandi(malumot);

                    Splash.Mal_ulanish(context);

                    // Six placeholders match the six values passed below, in column order. Id is
                    // given as NULL so the database assigns it.
                    String executeSql = "INSERT INTO " + Splash.tb_tarixi + " (Id, user_id, fio, bolim, jarayon, malumot, vaqti) VALUES (NULL, ?, ?, ?, ?, ?, ?)";
                    try {
                        // If the history insert throws, the error is logged and the success toast
                        // and finish() still run, because the server has already accepted the
                        // document.
                        Splash.sDBHPR.m_q_sh_6_t_k(user_id, user_fio, bolim, jarayon, malumot, doc_vaqti, executeSql);
                    } catch (Exception ex) {
                        Splash.XATOLIK_YOZISH(ex, shu_context);
                    }

                    Splash.Mal_uzish();
                    // Uses the application context so the toast stays valid after finish() closes
                    // this activity on the next line.
                    Toast.makeText(getApplicationContext(), "Муваффақиятли сақланди!", Toast.LENGTH_SHORT).show();
                    finish();
                } else if (javob.equals("inter")) {
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                } else {
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                }

            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }

    /**
     * Fetches the vishelka list for the selected machine using a send-then-poll exchange, then
     * shows the items in a grid picker. Picking an item fills the vishelka, tara, brutto and netto
     * labels.
     */
    private class Vishelka_olish extends AsyncTask<String, String, String> {

        Prog_dialog dialog2;
        boolean tugadi = true;
        Context context;

        Vishelka_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                // Clearing the list here, on the UI thread before the background work starts,
                // keeps items from a previous fetch out of the new picker.
                vishelka_list.clear();
                tugadi = true;
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        tugadi = false;
                    }
                });
                dialog2.show();
            } catch (Exception ex) {
                Splash.XATOLIK_YOZISH(ex, context);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Runs on the UI thread for each publishProgress call and shows the latest stage text
            // in the progress dialog.
            dialog2.set_Text(values[0]);
        }

        @Override
        protected String doInBackground(String... params) {
            String err = "no";
            try {
                // Sends request code "5_7" with the payload katanka id, "^", artikul. For example,
                // katanka id "7" and artikul "A1" give "7^A1". A usable reply is a key that is
                // then polled below.
                String k_a_j = ConnectionClass.Insert_savol("5_7", tanlanganStanok.getKatanka_id() + "^" + tanlanganStanok.getArtikul(), context);
                try {
                    if (k_a_j != null && !k_a_j.equals("") && !k_a_j.equals("no_c") && !k_a_j.equals("no")) {
                        publishProgress("Маълумот жўнатилди...");
                        // Keeps polling until one of three things happens: the progress dialog is
                        // cancelled (tugadi becomes false, err stays "no"), the connectivity check
                        // fails (err "inter"), or a data reply is parsed (err "ok").
                        while (tugadi) {

                            // Connectivity is checked before every poll, so losing the network
                            // ends the loop at once instead of waiting forever.
                            if (!Splash.i_s_o_n(context)) {
                                err = "inter";
                                tugadi = false;
                                break;
                            }

                            // "0" and "1" are interim stages that only update the progress text. A
                            // null, "no" or "no_c" reply waits 500 ms and polls again. Any other
                            // reply is treated as the data.
                            String qur = ConnectionClass.Get_javob(k_a_j, context);
                            if (qur != null && !qur.equals("no") && !qur.equals("no_c")) {
                                try {
                                    if (qur.equals("0")) {
                                        publishProgress("Сервер қабул қилмоқда...");
                                    } else if (qur.equals("1")) {
                                        publishProgress("Сервердан маълумот келмоқда...");
                                    } else {
                                        // Records are separated by "^" and fields by "~". The
                                        // limit of -1 keeps trailing empty strings, and those,
                                        // along with "0", are skipped. For example, "3~V1~12.5~3^"
                                        // gives one record plus one empty entry.
                                        List<String> v_list = Arrays.asList(qur.split("\\^", -1));
                                        if (v_list.size() > 0) {
                                            for (int i = 0; i < v_list.size(); i++) {
                                                String qiy = v_list.get(i);
                                                try {
                                                    if (!qiy.equals("") && !qiy.equals("0")) {
                                                        List<String> javob = Arrays.asList(qiy.split("~", -1));
                                                        // A record needs at least four fields. Extra fields
                                                        // are ignored, and a record with fewer is dropped
                                                        // without logging.
                                                        if (javob.size() > 3) {
                                                            String stanok_id = javob.get(0);
                                                            // Single and double quotes in text fields are
                                                            // replaced with a backtick before the values are
                                                            // stored in list items.
                                                            String vishelka_nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                            String brutto = javob.get(2).replace("'", "`").replace("\"", "`");
                                                            String netto = javob.get(3).replace("'", "`").replace("\"", "`");

                                                            // An empty netto contributes 0. A value that
                                                            // Splash.GetStringDouble fails on is logged and also
                                                            // contributes 0, so one bad number does not drop the
                                                            // record.
                                                            double qoldiq = 0;
                                                            try {
                                                                if (!netto.equals("")) {
                                                                    qoldiq = Splash.GetStringDouble(context, netto);
                                                                }
                                                            } catch (Exception ex) {
                                                                Splash.XATOLIK_YOZISH(ex, context);
                                                            }

                                                            double tarasi = 0;
                                                            try {
                                                                if (!brutto.equals("")) {
                                                                    tarasi = Splash.GetStringDouble(context, brutto);
                                                                }
                                                            } catch (Exception ex) {
                                                                Splash.XATOLIK_YOZISH(ex, context);
                                                            }

                                                            // The seventh argument is the sum of the parsed
                                                            // netto and brutto values, turned into text by
                                                            // String.valueOf. For example, 12.5 and 3.0 give
                                                            // "15.5". Brutto and netto themselves are passed as
                                                            // the original text.
                                                            vishelka_list.add(new Volocheniya_stanok_list(stanok_id, vishelka_nomi, "", "", "", brutto, String.valueOf(qoldiq + tarasi), netto));
                                                        }
                                                    }
                                                } catch (Exception ex) {
                                                    Splash.XATOLIK_YOZISH(ex, context);
                                                }
                                            }
                                            // The first data reply ends polling after a single
                                            // pass over its records, even if every record was
                                            // skipped. In that case the picker opens empty.
                                            err = "ok"; //OK qaytadi va jarayon tugaydi
                                            break;
                                        } else {
                                            tugadi = false; //massiv bo'sh qolganda jarayon tugaydi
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
                } catch (Exception ex2) {
                    Splash.XATOLIK_YOZISH(ex2, context);
                }
            } catch (Exception ex) {
                Splash.XATOLIK_YOZISH(ex, context);
            }
            return err;
        }

        @Override
        protected void onPostExecute(String javob) {
            try {
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
            } catch (Exception ex) {
                Splash.XATOLIK_YOZISH(ex, context);
            }
            try {
                if (javob.equals("ok")) {
                    Dialog dialog = new Dialog(context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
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

                    // The adapter wraps the shared vishelka_list itself, and the next fetch clears
                    // that same list.
                    Volocheniya_stanok_adapter adapter = new Volocheniya_stanok_adapter(context, R.layout.item_vishelka, vishelka_list);
                    gridView.setAdapter(adapter);

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (adapter.getCount() > 0 && position >= 0) {
                                // A valid click copies the item's name, tara, brutto and netto
                                // into the labels. The stored object is what saving reads later.
                                tanlanganVishelka = adapter.getItem(position);
                                txt_vishelka.setText(tanlanganVishelka.getNomi());
                                txt_vishelka_tara.setText(tanlanganVishelka.getTarasi());
                                txt_brutto.setText(tanlanganVishelka.getBrutto());
                                txt_netto.setText(tanlanganVishelka.getNetto());
                                dialog.dismiss();
                            }
                        }
                    });

                    EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                                Splash.hideKeyboard(context);
                                return true;
                            }
                            return false;
                        }
                    });

                    edt_search.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Uses the same filtering rule as the operator picker: trimmed text
                            // when the last character is not a space, raw text otherwise.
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
                } else if (javob.equals("inter")) {
                    // The "inter" result comes only from a failed connectivity check during
                    // polling. Cancellation and rejected requests fall to the else branch.
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                } else {
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                }

            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }

    /**
     * Fetches every machine with its current katanka, artikul and remainder, using the same
     * send-then-poll exchange as Vishelka_olish, and shows them in a grid picker.
     */
    private class Stanok_olish extends AsyncTask<String, String, String> {

        Prog_dialog dialog2;
        boolean tugadi = true;
        Context context;

        Stanok_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                // Cleared before the fetch so the picker only holds rows from this reply. Any open
                // picker built over the same list loses its rows as well.
                stanok_list.clear();
                tugadi = true;
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        tugadi = false;
                    }
                });
                dialog2.show();
            } catch (Exception ex) {
                Splash.XATOLIK_YOZISH(ex, context);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            dialog2.set_Text(values[0]);
        }

        @Override
        protected String doInBackground(String... params) {
            String err = "no";
            try {
                // Request code "5_5" is sent with an empty payload, so the server receives no
                // filter from this screen.
                String k_a_j = ConnectionClass.Insert_savol("5_5", "", context);
                try {
                    if (k_a_j != null && !k_a_j.equals("") && !k_a_j.equals("no_c") && !k_a_j.equals("no")) {
                        publishProgress("Маълумот жўнатилди...");
                        // Ends under the same three conditions as the Vishelka_olish loop:
                        // cancellation, a failed connectivity check, or one parsed data reply.
                        while (tugadi) {

                            if (!Splash.i_s_o_n(context)) {
                                err = "inter";
                                tugadi = false;
                                break;
                            }

                            String qur = ConnectionClass.Get_javob(k_a_j, context);
                            if (qur != null && !qur.equals("no") && !qur.equals("no_c")) {
                                try {
                                    if (qur.equals("0")) {
                                        publishProgress("Сервер қабул қилмоқда...");
                                    } else if (qur.equals("1")) {
                                        publishProgress("Сервердан маълумот келмоқда...");
                                    } else {
                                        List<String> v_list = Arrays.asList(qur.split("\\^", -1));
                                        if (v_list.size() > 0) {
                                            for (int i = 0; i < v_list.size(); i++) {
                                                String qiy = v_list.get(i);
                                                try {
                                                    if (!qiy.equals("") && !qiy.equals("0")) {
                                                        List<String> javob = Arrays.asList(qiy.split("~", -1));
                                                        // A machine record needs at least six "~" fields:
                                                        // id, name, katanka id, katanka name, artikul and
                                                        // remainder. Shorter records are dropped.
                                                        if (javob.size() > 5) {
                                                            String stanok_id = javob.get(0);
                                                            String stanok_nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                            String katanka_id = javob.get(2).replace("'", "`").replace("\"", "`");
                                                            String katanka_nomi = javob.get(3).replace("'", "`").replace("\"", "`");
                                                            String artikul = javob.get(4).replace("'", "`").replace("\"", "`");
                                                            String qoldiq = javob.get(5).replace("'", "`").replace("\"", "`");

                                                            // Uses the six-argument constructor. Brutto, netto
                                                            // and tara are not part of a machine row.
                                                            stanok_list.add(new Volocheniya_stanok_list(stanok_id, stanok_nomi, katanka_id, katanka_nomi, artikul, qoldiq));
                                                        }
                                                    }
                                                } catch (Exception ex) {
                                                    Splash.XATOLIK_YOZISH(ex, context);
                                                }
                                            }
                                            err = "ok";
                                            break;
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
                } catch (Exception ex2) {
                    Splash.XATOLIK_YOZISH(ex2, context);
                }
            } catch (Exception ex) {
                Splash.XATOLIK_YOZISH(ex, context);
            }
            return err;
        }

        @Override
        protected void onPostExecute(String javob) {
            try {
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
            } catch (Exception ex) {
                Splash.XATOLIK_YOZISH(ex, context);
            }
            try {
                // Only an "ok" result opens the picker. Otherwise the progress dialog has already
                // been dismissed, and a snackbar is anchored to the activity's back arrow, not to
                // the dialog's.
                if (javob.equals("ok")) {
                    Dialog dialog = new Dialog(context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_bosh_stanok);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    GridView gridView = dialog.findViewById(R.id.gridView);

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    Volocheniya_stanok_adapter adapter = new Volocheniya_stanok_adapter(context, R.layout.item_stanok_volocheniya, stanok_list);
                    gridView.setAdapter(adapter);

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (adapter.getCount() > 0 && position >= 0) {
                                // Choosing a machine also clears any chosen vishelka and its
                                // labels, because the vishelka list depends on the machine's
                                // katanka and artikul. This forces a new vishelka pick before
                                // saving.
                                tanlanganStanok = adapter.getItem(position);
                                txt_stanok.setText(tanlanganStanok.getNomi());
                                txt_katanka.setText(tanlanganStanok.getKatanka_nomi());
                                txt_artikul.setText(tanlanganStanok.getArtikul());
                                txt_katanka_qoldiq.setText(tanlanganStanok.getQoldiq());
                                tanlanganVishelka = null;
                                txt_vishelka.setText("");
                                txt_vishelka_tara.setText("");
                                txt_brutto.setText("");
                                txt_netto.setText("");
                                dialog.dismiss();
                            }
                        }
                    });

                    EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                                Splash.hideKeyboard(context);
                                return true;
                            }
                            return false;
                        }
                    });

                    edt_search.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Applies the same trailing-space rule as the other pickers before
                            // passing the text to the adapter's filter.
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
                } else if (javob.equals("inter")) {
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                } else {
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                }

            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }

}
