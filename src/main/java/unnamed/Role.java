/*
 * Holds the stats of one combat unit and builds them from parallel tables in GameData. create
 * takes a stat-table row for the numbers and a name-table row for the name and sprite files. It
 * scales several base values by level-dependent percentages from ScreenDrawer. getAttack and
 * getDefense recompute those two values from the stat row kept in typeId, using level curves
 * reached through ZhouYuMID.instance instead.
 */
package unnamed;

import com.handinfo.zhou.mid.ZhouYuMID;

public class Role {
    public int typeId;
    public String name;
    public int level;
    public int attack;
    public int defense;
    public int speed;
    public int maxHp;
    public int magic;
    public int exp;
    public int gold;
    public int dodge;
    public int crit;
    public int resist;//抗性
    public int critDamage;//暴击加成
    public int skillPower;//技能伤害
    public int skillCost;//技能消耗
    public int rarity;
    public Sprite sprite;
    public int hp;//当前生命
    public int mp;//当前精力
    public int fame;//声望
    public int wisdom;//智慧
    // 装备加成
    public int strength;
    public int agility;
    public int intelligence;
    public int spirit;

    public boolean dead = false;//是否已死亡
    public Skill brain = null;

    public Role() {
    }

    public Role(int typeId, int reserved) {
        // typeId holds the stat-table row, which getAttack and getDefense use later to index the
        // same tables.
        this.typeId = typeId;
    };
    //参数1是属性表索引,参数2是名称/精灵表索引, 任一为-1时返回null
    public static final Role create(int statId,int nameId){
        // Either index being -1 gives null, so callers must check the result before use.
        if(statId == -1 || nameId==-1){
            return null;
        }
        else{
            Role role = new Role(statId, 0);
            role.name = GameData.roleNames[nameId];
            role.level = GameData.roleLevels[statId];

            // Base values are treated as percentages of the level curve, and integer division
            // truncates. For example, base 33 with curve 150 gives 4950/100 = 49.
            role.attack = GameData.roleAttacks[statId] * ScreenDrawer.attackAtLevel(role.level,0) / 100;
            role.skillCost = GameData.roleSkillCosts[statId];

            role.defense = GameData.roleDefenses[statId] * ScreenDrawer.stepSeriesF(role.level,0) / 100;
            role.skillPower = GameData.roleSkillPowers[statId];

            role.magic = GameData.roleMagics[statId] * ScreenDrawer.magicAtLevel(role.level,0) / 100;
            role.speed = GameData.roleSpeeds[statId] * ScreenDrawer.speedAtLevel(role.level,0) / 100;
            role.maxHp = GameData.roleMaxHps[statId] * ScreenDrawer.stepSeriesG(role.level,0) / 100;
            role.crit = GameData.roleCrits[statId];
            role.rarity = GameData.roleRarities[statId];
            role.critDamage = GameData.roleCritDamages[statId];
            role.resist = GameData.roleResists[statId];
            role.gold = GameData.roleGolds[statId];
            role.dodge = GameData.roleDodges[statId];
            role.exp = GameData.roleExps[statId];
            // Both files come from the name row. For a sprite name "abc", the paths are
            // "/sprite/abc.sprite" and "/map/abc.png".
            role.sprite = new Sprite("/sprite/" + GameData.roleSpriteNames[nameId] + ".sprite", "/map/" + GameData.roleSpriteNames[nameId] + ".png");
            return role;
        }
    }

    public int getAttack(){
        // Ignores the attack field and recomputes from typeId and the current level on each call,
        // so the result follows level changes.
        return GameData.roleAttacks[typeId] * ZhouYuMID.instance.zhouyu.getAttack(level) / 100;

    }
    public int getDefense(){
        return GameData.roleDefenses[typeId] * ZhouYuMID.instance.zhouyu.getDefense(level) / 100;
    }
}
