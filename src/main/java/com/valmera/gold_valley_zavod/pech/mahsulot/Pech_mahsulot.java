/*
 * Runs one data-entry screen. The user picks a stanok, then a katanka fetched for that stanok,
 * then an artikul fetched for both, plus an operator from a local table, a shift and a checkbox
 * flag, and types brutto, tara and brak through a digit-pad dialog. Each time a number is
 * confirmed, Hisoblash derives netto and sim_oxirgi_qoldiq from those numbers and the artikul's
 * qoldiq. The three fetch tasks share one flow: send a request through
 * ConnectionClass.Insert_savol, poll ConnectionClass.Get_javob with the returned key, then split
 * the reply into rows by "^" and fields by "~" and show a searchable list. Picks must come in
 * order, because each later fetch reads the earlier selections and each new pick clears the ones
 * that depend on it. Saving builds a "|"-separated request and a text summary and hands a
 * Saqlash_jonat task to Splash.Saqlash_dialog2; on success that task records the summary in a
 * local history table and closes the screen.
 */
package com.valmera.gold_valley_zavod.pech.mahsulot;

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
import android.widget.CheckBox;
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
import com.valmera.gold_valley_zavod.DialogError;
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
 * Every selection and number lives in fields of the activity, so the click lambdas and the inner
 * AsyncTask classes read and write the same state. The tasks are non-static inner classes and
 * reach stanok_list, tanlanganStanok and the sim_ values directly.
 */
public class Pech_mahsulot extends AppCompatActivity {
    /**
     * Holds this activity. Dialogs and database calls in the file use it, either directly or
     * through the context field of each task, which is given this same object.
     */
    Activity shu_context;
    /**
     * Created in onCreate and consulted first by onTouchEvent for every touch the activity
     * receives.
     */
    private SwipeBackController swipeBackController;

    ImageView btn_ortga;
    FButton btn_saqlash;

    EditText edt_izox;
    /**
     * The brutto, tara and brak fields are TextViews, not EditTexts: nothing is typed into them.
     * Their click listeners open the digit-pad dialog and write the confirmed, formatted number
     * back. txt_netto and txt_otxod only show what Hisoblash computed.
     */
    TextView edt_brak, edt_brutto, edt_tara, txt_netto, txt_otxod, txt_operator, txt_stanok, txt_katanka, txt_artikul, txt_katanka_qoldiq;
    /**
     * The four cards open selection dialogs. They also serve as anchors for the snackbars that ask
     * for a missing selection.
     */
    CardView btn_stanok, btn_katanka, btn_artikul, btn_operator;
    /**
     * btn_smena has no listener in this file; it is only the anchor for the missing-shift
     * snackbar, while the three numbered layouts act as one radio group.
     */
    LinearLayout btn_smena_1, btn_smena_2, btn_smena_3, btn_smena;
    /**
     * Its checked state is mirrored into usadka by the listener set in onCreate.
     */
    CheckBox check_tugadimi;

    /**
     * stanok_list, katanka_list and artikul_list are filled by Stanok_olish, Katanka_olish and
     * Artikul_olish. Each task clears its list in onPreExecute, so a repeat fetch replaces the
     * earlier rows instead of adding to them. The lists themselves are handed to the adapters
     * built in onPostExecute.
     */
    public ArrayList<Volocheniya_stanok_list> stanok_list = new ArrayList<>();
    public ArrayList<Volocheniya_stanok_list> katanka_list = new ArrayList<>();
    public ArrayList<Volocheniya_stanok_list> sklad_list = new ArrayList<>();
    public ArrayList<Volocheniya_stanok_list> artikul_list = new ArrayList<>();

    /**
     * Empty until one of the three shift layouts is tapped, then "1", "2" or "3". The save button
     * refuses to go on while it is still empty, and the value is sent as the first field of the
     * save request.
     */
    String qaysi_smena = "";
    /**
     * Chosen from the local operator table. Its id goes into the save request and its name into
     * the summary text.
     */
    MalumotRoyhList tanlanganOperator = null;
    /**
     * The selections form a chain: a katanka is only fetched after tanlanganStanok is set, an
     * artikul only after tanlanganKatanka, and choosing an earlier item sets the later ones back
     * to null. Katanka_olish and Artikul_olish read these fields on their worker threads.
     */
    Volocheniya_stanok_list tanlanganStanok = null, tanlanganKatanka = null, tanlanganArtikul = null;
    /**
     * Points at the amount field of whichever digit-pad dialog was opened last. Each of the three
     * dialogs reassigns it, and Toldirish writes into it, so the digit buttons always target the
     * most recently opened dialog.
     */
    TextView edt_raqam_miqdori;

    /**
     * Loaded from shared preferences in onResume, so both are empty strings until the first
     * onResume runs. Both go into the save request and the history row, and user_fio is also
     * passed to Splash.Saqlash_dialog2.
     */
    String user_id = "", user_fio = "";
    /**
     * Numbers behind the on-screen fields. sim_bosh_qoldiq comes from the chosen artikul, and
     * brutto, tara and brak are typed in. Hisoblash derives sim_nettosi = brutto - tara and
     * sim_oxirgi_qoldiq = sim_bosh_qoldiq - netto - brak. Picking a new artikul resets them:
     * sim_bosh_qoldiq to that artikul's qoldiq and the rest to zero.
     */
    double sim_bosh_qoldiq = 0, sim_bruttosi = 0, sim_tarasi = 0, sim_nettosi = 0, sim_brak = 0, sim_oxirgi_qoldiq = 0;
    /**
     * Either "0" or "1", mirrored from check_tugadimi, and sent unchanged in both the save request
     * and the summary.
     */
    String usadka = "0";

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The swipe controller sees each touch first; when it claims the event, the activity's own
        // touch handling is skipped.
        if (swipeBackController.processEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Wires every control to its listener. Nothing is fetched here: network and database work
        // starts from clicks or from onResume.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pech_mahsulot);

        shu_context = this;
        swipeBackController = new SwipeBackController(this);

        btn_ortga = findViewById(R.id.btn_ortga);
        edt_izox = findViewById(R.id.edt_izox);
        btn_saqlash = findViewById(R.id.btn_saqlash);
        btn_stanok = findViewById(R.id.btn_stanok);
        btn_katanka = findViewById(R.id.btn_katanka);
        txt_stanok = findViewById(R.id.txt_stanok);
        txt_katanka = findViewById(R.id.txt_katanka);
        txt_katanka_qoldiq = findViewById(R.id.txt_katanka_qoldiq);
        btn_artikul = findViewById(R.id.btn_artikul);
        txt_artikul = findViewById(R.id.txt_artikul);
        txt_netto = findViewById(R.id.txt_netto);
        edt_brutto = findViewById(R.id.edt_brutto);
        edt_tara = findViewById(R.id.edt_tara);
        edt_brak = findViewById(R.id.edt_brak);
        txt_otxod = findViewById(R.id.txt_otxod);
        btn_smena_1 = findViewById(R.id.btn_smena_1);
        btn_smena_2 = findViewById(R.id.btn_smena_2);
        btn_smena_3 = findViewById(R.id.btn_smena_3);
        check_tugadimi = findViewById(R.id.check_tugadimi);
        btn_operator = findViewById(R.id.btn_operator);
        txt_operator = findViewById(R.id.txt_operator);
        btn_smena = findViewById(R.id.btn_smena);

        // The back icon closes the activity, dropping whatever was entered.
        btn_ortga.setOnClickListener(view -> finish());

        // The flag and the drawable change in the same branch, so the visual state and usadka stay
        // in step.
        check_tugadimi.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                usadka = "1";
                check_tugadimi.setBackgroundResource(R.drawable.check_usadka_tanlangan);
            } else {
                usadka = "0";
                check_tugadimi.setBackgroundResource(R.drawable.check_usadka);
            }
        });

        // The three shift layouts work as a radio group by hand. Each listener sets its own
        // selected drawable, resets the other two and stores its number in qaysi_smena.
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

        // Builds a new dialog on every tap, so the operator list is read from the database again
        // each time instead of being kept.
        btn_operator.setOnClickListener(view -> {
            final Dialog dialog = new Dialog(shu_context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_royh);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);

            final ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
            final ListView gridView = dialog.findViewById(R.id.listView);

            btn_ortga.setOnClickListener(view1 -> dialog.dismiss());

            final ArrayList<MalumotRoyhList> malumotList = new ArrayList<>();

            final MalumotRoyhAdapter adapter = new MalumotRoyhAdapter(shu_context, R.layout.item_royh, malumotList);

            gridView.setAdapter(adapter);

            // Reads every row of the local operator table on the UI thread. Each row becomes a
            // MalumotRoyhList of (user_id, fio), in column order.
            String Id, nomi, sql = "SELECT user_id, fio FROM " + Splash.tb_operator;
            // The query is bracketed by Splash.Mal_ulanish and Splash.Mal_uzish, and the cursor is
            // closed before Mal_uzish runs.
            Splash.Mal_ulanish(shu_context);
            Cursor cursor = Splash.sDBHPR.getData(sql);
            // The do-while reads the first row before testing moveToNext, so it is entered only
            // when the count is above zero. An empty table leaves the list empty and the dialog
            // shows no rows.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    Id = cursor.getString(0);
                    nomi = cursor.getString(1);
                    malumotList.add(new MalumotRoyhList(Id, nomi));
                } while (cursor.moveToNext());
            }
            if (cursor != null)
                cursor.close();
            Splash.Mal_uzish();

            // The rows were added after the adapter was built on the same list, so the adapter is
            // told to refresh.
            adapter.notifyDataSetChanged();

            // A tap stores the operator, shows its name and closes the dialog. The count and
            // position checks keep an empty list from being indexed.
            gridView.setOnItemClickListener((parent, view1, position, id) -> {
                if (adapter.getCount() > 0 && position >= 0) {
                    tanlanganOperator = adapter.getItem(position);
                    txt_operator.setText(tanlanganOperator.getNomi());
                    dialog.dismiss();
                }
            });

            EditText edt_search = dialog.findViewById(R.id.edt_search);
            // Enter on key-down is consumed and only hides the keyboard; other keys pass through.
            edt_search.setOnKeyListener((v, keyCode, event) -> {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    Splash.hideKeyboard(shu_context);
                    return true;
                } else
                    return false;
            });
            edt_search.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                // Filters the adapter on every change of the text. Text that does not end in a
                // space is trimmed first; text ending in a space, or empty text, is passed as it
                // is. Example: " ab" filters on "ab", while "ab " filters on "ab " unchanged.
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() > 0 && !s.toString().substring(s.length() - 1).equals(" "))
                        adapter.getFilter().filter(s.toString().trim());
                    else
                        adapter.getFilter().filter(s);
                }
            });

            dialog.show();
        });

        // The stanok list is fetched from the server on every tap, and the dialog appears only
        // once Stanok_olish reaches onPostExecute. THREAD_POOL_EXECUTOR lets the task run
        // alongside other AsyncTasks instead of queuing behind them on the serial executor.
        btn_stanok.setOnClickListener(view -> {
            try {
                Stanok_olish stanok_olish = new Stanok_olish(shu_context);
                stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, shu_context);
            }
        });

        btn_katanka.setOnClickListener(view -> {
            try {
                // Katanka_olish sends tanlanganStanok's id, so the fetch is blocked until a stanok
                // is chosen.
                if (tanlanganStanok == null) {
                    Splash.ShowSnackbar(shu_context, btn_stanok, "Илтимос станок танланг!");
                    return;
                }
                Katanka_olish stanok_olish = new Katanka_olish(shu_context);
                stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, shu_context);
            }
        });

        btn_artikul.setOnClickListener(view -> {
            try {
                // Artikul_olish sends both the stanok and the katanka ids. Checking the katanka is
                // enough, because a katanka can only be picked after a stanok and is cleared when
                // the stanok changes.
                if (tanlanganKatanka == null) {
                    Splash.ShowSnackbar(shu_context, btn_katanka, "Илтимос катанка танланг!");
                    return;
                }
                Artikul_olish stanok_olish = new Artikul_olish(shu_context);
                stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, shu_context);
            }
        });

        edt_brutto.setOnClickListener(view -> {
            // Brutto is accepted only once an artikul is chosen. Choosing the artikul sets
            // sim_bosh_qoldiq, which Hisoblash subtracts from.
            if (tanlanganArtikul == null) {
                Splash.ShowSnackbar(shu_context, btn_artikul, "Илтимос артикул танланг!");
                return;
            }

            final Dialog dialog = new Dialog(shu_context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_raqam);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);

            final ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);

            // Points the shared field at this dialog's amount view, so Toldirish writes here.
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

            txt_oyna_nomi.setText("Сим брутто миқдори (кг)");

            // The pad starts from the current field text, so editing continues from the shown
            // value. Right after an artikul is chosen this is "0", which Toldirish drops on the
            // first digit.
            edt_raqam_miqdori.setText(edt_brutto.getText().toString());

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

            btn_nuqta.setOnClickListener(view12 -> {
                try {
                    String raqam = edt_raqam_miqdori.getText().toString();
                    // Appends a dot only when the text has none yet. Example: "12" becomes "12.",
                    // while "12.5" is left as it is.
                    if (!raqam.contains(".")) {
                        edt_raqam_miqdori.setText(String.format("%s%s", edt_raqam_miqdori.getText().toString(), "."));
                    }
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            });

            btn_ok.setOnClickListener(view13 -> {
                // sim_bruttosi takes the new value before validation. If Hisoblash rejects it, the
                // field keeps the old text and the variable goes back to the earlier number.
                // Example: tara 20 with brutto 15 gives netto -5, and the dialog stays open.
                double eski_brutto = sim_bruttosi;
                sim_bruttosi = Splash.GetStringDouble(shu_context, edt_raqam_miqdori.getText().toString());
                // Zero or a negative value restores the earlier brutto and keeps the dialog open
                // with a snackbar; Hisoblash is not run in that case.
                if (sim_bruttosi > 0) {
                    if (Hisoblash()) {
                        // Only on success is the formatted number written back to the field and
                        // the dialog closed.
                        edt_brutto.setText(Decimal_formatter.getDecimalFormattedString(String.valueOf(sim_bruttosi)));
                        dialog.dismiss();
                    } else {
                        sim_bruttosi = eski_brutto;
                        // Hisoblash has already stored the rejected netto, so netto is recomputed
                        // from the restored brutto and the current tara.
                        sim_nettosi = sim_bruttosi - sim_tarasi;
                    }
                } else {
                    sim_bruttosi = eski_brutto;
                    Splash.ShowSnackbar(shu_context, edt_brutto, "Илтимос бруттони киритинг!");
                }
            });

            btn_x.setOnClickListener(view14 -> {
                try {
                    String raqam = edt_raqam_miqdori.getText().toString();
                    // Deletes the last character. Text of one character or none becomes "0";
                    // longer text loses its last character, has spaces removed and commas turned
                    // into dots, and is reformatted. Example: "123" is reformatted from "12", and
                    // "5" becomes "0".
                    if (raqam.length() <= 1)
                        edt_raqam_miqdori.setText("0");
                    else
                        edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(raqam.substring(0, raqam.length() - 1).replace(" ", "").replace(",", ".")));
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            });

            btn_ortga.setOnClickListener(view15 -> dialog.dismiss());

            dialog.show();
        });

        edt_tara.setOnClickListener(view -> {
            // Tara is only read against a brutto, so this dialog is refused while sim_bruttosi is
            // still zero.
            if (sim_bruttosi == 0) {
                Splash.ShowSnackbar(shu_context, edt_brutto, "Илтимос бруттони танланг!");
                return;
            }

            final Dialog dialog = new Dialog(shu_context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_raqam);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);

            final ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);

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

            // Same digit pad as the brutto dialog; only the title, the starting text and the
            // variable that takes the confirmed number differ.
            txt_oyna_nomi.setText("Сим тарасини (кг)");

            edt_raqam_miqdori.setText(edt_tara.getText().toString());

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

            btn_nuqta.setOnClickListener(view12 -> {
                try {
                    String raqam = edt_raqam_miqdori.getText().toString();
                    if (!raqam.contains(".")) {
                        edt_raqam_miqdori.setText(String.format("%s%s", edt_raqam_miqdori.getText().toString(), "."));
                    }
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            });

            btn_ok.setOnClickListener(view13 -> {
                double eski_tara = sim_tarasi;
                sim_tarasi = Splash.GetStringDouble(shu_context, edt_raqam_miqdori.getText().toString());
                // As with brutto, tara must be above zero, or the earlier tara is restored. The
                // snackbar is anchored on edt_brutto.
                if (sim_tarasi > 0) {
                    if (Hisoblash()) {
                        edt_tara.setText(Decimal_formatter.getDecimalFormattedString(String.valueOf(sim_tarasi)));
                        dialog.dismiss();
                    } else {
                        sim_tarasi = eski_tara;
                        // Example: brutto 100 and tara 20 give netto 80. Entering tara 120 makes
                        // Hisoblash store -20 and return false; tara then goes back to 20, and
                        // this line sets netto back to 80.
                        sim_nettosi = sim_bruttosi - sim_tarasi;
                    }
                } else {
                    sim_tarasi = eski_tara;
                    Splash.ShowSnackbar(shu_context, edt_brutto, "Илтимос сим тарасини киритинг!");
                }
            });

            btn_x.setOnClickListener(view14 -> {
                try {
                    String raqam = edt_raqam_miqdori.getText().toString();
                    if (raqam.length() <= 1)
                        edt_raqam_miqdori.setText("0");
                    else
                        edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(raqam.substring(0, raqam.length() - 1).replace(" ", "").replace(",", ".")));
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            });

            btn_ortga.setOnClickListener(view15 -> dialog.dismiss());

            dialog.show();
        });

        edt_brak.setOnClickListener(view -> {
            // Brak is also refused while brutto is still zero.
            if (sim_bruttosi == 0) {
                Splash.ShowSnackbar(shu_context, edt_brutto, "Илтимос бруттони киритинг!");
                return;
            }

            final Dialog dialog = new Dialog(shu_context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_raqam);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);

            final ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);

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

            txt_oyna_nomi.setText("Брак сим миқдори (кг)");

            edt_raqam_miqdori.setText(edt_brak.getText().toString());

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

            btn_nuqta.setOnClickListener(view12 -> {
                try {
                    String raqam = edt_raqam_miqdori.getText().toString();
                    if (!raqam.contains(".")) {
                        edt_raqam_miqdori.setText(String.format("%s%s", edt_raqam_miqdori.getText().toString(), "."));
                    }
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            });

            btn_ok.setOnClickListener(view13 -> {
                // Brak has no lower bound, so zero is accepted. Unlike in the brutto and tara
                // dialogs, the new value stays in sim_brak even when Hisoblash returns false and
                // the dialog stays open.
                sim_brak = Splash.GetStringDouble(shu_context, edt_raqam_miqdori.getText().toString());
                // Hisoblash fails only on netto, so a brak larger than what remains still passes
                // and only raises the ShowPilDialog warning. Example: qoldiq 100, netto 80 and
                // brak 30 give 100 - 80 - 30 = -10.
                if (Hisoblash()) {
                    edt_brak.setText(Decimal_formatter.getDecimalFormattedString(String.valueOf(sim_brak)));
                    dialog.dismiss();
                }
            });

            btn_x.setOnClickListener(view14 -> {
                try {
                    String raqam = edt_raqam_miqdori.getText().toString();
                    if (raqam.length() <= 1)
                        edt_raqam_miqdori.setText("0");
                    else
                        edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(raqam.substring(0, raqam.length() - 1).replace(" ", "").replace(",", ".")));
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            });

            btn_ortga.setOnClickListener(view15 -> dialog.dismiss());

            dialog.show();
        });

        btn_saqlash.setOnClickListener(view -> {
            // The checks run in a fixed order and stop at the first missing item, anchoring the
            // snackbar on the control that needs attention.
            if (tanlanganStanok == null) {
                Splash.ShowSnackbar(shu_context, btn_stanok, "Илтимос станок танланг!");
                return;
            }
            // tanlanganKatanka is read below but not checked. A non-null artikul implies a
            // katanka, because the artikul is fetched only after a katanka is chosen and is
            // cleared whenever the katanka or the stanok changes.
            if (tanlanganArtikul == null) {
                Splash.ShowSnackbar(shu_context, btn_artikul, "Илтимос артикул танланг!");
                return;
            }
            if (tanlanganOperator == null) {
                Splash.ShowSnackbar(shu_context, btn_operator, "Илтимос оператор танланг!");
                return;
            }
            // Only brutto is required; tara and brak may stay at zero. Example: brutto 50 with
            // tara 0 gives netto 50.
            if (sim_bruttosi == 0) {
                Splash.ShowSnackbar(shu_context, edt_brutto, "Илтимос бруттони киритинг!");
                return;
            }
            if (qaysi_smena.equals("")) {
                Splash.ShowSnackbar(shu_context, btn_smena, "Илтимос смена танланг!");
                return;
            }

            // In the note, "'" becomes "`" and "|" and "^" become "/". The save request in
            // Saqlash_jonat joins its fields with "|" after a "^", and the note is its last field.
            String jarayon = "Махсулот чикариш", bolim = "Печ", izox = edt_izox.getText().toString().trim().replace("'", "`").replace("|", "/").replace("^", "/");
            // Plain-text summary, one label and value per line. The doubles go through %s, so they
            // appear as Double.toString gives them, for example 80.0. The third value is the
            // katanka's qoldiq, the fifth the artikul's, and the ninth sim_oxirgi_qoldiq.
            String malumot = String.format("Станок -> %s\nКатанка -> %s\nСчёт -> %s\nАртикул -> %s\nҚолдиқ -> %s\nБрутто -> %s кг\nНетто -> %s кг\nБрак -> %s кг\nУгар -> %s кг\nУсадка -> %s\nСмена -> %s\nОператор -> %s\nИзох -> %s", tanlanganStanok.getNomi(), tanlanganKatanka.getNomi(), tanlanganKatanka.getQoldiq(), tanlanganArtikul.getNomi(), tanlanganArtikul.getQoldiq(), sim_bruttosi, sim_nettosi, sim_brak, sim_oxirgi_qoldiq, usadka, qaysi_smena, tanlanganOperator.getNomi(), izox);
            // Same thirteen values in the same order as malumot, wrapped for HTML with "->"
            // escaped as "-&gt;". The two formats must be edited together.
            String html_malumot = String.format("<pre><strong>Станок -&gt;</strong> %s<br /><strong>Катанка -&gt;</strong> %s<br /><strong>Счёт -&gt;</strong> %s<br /><strong>Артикул -&gt;</strong> %s<br /><strong>Қолдиқ -&gt;</strong> %s<br /><strong>Брутто -&gt;</strong> %s кг<br /><strong>Нетто -&gt;</strong> %s кг<br /><strong>Брак -&gt;</strong> %s кг<br /><strong>Угар -&gt;</strong> %s кг<br /><strong>Усадка -&gt;</strong> %s<br /><strong>Смена -&gt;</strong> %s<br /><strong>Оператор -&gt;</strong> %s<br /><strong>Изох -&gt;</strong> %s</pre>", tanlanganStanok.getNomi(), tanlanganKatanka.getNomi(), tanlanganKatanka.getQoldiq(), tanlanganArtikul.getNomi(), tanlanganArtikul.getQoldiq(), sim_bruttosi, sim_nettosi, sim_brak, sim_oxirgi_qoldiq, usadka, qaysi_smena, tanlanganOperator.getNomi(), izox);

            // The task is created with the note, shift, summary and labels but is not started
            // here. Splash.Saqlash_dialog2 receives it together with the HTML summary.
            Saqlash_jonat saqlash_jonat = new Saqlash_jonat(shu_context, izox, qaysi_smena, malumot, bolim, jarayon);

            Splash.Saqlash_dialog2(shu_context, saqlash_jonat, bolim, user_fio, jarayon, html_malumot);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The user id and name are read again on every resume, so they follow the stored
            // values each time the screen comes back to the front. Mode 0 is Context.MODE_PRIVATE.
            SharedPreferences setting2 = getSharedPreferences(Splash.Shared_sozlama, 0);
            user_id = setting2.getString("id", "");
            user_fio = setting2.getString("fio", "");

            // A new Splash.Check_update task is started with execute() on every resume.
            new Splash.Check_update(shu_context).execute();
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }
    }

    // tanlangan raqamni tashlash
    private void Toldirish(String raqam) {
        try {
            String eski = edt_raqam_miqdori.getText().toString();
            // A lone "0" counts as empty, so the first digit replaces it instead of producing
            // "05".
            if (eski.equals("0"))
                eski = "";
            // The digit is appended, then spaces are removed and commas turned into dots, so the
            // formatter gets a plain number string. Example: "12" plus "3" is formatted from
            // "123", and "0" plus "7" from "7".
            edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s%s", eski, raqam).replace(" ", "").replace(",", ".")));
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }
    }

    // hisoblash
    private boolean Hisoblash() {
        // Netto is recomputed from the current brutto and tara on every call, whichever of them
        // changed. Callers rely on sim_nettosi being updated even when false is returned.
        sim_nettosi = sim_bruttosi - sim_tarasi;
        if (sim_nettosi > 0) {
            // Example: qoldiq 500, brutto 100, tara 20 and brak 5 give netto 80 and
            // sim_oxirgi_qoldiq 500 - 80 - 5 = 415.
            sim_oxirgi_qoldiq = sim_bosh_qoldiq - sim_nettosi - sim_brak;
            txt_netto.setText(Decimal_formatter.getDecimalFormattedString(String.valueOf(sim_nettosi)));
            txt_otxod.setText(Decimal_formatter.getDecimalFormattedString(String.valueOf(sim_oxirgi_qoldiq)));
            // Only the success path shows results and may raise the warning. A negative remainder
            // still counts as success.
            ShowPilDialog();
            return true;
        } else {
            // A netto of zero or below is rejected. The shown netto and remainder keep their
            // earlier text, and each caller decides whether to restore its input.
            Splash.ShowSnackbar(shu_context, edt_brutto, "Илтимос бруттони киритинг!");
            return false;
        }
    }

    private void ShowPilDialog() {
        // Warns when sim_oxirgi_qoldiq drops below zero, showing the raw double followed by " кг".
        // For qoldiq 50, netto 80 and brak 5 that is -35.0. The dialog only informs; the caller
        // still treats the numbers as accepted.
        if (sim_oxirgi_qoldiq < 0) {
            DialogError dialog2 = new DialogError(shu_context, String.format("%s кг", sim_oxirgi_qoldiq), "Угар қолдиғи кам қолмоқда!");
            dialog2.show();
        }
    }

    /**
     * Sends the save request in the background and, on success, stores the summary locally and
     * closes the activity. The note, shift, summary and labels are captured when it is built, but
     * the selections and sim_ values are read from the activity when doInBackground runs.
     */
    private class Saqlash_jonat extends AsyncTask<String, String, String> {
        Context context;
        String smena, doc_vaqti = "";
        Prog_dialog dialog2;
        boolean tugadi = true;
        String jarayon = "", bolim = "", malumot = "", izox = "";

        Saqlash_jonat(Context context, String izox, String qaysi_smena, String malumot, String bolim, String jarayon) {
            this.context = context;
            this.izox = izox;
            smena = qaysi_smena;
            this.malumot = malumot;
            this.bolim = bolim;
            this.jarayon = jarayon;
        }

        @Override
        protected void onPreExecute() {
            try {
                // The progress dialog gets false as its third argument here, whereas the three
                // fetch tasks pass true.
                tugadi = true;
                dialog2 = new Prog_dialog(context, "Маълумот сақланмоқда...", false);
                // Cancelling the progress dialog only sets tugadi to false.
                dialog2.setOnCancelListener(dialog -> tugadi = false);
                dialog2.show();
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
        }

        protected String doInBackground(String... strings) {
            try {
                // The fields follow the "^" after the request code, joined by "|": shift, user id,
                // stanok, katanka and artikul ids, brutto, tara, netto, brak, remainder, usadka,
                // operator id, and the note last. The doubles appear as Double.toString gives
                // them, for example 80.0.
                String sorov = "22_2^" + qaysi_smena + "|" + user_id + "|" + tanlanganStanok.getId() + "|" + tanlanganKatanka.getId() + "|" + tanlanganArtikul.getId() + "|" + sim_bruttosi + "|" + sim_tarasi + "|" + sim_nettosi + "|" + sim_brak + "|" + sim_oxirgi_qoldiq + "|" + usadka + "|" + tanlanganOperator.getId() + "|" + izox;
                try {
                    String k_a_j = ConnectionClass.Insert_document(sorov, user_fio, bolim, jarayon, malumot, context);

                    // Any reply other than null, empty, "no_c" or "no" counts as success and is
                    // kept as doc_vaqti for the history row. Every failure, including an
                    // exception, ends in "no".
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
            return "no";
        }

        protected void onPostExecute(String result) {
            try {
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
                if (result.equals("ok")) {
                    // Splash.Doc_saqlandi gets the plain summary before the local history row is
                    // written.
                    Splash.Doc_saqlandi(malumot);

                    Splash.Mal_ulanish(context);

                    // The six ? placeholders take the arguments in the order they are given to
                    // m_q_sh_6_t_k: user_id, fio, bolim, jarayon, malumot and then doc_vaqti as
                    // vaqti.
                    String sql = "INSERT INTO " + Splash.tb_tarixi + " (Id, user_id, fio, bolim, jarayon, malumot, vaqti) VALUES (NULL, ?, ?, ?, ?, ?, ?)";
                    try {
                        // A failed history insert is logged, and the success toast and finish
                        // still follow.
                        Splash.sDBHPR.m_q_sh_6_t_k(user_id, user_fio, bolim, jarayon, malumot, doc_vaqti, sql);
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }

                    Splash.Mal_uzish();

                    Toast.makeText(getApplicationContext(), "Муваффаққиятли сақланди!", Toast.LENGTH_SHORT).show();
                    // finish runs only on the "ok" path. On any other result the screen stays open
                    // with its entries in place, so saving can be tried again.
                    finish();
                } else if (result.equals("inter")) {
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                } else {
                    // Any result other than "ok" or "inter" shows the connection snackbar,
                    // anchored on the activity's back icon.
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }

    // stanoklar olish
    private class Stanok_olish extends AsyncTask<String, String, String> {
        /**
         * Fetches the stanok list. onPreExecute clears stanok_list and shows a cancellable
         * progress dialog, doInBackground sends the request and polls for the reply, and
         * onPostExecute shows the rows in a grid dialog. context is the activity, used for
         * dialogs, the connection calls and error logging.
         */
        Context context;
        Prog_dialog dialog2;
        /**
         * Polling flag: the loop in doInBackground runs while it is true. Cancelling the progress
         * dialog sets it to false, which ends the loop with "no".
         */
        boolean tugadi = true;

        Stanok_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                // Clearing here, on the UI thread before the worker starts, keeps rows from an
                // earlier fetch out of the new grid.
                stanok_list.clear();
                tugadi = true;
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                dialog2.setOnCancelListener(dialog -> tugadi = false);
                dialog2.show();
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
        }

        @Override
        protected void onProgressUpdate(final String... values) {
            super.onProgressUpdate(values);
            // Each message passed to publishProgress replaces the progress dialog's text on the UI
            // thread.
            dialog2.set_Text(values[0]);
        }

        protected String doInBackground(String... strings) {
            try {
                // The fixed request code goes out with an empty payload. The string that comes
                // back is the key used afterwards to ask for the answer.
                String k_a_j = ConnectionClass.Insert_savol("2_1", "", context);

                // A missing key, "no_c" or "no" means the request did not go through, and "no" is
                // returned without polling.
                if (k_a_j == null || k_a_j.equals("") || k_a_j.equals("no_c") || k_a_j.equals("no")) {
                    return "no";
                } else {
                    publishProgress("Маълумот жўнатилди...");
                    while (tugadi) {
                        // Each round first checks Splash.i_s_o_n. A false result ends the fetch
                        // with "inter", which onPostExecute turns into its own snackbar.
                        if (!Splash.i_s_o_n(context)) {
                            tugadi = false;
                            return "inter";
                        }
                        String qur = ConnectionClass.Get_javob(k_a_j, context);
                        // No answer yet, or a failed poll: wait half a second and ask again.
                        if (qur == null || qur.equals("no") || qur.equals("no_c")) {
                            Thread.sleep(500);
                        } else {
                            try {
                                // The status replies "0" and "1" only change the progress text;
                                // the loop then polls again straight away.
                                if (qur.equals("0")) {
                                    publishProgress("Сервер қабул қилмоқда...");
                                } else {
                                    if (qur.equals("1")) {
                                        publishProgress("Сервердан маълумот келмоқда...");
                                    } else {
                                        // Any other reply is the data. Rows are split on "^" and
                                        // fields on "~", both with limit -1, so empty trailing
                                        // pieces are kept and then skipped below. Example:
                                        // "3~A^4~B^" yields "3~A", "4~B" and "", giving two
                                        // entries.
                                        List<String> v_list = Arrays.asList(qur.split("\\^", -1));
                                        if (v_list.size() > 0) {
                                            for (int i = 0; i < v_list.size(); i++) {
                                                String qiy = v_list.get(i);
                                                try {
                                                    // Empty rows and rows that are just "0" are skipped.
                                                    // A row needs at least an id and a name, and quotes
                                                    // in the name become "`".
                                                    if (!qiy.equals("") && !qiy.equals("0")) {
                                                        List<String> javob = Arrays.asList(qiy.split("~", -1));
                                                        if (javob.size() > 1) {
                                                            String stanok_id = javob.get(0);
                                                            String stanok_nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                            stanok_list.add(new Volocheniya_stanok_list(stanok_id, stanok_nomi));
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    // A row that throws is logged and skipped; the rest
                                                    // are still read.
                                                    Splash.XATOLIK_YOZISH(e, context);
                                                }
                                            }
                                            // The first data reply ends polling with "ok", even
                                            // when no row was usable; in that case the grid opens
                                            // empty.
                                            return "ok";
                                        } else {
                                            tugadi = false;
                                        }
                                    }
                                }
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, context);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
            // Reached when the polling was cancelled or an exception escaped the loop.
            return "no";
        }

        protected void onPostExecute(String result) {
            try {
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
            // The progress dialog is dismissed in its own try, so a failure there cannot keep the
            // result from being handled.
            try {
                if (result.equals("ok")) {
                    final Dialog dialog = new Dialog(context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_bosh_stanok);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    final ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    final GridView gridView = dialog.findViewById(R.id.gridView);

                    btn_ortga.setOnClickListener(view -> dialog.dismiss());

                    // The adapter wraps stanok_list itself, so the grid shows what doInBackground
                    // collected.
                    final Volocheniya_stanok_adapter adapter = new Volocheniya_stanok_adapter(context, R.layout.item_stanok_pech, stanok_list);

                    gridView.setAdapter(adapter);

                    gridView.setOnItemClickListener((parent, view, position, id) -> {
                        if (adapter.getCount() > 0 && position >= 0) {
                            // Picking a stanok stores it and clears the katanka, the artikul and
                            // the qoldiq label. The sim_ numbers are left as they are and are
                            // reset only when a new artikul is picked.
                            tanlanganStanok = adapter.getItem(position);
                            txt_stanok.setText(tanlanganStanok.getNomi());
                            // The katanka and artikul lists are fetched for the stanok.
                            tanlanganKatanka = null;
                            txt_katanka.setText("");
                            tanlanganArtikul = null;
                            txt_artikul.setText("");
                            txt_katanka_qoldiq.setText("");
                            dialog.dismiss();
                        }
                    });

                    EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener((v, keyCode, event) -> {
                        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                            Splash.hideKeyboard(context);
                            return true;
                        } else
                            return false;
                    });
                    edt_search.addTextChangedListener(new TextWatcher() {
                        public void afterTextChanged(Editable s) {
                        }

                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            if (s.length() > 0 && !s.toString().substring(s.length() - 1).equals(" "))
                                adapter.getFilter().filter(s.toString().trim());
                            else
                                adapter.getFilter().filter(s);
                        }
                    });

                    dialog.show();
                } else if (result.equals("inter")) {
                    // Here btn_ortga is the activity's back icon; the dialog's own btn_ortga is
                    // local to the "ok" branch.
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

    // katankalar olish
    private class Katanka_olish extends AsyncTask<String, String, String> {
        /**
         * Runs the same request-and-poll flow as Stanok_olish, filling katanka_list for the chosen
         * stanok and showing it in a searchable list dialog.
         */
        Context context;
        Prog_dialog dialog2;
        boolean tugadi = true;

        Katanka_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                katanka_list.clear();
                tugadi = true;
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                dialog2.setOnCancelListener(dialog -> tugadi = false);
                dialog2.show();
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
        }

        @Override
        protected void onProgressUpdate(final String... values) {
            super.onProgressUpdate(values);
            dialog2.set_Text(values[0]);
        }

        protected String doInBackground(String... strings) {
            try {
                // The payload is the id of tanlanganStanok, read on the worker thread; the click
                // handler made sure it was set.
                String k_a_j = ConnectionClass.Insert_savol("2_5", tanlanganStanok.getId(), context);

                if (k_a_j == null || k_a_j.equals("") || k_a_j.equals("no_c") || k_a_j.equals("no")) {
                    return "no";
                } else {
                    publishProgress("Маълумот жўнатилди...");
                    while (tugadi) {
                        if (!Splash.i_s_o_n(context)) {
                            tugadi = false;
                            return "inter";
                        }
                        String qur = ConnectionClass.Get_javob(k_a_j, context);
                        if (qur == null || qur.equals("no") || qur.equals("no_c")) {
                            Thread.sleep(500);
                        } else {
                            try {
                                if (qur.equals("0")) {
                                    publishProgress("Сервер қабул қилмоқда...");
                                } else {
                                    if (qur.equals("1")) {
                                        publishProgress("Сервердан маълумот келмоқда...");
                                    } else {
                                        List<String> v_list = Arrays.asList(qur.split("\\^", -1));
                                        if (v_list.size() > 0) {
                                            for (int i = 0; i < v_list.size(); i++) {
                                                String qiy = v_list.get(i);
                                                try {
                                                    if (!qiy.equals("") && !qiy.equals("0")) {
                                                        List<String> javob = Arrays.asList(qiy.split("~", -1));
                                                        // Katanka rows need three fields. The third is
                                                        // stored as the entry's qoldiq, which is later sent
                                                        // by Artikul_olish and printed in the save summary.
                                                        if (javob.size() > 2) {
                                                            String stanok_id = javob.get(0);
                                                            String stanok_nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                            String shot = javob.get(2).replace("'", "`").replace("\"", "`");
                                                            katanka_list.add(new Volocheniya_stanok_list(stanok_id, stanok_nomi, shot));
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    Splash.XATOLIK_YOZISH(e, context);
                                                }
                                            }

                                            // As in the stanok task, the first data reply ends
                                            // polling, even if every row was skipped.
                                            return "ok";
                                        } else {
                                            tugadi = false;
                                        }
                                    }
                                }
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, context);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
            return "no";
        }

        protected void onPostExecute(String result) {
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
                    dialog.setContentView(R.layout.dialog_royh);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    final ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    final ListView gridView = dialog.findViewById(R.id.listView);
                    TextView txt_oyna_nomi = dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_oyna_nomi.setText("Катанкалар рўйхати");
                    btn_ortga.setOnClickListener(view -> dialog.dismiss());

                    // Shown in a ListView with the item_royh row layout, unlike the grid used for
                    // stanoks.
                    final Volocheniya_stanok_adapter adapter = new Volocheniya_stanok_adapter(context, R.layout.item_royh, katanka_list);

                    gridView.setAdapter(adapter);

                    gridView.setOnItemClickListener((parent, view, position, id) -> {
                        if (adapter.getCount() > 0 && position >= 0) {
                            // A new katanka clears the artikul and the qoldiq label; the chosen
                            // stanok stays.
                            tanlanganKatanka = adapter.getItem(position);
                            txt_katanka.setText(tanlanganKatanka.getNomi());
                            tanlanganArtikul = null;
                            txt_artikul.setText("");
                            txt_katanka_qoldiq.setText("");
                            dialog.dismiss();
                        }
                    });

                    EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener((v, keyCode, event) -> {
                        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                            Splash.hideKeyboard(context);
                            return true;
                        } else
                            return false;
                    });
                    edt_search.addTextChangedListener(new TextWatcher() {
                        public void afterTextChanged(Editable s) {
                        }

                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            if (s.length() > 0 && !s.toString().substring(s.length() - 1).equals(" "))
                                adapter.getFilter().filter(s.toString().trim());
                            else
                                adapter.getFilter().filter(s);
                        }
                    });

                    dialog.show();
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

    // artikullar olish
    private class Artikul_olish extends AsyncTask<String, String, String> {
        /**
         * Fetches the artikuls for the chosen stanok and katanka with the same polling flow, then
         * opens a list whose pick seeds the calculation.
         */
        Context context;
        Prog_dialog dialog2;
        boolean tugadi = true;

        Artikul_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                artikul_list.clear();
                tugadi = true;
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                dialog2.setOnCancelListener(dialog -> tugadi = false);
                dialog2.show();
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
        }

        @Override
        protected void onProgressUpdate(final String... values) {
            super.onProgressUpdate(values);
            dialog2.set_Text(values[0]);
        }

        protected String doInBackground(String... strings) {
            try {
                // The payload is the stanok id, the katanka id and the katanka's qoldiq, joined
                // with "|".
                String k_a_j = ConnectionClass.Insert_savol("2_6", tanlanganStanok.getId() + "|" + tanlanganKatanka.getId() + "|" + tanlanganKatanka.getQoldiq(), context);

                if (k_a_j == null || k_a_j.equals("") || k_a_j.equals("no_c") || k_a_j.equals("no")) {
                    return "no";
                } else {
                    publishProgress("Маълумот жўнатилди...");
                    while (tugadi) {
                        if (!Splash.i_s_o_n(context)) {
                            tugadi = false;
                            return "inter";
                        }
                        String qur = ConnectionClass.Get_javob(k_a_j, context);
                        if (qur == null || qur.equals("no") || qur.equals("no_c")) {
                            Thread.sleep(500);
                        } else {
                            try {
                                if (qur.equals("0")) {
                                    publishProgress("Сервер қабул қилмоқда...");
                                } else {
                                    if (qur.equals("1")) {
                                        publishProgress("Сервердан маълумот келмоқда...");
                                    } else {
                                        List<String> v_list = Arrays.asList(qur.split("\\^", -1));
                                        if (v_list.size() > 0) {
                                            for (int i = 0; i < v_list.size(); i++) {
                                                String qiy = v_list.get(i);
                                                try {
                                                    if (!qiy.equals("") && !qiy.equals("0")) {
                                                        List<String> javob = Arrays.asList(qiy.split("~", -1));
                                                        // Three fields again. In this list only the qoldiq
                                                        // gets the quote replacement; the name is kept as
                                                        // received.
                                                        if (javob.size() > 2) {
                                                            String id = javob.get(0);
                                                            String nomi = javob.get(1);
                                                            String qoldiq = javob.get(2).replace("'", "`").replace("\"", "`");
                                                            artikul_list.add(new Volocheniya_stanok_list(id, nomi, qoldiq));
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    Splash.XATOLIK_YOZISH(e, context);
                                                }
                                            }
                                            return "ok";
                                        } else {
                                            tugadi = false;
                                        }
                                    }
                                }
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, context);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
            return "no";
        }

        protected void onPostExecute(String result) {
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
                    dialog.setContentView(R.layout.dialog_royh_sim_veshilkalik);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    final ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    final ListView gridView = dialog.findViewById(R.id.listView);
                    TextView txt_oyna_nomi = dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_oyna_nomi.setText("Артикуллар рўйхати");
                    btn_ortga.setOnClickListener(view -> dialog.dismiss());

                    // Uses its own dialog layout and row layout, item_sim_vishelkalik, over
                    // artikul_list.
                    final Volocheniya_stanok_adapter adapter = new Volocheniya_stanok_adapter(context, R.layout.item_sim_vishelkalik, artikul_list);

                    gridView.setAdapter(adapter);

                    gridView.setOnItemClickListener((parent, view, position, id) -> {
                        if (adapter.getCount() > 0 && position >= 0) {
                            tanlanganArtikul = adapter.getItem(position);
                            txt_artikul.setText(tanlanganArtikul.getNomi());
                            // The label shows the artikul's qoldiq, which from here on is the
                            // starting amount for Hisoblash.
                            txt_katanka_qoldiq.setText(Decimal_formatter.getDecimalFormattedString(tanlanganArtikul.getQoldiq()));

                            // The entry fields and all sim_ values are reset, so numbers typed for
                            // an earlier artikul do not carry over. sim_bosh_qoldiq takes the new
                            // qoldiq as parsed by Splash.GetStringDouble.
                            edt_brutto.setText("0");
                            edt_brak.setText("0");
                            edt_tara.setText("0");
                            sim_bosh_qoldiq = Splash.GetStringDouble(shu_context, tanlanganArtikul.getQoldiq());
                            sim_bruttosi = 0;
                            sim_nettosi = 0;
                            sim_brak = 0;
                            sim_tarasi = 0;
                            sim_oxirgi_qoldiq = 0;

                            // With brutto and tara at zero, netto is 0, so Hisoblash takes its
                            // failure branch. It shows the brutto snackbar and leaves txt_netto
                            // and txt_otxod with their earlier text.
                            Hisoblash();

                            dialog.dismiss();
                        }
                    });

                    EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener((v, keyCode, event) -> {
                        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                            Splash.hideKeyboard(context);
                            return true;
                        } else
                            return false;
                    });
                    edt_search.addTextChangedListener(new TextWatcher() {
                        public void afterTextChanged(Editable s) {
                        }

                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Same filtering as the other lists: text is trimmed unless it ends in
                            // a space.
                            if (s.length() > 0 && !s.toString().substring(s.length() - 1).equals(" "))
                                adapter.getFilter().filter(s.toString().trim());
                            else
                                adapter.getFilter().filter(s);
                        }
                    });

                    dialog.show();
                } else if (result.equals("inter")) {
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                } else {
                    // On "no" the artikul selection is unchanged; the user can tap the artikul
                    // card again to retry.
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }
}
