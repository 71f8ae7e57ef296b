/*
 * Runs the exploration side of the game. One instance keeps the party, the map sprites and every
 * in-game menu, and callers drive it each frame through update, updateMovement, render and onKey.
 * update either feeds the script from GameState or lets the battle check for its end.
 * updateMovement moves the camera, scripted walkers and wandering sprites, and render paints the
 * map and then the panel chosen by the static screenState. Keys pass from onKey to handleKey,
 * which moves between panels by assigning screenState. Panel images load lazily into fields and
 * the release methods drop them when a panel closes.
 */
package unnamed;

import com.handinfo.zhou.mid.ZhouYuMID;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Mixes static state that scripts and other classes reach without a reference (screenState, the
 * sprite list, the movement counters and the lists cleared on load) with per-instance menu cursors
 * and lazily loaded images. The static instance field points at the object constructed last, and
 * drawSprites reads the shared emote animation through it.
 */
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

    /** 对话框说话人头像。 */
    private Image speakerImage = null;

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

    /** 数字贴图。 */
    private Image digitImage;

    /** 左侧图标。 */
    private Image leftImage = null;

    /** 物品图标。 */
    private Image itemIcon = null;

    /** 加载画面图。 */
    private Image loadingImage;

    /** 字幕画面底部边条图。 */
    private Image captionBottomImage;

    /** 字幕画面顶部边条图。 */
    private Image captionTopImage;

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

    /** 精灵头顶的表情动画（共用一份）。 */
    public Animation emoticonAnim;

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

    /** 加载进度的总步数。 */
    private int loadStepTotal = 0;

    /** 读档进度步数（读档结束时为 10）。 */
    private int loadStep = 0;

    /** 按键锁定标志：为 true 时只放行部分画面的按键。 */
    public static boolean inputLocked = false;

    /** 滚动字幕的文本行（状态 29）。 */
    public Vector scrollLines = null;

    /** 滚动字幕每帧上移的像素数。 */
    public int scrollSpeed = 2;

    /** 滚动字幕首行的 Y 坐标。 */
    private int scrollTextY = 360;

    /** 复用的简单计数值（按场景使用）。 */
    private int spareIndex = 0;

    /** 复用的简单偏移量（按场景使用）。 */
    private int spareOffset = 0;

    /** 动态省略号帧序列（加载提示）。 */
    private String dots = ".";

    /** 进入战斗的时刻（毫秒）。 */
    private long battleStartTime = 0L;

    /** 商店买卖页签（0 买，1 卖）。 */
    private int shopTab = 0;

    /** 标题闪烁位置。 */
    private int flashX = 0;

    /** 商店列表选中索引。 */
    private int shopItemIndex = 0;

    /** 字幕正文滚动的 Y 坐标。 */
    private int captionY = 0;

    /** 字幕是否已完整滚动一遍。 */
    private boolean captionDone = false;

    /** 字幕正文的文本行。 */
    private Vector captionLines = new Vector();

    /** 商店当前页签列出的物品。 */
    private Vector shopItems = new Vector();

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

    /** 帮助每页行数。 */
    private int helpRowsPerPage = 0;

    /** 帮助模式总页数。 */
    private int pageCount = 0;

    /** 计时参考起点（毫秒）。 */
    private long startTime = 0L;

    /** 保存/读取存档槽位光标。 */
    private int slotCursor = 0;

    /** 存档名字缓存。 */
    private Vector saveNames = null;

    /** 各存档的保存时间，用作槽位标签。 */
    private Vector saveTimes = null;

    /** 动画资源缓存。 */
    private Hashtable animCache = new Hashtable();

    /** 绘制逻辑共用的简单计数器。 */
    private int counter = 0;

    /** 状态菜单页签索引。 */
    private int statusTab = 0;

    /** 最大内力值（属性面板）。 */
    private int maxEnergy = 0;

    /** 最大生命值（属性面板）。 */
    private int maxLife = 0;

    /** 最大经验值（属性面板）。 */
    private int maxExp = 0;

    /** 装备界面提示行的横向滚动偏移。 */
    private int hintScroll = 0;

    /** 文本垂直滚动偏移。 */
    private int textScroll = 0;

    /** 包裹分类页签索引。 */
    private int bagTab = 0;

    /** 物品选中索引。 */
    private int itemCursor = -1;

    /** 技能页签分页索引。 */
    private int skillPageIndex = 0;

    /** 当前选中的技能卡索引（-1 表示未选中）。 */
    private int selectedSkillIndex = -1;

    /** 任务类型页签索引。 */
    private int questTab = 0;

    /** 当前类型中选中的任务索引。 */
    private int questCursor = 0;

    /** 人物名字滚动偏移。 */
    private int nameScroll = 0;

    /** 商店出售的物品（脚本指令 37 填充），读档时清空。 */
    public static Vector shopStock = new Vector();

    /** 操作菜单的选项文字。 */
    private String[] actionLabels = null;

    /** 高亮索引。 */
    private int highlightIndex = 0;

    /** 遇敌时可选的敌人名字编号，读档时清空。 */
    public static Vector enemyNameIds = new Vector();

    /** 遇敌时可选的敌人属性编号，读档时清空。 */
    public static Vector enemyStatIds = new Vector();

    /** 上一次的选择（-1 表示无）。 */
    private int lastSelection = -1;

    /** 技能列表。 */
    private Vector skillList = new Vector();

    /** 物品列表。 */
    private Vector itemList = new Vector();

    /** 可装入当前装备槽的物品。 */
    private Vector equipChoices = new Vector();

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

    /** 脚本行走中的精灵。 */
    public static PlayerData walkingSprite;

    /** 精灵移动速度。 */
    private int spriteMoveSpeed = GameConstants.wanderSpeed;

    /** 已打开宝箱的名字，读档时清空。 */
    private static Vector openedChests = new Vector();

    /** 对话框说话人名字。 */
    private String speakerName;

    /** 当前页字符缓冲。 */
    private char[] textChars;

    /** 当前页段落条目。 */
    private Vector entries;

    /** 当前页总字符数。 */
    private int charCount;

    /** 总页数。 */
    private int dialogPageCount;

    /** 最后一段显示结束位置。 */
    private int lastSegmentEnd;

    /** 最大行宽。 */
    private int maxLineWidth;

    /** 每页高度上限（像素）。 */
    private int pageHeightLimit;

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

    /** 当前显示的对话条目索引。 */
    private int entryIndex = 0;

    /** 确认阶段。 */
    private int confirmStage = 1;

    /** 左侧按钮文字。 */
    private String leftButtonText = "";

    /** 右侧按钮文字。 */
    private String rightButtonText = "";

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

    /** 本页字符数（逐字输出的终点）。 */
    private int pageCharCount = 0;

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
    private int charInterval = GameConstants.charDelay;

    /** 逐字输出是否结束。 */
    private boolean pageComplete = false;

    /** 逐字输出步数。 */
    private int charStep = 0;
	
	/**
	 * Width limit for the typewriter dialog text. openDialog sets it to 310, and so does handleKey
	 * when it moves to the next entry. render wraps at the smaller of this value and lineChars
	 * wide glyphs, the same rule layoutText uses.
	 */
	private int dialogWidth = 0;

private Image iconImage;

/**
 * Row of the highlighted entry of elementNames on the mall screen (state 19). Keys 13 and 14 move
 * it between 0 and the last entry without wrapping, and confirm asks to buy the entry under it.
 */
private int shopCursor = 0;

/**
 * Index in sprites of the unit findBlockingUnit hit last. The chest branch of handleKey writes the
 * opened chest back at this index, so nothing may reorder sprites between the hit test and that
 * write.
 */
private int lastHitIndex = -1;

    /**
     * World map background, loaded by drawWorldMap and cleared by releaseMapImages when the map
     * screen closes, so each visit loads it again.
     */
    private Image worldMapImage;

    /**
     * Sheet of city name cells for the world map. Cell 6 is the highlight drawn under the selected
     * city, and each city's own cell index comes from column 4 of its cityPositions row.
     */
    private Image cityNameImage;

    private Image image_03;

    private Image _image9;

    private long effectTimer = 0L;

    private static boolean m_isFocus = false;

    /**
     * Maps a city name as listed in campNames to the script path handed to GameState.loadScript.
     * Only addCity fills it, and handleMapKey lets the player enter a city only when its name is a
     * key here.
     */
    private Hashtable cityTable = new Hashtable();

    /**
     * Index into GameConstants.campNames of the highlighted city. It is kept between visits, so
     * the world map reopens on the city chosen last.
     */
    private int cityIndex = 0;
	private Image overlayImage;

    /**
     * Skill icon sheet for the skill grid. Neither release method clears it, so once drawn it
     * stays loaded for the rest of the session.
     */
    private Image skillIconImage = null;

    private int viewMode = 1;

    // 选中任务名称的横向滚动偏移。
    private int titleScroll = 0;

    static {
        char[] flags = {'n', 'p'};
    }

    /**
     * Registers this object as the static instance. drawSprites reaches the shared emote animation
     * through it, and the game-over state clears it again when the player goes back to the main
     * menu.
     */
    public GameScreen() {
        instance = this;
    }

    /**
     * 读取存档并恢复游戏状态。
     * @param storeName 存档名
     */
    public final void loadGame(String storeName) {
        // The static lists are replaced before any record is read. A list the save does not fill
        // then starts empty instead of carrying entries over from the session that was running.
        openedChests = new Vector();
        enemyStatIds = new Vector();
        enemyNameIds = new Vector();
        globalList = new Vector();
        shopStock = new Vector();
        ZhouYuMID.instance.map = new TileMap();
        // Progress counter, one step per stage. It is not reset here, so the in-between values
        // only count from 1 if loadStep was 0 on entry.
        loadStep++;

        // 加载全局配置，保留当前的画面与地图信息
        Registry.apply(DataRef.loadRecord(storeName, 5));
        // Record 5 holds the GameState fields. The saved screen, map path and object script path
        // are copied out now because releaseAll, loadMap and restoreState run next, and the three
        // values are written back once the defaults have been restored.
        int screen = GameState.savedScreen;
        String mapPath = GameState.mapPath;
        String scriptPath = GameState.objectScriptPath;
        // Images, the battle and the hero and quest cursors are dropped first, so no panel of the
        // old session is drawn over the loaded map.
        releaseAll();
        // loadMap rebuilds the tile map and the sprite list from the saved paths. Record 1 is read
        // only afterwards, so its saved sprites are added to the freshly spawned ones and the map
        // load cannot wipe them.
        loadMap(mapPath, scriptPath);
        GameState.restoreState(GameState.defaultState);
        GameState.savedScreen = screen;
        GameState.mapPath = mapPath;
        GameState.objectScriptPath = scriptPath;

        loadStep++;
        // Record 1 has the byte layout serialize writes: heroes, opened chest names, the global
        // list, saved sprites, both enemy id lists and the music track.
        deserialize(DataRef.loadRecord(storeName, 1));

        loadStep++;
        byte[] statusData = DataRef.loadRecord(storeName, 2);
        // Records 2, 3 and 4 feed the quest log, the skill store and the item bag, each through
        // its own loader, in the same numbering handleKey uses when it saves.
        QuestLog.getInstance().load(statusData);

        loadStep++;
        byte[] resData = DataRef.loadRecord(storeName, 3);
        SkillStore.getInstance().load(resData);

        loadStep++;
        byte[] itemData = DataRef.loadRecord(storeName, 4);
        ItemBag.getInstance().deserialize(itemData);

        loadStep++;
        // 找到第一个 id 为 0 的角色作为主角
        for (int i = 0; i < heroes.size(); i++) {
            Hero hero = (Hero) heroes.elementAt(i);
            // Heroes with any other id are passed over. The break at the end stops the loop after
            // the first id 0 hero, so only that one becomes the main hero.
            if (hero.id != 0) {
                continue;
            }
            // The deserialized object itself becomes zhouyu. The entry in heroes, the main hero
            // and the sprite added below are one object, so a stat change made through any of them
            // shows in all three.
            ZhouYuMID.instance.zhouyu = hero;
            ZhouYuMID.instance.zhouyu.active = true;
            ZhouYuMID.instance.zhouyu.moving = true;
            ZhouYuMID.instance.zhouyu.emote = -1;
            // Width and height come from columns 2 and 3 of NPC row 0, parsed with 32 and 48
            // passed as fallback values. canMoveTo, findBlockingUnit and the emote overlay in
            // drawSprites all rely on these sizes.
            ZhouYuMID.instance.zhouyu.width = ScreenDrawer.parseIntOr(
                    GameConstants.getNpcRow(0)[2], 32
            );
            ZhouYuMID.instance.zhouyu.height = ScreenDrawer.parseIntOr(
                    GameConstants.getNpcRow(0)[3], 48
            );
            // 主角行走动画
            Animation walkAnim = new Animation(true);
            // The walk animation is cached under its path, the same key drawSprites looks up
            // through animPath, so the first frame after the load needs no reload.
            walkAnim.load("/map/zhouyuzoulu.ani");
            TileMap.animationCache.put("/map/zhouyuzoulu.ani", walkAnim);
            // Rage -1 makes drawSprites and sortSpritesByDepth handle the hero even when off
            // screen, and makes collectSavedSprites leave the hero out of the saved sprites, since
            // heroes are written separately.
            ZhouYuMID.instance.zhouyu.rage = -1;
            ZhouYuMID.instance.zhouyu.animPath = "/map/zhouyuzoulu.ani";
            // 先移除旧的周瑜精灵，再加入主角
            PlayerData old = findSprite("\u5468\u745c");
            if (old != null) {
                // A sprite under the hero's name may already be in the list after loadMap.
                // Removing the first match before adding zhouyu keeps the old one from standing
                // next to the new one.
                sprites.removeElement(old);
            }
            sprites.addElement(ZhouYuMID.instance.zhouyu);
            // heroes already holds this very object at its id 0 entry, so the call leaves the list
            // unchanged.
            replaceHero(ZhouYuMID.instance.zhouyu);
            // hero is the same object as zhouyu, so this writes its own tile back and converts its
            // direction with the mapping below.
            setZhouyuPosition(hero.x, hero.y, hero.direction);
            break;
        }

        // Any value other than 1 makes update skip the script runner and handle screenState
        // instead, so the loaded game waits until something sets it back to 1.
        GameState.state = 2;

        loadStep += 3;
        // Clearing the flag ends key filtering in onKey. It is set false only after every
        // record is loaded and the hero is placed.
        inputLocked = false;
        // Forced to 10 whatever value loadStep had on entry, so the finished state reads the same
        // every time. From 0 the steps run 1 to 6, the +3 gives 9, and this line makes it 10.
        loadStep = 10;
    }

    /**
     * 设置周瑜位置与朝向。
     */
    public final void setZhouyuPosition(int startGridX, int startGridY, int direction) {
        // Coordinates are map pixels, taken as given. A 0 to 3 facing is stored as 4 to 7, the
        // same offset key 0 adds in handleKey and a scripted walk adds on arrival; the action key
        // probes both ranges alike. An unknown direction leaves 0.
        ZhouYuMID.instance.zhouyu.x = startGridX;
        ZhouYuMID.instance.zhouyu.y = startGridY;
        int rawDir = 0;
        switch (direction) {
            case 0: rawDir = 4; break;
            case 1: rawDir = 5; break;
            case 2: rawDir = 6; break;
            case 3: rawDir = 7; break;
            default: break;
        }
        ZhouYuMID.instance.zhouyu.direction = rawDir;
        // The camera is recentred at once, so ZhouYuMID.instance.map must already be loaded when
        // this runs.
        centerCameraOnHero();
    }

    /**
     * 按键分发：加载中只在部分画面状态下转交按键。
     * @param key 按键码
     * @return 总是 false
     */
    public final boolean onKey(int key) {
        if (inputLocked) {
            if (screenState == 2) {
                // While input is locked, screen 2 still takes key 15 for the timed message
                // (sub-state 7) and the dialog (sub-state 5), and keys 16 or 17 for the yes/no
                // popup (sub-state 2). Every other key in screen 2 is dropped.
                if ((fightSubState == 7 || fightSubState == 5) && key == 15) {
                    handleKey(key);
                }
                if (fightSubState == 2 && (key == 16 || key == 17)) {
                    handleKey(key);
                }
            }
            // The caption, shop and world map screens take every key even while input is locked.
            if (screenState == 28
                    || screenState == 33
                    || screenState == 35) {
                handleKey(key);
            }
            return false;
        }
        // Unlocked, every key goes straight to handleKey.
        handleKey(key);
        return false;
    }

	/**
	 * Paints one frame into ScreenDrawer's back buffer in fixed layers: the map background unless
	 * the state paints its own, the soft-key labels of the map or the battle, the panel for
	 * screenState, then the bubble, the hero picker and the map name. drawFrame copies the buffer
	 * to g last. State 29 returns early, so nothing later is drawn over the scrolling text.
	 */
	public final void render(Graphics g) {
	switch (screenState)
	{
	case 29: //跑滚动的信息
		// The clip ends one font height plus 10 px above the bottom. That strip is kept for the
		// skip hint, and scrolled lines cannot cover it.
		ScreenDrawer.fillScreen(0);
		ScreenDrawer.bufferGraphics.setColor(0xffffff);
		ScreenDrawer.bufferGraphics.setClip(0, 0, 320, 360 - font.getHeight()
		     - 1 - 9);
		int lineCount = scrollLines.size();		
		for (int x = 0; x < lineCount; x++) {
		    // 0x11 is HCENTER | TOP. scrollTextY is the y of the first line, and each later line
		    // sits one font height lower.
		    ScreenDrawer.drawTextCentered(
		     (String)scrollLines.elementAt(x),
		     320 >> 1,
		     scrollTextY + (x * font.getHeight()), 0x11);
		}
		// The whole block rises scrollSpeed px per frame. handleKey in state 29 changes that speed
		// in steps of 2 between 2 and 20.
		scrollTextY -= scrollSpeed;
		// The last line has scrolled past y = 10 once the offset drops below 10 minus the block
		// height. With 20 lines of a 16 px font that limit is -310, so the scroll takes about 224
		// frames at 3 px each, starting from 360; scrollSpeed is the step.
		if (scrollTextY <= 10 - scrollLines.size() * font.getHeight()) {
		    // GameState.state 1 lets update resume the script. screenState is not changed here,
		    // and scrollTextY goes back to 360 so the next scroll starts below the screen again.
		    GameState.state = 1;
		    scrollTextY = 360;
		}
		ScreenDrawer.resetClip();
		ScreenDrawer.bufferGraphics.setColor(0xff0000);
		// The hint is drawn after resetClip, so it lands in the strip the clip kept free.
		ScreenDrawer.drawTextCentered("5或OK键跳过",
		320 >> 1,
		(360 - font.getHeight()) - 5, 0x11);
		ScreenDrawer.drawFrame(g);
		return;	
	// The battle (17) and the two loading screens (21 and 30) fill the screen themselves, so the
	// map is not painted under them.
	case 17:
	case 21:
	case 26:
	case 30:
		break;//无背景
	default:
		//画背景
		ScreenDrawer.fillScreen(0);
		if (ZhouYuMID.instance.map != null) {
			// Layers 1 and 2 go under the sprites and layers 3 and 4 over them, so tiles in the
			// upper layers hide sprites that walk behind them.
			ZhouYuMID.instance.map.drawMap(ScreenDrawer.bufferGraphics, 0, 0, 1);
			ZhouYuMID.instance.map.drawMap(ScreenDrawer.bufferGraphics, 0, 0, 2);
			drawSprites(ScreenDrawer.bufferGraphics);
			ZhouYuMID.instance.map.drawMap(ScreenDrawer.bufferGraphics, 0, 0, 3);
			ZhouYuMID.instance.map.drawMap(ScreenDrawer.bufferGraphics, 0, 0, 4);
		}
		ScreenDrawer.resetClip();
		break;
	}

		//画功能按钮
		switch (screenState)
		{
		case 17:
			// The battle paints itself straight onto g. triggerTile builds it before the 3 s
			// loading screen moves to 17, and update drops it again in the map state while the
			// script is paused.
			battle.paint(g);
			break;
		case 1:
		{
			// On the map, key 16 opens the status tabs (state 4) and key 17 the system menu (state
			// 18); these two banners sit over those keys.
			if (buttonImage == null)
			{
				buttonImage = ScreenDrawer.loadImage("/ui/ui_004.png");
			}
			if (fontImage == null)
			{
				fontImage = ScreenDrawer.loadImage("/ui/ui_003.png");
			}
			ScreenDrawer.drawBottomBanner("属 性", true, buttonImage,
					fontImage);
			ScreenDrawer.drawBottomBanner("系 统", false, buttonImage,
					fontImage);
		}
		break;
		}
	
	switch (screenState) {
		
	
		case 19:
		    this.drawMall();
		    break;
		case 2:
		    switch (this.fightSubState) {
			case 2: {
			    // Yes/no popup set up by showConfirm. popupWidth and popupHeight already include
			    // their padding, so a popupWidth of 202 puts the box at x 59.
			    if (this.bgImage == null) {
					this.bgImage = ScreenDrawer
						.loadImage("/ui/fight_004.png");
			    }
			    int x = (320 - this.popupWidth) >> 1;
			    int y = (360 - this.popupHeight) >> 1;
	
			    ScreenDrawer.drawTiledWindow(x, y,
						 this.popupWidth,
						 this.popupHeight, this.bgImage);
			    ScreenDrawer.bufferGraphics.setColor(0xffff00);
	
			    // Lines start 10 px inside the box, one font height apart, each centred on the box
			    // middle with anchor 0x11.
			    for (int i = 0; i < this.popupLines.size(); i++) {
					String line = (String) this.popupLines.elementAt(i);
	
					ScreenDrawer.drawTextCentered(line,
							  x + (this.popupWidth >> 1),
							  y + 10 + i * font.getHeight(),
							  0x11);
			    }
	
			    if (this.buttonImage == null) {
					this.buttonImage = ScreenDrawer
						.loadImage("/ui/ui_004.png");
			    }
			    if (this.fontImage == null) {
					this.fontImage = ScreenDrawer
						.loadImage("/ui/ui_003.png");
			    }
			    // An empty label skips its banner. showConfirm always sets both, so this popup
			    // normally shows two.
			    if (!this.leftButtonText.equals("")) {
					ScreenDrawer.drawBottomBanner(this.leftButtonText, true,
						      this.buttonImage,
						      this.fontImage);
			    }
			    if (!this.rightButtonText.equals("")) {
					ScreenDrawer.drawBottomBanner(this.rightButtonText, false,
						      this.buttonImage,
						      this.fontImage);
			    }
			break;
			}
		
			  case 5: {
				// The text box takes the bottom largeRowHeight px. The name plate sits right above
				// it, as wide as the name plus 20 px and one font height plus 10 px tall.
				int y = 360 - GameConstants.largeRowHeight;

				if (this.bgImage == null) {
					this.bgImage = ScreenDrawer
						.loadImage("/ui/fight_004.png");
				}
				int h = font.getHeight();
				int w = font.stringWidth(this.speakerName);
	
				ScreenDrawer.fillGradientRect(0, y - (h + 10), w + 20,
								  h + 10, 0x354a61, 0x20404);
	
				ScreenDrawer.drawTiledWindow(0, y - (h + 10), w + 20,
								 h + 10, this.bgImage);
				ScreenDrawer.bufferGraphics.setColor(0xffff00);
				ScreenDrawer.drawTextCentered(this.speakerName,
								  0 + (w + 20) / 2,
								  y - (h + 10) + 5, 0x11);
				// The portrait is right-aligned and pushed 10 px past the right edge and 10 px
				// down into the text box. speakerImage is null for speakers openDialog has no head
				// image for, and then nothing is drawn.
				if (this.speakerImage != null)
					ScreenDrawer
					.drawImageAt(
						 this.speakerImage,
						 320 - this.speakerImage.getWidth()
						 + 10,
						 y
						 - this.speakerImage.getHeight()
						 + 10);
				ScreenDrawer.drawTiledWindow(0, y, 320,
								 GameConstants.largeRowHeight,
								 this.bgImage);

			    ScreenDrawer.setClipRect(0, y, 320,
					GameConstants.largeRowHeight);
	
			    // Text starts 5 px below the box top. The clip set just before is reset here, so
			    // the text is not limited to the box.
			    int startY = y + 5;
			    ScreenDrawer.resetClip();
	
				// textChars为目标字符串
			    if (this.textChars != null) {
		            long now = System.currentTimeMillis();
			        // Typewriter effect: one more character appears every charInterval ms until
			        // pageCharCount is reached. After that each tick only sets pageComplete, so pageComplete means
			        // the whole segment is shown.
			        if (now - this.charTime > charInterval) {
			    	    if (charPos < pageCharCount)
	                        charPos++;
			            else 
			    	        pageComplete = true;
	                    charTime = System.currentTimeMillis();
				    }

			        ScreenDrawer.bufferGraphics.setColor(0xffffff);
				
				    char[] shownChars = new char[charPos];
	                // Copies charPos chars starting at segmentCharStart, so segmentCharStart +
	                // pageCharCount must not exceed textChars.length or arraycopy throws.
	                System.arraycopy(textChars, segmentCharStart, shownChars, 0, charPos);
		
				    // Wraps only the characters typed so far, using the same width rule as
				    // layoutText: the smaller of dialogWidth and lineChars wide glyphs.
				    Vector lines = ScreenDrawer.wrapChars(shownChars,
						GameConstants.lineChars * font.stringWidth("火") > this.dialogWidth
						? this.dialogWidth
						: (GameConstants.lineChars * font.stringWidth("火")));
			
					// Each line is drawn at x 5 with anchor 20 (TOP|LEFT), one lineHeight (font
					// height plus 2) below the line before.
					for (int a = 0; a < lines.size(); a++) {
					    ScreenDrawer.bufferGraphics
						   .drawChars((char[]) lines
							    .elementAt(a), 0,
							   ((char[]) lines
								.elementAt(a)).length,
							   5, startY + a * this.lineHeight,
							   20);
					}
			    }
			    ScreenDrawer.resetClip();
				break;
			}
			case 7: {
			    // The message closes on its own once messageDuration ms have passed since
			    // showTimedMessage. It returns to the map, resumes the script and frees the popup
			    // images; key 15 closes it sooner.
			    if (System.currentTimeMillis() - this.messageStart > this.messageDuration) {
					screenState = 1;
					this.messageStart = System.currentTimeMillis();
					GameState.state = 1;
					releaseImages();
				
			} else {
			    if (this.bgImage == null) {
				this.bgImage = ScreenDrawer
					.loadImage("/ui/fight_004.png");
			    }
			    // Shift binds more loosely than subtraction, so this is (320 - popupWidth) >> 1,
			    // the same centring as the popup above.
			    int x = 320 - this.popupWidth >> 1;
			    int y = 360 - this.popupHeight >> 1;
			    
			    ScreenDrawer.drawTiledWindow(x, y, this.popupWidth, this.popupHeight,this.bgImage);
			    
			    ScreenDrawer.bufferGraphics.setColor(0xffff00);
			    for (int i = 0; i < this.popupLines.size(); i++) {
					String line = (String) this.popupLines.elementAt(i);
		
					ScreenDrawer.drawTextCentered(line, x + (this.popupWidth >> 1),
								  y + 10 + i * font.getHeight(), 0x11);
			    	}
			    }
				}
				break;
			default:
				break;
		    }
		    break;

		case 4:
		    {
		    if (this.buttonImage == null) {
			this.buttonImage = ScreenDrawer.loadImage("/ui/ui_004.png");
		    }
		    if (this.fontImage == null) {
			this.fontImage = ScreenDrawer.loadImage("/ui/ui_003.png");
		    }
		    if (this.frameImage == null) {
			this.frameImage = ScreenDrawer.loadImage("/ui/ui_006.png");
		    }
		    // Tabs stack 32 px apart with room for one more, so the column always ends at y 301
		    // whatever the count. With six tabs, topY is 333 - 224 = 109.
		    int topY = 333 - ((GameConstants.statusTabs.length + 1) << 5);
	
		    for (int i = 0; i < GameConstants.statusTabs.length; i++) {
			String text = GameConstants.statusTabs[i];
	
			if (this.statusTab == i) {
			    // The selected tab uses the highlighted frame cell, drawn further left at x 233
			    // with its text at 243. The other tabs sit at 256 with the text centred in a 64 px
			    // cell at 14 px per glyph: a two-glyph label starts at 256 + 18 = 274.
			    ScreenDrawer.drawImageCell(this.frameImage, 233,
							   topY + (i << 5), 2, 1, 1, 0);
			    ScreenDrawer.drawGlyphText(this.fontImage,
							   243,
							   topY + (i << 5) + 6, text);
			} else {
			    ScreenDrawer.drawImageCell(this.frameImage, 256,
							   topY + (i << 5), 2, 1, 0, 0);
			    ScreenDrawer.drawGlyphText(this.fontImage,
							   256 + ((64 - (text.length() * 14)) / 2),
							   topY + (i << 5) + 6, text);
			}
		    }
	
		    ScreenDrawer.drawBottomBanner("确定", true, this.buttonImage,
						  this.fontImage);
		    ScreenDrawer.drawBottomBanner("返回", false, this.buttonImage,
						  this.fontImage);
		    }
		    break;
		case 5:
		    {
		    if (this.buttonImage == null) {
			this.buttonImage = ScreenDrawer.loadImage("/ui/ui_004.png");
		    }
		    if (this.fontImage == null) {
			this.fontImage = ScreenDrawer.loadImage("/ui/ui_003.png");
		    }
		    if (this.titleImage == null) {
			this.titleImage = ScreenDrawer.loadImage("/ui/ui_002.png");
		    }
		    if (this.arrowImage == null) {
			this.arrowImage = ScreenDrawer.loadImage("/ui/ui_005.png");
		    }
		    if (this.frameImage == null) {
			this.frameImage = ScreenDrawer.loadImage("/ui/ui_006.png");
		    }
		    if (this.panelImage == null) {
			this.panelImage = ScreenDrawer.loadImage("/ui/ui_001.png");
		    }
		    if (this.digitImage == null) {
			this.digitImage = ScreenDrawer.loadImage("/ui/fight_006.png");
		    }
		    // roleImage is loaded only while it is null, so it must be cleared whenever heroIndex
		    // changes. the hero id must be 0 to 3 here, or the image stays null while the code below
		    // measures and draws it.
		    if (this.roleImage == null) {
			Hero hero = (Hero) this.heroes.elementAt(this.heroIndex);
			if (hero.id == 0) {
			    this.roleImage = ScreenDrawer.loadImage("/role/role1.png");
			} else if (hero.id == 1) {
			    this.roleImage = ScreenDrawer.loadImage("/role/role2.png");
			} else if (hero.id == 2) {
			    this.roleImage = ScreenDrawer.loadImage("/role/role3.png");
			} else if (hero.id == 3) {
			    this.roleImage = ScreenDrawer.loadImage("/role/role4.png");
			}
		    }
		    // The detail view uses the 220 by 235 panel at (50, 62) that most menus share, and
		    // draws clipped to it.
		    ScreenDrawer.setClipRect(50, 62, 220, 235);
		    ScreenDrawer.drawFramedPanel(50, 62, 220, 235, 0, this.panelImage);
		    ScreenDrawer.drawHeaderTextAt("状态", 62, this.titleImage, this.fontImage);
	
		    // 头像两侧各画半个箭头框
		    ScreenDrawer.drawImageCell(this.arrowImage, 65,
						   87 + (84 - this.arrowImage.getHeight()) / 2, 2, 1, 0, 0);
		    // The arrow image holds two cells side by side, so each half arrow is half its width.
		    // The portrait sits between the two halves, and the text column starts right after the
		    // right half.
		    int portraitX = 65 + this.arrowImage.getWidth() / 2;
		    ScreenDrawer.drawImageAt(this.roleImage, portraitX,
						 87 + (84 - this.roleImage.getHeight()) / 2);
		    int rightArrowX = portraitX + this.roleImage.getWidth();
		    ScreenDrawer.drawImageCell(this.arrowImage, rightArrowX,
						   87 + (84 - this.arrowImage.getHeight()) / 2, 2, 1, 1, 0);
		    int infoX = rightArrowX + this.arrowImage.getWidth() / 2;
	
		    Hero current = (Hero) this.heroes.elementAt(this.heroIndex);
		    ScreenDrawer.drawGlyphText(this.fontImage, infoX + 4, 87, current.name);
		    ScreenDrawer.drawGlyphText(this.fontImage, infoX + 4, 115,
						   current.stats.level + "级");
		    ScreenDrawer.drawGlyphText(this.fontImage, infoX + 4, 143, "称号XXX");
	
		    // Stats fill frame cells half the frame image wide, in a 126 px band from y 171. gapX
		    // splits the spare width into three gaps; gapY is computed for four rows although
		    // three are drawn. A 200 px frame image gives gapX 6 and columns at x 56 and 162.
		    int cellWidth = this.frameImage.getWidth() / 2;
		    int cellHeight = this.frameImage.getHeight();
		    int gapX = (220 - (cellWidth << 1)) / 3;
		    int gapY = (126 - (cellHeight << 2)) / 4;
		    int leftX = gapX + 50;
	
		    // 属性分三行两列显示
		    for (int row = 0; row < 3; row++) {
			int rowY = 171 + row * (cellHeight + gapY);
	
			ScreenDrawer.drawImageCell(this.frameImage, leftX, rowY, 2, 1, 0, 0);
			String leftValue;
			// row << 1 is the left attribute index, 0, 2 or 4 (attack, fame, dodge), and that plus
			// 1 the right one, 1, 3 or 5 (defense, wisdom, crit), matching the order of
			// attributeNames.
			if (row << 1 == 0) {
			    leftValue = current.stats.attack + "";
			} else if (row << 1 == 2) {
			    leftValue = current.stats.fame + "";
			} else {
			    leftValue = current.stats.dodge + "";
			}
			String leftLabel = GameConstants.attributeNames[row << 1] + "";
			// Label glyphs are 14 px wide and digits digitWidth px. Half the spare width becomes
			// the indent: a 100 px cell, two glyphs and the value 35 at digitWidth 8 give (100 -
			// 28 - 16) / 2 = 28.
			int leftPad = (cellWidth - leftLabel.length() * 14
				       - leftValue.length() * GameConstants.digitWidth) / 2;
			ScreenDrawer.drawGlyphText(this.fontImage, leftX + leftPad,
						   rowY + (cellHeight - 14) / 2, leftLabel);
			ScreenDrawer.drawDigits(this.digitImage,
						leftX + leftPad + leftLabel.length() * 14,
						rowY + (cellHeight - GameConstants.digitHeight) / 2, leftValue);
	
			int rightX = leftX + cellWidth + gapX;
			ScreenDrawer.drawImageCell(this.frameImage, rightX, rowY, 2, 1, 0, 0);
			String rightValue;
			if ((row << 1) + 1 == 1) {
			    rightValue = current.stats.defense + "";
			} else if ((row << 1) + 1 == 3) {
			    rightValue = current.stats.wisdom + "";
			} else {
			    rightValue = current.stats.crit + "";
			}
			String rightLabel = GameConstants.attributeNames[(row << 1) + 1] + "";
			int rightPad = (cellWidth - rightLabel.length() * 14
					- rightValue.length() * GameConstants.digitWidth) / 2;
			ScreenDrawer.drawGlyphText(this.fontImage, rightX + rightPad,
						   rowY + (cellHeight - 14) / 2, rightLabel);
			ScreenDrawer.drawDigits(this.digitImage,
						rightX + rightPad + rightLabel.length() * 14,
						rowY + (cellHeight - GameConstants.digitHeight) / 2, rightValue);
		    }
		    ScreenDrawer.resetClip();
		    ScreenDrawer.drawBottomBanner("返回", false, this.buttonImage,
						  this.fontImage);
		    }
		    break;
		case 6:
		    this.drawHeroStatus();
		    break;
		case 7:
		    this.drawEquipment();
		    break;
		case 8:
		    this.drawEquipment();
		    drawMenuList();
		    break;
		case 9:
		    this.drawPackage();
		    break;
		case 10:
		    this.drawItemDetail();
		    break;
		case 11:
		    this.drawRoleItemDetail();
		    break;
		case 12:
		    this.drawPackageView();
		    break;
		case 13:
		    this.drawPackageView();
		    drawMenuList();
		    break;
		case 15:
		    this.drawSkillView();
		    drawMenuList();
		    break;
		case 16:
		    this.drawSkillView();
		    break;
		case 24:
		    this.drawMissionView();
		    break;
		case 25:
		    this.drawTeamView();
		    break;
		case 28:
		    this.drawIntro();
		    break;
		case 30: {
		    // Battle loading screen, entered from triggerTile when the hero touches a kind 3
		    // sprite.
		    if (this.loadingImage == null) {
			this.loadingImage = ScreenDrawer.loadImage("/ui/flash_012.png");
		    }
	
		    ScreenDrawer.fillScreen(0);
		    ScreenDrawer.drawImageAt(this.loadingImage,
						 (320 - this.loadingImage.getWidth()) >> 1,
						 120);
		    // One dot is added per frame and the string resets after passing six, so the label
		    // cycles through one to six dots.
		    this.dots = this.dots + ".";
	
		    if (this.dots.length() > 6) {
			this.dots = ".";
		    }
	
		    String loadingText = "正在加载中" + this.dots;
	
		    ScreenDrawer.bufferGraphics.setColor(0xffffff);
		    ScreenDrawer.drawTextCentered(loadingText,
						  320 >> 1,
						  360 - (font.getHeight() << 1), 0x11);
	
		    // A battleStartTime of 0 means no start time was set, and the screen stays here. Once it is
		    // set, the battle state 17 starts 3 s later.
		    if ((this.battleStartTime > 0L)
			&& (System.currentTimeMillis() - this.battleStartTime > 3000L)) {
			// Moving to 17 also clears battleStartTime and drops the loading image. battle must
			// already hold the BattleScreen that triggerTile built.
			screenState = 17;
			this.battleStartTime = 0L;
			this.loadingImage = null;
		    }
		}
		break;
		case 35:
		    this.drawWorldMap();
		    break;
		case 20:
		    this.drawMainMenu();
		    this.drawSaveSlots();
		    break;
		case 22:
		    this.drawSoundSettings();
		    break;
		case 23:
		    this.drawHelp();
		    break;
		case 18:
		    this.drawMainMenu();
		    break;
		case 21: {
		// General loading screen started by beginTransition. While the script runs it shows real
		// progress from GameState's line counters; otherwise it shows the simulated count.
		if (this.loadingImage == null) {
		    this.loadingImage = ScreenDrawer.loadImage("/ui/flash_012.png");
		}
		ScreenDrawer.fillScreen(0);
		ScreenDrawer.drawImageAt(this.loadingImage,
						 320 - this.loadingImage.getWidth() >> 1,
						 120);
		if (GameState.state == 1) {
		    // finishLineIndex must be non-zero. The cap makes a progress count past the total still show
		    // 100%.
		    int progress = GameState.lineIndex * 100
			    / GameState.finishLineIndex;
	
		    if (progress > 100) {
			progress = 100;
		    }
	
		    String percentText = progress + "%";
	
		    ScreenDrawer.bufferGraphics.setColor(0xffffff);
		    ScreenDrawer.drawTextCentered(percentText,
						  320 >> 1,
						  360 - (font
						  .getHeight() << 1), 0x11);
		} else {
		    // Simulated progress while GameState.state is not 1, so loadStepTotal must be non-zero. With
		    // loadStepTotal 10 the label climbs from 0% to 90% and holds at 90% until 2 s have passed
		    // since startTime, because loadStep is pushed back to 9.
		    String percentText = this.loadStep * 100
			    / this.loadStepTotal + "%";
	
		    ScreenDrawer.bufferGraphics.setColor(0xffffff);
		    ScreenDrawer.drawTextCentered(percentText,
						  320 >> 1,
						  360 - (font
						  .getHeight() << 1), 0x11);
	
		    if (this.loadStep < 10) {
			this.loadStep++;
		    }
	
		    if (this.loadStep >= 10) {
			if (System.currentTimeMillis() - this.startTime > 2000L) {
			    this.loadStep = 10;
			    // Leaving drops loadingImage so the next loading screen loads it again, and
			    // screenState becomes the map.
			    screenState = 1;
			    this.loadingImage = null;
			} else {
			    this.loadStep = 9;
			}
		    }
		}
		}
		break;
		case 32:
		    // Game-over screen. handleKey in state 32 returns to the main menu on any positive
		    // key.
		    ScreenDrawer.fillScreen(0);
		    ScreenDrawer.bufferGraphics.setColor( 0xff0000);
		    ScreenDrawer.drawTextCentered
			("您已经关荣的牺牲了!",
			 320 >> 1,
			 360 / 2 - font.getHeight(), 0x11);
		    ScreenDrawer.drawTextCentered
			("游戏结束!",
			 320 >> 1,
			 360 / 2 + 10, 0x11);
		    ScreenDrawer.bufferGraphics.setColor( 0xffffff);
		    ScreenDrawer.drawTextCentered
			("按任意键返回主菜单!",
			 320 >> 1,
			 360 - font.getHeight() - 10, 0x11);
		
		    break;
		case 31:
			drawTaskPanel();
		    break;
		case 33:
			drawShop();
		    break;
		case 34:
			drawLoadSlots();
			break;
		}
	
		// The bubble floats over every state while it has lines and a positive duration. render
		// removes it once bubbleDuration ms have passed since bubbleStart, and handleKey removes
		// it sooner on any positive key.
		if (this.messages.size() > 0 && this.bubbleDuration > 0L) {
			if (System.currentTimeMillis() - this.bubbleStart > this.bubbleDuration) {
				this.messages.removeAllElements();
				this.bubbleDuration = 0L;
			} else {
				if (this.bgImage == null) {
					this.bgImage = ScreenDrawer.loadImage("/ui/fight_004.png");
				}
				// Height is one font line per message plus 20 px of padding, and the width was
				// fixed by showBubble. Two lines of a 16 px font give a 52 px box at y 154.
				int finalWidth = this.bubbleWidth;
				int finalHeight = this.messages.size() * font.getHeight() + 20;
				int originX = 320 - finalWidth >> 1;
				int originY = 360 - finalHeight >> 1;
	
				ScreenDrawer.drawTiledWindow(originX, originY, finalWidth,
							 finalHeight, this.bgImage);
				ScreenDrawer.bufferGraphics.setColor(0xffff00);
				for (int i = 0; i < this.messages.size(); i++) {
					String text = (String) this.messages.elementAt(i);
	
					ScreenDrawer.drawTextCentered(
							text,
							originX
							+ (finalWidth >> 1),
							originY
							+ 10
							+ i * font.getHeight(),
							0x11);
				}
			}
		}
	
		// While a use, equip, read or teach action waits for a target hero, the hero list is drawn
		// on top, and handleKey sends every key to it first.
		if (actionPending) {
			drawRoleList(g, this.heroes);
		}
	
		// mapName, set by loadMap, is shown along the bottom, only on the map screen.
		if (screenState == 1) {
			ScreenDrawer.resetClip();
			ScreenDrawer.bufferGraphics
				.setColor(0xffff00);
			ScreenDrawer
				.drawTextCentered(
						mapName,
						320 / 2,
						360
						- font
						.getHeight()
						- 3, 0x11);
		}
	
		ScreenDrawer.drawFrame(g);
    }

    /**
     * Fixed 80 px window at x 120, so names centred on x 160 sit in its middle. Height is one font
     * line per hero plus 40: three heroes at 16 px give 88 px, placed at y 136. The row at
     * heroIndex gets a yellow rounded bar with black text.
     */
    private void drawRoleList(Graphics graph, Vector roles) {
		if (this.bgImage == null) {
		    this.bgImage = ScreenDrawer.loadImage("/ui/fight_004.png");
		}
		int windowHeight = font.getHeight() * roles.size() + 40;
	
		int offsetY = (360 - windowHeight) >> 1;
	
		int offsetX = 120;
	
		int windowWidth = 80;
	
		ScreenDrawer.drawTiledWindow(offsetX, offsetY, windowWidth,
						 windowHeight, this.bgImage);
	
		for (int i = 0; i < roles.size(); i++) {
		    String name = ((Hero) roles.elementAt(i)).name;
	
		    if (this.heroIndex == i) {
			ScreenDrawer.bufferGraphics.setColor(0xffff00);
			ScreenDrawer.bufferGraphics.fillRoundRect(
							  offsetX + 10,
							  offsetY + 20 + i * font.getHeight(),
							  60, font.getHeight(), 10, 10);
			ScreenDrawer.bufferGraphics.setColor(0);
		    } else {
			ScreenDrawer.bufferGraphics.setColor(0xffffff);
		    }
		    ScreenDrawer.drawTextCentered(name, 320 >> 1,
						  offsetY + 20 + i * font.getHeight(), 0x11);
		}
	    }

/**
 * 按键处理
 */
private boolean handleKey(int key) {
	// Applies one key by mode, in this order: a pending item, book or skill action takes the hero
	// choice; a visible bubble swallows the key and closes; otherwise the case for screenState
	// runs. On the map keys 11 to 14 step left, right, up and down, 15 and 16 confirm and 17 backs
	// out. need is never changed, so the result is false.
	boolean need = false;

	if (GameScreen.actionPending) {
		switch (key) {
		case 11:
		case 13:
			// Up or left moves the highlight toward the first hero, down or right toward the last,
			// and both stop at the ends.
			if (this.heroIndex > 0)
				this.heroIndex--;
			break;
		case 12:
		case 14:
			if (this.heroIndex < this.heroes.size() - 1)
				this.heroIndex++;
			break;
		case 15:
		case 16:
			// Teaching: a skill cannot go back to its own owner, and the success bubble appears
			// only when the target knows fewer than 12 skills.
			if (GameScreen.pendingAction.equals("传授")) {
				Skill curSkill = (Skill) this.skillList
						.elementAt(this.selectedSkillIndex);
				Hero heroAtTarget = (Hero) this.heroes.elementAt(this.heroIndex);
				if (heroAtTarget.id == curSkill.getOwnerId())
					showBubble("不能给自己传授技能!", 2000);
				else {
					if (SkillStore.getInstance().skillsOf(heroAtTarget.id)
							.size() < 12)
						showBubble("恭喜," + heroAtTarget.name
								+ "将马上收到您传授的技能!", 2000);
					SkillStore.getInstance().learnSkill(heroAtTarget.id,
							curSkill.getId());
					// The skill cursor steps back one and skillList is fetched again for
					// skillPageIndex, so the grid shows the store's current contents.
					this.selectedSkillIndex--;
					this.skillList = SkillStore
							.getInstance().skillsOf(
									this.skillPageIndex);
				}
			} else if (GameScreen.pendingAction.equals("装备")) {
				Hero curHero = (Hero) this.heroes.elementAt(this.heroIndex);
				DataRef equipment = (DataRef) this.itemList
						.elementAt(this.itemCursor);
				// Equipping from the bag: an item is refused when its required level is above
				// either the hero's level or the hero's fame.
				if (equipment != null
						&& (equipment.getRequiredLevel() > curHero.stats.level || equipment
								.getRequiredLevel() > curHero.stats.fame))
					showBubble(
							"您的等级还没达到" + equipment.getRequiredLevel()
									+ "等级,无法装备此物件!!!", 2000);
				else if (equipment == null)
					showBubble("出错!!!", 2000);
				else {
					// A worn item in the same slot first loses its bonuses (mode 2) and goes back
					// to the bag; then the new item's bonuses are added (mode 1), it fills the
					// slot and one unit leaves the bag.
					DataRef oldEquip = curHero.equipment[equipment
							.getSlot()];
					if (oldEquip != null) {
						GameScreen.applyEquipStats(curHero, oldEquip, 2);
						ItemBag.getInstance().addItem(
								oldEquip.getKind(),
								oldEquip.getIndex(), 1);
					}
					GameScreen.applyEquipStats(curHero, equipment, 1);
					curHero.equipment[equipment.getSlot()] = equipment;
					replaceHero(curHero);
					ItemBag.getInstance().removeItem(
							equipment.getKind(),
							equipment.getIndex(), 1);
					// The bag cursor steps back one and the list for the open tab is fetched
					// again, because the used unit can drop out of the list.
					this.itemCursor--;
					this.itemList = ItemBag.getInstance().findByKind(
							this.bagTab);
				}
			} else if (GameScreen.pendingAction.equals("阅读")) {
				Hero curHero = (Hero) this.heroes.elementAt(this.heroIndex);
				DataRef book = (DataRef) this.itemList
						.elementAt(this.itemCursor);
				if (book != null) {
					// Reading adds the book's getValueY to fame and its wisdom bonus to wisdom,
					// teaches the book's skill to the chosen hero and uses up one copy.
					curHero.stats.fame += book.getValueY();
					curHero.stats.wisdom += book.getWisdom();
					showBubble("声望+" + book.getValueY() + " " + "智慧+"
							+ book.getWisdom() + "" + "获得技能:"
							+ GameConstants.skillNames[book.getSkill()],
							2000);
					replaceHero(curHero);
					SkillStore.getInstance().learnSkill(curHero.id,
							book.getSkill());
					ItemBag.getInstance()
							.removeItem(book.getKind(),
									book.getIndex(), 1);
					this.itemCursor--;
					this.itemList = ItemBag.getInstance().findByKind(
							this.bagTab);
				}
			} else if (GameScreen.pendingAction.equals("使用")) {
				Hero curHero = (Hero) this.heroes.elementAt(this.heroIndex);
				DataRef drug = (DataRef) this.itemList
						.elementAt(this.itemCursor);
				int maxHp = curHero.getMaxHp(curHero.stats.level);
				int maxMp = curHero.getMaxMp(curHero.stats.level);
				StringBuffer message = new StringBuffer();
				int add;

				if (drug.getHpPercent() > 0) {
					// Healing is a percent of the level maximum plus a flat bonus: maxHp 200, 30
					// percent and bonus 10 heal 70. hp and mp are capped at their maxima only
					// after both additions.
					add = maxHp * drug.getHpPercent() / 100 + drug.getHpBonus();
					curHero.stats.hp += add;
					message.append("生命+" + add);
				}
				if (drug.getMpPercent() > 0) {
					add = maxMp * drug.getMpPercent() / 100 + drug.getMpBonus();
					curHero.stats.mp += add;
					message.append("内力+" + add);
				}
				if (curHero.stats.hp > maxHp)
					curHero.stats.hp = maxHp;
				if (curHero.stats.mp > maxMp)
					curHero.stats.mp = maxMp;
				showBubble(message.toString(), 2000);
				replaceHero(curHero);
				ItemBag.getInstance().removeItem(drug.getKind(),
						drug.getIndex(), 1);
				this.itemCursor--;
				this.itemList = ItemBag.getInstance().findByKind(
						this.bagTab);
			}
			// Confirm clears the pending action whichever it was, so the picker closes after one
			// use.
			GameScreen.actionPending = false;
			GameScreen.pendingAction = "";
			break;
		case 17:
			// Key 17 cancels the choice without using anything.
			GameScreen.pendingAction = "";
			GameScreen.actionPending = false;
			break;
		}
	} else {
		if (messages.size() > 0 && this.bubbleDuration > 0L) {
			if (key > 0) {
				// A bubble on screen takes the key: the bubble is cleared and the key does nothing
				// else.
				messages.removeAllElements();
				this.bubbleDuration = 0L;
				this.bubbleStart = 0L;
			}
		} else {
			switch (GameScreen.screenState) {
			case 0x1:
				switch (key) {
				case 0:
					// Key 0 only switches the facing to its 4 to 7 counterpart, the range
					// setZhouyuPosition and the arrival of a scripted walk also use.
					if (ZhouYuMID.instance.zhouyu.direction < 4)
						ZhouYuMID.instance.zhouyu.direction += 4;
					break;
				case 11:
					// Keys 11 to 14 step left, right, up and down. The 8 passed along is not read;
					// moveHero always steps 8 px.
					this.moveHero(2, 8);
					break;
				case 12:
					this.moveHero(3, 8);
					break;
				case 13:
					this.moveHero(1, 8);
					break;
				case 14:
					this.moveHero(0, 8);
					break;
				case 15: {
					String eventCode;
					// The probe point lies one 8 px step ahead; facings 4 to 7 probe in the same
					// direction as 0 to 3.
					int checkX = ZhouYuMID.instance.zhouyu.x;
					int checkY = ZhouYuMID.instance.zhouyu.y;
					// 面朝方向前方一格
					switch (ZhouYuMID.instance.zhouyu.direction) {
					case 0:
					case 4:
						checkY += 8;
						break;
					case 1:
					case 5:
						checkY -= 8;
						break;
					case 2:
					case 6:
						checkX -= 8;
						break;
					case 3:
					case 7:
						checkX += 8;
						break;
					}

					// triggerTile returns the map trigger text at the point or the script of the
					// unit there; "/" and the empty string mean no event. Any other result falls
					// through to the unit check below.
					if ((eventCode = this.triggerTile(
							ZhouYuMID.instance.zhouyu, checkX, checkY)) != null
							&& !eventCode.equals("/")
							&& !eventCode.equals("")) {
						GameState.loadScript(eventCode);
					} else {
						PlayerData playerData;
						if ((playerData = this.findBlockingUnit(checkX,
								checkY, ZhouYuMID.instance.zhouyu)) != null) {
							// Units with kind 2 pay out only once. Their name goes into
							// openedChests, which is static, so a later visit to the same name is
							// skipped. The unit is turned by adding 4 and written back into the
							// sprite list.
							if (playerData.kind == 2) {
								if (!GameScreen.openedChests
										.contains(playerData.name)) {
									playerData.direction += 4;
									GameScreen.openedChests
											.addElement(playerData.name);
									GameScreen.sprites.setElementAt(playerData,
											this.lastHitIndex);

									Role loot;
									// roleId is the loot index given to addChest; its GameData row
									// fills the Role built below.
									int roleId = playerData.roleId;
									if (roleId == -1) {
										loot = null;
									} else {
										loot = new Role(roleId, 0);
										loot.name = GameData.roleNames[roleId];
										loot.level = GameData.roleLevels[roleId];
										loot.maxHp = GameData.roleMaxHps[roleId];
										loot.skillCost = GameData.roleSkillCosts[roleId];
										loot.magic = GameData.roleMagics[roleId];
										loot.skillPower = GameData.roleSkillPowers[roleId];
										loot.speed = GameData.roleSpeeds[roleId];
										loot.attack = GameData.roleAttacks[roleId];
										loot.defense = GameData.roleDefenses[roleId];
										loot.crit = GameData.roleCrits[roleId];
										loot.exp = GameData.roleExps[roleId];
										loot.critDamage = GameData.roleCritDamages[roleId];
										loot.resist = GameData.roleResists[roleId];
										loot.rarity = GameData.roleRarities[roleId];
										loot.gold = GameData.roleGolds[roleId];
										loot.dodge = GameData.roleDodges[roleId];
									}
									// A unit with no role id (-1) opens but gives nothing.
									if (loot == null)
										break;
									// The drop roll from randomBelow(100) succeeds when it is at
									// or below the row's crit value.
									int dropChance = loot.crit;
									int rand = ScreenDrawer.randomBelow(100);

									// 按概率获得一件道具
									StringBuffer message = new StringBuffer(
											"您获得\n");
									if (rand <= dropChance) {
										// 随机道具类型
										int type = ScreenDrawer.randomBelow(3);
										int id = -1;
										if (type == 0)
											id = loot.skillCost;
										else if (type == 1)
											id = loot.critDamage;
										else if (type == 2)
											id = loot.skillPower;

										DataRef data = null;
										if (id != -1)
											data = new DataRef(id, type);

										if (data != null) {
											message.append(data.getName() + " x"
													+ data.getCount() + "\n");
											ItemBag.getInstance().addItem(type,
													id, 1);
										}
									}

									// Gold comes from the row's resist value whether or not an
									// item dropped, and is added to zhouyu's gold.
									message.append("金钱:  " + loot.resist);
									ZhouYuMID.instance.zhouyu.stats.gold += loot.resist;

									// Opens the timed popup, which switches to screen 2 sub-state
									// 7 for 3 s.
									this.showTimedMessage(message.toString(), 3000);
								}

							} else {
								// Other units talk: one random line of talkLines opens as a
								// one-entry dialog under the unit's name. A unit with no lines
								// does nothing.
								int lineCount = playerData.talkLines.size();
								if (lineCount > 0) {
									Vector dialogLines = new Vector();
									dialogLines
											.addElement(playerData.talkLines
													.elementAt(ScreenDrawer.randomBelow(lineCount)));

									this.openDialog(dialogLines, 5, 310,
											GameConstants.largeRowHeight,
											2, 0, playerData.name, null);
									GameScreen.screenState = 0x2;
								}
							}

						}
					}
				}
					break;
				case 16:
					// Key 16 opens the status tabs; key 17 opens the system menu (0x12 is 18).
					GameScreen.screenState = 0x4;
					break;
				case 17:
					GameScreen.screenState = 0x12;
					break;
				}
				break;
			case 0x2:
				switch (this.fightSubState) {
				case 2:
					// confirmStage 2 marks the purchase popup the mall opens. Confirm runs
					// SubscriptionFlow, reports the result and returns to the mall (19), and key
					// 17 returns there without buying.
					if (this.confirmStage == 2) {
						switch (key) {
						case 15:
						case 16:
							boolean purchaseResult = SubscriptionFlow
									.getInstance().showConfirm(ZhouYuMID.instance,
											GameCanvas.instance);
							if (purchaseResult)
								this.showBubble("购买成功！", 2000);
							else
								this.showBubble("购买失败！", 2000);
							GameScreen.screenState = 19;
							this.confirmStage = 1;
							this.releaseImages();
							break;
						case 17:
							GameScreen.screenState = 0x13;
							this.confirmStage = 1;
							this.releaseImages();
							break;
						}
					} else {
						// Any other stage writes the answer into the registry option "choose", 1
						// for confirm and 2 for key 17, and resumes the script.
						switch (key) {
						case 15:
						case 16:
							GameScreen.screenState = 0x1;
							Registry.getInstance().setOption("choose", 1);
							GameState.state = 1;
							this.releaseImages();
							break;
						case 17:
							GameScreen.screenState = 0x1;
							Registry.getInstance().setOption("choose", 2);
							GameState.state = 1;
							this.releaseImages();
							break;
						}
					}
					break;
				case 5:
					switch (key) {
					case 15:
						// The first confirm while the page is still typing (pageComplete false) only
						// shows the rest of the page at once. Later presses go to the next page,
						// then the next entry, and finally close the dialog.
						if (!this.pageComplete) {
							this.charPos = this.pageCharCount;
							this.charTime = 0L;
							break;
						}

						if (this.currentSegment < this.pageTotal) {
							this.currentSegment++;
							// pageLineStarts holds 1-based line numbers, hence the -1 when
							// indexing lineStarts and lineEnds. A page ends one line before the
							// next page starts, and the last page ends at lastSegmentEnd, the
							// total line count.
							this.pageFirstLine = this.pageLineStarts[this.currentSegment - 1];
							if (this.currentSegment < this.dialogPageCount)
								this.pageLastLine = this.pageLineStarts[this.currentSegment] - 1;
							else
								this.pageLastLine = this.lastSegmentEnd;
							this.segmentCharStart = this.lineStarts[this.pageFirstLine - 1];
							this.segmentCharEnd = this.lineEnds[this.pageLastLine - 1];
							if (this.segmentCharEnd > this.textChars.length)
								this.segmentCharEnd = this.textChars.length;
							// pageCharCount is the number of chars on this page; charPos counts up to
							// it as the text types out.
							this.pageCharCount = this.segmentCharEnd
									- this.segmentCharStart;
							this.charPos = 0;
							// Typing restarts from the first character of the new page at the
							// default delay.
							this.charInterval = GameConstants.charDelay;
							this.pageComplete = false;
							break;
						}
						if (this.entryIndex < this.entries.size() - 1) {
							// The current entry has no more pages, so the next entry of the same
							// dialog is laid out the way openDialog lays out the first.
							this.entryIndex += 1;
							int pageHeight = GameConstants.largeRowHeight;
							String textLine;
							this.fightSubState = 5;
							this.dialogWidth = 310;
							if (this.entries != null
									&& this.entries.size() > 0
									&& this.entryIndex <= this.entries.size() - 1) {
								textLine = (String) this.entries
										.elementAt(this.entryIndex);
								// "名字:内容" 形式时拆出说话人
								Vector parts;
								// A "speaker:text" line sets speakerName to the speaker. A line
								// without a colon leaves speakerName as it was for the previous
								// line.
								if ((parts = ScreenDrawer.splitByColon(textLine,
										':')).size() > 1) {
									this.speakerName = (String) parts
											.firstElement();
									this.textChars = ((String) parts
											.lastElement()).toCharArray();
									this.charCount = this.textChars.length;
								} else {
									this.textChars = textLine.toCharArray();
									this.charCount = this.textChars.length;
								}
							}
							// layoutText rebuilds the line and page tables for the new textChars
							// before page 1 is positioned.
							this.layoutText(BaseScreen.font, 2,
									310, pageHeight);
							this.currentSegment = 1;
							this.pageTotal = this.getPageCount();

							this.pageFirstLine = this.pageLineStarts[this.currentSegment - 1];
							if (this.currentSegment < this.dialogPageCount)
								this.pageLastLine = this.pageLineStarts[this.currentSegment] - 1;
							else
								this.pageLastLine = this.lastSegmentEnd;
							this.segmentCharStart = this.lineStarts[this.pageFirstLine - 1];
							this.segmentCharEnd = this.lineEnds[this.pageLastLine - 1];
							if (this.segmentCharEnd > this.textChars.length)
								this.segmentCharEnd = this.textChars.length;
							this.pageCharCount = this.segmentCharEnd
									- this.segmentCharStart;
							this.charPos = 0;
							this.charInterval = GameConstants.charDelay;
							this.pageComplete = false;
							break;
						}
						// After the last page of the last entry the dialog closes, the script
						// resumes and the dialog images are released.
						GameState.state = 1;
						GameScreen.screenState = 0x1;
						this.releaseImages();
						break;
					}
					break;
				case 7:
					if (key == 15) {
						GameScreen.screenState = 0x1;
						this.messageStart = 0L;
						GameState.state = 1;
						this.releaseImages();
					}
					break;
				default:
					break;
				}
				break;
			case 0x4:
				switch (key) {
				case 13:
					// Up stops at the first tab; down wraps from the last back to the first.
					if (this.statusTab > 0)
						this.statusTab--;
					break;
				case 14:
					if (this.statusTab == GameConstants.statusTabs.length - 1)
						this.statusTab = 0;
					else if (this.statusTab < GameConstants.statusTabs.length - 1)
						this.statusTab++;
					break;
				case 15:
				case 16:
					// Tabs are chosen by their label text. The status view needs its three bar
					// maxima set first, because drawHeroStatus divides by them.
					if (GameConstants.statusTabs[this.statusTab].equals("状态")) {
						this.maxLife = ((Hero) this.heroes
								.elementAt(this.heroIndex)).stats.maxHp;
						this.maxEnergy = ((Hero) this.heroes
								.elementAt(this.heroIndex)).stats.magic;
						this.maxExp = ((Hero) this.heroes
								.elementAt(this.heroIndex)).getExpRequired(((Hero) this.heroes
								.elementAt(this.heroIndex)).stats.level + 1);
						GameScreen.screenState = 0x6;
					} else if (GameConstants.statusTabs[this.statusTab].equals("包裹")) {
						this.itemList = ItemBag.getInstance().findByKind(
								this.bagTab);
						// The bag opens with the cursor on the tab row (-1), so left and right
						// change the category until the player moves down.
						this.itemCursor = -1;
						GameScreen.screenState = 0xc;
					} else if (GameConstants.statusTabs[this.statusTab].equals("装备")) {
						GameScreen.screenState = 0x7;
					} else if (GameConstants.statusTabs[this.statusTab].equals("技能")) {
						this.skillList = SkillStore.getInstance().skillsOf(
								this.skillPageIndex);
						GameScreen.screenState = 0x10;
					} else if (GameConstants.statusTabs[this.statusTab].equals("队列")) {
						GameScreen.screenState = 0x19;
					} else if (GameConstants.statusTabs[this.statusTab].equals("任务")) {
						GameScreen.screenState = 0x18;
					}
					break;
				case 17:
					GameScreen.screenState = 0x1;
					// Leaving the tabs returns to the map and frees the menu images.
					this.releaseMenuImages();
					break;
				}
				break;
			case 0x5:
				switch (key) {
				case 11:
					// Left and right wrap in both directions here, and 17 goes back to the status
					// view (6).
					if (this.heroIndex > 0)
						this.heroIndex--;
					else if (this.heroIndex == 0)
						this.heroIndex = this.heroes.size() - 1;
					break;
				case 12:
					if (this.heroIndex == this.heroes.size() - 1)
						this.heroIndex = 0;
					else if (this.heroIndex < this.heroes.size() - 1)
						this.heroIndex++;
					break;
				case 17:
					GameScreen.screenState = 0x6;
					break;
				default:
					break;
				}

				// The portrait is reloaded only on keys that switch hero. A hero id outside 0-3
				// keeps the previous image.
				if (key == 11 || key == 12) 
				{
					Hero curHero = (Hero) this.heroes.elementAt(this.heroIndex);
					if (curHero.id ==0) {
    					this.roleImage=(ScreenDrawer.loadImage("/role/role1.png"));
					} else
					if (curHero.id ==1) {
					    this.roleImage=(ScreenDrawer.loadImage("/role/role2.png"));
					} else
					if (curHero.id ==2) {
					    this.roleImage=(ScreenDrawer.loadImage("/role/role3.png"));
					} else
					if (curHero.id ==3) {
					    this.roleImage=(ScreenDrawer.loadImage("/role/role4.png"));
					}

					// The bar maxima follow the newly shown hero, ready for the status view this
					// screen returns to.
					this.maxLife = (curHero).stats.maxHp;
					this.maxEnergy = (curHero).stats.magic;
					this.maxExp = (curHero)
							.getExpRequired((curHero).stats.level + 1);
				}
				break;
			case 0x6:
				switch (key) {
				case 11:
					// Left stops at the first hero while right wraps; 16 opens the detailed stats
					// (5).
					if (this.heroIndex > 0)
						this.heroIndex--;
					break;
				case 12:
					if (this.heroIndex == this.heroes.size() - 1)
						this.heroIndex = 0;
					else if (this.heroIndex < this.heroes.size() - 1)
						this.heroIndex++;
					break;
				case 16:
					GameScreen.screenState = 0x5;
					break;
				case 17:
					GameScreen.screenState = 0x4;
					this.releaseMenuImages();
					// Clearing roleImage makes the next draw load the portrait for whichever hero
					// is shown then.
					this.roleImage = null;
					break;
				default:
					break;
				}

				if (key == 11 || key == 12) {
					Hero curHero = (Hero) this.heroes.elementAt(this.heroIndex);
					if (curHero.id ==0) {
			    		this.roleImage=(ScreenDrawer.loadImage("/role/role1.png"));
					} else
					if (curHero.id ==1) {
					    this.roleImage=(ScreenDrawer.loadImage("/role/role2.png"));
					} else
					if (curHero.id ==2) {
					    this.roleImage=(ScreenDrawer.loadImage("/role/role3.png"));
					} else
					if (curHero.id ==3) {
					    this.roleImage=(ScreenDrawer.loadImage("/role/role4.png"));
					}
					
					this.maxLife = curHero.stats.maxHp;
					this.maxEnergy = curHero.stats.magic;
					this.maxExp = curHero
							.getExpRequired(curHero.stats.level + 1);
				}
				break;
			case 0x7:
				switch (key) {
				// Keys 10 and 12 both advance to the next hero with wrap, and 11 goes back with
				// wrap.
				case 10:
					if (this.heroIndex == this.heroes.size() - 1)
						this.heroIndex = 0;
					else
						this.heroIndex++;
					break;
				case 11:
					if (this.heroIndex > 0)
						this.heroIndex--;
					else if (this.heroIndex == 0)
						this.heroIndex = this.heroes.size() - 1;
					break;
				case 12:
					if (this.heroIndex == this.heroes.size() - 1)
						this.heroIndex = 0;
					else
						this.heroIndex++;
					break;
				case 13:
					// Up stops at slot 0; down wraps from the last entry of equipSlots back to 0.
					if (this.equipSlot > 0)
						this.equipSlot--;
					break;
				case 14:
					if (this.equipSlot == GameConstants.equipSlots.length - 1)
						this.equipSlot = 0;
					else if (this.equipSlot < GameConstants.equipSlots.length - 1)
						this.equipSlot++;
					break;
				case 15:
				case 16:
					// Confirm opens the action menu (state 8) over the equipment panel, with the
					// equip action labels.
					this.actionLabels = GameConstants.equipActions;
					GameScreen.screenState = 0x8;
					break;
				case 18:
					// Key 18 fills slots 0 to 4 in turn with whatever findBestItem returns for the
					// hero's id, the slot and the hero's level, returning a worn item to the bag
					// first. A slot with no result is left alone.
					Hero curHero = (Hero) this.heroes.elementAt(this.heroIndex);

					DataRef equipment = ItemBag.getInstance().findBestItem(
							curHero.id, 0, curHero.stats.level);
					if (equipment != null) {
						DataRef oldEquip = curHero.equipment[0];

						if (oldEquip != null) {
							GameScreen.applyEquipStats(curHero, oldEquip, 2);
							ItemBag.getInstance().addItem(
									oldEquip.getKind(),
									oldEquip.getIndex(), 1);
						}
						GameScreen.applyEquipStats(curHero, equipment, 1);
						curHero.equipment[0] = equipment;
						replaceHero(curHero);
						ItemBag.getInstance().removeItem(
								equipment.getKind(),
								equipment.getIndex(), 1);
					}
					equipment = ItemBag.getInstance().findBestItem(
							curHero.id, 1, curHero.stats.level);
					if (equipment != null) {
						DataRef oldEquip = curHero.equipment[1];
						if (oldEquip != null) {
							GameScreen.applyEquipStats(curHero, oldEquip, 2);
							ItemBag.getInstance().addItem(
									oldEquip.getKind(),
									oldEquip.getIndex(), 1);
						}
						GameScreen.applyEquipStats(curHero, equipment, 1);
						curHero.equipment[1] = equipment;
						replaceHero(curHero);
						ItemBag.getInstance().removeItem(
								equipment.getKind(),
								equipment.getIndex(), 1);
					}

					equipment = ItemBag.getInstance().findBestItem(
							curHero.id, 2, curHero.stats.level);
					if (equipment != null) {
						DataRef oldEquip = curHero.equipment[2];
						if (oldEquip != null) {
							GameScreen.applyEquipStats(curHero, oldEquip, 2);
							ItemBag.getInstance().addItem(
									oldEquip.getKind(),
									oldEquip.getIndex(), 1);
						}
						GameScreen.applyEquipStats(curHero, equipment, 1);
						curHero.equipment[2] = equipment;
						replaceHero(curHero);
						ItemBag.getInstance().removeItem(
								equipment.getKind(),
								equipment.getIndex(), 1);
					}
					equipment = ItemBag.getInstance().findBestItem(
							curHero.id, 3, curHero.stats.level);
					if (equipment != null) {
						DataRef oldEquip = curHero.equipment[3];
						if (oldEquip != null) {
							GameScreen.applyEquipStats(curHero, oldEquip, 2);
							ItemBag.getInstance().addItem(
									oldEquip.getKind(),
									oldEquip.getIndex(), 1);
						}
						GameScreen.applyEquipStats(curHero, equipment, 1);
						curHero.equipment[3] = equipment;
						replaceHero(curHero);
						ItemBag.getInstance().removeItem(
								equipment.getKind(),
								equipment.getIndex(), 1);
					}

					equipment = ItemBag.getInstance().findBestItem(
							curHero.id, 4, curHero.stats.level);
					if (equipment != null) {
						DataRef oldEquip = curHero.equipment[4];

						if (oldEquip != null) {
							GameScreen.applyEquipStats(curHero, oldEquip, 2);
							ItemBag.getInstance().addItem(
									oldEquip.getKind(),
									oldEquip.getIndex(), 1);
						}
						GameScreen.applyEquipStats(curHero, equipment, 1);
						curHero.equipment[4] = equipment;
						replaceHero(curHero);
						ItemBag.getInstance().removeItem(
								equipment.getKind(),
								equipment.getIndex(), 1);
					}
					break;
				case 17:
					GameScreen.screenState = 0x4;
					this.releaseMenuImages();
					this.roleImage = null;
					break;
				}

				// The portrait is reloaded only for the hero-switch keys; a hero id outside 0 to 3
				// keeps the previous image.
				if (key == 10 || key == 11 || key == 12) {
					Hero curHero = (Hero) this.heroes.elementAt(this.heroIndex);
					if (curHero.id==0) {
			    		this.roleImage=(ScreenDrawer.loadImage("/role/role1.png"));
					} else
					if (curHero.id == 1) {
					    this.roleImage=(ScreenDrawer.loadImage("/role/role2.png"));
					} else
					if (curHero.id == 2) {
					    this.roleImage=(ScreenDrawer.loadImage("/role/role3.png"));
					} else
					if (curHero.id == 3) {
					    this.roleImage=(ScreenDrawer.loadImage("/role/role4.png"));
					}
				}
				break;
			case 0x8:
				this.handleOptionKey(key, 0x7);
				break;
			case 0x9:
				switch (key) {
				case 11:
				case 13:
					// Up or left stops at 0; down or right wraps from the last choice back to 0.
					// Confirm needs at least one choice and opens its detail view (10).
					if (this.equipCursor > 0)
						this.equipCursor--;
					break;
				case 12:
				case 14:
					if (this.equipCursor < this.equipChoices.size() - 1)
						this.equipCursor++;
					else if (this.equipCursor == this.equipChoices.size() - 1)
						this.equipCursor = 0;
					break;
				case 15:
				case 16:
					if (this.equipChoices != null && this.equipChoices.size() > 0)
						GameScreen.screenState = 0xa;
					break;
				case 17:
					GameScreen.screenState = 0x7;
					break;
				default:
					break;
				}
				break;
			case 0xa:
				switch (key) {
				case 16: {
					// Only key 16 equips from the detail view, and this path checks the required
					// level against the hero's level alone.
					Hero curHero = (Hero) this.heroes.elementAt(this.heroIndex);
					DataRef equipment = (DataRef) this.equipChoices
							.elementAt(this.equipCursor);
					if (equipment != null
							&& equipment.getRequiredLevel() > curHero.stats.level) {
						showBubble(
								"您的等级还没达到" + equipment.getRequiredLevel()
										+ "等级,无法装备此物件!!!", 2000);
						GameScreen.screenState = 0x7;
						break;
					}
					if (equipment == null) {
						showBubble("出错,无法装备此物件!!!", 2000);
						GameScreen.screenState = 0x7;
						break;
					}
					// The swap matches the bag path: the old item's bonuses are removed and it
					// returns to the bag, the new bonuses are added, the slot is set and one unit
					// leaves the bag.
					DataRef oldEquip = curHero.equipment[this.equipSlot];
					if (oldEquip != null) {
						GameScreen.applyEquipStats(curHero, oldEquip, 2);
						ItemBag.getInstance().addItem(
								oldEquip.getKind(),
								oldEquip.getIndex(), 1);
					}
					GameScreen.applyEquipStats(curHero, equipment, 1);
					curHero.equipment[this.equipSlot] = equipment;
					ItemBag.getInstance().removeItem(
							equipment.getKind(),
							equipment.getIndex(), 1);
					// equipCursor steps back one and is held at 0 or above.
					this.equipCursor--;
					if (this.equipCursor <= 0)
						this.equipCursor = 0;
					GameScreen.screenState = 0x7;
					break;
				}
				case 17:
					GameScreen.screenState = 0x9;
					break;
				default:
					break;
				}
				break;
			case 0xb:
				switch (key) {
				case 16: {
					Hero curHero = (Hero) this.heroes.elementAt(this.heroIndex);
					// Key 16 on the worn item view takes the item off: its bonuses are removed
					// before the slot is cleared, and it goes back to the bag.
					DataRef oldEquip = curHero.equipment[this.equipSlot];
					if (oldEquip != null) {
						GameScreen.applyEquipStats(curHero, oldEquip, 2);
					}
					curHero.equipment[this.equipSlot] = null;
					if (oldEquip != null) {
						ItemBag.getInstance().addItem(
								oldEquip.getKind(),
								oldEquip.getIndex(), 1);
					}
					GameScreen.screenState = 0x7;
					break;
				}
				case 17:
					GameScreen.screenState = 0x7;
					break;
				default:
					break;
				}
				break;
			case 0xc:
				switch (key) {
				case 17:
					GameScreen.screenState = 0x4;
					this.releaseMenuImages();
					break;
				case 11:
					// itemCursor -1 means the tab row has focus, and left and right then change
					// the tab and fetch its items. With an item focused they move one cell without
					// wrapping.
					if (this.itemCursor < 0) {
						if (this.bagTab > 0)
							this.bagTab--;
						this.itemList = ItemBag.getInstance().findByKind(
								this.bagTab);
					} else if (this.itemCursor > 0)
						this.itemCursor--;
					break;
				case 12:
					if (this.itemCursor < 0) {
						if (this.bagTab < GameConstants.bagCategories.length - 1)
							this.bagTab++;
						this.itemList = ItemBag.getInstance().findByKind(
								this.bagTab);
					} else if (this.itemCursor < this.itemList.size() - 1)
						this.itemCursor++;
					break;
				case 13:
					// Grid rows are 4 cells, so up and down move by 4. Up from the first row
					// returns to the tab row: cursor 5 goes to 1, then to -1.
					if (this.itemCursor - 4 >= 0)
						this.itemCursor -= 4;
					else
						this.itemCursor = -1;
					break;
				case 14:
					// Down from the tab row enters the first item when there is one; further down
					// moves a row only when the target exists.
					if (this.itemCursor < 0 && this.itemList.size() > 0) {
						this.itemCursor = 0;
					} else if (this.itemCursor + 4 <= this.itemList.size() - 1) {
						this.itemCursor += 4;
					}
					break;
				case 15:
				case 16:
					if (this.itemList.size() > 0 && this.itemCursor >= 0) {
						// Tab 0 offers gear actions, tab 1 item actions, tab 2 books; any higher
						// tab reuses the gear actions.
						if (this.bagTab == 0)
							this.actionLabels = GameConstants.equipSellActions;
						else if (this.bagTab == 1)
							this.actionLabels = GameConstants.itemActions;
						else if (this.bagTab == 2)
							this.actionLabels = GameConstants.bookActions;
						else
							this.actionLabels = GameConstants.equipSellActions;
						GameScreen.screenState = 0xd;
					}
					break;
				}
				break;
			case 0xd:
				this.handleOptionKey(key, 0xc);
				break;
			case 0xf:
				this.handleOptionKey(key, 0x10);
				break;
			case 0x10:
				switch (key) {
				case 17:
					GameScreen.screenState = 0x4;
					this.releaseMenuImages();
					break;
				case 11:
					// Same scheme as the bag: -1 focuses the page tabs, one per generalNames
					// entry, and other values move in a grid 4 wide.
					if (this.selectedSkillIndex < 0) {
						if (this.skillPageIndex > 0)
							this.skillPageIndex--;
						this.skillList = SkillStore.getInstance().skillsOf(
								this.skillPageIndex);
					} else if (this.selectedSkillIndex > 0)
						this.selectedSkillIndex--;
					break;
				case 12:
					if (this.selectedSkillIndex < 0) {
						if (this.skillPageIndex < GameConstants.generalNames.length - 1)
							this.skillPageIndex++;
						this.skillList = SkillStore.getInstance().skillsOf(
								this.skillPageIndex);
					} else if (this.selectedSkillIndex < this.skillList.size() - 1)
						this.selectedSkillIndex++;
					break;
				case 13:
					if (this.selectedSkillIndex - 4 >= 0)
						this.selectedSkillIndex -= 4;
					else
						this.selectedSkillIndex = -1;
					break;
				case 14:
					if (this.selectedSkillIndex < 0 && this.skillList.size() > 0) {
						this.selectedSkillIndex = 0;
					} else if (this.selectedSkillIndex + 4 < this.skillList
							.size())
						this.selectedSkillIndex += 4;
					break;
				case 15:
				case 16:
					if (this.skillList.size() > 0 && this.selectedSkillIndex >= 0) {
						this.actionLabels = GameConstants.skillActions;
						GameScreen.screenState = 0xf;
					}
					break;
				default:
					break;
				}
				break;
			case 0x11:
				this.battle.onKey(key);
				break;
			case 0x12:
				this.handleMainMenuKey(key);
				break;
			case 0x13:
				switch (key) {
				case 13:
					if (this.shopCursor > 0)
						this.shopCursor--;
					break;
				case 14:
					// The cursor stays within elementNames without wrapping; confirm asks to buy
					// the named entry through a stage 2 popup.
					if (this.shopCursor < this.elementNames.length - 1)
						this.shopCursor++;
					break;
				case 15:
				case 16: {
					String itemName = this.elementNames[this.shopCursor];
					if (!itemName.equals("")) {
						this.showConfirm("是否购买" + itemName + "?", 2);
					}
					break;
				}
				case 17:
					GameScreen.screenState = 0x12;
					this.releaseMenuImages();
					break;
				default:
					break;
				}
				break;
			case 0x14:
				switch (key) {
				case 11:
				case 13:
					// Two save slots: up stops at 0, while down goes from 0 to 1 and from 1 back
					// to 0.
					if (this.slotCursor > 0)
						this.slotCursor--;
					break;
				case 12:
				case 14:
					if (this.slotCursor <= 0)
						this.slotCursor++;
					else if (this.slotCursor == 1)
						this.slotCursor = 0;
					break;
				case 15:
				case 16:
					// All five records are collected before the store is touched. Saving onto a
					// listed save deletes that store and rewrites it under the same name; an
					// unused slot gets a new name from its position, so slot 1 with one save
					// listed becomes "hi新存档3".
					byte[] data1 = this.serialize();
					byte[] data2 = QuestLog.getInstance().toBytes();
					byte[] data3 = SkillStore.getInstance().serialize();
					byte[] data4 = ItemBag.getInstance().serialize();
					byte[] data5 = Registry.snapshot();
					String storeName;
					if (this.slotCursor < this.saveNames.size()) {
						storeName = "hi" + (String) this.saveNames
								.elementAt(this.slotCursor);
						DataRef.deleteStore(storeName);
					} else
						storeName = "hi新存档" + (this.slotCursor + 2);

					// Record 6 stores the timestamp text, which the system menu reads back as the
					// slot label.
					String timeNow = ScreenDrawer.currentTimestamp();
					byte[] data6 = timeNow.getBytes();

					// Records 1 to 6 are always written in this order: screen, status, resources,
					// bag, registry, timestamp. The save succeeds only if all six writes do.
					boolean saved = DataRef.saveRecord(storeName, data1, 1);
					saved &= DataRef.saveRecord(storeName, data2, 2);
					saved &= DataRef.saveRecord(storeName, data3, 3);
					saved &= DataRef.saveRecord(storeName, data4, 4);
					saved &= DataRef.saveRecord(storeName, data5, 5);
					saved &= DataRef.saveRecord(storeName, data6, 6);

					// The system menu comes back whatever the outcome, with a bubble saying which.
					GameScreen.screenState = 0x12;
					if (saved)
						this.showBubble("游戏保存成功！", 2000);
					else
						this.showBubble("游戏保存失败，请重试！", 2000);
					break;
				case 17:
					GameScreen.screenState = 0x12;
					this.releaseMenuImages();
					break;
				}
				break;
			case 0x16:
				switch (key) {
				case 13:
					// Up stops at 0; down wraps through onOff.
					if (this.optionIndex > 0)
						this.optionIndex--;
					break;
				case 14:
					if (this.optionIndex == GameConstants.onOff.length - 1)
						this.optionIndex = 0;
					else if (this.optionIndex < GameConstants.onOff.length - 1)
						this.optionIndex++;
					break;
				case 15:
				case 16:
					// Entry 0 turns music on and entry 1 off. A failure is only printed, and the
					// menu closes either way.
					if (this.optionIndex == 0) {
						try {
							MusicPlayer.getInstance().setEnabled(true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (this.optionIndex == 1) {
						try {
							MusicPlayer.getInstance().setEnabled(false);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					GameScreen.screenState = 0x12;
					this.releaseMenuImages();
					break;
				case 17:
					GameScreen.screenState = 0x12;
					this.releaseMenuImages();
					break;
				default:
					break;
				}
				break;
			case 0x17:
				switch (key) {
				case 11:
					// Left stops at page 1.
					if (this.pageIndex > 1) {
						this.pageIndex--;
					}
					break;
				case 12:
					// Pages are 1-based and wrap from pageCount back to 1; left does not wrap.
					if (this.pageIndex == this.pageCount)
						this.pageIndex = 1;
					else if (this.pageIndex < this.pageCount)
						this.pageIndex++;
					break;
				case 17:
					GameScreen.screenState = 0x12;
					this.releaseMenuImages();
					break;
				}
				break;
			case 0x18:
				switch (key) {
				case 11:
					// Type tabs: left stops at the first, right wraps. Up and down move in the
					// current type's list, down wrapping to the top.
					if (this.questTab > 0)
						this.questTab--;
					break;
				case 12:
					if (this.questTab < GameConstants.questTypes.length - 1)
						this.questTab++;
					else if (this.questTab == GameConstants.questTypes.length - 1)
						this.questTab = 0;
					break;
				case 13:
					if (this.questCursor > 0)
						this.questCursor--;
					break;
				case 14:
					if (this.questCursor < QuestLog.getInstance()
							.getEntriesByType(this.questTab).size() - 1)
						this.questCursor++;
					else if (this.questCursor == QuestLog.getInstance()
							.getEntriesByType(this.questTab).size() - 1)
						this.questCursor = 0;
					break;
				case 15:
				case 16:
					// The detail view (31) opens only when the current type has at least one task.
					if (QuestLog.getInstance().getEntriesByType(
							this.questTab).size() > 0) {
						GameScreen.screenState = 0x1f;
					}
					break;
				case 17:
					GameScreen.screenState = 0x4;
					this.releaseMenuImages();
					break;
				default:
					break;
				}
				break;
			case 0x19:
				switch (key) {
				case 11:
				case 12:
				case 15:
					// Keys 11, 12 and 15 toggle the hero under the cursor, except id 0, who always
					// fights. Joining works only while fewer than 3 are active; at 3 only leaving
					// works, so a fourth hero stays on support.
					if (((Hero) this.heroes.elementAt(this.partyCursor)).id != 0
							&& this.countActiveHeroes() < 3)
						((Hero) this.heroes.elementAt(this.partyCursor)).active = !((Hero) this.heroes
								.elementAt(this.partyCursor)).active;
					else if (((Hero) this.heroes.elementAt(this.partyCursor)).id != 0
							&& this.countActiveHeroes() == 3
							&& ((Hero) this.heroes.elementAt(this.partyCursor)).active)
						((Hero) this.heroes.elementAt(this.partyCursor)).active = !((Hero) this.heroes
								.elementAt(this.partyCursor)).active;
					break;
				case 13:
					if (this.partyCursor > 0)
						this.partyCursor--;
					break;
				case 14:
					// Up stops at the top; down wraps to the first hero.
					if (this.partyCursor < this.heroes.size() - 1)
						this.partyCursor++;
					else if (this.partyCursor == this.heroes.size() - 1)
						this.partyCursor = 0;
					break;
				case 17:
					GameScreen.screenState = 0x4;
					this.releaseMenuImages();
					break;
				default:
					break;
				}
				break;
			case 0x1c:
				// Until captionDone is set, only key 17 gets through. After that 15 and 16 also
				// close the screen, and its images and captionLines are dropped.
				if (!this.captionDone && key != 17) {
					break;
				}
				if (key == 17 || key == 15 || key == 16) {
					GameScreen.screenState = 0x1;
					GameState.state = 1;
					this.captionDone = false;
					this.flashTitle = null;
					this.captionBottomImage = null;
					this.captionTopImage = null;
					this.captionLines.removeAllElements();
				}
				break;
			case 0x1d:
				switch (key) {
				case 11:
				case 13:
					// Left or up slows the scroll by 2 px per frame, stopping at 2; right or down
					// speeds it up by 2, up to 20.
					if (this.scrollSpeed > 2)
						this.scrollSpeed -= 2;
					break;
				case 12:
				case 14:
					if (this.scrollSpeed < 20)
						this.scrollSpeed += 2;
					break;
				case 15:
				case 16:
					// Confirm resumes the script and rewinds the text to the bottom; screenState
					// is not changed here.
					GameState.state = 1;
					this.scrollTextY = 360;
					break;
				default:
					break;
				}
				break;
			case 0x1f:
				if (key == 17) {
					// Back leaves the task detail for the task list.
					GameScreen.screenState = 0x18;
				}
				break;
			case 0x20:
				if (key > 0) {
					// Any positive key leaves game over for the main menu screen in state 3 and
					// clears the static instance.
					MainMenuScreen menu = new MainMenuScreen();
					MainMenuScreen.state = 3;
					ZhouYuMID.gc.setScreen(menu);
					GameScreen.instance = null;
				}
				break;
			case 0x21:
				this.handleShopKey(key);
				break;
			case 0x22:
				this.handleRecordKey(key);
				break;
			case 0x23:
				this.handleMapKey(key);
				break;
			default:
				break;
			}
		}
	}
	return need;
}

    /**
     * Handles the world map (state 35). Up/left and down/right step through campNames without
     * wrapping, confirm enters a registered city, and key 17 resumes the script and returns to the
     * map state.
     */
    private void handleMapKey(int keyCode) {
        switch (keyCode) {
        case 11:
        case 13:
            if (cityIndex > 0) {
                cityIndex--;
            }
            break;
        case 12:
        case 14:
            // The cursor is clamped to the index range of GameConstants.campNames.
            if (cityIndex < GameConstants.campNames.length - 1) {
                cityIndex++;
            }
            break;
        case 15:
        case 16:
            String cityName = GameConstants.campNames[cityIndex];
            // Only cities registered through addCity can be entered. The table maps the
            // displayed name to the script handed to GameState.loadScript.
            if (cityTable.containsKey(cityName)) {
                GameState.loadScript((String) cityTable.get(cityName));
                // The map images are dropped once the script path has been handed over, so
                // reopening the map loads them again.
                releaseMapImages();
            } else {
                // An unregistered city only shows a 2 s bubble and keeps the map open with the
                // cursor where it is.
                showBubble("\u6b64\u57ce\u8fd8\u6ca1\u6709\u5bf9\u60a8\u5f00\u653e\uff0c\u8bf7\u9009\u62e9\u5176\u4ed6\u57ce\u5e02\uff01", 2000);
            }
            break;
        case 17:
            GameState.state = 1;
            screenState = 1;
            releaseMapImages();
            break;
        }
    }

    /**
     * Handles the shop (state 33). Left and right switch between the buy and sell tabs, up and
     * down move the item cursor without wrapping, confirm buys or sells one unit of the selected
     * item, and key 17 closes the shop.
     */
    private void handleShopKey(int keyCode) {
        switch (keyCode) {
        case 11:
            if (shopTab > 0) {
                shopTab--;
                // Tab 1 lists the player's own items. Tab 0 uses the static shopStock by
                // reference, not a copy. Either way the cursor goes back to 0 so it cannot point
                // past the end of the new list.
                if (shopTab == 1) {
                    shopItems = ItemBag
                            .getInstance().getItems();
                } else if (shopTab == 0) {
                    shopItems = shopStock;
                }
                shopItemIndex = 0;
            }
            break;
        case 12:
            // The tab limit comes from GameConstants.buySell. A tab other than 0 or 1 keeps the
            // previous list but still resets the cursor.
            if (shopTab < GameConstants.buySell.length - 1) {
                shopTab++;
                if (shopTab == 1) {
                    shopItems = ItemBag
                            .getInstance().getItems();
                } else if (shopTab == 0) {
                    shopItems = shopStock;
                }
                shopItemIndex = 0;
            }
            break;
        case 13:
            if (shopItemIndex > 0) {
                shopItemIndex--;
            }
            break;
        case 14:
            if (shopItemIndex < shopItems.size() - 1) {
                shopItemIndex++;
            }
            break;
        case 15:
        case 16:
            // An empty list, such as the sell tab after the last unit is sold, has nothing to act on.
            if (shopItems.size() == 0) {
                break;
            }
            DataRef item = (DataRef) shopItems
                    .elementAt(shopItemIndex);
            // Purchases are paid from, and sales paid into, the gold of zhouyu, the main hero.
            int gold = ZhouYuMID.instance.zhouyu.stats.gold;
            // tab 0 buys the selected item
            if (shopTab == 0) {
                int needMoney = item.getBuyPrice();
                // A purchase needs gold at least equal to the price: with 80 gold and a price of
                // 100 only the shortfall bubble shows; with 100 gold the item is bought and 0 is
                // left.
                if (gold < needMoney) {
                    showBubble("\u91d1\u94b1\u4e0d\u591f\u4e86,\u8d2d\u4e70\u6b64\u7269\u54c1\u9700\u8981\u91d1\u94b1"
                            + needMoney, 2000);
                } else {
                    ZhouYuMID.instance.zhouyu.stats.gold -= needMoney;
                    showBubble("\u8d2d\u4e70" + item.getName()
                            + "\u6210\u529f!\u6d88\u8d39\u91d1\u94b1" + needMoney,
                            2000);
                    // One unit is added to the bag by kind and index; the buy list itself is not
                    // changed.
                    ItemBag
                            .getInstance()
                            .addItem(
                                    item.getKind()
                                    , item.getIndex(),
                                    1);
                }
            }
            // tab 1 sells the selected item
            if (shopTab == 1) {
                // Selling needs no confirmation: the sell price is credited at once and one unit
                // leaves the bag.
                int sellMoney = item.getSellPrice();
                ZhouYuMID.instance.zhouyu.stats.gold += sellMoney;
                ItemBag
                        .getInstance()
                        .removeItem(
                                item.getKind(),
                                item.getIndex(), 1);
                showBubble("\u606d\u559c,\u6210\u529f\u51fa\u552e\u6536\u5165\u91d1\u94b1\uff1a"
                        + sellMoney, 2000);
                // The sell list is fetched again from the bag and the cursor steps back one, held
                // at 0, because the sold entry can drop out of the list.
                shopItems = ItemBag
                        .getInstance().getItems();
                shopItemIndex--;
                if (shopItemIndex < 0) {
                    shopItemIndex = 0;
                }
                return;
            }
            break;
        case 17:
            // Closing resumes the script and resets the tab so the next visit starts on buying,
            // then frees the menu images.
            screenState = 1;
            shopTab = 0;
            GameState.state = 1;
            releaseMenuImages();
            break;
        }
    }

    /**
     * Handles the load list (state 34), which handleMainMenuKey opens only when listSaves found at
     * least one save. Up stops at the first save, down wraps, confirm loads the save under the
     * cursor, and key 17 returns to the system menu.
     */
    private void handleRecordKey(int keyCode) {
        switch (keyCode) {
        case 13:
            if (slotCursor > 0) {
                slotCursor--;
            }
            break;
        case 14:
            // wraps around from the last entry to the first
            if (slotCursor == saveNames.size() - 1) {
                slotCursor = 0;
                return;
            }
            // With an empty saveNames, size() - 1 is -1, so neither branch moves the cursor.
            if (slotCursor < saveNames.size() - 1) {
                slotCursor++;
            }
            break;
        case 15:
        case 16:
            // The store name is "hi" plus the listed name, the same prefix used when saving.
            // beginTransition starts the loading view first, then loadGame restores everything
            // before control returns, so the next frame already shows a finished count.
            String recordName = "hi" + (String) saveNames.elementAt(slotCursor);
            beginTransition();
            loadGame(recordName);
            break;
        case 17:
            screenState = 18;
            releaseMenuImages();
            break;
        }
    }

    /**
     * Replaces the first hero with the same id, keeping its position in the list. If none
     * matches, the list is left unchanged and the hero is not added.
     */
    private void replaceHero(Hero hero) {
        int size = heroes.size();
        for (int i = 0; i < size; i++) {
            Hero existing = (Hero) heroes
                    .elementAt(i);
            if (existing.id == hero.id) {
                heroes.setElementAt(hero, i);
                return;
            }
        }
    }

    /**
     * Draws the system menu: the 150 by 228 panel at (85, 66) with one frame cell per mainMenu
     * entry, spaced in a 193 px band from y 91.
     */
    private void drawMainMenu() {
        if (panelImage == null) {
            panelImage = ScreenDrawer
                    .loadImage("/ui/ui_001.png");
        }
        if (titleImage == null) {
            titleImage = ScreenDrawer
                    .loadImage("/ui/ui_002.png");
        }
        if (fontImage == null) {
            fontImage = ScreenDrawer
                    .loadImage("/ui/ui_003.png");
        }
        if (buttonImage == null) {
            buttonImage = ScreenDrawer
                    .loadImage("/ui/ui_004.png");
        }
        if (frameImage == null) {
            frameImage = ScreenDrawer
                    .loadImage("/ui/ui_006.png");
        }
        ScreenDrawer.drawFramedPanel(85, 66, 150, 228, 0, panelImage);
        ScreenDrawer.drawHeaderTextAt("\u7cfb\u7edf", 66, titleImage,
                fontImage);
        int panelWidth = 150;
        int listHeight = 193;
        // gap spreads the leftover height of the band evenly between and around the rows: six
        // entries with a 24 px frame give (193 - 144) / 7 = 7, so rows start at y 98, 129, 160 and
        // so on.
        int gap = (listHeight - GameConstants.mainMenu.length
                * frameImage.getHeight())
                / (GameConstants.mainMenu.length + 1);
        for (int i = 0; i < GameConstants.mainMenu.length; i++) {
            String label = GameConstants.mainMenu[i];
            // The frame image holds a normal and a highlighted cell side by side; cell 1 marks
            // menuIndex.
            if (i == menuIndex) {
                ScreenDrawer
                        .drawImageCell(
                                frameImage,
                                85
                                        + ((panelWidth - frameImage
                                                .getWidth() / 2) / 2),
                                91 + gap + i
                                        * (frameImage.getHeight() + gap),
                                2, 1, 1, 0);
            } else {
                ScreenDrawer
                        .drawImageCell(
                                frameImage,
                                85
                                        + ((panelWidth - frameImage
                                                .getWidth() / 2) / 2),
                                91 + gap + i
                                        * (frameImage.getHeight() + gap),
                                2, 1, 0, 0);
            }
            // Labels are centred in the cell at 14 px per glyph and 14 px height.
            ScreenDrawer.drawGlyphText(
                    fontImage,
                    85
                            + ((panelWidth - frameImage.getWidth() / 2) / 2)
                            + ((frameImage.getWidth() / 2 - label.length() * 14) / 2),
                    91 + gap + i
                            * (frameImage.getHeight() + gap)
                            + ((frameImage.getHeight() - 14) / 2),
                    label);
        }
        ScreenDrawer.drawBottomBanner("\u786e\u5b9a", true, buttonImage,
                fontImage);
        ScreenDrawer.drawBottomBanner("\u8fd4\u56de", false, buttonImage,
                fontImage);
    }

    /**
     * Draws the mall list (state 19): one row per elementNames entry, font height plus 3 apart
     * from y 97, inside a 190 by 190 clip at x 65.
     */
    private void drawMall() {
        if (buttonImage == null) {
            buttonImage = ScreenDrawer
                    .loadImage("/ui/ui_004.png");
        }
        if (fontImage == null) {
            fontImage = ScreenDrawer
                    .loadImage("/ui/ui_003.png");
        }
        if (panelImage == null) {
            panelImage = ScreenDrawer
                    .loadImage("/ui/ui_001.png");
        }
        if (titleImage == null) {
            titleImage = ScreenDrawer
                    .loadImage("/ui/ui_002.png");
        }
        int shopHeight = 235;
        ScreenDrawer.drawFramedPanel(50, 62, 220, shopHeight, 0, panelImage);
        ScreenDrawer.drawHeaderTextAt("\u5546\u57ce", 62, titleImage,
                fontImage);
        int rowStep = font.getHeight() + 3;
        int itemListX = 65;
        int listW = 190;
        int listH = 190;
        ScreenDrawer.setClipRect(itemListX, 97, listW, listH);
        for (int i = 0; i < elementNames.length; i++) {
            ScreenDrawer.bufferGraphics.setColor(0);
            ScreenDrawer.fillRect(itemListX, 97 + (i * rowStep),
                    listW, font.getHeight());
            ScreenDrawer.bufferGraphics.setColor(16777215);
            ScreenDrawer.drawTextCentered(elementNames[i],
                    160, 97 + (i * rowStep),
                    17);
            // The cursor row gets a yellow outline; confirming it goes through the stage 2
            // purchase popup.
            if (shopCursor == i) {
                ScreenDrawer.bufferGraphics.setColor(16776960);
                ScreenDrawer.drawRectOutline(itemListX, 97 + i
                        * rowStep, listW,
                        font.getHeight());
            }
        }
        ScreenDrawer.resetClip();
        ScreenDrawer.drawBottomBanner("\u786e\u5b9a", true, buttonImage,
                fontImage);
        ScreenDrawer.drawBottomBanner("\u8fd4\u56de", false, buttonImage,
                fontImage);
    }

    /**
     * Draws the music switch (state 22): one header cell per onOff entry, stacked 10 px apart and
     * centred in the panel.
     */
    private void drawSoundSettings() {
        if (buttonImage == null) {
            buttonImage = ScreenDrawer
                    .loadImage("/ui/ui_004.png");
        }
        if (fontImage == null) {
            fontImage = ScreenDrawer
                    .loadImage("/ui/ui_003.png");
        }
        if (panelImage == null) {
            panelImage = ScreenDrawer
                    .loadImage("/ui/ui_001.png");
        }
        if (titleImage == null) {
            titleImage = ScreenDrawer
                    .loadImage("/ui/ui_002.png");
        }
        if (headerImage == null) {
            headerImage = ScreenDrawer
                    .loadImage("/ui/ui_007.png");
        }
        int panelHeight = 235;
        ScreenDrawer.drawFramedPanel(50, 62, 220, panelHeight, 0, panelImage);
        ScreenDrawer.drawHeaderTextAt("\u58f0\u97f3\u8bbe\u7f6e", 62, titleImage,
                fontImage);
        int panelWidth = 220;
        int gap = 10;
        int w = headerImage.getWidth()
                / 2;
        int h = headerImage.getHeight();
        for (int i = 0; i < GameConstants.onOff.length; i++) {
            if (i == optionIndex) {
                // The column is centred vertically: two entries 30 px tall put the first at 62 +
                // (235 - 80) / 2 = 139 and the second at 179.
                ScreenDrawer.drawImageCell(headerImage, 50
                        + ((panelWidth - w) / 2),
                        62 + ((panelHeight - GameConstants.onOff.length * (h + gap)) / 2)
                                + i * (h + gap), 2, 1, 1, 0);
            } else {
                ScreenDrawer.drawImageCell(headerImage, 50
                        + ((panelWidth - w) / 2),
                        62 + ((panelHeight - GameConstants.onOff.length * (h + gap)) / 2)
                                + i * (h + gap), 2, 1, 0, 0);
            }
            String label = GameConstants.onOff[i];
            ScreenDrawer.drawGlyphText(
                    fontImage,
                    50
                            + ((panelWidth - w) / 2)
                            + ((w - label.length() * 14) / 2),
                    62 + ((panelHeight - GameConstants.onOff.length * (h + gap)) / 2) + i
                            * (h + gap) + ((h - 14) / 2),
                    label);
        }
        ScreenDrawer.drawBottomBanner("\u786e\u5b9a", true, buttonImage,
                fontImage);
        ScreenDrawer.drawBottomBanner("\u8fd4\u56de", false, buttonImage,
                fontImage);
    }

    /**
     * Draws the help page chosen by pageIndex. handleMainMenuKey fills helpLines, helpRowsPerPage
     * and pageCount before it switches to this state.
     */
    private void drawHelp() {
        if (buttonImage == null) {
            buttonImage = ScreenDrawer
                    .loadImage("/ui/ui_004.png");
        }
        if (fontImage == null) {
            fontImage = ScreenDrawer
                    .loadImage("/ui/ui_003.png");
        }
        if (titleImage == null) {
            titleImage = ScreenDrawer
                    .loadImage("/ui/ui_002.png");
        }
        if (panelImage == null) {
            panelImage = ScreenDrawer
                    .loadImage("/ui/ui_001.png");
        }
        if (arrowImage == null) {
            arrowImage = ScreenDrawer
                    .loadImage("/ui/ui_005.png");
        }
        int panelHeight = 235;
        ScreenDrawer.setClipRect(50, 62, 220, panelHeight);
        ScreenDrawer.drawFramedPanel(50, 62, 220, panelHeight, 0, panelImage);
        ScreenDrawer.drawHeaderTextAt("\u6e38\u620f\u5e2e\u52a9", 62, titleImage,
                fontImage);
        ScreenDrawer.bufferGraphics.setColor(16777215);
        // pageIndex is 1-based. Page p shows at most helpRowsPerPage lines starting at (p - 1) *
        // helpRowsPerPage, and stops at the end of helpLines. With 8 rows, page 2 shows lines 8 to
        // 15. helpLines starts out null, so it must be set before this runs.
        for (int i = 0; i < helpRowsPerPage
                && (pageIndex - 1) * helpRowsPerPage + i <= helpLines.size()
                        - 1; i++) {
            String line = (String) helpLines
                    .elementAt((pageIndex - 1) * helpRowsPerPage + i);
            ScreenDrawer
                    .drawTextCentered(line,
                            160,
                            (97 + (i * GameConstants.rowHeight)),
                            17);
        }
        // The page label reads like 2/3 and is centred on x 160 at y 259, with a half arrow on
        // each side; each half arrow leaves a gap of half the label width.
        String page = "" + pageIndex + "/" + pageCount;
        ScreenDrawer.drawImageCell(arrowImage,
                160 - font.stringWidth(page) - arrowImage.getWidth()
                        / 2,
                259 + ((font.getHeight() - arrowImage.getHeight()) >> 1),
                2, 1, 0, 0);
        ScreenDrawer.bufferGraphics.setColor(16776960);
        ScreenDrawer.drawTextCentered(page, 160, 259, 17);
        ScreenDrawer.drawImageCell(arrowImage, 160 + font.stringWidth(page),
                259 + ((font.getHeight() - arrowImage.getHeight()) >> 1),
                2, 1, 1, 0);
        ScreenDrawer.resetClip();
        ScreenDrawer.drawBottomBanner("\u786e\u5b9a", true, buttonImage,
                fontImage);
        ScreenDrawer.drawBottomBanner("\u8fd4\u56de", false, buttonImage,
                fontImage);
    }

    /**
     * Starts the loading view (state 21) with a simulated 10-step count timed from now. render
     * advances the count one step per frame while the script is not running, and leaves for the
     * map only after 2 s.
     */
    public final void beginTransition() {

        startTime = System.currentTimeMillis();

        loadStepTotal = 10;
        loadStep = 0;
        screenState = 21;
    }

    /**
     * Draws the save screen (state 20) next to the system menu: always two rows, labelled with a
     * stored timestamp where one exists and with a new-save label numbered i + 1 otherwise.
     */
    private void drawSaveSlots() {
        if (buttonImage == null) {
            buttonImage = ScreenDrawer
                    .loadImage("/ui/ui_004.png");
        }
        if (fontImage == null) {
            fontImage = ScreenDrawer
                    .loadImage("/ui/ui_003.png");
        }
        if (titleImage == null) {
            titleImage = ScreenDrawer
                    .loadImage("/ui/ui_002.png");
        }
        if (panelImage == null) {
            panelImage = ScreenDrawer
                    .loadImage("/ui/ui_001.png");
        }
        int panelHeight = 235;
        ScreenDrawer.setClipRect(25, 62, 270, panelHeight);
        ScreenDrawer.drawFramedPanel(
                25,
                62,
                270,
                panelHeight,
                0, panelImage);
        ScreenDrawer.drawHeaderTextAt("\u6e38\u620f\u5b58\u6863", 62, titleImage,
                fontImage);
        int rowStep = font.getHeight() + 5;
        String sampleTimestamp = "2010-10-10-10:10:10";
        // Row width fits a sample timestamp plus 30 px and drops to 240 once that would reach the
        // 270 px panel width.
        int w = font.stringWidth(sampleTimestamp) + 30;
        if (w >= 270) {
            w = 240;
        }
        int panelWidth = 270;
        for (int i = 0; i < 2; i++) {
            String slotName;
            if (i < saveTimes.size()) {
                slotName = (String) saveTimes
                        .elementAt(i);
            } else {
                slotName = "\u65b0\u5b58\u6863" + (i + 1);
            }
            ScreenDrawer.bufferGraphics.setColor(0);
            // Rows start where three rows would be centred: with a 16 px font rowStep is 21, and
            // the first row sits at 62 + (235 - 63) / 2 = 148.
            ScreenDrawer.bufferGraphics.fillRoundRect(25
                    + ((panelWidth - w) >> 1), 62
                    + ((panelHeight - (rowStep * 3)) >> 1) + i * rowStep, w,
                    font.getHeight(), 10, 10);
            // Text is clipped to its row, so a long label does not spill outside the rounded box.
            ScreenDrawer.setClipRect(25 + ((panelWidth - w) >> 1),
                    62 + ((panelHeight - (rowStep * 3)) >> 1) + i
                            * rowStep, w, font.getHeight());
            ScreenDrawer.bufferGraphics.setColor(16777215);
            ScreenDrawer.drawTextCentered(slotName,
                    160, 62
                            + ((panelHeight - (rowStep * 3)) >> 1) + i
                            * rowStep, 17);
            ScreenDrawer.resetClip();
            if (slotCursor == i) {
                ScreenDrawer.bufferGraphics.setColor(16776960);
                ScreenDrawer.bufferGraphics.drawRoundRect(25
                        + ((panelWidth - w) >> 1), 62
                        + ((panelHeight - (rowStep * 3)) >> 1) + i * rowStep, w,
                        font.getHeight(), 10, 10);
            }
        }
        ScreenDrawer.resetClip();
        ScreenDrawer.drawBottomBanner("\u786e\u5b9a", true, buttonImage,
                fontImage);
        ScreenDrawer.drawBottomBanner("\u8fd4\u56de", false, buttonImage,
                fontImage);
    }

    /**
     * Draws the load screen (state 34) with the save screen's row geometry, one row per stored
     * timestamp.
     */
    private void drawLoadSlots() {
        if (buttonImage == null) {
            buttonImage = ScreenDrawer
                    .loadImage("/ui/ui_004.png");
        }
        if (fontImage == null) {
            fontImage = ScreenDrawer
                    .loadImage("/ui/ui_003.png");
        }
        if (titleImage == null) {
            titleImage = ScreenDrawer
                    .loadImage("/ui/ui_002.png");
        }
        if (panelImage == null) {
            panelImage = ScreenDrawer
                    .loadImage("/ui/ui_001.png");
        }
        int panelHeight = 235;
        ScreenDrawer.setClipRect(25, 62, 270, panelHeight);
        ScreenDrawer.drawFramedPanel(
                25,
                62,
                270,
                panelHeight,
                0, panelImage);
        ScreenDrawer.drawHeaderTextAt("\u8bfb\u53d6\u5b58\u6863", 62, titleImage,
                fontImage);
        int rowStep = font.getHeight() + 5;
        String sampleTimestamp = "2010-10-10-10:10:10";
        int w = font.stringWidth(sampleTimestamp) + 30;
        if (w > 270) {
            w = 240;
        }
        int panelWidth = 270;
        // Only existing names are listed, so saveTimes must be non-null, and an empty list draws no
        // rows. The text clip is inset 2 px from each side of the box.
        for (int i = 0; i < saveTimes.size(); i++) {
            String slotName = (String) saveTimes
                    .elementAt(i);
            ScreenDrawer.bufferGraphics.setColor(0);
            ScreenDrawer.bufferGraphics.fillRoundRect(25
                    + ((panelWidth - w) >> 1), 62
                    + ((panelHeight - (rowStep * 3)) >> 1) + i * rowStep, w,
                    font.getHeight(), 10, 10);
            ScreenDrawer.setClipRect(25 + ((panelWidth - w) >> 1) + 2,
                    62 + ((panelHeight - (rowStep * 3)) >> 1) + i
                            * rowStep, w - 4, font.getHeight());
            ScreenDrawer.bufferGraphics.setColor(16777215);
            ScreenDrawer.drawTextCentered(slotName,
                    160, 62
                            + ((panelHeight - (rowStep * 3)) >> 1) + i
                            * rowStep, 17);
            ScreenDrawer.resetClip();
            if (slotCursor == i) {
                ScreenDrawer.bufferGraphics.setColor(16776960);
                ScreenDrawer.bufferGraphics.drawRoundRect(25
                        + ((panelWidth - w) >> 1), 62
                        + ((panelHeight - (rowStep * 3)) >> 1) + i * rowStep, w,
                        font.getHeight(), 10, 10);
            }
        }
        ScreenDrawer.resetClip();
        ScreenDrawer.drawBottomBanner("\u786e\u5b9a", true, buttonImage,
                fontImage);
        ScreenDrawer.drawBottomBanner("\u8fd4\u56de", false, buttonImage,
                fontImage);
    }

    /**
     * Registers a city the world map lets the player enter; a second call with the same name
     * replaces its script.
     */
    public final void addCity(String cityName, String scriptName) {
        cityTable.put(cityName, scriptName);
    }

    /**
     * The map image is centred and drawn 10 px lower, while city cells use the centred origin plus
     * their cityPositions offsets.
     */
    private void drawWorldMap() {
        ScreenDrawer.fillScreen(0);
        if (worldMapImage == null) {
            worldMapImage = ScreenDrawer
                    .loadImage("/ui/map.png");
        }
        if (cityNameImage == null) {
            cityNameImage = ScreenDrawer
                    .loadImage("/ui/mapName.png");
        }
        int x = (320 - this.worldMapImage.getWidth()) >> 1;
        int y = (360 - this.worldMapImage.getHeight()) >> 1;
        ScreenDrawer.drawImageAt(this.worldMapImage, x, y + 10);
        for (int i = 0; i < GameConstants.campNames.length; i++) {
            // The selected city first gets cell 6, then its own cell from column 4 of
            // cityPositions is drawn on top of it. Each row of cityPositions therefore needs at
            // least five entries, and there must be one row per entry of campNames.
            if (cityIndex == i) {
                ScreenDrawer.drawImageCell(cityNameImage, x
                        + GameConstants.cityPositions[i][0],
                        y + GameConstants.cityPositions[i][1],
                        GameConstants.cityNameColumns, GameConstants.cityNameRows, 6, 0);
            }
            ScreenDrawer.drawImageCell(cityNameImage, x
                    + GameConstants.cityPositions[i][0],
                    y + GameConstants.cityPositions[i][1],
                    GameConstants.cityNameColumns, GameConstants.cityNameRows, GameConstants.cityPositions[i][4], 0);
        }
    }

    /**
     * Called when the world map closes, so both images load again on the next visit.
     */
    private void releaseMapImages() {
        worldMapImage = null;
        cityNameImage = null;
    }

    /**
     * Draws the status view (state 6): name and level, the portrait between half arrows, hp, mp
     * and experience bars against maxLife, maxEnergy and maxExp, and the gold of zhouyu.
     */
    private void drawHeroStatus() {
        if (this.panelImage == null) {
            this.panelImage = ScreenDrawer
                    .loadImage("/ui/ui_001.png");
        }
        if (this.titleImage == null) {
            this.titleImage = ScreenDrawer
                    .loadImage("/ui/ui_002.png");
        }
        if (this.fontImage == null) {
            this.fontImage = ScreenDrawer
                    .loadImage("/ui/ui_003.png");
        }
        if (this.buttonImage == null) {
            this.buttonImage = ScreenDrawer
                    .loadImage("/ui/ui_004.png");
        }
        if (this.arrowImage == null) {
            this.arrowImage = ScreenDrawer
                    .loadImage("/ui/ui_005.png");
        }
        if (this.digitImage == null) {
            this.digitImage = ScreenDrawer
                    .loadImage("/ui/fight_006.png");
        }
        // The portrait is loaded once and reused until roleImage is set back to null. Only ids 0 to
        // 3 load one, and roleImage.getWidth() below needs it, so the shown hero's id must be in that
        // range.
        if (this.roleImage == null) {
            Hero hero = (Hero) this.heroes
                    .elementAt(heroIndex);
            if (hero.id == 0) {
                this.roleImage = ScreenDrawer
                        .loadImage("/role/role1.png");
            } else if (hero.id == 1) {
                this.roleImage = ScreenDrawer
                        .loadImage("/role/role2.png");
            } else if (hero.id == 2) {
                this.roleImage = ScreenDrawer
                        .loadImage("/role/role3.png");
            } else if (hero.id == 3) {
                this.roleImage = ScreenDrawer
                        .loadImage("/role/role4.png");
            }
        }
        int panelTop = 62;
        int panelHeight = 235;
        ScreenDrawer.drawFramedPanel(50, panelTop, 220, panelHeight,
                0, this.panelImage);
        ScreenDrawer.drawHeaderTextAt("\u72b6\u6001", panelTop,
                this.titleImage, this.fontImage);
        int contentTop;
        // The portrait band is 99 px tall from y 120; arrows and portrait are centred in it
        // vertically.
        int top = contentTop = 120;
        // heroIndex is used as the index of the hero shown on this panel.
        String name = ((Hero) this.heroes
                .elementAt(heroIndex)).name
                + ((Hero) this.heroes
                        .elementAt(heroIndex)).stats.level
                + "\u7ea7";
        ScreenDrawer
                .drawGlyphText(
                        this.fontImage,
                        50
                                + ((220 - name.length() * 14) >> 1),
                        96, name);
        int rows = 1;
        ScreenDrawer.drawImageCell(this.arrowImage, 65,
                contentTop
                        + ((99 - this.arrowImage.getHeight()) / 2), 2,
                rows, 0, 0);
        ScreenDrawer.drawImageAt(this.roleImage,
                65 + this.arrowImage.getWidth() / 2, top
                        + ((99 - this.roleImage.getHeight()) / 2));
        ScreenDrawer.drawImageCell(this.arrowImage, 65
                + this.arrowImage.getWidth() / 2
                + this.roleImage.getWidth(), contentTop
                + ((99 - this.arrowImage.getHeight()) / 2), 2,
                rows, 1, 0);
        int x = 65
                + this.arrowImage.getWidth() / 2
                + this.roleImage.getWidth()
                + this.arrowImage.getWidth() / 2;
        // Bars sit 33 px apart, each a white 65 by 12 track to the right of its label, with the
        // coloured fill on top and an outline around it.
        String[] labels = { "\u751f\u547d", "\u7cbe\u529b", "\u7ecf\u9a8c", };
        int[] colors = { 0xff0000, 0x0058ff, 0xc2ff00, };
        for (int i = 0; i < labels.length; i++) {
            ScreenDrawer.drawGlyphText(this.fontImage, x, contentTop + i
                    * 33, labels[i]);
            ScreenDrawer.bufferGraphics.setColor(16777215);
            ScreenDrawer.fillRect(x + labels[i].length() * 14 + 5, contentTop + i
                    * 33 + 2, 65, 12);
            ScreenDrawer.bufferGraphics.setColor(colors[i]);
            int barWidth = 0;
            if (i == 1) {
                // Bar length is 65 * value / maximum. The multiplication comes first so integer
                // division keeps precision: 30 hp of 120 gives 65 * 30 / 120 = 16 px. maxLife,
                // maxEnergy and maxExp must be non-zero, because integer division by zero
                // throws. The fill is not clamped, so a value above its maximum draws past the 65
                // px frame.
                barWidth = 65 * ((Hero) this.heroes
                        .elementAt(heroIndex)).stats.mp
                        / this.maxEnergy;
            } else if (i == 0) {
                barWidth = 65 * ((Hero) this.heroes
                        .elementAt(heroIndex)).stats.hp
                        / this.maxLife;
            } else if (i == 2) {
                barWidth = 65 * ((Hero) this.heroes
                        .elementAt(heroIndex)).stats.exp
                        / this.maxExp;
            }
            ScreenDrawer.fillRect(x + labels[i].length() * 14 + 5, contentTop + i
                    * 33 + 2, barWidth, 12);
            ScreenDrawer.bufferGraphics.setColor(16365056);
            ScreenDrawer.drawRectOutline(x + labels[i].length() * 14 + 5, contentTop + i
                    * 33 + 2, 65, 12);
            String valueText = "";
            if (i == 0) {
                valueText = ((Hero) this.heroes
                        .elementAt(heroIndex)).stats.hp
                        + "/" + this.maxLife;
            } else if (i == 1) {
                valueText = ((Hero) this.heroes
                        .elementAt(heroIndex)).stats.mp
                        + "/" + this.maxEnergy;
            } else if (i == 2) {
                valueText = ((Hero) this.heroes
                        .elementAt(heroIndex)).stats.exp
                        + "/" + this.maxExp;
            }
            // The value text goes 16 px below its bar row, written as current/maximum.
            ScreenDrawer.drawLetters(this.digitImage, x + 5, contentTop + i
                    * 33 + 16, valueText);
        }

        // Gold sits 16 px above the bottom margin of the panel.
        int goldY = panelTop
                + panelHeight - GameConstants.panelBottomMargin
                - 16;
        String goldLabel = "\u91d1\u94b1  ";
        ScreenDrawer
                .drawGlyphText(
                        this.fontImage,
                        160
                                - ((goldLabel.length() * 14) / 2),
                        goldY, goldLabel);
        String goldText = "" + ZhouYuMID.instance.zhouyu.stats.gold;
        // The number starts 28 + 3 px after the label start: two 14 px glyph widths and a 3 px
        // gap.
        ScreenDrawer.drawLetters(
                digitImage,
                160
                        - ((goldLabel.length() * 14) / 2)
                        + 28 + 3,
                goldY
                        + ((14 - digitImage
                                .getHeight()) / 2),
                goldText);
        ScreenDrawer.drawBottomBanner("\u8be6\u7ec6", true, buttonImage,
                fontImage);
        ScreenDrawer.drawBottomBanner("\u8fd4\u56de", false, buttonImage,
                fontImage);
    }

    /**
     * Key 13 moves the highlight up and stops at 0; key 14 moves it down and wraps from the last
     * label to 0; key 15 confirms; key 17 closes the menu. actionLabels must be set before keys 14
     * or 15 arrive, and selectedSkillIndex must be valid before a skill confirm.
     */
    private void handleOptionKey(int key, int nextState) {
        keyHandling: switch (key) {
            case 13:
                if (highlightIndex > 0) {
                    highlightIndex--;
                    return;
                }
                break;
            case 14:
                if (highlightIndex == actionLabels.length - 1) {
                    highlightIndex = 0;
                    return;
                }
                if (highlightIndex < actionLabels.length - 1) {
                    highlightIndex++;
                    return;
                }
                break;
            case 15:
                String label = actionLabels[highlightIndex];
                // Confirm is read according to the state that opened the menu: 8 for a worn
                // equipment slot, 13 for a bag item, 15 for a skill.
                switch (screenState) {
                    case 8:
                        if (label.equals("装备")) {
                            ItemBag.getInstance();
                            // Equip lists what findUsableItems returns for the hero's id and
                            // equipSlot, and opens the picker (9) at its first entry.
                            equipChoices = ItemBag.findUsableItems(((Hero) heroes.elementAt(heroIndex)).id, equipSlot);
                            equipCursor = 0;
                            screenState = 9;
                            break keyHandling;
                        } else if (label.equals("卸下")) {
                            Hero hero;
                            // Remove returns the worn item to the bag after taking its bonuses
                            // away; an empty slot only shows a bubble.
                            DataRef item = (hero = (Hero) heroes.elementAt(heroIndex)).equipment[equipSlot];
                            if (item != null) {
                                applyEquipStats(hero, item, 2);
                                ItemBag.getInstance().addItem(item.getKind(), item.getIndex(), 1);
                                hero.equipment[equipSlot] = null;
                                replaceHero(hero);
                            } else {
                                showBubble("您还没有装备此处的武器,无法卸下!!!", 2000);
                            }
                            screenState = nextState;
                            break keyHandling;
                        } else if (label.equals("详细")) {
                            // Detail opens the worn item view (11) only when the slot holds an
                            // item, since that view reads it without a check.
                            if (((Hero) heroes.elementAt(heroIndex)).equipment[equipSlot] != null) {
                                screenState = 11;
                                break;
                            } else {
                                showBubble("您还没有装备此处的武器,无法查看!!!", 2000);
                                break keyHandling;
                            }
                        } else if (label.equals("返回")) {
                            // Return closes the menu and resets its highlight.
                            screenState = nextState;
                            highlightIndex = 0;
                            break keyHandling;
                        }
                        break;
                    case 13:
                        // Bag actions need a focused item. Use, equip and read only set
                        // actionPending with the label, so render shows the hero picker and the
                        // next keys pick who receives it; sell runs at once.
                        if (itemCursor >= 0 && itemList.size() > 0) {
                            DataRef item = (DataRef) itemList.elementAt(itemCursor);
                            if (label.equals("使用")) {
                                actionPending = true;
                                pendingAction = label;
                                screenState = nextState;
                            } else if (label.equals("卖出")) {
                                // Selling credits the sell price to zhouyu and removes one unit.
                                ZhouYuMID.instance.zhouyu.stats.gold += item.getSellPrice();
                                ItemBag.getInstance().removeItem(item.getKind(), item.getIndex(), 1);
                                replaceHero(ZhouYuMID.instance.zhouyu);
                                itemCursor--;
                                screenState = nextState;
                            } else if (label.equals("装备")) {
                                actionPending = true;
                                pendingAction = label;
                                screenState = nextState;
                            } else if (label.equals("阅读")) {
                                actionPending = true;
                                pendingAction = label;
                                screenState = nextState;
                            } else if (label.equals("返回")) {
                                screenState = nextState;
                                highlightIndex = 0;
                            }
                            ItemBag.getInstance();
                            // The bag list is fetched again after every choice, so the grid shows
                            // any change.
                            itemList = ItemBag.findByKind(bagTab);
                            break keyHandling;
                        } else {
                            showBubble("您还没有选择任何物件,请选择后再进行此操作!!!", 2000);
                            screenState = nextState;
                            break keyHandling;
                        }
                    case 15:
                        if (label.equals("领悟")) {
                            Skill skill;
                            // Comprehend raises a skill one level. Stage 3 or higher is final; the
                            // next level must keep the same name and reach a higher stage, and the
                            // selected hero's wisdom must be at least its requirement.
                            if ((skill = (Skill) skillList.elementAt(selectedSkillIndex)).getStage() >= 3) {
                                showBubble("此技能已经是最高级别了,不能升级！", 2000);
                                screenState = nextState;
                                break;
                            }
                            Skill nextSkill;
                            int wisdomNeeded = (nextSkill = new Skill(skill.getLevel() + 1, skill.getId()))
                                    .getRequiredWisdom();
                            if (!nextSkill.getName().equals(skill.getName())
                                    || nextSkill.getStage() <= skill.getStage()) {
                                showBubble("此技能无法升级,已经是最高级了!", 2000);
                                screenState = nextState;
                                break;
                            }
                            if (wisdomNeeded > ((Hero) heroes.elementAt(heroIndex)).stats.wisdom
                                    && nextSkill.getStage() > skill.getStage()) {
                                showBubble("您的智慧还未满足升级条件", 2000);
                                screenState = nextState;
                                break;
                            }
                            // The old level is removed and the next one added to the store, then
                            // the page list is fetched again.
                            SkillStore.getInstance().removeSkill(skill.getId(), skill.getLevel());
                            SkillStore.getInstance().addSkill(nextSkill.getId(), nextSkill.getLevel());
                            showBubble("恭喜,升级成功!", 2000);
                            SkillStore.getInstance();
                            skillList = SkillStore.listSkills(skillPageIndex);
                            screenState = nextState;
                            break keyHandling;
                        } else if (label.equals("忘却")) {
                            // Forget removes the skill from the store at once.
                            Skill skill = (Skill) skillList.elementAt(selectedSkillIndex);
                            SkillStore.getInstance().removeSkill(skill.getId(), skill.getLevel());
                            SkillStore.getInstance();
                            skillList = SkillStore.listSkills(skillPageIndex);
                            screenState = nextState;
                            break keyHandling;
                        } else if (label.equals("传授")) {
                            // Teach waits for a target hero, like the bag actions.
                            actionPending = true;
                            pendingAction = label;
                            screenState = nextState;
                            break keyHandling;
                        } else if (label.equals("返回")) {
                            screenState = nextState;
                            highlightIndex = 0;
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 17:
                // Key 17 closes without acting and resets the highlight.
                screenState = nextState;
                highlightIndex = 0;
                break;
        }
    }

    /**
     * Mode 1 adds an item's bonuses to the hero and mode 2 takes them away; any other mode, or a
     * null hero or item, changes nothing. Adding caps hp and mp at the level maxima, so hp 95 of
     * 100 plus a bonus of 10 ends at 100, and removing the item later gives 90. Removal floors
     * every stat at 0 except wisdom.
     */
    private static void applyEquipStats(Hero hero, DataRef item, int mode) {
        if (hero == null || item == null) {
            return;
        }
        if (mode == 1) {
            hero.stats.strength += item.getStrength();
            hero.stats.agility += item.getAgility();
            hero.stats.intelligence += item.getIntelligence();
            hero.stats.spirit += item.getSpirit();
            hero.stats.hp += item.getHpBonus();
            if (hero.stats.hp > hero.getMaxHp(hero.stats.level)) {
                hero.stats.hp = hero.getMaxHp(hero.stats.level);
            }
            hero.stats.mp += item.getMpBonus();
            if (hero.stats.mp > hero.getMaxMp(hero.stats.level)) {
                hero.stats.mp = hero.getMaxMp(hero.stats.level);
            }
            hero.stats.dodge += item.getValueY();
            hero.stats.wisdom += item.getWisdom();
            return;
        }
        if (mode == 2) {
            hero.stats.strength -= item.getStrength();
            if (hero.stats.strength < 0) {
                hero.stats.strength = 0;
            }
            hero.stats.agility -= item.getAgility();
            if (hero.stats.agility < 0) {
                hero.stats.agility = 0;
            }
            hero.stats.intelligence -= item.getIntelligence();
            if (hero.stats.intelligence < 0) {
                hero.stats.intelligence = 0;
            }
            hero.stats.spirit -= item.getSpirit();
            if (hero.stats.spirit < 0) {
                hero.stats.spirit = 0;
            }
            hero.stats.hp -= item.getHpBonus();
            if (hero.stats.hp < 0) {
                hero.stats.hp = 0;
            }
            hero.stats.mp -= item.getMpBonus();
            if (hero.stats.mp < 0) {
                hero.stats.mp = 0;
            }
            hero.stats.dodge -= item.getValueY();
            if (hero.stats.dodge < 0) {
                hero.stats.dodge = 0;
            }
            hero.stats.wisdom -= item.getWisdom();
        }
    }

    /**
     * Counts heroes marked active; the party screen uses it to keep at most three fighting.
     */
    private int countActiveHeroes() {
        int count = 0;
        int size = heroes.size();
        for (int i = 0; i < size; i++) {
            if (((Hero) heroes.elementAt(i)).active) {
                count++;
            }
        }
        return count;
    }

    /**
     * While the script runs (GameState.state 1), each call only counts waitFrames down, and the call
     * after it reaches zero runs the next script line; no screen state is handled until then.
     * Example: waitFrames 2 means two waiting calls, then the line on the third.
     */
    public final boolean update() {
        if (GameState.state == 1) {
            if (waitFrames > 0) {
                if (--waitFrames <= 0) {
                    waitFrames = 0;
                }
                return false;
            }
            GameState.runNextLine();
            return false;
        }
        // With the script paused, the map state drops a finished battle and any leftover loading
        // image, and the battle state lets the battle test for its end.
        switch (screenState) {
            case 1:
                if (battle != null) {
                    battle = null;
                }
                if (loadingImage != null && screenState != 30 && screenState != 21) {
                    loadingImage = null;
                }
                break;
            case 17:
                if (battle != null) {
                    battle.checkBattleEnd();
                }
                break;
        }

        return false;
    }

    /**
     * Linear search in list order: the first sprite with the name wins, and a null or empty name
     * returns null without searching.
     */
    public static PlayerData findSprite(String name) {
        if (name == null || name.equals("")) {
            return null;
        }
        int size = sprites.size();
        for (int i = 0; i < size; i++) {
            if (name.equals(((PlayerData) sprites.elementAt(i)).name)) {
                return (PlayerData) sprites.elementAt(i);
            }
        }
        return null;
    }

    /**
     * Keeps sprites whose rage is not -1, except the main hero; unnamed sprites are kept only when
     * they are chests (kind 2) or ghost fires (kind 3).
     */
    private static Vector collectSavedSprites() {
        Vector visible = new Vector();
        int size = sprites.size();
        for (int i = 0; i < size; i++) {
            PlayerData sprite;
            if ((sprite = (PlayerData) sprites.elementAt(i)).rage != -1
                    && !sprite.name.equals("周瑜")
                    && (!sprite.name.equals("") || sprite.kind == 2 || sprite.kind == 3)) {
                visible.addElement(sprite);
            }
        }
        return visible;
    }

    /**
     * Per-frame movement, only in the map state (1): a scripted walk, a scripted camera pan, the
     * wandering sprites, then a depth sort. Other states move nothing, and the result is false.
     */
    public final boolean updateMovement() {
        switch (screenState) {
            case 1:
                // Scripted hero walk: each frame moves walkingSprite by heroMoveSpeed (0 adds to y,
                // 1 subtracts from y, 2 subtracts from x, 3 adds to x) and recentres the camera.
                // Remaining is not clamped to the step, so remaining 10 with speed 4 takes three
                // frames and moves 12.
                if (heroMoveRemaining > 0 && walkingSprite != null) {
                    walkingSprite.direction = heroMoveDirection;
                    switch (heroMoveDirection) {
                        case 0:
                            walkingSprite.y += heroMoveSpeed;
                            break;
                        case 1:
                            walkingSprite.y -= heroMoveSpeed;
                            break;
                        case 2:
                            walkingSprite.x -= heroMoveSpeed;
                            break;
                        case 3:
                            walkingSprite.x += heroMoveSpeed;
                            break;
                        default:
                            break;
                    }
                    heroMoveRemaining -= heroMoveSpeed;
                    centerCameraOnHero();
                    if (heroMoveRemaining <= 0) {
                        // On arrival direction becomes direction + 4, and GameState.state is set to 1 so
                        // the script goes on.
                        walkingSprite.direction = heroMoveDirection + 4;
                        heroMoveRemaining = 0;
                        GameState.state = 1;
                    }
                }
                // Scripted camera pan: the camera, not the hero, moves moveSpeed px per frame, and
                // as with the walk the script resumes once the remaining count reaches 0 or below.
                if (mapMoveRemaining > 0) {
                    switch (moveDirection) {
                        case 0:
                            ZhouYuMID.instance.map.cameraY += moveSpeed;
                            break;
                        case 1:
                            ZhouYuMID.instance.map.cameraY -= moveSpeed;
                            break;
                        case 2:
                            ZhouYuMID.instance.map.cameraX -= moveSpeed;
                            break;
                        case 3:
                            ZhouYuMID.instance.map.cameraX += moveSpeed;
                            break;
                        default:
                            break;
                    }
                    if ((mapMoveRemaining -= moveSpeed) <= 0) {
                        mapMoveRemaining = 0;
                        GameState.state = 1;
                    }
                }
                for (int i = 0; i < sprites.size(); ++i) {
                    PlayerData sprite;
                    // A wandering sprite keeps its box in reused fields: boxX and boxY are the
                    // box origin, boxWidth the width and boxHeight the height. A zero width or height, or
                    // rage 0, means the sprite never wanders.
                    if ((sprite = (PlayerData) sprites.elementAt(i)).rage == 0 || sprite.boxHeight == 0
                            || sprite.boxWidth == 0) {
                        continue;
                    }
                    int posX = sprite.x, posY = sprite.y, originX = sprite.boxX,
                            originY = sprite.boxY, boxWidth = sprite.boxWidth, boxHeight = sprite.boxHeight;
                    switch (sprite.direction) {
                        default:
                            break;
                        case 0:
                            posY += spriteMoveSpeed;
                            break;
                        case 1:
                            posY -= spriteMoveSpeed;
                            break;
                        case 2:
                            posX -= spriteMoveSpeed;
                            break;
                        case 3:
                            posX += spriteMoveSpeed;
                            break;
                    }
                    // Wandering sprites stay inside their box and on walkable cells; otherwise they turn randomly.
                    if ((posX >= originX && posX <= originX + boxWidth && posY >= originY
                            && posY <= originY + boxHeight) && canMoveTo(sprite, posX, posY)) {
                        sprite.y = posY;
                        sprite.x = posX;
                        sprites.setElementAt(sprite, i);
                        continue;
                    }
                    // (r + 4) % 4 keeps r in 0 to 3, so a blocked sprite takes a random walking
                    // direction and stays put this frame.
                    sprite.direction = (ScreenDrawer.randomBelow(4) + 4) % 4;
                }
                // Sprites are resorted every frame because the moves above change their y.
                sortSpritesByDepth();
                break;
            case 17:
                if (battle != null) {
                }
                break;
            default:
                break;
        }

        return false;
    }

    /**
     * Replaces the map and the sprite list: mapName is set for the map screen, the old map is
     * unloaded, and the new map, its scripts and its spawned objects are loaded. Errors are only
     * printed and the result is true; the main hero goes back into the new list, which is then
     * sorted.
     */
    public static boolean loadMap(String path, String scriptPath) {
        mapName = GameData.normalize(path);
        sprites = null;
        sprites = new Vector();
        if (ZhouYuMID.instance.map != null) {
            ZhouYuMID.instance.map.unload();
            ZhouYuMID.instance.map = null;
        }
        ZhouYuMID.instance.map = new TileMap();
        try {

            ZhouYuMID.instance.map.load(path);
            ZhouYuMID.instance.map.loadScripts(scriptPath);
            ZhouYuMID.instance.map.spawnObjects();
            if (ZhouYuMID.instance.zhouyu != null && !sprites.contains(ZhouYuMID.instance.zhouyu)) {
                sprites.addElement(ZhouYuMID.instance.zhouyu);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        sortSpritesByDepth();
        return true;
    }

    /**
     * A chest whose name is already in openedChests starts in direction + 4, provided that stays
     * below 8. kind 2 marks it as a chest, which collectSavedSprites accepts even without a
     * name; its size is fixed at 20 by 32.
     */
    public static void addChest(String name, int x, int y, int direction, int position) {
        if (openedChests == null) {
            openedChests = new Vector();
        }
        PlayerData sprite;
        (sprite = new PlayerData()).name = name;
        if (openedChests.contains(name) && direction + 4 < 8) {
            sprite.direction = direction + 4;
        } else {
            sprite.direction = direction;
        }
        sprite.boxX = x;
        sprite.x = x;
        sprite.boxY = y;
        sprite.y = y;
        sprite.kind = 2;
        // Rage -3 is neither 0 nor -1, so the chest is drawn and sorted like any other on-screen
        // sprite and is included in saves.
        sprite.rage = -3;
        // roleId keeps the loot index that handleKey reads when the chest is opened.
        sprite.roleId = position;
        // id is the list position at the time of creation.
        sprite.id = sprites.size();
        sprite.animPath = "/map/baoxiang.ani";
        sprite.width = 20;
        sprite.height = 32;
        sprites.addElement(sprite);
    }

    /**
     * Only one sprite per non-empty name is created; an empty name never matches in findSprite, so
     * unnamed ones are always added. kind 3 and a 50 by 70 size are fixed.
     */
    public static void addGhostFire(String name, int direction, int x, int y, int hitWidth, int hitHeight, String path,
            String title) {
        if (findSprite(name) == null) {
            PlayerData created;
            (created = new PlayerData()).name = name;
            created.direction = direction;
            if (path == null || path.endsWith("")) {
                created.animPath = "/map/guihuo.ani";
            }
            if (title != null && !title.equals("")) {
                // A script set here is returned by triggerTile only while GameState.state is 1;
                // otherwise contact with this kind 3 sprite starts a battle.
                created.script = title;
            }
            created.boxX = x;
            created.x = x;
            created.boxY = y;
            created.y = y;
            // The box is the area updateMovement keeps the sprite in; with rage -2 it wanders
            // there unless the width or height is 0.
            created.boxWidth = hitWidth;
            created.boxHeight = hitHeight;
            created.rage = -2;
            created.id = sprites.size();
            created.kind = 3;
            created.width = 50;
            created.height = 70;
            sprites.addElement(created);
        }
    }

    /**
     * Adds a talking sprite (kind 0) that wanders inside its box, with up to two talk lines and an
     * optional script. Size comes from the NPC table by name, or by id when the name is empty and
     * id is above 0; otherwise it is 0 by 0.
     */
    public static void addSpriteWithAnimation(String name, int direction, String path, int x, int y, int hitWidth,
            int hitHeight, String label1, String label2, String title) {
        PlayerData sprite;
        (sprite = new PlayerData()).name = name;
        sprite.direction = direction;
        sprite.animPath = path;
        sprite.boxX = x;
        sprite.x = x;
        sprite.boxY = y;
        sprite.y = y;
        sprite.boxWidth = hitWidth;
        sprite.boxHeight = hitHeight;
        sprite.rage = -2;
        if (title != null && !title.equals("")) {
            sprite.script = title;
        }
        sprite.kind = 0;
        if (label1 != null && !label1.equals("")) {
            sprite.talkLines.addElement(label1);
        }
        if (label2 != null && !label2.equals("")) {
            sprite.talkLines.addElement(label2);
        }
        sprite.id = sprites.size();
        int width = 0, height = 0;
        if (!sprite.name.equals("")) {
            width = ScreenDrawer.parseIntOr(GameConstants.findNpcByName(sprite.name)[2], 22);
            height = ScreenDrawer.parseIntOr(GameConstants.findNpcByName(sprite.name)[3], 48);
        } else if (sprite.id > 0) {
            width = ScreenDrawer.parseIntOr(GameConstants.getNpcRow(sprite.id)[2], 22);
            height = ScreenDrawer.parseIntOr(GameConstants.getNpcRow(sprite.id)[3], 48);
        }
        sprite.width = width;
        sprite.height = height;
        sprites.addElement(sprite);
    }

    /**
     * A negative index is read as an unsigned byte, so -56 becomes 200. The NPC row for that id
     * gives the size when id is above 0, else it stays 0 by 0. Being unnamed, the sprite is saved
     * only for kind 2 or 3, which this method does not set.
     */
    public static void addStaticSprite(int rage, int x, int y, int direction, int spriteIndex, String path) {
        PlayerData sprite;
        (sprite = new PlayerData()).rage = rage;
        sprite.x = x;
        sprite.y = y;
        sprite.direction = direction;
        if (spriteIndex < 0) {
            sprite.id = spriteIndex + 256;
        } else {
            sprite.id = spriteIndex;
        }
        sprite.name = "";
        sprite.animPath = path;
        int width = 0, height = 0;
        if (sprite.id > 0) {
            width = ScreenDrawer.parseIntOr(GameConstants.getNpcRow(sprite.id)[2], 22);
            height = ScreenDrawer.parseIntOr(GameConstants.getNpcRow(sprite.id)[3], 48);
        } else if (!sprite.name.equals("")) {
            width = ScreenDrawer.parseIntOr(GameConstants.findNpcByName(sprite.name)[2], 22);
            height = ScreenDrawer.parseIntOr(GameConstants.findNpcByName(sprite.name)[3], 48);
        }
        sprite.width = width;
        sprite.height = height;
        sprites.addElement(sprite);
    }

    // Orders the sprites by y, then by x, so that lower sprites are drawn later.
    private static void sortSpritesByDepth() {
        // For each position i, later entries with a smaller y, or an equal y and smaller x, are
        // swapped in, so the smallest remaining (y, x) ends at i. The scan of later entries stops
        // at a rage 0 sprite and skips off-screen ones unless their rage is -1.
        for (int i = 0; i < sprites.size(); ++i) {
            PlayerData sprite = (PlayerData) sprites.elementAt(i);
            PlayerData other;
            for (int j = i + 1; j < sprites.size(); ++j) {
                if ((other = (PlayerData) sprites.elementAt(j)).rage == 0) {
                    break;
                }
                if (isOffScreen(other.x, other.y) && other.rage != -1) {
                    continue;
                }
                if (other.y < sprite.y) {
                    PlayerData second = sprite;
                    sprite = other;
                    sprites.setElementAt(second, j);
                    sprites.setElementAt(sprite, i);
                } else if (other.y == sprite.y && other.x < sprite.x) {
                    PlayerData second = sprite;
                    sprite = other;
                    sprites.setElementAt(second, j);
                    sprites.setElementAt(sprite, i);
                }
            }
        }
    }

    /**
     * Removes only the first sprite with that name; a null or empty name removes nothing.
     */
    public static void removeSprite(String name) {
        PlayerData sprite;
        if ((sprite = findSprite(name)) != null) {
            sprites.removeElement(sprite);
        }
    }

    private void drawSprites(Graphics graphics) {
        // The map tiles leave the clip on their last cell.
        ScreenDrawer.resetClip();
        int size = sprites.size();
        for (int i = 0; i < size; ++i) {
            PlayerData sprite;
            int rage;
            // A rage of 0 ends the loop, so no sprite after it in list order is drawn this frame.
            if ((rage = (sprite = (PlayerData) sprites.elementAt(i)).rage) == 0) {
                break;
            }
            if (!isOffScreen(sprite.x, sprite.y) || rage == -1) {
                Animation anim;
                // Animations are cached by path in TileMap.animationCache; the object is cached even
                // when its load threw, so a failed path is not reloaded on later frames.
                if ((anim = (Animation) TileMap.animationCache.get(sprite.animPath)) == null) {
                    anim = new Animation(true);
                    Animation.loadFlag = true;
                    try {
                        anim.load(sprite.animPath);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    TileMap.animationCache.put(sprite.animPath, anim);
                }
                // The sprite's map position minus the camera offset places it on screen, and
                // direction picks the animation cell.
                anim.setPosition(sprite.x, sprite.y);
                anim.setCell(sprite.direction);
                anim.setOffset(ZhouYuMID.instance.map.cameraX, ZhouYuMID.instance.map.cameraY);
                anim.draw(graphics);
                // An emote of -1 means no overlay. The overlay is drawn height pixels above the
                // sprite position, since height holds the sprite height (48 when the NPC table
                // gives none). Its animation is loaded once into the shared instance, so instance
                // must be set before any overlay is drawn.
                if (sprite.emote != -1) {
                    ScreenDrawer.resetClip();
                    if (instance.emoticonAnim == null) {
                        instance.emoticonAnim = new Animation(true);
                        Animation.loadFlag = true;
                        instance.emoticonAnim.load(GameConstants.emoticonAnimPath);
                    }
                    instance.emoticonAnim.setPosition(sprite.x, sprite.y - sprite.height);
                    instance.emoticonAnim.setCell(sprite.emote);
                    instance.emoticonAnim.setOffset(ZhouYuMID.instance.map.cameraX, ZhouYuMID.instance.map.cameraY);
                    instance.emoticonAnim.draw(graphics);
                }
            }
        }
    }

    // Returns true when the point lies outside the area around the visible screen.
    private static boolean isOffScreen(int x, int y) {
        // Margins are 80 px on each side, 5 px above and 100 px below the 320 by 360 view: with
        // the camera at (0, 0), x from -80 to 400 and y from -5 to 460 count as on screen.
        if (x >= ZhouYuMID.instance.map.cameraX - 80 && x <= ZhouYuMID.instance.map.cameraX + 320 + 80
                && y >= ZhouYuMID.instance.map.cameraY - 5 && y <= ZhouYuMID.instance.map.cameraY + 360 + 100) {
            return false;
        }
        return true; 
    }

    /**
     * Horizontal position is clamped against mapWidth with a 320-wide view, vertical against
     * mapHeight with a 360-high view; a dimension no larger than its view leaves that camera axis
     * unchanged. Example: mapHeight 1000, heroY 900 gives 900 + 180 > 1000, so cameraY = 640; heroY
     * 500 gives 320.
     */
    public static void centerCameraOnHero() {
        int heroX = ZhouYuMID.instance.zhouyu.x;
        int heroY = ZhouYuMID.instance.zhouyu.y;
        int mapWidth = ZhouYuMID.instance.map.mapWidth;
        int mapHeight = ZhouYuMID.instance.map.mapHeight;
        if (mapWidth > 320) {
            if (heroX < 160) {
                ZhouYuMID.instance.map.cameraX = 0;
            } else if (heroX + 160 > mapWidth) {
                ZhouYuMID.instance.map.cameraX = mapWidth - 320;
            } else {
                ZhouYuMID.instance.map.cameraX = heroX - 160;
            }
        }
        if (mapHeight > 360) {
            if (heroY < 180) {
                ZhouYuMID.instance.map.cameraY = 0;
                return;
            }
            if (heroY + 180 > ZhouYuMID.instance.map.mapHeight) {
                ZhouYuMID.instance.map.cameraY = ZhouYuMID.instance.map.mapHeight - 360;
                return;
            }
            ZhouYuMID.instance.map.cameraY = heroY - 180;
        }
    }

    /**
     * Page count from the last layoutText call.
     */
    private final int getPageCount() {
        return dialogPageCount;
    }

    /**
     * 打开对话框。
     */
    public final void openDialog(Vector lines, int count, int coma, int maxHeight, int type, int signalTabLeft, String speaker, String name) {

        // Opens the typewriter dialog (sub-state 5). New lines replace entries only when
        // non-empty, so a null or empty vector shows the previous entries again from the first.
        // The portrait follows the speaker argument, the first entry is split into speaker and
        // text, laid out 310 px wide with maxHeight per page, and page 1 is positioned. Callers
        // set screenState 2 themselves, as the talk branch of handleKey does.
        fightSubState = 5;
        entryIndex = 0;
        dialogWidth = 310;
        if (lines != null) {
            if (lines.size() > 0) {
                this.entries = lines;
            }
        }

        int i = 0;

        if ((this.entries != null) && (this.entries.size() > 0))
        {

            if (i <= this.entries.size() - 1)
            {
                // The portrait is chosen by speaker name; any other name shows no portrait.
                if (speaker.equals("周瑜"))
                {
                    speakerImage = ScreenDrawer.loadImage("/ui/head01.png");
                }
                else if (speaker.equals("孙策"))
                {
                    speakerImage = ScreenDrawer.loadImage("/ui/head02.png");
                }
                else if (speaker.equals("乔霜"))
                {
                    speakerImage = ScreenDrawer.loadImage("/ui/head03.png");
                }
                else if (speaker.equals("乔莹"))
                {
                    speakerImage = ScreenDrawer.loadImage("/ui/head04.png");
                }
                else
                {
                    speakerImage = null;
                }

                String text;

                Vector parts;

                // An entry of the form "speaker:text" sets the speaker name; without a colon the
                // speaker argument is used as the speaker.
                if ((parts = ScreenDrawer.splitByColon(text = (String) this.entries.elementAt(i), ':')).size() > 1) {

                    this.speakerName = (String) parts.firstElement();

                    this.textChars = ((String) parts.lastElement()).toCharArray();

                    this.charCount = this.textChars.length;

                } else {

                    this.speakerName = speaker;

                    this.textChars = text.toCharArray();

                    this.charCount = this.textChars.length;
                }

            }

        }

        layoutText(font, 2, 310, maxHeight);

        this.currentSegment = 1;
        this.pageTotal = getPageCount();

        this.pageFirstLine = this.pageLineStarts[(this.currentSegment - 1)];
        this.pageLastLine = (this.currentSegment < getPageCount() ? this.pageLineStarts[this.currentSegment] - 1 : this.lastSegmentEnd);
        this.segmentCharStart = this.lineStarts[(this.pageFirstLine - 1)];
        this.segmentCharEnd = this.lineEnds[(this.pageLastLine - 1)];
        if (this.segmentCharEnd > this.textChars.length) {
            this.segmentCharEnd = this.textChars.length;
        }
        this.pageCharCount = (this.segmentCharEnd - this.segmentCharStart);
        this.charPos = 0;
        this.charInterval = GameConstants.charDelay;
        this.pageComplete = false;
    }

    /**
     *  显示确认对话框。
     */
    public final void showConfirm(String hero, int state) {
        if (hero.equals("")) {
            return;
        }

        // state is stored as confirmStage: 2 marks the mall purchase, and any other value is
        // answered through the registry option "choose".
        confirmStage = state;
        // Width is the text plus two wide glyphs, capped at 220. The text wraps at that width less
        // the two glyphs and 10 px is added back: 160 px of text with 16 px glyphs gives 192,
        // wraps at 160 and ends at 202.
        popupWidth = font.stringWidth(hero) + (font.stringWidth("草") << 1);
        if (popupWidth > 220)
        {
            popupWidth = 220;
        }
        if (popupWidth >= 320)
        {
            popupWidth = 320 - font.stringWidth("草") * 3;
        }

        this.popupLines = ScreenDrawer.wrapLines(hero, '\n', this.popupWidth - (font.stringWidth("草") << 1));

        this.popupWidth += 10;

        this.popupHeight = this.popupLines.size() * font.getHeight() + 20;

        // The two labels sit over the confirm and back keys that handleKey reads in sub-state 2.
        this.leftButtonText = "是";
        this.rightButtonText = "否";

        screenState = 2;
        this.fightSubState = 2;
    }

    /* 显示提示框，并记录显示时长。 */
    public final void showTimedMessage(String item, int duration)
    {

        if (item.equals(""))
        {

            return;
        }

        // Sized like showConfirm. A duration of 0 or less keeps the previous messageDuration,
        // which starts at 1000 ms.
        popupWidth = font.stringWidth(item) + (font.stringWidth("草") << 1);
        if (popupWidth > 220)
        {
            popupWidth = 220;
        }
        if (popupWidth >= 320)
        {
            popupWidth = 320 - font.stringWidth("草") * 3;
        }

        this.popupLines = ScreenDrawer.wrapLines(item, '\n', this.popupWidth - (font.stringWidth("草") << 1));

        this.popupWidth += 10;

        this.popupHeight = this.popupLines.size() * font.getHeight() + 20;
        if (duration > 0)
        {
            this.messageDuration = duration;
        }
        this.messageStart = System.currentTimeMillis();

        // Sub-state 7 closes itself in render once the duration has passed.
        screenState = 2;

        this.fightSubState = 7;
    }

    //显示气泡提示，持续两秒。
    public final void showBubble(String item, int duration)
    {

        // Sized like the popups but kept in the bubble fields, so the bubble can show over any
        // screen without changing screenState.
        this.bubbleWidth = font.stringWidth(item) + (font.stringWidth("草") << 1);
        if (this.bubbleWidth > 220)
        {
            this.bubbleWidth = 220;
        }
        if (this.bubbleWidth >= 320)
        {
            this.bubbleWidth = 320 - font.stringWidth("草") * 3;
        }

        this.messages = ScreenDrawer.wrapLines(item, '\n', this.bubbleWidth - (font.stringWidth("草") << 1));

        this.bubbleWidth += 10;

        this.bubbleDuration = 2000L;

        // render measures the bubble's expiry from this moment.
        this.bubbleStart = System.currentTimeMillis();

    }


    /**
     * 预先计算文本的分行与分页信息。
     */
    private final void layoutText(Font font, int anchor, int width, int pageHeight) {
        if (this.textChars == null) {
            return;
        }

        // Line width is the smaller of the given width and lineChars widths of a wide CJK glyph.
        if (width < GameConstants.lineChars * BaseScreen.font.stringWidth("火")) {
            this.maxLineWidth = width;
        } else {
            this.maxLineWidth = GameConstants.lineChars * BaseScreen.font.stringWidth("火");
        }

        this.pageHeightLimit = pageHeight;

        char[] chars = this.textChars;

        // Scratch tables hold up to 100 lines and 30 pages and are trimmed to the real counts
        // afterwards.
        int[] starts = new int[100];
        int[] ends = new int[100];
        int[] pageStarts = new int[30];
        int[] heightBuf = new int[100];

        int lineCount = 0;
        int pageCount = 0;
        int cursor = 0;
        // usedHeight starts at the limit, so the first line always opens page 1. A line counts
        // lineHeight twice on the page it opens, so with lineHeight 18 and a limit of 54 each page
        // holds two lines.
        int usedHeight = this.pageHeightLimit;
        int totalChars = this.charCount;

        for (; cursor < totalChars; ) {

            lineCount++;

            starts[(lineCount - 1)] = cursor;

            if (usedHeight >= this.pageHeightLimit) {
                pageCount++;
                pageStarts[(pageCount - 1)] = lineCount;
                usedHeight = lineHeight;
            }
            int w = font.charWidth(chars[cursor]);

            // A line grows while its width, counting the character just past it, stays under
            // maxLineWidth; the character that reaches the limit starts the next line. With 16 px
            // glyphs and a 48 px limit each line takes two characters.
            while (((w < this.maxLineWidth) && (cursor < totalChars))) {
                cursor++;
                w += font.charWidth(chars[(cursor < totalChars ? cursor : totalChars - 1)]);
            }

            // ends holds the exclusive end index, which is also the next line's start.
            ends[lineCount - 1] = cursor;

            usedHeight += lineHeight;
        }
        // An empty text is laid out as one empty line on one page.
        if (lineCount == 0) {
            lineCount = pageCount = pageStarts[0] = 1;
        }

        this.lineStarts = new int[lineCount];
        System.arraycopy(starts, 0, this.lineStarts, 0, lineCount);
        this.lineEnds = new int[lineCount];
        System.arraycopy(ends, 0, this.lineEnds, 0, lineCount);
        this.pageLineStarts = new int[pageCount];
        System.arraycopy(pageStarts, 0, this.pageLineStarts, 0, pageCount);
        // heights stays empty; no per-line heights are kept.
        this.heights = new int[0];
        System.arraycopy(heightBuf, 0, this.heights, 0, 0);

        this.lastSegmentEnd = lineCount;

        this.dialogPageCount = pageCount;
    }


    //获取已激活或已加入的角色列表。
    public final Vector getPartyHeroes() {
        // Returns a new vector of the heroes that are active or joined, in list order.
        Vector result = new Vector();
        int size = this.heroes.size();
        for (int i = 0; i < size; i++)
        {
            Hero hero;
            if ((hero = (Hero) this.heroes.elementAt(i)).active)
            {
                result.addElement(hero);
            }
            else
            {
                if (hero.joined)
                {
                    result.addElement(hero);
                }
            }
        }
        return result;
    }


    /**
     * Hero ids stay unique. When the id already exists, the incoming hero takes the stored one's
     * place in the list.
     */
    private void addHero(Hero hero) {
        if (findHero(hero.id) == null) {
            this.heroes.addElement(hero);
        } else {
            replaceHero(hero);
        }
    }

    /**
     * An unknown id creates the hero and copies zhouyu's typeId into it; a known id only changes
     * the joined flag.
     */
    public final void setHeroJoined(int heroId, boolean joined) {
        Hero existing;
        if ((existing = findHero(heroId)) == null) {
            (existing = new Hero(heroId)).joined = joined;
            existing.stats.typeId = ZhouYuMID.instance.zhouyu.stats.typeId;
            this.heroes.addElement(existing);
        } else {
            existing.joined = joined;
            replaceHero(existing);
        }
    }

    /**
     * 根据英雄ID移除英雄。
     */
    public final void removeHero(int heroId) {
        Hero existing;
        if ((existing = findHero(heroId)) != null) {
            this.heroes.removeElement(existing);
            // heroIndex goes back to 0 so it cannot point past the end of the shortened list.
            this.heroIndex = 0;
        }
    }

    /**
     * First hero with the id, or null.
     */
    private Hero findHero(int heroId) {
        int size = this.heroes.size();

        for (int i = 0; i < size; i++) {
            Hero hero;
            if ((hero = (Hero) this.heroes.elementAt(i)).id == heroId) {
                return hero;
            }
        }
        return null;
    }

    /**
     * x and y are the destination. The clip is set there, and the image is shifted
     * so that source point (dx, dy) lands at the clip origin. For example, dx 32, dy 0 and
     * destination (10, 10) draw the image at (-22, 10). Anchor 20 is TOP|LEFT. The clip is left
     * set for the caller.
     */
    public static final void drawClipped(Graphics g, Image src, int dx, int dy, int w, int h, int x, int y) {
        g.setClip(x, y, w, h);
        g.drawImage(src, x - dx, y - dy, 20);
    }

    /**
     * Builds record 1. The field order must match deserialize exactly, since the stream carries no
     * tags. On any exception the error is printed and null is returned.
     */
    private byte[] serialize() {
        byte[] data = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out;
            (out = new DataOutputStream(bytes)).writeInt(this.heroes.size());
            for (int i = 0, size = this.heroes.size(); i < size; i++) {
                Hero hero = (Hero) this.heroes.elementAt(i);
                out.writeInt(hero.id);
                out.writeInt(hero.stats.hp);
                out.writeInt(hero.stats.mp);
                out.writeInt(hero.rage);
                out.writeInt(hero.stats.typeId);
                out.writeInt(hero.stats.attack);
                out.writeInt(hero.stats.defense);
                out.writeInt(hero.stats.maxHp);
                out.writeInt(hero.stats.gold);
                out.writeInt(hero.stats.magic);
                out.writeInt(hero.stats.exp);
                out.writeInt(hero.stats.level);
                out.writeInt(hero.stats.crit);
                out.writeInt(hero.stats.speed);
                out.writeInt(hero.stats.dodge);
                out.writeInt(hero.x);
                out.writeInt(hero.y);
                out.writeInt(hero.stats.fame);
                out.writeInt(hero.stats.wisdom);
                out.writeInt(hero.stats.strength);
                out.writeInt(hero.stats.agility);
                out.writeInt(hero.stats.intelligence);
                out.writeInt(hero.stats.spirit);
                out.writeInt(hero.direction);
                out.writeInt(hero.stats.resist);
                out.writeInt(hero.stats.critDamage);
                out.writeInt(hero.stats.skillPower);
                out.writeInt(hero.stats.skillCost);
                out.writeInt(hero.stats.rarity);
                out.writeInt(hero.width);
                out.writeInt(hero.height);
                out.writeInt(hero.boxX);
                out.writeInt(hero.boxY);

                // 空装备位写入 -1, -1
                for (int j = 0; j < hero.equipment.length; j++) {
                    if (hero.equipment[j] == null) {
                        out.writeInt(-1);
                        out.writeInt(-1);
                    } else {
                        out.writeInt(hero.equipment[j].getIndex());
                        out.writeInt(hero.equipment[j].getKind());
                    }
                }
                out.writeBoolean(hero.joined);
            }

            // Opened chest names, the global list and then the sprites chosen by
            // collectSavedSprites follow the heroes.
            out.writeInt(openedChests.size());
            for (int i = 0, size = openedChests.size(); i < size; i++) {
                out.writeUTF((String) openedChests.elementAt(i));
            }

            out.writeInt(this.globalList.size());
            for (int i = 0; i < this.globalList.size(); i++) {
                out.writeUTF((String) this.globalList.elementAt(i));
            }

            // Only the sprites returned by collectSavedSprites are saved.
            Vector list = collectSavedSprites();
            out.writeInt(list.size());
            for (int i = 0; i < list.size(); i++) {
                PlayerData player = (PlayerData) list.elementAt(i);
                // Each sprite stores its name, facing, position, box size, kind, roleId, animation
                // path, script and talk lines. The box origin is not written; on load it becomes
                // the saved position.
                out.writeUTF(player.name);
                out.writeInt(player.direction);
                out.writeInt(player.x);
                out.writeInt(player.y);
                out.writeInt(player.boxWidth);
                out.writeInt(player.boxHeight);
                out.writeInt(player.kind);
                out.writeInt(player.roleId);
                out.writeUTF(player.animPath);
                out.writeUTF(player.script);
                out.writeInt(player.talkLines.size());
                for (int j = 0; j < player.talkLines.size(); j++) {
                    out.writeUTF((String) player.talkLines.elementAt(j));
                }
            }

            out.writeInt(enemyStatIds.size());
            for (int i = 0; i < enemyStatIds.size(); i++) {
                out.writeInt(((Integer) enemyStatIds.elementAt(i)).intValue());
            }

            out.writeInt(enemyNameIds.size());
            for (int i = 0; i < enemyNameIds.size(); i++) {
                out.writeInt(((Integer) enemyNameIds.elementAt(i)).intValue());
            }

            // The music track name closes the record.
            out.writeUTF(MusicPlayer.getInstance().getTrack());

            data = bytes.toByteArray();
            bytes.close();
            out.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            System.err.println("获取gameInfo数组时出错" + ex.toString());
        }
        return data;
    }

    private void deserialize(byte[] data) {
        try {
            ByteArrayInputStream bytes = new ByteArrayInputStream(data);

            DataInputStream in;
            int size = (in = new DataInputStream(bytes)).readInt();
            // The hero list is replaced before reading, so heroes absent from the save are gone.
            this.heroes = null;
            this.heroes = new Vector();
            for (int i = 0; i < size; i++) {
                Hero hero = new Hero(in.readInt());
                hero.stats.hp = in.readInt();
                hero.stats.mp = in.readInt();
                hero.rage = in.readInt();
                hero.stats.typeId = in.readInt();
                hero.stats.attack = in.readInt();
                hero.stats.defense = in.readInt();
                hero.stats.maxHp = in.readInt();
                hero.stats.gold = in.readInt();
                hero.stats.magic = in.readInt();
                hero.stats.exp = in.readInt();
                hero.stats.level = in.readInt();
                hero.stats.crit = in.readInt();
                hero.stats.speed = in.readInt();
                hero.stats.dodge = in.readInt();
                hero.x = in.readInt();
                hero.y = in.readInt();
                hero.stats.fame = in.readInt();
                hero.stats.wisdom = in.readInt();
                hero.stats.strength = in.readInt();
                hero.stats.agility = in.readInt();
                hero.stats.intelligence = in.readInt();
                hero.stats.spirit = in.readInt();
                hero.direction = in.readInt();
                hero.stats.resist = in.readInt();
                hero.stats.critDamage = in.readInt();
                hero.stats.skillPower = in.readInt();
                hero.stats.skillCost = in.readInt();
                hero.stats.rarity = in.readInt();
                hero.width = in.readInt();
                hero.height = in.readInt();
                hero.boxX = in.readInt();
                hero.boxY = in.readInt();

                for (int k = 0; k < hero.equipment.length; k++) {
                    int index = in.readInt();
                    int kind = in.readInt();
                    // The -1, -1 pair written for an empty slot reads back as null; any other pair
                    // rebuilds a DataRef from index and kind.
                    if ((index == -1) && (kind == -1)) {
                        hero.equipment[k] = null;
                    } else {
                        hero.equipment[k] = new DataRef(index, kind);
                    }
                }

                hero.joined = in.readBoolean();
                // addHero puts a second hero with an id already loaded in place of the first, so
                // duplicates in the data keep the last copy.
                addHero(hero);
            }

            int count = in.readInt();
            // openedChests is filled before the sprites are read, so addChest below already sees
            // which chests were opened.
            if (openedChests == null) {
                openedChests = new Vector();
            } else {
                openedChests.removeAllElements();
            }
            for (int i = 0; i < count; i++) {
                openedChests.addElement(in.readUTF());
            }

            count = in.readInt();
            if (this.globalList == null) {
                this.globalList = new Vector();
            } else {
                this.globalList.removeAllElements();
            }
            for (int i = 0; i < count; i++) {
                this.globalList.addElement(in.readUTF());
            }

            int persistentCount = in.readInt();
            for (int i = 0; i < persistentCount; i++) {
                PlayerData player = new PlayerData();
                player.name = in.readUTF();
                player.direction = in.readInt();
                player.x = in.readInt();
                player.y = in.readInt();
                player.boxWidth = in.readInt();
                player.boxHeight = in.readInt();
                player.kind = in.readInt();
                player.roleId = in.readInt();
                player.animPath = in.readUTF();
                player.script = in.readUTF();
                int itemCount = in.readInt();
                for (int j = 0; j < itemCount; j++) {
                    player.talkLines.addElement(in.readUTF());
                }

                // Chests and ghost fires go through their add helpers; addGhostFire skips a fire
                // whose name already has a sprite in the list.
                if (player.kind == 2) {
                    addChest(player.name, player.x, player.y, player.direction, player.roleId);
                } else if (player.kind == 3) {
                    addGhostFire(player.name, player.direction, player.x, player.y, player.boxWidth, player.boxHeight, player.animPath, player.script);
                } else {
                    PlayerData sprite = new PlayerData();
                    sprite.name = player.name;
                    sprite.direction = player.direction;
                    sprite.animPath = player.animPath;
                    sprite.boxX = player.x;
                    sprite.x = player.x;
                    sprite.boxY = player.y;
                    sprite.y = player.y;
                    sprite.boxWidth = player.boxWidth;
                    sprite.boxHeight = player.boxHeight;
                    // Restored sprites start with status -2 and kind 0, with their initial x
                    // and y set to the saved values.
                    sprite.rage = -2;
                    if (player.script != null && !player.script.equals("")) {
                        sprite.script = player.script;
                    }
                    sprite.kind = 0;
                    sprite.talkLines = player.talkLines;
                    // id is the list position, as the add helpers set it.
                    sprite.id = sprites.size();
                    // 尺寸按名称或编号查表，默认 22 x 48
                    int width = 0;
                    int height = 0;
                    if (!sprite.name.equals("")) {
                        width = ScreenDrawer.parseIntOr(GameConstants.findNpcByName(sprite.name)[2], 22);
                        height = ScreenDrawer.parseIntOr(GameConstants.findNpcByName(sprite.name)[3], 48);
                    } else if (sprite.id > 0) {
                        width = ScreenDrawer.parseIntOr(GameConstants.getNpcRow(sprite.id)[2], 22);
                        height = ScreenDrawer.parseIntOr(GameConstants.getNpcRow(sprite.id)[3], 48);
                    }
                    sprite.width = width;
                    sprite.height = height;
                    sprites.addElement(sprite);
                }
            }

            persistentCount = in.readInt();
            if (enemyStatIds == null) {
                enemyStatIds = new Vector();
            } else {
                enemyStatIds.removeAllElements();
            }
            for (int i = 0; i < persistentCount; i++) {
                enemyStatIds.addElement(new Integer(in.readInt()));
            }

            int eventCount = in.readInt();
            if (enemyNameIds == null) {
                enemyNameIds = new Vector();
            } else {
                enemyNameIds.removeAllElements();
            }
            for (int i = 0; i < eventCount; i++) {
                enemyNameIds.addElement(new Integer(in.readInt()));
            }

            String track = in.readUTF();

            if ((track != null) && (!track.equals(""))) {
                MusicPlayer.getInstance().setTrack(track);

                // When music is enabled, enabling it again applies the restored track.
                if (MusicPlayer.getInstance().isEnabled()) {
                    try {
                        MusicPlayer.getInstance().setEnabled(true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            bytes.close();
            in.close();
        } catch (Exception e) {
            // A failure part way leaves whatever was read so far in place.
            System.err.println("从RMS恢复game信息时出错" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Drops every panel image, the emote animation and the battle, and resets the hero and quest
     * cursors.
     */
    private void releaseAll() {
        this.roleImage = null;
        this.bgImage = null;
        this.speakerImage = null;
        this.buttonImage = null;
        this.fontImage = null;
        this.panelImage = null;
        this.titleImage = null;
        this.arrowImage = null;
        this.frameImage = null;
        this.headerImage = null;
        this.slotImage = null;
        this.digitImage = null;
        this.leftImage = null;
        this.itemIcon = null;
        this.loadingImage = null;
        this.captionBottomImage = null;
        this.captionTopImage = null;
        this.flashTitle = null;
        this.glowImage = null;
        this.backgroundImage = null;
        this.emoticonAnim = null;
        this.battle = null;
        this.heroIndex = 0;
        this.questCursor = 0;
    }

    public final void reset() {
        releaseAll();
        // Also asks the map to clear its caches when a map is loaded.
        if (ZhouYuMID.instance.map != null)
            ZhouYuMID.instance.map.clearCaches();
    }

    /**
     * Draws the full-screen shop (state 33): buy and sell tabs, a 5 by 5 grid of shopItems between
     * two border strips, and the selected item's name, level, price and description below.
     */
    private void drawShop() {
        if (panelImage == null)
            panelImage = ScreenDrawer.loadImage("/ui/ui_001.png");
        if (titleImage == null)
            titleImage = ScreenDrawer.loadImage("/ui/ui_002.png");
        if (fontImage == null)
            fontImage = ScreenDrawer.loadImage("/ui/ui_003.png");
        if (buttonImage == null)
            buttonImage = ScreenDrawer.loadImage("/ui/ui_004.png");
        if (arrowImage == null)
            arrowImage = ScreenDrawer.loadImage("/ui/ui_005.png");
        if (headerImage == null)
            headerImage = ScreenDrawer.loadImage("/ui/ui_007.png");
        if (slotImage == null)
            slotImage = ScreenDrawer.loadImage("/ui/ui_008.png");
        if (itemIcon == null)
            itemIcon = ScreenDrawer.loadImage("/ui/packageImg.png");
        // 绘制背景
        ScreenDrawer.drawFramedPanel(0, 0, 320, 360, 0x99ccff, panelImage);
        // 绘制标题
        ScreenDrawer.drawHeaderText("商店", titleImage, fontImage);
        // 绘制标签
        int tabWidth = headerImage.getWidth() / 2;
        int tabHeight = headerImage.getHeight();
        // Tabs share a 290 px strip from x 15: two tabs 60 px wide give a gap of (290 - 120) / 3 =
        // 56 and tabs at x 71 and 187.
        int tabGap = (290 - tabWidth * GameConstants.buySell.length) / (GameConstants.buySell.length + 1);
        for (int tab = 0, tabCount = GameConstants.buySell.length; tab < tabCount; ++tab) {
            if (tab == shopTab) {
                ScreenDrawer.drawImageCell(headerImage, tabGap + 15 + tab * (tabWidth + tabGap),
                        25, 2, 1, 1, 0);
            } else {
                ScreenDrawer.drawImageCell(headerImage, tabGap + 15 + tab * (tabWidth + tabGap),
                        25, 2, 1, 0, 0);
            }
            ScreenDrawer.drawGlyphText(fontImage,
                    tabGap + 15 + tab * (tabWidth + tabGap)
                            + (tabWidth - 14 >> 1),
                    25 + (tabHeight - 14 >> 1), GameConstants.buySell[tab]);
        }
        // 绘制物品栏上方的边框
        int borderCellWidth = panelImage.getWidth() / GameConstants.panelColumns;
        int borderCellHeight = panelImage.getHeight() / GameConstants.panelRows;
        // Border tiles run from x 12 to 308; a tile whose start would pass 296 less its width is
        // pinned flush at 308 less its width.
        int borderCount = 296 / borderCellWidth + 1;
        int gridY = tabHeight + 25 + 10;
        for (int cell = 0; cell < borderCount; ++cell) {
            if (12 + cell * borderCellWidth > 296 - borderCellWidth) {
                ScreenDrawer.drawImageCell(panelImage,
                        308 - borderCellWidth, gridY - borderCellHeight,
                        GameConstants.panelColumns, GameConstants.panelRows, 4, 0);
            } else {
                ScreenDrawer.drawImageCell(panelImage,
                        12 + cell * borderCellWidth, gridY - borderCellHeight,
                        GameConstants.panelColumns, GameConstants.panelRows, 4, 0);
            }
        }
        // 绘制物品
        int slotWidth = slotImage.getWidth();
        int slotHeight = slotImage.getHeight();
        // Five slots and the scroll bar share 290 px with six gaps.
        int slotGap = (290 - slotWidth * 5 - GameConstants.scrollBarWidth) / 6;
        // Items are paged in blocks of 25 (a 5x5 grid). shopItemIndex = 37 gives pageStart 25, so
        // slots show items 25 to 49.
        int pageStart = shopItemIndex / 25 * 25;
        gridY += 5;
        for (int row = 0; row < 5; ++row) {
            for (int col = 0; col < 5; ++col) {
                int index = row * 5 + col + pageStart;
                ScreenDrawer.drawImageAt(slotImage, 20 + col
                        * (slotWidth + slotGap), gridY + row * (slotHeight + 5));
                // Slots past the end of shopItems show only their frame.
                if (index <= shopItems.size() - 1) {
                    DataRef item = (DataRef) shopItems.elementAt(index);
                    ScreenDrawer.drawImageCell(itemIcon, 20 + col
                            * (slotWidth + slotGap)
                            + (slotWidth - itemIcon.getWidth() / GameConstants.itemIconColumns >> 1),
                            gridY
                                    + row
                                    * (slotHeight + 5)
                                    + (slotHeight
                                    - itemIcon.getHeight() / GameConstants.itemIconRows >> 1),
                            GameConstants.itemIconColumns, GameConstants.itemIconRows, item.getIconIndex(),
                            0);
                    if (index == shopItemIndex) {
                        ScreenDrawer.bufferGraphics.setColor(16711680);
                        ScreenDrawer.drawRectOutline(20 + col * (slotWidth + slotGap),
                                gridY + row * (slotHeight + 5), slotWidth, slotHeight);
                    }
                }
            }
        }
        // 绘制物品栏下方的边框
        for (int cell = 0; cell < borderCount; ++cell) {
            if (12 + cell * borderCellWidth > 296 - borderCellWidth) {
                ScreenDrawer.drawImageCell(panelImage,
                        308 - borderCellWidth, gridY + 5*(slotHeight + 5) + 5 - borderCellHeight,
                        GameConstants.panelColumns, GameConstants.panelRows, 4, 0);
            } else {
                ScreenDrawer.drawImageCell(panelImage,
                        12 + cell * borderCellWidth, gridY + 5*(slotHeight + 5) + 5 - borderCellHeight,
                        GameConstants.panelColumns, GameConstants.panelRows, 4, 0);
            }
        }
        if (shopItems != null && shopItems.size() > 0) {
            if (shopItemIndex >= 0 && shopItemIndex < shopItems.size()) {
                int textTop = gridY + 5*(slotHeight + 5) + 5;
                ScreenDrawer.setClipRect( 15, textTop, 290, 3*font.getHeight());
                DataRef item = (DataRef) shopItems.elementAt(shopItemIndex);
                StringBuffer info = new StringBuffer();
                    if (shopTab == 0) {
                        // The price follows the tab: buy price on tab 0, sell price otherwise.
                        info.append(item.getName() + item.getRequiredLevel() + "级" + "    " + "价格: " + item.getBuyPrice() + "\n");
                    } else {
                        info.append(item.getName() + item.getRequiredLevel() + "级" + "    " + "价格: " + item.getSellPrice() + "\n");
                    }
                info.append(item.getSubtitle());
                ScreenDrawer.bufferGraphics.setColor(16777215);
                Vector lines;
                // Lines are wrapped to lineChars CJK character widths.
                if ((lines = ScreenDrawer.wrapLines(info.toString(), '\n',
                        GameConstants.lineChars * BaseScreen.font.stringWidth("火"))).size() > 3) {
                    // 超过三行时循环滚动显示
                    if(textScroll>lines.size()*font.getHeight()){
                        // textScroll rises 2 px per frame until it passes the full text height,
                        // then restarts at 0; text of three lines or fewer stays still.
                        textScroll=0;
                    }else{
                        textScroll+=2;
                    }
                } else{
                    if(textScroll>0)
                        textScroll=0;
                }
                int lineCount=lines.size();
                String line;
                for (int lineIndex = 0; lineIndex < lineCount; ++lineIndex) {
                    line = (String) lines.elementAt(lineIndex);
                    ScreenDrawer.drawText(line, 15, textTop-textScroll+lineIndex*font.getHeight());
                }
            }
        }
        ScreenDrawer.resetClip();//结束clip
        ScreenDrawer.drawBottomBanner("确定", true, buttonImage, fontImage);
        ScreenDrawer.drawBottomBanner("返回", false, buttonImage, fontImage);
    }
	/**
	 * Frees the menu panel images; the dialog background, the portraits and the skill icons are
	 * kept.
	 */
	private void releaseMenuImages() {
		
        this.panelImage = null;
        this.titleImage = null;
        this.fontImage = null;
        this.buttonImage = null;
        this.arrowImage = null;
        this.frameImage = null;
        this.headerImage = null;
        this.slotImage = null;
        this.digitImage = null;
        this.itemIcon = null;
    }

	/**
	 * Draws the caption screen (state 28) set up by showCaption: decorative strips at top and
	 * bottom, the title sliding in, then the text scrolling up inside a clip.
	 */
	private void drawIntro() {
	     ScreenDrawer.fillScreen(0);
    	if(this.captionBottomImage==null){
    		captionBottomImage=ScreenDrawer.loadImage("/ui/flash_001.png");
    	}
    	if(this.captionTopImage==null){
    		captionTopImage=ScreenDrawer.loadImage("/ui/flash_002.png");
    	}
    	// The top strip is three rows tall; each row is the image, its mirror, then the image
    	// again, so three image widths span the screen.
    	for(int i=0;i<3;i++){
    		ScreenDrawer.drawImageAt(captionTopImage, 0, 0+i*captionTopImage.getHeight());
    		ScreenDrawer.drawMirrored(captionTopImage, 0, 0, captionTopImage.getWidth(), captionTopImage.getHeight(), 0+captionTopImage.getWidth(), 0+i*captionTopImage.getHeight(), 2);
    		ScreenDrawer.drawImageAt(captionTopImage, 0+(captionTopImage.getWidth()<<1), 0+i*captionTopImage.getHeight());
    	}
    	ScreenDrawer.drawImageAt(captionBottomImage, 0, 360-captionBottomImage.getHeight());
		ScreenDrawer.drawMirrored(captionBottomImage, 0, 0, captionBottomImage.getWidth(), captionBottomImage.getHeight(), 0+captionBottomImage.getWidth(), 360-captionBottomImage.getHeight(), 2);
		ScreenDrawer.drawImageAt(captionBottomImage, 0+(captionBottomImage.getWidth()<<1), 360-captionBottomImage.getHeight());
		
		// The title slides right 10 px per frame to x (320 - width) >> 1: a 200 px title starts at
		// -200 and reaches 60 after 26 frames.
		ScreenDrawer.drawImageAt(this.flashTitle, this.flashX, 360-this.flashTitle.getHeight()>>1);
        if (this.flashX < 320 - this.flashTitle.getWidth() >> 1) {
            this.flashX += 10;
        }
        if (this.flashX >= 320 - this.flashTitle.getWidth() >> 1) {
            this.flashX = 320 - this.flashTitle.getWidth() >> 1;
        }
        if (this.flashX == 320 - this.flashTitle.getWidth() >> 1) {
            // Text scrolls only after the title has stopped, 2 px per frame, and is drawn inside
            // the band from y 120 to 340.
            if (this.captionY > 0)
                this.captionY -= 2;
            // When the text reaches the top it restarts at 340 and captionDone is set.
            if (this.captionY <= 0) {
                this.captionY = 340;
                this.captionDone = true;
            }
            ScreenDrawer.setClipRect(0, 160 - 40, 320, 220);
            ScreenDrawer.bufferGraphics.setColor(0xffffff);
            int lineCount = this.captionLines.size();
            String line;
            for (int lineIndex = 0; lineIndex < lineCount; ++lineIndex) {
            	line = (String) this.captionLines.elementAt(lineIndex);

            	ScreenDrawer.drawTextCentered(line, 160, this.captionY
            			+ lineIndex * font.getHeight(), 17);
            }
        }
        ScreenDrawer.resetClip();
        ScreenDrawer.drawStatusText("返回", false, 0xffff00);
        
    }
    /**
     * titleIndex must be 0 to 3. Any other value keeps the previously loaded title, and the next line
     * needs one to exist.
     */
    public final void showCaption(int titleIndex, String text) {
        if(titleIndex==0){
        	this.flashTitle=ScreenDrawer.loadImage("/ui/flash_004.png");
        }else if(titleIndex==1){
        	this.flashTitle=ScreenDrawer.loadImage("/ui/flash_008.png");
        }else if(titleIndex==2){
        	this.flashTitle=ScreenDrawer.loadImage("/ui/flash_010.png");
        }else if(titleIndex==3){
        	this.flashTitle=ScreenDrawer.loadImage("/ui/flash_006.png");
        }
    	// The title starts fully left of the screen and the text at y 340, at the bottom of the
    	// visible band.
    	this.flashX=-this.flashTitle.getWidth();
        this.captionY = 340;
        this.captionLines.removeAllElements();
        // The old list is emptied, then replaced with the new text wrapped to shortLineChars CJK
        // character widths.
        this.captionLines = ScreenDrawer.wrapLines(text, '\n',GameConstants.shortLineChars * BaseScreen.font.stringWidth("胡"));
        // GameState.state 2 pauses the script until a key closes the caption.
        screenState = 28;
        GameState.state=2;
    }
    public final void startGame() {
    	// Fresh game: the static lists are emptied, the start script is loaded and hero 0 is
    	// created as zhouyu with the cached walk animation. loadMap adds zhouyu to sprites later
    	// when it is not there.
    	openedChests = new Vector();
    	enemyStatIds = new Vector();
    	enemyNameIds = new Vector();
    	globalList = new Vector();
    	shopStock = new Vector();
    	GameState.loadScript("/script/start.txt");
    	ZhouYuMID.instance.zhouyu = new Hero(0);
    	ZhouYuMID.instance.zhouyu.active = true;
    	ZhouYuMID.instance.zhouyu.moving = true;
    	ZhouYuMID.instance.zhouyu.emote = -1;
    	Animation walkAnim;
    	(walkAnim = new Animation(true)).loadAni("/map/zhouyuzoulu.ani");
    	TileMap.animationCache.put("/map/zhouyuzoulu.ani", walkAnim);
    	ZhouYuMID.instance.zhouyu.rage = -1;
    	ZhouYuMID.instance.zhouyu.animPath = "/map/zhouyuzoulu.ani";
    	this.heroes.addElement(ZhouYuMID.instance.zhouyu);
    }


  /**
   * 绘制装备状态界面
   *
   * <p>界面布局：</p>
   * <ul>
   *   <li>标题：装备</li>
   *   <li>上方：5个装备槽位，第一排居中，其后两排左右各一个</li>
   *   <li>中间：角色立绘及两侧箭头</li>
   *   <li>底部：属性显示</li>
   *   <li>滚动提示：0键切换人物,*键一键换装</li>
   * </ul>
   */
  private void drawEquipment() {
        // 加载必要的图片资源
        if (buttonImage == null) buttonImage = ScreenDrawer.loadImage("/ui/ui_004.png");
        if (fontImage == null) fontImage = ScreenDrawer.loadImage("/ui/ui_003.png");
        if (titleImage == null) titleImage = ScreenDrawer.loadImage("/ui/ui_002.png");
        if (panelImage == null) panelImage = ScreenDrawer.loadImage("/ui/ui_001.png");
        if (slotImage == null) slotImage = ScreenDrawer.loadImage("/ui/ui_008.png");
        if (arrowImage == null) arrowImage = ScreenDrawer.loadImage("/ui/ui_005.png");
        if (frameImage == null) frameImage = ScreenDrawer.loadImage("/ui/ui_006.png");
        if (digitImage == null) digitImage = ScreenDrawer.loadImage("/ui/fight_006.png");
        if (itemIcon == null) itemIcon = ScreenDrawer.loadImage("/ui/packageImg.png");

        // 获取当前选中英雄数据
        Hero h = (Hero) heroes.elementAt(heroIndex);

        // 加载角色立绘
        if (roleImage == null) {
            if (h.id == 0) roleImage = ScreenDrawer.loadImage("/role/role1.png");
            else if (h.id == 1) roleImage = ScreenDrawer.loadImage("/role/role2.png");
            else if (h.id == 2) roleImage = ScreenDrawer.loadImage("/role/role3.png");
            else if (h.id == 3) roleImage = ScreenDrawer.loadImage("/role/role4.png");
        }

        // 绘制主面板
        ScreenDrawer.setClipRect(50, 62, 220, 235);
        ScreenDrawer.drawFramedPanel(50, 62, 220, 235, 0, panelImage);

        // 绘制标题"装备"
        ScreenDrawer.drawHeaderTextAt("\u88c5\u5907", 62, titleImage, fontImage);

        // ===== 绘制装备区域：5个槽位 =====
        int slotWidth = slotImage.getWidth();
        int slotHeight = slotImage.getHeight();
        // 计算布局：左侧槽位、中间角色立绘（含两侧箭头）、右侧槽位
        int gap = (220 - slotWidth * 2 - roleImage.getWidth() - arrowImage.getWidth()) / 4;
        int leftSlotX = 50 + gap;
        int rightSlotX = 50 + (220 - slotImage.getWidth() - gap);

        // equip starts null, so row 0 shows the slot name when slot 0 is empty. The right-hand slots
        // later reuse the same variable.
        DataRef equip = null;
        // 遍历绘制3排装备槽位
        for (int i = 0; i < 3; i++) {
            // `220 - slotWidth >> 1` parses as (220 - slotWidth) >> 1 because subtraction binds
            // tighter than shift. The icon offsets work the same way and centre one cell of the
            // icon sheet (width / itemIconColumns by height / itemIconRows) in the slot.
            if (i == 0) {
                // 第一排：单个槽位（居中）
                ScreenDrawer.drawImageAt(slotImage, 50 + (220 - slotWidth >> 1), 87);
                // 高亮显示当前选中的装备槽
                if (equipSlot == 0) {
                    ScreenDrawer.bufferGraphics.setColor(16711680);
                    ScreenDrawer.drawRectOutline(50 + (220 - slotWidth >> 1), 87, slotWidth, slotHeight);
                }
                // 绘制已穿戴的装备或空槽名称
                if (h.equipment[0] != null) equip = h.equipment[0];
                if (equip != null) {
                    ScreenDrawer.drawImageCell(itemIcon, 50 + (220 - slotWidth >> 1) + (slotWidth - itemIcon.getWidth() / GameConstants.itemIconColumns >> 1), 87 + (slotHeight - itemIcon.getHeight() / GameConstants.itemIconRows >> 1), GameConstants.itemIconColumns, GameConstants.itemIconRows, equip.getIconIndex(), 0);
                } else {
                    ScreenDrawer.drawGlyphText(fontImage, 50 + (220 - slotWidth >> 1) + (slotWidth - 14) / 2, 87 + (slotHeight - 14) / 2, GameConstants.equipSlots[0]);
                }
            } else {
                // 第二、三排：左右各一个槽位
                // 左侧槽位
                ScreenDrawer.drawImageAt(slotImage, leftSlotX, 87 + i * (slotHeight + 6));
                // 高亮显示当前选中的装备槽
                if (equipSlot == (i << 1) - 1) {
                    ScreenDrawer.bufferGraphics.setColor(16711680);
                    ScreenDrawer.drawRectOutline(leftSlotX, 87 + i * (slotHeight + 6), slotWidth, slotHeight);
                }
                // 绘制已穿戴的装备或空槽名称
                DataRef leftEquip;
                if ((leftEquip = h.equipment[(i << 1) - 1]) != null) {
                    ScreenDrawer.drawImageCell(itemIcon, leftSlotX + (slotWidth - itemIcon.getWidth() / GameConstants.itemIconColumns >> 1), 87 + i * (slotHeight + 6) + (slotHeight - itemIcon.getHeight() / GameConstants.itemIconRows >> 1), GameConstants.itemIconColumns, GameConstants.itemIconRows, leftEquip.getIconIndex(), 0);
                } else {
                    ScreenDrawer.drawGlyphText(fontImage, leftSlotX + (slotWidth - 14) / 2, 87 + i * (slotHeight + 6) + (slotHeight - 14) / 2, GameConstants.equipSlots[(i << 1) - 1]);
                }  
                
                // 右侧槽位
                ScreenDrawer.drawImageAt(slotImage, rightSlotX, 87 + i * (slotHeight + 6));
                // 高亮显示当前选中的装备槽
                if (equipSlot == i << 1) {
                    ScreenDrawer.bufferGraphics.setColor(16711680);
                    ScreenDrawer.drawRectOutline(rightSlotX, 87 + i * (slotHeight + 6), slotWidth, slotHeight);
                }
                // 绘制已穿戴的装备或空槽名称
                if ((equip = h.equipment[i << 1]) != null) {
                    ScreenDrawer.drawImageCell(itemIcon, rightSlotX + (slotWidth - itemIcon.getWidth() / GameConstants.itemIconColumns >> 1), 87 + i * (slotHeight + 6) + (slotHeight - itemIcon.getHeight() / GameConstants.itemIconRows >> 1), GameConstants.itemIconColumns, GameConstants.itemIconRows, equip.getIconIndex(), 0);
                } else {
                    ScreenDrawer.drawGlyphText(fontImage, rightSlotX + (slotWidth - 14) / 2, 87 + i * (slotHeight + 6) + (slotHeight - 14) / 2, GameConstants.equipSlots[i << 1]);
                }
            }
        }
        
        // ===== 绘制角色立绘区域 =====
        // 角色立绘两侧绘制箭头
        ScreenDrawer.drawImageCell(arrowImage, leftSlotX + slotWidth + gap, slotHeight + 93 + (roleImage.getHeight() - arrowImage.getHeight()) / 2, 2, 1, 0, 0);
        ScreenDrawer.drawImageAt(roleImage, leftSlotX + slotWidth + gap + (arrowImage.getWidth() >> 1), slotHeight + 87);
        ScreenDrawer.drawImageCell(arrowImage, leftSlotX + slotWidth + gap + roleImage.getWidth() + (arrowImage.getWidth() >> 1), slotHeight + 93 + (roleImage.getHeight() - arrowImage.getHeight()) / 2, 2, 1, 1, 0);


        // ===== 绘制属性区域 =====
        // 属性框起始坐标
        int attrTop = 87 + slotHeight + 2 + (roleImage.getHeight() > slotHeight * 2 + 6 ? roleImage.getHeight() : slotHeight * 2 + 6);
        // 属性框尺寸
        int frameWidth = frameImage.getWidth() >> 1;
        int frameHeight = frameImage.getHeight();
        // 计算属性框布局参数
        int hgap = (220 - (frameWidth * 2)) / 3;  // 水平间距
        // Leaves room for four frame heights although only three rows are drawn; the fourth band
        // holds the scrolling hint. With attrTop 200 and frame height 20, the gap is (235 - 138 - 80) /
        // 4 = 4, and the hint starts at 200 + 3 * 24 = 272.
        int vgap = (235 - (attrTop - 62) - (frameHeight << 2)) / 4;  // 垂直间距
        int attrLeft = hgap + 50;

        // 绘制每行属性（共3行，每行左右各1个属性）
        for (int i = 0; i < 3; i++) {
            ScreenDrawer.drawImageCell(frameImage, attrLeft, attrTop + i * (frameHeight + vgap), 2, 1, 0, 0);
            String valueText = "";
            if (i << 1 == 0) {
                valueText = new StringBuffer().append(h.stats.attack).append("").toString();
            } else if (i << 1 == 2) {
                valueText = new StringBuffer().append(h.stats.fame).append("").toString();
            } else if (i << 1 == 4) {
                valueText = new StringBuffer().append(h.stats.dodge).append("").toString();
            } 
            
            String leftLabel = new StringBuffer().append(GameConstants.attributeNames[i << 1]).append("").toString();
            // Centres the label and the value together in one frame cell, at 14 pixels per label
            // glyph and digitWidth pixels per value character. With a cell of 100, a 2-glyph label and
            // "120" at digitWidth 8, the indent is (100 - 28 - 24) / 2 = 24. A wider pair gives a
            // negative indent and starts left of the cell.
            int leftIndent = (frameWidth - leftLabel.length() * 14 - valueText.length() * GameConstants.digitWidth) / 2;
                
            ScreenDrawer.drawGlyphText(fontImage, attrLeft + leftIndent, attrTop + i * (frameHeight + vgap) + (frameHeight - 14) / 2, leftLabel);
            ScreenDrawer.drawLetters(digitImage, attrLeft + leftIndent + leftLabel.length() * 14, attrTop + i * (frameHeight + vgap) + (frameHeight - GameConstants.digitHeight) / 2, valueText);
            
            // 右侧属性框同样处理
            ScreenDrawer.drawImageCell(frameImage, attrLeft + frameWidth + hgap, attrTop + i * (frameHeight + vgap), 2, 1, 0, 0);
                
            if ((i << 1) + 1 == 1) {
                valueText = new StringBuffer().append(h.stats.defense).append("").toString();
            } else if ((i << 1) + 1 == 3) {
                valueText = new StringBuffer().append(h.stats.wisdom).append("").toString();
            } else if ((i << 1) + 1 == 5) {
                valueText = new StringBuffer().append(h.stats.crit).append("").toString();
            }
  
            String rightLabel = new StringBuffer().append(GameConstants.attributeNames[(i << 1) + 1]).append("").toString();
            int rightIndent = (frameWidth - rightLabel.length() * 14 - valueText.length() * GameConstants.digitWidth) / 2;
            
            ScreenDrawer.drawGlyphText(fontImage, attrLeft + frameWidth + hgap + rightIndent, attrTop + i * (frameHeight + vgap) + (frameHeight - 14) / 2, rightLabel);
            ScreenDrawer.drawLetters(digitImage, attrLeft + frameWidth + hgap + rightIndent + rightLabel.length() * 14, attrTop + i * (frameHeight + vgap) + (frameHeight - GameConstants.digitHeight) / 2, valueText);
        }
        
        // 滚动提示信息
        ScreenDrawer.setClipRect(70, attrTop + 3 * (vgap + frameHeight), 180, 235 - (attrTop + 3 * (vgap + frameHeight) - 62));
        // The hint slides left 2 px per frame inside its clip and restarts once it has moved its
        // own width.
        ScreenDrawer.drawText("0\u952e\u5207\u6362\u4eba\u7269,*\u952e\u4e00\u952e\u6362\u88c5", 70 - hintScroll, attrTop + 3 * (vgap + frameHeight));
        hintScroll += 2;
        if (hintScroll > font.stringWidth("0\u952e\u5207\u6362\u4eba\u7269,*\u952e\u4e00\u952e\u6362\u88c5")) {
            hintScroll = 0;
        } 
        
        // 底部按钮
        ScreenDrawer.resetClip();
        ScreenDrawer.drawBottomBanner("\u786e\u5b9a", true, buttonImage, fontImage);
        ScreenDrawer.drawBottomBanner("\u8fd4\u56de", false, buttonImage, fontImage);
  }

  /**
   * 绘制物品背包界面
   *
   * <p>界面布局：</p>
   * <ul>
   *   <li>标题：装备，其下为当前槽位名称</li>
   *   <li>中部：物品格子列表，2行显示</li>
   *   <li>底部：物品描述信息</li>
   * </ul>
   */
  private void drawPackage() {
    // 加载必要的图片资源
    if (buttonImage == null) buttonImage = ScreenDrawer.loadImage("/ui/ui_004.png");
    if (fontImage == null) fontImage = ScreenDrawer.loadImage("/ui/ui_003.png");
    if (panelImage == null) panelImage = ScreenDrawer.loadImage("/ui/ui_001.png");
    if (titleImage == null) titleImage = ScreenDrawer.loadImage("/ui/ui_002.png");
    if (headerImage == null) headerImage = ScreenDrawer.loadImage("/ui/ui_007.png");
    if (slotImage == null) slotImage = ScreenDrawer.loadImage("/ui/ui_008.png");
    if (itemIcon == null) itemIcon = ScreenDrawer.loadImage("/ui/packageImg.png");

      
    // 绘制主面板
    ScreenDrawer.setClipRect(50, 62, 220, 235);
    ScreenDrawer.drawFramedPanel(50, 62, 220, 235, 0, panelImage);
    // 绘制标题
    ScreenDrawer.drawHeaderTextAt("\u88c5\u5907", 62, titleImage, fontImage);

    
    // ===== 绘制当前槽位标签 =====
    int headerW = headerImage.getWidth() / 2;
    int headerH = headerImage.getHeight();
    // 绘制标签栏背景
    ScreenDrawer.drawImageCell(headerImage, 50 + (220 - headerW) / 2, 87, 2, 1, 0, 0);
    // 绘制当前槽位名称
    ScreenDrawer.drawGlyphText(fontImage, 50 + (220 - headerW) / 2 + (headerW - GameConstants.equipSlots[equipSlot].length() * 14) / 2, 87 + (headerH - 14) / 2, GameConstants.equipSlots[equipSlot]);

    // ===== 绘制物品格子区域 =====
    int gridStartY = 87 + (headerH + 10);  // 格子起始Y坐标
    // 计算分隔线单元尺寸
    int dividerWidth = panelImage.getWidth() / GameConstants.panelColumns;
    int dividerHeight = panelImage.getHeight() / GameConstants.panelRows;
    // Divider tiles span x 62 to 258, and a tile that would pass the limit is pinned to end
    // exactly at 258. With dividerWidth 30 there are 7 tiles: tiles 0–5 start at 62 to 212, and tile
    // 6 is pinned at 228, overlapping its neighbour.
    int cellCount = 196 / dividerWidth + 1;  // 分隔线单元数量
    // 绘制格子区域上方的分隔线
    for (int i = 0; i < cellCount; i++) {
      if (12 + i * dividerWidth > 196 - dividerWidth) {
        // 超出部分贴齐右边缘
        ScreenDrawer.drawImageCell(panelImage, 258 - dividerWidth, gridStartY - dividerHeight, GameConstants.panelColumns, GameConstants.panelRows, 4, 0);
      } else {
        ScreenDrawer.drawImageCell(panelImage, 62 + i * dividerWidth, gridStartY - dividerHeight, GameConstants.panelColumns, GameConstants.panelRows, 4, 0);
      }
    }

    // ===== 绘制物品图标 =====
    int itemCellW = slotImage.getWidth();   // 物品格子宽度
    int itemCellH = slotImage.getHeight();  // 物品格子高度
    // Columns fit 180 px with 10 px gaps, two rows per page: 35 px slots give 4 columns and pages
    // of 8, so equipCursor 9 shows entries 8 to 15.
    int colsPerRow = 180 / (itemCellW + 10);  // 每行格子数
    int rowOffset = equipCursor / (colsPerRow * 2) * (colsPerRow * 2);  // 当前页起始索引

    // 遍历绘制2行格子
    for (int row = 0; row < 2; row++) {
      for (int col = 0; col < colsPerRow; col++) {
        // 绘制格子边框
        ScreenDrawer.drawImageAt(slotImage, 65 + col * (itemCellW + 10), gridStartY + 10 + row * (itemCellH + 10));
        // 绘制物品图标
        if (equipChoices.size() > 0 && rowOffset + (row * colsPerRow + col) <= equipChoices.size() - 1 && row * colsPerRow + col <= colsPerRow * 2 - 1) {
          DataRef item = (DataRef) equipChoices.elementAt(rowOffset + row * colsPerRow + col);
          int iconIndex = item.getIconIndex();
          ScreenDrawer.drawImageCell(itemIcon, 65 + col * (10 + itemCellW) + (itemCellW - itemIcon.getWidth() / GameConstants.itemIconColumns >> 1), gridStartY + 10 + row * (itemCellH + 10) + (itemCellH - itemIcon.getHeight() / GameConstants.itemIconRows >> 1), GameConstants.itemIconColumns, GameConstants.itemIconRows, iconIndex, 0);

          // 高亮显示当前选中的物品
          if (equipCursor == rowOffset + (row * colsPerRow + col)) {
            ScreenDrawer.bufferGraphics.setColor(16711680);
            ScreenDrawer.drawRectOutline(65 + col * (itemCellW + 10), gridStartY + 10 + row * (itemCellH + 10), itemCellW, itemCellH);
          }
        }
      }
    }

    // ===== 绘制滚动条 =====
    int scrollBarX = 255 - (GameConstants.scrollBarWidth << 1);
    int scrollBarY = gridStartY + 2;
    int scrollBarHeight = 2 * (itemCellH + 10);
    // Total rows round up: 9 entries over 4 columns make 3 rows.
    int totalRows = equipChoices.size() / colsPerRow + (equipChoices.size() % colsPerRow > 0 ? 1 : 0);
    int cursorRow = equipCursor / colsPerRow;
    ScreenDrawer.drawScrollBar(scrollBarX, scrollBarY, GameConstants.scrollBarWidth, scrollBarHeight, totalRows * (itemCellH + 10), 16777215, 16776960, 0, cursorRow, totalRows);
      
      
    // ===== 绘制物品描述区域 =====
    int descStartY = gridStartY + (itemCellH + 10) * 2 + 10;
    // 绘制描述区域上方的分隔线
    for (int i = 0; i < cellCount; i++) {
      if (12 + i * dividerWidth > 196 - dividerWidth) {
        ScreenDrawer.drawImageCell(panelImage, 258 - dividerWidth, descStartY - dividerHeight, GameConstants.panelColumns, GameConstants.panelRows, 4, 0);
      } else {
        ScreenDrawer.drawImageCell(panelImage, 62 + i * dividerWidth, descStartY - dividerHeight, GameConstants.panelColumns, GameConstants.panelRows, 4, 0);
      }
    }
    // 绘制物品详细描述
    if (equipChoices != null && equipChoices.size() > 0 && equipCursor >= 0 && (DataRef) equipChoices.elementAt(equipCursor) != null) {
      int textStartY = descStartY;
      ScreenDrawer.setClipRect(65, textStartY, 190, 3 * font.getHeight());
      ScreenDrawer.bufferGraphics.setColor(16777215);
      DataRef selectedItem = (DataRef) equipChoices.elementAt(equipCursor);
      StringBuffer textBuilder = new StringBuffer();
      // 构建描述文本：名称、数量、等级、描述
      textBuilder.append(new StringBuffer().append(selectedItem.getName()).append("  x").append(selectedItem.getCount()).append("  ").append(selectedItem.getRequiredLevel()).append("\u7ea7").append("\n").toString()); 
      textBuilder.append(selectedItem.getSubtitle());
      
      // 自动换行并处理滚动
      Vector wrappedText = ScreenDrawer.wrapLines(textBuilder.toString(), '\n', GameConstants.shortLineChars * font.stringWidth("\u8279"));
      if (wrappedText.size() > 3) {
        // The scroll runs until the lines beyond the third have shown, (n - 3) font heights, then
        // restarts at 0.
        if (textScroll > (wrappedText.size() - 3) * font.getHeight()) {
          textScroll = 0;
        } else {
          textScroll += 2;
        }
      } else if (textScroll > 0) {
        textScroll = 0;
      }
        
      // 逐行绘制描述文本
      int lineCount = wrappedText.size();
      for (int i = 0; i < lineCount; i++) {
        String lineText = (String) wrappedText.elementAt(i);
        ScreenDrawer.drawText(lineText, 65, textStartY - textScroll + i * font.getHeight());
      }
    }

    // 底部按钮
    ScreenDrawer.resetClip();
    ScreenDrawer.drawBottomBanner("\u786e\u5b9a", true, buttonImage, fontImage);
    ScreenDrawer.drawBottomBanner("\u8fd4\u56de", false, buttonImage, fontImage);
  }



  
  /**
   * 绘制物品详情界面
   * 显示选中物品的详细信息
   *
   * <p>包含：</p>
   * <ul>
   *   <li>物品名称（居中黄色显示）</li>
   *   <li>物品数量和等级</li>
   *   <li>描述信息（自动换行）</li>
   *   <li>底部按钮：装备、返回</li>
   * </ul>
   */
  private void drawItemDetail() {
      // 加载必要的图片资源
      if (buttonImage == null) buttonImage = ScreenDrawer.loadImage("/ui/ui_004.png");
      if (fontImage == null) fontImage = ScreenDrawer.loadImage("/ui/ui_003.png");
      if (titleImage == null) titleImage = ScreenDrawer.loadImage("/ui/ui_002.png");
      if (panelImage == null) panelImage = ScreenDrawer.loadImage("/ui/ui_001.png");

     
    // 绘制主面板
    ScreenDrawer.setClipRect(50, 62, 220, 235);
    ScreenDrawer.drawFramedPanel(50, 62, 220, 235, 0, panelImage);
    // 绘制标题
    ScreenDrawer.drawHeaderTextAt("\u88c5\u5907", 62, titleImage, fontImage);

    // ===== 绘制物品名称 =====
    DataRef selectedItem = (DataRef) equipChoices.elementAt(equipCursor);
    // The item is used without a null check, so equipChoices must hold a non-null entry at equipCursor
    // whenever this screen is drawn.
    ScreenDrawer.bufferGraphics.setColor(16776960);  // 黄色
    ScreenDrawer.drawTextCentered(selectedItem.getName(), 160, 97, 17);
      
    // ===== 绘制详细描述 =====
    int textStartY = 97 + (font.getHeight() + 10);
    ScreenDrawer.bufferGraphics.setColor(16777215);  // 白色
    StringBuffer detailText = new StringBuffer();
    // 构建描述文本：名称、数量、等级、描述
    detailText.append(new StringBuffer().append(selectedItem.getName()).append("  x").append(selectedItem.getCount()).append("  ").append(selectedItem.getRequiredLevel()).append("\u7ea7").append("\n").toString());
    detailText.append(selectedItem.getSubtitle());
      
    // 自动换行并居中绘制
    String detailString = detailText.toString();
    // The wrap width is shortLineChars times the width of one sample glyph. Each line is centred on
    // x 160, the middle of the panel (50 + 220 / 2).
    Vector textLines = ScreenDrawer.wrapLines(detailString, '\n', GameConstants.shortLineChars * font.stringWidth("\u8349"));
    for (int i = 0; i < textLines.size(); i++) {
      String line = (String) textLines.elementAt(i);
      ScreenDrawer.drawTextCentered(line, 160, textStartY + i * font.getHeight(), 17);
    }
    
    // 底部按钮：装备 / 返回
    ScreenDrawer.resetClip();
    ScreenDrawer.drawBottomBanner("\u88c5\u5907", true, buttonImage, fontImage);
    ScreenDrawer.drawBottomBanner("\u8fd4\u56de", false, buttonImage, fontImage);
  }

  /**
   * 绘制角色装备物品详情界面
   * 用于显示已穿戴装备的详细信息
   *
   * <p>与物品详情类似，但底部按钮为"卸下"和"返回"</p>
   */
  private void drawRoleItemDetail() {
      // 加载必要的图片资源
      if (buttonImage == null) buttonImage = ScreenDrawer.loadImage("/ui/ui_004.png");
      if (fontImage == null) fontImage = ScreenDrawer.loadImage("/ui/ui_003.png");
      if (titleImage == null) titleImage = ScreenDrawer.loadImage("/ui/ui_002.png");
      if (panelImage == null) panelImage = ScreenDrawer.loadImage("/ui/ui_001.png");


    // 绘制主面板
    ScreenDrawer.setClipRect(50, 62, 220, 235);
    ScreenDrawer.drawFramedPanel(50, 62, 220, 235, 0, panelImage);
    // 绘制标题
    ScreenDrawer.drawHeaderTextAt("\u88c5\u5907", 62, titleImage, fontImage);

    // ===== 绘制物品名称 =====
    DataRef selectedItem = ((Hero) heroes.elementAt(heroIndex)).equipment[equipSlot];
    ScreenDrawer.bufferGraphics.setColor(16776960);  // 黄色
    ScreenDrawer.drawTextCentered(selectedItem.getName(), 160, 97, 17);
      
    // ===== 绘制详细描述 =====
    int textStartY = 97 + (font.getHeight() + 10);
    ScreenDrawer.bufferGraphics.setColor(16777215);  // 白色
    StringBuffer detailText = new StringBuffer();
    detailText.append(new StringBuffer().append(selectedItem.getName()).append("  x").append(selectedItem.getCount()).append(" ").append(selectedItem.getRequiredLevel()).append("\u7ea7").append("\n").toString());
    detailText.append(selectedItem.getSubtitle());
    
    String detailString = detailText.toString();
    Vector textLines = ScreenDrawer.wrapLines(detailString, '\n', GameConstants.shortLineChars * font.stringWidth("\u8349"));
    for (int i = 0; i < textLines.size(); i++) {
      String line = (String) textLines.elementAt(i);
      ScreenDrawer.drawTextCentered(line, 160, textStartY + i * font.getHeight(), 17);
    }
    
    // 底部按钮：卸下 / 返回
    ScreenDrawer.resetClip();
    ScreenDrawer.drawBottomBanner("\u5378\u4e0b", true, buttonImage, fontImage);
    ScreenDrawer.drawBottomBanner("\u8fd4\u56de", false, buttonImage, fontImage);
  }

    // 包裹弹层。
    private void drawPackageView() {
        // 加载包裹界面资源。
        if (panelImage == null) {
            panelImage = ScreenDrawer.loadImage("/ui/ui_001.png");
        }
        if (titleImage == null) {
            titleImage = ScreenDrawer.loadImage("/ui/ui_002.png");
        }
        if (buttonImage == null) {
            buttonImage = ScreenDrawer.loadImage("/ui/ui_004.png");
        }
        if (fontImage == null) {
            fontImage = ScreenDrawer.loadImage("/ui/ui_003.png");
        }
        if (headerImage == null) {
            headerImage = ScreenDrawer.loadImage("/ui/ui_007.png");
        }
        if (slotImage == null) {
            slotImage = ScreenDrawer.loadImage("/ui/ui_008.png");
        }
        if (itemIcon == null) {
            itemIcon = ScreenDrawer.loadImage("/ui/packageImg.png");
        }
        ScreenDrawer.setClipRect(50, 62, 220, 235);
        // 画出整个提示框架
        ScreenDrawer.drawFramedPanel(50, 62, 220, 235, 0, panelImage);
        // 在标题栏中画出包裹
        ScreenDrawer.drawHeaderTextAt("包裹", 62, titleImage, fontImage);
        // 画出包裹分类页签
        int tabWidth = headerImage.getWidth() / 2;
        int tabHeight = headerImage.getHeight();
        // Tabs share 190 px from x 65 (220 less 30), with equal gaps before, between and after
        // them.
        int averageSpace = (220 - GameConstants.bagCategories.length * tabWidth - 30) / (GameConstants.bagCategories.length + 1);
        int tabStartX = averageSpace + 65;
        for (int tabIndex = 0; tabIndex < GameConstants.bagCategories.length; tabIndex++) {
            String tabName = GameConstants.bagCategories[tabIndex];
            if (bagTab == tabIndex) {
                ScreenDrawer.drawImageCell(headerImage, tabStartX + tabIndex * (tabWidth + averageSpace),
                        95, 2, 1, 1, 0);
            } else {
                ScreenDrawer.drawImageCell(headerImage, tabStartX + tabIndex * (tabWidth + averageSpace),
                        95, 2, 1, 0, 0);
            }
            ScreenDrawer.drawGlyphText(
                    fontImage,
                    tabStartX + tabIndex * (tabWidth + averageSpace)
                            + (tabWidth - tabName.length() * 14) / 2, 95
                            + (tabHeight - 14) / 2, tabName);

        }

        // 画出背包的外框
        int borderWidth = panelImage.getWidth() / GameConstants.panelColumns;
        int borderHeight = panelImage.getHeight() / GameConstants.panelRows;
        // One extra piece makes sure the 196 px line is covered. Any piece that would overrun is
        // pinned flush to the right end at x 258 - borderWidth. Example: borderWidth 20 gives 10 pieces,
        // and the last one sits at 238 instead of 242.
        int borderCount = (196 / borderWidth) + 1;
        for (int borderIndex = 0; borderIndex < borderCount; borderIndex++) {
            if (12 + borderIndex * borderWidth > 196 - borderWidth) {
                ScreenDrawer.drawImageCell(panelImage, (62 + 196) - borderWidth,
                        (95 + tabHeight + 12) - borderHeight, GameConstants.panelColumns, GameConstants.panelRows, 4, 0);
            } else {
                ScreenDrawer.drawImageCell(panelImage, 62 + borderIndex * borderWidth,
                        (95 + tabHeight + 12) - borderHeight, GameConstants.panelColumns, GameConstants.panelRows, 4, 0);
            }
        }
        // 画出背包内部
        int gridTop = 95 + tabHeight + 16;
        int itemWidth = slotImage.getWidth();
        int itemHeight = slotImage.getHeight();
        int startIndex = 0;
        if (itemCursor > 0) {
            // The page start is the cursor rounded down to a multiple of gridPageSize, so the grid
            // jumps a full page at a time.
            startIndex = itemCursor / GameConstants.gridPageSize * GameConstants.gridPageSize;
        }
        for (int row = 0; row < GameConstants.gridRows; row++) {
            for (int col = 0; col < 4; col++) {
                ScreenDrawer.drawImageAt(slotImage, 65 + col
                        * (itemWidth + 10), gridTop + row
                        * (itemHeight + 5));
                if ((itemList.size() > 0)
                        && (startIndex + ((row << 2) + col) <= itemList
                                .size() - 1)) {
                    int iconIndex = ((DataRef) itemList
                            .elementAt(startIndex + (row << 2) + col))
                            .getIconIndex();
                    ScreenDrawer.drawImageCell(itemIcon, 65 + col
                            * (itemWidth + 10)
                            + (itemWidth - (itemIcon.getWidth() / GameConstants.itemIconColumns) >> 1),
                            gridTop + row
                                    * (itemHeight + 5)
                                    + (itemHeight - (itemIcon.getHeight() / GameConstants.itemIconRows) >> 1),
                            GameConstants.itemIconColumns, GameConstants.itemIconRows, iconIndex, 0);
                    if (itemCursor == startIndex + (row << 2)
                            + col) {
                        ScreenDrawer.bufferGraphics
                                .setColor(0xff0000);
                        ScreenDrawer.drawRectOutline(
                                65 + col
                                        * (itemWidth + 10),
                                gridTop
                                        + row
                                        * (itemHeight + 5),
                                itemWidth, itemHeight);
                    }
                }
            }
        }

        // 画出右侧滚动条
        int barX = 65 + (itemWidth + 10) * 4 - 5;
        int barY = (gridTop - 8) + 5;
        int barHeight = GameConstants.gridRows * (itemHeight + 5);
        // 物品所占行数
        int rowCount = (itemList.size() / 4)
                + (itemList.size() % 4 > 0 ? 1 : 0);
        int contentHeight = rowCount * (itemHeight + 5);
        ScreenDrawer.drawScrollBar(barX, barY, GameConstants.scrollBarWidth, barHeight, contentHeight, 0xffffff, 0xffff00, 0, (itemCursor / 4)
                + (itemCursor % 4 > 0 ? 1 : 0), (itemList.size() / 4)
                + (itemList.size() % 4 > 0 ? 1 : 0));

        for (int borderIndex = 0; borderIndex < borderCount; borderIndex++) {
            if (12 + borderIndex * borderWidth > 196 - borderWidth) {
                ScreenDrawer.drawImageCell(panelImage, (62 + 196) - borderWidth,
                        (gridTop + 5 + GameConstants.gridRows
                                * (itemHeight + 5))
                                - borderHeight, GameConstants.panelColumns, GameConstants.panelRows, 4, 0);
            } else {
                ScreenDrawer.drawImageCell(panelImage, 62 + borderIndex * borderWidth,
                        (gridTop + 5 + GameConstants.gridRows
                                * (itemHeight + 5))
                                - borderHeight, GameConstants.panelColumns, GameConstants.panelRows, 4, 0);
            }
        }

        // 画出选中物品的信息
        if ((itemList != null) && (itemList.size() > 0)) {
            if (itemCursor >= 0) {
                // itemCursor must stay below itemList.size(). Only the lower bound is checked
                // here, and elementAt throws for any index past the end.
                if (((DataRef) itemList.elementAt(itemCursor)) != null) {
                    int infoY = gridTop + 5 + GameConstants.gridRows
                            * (itemHeight + 5);
                    ScreenDrawer.setClipRect(65, infoY, 190,
                            2 * (font.getHeight() + 3));
                    ScreenDrawer.bufferGraphics
                            .setColor(0xFFFFFF);

                    DataRef item = (DataRef) itemList.elementAt(itemCursor);
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(item.getName() + "  x" + item.getCount()
                            + "  " + item.getRequiredLevel() + ""
                            + "级" + '\n');
                    buffer.append(item.getSubtitle());
                    String text = buffer.toString();
                    // The wrap width is shortLineChars times the width of one sample glyph.
                    Vector lines = ScreenDrawer.wrapLines(text, '\n',
                            GameConstants.shortLineChars * font.stringWidth("\u8279"));

                    // 超过两行时循环滚动
                    if (lines.size() > 2) {
                        // The scroll wraps once every line past the second has shown, each line
                        // being font height plus 3 tall.
                        if (textScroll > (lines.size() - 2)
                                * (font.getHeight() + 3)) {
                            textScroll = 0;
                        } else {
                            textScroll += 2;
                        }
                    } else if (textScroll > 0) {
                        textScroll = 0;
                    }

                    int lineCount = lines.size();

                    for (int lineIndex = 0; lineIndex < lineCount; lineIndex++) {
                        String line = (String) lines.elementAt(lineIndex);
                        ScreenDrawer.drawText(line, 65, infoY
                                - textScroll
                                + lineIndex
                        * (font.getHeight() + 3));
                    }
                }
            }
        }
        ScreenDrawer.resetClip();

        ScreenDrawer.drawBottomBanner("确定", true, buttonImage, fontImage);
        ScreenDrawer.drawBottomBanner("返回", false, buttonImage, fontImage);
    }

    // 技能弹层。
    private void drawSkillView() {

        if (buttonImage == null) {
            buttonImage = ScreenDrawer.loadImage("/ui/ui_004.png");
        }
        if (fontImage == null) {
            fontImage = ScreenDrawer.loadImage("/ui/ui_003.png");
        }
        if (panelImage == null) {
            panelImage = ScreenDrawer.loadImage("/ui/ui_001.png");
        }
        if (titleImage == null) {
            titleImage = ScreenDrawer.loadImage("/ui/ui_002.png");
        }

        if (headerImage == null) {
            headerImage = ScreenDrawer.loadImage("/ui/ui_007.png");
        }
        if (slotImage == null) {
            slotImage = ScreenDrawer.loadImage("/ui/ui_008.png");
        }
        if (skillIconImage == null) {
            skillIconImage = ScreenDrawer.loadImage("/ui/skillImg.png");
        }

        // 技能弹层复用包裹同款基础框体。
        ScreenDrawer.setClipRect(50, 62, 220, 235);
        ScreenDrawer.drawFramedPanel(50, 62, 220, 235, 0, panelImage);

        ScreenDrawer.drawHeaderTextAt("技能", 62, titleImage, fontImage);

        int headerWidth = headerImage.getWidth() / 2;
        int headerHeight = headerImage.getHeight();
        // One tab per generalNames entry; skillPageIndex picks the highlighted tab and which
        // skills are listed.
        int headerSpace = (220 - GameConstants.generalNames.length * headerWidth - 30) / (GameConstants.generalNames.length + 1);
        int headerStartX = headerSpace + 65;
        for (int index = 0; index < GameConstants.generalNames.length; index++) {
            String heroName = GameConstants.generalNames[index];
            if (skillPageIndex == index) {
                ScreenDrawer.drawImageCell(headerImage, headerStartX + index * (headerWidth + headerSpace),
                        95, 2, 1, 1, 0);
            } else {
                ScreenDrawer.drawImageCell(headerImage, headerStartX + index * (headerWidth + headerSpace),
                        95, 2, 1, 0, 0);
            }
            ScreenDrawer.drawGlyphText(
                    fontImage,
                    headerStartX + index * (headerWidth + headerSpace)
                            + (headerWidth - heroName.length() * 14) / 2,
                    95
                            + (headerHeight - 14) / 2, heroName);

        }

        // 画出背包的外框
        int borderWidth = panelImage.getWidth() / GameConstants.panelColumns;
        int borderHeight = panelImage.getHeight() / GameConstants.panelRows;
        int borderCount = (196 / borderWidth) + 1;
        for (int borderIndex = 0; borderIndex < borderCount; borderIndex++) {
            if (12 + borderIndex * borderWidth > 196 - borderWidth) {
                ScreenDrawer.drawImageCell(panelImage, (62 + 196) - borderWidth,
                        (95 + headerHeight + 12) - borderHeight, GameConstants.panelColumns, GameConstants.panelRows, 4, 0);
            } else {
                ScreenDrawer.drawImageCell(panelImage, 62 + borderIndex * borderWidth,
                        (95 + headerHeight + 12) - borderHeight, GameConstants.panelColumns, GameConstants.panelRows, 4, 0);
            }
        }
        // 画出背包内部
        int gridTop = 95 + headerHeight + 16;
        int itemWidth = slotImage.getWidth();
        int itemHeight = slotImage.getHeight();
        // Unlike the package view there is no guard for -1. Java division truncates toward zero,
        // so -1 still gives page 0 as long as gridPageSize is above 1.
        int startIndex = selectedSkillIndex / GameConstants.gridPageSize * GameConstants.gridPageSize;
        for (int row = 0; row < GameConstants.gridRows; row++) {
            for (int col = 0; col < 4; col++) {
                ScreenDrawer.drawImageAt(slotImage, 65 + col
                        * (itemWidth + 10), gridTop + row
                        * (itemHeight + 5));
                // Cells past the 12th on a page stay empty, and cells past the end of skillList
                // show only the frame.
                if ((startIndex + ((row << 2) + col) <= skillList
                        .size() - 1) && (((row << 2) + col) <= 11)) {
                    int iconIndex = ((Skill) skillList
                            .elementAt(startIndex + (row << 2) + col))
                            .getIconIndex();
                    // Skill icons are addressed by column and row: index 10 on an 8-column sheet
                    // is column 2, row 1.
                    ScreenDrawer.drawImageCell(skillIconImage, 65 + col
                            * (itemWidth + 10)
                            + (itemWidth - (skillIconImage.getWidth() / GameConstants.skillIconColumns) >> 1),
                            gridTop + row
                                    * (itemHeight + 5)
                                    + (itemHeight - (skillIconImage.getHeight() / GameConstants.skillIconRows) >> 1),
                            GameConstants.skillIconColumns, GameConstants.skillIconRows, iconIndex
                                    % GameConstants.skillIconColumns, iconIndex
                                    / GameConstants.skillIconColumns);
                    if (selectedSkillIndex == startIndex + (row << 2)
                            + col) {
                        ScreenDrawer.bufferGraphics
                                .setColor(0xff0000);
                        ScreenDrawer.drawRectOutline(
                                65 + col
                                        * (itemWidth + 10),
                                gridTop
                                        + row
                                        * (itemHeight + 5),
                                itemWidth, itemHeight);
                    }
                }
            }
        }

        // 画出右侧滚动条
        int barX = 65 + (itemWidth + 10) * 4 - 5;
        int barY = (gridTop - 8) + 5;
        int barHeight = GameConstants.gridRows * (itemHeight + 5);
        // 技能所占行数
        int rowCount = (skillList.size() / 4)
                + (skillList.size() % 4 > 0 ? 1 : 0);
        int contentHeight = rowCount * (itemHeight + 5);
        ScreenDrawer.drawScrollBar(barX, barY, GameConstants.scrollBarWidth, barHeight, contentHeight, 0xffffff, 0xffff00, 0, (selectedSkillIndex / 4)
                + (selectedSkillIndex % 4 > 0 ? 1 : 0), (skillList.size() / 4)
                + (skillList.size() % 4 > 0 ? 1 : 0));

            for (int borderIndex = 0; borderIndex < borderCount; borderIndex++) {
                if (12 + borderIndex * borderWidth > 196 - borderWidth) {
                    ScreenDrawer.drawImageCell(panelImage, (62 + 196) - borderWidth,
                            (gridTop + 5 + GameConstants.gridRows
                                    * (itemHeight + 5))
                                    - borderHeight, GameConstants.panelColumns,
                            GameConstants.panelRows, 4, 0);
                } else {
                    ScreenDrawer.drawImageCell(panelImage, 62 + borderIndex * borderWidth,
                            (gridTop + 5 + GameConstants.gridRows
                                    * (itemHeight + 5))
                                    - borderHeight, GameConstants.panelColumns,
                            GameConstants.panelRows, 4, 0);
                }
            }

        // 画出选中技能的信息
        if ((skillList != null) && (selectedSkillIndex < skillList.size())) {
            if (selectedSkillIndex >= 0) {
                if (((Skill) skillList.elementAt(selectedSkillIndex)) != null) {
                    int infoY = gridTop + 5 + GameConstants.gridRows
                            * (itemHeight + 5);
                    ScreenDrawer.setClipRect(65, infoY, 190, 2 * (font.getHeight() + 3));
                    ScreenDrawer.bufferGraphics.setColor(0xFFFFFF);

                    StringBuffer buffer = new StringBuffer();
                    buffer.append(((Skill) skillList.elementAt(selectedSkillIndex)).getName() + '\n');
                    buffer.append("伤害:" + ((Skill) skillList.elementAt(selectedSkillIndex)).getDamage()
                            + "%+" + ((Skill) skillList.elementAt(selectedSkillIndex)).getDamageGrowth() + '\n');
                    buffer.append("消耗:" + ((Skill) skillList.elementAt(selectedSkillIndex)).getCost()
                            + "%+" + ((Skill) skillList.elementAt(selectedSkillIndex)).getCostGrowth());
                    String text = buffer.toString();
                    Vector lines = ScreenDrawer.wrapLines(text, '\n', GameConstants.shortLineChars * font.stringWidth("\u8279"));

                    // 超过两行时循环滚动
                    if (lines.size() > 2) {
                        if (textScroll > (lines.size() - 2) * (font.getHeight() + 3)) {
                            textScroll = 0;
                        } else {
                            textScroll += 2;
                        }
                    } else {
                        textScroll = 0;
                    }
                    int lineCount = lines.size();

                    for (int lineIndex = 0; lineIndex < lineCount; lineIndex++) {
                        String line = (String) lines.elementAt(lineIndex);
                        ScreenDrawer.drawText(line, 65, infoY
                                - textScroll
                                + lineIndex
                                * (font.getHeight() + 3));
                    }
                }
            }
        }
        ScreenDrawer.resetClip();

        // 控件操作提示
        ScreenDrawer.drawBottomBanner("确定", true, buttonImage, fontImage);
        ScreenDrawer.drawBottomBanner("返回", false, buttonImage, fontImage);
    }

    // 队列弹层。
    private void drawTeamView() {
        // 加载队列弹窗组件。
        if (buttonImage == null) {
            buttonImage = ScreenDrawer.loadImage("/ui/ui_004.png");
        }
        if (fontImage == null) {
            fontImage = ScreenDrawer.loadImage("/ui/ui_003.png");
        }
        if (panelImage == null) {
            panelImage = ScreenDrawer.loadImage("/ui/ui_001.png");
        }
        if (titleImage == null) {
            titleImage = ScreenDrawer.loadImage("/ui/ui_002.png");
        }
        if (arrowImage == null) {
            arrowImage = ScreenDrawer.loadImage("/ui/ui_005.png");
        }
        // 加载选中分页组件。
        if (headerImage == null) {
            headerImage = ScreenDrawer.loadImage("/ui/ui_007.png");
        }

        // 画出弹层框架
        ScreenDrawer.setClipRect(50, 62, 220, 235);
        ScreenDrawer.drawFramedPanel(50, 62, 220, 235, 0, panelImage);
        // 在顶栏中画出队列
        ScreenDrawer.drawHeaderTextAt("队列", 62, titleImage, fontImage);
        int tabHeight = headerImage.getHeight();
        int statusTabWidth = headerImage.getWidth() / 2;
        // 画出选择部分

        int heroCount = heroes.size();
        for (int heroIndex = 0; heroIndex < heroCount; heroIndex++) {
            Hero hero = (Hero) heroes.elementAt(heroIndex);
            String heroName = hero.name;
            // Each hero row shows the name, then a tab with its fighting or support status between
            // half arrows; the tab on the cursor row is highlighted.
            String heroStatus = hero.active ? "出战" : "支援";
            ScreenDrawer.drawGlyphText(fontImage,
                    85,
                    87
                            + heroIndex * (8 + tabHeight)
                            + (tabHeight - 14) / 2,
                    heroName);
            // 画出箭头
            ScreenDrawer.drawImageCell(arrowImage, 105
                    + heroName.length() * 14, 87
                    + heroIndex * (8 + tabHeight)
                    + (tabHeight - arrowImage.getHeight()) / 2, 2,
                    1, 0, 0);
            // 右侧选中分页
            if (partyCursor == heroIndex) {
                ScreenDrawer.drawImageCell(headerImage, 105
                        + heroName.length() * 14
                        + arrowImage.getWidth() / 2, 87
                        + heroIndex * (8 + tabHeight)
                        + (tabHeight - headerImage.getHeight()) / 2,
                        2, 1, 1, 0);

            } else {
                ScreenDrawer.drawImageCell(headerImage, 105
                        + heroName.length() * 14
                        + arrowImage.getWidth() / 2, 87
                        + heroIndex * (8 + tabHeight)
                        + (tabHeight - headerImage.getHeight()) / 2,
                        2, 1, 0, 0);
            }
            // 在分页上画出出战状态
            ScreenDrawer.drawGlyphText(fontImage,
                    105
                            + heroName.length() * 14
                            + arrowImage.getWidth() / 2
                            + (statusTabWidth - heroStatus.length()
                            * 14) / 2,
                    87 + heroIndex * (8 + tabHeight) + (tabHeight - 14) / 2,
                    heroStatus);
            // 画出箭头
            ScreenDrawer.drawImageCell(arrowImage, 105
                    + heroName.length() * 14 + arrowImage.getWidth() / 2 + statusTabWidth,
                     87 + heroIndex * (8 + tabHeight) + (tabHeight - arrowImage.getHeight()) / 2, 2,
                    1, 1, 0);
        }
        // 画出底部边框
        int borderWidth = panelImage.getWidth() / GameConstants.panelColumns;
        int borderHeight = panelImage.getHeight() / GameConstants.panelRows;
        int borderCount = (196 / borderWidth) + 1;
        // The border strip sits below the last hero row, rows being tab height plus 8 apart.
        int borderY = 87 + (heroes.size() * (tabHeight + 8) - borderHeight);
        for (int borderIndex = 0; borderIndex < borderCount; borderIndex++) {
            if (12 + borderIndex * borderWidth > 196 - borderWidth) {
                ScreenDrawer.drawImageCell(panelImage, 62 + 196 - borderWidth, borderY, GameConstants.panelColumns, GameConstants.panelRows, 4, 0);

            } else {
                ScreenDrawer.drawImageCell(panelImage, 62 + borderIndex * borderWidth, borderY, GameConstants.panelColumns, GameConstants.panelRows, 4, 0);

            }
        }

         Vector tips;
         // partyCursor must index an existing entry of heroes. An empty list or an out-of-range
         // cursor makes elementAt throw before any tip is drawn.
         if (((Hero) heroes.elementAt(partyCursor)).active) {
         tips = ScreenDrawer.wrapText("最多只能选择3人出战,周瑜必须出战.",
         (GameConstants.shortLineChars - 1) * font.stringWidth("\u8279"));
         } else {
         tips = ScreenDrawer.wrapText("战斗中如有队员死亡,支援者将加入战斗.",
         (GameConstants.shortLineChars - 1) * font.stringWidth("\u8279"));
         }

            // Tips start under the border and are clipped to the panel, leaving 10 px at its
            // bottom.
            int tipsY = borderY + borderHeight;
            ScreenDrawer.bufferGraphics.setColor(0xFFFFFF);

            ScreenDrawer.setClipRect(65, tipsY, 190, 235 - (tipsY - 62) - 10);
            for (int lineIndex = 0; lineIndex < tips.size(); lineIndex++) {
               String line = (String) tips.elementAt(lineIndex);
             ScreenDrawer.drawTextCentered(line, 160, tipsY + lineIndex
                        * BaseScreen.font.getHeight(),
                        Graphics.TOP | Graphics.HCENTER);
                }

        // 控件操作提示
        ScreenDrawer.resetClip();
        ScreenDrawer.drawBottomBanner("确定", true, buttonImage, fontImage);
        ScreenDrawer.drawBottomBanner("返回", false, buttonImage, fontImage);
    }

    // 任务弹层。
    private void drawMissionView() {
            if (buttonImage == null) {
            buttonImage = ScreenDrawer.loadImage("/ui/ui_004.png");
            }
            if (fontImage == null) {
                fontImage = ScreenDrawer.loadImage("/ui/ui_003.png");
            }
            if (panelImage == null) {
                panelImage = ScreenDrawer.loadImage("/ui/ui_001.png");
            }
            if (titleImage == null) {
                titleImage = ScreenDrawer.loadImage("/ui/ui_002.png");
            }

            // 加载选中分页组件。
            if (headerImage == null) {
            headerImage = ScreenDrawer.loadImage("/ui/ui_007.png");
             }
              // 画出弹层框架
              ScreenDrawer.setClipRect(50, 62, 220, 235);
                    ScreenDrawer.drawFramedPanel(50, 62, 220, 235, 0, panelImage);
                    // 在标题栏中画出任务
                    ScreenDrawer.drawHeaderTextAt("任务", 62, titleImage, fontImage);
                    // 画出任务分类页签
                    int tabWidth = headerImage.getWidth() / 2;
                    int tabHeight = headerImage.getHeight();
                    int averageSpace = (220
                    - GameConstants.questTypes.length * tabWidth - 30)
                    / (GameConstants.questTypes.length + 1);
                    int tabStartX = averageSpace + 65;


                for (int tabIndex = 0; tabIndex < GameConstants.questTypes.length; tabIndex++) {
                    String tabName = GameConstants.questTypes[tabIndex];
                    if (questTab == tabIndex) {
                        ScreenDrawer.drawImageCell(headerImage, tabStartX + tabIndex
                                * (tabWidth + averageSpace), 95, 2, 1,
                                        1, 0);
                    } else {
                        ScreenDrawer.drawImageCell(headerImage, tabStartX + tabIndex
                                * (tabWidth + averageSpace), 95, 2, 1,
                                        0, 0);
                }
                ScreenDrawer.drawGlyphText(
                        fontImage,
                        tabStartX + tabIndex * (tabWidth + averageSpace)
                                + (tabWidth - tabName.length() * 14) / 2, 95
                                + (tabHeight - 14) / 2, tabName);

        }

        int radioHeight = headerImage.getHeight();

        // 画任务弹框的边框
        int borderWidth = panelImage.getWidth() / GameConstants.panelColumns;
        int borderHeight = panelImage.getHeight() / GameConstants.panelRows;
        int borderCount = (196 / borderWidth) + 1;
        for (int borderIndex = 0; borderIndex < borderCount; borderIndex++) {
            if (12 + borderIndex * borderWidth > 196 - borderWidth) {
                ScreenDrawer.drawImageCell(panelImage, (62 + 196) - borderWidth,
                        (95 + radioHeight + 12) - borderHeight, GameConstants.panelColumns, GameConstants.panelRows, 4, 0);
                    } else {
                ScreenDrawer.drawImageCell(panelImage, 62 + borderIndex * borderWidth,
                        (95 + radioHeight + 12) - borderHeight, GameConstants.panelColumns, GameConstants.panelRows, 4, 0);

            }
        }
        int listY = 95 + radioHeight + 12;

        int listOffset = listY - 62;
        int listHeight = 235 - listOffset - 10;

         // Rows are font height plus 2 tall, and the list pages by whole pages, so questCursor 7
         // with 5 rows per page shows tasks 5 to 9.
         int rowsPerPage = listHeight / (font.getHeight() + 2);
         int pageStart = questCursor / rowsPerPage * rowsPerPage;
         int size = QuestLog.getInstance().getEntriesByType(questTab).size();
        // 迭代当前页的任务列表
        for (int row = 0; row < rowsPerPage
        && row + pageStart <= size - 1; row++)
        {
         QuestTask task = (QuestTask) QuestLog.getInstance().getEntriesByType(questTab).elementAt(row + pageStart);
         ScreenDrawer.setClipRect(65, listY + 2 + (font.getHeight() + 2) * row, 190 - (GameConstants.scrollBarWidth << 1) - 4, font.getHeight() + 2 + 10);

        if ((row + pageStart) == questCursor) {
        ScreenDrawer.bufferGraphics.setColor(0xFFFF00);
         ScreenDrawer.bufferGraphics.drawRoundRect(65, listY + 2 + (font.getHeight() + 2) * row, 190 - (GameConstants.scrollBarWidth << 1) - 4 - 2, font.getHeight() + 2, 10, 10);//画圆角矩形
                    ScreenDrawer.bufferGraphics.setColor(0xffffff);
                // 名称过长时横向滚动
                if (BaseScreen.font.stringWidth(task.getName()) > (190 - (GameConstants.scrollBarWidth << 1) - 4 - 2)) {
                    if (titleScroll < BaseScreen.font.stringWidth(task.getName())) {
                    titleScroll += 2;
                    } else {
                       titleScroll = 0;
                   }
                    } else {
                    titleScroll = 0;
                    }
                    ScreenDrawer.drawText(task.getName(), 70 - titleScroll, listY + 2 + (font.getHeight() + 2) * row + 2);
                } else {
                	ScreenDrawer.bufferGraphics.setColor(0xffffff);
                	ScreenDrawer.drawText(task.getName(), 70, listY + 2 + (font.getHeight() + 2) * row + 2);
                }
            ScreenDrawer.resetClip();
            }


        // 画出右侧进度条
        int barWidth = GameConstants.scrollBarWidth;
        ScreenDrawer.drawScrollBar(50 + (220 - 15 - (barWidth << 1)) + barWidth / 2, listY, barWidth, listHeight,
        		size * (font.getHeight() + 2), 0xffffff, 0xffff00, 0, questCursor, size);
                    ScreenDrawer.resetClip();
        ScreenDrawer.drawBottomBanner("详细", true, buttonImage, fontImage);
        ScreenDrawer.drawBottomBanner("返回", false, buttonImage, fontImage);

    }

    // 绘制任务详情面板
    private void drawTaskPanel() {
        if (buttonImage == null) {
            buttonImage = ScreenDrawer.loadImage("/ui/ui_004.png");
        }
        if (fontImage == null) {
            fontImage = ScreenDrawer.loadImage("/ui/ui_003.png");
        }
        if (panelImage == null) {
            panelImage = ScreenDrawer.loadImage("/ui/ui_001.png");
        }
        if (titleImage == null) {
            titleImage = ScreenDrawer.loadImage("/ui/ui_002.png");
        }
        if (headerImage == null) {
            headerImage = ScreenDrawer.loadImage("/ui/ui_007.png");
        }

        int panelX = 50;
        int panelY = 62;
        int panelW = 220;
        int panelH = 235;
        // 背景面板
        ScreenDrawer.setClipRect(panelX, panelY, panelW, panelH);
        ScreenDrawer.drawFramedPanel(panelX, panelY, panelW, panelH, 0, panelImage);
        // 绘制标题及任务类型按钮
        ScreenDrawer.drawHeaderTextAt("任务", panelY, titleImage, fontImage);
        int btnWidth = headerImage.getWidth() / 2;
        int btnHeight = headerImage.getHeight();
        String title = GameConstants.questTypes[questTab];
        int btnOffsetX = (panelW - btnWidth) >> 1;
        int btnY = 95; // 图标Y坐标（绝对坐标）
        int btnX = panelX + btnOffsetX;

        ScreenDrawer.drawImageCell(headerImage, btnX, btnY, 2, 1, 1, 0);
        int btnLabelX = btnX + (btnWidth - title.length() * 14) / 2;
        int btnLabelY = btnY + (btnHeight - 14) / 2;
        ScreenDrawer.drawGlyphText(fontImage, btnLabelX, btnLabelY, title);
        // 按钮下方的分隔边
        int borderWidth = panelImage.getWidth() / GameConstants.panelColumns;
        int borderHeight = panelImage.getHeight() / GameConstants.panelRows;
        int borderCount = 196 / borderWidth + 1;
        for (int ii = 0; ii < borderCount; ++ii) {
            // Tiles that would run past the 196 px strip starting at x 62 are drawn flush at 258 -
            // borderWidth, so the separator ends exactly at the strip's right edge.
            if (12 + ii * borderWidth > 196 - borderWidth) {
                ScreenDrawer.drawImageCell(panelImage, 258 - borderWidth, btnHeight + 107 - borderHeight, GameConstants.panelColumns, GameConstants.panelRows, 4, 0);
            } else {
                ScreenDrawer.drawImageCell(panelImage, 62 + ii * borderWidth, btnHeight + 107 - borderHeight, GameConstants.panelColumns, GameConstants.panelRows, 4, 0);
            }
        }
        // 绘制内容文本
        int textTop = btnHeight + 107;
        // The text area runs from below the separator to one font line above the panel's 10 px
        // bottom margin, leaving room for the status line.
        int textHeight = 235 - (textTop - 62) - 10 - BaseScreen.font.getHeight();
        ScreenDrawer.setClipRect(65, textTop, 190, textHeight);
        // questTab must be a valid quest type and questCursor a valid entry of that type, or the
        // lookups here and at questTypes throw.
        QuestTask task = (QuestTask) QuestLog.getInstance().getEntriesByType(questTab).elementAt(questCursor);
        int descWidth = (GameConstants.shortLineChars - 1) * BaseScreen.font.stringWidth("火");
        Vector lines = ScreenDrawer.wrapText(task.getComment(), descWidth);
        int visibleCount = textHeight / BaseScreen.font.getHeight();
        // 文本超出可见行数时向上滚动
        if (lines.size() > visibleCount && textScroll <= lines.size() * BaseScreen.font.getHeight()) {
            textScroll += 2;
        } else {
            textScroll = 0;
        }
        ScreenDrawer.bufferGraphics.setColor(0xFFFFFF);
        int lineCount = lines.size();
        for (int ii = 0; ii < lineCount; ++ii) {
            String line = (String) lines.elementAt(ii);
            int lineY = textTop - textScroll + ii * BaseScreen.font.getHeight();
            ScreenDrawer.drawTextCentered(line, 160, lineY, Graphics.HCENTER | Graphics.TOP);
        }
        // 恢复裁剪区域,方便后续绘制
        ScreenDrawer.resetClip();
        // 在面板底部显示进度
        ScreenDrawer.bufferGraphics.setColor(0xFF0000);
        int statusY = 225 - BaseScreen.font.getHeight();
        // The task's status text is drawn in red near the bottom of the panel.
        ScreenDrawer.drawTextCentered(task.getStatusText(), 160, statusY + 62, Graphics.HCENTER | Graphics.TOP);
        ScreenDrawer.drawBottomBanner("返回", false, buttonImage, fontImage); // 绘制底部“返回”提示
    }

    /**
     * Frees the dialog and popup images when a dialog, popup or message closes.
     */
    private void releaseImages() {
        buttonImage = null;
        bgImage = null;
        fontImage = null;
        speakerImage = null;
    }

    final public void openMenu() {
        // This shares the shopStock Vector itself, so changes through shopItems also show in
        // shopStock.
        shopItems = shopStock;
        shopTab = 0;
        screenState = 33;
        // GameState.state 2 pauses the script while the shop is open; key 17 sets it back to 1.
        GameState.state = 2;
    }

    // 绘制菜单选项
    private void drawMenuList() {
        if (panelImage == null) {
            panelImage = ScreenDrawer.loadImage("/ui/ui_001.png");
        }
        if (fontImage == null) {
            fontImage = ScreenDrawer.loadImage("/ui/ui_003.png");
        }

        if (actionLabels == null) return;
        // 边框参数
        int borderWidth = GameConstants.tabHeight;
        int menuLabelWidth = 80;
        // Three labels at listItemHeight 20 with tabHeight 12 give 84 px, placed at y 138.
        int frameHeight = actionLabels.length * GameConstants.listItemHeight + (borderWidth << 1);
        int menuX = 120;
        int menuY = (360 - frameHeight) >> 1;
        ScreenDrawer.fillGradientRect(menuX, menuY, menuLabelWidth, frameHeight, 0x354A61, 0x020404);

        int tileHeight = panelImage.getHeight() / GameConstants.panelRows; // 行高
        int tileWidth = panelImage.getWidth() / GameConstants.panelColumns; // 列宽
        int zd = 80 / tileWidth;

        int w = frameHeight / tileHeight;
        int maxX = zd + 1;
        int maxY = w + 1;

        // 绘制上下边框
        for (int i = 0; i < maxX; ++i) {
            // A tile that would pass the 80 px width is pinned to the right edge, so the edge ends
            // exactly at the box side.
            if ((i + 1) * tileWidth > menuLabelWidth) {
                // 最后一格贴右边绘制
                ScreenDrawer.drawImageCell(panelImage, menuX + menuLabelWidth - tileWidth, menuY - 12, GameConstants.panelColumns, GameConstants.panelRows, 3, 0);
                ScreenDrawer.drawImageCell(panelImage, menuX + menuLabelWidth - tileWidth, menuY + frameHeight - tileHeight, GameConstants.panelColumns, GameConstants.panelRows, 4, 0);
            } else {
                //上边框
                ScreenDrawer.drawImageCell(panelImage, menuX + i * tileWidth, menuY - 12, GameConstants.panelColumns, GameConstants.panelRows, 3, 0);
                //底边
                ScreenDrawer.drawImageCell(panelImage, menuX + i * tileWidth, menuY + frameHeight - tileHeight, GameConstants.panelColumns, GameConstants.panelRows, 4, 0);
            }
        }
        // 绘制左右边框
        for (int i = 0; i < maxY; ++i) {
            if ((i + 1) * tileHeight > frameHeight) {
                // 最后一格贴底边绘制
                ScreenDrawer.drawImageCell(panelImage, 120 - 12, menuY + frameHeight - tileHeight, GameConstants.panelColumns, GameConstants.panelRows, 1, 0);
                ScreenDrawer.drawImageCell(panelImage, menuX + menuLabelWidth - tileWidth + 12, menuY + frameHeight - tileHeight, GameConstants.panelColumns, GameConstants.panelRows, 5, 0);
            } else {
                ScreenDrawer.drawImageCell(panelImage, menuX - 12, menuY + i * tileHeight, GameConstants.panelColumns, GameConstants.panelRows, 1, 0);
                ScreenDrawer.drawImageCell(panelImage, menuX + menuLabelWidth - tileWidth + 12, menuY + i * tileHeight, GameConstants.panelColumns, GameConstants.panelRows, 5, 0);
            }
        }
        // 绘制每个菜单条目
        int accumY = menuY + borderWidth;
        for (int i = 0; i < actionLabels.length; i++) {
            if (i == highlightIndex) {
                // 高亮背景
                ScreenDrawer.bufferGraphics.setColor(0xF4FB00);
                ScreenDrawer.bufferGraphics.fillRoundRect(menuX + 10, accumY + i * GameConstants.listItemHeight, menuLabelWidth - 20, GameConstants.listItemHeight, 10, 10);
            }
            // 绘制文字
            String label = actionLabels[i];
            int textLength = label.length() * 14;
            int textHeight = 14;
            int textX = menuX + 10 + (menuLabelWidth - 20 - textLength) / 2;
            int textY = accumY + i * GameConstants.listItemHeight + (GameConstants.listItemHeight - textHeight) / 2;

            ScreenDrawer.drawGlyphText(fontImage, textX, textY, label);
        }
    }

    /**
     * Steps 8 px in direction dir (0 down, 1 up, 2 left, 3 right).
     * moveDist is not read, and every path returns false.
     */
    private boolean moveHero(int dir, int moveDist) {
        // Facing is stored in zhouyu.direction before the blocking test, so the hero turns even when
        // the step is refused.
        ZhouYuMID.instance.zhouyu.direction = dir;
        // 根据方向调整移动距离
        int newX = ZhouYuMID.instance.zhouyu.x;
        int newY = ZhouYuMID.instance.zhouyu.y;
        switch (dir) {
            case 0:  // 下
                newY += 8;
                break;
            case 1:  // 上
                newY -= 8;
                break;
            case 2:  // 左
                newX -= 8;
                break;
            case 3:  // 右
                newX += 8;
                break;
        }
        // 目标位置被阻挡时不移动
        if (!canMoveTo(ZhouYuMID.instance.zhouyu, newX, newY)) {
            return false;
        }
        // 保证坐标在地图范围内
        if (newX < 0) {
            newX = 0;
        } else if (newX > ZhouYuMID.instance.map.mapWidth) {
            newX = ZhouYuMID.instance.map.mapWidth;
        }
        if (newY < 0) {
            newY = 0;
        } else if (newY > ZhouYuMID.instance.map.mapHeight) {
            newY = ZhouYuMID.instance.map.mapHeight;
        }
        ZhouYuMID.instance.zhouyu.x = newX;
        ZhouYuMID.instance.zhouyu.y = newY;
        // 更新摄像机位置（居中主角）
        centerCameraOnHero();
        String text;
        // 检查移动后触发的事件
        if (null != (text = triggerTile(ZhouYuMID.instance.zhouyu, newX, newY)) && !(text.equals("/") || text.equals(""))) {
            GameState.loadScript(text);
        }
        return false;
    }

    private boolean canMoveTo(PlayerData mover, int x, int y) {
        // isBlocked returning -1 marks a cell no mover may enter; any other code goes on to the
        // sprite test.
        byte code = ZhouYuMID.instance.map.isBlocked(x, y);
        // 地图不可通行
        if (code == -1) {
            return false;
        }

        // Mover footprint: its width, height/3 tall, centred on x, with its bottom 12 px below
        // y. Obstacles use the same box but with the bottom at y.
        int moverX = x - mover.width / 2;
        int moverY = y - (mover.height / 3) + 12;
        int moverW = mover.width;
        int moverH = mover.height / 3;
        PlayerData collision = null;

        for (int i = 0; i < sprites.size(); ++i) {
            PlayerData obstacle = (PlayerData) sprites.elementAt(i);
            // 跳过自身、无名称及类型为1、3的精灵
            if (obstacle == mover || obstacle.name.equals("") || obstacle.kind == 1 || obstacle.kind == 3) {
                continue;
            }
            int obsX = obstacle.x - (obstacle.width >> 1);
            int obsY = obstacle.y - (obstacle.height / 3);
            int obsW = obstacle.width;
            int obsH = obstacle.height / 3;
            // 类型为2的精灵使用半身高度
            if (obstacle.kind == 2) {
                obsX = obstacle.x - (obstacle.width >> 1);
                obsY = obstacle.y - (obstacle.height >> 1);
                obsH = obstacle.height >> 1;
            }
            // Example: a 22 by 48 mover at (100, 200) tests x 89 to 111 and y 196 to 212.
            if (ScreenDrawer.rectsIntersect(moverX, moverY, moverW, moverH, obsX, obsY, obsW, obsH)) {
                collision = obstacle;
                break;
            }
        }
        // 若发生碰撞，取消移动
        return collision == null;
    }

    /**
     * Unlike canMoveTo, this skips only the mover itself, so nameless and kind 1 or 3 sprites are
     * hit too. The first hit in sprites order wins, and its index is kept in lastHitIndex.
     */
    private PlayerData findBlockingUnit(int x, int y, PlayerData mover) {
        int moverX = x - (mover.width >> 1);
        int moverY = y - (mover.height / 3) + 12;
        for (int i = 0; i < sprites.size(); ++i) {
            PlayerData obstacle = (PlayerData) sprites.elementAt(i);
            if (obstacle == mover) continue;
            int obsX = obstacle.x - (obstacle.width >> 1);
            int obsY = obstacle.y - (obstacle.height / 3);
            int obsW = obstacle.width;
            int obsH = obstacle.height / 3;

            // 类型为2的精灵使用半身高度
            if (obstacle.kind == 2) {
                obsY = obstacle.y - (obstacle.height / 2);
                obsH = obstacle.height / 2;
            }
            if (ScreenDrawer.rectsIntersect(moverX, moverY, mover.width, mover.height / 3, obsX, obsY, obsW, obsH)) {
                lastHitIndex = i;
                return obstacle;
            }
        }
        return null;
    }

    // 检查目标位置的地图触发文本或碰到的精灵，必要时进入战斗
    private String triggerTile(PlayerData mover, int x, int y) {
        // The map's trigger byte for the point is looked up in TextBuffer; a text found there wins
        // over any unit, but is returned only in the map state.
        byte code = ZhouYuMID.instance.map.getTrigger(x, y);

        TextBuffer.getInstance();
        String text;
        if (null != (text = TextBuffer.get(code)) && !text.equals("")) {
            if (screenState != 1) {
                return null;
            }
            return text; // 返回地图触发文本
        }

        // 进行角色位置检测
        PlayerData collision = findBlockingUnit(x, y, mover);
        if (collision == null) {
            return null;
        }
        // Contact with a kind-3 sprite starts a battle unless GameState.state is 1. screenState
        // 30 and battleStartTime mark the moment of battle entry.
        if (collision.kind == 3 && GameState.state != 1) {
            screenState = 30;

            battleStartTime = System.currentTimeMillis();
            GameCanvas.instance.repaint();
            // 随机敌人数量（1~3）
            int enemyCount = ScreenDrawer.randomBelow(4);
            if (enemyCount == 0) {
                enemyCount = 1;
            }
            int[] statPicks = new int[]{-1, -1, -1};
            for (int i = 0; i < enemyCount; ++i) {
                // Each stat pick leans on the hero level: a roll below level - 1 becomes the
                // level, a pick beyond enemyStatIds is rerolled within its size, and the result
                // less one (0 stays 0) indexes the list. Level 5 with a roll of 2 gives 5, so
                // index 4.
                int pick = ScreenDrawer.randomBelow(ZhouYuMID.instance.zhouyu.stats.level + 1);
                if (pick < ZhouYuMID.instance.zhouyu.stats.level - 1) {
                    pick = ZhouYuMID.instance.zhouyu.stats.level;
                }
                if (pick > enemyStatIds.size()) {
                    pick = ScreenDrawer.randomBelow(enemyStatIds.size());
                }
                if (pick != 0) {
                    statPicks[i] = pick - 1;
                } else {
                    statPicks[i] = pick;
                }
            }
            GameCanvas.instance.repaint();
            int[] namePicks = new int[]{-1, -1, -1};
            for (int i = 0; i < enemyCount; ++i) {
                // Name picks are random within enemyNameIds, less one unless 0.
                int pick = ScreenDrawer.randomBelow(enemyNameIds.size());
                if (pick != 0) {
                    namePicks[i] = pick - 1;
                } else {
                    namePicks[i] = pick;
                }
            }
            GameCanvas.instance.repaint();
            // Enemy slots beyond the count pass -1 to BattleScreen.
            if (enemyCount == 1) {
                battle = new BattleScreen(this, collision, ((Integer) enemyStatIds.elementAt(statPicks[0])).intValue(), ((Integer) enemyNameIds.elementAt(namePicks[0])).intValue(), -1, -1, -1, -1);
            } else if (enemyCount == 2) {
                battle = new BattleScreen(this, collision, ((Integer) enemyStatIds.elementAt(statPicks[0])).intValue(), ((Integer) enemyNameIds.elementAt(namePicks[0])).intValue(), ((Integer) enemyStatIds.elementAt(statPicks[1])).intValue(), ((Integer) enemyNameIds.elementAt(namePicks[1])).intValue(), -1, -1);
            } else if (enemyCount == 3) {
                battle = new BattleScreen(this, collision, ((Integer) enemyStatIds.elementAt(statPicks[0])).intValue(), ((Integer) enemyNameIds.elementAt(namePicks[0])).intValue(), ((Integer) enemyStatIds.elementAt(statPicks[1])).intValue(), ((Integer) enemyNameIds.elementAt(namePicks[1])).intValue(), ((Integer) enemyStatIds.elementAt(statPicks[2])).intValue(), ((Integer) enemyNameIds.elementAt(namePicks[2])).intValue());
            }
            GameCanvas.instance.repaint();
            return null;
        }
        // A unit's script is returned only in the map state.
        if (screenState == 1) {
            return collision.script;  // 返回精灵的文本内容
        }
        return null;
    }

    // 处理主菜单按键
    private void handleMainMenuKey(int key) {
        switch (key) {

            case 11:
            case 13:
                // Up or left stops at the first entry; down or right wraps from the last.
                if (menuIndex > 0) {
                    menuIndex--;
                    return;
                }
                break;

            case 12:
            case 14:
                // 主菜单循环
                if (menuIndex == GameConstants.mainMenu.length - 1) {
                    menuIndex = 0;
                    return;
                }
                if (menuIndex < GameConstants.mainMenu.length - 1)
                    menuIndex++;
                break;

            case 15:
            case 16:
            {
                if (menuIndex == 0) {
                    // Entry 0 only shows a coming-soon bubble.
                    showBubble("稍后开通，敬请关注！", 2000);
                } else if (menuIndex == 1) {
                    // Save: every listed store that has record 6 adds its timestamp to the slot
                    // labels, and the save screen (20) opens on slot 0.
                    saveNames = DataRef.listSaves();
                    if (saveTimes == null) {
                        saveTimes = new Vector();
                    } else {
                        saveTimes.removeAllElements();
                    }
                    if (saveNames == null) saveNames = new Vector();
                    for (int i = 0; i < saveNames.size(); ++i) {
                        // Saves without a "hi" record are skipped, so saveTimes can be shorter than
                        // saveNames and their indices need not line up.
                        if (null != DataRef.loadRecord("hi" + (String) saveNames.elementAt(i), 6)) {
                            saveTimes.addElement(new String(DataRef.loadRecord("hi" + (String) saveNames.elementAt(i), 6)));
                        }
                    }

                    slotCursor = 0;
                    screenState = 20;
                } else if (menuIndex == 2) {
                    // Load opens the slot list (34) only when at least one save exists.
                    saveNames = DataRef.listSaves();
                    int saveCount = (saveNames == null ? 0 : saveNames.size());
                    if (saveCount <= 0) {
                        showBubble("目前没有游戏存档！", 2000);
                    } else {
                        if (saveTimes == null) {
                            saveTimes = new Vector();
                        } else {
                            saveTimes.removeAllElements();
                        }
                        if (saveNames == null) saveNames = new Vector();
                        for (int i = 0; i < saveNames.size(); ++i) {
                            if (null != DataRef.loadRecord("hi" + (String) saveNames.elementAt(i), 6)) {
                                saveTimes.addElement(new String(DataRef.loadRecord("hi" + (String) saveNames.elementAt(i), 6)));
                            }
                        }

                        slotCursor = 0;
                        screenState = 34;
                    }
                } else if (menuIndex == 3) {
                    // Entry 3 opens the music switch.
                    screenState = 22;
                }
// 帮助
                else if (menuIndex == 4) {
                    helpLines = ScreenDrawer.wrapLines("1、角色移动与交互使用上下左右方向键或2、4、6、8数字键移动主角，队伍中的其他角色会自动跟随在主角身后；当玩家控制主角站在NPC、宝箱、保存点前面时，可按下‘确定’（‘OK’）键或数字5键，与所面对的人物、物体发生交互。\n" +
                            "2、对话框与菜单当游戏中出现对话框时，可按下‘确定’（‘OK’）键或数字5键，滚屏观看对白。游戏中除事件执行状态及战斗状态外，可以通过左软键弹出属性菜单进行操作；使用上下左右方向键或2、4、6、8数字键移动选项光标，使用‘确定’（‘OK’）键或数字5键选定相应操作；右软键为返回/取消键。\n" +
                            "3、战斗状态按键游戏的战斗方式为回合制战斗，在战斗中可以执行的操作：（1）物理攻击；（2）技能攻击；（3）道具使用；（4）战斗商店；（5）逃跑；（6）自动攻击；左软键、‘确定’（‘OK’）键、数字5键确认攻击，右软键返回。\n" +
                            "4、购买物品先与相关商店NPC发生交互，出现商店购买界面后，按上、下（数字键2、8）选择相应物品，然后按左、右（数字4、6）选择所需购买的数量，最后按确定（OK）键数字5键进行购买。左软键返回/取消.", '\n', GameConstants.shortLineChars * BaseScreen.font.stringWidth("哈"));

                    // Help pages: rows per page are 166 / rowHeight and the page count rounds up,
                    // so rowHeight 20 gives 8 rows and 20 wrapped lines make 3 pages.
                    helpRowsPerPage = 166 / GameConstants.rowHeight;
                    pageCount = helpLines.size() / helpRowsPerPage + ((helpLines.size() % helpRowsPerPage > 0) ? 1 : 0);
                    pageIndex = 1;
                    screenState = 23;
                }
// 主菜单
                else if (menuIndex == 5) {
                    // Entry 5 leaves for the main menu screen in state 3.
                    MainMenuScreen menu = new MainMenuScreen();
                    MainMenuScreen.state = 3;
                    ZhouYuMID.gc.setScreen(menu);
                }
            }
            break;

            case 17:
                // Back returns to the map and frees the menu images.
                screenState = 1;
                releaseMenuImages();
                break;
        }
    }
}
