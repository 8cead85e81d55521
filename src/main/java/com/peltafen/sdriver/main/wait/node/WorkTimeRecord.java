/*
 * Holds two timestamps, when the outside period started and when the stop-work period started, and
 * reads and writes them as JSON using the same key names as the SerializedName annotations. parse
 * loads both from a JSON string and resets both to 0 on empty or unreadable input; toJson writes
 * both back into a JSON object kept in outputJson. A value of 0 means the period has not started,
 * which is what isWorking relies on.
 */
package com.peltafen.sdriver.main.wait.node;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkTimeRecord {

    @SerializedName("startOutSideTime")
    public long outSideStartTime = 0;
    @SerializedName("startStopWorkTime")
    public long stopWorkStartTime = 0;

    public JSONObject outputJson = new JSONObject();
    public JSONObject inputJson= new JSONObject();

    WorkTimeRecord() {
    }

    /**
     * getLong throws JSONException for a missing key too, so if the second key is absent both
     * fields end at 0 even though the first was read. inputJson is replaced only when the text
     * parses as JSON.
     */
    public void parse(String input) {
        if (TextUtils.isEmpty(input)) {
            outSideStartTime = 0;
            stopWorkStartTime = 0;
        } else {
            try {
                inputJson = new JSONObject(input);
                outSideStartTime = inputJson.getLong("startOutSideTime");
                stopWorkStartTime = inputJson.getLong("startStopWorkTime");
            } catch (JSONException e) {
                outSideStartTime = 0;
                stopWorkStartTime = 0;
            }
        }
    }

    public long getStopWorkStartTime() {
        return stopWorkStartTime;
    }

    /**
     * True only for a positive stop-work start time; 0 or a negative value counts as not working.
     */
    public boolean isWorking() {
        return stopWorkStartTime > 0;
    }

    /**
     * Writes into the same outputJson object on every call, overwriting the two keys and keeping
     * any other keys already in it; an empty string is returned if a put fails.
     */
    public String toJson() {
        try {
            outputJson.put("startOutSideTime", outSideStartTime);
            outputJson.put("startStopWorkTime", stopWorkStartTime);
            return outputJson.toString();
        } catch (JSONException e) {
        }
        return "";
    }

    public void setStopWorkStartTime(long stopWorkStartTime) {
        this.stopWorkStartTime = stopWorkStartTime;
    }

    public long getOutSideStartTime() {
        return outSideStartTime;
    }

    public void setOutSideStartTime(long outSideStartTime) {
        this.outSideStartTime = outSideStartTime;
    }
}
