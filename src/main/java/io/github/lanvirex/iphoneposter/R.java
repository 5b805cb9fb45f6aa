package io.github.lanvirex.iphoneposter;

public final class R {

    public static final class dimen {
        public static final int id7f010000 = 2130771968;
    }

    public static final class drawable {
        public static final int id7f020006 = 2130837510;
        public static final int id7f020007 = 2130837511;
        public static final int id7f020008 = 2130837512;
        public static final int id7f020009 = 2130837513;
        public static final int id7f02000a = 2130837514;
        public static final int id7f02000b = 2130837515;
        public static final int follow_icon = 2130837516;
        public static final int id7f02000d = 2130837517;
    }

    public static final class layout {
        public static final int id7f030000 = 2130903040;
        public static final int id7f030001 = 2130903041;
    }

    public static final class string {
        public static final int id7f040000 = 2130968576;
        public static final int id7f040001 = 2130968577;
    }
}
