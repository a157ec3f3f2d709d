package app.ui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The two pop-up grids over the editor: menu 0 (key '0') holds single symbols, menu 1 (key '*')
 * short PHP and HTML snippets. One mark serves both; it wraps at the edges of the grid.
 */
final class SelectionMenu {
    private static final String[][] VALUES = {
            {"$", ";", "{", "}", "(", ")",
             "[", "]", "<", ">", "=", "\"",
             "'", "&", "!", "?", ".", ",",
             ":", "_", "-", "+", "/", "#",
             "%", "@", "|", "\\", "*", "^"},
            {"<?php", "?>", "echo ",
             "print ", "$_GET['", "$_POST['",
             "if (", "else", "while (",
             "for (", "foreach (", "function ",
             "return ", "<br/>", "<html>",
             "<body>", "<div>", "&nbsp;"}
    };
    /**
     * Each menu's length is a multiple of its column count (30 = 5 × 6, 18 = 6 × 3), so every row
     * is full and the row arithmetic below holds.
     */
    private static final int[] COLUMNS = {6, 3};

    private static int menu = 0;
    private static int index = 0;

    private SelectionMenu() {
    }

    /**
     * Paints the grid of the given menu over the lower part of the editor, above the status bar.
     */
    static void draw(Graphics g, Font font, int width, int height, int menuNumber) {
        menu = menuNumber;
        int columns = COLUMNS[menu];
        int rows = VALUES[menu].length / columns;
        int cellWidth = width / columns;
        int cellHeight = font.getHeight() + 4;
        // Leaves one font height at the bottom for the status bar plus 2 px of border. For
        // example, font height 16 gives cells 20 high, so menu 0 starts 16 + 100 + 2 = 118 px
        // above the bottom.
        int top = height - font.getHeight() - rows * cellHeight - 2;

        g.setFont(font);
        g.setColor(0xECE9D8);
        g.fillRect(0, top, width, rows * cellHeight + 2);
        g.setColor(0x333333);
        g.drawRect(0, top, width - 1, rows * cellHeight + 1);

        for (int i = 0; i < VALUES[menu].length; i++) {
            int x = (i % columns) * cellWidth;
            int y = top + 1 + (i / columns) * cellHeight;
            if (i == index) {
                g.setColor(0xFFFFFF);
                g.fillRect(x + 1, y, cellWidth - 2, cellHeight);
                g.setColor(0x555555);
                g.drawRect(x + 1, y, cellWidth - 2, cellHeight - 1);
            }
            g.setColor(0);
            g.drawString(VALUES[menu][i], x + cellWidth / 2, y + 2, Graphics.TOP | Graphics.HCENTER);
        }
    }

    static void moveUp() {
        index -= COLUMNS[menu];
        // Wraps to the same column of the last row: in menu 0, index 2 becomes -4, then 26.
        if (index < 0) index += VALUES[menu].length;
    }

    static void moveDown() {
        index += COLUMNS[menu];
        if (index >= VALUES[menu].length) index -= VALUES[menu].length;
    }

    static void moveLeft() {
        int columns = COLUMNS[menu];
        // Stays in the row and steps one column left, wrapping to the row's end. Adding columns -
        // 1 keeps the remainder non-negative; with 6 columns, 12 becomes 17.
        index = index - index % columns + (index % columns + columns - 1) % columns;
    }

    static void moveRight() {
        int columns = COLUMNS[menu];
        // Wraps to the row's start: with 6 columns, 17 becomes 12.
        index = index - index % columns + (index % columns + 1) % columns;
    }

    /**
     * The marked value of the menu drawn last.
     */
    static String selectedValue() {
        return VALUES[menu][index];
    }

    static void close() {
        index = 0;
    }
}
