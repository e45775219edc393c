/*
 * Builds and sends one record made of a chosen material, its amount, a shift, an operator and an
 * optional stanok. The material and stanok lists come through ConnectionClass in AsyncTasks. Each
 * task submits a request and polls for the answer every 500 ms while none is ready. It parses
 * caret- and tilde-separated records into material_list or stanok_list, then opens a picker dialog
 * on the UI thread. Picks are held in the tanlangan* fields, the amount in material_miqdori and
 * the shift in qaysi_smena. The save handler checks these in a fixed order before building a
 * Saqlash_jonat task, which reads the same fields again in the background to build its
 * pipe-separated request.
 */
package com.valmera.gold_valley_zavod.Fosfat.yog_quyish;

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

public class FosfatYogQuyish extends AppCompatActivity {

    CardView btn_material;
    CardView btn_operator;
    ImageView btn_ortga;
    FButton btn_saqlash;
    LinearLayout btn_smena;
    LinearLayout btn_smena_1;
    LinearLayout btn_smena_2;
    LinearLayout btn_smena_3;
    CardView btn_stanok;
    /**
     * Free-text note; Saqlash_jonat reads it on the UI thread in onPreExecute and appends it as
     * the last request field, so it may be empty.
     */
    EditText edt_izox;
    TextView edt_miqdori;
    /**
     * Amount text inside the keypad dialog; it stays null until that dialog is first opened and is
     * rebound each time it opens, and Toldirish and every keypad button write to whichever dialog
     * is current.
     */
    TextView edt_raqam_miqdori;
    /**
     * The activity itself, kept as a Context for dialogs, database access and error logging from
     * listeners and inner tasks.
     */
    Activity shu_context;
    /**
     * Created in onCreate and used by onTouchEvent, so it must exist before the first touch
     * reaches the activity.
     */
    private SwipeBackController swipeBackController;
    TextView txt_material;
    TextView txt_operator;
    TextView txt_qoldiq;
    TextView txt_stanok;
    /**
     * Filled by Stanok_olish in the background and handed directly to the picker adapter, so its
     * contents are what the grid shows; cleared at the start of each load.
     */
    public ArrayList<Volocheniya_stanok_list> stanok_list = new ArrayList<>();
    /**
     * Same role as stanok_list for Mahsulot_olish; each entry also carries the qoldiq value shown
     * in txt_qoldiq after a pick.
     */
    public ArrayList<Volocheniya_stanok_list> material_list = new ArrayList<>();
    /**
     * Empty means no shift chosen and blocks saving; the shift buttons set it to "1", "2" or "3".
     */
    String qaysi_smena = "";
    MalumotRoyhList tanlanganOperator = null;
    /**
     * Optional pick; when it stays null the save request sends "0" in its place.
     */
    Volocheniya_stanok_list tanlanganStanok = null;
    Volocheniya_stanok_list tanlanganMaterial = null;
    /**
     * Both user fields are reloaded from shared preferences in every onResume, with "" when a key
     * is missing.
     */
    String user_id = "";
    String user_fio = "";
    /**
     * Zero means no amount has been entered: the save handler refuses 0.0, and the keypad OK
     * button stores only values above zero.
     */
    double material_miqdori = 0.0d;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each touch goes to the swipe controller first; when the controller reports it consumed
        // the event, the activity's default handling is skipped.
        if (swipeBackController.processEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fosfat_yog_quyish);

        shu_context = this;
        swipeBackController = new SwipeBackController(FosfatYogQuyish.this);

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
            public void onClick(View v) {
                FosfatYogQuyish.this.finish();
            }
        });
        // The three shift buttons act as a radio group: every click resets all three backgrounds,
        // so only the clicked one shows its selected drawable, then records that shift.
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
        // Builds the operator picker from the local operator table, reading it synchronously on
        // the UI thread each time the button is pressed.
        btn_operator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(FosfatYogQuyish.this.shu_context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                // Feature 1 is FEATURE_NO_TITLE and ColorDrawable(0) is fully transparent, so only
                // the custom layout's own background is visible.
                dialog.requestWindowFeature(1);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(0));
                dialog.setContentView(R.layout.dialog_royh);
                // Back can close the dialog, but a touch outside it cannot, so a stray tap does
                // not lose the list.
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
                final MalumotRoyhAdapter adapter = new MalumotRoyhAdapter(FosfatYogQuyish.this.shu_context, R.layout.item_royh, malumotList);
                gridView.setAdapter(adapter);
                // Column 0 is read as the id and column 1 as the shown name for each row below.
                String sql = "SELECT user_id, fio FROM " + Splash.tb_operator;
                Splash.Mal_ulanish(FosfatYogQuyish.this.shu_context);
                Cursor cursor = Splash.sDBHPR.getData(sql);
                // The count check must come before the do-while, because the loop body reads a row
                // before testing moveToNext and an empty cursor has no row to read.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        String Id = cursor.getString(0);
                        String nomi = cursor.getString(1);
                        malumotList.add(new MalumotRoyhList(Id, nomi));
                    } while (cursor.moveToNext());
                }
                // The cursor is closed whether or not it held rows, and only then does
                // Splash.Mal_uzish end the database access that Splash.Mal_ulanish began.
                if (cursor != null) {
                    cursor.close();
                }
                Splash.Mal_uzish();
                // The list was filled after the adapter was attached, so the adapter must be told
                // its data changed.
                adapter.notifyDataSetChanged();
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The guard skips clicks when the filtered list is empty or the position
                        // is invalid; getItem works on the adapter, so a click in a filtered view
                        // still picks the shown row.
                        if (adapter.getCount() > 0 && position >= 0) {
                            FosfatYogQuyish.this.tanlanganOperator = adapter.getItem(position);
                            FosfatYogQuyish.this.txt_operator.setText(FosfatYogQuyish.this.tanlanganOperator.getNomi());
                            dialog.dismiss();
                        }
                    }
                });
                EditText edt_search = dialog.findViewById(R.id.edt_search);
                edt_search.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // 0 is ACTION_DOWN and 66 is KEYCODE_ENTER: only an Enter press hides the
                        // keyboard and is consumed, and every other key passes through to the
                        // field.
                        if (event.getAction() != 0 || keyCode != 66) {
                            return false;
                        }
                        Splash.hideKeyboard(FosfatYogQuyish.this.shu_context);
                        return true;
                    }
                });
                edt_search.addTextChangedListener(new TextWatcher() {
                    public void afterTextChanged(Editable s) {
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Text with a trailing space is filtered as typed, while other text is
                        // trimmed first. For example, "  ab" filters by "ab" and "ab " filters by
                        // "ab ". Empty text takes the else branch and filters by "".
                        if (s.length() > 0 && !s.toString().substring(s.length() - 1).equals(" ")) {
                            adapter.getFilter().filter(s.toString().trim());
                        } else {
                            adapter.getFilter().filter(s);
                        }
                    }
                });
                dialog.show();
            }
        });
        btn_stanok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Running on THREAD_POOL_EXECUTOR lets this load proceed alongside other
                    // AsyncTasks instead of queueing behind them on the default serial executor.
                    Stanok_olish stanok_olish = new Stanok_olish(FosfatYogQuyish.this.shu_context);
                    stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, FosfatYogQuyish.this.shu_context);
                }
            }
        });
        btn_material.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Mahsulot_olish stanok_olish = new Mahsulot_olish(FosfatYogQuyish.this.shu_context);
                    stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, FosfatYogQuyish.this.shu_context);
                }
            }
        });
        edt_miqdori.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keypad dialog opens only after a material is chosen; otherwise a snackbar is
                // anchored to the material button and the click ends here.
                if (FosfatYogQuyish.this.tanlanganMaterial == null) {
                    Context context = FosfatYogQuyish.this.shu_context;
                    Splash.ShowSnackbar(context, FosfatYogQuyish.this.btn_material, "Илтимос материал танланг!");
                    return;
                }
                final Dialog dialog = new Dialog(FosfatYogQuyish.this.shu_context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                dialog.requestWindowFeature(1);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(0));
                dialog.setContentView(R.layout.dialog_raqam);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);
                ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                // Rebinding the field to this dialog's view is what makes Toldirish and the keypad
                // handlers below edit the newly opened dialog.
                FosfatYogQuyish.this.edt_raqam_miqdori = dialog.findViewById(R.id.edt_miqdori);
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
                final Button btn_ok = dialog.findViewById(R.id.btn_ok);
                Button btn_nuqta = dialog.findViewById(R.id.btn_nuqta);
                ((TextView) dialog.findViewById(R.id.txt_oyna_nomi)).setText("Брак материал миқдори");
                // The dialog starts from the currently displayed amount, so typing continues that
                // number; Toldirish strips spaces and commas, which undoes any formatting in that
                // text.
                FosfatYogQuyish.this.edt_raqam_miqdori.setText(FosfatYogQuyish.this.edt_miqdori.getText().toString());
                // Every digit key goes through Toldirish, so all of them share its rule of
                // replacing a lone "0".
                btn_0.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        FosfatYogQuyish.this.Toldirish("0");
                    }
                });
                btn_1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        FosfatYogQuyish.this.Toldirish("1");
                    }
                });
                btn_2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        FosfatYogQuyish.this.Toldirish("2");
                    }
                });
                btn_3.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        FosfatYogQuyish.this.Toldirish("3");
                    }
                });
                btn_4.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        FosfatYogQuyish.this.Toldirish("4");
                    }
                });
                btn_5.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        FosfatYogQuyish.this.Toldirish("5");
                    }
                });
                btn_6.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        FosfatYogQuyish.this.Toldirish("6");
                    }
                });
                btn_7.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        FosfatYogQuyish.this.Toldirish("7");
                    }
                });
                btn_8.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        FosfatYogQuyish.this.Toldirish("8");
                    }
                });
                btn_9.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        FosfatYogQuyish.this.Toldirish("9");
                    }
                });
                btn_nuqta.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            String raqam = FosfatYogQuyish.this.edt_raqam_miqdori.getText().toString();
                            // A dot is appended only if none is present: "12" becomes "12.", and
                            // "12.5" is left unchanged, so at most one decimal point can be
                            // entered.
                            if (!raqam.contains(".")) {
                                FosfatYogQuyish.this.edt_raqam_miqdori.setText(String.format("%s%s", FosfatYogQuyish.this.edt_raqam_miqdori.getText().toString(), "."));
                            }
                        } catch (Exception e) {
                            Splash.XATOLIK_YOZISH(e, FosfatYogQuyish.this.shu_context);
                        }
                    }
                });
                btn_ok.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The typed text is converted through Splash.GetStringDouble. Only a value
                        // above zero is accepted, so a "0" entry is refused with a snackbar on the
                        // OK button and the dialog stays open.
                        double sim_brak = Splash.GetStringDouble(FosfatYogQuyish.this.shu_context, FosfatYogQuyish.this.edt_raqam_miqdori.getText().toString());
                        if (sim_brak > 0.0d) {
                            // The raw double is kept for the save request, while the screen shows
                            // the formatted text of String.valueOf, so 12.5 is formatted from
                            // "12.5".
                            FosfatYogQuyish.this.material_miqdori = sim_brak;
                            FosfatYogQuyish.this.edt_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.valueOf(sim_brak)));
                            dialog.dismiss();
                            return;
                        }
                        Splash.ShowSnackbar(FosfatYogQuyish.this.shu_context, btn_ok, "Илтимос миқдорни киритинг!");
                    }
                });
                btn_x.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            String raqam = FosfatYogQuyish.this.edt_raqam_miqdori.getText().toString();
                            // Deleting from a one-character value resets it to "0" rather than
                            // leaving it empty. For example, "5" becomes "0" and "125" becomes
                            // "12". The shortened text is cleaned of spaces and commas and
                            // formatted again.
                            if (raqam.length() <= 1) {
                                FosfatYogQuyish.this.edt_raqam_miqdori.setText("0");
                            } else {
                                FosfatYogQuyish.this.edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(raqam.substring(0, raqam.length() - 1).replace(" ", "").replace(",", ".")));
                            }
                        } catch (Exception e) {
                            Splash.XATOLIK_YOZISH(e, FosfatYogQuyish.this.shu_context);
                        }
                    }
                });
                btn_ortga.setOnClickListener(new View.OnClickListener() {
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
                // Checks run in this order: material, amount, operator, then shift. Each failure
                // anchors its snackbar to the related control, and only the first missing item is
                // reported. The stanok is not checked, because it is optional.
                if (FosfatYogQuyish.this.tanlanganMaterial == null) {
                    Context context = FosfatYogQuyish.this.shu_context;
                    Splash.ShowSnackbar(context, FosfatYogQuyish.this.btn_material, "Илтимос материал танланг!");
                } else if (FosfatYogQuyish.this.material_miqdori == 0.0d) {
                    Context context2 = FosfatYogQuyish.this.shu_context;
                    Splash.ShowSnackbar(context2, FosfatYogQuyish.this.edt_miqdori, "Илтимос миқдорни киритинг!");
                } else if (FosfatYogQuyish.this.tanlanganOperator == null) {
                    Context context3 = FosfatYogQuyish.this.shu_context;
                    Splash.ShowSnackbar(context3, FosfatYogQuyish.this.btn_operator, "Илтимос оператор танланг!");
                } else if (FosfatYogQuyish.this.qaysi_smena.equals("")) {
                    Context context4 = FosfatYogQuyish.this.shu_context;
                    Splash.ShowSnackbar(context4, FosfatYogQuyish.this.btn_smena, "Илтимос смена танланг!");
                } else {
                    String jarayon = "Материал сарфи";
                    String bolim = "Фосфатизация";
                    // The same four values are built as plain text for the request and as escaped
                    // HTML for the dialog. %s on a Double prints Java's double text, so 3 appears
                    // as "3.0" and 12.5 as "12.5".
                    String malumot = String.format("Материал -> %s\nМиқдори -> %s\nСмена -> %s\nОператор -> %s", FosfatYogQuyish.this.tanlanganMaterial.getNomi(), Double.valueOf(FosfatYogQuyish.this.material_miqdori), FosfatYogQuyish.this.qaysi_smena, FosfatYogQuyish.this.tanlanganOperator.getNomi());
                    String html_malumot = String.format("<pre><strong>Материал -&gt;</strong> %s<br /><strong>Миқдори -&gt;</strong> %s<br /><strong>Смена -&gt;</strong> %s<br /><strong>Оператор -&gt;</strong> %s</pre>", FosfatYogQuyish.this.tanlanganMaterial.getNomi(), Double.valueOf(FosfatYogQuyish.this.material_miqdori), FosfatYogQuyish.this.qaysi_smena, FosfatYogQuyish.this.tanlanganOperator.getNomi());
                    // The task is created but not started here; it is handed, unstarted, to
                    // Splash.Saqlash_dialog2 together with the HTML summary and the user's name.
                    Saqlash_jonat saqlash_jonat = new Saqlash_jonat(FosfatYogQuyish.this.shu_context, FosfatYogQuyish.this.qaysi_smena, malumot, bolim, jarayon);
                    Splash.Saqlash_dialog2(FosfatYogQuyish.this.shu_context, saqlash_jonat, bolim, FosfatYogQuyish.this.user_fio, jarayon, html_malumot);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Mode 0 is MODE_PRIVATE; reloading on every resume keeps user_id and user_fio current
            // before any save builds its request.
            SharedPreferences setting2 = getSharedPreferences(Splash.Shared_sozlama, 0);
            this.user_id = setting2.getString("id", "");
            this.user_fio = setting2.getString("fio", "");
            // execute() runs this on the default serial executor, unlike the list loaders, which
            // use the thread pool.
            new Splash.Check_update(this.shu_context).execute(new String[0]);
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, this.shu_context);
        }
    }

    /**
     * Appends one typed digit to the keypad text. A lone "0" is dropped first so that it does not
     * lead the number. Spaces are removed and commas become dots before formatting. For example,
     * "0" plus "5" gives "5", and "1 23" plus "4" is cleaned to "1234" before Decimal_formatter
     * reformats it.
     */
    private void Toldirish(String raqam) {
        try {
            String eski = this.edt_raqam_miqdori.getText().toString();
            if (eski.equals("0")) {
                eski = "";
            }
            this.edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s%s", new Object[]{eski, raqam}).replace(" ", "").replace(",", ".")));
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, this.shu_context);
        }
    }

    /**
     * Sends the finished record in the background and, on success, logs it to the local history
     * table and closes the activity.
     */
    private class Saqlash_jonat extends AsyncTask<String, String, String> {
        Context context;
        Prog_dialog dialog2;
        String izox = "";
        String smena;
        boolean tugadi = true;
        String jarayon = "";
        String bolim = "";
        String malumot = "";
        /**
         * Holds the successful reply from Insert_document, which becomes the vaqti column of the
         * local history row.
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
                // The note is read here on the UI thread, because doInBackground runs off the main
                // thread and must not read views.
                this.izox = FosfatYogQuyish.this.edt_izox.getText().toString();
                this.tugadi = true;
                this.dialog2 = new Prog_dialog(this.context, "Маълумот сақланмоқда...", false);
                this.dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        Saqlash_jonat.this.tugadi = false;
                    }
                });
                this.dialog2.show();
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, this.context);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The request is the fixed prefix followed by pipe-separated fields: shift, user
                // id, stanok id or "0", material id, amount, operator id and note. For example,
                // shift "2", user "15", no stanok, material "7", amount 12.5, operator "3" and
                // note "ok" give "88_1^4|2|15|0|7|12.5|3|ok".
                String sorov = "88_1^4" + String.format("|%s|%s|%s|%s|%s|%s", new Object[]{FosfatYogQuyish.this.qaysi_smena, FosfatYogQuyish.this.user_id, FosfatYogQuyish.this.tanlanganStanok != null ? FosfatYogQuyish.this.tanlanganStanok.getId() : "0", FosfatYogQuyish.this.tanlanganMaterial.getId(), Double.valueOf(FosfatYogQuyish.this.material_miqdori), FosfatYogQuyish.this.tanlanganOperator.getId()}) + "|" + this.izox;
                try {
                    String k_a_j = ConnectionClass.Insert_document(sorov, FosfatYogQuyish.this.user_fio, this.bolim, this.jarayon, this.malumot, this.context);
                    // Success means a reply that is neither null, empty, "no_c" nor "no"; any
                    // other reply is kept as doc_vaqti and reported as "ok".
                    if (k_a_j != null && !k_a_j.equals("") && !k_a_j.equals("no_c") && !k_a_j.equals("no")) {
                        this.doc_vaqti = k_a_j;
                        return "ok";
                    }
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, FosfatYogQuyish.this.shu_context);
                }
            } catch (Exception e2) {
                Splash.XATOLIK_YOZISH(e2, FosfatYogQuyish.this.shu_context);
            }
            // Every failure, thrown or returned, falls through to "no", which onPostExecute turns
            // into the connection snackbar.
            return "no";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                Prog_dialog prog_dialog = this.dialog2;
                // The progress dialog is dismissed before the result is handled, so it closes on
                // every outcome.
                if (prog_dialog != null) {
                    prog_dialog.dismiss();
                }
                if (result.equals("ok")) {
                    Splash.Doc_saqlandi(this.malumot);
                    Splash.Mal_ulanish(this.context);
                    // Id is passed as NULL so that the database assigns it, and the six
                    // placeholders are bound in the same order as the columns listed.
                    String sql = "INSERT INTO " + Splash.tb_tarixi + " (Id, user_id, fio, bolim, jarayon, malumot, vaqti) VALUES (NULL, ?, ?, ?, ?, ?, ?)";
                    try {
                        Splash.sDBHPR.m_q_sh_6_t_k(FosfatYogQuyish.this.user_id, FosfatYogQuyish.this.user_fio, this.bolim, this.jarayon, this.malumot, this.doc_vaqti, sql);
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, FosfatYogQuyish.this.shu_context);
                    }
                    Splash.Mal_uzish();
                    // The toast uses the application context, so it stays visible after finish()
                    // closes this activity on the next line.
                    Toast.makeText(FosfatYogQuyish.this.getApplicationContext(), "Муваффаққиятли сақланди!", Toast.LENGTH_SHORT).show();
                    FosfatYogQuyish.this.finish();
                } else if (result.equals("inter")) {
                    Snackbar.make(FosfatYogQuyish.this.btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT).show();
                } else {
                    Snackbar.make(FosfatYogQuyish.this.btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT).show();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, this.context);
            }
        }
    }

    /**
     * Loads the material list: it submits a request, polls for the reply, parses the records into
     * material_list and then shows a searchable list picker.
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
                // Clearing before every load stops repeated button presses from piling duplicate
                // entries into the shared list.
                FosfatYogQuyish.this.material_list.clear();
                this.tugadi = true;
                this.dialog2 = new Prog_dialog(this.context, "Маълумот жўнатилмоқда...", true);
                this.dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the progress dialog clears tugadi, which ends the polling
                        // loop in doInBackground on its next check, returning "no".
                        Mahsulot_olish.this.tugadi = false;
                    }
                });
                this.dialog2.show();
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, this.context);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Runs on the UI thread, so the background loop changes the progress text only through
            // publishProgress.
            this.dialog2.set_Text(values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                String k_a_j = ConnectionClass.Insert_savol("8_2", "4", this.context);
                // A null, empty, "no_c" or "no" answer to the initial request ends the task at
                // once with "no", before any polling starts.
                if (k_a_j == null || k_a_j.equals("") || k_a_j.equals("no_c") || k_a_j.equals("no")) {
                    return "no";
                }
                publishProgress(new String[]{"Маълумот жўнатилди..."});
                // Poll the server until the answer arrives or the dialog is cancelled
                while (this.tugadi) {
                    // Connectivity is checked on every pass, so losing it ends polling with
                    // "inter" instead of waiting until the user cancels.
                    if (!Splash.i_s_o_n(this.context)) {
                        this.tugadi = false;
                        return "inter";
                    }
                    String qur = ConnectionClass.Get_javob(k_a_j, this.context);
                    if (qur == null || qur.equals("no") || qur.equals("no_c")) {
                        // A null or "no"/"no_c" reply means the answer is not ready yet. Waiting
                        // 500 ms before the next poll stops the loop from hammering the server.
                        // The loop ends only on cancel, lost connectivity or a data reply.
                        Thread.sleep(500);
                    } else {
                        try {
                            // The replies "0" and "1" are progress states: they only update the
                            // dialog text, and the loop polls again without the 500 ms pause.
                            if (qur.equals("0")) {
                                publishProgress(new String[]{"Сервер қабул қилмоқда..."});
                            } else if (qur.equals("1")) {
                                publishProgress(new String[]{"Сервердан маълумот келмоқда..."});
                            } else {
                                // The limit -1 keeps empty trailing parts. For example, "7~A~12^"
                                // splits into "7~A~12" and "", and the empty part is then skipped.
                                List<String> v_list = Arrays.asList(qur.split("\\^", -1));
                                if (v_list.size() > 0) {
                                    for (int i = 0; i < v_list.size(); i++) {
                                        String qiy = v_list.get(i);
                                        try {
                                            if (!qiy.equals("")) {
                                                // An entry of exactly "0" carries no record and is
                                                // skipped, like an empty entry.
                                                if (!qiy.equals("0")) {
                                                    List<String> javob = Arrays.asList(qiy.split("~", -1));
                                                    // A material record needs at least three
                                                    // tilde-separated parts: id, name and qoldiq. For
                                                    // example, "7~A~12" adds id "7", name "A" and qoldiq
                                                    // "12", while a two-part entry is silently dropped.
                                                    if (javob.size() > 2) {
                                                        // Single and double quotes in the text parts are
                                                        // replaced with backticks before they are stored and
                                                        // shown.
                                                        String qoldiq = javob.get(2).replace("'", "`").replace("\"", "`");
                                                        String stanok_id = javob.get(0);
                                                        FosfatYogQuyish.this.material_list.add(new Volocheniya_stanok_list(stanok_id, javob.get(1).replace("'", "`").replace("\"", "`"), qoldiq));
                                                    }
                                                }
                                            }
                                        } catch (Exception er) {
                                            // A bad entry is logged and skipped, so one broken
                                            // record does not discard the rest of the reply.
                                            Splash.XATOLIK_YOZISH(er, this.context);
                                        }
                                    }
                                    // "ok" is returned once the whole reply is parsed, even if no
                                    // entry passed the checks, in which case the picker opens with
                                    // an empty list.
                                    return "ok";
                                }
                                this.tugadi = false;
                            }
                        } catch (Exception er2) {
                            Splash.XATOLIK_YOZISH(er2, this.context);
                        }
                    }
                }
                return "no";
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, this.context);
                return "no";
            }
        }

        /**
         * Dismissing the dialog has its own try, so a failure there still lets the result be
         * handled below.
         */
        @Override
        protected void onPostExecute(String result) {
            try {
                Prog_dialog prog_dialog = this.dialog2;
                if (prog_dialog != null) {
                    prog_dialog.dismiss();
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, this.context);
            }
            try {
                if (result.equals("ok")) {
                    final Dialog dialog = new Dialog(this.context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                    dialog.requestWindowFeature(1);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(0));
                    dialog.setContentView(R.layout.dialog_simlar);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);
                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    ListView gridView = dialog.findViewById(R.id.listView);
                    ((TextView) dialog.findViewById(R.id.txt_oyna_nomi)).setText("Материаллар рўйхати");
                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    // The adapter wraps the shared material_list directly, so filtering and picks
                    // work on the entries parsed in doInBackground.
                    final Volocheniya_stanok_adapter adapter = new Volocheniya_stanok_adapter(this.context, R.layout.item_sim, FosfatYogQuyish.this.material_list);
                    gridView.setAdapter(adapter);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (adapter.getCount() > 0 && position >= 0) {
                                // A pick fills both the material name and its qoldiq text; it also
                                // unlocks the amount keypad and the material check on save.
                                FosfatYogQuyish.this.tanlanganMaterial = adapter.getItem(position);
                                FosfatYogQuyish.this.txt_material.setText(FosfatYogQuyish.this.tanlanganMaterial.getNomi());
                                FosfatYogQuyish.this.txt_qoldiq.setText(FosfatYogQuyish.this.tanlanganMaterial.getQoldiq());
                                dialog.dismiss();
                            }
                        }
                    });
                    EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if (event.getAction() != 0 || keyCode != 66) {
                                return false;
                            }
                            Splash.hideKeyboard(Mahsulot_olish.this.context);
                            return true;
                        }
                    });
                    edt_search.addTextChangedListener(new TextWatcher() {
                        public void afterTextChanged(Editable s) {
                        }

                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            if (s.length() > 0 && !s.toString().substring(s.length() - 1).equals(" ")) {
                                adapter.getFilter().filter(s.toString().trim());
                            } else {
                                adapter.getFilter().filter(s);
                            }
                        }
                    });
                    dialog.show();
                } else if (result.equals("inter")) {
                    Snackbar.make(FosfatYogQuyish.this.btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT).show();
                } else {
                    Snackbar.make(FosfatYogQuyish.this.btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT).show();
                }
            } catch (Exception er2) {
                Splash.XATOLIK_YOZISH(er2, this.context);
            }
        }
    }

    /**
     * Works like Mahsulot_olish but with its own request code and stanok_list, records of two
     * parts, and a grid picker instead of a list.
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
                // Cleared before each load so that reopening the picker does not duplicate the
                // stanok entries.
                FosfatYogQuyish.this.stanok_list.clear();
                this.tugadi = true;
                this.dialog2 = new Prog_dialog(this.context, "Маълумот жўнатилмоқда...", true);
                this.dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        Stanok_olish.this.tugadi = false;
                    }
                });
                this.dialog2.show();
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, this.context);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            this.dialog2.set_Text(values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Only the first argument differs from the material request, which is how the two
                // loaders ask for different lists.
                String k_a_j = ConnectionClass.Insert_savol("8_1", "4", this.context);
                if (k_a_j == null || k_a_j.equals("") || k_a_j.equals("no_c") || k_a_j.equals("no")) {
                    return "no";
                }
                publishProgress(new String[]{"Маълумот жўнатилди..."});
                // Poll the server until the answer arrives or the dialog is cancelled
                while (this.tugadi) {
                    if (!Splash.i_s_o_n(this.context)) {
                        this.tugadi = false;
                        return "inter";
                    }
                    String qur = ConnectionClass.Get_javob(k_a_j, this.context);
                    // A reply that is not ready waits 500 ms before the next poll; cancellation or
                    // lost connectivity is noticed only at the top of the loop.
                    if (qur == null || qur.equals("no") || qur.equals("no_c")) {
                        Thread.sleep(500);
                    } else {
                        try {
                            if (qur.equals("0")) {
                                publishProgress(new String[]{"Сервер қабул қилмоқда..."});
                            } else if (qur.equals("1")) {
                                publishProgress(new String[]{"Сервердан маълумот келмоқда..."});
                            } else {
                                List<String> v_list = Arrays.asList(qur.split("\\^", -1));
                                if (v_list.size() > 0) {
                                    for (int i = 0; i < v_list.size(); i++) {
                                        String qiy = v_list.get(i);
                                        try {
                                            if (!qiy.equals("")) {
                                                if (!qiy.equals("0")) {
                                                    List<String> javob = Arrays.asList(qiy.split("~", -1));
                                                    // A stanok record needs at least two parts, id and
                                                    // name. For example, "4~B" adds id "4" and name "B",
                                                    // and any extra parts are ignored.
                                                    if (javob.size() > 1) {
                                                        FosfatYogQuyish.this.stanok_list.add(new Volocheniya_stanok_list(javob.get(0), javob.get(1).replace("'", "`").replace("\"", "`")));
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            Splash.XATOLIK_YOZISH(e, this.context);
                                        }
                                    }
                                    return "ok";
                                }
                                this.tugadi = false;
                            }
                        } catch (Exception er) {
                            Splash.XATOLIK_YOZISH(er, this.context);
                        }
                    }
                }
                return "no";
            } catch (Exception e2) {
                Splash.XATOLIK_YOZISH(e2, this.context);
                return "no";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                Prog_dialog prog_dialog = this.dialog2;
                if (prog_dialog != null) {
                    prog_dialog.dismiss();
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, this.context);
            }
            try {
                if (result.equals("ok")) {
                    final Dialog dialog = new Dialog(this.context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                    dialog.requestWindowFeature(1);
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(0));
                    dialog.setContentView(R.layout.dialog_bosh_stanok);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);
                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    GridView gridView = dialog.findViewById(R.id.gridView);
                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    // The grid adapter is built over the shared stanok_list, using the stanok item
                    // layout.
                    final Volocheniya_stanok_adapter adapter = new Volocheniya_stanok_adapter(this.context, R.layout.item_stanok_volocheniya, FosfatYogQuyish.this.stanok_list);
                    gridView.setAdapter(adapter);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (adapter.getCount() > 0 && position >= 0) {
                                // A pick sets tanlanganStanok, whose id the save request then
                                // sends in place of "0".
                                FosfatYogQuyish.this.tanlanganStanok = adapter.getItem(position);
                                FosfatYogQuyish.this.txt_stanok.setText(FosfatYogQuyish.this.tanlanganStanok.getNomi());
                                dialog.dismiss();
                            }
                        }
                    });
                    EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if (event.getAction() != 0 || keyCode != 66) {
                                return false;
                            }
                            Splash.hideKeyboard(Stanok_olish.this.context);
                            return true;
                        }
                    });
                    edt_search.addTextChangedListener(new TextWatcher() {
                        public void afterTextChanged(Editable s) {
                        }

                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            if (s.length() > 0 && !s.toString().substring(s.length() - 1).equals(" ")) {
                                adapter.getFilter().filter(s.toString().trim());
                            } else {
                                adapter.getFilter().filter(s);
                            }
                        }
                    });
                    dialog.show();
                } else if (result.equals("inter")) {
                    Snackbar.make(FosfatYogQuyish.this.btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT).show();
                } else {
                    Snackbar.make(FosfatYogQuyish.this.btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT).show();
                }
            } catch (Exception er2) {
                Splash.XATOLIK_YOZISH(er2, this.context);
            }
        }
    }
}
