/*
 * Browses a directory on an FTP server through FtpClient, either to open a file into the editor
 * (mode 1) or to upload the current document under a typed name (mode 2). run connects first,
 * shows the server's current directory in a short alert and lists currentPath. commandAction and
 * both tasks use client, which stays null until run succeeds. Selections go to FileOpenTask, which
 * calls changeDirectory or loads the file; the save command in the path prompt starts
 * FileSaveTask. state records the screen in use and decides what Back does.
 */
package app.ui;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import unnamed.FtpClient;

public final class FilePicker implements Runnable, CommandListener {
    //--------------------------------------------------------------------------------------------------------------------------------------
    private String currentPath;
    private String host;
    private String login;
    private String password;
    private int port;
    /**
     * The name prompt for uploads; FileSaveTask reads the remote name from it.
     */
    TextBox pathBox = null;
    /**
     * The list last built by loadDirectory; Back from the prompt returns to it.
     */
    List fileList;
    private Command selectCommand;
    private Command editPathCommand;
    private Command saveCommand;
    int mode; // 1: open the selected file, 2: allow saving under a name
    /**
     * Back treats 4 and 6 alike, disconnecting and returning to previousScreen, while 3 returns
     * from the prompt to fileList.
     */
    private int state = 4;
    private Command backCommand;
    MPE app;
    private Image otherIcon;
    private Image phpIcon;
    private Image dirIcon;
    /**
     * The screen shown again on leaving the picker, after a failure or after a file is opened or
     * saved.
     */
    Displayable previousScreen;

    //--------------------------------------------------------------------------------------------------------------------------------------
    FtpClient client = null;

    //--------------------------------------------------------------------------------------------------------------------------------------
    public FilePicker(MPE app, String host, int port, String login, String password, int mode) {
        //------------------------------------------------------------------------
        this.app = app;
        //------------------------------------------------------------------------
        this.host = host;
        this.login = login;
        this.password = password;
        this.port = port;
        this.mode = mode;
        //------------------------------------------------------------------------
        previousScreen = app.documents;
        // "./" stands for the server's starting directory; changeDirectory treats it as the top,
        // where ".." is ignored.
        currentPath = "./";
        //------------------------------------------------------------------------
        backCommand = new Command(this.app.strings.getString("29"), Command.BACK, 2);
        selectCommand = new Command(this.app.strings.getString("11"), Command.ITEM, 1);
        editPathCommand = new Command(this.app.strings.getString("108"), Command.ITEM, 2);
        saveCommand = new Command(this.app.strings.getString("27"), Command.ITEM, 2);
        //------------------------------------------------------------------------
        try {
            // A missing icon leaves the field null, and entries are then appended with a null
            // image.
            dirIcon = Image.createImage("/res/dir.png");
        } catch (IOException ie) {
            dirIcon = null;
        }
        //------------------------------------------------------------------------
        try {
            phpIcon = Image.createImage("/res/php2.png");
        } catch (IOException ie) {
            phpIcon = null;
        }
        //------------------------------------------------------------------------
        try {
            otherIcon = Image.createImage("/res/other.png");
        } catch (IOException ie) {
            otherIcon = null;
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------
    public final void run() // - инициализация ----------------------------------------------------------------------------------------------
    {
        //------------------------------------------------------------------------
        try {
            // client is assigned only if construction succeeds; on failure it stays null and the
            // picker is left.
            client = new FtpClient(this.host, port, login, password);
        } catch (Exception e) {
            // An unreachable server or a refused login is shown over the previous screen.
            this.app.display.setCurrent(previousScreen);
            this.app.showAlert(e.getMessage());
            return;
        }
        //------------------------------------------------------------------------
        Alert alert = new Alert(this.app.strings.getString("114"));
        alert.setTimeout(2000);
        alert.setString(client.getCurrentDirectory());
        this.app.display.setCurrent(alert);
        //------------------------------------------------------------------------
        loadDirectory();
        //------------------------------------------------------------------------
    }

    //--------------------------------------------------------------------------------------------------------------------------------------
    public final void commandAction(Command c, Displayable d) // - USERCONTROL ------------------------------------------------------------
    {
        //------------------------------------------------------------------------
        if (c == selectCommand) {
            // Only the selected name is passed, not joined with currentPath; the work runs on a
            // new thread because it talks to the server.
            String file = ((List) d).getString(((List) d).getSelectedIndex());

            new Thread(new FileOpenTask(this, file)).start();

        } else if (c == backCommand) {
            //------------------------------------------------------------------------
            switch (state) {
                case 3:
                    state = 6;
                    this.app.display.setCurrent(fileList);
                    return;
                case 4:
                case 6:
                    client.disconnect();
                    this.app.display.setCurrent(previousScreen);
                    return;
            }

        } else if (c == editPathCommand) {
            //------------------------------------------------------------------------
            state = 3;
            // The proposed remote name is the current document's name after its last '/', e.g.
            // "E:/docs/a.php" gives "a.php".
            String path = baseName(this.app.documents.currentDocument().name);
            pathBox = new TextBox(this.app.strings.getString("8"), path, 100, TextField.ANY);
            pathBox.addCommand(saveCommand);
            pathBox.addCommand(backCommand);
            pathBox.setCommandListener(this);
            this.app.display.setCurrent(pathBox);

        } else if (c == saveCommand) {
            //------------------------------------------------------------------------
            switch (state) {
                case 3:
                    new Thread(new FileSaveTask(this)).start();
                    return;
            }
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------
    private void loadDirectory() {

        // Set before listing, so Back on the resulting list, or after a failed listing,
        // disconnects.
        state = 6;

        // The old list, if any, gets a progress title while the new listing is fetched.
        if (fileList != null) {
            fileList.setTitle("Чтение ......");
        }

        try {
            //------------------------------------------------------------------------
            fileList = new List(currentPath, List.IMPLICIT);
            //------------------------------------------------------------------------
            String files[] = client.listDirectory(currentPath);
            String name, file;
            //------------------------------------------------------------------------
            for (int i = 0; i < files.length; i++) {
                //------------------------------------------------------------------------
                file = files[i];
                //------------------------------------------------------------------------
                // the name follows the last space of the listing line; entries not starting with '-' are directories
                name = "";
                char n;
                // Scans from the end, e.g. "drwxr-xr-x 2 u g 4096 img" gives "img/"; a line with
                // no space leaves the name empty and is skipped.
                for (int j = file.length(); j > 0; j--) {
                    n = file.charAt(j - 1);
                    if (n == ' ') {
                        name = file.substring(j, file.length());
                        if (file.charAt(0) != '-') {
                            name += "/";
                        }
                        break;
                    }
                }
                //------------------------------------------------------------------------
                file = name;
                // Lines that yield no name add no entry.
                if (file.length() == 0) continue;
                //------------------------------------------------------------------------
                if (file.charAt(file.length() - 1) == '/') {
                    fileList.append(file, dirIcon);
                } else if (file.toLowerCase().endsWith(".php")) {
                    fileList.append(file, phpIcon);
                } else {
                    fileList.append(file, otherIcon);
                }
            }
            //------------------------------------------------------------------------

            fileList.setSelectCommand(selectCommand);
            // The path prompt is offered only in upload mode.
            if (mode == 2) fileList.addCommand(editPathCommand);
            fileList.addCommand(backCommand);
            fileList.setCommandListener(this);
            this.app.display.setCurrent(fileList);

        } catch (Exception e) {
            e.printStackTrace();
            // A failed listing is shown, and the picker is left as Back leaves it.
            client.disconnect();
            this.app.display.setCurrent(previousScreen);
            this.app.showAlert(e.getMessage());
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------
    private static String baseName(String path) {
        // Returns the text after the last '/', or the whole path when there is none; "a/b/" gives
        // "".
        String s = path;
        for (int i = path.length(); i > 0; i--) {
            if (path.charAt(i - 1) == '/') {
                System.out.println(i);
                s = path.substring(i, path.length());
                break;
            }
        }
        return s;
    }

    //--------------------------------------------------------------------------------------------------------------------------------------
    final void changeDirectory(String newDir) {
        //------------------------------------------------------------------------
        if (currentPath.equals("./")) {
            if (newDir.equals("..")) {
                return;
            }
            currentPath = newDir;
        } else {

            if (newDir.equals("..")) {

                // Looks for the '/' before the trailing one: "a/b/" gives d = 1 and "a/", while
                // "a/" gives -1 and "./".
                int d = currentPath.lastIndexOf('/', currentPath.length() - 2);

                if (d != -1) {
                    currentPath = currentPath.substring(0, d + 1);
                } else {
                    currentPath = "./";
                }

                //------------------------------------------------------------------------
            } else {
                // The new name replaces currentPath rather than being appended, e.g. from "a/"
                // selecting "c/" gives "c/".
                currentPath = newDir;
            }
        }
        System.out.println(currentPath);
        // Lists synchronously on the caller's thread, which is FileOpenTask's thread.
        loadDirectory();
        //------------------------------------------------------------------------
    }

    //--------------------------------------------------------------------------------------------------------------------------------------
}
