/*
 * Reads and writes black box settings in one app-private SharedPreferences file: alert type and
 * connection type as ints, and the Bluetooth module config as Gson JSON. The preferences object is
 * cached statically on first use from whichever context is passed.
 */
package com.peltafen.module.blackbox;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import unnamed.R;
import unnamed.BluetoothModuleType;
import unnamed.ClockType;
import unnamed.ConfigModel;
import unnamed.LogUtils;

public class BlackBoxPrefs {

  protected static final String ALERT_TYPE_KEY = "ALERT_TYPE";
  public static final String BLUETOOTH_CONFIG_KEY = "BLUETOOTH_CONFIG";
  public static final String CONNECTION_TYPE_KEY = "BLACKBOX_CONNECTION_TYPE";
  private static final String PREFS_NAME = "PREFS_STAXI_SERVICE";
  /**
   * Set once by initPrefs and kept for the process, so contexts passed later are not used to open
   * it.
   */
  protected static SharedPreferences prefs;

  public static int getAlertType(Context context) {
    initPrefs(context);
    return prefs.getInt("ALERT_TYPE", 0);
  }

  public static int getConnectionType(Context context) {
    initPrefs(context);
    // Falls back to the BLACKBOX_CONNECTION_TYPE resource when nothing has been stored.
    return prefs.getInt("BLACKBOX_CONNECTION_TYPE",
        context.getResources()
            .getInteger(R.integer.BLACKBOX_CONNECTION_TYPE));
  }

  public static BluetoothConfig getBluetoothConfig(Context context) {
    initPrefs(context);
    String json = prefs.getString("BLUETOOTH_CONFIG", null);
    // A missing or malformed stored value yields a default config with type 0 and clockType -1.
    if (json == null) {
      return new BluetoothConfig();
    } else {
      Gson gson = (new GsonBuilder()).create();

      try {
        return gson.fromJson(json, BluetoothConfig.class);
      } catch (JsonSyntaxException e) {
        return new BluetoothConfig();
      }
    }
  }

  public static SharedPreferences getPreferences(Context context) {
    initPrefs(context);
    return prefs;
  }

  private static void initPrefs(Context context) {
    if (prefs == null) {
      // Mode 0 is Context.MODE_PRIVATE.
      prefs = context.getSharedPreferences("PREFS_STAXI_SERVICE", 0);
    }

  }

  public static boolean removeKey(Context context,
      @NonNull String keyword) {
    initPrefs(context);
    SharedPreferences.Editor editor = prefs.edit();
    editor.remove(keyword);
    // commit writes synchronously and reports success, unlike the apply used by the setters, which
    // returns at once.
    boolean isRemoved = editor.commit();
    if (!isRemoved) {
      LogUtils.logDebug("SharedCache remove editor.commit(): " + isRemoved);
    }

    return isRemoved;
  }

  public static void setConnectionType(Context context, int type) {
    initPrefs(context);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt("BLACKBOX_CONNECTION_TYPE", type);
    editor.apply();
  }

  public static void setAlertType(Context context, int type) {
    initPrefs(context);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt("ALERT_TYPE", type);
    editor.apply();
  }

  public static void saveBluetoothConfig(Context context,
      BluetoothConfig config) {
    // A null config is ignored and leaves the stored value unchanged.
    if (config != null) {
      initPrefs(context);
      SharedPreferences.Editor editor = prefs.edit();

      try {
        Gson gson = (new GsonBuilder()).create();
        String data = gson.toJson(config);
        editor.putString("BLUETOOTH_CONFIG", data);
        editor.apply();
      } catch (JsonSyntaxException e) {
        LogUtils.logDetailed(e);
      }

    }
  }

  public static class BluetoothConfig implements ConfigModel {

    @SerializedName("type")
    public int type;
    @SerializedName("clockType")
    public int clockType = -1;
    @SerializedName("name")
    public String name;
    /**
     * Stored under the JSON name addressMAC.
     */
    @SerializedName("addressMAC")
    public String address;
    @SerializedName("register")
    public boolean registered;

    public BluetoothConfig() {
    }

    public boolean isBgmType() {
      // Types 2 and 3 count as BGM, along with BluetoothModuleType.BGM's own value.
      return this.type == 2 || this.type == 3
          || this.type == BluetoothModuleType.BGM.getValue();
    }

    public boolean hasAddress() {
      return !TextUtils.isEmpty(this.address);
    }

    /**
     * With the default -1 both clock checks are false; for 0, hasClockType is false while
     * isExternalClock is true unless 0 is the ordinal of the excluded ClockType constant.
     */
    public boolean hasClockType() {
      return this.clockType > 0;
    }

    public boolean isExternalClock() {
      return this.clockType >= 0
          && this.clockType != ClockType.BINH_ANH.ordinal();
    }

    public boolean isNrfType() {
      return this.type == BluetoothModuleType.NRF.getValue();
    }
  }
}
