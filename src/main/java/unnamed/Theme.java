/*
 * Pairs each app theme with its style resource and maps a resource id back to its theme.
 */
package unnamed;

public enum Theme {
    THEME_DARK(R.style.AppTheme_Dark),
    THEME_LIGHT(R.style.AppTheme_Light);

    private int themeResId;

    Theme(int themeResId) {
        this.themeResId = themeResId;
    }

    public int getThemeResId() {
        return this.themeResId;
    }

    public static Theme fromThemeResId(int themeResId) {
        for (Theme theme : values()) {
            if (theme.getThemeResId() == themeResId) return theme;
        }
        // An id matching no constant falls back to THEME_DARK instead of returning null.
        return THEME_DARK;
    }
}
