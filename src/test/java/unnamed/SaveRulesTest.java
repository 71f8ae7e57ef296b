/*
 * Round-trips the quest log, skills, variables and bag through their byte forms directly, and
 * checks what each does with a null or truncated record. Play.start in host gives these static
 * calls a running game. The methods share static stores, and each clears what it uses first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import org.junit.BeforeClass;
import org.junit.Test;

public class SaveRulesTest {

    @BeforeClass
    public static void host() throws Exception {
        Play.start();
    }

    /**
     * Drops the last three bytes, so the final record in the data is incomplete.
     */
    static byte[] cut(byte[] data) {
        return Arrays.copyOf(data, data.length - 3);
    }

    @Test
    public void questsAndSkillsComeBackWholeAndMissingOrShortRecordsLeaveWhatWasRead() {
        QuestLog log = QuestLog.getInstance();
        log.clear();
        // Id 1 is saved twice with type 0, then id 2 with type 1. After the round trip the type-0
        // entry reads status 1 and the type-1 entry keeps its comment.
        log.saveEntry(1, "城外鬼火", 0, "去城外查看。");
        log.saveEntry(1, "城外鬼火", 0, "鬼火已除。");
        log.saveEntry(2, "井边兵书", 1, "读兵书。");
        byte[] quests = log.toBytes();
        log.clear();
        log.load(quests);
        assertEquals(1, ((QuestTask) log.getEntriesByType(0).elementAt(0)).getStatus());
        assertEquals("读兵书。", ((QuestTask) log.getEntriesByType(1).elementAt(0)).getComment());
        // A cut record keeps the entries read before the cut, meaning the whole type-0 entry and
        // not the broken type-1 one; null then clears the log.
        log.load(cut(quests));
        assertEquals("the whole first entry", 1, log.getEntriesByType(0).size());
        assertEquals(0, log.getEntriesByType(1).size());
        log.load(null);
        assertEquals(0, log.getEntriesByType(0).size());

        SkillStore skills = SkillStore.getInstance();
        SkillStore.reset();
        // Hero 0 gets skill 3 added at level 3 and hero 1 learns skill 0. Both come back after the
        // round trip, and null again empties the store.
        skills.addSkill(0, 3);
        skills.learnSkill(1, 0);
        byte[] data = skills.serialize();
        SkillStore.reset();
        skills.load(data);
        assertEquals(3, ((Skill) skills.skillsOf(0).elementAt(0)).getLevel());
        assertEquals("the taught copy stays with 乔莹", 1, skills.skillsOf(1).size());
        skills.load(null);
        assertEquals(0, skills.skillsOf(0).size());
    }

    @Test
    public void variablesTheMapAndItsTriggersComeBack() {
        Registry.entries.clear();
        Registry.setVariable("met", 1);
        GameState.mapPath = "/map/wujun.map";
        GameState.objectScriptPath = "/map/wujun.obj";
        TextBuffer.clear();
        TextBuffer.add("/script/gate.txt");
        TextBuffer.add("/script/well.txt");
        // The snapshot carries the variables, both map paths and the trigger script list. After
        // apply, trigger 2 is the second script added.
        byte[] data = Registry.snapshot();
        Registry.entries.clear();
        TextBuffer.clear();
        GameState.mapPath = "";
        Registry.apply(data);
        assertEquals(1, Registry.lookupVariable("met"));
        assertEquals("/map/wujun.map", GameState.mapPath);
        assertEquals("/map/wujun.obj", GameState.objectScriptPath);
        assertEquals("/script/well.txt", TextBuffer.get((byte) 2));
        // Applying null clears the variables, unlike the bag below.
        Registry.apply(null);
        assertEquals("a missing record leaves no variables", 0, Registry.entries.size());
    }

    @Test
    public void theBagComesBackAndAMissingRecordKeepsIt() {
        ItemBag bag = ItemBag.getInstance();
        ItemBag.clearItems();
        bag.addItem(1, 0, 3);
        bag.addItem(0, 5, 1);
        byte[] data = ItemBag.serialize();
        // The expected length is written as 4 bytes plus 12 per item, which is 28 for these two
        // items.
        assertEquals(4 + 2 * 12, data.length);
        ItemBag.clearItems();
        bag.deserialize(data);
        assertEquals(3, ((DataRef) ItemBag.findByKind(1).elementAt(0)).getCount());
        // A null record leaves the bag as it was, while a cut record keeps only the whole first
        // item.
        bag.deserialize(null);
        assertEquals(2, ItemBag.getItems().size());
        bag.deserialize(cut(data));
        assertEquals("only the whole first item", 1, ItemBag.getItems().size());
    }

    @Test
    public void loadingAStoreThatIsNotThereLeavesTheGameAsItWas() throws Exception {
        // Builds a fresh GameScreen with a started game. Loading a store name that does not exist
        // leaves the same hero and a screen instance, and loadRecord on that name gives null.
        GameScreen screen = new GameScreen();
        screen.startGame();
        Hero hero = Play.hero();
        screen.loadGame("hi没有这个存档");
        assertEquals(hero, Play.hero());
        assertNotNull(GameScreen.instance);
        assertNull(DataRef.loadRecord("hi没有这个存档", 1));
    }
}
