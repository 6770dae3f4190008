/** Stand-in for Calligraphy's CalligraphyConfig: holds the default font path and font attr id; applies no fonts. */
package uk.co.chrisjenx.calligraphy;

public final class CalligraphyConfig {
    private static CalligraphyConfig instance;

    private final String fontPath;
    private final int attrId;

    private CalligraphyConfig(String fontPath, int attrId) {
        this.fontPath = fontPath;
        this.attrId = attrId;
    }

    public static void initDefault(CalligraphyConfig config) { instance = config; }

    public static CalligraphyConfig get() {
        if (instance == null) instance = new Builder().build();
        return instance;
    }

    public String getFontPath() { return fontPath; }
    public int getAttrId() { return attrId; }

    public static final class Builder {
        private String fontPath;
        /**
         * Defaults to 0 here, while Calligraphy's Builder defaults to its own fontPath attribute.
         */
        private int attrId;

        public Builder setDefaultFontPath(String path) { fontPath = path; return this; }
        public Builder setFontAttrId(int id) { attrId = id; return this; }
        public CalligraphyConfig build() { return new CalligraphyConfig(fontPath, attrId); }
    }
}
