/*
 * Holds the static tables that equipment, medicine, books, enemies, chests, hero growth and skills
 * are read from, plus the map title lookup. Each group is a set of parallel arrays sharing one
 * index, so a row is the values at the same position in every array of that group. The only code
 * is normalize, which turns a map path into the name shown on screen.
 */
package unnamed;

/**
 * The game's data tables. Items: kind 0 equipment, kind 1 medicine, kind 2 books, read through
 * DataRef. Roles: enemy and chest rows, read by Role.create and the chest code. growthTable: the heroes'
 * growth rows; row 0 also gives the level rates of every enemy.
 */
public final class GameData {
    // 装备：名称、说明、需求等级、力量、敏捷、智力、精神、闪避、智慧、部位(0武1头2衣3脚4宝)、
    // 适用(0-3 某人, 4 周瑜与孙策, 5 乔莹与乔霜, 6 全员)、买价、卖价、图标
    public static String[] equipNames = {"青铜剑", "铁盔", "皮甲", "布靴", "玉佩", "精钢剑", "柳木弓"};
    /**
     * All equip arrays share the item index, so adding an item means adding one value to each of
     * them at the same position.
     */
    public static String[] equipSubtitles = {"力量+5", "精神+3", "精神+5", "敏捷+3 闪避+2", "智慧+5 智力+3", "力量+12", "力量+6 敏捷+2"};
    public static int[] equipLevels = {1, 1, 1, 1, 2, 3, 1};
    public static int[] equipStrengths = {5, 0, 0, 0, 0, 12, 6};
    public static int[] equipAgilities = {0, 0, 0, 3, 0, 0, 2};
    public static int[] equipIntelligences = {0, 0, 0, 0, 3, 0, 0};
    public static int[] equipSpirits = {0, 3, 5, 0, 0, 0, 0};
    public static int[] equipDodges = {0, 0, 0, 2, 0, 0, 0};
    public static int[] equipWisdoms = {0, 0, 0, 0, 5, 0, 0};
    public static int[] equipParts = {0, 1, 2, 3, 4, 0, 0};
    public static int[] equipWearers = {4, 6, 6, 6, 6, 4, 5};
    public static int[] equipBuyPrices = {100, 80, 120, 60, 200, 300, 100};
    public static int[] equipSellPrices = {50, 40, 60, 30, 100, 150, 50};
    public static int[] equipIcons = {0, 1, 2, 3, 4, 5, 6};

    // 药材：名称、说明、生命百分比、生命加值、精力百分比、精力加值、买价、卖价、图标
    public static String[] medicineNames = {"金创药", "回神丹", "大还丹"};
    public static String[] medicineSubtitles = {"恢复三成生命", "恢复三成精力", "恢复五成生命与精力"};
    /**
     * BattleScreen.useItem restores the max times the percent over 100 plus the bonus, the bonus
     * only when the percent is positive; 大还丹 thus restores 50% + 20 of both hp and mp.
     */
    public static int[] medicineHpPercents = {30, 0, 50};
    public static int[] medicineHpBonuses = {20, 0, 20};
    public static int[] medicineMpPercents = {0, 30, 50};
    public static int[] medicineMpBonuses = {0, 20, 20};
    public static int[] valueO = {0, 0, 0};
    public static int[] valueR = {0, 0, 0};
    /**
     * The battle shop charges these prices, indexed like medicineNames.
     */
    public static int[] medicineBuyPrices = {30, 30, 120};
    public static int[] medicineSellPrices = {15, 15, 60};
    public static int[] medicineIcons = {7, 8, 9};

    // 书籍：名称、说明、声望、智慧、所授技能、买价、卖价、图标
    public static String[] bookNames = {"孙子兵法", "太平要术"};
    public static String[] bookSubtitles = {"声望+5 智慧+10", "声望+3 智慧+10"};
    public static int[] bookFames = {5, 3};
    public static int[] bookWisdoms = {10, 10};
    public static int[] bookSkills = {1, 5};
    public static int[] bookBuyPrices = {200, 300};
    public static int[] bookSellPrices = {100, 150};
    public static int[] bookIcons = {10, 11};

    // 角色：名称与精灵（按名称号），其余按属性号。宝箱行：暴击=掉落几率，技能消耗/暴击加成/技能伤害=
    // 掉落的装备/药材/书籍编号，抗性=金钱
    public static String[] roleNames = {"宝箱", "山贼", "黄巾兵", "鬼火", "黄巾头目"};
    public static String[] roleSpriteNames = {"baoxiang", "shanzei", "huangjin", "guihuo", "toumu"};
    public static int[] roleLevels = {1, 1, 2, 1, 3};
    public static int[] roleAttacks = {0, 30, 70, 30, 90};
    public static int[] roleDefenses = {0, 20, 25, 15, 35};
    public static int[] roleMagics = {0, 30, 30, 60, 50};
    public static int[] roleSpeeds = {0, 8, 10, 14, 9};
    public static int[] roleMaxHps = {0, 120, 180, 60, 400};
    public static int[] roleCrits = {60, 5, 8, 10, 10};
    public static int[] roleRarities = {0, 0, 0, 0, 0};
    public static int[] roleCritDamages = {0, 20, 20, 30, 50};
    public static int[] roleResists = {50, 20, 30, 25, 100};
    public static int[] roleGolds = {0, 20, 30, 25, 100};
    public static int[] roleDodges = {0, 5, 5, 15, 5};
    public static int[] roleExps = {0, 60, 80, 70, 200};
    /**
     * BattleScreen lets an enemy use its skill only when the cost is positive and its mp covers
     * it; skillPower is an attack percent, so 160 turns an attack of 90 into 144.
     */
    public static int[] roleSkillCosts = {3, 10, 10, 15, 20};
    public static int[] roleSkillPowers = {0, 120, 130, 140, 160};

    // 成长表：每行一位英雄，列 0-7 为一级属性，列 8 为一级所需经验，列 9 为闪避（仅周瑜）
    public static int[][] growthTable = {
        {100, 40, 100, 100, 100, 100, 10, 10, 100, 5},
        {80, 35, 90, 120, 0, 0, 12, 8, 100, 0},
        {85, 30, 90, 110, 0, 0, 14, 8, 100, 0},
        {110, 45, 120, 80, 0, 0, 9, 12, 100, 0}};

    // 技能（按 GameConstants.skillNames 编号）：所属英雄、伤害%、每级伤害增长、消耗%、每级消耗增长、
    // 每级所需智慧、图标
    public static int[][] skillTable = {
        {0, 110, 10, 10, 2, 5, 0}, {0, 125, 12, 15, 2, 10, 0}, {0, 140, 14, 20, 2, 15, 0}, {0, 155, 16, 25, 2, 20, 0},
        {1, 110, 10, 10, 2, 5, 1}, {1, 125, 12, 15, 2, 10, 1}, {1, 140, 14, 20, 2, 15, 1}, {1, 155, 16, 25, 2, 20, 1},
        {2, 110, 10, 10, 2, 5, 2}, {2, 125, 12, 15, 2, 10, 2}, {2, 140, 14, 20, 2, 15, 2}, {2, 155, 16, 25, 2, 20, 2},
        {3, 110, 10, 10, 2, 5, 3}, {3, 125, 12, 15, 2, 10, 3}, {3, 140, 14, 20, 2, 15, 3}, {3, 110, 10, 10, 2, 5, 4},
        {3, 125, 12, 15, 2, 10, 4}, {3, 140, 14, 20, 2, 15, 4}, {3, 155, 16, 25, 2, 20, 4}, {3, 110, 10, 10, 2, 5, 5},
        {3, 125, 12, 15, 2, 10, 5}, {3, 140, 14, 20, 2, 15, 5}, {0, 110, 10, 10, 2, 5, 6}, {0, 125, 12, 15, 2, 10, 6},
        {0, 140, 14, 20, 2, 15, 6}, {0, 155, 16, 25, 2, 20, 6}, {0, 170, 18, 30, 2, 25, 6}, {1, 110, 10, 10, 2, 5, 7},
        {1, 125, 12, 15, 2, 10, 7}, {1, 140, 14, 20, 2, 15, 7}, {1, 155, 16, 25, 2, 20, 7}, {2, 110, 10, 10, 2, 5, 8},
        {2, 125, 12, 15, 2, 10, 8}, {2, 140, 14, 20, 2, 15, 8}, {2, 155, 16, 25, 2, 20, 8}, {0, 110, 10, 10, 2, 5, 9},
        {0, 125, 12, 15, 2, 10, 9}, {0, 140, 14, 20, 2, 15, 9}};

    // 地图文件名与显示名称
    private static String[][] mapTitles = {{"wujun", "吴郡"}};

    /**
     * The name shown under the map: the file name without folder and extension, or its title.
     */
    public static String normalize(String path) {
        // lastIndexOf gives -1 when there is no slash, so the whole path is kept; e.g.
        // /map/wujun.dat becomes wujun and then its title 吴郡.
        String name = path.substring(path.lastIndexOf('/') + 1);
        // Only the part after the last dot is cut, so a.b.c gives a.b, and a name with no dot
        // stays whole.
        if (name.indexOf('.') >= 0) {
            name = name.substring(0, name.lastIndexOf('.'));
        }
        for (int i = 0; i < mapTitles.length; i++) {
            if (mapTitles[i][0].equals(name)) {
                return mapTitles[i][1];
            }
        }
        // A name with no title entry is shown as it is.
        return name;
    }
}
