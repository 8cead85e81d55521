package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * Gson fills each field from the JSON key named in its SerializedName.
 */
public class NoticeConfig implements ConfigModel {
    @SerializedName("isEnableGuestBook")
    public boolean isEnableGuestBook;
    @SerializedName("isEnableNoticeSOS")
    public boolean isEnableNoticeSOS;
    @SerializedName("mapTraffic")
    public boolean mapTraffic;
}
