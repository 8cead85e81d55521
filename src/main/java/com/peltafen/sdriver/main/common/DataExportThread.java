package com.peltafen.sdriver.main.common;

import com.peltafen.sdriver.main.MainActivity;

import unnamed.AppPreferences;
import unnamed.FtpTransfer;
import unnamed.LogUtils;
import unnamed.TcpPacket;

/**
 * Server command 46 (REQUEST_SEND_LOG): uploads the log folders to the log FTP server, as the
 * settings screen does, and deletes each file once it is sent.
 */
public class DataExportThread extends Thread {
    final MainActivity activity;
    final TcpPacket packet;

    public DataExportThread(MainActivity activity, TcpPacket packet) {
        this.activity = activity;
        this.packet = packet;
    }

    @Override
    public void run() {
        LogUtils.flushPending();
        FtpTransfer transfer = new FtpTransfer(AppPreferences.getDefaultLogServer());
        transfer.listener = new FtpFolderUploadCallback(this, transfer);
        // Already on this thread, so the transfer runs here rather than on one more thread.
        transfer.run();
    }
}
