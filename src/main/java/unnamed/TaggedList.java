/*
 * Collects string values in insertion order under a fixed tag and renders both as one bracketed
 * string.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class TaggedList {

    Vector<String> values;
    String tag;

    public TaggedList(String name) {
        // Vector keeps insertion order and allows null or duplicate values, which print as "null"
        // or repeat.
        values = new Vector<>();
        tag = name;
    }

    public void addValue(String s) {
        values.addElement(s);
    }

    // 格式: <@v1,@v2:tag>，没有值时为 <tag>
    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append('<');
        Enumeration<String> el = values.elements();
        // The colon is written only when at least one value comes before the tag.
        if (el.hasMoreElements()) {
            str.append('@');
            str.append(el.nextElement());
            while (el.hasMoreElements()) {
                str.append(",@");
                str.append(el.nextElement());
            }
            str.append(':');
        }
        str.append(tag);
        str.append('>');
        return str.toString();
    }
}
