/*
 * Gson-mapped app record; packageName reads from the JSON key pakageName.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class AppInfo {
    @SerializedName("pakageName")
    public String packageName;
    @SerializedName("appName")
    public String appName;
}
