/*
 * Lets a user fill in and save one record: an operator picked from the local tb_operator table, a
 * section and then a katanka fetched from the server, an artikul fetched for that katanka, a shift
 * and a free-text note. Katanka_olish and Artikul_olish share the activity's selection fields and
 * its two public lists. Each clears and refills a list, then shows it in a searchable dialog whose
 * item click stores the choice. A katanka must be chosen before the artikul lookup runs, and
 * choosing a new one clears the artikul. Saving checks all four choices and hands a Saqlash_jonat
 * task to Splash.Saqlash_dialog2.
 */
package com.valmera.gold_valley_zavod.Skinfast.ustanovka;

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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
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

import static com.valmera.gold_valley_zavod.Splash.XATOLIK_YOZISH;
import static com.valmera.gold_valley_zavod.Splash.hideKeyboard;
import static com.valmera.gold_valley_zavod.Splash.i_s_o_n;
import static com.valmera.gold_valley_zavod.Splash.tb_operator;
import static com.valmera.gold_valley_zavod.Splash.tb_tarixi;

/**
 * All state lives in plain fields. The tanlanganOperator, tanlanganKatanka and tanlanganArtikul
 * fields hold the current picks, and qaysi_smena holds the shift. The background tasks read these
 * fields directly when they run.
 */
public class Skinfast_ustanovka extends AppCompatActivity {

    ImageView btn_ortga;
    EditText edt_izox;
    FButton btn_saqlash;
    /**
     * Created in onCreate and consulted by onTouchEvent for every touch that reaches the activity.
     */
    private SwipeBackController swipeBackController;
    TextView txt_artikul,txt_katanka, txt_katanka_qoldiq, txt_operator;
    CardView btn_katanka,btn_artikul, btn_operator;

    /**
     * Filled by Katanka_olish on a worker thread after being cleared on the UI thread in its
     * onPreExecute. Each entry holds an id, a name and a third value read through getQoldiq, which
     * the save request sends as the katanka's qoldiq.
     */
    public ArrayList<Volocheniya_stanok_list> katanka_list = new ArrayList<>();
    /**
     * Filled the same way by Artikul_olish. When an entry is picked, its getQoldiq value is shown
     * in txt_katanka_qoldiq, and it is also sent in the save request.
     */
    public ArrayList<Volocheniya_stanok_list> artikul_list = new ArrayList<>();

    /**
     * Empty means no shift has been chosen. The three shift buttons set it to "1", "2" or "3", and
     * save stops with a snackbar while it is empty.
     */
    String qaysi_smena = "";
    /**
     * Null until an operator is clicked in the operator dialog; save refuses to run while it is
     * null.
     */
    MalumotRoyhList tanlanganOperator = null;
    /**
     * Both stay null until picked. tanlanganArtikul is reset to null whenever a new katanka is
     * picked, so an artikul from a previous katanka is not kept.
     */
    Volocheniya_stanok_list tanlanganKatanka = null, tanlanganArtikul = null;
    LinearLayout btn_smena_1,  btn_smena_2,  btn_smena_3,btn_smena;

    /**
     * The activity itself, kept so the anonymous listeners and inner tasks can pass it wherever a
     * Context or Activity is needed.
     */
    Activity shu_context;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The swipe controller gets the event first. When it reports the event as handled, the
        // activity's default touch handling is skipped.
        if (swipeBackController.processEvent(event)){
            return true;
        }
        return super.onTouchEvent(event);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skinfast_ustanovka);

        shu_context = this;
        swipeBackController = new SwipeBackController(this);

        btn_ortga = findViewById(R.id.btn_ortga);
        edt_izox = findViewById(R.id.edt_izox);
        btn_saqlash =findViewById(R.id.btn_saqlash);


        txt_artikul = findViewById(R.id.txt_artikul);
        txt_katanka = findViewById(R.id.txt_katanka);
        btn_katanka = findViewById(R.id.btn_katanka);
        txt_katanka_qoldiq = findViewById(R.id.txt_katanka_qoldiq);
        btn_artikul = findViewById(R.id.btn_artikul);
        btn_smena_1 = findViewById(R.id.btn_smena_1);
        btn_smena_2 = findViewById(R.id.btn_smena_2);
        btn_smena_3 = findViewById(R.id.btn_smena_3);

        btn_operator = findViewById(R.id.btn_operator);
        txt_operator = findViewById(R.id.txt_operator);
        btn_smena = findViewById(R.id.btn_smena);

        // The back arrow closes the screen without saving anything.
        btn_ortga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The three shift buttons act as a radio group. Each click gives the clicked button its
        // selected background, resets the other two to their plain background, and stores the
        // shift number in qaysi_smena.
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

        // Builds a fresh operator dialog on each click and loads every row of tb_operator from the
        // local database, so changes to that table show up the next time the dialog opens.
        btn_operator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(shu_context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_royh);
                // Touching outside the dialog does not close the list, but the back key still
                // cancels it because the dialog stays cancelable.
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

                // The adapter is created over the empty list first and is notified after the rows
                // are added below.
                ArrayList<MalumotRoyhList> malumotList = new ArrayList<MalumotRoyhList>();
                MalumotRoyhAdapter adapter = new MalumotRoyhAdapter(shu_context, R.layout.item_royh, malumotList);
                gridView.setAdapter(adapter);

                String sql = "SELECT user_id, fio FROM "+tb_operator;
                // The connection is opened before the query and closed by Mal_uzish only after the
                // cursor has been read and closed.
                Splash.Mal_ulanish(shu_context);
                Cursor cursor = Splash.sDBHPR.getData(sql);
                // The count check guards the do-while, which reads the row under the cursor before
                // it moves. With zero rows nothing is added and the dialog opens with an empty
                // list.
                if(cursor != null && cursor.getCount()>0){
                    cursor.moveToFirst();

                    do {
                        String Id = cursor.getString(0);
                        String nomi = cursor.getString(1);

                        malumotList.add(new MalumotRoyhList(Id,nomi));
                    }while (cursor.moveToNext());
                }
                if (cursor != null) cursor.close();
                Splash.Mal_uzish();


                adapter.notifyDataSetChanged();
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Clicks are ignored when the adapter has no rows or the position is
                        // negative. Otherwise the clicked operator is stored, its name is shown
                        // and the dialog is closed.
                        if (adapter.getCount()>0 && i>=0){
                            tanlanganOperator = adapter.getItem(i);
                            txt_operator.setText(tanlanganOperator.getNomi());
                            dialog.dismiss();

                        }
                    }
                });

                final EditText edt_search = dialog.findViewById(R.id.edt_search);

                // Enter on key-down only hides the keyboard and is consumed. Every other key event
                // returns false and goes through normal handling.
                edt_search.setOnKeyListener(new View.OnKeyListener(){
                    public boolean onKey(View v, int keyCode, KeyEvent event){
                        if (event.getAction() == KeyEvent.ACTION_DOWN){
                            if (keyCode == KeyEvent.KEYCODE_ENTER){
                                hideKeyboard(shu_context);
                                return true;
                            }
                        }
                        return false;
                    }
                });

                edt_search.addTextChangedListener(new TextWatcher() {
                    public void afterTextChanged(Editable editable) {}
                    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
                    public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                        // Search text that does not end in a space is trimmed before filtering, so
                        // "  ab" filters as "ab". Text ending in a space, or empty text, goes to
                        // the filter unchanged, so "ab " keeps its trailing space.
                        if (cs.length() > 0 && !cs.toString().substring(cs.length() - 1).equals(" ")){

                            adapter.getFilter().filter(cs.toString().trim());
                        }else{
                            adapter.getFilter().filter(cs);
                        }
                    }
                });
                dialog.show();
            }
        });

        // Shows a fixed two-entry section list. Picking a section starts Katanka_olish with that
        // entry's id, "1" or "2", and closes the dialog.
        btn_katanka.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Any exception while building the dialog is passed to XATOLIK_YOZISH instead of
                // escaping the click handler.
                try {

                    final Dialog dialog = new Dialog(shu_context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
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
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    // The two sections are written in code, not loaded. Their ids become the whole
                    // payload of the katanka query.
                    ArrayList<Volocheniya_stanok_list> bolimlar = new ArrayList<Volocheniya_stanok_list>();
                    bolimlar.add(new Volocheniya_stanok_list("1","Фосфатизация"));
                    bolimlar.add(new Volocheniya_stanok_list("2","Скинфаст"));

                    Volocheniya_stanok_adapter adapter = new Volocheniya_stanok_adapter(shu_context, R.layout.item_royh, bolimlar);
                    gridView.setAdapter(adapter);


                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            if (adapter.getCount()>0 && i>=0){
                                Volocheniya_stanok_list bolim = adapter.getItem(i);

                                // The lookup runs on the thread pool executor, so it does not
                                // queue behind AsyncTasks started with plain execute, which share
                                // one serial executor.
                                Katanka_olish stanok_olish = new Katanka_olish(shu_context, bolim.getId());
                                stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                                // The section dialog closes at once. Katanka_olish then shows its
                                // own progress dialog, followed by the katanka list.
                                dialog.dismiss();
                            }
                        }
                    });

                    final EditText edt_search = dialog.findViewById(R.id.edt_search);

                    edt_search.setOnKeyListener(new View.OnKeyListener(){
                        public boolean onKey(View v, int keyCode, KeyEvent event){
                            if (event.getAction() == KeyEvent.ACTION_DOWN){
                                if (keyCode == KeyEvent.KEYCODE_ENTER){
                                    hideKeyboard(shu_context);
                                    return true;
                                }
                            }
                            return false;
                        }
                    });

                    edt_search.addTextChangedListener(new TextWatcher() {
                        public void afterTextChanged(Editable editable) {}
                        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
                        public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                            if (cs.length() > 0 && !cs.toString().substring(cs.length() - 1).equals(" ")){

                                adapter.getFilter().filter(cs.toString().trim());
                            }else{
                                adapter.getFilter().filter(cs);
                            }
                        }
                    });
                    dialog.show();
                }
                catch (Exception e){
                    XATOLIK_YOZISH(e, shu_context);
                }
            }
        });

        // The artikul lookup needs a katanka, because Artikul_olish sends the chosen katanka's id
        // and qoldiq. Without a katanka, a snackbar anchored to the katanka button is shown and no
        // task starts.
        btn_artikul.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    if (tanlanganKatanka == null){
                        Splash.ShowSnackbar(shu_context, btn_katanka, "Илтимос катанка танланг!");
                        return;
                    }

                    Artikul_olish stanok_olish = new Artikul_olish(shu_context);
                    stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                catch (Exception e){
                    XATOLIK_YOZISH(e, shu_context);
                }
            }
        });

        // The checks run in a fixed order: katanka, artikul, operator, shift. The first missing
        // value shows a snackbar anchored to its own control and stops the save.
        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tanlanganKatanka == null){
                    Splash.ShowSnackbar(shu_context, btn_katanka, "Илтимос станок танланг!");
                    return;
                }

                if (tanlanganArtikul == null){
                    Splash.ShowSnackbar(shu_context, btn_artikul, "Илтимос вышелка танланг!");
                    return;
                }
                if (tanlanganOperator == null){
                    Splash.ShowSnackbar(shu_context, btn_operator, "Илтимос оператор танланг!");
                    return;
                }
                if (qaysi_smena.equals("")){
                    Splash.ShowSnackbar(shu_context, btn_smena, "Илтимос смена танланг!");
                    return;
                }
                // Section and process are fixed for this screen. They go into the request, the
                // confirmation dialog and the local history row.
                String jarayon = "Сим қўйиш",bolim = "Скинфаст";
                // The note is trimmed, and its ', | and ^ characters are replaced, because | and ^
                // separate fields in the request built by Saqlash_jonat. For example, a|b^c
                // becomes a/b/c.
                String izox = edt_izox.getText().toString().trim().replace("'","`").replace("|", "/").replace("^", "/");

                // This is the plain-text summary of the six values; its qoldiq line uses the
                // artikul's value. Saqlash_jonat passes it to Insert_document, Splash.Doc_saqlandi
                // and the history row.
                String malumot = String.format("Катанка -> %s\nАртикул -> %s\nКолдик -> %s\nСмена -> %s\nОператор -> %s\nИзох -> %s"
                        , tanlanganKatanka.getNomi(),
                        tanlanganArtikul.getNomi(),tanlanganArtikul.getQoldiq(),
                        qaysi_smena,tanlanganOperator.getNomi(),
                        izox);

                // The same six values as HTML for Saqlash_dialog2. The arrow is written as "-&gt;"
                // so it is not read as markup.
                String html_malumot = String.format("<pre><strong>Катанка -&gt;</strong> %s<br /><strong>Артикул -&gt;</strong> %s<br /><strong>Колдик -&gt;</strong> %s<br /><strong>Смена -&gt;</strong> %s<br /><strong>Оператор -&gt;</strong> %s<br /><strong>Изох -&gt;</strong> %s</pre>"
                        , tanlanganKatanka.getNomi(),
                        tanlanganArtikul.getNomi(),tanlanganArtikul.getQoldiq(),
                        qaysi_smena,tanlanganOperator.getNomi(),
                        izox);

                // The task is only built here; this method does not execute it. The task and the
                // HTML summary go to Splash.Saqlash_dialog2 together with user_fio, which onResume
                // loaded.
                Saqlash_jonat saqlash_jonat = new Saqlash_jonat(shu_context,  izox, qaysi_smena, malumot, bolim, jarayon);
                Splash.Saqlash_dialog2(shu_context, saqlash_jonat,bolim,user_fio,jarayon,html_malumot);


            }
        });
    }

    /**
     * Loaded from shared preferences in onResume, with an empty string when a key is missing.
     * user_id goes into the save request and history row; user_fio goes into the dialog, the
     * request call and the history row.
     */
    String user_id="",user_fio="";

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The values are read again on every resume, so they match what the settings store
            // holds each time the screen comes back.
            SharedPreferences setting2 = getSharedPreferences(Splash.Shared_sozlama, 0);
            user_id = setting2.getString("id","");
            user_fio = setting2.getString("fio","");

            // A Splash update check is started on each resume. Any exception is logged instead of
            // stopping the activity.
            new Splash.Check_update(shu_context).execute();
        }
        catch (Exception e){
            XATOLIK_YOZISH(e, shu_context);
        }

    }

    /**
     * Sends the record to the server and, on success, copies it into the local history table. When
     * doInBackground runs, it reads the activity's current selection fields, qaysi_smena and
     * user_id.
     */
    @SuppressLint("StaticFieldLeak")
    private class Saqlash_jonat extends AsyncTask<String, String, String> {

        Context context;
        Prog_dialog dialog2;
        boolean tugadi = true;

        /**
         * doc_vaqti receives the server reply from a successful insert and is written as the vaqti
         * column of the history row.
         */
        String jarayon = "",bolim = "",malumot = "", doc_vaqti = "",izox = "",smena;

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
                // The progress dialog stays up for the whole request and is dismissed first thing
                // in onPostExecute.
                dialog2 = new Prog_dialog(context,"Маълумот сақланмоқда...",false);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        tugadi = false;
                    }
                });
                dialog2.show();

            }
            catch (Exception e){
                XATOLIK_YOZISH(e, context);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The request is the "55_1^" prefix followed by eight |-separated values. With
                // shift 2, user 14, katanka qoldiq 500 and id 3, artikul id 9 and qoldiq 120,
                // operator 5 and note ok, it reads 55_1^2|14|500|3|9|120|5|ok.
                String sorov = "55_1^";
                sorov += qaysi_smena+"|"+user_id+"|"+tanlanganKatanka.getQoldiq()+"|"+tanlanganKatanka.getId()+
                        "|"+tanlanganArtikul.getId()+"|"+tanlanganArtikul.getQoldiq()+"|"+tanlanganOperator.getId()+"|"+izox;

                try {
                    String k_a_j = ConnectionClass.Insert_document(sorov,user_fio, bolim,
                            jarayon, malumot, context);
                    // Any non-null, non-empty reply other than "no_c" or "no" counts as success
                    // and is kept as the document time. Every other outcome, including an
                    // exception, falls through to "no".
                    if(k_a_j != null && !k_a_j.equals("") && !k_a_j.equals("no_c") && !k_a_j.equals("no")){

                        doc_vaqti = k_a_j;
                        return "ok";
                    }
                }
                catch (Exception e){
                    XATOLIK_YOZISH(e,shu_context);
                }
            } catch (Exception e) {
                XATOLIK_YOZISH(e,shu_context);
            }
            return "no";
        }

        @Override
        protected void onPostExecute(String result) {

            try{
                // The progress dialog is closed whatever the result.
                if(dialog2 != null){dialog2.dismiss();}
                if(result.equals("ok")){

                    // On success the plain summary goes to Splash.Doc_saqlandi. It is then written
                    // to tb_tarixi through six bound parameters with the Id column left NULL, and
                    // the screen finishes.
                    Splash.Doc_saqlandi(malumot);

                    String sql = "INSERT INTO "+tb_tarixi+" (Id, user_id, fio, bolim, jarayon, malumot, " +
                            "vaqti) VALUES (NULL, ?, ?, ?, ?, ?, ?)";
                    Splash.Mal_ulanish(context);
                    // A failing history insert is only logged. The connection is still closed, and
                    // the success toast and finish still run.
                    try {
                        Splash.sDBHPR.m_q_sh_6_t_k(user_id,user_fio,bolim,
                                jarayon,malumot,doc_vaqti,sql);
                    }
                    catch (Exception e){
                        XATOLIK_YOZISH(e,shu_context);
                    }
                    Splash.Mal_uzish();

                    Toast.makeText(getApplicationContext(),"Муваффақиятли сақланди!",Toast.LENGTH_SHORT).show();
                    finish();
                }
                else{
                    // On failure the screen stays open and a snackbar is shown anchored to the
                    // activity's back button.
                    if(result.equals("inter")){

                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    }
                    else{
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    }
                }
            }
            catch (Exception er){
                XATOLIK_YOZISH(er,context);
            }
        }
    }

    /**
     * Asks the server for the artikuls of the chosen katanka and shows them in a searchable
     * dialog. The query is queued with Insert_savol. doInBackground then polls Get_javob with the
     * returned key until a data reply arrives, the progress dialog is cancelled, or i_s_o_n
     * reports false.
     */
    @SuppressLint("StaticFieldLeak")
    private class Artikul_olish extends AsyncTask<String, String, String> {

        Context context;
        Prog_dialog dialog2;
        /**
         * Loop flag for doInBackground. The progress dialog's cancel listener sets it false, which
         * ends the polling with "no".
         */
        boolean tugadi = true;

        Artikul_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                // Cleared on the UI thread before the worker fills it, so rows from an earlier
                // lookup are dropped.
                artikul_list.clear();
                tugadi = true;
                dialog2 = new Prog_dialog(context,"Маълумот жўнатилмоқда...",true);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        tugadi = false;
                    }
                });
                dialog2.show();

            }
            catch (Exception e){
                XATOLIK_YOZISH(e, context);
            }
        }


        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Shows each stage message published by doInBackground in the progress dialog; only
            // values[0] is used.
            dialog2.set_Text(values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The "5_2" query carries the katanka id and its qoldiq joined by ^, for example
                // 3^500. The reply is a key used for polling. A null, empty, "no_c" or "no" reply
                // skips the loop, and the task returns "no".
                String k_a_j = ConnectionClass.Insert_savol("5_2",tanlanganKatanka.getId()+"^"+tanlanganKatanka.getQoldiq(), context);
                if(k_a_j != null && !k_a_j.equals("") && !k_a_j.equals("no_c") && !k_a_j.equals("no")){
                    publishProgress("Маълумот жўнатилди...");

                    // Polling loop. A reply of "0" or "1" only updates the progress text and polls
                    // again at once. Null, "no" or "no_c" waits 500 ms before the next poll. Any
                    // other reply is parsed as data.
                    while (tugadi){
                        // Checked before each poll. When i_s_o_n(context) is false, the loop stops
                        // with "inter".
                        if (!i_s_o_n(context)){
                            tugadi = false;
                            return "inter";
                        }
                        String qur = ConnectionClass.Get_javob(k_a_j, context);

                        if(qur != null && !qur.equals("no") && !qur.equals("no_c")){
                            try {
                                if(qur.equals("0")){
                                    publishProgress("Сервер қабул қилмоқда...");
                                }else{
                                    if(qur.equals("1")){
                                        publishProgress("Сервердан маълумот келмоқда...");
                                    }else{
                                        // Dastlab ajratilgan malumotni korsatilgan belgiga qarab listga joylaymiz
                                        List<String> v_list = Arrays.asList(qur.split("\\^",-1));
                                        // String.split returns at least one element, so any data
                                        // reply is parsed and ends the task with "ok". This
                                        // happens even when no entry is usable, in which case the
                                        // dialog shows an empty list.
                                        if (v_list.size()>0){
                                            for (int i=0; i<v_list.size();i++){
                                                String qiy = v_list.get(i);
                                                try {
                                                    // Entries that are empty or "0" are skipped. The
                                                    // rest are split on ~ and need at least three parts,
                                                    // so "9~A1~120" becomes id 9, name A1, qoldiq 120,
                                                    // while "9~A1" is dropped. Parts after the third are
                                                    // ignored.
                                                    if (!qiy.equals("") && !qiy.equals("0")) {
                                                        List<String> javob = Arrays.asList(qiy.split("~",-1));
                                                        if (javob.size()>2){
                                                            String id = javob.get(0);
                                                            String nomi = javob.get(1);
                                                            // Quotes in the qoldiq value are replaced with
                                                            // backticks. The id and name are kept as received.
                                                            String qoldiq = javob.get(2).replace("'","`").replace("\"","`");

                                                            artikul_list.add(new Volocheniya_stanok_list(id,nomi,qoldiq));
                                                        }
                                                    }
                                                }
                                                catch (Exception e){
                                                    // A bad entry is logged and skipped, and the
                                                    // remaining entries are still read.
                                                    XATOLIK_YOZISH(e,context);
                                                }
                                            }
                                            return "ok";
                                        }else tugadi = false;
                                    }
                                }
                            }
                            catch (Exception er){
                                XATOLIK_YOZISH(er, context);
                            }
                        }
                        else{
                            // Sleeps only after an empty or failure reply. An interrupt during the
                            // sleep is caught by the outer handler, and the task returns "no".
                            Thread.sleep(500);
                        }
                    }
                }
            } catch (Exception e) {
                XATOLIK_YOZISH(e,context);
            }
            return "no";
        }

        @Override
        protected void onPostExecute(String result) {
            try{
                // Dismissed in its own try, so a failure here does not stop the result handling
                // below.
                if(dialog2 != null){dialog2.dismiss();}
            }
            catch (Exception e){
                XATOLIK_YOZISH(e,context);
            }
            try{
                // On "ok" a new dialog lists artikul_list using the artikul-specific layouts.
                // Otherwise a snackbar anchored to the activity's back button shows one message
                // for "inter" and another for every other result.
                if(result.equals("ok")){
                    final Dialog dialog = new Dialog(context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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

                    // The adapter is built over the activity's artikul_list, the same list object
                    // the task just filled.
                    Volocheniya_stanok_adapter adapter = new Volocheniya_stanok_adapter(context, R.layout.item_sim_vishelkalik, artikul_list);
                    gridView.setAdapter(adapter);


                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // Storing the artikul also shows its name, and shows its qoldiq
                            // through Decimal_formatter in the qoldiq label; a later katanka pick
                            // clears both labels.
                            if (adapter.getCount()>0 && i>=0){
                                tanlanganArtikul = adapter.getItem(i);

                                txt_artikul.setText(tanlanganArtikul.getNomi());
                                txt_katanka_qoldiq.setText(Decimal_formatter.getDecimalFormattedString(tanlanganArtikul.getQoldiq()));
                                dialog.dismiss();
                            }
                        }
                    });

                    final EditText edt_search = dialog.findViewById(R.id.edt_search);

                    edt_search.setOnKeyListener(new View.OnKeyListener(){
                        public boolean onKey(View v, int keyCode, KeyEvent event){
                            if (event.getAction() == KeyEvent.ACTION_DOWN){
                                if (keyCode == KeyEvent.KEYCODE_ENTER){
                                    hideKeyboard(context);
                                    return true;
                                }
                            }
                            return false;
                        }
                    });

                    edt_search.addTextChangedListener(new TextWatcher() {
                        public void afterTextChanged(Editable editable) {}
                        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
                        public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                            if (cs.length() > 0 && !cs.toString().substring(cs.length() - 1).equals(" ")){

                                adapter.getFilter().filter(cs.toString().trim());
                            }else{
                                adapter.getFilter().filter(cs);
                            }
                        }
                    });
                    dialog.show();
                }
                else{
                    if(result.equals("inter")){

                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    }
                    else{
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    }
                }
            }
            catch (Exception er){
                XATOLIK_YOZISH(er,context);
            }
        }
    }

    /**
     * Fetches the katankas of one section using the same queue-and-poll protocol and reply format
     * as Artikul_olish. It then shows them in a searchable dialog whose pick replaces the current
     * katanka.
     */
    @SuppressLint("StaticFieldLeak")
    private class Katanka_olish extends AsyncTask<String, String, String> {

        Context context;
        /**
         * The section id chosen in the section dialog, "1" or "2", sent as the whole payload of
         * the "5_1" query.
         */
        String bolim;
        Prog_dialog dialog2;
        boolean tugadi = true;

        Katanka_olish(Context context, String bolim) {
            this.context = context;
            this.bolim = bolim;
        }

        @Override
        protected void onPreExecute() {
            try {
                // Cleared before each lookup, so the dialog shows only rows from the section just
                // queried.
                katanka_list.clear();

                tugadi = true;
                dialog2 = new Prog_dialog(context,"Маълумот жўнатилмоқда...",true);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        tugadi = false;
                    }
                });
                dialog2.show();

            }
            catch (Exception e){
                XATOLIK_YOZISH(e, context);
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
                // The payload is only the section id. The returned key is polled below exactly as
                // in Artikul_olish.
                String k_a_j = ConnectionClass.Insert_savol("5_1",bolim, context);
                if(k_a_j != null && !k_a_j.equals("") && !k_a_j.equals("no_c") && !k_a_j.equals("no")){
                    publishProgress("Маълумот жўнатилди...");
                    while (tugadi){
                        if (!i_s_o_n(context)){
                            tugadi = false;
                            return "inter";
                        }
                        String qur = ConnectionClass.Get_javob(k_a_j, context);

                        if(qur != null && !qur.equals("no") && !qur.equals("no_c")){
                            try {
                                if(qur.equals("0")){
                                    publishProgress("Сервер қабул қилмоқда...");
                                }else{
                                    if(qur.equals("1")){
                                        publishProgress("Сервердан маълумот келмоқда...");
                                    }else{
                                        // Dastlab ajratilgan malumotni korsatilgan belgiga qarab listga joylaymiz
                                        List<String> v_list = Arrays.asList(qur.split("\\^",-1));
                                        if (v_list.size()>0){
                                            for (int i=0; i<v_list.size();i++){
                                                String qiy = v_list.get(i);
                                                try {
                                                    if (!qiy.equals("") && !qiy.equals("0")) {
                                                        List<String> javob = Arrays.asList(qiy.split("~",-1));
                                                        if (javob.size()>2){
                                                            String stanok_id = javob.get(0);
                                                            // Here both the name and the third value have quotes
                                                            // replaced with backticks, and the id is kept as
                                                            // received. For "3~K'1~500" the entry becomes id 3,
                                                            // name K`1, third value 500, and that 500 later goes
                                                            // into the save request as the katanka qoldiq.
                                                            String stanok_nomi = javob.get(1).replace("'","`").replace("\"","`");
                                                            String shot = javob.get(2).replace("'","`").replace("\"","`");

                                                            katanka_list.add(new Volocheniya_stanok_list(stanok_id,stanok_nomi,shot));
                                                        }
                                                    }
                                                }
                                                catch (Exception e){
                                                    XATOLIK_YOZISH(e,context);
                                                }
                                            }

                                            // Returns "ok" after a single pass over the reply,
                                            // however many entries were added.
                                            return "ok";
                                        }else tugadi = false;
                                    }
                                }

                            }
                            catch (Exception er){
                                XATOLIK_YOZISH(er, context);
                            }
                        }
                        else{
                            // Waits 500 ms between polls only when the reply is null or a failure
                            // marker.
                            Thread.sleep(500);
                        }
                    }
                }
            } catch (Exception e) {
                XATOLIK_YOZISH(e,context);
            }
            return "no";
        }

        @Override
        protected void onPostExecute(String result) {

            try{
                // Dismissed in its own try, so the list dialog or snackbar below still appears if
                // this fails.
                if(dialog2 != null){dialog2.dismiss();}
            }
            catch (Exception e){
                XATOLIK_YOZISH(e,context);
            }
            try{
                if(result.equals("ok")){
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

                    // The adapter is built over katanka_list itself, with the plain item_royh row
                    // layout rather than the artikul one.
                    Volocheniya_stanok_adapter adapter = new Volocheniya_stanok_adapter(context, R.layout.item_royh, katanka_list);
                    gridView.setAdapter(adapter);


                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            if (adapter.getCount()>0 && i>=0){
                                // Choosing a katanka updates its own label. An artikul picked
                                // earlier is cleared, since it belongs to the previous katanka.
                                tanlanganKatanka = adapter.getItem(i);
                                tanlanganArtikul = null;
                                txt_artikul.setText("");
                                txt_katanka_qoldiq.setText("");

                                txt_katanka.setText(tanlanganKatanka.getNomi());
                                dialog.dismiss();
                            }
                        }
                    });

                    final EditText edt_search = dialog.findViewById(R.id.edt_search);

                    edt_search.setOnKeyListener(new View.OnKeyListener(){
                        public boolean onKey(View v, int keyCode, KeyEvent event){
                            if (event.getAction() == KeyEvent.ACTION_DOWN){
                                if (keyCode == KeyEvent.KEYCODE_ENTER){
                                    hideKeyboard(context);
                                    return true;
                                }
                            }
                            return false;
                        }
                    });

                    edt_search.addTextChangedListener(new TextWatcher() {
                        public void afterTextChanged(Editable editable) {}
                        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
                        public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                            // Same filtering rule as the other searches: text ending in a space is
                            // passed unchanged, and other text is trimmed first.
                            if (cs.length() > 0 && !cs.toString().substring(cs.length() - 1).equals(" ")){

                                adapter.getFilter().filter(cs.toString().trim());
                            }else{
                                adapter.getFilter().filter(cs);
                            }
                        }
                    });
                    dialog.show();
                }
                else{
                    // The message depends on the result: one for "inter", when i_s_o_n stopped the
                    // loop, and another for "no", which covers cancellation, failed replies and
                    // exceptions.
                    if(result.equals("inter")){

                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    }
                    else{
                        Snackbar snackbar1 = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                    }
                }
            }
            catch (Exception er){
                XATOLIK_YOZISH(er,context);
            }
        }
    }
}
