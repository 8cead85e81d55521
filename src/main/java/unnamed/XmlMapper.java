package unnamed;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the "item" tags of an XML resource into objects of one class: each attribute sets the
 * public field of the same name. A resource reference ("@string/..", "@drawable/..") gives the
 * string's text for a String field and the resource id for an int field.
 */
public final class XmlMapper {
    private XmlMapper() {
    }

    public static <T> List<T> parseXml(Context context, int xmlRes, Class<T> type) {
        List<T> items = new ArrayList<>();
        try (XmlResourceParser parser = context.getResources().getXml(xmlRes)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG || !"item".equals(parser.getName())) {
                    continue;
                }
                T item = type.newInstance();
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    Field field = type.getField(parser.getAttributeName(i));
                    int res = parser.getAttributeResourceValue(i, 0);
                    String value = parser.getAttributeValue(i);
                    if (field.getType() == int.class) {
                        field.setInt(item, res != 0 ? res : Integer.parseInt(value));
                    } else if (field.getType() == boolean.class) {
                        field.setBoolean(item, Boolean.parseBoolean(value));
                    } else {
                        field.set(item, res != 0 ? context.getString(res) : value);
                    }
                }
                items.add(item);
            }
        } catch (Exception e) {
            LogUtils.logError("XmlMapper.parseXml", e);
        }
        return items;
    }
}
