package uk.co.chrisjenx.calligraphy;

/**
 * Stand-in for the Calligraphy library's configuration: the app's default font (a path under
 * assets) and the attribute with which a view names a font of its own.
 */
public class CalligraphyConfig {

    private static CalligraphyConfig defaultConfig = new Builder().build();

    final String fontPath;
    final int attrId;

    private CalligraphyConfig(Builder b) {
        fontPath = b.fontPath;
        attrId = b.attrId;
    }

    public static void initDefault(CalligraphyConfig config) {
        defaultConfig = config;
    }

    static CalligraphyConfig get() {
        return defaultConfig;
    }

    public static class Builder {
        private String fontPath;
        private int attrId;

        public Builder setDefaultFontPath(String fontPath) {
            this.fontPath = fontPath;
            return this;
        }

        public Builder setFontAttrId(int attrId) {
            this.attrId = attrId;
            return this;
        }

        public CalligraphyConfig build() {
            return new CalligraphyConfig(this);
        }
    }
}
