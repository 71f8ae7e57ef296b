/*
 * Tests battle rules by calling a BattleScreen's onKey and checkBattleEnd directly, without the
 * game loop, and reads its private cursor, phase, enemies and log through Play.field. Before each
 * test, aBanditFight starts a new game, empties the bag and the skills, sets the script state the
 * tests expect while a fight is on, and builds a fresh battle. The tests cover the damage formula,
 * fleeing, medicine and skills, buying, the rewards of a win, defeat, and a random fight against a
 * map sprite.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import org.junit.Before;
import org.junit.Test;

public class BattleRulesTest {
    /**
     * Raw key codes, passed straight to onKey.
     */
    static final int F1 = 16, F2 = 17, OK = 15, RIGHT = 12;
    GameScreen screen;
    Hero hero;
    BattleScreen battle;

    @Before
    public void aBanditFight() throws Exception {
        Play.start();
        screen = new GameScreen();
        screen.startGame();
        // 2 is the script state while the fight is on; the flee test expects it to become 1 once
        // the fight ends and the script resumes.
        GameState.state = 2;
        ItemBag.getInstance();
        ItemBag.clearItems();
        SkillStore.reset();
        hero = Play.hero();
        hero.stats.dodge = 100;
        battle = new BattleScreen(screen, 1, 1, -1, -1, -1, -1);
    }

    /**
     * Presses right until the battle's cursor field shows the wanted action, then confirms it.
     * Action numbers: 0 attack, 1 skill, 2 item, 3 shop, 4 flee.
     */
    void choose(int action) throws Exception {
        while ((Integer) Play.field(battle, "cursor") != action) {
            battle.onKey(RIGHT);
        }
        battle.onKey(OK);
    }

    Role bandit() throws Exception {
        return ((Role[]) Play.field(battle, "enemies"))[0];
    }

    boolean said(String text) throws Exception {
        return ((Vector) Play.field(battle, "log")).contains(text);
    }

    /**
     * Traced from the first case: 100 attack less half of 20 defense gives 90. With 10 attack
     * against 100 defense the result would be negative, so it is raised to the floor of 1.
     */
    @Test
    public void damageIsAttackLessHalfDefenseAtLeastOneUnlessDodgedAndCritsAddMore() {
        assertEquals(90, BattleScreen.damage(100, 20, 5, 10, 50, 50, 50));
        assertEquals("the floor", 1, BattleScreen.damage(10, 100, 5, 10, 50, 50, 50));
        assertEquals("dodged", 0, BattleScreen.damage(100, 20, 5, 10, 50, 4, 0));
        assertEquals("a crit with a 50% bonus", 225, BattleScreen.damage(100, 20, 5, 10, 50, 5, 9));
    }

    /**
     * At agility -100 the flee fails, the enemy's turn runs, and phase is back at 0. At agility
     * 100 a plain OK retries, because the cursor is still on flee.
     */
    @Test
    public void fleeingFailsOrEndsTheFightAndTheScriptGoesOn() throws Exception {
        hero.stats.agility = -100;
        choose(4);
        assertTrue(said("逃跑失败"));
        assertEquals("the bandit's turn came and went", 0, Play.field(battle, "phase"));
        hero.stats.agility = 100;
        battle.onKey(OK);
        assertTrue(said("逃跑成功"));
        // While the result message is up, checkBattleEnd keeps screen state 17. Only after OK
        // closes the message does it return to the map, state 1, and let the script go on.
        GameScreen.screenState = 17;
        battle.checkBattleEnd();
        assertEquals(17, GameScreen.screenState);
        battle.onKey(OK);
        battle.checkBattleEnd();
        assertEquals(1, GameScreen.screenState);
        assertEquals("the script resumes", 1, GameState.state);
    }

    /**
     * The medicine raises hp from 10 to 60, a gain of 50, and uses up the bag's only one, so the
     * second try logs the no-medicine message. F2 then leaves the item menu before the skill test.
     */
    @Test
    public void itemsHealAndSkillsCostMpAndHitHard() throws Exception {
        ItemBag.getInstance().addItem(1, 0, 1);
        hero.stats.hp = 10;
        choose(2);
        battle.onKey(OK);
        assertEquals(60, hero.stats.hp);
        assertEquals(0, ItemBag.findByKind(1).size());
        choose(2);
        battle.onKey(OK);
        assertTrue(said("没有药材"));
        battle.onKey(F2);

        SkillStore.getInstance().addSkill(0, 1);
        choose(1);
        battle.onKey(OK);
        battle.onKey(OK);
        // Skill 0 at level 1 takes 10 of the hero's 100 mp. By the message below, 110% of 100 is
        // 110, less 10 is 100, and the bandit's 120 hp falls to 20.
        assertEquals(90, hero.stats.mp);
        assertEquals("110% of 100 less 10", 20, bandit().hp);
        // With 5 mp left, the 10 mp skill is refused and logs the message that energy is too low.
        hero.stats.mp = 5;
        battle.onKey(OK);
        battle.onKey(OK);
        assertTrue(said("精力不足"));
    }

    /**
     * Medicine costs 30. At 20 gold the buy is refused with a message naming the price. At exactly
     * 30 the repeated OK buys one and leaves 0.
     */
    @Test
    public void theShopSellsMedicineOnlyForEnoughMoney() throws Exception {
        hero.stats.gold = 20;
        choose(3);
        battle.onKey(OK);
        assertTrue(said("金钱不足,需要30"));
        assertEquals(0, ItemBag.findByKind(1).size());
        hero.stats.gold = 30;
        battle.onKey(OK);
        assertEquals(0, hero.stats.gold);
        assertEquals(1, ItemBag.findByKind(1).size());
    }

    /**
     * Attack 1000 makes the bandit fall within a few hits. The win pays 60 exp and 20 gold and
     * raises the hero to level 2, where max hp is 107 (as getMaxHp(2) gives) and hp is refilled to
     * it.
     */
    @Test
    public void aWinPaysExpAndMoneyAndLevelsUp() throws Exception {
        hero.stats.exp = 300;
        hero.stats.attack = 1000;
        int gold = hero.stats.gold;
        choose(0);
        battle.onKey(OK);
        while (bandit().hp > 0) {
            choose(0);
            battle.onKey(OK);
        }
        battle.checkBattleEnd();
        assertEquals(360, hero.stats.exp);
        assertEquals(gold + 20, hero.stats.gold);
        assertEquals(2, hero.stats.level);
        assertEquals(107, hero.stats.maxHp);
        assertEquals(107, hero.stats.hp);
        assertEquals(hero.getAttack(2), hero.stats.attack);
    }

    /**
     * With the only hero at 0 hp, checkBattleEnd goes straight to screen state 32, the game over
     * screen. The second half fights a sprite added to the map, which a win removes.
     */
    @Test
    public void theFightEndsInDefeatWhenNoHeroStandsAndARandomWinTakesTheMarker() throws Exception {
        hero.stats.hp = 0;
        battle.checkBattleEnd();
        assertEquals(32, GameScreen.screenState);

        hero.stats.hp = 100;
        GameScreen.addGhostFire("鬼火", 0, 10, 10, 0, 0, "", "");
        battle = new BattleScreen(screen, GameScreen.findSprite("鬼火"), 3, 3, -1, -1, -1, -1);
        hero.stats.attack = 1000;
        while (((Role[]) Play.field(battle, "enemies"))[0].hp > 0) {
            choose(0);
            battle.onKey(OK);
        }
        battle.checkBattleEnd();
        // The first checkBattleEnd shows the result; OK closes it, and the second call returns to
        // the map. The script state stays 2 because this fight was not started by the script.
        battle.onKey(OK);
        battle.checkBattleEnd();
        assertEquals(1, GameScreen.screenState);
        assertNull(GameScreen.findSprite("鬼火"));
        assertEquals("no script to resume", 2, GameState.state);
    }
}
