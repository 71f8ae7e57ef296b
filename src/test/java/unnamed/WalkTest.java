/*
 * Checks movement on the starting town map: the hero moves in 8-pixel steps, is stopped by walls
 * and by standing characters, and the camera scrolls with him, while the old man wanders only
 * inside a fixed box. Positions, directions and the camera are read straight from the game
 * objects.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.handinfo.zhou.mid.ZhouYuMID;
import org.junit.Test;

public class WalkTest {

    @Test
    public void theHeroWalksInStepsIsStoppedByWallsAndPeopleAndTheCameraFollows() throws Exception {
        Play.newGame();
        Play.holdUntil(Play.LEFT, "a step left", () -> Play.hero().x < 160);
        // One held step from x 160 must land a multiple of 8 away, for example at 152.
        assertEquals(0, (160 - Play.hero().x) % 8);
        assertEquals("standing, facing left", 6, Play.hero().direction);

        assertEquals("the town's west wall", 16, Play.walkUntilBlocked(Play.LEFT));
        assertEquals(0, ZhouYuMID.instance.map.cameraX);

        Play.walkTo(Play.RIGHT, 224);
        // With the hero at x 224 the camera sits at 64, keeping him 160 pixels from the view's
        // left edge.
        assertEquals(64, ZhouYuMID.instance.map.cameraX);
        Play.walkTo(Play.DOWN, 232);
        assertEquals("the merchant stands in the way", 272, Play.walkUntilBlocked(Play.RIGHT));
        // Direction 7 is what the hero holds after being stopped while walking right, as 6 is
        // standing left.
        assertEquals(7, Play.hero().direction);
    }

    @Test
    public void theOldManWandersInsideHisBox() throws Exception {
        Play.newGame();
        PlayerData oldMan = Play.sprite("老者");
        int x = oldMan.x, y = oldMan.y;
        Play.waitFor("the old man to move", () -> oldMan.x != x || oldMan.y != y);
        for (int i = 0; i < 20; i++) {
            // Twenty samples 50 ms apart must all stay within x 40 to 88 and y 256 to 280.
            assertTrue(oldMan.x >= 40 && oldMan.x <= 88 && oldMan.y >= 256 && oldMan.y <= 280);
            Thread.sleep(50);
        }
        // rage reads non-zero once he has started wandering.
        assertNotEquals(0, oldMan.rage);
    }
}
