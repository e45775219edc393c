/*
 * Holds one history row as eight strings (Id, Vaqti, User_id, Fio, Bolim, Jarayon, Malumot,
 * Tartib). They are set in the constructor and read or replaced through plain getters and setters,
 * and no field is checked, so any of them may be null.
 */
package com.valmera.gold_valley_zavod.d;

public class Tarix_list {
    /**
     * Tartib is not a database column: Tarix_oyna fills it from a counter as text, giving each row
     * its number in display order.
     */
    String Id,Vaqti, User_id, Fio, Bolim, Jarayon, Malumot, Tartib;

    /**
     * Vaqti is the second argument, before user_id, although the history query reads vaqti as its
     * last column, so callers must reorder the values.
     */
    public Tarix_list(String id, String vaqti, String user_id, String fio, String bolim, String jarayon, String malumot, String tartib) {
        Id = id;
        Vaqti = vaqti;
        User_id = user_id;
        Fio = fio;
        Bolim = bolim;
        Jarayon = jarayon;
        Malumot = malumot;
        Tartib = tartib;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getVaqti() {
        return Vaqti;
    }

    public void setVaqti(String vaqti) {
        Vaqti = vaqti;
    }

    public String getUser_id() {
        return User_id;
    }

    public void setUser_id(String user_id) {
        User_id = user_id;
    }

    public String getFio() {
        return Fio;
    }

    public void setFio(String fio) {
        Fio = fio;
    }

    public String getBolim() {
        return Bolim;
    }

    public void setBolim(String bolim) {
        Bolim = bolim;
    }

    public String getJarayon() {
        return Jarayon;
    }

    public void setJarayon(String jarayon) {
        Jarayon = jarayon;
    }

    public String getMalumot() {
        return Malumot;
    }

    public void setMalumot(String malumot) {
        Malumot = malumot;
    }

    public String getTartib() {
        return Tartib;
    }

    public void setTartib(String tartib) {
        Tartib = tartib;
    }
}
