/*
 * Opens a local file into the editor on a background thread, started by FileBrowser in open mode.
 * When documents.selectDocument(path) returns true, nothing is read. Otherwise the file is read
 * whole, decoded as UTF-8 with tabs expanded to four spaces, split on the configured line ending
 * and added as a document named by its path. Read failures are ignored. In every case the
 * documents screen is repainted and shown.
 */
package app.ui;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import unnamed.TextReplacer;

final class FileReadTask implements Runnable {

    private FileBrowser browser;
    private final String path;

    FileReadTask(FileBrowser browser, String path) {
        this.browser = browser;
        this.path = path;
    }

    public final void run() {
        //------------------------------------------------------------------------
        if (!browser.app.documents.selectDocument(path)) {
            FileConnection fileConn = null;
            InputStream inputStream = null;
            try {
                fileConn = (FileConnection) Connector.open("file:///" + path);
                inputStream = fileConn.openInputStream();

                long f;
                // Files of Integer.MAX_VALUE bytes or more are skipped silently; the buffer is
                // sized by a second fileSize call.
                if ((f = fileConn.fileSize()) < Integer.MAX_VALUE) {
                    byte[] buf = new byte[(int) fileConn.fileSize()];
                    new DataInputStream(inputStream).readFully(buf);
                    //------------------------------------------------------------------------
                    String text = TextReplacer.decode(buf, "utf-8");

                    for (int c = 0; c < 20 && c < text.length(); c++) System.out.println((int) text.charAt(c));

                    //------------------------------------------------------------------------
                    String[] s;
                    // Settings.lineEnding 0 splits on "\n", 1 on "\r\n" and any other value on
                    // "\r"; each piece becomes one line of the document.
                    s = TextReplacer.split(TextReplacer.replace(TextReplacer.decode(buf, "utf-8"), "\t", "    "),
                            Settings.lineEnding == 0 ? "\n" : Settings.lineEnding == 1 ? "\r\n" : "\r");

                    //------------------------------------------------------------------------
                    TextEditor document = new TextEditor(path, false, browser.app.documents.visibleLines);
                    //------------------------------------------------------------------------
                    for (int i = 0; i < s.length; i++) {
                        document.lines.addElement(s[i]);
                    }

                    //------------------------------------------------------------------------
                    browser.app.documents.addDocument(document);
                }

            } catch (Exception de) {
            } finally {
                try {
                    if (inputStream != null) inputStream.close();
                    if (fileConn != null) fileConn.close();
                } catch (Exception de) {
                }
            }
        }
        // Runs whether the file was read, was already open or failed to load.
        browser.app.documents.repaint();
        //------------------------------------------------------------------------
        browser.app.display.setCurrent(browser.app.documents);

        System.gc();
    }
}
