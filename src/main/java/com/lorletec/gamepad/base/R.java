package com.lorletec.gamepad.base;

public final class R {
    private R() {
    }

    public static final class layout {
        private layout() {
        }

        public static final int upush_notification = 0x7f090095;
    }

    public static final class id {
        private id() {
        }

        public static final int notification_large_icon1 = 0x7f070100;
        public static final int notification_large_icon2 = 0x7f070101;
        public static final int notification_text = 0x7f070104;
        public static final int notification_title = 0x7f070105;
        public static final int upush_notification1 = 0x7f0701b1;
        public static final int upush_notification2 = 0x7f0701b2;
    }
}
