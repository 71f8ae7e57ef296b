/*
 * Plays three steps in name order on one game: buying and selling everything at the merchant, a
 * world-map refusal with its way back, and pausing. Pausing is tried both by hiding the canvas and
 * by pausing the MIDlet. t2 and t3 start where the method before them left the hero, in town on
 * the map.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.handinfo.zhou.mid.ZhouYuMID;
import java.util.Vector;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopMapPauseTest {

    /**
     * Returns the count of the bag item with this kind and index, or 0 when the bag has none.
     */
    static int count(int kind, int index) {
        Vector items = ItemBag.getItems();
        for (int i = 0; i < items.size(); i++) {
            DataRef item = (DataRef) items.elementAt(i);
            if (item.getKind() == kind && item.getIndex() == index) {
                return item.getCount();
            }
        }
        return 0;
    }

    @Test
    public void t1_theMerchantBuysAndSellsUntilTheBagIsEmpty() throws Exception {
        // Walking down to y 232 and then right until blocked stops the hero at x 272. OK there
        // talks, and the dialogs lead to the shop, state 33.
        Play.newGame();
        Play.walkTo(Play.DOWN, 232);
        assertEquals("in front of the merchant", 272, Play.walkUntilBlocked(Play.RIGHT));
        Play.press(Play.OK);
        Play.closeDialogsUntil(33);
        Hero hero = Play.hero();
        Play.press(Play.OK);
        // The first OK buys a kind-1 item, leaving 70 gold and four of that item in the bag. With
        // gold set to 10 the same buy is refused, and neither value changes.
        assertEquals("买 at the buy price", 70, hero.stats.gold);
        assertEquals(4, count(1, 0));
        hero.stats.gold = 10;
        Play.press(Play.OK);
        assertEquals("refused without the money", 4, count(1, 0));
        assertEquals(10, hero.stats.gold);
        Play.dismissBubble();

        // RIGHT switches to selling, and each OK sells an entry until the bag is empty, dismissing
        // each sale's bubble. The gold total traces as 10 + 4 × 15 + 50 + 30 + 100 = 250.
        Play.press(Play.RIGHT);
        while (ItemBag.getItems().size() > 0) {
            Play.press(Play.OK);
            Play.dismissBubble();
        }
        assertEquals("卖 four medicines, a sword, boots and a book", 10 + 4 * 15 + 50 + 30 + 100, hero.stats.gold);
        Play.press(Play.OK);
        // With an empty bag, OK sells nothing and the shop stays open.
        assertEquals("nothing left to sell", 33, GameScreen.screenState);
        Play.press(Play.F2);
        Play.closeDialogs();
    }

    @Test
    public void t2_theWorldMapRefusesAClosedCityAndBackLetsTheScriptGoOn() throws Exception {
        // The first world-map choice is closed, so OK only shows a message; F2 leaves the map and
        // lets the waiting script run to its end.
        Play.walkTo(Play.LEFT, 40);
        Play.walkTo(Play.UP, 40);
        Play.waitFor("the world map", () -> GameScreen.screenState == 35);
        Play.press(Play.OK);
        assertEquals("汉军 is not open", 35, GameScreen.screenState);
        Play.dismissBubble();
        Play.press(Play.F2);
        Play.waitFor("the map", () -> GameScreen.screenState == 1 && GameState.state == 2);
    }

    @Test
    public void t3_hidingTheGamePausesItUntilTheBackKey() throws Exception {
        // hideNotify pauses the canvas: holding RIGHT for a frame leaves x unchanged, and F2
        // resumes. The emulator's pauseApp below pauses the game the same way.
        GameCanvas.instance.hideNotify();
        assertTrue(GameCanvas.instance.isPaused());
        int x = Play.hero().x;
        Play.holdUntil(Play.RIGHT, "a frame", () -> true);
        assertEquals("nothing moves while paused", x, Play.hero().x);
        Play.press(Play.F2);
        assertFalse(GameCanvas.instance.isPaused());

        MIDletBridge.getMIDletAccess(ZhouYuMID.instance).pauseApp();
        assertTrue("minimising the emulator pauses too", GameCanvas.instance.isPaused());
        Play.press(Play.F2);
        assertFalse(GameCanvas.instance.isPaused());
    }
}
