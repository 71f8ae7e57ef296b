/*
 * Plays fights through the running game with Play's key presses and waits, rather than calling the
 * battle screen directly. The tests run in name order because t2 goes on from the map and hero
 * that t1 leaves behind. action is shared with DefeatTest.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest {

    /**
     * Like BattleRulesTest.choose, but it sends keys through the game loop and reads the cursor of
     * the current battle.
     */
    static void action(int index) throws Exception {
        while ((Integer) Play.battle("cursor") != index) {
            Play.press(Play.RIGHT);
        }
        Play.press(Play.OK);
    }

    @Test
    public void t1_theBanditFightTakesAllSixActionsAndTheScriptGoesOn() throws Exception {
        Play.newGame();
        Play.toTheBandit();
        Play.press(Play.OK);
        // 17 is the battle's screen state, so every dialog before the fight is closed.
        Play.closeDialogsUntil(17);
        Hero hero = Play.hero();
        assertEquals("the script waits for the fight", 2, GameState.state);
        hero.stats.dodge = 100;

        // Buying spends 30 of 100 gold and raises the medicine stack from 3 to 4.
        action(3);
        Play.press(Play.OK);
        assertEquals("商店: 100 less 30", 70, hero.stats.gold);
        assertEquals(4, ((DataRef) ItemBag.findByKind(1).elementAt(0)).getCount());
        Play.press(Play.F2);

        action(1);
        Play.press(Play.OK);
        Play.press(Play.OK);
        assertEquals("技能 costs 10% of 100", 90, hero.stats.mp);

        action(0);
        Play.press(Play.OK);
        int hp = hero.stats.hp;
        action(2);
        Play.press(Play.OK);
        // Medicine may find the hero already at full hp, so either outcome passes, as long as one
        // medicine is used.
        assertTrue("道具", hero.stats.hp > hp || hero.stats.hp == hero.stats.maxHp);
        assertEquals(3, ((DataRef) ItemBag.findByKind(1).elementAt(0)).getCount());

        hero.stats.agility = -100;
        action(4);
        assertTrue("逃跑 failed", ((java.util.Vector) Play.battle("log")).contains("逃跑失败"));
        hero.stats.agility = 0;

        // Action 5 lets the fight run on its own; phase 5 marks the win, and the wait allows up to
        // 120 seconds.
        action(5);
        Play.waitFor("the win", 120000, () -> (Integer) Play.battle("phase") == 5);
        assertEquals(220, hero.stats.exp);
        Play.press(Play.OK);
        Play.closeDialogs();
        assertNull("the script removed him", Play.sprite("山贼"));
        assertEquals(110, hero.stats.gold);
    }

    @Test
    public void t2_theGhostFireStartsARandomFightAndIsGoneAfterAWin() throws Exception {
        // Walks down and then right from where t1 left the hero, until the ghost fire switches the
        // screen to state 30, which leads into a random fight.
        Play.walkTo(Play.DOWN, 416);
        Play.holdUntil(Play.RIGHT, "the ghost fire", () -> GameScreen.screenState == 30);
        Play.waitForBattle();
        Play.hero().stats.dodge = 100;
        action(5);
        Play.waitFor("the win", 120000, () -> (Integer) Play.battle("phase") == 5);
        Play.press(Play.OK);
        Play.waitFor("the map", () -> GameScreen.screenState == 1);
        assertNull(Play.sprite("鬼火"));
    }
}
