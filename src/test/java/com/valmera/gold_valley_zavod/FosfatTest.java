/*
 * Drives the phosphating screens from login through save. Each test opens one job screen through
 * screen, makes choices and keypad entries, and checks what the screen shows and the document and
 * history text that save produces. Some tests first rewrite a server answer sample with
 * FactoryServers.execute so that a list offers two hooks or a hook with nothing on it. Three jobs
 * are covered: hanging wire on hooks, phosphating output and material consumption. Each has a
 * saving test and tests of the order in which the screen asks for its choices.
 */
package com.valmera.gold_valley_zavod;

import android.app.Activity;
import android.app.Dialog;

import com.valmera.gold_valley_zavod.Fosfat.Fosfat_oyna;
import com.valmera.gold_valley_zavod.Fosfat.mahsulot.Fosfat_mahsulot;
import com.valmera.gold_valley_zavod.Fosfat.ustanovka.Fosfat_ustanovka;
import com.valmera.gold_valley_zavod.Fosfat.yog_quyish.FosfatYogQuyish;

import org.junit.Test;

import stubs.FactoryServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The jobs in the phosphating section: hang wire on hooks, output, material; and their rules. */
public class FosfatTest extends UserSteps {

    /**
     * The job screen is reached through the section screen, the same path a user taps. The result
     * is typed only as Activity.
     */
    private static Activity screen(int button, Class<? extends Activity> type) {
        Fosfat_oyna fosfat = open(login(), R.id.btn_fosfat, Fosfat_oyna.class);
        return open(fosfat, button, type);
    }

    /** Section, then katanka 501 (shot SF-2231), then artikul 77 Ар-1.8 with 350.5 kg. */
    private static void katankaAndArtikul(Activity u) {
        // The katanka takes two picks in a row. The artikul can only be chosen after it, as
        // hookScreenAsksForEachChoiceInTurn checks.
        pickNext(pick(u, R.id.btn_katanka, 2), 0);
        pick(u, R.id.btn_artikul, 0);
    }

    @Test
    public void wireHungOnOneHook() throws Exception {
        Activity u = screen(R.id.btn_ustanovka, Fosfat_ustanovka.class);
        katankaAndArtikul(u);
        // The artikul's 350.5 kg is the starting remainder that every hook netto is taken from.
        assertEquals("350.5", text(u, R.id.txt_katanka_qoldiq));
        pick(u, R.id.btn_xuk, 0);
        assertEquals("Хук-1", text(u, R.id.txt_xuk));
        keypad(u, R.id.edt_xuk_netto1, "300");
        // 350.5 - 300 = 50.5 is left after one hook.
        assertEquals("50.5", text(u, R.id.txt_oxirgi_qoldiq));
        operatorAndShift(u);
        // The note is given with outer spaces and an apostrophe. The saved text has it trimmed and
        // the apostrophe turned into a backtick, in both the document and the Izox line.
        note(u, " it's ok ");
        save(u);
        // The hook part has four @-separated slots: the first is id#netto (31#300.0) and an unused
        // slot is 0.0. It is followed by the shot SF-2231 and the remaining 50.5.
        assertEquals("Катанка -> Катанка 6.5\nАртикул -> Ар-1.8\nНетто -> 350.5\nХук -> Хук-1\nХук нетто -> 300.0\n"
                + "Смена -> 1\nОператор -> Каримов Алишер\nИзох -> it`s ok",
                assertSaved(u, "33_1^1|1|501|77|350.5|31#300.0@0.0@0.0@0.0|SF-2231|50.5|1|it`s ok", "Фосфатизация", "Сим қўйиш"));
    }

    @Test
    public void wireSplitOverTwoHooks() throws Exception {
        // The 3_3 sample is rewritten to offer two hooks, ids 31 and 32, so that there is a second
        // row to pick for hook 2.
        FactoryServers.execute("UPDATE javob_namunalari SET javob = ? WHERE sorov_turi = '3_3'", "31~Хук-1~12.5^32~Хук-2~11");
        Activity u = screen(R.id.btn_ustanovka, Fosfat_ustanovka.class);
        katankaAndArtikul(u);
        // Ticking check_bolindi switches the screen to separate hook 1 and hook 2 choices.
        u.findViewById(R.id.check_bolindi).performClick();
        pick(u, R.id.btn_xuk1, 0);
        pick(u, R.id.btn_xuk2, 1);
        assertEquals("Хук-2", text(u, R.id.txt_xuk2));
        keypad(u, R.id.edt_xuk_netto1, "200");
        keypad(u, R.id.edt_xuk_netto2, "150");
        // 200 + 150 = 350, and 350.5 - 350 = 0.5. The document then carries 31#200.0 and 32#150.0
        // in the first two hook slots.
        assertEquals("0.5", text(u, R.id.txt_oxirgi_qoldiq));
        operatorAndShift(u);
        save(u);
        assertSaved(u, "33_1^1|1|501|77|350.5|31#200.0@32#150.0@0.0@0.0|SF-2231|0.5|1|", "Фосфатизация", "Сим қўйиш");
    }

    @Test
    public void hooksWeighedInSplitModeDoNotCountOnceItIsOff() throws Exception {
        Activity u = screen(R.id.btn_ustanovka, Fosfat_ustanovka.class);
        katankaAndArtikul(u);
        u.findViewById(R.id.check_bolindi).performClick();
        pick(u, R.id.btn_xuk2, 0);
        keypad(u, R.id.edt_xuk_netto2, "150");
        // Unticking split mode must drop hook 2's 150, which was entered earlier, from both the
        // remainder and the saved slots.
        u.findViewById(R.id.check_bolindi).performClick();
        pick(u, R.id.btn_xuk, 0);
        keypad(u, R.id.edt_xuk_netto1, "300");
        // The result is 50.5, not 350.5 - 300 - 150 = -99.5, so the split-mode weight is ignored.
        assertEquals("50.5", text(u, R.id.txt_oxirgi_qoldiq));
        operatorAndShift(u);
        save(u);
        assertSaved(u, "33_1^1|1|501|77|350.5|31#300.0@0.0@0.0@0.0|SF-2231|50.5|1|", "Фосфатизация", "Сим қўйиш");
    }

    @Test
    public void phosphatingOutput() throws Exception {
        Activity m = screen(R.id.btn_mahsulot, Fosfat_mahsulot.class);
        pick(m, R.id.btn_vishelka, 0);
        // Picking the vishelka brings its katanka, its artikul and its 500 kg netto with it.
        assertEquals("Катанка 6.5", text(m, R.id.txt_katanka));
        assertEquals("Ар-2.0", text(m, R.id.txt_artikul));
        assertEquals("500", text(m, R.id.txt_netto));
        keypad(m, R.id.edt_brak, "5");
        keypad(m, R.id.edt_otxod, "3");
        // 500 - 5 brak - 3 otxod = 492.0.
        assertEquals("492.0", text(m, R.id.txt_oxirgi_qoldiq));
        operatorAndShift(m);
        save(m);
        // After hook 31, katanka 601 and artikul 81 come the netto 500 as shown, then brak, otxod
        // and remainder written as doubles.
        assertSaved(m, "33_2^1|1|31|601|81|500|5.0|3.0|492.0|1|", "Фосфатизация", "Махсулот чиқариш");
    }

    @Test
    public void materialConsumption() throws Exception {
        Activity y = screen(R.id.btn_rasxod, FosfatYogQuyish.class);
        pick(y, R.id.btn_stanok, 0);
        assertEquals("Стан-1", text(y, R.id.txt_stanok));
        pick(y, R.id.btn_material, 0);
        assertEquals("12.5", text(y, R.id.txt_qoldiq));
        keypad(y, R.id.edt_miqdori, "2.5");
        operatorAndShift(y);
        note(y, "тест");
        save(y);
        // The note тест has no quote and no outer spaces, and it appears in the document as typed.
        assertSaved(y, "88_1^4|1|1|12|7|2.5|1|тест", "Фосфатизация", "Материал сарфи");
    }

    @Test
    public void hookNettosShareTheArtikulRemainderWhichMayNotGoBelowZero() throws Exception {
        FactoryServers.execute("UPDATE javob_namunalari SET javob = ? WHERE sorov_turi = '3_3'", "31~Хук-1~12.5^32~Хук-2~11");
        Activity u = screen(R.id.btn_ustanovka, Fosfat_ustanovka.class);
        katankaAndArtikul(u);
        u.findViewById(R.id.check_bolindi).performClick();
        assertTrue(u.findViewById(R.id.layout_bolindi).isShown());
        assertFalse(u.findViewById(R.id.layout_eski).isShown());
        pick(u, R.id.btn_xuk1, 0);
        pick(u, R.id.btn_xuk2, 1);
        keypad(u, R.id.edt_xuk_netto1, "300");
        assertEquals("50.5", text(u, R.id.txt_oxirgi_qoldiq));

        // 350.5 - (300 + 100) < 0: refused, the keypad stays open, the message names the last remainder.
        assertEquals("Вышелка қолдиғи минусга кирмоқда!\n50.5 кг", keypadRefuses(u, R.id.edt_xuk_netto2, "100"));
        // The refused value is not written into the field.
        assertEquals("", text(u, R.id.edt_xuk_netto2));

        // Exactly down to 0 is allowed.
        keypad(u, R.id.edt_xuk_netto2, "50.5");
        assertEquals("50.5", text(u, R.id.edt_xuk_netto2));
        // 350.5 - 300 - 50.5 = 0.0.
        assertEquals("0.0", text(u, R.id.txt_oxirgi_qoldiq));

        // Editing a hook starts from its netto and counts the new one in place of the old.
        u.findViewById(R.id.edt_xuk_netto1).performClick();
        // The keypad opened for editing is the newest dialog, and it starts from the current
        // 300.0.
        Dialog edit = latestDialog();
        assertEquals("300.0", text(edit, R.id.edt_miqdori));
        // Five deletes clear the five characters of 300.0, then 2, 5, 0 and ok enter 250.
        for (String key : new String[]{"x", "x", "x", "x", "x", "2", "5", "0", "ok"}) {
            edit.findViewById(key.equals("x") ? R.id.btn_delete : key.equals("2") ? R.id.btn_ikki
                    : key.equals("5") ? R.id.btn_besh : key.equals("0") ? R.id.btn_nol : R.id.btn_ok).performClick();
        }
        assertEquals("250.0", text(u, R.id.edt_xuk_netto1));
        // 350.5 - 250 - 50.5 = 50.0, so the old 300 was replaced, not added to.
        assertEquals("50.0", text(u, R.id.txt_oxirgi_qoldiq));
    }

    @Test
    public void hookScreenAsksForEachChoiceInTurn() throws Exception {
        Activity u = screen(R.id.btn_ustanovka, Fosfat_ustanovka.class);
        // Each control names the first missing choice before it, so the message moves on as
        // choices are made.
        assertEquals("Илтимос катанка танланг!", says(u, R.id.btn_artikul));
        assertEquals("Илтимос артикул танланг!", says(u, R.id.btn_xuk));
        assertEquals("Илтимос артикул танланг!", says(u, R.id.btn_saqlash));
        katankaAndArtikul(u);
        assertEquals("Илтимос хук1 танланг!", says(u, R.id.edt_xuk_netto1));
        assertEquals("Илтимос хук танланг!", says(u, R.id.btn_saqlash));
        u.findViewById(R.id.check_bolindi).performClick();
        // The hook 2 message only appears once split mode is on.
        assertEquals("Илтимос хук 2 танланг!", says(u, R.id.edt_xuk_netto2));
        pick(u, R.id.btn_xuk1, 0);
        // In split mode, hook 1 alone gets save past the hook check.
        assertEquals("Илтимос оператор танланг!", says(u, R.id.btn_saqlash));
        pick(u, R.id.btn_operator, 0);
        assertEquals("Илтимос смена танланг!", says(u, R.id.btn_saqlash));
    }

    @Test
    public void outputWarnsWhenBrakAndOtxodLeaveTooLittle() throws Exception {
        Activity m = screen(R.id.btn_mahsulot, Fosfat_mahsulot.class);
        pick(m, R.id.btn_vishelka, 0);
        keypad(m, R.id.edt_brak, "400");
        assertEquals("100.0", text(m, R.id.txt_oxirgi_qoldiq));
        // This dialog is kept to prove that the later warning is a new dialog and not this one.
        Dialog afterBrak = latestDialog();

        keypad(m, R.id.edt_otxod, "150");
        Dialog warning = latestDialog();
        // 500 - 400 - 150 = -50 goes below zero, which brings up a DialogError that is shown.
        assertTrue(warning instanceof DialogError && warning != afterBrak && warning.isShowing());
        assertEquals("Катанка қолдиғи кам қолмоқда!", text(warning, R.id.txt_oyna_nomi));
        assertEquals("-50.0 кг", text(warning, R.id.txt_izox));
        // The amount is kept all the same.
        assertEquals("150.0", text(m, R.id.edt_otxod));
        // The negative remainder stays on screen; the warning changes nothing.
        assertEquals("-50.0", text(m, R.id.txt_oxirgi_qoldiq));
    }

    @Test
    public void outputAsksForEachChoiceInTurn() throws Exception {
        // The 3_4 sample is replaced by one vishelka record whose last field is 0. With it, the
        // brak and otxod keypads refuse input.
        FactoryServers.execute("UPDATE javob_namunalari SET javob = ? WHERE sorov_turi = '3_4'", "33~Хук-3~12.5~601~Катанка 6.5~81~Ар-2.0~12.5~0");
        Activity m = screen(R.id.btn_mahsulot, Fosfat_mahsulot.class);
        assertEquals("Илтимос вышелка танланг!", says(m, R.id.btn_saqlash));
        assertEquals("Илтимос вышелка танланг!", says(m, R.id.edt_brak));
        assertEquals("Илтимос вышелка танланг!", says(m, R.id.edt_otxod));
        pick(m, R.id.btn_vishelka, 0);
        // A hook with nothing on it takes no brak or otxod.
        assertEquals("Илтимос бракни киритинг!", keypadRefusesOnScreen(m, R.id.edt_brak, "5"));
        assertEquals("Илтимос отходни киритинг!", keypadRefusesOnScreen(m, R.id.edt_otxod, "5"));
        // The refused brak leaves its field empty.
        assertEquals("", text(m, R.id.edt_brak));
        assertEquals("Илтимос оператор танланг!", says(m, R.id.btn_saqlash));
        pick(m, R.id.btn_operator, 0);
        assertEquals("Илтимос смена танланг!", says(m, R.id.btn_saqlash));
    }

    @Test
    public void materialAsksForEachChoiceInTurn() throws Exception {
        Activity y = screen(R.id.btn_rasxod, FosfatYogQuyish.class);
        assertEquals("Илтимос материал танланг!", says(y, R.id.btn_saqlash));
        assertEquals("Илтимос материал танланг!", says(y, R.id.edt_miqdori));
        pick(y, R.id.btn_material, 0);
        assertEquals("Илтимос миқдорни киритинг!", says(y, R.id.btn_saqlash));
        // A quantity of zero is refused with the same message as no quantity.
        assertEquals("Илтимос миқдорни киритинг!", keypadRefuses(y, R.id.edt_miqdori, "0"));
        keypad(y, R.id.edt_miqdori, "1");
        assertEquals("Илтимос оператор танланг!", says(y, R.id.btn_saqlash));
        pick(y, R.id.btn_operator, 0);
        assertEquals("Илтимос смена танланг!", says(y, R.id.btn_saqlash));
    }
}
