/*
 * From the title menu, the cursor moves left six times and one to the right, and OK picks that
 * entry; with no save, the game opens the opening text of /script/start.txt as a new game does.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ContinueTest {

    @Test
    public void continueWithNoSaveStartsANewGame() throws Exception {
        Play.toTitleMenu();
        Play.press(Play.LEFT, 6);
        Play.press(Play.RIGHT);
        Play.press(Play.OK);
        Play.waitFor("the game", () -> Play.screen() instanceof GameScreen);
        Play.waitFor("the opening text", () -> GameScreen.screenState == 29);
        assertEquals("/script/start.txt", GameState.scriptName);
    }
}
