/*
 * Renames one file or folder on a background thread. newName is handed to FileConnection.rename,
 * which takes a bare name within the same directory. Failures are ignored, and browser.currentDir
 * is re-listed in finally either way.
 */
package app.ui;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

final class FileRenameTask implements Runnable {

    private FileBrowser browser;
    private final String path;
    private final String newName;

    FileRenameTask(FileBrowser browser, String path, String newName) {
        this.browser = browser;
        this.path = path;
        this.newName = newName;
    }

    public final void run() {
        Connection c = null;
        try {
            c = Connector.open("file:///" + path);
            FileConnection fc = (FileConnection) c;

            fc.rename(newName);

        } catch (Exception fe) {
        } finally {
            try {
                if (c != null) c.close();
            } catch (Exception e) {
            }
            browser.listDirectory(browser.currentDir);
        }
    }
}
