package com.obderia.basic;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class drawable {
        public static final int ic_launcher = 0x7f02009e;
    }
    public static final class id {
        public static final int btnTest = 0x7f070030;
        public static final int etNumber = 0x7f07002f;
        public static final int menu_settings = 0x7f0702ad;
    }
    public static final class layout {
        public static final int activity_main = 0x7f030002;
    }
    public static final class menu {
        public static final int activity_main = 0x7f0d0000;
    }
    public static final class raw {
        public static final int hkbanking = 0x7f060001;
        public static final int server_rsa = 0x7f060002;
    }
    public static final class string {
        public static final int app_name = 0x7f080000;
        public static final int hello_world = 0x7f080001;
        public static final int menu_settings = 0x7f080002;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f090000;
        public static final int AppTheme = 0x7f090001;
    }
}
