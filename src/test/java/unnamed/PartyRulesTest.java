/*
 * Checks party rules without running the game loop: equipment bonuses, hero and enemy growth, the
 * bag's stacking and gear fitting, skill stages and the store's limits, and the quest log's tabs.
 * Play.start is called once for the class so the game's data is loaded.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Method;
import java.util.Vector;
import org.junit.BeforeClass;
import org.junit.Test;

public class PartyRulesTest {

    @BeforeClass
    public static void host() throws Exception {
        Play.start();
    }

    /**
     * applyEquipStats is private in GameScreen, so it is called by reflection; mode 1 puts an
     * item's bonuses on, mode 2 takes them off.
     */
    static void applyEquip(Hero hero, DataRef item, int mode) throws Exception {
        Method apply = GameScreen.class.getDeclaredMethod("applyEquipStats", Hero.class, DataRef.class, int.class);
        apply.setAccessible(true);
        apply.invoke(null, hero, item, mode);
    }

    /**
     * The pendant, kind 4 id 0, gives 5 wisdom and 3 intelligence. Taking it off brings wisdom
     * back to 0. Taking off a sword that was never worn leaves strength at 0 instead of going
     * negative.
     */
    @Test
    public void equipmentBonusesGoOnAndComeOffButNeverBelowZero() throws Exception {
        Hero hero = new Hero(0);
        DataRef pendant = new DataRef(4, 0);
        applyEquip(hero, pendant, 1);
        assertEquals(5, hero.stats.wisdom);
        assertEquals(3, hero.stats.intelligence);
        applyEquip(hero, pendant, 2);
        assertEquals(0, hero.stats.wisdom);
        applyEquip(hero, new DataRef(0, 0), 2);
        assertEquals("taking off what was never on", 0, hero.stats.strength);
    }

    /**
     * Hero 0 starts at level 1 with 100 max hp and full hp and mp; at level 2 max hp is 107. The
     * exp needed rises 100, 343, 829, 1315, steps of 243, 486 and 486. The bandit, Role 1, at
     * level 1 has 30 attack and 120 hp, and Role.create with id -1 gives null.
     */
    @Test
    public void heroesGrowByTheirLevelSeries() {
        Hero hero = new Hero(0);
        assertEquals(1, hero.stats.level);
        assertEquals(100, hero.stats.maxHp);
        assertEquals("a new hero starts whole", hero.stats.maxHp, hero.stats.hp);
        assertEquals(hero.stats.magic, hero.stats.mp);
        assertEquals(107, hero.getMaxHp(2));
        assertEquals(100, hero.getExpRequired(1));
        assertEquals(343, hero.getExpRequired(2));
        assertEquals(829, hero.getExpRequired(3));
        assertEquals(1315, hero.getExpRequired(4));
        assertEquals("only 周瑜 dodges at first", 0, new Hero(1).stats.dodge);
        Role bandit = Role.create(1, 1);
        assertEquals("山贼", bandit.name);
        assertEquals("level 1 rates are 100%", 30, bandit.attack);
        assertEquals(120, bandit.maxHp);
        assertNull(Role.create(-1, 1));
    }

    /**
     * Adding 2 and then 1 of the same kind and id makes one stack of 3. Removing 5 from it removes
     * the whole stack. Of the four kind 0 items, heroes 0 and 3 can use the same two in slot 0,
     * hero 1 gets the bow, and any hero can use the one item in slot 1.
     */
    @Test
    public void theBagStacksAndFitsGearToHeroAndSlot() {
        ItemBag bag = ItemBag.getInstance();
        ItemBag.clearItems();
        bag.addItem(1, 0, 2);
        bag.addItem(1, 0, 1);
        assertEquals(1, ItemBag.getItems().size());
        assertEquals(3, ((DataRef) ItemBag.getItems().elementAt(0)).getCount());
        bag.removeItem(1, 0, 5);
        assertEquals("taking more than there is empties the stack", 0, ItemBag.getItems().size());

        bag.addItem(0, 0, 1);
        bag.addItem(0, 5, 1);
        bag.addItem(0, 6, 1);
        bag.addItem(0, 1, 1);
        assertEquals("周瑜's swords", 2, ItemBag.findUsableItems(0, 0).size());
        assertEquals("孙策 shares them", 2, ItemBag.findUsableItems(3, 0).size());
        assertEquals("乔莹's bow", "柳木弓", ((DataRef) ItemBag.findUsableItems(1, 0).elementAt(0)).getName());
        assertEquals("everyone's helmet", 1, ItemBag.findUsableItems(2, 1).size());
        // findBestItem respects the hero's level: level 2 gets the bronze sword, level 3 the steel
        // one, and a slot with nothing in it gives null.
        assertEquals("青铜剑", bag.findBestItem(0, 0, 2).getName());
        assertEquals("the best a level 3 hero may hold", "精钢剑", bag.findBestItem(0, 0, 3).getName());
        assertNull(bag.findBestItem(0, 2, 3));
    }

    /**
     * The wisdom needed is the table value times (level - 1), so skill 0 needs 0, 5 and 10 at
     * levels 1 to 3. Each level adds the damage growth to the damage. The level 3 skill is at
     * stage 3.
     */
    @Test
    public void skillsHaveThreeStagesAndAskMoreWisdomEachTime() {
        Skill first = new Skill(1, 0);
        assertEquals("惊鸿一枪", first.getName());
        assertEquals(0, first.getRequiredWisdom());
        assertEquals(5, new Skill(2, 0).getRequiredWisdom());
        assertEquals(10, new Skill(3, 0).getRequiredWisdom());
        assertEquals(3, new Skill(3, 0).getStage());
        assertEquals(first.getDamage() + first.getDamageGrowth(), new Skill(2, 0).getDamage());
        SkillStore.reset();
        SkillStore skills = SkillStore.getInstance();
        // The second add of the same skill is dropped. Learning ids 1 to 19 for hero 2 stops at
        // twelve skills. removeSkill with the matching id and level leaves hero 0 with none.
        skills.addSkill(0, 1);
        skills.addSkill(0, 1);
        assertEquals("no skill twice", 1, skills.skillsOf(0).size());
        for (int id = 1; id < 20; id++) {
            skills.learnSkill(2, id);
        }
        assertEquals("twelve at most", 12, skills.skillsOf(2).size());
        skills.removeSkill(0, 1);
        assertEquals(0, skills.skillsOf(0).size());
    }

    /**
     * Saving an entry again with the same id updates it in place: it stays one entry on its tab,
     * gets the new comment and becomes status 1, done. Each of the other entries appears on its
     * own tab.
     */
    @Test
    public void questsAreFilteredByTabAndFinishedBySavingThemAgain() {
        QuestLog log = QuestLog.getInstance();
        log.clear();
        log.saveEntry(1, "城外鬼火", 0, "去城外查看。");
        log.saveEntry(2, "黄巾之乱", 2, "击败黄巾头目。");
        log.saveEntry(3, "井边兵书", 1, "读兵书。");
        Vector story = log.getEntriesByType(0);
        assertEquals(1, story.size());
        assertEquals(0, ((QuestTask) story.elementAt(0)).getStatus());
        log.saveEntry(1, "城外鬼火", 0, "鬼火已除。");
        assertEquals(1, log.getEntriesByType(0).size());
        assertEquals("done", 1, ((QuestTask) log.getEntriesByType(0).elementAt(0)).getStatus());
        assertEquals("鬼火已除。", ((QuestTask) log.getEntriesByType(0).elementAt(0)).getComment());
        assertEquals(1, log.getEntriesByType(2).size());
    }
}
