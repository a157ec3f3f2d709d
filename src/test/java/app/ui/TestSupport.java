package app.ui;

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
        Settings.closeStorage();
        for (int i = 0; i < stores.length; i++) {
            try {
                RecordStore.deleteRecordStore(stores[i]);
            } catch (Exception ex) {
                // not there yet
            }
        }
        Settings.language = "english.lang";
        Settings.restoreSession = false;
        Settings.openFileNames = "";
        Settings.lineNumbers = true;
        Settings.syntaxHighlight = true;
        Settings.fontFace = 0;
        Settings.fontSize = 0;
        Settings.caseIndex = 0;
        Settings.lineEnding = 0;
        Settings.defaultPath = "";
        Settings.indentSize = 4;
        Settings.host = "";
        Settings.login = "";
        Settings.password = "";
        Settings.port = "21";
        return start();
    }

    /**
     * Starts the program as its host does and waits for the editor.
     */
    static MPE start() {
        MPE midlet = new MPE();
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
        Assert.fail("no new " + type.getName() + " shown; current is " + current(midlet));
        return null;
    }

    static String text(TextEditor document) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < document.lines.size(); i++) {
            if (i > 0) result.append('\n');
            result.append(document.lines.elementAt(i));
        }
        return result.toString();
    }
}
