/*
 * Fights the bandit with 1 hp and agility -100, so every flee fails and the enemy's turn follows,
 * until the game over screen, state 32, appears. A key press there leads back to the title menu in
 * its state 3.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DefeatTest {

    @Test
    public void aLostFightEndsTheGameAndAnyKeyGoesToTheTitle() throws Exception {
        Play.newGame();
        Play.toTheBandit();
        Play.hero().stats.hp = 1;
        Play.hero().stats.agility = -100;
        Play.press(Play.OK);
        Play.closeDialogsUntil(17);
        while (GameScreen.screenState == 17) {
            BattleTest.action(4);
        }
        assertEquals("game over", 32, GameScreen.screenState);
        Play.press(Play.DOWN);
        Play.waitFor("the title menu", () -> Play.screen() instanceof MainMenuScreen);
        assertEquals(3, MainMenuScreen.state);
    }
}
