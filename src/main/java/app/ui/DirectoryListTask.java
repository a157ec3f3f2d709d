/*
 * Builds, on a background thread, the list screen for one local directory and hands it to the
 * shared FileBrowser. It replaces browser.list and fills it with a ".." entry, then the subfolders
 * and files. It then attaches the browser's commands and listener and shows the list. Folders are
 * inserted just after ".." in the order found, while files are appended at the end, so folders
 * come before files. A failure while opening or listing leaves the partly filled list on screen,
 * with an alert carrying the exception message.
 */
package app.ui;

import java.util.Enumeration;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

final class DirectoryListTask implements Runnable {

    private FileBrowser browser;
    private final String path;
    private final FileBrowser listener;

    DirectoryListTask(FileBrowser browser, String path, FileBrowser listener) {
        this.browser = browser;
        this.path = path;
        this.listener = listener;
    }

    public final void run() {
        // The new list replaces browser.list first, so FileBrowser.commandAction reads indices and
        // names from this list from now on; the path is also the title.
        browser.list = new List(path, List.IMPLICIT);
        Connection c = null;
        Exception failure = null;

        try {
            // ".." must be index 0; FileBrowser treats index 0 as going up. It comes first, so a
            // folder that cannot be listed can still be left upwards.
            browser.list.append("..", Image.createImage("/res/folder.png"));

            c = Connector.open("file:///" + path);
            FileConnection fc = (FileConnection) c;

            // Passing true includes hidden entries; FileConnection.list marks directory names with
            // a trailing '/', which the check below relies on.
            Enumeration files = fc.list("*", true);

            // Next index at which a folder is inserted, starting at 1 to stay after "..". Trace
            // for "a.txt", "b/", "c/": append gives ["..", "a.txt"], insert(1) gives ["..", "b/",
            // "a.txt"], insert(2) gives ["..", "b/", "c/", "a.txt"].
            int fileCount = 1;

            while (files.hasMoreElements()) {
                String fileName = files.nextElement().toString();

                if (fileName.charAt(fileName.length() - 1) == '/') {
                    browser.list.insert(fileCount++, fileName, Image.createImage("/res/folder.png"));
                } else {
                    browser.list.append(fileName, Image.createImage("/res/file.png"));
                }
            }

        } catch (Exception ioe) {
            // A folder that cannot be listed is reported over its list.
            failure = ioe;
        } finally {
            try {
                // Close failures are ignored because the list is already built.
                if (c != null) c.close();
            } catch (Exception ioe) {
            }
        }

        // Cleared so that index 0 is handled as "go up" in FileBrowser rather than as a root.
        browser.atRoot = false;

        // New file is offered only in save mode; when opening, a file is chosen from the list
        // instead.
        if (!browser.openInEditor) {
            browser.list.addCommand(browser.newFileCommand);
        }

        browser.list.addCommand(browser.newFolderCommand);
        browser.list.addCommand(browser.deleteCommand);
        browser.list.addCommand(browser.renameCommand);
        browser.list.addCommand(browser.backCommand);
        browser.list.setCommandListener(listener);

        browser.app.display.setCurrent(browser.list);
        if (failure != null) browser.app.showAlert(failure.getMessage());
    }
}
