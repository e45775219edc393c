/*
 * Drives one entry form and submits it as a single delimited record. The user picks a stanok,
 * katanka and artikul from server lists, types weights on an on-screen keypad, picks an operator
 * from a local table and a shift, and may add batch details. Each server lookup is an AsyncTask
 * that posts a query with ConnectionClass.Insert_savol, polls Get_javob, fills a shared list and
 * opens a searchable picker whose click stores the item in an activity field. Picks must go in
 * order: katanka needs a stanok, artikul needs a katanka, and both keypads need an artikul.
 * Hisoblash recomputes the derived weights after every change, and Saqlash_jonat sends the record.
 */
package com.valmera.gold_valley_zavod.a;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.BaseAdapter;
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

import static com.valmera.gold_valley_zavod.Splash.Doc_saqlandi;
import static com.valmera.gold_valley_zavod.Splash.GetStringDouble;
import static com.valmera.gold_valley_zavod.Splash.Mal_ulanish;
import static com.valmera.gold_valley_zavod.Splash.Mal_uzish;
import static com.valmera.gold_valley_zavod.Splash.Shared_sozlama;
import static com.valmera.gold_valley_zavod.Splash.ShowSnackbar;
import static com.valmera.gold_valley_zavod.Splash.XATOLIK_YOZISH;
import static com.valmera.gold_valley_zavod.Splash.sDBHPR;
import static com.valmera.gold_valley_zavod.Splash.tb_tarixi;

/**
 * All inner tasks and listeners are non-static, so they read and write this activity's fields
 * directly. The selections, weights and batch data below are the shared state that the pickers
 * fill, Hisoblash derives from and Saqlash_jonat serialises when the record is saved.
 */
public class VxodnoyControl extends AppCompatActivity {
    /**
     * Back arrow that finishes the activity. The fetch tasks also use this activity field as the
     * anchor view for their failure Snackbars, because in their failure branches the picker
     * dialog's own local btn_ortga is not in scope.
     */
    ImageView btn_ortga;
    EditText edt_izox;
    FButton btn_saqlash;
    CardView btn_stanok, btn_artikul, btn_katanka, btn_operator, btn_partiya;
    CheckBox check_tugadimi;
    /**
     * edt_brutto and edt_netto are plain TextViews. Tapping one opens the numeric keypad dialog,
     * and only Hisoblash writes their text, together with txt_tara, which shows boglama_sim rather
     * than any tara value.
     */
    TextView txt_stanok, txt_katanka, txt_artikul, txt_tara, edt_netto, edt_brutto, txt_operator, txt_partiya;
    LinearLayout btn_smena, btn_smena_1, btn_smena_2, btn_smena_3;
    /**
     * These are the backing lists for the stanok, katanka and artikul pickers. Each fetch task
     * clears its list on the UI thread in onPreExecute, fills it in the background, and hands the
     * same list object to the picker's adapter, so every new fetch replaces the previous contents
     * instead of appending to them.
     */
    public ArrayList<Volocheniya_stanok_list> stanok_list = new ArrayList<>();
    public ArrayList<Volocheniya_stanok_list> katanka_list = new ArrayList<>();
    public ArrayList<Volocheniya_stanok_list> artikul_list = new ArrayList<>();
    /**
     * These are the chemistry rows of the batch dialog. The dialog's XimiyaAdapter wraps this very
     * list, so additions, edits and removals survive closing the dialog. Saqlash_jonat serialises
     * these rows after the '#' separator of the request.
     */
    public ArrayList<XimiyaList> ximiyaLists = new ArrayList<>();
    /**
     * Holds the shift chosen with the three shift buttons, "1" to "3". It stays empty until one of
     * them is tapped, and the save button refuses to continue while it is empty.
     */
    String qaysi_smena = "";
    /**
     * This is the operator picked from the local table. Its id goes into the request and its name
     * goes into both summaries.
     */
    MalumotRoyhList tanlanganOperator = null;
    /**
     * These are the current picks from the server lists. The last three are optional batch
     * references. If one is still null at save time, the save handler replaces it with a new
     * object whose id is "0". Such a placeholder then stays in the field after the save attempt,
     * but the batch dialog label is not changed by it.
     */
    Volocheniya_stanok_list tanlanganStanok = null, tanlanganKatanka = null, tanlanganArtikul = null,
            tanlanganProizvoditel = null, tanlanganMarka = null, tanlanganVozvrat = null;
    String user_id = "", user_fio = "";
    /**
     * These weights are shared by the keypads and Hisoblash. brutto and netto are typed in,
     * bosh_qoldiq is taken from the chosen artikul's qoldiq, and boglama_sim and oxirgi_qoldiq are
     * derived. vishelka_tara is read only in Hisoblash's second branch, and the shown code only
     * ever resets it to 0.
     */
    double bosh_qoldiq = 0, vishelka_tara = 0, brutto = 0, netto = 0, boglama_sim = 0, oxirgi_qoldiq = 0;
    /**
     * Points at the display of whichever keypad dialog is open. Each keypad assigns its own view
     * to this field before wiring its buttons, because Toldirish reads and writes this field
     * rather than a local variable.
     */
    TextView edt_raqam_miqdori;
    Activity shu_context;
    /**
     * Holds "1" while the check box is ticked and "0" otherwise. It is sent unchanged in the
     * request, right after boglama_sim.
     */
    String usadka = "0";
    private SwipeBackController swipeBackController;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The swipe-back controller sees every touch first. An event it consumes is reported as
        // handled and never reaches the default activity handling.
        if (swipeBackController.processEvent(event)) {
            return true;
        }

        return super.onTouchEvent(event);
    }

    // "1" -> boglama_sim = brutto - netto; boshqa qiymatda netto vishelka_tara bo'yicha hisoblanadi
    String qayerdanKatanka = "1";
    /**
     * Holds the batch numbers between openings of the batch dialog. They prefill its three fields
     * and are overwritten only when that dialog's save button is pressed, so closing it with the
     * back arrow keeps the earlier values.
     */
    String partiya_rulon = "", partiya_nomer = "", partiya_provok = "";
    /**
     * These labels belong to the batch dialog and are rebound to the new dialog's views on every
     * opening. MalumotOlish writes the picked reference names into them, which works because that
     * task is only started from buttons inside the batch dialog.
     */
    TextView txt_proizvoditel, txt_marka, txt_vozvrat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Binds the views and attaches every listener. Nothing is loaded here: each list is
        // fetched on demand when its button is tapped, and the user identity is read in onResume.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vxodnoy_control);
        shu_context = this;
        swipeBackController = new SwipeBackController(this);

        btn_ortga = findViewById(R.id.btn_ortga);
        edt_izox = findViewById(R.id.edt_izox);
        btn_saqlash = (FButton) findViewById(R.id.btn_saqlash);
        btn_stanok = findViewById(R.id.btn_stanok);
        btn_artikul = findViewById(R.id.btn_artikul);
        btn_katanka = findViewById(R.id.btn_katanka);
        check_tugadimi = findViewById(R.id.check_tugadimi);
        txt_artikul = findViewById(R.id.txt_artikul);
        edt_brutto = findViewById(R.id.edt_brutto);
        txt_katanka = findViewById(R.id.txt_katanka);
        txt_stanok = findViewById(R.id.txt_stanok);
        txt_tara = findViewById(R.id.txt_tara);
        btn_partiya = findViewById(R.id.btn_partiya);
        txt_partiya = findViewById(R.id.txt_partiya);
        edt_netto = findViewById(R.id.edt_netto);
        btn_smena_1 = findViewById(R.id.btn_smena_1);
        btn_smena_2 = findViewById(R.id.btn_smena_2);
        btn_smena_3 = findViewById(R.id.btn_smena_3);
        btn_operator = findViewById(R.id.btn_operator);
        txt_operator = findViewById(R.id.txt_operator);
        btn_smena = findViewById(R.id.btn_smena);

        btn_ortga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The check box only flips usadka and swaps its own background drawable. The value has no
        // effect until the request string is built at save time.
        check_tugadimi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    usadka = "1";
                    check_tugadimi.setBackgroundResource(R.drawable.check_usadka_tanlangan);
                } else {
                    usadka = "0";
                    check_tugadimi.setBackgroundResource(R.drawable.check_usadka);
                }
            }
        });

        // The three shift buttons work as a hand-made radio group. Each click paints its own
        // button with the selected drawable, resets the other two to their plain drawables, and
        // records its number in qaysi_smena.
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

        // Builds the operator picker from the local table Splash.tb_operator instead of the
        // server. The table is re-read each time the dialog opens, so the list reflects the
        // database at that moment and a fresh adapter is made each time.
        btn_operator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(shu_context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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

                String SQL_Text = "SELECT user_id, fio FROM " + Splash.tb_operator;
                // The database is opened with Mal_ulanish just before the query and closed with
                // Mal_uzish after the cursor is closed. A null or empty cursor leaves the list
                // empty. The do-while is entered only after moveToFirst on a cursor known to have
                // rows, so the first row is not skipped.
                Splash.Mal_ulanish(shu_context);
                Cursor cursor = Splash.sDBHPR.getData(SQL_Text);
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
                // The adapter was attached before the rows were added, so it has to be told that
                // its backing list changed.
                adapter.notifyDataSetChanged();

                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The guard ignores clicks while the list is empty. The chosen operator is
                        // kept in tanlanganOperator, and its name is shown on the form before the
                        // dialog closes.
                        if (adapter.getCount() > 0 && i >= 0) {
                            tanlanganOperator = adapter.getItem(i);
                            txt_operator.setText(tanlanganOperator.getNomi());

                            dialog.dismiss();
                        }
                    }
                });

                final EditText edt_search = dialog.findViewById(R.id.edt_search);
                // Enter only hides the keyboard and is consumed, so it never reaches the search
                // field. Filtering happens as the text changes, not on Enter.
                edt_search.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // If the event is a key-down event on the "enter" button
                        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                                (keyCode == KeyEvent.KEYCODE_ENTER)) {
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
                        // When the text does not end in a space, it is trimmed before filtering;
                        // otherwise the raw text is used, trailing space included. For example, "
                        // ab" filters with "ab", "ab" filters with "ab", and "ab " filters with
                        // "ab ". An empty field takes the second branch and filters with the empty
                        // text.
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

        // Opens the batch dialog. It edits partiya_rulon, partiya_nomer and partiya_provok, the
        // three optional references and the ximiyaLists rows. The reference picks and chemistry
        // rows change the activity fields at once, while the three text fields are copied back
        // only by this dialog's save button.
        btn_partiya.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialogP = new Dialog(shu_context,
                        com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                dialogP.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogP.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogP.setContentView(R.layout.dialog_partiya_add);
                dialogP.setCanceledOnTouchOutside(false);
                dialogP.setCancelable(true);

                ImageView btn_ortga = dialogP.findViewById(R.id.btn_ortga);
                FButton btn_add = (FButton) dialogP.findViewById(R.id.btn_add);
                ListView listView = dialogP.findViewById(R.id.listView);
                FButton btn_saqlash = (FButton) dialogP.findViewById(R.id.btn_saqlash);
                EditText edt_nomer_rulon = dialogP.findViewById(R.id.edt_nomer_rulon);
                EditText edt_nomer_partiya = dialogP.findViewById(R.id.edt_nomer_partiya);
                EditText edt_nomer_provok = dialogP.findViewById(R.id.edt_nomer_provok);
                CardView btn_proizvoditel = dialogP.findViewById(R.id.btn_proizvoditel);
                CardView btn_marka = dialogP.findViewById(R.id.btn_marka);
                CardView btn_vozvrat = dialogP.findViewById(R.id.btn_vozvrat);
                txt_proizvoditel = dialogP.findViewById(R.id.txt_proizvoditel);
                txt_marka = dialogP.findViewById(R.id.txt_marka);
                txt_vozvrat = dialogP.findViewById(R.id.txt_vozvrat);

                // Prefills the fields from the values last saved through this dialog, so reopening
                // shows the earlier numbers. On the first opening all three are empty strings.
                edt_nomer_partiya.setText(partiya_nomer);
                edt_nomer_rulon.setText(partiya_rulon);
                edt_nomer_provok.setText(partiya_provok);

                // Labels are set only for references already picked. Otherwise the layout's own
                // default text stays.
                if (tanlanganProizvoditel != null) {
                    txt_proizvoditel.setText(tanlanganProizvoditel.getNomi());
                }
                if (tanlanganMarka != null) {
                    txt_marka.setText(tanlanganMarka.getNomi());
                }
                if (tanlanganVozvrat != null) {
                    txt_vozvrat.setText(tanlanganVozvrat.getNomi());
                }

                // The adapter shares ximiyaLists instead of a copy. Every change made through it
                // is therefore kept in the activity for the save request.
                final XimiyaAdapter adapter = new XimiyaAdapter(shu_context, R.layout.item_ximiya, ximiyaLists);
                listView.setAdapter(adapter);

                // When a proizvoditel is already picked, a two-item menu appears. Item 0 fetches
                // the list again through MalumotOlish with type 1, and the other item clears the
                // pick and resets the label. With nothing picked, the fetch starts at once. Any
                // exception is logged through XATOLIK_YOZISH instead of being thrown.
                btn_proizvoditel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (tanlanganProizvoditel != null) {
                                final String[] colors = {"Ўзгартириш", "Ўчириш"};
                                AlertDialog.Builder builder = new AlertDialog.Builder(shu_context);
                                builder.setTitle("");
                                builder.setItems(colors, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == 0) {
                                            MalumotOlish stanok_olish = new MalumotOlish(shu_context, 1);
                                            stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        } else {
                                            // A cleared reference is null again. At save time it
                                            // is sent as a placeholder with id "0".
                                            tanlanganProizvoditel = null;
                                            txt_proizvoditel.setText("Танланг");
                                        }
                                    }
                                });
                                builder.show();
                            } else {
                                MalumotOlish stanok_olish = new MalumotOlish(shu_context, 1);
                                stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        } catch (Exception er) {
                            XATOLIK_YOZISH(er, shu_context);
                        }
                    }
                });

                // This button works the same way for marka, using MalumotOlish type 2 and
                // tanlanganMarka.
                btn_marka.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (tanlanganMarka != null) {
                                final String[] colors = {"Ўзгартириш", "Ўчириш"};
                                AlertDialog.Builder builder = new AlertDialog.Builder(shu_context);
                                builder.setTitle("");
                                builder.setItems(colors, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == 0) {
                                            MalumotOlish stanok_olish = new MalumotOlish(shu_context, 2);
                                            stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        } else {
                                            tanlanganMarka = null;
                                            txt_marka.setText("Танланг");
                                        }
                                    }
                                });
                                builder.show();
                            } else {
                                MalumotOlish stanok_olish = new MalumotOlish(shu_context, 2);
                                stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        } catch (Exception er) {
                            XATOLIK_YOZISH(er, shu_context);
                        }
                    }
                });

                // This button works the same way for vozvrat, using MalumotOlish type 3 and
                // tanlanganVozvrat.
                btn_vozvrat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (tanlanganVozvrat != null) {
                                final String[] colors = {"Ўзгартириш", "Ўчириш"};
                                AlertDialog.Builder builder = new AlertDialog.Builder(shu_context);
                                builder.setTitle("");
                                builder.setItems(colors, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == 0) {
                                            MalumotOlish stanok_olish = new MalumotOlish(shu_context, 3);
                                            stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        } else {
                                            tanlanganVozvrat = null;
                                            txt_vozvrat.setText("Танланг");
                                        }
                                    }
                                });
                                builder.show();
                            } else {
                                MalumotOlish stanok_olish = new MalumotOlish(shu_context, 3);
                                stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        } catch (Exception er) {
                            XATOLIK_YOZISH(er, shu_context);
                        }
                    }
                });

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Tapping a chemistry row offers edit or delete. The captured position i
                        // is used by both branches, so it refers to the row as it was when tapped.
                        if (adapter.getCount() > 0 && i >= 0) {
                            final String[] colors = {"Ўзгартириш", "Ўчириш"};
                            AlertDialog.Builder builder = new AlertDialog.Builder(shu_context);
                            builder.setTitle("");
                            builder.setItems(colors, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {
                                        // Editing reopens the row dialog with this position. It
                                        // changes the existing XimiyaList object in place instead
                                        // of adding a new one.
                                        showAddPartiyaDialog(adapter, i);
                                    } else {
                                        // Removes the row from the shared list itself, then
                                        // refreshes the adapter so the dialog shows the shorter
                                        // list.
                                        ximiyaLists.remove(i);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            });
                            builder.show();
                        }
                    }
                });

                btn_add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A position of -1 tells showAddPartiyaDialog to append a new row instead
                        // of editing one.
                        showAddPartiyaDialog(adapter, -1);
                    }
                });

                btn_saqlash.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only this button copies the three text fields back to the activity
                        // fields. The values are trimmed and joined with single spaces for the
                        // form label. For example, rulon "R1", nomer "P2" and an empty provok show
                        // as "R1 P2 ".
                        partiya_rulon = edt_nomer_rulon.getText().toString().trim();
                        partiya_nomer = edt_nomer_partiya.getText().toString().trim();
                        partiya_provok = edt_nomer_provok.getText().toString().trim();

                        txt_partiya.setText(partiya_rulon + " " + partiya_nomer + " " + partiya_provok);
                        dialogP.dismiss();
                    }
                });

                btn_ortga.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing here discards unsaved text in the three number fields. Reference
                        // picks and chemistry row changes made meanwhile are already stored and
                        // stay.
                        dialogP.dismiss();
                    }
                });

                dialogP.show();
            }
        });

        btn_stanok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A stanok can be fetched at any time, since it is the first link in the chain.
                // Exceptions raised while starting the task are logged instead of crashing the
                // click.
                try {
                    Stanok_olish stanok_olish = new Stanok_olish(shu_context);
                    stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception er) {
                    XATOLIK_YOZISH(er, shu_context);
                }
            }
        });

        btn_katanka.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // A katanka list depends on the stanok, so the stanok's id is passed to the
                    // task as its query parameter. Without a stanok, the Snackbar points at the
                    // stanok button.
                    if (tanlanganStanok != null) {
                        Katanka_olish stanok_olish = new Katanka_olish(shu_context, tanlanganStanok.getId());
                        stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        ShowSnackbar(shu_context, btn_stanok, "Илтимос станок танланг!");
                    }
                } catch (Exception er) {
                    XATOLIK_YOZISH(er, shu_context);
                }
            }
        });

        btn_artikul.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // An artikul list needs a katanka. Artikul_olish reads both tanlanganStanok
                    // and tanlanganKatanka itself, so only the katanka is checked here.
                    if (tanlanganKatanka != null) {
                        Artikul_olish stanok_olish = new Artikul_olish(shu_context);
                        stanok_olish.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        ShowSnackbar(shu_context, btn_katanka, "Илтимос катанка танланг!");
                    }

                } catch (Exception er) {
                    XATOLIK_YOZISH(er, shu_context);
                }
            }
        });

        edt_netto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both weight keypads require an artikul, because Hisoblash needs bosh_qoldiq,
                // which is taken from the artikul, to bound the weights.
                if (tanlanganArtikul == null) {
                    ShowSnackbar(shu_context, btn_artikul, "Илтимос артикул танланг!");
                    return;
                }

                final Dialog dialog = new Dialog(shu_context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_raqam);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);

                final ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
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

                // The keypad starts from the value currently shown for netto. New digits are
                // appended to it unless the display is exactly "0", which Toldirish replaces.
                edt_raqam_miqdori.setText(edt_netto.getText().toString());

                // Each digit button only calls Toldirish with its digit. Formatting and the
                // leading-zero rule live there, shared with the brutto keypad.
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
                            // A decimal point is appended only if the display has none yet.
                            // Pressing the dot on "12.5" does nothing, while "12" becomes "12.".
                            if (!raqam.contains(".")) {
                                edt_raqam_miqdori.setText(String.format("%s%s", edt_raqam_miqdori.getText().toString(), "."));
                            }
                        } catch (Exception er) {
                            XATOLIK_YOZISH(er, shu_context);
                        }
                    }
                });

                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Netto must be above 0 and at most the current brutto, so brutto has to
                        // be entered first. With brutto 50, a netto of 48 is accepted, while 55
                        // and 0 are rejected. With brutto still 0, every positive netto is
                        // rejected.
                        double qiymat = GetStringDouble(shu_context, edt_raqam_miqdori.getText().toString());

                        if (qiymat <= 0) {
                            ShowSnackbar(shu_context, edt_raqam_miqdori, "Илтимос неттони киритинг!");
                            return;
                        }

                        if (qiymat > brutto) {
                            ShowSnackbar(shu_context, edt_raqam_miqdori, "Нетто бруттодан катта киритилмоқда!");
                            return;
                        }

                        // Netto is not checked against stock here. Hisoblash may still lower it to
                        // bosh_qoldiq, and the field then shows the lowered value.
                        netto = qiymat;
                        Hisoblash();

                        dialog.dismiss();
                    }
                });

                btn_x.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            String raqam = edt_raqam_miqdori.getText().toString();
                            // Deleting from a one-character display resets it to "0". Otherwise
                            // the last character is dropped, spaces are removed, commas become
                            // dots, and the result is reformatted. For example, "1 234" becomes "1
                            // 23", then "123" before formatting.
                            if (raqam.length() <= 1) {
                                edt_raqam_miqdori.setText("0");
                            } else {
                                String a = raqam.substring(0, raqam.length() - 1).replace(" ", "").replace(",", ".");
                                edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(a));
                            }

                        } catch (Exception er) {
                            XATOLIK_YOZISH(er, shu_context);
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

        edt_brutto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The brutto keypad is built the same way as the netto one, from the same layout.
                // Its display is reassigned to edt_raqam_miqdori, so Toldirish now writes here.
                if (tanlanganArtikul == null) {
                    ShowSnackbar(shu_context, btn_artikul, "Илтимос артикул танланг!");
                    return;
                }

                final Dialog dialog = new Dialog(shu_context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_raqam);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);

                final ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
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

                // The keypad starts from the brutto currently shown, so digits are appended to the
                // existing value in the same way as for netto.
                edt_raqam_miqdori.setText(edt_brutto.getText().toString());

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
                            if (!raqam.contains(".")) {
                                edt_raqam_miqdori.setText(String.format("%s%s", edt_raqam_miqdori.getText().toString(), "."));
                            }
                        } catch (Exception er) {
                            XATOLIK_YOZISH(er, shu_context);
                        }
                    }
                });

                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        double brut = GetStringDouble(shu_context, edt_raqam_miqdori.getText().toString());

                        // Brutto has to be positive here and not below the entered netto.
                        if (brut <= 0) {
                            ShowSnackbar(shu_context, edt_raqam_miqdori, "Илтимос бруттони киритинг!");
                            return;
                        }

                        if (brut < netto) {
                            ShowSnackbar(shu_context, edt_raqam_miqdori, "Нетто бруттодан катта киритилмоқда!");
                            return;
                        }

                        // Storing brutto and calling Hisoblash can change brutto again. If it goes
                        // past the stock in bosh_qoldiq, it is clamped, and the clamped value is
                        // what edt_brutto ends up showing.
                        brutto = brut;
                        Hisoblash();

                        dialog.dismiss();
                    }
                });

                btn_x.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            String raqam = edt_raqam_miqdori.getText().toString();
                            if (raqam.length() <= 1) {
                                edt_raqam_miqdori.setText("0");
                            } else {
                                String a = raqam.substring(0, raqam.length() - 1).replace(" ", "").replace(",", ".");
                                edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(a));
                            }

                        } catch (Exception er) {
                            XATOLIK_YOZISH(er, shu_context);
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

        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in this order and stop at the first failure. Each Snackbar points
                // at the control that needs fixing: stanok, katanka, artikul, brutto above 0,
                // operator, then shift. Netto is not required and may still be 0 when the record
                // is sent.
                if (tanlanganStanok == null) {
                    ShowSnackbar(shu_context, btn_stanok, "Илтимос станок танланг!");
                    return;
                }

                if (tanlanganKatanka == null) {
                    ShowSnackbar(shu_context, btn_katanka, "Илтимос катанка танланг!");
                    return;
                }

                if (tanlanganArtikul == null) {
                    ShowSnackbar(shu_context, btn_artikul, "Илтимос артикул танланг!");
                    return;
                }

                if (brutto <= 0) {
                    ShowSnackbar(shu_context, edt_brutto, "Илтимос бруттони киритинг!");
                    return;
                }

                if (tanlanganOperator == null) {
                    ShowSnackbar(shu_context, btn_operator, "Илтимос оператор танланг!");
                    return;
                }

                if (qaysi_smena.equals("")) {
                    ShowSnackbar(shu_context, btn_smena, "Илтимос смена танланг!");
                    return;
                }

                // Missing optional references become placeholders with id "0", so the request
                // builder can call getId on all three without a null check.
                if (tanlanganProizvoditel == null) {
                    tanlanganProizvoditel = new Volocheniya_stanok_list();
                    tanlanganProizvoditel.setId("0");
                }

                if (tanlanganMarka == null) {
                    tanlanganMarka = new Volocheniya_stanok_list();
                    tanlanganMarka.setId("0");
                }

                if (tanlanganVozvrat == null) {
                    tanlanganVozvrat = new Volocheniya_stanok_list();
                    tanlanganVozvrat.setId("0");
                }

                // The same label is passed as both section and process. Apostrophes in the
                // free-text note are replaced by backticks before the note goes into the summaries
                // and the request.
                String jarayon = "Входной контроль", bolim = "Входной контроль";
                String izox = edt_izox.getText().toString().trim().replace("'", "`");

                // This plain-text summary is kept by the task and stored in the local history
                // after a successful save. Doubles go through %s, so they print as Double.toString
                // does, for example 50.0.
                String malumot = String.format("Станок -> %s\nКатанка -> %s\nСчёт -> %s\nАртикул -> %s\nҚолдиқ -> %s\nБрутто -> %s\nНетто -> %s\n" +
                                "Боғлама сим -> %s\nСмена -> %s\nОператор -> %s\nИзох -> %s",
                        tanlanganStanok.getNomi(), tanlanganKatanka.getNomi(), tanlanganKatanka.getQoldiq(), tanlanganArtikul.getNomi(),
                        tanlanganArtikul.getQoldiq(), brutto, netto, boglama_sim, qaysi_smena, tanlanganOperator.getNomi(), izox);

                // The HTML variant of the same summary escapes the arrows as &gt; and is passed
                // only to the confirmation helper in Splash.
                String html_malumot = String.format("<pre><strong>Станок -&gt;</strong> %s<br /><strong>Катанка -&gt;</strong> %s<br /><strong>Счёт -&gt;</strong> %s" +
                                "<br /><strong>Артикул -&gt;</strong> %s<br /><strong>Қолдиқ -&gt;</strong> %s<br /><strong>Брутто -&gt;</strong> %s" +
                                "<br /><strong>Нетто -&gt;</strong> %s<br /><strong>Боғлама сим -&gt;</strong> %s<br /><strong>Смена -&gt;</strong> %s" +
                                "<br /><strong>Оператор -&gt;</strong> %s<br /><strong>Изох -&gt;</strong> %s</pre>",
                        tanlanganStanok.getNomi(), tanlanganKatanka.getNomi(), tanlanganKatanka.getQoldiq(), tanlanganArtikul.getNomi(),
                        tanlanganArtikul.getQoldiq(), brutto, netto, boglama_sim, qaysi_smena, tanlanganOperator.getNomi(), izox);

                // The task is created but not started here. It is handed, with the HTML summary,
                // to Splash.Saqlash_dialog2, which decides whether to run it.
                Saqlash_jonat saqlash_jonat = new Saqlash_jonat(shu_context, izox, qaysi_smena, malumot, bolim, jarayon);
                Splash.Saqlash_dialog2(shu_context, saqlash_jonat, bolim, user_fio, jarayon, html_malumot);
            }
        });
    }

    /**
     * Shows the dialog for one chemistry row. A position of 0 or more edits the item the adapter
     * returns at that position, and -1 appends a new row to ximiyaLists.
     */
    private void showAddPartiyaDialog(BaseAdapter adapter, int position) {
        final Dialog dialog = new Dialog(shu_context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_ximiya_add);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);

        ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
        EditText edt_ximiya = dialog.findViewById(R.id.edt_ximiya);
        EditText edt_ed_izm = dialog.findViewById(R.id.edt_ed_izm);
        EditText edt_pokazatel_postavshik = dialog.findViewById(R.id.edt_pokazatel_postavshik);
        EditText edt_pokazatel = dialog.findViewById(R.id.edt_pokazatel);
        // When editing, the four fields are prefilled from the existing row, so saving without
        // changes writes the same values back.
        if (position >= 0) {
            XimiyaList list = (XimiyaList) adapter.getItem(position);
            edt_ximiya.setText(list.getXimiya());
            edt_ed_izm.setText(list.getEdIzm());
            edt_pokazatel_postavshik.setText(list.getPostavshik());
            edt_pokazatel.setText(list.getPokazatel());
        }
        FButton btn_saqlash = (FButton) dialog.findViewById(R.id.btn_saqlash);

        btn_saqlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An edit writes the field texts straight into the existing object, untrimmed. An
                // addition numbers the new row as the list size plus one; with two rows present,
                // the new one gets "3". Either way the adapter is refreshed and the dialog closes.
                if (position >= 0) {
                    XimiyaList list = (XimiyaList) adapter.getItem(position);
                    list.setXimiya(edt_ximiya.getText().toString());
                    list.setEdIzm(edt_ed_izm.getText().toString());
                    list.setPostavshik(edt_pokazatel_postavshik.getText().toString());
                    list.setPokazatel(edt_pokazatel.getText().toString());
                    adapter.notifyDataSetChanged();
                    dialog.dismiss();
                } else {
                    ximiyaLists.add(new XimiyaList(String.valueOf(ximiyaLists.size() + 1),
                            edt_ximiya.getText().toString(),
                            edt_ed_izm.getText().toString(),
                            edt_pokazatel_postavshik.getText().toString(),
                            edt_pokazatel.getText().toString()));
                    adapter.notifyDataSetChanged();
                    dialog.dismiss();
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

    @Override
    protected void onResume() {
        super.onResume();

        // The user identity is read again on every resume. Missing keys give empty strings, which
        // are then sent as user_id and fio and stored in the history row.
        try {
            SharedPreferences setting2 = getSharedPreferences(Shared_sozlama, MODE_PRIVATE);

            user_id = setting2.getString("id", "");
            user_fio = setting2.getString("fio", "");

            // An update check runs each time the screen comes to the front, not only when it is
            // first created.
            Splash.Check_update cup = new Splash.Check_update(shu_context);
            cup.execute();
        } catch (Exception er) {
            XATOLIK_YOZISH(er, shu_context);
        }
    }

    /**
     * Appends one digit to the open keypad's display. A display of exactly "0" counts as empty, so
     * pressing 5 gives "5", not "05". Before reformatting, spaces are removed and commas become
     * dots, so a display like "1 234" plus "5" is passed on as "12345".
     */
    private void Toldirish(String raqam) {
        try {
            String eski = edt_raqam_miqdori.getText().toString();
            if (eski.equals("0")) {
                eski = "";
            }
            edt_raqam_miqdori.setText(Decimal_formatter.getDecimalFormattedString(String.format("%s%s", eski, raqam).replace(" ", "").replace(",", ".")));
        } catch (Exception er) {
            XATOLIK_YOZISH(er, shu_context);
        }
    }

    /**
     * Sends the finished record and reports the outcome. Success requires a usable reply from
     * ConnectionClass.Insert_document. The task then records the history row locally and closes
     * the activity; on any failure the form stays open with all its data.
     */
    private class Saqlash_jonat extends AsyncTask<String, String, String> {
        Prog_dialog dialog2;
        boolean tugadi = true;
        String jarayon = "", bolim = "", izox = "", malumot = "", doc_vaqti = "";
        Context context;
        String smena = "";

        /**
         * Only izox, malumot, bolim and jarayon are taken from the constructor and used later. The
         * request itself is built from the activity's fields at the moment doInBackground runs.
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
                // The cancel listener clears tugadi, but doInBackground in this task never reads
                // it. Cancelling the progress dialog therefore does not stop the send.
                tugadi = true;
                dialog2 = new Prog_dialog(context, "Маълумот сақланмоқда...", false);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        tugadi = false;
                    }
                });
                dialog2.show();
            } catch (Exception er) {
                XATOLIK_YOZISH(er, context);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                String ximiyalar = "";

                // Each non-null chemistry row becomes four "|"-separated values ending in "@". For
                // example, two rows give "a|kg|1|2@b|l|3|4@". With no rows the section is empty,
                // and the request simply ends after '#'.
                for (XimiyaList list : ximiyaLists) {
                    if (list != null) {
                        ximiyalar = ximiyalar + list.getXimiya() + "|" + list.getEdIzm() + "|" + list.getPostavshik() + "|" +
                                list.getPokazatel() + "@";
                    }
                }

                // The request is built as "00_1^", then eleven header values separated by "|":
                // shift, user, stanok, katanka, artikul id, artikul qoldiq, brutto, netto,
                // boglama_sim, usadka, operator and note. Then "~" opens the batch values: nomer,
                // rulon, provok and the three reference ids. Finally "#" is followed by the
                // chemistry rows. Delimiter characters in the note are replaced with spaces.
                String sorov = "00_1^" + qaysi_smena + "|" + user_id + "|" + tanlanganStanok.getId() + "|" +
                        tanlanganKatanka.getId() + "|" + tanlanganArtikul.getId() + "|" + tanlanganArtikul.getQoldiq() +
                        "|" + brutto + "|" + netto + "|" + boglama_sim + "|" + usadka + "|" +
                        tanlanganOperator.getId() + "|" + izox.replaceAll("[|~#^@]", " ") + "~" + partiya_nomer + "|" + partiya_rulon +
                        "|" + partiya_provok + "|" + tanlanganProizvoditel.getId() + "|" + tanlanganMarka.getId() +
                        "|" + tanlanganVozvrat.getId() + "#" + ximiyalar;


                try {
                    // A reply counts as success when it is non-null, non-empty and neither "no"
                    // nor "no_c". Its text is kept as doc_vaqti and later stored as the time
                    // column of the history row.
                    String k_a_j = ConnectionClass.Insert_document(sorov, user_fio, bolim, jarayon, malumot, context);
                    if (k_a_j != null && !k_a_j.equals("") && !k_a_j.equals("no_c") && !k_a_j.equals("no")) {
                        doc_vaqti = k_a_j;
                        return "ok";
                    }
                } catch (Exception ert) {
                    XATOLIK_YOZISH(ert, shu_context);
                }

            } catch (Exception err) {
                XATOLIK_YOZISH(err, shu_context);
            }
            // Any exception or unusable reply ends here with "no", and onPostExecute then shows
            // the connection Snackbar.
            return "no";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // The progress dialog is dismissed before the result is inspected, so it closes
                // whether the save worked or not.
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
                if (result.equals("ok")) {
                    // On success, the summary is handed to Doc_saqlandi, and then a history row is
                    // written to the local database between Mal_ulanish and Mal_uzish.
                    Doc_saqlandi(malumot);

                    Mal_ulanish(context);

                    // The six placeholders take user_id, user_fio, bolim, jarayon, malumot and
                    // doc_vaqti, in the order they are passed below. The Id column gets NULL so
                    // the table assigns it.
                    String sql = "INSERT INTO " + tb_tarixi + " (Id, user_id, fio, bolim, jarayon, malumot, vaqti) VALUES (NULL, ?, ?, ?, ?, ?, ?)";
                    try {
                        sDBHPR.m_q_sh_6_t_k(user_id, user_fio, bolim, jarayon, malumot, doc_vaqti, sql);
                    } catch (Exception e) {
                        XATOLIK_YOZISH(e, shu_context);
                    }

                    Mal_uzish();

                    // A failed history insert is only logged, so the toast and finish still follow
                    // once the server has accepted the record.
                    Toast.makeText(getApplicationContext(), "Муваффақиятли сақланди!", Toast.LENGTH_SHORT).show();

                    VxodnoyControl.this.finish();
                } else if (result.equals("inter")) {
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Сервер билан алоқа паст!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                } else {
                    Snackbar snackbar1 = Snackbar.make(btn_ortga, "Интернет билан алоқа паст ёки алоқа йўқ!", Snackbar.LENGTH_SHORT);
                    snackbar1.show();
                }
            } catch (Exception er) {
                XATOLIK_YOZISH(er, context);
            }
        }
    }

    /**
     * Fetches the artikul list for the current stanok and katanka and opens a picker. Choosing an
     * artikul also loads bosh_qoldiq and recomputes the weights.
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
                // The list is cleared before the progress dialog appears, so a failed fetch leaves
                // it empty rather than holding the previous katanka's artikuls.
                artikul_list.clear();
                tugadi = true;
                // The cancel listener clears tugadi, which ends the polling loop at its next
                // check. The task then returns "no".
                dialog2 = new Prog_dialog(context, "Маълумот жўнатилмоқда...", true);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        tugadi = false;
                    }
                });
                dialog2.show();
            } catch (Exception er) {
                XATOLIK_YOZISH(er, context);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Progress texts posted from the polling loop replace the progress dialog's message on
            // the UI thread.
            super.onProgressUpdate(values);
            dialog2.set_Text(values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The query pairs the stanok and katanka ids with "^". Both selections must exist
                // when the task runs, and the artikul button checks only the katanka, relying on a
                // katanka always following a stanok.
                String k_a_j = ConnectionClass.Insert_savol("0_3", tanlanganStanok.getId() + "^" + tanlanganKatanka.getId(), context);
                if (k_a_j != null && !k_a_j.equals("") && !k_a_j.equals("no_c") && !k_a_j.equals("no")) {
                    publishProgress("Маълумот жўнатилди...");
                    // Polling protocol: Insert_savol returns a key, and Get_javob is asked for
                    // that key repeatedly. "0" and "1" are progress states. "no", "no_c" or null
                    // mean no answer yet. Any other reply is the data.
                    while (tugadi) {
                        // When Splash.i_s_o_n returns false, the loop stops at once with "inter".
                        // The caller then shows a different Snackbar from the general failure one.
                        if (!Splash.i_s_o_n(context)) {
                            tugadi = false;
                            return "inter";
                        }

                        String qur = ConnectionClass.Get_javob(k_a_j, context);
                        if (qur != null && !qur.equals("no") && !qur.equals("no_c")) {
                            try {
                                // On "0" or "1" the task posts a progress text and polls again at
                                // once, without the 500 ms pause used for empty replies.
                                if (qur.equals("0")) {
                                    publishProgress("Сервер қабул қилмоқда...");
                                    continue;
                                }

                                if (qur.equals("1")) {
                                    publishProgress("Сервердан маълумот келмоқда...");
                                    continue;
                                }

                                // Records are separated by "^" and fields by "~". The limit -1
                                // keeps trailing empty parts. For example, "5~A~10^7~B~3^" gives
                                // three parts, and the last, empty one is skipped. An empty reply
                                // leads to "ok" with an empty list.
                                List<String> v_list = Arrays.asList(qur.split("\\^", -1));
                                if (v_list.size() > 0) {
                                    for (int i = 0; i < v_list.size(); i++) {
                                        String qiy = v_list.get(i);
                                        try {
                                            if (!qiy.equals("") && !qiy.equals("0")) {
                                                List<String> javob = Arrays.asList(qiy.split("~", -1));
                                                // An artikul record needs at least three fields: id,
                                                // name and qoldiq. Shorter ones are skipped. Quotes
                                                // in qoldiq become backticks, and a failure in one
                                                // record is logged without stopping the others.
                                                if (javob.size() > 2) {
                                                    String id = javob.get(0);
                                                    String nomi = javob.get(1);
                                                    String qoldiq = javob.get(2).replace("'", "`").replace("\"", "`");
                                                    artikul_list.add(new Volocheniya_stanok_list(id, nomi, qoldiq));
                                                }
                                            }
                                        } catch (Exception ert) {
                                            XATOLIK_YOZISH(ert, context);
                                        }
                                    }
                                    return "ok";
                                } else {
                                    tugadi = false;
                                }

                            } catch (Exception er) {
                                XATOLIK_YOZISH(er, context);
                            }
                        } else {
                            // With no answer yet, the task waits half a second before asking
                            // again.
                            Thread.sleep(500);
                        }
                    }
                }
            } catch (Exception er) {
                XATOLIK_YOZISH(er, context);
            }
            return "no";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Dismissing the progress dialog has its own try block, so a failure there does
                // not stop the result from being shown.
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
            } catch (Exception er) {
                XATOLIK_YOZISH(er, context);
            }

            try {
                if (result.equals("ok")) {
                    final Dialog dialog = new Dialog(context,
                            com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_royh_sim_veshilkalik);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    ListView gridView = dialog.findViewById(R.id.listView);
                    TextView txt_sarlavha = dialog.findViewById(R.id.txt_oyna_nomi);

                    txt_sarlavha.setText("Артикуллар рўйхати");

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    // The adapter shows artikul_list itself. Filtering through the search field
                    // therefore works on the freshly fetched items.
                    final Volocheniya_stanok_adapter adapter = new Volocheniya_stanok_adapter(context, R.layout.item_sim_vishelkalik, artikul_list);
                    gridView.setAdapter(adapter);

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            if (adapter.getCount() > 0 && i >= 0) {
                                // The chosen artikul's qoldiq is parsed into bosh_qoldiq, and then
                                // Hisoblash runs with the current weights. For a qoldiq read as
                                // 500, with brutto and netto at 0 after a new katanka,
                                // oxirgi_qoldiq becomes 500 and no warning appears. If parsing
                                // throws, bosh_qoldiq keeps its earlier value.
                                tanlanganArtikul = adapter.getItem(i);
                                txt_artikul.setText(tanlanganArtikul.getNomi());

                                try {
                                    bosh_qoldiq = GetStringDouble(context, tanlanganArtikul.getQoldiq());
                                } catch (Exception er) {
                                    XATOLIK_YOZISH(er, context);
                                }

                                Hisoblash();

                                dialog.dismiss();
                            }
                        }
                    });

                    final EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            // If the event is a key-down event on the "enter" button
                            if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                                    (keyCode == KeyEvent.KEYCODE_ENTER)) {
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
                XATOLIK_YOZISH(er, context);
            }
        }
    }

    /**
     * Fetches the katanka list for one stanok. The constructor's second argument is the stanok id,
     * sent as the query parameter, even though it is stored in a field named bolim.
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
            } catch (Exception er) {
                XATOLIK_YOZISH(er, context);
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
                // This runs the same polling protocol as the artikul fetch, with query code "0_2"
                // and the stanok id as its parameter.
                String k_a_j = ConnectionClass.Insert_savol("0_2", bolim, context);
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
                                                // A katanka record needs an id and a name. The name
                                                // has quotes replaced by backticks, and any further
                                                // fields are ignored.
                                                if (javob.size() > 1) {
                                                    String stanok_id = javob.get(0);
                                                    String stanok_nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                    katanka_list.add(new Volocheniya_stanok_list(stanok_id, stanok_nomi));
                                                }
                                            }
                                        } catch (Exception ert) {
                                            XATOLIK_YOZISH(ert, context);
                                        }
                                    }
                                    return "ok";
                                } else {
                                    tugadi = false;
                                }

                            } catch (Exception er) {
                                XATOLIK_YOZISH(er, context);
                            }
                        } else {
                            Thread.sleep(500);
                        }
                    }
                }
            } catch (Exception er) {
                XATOLIK_YOZISH(er, context);
            }
            return "no";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
            } catch (Exception er) {
                XATOLIK_YOZISH(er, context);
            }

            try {
                if (result.equals("ok")) {
                    final Dialog dialog = new Dialog(context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_royh);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    ListView gridView = dialog.findViewById(R.id.listView);
                    TextView txt_sarlavha = dialog.findViewById(R.id.txt_oyna_nomi);

                    txt_sarlavha.setText("Катанкалар рўйхати");

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    // The katanka picker uses the generic list layout and the shared katanka_list,
                    // titled by the header text set above.
                    final Volocheniya_stanok_adapter adapter = new Volocheniya_stanok_adapter(context, R.layout.item_royh, katanka_list);
                    gridView.setAdapter(adapter);

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            if (adapter.getCount() > 0 && i >= 0) {
                                // Choosing a katanka zeroes every entered and derived weight, so
                                // values typed for the previous coil do not carry over. The
                                // artikul, fetched for the previous katanka, is dropped;
                                // bosh_qoldiq is left as it was.
                                tanlanganKatanka = adapter.getItem(i);
                                txt_katanka.setText(tanlanganKatanka.getNomi());
                                tanlanganArtikul = null;
                                txt_artikul.setText("Танланг");

                                brutto = 0;
                                netto = 0;
                                vishelka_tara = 0;
                                boglama_sim = 0;
                                oxirgi_qoldiq = 0;

                                Hisoblash();

                                dialog.dismiss();
                            }
                        }
                    });

                    final EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            // If the event is a key-down event on the "enter" button
                            if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                                    (keyCode == KeyEvent.KEYCODE_ENTER)) {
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
                XATOLIK_YOZISH(er, context);
            }
        }
    }

    /**
     * Fetches every stanok with query code "0_1" and an empty parameter. The picker is a grid
     * rather than a list, and the choice is stored in tanlanganStanok.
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
            } catch (Exception er) {
                XATOLIK_YOZISH(er, context);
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
                // This runs the same polling protocol as the other fetches; only the query code
                // and the empty parameter differ.
                String k_a_j = ConnectionClass.Insert_savol("0_1", "", context);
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
                                                // A stanok record needs an id and a name. The name
                                                // has quotes replaced by backticks before it is
                                                // shown.
                                                if (javob.size() > 1) {
                                                    String stanok_id = javob.get(0);
                                                    String stanok_nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                    stanok_list.add(new Volocheniya_stanok_list(stanok_id, stanok_nomi));
                                                }
                                            }
                                        } catch (Exception ert) {
                                            XATOLIK_YOZISH(ert, context);
                                        }
                                    }
                                    return "ok";
                                } else {
                                    tugadi = false;
                                }

                            } catch (Exception er) {
                                XATOLIK_YOZISH(er, context);
                            }
                        } else {
                            Thread.sleep(500);
                        }
                    }
                }
            } catch (Exception er) {
                XATOLIK_YOZISH(er, context);
            }
            return "no";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
            } catch (Exception er) {
                XATOLIK_YOZISH(er, context);
            }

            try {
                if (result.equals("ok")) {
                    final Dialog dialog = new Dialog(context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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

                    // The grid adapter is built over stanok_list, so the search filter works on
                    // the fetched stanoks.
                    final Volocheniya_stanok_adapter adapter = new Volocheniya_stanok_adapter(context, R.layout.item_stanok_volocheniya, stanok_list);
                    gridView.setAdapter(adapter);

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            if (adapter.getCount() > 0 && i >= 0) {
                                Volocheniya_stanok_list yangiStanok = adapter.getItem(i);
                                // The artikul list is fetched for the machine and katanka, so an
                                // artikul picked for another machine is dropped.
                                if (tanlanganStanok == null || !tanlanganStanok.getId().equals(yangiStanok.getId())) {
                                    tanlanganArtikul = null;
                                    txt_artikul.setText("Танланг");
                                }
                                tanlanganStanok = yangiStanok;
                                txt_stanok.setText(tanlanganStanok.getNomi());

                                dialog.dismiss();
                            }
                        }
                    });

                    final EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            // If the event is a key-down event on the "enter" button
                            if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                                    (keyCode == KeyEvent.KEYCODE_ENTER)) {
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
                XATOLIK_YOZISH(er, context);
            }
        }
    }

    /**
     * Fetches one of the three batch reference lists, chosen by sorovTuri: 1 for proizvoditel, 2
     * for marka, 3 for vozvrat. The pick is written into the matching field and into the batch
     * dialog's label.
     */
    private class MalumotOlish extends AsyncTask<String, String, String> {
        Prog_dialog dialog2;
        boolean tugadi = true;
        Context context;
        int sorovTuri = 0;
        /**
         * This list belongs to the task, not to the activity, and hides the activity field of the
         * same name. Each fetch therefore starts from a new list.
         */
        public ArrayList<Volocheniya_stanok_list> stanok_list = new ArrayList<>();

        MalumotOlish(Context context, int turi) {
            this.context = context;
            this.sorovTuri = turi;
        }

        @Override
        protected void onPreExecute() {
            try {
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
            } catch (Exception er) {
                XATOLIK_YOZISH(er, context);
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
                String url = "";

                // Maps the type to a query code: 1 to "0_4", 2 to "0_5", 3 to "0_6". Any other
                // value leaves the code empty, and it is still sent.
                if (sorovTuri == 1) {
                    url = "0_4";
                } else if (sorovTuri == 2) {
                    url = "0_5";
                } else if (sorovTuri == 3) {
                    url = "0_6";
                }

                // This runs the same polling protocol as the other fetches, with an empty
                // parameter.
                String k_a_j = ConnectionClass.Insert_savol(url, "", context);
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
                                                if (javob.size() > 1) {
                                                    String stanok_id = javob.get(0);
                                                    String stanok_nomi = javob.get(1).replace("'", "`").replace("\"", "`");
                                                    stanok_list.add(new Volocheniya_stanok_list(stanok_id, stanok_nomi));
                                                }
                                            }
                                        } catch (Exception ert) {
                                            XATOLIK_YOZISH(ert, context);
                                        }
                                    }
                                    return "ok";
                                } else {
                                    tugadi = false;
                                }

                            } catch (Exception er) {
                                XATOLIK_YOZISH(er, context);
                            }
                        } else {
                            Thread.sleep(500);
                        }
                    }
                }
            } catch (Exception er) {
                XATOLIK_YOZISH(er, context);
            }
            return "no";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
            } catch (Exception er) {
                XATOLIK_YOZISH(er, context);
            }

            try {
                if (result.equals("ok")) {
                    final Dialog dialog = new Dialog(context, com.google.android.material.R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_royh);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(true);

                    ImageView btn_ortga = dialog.findViewById(R.id.btn_ortga);
                    ListView listView = dialog.findViewById(R.id.listView);

                    btn_ortga.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    final Volocheniya_stanok_adapter adapter = new Volocheniya_stanok_adapter(context, R.layout.item_royh, stanok_list);
                    listView.setAdapter(adapter);

                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            if (adapter.getCount() > 0 && i >= 0) {
                                // The stored type decides which field and label receive the pick.
                                // The labels are those bound by the most recent opening of the
                                // batch dialog.
                                if (sorovTuri == 1) {
                                    tanlanganProizvoditel = adapter.getItem(i);
                                    txt_proizvoditel.setText(tanlanganProizvoditel.getNomi());
                                } else if (sorovTuri == 2) {
                                    tanlanganMarka = adapter.getItem(i);
                                    txt_marka.setText(tanlanganMarka.getNomi());
                                } else if (sorovTuri == 3) {
                                    tanlanganVozvrat = adapter.getItem(i);
                                    txt_vozvrat.setText(tanlanganVozvrat.getNomi());
                                }

                                dialog.dismiss();
                            }
                        }
                    });

                    final EditText edt_search = dialog.findViewById(R.id.edt_search);
                    edt_search.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            // If the event is a key-down event on the "enter" button
                            if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                                    (keyCode == KeyEvent.KEYCODE_ENTER)) {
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
                XATOLIK_YOZISH(er, context);
            }
        }
    }

    /**
     * Recomputes the derived weights from the shared fields and writes them to the form. When
     * qayerdanKatanka is "1", boglama_sim is brutto minus netto and oxirgi_qoldiq is bosh_qoldiq
     * minus brutto. For example, bosh 500, brutto 50 and netto 48 give boglama_sim 2 and
     * oxirgi_qoldiq 450.
     */
    public void Hisoblash() {
        if (qayerdanKatanka.equals("1")) {
            boglama_sim = brutto - netto;
            oxirgi_qoldiq = bosh_qoldiq - brutto;
        } else {
            // In this branch netto is derived, not typed: netto is brutto minus vishelka_tara and
            // boglama_sim is 0. For example, bosh 500, tara 3 and brutto 50 give netto 47 and
            // oxirgi_qoldiq 453.
            boglama_sim = 0;
            netto = brutto - vishelka_tara;
            oxirgi_qoldiq = bosh_qoldiq + vishelka_tara - brutto;
        }

        // A negative remainder is clamped to 0, and brutto and netto are cut back to what is left
        // in stock. Example: bosh_qoldiq 100 and brutto 120 show "-20.0 кг", then brutto becomes
        // 100 and netto is kept at no more than 100. boglama_sim is then recomputed from the
        // clamped brutto and netto.
        if (oxirgi_qoldiq < 0) {
            DialogError dialog2 = new DialogError(shu_context, String.format("%s кг", oxirgi_qoldiq), "Цехдаги қолдиқ кам қолмоқда!");
            dialog2.show();

            oxirgi_qoldiq = 0;
            netto = Math.min(netto, bosh_qoldiq);
            if (qayerdanKatanka.equals("1")) {
                brutto = bosh_qoldiq;
                boglama_sim = brutto - netto;
            } else {
                // In the second branch the clamp keeps vishelka_tara on top of the stock, and
                // boglama_sim stays 0. For example, bosh 40, tara 3 and brutto 50 give oxirgi -7,
                // then netto min(47, 40) = 40 and brutto 43.
                brutto = bosh_qoldiq + vishelka_tara;
            }
        }

        // Only brutto, netto and boglama_sim are shown. oxirgi_qoldiq is kept in its field and
        // appears only in the shortage warning.
        edt_brutto.setText(Decimal_formatter.getDecimalFormattedString(String.valueOf(brutto)));
        edt_netto.setText(Decimal_formatter.getDecimalFormattedString(String.valueOf(netto)));
        txt_tara.setText(Decimal_formatter.getDecimalFormattedString(String.valueOf(boglama_sim)));
    }
}
