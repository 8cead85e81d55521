/*
 * Uploads the app's log files over an already connected FTP client. It walks each subfolder of the
 * log folder on external storage, asks the FtpTransfer to create a remote folder with the same
 * path, then stores each regular file under a name built from the operator id, vehicle number and
 * file name. A successful upload shows a toast and deletes the local file. A failed one shows an
 * error toast. A failure on one file is logged and the loop moves on.
 */
package unnamed;

import android.os.Environment;

import org.apache.commons.net.ftp.FTPClient;

import java.io.File;
import java.io.FileInputStream;

class FileSender implements FtpTransfer.FtpTransferCallback {

    final SettingFragment owner;

    final FtpTransfer callback;

    FileSender(SettingFragment owner, FtpTransfer callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public boolean upload(FTPClient client, FtpServerConfig config) {
        try {
            final String dirpath = Environment.getExternalStorageDirectory().toString() + "/"
                    + UiUtils.getLogFolderName(owner.activity);
            final File dir = new File(dirpath);
            // listFiles gives null when the folder is missing; the loop then throws, and the outer
            // catch only logs it.
            for (File folderChild : dir.listFiles()) {
                LogUtils.logDebug("folderChild = " + folderChild.getName());
                if (folderChild.isDirectory()) {
                    // Only subfolders are handled; plain files directly inside the log folder are
                    // never uploaded.
                    callback.createFolder(
                            "/" + UiUtils.getLogFolderName(owner.activity) + "/" + folderChild.getName());
                    for (File subFile : folderChild.listFiles()) {
                        try {
                            if (subFile.isFile()) {

                                String companyId = String.valueOf(owner.mainActivity.getDriverUser().operatorInfo.id);
                                String vehicleNo = owner.mainActivity.getDriverUser().vehicleNo;
                                String appName = subFile.getName();

                                FileInputStream fis = new FileInputStream(subFile);
                                boolean ok;
                                try {
                                    // The name has no folder part, so the FTP client stores it
                                    // relative to its current working directory. Example: operator
                                    // 12, vehicle 29A and file a.log give 12_29A_a.log.
                                    ok = client.storeFile(companyId + "_" + vehicleNo + "_" + appName, fis);
                                } finally {
                                    // Closing in finally releases the file even when storeFile
                                    // throws.
                                    fis.close();
                                }
                                LogUtils.logDebug("SendFileViewFTP : Send file: " + subFile.getName() + "; trạng thái: " + ok);
                                if (ok) {
                                    this.onSuccess(subFile.getName());
                                    // kiểm tra gửi thành công mới xóa
                                    LogUtils.logDebug("file.getName() = " + subFile.getName());
                                    LogUtils.logDebug("LogFile.fileName = " + LogUtils.fileName);
                                    // When the uploaded file is the log currently being written,
                                    // LogUtils is told before the file itself is deleted.
                                    if (subFile.getName().equalsIgnoreCase(LogUtils.fileName)) {
                                        LogUtils.deleteCurrentLog();
                                    }
                                    // A failed delete is only logged, so the file will be uploaded
                                    // again on the next run.
                                    if (!subFile.delete()) {
                                        LogUtils.logDebug("folderChild file.getPath()= " + subFile.getPath());
                                    }
                                } else {
                                    this.onError(subFile.getName());
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.logDebug("Exception: " + e.getMessage());
                        }
                    }

                }
            }
        } catch (Exception ex) {
            LogUtils.logDebug(ex.getMessage());
        }
        // Returns true whatever happened to the individual files.
        return true;
    }

    @Override
    public void onSuccess(Object result) {
        Toaster.show(owner.activity, "Gửi file thành công:  " + result.toString());
    }

    @Override
    public void onError(Object result) {
        Toaster.show(owner.activity, "Lỗi khi gửi file: " + result.toString());
    }
}
