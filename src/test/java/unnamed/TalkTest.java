/*
 * Plays three scripted encounters from a new game, each driven by key presses through Play and
 * checked by reading GameScreen's private fields, script variables, the party, the item bag and
 * the quest log. The tests treat screenState 2 as text or a message on screen and 1 as free
 * walking, and wait on these values rather than on fixed delays.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Name-ascending order runs t1, t2 and t3 in their numbered order, though each one starts with its
 * own new game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TalkTest {

    @Test
    public void t1_okFacingQiaoYingRunsHerScriptInTheDialogBox() throws Exception {
        Play.newGame();
        Play.walkTo(Play.RIGHT, 192);
        // From x 192 the hero walks up until she blocks him at y 144, so the OK that follows is
        // pressed while facing her.
        assertEquals("stopped in front of her", 144, Play.walkUntilBlocked(Play.UP));
        Play.press(Play.OK);
        Play.waitFor("her words", () -> GameScreen.screenState == 2);
        GameScreen screen = GameScreen.instance;
        assertEquals("乔莹", Play.field(screen, "speakerName"));
        assertNotNull("her portrait", Play.field(screen, "speakerImage"));
        assertEquals("the surprised face over her", 0, Play.sprite("乔莹").emote);
        // Letters appear over time: charPos is read once and must later grow, showing the text
        // types itself out before any key.
        int shown = (Integer) Play.field(screen, "charPos");
        Play.waitFor("more letters", () -> (Integer) Play.field(screen, "charPos") > shown);
        assertTrue((Integer) Play.field(screen, "pageTotal") > 1);
        // OK while a page is still typing fills in the rest, so charPos equals pageCharCount; a
        // second OK turns to page 2.
        Play.press(Play.OK);
        assertEquals("the whole page at once", Play.field(screen, "pageCharCount"), Play.field(screen, "charPos"));
        Play.press(Play.OK);
        assertEquals("the next page", 2, Play.field(screen, "currentSegment"));
        // Each further page is pressed through while fightSubState is 5, until the script reaches
        // its question (sub-state 2).
        while (GameScreen.screenState == 2 && (Integer) Play.field(screen, "fightSubState") == 5) {
            Play.press(Play.OK);
        }
        Play.waitFor("the question", () -> GameScreen.screenState == 2 && (Integer) Play.field(screen, "fightSubState") == 2);
        // F1 picks the first answer, which the script records as choose = 1; she joins the party,
        // leaves the map and adds one quest entry of type 0.
        Play.press(Play.F1);
        Play.closeDialogs();
        assertEquals(1, Registry.lookupVariable("choose"));
        assertNull("she joined the party and left the map", Play.sprite("乔莹"));
        assertEquals(2, GameScreen.instance.getPartyHeroes().size());
        assertEquals(1, QuestLog.getInstance().getEntriesByType(0).size());

        // A script with no text still opens a dialog of one page, so pageTotal never drops to zero
        // on empty input.
        GameState.loadScript("/script/empty.txt");
        Play.waitFor("a line with no words", () -> GameScreen.screenState == 2);
        assertEquals(1, Play.field(screen, "pageTotal"));
        Play.closeDialogs();
    }

    @Test
    public void t2_aChestOpensOnceForMoneyAndMaybeAnItem() throws Exception {
        Play.newGame();
        Play.walkTo(Play.RIGHT, 264);
        // The first chest stands above x 264 and stops the hero at y 112.
        assertEquals(112, Play.walkUntilBlocked(Play.UP));
        int gold = Play.hero().stats.gold;
        Play.press(Play.OK);
        // Opening pays 50 gold at once and shows a timed message (sub-state 7) that hands control
        // back by itself.
        assertEquals("a timed message", 2, GameScreen.screenState);
        assertEquals(7, Play.field(GameScreen.instance, "fightSubState"));
        assertEquals(gold + 50, Play.hero().stats.gold);
        assertEquals("open", 4, Play.sprite("宝箱一").direction);
        Play.waitFor("the message to time out", () -> GameScreen.screenState == 1);
        // OK on the opened chest does nothing more: gold is unchanged, so a chest pays only once.
        Play.press(Play.OK);
        assertEquals(1, GameScreen.screenState);
        assertEquals(gold + 50, Play.hero().stats.gold);

        // A second chest is placed just right of the hero with -1 as its last argument, and it
        // opens without adding gold.
        GameScreen.addChest("宝箱二", 280, 112, 0, -1);
        Play.press(Play.RIGHT);
        Play.press(Play.OK);
        assertEquals("no role, so it opens empty", 4, Play.sprite("宝箱二").direction);
        assertEquals(gold + 50, Play.hero().stats.gold);
        Play.walkTo(Play.LEFT, 256);
    }

    @Test
    public void t3_steppingOnTheWellRunsItsTriggerText() throws Exception {
        Play.newGame();
        // Walking down to y 136 and then right to x 448 crosses the well, whose trigger starts a
        // script with no OK press.
        Play.walkTo(Play.DOWN, 136);
        Play.walkTo(Play.RIGHT, 448);
        Play.waitFor("孙策's words", () -> GameScreen.screenState == 2);
        assertEquals("孙策", Play.field(GameScreen.instance, "speakerName"));
        Play.closeDialogs();
        // The trigger sets well to 1, raises the first skill of hero 0 to level 2, leaves the
        // party no larger than two, and a chained script adds one kind-2 item and a quest entry of
        // type 1.
        assertEquals(1, Registry.lookupVariable("well"));
        assertEquals(2, ((Skill) SkillStore.getInstance().skillsOf(0).elementAt(0)).getLevel());
        assertFalse("孙策 left again", GameScreen.instance.getPartyHeroes().size() > 2);
        assertEquals("the chained script gave the book", 1, ItemBag.findByKind(2).size());
        assertEquals(1, QuestLog.getInstance().getEntriesByType(1).size());
    }
}
