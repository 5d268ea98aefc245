package com.syvazo;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int name_tv = 2131231362;
        public static final int religion_tv = 2131231486;
        public static final int miles_tv = 2131231338;
        public static final int flag_iv = 2131231083;
        public static final int image_id = 2131231190;
        public static final int image = 2131231186;
        public static final int ordered = 2131231385;
        public static final int disordered = 2131231012;
        public static final int tick_iv = 2131231644;
        public static final int global_container = 2131231146;

        private id() {
        }
    }

    public static final class attr {
        public static final int orientation = 2130903504;

        private attr() {
        }
    }

    public static final class dimen {
        public static final int card_top_margin = 2131099736;
        public static final int activity_horizontal_margin = 2131099732;
        public static final int activity_vertical_margin = 2131099733;
        public static final int flickscreen_views_margin = 2131099768;

        private dimen() {
        }
    }

    public static final class layout {
        public static final int std_card_inner = 2131427468;
        public static final int wrapper = 2131427503;
        public static final int inner_wrapper = 2131427427;

        private layout() {
        }
    }

    public static final class styleable {
        public static final int CardContainer_android_gravity = 0;
        public static final int[] CardContainer = {16842927, 2130903504};
        public static final int CardContainer_orientation = 1;

        private styleable() {
        }
    }

    public static final class drawable {
        public static final int de = 2131165377;
        public static final int se = 2131165741;
        public static final int nz = 2131165622;
        public static final int za = 2131165837;
        public static final int gr = 2131165435;
        public static final int be = 2131165273;
        public static final int fr = 2131165406;
        public static final int au = 2131165269;
        public static final int slideshow = 2131165756;
        public static final int picture2 = 2131165632;
        public static final int bg_selector = 2131165274;
        public static final int heart = 2131165444;
        public static final int camera = 2131165298;
        public static final int people = 2131165628;
        public static final int card_scatter = 2131165300;
        public static final int like = 2131165513;
        public static final int dislike = 2131165381;
        public static final int default_img = 2131165378;
        public static final int gb = 2131165432;
        public static final int pt = 2131165647;
        public static final int ie = 2131165490;
        public static final int no = 2131165601;
        public static final int nl = 2131165600;
        public static final int hk = 2131165449;
        public static final int ic_launcher = 2131165478;
        public static final int ch = 2131165303;
        public static final int card_bg = 2131165299;
        public static final int in = 2131165492;
        public static final int ca = 2131165295;
        public static final int cats = 2131165302;
        public static final int dk = 2131165382;
        public static final int ic_like = 2131165479;
        public static final int us = 2131165825;
        public static final int it = 2131165502;
        public static final int picture1 = 2131165631;
        public static final int picture3 = 2131165633;
        public static final int tinder_tick1 = 2131165788;
        public static final int at = 2131165268;
        public static final int tinder_cross1 = 2131165786;
        public static final int es = 2131165388;
        public static final int ae = 2131165267;
        public static final int sg = 2131165748;

        private drawable() {
        }
    }

    public static final class color {
        public static final int card_outline = 2131034161;
        public static final int green = 2131034206;
        public static final int card_bg = 2131034160;

        private color() {
        }
    }

    public static final class string {
        public static final int app_name = 2131689511;
        public static final int action_settings = 2131689506;
        public static final int hello_world = 2131689617;
        public static final int block_text = 2131689516;

        private string() {
        }
    }
}
