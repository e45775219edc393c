package com.valmera.gold_valley_zavod;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valmera.gold_valley_zavod.qadoqlash.QadoqlashOyna;
import com.valmera.gold_valley_zavod.qadoqlash.QadoqlashYogQuyish;
import com.valmera.gold_valley_zavod.qadoqlash.Qadoqlash_sim_qoyish;

import org.junit.Test;

import java.util.List;

import stubs.FactoryServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Issue 10's packing jobs (J32 modes 1 and 2, J33) and the checks of their screens. */
public class QadoqlashTest extends UserSteps {

    private static QadoqlashOyna packing() {
        return open(login(), R.id.btn_qadoqlash, QadoqlashOyna.class);
    }

    /** Taps a control, waits for the list (or grid) dialog it fills from the server, returns it. */
    private static Dialog openList(View control, int rows) {
        Dialog before = latestDialog();
        control.performClick();
        waitFor("the list of " + control.getResources().getResourceEntryName(control.getId()), () -> {
            Dialog d = latestDialog();
            return d != before && d.isShowing() && list(d) != null && list(d).getCount() >= rows;
        });
        return latestDialog();
    }

    private static AbsListView list(Dialog d) {
        View v = d.findViewById(R.id.listView);
        return (AbsListView) (v != null ? v : d.findViewById(R.id.gridView));
    }

    private static void choose(View control, int row) {
        AbsListView l = list(openList(control, row + 1));
        l.performItemClick(l.getChildAt(row), row, l.getItemIdAtPosition(row));
        idle(100);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits for the message, then lets the snackbar go, so that the next check needs a new one. */
    private static void expectSnackbar(Activity a, String message) {
        waitFor("snackbar " + message, () -> message.equals(snackbar(a)));
        idle(3000);
        assertEquals(null, snackbar(a));
    }

    /** Two hangers in the 7_1 answer, so that several can be picked. */
    private static void twoHangers() throws Exception {
        FactoryServers.execute("UPDATE javob_namunalari SET javob = ? WHERE sorov_turi = '7_1'",
                "71~В-71~701~Катанка~П-5~612~600^72~В-72~702~Катанка 5.5~П-6~505~500");
    }

    /** Opens the hanger dialog, ticks the given rows and confirms. */
    private static void tickHangers(Qadoqlash_sim_qoyish a, int... rows) {
        Dialog d = openList(a.findViewById(R.id.btn_vishelka), 2);
        GridView grid = d.findViewById(R.id.gridView);
        for (int row : rows) {
            grid.getChildAt(row).performClick();
        }
        d.findViewById(R.id.btn_saqlash).performClick();
        idle(100);
    }

    private static String chips(Qadoqlash_sim_qoyish a) {
        RecyclerView chips = a.findViewById(R.id.recyclerView);
        idle(50);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < chips.getChildCount(); i++) {
            s.append(((TextView) chips.getChildAt(i).findViewById(R.id.tvName)).getText()).append(";");
        }
        return s.toString();
    }

    /** The one document on the server, its local history row and the closed screen. */
    private static void assertSaved(Activity a, String sizx, String bolim, String jarayon, String malumot) throws Exception {
        List<String[]> docs = FactoryServers.query("SELECT ID, izox, fio, bolim, jarayon, malumot FROM malumotlar");
        assertEquals(1, docs.size());
        String[] doc = docs.get(0);
        assertEquals(sizx, doc[1]);
        assertEquals("Каримов Алишер", doc[2]);
        assertEquals(bolim, doc[3]);
        assertEquals(jarayon, doc[4]);
        assertEquals(malumot, doc[5]);

        Cursor c = Splash.Mal_ulanish2(a).getData("SELECT user_id, fio, bolim, jarayon, malumot, vaqti FROM " + Splash.tb_tarixi);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("1", c.getString(0));
        assertEquals("Каримов Алишер", c.getString(1));
        assertEquals(bolim, c.getString(2));
        assertEquals(jarayon, c.getString(3));
        assertEquals(malumot, c.getString(4));
        assertEquals("the history row's time is the document id", doc[0], c.getString(5));
        assertTrue(a.isFinishing());
    }

    @Test
    public void packWireOnSeveralHangers() throws Exception {
        twoHangers();
        Qadoqlash_sim_qoyish a = open(packing(), R.id.btn_ustanovka, Qadoqlash_sim_qoyish.class);
        tickHangers(a, 0, 1);
        assertEquals("В-71;В-72;", chips(a));
        operatorAndShift(a);
        ((EditText) a.findViewById(R.id.edt_izox)).setText(" Тест ");
        save(a);
        assertSaved(a, "77_1^1|1|71#701#П-5#612#600@72#702#П-6#505#500@|1|Тест", "Қадоқлаш бўлими", "Қадоқлаш",
                "Смена -> 1\nҚайси ойна -> 1\nОператор -> Каримов Алишер\nИзох -> Тест");
    }

    @Test
    public void packWireWithoutHangers() throws Exception {
        Qadoqlash_sim_qoyish a = open(packing(), R.id.btn_ustanovka, Qadoqlash_sim_qoyish.class);
        a.findViewById(R.id.btn_vishelka_bez_oyna).performClick();
        choose(a.findViewById(R.id.btn_vishelka_bez), 1);
        assertEquals("Сим 2.0", text(a, R.id.txt_vishelka_bez));
        choose(a.findViewById(R.id.btn_mahsulot), 0);
        assertEquals("Сим 2.0 (П-5)", text(a, R.id.txt_mahsulot));
        assertEquals("600", text(a, R.id.txt_vishelka_qoldiq));
        keypad(a, R.id.edt_netto, "250.5");
        assertEquals("250.5", text(a, R.id.edt_netto));
        assertEquals("349.5", text(a, R.id.txt_qoldiq));
        operatorAndShift(a);
        ((EditText) a.findViewById(R.id.edt_izox)).setText("Тест");
        save(a);
        assertSaved(a, "77_2^1|1|4|73|П-5|250.5|1|Тест", "Қадоқлаш бўлими", "Қадоқлаш",
                "Смена -> 1\nҚайси ойна -> 2\nОператор -> Каримов Алишер\nИзох -> Тест");
    }

    @Test
    public void packingMaterialConsumption() throws Exception {
        QadoqlashYogQuyish a = open(packing(), R.id.btn_rasxod, QadoqlashYogQuyish.class);
        choose(a.findViewById(R.id.btn_stanok), 1);
        assertEquals("Стан-2", text(a, R.id.txt_stanok));
        choose(a.findViewById(R.id.btn_material), 0);
        assertEquals("Мыло", text(a, R.id.txt_material));
        assertEquals("12.5", text(a, R.id.txt_qoldiq));
        keypad(a, R.id.edt_miqdori, "3");
        operatorAndShift(a);
        ((EditText) a.findViewById(R.id.edt_izox)).setText("Тест");
        save(a);
        assertSaved(a, "88_1^7|1|1|13|7|3.0|1|Тест", "Қадоқлаш", "Материал сарфи",
                "Материал -> Мыло\nМиқдори -> 3.0\nСмена -> 1\nОператор -> Каримов Алишер");
    }

    @Test
    public void packingAsksForWhatIsMissingInEachMode() {
        Qadoqlash_sim_qoyish a = open(packing(), R.id.btn_ustanovka, Qadoqlash_sim_qoyish.class);
        View saqlash = a.findViewById(R.id.btn_saqlash);
        saqlash.performClick();
        expectSnackbar(a, "Илтимос вышелка танланг!");

        a.findViewById(R.id.btn_vishelka_bez_oyna).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.layout_vishelka).getVisibility());
        saqlash.performClick();
        expectSnackbar(a, "Илтимос вышелка танланг!");
        a.findViewById(R.id.btn_mahsulot).performClick();
        expectSnackbar(a, "Илтимос станок танланг!");
        a.findViewById(R.id.edt_netto).performClick();
        expectSnackbar(a, "Илтимос махсулот турини танланг!");

        choose(a.findViewById(R.id.btn_vishelka_bez), 0);
        saqlash.performClick();
        expectSnackbar(a, "Илтимос махсулот турини танланг!");
        choose(a.findViewById(R.id.btn_mahsulot), 0);
        saqlash.performClick();
        expectSnackbar(a, "Илтимос оператор танланг!");
        pick(a, R.id.btn_operator, 0);
        saqlash.performClick();
        expectSnackbar(a, "Илтимос смена танланг!");
        assertFalse(a.isFinishing());
    }

    @Test
    public void hangerDialogNeedsATickAndChipsCanBeRemoved() throws Exception {
        twoHangers();
        Qadoqlash_sim_qoyish a = open(packing(), R.id.btn_ustanovka, Qadoqlash_sim_qoyish.class);
        Dialog d = openList(a.findViewById(R.id.btn_vishelka), 2);
        d.findViewById(R.id.btn_saqlash).performClick();
        waitFor("the prompt in the hanger dialog", () -> "Илтимос вышелка танланг!".equals(snackbar(d.getWindow().getDecorView())));
        assertTrue("the dialog stays open", d.isShowing());
        d.findViewById(R.id.btn_close).performClick();

        tickHangers(a, 0, 1);
        assertEquals("В-71;В-72;", chips(a));
        ((RecyclerView) a.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.ibClose).performClick();
        assertEquals("В-72;", chips(a));
    }

    @Test
    public void nettoStaysWithinTheProductRemainder() {
        Qadoqlash_sim_qoyish a = open(packing(), R.id.btn_ustanovka, Qadoqlash_sim_qoyish.class);
        a.findViewById(R.id.btn_vishelka_bez_oyna).performClick();
        choose(a.findViewById(R.id.btn_vishelka_bez), 0);
        choose(a.findViewById(R.id.btn_mahsulot), 0);

        keypad(a, R.id.edt_netto, "0");
        Dialog zero = latestDialog();
        assertTrue(zero.isShowing());
        assertEquals("Илтимос нетто килосини тўғри киритинг!", snackbar(zero.getWindow().getDecorView()));
        zero.dismiss();

        keypad(a, R.id.edt_netto, "600.5");
        Dialog over = latestDialog();
        assertTrue(over.isShowing());
        assertEquals("Илтимос нетто килосини тўғри киритинг!", snackbar(over.getWindow().getDecorView()));
        over.dismiss();
        assertEquals("", text(a, R.id.edt_netto));

        keypad(a, R.id.edt_netto, "600");
        assertEquals("600.0", text(a, R.id.edt_netto));
        assertEquals("0.0", text(a, R.id.txt_qoldiq));
    }

    @Test
    public void materialNeedsAMaterialAPositiveQuantityOperatorAndShift() {
        QadoqlashYogQuyish a = open(packing(), R.id.btn_rasxod, QadoqlashYogQuyish.class);
        View saqlash = a.findViewById(R.id.btn_saqlash);
        saqlash.performClick();
        expectSnackbar(a, "Илтимос материал танланг!");
        Dialog before = latestDialog();
        a.findViewById(R.id.edt_miqdori).performClick();
        expectSnackbar(a, "Илтимос материал танланг!");
        assertSame("no keypad without a material", before, latestDialog());

        choose(a.findViewById(R.id.btn_material), 0);
        saqlash.performClick();
        expectSnackbar(a, "Илтимос миқдорни киритинг!");
        keypad(a, R.id.edt_miqdori, "0");
        Dialog zero = latestDialog();
        assertTrue(zero.isShowing());
        assertEquals("Илтимос миқдорни киритинг!", snackbar(zero.getWindow().getDecorView()));
        zero.dismiss();

        keypad(a, R.id.edt_miqdori, "2.5");
        saqlash.performClick();
        expectSnackbar(a, "Илтимос оператор танланг!");
        pick(a, R.id.btn_operator, 0);
        saqlash.performClick();
        expectSnackbar(a, "Илтимос смена танланг!");
        assertFalse(a.isFinishing());
    }
}
