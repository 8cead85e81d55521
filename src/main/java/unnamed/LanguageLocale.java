/*
 * Lists the supported UI languages with their two-letter codes and maps a code back to its
 * constant.
 */
package unnamed;

public enum LanguageLocale {
    LOCALE_VIETNAMESE("vi"),
    LOCALE_ENGLISH("en");

    private String code;

    LanguageLocale(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Compares codes case-sensitively. A null or unknown code such as "fr" or "EN" falls back to
     * LOCALE_VIETNAMESE rather than null.
     */
    public static LanguageLocale fromCode(String code) {
        if (code != null) {
            for (LanguageLocale languageLocale : LanguageLocale.values()) {
                if (languageLocale.getCode().equals(code)) {
                    return languageLocale;
                }
            }
        }
        return LOCALE_VIETNAMESE;
    }
}
