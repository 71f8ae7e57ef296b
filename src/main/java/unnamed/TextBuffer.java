package unnamed;

import java.util.Vector;

/**
 * The trigger texts of the current map. Script command 18 adds them in order and command 2 clears
 * them; a collision cell whose low seven bits are n (1 or more) triggers the n-th text.
 */
public final class TextBuffer {
    private static Vector texts = new Vector();
    private static TextBuffer instance = null;

    public static TextBuffer getInstance() {
        if (instance == null) {
            instance = new TextBuffer();
        }
        return instance;
    }

    public static void clear() {
        texts.removeAllElements();
    }

    public static void add(String text) {
        texts.addElement(text);
    }

    public static String get(byte code) {
        if (code < 1 || code > texts.size()) {
            return null;
        }
        return (String) texts.elementAt(code - 1);
    }
}
