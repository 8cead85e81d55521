/*
 * Persists the ids of read articles as one semicolon-joined string in private SharedPreferences.
 * loadReadStatus splits that string into a SparseArray keyed by the parsed id, and saveReadStatus
 * joins the map's values back. The SharedPreferences instance is cached statically until reset
 * clears it.
 */
package com.peltafen.sdriver.article;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import unnamed.AppUtils;

public class ArticleReadStore {
    private static final String PREFS_NAME = "PREFS_TC_ARTILCE";
    private static final String READ_STATUS_KEY = "ARTICLE_READ_STATUS";
    private static final String SEPARATOR = ";";
    private static SharedPreferences prefs;

    public static SparseArray<String> loadReadStatus(Context context) {
        SparseArray<String> readList = new SparseArray<>();
        String strValue = getPrefs(context).getString(READ_STATUS_KEY, null);
        if (!TextUtils.isEmpty(strValue)) {
            String[] strings = strValue.split(SEPARATOR);
            for (String s : strings) {
                // A repeated id overwrites the same key, so it appears once in the map.
                readList.put(AppUtils.parseIntSafe(s), s);
            }
        }
        return readList;
    }

    private static SharedPreferences getPrefs(Context context) {
        // The application context is used so the cached instance does not refer to the calling
        // Activity.
        if (prefs == null) prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs;
    }

    public static void saveReadStatus(Context context, @NonNull SparseArray<String> readList) {
        String saveString;
        StringBuilder builder = new StringBuilder();
        int size = readList.size();
        for (int i = 0; i < size; i++) {
            String id = readList.valueAt(i);
            // Empty values are skipped. The separator depends only on the index, so "3","","7"
            // gives "3;7", but "3","" gives "3;", whose trailing empty piece String.split drops on
            // load.
            if (!TextUtils.isEmpty(id)) {
                builder.append(id);
                if (i < size - 1) builder.append(SEPARATOR);
            }
        }
        saveString = builder.toString();
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(READ_STATUS_KEY, saveString);
        // apply() writes in the background, but the new value is returned at once by later reads
        // through the same instance.
        editor.apply();
    }

    public static void reset() {
        prefs = null;
    }
}
