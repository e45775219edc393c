/*
 * Drives a data-entry screen where the user picks a stanok, a section and katanka, an artikul, an
 * operator and a shift, and sets netto on a keypad. Stanok, katanka and artikul lists come from
 * three AsyncTask subclasses. Each posts a request through ConnectionClass.Insert_savol and polls
 * Get_javob for a delimited reply. Operators come from the local database. Choices sit in the
 * tanlangan fields, and weights sit in shared doubles that Hisoblash recomputes after each change.
 * Pickers are gated: katanka needs a stanok, artikul a katanka, the keypad an artikul.
 * Saqlash_jonat sends a '|' separated payload, logs a local history row and closes the screen.
 */
package com.valmera.gold_valley_zavod.volocheniya.ustanovka;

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
 * All screen state lives in instance fields. Click listeners, the inner AsyncTask classes and
 * Hisoblash read and write them on the main thread. Some doInBackground methods also read the
 * selection fields from a worker thread.
 */
public class Volocheniya_ustanovka extends AppCompatActivity {
    /**
     * Tapping btn_stanok, btn_katanka, btn_artikul or btn_operator opens the matching picker.
     * btn_stanok, btn_katanka and btn_artikul also anchor the snackbars that ask for a missing
     * earlier choice.
     */
    CardView btn_stanok, btn_katanka, btn_artikul, btn_operator;

    EditText edt_izox;
    /**
     * edt_brutto and edt_netto are TextViews, not EditTexts; tapping edt_netto opens the keypad
     * dialog. edt_raqam_miqdori is looked up again inside each new keypad dialog, so Toldirish and
     * the keypad buttons act on the dialog opened last.
     */
    TextView edt_brutto, edt_netto, txt_stanok, txt_katanka, txt_katanka_qoldiq, txt_artikul, edt_raqam_miqdori, txt_operator, txt_tara, txt_oxirgi_qoldiq, txt_brutto_qoldiq;
    ImageView btn_ortga;
    FButton btn_saqlash;
    /**
     * Holds this activity as the Context for every dialog, local database call and background task
     * created on this screen.
     */
    Activity shu_context;

    /**
     * Created in onCreate and consulted first by onTouchEvent for every touch that reaches the
     * activity.
     */
    private SwipeBackController swipeBackController;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch the swipe controller consumes is reported as handled and is not passed on to the
        // default activity handling.
        if (swipeBackController.processEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Filled by Stanok_olish, Katanka_olish and Artikul_olish respectively. Each task clears its
     * list in onPreExecute, so a new fetch does not add to the previous results. Each picker
     * adapter is then built on the refreshed list in onPostExecute.
     */
    public ArrayList<Volocheniya_stanok_list> stanok_list = new ArrayList<>();
    public ArrayList<Volocheniya_stanok_list> katanka_list = new ArrayList<>();
    public ArrayList<Volocheniya_stanok_list> artikul_list = new ArrayList<>();

    /**
     * Stays empty until one of the three shift buttons is pressed. The save button refuses to go
     * on while it is still empty.
     */
    String qaysi_smena = "";

    /**
     * The visibility of layout_boglama, layout_qoldiq and layout_brutto is switched by the section
     * picker. btn_smena only serves as the anchor of the snackbar shown when no shift is chosen.
     */
    LinearLayout btn_smena, layout_boglama, layout_brutto, layout_qoldiq;

    /**
     * Current choices, each null until its picker returns an item. Choosing a katanka sets
     * tanlanganArtikul back to null. Choosing a stanok leaves katanka, artikul and operator
     * untouched.
     */
    MalumotRoyhList tanlanganOperator = null;
    Volocheniya_stanok_list tanlanganStanok = null;
    Volocheniya_stanok_list tanlanganKatanka = null;
    Volocheniya_stanok_list tanlanganArtikul = null;

    /**
     * Reloaded from shared preferences in every onResume, with an empty string when a key is
     * absent. Both go into the save payload; user_fio also goes to the confirmation dialog and,
     * with user_id, into the local history row.
     */
    String user_id = "", user_fio = "";
    LinearLayout btn_smena_1, btn_smena_2, btn_smena_3;
    /**
     * Weight state shared by the artikul picker, the keypad and Hisoblash. bosh_qoldiq,
     * boglama_sim and vishelka_tara come from the chosen artikul; brutto, netto and oxirgi_qoldiq
     * are derived. All six go back to zero when a new katanka is picked. brutto, netto and
     * boglama_sim are sent when saving.
     */
    double bosh_qoldiq = 0.000;
    double vishelka_tara = 0.000;
    double brutto = 0.000;
    double netto = 0.000;
    double boglama_sim = 0.000;
    double oxirgi_qoldiq = 0.000;

    /**
     * Only wires views and listeners; nothing is fetched here. Lists load when their buttons are
     * tapped, and the user data arrives in onResume, which the platform runs after onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_volocheniya_ustanovka);
        this.shu_context = this;

        swipeBackController = new SwipeBackController(this);

        btn_ortga = findViewById(R.id.btn_ortga);
        edt_izox = findViewById(R.id.edt_izox);
        btn_saqlash = findViewById(R.id.btn_saqlash);

        btn_stanok = findViewById(R.id.btn_stanok);

        btn_artikul = findViewById(R.id.btn_artikul);
        btn_katanka = findViewById(R.id.btn_katanka);

        txt_oxirgi_qoldiq = findViewById(R.id.txt_oxirgi_qoldiq);
        txt_artikul = findViewById(R.id.txt_artikul);
        edt_brutto = findViewById(R.id.edt_brutto);

        txt_katanka = findViewById(R.id.txt_katanka);
        txt_katanka_qoldiq = findViewById(R.id.txt_katanka_qoldiq);
        txt_stanok = findViewById(R.id.txt_stanok);

        layout_boglama = findViewById(R.id.layout_boglama);
        layout_qoldiq = findViewById(R.id.layout_qoldiq);
        txt_brutto_qoldiq = findViewById(R.id.txt_brutto_qoldiq);

        layout_brutto = findViewById(R.id.layout_brutto);

        txt_tara = findViewById(R.id.txt_tara);

        edt_netto = findViewById(R.id.edt_netto);

        btn_smena_1 = findViewById(R.id.btn_smena_1);
        btn_smena_2 = findViewById(R.id.btn_smena_2);
        btn_smena_3 = findViewById(R.id.btn_smena_3);

        btn_operator = findViewById(R.id.btn_operator);
        txt_operator = findViewById(R.id.txt_operator);
        btn_smena = findViewById(R.id.btn_smena);


        // Closes the screen without saving and without asking for confirmation; any choices made
        // so far are lost.
        btn_ortga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The three shift buttons act as one radio group. Each handler gives itself the selected
        // background, resets the other two to their plain backgrounds and stores its own number in
        // qaysi_smena.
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

        // Builds the operator picker from the local table named by Splash.tb_operator. Unlike the
        // other pickers it needs no server round trip and no earlier choice, so it can be used at
        // any time.
        btn_operator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Dialog dialog = new Dialog(shu_context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(
                        android.graphics.Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_royh);
                // Touches outside the dialog do not close it, while the back key still cancels it,
                // as in every picker on this screen.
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

                // The adapter is attached while the list is still empty. Rows are added
                // afterwards, and notifyDataSetChanged below makes them appear.
                ArrayList<MalumotRoyhList> malumotList = new ArrayList<>();
                MalumotRoyhAdapter adapter = new MalumotRoyhAdapter(shu_context, R.layout.item_royh, malumotList);
                gridView.setAdapter(adapter);

                // The column order of the SELECT matters: index 0 is read as the operator id and
                // index 1 as the display name.
                String sql = "SELECT user_id, fio FROM " + Splash.tb_operator;
                // Splash.Mal_ulanish and Splash.Mal_uzish bracket the query; Splash.sDBHPR is used
                // only between these two calls.
                Splash.Mal_ulanish(shu_context);
                Cursor cursor = Splash.sDBHPR.getData(sql);

                // A null cursor or an empty result leaves the list empty, and the dialog still
                // opens, with no rows.
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        // moveToFirst positions the cursor on the first row so the do-while can
                        // read it before the first moveToNext.
                        cursor.moveToFirst();
                        do {
                            String Id = cursor.getString(0);
                            String nomi = cursor.getString(1);

                            malumotList.add(new MalumotRoyhList(Id, nomi));

                        } while (cursor.moveToNext());
                    }
                    // The cursor is closed once it has been read, including when it held no rows.
                    cursor.close();
                }

                Splash.Mal_uzish();

                adapter.notifyDataSetChanged();

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The count and position checks guard getItem. A valid click stores the
                        // operator, shows its name in txt_operator and closes the dialog.
                        if (adapter.getCount() > 0) {
                            if (position >= 0) {
                                tanlanganOperator = adapter.getItem(position);
                                txt_operator.setText(tanlanganOperator.getNomi());
                                dialog.dismiss();
                            }
                        }
                    }
                });

                EditText edt_search = dialog.findViewById(R.id.edt_search);
                edt_search.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Pressing Enter only hides the keyboard. Returning true consumes the key,
                        // so no newline reaches the search field.
                        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                            Splash.hideKeyboard(shu_context);
                            return true;
                        }
                        return false;
                    }
                });

                edt_search.addTextChangedListener(new TextWatcher() {

                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {

                    }

                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {

                        // Text that does not end in a space is trimmed before filtering, so
                        // leading spaces are dropped: " ab" filters by "ab". Text ending in a
                        // space is passed as typed, so "ab " filters by "ab " with its space.
                        // Empty text filters by the empty string.
                        if (s.length() > 0) {
                            if (!s.toString().substring(s.length() - 1).equals(" ")) {
                                String text = s.toString().trim();
                                adapter.getFilter().filter(text);
                            } else {
                                adapter.getFilter().filter(s);
                            }
                        } else {
                            adapter.getFilter().filter(s);
                        }
                    }

                    public void afterTextChanged(Editable s) {
                    }
                });

                // The dialog is shown only after rows, click handling and search are all in place.
                dialog.show();
            }
        });


        btn_stanok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Stanok_olish stanok_olish = new Stanok_olish(shu_context);
                    // Starts the stanok fetch on the thread-pool executor. The picker dialog opens
                    // later from Stanok_olish.onPostExecute, once the reply has been parsed.
                    stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception e) {
                    // Any exception while creating or starting the task is passed to
                    // Splash.XATOLIK_YOZISH instead of escaping the click handler.
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        });

        btn_katanka.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Without a stanok, only a snackbar on btn_stanok is shown. With one, a
                    // section picker opens, and its choice then drives the katanka fetch.
                    if (tanlanganStanok != null) {
                        final Dialog dialog = new Dialog(shu_context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(
                                android.graphics.Color.TRANSPARENT));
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

                        // The five sections are fixed in code. Their ids "1" to "5" are what
                        // Katanka_olish sends to the server as the request body.
                        ArrayList<Volocheniya_stanok_list> bolimlar = new ArrayList<>();
                        bolimlar.add(new Volocheniya_stanok_list("1", "Цех волочение"));
                        bolimlar.add(new Volocheniya_stanok_list("2", "Волочение (Переработка)"));
                        bolimlar.add(new Volocheniya_stanok_list("3", "Печь"));
                        bolimlar.add(new Volocheniya_stanok_list("4", "Фосфатизация"));
                        bolimlar.add(new Volocheniya_stanok_list("5", "Скинфаст"));

                        Volocheniya_stanok_adapter adapter = new Volocheniya_stanok_adapter(shu_context, R.layout.item_royh, bolimlar);
                        gridView.setAdapter(adapter);

                        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                if (adapter.getCount() > 0) {
                                    if (position >= 0) {
                                        // The "1" section shows the boglama and qoldiq rows and
                                        // hides the brutto row. Every other section does the
                                        // reverse.
                                        if (!adapter.getItem(position).getId().equals("1")) {
                                            layout_boglama.setVisibility(View.GONE);
                                            layout_qoldiq.setVisibility(View.GONE);
                                            layout_brutto.setVisibility(View.VISIBLE);
                                        } else {
                                            layout_boglama.setVisibility(View.VISIBLE);
                                            layout_qoldiq.setVisibility(View.VISIBLE);
                                            layout_brutto.setVisibility(View.GONE);
                                        }

                                        Volocheniya_stanok_list bolim = adapter.getItem(position);
                                        // qayerdanKatanka keeps the section id after this dialog
                                        // closes. Hisoblash and the artikul picker read it to
                                        // choose between their two weight formulas.
                                        qayerdanKatanka = bolim.getId();

                                        // The katanka list opens in a second dialog from the
                                        // task's onPostExecute; this section dialog is dismissed
                                        // right after the task is started.
                                        Katanka_olish stanok_olish = new Katanka_olish(shu_context, bolim.getId());
                                        stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                                        dialog.dismiss();

                                    }
                                }
                            }
                        });
                        EditText edt_search = dialog.findViewById(R.id.edt_search);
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

                            public void beforeTextChanged(CharSequence s, int start,
                                                          int count, int after) {

                            }

                            public void onTextChanged(CharSequence s, int start,
                                                      int before, int count) {

                                if (s.length() > 0) {
                                    if (!s.toString().substring(s.length() - 1).equals(" ")) {
                                        String text = s.toString().trim();
                                        adapter.getFilter().filter(text);
                                    } else {
                                        adapter.getFilter().filter(s);
                                    }
                                } else {
                                    adapter.getFilter().filter(s);
                                }
                            }

                            public void afterTextChanged(Editable s) {
                            }
                        });

                        dialog.show();
                    } else {
                        // This is reached only when no stanok has been picked yet.
                        Splash.ShowSnackbar(shu_context, btn_stanok, "Илтимос станок танланг!");
                    }
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        });

        btn_artikul.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // The artikul request carries the chosen katanka's id and qoldiq, so it is
                    // blocked until a katanka exists.
                    if (tanlanganKatanka != null) {
                        Artikul_olish stanok_olish = new Artikul_olish(shu_context);
                        stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        Splash.ShowSnackbar(shu_context, btn_katanka, "Илтимос катанка танланг!");
                    }
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        });

        edt_netto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The keypad opens only after an artikul is chosen, because btn_ok compares the
                // entry against bosh_qoldiq taken from that artikul.
                if (tanlanganArtikul != null) {
                    final Dialog dialog = new Dialog(shu_context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(
                            Color.TRANSPARENT));
                    // The keypad uses dialog_raqam, whose ten digit buttons, point, delete and ok
                    // all write to edt_miqdori.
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

                    // The keypad starts from the value currently shown in edt_netto, which
                    // Hisoblash has already formatted.
                    edt_raqam_miqdori.setText(edt_netto.getText().toString());

                    // Each digit button appends its own digit through Toldirish, which handles the
                    // leading zero and reformatting.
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

                                // A second decimal point is ignored: "12.5" stays "12.5" when the
                                // point is pressed again, while "12" becomes "12.".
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
                            // The entered text is parsed by Splash.GetStringDouble and must
                            // satisfy 0 < value <= bosh_qoldiq; otherwise a snackbar explains and
                            // the dialog stays open. Example: with bosh_qoldiq 10, entering 4 is
                            // accepted, while entering 12 or 0 is rejected.
                            double qiymat = Splash.GetStringDouble(shu_context, edt_raqam_miqdori.getText().toString());
                            if (qiymat > 0) {
                                if (qiymat <= bosh_qoldiq) {
                                    netto = qiymat;
                                    // In section "1", the example above gives brutto 4 and
                                    // oxirgi_qoldiq 6. In other sections Hisoblash replaces netto
                                    // with brutto - vishelka_tara, so there the typed value only
                                    // passes the range check.
                                    Hisoblash();

                                    dialog.dismiss();
                                } else {
                                    Splash.ShowSnackbar(shu_context, edt_raqam_miqdori, "Нетто бош колдикдан катта киритилмоқда!");
                                }
                            } else {
                                Splash.ShowSnackbar(shu_context, edt_raqam_miqdori, "Илтимос неттони киритинг!");
                            }
                        }
                    });

                    // Deletes the last character and reformats the rest; a text of one character
                    // or less becomes "0". Example: "12.5" becomes "12." before formatting, and
                    // "7" becomes "0".
                    btn_x.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            try {
                                String raqam = edt_raqam_miqdori.getText().toString();
                                if (raqam.length() <= 1) {
                                    edt_raqam_miqdori.setText("0");
                                } else {
                                    // Spaces are removed and commas turned into dots before the
                                    // shortened text is formatted again.
                                    edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(raqam.substring(0, raqam.length() - 1).replace(" ", "").replace(",", ".")));
                                }

                            } catch (Exception e) {
                                Splash.XATOLIK_YOZISH(e, shu_context);
                            }

                        }

                    });

                    // Closing the keypad this way keeps netto and all displays as they were before
                    // the dialog opened.
                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();

                } else {
                    Splash.ShowSnackbar(shu_context, btn_artikul, "Илтимос артикул танланг!");
                }
            }
        });

        edt_brutto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // These two labels are the same for every record sent from this screen. They travel with
        // the save task, the confirmation dialog and the history row.
        String jarayon = "Сим қўйиш";
        String bolim = "Волочение";

        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checks run in this order and stop at the first missing item: stanok,
                // katanka, artikul, brutto above zero, operator, then shift. Each failure shows
                // its own snackbar anchored near the view that needs fixing.
                if (tanlanganStanok != null) {
                    if (tanlanganKatanka != null) {
                        if (tanlanganArtikul != null) {
                            // In section "1", brutto stays 0 after an artikul is picked until
                            // netto is entered on the keypad, because Hisoblash then copies netto
                            // into brutto. So saving in that section requires a keypad entry
                            // first.
                            if (brutto > 0) {
                                if (tanlanganOperator != null) {
                                    if (!qaysi_smena.equals("")) {

                                        // The note is trimmed, and the characters used as
                                        // separators in the payload built by Saqlash_jonat are
                                        // replaced: "'" becomes "`", and "|" and "^" become "/".
                                        // Example: "a|b^c" is sent as "a/b/c", so a note cannot
                                        // add fields.
                                        String izox = edt_izox.getText().toString().trim().replace("'", "`").replace("|", "/").replace("^", "/");

                                        // malumot is the plain-text summary passed to the save
                                        // task and stored in the history row. html_malumot carries
                                        // the same eleven values, in the same order, for the
                                        // confirmation dialog. Doubles print through %s, so 12.5
                                        // shows as "12.5" and zero as "0.0".
                                        String malumot = String.format("Станок -> %s\nКатанка -> %s\nСчёт -> %s\nАртикул -> %s\nҚолдиқ -> %s\nБрутто -> %s\nНетто -> %s\nБоғлама сим -> %s\nСмена -> %s\nОператор -> %s\nИзох -> %s",
                                                tanlanganStanok.getNomi(),
                                                tanlanganKatanka.getNomi(),
                                                tanlanganKatanka.getQoldiq(),
                                                tanlanganArtikul.getNomi(),
                                                tanlanganArtikul.getQoldiq(),
                                                brutto,
                                                netto,
                                                boglama_sim,
                                                qaysi_smena,
                                                tanlanganOperator.getNomi(),
                                                izox);


                                        String html_malumot = String.format("<pre><strong>Станок -&gt;</strong> %s<br /><strong>Катанка -&gt;</strong> %s<br /><strong>Счёт -&gt;</strong> %s<br /><strong>Артикул -&gt;</strong> %s<br /><strong>Қолдиқ -&gt;</strong> %s<br /><strong>Брутто -&gt;</strong> %s<br /><strong>Нетто -&gt;</strong> %s<br /><strong>Боғлама сим -&gt;</strong> %s<br /><strong>Смена -&gt;</strong> %s<br /><strong>Оператор -&gt;</strong> %s<br /><strong>Изох -&gt;</strong> %s</pre>",
                                                tanlanganStanok.getNomi(),
                                                tanlanganKatanka.getNomi(),
                                                tanlanganKatanka.getQoldiq(),
                                                tanlanganArtikul.getNomi(),
                                                tanlanganArtikul.getQoldiq(),
                                                brutto,
                                                netto,
                                                boglama_sim,
                                                qaysi_smena,
                                                tanlanganOperator.getNomi(),
                                                izox);

                                        // The task is created but not started in this file. It is
                                        // handed to Splash.Saqlash_dialog2 together with the
                                        // labels, user_fio and the HTML summary.
                                        Saqlash_jonat saqlash_jonat = new Saqlash_jonat(shu_context, izox, qaysi_smena, malumot, bolim, jarayon);
                                        Splash.Saqlash_dialog2(shu_context, saqlash_jonat, bolim, user_fio, jarayon, html_malumot);

                                    } else {
                                        Splash.ShowSnackbar(shu_context, btn_smena, "Илтимос смена танланг!");
                                    }

                                } else {
                                    Splash.ShowSnackbar(shu_context, btn_operator, "Илтимос оператор танланг!");
                                }

                            } else {
                                Splash.ShowSnackbar(shu_context, edt_brutto, "Илтимос бруттони киритинг!");
                            }

                        } else {
                            Splash.ShowSnackbar(shu_context, btn_artikul, "Илтимос артикул танланг!");
                        }
                    } else {
                        Splash.ShowSnackbar(shu_context, btn_katanka, "Илтимос катанка танланг!");
                    }
                } else {
                    Splash.ShowSnackbar(shu_context, btn_stanok, "Илтимос станок танланг!");
                }
            }
        });
    }

    /**
     * Appends one digit to the keypad text. A lone "0" is treated as empty, so the digit replaces
     * it: "0" then "5" gives "5", not "05". The joined text has spaces removed and commas turned
     * into dots before Decimal_formatter formats it again.
     */
    private void Toldirish(String raqam) {
        try {
            String oldingi = edt_raqam_miqdori.getText().toString();

            if (oldingi.equals("0")) {
                oldingi = "";
            }

            edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.format(
                    "%s%s", oldingi, raqam).replace(" ", "").replace(",", ".")));

        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }
    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen, so a user change in shared preferences is picked up
        // before the next save.
        super.onResume();

        try {
            SharedPreferences setting2 = getSharedPreferences(Splash.Shared_sozlama, 0);

            user_id = setting2.getString("id", "");
            user_fio = setting2.getString("fio", "");

            // Starts Splash.Check_update with the default execute call each time the screen
            // resumes.
            new Splash.Check_update(shu_context).execute();

        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }

    }

    /**
     * Defaults to "1", so Hisoblash and the artikul picker use the section "1" formula until
     * another section is picked.
     */
    String qayerdanKatanka = "1";

    /**
     * Recomputes the derived weights and redraws them. The mode comes from qayerdanKatanka. In
     * mode "1", netto is whatever was typed, brutto equals it and the remainder is bosh_qoldiq - netto. Example:
     * 12.5 - 4.2 = 8.3. In any other mode, netto is not taken from input but always derived as
     * brutto - vishelka_tara, and the tara goes back to the remainder. Example: brutto 13.3, tara
     * 0.8 gives netto 12.5; with bosh_qoldiq 12.5 the remainder is 12.5 + 0.8 - 12.5 = 0.8.
     */
    public void Hisoblash() {

        if (qayerdanKatanka.equals("1")) {
            oxirgi_qoldiq = bosh_qoldiq - netto;
            brutto = netto;
        } else {
            netto = brutto - vishelka_tara;

            oxirgi_qoldiq = bosh_qoldiq + vishelka_tara - netto;
        }

        // A negative remainder is shown in an error dialog, for example "-2.5 кг", and then
        // clamped: oxirgi_qoldiq becomes 0 and netto takes the whole bosh_qoldiq.
        if (oxirgi_qoldiq < 0) {
            DialogError dialogError = new DialogError(shu_context, String.format("%s кг", oxirgi_qoldiq), "Цехдаги қолдиқ кам қолмоқда!");
            dialogError.show();

            oxirgi_qoldiq = 0;
            netto = bosh_qoldiq;

            // brutto is rebuilt to match the clamped netto: it equals bosh_qoldiq in section "1"
            // and bosh_qoldiq + vishelka_tara otherwise.
            if (qayerdanKatanka.equals("1")) {
                brutto = bosh_qoldiq;
            } else {
                brutto = bosh_qoldiq + vishelka_tara;
            }
        }

        // The brutto field is drawn from bosh_qoldiq + boglama_sim rather than from the brutto
        // variable. With bosh_qoldiq 20 and boglama_sim 0.4 it shows the formatted form of "20.4".
        // txt_tara shows boglama_sim.
        edt_brutto.setText(Decimal_formatter.getDecimalFormattedString(String.valueOf(bosh_qoldiq + boglama_sim)));
        edt_netto.setText(Decimal_formatter.getDecimalFormattedString(String.valueOf(netto)));
        txt_tara.setText(Decimal_formatter.getDecimalFormattedString(String.valueOf(boglama_sim)));
        txt_oxirgi_qoldiq.setText(Decimal_formatter.getDecimalFormattedString(String.valueOf(oxirgi_qoldiq)));

    }

    /**
     * Fetches the artikul list for the chosen katanka and shows it in a searchable picker; the
     * chosen artikul loads the weights. It follows the same request-and-poll pattern as
     * Katanka_olish and Stanok_olish.
     */
    private class Artikul_olish extends AsyncTask<String, String, String> {
        Context context;
        Prog_dialog dialog2;
        /**
         * Polling goes on while this stays true. Cancelling the progress dialog sets it false,
         * which ends the loop at its next check, so the task returns "no".
         */
        boolean tugadi = true;

        Artikul_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {

            try {
                // onPreExecute runs on the main thread before doInBackground, so the list is empty
                // before the worker starts filling it.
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

            // Shows the latest status text passed to publishProgress on the progress dialog.
            dialog2.set_Text(values[0]);

        }

        @Override
        protected String doInBackground(String... strings) {
            try {


                // Request "1_3" carries the katanka id and qoldiq joined by '^'. The returned
                // string is the key for the later Get_javob calls. A result of null, "", "no_c" or
                // "no" skips polling, and the task returns "no".
                String k_a_j = ConnectionClass.Insert_savol("1_3", tanlanganKatanka.getId() + "^" + tanlanganKatanka.getQoldiq(), context);

                if (k_a_j != null && !k_a_j.equals("") && !k_a_j.equals("no_c") && !k_a_j.equals("no")) {
                    publishProgress("Маълумот жўнатилди...");

                    while (tugadi) {

                        // As soon as Splash.i_s_o_n returns false, polling stops and the task
                        // returns "inter".
                        if (!Splash.i_s_o_n(context)) {
                            tugadi = false;

                            return "inter";
                        }

                        String qur = ConnectionClass.Get_javob(k_a_j, context);

                        // A reply of null, "no" or "no_c" means no answer yet: the thread sleeps
                        // 500 ms and asks again. "0" and "1" only update the progress text, and
                        // the loop asks again without a pause. Any other reply is treated as the
                        // data.
                        if (qur != null && !qur.equals("no") && !qur.equals("no_c")) {
                            try {
                                if (qur.equals("0")) {
                                    publishProgress("Сервер қабул қилмоқда...");
                                } else if (qur.equals("1")) {
                                    publishProgress("Сервердан маълумот келмоқда...");
                                } else {

                                    // Records are separated by '^'. The -1 limit keeps empty
                                    // records; these and records equal to "0" are skipped below.
                                    List<String> v_list = Arrays.asList(qur.split("\\^", -1));

                                    if (v_list.size() > 0) {

                                        for (int i = 0; i < v_list.size(); i++) {
                                            String qiy = v_list.get(i);

                                            try {

                                                if (!qiy.equals("") && !qiy.equals("0")) {

                                                    List<String> javob = Arrays.asList(qiy.split("~", -1));

                                                    // A record needs at least seven '~' fields; shorter
                                                    // ones are dropped silently. Example:
                                                    // "5~A~2~B~0.8~12.5~0.4" gives id 5, name A, tara
                                                    // text 0.8, qoldiq 12.5 and boglama text 0.4.
                                                    if (javob.size() > 6) {
                                                        String id = javob.get(0);
                                                        String nomi = javob.get(1);
                                                        String vishelka_id = javob.get(2);
                                                        String vishelka_nomi = javob.get(3);
                                                        String vishelka_tara = javob.get(4);
                                                        // Quotes in qoldiq and boglama_sim are replaced with
                                                        // backticks before they are stored.
                                                        String qoldiq = javob.get(5).replace("'", "`").replace("\"", "`");

                                                        String boglama_sim = javob.get(6).replace("'", "`").replace("\"", "`");

                                                        Volocheniya_stanok_list list = new Volocheniya_stanok_list(id, nomi, vishelka_id, vishelka_nomi, vishelka_tara, qoldiq);

                                                        // The boglama_sim text is stored through setTarasi
                                                        // and read back with getTarasi when the artikul is
                                                        // picked.
                                                        list.setTarasi(boglama_sim);

                                                        artikul_list.add(list);
                                                    }
                                                }
                                            } catch (Exception e) {
                                                // A failure in one record is logged, and the loop
                                                // moves on to the next record, so one bad record
                                                // does not lose the others.
                                                Splash.XATOLIK_YOZISH(e, context);
                                            }
                                        }
                                        // "ok" is returned after the first data reply even if no
                                        // record passed the checks; the picker then opens empty.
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
                    }
                }
            } catch (Exception e) {
                // Exceptions from sending, polling or sleeping are logged and end the task with
                // "no".
                Splash.XATOLIK_YOZISH(e, context);
            }
            return "no";
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                // The progress dialog is closed first, whatever the result.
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
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(
                            android.graphics.Color.TRANSPARENT));
                    // This picker uses its own layouts, dialog_royh_sim_veshilkalik and
                    // item_sim_vishelkalik, unlike the katanka and operator pickers.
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
                            if (adapter.getCount() > 0) {
                                if (position >= 0) {
                                    // Picking an artikul loads all weights from it.
                                    // txt_katanka_qoldiq shows its qoldiq, bosh_qoldiq parses the
                                    // same text, boglama_sim parses getTarasi and vishelka_tara
                                    // parses getArtikul. A value that fails to parse is logged,
                                    // and its field keeps its earlier value.
                                    tanlanganArtikul = adapter.getItem(position);
                                    txt_artikul.setText(tanlanganArtikul.getNomi());

                                    txt_katanka_qoldiq.setText(Decimal_formatter.getDecimalFormattedString(tanlanganArtikul.getQoldiq()));

                                    try {
                                        bosh_qoldiq = Splash.GetStringDouble(context, tanlanganArtikul.getQoldiq());
                                    } catch (Exception e) {
                                        Splash.XATOLIK_YOZISH(e, context);
                                    }

                                    try {
                                        boglama_sim = Splash.GetStringDouble(context, tanlanganArtikul.getTarasi());
                                    } catch (Exception e) {
                                        Splash.XATOLIK_YOZISH(e, context);
                                    }

                                    netto = bosh_qoldiq;

                                    try {
                                        vishelka_tara = Splash.GetStringDouble(context, tanlanganArtikul.getArtikul());
                                    } catch (Exception e) {
                                        Splash.XATOLIK_YOZISH(e, context);
                                    }

                                    // Section "1" starts from zero brutto and netto and waits for
                                    // the keypad. Other sections start full: with bosh_qoldiq 20
                                    // and vishelka_tara 1.5, brutto is 21.5 and netto 20, and
                                    // Hisoblash then gives a remainder of 1.5.
                                    if (qayerdanKatanka.equals("1")) {
                                        brutto = 0;
                                        netto = 0;
                                    } else {
                                        brutto = bosh_qoldiq + vishelka_tara;
                                        netto = bosh_qoldiq;

                                        // txt_brutto_qoldiq is set only outside section "1"; in
                                        // section "1" it keeps whatever text it last had.
                                        txt_brutto_qoldiq.setText(Decimal_formatter.getDecimalFormattedString(String.valueOf(brutto)));
                                    }

                                    // Hisoblash redraws the weight displays from the values set
                                    // just above, before the dialog closes.
                                    Hisoblash();
                                    dialog.dismiss();
                                }
                            }
                        }
                    });

                    EditText edt_search = dialog.findViewById(R.id.edt_search);
                    // Uses the same Enter handling and search trimming as the operator picker.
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

                        public void beforeTextChanged(CharSequence s, int start,
                                                      int count, int after) {

                        }

                        public void onTextChanged(CharSequence s, int start,
                                                  int before, int count) {

                            if (s.length() > 0) {
                                if (!s.toString().substring(s.length() - 1).equals(" ")) {
                                    String text = s.toString().trim();
                                    adapter.getFilter().filter(text);
                                } else {
                                    adapter.getFilter().filter(s);
                                }
                            } else {
                                adapter.getFilter().filter(s);
                            }
                        }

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
     * Fetches the katanka list for one section id and shows it in a searchable picker. Picking an
     * entry resets every weight and the artikul choice.
     */
    private class Katanka_olish extends AsyncTask<String, String, String> {
        Context context;
        Prog_dialog dialog2;
        boolean tugadi = true;
        /**
         * The section id chosen in the section picker, sent as the body of request "1_2".
         */
        String bolim;

        Katanka_olish(Context context, String bolim) {
            this.context = context;
            this.bolim = bolim;
        }

        @Override
        protected void onPreExecute() {

            try {
                // Clearing here keeps a repeated fetch from showing the previous section's katanka
                // entries.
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

                // Request "1_2" sends the section id. Polling, cancellation and reply handling
                // match Artikul_olish.
                String k_a_j = ConnectionClass.Insert_savol("1_2", bolim, context);

                if (k_a_j != null && !k_a_j.equals("") && !k_a_j.equals("no_c") && !k_a_j.equals("no")) {
                    publishProgress("Маълумот жўнатилди...");

                    while (tugadi) {

                        if (!Splash.i_s_o_n(context)) {
                            tugadi = false;

                            return "inter";
                        }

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

                                                    // A record needs at least three '~' fields: id,
                                                    // name, and a third field passed as the third
                                                    // constructor argument. Quotes in the last two
                                                    // fields become backticks.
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
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(
                            android.graphics.Color.TRANSPARENT));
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

                    // Built on katanka_list after doInBackground has finished filling it.
                    Volocheniya_stanok_adapter adapter = new Volocheniya_stanok_adapter(context, R.layout.item_royh, katanka_list);
                    gridView.setAdapter(adapter);

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (adapter.getCount() > 0) {
                                if (position >= 0) {
                                    tanlanganKatanka = adapter.getItem(position);
                                    txt_katanka.setText(tanlanganKatanka.getNomi());

                                    // A new katanka zeroes every weight, so figures from the
                                    // previous artikul do not carry into the new choice. Hisoblash
                                    // then redraws from these zeros. The previous artikul is
                                    // cleared as well.
                                    tanlanganArtikul = null;
                                    txt_artikul.setText("");
                                    bosh_qoldiq = 0;
                                    vishelka_tara = 0;
                                    brutto = 0;
                                    netto = 0;
                                    boglama_sim = 0;
                                    oxirgi_qoldiq = 0;

                                    // Hisoblash does not touch txt_brutto_qoldiq or
                                    // txt_katanka_qoldiq, so they are reset here by hand.
                                    txt_brutto_qoldiq.setText("0");
                                    txt_katanka_qoldiq.setText("0");
                                    txt_oxirgi_qoldiq.setText("0");

                                    // With every weight at zero, both formulas give netto 0 and a
                                    // remainder of 0, so every display shows the formatted zero.
                                    Hisoblash();
                                    dialog.dismiss();
                                }
                            }
                        }
                    });

                    EditText edt_search = dialog.findViewById(R.id.edt_search);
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

                    // Uses the same search trimming rule as the operator picker.
                    edt_search.addTextChangedListener(new TextWatcher() {

                        public void beforeTextChanged(CharSequence s, int start,
                                                      int count, int after) {

                        }

                        public void onTextChanged(CharSequence s, int start,
                                                  int before, int count) {

                            if (s.length() > 0) {
                                if (!s.toString().substring(s.length() - 1).equals(" ")) {
                                    String text = s.toString().trim();
                                    adapter.getFilter().filter(text);
                                } else {
                                    adapter.getFilter().filter(s);
                                }
                            } else {
                                adapter.getFilter().filter(s);
                            }
                        }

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
     * Fetches the stanok list with request "1_1", whose body is empty, and shows it as a grid
     * picker.
     */
    private class Stanok_olish extends AsyncTask<String, String, String> {
        Context context;
        Prog_dialog dialog2;
        boolean tugadi = true;

        Stanok_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {

            try {
                // Empties the previous stanok list before the worker refills it.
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


                // An empty body is sent because the stanok list depends on no earlier choice.
                String k_a_j = ConnectionClass.Insert_savol("1_1", "", context);

                if (k_a_j != null && !k_a_j.equals("") && !k_a_j.equals("no_c") && !k_a_j.equals("no")) {
                    publishProgress("Маълумот жўнатилди...");

                    while (tugadi) {

                        if (!Splash.i_s_o_n(context)) {
                            tugadi = false;

                            return "inter";
                        }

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

                                                    // Only the first two '~' fields are read; a record
                                                    // with a single field is dropped.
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
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(
                            android.graphics.Color.TRANSPARENT));
                    // The stanok picker is a GridView in dialog_bosh_stanok with
                    // item_stanok_volocheniya cells, unlike the list-based pickers.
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

                    Volocheniya_stanok_adapter adapter = new Volocheniya_stanok_adapter(context, R.layout.item_stanok_volocheniya, stanok_list);
                    gridView.setAdapter(adapter);

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (adapter.getCount() > 0) {
                                if (position >= 0) {
                                    // Choosing a stanok only records it; any katanka, artikul and
                                    // weights chosen earlier stay as they are.
                                    tanlanganStanok = adapter.getItem(position);
                                    txt_stanok.setText(tanlanganStanok.getNomi());
                                    dialog.dismiss();
                                }
                            }
                        }
                    });

                    EditText edt_search = dialog.findViewById(R.id.edt_search);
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

                    // Uses the same search trimming rule as the operator picker.
                    edt_search.addTextChangedListener(new TextWatcher() {

                        public void beforeTextChanged(CharSequence s, int start,
                                                      int count, int after) {

                        }

                        public void onTextChanged(CharSequence s, int start,
                                                  int before, int count) {

                            if (s.length() > 0) {
                                if (!s.toString().substring(s.length() - 1).equals(" ")) {
                                    String text = s.toString().trim();
                                    adapter.getFilter().filter(text);
                                } else {
                                    adapter.getFilter().filter(s);
                                }
                            } else {
                                adapter.getFilter().filter(s);
                            }
                        }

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
     * Sends the finished record to the server and, on success, keeps a copy in the local history
     * table and closes the screen. Unlike the fetch tasks, it makes a single call and does not
     * poll.
     */
    private class Saqlash_jonat extends AsyncTask<String, String, String> {
        Context context;
        Prog_dialog dialog2;
        boolean tugadi = true;
        /**
         * doc_vaqti receives the server's reply on success and is written as the vaqti column of
         * the history row.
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
                // The payload is code "11_1", then '^', then thirteen '|' separated values. In
                // order: shift, user id, stanok id, katanka qoldiq and id, artikul id,
                // getKatanka_id and qoldiq, brutto, netto, boglama_sim, operator id and the note.
                // Doubles are appended as Java prints them, so 4 appears as "4.0".
                String sorov = "11_1^" + qaysi_smena + "|" + user_id + "|" +
                        tanlanganStanok.getId() + "|" +
                        tanlanganKatanka.getQoldiq() + "|" +
                        tanlanganKatanka.getId() + "|" +
                        tanlanganArtikul.getId() + "|" +
                        tanlanganArtikul.getKatanka_id() + "|" +
                        tanlanganArtikul.getQoldiq() + "|" +
                        brutto + "|" +
                        netto + "|" +
                        boglama_sim + "|" +
                        tanlanganOperator.getId() + "|" +
                        izox;

                try {
                    // Any reply other than null, "", "no_c" or "no" counts as accepted, and the
                    // reply itself is kept in doc_vaqti.
                    String k_a_j = ConnectionClass.Insert_document(sorov, user_fio, bolim, jarayon, malumot, context);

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
            // A rejected or failed send returns "no". The screen then stays open with its data in
            // place, so the user can try again.
            return "no";
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                if (dialog2 != null) {
                    dialog2.dismiss();
                }

                if (result.equals("ok")) {

                    // On success, Splash.Doc_saqlandi receives the plain-text summary before the
                    // history row is written.
                    Splash.Doc_saqlandi(malumot);
                    Splash.Mal_ulanish(context);

                    // Id is given as NULL, and the six '?' placeholders are filled from the
                    // arguments passed to m_q_sh_6_t_k, in column order.
                    String sql = "INSERT INTO " + Splash.tb_tarixi + " (Id, user_id, fio, bolim, jarayon, malumot, vaqti) VALUES (NULL, ?, ?, ?, ?, ?, ?)";

                    try {
                        // A failed history insert is only logged; the success toast and finish
                        // still follow.
                        Splash.sDBHPR.m_q_sh_6_t_k(user_id, user_fio, bolim, jarayon, malumot, doc_vaqti, sql);
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }

                    // Splash.Mal_uzish runs after the insert, matching the Mal_ulanish call above
                    // it.
                    Splash.Mal_uzish();

                    Toast.makeText(getApplicationContext(), "Муваффаққиятли сақланди!", Toast.LENGTH_SHORT).show();
                    // finish closes the screen after a successful save, so the filled form is not
                    // left open for a second submission.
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
