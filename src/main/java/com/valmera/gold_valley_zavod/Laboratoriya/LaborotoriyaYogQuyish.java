/*
 * Records one material-consumption entry for the laboratory. The user picks a material from a
 * server list, enters a positive amount on an on-screen keypad, picks an operator from the local
 * database and a shift, and can optionally pick a stanok and add a note. Stanok_olish and
 * Mahsulot_olish each send a request, poll for the answer, fill stanok_list or material_list, and
 * then show a searchable picker that writes into the tanlangan* fields. The save button checks
 * those fields and gives a Saqlash_jonat task to Splash.Saqlash_dialog2. Saqlash_jonat sends a
 * pipe-delimited document to the server, and on success adds a history row locally and closes the
 * screen.
 */
package com.valmera.gold_valley_zavod.Laboratoriya;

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

/**
 * Screen state lives in plain fields that the click handlers and the three inner AsyncTasks read
 * and write directly. Background threads and UI callbacks therefore share the same selections and
 * lists.
 */
public class LaborotoriyaYogQuyish extends AppCompatActivity {

    ImageView btn_ortga;
    FButton btn_saqlash;
    CardView btn_material, btn_stanok, btn_operator;
    /**
     * Kept as an Activity reference so the anonymous listeners and tasks can pass it wherever a
     * Context is needed.
     */
    Activity shu_context;
    private SwipeBackController swipeBackController;
    TextView txt_qoldiq, txt_stanok, edt_miqdori, edt_raqam_miqdori, txt_operator, txt_material;
    /**
     * Filled on a background thread by Stanok_olish and Mahsulot_olish, then handed by reference
     * to the picker adapters in onPostExecute. Each task clears its list in onPreExecute, so a
     * second fetch replaces the entries rather than adding to them.
     */
    public ArrayList<Volocheniya_stanok_list> stanok_list = new ArrayList<>();
    public ArrayList<Volocheniya_stanok_list> material_list = new ArrayList<>();
    LinearLayout btn_smena, btn_smena_1, btn_smena_2, btn_smena_3;
    /**
     * Stays empty until a shift button is pressed, and the save check tests for exactly that empty
     * value. It then holds "1", "2" or "3".
     */
    String qaysi_smena = "";
    EditText edt_izox;
    /**
     * All three selections are null until chosen in their pickers. Material and operator are
     * required before saving; stanok is optional and is sent as "0" when null.
     */
    MalumotRoyhList tanlanganOperator = null;
    Volocheniya_stanok_list tanlanganStanok = null;
    Volocheniya_stanok_list tanlanganMaterial = null;
    String user_id = "", user_fio = "";

    /**
     * Holds the parsed amount only after the keypad OK button accepts a value greater than zero.
     * The save check treats 0 as not entered.
     */
    double material_miqdori = 0;

    /**
     * Offers every touch to the swipe-back controller first. Only when it does not consume the
     * event does normal Activity handling run.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (swipeBackController.processEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Binds the views and wires every listener. No data is loaded here: the operator list is read
     * from the local database each time its dialog opens, and the stanok and material lists are
     * fetched from the server on each button press.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_laborotoriya_yog_quyish);

        shu_context = this;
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

        btn_ortga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The three shift buttons behave as a radio group. Each one sets its own selected
        // background, resets the other two, and stores its shift number as a string.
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

        // Builds a fresh dialog on every press and fills it from the local operator table. The
        // list therefore reflects the table as it is at that moment.
        btn_operator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                final ArrayList<MalumotRoyhList> malumotList = new ArrayList<>();
                final MalumotRoyhAdapter adapter = new MalumotRoyhAdapter(shu_context, R.layout.item_royh, malumotList);
                gridView.setAdapter(adapter);

                // Column order matters: index 0 is read as the id and index 1 as the name when
                // building each MalumotRoyhList.
                String sql = "SELECT user_id, fio FROM " + Splash.tb_operator;
                Splash.Mal_ulanish(shu_context);
                Cursor cursor = Splash.sDBHPR.getData(sql);
                // The count check keeps the do-while from reading a row when the cursor is empty.
                // An empty table simply leaves the list empty.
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
                // Called only after the cursor is closed, matching the Splash.Mal_ulanish call
                // made before the query.
                Splash.Mal_uzish();
                adapter.notifyDataSetChanged();

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Guards against a click arriving while a filter has left the adapter
                        // empty. getItem is asked for the filtered position, so the chosen item is
                        // the one the user sees.
                        if (adapter.getCount() > 0 && i >= 0) {
                            tanlanganOperator = adapter.getItem(i);
                            txt_operator.setText(tanlanganOperator.getNomi());

                            dialog.dismiss();
                        }
                    }
                });

                EditText edt_search = dialog.findViewById(R.id.edt_search);
                edt_search.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                        // Enter on key-down only hides the keyboard and is consumed, so it never
                        // adds a newline or triggers anything else.
                        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                            Splash.hideKeyboard(shu_context);
                            return true;
                        }
                        return false;
                    }
                });

                edt_search.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // When the text does not end in a space, it is trimmed before filtering: "
                        // ali" filters by "ali". Text ending in a space is passed as typed, so
                        // "ali " keeps its trailing space. Empty text goes to the raw branch and
                        // filters by "".
                        if (charSequence.length() > 0 && !charSequence.toString().substring(charSequence.length() - 1).equals(" ")) {
                            adapter.getFilter().filter(charSequence.toString().trim());
                        } else {
                            adapter.getFilter().filter(charSequence);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });

                dialog.show();
            }
        });

        // Starts a server fetch of stanoks on the thread pool. The picker dialog is only shown
        // later, from the task's onPostExecute, once the list has arrived.
        btn_stanok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Stanok_olish stanok_olish = new Stanok_olish(shu_context);
                    stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        });

        // The same flow as the stanok button, but Mahsulot_olish fills material_list, and its
        // picker also sets the remaining-quantity text.
        btn_material.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Mahsulot_olish stanok_olish = new Mahsulot_olish(shu_context);
                    stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        });

        // Amount entry is refused until a material is chosen, so material_miqdori can only be set
        // once tanlanganMaterial is non-null.
        edt_miqdori.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

                ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                // Rebound to the new dialog's field each time the keypad opens. Toldirish and the
                // other keypad handlers rely on this field, so they only work while this dialog
                // exists.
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
                // Starts the keypad from the value already shown, so reopening it edits the
                // previous amount rather than starting from empty.
                edt_raqam_miqdori.setText(edt_miqdori.getText().toString());

                btn_0.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toldirish("0");
                    }
                });

                btn_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toldirish("1");
                    }
                });

                btn_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toldirish("2");
                    }
                });

                btn_3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toldirish("3");
                    }
                });

                btn_4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toldirish("4");
                    }
                });

                btn_5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toldirish("5");
                    }
                });

                btn_6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toldirish("6");
                    }
                });

                btn_7.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toldirish("7");
                    }
                });

                btn_8.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toldirish("8");
                    }
                });

                btn_9.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toldirish("9");
                    }
                });

                btn_nuqta.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            String raqam = edt_raqam_miqdori.getText().toString();
                            // Adds a decimal point only when none is present: "12" becomes "12.",
                            // while "12.5" is left unchanged.
                            if (!raqam.contains(".")) {
                                edt_raqam_miqdori.setText(String.format("%s%s", edt_raqam_miqdori.getText().toString(), "."));
                            }
                        } catch (Exception e) {
                            Splash.XATOLIK_YOZISH(e, shu_context);
                        }
                    }
                });

                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The keypad text is parsed by Splash.GetStringDouble. Only a result above
                        // zero is accepted, so 0 or an unparsable entry keeps the dialog open with
                        // a snackbar.
                        double sim_brak = Splash.GetStringDouble(shu_context, edt_raqam_miqdori.getText().toString());
                        if (sim_brak > 0) {
                            // The numeric value is stored separately from the displayed text.
                            // Saving sends this double, not the formatted string in edt_miqdori.
                            material_miqdori = sim_brak;
                            edt_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.valueOf(sim_brak)));
                            dialog.dismiss();
                        } else {
                            Splash.ShowSnackbar(shu_context, btn_ok, "Илтимос миқдорни киритинг!");
                        }

                    }
                });

                btn_x.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            String raqam = edt_raqam_miqdori.getText().toString();
                            // With one character or fewer left, the field resets to "0" instead of
                            // becoming empty, so Toldirish can replace that zero on the next
                            // digit.
                            if (raqam.length() <= 1) {
                                edt_raqam_miqdori.setText("0");
                            } else {
                                // Drops the last character, then removes spaces and turns commas
                                // into dots before reformatting. For example, "123" becomes "12"
                                // and goes back through Decimal_formatter.
                                edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(raqam.substring(0, raqam.length() - 1).replace(" ", "").replace(",", ".")));
                            }
                        } catch (Exception e) {
                            Splash.XATOLIK_YOZISH(e, shu_context);
                        }
                    }
                });

                btn_ortga.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in a fixed order (material, amount, operator, shift) and only the
                // first missing one is reported. Its snackbar is anchored to the matching control,
                // and the stanok is not checked.
                if (tanlanganMaterial == null)
                    Splash.ShowSnackbar(shu_context, btn_material, "Илтимос материал танланг!");
                else if (material_miqdori == 0)
                    Splash.ShowSnackbar(shu_context, edt_miqdori, "Илтимос миқдорни киритинг!");
                else if (tanlanganOperator == null)
                    Splash.ShowSnackbar(shu_context, btn_operator, "Илтимос оператор танланг!");
                else if (qaysi_smena.equals(""))
                    Splash.ShowSnackbar(shu_context, btn_smena, "Илтимос смена танланг!");
                else {
                    String jarayon = "Материал сарфи";
                    String bolim = "Лаборатория";
                    // The plain summary travels with the server request and is also stored in the
                    // local history row after a successful save.
                    String malumot = String.format("Материал -> %s\nМиқдори -> %s\nСмена -> %s\nОператор -> %s", tanlanganMaterial.getNomi(), material_miqdori, qaysi_smena, tanlanganOperator.getNomi());
                    // This is the same summary as malumot, with "->" escaped as "-&gt;" so it can
                    // be shown as HTML.
                    String html_malumot = String.format("<pre><strong>Материал -&gt;</strong> %s<br /><strong>Миқдори -&gt;</strong> %s<br /><strong>Смена -&gt;</strong> %s<br /><strong>Оператор -&gt;</strong> %s</pre>", tanlanganMaterial.getNomi(), material_miqdori, qaysi_smena, tanlanganOperator.getNomi());

                    // The task is only built here, not executed; it is handed to
                    // Splash.Saqlash_dialog2 together with the HTML summary. Saqlash_jonat reads
                    // the activity fields again when it runs, so it uses the selections as they
                    // are at that time.
                    Saqlash_jonat saqlash_jonat = new Saqlash_jonat(shu_context, qaysi_smena, malumot, bolim, jarayon);
                    Splash.Saqlash_dialog2(shu_context, saqlash_jonat, bolim, user_fio, jarayon, html_malumot);
                }
            }
        });
    }

    /**
     * The user id and name are reread on every resume, so a save always uses what is currently in
     * shared preferences. Both default to an empty string when missing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            SharedPreferences setting2 = getSharedPreferences(Splash.Shared_sozlama, Context.MODE_PRIVATE);
            user_id = setting2.getString("id", "");
            user_fio = setting2.getString("fio", "");
            // Splash.Check_update is started on each resume, inside the same try, so an error here
            // is logged like the preference reads.
            new Splash.Check_update(shu_context).execute();
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }
    }

    /**
     * Appends one digit to the keypad field. A lone "0" is treated as empty, so pressing 5 on "0"
     * gives "5", not "05".
     */
    private void Toldirish(String raqam) {
        try {
            String eski = edt_raqam_miqdori.getText().toString();
            if (eski.equals("0")) {
                eski = "";
            }
            // Spaces are stripped and commas turned into dots before the text goes back through
            // Decimal_formatter. For example, "12" plus "3" is passed on as "123".
            edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s%s", eski, raqam).replace(" ", "").replace(",", ".")));
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }
    }

    /**
     * Sends the finished entry to the server and, on success, records it in the local history
     * table. The smena field is stored, but the request string reads the activity's qaysi_smena
     * directly.
     */
    private class Saqlash_jonat extends AsyncTask<String, String, String> {
        Prog_dialog dialog2;
        String izox = "";
        boolean tugadi = true;
        Context context;
        String smena;
        String malumot, bolim, jarayon;
        String doc_vaqti = "";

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
                // "|" and "^" are the separators in the request string, so they are replaced with
                // "/" in the note to keep it from adding or shifting fields.
                izox = edt_izox.getText().toString().replace("|", "/").replace("^", "/");
                tugadi = true;
                dialog2 = new Prog_dialog(context, "Маълумот сақланмоқда...", false);
                // Cancelling the progress dialog clears tugadi; doInBackground does not read it.
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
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
                // The fields are joined with "|" after a fixed "88_1^3" prefix. The amount uses
                // Java's double text, so 2.5 is sent as "2.5" and 1000 as "1000.0", and a missing
                // stanok is sent as "0".
                String sorov = "88_1^3|" + qaysi_smena + "|" + user_id + "|" + (tanlanganStanok != null ? tanlanganStanok.getId() : "0") + "|" + tanlanganMaterial.getId() + "|" + material_miqdori + "|" + tanlanganOperator.getId() + "|" + izox;
                try {
                    String k_a_j = ConnectionClass.Insert_document(sorov, user_fio, bolim, jarayon, malumot, context);
                    // Any reply other than null, empty, "no_c" or "no" counts as success. That
                    // reply is kept as doc_vaqti and later written as the history row's time.
                    if (k_a_j != null && !k_a_j.equals("") && !k_a_j.equals("no_c") && !k_a_j.equals("no")) {
                        this.doc_vaqti = k_a_j;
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

        /**
         * Always dismisses the progress dialog first. Only an "ok" result writes history and
         * closes the screen; any other result leaves the form filled in so the user can retry.
         */
        @Override
        protected void onPostExecute(String result) {
            try {
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
                if (result.equals("ok")) {
                    Splash.Doc_saqlandi(malumot);
                    Splash.Mal_ulanish(context);
                    // The Id is inserted as NULL and the six placeholders are filled in order with
                    // user id, name, section, process, summary and the server-returned time.
                    String sql = "INSERT INTO " + Splash.tb_tarixi + " (Id, user_id, fio, bolim, jarayon, malumot, vaqti) VALUES (NULL, ?, ?, ?, ?, ?, ?)";
                    try {
                        Splash.sDBHPR.m_q_sh_6_t_k(user_id, user_fio, bolim, jarayon, malumot, doc_vaqti, sql);
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    Splash.Mal_uzish();
                    Toast.makeText(getApplicationContext(), "Муваффақиятли сақланди!", Toast.LENGTH_SHORT).show();
                    // The screen is closed only after the history insert and the toast, so the
                    // entry is recorded locally before leaving.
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

    /**
     * Fetches the stanok list by posting a request with Insert_savol and polling Get_javob until
     * data arrives, the connection check fails, or the progress dialog is cancelled. It then shows
     * a searchable grid picker for tanlanganStanok.
     */
    public class Stanok_olish extends AsyncTask<String, String, String> {
        Prog_dialog dialog2;
        boolean tugadi = true;
        Context context;

        Stanok_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                // The list is cleared on the UI thread before the background fill starts, so
                // entries from a previous fetch are not kept.
                stanok_list.clear();
                tugadi = true;
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                // Cancelling sets tugadi to false, which makes the polling loop in doInBackground
                // stop at its next check and return "no".
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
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
                // The returned value is a handle used for every Get_javob poll. Null, empty,
                // "no_c" or "no" means the request was not accepted, and the task returns "no"
                // without polling.
                String k_a_j = ConnectionClass.Insert_savol("8_1", "3", context);
                if (k_a_j != null && !k_a_j.equals("") && !k_a_j.equals("no_c") && !k_a_j.equals("no")) {
                    publishProgress("Маълумот жўнатилди...");

                    while (tugadi) {
                        // Each poll first checks connectivity through Splash.i_s_o_n; a failure
                        // stops the loop at once and returns "inter".
                        if (!Splash.i_s_o_n(context)) {
                            tugadi = false;
                            return "inter";
                        }
                        String qur = ConnectionClass.Get_javob(k_a_j, context);
                        // An empty or negative reply means the answer is not ready yet, so the
                        // thread waits 500 ms before polling again.
                        if (qur == null || qur.equals("no") || qur.equals("no_c")) {
                            Thread.sleep(500);
                        } else {
                            try {
                                // "0" and "1" are status replies: they update the progress text
                                // and poll again at once, with no sleep.
                                if (qur.equals("0")) {
                                    publishProgress("Сервер қабул қилмоқда...");
                                    continue;
                                }
                                if (qur.equals("1")) {
                                    publishProgress("Сервердан маълумот келмоқда...");
                                    continue;
                                }
                                // The limit of -1 keeps trailing empty records, which the loop
                                // below skips. For example, "5~A^7~B^" gives three parts, of which
                                // two become entries.
                                List<String> v_list = Arrays.asList(qur.split("\\^", -1));
                                if (v_list.size() > 0) {
                                    for (int i = 0; i < v_list.size(); i++) {
                                        String qiy = v_list.get(i);
                                        try {
                                            // Empty records and a bare "0" are skipped.
                                            if (!qiy.equals("") && !qiy.equals("0")) {
                                                List<String> javob = Arrays.asList(qiy.split("~", -1));
                                                // Records need at least an id and a name separated
                                                // by "~"; records with fewer fields are dropped
                                                // without logging. Single and double quotes in the
                                                // name are replaced with a backtick.
                                                if (javob.size() > 1) {
                                                    String stanok_id = javob.get(0);
                                                    String stanok_nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                    stanok_list.add(new Volocheniya_stanok_list(stanok_id, stanok_nomi));
                                                }
                                            }
                                        } catch (Exception e) {
                                            Splash.XATOLIK_YOZISH(e, context);
                                        }
                                    }
                                    // "ok" is returned after the first data reply even if every
                                    // record was skipped. The picker may therefore open with an
                                    // empty list.
                                    return "ok";
                                } else {
                                    tugadi = false;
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

        /**
         * The progress dialog is dismissed in its own try block, so a failure there does not stop
         * the result from being shown.
         */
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

                    // The adapter is given stanok_list itself, which the background thread has
                    // already finished filling by this point.
                    final Volocheniya_stanok_adapter adapter = new Volocheniya_stanok_adapter(context, R.layout.item_stanok_volocheniya, stanok_list);
                    gridView.setAdapter(adapter);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // A tap stores the adapter's item at the filtered position, shows its
                            // name, and closes the picker.
                            if (adapter.getCount() > 0 && i >= 0) {
                                tanlanganStanok = adapter.getItem(i);
                                txt_stanok.setText(tanlanganStanok.getNomi());
                                dialog.dismiss();
                            }
                        }
                    });

                    EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                                Splash.hideKeyboard(context);
                                return true;
                            }
                            return false;
                        }
                    });

                    edt_search.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            // Applies the same trimming rule as the operator search: text is
                            // trimmed unless it ends in a space.
                            if (charSequence.length() > 0 && !charSequence.toString().substring(charSequence.length() - 1).equals(" ")) {
                                adapter.getFilter().filter(charSequence.toString().trim());
                            } else {
                                adapter.getFilter().filter(charSequence);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });

                    dialog.show();

                } else if (result.equals("inter")) {
                    // "inter" is produced only when the connectivity check inside the polling loop
                    // fails. Every other non-ok result, including cancellation, shows the second
                    // message.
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
     * Fetches the material list with the same request-and-poll pattern as Stanok_olish, but with
     * request code "8_2". Each record carries a third field, qoldiq, and the result is shown in a
     * searchable list picker.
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
                // Cleared before each fetch, so a repeated press replaces the list rather than
                // appending to it.
                material_list.clear();
                tugadi = true;
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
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
                // Uses the same accept rules as the stanok request. Only a usable handle starts
                // the polling loop; anything else falls through to "no".
                String k_a_j = ConnectionClass.Insert_savol("8_2", "3", context);
                if (k_a_j != null && !k_a_j.equals("") && !k_a_j.equals("no_c") && !k_a_j.equals("no")) {
                    publishProgress("Маълумот жўнатилди...");

                    while (tugadi) {
                        if (!Splash.i_s_o_n(context)) {
                            tugadi = false;
                            return "inter";
                        }
                        String qur = ConnectionClass.Get_javob(k_a_j, context);
                        // A not-ready reply waits 500 ms, a status reply of "0" or "1" polls again
                        // at once, and any other reply is parsed as data.
                        if (qur == null || qur.equals("no") || qur.equals("no_c")) {
                            Thread.sleep(500);
                        } else {
                            try {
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
                                                // Material records need three "~"-separated fields:
                                                // id, name and qoldiq. For example, "12~Cu~340"
                                                // becomes an entry whose qoldiq is "340", while
                                                // "12~Cu" is dropped.
                                                if (javob.size() > 2) {
                                                    String stanok_id = javob.get(0);
                                                    String nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                    // Quotes in qoldiq are replaced with a backtick,
                                                    // just as in the name.
                                                    String qoldiq = javob.get(2).replace("'", "`").replace("\"", "`");
                                                    material_list.add(new Volocheniya_stanok_list(stanok_id, nomi, qoldiq));
                                                }
                                            }
                                        } catch (Exception e) {
                                            Splash.XATOLIK_YOZISH(e, context);
                                        }
                                    }
                                    // Returns "ok" after the first data reply, whether or not any
                                    // record was added to material_list.
                                    return "ok";
                                } else {
                                    tugadi = false;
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
                    dialog.setContentView(R.layout.dialog_simlar);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    ListView gridView = dialog.findViewById(R.id.listView);
                    TextView txt_oyna_nomi = dialog.findViewById(R.id.txt_oyna_nomi);

                    txt_oyna_nomi.setText("Материаллар рўйхати");

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    // Uses the item_sim row layout over material_list, unlike the grid layout used
                    // for stanoks.
                    final Volocheniya_stanok_adapter adapter = new Volocheniya_stanok_adapter(context, R.layout.item_sim, material_list);
                    gridView.setAdapter(adapter);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // Selecting a material also shows its qoldiq, which is the text
                            // displayed in txt_qoldiq next to the amount entry.
                            if (adapter.getCount() > 0 && i >= 0) {
                                tanlanganMaterial = adapter.getItem(i);
                                txt_material.setText(tanlanganMaterial.getNomi());
                                // The selection is stored without resetting material_miqdori, so
                                // an amount entered for a previous material stays in place.
                                txt_qoldiq.setText(tanlanganMaterial.getQoldiq());
                                dialog.dismiss();
                            }
                        }
                    });

                    EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                                Splash.hideKeyboard(context);
                                return true;
                            }
                            return false;
                        }
                    });

                    edt_search.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            // Applies the same trimming rule as the other two searches before
                            // filtering the material adapter.
                            if (charSequence.length() > 0 && !charSequence.toString().substring(charSequence.length() - 1).equals(" ")) {
                                adapter.getFilter().filter(charSequence.toString().trim());
                            } else {
                                adapter.getFilter().filter(charSequence);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });

                    dialog.show();

                } else if (result.equals("inter")) {
                    // Shows the same two messages as Stanok_olish, anchored to the back button of
                    // the activity.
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
