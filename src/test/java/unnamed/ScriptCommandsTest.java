/*
 * Starts a new game and checks what the start script set up. It then walks onto the post-station
 * trigger and follows a scripted camera pan, walk and turn, all under an input lock, until the
 * script reaches its dialog.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.handinfo.zhou.mid.ZhouYuMID;
import org.junit.Test;

public class ScriptCommandsTest {

    @Test
    public void theStartScriptSetsUpTheTown() throws Exception {
        Play.newGame();
        assertEquals("/music/wujun.mid", MusicPlayer.getInstance().getTrack());
        // The first encounter entries use name and stat id 3. The town has two globals and sprites
        // of kinds 3 and 2, and hero 0 starts with one skill.
        assertEquals("encounter names", 3, ((Integer) GameScreen.enemyNameIds.elementAt(0)).intValue());
        assertEquals("encounter stats", 3, ((Integer) GameScreen.enemyStatIds.elementAt(0)).intValue());
        assertEquals(2, GameScreen.globalList.size());
        assertEquals(3, Play.sprite("鬼火").kind);
        assertEquals(2, Play.sprite("宝箱一").kind);
        assertEquals(1, SkillStore.getInstance().skillsOf(0).size());
    }

    @Test
    public void thePostStationOpensTheWorldMapAndATownPansWalksAndTurnsUnderTheLock() throws Exception {
        Play.newGame();
        Play.walkTo(Play.LEFT, 40);
        Play.walkTo(Play.UP, 40);
        Play.waitFor("the world map", () -> GameScreen.screenState == 35);
        Play.press(Play.RIGHT);
        int cameraX = ZhouYuMID.instance.map.cameraX;
        Play.press(Play.OK);
        // After OK on the world map the camera pans with input locked, while the script waits in
        // state 2 until the camera has moved 64 px.
        Play.waitFor("the camera to pan", () -> ZhouYuMID.instance.map.cameraX > cameraX);
        assertTrue("input is locked", GameScreen.inputLocked);
        assertEquals("the script waits for the pan", 2, GameState.state);
        Play.waitFor("the camera 64 px right", () -> ZhouYuMID.instance.map.cameraX == cameraX + 64);
        int y = Play.hero().y;
        // A LEFT pressed under the lock does nothing. The scripted walk then raises y by 32 and
        // turns the hero to direction 5 before the dialog, and by then the lock is off.
        Play.press(Play.LEFT);
        assertEquals(y, Play.hero().y);
        Play.waitFor("the walk", () -> Play.hero().y == y + 32);
        Play.waitFor("his words", () -> GameScreen.screenState == 2);
        assertEquals("turned by the script", 5, Play.hero().direction);
        assertFalse(GameScreen.inputLocked);
        Play.closeDialogs();
    }
}
