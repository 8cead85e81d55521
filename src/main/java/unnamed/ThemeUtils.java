package unnamed;

import android.content.Context;
import android.util.TypedValue;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

/**
 * Colours that a theme may override through an attribute.
 */
public final class ThemeUtils {

    private ThemeUtils() {
    }

    /**
     * The colour the context's theme gives attr, or the colour resource fallback when the theme
     * does not set it.
     */
    public static int resolveColor(Context context, @AttrRes int attr, @ColorRes int fallback) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true)) {
            if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                return value.data;
            }
            if (value.resourceId != 0) {
                return ContextCompat.getColor(context, value.resourceId);
            }
        }
        return ContextCompat.getColor(context, fallback);
    }
}
