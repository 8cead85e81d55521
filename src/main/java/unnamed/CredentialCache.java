/*
 * Reads saved login values from one lazily created ConfigFile, named by the PACKAGE_SHARE string
 * resource. Every static method goes through getInstance, which returns null while that resource
 * is empty, so callers then get false. clearInstance drops the cached file so the next call builds
 * a new one.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.Nullable;

public class CredentialCache {
  @SuppressLint("StaticFieldLeak")
  private static ConfigFile instance;

  @Nullable
  public static ConfigFile getInstance(Context context) {
    String packageShare = context.getString(R.string.PACKAGE_SHARE);
    if (packageShare.isEmpty()) {
      return null;
    }
    if (instance == null) {
      instance = new ConfigFile(context, packageShare);
    }
    return instance;
  }

  public static boolean isShareAvailable(Context context) {
    ConfigFile configFile = getInstance(context);
    if (configFile == null)
      return false;
    return configFile.getBoolean("RD");
  }

  public static void clearInstance() {
    instance = null;
  }

  public static boolean loadCredentials(Context context, User user) {
    ConfigFile configFile = getInstance(context);
    if (configFile == null)
      return false;
    String username = configFile.getString("UN");
    // A missing or empty UN entry counts as no saved credentials, and PW and VP are then not read.
    if (username == null || username.isEmpty())
      return false;
    if (user == null)
      user = new User();
    user.username = username;
    user.password = configFile.getString("PW");
    user.profile = configFile.getString("VP");
    return true;
  }
}
