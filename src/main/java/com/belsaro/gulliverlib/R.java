package com.belsaro.gulliverlib;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int zoom_in = 2130772030;
        public static final int zoom_in_out = 2130772031;
        public static final int zoom_out = 2130772032;
        public static final int zoom_out_in = 2130772033;

        private anim() {
        }
    }

    public static final class string {
        public static final int abc_action_menu_overflow_description = 2131886082;

        private string() {
        }
    }
}
