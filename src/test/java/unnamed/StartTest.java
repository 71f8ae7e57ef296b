/*
 * Drives a fresh start through the music question (state 2), into the intro (state 1) and on to
 * the title menu (state 3), checking the state after each key.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void logoThenMusicPromptThenIntroThenMenu() throws Exception {
        Play.start();
        Play.waitFor("the music prompt", () -> MainMenuScreen.state == 2);
        // F1 answers yes to music, which both turns the player on and starts the intro.
        Play.press(Play.F1);
        assertTrue(MusicPlayer.getInstance().isEnabled());
        assertEquals(1, MainMenuScreen.state);
        Thread.sleep(500);
        assertEquals("the intro runs until a key", 1, MainMenuScreen.state);
        Play.press(Play.DOWN);
        assertEquals(3, MainMenuScreen.state);
    }
}
