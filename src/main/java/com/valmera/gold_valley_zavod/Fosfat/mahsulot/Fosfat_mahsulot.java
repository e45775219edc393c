/*
 * Records a product-output document: the user picks a hook from a list fetched from the server, an
 * operator from the local database and a shift, enters brak and otxod weights on a keypad dialog,
 * then saves. Vishelka_olish fills vishelka_list by polling the server in the background and then
 * shows a searchable grid; picking an entry sets tanlanganVishelka and netto_eski_qoldiq. Both
 * keypad dialogs write through the shared edt_raqam_miqdori field via Toldirish, and each OK
 * recomputes oxirgi_qoldiq as netto minus brak minus otxod, warning through ShowPilDialog when it
 * drops below zero. Saving checks hook, operator and shift in that order, builds HTML and plain
 * summaries and hands a Saqlash_jonat task to Splash.Saqlash_dialog2. On success that task writes
 * a local history row and closes the activity.
 */
package com.valmera.gold_valley_zavod.Fosfat.mahsulot;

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
 * Holds all form state in instance fields that the listeners and the two inner AsyncTask classes
 * read and write directly, so every change to a selection or amount is seen by the save request.
 */
public class Fosfat_mahsulot extends AppCompatActivity {

    ImageView btn_ortga;
    /**
     * Gets the first look at every touch event in onTouchEvent, ahead of the normal activity
     * handling.
     */
    private SwipeBackController swipeBackController;
    FButton btn_saqlash;
    /**
     * The activity itself, kept so anonymous listeners and inner tasks can pass it wherever a
     * Context or Activity is needed.
     */
    Activity shu_context;
    CardView btn_vishelka;
    /**
     * Filled by Vishelka_olish in the background and shown by the grid adapter in the selection
     * dialog; it is cleared at the start of each fetch, so repeated taps do not add duplicate
     * entries.
     */
    public ArrayList<Volocheniya_stanok_list> vishelka_list = new ArrayList<>();
    TextView txt_vishelka, txt_katanka, txt_artikul;
    TextView txt_netto;
    LinearLayout btn_smena_1;
    LinearLayout btn_smena_2;
    LinearLayout btn_smena_3;
    /**
     * Empty until a shift button is tapped, then "1", "2" or "3"; the save handler rejects the
     * empty string.
     */
    String qaysi_smena = "";
    EditText edt_izox;
    CardView btn_operator;
    TextView txt_operator;
    LinearLayout btn_smena;
    /**
     * Stays null until an operator row is tapped in the operator dialog; saving is blocked while
     * it is null.
     */
    MalumotRoyhList tanlanganOperator = null;

    /**
     * Not bound in onCreate. It is reassigned to the amount field of whichever keypad dialog
     * opened last, and Toldirish and the keypad buttons all write through it.
     */
    TextView edt_raqam_miqdori;
    TextView edt_brak;
    TextView edt_otxod;
    /**
     * Set only from the hook grid dialog. The brak and otxod dialogs refuse to open and saving is
     * blocked while it is null.
     */
    Volocheniya_stanok_list tanlanganVishelka = null;
    TextView txt_oxirgi_qoldiq;
    /**
     * Loaded from shared preferences in onResume; sent in the save request and written to the
     * local history row.
     */
    String user_id = "";
    String user_fio = "";
    /**
     * Amounts in kg. netto_eski_qoldiq is the parsed netto of the picked hook and oxirgi_qoldiq =
     * netto_eski_qoldiq - brak_miqdori - otxod_miqdori, recomputed after a hook is picked and
     * after each keypad OK. For example, netto 120 with brak 5 and otxod 3 gives 112.
     */
    double netto_eski_qoldiq = 0, brak_miqdori = 0, otxod_miqdori = 0, oxirgi_qoldiq = 0;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the swipe controller reports that it handled the event, the event is consumed and
        // normal touch handling is skipped.
        if (swipeBackController.processEvent(event)) {
            return true;
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fosfat_mahsulot);
        shu_context = this;

        // Created before any touch can arrive, because onTouchEvent calls it without a null check.
        swipeBackController = new SwipeBackController(this);
        btn_ortga = findViewById(R.id.btn_ortga);
        edt_izox = findViewById(R.id.edt_izox);
        btn_saqlash = findViewById(R.id.btn_saqlash);
        btn_vishelka = findViewById(R.id.btn_vishelka);
        txt_vishelka = findViewById(R.id.txt_vishelka);
        txt_netto = findViewById(R.id.txt_netto);
        txt_artikul = findViewById(R.id.txt_artikul);
        txt_katanka = findViewById(R.id.txt_katanka);
        btn_smena_1 = findViewById(R.id.btn_smena_1);
        btn_smena_2 = findViewById(R.id.btn_smena_2);
        btn_smena_3 = findViewById(R.id.btn_smena_3);
        btn_operator = findViewById(R.id.btn_operator);
        txt_operator = findViewById(R.id.txt_operator);
        btn_smena = findViewById(R.id.btn_smena);
        edt_brak = findViewById(R.id.edt_brak);
        edt_otxod = findViewById(R.id.edt_otxod);
        txt_oxirgi_qoldiq = findViewById(R.id.txt_oxirgi_qoldiq);


        btn_ortga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The three shift buttons act as one radio group: each tap gives the tapped button its
        // selected background, resets the other two and stores that button's shift number.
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

        btn_operator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a fresh operator dialog on every tap, with no title and a transparent
                // window so the layout's own background shows. A tap outside does not close it,
                // but the back key does.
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


                // The adapter wraps this list directly, so rows added below appear once
                // notifyDataSetChanged is called.
                final ArrayList<MalumotRoyhList> malumotList = new ArrayList<>();

                final MalumotRoyhAdapter adapter = new MalumotRoyhAdapter(shu_context, R.layout.item_royh, malumotList);
                gridView.setAdapter(adapter);

                // Reads every operator from the local table: column 0 is used as the id and column
                // 1 as the display name.
                String sql = "SELECT user_id, fio FROM " + Splash.tb_operator;

                // The local database is opened with Mal_ulanish before querying through
                // Splash.sDBHPR and released with Mal_uzish once the cursor has been read and
                // closed.
                Splash.Mal_ulanish(shu_context);
                Cursor cursor = Splash.sDBHPR.getData(sql);
                // An empty or null cursor leaves the list empty. The do/while is only entered
                // after moveToFirst on a non-empty cursor, so the first row is not skipped.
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

                // Refreshes the list after the synchronous load, because the adapter was attached
                // while the list was still empty.
                adapter.notifyDataSetChanged();

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The position is taken from the adapter, so while a search filter is
                        // active the tapped row maps to the filtered item rather than to
                        // malumotList.
                        if (adapter.getCount() > 0 && position >= 0) {
                            tanlanganOperator = adapter.getItem(position);
                            txt_operator.setText(tanlanganOperator.getNomi());
                            dialog.dismiss();
                        }
                    }
                });


                EditText edt_search = dialog.findViewById(R.id.edt_search);
                edt_search.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Enter on key-down only hides the keyboard and consumes the key. Other
                        // keys return false and still reach the text field.
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_ENTER:
                                    Splash.hideKeyboard(shu_context);
                                    return true;
                                default:
                                    break;
                            }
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
                        // Filters the adapter on every change. When the last character is not a
                        // space the text is trimmed first, so " abc" filters as "abc". When it
                        // ends with a space, as in "abc ", the raw text is used, and an empty
                        // field clears the filter.
                        if (s.length() > 0) {
                            String son_qism = s.toString().substring(s.length() - 1);
                            if (!son_qism.equals(" ")) {
                                adapter.getFilter().filter(s.toString().trim());
                            } else {
                                adapter.getFilter().filter(s);
                            }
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

        btn_vishelka.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new Vishelka_olish on the thread pool executor, which clears
                // and refills vishelka_list and shows the hook dialog when it finishes.
                try {
                    Vishelka_olish stanok_olish = new Vishelka_olish(shu_context);
                    stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        });

        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in the order hook, operator, shift, and each failure points its
                // snackbar at the matching control and stops the save.
                if (tanlanganVishelka == null) {
                    Splash.ShowSnackbar(shu_context, btn_vishelka, "Илтимос вышелка танланг!");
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

                // Passed to Saqlash_jonat in the constructor's jarayon position, while doc_name
                // fills the bolim position.
                String doc_number = "Махсулот чиқариш";
                String doc_name = "Фосфатизация";
                // The "|" and "^" characters are the separators of the request string built in
                // Saqlash_jonat, so they are replaced here to stop a note from adding fields.
                // Apostrophes become backticks.
                String izox = edt_izox.getText().toString().trim().replace("'", "`").replace("|", "/").replace("^", "/");
                // The HTML and plain-text summaries list the same fields in the same order, so
                // keep both in step. In HTML, "->" is written as "-&gt;". A double prints through
                // %s, so a brak of 5 shows as "5.0".
                String html_malumot = String.format("<pre><strong>Хук -&gt;</strong> %s<br /><strong>Катанка -&gt;</strong> %s<br /><strong>Артикул -&gt;</strong> %s<br /><strong>Нетто -&gt;</strong> %s<br /><strong>Брак -&gt;</strong> %s<br /><strong>Отход -&gt;</strong> %s<br /><strong>Смена -&gt;</strong> %s<br /><strong>Оператор -&gt;</strong> %s<br /><strong>Изох -&gt;</strong> %s</pre>",
                        tanlanganVishelka.getNomi(),
                        tanlanganVishelka.getKatanka_nomi(),
                        tanlanganVishelka.getArtikul(),
                        tanlanganVishelka.getNetto(),
                        brak_miqdori,
                        otxod_miqdori,
                        qaysi_smena,
                        tanlanganOperator.getNomi(),
                        izox
                );


                String malumot = String.format("Хук -> %s\nКатанка -> %s\nАртикул -> %s\nНетто -> %s\nБрак -> %s\nОтход -> %s\nСмена -> %s\nОператор -> %s\nИзох -> %s",
                        tanlanganVishelka.getNomi(),
                        tanlanganVishelka.getKatanka_nomi(),
                        tanlanganVishelka.getArtikul(),
                        tanlanganVishelka.getNetto(),
                        brak_miqdori,
                        otxod_miqdori,
                        qaysi_smena,
                        tanlanganOperator.getNomi(),
                        izox
                );

                // The task is not started here. It is passed to Splash.Saqlash_dialog2 along with
                // the HTML summary, and that call decides when it runs.
                Saqlash_jonat saqlash_jonat = new Saqlash_jonat(shu_context, izox, qaysi_smena, malumot, doc_name, doc_number);
                Splash.Saqlash_dialog2(shu_context, saqlash_jonat, doc_name, user_fio, doc_number, html_malumot);
            }
        });

        edt_brak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keypad needs a picked hook, because OK only accepts a value once
                // netto_eski_qoldiq is positive.
                if (tanlanganVishelka == null) {
                    Splash.ShowSnackbar(shu_context, btn_vishelka, "Илтимос вышелка танланг!");
                    return;
                }
                final Dialog dialog = new Dialog(shu_context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_raqam);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);

                ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                // Rebinds the shared field to this dialog's amount view, so Toldirish and the
                // buttons below act on this dialog until another keypad dialog opens.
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
                txt_oyna_nomi.setText("Сим брак миқдори (кг)");
                // Starts from the value shown on the form, so reopening the dialog continues
                // editing the current brak.
                edt_raqam_miqdori.setText(edt_brak.getText().toString());

                // Each digit button appends its digit through Toldirish.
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
                            // Adds a decimal point only when none is present, so "12" becomes
                            // "12." and a second tap leaves it unchanged.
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
                        // brak_miqdori is assigned before the netto check, so the parsed value is
                        // stored even when the check below sends the snackbar and keeps the dialog
                        // open.
                        brak_miqdori = Splash.GetStringDouble(shu_context, edt_raqam_miqdori.getText().toString());
                        // A netto of zero or less, or one that could not be parsed, means no
                        // usable hook amount; the value is then not shown on the form and the
                        // dialog stays open.
                        if (netto_eski_qoldiq > 0) {
                            // Uses the stored otxod_miqdori from the other dialog. For example,
                            // netto 250, brak 5 and otxod 10 give 235.
                            oxirgi_qoldiq = netto_eski_qoldiq - brak_miqdori - otxod_miqdori;
                            // Shows a warning dialog only when the new remainder is negative; the
                            // form is still updated and the dialog still closes.
                            ShowPilDialog();
                            edt_brak.setText(Decimal_formatter.getDecimalFormattedString(String.valueOf(brak_miqdori)));
                            txt_oxirgi_qoldiq.setText(Decimal_formatter.getDecimalFormattedString(String.valueOf(oxirgi_qoldiq)));
                            dialog.dismiss();
                        } else {
                            Splash.ShowSnackbar(shu_context, edt_brak, "Илтимос бракни киритинг!");
                        }
                    }
                });

                btn_x.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            String raqam = edt_raqam_miqdori.getText().toString();
                            // One character or fewer resets the field to "0", which Toldirish then
                            // treats as empty. For example "5" becomes "0" and "12.5" becomes
                            // "12.".
                            if (raqam.length() <= 1) {
                                edt_raqam_miqdori.setText("0");
                            } else {
                                String javob = raqam.substring(0, raqam.length() - 1);
                                // Spaces are stripped and commas turned into dots before
                                // reformatting, so the formatter receives a plain number whatever
                                // separators the displayed text carries.
                                edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(javob.replace(" ", "").replace(",", ".")));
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


        // Mirrors the brak dialog but fills otxod_miqdori and edt_otxod; the remainder formula
        // still subtracts both amounts.
        edt_otxod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tanlanganVishelka == null) {
                    Splash.ShowSnackbar(shu_context, btn_vishelka, "Илтимос вышелка танланг!");
                    return;
                }
                final Dialog dialog = new Dialog(shu_context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_raqam);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);

                ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                // Rebinding here means that after this dialog opens, Toldirish writes into the
                // otxod keypad.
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
                txt_oyna_nomi.setText("Сим отход миқдори (кг)");
                // Seeds the keypad with the otxod amount currently shown on the form.
                edt_raqam_miqdori.setText(edt_otxod.getText().toString());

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
                        // As with brak, the value is stored before the netto check, so a rejected
                        // entry is still kept in otxod_miqdori.
                        otxod_miqdori = Splash.GetStringDouble(shu_context, edt_raqam_miqdori.getText().toString());
                        // Needs a picked hook with positive netto. For example, netto 100, brak 70
                        // and otxod 40 give -10 and raise the negative-remainder dialog.
                        if (netto_eski_qoldiq > 0) {
                            oxirgi_qoldiq = netto_eski_qoldiq - brak_miqdori - otxod_miqdori;
                            ShowPilDialog();
                            edt_otxod.setText(Decimal_formatter.getDecimalFormattedString(String.valueOf(otxod_miqdori)));
                            txt_oxirgi_qoldiq.setText(Decimal_formatter.getDecimalFormattedString(String.valueOf(oxirgi_qoldiq)));
                            dialog.dismiss();
                        } else {
                            // The snackbar is anchored to the otxod field, and the keypad stays
                            // open so the value can be edited again.
                            Splash.ShowSnackbar(shu_context, edt_otxod, "Илтимос отходни киритинг!");
                        }
                    }
                });

                btn_x.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            String raqam = edt_raqam_miqdori.getText().toString();
                            // Backspace with the same rules as in the brak dialog: a single
                            // character resets to "0", otherwise the last character is removed and
                            // the rest reformatted.
                            if (raqam.length() <= 1) {
                                edt_raqam_miqdori.setText("0");
                            } else {
                                String javob = raqam.substring(0, raqam.length() - 1);
                                edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(javob.replace(" ", "").replace(",", ".")));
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
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Reread on every resume, so the user id and name in the request and history row
            // follow the current preferences.
            SharedPreferences setting2 = getSharedPreferences(Splash.Shared_sozlama, 0);
            user_id = setting2.getString("id", "");
            user_fio = setting2.getString("fio", "");
            // Started on each resume, not only on first creation.
            new Splash.Check_update(shu_context).execute();
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }
    }


    /**
     * Appends a keypad digit to the current amount view. A lone "0" is treated as empty, so "0"
     * then 7 gives "7", while "12" then 3 gives "123".
     */
    private void Toldirish(String raqam) {
        try {
            String eski = edt_raqam_miqdori.getText().toString();
            if (eski.equals("0")) {
                eski = "";
            }

            // The combined text has spaces removed and commas changed to dots before going to the
            // formatter, so earlier formatting does not get into the digits.
            edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s%s", eski, raqam).replace(" ", "").replace(",", ".")));
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }
    }

    /**
     * Shows a DialogError with the remainder in kg only when oxirgi_qoldiq is negative; zero or
     * positive remainders show nothing.
     */
    private void ShowPilDialog(){
        if (oxirgi_qoldiq < 0){
            // The double is formatted through %s, so -10 appears as "-10.0 кг".
            String summa = String.format("%s кг", oxirgi_qoldiq);
            String tavsif = "Катанка қолдиғи " + (oxirgi_qoldiq < 0 ? "кам" : "кўп") + " қолмоқда!";
            DialogError dialog = new DialogError(shu_context, summa, tavsif);
            dialog.show();
        }
    }

    /**
     * Sends the finished document to the server in the background and, on success, records it in
     * the local history table and closes the activity.
     */
    private class Saqlash_jonat extends AsyncTask<String, String, String> {
        Prog_dialog dialog;
        /**
         * Cleared by cancelling the progress dialog; this task does not read it during sending.
         */
        boolean tugadi = true;
        Context context;
        String smena;
        String jarayon = "";
        String bolim = "";
        String malumot = "";
        String doc_vaqti = "";
        String izox = "";

        /**
         * Stores the summary and labels used for the server document and the history row. The
         * request fields themselves are read from the activity's fields when doInBackground runs.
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
                // The progress dialog is created with false as its third argument, unlike the one
                // in Vishelka_olish, which passes true.
                dialog = new Prog_dialog(context, "Маълумот сақланмоқда...", false);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        tugadi = false;
                    }
                });
                dialog.show();
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Pipe-separated request after the "33_2^" prefix: shift, user id, hook id,
                // katanka id, stanok id, netto, brak, otxod, remainder, operator id and note.
                // Numeric amounts are concatenated as Java doubles, so 5 is sent as "5.0".
                String sorov = "33_2^" + qaysi_smena + "|" + user_id + "|" + tanlanganVishelka.getId() + "|" + tanlanganVishelka.getKatanka_id() + "|" + tanlanganVishelka.getStanok_id() + "|" + tanlanganVishelka.getNetto() + "|" + brak_miqdori + "|" + otxod_miqdori + "|" + oxirgi_qoldiq + "|" + tanlanganOperator.getId() + "|" + izox;

                try {
                    String k_a_j = ConnectionClass.Insert_document(sorov, user_fio, bolim, jarayon, malumot, context);
                    // A null, empty, "no_c" or "no" reply means failure. Any other reply is kept
                    // as doc_vaqti and later written to the history row's vaqti column.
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
            // Reached on any failed reply or exception, which onPostExecute reports with the
            // general connection snackbar.
            return "no";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (dialog != null) {
                    dialog.dismiss();
                }

                // The history row is written only after the server accepted the document, using
                // the server reply as its time value.
                if (result.equals("ok")) {
                    Splash.Doc_saqlandi(malumot);

                    // Opens the local database around the parameterised insert into the history
                    // table, then releases it with Mal_uzish.
                    Splash.Mal_ulanish(context);

                    String sql = "INSERT INTO " + Splash.tb_tarixi + " (Id, user_id, fio, bolim, jarayon, malumot, vaqti) VALUES (NULL, ?, ?, ?, ?, ?, ?)";
                    try {
                        // An error in the local insert is only logged, so the success toast still
                        // appears and the activity still closes.
                        Splash.sDBHPR.m_q_sh_6_t_k(user_id, user_fio, bolim, jarayon, malumot, doc_vaqti, sql);
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }

                    Splash.Mal_uzish();

                    Toast.makeText(getApplicationContext(), "Муваффақиятли сақланди!", Toast.LENGTH_SHORT).show();
                    // Closing the activity after a save means a second save of the same form needs
                    // a new screen.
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
     * Asks the server for the hook list and polls for the answer, fills vishelka_list and then
     * opens a searchable grid dialog for picking a hook.
     */
    @SuppressLint("StaticFieldLeak")
    private class Vishelka_olish extends AsyncTask<String, String, String> {
        Prog_dialog dialog;
        /**
         * Cleared when the progress dialog is cancelled or when the device goes offline, which
         * ends the polling loop in doInBackground.
         */
        boolean tugadi = true;
        Context context;

        Vishelka_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                // Cleared on the UI thread before the background work starts, so the grid only
                // shows entries from this fetch.
                vishelka_list.clear();
                tugadi = true;
                dialog = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        tugadi = false;
                    }
                });
                dialog.show();
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Shows status text sent by publishProgress during polling on the progress dialog.
            dialog.set_Text(values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                String sorov = "3_4";

                // Sends the "3_4" request and receives a handle that is then used to poll for the
                // answer.
                String k_a_j = ConnectionClass.Insert_savol(sorov, "", context);

                if (k_a_j != null && !k_a_j.equals("") && !k_a_j.equals("no_c") && !k_a_j.equals("no")) {
                    publishProgress("Маълумот жўнатилди...");

                    // Polls until an answer arrives or tugadi becomes false. Losing connectivity
                    // ends the loop with "inter", while cancelling the dialog ends it with "no".
                    while (tugadi) {
                        if (!Splash.i_s_o_n(context)) {
                            tugadi = false;
                            return "inter";
                        }

                        String qur = ConnectionClass.Get_javob(k_a_j, context);
                        // A null, "no" or "no_c" poll result means the answer is not ready yet, so
                        // the loop sleeps for 500 ms and tries again.
                        if (qur != null && !qur.equals("no") && !qur.equals("no_c")) {
                            try {
                                // "0" and "1" only update the progress text; any other reply is
                                // treated as the list itself.
                                if (qur.equals("0")) {
                                    publishProgress("Сервер қабул қилмоқда...");
                                } else if (qur.equals("1")) {
                                    publishProgress("Сервердан маълумот келмоқда...");
                                } else {
                                    // Records are separated by "^" and fields by "~". The -1 limit
                                    // keeps trailing empty strings, which are then skipped along
                                    // with records equal to "0".
                                    List<String> v_list = Arrays.asList(qur.split("\\^", -1));
                                    if (v_list.size() > 0) {
                                        for (int i = 0; i < v_list.size(); i++) {
                                            String qiy = v_list.get(i);
                                            try {
                                                if (!qiy.equals("") && !qiy.equals("0")) {
                                                    List<String> javob = Arrays.asList(qiy.split("~", -1));
                                                    // Needs at least nine fields, indices 0 to 8;
                                                    // shorter records are dropped without error.
                                                    if (javob.size() > 8) {
                                                        String xuk_id = javob.get(0);
                                                        String nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                        String tarasi = javob.get(2).replace("'", "`").replace("\"", "`");
                                                        String katanka_id = javob.get(3).replace("'", "`").replace("\"", "`");
                                                        String katanka_nomi = javob.get(4).replace("'", "`").replace("\"", "`");
                                                        String artikul_id = javob.get(5).replace("'", "`").replace("\"", "`");
                                                        String artikul = javob.get(6).replace("'", "`").replace("\"", "`");
                                                        String brutto = javob.get(7).replace("'", "`").replace("\"", "`");
                                                        String netto = javob.get(8).replace("'", "`").replace("\"", "`");


                                                        // Constructor order differs from the field order:
                                                        // artikul is passed before tarasi, brutto and netto,
                                                        // and artikul_id comes ninth, followed by an empty
                                                        // string.
                                                        vishelka_list.add(new Volocheniya_stanok_list(xuk_id,
                                                                nomi,
                                                                katanka_id,
                                                                katanka_nomi,
                                                                artikul,
                                                                tarasi,
                                                                brutto,
                                                                netto,
                                                                artikul_id,
                                                                ""));
                                                    }
                                                }
                                            } catch (Exception e) {
                                                // A bad record is logged and skipped, and parsing
                                                // continues with the next one.
                                                Splash.XATOLIK_YOZISH(e, context);
                                            }
                                        }
                                        // Returns "ok" after one pass over the records, even if
                                        // none were added, so the dialog can open with an empty
                                        // grid.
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
            // Reached when the first request gets no usable handle, when polling is cancelled or
            // after an exception.
            return "no";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // The progress dialog is dismissed in its own try block, so a failure there still
                // lets the result be handled.
                if (dialog != null) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }

            try {
                // On "ok" a new dialog is built over the shared vishelka_list; other results only
                // show a snackbar anchored to the back button.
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
                    txt_oyna_nomi.setText("Хуклар рўйхати");

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    // The adapter uses vishelka_list itself, so it shows whatever the background
                    // pass added.
                    final Volocheniya_stanok_adapter adapter = new Volocheniya_stanok_adapter(context, R.layout.item_stanok_fosfat, vishelka_list);
                    gridView.setAdapter(adapter);

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Picking a hook fills the hook, artikul and katanka labels,
                            // recomputes the remainder and closes the dialog.
                            if (adapter.getCount() > 0 && position >= 0) {
                                tanlanganVishelka = adapter.getItem(position);
                                txt_vishelka.setText(tanlanganVishelka.getNomi());
                                txt_artikul.setText(tanlanganVishelka.getArtikul());
                                txt_katanka.setText(tanlanganVishelka.getKatanka_nomi());
                                try {
                                    // If the netto text cannot be parsed, the exception is logged
                                    // and netto_eski_qoldiq and oxirgi_qoldiq keep their previous
                                    // values.
                                    netto_eski_qoldiq = Splash.GetStringDouble(context,tanlanganVishelka.getNetto());
                                    // Keeps any brak and otxod already entered. For example, netto
                                    // 250 with brak 5 and otxod 0 shows 235.
                                    oxirgi_qoldiq = netto_eski_qoldiq - brak_miqdori - otxod_miqdori;
                                } catch (Exception ex) {
                                    Splash.XATOLIK_YOZISH(ex, context);
                                }
                                // Shows the raw netto string from the server, while the remainder
                                // below is formatted from the computed double.
                                txt_netto.setText(tanlanganVishelka.getNetto());
                                txt_oxirgi_qoldiq.setText(Decimal_formatter.getDecimalFormattedString(String.valueOf(oxirgi_qoldiq)));
                                dialog.dismiss();
                            }
                        }
                    });


                    EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            // As in the operator dialog, Enter on key-down hides the keyboard and
                            // is consumed.
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                switch (keyCode) {
                                    case KeyEvent.KEYCODE_ENTER:
                                        Splash.hideKeyboard(context);
                                        return true;
                                    default:
                                        break;
                                }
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
                            // Same filter rule as in the operator dialog: trimmed text unless the
                            // last character is a space, and an empty field clears the filter.
                            if (s.length() > 0) {
                                String son_qism = s.toString().substring(s.length() - 1);
                                if (!son_qism.equals(" ")) {
                                    adapter.getFilter().filter(s.toString().trim());
                                } else {
                                    adapter.getFilter().filter(s);
                                }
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
}
