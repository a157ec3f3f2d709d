package app.ui;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws one line of text in layers: plain text first, then keyword groups, blocks, the line
 * comment and delimited spans over it, so later layers win where they overlap.
 */
public final class SyntaxHighlighter {
    private String[][] keywordGroups;    // Слова подсветки, разделенные группами.
    private int[] groupIds; // Число, записанное в файле для каждой группы
    private char[] symbols;   // Символы-ограничители участков.
    private String blockStart; // Начало блока.
    private String blockEnd;   // Окончание блока.
    
    private String lineComment; // Признак комментированной строки

    /**
     * Загрузка дефиниций подсветки.
     * @param path Путь к *.stx файлу дефиниций подсветки относительно корня ресурсов.
     */
    public SyntaxHighlighter(String path) {
        // A missing resource gives a null stream, so the first read fails with an exception that
        // the IOException handler does not catch.
        DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(path));
        try {
            short magic = dis.readShort();
            // The file must begin with this signed short; any other value stops loading before any
            // field is set.
            if (magic != -5430) {
                throw new IllegalArgumentException("This is not Higlighter *.stx file!");
            }
            // === Далее, грузим все описания подсветки. === //
            // Начинаем с ключевых слов, они разбиты на группы.
            int groupCount = dis.readInt();
            groupIds = new int[groupCount];
            keywordGroups = new String[groupCount][];
            for (int i = 0; i < groupCount; ++i) {
                // Загружаем число группы
                groupIds[i] = dis.readInt();
                int wordcount = dis.readInt();
                keywordGroups[i] = new String[wordcount];
                for (int j = 0; j < wordcount; ++j) {
                    keywordGroups[i][j] = dis.readUTF();
                }
            }
            // Спецсимволы
            int charCount = dis.readInt();
            symbols = new char[charCount];
            for (int i = 0; i < charCount; ++i) {
                symbols[i] = dis.readChar();
            }
            // Блочные структуры.
            blockStart = dis.readUTF();
            blockEnd = dis.readUTF();
            // Комментированная строка
            lineComment = dis.readUTF();
        } catch (IOException ioe) { /*Ошибки при работе с файлом.*/ } finally {
            try {
                dis.close();
            } catch (IOException ioe) {
            }
        }
    }

    /**
     * Рисует на графике <code>graph</code> текст <code>text</code>, применяя
     * все правила подсветки.
     * @param graph Графика, для которой все рисуется
     * @param text Текст для отображения
     * @param fnt Шрифт для использования
     * @param coordX X-ось
     * @param coordY Y-ось
     */
    public final void drawHighlighted(Graphics graph, String text, Font fnt, int coordX, int coordY) {
        graph.setFont(fnt);
        // Ставим все шрифтом основного.
        graph.setColor(0x0);
        graph.drawString(text, coordX, coordY, Graphics.LEFT | Graphics.TOP);
        // Теперь перебираем все ключевые слова.
        int offset = 0;
        // Every group is drawn in the same colour; the per-group number read from the file is not
        // used here.
        for (int i = 0; i < keywordGroups.length; ++i) {
            graph.setColor(0x40c4);  // Даем пометку.
            offset = 0;
            for (int j = 0; j < keywordGroups[i].length; ++j) {
                // Matching runs on the lower-cased text, so keywords only match if the file stores
                // them in lower case.
                while (offset < text.length() && (offset = text.toLowerCase().indexOf(keywordGroups[i][j], offset)) >= 0) {
                    // Past either end of the line '.' stands in, which counts as a word boundary,
                    // so a keyword at the start or end of the line still matches.
                    char chLast = offset + keywordGroups[i][j].length() < text.length() ? text.charAt(offset + keywordGroups[i][j].length()) : '.';
                    char chFirst = offset > 0 ? text.charAt(offset - 1) : '.';
                    if (!isWordChar(chLast) && !isWordChar(chFirst)) { // Смотрим на границы слова.
                        graph.setColor(graph.getColor());
                        // The x position is the width of the text before the match, so keywords
                        // line up with the plain text drawn under them.
                        graph.drawSubstring(text, offset, keywordGroups[i][j].length(), fnt.stringWidth(text.substring(0, offset)) + coordX, coordY, Graphics.LEFT | Graphics.TOP);
                    }
                    // The search moves on by one character, so matches that overlap are all found.
                    ++offset;
                }
            }
        }

        graph.setColor(0x2dbf00);
        int start;
        offset = 0;
        while (offset < text.length() && (start = text.toLowerCase().indexOf(blockStart, offset)) >= 0) {
            // The search for the block end starts two characters after the start, which assumes a
            // two-character opening marker.
            offset = text.toLowerCase().indexOf(blockEnd, start + 2);
            // An unclosed block runs to the end of the line: length - 2 + 2 covers the last
            // character.
            if (offset < 0) offset = text.length() - 2;
            graph.setColor(graph.getColor());
            // The drawn length includes two characters past the end index, assuming a
            // two-character closing marker.
            graph.drawSubstring(text, start, offset - start + 2, fnt.stringWidth(text.substring(0, start)) + coordX, coordY, Graphics.LEFT | Graphics.TOP);
            ++offset;
        }

        // Only the first line-comment marker counts; everything from it to the end of the line is
        // redrawn.
        if ((start = text.toLowerCase().indexOf(lineComment)) >= 0) {
            graph.setColor(graph.getColor());
            graph.drawSubstring(text, start, text.length() - start, fnt.stringWidth(text.substring(0, start)) + coordX, coordY, Graphics.LEFT | Graphics.TOP);
        }
        // Теперь рассматриваем участки между одинаковыми символами-ограничителями.
        graph.setColor(0xff8100);
        offset = 0;
        for (int i = 0; i < symbols.length; ++i) {
            offset = 0;
            // A span runs from one delimiter to the next copy of the same character; if it is not
            // closed it runs to the end of the line.
            while (offset < text.length() && (start = text.indexOf(symbols[i], offset)) >= 0) {
                offset = text.indexOf(symbols[i], start + 1);
                if (offset < 0) offset = text.length() - 1;
                graph.setColor(graph.getColor());
                graph.drawSubstring(text, start, offset - start + 1, fnt.stringWidth(text.substring(0, start)) + coordX, coordY, Graphics.LEFT | Graphics.TOP);
                ++offset;
            }
        }
    }
    /**
     * Проверяет, является ли указанный символ буквой, цифрой, символом
     * подчеркивания или знаком доллара.
     * @param ch Символ для проверки
     * @return Возвращает <code>true</code>, если символ является буквой, цифрой,
     * символом подчеркивания или знаком доллара. Иначе - <code>false</code>
     */
    private static boolean isWordChar(char ch) {
        // Letters are ASCII only, so a keyword next to a non-ASCII letter still counts as a whole
        // word.
        if (ch >= '0' && ch <= '9') return true;
        if (ch >= 'a' && ch <= 'z') return true;
        if (ch >= 'A' && ch <= 'Z') return true;
        if (ch == '_') return true;
        if (ch == '$') return true;
        return false;
    }
}
