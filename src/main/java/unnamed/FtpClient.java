package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Обертка над FTP-соединением: навигация по каталогам, получение и отправка
 * файлов.
 */
public final class FtpClient {
    private FtpConnection client = null;
    
    /**
     * Создание нового FTPme клиента
     * 
     * @param host Имя хоста
     * @param port Номер порта
     * @param login Имя пользователя
     * @param password Пароль
     * @throws IOException if the server cannot be reached
     * @throws FtpException if the server refuses the login
     */
    public FtpClient(final String host, final int port, final String login, final String password)
            throws IOException, FtpException {
        // Connection errors are printed and passed on, so no client is made without a connection.
        try {
            client = new FtpConnection(host, port, login, password);
        } catch (final IOException ioe) {
            ioe.printStackTrace();
            throw ioe;
        } catch (final FtpException fe) {
            fe.printStackTrace();
            throw fe;
        }
    }
    
    /**
     * Получает текущий каталог
     * @return Возвращает имя каталога в виде полного пути
     */
    public final String getCurrentDirectory() {
        return this.client.currentDirectory();
    }
    
    /**
     * Возвращает содержимое файла.
     * 
     * @param fileName Полный путь к файлу.
     * @return Возвращает содержимое файла в виде массива байт.
     */
    public final byte[] fetchFile(final String fileName) {
        // Null is returned on any error.
        byte[] fileData = null;
        try {
            fileData = this.client.retrieve(fileName);
        } catch (final IOException ioe) {
            ioe.printStackTrace();
        } catch (final FtpException fe) {
            fe.printStackTrace();
        }
        return fileData;
    }
    
    /**
     * Отключается от FTP-сервера.
     */
    public final void disconnect() {
        try { this.client.close(); } catch (final IOException ioe) { ioe.printStackTrace(); } 
        catch (final FtpException fe) { fe.printStackTrace(); }
    }
    
    /**
     * Отправляет файл с телефона на сервер.
     * 
     * @param sourceFile URL файла на телефоне.
     * @param targetFile Путь до файла на сервере.
     * @return В случае успешной отправки файла - возвращает <code>true</code>. 
     * в случае ошибки - возвращает <code>false</code>.
     */
    public final boolean uploadFile(final String sourceFile, final String targetFile) {
        FileConnection script = null;
        InputStream is = null;
        try {
            script = (FileConnection) Connector.open(sourceFile);
            is = script.openInputStream();
            this.client.store(is, targetFile);
        } catch (final IOException ioe) {
            ioe.printStackTrace();
            return false;
        } catch (final FtpException fe) {
            fe.printStackTrace();
            return false;
        } finally {
            // The stream and the connection are closed whether or not the upload succeeded.
            try {
                if (is != null) is.close();
                if (script != null) script.close();
            } catch (final IOException ioe) {
                ioe.printStackTrace();
            }
        }
        return true;
    }
    
    /**
     * Упорядочивает записи с сервера: сначала - записи, не начинающиеся с '-'
     * (каталоги), потом - начинающиеся с '-' (файлы).
     * @param list Список (к примеру, список файлов на сервере)
     * @return Возвращает упорядоченный массив
     */
    private static String[] orderEntries(final Vector list) {
        // Entries are taken as listing lines whose first character is '-' for a plain file; an
        // empty entry throws StringIndexOutOfBoundsException.
        String[] arr = new String[list.size()];
        
        int index = 0;
        for (int i = 0, iMax = list.size(); i < iMax; i++) {
            String prop = list.elementAt(i).toString();
            // First pass: everything that is not a plain file (directories, links), kept in server
            // order.
            if (prop.charAt(0) != '-') {
                arr[index] = prop;
                ++index;
            }
        }
        
        // Теперь добавляем файлы
        for (int i = 0, iMax = list.size(); i < iMax; i++) {
            String prop = list.elementAt(i).toString();
            if (prop.charAt(0) == '-') {
                arr[index] = prop;
                ++index;
            }
        }
        
        return arr;
    }
    
    /**
     * Возвращает список файлов из указанной директории.
     * 
     * @param remotePath Каталог, содержимое которого следует вернуть.
     * @return Упорядоченный список записей каталога
     * @throws IOException on an input/output error
     * @throws FtpException if the server refuses the directory or the listing
     */
    public final String[] listDirectory(final String remotePath) throws IOException, FtpException {
        final Vector listing = new Vector();
        
        try {
            this.client.list(remotePath);
            final Enumeration items = this.client.entries();
            if (items != null) {
                while (items.hasMoreElements()) {
                    listing.addElement(items.nextElement());
                }
            }
        } catch (final IOException ioe) {
            ioe.printStackTrace();
            throw ioe;
        } catch (final FtpException fe) {
            fe.printStackTrace();
            throw fe;
        }
        
        // Упорядочиваем каталоги и файлы.
        return orderEntries(listing);
    }
}
