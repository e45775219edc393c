/*
 * Holds one row of five strings for XimiyaAdapter. The constructor sets the values, and plain
 * getters and setters change them. No value is checked, so nulls pass through as given.
 */
package com.valmera.gold_valley_zavod.a;

public class XimiyaList {
    /**
     * XimiyaAdapter numbers its rows by list position and never reads this field.
     */
    String Tartib;
    String Ximiya;
    String EdIzm;
    String Postavshik;
    String Pokazatel;

    public XimiyaList(String tartib, String ximiya, String edIzm, String postavshik, String pokazatel) {
        Tartib = tartib;
        Ximiya = ximiya;
        EdIzm = edIzm;
        Postavshik = postavshik;
        Pokazatel = pokazatel;
    }

    public String getTartib() {
        return Tartib;
    }

    public void setTartib(String tartib) {
        Tartib = tartib;
    }

    public String getXimiya() {
        return Ximiya;
    }

    public void setXimiya(String ximiya) {
        Ximiya = ximiya;
    }

    public String getEdIzm() {
        return EdIzm;
    }

    public void setEdIzm(String edIzm) {
        EdIzm = edIzm;
    }

    public String getPostavshik() {
        return Postavshik;
    }

    public void setPostavshik(String postavshik) {
        Postavshik = postavshik;
    }

    public String getPokazatel() {
        return Pokazatel;
    }

    public void setPokazatel(String pokazatel) {
        Pokazatel = pokazatel;
    }
}
