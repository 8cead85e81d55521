package com.peltafen.base.menu;

/**
 * One entry of the navigation drawer, read from res/xml/navigation.xml. Entries sort by id.
 */
public class NavigationItem implements Comparable<NavigationItem> {
    public int id;
    public String name;
    public int iconRes;
    public boolean checked;

    @Override
    public int compareTo(NavigationItem other) {
        return Integer.compare(id, other.id);
    }
}
