package unnamed;

import com.handinfo.zhou.mid.ZhouYuMID;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator without a window and plays it with the keys a player presses;
 * GameCanvas's own thread runs the game loop as it does in the emulator.
 */
final class Play {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, OK = -5, F1 = -6, F2 = -7;

    static void start() throws Exception {
        if (ZhouYuMID.instance == null) {
            Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "640", "360", "--rms", "memory",
                    "com.handinfo.zhou.mid.ZhouYuMID"});
        }
        waitFor("the game canvas", () -> GameCanvas.instance != null);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(ZhouYuMID.instance).getDisplayAccess();
    }

    /** Holds a key for three frames of the game loop, then lets it go. */
    static void press(int keyCode) throws InterruptedException {
        display().keyPressed(keyCode);
        Thread.sleep(120);
        display().keyReleased(keyCode);
        Thread.sleep(80);
    }

    static void press(int keyCode, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            press(keyCode);
        }
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(String what, Condition condition) throws Exception {
        waitFor(what, 15000, condition);
    }

    /** A fight is paced by the clock, so a wait that spans one gives a slow machine more time. */
    static void waitFor(String what, long millis, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** From the start of the game to the title menu, music switched on. */
    static void toTitleMenu() throws Exception {
        start();
        waitFor("the music prompt", () -> MainMenuScreen.state == 2 || MainMenuScreen.state == 3);
        if (MainMenuScreen.state == 2) {
            press(F1);
            press(OK);
        }
        waitFor("the title menu", () -> MainMenuScreen.state == 3);
    }

    /** From the start of the game through 新游戏 to the map, the opening scenes skipped; a game under way goes on. */
    static void newGame() throws Exception {
        start();
        if (screen() instanceof GameScreen) {
            return;
        }
        toTitleMenu();
        press(LEFT, 6);
        press(OK);
        waitFor("the opening text", () -> GameScreen.screenState == 29);
        press(OK);
        waitFor("the chapter card", () -> GameScreen.screenState == 28);
        press(F2);
        waitFor("the first words", () -> GameScreen.screenState == 2);
        closeDialogs();
    }

    /** Presses OK until the dialogs are over and the script has stopped. */
    static void closeDialogs() throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!(GameScreen.screenState == 1 && GameState.state == 2)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the map, in screen " + GameScreen.screenState);
            }
            if (GameScreen.screenState == 2) {
                press(OK);
            } else {
                Thread.sleep(20);
            }
        }
    }

    /** Talks 乔莹 into the party (new game, first talk). */
    static void recruitQiaoYing() throws Exception {
        newGame();
        walkTo(RIGHT, 192);
        walkUntilBlocked(UP);
        press(OK);
        waitFor("her words", () -> GameScreen.screenState == 2);
        while (GameScreen.screenState == 2 && (Integer) field(GameScreen.instance, "fightSubState") == 5) {
            press(OK);
        }
        waitFor("her question", () -> GameScreen.screenState == 2 && (Integer) field(GameScreen.instance, "fightSubState") == 2);
        press(F1);
        closeDialogs();
    }

    /** Opens the attribute menu on the given tab (0 状态 … 5 任务). */
    static void openTab(int tab) throws Exception {
        press(F1);
        waitFor("the attribute menu", () -> GameScreen.screenState == 4);
        press(UP, 6);
        press(DOWN, tab);
        press(OK);
    }

    /** A bubble message takes the next key; this spends it. */
    static void dismissBubble() throws Exception {
        if (((java.util.Vector) field(GameScreen.instance, "messages")).size() > 0) {
            press('#');
        }
    }

    /** From the town through the gate to just above the bandit outside. */
    static void toTheBandit() throws Exception {
        walkTo(RIGHT, 328);
        walkTo(DOWN, 360);
        walkTo(LEFT, 200);
        walkUntilBlocked(DOWN);
    }

    static void waitForBattle() throws Exception {
        waitFor("the battle", () -> GameScreen.screenState == 17);
    }

    static Object battle(String name) throws Exception {
        return field(GameScreen.instance.battle, name);
    }

    /** Presses OK through dialogs until the screen state is reached. */
    static void closeDialogsUntil(int state) throws Exception {
        waitFor("a dialog", () -> GameScreen.screenState == 2);
        while (GameScreen.screenState == 2) {
            press(OK);
        }
        waitFor("screen " + state, () -> GameScreen.screenState == state);
    }

    static Hero hero() {
        return ZhouYuMID.instance.zhouyu;
    }

    /** Holds a key until the condition holds, then lets it go. */
    static void holdUntil(int keyCode, String what, Condition condition) throws Exception {
        display().keyPressed(keyCode);
        try {
            waitFor(what, condition);
        } finally {
            display().keyReleased(keyCode);
        }
        Thread.sleep(100);
    }

    /** Walks until the hero's feet reach x (or y, for the up and down keys). */
    static void walkTo(int keyCode, int target) throws Exception {
        boolean vertical = keyCode == UP || keyCode == DOWN;
        try {
            holdUntil(keyCode, "the hero at " + target, () -> (vertical ? hero().y : hero().x) == target);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ", he is at " + hero().x + "," + hero().y + " in screen " + GameScreen.screenState);
        }
    }

    /** Holds a key until the hero stops moving; gives where he stopped. */
    static int walkUntilBlocked(int keyCode) throws Exception {
        display().keyPressed(keyCode);
        int last = -1;
        int position = keyCode == UP || keyCode == DOWN ? hero().y : hero().x;
        while (position != last) {
            last = position;
            Thread.sleep(300);
            position = keyCode == UP || keyCode == DOWN ? hero().y : hero().x;
        }
        display().keyReleased(keyCode);
        Thread.sleep(100);
        return position;
    }

    static PlayerData sprite(String name) {
        return GameScreen.findSprite(name);
    }

    static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    static Object staticField(Class owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    static BaseScreen screen() throws Exception {
        return (BaseScreen) field(GameCanvas.instance, "screen");
    }
}
