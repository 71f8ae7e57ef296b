/*
 * GameConstants gathers the menu labels, layout sizes, grid dimensions and lookup tables used
 * across the screens as static fields, plus four linear searches over its tables. The height
 * fields are computed once from BaseScreen.font when the class loads. The lookups never throw on a
 * miss: they return -1 or a new row of four empty strings, so callers must check for those values.
 * npcTable rows hold an id, a name and two numbers, all as strings, and both NPC lookups hand back
 * the table's own row array.
 */
package unnamed;

public final class GameConstants {
    public static final String[] mainMenu = new String[]{"奇珍异宝", "保存游戏", "读取进度", "声音设置", "游戏帮助", "回主菜单"};
    /**
     * These heights are read from BaseScreen.font when the class is first loaded, so the font must
     * be set before anything touches GameConstants.
     */
    public static final int rowHeight = BaseScreen.font.getHeight();
    public static final String[] onOff = new String[]{"开", "关"};
    public static final String[] statusTabs = new String[]{"状态", "装备", "包裹", "技能", "队列", "任务"};
    public static final String[] attributeNames = new String[]{"攻击", "防御", "声望", "智慧", "闪避", "暴击"};
    public static final String[] equipSlots = new String[]{"武", "头", "衣", "脚", "宝"};
    public static final String[] equipActions = new String[]{"装备", "卸下", "详细", "返回"};
    public static final int tabHeight = BaseScreen.font.getHeight();
    /**
     * Adds 10 to the font height as padding, and largeRowHeight below shifts it left by 2, making
     * it four times the font height: a 16-pixel font gives 26 here and 64 there.
     */
    public static final int listItemHeight = BaseScreen.font.getHeight() + 10;
    public static final String[] bagCategories = new String[]{"装备", "药材", "书籍", "特殊"};
    public static final String[] itemActions = new String[]{"使用", "卖出", "返回"};
    public static final String[] equipSellActions = new String[]{"装备", "卖出", "返回"};
    public static final String[] bookActions = new String[]{"阅读", "卖出", "返回"};
    public static final String[] generalNames = new String[]{"周瑜", "乔莹", "乔霜", "孙策"};
    public static final String[] skillActions = new String[]{"领悟", "忘却", "传授", "返回"};
    public static final String[] questTypes = new String[]{"剧情", "支线", "副本"};
    public static final int largeRowHeight = BaseScreen.font.getHeight() << 2;
    /**
     * Some characters appear more than once in this list; indexOfChar stops at the first match, so
     * the position of a later duplicate is never returned.
     */
    private static String[] charList = new String[]{"系", "统", "属", "性", "确", "定", "返", "回", "购", "买", "查", "看", "攻", "击", "防", "御", "速", "度", "闪", "避", "药", "材", "法", "宝", "智", "慧", "暴", "击", "生", "命", "法", "力", "经", "验", "奇", "珍", "异", "宝", "保", "存", "游", "戏", "读", "取", "进", "度", "书", "籍", "声", "音", "设", "置", "游", "戏", "帮", "助", "回", "主", "菜", "单", "包", "裹", "装", "备", "状", "态", "技", "能", "任", "务", "列", "队", "特", "殊", "出", "战", "支", "援", "称", "号", "新", "继", "续", "关", "于", "退", "存", "档", "是", "否", "我", "们", "精", "金", "钱", "周", "瑜", "级", "望", "卸", "下", "使", "用", "卖", "乔", "莹", "霜", "孙", "策", "领", "悟", "忘", "却", "传", "授", "线", "剧", "情", "副", "本", "商", "城", "开", "武", "功", "战", "争", "详", "细", "头", "宝", "衣", "脚", "阅", "店", "买", "卖"};
    public static String[] skillNames = new String[]{"惊鸿一枪", "狂雷百战", "惊雷裂地", "九州风雷", "春风拂体", "凝神静心", "倾国倾城", "慈航普渡", "百步穿杨", "诸葛神弩", "万箭齐发", "箭火焚天", "凝刺穿心", "长驱直入", "势如破竹", "狂沙百战", "轻骑突袭", "万马狂奔", "铁马蹋营", "当头一炮", "炮火连天", "流星炮雨", "龙行八荒", "剑刃噬心", "分光斩影", "惊鸿幻剑", "剑荡八荒", "寒冰刺骨", "玄冰天降", "冰天雪地", "冰封社稷", "炫灵流火", "野火燎原", "炼狱冥焰", "烽火江山", "真元护体", "单枪匹马", "饮血剑舞"};
    public static int panelBottomMargin = 20;
    public static int panelColumns = 8;
    public static int panelRows = 1;
    public static int scrollBarWidth = 8;
    public static int digitWidth = 8;
    public static int digitHeight = 9;
    private static String[][] npcTable = new String[][]{{"0", "周瑜", "22", "48"}, {"1", "乔莹", "22", "48"}, {"2", "乔霜", "22", "48"}, {"3", "孙策", "22", "48"}};
    public static String emoticonAnimPath = "/map/biaoqing.ani";
    public static String[] buySell = new String[]{"买", "卖"};
    public static int itemIconColumns = 18;
    public static int itemIconRows = 1;
    public static int skillIconColumns = 10;
    public static int skillIconRows = 1;
    public static int[][] cityPositions = new int[][]{{185, 35, 160, 65, 1}, {53, 47, 85, 90, 2}, {153, 225, 200, 235, 4}, {42, 206, 80, 215, 5}};
    public static String[] campNames = new String[]{"汉军", "风雨镇", "黄巾军", "卧龙岗"};
    public static int cityNameColumns = 7;
    public static int cityNameRows = 1;
    public static int wanderSpeed = 4;
    public static int charDelay = 100;
    public static int lineChars = 12;
    public static int shortLineChars = 7;
    public static int frameDelay = 50;
    public static int gridPageSize = 12;
    public static int gridRows = 3;
    public static boolean enabledFlag = false;
    
    /**
     * Linear search giving the first position of ch in charList, or -1 when it is absent; a null
     * ch throws NullPointerException because equals is called on it.
     */
    public static int indexOfChar(final String ch) {
        int index = -1;
        for (int i = 0; i < GameConstants.charList.length; ++i) {
            if (ch.equals(GameConstants.charList[i])) {
                index = i;
                break;
            }
        }
        return index;
    }
    
    /**
     * Same search over skillNames; that array is public and not final, so assigning a new one
     * changes the indices returned here.
     */
    public static int indexOfSkill(final String skill) {
        int index = -1;
        for (int i = 0; i < skillNames.length; ++i) {
            if (skill.equals(GameConstants.skillNames[i])) {
                index = i;
                break;
            }
        }
        return index;
    }
    
    /**
     * Compares the first column with id turned into a string, so id 2 matches the row starting
     * with "2". An unknown id such as 7 gets a fresh array of four empty strings. A matched row is
     * the table's own array, so writing into it changes npcTable.
     */
    public static String[] getNpcRow(final int id) {
        for (int i = 0; i < GameConstants.npcTable.length; ++i) {
            final String[] row = GameConstants.npcTable[i];
            if (row[0].equals(id + "")) {
                return row;
            }
        }
        return new String[] { "", "", "", "" };
    }
    
    /**
     * Matches on the second column; a null name never matches, because equals is called on the
     * table value, and falls through to the empty row.
     */
    public static String[] findNpcByName(final String name) {
        for (int i = 0; i < npcTable.length; ++i) {
            final String[] row = GameConstants.npcTable[i];
            if (row[1].equals(name)) {
                return row;
            }
        }
        return new String[] { "", "", "", "" };
    }
}
