package com.jaltarel.clinic;

public final class R {
    private R() {}

    public static final class string {
        public static int app_name = 2131558403;

        private string() {}
    }

    public static final class color {
        public static int ic_launcher_background = 2130968591;

        private color() {}
    }

    public static final class drawable {
        public static int ic_brand = 2131099672;

        private drawable() {}
    }

    public static final class font {
        public static int cairo_bold = 2131165184;
        public static int cairo_regular = 2131165185;
        public static int plex_arabic_bold = 2131165186;
        public static int plex_arabic_regular = 2131165187;

        private font() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131427328;
        public static int ic_launcher_foreground = 2131427329;
        public static int ic_launcher_round = 2131427330;

        private mipmap() {}
    }

    public static final class style {
        public static int Theme_JaltarelClinic = 2131623952;

        private style() {}
    }

    public static final class xml {
        public static int network_security_config = 2131755008;

        private xml() {}
    }
}
