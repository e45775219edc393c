/*
 * Static values read directly by other classes: a server host, a database name and login, the
 * version the screens display, several strings for naming files and paths, and a long table of
 * short code strings grouped by name prefix. Nothing here is computed. The final String fields are
 * compile-time constants that Java inlines into the classes using them, so changing one means
 * recompiling those users. The non-final fields can be reassigned at runtime by any code.
 */
package com.valmera.gold_valley_zavod;

public class q_r_l_c {
    /**
     * Host and database login are fixed at build time, so pointing the app at another server means
     * rebuilding it.
     */
    public static final String IP_ADDRESS = "203.0.113.10";
    public static final String DATABASE = "Gold_valley_app";
    public static final String DB_LOGIN = "sa";
    public static final String DB_PAROL = "DB_PASSWORD_PLACEHOLDER";
    /**
     * Unlike the codes below, these fields are not final, so they can change at runtime and are
     * not inlined.
     */
    public static String down_kod = "down_kod";
    public static String i_gs = "i_gs";
    public static String s_h_p_i_m = "z_p_r_i_d";
    // kodlar
    public static final String vxodnoy_sklad = "0_1";
    public static final String vxodnoy_katanka = "0_2";
    public static final String vxodnoy_proizvoditel = "0_3";
    public static final String vxodnoy_partiya_proizvoditel = "0_4";
    public static final String vxodnoy_marka = "0_5";
    public static final String vxodnoy_vozvrat = "0_6";
    public static final String vxodnoy_saqlash = "00_1";
    public static final String laboratoriya_vishelka_volocheniya = "6_1";
    public static final String laboratoriya_makro_volocheniya = "6_2";
    public static final String laboratoriya_vishelka_pech = "6_3";
    public static final String laboratoriya_makro_pech = "6_4";
    public static final String laboratoriya_vishelka_skinfast = "6_5";
    public static final String laboratoriya_makro_skinfast = "6_6";
    public static final String laboratoriya_volocheniya_saqlash = "66_1";
    public static final String laboratoriya_pech_saqlash = "66_2";
    public static final String laboratoriya_skinfast_saqlash = "66_3";
    public static final String volocheniya_sim_qoyish = "11_1";
    public static final String volocheniya_mahsulot_chiqarish = "11_2";
    public static final String volocheniya_sim_qaytarish = "11_3";
    public static final String volocheniya_artikul = "1_3";
    public static final String qadoqlash_vishelka = "7_1";
    public static final String qadoqlash_vishelka_bez = "7_2";
    public static final String qadoqlash_mahsulot_bez = "7_3";
    public static final String volocheniya_bosh_stanok = "1_1";
    public static final String volocheniya_katanka = "1_2";
    public static final String volocheniya_band_stanok = "1_4";
    public static final String volocheniya_mahsulot = "1_5";
    public static final String volocheniya_laboratoriya_katanka = "1_6";
    public static final String volocheniya_laboratoriya_artikul = "1_7";
    public static final String volocheniya_artikul_mahsulot = "1_9";
    /**
     * The etap_ values are single-digit strings, each different from the others.
     */
    public static final String etap_volocheniya = "1";
    public static final String pech_sim_qoyish = "22_1";
    public static final String pech_mahsulot = "22_2";
    public static final String pech_bosh_stanok = "2_1";
    public static final String pech_katanka = "2_2";
    public static final String pech_upakovka_sklad = "2_4";
    public static final String pech_artikul = "2_3";
    public static final String pech_band_katanka = "2_5";
    public static final String pech_band_artikul = "2_6";
    public static final String pech_laboratoriya_katanka = "2_7";
    public static final String pech_laboratoriya_artikul = "2_8";
    public static final String pech_bosh_vishelka = "2_9";
    /**
     * Holds the same "2_8" as pech_laboratoriya_artikul, so an equals test cannot tell the two
     * apart.
     */
    public static final String pech_band_vishelka = "2_8";
    public static final String etap_pech = "2";
    public static final String rasxod_stanok = "8_1";
    public static final String rasxod_material = "8_2";
    public static final String rasxod_qilish = "88_1";
    public static final String etap_laboratoriya = "3";
    public static final String fosfat_sim_qoyish = "33_1";
    public static final String fosfat_mahsulot = "33_2";
    public static final String fosfat_katanka = "3_1";
    public static final String fosfat_artikul = "3_2";
    public static final String fosfat_xuklar = "3_3";
    public static final String fosfat_band_xuklar = "3_4";
    /**
     * Holds the same "3_4" as fosfat_band_xuklar, so each matches the other in any comparison.
     */
    public static final String fosfat_bosh_vishelka = "3_4";
    public static final String etap_fosfat = "4";
    public static final String galvanika_sim_qoyish = "44_1";
    public static final String galvanika_mahsulot = "44_2";
    public static final String galvanika_vishelka = "4_1";
    public static final String galvanika_bosh_stanok = "4_2";
    public static final String galvanika_band_mahsulot = "4_3";
    public static final String etap_galvanika = "6";
    public static final String skinfast_vishelka = "5_1";
    public static final String skinfast_bosh_stanok = "5_2";
    public static final String skinfast_band_mahsulot = "5_3";
    /**
     * This field and the next two reuse "5_1", "5_2" and "5_3", the values already held by
     * skinfast_vishelka, skinfast_bosh_stanok and skinfast_band_mahsulot.
     */
    public static final String skinfast_katanka = "5_1";
    public static final String skinfast_artikul = "5_2";
    public static final String skinfast_band_katanka = "5_3";
    public static final String skinfast_band_artikul = "5_4";
    public static final String skinfast_band_stanok = "5_5";
    public static final String qadoqlash_saqlash_besh = "77_2";
    /**
     * Holds the same "5_5" as skinfast_band_stanok.
     */
    public static final String skinfast_chiqadigan_mahsulot = "5_5";
    public static final String skinfast_band_yoki_bosh_vishelka = "5_6";
    public static final String skinfast_qaytadigan_vishelka = "5_7";
    public static final String skinfast_sim_qoyish = "55_1";
    public static final String skinfast_mahsulot = "55_2";
    public static final String skinfast_sim_qaytarish = "55_3";
    public static final String vishelka_almashtirish_1 = "9_1";
    public static final String vishelka_almashtirish_2 = "9_2";
    public static final String vishelka_almashtirish_saqlash = "99_1";
    public static final String qadoqlash_saqlash = "77_1";
    public static final String etap_skinfast = "5";
    public static final String etap_qadoqlash = "7";

    /**
     * Shown through "Versiya: %s", for example "Versiya: 7.3". It is mutable, so a runtime change
     * reaches only screens created after it.
     */
    public static String version = "7.3";
    /**
     * The fields below hold a name, a file name with Android's apk extension, the ".php" extension
     * and a path segment ending in a slash, and they are joined wherever they are used.
     */
    public static String get_version = "gt_version";
    public static String app_nomi = "app.apk";
    public static String p_s = ".php";
    public static String app_url ="app/";
}
