package com.ralrozo.qui105;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
    }
    public static final class id {
        public static final int btnEnterKey=0x7f060001;
        public static final int lblKeyIns1=0x7f060002;
        public static final int lblKeyIns2=0x7f060003;
        public static final int txtKey=0x7f060000;
    }
    public static final class layout {
        public static final int llauth_layout=0x7f030000;
    }
    public static final class raw {
        public static final int video=0x7f040000;
    }
    public static final class string {
        public static final int misc_btnregister=0x7f050000;
        public static final int misc_keyhint=0x7f050003;
        public static final int misc_keyreq=0x7f050002;
        public static final int misc_registrationreq=0x7f050001;
    }
}
