/*
 * A device id plus its auto-download mode, whose enum carries a signed 8-bit data type annotation.
 */
package unnamed;

import android.renderscript.Element;

public class DeviceSettings {
    @DataTypeAnnotation(length = Element.DataType.SIGNED_8)
    public enum AutoDownloadMode {
        NONE, AUTO_DOWNLOAD_APP
    }

    @FieldIndex(index = 0)
    public String deviceId;

    @FieldIndex(index = 1)
    public AutoDownloadMode autoDownload;
}
