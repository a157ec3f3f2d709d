/*
 * Creates a folder at path on a background thread with FileConnection.mkdir, then re-lists
 * browser.currentDir. Failures, such as a name that already exists, are ignored silently; the
 * re-list in finally runs either way.
 */
package app.ui;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

final class FolderCreateTask implements Runnable {

    private FileBrowser browser;
    private final String path;

    FolderCreateTask(FileBrowser browser, String path) {
        this.browser = browser;
        this.path = path;
    }

    public final void run() {
        Connection c = null;
        try {
            c = Connector.open("file:///" + path);
            FileConnection fc = (FileConnection) c;

            fc.mkdir();

        } catch (Exception ioe) {
        } finally {
            try {
                if (c != null) c.close();
            } catch (Exception e) {
            }
            browser.listDirectory(browser.currentDir);
        }
    }
}
