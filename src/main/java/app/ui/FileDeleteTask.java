/*
 * Deletes one file or folder on a background thread, then re-lists browser.currentDir so the list
 * reflects the result. Any failure, such as deleting a folder that is not empty, is ignored
 * silently; the re-list in finally runs either way.
 */
package app.ui;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

final class FileDeleteTask implements Runnable {

    private FileBrowser browser;
    private final String path;

    FileDeleteTask(FileBrowser browser, String path) {
        this.browser = browser;
        this.path = path;
    }

    public final void run() {
        Connection c = null;
        try {
            c = Connector.open("file:///" + path);
            FileConnection fc = (FileConnection) c;

            fc.delete();

        } catch (Exception ce) {
        } finally {
            try {
                if (c != null) c.close();
            } catch (Exception e) {
            }
            browser.listDirectory(browser.currentDir);
        }
    }
}
