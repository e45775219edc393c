/*
 * Drives the incoming inspection screen through the shared UserSteps helpers. Each test logs in,
 * opens the screen from the menu and picks machine, katanka and artikul by their first rows before
 * it enters weights, the batch and the save. The batch dialog is filled through its own fields and
 * through one chemistry sub-dialog per row, and rows() and rowMenu() read and edit its list. Each
 * check pairs a UI action with the exact text it shows, or with the pipe-separated record that
 * assertSaved compares, so the steps follow the screen's own order of prerequisites.
 */
package com.valmera.gold_valley_zavod;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.valmera.gold_valley_zavod.a.VxodnoyControl;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The incoming inspection of wire rod (00_1) and the checks of its screen. */
public class VxodnoyControlTest extends UserSteps {

    /**
     * Every test starts from a fresh login, so no picks or weights carry over between tests.
     */
    private static VxodnoyControl screen() {
        return open(login(), R.id.btn_vxodnoy_control, VxodnoyControl.class);
    }

    /** Machine, katanka and artikul, the first row of each. */
    private static void machineKatankaArtikul(VxodnoyControl a) {
        // The order matters: katanka is refused before a machine is picked, and artikul before a
        // katanka, as picksAndSaveAskForWhatIsMissingInOrder shows.
        pick(a, R.id.btn_stanok, 0);
        pick(a, R.id.btn_katanka, 0);
        pick(a, R.id.btn_artikul, 0);
    }

    /**
     * Takes the keypad dialog that retype returns. A refused value leaves it open with the message
     * in a snackbar on its window, and dismissing it keeps the next latestDialog() from finding it
     * again.
     */
    private static void expectKeypadMessage(Dialog keypad, String message) {
        assertTrue("the keypad stays open", keypad.isShowing());
        assertEquals(message, snackbar(keypad.getWindow().getDecorView()));
        keypad.dismiss();
    }

    /** Adds a chemistry row in the batch dialog. */
    private static void chemistry(Dialog partiya, String name, String unit, String supplier, String measured) {
        // btn_add opens a sub-dialog, taken with latestDialog(); its save adds the row, and
        // idle(50) gives the list time to show it before the next call.
        partiya.findViewById(R.id.btn_add).performClick();
        Dialog x = latestDialog();
        ((EditText) x.findViewById(R.id.edt_ximiya)).setText(name);
        ((EditText) x.findViewById(R.id.edt_ed_izm)).setText(unit);
        ((EditText) x.findViewById(R.id.edt_pokazatel_postavshik)).setText(supplier);
        ((EditText) x.findViewById(R.id.edt_pokazatel)).setText(measured);
        x.findViewById(R.id.btn_saqlash).performClick();
        idle(50);
    }

    /**
     * Gives one "number name;" entry per visible list child, e.g. "1 C;2 Mn;" for two rows; an
     * empty list gives an empty string.
     */
    private static String rows(Dialog partiya) {
        ListView l = partiya.findViewById(R.id.listView);
        idle(50);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < l.getChildCount(); i++) {
            s.append(text(l.getChildAt(i), R.id.txt_tartib)).append(' ').append(text(l.getChildAt(i), R.id.txt_ximiya)).append(";");
        }
        return s.toString();
    }

    /** Taps a chemistry row and picks "Ўзгартириш" (0) or "Ўчириш" (1) in its menu. */
    private static void rowMenu(Dialog partiya, int row, int item) {
        ListView l = partiya.findViewById(R.id.listView);
        // The click opens the row's item menu as an alert dialog; clicking its item runs the
        // change or delete, and idle(50) lets the list refresh.
        l.performItemClick(l.getChildAt(row), row, row);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle(50);
    }

    @Test
    public void incomingInspectionOfWireRod() throws Exception {
        VxodnoyControl a = screen();
        machineKatankaArtikul(a);
        assertEquals("Стан-1", text(a, R.id.txt_stanok));
        assertEquals("Arcelor", text(a, R.id.txt_katanka));
        assertEquals("Ар-1.8", text(a, R.id.txt_artikul));
        // Tara is brutto minus netto: 120 - 115 gives 5.0.
        retype(a, R.id.edt_brutto, "120");
        retype(a, R.id.edt_netto, "115");
        assertEquals("5.0", text(a, R.id.txt_tara));
        // Checking this box gives the 1 after the tara in the saved record; the batch test leaves
        // it unchecked and saves 0 there.
        a.findViewById(R.id.check_tugadimi).performClick();

        a.findViewById(R.id.btn_partiya).performClick();
        Dialog partiya = latestDialog();
        ((EditText) partiya.findViewById(R.id.edt_nomer_rulon)).setText("R-7");
        ((EditText) partiya.findViewById(R.id.edt_nomer_partiya)).setText("P-12");
        ((EditText) partiya.findViewById(R.id.edt_nomer_provok)).setText("PR-3");
        pick(partiya.findViewById(R.id.btn_proizvoditel), 0);
        pick(partiya.findViewById(R.id.btn_marka), 0);
        pick(partiya.findViewById(R.id.btn_vozvrat), 0);
        assertEquals("Arcelor", text(partiya, R.id.txt_proizvoditel));
        assertEquals("Arcelor", text(partiya, R.id.txt_marka));
        assertEquals("Arcelor", text(partiya, R.id.txt_vozvrat));
        chemistry(partiya, "C", "%", "0.20", "0.21");
        chemistry(partiya, "Mn", "%", "0.50", "0.48");
        assertEquals("1 C;2 Mn;", rows(partiya));
        partiya.findViewById(R.id.btn_saqlash).performClick();
        // The batch label joins the rulon, partiya and provok numbers with spaces.
        assertEquals("R-7 P-12 PR-3", text(a, R.id.txt_partiya));

        operatorAndShift(a);
        note(a, "Тест");
        save(a);
        // Fields are split by |. After ^ come the screen values, with brutto, netto and tara as
        // 120.0|115.0|5.0. After ~ come the batch numbers in partiya, rulon, provok order and one
        // value per batch pick. After # each chemistry row follows as name|unit|supplier|measured
        // and ends in @.
        String malumot = assertSaved(a, "00_1^1|1|12|3|77|350.5|120.0|115.0|5.0|1|1|Тест~P-12|R-7|PR-3|3|3|3#C|%|0.20|0.21@Mn|%|0.50|0.48@",
                "Входной контроль", "Входной контроль");
        assertTrue(malumot, malumot.contains("Брутто -> 120.0\nНетто -> 115.0\nБоғлама сим -> 5.0\nСмена -> 1\nОператор -> Каримов Алишер\nИзох -> Тест"));
    }

    @Test
    public void picksAndSaveAskForWhatIsMissingInOrder() {
        VxodnoyControl a = screen();
        // Each says() gives the message the control shows; before a machine is picked, anything
        // after it, save included, asks for the machine.
        assertEquals("Илтимос станок танланг!", says(a, R.id.btn_katanka));
        assertEquals("Илтимос станок танланг!", says(a, R.id.btn_saqlash));

        pick(a, R.id.btn_stanok, 0);
        assertEquals("Илтимос катанка танланг!", says(a, R.id.btn_artikul));
        assertEquals("Илтимос катанка танланг!", says(a, R.id.btn_saqlash));

        pick(a, R.id.btn_katanka, 0);
        assertEquals("Илтимос артикул танланг!", says(a, R.id.edt_brutto));
        assertEquals("Илтимос артикул танланг!", says(a, R.id.edt_netto));
        assertEquals("Илтимос артикул танланг!", says(a, R.id.btn_saqlash));

        pick(a, R.id.btn_artikul, 0);
        // With all picks made, save still checks brutto, then operator, then shift, one at a time,
        // and the screen stays open throughout.
        assertEquals("Илтимос бруттони киритинг!", says(a, R.id.btn_saqlash));
        retype(a, R.id.edt_brutto, "10");
        assertEquals("Илтимос оператор танланг!", says(a, R.id.btn_saqlash));
        pick(a, R.id.btn_operator, 0);
        assertEquals("Илтимос смена танланг!", says(a, R.id.btn_saqlash));
        assertFalse(a.isFinishing());
    }

    @Test
    public void weightsStayPositiveNettoWithinBruttoAndBruttoWithinTheRemainder() {
        VxodnoyControl a = screen();
        machineKatankaArtikul(a);
        // Brutto 0 is refused. Netto 5 against that 0 brutto is refused as larger, and netto 0 is
        // refused on its own.
        expectKeypadMessage(retype(a, R.id.edt_brutto, "0"), "Илтимос бруттони киритинг!");
        expectKeypadMessage(retype(a, R.id.edt_netto, "5"), "Нетто бруттодан катта киритилмоқда!");
        expectKeypadMessage(retype(a, R.id.edt_netto, "0"), "Илтимос неттони киритинг!");

        retype(a, R.id.edt_brutto, "120");
        retype(a, R.id.edt_netto, "115");
        assertEquals("5.0", text(a, R.id.txt_tara));
        expectKeypadMessage(retype(a, R.id.edt_netto, "130"), "Нетто бруттодан катта киритилмоқда!");
        assertEquals("115.0", text(a, R.id.edt_netto));

        // The artikul's remainder is 350.5: a bigger brutto warns and is cut back to it.
        Dialog keypad = retype(a, R.id.edt_brutto, "400");
        // The remainder warning is a dialog of its own, opened after the keypad: 350.5 - 400 =
        // -49.5 kg, brutto is set to 350.5 and tara becomes 350.5 - 115 = 235.5.
        Dialog warning = latestDialog();
        assertTrue(warning != keypad && warning.isShowing());
        assertEquals("Цехдаги қолдиқ кам қолмоқда!", text(warning, R.id.txt_oyna_nomi));
        assertEquals("-49.5 кг", text(warning, R.id.txt_izox));
        assertEquals("350.5", text(a, R.id.edt_brutto));
        assertEquals("115.0", text(a, R.id.edt_netto));
        assertEquals("235.5", text(a, R.id.txt_tara));
        warning.findViewById(R.id.btn_ok).performClick();

        // Another katanka starts the weights again and needs its own artikul.
        pick(a, R.id.btn_katanka, 0);
        assertEquals("0.0", text(a, R.id.edt_brutto));
        assertEquals("0.0", text(a, R.id.edt_netto));
        assertEquals("0.0", text(a, R.id.txt_tara));
        assertEquals("Танланг", text(a, R.id.txt_artikul));
    }

    @Test
    public void batchDialogKeepsNumbersOnSaveEditsRowsAndSendsClearedPicksAsZero() throws Exception {
        VxodnoyControl a = screen();
        a.findViewById(R.id.btn_partiya).performClick();
        Dialog partiya = latestDialog();
        ((EditText) partiya.findViewById(R.id.edt_nomer_rulon)).setText("R-1");
        pick(partiya.findViewById(R.id.btn_proizvoditel), 0);
        chemistry(partiya, "C", "%", "0.20", "0.21");
        chemistry(partiya, "Mn", "%", "0.50", "0.48");
        partiya.findViewById(R.id.btn_ortga).performClick();

        // Back drops the typed numbers but keeps the picks and rows.
        a.findViewById(R.id.btn_partiya).performClick();
        partiya = latestDialog();
        assertEquals("", text(partiya, R.id.edt_nomer_rulon));
        assertEquals("Arcelor", text(partiya, R.id.txt_proizvoditel));
        assertEquals("1 C;2 Mn;", rows(partiya));

        // A picked producer offers change or clear; cleared, it is sent as 0.
        partiya.findViewById(R.id.btn_proizvoditel).performClick();
        // Item 1 of the producer's menu clears the pick.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Танланг", text(partiya, R.id.txt_proizvoditel));

        // Row 0 with item 0 opens an edit dialog filled from that row, and saving Si replaces C;
        // row 1 with item 1 then deletes Mn.
        rowMenu(partiya, 0, 0);
        Dialog edit = latestDialog();
        assertEquals("C", text(edit, R.id.edt_ximiya));
        ((EditText) edit.findViewById(R.id.edt_ximiya)).setText("Si");
        edit.findViewById(R.id.btn_saqlash).performClick();
        rowMenu(partiya, 1, 1);
        assertEquals("1 Si;", rows(partiya));

        ((EditText) partiya.findViewById(R.id.edt_nomer_partiya)).setText("P-1");
        partiya.findViewById(R.id.btn_saqlash).performClick();
        // Back lost the rulon number and provok was never set, so the label is empty, a space, P-1
        // and a space.
        assertEquals(" P-1 ", text(a, R.id.txt_partiya));

        machineKatankaArtikul(a);
        retype(a, R.id.edt_brutto, "100");
        operatorAndShift(a);
        save(a);
        // Compared with the first test: netto 0 makes tara equal to brutto at 100.0, the unchecked
        // box saves 0 and the empty note leaves nothing before ~. Rulon and provok are empty, all
        // three picks go as 0, and only the edited Si row remains.
        assertSaved(a, "00_1^1|1|12|3|77|350.5|100.0|0.0|100.0|0|1|~P-1|||0|0|0#Si|%|0.20|0.21@", "Входной контроль", "Входной контроль");
    }
}
