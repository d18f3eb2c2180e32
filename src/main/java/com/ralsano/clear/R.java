package com.ralsano.clear;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
    }
    public static final class id {
        public static final int adView=0x7f050002;
        public static final int btnStart=0x7f050001;
        public static final int closed=0x7f050007;
        public static final int iconImage=0x7f050004;
        public static final int memInfo=0x7f050000;
        public static final int name=0x7f050005;
        public static final int processList=0x7f050003;
        public static final int value=0x7f050006;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int prolist=0x7f030001;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int availMem=0x7f040002;
        public static final int start=0x7f040001;
        public static final int threshold=0x7f040003;
    }
}
