/*
 * Tests the packing menu: the wire-set screen in both of its modes, and the material screen. In
 * mode 1 the hangers are ticked in a dialog; in mode 2 one hanger and one product are chosen from
 * lists. Tests that need several hangers first rewrite the stored 7_1 answer through
 * FactoryServers, so the hanger dialog offers two rows. The save tests check the record and
 * summary that assertSaved reads back. The other tests walk through the prompts given while
 * choices are missing, and through the hanger dialog's ticking, search and chip removal.
 */
package com.valmera.gold_valley_zavod;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.valmera.gold_valley_zavod.qadoqlash.QadoqlashOyna;
import com.valmera.gold_valley_zavod.qadoqlash.QadoqlashYogQuyish;
import com.valmera.gold_valley_zavod.qadoqlash.Qadoqlash_sim_qoyish;

import org.junit.Test;

import java.util.Arrays;

import stubs.FactoryServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The packing jobs (wire set in modes 1 and 2, material) and the checks of their screens. */
public class QadoqlashTest extends UserSteps {

    /**
     * Login, then the packing menu; each test opens its job screen from here.
     */
    private static QadoqlashOyna packing() {
        return open(login(), R.id.btn_qadoqlash, QadoqlashOyna.class);
    }

    /** Two hangers in the 7_1 answer, so that several can be picked. */
    private static void twoHangers() throws Exception {
        // Rows are separated by ^ and fields by ~. The second field of each row (В-71, В-72) is
        // what the chips later show.
        FactoryServers.execute("UPDATE javob_namunalari SET javob = ? WHERE sorov_turi = '7_1'",
                "71~В-71~701~Катанка~П-5~612~600^72~В-72~702~Катанка 5.5~П-6~505~500");
    }

    /** Opens the hanger dialog, ticks the given rows and confirms. */
    private static void tickHangers(Qadoqlash_sim_qoyish a, int... rows) {
        // Rows are ticked by clicking grid children, so the indexes given are positions among the
        // child views currently in the grid.
        Dialog d = openList(a.findViewById(R.id.btn_vishelka), 2);
        GridView grid = d.findViewById(R.id.gridView);
        for (int row : rows) {
            grid.getChildAt(row).performClick();
        }
        // The selection is confirmed with the dialog's own save button, not the screen's.
        d.findViewById(R.id.btn_saqlash).performClick();
        // The pause comes after the confirm, so callers read the chips only after it.
        idle(100);
    }

    @Test
    public void packWireOnSeveralHangers() throws Exception {
        twoHangers();
        Qadoqlash_sim_qoyish a = open(packing(), R.id.btn_ustanovka, Qadoqlash_sim_qoyish.class);
        // Ticking both rows puts both hanger names into the chips, in row order.
        tickHangers(a, 0, 1);
        assertEquals(Arrays.asList("В-71", "В-72"), chips(a));
        operatorAndShift(a);
        note(a, " Тест ");
        save(a);
        // In the 77_1 record, each hanger becomes five of its seven 7_1 fields, joined by # and
        // closed by @, and the padded note is saved trimmed. The summary gives the mode as 1.
        assertEquals("Смена -> 1\nҚайси ойна -> 1\nОператор -> Каримов Алишер\nИзох -> Тест",
                assertSaved(a, "77_1^1|1|71#701#П-5#612#600@72#702#П-6#505#500@|1|Тест", "Қадоқлаш бўлими", "Қадоқлаш"));
    }

    @Test
    public void packWireWithoutHangers() throws Exception {
        Qadoqlash_sim_qoyish a = open(packing(), R.id.btn_ustanovka, Qadoqlash_sim_qoyish.class);
        // This switches to mode 2, where the hanger comes from btn_vishelka_bez instead of the
        // dialog.
        a.findViewById(R.id.btn_vishelka_bez_oyna).performClick();
        // Hanger row 1 shows as Сим 2.0. The product picked after it shows that name with its code
        // П-5, and a remainder of 600.
        pick(a, R.id.btn_vishelka_bez, 1);
        assertEquals("Сим 2.0", text(a, R.id.txt_vishelka_bez));
        pick(a, R.id.btn_mahsulot, 0);
        assertEquals("Сим 2.0 (П-5)", text(a, R.id.txt_mahsulot));
        assertEquals("600", text(a, R.id.txt_vishelka_qoldiq));
        // Netto 250.5 against the remainder 600 leaves 600 − 250.5 = 349.5.
        keypad(a, R.id.edt_netto, "250.5");
        assertEquals("250.5", text(a, R.id.edt_netto));
        assertEquals("349.5", text(a, R.id.txt_qoldiq));
        operatorAndShift(a);
        note(a, "Тест");
        save(a);
        // Mode 2 saves a 77_2 record that holds a single netto in place of a hanger list, and the
        // summary gives the mode as 2.
        assertEquals("Смена -> 1\nҚайси ойна -> 2\nОператор -> Каримов Алишер\nИзох -> Тест",
                assertSaved(a, "77_2^1|1|4|73|П-5|250.5|1|Тест", "Қадоқлаш бўлими", "Қадоқлаш"));
    }

    @Test
    public void packingMaterialConsumption() throws Exception {
        QadoqlashYogQuyish a = open(packing(), R.id.btn_rasxod, QadoqlashYogQuyish.class);
        // Machine row 1 shows as Стан-2.
        pick(a, R.id.btn_stanok, 1);
        assertEquals("Стан-2", text(a, R.id.txt_stanok));
        pick(a, R.id.btn_material, 0);
        assertEquals("Мыло", text(a, R.id.txt_material));
        assertEquals("12.5", text(a, R.id.txt_qoldiq));
        // The quantity typed as 3 is stored and summarised as 3.0.
        keypad(a, R.id.edt_miqdori, "3");
        operatorAndShift(a);
        note(a, "Тест");
        save(a);
        // Packing material is saved as 88_1 with 7 after the ^, under the header Қадоқлаш rather
        // than the wire-set header Қадоқлаш бўлими.
        assertEquals("Материал -> Мыло\nМиқдори -> 3.0\nСмена -> 1\nОператор -> Каримов Алишер",
                assertSaved(a, "88_1^7|1|1|13|7|3.0|1|Тест", "Қадоқлаш", "Материал сарфи"));
    }

    @Test
    public void packingAsksForWhatIsMissingInEachMode() {
        Qadoqlash_sim_qoyish a = open(packing(), R.id.btn_ustanovka, Qadoqlash_sim_qoyish.class);
        // In mode 1, the first thing save asks for is a hanger.
        assertEquals("Илтимос вышелка танланг!", says(a, R.id.btn_saqlash));

        a.findViewById(R.id.btn_vishelka_bez_oyna).performClick();
        // Mode 2 hides the hanger-dialog layout, and the save prompt is still the hanger prompt.
        assertEquals(View.GONE, a.findViewById(R.id.layout_vishelka).getVisibility());
        assertEquals("Илтимос вышелка танланг!", says(a, R.id.btn_saqlash));
        // In mode 2 the product list waits for the machine, and the netto keypad waits for the
        // product.
        assertEquals("Илтимос станок танланг!", says(a, R.id.btn_mahsulot));
        assertEquals("Илтимос махсулот турини танланг!", says(a, R.id.edt_netto));

        pick(a, R.id.btn_vishelka_bez, 0);
        // Once the hanger is chosen, save asks in turn for product, netto, operator and shift.
        assertEquals("Илтимос махсулот турини танланг!", says(a, R.id.btn_saqlash));
        pick(a, R.id.btn_mahsulot, 0);
        assertEquals("Илтимос нетто килосини киритинг!", says(a, R.id.btn_saqlash));
        keypad(a, R.id.edt_netto, "100");
        assertEquals("Илтимос оператор танланг!", says(a, R.id.btn_saqlash));
        pick(a, R.id.btn_operator, 0);
        assertEquals("Илтимос смена танланг!", says(a, R.id.btn_saqlash));
        assertFalse(a.isFinishing());
    }

    @Test
    public void hangerDialogNeedsATickAndChipsCanBeRemoved() throws Exception {
        twoHangers();
        Qadoqlash_sim_qoyish a = open(packing(), R.id.btn_ustanovka, Qadoqlash_sim_qoyish.class);
        // Confirming with nothing ticked must show the hanger prompt in the dialog's own window
        // and leave the dialog open.
        Dialog d = openList(a.findViewById(R.id.btn_vishelka), 2);
        d.findViewById(R.id.btn_saqlash).performClick();
        waitFor("the prompt in the hanger dialog", () -> "Илтимос вышелка танланг!".equals(snackbar(d.getWindow().getDecorView())));
        assertTrue("the dialog stays open", d.isShowing());
        // The empty dialog is closed first, because tickHangers opens its own.
        d.findViewById(R.id.btn_close).performClick();

        tickHangers(a, 0, 1);
        assertEquals(Arrays.asList("В-71", "В-72"), chips(a));
        // Removing chip 0 drops В-71 and keeps В-72.
        removeChip(a, 0);
        assertEquals(Arrays.asList("В-72"), chips(a));
    }

    @Test
    public void aRowShowingAnotherHangerAfterASearchShowsThatHangersTick() throws Exception {
        twoHangers();
        Qadoqlash_sim_qoyish a = open(packing(), R.id.btn_ustanovka, Qadoqlash_sim_qoyish.class);
        Dialog d = openList(a.findViewById(R.id.btn_vishelka), 2);
        GridView grid = d.findViewById(R.id.gridView);
        EditText search = d.findViewById(R.id.edt_search);
        // Row 0 is В-71. Once the search narrows the grid to one row, child 0 shows В-72 instead.
        grid.getChildAt(0).performClick();
        search.setText("72");
        // Waiting until both the adapter count and the child count are 1 makes sure the single row
        // shows В-72 before it is clicked.
        waitFor("the row of В-72 alone", () -> grid.getCount() == 1 && grid.getChildCount() == 1);
        grid.getChildAt(0).performClick();
        search.setText("");
        // The search is cleared before confirming. Both chips must then appear: the first tick
        // stayed on В-71, and the second landed on В-72, not on the hanger the row showed earlier.
        d.findViewById(R.id.btn_saqlash).performClick();
        idle(100);
        assertEquals(Arrays.asList("В-71", "В-72"), chips(a));
    }

    @Test
    public void nettoStaysWithinTheProductRemainder() {
        Qadoqlash_sim_qoyish a = open(packing(), R.id.btn_ustanovka, Qadoqlash_sim_qoyish.class);
        a.findViewById(R.id.btn_vishelka_bez_oyna).performClick();
        pick(a, R.id.btn_vishelka_bez, 0);
        pick(a, R.id.btn_mahsulot, 0);

        // Netto must be above 0 and no more than the remainder of 600. Both 0 and 600.5 are
        // refused, and the field stays empty.
        assertEquals("Илтимос нетто килосини тўғри киритинг!", keypadRefuses(a, R.id.edt_netto, "0"));
        assertEquals("Илтимос нетто килосини тўғри киритинг!", keypadRefuses(a, R.id.edt_netto, "600.5"));
        assertEquals("", text(a, R.id.edt_netto));

        // Exactly 600 is accepted, shown as 600.0, and leaves 600 − 600 = 0.0.
        keypad(a, R.id.edt_netto, "600");
        assertEquals("600.0", text(a, R.id.edt_netto));
        assertEquals("0.0", text(a, R.id.txt_qoldiq));
    }

    @Test
    public void materialNeedsAMaterialAPositiveQuantityOperatorAndShift() {
        QadoqlashYogQuyish a = open(packing(), R.id.btn_rasxod, QadoqlashYogQuyish.class);
        // Save's first prompt here is for the material, with no machine asked for first.
        assertEquals("Илтимос материал танланг!", says(a, R.id.btn_saqlash));
        Dialog before = latestDialog();
        // Without a material, the quantity tap only prompts; the unchanged latest dialog shows
        // that no keypad opened.
        assertEquals("Илтимос материал танланг!", says(a, R.id.edt_miqdori));
        assertSame("no keypad without a material", before, latestDialog());

        pick(a, R.id.btn_material, 0);
        assertEquals("Илтимос миқдорни киритинг!", says(a, R.id.btn_saqlash));
        // A zero quantity is refused with the prompt for a missing quantity.
        assertEquals("Илтимос миқдорни киритинг!", keypadRefuses(a, R.id.edt_miqdori, "0"));

        keypad(a, R.id.edt_miqdori, "2.5");
        assertEquals("Илтимос оператор танланг!", says(a, R.id.btn_saqlash));
        pick(a, R.id.btn_operator, 0);
        assertEquals("Илтимос смена танланг!", says(a, R.id.btn_saqlash));
        assertFalse(a.isFinishing());
    }
}
