package com.peltafen.sdriver;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;

import unnamed.AppPreferences;
import unnamed.FtpServerConfig;

/**
 * A real FTP server (Apache FtpServer) on 127.0.0.1 with one user whose home is a temporary folder, and the
 * app's log-server setting pointed at it. {@link #close()} stops it.
 */
public class LogFtpServer implements AutoCloseable {

    public static final String USER = "driverlogs";
    public static final String PASSWORD = "logs-pw";

    /** The user's home: the uploaded folders land under it. */
    public final File home;
    public final int port;
    private final FtpServer server;

    public LogFtpServer() throws Exception {
        home = Files.createTempDirectory("ftp-home").toFile();
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        factory.addListener("default", listener.createListener());
        PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
        users.setFile(File.createTempFile("ftp-users", ".properties"));
        UserManager manager = users.createUserManager();
        BaseUser user = new BaseUser();
        user.setName(USER);
        user.setPassword(PASSWORD);
        user.setHomeDirectory(home.getAbsolutePath());
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        manager.save(user);
        factory.setUserManager(manager);
        server = factory.createServer();
        server.start();
        AppPreferences.setLogServer(new FtpServerConfig("127.0.0.1", port, USER, PASSWORD));
    }

    /** How many users are logged in now (an upload logs out when it is done). */
    public int logins() {
        return ((DefaultFtpServer) server).getServerContext().getFtpStatistics().getCurrentLoginNumber();
    }

    @Override
    public void close() {
        server.stop();
    }
}
