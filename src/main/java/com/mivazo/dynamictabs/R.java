package com.mivazo.dynamictabs;

public final class R {

    public static final class color {
        public static int black = 2131034145;
        public static int ic_launcher_background = 2131034223;
        public static int white = 2131034899;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131165350;
        public static int ic_launcher_foreground = 2131165351;
        public static int img = 2131165360;
        public static int lucky = 2131165361;

        private drawable() {
        }
    }

    public static final class id {
        public static int colorBack = 2131230849;
        public static int firstContainerView = 2131230917;
        public static int firstWindowButton = 2131230918;
        public static int imageView = 2131230954;
        public static int infoView = 2131230959;
        public static int linearLayout = 2131230975;
        public static int main = 2131230980;
        public static int planetsLoader = 2131231090;
        public static int secContainerView = 2131231129;
        public static int secWindowButton = 2131231130;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131427356;
        public static int fragment_custom_tabs_alternative = 2131427375;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_foreground = 2131558401;
        public static int ic_launcher_round = 2131558402;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131755036;
        public static int gcm_defaultSenderId = 2131755083;
        public static int google_api_key = 2131755084;
        public static int google_app_id = 2131755085;
        public static int google_crash_reporting_api_key = 2131755086;
        public static int google_storage_bucket = 2131755087;
        public static int project_id = 2131755196;

        private string() {
        }
    }

    public static final class style {
        public static int Base_Theme_DynamicTabs = 2131820633;
        public static int Theme_DynamicTabs = 2131821096;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;

        private xml() {
        }
    }

    private R() {
    }
}
