package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The script's parser and its variable table. A line is name(arg,arg,...) with arguments
 * separated by commas and counted from 1, or an assignment "name = a" / "name = a + b". The
 * command names, by the number GameState.runNextLine gives them:
 * 0 loadstart, 1 loadfinish, 2 loadmap, 3 hero, 4 (assignment), 5 if, 6 endif, 7 say, 8 ask,
 * 9 message, 10 battle, 11 pan, 12 npc, 13 removenpc, 15 walk, 16 emote, 17 center, 18 trigger,
 * 19 quest, 20 join, 21 chapter, 22 wait, 23 additem, 24 addskill, 25 removeskill,
 * 26 removeitem, 27 turn, 28 goto, 30 scroll, 31 music, 32 person, 33 chest, 34 encounter,
 * 35 enemynames, 36 enemystats, 37 shop, 38 lock, 39 prebattle, 40 map, 41 texts, 42 leave,
 * 43 worldmap.
 */
public final class Registry {
    public static Hashtable entries = new Hashtable();
    private static Registry instance = null;
    private static final String[] commands = {"loadstart", "loadfinish", "loadmap", "hero", "", "if", "endif", "say",
            "ask", "message", "battle", "pan", "npc", "removenpc", "", "walk", "emote", "center", "trigger", "quest",
            "join", "chapter", "wait", "additem", "addskill", "removeskill", "removeitem", "turn", "goto", "", "scroll",
            "music", "person", "chest", "encounter", "enemynames", "enemystats", "shop", "lock", "prebattle", "map",
            "texts", "leave", "worldmap"};
    private static final String[] operators = {"==", "!=", "<=", ">=", "<", ">"};

    public static Registry create() {
        instance = new Registry();
        return instance;
    }

    public static Registry getInstance() {
        if (instance == null) {
            create();
        }
        return instance;
    }

    /**
     * The command number of a line, 4 for an assignment, -1 for anything else.
     */
    public static int commandCode(String line) {
        int open = line.indexOf('(');
        if (open < 0) {
            return line.indexOf('=') > 0 ? 4 : -1;
        }
        String name = line.substring(0, open).trim();
        for (int i = 0; i < commands.length; i++) {
            if (commands[i].length() > 0 && commands[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The text between the brackets of a command; an assignment is its own argument.
     */
    public static String argument(String line, int command) {
        int open = line.indexOf('(');
        int close = line.lastIndexOf(')');
        if (command == 4 || open < 0) {
            return line;
        }
        return close > open ? line.substring(open + 1, close) : line.substring(open + 1);
    }

    /**
     * Piece n, counted from 1, of args split on sep; "" past the last piece.
     */
    public static String argument(String args, int n, String sep) {
        int start = 0;
        for (int i = 1; i < n; i++) {
            start = args.indexOf(sep, start);
            if (start < 0) {
                return "";
            }
            start += sep.length();
        }
        int end = args.indexOf(sep, start);
        return end < 0 ? args.substring(start) : args.substring(start, end);
    }

    /**
     * The value of a whole number, 0 for any other text.
     */
    public static int parseNumber(String text) {
        return ScreenDrawer.parseIntOr(text.trim(), 0);
    }

    /**
     * A number literal gives its value, a variable its value, an unknown name 0.
     */
    public static int lookupVariable(String name) {
        name = name.trim();
        if (indexOfNumber(name) >= 0) {
            return parseNumber(name);
        }
        Integer value = (Integer) entries.get(name);
        return value == null ? 0 : value.intValue();
    }

    public static void setVariable(String name, int value) {
        entries.put(name.trim(), new Integer(value));
    }

    /**
     * 0 when the text is a number literal, whose value then starts at index 0; -1 otherwise.
     */
    public static int indexOfNumber(String text) {
        try {
            Integer.parseInt(text.trim());
            return 0;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public final String stringArg(String args, int n) {
        return argument(args, n, ",").trim();
    }

    public final int intArg(String args, int n) {
        return lookupVariable(stringArg(args, n));
    }

    public final boolean boolArg(String args, int n) {
        String value = stringArg(args, n);
        return value.equals("true") || value.equals("1");
    }

    /**
     * Compares a variable or number with another: ==, !=, <, >, <= or >=.
     */
    public final boolean evaluate(String condition) {
        for (int i = 0; i < operators.length; i++) {
            int at = condition.indexOf(operators[i]);
            if (at > 0) {
                int left = lookupVariable(condition.substring(0, at));
                int right = lookupVariable(condition.substring(at + operators[i].length()));
                switch (i) {
                    case 0:
                        return left == right;
                    case 1:
                        return left != right;
                    case 2:
                        return left <= right;
                    case 3:
                        return left >= right;
                    case 4:
                        return left < right;
                    default:
                        return left > right;
                }
            }
        }
        return lookupVariable(condition) != 0;
    }

    public final void setOption(String name, int value) {
        setVariable(name, value);
    }

    /**
     * Save record 5: the variables, then the screen, map and object script that loadGame reads
     * back, and the map's trigger texts.
     */
    public static byte[] snapshot() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(entries.size());
            for (Enumeration names = entries.keys(); names.hasMoreElements();) {
                String name = (String) names.nextElement();
                out.writeUTF(name);
                out.writeInt(((Integer) entries.get(name)).intValue());
            }
            out.writeInt(GameState.savedScreen);
            out.writeUTF(GameState.mapPath);
            out.writeUTF(GameState.objectScriptPath);
            for (byte code = 1; TextBuffer.get(code) != null; code++) {
                out.writeUTF(TextBuffer.get(code));
            }
            out.close();
            return bytes.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    public static void apply(byte[] data) {
        entries.clear();
        if (data == null) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            int size = in.readInt();
            for (int i = 0; i < size; i++) {
                String name = in.readUTF();
                setVariable(name, in.readInt());
            }
            GameState.savedScreen = in.readInt();
            GameState.mapPath = in.readUTF();
            GameState.objectScriptPath = in.readUTF();
            TextBuffer.clear();
            while (in.available() > 0) {
                TextBuffer.add(in.readUTF());
            }
        } catch (Exception e) {
            System.err.println("恢复脚本变量时出错" + e.toString());
        }
    }
}
