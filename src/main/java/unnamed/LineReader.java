package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * A reader with one character of push-back, used for the character after a lone '\r' in readLine.
 */
public final class LineReader extends InputStreamReader {
    private char pending;
    private boolean hasPending = false;
    /**
     * Создает новый LineReader.
     * @param is Поток для считывания информации, каждая из которой будет интерпретирована
     * как строка.
     */
    public LineReader(final InputStream is) {
        super(is);
    }
    /**
     * Всегда возвращает <kbd>false</kbd>
     * 
     * @return Возвращает false.
     */
    public final boolean markSupported() {
        return false;
    }
    
    public final void mark(final int readAheadLimit) { }
    /**
     * Читает следующий символ в потоке.
     * @return Следующий символ в потоке, либо -1, если достигнут конец
     * потока.
     * @throws IOException ошибка ввода-вывода
     */
    public final int read() throws IOException {
        if (this.hasPending) {
            this.hasPending = false;
            return this.pending;
        }
        return super.read();
    }
     /**
      * Читает порцию данных в предоставленный массив <code>chars</code>.
      * @param chars Место для размещения порции данных
      * @return Возвращает количество символов, считаных в массив
      * @throws IOException Ошибка ввода-вывода
      */
    public final int read(final char[] chars) throws IOException {
        int start = 0;
        if (this.hasPending) {
            // The pushed-back character goes first; for an array of length 0 this fails.
            chars[0] = this.pending;
            ++start;
            this.hasPending = false;
        }
        // At the end of the stream a pushed-back character still counts; -1 only when none was read.
        final int count = super.read(chars, start, chars.length - start);
        return count < 0 && start == 0 ? -1 : Math.max(count, 0) + start;
    }
    /**
     * Читает порцию данных во входной массив <code>chars</code>, начиная с
     * позиции <code>offset</code>.
     * @param chars Буффер для получения данных
     * @param offset Исходный смещение в буффере
     * @param length Максимальное количество прочитанных символов. Количество
     * фактически прочитанных байтов может быть меньше.
     * @return Возвращает <code>int</code>, общее количество считанных байтов
     * в буффер либо -1, если достигнут конец потока.
     * @throws IOException Ошибка ввода-вывода
     */
    public final int read(final char[] chars, int offset, final int length) throws IOException {
        int start = 0;
        if (this.hasPending) {
            chars[offset] = this.pending;
            ++offset;
            ++start;
            this.hasPending = false;
        }
        // The pushed-back character takes one of the length characters asked for.
        final int count = super.read(chars, offset, length - start);
        return count < 0 && start == 0 ? -1 : Math.max(count, 0) + start;
    }
    
    public final void reset() throws IOException {
        throw new IOException("Mark is not supported");
    }
    /**
     * Пропускает указанное количество байт в потоке ввода, возвращая фактическое
     * количество пропущенных байтов.
     * @param bytes Заданное количество байт для пропуска
     * @return Реальное количество пропущенных байт
     */
    public final long skip(long bytes) throws IOException {
        long skipped = 0;
        if (this.hasPending) {
            this.hasPending = false;
            // The pushed-back character counts as one of the characters skipped.
            --bytes;
            skipped = 1L;
        }
        if (bytes > 0) skipped += super.skip(bytes);
        return skipped;
    }
    
    /**
     * Подтверждает, что входящий поток готов считывать информацию (то
     * есть, не является заблокированным при последом вызове любого его метода).
     * @return Возвращает <kbd>true</kbd>, если поток готов к считыванию данных
     */
    public final boolean ready() throws IOException {
        if (this.hasPending) return true;
        return super.ready();
    }
    /**
     * Читает текст строки. Линией считается любой текст, который считывается
     * как последовательность символов, заканчивающаяся нулевым символом, концом
     * потока, либо знаком перевода строки (<kbd>\n</kbd>) или возврата каретки (<kbd>\r</kbd>),
     * как одним из них, либо парой <kbd>\r\n</kbd>.
     * 
     * @return Возвращает текст очередной найденной строки (кроме символа перевода строки).
     * @throws IOException Ошибка ввода-вывода
     */
    public final String readLine() throws IOException {
        int ch, next;
        StringBuffer strbuf = new StringBuffer();
        
        while ((ch = this.read()) > 0 && ch != '\n' && ch != '\r') strbuf.append((char) ch);
        if (ch == '\r') {
            // A "\r\n" pair counts as one line end; any other next character is kept for the next
            // read.
            if ((next = this.read()) == '\n' || next <= 0) return strbuf.toString();
            this.pending = (char) next;
            this.hasPending = true;
        }
        return strbuf.toString();
    }
}
