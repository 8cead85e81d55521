/*
 * Holds a labelled record whose json field carries a small JSON object, and turns it into a code
 * and message pair. parseJson reads the keys "d" and "s", and hasJson reports whether any text is
 * present.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonPayload implements Labeled {

    @FieldIndex(index = 0)
    public String label;
    @FieldIndex(index = 1)
    public int kind;
    @FieldIndex(index = 2)
    public String json;
    @FieldIndex(index = 3)
    public boolean active;

    @Override
    public String getLabel() {
        return label;
    }


    public JsonPayloadResult parseJson() {
        JsonPayloadResult result = new JsonPayloadResult();
        try {
            JSONObject object = new JSONObject(json);
            result.code = object.getInt("d");
            result.message = object.getString("s");
        } catch (JSONException e) {
            result.code = 0;
            result.message = json;
        }
        return result;
    }

    public boolean hasJson() {
        return json != null && !json.isEmpty();
    }

    public static class JsonPayloadResult {
        /**
         * SerializedName maps the same short keys when the class is used with Gson.
         */
        @SerializedName("d")
        public int code;
        @SerializedName("s")
        public String message;
    }
}
