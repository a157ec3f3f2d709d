package app.ui;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Deletes a file or directory; a folder path ends in '/'.
 */
final class FileDeleteTask implements Runnable {

    private FileBrowser browser;
    private final String path;

    FileDeleteTask(FileBrowser browser, String path) {
        this.browser = browser;
        this.path = path;
    }

    public final void run() {
        try {
            Connection c = Connector.open("file:///" + path);
            FileConnection fc = (FileConnection) c;

            fc.delete();

            c.close();

        } catch (Exception ce) {
        } finally {
            // Lists again whether or not the delete succeeded.
            browser.listDirectory(browser.currentDir);
        }
    }
}
