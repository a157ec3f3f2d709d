/*
 * Checks FTP browsing, opening and uploading through the editor's FilePicker screens, and the
 * FtpConnection class on its own, against an in-process server. Before each test, the server's
 * home folder is rebuilt with index.txt and sub/a.php, and a new server is started for user tester
 * on a free port; after each test it is stopped. The UI tests reach the FTP form from the editor's
 * menu grid and log in with login or connect. They then press FilePicker commands directly through
 * fire, which reads private listener and command fields by reflection.
 */
package app.ui;

import static app.ui.TestSupport.read;
import static app.ui.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Enumeration;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.FtpConnection;
import unnamed.FtpException;

@RunWith(EmulatorRunner.class)
public class FtpTest {
    /**
     * Relative to the working directory, so the server's files sit beside the emulator's under
     * target.
     */
    private File home = new File("target/ftp-home");
    private int port;

    @Before
    public void startServer() throws Exception {
        delete(home);
        new File(home, "sub").mkdirs();
        write(new File(home, "index.txt"), "index");
        write(new File(home, "sub/a.php"), "<?php\n\techo 1;\n?>");
        // The returned port is the one the form and FtpConnection must use.
        port = FtpServerHolder.start(home.getAbsolutePath(), "tester", "secret");
    }

    @After
    public void stopServer() {
        // FtpServerHolder.start would also stop an old server, but stopping here frees the port
        // between tests.
        FtpServerHolder.stop();
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        // Depth first, so each folder is already empty when its own delete runs.
        for (int i = 0; children != null && i < children.length; i++) delete(children[i]);
        f.delete();
    }

    private static Object field(Object o, Class type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        // Needed because every field read this way is private.
        f.setAccessible(true);
        return f.get(o);
    }

    /** Fires a FilePicker command on its screen, as the phone does for that screen's listener. */
    private static void fire(Displayable screen, String command) throws Exception {
        // The screen's listener sits in Displayable's private listener field and must be a
        // FilePicker here; that picker's Command field named by command is then fired on the
        // screen.
        CommandListener picker = (CommandListener) field(screen, Displayable.class, "listener");
        picker.commandAction((Command) field(picker, FilePicker.class, command), screen);
    }

    private static void choose(List list, String item) throws Exception {
        // The last matching item stays selected; a missing item makes the assertion fail.
        for (int i = 0; i < list.size(); i++) if (list.getString(i).equals(item)) list.setSelectedIndex(i, true);
        assertEquals(item, list.getString(list.getSelectedIndex()));
        fire(list, "selectCommand");
    }

    /** Fills the FTP form (items 1-4: host, password, login, port) and presses OK. */
    private void login(MPE midlet, Displayable old, String password) {
        Form form = (Form) TestSupport.waitForNew(midlet, Form.class, old);
        String[] values = {"127.0.0.1", password, "tester", "" + port};
        // Item 0 is skipped; values go into items 1 to 4 in the order host, password, login, port.
        for (int i = 0; i < 4; i++) ((TextField) form.get(i + 1)).setString(values[i]);
        midlet.commandAction(midlet.okCommand, form);
    }

    /** Logs in through the FTP form and returns the listing. */
    private List connect(MPE midlet, Displayable old) {
        login(midlet, old, "secret");
        // The listing is the first List that differs from old.
        return (List) TestSupport.waitForNew(midlet, List.class, old);
    }

    @Test
    public void openRemoteFileFromSubfolder() throws Exception {
        MPE midlet = TestSupport.freshStart();
        // Opens the menu grid, moves one cell right and selects it, which shows the document list.
        midlet.documents.keyPressed(-7);
        midlet.documents.keyPressed(-4);
        midlet.documents.keyPressed(-5);
        List documents = (List) TestSupport.waitForNew(midlet, List.class, null);
        // Entry 1 of the document list leads to the FTP form, where the local browser in FileTest
        // uses entry 0.
        documents.setSelectedIndex(1, true);
        midlet.commandAction(List.SELECT_COMMAND, documents);
        List root = connect(midlet, documents);
        // The folder is listed, with a trailing slash, ahead of the file.
        assertEquals("sub/", root.getString(0));
        assertEquals("index.txt", root.getString(1));
        choose(root, "sub/");
        List sub = (List) TestSupport.waitForNew(midlet, List.class, root);
        assertEquals("sub/", sub.getTitle());
        choose(sub, "a.php");
        TestSupport.waitFor(midlet, midlet.documents);
        assertEquals(2, midlet.documents.documentCount());
        TextEditor doc = midlet.documents.currentDocument();
        // A file opened over FTP gets the name Untitled, and its tab is read as four spaces.
        assertEquals("Untitled", doc.name);
        assertEquals("<?php\n    echo 1;\n?>", TestSupport.text(doc));

        midlet.documents.keyPressed(-7);
        // The grid reopens on the cell used last, so selecting at once shows the document list
        // again.
        midlet.documents.keyPressed(-5);
        documents = (List) TestSupport.waitForNew(midlet, List.class, midlet.documents);
        documents.setSelectedIndex(1, true);
        midlet.commandAction(List.SELECT_COMMAND, documents);
        login(midlet, documents, "wrong");
        Alert refused = (Alert) TestSupport.waitForNew(midlet, Alert.class, documents);
        // 530 is the FTP reply for a refused login, and the alert starts with the server's reply.
        assertTrue(refused.getString(), refused.getString().startsWith("530"));
    }

    @Test
    public void uploadCurrentFileUnderTypedName() throws Exception {
        write(new File(EmulatorRunner.phoneRoot(), "c/up.php"), "<?php echo 2; ?>");
        MPE midlet = TestSupport.freshStart();
        // Names the document after the local file written above, whose bytes are uploaded.
        midlet.documents.currentDocument().name = "c/up.php";
        midlet.documents.keyPressed(-7);
        // Four moves right reach the upload cell, which leads straight to the FTP form.
        for (int i = 0; i < 4; i++) midlet.documents.keyPressed(-4);
        midlet.documents.keyPressed(-5);
        List root = connect(midlet, midlet.documents);
        fire(root, "editPathCommand");
        TextBox name = (TextBox) TestSupport.waitForNew(midlet, TextBox.class, root);
        // The picker offers the file's name without its folder.
        assertEquals("up.php", name.getString());
        name.setString("sub/put.php");
        fire(name, "saveCommand");
        Alert done = (Alert) TestSupport.waitForNew(midlet, Alert.class, name);
        // The typed path is relative to the server's current folder, so the file lands in sub.
        assertEquals("sub/put.php: uploaded", done.getString());
        TestSupport.waitFor(midlet, midlet.documents);
        assertEquals("<?php echo 2; ?>", read(new File(home, "sub/put.php")));
    }

    @Test
    public void uploadNeedsSavedFileAndBackLeavesPicker() throws Exception {
        MPE midlet = TestSupport.freshStart();
        midlet.documents.keyPressed(-7);
        for (int i = 0; i < 4; i++) midlet.documents.keyPressed(-4);
        midlet.documents.keyPressed(-5);
        // An untitled document cannot be uploaded: an alert shows, then the editor returns.
        TestSupport.waitForNew(midlet, Alert.class, midlet.documents);
        TestSupport.waitFor(midlet, midlet.documents);
        midlet.documents.currentDocument().name = "c/up.php";
        midlet.documents.keyPressed(-7);
        // The grid is still on the upload cell, so one select opens the FTP form.
        midlet.documents.keyPressed(-5);
        List root = connect(midlet, midlet.documents);
        fire(root, "editPathCommand");
        TextBox name = (TextBox) TestSupport.waitForNew(midlet, TextBox.class, root);
        fire(name, "backCommand");
        // Back from the name box returns to the listing, and back there leaves the picker for the
        // editor.
        TestSupport.waitFor(midlet, root);
        fire(root, "backCommand");
        TestSupport.waitFor(midlet, midlet.documents);
    }

    @Test
    public void connectionListsFetchesStoresAndRefusesWrongPassword() throws Exception {
        FtpConnection ftp = new FtpConnection("127.0.0.1", port, "tester", "secret");
        // Login leaves the connection at the server's root.
        assertEquals("/", ftp.currentDirectory());
        ftp.list("./");
        String listing = "";
        int n = 0;
        // entries enumerates the raw lines of the last listing; each gets a leading \n so the
        // patterns below can match a line start.
        for (Enumeration e = ftp.entries(); e.hasMoreElements(); n++) listing += "\n" + e.nextElement();
        assertEquals(listing, 2, n);
        // One line starting with d ends in sub and one starting with - ends in index.txt, as in a
        // Unix-style listing.
        assertTrue(listing, listing.matches("(?s).*\nd\\S+ .* sub(\n.*)?")
                && listing.matches("(?s).*\n-\\S+ .* index\\.txt(\n.*)?"));
        assertEquals("index", new String(ftp.retrieve("index.txt"), "UTF-8"));
        ftp.list("sub/");
        // Listing a folder also changes into it, so a.php is retrieved relative to /sub.
        assertEquals("/sub", ftp.currentDirectory());
        assertEquals("<?php\n\techo 1;\n?>", new String(ftp.retrieve("a.php"), "UTF-8"));
        // 5000 bytes of 'x' are stored and must come back whole from the server's sub folder.
        byte[] big = new byte[5000];
        Arrays.fill(big, (byte) 'x');
        ftp.store(new ByteArrayInputStream(big), "new.txt");
        ftp.close();
        assertEquals(new String(big, "UTF-8"), read(new File(home, "sub/new.txt")));
        try {
            // A wrong password makes the constructor throw FtpException carrying the 530 reply.
            new FtpConnection("127.0.0.1", port, "tester", "wrong");
            fail("logged in with a wrong password");
        } catch (FtpException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().startsWith("530"));
        }
    }
}
