/*
 * Checks the title menu (state 3), where OK on an entry opens its sub-state: 4 for the settings
 * question, 5 for help and 6 for about. In settings F1 and F2 turn music on or off and return
 * straight to the menu; in help and about LEFT and RIGHT page the text and F2 goes back. Both
 * tests reach their entries by a fixed count of presses from the same cursor position.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TitleMenuTest {

    @Test
    public void settingsAsksForMusicAgainAndGoesBack() throws Exception {
        Play.toTitleMenu();
        // Six LEFT then two RIGHT presses land on the settings entry.
        Play.press(Play.LEFT, 6);
        Play.press(Play.RIGHT, 2);
        Play.press(Play.OK);
        assertEquals(4, MainMenuScreen.state);
        // F2 answers no: music switches off and the menu returns at once.
        Play.press(Play.F2);
        assertFalse(MusicPlayer.getInstance().isEnabled());
        assertEquals(3, MainMenuScreen.state);
        // six steps right go round the six items back to the same one
        Play.press(Play.RIGHT, 6);
        Play.press(Play.OK);
        assertEquals(4, MainMenuScreen.state);
        Play.press(Play.F1);
        assertTrue(MusicPlayer.getInstance().isEnabled());
        assertEquals(3, MainMenuScreen.state);
    }

    @Test
    public void helpAndAboutPageAndGoBack() throws Exception {
        Play.toTitleMenu();
        Play.press(Play.LEFT, 6);
        // One step further right than settings is help, whose text is split into pages counted
        // from 1.
        Play.press(Play.RIGHT, 3);
        Play.press(Play.OK);
        assertEquals(5, MainMenuScreen.state);
        BaseScreen menu = Play.screen();
        int pages = (Integer) Play.field(menu, "pageCount");
        assertTrue("the help text fills more than one page", pages > 1);
        Play.press(Play.RIGHT);
        assertEquals(2, Play.field(menu, "currentPage"));
        // Two LEFT presses from page 2 would reach 0, but paging stops at page 1.
        Play.press(Play.LEFT, 2);
        assertEquals("paging back stops at page 1", 1, Play.field(menu, "currentPage"));
        Play.press(Play.F2);
        assertEquals(3, MainMenuScreen.state);
        // The entry right after help opens about.
        Play.press(Play.RIGHT);
        Play.press(Play.OK);
        assertEquals(6, MainMenuScreen.state);
        // About has a single page, so RIGHT lands on page 1 again instead of moving past the end.
        Play.press(Play.RIGHT);
        assertEquals("one page wraps to itself", 1, Play.field(menu, "currentPage"));
        Play.press(Play.F2);
        assertEquals(3, MainMenuScreen.state);
    }
}
