/*
 * Uploads the current document to the FTP server on a background thread, started from FilePicker's
 * path prompt. It titles the list as a progress sign and passes the document's local path and the
 * typed remote name to uploadFile. It then shows a confirmation alert for about a second, closes
 * the session and returns to previousScreen.
 */
package app.ui;

import javax.microedition.lcdui.Alert;

final class FileSaveTask implements Runnable {
    //--------------------------------------------------------------------------------------------------------------------------------------
    private FilePicker owner;

    //--------------------------------------------------------------------------------------------------------------------------------------
    FileSaveTask(FilePicker owner) {
        this.owner = owner;
    }

    //--------------------------------------------------------------------------------------------------------------------------------------
    public final void run() {
        //------------------------------------------------------------------------
        if (owner.fileList != null) {
            owner.fileList.setTitle(owner.app.strings.getString("111"));
        }

        owner.client.uploadFile("file:///" + owner.app.documents.currentDocument().name, owner.pathBox.getString());

        try {
            Alert ok = new Alert("");
            ok.setString(owner.pathBox.getString() + owner.app.strings.getString("112"));
            owner.app.display.setCurrent(ok);
            owner.client.disconnect();
            // The pause keeps the confirmation visible before the screen switches; any exception
            // in this block is ignored.
            Thread.sleep(1000);
            owner.app.display.setCurrent(owner.previousScreen);
        } catch (Exception e) {
        }
    }
    //--------------------------------------------------------------------------------------------------------------------------------------
}
