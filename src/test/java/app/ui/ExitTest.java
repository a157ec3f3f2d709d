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
    public void exitStoresSettingsAndOpenFileNames() {
        MPE m = TestSupport.freshStart();
        EditorCanvas c = m.documents;
        Settings.restoreSession = true;
        Settings.indentSize = 2;
        c.currentDocument().name = "c/a.php";
        int[] keys = {-7, -5, -7, -5, -7, -3, -3, -5};
        for (int i = 0; i < keys.length; i++) {
            if (i == 2) c.currentDocument().name = "c/b.php";
            c.keyPressed(keys[i]);
        }
        Settings.restoreSession = false;
        Settings.indentSize = 4;
        Settings.openFileNames = "";
        Settings.loadSettings();
        boolean restore = Settings.restoreSession;
        Settings.restoreSession = false;
        assertTrue(restore);
        assertEquals(2, Settings.indentSize);
        // the untitled third document is left out
        assertEquals("c/a.php\nc/b.php", Settings.openFileNames);
    }
}
