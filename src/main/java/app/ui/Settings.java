package app.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * Settings kept in RMS: the options in one record store, the names of the files open at exit in
 * another, and the bookmark list in a third, which stays open between openStorage and
 * closeStorage.
 */
public final class Settings {
    /**
     * Renaming a store leaves the records kept under the old name unread.
     */
    private static final String SETTINGS_STORE = "settings";
    private static final String SESSION_STORE = "session";
    private static final String BOOKMARK_STORE = "bookmarks";

    public static String language = "english.lang";
    public static boolean restoreSession = false;
    /**
     * Paths of the files open at exit, one a line; "" for none.
     */
    public static String openFileNames = "";
    public static boolean lineNumbers = true;
    public static boolean syntaxHighlight = true;
    /**
     * 0 system, 1 proportional, other monospace.
     */
    public static int fontFace = 0;
    /**
     * 0 small, 1 medium, other large.
     */
    public static int fontSize = 0;
    /**
     * Key set of the two extra input modes: 0 full-width Latin, 1 Cyrillic.
     */
    public static int keySet = 0;
    /**
     * 0 "\n", 1 "\r\n", 2 "\r".
     */
    public static int lineEnding = 0;
    public static String defaultPath = "";
    public static int indentSize = 4;
    public static String host = "";
    public static String login = "";
    public static String password = "";
    public static String port = "21";
    /**
     * A new document's text, with "\n" written as the two characters '\' and 'n'.
     */
    public static String defaultText = "<?php\\n\\n?>";
    /**
     * The 1-based line a new document's cursor starts on.
     */
    public static int defaultCursorLine = 2;

    /**
     * Open only between openStorage and closeStorage; commitChanges writes through it.
     */
    private static RecordStore bookmarkStore = null;
    /**
     * Parallel lists: entry i of names and entry i of lines form one bookmark, so every change
     * touches both at the same index.
     */
    private static Vector names = new Vector();
    private static Vector lines = new Vector();
    /**
     * The session record prepared by saveOpenFiles until flush writes it.
     */
    private static byte[] pendingSession = null;

    private Settings() {
    }

    /**
     * Reads fields by position, so the order and types must match saveSettings exactly. If a read
     * fails partway, the fields read so far keep their new values and the rest keep their old
     * ones.
     */
    public static void loadSettings() {
        try {
            byte[] data = readRecord(SETTINGS_STORE);
            if (data != null) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                language = in.readUTF();
                restoreSession = in.readBoolean();
                lineNumbers = in.readBoolean();
                syntaxHighlight = in.readBoolean();
                fontFace = in.readInt();
                fontSize = in.readInt();
                keySet = in.readInt();
                lineEnding = in.readInt();
                defaultPath = in.readUTF();
                indentSize = in.readInt();
                host = in.readUTF();
                login = in.readUTF();
                password = in.readUTF();
                port = in.readUTF();
                defaultText = in.readUTF();
                defaultCursorLine = in.readInt();
            }
            // Skipped when the settings record fails to read, since both reads share one try.
            data = readRecord(SESSION_STORE);
            if (data != null) {
                openFileNames = new DataInputStream(new ByteArrayInputStream(data)).readUTF();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same field order as loadSettings; a new field goes at the same place in both.
     */
    public static void saveSettings() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(language);
            out.writeBoolean(restoreSession);
            out.writeBoolean(lineNumbers);
            out.writeBoolean(syntaxHighlight);
            out.writeInt(fontFace);
            out.writeInt(fontSize);
            out.writeInt(keySet);
            out.writeInt(lineEnding);
            out.writeUTF(defaultPath);
            out.writeInt(indentSize);
            out.writeUTF(host);
            out.writeUTF(login);
            out.writeUTF(password);
            out.writeUTF(port);
            out.writeUTF(defaultText);
            out.writeInt(defaultCursorLine);
            writeRecord(SETTINGS_STORE, bytes.toByteArray());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Prepares the record of the open file names; flush writes it.
     */
    public static void saveOpenFiles() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // writeUTF takes at most 65535 encoded bytes. Longer text throws, and pendingSession
            // keeps its earlier value.
            new DataOutputStream(bytes).writeUTF(openFileNames);
            pendingSession = bytes.toByteArray();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes the record prepared by saveOpenFiles, if any.
     */
    public static void flush() {
        if (pendingSession == null) return;
        try {
            writeRecord(SESSION_STORE, pendingSession);
            // Cleared only after a successful write, so a failed write is tried again on the next
            // flush.
            pendingSession = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens the bookmark store and reads its entries.
     */
    public static void openStorage() {
        // Reset first, so a failed open or read leaves an empty list rather than the previous one.
        names = new Vector();
        lines = new Vector();
        try {
            bookmarkStore = RecordStore.openRecordStore(BOOKMARK_STORE, true);
            if (bookmarkStore.getNumRecords() > 0) {
                // Record layout: an int count, then name and line as UTF strings for each
                // bookmark.
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(bookmarkStore.getRecord(1)));
                int count = in.readInt();
                for (int i = 0; i < count; i++) {
                    names.addElement(in.readUTF());
                    lines.addElement(in.readUTF());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes the bookmark list to its store.
     */
    public static void commitChanges() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(names.size());
            for (int i = 0; i < names.size(); i++) {
                out.writeUTF((String) names.elementAt(i));
                out.writeUTF((String) lines.elementAt(i));
            }
            // Replaces the whole record with the current lists; the store must be open.
            setOnlyRecord(bookmarkStore, bytes.toByteArray());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void closeStorage() {
        try {
            if (bookmarkStore != null) bookmarkStore.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Cleared even when closing throws.
        bookmarkStore = null;
    }

    public static String[] getBookmarkNames() {
        String[] result = new String[names.size()];
        names.copyInto(result);
        return result;
    }

    public static String getName(int index) {
        return (String) names.elementAt(index);
    }

    /**
     * The bookmark's line, as typed.
     */
    public static String getLine(int index) {
        return (String) lines.elementAt(index);
    }

    public static void addBookmark(String name, String line) {
        names.addElement(name);
        lines.addElement(line);
    }

    public static void updateBookmark(int index, String name, String line) {
        names.setElementAt(name, index);
        lines.setElementAt(line, index);
    }

    public static void removeBookmark(int index) {
        names.removeElementAt(index);
        lines.removeElementAt(index);
    }

    /**
     * Moves the document's cursor to column 0 of the bookmark's line, counted from 1; a line
     * outside the document leaves the cursor where it is.
     */
    public static void openBookmark(int index, TextEditor document) {
        int row;
        try {
            // Lines are typed 1-based: "3" gives row 2. Text that is not a number leaves the
            // cursor alone.
            row = Integer.parseInt(getLine(index)) - 1;
        } catch (NumberFormatException ex) {
            return;
        }
        if (row >= 0 && row < document.lines.size()) document.setCursor(0, row);
    }

    private static byte[] readRecord(String storeName) throws Exception {
        // Creating the store if it is missing makes a first run give null instead of throwing;
        // finally closes it on every path.
        RecordStore store = RecordStore.openRecordStore(storeName, true);
        try {
            return store.getNumRecords() > 0 ? store.getRecord(1) : null;
        } finally {
            store.closeRecordStore();
        }
    }

    private static void writeRecord(String storeName, byte[] data) throws Exception {
        RecordStore store = RecordStore.openRecordStore(storeName, true);
        try {
            setOnlyRecord(store, data);
        } finally {
            store.closeRecordStore();
        }
    }

    /**
     * Each store holds a single record, id 1.
     */
    private static void setOnlyRecord(RecordStore store, byte[] data) throws Exception {
        // RMS numbers records from 1, so the first addRecord in an empty store yields id 1, the id
        // every read and later write uses.
        if (store.getNumRecords() > 0) store.setRecord(1, data, 0, data.length);
        else store.addRecord(data, 0, data.length);
    }
}
