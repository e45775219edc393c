/*
 * An Android screen that records one material-consumption entry: the user picks a stanok, a
 * material with a quantity, an operator, a shift and an optional note, then submits them as one
 * document. The operator list comes from a local database table, while the stanok and material
 * lists come from a server through request-then-poll background tasks. Each pick is stored in an
 * activity field. The save handler reads those fields, checks them, builds plain-text and HTML
 * summaries and hands a Saqlash_jonat task to Splash.Saqlash_dialog2. A quantity can only be typed
 * after a material is picked, and a successful save writes a local history row and closes the
 * screen.
 */
package com.valmera.gold_valley_zavod.pech.yog_quyish;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import android.view.Window;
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
 * Selection state is held in fields: tanlanganOperator, tanlanganStanok, tanlanganMaterial,
 * material_miqdori and qaysi_smena. The picker dialogs and keypad write these fields, and the save
 * button and Saqlash_jonat read them, so they stay the single source for what gets submitted.
 */
public class PechYogQuyish extends AppCompatActivity {

    ImageView btn_ortga;
    FButton btn_saqlash;
    CardView btn_material;
    Activity shu_context;
    /**
     * edt_raqam_miqdori is not found in onCreate; it is bound each time the quantity dialog opens,
     * and Toldirish and the keypad handlers write into whichever dialog was opened last.
     */
    TextView txt_qoldiq, txt_stanok, edt_miqdori,
            txt_operator, txt_material, edt_raqam_miqdori;
    CardView btn_operator, btn_stanok;
    private SwipeBackController swipeBackController;
    /**
     * Cleared on the UI thread in Stanok_olish.onPreExecute, filled in its doInBackground, then
     * wrapped by the grid adapter in onPostExecute.
     */
    public ArrayList<Volocheniya_stanok_list> stanok_list = new ArrayList<>();
    /**
     * Filled the same way by Mahsulot_olish; each entry also carries the qoldiq text that is shown
     * after a pick.
     */
    public ArrayList<Volocheniya_stanok_list> material_list = new ArrayList<>();
    LinearLayout btn_smena, btn_smena_1, btn_smena_2, btn_smena_3;
    /**
     * An empty string means no shift is chosen yet, and the save handler refuses to continue in
     * that case; the shift buttons set it to "1", "2" or "3".
     */
    String qaysi_smena = "";
    EditText edt_izox;
    /**
     * All three selections stay null until the user taps an item in the matching picker, and the
     * save handler checks each one for null before building the request.
     */
    MalumotRoyhList tanlanganOperator = null;
    Volocheniya_stanok_list tanlanganStanok = null, tanlanganMaterial = null;

    /**
     * Reloaded from shared preferences in every onResume, with "" as the default when a key is
     * absent.
     */
    String user_id = "", user_fio = "";
    /**
     * Set only by the keypad OK button, and only to a value above zero, so it is either the
     * initial 0.0 or a positive amount. The save handler's equality test against 0 relies on that.
     */
    double material_miqdori = 0.0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The swipe controller sees each touch first; when it consumes the event, the default
        // activity handling is skipped.
        if (swipeBackController.processEvent(event))
            return true;
        return super.onTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pech_yog_quyish);

        // Kept as the context for every dialog, task and error report created on this screen.
        shu_context = PechYogQuyish.this;
        swipeBackController = new SwipeBackController(this);

        btn_ortga = findViewById(R.id.btn_ortga);
        btn_saqlash = findViewById(R.id.btn_saqlash);
        btn_material = findViewById(R.id.btn_material);
        txt_qoldiq = findViewById(R.id.txt_qoldiq);

        txt_stanok = findViewById(R.id.txt_stanok);
        edt_miqdori = findViewById(R.id.edt_miqdori);
        btn_operator = findViewById(R.id.btn_operator);
        txt_operator = findViewById(R.id.txt_operator);
        btn_smena = findViewById(R.id.btn_smena);
        btn_smena_1 = findViewById(R.id.btn_smena_1);
        btn_smena_2 = findViewById(R.id.btn_smena_2);
        btn_smena_3 = findViewById(R.id.btn_smena_3);
        edt_izox = findViewById(R.id.edt_izox);
        txt_material = findViewById(R.id.txt_material);
        btn_stanok = findViewById(R.id.btn_stanok);

        btn_ortga.setOnClickListener(v -> finish());
        // The three shift buttons behave as one radio group: each handler gives its own button the
        // selected drawable and resets the other two, so only one shows as chosen while
        // qaysi_smena stores the matching digit.
        btn_smena_1.setOnClickListener(v -> {
            btn_smena_1.setBackgroundResource(R.drawable.radio_1_smena_tanlangan);
            btn_smena_2.setBackgroundResource(R.drawable.radio_2_smena);
            btn_smena_3.setBackgroundResource(R.drawable.radio_3_smena);
            qaysi_smena = "1";
        });

        btn_smena_2.setOnClickListener(v -> {
            btn_smena_1.setBackgroundResource(R.drawable.radio_1_smena);
            btn_smena_2.setBackgroundResource(R.drawable.radio_2_smena_tanlangan);
            btn_smena_3.setBackgroundResource(R.drawable.radio_3_smena);
            qaysi_smena = "2";
        });

        btn_smena_3.setOnClickListener(v -> {
            btn_smena_1.setBackgroundResource(R.drawable.radio_1_smena);
            btn_smena_2.setBackgroundResource(R.drawable.radio_2_smena);
            btn_smena_3.setBackgroundResource(R.drawable.radio_3_smena_tanlangan);
            qaysi_smena = "3";
        });

        // The operator picker is rebuilt from the local table on every click, so it always lists
        // the current rows and never reuses an earlier dialog's list.
        btn_operator.setOnClickListener(v -> {
            final Dialog dialog = new Dialog(shu_context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_royh);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);

            ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
            ListView gridView = dialog.findViewById(R.id.listView);
            btn_ortga.setOnClickListener(v1 -> dialog.dismiss());
            final ArrayList<MalumotRoyhList> malumotList = new ArrayList<>();
            final MalumotRoyhAdapter adapter = new MalumotRoyhAdapter(shu_context, R.layout.item_royh, malumotList);
            gridView.setAdapter(adapter);

            // Column order matters: index 0 is read as the id and index 1 as the name when each
            // row is turned into a list entry.
            String sql = "SELECT user_id, fio FROM " + Splash.tb_operator;
            // Mal_ulanish before the query and Mal_uzish after it bracket the database access;
            // Mal_uzish still runs when getData returns null.
            Splash.Mal_ulanish(shu_context);
            Cursor cursor = Splash.sDBHPR.getData(sql);
            if (cursor != null) {
                // The count check stops the do-while from reading a row on an empty cursor;
                // moveToFirst followed by moveToNext then visits each row once.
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
            // The list was filled after it was given to the adapter, so the adapter is told to
            // refresh.
            adapter.notifyDataSetChanged();

            gridView.setOnItemClickListener((parent, view, position, id) -> {
                // Ignores taps when the adapter is empty or the position is negative, so getItem
                // is never called with an invalid index.
                if (adapter.getCount() <= 0 || position < 0) {
                    return;
                }
                tanlanganOperator = adapter.getItem(position);
                txt_operator.setText(tanlanganOperator.getNomi());

                dialog.dismiss();
            });

            EditText edt_search = dialog.findViewById(R.id.edt_search);
            edt_search.setOnKeyListener((v1, keyCode, event) -> {
                // Enter on key-down only hides the keyboard and consumes the key, so it triggers
                // nothing else in the search field.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    Splash.hideKeyboard(shu_context);
                    return true;
                }
                return false;
            });
            edt_search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // When the last typed character is not a space, the filter gets the trimmed
                    // text, so "  abc" filters as "abc". When the text ends in a space or is
                    // empty, the raw text is passed unchanged, so "abc " keeps its trailing space.
                    if (s.length() > 0 && !s.toString().substring(s.length() - 1).equals(" ")) {
                        adapter.getFilter().filter(s.toString().trim());
                    } else
                        adapter.getFilter().filter(s);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            dialog.show();
        });

        // Runs on AsyncTask.THREAD_POOL_EXECUTOR, so the fetch does not wait behind tasks queued
        // on the default serial executor.
        btn_stanok.setOnClickListener(v -> {
            try {
                Stanok_olish stanok_olish = new Stanok_olish(shu_context);
                stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, shu_context);
            }
        });

        // Same start-up as the stanok button, but fetching materials; the local variable name is
        // reused from that handler.
        btn_material.setOnClickListener(v -> {
            try {
                Mahsulot_olish stanok_olish = new Mahsulot_olish(shu_context);
                stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, shu_context);
            }
        });

        edt_miqdori.setOnClickListener(v -> {
            // A quantity belongs to a chosen material, so the keypad refuses to open until one is
            // picked and points the snackbar at the material button.
            if (tanlanganMaterial == null) {
                Splash.ShowSnackbar(shu_context, btn_material, "Илтимос материал танланг!");
                return;
            }
            final Dialog dialog = new Dialog(shu_context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_raqam);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);

            ImageView btn_ortga_dailog = dialog.findViewById(R.id.btn_ortga);
            // Rebinds the shared field to this dialog's display, so Toldirish, delete and OK all
            // act on the dialog currently shown.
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
            txt_oyna_nomi.setText("Брак материал миқдори");
            // Starts the keypad from the value already on screen, so editing continues from the
            // last accepted amount.
            edt_raqam_miqdori.setText(edt_miqdori.getText().toString());

            // Each digit button goes through Toldirish, which appends the digit and reformats the
            // whole string.
            btn_0.setOnClickListener(v1 -> Toldirish("0"));
            btn_1.setOnClickListener(v1 -> Toldirish("1"));
            btn_2.setOnClickListener(v1 -> Toldirish("2"));
            btn_3.setOnClickListener(v1 -> Toldirish("3"));
            btn_4.setOnClickListener(v1 -> Toldirish("4"));
            btn_5.setOnClickListener(v1 -> Toldirish("5"));
            btn_6.setOnClickListener(v1 -> Toldirish("6"));
            btn_7.setOnClickListener(v1 -> Toldirish("7"));
            btn_8.setOnClickListener(v1 -> Toldirish("8"));
            btn_9.setOnClickListener(v1 -> Toldirish("9"));

            btn_nuqta.setOnClickListener(v1 -> {
                try {
                    String raqam = edt_raqam_miqdori.getText().toString();
                    // Adds a point only when the text has none, so at most one decimal separator
                    // can be typed.
                    if (!raqam.contains("."))
                        edt_raqam_miqdori.setText(String.format("%s%s", edt_raqam_miqdori.getText().toString(), "."));
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            });

            btn_ok.setOnClickListener(v1 -> {
                // The typed text is parsed and accepted only when it is above zero. The raw double
                // goes into material_miqdori, and only its formatted form is shown in edt_miqdori.
                // Zero leaves the dialog open with a prompt.
                double sim_brak = Splash.GetStringDouble(shu_context, edt_raqam_miqdori.getText().toString());
                if (sim_brak > 0) {
                    material_miqdori = sim_brak;
                    edt_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.valueOf(sim_brak)));
                    dialog.dismiss();
                } else
                    Splash.ShowSnackbar(shu_context, btn_ok, "Илтимос миқдорни киритинг!");
            });

            btn_x.setOnClickListener(v1 -> {
                try {
                    String raqam = edt_raqam_miqdori.getText().toString();
                    // Deleting from one character, or from an empty string, resets the display to
                    // "0", which Toldirish then treats as empty. Otherwise the last character is
                    // dropped and the rest is cleaned and reformatted, for example "12.5" becomes
                    // "12.".
                    if (raqam.length() <= 1) {
                        edt_raqam_miqdori.setText("0");
                    } else {
                        String shaxri = raqam.substring(0, raqam.length() - 1);
                        // Spaces are stripped and commas turned into dots before reformatting, so
                        // the formatter gets the same plain form that Toldirish feeds it.
                        edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(shaxri.replace(" ", "")
                                .replace(",", ".")));
                    }
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            });

            btn_ortga_dailog.setOnClickListener(v1 -> dialog.dismiss());
            dialog.show();
        });

        btn_saqlash.setOnClickListener(v -> {
            // The checks run in a fixed order (stanok, material, amount, operator, shift). The
            // first missing one stops the save and anchors its snackbar at the related control.
            if (tanlanganStanok == null) {
                Splash.ShowSnackbar(shu_context, btn_stanok, "Илтимос станок танланг!");
                return;
            }
            if (tanlanganMaterial == null) {
                Splash.ShowSnackbar(shu_context, btn_material, "Илтимос материал танланг!");
                return;
            }

            if (material_miqdori == 0) {
                Splash.ShowSnackbar(shu_context, edt_miqdori, "Илтимос миқдорни киритинг!");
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
            // Both labels are fixed for this screen. They go to the save task, the confirmation
            // dialog and the local history row.
            String jarayon = "Материал сарфи";
            String bolim = "Печ";
            // The plain-text summary, one "label -> value" per line. The quantity goes through %s
            // as a double, so 2.5 appears as "2.5". Saqlash_jonat sends this text with the
            // document and later stores it in history.
            String malumot = String.format("Станок -> %s" +
                            "\nМатериал -> %s" +
                            "\nМиқдори -> %s" +
                            "\nСмена -> %s" +
                            "\nОператор -> %s",
                    tanlanganStanok.getNomi(),
                    tanlanganMaterial.getNomi(),
                    material_miqdori,
                    qaysi_smena,
                    tanlanganOperator.getNomi());

            // The arrows are written as "-&gt;" so the markup stays valid HTML.
            String html_malumot = String.format("<pre><strong>Станок -&gt;</strong> %s<br /><strong>Материал -&gt;</strong>" +
                            " %s<br /><strong>Миқдори -&gt;</strong> %s<br /><strong>Смена -&gt;" +
                            "</strong> %s<br /><strong>Оператор -&gt;</strong> %s</pre>",
                    tanlanganStanok.getNomi(),
                    tanlanganMaterial.getNomi(),
                    material_miqdori,
                    qaysi_smena,
                    tanlanganOperator.getNomi());

            // The task is only constructed here and this handler never calls execute; it is passed
            // to Splash.Saqlash_dialog2 together with the HTML summary, and running it is left to
            // that call.
            Saqlash_jonat saqlash_jonat = new Saqlash_jonat(shu_context, qaysi_smena, malumot, bolim, jarayon);
            Splash.Saqlash_dialog2(shu_context, saqlash_jonat, bolim, user_fio, jarayon, html_malumot);

        });
    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen, so user_id and user_fio reflect the current
        // preferences before any save. It also starts Splash.Check_update with plain execute,
        // which uses the serial executor.
        super.onResume();
        try {
            // Mode 0 is Context.MODE_PRIVATE.
            SharedPreferences setting2 = getSharedPreferences(Splash.Shared_sozlama, 0);
            user_id = setting2.getString("id", "");
            user_fio = setting2.getString("fio", "");

            new Splash.Check_update(shu_context).execute();
        } catch (Exception e2) {
            Splash.XATOLIK_YOZISH(e2, shu_context);
        }
    }

    /**
     * Appends one digit to the keypad display. A display of exactly "0" counts as empty, so
     * pressing 7 on "0" gives "7" rather than "07", and "12" plus 3 gives "123". Spaces are
     * removed and commas become dots before the result is reformatted by Decimal_formatter and
     * written back.
     */
    private void Toldirish(String raqam) {
        try {
            String eski = edt_raqam_miqdori.getText().toString();
            if (eski.equals("0"))
                eski = "";
            String yangi = String.format("%s%s", eski, raqam);
            edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(yangi.replace(" ", "")
                    .replace(",", ".")));
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }
    }


    /**
     * Fetches the stanok list in two phases. Insert_savol posts request "8_1" and returns a key,
     * then Get_javob is polled with that key until a data reply arrives, the progress dialog is
     * cancelled or connectivity is lost. onPostExecute turns "ok" into a searchable grid picker
     * and any other result into a snackbar.
     */
    private class Stanok_olish extends AsyncTask<String, String, String> {
        Prog_dialog dialog2;
        /**
         * Loop flag for the polling phase. Cancelling the progress dialog sets it false, which
         * ends the loop and makes the task return "no".
         */
        boolean tugadi = true;
        Context context;

        Stanok_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                // Clearing on the UI thread before each run keeps a repeated tap from appending a
                // second copy of the list.
                stanok_list.clear();
                tugadi = true;
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                dialog2.setOnCancelListener(dialogInterface -> tugadi = false);
                dialog2.show();
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Shows the latest publishProgress message as the progress dialog's text.
            dialog2.set_Text(values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                String k_a_j = ConnectionClass.Insert_savol("8_1", "2", context);
                // The returned key is used only when it is non-null, non-empty and neither "no_c"
                // nor "no"; any other value skips polling and the task returns "no".
                if (k_a_j != null && !k_a_j.equals("") && !k_a_j.equals("no_c") && !k_a_j.equals("no")) {
                    publishProgress("Маълумот жўнатилди...");

                    while (tugadi) {
                        // Connectivity is checked before every poll; losing it stops the loop and
                        // returns "inter".
                        if (!Splash.i_s_o_n(context)) {
                            tugadi = false;
                            return "inter";
                        }

                        String qur = ConnectionClass.Get_javob(k_a_j, context);
                        // A null, "no" or "no_c" reply is not handled here; execution falls
                        // through to the 500 ms sleep and the next poll.
                        if (qur != null && !qur.equals("no") && !qur.equals("no_c")) {
                            try {
                                // "0" and "1" are progress states that update the dialog text.
                                // Their continue skips the sleep at the end of the loop, so the
                                // next poll follows immediately.
                                if (qur.equals("0")) {
                                    publishProgress("Сервер қабул қилмоқда...");
                                    continue;
                                }
                                if (qur.equals("1")) {
                                    publishProgress("Сервердан маълумот келмоқда...");
                                    continue;
                                }
                                // Records are separated by "^" and fields by "~". The -1 limit
                                // keeps trailing empty parts. For example "5~A^7~B" gives the
                                // records ("5","A") and ("7","B").
                                List<String> v_list = Arrays.asList(qur.split("\\^", -1));
                                if (v_list.size() > 0) {
                                    for (int i = 0; i < v_list.size(); i++) {
                                        String qiy = v_list.get(i);
                                        try {
                                            // Empty and "0" records are skipped, and a record
                                            // needs at least two fields. Quotes in the name become
                                            // backticks. A failing record is logged and the loop
                                            // moves on to the next one.
                                            if (!qiy.equals("") && !qiy.equals("0")) {
                                                List<String> javob = Arrays.asList(qiy.split("~", -1));
                                                if (javob.size() > 1) {
                                                    String stanok_id = javob.get(0);
                                                    String stanok_nomi = javob.get(1).replace("'", "`")
                                                            .replace("\"", "`");
                                                    stanok_list.add(new Volocheniya_stanok_list(stanok_id, stanok_nomi));
                                                }
                                            }
                                        } catch (Exception e) {
                                            Splash.XATOLIK_YOZISH(e, context);
                                        }
                                    }
                                    // The first reply that is not a status code ends polling with
                                    // "ok", even if no record parsed, in which case the picker
                                    // opens with an empty grid.
                                    return "ok";
                                } else {
                                    tugadi = false;
                                    continue;
                                }
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, context);
                                continue;
                            }
                        }
                        // Throttles polling to one request every 500 ms while the server has
                        // nothing to return.
                        Thread.sleep(500);
                    }
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
            // Reached when the key is rejected, when a cancel ends the loop, or after a logged
            // exception.
            return "no";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Dismissal sits in its own try, so a failure here still lets the result be
                // handled below.
                if (dialog2 != null)
                    dialog2.dismiss();
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
            try {
                // On "ok", a grid over stanok_list is shown. A tap stores the item in
                // tanlanganStanok and shows its name.
                if (result.equals("ok")) {
                    final Dialog dialog = new Dialog(context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_bosh_stanok);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    ImageView btn_ortga_dailog = dialog.findViewById(R.id.btn_ortga);
                    GridView gridView = dialog.findViewById(R.id.gridView);
                    btn_ortga_dailog.setOnClickListener(v -> dialog.dismiss());

                    final Volocheniya_stanok_adapter adapter = new Volocheniya_stanok_adapter(context,
                            R.layout.item_stanok_volocheniya, stanok_list);
                    gridView.setAdapter(adapter);

                    gridView.setOnItemClickListener((parent, view, position, id) -> {
                        if (adapter.getCount() <= 0 || position < 0) {
                            return;
                        }
                        tanlanganStanok = adapter.getItem(position);
                        txt_stanok.setText(tanlanganStanok.getNomi());
                        dialog.dismiss();
                    });

                    EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener((v, keyCode, event) -> {
                        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                            Splash.hideKeyboard(context);
                            return true;
                        }
                        return false;
                    });
                    edt_search.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            if (s.length() > 0 && !s.toString().substring(s.length() - 1).equals(" ")) {
                                adapter.getFilter().filter(s.toString().trim());
                            } else
                                adapter.getFilter().filter(s);
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });
                    dialog.show();

                } else {
                    // "inter" and every other failure result get different snackbar texts, both
                    // anchored at the back button.
                    if (result.equals("inter")) {
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } else {
                        Snackbar snackbar = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    }
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }

    /**
     * Fetches the material list with the same request-then-poll protocol as Stanok_olish, using
     * request "8_2". It parses three fields per record and shows a list picker that also displays
     * each material's qoldiq.
     */
    private class Mahsulot_olish extends AsyncTask<String, String, String> {
        Prog_dialog dialog2;

        boolean tugadi = true;
        Context context;

        Mahsulot_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                material_list.clear();
                tugadi = true;
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                // Cancelling the progress dialog clears tugadi, which stops the polling loop
                // below.
                dialog2.setOnCancelListener(dialogInterface -> tugadi = false);
                dialog2.show();
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            dialog2.set_Text(values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                String k_a_j = ConnectionClass.Insert_savol("8_2", "2", context);
                if (k_a_j != null && !k_a_j.equals("") && !k_a_j.equals("no_c") && !k_a_j.equals("no")) {
                    publishProgress("Маълумот жўнатилди...");

                    while (tugadi) {
                        if (!Splash.i_s_o_n(context)) {
                            tugadi = false;
                            return "inter";
                        }

                        String qur = ConnectionClass.Get_javob(k_a_j, context);
                        if (qur != null && !qur.equals("no") && !qur.equals("no_c")) {
                            try {
                                // As in Stanok_olish, "0" and "1" are status replies that re-poll
                                // without the 500 ms sleep.
                                if (qur.equals("0")) {
                                    publishProgress("Сервер қабул қилмоқда...");
                                    continue;
                                }
                                if (qur.equals("1")) {
                                    publishProgress("Сервердан маълумот келмоқда...");
                                    continue;
                                }
                                List<String> v_list = Arrays.asList(qur.split("\\^", -1));
                                if (v_list.size() > 0) {
                                    for (int i = 0; i < v_list.size(); i++) {
                                        String qiy = v_list.get(i);
                                        try {
                                            if (!qiy.equals("") && !qiy.equals("0")) {
                                                List<String> javob = Arrays.asList(qiy.split("~", -1));
                                                // A material record needs at least three fields, for
                                                // example "12~Steel~3.5" gives id "12", name "Steel"
                                                // and qoldiq "3.5". Records with fewer fields are
                                                // skipped.
                                                if (javob.size() > 2) {
                                                    String stanok_id = javob.get(0);
                                                    String nomi = javob.get(1).replace("'", "`")
                                                            .replace("\"", "`");
                                                    String qoldiq = javob.get(2).replace("'", "`")
                                                            .replace("\"", "`");
                                                    material_list.add(new Volocheniya_stanok_list(stanok_id, nomi, qoldiq));
                                                }
                                            }
                                        } catch (Exception e) {
                                            Splash.XATOLIK_YOZISH(e, context);
                                        }
                                    }
                                    // Returns "ok" on the first data reply, so an unparseable
                                    // reply yields an empty material list.
                                    return "ok";
                                } else {
                                    tugadi = false;
                                    continue;
                                }
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, context);
                                continue;
                            }
                        }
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
                if (dialog2 != null)
                    dialog2.dismiss();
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

                    ImageView btn_ortga_dailog = dialog.findViewById(R.id.btn_ortga);
                    ListView gridView = dialog.findViewById(R.id.listView);
                    TextView txt_oyna_nomi = dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_oyna_nomi.setText("Материаллар рўйхати");
                    btn_ortga_dailog.setOnClickListener(v -> dialog.dismiss());

                    final Volocheniya_stanok_adapter adapter = new Volocheniya_stanok_adapter(context,
                            R.layout.item_sim, material_list);
                    gridView.setAdapter(adapter);

                    gridView.setOnItemClickListener((parent, view, position, id) -> {
                        if (adapter.getCount() <= 0 || position < 0) {
                            return;
                        }
                        // A pick stores the material and shows both its name and its qoldiq; the
                        // amount already in material_miqdori is left as it was.
                        tanlanganMaterial = adapter.getItem(position);
                        txt_material.setText(tanlanganMaterial.getNomi());
                        txt_qoldiq.setText(tanlanganMaterial.getQoldiq());
                        dialog.dismiss();
                    });

                    EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener((v, keyCode, event) -> {
                        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                            Splash.hideKeyboard(context);
                            return true;
                        }
                        return false;
                    });
                    edt_search.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            if (s.length() > 0 && !s.toString().substring(s.length() - 1).equals(" ")) {
                                adapter.getFilter().filter(s.toString().trim());
                            } else
                                adapter.getFilter().filter(s);
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });
                    dialog.show();

                } else {
                    if (result.equals("inter")) {
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    } else {
                        Snackbar snackbar = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    }
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }

    /**
     * Submits the entry in one call with no polling. It builds a pipe-delimited request, sends it
     * through Insert_document with the summary labels, and on success records a history row
     * locally, shows a toast and closes the activity.
     */
    private class Saqlash_jonat extends AsyncTask<String, String, String> {
        Prog_dialog dialog2;
        /**
         * Read on the UI thread in onPreExecute; "|" and "^" are replaced with "/" because both
         * act as separators in the request string.
         */
        String izox = "";
        boolean tugadi = true;
        Context context;
        /**
         * doc_vaqti holds the string returned by Insert_document and is written into the history
         * row's vaqti column.
         */
        String jarayon = "", bolim = "", malumot = "", smena, doc_vaqti = "";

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
                izox = edt_izox.getText().toString().replace("|", "/").replace("^", "/");
                tugadi = true;
                dialog2 = new Prog_dialog(context, "Маълумот сақланмоқда...", false);
                dialog2.setOnCancelListener(dialog -> tugadi = false);
                dialog2.show();
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Request layout is "88_1^2" followed by "|"-separated fields: shift, user id,
                // stanok id (or "0" when none), material id, amount, operator id and note. For
                // example shift "2", user "15", stanok "3", material "9", amount 2.5, operator "4"
                // and note "ok" give "88_1^2|2|15|3|9|2.5|4|ok".
                String sorov = "88_1" + "^2" + "|" + qaysi_smena + "|" + user_id
                        + "|" + (tanlanganStanok != null ? tanlanganStanok.getId() : "0") + "|" + tanlanganMaterial.getId()
                        + "|" + material_miqdori + "|" + tanlanganOperator.getId() +
                        "|" + izox;
                try {
                    String k_a_j = ConnectionClass.Insert_document(sorov, user_fio, bolim, jarayon, malumot, context);
                    // Uses the same acceptance rule as the fetch tasks; an accepted reply is kept
                    // as doc_vaqti and the task reports "ok".
                    if (k_a_j != null && !k_a_j.equals("") && !k_a_j.equals("no_c") && !k_a_j.equals("no")) {
                        doc_vaqti = k_a_j;
                        return "ok";
                    }
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, shu_context);
            }
            // Any rejected reply or caught exception ends here, and onPostExecute then shows the
            // generic connection snackbar.
            return "no";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (dialog2 != null)
                    dialog2.dismiss();
                if (result.equals("ok")) {
                    // On success the summary is passed to Splash.Doc_saqlandi, then a history row
                    // is written between Mal_ulanish and Mal_uzish.
                    Splash.Doc_saqlandi(malumot);
                    Splash.Mal_ulanish(context);
                    // Id is NULL and the six placeholders are bound in order to user_id, user_fio,
                    // bolim, jarayon, malumot and doc_vaqti.
                    String sql = "INSERT INTO " + Splash.tb_tarixi + " (" +
                            "Id" +
                            ", " + "user_id" +
                            ", " + "fio" +
                            ", " + "bolim" +
                            ", " + "jarayon" +
                            ", " + "malumot" +
                            ", " + "vaqti" +
                            ") VALUES (NULL, ?, ?, ?, ?, ?, ?)";
                    try {
                        // A failed history insert is only logged; the success toast and finish
                        // still follow.
                        Splash.sDBHPR.m_q_sh_6_t_k(user_id, user_fio, bolim, jarayon, malumot, doc_vaqti, sql);
                    } catch (Exception e1) {
                        Splash.XATOLIK_YOZISH(e1, shu_context);
                    }
                    Splash.Mal_uzish();
                    // The application context keeps the toast independent of this activity, which
                    // finishes on the next line.
                    Toast.makeText(getApplicationContext(), "Муваффаққиятли сақланди!", Toast.LENGTH_SHORT).show();
                    finish();
                } else if (result.equals("inter")) {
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
