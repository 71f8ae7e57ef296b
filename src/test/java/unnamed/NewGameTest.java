/*
 * Starts a new game from the title menu and steps through its screens in order: loading (21),
 * opening text (29), chapter card (28) and the first dialog (2). It then checks what the start
 * script set up: a map 640 wide, the hero at (160, 200) standing and facing down, the map name,
 * both named sprites with the hero being one of them, and medicine in the bag.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.handinfo.zhou.mid.ZhouYuMID;
import org.junit.Test;

public class NewGameTest {

    @Test
    public void newGameShowsLoadingThenTheMapWithTheHeroWhereTheScriptPutsHim() throws Exception {
        Play.toTitleMenu();
        Play.press(Play.LEFT, 6);
        Play.press(Play.OK);
        Play.waitFor("the loading screen", () -> GameScreen.screenState == 21);
        Play.waitFor("the opening text", () -> GameScreen.screenState == 29);
        Play.press(Play.OK);
        Play.waitFor("the chapter card", () -> GameScreen.screenState == 28);
        Play.press(Play.F2);
        // F2 leaves the chapter card; OK did not.
        Play.waitFor("the first words", () -> GameScreen.screenState == 2);
        Play.closeDialogs();

        assertNotNull(ZhouYuMID.instance.map);
        assertEquals(640, ZhouYuMID.instance.map.mapWidth);
        assertEquals(160, Play.hero().x);
        assertEquals(200, Play.hero().y);
        assertEquals("standing, facing down", 4, Play.hero().direction);
        assertEquals("吴郡", Play.staticField(GameScreen.class, "mapName"));
        assertSame(Play.hero(), Play.sprite("周瑜"));
        assertNotNull(Play.sprite("乔莹"));
        assertTrue("the script gave three medicines", ItemBag.getItems().size() > 0);
    }
}
