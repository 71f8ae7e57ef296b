/*
 * Drives the party menu through its six tabs by pressing keys in the running game, and checks the
 * hero, bag, skill and quest state each press leaves behind. All methods share one game session
 * and run in name order, so each starts where the last one stopped. t1 recruits 乔莹, t2 equips from
 * the bag, and t3 uses, reads and sells bag items. t4 then levels, forgets and teaches skills, t5
 * picks who fights and t6 lists quests. Each method ends with F2 presses that leave the menu, so
 * the next one can reopen it with F1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * NAME_ASCENDING keeps the t1 to t6 order, because each later method relies on what earlier ones
 * left, such as the second party member recruited in t1.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PartyTest {
    /**
     * These are the character codes of the '0' and '*' keys, passed to Play.press as key codes
     * alongside the negative soft-key constants.
     */
    static final int ZERO = '0', STAR = '*';

    /**
     * Returns the party member at the given position in the game screen's party list; position 1
     * is the member recruited in t1.
     */
    static Hero hero(int index) {
        return (Hero) GameScreen.instance.getPartyHeroes().elementAt(index);
    }

    @Test
    public void t1_statusShowsBarsPerHeroAndTheSixAttributes() throws Exception {
        Play.recruitQiaoYing();
        Play.openTab(0);
        // Tab 0 opens screen state 6, whose bar maxima come from the shown member: maxLife from
        // his maxHp and, once RIGHT moves heroIndex to 1, maxEnergy from that member's magic.
        assertEquals(6, GameScreen.screenState);
        assertEquals(Play.hero().stats.maxHp, Play.field(GameScreen.instance, "maxLife"));
        assertEquals(343, Play.field(GameScreen.instance, "maxExp"));
        Play.press(Play.RIGHT);
        assertEquals(1, Play.field(GameScreen.instance, "heroIndex"));
        assertEquals(hero(1).stats.magic, Play.field(GameScreen.instance, "maxEnergy"));
        // F1 opens the detail view, state 5. The F2, LEFT, F2, F2 that follow leave it and the
        // menu and must end on the map, state 1.
        Play.press(Play.F1);
        assertEquals("详细", 5, GameScreen.screenState);
        Play.press(Play.F2);
        Play.press(Play.LEFT);
        Play.press(Play.F2);
        Play.press(Play.F2);
        assertEquals(1, GameScreen.screenState);
    }

    @Test
    public void t2_equipmentPutsOnTakesOffAndPicksTheBest() throws Exception {
        Hero hero = Play.hero();
        Play.openTab(1);
        assertEquals(7, GameScreen.screenState);
        // Two OKs pick a slot and reach the list of fitting gear, state 9. A third OK shows that
        // item's details, state 10, where F1 puts it on.
        Play.press(Play.OK);
        Play.press(Play.OK);
        assertEquals("the gear that fits hand and hero", 9, GameScreen.screenState);
        Play.press(Play.OK);
        assertEquals("its details", 10, GameScreen.screenState);
        Play.press(Play.F1);
        assertEquals("青铜剑", hero.equipment[0].getName());
        assertEquals(5, hero.stats.strength);
        // Putting on the sword takes it out of the bag, so the boots are the only kind-0 item
        // left.
        assertEquals("the boots are left in the bag", 1, ItemBag.findByKind(0).size());
        Play.press(Play.OK);
        Play.press(Play.DOWN);
        Play.press(Play.OK);
        // Taking the sword off clears slot 0, drops strength back to 0 and returns the sword to
        // the bag, giving two kind-0 items.
        assertNull("卸下", hero.equipment[0]);
        assertEquals(0, hero.stats.strength);
        assertEquals(2, ItemBag.findByKind(0).size());
        // The next slot holds nothing, so taking off only adds a bubble message, and that bubble
        // must be dismissed before the next key counts.
        Play.press(Play.DOWN);
        Play.press(Play.OK);
        Play.press(Play.OK);
        assertTrue("nothing to take off says so", ((java.util.Vector) Play.field(GameScreen.instance, "messages")).size() > 0);
        Play.dismissBubble();
        int dodge = hero.stats.dodge;
        // The '*' key fills the slots with the best gear at hand, the sword in slot 0 and the
        // boots in slot 3, which raises dodge by 2.
        Play.press(STAR);
        assertEquals("青铜剑", hero.equipment[0].getName());
        assertEquals("布靴", hero.equipment[3].getName());
        assertEquals(dodge + 2, hero.stats.dodge);
        // '0' moves heroIndex to 1; the second press comes before the two F2 presses that leave
        // the menu.
        Play.press(ZERO);
        assertEquals(1, Play.field(GameScreen.instance, "heroIndex"));
        Play.press(ZERO);
        Play.press(Play.F2);
        Play.press(Play.F2);
    }

    @Test
    public void t3_theBagUsesEquipsReadsAndSells() throws Exception {
        Hero hero = Play.hero();
        // Low hp leaves room for the medicine to heal. By the assertion's own message, 30% of a
        // 100 cap plus 20 is 50, taking hp from 10 to 60.
        hero.stats.hp = 10;
        Play.openTab(2);
        assertEquals(12, GameScreen.screenState);
        Play.press(Play.RIGHT);
        Play.press(Play.DOWN);
        Play.press(Play.OK);
        // OK on a bag entry fills actionLabels, whose first label is 使用; three UPs bring the
        // cursor back to it before OK.
        assertEquals("使用", ((String[]) Play.field(GameScreen.instance, "actionLabels"))[0]);
        Play.press(Play.UP, 3);
        Play.press(Play.OK);
        // Using the item sets the static actionPending flag while a party member is picked, and
        // the next OK gives the item to the selected member.
        assertTrue("who takes it", (Boolean) Play.staticField(GameScreen.class, "actionPending"));
        Play.press(Play.OK);
        assertEquals("30% of 100 and 20 more", 60, hero.stats.hp);
        // From 90, another medicine would pass the cap, so hp has to stop at maxHp.
        hero.stats.hp = 90;
        Play.dismissBubble();
        Play.press(Play.DOWN);
        Play.press(Play.OK);
        Play.press(Play.OK);
        Play.press(Play.OK);
        assertEquals("never past the cap", hero.stats.maxHp, hero.stats.hp);
        Play.dismissBubble();

        // The entry reached by RIGHT and DOWN, read with three OKs, raises fame to 5 and wisdom to
        // 10 and gives hero 0 a second skill.
        Play.press(Play.RIGHT);
        Play.press(Play.DOWN);
        Play.press(Play.OK);
        Play.press(Play.OK);
        Play.press(Play.OK);
        assertEquals(5, hero.stats.fame);
        assertEquals(10, hero.stats.wisdom);
        assertEquals("the book's skill", 2, SkillStore.getInstance().skillsOf(0).size());
        Play.dismissBubble();

        // LEFT and DOWN reach a kind-1 item. Selling it through the second action adds its price
        // of 15 gold and leaves no kind-1 item in the bag.
        Play.press(Play.LEFT);
        Play.press(Play.DOWN);
        int gold = hero.stats.gold;
        Play.press(Play.OK);
        Play.press(Play.DOWN);
        Play.press(Play.OK);
        assertEquals("sold for its price", gold + 15, hero.stats.gold);
        assertEquals(0, ItemBag.findByKind(1).size());
        Play.press(Play.F2);
        Play.press(Play.F2);
    }

    /**
     * Finds a hero's skill by id with a linear search of SkillStore's list, returning null when it
     * is absent; that null is how a forgotten skill is detected.
     */
    static Skill skill(int hero, int id) {
        java.util.Vector skills = SkillStore.getInstance().skillsOf(hero);
        for (int i = 0; i < skills.size(); i++) {
            if (((Skill) skills.elementAt(i)).getId() == id) {
                return (Skill) skills.elementAt(i);
            }
        }
        return null;
    }

    /** Opens the selected entry's action menu and picks the given action. */
    static void choose(int action) throws Exception {
        // Three UPs move the cursor back to the first action, so the DOWN presses count from
        // action 0.
        Play.press(Play.OK);
        Play.press(Play.UP, 3);
        Play.press(Play.DOWN, action);
        Play.press(Play.OK);
    }

    @Test
    public void t4_skillsRiseWithWisdomUpToTheTopAndAreForgottenAndTaught() throws Exception {
        // Tab 3 shows skills, state 16. Action 0 raises skill 0 of hero 0 by one level per use,
        // first to 2 and then to 3, and a further use at 3 leaves it there.
        Play.openTab(3);
        assertEquals(16, GameScreen.screenState);
        Play.press(Play.DOWN);
        choose(0);
        assertEquals("领悟 with wisdom 10 of 5", 2, skill(0, 0).getLevel());
        Play.dismissBubble();
        Play.press(Play.RIGHT);
        choose(0);
        assertEquals(3, skill(0, 0).getLevel());
        Play.dismissBubble();
        choose(0);
        assertEquals("the top stage", 3, skill(0, 0).getLevel());
        Play.dismissBubble();

        // Action 1 forgets skill 1, so skill() no longer finds it.
        Play.press(Play.LEFT);
        choose(1);
        assertNull("忘却", skill(0, 1));

        // Action 2 teaches a skill. Aimed at the hero himself with LEFT it is refused and his list
        // keeps one skill; aimed with RIGHT at member 1, she gets skill 0 at level 1.
        choose(2);
        Play.press(Play.LEFT);
        Play.press(Play.OK);
        assertEquals("not to himself", 1, SkillStore.getInstance().skillsOf(0).size());
        Play.dismissBubble();
        choose(2);
        Play.press(Play.RIGHT);
        Play.press(Play.OK);
        assertEquals("传授 to 乔莹", 1, skill(1, 0).getLevel());
        Play.dismissBubble();
        Play.press(Play.F2);
        Play.press(Play.F2);
    }

    @Test
    public void t5_theTeamChoosesWhoFightsButZhouYuStays() throws Exception {
        // Tab 4, state 25, sets who fights. OK on the first member leaves him active, OK on member
        // 1 makes her active, and a second OK turns her back.
        Play.openTab(4);
        assertEquals(25, GameScreen.screenState);
        Play.press(Play.OK);
        assertTrue(Play.hero().active);
        Play.press(Play.DOWN);
        Play.press(Play.OK);
        assertTrue("出战", hero(1).active);
        Play.press(Play.OK);
        assertFalse("支援", hero(1).active);
        Play.press(Play.F2);
        Play.press(Play.F2);
    }

    @Test
    public void t6_questsAreListedByTabWithTheirDetails() throws Exception {
        // Tab 5, state 24, lists quests by tab. OK on the single entry opens its details, state
        // 31; after RIGHT switches tabs, OK finds nothing and the screen stays at 24.
        Play.openTab(5);
        assertEquals(24, GameScreen.screenState);
        Play.press(Play.OK);
        assertEquals("the quest from 乔莹", 31, GameScreen.screenState);
        Play.press(Play.F2);
        Play.press(Play.RIGHT);
        Play.press(Play.OK);
        assertEquals("no 支线 quest yet", 24, GameScreen.screenState);
        Play.press(Play.F2);
        Play.press(Play.F2);
        assertEquals(1, GameScreen.screenState);
    }
}
