/*
 * Collects one laboratory test record for chosen wire items and submits it as a document. Wire
 * items and macrostructure choices are fetched from the server by polling AsyncTasks. The operator
 * list comes from a local table, the shift from three toggle views, and four numeric results from
 * a keypad dialog that writes into the shared miqdor_ fields. Chosen wire items live in
 * list_chips, which the chips RecyclerView shows and the save step reads. The save button checks
 * these fields in a fixed order, builds a text and an HTML summary, and hands a Saqlash_jonat task
 * to Splash.Saqlash_dialog2; that task sends a '|' separated payload, and on success it writes the
 * summary to the local history table and closes the screen.
 */
package com.valmera.gold_valley_zavod.Laboratoriya;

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
import android.view.Gravity;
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
import androidx.recyclerview.widget.RecyclerView;

import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager;
import com.beloo.widget.chipslayoutmanager.SpacingItemDecoration;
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
 * Implements OnRemoveListener so a chip removal can be reported back through onItemRemoved, which
 * edits list_chips. The fields below are shared between the click handlers and the three inner
 * AsyncTasks.
 */
public class LaboratoriyaSkinfast extends AppCompatActivity implements OnRemoveListener {
    ImageView btn_ortga;
    FButton btn_saqlash;
    Activity shu_context;
    EditText edt_izox;
    /**
     * edt_raqam_miqdori is not looked up in onCreate; ShowInputDialog points it at the display of
     * the keypad dialog it opens, and Toldirish writes into whichever keypad was opened last.
     */
    TextView edt_raqam_miqdori, edt_ultimate, edt_elongation, edt_contraction, edt_brinell;

    RecyclerView recyclerView;
    TextView txt_vishelka;
    CardView btn_vishelka, btn_macrostruktura, btn_operator;
    TextView txt_macrostruktura, txt_operator;
    LinearLayout btn_smena_1, btn_smena_2, btn_smena_3, btn_smena;

    ChipsAdapter adapterChips;
    /**
     * Holds the wire items currently chosen. The same list object is handed to ChipsAdapter, so
     * changes appear after notifyDataSetChanged, and Saqlash_jonat reads it to build the payload.
     */
    List<Volocheniya_stanok_list> list_chips = new ArrayList<>();
    /**
     * Filled by Vishelka_olish and Makro_olish respectively. Each list is cleared at the start of
     * its fetch, so it holds only the latest server answer.
     */
    public ArrayList<Volocheniya_stanok_list> vishelka_list = new ArrayList<>();
    public ArrayList<Volocheniya_stanok_list> makro_list = new ArrayList<>();
    private SwipeBackController swipeBackController;
    /**
     * qaysi_smena stays "" until a shift view is tapped, and the save check rejects "". The four
     * miqdor_ values start as "0", which the save check also rejects, so each one must be set
     * through the keypad's OK button. user_id and user_fio are reloaded in onResume.
     */
    String qaysi_smena = "", user_id = "", user_fio = "",
            miqdor_ultimate = "0", miqdor_elongation = "0", miqdor_contraction = "0", miqdor_brinell = "0";
    /**
     * Both stay null until picked in their dialogs. The save handler puts an empty
     * Volocheniya_stanok_list in place of a null tanlanganMakro, so only the operator is required.
     */
    MalumotRoyhList tanlanganOperator = null;
    Volocheniya_stanok_list tanlanganMakro = null;


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The swipe controller sees each touch first; when it reports the event as consumed, the
        // normal activity handling is skipped.
        if (swipeBackController.processEvent(event)) {
            return true;
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_laboratoriya_skinfast);


        // shu_context is the activity itself, used as the Context for dialogs, snackbars, database
        // helpers and the AsyncTasks.
        shu_context = this;
        swipeBackController = new SwipeBackController(LaboratoriyaSkinfast.this);

        btn_ortga = findViewById(R.id.btn_ortga);
        edt_izox = findViewById(R.id.edt_izox);
        btn_saqlash = findViewById(R.id.btn_saqlash);
        recyclerView = findViewById(R.id.recyclerView);
        txt_vishelka = findViewById(R.id.txt_vishelka);
        btn_vishelka = findViewById(R.id.btn_vishelka);
        edt_ultimate = findViewById(R.id.edt_ultimate);
        edt_elongation = findViewById(R.id.edt_elongation);
        edt_contraction = findViewById(R.id.edt_contraction);
        edt_brinell = findViewById(R.id.edt_brinell);
        btn_macrostruktura = findViewById(R.id.btn_macrostruktura);
        txt_macrostruktura = findViewById(R.id.txt_macrostruktura);
        btn_smena_1 = findViewById(R.id.btn_smena_1);
        btn_smena_2 = findViewById(R.id.btn_smena_2);
        btn_smena_3 = findViewById(R.id.btn_smena_3);
        btn_operator = findViewById(R.id.btn_operator);
        txt_operator = findViewById(R.id.txt_operator);
        btn_smena = findViewById(R.id.btn_smena);


        // The back arrow only finishes the activity; the inputs on this screen are not stored
        // anywhere first.
        btn_ortga.setOnClickListener(v -> finish());

        ChipsLayoutManager chipsLayoutManager = ChipsLayoutManager.newBuilder(LaboratoriyaSkinfast.this)
                .setChildGravity(Gravity.TOP)
                .setScrollingEnabled(true)
                .setGravityResolver(position -> Gravity.CENTER)
                .setOrientation(ChipsLayoutManager.HORIZONTAL)
                .setRowStrategy(5)
                .withLastRow(true)
                .build();

        adapterChips = new ChipsAdapter(list_chips, LaboratoriyaSkinfast.this);

        recyclerView.setLayoutManager(chipsLayoutManager);
        recyclerView.setAdapter(adapterChips);
        recyclerView.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelOffset(R.dimen.item_space),
                getResources().getDimensionPixelOffset(R.dimen.item_space)));

        // The three shift views act as a radio group. Each handler sets its own selected drawable,
        // resets the other two and stores its number as text in qaysi_smena.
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

        btn_operator.setOnClickListener(view -> {

            // The operator picker is rebuilt on every tap, so its rows reflect the local table at
            // that moment.
            final Dialog dialog = new Dialog(shu_context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // requireNonNull fails at once if the dialog has no window; the transparent background
            // lets the layout draw its own shape.
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_royh);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);

            ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
            ListView gridView = dialog.findViewById(R.id.listView);

            btn_ortga.setOnClickListener(v -> dialog.dismiss());

            final ArrayList<MalumotRoyhList> malumotList = new ArrayList<>();
            final MalumotRoyhAdapter adapter = new MalumotRoyhAdapter(shu_context, R.layout.item_royh, malumotList);
            gridView.setAdapter(adapter);

            // Splash.Mal_ulanish and Splash.Mal_uzish bracket the query, and the cursor is closed
            // before Mal_uzish. A null or empty cursor leaves malumotList empty, so the dialog
            // shows no rows.
            String sql = "SELECT user_id, fio FROM " + Splash.tb_operator;
            Splash.Mal_ulanish(shu_context);
            Cursor cursor = Splash.sDBHPR.getData(sql);
            if (cursor != null && cursor.getCount() > 0) {
                // moveToFirst is needed before the do-while because the first row is read before
                // moveToNext is tested; the getCount check guarantees that row exists.
                cursor.moveToFirst();
                do {
                    String Id = cursor.getString(0);
                    String nomi = cursor.getString(1);

                    MalumotRoyhList royhList = new MalumotRoyhList(Id, nomi);
                    malumotList.add(royhList);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
            Splash.Mal_uzish();
            adapter.notifyDataSetChanged();


            // The selection is taken from adapter.getItem at the tapped position, stored in
            // tanlanganOperator and shown in txt_operator, and then the dialog closes. The
            // getCount guard makes taps do nothing when the adapter reports no rows.
            gridView.setOnItemClickListener((parent, view1, position, id) -> {
                if (adapter.getCount() > 0 && position >= 0) {
                    tanlanganOperator = adapter.getItem(position);
                    txt_operator.setText(tanlanganOperator.getNomi());
                    dialog.dismiss();
                }
            });

            EditText edt_search = dialog.findViewById(R.id.edt_search);
            // Enter only hides the keyboard and consumes the key; filtering happens as the text
            // changes.
            edt_search.setOnKeyListener((v, keyCode, event) -> {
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
                    // Text that ends in a space goes to the filter as typed; other text is trimmed
                    // first. For example "ab" and " ab" both filter on "ab", while "ab " keeps its
                    // trailing space, and an empty box filters on "".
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
        });

        // Each tap starts a new Vishelka_olish on the shared thread pool; the chooser dialog
        // appears only when that fetch returns "ok".
        btn_vishelka.setOnClickListener(view -> {
            try {
                Vishelka_olish stanok_olish = new Vishelka_olish(shu_context);
                stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, shu_context);
            }
        });

        // Works the same way for macrostructures through Makro_olish, whose dialog sets
        // tanlanganMakro.
        btn_macrostruktura.setOnClickListener(view -> {
            try {
                Makro_olish stanok_olish = new Makro_olish(shu_context);
                stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, shu_context);
            }


        });

        // Each result field opens the keypad with a code from 1 to 4. The code selects the title
        // and the starting text, and on OK it selects which miqdor_ field and which view receive
        // the value.
        edt_ultimate.setOnClickListener(v -> ShowInputDialog(1));

        edt_elongation.setOnClickListener(v -> ShowInputDialog(2));

        edt_contraction.setOnClickListener(v -> ShowInputDialog(3));

        edt_brinell.setOnClickListener(v -> ShowInputDialog(4));

        btn_saqlash.setOnClickListener(v -> {

            // A missing macrostructure is replaced by an empty Volocheniya_stanok_list, so the
            // summaries and Saqlash_jonat can call getNomi and getId on it. This object also stays
            // in tanlanganMakro for later saves.
            if (tanlanganMakro == null) {
                tanlanganMakro = new Volocheniya_stanok_list();
            }

            // Checks run in this order and stop at the first failure with a snackbar: wire items,
            // operator, shift, then miqdor_ultimate, miqdor_brinell, miqdor_contraction and
            // miqdor_elongation. A value of "0" counts as missing, which matches the initial field
            // values.
            if (list_chips == null || list_chips.size() == 0) {
                Splash.ShowSnackbar(shu_context, btn_vishelka, "Илтимос вышелка танланг!");
                return;

            } else if (tanlanganOperator == null) {
                Splash.ShowSnackbar(shu_context, btn_operator, "Илтимос оператор танланг!");
                return;

            } else if (qaysi_smena.equals("")) {
                Splash.ShowSnackbar(shu_context, btn_smena, "Илтимос смена танланг!");
                return;

            } else if (miqdor_ultimate.equals("") || miqdor_ultimate.equals("0")) {
                Splash.ShowSnackbar(shu_context, edt_ultimate, "Илтимос миқдорини киритинг!");
                return;

            } else if (miqdor_brinell.equals("") || miqdor_brinell.equals("0")) {
                Splash.ShowSnackbar(shu_context, edt_ultimate, "Илтимос миқдорини киритинг!");
                return;

            } else if (miqdor_contraction.equals("") || miqdor_contraction.equals("0")) {
                Splash.ShowSnackbar(shu_context, edt_ultimate, "Илтимос миқдорини киритинг!");
                return;

            } else if (miqdor_elongation.equals("") || miqdor_elongation.equals("0")) {
                Splash.ShowSnackbar(shu_context, edt_ultimate, "Илтимос миқдорини киритинг!");
                return;
            }


            // Each chip adds one line from getVishelkaQoshimchaInfo, with its inner line breaks
            // turned into spaces. So chips "A\nx" and "B" give "A x\nB\n". The trailing newline
            // lets the next label in malumot start on its own line.
            String vishelkalar = "";
            for (Volocheniya_stanok_list list : list_chips) {
                vishelkalar = String.format("%s%s\n", vishelkalar, list.getVishelkaQoshimchaInfo().replace("\n", " "));
            }

            String jarayon = "Лаборатория қилиш";
            String bolim = "Лаборатория Скинфаст";
            // Apostrophes become backticks, and '|' and '^' become '/'. Saqlash_jonat joins the
            // payload fields with '|' after a '^', so a raw '|' or '^' in the note could not be
            // told apart from a separator.
            String izox = edt_izox.getText().toString().trim().replace("'", "`").replace("|", "/").replace("^", "/");

            // malumot is the plain-text summary that is sent and stored in local history.
            // html_malumot holds the same values in the same order for the confirmation dialog,
            // using <br /> for line breaks and &gt; for '>'.
            String malumot = String.format("Вышелкалар -> \n%sПредел прочн -> %s\nОтнос удлин -> %s\nОтносит сужение -> %s\nТвердость -> %s\nМакро структура -> %s\nСмена -> %s\nОператор -> %s\nИзох -> %s",
                    vishelkalar, miqdor_ultimate, miqdor_elongation, miqdor_contraction, miqdor_brinell, tanlanganMakro.getNomi(), qaysi_smena, tanlanganOperator.getNomi(), izox);

            // The vishelkalar line breaks become <br /> here. This string is passed only to
            // Splash.Saqlash_dialog2, while the plain malumot goes to the task.
            String html_malumot = String.format("<pre><strong>Вышелкалар -&gt;</strong> <br />%s<strong>Предел прочн -&gt;</strong> %s<br /><strong>Относ удлин -&gt;</strong> %s<br /><strong>Относит сужение -&gt;</strong> %s<br /><strong>Твердость -&gt;</strong> %s<br /><strong>Макро структура -&gt;</strong> %s<br /><strong>Смена -&gt;</strong> %s<br /><strong>Оператор -&gt;</strong> %s<br /><strong>Изох -&gt;</strong> %s</pre>",
                    vishelkalar.replace("\n", "<br />"), miqdor_ultimate, miqdor_elongation, miqdor_contraction, miqdor_brinell, tanlanganMakro.getNomi(), qaysi_smena, tanlanganOperator.getNomi(), izox);

            // The task is built but not started here. It is handed to Splash.Saqlash_dialog2
            // together with the HTML summary, and nothing in this class calls execute on it.
            Saqlash_jonat saqlash_jonat = new Saqlash_jonat(shu_context, izox, qaysi_smena, malumot, bolim, jarayon);
            Splash.Saqlash_dialog2(shu_context, saqlash_jonat, bolim, user_fio, jarayon, html_malumot);
        });
    }


    /**
     * Opens a numeric keypad dialog for one of the four results. qaysi picks the field: 1
     * ultimate, 2 elongation, 3 contraction, 4 brinell. Any other value leaves the title unset and
     * the display at its layout text, and OK then stores nothing.
     */
    private void ShowInputDialog(int qaysi) {

        final Dialog dialog = new Dialog(shu_context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_raqam);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);

        ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
        // Pointing the activity field at this dialog's display is what lets Toldirish, shared by
        // all digit buttons, write into the right keypad.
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

        // The keypad starts from the field's current displayed text, which is the formatted form.
        // Toldirish, btn_ok and btn_x strip spaces and turn commas into dots, so a shown "1 234,5"
        // is read back as "1234.5".
        switch (qaysi) {
            case 1:
                txt_oyna_nomi.setText("Предел прочн (Н/мм2)");
                edt_raqam_miqdori.setText(edt_ultimate.getText().toString());

                break;
            case 2:
                txt_oyna_nomi.setText("Относ удлин 5 (%)");
                edt_raqam_miqdori.setText(edt_elongation.getText().toString());

                break;
            case 3:
                txt_oyna_nomi.setText("Относит сужение (%)");
                edt_raqam_miqdori.setText(edt_contraction.getText().toString());

                break;
            case 4:
                txt_oyna_nomi.setText("Твердость НВ (ЕД)");
                edt_raqam_miqdori.setText(edt_brinell.getText().toString());

                break;
        }

        btn_0.setOnClickListener(v -> Toldirish("0"));

        btn_1.setOnClickListener(v -> Toldirish("1"));

        btn_2.setOnClickListener(v -> Toldirish("2"));

        btn_3.setOnClickListener(v -> Toldirish("3"));

        btn_4.setOnClickListener(v -> Toldirish("4"));

        btn_5.setOnClickListener(v -> Toldirish("5"));

        btn_6.setOnClickListener(v -> Toldirish("6"));

        btn_7.setOnClickListener(v -> Toldirish("7"));

        btn_8.setOnClickListener(v -> Toldirish("8"));

        btn_9.setOnClickListener(v -> Toldirish("9"));

        // A decimal point is appended only when the text has none yet: "12" becomes "12.", and a
        // second tap on "12." changes nothing. Unlike the digit keys, this path does not call
        // Decimal_formatter.
        btn_nuqta.setOnClickListener(v -> {
            try {
                String raqam = edt_raqam_miqdori.getText().toString();

                if (!raqam.contains(".")) {
                    edt_raqam_miqdori.setText(String.format("%s%s", edt_raqam_miqdori.getText().toString(), "."));
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, shu_context);
            }
        });

        // Only "", "0" and "0.0" are rejected here. Other zero spellings such as "0.00" pass. The
        // keypad text is stored in the miqdor_ variable with spaces removed and commas turned into
        // dots, and the display field shows it reformatted.
        btn_ok.setOnClickListener(v -> {
            String miqdor = edt_raqam_miqdori.getText().toString().replace(" ", "").replace(",", ".");
            if (miqdor.equals("") || miqdor.equals("0") || miqdor.equals("0.0")) {
                Splash.ShowSnackbar(shu_context, btn_ok, "Илтимос миқдорни киритинг!");
                return;
            }

            // The miqdor_ field keeps the normalized keypad text, while the visible field gets
            // Decimal_formatter's version of it. The summaries and the payload use the stored
            // value, not the displayed one.
            switch (qaysi) {
                case 1:
                    miqdor_ultimate = miqdor;
                    edt_ultimate.setText(Decimal_formatter.getDecimalFormattedString(miqdor));
                    break;
                case 2:
                    miqdor_elongation = miqdor;
                    edt_elongation.setText(Decimal_formatter.getDecimalFormattedString(miqdor));
                    break;
                case 3:
                    miqdor_contraction = miqdor;
                    edt_contraction.setText(Decimal_formatter.getDecimalFormattedString(miqdor));
                    break;
                case 4:
                    miqdor_brinell = miqdor;
                    edt_brinell.setText(Decimal_formatter.getDecimalFormattedString(miqdor));
                    break;
            }

            dialog.dismiss();
        });

        // Backspace drops the last character and reformats the rest. Text of one character or less
        // becomes "0", so the display never goes empty. For example "125" is reformatted from
        // "12", and "7" becomes "0".
        btn_x.setOnClickListener(v -> {
            try {
                String raqam = edt_raqam_miqdori.getText().toString();

                if (raqam.length() <= 1) {
                    edt_raqam_miqdori.setText("0");
                } else {
                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(raqam.substring(0, raqam.length() - 1).replace(" ", "").replace(",", ".")));
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, shu_context);
            }
        });

        btn_ortga.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }


    /**
     * Appends one digit to the keypad text. A lone "0" is dropped first so the digit replaces it:
     * "0" then "5" gives "5", not "05", and "12" then "5" reformats "125". Spaces are stripped and
     * commas turned into dots before Decimal_formatter runs, so the separators from the earlier
     * formatting are not passed back into it.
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
     * Called through OnRemoveListener with an index into list_chips. The item is removed from the
     * shared list and the whole chips adapter is refreshed. An index outside the list makes
     * List.remove throw.
     */
    @Override
    public void onItemRemoved(int position) {
        list_chips.remove(position);
        adapterChips.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        // User id and name are read again from shared preferences on every resume, with "" as the
        // default. They go into the save payload and the history row. Splash.Check_update is also
        // started on each resume.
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
     * Fetches wire items by sending request code "6_5" and polling for the answer. It then shows a
     * multi-select dialog whose save button copies the checked items into list_chips. The tugadi
     * flag keeps the polling loop running; cancelling the progress dialog clears it, and the loop
     * stops at its next check with "no".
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
                // Clearing here, on the UI thread before doInBackground starts, keeps items from
                // an earlier fetch out of the new list.
                vishelka_list.clear();

                tugadi = true;
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                dialog2.setOnCancelListener(dialog2 -> tugadi = false);
                dialog2.show();
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Each publishProgress string replaces the text of the progress dialog.
            dialog2.set_Text(values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {


            try {
                String soz = "6_5";
                // The result of Insert_savol is passed to Get_javob on every poll. A null, "",
                // "no_c" or "no" result skips the loop, and the task returns "no".
                String k_a_j = ConnectionClass.Insert_savol(soz, "3", context);
                if (k_a_j != null && !k_a_j.equals("") && !k_a_j.equals("no_c") && !k_a_j.equals("no")) {
                    publishProgress("Маълумот жўнатилди...");

                    // A failed Splash.i_s_o_n check ends the task with "inter". A null, "no" or
                    // "no_c" answer waits 500 ms and asks again. "0" and "1" only update the
                    // progress text and poll again at once, without the pause. Any other answer is
                    // parsed as the list and ends the task with "ok".
                    while (tugadi) {
                        if (!Splash.i_s_o_n(context)) {
                            tugadi = false;
                            return "inter";
                        }
                        String qur = ConnectionClass.Get_javob(k_a_j, context);
                        if (qur == null || qur.equals("no") || qur.equals("no_c")) {
                            Thread.sleep(500);
                            continue;
                        }

                        try {
                            if (qur.equals("0")) {
                                publishProgress("Сервер қабул қилмоқда...");
                            } else if (qur.equals("1")) {
                                publishProgress("Сервердан маълумот келмоқда...");
                            } else {

                                // The answer holds records separated by '^' and fields separated
                                // by '~'. Records "" and "0" are skipped, and only records with at
                                // least seven fields are kept. For example "5~W1~2~K1~9~P1~40^"
                                // gives one item, and the empty last record from split with limit
                                // -1 is ignored.
                                List<String> v_list = Arrays.asList(qur.split("\\^", -1));
                                if (v_list.size() > 0) {

                                    for (int i = 0; i < v_list.size(); i++) {
                                        String qiy = v_list.get(i);

                                        try {
                                            if (!qiy.equals("") && !qiy.equals("0")) {
                                                List<String> javob = Arrays.asList(qiy.split("~", -1));
                                                // Single and double quotes in the text fields become
                                                // backticks; the first field, the id, is kept as
                                                // received.
                                                if (javob.size() > 6) {

                                                    String vishelka_id = javob.get(0);
                                                    String nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                    String katanka_id = javob.get(2).replace("'", "`").replace("\"", "`");
                                                    String katanka_nomi = javob.get(3).replace("'", "`").replace("\"", "`");
                                                    String partiya_id = javob.get(4).replace("'", "`").replace("\"", "`");
                                                    String partiya = javob.get(5).replace("'", "`").replace("\"", "`");
                                                    String ostatka = javob.get(6).replace("'", "`").replace("\"", "`");

                                                    Volocheniya_stanok_list malumot_oblast = new Volocheniya_stanok_list(vishelka_id, nomi, katanka_id, katanka_nomi, partiya_id, partiya, ostatka);

                                                    vishelka_list.add(malumot_oblast);
                                                }
                                            }
                                        } catch (Exception e) {
                                            Splash.XATOLIK_YOZISH(e, context);
                                        }
                                    }

                                    // "ok" is returned once the whole answer has been scanned,
                                    // even when no record was usable, and then the chooser opens
                                    // empty. A record that throws is logged and skipped without
                                    // stopping the others.
                                    return "ok";
                                } else {
                                    tugadi = false;
                                }
                            }
                        } catch (Exception er) {
                            Splash.XATOLIK_YOZISH(er, context);
                        }
                    }
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }

            return "no";
        }

        @Override
        protected void onPostExecute(String result) {
            // The progress dialog is dismissed for every result before the outcome is handled.
            try {
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }

            try {
                // "ok" opens the chooser. "inter" and every other result each show a snackbar
                // anchored on btn_ortga.
                if (result.equals("ok")) {
                    final Dialog dialog = new Dialog(context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_vishelka_tanlash);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    FButton btn_close = dialog.findViewById(R.id.btn_close);
                    FButton btn_saqlash = dialog.findViewById(R.id.btn_saqlash);
                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    GridView gridView = dialog.findViewById(R.id.gridView);
                    TextView txt_oyna_nomi = dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_oyna_nomi.setText("Вышелкалар рўйхати");

                    btn_close.setOnClickListener(v -> dialog.dismiss());

                    btn_ortga.setOnClickListener(v -> dialog.dismiss());

                    // The adapter works directly on vishelka_list, and the save button below reads
                    // isChecked on these same item objects.
                    final Vishelka_adapter adapter = new Vishelka_adapter(context, R.layout.item_vishelka_tanlash, vishelka_list);
                    gridView.setAdapter(adapter);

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
                            } else {
                                adapter.getFilter().filter(s);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });

                    btn_saqlash.setOnClickListener(v -> {
                        // list_chips is rebuilt from scratch on each save, so earlier picks that
                        // are not checked now are dropped. With nothing checked, the chips view is
                        // refreshed empty and the dialog stays open with a snackbar.
                        list_chips.clear();

                        for (Volocheniya_stanok_list list : vishelka_list) {
                            if (list.isChecked()) {
                                list_chips.add(list);
                            }
                        }


                        if (list_chips.size() > 0) {
                            adapterChips.notifyDataSetChanged();

                            dialog.dismiss();
                        } else {
                            adapterChips.notifyDataSetChanged();
                            Splash.ShowSnackbar(shu_context, gridView, "Илтимос вышелка танланг!");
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

    /**
     * Follows the same request-and-poll flow as Vishelka_olish, with request code "6_6". Each
     * record here needs only an id and a name, and the list dialog is single choice: tapping a row
     * sets tanlanganMakro and txt_macrostruktura.
     */
    private class Makro_olish extends AsyncTask<String, String, String> {
        boolean tugadi = true;
        Prog_dialog dialog2;
        Context context;

        Makro_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                makro_list.clear();

                tugadi = true;
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                dialog2.setOnCancelListener(dialog2 -> tugadi = false);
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
                String soz = "6_6";
                String k_a_j = ConnectionClass.Insert_savol(soz, "3", context);
                if (k_a_j != null && !k_a_j.equals("") && !k_a_j.equals("no_c") && !k_a_j.equals("no")) {
                    publishProgress("Маълумот жўнатилди...");

                    while (tugadi) {
                        if (!Splash.i_s_o_n(context)) {
                            tugadi = false;
                            return "inter";
                        }
                        String qur = ConnectionClass.Get_javob(k_a_j, context);
                        if (qur == null || qur.equals("no") || qur.equals("no_c")) {
                            Thread.sleep(500);
                            continue;
                        }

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
                                                // A record needs at least an id and a name, and
                                                // extra fields are ignored. For example "3~Fine~x"
                                                // gives id "3" and name "Fine".
                                                if (javob.size() > 1) {

                                                    String id = javob.get(0);
                                                    String nomi = javob.get(1).replace("'", "`").replace("\"", "`");

                                                    Volocheniya_stanok_list malumot_oblast = new Volocheniya_stanok_list(id, nomi);

                                                    makro_list.add(malumot_oblast);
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
                        } catch (Exception er) {
                            Splash.XATOLIK_YOZISH(er, context);
                        }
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

                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    ListView gridView = dialog.findViewById(R.id.listView);
                    TextView txt_oyna_nomi = dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_oyna_nomi.setText("Макро структуралар рўйхати");

                    btn_ortga.setOnClickListener(v -> dialog.dismiss());

                    final Volocheniya_stanok_adapter adapter = new Volocheniya_stanok_adapter(context, R.layout.item_royh, makro_list);
                    gridView.setAdapter(adapter);

                    // A tap stores the adapter's item at that position. The guard ignores taps
                    // when the adapter reports no rows.
                    gridView.setOnItemClickListener((parent, view1, position, id) -> {
                        if (adapter.getCount() > 0 && position >= 0) {
                            tanlanganMakro = adapter.getItem(position);
                            txt_macrostruktura.setText(tanlanganMakro.getNomi());
                            dialog.dismiss();
                        }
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
     * Sends the finished record. The constructor fixes the note, shift, summary, section and
     * process names. The other payload values are read from the activity fields when
     * doInBackground runs, so they reflect the state at that moment.
     */
    private class Saqlash_jonat extends AsyncTask<String, String, String> {
        boolean tugadi = true;
        Prog_dialog dialog2;
        Context context;
        /**
         * doc_vaqti receives the Insert_document result on success and is written as the vaqti
         * column of the history row.
         */
        String smena, jarayon = "", bolim = "", malumot = "", doc_vaqti = "", izox = "";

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
                dialog2 = new Prog_dialog(context, "Маълумот сақланмоқда...", false);
                dialog2.setOnCancelListener(dialog2 -> tugadi = false);
                dialog2.show();
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
        }

        @Override
        protected String doInBackground(String... strings) {


            try {
                String soz = "66_3";

                // Each chip adds getId, getKatanka_id and getArtikul_id joined by '#' and closed
                // by '@'. So chips (7,3,9) and (8,3,10) give "7#3#9@8#3#10@".
                StringBuilder vishelkalar = new StringBuilder();
                for (Volocheniya_stanok_list list : list_chips) {
                    vishelkalar.append(list.getId()).append("#").append(list.getKatanka_id()).append("#").append(list.getArtikul_id()).append("@");
                }

                // The payload is the request code, then '^', then ten '|' separated fields in this
                // order: shift, user id, chip chain, ultimate, elongation, contraction, brinell,
                // macro id, operator id and note. With shift "2" and user "15" it starts
                // "66_3^2|15|7#3#9@|".
                soz = String.format("%s^%s|%s|%s|%s|%s|%s|%s|%s|%s|%s",
                        soz, qaysi_smena, user_id, vishelkalar, miqdor_ultimate, miqdor_elongation, miqdor_contraction,
                        miqdor_brinell, tanlanganMakro.getId(), tanlanganOperator.getId(), izox);

                try {
                    // Insert_document also receives the user name, section, process and plain-text
                    // summary. Any result other than null, "", "no_c" or "no" counts as success
                    // and is kept as doc_vaqti.
                    String k_a_j = ConnectionClass.Insert_document(soz, user_fio, bolim, jarayon, malumot, context);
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

        @Override
        protected void onPostExecute(String result) {
            try {
                if (dialog2 != null) {
                    dialog2.dismiss();
                }


                // On success the summary goes to Splash.Doc_saqlandi, and a history row is
                // inserted between Mal_ulanish and Mal_uzish. Then a toast is shown and the
                // activity finishes. A failure in the history insert is only logged, so the screen
                // still closes.
                if (result.equals("ok")) {
                    Splash.Doc_saqlandi(malumot);

                    Splash.Mal_ulanish(context);

                    // The six placeholders are filled in the order user id, name, section,
                    // process, summary and doc_vaqti, and Id is given as NULL in the statement.
                    String sql = "INSERT INTO " + Splash.tb_tarixi + " (Id, user_id, fio, bolim, jarayon, malumot, vaqti)" +
                            " VALUES (NULL, ?, ?, ?, ?, ?, ?)";

                    try {
                        Splash.sDBHPR.m_q_sh_6_t_k(user_id, user_fio, bolim, jarayon, malumot, doc_vaqti, sql);
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    Splash.Mal_uzish();

                    Toast.makeText(getApplicationContext(), "Муваффақиятли сақланди!", Toast.LENGTH_SHORT).show();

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
