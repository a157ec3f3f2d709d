/*
 * Handles a selection from FilePicker on a background thread. A name ending in '/' goes to
 * changeDirectory, which lists the new path. In mode 1 a file name is fetched through the shared
 * client, decoded as UTF-8 with tabs turned into four spaces, split into lines and added as a
 * document named "Untitled". After that, the FTP session is closed and previousScreen is shown. In
 * other modes, selecting a file does nothing.
 */
package app.ui;

import unnamed.TextReplacer;

final class FileOpenTask implements Runnable {

    private FilePicker browser;
    private final String path;

    FileOpenTask(FilePicker browser, String path) {
        this.browser = browser;
        this.path = path;
    }

    public final void run() {

        if (path.endsWith("/")) {
            //------------------------------------------------------------------------
            browser.changeDirectory(path);
        } else if (browser.mode == 1) {
            //------------------------------------------------------------------------
            byte[] b = browser.client.fetchFile(path);
            //------------------------------------------------------------------------
            String[] s;

            // Settings.lineEnding 0 splits on "\n", 1 on "\r\n" and any other value on "\r".
            s = TextReplacer.split(TextReplacer.replace(TextReplacer.decode(b, "utf-8"), "\t", "    "),
                    Settings.lineEnding == 0 ? "\n" : Settings.lineEnding == 1 ? "\r\n" : "\r");
            //------------------------------------------------------------------------
            TextEditor document = new TextEditor("Untitled", false, browser.app.documents.visibleLines);
            //------------------------------------------------------------------------
            for (int i = 0; i < s.length; i++) {
                document.lines.addElement(s[i]);
            }

            //------------------------------------------------------------------------
            browser.client.disconnect();
            //------------------------------------------------------------------------
            browser.app.documents.addDocument(document);
            //------------------------------------------------------------------------
            browser.app.display.setCurrent(browser.previousScreen);
            //------------------------------------------------------------------------
        }
    }
}
