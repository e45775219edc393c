package com.valmera.gold_valley_zavod;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.valmera.gold_valley_zavod.Skinfast.SkinfastOyna;
import com.valmera.gold_valley_zavod.Skinfast.SkinfastSimQaytarish;
import com.valmera.gold_valley_zavod.Skinfast.mahsulot.Skinfast_mahsulot;
import com.valmera.gold_valley_zavod.Skinfast.ustanovka.Skinfast_ustanovka;
import com.valmera.gold_valley_zavod.Skinfast.yog_quyish.SkinfastYogQuyish;

import org.junit.Test;

import java.util.List;

import stubs.FactoryServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Issue 8's Skinfast jobs (set wire, output, return wire, material) and the rules they rest on. */
public class SkinfastTest extends UserSteps {

    private static <T extends Activity> T skinfast(int button, Class<T> screen) {
        SkinfastOyna oyna = open(login(), R.id.btn_skinfast, SkinfastOyna.class);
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

    private static void tap(Dialog d, int row) {
        AbsListView list = rows(d);
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
    }

    /** Taps a control whose list comes from the server (a grid too) and picks a row. */
    private static void choose(Activity a, int control, int row) {
        Dialog before = latestDialog();
        a.findViewById(control).performClick();
        tap(listAfter(before, row), row);
        idle(100);
    }

    /** Picks a section in the fixed list, then a katanka in the list the server sends for it. */
    private static void sectionAndKatanka(Activity a, int section, int katanka) {
        Dialog before = latestDialog();
        a.findViewById(R.id.btn_katanka).performClick();
        Dialog sections = listAfter(before, section);
        tap(sections, section);
        tap(listAfter(sections, katanka), katanka);
        idle(100);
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

    private static void says(Activity a, String message, int control) {
        a.findViewById(control).performClick();
        waitFor("the message " + message, () -> message.equals(snackbar(a)));
    }

    private static String text(Activity a, int view) {
        return ((TextView) a.findViewById(view)).getText().toString();
    }

    private static void note(Activity a, String izox) {
        ((EditText) a.findViewById(R.id.edt_izox)).setText(izox);
    }

    private static String request(String code) throws Exception {
        return FactoryServers.query("SELECT sorov_izox FROM savollar WHERE sorov_turi = ?", code).get(0)[0];
    }

    /** The one saved document and its local history row; returns the document's malumot. */
    private static String saved(Activity a, String sizx, String jarayon) throws Exception {
        assertTrue(a.isFinishing());
        List<String[]> docs = documents();
        assertEquals(1, docs.size());
        assertEquals(sizx, docs.get(0)[0]);
        assertEquals("Каримов Алишер", docs.get(0)[1]);
        assertEquals("Скинфаст", docs.get(0)[2]);
        assertEquals(jarayon, docs.get(0)[3]);
        String id = FactoryServers.query("SELECT ID FROM malumotlar").get(0)[0];
        Cursor c = Splash.Mal_ulanish2(a).getData("SELECT user_id, fio, bolim, jarayon, malumot, vaqti FROM " + Splash.tb_tarixi);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("1", c.getString(0));
        assertEquals("Каримов Алишер", c.getString(1));
        assertEquals("Скинфаст", c.getString(2));
        assertEquals(jarayon, c.getString(3));
        assertEquals(docs.get(0)[4], c.getString(4));
        assertEquals(id, c.getString(5));
        return docs.get(0)[4];
    }

    @Test
    public void setWireSendsSectionKatankaAndArtikul() throws Exception {
        Skinfast_ustanovka a = skinfast(R.id.btn_ustanovka, Skinfast_ustanovka.class);
        sectionAndKatanka(a, 1, 0);
        pick(a, R.id.btn_artikul, 0);
        operatorAndShift(a);
        note(a, " рулон 2 ");
        save(a);

        assertEquals("2", request("5_1"));
        assertEquals("501^SF-2231", request("5_2"));
        assertEquals("Катанка -> Катанка 6.5\nАртикул -> Ар-1.8\nКолдик -> 350.5\nСмена -> 1\nОператор -> Каримов Алишер\nИзох -> рулон 2",
                saved(a, "55_1^1|1|SF-2231|501|77|350.5|1|рулон 2", "Сим қўйиш"));
    }

    @Test
    public void outputSendsWeightsStrushkaAndUsadka() throws Exception {
        Skinfast_mahsulot a = skinfast(R.id.btn_mahsulot, Skinfast_mahsulot.class);
        pick(a, R.id.btn_katanka, 0);
        pick(a, R.id.btn_artikul, 0);
        pick(a, R.id.btn_mahsulot2, 0);
        keypad(a, R.id.edt_brutto, "120");
        keypad(a, R.id.edt_tara, "20");
        keypad(a, R.id.edt_brak, "5");
        keypad(a, R.id.edt_otxod, "3");
        ((CheckBox) a.findViewById(R.id.check_tugadimi)).setChecked(true);
        operatorAndShift(a);
        note(a, "рулон 4");
        save(a);

        assertEquals("501", request("5_4"));
        assertEquals("501", request("5_5"));
        String malumot = saved(a, "55_2^1|1|501|77|350.5|3|120.0|20.0|100.0|5.0|3.0|242.5|1|1|рулон 4", "Махсулот чиқариш");
        assertTrue(malumot, malumot.contains("Артикул -> Ар-1.8\nҚолдиқ -> 350.5\nМахсулот -> Сим 1.8\nБрутто -> 120.0\nТара -> 20.0\nНетто -> 100.0\nБрак -> 5.0\nОтход -> 3.0\nСтружка -> 242.5\n"));
    }

    @Test
    public void returnSendsMachineDestinationAndHanger() throws Exception {
        SkinfastSimQaytarish a = skinfast(R.id.btn_qaytarish, SkinfastSimQaytarish.class);
        choose(a, R.id.btn_stanok, 0);
        a.findViewById(R.id.btn_pech).performClick();
        choose(a, R.id.btn_vishelka, 0);
        operatorAndShift(a);
        note(a, "қайтди");
        save(a);

        assertEquals("", request("5_5"));
        assertEquals("701^Ар-3", request("5_7"));
        assertEquals("Станок -> СФ-1\nКатанка -> Катанка\nАртикул -> Ар-3\nҚолдиқ -> 120\nВышелка -> В-61\nСмена -> 1\nОператор -> Каримов Алишер",
                saved(a, "55_3^1|1|51|701|Ар-3|120|61|120.0|110|1|2|қайтди", "Сим қайтариш"));
    }

    @Test
    public void materialConsumptionIsSentAsEtap5() throws Exception {
        SkinfastYogQuyish a = skinfast(R.id.btn_rasxod, SkinfastYogQuyish.class);
        choose(a, R.id.btn_stanok, 1);
        pick(a, R.id.btn_material, 0);
        keypad(a, R.id.edt_miqdori, "2.5");
        operatorAndShift(a);
        note(a, "совун");
        save(a);

        assertEquals("5", request("8_1"));
        assertEquals("5", request("8_2"));
        assertEquals("Материал -> Мыло\nМиқдори -> 2.5\nСмена -> 1\nОператор -> Каримов Алишер",
                saved(a, "88_1^5|1|1|13|7|2.5|1|совун", "Материал сарфи"));
    }

    @Test
    public void setWireAsksForEachMissingChoice() throws Exception {
        Skinfast_ustanovka a = skinfast(R.id.btn_ustanovka, Skinfast_ustanovka.class);
        says(a, "Илтимос станок танланг!", R.id.btn_saqlash);
        says(a, "Илтимос катанка танланг!", R.id.btn_artikul);
        sectionAndKatanka(a, 0, 0);
        says(a, "Илтимос вышелка танланг!", R.id.btn_saqlash);
        pick(a, R.id.btn_artikul, 0);
        assertEquals("350.5", text(a, R.id.txt_katanka_qoldiq));
        says(a, "Илтимос оператор танланг!", R.id.btn_saqlash);
        pick(a, R.id.btn_operator, 0);
        says(a, "Илтимос смена танланг!", R.id.btn_saqlash);
        assertEquals(0, documents().size());
    }

    @Test
    public void outputNettoIsBruttoLessTaraAndStrushkaIsWhatTheArtikulLoses() {
        Skinfast_mahsulot a = skinfast(R.id.btn_mahsulot, Skinfast_mahsulot.class);
        pick(a, R.id.btn_katanka, 0);
        pick(a, R.id.btn_artikul, 0);
        assertEquals("350.5", text(a, R.id.txt_katanka_qoldiq));
        assertEquals("0.0", text(a, R.id.txt_netto));
        assertEquals("350.5", text(a, R.id.txt_strushka));
        pick(a, R.id.btn_mahsulot2, 1);
        keypad(a, R.id.edt_brutto, "1300");
        assertEquals("1 300.0", text(a, R.id.txt_netto));
        assertEquals("-949.5", text(a, R.id.txt_strushka));
        keypad(a, R.id.edt_tara, "1020.5");
        assertEquals("279.5", text(a, R.id.txt_netto));
        assertEquals("71.0", text(a, R.id.txt_strushka));
        keypad(a, R.id.edt_brak, "10.5");
        keypad(a, R.id.edt_otxod, "4");
        assertEquals("56.5", text(a, R.id.txt_strushka));
        pick(a, R.id.btn_artikul, 1);
        assertEquals("0", text(a, R.id.txt_katanka_qoldiq));
        assertEquals("-294.0", text(a, R.id.txt_strushka));
    }

    @Test
    public void outputAsksForEachMissingChoiceAndAPositiveBrutto() {
        Skinfast_mahsulot a = skinfast(R.id.btn_mahsulot, Skinfast_mahsulot.class);
        says(a, "Илтимос Артикул танланг!", R.id.btn_saqlash);
        says(a, "Илтимос катанка танланг!", R.id.btn_artikul);
        says(a, "Илтимос сим турини танланг!", R.id.edt_brutto);
        says(a, "Илтимос сим бруттосини киритинг!", R.id.edt_tara);
        pick(a, R.id.btn_katanka, 0);
        pick(a, R.id.btn_artikul, 0);
        says(a, "Илтимос сим турини танланг!", R.id.btn_saqlash);
        pick(a, R.id.btn_mahsulot2, 0);

        keypad(a, R.id.edt_brutto, "0");
        Dialog pad = latestDialog();
        waitFor("the keypad message", () -> "Илтимос бруттони киритинг!".equals(snackbar(pad.getWindow().getDecorView())));
        assertTrue("the keypad stays open", pad.isShowing());
        pad.findViewById(R.id.btn_ortga).performClick();
        assertEquals("", text(a, R.id.edt_brutto));

        says(a, "Илтимос оператор танланг!", R.id.btn_saqlash);
        pick(a, R.id.btn_operator, 0);
        says(a, "Илтимос смена танланг!", R.id.btn_saqlash);
    }

    @Test
    public void returnAsksForEachMissingChoiceAndShowsTheHangerWeights() {
        SkinfastSimQaytarish a = skinfast(R.id.btn_qaytarish, SkinfastSimQaytarish.class);
        says(a, "Илтимос станок танланг!", R.id.btn_vishelka);
        choose(a, R.id.btn_stanok, 0);
        assertEquals("СФ-1", text(a, R.id.txt_stanok));
        assertEquals("Катанка", text(a, R.id.txt_katanka));
        assertEquals("Ар-3", text(a, R.id.txt_artikul));
        assertEquals("120", text(a, R.id.txt_katanka_qoldiq));
        says(a, "Илтимос қаергалигини танланг!", R.id.btn_saqlash);
        a.findViewById(R.id.btn_fosfat).performClick();
        says(a, "Илтимос вышелка танланг!", R.id.btn_saqlash);
        choose(a, R.id.btn_vishelka, 0);
        assertEquals("В-61", text(a, R.id.txt_vishelka));
        assertEquals("10", text(a, R.id.txt_vishelka_tara));
        assertEquals("120.0", text(a, R.id.txt_brutto));
        assertEquals("110", text(a, R.id.txt_netto));
        says(a, "Илтимос оператор танланг!", R.id.btn_saqlash);
        pick(a, R.id.btn_operator, 0);
        says(a, "Илтимос смена танланг!", R.id.btn_saqlash);
    }

    @Test
    public void materialAsksForMaterialAndAPositiveQuantity() {
        SkinfastYogQuyish a = skinfast(R.id.btn_rasxod, SkinfastYogQuyish.class);
        says(a, "Илтимос материал танланг!", R.id.edt_miqdori);
        pick(a, R.id.btn_material, 0);
        assertEquals("12.5", text(a, R.id.txt_qoldiq));
        says(a, "Илтимос миқдорни киритинг!", R.id.btn_saqlash);

        keypad(a, R.id.edt_miqdori, "0");
        Dialog pad = latestDialog();
        waitFor("the keypad message", () -> "Илтимос миқдорни киритинг!".equals(snackbar(pad.getWindow().getDecorView())));
        assertTrue("the keypad stays open", pad.isShowing());
        pad.findViewById(R.id.btn_ortga).performClick();

        keypad(a, R.id.edt_miqdori, "2");
        assertEquals("2.0", text(a, R.id.edt_miqdori));
        says(a, "Илтимос оператор танланг!", R.id.btn_saqlash);
        pick(a, R.id.btn_operator, 0);
        says(a, "Илтимос смена танланг!", R.id.btn_saqlash);
    }
}
