/*
 * Drives the Galvanika section's three job screens (installation, output and material consumption)
 * from login through save. The tests check the stored document and history text, and the prompts
 * that block a save until each choice is made. screen logs in, opens the section and then the job
 * screen, and returns it typed, so tests need no cast. The output tests trace how the remainder is
 * computed from the product's stock, the netto and the brak.
 */
package com.valmera.gold_valley_zavod;

import android.app.Activity;
import android.app.Dialog;

import com.valmera.gold_valley_zavod.galvanika.Galvanika_oyna;
import com.valmera.gold_valley_zavod.galvanika.mahsulot.Galvanika_mahsulot;
import com.valmera.gold_valley_zavod.galvanika.ustanovka.Galvanika_ustanovka;
import com.valmera.gold_valley_zavod.galvanika.yog_quyish.GalvanikaYogQuyish;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The Galvanika jobs and the checks and computations of their screens. */
public class GalvanikaTest extends UserSteps {

    private static <T extends Activity> T screen(int button, Class<T> type) {
        Galvanika_oyna oyna = open(login(), R.id.btn_galvanika, Galvanika_oyna.class);
        return open(oyna, button, type);
    }

    @Test
    public void hangerThenMachineIsSavedAsAnInstallation() throws Exception {
        Galvanika_ustanovka a = screen(R.id.btn_ustanovka, Galvanika_ustanovka.class);
        pick(a, R.id.btn_vishelka, 0);
        pick(a, R.id.btn_stanok, 0);
        operatorAndShift(a);
        // In the saved document the note's quotes become backticks and its outer spaces are
        // dropped.
        note(a, " Янги 'хук' ");
        save(a);
        // The hanger's brutto 510 and netto 500, shown when it is picked, are saved with the
        // installation.
        assertSaved(a, "44_1^1|1|12|41|601|Ар-2.0|510|500|1|Янги `хук`", "Галваника", "Сим қўйиш");
    }

    // The document and history say "Галваника"
    @Test
    public void galvanizingOutputIsSavedWithItsRemainderAndUsadka() throws Exception {
        Galvanika_mahsulot a = screen(R.id.btn_mahsulot, Galvanika_mahsulot.class);
        pick(a, R.id.btn_stanok, 0);
        pick(a, R.id.btn_mahsulot, 0);
        keypad(a, R.id.edt_netto, "8");
        keypad(a, R.id.edt_brak, "0.5");
        // check_tugadimi is ticked before saving. The document is compared whole, so the tick's
        // field is checked with the rest.
        a.findViewById(R.id.check_tugadimi).performClick();
        operatorAndShift(a);
        save(a);
        // 12.5 stock - 8.0 netto - 0.5 brak = 4.0. It is saved in the document and as the
        // history's last remainder line.
        String malumot = assertSaved(a, "44_2^1|1|12|7|12.5|8.0|0.5|4.0|1|1|", "Галваника", "Махсулот чиқариш");
        assertTrue(malumot.contains("Охирги қолдиқ -> 4.0"));
    }

    @Test
    public void materialConsumptionIsSavedForTheMachine() throws Exception {
        GalvanikaYogQuyish a = screen(R.id.btn_rasxod, GalvanikaYogQuyish.class);
        pick(a, R.id.btn_stanok, 0);
        pick(a, R.id.btn_material, 0);
        keypad(a, R.id.edt_miqdori, "3.5");
        operatorAndShift(a);
        save(a);
        assertSaved(a, "88_1^6|1|1|12|7|3.5|1|", "Галваника", "Материал сарфи");
    }

    @Test
    public void installationWantsTheHangerFirstAndShowsItsWeightsThenOperatorAndShift() {
        Galvanika_ustanovka a = screen(R.id.btn_ustanovka, Galvanika_ustanovka.class);
        assertEquals("Илтимос станок танланг!", says(a, R.id.btn_saqlash));
        // The newest dialog is kept to prove that the machine button opens no list while no hanger
        // is chosen.
        Dialog before = latestDialog();
        assertEquals("Илтимос вышелка танланг!", says(a, R.id.btn_stanok));
        // Waits so that a list opening late would still show up before the check.
        idle(500);
        assertSame("no machine list without a hanger", before, latestDialog());

        pick(a, R.id.btn_vishelka, 0);
        // The hanger's fields are joined into one string so that one assert covers them. The
        // machine netto starts from the hanger's 500.
        assertEquals("В-41 10 Катанка 6.5 Ар-2.0 510 500 500", String.join(" ", text(a, R.id.txt_vishelka),
                text(a, R.id.txt_vishelka_tara), text(a, R.id.txt_katanka), text(a, R.id.txt_artikul),
                text(a, R.id.txt_brutto), text(a, R.id.txt_netto), text(a, R.id.txt_stanok_netto)));
        pick(a, R.id.btn_stanok, 1);
        assertEquals("Стан-2", text(a, R.id.txt_stanok));
        // Picking the second machine keeps the netto at 500.
        assertEquals("500", text(a, R.id.txt_stanok_netto));

        assertEquals("Илтимос оператор танланг!", says(a, R.id.btn_saqlash));
        pick(a, R.id.btn_operator, 0);
        assertEquals("Илтимос смена танланг!", says(a, R.id.btn_saqlash));
        // Save was refused each time, so the screen is still open.
        assertFalse(a.isFinishing());
    }

    @Test
    public void outputWantsMachineThenProductBeforeWeightsThenOperatorAndShift() {
        Galvanika_mahsulot a = screen(R.id.btn_mahsulot, Galvanika_mahsulot.class);
        // The product list needs a machine first, and the weight fields need a product.
        assertEquals("Илтимос станок танланг!", says(a, R.id.btn_mahsulot));
        assertEquals("Илтимос махсулот танланг!", says(a, R.id.edt_netto));
        assertEquals("Илтимос махсулот танланг!", says(a, R.id.edt_brak));
        assertEquals("Илтимос станок танланг!", says(a, R.id.btn_saqlash));
        pick(a, R.id.btn_stanok, 1);
        assertEquals("Стан-2", text(a, R.id.txt_stanok));
        assertEquals("Илтимос махсулот танланг!", says(a, R.id.btn_saqlash));
        pick(a, R.id.btn_mahsulot, 0);
        assertEquals("Илтимос оператор танланг!", says(a, R.id.btn_saqlash));
        pick(a, R.id.btn_operator, 0);
        assertEquals("Илтимос смена танланг!", says(a, R.id.btn_saqlash));
        assertFalse(a.isFinishing());
    }

    @Test
    public void outputRemainderIsProductLessNettoLessBrakAndZeroWeightsAreRefused() {
        Galvanika_mahsulot a = screen(R.id.btn_mahsulot, Galvanika_mahsulot.class);
        pick(a, R.id.btn_stanok, 0);
        pick(a, R.id.btn_mahsulot, 0);
        // The product Мыло has 12.5 in stock.
        assertEquals("Мыло 12.5", text(a, R.id.txt_mahsulot) + " " + text(a, R.id.txt_qoldiq));

        // A netto of 0 is refused with the brutto message.
        assertEquals("Илтимос бруттони киритинг!", keypadRefuses(a, R.id.edt_netto, "0"));
        keypad(a, R.id.edt_netto, "8");
        // 12.5 - 8 = 4.5, and the entry is shown as 8.0.
        assertEquals("8.0 4.5", text(a, R.id.edt_netto) + " " + text(a, R.id.txt_oxirgi_qoldiq));
        assertEquals("Илтимос брак килосини киритинг!", keypadRefuses(a, R.id.edt_brak, "0"));
        keypad(a, R.id.edt_brak, "0.5");
        // 4.5 - 0.5 = 4.0.
        assertEquals("0.5 4.0", text(a, R.id.edt_brak) + " " + text(a, R.id.txt_oxirgi_qoldiq));
    }

    @Test
    public void materialQuantityOperatorAndShiftAreRequiredButTheMachineIsNot() throws Exception {
        GalvanikaYogQuyish a = screen(R.id.btn_rasxod, GalvanikaYogQuyish.class);
        assertEquals("Илтимос материал танланг!", says(a, R.id.btn_saqlash));
        assertEquals("Илтимос материал танланг!", says(a, R.id.edt_miqdori));
        pick(a, R.id.btn_material, 0);
        assertEquals("Мыло 12.5", text(a, R.id.txt_material) + " " + text(a, R.id.txt_qoldiq));
        assertEquals("Илтимос миқдорни киритинг!", says(a, R.id.btn_saqlash));
        assertEquals("Илтимос миқдорни киритинг!", keypadRefuses(a, R.id.edt_miqdori, "0"));
        keypad(a, R.id.edt_miqdori, "3.5");
        assertEquals("3.5", text(a, R.id.edt_miqdori));
        assertEquals("Илтимос оператор танланг!", says(a, R.id.btn_saqlash));
        pick(a, R.id.btn_operator, 0);
        assertEquals("Илтимос смена танланг!", says(a, R.id.btn_saqlash));
        // Shift 2 is picked in place of the 1 that operatorAndShift chose.
        a.findViewById(R.id.btn_smena_2).performClick();
        save(a);
        // Shift 2 is the second field, and the machine that was never picked is sent as 0 where
        // the saving test had 12.
        assertEquals("88_1^6|2|1|0|7|3.5|1|", documents().get(0)[0]);
    }
}
