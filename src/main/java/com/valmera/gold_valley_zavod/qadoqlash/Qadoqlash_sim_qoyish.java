/*
 * Records one packaging entry: a shift, an operator and, depending on the selected mode, either
 * several items picked from a server list (mode "1") or one item plus a product and a netto weight
 * bounded by that product's remainder (mode "2"). Click handlers fill shared activity fields.
 * Three AsyncTasks fetch lists from the server by sending a request code through
 * ConnectionClass.Insert_savol and then polling ConnectionClass.Get_javob until data arrives,
 * after which a picker dialog opens. In mode "2" the order matters: an item must be chosen before
 * products can be fetched, and a product before netto can be typed. Saving validates the fields,
 * builds a '|'-delimited request, sends it in Saqlash_jonat and, on success, writes a row to the
 * local history table and closes the activity.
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
import android.view.Gravity;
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
import androidx.recyclerview.widget.RecyclerView;

import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager;
import com.beloo.widget.chipslayoutmanager.SpacingItemDecoration;
import com.beloo.widget.chipslayoutmanager.gravity.IChildGravityResolver;
import com.google.android.material.snackbar.Snackbar;
import com.valmera.gold_valley_zavod.Decimal_formatter;
import com.valmera.gold_valley_zavod.Laboratoriya.ChipsAdapter;
import com.valmera.gold_valley_zavod.Laboratoriya.OnRemoveListener;
import com.valmera.gold_valley_zavod.Laboratoriya.Vishelka_adapter;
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

public class Qadoqlash_sim_qoyish extends AppCompatActivity implements OnRemoveListener {
    /**
     * The activity itself, kept as the Context for dialogs, background tasks and the Splash
     * helpers; handlers and inner tasks use it where `this` would mean the listener.
     */
    Activity shu_context;

    TextView edt_netto, txt_qoldiq, txt_vishelka_qoldiq, txt_operator, txt_vishelka_bez, txt_mahsulot;
    ImageView btn_ortga;
    FButton btn_saqlash;
    RecyclerView recyclerView;
    CardView btn_vishelka, btn_operator, btn_vishelka_bez, btn_mahsulot;
    LinearLayout btn_smena_1, btn_smena_2, btn_smena_3, btn_smena;
    LinearLayout btn_vishelka_oyna, btn_vishelka_bez_oyna;
    LinearLayout layout_vishelka_bez, layout_vishelka;
    EditText edt_izox;

    TextView edt_raqam_miqdori;

    /**
     * Chip list for mode "1": adapterChips renders list_chips, which the multi-select picker
     * replaces as a whole and onItemRemoved shrinks one entry at a time.
     */
    ChipsAdapter adapterChips;
    List<Volocheniya_stanok_list> list_chips = new ArrayList<>();
    /**
     * Both item-fetching tasks fill vishelka_list and each clears it in onPreExecute, so the list
     * always holds only the latest fetch; mahsulot_list is likewise cleared and refilled by
     * Mahsulot_olish.
     */
    public ArrayList<Volocheniya_stanok_list> mahsulot_list = new ArrayList<>();
    public ArrayList<Volocheniya_stanok_list> vishelka_list = new ArrayList<>();

    private SwipeBackController swipeBackController;
    /**
     * An empty qaysi_smena means no shift was tapped, and saving stops there; user_id and user_fio
     * are refreshed from shared preferences on every onResume.
     */
    String qaysi_smena = "", user_id = "", user_fio = "";
    /**
     * tanlanganVishelka is set only by the single-item picker, and picking a new one sets
     * tanlanganMahsulot back to null, so a product always belongs to the current item.
     */
    Volocheniya_stanok_list tanlanganVishelka = null, tanlanganMahsulot = null;
    MalumotRoyhList tanlanganOperator = null;
    /**
     * "1" or "2"; it decides which checks the save button runs and which request format
     * Saqlash_jonat builds.
     */
    String qaysi_oyna = "1";

    /**
     * bosh_qoldiq is the chosen product's remainder, olingan_miqdor the accepted netto, and
     * oxirgi_qoldiq their difference; for example, a remainder of 50 and a netto of 12.5 leave
     * 37.5.
     */
    double bosh_qoldiq = 0.00, olingan_miqdor = 0.00, oxirgi_qoldiq = 0.00;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The swipe controller sees every activity-level touch first; when it reports the event as
        // handled, the default processing is skipped.
        if (swipeBackController.processEvent(event) == true) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be inflated before any findViewById below, or every lookup would
        // return null.
        setContentView(R.layout.activity_qadoqlash_sim_qoyish);
        shu_context = this;

        // Created here so onTouchEvent always finds a controller; touch events only arrive after
        // onCreate.
        swipeBackController = new SwipeBackController(this);

        btn_ortga = findViewById(R.id.btn_ortga);
        edt_izox = findViewById(R.id.edt_izox);
        btn_saqlash = findViewById(R.id.btn_saqlash);
        recyclerView = findViewById(R.id.recyclerView);
        btn_vishelka = findViewById(R.id.btn_vishelka);

        btn_smena_1 = findViewById(R.id.btn_smena_1);
        btn_smena_2 = findViewById(R.id.btn_smena_2);
        btn_smena_3 = findViewById(R.id.btn_smena_3);
        btn_operator = findViewById(R.id.btn_operator);
        txt_operator = findViewById(R.id.txt_operator);
        btn_smena = findViewById(R.id.btn_smena);
        btn_vishelka_oyna = findViewById(R.id.btn_vishelka_oyna);
        btn_vishelka_bez_oyna = findViewById(R.id.btn_vishelka_bez_oyna);
        layout_vishelka_bez = findViewById(R.id.layout_vishelka_bez);
        layout_vishelka = findViewById(R.id.layout_vishelka);
        btn_vishelka_bez = findViewById(R.id.btn_vishelka_bez);
        btn_mahsulot = findViewById(R.id.btn_mahsulot);
        txt_vishelka_bez = findViewById(R.id.txt_vishelka_bez);
        txt_mahsulot = findViewById(R.id.txt_mahsulot);
        txt_vishelka_qoldiq = findViewById(R.id.txt_vishelka_qoldiq);
        edt_netto = findViewById(R.id.edt_netto);
        txt_qoldiq = findViewById(R.id.txt_qoldiq);
        btn_ortga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The two mode buttons act as a radio pair: each highlights itself, dims the other,
        // records the mode and shows only its own panel. Selections made in the hidden panel are
        // kept, but saving checks only the current mode.
        btn_vishelka_oyna.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_vishelka_oyna.setBackgroundResource(R.drawable.radio_1_smena_tanlangan);
                btn_vishelka_bez_oyna.setBackgroundResource(R.drawable.radio_3_smena);
                qaysi_oyna = "1";

                layout_vishelka.setVisibility(View.VISIBLE);
                layout_vishelka_bez.setVisibility(View.GONE);
            }
        });

        btn_vishelka_bez_oyna.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_vishelka_bez_oyna.setBackgroundResource(R.drawable.radio_3_smena_tanlangan);
                btn_vishelka_oyna.setBackgroundResource(R.drawable.radio_1_smena);
                qaysi_oyna = "2";

                layout_vishelka_bez.setVisibility(View.VISIBLE);
                layout_vishelka.setVisibility(View.GONE);
            }
        });

        // Chips flow in horizontal rows with scrolling enabled, every child centred and the last
        // row laid out too.
        final ChipsLayoutManager chipsLayoutManager = ChipsLayoutManager.newBuilder(this)
                .setChildGravity(Gravity.TOP)
                .setScrollingEnabled(true)
                .setGravityResolver(new IChildGravityResolver() {
                    @Override
                    public int getItemGravity(int position) {
                        return Gravity.CENTER;
                    }
                })
                .setOrientation(ChipsLayoutManager.HORIZONTAL)
                .setRowStrategy(5)
                .withLastRow(true)
                .build();

        // The activity passes itself as the OnRemoveListener, so removing a chip from the adapter
        // ends up in onItemRemoved.
        adapterChips = new ChipsAdapter(list_chips, this);
        recyclerView.setLayoutManager(chipsLayoutManager);
        recyclerView.setAdapter(adapterChips);
        // The same pixel spacing is applied horizontally and vertically between chips.
        recyclerView.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelOffset(R.dimen.item_space),
                getResources().getDimensionPixelOffset(R.dimen.item_space)));

        // The three shift buttons are mutually exclusive: each one sets its own selected drawable,
        // resets the other two, and stores "1", "2" or "3".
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

        // Unlike the other pickers, the operator list comes from the local database table
        // Splash.tb_operator, read synchronously on the UI thread each time the button is tapped.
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
                final ListView gridView = dialog.findViewById(R.id.listView);

                btn_ortga.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });


                // A fresh list is created on each opening, so rows from an earlier dialog never
                // accumulate.
                final ArrayList<MalumotRoyhList> malumotList = new ArrayList<>();
                final MalumotRoyhAdapter adapter = new MalumotRoyhAdapter(shu_context, R.layout.item_royh, malumotList);
                gridView.setAdapter(adapter);

                String sql = ("SELECT user_id, fio FROM " + Splash.tb_operator);

                // The database is opened just for this query and closed again after the cursor, in
                // the order open, query, close cursor, close database.
                Splash.Mal_ulanish(shu_context);
                Cursor cursor = Splash.sDBHPR.getData(sql);
                // The count check keeps moveToFirst and the do-while loop away from an empty
                // result; with no operators the dialog opens with an empty list.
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
                // The rows were added after the adapter was attached, so it must be told to
                // redraw.
                adapter.notifyDataSetChanged();

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // This guards against a click arriving while the adapter reports no rows.
                        if (adapter.getCount() > 0 && i >= 0) {
                            tanlanganOperator = adapter.getItem(i);
                            txt_operator.setText(tanlanganOperator.getNomi());
                            dialog.dismiss();
                        }
                    }
                });

                EditText edt_search = dialog.findViewById(R.id.edt_search);
                // Enter only hides the keyboard and is consumed; any other key passes through to
                // normal editing.
                edt_search.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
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
                        // If the last typed character is not a space, the filter gets the trimmed
                        // text (for example "  ab" becomes "ab"). A query ending in a space, such
                        // as "ab ", is passed on unchanged, and so is empty input.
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

        // This runs on the thread-pool executor so the fetch does not wait behind other AsyncTasks
        // queued on the default serial executor.
        btn_vishelka.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Vishelka_olish stanok_olish = new Vishelka_olish(shu_context);
                    stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        });

        // Same launch pattern as the multi-select fetch, but this task lets the user pick exactly
        // one item for mode "2".
        btn_vishelka_bez.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Vishelka_olish_bez stanok_olish = new Vishelka_olish_bez(shu_context);
                    stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        });

        btn_mahsulot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Products are requested for the chosen item's id, so without one the task
                    // would have nothing to send.
                    if (tanlanganVishelka == null) {
                        Splash.ShowSnackbar(shu_context, btn_vishelka_bez, "Илтимос станок танланг!");
                        return;
                    }

                    Mahsulot_olish stanok_olish = new Mahsulot_olish(shu_context);
                    stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        });

        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in a fixed order: the current mode's fields first, then operator,
                // then shift. The first failing check shows a snackbar anchored to the related
                // view and stops the save.
                if (qaysi_oyna.equals("1")) {
                    if (list_chips == null || list_chips.size() == 0) {
                        Splash.ShowSnackbar(shu_context, btn_vishelka, "Илтимос вышелка танланг!");
                        return;
                    }

                } else {
                    if (tanlanganVishelka == null) {
                        Splash.ShowSnackbar(shu_context, btn_vishelka_bez, "Илтимос вышелка танланг!");
                        return;
                    }

                    if (tanlanganMahsulot == null) {
                        Splash.ShowSnackbar(shu_context, btn_mahsulot, "Илтимос махсулот турини танланг!");
                        return;
                    }

                    // Netto only becomes non-zero through the keypad's OK button, which rejects
                    // zero; picking a product whose remainder is smaller than the netto resets it
                    // to 0.
                    if (olingan_miqdor == 0) {
                        Splash.ShowSnackbar(shu_context, edt_netto, "Илтимос нетто килосини киритинг!");
                        return;
                    }

                }

                if (tanlanganOperator == null) {
                    Splash.ShowSnackbar(shu_context, btn_operator, "Илтимос оператор танланг!");
                    return;
                }

                if (qaysi_smena.equals("")) {
                    Splash.ShowSnackbar(shu_context, btn_smena, "Илтимос смена танланг!");
                    return;
                }

                String jarayon = "Қадоқлаш", bolim = "Қадоқлаш бўлими";

                // Apostrophes become backticks, and '|' and '^' become '/'. The request built in
                // Saqlash_jonat uses '^' and '|' as separators, so a comment cannot add or split
                // fields.
                String izox = edt_izox.getText().toString().trim().replace("'", "`").replace("|", "/").replace("^", "/");

                // malumot is the plain-text summary stored with the document and in local history;
                // html_malumot holds the same four values for the confirmation shown by
                // Splash.Saqlash_dialog2.
                String malumot = String.format("Смена -> %s\nҚайси ойна -> %s\nОператор -> %s\nИзох -> %s",
                        qaysi_smena, qaysi_oyna, tanlanganOperator.getNomi(), izox);
                String html_malumot = String.format("<pre><strong>Смена -&gt;</strong> %s<br /><strong>Қайси ойна -&gt;</strong> %s<br /><strong>Оператор -&gt;</strong> %s<br /><strong>Изох -&gt;</strong> %s</pre>",
                        qaysi_smena, qaysi_oyna, tanlanganOperator.getNomi(), izox);

                Saqlash_jonat saqlash_jonat = new Saqlash_jonat(shu_context, izox, qaysi_smena, malumot, bolim, jarayon);
                // The task is not executed here; it is handed to Splash.Saqlash_dialog2 together
                // with the summary, and that helper decides when it runs.
                Splash.Saqlash_dialog2(shu_context, saqlash_jonat, bolim, user_fio, jarayon, html_malumot);
            }
        });

        edt_netto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keypad validates against bosh_qoldiq, which is only set once a product has
                // been chosen.
                if (tanlanganMahsulot == null) {
                    Splash.ShowSnackbar(shu_context, btn_mahsulot, "Илтимос махсулот турини танланг!");
                    return;
                }

                final Dialog dialog = new Dialog(shu_context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_raqam);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);

                ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                // Stored in a field because Toldirish writes to it; each opening rebinds the field
                // to the new dialog's view.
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

                txt_oyna_nomi.setText("Сим нетто миқдори (кг)");
                // The keypad starts from the netto currently shown, so further digits extend the
                // previous value.
                edt_raqam_miqdori.setText(edt_netto.getText().toString());

                // Every digit button delegates to Toldirish, which appends the digit and reformats
                // the display.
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

                            // A point is appended only when the text has none, so at most one
                            // decimal separator can be typed.
                            if (!raqam.contains(".")) {
                                edt_raqam_miqdori.setText(String.format("%s%s", edt_raqam_miqdori.getText().toString(),
                                        "."));
                            }
                        } catch (Exception e) {
                            Splash.XATOLIK_YOZISH(e, shu_context);
                        }
                    }
                });

                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The shown text is parsed by Splash.GetStringDouble and accepted only
                        // when 0 < value <= bosh_qoldiq. With a remainder of 40, entering 40
                        // leaves a remainder of 0, while 40.5 or 0 shows a snackbar and keeps the
                        // dialog open.
                        double miqdor = Splash.GetStringDouble(shu_context, edt_raqam_miqdori.getText().toString());

                        if ((miqdor > 0) && (miqdor <= bosh_qoldiq)) {
                            olingan_miqdor = miqdor;
                            // The remaining weight is recalculated only on accept, so closing the
                            // dialog any other way leaves the previous values.
                            oxirgi_qoldiq = bosh_qoldiq - olingan_miqdor;

                            edt_netto.setText(Decimal_formatter.getDecimalFormattedString(String.valueOf(miqdor)));
                            txt_qoldiq.setText(Decimal_formatter.getDecimalFormattedString(String.valueOf(oxirgi_qoldiq)));

                            dialog.dismiss();
                        } else {
                            Splash.ShowSnackbar(shu_context, edt_raqam_miqdori, "Илтимос нетто килосини тўғри киритинг!");
                        }
                    }
                });

                btn_x.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            String raqam = edt_raqam_miqdori.getText().toString();

                            // A single character, or none, resets to "0" rather than an empty
                            // string, so Toldirish can recognise the starting state.
                            if (raqam.length() <= 1) {
                                edt_raqam_miqdori.setText("0");
                            } else {
                                // The last character is dropped, then spaces are removed and
                                // commas become dots before reformatting; for example "123"
                                // becomes "12".
                                edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(
                                        (raqam.substring(0, raqam.length() - 1)).replace(" ", "").replace(",", ".")));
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
    }

    /**
     * Called by ChipsAdapter; it removes the entry by position from the shared list and redraws
     * all chips.
     */
    @Override
    public void onItemRemoved(int position) {
        list_chips.remove(position);
        adapterChips.notifyDataSetChanged();
    }

    /**
     * The user identity is reread on every resume, so the values sent and stored when saving come
     * from the current preferences; an update check is also started here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            SharedPreferences setting2 = getSharedPreferences(Splash.Shared_sozlama, Context.MODE_PRIVATE);
            user_id = setting2.getString("id", "");
            user_fio = setting2.getString("fio", "");

            new Splash.Check_update(shu_context).execute();
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }
    }

    /**
     * Appends one digit to the keypad text: a lone "0" counts as empty, so "0" plus "7" gives "7",
     * while "12" plus "3" gives "123". Spaces are stripped and commas turned into dots before
     * Decimal_formatter reformats the result.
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
     * Fetches the products for tanlanganVishelka and, on success, shows a single-choice list that
     * sets tanlanganMahsulot and recomputes the remainders.
     */
    private class Mahsulot_olish extends AsyncTask<String, String, String> {
        Prog_dialog dialog2;
        boolean tugadi = true;
        Context context;

        Mahsulot_olish(Context c) {
            context = c;
        }

        protected void onPreExecute() {
            try {
                // Runs on the UI thread before the background work, so the adapter never shows
                // products from a previous item while the new request is pending.
                mahsulot_list.clear();

                tugadi = true;
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                // Cancelling the progress dialog clears tugadi, which makes the polling loop in
                // doInBackground exit on its next check and return "no".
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

        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            // publishProgress in doInBackground arrives here on the UI thread and replaces the
            // progress dialog's text.
            dialog2.set_Text(progress[0]);
        }

        protected String doInBackground(String... param) {
            String k_a_j = "";
            try {
                // Insert_savol sends request code "7_3" with the item id and returns a key used
                // for polling; null, empty, "no_c" or "no" mean the request was not accepted, and
                // the task ends with "no".
                k_a_j = ConnectionClass.Insert_savol("7_3", tanlanganVishelka.getId(), context);

                if (k_a_j != null && !k_a_j.equals("") && !k_a_j.equals("no_c") && !k_a_j.equals("no")) {

                    publishProgress("Маълумот жўнатилди...");

                    // Each pass first checks connectivity and returns "inter" when offline. It
                    // then polls: "0" and "1" only update the progress text before polling again
                    // at once, null, "no" or "no_c" wait 500 ms and retry, and any other reply is
                    // treated as data.
                    while (tugadi) {
                        if (!Splash.i_s_o_n(context)) {
                            tugadi = false;
                            return "inter";
                        } else {
                            String qur = ConnectionClass.Get_javob(k_a_j, context);
                            if (qur != null && !qur.equals("no") && !qur.equals("no_c")) {
                                try {
                                    if (qur.equals("0")) {
                                        publishProgress("Сервер қабул қилмоқда...");
                                    } else if (qur.equals("1")) {
                                        publishProgress("Сервердан маълумот келмоқда...");
                                    } else {
                                        // Rows are '^'-separated, and the limit -1 keeps trailing
                                        // empty strings; "a~b~c~d^" yields "a~b~c~d" and an empty
                                        // string, and the empty string is skipped below along with
                                        // rows equal to "0".
                                        List<String> v_list = Arrays.asList(qur.split("\\^", -1));

                                        if (v_list.size() > 0) {
                                            for (int i = 0; i < v_list.size(); i++) {
                                                String qiy = v_list.get(i);

                                                try {
                                                    if (!qiy.equals("") && !qiy.equals("0")) {
                                                        // A product row needs at least four '~'-separated
                                                        // fields: id, name, partiya and remainder. For
                                                        // example "5~Wire~P12~40.5" becomes an entry shown
                                                        // as "Wire (P12)" with remainder "40.5"; rows with
                                                        // fewer fields are ignored.
                                                        List<String> javob = Arrays.asList(qiy.split("~", -1));

                                                        if (javob.size() > 3) {
                                                            // Single and double quotes in text fields are
                                                            // replaced with backticks before the values are
                                                            // stored.
                                                            String id = javob.get(0), nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                            String partiya = javob.get(2).replace("'", "`").replace("\"", "`");
                                                            String qoldiq = javob.get(3).replace("'", "`").replace("\"", "`");

                                                            mahsulot_list.add(new Volocheniya_stanok_list(id, nomi + " (" + partiya + ")", partiya, qoldiq));
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    // A failure on one row is logged and the loop
                                                    // continues, so one malformed row does not discard
                                                    // the others.
                                                    Splash.XATOLIK_YOZISH(e, context);
                                                }
                                            }

                                            // The first data reply ends polling with "ok", even if
                                            // no row was usable, in which case the picker opens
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
                    return "no";
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
                return "no";
            }
            return "no";
        }

        protected void onPostExecute(String result) {
            try {
                // The progress dialog is closed before branching, so it also disappears on failure
                // results.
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
                    final ListView gridView = dialog.findViewById(R.id.listView);
                    TextView txt_oyna_nomi = dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_oyna_nomi.setText("Махсулотлар рўйхати");

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    // The adapter is backed directly by mahsulot_list, the same list
                    // doInBackground filled.
                    final Volocheniya_stanok_adapter adapter = new Volocheniya_stanok_adapter(context, R.layout.item_sim, mahsulot_list);
                    gridView.setAdapter(adapter);

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            if (adapter.getCount() > 0 && i >= 0) {
                                tanlanganMahsulot = adapter.getItem(i);
                                txt_mahsulot.setText(tanlanganMahsulot.getNomi());
                                // Choosing a product replaces the remainder but keeps
                                // olingan_miqdor if it fits the new remainder; otherwise the netto
                                // is reset to 0. A kept netto is subtracted from the new remainder.
                                txt_vishelka_qoldiq.setText(tanlanganMahsulot.getQoldiq());

                                // Cleared first so that a failed parse leaves 0. A remainder of 0
                                // resets any positive netto below, and the keypad then rejects
                                // every value.
                                bosh_qoldiq = 0.00;

                                try {
                                    bosh_qoldiq = Splash.GetStringDouble(context, tanlanganMahsulot.getQoldiq());
                                } catch (Exception e) {
                                    Splash.XATOLIK_YOZISH(e, context);
                                }

                                // For example, a netto of 12.5 with a new remainder of 10 becomes
                                // 0 and shows 10, while a new remainder of 30 keeps 12.5 and shows
                                // 17.5.
                                if (olingan_miqdor > bosh_qoldiq) {
                                    olingan_miqdor = 0.00;
                                    edt_netto.setText("0");
                                }

                                oxirgi_qoldiq = bosh_qoldiq - olingan_miqdor;

                                txt_qoldiq.setText(Decimal_formatter.getDecimalFormattedString(String.valueOf(oxirgi_qoldiq)));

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
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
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
     * Fetches the items for mode "2" with request code "7_2" and no parameter; the picker allows
     * one choice, which becomes tanlanganVishelka.
     */
    private class Vishelka_olish_bez extends AsyncTask<String, String, String> {
        Prog_dialog dialog2;
        boolean tugadi = true;
        Context context;

        Vishelka_olish_bez(Context c) {
            context = c;
        }

        protected void onPreExecute() {
            try {
                // Both item tasks share vishelka_list, so clearing here also discards whatever the
                // multi-select fetch loaded.
                vishelka_list.clear();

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

        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            dialog2.set_Text(progress[0]);
        }

        protected String doInBackground(String... param) {
            String k_a_j = "";
            try {
                k_a_j = ConnectionClass.Insert_savol("7_2", "", context);

                if (k_a_j != null && !k_a_j.equals("") && !k_a_j.equals("no_c") && !k_a_j.equals("no")) {

                    publishProgress("Маълумот жўнатилди...");

                    while (tugadi) {
                        if (!Splash.i_s_o_n(context)) {
                            tugadi = false;
                            return "inter";
                        } else {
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

                                                        // An item row needs at least two fields, id and
                                                        // name; extra fields are ignored.
                                                        if (javob.size() > 1) {
                                                            String id = javob.get(0), nomi = javob.get(1).replace("'", "`").replace("\"", "`");

                                                            vishelka_list.add(new Volocheniya_stanok_list(id, nomi));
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
                    return "no";
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
                return "no";
            }
            return "no";
        }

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
                    final GridView gridView = dialog.findViewById(R.id.gridView);
                    TextView txt_oyna_nomi = dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_oyna_nomi.setText("Без Вышелкалар рўйхати");

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    final Volocheniya_stanok_adapter adapter = new Volocheniya_stanok_adapter(context, R.layout.item_vishelka, vishelka_list);
                    gridView.setAdapter(adapter);

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            if (adapter.getCount() > 0 && i >= 0) {
                                // Choosing an item clears the product and its remainder text,
                                // because products were fetched for the previous item; edt_netto,
                                // txt_qoldiq and the numeric fields keep their values until a
                                // product is picked again.
                                tanlanganVishelka = adapter.getItem(i);
                                txt_vishelka_bez.setText(tanlanganVishelka.getNomi());
                                tanlanganMahsulot = null;
                                txt_mahsulot.setText("");
                                txt_vishelka_qoldiq.setText("");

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
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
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
     * Fetches items with request code "7_1" for mode "1" and shows a multi-select grid; confirming
     * copies the checked entries into list_chips.
     */
    private class Vishelka_olish extends AsyncTask<String, String, String> {
        Prog_dialog dialog2;
        boolean tugadi = true;
        Context context;

        Vishelka_olish(Context c) {
            context = c;
        }

        protected void onPreExecute() {
            try {
                vishelka_list.clear();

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

        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            dialog2.set_Text(progress[0]);
        }

        protected String doInBackground(String... param) {
            String k_a_j = "";
            try {
                k_a_j = ConnectionClass.Insert_savol("7_1", "", context);

                if (k_a_j != null && !k_a_j.equals("") && !k_a_j.equals("no_c") && !k_a_j.equals("no")) {

                    publishProgress("Маълумот жўнатилди...");

                    while (tugadi) {
                        if (!Splash.i_s_o_n(context)) {
                            tugadi = false;
                            return "inter";
                        } else {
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

                                                        // A row needs at least seven fields: item id, name,
                                                        // katanka id, katanka name, partiya, brutto and
                                                        // netto. An empty string fills the sixth constructor
                                                        // argument.
                                                        if (javob.size() > 6) {
                                                            String vishelka_id = javob.get(0), nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                            String katanka_id = javob.get(2).replace("'", "`").replace("\"", "`");
                                                            String katanka_nomi = javob.get(3).replace("'", "`").replace("\"", "`");
                                                            String partiya = javob.get(4).replace("'", "`").replace("\"", "`");
                                                            String brutto = javob.get(5).replace("'", "`").replace("\"", "`");
                                                            String netto = javob.get(6).replace("'", "`").replace("\"", "`");

                                                            // New objects are created on every fetch, so checked
                                                            // flags from an earlier dialog do not carry over to
                                                            // this list.
                                                            vishelka_list.add(new Volocheniya_stanok_list(vishelka_id, nomi,
                                                                    katanka_id, katanka_nomi, partiya, "", brutto, netto));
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
                    return "no";
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
                return "no";
            }
            return "no";
        }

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
                    dialog.setContentView(R.layout.dialog_vishelka_tanlash);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    FButton btn_close = dialog.findViewById(R.id.btn_close);
                    FButton btn_saqlash = dialog.findViewById(R.id.btn_saqlash);
                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    final GridView gridView = dialog.findViewById(R.id.gridView);
                    TextView txt_oyna_nomi = dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_oyna_nomi.setText("Вышелкалар рўйхати");

                    btn_close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    // Vishelka_adapter shows the shared vishelka_list; the checked flags read by
                    // the confirm button are kept on those list entries.
                    final Vishelka_adapter adapter = new Vishelka_adapter(context, R.layout.item_vishelka_tanlash, vishelka_list);
                    gridView.setAdapter(adapter);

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
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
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

                    btn_saqlash.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The chip selection is rebuilt from scratch, so items left unchecked
                            // drop out of list_chips, and an empty result clears all chips while
                            // the dialog stays open with a snackbar.
                            list_chips.clear();

                            for (Volocheniya_stanok_list v : vishelka_list) {
                                if (v.isChecked()) {
                                    list_chips.add(v);
                                }
                            }

                            if (list_chips.size() > 0) {
                                adapterChips.notifyDataSetChanged();
                                dialog.dismiss();
                            } else {
                                adapterChips.notifyDataSetChanged();
                                Splash.ShowSnackbar(shu_context, gridView, "Илтимос вышелка танланг!");
                            }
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
     * Sends the completed record: it builds the request for the current mode, submits it with
     * Insert_document, and on success logs it to local history and closes the activity.
     */
    private class Saqlash_jonat extends AsyncTask<String, String, String> {
        Prog_dialog dialog2;
        boolean tugadi = true;
        String jarayon = "", bolim = "", malumot = "", doc_vaqti = "", izox = "";
        Context context;
        String smena;

        /**
         * The UI values are captured when the save button builds the task; the mode, selections
         * and netto are read from the activity fields only when doInBackground runs.
         */
        Saqlash_jonat(Context c, String izox2, String qaysi_smena, String m, String b, String j) {
            context = c;
            izox = izox2;
            smena = qaysi_smena;
            malumot = m;
            bolim = b;
            jarayon = j;
        }

        protected void onPreExecute() {
            try {
                tugadi = true;
                // Cancelling this progress dialog sets tugadi, but doInBackground never reads the
                // flag, so a submission already started still completes.
                dialog2 = new Prog_dialog(context, "Маълумот сақланмоқда...", false);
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

        protected String doInBackground(String... param) {
            try {
                String sorov;
                if (qaysi_oyna.equals("1")) {
                    // Each chip contributes five '#'-separated fields ending in '@': id, katanka
                    // id, artikul, brutto and netto. Two chips give "a#b#c#d#e@f#g#h#i#j@".
                    String vishelkalar = "";
                    for (Volocheniya_stanok_list chips : list_chips) {
                        vishelkalar += chips.getId() + "#" + chips.getKatanka_id() + "#" + chips.getArtikul() +
                                "#" + chips.getBrutto() + "#" + chips.getNetto() + "@";
                    }

                    // The request code is followed by '^' and then '|'-separated fields: shift,
                    // user id, chip block, operator id and comment.
                    sorov = "77_1^" + qaysi_smena + "|" + user_id + "|" + vishelkalar + "|" + tanlanganOperator.getId() + "|" + izox;
                } else {
                    // Mode "2" sends olingan_miqdor as Java prints a double, for example 12.5
                    // becomes "12.5". The save checks let no netto of 0.0 through.
                    sorov = "77_2^" + qaysi_smena + "|" + user_id + "|" + tanlanganVishelka.getId() + "|" + tanlanganMahsulot.getId()
                            + "|" + tanlanganMahsulot.getTarasi() + "|" + olingan_miqdor + "|" + tanlanganOperator.getId() + "|" + izox;
                }

                try {
                    // Insert_document also receives the user name, section, process and summary.
                    // Its non-empty reply, when not "no" or "no_c", counts as success and is kept
                    // as doc_vaqti for the local history row.
                    String k_a_j = ConnectionClass.Insert_document(sorov, user_fio, bolim, jarayon, malumot, context);

                    if (k_a_j != null && !k_a_j.equals("") && !k_a_j.equals("no_c") && !k_a_j.equals("no")) {
                        doc_vaqti = k_a_j;
                        return "ok";
                    }
                } catch (Exception e) {
                    // Errors are logged and control falls through to "no", which the UI reports
                    // with the generic connection snackbar.
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, shu_context);
            }
            return "no";
        }

        protected void onPostExecute(String result) {
            try {
                if (dialog2 != null) {
                    dialog2.dismiss();
                }

                // On success, Splash.Doc_saqlandi receives the summary, and a history row is
                // inserted with bound parameters in the order user id, name, section, process,
                // summary and doc_vaqti; the NULL Id lets the database assign the key.
                if (result.equals("ok")) {
                    Splash.Doc_saqlandi(malumot);

                    Splash.Mal_ulanish(context);
                    String query = ("INSERT INTO " + Splash.tb_tarixi + " (Id, user_id, fio, bolim, jarayon, malumot, vaqti) VALUES (NULL, ?, ?, ?, ?, ?, ?)");
                    try {
                        Splash.sDBHPR.m_q_sh_6_t_k(user_id, user_fio, bolim, jarayon, malumot, doc_vaqti, query);
                    } catch (Exception e) {
                        // A failed local insert is only logged; the server save already succeeded,
                        // so the success toast and finish still follow.
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    Splash.Mal_uzish();

                    // The application context is used because the activity finishes right after,
                    // and the toast stays visible on the screen that comes next.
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
