package app.ui;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import unnamed.TextReplacer;

//------------------------------------------------------------------------------------------------------------------------------------------
public final class FileBrowser implements CommandListener {

    //--------------------------------------------------------------------------------------------------------------------------------------
    MPE app;

    //--------------------------------------------------------------------------------------------------------------------------------------
    String currentDir;
    /**
     * True while the roots list is shown; then index 0 is the first root, not "..".
     */
    boolean atRoot;
    /**
     * True when selecting a file opens it; false when selecting or naming a file saves the current
     * document there.
     */
    boolean openInEditor;
    /**
     * Replaced by each DirectoryListTask or RootListTask run; selections are always read from
     * whichever list was set last.
     */
    List list;

    //--------------------------------------------------------------------------------------------------------------------------------------
    Command backCommand;
    Command newFileCommand;
    private Command okCommand;
    Command newFolderCommand;
    Command renameCommand;
    Command deleteCommand;
    private TextBox inputBox;
    /**
     * Which prompt inputBox serves: 0 new file, 1 new folder, 2 rename; okCommand dispatches on
     * it.
     */
    private int action;

    //--------------------------------------------------------------------------------------------------------------------------------------
    public FileBrowser(MPE app) {
        //------------------------------------------------------------------------
        this.app = app;

        // Starting in the roots state makes the first setOpenInEditor call fall back to
        // Settings.defaultPath.
        currentDir = "";
        atRoot = true;

        // Labels are looked up in app.strings by key; the command types and priorities decide how
        // the device orders them in the menu.
        newFileCommand = new Command(this.app.strings.getString("26"), Command.OK, 0);
        okCommand = new Command(this.app.strings.getString("27"), Command.OK, 0);
        newFolderCommand = new Command(this.app.strings.getString("64"), Command.ITEM, 1);
        deleteCommand = new Command(this.app.strings.getString("63"), Command.ITEM, 2);
        renameCommand = new Command(this.app.strings.getString("74"), Command.ITEM, 3);
        backCommand = new Command(this.app.strings.getString("65"), Command.BACK, 5);
    }

    /**
     * Serves both the directory list and inputBox; s tells which screen sent Back or OK.
     */
    public final void commandAction(Command c, Displayable s) {
        if (c == List.SELECT_COMMAND) {
            // In a directory list, index 0 is ".."; at the roots it is the first root, whose name
            // ends in '/' as JSR-75 roots do, so it takes the folder branch below.
            if (list.getSelectedIndex() == 0 && !atRoot) {

                // Drops the trailing '/' and looks for the previous one: "E:/docs/" becomes
                // "E:/docs", p = 2, currentDir "E:/"; from "E:/" the search in "E:" gives -1 and
                // the roots are listed.
                int p = currentDir.substring(0, currentDir.length() - 1).lastIndexOf('/');

                if (p < 0) {
                    loadRoots();
                    return;
                }

                currentDir = currentDir.substring(0, p) + '/';
                listDirectory(currentDir);

            } else if (list.getString(list.getSelectedIndex()).charAt(list.getString(list.getSelectedIndex()).length() - 1) == '/') {
                currentDir += list.getString(list.getSelectedIndex());
                listDirectory(currentDir);

            } else {

                // Opening reads the file on a new thread; in save mode, selecting an existing file
                // overwrites it with the current document.
                if (openInEditor) {
                    String path = currentDir + list.getString(list.getSelectedIndex());

                    new Thread(new FileReadTask(this, path)).start();
                    return;
                }

                saveFile(currentDir + list.getString(list.getSelectedIndex()));
            }
        } else if (c == newFileCommand) {
            // Confirming this prompt saves the current document under the typed name in
            // currentDir.
            action = 0;
            inputBox = new TextBox(app.strings.getString("33"), "",
                    256, TextField.ANY);

            inputBox.addCommand(okCommand);
            inputBox.addCommand(backCommand);
            inputBox.setCommandListener(this);

            app.display.setCurrent(inputBox);
        } else if (c == newFolderCommand) {
            action = 1;
            inputBox = new TextBox(app.strings.getString("73"), "",
                    256, TextField.ANY);

            inputBox.addCommand(okCommand);
            inputBox.addCommand(backCommand);
            inputBox.setCommandListener(this);

            app.display.setCurrent(inputBox);
        } else if (c == renameCommand) {
            // Index 0 is excluded so ".." is never renamed; a folder's trailing '/' is stripped
            // from the proposed name.
            if (list.getSelectedIndex() > 0) {
                action = 2;
                inputBox = new TextBox(app.strings.getString("75"),
                        (list.getString(list.getSelectedIndex()).charAt(list.getString(list.getSelectedIndex()).length() - 1) == '/' ?
                                list.getString(list.getSelectedIndex()).substring(0, list.getString(list.getSelectedIndex()).length() - 1)
                                : list.getString(list.getSelectedIndex())),
                        256, TextField.ANY);

                inputBox.addCommand(okCommand);
                inputBox.addCommand(backCommand);
                inputBox.setCommandListener(this);

                app.display.setCurrent(inputBox);
            }
        } else if (c == deleteCommand) {
            // Deletes at once without confirmation; the task re-lists currentDir afterwards.
            if (list.getSelectedIndex() > 0) {
                String path = currentDir + list.getString(list.getSelectedIndex());

                new Thread(new FileDeleteTask(this, path)).start();
            }
        } else if (c == okCommand) {
            // okCommand is only added to inputBox; from any other screen it just returns to the
            // list.
            if (s == inputBox) {
                String path;

                switch (action) {
                    case 0:
                        saveFile(currentDir + inputBox.getString());
                        break;

                    case 1:
                        path = currentDir + inputBox.getString();

                        new Thread(new FolderCreateTask(this, path)).start();
                        break;

                    case 2:
                        // The rename source is read from the list's selection at confirm time, so
                        // the list must still hold the entry chosen before the prompt.
                        path = currentDir + list.getString(list.getSelectedIndex());
                        String newName = inputBox.getString();

                        new Thread(new FileRenameTask(this, path, newName)).start();
                        break;
                }
            } else {
                app.display.setCurrent(list);
            }
        } else if (c == backCommand) {
            // Leaving keeps currentDir and atRoot, so the next setOpenInEditor lists the same
            // directory again.
            if (s == list) {
                app.display.setCurrent(app.documents);
                System.gc();
            } else if (s == inputBox) {
                app.display.setCurrent(list);
            }
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------
    public final void setOpenInEditor(boolean v) {
        // Lists the default path, or the roots when it is empty, on the first use and after leaving
        // at the roots; otherwise lists the last directory again in the new mode.
        openInEditor = v;

        if (currentDir.equals("") || atRoot) {
            currentDir = Settings.defaultPath;
        }
        if (currentDir.equals("")) {
            loadRoots();
        } else {
            listDirectory(currentDir);
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------
    private void loadRoots() {
        new Thread(new RootListTask(this, this)).start();
    }

    //--------------------------------------------------------------------------------------------------------------------------------------
    void listDirectory(String dirName) {
        // Also called by the delete, rename and folder tasks with currentDir after they finish;
        // the call returns before the listing is built.
        new Thread(new DirectoryListTask(this, dirName, this)).start();
    }

    //--------------------------------------------------------------------------------------------------------------------------------------
    public final void saveFile(final String path) {
        new Thread(new FileWriteTask(this, path)).start();
    }

    //--------------------------------------------------------------------------------------------------------------------------------------
    public final void openFiles() {
        FileConnection fileConn;

        InputStream inputStream;

        String[] pathes = TextReplacer.split(Settings.openFileNames, "\n");

        for (int pathIndex = 0; pathIndex < pathes.length; pathIndex++) {
            fileConn = null;
            inputStream = null;
            try {
                fileConn = (FileConnection) Connector.open("file:///" + pathes[pathIndex]);
                inputStream = fileConn.openInputStream();
                long f;
                // Files of Integer.MAX_VALUE bytes or more are skipped silently; smaller ones are
                // read fully into a buffer of exactly fileSize bytes.
                if ((f = fileConn.fileSize()) < Integer.MAX_VALUE) {
                    byte[] buf = new byte[(int) f];
                    new DataInputStream(inputStream).readFully(buf);
                    //------------------------------------------------------------------------
                    String[] s;
                    // These files are decoded as UTF-8 and keep their tabs, unlike files opened
                    // from the browser.
                    s = TextReplacer.split(TextReplacer.decode(buf, "utf-8"),
                            Settings.lineEnding == 0 ? "\n" : Settings.lineEnding == 1 ? "\r\n" : "\r");

                    //------------------------------------------------------------------------
                    TextEditor document = new TextEditor(pathes[pathIndex], false, app.documents.visibleLines);
                    //------------------------------------------------------------------------
                    for (int i = 0; i < s.length; i++) {
                        // Each split piece becomes one line; the document is named by its path.
                        document.lines.addElement(s[i]);
                    }

                    //------------------------------------------------------------------------
                    app.documents.addDocument(document);
                }

            } catch (Exception de) {
            } finally {
                // Stream and connection are closed for every path, whether or not the read
                // succeeded.
                try {
                    if (inputStream != null) inputStream.close();
                    if (fileConn != null) fileConn.close();
                } catch (Exception de) {
                }
            }
        }
        // The documents screen is repainted and shown once, after all paths are tried.
        app.documents.repaint();
        //------------------------------------------------------------------------
        app.display.setCurrent(app.documents);

        System.gc();
    }
}
