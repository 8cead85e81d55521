/*
 * Wraps a JSON string at FieldIndex 0 and turns it into a UnitMessage with a source number and a
 * message text.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class TextMessage {
    @FieldIndex(index = 0)
    public String json;

    public static class UnitMessage {
        @SerializedName("UnitSource")
        public int unitSource;

        @SerializedName("Msg")
        public String message;
    }

    /**
     * If json lacks either key or is not valid JSON, the result has unitSource 0 and the whole raw
     * string as the message; a null json string is not caught here.
     */
    public UnitMessage parse() {
        UnitMessage msg = new UnitMessage();
        try {
            JSONObject object = new JSONObject(this.json);
            msg.unitSource = object.getInt("UnitSource");
            msg.message = object.getString("Msg");
        } catch (JSONException e) {
            msg.unitSource = 0;
            msg.message = json;
        }
        return msg;
    }
}
