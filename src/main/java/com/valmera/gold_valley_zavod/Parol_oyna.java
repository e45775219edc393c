/*
 * Lock screen where an operator types a four-digit PIN on an on-screen keypad to sign in. Each
 * digit fills the next of four slot fields (birinchi, ikkinchi, uchinchi, tort), and the matching
 * dot view is drawn filled. The fourth digit triggers a lookup in the local operator table. On a
 * match, the operator's id, name and line id are saved to shared preferences and the main screen
 * opens. A swipe-to-refresh, or a refresh request from the settings dialog, starts Get_data.
 * Get_data copies the operator list from a remote SQL server into the local table, so later PIN
 * checks need no network.
 */
package com.valmera.gold_valley_zavod;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.valmera.gold_valley_zavod.a.Asosiy_oyna;
import com.valmera.gold_valley_zavod.sozlama.ConnectionClass;
import com.valmera.gold_valley_zavod.sozlama.DialogSozlama;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Objects;

import pub.devrel.easypermissions.EasyPermissions;

public class Parol_oyna extends AppCompatActivity implements View.OnClickListener, DialogSozlama.SwipeRefresh {
    /**
     * Held as an Activity so the dialogs, Snackbars, helper calls and the background task can all
     * use the same context.
     */
    Activity shu_context;
    Button btn_0, btn_1, btn_2, btn_3, btn_4, btn_5, btn_6, btn_7, btn_8, btn_9, btn_x;
    TextView btn_ochirish;
    ImageView btn_sozlama;
    /**
     * PIN slots filled in order; an empty string marks an unfilled slot, so the entered PIN is the
     * filled prefix of these four fields.
     */
    String birinchi = "", ikkinchi = "", uchinchi = "", tort = "";
    View edt_1, edt_2, edt_3, edt_4;
    /**
     * Checked and, if any is missing, requested together in onCreate with request code 101.
     */
    private String[] galleryPermissions = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.VIBRATE, Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_SYNC_SETTINGS, Manifest.permission.READ_EXTERNAL_STORAGE};

    android.content.SharedPreferences preferences;
    android.content.SharedPreferences.Editor editor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        shu_context = this;
        setContentView(R.layout.activity_parol_oyna);

        // Preferences store the signed-in operator's id, fio and liniya_id, written through
        // Mal_saqlash after a successful PIN match.
        preferences = getSharedPreferences(Splash.Shared_sozlama, MODE_PRIVATE);
        editor = preferences.edit();

        swipeView = (SwipeRefreshLayout) findViewById(R.id.swipeView);
        btn_sozlama = findViewById(R.id.wifi_true_false);

        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                // The pull gesture waits 200 ms, shows the spinner and posts message 0. The
                // handler then waits another 200 ms before starting the download.
                swipeView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeView.setRefreshing(true);
                        handler.sendEmptyMessage(0);
                    }
                }, 200); ///// 0.2 soniya faqat
            }
        });
        swipeView.setColorSchemeColors(Color.GRAY, Color.RED);
        swipeView.setDistanceToTriggerSync(80);// in dips
        swipeView.setSize(SwipeRefreshLayout.DEFAULT);

        btn_1 = findViewById(R.id.btn_bir);
        btn_2 = findViewById(R.id.btn_ikki);
        btn_3 = findViewById(R.id.btn_uch);
        btn_4 = findViewById(R.id.btn_tort);
        btn_5 = findViewById(R.id.btn_besh);
        btn_6 = findViewById(R.id.btn_olti);
        btn_7 = findViewById(R.id.btn_yetti);
        btn_8 = findViewById(R.id.btn_sakkiz);
        btn_9 = findViewById(R.id.btn_toqqiz);
        btn_0 = findViewById(R.id.btn_nol);
        btn_x = findViewById(R.id.btn_x);
        btn_ochirish = findViewById(R.id.btn_ochirish);

        edt_1 = findViewById(R.id.image_bir);
        edt_2 = findViewById(R.id.image_ikki);
        edt_3 = findViewById(R.id.image_uch);
        edt_4 = findViewById(R.id.image_tort);


        // Hidden maintenance action: long-pressing 5 does something only when exactly one digit, a
        // 5, has been entered. The state must be birinchi "5" with the other slots empty; a long
        // press in any other state is consumed and does nothing.
        btn_5.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(birinchi.equals("5") && ikkinchi.equals("") && uchinchi.equals("") && tort.equals("")){
                    new AlertDialog.Builder(shu_context)
                            .setTitle("\u040e\u0447\u0438\u0440\u0438\u0448")
                            .setMessage("\u041c\u0430\u044a\u043b\u0443\u043c\u043e\u0442\u043b\u0430\u0440\u043d\u0438 \u045e\u0447\u0438\u0440\u043c\u043e\u049b\u0447\u0438\u043c\u0438\u0441\u0438\u0437?")
                            .setIcon(R.drawable.icon_update)
                            .setPositiveButton("\u0425\u0430", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The history table is cleared between Splash.Mal_ulanish and
                                    // Splash.Mal_uzish, the same open/close pairing used around
                                    // the PIN lookup.
                                    Splash.Mal_ulanish(shu_context);
                                    Splash.sDBHPR.queryData("DELETE FROM " + Splash.tb_tarixi, shu_context);
                                    Splash.Mal_uzish();
                                    Snackbar snackbar = Snackbar.make(btn_0, "\u041c\u0443\u0432\u0430\u0444\u0444\u0430\u049b\u049b\u0438\u044f\u0442\u043b\u0438 \u045e\u0447\u0438\u0440\u0438\u043b\u0434\u0438!", Snackbar.LENGTH_SHORT);
                                    snackbar.show();
                                }
                            })
                            .setNegativeButton("\u0419\u045e\u049b", null).show();
                }
                // Returning true marks the long press as handled, so the ordinary click on btn_5
                // does not also add a digit.
                return true;
            }
        });
        btn_0.setOnClickListener(this);
        btn_1.setOnClickListener(this);
        btn_2.setOnClickListener(this);
        btn_3.setOnClickListener(this);
        btn_4.setOnClickListener(this);
        btn_5.setOnClickListener(this);
        btn_6.setOnClickListener(this);
        btn_7.setOnClickListener(this);
        btn_8.setOnClickListener(this);
        btn_9.setOnClickListener(this);
        btn_x.setOnClickListener(this);

        // Without the permissions the screen still works; the request is only shown, and its
        // result is not checked here.
        if (!EasyPermissions.hasPermissions(shu_context, galleryPermissions)) {
            EasyPermissions.requestPermissions(shu_context, "\u0420\u0443\u0445\u0441\u0430\u0442 \u0431\u0435\u0440\u0438\u043d\u0433", 101, galleryPermissions);
        }

        btn_ochirish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Ochirish();
            }
        });
        btn_sozlama.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the dialog with this activity as its SwipeRefresh callback lets it
                // trigger a data reload through refresh(true).
                DialogSozlama dialog = new DialogSozlama(Parol_oyna.this, 1, Parol_oyna.this);
                dialog.setCancelable(true);

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // dialog bo'limida shu qo'shish kerak
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full-width dialog, height sized to
                // its content.
                Objects.requireNonNull(dialog.getWindow()).setLayout(-1, -2);
                dialog.show();
            }
        });

    }

    private SwipeRefreshLayout swipeView;

    /**
     * Created while the activity is constructed, so the no-argument Handler binds to the main
     * looper and handleMessage runs on the UI thread. The message value is ignored; any message
     * starts a download.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) { // bu yerga ma'lumot yuklash metodi yoziladi
            swipeView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Get_data get_data = new Get_data(shu_context);
                    get_data.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    // The spinner is stopped right after the task is launched; from here on
                    // Get_data's own progress dialog shows that loading is under way.
                    swipeView.setRefreshing(false);
                }
            }, 200); ///// 0.2 soniya faqat
        }
    };

    @Override
    public void refresh(boolean yangilash) {
        if(yangilash){
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // A new update-check task is started every time the screen comes back to the foreground,
        // not only on first launch.
        new Splash.Check_update(shu_context).execute();
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_nol) {
            Toldirish("0");
        } else if (id == R.id.btn_bir) {
            Toldirish("1");
        } else if (id == R.id.btn_ikki) {
            Toldirish("2");
        } else if (id == R.id.btn_uch) {
            Toldirish("3");
        } else if (id == R.id.btn_tort) {
            Toldirish("4");
        } else if (id == R.id.btn_besh) {
            Toldirish("5");
        } else if (id == R.id.btn_olti) {
            Toldirish("6");
        } else if (id == R.id.btn_yetti) {
            Toldirish("7");
        } else if (id == R.id.btn_sakkiz) {
            Toldirish("8");
        } else if (id == R.id.btn_toqqiz) {
            Toldirish("9");
        } else if (id == R.id.btn_x) {
            Ochirish();
        }
    }
    /**
     * Puts son into the first empty slot and redraws the four dots to show how many digits are
     * filled. Only when the fourth slot is filled does it build the PIN and check it. For example,
     * after presses 1, 2 and 3, pressing 4 sets tort to "4", fills all dots and looks up "1234".
     * If all four slots are already full, no branch matches and the digit is ignored.
     */
    private void Toldirish(String son){
        if (birinchi.equals("") && ikkinchi.equals("") && uchinchi.equals("") && tort.equals("")) {
            birinchi = son;
            try {
                edt_1.setBackgroundResource(R.drawable.filled_dot);
                edt_2.setBackgroundResource(R.drawable.empty_dot);
                edt_3.setBackgroundResource(R.drawable.empty_dot);
                edt_4.setBackgroundResource(R.drawable.empty_dot);
            } catch (Exception e){ Splash.XATOLIK_YOZISH(e, shu_context); }
        } else if (!birinchi.equals("") && ikkinchi.equals("") && uchinchi.equals("") && tort.equals("")) {
            ikkinchi = son;
            try {
                edt_1.setBackgroundResource(R.drawable.filled_dot);
                edt_2.setBackgroundResource(R.drawable.filled_dot);
                edt_3.setBackgroundResource(R.drawable.empty_dot);
                edt_4.setBackgroundResource(R.drawable.empty_dot);
            } catch (Exception e){ Splash.XATOLIK_YOZISH(e, shu_context); }
        } else if (!birinchi.equals("") && !ikkinchi.equals("") && uchinchi.equals("") && tort.equals("")) {
            uchinchi = son;
            try {
                edt_1.setBackgroundResource(R.drawable.filled_dot);
                edt_2.setBackgroundResource(R.drawable.filled_dot);
                edt_3.setBackgroundResource(R.drawable.filled_dot);
                edt_4.setBackgroundResource(R.drawable.empty_dot);
            } catch (Exception e){ Splash.XATOLIK_YOZISH(e, shu_context); }
        } else if (!birinchi.equals("") && !ikkinchi.equals("") && !uchinchi.equals("") && tort.equals("")) {
            tort = son;
            try {
                edt_1.setBackgroundResource(R.drawable.filled_dot);
                edt_2.setBackgroundResource(R.drawable.filled_dot);
                edt_3.setBackgroundResource(R.drawable.filled_dot);
                edt_4.setBackgroundResource(R.drawable.filled_dot);
            } catch (Exception e){ Splash.XATOLIK_YOZISH(e, shu_context); }
            // The PIN is the four slots joined in order, e.g. "7", "0", "3", "9" gives "7039".
            String parol = birinchi + ikkinchi + uchinchi + tort;
            try {
                // The PIN contains only digits from the keypad and no LIKE wildcards, so this
                // pattern matches only rows whose parol equals the PIN exactly.
                String sql = "SELECT user_id, fio, liniya_id FROM " + Splash.tb_operator + " WHERE parol LIKE '" + parol + "'";
                Splash.Mal_ulanish(Parol_oyna.this);
                String id = "", fio = "", lin_id = "";
                Cursor malumot = Splash.sDBHPR.getData(sql);
                // If more than one operator has this PIN, the loop overwrites the values on every
                // row, so the last row returned wins.
                if (malumot != null && malumot.getCount() > 0) {
                    malumot.moveToFirst();
                    do {
                        id = malumot.getString(0);
                        fio = malumot.getString(1);
                        lin_id = malumot.getString(2);
                    } while (malumot.moveToNext());
                }
                if (malumot != null) malumot.close();
                // An empty id means no row matched; that is the only test for a wrong PIN.
                if (!id.equals("")) {
                    Mal_saqlash("id", id);
                    Mal_saqlash("fio", fio);
                    Mal_saqlash("liniya_id", lin_id);
                    // SINGLE_TOP with CLEAR_TOP reuses an existing main screen instance instead of
                    // stacking a new one on top of it.
                    Intent intent = new Intent(Parol_oyna.this, Asosiy_oyna.class)
                            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    // The slots and dots are reset after a successful sign-in too, so returning to
                    // this screen starts with an empty PIN.
                    birinchi = "";
                    ikkinchi = "";
                    uchinchi = "";
                    tort = "";
                    edt_1.setBackgroundResource(R.drawable.empty_dot);
                    edt_2.setBackgroundResource(R.drawable.empty_dot);
                    edt_3.setBackgroundResource(R.drawable.empty_dot);
                    edt_4.setBackgroundResource(R.drawable.empty_dot);
                } else {
                    // On a wrong PIN a short message is shown, then all slots and dots are cleared
                    // for a new attempt.
                    Snackbar snackbar = Snackbar.make(btn_0, "\u041f\u0430\u0440\u043e\u043b \u043d\u043e\u0442\u045e\u0493\u0440\u0438 \u043a\u0438\u0440\u0438\u0442\u0438\u043b\u0434\u0438!", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                    birinchi = "";
                    ikkinchi = "";
                    uchinchi = "";
                    tort = "";
                    edt_1.setBackgroundResource(R.drawable.empty_dot);
                    edt_2.setBackgroundResource(R.drawable.empty_dot);
                    edt_3.setBackgroundResource(R.drawable.empty_dot);
                    edt_4.setBackgroundResource(R.drawable.empty_dot);
                }
            } catch (Exception e) { Splash.XATOLIK_YOZISH(e, shu_context); }
            // Called after the try block, so it runs whether the lookup succeeded, failed to
            // match, or threw an exception.
            Splash.Mal_uzish();
        }
    }
    /**
     * commit() writes synchronously on the calling thread, so the values are stored before
     * Asosiy_oyna is started.
     */
    public void Mal_saqlash(String key, String data) {
        editor.putString(key, data);
        editor.commit();
    }


    /**
     * Clears the last filled slot and redraws the dots from that slot onward; with no digits
     * entered, no branch matches and nothing changes. Example: with "1","2","3" entered, uchinchi
     * is cleared, and only dots 1 and 2 stay filled.
     */
    private void Ochirish() {
        try {
            if (!birinchi.equals("") && !ikkinchi.equals("") && !uchinchi.equals("") && !tort.equals("")) {
                tort = "";
                edt_4.setBackgroundResource(R.drawable.empty_dot);
            } else if (!birinchi.equals("") && !ikkinchi.equals("") && !uchinchi.equals("") && tort.equals("")) {
                uchinchi = "";
                edt_3.setBackgroundResource(R.drawable.empty_dot);
                edt_4.setBackgroundResource(R.drawable.empty_dot);
            } else if (!birinchi.equals("") && !ikkinchi.equals("") && uchinchi.equals("") && tort.equals("")) {
                ikkinchi = "";
                edt_2.setBackgroundResource(R.drawable.empty_dot);
                edt_3.setBackgroundResource(R.drawable.empty_dot);
                edt_4.setBackgroundResource(R.drawable.empty_dot);
            } else if (!birinchi.equals("") && ikkinchi.equals("") && uchinchi.equals("") && tort.equals("")) {
                birinchi = "";
                edt_1.setBackgroundResource(R.drawable.empty_dot);
                edt_2.setBackgroundResource(R.drawable.empty_dot);
                edt_3.setBackgroundResource(R.drawable.empty_dot);
                edt_4.setBackgroundResource(R.drawable.empty_dot);
            }
        } catch (Exception e){ Splash.XATOLIK_YOZISH(e, shu_context); }
    }
    @SuppressLint("StaticFieldLeak")
    private class Get_data extends AsyncTask<String, String, String> {

        Prog_dialog dialog2;
        @SuppressLint("StaticFieldLeak")
        Context context;

        String z = "";
        Get_data(Context c){
            this.context =c;
        }

        @Override
        protected void onPreExecute() {
            try {
                // The progress dialog is created without a close button (false), so the user
                // cannot dismiss it while the download runs.
                dialog2 = new Prog_dialog(context, "\u041c\u0430\u044a\u043b\u0443\u043c\u043e\u0442 \u044e\u043a\u043b\u0430\u043d\u043c\u043e\u049b\u0434\u0430...", false);
                dialog2.show();
            } catch (Exception e) { Splash.XATOLIK_YOZISH(e, context); }
        }
        @Override
        protected void onProgressUpdate(String... y) {
            // Null check covers the case where creating the dialog in onPreExecute threw.
            if (dialog2 != null) {
                dialog2.set_Text(y[0] + "");
            }
        }
        @Override
        protected String doInBackground(String... params) {
            // If the Splash.i_s_o_n check fails, the task stops before touching any database, and
            // the UI reports "inter".
            if (!Splash.i_s_o_n(context)) { return "inter";}

            // Connection settings start empty; if the settings table has no row, or reading it
            // fails, CONN is called with empty values.
            String ips = "", baza_s = "", login_s = "", parol_s = "", qr_insert;
            try {
                s_d_b_h_p_r baza = Splash.Mal_ulanish2(context);
                String sq = "SELECT * FROM " + Splash.tb_sozlama;
                Cursor cursor = baza.getData(sq);
                // Only one settings row is expected; if there are several, the last one read is
                // used.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        ips = cursor.getString(0);
                        baza_s = cursor.getString(1);
                        login_s = cursor.getString(2);
                        parol_s = cursor.getString(3);
                    } while (cursor.moveToNext());
                }
                if (cursor != null) cursor.close();

            } catch (Exception e) {
                Splash.XATOLIK_YOZISH(e, context);
            }
            try {
                String del_all = "DELETE FROM " + Splash.tb_operator;
                // Removing the table's sqlite_sequence entry restarts the AUTOINCREMENT counter,
                // so the reloaded rows get Ids from 1 again.
                String drop_tb = "DELETE FROM sqlite_sequence WHERE name='" + Splash.tb_operator + "'";

                ConnectionClass connectionClass = new ConnectionClass();
                Connection con = connectionClass.CONN(context, ips, baza_s, login_s, parol_s);
                if (con != null) {
                    try {
                        String querys3 = "SELECT operator_id, fio, parol, liniya_id FROM " + Splash.sq_tb_operatorlar;
                        Statement stmt3 = con.createStatement();
                        // The remote query runs before the local delete. If the query fails, the
                        // catch skips the deletes and the existing local operators stay usable.
                        ResultSet rst3 = stmt3.executeQuery(querys3);
                        Splash.sDBHPR.queryData(del_all, context);
                        Splash.sDBHPR.queryData(drop_tb, context);
                        while (rst3.next()) {
                            // JDBC columns are 1-based, so 1..4 are operator_id, fio, parol and
                            // liniya_id in SELECT order. A null column throws on trim(). That ends
                            // the whole loop through the outer catch, leaving only the rows copied
                            // so far.
                            String id = rst3.getString(1).trim();
                            String fio = rst3.getString(2).trim();
                            String parol = rst3.getString(3).trim();
                            String liniya = rst3.getString(4).trim();
                            try {
                                // Inserting NULL into Id lets SQLite assign the next value; a
                                // failed insert is logged and the loop moves on to the next row.
                                qr_insert = "INSERT INTO " + Splash.tb_operator + " (Id, user_id, fio, parol, liniya_id) VALUES (NULL, ?, ?, ?, ?)";
                                Splash.sDBHPR.m_q_sh_4_t_k(id, fio, parol, liniya, qr_insert, context);
                            } catch (Exception e) { Splash.XATOLIK_YOZISH(e, context); }
                        }
                        rst3.close();
                        stmt3.close();
                    } finally {
                        con.close();
                    }
                    // "ok" is returned once the result set has been read to the end, even if some
                    // single-row inserts failed and were only logged.
                    return  "ok";
                } else {
                    z = context.getString(R.string.aloqani_tekshir);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached when no connection could be made or when any exception was caught above.
            return "no";
        }

        @Override
        protected void onPostExecute(String r) {
            try {
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
            } catch (Exception e) { Splash.XATOLIK_YOZISH(e, context); }
            // Called whatever the result, including the "inter" case where no database helper was
            // opened in doInBackground.
            Splash.Mal_uzish();

            if (r.equals("no")) {
                Snackbar snackbar = Snackbar.make(btn_0, "\u042e\u043a\u043b\u0430\u043d\u0438\u0448\u0434\u0430 \u0445\u0430\u0442\u043e\u043b\u0438\u043a \u0431\u045e\u043b\u0434\u0438!", Snackbar.LENGTH_SHORT);
                snackbar.show();
            } else if (r.equals("inter")) {
                Snackbar snackbar = Snackbar.make(btn_0, "\u0418\u043d\u0442\u0435\u0440\u043d\u0435\u0442 \u0431\u0438\u043b\u0430\u043d \u0430\u043b\u043e\u049b\u0430 \u043f\u0430\u0441\u0442 \u0451\u043a\u0438 \u0430\u043b\u043e\u049b\u0430 \u0439\u045e\u049b!", Snackbar.LENGTH_SHORT);
                snackbar.show();
            } else {
                Snackbar snackbar = Snackbar.make(btn_0, "\u041c\u0443\u0432\u0430\u0444\u0444\u0430\u049b\u049b\u0438\u044f\u0442\u043b\u0438 \u044e\u043a\u043b\u0430\u043d\u0434\u0438!", Snackbar.LENGTH_SHORT);
                snackbar.show();
            }
        }
    }

}
