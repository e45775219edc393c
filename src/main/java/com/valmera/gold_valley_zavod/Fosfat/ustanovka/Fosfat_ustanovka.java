/*
 * Records one entry for the section named "Фосфатизация": the user picks a katanka through a
 * section picker, then an article of that katanka, then one xuk or up to four xuks with a netto
 * weight each, then an operator and a shift, and the entry is sent to the server. Each lookup is
 * an inner AsyncTask that posts a request with ConnectionClass.Insert_savol and polls
 * ConnectionClass.Get_javob until a record string arrives. The task fills one of the shared lists
 * and opens a picker dialog, and a click there writes a tanlangan field. Weights typed in
 * ShowInputDialog update brutto_1 to brutto_4 and the balance oxirgi_qoldiq, checked against the
 * article's qoldiq. Saving checks the selections in a fixed order, builds a separator-delimited
 * request and passes a Saqlash_jonat task to Splash.Saqlash_dialog2; after a successful send the
 * entry also goes into the local history table and the activity closes.
 */
package com.valmera.gold_valley_zavod.Fosfat.ustanovka;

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
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
 * Every listener and inner task reads and writes the activity's fields directly, so the
 * selections, weights and lists below are the single shared state of the screen. The inner tasks
 * are non-static and reach these fields through the enclosing instance.
 */
public class Fosfat_ustanovka extends AppCompatActivity {

    /**
     * Clickable cards that open the pickers: btn_xuk picks the single xuk when not splitting,
     * btn_xuk1 to btn_xuk4 pick the xuks used while splitting, and the others open the katanka,
     * article and operator pickers.
     */
    CardView btn_xuk1, btn_xuk2, btn_xuk3, btn_xuk4, btn_xuk, btn_katanka, btn_artikul, btn_operator;
    /**
     * Filled by both Stanok_olish and Xuk_olish and cleared in their onPreExecute. The picker
     * adapter is built directly on this list, so a second fetch clears the data behind a dialog
     * that is still open.
     */
    public ArrayList<Volocheniya_stanok_list> stanok_list = new ArrayList<>();
    /**
     * Katanka records from Katanka_olish, each holding id, name and a third field that is passed
     * as the record's qoldiq. That qoldiq is later sent to the server by Artikul_olish and
     * Saqlash_jonat.
     */
    public ArrayList<Volocheniya_stanok_list> katanka_list = new ArrayList<>();
    /**
     * Article records from Artikul_olish. The third field is the article's qoldiq string, the
     * upper bound that every netto entry is checked against.
     */
    public ArrayList<Volocheniya_stanok_list> artikul_list = new ArrayList<>();
    ImageView btn_ortga;
    /**
     * layout_eski and layout_bolindi are swapped by check_bolindi, so only one of the single-xuk
     * and split layouts shows at a time. btn_smena is only used as the snackbar anchor when no
     * shift is chosen.
     */
    LinearLayout btn_smena_1, btn_smena_2, btn_smena_3, layout_eski, layout_bolindi, btn_smena;
    TextView txt_xuk1, txt_xuk2, txt_xuk3, txt_xuk4, txt_xuk_netto, txt_xuk,
            txt_operator, txt_oxirgi_qoldiq, txt_katanka, txt_artikul, txt_katanka_qoldiq;
    /**
     * These show the netto values but act as buttons: a click opens the numeric keypad in
     * ShowInputDialog instead of the system keyboard. edt_raqam_miqdori is the keypad's display,
     * reassigned each time that dialog opens.
     */
    TextView edt_xuk_netto1, edt_xuk_netto2, edt_xuk_netto3, edt_xuk_netto4, edt_raqam_miqdori;

    EditText edt_izox;
    FButton btn_saqlash;

    /**
     * Holds "1", "2" or "3" once a shift button is tapped. The empty string means no shift yet and
     * blocks saving.
     */
    String qaysi_smena = "";

    CheckBox check_bolindi;
    /**
     * Each tanlangan field stays null until its picker item is clicked. The save handler and the
     * netto buttons test for null to decide what is still missing.
     */
    MalumotRoyhList tanlanganOperator = null;
    /**
     * tanlanganXuk1 is the xuk used in both modes: btn_xuk (through Stanok_olish) and btn_xuk1
     * (through Xuk_olish with index 1) both write it. It is the only xuk required for saving.
     */
    Volocheniya_stanok_list tanlanganXuk1 = null;
    Volocheniya_stanok_list tanlanganXuk2 = null;
    Volocheniya_stanok_list tanlanganXuk3 = null;
    Volocheniya_stanok_list tanlanganXuk4 = null;
    /**
     * Choosing a new katanka resets tanlanganArtikul to null, because an article is only fetched
     * for, and valid under, the katanka that was chosen.
     */
    Volocheniya_stanok_list tanlanganKatanka = null;
    Volocheniya_stanok_list tanlanganArtikul = null;

    // user ma'lumotlari
    String user_id = "", user_fio = "";
    /**
     * The activity itself, kept as a Context for dialogs, snackbars, database access and the inner
     * tasks.
     */
    Activity shu_context;
    /**
     * True while check_bolindi is checked. It decides whether xuks 2 to 4 and brutto_2 to brutto_4
     * count toward the balance and the saved request, and which card a missing-xuk snackbar points
     * to.
     */
    boolean bolinmoqda = false;

    private SwipeBackController swipeBackController;

    /**
     * Touches reach the swipe controller first. When processEvent reports it consumed the event,
     * the activity's normal handling is skipped.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (swipeBackController.processEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fosfat_ustanovka);

        shu_context = this;
        // Built after setContentView, so onTouchEvent can use it from the first touch on.
        swipeBackController = new SwipeBackController(this);

        txt_xuk1 = findViewById(R.id.txt_xuk1);
        txt_xuk2 = findViewById(R.id.txt_xuk2);
        txt_xuk3 = findViewById(R.id.txt_xuk3);
        txt_xuk4 = findViewById(R.id.txt_xuk4);
        btn_xuk1 = findViewById(R.id.btn_xuk1);
        btn_xuk2 = findViewById(R.id.btn_xuk2);
        btn_xuk3 = findViewById(R.id.btn_xuk3);
        btn_xuk4 = findViewById(R.id.btn_xuk4);
        edt_xuk_netto1 = findViewById(R.id.edt_xuk_netto1);
        edt_xuk_netto2 = findViewById(R.id.edt_xuk_netto2);
        edt_xuk_netto3 = findViewById(R.id.edt_xuk_netto3);
        edt_xuk_netto4 = findViewById(R.id.edt_xuk_netto4);

        btn_katanka = findViewById(R.id.btn_katanka);
        txt_katanka = findViewById(R.id.txt_katanka);
        txt_katanka_qoldiq = findViewById(R.id.txt_katanka_qoldiq);
        btn_artikul = findViewById(R.id.btn_artikul);
        txt_artikul = findViewById(R.id.txt_artikul);
        btn_ortga = findViewById(R.id.btn_ortga);

        edt_izox = findViewById(R.id.edt_izox);
        btn_saqlash = findViewById(R.id.btn_saqlash);

        btn_xuk = findViewById(R.id.btn_xuk);
        check_bolindi = findViewById(R.id.check_bolindi);

        txt_oxirgi_qoldiq = findViewById(R.id.txt_oxirgi_qoldiq);
        txt_xuk = findViewById(R.id.txt_xuk);

        btn_smena_1 = findViewById(R.id.btn_smena_1);
        btn_smena_2 = findViewById(R.id.btn_smena_2);
        btn_smena_3 = findViewById(R.id.btn_smena_3);
        txt_xuk_netto = findViewById(R.id.txt_xuk_netto);
        layout_eski = findViewById(R.id.layout_eski);
        layout_bolindi = findViewById(R.id.layout_bolindi);

        btn_operator = findViewById(R.id.btn_operator);
        txt_operator = findViewById(R.id.txt_operator);
        btn_smena = findViewById(R.id.btn_smena);

        btn_ortga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The three shift buttons act as a radio group: each click gives its own button the
        // selected drawable, resets the other two and stores its number in qaysi_smena.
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

        // Toggles between the single-xuk layout and the split layout and mirrors the state in
        // bolinmoqda. Weights already entered for xuks 2 to 4 are kept when the box is unchecked;
        // only their use is switched off.
        check_bolindi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    layout_bolindi.setVisibility(View.VISIBLE);
                    layout_eski.setVisibility(View.GONE);
                    check_bolindi.setBackgroundResource(R.drawable.check_usadka_tanlangan);
                    bolinmoqda = true;
                } else {
                    layout_bolindi.setVisibility(View.GONE);
                    layout_eski.setVisibility(View.VISIBLE);
                    check_bolindi.setBackgroundResource(R.drawable.check_usadka);
                    bolinmoqda = false;
                }
            }
        });

        // Operators come from the local database, not the server, so this picker opens at once,
        // without a progress dialog.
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

                ArrayList<MalumotRoyhList> malumotList = new ArrayList<>();
                MalumotRoyhAdapter adapter = new MalumotRoyhAdapter(shu_context, R.layout.item_royh, malumotList);
                gridView.setAdapter(adapter);

                // Only user_id and fio are selected; cursor columns 0 and 1 below depend on that
                // order.
                String sql = "SELECT user_id, fio FROM " + Splash.tb_operator;
                Splash.Mal_ulanish(shu_context);
                Cursor cursor = Splash.sDBHPR.getData(sql);
                // A null or empty cursor leaves the list empty and the dialog still opens with no
                // rows. The cursor is closed before Mal_uzish releases the connection opened by
                // Mal_ulanish.
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        String Id, nomi;
                        cursor.moveToFirst();
                        do {
                            Id = cursor.getString(0);
                            nomi = cursor.getString(1);

                            malumotList.add(new MalumotRoyhList(Id, nomi));
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
                Splash.Mal_uzish();
                // The adapter was attached while the list was still empty, so it is told that rows
                // were added.
                adapter.notifyDataSetChanged();

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // getItem is taken from the adapter, not from malumotList, so a click on a
                        // filtered list resolves to the row actually shown at that position.
                        if (adapter.getCount() > 0 && position >= 0) {
                            tanlanganOperator = adapter.getItem(position);
                            txt_operator.setText(tanlanganOperator.getNomi());
                            dialog.dismiss();
                        }
                    }
                });

                EditText edt_search = dialog.findViewById(R.id.edt_search);
                // Enter only hides the keyboard and is consumed, so it cannot add a line break to
                // the search box.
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
                        // When the last character is not a space the text is trimmed before
                        // filtering, so "  abc" filters as "abc". Text ending in a space, such as
                        // "abc ", is passed unchanged, so the trailing space stays in the filter
                        // text. Empty text goes to the else branch as well and filters with "".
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

        // The single-xuk card. It requires an article first, then fetches the xuk list with
        // Stanok_olish, whose click handler fills tanlanganXuk1 and both xuk1 labels.
        btn_xuk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (tanlanganArtikul == null) {
                        Splash.ShowSnackbar(shu_context, btn_artikul, "Илтимос артикул танланг!");
                    } else {
                        Stanok_olish stanok_olish = new Stanok_olish(shu_context);
                        stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        });

        // The split-mode xuk cards 1 to 4 share one flow and differ only in the index given to
        // Xuk_olish. That index decides which tanlanganXuk field and label the picker click fills.
        btn_xuk1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (tanlanganArtikul == null) {
                        Splash.ShowSnackbar(shu_context, btn_artikul, "Илтимос артикул танланг!");
                    } else {
                        Xuk_olish stanok_olish = new Xuk_olish(shu_context, 1);
                        stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        });

        btn_xuk2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (tanlanganArtikul == null) {
                        Splash.ShowSnackbar(shu_context, btn_artikul, "Илтимос артикул танланг!");
                    } else {
                        Xuk_olish stanok_olish = new Xuk_olish(shu_context, 2);
                        stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        });

        btn_xuk3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (tanlanganArtikul == null) {
                        Splash.ShowSnackbar(shu_context, btn_artikul, "Илтимос артикул танланг!");
                    } else {
                        Xuk_olish stanok_olish = new Xuk_olish(shu_context, 3);
                        stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        });

        btn_xuk4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (tanlanganArtikul == null) {
                        Splash.ShowSnackbar(shu_context, btn_artikul, "Илтимос артикул танланг!");
                    } else {
                        Xuk_olish stanok_olish = new Xuk_olish(shu_context, 4);
                        stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        });

        // Opens a local list of three fixed sections. Picking one starts Katanka_olish with that
        // section's id, and the katanka list is then loaded from the server for it.
        btn_katanka.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    final Dialog dialog = new Dialog(shu_context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_royh);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    ListView gridView = dialog.findViewById(R.id.listView);

                    TextView txt_nomi = dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_nomi.setText("Бўлимлар рўйхати");

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    // The ids "1", "2" and "3" are sent as the parameter of the katanka request,
                    // so the server query is chosen by id, not by the displayed name.
                    ArrayList<Volocheniya_stanok_list> bolimlar = new ArrayList<>();
                    bolimlar.add(new Volocheniya_stanok_list("1", "Цех волочение"));
                    bolimlar.add(new Volocheniya_stanok_list("2", "Печь"));
                    bolimlar.add(new Volocheniya_stanok_list("3", "Фосфатизация"));

                    final Volocheniya_stanok_adapter adapter = new Volocheniya_stanok_adapter(shu_context, R.layout.item_royh, bolimlar);
                    gridView.setAdapter(adapter);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (adapter.getCount() > 0 && position >= 0) {
                                Volocheniya_stanok_list bolim = adapter.getItem(position);
                                // The section dialog is dismissed right after the task starts. The
                                // katanka picker appears later, from the task's onPostExecute.
                                Katanka_olish stanok_olish = new Katanka_olish(shu_context, bolim.getId());
                                stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                                dialog.dismiss();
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
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        });

        // Articles are requested for the chosen katanka, so this card refuses to open until
        // tanlanganKatanka is set.
        btn_artikul.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (tanlanganKatanka == null) {
                        Splash.ShowSnackbar(shu_context, btn_katanka, "Илтимос катанка танланг!");
                    } else {
                        Artikul_olish stanok_olish = new Artikul_olish(shu_context);
                        stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        });
        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in a fixed order: article, xuk 1, operator, shift. Only the first
                // missing item is reported, with a snackbar anchored on the card that fixes it.
                if (tanlanganArtikul == null) {
                    Splash.ShowSnackbar(shu_context, btn_artikul, "Илтимос артикул танланг!");
                } else {
                    if (tanlanganXuk1 == null) {
                        Splash.ShowSnackbar(shu_context, bolinmoqda ? btn_xuk1 : btn_xuk, "Илтимос хук танланг!");
                    } else {
                        if (tanlanganOperator == null) {
                            Splash.ShowSnackbar(shu_context, btn_operator, "Илтимос оператор танланг!");
                        } else {
                            if (qaysi_smena.equals("")) {
                                Splash.ShowSnackbar(shu_context, btn_smena, "Илтимос смена танланг!");
                            } else {
                                // The balance is recomputed from the article's qoldiq and the
                                // current weights, not taken from the last keypad result, because
                                // check_bolindi may have been toggled after entry. With qoldiq
                                // "500" and brutto_1 = 120: single mode gives 500 − 120 = 380;
                                // split mode with brutto_2 = 100, brutto_3 = 50, brutto_4 = 0
                                // gives 500 − 270 = 230.
                                oxirgi_qoldiq = Splash.GetStringDouble(shu_context, tanlanganArtikul.getQoldiq()) - (brutto_1 + (bolinmoqda ? brutto_2 + brutto_3 + brutto_4 : 0.0));
                                String jarayon = "Сим қўйиш";
                                String bolim = "Фосфатизация";
                                // The note is trimmed, then quote, pipe and caret are replaced.
                                // Pipe and caret are the field separators of the request built in
                                // Saqlash_jonat, so a raw one would shift every later field.
                                String izox = edt_izox.getText().toString().trim().replace("'", "`").replace("|", "/").replace("^", "/");
                                // Plain-text summary of the entry. It is passed to the server with
                                // the document and later stored in the local history row.
                                String malumot = String.format("Катанка -> %s\nАртикул -> %s\nНетто -> %s\nХук -> %s\nХук нетто -> %s\nСмена -> %s\nОператор -> %s\nИзох -> %s", tanlanganKatanka.getNomi(),
                                        tanlanganArtikul.getNomi(), tanlanganArtikul.getQoldiq(), tanlanganXuk1.getNomi(), brutto_1,
                                        qaysi_smena, tanlanganOperator.getNomi(), izox);

                                // Same values as the plain summary, escaped for HTML, shown by
                                // Splash.Saqlash_dialog2 for confirmation. The literal arrows are
                                // written as &gt; so they render as text.
                                String html_malumot = String.format("<pre><strong>Катанка -&gt;</strong> %s<br /><strong>Артикул -&gt;</strong> %s<br /><strong>Нетто -&gt;</strong> %s<br /><strong>Хук -&gt;</strong> %s<br /><strong>Хук Нетто -&gt;</strong> %s<br /><strong>Смена -&gt;</strong> %s<br /><strong>Оператор -&gt;</strong> %s<br /><strong>Изох -&gt;</strong> %s</pre>",
                                        tanlanganKatanka.getNomi(), tanlanganArtikul.getNomi(), tanlanganArtikul.getQoldiq(), tanlanganXuk1.getNomi(),
                                        brutto_1, qaysi_smena, tanlanganOperator.getNomi(), izox);

                                // The task is only built here, not executed; it is handed to
                                // Splash.Saqlash_dialog2 together with the summary. The weights
                                // and selections are read later, in doInBackground, so changes
                                // made before it runs are what get sent.
                                Saqlash_jonat saqlash_jonat = new Saqlash_jonat(shu_context, izox, qaysi_smena, malumot, bolim, jarayon);
                                Splash.Saqlash_dialog2(shu_context, saqlash_jonat, bolim, user_fio, jarayon, html_malumot);
                            }
                        }
                    }
                }
            }
        });

        // A netto value can only be entered after its xuk is chosen. In single mode the snackbar
        // points to btn_xuk, in split mode to the numbered card.
        edt_xuk_netto1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tanlanganXuk1 == null) {
                    Splash.ShowSnackbar(shu_context, bolinmoqda ? btn_xuk1 : btn_xuk, "Илтимос хук1 танланг!");
                } else {
                    ShowInputDialog(1);
                }
            }
        });
        edt_xuk_netto2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tanlanganXuk2 == null) {
                    Splash.ShowSnackbar(shu_context, bolinmoqda ? btn_xuk2 : btn_xuk, "Илтимос хук 2 танланг!");
                } else {
                    ShowInputDialog(2);
                }

            }
        });
        edt_xuk_netto3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tanlanganXuk3 == null) {
                    Splash.ShowSnackbar(shu_context, bolinmoqda ? btn_xuk3 : btn_xuk, "Илтимос хук 3 танланг!");
                } else {
                    ShowInputDialog(3);
                }
            }
        });
        edt_xuk_netto4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tanlanganXuk4 == null) {
                    Splash.ShowSnackbar(shu_context, bolinmoqda ? btn_xuk4 : btn_xuk, "Илтимос хук 4 танланг!");
                } else {
                    ShowInputDialog(4);
                }
            }
        });
    }

    /**
     * Last accepted netto weights per xuk, in kg as titled by the keypad dialog, and the balance
     * left on the article after them. All start at 0.0 and change only when the keypad's OK passes
     * the non-negative check.
     */
    double brutto_1 = 0.0, brutto_2 = 0.0, brutto_3 = 0.0, brutto_4 = 0.0, oxirgi_qoldiq = 0.0;

    /**
     * Opens a numeric keypad for xuk number qaysi (1 to 4). The digit, dot and delete buttons edit
     * edt_raqam_miqdori through Toldirish, and OK validates the value against the article balance
     * before storing it in the matching brutto field.
     */
    private void ShowInputDialog(final int qaysi) {
        final Dialog dialog = new Dialog(shu_context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_raqam);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);

        ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);

        // Stored in the activity field so Toldirish, a separate method, can reach the display of
        // the dialog currently open.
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
        // The keypad starts with the value already shown for that xuk, so editing continues from
        // it instead of from empty.
        switch (qaysi) {
            case 1: {
                txt_oyna_nomi.setText("Хук1 сим нетто миқдори (кг)");
                edt_raqam_miqdori.setText(edt_xuk_netto1.getText().toString());
                break;
            }
            case 2: {
                txt_oyna_nomi.setText("Хук2 сим нетто миқдори (кг)");
                edt_raqam_miqdori.setText(edt_xuk_netto2.getText().toString());
                break;
            }
            case 3: {
                txt_oyna_nomi.setText("Хук3 сим нетто миқдори (кг)");
                edt_raqam_miqdori.setText(edt_xuk_netto3.getText().toString());
                break;
            }
            case 4: {
                txt_oyna_nomi.setText("Хук4 сим нетто миқдори (кг)");
                edt_raqam_miqdori.setText(edt_xuk_netto4.getText().toString());
                break;
            }
        }

        // Digit buttons all go through Toldirish, which appends the digit and reformats the
        // display.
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
                    // A second dot is ignored, so at most one decimal point is kept. The dot is
                    // appended without reformatting, so a trailing "." stays visible until the
                    // next digit.
                    if (!raqam.contains(".")) {
                        edt_raqam_miqdori.setText(String.format("%s%s", edt_raqam_miqdori.getText().toString(), "."));
                    }
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        });

        // Final alias of the dialog used by the OK and back handlers.
        final Dialog dialog1 = dialog;
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tanlanganArtikul is never null here: the netto buttons need a chosen xuk, and
                // xuks can only be picked after an article.
                double qoldiq_1 = Splash.GetStringDouble(shu_context, tanlanganArtikul.getQoldiq());
                double brutto = Splash.GetStringDouble(shu_context, edt_raqam_miqdori.getText().toString());

                double qoldiq = 0;
                // Each branch subtracts the new value for this xuk plus the stored values of the
                // others. Only xuk 1 looks at bolinmoqda; entering xuk 2 to 4 always counts all
                // four. Example: qoldiq_1 = 500, entering 200 for xuk 2 with brutto_1 = 120,
                // brutto_3 = 50, brutto_4 = 0 gives 500 − 370 = 130.
                if (qaysi == 1) {
                    qoldiq = qoldiq_1 - (brutto + (bolinmoqda ? brutto_2 + brutto_3 + brutto_4 : 0.0));
                } else if (qaysi == 2) {
                    qoldiq = qoldiq_1 - (brutto_1 + brutto + brutto_3 + brutto_4);
                } else if (qaysi == 3) {
                    qoldiq = qoldiq_1 - (brutto_1 + brutto + brutto_2 + brutto_4);
                } else if (qaysi == 4) {
                    qoldiq = qoldiq_1 - (brutto_1 + brutto + brutto_3 + brutto_2);
                }
                // A negative balance rejects the entry: the snackbar shows and the dialog stays
                // open, and neither the brutto field nor the label changes.
                if (qoldiq < 0) {
                    Splash.ShowSnackbar(shu_context, btn_ok, "Вышелка қолдиғи минусга кирмоқда!\n" + oxirgi_qoldiq + " кг");
                } else {
                    // The accepted value is saved to its brutto field and shown formatted on the
                    // matching netto view.
                    switch (qaysi) {
                        case 1: {
                            brutto_1 = brutto;
                            edt_xuk_netto1.setText(Decimal_formatter.getDecimalFormattedString(String.valueOf(brutto)));
                            break;
                        }
                        case 2: {
                            brutto_2 = brutto;
                            edt_xuk_netto2.setText(Decimal_formatter.getDecimalFormattedString(String.valueOf(brutto)));
                            break;
                        }
                        case 3: {
                            brutto_3 = brutto;
                            edt_xuk_netto3.setText(Decimal_formatter.getDecimalFormattedString(String.valueOf(brutto)));
                            break;
                        }
                        case 4: {
                            brutto_4 = brutto;
                            edt_xuk_netto4.setText(Decimal_formatter.getDecimalFormattedString(String.valueOf(brutto)));
                            break;
                        }
                    }
                    // Only accepted entries move oxirgi_qoldiq here. Saving recomputes it from the
                    // current article before the request is built.
                    oxirgi_qoldiq = qoldiq;
                    txt_oxirgi_qoldiq.setText(Decimal_formatter.getDecimalFormattedString(String.valueOf(qoldiq)));

                    // The keypad closes only on an accepted value; cancelling with back or
                    // btn_ortga keeps the previous weight.
                    dialog1.dismiss();
                }
            }
        });

        btn_x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String raqam = edt_raqam_miqdori.getText().toString();
                    // Deleting the last remaining character, or pressing delete on an empty
                    // display, leaves "0" rather than an empty string.
                    if (raqam.length() <= 1) {
                        edt_raqam_miqdori.setText("0");
                    } else {
                        // Drops the last character and reformats the rest; for example "123"
                        // becomes "12". Spaces are removed and commas turned into dots first, so
                        // any grouping or comma in the displayed text does not reach the formatter
                        // as part of the number.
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
                dialog1.dismiss();
            }
        });

        dialog.show();
    }

    // user ma'lumotlarini olish
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // User id and name are read on every resume, so the save request and history row use
            // the current stored user. A missing key gives "".
            SharedPreferences setting2 = getSharedPreferences(Splash.Shared_sozlama, 0);
            user_id = setting2.getString("id", "");
            user_fio = setting2.getString("fio", "");
            // A new update check is started on every resume.
            new Splash.Check_update(shu_context).execute();
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }
    }


    // raqam terish
    private void Toldirish(String raqam) {
        try {
            String eski = edt_raqam_miqdori.getText().toString();
            // A lone "0" is the keypad's empty state, so the first digit replaces it: "0" then "5"
            // gives "5", not "05".
            if (eski.equals("0")) {
                eski = "";
            }
            // Appends the digit, strips spaces, turns commas into dots and reformats. For example
            // "12" then "3" becomes "123" before formatting.
            edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s%s", eski, raqam).replace(" ", "").replace(",", ".")));
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }
    }

    /**
     * Fetches the xuk list for the single-xuk card and opens it in a grid picker. A click sets
     * tanlanganXuk1 and writes the name to both txt_xuk and txt_xuk1, so switching modes keeps the
     * choice visible.
     */
    private class Stanok_olish extends AsyncTask<String, String, String> {
        Prog_dialog dialog2;
        boolean tugadi = true;
        Context context;

        Stanok_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                // The shared list is emptied before each fetch so records from an earlier fetch
                // are not shown twice.
                stanok_list.clear();
                tugadi = true;
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                // Cancelling the progress dialog sets tugadi to false. The polling loop stops at
                // its next check and the task returns "no".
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
            // Progress text is posted from the worker thread through publishProgress and applied
            // here on the UI thread.
            dialog2.set_Text(values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Sends the request with no parameter. The returned value is the key used for
                // polling; null, empty, "no" and "no_c" mean the request was not accepted and end
                // the task with "no".
                String k_a_j = ConnectionClass.Insert_savol("3_3", "", context);

                if (k_a_j == null || k_a_j.equals("") || k_a_j.equals("no_c") || k_a_j.equals("no")) {
                    return "no";
                }
                publishProgress("Маълумот жўнатилди...");
                // Polls until a record string arrives, the user cancels or Splash.i_s_o_n returns
                // false. Replies of "0" or "1" only update the progress text and the loop polls
                // again at once, without the 500 ms pause.
                while (tugadi) {
                    if (Splash.i_s_o_n(context)) {
                        String qur = ConnectionClass.Get_javob(k_a_j, context);
                        if (qur != null && !qur.equals("no") && !qur.equals("no_c")) {
                            try {
                                if (qur.equals("0")) {
                                    publishProgress("Сервер қабул қилмоқда...");
                                } else if (qur.equals("1")) {
                                    publishProgress("Сервердан маълумот келмоқда...");
                                } else {
                                    // The reply is split on "^" into records and each record on
                                    // "~" into fields; the -1 limit keeps empty fields. For
                                    // example "7~A~12^8~B~3^" yields records "7~A~12", "8~B~3" and
                                    // "", and the empty one is skipped.
                                    List<String> v_list = Arrays.asList(qur.split("\\^", -1));
                                    if (v_list.size() > 0) {
                                        String qiy = "";
                                        for (int i = 0; i < v_list.size(); i++) {
                                            qiy = v_list.get(i);
                                            try {
                                                if (!qiy.equals("") && !qiy.equals("0")) {
                                                    List<String> javob = Arrays.asList(qiy.split("~", -1));
                                                    // A record needs at least three fields: id, name and
                                                    // a third value. Shorter records are skipped, and a
                                                    // failure on one record is logged without stopping
                                                    // the rest.
                                                    if (javob.size() > 2) {
                                                        String stanok_id = javob.get(0);
                                                        // Single and double quotes in the name and third
                                                        // field become backticks.
                                                        String stanok_nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                        String tara = javob.get(2).replace("'", "`").replace("\"", "`");

                                                        stanok_list.add(new Volocheniya_stanok_list(stanok_id, stanok_nomi, tara));
                                                    }
                                                }
                                            } catch (Exception e) {
                                                Splash.XATOLIK_YOZISH(e, context);
                                            }
                                        }
                                        // Any reply other than the status values ends the loop
                                        // with "ok", even when no record was usable and the list
                                        // stays empty.
                                        return "ok";
                                    } else {
                                        tugadi = false;
                                    }
                                }
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, context);
                            }
                        } else {
                            // null, "no" and "no_c" from Get_javob are treated as "not yet": the
                            // loop waits 500 ms and asks again.
                            Thread.sleep(500);
                        }
                    } else {
                        tugadi = false;
                        // When Splash.i_s_o_n returns false the loop stops and the task returns
                        // "inter" instead of the generic "no".
                        return "inter";
                    }
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
            // Reached after a cancel, a failed request or an exception.
            return "no";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // The progress dialog is dismissed first and separately, so a failure while
                // building the result dialog cannot leave it on screen.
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
                    dialog.setContentView(R.layout.dialog_vishelka);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    GridView gridView = dialog.findViewById(R.id.gridView);

                    TextView txt_nomi = dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_nomi.setText("Хуклар рўйхати");

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    // The adapter wraps stanok_list itself, so the list must not be cleared by
                    // another fetch while this dialog is open.
                    final Volocheniya_stanok_adapter adapter = new Volocheniya_stanok_adapter(context, R.layout.item_stanok_fosfat, stanok_list);
                    gridView.setAdapter(adapter);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (adapter.getCount() > 0 && position >= 0) {
                                tanlanganXuk1 = adapter.getItem(position);
                                txt_xuk.setText(tanlanganXuk1.getNomi());
                                txt_xuk1.setText(tanlanganXuk1.getNomi());
                                dialog.dismiss();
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
                    // "inter" and every other non-ok result each show their own short snackbar on
                    // the activity's back button, and no picker opens.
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
     * Same request, polling and parsing as Stanok_olish, but the picker click writes the xuk slot
     * given by qaysi, 1 to 4.
     */
    private class Xuk_olish extends AsyncTask<String, String, String> {
        Prog_dialog dialog2;
        int qaysi = 0;
        boolean tugadi = true;
        Context context;

        Xuk_olish(Context context, int qaysi) {
            this.context = context;
            this.qaysi = qaysi;
        }

        @Override
        protected void onPreExecute() {
            try {
                // Clears the same stanok_list as Stanok_olish, so the single and split pickers
                // always show the latest fetch.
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
                // The request carries no xuk number; qaysi is used only locally, to route the
                // chosen item.
                String k_a_j = ConnectionClass.Insert_savol("3_3", "", context);

                if (k_a_j == null || k_a_j.equals("") || k_a_j.equals("no_c") || k_a_j.equals("no")) {
                    return "no";
                }
                publishProgress("Маълумот жўнатилди...");
                while (tugadi) {
                    if (Splash.i_s_o_n(context)) {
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
                                        String qiy = "";
                                        for (int i = 0; i < v_list.size(); i++) {
                                            qiy = v_list.get(i);
                                            try {
                                                if (!qiy.equals("") && !qiy.equals("0")) {
                                                    List<String> javob = Arrays.asList(qiy.split("~", -1));
                                                    if (javob.size() > 2) {
                                                        String stanok_id = javob.get(0);
                                                        String stanok_nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                        String tara = javob.get(2).replace("'", "`").replace("\"", "`");

                                                        stanok_list.add(new Volocheniya_stanok_list(stanok_id, stanok_nomi, tara));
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
                    } else {
                        tugadi = false;
                        return "inter";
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
                    dialog.setContentView(R.layout.dialog_vishelka);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    GridView gridView = dialog.findViewById(R.id.gridView);

                    TextView txt_nomi = dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_nomi.setText("Хуклар рўйхати");

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    final Volocheniya_stanok_adapter adapter = new Volocheniya_stanok_adapter(context, R.layout.item_stanok_fosfat, stanok_list);
                    gridView.setAdapter(adapter);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (adapter.getCount() > 0 && position >= 0) {

                                // Slot 1 also updates txt_xuk, keeping the single-mode label in
                                // step with xuk 1. Slots 2 to 4 update only their own labels. An
                                // index outside 1 to 4 only closes the dialog.
                                if (qaysi == 1) {
                                    tanlanganXuk1 = adapter.getItem(position);
                                    txt_xuk.setText(tanlanganXuk1.getNomi());
                                    txt_xuk1.setText(tanlanganXuk1.getNomi());
                                } else if (qaysi == 2) {
                                    tanlanganXuk2 = adapter.getItem(position);
                                    txt_xuk2.setText(tanlanganXuk2.getNomi());
                                } else if (qaysi == 3) {
                                    tanlanganXuk3 = adapter.getItem(position);
                                    txt_xuk3.setText(tanlanganXuk3.getNomi());
                                } else if (qaysi == 4) {
                                    tanlanganXuk4 = adapter.getItem(position);
                                    txt_xuk4.setText(tanlanganXuk4.getNomi());
                                }

                                dialog.dismiss();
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
     * Fetches the katankas of the section chosen in the section dialog and opens them in a list
     * picker. A click replaces tanlanganKatanka and clears the article selection.
     */
    private class Katanka_olish extends AsyncTask<String, String, String> {
        Prog_dialog dialog2;
        boolean tugadi = true;
        Context context;
        String bolim;

        Katanka_olish(Context context, String bolim) {
            this.context = context;
            this.bolim = bolim;
        }

        @Override
        protected void onPreExecute() {
            try {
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
                // The section id is sent as the request parameter; the reply is parsed as in the
                // other fetch tasks.
                String k_a_j = ConnectionClass.Insert_savol("3_1", bolim, context);

                if (k_a_j == null || k_a_j.equals("") || k_a_j.equals("no_c") || k_a_j.equals("no")) {
                    return "no";
                }
                publishProgress("Маълумот жўнатилди...");
                while (tugadi) {
                    if (Splash.i_s_o_n(context)) {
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
                                        String qiy = "";
                                        for (int i = 0; i < v_list.size(); i++) {
                                            qiy = v_list.get(i);
                                            try {
                                                if (!qiy.equals("") && !qiy.equals("0")) {
                                                    List<String> javob = Arrays.asList(qiy.split("~", -1));
                                                    if (javob.size() > 2) {
                                                        String stanok_id = javob.get(0);
                                                        String stanok_nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                        String shot = javob.get(2).replace("'", "`").replace("\"", "`");

                                                        // The third field is stored in the record's qoldiq
                                                        // position and is later sent by Artikul_olish and
                                                        // Saqlash_jonat.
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
                    } else {
                        tugadi = false;
                        return "inter";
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
                    dialog.setContentView(R.layout.dialog_royh);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    ListView gridView = dialog.findViewById(R.id.listView);

                    TextView txt_nomi = dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_nomi.setText("Катанкалар рўйхати");

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    final Volocheniya_stanok_adapter adapter = new Volocheniya_stanok_adapter(context, R.layout.item_royh, katanka_list);
                    gridView.setAdapter(adapter);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (adapter.getCount() > 0 && position >= 0) {
                                tanlanganKatanka = adapter.getItem(position);
                                txt_katanka.setText(tanlanganKatanka.getNomi());
                                // Clearing the article here, together with its labels, means the
                                // article picker must be used again, so every article in use was
                                // fetched for the current katanka. Weights and xuks are not
                                // cleared.
                                tanlanganArtikul = null;
                                txt_artikul.setText("");
                                txt_katanka_qoldiq.setText("");
                                dialog.dismiss();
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
     * Fetches the articles of the chosen katanka and opens them in a list picker. A click sets
     * tanlanganArtikul and shows its qoldiq, the balance that netto entries are checked against.
     */
    private class Artikul_olish extends AsyncTask<String, String, String> {
        Prog_dialog dialog2;
        boolean tugadi = true;
        Context context;

        Artikul_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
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
            dialog2.set_Text(values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The parameter is the katanka id and its qoldiq joined by "^". For example id
                // "15" and qoldiq "2400" give "15^2400".
                String k_a_j = ConnectionClass.Insert_savol("3_2", tanlanganKatanka.getId() + "^" + tanlanganKatanka.getQoldiq(), context);

                if (k_a_j == null || k_a_j.equals("") || k_a_j.equals("no_c") || k_a_j.equals("no")) {
                    return "no";
                }
                publishProgress("Маълумот жўнатилди...");
                while (tugadi) {
                    if (Splash.i_s_o_n(context)) {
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
                                        String qiy = "";
                                        for (int i = 0; i < v_list.size(); i++) {
                                            qiy = v_list.get(i);
                                            try {
                                                if (!qiy.equals("") && !qiy.equals("0")) {
                                                    List<String> javob = Arrays.asList(qiy.split("~", -1));
                                                    if (javob.size() > 2) {
                                                        String id = javob.get(0);
                                                        String nomi = javob.get(1);
                                                        // Only the qoldiq field has quotes replaced; the
                                                        // article name is kept as received.
                                                        String qoldiq = javob.get(2).replace("'", "`").replace("\"", "`");

                                                        artikul_list.add(new Volocheniya_stanok_list(id, nomi, qoldiq));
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
                    } else {
                        tugadi = false;
                        return "inter";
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
                    dialog.setContentView(R.layout.dialog_royh_sim_veshilkalik);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    ListView gridView = dialog.findViewById(R.id.listView);

                    TextView txt_nomi = dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_nomi.setText("Артикуллар рўйхати");

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    final Volocheniya_stanok_adapter adapter = new Volocheniya_stanok_adapter(context, R.layout.item_sim_vishelkalik, artikul_list);
                    gridView.setAdapter(adapter);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (adapter.getCount() > 0 && position >= 0) {
                                // The qoldiq is shown formatted, but the raw string stays in the
                                // record and is parsed again with Splash.GetStringDouble wherever
                                // a balance is computed.
                                tanlanganArtikul = adapter.getItem(position);
                                txt_artikul.setText(tanlanganArtikul.getNomi());
                                txt_katanka_qoldiq.setText(Decimal_formatter.getDecimalFormattedString(tanlanganArtikul.getQoldiq()));
                                dialog.dismiss();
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
     * Sends the finished entry as one document through ConnectionClass.Insert_document. On success
     * it records the entry in the local history table, shows a toast and closes the activity.
     */
    private class Saqlash_jonat extends AsyncTask<String, String, String> {
        Prog_dialog dialog2;
        boolean tugadi = true;
        Context context;
        String smena, jarayon = "", bolim = "", malumot = "", doc_vaqti = "";
        String izox = "";

        /**
         * The summary, section, process name and note are captured when the task is built. The
         * selections and weights are read from the activity when doInBackground runs.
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
                // The last argument differs from the fetch tasks, which pass true. The cancel
                // listener still sets tugadi.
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
                String sorov = "33_1^" + qaysi_smena + "|" + user_id + "|" + tanlanganKatanka.getId() + "|" +
                        tanlanganArtikul.getId() + "|" + tanlanganArtikul.getQoldiq() + "|" + tanlanganXuk1.getId() +
                        "#" + brutto_1 + "@" + (bolinmoqda && tanlanganXuk2 != null ? tanlanganXuk2.getId() + "#" : "") + (bolinmoqda ? brutto_2 : 0.0) +
                        "@" + (bolinmoqda && tanlanganXuk3 != null ? tanlanganXuk3.getId() + "#" : "") + (bolinmoqda ? brutto_3 : 0.0) +
                        "@" + (bolinmoqda && tanlanganXuk4 != null ? tanlanganXuk4.getId() + "#" : "") + (bolinmoqda ? brutto_4 : 0.0) +
                        "|" + tanlanganKatanka.getQoldiq() + "|" + oxirgi_qoldiq + "|" + tanlanganOperator.getId() + "|" + izox;
                try {
                    // The returned value is stored as doc_vaqti and becomes the vaqti column of
                    // the local history row. null, empty, "no" and "no_c" fall through to "no".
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
            // A failed send keeps the activity open with all selections, so the user can try
            // again.
            return "no";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
                if (result.equals("ok")) {
                    // The history row is written only after the server accepted the document,
                    // using the summary and the returned doc_vaqti.
                    Splash.Doc_saqlandi(malumot);

                    Splash.Mal_ulanish(context);
                    // Id is NULL so the database assigns it; the six placeholders are filled in
                    // order by m_q_sh_6_t_k. A failed insert is logged and does not undo the
                    // server save.
                    String sql = "INSERT INTO " + Splash.tb_tarixi + " (Id, user_id, fio, bolim, jarayon, malumot, vaqti) VALUES (NULL, ?, ?, ?, ?, ?, ?)";
                    try {
                        Splash.sDBHPR.m_q_sh_6_t_k(user_id, user_fio, bolim, jarayon, malumot, doc_vaqti, sql);
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    Splash.Mal_uzish();

                    // The toast uses the application context because finish() follows at once and
                    // the activity is closing.
                    Toast.makeText(getApplicationContext(), "Муваффақиятли сақланди!", Toast.LENGTH_SHORT).show();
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
