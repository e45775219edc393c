/*
 * Records one output entry for a stanok. The user picks a stanok, an artikul for it, a mahsulot,
 * an operator and a smena, and types brutto, tara, brak and otxod weights on a keypad dialog. The
 * stanok, artikul and mahsulot lists come from the server through AsyncTasks that submit a query
 * and then poll for its answer; the operator list is read from the local database. Each confirmed
 * weight passes through Hisoblash, which recomputes netto and the remaining stock in the shared
 * sim_ fields. Saving checks the selections, builds text and HTML summaries, and passes a
 * Saqlash_jonat task to Splash.Saqlash_dialog2.
 */
package com.valmera.gold_valley_zavod.volocheniya.mahsulot;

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
 * All handlers run on the UI thread and share state only through fields: the tanlangan selections,
 * the sim_ weights, qaysi_smena and usadka. The three list tasks clear and refill the public lists
 * on a background thread. Their result dialogs then assign the selections that the save handler
 * and the save task read later. Because of this, the order the user fills the screen in matters
 * more than the order of the code.
 */
public class Volocheniya_mahsulot extends AppCompatActivity {
    ImageView btn_ortga;
    FButton btn_saqlash;
    CardView btn_mahsulot, btn_artikul, btn_stanok;
    /**
     * Filled by Stanok_olish from records of at least four ~-separated fields. Each entry carries
     * a stanok id and name plus a katanka id and name, and the item chosen from it becomes
     * tanlanganStanok.
     */
    public ArrayList<Volocheniya_stanok_list> stanok_list = new ArrayList<>();
    /**
     * Filled by Mahsulot_olish with id and name pairs. It is cleared at the start of every fetch,
     * so it only holds the latest server answer.
     */
    public ArrayList<Volocheniya_stanok_list> mahsulot_list = new ArrayList<>();
    /**
     * Filled by Artikul_olish with id, name and qoldiq triples for the current stanok. The qoldiq
     * of the chosen item is parsed into sim_bosh_qoldiq, the starting stock for every later
     * calculation.
     */
    public ArrayList<Volocheniya_stanok_list> artikul_list = new ArrayList<>();
    /**
     * These are display fields. edt_brutto, edt_tara, edt_brak and edt_otxod are TextViews opened
     * through click handlers and are never typed into directly. txt_netto shows sim_nettosi, and
     * txt_otxod shows sim_oxirgi_qoldiq, not sim_otxod.
     */
    TextView txt_stanok, txt_katanka,
            txt_katanka_qoldiq, txt_artikul, txt_mahsulot,
            edt_brutto, edt_tara, txt_netto, edt_brak, edt_otxod, txt_otxod;
    /**
     * Its checked state is mirrored into usadka as "1" or "0", the form carried by the save
     * request and both summaries.
     */
    CheckBox check_tugadimi;

    LinearLayout btn_smena;
    /**
     * The three smena buttons act as a radio group built by hand. Each click gives its own button
     * the selected drawable, resets the other two to the plain drawable and writes its digit to
     * qaysi_smena.
     */
    LinearLayout btn_smena_1, btn_smena_2, btn_smena_3;
    /**
     * Stays empty until a smena button is pressed, and the save handler refuses to continue while
     * it is still empty.
     */
    String qaysi_smena = "";
    String usadka = "0";

    /**
     * Points at the amount field of whichever keypad dialog was opened last. Each weight dialog
     * reassigns it before wiring its buttons, and Toldirish writes through it, so digits always
     * land in the most recently opened keypad.
     */
    TextView edt_raqam_miqdori;

    TextView txt_operator;
    CardView btn_operator;
    /**
     * The four selections stay null until picked from their dialogs. The save handler checks each
     * one for null before any getter is called on it, and both the summaries and the request
     * depend on those checks.
     */
    MalumotRoyhList tanlanganOperator = null;
    Volocheniya_stanok_list tanlanganStanok = null;
    Volocheniya_stanok_list tanlanganArtikul = null;
    Volocheniya_stanok_list tanlanganMahsulot = null;
    /**
     * Holds the Activity itself so that anonymous listeners and inner tasks can pass it to
     * dialogs, snackbars, Splash helpers and ConnectionClass.
     */
    Activity shu_context;
    /**
     * Loaded from shared preferences on every onResume. user_id goes into the save request, and
     * both values go into the local history row.
     */
    String user_id = "", user_fio = "";

    /**
     * sim_bosh_qoldiq comes from the chosen artikul. Brutto, tara, brak and otxod come from the
     * keypad dialogs. Netto and the final remainder are derived by Hisoblash. Choosing an artikul
     * resets every one of these fields except sim_bosh_qoldiq to 0, so a new artikul always starts
     * from a clean set of weights.
     */
    double sim_bosh_qoldiq = 0;
    double sim_bruttosi = 0;
    double sim_tarasi = 0;
    double sim_nettosi = 0;
    double sim_brak = 0;
    double sim_otxod = 0;
    double sim_oxirgi_qoldiq = 0;

    /**
     * Created in onCreate, before any touch can arrive, because onTouchEvent calls it for every
     * event the Activity receives.
     */
    private SwipeBackController swipeBackController;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch consumed by the swipe controller stops here; any other touch falls through to
        // the default Activity handling.
        if (swipeBackController.processEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every findViewById below depends on this layout having been set first; otherwise the
        // lookups would return null.
        setContentView(R.layout.activity_volocheniya_mahsulot);
        this.shu_context = this;
        swipeBackController = new SwipeBackController(this);
        btn_ortga = this.findViewById(R.id.btn_ortga);

        txt_stanok = this.findViewById(R.id.txt_stanok);
        btn_saqlash = this.findViewById(R.id.btn_saqlash);
        btn_mahsulot = this.findViewById(R.id.btn_mahsulot);
        btn_artikul = this.findViewById(R.id.btn_artikul);
        btn_stanok = this.findViewById(R.id.btn_stanok);
        check_tugadimi = this.findViewById(R.id.check_tugadimi);
        txt_katanka = this.findViewById(R.id.txt_katanka);
        txt_artikul = this.findViewById(R.id.txt_artikul);
        txt_katanka_qoldiq = this.findViewById(R.id.txt_katanka_qoldiq);
        txt_netto = this.findViewById(R.id.txt_netto);
        edt_brutto = this.findViewById(R.id.edt_brutto);
        edt_tara = this.findViewById(R.id.edt_tara);
        edt_brak = this.findViewById(R.id.edt_brak);
        edt_otxod = this.findViewById(R.id.edt_otxod);
        txt_otxod = this.findViewById(R.id.txt_otxod);
        txt_mahsulot = this.findViewById(R.id.txt_mahsulot);
        btn_operator = this.findViewById(R.id.btn_operator);
        txt_operator = this.findViewById(R.id.txt_operator);
        btn_smena = this.findViewById(R.id.btn_smena);
        btn_smena_1 = this.findViewById(R.id.btn_smena_1);
        btn_smena_2 = this.findViewById(R.id.btn_smena_2);
        btn_smena_3 = this.findViewById(R.id.btn_smena_3);

        btn_ortga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_artikul.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Artikuls are requested for the chosen stanok and its katanka, so the task
                    // cannot run before a stanok is picked. The snackbar is anchored on the stanok
                    // button, which is the control the user has to use.
                    if (tanlanganStanok == null) {
                        Splash.ShowSnackbar(shu_context, btn_stanok, "Илтимос станок танланг!");
                        return;
                    }

                    Artikul_olish stanok_olish = new Artikul_olish(shu_context);
                    // Runs on the thread pool rather than the default serial executor, so it does
                    // not wait behind other AsyncTasks queued with execute().
                    stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        });
        // Selecting smena 1 makes this button the highlighted one and clears the highlight from
        // the other two, so exactly one button looks selected after any click.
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
                // Builds the operator picker each time the card is tapped. The list is read
                // synchronously from the local operators table on the UI thread, and a search box
                // filters the adapter as the user types.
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

                final ArrayList<MalumotRoyhList> malumotList = new ArrayList<>();

                final MalumotRoyhAdapter adapter = new MalumotRoyhAdapter(shu_context, R.layout.item_royh, malumotList);
                gridView.setAdapter(adapter);

                String sql = "SELECT user_id, fio FROM " + Splash.tb_operator;
                Splash.Mal_ulanish(shu_context);
                // Column 0 is user_id and column 1 is fio, which matches the order the loop reads
                // them in. The query runs between Splash.Mal_ulanish and Splash.Mal_uzish, and the
                // cursor is closed before Mal_uzish is called.
                Cursor cursor = Splash.sDBHPR.getData(sql);

                // moveToFirst is only reached after a non-empty count, so the do-while never reads
                // from an empty cursor. With no operators stored, the dialog simply shows an empty
                // list.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        String Id = cursor.getString(0);
                        String nomi = cursor.getString(1);

                        malumotList.add(new MalumotRoyhList(Id, nomi));
                    } while (cursor.moveToNext());
                }
                if (cursor != null) cursor.close();
                Splash.Mal_uzish();

                // The list was filled after the adapter was attached to the ListView, so the
                // adapter is told to refresh its rows.
                adapter.notifyDataSetChanged();

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                        // Uses the non-short-circuit & on two booleans; both sides are evaluated,
                        // which gives the same result as &&. The picked operator's name is shown,
                        // and the object is kept for the save step, which sends its id.
                        if (adapter.getCount() > 0 & position >= 0) {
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
                        // Enter, on key down only, hides the keyboard and is consumed, so it is
                        // not passed on to the search field as input.
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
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
                        // Text whose last character is not a space is trimmed before filtering, so
                        // " abc" filters as "abc". Text ending in a space, or empty text, is
                        // passed unchanged, so "abc " filters with its trailing space and an empty
                        // box shows the full list.
                        if (s.length() > 0 && !s.toString().substring(s.length() - 1).equals(" ")) {
                            adapter.getFilter().filter(s.toString().trim());
                        } else adapter.getFilter().filter(s);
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
                    // The stanok list needs no earlier selection. Picking a stanok in the task's
                    // result dialog clears the artikul, which then has to be fetched again for the
                    // new stanok.
                    Stanok_olish stanok_olish = new Stanok_olish(shu_context);
                    stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        });
        btn_mahsulot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mahsulot request sends no payload, but this button stays locked until an
                // artikul is chosen. This keeps the selection order stanok, then artikul, then
                // mahsulot.
                if (tanlanganArtikul == null) {
                    Splash.ShowSnackbar(shu_context, btn_artikul, "Илтимос артикул танланг!");
                    return;
                }

                try {
                    Mahsulot_olish stanok_olish = new Mahsulot_olish(shu_context);
                    stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        });
        edt_brutto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each weight opens its own keypad dialog built from the same layout. The amount
                // starts as the current edt_brutto text, so an earlier value can be edited rather
                // than retyped.
                final Dialog dialog = new Dialog(shu_context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_raqam);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);

                ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                // Reassigning the shared field here makes Toldirish and the dot and delete buttons
                // act on this dialog's amount.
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
                edt_raqam_miqdori.setText(edt_brutto.getText().toString());

                // Each digit button appends its digit through Toldirish, which also replaces a
                // lone leading zero.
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
                        // Appends a dot only when the text has none yet, so repeated presses
                        // cannot produce two decimal points. For example, "12" becomes "12.", and
                        // a second press leaves it as it is.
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
                        // sim_bruttosi is assigned before validation. If the value is rejected,
                        // the dialog stays open, edt_brutto keeps its old text and sim_bruttosi
                        // and sim_nettosi go back to their earlier values.
                        double eski_brutto = sim_bruttosi;
                        // The parsed value goes into sim_bruttosi before validation because
                        // Hisoblash reads only the fields. Example with tara 20: typing 120 gives
                        // netto 100 and the dialog closes, while typing 15 gives netto -5, so
                        // Hisoblash refuses.
                        sim_bruttosi = Splash.GetStringDouble(shu_context, edt_raqam_miqdori.getText().toString());

                        if (sim_bruttosi > 0) {
                            if (Hisoblash()) {
                                edt_brutto.setText(Decimal_formatter.getDecimalFormattedString(String.valueOf(sim_bruttosi)));

                                dialog.dismiss();
                            } else {
                                sim_bruttosi = eski_brutto;
                                // Hisoblash has already written netto from the rejected brutto, so
                                // netto is recomputed from the restored value.
                                sim_nettosi = sim_bruttosi - sim_tarasi;
                            }
                        } else {
                            // A zero or negative entry never reaches Hisoblash, and the visible
                            // brutto field keeps its old text.
                            sim_bruttosi = eski_brutto;
                            Splash.ShowSnackbar(shu_context, edt_brutto, "Илтимос бруттони киритинг!");
                        }
                    }
                });
                btn_x.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deleting from a single character leaves "0" rather than an empty field;
                        // Toldirish later treats that "0" as empty. Longer text loses its last
                        // character, then spaces are removed and commas become dots before
                        // reformatting, so "12.5" is cut to "12." and then reformatted.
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
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        edt_tara.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the same keypad as brutto, seeded from edt_tara. Tara cannot be accepted
                // before brutto: with brutto 0 and tara 20, netto is -20, Hisoblash returns false
                // and sim_tarasi goes back to its earlier value.
                final Dialog dialog = new Dialog(shu_context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_raqam);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);

                ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                // Taking over the shared amount field means any keypad dialog opened earlier no
                // longer receives digits.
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
                txt_oyna_nomi.setText("Сим тарасини (кг)");
                edt_raqam_miqdori.setText(edt_tara.getText().toString());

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
                        // Tara must also be strictly positive, so a zero tara cannot be confirmed.
                        // As with brutto, sim_tarasi is updated before Hisoblash decides whether
                        // to accept it, and a rejected value is replaced by the earlier one.
                        double eski_tara = sim_tarasi;
                        // Only a strictly positive tara is passed on to Hisoblash. Example with
                        // brutto 120: a tara of 20 leaves netto 100 and is accepted, while a tara
                        // of 130 leaves netto -10 and is restored.
                        sim_tarasi = Splash.GetStringDouble(shu_context, edt_raqam_miqdori.getText().toString());

                        if (sim_tarasi > 0) {
                            if (Hisoblash()) {
                                edt_tara.setText(Decimal_formatter.getDecimalFormattedString(String.valueOf(sim_tarasi)));

                                dialog.dismiss();
                            } else {
                                sim_tarasi = eski_tara;
                                sim_nettosi = sim_bruttosi - sim_tarasi;
                            }
                        } else {
                            sim_tarasi = eski_tara;
                            Splash.ShowSnackbar(shu_context, edt_brutto, "Илтимос сим тарасини киритинг!");
                        }
                    }
                });
                btn_x.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        edt_brak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Brak and otxod can only be edited after a brutto is set. The test is for exactly
                // 0, which is the value brutto holds until one is accepted, and again after an
                // artikul is picked.
                if (sim_bruttosi == 0) {
                    Splash.ShowSnackbar(shu_context, edt_brutto, "Илтимос бруттони киритинг!");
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
                txt_oyna_nomi.setText("Брак сим миқдори (кг)");
                // The dialog opens with the current brak text, so re-opening it shows the value
                // accepted last time.
                edt_raqam_miqdori.setText(edt_brak.getText().toString());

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
                        // Any parsed value, zero included, is accepted here; only netto decides
                        // the outcome, through Hisoblash. With bosh_qoldiq 500, netto 100 and
                        // otxod 2, a brak of 3 gives a remainder of 395.
                        sim_brak = Splash.GetStringDouble(shu_context, edt_raqam_miqdori.getText().toString());

                        if (Hisoblash()) {
                            edt_brak.setText(Decimal_formatter.getDecimalFormattedString(String.valueOf(sim_brak)));

                            dialog.dismiss();
                        }
                    }
                });
                btn_x.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        edt_otxod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like brak, this needs a brutto first, because Hisoblash cannot succeed while
                // brutto is 0.
                if (sim_bruttosi == 0) {
                    Splash.ShowSnackbar(shu_context, edt_brutto, "Илтимос бруттони киритинг!");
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
                txt_oyna_nomi.setText("Отход сим миқдори (кг)");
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
                        // sim_otxod is subtracted from the remaining stock in the same way as
                        // brak. With bosh_qoldiq 90, netto 100, brak 0 and otxod 5, the remainder
                        // is -15; ShowPilDialog warns, but the value is still accepted and shown.
                        sim_otxod = Splash.GetStringDouble(shu_context, edt_raqam_miqdori.getText().toString());

                        if (Hisoblash()) {
                            edt_otxod.setText(Decimal_formatter.getDecimalFormattedString(String.valueOf(sim_otxod)));

                            dialog.dismiss();
                        }
                    }
                });
                btn_x.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        check_tugadimi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the string usadka is sent on save; the background drawable just mirrors the
                // checked state.
                if (isChecked) {
                    usadka = "1";
                    check_tugadimi.setBackgroundResource(R.drawable.check_usadka_tanlangan);
                } else {
                    usadka = "0";
                    check_tugadimi.setBackgroundResource(R.drawable.check_usadka);
                }
            }
        });
        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in a fixed order and stop at the first failure: stanok, artikul,
                // mahsulot, operator, a nonzero brutto, then smena. Each snackbar is anchored on
                // the control to fix. Tara, brak and otxod may still be 0 at this point.
                if (tanlanganStanok == null) {
                    Splash.ShowSnackbar(shu_context, btn_stanok, "Илтимос станок танланг!");
                    return;
                }
                if (tanlanganArtikul == null) {
                    Splash.ShowSnackbar(shu_context, btn_artikul, "Илтимос артикул танланг!");
                    return;
                }
                if (tanlanganMahsulot == null) {
                    Splash.ShowSnackbar(shu_context, btn_mahsulot, "Илтимос катанка танланг!");
                    return;
                }
                if (tanlanganOperator == null) {
                    Splash.ShowSnackbar(shu_context, btn_operator, "Илтимос оператор танланг!");
                    return;
                }
                if (sim_bruttosi == 0) {
                    Splash.ShowSnackbar(shu_context, edt_brutto, "Илтимос бруттони киритинг!");
                    return;
                }
                if (qaysi_smena.equals("")) {
                    Splash.ShowSnackbar(shu_context, btn_smena, "Илтимос смена танланг!");
                    return;
                }

                // These two labels go into the document sent by Saqlash_jonat, into
                // Saqlash_dialog2 and into the local history row.
                String jarayon = "Махсулот чиқариш";
                String bolim = "Волочение";
                // The plain-text summary is what Saqlash_jonat sends as malumot and what the
                // history row stores. %s with a double prints Double.toString, so a brutto of 120
                // appears as 120.0. The last weight row carries sim_oxirgi_qoldiq, the same value
                // that txt_otxod displays.
                String malumot = String.format("" +
                        "Станок -> %s\n" +
                        "Катанка -> %s\n" +
                        "Артикул -> %s\n" +
                        "Қолдиқ -> %s кг\n" +
                        "Махсулот -> %s\n" +
                        "Брутто -> %s кг\n" +
                        "Нетто -> %s кг\n" +
                        "Брак -> %s кг\n" +
                        "Отходы -> %s кг\n" +
                        "Пыль -> %s кг\n" +
                        "Усадка -> %s\n" +
                        "Смена -> %s\n" +
                        "Оператор -> %s"
                        , tanlanganStanok.getNomi()
                        , tanlanganStanok.getKatanka_nomi()
                        , tanlanganArtikul.getNomi()
                        , tanlanganArtikul.getQoldiq()
                        , tanlanganMahsulot.getNomi()
                        , sim_bruttosi
                        , sim_nettosi
                        , sim_brak
                        , sim_otxod
                        , sim_oxirgi_qoldiq
                        , usadka, qaysi_smena, tanlanganOperator.getNomi());

                // Holds the same thirteen values, in the same order, as the text summary, wrapped
                // in pre with the arrows escaped as -&gt; so they appear literally in HTML. This
                // copy goes only to Splash.Saqlash_dialog2 and is not part of what the task sends.
                String html_malumot = String.format("<pre>" +
                                "<strong>Станок -&gt;</strong> %s<br />" +
                                "<strong>Катанка -&gt;</strong> %s<br />" +
                                "<strong>Артикул -&gt;</strong> %s<br />" +
                                "<strong>Қолдиқ -&gt;</strong> %s кг<br />" +
                                "<strong>Махсулот -&gt;</strong> %s<br />" +
                                "<strong>Брутто -&gt;</strong> %s кг<br />" +
                                "<strong>Нетто -&gt;</strong> %s кг<br />" +
                                "<strong>Брак -&gt;</strong> %s кг<br />" +
                                "<strong>Отходы -&gt;</strong> %s кг<br />" +
                                "<strong>Пыль -&gt;</strong> %s кг<br />" +
                                "<strong>Усадка -&gt;</strong> %s<br />" +
                                "<strong>Смена -&gt;</strong> %s<br />" +
                                "<strong>Оператор -&gt;</strong> %s</pre>"
                        , tanlanganStanok.getNomi()
                        , tanlanganStanok.getKatanka_nomi()
                        , tanlanganArtikul.getNomi()
                        , tanlanganArtikul.getQoldiq()
                        , tanlanganMahsulot.getNomi()
                        , sim_bruttosi
                        , sim_nettosi
                        , sim_brak
                        , sim_otxod
                        , sim_oxirgi_qoldiq
                        , usadka, qaysi_smena, tanlanganOperator.getNomi());

                // The task is created here but not executed; it is handed over, with both
                // summaries, to Splash.Saqlash_dialog2. The task reads the selections and sim_
                // fields when it runs, not when it is built, so any value changed in between is
                // the one sent.
                Saqlash_jonat saqlash_jonat = new Saqlash_jonat(shu_context, qaysi_smena, malumot, bolim, jarayon);
                Splash.Saqlash_dialog2(shu_context, saqlash_jonat, bolim, user_fio, jarayon, html_malumot);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // Mode 0 is Context.MODE_PRIVATE. Missing keys fall back to empty strings, so a save
            // with no stored user sends an empty user_id.
            SharedPreferences setting2 = getSharedPreferences(Splash.Shared_sozlama, 0);
            user_id = setting2.getString("id", "");
            user_fio = setting2.getString("fio", "");
            // The update check is started on every resume, not only when the screen is first
            // created.
            new Splash.Check_update(shu_context).execute();
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }
    }

    /**
     * Appends one digit to the keypad text and reformats it. A text of exactly "0" counts as
     * empty, so pressing 5 gives "5" rather than "05", while "12" plus 3 becomes "123". Spaces are
     * removed and commas become dots before Decimal_formatter sees the string. An exception is
     * logged and leaves the text unchanged.
     */
    private void Toldirish(String raqam) {
        try {
            String eski = edt_raqam_miqdori.getText().toString();
            if (eski.equals("0")) eski = "";
            edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s%s", eski, raqam).replace(" ", "").replace(",", ".")));
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }
    }

    /**
     * Recomputes netto and the remaining stock from the shared fields and reports whether netto is
     * positive. Example: brutto 120 and tara 20 give netto 100; with bosh_qoldiq 500, brak 3 and
     * otxod 2, the remainder is 500 - 100 - 3 - 2 = 395. sim_nettosi is written even when the
     * check then fails.
     */
    private boolean Hisoblash() {
        sim_nettosi = sim_bruttosi - sim_tarasi;

        if (sim_nettosi > 0) {

            sim_oxirgi_qoldiq = sim_bosh_qoldiq - sim_nettosi - sim_brak - sim_otxod;

            txt_netto.setText(Decimal_formatter.getDecimalFormattedString(String.valueOf(sim_nettosi)));
            txt_otxod.setText(Decimal_formatter.getDecimalFormattedString(String.valueOf(sim_oxirgi_qoldiq)));

            // The check runs after every successful recompute, so each accepted weight can raise
            // the warning again while the remainder stays negative.
            ShowPilDialog();

            return true;
        } else {
            // When netto is 0 or below, as it is right after an artikul is picked, the remainder
            // and both labels are left untouched, and the caller decides whether to restore its
            // value or keep its dialog open.
            Splash.ShowSnackbar(shu_context, edt_brutto, "Илтимос бруттони киритинг!");
            return false;
        }
    }

    private void ShowPilDialog() {
        // Only a remainder below zero opens the error dialog; exactly 0 does not. The amount is
        // formatted with %s, so a remainder of -15 is shown as "-15.0 кг".
        if (sim_oxirgi_qoldiq < 0) {
            DialogError dialogError = new DialogError(shu_context, String.format("%s кг", sim_oxirgi_qoldiq), "Пыль қолдиғи кам қолмоқда!");
            dialogError.show();
        }
    }

    /**
     * Fetches the artikuls for tanlanganStanok. It sends request 1_9 with the stanok id and
     * katanka id joined by ^, polls for the reply, and then opens a searchable list whose
     * selection sets tanlanganArtikul and the starting stock.
     */
    private class Artikul_olish extends AsyncTask<String, String, String> {
        Context context;
        Prog_dialog dialog;
        /**
         * Loop flag for the polling in doInBackground. It starts true, and cancelling the progress
         * dialog clears it so the loop ends after its current pass.
         */
        boolean tugadi = true;

        Artikul_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                // The shared list is emptied before the fetch so that artikuls from a previous
                // stanok never mix with the new answer.
                artikul_list.clear();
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
            // Called on the UI thread with each string passed to publishProgress, replacing the
            // progress dialog text.
            dialog.set_Text(values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // A reply that is null, empty, "no" or "no_c" means the request was not accepted,
                // and the task falls through to "no". Any other reply is a key that Get_javob uses
                // to fetch the answer.
                String k_a_j = ConnectionClass.Insert_savol("1_9", tanlanganStanok.getId() + "^" + tanlanganStanok.getKatanka_id(), context);
                if (k_a_j != null && !k_a_j.equals("") && !k_a_j.equals("no_c") && !k_a_j.equals("no")) {
                    publishProgress("Маълумот жўнатилди...");
                    // Poll the server for the answer until it arrives or the dialog is cancelled
                    while (tugadi) {
                        // Losing connectivity ends the loop with "inter", which onPostExecute maps
                        // to its own snackbar.
                        if (!Splash.i_s_o_n(context)) {
                            tugadi = false;
                            return "inter";
                        }
                        String qur = ConnectionClass.Get_javob(k_a_j, context);
                        // Null, "no" and "no_c" mean no answer yet, and each costs a 500 ms sleep.
                        // "0" and "1" are progress states that only update the dialog text, after
                        // which the loop polls again at once without sleeping. Any other reply is
                        // treated as the data.
                        if (qur != null && !qur.equals("no") && !qur.equals("no_c")) {
                            try {
                                if (qur.equals("0")) {
                                    publishProgress("Сервер қабул қилмоқда...");
                                } else if (qur.equals("1")) {
                                    publishProgress("Сервердан маълумот келмоқда...");
                                } else {
                                    // Records are separated by ^ and fields by ~. The -1 limit
                                    // keeps trailing empty strings, which the next check skips
                                    // along with "0". For example, "7~A1~250.5^" yields one record
                                    // with id 7, name A1 and qoldiq 250.5, plus an empty tail that
                                    // is ignored.
                                    List<String> v_list = Arrays.asList(qur.split("\\^", -1));
                                    if (v_list.size() > 0) {
                                        for (int i = 0; i < v_list.size(); i++) {
                                            String qiy = v_list.get(i);
                                            try {
                                                if (!qiy.equals("") & !qiy.equals("0")) {
                                                    List<String> javob = Arrays.asList(qiy.split("~", -1));
                                                    // Records with fewer than three fields are dropped,
                                                    // and quotes in qoldiq become backticks. A single
                                                    // bad record is logged and skipped without stopping
                                                    // the rest.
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
                                        // "ok" is returned after the first data reply even when
                                        // every record was skipped, in which case the dialog opens
                                        // with an empty list.
                                        return "ok";
                                    } else {
                                        tugadi = false;
                                    }
                                }
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, context);
                            }

                        } else Thread.sleep(500);
                    }
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
            // Reached when the request is refused, when polling is cancelled, or after an
            // exception; all three end in the same snackbar.
            return "no";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // The progress dialog is dismissed in its own try block, so a failure here does
                // not stop the result from being handled.
                if (dialog != null) dialog.dismiss();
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
                    TextView txt_oyna_nomi = dialog.findViewById(R.id.txt_oyna_nomi);

                    txt_oyna_nomi.setText("Артикуллар рўйхати");

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    // The adapter is built directly on artikul_list, which is the list this task
                    // filled.
                    final Volocheniya_stanok_adapter adapter = new Volocheniya_stanok_adapter(context, R.layout.item_sim_vishelkalik, artikul_list);
                    gridView.setAdapter(adapter);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                            if (adapter.getCount() > 0 & position >= 0) {
                                // Choosing an artikul makes its qoldiq the starting stock and
                                // zeroes every entered and derived weight, so weights typed for a
                                // previous artikul are not carried over. The following Hisoblash
                                // call finds netto 0 and therefore shows the brutto snackbar.
                                tanlanganArtikul = adapter.getItem(position);
                                txt_artikul.setText(tanlanganArtikul.getNomi());

                                sim_bosh_qoldiq = Splash.GetStringDouble(shu_context, tanlanganArtikul.getQoldiq());
                                txt_katanka_qoldiq.setText(Decimal_formatter.getDecimalFormattedString(String.valueOf(sim_bosh_qoldiq)));

                                sim_bruttosi = 0;
                                sim_nettosi = 0;
                                sim_tarasi = 0;
                                sim_brak = 0;
                                sim_otxod = 0;
                                sim_oxirgi_qoldiq = 0;

                                Hisoblash();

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
                            } else adapter.getFilter().filter(s);
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
                    dialog.show();
                } else if (result.equals("inter")) {
                    // Here btn_ortga is the Activity's back button, because the dialog's local
                    // variable of the same name exists only inside the "ok" branch.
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
     * Sends the finished entry as one document; on success it records the entry in the local
     * history table and closes the screen. The constructor keeps the summary and labels, while the
     * weights and selections are read from the Activity when doInBackground runs.
     */
    private class Saqlash_jonat extends AsyncTask<String, String, String> {
        Context context;
        Prog_dialog dialog;
        boolean tugadi = true;
        String jarayon = "";
        String bolim = "";
        String malumot = "";

        String smena;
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
                // Reset so that a new run starts with the cancel flag clear.
                tugadi = true;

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
                // Request 11_2 is followed by fifteen |-separated values in a fixed order: smena,
                // user_id, stanok id, katanka id, artikul id, artikul qoldiq, mahsulot id, brutto,
                // tara, netto, otxod, brak, remainder, usadka and operator id. Otxod precedes brak
                // here, while both summaries list brak first. Doubles are joined with
                // Double.toString, so a brutto of 120 is sent as 120.0.
                String sorov = "11_2^" + qaysi_smena + "|" + user_id + "|" + tanlanganStanok.getId() + "|" + tanlanganStanok.getKatanka_id() + "|" + tanlanganArtikul.getId() + "|" + tanlanganArtikul.getQoldiq() + "|" +
                        tanlanganMahsulot.getId() + "|" + sim_bruttosi + "|" + sim_tarasi + "|" + sim_nettosi + "|" + sim_otxod + "|" +
                        sim_brak + "|" + sim_oxirgi_qoldiq + "|" + usadka + "|" + tanlanganOperator.getId();

                try {
                    // A reply other than null, empty, "no" or "no_c" counts as success and is kept
                    // in doc_vaqti, which becomes the vaqti value of the history row. There is no
                    // polling here: this single call decides the result.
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
            return "no";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (dialog != null) dialog.dismiss();

                if (result.equals("ok")) {
                    // On success, Splash.Doc_saqlandi receives the text summary, and then a
                    // history row is inserted with six bound values in the column order user_id,
                    // fio, bolim, jarayon, malumot, vaqti. A failing insert is logged, but the
                    // path still ends with the success toast and finish().
                    Splash.Doc_saqlandi(malumot);

                    Splash.Mal_ulanish(context);
                    String sql = "INSERT INTO " + Splash.tb_tarixi +
                            " (Id, user_id, fio, bolim, jarayon, malumot, vaqti)" +
                            " VALUES (NULL, ?, ?, ?, ?, ?, ?)";
                    try {
                        Splash.sDBHPR.m_q_sh_6_t_k(user_id, user_fio, bolim, jarayon, malumot, doc_vaqti, sql);
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    Splash.Mal_uzish();

                    Toast.makeText(getApplicationContext(), "Муваффақиятли сақланди!", Toast.LENGTH_SHORT).show();
                    finish();
                } else if (result.equals("inter")) {
                    // Anchored on the Activity's back button; this task has no dialog of its own
                    // to anchor on.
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
     * Follows the same submit-and-poll flow as Artikul_olish, using request 1_5 with an empty
     * payload. The reply fills mahsulot_list, which is then shown in a searchable list dialog
     * whose selection sets tanlanganMahsulot.
     */
    private class Mahsulot_olish extends AsyncTask<String, String, String> {
        Context context;
        Prog_dialog dialog;
        boolean tugadi = true;

        Mahsulot_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                // Cleared before each fetch, so a second tap on the mahsulot card replaces the
                // list instead of appending duplicates.
                mahsulot_list.clear();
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
            // Updates the progress text on the UI thread with the latest publishProgress message.
            dialog.set_Text(values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                String k_a_j = ConnectionClass.Insert_savol("1_5", "", context);
                if (k_a_j != null && !k_a_j.equals("") && !k_a_j.equals("no_c") && !k_a_j.equals("no")) {
                    publishProgress("Маълумот жўнатилди...");
                    // Poll the server for the answer until it arrives or the dialog is cancelled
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
                                                if (!qiy.equals("") & !qiy.equals("0")) {
                                                    List<String> javob = Arrays.asList(qiy.split("~", -1));
                                                    // Records need at least two fields, id and name;
                                                    // records with only one field are dropped, and
                                                    // quotes in the name become backticks.
                                                    if (javob.size() > 1) {
                                                        String stanok_id = javob.get(0);
                                                        String nomi = javob.get(1).replace("'", "`").replace("\"", "`");

                                                        mahsulot_list.add(new Volocheniya_stanok_list(stanok_id, nomi));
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

                        } else Thread.sleep(500);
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
                if (dialog != null) dialog.dismiss();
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
                    TextView txt_oyna_nomi = dialog.findViewById(R.id.txt_oyna_nomi);

                    txt_oyna_nomi.setText("Махсулотлар рўйхати");

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    // Uses the item_royh row layout, the same one the operator list uses.
                    final Volocheniya_stanok_adapter adapter = new Volocheniya_stanok_adapter(context, R.layout.item_royh, mahsulot_list);
                    gridView.setAdapter(adapter);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                            if (adapter.getCount() > 0 & position >= 0) {
                                // Picking a mahsulot resets no other selection or weight, unlike
                                // picking a stanok or an artikul.
                                tanlanganMahsulot = adapter.getItem(position);
                                txt_mahsulot.setText(tanlanganMahsulot.getNomi());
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
                            } else adapter.getFilter().filter(s);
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
     * Follows the same submit-and-poll flow with request 1_4 and no payload. Each record needs at
     * least four fields, and the result opens as a searchable grid whose selection sets
     * tanlanganStanok.
     */
    private class Stanok_olish extends AsyncTask<String, String, String> {
        Context context;
        Prog_dialog dialog;
        boolean tugadi = true;

        Stanok_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                // Emptied first so the grid never shows stanoks left over from an earlier fetch.
                stanok_list.clear();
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
            dialog.set_Text(values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                String k_a_j = ConnectionClass.Insert_savol("1_4", "", context);
                if (k_a_j != null && !k_a_j.equals("") && !k_a_j.equals("no_c") && !k_a_j.equals("no")) {
                    publishProgress("Маълумот жўнатилди...");
                    // Poll the server for the answer until it arrives or the dialog is cancelled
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
                                                if (!qiy.equals("") & !qiy.equals("0")) {
                                                    List<String> javob = Arrays.asList(qiy.split("~", -1));
                                                    if (javob.size() > 3) {
                                                        String stanok_id = javob.get(0);
                                                        String stanok_nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                        String katanka_id = javob.get(2).replace("'", "`").replace("\"", "`");
                                                        String katanka_nomi = javob.get(3).replace("'", "`").replace("\"", "`");

                                                        // Quotes in the fields after the id become
                                                        // backticks. The last three constructor arguments
                                                        // are empty strings because this reply carries no
                                                        // further fields.
                                                        stanok_list.add(new Volocheniya_stanok_list(stanok_id, stanok_nomi, katanka_id, katanka_nomi, "", "", ""));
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

                        } else Thread.sleep(500);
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
                if (dialog != null) dialog.dismiss();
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
                    // This dialog's layout holds a GridView rather than the ListView used by the
                    // artikul and mahsulot pickers.
                    GridView gridView = dialog.findViewById(R.id.gridView);

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    final Volocheniya_stanok_adapter adapter = new Volocheniya_stanok_adapter(context, R.layout.item_stanok_volocheniya, stanok_list);
                    gridView.setAdapter(adapter);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                            if (adapter.getCount() > 0 & position >= 0) {
                                // A new stanok replaces both the stanok and katanka labels, since
                                // the katanka travels with the stanok record.
                                tanlanganStanok = adapter.getItem(position);
                                txt_stanok.setText(tanlanganStanok.getNomi());
                                txt_katanka.setText(tanlanganStanok.getKatanka_nomi());
                                // The artikul belongs to the stanok, so it must be picked again.
                                tanlanganArtikul = null;
                                txt_artikul.setText("");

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
                            } else adapter.getFilter().filter(s);
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
                    dialog.show();
                } else if (result.equals("inter")) {
                    // The same two snackbars as the other list tasks, anchored on the Activity's
                    // back button because the dialog-local button is out of scope here.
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
