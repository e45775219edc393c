/*
 * Drives the laboratory screens for drawn wire, furnace, skinfast and material use. Each test logs
 * in through labScreen, fills the screen and checks either the document and history text from save
 * or the message that blocks the save. Hangers are ticked in a grid dialog through hangers, and
 * the chosen ones appear as chips on the screen, each with a cross that removes it. Two tests
 * insert their own hanger samples first: one with two hangers, one with a record too short to use.
 */
package com.valmera.gold_valley_zavod;

import android.app.Activity;
import android.app.Dialog;
import android.widget.GridView;

import com.valmera.gold_valley_zavod.Laboratoriya.LaboratoriyaPech;
import com.valmera.gold_valley_zavod.Laboratoriya.LaboratoriyaSkinfast;
import com.valmera.gold_valley_zavod.Laboratoriya.LaboratoriyaVolocheniya;
import com.valmera.gold_valley_zavod.Laboratoriya.LaborotoriyaPage;
import com.valmera.gold_valley_zavod.Laboratoriya.LaborotoriyaYogQuyish;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import stubs.FactoryServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The lab section's jobs (66_1, 66_2, 66_3, 88_1^3) and the rules they rest on. */
public class LaboratoriyaTest extends UserSteps {

    private static <T extends Activity> T labScreen(int button, Class<T> screen) {
        LaborotoriyaPage page = open(login(), R.id.btn_laboratoriya, LaborotoriyaPage.class);
        return open(page, button, screen);
    }

    /** The four measured values: ultimate, elongation, contraction, Brinell. */
    private static void fourValues(Activity a) {
        keypad(a, R.id.edt_ultimate, "540.5");
        keypad(a, R.id.edt_elongation, "12");
        keypad(a, R.id.edt_contraction, "45");
        keypad(a, R.id.edt_brinell, "210");
    }

    /** Opens the hanger list, ticks the given rows and confirms with the dialog's save button. */
    private static Dialog hangers(Activity a, int... rows) {
        // The second argument is the number of rows to be ticked.
        Dialog d = openList(a.findViewById(R.id.btn_vishelka), rows.length);
        GridView grid = d.findViewById(R.id.gridView);
        // Each row number indexes the grid's child views, and the click goes to the row's layout.
        for (int row : rows) {
            grid.getChildAt(row).findViewById(R.id.layout).performClick();
        }
        // The dialog's own save button applies the ticks. When no rows are given, it confirms an
        // empty choice.
        d.findViewById(R.id.btn_saqlash).performClick();
        // Waits briefly, so the caller's checks see the result of the confirm.
        idle(100);
        return d;
    }

    @Test
    public void drawnWireLabTestIsSavedWithoutItsHangers() throws Exception {
        LaboratoriyaVolocheniya a = labScreen(R.id.btn_volocheniya, LaboratoriyaVolocheniya.class);
        pick(a, R.id.btn_katanka, 0);
        pick(a, R.id.btn_artikul, 0);
        assertEquals("350.5", text(a, R.id.txt_katanka_qoldiq));
        hangers(a, 0);
        // The ticked hanger shows as a chip named В-61.
        assertEquals(Arrays.asList("В-61"), chips(a));
        pick(a, R.id.btn_macrostruktura, 0);
        fourValues(a);
        operatorAndShift(a);
        note(a, "проба 'А'");
        save(a);

        // The document holds katanka 501, artikul 77 and the four values, but no hanger id,
        // although one was ticked. The note's quote is saved as a backtick.
        assertEquals("Катанка -> \nКатанка 6.5Артикул -> \nАр-1.8Предел прочн -> 540.5\nОтнос удлин -> 12\n"
                + "Относит сужение -> 45\nТвердость -> 210\nМакро структура -> Норма\nСмена -> 1\n"
                + "Оператор -> Каримов Алишер\nИзох -> проба `А`",
                assertSaved(a, "66_1^1|1|501|77|540.5|12|45|210|1|1|проба `А`", "Лаборатория волочения", "Лаборатория қилиш"));
    }

    @Test
    public void furnaceLabTestIsSavedUnderItsOwnDepartment() throws Exception {
        LaboratoriyaPech a = labScreen(R.id.btn_pech, LaboratoriyaPech.class);
        pick(a, R.id.btn_katanka, 0);
        pick(a, R.id.btn_artikul, 1);
        fourValues(a);
        operatorAndShift(a);
        save(a);

        // No makro picked: its placeholder has no id or name.
        String malumot = assertSaved(a, "66_2^1|1|501|78|540.5|12|45|210|null|1|", "Лаборатория Печ", "Лаборатория қилиш");
        // Artikul row 1 is id 78, named Ар-2.0.
        assertTrue(malumot, malumot.startsWith("Катанка -> \nКатанка 6.5Артикул -> \nАр-2.0Предел прочн -> 540.5\n"));
        assertTrue(malumot, malumot.contains("Макро структура -> null\n"));
    }

    @Test
    public void anotherKatankaDropsTheArtikulPickedForTheFirst() throws Exception {
        LaboratoriyaPech a = labScreen(R.id.btn_pech, LaboratoriyaPech.class);
        pick(a, R.id.btn_katanka, 0);
        pick(a, R.id.btn_artikul, 1);
        // Picking the katanka again clears the artikul, so save asks for it once more.
        pick(a, R.id.btn_katanka, 0);
        assertEquals("", text(a, R.id.txt_artikul));
        assertEquals("Илтимос артикул танланг!", says(a, R.id.btn_saqlash));
    }

    @Test
    public void skinfastLabTestSendsEachHangerWithItsKatankaAndPartiya() throws Exception {
        LaboratoriyaSkinfast a = labScreen(R.id.btn_skinfast, LaboratoriyaSkinfast.class);
        hangers(a, 0);
        assertEquals(Arrays.asList("В-61"), chips(a));
        pick(a, R.id.btn_macrostruktura, 1);
        fourValues(a);
        operatorAndShift(a);
        save(a);

        // The hanger is sent as hanger#katanka#partiya@ (61#701#91@). Makro row 1 is sent as id 2
        // and named Раковина in the history.
        String malumot = assertSaved(a, "66_3^1|1|61#701#91@|540.5|12|45|210|2|1|", "Лаборатория Скинфаст", "Лаборатория қилиш");
        assertTrue(malumot, malumot.startsWith("Вышелкалар -> \nВ-61 "));
        assertTrue(malumot, malumot.contains("Катанка (П-91)\nПредел прочн -> 540.5\n"));
        assertTrue(malumot, malumot.contains("Макро структура -> Раковина\n"));
    }

    @Test
    public void labMaterialConsumptionIsSaved() throws Exception {
        LaborotoriyaYogQuyish a = labScreen(R.id.btn_rasxod, LaborotoriyaYogQuyish.class);
        // Machine row 1 is sent as id 13.
        pick(a, R.id.btn_stanok, 1);
        pick(a, R.id.btn_material, 0);
        assertEquals("12.5", text(a, R.id.txt_qoldiq));
        keypad(a, R.id.edt_miqdori, "2.5");
        operatorAndShift(a);
        note(a, "намуна");
        save(a);

        // The note намуна is in the document but not in the history text, which ends at the
        // operator line.
        assertEquals("Материал -> Мыло\nМиқдори -> 2.5\nСмена -> 1\nОператор -> Каримов Алишер",
                assertSaved(a, "88_1^3|1|1|13|7|2.5|1|намуна", "Лаборатория", "Материал сарфи"));
    }

    @Test
    public void labTestNeedsKatankaArtikulOperatorShiftAndAllFourValues() throws Exception {
        LaboratoriyaVolocheniya a = labScreen(R.id.btn_volocheniya, LaboratoriyaVolocheniya.class);
        assertEquals("Илтимос катанка танланг!", says(a, R.id.btn_artikul));
        assertEquals("Илтимос катанка танланг!", says(a, R.id.btn_saqlash));
        pick(a, R.id.btn_katanka, 0);
        assertEquals("Илтимос артикул танланг!", says(a, R.id.btn_saqlash));
        pick(a, R.id.btn_artikul, 0);
        assertEquals("Илтимос оператор танланг!", says(a, R.id.btn_saqlash));
        pick(a, R.id.btn_operator, 0);
        assertEquals("Илтимос смена танланг!", says(a, R.id.btn_saqlash));
        a.findViewById(R.id.btn_smena_2).performClick();
        // With the shift set, save asks for the values with the миқдорини wording; the keypad
        // below uses миқдорни.
        assertEquals("Илтимос миқдорини киритинг!", says(a, R.id.btn_saqlash));

        // The keypad refuses zero and stays open.
        assertEquals("Илтимос миқдорни киритинг!", keypadRefuses(a, R.id.edt_ultimate, "0"));

        keypad(a, R.id.edt_ultimate, "540.5");
        keypad(a, R.id.edt_elongation, "12");
        keypad(a, R.id.edt_contraction, "45");
        assertEquals("Илтимос миқдорини киритинг!", says(a, R.id.btn_saqlash));
        keypad(a, R.id.edt_brinell, "1250");
        // Brinell 1250 is shown grouped as 1 250 but sent as 1250.
        assertEquals("1 250", text(a, R.id.edt_brinell));
        save(a);
        // Shift 2 gives ^2, and the makro that was never picked is sent as null.
        assertEquals("66_1^2|1|501|77|540.5|12|45|1250|null|1|", documents().get(0)[0]);
    }

    @Test
    public void hangerChipsAreTickedInTheListAndRemovedByTheirCross() throws Exception {
        // The 6_1 sample gets two hangers, В-61 and В-62, so that two rows can be ticked.
        FactoryServers.execute("INSERT INTO javob_namunalari (sorov_turi, sorov_izox, javob) VALUES ('6_1', '1', ?)",
                "61~В-61~701~Катанка~91~П-91~120^62~В-62~702~Катанка 5.5~92~П-92~80");
        LaboratoriyaVolocheniya a = labScreen(R.id.btn_volocheniya, LaboratoriyaVolocheniya.class);
        hangers(a, 0, 1);
        assertEquals(Arrays.asList("В-61", "В-62"), chips(a));
        // The cross on the first chip removes В-61 and leaves В-62.
        removeChip(a, 0);
        assertEquals(Arrays.asList("В-62"), chips(a));

        // Confirming the list again with nothing ticked drops the chips and keeps the list open.
        Dialog d = hangers(a);
        // The warning is a snackbar in the dialog's own window, not in the screen's.
        assertEquals("Илтимос вышелка танланг!", snackbar(d.getWindow().getDecorView()));
        assertTrue(d.isShowing());
        assertEquals(new ArrayList<String>(), chips(a));
    }

    @Test
    public void skinfastLabTestNeedsAHangerAndDropsShortHangerRecordsQuietly() throws Exception {
        // A record of six fields lacks the hanger's remainder and is left out without an error.
        FactoryServers.execute("INSERT INTO javob_namunalari (sorov_turi, sorov_izox, javob) VALUES ('6_5', '3', ?)",
                "60~В-60~701~Катанка~91~П-91^61~В-61~701~Катанка~91~П-91~120");
        LaboratoriyaSkinfast a = labScreen(R.id.btn_skinfast, LaboratoriyaSkinfast.class);
        assertEquals("Илтимос вышелка танланг!", says(a, R.id.btn_saqlash));
        Dialog d = hangers(a, 0);
        // Only the complete seven-field record reaches the grid.
        assertEquals(1, ((GridView) d.findViewById(R.id.gridView)).getCount());
        // Splash.error stays null, so dropping the short record reported no error.
        assertNull(Splash.error);
        assertEquals(Arrays.asList("В-61"), chips(a));

        operatorAndShift(a);
        fourValues(a);
        // Removing the only chip brings back the hanger prompt, even with everything else filled
        // in.
        removeChip(a, 0);
        assertEquals(new ArrayList<String>(), chips(a));
        assertEquals("Илтимос вышелка танланг!", says(a, R.id.btn_saqlash));
    }

    @Test
    public void labMaterialNeedsMaterialQuantityOperatorAndShift() throws Exception {
        LaborotoriyaYogQuyish a = labScreen(R.id.btn_rasxod, LaborotoriyaYogQuyish.class);
        assertEquals("Илтимос материал танланг!", says(a, R.id.btn_saqlash));
        assertEquals("Илтимос материал танланг!", says(a, R.id.edt_miqdori));
        pick(a, R.id.btn_material, 0);
        assertEquals("Илтимос миқдорни киритинг!", says(a, R.id.btn_saqlash));
        keypad(a, R.id.edt_miqdori, "3");
        assertEquals("Илтимос оператор танланг!", says(a, R.id.btn_saqlash));
        pick(a, R.id.btn_operator, 0);
        assertEquals("Илтимос смена танланг!", says(a, R.id.btn_saqlash));
        a.findViewById(R.id.btn_smena_3).performClick();
        save(a);
        // No machine picked: sent as 0; the quantity goes as a double.
        assertEquals("88_1^3|3|1|0|7|3.0|1|", documents().get(0)[0]);
    }
}
