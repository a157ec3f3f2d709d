package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Text helpers: splitting, replacing, and converting between bytes and text.
 */
public final class TextReplacer {
    /**
     * Only static methods; no instances.
     */
    private TextReplacer() { }
    
    /**
     * Splits the text at every separator.
     * 
     * @param text Text to split
     * @param separator Separator, matched as typed
     * @return The pieces between separators; at least one piece, and a trailing separator gives a
     * trailing empty piece.
     */
    public static String[] split(final String text, final String separator) {
        final Vector pieces = new Vector();
        int start = 0, found;
        // Search resumes after each separator, so matches never overlap. Example:
        // split("a\n\nb\n", "\n") gives "a", "", "b", "".
        while ((found = text.indexOf(separator, start)) != -1) {
            pieces.addElement(text.substring(start, found));
            start = found + separator.length();
        }
        // The rest after the last separator, "" when the text ends with one.
        pieces.addElement(text.substring(start));
        
        final String[] result = new String[pieces.size()];
        pieces.copyInto(result);
        return result;
    }
    
    /**
     * Replaces every occurrence of one string with another.
     * 
     * @param text Text to search
     * @param from String to find, matched case-sensitively
     * @param to String put in its place
     * @return The text with every occurrence replaced
     */
    public static String replace(final String text, final String from, final String to) {
        int found = text.indexOf(from);
        // The capacity is only a starting size; the buffer grows as needed.
        final StringBuffer result = new StringBuffer(text.length());
        int start = 0;
        // Search resumes after the replaced text, so matches do not overlap and the inserted text
        // is never searched again: replace("aaa", "aa", "b") gives "ba".
        while (found != -1) {
            result.append(text.substring(start, found)).append(to);
            start = found + from.length();
            found = text.indexOf(from, start);
        }
        result.append(text.substring(start));
        return result.toString();
    }
    
    /**
     * Turns bytes into text.
     * 
     * @param data Bytes to decode
     * @param encoding Name of the encoding, e.g. "utf-8" or "Windows-1251"
     * @return The text; in the platform's default encoding if the named one is not supported.
     */
    public static String decode(final byte[] data, final String encoding) {
        try {
            return new String(data, encoding);
        } catch (final UnsupportedEncodingException uee) {
            // Falls back rather than throwing, so callers always get text.
            return new String(data);
        }
    }
    
    /**
     * Turns text into bytes in UTF-8.
     * 
     * @param text Text to encode
     * @return The bytes in UTF-8; in the platform's default encoding if UTF-8 is not supported.
     */
    public static byte[] encode(final String text) {
        try {
            return text.getBytes("UTF-8");
        } catch (final UnsupportedEncodingException uee) {
            return text.getBytes();
        }
    }
    
    /**
     * Turns the stored default text into text: each two-character escape <kbd>\n</kbd>
     * (backslash, n) becomes a line break.
     * 
     * @param stored Text as stored in the settings
     * @return Text with real line breaks
     */
    public static String transform(final String stored) {
        // The default setting, written in Java as "<?php\\n\\n?>", becomes three lines: "<?php",
        // an empty line and "?>".
        return replace(stored, "\\n", "\n");
    }
}
