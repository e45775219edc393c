package com.valmera.gold_valley_zavod;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valmera.gold_valley_zavod.Laboratoriya.LaboratoriyaPech;
import com.valmera.gold_valley_zavod.Laboratoriya.LaboratoriyaSkinfast;
import com.valmera.gold_valley_zavod.Laboratoriya.LaboratoriyaVolocheniya;
import com.valmera.gold_valley_zavod.Laboratoriya.LaborotoriyaPage;
import com.valmera.gold_valley_zavod.Laboratoriya.LaborotoriyaYogQuyish;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.FactoryServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9's jobs in the lab section (66_1, 66_2, 66_3, 88_1^3) and the rules they rest on. */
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

    /** Taps a control and waits for the grid dialog that it fills from the server. */
    private static Dialog gridDialog(Activity a, int control) {
        Dialog before = latestDialog();
        a.findViewById(control).performClick();
        waitFor("the grid of " + a.getResources().getResourceEntryName(control), () -> {
            Dialog d = latestDialog();
            return d != before && d.isShowing() && d.findViewById(R.id.gridView) != null;
        });
        idle(100);
        return latestDialog();
    }

    /** Opens the hanger list, ticks the given rows and confirms with the dialog's save button. */
    private static Dialog hangers(Activity a, int... rows) {
        Dialog d = gridDialog(a, R.id.btn_vishelka);
        GridView grid = d.findViewById(R.id.gridView);
        for (int row : rows) {
            grid.getChildAt(row).findViewById(R.id.layout).performClick();
        }
        d.findViewById(R.id.btn_saqlash).performClick();
        idle(100);
        return d;
    }

    private static List<String> chips(Activity a) {
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        idle(100);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.tvName)).getText().toString());
        }
        return names;
    }

    private static void removeChip(Activity a, int i) {
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        rv.getChildAt(i).findViewById(R.id.ibClose).performClick();
        idle(100);
    }

    /** Taps the control after the previous snackbar has gone and returns the new snackbar's text. */
    private static String message(Activity a, int control) {
        idle(3000);
        a.findViewById(control).performClick();
        idle(100);
        return snackbar(a);
    }

    /** The one saved document [izox, fio, bolim, jarayon, malumot, ID] and the newest history row. */
    private static void assertSaved(Activity a, String sizx, String bolim, String jarayon) throws Exception {
        List<String[]> docs = FactoryServers.query("SELECT izox, fio, bolim, jarayon, malumot, ID FROM malumotlar ORDER BY ID");
        assertEquals(1, docs.size());
        String[] doc = docs.get(0);
        assertEquals(sizx, doc[0]);
        assertEquals(Arrays.asList("Каримов Алишер", bolim, jarayon), Arrays.asList(doc[1], doc[2], doc[3]));
        Cursor c = Splash.Mal_ulanish2(a).getData("SELECT user_id, fio, bolim, jarayon, malumot, vaqti FROM " + Splash.tb_tarixi + " ORDER BY Id DESC");
        assertTrue("a history row", c.moveToFirst());
        assertEquals(Arrays.asList("1", "Каримов Алишер", bolim, jarayon, doc[4], doc[5]),
                Arrays.asList(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5)));
        assertTrue("the screen closed", a.isFinishing());
    }

    private static String malumot() throws Exception {
        return documents().get(0)[4];
    }

    @Test
    public void drawnWireLabTestIsSavedWithoutItsHangers() throws Exception {
        LaboratoriyaVolocheniya a = labScreen(R.id.btn_volocheniya, LaboratoriyaVolocheniya.class);
        pick(a, R.id.btn_katanka, 0);
        pick(a, R.id.btn_artikul, 0);
        assertEquals("350.5", ((TextView) a.findViewById(R.id.txt_katanka_qoldiq)).getText().toString());
        hangers(a, 0);
        assertEquals(Arrays.asList("В-61"), chips(a));
        pick(a, R.id.btn_macrostruktura, 0);
        fourValues(a);
        operatorAndShift(a);
        ((EditText) a.findViewById(R.id.edt_izox)).setText("проба 'А'");
        save(a);

        assertSaved(a, "66_1^1|1|501|77|540.5|12|45|210|1|1|проба `А`", "Лаборатория волочения", "Лаборатория қилиш");
        assertEquals("Катанка -> \nКатанка 6.5Артикул -> \nАр-1.8Предел прочн -> 540.5\nОтнос удлин -> 12\n"
                + "Относит сужение -> 45\nТвердость -> 210\nМакро структура -> Норма\nСмена -> 1\n"
                + "Оператор -> Каримов Алишер\nИзох -> проба `А`", malumot());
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
        assertSaved(a, "66_2^1|1|501|78|540.5|12|45|210|null|1|", "Лаборатория Печ", "Лаборатория қилиш");
        assertTrue(malumot(), malumot().startsWith("Катанка -> \nКатанка 6.5Артикул -> \nАр-2.0Предел прочн -> 540.5\n"));
        assertTrue(malumot(), malumot().contains("Макро структура -> null\n"));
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

        assertSaved(a, "66_3^1|1|61#701#91@|540.5|12|45|210|2|1|", "Лаборатория Скинфаст", "Лаборатория қилиш");
        assertTrue(malumot(), malumot().startsWith("Вышелкалар -> \nВ-61 "));
        assertTrue(malumot(), malumot().contains("Катанка (П-91)\nПредел прочн -> 540.5\n"));
        assertTrue(malumot(), malumot().contains("Макро структура -> Раковина\n"));
    }

    @Test
    public void labMaterialConsumptionIsSaved() throws Exception {
        LaborotoriyaYogQuyish a = labScreen(R.id.btn_rasxod, LaborotoriyaYogQuyish.class);
        shadowOf((GridView) gridDialog(a, R.id.btn_stanok).findViewById(R.id.gridView)).performItemClick(1);
        pick(a, R.id.btn_material, 0);
        assertEquals("12.5", ((TextView) a.findViewById(R.id.txt_qoldiq)).getText().toString());
        keypad(a, R.id.edt_miqdori, "2.5");
        operatorAndShift(a);
        ((EditText) a.findViewById(R.id.edt_izox)).setText("намуна");
        save(a);

        assertSaved(a, "88_1^3|1|1|13|7|2.5|1|намуна", "Лаборатория", "Материал сарфи");
        assertEquals("Материал -> Мыло\nМиқдори -> 2.5\nСмена -> 1\nОператор -> Каримов Алишер", malumot());
    }

    @Test
    public void labTestNeedsKatankaArtikulOperatorShiftAndAllFourValues() throws Exception {
        LaboratoriyaVolocheniya a = labScreen(R.id.btn_volocheniya, LaboratoriyaVolocheniya.class);
        assertEquals("Илтимос катанка танланг!", message(a, R.id.btn_artikul));
        assertEquals("Илтимос катанка танланг!", message(a, R.id.btn_saqlash));
        pick(a, R.id.btn_katanka, 0);
        assertEquals("Илтимос артикул танланг!", message(a, R.id.btn_saqlash));
        pick(a, R.id.btn_artikul, 0);
        assertEquals("Илтимос оператор танланг!", message(a, R.id.btn_saqlash));
        pick(a, R.id.btn_operator, 0);
        assertEquals("Илтимос смена танланг!", message(a, R.id.btn_saqlash));
        a.findViewById(R.id.btn_smena_2).performClick();
        assertEquals("Илтимос миқдорини киритинг!", message(a, R.id.btn_saqlash));

        // The keypad refuses zero and stays open.
        a.findViewById(R.id.edt_ultimate).performClick();
        idle(50);
        Dialog pad = latestDialog();
        pad.findViewById(R.id.btn_nol).performClick();
        pad.findViewById(R.id.btn_ok).performClick();
        idle(100);
        assertEquals("Илтимос миқдорни киритинг!", snackbar(pad.getWindow().getDecorView()));
        assertTrue(pad.isShowing());
        pad.dismiss();

        keypad(a, R.id.edt_ultimate, "540.5");
        keypad(a, R.id.edt_elongation, "12");
        keypad(a, R.id.edt_contraction, "45");
        assertEquals("Илтимос миқдорини киритинг!", message(a, R.id.btn_saqlash));
        keypad(a, R.id.edt_brinell, "1250");
        assertEquals("1 250", ((TextView) a.findViewById(R.id.edt_brinell)).getText().toString());
        save(a);
        assertEquals("66_1^2|1|501|77|540.5|12|45|1 250|null|1|", documents().get(0)[0]);
    }

    @Test
    public void hangerChipsAreTickedInTheListAndRemovedByTheirCross() throws Exception {
        FactoryServers.execute("INSERT INTO javob_namunalari (sorov_turi, sorov_izox, javob) VALUES ('6_1', '1', ?)",
                "61~В-61~701~Катанка~91~П-91~120^62~В-62~702~Катанка 5.5~92~П-92~80");
        LaboratoriyaVolocheniya a = labScreen(R.id.btn_volocheniya, LaboratoriyaVolocheniya.class);
        hangers(a, 0, 1);
        assertEquals(Arrays.asList("В-61", "В-62"), chips(a));
        removeChip(a, 0);
        assertEquals(Arrays.asList("В-62"), chips(a));

        // Confirming the list again with nothing ticked drops the chips and keeps the list open.
        Dialog d = hangers(a);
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
        assertEquals("Илтимос вышелка танланг!", message(a, R.id.btn_saqlash));
        Dialog d = hangers(a, 0);
        assertEquals(1, ((GridView) d.findViewById(R.id.gridView)).getCount());
        assertNull(Splash.error);
        assertEquals(Arrays.asList("В-61"), chips(a));

        operatorAndShift(a);
        fourValues(a);
        removeChip(a, 0);
        assertEquals(new ArrayList<String>(), chips(a));
        assertEquals("Илтимос вышелка танланг!", message(a, R.id.btn_saqlash));
    }

    @Test
    public void labMaterialNeedsMaterialQuantityOperatorAndShift() throws Exception {
        LaborotoriyaYogQuyish a = labScreen(R.id.btn_rasxod, LaborotoriyaYogQuyish.class);
        assertEquals("Илтимос материал танланг!", message(a, R.id.btn_saqlash));
        assertEquals("Илтимос материал танланг!", message(a, R.id.edt_miqdori));
        pick(a, R.id.btn_material, 0);
        assertEquals("Илтимос миқдорни киритинг!", message(a, R.id.btn_saqlash));
        keypad(a, R.id.edt_miqdori, "3");
        assertEquals("Илтимос оператор танланг!", message(a, R.id.btn_saqlash));
        pick(a, R.id.btn_operator, 0);
        assertEquals("Илтимос смена танланг!", message(a, R.id.btn_saqlash));
        a.findViewById(R.id.btn_smena_3).performClick();
        save(a);
        // No machine picked: sent as 0; the quantity goes as a double.
        assertEquals("88_1^3|3|1|0|7|3.0|1|", documents().get(0)[0]);
    }
}
