/*
 * Checks the HTML insertion and formatting cells of the menu grid, and the colour picker, against
 * the text of the current document. cell moves the grid from its remembered position to a target
 * cell with wrapping arrow presses and selects it. reset replaces the document's lines and puts
 * the cursor at the start. Forms and the picker are driven through their own commandAction and
 * keyPressed, with private commands read by reflection.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class HtmlFormatTest {
    /** The menu grid's position as a cell index; a fresh MPE starts at 0. */
    private int at;

    /** Opens the menu grid, moves to the cell with the arrows and selects it. */
    private void cell(MPE midlet, int to) {
        midlet.documents.keyPressed(-7);
        // Nine cells to a row and four rows, both wrapping. From 0 to 32 this presses the row key
        // (3-0+4)%4 = 3 times and the column key (5-0+9)%9 = 5 times; from 32 back to 18 it
        // presses them 3 and 4 times.
        for (int r = (to / 9 - at / 9 + 4) % 4; r > 0; r--) midlet.documents.keyPressed(-2);
        for (int c = (to % 9 - at % 9 + 9) % 9; c > 0; c--) midlet.documents.keyPressed(-4);
        midlet.documents.keyPressed(-5);
        // The next call counts from here, as the grid keeps its position between openings.
        at = to;
    }

    private static TextEditor reset(MPE midlet, String text) {
        TextEditor doc = midlet.documents.currentDocument();
        doc.lines.removeAllElements();
        // "".split("\n") gives one empty string, so an empty text still leaves one empty line.
        String[] lines = text.split("\n");
        for (int i = 0; i < lines.length; i++) doc.lines.addElement(lines[i]);
        doc.setCursor(0, 0);
        return doc;
    }

    @Test
    public void htmlFormsInsertTagFromBothFields() throws Exception {
        MPE midlet = TestSupport.freshStart();
        String[] expected = {
                "<a href=\"V\">N</a>",
                "<img src=\"V\" alt=\"N\"/>",
                "<a href=\"mailto:V\">N</a>",
                "<input type=\"submit\" name=\"N\" value=\"V\"/>",
                "<input type=\"text\" name=\"N\" value=\"V\"/>",
                "<textarea  name=\"N\">V</textarea>",
                "<input type=\"radio\" name=\"N\" value=\"V\"/>",
                "<form action=\"N\" method=\"V\">\n</form>",
                "<meta name=\"N\" content=\"V\"/>"};
        // The form's select command is private, so it is read by reflection and passed to the
        // form's own listener method.
        Field select = TwoFieldForm.class.getDeclaredField("selectCommand");
        select.setAccessible(true);
        for (int i = 0; i < expected.length; i++) {
            TextEditor doc = reset(midlet, "");
            // Cells 18 to 26 each open a two-field form; N and V show where field 0 and field 1
            // land in the tag.
            cell(midlet, 18 + i);
            TwoFieldForm form = (TwoFieldForm) TestSupport.waitForNew(midlet, TwoFieldForm.class, null);
            ((TextField) form.get(0)).setString("N");
            ((TextField) form.get(1)).setString("V");
            form.commandAction((Command) select.get(form), form);
            TestSupport.waitFor(midlet, midlet.documents);
            assertEquals("cell " + (18 + i), expected[i], TestSupport.text(doc));
        }
    }

    @Test
    public void formattingWrapsOrUpperCasesTheSelection() {
        MPE midlet = TestSupport.freshStart();
        int[] cells = {27, 28, 29, 30, 31, 33, 34, 35};
        String[] expected = {"ab <b>cd</b> ef", "ab <i>cd</i> ef", "ab CD ef", "ab <u>cd</u> ef",
                "ab <s>cd</s> ef", "ab <p align=\"left\">cd</p> ef", "ab <p align=\"center\">cd</p> ef",
                "ab <p align=\"right\">cd</p> ef"};
        Image screen = Image.createImage(176, 220);
        for (int i = 0; i < cells.length; i++) {
            TextEditor doc = reset(midlet, "ab cd ef");
            // Column 3 of row 0 is the c of cd; cell 10 and two right presses then mark cd.
            doc.setCursor(3, 0);
            cell(midlet, 10);
            midlet.documents.keyPressed(-4);
            midlet.documents.keyPressed(-4);
            // Paints to an offscreen 176 by 220 image before the format cell is chosen, as the
            // phone would between key presses.
            midlet.documents.paint(screen.getGraphics());
            // Cells 27 to 35 format the marked text; 32, the colour picker, is left out.
            cell(midlet, cells[i]);
            assertEquals("cell " + cells[i], expected[i], TestSupport.text(doc));
        }
        // Over two lines the closing tag's column is not shifted by the opening tag.
        TextEditor doc = reset(midlet, "ab\ncd");
        // Column 1 of row 0; three right presses pass b and the line break, marking b through c.
        doc.setCursor(1, 0);
        cell(midlet, 10);
        for (int i = 0; i < 3; i++) midlet.documents.keyPressed(-4);
        midlet.documents.paint(screen.getGraphics());
        cell(midlet, 27);
        assertEquals("a<b>b\nc</b>d", TestSupport.text(doc));
        // No selection: an alert and no change.
        cell(midlet, 28);
        TestSupport.waitForNew(midlet, Alert.class, midlet.documents);
        assertEquals("a<b>b\nc</b>d", TestSupport.text(doc));
    }

    @Test
    public void colourPickerInsertsThePixelUnderTheMarker() throws Exception {
        MPE midlet = TestSupport.freshStart();
        TextEditor doc = reset(midlet, "x");
        cell(midlet, 32);
        ColorPicker picker = (ColorPicker) TestSupport.waitForNew(midlet, ColorPicker.class, null);
        // At the top-left corner up and left do not move it.
        picker.keyPressed(-1);
        picker.keyPressed(-3);
        // Twenty presses right and twelve down, then one left and one up, leave the marker at
        // column 19, row 11.
        for (int i = 0; i < 20; i++) picker.keyPressed(-4);
        for (int i = 0; i < 12; i++) picker.keyPressed(-2);
        picker.keyPressed(-3);
        picker.keyPressed(-1);
        picker.keyPressed(-5);
        TestSupport.waitFor(midlet, midlet.documents);
        int[] pixel = new int[1];
        // Each marker step is three pixels, so the pixel under it is at 57, 33 in the picker's
        // image.
        Image.createImage("/res/color.png").getRGB(pixel, 0, 1, 19 * 3, 11 * 3, 1, 1);
        // ORing in 0x1000000 and dropping the first digit pads to six hex digits: 0x00FF00 becomes
        // 100ff00, then 00FF00.
        String hex = Integer.toHexString(0x1000000 | (pixel[0] & 0xFFFFFF)).substring(1).toUpperCase();
        assertEquals("#" + hex + "x", TestSupport.text(doc));
    }

    @Test
    public void backFromFormAndPickerInsertsNothing() throws Exception {
        MPE midlet = TestSupport.freshStart();
        TextEditor doc = reset(midlet, "x");
        cell(midlet, 18);
        TwoFieldForm form = (TwoFieldForm) TestSupport.waitForNew(midlet, TwoFieldForm.class, null);
        ((TextField) form.get(0)).setString("N");
        Field back = TwoFieldForm.class.getDeclaredField("backCommand");
        back.setAccessible(true);
        // Back, even with a field filled in, returns to the editor without inserting.
        form.commandAction((Command) back.get(form), form);
        TestSupport.waitFor(midlet, midlet.documents);
        cell(midlet, 32);
        ColorPicker picker = (ColorPicker) TestSupport.waitForNew(midlet, ColorPicker.class, null);
        picker.keyPressed(-4);
        // After a move, key -7 leaves the picker with nothing inserted.
        picker.keyPressed(-7);
        TestSupport.waitFor(midlet, midlet.documents);
        assertEquals("x", TestSupport.text(doc));
    }
}
