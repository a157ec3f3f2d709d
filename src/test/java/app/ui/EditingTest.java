/*
 * Tests that start a fresh MPE, drive it with key codes, list picks and filled-in forms, and then
 * check the document text, the cursor, the clipboard and the document count. fire, choose and form
 * each wait for the screen to change before returning, so every assertion sees the step before it
 * finished. Each test calls freshStart first, so no test depends on another's documents or
 * clipboard.
 */
package app.ui;

import static app.ui.TestSupport.at;
import static app.ui.TestSupport.keys;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;


import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The editor's work on documents and text: the document list, the Edit and Navigation lists, the
 * menu grid's clipboard cells, Find, Replace and Go to line.
 */
@RunWith(EmulatorRunner.class)
public class EditingTest {
    /** Gives the command to the listener the screen has and waits until another screen shows. */
    private static void fire(MPE m, Displayable screen, Command command) throws Exception {
        TestSupport.fire(screen, command);
        // The wait is at most 100 pauses of 50 ms, about five seconds; if the screen never changes
        // it returns quietly, and a later assertion fails instead.
        for (int i = 0; i < 100 && TestSupport.current(m) == screen; i++) TestSupport.pause(50);
    }

    /** Picks an entry of the list that shows next and returns that list. */
    private static List choose(MPE m, int index) throws Exception {
        List list = (List) TestSupport.waitForNew(m, List.class, null);
        // The entry is marked before SELECT_COMMAND is fired, so the listener reads that index as
        // the chosen one.
        list.setSelectedIndex(index, true);
        fire(m, list, List.SELECT_COMMAND);
        return list;
    }

    /** Opens the form of a screen (0: the one showing), fills it as a user types, then OK. */
    private static void form(MPE m, int screen, int choice, String... texts) throws Exception {
        // Screen 0 means an earlier step, such as navigate(m, 4), already opened the form, so
        // setScreen is skipped.
        if (screen > 0) m.setScreen(screen);
        Form form = (Form) TestSupport.waitForNew(m, Form.class, null);
        // t moves only on text fields, so texts needs one string for each text field in form
        // order; every ChoiceGroup gets the same choice index.
        for (int i = 0, t = 0; i < form.size(); i++) {
            if (form.get(i) instanceof TextField) ((TextField) form.get(i)).setString(texts[t++]);
            else ((ChoiceGroup) form.get(i)).setSelectedIndex(choice, true);
        }
        fire(m, form, m.okCommand);
        // Waiting for the editor canvas makes sure the form's action has been applied before the
        // caller asserts.
        TestSupport.waitFor(m, m.documents);
    }

    @Test
    public void newDocumentListSwitchAndClose() throws Exception {
        MPE m = TestSupport.freshStart();
        EditorCanvas c = m.documents;
        TextEditor first = c.currentDocument();
        first.name = "c/a.php";
        keys(c, -7, -5);
        assertEquals(2, c.documentCount());
        // closing the last tab shows the one before it
        m.setScreen(1);
        choose(m, 2);
        assertSame(first, c.currentDocument());
        keys(c, -7, -5);
        TextEditor third = c.currentDocument();
        // The new document starts from defaultText, whose stored "<?php\\n\\n?>" turns into three
        // lines.
        assertEquals("<?php\n\n?>", TestSupport.text(third));
        m.setScreen(0);
        choose(m, 0);
        List list = choose(m, 4);
        assertEquals("c/a.php", list.getString(4));
        assertEquals("Untitled", list.getString(5));
        assertSame(first, c.currentDocument());
        m.setScreen(1);
        choose(m, 2);
        assertEquals(1, c.documentCount());
        assertSame(third, c.currentDocument());
        m.setScreen(1);
        choose(m, 2);
        // With only one document left, closing it again still leaves a count of 1.
        assertEquals(1, c.documentCount());
    }

    @Test
    public void editListCopyCutAndPaste() throws Exception {
        MPE m = TestSupport.freshStart();
        EditorCanvas c = m.documents;
        TextEditor d = c.currentDocument();
        keys(c, 'a', 'b', -5);
        choose(m, 5);
        keys(c, -3, -3, -5);
        assertEquals(6, choose(m, 0).size());
        assertEquals("ab", m.clipboard);
        assertFalse(d.selecting);
        keys(c, -5);
        choose(m, 5);
        keys(c, -4, -5);
        choose(m, 1);
        assertEquals("a", m.clipboard);
        // The cut took "a" from the middle line "ab" and left "b".
        assertEquals("<?php\nb\n?>", TestSupport.text(d));
        keys(c, -4);
        m.setScreen(0);
        choose(m, 1);
        choose(m, 2);
        assertEquals("<?php\nba\n?>", TestSupport.text(d));
    }

    @Test
    public void menuGridSelectCopyPasteAndCut() {
        MPE m = TestSupport.freshStart();
        EditorCanvas c = m.documents;
        TextEditor d = c.currentDocument();
        keys(c, -1, -7, -2, -4, -5, -4, -4, -4, -4, -4);
        keys(c, -7, -4, -4, -5);
        // "<?php" is the first cell of the snippet grid in SelectionMenu.
        assertEquals("<?php", m.clipboard);
        assertFalse(d.selecting);
        keys(c, -2, -2, -7, -4, -5);
        assertEquals("<?php\n\n<?php?>", TestSupport.text(d));
        keys(c, -7, -3, -3, -3, -5, -4, -4, -7, -4, -5);
        // "?>" is the second snippet cell; cutting it leaves the text ending in "<?php".
        assertEquals("?>", m.clipboard);
        assertEquals("<?php\n\n<?php", TestSupport.text(d));
    }

    @Test
    public void findDownUpAndFromTheTop() throws Exception {
        MPE m = TestSupport.freshStart();
        TextEditor d = m.documents.currentDocument();
        keys(m.documents, 'x');
        form(m, 6, 1, "?>");
        at(d, 1, 1);
        form(m, 6, 0, "?>");
        // Cursor checks read (column, row): "?>" is found at column 0 of row 2.
        at(d, 0, 2);
        form(m, 6, 0, "x");
        at(d, 0, 2);
        form(m, 6, 2, "X");
        // The uppercase "X" lands on the lowercase x at row 1, so this search ignores case.
        at(d, 0, 1);
    }

    @Test
    public void replaceDownUpFromTheTopAndNotWithNothing() throws Exception {
        MPE m = TestSupport.freshStart();
        TextEditor d = m.documents.currentDocument();
        keys(m.documents, 'p', 'h', 'p', '?', '>');
        // down and up start at the cursor's row, the middle one
        form(m, 7, 0, "php", "x");
        // Only rows from the cursor's row down are searched, so "<?php" on row 0 keeps its "php".
        assertEquals("<?php\nx?>\n?>", TestSupport.text(d));
        at(d, 0, 1);
        form(m, 7, 1, "?", "!");
        // Going up from row 1 changes rows 1 and 0 but leaves "?>" on row 2.
        assertEquals("<!php\nx!>\n?>", TestSupport.text(d));
        form(m, 7, 2, "!", "?");
        assertEquals("<?php\nx?>\n?>", TestSupport.text(d));
        form(m, 7, 2, "", "y");
        // An empty search string leaves the text as it was.
        assertEquals("<?php\nx?>\n?>", TestSupport.text(d));
    }

    private static void navigate(MPE m, int item) throws Exception {
        keys(m.documents, -5);
        choose(m, item);
    }

    @Test
    public void navigationAndGoToLine() throws Exception {
        MPE m = TestSupport.freshStart();
        TextEditor d = m.documents.currentDocument();
        navigate(m, 1);
        at(d, 2, 2);
        navigate(m, 2);
        at(d, 0, 2);
        navigate(m, 0);
        at(d, 0, 0);
        navigate(m, 3);
        // Row 0 is "<?php", so its end is column 5.
        at(d, 5, 0);
        navigate(m, 4);
        form(m, 0, 0, "3");
        // The typed line number is 1-based: "3" goes to row 2.
        at(d, 0, 2);
        keys(m.documents, -1);
        form(m, 9, 0, "4");
        at(d, 0, 1);
        form(m, 9, 0, "0");
        // Neither "4" nor "0" is a line of the three-line document, so the cursor stays on row 1.
        at(d, 0, 1);
    }
}
