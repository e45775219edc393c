/*
 * Builds and saves one production record. The user picks a katanka, then an artikul for it, then a
 * product and an operator, chooses a shift, and types weights on a numeric keypad dialog. Three
 * AsyncTasks fetch the katanka, artikul and product lists from a server: each posts a request,
 * polls for the reply and then shows a searchable pick list, while operators come from the local
 * database. Each accepted weight and each artikul pick calls Hisoblash, which derives netto and
 * strushka from the shared double fields. Saving sends a pipe-separated request through
 * Saqlash_jonat and, on success, writes a local history row and closes the screen.
 */
package com.valmera.gold_valley_zavod.Skinfast.mahsulot;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

/**
 * All selection and weight state lives in instance fields. The inner AsyncTasks, dialogs and
 * listeners read and write those fields directly rather than taking values as arguments, so
 * whatever a field holds when a later handler or task runs is what that handler or task uses.
 */
public class Skinfast_mahsulot extends AppCompatActivity {
    ImageView btn_ortga;
    CardView btn_operator, btn_artikul, btn_katanka, btn_mahsulot2;
    EditText edt_izox;
    TextView txt_operator, txt_katanka, txt_katanka_qoldiq, txt_mahsulot2;
    TextView edt_tara, edt_brutto, txt_netto, edt_brak, edt_otxod, txt_strushka;
    TextView txt_artikul;
    CheckBox check_tugadimi;
    LinearLayout btn_smena;
    LinearLayout btn_smena_1, btn_smena_2, btn_smena_3;
    FButton btn_saqlash;
    /**
     * Result lists filled on a background thread by Mahsulot_olish2, Katanka_olish and
     * Artikul_olish in that order of declaration. Each task clears its list in onPreExecute, and
     * the pick dialog's adapter is later built over the same list object.
     */
    public ArrayList<Volocheniya_stanok_list> mahsulot_list2 = new ArrayList<>();
    public ArrayList<Volocheniya_stanok_list> katanka_list = new ArrayList<>();
    public ArrayList<Volocheniya_stanok_list> artikul_list = new ArrayList<>();

    /**
     * Points at the amount field of whichever keypad dialog was opened last. Each keypad dialog
     * reassigns it when it opens, and Toldirish and the keypad's point, delete and OK handlers all
     * read and write through it.
     */
    TextView edt_raqam_miqdori; //number_dialog
    /**
     * Set to this activity in onCreate before any listener is attached; every dialog, snackbar,
     * database call and task in this class uses it as its Context.
     */
    Activity shu_context;

    /**
     * qaysi_smena stays empty until one of the three shift buttons sets it to "1", "2" or "3", and
     * the save handler stops while it is empty. usadka holds "1" or "0" following the checkbox and
     * is sent as is in the save request.
     */
    String qaysi_smena = "", usadka = "0";
    MalumotRoyhList tanlanganOperator = null;
    /**
     * Current picks, null until chosen. tanlanganArtikul is set back to null whenever a new
     * katanka is picked, and the save handler checks the artikul, the product and the operator for
     * null before it builds anything.
     */
    Volocheniya_stanok_list tanlanganMahsulot2 = null, tanlanganKatanka = null, tanlanganArtikul = null;

    /**
     * Read from shared preferences in onResume, with an empty string when a key is absent; both
     * values go into the save request, the save dialog and the local history row.
     */
    String user_id = "", user_fio = "";
    /**
     * sim_bruttosi, sim_tarasi, sim_brak and sim_otxod change only when a keypad OK press gives a
     * value above zero. bosh_qoldiq comes from the picked artikul's qoldiq. sim_nettosi and
     * sim_strushka are written only by Hisoblash. Values not yet entered stay at 0.
     */
    double bosh_qoldiq = 0.00, sim_bruttosi = 0.00, sim_tarasi = 0.00, sim_nettosi = 0.00, sim_brak = 0.00, sim_otxod = 0.00, sim_strushka = 0.00;

    private SwipeBackController swipeBackController;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The swipe controller sees each touch first; when it reports the event as handled, the
        // activity's own touch handling is skipped and true is returned.
        if (swipeBackController.processEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skinfast_mahsulot);

        // shu_context has to be assigned before any listener can fire, since each listener, dialog
        // and task created below reads it.
        shu_context = Skinfast_mahsulot.this;
        // Created in onCreate, which runs before any touch reaches onTouchEvent, so the controller
        // exists when processEvent is first called there.
        swipeBackController = new SwipeBackController(Skinfast_mahsulot.this);

        // Views are looked up once from the inflated layout. findViewById returns null for an id
        // that is not in this layout, and the setOnClickListener calls below would then fail.
        btn_ortga = findViewById(R.id.btn_ortga);
        btn_operator = findViewById(R.id.btn_operator);
        edt_izox = findViewById(R.id.edt_izox);
        btn_smena = findViewById(R.id.btn_smena);
        btn_saqlash = findViewById(R.id.btn_saqlash);

        txt_operator = findViewById(R.id.txt_operator);
        btn_artikul = findViewById(R.id.btn_artikul);
        txt_artikul = findViewById(R.id.txt_artikul);
        btn_katanka = findViewById(R.id.btn_katanka);
        txt_katanka = findViewById(R.id.txt_katanka);
        txt_katanka_qoldiq = findViewById(R.id.txt_katanka_qoldiq);

        btn_mahsulot2 = findViewById(R.id.btn_mahsulot2);
        txt_mahsulot2 = findViewById(R.id.txt_mahsulot2);
        edt_tara = findViewById(R.id.edt_tara);
        edt_brutto = findViewById(R.id.edt_brutto);
        txt_netto = findViewById(R.id.txt_netto);
        edt_brak = findViewById(R.id.edt_brak);
        edt_otxod = findViewById(R.id.edt_otxod);
        txt_strushka = findViewById(R.id.txt_strushka);
        check_tugadimi = findViewById(R.id.check_tugadimi);

        btn_smena_1 = findViewById(R.id.btn_smena_1);
        btn_smena_2 = findViewById(R.id.btn_smena_2);
        btn_smena_3 = findViewById(R.id.btn_smena_3);


        btn_ortga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the screen without saving; any picks and weights entered so far are
                // dropped with the activity.
                finish();
            }
        });
        // Keeps usadka and the checkbox background in step with the checked state. The listener
        // fires only on a change, so usadka keeps its initial "0" until the box is first checked.
        check_tugadimi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    usadka = "1";
                    check_tugadimi.setBackgroundResource(R.drawable.check_usadka_tanlangan);
                }
                else {
                    usadka = "0";
                    check_tugadimi.setBackgroundResource(R.drawable.check_usadka);
                }
            }
        });
        // The three shift buttons act as one radio group: each click gives the clicked button its
        // selected background, resets the other two and sets qaysi_smena to that button's number.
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
        // A fresh dialog is built on each click and filled from the local operator table, so the
        // list matches the table as it is at the moment of the click.
        btn_operator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same window setup as the other pick and keypad dialogs: no title bar, a
                // transparent window background, not closed by taps outside, but closable with the
                // back key because it stays cancelable.
                final Dialog dialog = new Dialog(shu_context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_royh);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);

                // A local btn_ortga that hides the activity's field of the same name inside this
                // handler; it only closes the dialog.
                ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                ListView gridView = dialog.findViewById(R.id.listView);

                btn_ortga.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                // The adapter wraps malumotList before the rows are added; the
                // notifyDataSetChanged call after the query makes the list show them.
                ArrayList<MalumotRoyhList> malumotList = new ArrayList<>();
                MalumotRoyhAdapter adapter = new MalumotRoyhAdapter(shu_context, R.layout.item_royh, malumotList);
                gridView.setAdapter(adapter);

                // Reads each operator's user_id and fio; the loop below reads columns by position,
                // so index 0 is the id and index 1 the name.
                String sql = "SELECT user_id, fio FROM " + Splash.tb_operator;
                // The database is opened with Splash.Mal_ulanish before the query and released
                // with Splash.Mal_uzish only after the cursor is closed.
                Splash.Mal_ulanish(shu_context);
                Cursor mCur = Splash.sDBHPR.getData(sql);
                // The do-while needs moveToFirst on a non-empty cursor before it reads. With a
                // null cursor or zero rows the list stays empty and the dialog opens with nothing
                // to pick.
                if (mCur != null && mCur.getCount() > 0) {
                    mCur.moveToFirst();
                    do {
                        String Id = mCur.getString(0);
                        String nomi = mCur.getString(1);

                        malumotList.add(new MalumotRoyhList(Id, nomi));

                    } while (mCur.moveToNext());
                }
                if (mCur != null) {
                    mCur.close();
                }
                Splash.Mal_uzish();
                adapter.notifyDataSetChanged();


                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The guard ignores clicks while the adapter is empty. The operator is
                        // taken from adapter.getItem rather than from malumotList directly, so the
                        // item comes from the adapter the list view is showing.
                        if (adapter.getCount() > 0 && i >= 0) {

                            // Only the chosen item is kept; its name is shown in the operator
                            // field and its id is read later when the save request is built.
                            tanlanganOperator = adapter.getItem(i);

                            txt_operator.setText(tanlanganOperator.getNomi());
                            dialog.dismiss();
                        }
                    }
                });

                EditText edt_search = dialog.findViewById(R.id.edt_search);
                // Enter on the search field only hides the keyboard and consumes the key. Other
                // keys, and key-up events, return false and reach the field as usual.
                edt_search.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View view, int i, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (i == KeyEvent.KEYCODE_ENTER) {
                                Splash.hideKeyboard(shu_context);
                                return true;
                            }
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
                        // A trailing space is kept in the filter text; otherwise the text is
                        // trimmed. For example "ab" and " ab" both filter on "ab", while "ab " is
                        // passed as typed. Empty text is passed unchanged.
                        if (charSequence.length() > 0) {
                            if (!charSequence.toString().substring(charSequence.length() - 1).equals(" ")) {
                                adapter.getFilter().filter(charSequence.toString().trim());
                            } else {
                                adapter.getFilter().filter(charSequence);
                            }
                        } else {
                            adapter.getFilter().filter(charSequence);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });

                // The dialog is shown after the adapter, the item click and the search listeners
                // are all in place.
                dialog.show();
            }
        });
        btn_katanka.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click starts a new Katanka_olish on the thread pool executor; the pick list
                // appears only in the task's onPostExecute, after the server's answer arrives.
                Katanka_olish stanok_olish = new Katanka_olish(shu_context);
                stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        btn_artikul.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The artikul request carries the chosen katanka's id, so a katanka has to be
                // picked first. With none picked, a snackbar anchored on the katanka button is
                // shown and nothing is fetched.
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
        btn_mahsulot2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Starts the product fetch without checking for a katanka. The task reads
                    // tanlanganKatanka.getId() inside its background try block, and any exception
                    // raised there is logged and ends the task with "no".
                    Mahsulot_olish2 stanok_olish = new Mahsulot_olish2(shu_context);
                    stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        });
        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in this order and stop at the first missing choice, each with a
                // snackbar on the related control. A katanka needs no separate check: an artikul
                // can only be fetched once a katanka is chosen, and picking another katanka clears
                // the artikul. The weights are not checked here, so zero values can be sent.
                if (tanlanganArtikul == null) {
                    Splash.ShowSnackbar(shu_context, btn_artikul, "Илтимос Артикул танланг!"); return;
                } if (tanlanganMahsulot2 == null) {
                    Splash.ShowSnackbar(shu_context, btn_mahsulot2, "Илтимос сим турини танланг!"); return;
                }
                if (tanlanganOperator == null) {
                    Splash.ShowSnackbar(shu_context, btn_operator, "Илтимос оператор танланг!"); return;
                }
                if (qaysi_smena.equals("")) {
                    Splash.ShowSnackbar(shu_context, btn_smena, "Илтимос смена танланг!"); return;
                }
                // Both labels go to Saqlash_jonat and to Splash.Saqlash_dialog2, and after a
                // successful save they become the section and process columns of the local history
                // row.
                String jarayon = "Махсулот чиқариш", bolim = "Скинфаст";
                // Single quotes in the note become backticks, and "|" and "^" become "/". The same
                // cleaned text goes into the request, the plain summary and the HTML summary.
                String izox = edt_izox.getText().toString().trim().replace("'", "`").replace("|", "/").replace("^", "/");
                // Plain-text summary with one label and value per line. The doubles go through %s,
                // which uses Java's default text, so 100 prints as "100.0". This text is sent with
                // the document and stored in the history row on success.
                String malumot = String.format("Катанка -> %s\nАртикул -> %s\nҚолдиқ -> %s\nМахсулот -> %s" +
                                "\nБрутто -> %s\nТара -> %s\nНетто -> %s\nБрак -> %s\nОтход -> %s\nСтружка -> %s" +
                                "\nСмена -> %s\nОператор -> %s\nИзох -> %s",
                        tanlanganKatanka.getNomi(), tanlanganArtikul.getNomi(), tanlanganArtikul.getQoldiq(),
                        tanlanganMahsulot2.getNomi(), sim_bruttosi, sim_tarasi, sim_nettosi, sim_brak, sim_otxod,
                        sim_strushka, qaysi_smena, tanlanganOperator.getNomi(), izox);
                // HTML form of the same summary, with the same arguments in the same order, passed
                // to Saqlash_dialog2. The arrows are written as &gt; entities.
                String html_malumot = String.format("<pre><strong>Катанка -&gt;</strong> %s<br /><strong>Артикул -&gt;</strong> %s<br /><strong>Қолдиқ -&gt;</strong> %s<br /><strong>Махсулот -&gt;</strong> %s" +
                                "<br /><strong>Брутто -&gt;</strong> %s<br /><strong>Тара -&gt;</strong> %s<br /><strong>Нетто -&gt;</strong> %s<br /><strong>Брак -&gt;</strong> %s<br /><strong>Отход -&gt;</strong> %s<br /><strong>Стружка -&gt;</strong> %s" +
                                "<br /><strong>Смена -&gt;</strong> %s<br /><strong>Оператор -&gt;</strong> %s<br /><strong>Изох -&gt;</strong> %s</pre>",
                        tanlanganKatanka.getNomi(), tanlanganArtikul.getNomi(), tanlanganArtikul.getQoldiq(),
                        tanlanganMahsulot2.getNomi(), sim_bruttosi, sim_tarasi, sim_nettosi, sim_brak, sim_otxod,
                        sim_strushka, qaysi_smena, tanlanganOperator.getNomi(), izox);
                // The task is only constructed here and is not executed in this handler; it is
                // handed to Splash.Saqlash_dialog2 along with the HTML summary and the user's
                // name.
                Saqlash_jonat saqlash_jonat = new Saqlash_jonat(shu_context, izox, qaysi_smena, malumot, bolim, jarayon);
                Splash.Saqlash_dialog2(shu_context, saqlash_jonat, bolim, user_fio, jarayon, html_malumot);
            }
        });
        // Opens the numeric keypad for brutto, which is refused until a product is picked. The
        // keypad starts with the text already shown in the brutto field, so a second entry edits
        // the earlier value instead of starting from empty.
        edt_brutto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tanlanganMahsulot2 == null) {
                    Splash.ShowSnackbar(shu_context, btn_mahsulot2, "Илтимос сим турини танланг!"); return;
                }
                final Dialog dialog = new Dialog(shu_context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_raqam);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);

                ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                // Rebinding the shared field makes Toldirish and the point, delete and OK handlers
                // below act on this dialog's amount field.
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

                txt_oyna_nomi.setText("Сим брутто миқдори (кг)");
                // Copies the displayed brutto, which earlier OK presses wrote through
                // Decimal_formatter, into the keypad as its starting text.
                edt_raqam_miqdori.setText(edt_brutto.getText().toString());

                // Each digit key hands its digit to Toldirish, which appends it to the amount text
                // and reformats it; the keys for 1 to 9 below work the same way.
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
                        // Adds a decimal point only when the text has none, so at most one point
                        // ever appears: "12" becomes "12." while "12.5" stays as it is.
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
                    public void onClick(View view) {

                        // The keypad text is turned into a number by Splash.GetStringDouble before
                        // the range check below.
                        double brutto = Splash.GetStringDouble(shu_context, edt_raqam_miqdori.getText().toString());

                        // Only a value above zero is accepted: it is stored in sim_bruttosi, shown
                        // formatted, netto and strushka are recomputed by Hisoblash, and the
                        // dialog closes. Otherwise a snackbar appears, the dialog stays open and
                        // sim_bruttosi keeps its earlier value.
                        if (brutto > 0.00) {
                            sim_bruttosi = brutto;
                            edt_brutto.setText(Decimal_formatter.getDecimalFormattedString(String.valueOf(brutto)));
                            Hisoblash();
                            dialog.dismiss();
                        } else {
                            Splash.ShowSnackbar(shu_context, edt_raqam_miqdori, "Илтимос бруттони киритинг!");
                        }
                    }
                });
                btn_x.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removes the last character and reformats the rest. Text of one character
                        // or less becomes "0" rather than empty, which Toldirish then replaces on
                        // the next digit. For example "125" passes "12" on to the formatter, and
                        // "7" becomes "0".
                        try {
                            String raqam = edt_raqam_miqdori.getText().toString();
                            if (raqam.length() <= 1) {
                                edt_raqam_miqdori.setText("0");
                            } else {
                                // Spaces are stripped and commas turned into dots before the
                                // shortened text reaches the formatter, the same clean-up
                                // Toldirish applies.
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
                        // Closing the keypad without OK leaves sim_bruttosi and the displayed
                        // brutto as they were.
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });
        // The tara keypad is refused until brutto is above zero; since brutto can only be entered
        // once a product is picked, this also ensures a product is set.
        edt_tara.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sim_bruttosi <= 0.00) {
                    Splash.ShowSnackbar(shu_context, edt_brutto, "Илтимос сим бруттосини киритинг!"); return;
                }
                final Dialog dialog = new Dialog(shu_context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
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

                txt_oyna_nomi.setText("Сим тараси миқдори (кг)");
                // Starts from the currently displayed tara, in the same way the brutto keypad
                // starts from its field.
                edt_raqam_miqdori.setText(edt_tara.getText().toString());

                // Digit keys feed Toldirish exactly as in the brutto keypad; the shared field now
                // points at this dialog.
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
                        // Same single-point rule as in the brutto keypad: the point is added only
                        // if the text has none yet.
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
                    public void onClick(View view) {

                        // The parsed keypad value here is the tara, despite the local name; it
                        // passes the same above-zero check as brutto.
                        double brutto = Splash.GetStringDouble(shu_context, edt_raqam_miqdori.getText().toString());

                        // An accepted tara goes into sim_tarasi and Hisoblash runs: brutto 120 and
                        // tara 20 give netto 100. A tara above brutto is accepted too and makes
                        // netto negative.
                        if (brutto > 0.00) {
                            sim_tarasi = brutto;
                            edt_tara.setText(Decimal_formatter.getDecimalFormattedString(String.valueOf(brutto)));
                            Hisoblash();
                            dialog.dismiss();
                        } else {
                            Splash.ShowSnackbar(shu_context, edt_raqam_miqdori, "Илтимос тарани киритинг!");
                        }
                    }
                });
                btn_x.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same delete behaviour as the brutto keypad: the last character is
                        // dropped, and one character or less becomes "0".
                        try {
                            String raqam = edt_raqam_miqdori.getText().toString();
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
                    public void onClick(View view) {
                        // Closing without OK keeps the earlier sim_tarasi.
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });
        // The brak keypad needs only a picked product, not brutto, so brak can be entered before
        // or after the weights.
        edt_brak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tanlanganMahsulot2 == null) {
                    Splash.ShowSnackbar(shu_context, btn_mahsulot2, "Илтимос сим турини танланг!"); return;
                }
                final Dialog dialog = new Dialog(shu_context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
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

                txt_oyna_nomi.setText("Сим брак миқдори (кг)");
                // Starts from the brak already shown, so an earlier brak can be edited.
                edt_raqam_miqdori.setText(edt_brak.getText().toString());

                // Digit keys append through Toldirish into this dialog's amount field.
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
                        // Adds the decimal point once only, as in the other keypads.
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
                    public void onClick(View view) {

                        // Parsed with Splash.GetStringDouble, then checked against zero like the
                        // weights.
                        double miqdor = Splash.GetStringDouble(shu_context, edt_raqam_miqdori.getText().toString());

                        // An accepted brak goes into sim_brak and Hisoblash subtracts it from
                        // bosh_qoldiq. Because zero and below are refused, an entered brak can be
                        // changed here but not set back to zero.
                        if (miqdor > 0.00) {
                            sim_brak = miqdor;
                            edt_brak.setText(Decimal_formatter.getDecimalFormattedString(String.valueOf(miqdor)));
                            Hisoblash();
                            dialog.dismiss();
                        } else {
                            Splash.ShowSnackbar(shu_context, edt_raqam_miqdori, "Илтимос брак килосини киритинг!");
                        }
                    }
                });
                btn_x.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Delete drops the last character, and one character or less becomes "0".
                        try {
                            String raqam = edt_raqam_miqdori.getText().toString();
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
                    public void onClick(View view) {
                        // Closing without OK keeps the earlier sim_brak.
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });
        // Keypad for otxod, also gated only on a picked product; the value it accepts feeds
        // sim_otxod, which Hisoblash subtracts from bosh_qoldiq alongside brak and netto.
        edt_otxod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tanlanganMahsulot2 == null) {
                    Splash.ShowSnackbar(shu_context, btn_mahsulot2, "Илтимос сим турини танланг!"); return;
                }
                final Dialog dialog = new Dialog(shu_context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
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

                txt_oyna_nomi.setText("Сим отход миқдори (кг)");
                // Starts from the otxod already shown in its field.
                edt_raqam_miqdori.setText(edt_otxod.getText().toString());

                // Digit keys append through Toldirish into this dialog's amount field.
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
                        // Decimal point added only if none is present yet.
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
                    public void onClick(View view) {

                        // Parsed and checked in the same way as the other keypad values; only a
                        // value above zero is kept.
                        double miqdor = Splash.GetStringDouble(shu_context, edt_raqam_miqdori.getText().toString());

                        // An accepted otxod goes into sim_otxod and strushka is recomputed; a
                        // rejected one leaves the dialog open with a snackbar.
                        if (miqdor > 0.00) {
                            sim_otxod = miqdor;
                            edt_otxod.setText(Decimal_formatter.getDecimalFormattedString(String.valueOf(miqdor)));
                            Hisoblash();
                            dialog.dismiss();
                        } else {
                            Splash.ShowSnackbar(shu_context, edt_raqam_miqdori, "Илтимос брак килосини киритинг!");
                        }
                    }
                });
                btn_x.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Delete drops the last character, and one character or less becomes "0".
                        try {
                            String raqam = edt_raqam_miqdori.getText().toString();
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
                    public void onClick(View view) {
                        // Closing without OK keeps the earlier sim_otxod.
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });
    }

    @Override
    protected void onResume() {
        // The user id and name are read again on each resume, so the next save uses whatever the
        // preferences hold at that point; a missing key gives an empty string.
        super.onResume();
        try {
            SharedPreferences setting2 = getSharedPreferences(Splash.Shared_sozlama, MODE_PRIVATE);
            user_id = setting2.getString("id", "");
            user_fio = setting2.getString("fio", "");

            // A Splash.Check_update task is started on each resume, inside the same try block, so
            // a failure there is logged through Splash.XATOLIK_YOZISH.
            new Splash.Check_update(shu_context).execute();
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }
    }

    /**
     * Recomputes both derived values from the current fields: netto is brutto minus tara, and
     * strushka is bosh_qoldiq minus brak, otxod and netto. For example bosh_qoldiq 500, brutto
     * 120, tara 20, brak 10 and otxod 5 give netto 100 and strushka 500 - 10 - 5 - 100 = 385.
     * Fields not yet entered count as 0, and either result can be negative.
     */
    public void Hisoblash() {
        sim_nettosi = sim_bruttosi - sim_tarasi;
        sim_strushka = bosh_qoldiq - sim_brak - sim_otxod - sim_nettosi;


        // Both values reach Decimal_formatter as String.valueOf text, so the formatter receives
        // strings such as "385.0".
        txt_netto.setText(Decimal_formatter.getDecimalFormattedString(String.valueOf(sim_nettosi)));
        txt_strushka.setText(Decimal_formatter.getDecimalFormattedString(String.valueOf(sim_strushka)));
    }
    /**
     * Appends one digit to the shared keypad field. A lone "0" counts as empty so the first digit
     * replaces it: "0" plus "7" gives "7", while "12" plus "3" passes "123" to the formatter.
     * Spaces are stripped and commas turned into dots first; edt_raqam_miqdori must already point
     * at an open keypad's field.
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
     * Sends the finished record in the background behind a progress dialog, then on success writes
     * a local history row and closes the activity. Only the note, shift, summary, section and
     * process come in through the constructor; the other request values are read from the activity
     * when doInBackground runs.
     */
    private class Saqlash_jonat extends AsyncTask<String, String, String> {
        Context context;
        Prog_dialog dialog2;
        boolean tugadi = true;
        /**
         * doc_vaqti starts empty and is set from the server's reply on success; it becomes the
         * time column of the history row.
         */
        String jarayon = "", bolim = "", malumot = "", doc_vaqti = "", izox = "", smena;

        Saqlash_jonat(Context context, String izox, String qaysi_smena, String malumot, String bolim, String jarayon){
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
                // tugadi is reset to true before the dialog appears, and the cancel listener
                // clears it.
                tugadi = true;
                // The progress dialog is created with false here, where the list-fetching tasks
                // pass true.
                dialog2 = new Prog_dialog(context, "Маълумот сақланмоқда...", false);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        tugadi = false;
                    }
                });
                dialog2.show();
            }catch (Exception e){
                Splash.XATOLIK_YOZISH(e, context);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Request layout: the "55_2^" prefix, then fifteen pipe-separated values in a
                // fixed order: shift, user id, katanka id, artikul id, artikul qoldiq, product id,
                // brutto, tara, netto, brak, otxod, strushka, usadka, operator id and note.
                // Doubles use Java's default text, so 12.5 is sent as "12.5" and 100 as "100.0".
                // The note comes last, and its | and ^ were replaced in the click handler, so it
                // adds no separators.
                String sorov = "55_2^" + qaysi_smena + "|" + user_id + "|" + tanlanganKatanka.getId() + "|" +
                        tanlanganArtikul.getId() + "|" + tanlanganArtikul.getQoldiq() + "|" + tanlanganMahsulot2.getId() + "|" +
                        sim_bruttosi + "|" + sim_tarasi + "|" + sim_nettosi + "|" + sim_brak + "|" + sim_otxod + "|" + sim_strushka +
                        "|" + usadka + "|" + tanlanganOperator.getId() + "|" + izox;

                try {
                    // A reply other than null, empty, "no_c" or "no" counts as success and is kept
                    // in doc_vaqti. Any of those replies, or an exception, falls through to the
                    // final return of "no".
                    String k_a_j = ConnectionClass.Insert_document(sorov, user_fio, bolim, jarayon, malumot, context);
                    if (k_a_j != null && !k_a_j.equals("") && !k_a_j.equals("no_c") && !k_a_j.equals("no")) {
                        doc_vaqti = k_a_j;
                        return "ok";
                    }
                }catch (Exception e){
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, shu_context);
            }
            return "no";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // The progress dialog is closed before the result is examined, on every path.
                if(dialog2 != null){dialog2.dismiss();}
                if(result.equals("ok")){
                    // On success the summary goes to Splash.Doc_saqlandi, then a history row is
                    // inserted with six values bound to the six placeholders in order: user id,
                    // name, section, process, summary and the reply kept in doc_vaqti.
                    Splash.Doc_saqlandi(malumot);
                    Splash.Mal_ulanish(context);
                    String sql = "INSERT INTO " + Splash.tb_tarixi + " (Id, user_id, fio, bolim, jarayon, malumot, vaqti) VALUES (NULL, ?, ?, ?, ?, ?, ?)";
                    try {
                        // An exception from the insert is caught and logged here, so the database
                        // is still released and the success toast and finish still follow.
                        Splash.sDBHPR.m_q_sh_6_t_k(user_id, user_fio, bolim, jarayon, malumot, doc_vaqti, sql);
                    }catch(Exception e){
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    Splash.Mal_uzish();
                    Toast.makeText(getApplicationContext(), "Муваффақиятли сақланди!", Toast.LENGTH_SHORT).show();
                    // The screen closes only after a successful save; on any other result the user
                    // stays on the screen with all picks and weights intact and can try again.
                    finish();
                }else if(result.equals("inter")){
                    // "inter" and any other non-"ok" result show different snackbars, both
                    // anchored on the activity's back button.
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                }else{
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                }
            }catch (Exception er){
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }
    /**
     * Fetches the product list for the chosen katanka: it posts a "5_5" request with the katanka
     * id, polls for the reply, parses it into mahsulot_list2 and then shows a searchable pick list
     * whose choice sets tanlanganMahsulot2.
     */
    private class Mahsulot_olish2 extends AsyncTask<String, String, String> {
        Context context;
        Prog_dialog dialog2;
        boolean tugadi = true;

        Mahsulot_olish2(Context context){
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                // The list is cleared on the UI thread before the background fill, so a repeated
                // fetch starts from an empty list.
                mahsulot_list2.clear();
                tugadi = true;
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                // Cancelling the progress dialog clears tugadi, which ends the polling loop at its
                // next check; the task then returns "no".
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        tugadi = false;
                    }
                });
                dialog2.show();
            }catch (Exception e){
                Splash.XATOLIK_YOZISH(e, context);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Shows each stage message published from the background loop as the progress dialog's
            // text.
            dialog2.set_Text(values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Insert_savol's reply is the handle that Get_javob is later polled with. Null,
                // empty, "no_c" or "no" means no handle, and the task skips the loop and returns
                // "no".
                String k_a_j = ConnectionClass.Insert_savol("5_5", tanlanganKatanka.getId(), context);
                if (k_a_j != null && !k_a_j.equals("") && !k_a_j.equals("no_c") && !k_a_j.equals("no")) {
                    publishProgress("Маълумот жўнатилди...");

                    // Polling stops when an answer list arrives, when cancelling clears tugadi, or
                    // when Splash.i_s_o_n returns false, which returns "inter". Only a null, "no"
                    // or "no_c" reply waits 500 ms before the next poll; after an interim "0" or
                    // "1" the next poll follows at once.
                    while (tugadi) {
                        if (!Splash.i_s_o_n(context)) {
                            tugadi = false;
                            return "inter";
                        }
                        String qur = ConnectionClass.Get_javob(k_a_j, context);

                        if (qur != null && !qur.equals("no") && !qur.equals("no_c")) {
                            try {
                                // "0" and "1" are interim states; anything else is the answer list
                                if (qur.equals("0")) {
                                    publishProgress("Сервер қабул қилмоқда...");
                                } else if (qur.equals("1")) {
                                    publishProgress("Сервердан маълумот келмоқда...");
                                } else {
                                    // Records are split on ^ and fields on ~, with limit -1 so
                                    // trailing empty parts are kept. Empty records and "0" are
                                    // skipped, and a record needs at least an id and a name. For
                                    // example "7~A^8~B^" yields two items and skips the trailing
                                    // empty record.
                                    List<String> v_list = Arrays.asList(qur.split("\\^", -1));
                                    if (v_list.size() > 0) {
                                        for (int i = 0; i < v_list.size(); i++) {
                                            String qiy = v_list.get(i);
                                            try {
                                                if (!qiy.equals("") && !qiy.equals("0")) {
                                                    List<String> javob = Arrays.asList(qiy.split("~", -1));
                                                    if (javob.size() > 1) {
                                                        String id = javob.get(0);
                                                        // Single and double quotes in the name become
                                                        // backticks; extra fields after the name are
                                                        // ignored.
                                                        String nomi = javob.get(1).replace("'", "`").replace("\"", "`");

                                                        mahsulot_list2.add(new Volocheniya_stanok_list(id, nomi));
                                                    }
                                                }
                                            } catch (Exception e) {
                                                // A failure on one record is logged and that record
                                                // is skipped; the remaining records still parse.
                                                Splash.XATOLIK_YOZISH(e, context);
                                            }
                                        }
                                        // The first answer list ends the task with "ok" even when
                                        // no record parsed, in which case the pick dialog opens
                                        // empty.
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
                // Dismissal has its own try block, so an exception here does not stop the result
                // from being handled below.
                if(dialog2 != null){dialog2.dismiss();}
            }catch (Exception e){
                Splash.XATOLIK_YOZISH(e, context);
            }
            try{
                if(result.equals("ok")){
                    final Dialog dialog = new Dialog(context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_royh);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    ListView gridView = dialog.findViewById(R.id.listView);

                    TextView txt_oyna_nomi = dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_oyna_nomi.setText("Махсулотлар рўйхати");


                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    // The adapter wraps mahsulot_list2 itself, so it shows exactly what the
                    // background loop parsed.
                    final Volocheniya_stanok_adapter adapter = new Volocheniya_stanok_adapter(context, R.layout.item_royh, mahsulot_list2);
                    gridView.setAdapter(adapter);

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // Picking a product stores it and shows its name; Hisoblash is not
                            // called, since the product does not enter the calculation.
                            if (adapter.getCount() > 0 && i >= 0) {

                                tanlanganMahsulot2 = adapter.getItem(i);

                                txt_mahsulot2.setText(tanlanganMahsulot2.getNomi());
                                dialog.dismiss();
                            }
                        }
                    });

                    EditText edt_search = dialog.findViewById(R.id.edt_search);
                    // Enter only hides the keyboard, as in the operator dialog.
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View view, int i, KeyEvent event) {
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                if (i == KeyEvent.KEYCODE_ENTER) {
                                    Splash.hideKeyboard(context);
                                    return true;
                                }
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
                            // Same trailing-space rule as the operator search: the text is trimmed
                            // unless it ends with a space.
                            if (charSequence.length() > 0) {
                                if (!charSequence.toString().substring(charSequence.length() - 1).equals(" ")) {
                                    adapter.getFilter().filter(charSequence.toString().trim());
                                } else {
                                    adapter.getFilter().filter(charSequence);
                                }
                            } else {
                                adapter.getFilter().filter(charSequence);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });

                    dialog.show();
                }else if(result.equals("inter")){
                    // btn_ortga here is the activity's back button, because the dialog's local
                    // btn_ortga is declared only inside the "ok" branch.
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                }else{
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                }
            }catch (Exception er){
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }
    /**
     * Same request, poll and parse flow as Mahsulot_olish2, but with a "5_4" request, and each
     * record also carries a qoldiq text that is stored with the item.
     */
    private class Artikul_olish extends AsyncTask<String, String, String> {
        Context context;
        Prog_dialog dialog2;
        boolean tugadi = true;

        Artikul_olish(Context context){
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                // Cleared before the fetch so that only this reply's artikuls are listed.
                artikul_list.clear();
                tugadi = true;
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        tugadi = false;
                    }
                });
                dialog2.show();
            }catch (Exception e){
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
                // The katanka id is read here on the background thread; the artikul button has
                // already made sure a katanka is picked.
                String k_a_j = ConnectionClass.Insert_savol("5_4", tanlanganKatanka.getId(), context);
                if (k_a_j != null && !k_a_j.equals("") && !k_a_j.equals("no_c") && !k_a_j.equals("no")) {
                    publishProgress("Маълумот жўнатилди...");

                    // Same polling rules as in the product fetch: interim "0" and "1" replies only
                    // update the progress text.
                    while (tugadi) {
                        if (!Splash.i_s_o_n(context)) {
                            tugadi = false;
                            return "inter";
                        }
                        String qur = ConnectionClass.Get_javob(k_a_j, context);

                        if (qur != null && !qur.equals("no") && !qur.equals("no_c")) {
                            try {
                                // "0" and "1" are interim states; anything else is the answer list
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
                                                    // Artikul records need three fields, id, name and
                                                    // qoldiq: "3~X~450.5" gives id "3", name "X" and
                                                    // qoldiq "450.5". Records with fewer fields are
                                                    // skipped, and here the quote replacement is applied
                                                    // to the qoldiq text.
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
                                        // Returns "ok" after the first answer list, whether or not
                                        // any record was added.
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
                if(dialog2 != null){dialog2.dismiss();}
            }catch (Exception e){
                Splash.XATOLIK_YOZISH(e, context);
            }
            try{
                if(result.equals("ok")){
                    final Dialog dialog = new Dialog(context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    // The artikul list uses its own dialog and row layouts, since its rows also
                    // show the qoldiq.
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

                    final Volocheniya_stanok_adapter adapter = new Volocheniya_stanok_adapter(context, R.layout.item_sim_vishelkalik, artikul_list);
                    gridView.setAdapter(adapter);

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            if (adapter.getCount() > 0 && i >= 0) {

                                // Picking an artikul shows its name and qoldiq, sets bosh_qoldiq
                                // from the qoldiq text via Splash.GetStringDouble and calls
                                // Hisoblash, so strushka is recomputed against the new starting
                                // amount using the weights already entered.
                                tanlanganArtikul = adapter.getItem(i);

                                txt_artikul.setText(tanlanganArtikul.getNomi());
                                txt_katanka_qoldiq.setText(Decimal_formatter.getDecimalFormattedString(tanlanganArtikul.getQoldiq()));

                                bosh_qoldiq = Splash.GetStringDouble(shu_context, tanlanganArtikul.getQoldiq());

                                Hisoblash();
                                dialog.dismiss();
                            }
                        }
                    });

                    EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View view, int i, KeyEvent event) {
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                if (i == KeyEvent.KEYCODE_ENTER) {
                                    Splash.hideKeyboard(context);
                                    return true;
                                }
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
                            if (charSequence.length() > 0) {
                                if (!charSequence.toString().substring(charSequence.length() - 1).equals(" ")) {
                                    adapter.getFilter().filter(charSequence.toString().trim());
                                } else {
                                    adapter.getFilter().filter(charSequence);
                                }
                            } else {
                                adapter.getFilter().filter(charSequence);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });

                    dialog.show();
                }else if(result.equals("inter")){
                    // Shown when the polling loop ended because Splash.i_s_o_n returned false.
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                }else{
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                }
            }catch (Exception er){
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }
    /**
     * First fetch in the chain: a "5_3" request with an empty parameter, since it depends on no
     * earlier choice. The katanka picked from its list is what the artikul and product fetches
     * then send.
     */
    private class Katanka_olish extends AsyncTask<String, String, String> {
        Context context;
        Prog_dialog dialog2;
        boolean tugadi = true;

        Katanka_olish(Context context){
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                // Cleared so that only this reply's katankas are listed.
                katanka_list.clear();
                tugadi = true;
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        tugadi = false;
                    }
                });
                dialog2.show();
            }catch (Exception e){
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
                String k_a_j = ConnectionClass.Insert_savol("5_3", "", context);
                if (k_a_j != null && !k_a_j.equals("") && !k_a_j.equals("no_c") && !k_a_j.equals("no")) {
                    publishProgress("Маълумот жўнатилди...");

                    while (tugadi) {
                        // Same exit on a false Splash.i_s_o_n as in the other fetches, ending with
                        // "inter".
                        if (!Splash.i_s_o_n(context)) {
                            tugadi = false;
                            return "inter";
                        }
                        String qur = ConnectionClass.Get_javob(k_a_j, context);

                        if (qur != null && !qur.equals("no") && !qur.equals("no_c")) {
                            try {
                                // "0" and "1" are interim states; anything else is the answer list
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
                                                    // A katanka record needs at least an id and a name;
                                                    // quotes in the name become backticks.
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
                                        // The first answer list ends the task with "ok" even if
                                        // nothing parsed.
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
                // The progress dialog is dismissed before the result is handled, on every path.
                if(dialog2 != null){dialog2.dismiss();}
            }catch (Exception e){
                Splash.XATOLIK_YOZISH(e, context);
            }
            try{
                if(result.equals("ok")){
                    final Dialog dialog = new Dialog(context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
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

                    // The adapter wraps katanka_list directly, with the same row layout as the
                    // product list.
                    final Volocheniya_stanok_adapter adapter = new Volocheniya_stanok_adapter(context, R.layout.item_royh, katanka_list);
                    gridView.setAdapter(adapter);

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            if (adapter.getCount() > 0 && i >= 0) {

                                // Picking a katanka clears the chosen artikul, so it must be
                                // fetched and picked again for this katanka. The balance and the
                                // chosen product change only when their lists are fetched and
                                // picked again.
                                tanlanganKatanka = adapter.getItem(i);
                                tanlanganArtikul = null;
                                txt_artikul.setText("");
                                txt_katanka_qoldiq.setText("");

                                txt_katanka.setText(tanlanganKatanka.getNomi());
                                dialog.dismiss();
                            }
                        }
                    });

                    EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View view, int i, KeyEvent event) {
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                if (i == KeyEvent.KEYCODE_ENTER) {
                                    Splash.hideKeyboard(context);
                                    return true;
                                }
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
                            if (charSequence.length() > 0) {
                                // Trimmed unless the text ends with a space, as in the other pick
                                // lists.
                                if (!charSequence.toString().substring(charSequence.length() - 1).equals(" ")) {
                                    adapter.getFilter().filter(charSequence.toString().trim());
                                } else {
                                    adapter.getFilter().filter(charSequence);
                                }
                            } else {
                                adapter.getFilter().filter(charSequence);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });

                    dialog.show();
                }else if(result.equals("inter")){
                    // The back button anchoring this snackbar is the activity's field, because the
                    // dialog's own back button is local to the "ok" branch.
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                }else{
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                }
            }catch (Exception er){
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }
}
