/*
 * Location timer settings with defaults, mapped to JSON keys of the same names by Gson
 * annotations. copyFrom overwrites all four fields from another instance, which must not be null.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class TimerConfig {
	@SerializedName(value = "updateTimer")
    public int updateTimer = 3000;
	@SerializedName(value = "maxAccuracy")
    public int maxAccuracy = 2000;
    @SerializedName(value = "maxAllowVelocity")
    public int maxAllowVelocity = 40;
    @SerializedName(value = "maxTimeForGetLocation")
    public int maxTimeForGetLocation = 30 * 1000;

	public void copyFrom(TimerConfig parameter) {
		updateTimer = parameter.updateTimer;
		maxAccuracy = parameter.maxAccuracy;
		maxAllowVelocity = parameter.maxAllowVelocity;
		maxTimeForGetLocation = parameter.maxTimeForGetLocation;
	}
}
