/*
 * Checks that a start after clearing the stores and settings opens one Untitled document whose
 * escaped default text becomes three real lines.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class StartTest {
    @Test
    public void startShowsUntitledDocumentWithDefaultText() {
        MPE midlet = TestSupport.freshStart();
        assertEquals(1, midlet.documents.documentCount());
        TextEditor document = midlet.documents.currentDocument();
        assertEquals("Untitled", document.name);
        assertEquals("<?php\n\n?>", TestSupport.text(document));
        // Rows count from zero, so row 1 is the empty middle line.
        assertEquals(1, document.currentRow());
        assertEquals("Open", midlet.strings.getString("7"));
    }
}
