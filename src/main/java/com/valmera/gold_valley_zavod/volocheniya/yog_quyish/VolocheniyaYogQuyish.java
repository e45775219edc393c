/*
 * Drives one screen that records a material consumption entry: the user picks a material and
 * optionally a machine from lists fetched from a server, picks an operator from a local database
 * table, chooses one of three shifts, types an amount on an on-screen keypad, and submits the
 * entry. Each choice is kept in an activity field (tanlanganMaterial, tanlanganStanok,
 * tanlanganOperator, qaysi_smena, material_miqdori), and the save handler reads all of them. The
 * two fetch tasks and the save task are AsyncTasks that talk to ConnectionClass on a background
 * thread and build dialogs or finish the screen on the UI thread. The fetch tasks first register a
 * request, then poll for its reply until a payload arrives, the progress dialog is cancelled, or
 * connectivity is lost. A successful save also writes a row to a local history table and closes
 * the activity.
 */
package com.valmera.gold_valley_zavod.volocheniya.yog_quyish;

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

public class VolocheniyaYogQuyish extends AppCompatActivity {

    /**
     * Created in onCreate. onTouchEvent relies on it, and onCreate always runs before any touch
     * can reach the activity.
     */
    private SwipeBackController swipeBackController;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If the swipe-back controller consumes the gesture, the event stops here. Otherwise
        // normal activity touch handling runs.
        if (swipeBackController.processEvent(ev) == true) return true;
        return super.onTouchEvent(ev);
    }

    ImageView btn_ortga;
    CardView btn_material;
    TextView txt_qoldiq;
    TextView txt_stanok;
    TextView edt_miqdori;
    Activity shu_context;
    CardView btn_operator;
    TextView txt_operator;
    LinearLayout btn_smena;
    LinearLayout btn_smena_1;
    LinearLayout btn_smena_2;
    LinearLayout btn_smena_3;
    EditText edt_izox;
    TextView txt_material;
    FButton btn_saqlash;
    CardView btn_stanok;
    /**
     * Filled by Stanok_olish and Mahsulot_olish on a background thread and cleared in their
     * onPreExecute. The selection dialogs' adapters are built over these same list objects, not
     * over copies.
     */
    public ArrayList<Volocheniya_stanok_list> stanok_list = new ArrayList<>();
    public ArrayList<Volocheniya_stanok_list> material_list = new ArrayList<>();
    /**
     * An empty string means no shift has been chosen. The save handler checks for exactly that
     * before building the request.
     */
    String qaysi_smena = "";
    MalumotRoyhList tanlanganOperator = null;

    /**
     * Optional. When no machine is picked, the save request sends "0" in its place.
     */
    Volocheniya_stanok_list tanlanganStanok = null;
    Volocheniya_stanok_list tanlanganMaterial = null;
    String user_id = "";
    String user_fio = "";
    /**
     * Stays 0 until the keypad OK button accepts a value greater than zero. The save handler
     * treats 0 as "no amount entered".
     */
    double material_miqdori = 0;
    /**
     * Kept as a field rather than a local so that Toldirish can reach the keypad display. It is
     * reassigned every time the keypad dialog opens, so Toldirish only works while that dialog
     * exists.
     */
    TextView edt_raqam_miqdori;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_volocheniya_yog_quyish);
        // The activity itself, used as the Context for dialogs, database helpers, error logging
        // and the background tasks.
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
            public void onClick(View v) {
                finish();
            }
        });


        // The three shift buttons behave as a radio group: each click gives its own button the
        // selected drawable, resets the other two, and stores "1", "2" or "3" in qaysi_smena.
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


        // The operator picker reads the local operator table synchronously on the UI thread, fills
        // a list, and shows it in a searchable dialog.
        btn_operator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = new Dialog(shu_context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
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

                // The adapter is bound to the list while it is still empty. The rows are added
                // afterwards, and notifyDataSetChanged refreshes the view.
                ArrayList<MalumotRoyhList> malumotList = new ArrayList<>();
                MalumotRoyhAdapter adapter = new MalumotRoyhAdapter(shu_context, R.layout.item_royh, malumotList);
                gridView.setAdapter(adapter);


                String sql = "SELECT user_id, fio FROM " + Splash.tb_operator;
                // Mal_ulanish opens the shared database helper before the query, and Mal_uzish
                // closes it only after the cursor is closed. The cursor must be read before that
                // close.
                Splash.Mal_ulanish(shu_context);
                Cursor cursor = Splash.sDBHPR.getData(sql);
                // The do/while loop needs moveToFirst to succeed, so it only runs when the cursor
                // has rows. An empty table leaves the dialog with an empty list.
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
                adapter.notifyDataSetChanged();

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Guards against a click arriving when the adapter currently has no rows.
                        if (adapter.getCount() > 0 && position >= 0) {
                            tanlanganOperator = adapter.getItem(position);
                            txt_operator.setText(tanlanganOperator.getNomi());
                            dialog.dismiss();
                        }
                    }
                });
                EditText edt_search = dialog.findViewById(R.id.edt_search);
                // Pressing Enter in the search box only hides the keyboard. Returning true
                // consumes that key-down so it goes no further.
                edt_search.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // If the event is a key-down event on the "enter" button
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                            // Perform action on key press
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
                        // When the text ends in a non-space character, the query is trimmed of
                        // surrounding spaces first. Otherwise the raw text is filtered, so a
                        // trailing space is kept. Example: " ab" filters as "ab", while "ab "
                        // filters as "ab " unchanged. Empty text also takes the else branch.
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
        btn_stanok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Runs on the shared thread pool rather than AsyncTask's default serial
                    // executor, so this fetch is not queued behind other AsyncTasks in the app.
                    Stanok_olish stanok_olish = new Stanok_olish(shu_context);
                    stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        });
        btn_material.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Same launch pattern as the machine button, but for the material list task.
                    Mahsulot_olish stanok_olish = new Mahsulot_olish(shu_context);
                    stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        });

        edt_miqdori.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The amount can only be typed after a material is chosen. Otherwise a snackbar
                // points at the material button and no keypad opens.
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

                String text = "Брак материал миқдори";
                txt_oyna_nomi.setText(text);


                // The keypad starts from whatever the amount field currently shows, which is the
                // formatted form written by the OK handler.
                edt_raqam_miqdori.setText(edt_miqdori.getText().toString());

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
                            // A dot is appended only if the text has none yet, so the value can
                            // hold at most one decimal point.
                            if (!raqam.contains(".")) {
                                edt_raqam_miqdori.setText(String.format("%s%s", edt_raqam_miqdori.getText().toString(), "."));
                            }
                        } catch (Exception e) {
                            Splash.XATOLIK_YOZISH(e, shu_context);
                        }
                    }
                });

                // Кабул қилиш
                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The display text is parsed by Splash.GetStringDouble. Only a result
                        // above zero is accepted: it is stored in material_miqdori and shown
                        // formatted in the amount field. Zero or less leaves the dialog open with
                        // a snackbar.
                        double sim_brak = Splash.GetStringDouble(shu_context, edt_raqam_miqdori.getText().toString());
                        if (sim_brak > 0) {
                            material_miqdori = sim_brak;
                            edt_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.valueOf(sim_brak)));
                            dialog.dismiss();
                        } else {
                            Splash.ShowSnackbar(shu_context, btn_ok, "Илтимос миқдорни киритинг!");
                        }
                    }
                });

                // Ўчириш
                btn_x.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            String raqam = edt_raqam_miqdori.getText().toString();
                            // A text of one character or none resets the display to "0" instead of
                            // becoming empty. Longer text loses its last character, then spaces
                            // are removed and commas become dots before it is reformatted.
                            // Example: "125" becomes "12", which is then passed to the formatter.
                            if (raqam.length() <= 1) {
                                edt_raqam_miqdori.setText("0");
                            } else {
                                edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(raqam.substring(0, (raqam.length() - 1)).replace(" ", "").replace(",", ".")));
                            }
                        } catch (Exception e) {
                            Splash.XATOLIK_YOZISH(e, shu_context);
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
                // The checks run in order (material, amount, operator, shift), and the first one
                // that fails shows a snackbar anchored to the matching control and stops. The
                // machine is not checked because it is optional.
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

                String jarayon = "Материал сарфи";
                String bolim = "Волочение";
                // The same four values appear twice: as plain text for the document and history,
                // and as HTML for the summary. In the HTML the "->" arrow is written as "-&gt;".
                // The amount prints in Java's default double form, for example "12.5".
                String malumot = String.format("Материал -> %s\nМиқдори -> %s\nСмена -> %s\nОператор -> %s", tanlanganMaterial.getNomi(), material_miqdori, qaysi_smena, tanlanganOperator.getNomi());
                String html_malumot = String.format("<pre><strong>Материал -&gt;</strong> %s<br /><strong>Миқдори -&gt;</strong> %s<br /><strong>Смена -&gt;</strong> %s<br /><strong>Оператор -&gt;</strong> %s</pre>", tanlanganMaterial.getNomi(), material_miqdori, qaysi_smena, tanlanganOperator.getNomi());
                // The save task is only constructed here and handed to Splash.Saqlash_dialog2
                // together with the HTML summary, without being executed in this method. The note
                // field is read later, when the task's onPreExecute runs.
                Saqlash_jonat saqlash_jonat = new Saqlash_jonat(shu_context, qaysi_smena, malumot, bolim, jarayon);
                Splash.Saqlash_dialog2(shu_context, saqlash_jonat, bolim, user_fio, jarayon, html_malumot);
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The user id and full name are reloaded from shared preferences on every resume, so
            // the save request and history row use the current stored values. An update check is
            // also started each time.
            SharedPreferences setting2 = getSharedPreferences(Splash.Shared_sozlama, MODE_PRIVATE);
            user_id = setting2.getString("id", "");
            user_fio = setting2.getString("fio", "");
            new Splash.Check_update(shu_context).execute();
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }
    }

    /**
     * Appends one keypad digit to the display. A display of exactly "0" is treated as empty, so
     * the first digit replaces it instead of giving a leading zero. Example: "0" plus "5" gives
     * "5", while "12" plus "3" gives "123". Spaces are stripped and commas turned into dots before
     * the result is formatted again.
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
     * Fetches the machine list from the server with the request code "8_1", then shows the list in
     * a searchable grid dialog whose click sets tanlanganStanok.
     */
    private class Stanok_olish extends AsyncTask<String, String, String> {

        Prog_dialog dialog2;
        /**
         * Keeps the polling loop running. Cancelling the progress dialog sets it to false, which
         * ends the loop at its next check.
         */
        boolean tugadi = true;
        Context context;

        Stanok_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                // Clears the list before each fetch, so reopening the picker does not duplicate
                // entries left from an earlier fetch.
                stanok_list.clear();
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
            // Receives the status texts published from doInBackground and shows them in the
            // progress dialog on the UI thread.
            dialog2.set_Text(values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Insert_savol registers the request and returns a key that is then polled with
                // Get_javob. A null key, an empty one, "no_c" or "no" skips the loop and the
                // method returns "no".
                String k_a_j = ConnectionClass.Insert_savol("8_1", "1", context);
                if (k_a_j != null && !k_a_j.equals("") && !k_a_j.equals("no_c") && !k_a_j.equals("no")) {
                    publishProgress("Маълумот жўнатилди...");
                    while (tugadi) {
                        // Connectivity is checked on every pass. Losing it ends the task with
                        // "inter".
                        if (!Splash.i_s_o_n(context)) {
                            tugadi = false;
                            return "inter";
                        }
                        String qur = ConnectionClass.Get_javob(k_a_j, context);
                        // A null reply, "no" or "no_c" falls through to the 500 ms sleep and is
                        // retried. The replies "0" and "1" only update the status text and loop
                        // again straight away, skipping the sleep. Any other reply is parsed as
                        // the data.
                        if (qur != null && !qur.equals("no") && !qur.equals("no_c")) {
                            try {
                                if (qur.equals("0")) {
                                    publishProgress("Сервер қабул қилмоқда...");
                                    continue;
                                } else if (qur.equals("1")) {
                                    publishProgress("Сервердан маълумот келмоқда...");
                                    continue;
                                } else {
                                    // Records are separated by "^" and fields by "~". The limit of
                                    // -1 keeps empty trailing pieces, and records that are empty
                                    // or exactly "0" are skipped. Example: "4~Machine A^9~Machine
                                    // B" yields ids 4 and 9. Single and double quotes in names
                                    // become backticks.
                                    List<String> v_list = Arrays.asList(qur.split("\\^", -1));
                                    if (v_list.size() > 0) {
                                        for (int i = 0; i < v_list.size(); i++) {
                                            String qiy = v_list.get(i);
                                            try {
                                                if (!qiy.equals("") && !qiy.equals("0")) {
                                                    List<String> javob = Arrays.asList(qiy.split("~", -1));
                                                    // A record needs at least an id and a name. Records
                                                    // with fewer fields are dropped, and extra fields
                                                    // are ignored.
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
                                        // Returns "ok" after parsing any data reply, even if no
                                        // record was usable. In that case the dialog opens with an
                                        // empty grid.
                                        return "ok";
                                    } else {
                                        tugadi = false;
                                        continue;
                                    }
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
            // Reached when the key was rejected, when the loop was stopped by cancelling the
            // dialog, or after an exception. onPostExecute then shows the connection snackbar.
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
                // Only "ok" opens the picker. "inter" and every other result show a short snackbar
                // anchored to the back button.
                if (result.equals("ok")) {
                    Dialog dialog = new Dialog(context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_bosh_stanok);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);
                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    GridView gridView = dialog.findViewById(R.id.gridView);
                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    // The adapter wraps stanok_list itself, which the background thread finished
                    // filling before this method runs.
                    final Volocheniya_stanok_adapter adapter = new Volocheniya_stanok_adapter(context, R.layout.item_stanok_volocheniya, stanok_list);
                    gridView.setAdapter(adapter);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (adapter.getCount() > 0 && position >= 0) {
                                // Stores the chosen machine for the save request and shows its
                                // name on the screen.
                                tanlanganStanok = adapter.getItem(position);
                                txt_stanok.setText(tanlanganStanok.getNomi());
                                dialog.dismiss();
                            }
                        }
                    });
                    EditText edt_search = dialog.findViewById(R.id.edt_search);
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
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            // If the event is a key-down event on the "enter" button
                            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                                // Perform action on key press
                                Splash.hideKeyboard(context);
                                return true;
                            }
                            return false;
                        }
                    });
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
     * Same request-and-poll protocol as Stanok_olish, but with the request code "8_2". It fills
     * material_list with an id, a name and a remaining quantity for each record. Choosing a row
     * sets tanlanganMaterial and the remaining-quantity label.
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
                // Cleared before each fetch for the same reason as the machine list.
                material_list.clear();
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
                // A null key, an empty one, "no_c" or "no" ends the task with "no" without
                // polling.
                String k_a_j = ConnectionClass.Insert_savol("8_2", "1", context);
                if (k_a_j != null && !k_a_j.equals("") && !k_a_j.equals("no_c") && !k_a_j.equals("no")) {
                    publishProgress("Маълумот жўнатилди...");
                    while (tugadi) {
                        if (!Splash.i_s_o_n(context)) {
                            tugadi = false;
                            return "inter";
                        }
                        String qur = ConnectionClass.Get_javob(k_a_j, context);
                        // Reply handling matches the machine task: "0" and "1" re-poll at once,
                        // failures sleep 500 ms, and anything else is parsed.
                        if (qur != null && !qur.equals("no") && !qur.equals("no_c")) {
                            try {
                                if (qur.equals("0")) {
                                    publishProgress("Сервер қабул қилмоқда...");
                                    continue;
                                } else if (qur.equals("1")) {
                                    publishProgress("Сервердан маълумот келмоқда...");
                                    continue;
                                } else {
                                    List<String> v_list = Arrays.asList(qur.split("\\^", -1));
                                    if (v_list.size() > 0) {
                                        for (int i = 0; i < v_list.size(); i++) {
                                            String qiy = v_list.get(i);
                                            try {
                                                if (!qiy.equals("") && !qiy.equals("0")) {
                                                    List<String> javob = Arrays.asList(qiy.split("~", -1));
                                                    // A material record needs at least three "~" fields.
                                                    // Example: "3~Copper~120" gives id "3", name
                                                    // "Copper" and remaining "120". Quotes in the name
                                                    // and remaining value become backticks.
                                                    if (javob.size() > 2) {
                                                        String stanok_id = javob.get(0);
                                                        String nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                        String qoldiq = javob.get(2).replace("'", "`").replace("\"", "`");
                                                        material_list.add(new Volocheniya_stanok_list(stanok_id, nomi, qoldiq));
                                                    }
                                                }
                                            } catch (Exception e) {
                                                Splash.XATOLIK_YOZISH(e, context);
                                            }
                                        }
                                        // "ok" is returned once a data reply is parsed, whether or
                                        // not any record passed the field check.
                                        return "ok";
                                    } else {
                                        tugadi = false;
                                        continue;
                                    }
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
            // Reached when the key was rejected, the dialog was cancelled, or an exception
            // occurred.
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

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    final Volocheniya_stanok_adapter adapter = new Volocheniya_stanok_adapter(context, R.layout.item_sim, material_list);
                    gridView.setAdapter(adapter);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (adapter.getCount() > 0 && position >= 0) {
                                // The chosen material gates the amount keypad and the save button.
                                // Its remaining quantity is shown as text exactly as received.
                                tanlanganMaterial = adapter.getItem(position);
                                txt_material.setText(tanlanganMaterial.getNomi());
                                txt_qoldiq.setText(tanlanganMaterial.getQoldiq());
                                dialog.dismiss();
                            }
                        }
                    });
                    EditText edt_search = dialog.findViewById(R.id.edt_search);

                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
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
     * Sends the entry to the server as one pipe-separated request. On success it records the same
     * text in the local history table, shows a toast and closes the activity.
     */
    private class Saqlash_jonat extends AsyncTask<String, String, String> {
        Prog_dialog dialog2;
        Context context;
        String izox = "";
        boolean tugadi = true;
        String jarayon = "";
        String bolim = "";
        String malumot = "";
        String smena = "";
        /**
         * Filled with the string returned by Insert_document, which becomes the vaqti value of the
         * history row.
         */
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
                // The note is read on the UI thread before the background work starts. Any "|" or
                // "^" in it is replaced with "/" because those characters separate fields and
                // sections in the request string.
                izox = edt_izox.getText().toString().replace("|", "/").replace("^", "/");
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
                // Reads the activity's fields directly when it runs. tanlanganMaterial and
                // tanlanganOperator were checked for null by the save handler, but tanlanganStanok
                // may be null and falls back to "0". Example: shift "2", user "15", no machine,
                // material "3", amount 12.5, operator "9" and an empty note give
                // "88_1^1|2|15|0|3|12.5|9|".
                String sorov = "88_1^1|" + qaysi_smena + "|" + user_id + "|" + (tanlanganStanok != null ? tanlanganStanok.getId() : "0") + "|" + tanlanganMaterial.getId() + "|" + material_miqdori + "|" + tanlanganOperator.getId() + "|" + izox;
                try {
                    String k_a_j = ConnectionClass.Insert_document(sorov, user_fio, bolim, jarayon, malumot, context);
                    // Any reply other than null, an empty string, "no_c" or "no" counts as
                    // success, and that reply is kept as doc_vaqti.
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
            // Failures and exceptions both end here with "no", which leads to the connection
            // snackbar in onPostExecute.
            return "no";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
                // On success the database is opened, the history row is inserted, and the database
                // is closed again. An insert failure is only logged, so the toast and finish still
                // happen.
                if (result.equals("ok")) {
                    Splash.Doc_saqlandi(malumot);
                    Splash.Mal_ulanish(context);
                    // Id is passed as NULL. The six placeholders are bound in the argument order
                    // of m_q_sh_6_t_k: user id, name, section, process, text summary and the
                    // returned document value.
                    String sql = "INSERT INTO " + Splash.tb_tarixi + " (Id, user_id, fio, bolim, jarayon, malumot, vaqti) VALUES (NULL, ?, ?, ?, ?, ?, ?)";
                    try {
                        Splash.sDBHPR.m_q_sh_6_t_k(user_id, user_fio, bolim, jarayon, malumot, doc_vaqti, sql);
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    Splash.Mal_uzish();
                    // Uses the application context, so the toast still shows after finish() closes
                    // this activity.
                    Toast.makeText(getApplicationContext(), "Муваффақиятли сақланди!", Toast.LENGTH_SHORT).show();
                    finish();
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

}
