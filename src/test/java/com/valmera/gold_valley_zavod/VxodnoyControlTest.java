package com.valmera.gold_valley_zavod;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valmera.gold_valley_zavod.a.VxodnoyControl;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import stubs.FactoryServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10's incoming inspection of wire rod (J34, 00_1) and the checks of its screen. */
public class VxodnoyControlTest extends UserSteps {

    private static VxodnoyControl screen() {
        return open(login(), R.id.btn_vxodnoy_control, VxodnoyControl.class);
    }

    /** Taps a control (of the screen or of a dialog), waits for the list it fills from the server, picks a row. */
    private static void choose(View control, int row) {
        Dialog before = latestDialog();
        control.performClick();
        waitFor("the list of " + control.getResources().getResourceEntryName(control.getId()), () -> {
            Dialog d = latestDialog();
            return d != before && d.isShowing() && list(d) != null && list(d).getCount() > row;
        });
        AbsListView l = list(latestDialog());
        l.performItemClick(l.getChildAt(row), row, l.getItemIdAtPosition(row));
        idle(100);
    }

    private static AbsListView list(Dialog d) {
        View v = d.findViewById(R.id.listView);
        return (AbsListView) (v != null ? v : d.findViewById(R.id.gridView));
    }

    /** Machine, katanka and artikul, the first row of each. */
    private static void machineKatankaArtikul(VxodnoyControl a) {
        choose(a.findViewById(R.id.btn_stanok), 0);
        choose(a.findViewById(R.id.btn_katanka), 0);
        choose(a.findViewById(R.id.btn_artikul), 0);
    }

    /**
     * Opens a weight keypad, deletes what it starts with (the field's "0.0") as a user does, types
     * the number and presses OK; returns the keypad.
     */
    private static Dialog weight(Activity a, int field, String number) {
        a.findViewById(field).performClick();
        idle(50);
        Dialog d = latestDialog();
        TextView shown = d.findViewById(R.id.edt_miqdori);
        while (!shown.getText().toString().equals("0")) {
            d.findViewById(R.id.btn_delete).performClick();
        }
        int[] keys = {R.id.btn_nol, R.id.btn_bir, R.id.btn_ikki, R.id.btn_uch, R.id.btn_tort,
                R.id.btn_besh, R.id.btn_olti, R.id.btn_yetti, R.id.btn_sakkiz, R.id.btn_toqqiz};
        for (char c : number.toCharArray()) {
            d.findViewById(c == '.' ? R.id.btn_nuqta : keys[c - '0']).performClick();
        }
        d.findViewById(R.id.btn_ok).performClick();
        idle(50);
        return d;
    }

    private static void expectKeypadMessage(Dialog keypad, String message) {
        assertTrue("the keypad stays open", keypad.isShowing());
        assertEquals(message, snackbar(keypad.getWindow().getDecorView()));
        keypad.dismiss();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(Dialog d, int id) {
        return text(d.getWindow().getDecorView(), id);
    }

    /** Waits for the message, then lets the snackbar go, so that the next check needs a new one. */
    private static void expectSnackbar(Activity a, String message) {
        waitFor("snackbar " + message, () -> message.equals(snackbar(a)));
        idle(3000);
        assertEquals(null, snackbar(a));
    }

    /** Adds a chemistry row in the batch dialog. */
    private static void chemistry(Dialog partiya, String name, String unit, String supplier, String measured) {
        partiya.findViewById(R.id.btn_add).performClick();
        Dialog x = latestDialog();
        ((EditText) x.findViewById(R.id.edt_ximiya)).setText(name);
        ((EditText) x.findViewById(R.id.edt_ed_izm)).setText(unit);
        ((EditText) x.findViewById(R.id.edt_pokazatel_postavshik)).setText(supplier);
        ((EditText) x.findViewById(R.id.edt_pokazatel)).setText(measured);
        x.findViewById(R.id.btn_saqlash).performClick();
        idle(50);
    }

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
        l.performItemClick(l.getChildAt(row), row, row);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle(50);
    }

    /** The one document on the server, its local history row and the closed screen. */
    private static String[] assertSaved(Activity a, String sizx) throws Exception {
        List<String[]> docs = FactoryServers.query("SELECT ID, izox, fio, bolim, jarayon, malumot FROM malumotlar");
        assertEquals(1, docs.size());
        String[] doc = docs.get(0);
        assertEquals(sizx, doc[1]);
        assertEquals("Каримов Алишер", doc[2]);
        assertEquals("Входной контроль", doc[3]);
        assertEquals("Входной контроль", doc[4]);

        Cursor c = Splash.Mal_ulanish2(a).getData("SELECT user_id, fio, bolim, jarayon, malumot, vaqti FROM " + Splash.tb_tarixi);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("1", c.getString(0));
        assertEquals("Каримов Алишер", c.getString(1));
        assertEquals("Входной контроль", c.getString(2));
        assertEquals("Входной контроль", c.getString(3));
        assertEquals(doc[5], c.getString(4));
        assertEquals("the history row's time is the document id", doc[0], c.getString(5));
        assertTrue(a.isFinishing());
        return doc;
    }

    @Test
    public void incomingInspectionOfWireRod() throws Exception {
        VxodnoyControl a = screen();
        machineKatankaArtikul(a);
        assertEquals("Стан-1", text(a, R.id.txt_stanok));
        assertEquals("Arcelor", text(a, R.id.txt_katanka));
        assertEquals("Ар-1.8", text(a, R.id.txt_artikul));
        weight(a, R.id.edt_brutto, "120");
        weight(a, R.id.edt_netto, "115");
        assertEquals("5.0", text(a, R.id.txt_tara));
        a.findViewById(R.id.check_tugadimi).performClick();

        a.findViewById(R.id.btn_partiya).performClick();
        Dialog partiya = latestDialog();
        ((EditText) partiya.findViewById(R.id.edt_nomer_rulon)).setText("R-7");
        ((EditText) partiya.findViewById(R.id.edt_nomer_partiya)).setText("P-12");
        ((EditText) partiya.findViewById(R.id.edt_nomer_provok)).setText("PR-3");
        choose(partiya.findViewById(R.id.btn_proizvoditel), 0);
        choose(partiya.findViewById(R.id.btn_marka), 0);
        choose(partiya.findViewById(R.id.btn_vozvrat), 0);
        assertEquals("Arcelor", text(partiya, R.id.txt_proizvoditel));
        assertEquals("Arcelor", text(partiya, R.id.txt_marka));
        assertEquals("Arcelor", text(partiya, R.id.txt_vozvrat));
        chemistry(partiya, "C", "%", "0.20", "0.21");
        chemistry(partiya, "Mn", "%", "0.50", "0.48");
        assertEquals("1 C;2 Mn;", rows(partiya));
        partiya.findViewById(R.id.btn_saqlash).performClick();
        assertEquals("R-7 P-12 PR-3", text(a, R.id.txt_partiya));

        operatorAndShift(a);
        ((EditText) a.findViewById(R.id.edt_izox)).setText("Тест");
        save(a);
        String[] doc = assertSaved(a, "00_1^1|1|12|3|77|350.5|120.0|115.0|5.0|1|1|Тест~P-12|R-7|PR-3|3|3|3#C|%|0.20|0.21@Mn|%|0.50|0.48@");
        assertTrue(doc[5], doc[5].contains("Брутто -> 120.0\nНетто -> 115.0\nБоғлама сим -> 5.0\nСмена -> 1\nОператор -> Каримов Алишер\nИзох -> Тест"));
    }

    @Test
    public void picksAndSaveAskForWhatIsMissingInOrder() {
        VxodnoyControl a = screen();
        View saqlash = a.findViewById(R.id.btn_saqlash);
        a.findViewById(R.id.btn_katanka).performClick();
        expectSnackbar(a, "Илтимос станок танланг!");
        saqlash.performClick();
        expectSnackbar(a, "Илтимос станок танланг!");

        choose(a.findViewById(R.id.btn_stanok), 0);
        a.findViewById(R.id.btn_artikul).performClick();
        expectSnackbar(a, "Илтимос катанка танланг!");
        saqlash.performClick();
        expectSnackbar(a, "Илтимос катанка танланг!");

        choose(a.findViewById(R.id.btn_katanka), 0);
        a.findViewById(R.id.edt_brutto).performClick();
        expectSnackbar(a, "Илтимос артикул танланг!");
        a.findViewById(R.id.edt_netto).performClick();
        expectSnackbar(a, "Илтимос артикул танланг!");
        saqlash.performClick();
        expectSnackbar(a, "Илтимос артикул танланг!");

        choose(a.findViewById(R.id.btn_artikul), 0);
        saqlash.performClick();
        expectSnackbar(a, "Илтимос бруттони киритинг!");
        weight(a, R.id.edt_brutto, "10");
        saqlash.performClick();
        expectSnackbar(a, "Илтимос оператор танланг!");
        pick(a, R.id.btn_operator, 0);
        saqlash.performClick();
        expectSnackbar(a, "Илтимос смена танланг!");
        assertFalse(a.isFinishing());
    }

    @Test
    public void weightsStayPositiveNettoWithinBruttoAndBruttoWithinTheRemainder() {
        VxodnoyControl a = screen();
        machineKatankaArtikul(a);
        expectKeypadMessage(weight(a, R.id.edt_brutto, "0"), "Илтимос бруттони киритинг!");
        expectKeypadMessage(weight(a, R.id.edt_netto, "5"), "Нетто бруттодан катта киритилмоқда!");
        expectKeypadMessage(weight(a, R.id.edt_netto, "0"), "Илтимос неттони киритинг!");

        weight(a, R.id.edt_brutto, "120");
        weight(a, R.id.edt_netto, "115");
        assertEquals("5.0", text(a, R.id.txt_tara));
        expectKeypadMessage(weight(a, R.id.edt_netto, "130"), "Нетто бруттодан катта киритилмоқда!");
        assertEquals("115.0", text(a, R.id.edt_netto));

        // The artikul's remainder is 350.5: a bigger brutto warns and is cut back to it.
        Dialog keypad = weight(a, R.id.edt_brutto, "400");
        Dialog warning = latestDialog();
        assertTrue(warning != keypad && warning.isShowing());
        assertEquals("Цехдаги қолдиқ кам қолмоқда!", text(warning, R.id.txt_oyna_nomi));
        assertEquals("-49.5 кг", text(warning, R.id.txt_izox));
        assertEquals("350.5", text(a, R.id.edt_brutto));
        assertEquals("350.5", text(a, R.id.edt_netto));
        warning.findViewById(R.id.btn_ok).performClick();

        // Another katanka starts the weights again.
        choose(a.findViewById(R.id.btn_katanka), 0);
        assertEquals("0.0", text(a, R.id.edt_brutto));
        assertEquals("0.0", text(a, R.id.edt_netto));
        assertEquals("0.0", text(a, R.id.txt_tara));
    }

    @Test
    public void batchDialogKeepsNumbersOnSaveEditsRowsAndSendsClearedPicksAsZero() throws Exception {
        VxodnoyControl a = screen();
        a.findViewById(R.id.btn_partiya).performClick();
        Dialog partiya = latestDialog();
        ((EditText) partiya.findViewById(R.id.edt_nomer_rulon)).setText("R-1");
        choose(partiya.findViewById(R.id.btn_proizvoditel), 0);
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
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Танланг", text(partiya, R.id.txt_proizvoditel));

        rowMenu(partiya, 0, 0);
        Dialog edit = latestDialog();
        assertEquals("C", text(edit, R.id.edt_ximiya));
        ((EditText) edit.findViewById(R.id.edt_ximiya)).setText("Si");
        edit.findViewById(R.id.btn_saqlash).performClick();
        rowMenu(partiya, 1, 1);
        assertEquals("1 Si;", rows(partiya));

        ((EditText) partiya.findViewById(R.id.edt_nomer_partiya)).setText("P-1");
        partiya.findViewById(R.id.btn_saqlash).performClick();
        assertEquals(" P-1 ", text(a, R.id.txt_partiya));

        machineKatankaArtikul(a);
        weight(a, R.id.edt_brutto, "100");
        operatorAndShift(a);
        save(a);
        assertSaved(a, "00_1^1|1|12|3|77|350.5|100.0|0.0|100.0|0|1|~P-1|||0|0|0#Si|%|0.20|0.21@");
    }
}
