/*
 * Runs a MIDP text editor: one MIDlet object owns the localized string table, the editor canvas,
 * the file browser and every menu, form and text box around them. setScreen builds the screen for
 * a numeric code, stores that code in screenId and shows it. commandAction then reads screenId to
 * decide what a list selection, Back, OK, Save or bookmark command means. Input widgets stay in
 * shared fields between building a screen and handling its command, so a form's fields must be
 * built before its command arrives. Settings are loaded in the constructor and written back in
 * destroyApp, which also records open document names when session restore is on.
 */
package app.ui;

import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import unnamed.TextReplacer;

/**
 * The class is the CommandListener for every list, form and text box it creates, and commandAction
 * never looks at the Displayable argument, so screens are told apart only by screenId.
 */
public class MPE extends MIDlet implements CommandListener {
    /**
     * Localized text is looked up by numeric string keys. It is replaced as a whole when the
     * language changes, and each screen reads it again when setScreen builds that screen.
     */
    public ResourceStrings strings;
    /**
     * Holds the open documents and is itself the editor screen; screen -1 shows it, and most menu
     * actions work on its currentDocument().
     */
    public EditorCanvas documents;
    public Display display;
    /**
     * Screen codes: -1 editor, 0 main menu, 1 documents, 2 edit, 3 navigation, 4 bookmark list,
     * 5 settings menu, 6 search, 7 replace, 8 line edit box, 9 go to line, 10/11 new/edit
     * bookmark, 12 about, 13 language, 14/15 settings forms, 30/31 remote forms.
     */
    private int screenId;
    /**
     * Every list screen replaces this one List, and commandAction reads its selected index. The
     * bookmark forms (10, 11) leave it alone, so their OK handler and the edit command still see
     * the bookmark list's selection.
     */
    private List menuList;
    public FileBrowser loader;

    /**
     * These fields are reused across screens. inputField holds the search text, the go-to line
     * number, a bookmark name or the host. replaceField holds the replacement text, a bookmark
     * line or the password.
     */
    private TextField inputField,
            replaceField,
            loginField,
            portField,
            pathField,
            indentField;

    /**
     * The single-line editing box of screen 8; it starts with the current row's text.
     */
    private TextBox editBox;

    /**
     * searchModeGroup index 0 scans forward from the current row, 1 scans backward from it, and 2
     * scans forward from row 0. The settings groups' selected indices are stored directly in
     * Settings.
     */
    private ChoiceGroup searchModeGroup,
            optionsGroup,
            fontFaceGroup,
            fontSizeGroup,
            keySetGroup,
            lineEndingGroup;

    /**
     * Save appears only on the two settings forms; new, edit and delete appear only on the
     * bookmark list.
     */
    private Command saveCommand,
            newCommand,
            deleteCommand,
            editCommand;

    /**
     * One Back command and one OK command are shared by all forms, so their meaning depends only
     * on screenId when they fire.
     */
    public Command backCommand,
            okCommand;

    /**
     * Shared by copy, cut and paste across all documents. It starts empty, so a paste before any
     * copy inserts "".
     */
    public String clipboard = "";
    /**
     * Loaded once in the constructor and reused each time the about screen is built.
     */
    private Image logoImage = null;

    /**
     * Prepares the storage, settings, strings, editor and browser in that order, then opens either
     * the remembered files or one new document.
     */
    public MPE() {
        // Storage is opened before loadSettings, which reads from it.
        Settings.openStorage();

        Settings.loadSettings();

        // Settings.language holds only a file name, such as "english.lang", so it is prefixed with
        // the resource folder.
        strings = new ResourceStrings("/lang/" + Settings.language);

        logoImage = loadImage("/res/logo.png");

        display = Display.getDisplay(this);
        documents = new EditorCanvas(this);
        loader = new FileBrowser(this);

        // Files are reopened only when restore is on and at least one name was saved; otherwise
        // the editor starts with a fresh document.
        if (Settings.restoreSession && !Settings.openFileNames.equals("")) loader.openFiles();
        else documents.newDocument();

        // Command labels are read once here from the strings loaded at start-up.
        backCommand = new Command(strings.getString("29"), Command.BACK, 99);
        okCommand = new Command(strings.getString("27"), Command.OK, 0);
        saveCommand = new Command(strings.getString("8"), Command.OK, 0);
        newCommand = new Command(strings.getString("30"), Command.ITEM, 0);
        editCommand = new Command(strings.getString("31"), Command.ITEM, 1);
        deleteCommand = new Command(strings.getString("32"), Command.ITEM, 2);
    }

    /**
     * Called on every start or resume, and it always returns to the editor canvas.
     */
    public void startApp() {
        setScreen(-1);
    }

    /**
     * Nothing is released on pause; state stays in memory until destroyApp.
     */
    public void pauseApp() {
    }

    /**
     * Reads a whole resource into memory, drops its first 14 bytes and decodes the rest as an
     * image.
     */
    private static Image loadImage(String filename) {
        // A String instance supplies a Class for getResourceAsStream; the filename starts with
        // "/", so it is resolved from the root of the application's resources.
        Class anchor = "AAA".getClass();
        byte[] data = null;

        try {
            InputStream in;
            if ((in = anchor.getResourceAsStream(filename)) != null) {
                int size;
                // The buffer is sized from available(), taken as the resource's full length.
                data = new byte[size = in.available()];
                int offset = 0;

                // Reads in chunks of at most 10240 bytes. For a size of 25000 the chunks are
                // 10240, 10240 and then 4520, because 20480 + 10240 >= 25000.
                while (offset < size) {
                    int chunk = 10240;
                    if (offset + 10240 >= size) {
                        chunk = size - offset;
                    }

                    // Advances by the count actually returned, since read may deliver fewer bytes
                    // than asked.
                    int read = in.read(data, offset, chunk);
                    offset += read;
                }

                in.close();
            }
        } catch (Exception ex) {
            // On any read error the data is discarded by setting it to null.
            ex.printStackTrace();
            data = null;
        }
        // the first 14 bytes of the resource are skipped
        byte[] imageData = new byte[data.length - 14];
        int pos = 0;

        for (int i = 14; i < data.length; ++i) {
            imageData[pos] = data[i];
            ++pos;
        }

        // The bytes must be in an image format the platform can decode.
        return Image.createImage(imageData, 0, imageData.length);
    }

    /**
     * Before saving, rebuilds the list of open file names that the constructor restores from on
     * the next start.
     */
    public void destroyApp(boolean unconditional) {
        if (Settings.restoreSession) {
            Settings.openFileNames = "";
            // Builds a newline-separated list of names and skips documents named "Untitled". For
            // "a.php", "Untitled" and "b.php" it yields "a.php\nb.php\n" before trimming.
            for (int i = 0; i < documents.documentCount(); i++)
                // untitled documents are not remembered
                Settings.openFileNames += documents.getDocument(i).name.equals("Untitled") ? "" : documents.getDocument(i).name + "\n";

            // Drops the trailing newline; an empty list stays "".
            if (!Settings.openFileNames.equals(""))
                Settings.openFileNames = Settings.openFileNames.substring(0, Settings.openFileNames.length() - 1);
        }
        // Storage is closed first; the open-file list, pending changes and settings are then
        // written in that order before the application ends.
        Settings.closeStorage();

        Settings.saveOpenFiles();
        Settings.flush();
        Settings.saveSettings();
        // Tells the application manager that the MIDlet has finished; the main menu's exit entry
        // also ends up here.
        notifyDestroyed();
    }

    /**
     * Routes every command by its identity and the current screenId. List selections, Back, OK,
     * Save and the bookmark commands each have their own branch.
     */
    public void commandAction(Command c, Displayable s) {
        // IMPLICIT lists report a selection as List.SELECT_COMMAND, so this branch serves all menu
        // screens.
        if (c == List.SELECT_COMMAND) {

            // Entries 0–5 open the documents, edit, navigation, bookmark, settings and about
            // screens; entry 6 exits.
            if (screenId == 0) { // 主菜单
                switch (menuList.getSelectedIndex()) {
                    case 0:
                        setScreen(1);
                        break;
                    case 1:
                        setScreen(2);
                        break;
                    case 2:
                        setScreen(3);
                        break;
                    case 3:
                        setScreen(4);
                        break;
                    case 4:
                        setScreen(5);
                        break;
                    case 5:
                        setScreen(12);
                        break;
                    case 6:
                        destroyApp(false);
                        break;
                }
            } else if (screenId == 1) { // 文档
                System.out.println(menuList.getSelectedIndex());
                // Entries 0–2 are actions, entry 3 is the separator and is ignored, and entries
                // from 4 on are open documents.
                if (menuList.getSelectedIndex() < 3)
                    switch (menuList.getSelectedIndex()) {
                        case 0:
                            // Hands control to the file browser to open a file into the editor.
                            loader.setOpenInEditor(true);
                            break;
                        case 1:
                            setScreen(31);
                            break;
                        case 2:
                            // Closes the active document and returns to the editor.
                            documents.closeDocument();
                            setScreen(-1);
                            break;
                    }
                else if (menuList.getSelectedIndex() > 3) {
                    // List entries are offset by the four fixed rows, so selecting entry 5
                    // activates document 1.
                    documents.setActiveTab(menuList.getSelectedIndex() - 4);
                    setScreen(-1);
                }
            } else if (screenId == 2) { // 编辑
                switch (menuList.getSelectedIndex()) {
                    case 0:
                        // Copy keeps the text and ends selection mode without changing the
                        // document.
                        clipboard = documents.currentDocument().selectedText();
                        documents.currentDocument().selecting = false;
                        setScreen(-1);
                        break;
                    case 1:
                        // Cut stores the removed text as the clipboard.
                        clipboard = documents.currentDocument().cutSelection();
                        setScreen(-1);
                        break;
                    case 2:
                        // Paste inserts at the cursor; the clipboard stays as it was, so it can be
                        // pasted again.
                        documents.currentDocument().insert(clipboard);
                        setScreen(-1);
                        break;
                    case 3:
                        setScreen(6);
                        break;
                    case 4:
                        setScreen(7);
                        break;
                    case 5:
                        // Entry 5 is only listed while a selection is active; it just ends
                        // selection mode.
                        documents.currentDocument().selecting = false;
                        setScreen(-1);
                        break;
                }
            }
            // 跳转
            else if (screenId == 3) {
                switch (menuList.getSelectedIndex()) {
                    case 0:
                        // Start of document: column 0 of row 0.
                        documents.currentDocument().setCursor(0, 0);
                        setScreen(-1);
                        break;
                    case 1:
                        // End of document: the column is the length of the last row, e.g. row 9
                        // with 12 characters puts the cursor at (12, 9).
                        documents.currentDocument().setCursor(documents.currentDocument().lines.elementAt(documents.currentDocument().lines.size() - 1).toString().length(), documents.currentDocument().lines.size() - 1);
                        setScreen(-1);
                        break;
                    case 2:
                        // Start of the current row.
                        documents.currentDocument().setCursor(0, documents.currentDocument().currentRow());
                        setScreen(-1);
                        break;
                    case 3:
                        // End of the current row, at a column equal to its length.
                        documents.currentDocument().setCursor(documents.currentDocument().lines.elementAt(documents.currentDocument().currentRow()).toString().length(), documents.currentDocument().currentRow());
                        setScreen(-1);
                        break;
                    case 4:
                        setScreen(9);
                        break;
                    case 5:
                        // Starts a selection at the cursor, and the editor takes over from there.
                        documents.currentDocument().beginSelection();
                        setScreen(-1);
                        break;
                }
            } else if (screenId == 4) {
                // The index is -1 when the bookmark list is empty, so nothing is opened.
                if (menuList.getSelectedIndex() >= 0) {
                    // Applies the selected bookmark to the active document.
                    Settings.openBookmark(menuList.getSelectedIndex(), documents.currentDocument());
                    setScreen(-1);
                }
            } else if (screenId == 5) {
                switch (menuList.getSelectedIndex()) {
                    case 0:
                        setScreen(13);
                        break;
                    case 1:
                        setScreen(14);
                        break;
                    case 2:
                        setScreen(15);
                        break;
                }
            } else if (screenId == 13) { // 语言
                // List entries 0–2 map to the three language files; the file name is stored in
                // Settings for the next start.
                switch (menuList.getSelectedIndex()) {
                    case 0:
                        Settings.language = "english.lang";
                        break;
                    case 1:
                        Settings.language = "chinese.lang";
                        break;
                    case 2:
                        Settings.language = "chinese2.lang";
                        break;
                }
                // The old table is released before the new file is loaded.
                strings.release();
                strings = new ResourceStrings("/lang/" + Settings.language);
                // The editor's menu labels come from the string table, so they are rebuilt here in
                // this fixed key order; key "80" appears twice.
                documents.menuLabels = new String[]{
                        strings.getString("10"),
                        strings.getString("7"),
                        strings.getString("8"),
                        strings.getString("9"),
                        strings.getString("78"),
                        strings.getString("51"),
                        strings.getString("5"),
                        strings.getString("6"),
                        strings.getString("80"),
                        strings.getString("17"),
                        strings.getString("25"),
                        strings.getString("13"),
                        strings.getString("12"),
                        strings.getString("14"),
                        strings.getString("15"),
                        strings.getString("16"),
                        strings.getString("3"),
                        strings.getString("80"),
                        strings.getString("82"),
                        strings.getString("83"),
                        strings.getString("84"),
                        strings.getString("85"),
                        strings.getString("86"),
                        strings.getString("87"),
                        strings.getString("88"),
                        strings.getString("89"),
                        strings.getString("90"),
                        strings.getString("91"),
                        strings.getString("92"),
                        strings.getString("93"),
                        strings.getString("94"),
                        strings.getString("95"),
                        strings.getString("96"),
                        strings.getString("97"),
                        strings.getString("98"),
                        strings.getString("99"),
                };
                setScreen(-1);
            }
        } else if (c == backCommand) {
            // Back from a top-level menu, the about screen or a remote form returns to the editor
            // and asks for garbage collection.
            switch (screenId) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 12:
                case 30:
                case 31:
                    setScreen(-1);
                    System.gc();
                    break;
                case 6:
                case 7:
                case 8:
                    // Search, replace and line-edit fields are dropped on Back, so their contents
                    // are not kept.
                    inputField = null;
                    replaceField = null;
                    loginField = null;
                    portField = null;
                    editBox = null;
                    setScreen(-1);
                    System.gc();
                    break;
                case 9:
                    // Go-to-line was opened from the navigation menu, so Back returns there.
                    setScreen(3);
                    break;
                case 10:
                case 11:
                    // The bookmark forms go back to the bookmark list, which setScreen rebuilds.
                    inputField = null;
                    replaceField = null;
                    setScreen(4);
                    break;
                case 13:
                case 14:
                case 15:
                    // Language and both settings forms go back to the settings menu; nothing is
                    // saved.
                    setScreen(5);
                    break;
            }
        } else if (c == okCommand) {
            switch (screenId) {
                case 6:
                    // A wait form is shown while the scan runs on this thread.
                    Form form;
                    form = new Form(strings.getString("15"));
                    form.append(strings.getString("44"));
                    display.setCurrent(form);

                    int row = 0;
                    // Mode 2 starts at the top; the other modes start at the current row, which is
                    // itself checked first.
                    if (searchModeGroup.getSelectedIndex() == 2) {
                        row = 0;
                    } else {
                        row = documents.currentDocument().currentRow();
                    }
                    // The loop stops at either end of the document or at the first match; without
                    // a match the cursor stays where it was.
                    while (row < documents.currentDocument().lines.size() && row >= 0) {
                        // Both the row and the search text are lower-cased, so "Echo" finds
                        // "ECHO".
                        if (documents.currentDocument().lines.elementAt(row).toString().toLowerCase().indexOf(inputField.getString().toLowerCase()) >= 0) {
                            documents.currentDocument().setCursor(0, row);
                            break;
                        }

                        // Mode 1 walks upward; modes 0 and 2 walk downward.
                        if (searchModeGroup.getSelectedIndex() == 1) {
                            row--;
                        } else {
                            row++;
                        }
                    }
                    setScreen(-1);
                    break;
                case 7:
                    documents.currentDocument().selecting = false;
                    // The cursor goes to column 0 of its row, which every replacement keeps valid;
                    // modes 0 and 1 start at that row, mode 2 at row 0.
                    documents.currentDocument().setCursor(0, documents.currentDocument().currentRow());
                    // An empty search string skips the scan, and the screen still returns to the
                    // editor.
                    if (!inputField.getString().equals("")) {
                        Form form2;
                        form2 = new Form(strings.getString("16"));
                        form2.append(strings.getString("45"));
                        display.setCurrent(form2);
                        // The start row and direction follow the same three modes as search.
                        if (searchModeGroup.getSelectedIndex() == 2) {
                            row = 0;
                        } else {
                            row = documents.currentDocument().currentRow();
                        }

                        while (row < documents.currentDocument().lines.size() && row >= 0) {
                            // Every matching row in range is rewritten, not just the first. The
                            // match test ignores case, while TextReplacer gets the original row,
                            // search and replacement strings.
                            if (documents.currentDocument().lines.elementAt(row).toString().toLowerCase().indexOf(inputField.getString().toLowerCase()) >= 0)
                                //Replacement operation
                                documents.currentDocument().lines.setElementAt(TextReplacer.replace(documents.currentDocument().lines.elementAt(row).toString(), inputField.getString(), replaceField.getString()), row);

                            if (searchModeGroup.getSelectedIndex() == 1)
                                row--;
                            else
                                row++;
                        }
                    }
                    setScreen(-1);
                    break;
                case 8:
                    // The row is emptied and the cursor moved to its start, then the box text is
                    // inserted there, so it takes the row's place.
                    documents.currentDocument().lines.setElementAt("", documents.currentDocument().currentRow());
                    documents.currentDocument().setCursor(0, documents.currentDocument().currentRow());
                    documents.currentDocument().insert(editBox.getString());
                    setScreen(-1);
                    break;
                case 9:
                    // The field is 1-based and rows are 0-based; entering 5 moves to row 4.
                    // Numbers out of range and an empty field leave the cursor where it was.
                    try {
                        if ((row = Integer.parseInt(inputField.getString()) - 1) >= 0 && row < documents.currentDocument().lines.size())
                            documents.currentDocument().setCursor(0, row);
                    } catch (NumberFormatException e) {
                    }
                    setScreen(-1);
                    break;
                case 10:
                    // Adds a bookmark from the name and the line field's text, then commits it
                    // before the list is rebuilt.
                    Settings.addBookmark(inputField.getString(), replaceField.getString());
                    Settings.commitChanges();
                    setScreen(4);
                    break;
                case 11:
                    // Updates the bookmark still selected in the list behind the form; with no
                    // selection it only commits.
                    if (menuList.getSelectedIndex() >= 0)
                        Settings.updateBookmark(menuList.getSelectedIndex(), inputField.getString(), replaceField.getString());
                    Settings.commitChanges();
                    setScreen(4);
                    break;
                case 30:
                    // Screen 30 stores the four connection values in Settings and saves them
                    // before the remote task starts.
                    Settings.host = inputField.getString();
                    Settings.password = replaceField.getString();
                    Settings.login = loginField.getString();
                    Settings.port = portField.getString();
                    Settings.saveSettings();
                    // The transfer runs on its own thread, so commandAction returns at once; this
                    // screen passes mode 2.
                    new Thread(new RemoteTask(
                            this,
                            Settings.host,
                            Integer.parseInt(Settings.port),
                            Settings.password,
                            Settings.login,
                            2
                    )).start();
                    break;
                case 31:
                    // Screen 31 does the same as screen 30 but passes mode 1 to the task.
                    Settings.host = inputField.getString();
                    Settings.password = replaceField.getString();
                    Settings.login = loginField.getString();
                    Settings.port = portField.getString();
                    Settings.saveSettings();
                    new Thread(new RemoteTask(
                            this,
                            Settings.host,
                            Integer.parseInt(Settings.port),
                            Settings.password,
                            Settings.login,
                            1
                    )).start();
                    break;
            }
            // These run after every OK, including screens 10 and 11, which have already moved to
            // the bookmark list.
            inputField = null;
            replaceField = null;
        } else if (c == saveCommand) {
            // Copies the form widgets into Settings fields. No save call happens here; in this
            // class Settings.saveSettings runs in destroyApp and on the remote forms' OK.
            switch (screenId) {
                case 14:
                    // Checkbox positions 0–2 are line numbers, syntax highlight and session
                    // restore, in the order setScreen appends them.
                    Settings.lineNumbers = optionsGroup.isSelected(0);
                    Settings.syntaxHighlight = optionsGroup.isSelected(1);
                    Settings.restoreSession = optionsGroup.isSelected(2);
                    Settings.fontFace = fontFaceGroup.getSelectedIndex();
                    Settings.fontSize = fontSizeGroup.getSelectedIndex();
                    break;
                case 15:
                    Settings.keySet = keySetGroup.getSelectedIndex();
                    Settings.lineEnding = lineEndingGroup.getSelectedIndex();
                    // The path is taken as typed, including an empty string.
                    Settings.defaultPath = pathField.getString();
                    // An empty indent field keeps the indent size as it was.
                    try {
                        Settings.indentSize = Integer.parseInt(indentField.getString());
                    } catch (NumberFormatException e) {
                    }
                    break;
            }
            // Both settings forms return to the settings menu after saving.
            setScreen(5);
        } else if (c == newCommand) {
            // Sets screenId directly, without setScreen, so this form's OK reaches case 10.
            screenId = 10;
            Form form = new Form(strings.getString("46"));
            // Here c is newCommand, so the name starts empty and the line starts at "0".
            inputField = new TextField(strings.getString("48"), c == newCommand ? "" : Settings.getName(menuList.getSelectedIndex()), 100, TextField.ANY);
            replaceField = new TextField(strings.getString("49"), c == newCommand ? "0" : Settings.getLine(menuList.getSelectedIndex()), 5, TextField.NUMERIC);
            form.append(inputField);
            form.append(replaceField);
            form.addCommand(okCommand);
            form.addCommand(backCommand);
            form.setCommandListener(this);
            display.setCurrent(form);
        } else if (c == editCommand) {
            // Editing needs a selected bookmark; with an empty list the command does nothing.
            if (menuList.getSelectedIndex() >= 0) {
                screenId = 11;
                Form form2 = new Form(strings.getString("47"));
                // Here c is always editCommand, so the fields are filled from the selected
                // bookmark.
                inputField = new TextField(strings.getString("48"), c == newCommand ? "" : Settings.getName(menuList.getSelectedIndex()), 100, TextField.ANY);
                replaceField = new TextField(strings.getString("49"), c == newCommand ? "0" : Settings.getLine(menuList.getSelectedIndex()), 5, TextField.NUMERIC);
                form2.append(inputField);
                form2.append(replaceField);
                form2.addCommand(okCommand);
                form2.addCommand(backCommand);
                form2.setCommandListener(this);
                display.setCurrent(form2);
            }
        } else if (c == deleteCommand) {
            // Removes the selected bookmark, commits, and rebuilds the list so the indices match
            // again.
            if (menuList.getSelectedIndex() >= 0) {
                Settings.removeBookmark(menuList.getSelectedIndex());
                Settings.commitChanges();
                setScreen(4);
            }
        }
    }

    // 改变类型
    public final void applyFormatting(int type) {
        // Wraps the current selection in an HTML tag pair, or replaces it with an uppercase copy,
        // depending on type. Codes 13–20 are handled; any other code reads the selection and
        // changes nothing.
        int startColumn = 0;
        int endColumn = 0;
        int startRow = 0;
        int endRow = 0;
        String selected = "";

        // Without an active selection an alert is shown and the document is left unchanged.
        if (!documents.currentDocument().selecting) {
            showAlert("Выделите текст");
            return;
        }

        startColumn = documents.currentDocument().selStartColumn;
        endColumn = documents.currentDocument().selEndColumn;
        startRow = documents.currentDocument().selStartRow;
        endRow = documents.currentDocument().selEndRow;
        System.out.println(startColumn);
        System.out.println(endColumn);
        System.out.println(startRow);
        System.out.println(endRow);

        // The text is captured before any insertion, so the uppercase case works on the original
        // selection.
        selected = documents.currentDocument().selectedText();

        switch (type) {
            case 13: // 粗体
                documents.currentDocument().selecting = false;
                // The opening tag goes in first at the start; on a one-line selection that pushes
                // the end column right by the tag length, so "<b>" adds 3 to endColumn.
                documents.currentDocument().setCursor(startColumn, startRow);
                documents.currentDocument().insert("<b>");
                if (startRow == endRow) endColumn += 3;
                documents.currentDocument().setCursor(endColumn, endRow);
                documents.currentDocument().insert("</b>");
                break;
            case 14: // 斜体
                documents.currentDocument().selecting = false;
                documents.currentDocument().setCursor(startColumn, startRow);
                documents.currentDocument().insert("<i>");
                // Same steps as bold, with a three-character opening tag.
                if (startRow == endRow) endColumn += 3;
                documents.currentDocument().setCursor(endColumn, endRow);
                documents.currentDocument().insert("</i>");
                break;
            case 15: // 大写
                // The uppercase copy is inserted while the selection is still active, and only
                // then is selection mode ended.
                documents.currentDocument().insert(selected.toUpperCase());
                documents.currentDocument().selecting = false;
                break;
            case 16: // 下划线
                documents.currentDocument().selecting = false;
                documents.currentDocument().setCursor(startColumn, startRow);
                documents.currentDocument().insert("<u>");
                if (startRow == endRow) endColumn += 3;
                documents.currentDocument().setCursor(endColumn, endRow);
                documents.currentDocument().insert("</u>");
                break;
            case 17: // 删除线
                documents.currentDocument().selecting = false;
                documents.currentDocument().setCursor(startColumn, startRow);
                documents.currentDocument().insert("<s>");
                if (startRow == endRow) endColumn += 3;
                documents.currentDocument().setCursor(endColumn, endRow);
                documents.currentDocument().insert("</s>");
                break;
            case 18: // 左
                documents.currentDocument().selecting = false;
                documents.currentDocument().setCursor(startColumn, startRow);
                documents.currentDocument().insert("<p align=\"left\">");
                // `<p align="left">` is 16 characters long, so a one-line selection's end moves
                // right by 16.
                if (startRow == endRow) endColumn += 16;
                documents.currentDocument().setCursor(endColumn, endRow);
                documents.currentDocument().insert("</p>");
                break;
            case 19: // 中
                documents.currentDocument().selecting = false;
                documents.currentDocument().setCursor(startColumn, startRow);
                documents.currentDocument().insert("<p align=\"center\">");
                // `<p align="center">` is 18 characters long.
                if (startRow == endRow) endColumn += 18;
                documents.currentDocument().setCursor(endColumn, endRow);
                documents.currentDocument().insert("</p>");
                break;
            case 20: // 右
                documents.currentDocument().selecting = false;
                documents.currentDocument().setCursor(startColumn, startRow);
                documents.currentDocument().insert("<p align=\"right\">");
                // `<p align="right">` is 17 characters long.
                if (startRow == endRow) endColumn += 17;
                documents.currentDocument().setCursor(endColumn, endRow);
                documents.currentDocument().insert("</p>");
                break;
        }
    }

    /**
     * Shows a two-second message. MIDP returns to the previously shown screen when the alert ends.
     */
    public final void showAlert(String msg) {
        Alert a = new Alert("");
        a.setTimeout(2000);
        a.setString(msg);
        display.setCurrent(a);
    }

    /**
     * Builds and shows the screen for a code and records it, so the command that fires next is
     * handled for this screen.
     */
    public final void setScreen(int id) {
        // screenId is set before anything is shown, so any command from the new screen is already
        // dispatched for it.
        this.screenId = id;
        Form form;
        switch (screenId) {
            case -1:
                display.setCurrent(documents);
                break;
            case 0: // Main menu
                // The seven entries are appended in the order commandAction's main-menu indices
                // 0–6 expect.
                menuList = new List("Mobile PHP Editor v1.5", Choice.IMPLICIT);
                menuList.append(strings.getString("0"), null);
                menuList.append(strings.getString("1"), null);
                menuList.append(strings.getString("2"), null);
                menuList.append(strings.getString("3"), null);
                menuList.append(strings.getString("51"), null);
                menuList.append(strings.getString("5"), null);
                menuList.append(strings.getString("6"), null);
                menuList.addCommand(backCommand);
                menuList.setCommandListener(this);
                display.setCurrent(menuList);
                break;
            case 1: // 文档
                // Three actions, a separator at index 3, then one entry per open document in tab
                // order; commandAction subtracts 4 to get the tab.
                menuList = new List(strings.getString("0"), Choice.IMPLICIT);
                menuList.append(strings.getString("7"), null);
                menuList.append(strings.getString("102"), null);
                menuList.append(strings.getString("28"), null);
                menuList.append("--------", null);
                int o = 0;
                for (o = 0; o < documents.documentCount(); o++)
                    menuList.append(documents.getDocument(o).name, null);
                menuList.addCommand(backCommand);
                menuList.setCommandListener(this);
                display.setCurrent(menuList);
                break;
            case 2: // 编辑
                // The sixth entry, which ends selection mode, exists only while selecting, so
                // index 5 can arrive only then.
                menuList = new List(strings.getString("1"), Choice.IMPLICIT);
                menuList.append(strings.getString("12"), null);
                menuList.append(strings.getString("13"), null);
                menuList.append(strings.getString("14"), null);
                menuList.append(strings.getString("15"), null);
                menuList.append(strings.getString("16"), null);
                if (documents.currentDocument().selecting)
                    menuList.append(strings.getString("110"), null);
                menuList.addCommand(backCommand);
                menuList.setCommandListener(this);
                display.setCurrent(menuList);
                break;
            case 3: // 跳转
                // Entries 0–5: document start, document end, row start, row end, go to line, begin
                // selection.
                menuList = new List(strings.getString("2"), Choice.IMPLICIT);
                menuList.append(strings.getString("18"), null);
                menuList.append(strings.getString("19"), null);
                menuList.append(strings.getString("20"), null);
                menuList.append(strings.getString("21"), null);
                menuList.append(strings.getString("22"), null);
                menuList.append(strings.getString("11"), null);
                menuList.addCommand(backCommand);
                menuList.setCommandListener(this);
                display.setCurrent(menuList);
                break;
            case 4:
                menuList = new List(strings.getString("3"), Choice.IMPLICIT);
                // List positions equal bookmark indices in Settings, which the select, edit and
                // delete handlers rely on.
                String[] names = Settings.getBookmarkNames();
                for (o = 0; o < names.length; o++)
                    menuList.append(names[o], null);
                menuList.addCommand(newCommand);
                menuList.addCommand(editCommand);
                menuList.addCommand(deleteCommand);
                menuList.addCommand(backCommand);
                menuList.setCommandListener(this);
                display.setCurrent(menuList);
                break;
            case 5:
                // Entries 0–2 open the language list, the display settings form and the second
                // settings form.
                menuList = new List(strings.getString("51"), Choice.IMPLICIT);
                menuList.append(strings.getString("4"), null);
                menuList.append(strings.getString("52"), null);
                menuList.append(strings.getString("54"), null);
                menuList.addCommand(backCommand);
                menuList.setCommandListener(this);
                display.setCurrent(menuList);
                break;
            case 6: // 搜索
                form = new Form(strings.getString("15"));
                // The search text starts as the current selection, which lets the user search for
                // the selected text.
                inputField = new TextField(strings.getString("36"), documents.currentDocument().selectedText(), 1024, TextField.ANY);
                form.append(inputField);
                searchModeGroup = new ChoiceGroup(strings.getString("37"), Choice.EXCLUSIVE);
                searchModeGroup.append(strings.getString("38"), null);
                searchModeGroup.append(strings.getString("39"), null);
                searchModeGroup.append(strings.getString("40"), null);
                form.append(searchModeGroup);
                form.addCommand(okCommand);
                form.addCommand(backCommand);
                form.setCommandListener(this);
                display.setCurrent(form);
                break;
            case 7: // 替换
                form = new Form(strings.getString("16"));
                // The replacement text starts empty; both fields hold at most 100 characters.
                inputField = new TextField(strings.getString("36"), documents.currentDocument().selectedText(), 100, TextField.ANY);
                form.append(inputField);
                replaceField = new TextField(strings.getString("41"), "", 100, TextField.ANY);
                form.append(replaceField);
                searchModeGroup = new ChoiceGroup(strings.getString("38"), Choice.EXCLUSIVE);
                searchModeGroup.append(strings.getString("38"), null);
                searchModeGroup.append(strings.getString("39"), null);
                searchModeGroup.append(strings.getString("40"), null);
                form.append(searchModeGroup);
                form.addCommand(okCommand);
                form.addCommand(backCommand);
                form.setCommandListener(this);
                display.setCurrent(form);
                break;
            case 8: // TextBox
                // The box starts with the current row's text and holds at most 5000 characters.
                editBox = new TextBox(strings.getString("42"), documents.currentDocument().lines.elementAt(documents.currentDocument().currentRow()).toString(), 5000, TextField.ANY);
                editBox.addCommand(okCommand);
                editBox.addCommand(backCommand);
                editBox.setCommandListener(this);
                display.setCurrent(editBox);
                break;
            case 9: // GoTo
                form = new Form(strings.getString("22"));
                // The label shows the row count. The field starts at "0", which the OK handler
                // turns into row -1 and ignores.
                inputField = new TextField(strings.getString("43") + " " + Integer.toString(documents.currentDocument().lines.size()) + ")", "0", 10, TextField.NUMERIC);
                form.append(inputField);
                form.addCommand(okCommand);
                form.addCommand(backCommand);
                form.setCommandListener(this);
                display.setCurrent(form);
                break;
            case 12: // 关于
                Form form2;
                form2 = new Form(strings.getString("5"));
                // The logo loaded in the constructor is shown above the version and credit text.
                form2.append(logoImage);
                form2.append("\n\nMobile PHP Editor v1.5\n" + strings.getString("50") +
                        "\n\n 2010 Alex Sample <alex@samplesoft.example>.\n" +
                        "All rights reserved.\n\n感谢:\n" +
                        "Процедуры в соответствии с оригинальной версией мобильного редактора PHP на базе среднего развития, новые в режиме реального времени закачать файл и вставлять различные теги HTML, PHP подсветка синтаксиса, цвет просмотра и других функций, для владельцев и энтузиастов, чтобы обеспечить более удобный PHP . Мобильные средства разработки перепечатке, пожалуйста, укажите следующую информацию: Samplesoft Labs http://samplesoft.example   Перевод: trans_user");
                form2.addCommand(backCommand);
                form2.setCommandListener(this);
                display.setCurrent(form2);
                break;
            case 13: // 设置语言
                // List positions 0–2 must match the three language files chosen in commandAction.
                menuList = new List(strings.getString("4"), Choice.IMPLICIT);
                menuList.append("English", null);
                menuList.append("Русский", null);
                menuList.append("Русский", null);
                menuList.addCommand(backCommand);
                menuList.setCommandListener(this);
                display.setCurrent(menuList);
                break;
            case 14:
                Form form3 = new Form(strings.getString("52"));
                // MULTIPLE allows any mix of the three options. Their positions must match the
                // save handler's isSelected indices.
                optionsGroup = new ChoiceGroup(strings.getString("52"), Choice.MULTIPLE);
                optionsGroup.append(strings.getString("53"), null);
                optionsGroup.append(strings.getString("101"), null);
                optionsGroup.append(strings.getString("77"), null);
                if (Settings.lineNumbers) optionsGroup.setSelectedIndex(0, true);
                if (Settings.syntaxHighlight) optionsGroup.setSelectedIndex(1, true);
                if (Settings.restoreSession) optionsGroup.setSelectedIndex(2, true);
                form3.append(optionsGroup);
                fontFaceGroup = new ChoiceGroup(strings.getString("55"), Choice.EXCLUSIVE);
                fontFaceGroup.append(strings.getString("56"), null);
                fontFaceGroup.append(strings.getString("57"), null);
                fontFaceGroup.append(strings.getString("58"), null);
                // The stored indices must be within the appended entries, 0 to 2 here and 0 to 1
                // for keySetGroup.
                fontFaceGroup.setSelectedIndex(Settings.fontFace, true);
                form3.append(fontFaceGroup);
                fontSizeGroup = new ChoiceGroup(strings.getString("59"), Choice.EXCLUSIVE);
                fontSizeGroup.append(strings.getString("60"), null);
                fontSizeGroup.append(strings.getString("61"), null);
                fontSizeGroup.append(strings.getString("62"), null);
                // The font size index must be 0–2, the range of the three entries.
                fontSizeGroup.setSelectedIndex(Settings.fontSize, true);
                form3.append(fontSizeGroup);
                form3.addCommand(saveCommand);
                form3.addCommand(backCommand);
                form3.setCommandListener(this);
                display.setCurrent(form3);
                break;
            case 15:
                Form form4 = new Form(strings.getString("54"));
                keySetGroup = new ChoiceGroup(strings.getString("67"), Choice.EXCLUSIVE);
                keySetGroup.append(strings.getString("68"), null);
                keySetGroup.append(strings.getString("69"), null);
                // Key-set positions 0–1 are stored as Settings.keySet when the form is saved.
                keySetGroup.setSelectedIndex(Settings.keySet, true);
                form4.append(keySetGroup);
                lineEndingGroup = new ChoiceGroup(strings.getString("76"), Choice.EXCLUSIVE);
                lineEndingGroup.append("Unix (LF)", null);
                lineEndingGroup.append("Windows (CRLF)", null);
                lineEndingGroup.append("Macintosh (CR)", null);
                // Line-ending positions are 0 for LF, 1 for CRLF and 2 for CR, and the stored
                // index must be one of them.
                lineEndingGroup.setSelectedIndex(Settings.lineEnding, true);
                form4.append(lineEndingGroup);
                pathField = new TextField(strings.getString("71"), Settings.defaultPath, 1000, TextField.ANY);
                form4.append(pathField);
                // The indent size is shown as a number; on save, an entry that fails to parse
                // keeps the old value.
                indentField = new TextField(strings.getString("72"), Integer.toString(Settings.indentSize), 5, TextField.NUMERIC);
                form4.append(indentField);
                form4.addCommand(saveCommand);
                form4.addCommand(backCommand);
                form4.setCommandListener(this);
                display.setCurrent(form4);
                break;
            case 30:
                form = new Form(strings.getString("109"));
                // Each field starts from the values saved by the last remote OK, so they need not
                // be typed again.
                inputField = new TextField(strings.getString("103"), Settings.host, 100, TextField.ANY);
                replaceField = new TextField(strings.getString("104"), Settings.password, 100, TextField.ANY);
                loginField = new TextField(strings.getString("105"), Settings.login, 100, TextField.ANY);
                portField = new TextField(strings.getString("106"), Settings.port, 6, TextField.NUMERIC);
                form.append(strings.getString("113"));
                form.append(inputField);
                form.append(replaceField);
                form.append(loginField);
                form.append(portField);
                form.addCommand(okCommand);
                form.addCommand(backCommand);
                form.setCommandListener(this);
                display.setCurrent(form);
                break;
            case 31:
                // Builds the same form as screen 30; only the mode passed to the remote task on OK
                // differs.
                form = new Form(strings.getString("109"));
                inputField = new TextField(strings.getString("103"), Settings.host, 100, TextField.ANY);
                replaceField = new TextField(strings.getString("104"), Settings.password, 100, TextField.ANY);
                loginField = new TextField(strings.getString("105"), Settings.login, 100, TextField.ANY);
                portField = new TextField(strings.getString("106"), Settings.port, 6, TextField.NUMERIC);
                form.append(strings.getString("113"));
                form.append(inputField);
                form.append(replaceField);
                form.append(loginField);
                form.append(portField);
                form.addCommand(okCommand);
                form.addCommand(backCommand);
                form.setCommandListener(this);
                display.setCurrent(form);
                break;
        }
    }

}
