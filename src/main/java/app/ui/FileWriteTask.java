/*
 * Writes the current document to a local file on a background thread, for FileBrowser.saveFile. An
 * existing file is truncated and a missing one created. The lines are joined into one string,
 * encoded by TextReplacer.encode and written, and the document then takes path as its name. On
 * failure the exception message is shown over the documents; either way the documents screen is
 * made current.
 */
package app.ui;

import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import unnamed.TextReplacer;

final class FileWriteTask implements Runnable {

    private FileBrowser browser;
    private final String path;

    FileWriteTask(FileBrowser browser, String path) {
        this.browser = browser;
        this.path = path;
    }

    public final void run() {
        OutputStream outputStream = null;
        FileConnection fileConn = null;
        Exception failure = null;

        try {
            fileConn = (FileConnection) Connector.open("file:///" + path);
            // Truncating matters because openOutputStream writes from the start and would leave
            // old bytes past the new end.
            if (fileConn.exists()) {
                fileConn.truncate(0);
            } else {
                fileConn.create();
            }

            outputStream = fileConn.openOutputStream();

            //------------------------------------------------------------------------
            String code = "";
            // E.g. lines "a" and "b" with lineEnding 1 give "a\r\nb".
            for (int i = 0; i < browser.app.documents.currentDocument().lines.size(); i++) {
                // Lines are joined with the line ending Settings uses for reading, and no final
                // newline.
                code = code + browser.app.documents.currentDocument().lines.elementAt(i).toString() + (i != browser.app.documents.currentDocument().lines.size() - 1
                        ? (Settings.lineEnding == 0 ? "\n" : Settings.lineEnding == 1 ? "\r\n" : "\r") : "");
            }

            outputStream.write(TextReplacer.encode(code));
            //------------------------------------------------------------------------
            browser.app.documents.currentDocument().name = path;

            outputStream.close();

            fileConn.close();

        } catch (Exception ioe) {
            // A failed write is shown over the documents.
            failure = ioe;
        } finally {
            try {
                // Covers the case where an exception skips the closes in the try block.
                if (outputStream != null) outputStream.close();
                if (fileConn != null) fileConn.close();
            } catch (Exception ioe) {
            }
        }

        browser.app.display.setCurrent(browser.app.documents);
        if (failure != null) browser.app.showAlert(failure.getMessage());

        System.gc();
    }
}
