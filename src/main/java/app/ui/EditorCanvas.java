/*
 * Renders and drives a multi-document text editor on a full-screen canvas, with line numbers,
 * horizontal scrolling, selection, syntax colouring, a status bar and a 9-by-4 icon menu.
 * Documents sit in a Vector, and activeTab picks the one that paint and keyPressed work on through
 * currentDocument, so at least one document must exist whenever those run. keyPressed routes each
 * key by state: the icon menu first, then the symbol selection menu, then editing. In editing,
 * digit keys type letters by multi-tap cycling through keyTable. Menu entries either edit the
 * document directly or hand control to other screens, and the two-field forms and colour picker
 * report back through onSubmit, onSelect, onBack and onCancel.
 */
package app.ui;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Implements both listener interfaces so the forms and colour picker it opens can hand their
 * results back to it.
 */
public final class EditorCanvas
        extends Canvas
        implements IndexListener, FormListener {

    /**
     * -1 when no multi-tap key is pending; otherwise 0 to 8 for digit keys '1' to '9', used with
     * keyMode to index keyTable.
     */
    private int lastKeyIndex = -1;
    /**
     * Position within the pending key's character string; it wraps to 0 after the last character,
     * and -1 means none.
     */
    private int cycleIndex = -1;
    /**
     * Cycles 0 to 5 on '#'. Modes 0 to 3 each pick a nine-string row of keyTable, mode 4 sends
     * digits to a TextBox and mode 5 types the digit itself.
     */
    private int keyMode = 0;
    /**
     * Index into documents of the document that is shown and edited.
     */
    private int activeTab;
    /**
     * Rows of text that fit above the status bar; sizeChanged sets it and passes it to each
     * document.
     */
    public int visibleLines;

    private Font font;
    private String[] keyTable;

    /**
     * Holds TextEditor instances; once any exist, closeDocument keeps at least one.
     */
    private Vector documents;

    /**
     * 0 when closed, 1 after '0' and 2 after '*'; while above 0 it takes all key input ahead of
     * editing.
     */
    private int openSelectionMenu = 0;
    private boolean menuOpen = false;

    private DelayedRepaintThread keyTimer;
    private TextBox textBox;
    private MPE midlet;

    /**
     * 90 while the menu is open with a document loaded, else 0; paint starts the gutter fill at
     * this height.
     */
    private int menuHeight = 0;

    private Image headerImage = this.createHeaderImage();
    private Image mainBarImage = null;
    private Image editBarImage = null;
    private Image textBarImage = null;
    private Image htmlBarImage = null;
    private Image phpImage = null;
    private Image shadowImage = null;
    private Image arrowImage = null;

    /**
     * Derived from menuRow and menuColumn in both paint and keyPressed; ranges 0 to 35.
     */
    private int menuIndex = 0;
    /**
     * 1-based; 1 to 9, wrapping at both ends.
     */
    private int menuColumn = 1;
    /**
     * 1-based; 1 to 4, and it can only leave 1 while a document exists.
     */
    private int menuRow = 1;
    public String[] menuLabels = null;
    /**
     * Template code 21 to 29, set just before a TwoFieldForm opens; onSubmit reads it to choose
     * the markup to insert.
     */
    private int pendingAction;

    private SyntaxHighlighter highlighter = new SyntaxHighlighter("/res/php.stx");

    /**
     * Order matters here: font must be set before sizeChanged, which divides the screen height by
     * the font height, and documents must exist before sizeChanged walks it.
     */
    public EditorCanvas(final MPE midlet) {
        super();
        this.setFullScreenMode(true);

        this.midlet = midlet;

        // Thirty-six labels, one per menu cell, indexed by menuIndex from 0 (row 1, column 1) to
        // 35 (row 4, column 9).
        menuLabels = new String[] {
                midlet.strings.getString("10"),
                midlet.strings.getString("7"),
                midlet.strings.getString("8"),
                midlet.strings.getString("9"),
                midlet.strings.getString("78"),
                midlet.strings.getString("51"),
                midlet.strings.getString("5"),
                midlet.strings.getString("6"),
                midlet.strings.getString("80"),
                midlet.strings.getString("17"),
                midlet.strings.getString("25"),
                midlet.strings.getString("13"),
                midlet.strings.getString("12"),
                midlet.strings.getString("14"),
                midlet.strings.getString("15"),
                midlet.strings.getString("16"),
                midlet.strings.getString("3"),
                midlet.strings.getString("80"),
                midlet.strings.getString("82"),
                midlet.strings.getString("83"),
                midlet.strings.getString("84"),
                midlet.strings.getString("85"),
                midlet.strings.getString("86"),
                midlet.strings.getString("87"),
                midlet.strings.getString("88"),
                midlet.strings.getString("89"),
                midlet.strings.getString("90"),
                midlet.strings.getString("91"),
                midlet.strings.getString("92"),
                midlet.strings.getString("93"),
                midlet.strings.getString("94"),
                midlet.strings.getString("95"),
                midlet.strings.getString("96"),
                midlet.strings.getString("97"),
                midlet.strings.getString("98"),
                midlet.strings.getString("99")
        };

        this.documents = new Vector();
        this.activeTab = 0;
        this.keyTimer = new DelayedRepaintThread(this);

        // APPLY SETTINGS
        int face = Settings.fontFace == 0
                ?Font.FACE_SYSTEM
                : Settings.fontFace == 1
                    ?Font.FACE_PROPORTIONAL
                    :Font.FACE_MONOSPACE;

        // Settings.fontFace maps 0 to system, 1 to proportional and any other value to monospace;
        // fontSize likewise maps 0, 1 and anything else to small, medium and large.
        font = Font.getFont(
                face,
                Font.STYLE_PLAIN,
                Settings.fontSize == 0
                        ?Font.SIZE_SMALL
                        :Settings.fontSize == 1
                            ?Font.SIZE_MEDIUM
                            :Font.SIZE_LARGE

        );
        this.mainBarImage = loadImage("/res/mainbar.png");
        this.htmlBarImage = loadImage("/res/htmlbar.png");
        this.textBarImage = loadImage("/res/textbar.png");
        this.editBarImage = loadImage("/res/editbar.png");
        this.arrowImage = loadImage("/res/arrow.png");
        this.phpImage = loadImage("/res/php.png");

        // A screen-sized translucent black layer, drawn over everything when the icon menu opens.
        this.shadowImage = createTintedImage(0x99000000);

        // keySet 0 chooses fullWidthKeys for modes 2 and 3; any other value chooses cyrillicKeys.
        buildKeyTable(
                Settings.keySet == 0
                        ? StringTable.fullWidthKeys
                        : StringTable.cyrillicKeys
        );
        // Called directly so visibleLines exists once the font is set; no documents exist yet, so
        // only visibleLines changes.
        sizeChanged(getWidth(), getHeight());
    }

    /**
     * Returns null and prints the stack trace when the resource cannot be read, so the constructor
     * carries on with that image unset.
     */
    private static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Called when a TwoFieldForm is submitted. It shows this canvas again, then pendingAction
     * selects which markup to insert at the cursor: fields[0] fills each template's first slot and
     * fields[1] its second. For example, pendingAction 21 with "Home" and "index.html" inserts <a
     * href="index.html">Home</a>. The text goes in as typed, and a pendingAction outside 21 to 29
     * inserts nothing.
     */
    public final void onSubmit(String[] fields) {
        midlet.display.setCurrent(this);
        System.out.println(fields[0]);
        System.out.println(fields[1]);
        if (pendingAction == 21) {
            currentDocument().insert("<a href=\"" + fields[1] + "\">" + fields[0] + "</a>");
        }
        if (pendingAction == 23) {
            currentDocument().insert("<a href=\"mailto:" + fields[1] + "\">" + fields[0] + "</a>");
        }
        if (pendingAction == 22) {
            currentDocument().insert("<img src=\"" + fields[1] + "\" alt=\"" + fields[0] + "\"/>");
        }
        if (pendingAction == 24) {
            currentDocument().insert("<input type=\"submit\" name=\"" + fields[0] + "\" value=\"" + fields[1] + "\"/>");
        }
        if (pendingAction == 27) {
            currentDocument().insert("<input type=\"radio\" name=\"" + fields[0] + "\" value=\"" + fields[1] + "\"/>");
        }
        if (pendingAction == 25) {
            currentDocument().insert("<input type=\"text\" name=\"" + fields[0] + "\" value=\"" + fields[1] + "\"/>");
        }
        if (pendingAction == 26) {
            currentDocument().insert("<textarea  name=\"" + fields[0] + "\">" + fields[1] + "</textarea>");
        }
        if (pendingAction == 28) {
            // The form template puts its open and close tags on separate lines with nothing
            // between them.
            currentDocument().insert("<form action=\"" + fields[0] + "\" method=\"" + fields[1] + "\">\n</form>");
        }
        if (pendingAction == 29) {
            currentDocument().insert("<meta name=\"" + fields[0] + "\" content=\"" + fields[1] + "\"/>");
        }
    }
    /**
     * The form was dismissed: this canvas is shown again and neither the document nor
     * pendingAction changes.
     */
    public final void onBack() {
        midlet.display.setCurrent(this);
    }

    /**
     * Draws in layers, each over the last: background, current-line band, selection, text, gutter
     * and line numbers, scrollbar, status bar and cursor, then the selection menu and the icon
     * menu on top. It also updates scrollX, so horizontal scrolling follows the cursor only when a
     * repaint happens.
     */
    protected final void paint(final Graphics g) {
        // Background
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());

        // Highlight current line
        g.setColor(0xD8EBF5);
        // The band is placed by rowOffset, the same on-screen row the cursor line uses, and is one
        // pixel taller than a text line.
        g.fillRect(0, currentDocument().rowOffset * font.getHeight(), 
                getWidth(), font.getHeight() + 1);

        // The gutter width computed next is the pixel width of the largest line number plus 4; a
        // 120-line document, for example, reserves the width of "120" plus 4. With line numbers
        // off it is 0 and text starts at the left edge.
        g.setFont(font);

        // Gutter
        int gutter = Settings.lineNumbers ? font.stringWidth(Integer.toString(currentDocument().lines.size())) + 4 : 0;

        // scrollX is the horizontal scroll in pixels. When the cursor's pixel x passes the
        // visible width (minus the gutter and a 7 px margin), the view scrolls just far enough to
        // show it. For example, with cursor x 300, width 240 and gutter 20, scrollX becomes
        // 300 - 240 + 20 + 7 = 87.
        if (font.substringWidth(currentDocument().lines.elementAt(currentDocument().currentRow()).toString(), 0, currentDocument().column) > (currentDocument().scrollX + getWidth() - gutter - 7))
        {
            currentDocument().scrollX = font.substringWidth(currentDocument().lines.elementAt(currentDocument().currentRow()).toString(), 0, currentDocument().column) - getWidth() + gutter + 7;
        }
        else if (font.substringWidth(currentDocument().lines.elementAt(currentDocument().currentRow()).toString(), 0, currentDocument().column) < currentDocument().scrollX)
        {
            // Scrolling left: the cursor's x becomes the new left edge, so the cursor sits right
            // at the gutter.
            currentDocument().scrollX = font.substringWidth(currentDocument().lines.elementAt(currentDocument().currentRow()).toString(), 0, currentDocument().column);
        }

        // Draw selection background if active
        if (currentDocument().selecting)
        {
            // The widths below subtract the start column from the end column, so start and end
            // must be in order before drawing; normalizeSelection runs first.
            currentDocument().normalizeSelection();
            g.setColor(0xB0C5E3);

            // Single-row case: x is the width of the text before selStartColumn, shifted by gutter
            // and scrollX, and the width covers selStartColumn up to selEndColumn.
            if (currentDocument().selStartRow == currentDocument().selEndRow)
            {
                // Selection within a single row
                g.fillRect(
                        font.substringWidth(currentDocument().lines.elementAt(currentDocument().selStartRow).toString(), 0, currentDocument().selStartColumn) + gutter - currentDocument().scrollX,
                        (currentDocument().selStartRow - currentDocument().topRow) * font.getHeight(),
                        font.substringWidth(currentDocument().lines.elementAt(currentDocument().selStartRow).toString(), currentDocument().selStartColumn, currentDocument().selEndColumn - currentDocument().selStartColumn),
                        font.getHeight()
                );
            }
            else
            {
                // Selection spanning several rows, starting at the first visible one
                int i = (currentDocument().selStartRow >= currentDocument().topRow)
                        ?currentDocument().selStartRow
                        :currentDocument().topRow;

                // Starts at the later of selStartRow and topRow, and stops at selEndRow or the
                // last visible row, whichever comes first, so rows off screen are not filled.
                for (; i <= currentDocument().selEndRow && i < currentDocument().topRow + visibleLines; i++)
                {
                    if (i == currentDocument().selStartRow)
                    {
                        // From selection until end of line
                        g.fillRect(
                                font.substringWidth(currentDocument().lines.elementAt(currentDocument().selStartRow).toString(), 0, currentDocument().selStartColumn) + gutter - currentDocument().scrollX,
                                (currentDocument().selStartRow - currentDocument().topRow) * font.getHeight(),
                                font.stringWidth(currentDocument().lines.elementAt(currentDocument().selStartRow).toString().substring(currentDocument().selStartColumn)),
                                font.getHeight()
                        );
                    }
                    else if (i == currentDocument().selEndRow)
                    {
                        // From left margin until selection end
                        g.fillRect(
                                gutter - currentDocument().scrollX,
                                (currentDocument().selEndRow - currentDocument().topRow) * font.getHeight(),
                                font.substringWidth(currentDocument().lines.elementAt(currentDocument().selEndRow).toString(), 0, currentDocument().selEndColumn),
                                font.getHeight()
                        );
                    }
                    else
                    {
                        // Entire Row Selection
                        g.fillRect(
                                gutter - currentDocument().scrollX,
                                (i - currentDocument().topRow) * font.getHeight(),
                                font.stringWidth(currentDocument().lines.elementAt(i).toString()),
                                font.getHeight()
                        );
                    }
                }
            }
        }

        // Text
        g.setColor(0);

        // Draws at most visibleLines rows starting at topRow and stops early at the document's
        // end; each row sits 1 pixel right of and below its cell.
        for (int i = 0; currentDocument().lines.size() > i + currentDocument().topRow && i < visibleLines; i++)
        {
            // With highlighting on, SyntaxHighlighter draws the row at the same position the plain
            // drawString branch uses.
            if (Settings.syntaxHighlight)
            {
                highlighter.drawHighlighted(
                        g,
                        currentDocument().lines.elementAt(i + currentDocument().topRow).toString(),
                        font,
                        gutter - currentDocument().scrollX + 1, 1 + i * font.getHeight()
                );
            }
            else
            {
                g.drawString(
                        currentDocument().lines.elementAt(i + currentDocument().topRow).toString(),
                        gutter - currentDocument().scrollX + 1,
                        i * font.getHeight() + 1,
                        Graphics.TOP | Graphics.LEFT
                );
            }
        }

        // Gutter
        g.setColor(0xE0E0E0);
        // Painted after the text so any text scrolled left under the gutter is covered; the fill
        // starts at menuHeight.
        g.fillRect(0, menuHeight, gutter, getHeight());

        g.setColor(0xBCBCBC);
        g.drawLine(gutter, 0, gutter, getHeight());

        // Line numbers
        g.setColor(0xABABAB);

        for (int i = 0; currentDocument().lines.size() > i + currentDocument().topRow && i < visibleLines; i++)
        {
            // Numbers are 1-based and right-aligned against the gutter's edge line.
            g.drawString(Integer.toString(i + currentDocument().topRow + 1), gutter, 
                    i * font.getHeight() + 1, Graphics.TOP | Graphics.RIGHT);
        }

        // Scrollbar
        int barX = getWidth() - 3;
        // The bar stops one font height above the bottom, leaving the status bar clear.
        int barHeight = getHeight() - font.getHeight();

        // When every line fits on screen, no bar is drawn.
        if (currentDocument().lines.size() > visibleLines)
        {
            g.setColor(0xC8C8C8);
            g.fillRect(barX, 0, 3, barHeight);

            g.setColor(0);
            // The thumb length is proportional to visible/total. For example, barHeight = 200, 40
            // lines and 10 visible gives 200 - 200*30/40 = 50. The offset then scales topRow over
            // the 30 scrollable lines. This block runs only when lines.size() > visibleLines, so
            // the divisor is never zero.
            int thumbHeight = barHeight - (barHeight * (currentDocument().lines.size() - visibleLines) / currentDocument().lines.size());
            int thumbY = (barHeight - thumbHeight) * currentDocument().topRow / (currentDocument().lines.size() - visibleLines);

            g.fillRect(barX, thumbY, 3, thumbHeight);
        }

        // Status bar
        // Background
        g.setColor(0xCCD5EB);
        // The status bar is the bottom strip, one font height tall. The second fill covers its
        // lower half in a darker tone, and the two rectangles after it form a border.
        g.fillRect(0, (getHeight() - font.getHeight()),
                getWidth(), font.getHeight());

        g.setColor(0xB7C8F1);
        g.fillRect(0, (getHeight() - (font.getHeight() / 2)),
                getWidth(), font.getHeight());

        g.setColor(0x8396C3);
        g.drawRect(0, getHeight() - font.getHeight(),
                getWidth(), font.getHeight());
        g.setColor(0xFFFFFF);
        g.drawRect(1, getHeight() - font.getHeight() + 1,
                getWidth() - 2, font.getHeight() - 2);

        g.setColor(0);

        // With a multi-tap key pending, the bar lists that key's characters 6 pixels apart and
        // boxes the one at cycleIndex; mode 4 never shows this strip.
        if (lastKeyIndex >= 0 && keyMode != 4)
        {
            int x = 3;

            for (int i = 0; i < keyTable[keyMode*9+lastKeyIndex].length(); i++)
            {
                g.drawString(
                        keyTable[keyMode*9+lastKeyIndex].substring(i, i+1),
                        x,
                        this.getHeight(),
                        Graphics.BOTTOM | Graphics.LEFT
                );

                if (cycleIndex == i)
                {
                    g.drawRect(
                            (x-3),
                            (getHeight() - font.getHeight()),
                            (font.stringWidth(keyTable[keyMode*9+lastKeyIndex].substring(i, i+1))+6),
                            font.getHeight()-1
                    );
                }

                // Advances by the character's width plus 6, the same width the box uses.
                x += font.stringWidth(keyTable[keyMode*9+lastKeyIndex].substring(i, i+1))+6;
            }
        }
        else
        {
            // Otherwise it shows the selecting label, or row:column counted from 1; for example,
            // the cursor at row 0, column 4 reads "1:5".
            g.drawString(
                    currentDocument().selecting
                            ?(midlet.strings.getString("25"))
                            :Integer.toString(currentDocument().currentRow()+1) + ":" + Integer.toString(currentDocument().column + 1),
                    3,
                    this.getHeight(),
                    Graphics.BOTTOM | Graphics.LEFT
            );

            // The mode name goes at the right edge, in the same 0 to 5 order that '#' cycles
            // through.
            g.drawString(
                    keyMode == 0
                            ?"abc"
                            :keyMode == 1
                                ?"ABC"
                                :keyMode == 2
                                    ?"По всей ширине нижнего"
                                    :keyMode == 3
                                            ?"По всей ширине верхней"
                                            :keyMode == 4
                                                    ?"T9"
                                                    :"123",
                    getWidth()-2,
                    this.getHeight(),
                    Graphics.BOTTOM | Graphics.RIGHT
            );
        }

        // Cursor
        g.setColor(0xFF0000);
        // A vertical line one row tall, at the pixel width of the text before the cursor column,
        // offset by gutter and scrollX just as the text is.
        g.drawLine(
                font.substringWidth(
                        currentDocument().lines.elementAt(currentDocument().currentRow()).toString(), 
                        0, currentDocument().column)
                        + gutter - currentDocument().scrollX,
                currentDocument().rowOffset * font.getHeight(),
                font.substringWidth(
                        currentDocument().lines.elementAt(currentDocument().currentRow()).toString(),
                        0, currentDocument().column)
                        + gutter - currentDocument().scrollX,
                currentDocument().rowOffset * font.getHeight() + font.getHeight()
        );

        if (openSelectionMenu > 0)
        {
            // openSelectionMenu is 1 for '0' and 2 for '*'. The value drawn is therefore zero-based.
            SelectionMenu.draw(g, font, getWidth(), getHeight(), openSelectionMenu - 1);
        }

        if (menuOpen)
        {
            // Row and column are 1-based, so index = 9*(row-1) + column - 1. For example, row 2,
            // column 3 gives 18 - 6 - 1 = 11. Rows 1 to 4 and columns 1 to 9 cover 0 to 35, one
            // per menuLabels entry.
            menuIndex = (9 * menuRow) - (9 - menuColumn) - 1;

            // Shadow
            g.drawImage(shadowImage, 0, 0, 0);

            // A dark rectangle offset 2 right and 3 down sits under the panel as a drop shadow,
            // and shadowImage before it dims the whole screen.
            g.setColor(0x333333);
            g.fillRect(2, 3, getWidth(), menuHeight); 

            // Background
            g.setColor(0xECE9D8);
            g.fillRect(0, 0, getWidth(), menuHeight);

            g.setColor(0x333333);
            g.drawRect(-1, 0, getWidth() + 1, menuHeight);

            g.drawImage(headerImage, 0, 0, 0);

            g.setColor(0xFFFFFF);
            // The title shows the current document's name, or a fixed label when no document
            // exists, because currentDocument cannot be called then.
            g.drawString(documents.size() > 0 ? currentDocument().name : midlet.strings.getString("100"), 20, 0, 0);

            // PHP
            g.drawImage(phpImage, 2, 1, 0);

            // Active item highlight
            g.setColor(0xFFFFFF);
            // Menu cells are 18 pixels square, and row 1 starts at y 18, just under the header
            // strip.
            g.fillRect((menuColumn - 1) * 18, (menuRow - 1) * 18 + 18, 18, 18);

            g.setColor(0x555555);
            g.drawRect((menuColumn - 1) * 18, (menuRow - 1) * 18 + 18, 18, 18);

            // Tool Bar
            g.drawImage(mainBarImage, 0, 18, 0);
            // The active label is also written, centred, at the bottom edge.
            g.drawString(menuLabels[menuIndex], getWidth() / 2, getHeight(), Graphics.BOTTOM | Graphics.HCENTER);

            // Editing Functions
            if (documents.size() > 0)
            {
                // The three lower icon bars (y 36, 54 and 72) appear only with a document loaded,
                // which matches keyPressed letting the row move past 1 only then.
                g.drawImage(editBarImage, 0, 36, 0);
                g.drawImage(htmlBarImage, 0, 54, 0);
                g.drawImage(textBarImage, 0, 72, 0);

                // Pointer and tooltip for the active item
                g.drawImage(arrowImage, ((menuColumn - 1) * 18) + 9, 36 + (menuRow - 1) * 18, 0);

                // The tooltip box is the label's width plus 6 pixels, drawn below and to the right
                // of the active cell.
                g.setColor(0xFFFBDD);
                g.fillRect((menuColumn - 1) * 18 + 15, 50 + (menuRow - 1) * 18, font.stringWidth(menuLabels[menuIndex]) + 6, font.getHeight());
                g.setColor(0);
                g.drawRect((menuColumn - 1) * 18 + 15, 50 + (menuRow - 1) * 18, font.stringWidth(menuLabels[menuIndex]) + 6, font.getHeight());
                g.drawString(menuLabels[menuIndex], (menuColumn - 1) * 18 + 19, 51 + (menuRow - 1) * 18, 0);
            }
        }
    }

    /**
     * Builds "#RRGGBB"-style text from the picker's components, padding each value below 16 with a
     * leading zero, then inserts it and switches to screen -1. For example, {255, 8, 0} gives "ff"
     * + "08" + "00", upper-cased to "#FF0800". A component above 255 yields more than two hex
     * digits.
     */
    public final void onSelect(final int[] rgb) {
        String colour = "";

        for (int i = 0; i < rgb.length; i++) {
            if (rgb[i] >= 16) {
                colour += Integer.toHexString(rgb[i]);
            } else {
                colour += "0" + (Integer.toHexString(rgb[i]));
            }
        }

        colour = "#" + colour.toUpperCase();
        currentDocument().insert(colour);
        midlet.setScreen(-1);
        System.out.println(colour);
    }

    /**
     * The picker was cancelled, so nothing is inserted.
     */
    public final void onCancel() {
        midlet.setScreen(-1);
    }

    /**
     * Fills a screen-sized image with opaque black, reads its pixels and, where all bits of
     * 0x99000000 are set, keeps only those bits. Each 0xFF000000 pixel therefore becomes
     * 0x99000000, and the result is black with alpha 0x99 everywhere.
     */
    private Image createTintedImage(int rgba) {
        final int width = this.getWidth(), height = this.getHeight();
        int[] pixBuf = new int[width * height];

        Image image = Image.createImage(width, height);
        Graphics g = image.getGraphics();

        g.setColor(0);
        g.fillRect(0, 0, width, height);

        image.getRGB(pixBuf, 0, width, 0, 0, width, height);

        for (int i = 0; i < pixBuf.length; i++) {
            if ((pixBuf[i] & 0x99000000) == 0x99000000) {
                pixBuf[i] &= 0x99000000;
            }
        }

        // processAlpha is true so the reduced alpha survives in the new image.
        image = Image.createRGBImage(pixBuf, width, height, true);
        return image;
    }

    /**
     * The current state decides the handling. While the icon menu is open, it takes the key;
     * otherwise an open selection menu takes it; otherwise the key edits the current document.
     * Every path ends in one repaint except menu entry 5, which returns first.
     */
    protected final void keyPressed(final int keyCode) {
        if (menuOpen) {
            switch (keyCode) {
                // Closes the menu without acting on the highlighted cell.
                case -7: {
                    menuOpen = false;
                    menuHeight = 0;
                    break;
                }

                case -5: {
                    menuOpen = false;
                    menuHeight = 0;
                    // Recomputed from row and column as paint does, so the action matches the
                    // highlighted cell even if paint has not run since the last move.
                    menuIndex = (9 * menuRow) - (9 - menuColumn) - 1;

                    // Indices 8 and 17 have no branch below, so choosing them only closes the
                    // menu.
                    if (menuIndex == 0) {
                        newDocument();
                        midlet.setScreen(-1);
                    } else if (menuIndex == 1) {
                        midlet.setScreen(1);
                    } else if (menuIndex == 2) {
                        // A document named "" or "Untitled" goes to
                        // midlet.loader.setOpenInEditor(false) rather than saveFile.
                        if (!currentDocument().name.equals("") && !currentDocument().name.equals("Untitled")) {
                            midlet.loader.saveFile(currentDocument().name);
                        } else {
                            midlet.loader.setOpenInEditor(false);
                        }
                    } else if (menuIndex == 3) {
                        midlet.loader.setOpenInEditor(false);
                    } else if (menuIndex == 4) {
                        // Entry 4 refuses a document still named "Untitled" and shows an alert
                        // instead.
                        if (!currentDocument().name.equals("Untitled")) {
                            midlet.setScreen(30);
                        } else {
                            midlet.showAlert("Пожалуйста, сохраните файл");
                        }
                    } else if (menuIndex == 5) {
                        midlet.setScreen(5);
                        // Returns before the repaint, unlike every other entry.
                        return;
                    } else if (menuIndex == 6) {
                        midlet.setScreen(12);
                    } else if (menuIndex == 7) {
                        midlet.destroyApp(false);
                    } else if (menuIndex == 9) {
                        // The TextBox is prefilled with the cursor's current line and allows up to
                        // 5000 characters; NewItemCommandListener handles its commands.
                        textBox = new TextBox(
                                midlet.strings.getString("42"),
                                currentDocument().lines.elementAt(currentDocument().currentRow()).toString(),
                                5000,
                                TextField.ANY
                        );

                        textBox.addCommand(midlet.okCommand);
                        textBox.addCommand(midlet.backCommand);
                        textBox.setCommandListener(new NewItemCommandListener(this));
                        midlet.display.setCurrent(textBox);
                    } else if (menuIndex == 10) {
                        currentDocument().beginSelection();
                    } else if (menuIndex == 11) {
                        // Entry 11 stores what cutSelection returns in the MIDlet-wide clipboard.
                        // Entry 12 stores the selected text there too and also ends selecting.
                        midlet.clipboard = currentDocument().cutSelection();
                    } else if (menuIndex == 12) {
                        midlet.clipboard = currentDocument().selectedText();
                        currentDocument().selecting = false;
                    } else if (menuIndex == 13) {
                        currentDocument().insert(midlet.clipboard);
                    } else if (menuIndex == 14) {
                        midlet.setScreen(6);
                    } else if (menuIndex == 15) {
                        midlet.setScreen(7);
                    } else if (menuIndex == 16) {
                        midlet.setScreen(4);
                    } else if (menuIndex == 18) {
                        // Entries 18 to 26 set pendingAction to 21 to 29 and open a TwoFieldForm
                        // with this canvas as its listener, so onSubmit later inserts the matching
                        // markup.
                        pendingAction = 21;
                        midlet.display.setCurrent(new TwoFieldForm("Вставьте URL ссылки", "Link Name", "Link URL", this));
                    } else if (menuIndex == 19) {
                        pendingAction = 22;
                        midlet.display.setCurrent(new TwoFieldForm("Вставить рисунок Ссылка", "Изображение не показывают имя", "URL-адрес изображения", this));
                    } else if (menuIndex == 20) {
                        pendingAction = 23;
                        midlet.display.setCurrent(new TwoFieldForm("Вставить ссылку электронной почты", "Link Name", "Адрес электронной почты", this));
                    } else if (menuIndex == 21) {
                        pendingAction = 24;
                        midlet.display.setCurrent(new TwoFieldForm("Вставьте кнопку", "NAME", "VALUE", this));
                    } else if (menuIndex == 22) {
                        pendingAction = 25;
                        midlet.display.setCurrent(new TwoFieldForm("Короткие окне", "NAME", "VALUE", this));
                    } else if (menuIndex == 23) {
                        pendingAction = 26;
                        midlet.display.setCurrent(new TwoFieldForm("Длинный ящик", "NAME", "VALUE", this));
                    } else if (menuIndex == 24) {
                        pendingAction = 27;
                        midlet.display.setCurrent(new TwoFieldForm("Радио-кнопка", "NAME", "VALUE", this));
                    } else if (menuIndex == 25) {
                        pendingAction = 28;
                        midlet.display.setCurrent(new TwoFieldForm("Формы", "ACTION", "METHOD", this));
                    } else if (menuIndex == 26) {
                        pendingAction = 29;
                        midlet.display.setCurrent(new TwoFieldForm("HEAD информации", "NAME", "CONTENT", this));
                    } else if (menuIndex == 27) {
                        midlet.applyFormatting(13);
                    } else if (menuIndex == 28) {
                        midlet.applyFormatting(14);
                    } else if (menuIndex == 29) {
                        midlet.applyFormatting(15);
                    } else if (menuIndex == 30) {
                        midlet.applyFormatting(16);
                    } else if (menuIndex == 32) {
                        // Entry 32 opens the colour picker, whose result arrives in onSelect or
                        // onCancel.
                        midlet.display.setCurrent(new ColorPicker(this));
                    } else if (menuIndex == 31) {
                        midlet.applyFormatting(17);
                    } else if (menuIndex == 33) {
                        midlet.applyFormatting(18);
                    } else if (menuIndex == 34) {
                        midlet.applyFormatting(19);
                    } else if (menuIndex == 35) {
                        midlet.applyFormatting(20);
                    }
                    break;
                }

                case -4: {
                    // Columns wrap around: 9 goes to 1, and 1 goes to 9.
                    menuColumn++;

                    if (menuColumn > 9) {
                        menuColumn = 1;
                    }
                    break;
                }

                case -3: {
                    menuColumn--;

                    if (menuColumn <= 0) {
                        menuColumn = 9;
                    }
                    break;
                }

                case -2: {
                    // With no document the row stays put, so only the first row's nine entries can
                    // be chosen; rows wrap between 1 and 4.
                    if (documents.size() > 0) {
                        menuRow++;

                        if (menuRow > 4) {
                            menuRow = 1;
                        }
                    }

                    break;
                }

                case -1: {
                    if (documents.size() > 0) {
                        menuRow--;

                        if (menuRow <= 0) {
                            menuRow = 4;
                        }
                    }

                    break;
                }
            }
        } else if (openSelectionMenu > 0) {
            switch (keyCode) {
                // '*', '0' and key -7 close the selection menu without inserting.
                case KEY_STAR:
                case -7:
                case KEY_NUM0: {
                    SelectionMenu.close();
                    openSelectionMenu = 0;
                    break;
                }

                case -5: {
                    currentDocument().insert(SelectionMenu.selectedValue());
                    SelectionMenu.close();
                    openSelectionMenu = 0;
                    break;
                }

                // Key 5 inserts the highlighted value but, unlike -5, leaves the menu open, so
                // several values can go in one after another.
                case KEY_NUM5: {
                    currentDocument().insert(SelectionMenu.selectedValue());
                    break;
                }

                case KEY_NUM2:
                case -1: {
                    SelectionMenu.moveUp();
                    break;
                }

                case KEY_NUM8:
                case -2: {
                    SelectionMenu.moveDown();
                    break;
                }

                case KEY_NUM4:
                case -3: {
                    SelectionMenu.moveLeft();
                    break;
                }

                case KEY_NUM6:
                case -4: {
                    SelectionMenu.moveRight();
                    break;
                }
            }
        } else {
            // While the multi-tap timer thread is alive, a move key only cancels it and the cursor
            // stays put; the next press moves.
            if (keyCode == -1) {
                if (keyTimer.isAlive()) {
                    keyTimer.cancel();
                } else {
                    currentDocument().move(1);
                }
            } else if (keyCode == -3) {
                if (keyTimer.isAlive()) {
                    keyTimer.cancel();
                } else if (currentDocument().column == 0 && currentDocument().currentRow() == 0) {
                    currentDocument().setCursor(
                            currentDocument().lines.elementAt(currentDocument().lines.size() - 1).toString().length(), 
                            currentDocument().lines.size() - 1
                    );
                } else {
                    currentDocument().move(0);
                }
            } else if (keyCode == -4) {
                if (keyTimer.isAlive()) {
                    keyTimer.cancel();
                } else if (currentDocument().currentRow() == currentDocument().lines.size() - 1 && currentDocument().column == currentDocument().lines.elementAt(currentDocument().lines.size() - 1).toString().length()) {
                    currentDocument().setCursor(0, 0);
                } else {
                    currentDocument().move(2);
                }
            } else if (keyCode == -2) {
                if (keyTimer.isAlive()) {
                    keyTimer.cancel();
                } else {
                    currentDocument().move(3);
                }
            } else if (keyCode == -10) {
                // Key -10 toggles selecting; turning it off leaves the text unchanged.
                if (!currentDocument().selecting) {
                    currentDocument().beginSelection();
                } else {
                    currentDocument().selecting = false;
                }
            } else if (keyCode == -7 || keyCode == '\004') {
                // Opens the menu; menuHeight becomes 90 only when a document exists, so without
                // one only the header and first bar show.
                if (!menuOpen) {
                    menuOpen = true;
                    if (documents.size() > 0) {
                        menuHeight = 90;
                    }
                } else {
                    menuOpen = false;
                    menuHeight = 0;
                }
            } else if (keyCode == -5) {
                // Key -5 picks screen 2 when text is selected and screen 3 otherwise.
                if (!currentDocument().selectedText().equals("")) {
                    midlet.setScreen(2);
                } else {
                    midlet.setScreen(3);
                }
            } else if (keyCode == '#') {
                // '#' steps keyMode through 0, 1 and on up to 5, then back to 0.
                if (keyMode < 5) {
                    keyMode++;
                } else {
                    keyMode = 0;
                }
            } else if (keyCode == '*') {
                openSelectionMenu = 2;
            } else if (keyCode == '0') {
                // In mode 4, '0' types a literal zero; otherwise it opens selection menu 1.
                if (keyMode != 4) {
                    openSelectionMenu = 1;
                } else {
                    currentDocument().insert("0");
                }
            } else if (keyCode >= '1' && keyCode <= '9') {
                // Mode 4 hands digits to a TextBox prefilled with the current line, handled by
                // NewItemCommandListenerAlt; the digit itself is not inserted here.
                if (keyMode == 4) {
                    textBox = new TextBox(
                            midlet.strings.getString("42"),
                            currentDocument().lines.elementAt(currentDocument().currentRow()).toString(),
                            5000,
                            TextField.ANY
                    );
                    textBox.addCommand(midlet.okCommand);
                    textBox.addCommand(midlet.backCommand);
                    textBox.setCommandListener(new NewItemCommandListenerAlt(this));
                    midlet.display.setCurrent(textBox);
                } else if (keyMode == 5) {
                    currentDocument().insert(String.valueOf((char) keyCode));
                } else {
                    // Multi-tap: pressing the same key again replaces the last inserted character
                    // with the next one in that key's string. For a four-character string, presses
                    // give indices 0, 1, 2, 3, 0 and so on, each press after the first deleting
                    // the previous character.
                    if (lastKeyIndex == keyCode - '1') {
                        cycleIndex = cycleIndex < (keyTable[keyMode*9+lastKeyIndex].length()-1) ? cycleIndex + 1 : 0;
                        currentDocument().deleteBackward();

                        // On key '1', the second step of the cycle runs autoIndent instead of
                        // inserting a character.
                        if (keyCode == '1' && cycleIndex == 1) {
                            autoIndent();
                        } else {
                            currentDocument().insert(
                                    keyTable[keyMode*9+lastKeyIndex].substring(cycleIndex, cycleIndex+1)
                            );
                        }
                    } else {
                        // A different digit starts a fresh cycle at index 0, so its first
                        // character goes in without deleting anything.
                        lastKeyIndex = keyCode - '1';
                        cycleIndex = 0;

                        if (keyCode == '1' && cycleIndex == 1) {
                            autoIndent();
                        } else {
                            currentDocument().insert(
                                    keyTable[keyMode*9+lastKeyIndex].substring(cycleIndex, cycleIndex+1)
                            );
                        }
                    }

                    // Each digit press restarts the timer: the old thread is cancelled and a new
                    // DelayedRepaintThread is started.
                    if (keyTimer != null) {
                        keyTimer.cancel();
                        keyTimer = null;
                    }

                    keyTimer = new DelayedRepaintThread(this);
                    keyTimer.start();
                }
            } else if (keyCode == 8 || keyCode == -8 || keyCode == -6) {
                currentDocument().deleteBackward();
            } else if ((keyCode >= 32 && keyCode <= 48) || (keyCode >= 57 && keyCode <= 126)) {
                currentDocument().insert(String.valueOf((char) keyCode));
            } else if (keyCode == 10) {
                autoIndent();
            }

            // Any key other than a digit ends a multi-tap cycle, so the next digit starts fresh;
            // '0' leaves the cycle pending.
            if (keyCode < '0' || keyCode > '9') {
                lastKeyIndex = -1;
                cycleIndex = -1;
            }
        }

        this.repaint();
    }

    /**
     * Inserts a newline and, for names ending in .java, .js, .php, .c or .h (compared in lower
     * case), copies the previous line's leading spaces; tabs are not counted. When that line ends
     * with "{", it also adds a closing "}" line and an indented middle line. Traced: previous line
     * "  if (x) {" gives spaceCount 2, and with indentSize 4 the cursor ends on the middle line at
     * column 6, with "  }" below it.
     */
    private void autoIndent()
    {
        currentDocument().insert("\n");

        String filename = currentDocument().name.toLowerCase();

        if (
                filename.endsWith(".java")
                || filename.endsWith(".js")
                || filename.endsWith(".php")
                || filename.endsWith(".c")
                || filename.endsWith(".h")
        )
        {
            // After the newline the cursor is on the new row, so currentRow() - 1 is the line just
            // ended.
            String prevLine = currentDocument().lines.elementAt(currentDocument().currentRow() - 1).toString();
            int spaceCount = 0;

            for (int j = 0; j < prevLine.length(); j++)
            {
                if (prevLine.substring(j, j + 1).equals(" "))
                {
                    spaceCount++;
                }

                else
                {
                    break;
                }
            }

            for (int k = 0; k < spaceCount; k++)
            {
                currentDocument().insert(" ");
            }

            // Auto close curly braces
            if (prevLine.length() > 0 && prevLine.substring(prevLine.length() - 1, prevLine.length()).equals("{"))
            {
                // Adds the closing line with the opening line's indent; the cursor ends after the
                // "}".
                currentDocument().insert("\n");

                for (int k = 0; k < spaceCount; k++)
                {
                    currentDocument().insert(" ");
                }

                currentDocument().insert("}");
                // The cursor moves to column 0 so the indent size's spaces go before the indent
                // spaces already on that line.
                currentDocument().setCursor(0, currentDocument().currentRow() - 1);

                for (int k = 0; k < Settings.indentSize; k++)
                {
                    currentDocument().insert(" ");
                }

                // Puts the cursor after the indent on the middle line, for example 2 + 4 = 6.
                currentDocument().setCursor(spaceCount + Settings.indentSize, currentDocument().currentRow());
            }
        }
    }

    /**
     * New documents are named "Untitled" and become active at once.
     */
    public final void newDocument() {
        documents.addElement(new TextEditor("Untitled", true, visibleLines));
        activeTab = documents.size() - 1;
    }

    /**
     * Matches by exact name and activates the first match; returns false and leaves activeTab
     * unchanged when nothing matches.
     */
    public final boolean selectDocument(final String docName) {
        for (int i = 0; i < documents.size(); i++) {
            if (getDocument(i).name.equals(docName)) {
                activeTab = i;
                return true;
            }
        }

        return false;
    }

    public final void addDocument(final TextEditor textEditor) {
        documents.addElement(textEditor);
        activeTab = documents.size() - 1;
    }

    /**
     * The last remaining document is never removed. Otherwise activeTab steps back only if it ran
     * past the end: closing the third of three leaves two with activeTab 1, while closing the
     * first keeps activeTab 0, which now holds the former second. System.gc is only a request to
     * reclaim memory.
     */
    public final void closeDocument() {
        if (documents.size() != 1) {
            documents.removeElementAt(activeTab);
        }

        if (activeTab >= documents.size()) {
            activeTab--;
        }

        System.gc();
    }

    public final int documentCount() {
        return documents.size();
    }

    /**
     * Vector.elementAt throws ArrayIndexOutOfBoundsException when activeTab is out of range,
     * including when no documents exist, so paint and the editing keys need at least one document.
     */
    public final TextEditor currentDocument() {
        return (TextEditor) documents.elementAt(activeTab);
    }

    public final TextEditor getDocument(final int docIndex) {
        return (TextEditor) documents.elementAt(docIndex);
    }

    /**
     * There is no range check here; the index must be valid before the repaint calls
     * currentDocument.
     */
    public final void setActiveTab(final int docIndex) {
        activeTab = docIndex;
        this.repaint();
    }

    /**
     * Only repeats of codes -8, -6 and -1 to -4 are acted on, by passing them to keyPressed as
     * fresh presses; -8 and -6 share that case, so holding either keeps deleting.
     */
    protected final void keyRepeated(final int keyCode) {
        switch (keyCode) {
            case -8:
            case -6:

            case -1:
            case -2:
            case -3:
            case -4: {
                keyPressed(keyCode);
                break;
            }

        }
    }

    /**
     * Fills an 18-pixel strip with black, then draws head.png at every x from 0 to width - 1. If
     * the resource cannot be loaded, the strip stays black.
     */
    private Image createHeaderImage() {
        final Image image = Image.createImage(getWidth(), 18);
        final Graphics g = image.getGraphics();

        g.setColor(0);
        g.fillRect(0, 0, getWidth(), 18);

        try {
            Image headBar = Image.createImage("/res/head.png");

            for (int x = 0; x < this.getWidth(); x++) {
                g.drawImage(headBar, x, 0, 0);
            }
        } catch (IOException ex) {
        }

        return image;
    }

    /**
     * Entries 0 to 17 (modes 0 and 1) always come from the base set. Entries 18 to 35 (modes 2 and
     * 3) come from the set chosen in Settings.keySet. Each source array must hold at least 18
     * strings.
     */
    private void buildKeyTable(final String[] extraKeys) {
        this.keyTable = new String[36];

        for (int i = 0; i < 18; i++) {
            keyTable[i] = StringTable.baseKeys[i];
            keyTable[i + 18] = extraKeys[i];
        }
    }

    /**
     * One row is kept for the status bar: for example, height 320 with a 16-pixel font gives 20 -
     * 1 = 19 rows. Every open document then gets the new count.
     */
    protected final void sizeChanged(final int w, final int h) {
        super.sizeChanged(w, h);
        visibleLines = this.getHeight() / font.getHeight() - 1;

        for (int i = 0; i < documents.size(); i++) {
            ((TextEditor) documents.elementAt(i)).setVisibleRows(visibleLines);
        }
    }

    /**
     * Lets other classes in the package end a multi-tap cycle, so the next digit press starts a
     * new character.
     */
    static void resetLastKey(EditorCanvas ec, int key) {
        ec.lastKeyIndex = -1;
    }

    /**
     * Clears the cycle position, so the status strip boxes no character.
     */
    static void resetCycleIndex(EditorCanvas ec, int key) {
        ec.cycleIndex = -1;
    }

    /**
     * This accessor and getTextBox give other classes in the package the MIDlet and the most
     * recently created TextBox.
     */
    static MPE getMidlet(EditorCanvas ec) {
        return ec.midlet;
    }

    static TextBox getTextBox(EditorCanvas ec) {
        return ec.textBox;
    }
}
