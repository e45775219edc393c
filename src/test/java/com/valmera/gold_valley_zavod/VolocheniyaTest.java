/*
 * Drives each job screen of the wire-drawing section from a fresh login, using the UserSteps
 * helpers. Job tests fill a screen, save it, and compare the caret- and pipe-separated document
 * stored on the server and the local history row through assertSavedWithToast. Rule tests tap
 * controls out of order or type refused values. They use messageAt, which insists that the
 * expected control was given an animation and returns the newest snackbar that appeared. Row
 * indices in the picks refer to the order of the server's sample lists, and several tests rely on
 * the sample values these lists return, such as a katanka remainder of 350.5.
 */
package com.valmera.gold_valley_zavod;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valmera.gold_valley_zavod.Vishelka_almashtirish.Vishelka_almashtirish_oyna;
import com.valmera.gold_valley_zavod.d.Tarix_oyna;
import com.valmera.gold_valley_zavod.volocheniya.Volocheniya_oyna;
import com.valmera.gold_valley_zavod.volocheniya.mahsulot.Volocheniya_mahsulot;
import com.valmera.gold_valley_zavod.volocheniya.sim_qaytarish.VolocheniyaSimQaytarish;
import com.valmera.gold_valley_zavod.volocheniya.ustanovka.Volocheniya_ustanovka;
import com.valmera.gold_valley_zavod.volocheniya.yog_quyish.VolocheniyaYogQuyish;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.FactoryServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The jobs in the Volocheniya (wire drawing) section, each from the main menu: set a wire
 * rod (11_1), output (11_2), return (11_3), material (88_1^1), change hangers (99_1), history;
 * then the screens' own checks. Lists come from stubs/server/data.sql.
 */
public class VolocheniyaTest extends UserSteps {

    /**
     * Each call logs in from scratch, so a test that needs the section twice reuses the returned
     * menu instead of calling this again.
     */
    private static Volocheniya_oyna section() {
        return open(login(), R.id.btn_volocheniya, Volocheniya_oyna.class);
    }

    /** The hanger name keypad of a control, then a pick from the hanger grid it fetches. */
    private static void hanger(Activity a, int control, String name, int row) {
        // retype types the name on the control's keypad and presses OK, which fetches the hanger
        // grid. pickNext waits for a dialog other than that keypad and then picks the row.
        pickNext(retype(a, control, name), row);
    }

    /** Runs the tap and returns the new message it showed at the control, which shakes. */
    private static String messageAt(View control, Runnable tap) {
        // Clearing any earlier animation keeps a shake left over from a previous check from
        // satisfying the assertion below.
        control.clearAnimation();
        // Times out the messages already shown so that the snapshot taken next holds only old
        // snackbars.
        letMessagesGo(control.getRootView());
        List<TextView> before = snackbars(control.getRootView());
        tap.run();
        assertNotNull(control.getResources().getResourceEntryName(control.getId()) + " was not pointed at",
                control.getAnimation());
        idle(50);
        List<TextView> after = snackbars(control.getRootView());
        after.removeAll(before);
        // Returns the last of the new snackbars, or null if none appeared within 50 ms. The
        // animation check has already passed by this point.
        return after.isEmpty() ? null : after.get(after.size() - 1).getText().toString();
    }

    /**
     * Taps one control and expects the message at another, for example tapping the katanka button
     * before any machine is chosen points at the machine button.
     */
    private static String messageAt(Activity a, int control, int tapped) {
        return messageAt(a.findViewById(control), () -> a.findViewById(tapped).performClick());
    }

    /** The shared checks of the saved document and its history row, and the toast the screen closed with. */
    private static void assertSavedWithToast(Activity screen, String sizx, String bolim, String jarayon) throws Exception {
        // The screen closes with a toast ending in that word before assertSaved checks the
        // finished screen, the single server document and the single history row.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(" сақланди!"));
        assertSaved(screen, sizx, bolim, jarayon);
    }

    /** Machine Стан-1, source section (row of the fixed list), katanka 501, artikul 77. */
    private static Volocheniya_ustanovka wireRodFrom(Volocheniya_oyna menu, int bolim) {
        Volocheniya_ustanovka s = open(menu, R.id.btn_ustanovka, Volocheniya_ustanovka.class);
        pick(s, R.id.btn_stanok, 0);
        // The katanka pick opens a second list, picked with pickNext, before the artikul can be
        // chosen. Row 0 of the section list is the drawing shop and row 1 is the other section, as
        // the weights test shows.
        pickNext(pick(s, R.id.btn_katanka, bolim), 0);
        pick(s, R.id.btn_artikul, 0);
        return s;
    }

    private static VolocheniyaYogQuyish saveMaterial(Volocheniya_oyna menu) {
        VolocheniyaYogQuyish s = open(menu, R.id.btn_rasxod, VolocheniyaYogQuyish.class);
        pick(s, R.id.btn_stanok, 0);
        pick(s, R.id.btn_material, 0);
        // The note "yog'" is saved with its apostrophe as typed. In the wire-rod document below,
        // "o'rnatildi" is expected with a backtick instead.
        retype(s, R.id.edt_miqdori, "2.5");
        operatorAndShift(s);
        note(s, "yog'");
        save(s);
        return s;
    }

    private static VolocheniyaSimQaytarish returnWire(Volocheniya_oyna menu) {
        VolocheniyaSimQaytarish s = open(menu, R.id.btn_qaytarish, VolocheniyaSimQaytarish.class);
        pick(s, R.id.btn_stanok, 0);
        // 100 returned from a machine balance of 350.5 leaves 250.5, and both figures appear in
        // the saved 11_3 string.
        retype(s, R.id.edt_qaytgan_sim, "100");
        operatorAndShift(s);
        note(s, "qaytdi");
        save(s);
        return s;
    }

    // ---- jobs ----

    @Test
    public void setAWireRodFromAnotherSection() throws Exception {
        Volocheniya_ustanovka s = wireRodFrom(section(), 1);
        assertEquals("Стан-1", text(s, R.id.txt_stanok));
        assertEquals("Катанка 6.5", text(s, R.id.txt_katanka));
        assertEquals("Ар-1.8", text(s, R.id.txt_artikul));
        operatorAndShift(s);
        note(s, "o'rnatildi");
        save(s);
        // With the other section as the source, netto and brutto come from the remainder (1250.5
        // and 1251.3) rather than from the keypad.
        assertSavedWithToast(s, "11_1^1|1|12|SF-2231|501|77|9|1250.5|1251.3|1250.5|0.3|1|o`rnatildi", "Волочение", "Сим қўйиш");
    }

    @Test
    public void setAWireRodFromTheDrawingShop() throws Exception {
        Volocheniya_ustanovka s = wireRodFrom(section(), 0);
        retype(s, R.id.edt_netto, "500");
        operatorAndShift(s);
        save(s);
        // From the drawing shop, the typed netto 500 is stored as both brutto and netto.
        assertSavedWithToast(s, "11_1^1|1|12|SF-2231|501|77|9|1250.5|500.0|500.0|0.3|1|", "Волочение", "Сим қўйиш");
    }

    @Test
    public void recordDrawnWireOutput() throws Exception {
        Volocheniya_mahsulot s = open(section(), R.id.btn_mahsulot, Volocheniya_mahsulot.class);
        pick(s, R.id.btn_stanok, 0);
        assertEquals("Катанка 6.5", text(s, R.id.txt_katanka));
        pick(s, R.id.btn_artikul, 0);
        assertEquals("350.5", text(s, R.id.txt_katanka_qoldiq));
        pick(s, R.id.btn_mahsulot, 0);
        retype(s, R.id.edt_brutto, "120");
        retype(s, R.id.edt_tara, "20");
        retype(s, R.id.edt_brak, "5");
        retype(s, R.id.edt_otxod, "3");
        // Netto is brutto minus tara, 120 - 20 = 100.0. The remainder is 350.5 - 100 - 3 - 5 =
        // 242.5.
        assertEquals("100.0", text(s, R.id.txt_netto));
        assertEquals("242.5", text(s, R.id.txt_otxod));
        s.findViewById(R.id.check_tugadimi).performClick();
        operatorAndShift(s);
        save(s);
        // The saved order is brutto, tara, netto, the otxod 3.0, the brak 5.0, then the remainder.
        // The last two fields follow the ticked check box and the shift.
        assertSavedWithToast(s, "11_2^1|1|12|501|77|350.5|3|120.0|20.0|100.0|3.0|5.0|242.5|1|1", "Волочение", "Махсулот чиқариш");
    }

    @Test
    public void returnWireFromAMachine() throws Exception {
        assertSavedWithToast(returnWire(section()), "11_3^1|1|12|501|77|350.5|100.0|250.5|1|qaytdi", "Волочение", "Сим қайтариш");
    }

    @Test
    public void recordMaterialConsumption() throws Exception {
        assertSavedWithToast(saveMaterial(section()), "88_1^1|1|1|12|7|2.5|1|yog'", "Волочение", "Материал сарфи");
    }

    @Test
    public void changeHangers() throws Exception {
        Vishelka_almashtirish_oyna s = open(section(), R.id.btn_vishelka_alishtirish, Vishelka_almashtirish_oyna.class);
        // Opening from this section stores etap "1" in the hanger preferences, and the title names
        // the section.
        assertEquals("1", s.getSharedPreferences(Splash.Shared_vishelka_almashtirish, 0).getString("etap", ""));
        assertEquals("Вышелка алмаштириш (Волочение)", text(s, R.id.txt_oyna_nomi));
        // Hanger name 12, row 0 of its grid, is A1 and fills two rows; the third row layout stays
        // hidden.
        hanger(s, R.id.btn_vishelka, "12", 0);
        assertEquals("A1", text(s, R.id.txt_vishelka));
        assertEquals("12", text(s, R.id.txt_vishelka_tara));
        assertEquals("Катанка 6.5 Ар-1.8 350", text(s, R.id.txt_katanka_1) + " " + text(s, R.id.txt_artikul_1) + " " + text(s, R.id.txt_netto_1));
        assertEquals("Катанка 5.5 Ар-2.0 200", text(s, R.id.txt_katanka_2) + " " + text(s, R.id.txt_artikul_2) + " " + text(s, R.id.txt_netto_2));
        assertTrue(s.findViewById(R.id.layout_2).isShown());
        assertFalse(s.findViewById(R.id.layout_3).isShown());
        hanger(s, R.id.btn_vishelka_1, "11", 0);
        // Replacement picks from the grid for name 11: row 0 gives B2 and row 1 gives B3.
        hanger(s, R.id.btn_vishelka_2, "11", 1);
        assertEquals("B2", text(s, R.id.txt_vishelka_1));
        assertEquals("B3", text(s, R.id.txt_vishelka_2));
        operatorAndShift(s);
        note(s, "almashdi");
        save(s);
        // The document carries each row's fields joined by '$' and rows ending in '&'. Unlike the
        // other jobs, its section label is not "Волочение".
        assertSavedWithToast(s, "99_1^1|1|7|12|501$Ар-1.8$x$350$Катанка 6.5$11&502$Ар-2.0$x$200$Катанка 5.5$12&|1|almashdi|1",
                "Скинфаст", "Сим қўйиш");
    }

    @Test
    public void historyListsTheSavedDocumentsNewestFirst() throws Exception {
        Volocheniya_oyna menu = section();
        saveMaterial(menu);
        returnWire(menu);
        Tarix_oyna tarix = open(menu, R.id.btn_tarix, Tarix_oyna.class);
        ListView list = tarix.findViewById(R.id.listView);
        // The adapter is set after the history loads, so the test waits for it.
        waitFor("the history list", () -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        List<String[]> ids = FactoryServers.query("SELECT ID FROM malumotlar ORDER BY ID DESC");
        // Newest first: the return saved second is row 1 and the material row 2. The time column
        // shows the server document ID, as assertSaved expects.
        String[][] expected = {{"1", "Сим қайтариш", ids.get(0)[0]}, {"2", "Материал сарфи", ids.get(1)[0]}};
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(expected[i][0], text(row, R.id.txt_tartib));
            assertEquals(expected[i][1], text(row, R.id.txt_jarayon));
            assertEquals(expected[i][2], text(row, R.id.txt_vaqti));
            assertEquals("Волочение", text(row, R.id.txt_bolim));
            assertEquals("Каримов Алишер", text(row, R.id.txt_fio));
        }
        View newest = list.getAdapter().getView(0, null, list);
        assertTrue(text(newest, R.id.txt_malumot).startsWith("Станок -> Стан-1\n"));
    }

    // ---- rules ----

    @Test
    public void wireRodPicksGoInOrderAndTheNettoStaysWithinTheRemainder() {
        Volocheniya_ustanovka s = open(section(), R.id.btn_ustanovka, Volocheniya_ustanovka.class);
        // The pick order is machine, katanka, artikul, each refused with the previous control
        // pointed at. Saving points at the first missing pick.
        assertEquals("Илтимос станок танланг!", messageAt(s, R.id.btn_stanok, R.id.btn_katanka));
        assertEquals("Илтимос катанка танланг!", messageAt(s, R.id.btn_katanka, R.id.btn_artikul));
        assertEquals("Илтимос артикул танланг!", messageAt(s, R.id.btn_artikul, R.id.edt_netto));
        assertEquals("Илтимос станок танланг!", messageAt(s, R.id.btn_stanok, R.id.btn_saqlash));
        pick(s, R.id.btn_stanok, 0);
        assertEquals("Илтимос катанка танланг!", messageAt(s, R.id.btn_katanka, R.id.btn_saqlash));
        pickNext(pick(s, R.id.btn_katanka, 0), 0);
        assertEquals("Илтимос артикул танланг!", messageAt(s, R.id.btn_artikul, R.id.btn_saqlash));
        pick(s, R.id.btn_artikul, 0);
        // Section 1 before the netto: brutto is still 0.
        assertEquals("Илтимос бруттони киритинг!", messageAt(s, R.id.edt_brutto, R.id.btn_saqlash));

        Dialog d = clearedKeypad(s, R.id.edt_netto);
        // Zero netto is refused. 1250.6 is over the 1250.5 remainder and also refused, and the
        // keypad stays open in both cases.
        assertEquals("Илтимос неттони киритинг!", messageAt(d.findViewById(R.id.edt_miqdori), () -> enter(d, "0")));
        assertEquals("Нетто бош колдикдан катта киритилмоқда!", messageAt(d.findViewById(R.id.edt_miqdori), () -> enter(d, "1250.6")));
        assertTrue("the keypad stays open", d.isShowing());
        d.findViewById(R.id.btn_ortga).performClick();
        // Exactly the remainder is accepted, the keypad closes and the last remainder becomes 0.0.
        assertFalse(retype(s, R.id.edt_netto, "1250.5").isShowing());
        assertEquals("0.0", text(s, R.id.txt_oxirgi_qoldiq));

        assertEquals("Илтимос оператор танланг!", messageAt(s, R.id.btn_operator, R.id.btn_saqlash));
        pick(s, R.id.btn_operator, 0);
        assertEquals("Илтимос смена танланг!", messageAt(s, R.id.btn_smena, R.id.btn_saqlash));
    }

    @Test
    public void theSourceSectionDecidesHowTheWeightsAreComputed() {
        Volocheniya_ustanovka s = wireRodFrom(section(), 0);
        // Цех волочение: netto from the keypad, brutto equals it, remainder = qoldiq - netto.
        assertTrue(s.findViewById(R.id.layout_boglama).isShown());
        assertTrue(s.findViewById(R.id.layout_qoldiq).isShown());
        assertFalse(s.findViewById(R.id.layout_brutto).isShown());
        // Large figures are shown with a space between thousands. The brutto 1 250.8 equals the
        // remainder 1 250.5 plus the tara 0.3.
        assertEquals("1 250.5", text(s, R.id.txt_katanka_qoldiq));
        assertEquals("1 250.8", text(s, R.id.edt_brutto));
        assertEquals("0.3", text(s, R.id.txt_tara));
        retype(s, R.id.edt_netto, "500");
        assertEquals("500.0", text(s, R.id.edt_netto));
        // 1 250.5 - 500 leaves 750.5.
        assertEquals("750.5", text(s, R.id.txt_oxirgi_qoldiq));

        // Волочение (Переработка): brutto = qoldiq + hanger tara, netto = brutto - tara; a typed netto does not hold.
        pickNext(pick(s, R.id.btn_katanka, 1), 0);
        pick(s, R.id.btn_artikul, 0);
        assertTrue(s.findViewById(R.id.layout_brutto).isShown());
        assertFalse(s.findViewById(R.id.layout_boglama).isShown());
        assertFalse(s.findViewById(R.id.layout_qoldiq).isShown());
        assertEquals("1 251.3", text(s, R.id.txt_brutto_qoldiq));
        assertEquals("1 250.5", text(s, R.id.edt_netto));
        retype(s, R.id.edt_netto, "500");
        assertEquals("1 250.5", text(s, R.id.edt_netto));
    }

    @Test
    public void outputNeedsItsPicksAndAPositiveNettoAndWarnsOfANegativeRemainder() {
        Volocheniya_mahsulot s = open(section(), R.id.btn_mahsulot, Volocheniya_mahsulot.class);
        // Brak and otxod ask for a brutto before they open. Saving walks through machine, artikul,
        // katanka, operator and brutto in that order.
        assertEquals("Илтимос станок танланг!", messageAt(s, R.id.btn_stanok, R.id.btn_artikul));
        assertEquals("Илтимос артикул танланг!", messageAt(s, R.id.btn_artikul, R.id.btn_mahsulot));
        assertEquals("Илтимос бруттони киритинг!", messageAt(s, R.id.edt_brutto, R.id.edt_brak));
        assertEquals("Илтимос бруттони киритинг!", messageAt(s, R.id.edt_brutto, R.id.edt_otxod));
        assertEquals("Илтимос станок танланг!", messageAt(s, R.id.btn_stanok, R.id.btn_saqlash));
        pick(s, R.id.btn_stanok, 0);
        assertEquals("Илтимос артикул танланг!", messageAt(s, R.id.btn_artikul, R.id.btn_saqlash));
        pick(s, R.id.btn_artikul, 0);
        assertEquals("Илтимос катанка танланг!", messageAt(s, R.id.btn_mahsulot, R.id.btn_saqlash));
        pick(s, R.id.btn_mahsulot, 0);
        assertEquals("Илтимос оператор танланг!", messageAt(s, R.id.btn_operator, R.id.btn_saqlash));
        pick(s, R.id.btn_operator, 0);
        assertEquals("Илтимос бруттони киритинг!", messageAt(s, R.id.edt_brutto, R.id.btn_saqlash));

        // A zero brutto is refused and the keypad stays open until backed out of.
        Dialog zero = clearedKeypad(s, R.id.edt_brutto);
        assertEquals("Илтимос бруттони киритинг!", messageAt(s.findViewById(R.id.edt_brutto), () -> enter(zero, "0")));
        assertTrue(zero.isShowing());
        zero.findViewById(R.id.btn_ortga).performClick();
        retype(s, R.id.edt_brutto, "120");
        // A tara that leaves no netto is refused.
        Dialog tara = clearedKeypad(s, R.id.edt_tara);
        // A tara of 120 against a brutto of 120 leaves no netto. The message points at brutto, and
        // the tara field stays empty.
        assertEquals("Илтимос бруттони киритинг!", messageAt(s.findViewById(R.id.edt_brutto), () -> enter(tara, "120")));
        assertTrue(tara.isShowing());
        tara.findViewById(R.id.btn_ortga).performClick();
        assertEquals("", text(s, R.id.edt_tara));
        retype(s, R.id.edt_tara, "20");
        // 350.5 - 100 - 300 is below zero: a warning, and the value is kept.
        retype(s, R.id.edt_otxod, "300");
        Dialog warning = latestDialog();
        assertTrue(warning instanceof DialogError);
        assertEquals("Пыль қолдиғи кам қолмоқда!", text(warning, R.id.txt_oyna_nomi));
        assertEquals("-49.5 кг", text(warning, R.id.txt_izox));
        warning.findViewById(R.id.btn_ok).performClick();
        assertEquals("300.0", text(s, R.id.edt_otxod));
        assertEquals("-49.5", text(s, R.id.txt_otxod));

        assertEquals("Илтимос смена танланг!", messageAt(s, R.id.btn_smena, R.id.btn_saqlash));
    }

    @Test
    public void aReturnMayExceedTheMachineBalanceByTenKgAtMost() {
        VolocheniyaSimQaytarish s = open(section(), R.id.btn_qaytarish, VolocheniyaSimQaytarish.class);
        // The machine pick fills katanka, artikul and the balance 350.5 from the server.
        assertEquals("Илтимос станок танланг!", messageAt(s, R.id.btn_stanok, R.id.btn_saqlash));
        pick(s, R.id.btn_stanok, 0);
        assertEquals("Катанка 6.5", text(s, R.id.txt_katanka));
        assertEquals("Ар-1.8", text(s, R.id.txt_artikul));
        assertEquals("350.5", text(s, R.id.txt_bosh_qoldiq));
        assertEquals("Илтимос сим миқдорини киритинг!", messageAt(s, R.id.edt_qaytgan_sim, R.id.btn_saqlash));

        Dialog over = clearedKeypad(s, R.id.edt_qaytgan_sim);
        assertEquals("Қайтган сим миқдори станок қолдиғидан кўп киритилмоқда!",
                messageAt(s.findViewById(R.id.btn_stanok), () -> enter(over, "360.6")));
        assertTrue(over.isShowing());
        over.findViewById(R.id.btn_ortga).performClick();
        // 360 is 9.5 over the balance and is accepted, leaving a remainder of -9.5.
        assertFalse(retype(s, R.id.edt_qaytgan_sim, "360").isShowing());
        assertEquals("360.0", text(s, R.id.edt_qaytgan_sim));
        assertEquals("-9.5", text(s, R.id.txt_oxirgi_qoldiq));

        assertEquals("Илтимос оператор танланг!", messageAt(s, R.id.btn_operator, R.id.btn_saqlash));
        pick(s, R.id.btn_operator, 0);
        assertEquals("Илтимос смена танланг!", messageAt(s, R.id.btn_smena, R.id.btn_saqlash));
    }

    @Test
    public void materialNeedsAMaterialAndAQuantityButNoMachine() {
        VolocheniyaYogQuyish s = open(section(), R.id.btn_rasxod, VolocheniyaYogQuyish.class);
        // No machine is asked for: the quantity and save both point at the material first.
        assertEquals("Илтимос материал танланг!", messageAt(s, R.id.btn_material, R.id.edt_miqdori));
        assertEquals("Илтимос материал танланг!", messageAt(s, R.id.btn_material, R.id.btn_saqlash));
        pick(s, R.id.btn_material, 0);
        assertEquals("Мыло", text(s, R.id.txt_material));
        assertEquals("12.5", text(s, R.id.txt_qoldiq));
        assertEquals("Илтимос миқдорни киритинг!", messageAt(s, R.id.edt_miqdori, R.id.btn_saqlash));
        Dialog d = clearedKeypad(s, R.id.edt_miqdori);
        // A zero quantity is refused at the keypad's OK button and the keypad stays open. 1.5 on
        // the same keypad is accepted and closes it.
        assertEquals("Илтимос миқдорни киритинг!", messageAt(d.findViewById(R.id.btn_ok), () -> enter(d, "0")));
        assertTrue(d.isShowing());
        enter(d, "1.5");
        idle(50);
        assertFalse(d.isShowing());
        assertEquals("1.5", text(s, R.id.edt_miqdori));
        assertEquals("Илтимос оператор танланг!", messageAt(s, R.id.btn_operator, R.id.btn_saqlash));
        pick(s, R.id.btn_operator, 0);
        assertEquals("Илтимос смена танланг!", messageAt(s, R.id.btn_smena, R.id.btn_saqlash));
        s.findViewById(R.id.btn_smena_2).performClick();
        // With shift 2 chosen and no machine picked, save still opens the summary dialog.
        s.findViewById(R.id.btn_saqlash).performClick();
        idle(50);
        Dialog confirm = latestDialog();
        assertTrue("the summary opens without a machine", confirm.isShowing());
        assertEquals("Материал сарфи", text(confirm, R.id.txt_jarayon));
    }

    @Test
    public void aHangerNeedsANameAndShowsOnlyItsFullRows() throws Exception {
        // A hanger whose first row has only four '$' fields (no katanka name).
        FactoryServers.execute("INSERT INTO javob_namunalari (sorov_turi, sorov_izox, javob) VALUES (?, ?, ?)",
                "9_1", "1^34", "8~A2~14~1~503$Ар-1.8$x$120&504$Ар-2.0$x$90$Катанка 5.5");
        Vishelka_almashtirish_oyna s = open(section(), R.id.btn_vishelka_alishtirish, Vishelka_almashtirish_oyna.class);
        assertEquals("Илтимос вышелка танланг!", messageAt(s, R.id.btn_vishelka, R.id.btn_saqlash));
        // A name of "3" on the hanger keypad is refused, and the keypad stays open until backed
        // out of.
        Dialog d = clearedKeypad(s, R.id.btn_vishelka);
        assertEquals("Илтимос Вышелка номини киритинг!", messageAt(d.findViewById(R.id.edt_miqdori), () -> enter(d, "3")));
        assertTrue(d.isShowing());
        d.findViewById(R.id.btn_ortga).performClick();

        hanger(s, R.id.btn_vishelka, "34", 0);
        assertEquals("A2", text(s, R.id.txt_vishelka));
        assertFalse(s.findViewById(R.id.layout_1).isShown());
        assertTrue(s.findViewById(R.id.layout_2).isShown());
        assertEquals("Катанка 5.5 Ар-2.0 90", text(s, R.id.txt_katanka_2) + " " + text(s, R.id.txt_artikul_2) + " " + text(s, R.id.txt_netto_2));
        assertFalse(s.findViewById(R.id.layout_3).isShown());

        assertEquals("Илтимос оператор танланг!", messageAt(s, R.id.btn_operator, R.id.btn_saqlash));
        pick(s, R.id.btn_operator, 0);
        assertEquals("Илтимос смена танланг!", messageAt(s, R.id.btn_smena, R.id.btn_saqlash));
        // A shown row without its replacement hanger is asked for before anything is sent.
        s.findViewById(R.id.btn_smena_2).performClick();
        // Row 2 is shown but has no replacement hanger, so save points at its button.
        assertEquals("Илтимос вышелка танланг!", messageAt(s, R.id.btn_vishelka_2, R.id.btn_saqlash));
    }
}
