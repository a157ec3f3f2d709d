package app.ui;

import static app.ui.TestSupport.at;
import static app.ui.TestSupport.fire;
import static app.ui.TestSupport.keys;
import static org.junit.Assert.assertEquals;


import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Typing in the editor: multi-tap and full keyboard keys, the arrows, the symbol and snippet
 * menus, editing a line in the phone's text box, and how the text is coloured.
 */
@RunWith(EmulatorRunner.class)
public class TypingTest {
    private static String line(TextEditor d) {
        return d.lines.elementAt(d.currentRow()).toString();
    }

    @Test
    public void multiTapCyclesWithinASecondAndHashChangesMode() {
        MPE m = TestSupport.freshStart();
        // an arrow while a letter is pending only ends its cycle, without moving
        keys(m.documents, '2', -4, '2', '2', '3');
        assertEquals("abd", line(m.documents.currentDocument()));
        // 1300 ms is past the one-second cycle, so the next '3' starts a new letter.
        TestSupport.pause(1300);
        // a new 'd'; "ghi4" wraps back to 'g'; ABC mode; four more '#' reach the digit mode
        keys(m.documents, '3', '4', '4', '4', '4', '4', '#', '2', '#', '#', '#', '#', '7');
        assertEquals("abddgA7", line(m.documents.currentDocument()));
    }

    @Test
    public void fullKeyboardDeleteAndArrows() {
        MPE m = TestSupport.freshStart();
        TextEditor d = m.documents.currentDocument();
        keys(m.documents, ' ', '{', 10, 'y');
        // Enter only breaks the line outside a code file
        assertEquals("<?php\n {\ny\n?>", TestSupport.text(d));
        // holding delete repeats it; holding a letter key does not
        keys(m.documents, -6);
        m.documents.keyRepeated(-6);
        m.documents.keyRepeated('z');
        assertEquals("<?php\n {\n?>", TestSupport.text(d));
        // Deleting 'y' and then the line break leaves the cursor at the end of " {", column 2 of
        // row 1.
        at(d, 2, 1);
        keys(m.documents, -3, -1);
        at(d, 1, 0);
        keys(m.documents, -4, -2, -2);
        at(d, 2, 2);
        // right at the end of the text wraps to its start, left at the start to its end
        keys(m.documents, -4);
        at(d, 0, 0);
        keys(m.documents, -3);
        at(d, 2, 2);
    }

    @Test
    public void keyOneTwiceOpensIndentedBlockInPhpFile() {
        MPE m = TestSupport.freshStart();
        TextEditor d = m.documents.currentDocument();
        d.name = "c/a.php";
        // '1' twice opens a block: the inner line gets the outer indent plus indentSize, 2 + 4 = 6
        // spaces, and the closing brace keeps the outer 2.
        keys(m.documents, ' ', ' ', '{', '1', '1');
        assertEquals("<?php\n  {\n      \n  }\n?>", TestSupport.text(d));
        at(d, 6, 2);
    }

    @Test
    public void symbolAndSnippetMenusMoveInsertAndClose() {
        MPE m = TestSupport.freshStart();
        EditorCanvas c = m.documents;
        // The paints only have to draw each menu state without throwing; nothing checks their
        // pixels.
        Image image = Image.createImage(c.getWidth(), c.getHeight());
        keys(c, '0');
        c.paint(image.getGraphics());
        // ']' inserted by 5 and the menu stays; '[' inserted by select, which closes it
        keys(c, -4, -2, '5', -3, -5, 'x', '*');
        c.paint(image.getGraphics());
        // up wraps to the last row, left wraps to the row's last cell
        keys(c, -1, -3, -5, '*');
        c.paint(image.getGraphics());
        keys(c, -2, '*', 'y', '0');
        c.paint(image.getGraphics());
        keys(c, -5);
        assertEquals("][x&nbsp;y$", line(c.currentDocument()));
    }

    private static TextBox lineBox(MPE m, Displayable old, String text, Command command,
            int... codes) throws Exception {
        keys(m.documents, codes);
        TextBox box = (TextBox) TestSupport.waitForNew(m, TextBox.class, old);
        // The box starts with the text of the cursor's line.
        assertEquals(line(m.documents.currentDocument()), box.getString());
        box.setString(text);
        String before = TestSupport.text(m.documents.currentDocument());
        fire(box, command);
        TestSupport.waitFor(m, m.documents);
        // Back must leave the document as it was before the box opened.
        if (command == m.backCommand) assertEquals(before, TestSupport.text(m.documents.currentDocument()));
        return box;
    }

    @Test
    public void editLineFromMenuAndInT9Mode() throws Exception {
        MPE m = TestSupport.freshStart();
        TextEditor d = m.documents.currentDocument();
        TextBox box = lineBox(m, null, "zz", m.backCommand, -7, -2, -5);
        box = lineBox(m, box, "echo 1;", m.okCommand, -7, -5);
        assertEquals("<?php\necho 1;\n?>", TestSupport.text(d));
        box = lineBox(m, box, "zz", m.backCommand, -1, '#', '#', '#', '#', '5');
        keys(m.documents, '0');
        assertEquals("<?php0", line(d));
        // The box's text replaces the whole line, so "<?php" becomes "<?".
        lineBox(m, box, "<?", m.okCommand, '9');
        assertEquals("<?\necho 1;\n?>", TestSupport.text(d));
    }

    /** Bits of the colours found in the pixels of one text row: 1 keyword, 2 comment, 4 quoted. */
    private static int colours(Image image, int row, int height) {
        int w = image.getWidth();
        int[] pixels = new int[w * height];
        // Each text row is read from one pixel below its top: y = row * height + 1.
        image.getRGB(pixels, 0, w, 0, row * height + 1, w, height);
        int found = 0;
        for (int i = 0; i < pixels.length; i++) {
            // The alpha byte is masked off, so only the RGB colour is compared.
            int p = pixels[i] & 0xFFFFFF;
            found |= p == 0x40c4 ? 1 : p == 0x2dbf00 ? 2 : p == 0xff8100 ? 4 : 0;
        }
        return found;
    }

    @Test
    public void syntaxHighlightColoursKeywordsCommentsAndStrings() {
        MPE m = TestSupport.freshStart();
        m.documents.currentDocument().insert("echo 1;\n'a b'\n/* c */\nx // d\n$iffy_if");
        // Rows are taken to be as high as the small plain system font.
        int h = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
        Image image = Image.createImage(m.documents.getWidth(), m.documents.getHeight());
        int[] expected = {0, 1, 4, 2, 2, 0, 0};
        for (int pass = 0; pass < 2; pass++) {
            m.documents.paint(image.getGraphics());
            for (int row = 0; row < expected.length; row++) {
                assertEquals("row " + row, pass == 0 ? expected[row] : 0, colours(image, row, h));
            }
            // Settings are static, so the second pass paints with highlighting off and expects
            // none of the three colours.
            Settings.syntaxHighlight = false;
        }
    }
}
