package app.ui;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.junit.Assert;

/**
 * Shared steps of the tests: a fresh start of the program and bounded waits for the screen that
 * an action shows.
 */
final class TestSupport {
    private TestSupport() {
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Clears the record stores and the settings kept in memory, then starts the program.
     */
    static MPE freshStart() {
        String[] stores = {"settings", "session", "bookmarks"};
        // An open record store cannot be deleted, so the settings storage is closed before the
        // stores are removed.
        Settings.closeStorage();
        for (int i = 0; i < stores.length; i++) {
            // A store that does not exist yet makes the delete throw; that is ignored so the very
            // first run also works.
            try {
                RecordStore.deleteRecordStore(stores[i]);
            } catch (Exception ex) {
                // not there yet
            }
        }
        // Settings are static and outlive a test in the same JVM, so every value an earlier test
        // may have changed is reset here.
        Settings.language = "english.lang";
        Settings.restoreSession = false;
        Settings.openFileNames = "";
        Settings.lineNumbers = true;
        Settings.syntaxHighlight = true;
        Settings.fontFace = 0;
        Settings.fontSize = 0;
        Settings.keySet = 0;
        Settings.lineEnding = 0;
        Settings.defaultPath = "";
        Settings.indentSize = 4;
        Settings.host = "";
        Settings.login = "";
        Settings.password = "";
        Settings.port = "21";
        // Stored with literal backslash-n pairs, as the program keeps it, not with line breaks.
        Settings.defaultText = "<?php\\n\\n?>";
        Settings.defaultCursorLine = 2;
        return start();
    }

    /**
     * Starts the program as its host does and waits for the editor.
     */
    static MPE start() {
        MPE midlet = new MPE();
        // startApp is called directly, as the host would; the editor appears only afterwards,
        // hence the wait.
        midlet.startApp();
        waitFor(midlet, midlet.documents);
        return midlet;
    }

    static Displayable current(MPE midlet) {
        return midlet.display.getCurrent();
    }

    /**
     * Waits, up to five seconds, until the given screen is current.
     */
    static void waitFor(MPE midlet, Displayable screen) {
        // 100 tries of 50 ms give the five seconds; the loop stops as soon as the screen is
        // current, and the assert then reports the one shown if it never was.
        for (int i = 0; i < 100 && current(midlet) != screen; i++) pause(50);
        Assert.assertSame(screen, current(midlet));
    }

    /**
     * Waits, up to five seconds, until a screen of the given class that is not the one given is
     * current, and returns it.
     */
    static Displayable waitForNew(MPE midlet, Class type, Displayable old) {
        for (int i = 0; i < 100; i++) {
            Displayable d = current(midlet);
            if (d != old && type.isInstance(d)) return d;
            pause(50);
        }
        // Assert.fail always throws; the return below only satisfies the compiler.
        Assert.fail("no new " + type.getName() + " shown; current is " + current(midlet));
        return null;
    }

    static String text(TextEditor document) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < document.lines.size(); i++) {
            // Breaks go only between lines, so n lines give n-1 breaks and no trailing one.
            if (i > 0) result.append('\n');
            result.append(document.lines.elementAt(i));
        }
        return result.toString();
    }

    static void keys(EditorCanvas canvas, int... codes) {
        for (int i = 0; i < codes.length; i++) canvas.keyPressed(codes[i]);
    }

    static void at(TextEditor d, int column, int row) {
        Assert.assertEquals("row", row, d.currentRow());
        Assert.assertEquals("column", column, d.column);
    }

    /**
     * Opens the editor menu, moves right (negative: left) and down from its last position, and
     * picks the cell.
     */
    static void menu(MPE m, int right, int down) {
        // -7 opens the menu; -4 steps right, -3 left, -2 down, and -5 picks the cell.
        m.documents.keyPressed(-7);
        for (int i = 0; i < Math.abs(right); i++) m.documents.keyPressed(right > 0 ? -4 : -3);
        for (int i = 0; i < down; i++) m.documents.keyPressed(-2);
        m.documents.keyPressed(-5);
    }

    /**
     * Gives the command to the listener the screen has, as the phone's soft key does.
     */
    static void fire(Displayable screen, Command command) throws Exception {
        // getCommandListener is not public on Displayable, hence reflection and setAccessible.
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        listener.setAccessible(true);
        ((CommandListener) listener.invoke(screen)).commandAction(command, screen);
    }

    /**
     * Fires the command labelled so on the current screen; the emulator lists a screen's commands
     * only through its package-private getCommands.
     */
    static void command(MPE m, String label) throws Exception {
        Displayable screen = current(m);
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Vector list = (Vector) commands.invoke(screen);
        for (int i = 0; i < list.size(); i++) {
            Command c = (Command) list.elementAt(i);
            // Labels are compared exactly, and the first command with the label is fired.
            if (c.getLabel().equals(label)) {
                fire(screen, c);
                return;
            }
        }
        Assert.fail("no command " + label + " on " + screen);
    }

    /**
     * Exits by the given editor keys, or by destroyApp as the main menu's Exit does when none are
     * given. The emulator then makes its launcher the MIDlet that other threads see, whose class
     * finds none of the program's images, so the one they saw before is put back, as a new start
     * on a phone would have it.
     */
    static void exit(MPE m, int... editorKeys) throws Exception {
        // Loaded through Display's class loader, the one that holds the emulator's classes.
        Field current = Display.class.getClassLoader().loadClass("org.microemu.MIDletBridge")
                .getDeclaredField("currentMIDlet");
        current.setAccessible(true);
        // Read before exiting, because exiting replaces it.
        Object before = current.get(null);
        if (editorKeys.length == 0) m.destroyApp(false);
        else keys(m.documents, editorKeys);
        current.set(null, before);
    }

    static void write(File f, String text) throws Exception {
        // mkdirs returns false when the folders already exist; that result is ignored.
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        // UTF-8, matching read below.
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    static String read(File f) throws Exception {
        RandomAccessFile in = new RandomAccessFile(f, "r");
        byte[] data = new byte[(int) in.length()];
        // readFully fills the whole array or throws.
        in.readFully(data);
        in.close();
        return new String(data, "UTF-8");
    }
}
