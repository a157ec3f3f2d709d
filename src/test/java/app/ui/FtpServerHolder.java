package app.ui;

import java.net.ServerSocket;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * Apache FtpServer in-process on localhost. Loaded by the parent class loader (see
 * EmulatorRunner), so the tests reach it only through these static methods with plain types.
 */
public final class FtpServerHolder {
    private static FtpServer server;

    private FtpServerHolder() {
    }

    /**
     * Starts a server on a free port with one user who may write under homeDir; returns the port.
     */
    public static synchronized int start(String homeDir, String user, String password) throws Exception {
        // At most one server runs, and each start replaces the last.
        stop();
        int port;
        // Port 0 lets the system pick a free port. The probe socket is closed before the server
        // binds that same port.
        ServerSocket probe = new ServerSocket(0);
        try {
            port = probe.getLocalPort();
        } finally {
            probe.close();
        }
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        // The server listens only on the loopback address.
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        factory.addListener("default", listener.createListener());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser account = new BaseUser();
        account.setName(user);
        account.setPassword(password);
        account.setHomeDirectory(homeDir);
        // Without WritePermission the user could not store files, and uploads would be refused.
        account.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        users.save(account);
        factory.setUserManager(users);
        server = factory.createServer();
        server.start();
        return port;
    }

    public static synchronized void stop() {
        // Does nothing when no server is running, so it can run before any start.
        if (server != null) server.stop();
        server = null;
    }
}
