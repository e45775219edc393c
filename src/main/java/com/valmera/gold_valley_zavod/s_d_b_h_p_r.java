package com.valmera.gold_valley_zavod;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

/**
 * Local SQLite helper. The tables are created by Splash.c_r_t_t_b_l on every start, so onCreate
 * and onUpgrade do nothing. Splash.Mal_uzish closes the helper but keeps it in Splash.sDBHPR, so
 * every method asks for the database again instead of keeping it.
 */
public class s_d_b_h_p_r extends SQLiteOpenHelper {

    public s_d_b_h_p_r(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Runs a statement that returns nothing (CREATE, DELETE). Errors are reported, not thrown.
     */
    public void queryData(String sql, Context context) {
        try {
            SQLiteDatabase database = getWritableDatabase();
            database.execSQL(sql);
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, context);
        }
    }

    /**
     * Runs a SELECT with no arguments. The caller reads and closes the cursor.
     */
    public Cursor getData(String sql) {
        SQLiteDatabase database = getReadableDatabase();
        return database.rawQuery(sql, null);
    }

    /**
     * Runs sql with its four "?" bound to v1..v4 in order. Errors are reported, not thrown.
     */
    public void m_q_sh_4_t_k(String v1, String v2, String v3, String v4, String sql, Context context) {
        try {
            insert(sql, v1, v2, v3, v4);
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, context);
        }
    }

    /**
     * Runs sql with its six "?" bound to v1..v6 in order (the tarix insert). Errors are thrown to
     * the caller.
     */
    public void m_q_sh_6_t_k(String v1, String v2, String v3, String v4, String v5, String v6, String sql) {
        insert(sql, v1, v2, v3, v4, v5, v6);
    }

    private void insert(String sql, String... values) {
        SQLiteStatement statement = getWritableDatabase().compileStatement(sql);
        try {
            for (int i = 0; i < values.length; i++) {
                statement.bindString(i + 1, values[i]);
            }
            statement.executeInsert();
        } finally {
            statement.close();
        }
    }
}
