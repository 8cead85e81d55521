package unnamed;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.IOException;

/**
 * A thread that logs in to an FTP server (FtpServerConfig) with commons-net's FTPClient and lets
 * its listener upload. The listener hears onSuccess when its upload returns true, and onError
 * when the login or the upload fails.
 */
public class FtpTransfer extends Thread {

    public interface FtpTransferCallback {
        boolean upload(FTPClient client, FtpServerConfig config);

        void onSuccess(Object result);

        void onError(Object result);
    }

    public FtpTransferCallback listener;
    private final FtpServerConfig config;
    private final FTPClient client = new FTPClient();

    public FtpTransfer(FtpServerConfig config) {
        this.config = config;
    }

    @Override
    public void run() {
        try {
            client.connect(config.ipAddress, config.port);
            if (!FTPReply.isPositiveCompletion(client.getReplyCode())
                    || !client.login(config.username, config.password)) {
                listener.onError(client.getReplyString());
                return;
            }
            client.enterLocalPassiveMode();
            client.setFileType(FTP.BINARY_FILE_TYPE);
            if (listener.upload(client, config)) {
                listener.onSuccess(config.ipAddress);
            } else {
                listener.onError(config.ipAddress);
            }
            client.logout();
        } catch (IOException e) {
            LogUtils.logDebug("FtpTransfer: " + e.getMessage());
            listener.onError(String.valueOf(e.getMessage()));
        } finally {
            try {
                if (client.isConnected()) {
                    client.disconnect();
                }
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Makes each missing folder of the path and enters it, so the files stored next land there.
     */
    public boolean createFolder(String path) {
        try {
            client.changeWorkingDirectory("/");
            for (String part : path.split("/")) {
                if (part.isEmpty()) {
                    continue;
                }
                if (!client.changeWorkingDirectory(part)) {
                    client.makeDirectory(part);
                    if (!client.changeWorkingDirectory(part)) {
                        return false;
                    }
                }
            }
            return true;
        } catch (IOException e) {
            LogUtils.logDebug("FtpTransfer createFolder: " + e.getMessage());
            return false;
        }
    }
}
