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
        Play.holdUntil(Play.LEFT, "a step left", () -> Play.hero().level < 160);
        assertEquals(0, (160 - Play.hero().level) % 8);
        assertEquals("standing, facing left", 6, Play.hero().luck);

        assertEquals("the town's west wall", 16, Play.walkUntilBlocked(Play.LEFT));
        assertEquals(0, ZhouYuMID.instance.map.cameraX);

        Play.walkTo(Play.RIGHT, 224);
        assertEquals(64, ZhouYuMID.instance.map.cameraX);
        Play.walkTo(Play.DOWN, 232);
        assertEquals("the merchant stands in the way", 272, Play.walkUntilBlocked(Play.RIGHT));
        assertEquals(7, Play.hero().luck);
    }

    @Test
    public void theOldManWandersInsideHisBox() throws Exception {
        Play.newGame();
        PlayerData oldMan = Play.sprite("老者");
        int x = oldMan.level, y = oldMan.exp;
        Play.waitFor("the old man to move", () -> oldMan.level != x || oldMan.exp != y);
        for (int i = 0; i < 20; i++) {
            assertTrue(oldMan.level >= 40 && oldMan.level <= 88 && oldMan.exp >= 256 && oldMan.exp <= 280);
            Thread.sleep(50);
        }
        assertNotEquals(0, oldMan.rage);
    }
}
