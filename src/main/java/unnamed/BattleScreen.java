/*
 * Runs one battle of up to three enemies against up to three heroes, driven by onKey for input,
 * checkBattleEnd once per frame and paint for drawing. The phase field is a small state machine:
 * COMMAND picks an action, SKILL, ITEM and SHOP browse lists with listCursor, TARGET picks an
 * enemy, and WON or FLED wait for a confirm key that sets finished. Each hero action ends through
 * endTurn, which moves turn to the next living fighter slot; when none is left, enemyRound lets
 * each living enemy strike, refills fallen slots and starts again from slot 0. Hero stats are
 * changed in place, so hp, mp, exp and gold carry over after the battle.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.handinfo.zhou.mid.ZhouYuMID;

/**
 * The turn-based battle. Each fighting hero in turn chooses one of six actions: attack, skill,
 * item, battle shop, flee or auto attack; then every enemy strikes a fighting hero. A fallen
 * fighter is replaced by a supporter. Victory gives exp and money; defeat ends the game.
 */
public final class BattleScreen {
    private static final String[] actions = {"攻击", "技能", "道具", "商店", "逃跑", "自动"};
    /**
     * Values of phase: COMMAND, TARGET, SKILL, ITEM and SHOP take input, while WON and FLED only
     * wait for a confirm key.
     */
    private static final int COMMAND = 0, TARGET = 1, SKILL = 2, ITEM = 3, SHOP = 4, WON = 5, FLED = 6;
    /**
     * Set only by the second constructor; when it is non-null its sprite is removed after a
     * victory and GameState.state is left unchanged.
     */
    private PlayerData trigger;
    private Role[] enemies = new Role[3];
    private Vector party;
    /**
     * The three battle slots that turn indexes. A slot may keep a fallen hero when no supporter
     * can replace him; such a hero is skipped by turns and drawn with sprite cell 2.
     */
    private Hero[] fighters = new Hero[3];
    private int turn = 0;
    private int phase = COMMAND;
    private int cursor = 0;
    private int listCursor = 0;
    private int target = 0;
    private Skill pendingSkill = null;
    private boolean auto = false;
    private boolean finished = false;
    /**
     * Time of the last auto attack, so auto mode strikes at most once per 500 ms.
     */
    private long lastAction = 0;
    private Vector log = new Vector();
    private Image windowImage;

    public BattleScreen(GameScreen owner, int stat0, int name0, int stat1, int name1, int stat2, int name2) {
        enemies[0] = Role.create(stat0, name0);
        enemies[1] = Role.create(stat1, name1);
        enemies[2] = Role.create(stat2, name2);
        // Enemies start with full hp and with mp equal to their magic; null enemy slots are
        // skipped here and in every later loop.
        for (int i = 0; i < 3; i++) {
            if (enemies[i] != null) {
                enemies[i].hp = enemies[i].maxHp;
                enemies[i].mp = enemies[i].magic;
            }
        }
        party = owner.getPartyHeroes();
        // Every party hero gets a battle sprite, not only the fighters, because a supporter may be
        // moved into a slot later and paint then draws it.
        for (int i = 0; i < party.size(); i++) {
            Hero hero = (Hero) party.elementAt(i);
            hero.battleSprite = new Sprite("/sprite/" + Hero.heroIds[hero.id] + ".sprite", "/map/" + Hero.heroIds[hero.id] + ".png");
        }
        int slot = 0;
        // Active heroes with hp fill the slots in party order, at most three; fillFromSupport then
        // fills any empty slot with an inactive hero.
        for (int i = 0; i < party.size() && slot < 3; i++) {
            Hero hero = (Hero) party.elementAt(i);
            if (hero.active && hero.stats.hp > 0) {
                fighters[slot++] = hero;
            }
        }
        fillFromSupport();
        // Starts on the first living fighter; if there is none, nextTurn does nothing and
        // checkBattleEnd sees the defeat.
        nextTurn(0);
    }

    public BattleScreen(GameScreen owner, PlayerData trigger, int stat0, int name0, int stat1, int name1, int stat2, int name2) {
        this(owner, stat0, name0, stat1, name1, stat2, name2);
        this.trigger = trigger;
    }

    /**
     * Damage of one blow: attack less half the defense, at least 1. It misses (0) when the dodge
     * roll falls under the target's dodge, and a roll under crit adds 100% plus the crit bonus.
     */
    static int damage(int attack, int defense, int dodge, int crit, int critDamage, int dodgeRoll, int critRoll) {
        // Example: attack 30 against defense 20 gives 30 - 10 = 20, and with crit damage 20 a
        // critical hit gives 20 * 220 / 100 = 44. The rolls are passed in, so the result depends
        // only on the arguments; callers pass two rolls from ScreenDrawer.randomBelow(100).
        if (dodgeRoll < dodge) {
            return 0;
        }
        int damage = attack - defense / 2;
        if (damage < 1) {
            damage = 1;
        }
        if (critRoll < crit) {
            damage = damage * (200 + critDamage) / 100;
        }
        return damage;
    }

    /**
     * The first living fighter from slot from on; none left makes it the enemies' round.
     */
    private void nextTurn(int from) {
        // The enemies' round only starts while both sides still stand, so a won or lost battle
        // leaves phase as it was for checkBattleEnd to judge.
        for (turn = from; turn < 3; turn++) {
            if (fighters[turn] != null && fighters[turn].stats.hp > 0) {
                phase = COMMAND;
                return;
            }
        }
        if (livingFighters() > 0 && livingEnemies() > 0) {
            enemyRound();
        }
    }

    private void endTurn() {
        // With no enemy left the turn does not advance; checkBattleEnd then calls win on the next
        // frame.
        if (livingEnemies() > 0) {
            nextTurn(turn + 1);
        }
    }

    private void enemyRound() {
        for (int i = 0; i < 3; i++) {
            Role enemy = enemies[i];
            if (enemy == null || enemy.hp <= 0) {
                continue;
            }
            // Targets are collected again for each enemy because an earlier enemy in the same
            // round may have felled a fighter.
            Vector standing = new Vector();
            for (int j = 0; j < 3; j++) {
                if (fighters[j] != null && fighters[j].stats.hp > 0) {
                    standing.addElement(fighters[j]);
                }
            }
            if (standing.size() == 0) {
                break;
            }
            Hero hero = (Hero) standing.elementAt(ScreenDrawer.randomBelow(standing.size()));
            int attack = enemy.attack;
            String how = "攻击";
            // An enemy uses its skill with a 30% chance when its mp covers a positive cost; the
            // skill scales attack by skillPower percent, e.g. 30 * 120 / 100 = 36.
            if (enemy.mp >= enemy.skillCost && enemy.skillCost > 0 && ScreenDrawer.randomBelow(100) < 30) {
                enemy.mp -= enemy.skillCost;
                attack = attack * enemy.skillPower / 100;
                how = "施展绝技";
            }
            // Heroes defend with defense plus spirit and dodge with their own dodge; hp then stops
            // at 0.
            int hurt = damage(attack, hero.stats.defense + hero.stats.spirit, hero.stats.dodge, enemy.crit, enemy.critDamage,
                    ScreenDrawer.randomBelow(100), ScreenDrawer.randomBelow(100));
            hero.stats.hp = hero.stats.hp > hurt ? hero.stats.hp - hurt : 0;
            say(enemy.name + how + hero.name + (hurt == 0 ? ",被闪开了" : ",伤害" + hurt));
        }
        // Fallen fighters are replaced before the heroes' next round; if every fighter and
        // supporter is down, no new turn starts and checkBattleEnd handles the defeat.
        fillFromSupport();
        if (livingFighters() > 0) {
            nextTurn(0);
        }
    }

    /**
     * Supporters (in the party but not fighting) take the places of fallen fighters.
     */
    private void fillFromSupport() {
        // Only slots that are empty or hold a fallen hero are refilled, each by the first living
        // inactive party hero not already in a slot, so one supporter never takes two slots.
        for (int slot = 0; slot < 3; slot++) {
            if (fighters[slot] != null && fighters[slot].stats.hp > 0) {
                continue;
            }
            for (int i = 0; i < party.size(); i++) {
                Hero hero = (Hero) party.elementAt(i);
                if (!hero.active && hero.stats.hp > 0 && !fighting(hero)) {
                    fighters[slot] = hero;
                    break;
                }
            }
        }
    }

    private boolean fighting(Hero hero) {
        return fighters[0] == hero || fighters[1] == hero || fighters[2] == hero;
    }

    private int livingEnemies() {
        int count = 0;
        for (int i = 0; i < 3; i++) {
            if (enemies[i] != null && enemies[i].hp > 0) {
                count++;
            }
        }
        return count;
    }

    private int livingFighters() {
        int count = 0;
        for (int i = 0; i < 3; i++) {
            if (fighters[i] != null && fighters[i].stats.hp > 0) {
                count++;
            }
        }
        return count;
    }

    private int firstEnemy() {
        for (int i = 0; i < 3; i++) {
            if (enemies[i] != null && enemies[i].hp > 0) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The current hero strikes enemy i, with a skill or without one.
     */
    private void attack(int i, Skill skill) {
        Hero hero = fighters[turn];
        Role enemy = enemies[i];
        int hurt;
        if (skill == null) {
            // A plain attack adds strength to attack and can miss by the enemy's dodge or crit by
            // the hero's crit.
            hurt = damage(hero.stats.attack + hero.stats.strength, enemy.defense, enemy.dodge, hero.stats.crit, hero.stats.critDamage,
                    ScreenDrawer.randomBelow(100), ScreenDrawer.randomBelow(100));
            say(hero.name + "攻击" + enemy.name + (hurt == 0 ? ",被闪开了" : ",伤害" + hurt));
        } else {
            // A skill pays mp through cost and hits with attack plus intelligence times the
            // skill's damage percent; dodge and crit are passed as 0, so it never misses and never
            // crits, e.g. (40 + 20) * 125 / 100 = 75 before defense.
            hero.stats.mp -= cost(hero, skill);
            hurt = damage((hero.stats.attack + hero.stats.intelligence) * skill.getDamage() / 100, enemy.defense, 0, 0, 0, 0, 0);
            say(hero.name + "施展" + skill.getName() + ",伤害" + hurt);
        }
        enemy.hp = enemy.hp > hurt ? enemy.hp - hurt : 0;
        endTurn();
    }

    /**
     * The last three things that happened are shown.
     */
    private void say(String text) {
        log.addElement(text);
        if (log.size() > 3) {
            log.removeElementAt(0);
        }
    }

    private static int cost(Hero hero, Skill skill) {
        // Mp cost is a percentage of the hero's magic, at least 1: magic 100 with cost 10 gives
        // 10, magic 5 with cost 10 gives 0 and is raised to 1.
        int cost = hero.stats.magic * skill.getCost() / 100;
        return cost < 1 ? 1 : cost;
    }

    /**
     * Takes one medicine from the bag for the current hero: hp and mp as in the bag, capped.
     */
    private void useItem(DataRef drug) {
        Hero hero = fighters[turn];
        int maxHp = hero.getMaxHp(hero.stats.level);
        int maxMp = hero.getMaxMp(hero.stats.level);
        // The flat bonus only counts when the percent is positive. Example: max hp 200 with 30%
        // and bonus 20 restores 60 + 20 = 80, which is then capped at the max.
        hero.stats.hp += maxHp * drug.getHpPercent() / 100 + (drug.getHpPercent() > 0 ? drug.getHpBonus() : 0);
        hero.stats.mp += maxMp * drug.getMpPercent() / 100 + (drug.getMpPercent() > 0 ? drug.getMpBonus() : 0);
        if (hero.stats.hp > maxHp) {
            hero.stats.hp = maxHp;
        }
        if (hero.stats.mp > maxMp) {
            hero.stats.mp = maxMp;
        }
        // One unit of the medicine's kind and index leaves the bag, and using it takes the hero's
        // turn.
        ItemBag.getInstance().removeItem(drug.getKind(), drug.getIndex(), 1);
        say(hero.name + "服下" + drug.getName());
        endTurn();
    }

    /**
     * The battle shop sells every medicine for the main hero's money, at its buy price.
     */
    private void buy(int index) {
        // index is the medicine number, so shop rows line up with GameData.medicineNames; buying
        // does not end the turn, and the money always comes from the main hero even when another
        // hero is acting.
        DataRef drug = new DataRef(index, 1);
        Hero main = ZhouYuMID.instance.zhouyu;
        if (main.stats.gold < drug.getBuyPrice()) {
            say("金钱不足,需要" + drug.getBuyPrice());
            return;
        }
        main.stats.gold -= drug.getBuyPrice();
        ItemBag.getInstance().addItem(1, index, 1);
        say("买下" + drug.getName() + ",余钱" + main.stats.gold);
    }

    private void flee(int roll) {
        Hero hero = fighters[turn];
        // Fleeing succeeds when the roll is under 50 plus agility, e.g. agility 10 accepts rolls 0
        // to 59; failure costs the turn, and success sets FLED, which ends the battle without
        // rewards.
        if (roll < 50 + hero.stats.agility) {
            phase = FLED;
            say("逃跑成功");
        } else {
            say("逃跑失败");
            endTurn();
        }
    }

    /**
     * SKILL and ITEM sizes are read live from the skill store and the bag; any other list phase is
     * the shop, which always lists every medicine.
     */
    private int listSize() {
        if (phase == SKILL) {
            return SkillStore.getInstance().skillsOf(fighters[turn].id).size();
        } else if (phase == ITEM) {
            return ItemBag.findByKind(1).size();
        }
        return GameData.medicineNames.length;
    }

    public final boolean onKey(int key) {
        if (key == 0) {
            return false;
        }
        // After victory or flight only confirm keys count, setting finished for checkBattleEnd.
        if (phase == WON || phase == FLED) {
            if (key == 15 || key == 16) {
                finished = true;
            }
            return false;
        }
        // In auto mode key 17 turns it off; any other key still goes to the current phase.
        if (auto && key == 17) {
            auto = false;
            return false;
        }
        switch (phase) {
            case COMMAND:
                if (key == 11 || key == 13) {
                    // (cursor + 5) % 6 steps back one with wrap-around, e.g. 0 goes to 5; paint
                    // shows the six actions as two rows of three.
                    cursor = (cursor + 5) % 6;
                } else if (key == 12 || key == 14) {
                    cursor = (cursor + 1) % 6;
                } else if (key == 15 || key == 16) {
                    listCursor = 0;
                    if (cursor == 0) {
                        pendingSkill = null;
                        target = firstEnemy();
                        phase = TARGET;
                    } else if (cursor == 1) {
                        phase = SKILL;
                    } else if (cursor == 2) {
                        phase = ITEM;
                    } else if (cursor == 3) {
                        phase = SHOP;
                    } else if (cursor == 4) {
                        flee(ScreenDrawer.randomBelow(100));
                    } else {
                        auto = true;
                    }
                }
                break;
            case TARGET:
                // Moving by 2 modulo 3 is one step back; the loop passes over empty and dead enemy
                // slots.
                if (key == 11 || key == 13 || key == 12 || key == 14) {
                    int step = key == 11 || key == 13 ? 2 : 1;
                    do {
                        target = (target + step) % 3;
                    } while (enemies[target] == null || enemies[target].hp <= 0);
                } else if (key == 15 || key == 16) {
                    // pendingSkill is null for a plain attack and set when the target was chosen
                    // from the skill list.
                    attack(target, pendingSkill);
                } else if (key == 17) {
                    phase = COMMAND;
                }
                break;
            default:
                int size = listSize();
                // The skill, item and shop lists share this cursor, which stays within 0 to size -
                // 1.
                if ((key == 11 || key == 13) && listCursor > 0) {
                    listCursor--;
                } else if ((key == 12 || key == 14) && listCursor < size - 1) {
                    listCursor++;
                } else if (key == 17) {
                    phase = COMMAND;
                } else if ((key == 15 || key == 16) && size > 0) {
                    if (phase == SKILL) {
                        Skill skill = (Skill) SkillStore.getInstance().skillsOf(fighters[turn].id).elementAt(listCursor);
                        // Mp is only checked here; it is deducted when the attack is made on a
                        // chosen target.
                        if (fighters[turn].stats.mp < cost(fighters[turn], skill)) {
                            say("精力不足");
                        } else {
                            pendingSkill = skill;
                            target = firstEnemy();
                            phase = TARGET;
                        }
                    } else if (phase == ITEM) {
                        useItem((DataRef) ItemBag.findByKind(1).elementAt(listCursor));
                    } else {
                        buy(listCursor);
                    }
                } else if (key == 15 || key == 16) {
                    // Reached only with an empty list; the shop list is never empty, so the
                    // message names items or skills.
                    say(phase == ITEM ? "没有药材" : "没有技能");
                }
                break;
        }
        return false;
    }

    /**
     * Called every frame: victory pays out once, defeat ends the game, and a finished battle
     * returns to the map and lets a script that started it go on.
     */
    public final void checkBattleEnd() {
        // Auto mode attacks the first living enemy at most every 500 ms and only while a hero
        // waits for a command.
        if (auto && phase == COMMAND && livingEnemies() > 0 && System.currentTimeMillis() - lastAction > 500) {
            lastAction = System.currentTimeMillis();
            attack(firstEnemy(), null);
        }
        // Victory is tested before defeat, and once phase is WON it is not tested again, so win
        // pays out only once.
        if (phase != WON && phase != FLED && livingEnemies() == 0) {
            win();
        } else if (phase != WON && phase != FLED && livingFighters() == 0) {
            // Defeat sets GameScreen.screenState to 32 and does nothing else here.
            GameScreen.screenState = 32;
        } else if (finished) {
            // The triggering sprite is removed only after a victory, so after fleeing it stays on
            // the map.
            if (phase == WON && trigger != null) {
                GameScreen.removeSprite(trigger.name);
            }
            if (trigger == null) {
                GameState.state = 1;
            }
            GameScreen.screenState = 1;
        }
    }

    private void win() {
        int exp = 0;
        int gold = 0;
        // Rewards add up every enemy slot that exists; all of them are dead by the time win runs.
        for (int i = 0; i < 3; i++) {
            if (enemies[i] != null) {
                exp += enemies[i].exp;
                gold += enemies[i].gold;
            }
        }
        // Money goes only to the main hero, while exp goes to each fighter still standing, so
        // fallen fighters and benched supporters get none.
        ZhouYuMID.instance.zhouyu.stats.gold += gold;
        say("胜利!经验+" + exp + " 金钱+" + gold);
        for (int i = 0; i < 3; i++) {
            Hero hero = fighters[i];
            if (hero != null && hero.stats.hp > 0) {
                hero.stats.exp += exp;
                // The loop allows several levels from one battle, each checked against the
                // requirement of the next level.
                while (hero.stats.exp >= hero.getExpRequired(hero.stats.level + 1)) {
                    levelUp(hero);
                    say(hero.name + "升到" + hero.stats.level + "级");
                }
            }
        }
        phase = WON;
    }

    /**
     * One level up through the hero's series; hp and mp are refilled.
     */
    static void levelUp(Hero hero) {
        // Stats are read from the hero's per-level series rather than raised by increments, so
        // they depend only on the new level.
        int level = ++hero.stats.level;
        hero.stats.maxHp = hero.getMaxHp(level);
        hero.stats.magic = hero.getMaxMp(level);
        hero.stats.attack = hero.getAttack(level);
        hero.stats.defense = hero.getHealth(level);
        hero.stats.crit = hero.getCrit(level);
        hero.stats.speed = hero.getDefense(level);
        hero.stats.hp = hero.stats.maxHp;
        hero.stats.mp = hero.stats.magic;
    }

    public final void paint(Graphics g) {
        if (windowImage == null) {
            windowImage = ScreenDrawer.loadImage("/ui/fight_004.png");
        }
        ScreenDrawer.fillScreen(0x202838);
        Graphics canvas = ScreenDrawer.bufferGraphics;
        for (int i = 0; i < 3; i++) {
            // Rows are 75 pixels apart, with feet at y 80, 155 and 230; enemies stand at x 35 and
            // heroes at x 290.
            int feet = 80 + i * 75;
            Role enemy = enemies[i];
            if (enemy != null && enemy.hp > 0) {
                // The targeted enemy is drawn with sprite cell 1; a fallen hero stays visible with
                // cell 2.
                enemy.sprite.draw(canvas, 35, feet, phase == TARGET && target == i ? 1 : 0);
                drawBar(enemy.name, enemy.hp, enemy.maxHp, -1, 70, feet - 40, phase == TARGET && target == i);
            }
            Hero hero = fighters[i];
            if (hero != null) {
                hero.battleSprite.draw(canvas, 290, feet, hero.stats.hp > 0 ? 0 : 2);
                drawBar(hero.name, hero.stats.hp, hero.stats.maxHp, hero.stats.mp, 180, feet - 40, turn == i);
            }
        }
        ScreenDrawer.drawTiledWindow(0, 244, 320, 98, windowImage);
        int rowHeight = BaseScreen.font.getHeight() + 2;
        canvas.setColor(0xffff00);
        for (int i = 0; i < log.size(); i++) {
            ScreenDrawer.drawText((String) log.elementAt(i), 8, 248 + i * rowHeight);
        }
        if (phase == COMMAND || phase == TARGET) {
            for (int i = 0; i < 6; i++) {
                canvas.setColor(i == cursor ? 0xff6600 : 0xffffff);
                ScreenDrawer.drawText((i == cursor ? ">" : " ") + actions[i], 20 + i % 3 * 100, 248 + rowHeight * (3 + i / 3));
            }
        } else if (phase == WON || phase == FLED) {
            canvas.setColor(0xffffff);
            ScreenDrawer.drawText("按确定键继续", 20, 248 + rowHeight * 3);
        } else {
            // The three visible rows scroll so the cursor sits on the last row once it passes row
            // 2: listCursor 4 shows rows 2 to 4.
            int first = listCursor < 3 ? 0 : listCursor - 2;
            for (int i = first; i < first + 3 && i < listSize(); i++) {
                String entry;
                if (phase == SKILL) {
                    Skill skill = (Skill) SkillStore.getInstance().skillsOf(fighters[turn].id).elementAt(i);
                    entry = skill.getName() + " 精力" + cost(fighters[turn], skill);
                } else if (phase == ITEM) {
                    DataRef drug = (DataRef) ItemBag.findByKind(1).elementAt(i);
                    entry = drug.getName() + " x" + drug.getCount();
                } else {
                    entry = GameData.medicineNames[i] + " " + GameData.medicineBuyPrices[i] + "金";
                }
                canvas.setColor(i == listCursor ? 0xff6600 : 0xffffff);
                ScreenDrawer.drawText((i == listCursor ? ">" : " ") + entry, 20, 248 + rowHeight * (3 + i - first));
            }
        }
        ScreenDrawer.drawStatusText("确定", true, 0xffff00);
        ScreenDrawer.drawStatusText("返回", false, 0xffff00);
    }

    private static void drawBar(String name, int value, int max, int mp, int x, int y, boolean marked) {
        Graphics canvas = ScreenDrawer.bufferGraphics;
        int line = BaseScreen.font.getHeight();
        canvas.setColor(marked ? 0xff6600 : 0xffffff);
        ScreenDrawer.drawText(name + " " + value + "/" + max, x, y);
        // An mp of -1 marks an enemy, whose mp line is not drawn.
        if (mp >= 0) {
            ScreenDrawer.drawText("精力 " + mp, x, y + line + 6);
        }
        canvas.setColor(0x660000);
        ScreenDrawer.fillRect(x, y + line + 1, 90, 4);
        canvas.setColor(0xff3333);
        // The bar is scaled to 90 pixels: 60 of 120 gives 45, and a max of 0 draws an empty bar.
        ScreenDrawer.fillRect(x, y + line + 1, max > 0 ? 90 * value / max : 0, 4);
    }
}
