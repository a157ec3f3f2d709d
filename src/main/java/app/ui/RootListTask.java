/*
 * Shows the file system roots as the top level of FileBrowser, on a background thread. It replaces
 * browser.list with one entry per root from FileSystemRegistry.listRoots, titled by the open or
 * save string. It then sets atRoot and clears currentDir, so selecting a root descends from "" and
 * index 0 is not taken as "..". Only Back is offered here; the new file, folder, delete and rename
 * commands belong to directory lists.
 */
package app.ui;

import java.util.Enumeration;

import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

final class RootListTask implements Runnable {

    private FileBrowser browser;
    private final FileBrowser listener;

    RootListTask(FileBrowser browser, FileBrowser listener) {
        this.browser = browser;
        this.listener = listener;
    }

    public final void run() {
        browser.list = new List(browser.openInEditor ? browser.app.strings.getString("34") : browser.app.strings.getString("35"),
                List.IMPLICIT);

        Enumeration roots = FileSystemRegistry.listRoots();

        try {
            // A failure part way, such as a missing icon, leaves the roots appended so far.
            while (roots.hasMoreElements()) {
                String rootName = roots.nextElement().toString();

                browser.list.append(rootName, Image.createImage("/res/disk.png"));
            }
        } catch (Exception ioe) {
        }

        // setOpenInEditor checks these to fall back to Settings.defaultPath on the next use.
        browser.atRoot = true;
        browser.currentDir = "";

        browser.list.addCommand(browser.backCommand);
        browser.list.setCommandListener(listener);

        browser.app.display.setCurrent(browser.list);
    }
}
