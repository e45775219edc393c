/*
 * Collects one laboratory test record through a form and submits it to a server. Katanka, artikul
 * and macrostructure choices are loaded from the server by three AsyncTasks. Each task sends a
 * request with ConnectionClass.Insert_savol, polls ConnectionClass.Get_javob until a '^'/'~'
 * delimited answer arrives, fills a shared list and opens a searchable pick dialog. Operators come
 * from a local table instead. Shift buttons, a numeric keypad dialog for the four measurements and
 * a note field complete the form. The save button checks the required values, builds text and HTML
 * summaries and hands a Saqlash_jonat task to Splash.Saqlash_dialog2; on success that task writes
 * a local history row and closes the screen.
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
 * Keeps all form state in instance fields that the anonymous listeners and the non-static inner
 * AsyncTask classes read and write directly. The tasks fill the lists and set the selections
 * without passing anything back through their results, apart from the "ok", "inter" or "no" string
 * that picks what onPostExecute shows.
 */
public class LaboratoriyaPech extends AppCompatActivity {
    private SwipeBackController swipeBackController;

    /**
     * Gives the swipe-back controller the first look at each touch that reaches the activity. When
     * processEvent returns true the event counts as consumed and the default handling is skipped;
     * otherwise normal Activity handling runs.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (swipeBackController.processEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Shows the qoldiq value of the chosen artikul after Decimal_formatter has formatted it; it is
     * blanked when a new katanka is picked.
     */
    TextView txt_katanka_qoldiq;
    EditText edt_izox;
    FButton btn_saqlash;
    /**
     * The four measurement views are TextViews, not editable fields. Tapping one opens
     * ShowInputDialog with a code from 1 to 4. They only display the formatted value, while the
     * raw value lives in the matching miqdor_ string.
     */
    TextView edt_ultimate;
    TextView edt_elongation;
    TextView edt_contraction;
    TextView edt_brinell;
    /**
     * Each server-loaded selection has a CardView that starts its load and a TextView that shows
     * the name of the chosen entry.
     */
    CardView btn_macrostruktura;
    TextView txt_macrostruktura;
    CardView btn_katanka;
    TextView txt_katanka;
    CardView btn_artikul;
    TextView txt_artikul;
    ImageView btn_ortga;
    /**
     * The activity itself, kept so that the anonymous listeners and inner tasks can pass it as the
     * Context for dialogs, database calls and error logging.
     */
    Activity shu_context;

    /**
     * Used only as the snackbar anchor when no shift is chosen; the three child layouts below act
     * as the actual radio buttons.
     */
    LinearLayout btn_smena;
    LinearLayout btn_smena_1;
    LinearLayout btn_smena_2;
    LinearLayout btn_smena_3;

    CardView btn_operator;
    TextView txt_operator;


    public ArrayList<Volocheniya_stanok_list> vishelka_list = new ArrayList<>();
    /**
     * Backing lists for the server-loaded choices. Each task clears its own list in onPreExecute,
     * fills it in doInBackground and then hands that same list object to the pick dialog's adapter
     * in onPostExecute.
     */
    public ArrayList<Volocheniya_stanok_list> makro_list = new ArrayList<>();
    public ArrayList<Volocheniya_stanok_list> katanka_list = new ArrayList<>();
    public ArrayList<Volocheniya_stanok_list> artikul_list = new ArrayList<>();
    /**
     * The chosen shift as the text "1", "2" or "3". It stays empty until a shift button is
     * pressed, and the save handler refuses to go on while it is empty.
     */
    String qaysi_smena = "";

    /**
     * Current selections. Operator, katanka and artikul must be non-null to save. The
     * macrostructure may stay null, because the save handler substitutes an empty
     * Volocheniya_stanok_list for it.
     */
    MalumotRoyhList tanlanganOperator = null;
    Volocheniya_stanok_list tanlanganMakro = null;
    Volocheniya_stanok_list tanlanganKatanka = null;
    Volocheniya_stanok_list tanlanganArtikul = null;

    /**
     * Filled from shared preferences in onResume, so they are refreshed each time the screen
     * returns to the foreground. user_id goes into the server request, and both values go into the
     * local history row.
     */
    String user_id = "";
    String user_fio = "";

    /**
     * Raw measurement values as confirmed in the keypad dialog, with spaces removed and commas
     * turned into dots. They start as "0", which the save handler treats like an empty value, so a
     * measurement that was never entered blocks saving.
     */
    String miqdor_ultimate = "0";
    String miqdor_elongation = "0";
    String miqdor_contraction = "0";
    String miqdor_brinell = "0";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_laboratoriya_pech);
        shu_context = this;

        // Created before any touch can arrive, since onTouchEvent calls it without a null check.
        swipeBackController = new SwipeBackController(this);

        btn_ortga = findViewById(R.id.btn_ortga);
        edt_izox = findViewById(R.id.edt_izox);
        btn_saqlash = findViewById(R.id.btn_saqlash);
        edt_ultimate = findViewById(R.id.edt_ultimate);
        edt_elongation = findViewById(R.id.edt_elongation);
        edt_contraction = findViewById(R.id.edt_contraction);
        edt_brinell = findViewById(R.id.edt_brinell);
        btn_macrostruktura = findViewById(R.id.btn_macrostruktura);
        txt_macrostruktura = findViewById(R.id.txt_macrostruktura);
        btn_katanka = findViewById(R.id.btn_katanka);
        txt_katanka = findViewById(R.id.txt_katanka);
        btn_artikul = findViewById(R.id.btn_artikul);
        txt_artikul = findViewById(R.id.txt_artikul);
        txt_katanka_qoldiq = findViewById(R.id.txt_katanka_qoldiq);

        btn_smena_1 = findViewById(R.id.btn_smena_1);
        btn_smena_2 = findViewById(R.id.btn_smena_2);
        btn_smena_3 = findViewById(R.id.btn_smena_3);
        btn_operator = findViewById(R.id.btn_operator);
        txt_operator = findViewById(R.id.txt_operator);
        btn_smena = findViewById(R.id.btn_smena);


        // The back arrow only finishes the activity; nothing on the form is kept.
        btn_ortga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The three shift buttons act as a radio group. Each click gives its own layout the
        // selected drawable, resets the other two to their plain drawables and stores its shift
        // number in qaysi_smena. Pressing the already chosen one again changes nothing.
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

        // Operators come from the local database rather than the server, so this list opens at
        // once without a progress dialog. An empty table gives an empty list, and the dialog is
        // still shown.
        btn_operator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(shu_context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_royh);
                dialog.setCanceledOnTouchOutside(false);
                // Touching outside does not close the dialog, but the back key does. Closing
                // without a pick leaves tanlanganOperator unchanged.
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

                // The rows are copied into malumotList before the cursor is closed and
                // Splash.Mal_uzish is called, so the adapter never depends on the cursor.
                // Splash.Mal_ulanish is called before Splash.sDBHPR is used.
                String sql = "SELECT user_id, fio FROM " + Splash.tb_operator;
                Splash.Mal_ulanish(shu_context);
                Cursor cursor = Splash.sDBHPR.getData(sql);
                // getCount is checked before moveToFirst because the do-while body reads the
                // current row before moving on, so on an empty result it must not run at all.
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
                // The adapter was created over malumotList before the rows were added, so it has
                // to be told that the data changed.
                adapter.notifyDataSetChanged();


                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The guard stops an item click from reading the adapter while it has no
                        // items. The selected operator's name is copied into txt_operator, and the
                        // dialog closes only after a successful pick.
                        if (adapter.getCount() > 0 && position >= 0) {
                            tanlanganOperator = adapter.getItem(position);
                            txt_operator.setText(tanlanganOperator.getNomi());
                            dialog.dismiss();
                        }
                    }
                });


                EditText edt_search = dialog.findViewById(R.id.edt_search);
                // Enter only hides the keyboard and is consumed. Filtering happens live in the
                // text watcher below, not on Enter.
                edt_search.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                                && (keyCode == KeyEvent.KEYCODE_ENTER)) {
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

                    // The filter gets the trimmed text unless the text ends in a space, in which
                    // case the raw text is passed. For example "ab" filters by "ab", " ab" filters
                    // by "ab", and "ab " filters by "ab " with its trailing space. An empty field
                    // passes the empty text through.
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                        if (s.length() > 0) {
                            if (!s.toString().substring(s.length() - 1).equals(" ")) {
                                adapter.getFilter().filter(s.toString().trim());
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
            }
        });


        // Each click starts a new Katanka_olish on the thread pool. The task clears katanka_list
        // and shows a progress dialog first, then opens the pick dialog only if loading succeeds.
        btn_katanka.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Katanka_olish stanok_olish = new Katanka_olish(shu_context);
                    stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        });

        btn_artikul.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The artikul list depends on the katanka, so it cannot be fetched before a
                    // katanka is selected. Choosing a different katanka later clears
                    // tanlanganArtikul.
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


        // Same pattern for the macrostructure list. No earlier selection is needed, because its
        // request does not depend on the form.
        btn_macrostruktura.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Makro_olish stanok_olish = new Makro_olish(shu_context);
                    stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception e) {
                    Splash.XATOLIK_YOZISH(e, shu_context);
                }
            }
        });


        // Codes 1 to 4 select which measurement ShowInputDialog edits: 1 ultimate, 2 elongation, 3
        // contraction, 4 brinell. These match the cases of both switch statements there.
        edt_ultimate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowInputDialog(1);
            }
        });

        edt_elongation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowInputDialog(2);
            }
        });

        edt_contraction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowInputDialog(3);
            }
        });

        edt_brinell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowInputDialog(4);
            }
        });

        // The checks run in a fixed order and stop at the first problem: katanka, artikul,
        // operator, shift, then the four measurements. Each failing check shows a snackbar and
        // returns before any summary or task is built.
        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The macrostructure is optional. An empty Volocheniya_stanok_list is substituted
                // so that the summaries and the request in Saqlash_jonat can call getNomi and
                // getId on it without a null check. The substitute stays in place even if a later
                // check fails.
                if (tanlanganMakro == null) tanlanganMakro = new Volocheniya_stanok_list();

                if (tanlanganKatanka == null) {
                    Splash.ShowSnackbar(shu_context, btn_katanka, "Илтимос катанка танланг!");
                    return;
                }
                if (tanlanganArtikul == null) {
                    Splash.ShowSnackbar(shu_context, btn_artikul, "Илтимос артикул танланг!");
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

                // A measurement still at its initial "0", or empty, is rejected. Only these exact
                // strings are compared, so a value such as "0.5" passes.
                if (miqdor_ultimate.equals("") || miqdor_ultimate.equals("0")) {
                    Splash.ShowSnackbar(shu_context, edt_ultimate, "Илтимос миқдорини киритинг!");
                    return;
                }
                if (miqdor_brinell.equals("") || miqdor_brinell.equals("0")) {
                    Splash.ShowSnackbar(shu_context, edt_ultimate, "Илтимос миқдорини киритинг!");
                    return;
                }
                if (miqdor_contraction.equals("") || miqdor_contraction.equals("0")) {
                    Splash.ShowSnackbar(shu_context, edt_ultimate, "Илтимос миқдорини киритинг!");
                    return;
                }
                if (miqdor_elongation.equals("") || miqdor_elongation.equals("0")) {
                    Splash.ShowSnackbar(shu_context, edt_ultimate, "Илтимос миқдорини киритинг!");
                    return;
                }

                final String jarayon = "Лаборатория қилиш";
                final String bolim = "Лаборатория Печ";
                // Apostrophes become backticks, and '|' and '^' become '/'. izox is appended as
                // the last field of the '|'-separated request that Saqlash_jonat builds after a
                // '^', so the note cannot add separators. For example "a|b^c" becomes "a/b/c".
                final String izox = edt_izox.getText().toString().trim().replace("'", "`").replace("|", "/").replace("^", "/");

                // Two summaries of the same values are built. malumot is plain text with newlines
                // and goes to the server call and the history row; html_malumot uses <br /> and
                // <strong> and is passed only to Splash.Saqlash_dialog2. Both take their arguments
                // in the same order, so a change to one format string needs the matching change in
                // the other.
                String malumot = String.format("Катанка -> \n%sАртикул -> \n%sПредел прочн -> %s\nОтнос удлин -> %s\nОтносит сужение -> %s\nТвердость -> %s\nМакро структура -> %s\nСмена -> %s\nОператор -> %s\nИзох -> %s",
                        tanlanganKatanka.getNomi(), tanlanganArtikul.getNomi(), miqdor_ultimate, miqdor_elongation, miqdor_contraction, miqdor_brinell, tanlanganMakro.getNomi(), qaysi_smena, tanlanganOperator.getNomi(), izox);
                String html_malumot = String.format("<pre><strong>Катанка -&gt;</strong> <br />%s<strong>Артикул -&gt;</strong> <br />%s<strong>Предел прочн -&gt;</strong> %s<br /><strong>Относ удлин -&gt;</strong> %s<br /><strong>Относит сужение -&gt;</strong> %s<br /><strong>Твердость -&gt;</strong> %s<br /><strong>Макро структура -&gt;</strong> %s<br /><strong>Смена -&gt;</strong> %s<br /><strong>Оператор -&gt;</strong> %s<br /><strong>Изох -&gt;</strong> %s</pre>",
                        tanlanganKatanka.getNomi(), tanlanganArtikul.getNomi(), miqdor_ultimate, miqdor_elongation, miqdor_contraction, miqdor_brinell, tanlanganMakro.getNomi(), qaysi_smena, tanlanganOperator.getNomi(), izox);

                // The task is constructed but not executed here; it is handed to
                // Splash.Saqlash_dialog2 together with the user name and the HTML summary. Apart
                // from izox, malumot, bolim and jarayon, the task reads the selections and
                // measurements from the activity when doInBackground runs, not from its
                // constructor arguments.
                Saqlash_jonat saqlash_jonat = new Saqlash_jonat(shu_context, izox, qaysi_smena, malumot, bolim, jarayon);
                Splash.Saqlash_dialog2(shu_context, saqlash_jonat, bolim, user_fio, jarayon, html_malumot);
            }
        });


    }


    /**
     * The display of the keypad dialog that is currently open. It is a field rather than a local
     * so Toldirish can reach it, and each call to ShowInputDialog replaces it with the new
     * dialog's view.
     */
    TextView edt_raqam_miqdori;

    /**
     * Opens a keypad dialog for one measurement. qaysi (1 to 4) picks the title and the TextView
     * whose current text seeds the display. Digit, point and delete buttons edit the display, and
     * OK validates it and writes it back to both the miqdor_ string and the TextView. Any other
     * qaysi value leaves the layout's default title and display, and OK then stores nothing.
     */
    private void ShowInputDialog(final int qaysi) {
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

        // The display is seeded from the TextView, which holds formatted text, not from the raw
        // miqdor_ string. The keypad handlers strip spaces and turn commas into dots before
        // reformatting, so that formatted text can still be edited.
        switch (qaysi) {
            case 1:
                txt_oyna_nomi.setText("Предел прочн (Н/мм2)");
                edt_raqam_miqdori.setText(edt_ultimate.getText().toString());
                break;
            case 2:
                txt_oyna_nomi.setText("Относ удлин 5 (%)");
                edt_raqam_miqdori.setText(edt_elongation.getText().toString());
                break;
            case 3:
                txt_oyna_nomi.setText("Относит сужение (%)");
                edt_raqam_miqdori.setText(edt_contraction.getText().toString());
                break;
            case 4:
                txt_oyna_nomi.setText("Твердость НВ (ЕД)");
                edt_raqam_miqdori.setText(edt_brinell.getText().toString());
                break;
        }


        // Each digit button goes through Toldirish, which appends the digit and reformats the
        // whole display.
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

        // Adds a decimal point only if the display has none yet, so "12" becomes "12." and a
        // second press does nothing. The text is not passed through Decimal_formatter here; the
        // next digit goes through Toldirish, which reformats it.
        btn_nuqta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
                // Normalises the display the same way the keypad handlers do, so "1 234,5" becomes
                // "1234.5". The exact texts "", "0" and "0.0" are refused with a snackbar and the
                // dialog stays open.
                String miqdor = edt_raqam_miqdori.getText().toString().replace(" ", "").replace(",", ".");
                if (miqdor.equals("") || miqdor.equals("0") || miqdor.equals("0.0")) {
                    Splash.ShowSnackbar(shu_context, btn_ok, "Илтимос миқдорни киритинг!");
                    return;
                }

                switch (qaysi) {
                    case 1:
                        // The dialog's text is stored without the spaces Decimal_formatter puts
                        // in, and that text is later sent to the server. Only the TextView
                        // receives a second formatting pass.
                        miqdor_ultimate = miqdor;
                        edt_ultimate.setText(Decimal_formatter.getDecimalFormattedString(miqdor));
                        break;
                    case 2:
                        miqdor_elongation = miqdor;
                        edt_elongation.setText(Decimal_formatter.getDecimalFormattedString(miqdor));
                        break;
                    case 3:
                        miqdor_contraction = miqdor;
                        edt_contraction.setText(Decimal_formatter.getDecimalFormattedString(miqdor));
                        break;
                    case 4:
                        miqdor_brinell = miqdor;
                        edt_brinell.setText(Decimal_formatter.getDecimalFormattedString(miqdor));
                        break;
                }
                // Dismissed only after a value has been stored. The back arrow or the back key
                // closes the dialog without touching the stored values.
                dialog.dismiss();
            }
        });

        // Delete drops the last character. A display of one character or fewer becomes "0", which
        // Toldirish then treats as empty. Otherwise the shortened text is normalised and
        // reformatted, so "123" becomes "12" and "5." becomes "5".
        btn_x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
                dialog.dismiss();
            }
        });


        dialog.show();
    }


    /**
     * Reads the logged-in user's id and name from the Splash.Shared_sozlama preferences on every
     * resume, defaulting to empty strings, then starts Splash.Check_update with plain execute().
     * Any exception is logged through Splash.XATOLIK_YOZISH instead of being thrown.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            SharedPreferences setting2 = getSharedPreferences(Splash.Shared_sozlama, 0);
            user_id = setting2.getString("id", "");
            user_fio = setting2.getString("fio", "");

            Splash.Check_update check_update = new Splash.Check_update(shu_context);
            check_update.execute();
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, shu_context);
        }
    }


    /**
     * Appends one digit to the keypad display. A display of exactly "0" is treated as empty, so
     * the digit replaces it instead of leaving a leading zero: "0" plus "7" gives "7", while "12"
     * plus "3" gives "123" before formatting. Spaces are removed and commas become dots before
     * Decimal_formatter reformats the whole number.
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
     * Sends the lab record to the server in the background. On success it adds the plain summary
     * to the local history table, shows a toast and closes the activity; on failure the form stays
     * filled.
     */
    private class Saqlash_jonat extends AsyncTask<String, String, String> {
        Prog_dialog dialog2;
        Context context;
        /**
         * Set to false when the progress dialog is cancelled. doInBackground here makes a single
         * call and does not poll.
         */
        boolean tugadi = true;

        String izox;
        String smena;
        String jarayon = "";
        String bolim = "";
        String malumot = "";
        /**
         * Set from the value Insert_document returns on success, and written as the last column of
         * the history row.
         */
        String doc_vaqti = "";

        Saqlash_jonat(Context context, String izox, String qaysi_smena, String malumot, String bolim, String jarayon) {
            this.context = context;
            this.izox = izox;
            this.smena = qaysi_smena;
            this.malumot = malumot;
            this.bolim = bolim;
            this.jarayon = jarayon;
        }

        /**
         * Runs on the UI thread before the request. The progress dialog is created with false as
         * its third argument, where the lookup tasks pass true.
         */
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

        /**
         * Builds the request as "66_2^" followed by eleven '|'-separated fields in a fixed order:
         * shift, user id, katanka id, artikul id, ultimate, elongation, contraction, brinell,
         * macrostructure id, operator id and the note. Reordering them changes what the server
         * receives.
         */
        @Override
        protected String doInBackground(String... strings) {
            try {
                String sorov = "66_2^" + qaysi_smena + "|" + user_id + "|" + tanlanganKatanka.getId() + "|" + tanlanganArtikul.getId() + "|" + miqdor_ultimate + "|" + miqdor_elongation + "|" + miqdor_contraction + "|" + miqdor_brinell + "|" + tanlanganMakro.getId() + "|" + tanlanganOperator.getId() + "|" + izox;

                try {
                    String k_a_j = ConnectionClass.Insert_document(sorov, user_fio, bolim, jarayon, malumot, context);
                    // Any reply other than null, empty, "no_c" or "no" counts as success and is
                    // kept as doc_vaqti. Every other outcome, including an exception, ends in
                    // "no".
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

        /**
         * On "ok" the steps run in order: Splash.Doc_saqlandi gets the summary, the history row is
         * written between Splash.Mal_ulanish and Splash.Mal_uzish, then the toast is shown and the
         * activity finishes. A failing insert is caught in its own try block, so the toast and
         * finish still happen.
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
                    // Id is written as a literal NULL, and the six ? placeholders are matched by
                    // the six values passed to m_q_sh_6_t_k in the same order as the listed
                    // columns: user_id, fio, bolim, jarayon, malumot, vaqti.
                    final String sql = "INSERT INTO " + Splash.tb_tarixi + " (Id, user_id, fio, bolim, jarayon, malumot, vaqti) " + "VALUES (NULL, ?, ?, ?, ?, ?, ?)";
                    try {
                        Splash.sDBHPR.m_q_sh_6_t_k(user_id, user_fio, bolim, jarayon, malumot, doc_vaqti, sql);
                    } catch (Exception e) {
                        Splash.XATOLIK_YOZISH(e, shu_context);
                    }
                    Splash.Mal_uzish();

                    Toast.makeText(getApplicationContext(), "Муваффаққиятли сақланди!", Toast.LENGTH_SHORT).show();
                    finish();
                } else if (result.equals("inter")) {
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                } else {
                    // Any result other than "ok" or "inter" shows this message on btn_ortga. The
                    // form keeps its values, so saving can be tried again.
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                }
            } catch (Exception er) {
                Splash.XATOLIK_YOZISH(er, context);
            }
        }
    }


    /**
     * Loads the macrostructure list from the server and opens a searchable pick dialog; the chosen
     * entry goes to tanlanganMakro and txt_macrostruktura. Artikul_olish and Katanka_olish follow
     * the same request, poll, parse and pick sequence.
     */
    private class Makro_olish extends AsyncTask<String, String, String> {
        Prog_dialog dialog2;
        Context context;
        boolean tugadi = true;

        Makro_olish(Context context) {
            this.context = context;
        }

        /**
         * makro_list is cleared here on the UI thread before the background poll starts adding to
         * it, so a repeated load does not append to the old entries. Cancelling the progress
         * dialog sets tugadi to false, which ends the polling loop.
         */
        @Override
        protected void onPreExecute() {
            try {
                makro_list.clear();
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

        /**
         * Shows each publishProgress message in the progress dialog. dialog2 is set in
         * onPreExecute, which runs before any progress can be published.
         */
        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            dialog2.set_Text(values[0]);
        }

        /**
         * Sends request "6_4" with the argument "1", then polls Get_javob with the value that call
         * returned. A reply of null, "no" or "no_c" means no answer yet and waits 500 ms; "0" and
         * "1" only update the progress text and poll again; anything else is parsed as the list.
         */
        @Override
        protected String doInBackground(String... strings) {
            try {
                String k_a_j = ConnectionClass.Insert_savol("6_4", "1", context);
                if (k_a_j != null && !k_a_j.equals("") && !k_a_j.equals("no_c") && !k_a_j.equals("no")) {
                    publishProgress("Маълумот жўнатилди...");
                    while (tugadi) {
                        // Checked on every pass. When Splash.i_s_o_n reports false the loop stops
                        // with "inter", which onPostExecute turns into its own snackbar.
                        if (!Splash.i_s_o_n(context)) {
                            tugadi = false;
                            return "inter";
                        }
                        String qur = ConnectionClass.Get_javob(k_a_j, context);
                        if (qur != null && !qur.equals("no") && !qur.equals("no_c")) {
                            try {
                                if (qur.equals("0")) {
                                    publishProgress("Сервер қабул қилмоқда...");
                                    continue;
                                }
                                if (qur.equals("1")) {
                                    publishProgress("Сервердан маълумот келмоқда...");
                                    continue;
                                }

                                // Records are separated by '^' and fields by '~'. The -1 limit
                                // keeps empty trailing pieces, which the check below skips along
                                // with a lone "0". For example "3~Fine^7~Coarse^" gives the
                                // entries (3, Fine) and (7, Coarse) and one ignored empty piece; a
                                // record without '~' is dropped.
                                List<String> v_list = Arrays.asList(qur.split("\\^", -1));
                                if (v_list.size() > 0) {
                                    for (int i = 0; i < v_list.size(); i++) {
                                        String qiy = v_list.get(i);
                                        try {
                                            if (!qiy.equals("") && !qiy.equals("0")) {
                                                List<String> javob = Arrays.asList(qiy.split("~", -1));
                                                if (javob.size() > 1) {
                                                    String id = javob.get(0);
                                                    // Apostrophes and double quotes in the name become
                                                    // backticks before the entry is stored.
                                                    String nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                    makro_list.add(new Volocheniya_stanok_list(id, nomi));
                                                }
                                            }
                                        } catch (Exception e) {
                                            Splash.XATOLIK_YOZISH(e, context);
                                        }
                                    }
                                    // Returns "ok" after the first parsed answer even if no record
                                    // survived, in which case the pick dialog opens empty.
                                    return "ok";
                                } else {
                                    tugadi = false;
                                }
                            } catch (Exception er) {
                                Splash.XATOLIK_YOZISH(er, context);
                            }
                        } else {
                            // Waits half a second between polls that got no answer; a cancellation
                            // during this pause takes effect at the next loop check.
                            Thread.sleep(500);
                        }
                    }
                }
            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
            // Reached when the first request fails, when the loop ends through cancellation, or
            // when an exception escapes. onPostExecute shows the generic connection message for
            // it.
            return "no";
        }

        /**
         * The progress dialog is dismissed in its own try block, so a failure there still lets the
         * result be handled below.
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
                    dialog.setContentView(R.layout.dialog_royh);

                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    ListView gridView = dialog.findViewById(R.id.listView);

                    TextView txt_oyna_nomi = dialog.findViewById(R.id.txt_oyna_nomi);
                    txt_oyna_nomi.setText("Макро структуралар рўйхати");

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    // The adapter wraps makro_list itself, the list doInBackground filled, using
                    // the item_royh row layout.
                    final Volocheniya_stanok_adapter adapter = new Volocheniya_stanok_adapter(context, R.layout.item_royh, makro_list);

                    gridView.setAdapter(adapter);

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (adapter.getCount() > 0 && position >= 0) {
                                // Picking an entry replaces any earlier macrostructure; this
                                // dialog offers no way to clear it back to none.
                                tanlanganMakro = adapter.getItem(position);
                                txt_macrostruktura.setText(tanlanganMakro.getNomi());
                                dialog.dismiss();
                            }
                        }
                    });


                    EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if ((event.getAction() == KeyEvent.ACTION_DOWN)
                                    && (keyCode == KeyEvent.KEYCODE_ENTER)) {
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

                        // Same filtering rule as the operator dialog: trimmed text, unless the
                        // text ends in a space.
                        public void onTextChanged(CharSequence s, int start,
                                                  int before, int count) {
                            if (s.length() > 0) {
                                if (!s.toString().substring(s.length() - 1).equals(" ")) {
                                    adapter.getFilter().filter(s.toString().trim());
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
     * Loads the artikuls for the selected katanka by sending its id with the request, then shows
     * them in a pick dialog. Picking one also shows its qoldiq value.
     */
    private class Artikul_olish extends AsyncTask<String, String, String> {
        Prog_dialog dialog2;
        Context context;
        boolean tugadi = true;

        Artikul_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                // Clearing artikul_list here does not change tanlanganArtikul.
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
                // Request "2_8" carries the id of the katanka that is selected when this
                // background step runs.
                String k_a_j = ConnectionClass.Insert_savol("2_8", tanlanganKatanka.getId(), context);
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
                                                // Artikul records need three '~' fields: id, name
                                                // and qoldiq. For example "15~A-2~120.5" becomes
                                                // (15, A-2, 120.5). Only qoldiq has its quotes
                                                // swapped for backticks here; the name is kept as
                                                // sent.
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
                                    return "ok";
                                } else {
                                    tugadi = false;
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
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    // This list uses the item_sim_vishelkalik row layout and the
                    // dialog_royh_sim_veshilkalik dialog layout, unlike the other two lists.
                    final Volocheniya_stanok_adapter adapter = new Volocheniya_stanok_adapter(context, R.layout.item_sim_vishelkalik, artikul_list);

                    gridView.setAdapter(adapter);

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (adapter.getCount() > 0 && position >= 0) {
                                tanlanganArtikul = adapter.getItem(position);
                                txt_artikul.setText(tanlanganArtikul.getNomi());
                                // The chosen artikul's qoldiq goes through Decimal_formatter
                                // before it is shown in txt_katanka_qoldiq.
                                txt_katanka_qoldiq.setText(Decimal_formatter.getDecimalFormattedString(tanlanganArtikul.getQoldiq()));
                                dialog.dismiss();
                            }
                        }
                    });


                    EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if ((event.getAction() == KeyEvent.ACTION_DOWN)
                                    && (keyCode == KeyEvent.KEYCODE_ENTER)) {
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
                                    adapter.getFilter().filter(s.toString().trim());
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
     * Loads the katanka list with request "2_7" and an empty argument, then opens the pick dialog.
     * It needs no earlier selection.
     */
    private class Katanka_olish extends AsyncTask<String, String, String> {
        String bolim;
        Prog_dialog dialog2;
        Context context;
        boolean tugadi = true;

        Katanka_olish(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                // Clearing katanka_list does not touch tanlanganKatanka, which stays selected
                // until a new pick replaces it.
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
                String k_a_j = ConnectionClass.Insert_savol("2_7", "", context);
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
                                                // Katanka records need at least an id and a name;
                                                // any further '~' fields are ignored.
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
                                    return "ok";
                                } else {
                                    tugadi = false;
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
                // The pick dialog is built only for "ok". A cancelled load returns "no" and ends
                // with the generic connection snackbar instead of a dialog.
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
                    txt_oyna_nomi.setText("Катанкалар рўйхати");

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    final Volocheniya_stanok_adapter adapter = new Volocheniya_stanok_adapter(context, R.layout.item_royh, katanka_list);

                    gridView.setAdapter(adapter);

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (adapter.getCount() > 0 && position >= 0) {
                                // Selecting a katanka resets the artikul chosen for the
                                // previous one.
                                tanlanganKatanka = adapter.getItem(position);
                                txt_katanka.setText(tanlanganKatanka.getNomi());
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
                            if ((event.getAction() == KeyEvent.ACTION_DOWN)
                                    && (keyCode == KeyEvent.KEYCODE_ENTER)) {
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

                        // Same filtering rule as the other pick dialogs: trimmed text, unless the
                        // text ends in a space.
                        public void onTextChanged(CharSequence s, int start,
                                                  int before, int count) {
                            if (s.length() > 0) {
                                if (!s.toString().substring(s.length() - 1).equals(" ")) {
                                    adapter.getFilter().filter(s.toString().trim());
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
}
