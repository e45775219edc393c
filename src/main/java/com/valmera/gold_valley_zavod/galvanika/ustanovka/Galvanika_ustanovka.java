/*
 * A galvanic-line set-up form where the user fills in a record from four choices, then hands it to
 * a confirmation dialog for saving. The user picks a вышелка from a list the server returns for
 * request "4_1". After that they can pick a станок from request "4_2", an operator read from the
 * local database, and a shift from three radio-style buttons. Saqlash_jonat sends the record from
 * the activity's current selections, logs it in the local history table and closes the screen. The
 * three AsyncTask inner classes read and write the activity's selection fields directly, so these
 * fields are shared state between the UI and background work.
 */
package com.valmera.gold_valley_zavod.galvanika.ustanovka;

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
 * The selection fields below start as null or empty, and save is refused until each one is set. No
 * shown code resets a selection once it is set, so re-picking only replaces it.
 */
public class Galvanika_ustanovka extends AppCompatActivity {
Activity shu_context;
private SwipeBackController swipeBackController;
ImageView btn_ortga;
EditText edt_izox;
FButton btn_saqlash;
    CardView btn_stanok;
    TextView txt_vishelka_tara;
    CardView btn_vishelka;
    TextView txt_vishelka;
    TextView txt_netto;
    TextView txt_artikul;
    TextView txt_brutto;
    TextView txt_katanka;
    TextView txt_stanok;
    LinearLayout btn_smena_1;
    LinearLayout btn_smena_2;
    LinearLayout btn_smena_3;
    TextView txt_stanok_netto;
    CardView btn_operator;
    TextView txt_operator;
    LinearLayout btn_smena;
/**
 * Each list is cleared by its loader task's onPreExecute and refilled in doInBackground. The
 * picker dialog's adapter is built on the same list object, so the dialog shows whatever the last
 * completed load put there.
 */
public ArrayList<Volocheniya_stanok_list> stanok_list=new ArrayList<>();
public ArrayList<Volocheniya_stanok_list> vishelka_list=new ArrayList<>();
/**
 * Holds "1", "2" or "3" once a shift button is tapped. The empty string means no shift was chosen,
 * and the save handler checks for exactly that.
 */
String qaysi_smena="";
/**
 * Set only from the item-click handlers of the picker dialogs. The save button and Saqlash_jonat
 * both dereference them, so they must be non-null before saving.
 */
MalumotRoyhList tanlanganOperator=null;
Volocheniya_stanok_list tanlangan_stanok=null;
Volocheniya_stanok_list tanlanganVishelka=null;

    /**
     * Filled from shared preferences in onResume. Both go into the save request and the local
     * history row, and user_fio is also shown in the confirmation dialog.
     */
    String user_id="";
    String user_fio="";
@Override
public boolean onTouchEvent(MotionEvent event) {
        // A touch the swipe controller claims is consumed here and never reaches the default
        // activity handling.
        if (swipeBackController.processEvent(event)) {
        return true;
        }

        return super.onTouchEvent(event);
        }
        @Override
protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_galvanika_ustanovka);
        // Kept as a field so the anonymous listeners and inner tasks can pass the activity as a
        // Context for dialogs, snackbars and database access.
        shu_context=this;
        swipeBackController=new SwipeBackController(this);
        btn_ortga=findViewById(R.id.btn_ortga);
        edt_izox=findViewById(R.id.edt_izox);
        btn_saqlash=findViewById(R.id.btn_saqlash);
        btn_stanok=findViewById(R.id.btn_stanok);
        txt_vishelka_tara=findViewById(R.id.txt_vishelka_tara);
        btn_vishelka=findViewById(R.id.btn_vishelka);
        txt_vishelka=findViewById(R.id.txt_vishelka);
        txt_netto=findViewById(R.id.txt_netto);
        txt_artikul=findViewById(R.id.txt_artikul);
        txt_brutto=findViewById(R.id.txt_brutto);
        txt_katanka=findViewById(R.id.txt_katanka);
        txt_stanok=findViewById(R.id.txt_stanok);
        btn_smena_1=findViewById(R.id.btn_smena_1);
        btn_smena_2=findViewById(R.id.btn_smena_2);
        btn_smena_3=findViewById(R.id.btn_smena_3);
        txt_stanok_netto=findViewById(R.id.txt_stanok_netto);
        btn_operator=findViewById(R.id.btn_operator);
        txt_operator=findViewById(R.id.txt_operator);
        btn_smena=findViewById(R.id.btn_smena);
        btn_ortga.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
        Galvanika_ustanovka.this.finish(); } });
        btn_smena_1.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
        btn_smena_1.setBackgroundResource(R.drawable.radio_1_smena_tanlangan);
        btn_smena_2.setBackgroundResource(R.drawable.radio_2_smena);
        btn_smena_3.setBackgroundResource(R.drawable.radio_3_smena);
        // Each shift handler sets its own button to the selected drawable and the other two to
        // normal, so only one shift ever looks selected.
        qaysi_smena="1";
        } });
        btn_smena_2.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
        btn_smena_1.setBackgroundResource(R.drawable.radio_1_smena);
        btn_smena_2.setBackgroundResource(R.drawable.radio_2_smena_tanlangan);
        btn_smena_3.setBackgroundResource(R.drawable.radio_3_smena);
        qaysi_smena="2";
        }
        });
        btn_smena_3.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
        btn_smena_1.setBackgroundResource(R.drawable.radio_1_smena);
        btn_smena_2.setBackgroundResource(R.drawable.radio_2_smena);
        btn_smena_3.setBackgroundResource(R.drawable.radio_3_smena_tanlangan);
        qaysi_smena="3";
        }
        });
        btn_operator.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
// The operator list is rebuilt from the local table every time the dialog opens, so operators
// added to the table show up on the next open without restarting the screen.
final Dialog dialog = new Dialog(shu_context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_royh);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        ImageView btn_ortga=dialog.findViewById(R.id.btn_ortga);
        ListView gridView=dialog.findViewById(R.id.listView);
btn_ortga.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
        dialog.dismiss(); } });
final ArrayList<MalumotRoyhList> malumotList=new ArrayList<>();
final MalumotRoyhAdapter adapter=new MalumotRoyhAdapter(shu_context, R.layout.item_royh, malumotList);
        gridView.setAdapter(adapter);
String sql="SELECT user_id, fio FROM "+ Splash.tb_operator;
    // The local database is opened before the query and closed with Mal_uzish only after the
    // cursor is closed, so the cursor is never read after its connection closes.
    Splash.Mal_ulanish(shu_context);
Cursor cursor= Splash.sDBHPR.getData(sql);
        // A null or empty cursor leaves malumotList empty, and the dialog then opens with no rows
        // to pick.
        if (cursor!=null&&cursor.getCount()>0){
        // malumot bor
        cursor.moveToFirst();
        do {
        String Id=cursor.getString(0);
        String nomi=cursor.getString(1);
        malumotList.add(new MalumotRoyhList(Id, nomi)); } while (cursor.moveToNext()); }
        if (cursor!=null) cursor.close();
    Splash.Mal_uzish();
        adapter.notifyDataSetChanged();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
@Override
public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position comes from the filtered adapter, so getItem returns the operator visible at
        // that row, not the one at that index of the full list.
        if (adapter.getCount()>0&&position>=0){
        tanlanganOperator=adapter.getItem(position);
        txt_operator.setText(tanlanganOperator.getNomi());
        dialog.dismiss(); }
        } });
        EditText edt_search=dialog.findViewById(R.id.edt_search);
        edt_search.setOnKeyListener(new View.OnKeyListener() {
@Override
public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction()==KeyEvent.ACTION_DOWN && (keyCode==KeyEvent.KEYCODE_ENTER)) {
        Splash.hideKeyboard(shu_context);
        return true; }
        return false; } });
        edt_search.addTextChangedListener(new TextWatcher() {
@Override
public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
@Override
public void onTextChanged(CharSequence s, int start, int before, int count) {
        // If the last character is not a space, the search filters on the trimmed text, so " ab"
        // filters as "ab". If the text ends in a space or is empty, it is passed on unchanged, so
        // "ab " filters as "ab " and "" clears the filter.
        if (s.length()>0&&!s.toString().substring(s.length()-1).equals(" ")) {
        adapter.getFilter().filter(s.toString().trim());
        } else { adapter.getFilter().filter(s);
        }
        }
@Override
public void afterTextChanged(Editable s) { } });
        dialog.show();
        }
        });
        btn_stanok.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
        try {
        // The станок picker sets txt_stanok_netto from the chosen вышелка's netto, so it can only
        // start once a вышелка exists. Otherwise a snackbar points at the вышелка button.
        if (tanlanganVishelka==null) {
        Splash.ShowSnackbar(shu_context, btn_vishelka, "Илтимос вышелка танланг!");
        } else {
Stanok_olish stanok_olish=new Stanok_olish(shu_context);
        stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        } catch (Exception e){ Splash.XATOLIK_YOZISH(e, shu_context); }
        }
        });
        btn_vishelka.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
        try {
// Every tap starts a fresh server fetch on the thread pool. The picker dialog opens only after
// that fetch returns data.
Vishelka_olish stanok_olish=new Vishelka_olish(shu_context);
        stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e){ Splash.XATOLIK_YOZISH(e, shu_context); }
        }
        });
        btn_saqlash.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
        // Checks run in a fixed order: станок, вышелка, operator, shift. Only the first missing
        // one gets a snackbar, anchored at its own control.
        if (tanlangan_stanok==null){
        Splash.ShowSnackbar(shu_context, btn_stanok, "Илтимос станок танланг!");
        } else if (tanlanganVishelka==null){
        Splash.ShowSnackbar(shu_context, btn_vishelka, "Илтимос вышелка танланг!");
        } else if (tanlanganOperator==null){
        Splash.ShowSnackbar(shu_context, btn_operator, "Илтимос оператор танланг!");
        } else if (qaysi_smena.equals("")){
        Splash.ShowSnackbar(shu_context, btn_smena, "Илтимос смена танланг!");
        } else {
        String jarayon="Сим қўйиш";
        String bolim="Галваника";
        // The free-text note later becomes the last field of a request where "^" separates the
        // command from the data and "|" separates fields. Replacing those characters keeps the
        // field count fixed, for example "a|b" is sent as "a/b". Single quotes become backticks.
        String izox=edt_izox.getText().toString().trim().replace("'", "`").replace("|", "/").replace("^", "/");
        // The plain-text summary is stored with the saved document and in local history. "Станок
        // нетто" repeats the вышелка's netto, which matches what txt_stanok_netto displays.
        String malumot=String.format("Вышелка -> %s\nТара -> %s\nКатанка -> %s\nАртикул -> %s\nБрутто -> %s\nНетто -> %s\nСтанок -> %s\nСтанок нетто -> %s\nСмена -> %s\nОператор -> %s\nИзох -> %s",
        tanlanganVishelka.getNomi(), tanlanganVishelka.getTarasi(), tanlanganVishelka.getKatanka_nomi(), tanlanganVishelka.getArtikul(), tanlanganVishelka.getBrutto(), tanlanganVishelka.getNetto(), tanlangan_stanok.getNomi(), tanlanganVishelka.getNetto(), qaysi_smena, tanlanganOperator.getNomi(), izox);
        // The same eleven values as the plain-text summary, laid out as preformatted HTML for the
        // confirmation dialog. The labels use the &gt; entity so the arrows render as text.
        String html_malumot=String.format("<pre><strong>Вышелка -&gt;</strong> %s<br /><strong>Тара -&gt;</strong> %s<br /><strong>Катанка -&gt;</strong> %s<br /><strong>Артикул -&gt;</strong> %s<br /><strong>Брутто -&gt;</strong> %s<br /><strong>Нетто -&gt;</strong> %s<br /><strong>Станок -&gt;</strong> %s<br /><strong>Станок Нетто -&gt;</strong> %s<br /><strong>Смена -&gt;</strong> %s<br /><strong>Оператор -&gt;</strong> %s<br /><strong>Изох -&gt;</strong> %s</pre>",
        tanlanganVishelka.getNomi(), tanlanganVishelka.getTarasi(), tanlanganVishelka.getKatanka_nomi(), tanlanganVishelka.getArtikul(), tanlanganVishelka.getBrutto(), tanlanganVishelka.getNetto(), tanlangan_stanok.getNomi(), tanlanganVishelka.getNetto(), qaysi_smena, tanlanganOperator.getNomi(), izox);
Saqlash_jonat saqlash_jonat=new Saqlash_jonat(shu_context, izox, qaysi_smena, malumot, bolim, jarayon);
        // The task is built here but not executed here. It is passed to Splash.Saqlash_dialog2
        // along with the HTML summary, and only that helper decides whether it runs.
        Splash.Saqlash_dialog2(shu_context, saqlash_jonat, bolim, user_fio, jarayon, html_malumot); }
        }
        });
        }
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The user id and name are reloaded on every resume. They default to empty strings if
            // the preferences hold no value.
            SharedPreferences setting2 = getSharedPreferences(Splash.Shared_sozlama,
                    Context.MODE_PRIVATE);
            user_id = setting2.getString("id", "");
            user_fio = setting2.getString("fio", "");
            // Splash.Check_update runs on every resume, including the first one straight after
            // onCreate.
            Splash.Check_update check_update = new Splash.Check_update(shu_context);
            check_update.execute();
        } catch (Exception e){ Splash.XATOLIK_YOZISH(e, shu_context); }
    }
    /**
     * Fetches the вышелка list from the server by polling. The first call gets a request key, then
     * repeated calls ask for the reply until data arrives, the user cancels, or connectivity is
     * lost. On success it opens a searchable grid dialog whose selection fills the вышелка fields
     * on the form.
     */
    private class Vishelka_olish extends AsyncTask<String,String,String> {
Prog_dialog dialog2;
boolean tugadi=true;
Context context;
Vishelka_olish(Context context){
this.context=context;
        }
@Override
protected void onPreExecute() {
        try {
        // Clearing here runs on the UI thread before the background fetch starts, so results from
        // an earlier fetch never mix with the new ones.
        vishelka_list.clear();
        tugadi=true;
        dialog2=new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
        // Cancelling the progress dialog clears tugadi, which ends the polling loop in
        // doInBackground after its current pass. The task then returns "no".
        dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
@Override
public void onCancel(DialogInterface dialog) {
        tugadi=false; } });
        dialog2.show();
        } catch (Exception e){ Splash.XATOLIK_YOZISH(e, context); }
        }
@Override
protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        // Each publishProgress call in doInBackground replaces the progress dialog's text with its
        // first argument.
        dialog2.set_Text(values[0]);
        }
@Override
protected String doInBackground(String... strings) {
        try {
// Registers request "4_1" and returns a key used to poll for the reply. Null, empty, "no_c" and
// "no" all count as failure, and the task then falls through to "no".
String k_a_j= ConnectionClass.Insert_savol("4_1", "", context);
        if (k_a_j!=null&&!k_a_j.equals("")&&!k_a_j.equals("no_c")&&!k_a_j.equals("no")){
        publishProgress("Маълумот жўнатилди...");
        // Polls until tugadi is cleared by a cancel or a bad reply. It returns early with "inter"
        // when the connectivity check fails, or with "ok" once a data reply has been parsed.
        while (tugadi){
        // NET TEKSHIRISH UCHUN
        if (!Splash.i_s_o_n(context)) {
        tugadi = false;
        return "inter"; }
        String qur= ConnectionClass.Get_javob(k_a_j, context);
        // A null, "no" or "no_c" reply means nothing is ready yet, so the else branch sleeps 500
        // ms and asks again. "0" and "1" only update the progress text and keep polling.
        if (qur!=null&&!qur.equals("no")&&!qur.equals("no_c")){
        try {
        if (qur.equals("0")) {
        publishProgress("Сервер қабул қилмоқда..."); } else if (qur.equals("1")){
        publishProgress("Сервердан маълумот келмоқда..."); } else {
        // Any other reply is the data itself. Records are separated by "^" and fields by "~". The
        // -1 limit keeps trailing empty pieces, so "a^b^" splits into "a", "b" and "". The empty
        // piece is then skipped by the check below.
        List<String> v_list = Arrays.asList(qur.split("\\^", -1));
        if (v_list.size()>0){
        for (int i=0; i<v_list.size(); i++){
        String qiy=v_list.get(i);
        try {
        // Empty pieces and the literal "0" are not records. Each record is parsed inside its own
        // try, so one failing record is logged and the rest are still added.
        if (!qiy.equals("")&&!qiy.equals("0")){
// Fields by position are: id, name, tara, katanka id, katanka name, artikul, brutto, netto. Quotes
// and double quotes in the text fields are turned into backticks.
List<String> javob=Arrays.asList(qiy.split("~", -1));
        if (javob.size()>2){
        String stanok_id=javob.get(0);
        String nomi=javob.get(1).replace("'", "`").replace("\"", "`");
        String tarasi=javob.get(2).replace("'", "`").replace("\"", "`");
        String katanka_id=javob.get(3).replace("'", "`").replace("\"", "`");
        String katanka_nomi=javob.get(4).replace("'", "`").replace("\"", "`");
        String artikul=javob.get(5).replace("'", "`").replace("\"", "`");
        String brutto=javob.get(6).replace("'", "`").replace("\"", "`");
        String netto=javob.get(7).replace("'", "`").replace("\"", "`");
vishelka_list.add(new Volocheniya_stanok_list(stanok_id, nomi, katanka_id, katanka_nomi, artikul, tarasi, brutto, netto)); } }
        } catch (Exception e){ Splash.XATOLIK_YOZISH(e, context); } }
        // The task returns after the first data reply, even if no records were added, so the
        // dialog may open empty.
        return "ok"; } else {
        tugadi=false; } } } catch (Exception er){ Splash.XATOLIK_YOZISH(er, context); } } else {
        // Waits half a second between polls of a reply that is not ready, so the server is not
        // hammered in a tight loop.
        Thread.sleep(500); } }
        } } catch (Exception e){ Splash.XATOLIK_YOZISH(e, context); }
        // Reached on registration failure, on cancel, and on any exception in the outer try.
        return "no";
        }
@Override
protected void onPostExecute(String result) {
        try {
        if (dialog2!=null){
        dialog2.dismiss(); }
        } catch (Exception e){ Splash.XATOLIK_YOZISH(e, context); }
        try {
        // The progress dialog is dismissed first, in its own try, so a failure there still lets
        // the result be shown.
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
        txt_oyna_nomi.setText("Вышелкалар рўйхати");
        btn_ortga.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
        dialog.dismiss(); } });
// The adapter wraps vishelka_list directly, so filtering and getItem work on the records just
// parsed.
final Volocheniya_stanok_adapter adapter=new Volocheniya_stanok_adapter(context, R.layout.item_vishelka, vishelka_list);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
@Override
public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter.getCount()>0&&position>=0){
        // One tap fills every вышелка-derived view. Netto is written both to txt_netto and to
        // txt_stanok_netto.
        tanlanganVishelka=adapter.getItem(position);
        txt_vishelka.setText(tanlanganVishelka.getNomi());
        txt_vishelka_tara.setText(tanlanganVishelka.getTarasi());
        txt_artikul.setText(tanlanganVishelka.getArtikul());
        txt_katanka.setText(tanlanganVishelka.getKatanka_nomi());
        txt_brutto.setText(tanlanganVishelka.getBrutto());
        txt_netto.setText(tanlanganVishelka.getNetto());
        txt_stanok_netto.setText(tanlanganVishelka.getNetto());
        dialog.dismiss(); } } });
        EditText edt_search = dialog.findViewById(R.id.edt_search);
        edt_search.setOnKeyListener(new View.OnKeyListener() {
@Override
public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_ENTER)) {
        Splash.hideKeyboard(context);
        return true; }
        return false; } });
        edt_search.addTextChangedListener(new TextWatcher() {
@Override
public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
@Override
public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() > 0 && !s.toString().substring(s.length() - 1).equals(" ")) {
        adapter.getFilter().filter(s.toString().trim());
        } else {
        adapter.getFilter().filter(s);
        }
        }
@Override
public void afterTextChanged(Editable s) { } });
        dialog.show();
        } else if (result.equals("inter")){
            Snackbar snackbar1 = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
            snackbar1.show();
        } else { Snackbar snackbar1 = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
            snackbar1.show();
            }
        } catch (Exception er){ Splash.XATOLIK_YOZISH(er, context); }
        }
        }
    /**
     * Same request, poll and parse flow as Vishelka_olish, but for request "4_2". Each record has
     * just an id and a name, and a pick sets the станок selection.
     */
    private class Stanok_olish extends AsyncTask<String,String,String> {
        Prog_dialog dialog2;
        boolean tugadi=true;
        Context context;
        Stanok_olish(Context context){
            this.context=context;
        }
        @Override
        protected void onPreExecute() {
            try {
                stanok_list.clear();
                tugadi=true;
                dialog2=new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        tugadi=false;
                    }
                });
                dialog2.show();
            } catch (Exception e){ Splash.XATOLIK_YOZISH(e, context); }
        }
        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            dialog2.set_Text(values[0]);
        }
        @Override
        protected String doInBackground(String... strings) {
            try {
                // Registers request "4_2". The same key check, polling and 500 ms back-off apply
                // as in the вышелка fetch.
                String k_a_j= ConnectionClass.Insert_savol("4_2", "", context);
                if (k_a_j!=null&&!k_a_j.equals("")&&!k_a_j.equals("no_c")&&!k_a_j.equals("no")){
                    publishProgress("Маълумот жўнатилди...");
                    while (tugadi){
                        // NET TEKSHIRISH UCHUN
                        if (!Splash.i_s_o_n(context)) {
                            tugadi = false;
                            return "inter"; }
                        String qur= ConnectionClass.Get_javob(k_a_j, context);
                        if (qur!=null&&!qur.equals("no")&&!qur.equals("no_c")){
                            try {
                                if (qur.equals("0")) {
                                    publishProgress("Сервер қабул қилмоқда..."); } else if (qur.equals("1")){
                                    publishProgress("Сервердан маълумот келмоқда..."); } else {
                                    List<String> v_list = Arrays.asList(qur.split("\\^", -1));
                                    if (v_list.size()>0){
                                        for (int i=0; i<v_list.size(); i++){
                                            String qiy=v_list.get(i);
                                            try {
                                                if (!qiy.equals("")&&!qiy.equals("0")){
                                                    List<String> javob=Arrays.asList(qiy.split("~", -1));
                                                    // A станок record needs at least id and name. Fields
                                                    // after the second are ignored.
                                                    if (javob.size()>1){
                                                        String stanok_id=javob.get(0);
                                                        String stanok_nomi=javob.get(1).replace("'", "`").replace("\"", "`");
                                                        stanok_list.add(new Volocheniya_stanok_list(stanok_id, stanok_nomi)); } }
                                            } catch (Exception e){ Splash.XATOLIK_YOZISH(e, context); } }
                                        return "ok"; } else {
                                        tugadi=false; } } } catch (Exception er){ Splash.XATOLIK_YOZISH(er, context); } } else {
                            Thread.sleep(500); } }
                } } catch (Exception e){ Splash.XATOLIK_YOZISH(e, context); }
            return "no";
        }
        @Override
        protected void onPostExecute(String result) {
            try {
                if (dialog2!=null){
                    dialog2.dismiss(); }
            } catch (Exception e){ Splash.XATOLIK_YOZISH(e, context); }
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
                        public void onClick(View v) {
                            dialog.dismiss(); } });
                    // The same dialog layout as the вышелка picker is reused with a different item
                    // layout. Only the title text tells the two apart.
                    final Volocheniya_stanok_adapter adapter=new Volocheniya_stanok_adapter(context, R.layout.item_stanok_galvanika, stanok_list);
                    gridView.setAdapter(adapter);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (adapter.getCount()>0&&position>=0){
                                tanlangan_stanok=adapter.getItem(position);
                                txt_stanok.setText(tanlangan_stanok.getNomi());
                                // tanlanganVishelka cannot be null here, because this task is
                                // started only after the вышелка check in the станок button
                                // handler.
                                txt_stanok_netto.setText(tanlanganVishelka.getNetto());
                                dialog.dismiss(); } } });
                    EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                                Splash.hideKeyboard(context);
                                return true; }
                            return false; } });
                    edt_search.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            if (s.length() > 0 && !s.toString().substring(s.length() - 1).equals(" ")) {
                                adapter.getFilter().filter(s.toString().trim());
                            } else {
                                adapter.getFilter().filter(s);
                            }
                        }
                        @Override
                        public void afterTextChanged(Editable s) { } });
                    dialog.show();
                } else if (result.equals("inter")){
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                } else { Snackbar snackbar1 = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                }
            } catch (Exception er){ Splash.XATOLIK_YOZISH(er, context); }
        }
    }
    /**
     * Sends the finished record to the server as one document. On success it writes a matching row
     * to the local history table and closes the activity.
     */
    private class Saqlash_jonat extends AsyncTask<String,String,String> {
    Prog_dialog dialog2;
    boolean tugadi=true;
    Context context;
    String smena, jarayon="", bolim="", malumot="", doc_vaqti="";
    String izox="";
    /**
     * Only the note, summary, section and process names are copied into the task. The ids and
     * figures of the request are read from the activity's selection fields when doInBackground
     * runs.
     */
    Saqlash_jonat(Context context, String izox, String qaysi_smena, String malumot, String bolim, String jarayon){
        this.context=context;
        this.izox=izox;
        this.smena=qaysi_smena;
        this.malumot=malumot;
        this.bolim=bolim;
        this.jarayon=jarayon;
    }
    @Override
    protected void onPreExecute() {
        try {
            tugadi=true;
            dialog2=new Prog_dialog(context, "Маълумот сақланмоқда...", false);
            dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    tugadi=false;
                }
            });
            dialog2.show();
        } catch (Exception e){ Splash.XATOLIK_YOZISH(e, context); }
    }
    @Override
    protected String doInBackground(String... strings) {
        // The request is "44_1^" followed by ten "|"-separated fields in this order: shift, user
        // id, станок id, вышелка id, katanka id, artikul, brutto, netto, operator id, note. It
        // reads the activity's qaysi_smena field, not this task's smena copy.
        try {
            // ASOSIY MALUMOT TAYORLANADI
String sorov="44_1^"+qaysi_smena+"|"+user_id
+"|"+tanlangan_stanok.getId()
+"|"+tanlanganVishelka.getId()
+"|"+tanlanganVishelka.getKatanka_id()
+"|"+tanlanganVishelka.getArtikul()
+"|"+tanlanganVishelka.getBrutto()
+"|"+tanlanganVishelka.getNetto()
+"|"+tanlanganOperator.getId()
+"|"+izox;
            try {
                // The returned value doubles as success flag and document time. Any value other
                // than null, "", "no_c" or "no" is kept as doc_vaqti and becomes the history row's
                // vaqti.
                String k_a_j= ConnectionClass.Insert_document(sorov, user_fio, bolim, jarayon, malumot, context);
                if (k_a_j!=null&&!k_a_j.equals("")&&!k_a_j.equals("no_c")&&!k_a_j.equals("no")){
                    doc_vaqti=k_a_j;
                    return "ok"; }
            } catch (Exception e){ Splash.XATOLIK_YOZISH(e, shu_context); }
        } catch (Exception e){ Splash.XATOLIK_YOZISH(e, shu_context); }
        return "no";
    }
    @Override
    protected void onPostExecute(String result) {
        try {
            if (dialog2!=null){
                dialog2.dismiss(); }
            // On success Splash.Doc_saqlandi gets the summary first, then the history row is
            // written. A failed insert is logged without stopping the success toast.
            if (result.equals("ok")) {
                Splash.Doc_saqlandi(malumot);
                Splash.Mal_ulanish(context);
                // Values are bound to the six placeholders, so the user's note inside malumot goes
                // in as data, not as SQL text. Id is NULL so the table assigns it.
                String sql="INSERT INTO "+Splash.tb_tarixi+" (Id, user_id, fio, bolim, jarayon, malumot, vaqti)"+" VALUES (NULL, ?, ?, ?, ?, ?, ?)";
                try {
                Splash.sDBHPR.m_q_sh_6_t_k(user_id, user_fio, bolim, jarayon, malumot, doc_vaqti, sql);
                } catch (Exception e){ Splash.XATOLIK_YOZISH(e, shu_context); }
                Splash.Mal_uzish();
                Toast.makeText(getApplicationContext(),"Муваффақиятли сақланди!",Toast.LENGTH_SHORT).show();
                // Closing right after the toast returns the user to the previous screen once the
                // record is stored. Failures keep the form open with a snackbar.
                Galvanika_ustanovka.this.finish();
            } else if (result.equals("inter")){
                Snackbar snackbar1 = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                snackbar1.show();
            } else { Snackbar snackbar1 = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                snackbar1.show();
            }
        } catch (Exception er){ Splash.XATOLIK_YOZISH(er, context); }
    }
}
}
