package app.ui;

/**
 * Opens the FTP file picker for a server on a thread of its own: mode 1 opens a remote file, mode
 * 2 uploads the current one.
 */
public final class RemoteTask implements Runnable {
    private MPE midlet;
    private String host;
    private int port;
    private String password;
    private String login;
    private int mode;

    /**
     * Takes password before login, while run hands them to FilePicker as login then password;
     * callers must keep this order.
     */
    public RemoteTask(MPE midlet, String host, int port, String password, String login, int mode) {
        this.midlet = midlet;
        this.host = host;
        this.port = port;
        this.password = password;
        this.login = login;
        this.mode = mode;
    }

    public final void run() {
        new FilePicker(midlet, host, port, login, password, mode).run();
    }
}
