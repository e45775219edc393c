/*
 * Records a material consumption entry from one screen. The user picks a material and, optionally,
 * a machine; both lists are fetched from the server by Mahsulot_olish and Stanok_olish, which
 * submit a query and then poll for the reply. The operator comes from the local database, the
 * quantity from an on-screen keypad dialog, and the shift from three toggle buttons. All of these
 * choices land in shared fields. Saving checks them, builds a plain-text and an HTML summary, and
 * hands a Saqlash_jonat task to Splash.Saqlash_dialog2. That task sends a "|"-delimited request
 * through ConnectionClass.Insert_document and, on success, writes a local history row and closes
 * the screen.
 */
package com.valmera.gold_valley_zavod.Skinfast.yog_quyish;

import android.annotation.SuppressLint;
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

import com.google.android.material.snackbar.BaseTransientBottomBar;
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
 * The fields below hold the form state; the click handlers fill them, and Saqlash_jonat reads them
 * again on its background thread when it builds the request.
 */
public class SkinfastYogQuyish extends AppCompatActivity {
    /**
     * Receives every touch event through onTouchEvent so a swipe gesture can close the screen.
     */
    private SwipeBackController swipeBackController;
    Activity shu_context;
    ImageView btn_ortga;
    FButton btn_saqlash;
    TextView txt_qoldiq, txt_stanok, edt_miqdori, txt_operator, edt_raqam_miqdori, txt_material;
    LinearLayout btn_smena, btn_smena_1, btn_smena_2, btn_smena_3;
    EditText edt_izox;
    CardView btn_operator, btn_stanok, btn_material;
    /**
     * Both lists are refilled by their fetch task: cleared in onPreExecute, filled in
     * doInBackground, then wrapped by the adapter of the picker dialog.
     */
    public ArrayList<Volocheniya_stanok_list> stanok_list = new ArrayList<>();
    public ArrayList<Volocheniya_stanok_list> material_list = new ArrayList<>();

    /**
     * An empty string means no shift is chosen yet, and the save handler rejects it; the three
     * shift buttons set it to "1", "2" or "3".
     */
    String qaysi_smena = "";

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Gives the swipe controller first claim on each touch; the event reaches the default
        // handling only if the controller does not consume it.
        if (swipeBackController.processEvent(e)) {
            return true;
        }
        return super.onTouchEvent(e);
    }

    /**
     * Each selection stays null until picked in its dialog. Save requires the operator and the
     * material, while a missing machine is sent as "0".
     */
    MalumotRoyhList tanlanganOperator = null;
    Volocheniya_stanok_list tanlanganStanok = null;
    Volocheniya_stanok_list tanlanganMaterial = null;

    /**
     * Loaded from shared preferences in onResume, with empty strings when nothing is stored;
     * user_id goes into the request and both go into the history row.
     */
    String user_id = "", user_fio = "";
    /**
     * Zero means nothing has been entered. Only the keypad OK button sets this, and only with a
     * positive value, so save can treat 0 as missing.
     */
    double material_miqdori = 0.0;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.activity_skinfast_yog_quyish);
        shu_context = SkinfastYogQuyish.this;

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

        btn_ortga.setOnClickListener(view -> finish());

        // The three shift buttons act as a radio group: each one marks itself selected, resets the
        // other two backgrounds and stores its number in qaysi_smena.
        btn_smena_1.setOnClickListener(view -> {
            btn_smena_1.setBackgroundResource(R.drawable.radio_1_smena_tanlangan);
            btn_smena_2.setBackgroundResource(R.drawable.radio_2_smena);
            btn_smena_3.setBackgroundResource(R.drawable.radio_3_smena);
            qaysi_smena = "1";
        });

        btn_smena_2.setOnClickListener(view -> {
            btn_smena_1.setBackgroundResource(R.drawable.radio_1_smena);
            btn_smena_2.setBackgroundResource(R.drawable.radio_2_smena_tanlangan);
            btn_smena_3.setBackgroundResource(R.drawable.radio_3_smena);
            qaysi_smena = "2";
        });

        btn_smena_3.setOnClickListener(view -> {
            btn_smena_1.setBackgroundResource(R.drawable.radio_1_smena);
            btn_smena_2.setBackgroundResource(R.drawable.radio_2_smena);
            btn_smena_3.setBackgroundResource(R.drawable.radio_3_smena_tanlangan);
            qaysi_smena = "3";
        });

        // Builds the operator picker each time it is opened and fills it from the local database
        // on the UI thread.
        btn_operator.setOnClickListener(view -> {
            Dialog dialog = new Dialog(shu_context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_royh);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);

            ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
            ListView gridView = dialog.findViewById(R.id.listView);

            btn_ortga.setOnClickListener(view1 -> dialog.dismiss());

            ArrayList<MalumotRoyhList> malumotList = new ArrayList<>();
            MalumotRoyhAdapter adapter = new MalumotRoyhAdapter(shu_context, R.layout.item_royh, malumotList);

            gridView.setAdapter(adapter);

            // Reads every operator row; column 0 is the id and column 1 is the name shown in the
            // list. The cursor is closed before Splash.Mal_uzish releases the connection opened by
            // Splash.Mal_ulanish.
            String sql = "SELECT user_id, fio FROM " + Splash.tb_operator;
            Splash.Mal_ulanish(shu_context);
            Cursor cursor = Splash.sDBHPR.getData(sql);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    String Id = cursor.getString(0);
                    String nomi = cursor.getString(1);
                    malumotList.add(new MalumotRoyhList(Id, nomi));
                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();
            Splash.Mal_uzish();

            // The adapter was attached while the list was still empty, so it must be told the list
            // changed.
            adapter.notifyDataSetChanged();

            gridView.setOnItemClickListener((parent, view1, position, id) -> {
                // Guards against clicks that arrive after filtering leaves the adapter empty.
                if (adapter.getCount() > 0 && position >= 0) {
                    tanlanganOperator = adapter.getItem(position);
                    txt_operator.setText(tanlanganOperator.getNomi());
                    dialog.dismiss();
                }
            });

            EditText edt_search = dialog.findViewById(R.id.edt_search);
            // Enter only hides the keyboard and is consumed; the filtering itself runs in the text
            // watcher below.
            edt_search.setOnKeyListener((view1, keyCode, event) -> {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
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
                    // When the query does not end with a space, the adapter filters on the trimmed
                    // text, so " ab" is filtered as "ab". When it ends with a space ("ab "), the
                    // raw text is passed unchanged, keeping the trailing space.
                    if (s.length() > 0 && !s.toString().substring(s.length() - 1).equals(" ")) {
                        adapter.getFilter().filter(s.toString().trim());
                    } else adapter.getFilter().filter(s);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            dialog.show();
        });

        // Runs the machine fetch on the thread pool executor, so it does not wait behind other
        // AsyncTasks queued on the default serial executor.
        btn_stanok.setOnClickListener(view -> {
            try {
                Stanok_olish stanok_olish = new Stanok_olish(shu_context);
                stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, shu_context);
            }
        });

        // Starts the material fetch, which clears material_list and then shows a picker on
        // success.
        btn_material.setOnClickListener(view -> {
            try {
                Mahsulot_olish stanok_olish = new Mahsulot_olish(shu_context);
                stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, shu_context);
            }
        });

        // The quantity keypad opens only after a material is chosen; otherwise a snackbar points
        // at the material button.
        edt_miqdori.setOnClickListener(view -> {
            if (tanlanganMaterial == null) {
                Splash.ShowSnackbar(shu_context, btn_material, "Илтимос материал танланг!");
                return;
            }
            Dialog dialog = new Dialog(shu_context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_raqam);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);
            ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
            // Stores the dialog's display in the activity field that Toldirish and the delete
            // button write to, so those helpers work only while this dialog is open.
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
            // Starts the keypad from the value already shown on the form, so the user can edit it
            // instead of retyping.
            edt_raqam_miqdori.setText(edt_miqdori.getText().toString());

            btn_0.setOnClickListener(view1 -> Toldirish("0"));
            btn_1.setOnClickListener(view1 -> Toldirish("1"));
            btn_2.setOnClickListener(view1 -> Toldirish("2"));
            btn_3.setOnClickListener(view1 -> Toldirish("3"));
            btn_4.setOnClickListener(view1 -> Toldirish("4"));
            btn_5.setOnClickListener(view1 -> Toldirish("5"));
            btn_6.setOnClickListener(view1 -> Toldirish("6"));
            btn_7.setOnClickListener(view1 -> Toldirish("7"));
            btn_8.setOnClickListener(view1 -> Toldirish("8"));
            btn_9.setOnClickListener(view1 -> Toldirish("9"));

            // Adds a decimal point only if the text has none yet, so "12.5" stays "12.5" and "12"
            // becomes "12.".
            btn_nuqta.setOnClickListener(view1 -> {
                try {
                    String raqam = edt_raqam_miqdori.getText().toString();
                    if (!raqam.contains(".")) {
                        edt_raqam_miqdori.setText(String.format("%s%s", edt_raqam_miqdori.getText().toString(), "."));
                    }
                } catch (Exception er) {
                    Splash.XATOLIK_YOZISH(er, shu_context);
                }
            });
            // Parses the display with Splash.GetStringDouble. Only a value above zero is stored
            // and formatted back onto the form; zero or a negative value keeps the dialog open
            // with a snackbar.
            btn_ok.setOnClickListener(view1 -> {
                double sim_brak = Splash.GetStringDouble(shu_context, edt_raqam_miqdori.getText().toString());
                if (sim_brak > 0) {
                    material_miqdori = sim_brak;
                    edt_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.valueOf(sim_brak)));
                    dialog.dismiss();
                } else {
                    Splash.ShowSnackbar(shu_context, btn_ok, "Илтимос миқдорни киритинг!");
                }
            });
            // Backspace: text of one character or less resets to "0". Otherwise the last character
            // is dropped, spaces are removed and commas become dots, and the rest is reformatted
            // through Decimal_formatter.
            btn_x.setOnClickListener(view1 -> {
                try {
                    String raqam = edt_raqam_miqdori.getText().toString();
                    if (raqam.length() <= 1) {
                        edt_raqam_miqdori.setText("0");
                    } else
                        edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(raqam.substring(0, raqam.length() - 1).replace(" ", "").replace(",", ".")));
                } catch (Exception er) {
                    Splash.XATOLIK_YOZISH(er, shu_context);
                }
            });
            btn_ortga.setOnClickListener(view1 -> dialog.dismiss());
            dialog.show();
        });

        // Checks the fields in this order: material, quantity, operator, shift. The first missing
        // one shows a snackbar anchored at its own control and stops the save.
        btn_saqlash.setOnClickListener(view -> {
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
            // These labels and the plain-text summary go to the server request, the history row
            // and Splash.Doc_saqlandi.
            String jarayon = "Материал сарфи";
            String bolim = "Скинфаст";
            // Because %s formats material_miqdori with its default double text, 3.5 appears as
            // "3.5" and not as the grouped form shown on screen.
            String malumot = String.format("Материал -> %s" +
                            "\nМиқдори -> %s" +
                            "\nСмена -> %s" +
                            "\nОператор -> %s", tanlanganMaterial.getNomi(),
                    material_miqdori, qaysi_smena, tanlanganOperator.getNomi());

            // The labels escape '>' as "&gt;" because this text is HTML.
            String html_malumot = String.format("<pre><strong>Материал -&gt;</strong> %s" +
                            "<br /><strong>Миқдори -&gt;</strong> %s" +
                            "<br /><strong>Смена -&gt;</strong> %s" +
                            "<br /><strong>Оператор -&gt;</strong> %s</pre>", tanlanganMaterial.getNomi(),
                    material_miqdori, qaysi_smena, tanlanganOperator.getNomi());

            // The task is not started here; it goes to Splash.Saqlash_dialog2 together with the
            // HTML summary and the user's name.
            Saqlash_jonat saqlash_jonat = new Saqlash_jonat(shu_context, qaysi_smena, malumot, bolim, jarayon);
            Splash.Saqlash_dialog2(shu_context, saqlash_jonat, bolim, user_fio, jarayon, html_malumot);
        });
    }

    /**
     * Reloads the user every time the screen returns to the foreground, so save always uses the
     * current preferences. It also launches the Splash update check.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            SharedPreferences setting = getSharedPreferences(Splash.Shared_sozlama, 0);
            user_id = setting.getString("id", "");
            user_fio = setting.getString("fio", "");
            new Splash.Check_update(shu_context).execute();
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }
    }

    /**
     * Appends one keypad digit. A lone "0" is dropped first, so pressing 5 on "0" gives "5", not
     * "05". The text is then stripped of spaces, commas become dots, and it is reformatted for
     * display.
     */
    @SuppressLint("SetTextI18n")
    private void Toldirish(String raqam) {
        try {
            String eski_son = edt_raqam_miqdori.getText().toString();
            if (eski_son.equals("0")) eski_son = "";
            edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s%s", eski_son, raqam).replace(" ", "").replace(",", ".")));
        } catch (Exception er) {
            Splash.XATOLIK_YOZISH(er, shu_context);
        }
    }

    /**
     * Sends the record to the server in the background and, on success, copies it into the local
     * history table and closes the screen.
     */
    private class Saqlash_jonat extends AsyncTask<String, String, String> {
        boolean tugadi = true;
        /**
         * doc_vaqti receives the server's success reply and is written as the vaqti column of the
         * history row.
         */
        String izox = "", doc_vaqti, jarayon = "", bolim = "", malumot = "", smena;
        Context context;
        Prog_dialog dialog2;

        Saqlash_jonat(Context context, String smena, String malumot, String bolim, String jarayon) {
            this.context = context;
            this.smena = smena;
            this.malumot = malumot;
            this.bolim = bolim;
            this.jarayon = jarayon;
            doc_vaqti = "";
        }

        @Override
        protected void onPreExecute() {
            try {
                // Replaces "|" and "^" in the comment with "/" because both are separators in the
                // request string; "a|b" is sent as "a/b".
                izox = edt_izox.getText().toString().replace("|", "/").replace("^", "/");
                tugadi = true;
                // The progress dialog is created as non-cancellable, unlike the two fetch tasks.
                dialog2 = new Prog_dialog(context, "Маълумот сақланмоқда...", false);
                dialog2.setOnCancelListener(dialog -> tugadi = false);
                dialog2.show();
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The request starts with "88_1^5" and then adds shift, user id, machine id or
                // "0", material id, quantity, operator id and comment, joined by "|". For shift 2,
                // user "7", no machine, material "15", quantity 3.5, operator "4" and an empty
                // comment, it is "88_1^5|2|7|0|15|3.5|4|".
                String sorov = "88_1^5|" + qaysi_smena + "|" + user_id + "|" +
                        ((tanlanganStanok != null) ? tanlanganStanok.getId() : "0") + "|" +
                        tanlanganMaterial.getId() + "|" + material_miqdori + "|" +
                        tanlanganOperator.getId() + "|" + izox;
                try {
                    String answer = ConnectionClass.Insert_document(sorov, user_fio, bolim, jarayon, malumot, context);
                    // Any reply other than null, empty, "no_c" or "no" counts as saved, and that
                    // reply is kept as the document time.
                    if (answer != null && !answer.equals("") && !answer.equals("no_c") && !answer.equals("no")) {
                        doc_vaqti = answer;
                        return "ok";
                    }
                } catch (Exception er) {
                    Splash.XATOLIK_YOZISH(er, shu_context);
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, shu_context);
            }
            // Reached when the reply is rejected or an exception was logged; onPostExecute then
            // shows the connection snackbar.
            return "no";
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(String result) {
            try {
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
                // On "ok" the entry is recorded through Splash.Doc_saqlandi, stored locally,
                // confirmed with a toast, and the screen closes. Any other result leaves the form
                // as it is and shows a snackbar.
                switch (result) {
                    case "ok":
                        Splash.Doc_saqlandi(malumot);
                        Splash.Mal_ulanish(context);
                        // Parameterised insert with Id given as NULL; the six values are passed to
                        // m_q_sh_6_t_k in the same order as the placeholders.
                        String sql = "INSERT INTO " + Splash.tb_tarixi + " (Id, user_id, fio, bolim, jarayon, malumot, vaqti) VALUES (NULL, ?, ?, ?, ?, ?, ?)";
                        try {
                            // A failed local insert is only logged, so the toast and finish still
                            // follow because the server already accepted the document.
                            Splash.sDBHPR.m_q_sh_6_t_k(user_id, user_fio, bolim, jarayon, malumot, doc_vaqti, sql);
                        } catch (Exception er) {
                            Splash.XATOLIK_YOZISH(er, shu_context);
                        }
                        Splash.Mal_uzish();
                        Toast.makeText(getApplicationContext(), "Муваффақиятли сақланди!", Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                    case "inter":
                        Snackbar snackbar = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", BaseTransientBottomBar.LENGTH_SHORT);
                        snackbar.show();
                        break;
                    default:
                        snackbar = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", BaseTransientBottomBar.LENGTH_SHORT);
                        snackbar.show();
                        break;
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }

    /**
     * Fetches the material list with query "8_2" and argument "5", using the same submit-then-poll
     * protocol as Stanok_olish, and shows the result as a searchable list.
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
                // Clearing here keeps repeated taps from stacking duplicate entries into the list.
                material_list.clear();
                tugadi = true;
                // Cancelling this progress dialog sets tugadi to false, which ends the polling
                // loop at its next check.
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                dialog2.setOnCancelListener(dialog -> tugadi = false);
                dialog2.show();
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Shows the latest status text from publishProgress in the progress dialog.
            dialog2.set_Text(values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Insert_savol returns a handle that Get_javob polls with. Null, empty, "no_c" or
                // "no" means the query was not accepted, and the task returns "no".
                String answer = ConnectionClass.Insert_savol("8_2", "5", context);
                if (answer != null && !answer.equals("") && !answer.equals("no_c") && !answer.equals("no")) {
                    publishProgress("Маълумот жўнатилди...");
                    // Polls until a payload is parsed, the dialog is cancelled or connectivity is
                    // lost. Each pass first checks the network with Splash.i_s_o_n and returns
                    // "inter" if it is down.
                    while (tugadi) {
                        if (!Splash.i_s_o_n(context)) {
                            tugadi = false;
                            return "inter";
                        }
                        String qur = ConnectionClass.Get_javob(answer, context);
                        // A null, "no" or "no_c" reply means no answer yet and leads to a 500 ms
                        // sleep. "0" and "1" are interim statuses that only change the dialog
                        // text. Anything else is treated as the payload.
                        if (qur != null && !qur.equals("no") && !qur.equals("no_c")) {
                            try {
                                if (qur.equals("0")) {
                                    publishProgress("Сервер қабул қилмоқда...");
                                } else if (qur.equals("1")) {
                                    publishProgress("Сервердан маълумот келмоқда...");
                                } else {
                                    // Records are separated by "^" and fields by "~"; the -1 limit
                                    // keeps trailing empty pieces, which the empty check then
                                    // skips. From "3~Wire~12.5^^", only one record is parsed.
                                    List<String> v_list = Arrays.asList(qur.split("\\^", -1));
                                    if (v_list.size() > 0) {
                                        for (int i = 0; i < v_list.size(); i++) {
                                            String qiy = v_list.get(i);
                                            try {
                                                if (!qiy.equals("") && !qiy.equals("0")) {
                                                    List<String> javob = Arrays.asList(qiy.split("~", -1));
                                                    // A material record needs at least id, name and
                                                    // balance. Quotes in the name and balance are
                                                    // replaced by backticks, and a malformed record is
                                                    // logged and skipped without stopping the rest.
                                                    if (javob.size() > 2) {
                                                        String stanok_id = javob.get(0);
                                                        String nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                        String qoldiq = javob.get(2).replace("'", "`").replace("\"", "`");
                                                        material_list.add(new Volocheniya_stanok_list(stanok_id, nomi, qoldiq));
                                                    }
                                                }
                                            } catch (Exception er) {
                                                Splash.XATOLIK_YOZISH(er, context);
                                            }
                                        }
                                        // Returns "ok" after one pass over the payload, even if no
                                        // record was usable, in which case the picker opens empty.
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
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
            return "no";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
            try {
                // On success, shows a searchable list of materials. Picking one sets
                // tanlanganMaterial and shows its name and balance on the form.
                if (result.equals("ok")) {
                    Dialog dialog = new Dialog(context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_simlar);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    ListView gridView = dialog.findViewById(R.id.listView);

                    TextView txt_oyna_nomi = dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_oyna_nomi.setText("Материаллар рўйхати");

                    btn_ortga.setOnClickListener(view1 -> dialog.dismiss());

                    Volocheniya_stanok_adapter adapter = new Volocheniya_stanok_adapter(context, R.layout.item_sim, material_list);
                    gridView.setAdapter(adapter);
                    // The position comes from the filtered adapter, so getItem returns the row the
                    // user actually saw.
                    gridView.setOnItemClickListener((parent, view1, position, id) -> {
                        if (adapter.getCount() > 0 && position >= 0) {
                            tanlanganMaterial = adapter.getItem(position);
                            txt_material.setText(tanlanganMaterial.getNomi());
                            txt_qoldiq.setText(tanlanganMaterial.getQoldiq());
                            dialog.dismiss();
                        }
                    });

                    EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener((view1, keyCode, event) -> {
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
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
                            // Same filter rule as the operator picker: the query is trimmed unless
                            // its last character is a space.
                            if (s.length() > 0 && !s.toString().substring(s.length() - 1).equals(" ")) {
                                adapter.getFilter().filter(s.toString().trim());
                            } else adapter.getFilter().filter(s);
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
                    dialog.show();
                } else if (result.equals("inter")) {
                    Snackbar snackbar = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", BaseTransientBottomBar.LENGTH_SHORT);
                    snackbar.show();
                } else {
                    Snackbar snackbar = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", BaseTransientBottomBar.LENGTH_SHORT);
                    snackbar.show();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }

    /**
     * Fetches the machine list with query "8_1" and argument "5", using the same submit-then-poll
     * protocol as Mahsulot_olish, and shows the machines in a grid.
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
                // Cleared before each fetch so the grid reflects only the latest reply.
                stanok_list.clear();
                tugadi = true;
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                dialog2.setOnCancelListener(dialog -> tugadi = false);
                dialog2.show();
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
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
                // As in the material fetch, this handle is polled with Get_javob. Null, empty,
                // "no_c" or "no" means the task ends with "no".
                String answer = ConnectionClass.Insert_savol("8_1", "5", context);
                if (answer != null && !answer.equals("") && !answer.equals("no_c") && !answer.equals("no")) {
                    publishProgress("Маълумот жўнатилди...");
                    while (tugadi) {
                        if (!Splash.i_s_o_n(context)) {
                            tugadi = false;
                            return "inter";
                        }
                        String qur = ConnectionClass.Get_javob(answer, context);
                        if (qur != null && !qur.equals("no") && !qur.equals("no_c")) {
                            try {
                                if (qur.equals("0")) {
                                    publishProgress("Сервер қабул қилмоқда...");
                                } else if (qur.equals("1")) {
                                    publishProgress("Сервердан маълумот келмоқда...");
                                } else {
                                    // Same "^" and "~" record format as the material fetch, but a
                                    // machine needs only id and name, so records with two or more
                                    // fields are kept and quotes in the name become backticks.
                                    List<String> v_list = Arrays.asList(qur.split("\\^", -1));
                                    if (v_list.size() > 0) {
                                        for (int i = 0; i < v_list.size(); i++) {
                                            String qiy = v_list.get(i);
                                            try {
                                                if (!qiy.equals("") && !qiy.equals("0")) {
                                                    List<String> javob = Arrays.asList(qiy.split("~", -1));
                                                    if (javob.size() > 1) {
                                                        String stanok_id = javob.get(0);

                                                        String stanok_nomi = javob.get(1).replace("'", "`").replace("\"", "`");

                                                        stanok_list.add(new Volocheniya_stanok_list(stanok_id, stanok_nomi));
                                                    }
                                                }
                                            } catch (Exception er) {
                                                Splash.XATOLIK_YOZISH(er, context);
                                            }
                                        }
                                        // Returns "ok" after one pass over the payload, even if no
                                        // record was usable.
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
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
            return "no";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
            try {
                // On success, shows a searchable grid of machines. Picking one sets
                // tanlanganStanok, which save then sends instead of "0".
                if (result.equals("ok")) {
                    Dialog dialog = new Dialog(context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_bosh_stanok);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    GridView gridView = dialog.findViewById(R.id.gridView);

                    btn_ortga.setOnClickListener(view1 -> dialog.dismiss());

                    Volocheniya_stanok_adapter adapter = new Volocheniya_stanok_adapter(context, R.layout.item_stanok_volocheniya, stanok_list);
                    gridView.setAdapter(adapter);
                    gridView.setOnItemClickListener((parent, view1, position, id) -> {
                        if (adapter.getCount() > 0 && position >= 0) {
                            tanlanganStanok = adapter.getItem(position);
                            txt_stanok.setText(tanlanganStanok.getNomi());
                            dialog.dismiss();
                        }
                    });

                    EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener((view1, keyCode, event) -> {
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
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
                            // The filter is trimmed only when the query does not end with a space,
                            // matching the other two pickers.
                            if (s.length() > 0 && !s.toString().substring(s.length() - 1).equals(" ")) {
                                adapter.getFilter().filter(s.toString().trim());
                            } else adapter.getFilter().filter(s);
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
                    dialog.show();
                } else if (result.equals("inter")) {
                    Snackbar snackbar = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", BaseTransientBottomBar.LENGTH_SHORT);
                    snackbar.show();
                } else {
                    Snackbar snackbar = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", BaseTransientBottomBar.LENGTH_SHORT);
                    snackbar.show();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }

}
