package app.ui;

/**
 * Multi-tap key sets. Entry k (0 to 8) is the cycle of key '1'+k in the first mode of a pair,
 * entry 9+k the same key in the second mode. On key 1 the second character stands for a line
 * break: EditorCanvas runs autoIndent in its place.
 */
final class StringTable {
    /**
     * Modes 0 and 1: Latin letters, lower then upper case.
     */
    static final String[] baseKeys = {
            " \u00b6.,?!-'\"@:;/_()1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9",
            " \u00b6.,?!-'\"@:;/_()1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9"
    };

    /**
     * Modes 2 and 3 with keySet 0: full-width Latin letters, lower then upper case.
     */
    static final String[] fullWidthKeys = {
            "\u3000\u00b6\uff0e\uff0c\uff1f\uff01\uff0d\uff11",
            "\uff41\uff42\uff43\uff12", "\uff44\uff45\uff46\uff13", "\uff47\uff48\uff49\uff14",
            "\uff4a\uff4b\uff4c\uff15", "\uff4d\uff4e\uff4f\uff16", "\uff50\uff51\uff52\uff53\uff17",
            "\uff54\uff55\uff56\uff18", "\uff57\uff58\uff59\uff5a\uff19",
            "\u3000\u00b6\uff0e\uff0c\uff1f\uff01\uff0d\uff11",
            "\uff21\uff22\uff23\uff12", "\uff24\uff25\uff26\uff13", "\uff27\uff28\uff29\uff14",
            "\uff2a\uff2b\uff2c\uff15", "\uff2d\uff2e\uff2f\uff16", "\uff30\uff31\uff32\uff33\uff17",
            "\uff34\uff35\uff36\uff18", "\uff37\uff38\uff39\uff3a\uff19"
    };

    /**
     * Modes 2 and 3 with keySet 1: Cyrillic letters, lower then upper case.
     */
    static final String[] cyrillicKeys = {
            " \u00b6.,?!-'\"@:;/_()1",
            "\u0430\u0431\u0432\u04332", "\u0434\u0435\u0451\u0436\u04373", "\u0438\u0439\u043a\u043b4",
            "\u043c\u043d\u043e\u043f5", "\u0440\u0441\u0442\u04436", "\u0444\u0445\u0446\u04477",
            "\u0448\u0449\u044a\u044b8", "\u044c\u044d\u044e\u044f9",
            " \u00b6.,?!-'\"@:;/_()1",
            "\u0410\u0411\u0412\u04132", "\u0414\u0415\u0401\u0416\u04173", "\u0418\u0419\u041a\u041b4",
            "\u041c\u041d\u041e\u041f5", "\u0420\u0421\u0422\u04236", "\u0424\u0425\u0426\u04277",
            "\u0428\u0429\u042a\u042b8", "\u042c\u042d\u042e\u042f9"
    };

    /**
     * Only static tables; no instances. All three tables have 18 entries laid out alike, so one
     * index picks a key's cycle in any of them. In the base and Cyrillic tables, each cycle ends
     * with the key's own digit.
     */
    private StringTable() {
    }
}
