package com.valmera.gold_valley_zavod.Models;

/**
 * Row model for the operator list: the operator's user_id and name (fio).
 */
public class MalumotRoyhList {
    String Id, Nomi;

    public MalumotRoyhList(String id, String nomi) {
        Id = id;
        Nomi = nomi;
    }

    public String getId() {
        return Id;
    }

    public String getNomi() {
        return Nomi;
    }
}
