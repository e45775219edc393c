package com.valmera.gold_valley_zavod;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.FactoryServers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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
        // So is Material's SnackbarManager, whose records would point at the last test's messages.
        forgetSnackbars();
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
        letMessagesGo(parol.getWindow().getDecorView());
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

    /** Taps a control of the screen, waits for the list or grid dialog that it fills from the server, picks a row; returns the dialog. */
    protected static Dialog pick(Activity a, int control, int row) {
        return pick(a.findViewById(control), row);
    }

    /** The same for a control of the screen or of a dialog. */
    protected static Dialog pick(View control, int row) {
        return pickRow(openList(control, row + 1), row);
    }

    /** Waits for the list or grid dialog that opens after the given one (a pick that asks for another), picks a row. */
    protected static Dialog pickNext(Dialog before, int row) {
        return pickRow(listAfter("the next list", before, row + 1), row);
    }

    /** Taps a control and waits for the list or grid dialog that it fills from the server with at least that many rows. */
    protected static Dialog openList(View control, int rows) {
        Dialog before = latestDialog();
        control.performClick();
        return listAfter("list of " + control.getResources().getResourceEntryName(control.getId()), before, rows);
    }

    private static Dialog listAfter(String what, Dialog before, int rows) {
        waitFor(what, () -> {
            Dialog d = latestDialog();
            return d != null && d != before && d.isShowing() && list(d) != null && list(d).getCount() >= rows;
        });
        return latestDialog();
    }

    private static Dialog pickRow(Dialog d, int row) {
        shadowOf(list(d)).performItemClick(row);
        idle(100);
        return d;
    }

    private static AbsListView list(Dialog d) {
        return (AbsListView) find(d.getWindow().getDecorView(), AbsListView.class);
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
        enter(openKeypad(a, field), number);
        idle(50);
    }

    /** Types a number that the field's keypad refuses: returns the keypad's message, checks it stays open, closes it. */
    protected static String keypadRefuses(Activity a, int field, String number) {
        Dialog d = openKeypad(a, field);
        return refused(d, says(d.getWindow().getDecorView(), () -> enter(d, number)));
    }

    /** The same where the screen, not the keypad, shows the message. */
    protected static String keypadRefusesOnScreen(Activity a, int field, String number) {
        Dialog d = openKeypad(a, field);
        return refused(d, says(a.getWindow().getDecorView(), () -> enter(d, number)));
    }

    /** Opens a keypad that starts from the field's value and deletes that as a user does (down to a lone "0"). */
    protected static Dialog clearedKeypad(Activity a, int field) {
        Dialog d = openKeypad(a, field);
        TextView shown = d.findViewById(R.id.edt_miqdori);
        while (shown.getText().length() > 0 && !shown.getText().toString().equals("0")) {
            d.findViewById(R.id.btn_delete).performClick();
        }
        return d;
    }

    /** On such a keypad: deletes the field's value, types the number and presses OK; returns the keypad. */
    protected static Dialog retype(Activity a, int field, String number) {
        Dialog d = clearedKeypad(a, field);
        enter(d, number);
        idle(50);
        return d;
    }

    /** Types the number on an open keypad and presses OK (what that shows stays for a check). */
    protected static void enter(Dialog keypad, String number) {
        for (char c : number.toCharArray()) {
            int[] keys = {R.id.btn_nol, R.id.btn_bir, R.id.btn_ikki, R.id.btn_uch, R.id.btn_tort,
                    R.id.btn_besh, R.id.btn_olti, R.id.btn_yetti, R.id.btn_sakkiz, R.id.btn_toqqiz};
            keypad.findViewById(c == '.' ? R.id.btn_nuqta : keys[c - '0']).performClick();
        }
        keypad.findViewById(R.id.btn_ok).performClick();
    }

    private static Dialog openKeypad(Activity a, int field) {
        a.findViewById(field).performClick();
        idle(50);
        return latestDialog();
    }

    private static String refused(Dialog keypad, String message) {
        assertTrue("the keypad stays open", keypad.isShowing());
        keypad.findViewById(R.id.btn_ortga).performClick();
        return message;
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

    /** Every snackbar text now in the window. */
    protected static List<TextView> snackbars(View root) {
        List<TextView> found = new ArrayList<>();
        snackbars(root, found);
        return found;
    }

    private static void snackbars(View v, List<TextView> into) {
        if (v.getId() == com.google.android.material.R.id.snackbar_text) {
            into.add((TextView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                snackbars(((ViewGroup) v).getChildAt(i), into);
            }
        }
    }

    /**
     * Lets the messages on screen time out, as a user waits for them. Material's SnackbarManager
     * queues a new snackbar behind the one it still counts as shown, holds it only weakly and
     * shows it only when that one's hide animation ends, which on Robolectric can stall; so what
     * it still counts as shown or queued after the wait is let go.
     */
    protected static void letMessagesGo(View root) {
        if (!snackbars(root).isEmpty()) {
            idle(2000);
            forgetSnackbars();
        }
    }

    /** Clears what Material's SnackbarManager counts as shown or queued. */
    private static void forgetSnackbars() {
        try {
            Class<?> type = Class.forName("com.google.android.material.snackbar.SnackbarManager");
            Method getInstance = type.getDeclaredMethod("getInstance");
            getInstance.setAccessible(true);
            Object manager = getInstance.invoke(null);
            for (String name : new String[]{"currentSnackbar", "nextSnackbar"}) {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                field.set(manager, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the tap and returns the text of the new snackbar that it brings up in the given window. */
    protected static String says(View root, Runnable tap) {
        letMessagesGo(root);
        List<TextView> before = snackbars(root);
        tap.run();
        TextView[] shown = new TextView[1];
        waitFor("a message", () -> {
            List<TextView> now = snackbars(root);
            now.removeAll(before);
            shown[0] = now.isEmpty() ? null : now.get(0);
            return shown[0] != null;
        });
        return shown[0].getText().toString();
    }

    /** Taps a control of the screen and returns the text of the new snackbar that the screen shows. */
    protected static String says(Activity a, int control) {
        return says(a.getWindow().getDecorView(), () -> a.findViewById(control).performClick());
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    protected static String text(Dialog d, int id) {
        return text(d.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Types the note (izox) of the screen. */
    protected static void note(Activity a, String izox) {
        ((TextView) a.findViewById(R.id.edt_izox)).setText(izox);
    }

    /** The names on the screen's chips (the hangers picked). */
    protected static List<String> chips(Activity a) {
        RecyclerView chips = a.findViewById(R.id.recyclerView);
        idle(100);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < chips.getChildCount(); i++) {
            names.add(text(chips.getChildAt(i), R.id.tvName));
        }
        return names;
    }

    /** Taps the cross of a chip. */
    protected static void removeChip(Activity a, int chip) {
        ((RecyclerView) a.findViewById(R.id.recyclerView)).getChildAt(chip).findViewById(R.id.ibClose).performClick();
        idle(100);
    }

    protected static List<String[]> documents() throws Exception {
        return FactoryServers.query("SELECT izox, fio, bolim, jarayon, malumot FROM malumotlar ORDER BY ID");
    }

    /** What the app sent with the request of this code (savollar.sorov_izox). */
    protected static String request(String code) throws Exception {
        return FactoryServers.query("SELECT sorov_izox FROM savollar WHERE sorov_turi = ?", code).get(0)[0];
    }

    /**
     * The screen closed; the server holds one document, from Каримов Алишер, with this sizx, bolim and jarayon; the local
     * history holds one row with the same labels and summary and the document's ID as its time. Returns the summary.
     */
    protected static String assertSaved(Activity a, String sizx, String bolim, String jarayon) throws Exception {
        assertTrue("the screen closed", a.isFinishing());
        List<String[]> docs = FactoryServers.query("SELECT ID, izox, fio, bolim, jarayon, malumot FROM malumotlar");
        assertEquals(1, docs.size());
        String[] doc = docs.get(0);
        assertArrayEquals(new String[]{sizx, "Каримов Алишер", bolim, jarayon}, Arrays.copyOfRange(doc, 1, 5));
        Cursor c = Splash.Mal_ulanish2(a).getData("SELECT user_id, fio, bolim, jarayon, malumot, vaqti FROM " + Splash.tb_tarixi);
        assertEquals("one history row", 1, c.getCount());
        c.moveToFirst();
        assertArrayEquals(new String[]{"1", "Каримов Алишер", bolim, jarayon, doc[5], doc[0]},
                new String[]{c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5)});
        c.close();
        return doc[5];
    }
}
