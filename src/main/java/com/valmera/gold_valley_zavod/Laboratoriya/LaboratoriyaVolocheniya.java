/*
 * Runs a form screen for one lab record. The user picks an operator from a local table, a shift
 * from three buttons, and a katanka, artikul, macro structure and vishelka chips from server
 * lists, then types four measurements on a keypad dialog. Each of the four *_olish tasks clears
 * its list, shows a progress dialog, submits a request with ConnectionClass.Insert_savol, polls
 * ConnectionClass.Get_javob until records arrive, and then opens a searchable picker. The save
 * button checks the choices and hands a Saqlash_jonat task to Splash.Saqlash_dialog2. A katanka
 * must be chosen before artikuls can load, because the artikul request is keyed by its id.
 */
package com.valmera.gold_valley_zavod.Laboratoriya;

import android.annotation.SuppressLint;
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
import android.view.Gravity;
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
import androidx.recyclerview.widget.RecyclerView;

import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager;
import com.beloo.widget.chipslayoutmanager.SpacingItemDecoration;
import com.beloo.widget.chipslayoutmanager.gravity.IChildGravityResolver;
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
 * The activity is the removal listener for the chip list, so ChipsAdapter reports chip deletions
 * back through onItemRemoved.
 */
public class LaboratoriyaVolocheniya extends AppCompatActivity implements OnRemoveListener {

    /**
     * Renders list_chips in the recycler. It is created with this activity as its
     * OnRemoveListener.
     */
    ChipsAdapter adapterChips;
    /**
     * The activity itself. It is the context for every dialog, background task, database call and
     * snackbar in this screen, and the inner tasks keep it for their whole run.
     */
    Activity shu_context;
    ImageView btn_ortga;
    EditText edt_izox;
    FButton btn_saqlash;

    CardView btn_vishelka, btn_katanka, btn_artikul, btn_macrostruktura, btn_operator;
    RecyclerView recyclerView;
    /**
     * Holds the vishelka items that were ticked in the vishelka picker. These are the same objects
     * as in vishelka_list, not copies. It is rebuilt only when that picker's save button is
     * pressed, and it is shrunk by onItemRemoved.
     */
    List<Volocheniya_stanok_list> list_chips = new ArrayList<>();

    TextView txt_vishelka, txt_macrostruktura, txt_katanka, txt_katanka_qoldiq, txt_artikul, txt_operator;
    private SwipeBackController swipeBackController;

    /**
     * Each list is filled by one background task: cleared in that task's onPreExecute, refilled in
     * doInBackground, and bound directly to a picker adapter in onPostExecute. A list is therefore
     * rewritten on every new fetch.
     */
    public ArrayList<Volocheniya_stanok_list> vishelka_list = new ArrayList<>();
    public ArrayList<Volocheniya_stanok_list> makro_list = new ArrayList<>();
    public ArrayList<Volocheniya_stanok_list> katanka_list = new ArrayList<>();
    public ArrayList<Volocheniya_stanok_list> artikul_list = new ArrayList<>();

    LinearLayout btn_smena_1, btn_smena_2, btn_smena_3, btn_smena;
    /**
     * Stays empty until a shift button is tapped, and then holds "1", "2" or "3". The save button
     * refuses the empty value, and the chosen value is sent as the first field of the save
     * request.
     */
    String qaysi_smena = "";

    /**
     * These stay null until the user picks from the matching dialog. Save requires katanka,
     * artikul and operator. Makro is optional and is filled with an empty Volocheniya_stanok_list
     * at save time if still null.
     */
    MalumotRoyhList tanlanganOperator = null;
    Volocheniya_stanok_list tanlanganMakro = null;
    Volocheniya_stanok_list tanlanganKatanka = null;
    Volocheniya_stanok_list tanlanganArtikul = null;
    /**
     * Reloaded from shared preferences in every onResume. The save task reads them when it runs,
     * not when it is created.
     */
    String user_id = "", user_fio = "";

    /**
     * edt_raqam_miqdori is the display of whichever keypad dialog is currently open.
     * ShowInputDialog reassigns it on each call, and Toldirish writes to it, so Toldirish only
     * works after a dialog has been opened.
     */
    TextView edt_ultimate, edt_elongation, edt_contraction, edt_brinell, edt_raqam_miqdori;
    /**
     * These hold the values accepted by the keypad OK button, with spaces removed and commas
     * turned into dots. "0" means not entered yet, and save rejects both "0" and the empty string.
     */
    String miqdor_ultimate = "0", miqdor_elongation = "0", miqdor_contraction = "0", miqdor_brinell = "0";

    /**
     * Gives the swipe controller the first look at each touch. If it consumes the event, the
     * activity's own handling is skipped.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (swipeBackController.processEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_laboratoriya_volocheniya);
        shu_context = this;
        // Must be created here, before any touch arrives, because onTouchEvent dereferences it
        // without a null check.
        swipeBackController = new SwipeBackController(this);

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
        btn_katanka = findViewById(R.id.btn_katanka);
        txt_katanka = findViewById(R.id.txt_katanka);
        btn_artikul = findViewById(R.id.btn_artikul);
        txt_artikul = findViewById(R.id.txt_artikul);
        txt_katanka_qoldiq = findViewById(R.id.txt_katanka_qoldiq);
        btn_smena_1 = findViewById(R.id.btn_smena_1);
        btn_smena_2 = findViewById(R.id.btn_smena_2);
        btn_smena_3 = findViewById(R.id.btn_smena_3);
        btn_operator = findViewById(R.id.btn_operator);
        txt_operator = findViewById(R.id.txt_operator);
        btn_smena = findViewById(R.id.btn_smena);

        // The back arrow just finishes the activity. Choices and entered values are not kept
        // anywhere.
        btn_ortga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Configures the chip layout. The gravity resolver returns Gravity.CENTER for every
        // position, and the numeric orientation and row-strategy arguments are passed to the
        // library exactly as written.
        ChipsLayoutManager chipsLayoutManager = ChipsLayoutManager.newBuilder(LaboratoriyaVolocheniya.this)
                .setChildGravity(Gravity.TOP)
                .setScrollingEnabled(true)
                .setGravityResolver(new IChildGravityResolver() {
                    @Override
                    public int getItemGravity(int position) {
                        return Gravity.CENTER;
                    }
                })
                .setOrientation(1)
                .setRowStrategy(5)
                .withLastRow(true)
                .build();

        // The adapter wraps list_chips directly, so later changes to that list only appear after
        // notifyDataSetChanged is called.
        adapterChips = new ChipsAdapter(list_chips, this);
        recyclerView.setLayoutManager(chipsLayoutManager);
        recyclerView.setAdapter(adapterChips);
        // Uses the same dimension resource for horizontal and vertical spacing, so chips are
        // evenly spaced in both directions.
        recyclerView.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelOffset(R.dimen.item_space),
                getResources().getDimensionPixelOffset(R.dimen.item_space)));

        // The three shift buttons act as a radio group. Each one sets its own selected drawable,
        // resets the other two to plain drawables, and records its number in qaysi_smena.
        btn_smena_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        // Builds the operator picker. Its list comes from a local database table read on the UI
        // thread, not from the server.
        btn_operator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // The list starts empty and is filled below. The adapter is bound first, and
                // notifyDataSetChanged then makes the rows appear.
                ArrayList<MalumotRoyhList> malumotList = new ArrayList<>();
                MalumotRoyhAdapter adapter = new MalumotRoyhAdapter(shu_context, R.layout.item_royh, malumotList);
                gridView.setAdapter(adapter);

                String sql = "SELECT user_id, fio FROM " + Splash.tb_operator;
                // The connection is opened before the query and closed by Splash.Mal_uzish only
                // after the cursor has been read and closed.
                Splash.Mal_ulanish(shu_context);
                Cursor cursor = Splash.sDBHPR.getData(sql);
                // The getCount check keeps the do/while from reading when there are no rows. In
                // that case the dialog opens with an empty list.
                if (cursor != null && cursor.getCount() > 0) {
                    // The do/while body reads the current row before advancing, so the cursor must
                    // be positioned on the first row here.
                    cursor.moveToFirst();
                    do {
                        String Id = cursor.getString(0);
                        String nomi = cursor.getString(1);
                        // Column 0 (user_id) becomes the item id and column 1 (fio) becomes the
                        // shown name. That id is what Saqlash_jonat later sends as the operator.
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
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Guards against clicks on an empty adapter. The picked item is kept in
                        // tanlanganOperator, its name is shown, and the dialog closes.
                        if (adapter.getCount() > 0 && position >= 0) {
                            tanlanganOperator = adapter.getItem(position);
                            txt_operator.setText(tanlanganOperator.getNomi());
                            dialog.dismiss();
                        }
                    }
                });

                EditText edt_search = dialog.findViewById(R.id.edt_search);
                // Enter hides the keyboard and consumes the key, so it does not reach the text
                // field.
                edt_search.setOnKeyListener(new View.OnKeyListener() {
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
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
                        // When the text is non-empty and does not end in a space, it is trimmed
                        // before filtering. Otherwise the raw text is used. For example, " ab"
                        // filters by "ab", while "ab " filters by "ab " unchanged. Empty text
                        // filters by the empty string.
                        if (s.length() > 0 && !s.toString().substring((s.length() - 1)).equals(" ")) {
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

        // Starts the vishelka fetch on the thread-pool executor, so it can run alongside other
        // AsyncTasks. An exception while starting it is only logged.
        btn_vishelka.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Vishelka_olish stanok_olish = new Vishelka_olish(shu_context);
                    stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        });

        btn_katanka.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Katanka_olish stanok_olish = new Katanka_olish(shu_context);
                    stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        });

        // The artikul request needs the chosen katanka's id. Without one, a snackbar anchored to
        // the katanka button is shown and nothing is fetched.
        btn_artikul.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (tanlanganKatanka == null) {
                        Splash.ShowSnackbar(shu_context, btn_katanka, "Илтимос катанка танланг!");
                        return;
                    }
                    Artikul_olish stanok_olish = new Artikul_olish(shu_context);
                    stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        });

        // Starts the macro-structure fetch. Its picker fills tanlanganMakro, which save treats as
        // optional.
        btn_macrostruktura.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Makro_olish stanok_olish = new Makro_olish(shu_context);
                    stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        });

        // Each measurement field opens the keypad with index 1 to 4. Both ShowInputDialog and its
        // OK handler switch on that index to choose the title, the starting text and which
        // miqdor_* field to write.
        edt_ultimate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowInputDialog(1);
            }
        });

        edt_elongation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowInputDialog(2);
            }
        });
        edt_contraction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowInputDialog(3);
            }
        });
        edt_brinell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowInputDialog(4);
            }
        });

        // Checks inputs in a fixed order and stops at the first failure, showing a snackbar
        // anchored to the offending control. Only if every check passes are the summaries built
        // and the save task handed on.
        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The macro structure is optional. An empty object is created so the getNomi and
                // getId calls in the summaries and in the save request have something to call.
                if (tanlanganMakro == null) {
                    tanlanganMakro = new Volocheniya_stanok_list();
                }
                if (tanlanganKatanka == null) {
                    Splash.ShowSnackbar(shu_context, btn_katanka, "Илтимос катанка танланг!");
                    return;
                }
                if (tanlanganArtikul == null) {
                    Splash.ShowSnackbar(shu_context, btn_artikul, "Илтимос артикул танланг!");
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
                // The measurements are checked in the order ultimate, brinell, contraction,
                // elongation, so the first one still at its initial "0" is the one reported.
                if (miqdor_ultimate.equals("") || miqdor_ultimate.equals("0")) {
                    Splash.ShowSnackbar(shu_context, edt_ultimate, "Илтимос миқдорини киритинг!");
                    return;
                }
                if (miqdor_brinell.equals("") || miqdor_brinell.equals("0")) {
                    Splash.ShowSnackbar(shu_context, edt_brinell, "Илтимос миқдорини киритинг!");
                    return;
                }
                if (miqdor_contraction.equals("") || miqdor_contraction.equals("0")) {
                    Splash.ShowSnackbar(shu_context, edt_contraction, "Илтимос миқдорини киритинг!");
                    return;
                }
                if (miqdor_elongation.equals("") || miqdor_elongation.equals("0")) {
                    Splash.ShowSnackbar(shu_context, edt_elongation, "Илтимос миқдорини киритинг!");
                    return;
                }

                String jarayon = "Лаборатория қилиш";
                String bolim = "Лаборатория волочения";

                // The remark is trimmed, single quotes become backticks, and "|" and "^" become
                // "/". Both of those characters are separators in the request Saqlash_jonat
                // builds, so the remark cannot add extra fields to it.
                String izox = edt_izox.getText().toString().trim().replace("'", "`").replace("|", "/").replace("^", "/");
                // Builds a plain-text summary with newline separators. It is passed into
                // Saqlash_jonat for the server call and for the local history row. Ten values are
                // filled in, in the order of the labels.
                String malumot = (String.format("Катанка -> \n%s" +
                                "Артикул -> \n%s" +
                                "Предел прочн -> %s\n" +
                                "Относ удлин -> %s\n" +
                                "Относит сужение -> %s\n" +
                                "Твердость -> %s\n" +
                                "Макро структура -> %s\n" +
                                "Смена -> %s\n" +
                                "Оператор -> %s\n" +
                                "Изох -> %s",
                        tanlanganKatanka.getNomi(), tanlanganArtikul.getNomi(), miqdor_ultimate, miqdor_elongation, miqdor_contraction, miqdor_brinell, tanlanganMakro.getNomi(), qaysi_smena, tanlanganOperator.getNomi(), izox));

                // Builds the same ten values as HTML inside a <pre> block, with labels in
                // <strong>, arrows written as &gt; and lines split by <br />. This version only
                // goes to Splash.Saqlash_dialog2.
                String html_malumot = (String.format("<pre><strong>Катанка -&gt;</strong> <br />%s" +
                                "<strong>Артикул -&gt;</strong> <br />%s" +
                                "<strong>Предел прочн -&gt;</strong> %s" +
                                "<br /><strong>Относ удлин -&gt;</strong> %s" +
                                "<br /><strong>Относит сужение -&gt;</strong> %s" +
                                "<br /><strong>Твердость -&gt;</strong> %s" +
                                "<br /><strong>Макро структура -&gt;</strong> %s" +
                                "<br /><strong>Смена -&gt;</strong> %s" +
                                "<br /><strong>Оператор -&gt;</strong> %s" +
                                "<br /><strong>Изох -&gt;</strong> %s</pre>",
                        tanlanganKatanka.getNomi(), tanlanganArtikul.getNomi(), miqdor_ultimate, miqdor_elongation, miqdor_contraction, miqdor_brinell, tanlanganMakro.getNomi(), qaysi_smena, tanlanganOperator.getNomi(), izox));

                // The task is created but not started here. It is given to Splash.Saqlash_dialog2
                // together with the section, the user name, the process label and the HTML
                // summary.
                Saqlash_jonat saqlash_jonat = new Saqlash_jonat(shu_context, izox, qaysi_smena, malumot, bolim, jarayon);
                Splash.Saqlash_dialog2(shu_context, saqlash_jonat, bolim, user_fio, jarayon, html_malumot);
            }
        });
    }

    /**
     * Sends the finished record to the server and, if that succeeds, writes a copy to the local
     * history table and closes the activity. It reads the selections and measurements from the
     * enclosing activity's fields when doInBackground runs.
     */
    @SuppressLint("StaticFieldLeak")
    private class Saqlash_jonat extends AsyncTask<String, String, String> {

        Prog_dialog dialog2;
        boolean tugadi = true;
        /**
         * doc_vaqti starts empty. It receives the string returned by
         * ConnectionClass.Insert_document and is stored as the vaqti column of the history row.
         */
        String jarayon = "", bolim = "", malumot = "", doc_vaqti = "", izox = "", smena;
        Context context;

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
                // tugadi is reset to true, and the progress dialog's cancel listener turns it
                // false.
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
                Splash.XATOLIK_YOZISH(e, context);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Joins the fields into one request: the prefix "66_1^", then shift, user id,
                // katanka id, artikul id, ultimate, elongation, contraction, brinell, makro id,
                // operator id and remark, separated by "|". For example, shift "2" and user "15"
                // start the request as "66_1^2|15|".
                String sorov = "66_1^" + qaysi_smena + "|" + user_id + "|"
                        + tanlanganKatanka.getId() + "|" +
                        tanlanganArtikul.getId() + "|" +
                        miqdor_ultimate + "|" + miqdor_elongation + "|" +
                        miqdor_contraction + "|" + miqdor_brinell + "|" +
                        tanlanganMakro.getId() + "|" +
                        tanlanganOperator.getId() + "|" + izox;
                try {
                    String k_a_j = ConnectionClass.Insert_document(sorov, user_fio, bolim, jarayon, malumot, context);
                    // Success means a non-null result that is not empty, "no_c" or "no". That
                    // result is kept as doc_vaqti and the task returns "ok".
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
            // Reached after a rejected result or any exception in either try block. It makes
            // onPostExecute show a connection snackbar.
            return "no";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // The progress dialog is dismissed before branching, so it closes on both success
                // and failure.
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
                if (result.equals("ok")) {
                    // On success the plain-text summary goes to Splash.Doc_saqlandi, and then a
                    // history row is written locally.
                    Splash.Doc_saqlandi(malumot);

                    Splash.Mal_ulanish(context);
                    // The Id column gets NULL. The six placeholders are followed by six values
                    // passed to m_q_sh_6_t_k in the same column order, ending with doc_vaqti for
                    // vaqti.
                    String sql = "INSERT INTO " + Splash.tb_tarixi + " (Id, user_id, fio, bolim, jarayon, malumot, vaqti) VALUES (NULL, ?, ?, ?, ?, ?, ?)";
                    try {
                        Splash.sDBHPR.m_q_sh_6_t_k(user_id, user_fio, bolim, jarayon, malumot, doc_vaqti, sql);
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    // The local connection is closed even if the insert threw, because that
                    // exception is caught and logged inside.
                    Splash.Mal_uzish();

                    Toast.makeText(getApplicationContext(), "Муваффақиятли сақланди!", Toast.LENGTH_SHORT).show();
                    // The screen closes only after a successful send. On failure it stays open
                    // with every choice kept, so the user can tap save again.
                    finish();

                } else {
                    // Picks one of two snackbar messages. "inter" gets the first and every other
                    // non-"ok" result gets the second. Both are anchored to the activity's back
                    // arrow.
                    if (result.equals("inter")) {
                        Snackbar snackbar = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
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
     * Fetches the macro-structure list and shows it in a searchable picker. Choosing an item fills
     * tanlanganMakro and its text view.
     */
    @SuppressLint("StaticFieldLeak")
    private class Makro_olish extends AsyncTask<String, String, String> {
        Prog_dialog dialog2;
        boolean tugadi = true;
        Context context;

        Makro_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                // Clearing here, on the UI thread before the background work, stops a repeated tap
                // from appending duplicates to the list of the last fetch.
                makro_list.clear();
                tugadi = true;
                // The progress dialog's cancel listener sets tugadi false, which ends the polling
                // loop in doInBackground and makes the task return "no".
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        tugadi = false;
                    }
                });
                dialog2.show();
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
        }

        /**
         * Runs on the UI thread for each publishProgress call and replaces the progress dialog
         * text with the newest status.
         */
        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            dialog2.set_Text(values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                // Submits the request and receives a handle (k_a_j) for polling. A null, empty,
                // "no_c" or "no" handle skips the loop, and the task returns "no".
                String k_a_j = ConnectionClass.Insert_savol("6_2", "1", context);
                if (k_a_j != null && !k_a_j.equals("") && !k_a_j.equals("no_c") && !k_a_j.equals("no")) {
                    publishProgress("Маълумот жўнатилди...");
                    // Polls until a record payload arrives, the progress dialog is cancelled, or
                    // Splash.i_s_o_n reports false. That last case returns "inter" at once.
                    while (tugadi) {

                        if (Splash.i_s_o_n(context)) {
                            String qur = ConnectionClass.Get_javob(k_a_j, context);
                            if (qur != null && !qur.equals("no") && !qur.equals("no_c")) {
                                try {
                                    // "0" and "1" are progress states. They only update the dialog
                                    // text, and the loop asks again straight away without
                                    // sleeping.
                                    if (qur.equals("0")) {
                                        publishProgress("Сервер қабул қилмоқда...");
                                    } else if (qur.equals("1")) {
                                        publishProgress("Сервердан маълумот келмоқда...");
                                    } else {
                                        // Any other reply is treated as records. Records are split
                                        // on "^" and fields on "~". The -1 limit keeps empty
                                        // trailing pieces, and the empty check below skips them.
                                        // For example, "5~Red^7~Blue^" splits into "5~Red",
                                        // "7~Blue" and "", which gives two items.
                                        List<String> v_list = Arrays.asList(qur.split("\\^", -1));
                                        if (v_list.size() > 0) {
                                            for (int i = 0; i < v_list.size(); i++) {
                                                String qiy = v_list.get(i);
                                                try {
                                                    if (!qiy.equals("") && !qiy.equals("0")) {
                                                        List<String> javob = Arrays.asList(qiy.split("~", -1));
                                                        // A record needs at least an id and a name, and
                                                        // shorter records are dropped silently. Single and
                                                        // double quotes in the name become backticks.
                                                        if (javob.size() > 1) {
                                                            String id = javob.get(0);
                                                            String nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                            makro_list.add(new Volocheniya_stanok_list(id, nomi));
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    // A bad record is logged and skipped, so the other
                                                    // records in the same reply are still added.
                                                    Splash.XATOLIK_YOZISH(e, context);
                                                }
                                            }
                                            // Returns "ok" after the first payload even if no
                                            // record passed the checks. The picker then opens with
                                            // an empty list.
                                            return "ok";
                                        } else {
                                            tugadi = false;
                                        }
                                    }
                                } catch (Exception er) {
                                    Splash.XATOLIK_YOZISH(er, context);
                                }
                            } else {
                                // A null, "no" or "no_c" reply is retried after 500 ms. An
                                // unanswered request keeps polling until the dialog is cancelled
                                // or the connectivity check fails.
                                Thread.sleep(500);
                            }
                        } else {
                            tugadi = false;
                            return "inter";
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

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    // The adapter wraps makro_list itself, so a later fetch that clears the list
                    // also changes what this adapter holds.
                    Volocheniya_stanok_adapter adapter = new Volocheniya_stanok_adapter(context, R.layout.item_royh, makro_list);
                    gridView.setAdapter(adapter);

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (adapter.getCount() > 0 && position >= 0) {
                                // Stores the chosen item and shows its name. Save sends this
                                // item's id in the makro slot of the request.
                                tanlanganMakro = adapter.getItem(position);
                                txt_macrostruktura.setText(tanlanganMakro.getNomi());
                                dialog.dismiss();
                            }
                        }
                    });

                    EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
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
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            if (s.length() > 0 && !s.toString().substring((s.length() - 1)).equals(" ")) {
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

                } else {
                    if (result.equals("inter")) {
                        Snackbar snackbar = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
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
     * Fetches the artikuls for the chosen katanka and shows them in a picker. Choosing one also
     * fills the vishelka and remainder text views.
     */
    @SuppressLint("StaticFieldLeak")
    private class Artikul_olish extends AsyncTask<String, String, String> {
        Prog_dialog dialog2;
        boolean tugadi = true;
        Context context;

        Artikul_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                artikul_list.clear();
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
                // Reads tanlanganKatanka on the background thread. The artikul button only starts
                // this task when it is non-null, and choosing a different katanka later clears
                // tanlanganArtikul.
                String k_a_j = ConnectionClass.Insert_savol("1_7", tanlanganKatanka.getId(), context);
                if (k_a_j != null && !k_a_j.equals("") && !k_a_j.equals("no_c") && !k_a_j.equals("no")) {
                    publishProgress("Маълумот жўнатилди...");
                    while (tugadi) {

                        if (Splash.i_s_o_n(context)) {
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
                                                        // Artikul records need three fields: id, name and
                                                        // remainder. Only the third field has its quotes
                                                        // replaced with backticks, and the name is stored
                                                        // unchanged.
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
                                } catch (Exception er) {
                                    Splash.XATOLIK_YOZISH(er, context);
                                }
                            } else {
                                Thread.sleep(500);
                            }
                        } else {
                            tugadi = false;
                            return "inter";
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
                    // Uses a different dialog and row layout from the other pickers, so each row
                    // can show the extra remainder value.
                    dialog.setContentView(R.layout.dialog_royh_sim_veshilkalik);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    ListView gridView = dialog.findViewById(R.id.listView);
                    TextView txt_oyna_nomi = dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_oyna_nomi.setText("Артикуллар рўйхати");

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    Volocheniya_stanok_adapter adapter = new Volocheniya_stanok_adapter(context, R.layout.item_sim_vishelkalik, artikul_list);
                    gridView.setAdapter(adapter);

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (adapter.getCount() > 0 && position >= 0) {
                                // Fills three views from the chosen item: the artikul name, the
                                // katanka name into txt_vishelka, and the remainder, formatted by
                                // Decimal_formatter, into txt_katanka_qoldiq.
                                tanlanganArtikul = adapter.getItem(position);
                                txt_artikul.setText(tanlanganArtikul.getNomi());
                                txt_vishelka.setText(tanlanganArtikul.getKatanka_nomi());
                                txt_katanka_qoldiq.setText(Decimal_formatter.getDecimalFormattedString(tanlanganArtikul.getQoldiq()));
                                dialog.dismiss();
                            }
                        }
                    });

                    EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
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
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            if (s.length() > 0 && !s.toString().substring((s.length() - 1)).equals(" ")) {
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

                } else {
                    if (result.equals("inter")) {
                        Snackbar snackbar = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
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
     * Fetches the katanka list with an empty parameter. Choosing a katanka resets any artikul
     * chosen before, because artikuls are loaded per katanka id.
     */
    @SuppressLint("StaticFieldLeak")
    private class Katanka_olish extends AsyncTask<String, String, String> {
        Prog_dialog dialog2;
        boolean tugadi = true;
        Context context;
        String bolim;

        Katanka_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                katanka_list.clear();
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
                // Unlike the macro and vishelka requests, the second argument here is an empty
                // string.
                String k_a_j = ConnectionClass.Insert_savol("1_6", "", context);
                if (k_a_j != null && !k_a_j.equals("") && !k_a_j.equals("no_c") && !k_a_j.equals("no")) {
                    publishProgress("Маълумот жўнатилди...");
                    while (tugadi) {

                        if (Splash.i_s_o_n(context)) {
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
                                                        // Katanka records, like macro ones, need an id and a
                                                        // name. Extra fields are ignored, and quotes in the
                                                        // name become backticks.
                                                        if (javob.size() > 1) {
                                                            String stanok_id = javob.get(0);
                                                            String stanok_nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                            katanka_list.add(new Volocheniya_stanok_list(stanok_id, stanok_nomi));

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
                            } else {
                                Thread.sleep(500);
                            }
                        } else {
                            tugadi = false;
                            return "inter";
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
                    txt_oyna_nomi.setText("Катанкалар рўйхати");

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    Volocheniya_stanok_adapter adapter = new Volocheniya_stanok_adapter(context, R.layout.item_royh, katanka_list);
                    gridView.setAdapter(adapter);

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (adapter.getCount() > 0 && position >= 0) {
                                // Picking a katanka clears tanlanganArtikul and its text view,
                                // because the artikul shown so far belonged to the earlier
                                // katanka's list. Save then requires a new artikul.
                                tanlanganKatanka = adapter.getItem(position);
                                txt_katanka.setText(tanlanganKatanka.getNomi());
                                tanlanganArtikul = null;
                                txt_artikul.setText("");
                                dialog.dismiss();
                            }
                        }
                    });

                    EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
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
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            if (s.length() > 0 && !s.toString().substring((s.length() - 1)).equals(" ")) {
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

                } else {
                    if (result.equals("inter")) {
                        Snackbar snackbar = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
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
     * Fetches vishelka records and shows them in a checkable grid. The picker's save button copies
     * the ticked items into list_chips for the chip recycler.
     */
    @SuppressLint("StaticFieldLeak")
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
                String k_a_j = ConnectionClass.Insert_savol("6_1", "1", context);
                if (k_a_j != null && !k_a_j.equals("") && !k_a_j.equals("no_c") && !k_a_j.equals("no")) {
                    publishProgress("Маълумот жўнатилди...");
                    while (tugadi) {
                        if (Splash.i_s_o_n(context)) {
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
                                                        // A vishelka record needs seven fields: vishelka id
                                                        // and name, katanka id and name, partiya id and
                                                        // name, and ostatka. Shorter records are skipped,
                                                        // and every field except the id has its quotes
                                                        // replaced.
                                                        if (javob.size() > 6) {
                                                            String vishelka_id = javob.get(0);
                                                            String nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                            String katanka_id = javob.get(2).replace("'", "`").replace("\"", "`");
                                                            String katanka_nomi = javob.get(3).replace("'", "`").replace("\"", "`");
                                                            String partiya_id = javob.get(4).replace("'", "`").replace("\"", "`");
                                                            String partiya = javob.get(5).replace("'", "`").replace("\"", "`");
                                                            String ostatka = javob.get(6).replace("'", "`").replace("\"", "`");
                                                            vishelka_list.add(new Volocheniya_stanok_list(vishelka_id, nomi, katanka_id, katanka_nomi, partiya_id, partiya, ostatka));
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
                            } else {
                                Thread.sleep(500);
                            }
                        } else {
                            tugadi = false;
                            return "inter";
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
                    // This layout has a grid, a close button, a back arrow and its own save
                    // button, unlike the single-choice list dialogs.
                    dialog.setContentView(R.layout.dialog_vishelka_tanlash);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    FButton btn_close = dialog.findViewById(R.id.btn_close);
                    FButton btn_saqlash = dialog.findViewById(R.id.btn_saqlash);
                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    GridView gridView = dialog.findViewById(R.id.gridView);
                    TextView txt_oyna_nomi = dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_oyna_nomi.setText("Вышелкалар рўйхати");

                    btn_close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    // Binds the grid to vishelka_list. The ticked state is read from each item's
                    // isChecked when the dialog's save button is pressed.
                    Vishelka_adapter adapter = new Vishelka_adapter(context, R.layout.item_vishelka_tanlash, vishelka_list);
                    gridView.setAdapter(adapter);

                    EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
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
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            if (s.length() > 0 && !s.toString().substring((s.length() - 1)).equals(" ")) {
                                adapter.getFilter().filter(s.toString().trim());
                            } else {
                                adapter.getFilter().filter(s);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });

                    btn_saqlash.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Rebuilds the chip list from scratch, so the new selection replaces
                            // the old one instead of adding to it.
                            list_chips.clear();
                            for (Volocheniya_stanok_list m : vishelka_list) {
                                if (m.isChecked()) {
                                    list_chips.add(m);
                                }
                            }

                            // Both branches notify the chip adapter, so an empty selection clears
                            // the visible chips. For example, unticking every item and pressing
                            // save shows no chips and a snackbar, and the dialog stays open.
                            if (list_chips.size() > 0) {
                                adapterChips.notifyDataSetChanged();
                                dialog.dismiss();
                            } else {
                                adapterChips.notifyDataSetChanged();
                                Splash.ShowSnackbar(shu_context, gridView, "Илтимос вышелка танланг!");
                            }
                        }
                    });
                    dialog.show();

                } else {
                    if (result.equals("inter")) {
                        Snackbar snackbar = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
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
     * The chip adapter calls this with the chip's position. The item is removed from list_chips
     * and the recycler is refreshed. Its ticked state in vishelka_list is not changed.
     */
    @Override
    public void onItemRemoved(int position) {
        list_chips.remove(position);
        adapterChips.notifyDataSetChanged();
    }

    /**
     * Reads the user id and name from shared preferences on each resume, so a save started
     * afterwards sends the current values. It also starts Splash.Check_update each time.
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
     * Shows a numeric keypad for one of the four measurements, chosen by qaysi from 1 to 4. The
     * digit keys build text in edt_raqam_miqdori, and OK writes the normalized value back into the
     * matching miqdor_* field.
     */
    private void ShowInputDialog(int qaysi) {
        final Dialog dialog = new Dialog(shu_context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_raqam);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);

        ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
        // Repoints the shared field at this dialog's display, so Toldirish and the delete key edit
        // the dialog that is currently open.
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

        // Starts the keypad from the measurement field's displayed text, which is the formatted
        // form, not the stored miqdor_* value. Any other qaysi leaves the title and display as the
        // layout sets them.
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

        // Each digit key appends its digit through Toldirish, which reformats the whole number
        // after every press.
        btn_0.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Toldirish("0");
            }
        });
        btn_1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Toldirish("1");

            }
        });
        btn_2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Toldirish("2");
            }
        });

        btn_3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Toldirish("3");
            }
        });

        btn_4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Toldirish("4");

            }
        });

        btn_5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Toldirish("5");
            }
        });
        btn_6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Toldirish("6");
            }
        });

        btn_7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Toldirish("7");
            }
        });

        btn_8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Toldirish("8");
            }
        });

        btn_9.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Toldirish("9");
            }
        });

        // Adds a dot only when there is none yet, so the number has at most one decimal point.
        btn_nuqta.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    String raqam = edt_raqam_miqdori.getText().toString();
                    if (!raqam.contains(".")) {
                        edt_raqam_miqdori.setText(String.format("%s%s", edt_raqam_miqdori.getText().toString(), "."));
                    }
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Removes spaces and turns commas into dots before storing. For example, "1 234,5"
                // becomes "1234.5".
                String miqdor = edt_raqam_miqdori.getText().toString().replace(" ", "").replace(",", ".");
                // Rejects empty text, "0" and "0.0" with a snackbar and keeps the dialog open. Any
                // other text is accepted.
                if (miqdor.equals("") || miqdor.equals("0") || miqdor.equals("0.0")) {
                    Splash.ShowSnackbar(shu_context, btn_ok, "Илтимос миқдорни киритинг!");
                } else {
                    // The same index that chose the title also chooses the target. The raw value
                    // goes into miqdor_* for the request, and the formatted value goes into the
                    // field the user sees.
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
                }
            }
        });

        // Deletes the last character. One character or fewer becomes "0", so the display is never
        // left empty. For example, "7" becomes "0", while "125" becomes "12" and is then
        // reformatted.
        btn_x.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    String raqam = edt_raqam_miqdori.getText().toString();
                    if (raqam.length() <= 1) {
                        edt_raqam_miqdori.setText("0");
                    } else {
                        // The shortened text is normalized to a plain digits-and-dot string before
                        // reformatting, which is the same path Toldirish uses.
                        edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(raqam.substring(0, raqam.length() - 1).replace(" ", "").replace(",", ".")));
                    }
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        });

        // Closing with the back arrow drops what was typed and leaves the stored miqdor_* value as
        // it was.
        btn_ortga.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Appends one digit to the keypad display. A lone "0" is replaced instead of extended, so "0"
     * then "5" gives "5", while "12" then "3" gives "123".
     */
    private void Toldirish(String raqam) {
        try {
            String eski = edt_raqam_miqdori.getText().toString();
            if (eski.equals("0")) {
                eski = "";
            }
            // The joined text has spaces removed and commas turned into dots before
            // Decimal_formatter reformats it, so the formatter always gets a plain number string.
            edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s%s", eski, raqam).replace(" ", "").replace(",", ".")));
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }
    }
}
