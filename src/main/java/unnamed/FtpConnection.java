package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * FTP control connection: logs in, lists directories, and fetches and sends files over passive
 * data connections.
 */
public final class FtpConnection {
    private StreamConnection connection;
    private OutputStream output;
    private LineReader reader;
    
    /**
     * Code of the last reply, e.g. 226.
     */
    private int replyCode = 0;
    
    /**
     * Last line of the last reply, e.g. "226 Transfer complete."
     */
    private String replyText = "";
    
    /**
     * Lines of the last listing.
     */
    private Vector lines = new Vector();
    
    /**
     * Connects to the server, logs in and sets binary type.
     * 
     * @param host Host name
     * @param port Port number
     * @param login User name
     * @param password Password
     * @throws IOException on an input/output error
     * @throws FtpException if the server gives a reply not expected
     */
    public FtpConnection(final String host, final int port, final String login, final String password)
            throws IOException, FtpException {
        this.connection = (StreamConnection) Connector.open("socket://" + host + ":" + port);
        this.output = this.connection.openOutputStream();
        this.reader = new LineReader(this.connection.openInputStream());
        // The server's greeting must be 2xx before USER is sent; any other code throws
        // FtpException.
        readReply();
        expect(2);
        command("USER " + login);
        // 230 right after USER means no password is needed.
        if (this.replyCode == 331) command("PASS " + password);
        // Checks the PASS reply, or the USER reply when no password was asked: 230 passes, while
        // 332 or 5xx throw.
        expect(2);
        // Binary type makes RETR and STOR move bytes unchanged, with no line ending conversion.
        command("TYPE I");
        expect(2);
    }
    
    /**
     * Gives the current directory on the server.
     * 
     * @return The full path, e.g. "/", or "" on an error.
     */
    public final String currentDirectory() {
        try {
            command("PWD");
        } catch (final IOException ioe) {
            ioe.printStackTrace();
            return "";
        }
        // 257 "/img" is current directory
        final int open = this.replyText.indexOf('"');
        final int close = this.replyText.lastIndexOf('"');
        return this.replyCode == 257 && open < close ? this.replyText.substring(open + 1, close) : "";
    }
    
    /**
     * Changes to a directory and reads its listing; the lines are then given by
     * {@link #entries()}.
     * 
     * @param path Directory, absolute or relative to the current one, e.g. "./" or "img/"
     * @throws IOException on an input/output error
     * @throws FtpException if the server gives a reply not expected
     */
    public final void list(final String path) throws IOException, FtpException {
        this.lines = new Vector();
        // LIST is sent without an argument, so it lists the directory just entered. The connection
        // stays there, and later relative names resolve against it.
        command("CWD " + path);
        expect(2);
        // The whole listing is decoded as UTF-8 before it is split into lines.
        final String[] parts = TextReplacer.split(TextReplacer.decode(transfer("LIST", null), "UTF-8"), "\n");
        for (int i = 0; i < parts.length; i++) {
            // Lines end in "\r\n" or "\n".
            final String line = parts[i].endsWith("\r") ? parts[i].substring(0, parts[i].length() - 1) : parts[i];
            if (line.length() > 0) this.lines.addElement(line);
        }
    }
    
    /**
     * Gives the lines of the last listing.
     * 
     * @return The listing lines as <code>String</code>s, without empty lines
     */
    public final Enumeration entries() {
        return this.lines.elements();
    }
    
    /**
     * Fetches a file.
     * 
     * @param name File name, absolute or relative to the current directory
     * @return The content of the file
     * @throws IOException on an input/output error
     * @throws FtpException if the server gives a reply not expected
     */
    public final byte[] retrieve(final String name) throws IOException, FtpException {
        return transfer("RETR " + name, null);
    }
    
    /**
     * Sends a file; all bytes are read from the stream up to its end.
     * 
     * @param in Stream with the content of the file; it is not closed here
     * @param name File name, absolute or relative to the current directory
     * @throws IOException on an input/output error
     * @throws FtpException if the server gives a reply not expected
     */
    public final void store(final InputStream in, final String name) throws IOException, FtpException {
        transfer("STOR " + name, in);
    }
    
    /**
     * Logs out and closes the connection.
     * 
     * @throws IOException on an input/output error
     * @throws FtpException if the server does not reply 2xx to QUIT
     */
    public final void close() throws IOException, FtpException {
        command("QUIT");
        this.reader.close();
        this.output.close();
        this.connection.close();
        // Checked only after the streams and socket are closed, so they are released even when
        // QUIT is not answered 2xx.
        expect(2);
    }
    
    /**
     * Runs one command over a passive data connection.
     * 
     * @param cmd Command, e.g. "RETR index.php"
     * @param source Bytes to send, or <code>null</code> to receive
     * @return The bytes received; empty when sending
     */
    private byte[] transfer(final String cmd, final InputStream source) throws IOException, FtpException {
        command("PASV");
        expect(2);
        // 227 Entering Passive Mode (h1,h2,h3,h4,p1,p2)
        final PasvReply pasv = new PasvReply(this.replyText.substring(this.replyText.indexOf('(') + 1,
                this.replyText.lastIndexOf(')')));
        // In passive mode the client connects to the given data port before sending the command;
        // the server waits for this connection.
        final StreamConnection data = (StreamConnection) Connector.open("socket://" + pasv.host + ":" + pasv.port);
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        try {
            // A reply other than 1xx, e.g. 550 for a missing file, throws here; finally still
            // closes the data socket.
            command(cmd);
            // 125 or 150: the transfer starts.
            expect(1);
            final byte[] buf = new byte[1024];
            int n;
            if (source == null) {
                final InputStream in = data.openInputStream();
                while ((n = in.read(buf)) != -1) received.write(buf, 0, n);
                in.close();
            } else {
                final OutputStream out = data.openOutputStream();
                while ((n = source.read(buf)) != -1) out.write(buf, 0, n);
                out.close();
            }
        } finally {
            // For STOR the server sees the end of the file only when the data connection closes.
            data.close();
        }
        // 226: the transfer is complete.
        readReply();
        expect(2);
        return received.toByteArray();
    }
    
    /**
     * Sends a command and reads the reply.
     */
    private void command(final String cmd) throws IOException {
        // FTP commands end with CRLF; names are sent in UTF-8.
        this.output.write(TextReplacer.encode(cmd + "\r\n"));
        this.output.flush();
        readReply();
    }
    
    /**
     * Reads one reply, multi-line replies too ("123-..." up to a line starting "123 "); sets
     * {@link #replyCode} and {@link #replyText}.
     */
    private void readReply() throws IOException {
        String line = this.reader.readLine();
        // readLine gives "" at the end of the stream.
        if (line.length() < 3) throw new IOException("FTP connection closed");
        final String code = line.substring(0, 3);
        // On a multi-line reply only the closing line is kept: the code and replyText come from
        // the line starting with the same code and a space.
        if (line.length() > 3 && line.charAt(3) == '-') {
            while (!line.startsWith(code + " ")) line = this.reader.readLine();
        }
        try {
            this.replyCode = Integer.parseInt(code);
        } catch (final NumberFormatException nfe) {
            throw new IOException("Bad FTP reply: " + line);
        }
        this.replyText = line;
    }
    
    /**
     * Checks the first digit of the last reply code.
     * 
     * @param digit Expected first digit, e.g. 2 for 2xx
     * @throws FtpException with the reply line if the code does not start with that digit
     */
    private void expect(final int digit) throws FtpException {
        if (this.replyCode / 100 != digit) throw new FtpException(this.replyText);
    }
}
