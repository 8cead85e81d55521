/*
 * FTP connection settings, mapped by Gson to the keys ip, port, username and password. It also
 * holds export settings, whose prefix and suffix start every generated file name.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class FtpServerConfig {

    public static class TextPair {
        public String key;
        public String value;
    }

    public static class ExportSettings {
        public String prefix;
        public String suffix;
        public List<File> files;
    }

    public FtpServerConfig() {

    }

    public FtpServerConfig(String ip, int port, String username, String password) {
        this.ipAddress = ip;
        this.port = port;
        this.username = username;
        this.password = password;
    }

    @SerializedName("ip")
    public String ipAddress;

    @SerializedName("port")
    public int port;

    @SerializedName("username")
    public String username;

    @SerializedName("password")
    public String password;

    public ExportSettings exportSettings;

    public TextPair credentials;

    /**
     * Create file name with current date time.
     */
    public String buildFileName(String suffix) {
        return this.buildFileName(suffix, ".txt");
    }

    /**
     * Create file name with current date time.
     */
    public String buildFileName(String suffix, String ext) {
        // Builds prefix_suffix_timestamp_ and lets MiscUtil.appendStringPair add the caller's
        // suffix and the extension. exportSettings must be set first, or this throws a
        // NullPointerException. The timestamp pattern pads month, seconds and milliseconds but not
        // day, hour or minute, and a new formatter is made on each call.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_d_H_m_ss_SSS", Locale.getDefault());
        StringBuilder sb = new StringBuilder(
                exportSettings.prefix + '_' + exportSettings.suffix + '_' + formatter.format(System.currentTimeMillis()) + '_');
        return MiscUtil.appendStringPair(sb, suffix, ext);
    }
}
