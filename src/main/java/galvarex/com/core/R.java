package galvarex.com.core;

public final class R {
    private R() {
        // empty
    }

    public static final class anim {
        public static final int fadein = 2130771968;
        public static final int fadeout = 2130771969;

        private anim() {
        }
    }

    public static final class drawable {
        public static final int closeicon = 2131099650;

        private drawable() {
        }
    }

    public static final class id {
        public static final int background = 2131165227;
        public static final int closeButton = 2131165243;
        public static final int closeText = 2131165244;
        public static final int hitboxButton = 2131165256;
        public static final int progressBar = 2131165276;
        public static final int rootLayout = 2131165280;
        public static final int webView = 2131165304;
        public static final int webviewRoot = 2131165305;

        private id() {
        }
    }

    public static final class layout {
        public static final int webview = 2131296265;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131427329;
        public static final int webViewClose = 2131427374;

        private string() {
        }
    }

    public static final class style {
        public static final int GalvaRex_Theme_Fullscreen = 2131492867;

        private style() {
        }
    }
}
