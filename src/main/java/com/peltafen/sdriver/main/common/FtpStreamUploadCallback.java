/*
 * Holds an input stream and closes it when the transfer reports either success or error, logging
 * the outcome. upload itself sends nothing and returns true.
 */
package com.peltafen.sdriver.main.common;

import org.apache.commons.net.ftp.FTPClient;

import java.io.IOException;
import java.io.InputStream;

import unnamed.FtpTransfer;
import unnamed.LogUtils;
import unnamed.MiscUtil;
import unnamed.FtpServerConfig;

class FtpStreamUploadCallback implements FtpTransfer.FtpTransferCallback {
    final DataExportThread uploader;
    final InputStream stream;

    FtpStreamUploadCallback(DataExportThread uploader, InputStream fileInput) {
        this.uploader = uploader;
        this.stream = fileInput;
    }

    @Override
    public void onError(Object obj) {
        LogUtils.logDebug(MiscUtil.newBuilder("SendFileViewFTP : Send file error: ").append(obj.toString()).toString());
        // A null stream is skipped and close failures are swallowed, so reporting an error never
        // throws.
        try {
            if (this.stream != null) {
                this.stream.close();
            }
        } catch (IOException e) {
        }
    }

    @Override
    public boolean upload(FTPClient client, FtpServerConfig config) {
        return true;
    }

    @Override
    public void onSuccess(Object obj) {
        LogUtils.logDebug(MiscUtil.newBuilder("SendFileViewFTP : Send file successfull: ").append(obj.toString()).toString());
        try {
            if (this.stream != null) {
                this.stream.close();
            }
        } catch (IOException e) {
        }
    }
}
