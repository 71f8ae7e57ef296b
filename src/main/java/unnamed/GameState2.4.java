package unnamed;

import com.handinfo.zhou.mid.ZhouYuMID;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One screen object that switches sub-screens through screenState. It covers the task panel, the
 * popup menu, hero movement and collision, battle setup, and main-menu keys.
 */
final public class GameState2 extends BaseScreen {
    private Vector heroes = new Vector();
    private Vector currentList = new Vector();
    private int menuIndex = 0;
    private int cursor = 0;
    private int pageIndex = 1;  // 当前页索引
    private Vector helpLines = null;
    private int cursor2 = 0;
    private int pageCount = 0;     // 总页数

    private int heroMenuCursor = 0;
    private Vector saveNames = null;
    private Vector saveList = null;
   	private int textScroll = 0;  // 文本滚动偏移

   	private int groupIndex = 0;
   	private int itemIndex = 0;

    private int scrollOffset = 0;

   	public static Vector defaultList = new Vector();
    private String[] hintLabels = null; // 菜单选项标签
    private int highlightIndex = 0; // 当前高亮索引

    public static GameState2 instance;
    public static int screenState = 0; // 当前屏幕
    private long frameTime = 0L; // 进入战斗的时间（毫秒）

    /**
     * Static, so the sprite list is shared by every instance and outlives any one screen.
     */
    private static Vector sprites = new Vector(); // 场景中存在的精灵
    public static Vector eventQueue = new Vector();
    public static Vector effectList = new Vector();

    private int lastHitIndex = -1; // 最近碰撞的精灵索引

    public BattleScreen battle = null;

    // 界面图片
    private Image bgImage = null;
    private Image bannerImage = null;
    private Image buttonImage;
    private Image fontImage;
    private Image panelImage;
    private Image titleImage;
    private Image headerImage;
    private Image buttonImage2;
    private Image backgroundImage;

    // 绘制任务详情面板
    private void drawTaskPanel() {
        // Images load lazily once and stay cached until a release method clears the field.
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
        ScreenDrawer.setClip(panelX, panelY, panelW, panelH);
        ScreenDrawer.drawFramedPanel(panelX, panelY, panelW, panelH, 0, panelImage);
        // 绘制标题及任务类型按钮
        ScreenDrawer.drawHeaderTextAt("任务", panelY, titleImage, fontImage);
        // The header image holds two cells side by side, so one button is half its width.
        int btnWidth = headerImage.getWidth() / 2;
        int btnHeigth = headerImage.getHeight();
        String title = GameConstants.questTypes[groupIndex];
        int icX = (panelW - btnWidth) >> 1;
        int icY = 95; // 图标Y坐标（绝对坐标）
        int fcX = panelX + icX;

        int fcY = icY;
        ScreenDrawer.drawImageCell(headerImage, fcX, fcY, 2, 1, 1, 0);
        // Centring assumes 14 px per glyph; a title wider than the button gives a negative offset.
        int btnLabelX = fcX + (btnWidth - title.length() * 14) / 2;
        int btnLabelY = fcY + (btnHeigth - 14) / 2;
        ScreenDrawer.drawGlyphText(fontImage, btnLabelX, btnLabelY, title);
        // 按钮下方的分隔边
        int ix = panelImage.getWidth() / GameConstants.limitB;
        int iy = panelImage.getHeight() / GameConstants.limitC;
        int num = 196 / ix + 1;
        for (int ii = 0; ii < num; ++ii) {
            // Tiles that would run past the 196 px strip starting at x 62 are drawn flush at 258 -
            // ix, so the separator ends exactly at the strip's right edge.
            if (12 + ii * ix > 196 - ix) {
                ScreenDrawer.drawImageCell(panelImage, 258 - ix, btnHeigth + 107 - iy, GameConstants.limitB, GameConstants.limitC, 4, 0);
            } else {
                ScreenDrawer.drawImageCell(panelImage, 62 + ii * ix, btnHeigth + 107 - iy, GameConstants.limitB, GameConstants.limitC, 4, 0);
            }
        }
        // 绘制内容文本
        int textTop = btnHeigth + 107;
        // Panel height minus the part above the text, a 10 px margin and one font row kept for the
        // status line. Example: textTop 137 and font 16 give 235 - 75 - 10 - 16 = 134.
        int textHeight = 235 - (textTop - 62) - 10 - BaseScreen.font.getHeight();
        ScreenDrawer.setClip(65, textTop, 190, textHeight);
        // groupIndex must be a valid quest type and itemIndex a valid entry of that type, or the
        // lookups here and at questTypes throw.
        QuestTask progress = (QuestTask) StatusStore.getInstance().getEntriesByType(groupIndex).elementAt(itemIndex);
        int descWidth = (GameConstants.defaultLevel - 1) * BaseScreen.font.stringWidth("火");
        Vector lines = ScreenDrawer.wrapText(progress.getComment(), descWidth);
        int visibleCount = textHeight / BaseScreen.font.getHeight();
        // 文本超出可见行数时向上滚动
        if (lines.size() > visibleCount && textScroll <= lines.size() * BaseScreen.font.getHeight()) {
            textScroll += 2;
        } else {
            textScroll = 0;
        }
        ScreenDrawer.canvasGraphics.setColor(0xFFFFFF);
        int lineCount = lines.size();
        for (int ii = 0; ii < lineCount; ++ii) {
            String line = (String) lines.elementAt(ii);
            int lineY = textTop - textScroll + ii * BaseScreen.font.getHeight();
            ScreenDrawer.drawTextCentered(line, 160, lineY, Graphics.HCENTER | Graphics.TOP);
        }
        // 恢复裁剪区域,方便后续绘制
        ScreenDrawer.resetClip();
        // 在面板底部显示进度
        ScreenDrawer.canvasGraphics.setColor(0xFF0000);
        // 225 is the panel height less the 10 px margin, so the status line sits in the row
        // reserved by textHeight.
        int pcy = 225 - BaseScreen.font.getHeight();
        ScreenDrawer.drawTextCentered(progress.getStatusText(), 160, pcy + 62, Graphics.HCENTER | Graphics.TOP);
        ScreenDrawer.drawBottomBanner("返回", false, buttonImage, fontImage); // 绘制底部“返回”提示
    }

    /**
     * Only these four images are dropped; the others stay cached.
     */
    private void releaseImages() {
        buttonImage = null;
        bgImage = null;
        fontImage = null;
        bannerImage = null;
    }

    final public void openMenu() {
        // This shares the defaultList Vector itself, so changes through currentList also show in
        // defaultList.
        currentList = defaultList;
        scrollOffset = 0;
        screenState = 33;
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

        // Images are still loaded when there are no labels; only the drawing is skipped.
        if (hintLabels == null) return;
        // 边框参数
        int borderWidth = GameConstants.tabHeight;
        int menuLabelWidth = 80;
        // Item rows plus a border above and below. menuY then centres the frame on a 360 px
        // screen. Example: 4 items of 20 px with border 10 give 100 px at menuY 130.
        int frameHeight = hintLabels.length * GameConstants.listItemHeight + (borderWidth << 1);
        int menuX = 120;
        int menuY = (360 - frameHeight) >> 1;
        ScreenDrawer.fillGradientRect(menuX, menuY, menuLabelWidth, frameHeight, 0x354A61, 0x020404);

        int ix = panelImage.getHeight() / GameConstants.limitC; // 行高
        int jx = panelImage.getWidth() / GameConstants.limitB; // 列宽
        int zd = 80 / jx;

        int w = frameHeight / ix;
        int maxX = zd + 1;
        int maxY = w + 1;

        // 绘制上下边框
        for (int i = 0; i < maxX; ++i) {
            // The last tile is drawn flush right so the border ends at menuX + 80 instead of
            // overshooting.
            if ((i + 1) * jx > menuLabelWidth) {
                // 最后一格贴右边绘制
                ScreenDrawer.drawImageCell(panelImage, menuX + menuLabelWidth - jx, menuY - 12, GameConstants.limitB, GameConstants.limitC, 3, 0);
                ScreenDrawer.drawImageCell(panelImage, menuX + menuLabelWidth - jx, menuY + frameHeight - ix, GameConstants.limitB, GameConstants.limitC, 4, 0);
            } else {
                //上边框
                ScreenDrawer.drawImageCell(panelImage, menuX + i * jx, menuY - 12, GameConstants.limitB, GameConstants.limitC, 3, 0);
                //底边
                ScreenDrawer.drawImageCell(panelImage, menuX + i * jx, menuY + frameHeight - ix, GameConstants.limitB, GameConstants.limitC, 4, 0);
            }
        }
        // 绘制左右边框
        for (int i = 0; i < maxY; ++i) {
            // The last tile is drawn flush with the bottom edge, for the same reason.
            if ((i + 1) * ix > frameHeight) {
                // 最后一格贴底边绘制
                ScreenDrawer.drawImageCell(panelImage, 120 - 12, menuY + frameHeight - ix, GameConstants.limitB, GameConstants.limitC, 1, 0);
                ScreenDrawer.drawImageCell(panelImage, menuX + menuLabelWidth - jx + 12, menuY + frameHeight - ix, GameConstants.limitB, GameConstants.limitC, 5, 0);
            } else {
                ScreenDrawer.drawImageCell(panelImage, menuX - 12, menuY + i * ix, GameConstants.limitB, GameConstants.limitC, 1, 0);
                ScreenDrawer.drawImageCell(panelImage, menuX + menuLabelWidth - jx + 12, menuY + i * ix, GameConstants.limitB, GameConstants.limitC, 5, 0);
            }
        }
        // 绘制每个菜单条目
        int accumY = menuY + borderWidth;
        for (int i = 0; i < hintLabels.length; i++) {
            if (i == highlightIndex) {
                // 高亮背景
                ScreenDrawer.canvasGraphics.setColor(0xF4FB00);
                ScreenDrawer.canvasGraphics.fillRoundRect(menuX + 10, accumY + i * GameConstants.listItemHeight, menuLabelWidth - 20, GameConstants.listItemHeight, 10, 10);
            }
            // 绘制文字
            String key = hintLabels[i];
            int textLength = key.length() * 14;
            int textHeight = 14;
            int textX = menuX + 10 + (menuLabelWidth - 20 - textLength) / 2;
            int textY = accumY + i * GameConstants.listItemHeight + (GameConstants.listItemHeight - textHeight) / 2;

            ScreenDrawer.drawGlyphText(fontImage, textX, textY, key);
        }
    }

    /**
     * Steps 8 px in direction dir (0 down, 1 up, 2 left, 3 right), using level and exp as x and y.
     * moveDist is not read, and every path returns false.
     */
    private boolean moveHero(int dir, int moveDist) {
        // Facing is stored in zhouyu.luck before the blocking test, so the hero turns even when
        // the step is refused.
        ZhouYuMID.instance.zhouyu.luck = dir;
        // 根据方向调整移动距离
        int vx = ZhouYuMID.instance.zhouyu.level;
        int vy = ZhouYuMID.instance.zhouyu.exp;
        switch (dir) {
            case 0:  // 下
                vy += 8;
                break;
            case 1:  // 上
                vy -= 8;
                break;
            case 2:  // 左
                vx -= 8;
                break;
            case 3:  // 右
                vx += 8;
                break;
        }
        // 目标位置被阻挡时不移动
        if (!canMoveTo(vx, vy)) {
            return false;
        }
        // 保证坐标在地图范围内
        if (vx < 0) {
            vx = 0;
        } else if (vx > ZhouYuMID.instance.map.maxX) {
            vx = ZhouYuMID.instance.map.maxX;
        }
        if (vy < 0) {
            vy = 0;
        } else if (vy > ZhouYuMID.instance.map.maxY) {
            vy = ZhouYuMID.instance.map.maxY;
        }
        ZhouYuMID.instance.zhouyu.level = vx;
        ZhouYuMID.instance.zhouyu.exp = vy;
        // 更新摄像机位置（居中主角）
        centerCameraOnHero();
        String text;
        // 检查移动后触发的事件
        if (null != (text = triggerTile(ZhouYuMID.instance.zhouyu, vx, vy)) && !(text.equals("/") || text.equals(""))) {
            GameState.showText(text);
        }
        return false;
    }

    private boolean canMoveTo(int nx, int ny) {
        byte code = ZhouYuMID.instance.map.blockAt(nx, ny);
        // 地图不可通行
        if (code == -1) {
            return false;
        }

        PlayerData lef = ZhouYuMID.instance.zhouyu;   // 使用玩家作为参照
        int x = nx;
        int y = ny;
        // Mover footprint: width gold, height attack/3, centred on x, with its bottom 12 px below
        // y. Obstacles use the same box but with the bottom at exp.
        int lefX = x - lef.gold / 2;
        int lefY = y - (lef.attack / 3) + 12;
        int lefW = lef.gold;
        int lefH = lef.attack / 3;
        PlayerData collision = null;

        for (int i = 0; i < sprites.size(); ++i) {
            PlayerData obstacle = (PlayerData) sprites.elementAt(i);
            // 跳过自身、无名称及类型为1、3的精灵
            if (obstacle == lef || obstacle.name.equals("") || obstacle.count == 1 || obstacle.count == 3) {
                continue;
            }
            int obsX = obstacle.level - (obstacle.gold >> 1);
            int obsY = obstacle.exp - (obstacle.attack / 3);
            int obsW = obstacle.gold;
            int obsH = obstacle.attack / 3;
            // 类型为2的精灵使用半身高度
            if (obstacle.count == 2) {
                obsX = obstacle.level - (obstacle.gold >> 1);
                obsY = obstacle.exp - (obstacle.attack >> 1);
                obsH = obstacle.attack >> 1;
            }
            if (ScreenDrawer.rectsIntersect(lefX, lefY, lefW, lefH, obsX, obsY, obsW, obsH)) {
                collision = obstacle;
                break;
            }
        }
        // 若发生碰撞，取消移动
        return collision == null;
    }

    /**
     * Unlike canMoveTo, this skips only the mover itself, so nameless and count 1 or 3 sprites are
     * hit too. The first hit in sprites order wins, and its index is kept in lastHitIndex.
     */
    private PlayerData findBlockingUnit(int x, int y, PlayerData left) {
        int lefX = x - (left.gold >> 1);
        int lefY = y - (left.attack / 3) + 12;
        for (int i = 0; i < sprites.size(); ++i) {
            PlayerData obstacle = (PlayerData) sprites.elementAt(i);
            if (obstacle == left) continue;
            int obsX = obstacle.level - (obstacle.gold >> 1);
            int obsY = obstacle.exp - (obstacle.attack / 3);
            int obsW = obstacle.gold;
            int obsH = obstacle.attack / 3;

            // 类型为2的精灵使用半身高度
            if (obstacle.count == 2) {
                obsY = obstacle.exp - (obstacle.attack / 2);
                obsH = obstacle.attack / 2;
            }
            if (ScreenDrawer.rectsIntersect(lefX, lefY, left.gold, left.attack / 3, obsX, obsY, obsW, obsH)) {
                lastHitIndex = i;
                return obstacle;
            }
        }
        return null;
    }

    // 检查目标位置的地图触发文本或碰到的精灵，必要时进入战斗
    private String triggerTile(PlayerData left, int x, int y) {
        byte code = ZhouYuMID.instance.map.triggerAt(x, y);

        TextBuffer.getInstance();
        String t;
        // Map trigger text wins over sprite contact. If text exists but screenState is not 1, this
        // returns null without checking sprites, so no encounter starts on that tile.
        if (null != (t = TextBuffer.get(code)) && !t.equals("")) {
            if (screenState != 1) {
                return null;
            }
            return t; // 返回地图触发文本
        }

        // 进行角色位置检测
        PlayerData collision = findBlockingUnit(x, y, left);
        if (collision == null) {
            return null;
        }
        // Contact with a count-3 sprite starts a battle unless GameState.state is 1. screenState
        // 30 and frameTime mark the moment of battle entry.
        if (collision.count == 3 && GameState.state != 1) {
            screenState = 30;

            frameTime = System.currentTimeMillis();
            GameCanvas.instance.repaint();
            // 随机敌人数量（1~3）
            int ran = ScreenDrawer.randomBelow(4);
            if (ran == 0) {
                ran = 1;
            }
            int[] exp = new int[]{-1, -1, -1};
            for (int i = 0; i < ran; ++i) {
                // The roll is 0..level. Anything below level-1 is raised to level, so only level-1
                // or level survive. Example: level 5 gives pick 4 or 5, which becomes index 3 or 4
                // after the shift below.
                int pick = ScreenDrawer.randomBelow(ZhouYuMID.instance.zhouyu.stats.level + 1);
                if (pick < ZhouYuMID.instance.zhouyu.stats.level - 1) {
                    pick = ZhouYuMID.instance.zhouyu.stats.level;
                }
                // The effect index is re-rolled only when pick exceeds the list size. pick equal
                // to size still becomes index size-1 after the shift.
                if (pick > effectList.size()) {
                    pick = ScreenDrawer.randomBelow(effectList.size());
                }
                if (pick != 0) {
                    exp[i] = pick - 1;
                } else {
                    exp[i] = pick;
                }
            }
            GameCanvas.instance.repaint();
            int[] dt = new int[]{-1, -1, -1};
            for (int i = 0; i < ran; ++i) {
                // Enemy-group index is the roll minus one, with 0 kept as 0. So index 0 comes from
                // two rolls, and the range is 0 to size-2.
                int pick = ScreenDrawer.randomBelow(eventQueue.size());
                if (pick != 0) {
                    dt[i] = pick - 1;
                } else {
                    dt[i] = pick;
                }
            }
            GameCanvas.instance.repaint();
            // Slots beyond the enemy count are passed as -1 pairs.
            if (ran == 1) {
                battle = new BattleScreen(this, collision, ((Integer) effectList.elementAt(exp[0])).intValue(), ((Integer) eventQueue.elementAt(dt[0])).intValue(), -1, -1, -1, -1);
            } else if (ran == 2) {
                battle = new BattleScreen(this, collision, ((Integer) effectList.elementAt(exp[0])).intValue(), ((Integer) eventQueue.elementAt(dt[0])).intValue(), ((Integer) effectList.elementAt(exp[1])).intValue(), ((Integer) eventQueue.elementAt(dt[1])).intValue(), -1, -1);
            } else if (ran == 3) {
                battle = new BattleScreen(this, collision, ((Integer) effectList.elementAt(exp[0])).intValue(), ((Integer) eventQueue.elementAt(dt[0])).intValue(), ((Integer) effectList.elementAt(exp[1])).intValue(), ((Integer) eventQueue.elementAt(dt[1])).intValue(), ((Integer) effectList.elementAt(exp[2])).intValue(), ((Integer) eventQueue.elementAt(dt[2])).intValue());
            }
            GameCanvas.instance.repaint();
            return null;
        }
        if (screenState == 1) {
            return collision.title;  // 返回精灵的文本内容
        }
        return null;
    }

    // 处理主菜单按键
    private void handleKey2(int key) {
        switch (key) {

            case 11:
            case 13:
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
                    removeItem("稍后开通，敬请关注！", 2000);
                } else if (menuIndex == 1) {
                    // Load (menuIndex 1) opens screen 20 even with no saves. Index 2 refuses when
                    // there are none and opens screen 34.
                    saveNames = DataRef.listSaves();
                    if (saveList == null) {
                        saveList = new Vector();
                    } else {
                        saveList.removeAllElements();
                    }
                    if (saveNames == null) saveNames = new Vector();
                    for (int i = 0; i < saveNames.size(); ++i) {
                        // Saves without a "hi" record are skipped, so saveList can be shorter than
                        // saveNames and their indices need not line up.
                        if (null != DataRef.loadRecord("hi" + (String) saveNames.elementAt(i), 6)) {
                            String t = new String(DataRef.loadRecord("hi" + (String) saveNames.elementAt(i), 6));
                            saveList.addElement(t);
                        }
                    }

                    heroMenuCursor = 0;
                    screenState = 20;
                } else if (menuIndex == 2) {
                    saveNames = DataRef.listSaves();
                    int n = (saveNames == null ? 0 : saveNames.size());
                    if (n <= 0) {
                        removeItem("目前没有游戏存档！", 2000);
                    } else {
                        if (saveList == null) {
                            saveList = new Vector();
                        } else {
                            saveList.removeAllElements();
                        }
                        if (saveNames == null) saveNames = new Vector();
                        for (int i = 0; i < saveNames.size(); ++i) {
                            if (null != DataRef.loadRecord("hi" + (String) saveNames.elementAt(i), 6)) {
                                String t = new String(DataRef.loadRecord("hi" + (String) saveNames.elementAt(i), 6));
                                saveList.addElement(t);
                            }
                        }

                        heroMenuCursor = 0;
                        screenState = 34;
                    }
                } else if (menuIndex == 3) {
                    screenState = 22;
                }
// 帮助
                else if (menuIndex == 4) {
                    helpLines = ScreenDrawer.wrapLines("1、角色移动与交互使用上下左右方向键或2、4、6、8数字键移动主角，队伍中的其他角色会自动跟随在主角身后；当玩家控制主角站在NPC、宝箱、保存点前面时，可按下‘确定’（‘OK’）键或数字5键，与所面对的人物、物体发生交互。\n" +
                            "2、对话框与菜单当游戏中出现对话框时，可按下‘确定’（‘OK’）键或数字5键，滚屏观看对白。游戏中除事件执行状态及战斗状态外，可以通过左软键弹出属性菜单进行操作；使用上下左右方向键或2、4、6、8数字键移动选项光标，使用‘确定’（‘OK’）键或数字5键选定相应操作；右软键为返回/取消键。\n" +
                            "3、战斗状态按键游戏的战斗方式为回合制战斗，在战斗中可以执行的操作：（1）物理攻击；（2）技能攻击；（3）道具使用；（4）战斗商店；（5）逃跑；（6）自动攻击；左软键、‘确定’（‘OK’）键、数字5键确认攻击，右软键返回。\n" +
                            "4、购买物品先与相关商店NPC发生交互，出现商店购买界面后，按上、下（数字键2、8）选择相应物品，然后按左、右（数字4、6）选择所需购买的数量，最后按确定（OK）键数字5键进行购买。左软键返回/取消.", '\n', GameConstants.defaultLevel * BaseScreen.font.stringWidth("哈"));

                    // Rows per help page is 166 / rowHeight, and pageCount rounds up. Example:
                    // rowHeight 20 gives 8 rows, so 19 lines make 3 pages. pageIndex is 1-based.
                    cursor2 = 166 / GameConstants.rowHeight;
                    pageCount = helpLines.size() / cursor2 + ((helpLines.size() % cursor2 > 0) ? 1 : 0);
                    pageIndex = 1;
                    screenState = 23;
                }
// 主菜单
                else if (menuIndex == 5) {
                    MainMenuScreen menu = new MainMenuScreen();
                    MainMenuScreen.state = 3;
                    ZhouYuMID.gc.setScreen(menu);
                }
            }
            break;

            case 17:
                screenState = 1;
                releaseImages3();
                break;
        }
    }
}
