package unnamed;

/**
 * Адрес и порт для передачи данных в пассивном режиме.
 */
public final class PasvReply {
    /**
     * Номер порта для подключения передачи данных.
     */
    public int port;
    
    /**
     * Хост
     */
    public String host;
    
    /**
     * Разбирает ответ на команду PASV.
     * 
     * @param reply Часть ответа сервера вида h1,h2,h3,h4,p1,p2
     * @throws FtpException если ответ имеет неверный формат
     */
    public PasvReply(final String reply) throws FtpException {
        // parse list
        final StringBuffer formingHost = new StringBuffer();
        int comma = 0, offset = 0;
        while (comma < 4 && offset < reply.length()) {
            final char c = reply.charAt(offset);
            if (c == ',') {
                if (comma < 3) {
                    formingHost.append('.');
                }
                comma++;
            } else {
                formingHost.append(c);
            }
            offset++;
        }
        // The host must be followed by port numbers; a reply that ends here is rejected.
        if (offset >= reply.length()) {
            throw new FtpException("FtpMe received badly formatted answer to PASV command");
        }
        this.host = formingHost.toString();
        comma = 0;
        int p1 = 0, p2 = 0;
        // Digits are not checked; any character other than a comma is added as a digit.
        while (comma < 2 && offset < reply.length()) {
            final char c = reply.charAt(offset);
            if (c == ',') {
                comma++;
            } else if (comma == 0) { // first byte
                p1 = p1 * 10 + (c - '0');
            } else { // second byte
                p2 = p2 * 10 + (c - '0');
            }
            offset++;
        }
        // Exactly one comma must come between the two port numbers; the second number runs to the
        // end of the reply or to a further comma.
        if (comma != 1) {
            throw new FtpException("FtpMe received badly formatted answer to PASV command");
        }
        // The port is p1*256+p2; for p1=4 and p2=1 it is 1025.
        this.port = (p1 << 8) + p2;
    }
}
