/*
 * Records one material-consumption entry for the galvanics section: the user picks a material and
 * optionally a machine from lists fetched from the server, enters a positive amount on an
 * on-screen keypad, picks an operator from a local database table and a shift, then saves. The two
 * list fetches run as AsyncTasks that post a query and then poll for the reply until data arrives,
 * the progress dialog is cancelled or connectivity is lost. Selections live in activity fields
 * shared by the click handlers and the tasks, and the save task reads them directly to build a
 * '|'-separated request. Save checks material, amount, operator and shift in that order, sends the
 * entry, writes it to a local history table and closes the screen.
 */
package com.valmera.gold_valley_zavod.galvanika.yog_quyish;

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

public class GalvanikaYogQuyish extends AppCompatActivity {
    /**
     * Handles the swipe gesture; onTouchEvent gives every touch event to it before the normal
     * handling.
     */
    private SwipeBackController swipeBackController;
    ImageView btn_ortga;
    FButton btn_saqlash;

    CardView btn_material;
    TextView txt_qoldiq;

    CardView btn_stanok;
    TextView txt_stanok;

    TextView edt_miqdori;

    CardView btn_operator;
    TextView txt_operator;

    LinearLayout btn_smena;
    LinearLayout btn_smena_1;
    LinearLayout btn_smena_2;
    LinearLayout btn_smena_3;

    EditText edt_izox;
    TextView txt_material;
    /**
     * The activity itself, kept as the Context for dialogs, helper calls and the background tasks.
     */
    Activity shu_context;
    /**
     * Machines returned by Stanok_olish; cleared at the start of each fetch and used directly as
     * the backing list of the machine selection grid.
     */
    public ArrayList<Volocheniya_stanok_list> stanok_list = new ArrayList<>();
    /**
     * Materials with their remaining quantity, returned by Mahsulot_olish; cleared at the start of
     * each fetch and used as the backing list of the material selection list.
     */
    public ArrayList<Volocheniya_stanok_list> material_list = new ArrayList<>();
    /**
     * Empty until a shift button is pressed, then "1", "2" or "3"; save refuses to continue while
     * it is still empty.
     */
    String qaysi_smena = "";
    /**
     * Selections stay null until picked from their dialogs; material and operator are required by
     * save, while a missing machine is sent as id "0".
     */
    MalumotRoyhList tanlanganOperator = null;
    Volocheniya_stanok_list tanlanganStanok = null;
    Volocheniya_stanok_list tanlanganMaterial = null;
    /**
     * Display of the keypad dialog; it is reassigned each time that dialog opens, and Toldirish,
     * delete, point and OK all read and write the current one.
     */
    TextView edt_raqam_miqdori;
    /**
     * User id and full name are reloaded from shared preferences in onResume and default to ""
     * when absent; both go into the saved request and history row.
     */
    String user_id = "";
    String user_fio = "";

    /**
     * Confirmed amount; it is set only when the keypad value is above zero, so 0 means nothing has
     * been entered yet and save is blocked.
     */
    double material_miqdori = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch the swipe controller consumes is reported as handled and does not reach the
        // default handler.
        if (swipeBackController.processEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_galvanika_yog_quyish);
        shu_context = this;
        swipeBackController = new SwipeBackController(this);

        btn_ortga = findViewById(R.id.btn_ortga);
        btn_saqlash = findViewById(R.id.btn_saqlash);
        btn_material = findViewById(R.id.btn_material);
        txt_qoldiq = findViewById(R.id.txt_qoldiq);
        txt_stanok =findViewById(R.id.txt_stanok);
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
        // The back arrow simply closes the form without saving anything.
        btn_ortga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The three shift buttons act as a radio group: each one gives itself the selected
        // drawable, resets the other two to plain, and records its shift number.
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

        // Builds the operator picker from the local operator table each time it is opened, so it
        // works without a server round trip.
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

                // The adapter is attached before the list is filled, which is why
                // notifyDataSetChanged is called after the cursor loop.
                final ArrayList<MalumotRoyhList> malumotList = new ArrayList<>();
                final MalumotRoyhAdapter adapter = new MalumotRoyhAdapter(shu_context, R.layout.item_royh, malumotList);
                gridView.setAdapter(adapter);

                String sql = "SELECT user_id, fio FROM " + Splash.tb_operator;
                // The helper connection is opened before the query and closed again with Mal_uzish
                // once the cursor has been read and closed.
                Splash.Mal_ulanish(shu_context);
                Cursor cursor = Splash.sDBHPR.getData(sql);
                // moveToFirst and the do-while run only when rows exist, so an empty operator
                // table gives an empty list instead of reading a row that is not there.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        // Column 0 is user_id and column 1 is fio, following the SELECT order
                        // above.
                        String Id = cursor.getString(0);
                        String nomi = cursor.getString(1);

                        malumotList.add(new MalumotRoyhList(Id, nomi));
                    }
                    while (cursor.moveToNext());
                }
                if (cursor != null) cursor.close();
                Splash.Mal_uzish();
                adapter.notifyDataSetChanged();

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The clicked item is taken from the adapter, and its name is copied to
                        // the operator label before the dialog is closed.
                        if (adapter.getCount() > 0 && position >= 0) {
                            tanlanganOperator = adapter.getItem(position);

                            txt_operator.setText(tanlanganOperator.getNomi());

                            dialog.dismiss();
                        }
                    }
                });

                EditText edt_search = dialog.findViewById(R.id.edt_search);
                // Enter on key-down only hides the keyboard and is consumed, so the search box
                // gets no Enter key.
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
                        // Text with a trailing space is passed to the filter unchanged; any other
                        // non-empty text is trimmed first, so " ali" filters by "ali" while "ali "
                        // stays "ali ". Empty text goes through the else branch.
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

        // The machine list is fetched from the server on the thread-pool executor, and the picker
        // dialog is opened in the task's onPostExecute.
        btn_stanok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Stanok_olish stanok_olish = new Stanok_olish(shu_context);
                    stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception er) {
                    Splash.XATOLIK_YOZISH(er, shu_context);
                }
            }
        });

        // Same flow as the machine button, but for the material list, whose picker also shows the
        // remaining quantity.
        btn_material.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Mahsulot_olish stanok_olish = new Mahsulot_olish(shu_context);
                    stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }catch (Exception er){
                    Splash.XATOLIK_YOZISH(er,shu_context);
                }
            }
        });

        edt_miqdori.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An amount can only be entered after a material is chosen; otherwise a snackbar
                // is anchored to the material button.
                if(tanlanganMaterial == null){
                    Splash.ShowSnackbar(shu_context,btn_material,"Илтимос материал танланг!");
                    return;
                }
                final Dialog dialog = new Dialog(shu_context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_raqam);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);

                ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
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

                // The keypad starts from whatever the amount field shows now, so reopening it
                // continues from the previous amount.
                edt_raqam_miqdori.setText(edt_miqdori.getText().toString());

                // Each digit button appends its digit through Toldirish, which also removes a
                // leading "0" and reformats the text.
                btn_0.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toldirish("0");
                    }
                });

                btn_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toldirish("1");
                    }
                });

                btn_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toldirish("2");
                    }
                });

                btn_3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toldirish("3");
                    }
                });

                btn_4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toldirish("4");
                    }
                });

                btn_5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toldirish("5");
                    }
                });

                btn_6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toldirish("6");
                    }
                });

                btn_7.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toldirish("7");
                    }
                });

                btn_8.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toldirish("8");
                    }
                });

                btn_9.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toldirish("9");
                    }
                });

                btn_nuqta.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            String raqam = edt_raqam_miqdori.getText().toString();
                            // Only one decimal point is allowed; a second press is ignored when
                            // the text already contains one.
                            if (!raqam.contains(".")) {
                                edt_raqam_miqdori.setText(String.format("%s%s", edt_raqam_miqdori.getText().toString(), "."));
                            }
                        } catch (Exception er) {
                            Splash.XATOLIK_YOZISH(er, shu_context);
                        }
                    }
                });

                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The keypad text is parsed by Splash.GetStringDouble, and only a value
                        // above zero is accepted; zero or an unparsable entry leaves the dialog
                        // open with a prompt.
                        double sim_brak = Splash.GetStringDouble(shu_context, edt_raqam_miqdori.getText().toString());
                        if (sim_brak > 0) {
                            material_miqdori = sim_brak;
                            // The raw double is kept in material_miqdori for saving, while the
                            // field shows its formatted form.
                            edt_miqdori.setText(Decimal_formatter.getDecimalFormattedString(sim_brak + ""));
                            dialog.dismiss();
                        } else {
                            Splash.ShowSnackbar(shu_context, btn_ok, "Илтимос миқдорни киритинг!");
                        }
                    }
                });

                btn_x.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            String raqam = edt_raqam_miqdori.getText().toString();
                            // A single character or an empty display resets to "0"; longer text
                            // loses its last character, has spaces stripped and commas turned into
                            // dots, and is reformatted, so "7" becomes "0" and "125" is
                            // reformatted from "12".
                            if (raqam.length() <= 1) {
                                edt_raqam_miqdori.setText("0");
                            } else {
                                edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(raqam.substring(0, raqam.length() - 1).replace(" ", "").replace(",", ".")));
                            }
                        } catch (Exception er) {
                            Splash.XATOLIK_YOZISH(er, shu_context);
                        }
                    }
                });

                btn_ortga.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs in a fixed order: material, amount, operator, shift. The first
                // missing item shows a snackbar anchored to its own control and stops the save.
                if(tanlanganMaterial == null){
                    Splash.ShowSnackbar(shu_context,btn_material,"Илтимос материал танланг!");
                    return;
                }
                if(material_miqdori == 0){
                    Splash.ShowSnackbar(shu_context,edt_miqdori,"Илтимос миқдорни киритинг!");
                    return;
                }
                if(tanlanganOperator == null){
                    Splash.ShowSnackbar(shu_context,btn_operator,"Илтимос оператор танланг!");
                    return;
                }
                if(qaysi_smena.equals("")){
                    Splash.ShowSnackbar(shu_context,btn_smena,"Илтимос смена танланг!");
                    return;
                }
                String jarayon = "Материал сарфи";
                String bolim = "Галваника";
                // A plain-text summary goes to the save task and into local history, and the HTML
                // version is used for the confirmation dialog. The amount is printed with %s from
                // a double, so 2.5 appears as "2.5" and 3 as "3.0".
                String malumot = String.format("Материал -> %s\nМиқдори -> %s\nСмена -> %s\nОператор -> %s",tanlanganMaterial.getNomi(),material_miqdori,qaysi_smena,tanlanganOperator.getNomi());
                String html_malumot = String.format("<pre><strong>Материал -&gt;</strong> %s<br /><strong>Миқдори -&gt;</strong> %s<br /><strong>Смена -&gt;</strong> %s<br /><strong>Оператор -&gt;</strong> %s</pre>",tanlanganMaterial.getNomi(),material_miqdori,qaysi_smena,tanlanganOperator.getNomi());

                // The task is not started here; it is handed, together with the HTML summary, to
                // Splash.Saqlash_dialog2.
                Saqlash_jonat saqlash_jonat = new Saqlash_jonat(shu_context,qaysi_smena,malumot,bolim,jarayon);
                Splash.Saqlash_dialog2(shu_context,saqlash_jonat,bolim,user_fio,jarayon,html_malumot);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The user's id and name are read again on every resume, so the values used by save
            // match the current stored login. An update check is started at the same point.
            SharedPreferences setting2 = getSharedPreferences(Splash.Shared_sozlama, 0);
            this.user_id = setting2.getString("id", "");
            this.user_fio = setting2.getString("fio", "");

            new Splash.Check_update(shu_context).execute();
        } catch (Exception er) {
            Splash.XATOLIK_YOZISH(er, shu_context);
        }
    }

    /**
     * Appends one typed digit to the keypad display and reformats the result.
     */
    private void Toldirish(String raqam) {
        try {
            String eski = edt_raqam_miqdori.getText().toString();
            // A lone "0" is treated as empty, so pressing 5 on a fresh "0" gives "5", not "05".
            if (eski.equals("0")) {
                eski = "";
            }
            // Spaces are removed and commas turned into dots before the joined string goes to the
            // formatter, so it receives only the digits and the decimal point.
            edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s%s", eski, raqam).replace(" ", "").replace(",", ".")));
        } catch (Exception er) {
            Splash.XATOLIK_YOZISH(er, shu_context);
        }
    }

    /**
     * Asks the server for the machine list by posting query "8_1" and polling for its reply, then
     * shows a searchable grid to pick one.
     */
    private class Stanok_olish extends AsyncTask<String, String, String> {
        Context context;
        Prog_dialog dialog2;
        /**
         * Keeps the polling loop running; it is cleared when the progress dialog is cancelled or
         * when connectivity is lost.
         */
        boolean tugadi = true;

        Stanok_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                // The list is emptied before every fetch, so opening the picker twice does not
                // duplicate machines.
                stanok_list.clear();

                tugadi = true;
                dialog2 = new Prog_dialog(this.context, "Маълумот жўнатилмоқда...", true);
                // Cancelling the progress dialog only clears the flag; the background loop notices
                // it at its next check and stops polling.
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        tugadi = false;
                    }
                });
                dialog2.show();
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Progress messages published by the background loop replace the progress dialog's
            // text.
            dialog2.set_Text(values[0]);
        }


        @Override
        protected String doInBackground(String... strings) {
            try {
                String javob;

                // Insert_savol posts the query and returns a key used for polling; null, "",
                // "no_c" or "no" means the post failed, and the task ends with "no".
                String k_a_j = ConnectionClass.Insert_savol("8_1", "6", context);
                if (k_a_j != null && !k_a_j.equals("") && !k_a_j.equals("no_c") && !k_a_j.equals("no")) {
                    this.publishProgress("Маълумот жўнатилди...");
                } else {
                    return "no";
                }

                while (tugadi) {
                    // Each pass first checks connectivity; losing it ends the task with "inter".
                    if (!Splash.i_s_o_n(context)) {
                        tugadi = false;
                        return "inter";
                    }
                    javob = ConnectionClass.Get_javob(k_a_j, context);

                    // Null, "no" or "no_c" means no reply yet and triggers a 500 ms sleep. The
                    // status replies "0" and "1" only update the progress text and poll again at
                    // once, without sleeping.
                    if (javob != null && !javob.equals("no") && !javob.equals("no_c")) {
                        try {
                            switch (javob) {
                                case "0":
                                    this.publishProgress("Сервер қабул қилмоқда...");
                                    break;
                                case "1":
                                    this.publishProgress("Сервердан маълумот келмоқда...");
                                    break;
                                default:
                                    // Any other reply is data: records are split on '^' and fields
                                    // on '~', and the -1 limit keeps empty trailing parts. For
                                    // example, "5~Press A^7~Press B" gives two machines with ids 5
                                    // and 7.
                                    List<String> v_list = Arrays.asList(javob.split("\\^", -1));
                                    if (v_list.size() > 0) {
                                        for (int i = 0; i < v_list.size(); i++) {
                                            String qiy = v_list.get(i);
                                            try {
                                                // Empty records and a bare "0" are skipped, as are
                                                // records with fewer than two fields; quotes in
                                                // names are replaced by backticks.
                                                if (!qiy.equals("") && !qiy.equals("0")) {
                                                    List<String> javob2 = Arrays.asList(qiy.split("~", -1));
                                                    if (javob2.size() > 1) {
                                                        String stanok_id = javob2.get(0);
                                                        String stanok_nomi = javob2.get(1).replace("'", "`").replace("\"", "`");
                                                        stanok_list.add(new Volocheniya_stanok_list(stanok_id, stanok_nomi));
                                                    }
                                                }
                                            } catch (Exception er) {
                                                Splash.XATOLIK_YOZISH(er, context);
                                            }
                                        }
                                        // A data reply ends with "ok" after its records are
                                        // parsed, even if none qualified, in which case the picker
                                        // opens with an empty grid.
                                        return "ok";
                                    } else {
                                        tugadi = false;
                                    }
                                    break;
                            }
                        } catch (Exception er) {
                            Splash.XATOLIK_YOZISH(er, context);
                        }
                    } else {
                        Thread.sleep(500);
                    }
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
            // Reached when the loop stops through cancellation or when an exception is logged, and
            // reported to onPostExecute as "no".
            return "no";
        }


        @Override
        protected void onPostExecute(String result) {
            try {
                // The progress dialog is closed first, in its own try, so a failure there does not
                // stop the result from being shown.
                if (dialog2 != null) dialog2.dismiss();
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
            try {
                switch (result) {
                    case "ok":
                        final Dialog dialog = new Dialog(context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setContentView(R.layout.dialog_bosh_stanok);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(true);

                        ImageView btn_ortga;
                        GridView gridView;
                        btn_ortga = dialog.findViewById(R.id.btn_ortga);
                        gridView = dialog.findViewById(R.id.gridView);

                        btn_ortga.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        // The grid adapter wraps stanok_list itself, so it shows exactly what the
                        // background parse added.
                        final Volocheniya_stanok_adapter adapter = new Volocheniya_stanok_adapter(context, R.layout.item_stanok_volocheniya, stanok_list);
                        gridView.setAdapter(adapter);
                        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                if (adapter.getCount() > 0 && position >= 0) {
                                    // Picking a machine stores it for the save request and shows
                                    // its name on the form.
                                    tanlanganStanok = adapter.getItem(position);

                                    txt_stanok.setText(tanlanganStanok.getNomi());

                                    dialog.dismiss();
                                }
                            }
                        });

                        EditText edt_search;
                        edt_search = dialog.findViewById(R.id.edt_search);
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
                                // Same search rule as the operator picker: trim unless the text
                                // ends with a space.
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
                        break;
                    case "inter":
                        // "inter" means connectivity was lost during polling; every other non-"ok"
                        // result shows the generic connection message. Both snackbars are anchored
                        // to the activity's back arrow.
                        Snackbar snackbar1 = Snackbar.make(GalvanikaYogQuyish.this.btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                        break;
                    default:
                        Snackbar snackbar11 = Snackbar.make(GalvanikaYogQuyish.this.btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                        snackbar11.show();
                        break;
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }

    /**
     * Fetches the material list with query "8_2" using the same post-and-poll flow as
     * Stanok_olish, but each record also carries a remaining quantity.
     */
    private class Mahsulot_olish extends AsyncTask<String, String, String> {
        Context context;
        Prog_dialog dialog2;
        boolean tugadi = true;

        Mahsulot_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                // Emptied before each fetch so repeated opens do not duplicate materials.
                material_list.clear();

                tugadi = true;
                dialog2 = new Prog_dialog(this.context, "Маълумот жўнатилмоқда...", true);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the progress dialog stops the polling loop at its next check.
                        tugadi = false;
                    }
                });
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
                String javob;

                // A null, "", "no_c" or "no" key means the query was not posted, and the task
                // returns "no" without polling.
                String k_a_j = ConnectionClass.Insert_savol("8_2", "6", context);
                if (k_a_j != null && !k_a_j.equals("") && !k_a_j.equals("no_c") && !k_a_j.equals("no")) {
                    this.publishProgress("Маълумот жўнатилди...");
                } else {
                    return "no";
                }

                while (tugadi) {
                    // Connectivity is checked on every pass; losing it ends the task with "inter".
                    if (!Splash.i_s_o_n(context)) {
                        tugadi = false;
                        return "inter";
                    }
                    javob = ConnectionClass.Get_javob(k_a_j, context);

                    // No reply yet means a 500 ms wait. Status "0" or "1" updates the progress
                    // text and polls again immediately.
                    if (javob != null && !javob.equals("no") && !javob.equals("no_c")) {
                        try {
                            switch (javob) {
                                case "0":
                                    this.publishProgress("Сервер қабул қилмоқда...");
                                    break;
                                case "1":
                                    this.publishProgress("Сервердан маълумот келмоқда...");
                                    break;
                                default:
                                    // Data records are split on '^' and fields on '~'; a material
                                    // needs at least three fields: id, name and remaining
                                    // quantity, e.g. "31~Nickel~12.5".
                                    List<String> v_list = Arrays.asList(javob.split("\\^", -1));
                                    if (v_list.size() > 0) {
                                        for (int i = 0; i < v_list.size(); i++) {
                                            String qiy = v_list.get(i);
                                            try {
                                                // Empty records and a bare "0" are skipped; quotes
                                                // in the name and quantity are replaced by
                                                // backticks.
                                                if (!qiy.equals("") && !qiy.equals("0")) {
                                                    List<String> javob2 = Arrays.asList(qiy.split("~", -1));
                                                    if (javob2.size() > 2) {
                                                        String stanok_id = javob2.get(0);
                                                        String nomi = javob2.get(1).replace("'", "`").replace("\"", "`");
                                                        String qoldiq = javob2.get(2).replace("'", "`").replace("\"", "`");
                                                        material_list.add(new Volocheniya_stanok_list(stanok_id, nomi, qoldiq));
                                                    }
                                                }
                                            } catch (Exception er) {
                                                Splash.XATOLIK_YOZISH(er, context);
                                            }
                                        }
                                        // Any data reply yields "ok" once parsed, so the list
                                        // dialog may open empty if no record had three fields.
                                        return "ok";
                                    } else {
                                        tugadi = false;
                                    }
                                    break;
                            }
                        } catch (Exception er) {
                            Splash.XATOLIK_YOZISH(er, context);
                        }
                    } else {
                        Thread.sleep(500);
                    }
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
            // Also returned after cancellation or a logged exception, leading to the connection
            // snackbar.
            return "no";
        }


        @Override
        protected void onPostExecute(String result) {
            try {
                if (dialog2 != null) dialog2.dismiss();
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
            try {
                switch (result) {
                    case "ok":
                        final Dialog dialog = new Dialog(context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setContentView(R.layout.dialog_simlar);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(true);

                        ImageView btn_ortga;
                        ListView gridView;
                        btn_ortga = dialog.findViewById(R.id.btn_ortga);
                        gridView = dialog.findViewById(R.id.listView);
                        TextView txt_oyna_nomi = dialog.findViewById(R.id.txt_oyna_nomi);
                        txt_oyna_nomi.setText("Материаллар рўйхати");

                        btn_ortga.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        // The list adapter uses material_list directly, with a row layout that
                        // shows the remaining quantity.
                        final Volocheniya_stanok_adapter adapter = new Volocheniya_stanok_adapter(context, R.layout.item_sim, material_list);
                        gridView.setAdapter(adapter);
                        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                if (adapter.getCount() > 0 && position >= 0) {
                                    // The chosen material is stored for the amount dialog and the
                                    // save request, and its name and remaining quantity are shown
                                    // on the form.
                                    tanlanganMaterial = adapter.getItem(position);

                                    txt_material.setText(tanlanganMaterial.getNomi());
                                    txt_qoldiq.setText(tanlanganMaterial.getQoldiq());

                                    dialog.dismiss();
                                }
                            }
                        });

                        EditText edt_search;
                        edt_search = dialog.findViewById(R.id.edt_search);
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
                                // Trailing-space text is filtered as typed; other non-empty text
                                // is trimmed first.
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
                        break;
                    case "inter":
                        // Same result handling as the machine picker: "inter" and any other
                        // failure each show their own snackbar on the back arrow.
                        Snackbar snackbar1 = Snackbar.make(GalvanikaYogQuyish.this.btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                        snackbar1.show();
                        break;
                    default:
                        Snackbar snackbar11 = Snackbar.make(GalvanikaYogQuyish.this.btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                        snackbar11.show();
                        break;
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }

    /**
     * Sends the filled-in form to the server as one document and, on success, records it in local
     * history and closes the activity.
     */
    private class Saqlash_jonat extends AsyncTask<String, String, String> {
        Context context;
        Prog_dialog dialog2;
        /**
         * Note text, read on the UI thread before the background work starts.
         */
        String izox = "";
        boolean tugadi = true;
        String jarayon = "";
        String bolim = "";
        String malumot = "";
        /**
         * Reply returned by Insert_document on success; it is stored as the vaqti column of the
         * history row.
         */
        String doc_vaqti = "";
        String smena;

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
                // '|' and '^' are the separators of the request string, so they are replaced with
                // '/' in the note to keep the field count intact.
                izox = edt_izox.getText().toString().replace("|", "/").replace("^", "/");

                tugadi = true;
                // The progress dialog's cancel listener clears the flag, but doInBackground here
                // makes a single call and does not check it.
                dialog2 = new Prog_dialog(this.context, "Маълумот сақланмоқда...", false);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        tugadi = false;
                    }
                });
                dialog2.show();
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }


        @Override
        protected String doInBackground(String... strings) {
            try {
                // Builds "88_1^6|" followed by shift, user id, machine id or "0", material id,
                // amount, operator id and note. For example, shift 2, user 14, no machine,
                // material 31, amount 2.5, operator 9 and note "ok" give
                // "88_1^6|2|14|0|31|2.5|9|ok".
                String sorov = String.format("88_1^6|%s|%s|%s|%s|%s|%s|%s",
                        qaysi_smena,
                        user_id,
                        ((tanlanganStanok != null) ? tanlanganStanok.getId() : "0"),
                        tanlanganMaterial.getId(),
                        material_miqdori,
                        tanlanganOperator.getId(),
                        izox);

                try {
                    // The request is sent together with the user name, section, process and plain
                    // summary; any reply other than null, "", "no_c" or "no" counts as saved.
                    String k_a_j = ConnectionClass.Insert_document(sorov, user_fio, bolim, jarayon, malumot, context);

                    if (k_a_j != null && !k_a_j.equals("") && !k_a_j.equals("no_c") && !k_a_j.equals("no")) {
                        doc_vaqti = k_a_j;
                        return "ok";
                    }
                } catch (Exception er) {
                    Splash.XATOLIK_YOZISH(er, shu_context);
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, shu_context);
            }
            // Reached when the server reply signals failure or an exception was logged.
            return "no";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // The progress dialog is closed before any result is shown.
                if (dialog2 != null) dialog2.dismiss();

                if (result.equals("ok")) {
                    // On success the summary is passed to Splash.Doc_saqlandi, and the entry is
                    // inserted into the history table with bound parameters between the open and
                    // close connection calls.
                    Splash.Doc_saqlandi(malumot);
                    Splash.Mal_ulanish(context);

                    String sql = "INSERT INTO " + Splash.tb_tarixi + " (Id, user_id, fio, bolim, jarayon, malumot, vaqti) VALUES (NULL, ?, ?, ?, ?, ?, ?)";
                    try {
                        // If the history insert fails, the error is only logged; the success toast
                        // and finish still follow because the server already accepted the
                        // document.
                        Splash.sDBHPR.m_q_sh_6_t_k(user_id, user_fio, bolim, jarayon, malumot, doc_vaqti, sql);
                    } catch (Exception er) {
                        Splash.XATOLIK_YOZISH(er, shu_context);
                    }

                    Splash.Mal_uzish();

                    Toast.makeText(getApplicationContext(), "Муваффақиятли сақланди!", Toast.LENGTH_SHORT).show();
                    // Closing the form after a successful save means a second tap cannot resend
                    // the same entry from this screen.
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
