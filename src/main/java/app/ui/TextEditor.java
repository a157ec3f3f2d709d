/*
 * Holds text as a vector of line strings with a cursor and an optional selection, and edits it by
 * character and by line. The cursor row is topRow, the first line shown, plus rowOffset inside a
 * window of visibleRows lines, and setCursor rebuilds both so that row stays in the window. A
 * selection runs from the anchor saved by beginSelection to the cursor; normalizeSelection orders
 * its ends for selectedText and deleteBackward. insert and cutSelection remove an active selection
 * through deleteBackward first.
 */
package app.ui;

import java.util.Vector;

import unnamed.TextReplacer;

public final class TextEditor {

    /**
     * currentRow() is topRow + rowOffset; move, insert, deleteBackward and setCursor each leave
     * rowOffset between 0 and visibleRows - 1.
     */
    public int topRow, rowOffset, column, selStartColumn, selEndColumn,
           selStartRow, selEndRow, scrollX;

    /**
     * The anchor is the cursor position when selection began; visibleRows is the window height
     * used for scrolling.
     */
    private int anchorColumn, anchorRow, visibleRows;

    public String name;

    /**
     * Each element is one line without its newline, read back with toString().
     */
    public Vector lines;

    public boolean selecting = false;

    public TextEditor(String _name, boolean isDefault, int _visibleRows) {

        name = _name;

        visibleRows = _visibleRows;

        lines = new Vector();

        if (isDefault) {

            String[] strings = TextReplacer.split(TextReplacer.transform(Settings.defaultText), "\n");

            for (int i = 0; i < strings.length; i++) {

                lines.addElement(strings[i]);

            }

        }

        topRow = 0;

        scrollX = 0;

        column = 0;

        // Subtracting 1 maps defaultCursorLine 1 to row offset 0 in the top window.
        rowOffset = isDefault ? Settings.defaultCursorLine - 1 : 0;

    }

    /**
     *  Moves the cursor one character to the left or right, or one line up
     *  or down, according to a given direction.
     * 
     */

    public final void move(int direction) {

        // Cases 0 and 2 fall through into cases 1 and 3 at a line edge: left from column 0 sets
        // column to the previous line's length and then moves up, so the cursor wraps to that
        // line's end; right at line end sets column 0 and moves down.
        switch (direction) {

        case 0: // moves one character to the left

            if (column > 0) {

                column--;

                break;

            }

            if (currentRow() > 0) {

                column = lines.elementAt(currentRow() - 1).toString().length();

            }

        case 1: // moves one line up

            if (currentRow() > 0) {

                rowOffset--;

                // Scroll only when the cursor passes the window top; with topRow 0, currentRow() >
                // 0 means rowOffset was positive, so it stays non-negative.
                if (rowOffset < 0 && topRow > 0) {

                    rowOffset = 0;

                    topRow--;

                }

                // Clamp the column to the length of the line moved to.
                if (column > lines.elementAt(currentRow()).toString().length()) {

                    column = lines.elementAt(currentRow()).toString().length();

                }

            } else if (selecting) {

                // With a selection active, moving up from the first line extends it to that line's
                // start.
                column = 0;

            }

            break;

        case 2: // moves one character to the right

            if (column < lines.elementAt(currentRow()).toString().length()) {

                column++;

                break;

            }

            if (lines.size() > currentRow() + 1 && currentRow() < lines.size()) {

                column = 0;

            }

        case 3: // moves one line down

            if (currentRow() < lines.size() - 1) {

                rowOffset++;

                // Moving past the last window row scrolls down one line instead.
                if (rowOffset == visibleRows) {

                    rowOffset = visibleRows - 1;

                    topRow++;

                }

                if (column > lines.elementAt(currentRow()).toString().length()) {

                    column = lines.elementAt(currentRow()).toString().length();

                }

            } else if (selecting) {

                // With a selection active, moving down from the last line extends it to that
                // line's end.
                column = lines.elementAt(currentRow()).toString().length();

            }

            break;

        }

    }

    /**
     * 
     * Inserts a given string at cursor position, taking into account cut-lines.
     * 
     */

    public final void insert(String value) {

        // The first split joins the text before the cursor and the last joins the text after it.
        String[] splits = TextReplacer.split(value, "\n");

        if (selecting) {

            // Typed text replaces the selection, which also puts the cursor at the selection
            // start.
            deleteBackward();

        }

        if (column == 0) {

            if (splits.length > 1) {

                // Example: line "abc" at column 0 with value "x\ny\nz" leaves "x", "y" and "zabc",
                // cursor at column 1 of "zabc".
                String temp = lines.elementAt(currentRow()).toString();

                lines.setElementAt(splits[0], currentRow());

                for (int i = 1; i < splits.length - 1; i++) {

                    // rowOffset may pass the window bottom here; the final setCursor scrolls so
                    // the new row is shown.
                    rowOffset++;

                    lines.insertElementAt(splits[i], currentRow());

                }

                rowOffset++;

                lines.insertElementAt(splits[splits.length - 1] + temp,
                        currentRow());

            } else {

                lines.setElementAt(splits[0]
                        + lines.elementAt(currentRow()).toString(),
                        currentRow());

            }

            setCursor(splits[splits.length - 1].length(), currentRow());

            return;

        }

        // At line end the first split is appended and the rest become new lines below, with the
        // cursor at the end of the last one.
        if (column == lines.elementAt(currentRow()).toString().length()) {

            lines.setElementAt(lines.elementAt(currentRow()).toString()
                    + splits[0], currentRow());

            if (splits.length > 1) {

                for (int i = 1; i < splits.length; i++) {

                    rowOffset++;

                    lines.insertElementAt(splits[i], currentRow());

                }

            }

            setCursor(lines.elementAt(currentRow()).toString().length(),
                    currentRow());

        } else {

            String temp = lines.elementAt(currentRow()).toString();

            if (splits.length > 1) {

                // The line is cut at the column: "abcd" at column 2 with "x\ny" becomes "abx" and
                // "ycd", cursor at column 1.
                lines.setElementAt(temp.substring(0, column) + splits[0],
                        currentRow());

                for (int i = 1; i < splits.length - 1; i++) {

                    rowOffset++;

                    lines.insertElementAt(splits[i], currentRow());

                }

                rowOffset++;

                lines.insertElementAt(splits[splits.length - 1]
                        + temp.substring(column), currentRow());

                setCursor(splits[splits.length - 1].length(), currentRow());

            } else {

                lines.setElementAt(temp.substring(0, column) + splits[0]
                        + temp.substring(column), currentRow());

                setCursor(temp.substring(0, column).length()
                        + splits[0].length(), currentRow());

            }

        }

    }

    /**
     * 
     * Delete one character to the left, even those selected ones.
     * 
     */

    public final void deleteBackward() {

        if (selecting) {

            // Ordering the ends lets the loop walk rows downward; moving the cursor to the start
            // keeps it on a row that survives.
            normalizeSelection();

            setCursor(selStartColumn, selStartRow);

            // Each removal decrements both i and selEndRow, so the row shifted into index i is
            // visited next; once selEndRow meets selStartRow the single-row branch trims the rest.
            // Example: rows 2 to 4, start column 0, end column 3: rows 2 and 3 go, then the old
            // row 4, now row 2, loses its first 3 characters.
            for (int i = selStartRow; i <= selEndRow; i++) {

                if (selStartRow == selEndRow) {

                    lines.setElementAt(
                            lines.elementAt(selStartRow).toString().substring(0,
                                    selStartColumn)
                                    + lines.elementAt(selStartRow).toString()
                                            .substring(selEndColumn),
                            selStartRow);

                } else if (i == selStartRow) {

                    if (selStartColumn != 0) {

                        // Keep only the text before the selection; the end row's remainder is
                        // joined onto it later.
                        lines.setElementAt(lines.elementAt(i).toString()
                                .substring(0, selStartColumn), i);

                    } else {

                        lines.removeElementAt(i);

                        selEndRow--;

                        i--;

                    }

                } else if (i == selEndRow) {

                    // On the last row, the whole line is dropped if the selection reaches its end.
                    // Otherwise the text after the selection is joined onto the start line.
                    if (selEndColumn != lines.elementAt(i).toString().length()) {

                        lines.setElementAt(lines.elementAt(selStartRow).toString()
                                + lines.elementAt(i).toString().substring(selEndColumn), selStartRow);

                        lines.removeElementAt(i);

                    } else {

                        lines.removeElementAt(i);

                        selEndRow--;

                        i--;

                    }

                } else {

                    // Rows lying wholly inside the selection are dropped.
                    lines.removeElementAt(i);

                    selEndRow--;

                    i--;

                }

            }

            selecting = false;

            return;

        }

        // Nothing precedes the first character of the buffer.
        if (column == 0 && currentRow() == 0) {
            return;
        }

        if (column > 0) {

            // substring(column--) reads the old column before decrementing: "abcd" at column 3
            // becomes "abd" with column 2.
            lines.setElementAt(lines.elementAt(currentRow()).toString()
                    .substring(0, column - 1)
                    + lines.elementAt(currentRow()).toString().substring(
                            column--), currentRow());

        } else {

            // At column 0 the line joins the previous one; lowering rowOffset first makes
            // currentRow() that previous line and currentRow() + 1 the joined one, and column
            // lands at the join point.
            rowOffset--;

            column = lines.elementAt(currentRow()).toString().length();

            lines.setElementAt(lines.elementAt(currentRow()).toString()
                    + lines.elementAt(currentRow() + 1).toString(),
                    currentRow());

            lines.removeElementAt(currentRow() + 1);

            // Fixing the window after the join keeps currentRow() unchanged while topRow drops by
            // one.
            if (rowOffset < 0 && topRow > 0) {

                rowOffset = 0;

                topRow--;

            }

        }

    }

    public final String selectedText() {

        if (!selecting) {
            return "";
        }

        normalizeSelection();

        if (selStartRow != selEndRow) {

            // Multi-row text is the start row's tail, whole middle rows and the end row's head
            // joined by "\n": rows "ab", "cd", "ef" from column 1 to column 1 give "b\ncd\ne".
            String result = "";

            for (int i = selStartRow; i <= selEndRow; i++) {

                if (i == selStartRow) {

                    result += (lines.elementAt(i).toString()
                            .substring(selStartColumn)
                            + "\n");

                } else if (i == selEndRow) {

                    result += lines.elementAt(i).toString().substring(0,
                            selEndColumn);

                } else {

                    result += (lines.elementAt(i).toString() + "\n");

                }

            }

            return result;

        } else {

            return lines.elementAt(selStartRow).toString().substring(
                    selStartColumn, selEndColumn);

        }

    }

    public final String cutSelection() {

        String result = "";

        if (selecting) {

            // The text must be read before deleteBackward removes it and clears selecting.
            result = selectedText();

            deleteBackward();

        }

        return result;

    }

    /**
     * 
     * Sets the cursor position at a given place.
     * 
     */

    public final void setCursor(int _column, int _row) {

        // The column is not clamped to the line length here.
        column = _column;

        // A row above the window becomes its top line, a row below becomes its bottom line;
        // otherwise only rowOffset changes. Example: visibleRows 10, topRow 5, row 20 gives topRow
        // 11 and rowOffset 9.
        if (_row < topRow) {

            rowOffset = 0;

            topRow = _row;

            return;

        }

        if (_row > topRow + visibleRows - 1) {

            rowOffset = visibleRows - 1;

            topRow = _row - visibleRows + 1;

            return;

        }

        rowOffset = _row - topRow;

    }

    public final int currentRow() {
        return rowOffset + topRow;
    }

    /**
     * 
     * Begins a new selection.
     * 
     */

    public final void beginSelection() {

        selecting = true;

        anchorColumn = column;

        anchorRow = currentRow();

    }

    public final void normalizeSelection() {

        // On one row the smaller column starts the selection; across rows each column follows its
        // row. Anchor row 4 column 2 with cursor row 1 column 7 gives start row 1 column 7 and end
        // row 4 column 2.
        if (anchorRow == currentRow()) {

            selStartColumn = anchorColumn < column ? anchorColumn : column;

            selEndColumn = anchorColumn < column ? column : anchorColumn;

            selStartRow = selEndRow = currentRow();

        } else {

            selStartColumn = anchorRow < currentRow() ? anchorColumn : column;

            selEndColumn = anchorRow < currentRow() ? column : anchorColumn;

            selStartRow = anchorRow < currentRow() ? anchorRow : currentRow();

            selEndRow = anchorRow < currentRow() ? currentRow() : anchorRow;

        }

    }

    /**
     * 
     * Sets the number of visible rows on the screen.
     * 
     */

    public final void setVisibleRows(int value) {

        visibleRows = value;

        // Re-placing the cursor on its own row scrolls the window so that row stays visible at the
        // new height.
        setCursor(column, currentRow());

    }

}
