/*
 * Checks ResourceStrings lookups on language files read from the class path, including a test file
 * of edge cases, and the texts given for a missing key or a missing file.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Reading the interface strings; ResourceStrings reads class path resources, so no emulator. */
public class ResourceStringsTest {
    @Test
    public void valuesAreReadAsTrimmedUtf8() {
        ResourceStrings ru = new ResourceStrings("/lang/chinese.lang");
        assertEquals("\u0414\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u044b", ru.getString("0"));
        assertEquals("\u041e \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u0435", ru.getString("5"));
        assertEquals(": \u0437\u0430\u0433\u0440\u0443\u0436\u0435\u043d", ru.getString("112"));
        // three-byte characters, a value holding ':', an empty line, no final line break
        ResourceStrings rules = new ResourceStrings("/rules.lang");
        assertEquals("\u4e2d\u6587", rules.getString("a"));
        assertEquals("x:y", rules.getString("b"));
        assertEquals("\u20ac", rules.getString("c"));
    }

    @Test
    public void missingKeyOrFileGivesAnErrorText() {
        ResourceStrings en = new ResourceStrings("/lang/english.lang");
        // A missing key gives an error text naming the key.
        assertEquals("Error! '999' not found!", en.getString("999"));
        assertEquals("Open", en.getString("7"));
        en.release();
        // Lookups still answer after release.
        assertEquals("Open", en.getString("7"));
        ResourceStrings none = new ResourceStrings("/lang/none.lang");
        assertEquals("Error occured while trying to read /lang/none.lang", none.getString("7"));
        // With an unreadable file, every key gives the same text naming the path.
        assertEquals("Error occured while trying to read /lang/none.lang", none.getString("0"));
    }
}
