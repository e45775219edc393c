/*
 * Provides a dialog for entering, testing and saving the database server connection settings: IP
 * address, database name, login and password. On creation it fills the four fields from the local
 * settings table, or with built-in defaults when that table is empty. "Check" and "Save" first
 * require all four fields to be non-empty, then pass them in that order to a background task that
 * opens a connection through ConnectionClass. Check_connect only reports whether the operator
 * table has rows. Save_connect, once a connection succeeds, replaces the local settings row with
 * the entered values. Both tasks store their connection in the shared con field.
 */
package com.valmera.gold_valley_zavod.sozlama;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.R;
import com.valmera.gold_valley_zavod.Prog_dialog;
import com.valmera.gold_valley_zavod.Splash;
import com.valmera.gold_valley_zavod.s_d_b_h_p_r;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

public class DialogSozlama extends Dialog {

    TextView btn_check_connect;
    ImageView btn_dialog_close, btn_dialog_edit_info;
    TextView btn_save;
    EditText edt_ip_adress, edt_database_name, edt_login, edt_parol;
    /**
     * Copied from the edit fields on each button press and handed to the background tasks as their
     * four string arguments.
     */
    String txt_ip_adress = "", txt_database = "", txt_login = "", txt_password = "";
    Context context;
    /**
     * Shared by both background tasks; each overwrites it with its own connection and closes it
     * before returning.
     */
    Connection con;
    int key = 0;
    SwipeRefresh swipeRefresh;

    public DialogSozlama(Context cont, int i, SwipeRefresh swipeRefresh) {
        // The dialog theme comes from the Material Components resources, while the layout and view
        // ids come from the app's own R class.
        super(cont, R.style.ThemeOverlay_MaterialComponents_Dialog_Alert);
        this.context = cont;
        this.key = i;
        if (swipeRefresh != null)
            this.swipeRefresh = swipeRefresh;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.valmera.gold_valley_zavod.R.layout.activity_dialog_sozlama);
        btn_dialog_close = findViewById(com.valmera.gold_valley_zavod.R.id.btn_dialog_close);
        btn_check_connect = findViewById(com.valmera.gold_valley_zavod.R.id.btn_check_connect);
        btn_save = findViewById(com.valmera.gold_valley_zavod.R.id.btn_save);
        edt_ip_adress = findViewById(com.valmera.gold_valley_zavod.R.id.edt_ip_adress);
        edt_database_name = findViewById(com.valmera.gold_valley_zavod.R.id.edt_database_name);
        edt_login = findViewById(com.valmera.gold_valley_zavod.R.id.edt_login_s);
        edt_parol = findViewById(com.valmera.gold_valley_zavod.R.id.edt_parol_s);
        btn_dialog_edit_info = findViewById(com.valmera.gold_valley_zavod.R.id.btn_dialog_edit_info);

        // These stay empty strings if reading the settings throws, so the fields are shown blank
        // in that case.
        String ip = "", baza = "", log = "", pw = "";
        try {
            s_d_b_h_p_r databaseHelper = Splash.Mal_ulanish2(getContext());
            String querys = "SELECT * FROM " + Splash.tb_sozlama;
            Cursor cursor = databaseHelper.getData(querys);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Every row is visited but each overwrites the previous values, so the last row
                // wins. Save_connect leaves exactly one row after a successful save.
                do {
                    // Columns are read by position from SELECT *, so the settings table's first
                    // four columns must be ip, database name, login and password in that order.
                    ip = cursor.getString(0);
                    baza = cursor.getString(1);
                    log = cursor.getString(2);
                    pw = cursor.getString(3);
                } while (cursor.moveToNext());
            } else {
                // Default connection settings when nothing is saved yet
                ip = "203.0.113.22";
                baza = "Factory_app";
                log = "sa";
                pw = "YOUR_DB_PASSWORD";
            }
            if (cursor != null)
                cursor.close();
        } catch (Exception ex) {
            Splash.XATOLIK_YOZISH(ex, getContext());
        }
        edt_ip_adress.setText(ip);
        edt_database_name.setText(baza);
        edt_login.setText(log);
        edt_parol.setText(pw);

        btn_save.setOnClickListener(view -> {
            txt_ip_adress = edt_ip_adress.getText().toString();
            txt_database = edt_database_name.getText().toString();
            txt_login = edt_login.getText().toString();
            txt_password = edt_parol.getText().toString();
            // Only the first empty field, checked from top to bottom, gets an error and focus. For
            // example, with IP filled and database name empty, the database field is flagged and
            // login and password are not checked.
            if (txt_ip_adress.equals("")) {
                edt_ip_adress.setError("IP adress ni kiriting!");
                edt_ip_adress.requestFocus();
            } else if (txt_database.equals("")) {
                edt_database_name.setError("Baza nomini kiriting!");
                edt_database_name.requestFocus();
            } else if (txt_login.equals("")) {
                edt_login.setError("Loginni kiriting!");
                edt_login.requestFocus();
            } else if (txt_password.equals("")) {
                edt_parol.setError("Parolni kiriting!");
                edt_parol.requestFocus();
            } else {
                Save_connect saveconnect = new Save_connect(context);
                saveconnect.executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR,
                        txt_ip_adress, txt_database, txt_login, txt_password
                );
                // The dialog closes as soon as the task starts. The task's progress dialog and
                // result toast use the context passed to it, not this dialog.
                dismiss();
            }
        });
        btn_dialog_close.setOnClickListener(view -> dismiss());

        // Runs the same validation as Save, but only tests the connection and writes nothing
        // locally.
        btn_check_connect.setOnClickListener(view -> {
            txt_ip_adress = edt_ip_adress.getText().toString();
            txt_database = edt_database_name.getText().toString();
            txt_login = edt_login.getText().toString();
            txt_password = edt_parol.getText().toString();
            if (txt_ip_adress.equals("")) {
                edt_ip_adress.setError("IP adress ni kiriting!");
                edt_ip_adress.requestFocus();
            } else if (txt_database.equals("")) {
                edt_database_name.setError("Baza nomini kiriting!");
                edt_database_name.requestFocus();
            } else if (txt_login.equals("")) {
                edt_login.setError("Loginni kiriting!");
                edt_login.requestFocus();
            } else if (txt_password.equals("")) {
                edt_parol.setError("Parolni kiriting!");
                edt_parol.requestFocus();
            } else {
                Check_connect checkConnect = new Check_connect(context);
                checkConnect.executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR,
                        txt_ip_adress, txt_database, txt_login, txt_password
                );
            }
        });
        // Turns on editing for all four fields and hides this button, so it takes effect once per
        // dialog instance.
        btn_dialog_edit_info.setOnClickListener(view -> {
            edt_ip_adress.setEnabled(true);
            edt_database_name.setEnabled(true);
            edt_login.setEnabled(true);
            edt_parol.setEnabled(true);

            btn_dialog_edit_info.setVisibility(View.GONE);
        });
    }

    /**
     * Tests the entered settings by connecting and reading the operator table. Returns "ok" if at
     * least one row exists, "no_db" if it is empty, and "no_connection" if no connection was made
     * or an exception occurs.
     */
    public class Check_connect extends AsyncTask<String, String, String> {
        /**
         * Holds the result code ("ok", "no_db" or "no_connection"), and onPostExecute then
         * replaces it with the message text shown in the toast.
         */
        String z = "";
        Boolean isSuccess = false;
        String ip = "", baza = "", log = "", pw = "";
        Context context;
        Prog_dialog dialog;

        public Check_connect(Context c) {
            this.context = c;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created on the UI thread before the background work starts, and dismissed in
            // onPostExecute once a result arrives.
            dialog = new Prog_dialog(context, "Маълумот текширилмоқда...", false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Expects exactly four arguments in the order ip, database, login, password. Both
            // callers pass them that way.
            ip = strings[0];
            baza = strings[1];
            log = strings[2];
            pw = strings[3];
            try {
                con = new ConnectionClass().CONN(context, ip, baza, log, pw);
                if (con == null) {
                    z = "no_connection";
                } else {
                    String query = "SELECT * FROM " + Splash.sq_tb_operatorlar;
                    // The try-with-resources closes the result set and statement, and the finally
                    // closes the connection even if the query throws. Any such exception is caught
                    // below and reported as "no_connection".
                    try (Statement stmt = con.createStatement();
                         ResultSet rs = stmt.executeQuery(query)) {
                        // Only the first row matters. A reachable server with an empty operator
                        // table gives "no_db".
                        if (rs.next()) {
                            isSuccess = true;
                            z = "ok";
                        } else {
                            z = "no_db";
                            isSuccess = false;
                        }
                    } finally {
                        con.close();
                    }

                }
            } catch (Exception ex) {
                isSuccess = false;
                z = "no_connection";
                ex.printStackTrace();
            }
            return z;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (dialog != null)
                dialog.dismiss();
            // Any code other than "ok" or "no_db", including "no_connection", maps to the
            // ask-to-recheck message.
            if (!s.equals("")) {
                if (s.equals("ok"))
                    z = "Муваффақиятли текширилди";
                else if (s.equals("no_db"))
                    z = "Малумот топилмади";
                else
                    z = "Илтимос алоқани қайтадан текширинг!";
            }
            Toast.makeText(context, z, Toast.LENGTH_SHORT).show();
        }
    }

    public class Save_connect extends AsyncTask<String, String, String> {
        String z = "";
        String ip = "", baza = "", log = "", pw = "";
        Boolean isSuccess = false;
        Context context;
        Prog_dialog dialog;

        public Save_connect(Context c) {
            this.context = c;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new Prog_dialog(context, "Маълумот сақланмоқда...", false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            ip = strings[0];
            baza = strings[1];
            log = strings[2];
            pw = strings[3];
            try {
                // The entered settings are saved locally only if this connection opens. On a null
                // connection or an exception, the old settings row is left untouched.
                con = new ConnectionClass().CONN(context, ip, baza, log, pw);
                if (con == null) {
                    z = "no_connection";
                } else {
                    s_d_b_h_p_r databaseHelper = Splash.Mal_ulanish2(getContext());
                    // Clears every stored settings row, so at most one row exists after the insert
                    // below.
                    String delete_sql = "DELETE FROM " + Splash.tb_sozlama;
                    databaseHelper.queryData(delete_sql, context);
                    // Removing the table's sqlite_sequence entry restarts its autoincrement
                    // counter, so the new row gets the first id again.
                    String delete_auto_increment = "DELETE FROM sqlite_sequence WHERE name='" + Splash.tb_sozlama + "'";
                    databaseHelper.queryData(delete_auto_increment, context);

                    // Bound with the four entered values through parameter placeholders, in the
                    // same ip, database, login, password order that onCreate reads back.
                    String sql = "INSERT INTO " + Splash.tb_sozlama + "(ip, baza_name, login, parol) VALUES (?,?,?,?) ";
                    databaseHelper.m_q_sh_4_t_k(ip, baza, log, pw, sql, context);
                    isSuccess = true;
                    // The connection here only proves the server is reachable. Nothing is queried
                    // on it before it is closed.
                    con.close();
                    z = "ok";
                }

            } catch (Exception ex) {
                isSuccess = false;
                z = "no_connection";
                ex.printStackTrace();
            }
            return z;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (dialog != null)
                dialog.dismiss();
            // Uses the same code-to-message mapping as Check_connect, so a successful save shows
            // the same success toast.
            if (!s.equals("")) {
                if (s.equals("ok"))
                    z = "Муваффақиятли текширилди";
                else if (s.equals("no_db"))
                    z = "Малумот топилмади";
                else
                    z = "Илтимос алоқани қайтадан текширинг!";
            }
            Toast.makeText(context, z, Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * A callback that takes a single boolean, which the constructor accepts and stores in the
     * swipeRefresh field.
     */
    public interface SwipeRefresh {
        void refresh(boolean b);
    }
}
