package app.ui;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UTFDataFormatException;
import java.util.Hashtable;

/**
 * Класс хранение интерфейсной строки. Строки хранятся в виде пар ключ-значение,
 * аналогично файлу настроек.
 * Ключ и значение - любые строки. Порядок строк значения не имеет.
 */
public final class ResourceStrings {
    /**
     * Null until the first successful load, and null again after release().
     */
    private Hashtable table; // Загруженные строки.
    
    // Буфер для чтения строк.
    private StringBuffer buffer = new StringBuffer();
    
    // Для чтения строк из файла.
    private boolean atEnd = false;
    
    // Путь к файлу со строками
    private String path;
    private boolean loaded = false, // Успешно ли загружены строки
                    failed = false; // Не удалось прочитать файл
    
    /**
     * Создает новый объект интерфейсных строк. Их содержимое загрузится из
     * ресурса <code>path</code> при первом обращении.
     * 
     * @param path Имя файла со строками.
     */
    public ResourceStrings(String path) {
        this.loaded = false;
        this.path = path;
    }
    
    /**
     * Возвращает строку с именем <code>name</code>. В случае, если строка
     * с таким именем не найдена в файле интерфейсных строк, возвращает 
     * сообщение об ошибке. Если строки не удалось загрузить, тоже возвращается
     * сообщение об ошибке.
     * 
     * @param name Имя интерфейсной строки.
     * @return Значение интерфейсной строки с именем <code>name</code>.
     */
    public final String getString(final String name) {
        // Loading is lazy; after one failure every call returns the error text without reading the
        // file again.
        if (!loaded && !load()) return "Error occured while trying to read " + path;
        // Загрузка строк. В случае ошибки - просто возвращаем что-то типа
        // сообщение об ошибке.
        final String val = (String) table.get(name);
        if (val == null) return "Error! '" + name + "' not found!";
        return val;
    }
    
    /**
     * After this, the next getString reloads the file, because load() creates a new buffer and
     * resets atEnd.
     */
    public final void release() {
        this.table = null;
        this.loaded = false;
        this.atEnd = true;
        this.buffer = null;
    }
    
    /**
     * Загрузка интерфейсных строк.
     * @return Возвращает <code>true</code> в случае успешной загрузки, иначе
     * <code>false</code>.
     */
    private boolean load() {
        // A file that failed once is never read again during the life of this object.
        if (this.failed) return false;
        
        // Открываем ридер для файла со строками, а на выходе - получаем пары.
        // Пара: имя строки + значение строки
        // Алгоритм загрузки пары:
        // 1. Получить имя параметра.
        // 2. Получить значение.
        InputStream is = null;
        DataInputStream dis = null;
        
        try {
            is = this.failed ? null : getClass().getResourceAsStream(this.path);
            if (is == null) return false;
            dis = new DataInputStream(is);
            // Теперь - содержимое файла.
            table = new Hashtable();
            
            String name, value;
            this.atEnd = false;
            this.buffer = new StringBuffer();
            
            // Each entry is a name ending in ':' or a line break, followed by a value ending in a
            // line break; a name that is empty after trimming is skipped together with the reading
            // of its value.
            while ((name = readLine(dis)) != null) {
                name = name.trim();
                if (name.length() > 0 && (value = readValue(dis)) != null) {
                    table.put(name, value.trim());
                }
            }
            
            // Закрываем файл со строками.
            dis.close();
            this.loaded = true;
        } catch (final Exception ex) {
            // Closing happens in finally as well, so a stream that is already closed is closed a
            // second time without harm.
            this.failed = true; // Флаг того, что файл не может быть
            //                     прочитан.
            
            // Освобождаем занятые ресурсы.
            this.release();
            
            return false;
        } finally {
            if (dis != null) {
                try { dis.close(); } catch (final IOException ioe) {}
            }
        }
        
        return true;
    }
    
    private String readLine(final DataInputStream dis) throws IOException {
        if (this.atEnd) return null;
        
        int ch = 0;
        
        this.buffer.setLength(0);
        
        while (true) {
            ch = dis.read();
            // A zero byte ends the name just as a separator does; only -1 marks the end of the
            // file.
            if (ch > 0 && ch != '\n' && ch != ':') this.buffer.append((char) ch);
            else break;
        }
        
        // A name cut off by the end of the file is dropped.
        if (ch == -1) {
            this.atEnd = true;
            return null;
        }
        
        return this.buffer.toString();
    }    

    /**
     * Читает дополнительно кодированное значение. При встрече символа перевода строки
     * значение прекращается и возвращается полученная строка значения.
     * @param dis Поток ввода для чтения значения.
     * @return Возвращает новую строку
     */
    private String readValue(InputStream dis) throws IOException {
        if (this.atEnd) return null;
        
        int ch = 0, ch2 = 0, ch3 = 0;
        
        this.buffer.setLength(0);
        
        while (true) {
            ch = dis.read();
            
            // The value stops at a line break, at a zero byte or at the end of the file; a value
            // without a final line break is still kept.
            if (ch > 0 && ch != '\n') {
                ch &= 0xff;    // "обнуляем" знак для избежания отрицательных чисел
                switch (ch >> 4) {
                    case 0: case 1: case 2: case 3: 
                    case 4: case 5: case 6: case 7:   // 0XXXXXXX
                        this.buffer.append((char) ch);
                        break;
                    // Two-byte sequence: the low 5 bits of the first byte and 6 bits of the second
                    // byte; for example C3 A9 gives (3<<6)|0x29 = 0xE9.
                    case 12: case 13:           // 110X.XXXX  10XX.XXXX
                        ch2 = this.readUtfByte(dis);
                        if ((ch2 & 0xC0) != 0x80) throw new UTFDataFormatException();
                        this.buffer.append((char) (((ch & 0x1F) << 6) | (ch2 & 0x3f)));
                        break;
                    case 14:                    // 1110.XXXX  10XX.XXXX  10XX.XXXX
                        ch2 = this.readUtfByte(dis);
                        ch3 = this.readUtfByte(dis);
                        if (((ch2 & 0xc0) != 0x80) || ((ch3 & 0xc0) != 0x80)) throw new UTFDataFormatException();
                        this.buffer.append((char) (((ch & 0xf) << 12) | ((ch2 & 0x3f) << 6) | (ch3 & 0x3f)));
                        break;
                    // Lone continuation bytes (0x80 to 0xBF) and 4-byte lead bytes are rejected,
                    // which makes the whole load fail.
                    default:
                        throw new UTFDataFormatException();
                }
            } else break;
        }
        
        return buffer.toString();
    }
    
    /**
     * Читает байт из потока <code>is</code> для чтения строки. Если достигнут конец
     * потока или перевод строки, устанавливается признак конца и бросается исключение.
     * @param is Поток ввода
     * @return Прочитанный байт
     */
    private int readUtfByte(final InputStream is) throws IOException {
        int tmp = is.read();
        // A multi-byte character cut off by a line break or by the end of the file is treated as a
        // format error.
        if (tmp < 0 || tmp == '\n') {
            this.atEnd = true;
            throw new UTFDataFormatException();
        }
        return tmp;
    }
}
