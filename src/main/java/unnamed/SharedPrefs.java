/*
 * Static helpers that store values in SharedPreferences by key, using Gson to convert objects to
 * JSON and back. Reads return null or the caller's default when the key is missing or the JSON is
 * malformed. Writes go through apply, while remove uses commit and reports whether it succeeded.
 */
package unnamed;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class SharedPrefs {

    /**
     * Căn cứ vào preferences lấy xâu json gọi là jsonData, sau đó convert jsonData về kiểu clazz.
     * Nếu có lỗi xảy ra trong quá trình này thì cache không còn ý nghĩa, trả về null.
     */
    public static <T> T getObject(@NonNull SharedPreferences pre,
                                  @NonNull String name,
                                  @NonNull Class<T> clazz) {
        // A missing key returns null before any parsing.
        String dataJson = pre.getString(name, null);
        if (dataJson == null) {
            return null;
        }

        try {
            // A new Gson is built on every call; no instance is shared.
            Gson gson = new GsonBuilder().create();

            return gson.fromJson(dataJson, clazz);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /**
     * Serializes obj with Gson and stores the JSON under name, replacing any earlier value;
     * getObject with the same class reads it back.
     */
    public static void putObject(@NonNull SharedPreferences pre,
                                 @NonNull String name,
                                 @NonNull Object obj) {
        try {
            SharedPreferences.Editor editor = pre.edit();
            Gson gson = new GsonBuilder().create();
            String dataJson = gson.toJson(obj);

            editor.putString(name, dataJson);
            // apply updates memory at once, writes to disk in the background and reports no
            // failure.
            editor.apply();
        } catch (JsonSyntaxException e) {
            LogUtils.logDetailed(e);
        }
    }

    /**
     * Parses into the runtime class of defaultValue, so a default ArrayList yields an ArrayList; a
     * missing key or malformed JSON returns the default itself.
     */
    public static <T> T getObjectOrDefault(@NonNull SharedPreferences pre,
                                           @NonNull String name,
                                           @NonNull T defaultValue) {
        String dataJson = pre.getString(name, null);
        if (dataJson == null) {
            return defaultValue;
        }

        try {
            Gson gson = new GsonBuilder().create();

            return gson.fromJson(dataJson, (Class<T>) defaultValue.getClass());
        } catch (JsonSyntaxException e) {
            return defaultValue;
        }
    }

    /**
     * Each put opens its own editor and applies it, so several puts are separate writes rather
     * than one batch.
     */
    public static void putString(@NonNull SharedPreferences pre,
                                 @NonNull String name,
                                 @NonNull String value) {
        SharedPreferences.Editor editor = pre.edit();
        editor.putString(name, value);
        editor.apply();
    }

    public static void putInt(@NonNull SharedPreferences pre,
                              @NonNull String name,
                              int value) {
        SharedPreferences.Editor editor = pre.edit();
        editor.putInt(name, value);
        editor.apply();
    }

    public static void putBoolean(@NonNull SharedPreferences pre,
                                  @NonNull String name,
                                  boolean value) {
        SharedPreferences.Editor editor = pre.edit();
        editor.putBoolean(name, value);
        editor.apply();
    }

    public static void putLong(@NonNull SharedPreferences pre,
                               @NonNull String name,
                               long value) {
        SharedPreferences.Editor editor = pre.edit();
        editor.putLong(name, value);
        editor.apply();
    }

    public static boolean remove(@NonNull SharedPreferences pre,
                                 @NonNull String key) {
        SharedPreferences.Editor editor = pre.edit();
        editor.remove(key);
        // commit writes synchronously and returns whether it succeeded, so the caller can act on
        // the result; only a failure is logged.
        boolean success = editor.commit();
        if (!success) {
            LogUtils.logDebug("SharedCache remove editor.commit(): " + success);
        }
        return success;
    }
}
