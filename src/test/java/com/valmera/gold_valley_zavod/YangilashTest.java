/*
 * Checks the app update, the About screen and the refused device activation. The update test
 * raises the version FactoryServers reports, starts the app and follows it to Yangilash_oyna, then
 * compares the downloaded file and the install intent. The same-version test waits on AsyncTask's
 * serial queue before it asserts that nothing opened. The activation test builds KeyActivity from
 * a launcher intent and reads the refusals through says().
 */
package com.valmera.gold_valley_zavod;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.valmera.gold_valley_zavod.a.Asosiy_oyna;
import com.valmera.gold_valley_zavod.a.KeyActivity;
import com.valmera.gold_valley_zavod.d.Dastur_haqida;
import com.valmera.gold_valley_zavod.d.Yangilash_oyna;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicBoolean;

import stubs.FactoryServers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app update from the web server, the About screen, device activation's refusal. */
public class YangilashTest extends UserSteps {

    /** Waits until the background tasks started with execute() (Check_update) have run and answered. */
    private static void afterQueuedTasks() {
        // AsyncTask.SERIAL_EXECUTOR runs its tasks one after another in order, so this marker runs
        // only after every task queued before it; idle(50) then lets their results reach the main
        // thread.
        AtomicBoolean done = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        waitFor("the queued background tasks", done::get);
        idle(50);
    }

    @Test
    public void aNewerServerVersionOpensTheUpdateWhoseButtonDownloadsAndInstallsTheApk() throws Exception {
        // 7.4 is above the 7.3 that the About screen shows, so the start screen is expected to
        // finish and open the update screen.
        FactoryServers.setVersion("7.4");
        Parol_oyna parol = startApp();
        waitFor("the update screen", parol::isFinishing);
        Yangilash_oyna update = next(parol, Yangilash_oyna.class);

        // The reset keeps a toast from start-up from ending the wait for the download's toast.
        ShadowToast.reset();
        update.findViewById(R.id.btn_saqlash).performClick();
        waitFor("the download", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Муваффаққиятли юкланди", ShadowToast.getTextOfLatestToast());
        // By the time the toast appears, the progress dialog holds its finishing message and is
        // already hidden.
        ProgressDialog progress = (ProgressDialog) latestDialog();
        assertEquals("Якунланмоқда...", shadowOf(progress).getMessage().toString());
        assertFalse(progress.isShowing());

        // The saved file must match the served file byte for byte.
        byte[] apk = Files.readAllBytes(Paths.get("stubs/server/web/app.apk"));
        File saved = new File(Environment.getExternalStorageDirectory(), "Download/app.apk");
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));

        // The install goes through a content URI of the app's provider, with read permission
        // granted, not through a raw file path.
        Intent install = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        Uri uri = install.getData();
        assertEquals("content", uri.getScheme());
        assertEquals("com.valmera.gold_valley_zavod.provider", uri.getAuthority());
        assertEquals("/download/app.apk", uri.getPath());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void theSameVersionOnTheServerOpensNothing() {
        Asosiy_oyna menu = login();
        // Without this wait the assertions below could run before the version check answers, and
        // pass for the wrong reason.
        afterQueuedTasks();
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertFalse(menu.isFinishing());
    }

    @Test
    public void aboutShowsTheVersion() {
        Dastur_haqida about = open(login(), R.id.btn_about, Dastur_haqida.class);
        assertEquals("Versiya: 7.3", text(about, R.id.txt_versiya));
        about.findViewById(R.id.btn_ortga).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void activationIsRefusedAndNeverOpensThePinScreen() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        KeyActivity key = Robolectric.buildActivity(KeyActivity.class, launcher).setup().get();
        String code = text(key, R.id.edt_kod);
        // Only the shape of the device code is checked; both follow-up buttons start disabled.
        assertTrue(code, code.matches("..-\\d+-\\d+-\\d+-..-\\d+"));
        assertFalse(key.findViewById(R.id.btn_download).isEnabled());
        assertFalse(key.findViewById(R.id.btn_saqlash).isEnabled());

        assertEquals("Интернет билан алоқа паст ёки алоқа йўқ!", says(key, R.id.btn_upload));
        // A refused upload enables nothing and leaves the generated header text empty.
        assertFalse("a refused upload leaves the key request off", key.findViewById(R.id.btn_download).isEnabled());
        assertEquals("", text(key, R.id.txt_gen_boshi));

        // The key request itself (its button stays disabled, so it is run by its click handler) is refused too.
        assertEquals("Интернет билан алоқа паст ёки алоқа йўқ!", says(key, R.id.btn_download));
        assertEquals("", text(key, R.id.edt_kalit));
        assertFalse(key.findViewById(R.id.btn_saqlash).isEnabled());
        // No PIN screen is started, and the activation screen stays open.
        assertNull(shadowOf(key).getNextStartedActivity());
        assertFalse(key.isFinishing());
    }
}
