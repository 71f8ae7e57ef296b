/*
 * Exercises the script reader piece by piece. It parses lines into command codes and arguments,
 * evaluates comparisons, runs a whole script line by line, and reads the shipped map with its
 * walls, triggers and objects. Play.start in host gives these static calls a running game.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScriptRulesTest {

    @BeforeClass
    public static void host() throws Exception {
        Play.start();
    }

    @Test
    public void linesAreParsedIntoCommandsAndArguments() {
        // commandCode gives 7 for say, 4 for an assignment, and -1 for a misspelt or unknown
        // command.
        assertEquals(7, Registry.commandCode("say(乔莹,你好)"));
        assertEquals(4, Registry.commandCode("hp = hp + 5"));
        assertEquals("a mistyped command", -1, Registry.commandCode("sya(你好)"));
        assertEquals(-1, Registry.commandCode("not a command"));
        String args = Registry.argument("npc(商人, 0 ,/map/renwu.ani,,)", 12);
        Registry parser = Registry.getInstance();
        // Argument positions count from 1 and are trimmed, so " 0 " reads as 0. An empty slot
        // between two commas and any position past the end both give "".
        assertEquals("商人", parser.stringArg(args, 1));
        assertEquals(0, parser.intArg(args, 2));
        assertEquals("/map/renwu.ani", parser.stringArg(args, 3));
        assertEquals("", parser.stringArg(args, 4));
        assertEquals("past the last argument", "", parser.stringArg(args, 9));
        // Splitting on "=" gives the first piece untrimmed, "hp " with its space.
        assertEquals("hp ", Registry.argument("hp = hp + 5", 1, "="));
        // boolArg reads "1" as true and "false" as false. parseNumber trims spaces and gives 0 for
        // text it cannot read.
        assertTrue(parser.boolArg("true,1,false", 2));
        assertFalse(parser.boolArg("true,1,false", 3));
        assertEquals(0, Registry.parseNumber("abc"));
        assertEquals(-12, Registry.parseNumber(" -12 "));
    }

    @Test
    public void conditionsCompareVariablesAndNumbers() {
        Registry.setVariable("gold", 7);
        Registry parser = Registry.getInstance();
        // Every comparison operator is covered, a number may stand on the left, and an unknown
        // name counts as 0.
        assertTrue(parser.evaluate("gold == 7"));
        assertFalse(parser.evaluate("gold != 7"));
        assertTrue(parser.evaluate("gold < 8"));
        assertFalse(parser.evaluate("gold > 8"));
        assertTrue(parser.evaluate("gold <= 7"));
        assertTrue(parser.evaluate("8 >= gold"));
        assertTrue("an unknown name is 0", parser.evaluate("nobody == 0"));
    }

    @Test
    public void aScriptAssignsSkipsFalseIfsAndLivesThroughTyposAndMissingFiles() {
        Registry.entries.clear();
        GameState.loadScript("/script/rules.txt");
        // Runs at most 100 lines while the script is in state 1. Ending in state 2 shows the
        // script stopped by itself before reaching that cap.
        for (int i = 0; i < 100 && GameState.state == 1; i++) {
            GameState.runNextLine();
        }
        assertEquals(2, GameState.state);
        // These are the expected values after the run, paired by position with the names a to i.
        int[] expected = {7, 12, -8, 21, 3, 0, 3, 7, 0};
        String[] names = {"a", "b", "c", "d", "e", "f", "g", "h", "i"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], expected[i], Registry.lookupVariable(names[i]));
        }
        // "skipped" stays 0 while "taken" is 1, because the body of the false if is passed over.
        // "done" shows a typo does not stop the script, and "first" with a 0 "after" shows goto
        // restarts at the new script's first line.
        assertEquals("the false if was skipped", 0, Registry.lookupVariable("skipped"));
        assertEquals(1, Registry.lookupVariable("taken"));
        assertEquals("the line after the typo ran", 1, Registry.lookupVariable("done"));
        assertEquals("goto replaced the script", 0, Registry.lookupVariable("after"));
        assertEquals("from its first line", 1, Registry.lookupVariable("first"));
    }

    @Test
    public void theShippedMapIsReadWithItsWallsTriggersAndObjects() throws Exception {
        TileMap map = new TileMap();
        assertTrue(map.load("/map/wujun.map"));
        assertEquals("x extent", 640, map.mapWidth);
        assertEquals("y extent", 480, map.mapHeight);
        // Coordinates are in pixels. isBlocked gives -1 for walls and for anything off the 640 by
        // 480 map, and 0 for open ground and the gate; getTrigger gives 0 where a point has no
        // trigger.
        assertEquals("west wall", -1, map.isBlocked(8, 100));
        assertEquals("town wall", -1, map.isBlocked(100, 290));
        assertEquals(0, map.isBlocked(160, 200));
        assertEquals("the gate is open", 0, map.isBlocked(310, 290));
        assertEquals("off the map", -1, map.isBlocked(700, 100));
        assertEquals("post station trigger", 1, map.getTrigger(40, 40));
        assertEquals(0, map.getTrigger(310, 290));
        assertEquals("well trigger", 2, map.getTrigger(450, 130));
        assertEquals(0, map.getTrigger(160, 200));
        // Cutting every row of collisionData to 10 entries puts (600, 40) past its row's end, and
        // getTrigger then gives 126, which the message calls -2 masked.
        byte[][] walls = (byte[][]) Play.field(map, "collisionData");
        for (int i = 0; i < walls.length; i++) {
            walls[i] = java.util.Arrays.copyOf(walls[i], 10);
        }
        assertEquals("past a short grid, -2 masked", 126, map.getTrigger(600, 40));
        // Loading the object scripts and spawning them adds exactly one sprite to GameScreen's
        // static list.
        assertTrue(map.loadScripts("/map/wujun.obj"));
        int before = ((java.util.Vector) Play.staticField(GameScreen.class, "sprites")).size();
        map.spawnObjects();
        assertEquals("the tree", before + 1, ((java.util.Vector) Play.staticField(GameScreen.class, "sprites")).size());
    }
}
