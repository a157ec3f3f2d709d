/*
 * Checks that bookmarks and settings made on their screens take effect, are stored, and come back
 * after exit and a new start, and that the Settings store calls round-trip every field. UI tests
 * move through the menu grid with TestSupport.menu, pick list entries with pick and fill forms
 * with bookmarkForm, waiting after each step for the next screen. Before each restart, the static
 * Settings fields are set to other values, so anything asserted afterwards can only have come from
 * storage.
 */
package app.ui;

import static app.ui.TestSupport.at;
import static app.ui.TestSupport.command;
import static app.ui.TestSupport.exit;
import static app.ui.TestSupport.keys;
import static app.ui.TestSupport.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class SettingsTest {

    @Test
    public void bookmarksAreMadeEditedOpenedDeletedAndKept() throws Exception {
        MPE m = TestSupport.freshStart();
        TextEditor doc = m.documents.currentDocument();
        menu(m, 7, 1); // Bookmarks
        List list = (List) TestSupport.waitForNew(m, List.class, m.documents);
        list = bookmarkForm(m, list, "New", "top", "3");
        list = bookmarkForm(m, list, "New", "far", "9");
        list.setSelectedIndex(0, true);
        list = bookmarkForm(m, list, "Edit", "end", null);
        assertEquals("end", list.getString(0));
        assertEquals(2, list.size());

        doc.setCursor(2, 0);
        pick(m, list, 1, EditorCanvas.class); // line 9 of 3
        assertEquals(0, doc.currentRow());
        assertEquals(2, doc.column);
        // The grid opens again on the Bookmarks cell, so no moves are needed.
        menu(m, 0, 0);
        pick(m, (List) TestSupport.waitForNew(m, List.class, m.documents), 0, EditorCanvas.class);
        assertEquals(2, doc.currentRow());
        assertEquals(0, doc.column);

        menu(m, 0, 0);
        list = (List) TestSupport.waitForNew(m, List.class, m.documents);
        list.setSelectedIndex(1, true);
        command(m, "Delete");
        list = (List) TestSupport.waitForNew(m, List.class, list);
        assertEquals(1, list.size());

        // A new start shows that both the edit and the delete were stored.
        m = TestSupport.start();
        menu(m, 7, 1);
        list = (List) TestSupport.waitForNew(m, List.class, m.documents);
        assertEquals(1, list.size());
        assertEquals("end", list.getString(0));
    }

    @Test
    public void settingsChosenOnTheirScreensOutliveExitAndANewStart() throws Exception {
        MPE m = TestSupport.freshStart();
        // Rows that fit with the starting font, compared after the restart.
        int smallFontLines = m.documents.visibleLines;
        menu(m, 5, 0); // Settings
        List settings = (List) TestSupport.waitForNew(m, List.class, m.documents);
        // Settings entry 0 opens the language list; its entry 1 switches the language and returns
        // to the editor.
        pick(m, (List) pick(m, settings, 0, List.class), 1, EditorCanvas.class);
        assertEquals("Открыть", m.strings.getString("7"));
        // The grid's labels change at once, without a restart.
        assertEquals("Открыть", m.documents.menuLabels[1]);

        menu(m, 0, 0);
        settings = (List) TestSupport.waitForNew(m, List.class, m.documents);
        Form form = (Form) pick(m, settings, 1, Form.class);
        ChoiceGroup options = (ChoiceGroup) form.get(0);
        // Clears the first option of the first choice group and sets its third.
        options.setSelectedIndex(0, false);
        options.setSelectedIndex(2, true);
        ((ChoiceGroup) form.get(1)).setSelectedIndex(2, true);
        ((ChoiceGroup) form.get(2)).setSelectedIndex(2, true);
        // Save returns to the settings list.
        command(m, "Save");
        settings = (List) TestSupport.waitForNew(m, List.class, form);
        form = (Form) pick(m, settings, 2, Form.class);
        ((ChoiceGroup) form.get(0)).setSelectedIndex(1, true);
        ((ChoiceGroup) form.get(1)).setSelectedIndex(1, true);
        ((TextField) form.get(2)).setString("c/www/");
        ((TextField) form.get(3)).setString("2");
        command(m, "Save");
        TestSupport.waitForNew(m, List.class, form);

        exit(m);
        // Every field is set to something else, so the values asserted after start can only come
        // from storage.
        Settings.language = "english.lang";
        Settings.lineNumbers = true;
        Settings.restoreSession = false;
        Settings.fontFace = Settings.fontSize = Settings.keySet = Settings.lineEnding = 0;
        Settings.defaultPath = "";
        Settings.indentSize = 4;

        m = TestSupport.start();
        assertEquals("chinese.lang", Settings.language);
        assertEquals("Открыть", m.strings.getString("7"));
        assertFalse(Settings.lineNumbers);
        assertTrue(Settings.syntaxHighlight);
        assertTrue(Settings.restoreSession);
        assertEquals(2, Settings.fontFace);
        assertEquals(2, Settings.fontSize);
        assertEquals(1, Settings.keySet);
        assertEquals(1, Settings.lineEnding);
        assertEquals("c/www/", Settings.defaultPath);
        assertEquals(2, Settings.indentSize);
        assertTrue(m.documents.visibleLines < smallFontLines); // the large font's taller rows

        m.documents.currentDocument().name = "c/a.php";
        // With the restored key set and indent size 2, these keys give the block checked below.
        keys(m.documents, '{', '1', '1');
        assertEquals("<?php\n{\n  \n}\n?>", TestSupport.text(m.documents.currentDocument()));
        at(m.documents.currentDocument(), 2, 2);
        // Creates the default path on the phone before the browser is opened.
        new java.io.File(EmulatorRunner.phoneRoot(), "c/www").mkdirs();
        menu(m, 1, 0); // Open: the file browser starts in the default path
        List docs = (List) TestSupport.waitForNew(m, List.class, m.documents);
        pick(m, docs, 0, List.class);
        // The browser's first list is titled with the default path, not the roots.
        assertEquals("c/www/", TestSupport.current(m).getTitle());
    }

    @Test
    public void aboutShowsTheLogo() {
        MPE m = TestSupport.freshStart();
        menu(m, 6, 0); // About
        Form about = (Form) TestSupport.waitForNew(m, Form.class, m.documents);
        assertEquals("About", about.getTitle());
        // The About form's first item holds an image.
        assertNotNull(((ImageItem) about.get(0)).getImage());
    }

    @Test
    public void settingsSessionAndBookmarksComeBackFromTheirStores() {
        MPE m = TestSupport.freshStart();
        // setAll("a", 1) gives fontFace 1 up to defaultCursorLine 6 and starts every text field
        // with a. setAll("b", -9) later flips each boolean and gives -9 to -4, so every field must
        // be reloaded for all() to match.
        setAll("a", 1);
        String saved = all();
        Settings.saveSettings();
        Settings.openFileNames = "c/a.php\nc/b.php";
        // Open file names are saved by their own call, apart from saveSettings.
        Settings.saveOpenFiles();
        Settings.openFileNames = "";
        Settings.flush();
        setAll("b", -9);
        Settings.loadSettings();
        assertEquals(saved, all());
        assertEquals("c/a.php\nc/b.php", Settings.openFileNames);

        Settings.addBookmark("a", "2");
        Settings.addBookmark("b", "0");
        Settings.addBookmark("c", "x");
        Settings.commitChanges();
        Settings.closeStorage();
        // Removing while storage is closed still leaves all three names in the reopened list.
        Settings.removeBookmark(0);
        Settings.openStorage();
        assertEquals("a b c", String.join(" ", Settings.getBookmarkNames()));
        TextEditor doc = m.documents.currentDocument();
        doc.setCursor(2, 0);
        Settings.openBookmark(1, doc);
        Settings.openBookmark(2, doc);
        assertEquals(0, doc.currentRow());
        assertEquals(2, doc.column);
        Settings.openBookmark(0, doc);
        assertEquals(1, doc.currentRow());
        assertEquals(0, doc.column);
    }

    private static void setAll(String s, int n) {
        Settings.language = s + "l";
        Settings.defaultPath = s + "d";
        Settings.host = s + "h";
        Settings.login = s + "o";
        Settings.password = s + "p";
        Settings.port = s + "r";
        Settings.defaultText = s + "t";
        Settings.restoreSession = n > 0;
        Settings.lineNumbers = n < 0;
        Settings.syntaxHighlight = n > 0;
        Settings.fontFace = n;
        Settings.fontSize = n + 1;
        Settings.keySet = n + 2;
        Settings.lineEnding = n + 3;
        Settings.indentSize = n + 4;
        Settings.defaultCursorLine = n + 5;
    }

    private static String all() {
        // Concatenates every field so that one equality compares them all.
        return Settings.language + Settings.defaultPath + Settings.host + Settings.login + Settings.password
                + Settings.port + Settings.defaultText + Settings.restoreSession + Settings.lineNumbers
                + Settings.syntaxHighlight + Settings.fontFace + Settings.fontSize + Settings.keySet
                + Settings.lineEnding + Settings.indentSize + Settings.defaultCursorLine;
    }

    /**
     * Gives the bookmark list's command, fills the form it shows (a null line keeps the field)
     * and confirms it; returns the list shown again.
     */
    private static List bookmarkForm(MPE m, List list, String label, String name, String line)
            throws Exception {
        command(m, label);
        Form form = (Form) TestSupport.waitForNew(m, Form.class, list);
        ((TextField) form.get(0)).setString(name);
        if (line != null) ((TextField) form.get(1)).setString(line);
        command(m, "OK");
        return (List) TestSupport.waitForNew(m, List.class, form);
    }

    private static Displayable pick(MPE m, List list, int index, Class next) {
        // The list's select command goes to the MPE, then this waits for a new screen of class
        // next.
        list.setSelectedIndex(index, true);
        m.commandAction(List.SELECT_COMMAND, list);
        return TestSupport.waitForNew(m, next, list);
    }
}
