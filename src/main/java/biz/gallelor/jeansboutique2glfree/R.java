package biz.gallelor.jeansboutique2glfree;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_background = 2131165352;
        public static int ic_launcher_foreground = 2131165353;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;
    }

    public static final class string {
        private string() {}
        public static int app_ads_id = 2131755036;
        public static int app_id = 2131755037;
        public static int app_name = 2131755038;
        public static int gamecenter_id = 2131755084;
    }

    public static final class style {
        private style() {}
        public static int AppTheme = 2131820555;
        public static int NewDialog = 2131820855;
    }

    public static final class layout {
        private layout() {}
        public static int main = 2131427382;
        public static int notification = 2131427429;
    }

    public static final class id {
        private id() {}
        public static int notification = 2131231046;
        public static int notification_dummy = 2131231048;
        public static int notification_image = 2131231049;
        public static int notification_text = 2131231052;
        public static int notification_title = 2131231053;
    }
}
