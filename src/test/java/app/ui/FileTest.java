/*
 * Drives the editor's file browser through its lists and text boxes on the emulated phone, then
 * checks both the documents and the files under the phone's root. Each test clears its own folder
 * with folder and starts the MIDlet fresh. It reaches the browser by browse and walks folders with
 * enter and choose. Each step waits for the next screen with TestSupport.waitForNew before going
 * on. The last test exits and starts again to see the session reloaded from storage.
 */
package app.ui;

import static app.ui.TestSupport.command;
import static app.ui.TestSupport.exit;
import static app.ui.TestSupport.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class FileTest {

    @Test
    public void openingAFileAddsItsDocumentOnceAndReopeningOnlyActivatesIt() throws Exception {
        folder("c/op");
        TestSupport.write(file("c/op/a.php"), "<?php\n\techo 'é';\n?>");
        MPE m = TestSupport.freshStart();
        openFile(m, browse(m, 1), "c/op/", "a.php");
        // A fresh start holds one untitled document, so opening a.php makes two.
        assertEquals(2, m.documents.documentCount());
        assertEquals("c/op/a.php", m.documents.currentDocument().name);
        // The tab read from the file comes back as four spaces.
        assertEquals("<?php\n    echo 'é';\n?>", TestSupport.text(m.documents.currentDocument()));

        m.documents.setActiveTab(0);
        // With the first tab active, the browser opens again in the folder used last, as its title
        // shows.
        List list = browse(m, 0);
        assertEquals("c/op/", list.getTitle());
        choose(m, list, "a.php");
        TestSupport.waitFor(m, m.documents);
        // Choosing the same file again keeps two documents and only switches to it.
        assertEquals(2, m.documents.documentCount());
        assertEquals("c/op/a.php", m.documents.currentDocument().name);
    }

    @Test
    public void saveAsOverwritesOrNamesANewFileAndSaveWritesTheNamedFile() throws Exception {
        folder("c/sv");
        // The old file is longer than the new text, so the exact match below shows that saving
        // replaces the whole file rather than writing over its start.
        TestSupport.write(file("c/sv/old.php"), "a much longer text than the document holds");
        MPE m = TestSupport.freshStart();
        m.documents.currentDocument().insert("Привет");
        menu(m, 3, 0); // Save as
        List list = (List) TestSupport.waitForNew(m, List.class, m.documents);
        assertEquals("Save file", list.getTitle());
        list = enter(m, enter(m, list, "c/"), "sv/");
        choose(m, list, "old.php");
        TestSupport.waitFor(m, m.documents);
        assertEquals("<?php\nПривет\n?>", TestSupport.read(file("c/sv/old.php")));
        assertEquals("c/sv/old.php", m.documents.currentDocument().name);

        m.documents.currentDocument().insert("!");
        menu(m, -1, 0); // Save
        // Save writes in the background, so this polls up to 100 times at 50 ms for the '!' to
        // reach the file.
        for (int i = 0; i < 100 && TestSupport.read(file("c/sv/old.php")).indexOf('!') < 0; i++) TestSupport.pause(50);
        assertEquals("<?php\nПривет!\n?>", TestSupport.read(file("c/sv/old.php")));
        TestSupport.pause(100); // lets the write task show the editor again

        Settings.lineEnding = 1; // Windows (CRLF), as the other settings form sets it
        menu(m, 1, 0); // Save as, in the folder used last
        list = (List) TestSupport.waitForNew(m, List.class, m.documents);
        command(m, "New file");
        TextBox box = (TextBox) TestSupport.waitForNew(m, TextBox.class, list);
        box.setString("new.php");
        command(m, "OK");
        TestSupport.waitFor(m, m.documents);
        // With lineEnding 1, every line break in the written file is \r\n.
        assertEquals("<?php\r\nПривет!\r\n?>", TestSupport.read(file("c/sv/new.php")));
        assertEquals("c/sv/new.php", m.documents.currentDocument().name);

        menu(m, 0, 0); // Save as, into a folder that does not exist
        list = (List) TestSupport.waitForNew(m, List.class, m.documents);
        command(m, "New file");
        box = (TextBox) TestSupport.waitForNew(m, TextBox.class, list);
        box.setString("missing/x.php");
        command(m, "OK");
        // The missing folder makes the save fail with an alert: no file is made and the document
        // keeps its name.
        TestSupport.waitForNew(m, Alert.class, box);
        assertFalse(file("c/sv/missing/x.php").exists());
        assertEquals("c/sv/new.php", m.documents.currentDocument().name);
    }

    @Test
    public void browserMakesRenamesAndDeletesEntries() throws Exception {
        folder("c/fb");
        TestSupport.write(file("c/fb/x.php"), "x");
        MPE m = TestSupport.freshStart();
        List list = enter(m, enter(m, browse(m, 1), "c/"), "fb/");

        command(m, "New folder");
        TextBox box = (TextBox) TestSupport.waitForNew(m, TextBox.class, list);
        box.setString("sub");
        command(m, "OK");
        list = (List) TestSupport.waitForNew(m, List.class, list);
        assertTrue(file("c/fb/sub").isDirectory());
        // Index 0 holds an entry ahead of the folder's contents, so the new folder is listed
        // second, as sub/.
        assertEquals("sub/", list.getString(1));

        select(list, "x.php");
        command(m, "Rename");
        box = (TextBox) TestSupport.waitForNew(m, TextBox.class, list);
        // Rename offers the current name for editing.
        assertEquals("x.php", box.getString());
        box.setString("y.php");
        command(m, "OK");
        list = (List) TestSupport.waitForNew(m, List.class, list);
        assertFalse(file("c/fb/x.php").exists());
        assertEquals("x", TestSupport.read(file("c/fb/y.php")));

        select(list, "y.php");
        command(m, "Delete");
        list = (List) TestSupport.waitForNew(m, List.class, list);
        assertFalse(file("c/fb/y.php").exists());
        // Left are the leading entry and sub/.
        assertEquals(2, list.size());
    }

    @Test
    public void filesOpenAtExitOpenAgainAtTheNextStart() throws Exception {
        folder("c/rs");
        TestSupport.write(file("c/rs/r.php"), "<?php\necho 'Grüße привет';\n?>");
        TestSupport.write(file("c/rs/s.php"), "s");
        MPE m = TestSupport.freshStart();
        Settings.restoreSession = true; // as the editor settings form sets it
        openFile(m, browse(m, 1), "c/rs/", "r.php");
        // The browser reopens in c/rs/, so s.php is chosen there directly.
        choose(m, browse(m, 0), "s.php");
        TestSupport.waitFor(m, m.documents);
        exit(m);
        // Clears the in-memory names, so the next start can only find them in storage.
        Settings.openFileNames = "";

        m = TestSupport.start();
        // The untitled document is not stored, so only the two files come back, in the order they
        // were opened.
        assertEquals(2, m.documents.documentCount());
        assertEquals("c/rs/r.php", m.documents.getDocument(0).name);
        assertEquals("<?php\necho 'Grüße привет';\n?>", TestSupport.text(m.documents.getDocument(0)));
        assertEquals("c/rs/s.php", m.documents.getDocument(1).name);
    }

    /**
     * Opens the file browser from the document list (reached by editor menu cell 1, moving right
     * from the menu's last position) and returns the list it shows.
     */
    private static List browse(MPE m, int right) {
        menu(m, right, 0);
        // Waits for the document list, a List other than the editor; its entry 0 opens the
        // browser.
        List docs = (List) TestSupport.waitForNew(m, List.class, m.documents);
        docs.setSelectedIndex(0, true);
        m.commandAction(List.SELECT_COMMAND, docs);
        return (List) TestSupport.waitForNew(m, List.class, docs);
    }

    /**
     * Walks from the roots down the folders of dir (e.g. "c/op/") and opens name.
     */
    private static void openFile(MPE m, List list, String dir, String name) {
        // "c/op/".split("/") gives {"c", "op"}, since split drops the trailing empty string, so
        // two folders are entered.
        String[] parts = dir.split("/");
        for (int i = 0; i < parts.length; i++) list = enter(m, list, parts[i] + "/");
        choose(m, list, name);
        TestSupport.waitFor(m, m.documents);
    }
    private static void select(List list, String name) {
        // If name occurs more than once, the last match stays selected; if it is absent, the
        // assertion fails on whatever was selected.
        for (int i = 0; i < list.size(); i++) if (list.getString(i).equals(name)) list.setSelectedIndex(i, true);
        assertEquals(name, list.getString(list.getSelectedIndex()));
    }

    private static List choose(MPE m, List list, String name) {
        select(list, name);
        // The select is sent to the MPE's loader field, not to the MPE itself as in browse.
        m.loader.commandAction(List.SELECT_COMMAND, list);
        return list;
    }

    private static List enter(MPE m, List list, String name) {
        // Waits for a List other than the one chosen from: the entered folder's listing.
        return (List) TestSupport.waitForNew(m, List.class, choose(m, list, name));
    }
    private static File file(String path) {
        // Paths are relative to the emulator's file system root under target/phone.
        return new File(EmulatorRunner.phoneRoot(), path);
    }

    private static void folder(String path) {
        File dir = file(path);
        File[] old = dir.listFiles();
        // Clears two levels: each entry's own children, then the entry. Anything deeper stays,
        // since File.delete does not remove a non-empty folder.
        for (int i = 0; old != null && i < old.length; i++) {
            File[] inner = old[i].listFiles();
            for (int j = 0; inner != null && j < inner.length; j++) inner[j].delete();
            old[i].delete();
        }
        // Recreates the folder and any missing parents.
        dir.mkdirs();
    }
}
