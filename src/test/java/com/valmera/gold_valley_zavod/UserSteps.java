package com.valmera.gold_valley_zavod;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.FactoryServers;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a user does with the app, step by step, against the server stand-ins: start, PIN login,
 * taps, list picks, keypad entries, and waiting for the app's background tasks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class UserSteps {

    @BeforeClass
    public static void servers() throws Exception {
        FactoryServers.start();
    }

    @Before
    public void freshData() throws Exception {
        FactoryServers.reset();
        // The helper is static and outlives one test's application and database file.
        Splash.sDBHPR = null;
        Splash.error = null;
        // The user allows what the app asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.ACCESS_NETWORK_STATE,
                android.Manifest.permission.VIBRATE, android.Manifest.permission.INTERNET,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_SYNC_SETTINGS,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Lets the main looper run for the given time, then gives background tasks a moment. */
    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            idle(50);
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Starts the activity that the given one asked for, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no screen was opened", intent != null);
        assertTrue("opened " + intent.getComponent(), intent.getComponent().getClassName().equals(expected.getName()));
        return (T) Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The PIN screen as the launcher opens it: Splash, then Parol_oyna after 1.5 s. */
    protected static Parol_oyna startApp() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        idle(1600);
        return next(splash, Parol_oyna.class);
    }

    /** The server settings as the settings dialog saves them after a good connection. */
    protected static void saveServerSettings(Activity a, String ip, String password) {
        s_d_b_h_p_r baza = Splash.Mal_ulanish2(a);
        baza.queryData("DELETE FROM " + Splash.tb_sozlama, a);
        baza.m_q_sh_4_t_k(ip, FactoryServers.DB, FactoryServers.USER, password,
                "INSERT INTO " + Splash.tb_sozlama + "(ip, baza_name, login, parol) VALUES (?, ?, ?, ?)", a);
    }

    protected static void typePin(Parol_oyna parol, String pin) {
        for (char c : pin.toCharArray()) {
            int[] keys = {R.id.btn_nol, R.id.btn_bir, R.id.btn_ikki, R.id.btn_uch, R.id.btn_tort,
                    R.id.btn_besh, R.id.btn_olti, R.id.btn_yetti, R.id.btn_sakkiz, R.id.btn_toqqiz};
            parol.findViewById(keys[c - '0']).performClick();
        }
    }

    /** Pulls the operator list down from the server on the PIN screen. */
    protected static void downloadOperators(Parol_oyna parol) {
        parol.refresh(true);
        idle(500);
        waitFor("operator download", () -> snackbar(parol) != null);
    }

    /** Start, server settings, operator download, PIN of Каримов Алишер: the main menu. */
    protected static com.valmera.gold_valley_zavod.a.Asosiy_oyna login() {
        Parol_oyna parol = startApp();
        saveServerSettings(parol, FactoryServers.HOST, FactoryServers.PASSWORD);
        downloadOperators(parol);
        typePin(parol, "1234");
        return next(parol, com.valmera.gold_valley_zavod.a.Asosiy_oyna.class);
    }

    /** Opens the screen behind a button of the given screen. */
    protected static <T extends Activity> T open(Activity from, int button, Class<T> screen) {
        from.findViewById(button).performClick();
        return next(from, screen);
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Taps a control, waits for the list dialog that it fills from the server, picks a row. */
    protected static void pick(Activity a, int control, int row) {
        Dialog before = latestDialog();
        a.findViewById(control).performClick();
        waitFor("list of " + a.getResources().getResourceEntryName(control), () -> {
            Dialog d = latestDialog();
            return d != null && d != before && d.isShowing() && list(d) != null && list(d).getCount() > row;
        });
        ListView list = list(latestDialog());
        shadowOf(list).performItemClick(row);
        idle(100);
    }

    private static ListView list(Dialog d) {
        return (ListView) find(d.getWindow().getDecorView(), ListView.class);
    }

    private static View find(View v, Class<?> type) {
        if (type.isInstance(v) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), type);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Opens a keypad field and types the number ("12.5") on the keypad dialog, then OK. */
    protected static void keypad(Activity a, int field, String number) {
        a.findViewById(field).performClick();
        idle(50);
        Dialog d = latestDialog();
        for (char c : number.toCharArray()) {
            int[] keys = {R.id.btn_nol, R.id.btn_bir, R.id.btn_ikki, R.id.btn_uch, R.id.btn_tort,
                    R.id.btn_besh, R.id.btn_olti, R.id.btn_yetti, R.id.btn_sakkiz, R.id.btn_toqqiz};
            d.findViewById(c == '.' ? R.id.btn_nuqta : keys[c - '0']).performClick();
        }
        d.findViewById(R.id.btn_ok).performClick();
        idle(50);
    }

    /** Operator Каримов Алишер and shift 1. */
    protected static void operatorAndShift(Activity a) {
        pick(a, R.id.btn_operator, 0);
        a.findViewById(R.id.btn_smena_1).performClick();
    }

    /** Save, confirm the summary, wait until the document is stored and the screen closes. */
    protected static void save(Activity a) {
        a.findViewById(R.id.btn_saqlash).performClick();
        idle(50);
        latestDialog().findViewById(R.id.btn_saqlash).performClick();
        waitFor("the screen to close after saving", a::isFinishing);
    }

    /** The text of the latest snackbar in the activity's window, or null. */
    protected static String snackbar(Activity a) {
        return snackbar(a.getWindow().getDecorView());
    }

    protected static String snackbar(View root) {
        View v = root.findViewById(com.google.android.material.R.id.snackbar_text);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    protected static List<String[]> documents() throws Exception {
        return FactoryServers.query("SELECT izox, fio, bolim, jarayon, malumot FROM malumotlar ORDER BY ID");
    }
}
