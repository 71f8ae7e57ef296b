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
        this.typeId = typeId;
    };
    //参数1是属性表索引,参数2是名称/精灵表索引, 任一为-1时返回null
    public static final Role create(int forId,int others){
        if(forId == -1 || others==-1){
            return null;
        }
        else{
            Role b = new Role(forId, 0);
            b.name = GameData.roleNames[others];
            b.level = GameData.roleLevels[forId];

            // Base values are scaled by a level rate in percent, with integer division. Example:
            // base 40 at rate 150 gives 60.
            b.attack = GameData.roleAttacks[forId] * ScreenDrawer.triangularSumA(b.level,0) / 100;
            b.skillCost = GameData.roleSkillCosts[forId];

            b.defense = GameData.roleDefenses[forId] * ScreenDrawer.stepSeriesF(b.level,0) / 100;
            b.skillPower = GameData.roleSkillPowers[forId];

            b.magic = GameData.roleMagics[forId] * ScreenDrawer.stepSeriesD(b.level,0) / 100;
            b.speed = GameData.roleSpeeds[forId] * ScreenDrawer.stepSeriesE(b.level,0) / 100;
            b.maxHp = GameData.roleMaxHps[forId] * ScreenDrawer.stepSeriesG(b.level,0) / 100;
            b.crit = GameData.roleCrits[forId];
            b.rarity = GameData.roleRarities[forId];
            b.critDamage = GameData.roleCritDamages[forId];
            b.resist = GameData.roleResists[forId];
            b.gold = GameData.roleGolds[forId];
            b.dodge = GameData.roleDodges[forId];
            b.exp = GameData.roleExps[forId];
            b.sprite = new Sprite("/sprite/" + GameData.roleSpriteNames[others] + ".sprite", "/map/" + GameData.roleSpriteNames[others] + ".png");
            return b;
        }
    }

    /**
     * Computed from the table on every call with a different rate source. The attack field is not
     * read.
     */
    public int getAttack(){
        return GameData.roleAttacks[typeId] * ZhouYuMID.instance.zhouyu.getAttack(level) / 100;

    }
    public int getDefense(){
        return GameData.roleDefenses[typeId] * ZhouYuMID.instance.zhouyu.getDefense(level) / 100;
    }
}
