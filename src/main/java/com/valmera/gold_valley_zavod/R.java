package com.valmera.gold_valley_zavod;

public final class R {
    private R() {
    }

    public static final class anim {
        public static int shake_anim = 0x7f020026;

        private anim() {
        }
    }

    public static final class color {
        public static int bosh_orqa = 0x7f050021;
        public static int btn_pl_rangi = 0x7f050028;
        public static int colorAccent = 0x7f05002f;
        public static int colorPrimary = 0x7f050030;
        public static int colorPrimary2 = 0x7f050031;
        public static int colorPrimaryDark = 0x7f050032;
        public static int ic_launcher_background = 0x7f050085;
        public static int layout_orqa = 0x7f050086;
        public static int parol_rangi = 0x7f050314;
        public static int parol_rangi2 = 0x7f050315;
        public static int spinner_orqasi = 0x7f050324;
        public static int text_color = 0x7f05032b;

        private color() {
        }
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 0x7f060051;
        public static int activity_vertical_margin = 0x7f060052;
        public static int item_space = 0x7f0600a2;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int bm_logo = 0x7f07007a;
        public static int btn_gen_kirish = 0x7f07007f;
        public static int btn_kirish_shope = 0x7f070080;
        public static int btn_parol = 0x7f070081;
        public static int btn_pl = 0x7f070082;
        public static int btn_saqlash = 0x7f070087;
        public static int btn_tekshirish_shope = 0x7f070088;
        public static int bunker_icon = 0x7f070089;
        public static int check_usadka = 0x7f07008a;
        public static int check_usadka_tanlangan = 0x7f07008b;
        public static int cursor_shope = 0x7f07009f;
        public static int edt_sozlama_shope = 0x7f0700a5;
        public static int empty_dot = 0x7f0700a6;
        public static int filled_dot = 0x7f0700a7;
        public static int fosfat = 0x7f0700a8;
        public static int galvanika = 0x7f0700a9;
        public static int geo = 0x7f0700aa;
        public static int help = 0x7f0700ad;
        public static int hook = 0x7f0700ae;
        public static int ic_baseline_error_24 = 0x7f0700b0;
        public static int ic_info_outline_black_24dp = 0x7f0700b3;
        public static int ic_izminit = 0x7f0700b4;
        public static int ic_izminit_iz = 0x7f0700b5;
        public static int ic_launcher_background = 0x7f0700b7;
        public static int ic_launcher_foreground = 0x7f0700b8;
        public static int ic_search_black_24dp = 0x7f0700c1;
        public static int ic_sozlama_close = 0x7f0700c2;
        public static int ic_wifi_false = 0x7f0700c3;
        public static int ic_wifi_true = 0x7f0700c4;
        public static int icon_back = 0x7f0700c5;
        public static int icon_bunker = 0x7f0700c6;
        public static int icon_close = 0x7f0700c7;
        public static int icon_closed = 0x7f0700c8;
        public static int icon_download = 0x7f0700c9;
        public static int icon_filter = 0x7f0700ca;
        public static int icon_labor = 0x7f0700cb;
        public static int icon_qoldiq = 0x7f0700cc;
        public static int icon_tarix = 0x7f0700cd;
        public static int icon_update = 0x7f0700ce;
        public static int icon_upload = 0x7f0700cf;
        public static int icon_vaqti = 0x7f0700d0;
        public static int icon_yangi_vers = 0x7f0700d1;
        public static int katanka = 0x7f0700d2;
        public static int loading = 0x7f0700d3;
        public static int lock = 0x7f0700d4;
        public static int logo = 0x7f0700d5;
        public static int mahsulot = 0x7f0700e1;
        public static int material = 0x7f0700e2;
        public static int minus_icon = 0x7f0700ed;
        public static int operator = 0x7f070120;
        public static int path = 0x7f070121;
        public static int pech = 0x7f070122;
        public static int phone = 0x7f070123;
        public static int plus_icon = 0x7f070124;
        public static int radio_1_smena = 0x7f070125;
        public static int radio_1_smena_tanlangan = 0x7f070126;
        public static int radio_2_smena = 0x7f070127;
        public static int radio_2_smena_tanlangan = 0x7f070128;
        public static int radio_3_smena = 0x7f070129;
        public static int radio_3_smena_tanlangan = 0x7f07012a;
        public static int rezba = 0x7f07012b;
        public static int rounded = 0x7f07012c;
        public static int rounded_blue = 0x7f07012d;
        public static int rounded_red = 0x7f07012e;
        public static int shtrix = 0x7f07012f;
        public static int sim_qoy = 0x7f070130;
        public static int unnamed = 0x7f070134;
        public static int upakovka = 0x7f070135;
        public static int vector_cancel_24dp = 0x7f070136;
        public static int vector_cancel_white_24dp = 0x7f070137;
        public static int veshilka = 0x7f070138;
        public static int volocheniya = 0x7f070139;
        public static int web = 0x7f07013a;

        private drawable() {
        }
    }

    public static final class font {
        public static int roboto_bold = 0x7f080000;
        public static int roboto_bold2 = 0x7f080001;
        public static int roboto_medium = 0x7f080002;
        public static int roboto_medium2 = 0x7f080003;

        private font() {
        }
    }

    public static final class id {
        public static int btn_about = 0x7f090064;
        public static int btn_add = 0x7f090065;
        public static int btn_artikul = 0x7f090066;
        public static int btn_besh = 0x7f090067;
        public static int btn_bir = 0x7f090068;
        public static int btn_check_connect = 0x7f090069;
        public static int btn_close = 0x7f09006a;
        public static int btn_delete = 0x7f09006b;
        public static int btn_dialog_close = 0x7f09006c;
        public static int btn_dialog_edit_info = 0x7f09006d;
        public static int btn_download = 0x7f09006e;
        public static int btn_fosfat = 0x7f09006f;
        public static int btn_galvanika = 0x7f090070;
        public static int btn_ikki = 0x7f090071;
        public static int btn_katanka = 0x7f090072;
        public static int btn_laboratoriya = 0x7f090073;
        public static int btn_lock = 0x7f090074;
        public static int btn_macrostruktura = 0x7f090075;
        public static int btn_mahsulot = 0x7f090076;
        public static int btn_mahsulot2 = 0x7f090077;
        public static int btn_marka = 0x7f090078;
        public static int btn_material = 0x7f090079;
        public static int btn_nol = 0x7f09007a;
        public static int btn_nuqta = 0x7f09007b;
        public static int btn_ochirish = 0x7f09007c;
        public static int btn_ok = 0x7f09007d;
        public static int btn_olti = 0x7f09007e;
        public static int btn_operator = 0x7f09007f;
        public static int btn_ortga = 0x7f090080;
        public static int btn_partiya = 0x7f090081;
        public static int btn_pech = 0x7f090082;
        public static int btn_proizvoditel = 0x7f090083;
        public static int btn_qadoqlash = 0x7f090084;
        public static int btn_qayerga = 0x7f090085;
        public static int btn_qaytarish = 0x7f090086;
        public static int btn_rasxod = 0x7f090087;
        public static int btn_sakkiz = 0x7f090088;
        public static int btn_saqlash = 0x7f090089;
        public static int btn_save = 0x7f09008a;
        public static int btn_skinfast = 0x7f09008b;
        public static int btn_smena = 0x7f09008c;
        public static int btn_smena_1 = 0x7f09008d;
        public static int btn_smena_2 = 0x7f09008e;
        public static int btn_smena_3 = 0x7f09008f;
        public static int btn_stanok = 0x7f090090;
        public static int btn_tarix = 0x7f090091;
        public static int btn_toqqiz = 0x7f090092;
        public static int btn_tort = 0x7f090093;
        public static int btn_uch = 0x7f090094;
        public static int btn_upload = 0x7f090095;
        public static int btn_ustanovka = 0x7f090096;
        public static int btn_vishelka = 0x7f090097;
        public static int btn_vishelka_1 = 0x7f090098;
        public static int btn_vishelka_2 = 0x7f090099;
        public static int btn_vishelka_3 = 0x7f09009a;
        public static int btn_vishelka_4 = 0x7f09009b;
        public static int btn_vishelka_alishtirish = 0x7f09009c;
        public static int btn_vishelka_bez = 0x7f09009d;
        public static int btn_vishelka_bez_oyna = 0x7f09009e;
        public static int btn_vishelka_oyna = 0x7f09009f;
        public static int btn_volocheniya = 0x7f0900a0;
        public static int btn_vozvrat = 0x7f0900a1;
        public static int btn_vxodnoy_control = 0x7f0900a2;
        public static int btn_x = 0x7f0900a3;
        public static int btn_xuk = 0x7f0900a4;
        public static int btn_xuk1 = 0x7f0900a5;
        public static int btn_xuk2 = 0x7f0900a6;
        public static int btn_xuk3 = 0x7f0900a7;
        public static int btn_xuk4 = 0x7f0900a8;
        public static int btn_yetti = 0x7f0900a9;
        public static int check_bolindi = 0x7f0900b7;
        public static int check_tanlandi = 0x7f0900b8;
        public static int check_tugadimi = 0x7f0900b9;
        public static int container = 0x7f0900c7;
        public static int edt_brak = 0x7f0900f8;
        public static int edt_brinell = 0x7f0900f9;
        public static int edt_brutto = 0x7f0900fa;
        public static int edt_contraction = 0x7f0900fb;
        public static int edt_database_name = 0x7f0900fc;
        public static int edt_ed_izm = 0x7f0900fd;
        public static int edt_elongation = 0x7f0900fe;
        public static int edt_ip_adress = 0x7f0900ff;
        public static int edt_izox = 0x7f090100;
        public static int edt_kalit = 0x7f090101;
        public static int edt_kod = 0x7f090102;
        public static int edt_login_s = 0x7f090103;
        public static int edt_miqdori = 0x7f090104;
        public static int edt_netto = 0x7f090105;
        public static int edt_nomer_partiya = 0x7f090106;
        public static int edt_nomer_provok = 0x7f090107;
        public static int edt_nomer_rulon = 0x7f090108;
        public static int edt_otxod = 0x7f090109;
        public static int edt_parol_s = 0x7f09010a;
        public static int edt_pokazatel = 0x7f09010b;
        public static int edt_pokazatel_postavshik = 0x7f09010c;
        public static int edt_qaytgan_sim = 0x7f09010d;
        public static int edt_search = 0x7f09010e;
        public static int edt_tara = 0x7f09010f;
        public static int edt_ultimate = 0x7f090110;
        public static int edt_ximiya = 0x7f090111;
        public static int edt_xuk_netto1 = 0x7f090112;
        public static int edt_xuk_netto2 = 0x7f090113;
        public static int edt_xuk_netto3 = 0x7f090114;
        public static int edt_xuk_netto4 = 0x7f090115;
        public static int gridView = 0x7f090135;
        public static int ibClose = 0x7f09013f;
        public static int image_bir = 0x7f090147;
        public static int image_ikki = 0x7f090148;
        public static int image_tort = 0x7f090149;
        public static int image_uch = 0x7f09014a;
        public static int layout = 0x7f090156;
        public static int layout_1 = 0x7f090157;
        public static int layout_2 = 0x7f090158;
        public static int layout_3 = 0x7f090159;
        public static int layout_4 = 0x7f09015a;
        public static int layout_boglama = 0x7f09015b;
        public static int layout_bolindi = 0x7f09015c;
        public static int layout_bolingan = 0x7f09015d;
        public static int layout_brutto = 0x7f09015e;
        public static int layout_eski = 0x7f09015f;
        public static int layout_qoldiq = 0x7f090160;
        public static int layout_vishelka = 0x7f090161;
        public static int layout_vishelka_bez = 0x7f090162;
        public static int listView = 0x7f09016b;
        public static int recyclerView = 0x7f0901e3;
        public static int swipeView = 0x7f090229;
        public static int tvName = 0x7f090258;
        public static int txt_artikul = 0x7f090259;
        public static int txt_artikul_1 = 0x7f09025a;
        public static int txt_artikul_2 = 0x7f09025b;
        public static int txt_artikul_3 = 0x7f09025c;
        public static int txt_artikul_4 = 0x7f09025d;
        public static int txt_barcha_vishelka = 0x7f09025e;
        public static int txt_bolim = 0x7f09025f;
        public static int txt_bosh_qoldiq = 0x7f090260;
        public static int txt_brutto = 0x7f090261;
        public static int txt_brutto_qoldiq = 0x7f090262;
        public static int txt_ed_izm = 0x7f090263;
        public static int txt_fio = 0x7f090264;
        public static int txt_gen_boshi = 0x7f090265;
        public static int txt_izox = 0x7f090266;
        public static int txt_jarayon = 0x7f090267;
        public static int txt_katanka = 0x7f090268;
        public static int txt_katanka_1 = 0x7f090269;
        public static int txt_katanka_2 = 0x7f09026a;
        public static int txt_katanka_3 = 0x7f09026b;
        public static int txt_katanka_4 = 0x7f09026c;
        public static int txt_katanka_qoldiq = 0x7f09026d;
        public static int txt_macrostruktura = 0x7f09026e;
        public static int txt_mahsulot = 0x7f09026f;
        public static int txt_mahsulot2 = 0x7f090270;
        public static int txt_malumot = 0x7f090271;
        public static int txt_marka = 0x7f090272;
        public static int txt_material = 0x7f090273;
        public static int txt_netto = 0x7f090274;
        public static int txt_netto_1 = 0x7f090275;
        public static int txt_netto_2 = 0x7f090276;
        public static int txt_netto_3 = 0x7f090277;
        public static int txt_netto_4 = 0x7f090278;
        public static int txt_nomi = 0x7f090279;
        public static int txt_operator = 0x7f09027a;
        public static int txt_otxod = 0x7f09027b;
        public static int txt_oxirgi_qoldiq = 0x7f09027c;
        public static int txt_oyna_nomi = 0x7f09027d;
        public static int txt_partiya = 0x7f09027e;
        public static int txt_pokazatel = 0x7f09027f;
        public static int txt_pokazatel_postavshik = 0x7f090280;
        public static int txt_proizvoditel = 0x7f090281;
        public static int txt_qoldiq = 0x7f090282;
        public static int txt_stanok = 0x7f090283;
        public static int txt_stanok_netto = 0x7f090284;
        public static int txt_strushka = 0x7f090285;
        public static int txt_tara = 0x7f090286;
        public static int txt_tartib = 0x7f090287;
        public static int txt_text = 0x7f090288;
        public static int txt_vaqti = 0x7f090289;
        public static int txt_versiya = 0x7f09028a;
        public static int txt_vishelka = 0x7f09028b;
        public static int txt_vishelka_1 = 0x7f09028c;
        public static int txt_vishelka_2 = 0x7f09028d;
        public static int txt_vishelka_3 = 0x7f09028e;
        public static int txt_vishelka_4 = 0x7f09028f;
        public static int txt_vishelka_bez = 0x7f090290;
        public static int txt_vishelka_qoldiq = 0x7f090291;
        public static int txt_vishelka_tara = 0x7f090292;
        public static int txt_vozvrat = 0x7f090293;
        public static int txt_ximiya = 0x7f090294;
        public static int txt_xuk = 0x7f090295;
        public static int txt_xuk1 = 0x7f090296;
        public static int txt_xuk2 = 0x7f090297;
        public static int txt_xuk3 = 0x7f090298;
        public static int txt_xuk4 = 0x7f090299;
        public static int txt_xuk_netto = 0x7f09029a;
        public static int viewGif = 0x7f0902a1;
        public static int wifi_true_false = 0x7f0902ac;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_asosiy_oyna = 0x7f0c001c;
        public static int activity_dastur_haqida = 0x7f0c001d;
        public static int activity_dialog_sozlama = 0x7f0c001e;
        public static int activity_fosfat_mahsulot = 0x7f0c001f;
        public static int activity_fosfat_oyna = 0x7f0c0020;
        public static int activity_fosfat_ustanovka = 0x7f0c0021;
        public static int activity_fosfat_yog_quyish = 0x7f0c0022;
        public static int activity_g_n_r_t_s_y_o_c = 0x7f0c0023;
        public static int activity_galvanika_mahsulot = 0x7f0c0024;
        public static int activity_galvanika_oyna = 0x7f0c0025;
        public static int activity_galvanika_ustanovka = 0x7f0c0026;
        public static int activity_galvanika_yog_quyish = 0x7f0c0027;
        public static int activity_laboratoriya_pech = 0x7f0c0028;
        public static int activity_laboratoriya_skinfast = 0x7f0c0029;
        public static int activity_laboratoriya_volocheniya = 0x7f0c002a;
        public static int activity_laborotoriya_page = 0x7f0c002b;
        public static int activity_laborotoriya_yog_quyish = 0x7f0c002c;
        public static int activity_parol_oyna = 0x7f0c002d;
        public static int activity_pech_mahsulot = 0x7f0c002e;
        public static int activity_pech_oyna = 0x7f0c002f;
        public static int activity_pech_ustanovka = 0x7f0c0030;
        public static int activity_pech_yog_quyish = 0x7f0c0031;
        public static int activity_qadoqlash_oyna = 0x7f0c0032;
        public static int activity_qadoqlash_sim_qoyish = 0x7f0c0033;
        public static int activity_qadoqlash_yog_quyish = 0x7f0c0034;
        public static int activity_skinfast_mahsulot = 0x7f0c0035;
        public static int activity_skinfast_oyna = 0x7f0c0036;
        public static int activity_skinfast_sim_qaytarish = 0x7f0c0037;
        public static int activity_skinfast_ustanovka = 0x7f0c0038;
        public static int activity_skinfast_yog_quyish = 0x7f0c0039;
        public static int activity_splash = 0x7f0c003a;
        public static int activity_tarix_oyna = 0x7f0c003b;
        public static int activity_vishelka_almashtirish = 0x7f0c003c;
        public static int activity_volocheniya_mahsulot = 0x7f0c003d;
        public static int activity_volocheniya_oyna = 0x7f0c003e;
        public static int activity_volocheniya_sim_qaytarish = 0x7f0c003f;
        public static int activity_volocheniya_ustanovka = 0x7f0c0040;
        public static int activity_volocheniya_yog_quyish = 0x7f0c0041;
        public static int activity_vxodnoy_control = 0x7f0c0042;
        public static int activity_yangilash_oyna = 0x7f0c0043;
        public static int dialog_bosh_stanok = 0x7f0c0054;
        public static int dialog_error = 0x7f0c0055;
        public static int dialog_kraska = 0x7f0c0056;
        public static int dialog_partiya_add = 0x7f0c0057;
        public static int dialog_raqam = 0x7f0c0058;
        public static int dialog_royh = 0x7f0c0059;
        public static int dialog_royh_sim_veshilkalik = 0x7f0c005a;
        public static int dialog_saqlash_sorov = 0x7f0c005b;
        public static int dialog_saqlash_sorov2 = 0x7f0c005c;
        public static int dialog_simlar = 0x7f0c005d;
        public static int dialog_vishelka = 0x7f0c005e;
        public static int dialog_vishelka_tanlash = 0x7f0c005f;
        public static int dialog_ximiya_add = 0x7f0c0060;
        public static int item_chip = 0x7f0c0061;
        public static int item_katanka = 0x7f0c0062;
        public static int item_royh = 0x7f0c0063;
        public static int item_sim = 0x7f0c0064;
        public static int item_sim_vishelkalik = 0x7f0c0065;
        public static int item_stanok_fosfat = 0x7f0c0066;
        public static int item_stanok_galvanika = 0x7f0c0067;
        public static int item_stanok_pech = 0x7f0c0068;
        public static int item_stanok_skinfast = 0x7f0c0069;
        public static int item_stanok_volocheniya = 0x7f0c006a;
        public static int item_tarix = 0x7f0c006b;
        public static int item_vishelka = 0x7f0c006c;
        public static int item_vishelka_tanlash = 0x7f0c006d;
        public static int item_ximiya = 0x7f0c006e;
        public static int prog_dialog = 0x7f0c00a8;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0e0000;
        public static int ic_launcher_foreground = 0x7f0e0001;
        public static int ic_launcher_round = 0x7f0e0002;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int low_battery = 0x7f100000;

        private raw() {
        }
    }

    public static final class string {
        public static int aloqani_tekshir = 0x7f11001b;
        public static int app_name = 0x7f11001d;
        public static int asosiy_oyna_nomi = 0x7f11001f;
        public static int kalit_soz = 0x7f110044;
        public static int kod = 0x7f110045;
        public static int mal_topilmadi = 0x7f110056;
        public static int malumot_yuklanmoqda = 0x7f110057;
        public static int muvoff_tekshirildi = 0x7f1100ac;
        public static int pres_mahsulot = 0x7f1100b2;
        public static int settings = 0x7f1100b7;
        public static int tekshir = 0x7f1100bb;
        public static int textwarn = 0x7f1100bc;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 0x7f12000b;

        private style() {
        }
    }

    public static final class xml {
        public static int provider_paths = 0x7f140000;

        private xml() {
        }
    }
}
