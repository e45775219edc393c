/*
 * Opens JDBC connections to a SQL Server database through the jTDS driver and runs three remote
 * operations: reading the answer to a request, inserting a request row and inserting a document
 * row. Each static method reads host, database, login and password from the last row of the local
 * settings table via Mal_ulanish2, then builds a new ConnectionClass whose CONN retries up to ten
 * times. A method returns "no" when no connection is made or an outer step throws, and otherwise
 * returns the fetched or generated value, or an empty string if the query step failed. Exceptions
 * are passed to Splash.XATOLIK_YOZISH instead of being thrown to the caller.
 */
package com.valmera.gold_valley_zavod.sozlama;

import static com.valmera.gold_valley_zavod.Splash.Mal_ulanish2;
import static com.valmera.gold_valley_zavod.Splash.Shared_sozlama;
import static com.valmera.gold_valley_zavod.Splash.XATOLIK_YOZISH;
import static com.valmera.gold_valley_zavod.Splash.sq_tb_javoblar;
import static com.valmera.gold_valley_zavod.Splash.sq_tb_malumotlar;
import static com.valmera.gold_valley_zavod.Splash.sq_tb_savollar;
import static com.valmera.gold_valley_zavod.Splash.tb_sozlama;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.StrictMode;
import android.util.Log;

import com.valmera.gold_valley_zavod.s_d_b_h_p_r;
import com.valmera.gold_valley_zavod.Splash;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ConnectionClass {
    /**
     * Driver class loaded by name on each attempt in CONN, which registers it with DriverManager
     * before getConnection is called.
     */
    String classs = "net.sourceforge.jtds.jdbc.Driver";
    /**
     * Counts failed connection attempts for this instance; each static method creates its own
     * instance, so its attempts start from zero.
     */
    public int NECHANCHI=0;

    /**
     * Returns an open connection, or null after ten failed attempts. Each failure adds one to
     * NECHANCHI and sleeps one second, also after the tenth, so ten immediate failures take about
     * ten seconds; a single attempt may also wait up to the 60-second login timeout before it
     * fails.
     */
    public Connection CONN(Context context, String _ip, String _db, String _un, String _pass){
        Connection conn = null;
        String ConnURL;

        // Up to 10 attempts, one second apart
        while (conn==null && NECHANCHI < 10)
        {

            try {
                // The thread policy is relaxed before connecting, so StrictMode does not flag the
                // network call when CONN runs on the main thread.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
                Class.forName(classs);

                    // Port 1433 is fixed and the four arguments are spliced into the URL as given;
                    // an empty ip from an empty settings table gives a host-less URL that fails
                    // and counts as one attempt.
                    ConnURL = "jdbc:jtds:sqlserver://" + _ip + ":1433;" + "databaseName=" + _db + ";user=" + _un + ";" + "password=" + _pass + ";";
                    DriverManager.setLoginTimeout(60);
                    conn = DriverManager.getConnection(ConnURL);


            }
            catch (SQLException se)
            {
                Log.e("gv",se.getMessage());
            }
            catch (Exception e)
            {
                Log.e("error", e.getMessage());
            }
            // An exception and a null result are treated alike: both count as a failed attempt and
            // lead to a retry.
            if (conn == null)
            {
                NECHANCHI = NECHANCHI + 1;
                try {Thread.sleep(1*1000); } catch (Exception e) { XATOLIK_YOZISH(e, context); }
            }
        }

        return conn;
    }

    /**
     * Looks up the answer to request sorovId for the current user. Returns "no" when there is no
     * connection or an outer step throws, "" when neither table has a matching row or the query
     * throws, and otherwise the trimmed value found.
     */
    public static String Get_javob(String sorovId, Context context)
    {
        try
        {

            SharedPreferences setting2 = context.getSharedPreferences(Shared_sozlama, 0);
            // The user id is stored under "id" and bound as a LIKE pattern; without wildcards in
            // it, LIKE matches only the same text.
            String user_id=setting2.getString("id","");

            String ip="";
            String db="";
            String log="";
            String pas="";
            String query;
            try {
                s_d_b_h_p_r baza = Mal_ulanish2(context);
                query = "SELECT * FROM " + tb_sozlama;
                Cursor cursor = baza.getData(query);
                // Every row overwrites the four values, so the last settings row wins; with no
                // rows they stay empty strings and CONN is still called with them.
                if(cursor!=null)
                {
                    if (cursor.getCount() > 0)
                    {
                        cursor.moveToFirst();
                        do {
                            ip =cursor.getString(0);
                            db =cursor.getString(1);
                            log=cursor.getString(2);
                            pas=cursor.getString(3);
                        } while (cursor.moveToNext());

                    }
                    cursor.close();
                }
            } catch (Exception ex) { XATOLIK_YOZISH(ex, context); }
            ConnectionClass connectionClass = new ConnectionClass();

            Connection con= connectionClass.CONN(context, ip, db, log, pas);
            if (con == null)
            {
                return "no";
            }
            else
            {
                String javob = "";

                try
                {
                    query = " SELECT javob FROM  " + sq_tb_javoblar + " WHERE user_id LIKE ? AND sorov_id LIKE ?";
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, user_id);
                    stmt.setString(2, sorovId);
                    ResultSet rsData = stmt.executeQuery();

                    // With no answer row, the method falls back to the yuklandi column of the
                    // request itself, so the caller may get that value instead of an answer.
                    if (!rsData.next())
                    {
                        query = " SELECT yuklandi FROM  " + sq_tb_savollar + " WHERE Id LIKE ?";
                        PreparedStatement stmt2 = con.prepareStatement(query);
                        stmt2.setString(1, sorovId);
                        ResultSet rsData2 = stmt2.executeQuery();
                        if (rsData2.next())
                        {
                            do
                            {
                                // When several rows match, the loop keeps the trimmed value of the
                                // last one.
                                javob = rsData2.getString(1).trim();
                            } while (rsData2.next());
                        }

                    }
                    else
                    {
                        do
                        {
                            javob = rsData.getString(1).trim();
                        } while (rsData.next());
                    }
                }
                catch (Exception ex) { XATOLIK_YOZISH(ex, context); }
                // Reached even when the query threw, since that exception is caught just above; an
                // exception from close itself goes to the outer catch and yields "no".
                con.close();
                return javob;
            }
        }
        catch (Exception ex) { XATOLIK_YOZISH(ex, context); return "no"; }
    }

    /**
     * Inserts a request row for the current user and returns its new ID as text, so a generated ID
     * of 42 comes back as "42". Returns "no" when Splash.i_s_o_n(context) is false, no connection
     * is made or an outer step throws, and "" when the insert itself fails.
     */
    public static String Insert_savol(String sorovTuri, String sorovIzox, Context context)
    {
        if (Splash.i_s_o_n(context)){
            try
            {

                SharedPreferences setting2 = context.getSharedPreferences(Shared_sozlama, 0);
                String user_id=setting2.getString("id","");
                String ip="";
                String db="";
                String log="";
                String pas="";
                String query="";
                try {
                    s_d_b_h_p_r baza = Mal_ulanish2(context);
                    query = "SELECT * FROM " + tb_sozlama;
                    Cursor cursor = baza.getData(query);
                    if(cursor!=null)
                    {
                        if (cursor.getCount() > 0)
                        {
                            cursor.moveToFirst();
                            do {
                                ip =cursor.getString(0);
                                db =cursor.getString(1);
                                log=cursor.getString(2);
                                pas=cursor.getString(3);
                            } while (cursor.moveToNext());

                        }
                        cursor.close();
                    }
                } catch (Exception ex) { XATOLIK_YOZISH(ex, context); }
                ConnectionClass connectionClass = new ConnectionClass();

                Connection con= connectionClass.CONN(context, ip, db, log, pas);
                if (con==null)
                {
                    return "no";
                }
                else
                {
                    String sorovId="";
                    try
                    {
                        // OUTPUT INSERTED.ID makes the insert return a one-row result set holding
                        // the generated key, so executeQuery is used; yuklandi starts at '0' and
                        // time comes from the server clock.
                        query = "INSERT INTO " + sq_tb_savollar + " (user_id, sorov_turi, sorov_izox, yuklandi, time) output INSERTED.ID VALUES (?,?,?,'0',FORMAT(CURRENT_TIMESTAMP, 'dd.MM.yyyy hh:mm:ss'))";
                        PreparedStatement st1 = con.prepareStatement(query);
                        st1.setString(1, user_id);
                        st1.setString(2, sorovTuri);
                        st1.setString(3, sorovIzox);
                        ResultSet rsData = st1.executeQuery();

                        if (rsData != null)
                        {
                            rsData.next();
                            // The ID column is read as an Integer object and turned into text with
                            // String.valueOf.
                            sorovId = String.valueOf((Integer) rsData.getObject("ID"));

                        }
                    }
                    catch (Exception ex)
                    {
                        XATOLIK_YOZISH(ex, context);
                    }

                    con.close();
                    return sorovId;
                }
            }
            catch (Exception ex) { XATOLIK_YOZISH(ex, context); return "no"; }
        }
        else
        {
            return "no";
        }
    }

    /**
     * Follows the same flow as Insert_savol for the document table: sizx goes to izox, userfio to
     * fio, userbolim to bolim, userlavozim to jarayon and connumber to malumot, and the new ID is
     * returned as text.
     */
    public static String Insert_document(String sizx, String userfio, String userbolim, String userlavozim, String connumber, Context context)
    {
        if (Splash.i_s_o_n(context)){
            try
            {

                SharedPreferences setting2 = context.getSharedPreferences(Shared_sozlama, 0);
                String user_id=setting2.getString("id","");
                String ip="";
                String db="";
                String log="";
                String pas="";
                String query="";
                try {
                    s_d_b_h_p_r baza = Mal_ulanish2(context);
                    query = "SELECT * FROM " + tb_sozlama;
                    Cursor cursor = baza.getData(query);
                    if(cursor!=null)
                    {
                        if (cursor.getCount() > 0)
                        {
                            cursor.moveToFirst();
                            do {
                                ip =cursor.getString(0);
                                db =cursor.getString(1);
                                log=cursor.getString(2);
                                pas=cursor.getString(3);
                            } while (cursor.moveToNext());

                        }
                        cursor.close();
                    }
                } catch (Exception ex) { XATOLIK_YOZISH(ex, context); }
                ConnectionClass connectionClass = new ConnectionClass();

                Connection con= connectionClass.CONN(context, ip, db, log, pas);
                if (con==null)
                {
                    return "no";
                }
                else
                {
                    String sorovId = "";

                    try
                    {
                        // The literal 0 is concatenated inside quotes, giving '0' for both
                        // yuklandi and time_update; only the five text values are bound as
                        // parameters.
                        query = "INSERT INTO " + sq_tb_malumotlar + " (izox, yuklandi, fio, bolim, jarayon, malumot, time_update, time) output INSERTED.ID VALUES (?,'" + 0 + "',?,?,?,?,'" + 0 + "',FORMAT(CURRENT_TIMESTAMP, 'dd.MM.yyyy hh:mm:ss'))";
                        PreparedStatement st1 = con.prepareStatement(query);
                        st1.setString(1, sizx);
                        // Single quotes become backticks before binding, so ab'c is stored as
                        // ab`c; a null argument throws here, the inner catch handles it, and the
                        // method returns "".
                        st1.setString(2, userfio.replace("'", "`"));
                        st1.setString(3, userbolim.replace("'", "`"));
                        st1.setString(4, userlavozim.replace("'", "`"));
                        st1.setString(5, connumber.replace("'", "`"));
                        ResultSet rsData = st1.executeQuery();
                        if (rsData != null)
                        {
                            rsData.next();
                            sorovId = String.valueOf((Integer) rsData.getObject("ID"));

                        }
                    }
                    catch (Exception ex)
                    {
                        XATOLIK_YOZISH(ex, context);
                    }

                    // Runs both after a successful insert and after a caught insert failure,
                    // before the ID or "" is returned.
                    con.close();

                    return sorovId;
                }
            }
            catch (Exception ex) { XATOLIK_YOZISH(ex, context); return "no"; }
        }
        else
        {
            return "no";
        }
    }

}
