package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class FileJobsTest {

    @Test
    public void openingAFileAddsItsDocumentOnceAndReopeningOnlyActivatesIt() throws Exception {
        folder("c/op");
        write("c/op/a.php", "<?php\n\techo 'é';\n?>");
        MPE m = TestSupport.freshStart();
        openFile(m, browse(m, 1), "c/op/", "a.php");
        assertEquals(2, m.documents.documentCount());
        assertEquals("c/op/a.php", m.documents.currentDocument().name);
        assertEquals("<?php\n    echo 'é';\n?>", TestSupport.text(m.documents.currentDocument()));

        m.documents.setActiveTab(0);
        List list = browse(m, 0);
        assertEquals("c/op/", list.getTitle());
        choose(m, list, "a.php");
        TestSupport.waitFor(m, m.documents);
        assertEquals(2, m.documents.documentCount());
        assertEquals("c/op/a.php", m.documents.currentDocument().name);
    }

    @Test
    public void saveAsOverwritesOrNamesANewFileAndSaveWritesTheNamedFile() throws Exception {
        folder("c/sv");
        write("c/sv/old.php", "a much longer text than the document holds");
        MPE m = TestSupport.freshStart();
        m.documents.currentDocument().insert("Привет");
        menu(m, 3, 0); // Save as
        List list = (List) TestSupport.waitForNew(m, List.class, m.documents);
        assertEquals("Save file", list.getTitle());
        list = enter(m, enter(m, list, "c/"), "sv/");
        choose(m, list, "old.php");
        TestSupport.waitFor(m, m.documents);
        assertEquals("<?php\nПривет\n?>", read("c/sv/old.php"));
        assertEquals("c/sv/old.php", m.documents.currentDocument().name);

        m.documents.currentDocument().insert("!");
        menu(m, -1, 0); // Save
        for (int i = 0; i < 100 && read("c/sv/old.php").indexOf('!') < 0; i++) TestSupport.pause(50);
        assertEquals("<?php\nПривет!\n?>", read("c/sv/old.php"));
        TestSupport.pause(100); // lets the write task show the editor again

        menu(m, 1, 0); // Save as, in the folder used last
        list = (List) TestSupport.waitForNew(m, List.class, m.documents);
        command(m, "New file");
        TextBox box = (TextBox) TestSupport.waitForNew(m, TextBox.class, list);
        box.setString("new.php");
        command(m, "OK");
        TestSupport.waitFor(m, m.documents);
        assertEquals("<?php\nПривет!\n?>", read("c/sv/new.php"));
        assertEquals("c/sv/new.php", m.documents.currentDocument().name);
    }

    @Test
    public void browserMakesRenamesAndDeletesEntries() throws Exception {
        folder("c/fb");
        write("c/fb/x.php", "x");
        MPE m = TestSupport.freshStart();
        List list = enter(m, enter(m, browse(m, 1), "c/"), "fb/");

        command(m, "New folder");
        TextBox box = (TextBox) TestSupport.waitForNew(m, TextBox.class, list);
        box.setString("sub");
        command(m, "OK");
        list = (List) TestSupport.waitForNew(m, List.class, list);
        assertTrue(file("c/fb/sub").isDirectory());
        assertEquals("sub/", list.getString(1));

        select(list, "x.php");
        command(m, "Rename");
        box = (TextBox) TestSupport.waitForNew(m, TextBox.class, list);
        assertEquals("x.php", box.getString());
        box.setString("y.php");
        command(m, "OK");
        list = (List) TestSupport.waitForNew(m, List.class, list);
        assertFalse(file("c/fb/x.php").exists());
        assertEquals("x", read("c/fb/y.php"));

        select(list, "y.php");
        command(m, "Delete");
        list = (List) TestSupport.waitForNew(m, List.class, list);
        assertFalse(file("c/fb/y.php").exists());
        assertEquals(2, list.size());
    }

    @Test
    public void filesOpenAtExitOpenAgainAtTheNextStart() throws Exception {
        folder("c/rs");
        write("c/rs/r.php", "<?php\necho 1;\n?>");
        write("c/rs/s.php", "s");
        MPE m = TestSupport.freshStart();
        Settings.restoreSession = true; // as the editor settings form sets it
        openFile(m, browse(m, 1), "c/rs/", "r.php");
        choose(m, browse(m, 0), "s.php");
        TestSupport.waitFor(m, m.documents);
        exit(m);
        Settings.openFileNames = "";

        m = TestSupport.start();
        assertEquals(2, m.documents.documentCount());
        assertEquals("c/rs/r.php", m.documents.getDocument(0).name);
        assertEquals("<?php\necho 1;\n?>", TestSupport.text(m.documents.getDocument(0)));
        assertEquals("c/rs/s.php", m.documents.getDocument(1).name);
    }

    /**
     * Opens the file browser from the document list (reached by editor menu cell 1, moving right
     * from the menu's last position) and returns the list it shows.
     */
    private static List browse(MPE m, int right) {
        menu(m, right, 0);
        List docs = (List) TestSupport.waitForNew(m, List.class, m.documents);
        docs.setSelectedIndex(0, true);
        m.commandAction(List.SELECT_COMMAND, docs);
        return (List) TestSupport.waitForNew(m, List.class, docs);
    }

    /**
     * Walks from the roots down the folders of dir (e.g. "c/op/") and opens name.
     */
    private static void openFile(MPE m, List list, String dir, String name) {
        String[] parts = dir.split("/");
        for (int i = 0; i < parts.length; i++) list = enter(m, list, parts[i] + "/");
        choose(m, list, name);
        TestSupport.waitFor(m, m.documents);
    }

    /**
     * Opens the editor menu, moves right (negative: left) and down, and picks the cell.
     */
    private static void menu(MPE m, int right, int down) {
        m.documents.keyPressed(-7);
        for (int i = 0; i < Math.abs(right); i++) m.documents.keyPressed(right > 0 ? -4 : -3);
        for (int i = 0; i < down; i++) m.documents.keyPressed(-2);
        m.documents.keyPressed(-5);
    }

    private static void select(List list, String name) {
        for (int i = 0; i < list.size(); i++) if (list.getString(i).equals(name)) list.setSelectedIndex(i, true);
        assertEquals(name, list.getString(list.getSelectedIndex()));
    }

    private static List choose(MPE m, List list, String name) {
        select(list, name);
        m.loader.commandAction(List.SELECT_COMMAND, list);
        return list;
    }

    private static List enter(MPE m, List list, String name) {
        return (List) TestSupport.waitForNew(m, List.class, choose(m, list, name));
    }

    /**
     * Gives the command labelled so on the current screen to the browser, as a soft key would;
     * the emulator lists a screen's commands only through its package-private getCommands.
     */
    private static void command(MPE m, String label) throws Exception {
        Displayable screen = TestSupport.current(m);
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Vector list = (Vector) commands.invoke(screen);
        for (int i = 0; i < list.size(); i++) {
            Command c = (Command) list.elementAt(i);
            if (c.getLabel().equals(label)) {
                m.loader.commandAction(c, screen);
                return;
            }
        }
        fail("no command " + label + " on " + screen);
    }

    private static File file(String path) {
        return new File(EmulatorRunner.phoneRoot(), path);
    }

    private static void folder(String path) {
        File dir = file(path);
        File[] old = dir.listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            File[] inner = old[i].listFiles();
            for (int j = 0; inner != null && j < inner.length; j++) inner[j].delete();
            old[i].delete();
        }
        dir.mkdirs();
    }

    private static void write(String path, String text) throws Exception {
        Files.write(file(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(file(path).toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Exits as the Exit command does. The emulator then makes its launcher the MIDlet that other
     * threads see, whose class finds none of the program's images (the browser would list no
     * roots), so the one they saw before is put back, as a new start on a phone would have it.
     */
    private static void exit(MPE m) throws Exception {
        Field current = Display.class.getClassLoader().loadClass("org.microemu.MIDletBridge")
                .getDeclaredField("currentMIDlet");
        current.setAccessible(true);
        Object before = current.get(null);
        m.destroyApp(false);
        current.set(null, before);
    }
}
