package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Exit from the menu grid stores the settings and the names of the open files.
 */
@RunWith(EmulatorRunner.class)
public class ExitTest {
    @Test
    public void exitStoresSettingsAndOpenFileNames() throws Exception {
        MPE m = TestSupport.freshStart();
        EditorCanvas c = m.documents;
        Settings.restoreSession = true;
        Settings.indentSize = 2;
        c.currentDocument().name = "c/a.php";
        // Selecting the menu's first cell leaves a new current document, so the next name goes to
        // a second one.
        TestSupport.keys(c, -7, -5);
        c.currentDocument().name = "c/b.php";
        TestSupport.keys(c, -7, -5);
        // cell 7, two to the left of the first
        TestSupport.exit(m, -7, -3, -3, -5);
        // These values are reset in memory so that only loadSettings can bring the stored ones
        // back.
        Settings.restoreSession = false;
        Settings.indentSize = 4;
        Settings.openFileNames = "";
        Settings.loadSettings();
        boolean restore = Settings.restoreSession;
        // This is cleared before asserting, so a failure does not leave session restore on for
        // later tests that share the static Settings.
        Settings.restoreSession = false;
        assertTrue(restore);
        assertEquals(2, Settings.indentSize);
        // the untitled third document is left out
        assertEquals("c/a.php\nc/b.php", Settings.openFileNames);
    }
}
