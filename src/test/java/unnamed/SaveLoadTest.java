/*
 * Checks the in-game system menu and a save that comes back whole. t1 walks the menu items and
 * checks their messages and screen states. t2 changes the game, saves it, wipes the static stores,
 * then loads the save from the title menu and compares each piece. t3 loads the same save from the
 * system menu, so it relies on name order and on the single save t2 made.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.handinfo.zhou.mid.ZhouYuMID;
import java.util.Vector;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveLoadTest {

    /**
     * Opens the system menu, state 18, pressing F2 first only when on the map. Six UPs reach the
     * top, then DOWN counts out the given item before OK.
     */
    static void menu(int item) throws Exception {
        if (GameScreen.screenState == 1) {
            Play.press(Play.F2);
        }
        Play.waitFor("the system menu", () -> GameScreen.screenState == 18);
        Play.press(Play.UP, 6);
        Play.press(Play.DOWN, item);
        Play.press(Play.OK);
    }

    /**
     * Returns true when the bubble messages, joined with no separator, equal the given text
     * exactly.
     */
    static boolean says(String text) throws Exception {
        Vector lines = (Vector) Play.field(GameScreen.instance, "messages");
        String shown = "";
        for (int i = 0; i < lines.size(); i++) {
            shown += lines.elementAt(i);
        }
        return shown.equals(text);
    }

    @Test
    public void t1_theSystemMenuOffersItsSixChoices() throws Exception {
        Play.newGame();
        menu(0);
        assertTrue(says("稍后开通，敬请关注！"));
        Play.dismissBubble();
        menu(2);
        assertTrue(says("目前没有游戏存档！"));
        Play.dismissBubble();
        menu(3);
        // Item 3 is the music setting, state 22: DOWN then OK turns music off, and UP then OK
        // turns it on again.
        assertEquals(22, GameScreen.screenState);
        Play.press(Play.DOWN);
        Play.press(Play.OK);
        assertFalse("关", MusicPlayer.getInstance().isEnabled());
        menu(3);
        Play.press(Play.UP);
        Play.press(Play.OK);
        assertTrue("开", MusicPlayer.getInstance().isEnabled());
        menu(4);
        // Item 4 opens a paged view, state 23, with more than one page; RIGHT moves pageIndex to
        // 2.
        assertEquals(23, GameScreen.screenState);
        assertTrue((Integer) Play.field(GameScreen.instance, "pageCount") > 1);
        Play.press(Play.RIGHT);
        assertEquals(2, Play.field(GameScreen.instance, "pageIndex"));
        Play.press(Play.F2);
        Play.press(Play.F2);
        assertEquals(1, GameScreen.screenState);
    }

    @Test
    public void t2_aSavedGameComesBackWholeThroughContinue() throws Exception {
        Play.recruitQiaoYing();
        Play.walkTo(Play.RIGHT, 264);
        Play.walkUntilBlocked(Play.UP);
        Play.press(Play.OK);
        // OK opens the chest, and its message is over once the map is back and the script has
        // stopped.
        Play.waitFor("the chest's message", () -> GameScreen.screenState == 1 && GameState.state == 2);
        Hero hero = Play.hero();
        // These values are set by hand, so the loaded hero has known numbers to match.
        hero.stats.hp = 77;
        hero.stats.fame = 9;
        hero.equipment[0] = new DataRef(0, 0);
        int x = hero.x, y = hero.y, gold = hero.stats.gold;
        // Byte snapshots of the bag, quests and skills are taken before saving and compared with
        // the loaded ones below.
        byte[] bag = ItemBag.serialize();
        byte[] quests = QuestLog.getInstance().toBytes();
        byte[] skills = SkillStore.getInstance().serialize();

        // Item 1 opens the save screen, state 20, where OK saves; item 5 returns to the title
        // screen.
        menu(1);
        assertEquals(20, GameScreen.screenState);
        Play.press(Play.OK);
        assertTrue(says("游戏保存成功！"));
        Play.dismissBubble();
        menu(5);
        Play.waitFor("the title menu", () -> Play.screen() instanceof MainMenuScreen);
        // Every static store, the variables and the track are cleared, so anything the load shows
        // can only come from the save.
        ItemBag.clearItems();
        QuestLog.getInstance().clear();
        SkillStore.reset();
        Registry.entries.clear();
        MusicPlayer.getInstance().setTrack("");

        // On the title menu, one RIGHT after six LEFTs reaches the item that lists the saves,
        // state 7, and OK loads the first save.
        Play.press(Play.LEFT, 6);
        Play.press(Play.RIGHT);
        Play.press(Play.OK);
        assertEquals("the list of saves", 7, MainMenuScreen.state);
        Play.press(Play.OK);
        Play.waitFor("the map", () -> GameScreen.screenState == 1);
        Hero back = Play.hero();
        // Loading builds a new Hero object, so each field is checked one by one.
        assertNotSame(hero, back);
        assertEquals(x, back.x);
        assertEquals(y, back.y);
        assertEquals(77, back.stats.hp);
        assertEquals(9, back.stats.fame);
        assertEquals(gold, back.stats.gold);
        assertEquals("青铜剑", back.equipment[0].getName());
        assertEquals(2, GameScreen.instance.getPartyHeroes().size());
        // ISO-8859-1 maps each byte to one char, so equal strings mean equal bytes.
        assertEquals(new String(bag, "ISO-8859-1"), new String(ItemBag.serialize(), "ISO-8859-1"));
        assertEquals(new String(quests, "UTF-8"), new String(QuestLog.getInstance().toBytes(), "UTF-8"));
        assertEquals(new String(skills, "ISO-8859-1"), new String(SkillStore.getInstance().serialize(), "ISO-8859-1"));
        assertEquals(1, Registry.lookupVariable("met"));
        assertEquals("/music/wujun.mid", MusicPlayer.getInstance().getTrack());
        // Besides the hero, the load restores the chest's state, the town sprites, the map path,
        // the trigger scripts and the wall at (8, 100).
        assertEquals("the opened chest stays open", 4, Play.sprite("宝箱一").direction);
        assertTrue(Play.sprite("商人") != null && Play.sprite("老者") != null);
        assertEquals("/map/wujun.map", GameState.mapPath);
        assertEquals("the map's triggers", "/script/well.txt", TextBuffer.get((byte) 2));
        assertTrue(ZhouYuMID.instance.map.isBlocked(8, 100) == -1);
    }

    @Test
    public void t3_aSaveLoadsFromTheSystemMenuToo() throws Exception {
        // Moving the hero away means that an x of 264 after loading shows the save was read.
        Play.hero().x = 40;
        menu(2);
        // With a save present, item 2 lists the saved labels, state 34, holding one save time,
        // where t1 got only a message.
        assertEquals("the saved labels", 34, GameScreen.screenState);
        assertEquals(1, ((Vector) Play.field(GameScreen.instance, "saveTimes")).size());
        Play.press(Play.OK);
        Play.waitFor("the map", () -> GameScreen.screenState == 1);
        assertEquals(264, Play.hero().x);
    }
}
