package com.valmera.gold_valley_zavod;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.valmera.gold_valley_zavod.pech.Pech_oyna;
import com.valmera.gold_valley_zavod.pech.mahsulot.Pech_mahsulot;
import com.valmera.gold_valley_zavod.pech.ustanovka.Pech_ustanovka;
import com.valmera.gold_valley_zavod.pech.yog_quyish.PechYogQuyish;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.FactoryServers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Issue 5's Pech jobs (J15-J17) and the checks and computations of their screens. */
public class PechTest extends UserSteps {

    private static <T extends Activity> T pech(int button, Class<T> screen) {
        Pech_oyna oyna = open(login(), R.id.btn_pech, Pech_oyna.class);
        return open(oyna, button, screen);
    }

    /** Waits for a list dialog (ListView or GridView) newer than the given one that has the row. */
    private static Dialog listAfter(Dialog before, int row) {
        waitFor("a list", () -> {
            Dialog d = latestDialog();
            return d != null && d != before && d.isShowing() && rows(d) != null && rows(d).getCount() > row;
        });
        return latestDialog();
    }

    /** Taps a row of the dialog's list; returns the dialog. */
    private static Dialog tap(Dialog d, int row) {
        AbsListView list = rows(d);
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        idle(100);
        return d;
    }

    /** Taps a control whose list (a machine grid too) comes from the server and picks a row. */
    private static void choose(Activity a, int control, int row) {
        Dialog before = latestDialog();
        a.findViewById(control).performClick();
        tap(listAfter(before, row), row);
    }

    /** The section from the fixed list, then the first katanka of the list the server sends for it. */
    private static void sectionAndKatanka(Pech_ustanovka a, int section) {
        Dialog before = latestDialog();
        a.findViewById(R.id.btn_katanka).performClick();
        Dialog sections = tap(listAfter(before, section), section);
        if (section == 4) {
            // Упаковка: a warehouse first
            sections = tap(listAfter(sections, 0), 0);
        }
        tap(listAfter(sections, 0), 0);
    }

    private static AbsListView rows(Dialog d) {
        return rows(d.getWindow().getDecorView());
    }

    private static AbsListView rows(View v) {
        if (v instanceof AbsListView && v.isShown()) {
            return (AbsListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                AbsListView f = rows(((ViewGroup) v).getChildAt(i));
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private static void snackbarTexts(View v, List<TextView> out) {
        if (v.getId() == com.google.android.material.R.id.snackbar_text) {
            out.add((TextView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                snackbarTexts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The text of the snackbar that a tap brings up in the given window. */
    private static String says(View root, Runnable tap) {
        List<TextView> before = new ArrayList<>();
        snackbarTexts(root, before);
        tap.run();
        TextView[] shown = new TextView[1];
        waitFor("a message", () -> {
            List<TextView> now = new ArrayList<>();
            snackbarTexts(root, now);
            now.removeAll(before);
            shown[0] = now.isEmpty() ? null : now.get(0);
            return shown[0] != null;
        });
        return shown[0].getText().toString();
    }

    private static String says(Activity a, int tapped) {
        return says(a.getWindow().getDecorView(), () -> a.findViewById(tapped).performClick());
    }

    /** Types a value on a field's keypad, taps OK and returns the refusal shown in the screen's window. */
    private static String refuses(Activity a, int field, String number) {
        String said = says(a.getWindow().getDecorView(), () -> keypad(a, field, number));
        Dialog d = latestDialog();
        assertTrue("the keypad stays open", d.isShowing());
        d.findViewById(R.id.btn_ortga).performClick();
        return said;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String request(String code) throws Exception {
        return FactoryServers.query("SELECT sorov_izox FROM savollar WHERE sorov_turi = ?", code).get(0)[0];
    }

    /** The one saved document (sizx, fio, bolim Печ, jarayon) and the history row that points at it. */
    private static void assertSaved(Activity a, String sizx, String jarayon) throws Exception {
        assertTrue(a.isFinishing());
        List<String[]> docs = documents();
        assertEquals(1, docs.size());
        assertArrayEquals(new String[]{sizx, "Каримов Алишер", "Печ", jarayon}, Arrays.copyOf(docs.get(0), 4));
        String id = FactoryServers.query("SELECT ID FROM malumotlar").get(0)[0];
        Cursor c = Splash.Mal_ulanish2(a).getData("SELECT user_id, fio, bolim, jarayon, malumot, vaqti FROM " + Splash.tb_tarixi);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertArrayEquals(new String[]{"1", "Каримов Алишер", "Печ", jarayon, docs.get(0)[4], id},
                new String[]{c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5)});
    }

    // J15 from Волочение, whose katankas are listed directly
    @Test
    public void wireSetFromADrawingSectionIsSavedWithoutAWarehouse() throws Exception {
        Pech_ustanovka a = pech(R.id.btn_ustanovka, Pech_ustanovka.class);
        choose(a, R.id.btn_stanok, 0);
        sectionAndKatanka(a, 0);
        choose(a, R.id.btn_artikul, 0);
        operatorAndShift(a);
        ((EditText) a.findViewById(R.id.edt_izox)).setText(" Печ 'А' ");
        save(a);
        assertEquals("2", request("2_2"));
        assertEquals("501^SF-2231^0", request("2_3"));
        assertSaved(a, "22_1^1|1|12|501|SF-2231|0|77|350.5|1|Печ `А`", "Сим қўйиш");
    }

    // J15 from Упаковка, which picks a warehouse first
    @Test
    public void wireSetFromPackingCarriesTheWarehouse() throws Exception {
        Pech_ustanovka a = pech(R.id.btn_ustanovka, Pech_ustanovka.class);
        choose(a, R.id.btn_stanok, 0);
        sectionAndKatanka(a, 4);
        choose(a, R.id.btn_artikul, 0);
        operatorAndShift(a);
        save(a);
        assertEquals("6", request("2_4"));
        assertEquals("6|14|250", request("2_2"));
        assertEquals("501^SF-2231^14", request("2_3"));
        assertSaved(a, "22_1^1|1|12|501|SF-2231|14|77|350.5|1|", "Сим қўйиш");
    }

    // J16
    @Test
    public void furnaceOutputIsSavedWithNettoUgarAndUsadka() throws Exception {
        Pech_mahsulot a = pech(R.id.btn_mahsulot, Pech_mahsulot.class);
        choose(a, R.id.btn_stanok, 0);
        choose(a, R.id.btn_katanka, 0);
        choose(a, R.id.btn_artikul, 0);
        keypad(a, R.id.edt_brutto, "120");
        keypad(a, R.id.edt_tara, "20");
        keypad(a, R.id.edt_brak, "5");
        a.findViewById(R.id.check_tugadimi).performClick();
        operatorAndShift(a);
        save(a);
        assertEquals("12", request("2_5"));
        assertEquals("12|501|SF-2231", request("2_6"));
        assertSaved(a, "22_2^1|1|12|501|77|120.0|20.0|100.0|5.0|245.5|1|1|", "Махсулот чикариш");
        assertTrue(documents().get(0)[4].contains("Нетто -> 100.0 кг\nБрак -> 5.0 кг\nУгар -> 245.5 кг\nУсадка -> 1"));
    }

    // J17
    @Test
    public void materialConsumptionIsSavedForTheMachine() throws Exception {
        PechYogQuyish a = pech(R.id.btn_rasxod, PechYogQuyish.class);
        choose(a, R.id.btn_stanok, 1);
        choose(a, R.id.btn_material, 0);
        keypad(a, R.id.edt_miqdori, "2.5");
        operatorAndShift(a);
        save(a);
        assertEquals("2", request("8_1"));
        assertEquals("2", request("8_2"));
        assertSaved(a, "88_1^2|1|1|13|7|2.5|1|", "Материал сарфи");
    }

    @Test
    public void setupWantsMachineThenKatankaThenArtikulThenOperatorAndShiftAndOnlyPackingKeepsAWarehouse() throws Exception {
        Pech_ustanovka a = pech(R.id.btn_ustanovka, Pech_ustanovka.class);
        assertEquals("Илтимос станок танланг!", says(a, R.id.btn_saqlash));
        Dialog before = latestDialog();
        assertEquals("Илтимос станок танланг!", says(a, R.id.btn_katanka));
        assertEquals("Илтимос катанка танланг!", says(a, R.id.btn_artikul));
        assertSame("no list opened", before, latestDialog());

        choose(a, R.id.btn_stanok, 1);
        assertEquals("Стан-2", text(a, R.id.txt_stanok));
        assertEquals("Илтимос артикул танланг!", says(a, R.id.btn_saqlash));
        sectionAndKatanka(a, 4);
        sectionAndKatanka(a, 2);
        assertEquals("Катанка 6.5", text(a, R.id.txt_katanka));
        choose(a, R.id.btn_artikul, 0);
        assertEquals("Фосфатизация after Упаковка: no warehouse", "501^SF-2231^0", request("2_3"));
        assertEquals("Ар-1.8 350.5", text(a, R.id.txt_artikul) + " " + text(a, R.id.txt_katanka_qoldiq));
        assertEquals("Илтимос оператор танланг!", says(a, R.id.btn_saqlash));
        pick(a, R.id.btn_operator, 0);
        assertEquals("Илтимос смена танланг!", says(a, R.id.btn_saqlash));
        assertFalse(a.isFinishing());
    }

    @Test
    public void outputWantsMachineKatankaArtikulOperatorBruttoAndShift() {
        Pech_mahsulot a = pech(R.id.btn_mahsulot, Pech_mahsulot.class);
        assertEquals("Илтимос станок танланг!", says(a, R.id.btn_saqlash));
        assertEquals("Илтимос станок танланг!", says(a, R.id.btn_katanka));
        assertEquals("Илтимос катанка танланг!", says(a, R.id.btn_artikul));
        assertEquals("Илтимос артикул танланг!", says(a, R.id.edt_brutto));
        assertEquals("Илтимос бруттони танланг!", says(a, R.id.edt_tara));
        assertEquals("Илтимос бруттони киритинг!", says(a, R.id.edt_brak));

        choose(a, R.id.btn_stanok, 0);
        assertEquals("Илтимос артикул танланг!", says(a, R.id.btn_saqlash));
        choose(a, R.id.btn_katanka, 0);
        choose(a, R.id.btn_artikul, 0);
        assertEquals("Илтимос оператор танланг!", says(a, R.id.btn_saqlash));
        pick(a, R.id.btn_operator, 0);
        assertEquals("Илтимос бруттони киритинг!", says(a, R.id.btn_saqlash));
        keypad(a, R.id.edt_brutto, "120");
        assertEquals("Илтимос смена танланг!", says(a, R.id.btn_saqlash));
        assertFalse(a.isFinishing());
    }

    @Test
    public void outputKeypadsRefuseBadWeightsComputeNettoAndUgarAndWarnBelowZero() {
        Pech_mahsulot a = pech(R.id.btn_mahsulot, Pech_mahsulot.class);
        choose(a, R.id.btn_stanok, 0);
        choose(a, R.id.btn_katanka, 0);
        choose(a, R.id.btn_artikul, 0);
        assertEquals("350.5", text(a, R.id.txt_katanka_qoldiq));

        assertEquals("Илтимос бруттони киритинг!", refuses(a, R.id.edt_brutto, "0"));
        keypad(a, R.id.edt_brutto, "120");
        assertEquals("120.0 120.0 230.5", text(a, R.id.edt_brutto) + " " + text(a, R.id.txt_netto) + " " + text(a, R.id.txt_otxod));
        assertEquals("Илтимос сим тарасини киритинг!", refuses(a, R.id.edt_tara, "0"));
        assertEquals("tara not below brutto", "Илтимос бруттони киритинг!", refuses(a, R.id.edt_tara, "130"));
        assertEquals("0 120.0", text(a, R.id.edt_tara) + " " + text(a, R.id.txt_netto));
        keypad(a, R.id.edt_tara, "20");
        assertEquals("100.0 250.5", text(a, R.id.txt_netto) + " " + text(a, R.id.txt_otxod));

        keypad(a, R.id.edt_brak, "300");
        assertEquals("300.0 -49.5", text(a, R.id.edt_brak) + " " + text(a, R.id.txt_otxod));
        Dialog warning = latestDialog();
        assertTrue(warning instanceof DialogError && warning.isShowing());
        assertEquals("Угар қолдиғи кам қолмоқда!", ((TextView) warning.findViewById(R.id.txt_oyna_nomi)).getText().toString());
        assertEquals("-49.5 кг", ((TextView) warning.findViewById(R.id.txt_izox)).getText().toString());
    }

    @Test
    public void materialWantsTheMachineThenMaterialQuantityOperatorAndShift() {
        PechYogQuyish a = pech(R.id.btn_rasxod, PechYogQuyish.class);
        assertEquals("Илтимос станок танланг!", says(a, R.id.btn_saqlash));
        assertEquals("Илтимос материал танланг!", says(a, R.id.edt_miqdori));
        choose(a, R.id.btn_stanok, 0);
        assertEquals("Стан-1", text(a, R.id.txt_stanok));
        assertEquals("Илтимос материал танланг!", says(a, R.id.btn_saqlash));
        choose(a, R.id.btn_material, 0);
        assertEquals("Мыло 12.5", text(a, R.id.txt_material) + " " + text(a, R.id.txt_qoldiq));
        assertEquals("Илтимос миқдорни киритинг!", says(a, R.id.btn_saqlash));

        a.findViewById(R.id.edt_miqdori).performClick();
        idle(50);
        Dialog d = latestDialog();
        d.findViewById(R.id.btn_nol).performClick();
        assertEquals("Илтимос миқдорни киритинг!", says(d.getWindow().getDecorView(), () -> d.findViewById(R.id.btn_ok).performClick()));
        assertTrue("the keypad stays open", d.isShowing());
        d.findViewById(R.id.btn_ortga).performClick();

        keypad(a, R.id.edt_miqdori, "2.5");
        assertEquals("2.5", text(a, R.id.edt_miqdori));
        assertEquals("Илтимос оператор танланг!", says(a, R.id.btn_saqlash));
        pick(a, R.id.btn_operator, 0);
        assertEquals("Илтимос смена танланг!", says(a, R.id.btn_saqlash));
        assertFalse(a.isFinishing());
    }
}
