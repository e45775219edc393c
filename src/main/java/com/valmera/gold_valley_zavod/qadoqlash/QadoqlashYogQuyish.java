/*
 * Collects one material-quantity record and saves it. The user picks a material (with its
 * remaining balance), an optional machine, a quantity on an on-screen keypad, an operator from a
 * local database table, a shift and an optional remark. The material and machine lists come from
 * the server through Mahsulot_olish and Stanok_olish: each posts a question with
 * ConnectionClass.Insert_savol, polls ConnectionClass.Get_javob until data arrives, then shows a
 * searchable picker dialog. Pickers, the keypad and the shift buttons write into shared selection
 * fields, which the save button validates and Saqlash_jonat reads to build its request. A material
 * must be chosen before the quantity dialog opens, and user_id and user_fio are refreshed in
 * onResume before a save can use them. After a successful save, a history row is written locally
 * and the activity finishes.
 */
package com.valmera.gold_valley_zavod.qadoqlash;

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

public class QadoqlashYogQuyish extends AppCompatActivity {

    ImageView btn_ortga;
    FButton btn_saqlash;
    /**
     * btn_material and btn_stanok each start a fresh download task on click, while btn_operator
     * reads its list from the local database, so only the operator picker works without the
     * server.
     */
    CardView btn_material, btn_operator, btn_stanok;
    /**
     * edt_miqdori is only a TextView: the user cannot type into it, and its text is set solely by
     * the keypad dialog's OK handler, which shows the formatted quantity.
     */
    TextView txt_qoldiq, txt_stanok, edt_miqdori, txt_operator;

    /**
     * btn_smena is the container of the three shift buttons and is used here only as the anchor of
     * the "choose a shift" snackbar; the three children act as one radio group through their
     * backgrounds.
     */
    LinearLayout btn_smena, btn_smena_1, btn_smena_2, btn_smena_3;
    EditText edt_izox;

    /**
     * Filled directly from Stanok_olish.doInBackground after onPreExecute clears it, and handed to
     * the machine picker's adapter, so each fetch replaces the previous list rather than appending
     * to it.
     */
    public ArrayList<Volocheniya_stanok_list> stanok_list = new ArrayList<Volocheniya_stanok_list>();
    /**
     * Cleared in Mahsulot_olish.onPreExecute and refilled only in its onPostExecute from the
     * task's own olingan_list, so a failed or cancelled fetch leaves it empty.
     */
    public ArrayList<Volocheniya_stanok_list> material_list = new ArrayList<Volocheniya_stanok_list>();

    /**
     * Empty string means no shift has been chosen yet; the save handler tests equals("") for that,
     * and the shift buttons store "1", "2" or "3", which are sent as text in the request.
     */
    String qaysi_smena = "";
    /**
     * A null selection field means nothing was picked. Operator and material are mandatory at
     * save, while tanlanganStanok may stay null and is then sent as "0".
     */
    MalumotRoyhList tanlanganOperator = null;
    Volocheniya_stanok_list tanlanganStanok = null;
    Volocheniya_stanok_list tanlanganMaterial = null;

    TextView txt_material;
    /**
     * The activity itself, kept so that anonymous listeners and the inner tasks have a Context for
     * dialogs, snackbars, database access and error logging.
     */
    Activity shu_context;
    /**
     * Start empty and are loaded from shared preferences on every onResume; if the keys are
     * missing they stay "", and that empty value goes into the request and the history row.
     */
    String user_id = "", user_fio = "";
    /**
     * Zero means no quantity entered; it only changes when the keypad's OK handler parses a value
     * greater than zero, so save can use == 0 as its "missing" test.
     */
    double material_miqdori = 0;

    private SwipeBackController swipeBackController;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch on the activity goes to the swipe controller first; if it consumes the
        // event, the normal handling is skipped.
        if (swipeBackController.processEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or all those lookups would
        // return null.
        setContentView(R.layout.activity_qadoqlash_yog_quyish);

        shu_context = this;

        // Created before any listener is attached; onTouchEvent dereferences it unconditionally.
        swipeBackController = new SwipeBackController(this);

        btn_ortga = findViewById(R.id.btn_ortga);
        btn_saqlash = (FButton) findViewById(R.id.btn_saqlash);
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

        btn_smena_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each shift button sets its own "selected" drawable and resets the other two, so
                // exactly one shift looks selected after any click, matching the value written to
                // qaysi_smena.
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

        btn_operator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog has no title bar and a transparent window so that the custom layout's
                // own background shows. It cannot be closed by tapping outside, but the back key
                // still cancels it.
                final Dialog dialog = new Dialog(shu_context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_royh);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);

                final ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                final ListView gridView = dialog.findViewById(R.id.listView);

                btn_ortga.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                // The adapter is bound to this list before any rows are added, which is why
                // notifyDataSetChanged is called after the cursor loop.
                final ArrayList<MalumotRoyhList> malumotList = new ArrayList<MalumotRoyhList>();
                final MalumotRoyhAdapter adapter = new MalumotRoyhAdapter(shu_context, R.layout.item_royh, malumotList);
                gridView.setAdapter(adapter);

                // Column 0 is read as the id and column 1 as the name for each MalumotRoyhList;
                // the list order is whatever the query returns, since no ORDER BY is given.
                String sql = "SELECT user_id, fio FROM " + Splash.tb_operator;
                // Splash.Mal_ulanish is called before the query and Splash.Mal_uzish only after
                // the cursor is closed, so the cursor is fully read between the two calls.
                Splash.Mal_ulanish(shu_context);
                Cursor cursor = Splash.sDBHPR.getData(sql);
                // The count check before moveToFirst makes the do-while safe: an empty or null
                // cursor adds nothing, and a non-empty one has its first row read before
                // moveToNext is tried.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        String Id = cursor.getString(0);
                        String nomi = cursor.getString(1);

                        malumotList.add(new MalumotRoyhList(Id, nomi));
                    } while (cursor.moveToNext());
                }
                // Closed separately from the loop so that a cursor with zero rows is still
                // released.
                if (cursor != null) {
                    cursor.close();
                }
                Splash.Mal_uzish();
                adapter.notifyDataSetChanged();

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Ignores clicks when the adapter reports no items. Otherwise it stores
                        // the adapter's item at that position, shows its name and closes the
                        // picker.
                        if (adapter.getCount() > 0 && i >= 0) {
                            tanlanganOperator = adapter.getItem(i);
                            txt_operator.setText(tanlanganOperator.getNomi());
                            dialog.dismiss();
                        }
                    }
                });

                EditText edt_search = dialog.findViewById(R.id.edt_search);
                // Enter is consumed after hiding the keyboard, so it never reaches the search
                // field as a new line.
                edt_search.setOnKeyListener(new View.OnKeyListener() {
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // If the event is a key-down event on the "enter" button
                        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                                && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                            Splash.hideKeyboard(shu_context);
                            return true;
                        }
                        return false;
                    }
                });

                edt_search.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // When the last character is not a space, the text is trimmed before
                        // filtering; when it ends in a space, or is empty, it is passed unchanged.
                        // Example: " ab" filters as "ab", while "ab " filters as "ab " with its
                        // trailing space kept.
                        if (s.length() > 0 && !s.toString().substring(s.length() - 1).equals(" ")) {
                            adapter.getFilter().filter(s.toString().trim());
                        } else {
                            adapter.getFilter().filter(s);
                        }

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {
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
            public void onClick(View view) {
                try {
                    // A new task is built on every click because an AsyncTask instance can run
                    // only once. THREAD_POOL_EXECUTOR lets it run beside tasks started with
                    // execute(), such as the Check_update started in onResume.
                    Stanok_olish stanok_olish = new Stanok_olish(shu_context);
                    stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        });

        btn_material.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Same pattern as the machine button: a fresh Mahsulot_olish per click, with
                    // any exception while starting it logged through Splash.XATOLIK_YOZISH.
                    Mahsulot_olish stanok_olish = new Mahsulot_olish(shu_context);
                    stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        });

        edt_miqdori.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The quantity keypad is blocked until a material is picked, and the snackbar
                // points at the material card instead.
                if (tanlanganMaterial == null) {
                    Splash.ShowSnackbar(shu_context, btn_material, "Илтимос материал танланг!");
                } else {
                    final Dialog dialog = new Dialog(shu_context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_raqam);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    final ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    // Stored in the activity field rather than a local so that Toldirish can reach
                    // it; opening the dialog again rebinds the field to the new dialog's view.
                    edt_raqam_miqdori = dialog.findViewById(R.id.edt_miqdori);

                    final Button btn_1 = dialog.findViewById(R.id.btn_bir);
                    final Button btn_2 = dialog.findViewById(R.id.btn_ikki);
                    final Button btn_3 = dialog.findViewById(R.id.btn_uch);
                    final Button btn_4 = dialog.findViewById(R.id.btn_tort);
                    final Button btn_5 = dialog.findViewById(R.id.btn_besh);
                    final Button btn_6 = dialog.findViewById(R.id.btn_olti);
                    final Button btn_7 = dialog.findViewById(R.id.btn_yetti);
                    final Button btn_8 = dialog.findViewById(R.id.btn_sakkiz);
                    final Button btn_9 = dialog.findViewById(R.id.btn_toqqiz);
                    final Button btn_0 = dialog.findViewById(R.id.btn_nol);
                    final Button btn_x = dialog.findViewById(R.id.btn_delete);
                    final Button btn_ok = dialog.findViewById(R.id.btn_ok);
                    final Button btn_nuqta = dialog.findViewById(R.id.btn_nuqta);

                    TextView txt_oyna_nomi = dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_oyna_nomi.setText("Брак материал миқдори");

                    // The keypad starts from the text currently shown on the screen, which is
                    // empty before the first entry; Toldirish and backspace then edit this copy,
                    // and edt_miqdori only changes on OK.
                    edt_raqam_miqdori.setText(edt_miqdori.getText().toString());

                    btn_0.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each digit button goes through Toldirish, which appends the digit
                            // and reformats the whole value.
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
                                // A second decimal point is refused by checking for "." anywhere
                                // in the text. The point is appended without reformatting, so "12"
                                // becomes "12." and the next digit passes through Toldirish as
                                // "12.5".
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
                        public void onClick(View v) {
                            // The keypad text is parsed by Splash.GetStringDouble, so any grouping
                            // or separators added by the formatter are that method's concern.
                            double sim_brak = Splash.GetStringDouble(shu_context, edt_raqam_miqdori.getText().toString());

                            // Only a positive value is accepted. Zero, or anything that parses to
                            // zero or less, keeps the dialog open with a snackbar, and
                            // material_miqdori keeps its old value.
                            if (sim_brak > 0) {
                                material_miqdori = sim_brak;
                                // The on-screen text is rebuilt from the parsed double, not from
                                // the keypad text: entering "12." and pressing OK stores 12.0 and
                                // formats String.valueOf(12.0), which is "12.0".
                                edt_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.valueOf(sim_brak)));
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

                                // A single character or an empty field resets to "0", so the field
                                // never becomes empty. Longer text loses its last character, has
                                // spaces removed and commas turned into dots, and is reformatted;
                                // for example "125" becomes "12".
                                if (raqam.length() <= 1) {
                                    edt_raqam_miqdori.setText("0");
                                } else {
                                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(raqam.substring(0, raqam.length() - 1).replace(" ", "").replace(",", ".")));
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
            }
        });

        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order (material, quantity, operator, shift), and only the
                // first missing item is reported, with the snackbar anchored on that control.
                if (tanlanganMaterial == null) {
                    Splash.ShowSnackbar(shu_context, btn_material, "Илтимос материал танланг!");
                } else if (material_miqdori == 0) {
                    Splash.ShowSnackbar(shu_context, edt_miqdori, "Илтимос миқдорни киритинг!");
                } else if (tanlanganOperator == null) {
                    Splash.ShowSnackbar(shu_context, btn_operator, "Илтимос оператор танланг!");
                } else if (qaysi_smena.equals("")) {
                    Splash.ShowSnackbar(shu_context, btn_smena, "Илтимос смена танланг!");
                } else {
                    // bolim and jarayon are passed unchanged to the task, the save dialog and the
                    // local history row, so the three stay labelled alike.
                    String jarayon = "Материал сарфи";
                    String bolim = "Қадоқлаш";
                    // malumot is the plain-text summary that is sent and stored. html_malumot
                    // carries the same values, with "->" escaped as "-&gt;" for HTML display. The
                    // quantity prints as a double, for example "3.0".
                    String malumot = String.format("Материал -> %s\nМиқдори -> %s\nСмена -> %s\nОператор -> %s", tanlanganMaterial.getNomi(), material_miqdori, qaysi_smena, tanlanganOperator.getNomi());
                    // The quantity is formatted from the double field, not from the on-screen
                    // text, so it may differ from what the user sees: 1500 prints as "1500.0".
                    String html_malumot = String.format("<pre><strong>Материал -&gt;</strong> %s<br /><strong>Миқдори -&gt;</strong> %s<br /><strong>Смена -&gt;</strong> %s<br /><strong>Оператор -&gt;</strong> %s</pre>", tanlanganMaterial.getNomi(), material_miqdori, qaysi_smena, tanlanganOperator.getNomi());

                    // The task is built here but not started; nothing in this class executes it.
                    // It is passed, with the HTML summary, to Splash.Saqlash_dialog2.
                    Saqlash_jonat saqlash_jonat = new Saqlash_jonat(shu_context, qaysi_smena, malumot, bolim, jarayon);

                    Splash.Saqlash_dialog2(shu_context, saqlash_jonat, bolim, user_fio, jarayon, html_malumot);
                }
            }
        });
    }

    /**
     * Sends the record to the server with ConnectionClass.Insert_document. When the reply is
     * accepted, it writes a history row to the local table Splash.tb_tarixi and closes the
     * activity.
     */
    private class Saqlash_jonat extends AsyncTask<String, String, String> {

        Prog_dialog dialog2;
        Context context;
        /**
         * izox is captured in onPreExecute; doc_vaqti is filled from the server reply and reused
         * as the vaqti column of the history row.
         */
        String smena, malumot, bolim, jarayon, izox = "", doc_vaqti = "";
        boolean tugadi = true;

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
                // The remark is read on the UI thread before the background work starts. Replacing
                // "|" and "^" with "/" keeps the free text from adding separators to the
                // pipe-separated request, whose prefix also contains "^".
                izox = edt_izox.getText().toString().replace("|", "/").replace("^", "/");
                tugadi = true;
                // The progress dialog stays up for the whole background call and is dismissed
                // first in onPostExecute, whatever the result.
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
            // The request is built from the activity's selection fields at run time, not from the
            // constructor values. The quantity is concatenated as a Java double, so 3 is sent as
            // "3.0", and a missing machine is sent as "0".
            try {
// 88_1^7|smena|user_id|stanok_id|material_id|miqdor|operator_id|izox
                String sorov = "88_1^7|" + qaysi_smena + "|" + user_id + "|" + (tanlanganStanok != null ? tanlanganStanok.getId() : "0") + "|" + tanlanganMaterial.getId() + "|" + material_miqdori + "|" + tanlanganOperator.getId() + "|" + izox;

                try {
                    // A null reply, an empty string, "no_c" or "no" counts as failure. Any other
                    // reply is taken as success and kept as doc_vaqti for the history row.
                    String k_a_j = ConnectionClass.Insert_document(sorov, user_fio, bolim, jarayon, malumot, context);

                    if (k_a_j != null) {
                        if (!k_a_j.equals("") && !k_a_j.equals("no_c") && !k_a_j.equals("no")) {

                            doc_vaqti = k_a_j;
                            return "ok";

                        } else {
                            return "no";
                        }
                    } else {
                        return "no";
                    }
                } catch (Exception e) {
                    // An exception from the send is logged here and execution falls through to the
                    // final return "no", so onPostExecute still runs and shows the connection
                    // snackbar.
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }

            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, shu_context);
                return "no";
            }
            return "no";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (dialog2 != null) {
                    dialog2.dismiss();
                }

                // Only "ok" leads to the local writes; every other result keeps the screen and its
                // entries so the user can try again.
                if (result.equals("ok")) {//malumot serverga jonatildi endi in typega yozamiz
                    // Splash.Doc_saqlandi receives the same plain-text summary that was sent to
                    // the server.
                    Splash.Doc_saqlandi(malumot);

                    Splash.Mal_ulanish(context);

                    // The values are bound to the six ? placeholders by
                    // Splash.sDBHPR.m_q_sh_6_t_k, in the order user_id, fio, bolim, jarayon,
                    // malumot, vaqti.
                    String sql = "INSERT INTO " + Splash.tb_tarixi + " (Id, user_id, fio, bolim, jarayon, malumot, vaqti) VALUES (NULL, ?, ?, ?, ?, ?, ?)";
                    try {
                        Splash.sDBHPR.m_q_sh_6_t_k(user_id, user_fio, bolim, jarayon, malumot, doc_vaqti, sql);
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    Splash.Mal_uzish();

                    Toast.makeText(getApplicationContext(), "Муваффақиятли сақланди!", Toast.LENGTH_SHORT).show();
                    // The activity closes only after a successful save, which discards every
                    // selection made on this screen.
                    finish();

                }
                else if (result.equals("inter")) {
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                } else {
                    // Every non-"ok" result ends here, including failures of the request itself,
                    // and the snackbar is anchored to the back button.
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                }

            } // catch qismi
            catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences setting2;
        try {
            // Mode 0 is Context.MODE_PRIVATE. The user id and name are reloaded on every resume,
            // so a change made elsewhere is used by the next save.
            setting2 = getSharedPreferences(Splash.Shared_sozlama, 0);
            user_id = setting2.getString("id", "");
            user_fio = setting2.getString("fio", "");

            // A new Check_update task is started with execute() on each resume, so returning to
            // this screen repeats the check.
            Splash.Check_update cc = new Splash.Check_update(shu_context);
            cc.execute();

        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }
    }

    /**
     * Null until the quantity dialog is opened for the first time; Toldirish and the keypad
     * handlers assume that dialog has already set it.
     */
    TextView edt_raqam_miqdori;

    /**
     * Appends one digit to the keypad text and reformats it. A lone "0" is dropped first, so "0"
     * plus "5" gives "5" instead of "05"; "0." is not equal to "0", so it is kept and "0." plus
     * "5" gives "0.5". Spaces are removed and commas become dots before formatting.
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
     * Downloads the material list from the server for the material picker; each record carries an
     * id, a name and a remaining balance shown in txt_qoldiq.
     */
    private class Mahsulot_olish extends AsyncTask<String, String, String> {

        Prog_dialog dialog2;
        /**
         * Records are collected here in the background and copied into material_list only in
         * onPostExecute, so the shared list changes only on the UI thread.
         */
        final ArrayList<Volocheniya_stanok_list> olingan_list = new ArrayList<Volocheniya_stanok_list>();
        Context context;
        boolean tugadi = true;

        Mahsulot_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {

            try {
                material_list.clear();

                tugadi = true;
                // Cancelling the progress dialog clears tugadi, which stops the polling loop at
                // its next check; doInBackground then returns "no".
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
            // Shows the status text posted with publishProgress in the progress dialog while
            // polling goes on.
            dialog2.set_Text(values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The reply from Insert_savol is used as the key for every following Get_javob
                // poll; null, "", "no_c" or "no" ends the task at once with "no".
                String k_a_j = ConnectionClass.Insert_savol("8_2", "7", context);

                if (k_a_j != null) {
                    if (!k_a_j.equals("") && !k_a_j.equals("no_c") && !k_a_j.equals("no")) {
                        publishProgress("Маълумот жўнатилди...");
                        String qur = "", qiy;
                        List<String> v_list, javob;
                        // Polls until cancelled. If Splash.i_s_o_n returns false the task returns
                        // "inter". A null, "no" or "no_c" reply waits 500 ms and polls again; "0"
                        // and "1" only update the status text; any other reply is parsed as the
                        // data and ends the loop.
                        while (tugadi) {
                            if (Splash.i_s_o_n(context)) {

                                qur = ConnectionClass.Get_javob(k_a_j, context);

                                if (qur != null) {
                                    if (!qur.equals("no") && !qur.equals("no_c")) {
                                        try {
                                            if (qur.equals("0")) {//server qabul qilaptimi
                                                publishProgress("Сервер қабул қилмоқда...");
                                            } else if (qur.equals("1")) {//server tayyor va malumot keladi
                                                publishProgress("Сервердан маълумот келмоқда...");
                                            } else {
                                                // Records are separated by "^" and the limit of -1
                                                // keeps trailing empty pieces. Empty pieces and a
                                                // bare "0" are skipped, so "5~A~10^^7~B~3" yields
                                                // two materials.
                                                v_list = Arrays.asList(qur.split("\\^", -1));
                                                if (v_list.size() > 0) {
                                                    for (int i = 0; i < v_list.size(); i++) {

                                                        qiy = v_list.get(i);

                                                        try {
                                                            if (!qiy.equals("") && !qiy.equals("0")) {
                                                                javob = Arrays.asList(qiy.split("~", -1));

                                                                // Records with fewer than three "~" fields are
                                                                // skipped. Single and double quotes in the name and
                                                                // balance are replaced by a backtick before storing.
                                                                if (javob.size() > 2) {

//                                id~nomi~qoldiq
                                                                    String stanok_id = javob.get(0);
                                                                    String nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                                    String qoldiq = javob.get(2).replace("'", "`").replace("\"", "`");

                                                                    olingan_list.add(new Volocheniya_stanok_list(stanok_id, nomi, qoldiq));
                                                                }
                                                            }
                                                        } catch (Exception e) {
                                                            Splash.XATOLIK_YOZISH(e, context);
                                                        }
                                                    }

                                                    // Returns "ok" after the first data reply even when
                                                    // no record passed the checks, in which case the
                                                    // picker opens with an empty list.
                                                    return "ok";
                                                } else {
                                                    tugadi = false;
                                                }
                                            }
                                        } catch (Exception er) {
                                            Splash.XATOLIK_YOZISH(er, context);
                                        }
                                        // a usable reply is polled again without waiting
                                        continue;
                                    }
                                }

                            } else {
                                tugadi = false;
                                return "inter";
                            }
                            Thread.sleep(500);
                        }
                    } else {
                        return "no";
                    }
                } else {
                    return "no";
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
                return "no";
            }
            // Reached when the loop ends because tugadi was cleared by cancelling.
            return "no";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                try {
                    if (dialog2 != null) {
                        dialog2.dismiss();
                    }

                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, context);
                }

                if (result.equals("ok")) {
                    material_list.clear();
                    // The previous contents are replaced, so the picker shows only the records
                    // from this fetch.
                    material_list.addAll(olingan_list);

                    final Dialog dialog = new Dialog(context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_simlar);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    final ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    final ListView gridView = dialog.findViewById(R.id.listView);

                    TextView txt_oyna_nomi = dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_oyna_nomi.setText("Материаллар рўйхати");

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    // The adapter is bound to material_list, the activity-wide list, rather than
                    // to this task's olingan_list.
                    final Volocheniya_stanok_adapter adapter = new Volocheniya_stanok_adapter(context, R.layout.item_sim, material_list);
                    gridView.setAdapter(adapter);

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            if (adapter.getCount() > 0 && i >= 0) {
                                // Picking a material stores it and shows both its name and its
                                // balance; the quantity already entered is kept even when the
                                // material changes.
                                tanlanganMaterial = adapter.getItem(i);
                                txt_material.setText(tanlanganMaterial.getNomi());
                                txt_qoldiq.setText(tanlanganMaterial.getQoldiq());
                                dialog.dismiss();
                            }
                        }
                    });

                    EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            // If the event is a key-down event on the "enter" button
                            if ((event.getAction() == KeyEvent.ACTION_DOWN)
                                    && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                                Splash.hideKeyboard(context);
                                return true;
                            }
                            return false;
                        }
                    });

                    edt_search.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Same search rule as the operator picker: the text is trimmed unless
                            // it ends in a space.
                            if (s.length() > 0 && !s.toString().substring(s.length() - 1).equals(" ")) {
                                adapter.getFilter().filter(s.toString().trim());
                            } else {
                                adapter.getFilter().filter(s);
                            }

                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count,
                                                      int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });

                    dialog.show();

                }
                else if (result.equals("inter")) {
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                } else {
                    // Cancelling the progress dialog also ends here, because the stopped loop
                    // returns "no".
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                }

            } // catch qismi
            catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }

    /**
     * Fetches the machine list with the same question-then-poll protocol as Mahsulot_olish, but
     * each record has only an id and a name, and the picker is a grid.
     */
    public class Stanok_olish extends AsyncTask<String, String, String> {

        Prog_dialog dialog2;
        Context context;
        boolean tugadi = true;

        Stanok_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {

            try {
                // The shared list is emptied before the new fetch starts, so records from an
                // earlier fetch are not kept.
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
            dialog2.set_Text(values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Only the first argument differs from the material request; the reply key is then
                // polled exactly as in Mahsulot_olish.
                String k_a_j = ConnectionClass.Insert_savol("8_1", "7", context);

                if (k_a_j != null) {
                    if (!k_a_j.equals("") && !k_a_j.equals("no_c") && !k_a_j.equals("no")) {
                        publishProgress("Маълумот жўнатилди...");
                        String qur = "", qiy;
                        List<String> v_list, javob;
                        // The loop keeps the same exits as in Mahsulot_olish: it stops on cancel,
                        // on a false Splash.i_s_o_n (returning "inter") or on the first data
                        // reply, and waits 500 ms between the other polls.
                        while (tugadi) {
                            if (Splash.i_s_o_n(context)) {

                                qur = ConnectionClass.Get_javob(k_a_j, context);

                                if (qur != null) {
                                    if (!qur.equals("no") && !qur.equals("no_c")) {
                                        try {
                                            if (qur.equals("0")) {//server qabul qilaptimi
                                                publishProgress("Сервер қабул қилмоқда...");
                                            } else if (qur.equals("1")) {//server tayyor va malumot keladi
                                                publishProgress("Сервердан маълумот келмоқда...");
                                            } else {
                                                v_list = Arrays.asList(qur.split("\\^", -1));
                                                if (v_list.size() > 0) {
                                                    for (int i = 0; i < v_list.size(); i++) {

                                                        qiy = v_list.get(i);

                                                        try {
                                                            if (!qiy.equals("") && !qiy.equals("0")) {
                                                                javob = Arrays.asList(qiy.split("~", -1));

                                                                // Two "~" fields are enough here; extra fields are
                                                                // ignored. Records go straight into stanok_list from
                                                                // the background thread, and the picker reads that
                                                                // list in onPostExecute.
                                                                if (javob.size() > 1) {

//                                id~nomi
                                                                    String stanok_id = javob.get(0);
                                                                    String nomi = javob.get(1).replace("'", "`").replace("\"", "`");

                                                                    stanok_list.add(new Volocheniya_stanok_list(stanok_id, nomi));
                                                                }
                                                            }
                                                        } catch (Exception e) {
                                                            Splash.XATOLIK_YOZISH(e, context);
                                                        }
                                                    }

                                                    // As with materials, "ok" is returned even if every
                                                    // record was skipped, and the grid then opens empty.
                                                    return "ok";
                                                } else {
                                                    tugadi = false;
                                                }
                                            }
                                        } catch (Exception er) {
                                            Splash.XATOLIK_YOZISH(er, context);
                                        }
                                        // a usable reply is polled again without waiting
                                        continue;
                                    }
                                }

                            } else {
                                tugadi = false;
                                return "inter";
                            }

                            Thread.sleep(500);
                        }
                    } else {
                        return "no";
                    }
                } else {
                    return "no";
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
                return "no";
            }
            return "no";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                try {
                    if (dialog2 != null) {
                        dialog2.dismiss();
                    }

                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, context);
                }

                // Only "ok" opens the grid picker; its search field follows the same trimming rule
                // as the other two pickers.
                if (result.equals("ok")) {

                    final Dialog dialog = new Dialog(context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_bosh_stanok);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    final ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    final GridView gridView = dialog.findViewById(R.id.gridView);

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    final Volocheniya_stanok_adapter adapter = new Volocheniya_stanok_adapter(context, R.layout.item_stanok_volocheniya, stanok_list);
                    gridView.setAdapter(adapter);

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            if (adapter.getCount() > 0 && i >= 0) {
                                // Choosing a machine sets tanlanganStanok, whose id replaces the
                                // "0" fallback in the next save request; only the name is shown on
                                // screen.
                                tanlanganStanok = adapter.getItem(i);
                                txt_stanok.setText(tanlanganStanok.getNomi());

                                dialog.dismiss();
                            }
                        }
                    });

                    EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            // If the event is a key-down event on the "enter" button
                            if ((event.getAction() == KeyEvent.ACTION_DOWN)
                                    && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                                Splash.hideKeyboard(context);
                                return true;
                            }
                            return false;
                        }
                    });

                    edt_search.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            if (s.length() > 0 && !s.toString().substring(s.length() - 1).equals(" ")) {
                                adapter.getFilter().filter(s.toString().trim());
                            } else {
                                adapter.getFilter().filter(s);
                            }

                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count,
                                                      int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });

                    dialog.show();

                }
                else if (result.equals("inter")) {
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                } else {
                    // A failed question, a cancelled poll or an exception all end here with the
                    // same snackbar on the back button.
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                }

            } // catch qismi
            catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }

}
