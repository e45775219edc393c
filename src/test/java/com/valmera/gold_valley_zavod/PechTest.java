/*
 * Drives the three furnace screens (wire set-up, output and material consumption) from login to
 * save, and checks their prompts, their computed weights and what is finally saved. Every test
 * enters through pech, so each screen is reached the same way: login, then the furnace menu, then
 * the job button. The save tests compare what request() reads for each request type and the record
 * and summary that assertSaved returns. The validation tests instead check the prompt says() gives
 * at each step, and end by checking that the screen is not finishing, so none of the refused saves
 * went through.
 */
package com.valmera.gold_valley_zavod;

import android.app.Activity;
import android.app.Dialog;

import com.valmera.gold_valley_zavod.pech.Pech_oyna;
import com.valmera.gold_valley_zavod.pech.mahsulot.Pech_mahsulot;
import com.valmera.gold_valley_zavod.pech.ustanovka.Pech_ustanovka;
import com.valmera.gold_valley_zavod.pech.yog_quyish.PechYogQuyish;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The Pech jobs and the checks and computations of their screens. */
public class PechTest extends UserSteps {

    /**
     * The job screen is opened from the furnace menu rather than straight from login. The screen
     * class types the result, so callers reach its views without a cast.
     */
    private static <T extends Activity> T pech(int button, Class<T> screen) {
        Pech_oyna oyna = open(login(), R.id.btn_pech, Pech_oyna.class);
        return open(oyna, button, screen);
    }

    /** The section from the fixed list, then the first katanka of the list the server sends for it. */
    private static void sectionAndKatanka(Pech_ustanovka a, int section) {
        // pick returns the Dialog that follows the section choice, so the later picks continue
        // from that dialog rather than from the screen.
        Dialog sections = pick(a, R.id.btn_katanka, section);
        // Index 4 (Упаковка) puts a warehouse list in between, so one extra pickNext is needed
        // before the katanka list. The warehouse chosen there is what appears as 14 in the 2_3
        // request and in the saved record.
        if (section == 4) {
            // Упаковка: a warehouse first
            sections = pickNext(sections, 0);
        }
        // Row 0 of the list now open is taken as the katanka. For the other sections this list
        // comes straight after the section choice.
        pickNext(sections, 0);
    }

    // From Волочение, whose katankas are listed directly
    @Test
    public void wireSetFromADrawingSectionIsSavedWithoutAWarehouse() throws Exception {
        Pech_ustanovka a = pech(R.id.btn_ustanovka, Pech_ustanovka.class);
        pick(a, R.id.btn_stanok, 0);
        sectionAndKatanka(a, 0);
        pick(a, R.id.btn_artikul, 0);
        operatorAndShift(a);
        // The note is padded with spaces and holds a single quote. The saved record ends with it
        // trimmed and the quote replaced by a backtick.
        note(a, " Печ 'А' ");
        save(a);
        // Section row 0 goes out as a bare 2 in 2_2, with none of the extra fields that Упаковка
        // sends (6|14|250).
        assertEquals("2", request("2_2"));
        // The last field of 2_3 holds the warehouse. It is 0 here because no warehouse was chosen,
        // and the same 0 follows SF-2231 in the 22_1 record.
        assertEquals("501^SF-2231^0", request("2_3"));
        assertSaved(a, "22_1^1|1|12|501|SF-2231|0|77|350.5|1|Печ `А`", "Печ", "Сим қўйиш");
    }

    // From Упаковка, which picks a warehouse first
    @Test
    public void wireSetFromPackingCarriesTheWarehouse() throws Exception {
        Pech_ustanovka a = pech(R.id.btn_ustanovka, Pech_ustanovka.class);
        pick(a, R.id.btn_stanok, 0);
        sectionAndKatanka(a, 4);
        pick(a, R.id.btn_artikul, 0);
        operatorAndShift(a);
        save(a);
        // Упаковка adds a 2_4 request that reads 6, and 2_2 then carries 6|14|250 instead of the
        // bare section number.
        assertEquals("6", request("2_4"));
        assertEquals("6|14|250", request("2_2"));
        // Warehouse 14 replaces the 0 of the drawing-section test both in 2_3 and in the record.
        // With no note, the record ends in an empty field after the last bar.
        assertEquals("501^SF-2231^14", request("2_3"));
        assertSaved(a, "22_1^1|1|12|501|SF-2231|14|77|350.5|1|", "Печ", "Сим қўйиш");
    }

    @Test
    public void furnaceOutputIsSavedWithNettoUgarAndUsadka() throws Exception {
        Pech_mahsulot a = pech(R.id.btn_mahsulot, Pech_mahsulot.class);
        pick(a, R.id.btn_stanok, 0);
        pick(a, R.id.btn_katanka, 0);
        pick(a, R.id.btn_artikul, 0);
        // Traced weights: brutto 120 less tara 20 gives netto 100.0, and the katanka remainder
        // 350.5 less netto 100 and brak 5 gives the ugar of 245.5 that appears in the record and
        // the summary.
        keypad(a, R.id.edt_brutto, "120");
        keypad(a, R.id.edt_tara, "20");
        keypad(a, R.id.edt_brak, "5");
        // The tick is what the summary check below expects to see as Усадка -> 1.
        a.findViewById(R.id.check_tugadimi).performClick();
        operatorAndShift(a);
        save(a);
        // Machine row 0 goes out as 12 in 2_5, and 2_6 pairs it with katanka 501 and artikul
        // SF-2231.
        assertEquals("12", request("2_5"));
        assertEquals("12|501|SF-2231", request("2_6"));
        // The 22_2 record lists the weights in the order brutto, tara, netto, brak and ugar, each
        // with one decimal.
        String malumot = assertSaved(a, "22_2^1|1|12|501|77|120.0|20.0|100.0|5.0|245.5|1|1|", "Печ", "Махсулот чикариш");
        assertTrue(malumot.contains("Нетто -> 100.0 кг\nБрак -> 5.0 кг\nУгар -> 245.5 кг\nУсадка -> 1"));
    }

    @Test
    public void materialConsumptionIsSavedForTheMachine() throws Exception {
        PechYogQuyish a = pech(R.id.btn_rasxod, PechYogQuyish.class);
        pick(a, R.id.btn_stanok, 1);
        pick(a, R.id.btn_material, 0);
        keypad(a, R.id.edt_miqdori, "2.5");
        operatorAndShift(a);
        save(a);
        // Both material requests read 2. The same 2 follows the ^ of the 88_1 record, where the
        // packing and Skinfast tests see 7 and 5.
        assertEquals("2", request("8_1"));
        assertEquals("2", request("8_2"));
        assertSaved(a, "88_1^2|1|1|13|7|2.5|1|", "Печ", "Материал сарфи");
    }

    @Test
    public void setupWantsMachineThenKatankaThenArtikulThenOperatorAndShiftAndOnlyPackingKeepsAWarehouse() throws Exception {
        Pech_ustanovka a = pech(R.id.btn_ustanovka, Pech_ustanovka.class);
        // Tried before any choice, save asks first for the machine.
        assertEquals("Илтимос станок танланг!", says(a, R.id.btn_saqlash));
        // The dialog captured here is compared below, to show that the refused katanka and artikul
        // taps opened no list.
        Dialog before = latestDialog();
        assertEquals("Илтимос станок танланг!", says(a, R.id.btn_katanka));
        assertEquals("Илтимос катанка танланг!", says(a, R.id.btn_artikul));
        assertSame("no list opened", before, latestDialog());

        // Machine row 1 shows as Стан-2. Once it is chosen, save asks for the artikul next, with
        // no separate katanka prompt in between.
        pick(a, R.id.btn_stanok, 1);
        assertEquals("Стан-2", text(a, R.id.txt_stanok));
        assertEquals("Илтимос артикул танланг!", says(a, R.id.btn_saqlash));
        // Choosing Упаковка (with its warehouse) and then the section at index 2 checks that the
        // warehouse from the first choice does not carry over.
        sectionAndKatanka(a, 4);
        sectionAndKatanka(a, 2);
        assertEquals("Катанка 6.5", text(a, R.id.txt_katanka));
        pick(a, R.id.btn_artikul, 0);
        // The 2_3 request ends in 0, so the warehouse 14 from the earlier Упаковка pick was
        // dropped.
        assertEquals("Фосфатизация after Упаковка: no warehouse", "501^SF-2231^0", request("2_3"));
        assertEquals("Ар-1.8 350.5", text(a, R.id.txt_artikul) + " " + text(a, R.id.txt_katanka_qoldiq));
        // Once the artikul is chosen, save asks for the operator and then the shift.
        assertEquals("Илтимос оператор танланг!", says(a, R.id.btn_saqlash));
        pick(a, R.id.btn_operator, 0);
        assertEquals("Илтимос смена танланг!", says(a, R.id.btn_saqlash));
        // Every save above was refused, so the screen must still be open.
        assertFalse(a.isFinishing());
    }

    @Test
    public void outputWantsMachineKatankaArtikulOperatorBruttoAndShift() {
        Pech_mahsulot a = pech(R.id.btn_mahsulot, Pech_mahsulot.class);
        // Before any choice, each control asks for what comes before it: katanka needs the
        // machine, artikul the katanka, and the brutto keypad the artikul. The tara and brak
        // keypads both wait on the brutto, though their prompts are worded differently.
        assertEquals("Илтимос станок танланг!", says(a, R.id.btn_saqlash));
        assertEquals("Илтимос станок танланг!", says(a, R.id.btn_katanka));
        assertEquals("Илтимос катанка танланг!", says(a, R.id.btn_artikul));
        assertEquals("Илтимос артикул танланг!", says(a, R.id.edt_brutto));
        assertEquals("Илтимос бруттони танланг!", says(a, R.id.edt_tara));
        assertEquals("Илтимос бруттони киритинг!", says(a, R.id.edt_brak));

        pick(a, R.id.btn_stanok, 0);
        // Save asks in this order: machine, artikul, operator, brutto, shift. No katanka prompt
        // appears between machine and artikul.
        assertEquals("Илтимос артикул танланг!", says(a, R.id.btn_saqlash));
        pick(a, R.id.btn_katanka, 0);
        pick(a, R.id.btn_artikul, 0);
        assertEquals("Илтимос оператор танланг!", says(a, R.id.btn_saqlash));
        pick(a, R.id.btn_operator, 0);
        // Brutto comes after the operator, so save checks the operator before any weight.
        assertEquals("Илтимос бруттони киритинг!", says(a, R.id.btn_saqlash));
        keypad(a, R.id.edt_brutto, "120");
        assertEquals("Илтимос смена танланг!", says(a, R.id.btn_saqlash));
        assertFalse(a.isFinishing());
    }

    @Test
    public void outputKeypadsRefuseBadWeightsComputeNettoAndUgarAndWarnBelowZero() {
        Pech_mahsulot a = pech(R.id.btn_mahsulot, Pech_mahsulot.class);
        pick(a, R.id.btn_stanok, 0);
        pick(a, R.id.btn_katanka, 0);
        pick(a, R.id.btn_artikul, 0);
        // 350.5 is the katanka remainder that every ugar figure below is taken from.
        assertEquals("350.5", text(a, R.id.txt_katanka_qoldiq));

        // A zero brutto is refused with the brutto prompt.
        assertEquals("Илтимос бруттони киритинг!", keypadRefusesOnScreen(a, R.id.edt_brutto, "0"));
        keypad(a, R.id.edt_brutto, "120");
        // With only brutto 120 set, netto equals brutto and ugar is 350.5 − 120 = 230.5.
        assertEquals("120.0 120.0 230.5", text(a, R.id.edt_brutto) + " " + text(a, R.id.txt_netto) + " " + text(a, R.id.txt_otxod));
        assertEquals("Илтимос сим тарасини киритинг!", keypadRefusesOnScreen(a, R.id.edt_tara, "0"));
        // Tara 130 exceeds brutto 120, so it is refused with the brutto prompt. The next check
        // shows tara left at 0 and netto unchanged at 120.0.
        assertEquals("tara not below brutto", "Илтимос бруттони киритинг!", keypadRefusesOnScreen(a, R.id.edt_tara, "130"));
        assertEquals("0 120.0", text(a, R.id.edt_tara) + " " + text(a, R.id.txt_netto));
        keypad(a, R.id.edt_tara, "20");
        // With tara 20, netto is 100.0 and ugar is 350.5 − 100 = 250.5.
        assertEquals("100.0 250.5", text(a, R.id.txt_netto) + " " + text(a, R.id.txt_otxod));

        // Brak 300 is accepted even though it drives ugar below zero: 250.5 − 300 = −49.5.
        keypad(a, R.id.edt_brak, "300");
        assertEquals("300.0 -49.5", text(a, R.id.edt_brak) + " " + text(a, R.id.txt_otxod));
        // The negative ugar opens a DialogError that shows the amount with its unit.
        Dialog warning = latestDialog();
        assertTrue(warning instanceof DialogError && warning.isShowing());
        assertEquals("Угар қолдиғи кам қолмоқда!", text(warning, R.id.txt_oyna_nomi));
        assertEquals("-49.5 кг", text(warning, R.id.txt_izox));
    }

    @Test
    public void materialWantsTheMachineThenMaterialQuantityOperatorAndShift() {
        PechYogQuyish a = pech(R.id.btn_rasxod, PechYogQuyish.class);
        // On this screen the machine is asked for first, and the quantity keypad waits for a
        // material.
        assertEquals("Илтимос станок танланг!", says(a, R.id.btn_saqlash));
        assertEquals("Илтимос материал танланг!", says(a, R.id.edt_miqdori));
        pick(a, R.id.btn_stanok, 0);
        assertEquals("Стан-1", text(a, R.id.txt_stanok));
        assertEquals("Илтимос материал танланг!", says(a, R.id.btn_saqlash));
        pick(a, R.id.btn_material, 0);
        // Material row 0 shows its name and its remainder of 12.5.
        assertEquals("Мыло 12.5", text(a, R.id.txt_material) + " " + text(a, R.id.txt_qoldiq));
        assertEquals("Илтимос миқдорни киритинг!", says(a, R.id.btn_saqlash));

        // A zero quantity is refused with the same prompt that save gives for a missing quantity.
        assertEquals("Илтимос миқдорни киритинг!", keypadRefuses(a, R.id.edt_miqdori, "0"));

        keypad(a, R.id.edt_miqdori, "2.5");
        assertEquals("2.5", text(a, R.id.edt_miqdori));
        assertEquals("Илтимос оператор танланг!", says(a, R.id.btn_saqlash));
        pick(a, R.id.btn_operator, 0);
        assertEquals("Илтимос смена танланг!", says(a, R.id.btn_saqlash));
        assertFalse(a.isFinishing());
    }
}
