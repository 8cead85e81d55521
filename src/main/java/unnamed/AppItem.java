package unnamed;

import android.graphics.drawable.Drawable;

/**
 * An installed app shown in a restricted-app list: its package, label and icon.
 */
public class AppItem {
    public String packageName;
    public String name;
    public Drawable icon;

}
