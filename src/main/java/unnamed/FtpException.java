package unnamed;

/**
 * Исключение при работе с FTP-сервером.
 */
public final class FtpException extends Exception {
    /**
     * Создание нового исключения
     * @param ex <code>String</code> - описание исключения
     */
    FtpException(final String ex) {
        // Only classes in this package can create it.
        super(ex);
    }
}
