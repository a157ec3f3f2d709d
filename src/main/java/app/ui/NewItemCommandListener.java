package app.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Обработчик команд экрана ввода строки: очищает текущую строку документа
 * и вставляет в нее введенный текст.
 */
final class NewItemCommandListener implements CommandListener {
    private EditorCanvas parent;

    /**
     * Создает новый обработчик команд экрана ввода строки.
     * @param par Родитель
     */
    NewItemCommandListener(final EditorCanvas par) {
        this.parent = par;
    }

    public final void commandAction(final Command c, final Displayable d) {
        // The current document line is replaced as a whole: it is emptied, the cursor goes to
        // column 0 of the same row, and then the entered text is inserted.
        if (c == EditorCanvas.getMidlet(parent).okCommand) {
            // The line must be emptied before the cursor moves to column 0; otherwise the text
            // would be inserted in front of the old content.
            parent.currentDocument().lines.setElementAt("", parent.currentDocument().currentRow());
            parent.currentDocument().setCursor(0, parent.currentDocument().currentRow());
            parent.currentDocument().insert(EditorCanvas.getTextBox(parent).getString());
            // The editor canvas is shown again only after the insert, so it redraws with the new
            // content.
            EditorCanvas.getMidlet(parent).display.setCurrent(EditorCanvas.getMidlet(parent).documents);
        }

        // Cancel leaves the document unchanged.
        if (c == EditorCanvas.getMidlet(parent).backCommand) {
            EditorCanvas.getMidlet(parent).display.setCurrent(EditorCanvas.getMidlet(parent).documents);
        }
    }
}
