/*
 * Tests TextEditor's line model without the emulator: each case builds a document with doc, edits
 * it, then checks the lines, column and row.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** The line model that editing works on; no emulator needed. */
public class TextEditorTest {
    /**
     * Fills the lines before placing the cursor, so the given column and row refer to existing
     * text; rows sets how many rows the window shows.
     */
    private static TextEditor doc(int rows, int column, int row, String... lines) {
        TextEditor d = new TextEditor("t", false, rows);
        for (String l : lines) d.lines.addElement(l);
        d.setCursor(column, row);
        return d;
    }

    /**
     * Vector.toString lists the lines as [a, b], so an empty line shows as nothing before a comma,
     * as in [, ghi].
     */
    private static void assertDoc(String lines, int column, int row, TextEditor d) {
        assertEquals(lines, d.lines.toString());
        assertEquals("column", column, d.column);
        assertEquals("row", row, d.currentRow());
    }

    @Test
    public void insertSeveralLinesSplitsTheLineAtTheCursor() {
        // From column 0 of xy, a goes before it, b becomes its own line and c joins the rest as
        // cxy, leaving the cursor after c at column 1, row 3.
        TextEditor d = doc(2, 0, 1, "0", "xy");
        d.insert("a\nb\nc");
        assertDoc("[0, a, b, cxy]", 1, 3, d);
        assertEquals(1, d.rowOffset); // scrolled: the cursor row stays in the 2-row window
        d = doc(9, 1, 0, "xy");
        d.insert("a\nb\nc");
        assertDoc("[xa, b, cy]", 1, 2, d);
        d = doc(9, 2, 0, "xy", "z");
        d.insert("a\nb");
        assertDoc("[xya, b, z]", 1, 1, d);
        d.insert("q");
        assertDoc("[xya, bq, z]", 2, 1, d);
    }

    @Test
    public void deleteAtColumnZeroJoinsWithThePreviousLine() {
        // Deleting at the top visible row joins de onto bc; the cursor lands at column 2, the old
        // length of bc, and topRow drops to 1 to keep it visible.
        TextEditor d = doc(2, 0, 3, "a", "bc", "de", "f");
        d.setCursor(0, 2); // top visible row
        d.deleteBackward();
        assertDoc("[a, bcde, f]", 2, 1, d);
        assertEquals(1, d.topRow);
        d.deleteBackward();
        assertDoc("[a, bde, f]", 1, 1, d);
        d = doc(9, 0, 0, "a", "b");
        d.deleteBackward();
        assertDoc("[a, b]", 0, 0, d);
    }

    @Test
    public void deletingOrCuttingASelectionRemovesExactlyTheSelectedText() {
        // Selecting from column 2, row 2 back to column 1, row 0 covers bc, def and gh, leaving a
        // and i joined, with the cursor at the selection's start.
        TextEditor d = doc(9, 2, 2, "abc", "def", "ghi", "jkl");
        d.beginSelection();
        d.setCursor(1, 0); // selected backwards
        assertEquals("bc\ndef\ngh", d.cutSelection());
        assertDoc("[ai, jkl]", 1, 0, d);
        assertFalse(d.selecting);
        d.insert("bc\ndef\ngh");
        assertDoc("[abc, def, ghi, jkl]", 2, 2, d);

        d = doc(9, 0, 0, "abc", "def", "ghi");
        d.beginSelection();
        d.setCursor(3, 1);
        d.deleteBackward();
        assertDoc("[, ghi]", 0, 0, d);
        d = doc(9, 1, 0, "abc", "def");
        d.beginSelection();
        d.setCursor(3, 1);
        assertEquals("bc\ndef", d.cutSelection());
        assertDoc("[a]", 1, 0, d);
        d = doc(9, 1, 0, "abcd");
        d.beginSelection();
        d.setCursor(3, 0);
        d.insert("X");
        assertDoc("[aXd]", 2, 0, d);
    }

    @Test
    public void horizontalMovesWrapAcrossLines() {
        // As the results show, move takes 0 for left, 1 for up, 2 for right and 3 for down.
        TextEditor d = doc(2, 0, 2, "ab", "cde", "f");
        d.move(0);
        assertDoc("[ab, cde, f]", 3, 1, d);
        d.move(2);
        assertDoc("[ab, cde, f]", 0, 2, d);
        d.move(2);
        d.move(2); // end of the last line: stays
        assertEquals(1, d.column);
        assertEquals(2, d.currentRow());
        d.setCursor(0, 0);
        d.move(0); // start of the text: stays
        assertDoc("[ab, cde, f]", 0, 0, d);
        d.setCursor(3, 1);
        d.move(2); // wraps past the last visible row: scrolls
        assertDoc("[ab, cde, f]", 0, 2, d);
        assertEquals(1, d.topRow);
        d.beginSelection(); // while selecting, up on the first row / down on the last go to its ends
        d.move(3);
        assertEquals(1, d.column);
        d.setCursor(1, 0);
        d.move(1);
        assertDoc("[ab, cde, f]", 0, 0, d);
    }
}
