/*
 * Uploads the app's log files over FTP. It walks each subfolder of the log folder on external
 * storage, has the FtpTransfer create a matching remote folder, and stores each file through the
 * given FTPClient under a name prefixed with the driver's username and code. A file that uploads
 * is reported through onSuccess and deleted locally, and if it is the active log,
 * LogUtils.deleteCurrentLog is also called; a failed upload is only reported through onError. An
 * exception on one file is logged and the loop moves on, and upload returns true whether or not
 * anything was sent.
 */
package com.peltafen.sdriver.main.common;

import android.os.Environment;

import org.apache.commons.net.ftp.FTPClient;

import java.io.File;
import java.io.FileInputStream;

import unnamed.FtpTransfer;
import unnamed.LogUtils;
import unnamed.MiscUtil;
import unnamed.FtpServerConfig;
import unnamed.UiUtils;

class FtpFolderUploadCallback implements FtpTransfer.FtpTransferCallback {
    /**
     * Used here only to create remote folders; file data goes through the FTPClient passed to
     * upload.
     */
    final FtpTransfer transfer;
    /**
     * Supplies the activity, which gives the log folder name and the driver user.
     */
    final DataExportThread uploader;

    FtpFolderUploadCallback(DataExportThread feedUploader, FtpTransfer value) {
        uploader = feedUploader;
        transfer = value;
    }

    @Override
    public boolean upload(FTPClient client, FtpServerConfig config) {
        try {
            // Only first-level subfolders are uploaded, so plain files sitting directly in this
            // folder are skipped. If listFiles returns null, the loop throws and the outer catch
            // logs the message.
            String child = Environment.getExternalStorageDirectory().toString() + "/" + UiUtils.getLogFolderName(uploader.activity);
            for (File folderChild :new File(child).listFiles()) {
                LogUtils.logDebug("folderChild = " + folderChild.getName());
                if (folderChild.isDirectory()) {
                    // The remote path mirrors the local one as /<log folder>/<subfolder>.
                    transfer.createFolder("/" + UiUtils.getLogFolderName(uploader.activity) + "/" + folderChild.getName());
                    for (File file :folderChild.listFiles()) {
                        // This per-file try means a failure on one file is logged and the next
                        // file is still tried.
                        try {
                            if (file.isFile()) {
                                final String userName = uploader.activity.getDriverUser().username;
                                final String userCode = uploader.activity.getDriverUser().driverCode;
                                final String fileName = file.getName();
                                final FileInputStream fileInput = new FileInputStream(file);
                                final boolean resultSend;
                                try {
                                    // The stream is closed in finally, so the file handle is
                                    // released before the delete even if storeFile throws. For
                                    // example, username a, code 7 and file log.txt are stored as
                                    // a_7_log.txt; only that name is passed, so the remote
                                    // location follows the client's working directory.
                                    resultSend = client.storeFile(userName + "_" + userCode + "_" + fileName, fileInput);
                                } finally {
                                    fileInput.close();
                                }
                                LogUtils.logDebug("SendFileViewFTP : Send file: " + file.getName() + "; tr\u1ea1ng th\u00e1i: " + resultSend);
                                if (resultSend) {
                                    onSuccess(file.getName());
                                    // The comparison ignores case.
                                    if (file.getName().equalsIgnoreCase(LogUtils.fileName)) {
                                        LogUtils.deleteCurrentLog();
                                    }
                                    // delete success file
                                    if (!file.delete()) {
                                        LogUtils.logDebug("folderChild file.getPath()= " + file.getPath());
                                    }
                                } else {
                                    onError(file.getName());
                                }
                            }
                        } catch (Exception e2) {
                            LogUtils.logDebug("Exception: " + e2.getMessage());
                        }
                    }
                }
            }
            return true;
        } catch (Exception e) {
            LogUtils.logDebug(e.getMessage());
        }
        return true;
    }

    @Override
    public void onSuccess(Object object) {
        LogUtils.logDebug(MiscUtil.newBuilder("SendFileViewFTP : Send file successfull: ").append(object.toString()).toString());
    }

    @Override
    public void onError(Object object) {
        LogUtils.logDebug(MiscUtil.newBuilder("SendFileViewFTP : Send file error: ").append(object.toString()).toString());
    }
}
