package com.renvovio.abschusssmeldung;

public final class R {
    // cannot be instantiated
    private R() {
    }

    public static final class color {
        // cannot be instantiated
        private color() {
        }

        public static final int black = 2131034145;
        public static final int purple_200 = 2131034702;
        public static final int purple_500 = 2131034703;
        public static final int purple_700 = 2131034704;
        public static final int teal_200 = 2131034718;
        public static final int teal_700 = 2131034719;
        public static final int white = 2131034725;
    }

    public static final class drawable {
        // cannot be instantiated
        private drawable() {
        }

        public static final int button_background_focus_yellow = 2131165280;
        public static final int button_background_green = 2131165281;
        public static final int button_background_normal = 2131165282;
        public static final int button_background_pressed_yellow = 2131165283;
        public static final int dooffy_ikony_09_jelen02 = 2131165308;
        public static final int exclamation_warning_icon = 2131165309;
        public static final int ic_launcher_background = 2131165315;
        public static final int ic_launcher_foreground = 2131165316;
        public static final int mybutton_background = 2131165352;
        public static final int mygreenbutton_background = 2131165353;
    }

    public static final class id {
        // cannot be instantiated
        private id() {
        }

        public static final int abbrechen = 2131230734;
        public static final int anzeige = 2131230803;
        public static final int anztext = 2131230804;
        public static final int bt_weiter = 2131230823;
        public static final int btauswahlok = 2131230824;
        public static final int btcancel = 2131230825;
        public static final int btdatum = 2131230826;
        public static final int btdatum2 = 2131230827;
        public static final int btende = 2131230828;
        public static final int btok = 2131230829;
        public static final int btokweiter = 2131230830;
        public static final int btzurueck = 2131230831;
        public static final int button_abschuss = 2131230833;
        public static final int button_status = 2131230834;
        public static final int calendarView = 2131230836;
        public static final int cb_Mann = 2131230840;
        public static final int cb_Weib = 2131230841;
        public static final int cbtr = 2131230842;
        public static final int edNotiz = 2131230917;
        public static final int ed_alter = 2131230918;
        public static final int ed_gewicht = 2131230919;
        public static final int edenden = 2131230920;
        public static final int editTextTextKartenNo = 2131230921;
        public static final int editTextTextOrtName = 2131230922;
        public static final int edname = 2131230926;
        public static final int ednummer = 2131230927;
        public static final int end = 2131230929;
        public static final int entersetup = 2131230933;
        public static final int imageView = 2131230977;
        public static final int layout1 = 2131230989;
        public static final int layout2 = 2131230990;
        public static final int lvtext = 2131231000;
        public static final int ortschaft = 2131231079;
        public static final int radioButton4 = 2131231100;
        public static final int radioButton5 = 2131231101;
        public static final int radioButton6 = 2131231102;
        public static final int radioButton7 = 2131231103;
        public static final int radioButton8 = 2131231104;
        public static final int radioButton9 = 2131231105;
        public static final int radioGroup = 2131231106;
        public static final int settings = 2131231142;
        public static final int spabschuss = 2131231158;
        public static final int spverwertung = 2131231167;
        public static final int spvorlage = 2131231168;
        public static final int spwildart = 2131231169;
        public static final int start = 2131231175;
        public static final int testemail = 2131231205;
        public static final int testesms = 2131231206;
        public static final int textView = 2131231214;
        public static final int textView2 = 2131231215;
        public static final int textView3 = 2131231216;
        public static final int textView4 = 2131231217;
        public static final int textView5 = 2131231218;
        public static final int textView8 = 2131231219;
        public static final int textViewConfig = 2131231220;
        public static final int textViewKartenNr = 2131231221;
        public static final int textViewKateg = 2131231222;
        public static final int textViewOrt = 2131231223;
        public static final int textView_jaeger = 2131231224;
        public static final int tvanzeige = 2131231250;
        public static final int tvergebnis = 2131231251;
        public static final int tvgruenvorlage = 2131231252;
        public static final int tvstatustext = 2131231253;
        public static final int tvverwertung = 2131231254;
        public static final int tvvorlagedatum = 2131231255;
        public static final int tvvorlagedatum2 = 2131231256;
    }

    public static final class layout {
        // cannot be instantiated
        private layout() {
        }

        public static final int activity_main = 2131427356;
        public static final int activity_melden = 2131427357;
        public static final int activity_pruefung = 2131427358;
        public static final int einstellungen = 2131427375;
        public static final int fuerdatum = 2131427377;
        public static final int lizenz = 2131427379;
        public static final int settings_activity = 2131427453;
        public static final int totesart = 2131427471;
        public static final int wildeintrag = 2131427472;
    }

    public static final class mipmap {
        // cannot be instantiated
        private mipmap() {
        }

        public static final int ic_launcher = 2131492864;
        public static final int ic_launcher_round = 2131492865;
    }

    public static final class string {
        // cannot be instantiated
        private string() {
        }

        public static final int app_name = 2131623964;
        public static final int ftp_adresse = 2131623997;
        public static final int ftp_passwort = 2131623998;
        public static final int ftp_port = 2131623999;
        public static final int ftp_user = 2131624000;
    }

    public static final class style {
        // cannot be instantiated
        private style() {
        }

        public static final int Theme_ABSCH_MELD = 2131690007;
    }

    public static final class xml {
        // cannot be instantiated
        private xml() {
        }

        public static final int abschussart_scene = 2131820544;
        public static final int root_preferences = 2131820545;
    }
}
