/*
 * Drives the PIN screen the way a user would, with the UserSteps helpers. Each test starts the app
 * with startApp, then works one of these areas: the server settings dialog, the operator download,
 * PIN entry, the lock button, the swipe gesture or the history wipe. Results are checked through
 * toasts, snackbars, the saved settings row and the activity the screen asks to start. Settings
 * checks go through three helpers: openSettings fills the dialog, toastAfter reads the toast a
 * single tap raises, and savedIp reads back what reached the local settings table.
 */
package com.valmera.gold_valley_zavod;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.valmera.gold_valley_zavod.a.Asosiy_oyna;
import com.valmera.gold_valley_zavod.sozlama.DialogSozlama;
import com.valmera.gold_valley_zavod.volocheniya.Volocheniya_oyna;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.FactoryServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The PIN screen's jobs: server settings, operator download, login, wipe, lock. */
public class StartAndLoginTest extends UserSteps {

    /**
     * Assumes the newest dialog after the settings tap is a DialogSozlama, so the cast fails if
     * another dialog opened. Checks that the IP field starts disabled, presses the edit button to
     * unlock the fields, then types the IP and password.
     */
    private static DialogSozlama openSettings(Parol_oyna parol, String ip, String password) {
        parol.findViewById(R.id.wifi_true_false).performClick();
        DialogSozlama d = (DialogSozlama) latestDialog();
        EditText edt_ip = d.findViewById(R.id.edt_ip_adress);
        assertFalse("fields start locked", edt_ip.isEnabled());
        d.findViewById(R.id.btn_dialog_edit_info).performClick();
        edt_ip.setText(ip);
        ((EditText) d.findViewById(R.id.edt_parol_s)).setText(password);
        return d;
    }

    /**
     * ShadowToast keeps the last toast across taps, so it is reset first. Without that, waitFor
     * would succeed at once on a stale toast.
     */
    private static String toastAfter(Runnable tap) {
        ShadowToast.reset();
        tap.run();
        waitFor("the answer toast", () -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Returns column 0 of the first settings row, or null when the cursor is null or the table is
     * empty. The tests compare this value with the host, so column 0 is expected to hold the IP.
     */
    private static String savedIp(Parol_oyna parol) {
        Cursor c = Splash.Mal_ulanish2(parol).getData("SELECT * FROM " + Splash.tb_sozlama);
        return c != null && c.moveToFirst() ? c.getString(0) : null;
    }

    @Test
    public void settingsAreCheckedAndSavedOnlyAfterAConnection() {
        Parol_oyna parol = startApp();
        DialogSozlama d = openSettings(parol, FactoryServers.HOST, FactoryServers.PASSWORD);
        // Both checking and saving report the same success toast, and only after that is the host
        // stored.
        assertEquals("Муваффақиятли текширилди", toastAfter(() -> d.findViewById(R.id.btn_check_connect).performClick()));
        assertEquals("Муваффақиятли текширилди", toastAfter(() -> d.findViewById(R.id.btn_save).performClick()));
        assertEquals(FactoryServers.HOST, savedIp(parol));

        // A second save with a wrong password is refused, and the stored IP stays the one saved
        // above.
        DialogSozlama wrong = openSettings(parol, FactoryServers.HOST, "CHANGE_ME");
        assertEquals("Илтимос алоқани қайтадан текширинг!", toastAfter(() -> wrong.findViewById(R.id.btn_save).performClick()));
        assertEquals(FactoryServers.HOST, savedIp(parol));
    }

    @Test
    public void settingsRefuseAnEmptyFieldAndALoopbackWithoutServer() {
        Parol_oyna parol = startApp();
        DialogSozlama d = openSettings(parol, "", FactoryServers.PASSWORD);
        d.findViewById(R.id.btn_check_connect).performClick();
        // An empty IP is reported as an error on the field rather than as a toast.
        assertEquals("IP adress ni kiriting!", String.valueOf(((TextView) d.findViewById(R.id.edt_ip_adress)).getError()));
        ((EditText) d.findViewById(R.id.edt_ip_adress)).setText("127.0.0.2");
        // A loopback address with no server behind it fails the connection check.
        assertEquals("Илтимос алоқани қайтадан текширинг!", toastAfter(() -> d.findViewById(R.id.btn_check_connect).performClick()));
    }

    @Test
    public void aServerWithoutOperatorsIsReported() throws Exception {
        // The operator table is emptied before the app starts, so the check connects but finds no
        // rows.
        FactoryServers.execute("DELETE FROM operatorlar");
        Parol_oyna parol = startApp();
        DialogSozlama d = openSettings(parol, FactoryServers.HOST, FactoryServers.PASSWORD);
        assertEquals("Малумот топилмади", toastAfter(() -> d.findViewById(R.id.btn_check_connect).performClick()));
    }

    @Test
    public void pullDownCopiesOperatorsAndTheirPinOpensTheMenu() {
        Parol_oyna parol = startApp();
        saveServerSettings(parol, FactoryServers.HOST, FactoryServers.PASSWORD);
        downloadOperators(parol);
        assertEquals("Муваффаққиятли юкланди!", snackbar(parol));
        assertEquals(FactoryServers.HOST, savedIp(parol));

        // PIN 1234 belongs to the first operator in the downloaded list. The menu then shows that
        // operator's name and the version label.
        typePin(parol, "1234");
        Asosiy_oyna menu = next(parol, Asosiy_oyna.class);
        assertEquals("Каримов Алишер", text(menu, R.id.txt_fio));
        assertEquals("Versiya: 7.3", text(menu, R.id.txt_versiya));

        menu.findViewById(R.id.btn_lock).performClick();
        assertTrue("lock returns to the PIN screen", menu.isFinishing());
    }

    @Test
    public void aFailedDownloadKeepsTheOperatorsCopiedBefore() {
        Parol_oyna parol = startApp();
        saveServerSettings(parol, FactoryServers.HOST, FactoryServers.PASSWORD);
        downloadOperators(parol);
        // Overwriting the settings with a bad password makes the next refresh fail. The operators
        // copied by the earlier download remain, so the PIN still opens the menu.
        saveServerSettings(parol, FactoryServers.HOST, "CHANGE_ME");
        assertEquals("Юкланишда хатолик бўлди!", says(parol.getWindow().getDecorView(), () -> parol.refresh(true)));
        typePin(parol, "1234");
        next(parol, Asosiy_oyna.class);
    }

    @Test
    public void aSidewaysSwipeClosesAScreenAndATapDoesNot() {
        Activity menu = open(login(), R.id.btn_volocheniya, Volocheniya_oyna.class);
        // The first gesture moves 2 px in 50 ms and counts as a tap. The second moves 590 px
        // sideways in 200 ms and closes the screen.
        menu.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));
        menu.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 12, 302, 0));
        assertFalse(menu.isFinishing());
        menu.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));
        menu.onTouchEvent(MotionEvent.obtain(0, 200, MotionEvent.ACTION_UP, 600, 320, 0));
        assertTrue(menu.isFinishing());
    }

    @Test
    public void aWrongPinClearsWithTheMessage() {
        Parol_oyna parol = startApp();
        saveServerSettings(parol, FactoryServers.HOST, FactoryServers.PASSWORD);
        downloadOperators(parol);
        typePin(parol, "9999");
        // Gives the snackbar time to show. A wrong PIN must start no activity, and the right PIN
        // still works afterwards.
        idle(50);
        assertEquals("Парол нотўғри киритилди!", snackbar(parol));
        assertEquals(null, shadowOf(parol).getNextStartedActivity());
        typePin(parol, "1234");
        next(parol, Asosiy_oyna.class);
    }

    @Test
    public void typingFiveAndHoldingFiveWipesTheHistory() {
        Parol_oyna parol = startApp();
        // Seeds one history row by binding six values to the six placeholders of the insert, so
        // the wipe has something to delete.
        Splash.Mal_ulanish2(parol).m_q_sh_6_t_k("1", "Каримов Алишер", "Волочение", "Сим қўйиш", "x", "1",
                "INSERT INTO " + Splash.tb_tarixi + " (Id,user_id,fio,bolim,jarayon,malumot,vaqti) VALUES (NULL,?,?,?,?,?,?)");
        // Typing 5 and then long-pressing the 5 key opens a confirmation dialog; its positive
        // button empties the history table.
        typePin(parol, "5");
        parol.findViewById(R.id.btn_besh).performLongClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(50);
        assertEquals("Муваффаққиятли ўчирилди!", snackbar(parol));
        assertEquals(0, Splash.Mal_ulanish2(parol).getData("SELECT * FROM " + Splash.tb_tarixi).getCount());
    }
}
