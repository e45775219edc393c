/*
 * Holds one row of string data used by the list adapter and related screens, with an id, name,
 * wire data, article, weights, machine, remainder and a checked flag. The many constructors fill
 * different subsets of these fields, and any field a constructor leaves out stays null until a
 * setter assigns it. Two getters derive values instead of returning a field. getNetto falls back
 * from net weight to the remainder and then to "0", and getVishelkaQoldiq falls back from gross
 * weight to tare. getVishelkaQoshimchaInfo combines name, net weight, wire name and article into
 * two display lines.
 */
package com.valmera.gold_valley_zavod.volocheniya;

public class Volocheniya_stanok_list {
     /**
      * Weights and the remainder are kept as strings as given, with no numeric parsing anywhere in
      * this class.
      */
     String Id,Nomi;
     String Katanka_id,Katanka_nomi;
     String Artikul_id,Artikul;
     String Tarasi,Brutto,Netto;
     String Stanok_id,Stanok_nomi;
     /**
      * Defaults to false under every constructor; only setChecked changes it.
      */
     boolean IsChecked;
     String Qoldiq;

     public String getArtikul_id() {
          return Artikul_id;
     }

     public void setArtikul_id(String artikul_id) {
          Artikul_id = artikul_id;
     }

     public boolean isChecked() {
          return IsChecked;
     }

     public void setChecked(boolean checked) {
          IsChecked = checked;
     }

     /**
      * Every parameter is a String, so Java picks a constructor only by argument count. Callers
      * must pass values in exactly the positional order of the chosen overload.
      */
     public Volocheniya_stanok_list(String id, String nomi, String katanka_id, String katanka_nomi, String artikul_id, String artikul, String tarasi, String brutto, String netto, String stanok_id, String stanok_nomi) {
          Id = id;
          Nomi = nomi;
          Katanka_id = katanka_id;
          Katanka_nomi = katanka_nomi;
          Artikul_id = artikul_id;
          Artikul = artikul;
          Tarasi = tarasi;
          Brutto = brutto;
          Netto = netto;
          Stanok_id = stanok_id;
          Stanok_nomi = stanok_nomi;
     }

     /**
      * The ten-argument form matches the eleven-argument one except that it leaves Artikul_id
      * null.
      */
     public Volocheniya_stanok_list(String id, String nomi, String katanka_id, String katanka_nomi, String artikul, String tarasi, String brutto, String netto, String stanok_id, String stanok_nomi) {
          Id = id;
          Nomi = nomi;
          Katanka_id = katanka_id;
          Katanka_nomi = katanka_nomi;
          Artikul = artikul;
          Tarasi = tarasi;
          Brutto = brutto;
          Netto = netto;
          Stanok_id = stanok_id;
          Stanok_nomi = stanok_nomi;
     }

     /**
      * The eight-argument form skips Artikul_id and the machine fields. The nine-argument form
      * below adds only Artikul_id.
      */
     public Volocheniya_stanok_list(String id, String nomi, String katanka_id, String katanka_nomi, String artikul, String tarasi, String brutto, String netto) {
          Id = id;
          Nomi = nomi;
          Katanka_id = katanka_id;
          Katanka_nomi = katanka_nomi;
          Artikul = artikul;
          Tarasi = tarasi;
          Brutto = brutto;
          Netto = netto;
     }

     public Volocheniya_stanok_list(String id, String nomi, String katanka_id, String katanka_nomi, String artikul_id, String artikul, String tarasi, String brutto, String netto) {
          Id = id;
          Nomi = nomi;
          Katanka_id = katanka_id;
          Katanka_nomi = katanka_nomi;
          Artikul_id = artikul_id;
          Artikul = artikul;
          Tarasi = tarasi;
          Brutto = brutto;
          Netto = netto;
     }

     /**
      * The seven-argument form sets the remainder but no weights, so getNetto returns this
      * remainder whenever Netto is unset.
      */
     public Volocheniya_stanok_list(String id, String nomi, String katanka_id, String katanka_nomi, String artikul_id, String artikul, String qoldiq) {
          Id = id;
          Nomi = nomi;
          Katanka_id = katanka_id;
          Katanka_nomi = katanka_nomi;
          Artikul_id = artikul_id;
          Artikul = artikul;
          Qoldiq = qoldiq;
     }

     public Volocheniya_stanok_list(String id, String nomi,  String katanka_id, String katanka_nomi, String artikul, String qoldiq) {
          Id = id;
          Nomi = nomi;
          Katanka_id = katanka_id;
          Katanka_nomi = katanka_nomi;
          Artikul = artikul;
          Qoldiq = qoldiq;
     }

     /**
      * The three-argument form sets only id, name and remainder, leaving the wire, weight and
      * machine fields null.
      */
     public Volocheniya_stanok_list(String id, String nomi, String qoldiq) {
          Id = id;
          Nomi = nomi;
          Qoldiq = qoldiq;
     }

     /**
      * The third argument here is Katanka_id and the fifth is tare. In the four-argument overload
      * below, the third argument is tare and the fourth is the remainder.
      */
     public Volocheniya_stanok_list(String id, String nomi, String katanka_id, String katanka_nomi, String tarasi) {
          Id = id;
          Nomi = nomi;
          Katanka_id = katanka_id;
          Katanka_nomi = katanka_nomi;
          Tarasi = tarasi;
     }

     public Volocheniya_stanok_list(String id, String nomi, String tara, String qoldiq) {
          Id = id;
          Nomi = nomi;
          Tarasi = tara;
          Qoldiq = qoldiq;
     }

     public String getStanok_id() {
          return Stanok_id;
     }

     public void setStanok_id(String stanok_id) {
          Stanok_id = stanok_id;
     }

     public String getStanok_nomi() {
          return Stanok_nomi;
     }

     public void setStanok_nomi(String stanok_nomi) {
          Stanok_nomi = stanok_nomi;
     }

     public String getTarasi() {
          return Tarasi;
     }

     public void setTarasi(String tarasi) {
          Tarasi = tarasi;
     }

     public String getBrutto() {
          return Brutto;
     }

     public void setBrutto(String brutto) {
          Brutto = brutto;
     }

     public String getNetto() {
          // Null and "" are treated alike at each step. With Netto "", Qoldiq "7" the result is
          // "7"; with both null or empty it is "0", so callers never receive null.
          if (Netto!=null && !Netto.equals("")){
               return Netto;
          }else if (getQoldiq()!=null && !getQoldiq().equals("")){
               return Qoldiq;
          }else return "0";
     }

     public void setNetto(String netto) {
          Netto = netto;
     }

     public String getQoldiq() {
          return Qoldiq;
     }
     public String getVishelkaQoldiq(){
          // Returns Brutto when it is non-empty, otherwise Tarasi even if that is null: Brutto ""
          // and Tarasi "2" gives "2".
          if (Brutto!=null && !Brutto.equals("")){
               return Brutto;
          }else{
               return Tarasi;
          }
     }
     public void setQoldiq(String qoldiq) {
          Qoldiq = qoldiq;
     }

     /**
      * Leaves every string field null and the checked flag false, for callers that fill the row
      * through setters.
      */
     public Volocheniya_stanok_list() {
     }

     public Volocheniya_stanok_list(String id, String nomi) {
          Id = id;
          Nomi = nomi;
     }

     public String getId() {
          return Id;
     }

     public void setId(String id) {
          Id = id;
     }

     public String getNomi() {
          return Nomi;
     }

     public void setNomi(String nomi) {
          Nomi = nomi;
     }

     public String getKatanka_id() {
          return Katanka_id;
     }

     public void setKatanka_id(String katanka_id) {
          Katanka_id = katanka_id;
     }

     public String getKatanka_nomi() {
          return Katanka_nomi;
     }

     public void setKatanka_nomi(String katanka_nomi) {
          Katanka_nomi = katanka_nomi;
     }

     public String getArtikul() {
          return Artikul;
     }

     public void setArtikul(String artikul) {
          Artikul = artikul;
     }
     public String getVishelkaQoshimchaInfo(){
          // For name "K-12", netto "35.4", wire "W-6.5" and article "A1" this yields "K-12 (35.4
          // кг)" followed by a line break and "W-6.5 (A1)"; unset string fields appear as "null".
          String rs=String.format("%s (%s кг)\n%s (%s)",getNomi(),getNetto(),getKatanka_nomi(),getArtikul());
          return rs;
     }
}
