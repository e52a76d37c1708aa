package ru.tormevia.buhotchet;

public final class R {
    private R() {}

    public static final class string {
        private string() {}
        public static int app_name = 0x7f090001;
        public static int login_title = 0x7f090023;
        public static int login_subtitle = 0x7f090020;
        public static int login_via_yandex = 0x7f090025;
        public static int login_via_vk = 0x7f090024;
        public static int login_terms_prefix = 0x7f090022;
        public static int login_terms = 0x7f090021;
        public static int login_and = 0x7f09001e;
        public static int login_privacy = 0x7f09001f;
        public static int dashboard_title = 0x7f090011;
        public static int dashboard_logout = 0x7f09000f;
        public static int dashboard_greeting = 0x7f09000e;
        public static int dashboard_my_orgs = 0x7f090010;
        public static int dashboard_add_org = 0x7f09000c;
        public static int dashboard_empty_orgs = 0x7f09000d;
        public static int dashboard_upcoming_deadlines = 0x7f090012;
        public static int error_unauthorized = 0x7f090018;
        public static int error_no_network = 0x7f090017;
        public static int error_generic = 0x7f090016;
    }

    public static final class style {
        private style() {}
        public static int Theme_BuhOtchetPro = 0x7f0a000a;
    }

    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_background = 0x7f040007;
        public static int ic_launcher_foreground = 0x7f040008;
        public static int brand_logo = 0x7f040000;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f080000;
        public static int ic_launcher_round = 0x7f080001;
    }

    public static final class xml {
        private xml() {}
        public static int data_extraction_rules = 0x7f0c0000;
        public static int network_security_config = 0x7f0c0002;
    }
}
