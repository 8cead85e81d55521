package unnamed;

import android.database.Cursor;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared parent of the table classes. The Params column holds a JSON object of the fields marked
 * {@code @JsonKey(isParamType = true)}, keyed by their names; a location column holds "lat,lng".
 */
public abstract class BaseTable {

    private static final Gson GSON = new Gson();

    /**
     * Every @JsonKey field of the class and its superclasses, made accessible.
     */
    public static List<Pair<JsonKey, Field>> collectAnnotatedFields(Class<?> clazz) {
        List<Pair<JsonKey, Field>> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                JsonKey key = field.getAnnotation(JsonKey.class);
                if (key != null && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(new Pair<>(key, field));
                }
            }
        }
        return fields;
    }

    public static String serializeParams(Object object) {
        JsonObject json = new JsonObject();
        for (Pair<JsonKey, Field> pair : collectAnnotatedFields(object.getClass())) {
            if (!pair.first.isParamType()) continue;
            try {
                json.add(pair.first.name(), GSON.toJsonTree(pair.second.get(object)));
            } catch (Exception e) {
                LogUtils.logException("serializeParams " + pair.first.name(), e);
            }
        }
        return json.toString();
    }

    /**
     * Sets the param fields found in the JSON text; fields it lacks keep their values.
     */
    public static void applyParams(Object object, String params) {
        if (object == null || TextUtils.isEmpty(params)) return;
        JsonObject json;
        try {
            json = JsonParser.parseString(params).getAsJsonObject();
        } catch (Exception e) {
            LogUtils.logException("applyParams " + params, e);
            return;
        }
        for (Pair<JsonKey, Field> pair : collectAnnotatedFields(object.getClass())) {
            JsonElement value = json.get(pair.first.name());
            if (!pair.first.isParamType() || value == null || value.isJsonNull()) continue;
            try {
                pair.second.set(object, GSON.fromJson(value, pair.second.getGenericType()));
            } catch (Exception e) {
                LogUtils.logException("applyParams " + pair.first.name(), e);
            }
        }
    }

    /**
     * A new instance of the class with the param fields of the JSON text, or null if the class
     * has no public no-argument constructor.
     */
    public static <T> T parseJson(Class<T> clazz, String params) {
        try {
            T object = clazz.newInstance();
            applyParams(object, params);
            return object;
        } catch (Exception e) {
            LogUtils.logException("parseJson " + clazz.getName(), e);
            return null;
        }
    }

    public static boolean readBoolean(Cursor cursor, String column) {
        return cursor.getInt(cursor.getColumnIndex(column)) > 0;
    }

    public static LatLng readLatLng(Cursor cursor, String column) {
        return decodeLocation(cursor.getString(cursor.getColumnIndex(column)));
    }

    public static String encodeLocation(LatLng location) {
        return location == null ? null : location.latitude + "," + location.longitude;
    }

    /**
     * Null for an empty or malformed text.
     */
    public static LatLng decodeLocation(String text) {
        if (TextUtils.isEmpty(text)) return null;
        String[] parts = text.split(",");
        try {
            return new LatLng(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
        } catch (Exception e) {
            LogUtils.logException("decodeLocation " + text, e);
            return null;
        }
    }
}
