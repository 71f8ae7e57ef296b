package unnamed;

import com.handinfo.zhou.mid.ZhouYuMID;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseScreen {

    /** 当前画面状态。 */
    public static int screenState = 0;

    /** 单例入口：供外部模块访问。 */
    public static GameScreen instance;

    /** 角色立绘。 */
    private Image roleImage = null;

    /** 战斗画面实例。 */
    public BattleScreen battle = null;

    /** 当前地图名（全局共享）。 */
    private static String mapName = "";

    // ---- 资源图片 ----
    /** 背景图。 */
    private Image bgImage = null;

    /** 标题横幅图片。 */
    private Image bannerImage = null;

    /** 按钮图片。 */
    private Image buttonImage;

    /** 字体贴图。 */
    private Image fontImage;

    /** 面板背景图。 */
    private Image panelImage;

    /** 标题图。 */
    private Image titleImage;

    /** 箭头指示图。 */
    private Image arrowImage;

    /** 边框图。 */
    private Image frameImage;

    /** 顶栏图。 */
    private Image headerImage;

    /** 槽位图。 */
    private Image slotImage;

    /** 进度条图。 */
    private Image barImage;

    /** 左侧图标。 */
    private Image leftImage = null;

    /** 物品图标。 */
    private Image itemIcon = null;

    /** 光标图。 */
    private Image cursorImage;

    /** 取消按钮图。 */
    private Image cancelImage;

    /** 备用按钮图。 */
    private Image buttonImage2;

    /** 标题闪烁图。 */
    private Image flashTitle;

    /** 发光效果图。 */
    private Image glowImage;

    /** 通用背景图。 */
    private Image backgroundImage;

    // ---- 运行期缓存与逻辑数据 ----
    /** 场景中的精灵列表。 */
    private static Vector sprites = new Vector();

    /** 已解析的角色数据（Hero 列表）。 */
    private Vector heroes = new Vector();

    /** 当前选中的角色索引。 */
    private int heroIndex = 0;

    /** 相机跟随目标。 */
    public TileMap2 cameraTarget;

    /** 提示或对白队列。 */
    private Vector messages = new Vector();

    /** 信息框宽度。 */
    private int bubbleWidth = 0;

    /** 信息框开始时间。 */
    private long bubbleStart = 0L;

    /** 信息框持续时间（ms）。 */
    private long bubbleDuration = 0L;

    /** 共享计数器。 */
    private static int sharedCounter = 0;

    /** 全局列表，读档时清空。 */
    public static Vector globalList = new Vector();

    /** 是否有待处理的动作。 */
    private static boolean actionPending = false;

    /** 待处理的动作。 */
    private static String pendingAction = "";

    /** 计时/脚本步数。 */
    private int countdown = 0;

    /** 读档进度步数（读档结束时为 10）。 */
    private int frame = 0;

    /** 加载中标志：为 true 时只放行部分画面的按键。 */
    public static boolean loaded = false;

    /** 多行文本缓存（对白/提示）。 */
    public Vector lines = null;

    /** 敏感度参数（设置项）。 */
    public int sensitivity = 2;

    /** 角色转向角度。 */
    private int rotationAngle = 360;

    /** 复用的简单计数值（按场景使用）。 */
    private int spareIndex = 0;

    /** 复用的简单偏移量（按场景使用）。 */
    private int spareOffset = 0;

    /** 动态省略号帧序列（加载提示）。 */
    private String dots = ".";

    /** 帧时间缓存。 */
    private long frameTime = 0L;

    /** 列表/菜单的滚动偏移。 */
    private int scrollOffset = 0;

    /** 标题闪烁位置。 */
    private int flashX = 0;

    /** 文本颜色分组索引。 */
    private int itemIndex2 = 0;

    /** 对话正文区域 Y 坐标。 */
    private int textY = 0;

    /** 退出标志。 */
    private boolean exitRequested = false;

    /** 可点击区域集合。 */
    private Vector clickables = new Vector();

    /** 当前菜单条目（通用列表）。 */
    private Vector currentList = new Vector();

    /** 主菜单当前索引。 */
    private int menuIndex = 0;

    /** 属性台页签名字集合。 */
    private String[] elementNames = new String[] { "神甲", "火头", "水符", "木桩" };

    /** 选项光标（菜单内导航）。 */
    private int cursor = 0;

    /** 当前选项索引（菜单内部位置）。 */
    private int optionIndex = 0;

    /** 文本分页索引。 */
    private int pageIndex = 1;

    /** 帮助模式分页缓存。 */
    private Vector helpLines = null;

    /** 保存/加载槽位光标。 */
    private int cursor2 = 0;

    /** 帮助模式总页数。 */
    private int pageCount = 0;

    /** 计时参考起点（毫秒）。 */
    private long startTime = 0L;

    /** 属性台英雄索引。 */
    private int heroMenuCursor = 0;

    /** 存档名字缓存。 */
    private Vector saveNames = null;

    /** 存档列表。 */
    private Vector saveList = null;

    /** 动画资源缓存。 */
    private Hashtable animCache = new Hashtable();

    /** 绘制逻辑共用的简单计数器。 */
    private int counter = 0;

    /** 菜单页签/列表选中索引（通用）。 */
    private int menuCursor = 0;

    /** 最大内力值（属性面板）。 */
    private int maxEnergy = 0;

    /** 最大生命值（属性面板）。 */
    private int maxLife = 0;

    /** 最大经验值（属性面板）。 */
    private int maxExp = 0;

    /** 打字机模式当前绘制的字符数。 */
    private int textOffset = 0;

    /** 文本垂直滚动偏移。 */
    private int textScroll = 0;

    /** 装备页签索引。 */
    private int equipTab = 0;

    /** 物品选中索引。 */
    private int itemCursor = -1;

    /** 技能页签分页索引。 */
    private int skillPageIndex = 0;

    /** 当前选中的技能卡索引（-1 表示未选中）。 */
    private int selectedSkillIndex = -1;

    /** 技能页签分组索引。 */
    private int groupIndex = 0;

    /** 物品列表起始索引（翻页用）。 */
    private int itemIndex = 0;

    /** 人物名字滚动偏移。 */
    private int nameScroll = 0;

    /** 默认脚本列表，读档时清空。 */
    public static Vector defaultList = new Vector();

    /** 标签缓存。 */
    private String[] hintLabels = null;

    /** 高亮索引。 */
    private int highlightIndex = 0;

    /** 事件队列，读档时清空。 */
    public static Vector eventQueue = new Vector();

    /** 特效列表，读档时清空。 */
    public static Vector effectList = new Vector();

    /** 上一次的选择（-1 表示无）。 */
    private int lastSelection = -1;

    /** 技能列表。 */
    private Vector skillList = new Vector();

    /** 物品列表。 */
    private Vector itemList = new Vector();

    /** 门列表。 */
    private Vector doorList = new Vector();

    // ---- 当前功能页共享的“索引/光标”字段 ----

    /** 装备槽索引。 */
    private int equipSlot = 0;

    /** 装备光标。 */
    private int equipCursor = 0;

    /** 队伍光标。 */
    private int partyCursor = 0;

    /** 等待帧数。 */
    public int waitFrames = 0;

    /** 地图滚动方向。 */
    public static int moveDirection = 0;

    /** 地图滚动剩余步数。 */
    public static int mapMoveRemaining = 0;

    /** 地图滚动速度。 */
    public static int moveSpeed = 0;

    /** 主角走路方向。 */
    public static int heroMoveDirection = 0;

    /** 主角走路剩余步数。 */
    public static int heroMoveRemaining = 0;

    /** 主角走路速度（每次移动像素）。 */
    public static int heroMoveSpeed = 0;

    /** 当前 Stage 任务。 */
    public static Stage currentTask;

    /** 精灵移动速度。 */
    private int spriteMoveSpeed = GameConstants.spriteSpeed;

    /** 场景物件列表，读档时清空。 */
    private static Vector objectList = new Vector();

    /** 当前文本内容。 */
    private String fightText;

    /** 当前页字符缓冲。 */
    private char[] textChars;

    /** 当前页段落条目。 */
    private Vector entries;

    /** 当前页总字符数。 */
    private int charCount;

    /** 总页数。 */
    private int pageCount2;

    /** 最后一段显示结束位置。 */
    private int lastSegmentEnd;

    /** 最大行宽。 */
    private int maxLineWidth;

    /** 行宽限制。 */
    private int lineWidthLimit;

    /** 每行起始位置。 */
    private int[] lineStarts;

    /** 每行结束位置。 */
    private int[] lineEnds;

    /** 每页起始行。 */
    private int[] pageLineStarts;

    /** 每行高度。 */
    private int[] heights;

    /** 行高（字体高度加 2）。 */
    private int lineHeight = BaseScreen.font.getHeight() + 2;

    /** 战斗子状态。 */
    private int fightSubState;

    /** 当前段落索引。 */
    private int currentSegment = 1;

    /** 页总数。 */
    private int pageTotal = 0;

    /** 行索引。 */
    private int lineIndex = 0;

    /** 确认阶段。 */
    private int confirmStage = 1;

    /** 左侧按钮文字。 */
    private String leftButtonText = "";

    /** 提示文本。 */
    private String hintText = "";

    /** 弹窗文本行。 */
    private Vector popupLines = new Vector();

    /** 弹窗宽度。 */
    private int popupWidth = 0;

    /** 弹窗高度。 */
    private int popupHeight = 0;

    /** 消息开始时间。 */
    private long messageStart = 0;

    /** 消息持续时长（ms）。 */
    private long messageDuration = 1000;

    /** 最大滚动偏移。 */
    private int scrollMax = 0;

    /** 逐字输出的当前位置。 */
    private int charPos = 0;

    /** 本段起始字符。 */
    private int segmentCharStart = 0;

    /** 本段结束字符。 */
    private int segmentCharEnd = 0;

    /** 本页首行。 */
    private int pageFirstLine = 0;

    /** 本页末行。 */
    private int pageLastLine = 0;

    /** 逐字输出的计时起点。 */
    private long charTime = 0;

    /** 逐字输出的间隔。 */
    private int charInterval = GameConstants.defaultCharInterval;

    /** 逐字输出是否结束。 */
    private boolean typingFinished = false;

    /** 逐字输出步数。 */
    private int charStep = 0;

    static {
        char[] flags = {'n', 'p'};
    }

    public GameScreen() {
        // Each new instance replaces the static reference, so instance always points to the most
        // recently built screen.
        instance = this;
    }

    /**
     * 读取存档并恢复游戏状态。
     * @param levelName 存档名
     */
    public final void loadLevel(String levelName) {
        // Shared static lists are replaced, not cleared, before any record is read, so nothing
        // from the previous game survives the load.
        objectList = new Vector();
        effectList = new Vector();
        eventQueue = new Vector();
        globalList = new Vector();
        defaultList = new Vector();
        ZhouYuMID.instance.map = new TileMap();
        // Progress counter, one step per stage. It is not reset here, so the in-between values
        // only count from 1 if frame was 0 on entry.
        frame++;

        // 加载全局配置，保留当前的画面与地图信息
        Registry.apply(DataRef.loadRecord(levelName, 5));
        int screen = GameState.savedScreen;
        String map = GameState.savedMap;
        String source = GameState.savedSource;
        // The map fields from record 5 are copied out before this because restoreState resets
        // global state to the defaults. They are written back afterwards so the loaded map, not
        // the default one, stays current.
        releaseImages2();
        loadMap(map, source);
        GameState.restoreState(GameState.defaultState);
        GameState.savedScreen = screen;
        GameState.savedMap = map;
        GameState.savedSource = source;

        frame++;
        deserialize(DataRef.loadRecord(levelName, 1));

        frame++;
        byte[] statusData = DataRef.loadRecord(levelName, 2);
        StatusStore.getInstance().load(statusData);

        frame++;
        byte[] resData = DataRef.loadRecord(levelName, 3);
        Resources.getInstance().load(resData);

        frame++;
        byte[] itemData = DataRef.loadRecord(levelName, 4);
        ItemBag.getInstance().deserialize(itemData);

        frame++;
        // 找到第一个 stateFlag 为 0 的角色作为主角
        for (int i = 0; i < heroes.size(); i++) {
            Hero ph = (Hero) heroes.elementAt(i);
            if (ph.stateFlag != 0) {
                continue;
            }
            ZhouYuMID.instance.zhouyu = ph;
            ZhouYuMID.instance.zhouyu.active = true;
            ZhouYuMID.instance.zhouyu.moving = true;
            ZhouYuMID.instance.zhouyu.targetIndex = -1;
            // Falls back to 32 (and 48 for Y below) when the NPC table value is not a valid
            // number.
            ZhouYuMID.instance.zhouyu.offsetX = ScreenDrawer.parseIntOr(
                    GameConstants.getNpcRow(0)[2], 32
            );
            ZhouYuMID.instance.zhouyu.offsetY = ScreenDrawer.parseIntOr(
                    GameConstants.getNpcRow(0)[3], 48
            );
            // 主角行走动画
            TileMap2 animSys = new TileMap2(true);
            animSys.load("/map/zhouyuzoulu.ani");
            // Cached under the same path stored in animPath, so later lookups by that path find
            // this instance.
            TileMap.mapCache.put("/map/zhouyuzoulu.ani", animSys);
            ZhouYuMID.instance.zhouyu.spriteId = -1;
            ZhouYuMID.instance.zhouyu.animPath = "/map/zhouyuzoulu.ani";
            // 先移除旧的周瑜精灵，再加入主角
            Stage old = findSprite("\u5468\u745c");
            // findSprite may return null, and then there is nothing to remove. Removing first
            // keeps only one Zhou Yu sprite in the list.
            if (old != null) {
                sprites.removeElement(old);
            }
            sprites.addElement(ZhouYuMID.instance.zhouyu);
            startWalker(ZhouYuMID.instance.zhouyu);
            // ph is the same object as zhouyu, so this writes its own tile back and converts its
            // direction with the mapping below.
            setZhouyuPosition(ph.tileX, ph.tileY, ph.direction);
            break;
        }

        GameState.state = 2;

        frame += 3;
        // Clearing the flag ends key filtering in onKeyPressed. It is set false only after every
        // record is loaded and the hero is placed.
        loaded = false;
        // Forced to 10 whatever value frame had on entry, so the finished state reads the same
        // every time. From 0 the steps run 1 to 6, the +3 gives 9, and this line makes it 10.
        frame = 10;
    }

    /**
     * 设置周瑜位置与朝向。
     */
    public final void setZhouyuPosition(int startGridX, int startGridY, int direction) {
        ZhouYuMID.instance.zhouyu.tileX = startGridX;
        ZhouYuMID.instance.zhouyu.tileY = startGridY;
        // Input directions 0 to 3 become 4 to 7. Any other value, including one already in 4 to 7,
        // gives 0.
        int rawDir = 0;
        switch (direction) {
            case 0: rawDir = 4; break;
            case 1: rawDir = 5; break;
            case 2: rawDir = 6; break;
            case 3: rawDir = 7; break;
            default: break;
        }
        ZhouYuMID.instance.zhouyu.direction = rawDir;
        // The camera is re-centred only after the tile and direction are set, so it follows the
        // new position.
        centerCameraOnHero();
    }

    /**
     * 按键分发：加载中只在部分画面状态下转交按键。
     * @param key 按键码
     * @return 总是 false
     */
    public final boolean onKeyPressed(int key) {
        if (loaded) {
            if (screenState == 2) {
                // While loading in screen 2, only key 15 (sub-states 7 and 5) or keys 16 and 17
                // (sub-state 2) get through. The sub-state conditions cannot both hold, so a key
                // is handled at most once.
                if ((fightSubState == 7 || fightSubState == 5) && key == 15) {
                    handleKey(key);
                }
                if (fightSubState == 2 && (key == 16 || key == 17)) {
                    handleKey(key);
                }
            }
            // These screens take every key even while loading. Screen 2 cannot also match here, so
            // no key is handled twice.
            if (screenState == 28
                    || screenState == 33
                    || screenState == 35) {
                handleKey(key);
            }
            // Every other key pressed during loading is dropped without any effect.
            return false;
        }
        handleKey(key);
        return false;
    }
}
