/*
 * Tests, on a plain JVM, the parsing of FTP passive replies, a line reader that accepts every
 * line-break form, and the text helpers for splitting, replacing, escape transforming and UTF-8
 * coding.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/** The FTP reply parsing, the line reader and the text helpers; plain JVM. */
public class HelpersTest {
    @Test
    public void pasvReplyGivesHostAndPortOrRejectsTheReply() throws Exception {
        // The first four fields join with dots into the host, and the last two give the port as 4
        // * 256 + 1 = 1025.
        PasvReply good = new PasvReply("127,0,0,1,4,1");
        assertEquals("127.0.0.1", good.host);
        assertEquals(1025, good.port);
        String[] bad = {"127,0,0,1", "127,0,0,1,4", ""};
        for (String reply : bad) {
            try {
                new PasvReply(reply);
                fail("accepted " + reply);
            } catch (FtpException expected) {
            }
        }
    }

    @Test
    public void readLineEndsAtAnyLineBreak() throws Exception {
        // Each of \n, \r\n and a lone \r ends a line, so \r\r yields an empty line; once the input
        // runs out, readLine keeps returning the empty string.
        LineReader r = new LineReader(new ByteArrayInputStream("a\nbc\r\nd\ref\r\rg\r".getBytes("US-ASCII")));
        String[] lines = {"a", "bc", "d", "ef", "", "g", "", ""};
        for (String line : lines) assertEquals(line, r.readLine());
        assertEquals(-1, r.read());
        // After a lone \r the reader must look at the next character to rule out \n, and read
        // still returns that character afterwards.
        r = new LineReader(new ByteArrayInputStream("x\ry".getBytes("US-ASCII")));
        assertEquals("x", r.readLine());
        assertEquals('y', r.read());
        r = new LineReader(new ByteArrayInputStream("x\ryz".getBytes("US-ASCII")));
        assertEquals("x", r.readLine());
        char[] buf = new char[2];
        assertEquals(1, r.read(buf, 0, 1));
        assertEquals('y', buf[0]);
        assertEquals('z', r.read());
    }

    @Test
    public void splitKeepsEveryPiece() {
        assertArrayEquals(new String[]{""}, TextReplacer.split("", "\n"));
        // A trailing separator yields an empty last piece, and with \r\n as the separator a lone
        // \r stays inside its piece.
        assertArrayEquals(new String[]{"a", "", "b", ""}, TextReplacer.split("a\n\nb\n", "\n"));
        assertArrayEquals(new String[]{"a", "b\r"}, TextReplacer.split("a\r\nb\r", "\r\n"));
        assertArrayEquals(new String[]{"abc"}, TextReplacer.split("abc", ","));
    }

    @Test
    public void replaceTransformAndEncodingKeepTheText() throws Exception {
        assertEquals("<ab.", TextReplacer.replace("a.ab.", "a.", "<"));
        // Replaced text is not searched again, so each a becomes aa once, giving aaaa.
        assertEquals("aaaa", TextReplacer.replace("aa", "a", "aa"));
        assertEquals("A", TextReplacer.replace("A", "a", "b"));
        assertEquals("<?php\n\n?>\\", TextReplacer.transform("<?php\\n\\n?>\\"));
        String text = "\u0414\u043e \u4e2d\u20ac";
        byte[] bytes = TextReplacer.encode(text);
        assertArrayEquals(text.getBytes("UTF-8"), bytes);
        assertEquals(text, TextReplacer.decode(bytes, "utf-8"));
        assertEquals("abc", TextReplacer.decode(new byte[]{'a', 'b', 'c'}, "no-such-encoding"));
    }
}
