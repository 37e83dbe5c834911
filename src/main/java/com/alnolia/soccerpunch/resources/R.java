package com.alnolia.soccerpunch.resources;

public final class R {
    private R() {
    }


    public static final class drawable {
        public static final int app_icon = 0x7f060057;
        public static final int app_icon_round = 0x7f060058;
        public static final int ic_launcher = 0x7f06008d;
        public static final int ic_launcher_background = 0x7f06008e;
        public static final int ic_launcher_foreground = 0x7f06008f;
        public static final int icon_app = 0x7f060090;

        private drawable() {
        }
    }


    public static final class xml {
        public static final int network_security_config = 0x7f0f0001;

        private xml() {
        }
    }
}
