/*
 * Tests the four Skinfast job screens: wire set-up, output, wire return and material consumption.
 * Each save test fills its screen through the UserSteps helpers and saves. It then checks the
 * request types read back through request() and the record and summary that assertSaved returns.
 * The other tests walk through the prompts given while a choice is missing, and trace the computed
 * weights. Netto is brutto less tara, and strushka is the katanka remainder less netto, brak and
 * otxod.
 */
package com.valmera.gold_valley_zavod;

import android.app.Activity;
import android.widget.CheckBox;

import com.valmera.gold_valley_zavod.Skinfast.SkinfastOyna;
import com.valmera.gold_valley_zavod.Skinfast.SkinfastSimQaytarish;
import com.valmera.gold_valley_zavod.Skinfast.mahsulot.Skinfast_mahsulot;
import com.valmera.gold_valley_zavod.Skinfast.ustanovka.Skinfast_ustanovka;
import com.valmera.gold_valley_zavod.Skinfast.yog_quyish.SkinfastYogQuyish;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Skinfast jobs (set wire, output, return wire, material) and the rules they rest on. */
public class SkinfastTest extends UserSteps {

    /**
     * Login, then the Skinfast menu, then the job screen chosen by button and typed by screen.
     */
    private static <T extends Activity> T skinfast(int button, Class<T> screen) {
        SkinfastOyna oyna = open(login(), R.id.btn_skinfast, SkinfastOyna.class);
        return open(oyna, button, screen);
    }

    @Test
    public void setWireSendsSectionKatankaAndArtikul() throws Exception {
        Skinfast_ustanovka a = skinfast(R.id.btn_ustanovka, Skinfast_ustanovka.class);
        // A section from the fixed list, then the first katanka the server sends for it.
        pickNext(pick(a, R.id.btn_katanka, 1), 0);
        pick(a, R.id.btn_artikul, 0);
        operatorAndShift(a);
        // The padded note is saved and summarised trimmed, as рулон 2.
        note(a, " рулон 2 ");
        save(a);

        // Section row 1 is sent as 2 in 5_1, then 5_2 carries katanka 501 and artikul SF-2231.
        assertEquals("2", request("5_1"));
        assertEquals("501^SF-2231", request("5_2"));
        // The 55_1 record puts the artikul code before the katanka number, the reverse of the
        // furnace's 22_1 record.
        assertEquals("Катанка -> Катанка 6.5\nАртикул -> Ар-1.8\nКолдик -> 350.5\nСмена -> 1\nОператор -> Каримов Алишер\nИзох -> рулон 2",
                assertSaved(a, "55_1^1|1|SF-2231|501|77|350.5|1|рулон 2", "Скинфаст", "Сим қўйиш"));
    }

    @Test
    public void outputSendsWeightsStrushkaAndUsadka() throws Exception {
        Skinfast_mahsulot a = skinfast(R.id.btn_mahsulot, Skinfast_mahsulot.class);
        pick(a, R.id.btn_katanka, 0);
        pick(a, R.id.btn_artikul, 0);
        pick(a, R.id.btn_mahsulot2, 0);
        // Traced weights: netto is 120 − 20 = 100, and strushka is 350.5 − 100 − 5 − 3 = 242.5.
        keypad(a, R.id.edt_brutto, "120");
        keypad(a, R.id.edt_tara, "20");
        keypad(a, R.id.edt_brak, "5");
        keypad(a, R.id.edt_otxod, "3");
        ((CheckBox) a.findViewById(R.id.check_tugadimi)).setChecked(true);
        operatorAndShift(a);
        note(a, "рулон 4");
        save(a);

        // Both 5_4 and 5_5 read the katanka 501.
        assertEquals("501", request("5_4"));
        assertEquals("501", request("5_5"));
        // The weights in the record follow the order brutto, tara, netto, brak, otxod, strushka.
        String malumot = assertSaved(a, "55_2^1|1|501|77|350.5|3|120.0|20.0|100.0|5.0|3.0|242.5|1|1|рулон 4", "Скинфаст", "Махсулот чиқариш");
        assertTrue(malumot, malumot.contains("Артикул -> Ар-1.8\nҚолдиқ -> 350.5\nМахсулот -> Сим 1.8\nБрутто -> 120.0\nТара -> 20.0\nНетто -> 100.0\nБрак -> 5.0\nОтход -> 3.0\nСтружка -> 242.5\n"));
    }

    @Test
    public void returnSendsMachineDestinationAndHanger() throws Exception {
        SkinfastSimQaytarish a = skinfast(R.id.btn_qaytarish, SkinfastSimQaytarish.class);
        pick(a, R.id.btn_stanok, 0);
        // btn_pech chooses where the returned wire goes; the validation test below uses btn_fosfat
        // instead.
        a.findViewById(R.id.btn_pech).performClick();
        pick(a, R.id.btn_vishelka, 0);
        operatorAndShift(a);
        note(a, "қайтди");
        save(a);

        // 5_5 reads empty here, while 5_7 carries the katanka and artikul of the chosen machine.
        assertEquals("", request("5_5"));
        assertEquals("701^Ар-3", request("5_7"));
        // Hanger В-61, with tara 10, against the remainder 120 gives brutto 120.0 and netto 110,
        // and both appear in the 55_3 record.
        assertEquals("Станок -> СФ-1\nКатанка -> Катанка\nАртикул -> Ар-3\nҚолдиқ -> 120\nВышелка -> В-61\nСмена -> 1\nОператор -> Каримов Алишер",
                assertSaved(a, "55_3^1|1|51|701|Ар-3|120|61|120.0|110|1|2|қайтди", "Скинфаст", "Сим қайтариш"));
    }

    @Test
    public void materialConsumptionIsSentAsEtap5() throws Exception {
        SkinfastYogQuyish a = skinfast(R.id.btn_rasxod, SkinfastYogQuyish.class);
        pick(a, R.id.btn_stanok, 1);
        pick(a, R.id.btn_material, 0);
        keypad(a, R.id.edt_miqdori, "2.5");
        operatorAndShift(a);
        note(a, "совун");
        save(a);

        // Both material requests read 5, the same value that follows the ^ of the 88_1 record.
        assertEquals("5", request("8_1"));
        assertEquals("5", request("8_2"));
        assertEquals("Материал -> Мыло\nМиқдори -> 2.5\nСмена -> 1\nОператор -> Каримов Алишер",
                assertSaved(a, "88_1^5|1|1|13|7|2.5|1|совун", "Скинфаст", "Материал сарфи"));
    }

    @Test
    public void setWireAsksForEachMissingChoice() throws Exception {
        Skinfast_ustanovka a = skinfast(R.id.btn_ustanovka, Skinfast_ustanovka.class);
        // Tried before any choice, save asks first for the machine, and the artikul list waits for
        // the katanka.
        assertEquals("Илтимос станок танланг!", says(a, R.id.btn_saqlash));
        assertEquals("Илтимос катанка танланг!", says(a, R.id.btn_artikul));
        pickNext(pick(a, R.id.btn_katanka, 0), 0);
        // After the katanka, save asks for a hanger. Once the artikul is also chosen, save asks
        // for the operator and then the shift.
        assertEquals("Илтимос вышелка танланг!", says(a, R.id.btn_saqlash));
        pick(a, R.id.btn_artikul, 0);
        assertEquals("350.5", text(a, R.id.txt_katanka_qoldiq));
        assertEquals("Илтимос оператор танланг!", says(a, R.id.btn_saqlash));
        pick(a, R.id.btn_operator, 0);
        assertEquals("Илтимос смена танланг!", says(a, R.id.btn_saqlash));
        // None of the refused saves left a document behind.
        assertEquals(0, documents().size());
    }

    @Test
    public void outputNettoIsBruttoLessTaraAndStrushkaIsWhatTheArtikulLoses() {
        Skinfast_mahsulot a = skinfast(R.id.btn_mahsulot, Skinfast_mahsulot.class);
        pick(a, R.id.btn_katanka, 0);
        pick(a, R.id.btn_artikul, 0);
        assertEquals("350.5", text(a, R.id.txt_katanka_qoldiq));
        // Before any weight is entered, netto is 0.0 and strushka equals the whole remainder of
        // 350.5.
        assertEquals("0.0", text(a, R.id.txt_netto));
        assertEquals("350.5", text(a, R.id.txt_strushka));
        pick(a, R.id.btn_mahsulot2, 1);
        keypad(a, R.id.edt_brutto, "1300");
        // With no tara, netto is all of brutto, formatted with a space between thousands (1
        // 300.0). Strushka becomes 350.5 − 1300 = −949.5 and is not refused.
        assertEquals("1 300.0", text(a, R.id.txt_netto));
        assertEquals("-949.5", text(a, R.id.txt_strushka));
        keypad(a, R.id.edt_tara, "1020.5");
        // Tara 1020.5 gives netto 1300 − 1020.5 = 279.5 and strushka 350.5 − 279.5 = 71.0.
        assertEquals("279.5", text(a, R.id.txt_netto));
        assertEquals("71.0", text(a, R.id.txt_strushka));
        keypad(a, R.id.edt_brak, "10.5");
        keypad(a, R.id.edt_otxod, "4");
        // Brak 10.5 and otxod 4 also come off the strushka: 71.0 − 14.5 = 56.5.
        assertEquals("56.5", text(a, R.id.txt_strushka));
        // Artikul row 1 has a remainder of 0, so the strushka is recomputed from that remainder
        // with the typed weights kept: 0 − 279.5 − 14.5 = −294.0.
        pick(a, R.id.btn_artikul, 1);
        assertEquals("0", text(a, R.id.txt_katanka_qoldiq));
        assertEquals("-294.0", text(a, R.id.txt_strushka));
    }

    @Test
    public void outputAsksForEachMissingChoiceAndAPositiveBrutto() {
        Skinfast_mahsulot a = skinfast(R.id.btn_mahsulot, Skinfast_mahsulot.class);
        // Save's first prompt is for the artikul, and each control asks for what comes before it:
        // artikul needs the katanka, brutto the wire kind, and tara the brutto.
        assertEquals("Илтимос Артикул танланг!", says(a, R.id.btn_saqlash));
        assertEquals("Илтимос катанка танланг!", says(a, R.id.btn_artikul));
        assertEquals("Илтимос сим турини танланг!", says(a, R.id.edt_brutto));
        assertEquals("Илтимос сим бруттосини киритинг!", says(a, R.id.edt_tara));
        pick(a, R.id.btn_katanka, 0);
        pick(a, R.id.btn_artikul, 0);
        assertEquals("Илтимос сим турини танланг!", says(a, R.id.btn_saqlash));
        pick(a, R.id.btn_mahsulot2, 0);

        // A zero brutto is refused and the field stays empty. Save then asks for the operator, so
        // no brutto prompt comes between the wire kind and the operator.
        assertEquals("Илтимос бруттони киритинг!", keypadRefuses(a, R.id.edt_brutto, "0"));
        assertEquals("", text(a, R.id.edt_brutto));

        assertEquals("Илтимос оператор танланг!", says(a, R.id.btn_saqlash));
        pick(a, R.id.btn_operator, 0);
        assertEquals("Илтимос смена танланг!", says(a, R.id.btn_saqlash));
    }

    @Test
    public void returnAsksForEachMissingChoiceAndShowsTheHangerWeights() {
        SkinfastSimQaytarish a = skinfast(R.id.btn_qaytarish, SkinfastSimQaytarish.class);
        // The hanger list waits for the machine.
        assertEquals("Илтимос станок танланг!", says(a, R.id.btn_vishelka));
        pick(a, R.id.btn_stanok, 0);
        // Machine row 0 fills in its katanka, its artikul and the remainder 120 without any
        // further picks.
        assertEquals("СФ-1", text(a, R.id.txt_stanok));
        assertEquals("Катанка", text(a, R.id.txt_katanka));
        assertEquals("Ар-3", text(a, R.id.txt_artikul));
        assertEquals("120", text(a, R.id.txt_katanka_qoldiq));
        // Save next asks where the wire goes, and btn_fosfat answers that.
        assertEquals("Илтимос қаергалигини танланг!", says(a, R.id.btn_saqlash));
        a.findViewById(R.id.btn_fosfat).performClick();
        assertEquals("Илтимос вышелка танланг!", says(a, R.id.btn_saqlash));
        pick(a, R.id.btn_vishelka, 0);
        // Hanger В-61 shows its tara of 10; brutto is the remainder 120, and netto is 120 − 10 =
        // 110.
        assertEquals("В-61", text(a, R.id.txt_vishelka));
        assertEquals("10", text(a, R.id.txt_vishelka_tara));
        assertEquals("120.0", text(a, R.id.txt_brutto));
        assertEquals("110", text(a, R.id.txt_netto));
        assertEquals("Илтимос оператор танланг!", says(a, R.id.btn_saqlash));
        pick(a, R.id.btn_operator, 0);
        assertEquals("Илтимос смена танланг!", says(a, R.id.btn_saqlash));
    }

    @Test
    public void materialAsksForMaterialAndAPositiveQuantity() {
        SkinfastYogQuyish a = skinfast(R.id.btn_rasxod, SkinfastYogQuyish.class);
        // Without a material, the quantity keypad only prompts.
        assertEquals("Илтимос материал танланг!", says(a, R.id.edt_miqdori));
        pick(a, R.id.btn_material, 0);
        assertEquals("12.5", text(a, R.id.txt_qoldiq));
        assertEquals("Илтимос миқдорни киритинг!", says(a, R.id.btn_saqlash));

        // A zero quantity is refused with the same prompt that save gives for a missing quantity.
        assertEquals("Илтимос миқдорни киритинг!", keypadRefuses(a, R.id.edt_miqdori, "0"));

        keypad(a, R.id.edt_miqdori, "2");
        // A whole 2 is shown as 2.0.
        assertEquals("2.0", text(a, R.id.edt_miqdori));
        assertEquals("Илтимос оператор танланг!", says(a, R.id.btn_saqlash));
        pick(a, R.id.btn_operator, 0);
        assertEquals("Илтимос смена танланг!", says(a, R.id.btn_saqlash));
    }
}
