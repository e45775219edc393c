/*
 * Collects a stanok, a katanka, an artikul, an operator, a smena and a note, then submits them as
 * one document. The stanok, katanka, sklad and artikul lists come from a server through AsyncTask
 * classes. Each task posts a request code, polls for the answer and parses "^"/"~" separated text
 * into Volocheniya_stanok_list items. Operators come from a local table through Splash.sDBHPR.
 * Picks must follow the order stanok, katanka, artikul, and the department with id "6" adds a
 * sklad pick before the katanka list. Saving checks the picks, builds plain and HTML summaries and
 * hands a Saqlash_jonat task to Splash.Saqlash_dialog2.
 */
package com.valmera.gold_valley_zavod.pech.ustanovka;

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
 * The form state lives in the tanlangan* fields and qaysi_smena. The list dialogs set them and
 * btn_saqlash reads them. Each one stays null, or empty for qaysi_smena, until its dialog gets a
 * pick, and the save handler stops at the first missing stanok, artikul, operator or smena.
 */
public class Pech_ustanovka extends AppCompatActivity {
    ImageView btn_ortga;
    EditText edt_izox;
    FButton btn_saqlash;
    CardView btn_stanok, btn_katanka;
    TextView txt_stanok, txt_katanka, txt_katanka_qoldiq;
    CardView btn_artikul;
    TextView txt_artikul;

    LinearLayout btn_smena_1, btn_smena_2, btn_smena_3, btn_smena;

    CardView btn_operator;
    TextView txt_operator;

    /**
     * Each background task clears its own list in onPreExecute, fills it in doInBackground and
     * passes it to the adapter of the dialog it opens. A list therefore holds only the answer of
     * the latest run of its task.
     */
    public ArrayList<Volocheniya_stanok_list> stanok_list = new ArrayList<>();
    public ArrayList<Volocheniya_stanok_list> katanka_list = new ArrayList<>();
    public ArrayList<Volocheniya_stanok_list> sklad_list = new ArrayList<>();
    public ArrayList<Volocheniya_stanok_list> artikul_list = new ArrayList<>();
    /**
     * Holds "1", "2" or "3" after one of the three smena buttons is tapped. The empty string means
     * none has been chosen and blocks saving.
     */
    String qaysi_smena = "";

    /**
     * Set only by the operator dialog. Its getId goes into the save request and its getNomi into
     * both summaries.
     */
    MalumotRoyhList tanlanganOperator = null;

    /**
     * tanlanganStanok must be set before the katanka dialog opens, and tanlanganKatanka before the
     * artikul request. tanlanganArtikul is cleared whenever a new katanka is picked.
     * tanlanganSklad is set only on the id "6" path and is cleared when another department is
     * picked. Its id, or "0" when it is null, goes into the artikul request and the save request.
     */
    Volocheniya_stanok_list tanlanganStanok = null;
    Volocheniya_stanok_list tanlanganKatanka = null;
    Volocheniya_stanok_list tanlanganArtikul = null;
    Volocheniya_stanok_list tanlanganSklad = null;

    /**
     * Set to this in onCreate, so that anonymous listeners and inner tasks can pass the activity
     * where a Context is needed.
     */
    Activity shu_context;

    /**
     * Filled from shared preferences in onResume, with "" as the default. user_id goes into the
     * save request, and both values go into the local history row.
     */
    String user_id = "";
    String user_fio = "";

    /**
     * Created in onCreate. onTouchEvent passes each touch to it before the activity handles the
     * touch.
     */
    private SwipeBackController swipeBackController;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that the swipe controller reports as handled ends here. Every other touch goes
        // on to the normal activity handling.
        if (swipeBackController.processEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Binds the views and wires every button. No list is loaded here; each list is fetched or
        // read only when its button is tapped.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pech_ustanovka);

        // Must be assigned before any listener runs, because every dialog and task below is
        // created with shu_context.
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
        btn_smena_1 = findViewById(R.id.btn_smena_1);
        btn_smena_2 = findViewById(R.id.btn_smena_2);
        btn_smena_3 = findViewById(R.id.btn_smena_3);
        btn_operator = findViewById(R.id.btn_operator);
        txt_operator = findViewById(R.id.txt_operator);
        btn_smena = findViewById(R.id.btn_smena);

        // The back arrow just closes the screen. No pick or note is kept.
        btn_ortga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The three smena buttons work as one radio group. Each button sets its own selected
        // background, resets the other two and stores its digit in qaysi_smena, so the last tap
        // wins.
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

        // Операторни танлаш
        btn_operator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // uchun dialog ochiladi
                Dialog dialog = new Dialog(shu_context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                // The dialog has no title and a transparent window, so the dialog_royh layout
                // draws its own frame. It closes through the back key or its btn_ortga, but not
                // through a tap outside.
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

                // The adapter is attached to malumotList while the list is still empty. The
                // notifyDataSetChanged call after the cursor loop makes the filled rows show.
                ArrayList<MalumotRoyhList> malumotList = new ArrayList<>();
                MalumotRoyhAdapter adapter = new MalumotRoyhAdapter(shu_context, R.layout.item_royh, malumotList);
                gridView.setAdapter(adapter);

                // Reads every row of the local operator table each time the dialog opens. Column 0
                // becomes the id and column 1 the shown name.
                String sql = "SELECT user_id, fio FROM " + Splash.tb_operator;

                // Splash.Mal_ulanish is called before Splash.sDBHPR is used, and Splash.Mal_uzish
                // after the cursor is closed. The same pair brackets the history insert in
                // Saqlash_jonat.
                Splash.Mal_ulanish(shu_context);
                Cursor cursor = Splash.sDBHPR.getData(sql);
                // A null cursor or an empty table skips the loop, and the dialog opens with
                // nothing to pick. The do-while reads the first row without checking the result of
                // moveToFirst; this works because getCount() > 0 was checked first.
                if (cursor != null && cursor.getCount() > 0) {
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
                // рўйхат янгиланди
                adapter.notifyDataSetChanged();
                // бирор бир элемент танланганда шу ерга тушади
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Picking a row stores it, shows its name and closes the dialog. No other
                        // pick resets the operator.
                        if (adapter.getCount() > 0 && position >= 0) {
                            tanlanganOperator = adapter.getItem(position);
                            txt_operator.setText(tanlanganOperator.getNomi());
                            dialog.dismiss();
                        }
                    }
                });

                //EditText - қидириш жойи
                EditText edt_search = dialog.findViewById(R.id.edt_search);

                // Enter in the search box only hides the keyboard, and the key is consumed, so it
                // never reaches the field.
                edt_search.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View view, int i, KeyEvent keyEvent) {
                        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_ENTER) {  // кнопка босилганда ишга тушади
                            Splash.hideKeyboard(shu_context);
                            return true;
                        }
                        return false;
                    }
                });
                // сўзлар ръйхат Edit text да ўзгарганда шу ерга тушади
                // фильтрга сўзлар юборилади
                edt_search.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Text that ends in a non-space is trimmed before filtering; any other
                        // text goes to the filter as typed. For example, " ab" filters on "ab",
                        // while "ab " and "" are passed unchanged, so a trailing space stays in
                        // the query.
                        if (s.length() > 0 && !s.toString().substring(s.length() - 1).equals(" ")) {
                            // рўйхатда қидириш бошланади
                            adapter.getFilter().filter(s.toString().trim());
                        } else {
                            // рўйхатда қидириш бошланади
                            adapter.getFilter().filter(s);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });

                // dialog очилади
                dialog.show();
            }
        });

        // Бош станок р2йхатини олиб келамиз
        btn_stanok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only starts Stanok_olish; the picker dialog is built in its onPostExecute after
                // the answer is parsed. executeOnExecutor with THREAD_POOL_EXECUTOR lets it run
                // beside other AsyncTasks instead of queuing behind them.
                try {
                    Stanok_olish stanok_olish = new Stanok_olish(shu_context);
                    stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception e) {
                    // An error while starting the task is logged through Splash.XATOLIK_YOZISH,
                    // and the tap has no other effect.
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        });

        // Катанка р2йхатини олиб келамиз
        btn_katanka.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The department list opens only after a stanok has been picked. Otherwise a
                    // snackbar anchored on btn_stanok asks for one first.
                    if (tanlanganStanok == null) {
                        Splash.ShowSnackbar(shu_context, btn_stanok, "Илтимос станок танланг!");
                        return;
                    }
                    // uchun dialog ochiladi
                    Dialog dialog = new Dialog(shu_context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_royh);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);
                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    ListView gridView = dialog.findViewById(R.id.listView);
                    TextView txt_oyna_nomi = dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_oyna_nomi.setText("Бўлимлар рўйхати");

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    ArrayList<Volocheniya_stanok_list> bolimlar = new ArrayList<>();
                    // The department ids are fixed here and are sent to the server as they are.
                    // Picking a department stores nothing (one other than Упаковка drops an earlier
                    // warehouse); only the katanka picked afterwards is kept.
                    bolimlar.add(new Volocheniya_stanok_list("2", "Волочение"));
                    bolimlar.add(new Volocheniya_stanok_list("3", "Печь"));
                    bolimlar.add(new Volocheniya_stanok_list("4", "Фосфатизация"));
                    bolimlar.add(new Volocheniya_stanok_list("5", "Скинфаст"));
                    bolimlar.add(new Volocheniya_stanok_list("6", "Упаковка"));
                    // These five fixed entries use the same adapter, search and filter as the
                    // server lists, but nothing is fetched to build them.
                    Volocheniya_stanok_adapter adapter = new Volocheniya_stanok_adapter(shu_context, R.layout.item_royh, bolimlar);
                    gridView.setAdapter(adapter);

                    // бирор бир элемент танланганда шу ерга тушади
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (adapter.getCount() > 0 && position >= 0) {
                                Volocheniya_stanok_list bolim = adapter.getItem(position);
                                // Упаковка бўлими учун аввал склад танланади
                                if (bolim.getId().equals("6")) {
                                    Sklad_Olish stanok_olish = new Sklad_Olish(shu_context, bolim.getId());
                                    stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } else {
                                    tanlanganSklad = null;
                                    Katanka_olish stanok_olish = new Katanka_olish(shu_context, bolim.getId());
                                    stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                                // The department dialog closes at once. The next dialog appears
                                // only when the started task finishes.
                                dialog.dismiss();
                            }
                        }
                    });

                    //EditText - қидириш жойи
                    EditText edt_search = dialog.findViewById(R.id.edt_search);

                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View view, int i, KeyEvent keyEvent) {
                            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_ENTER) {  // кнопка босилганда ишга тушади
                                Splash.hideKeyboard(shu_context);
                                return true;
                            }
                            return false;
                        }
                    });
                    // сўзлар ръйхат Edit text да ўзгарганда шу ерга тушади
                    // фильтрга сўзлар юборилади
                    edt_search.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            if (s.length() > 0 && !s.toString().substring(s.length() - 1).equals(" ")) {
                                // рўйхатда қидириш бошланади
                                adapter.getFilter().filter(s.toString().trim());
                            } else {
                                // рўйхатда қидириш бошланади
                                adapter.getFilter().filter(s);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });

                    // dialog очилади
                    dialog.show();
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        });

        // Артикул
        btn_artikul.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The artikul request is built from the picked katanka's id and qoldiq, so it
                    // cannot start without a katanka.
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

        // Сақлаш
        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in this order and stop at the first gap, each snackbar anchored
                // on the button that needs a pick. tanlanganKatanka is not checked on its own. An
                // artikul can only be picked after a katanka, and a new katanka clears the
                // artikul, so a non-null artikul means a katanka was picked.
                if (tanlanganStanok == null) {
                    Splash.ShowSnackbar(shu_context, btn_stanok, "Илтимос станок танланг!");
                    return;
                }
                // артикул
                if (tanlanganArtikul == null) {
                    Splash.ShowSnackbar(shu_context, btn_artikul, "Илтимос артикул танланг!");
                    return;
                }
                // операторни текшириш
                if (tanlanganOperator == null) {
                    Splash.ShowSnackbar(shu_context, btn_operator, "Илтимос оператор танланг!");
                    return;
                }
                // сменаси
                if (qaysi_smena.equals("")) {
                    Splash.ShowSnackbar(shu_context, btn_smena, "Илтимос смена танланг!");
                    return;
                }

                // bolim and jarayon are fixed labels for this screen. They go with the document,
                // into the confirmation dialog and into the local history row.
                String bolim = "Печ";
                String jarayon = "Сим қўйиш";
                // The note is trimmed, and "'" becomes "`". "|" and "^" become "/" because those
                // two characters separate fields in the save request. For example, "a'b|c^d "
                // becomes "a`b/c/d".
                String izox = edt_izox.getText().toString().trim().replace("'", "`").replace("|", "/").replace("^", "/");
                // The plain-text summary of eight values is stored in Saqlash_jonat, sent with the
                // document and written to local history. A "%s" added without a matching argument
                // makes String.format throw.
                String malumot = String.format("Станок -> %s\nКатанка -> %s\nСчёт -> %s\nАртикул -> %s\nҚолдиқ -> %s\nСмена -> %s\nОператор -> %s\nИзох -> %s",
                        tanlanganStanok.getNomi(),  // Станок номи
                        tanlanganKatanka.getNomi(), // Катанка номи
                        tanlanganKatanka.getQoldiq(), // Катанка счёти
                        tanlanganArtikul.getNomi(), // Артикул
                        tanlanganArtikul.getQoldiq(), // Артикул қолдиқ
                        qaysi_smena, // Смена
                        tanlanganOperator.getNomi(), // Оператор
                        izox // Изоҳ
                );
                // HTML form of the same eight values for the confirmation dialog. "->" is written
                // as "-&gt;" so the arrow survives as markup. The argument order must match the
                // plain-text version.
                String html_malumot = String.format("<pre><strong>Станок -&gt;</strong> %s<br /><strong>Катанка -&gt;</strong> %s<br /><strong>Счёт -&gt;</strong> %s<br /><strong>Артикул -&gt;</strong> %s<br /><strong>Қолдиқ -&gt;</strong> %s<br /><strong>Смена -&gt;</strong> %s<br /><strong>Оператор -&gt;</strong> %s<br /><strong>Изох -&gt;</strong> %s</pre>",
                        tanlanganStanok.getNomi(),  // Станок номи
                        tanlanganKatanka.getNomi(), // Катанка номи
                        tanlanganKatanka.getQoldiq(), // Катанка счёти
                        tanlanganArtikul.getNomi(), // Артикул
                        tanlanganArtikul.getQoldiq(), // Артикул қолдиқ
                        qaysi_smena, // Смена
                        tanlanganOperator.getNomi(), // Оператор
                        izox // Изоҳ
                );

                // The task is only constructed here. Splash.Saqlash_dialog2 receives it together
                // with the HTML summary, so when the task runs is up to that method.
                Saqlash_jonat saqlash_jonat = new Saqlash_jonat(shu_context, izox, qaysi_smena, malumot, bolim, jarayon);
                // user_fio is the value read in the latest onResume, so it matches the user that
                // the save request will carry.
                Splash.Saqlash_dialog2(shu_context, saqlash_jonat, bolim, user_fio, jarayon, html_malumot);
            }
        });
    }

    @Override
    protected void onResume() {
        // Runs on every return to this screen. user_id and user_fio are therefore refreshed from
        // the stored settings before any later save.
        super.onResume();

        try {
            // юзерни текшириш
            SharedPreferences setting2 = getSharedPreferences(Splash.Shared_sozlama, 0);
            // A missing key gives "", and that empty value would then go out as the user field of
            // the save request.
            user_id = setting2.getString("id", "");
            user_fio = setting2.getString("fio", "");

            // интернетда мавжуд версиясини текшириш
            new Splash.Check_update(shu_context).execute();
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }
    }

    // бош станокларни серверга сўраш классимиз
    private class Stanok_olish extends AsyncTask<String, String, String> {
        /**
         * tugadi keeps the polling loop in doInBackground running. onPreExecute sets it to true,
         * and cancelling the progress dialog sets it to false, which ends the loop at its next
         * check with the result "no".
         */
        boolean tugadi = true;
        Prog_dialog dialog2;
        Context context;

        Stanok_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                // олинган 2рўйхатни тозалаймиз
                stanok_list.clear();

                tugadi = true;
                // The progress dialog stays up for the whole poll. onProgressUpdate changes its
                // text as the server reports states.
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        tugadi = false; // юборишни тухатаман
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
            // Runs on the UI thread for each publishProgress call and shows only the first string
            // passed.
            dialog2.set_Text(values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {
            // Works in two phases. First it posts request code "2_1" with empty data and gets back
            // a key; then it polls Get_javob with that key until an answer can be parsed. It
            // returns "ok" after parsing and "inter" when Splash.i_s_o_n reports false. It returns
            // "no" after a failed post, a cancel, or an exception outside the inner handler.
            String id;
            try {
                id = ConnectionClass.Insert_savol("2_1", "", context);
                // A null, empty, "no" or "no_c" key counts as a failed post, and polling never
                // starts.
                if (id == null || id.equals("") || id.equals("no_c") || id.equals("no")) {
                    return "no";
                }

                // маълумот серверга муваффақиятли жўнатилди
                publishProgress("Маълумот жўнатилди...");

            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
                return "no";
            }

            try {
                // The connection check runs before every poll, so losing the network during the
                // wait returns "inter" instead of polling on.
                while (tugadi) { // интернет мавжуд ёки йўқлигини текшириш шу шартга қараб ишлайди
                    if (!Splash.i_s_o_n(context)) { // агар интернет мавжуд бўлмаса
                        tugadi = false;
                        return "inter";
                    }
                    String qur = ConnectionClass.Get_javob(id, context);
                    // null, "no" and "no_c" mean no answer yet. The thread waits 500 ms and asks
                    // again, so each such round adds half a second.
                    if (qur == null || qur.equals("no") || qur.equals("no_c")) {
                        // 0.5 сонияга тухтаймиз
                        Thread.sleep(500);
                        continue;
                    }
                    try {
                        // сервер хозирча қабул қилмаяпти
                        if (qur.equals("0")) {
                            // The states "0" and "1" only change the progress text. The loop polls
                            // again at once, without the 500 ms pause.
                            publishProgress("Сервер қабул қилмоқда...");
                            continue;
                        }
                        // сервер маълумотни тайёрлаяпти
                        if (qur.equals("1")) {
                            publishProgress("Сервердан маълумот келмоқда...");
                            continue;
                        }

                        // жавоб келди ([^] рўйхат учун ажратувчи белги)
                        List<String> v_list = Arrays.asList(qur.split("\\^", -1));
                        // split with limit -1 keeps trailing empty strings: "5~A^7~B^" gives
                        // ["5~A", "7~B", ""], and the empty entry is skipped below. Any answer
                        // that reaches this point returns "ok", even if no entry parses.
                        if (v_list.size() > 0) {
                            // массивнинг 1-элементидан бошлаб қабул қилиб оламиз
                            for (int i = 0; i < v_list.size(); i++) {
                                // Entries equal to "" or "0" are passed over before splitting.
                                String qiy = v_list.get(i);
                                try {
                                    // агар элемент бўш бўлса
                                    if (qiy.equals("") || qiy.equals("0")) {
                                        continue;
                                    }

                                    // қиймат ичида ~ ажратувчи бор ёки йўқлигини текшириб оляпмиз
                                    // бўлмаса демак келган маълумот хато ҳисобланади
                                    List<String> javob = Arrays.asList(qiy.split("~", -1));
                                    // An entry needs at least two "~" parts. For example, "5~Name"
                                    // gives id "5" and name "Name"; extra parts are ignored, and
                                    // an entry without "~" is dropped. Apostrophes and double
                                    // quotes in the name become "`".
                                    if (javob.size() > 1) {
                                        String stanok_id = javob.get(0); // маълумот ажратилди
                                        String stanok_nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                        // маълумотлар рўйхатга тўлидирилди
                                        Volocheniya_stanok_list stanok = new Volocheniya_stanok_list(stanok_id, stanok_nomi);
                                        stanok_list.add(stanok);
                                    }
                                } catch (Exception er) {
                                    // A bad entry is logged and skipped, so the rest of the list
                                    // still loads.
                                    Splash.XATOLIK_YOZISH(er, context);
                                }
                            }
                            return "ok";
                        } else {
                            // хато мавжуд ва тсикл тухатилсин
                            tugadi = false;
                            continue;
                        }
                    } catch (Exception er) {
                        // An exception while handling an answer is logged, and the loop polls
                        // again instead of ending.
                        Splash.XATOLIK_YOZISH(er, context);
                    }
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }

            // Reached when the loop ends because tugadi became false, or when an exception escapes
            // the loop.
            return "no";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // dialog2 is null if onPreExecute failed before creating it, so the null check
                // keeps the dismiss from throwing here.
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
            try {
                // агар маълумотлар тўлиқ олинса
                if (result.equals("ok")) {
                    // dialog ишга туширилади
                    Dialog dialog = new Dialog(context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                    // On "ok", a grid dialog shows stanok_list with the item_stanok_pech layout.
                    // It opens even when the list is empty.
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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

                    Volocheniya_stanok_adapter adapter = new Volocheniya_stanok_adapter(context, R.layout.item_stanok_pech, stanok_list);
                    gridView.setAdapter(adapter);
                    // бирор бир элемент танланганда шу ерга тушади
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (adapter.getCount() > 0 && position >= 0) {
                                // A new stanok replaces the old one and its label. Katanka and
                                // artikul picks made earlier are kept.
                                tanlanganStanok = adapter.getItem(position);
                                txt_stanok.setText(tanlanganStanok.getNomi());
                                dialog.dismiss();
                            }
                        }
                    });

                    //EditText - қидириш жойи
                    EditText edt_search = dialog.findViewById(R.id.edt_search);

                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View view, int i, KeyEvent keyEvent) {
                            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_ENTER) {  // кнопка босилганда ишга тушади
                                Splash.hideKeyboard(context);
                                return true;
                            }
                            return false;
                        }
                    });
                    // сўзлар ръйхат Edit text да ўзгарганда шу ерга тушади
                    // фильтрга сўзлар юборилади
                    edt_search.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            if (s.length() > 0 && !s.toString().substring(s.length() - 1).equals(" ")) {
                                // рўйхатда қидириш бошланади
                                adapter.getFilter().filter(s.toString().trim());
                            } else {
                                // рўйхатда қидириш бошланади
                                adapter.getFilter().filter(s);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });

                    // dialog очилади
                    dialog.show();
                } else if (result.equals("inter")) {
                    // btn_ortga here is the activity's back button, because the dialog's own
                    // btn_ortga exists only inside the "ok" branch. "inter" and every other result
                    // each show a short snackbar.
                    Snackbar snackbar = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                } else {
                    Snackbar snackbar = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }

    /**
     * Follows the same post-and-poll flow as Stanok_olish, with request code "2_2". Its data is a
     * bare department id such as "3", or on the sklad path a key such as "6|3|100". Entries need
     * three "~" parts and fill katanka_list.
     */
    private class Katanka_olish extends AsyncTask<String, String, String> {
        boolean tugadi = true;
        Prog_dialog dialog2;
        Context context;
        /**
         * Sent unchanged as the request data, so the "|" separated sklad key reaches the server as
         * one string.
         */
        String bolim = "";

        Katanka_olish(Context context, String bolim) {
            this.context = context;
            this.bolim = bolim;
        }

        @Override
        protected void onPreExecute() {
            try {
                // олинган 2рўйхатни тозалаймиз
                katanka_list.clear();

                // Clearing katanka_list first means a failed or cancelled run leaves an empty
                // list, not the previous answer. tanlanganKatanka keeps its earlier pick.
                tugadi = true;
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        tugadi = false; // юборишни тухатаман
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
            String id;
            try {
                // Only the data argument differs between the plain department path and the sklad
                // path; the request code stays "2_2".
                id = ConnectionClass.Insert_savol("2_2", bolim, context);
                if (id == null || id.equals("") || id.equals("no_c") || id.equals("no")) {
                    return "no";
                }

                // маълумот серверга муваффақиятли жўнатилди
                publishProgress("Маълумот жўнатилди...");

            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
                return "no";
            }

            try {
                while (tugadi) { // интернет мавжуд ёки йўқлигини текшириш шу шартга қараб ишлайди
                    if (!Splash.i_s_o_n(context)) { // агар интернет мавжуд бўлмаса
                        tugadi = false;
                        return "inter";
                    }
                    String qur = ConnectionClass.Get_javob(id, context);
                    if (qur == null || qur.equals("no") || qur.equals("no_c")) {
                        // 0.5 сонияга тухтаймиз
                        Thread.sleep(500);
                        continue;
                    }
                    try {
                        // сервер хозирча қабул қилмаяпти
                        if (qur.equals("0")) {
                            publishProgress("Сервер қабул қилмоқда...");
                            continue;
                        }
                        // сервер маълумотни тайёрлаяпти
                        if (qur.equals("1")) {
                            publishProgress("Сервердан маълумот келмоқда...");
                            continue;
                        }

                        // жавоб келди ([^] рўйхат учун ажратувчи белги)
                        List<String> v_list = Arrays.asList(qur.split("\\^", -1));
                        if (v_list.size() > 0) {
                            // массивнинг 1-элементидан бошлаб қабул қилиб оламиз
                            for (int i = 0; i < v_list.size(); i++) {
                                String qiy = v_list.get(i);
                                try {
                                    // агар элемент бўш бўлса
                                    if (qiy.equals("") || qiy.equals("0")) {
                                        continue;
                                    }

                                    // қиймат ичида ~ ажратувчи бор ёки йўқлигини текшириб оляпмиз
                                    // бўлмаса демак келган маълумот хато ҳисобланади
                                    List<String> javob = Arrays.asList(qiy.split("~", -1));
                                    // An entry needs three parts. For example, "12~Name~340" gives
                                    // id "12", name "Name" and qoldiq "340". A two-part entry is
                                    // dropped here, although Stanok_olish would accept it.
                                    if (javob.size() > 2) {
                                        String stanok_id = javob.get(0); // маълумот ажратилди
                                        String stanok_nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                        String shot = javob.get(2).replace("'", "`").replace("\"", "`");
                                        // маълумотлар рўйхатга тўлидирилди
                                        Volocheniya_stanok_list katanka = new Volocheniya_stanok_list(stanok_id, stanok_nomi, shot);
                                        katanka_list.add(katanka);
                                    }
                                } catch (Exception er) {
                                    Splash.XATOLIK_YOZISH(er, context);
                                }
                            }
                            return "ok";
                        } else {
                            // хато мавжуд ва тсикл тухатилсин
                            tugadi = false;
                            continue;
                        }
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, context);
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
                // агар маълумотлар тўлиқ олинса
                if (result.equals("ok")) {
                    // dialog ишга туширилади
                    Dialog dialog = new Dialog(context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // Uses the shared dialog_royh layout, titled as the katanka list. A pick here
                    // resets the later artikul step.
                    dialog.setContentView(R.layout.dialog_royh);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);
                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    ListView gridView = dialog.findViewById(R.id.listView);
                    TextView txt_oyna_nomi = dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_oyna_nomi.setText("Катанкалар рўйхати");

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    Volocheniya_stanok_adapter adapter = new Volocheniya_stanok_adapter(context, R.layout.item_royh, katanka_list);
                    gridView.setAdapter(adapter);
                    // бирор бир элемент танланганда шу ерга тушади
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (adapter.getCount() > 0 && position >= 0) {
                                tanlanganKatanka = adapter.getItem(position);
                                txt_katanka.setText(tanlanganKatanka.getNomi());
                                // A new katanka clears tanlanganArtikul, its label and the qoldiq
                                // label, because the artikul list was fetched with the previous
                                // katanka's id and qoldiq. The artikul must be picked again before
                                // saving.
                                tanlanganArtikul = null;
                                txt_artikul.setText("");
                                txt_katanka_qoldiq.setText("");
                                dialog.dismiss();
                            }
                        }
                    });

                    //EditText - қидириш жойи
                    EditText edt_search = dialog.findViewById(R.id.edt_search);

                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View view, int i, KeyEvent keyEvent) {
                            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_ENTER) {  // кнопка босилганда ишга тушади
                                Splash.hideKeyboard(context);
                                return true;
                            }
                            return false;
                        }
                    });
                    // сўзлар ръйхат Edit text да ўзгарганда шу ерга тушади
                    // фильтрга сўзлар юборилади
                    edt_search.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            if (s.length() > 0 && !s.toString().substring(s.length() - 1).equals(" ")) {
                                // рўйхатда қидириш бошланади
                                adapter.getFilter().filter(s.toString().trim());
                            } else {
                                // рўйхатда қидириш бошланади
                                adapter.getFilter().filter(s);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });

                    // dialog очилади
                    dialog.show();
                } else if (result.equals("inter")) {
                    Snackbar snackbar = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                } else {
                    Snackbar snackbar = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }

    /**
     * Post-and-poll task with request code "2_3". It reads tanlanganKatanka and tanlanganSklad on
     * the background thread when it builds the request, and it fills artikul_list from three-part
     * entries.
     */
    private class Artikul_olish extends AsyncTask<String, String, String> {
        boolean tugadi = true;
        Prog_dialog dialog2;
        Context context;

        Artikul_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                // олинган 2рўйхатни тозалаймиз
                artikul_list.clear();

                tugadi = true;
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        tugadi = false; // юборишни тухатаман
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
            String id;
            try {
                // "0" is sent when no sklad was picked.
                String sklad_id = "0";
                if (tanlanganSklad != null) {
                    sklad_id = tanlanganSklad.getId();
                }

                // The data is the katanka id, katanka qoldiq and sklad id joined by "^". For
                // example, katanka "12" with qoldiq "340" and no sklad gives "12^340^0".
                id = ConnectionClass.Insert_savol("2_3", tanlanganKatanka.getId() + "^" + tanlanganKatanka.getQoldiq() + "^" + sklad_id, context);
                if (id == null || id.equals("") || id.equals("no_c") || id.equals("no")) {
                    return "no";
                }

                // маълумот серверга муваффақиятли жўнатилди
                publishProgress("Маълумот жўнатилди...");

            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
                return "no";
            }

            try {
                while (tugadi) { // интернет мавжуд ёки йўқлигини текшириш шу шартга қараб ишлайди
                    if (!Splash.i_s_o_n(context)) { // агар интернет мавжуд бўлмаса
                        tugadi = false;
                        return "inter";
                    }
                    String qur = ConnectionClass.Get_javob(id, context);
                    if (qur == null || qur.equals("no") || qur.equals("no_c")) {
                        // 0.5 сонияга тухтаймиз
                        Thread.sleep(500);
                        continue;
                    }
                    try {
                        // сервер хозирча қабул қилмаяпти
                        if (qur.equals("0")) {
                            publishProgress("Сервер қабул қилмоқда...");
                            continue;
                        }
                        // сервер маълумотни тайёрлаяпти
                        if (qur.equals("1")) {
                            publishProgress("Сервердан маълумот келмоқда...");
                            continue;
                        }

                        // жавоб келди ([^] рўйхат учун ажратувчи белги)
                        List<String> v_list = Arrays.asList(qur.split("\\^", -1));
                        if (v_list.size() > 0) {
                            // массивнинг 1-элементидан бошлаб қабул қилиб оламиз
                            for (int i = 0; i < v_list.size(); i++) {
                                String qiy = v_list.get(i);
                                try {
                                    // агар элемент бўш бўлса
                                    if (qiy.equals("") || qiy.equals("0")) {
                                        continue;
                                    }

                                    // қиймат ичида ~ ажратувчи бор ёки йўқлигини текшириб оляпмиз
                                    // бўлмаса демак келган маълумот хато ҳисобланади
                                    List<String> javob = Arrays.asList(qiy.split("~", -1));
                                    if (javob.size() > 2) {
                                        String id_ = javob.get(0);
                                        // The name is kept as received. Only the third part has
                                        // apostrophes and double quotes turned into "`".
                                        String nomi = javob.get(1);
                                        // қолдиқ ҳисобланади
                                        String shot = javob.get(2).replace("'", "`").replace("\"", "`");
                                        // маълумотлар рўйхатга тўлидирилди
                                        Volocheniya_stanok_list katanka = new Volocheniya_stanok_list(id_, nomi, shot);
                                        artikul_list.add(katanka);
                                    }
                                } catch (Exception er) {
                                    Splash.XATOLIK_YOZISH(er, context);
                                }
                            }
                            return "ok";
                        } else {
                            // хато мавжуд ва тсикл тухатилсин
                            tugadi = false;
                            continue;
                        }
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, context);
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
                // агар маълумотлар тўлиқ олинса
                if (result.equals("ok")) {
                    // dialog ишга туширилади
                    Dialog dialog = new Dialog(context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // This dialog uses its own layouts, dialog_royh_sim_veshilkalik for the dialog
                    // and item_sim_vishelkalik for the rows, unlike the other list dialogs.
                    dialog.setContentView(R.layout.dialog_royh_sim_veshilkalik);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);
                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    ListView gridView = dialog.findViewById(R.id.listView);
                    TextView txt_oyna_nomi = dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_oyna_nomi.setText("Артикуллар рўйхати");

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    // Each row uses the three-part items, so the layout can show the qoldiq next
                    // to the name.
                    Volocheniya_stanok_adapter adapter = new Volocheniya_stanok_adapter(context, R.layout.item_sim_vishelkalik, artikul_list);
                    gridView.setAdapter(adapter);
                    // бирор бир элемент танланганда шу ерга тушади
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (adapter.getCount() > 0 && position >= 0) {
                                // The artikul's qoldiq is shown in txt_katanka_qoldiq through
                                // Decimal_formatter. The raw, unformatted value goes into the
                                // summaries and the save request.
                                tanlanganArtikul = adapter.getItem(position);
                                txt_artikul.setText(tanlanganArtikul.getNomi());
                                txt_katanka_qoldiq.setText(Decimal_formatter.getDecimalFormattedString(tanlanganArtikul.getQoldiq()));
                                dialog.dismiss();
                            }
                        }
                    });

                    //EditText - қидириш жойи
                    EditText edt_search = dialog.findViewById(R.id.edt_search);

                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View view, int i, KeyEvent keyEvent) {
                            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_ENTER) {  // кнопка босилганда ишга тушади
                                Splash.hideKeyboard(context);
                                return true;
                            }
                            return false;
                        }
                    });
                    // сўзлар ръйхат Edit text да ўзгарганда шу ерга тушади
                    // фильтрга сўзлар юборилади
                    edt_search.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            if (s.length() > 0 && !s.toString().substring(s.length() - 1).equals(" ")) {
                                // рўйхатда қидириш бошланади
                                adapter.getFilter().filter(s.toString().trim());
                            } else {
                                // рўйхатда қидириш бошланади
                                adapter.getFilter().filter(s);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });

                    // dialog очилади
                    dialog.show();
                } else if (result.equals("inter")) {
                    Snackbar snackbar = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                } else {
                    Snackbar snackbar = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }

    // складлар рўйхатини серверга сўраш классимиз
    private class Sklad_Olish extends AsyncTask<String, String, String> {
        /**
         * Sklad step used only for department id "6". It sends request code "2_4" with the
         * department id, fills sklad_list from three-part entries, and a pick chains into
         * Katanka_olish.
         */
        boolean tugadi = true;
        Prog_dialog dialog2;
        Context context;
        /**
         * The department id is kept so that the chained Katanka_olish key can start with it.
         */
        String bolim;

        Sklad_Olish(Context context, String bolim) {
            this.context = context;
            this.bolim = bolim;
        }

        @Override
        protected void onPreExecute() {
            try {
                // олинган 2рўйхатни тозалаймиз
                sklad_list.clear();

                tugadi = true;
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        tugadi = false; // юборишни тухатаман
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
            String id;
            try {
                // The request data is only the department id. The sklad choice is sent later,
                // inside the Katanka_olish key.
                id = ConnectionClass.Insert_savol("2_4", bolim, context);
                if (id == null || id.equals("") || id.equals("no_c") || id.equals("no")) {
                    return "no";
                }

                // маълумот серверга муваффақиятли жўнатилди
                publishProgress("Маълумот жўнатилди...");

            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
                return "no";
            }

            try {
                while (tugadi) { // интернет мавжуд ёки йўқлигини текшириш шу шартга қараб ишлайди
                    if (!Splash.i_s_o_n(context)) { // агар интернет мавжуд бўлмаса
                        tugadi = false;
                        return "inter";
                    }
                    String qur = ConnectionClass.Get_javob(id, context);
                    if (qur == null || qur.equals("no") || qur.equals("no_c")) {
                        // 0.5 сонияга тухтаймиз
                        Thread.sleep(500);
                        continue;
                    }
                    try {
                        // сервер хозирча қабул қилмаяпти
                        if (qur.equals("0")) {
                            publishProgress("Сервер қабул қилмоқда...");
                            continue;
                        }
                        // сервер маълумотни тайёрлаяпти
                        if (qur.equals("1")) {
                            publishProgress("Сервердан маълумот келмоқда...");
                            continue;
                        }

                        // жавоб келди ([^] рўйхат учун ажратувчи белги)
                        List<String> v_list = Arrays.asList(qur.split("\\^", -1));
                        if (v_list.size() > 0) {
                            // массивнинг 1-элементидан бошлаб қабул қилиб оламиз
                            for (int i = 0; i < v_list.size(); i++) {
                                String qiy = v_list.get(i);
                                try {
                                    // агар элемент бўш бўлса
                                    if (qiy.equals("") || qiy.equals("0")) {
                                        continue;
                                    }

                                    // қиймат ичида ~ ажратувчи бор ёки йўқлигини текшириб оляпмиз
                                    // бўлмаса демак келган маълумот хато ҳисобланади
                                    List<String> javob = Arrays.asList(qiy.split("~", -1));
                                    // Three parts are needed: id, name and qoldiq. The qoldiq is
                                    // reused as the third piece of the chained katanka key.
                                    if (javob.size() > 2) {
                                        String stanok_id = javob.get(0); // маълумот ажратилди
                                        String stanok_nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                        String shot = javob.get(2).replace("'", "`").replace("\"", "`");
                                        // маълумотлар рўйхатга тўлидирилди
                                        Volocheniya_stanok_list katanka = new Volocheniya_stanok_list(stanok_id, stanok_nomi, shot);
                                        sklad_list.add(katanka);
                                    }
                                } catch (Exception er) {
                                    Splash.XATOLIK_YOZISH(er, context);
                                }
                            }
                            return "ok";
                        } else {
                            // хато мавжуд ва тсикл тухатилсин
                            tugadi = false;
                            continue;
                        }
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, context);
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
                // агар маълумотлар тўлиқ олинса
                if (result.equals("ok")) {
                    // dialog ишга туширилади
                    Dialog dialog = new Dialog(context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_royh);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);
                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    ListView gridView = dialog.findViewById(R.id.listView);
                    TextView txt_oyna_nomi = dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_oyna_nomi.setText("Складлар рўйхати");

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    Volocheniya_stanok_adapter adapter = new Volocheniya_stanok_adapter(context, R.layout.item_royh, sklad_list);
                    gridView.setAdapter(adapter);
                    // бирор бир элемент танланганда шу ерга тушади
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (adapter.getCount() > 0 && position >= 0) {
                                // The sklad is stored before the katanka request starts. Its id is
                                // sent again with the artikul request and the save request.
                                tanlanganSklad = adapter.getItem(position);
                                // The key joins department, sklad id and sklad qoldiq with "|".
                                // For example, department "6" with sklad "3" and qoldiq "100"
                                // gives "6|3|100".
                                Katanka_olish stanok_olish = new Katanka_olish(shu_context, bolim + "|" + tanlanganSklad.getId() + "|" + tanlanganSklad.getQoldiq());
                                stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                // The sklad dialog closes at once. The katanka dialog follows when
                                // the chained task finishes.
                                dialog.dismiss();
                            }
                        }
                    });

                    //EditText - қидириш жойи
                    EditText edt_search = dialog.findViewById(R.id.edt_search);

                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View view, int i, KeyEvent keyEvent) {
                            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_ENTER) {  // кнопка босилганда ишга тушади
                                Splash.hideKeyboard(context);
                                return true;
                            }
                            return false;
                        }
                    });
                    // сўзлар ръйхат Edit text да ўзгарганда шу ерга тушади
                    // фильтрга сўзлар юборилади
                    edt_search.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            if (s.length() > 0 && !s.toString().substring(s.length() - 1).equals(" ")) {
                                // рўйхатда қидириш бошланади
                                adapter.getFilter().filter(s.toString().trim());
                            } else {
                                // рўйхатда қидириш бошланади
                                adapter.getFilter().filter(s);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });

                    // dialog очилади
                    dialog.show();
                } else if (result.equals("inter")) {
                    Snackbar snackbar = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                } else {
                    Snackbar snackbar = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }

    /**
     * Sends the finished document through one ConnectionClass.Insert_document call, with no
     * polling. Any non-empty reply other than "no" or "no_c" counts as success. That reply is kept
     * as doc_vaqti for the local history row.
     */
    private class Saqlash_jonat extends AsyncTask<String, String, String> {
        Prog_dialog dialog2;
        Context context;
        boolean tugadi = true;
        /**
         * Values fixed when the save button was pressed. doc_vaqti stays "" until a successful
         * reply fills it.
         */
        String jarayon = "", bolim = "", malumot = "", doc_vaqti = "", smena = "", izox = "";

        /**
         * Receives the note, smena, plain summary and the two labels exactly as btn_saqlash built
         * them at tap time.
         */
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
                // Same cancel wiring as the list tasks, with the saving progress text.
                dialog2 = new Prog_dialog(context, "Маълумот сақланмоқда...", false);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        tugadi = false; // юборишни тухатаман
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

                // The request line is built on the background thread from the activity's current
                // picks, qaysi_smena and user_id. The note is taken from this task's izox field.
                String sklad_id = "0";
                if (tanlanganSklad != null) {
                    sklad_id = tanlanganSklad.getId();
                }

                // After "22_1^" come ten fields joined by "|": smena, user_id, stanok id, katanka
                // id, katanka qoldiq, sklad id or "0", artikul id, artikul qoldiq, operator id and
                // note. For example, smena "2", user "7", stanok "5", katanka "12"/"340", no
                // sklad, artikul "9"/"15", operator "4" and note "ok" give
                // "22_1^2|7|5|12|340|0|9|15|4|ok".
                String sorov = "22_1^" + qaysi_smena + "|" +
                        user_id + "|" +
                        tanlanganStanok.getId() + "|" +
                        tanlanganKatanka.getId() + "|" +
                        tanlanganKatanka.getQoldiq() + "|" +
                        sklad_id + "|" +
                        tanlanganArtikul.getId() + "|" +
                        tanlanganArtikul.getQoldiq() + "|" +
                        tanlanganOperator.getId() + "|" +
                        izox;

                try {
                    String javobKaliti = ConnectionClass.Insert_document(sorov, user_fio, bolim, jarayon, malumot, context);
                    // A null, empty, "no" or "no_c" reply falls through to the final "no".
                    if (javobKaliti != null && !javobKaliti.equals("") && !javobKaliti.equals("no_c") && !javobKaliti.equals("no")) {
                        // маълумот серверга муваффақиятли жўнатилди
                        // унинг серверга келган вақтини қабул қилиб оламиз
                        doc_vaqti = javobKaliti;
                        return "ok";
                    }
                } catch (Exception e) {
                    // Both failures are logged with the activity context, and the task ends with
                    // "no".
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, shu_context);
            }

            return "no";
        }

        @Override
        protected void onPostExecute(String bz) {
            try {
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
                // On success the summary goes to Splash.Doc_saqlandi, and a history row is
                // inserted locally with the server reply as its time. Then a toast shows and the
                // screen closes. A failed local insert is logged but does not stop the toast or
                // the finish call.
                if (bz.equals("ok")) {
                    Splash.Doc_saqlandi(malumot);
                    Splash.Mal_ulanish(context);
                    // The six values are bound to the ? placeholders in column order: user_id,
                    // fio, bolim, jarayon, malumot, vaqti. Id is given as NULL.
                    String sql = "INSERT INTO " + Splash.tb_tarixi + " (Id, user_id, fio, bolim, jarayon, malumot, vaqti) VALUES (NULL, ?, ?, ?, ?, ?, ?)";
                    try {
                        Splash.sDBHPR.m_q_sh_6_t_k(user_id, user_fio, bolim, jarayon, malumot, doc_vaqti, sql);
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    Splash.Mal_uzish();
                    // The toast uses the application context, so it can outlive the activity that
                    // finish closes on the next line.
                    Toast.makeText(getApplicationContext(), "Муваффақиятли сақланди!", Toast.LENGTH_SHORT).show();

                    finish();
                } else if (bz.equals("inter")) {
                    Snackbar snackbar = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                } else {
                    // Any result other than "ok" leaves the form filled, so saving can be tried
                    // again without picking everything anew.
                    Snackbar snackbar = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }
}
