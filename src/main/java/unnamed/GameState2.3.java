package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This draws the package, skill, team and mission pop-ups inside one 220 x 235 panel at (50, 62).
 * It spans x 50 to 270 and y 62 to 297. Images are loaded on first use and kept in fields shared
 * by all four views.
 */
public final class GameState2 extends BaseScreen {

    // 界面图片资源，首次绘制时加载。
    private Image buttonImage;

    private Image glyphImage;

    private Image frameImage;

    private Image headerImage;

    private Image arrowImage;

    private Image tabImage;

    private Image slotImage;

    private Image skillIconImage = null;

    private Image packageIconImage = null;

    private Image iconImage;

    // 队列弹层中的队员。
    private Vector heroes = new Vector();

    private int cursor = 0;

    private int viewMode = 1;

    private int menuIndex = 0;

    // 说明文字的纵向滚动偏移，包裹与技能弹层共用。
    private int textScroll = 0;

    private int bagTabIndex = 0;

    /**
     * -1 means no item is selected. The info area is then skipped and the grid starts at page 0.
     */
    private int itemCursor = -1;

    private int skillPageIndex = 0;

    /**
     * -1 means no skill is selected, with the same effect as for items.
     */
    private int selectedSkillIndex = -1;

    /**
     * This selects both the mission tab and the entry type read from StatusStore.
     */
    private int groupIndex = 0;

    /**
     * This is an absolute index into the entries of the current type, not a position on the page.
     */
    private int itemIndex = 0;

    // 选中任务名称的横向滚动偏移。
    private int titleScroll = 0;

    private Vector skillList = new Vector();

    private Vector bagItems = new Vector();

    /**
     * This must be a valid index into heroes whenever the team view is drawn.
     */
    private int heroCursor = 0;

    // 包裹弹层。
    private void drawPackageView() {
        // 加载包裹界面资源。
        if (frameImage == null) {
            frameImage = ScreenDrawer.loadImage("/ui/ui_001.png");
        }
        if (headerImage == null) {
            headerImage = ScreenDrawer.loadImage("/ui/ui_002.png");
        }
        if (buttonImage == null) {
            buttonImage = ScreenDrawer.loadImage("/ui/ui_004.png");
        }
        if (glyphImage == null) {
            glyphImage = ScreenDrawer.loadImage("/ui/ui_003.png");
        }
        if (tabImage == null) {
            tabImage = ScreenDrawer.loadImage("/ui/ui_007.png");
        }
        if (slotImage == null) {
            slotImage = ScreenDrawer.loadImage("/ui/ui_008.png");
        }
        if (packageIconImage == null) {
            packageIconImage = ScreenDrawer.loadImage("/ui/packageImg.png");
        }
        ScreenDrawer.setClipRect(50, 62, 220, 235);
        // 画出整个提示框架
        ScreenDrawer.drawFramedPanel(50, 62, 220, 235, 0, frameImage);
        // 在标题栏中画出包裹
        ScreenDrawer.drawHeaderTextAt("包裹", 62, headerImage, glyphImage);
        // 画出包裹分类页签
        int tabWidth = tabImage.getWidth() / 2;
        int tabHeight = tabImage.getHeight();
        // The tabs and the 30 px margin are taken from the 220 px width, and the rest is split
        // into one more gap than there are tabs. Example: 3 tabs 40 px wide give (220 - 120 - 30)
        // / 4 = 17, so the first tab starts at x 82.
        int averageSpace = (220 - GameConstants.bagCategories.length * tabWidth - 30) / (GameConstants.bagCategories.length + 1);
        int tabStartX = averageSpace + 65;
        for (int tabIndex = 0; tabIndex < GameConstants.bagCategories.length; tabIndex++) {
            String tabName = GameConstants.bagCategories[tabIndex];
            if (bagTabIndex == tabIndex) {
                // The tab image holds two cells side by side. The selected tab uses the second
                // cell and the others use the first.
                ScreenDrawer.drawImageCell(tabImage, tabStartX + tabIndex * (tabWidth + averageSpace),
                        95, 2, 1, 1, 0);
            } else {
                ScreenDrawer.drawImageCell(tabImage, tabStartX + tabIndex * (tabWidth + averageSpace),
                        95, 2, 1, 0, 0);
            }
            // Glyph text is 14 px per character, so this centres the label in the tab.
            ScreenDrawer.drawGlyphText(
                    glyphImage,
                    tabStartX + tabIndex * (tabWidth + averageSpace)
                            + (tabWidth - tabName.length() * 14) / 2, 95
                            + (tabHeight - 14) / 2, tabName);

        }

        // 画出背包的外框
        int bagWidth = frameImage.getWidth() / GameConstants.limitB;
        int bagHeight = frameImage.getHeight() / GameConstants.limitC;
        // One extra piece makes sure the 196 px line is covered. Any piece that would overrun is
        // pinned flush to the right end at x 258 - bagWidth. Example: bagWidth 20 gives 10 pieces,
        // and the last one sits at 238 instead of 242.
        int borderCount = (196 / bagWidth) + 1;
        for (int borderIndex = 0; borderIndex < borderCount; borderIndex++) {
            if (12 + borderIndex * bagWidth > 196 - bagWidth) {
                ScreenDrawer.drawImageCell(frameImage, (62 + 196) - bagWidth,
                        (95 + tabHeight + 12) - bagHeight, GameConstants.limitB, GameConstants.limitC, 4, 0);
            } else {
                ScreenDrawer.drawImageCell(frameImage, 62 + borderIndex * bagWidth,
                        (95 + tabHeight + 12) - bagHeight, GameConstants.limitB, GameConstants.limitC, 4, 0);
            }
        }
        // 画出背包内部
        int defaultY = 95 + tabHeight + 16;
        int itemWidth = slotImage.getWidth();
        int itemHeight = slotImage.getHeight();
        int startIndex = 0;
        if (itemCursor > 0) {
            // The page start is the cursor rounded down to a multiple of defaultTime, so the grid
            // jumps a full page at a time.
            startIndex = itemCursor / GameConstants.defaultTime * GameConstants.defaultTime;
        }
        for (int row = 0; row < GameConstants.defaultCount; row++) {
            // Four columns per row, so row << 2 is row * 4 in the linear index.
            for (int col = 0; col < 4; col++) {
                ScreenDrawer.drawImageAt(slotImage, 65 + col
                        * (itemWidth + 10), defaultY + row
                        * (itemHeight + 5));
                // Slots past the end of the list keep only their empty frame.
                if ((bagItems.size() > 0)
                        && (startIndex + ((row << 2) + col) <= bagItems
                                .size() - 1)) {
                    int iconIndex = ((Item) bagItems
                            .elementAt(startIndex + (row << 2) + col))
                            .getValueS();
                    // Shift binds looser than minus, so this is (itemWidth - cellWidth) >> 1,
                    // which centres one icon cell in the slot. The icon index picks a cell in row
                    // 0 of the sheet.
                    ScreenDrawer.drawImageCell(packageIconImage, 65 + col
                            * (itemWidth + 10)
                            + (itemWidth - (packageIconImage.getWidth() / GameConstants.packageIconColumns) >> 1),
                            defaultY + row
                                    * (itemHeight + 5)
                                    + (itemHeight - (packageIconImage.getHeight() / GameConstants.packageIconRows) >> 1),
                            GameConstants.packageIconColumns, GameConstants.packageIconRows, iconIndex, 0);
                    if (itemCursor == startIndex + (row << 2)
                            + col) {
                        ScreenDrawer.canvasGraphics
                                .setColor(0xff0000);
                        ScreenDrawer.drawRectOutline(
                                65 + col
                                        * (itemWidth + 10),
                                defaultY
                                        + row
                                        * (itemHeight + 5),
                                itemWidth, itemHeight);
                    }
                }
            }
        }

        // 画出右侧滚动条
        int barX = 65 + (itemWidth + 10) * 4 - 5;
        int barY = (defaultY - 8) + 5;
        int barHeight = GameConstants.defaultCount * (itemHeight + 5);
        // 物品所占行数
        int rowCount = (bagItems.size() / 4)
                + (bagItems.size() % 4 > 0 ? 1 : 0);
        int contentHeight = rowCount * (itemHeight + 5);
        // The position argument is the cursor divided by 4, rounded up, and the total is the row
        // count. A cursor of -1 gives 0, because -1 / 4 is 0 and -1 % 4 is negative.
        ScreenDrawer.drawProgressBar(barX, barY, GameConstants.limitD, barHeight, contentHeight, 0xffffff, 0xffff00, 0, (itemCursor / 4)
                + (itemCursor % 4 > 0 ? 1 : 0), (bagItems.size() / 4)
                + (bagItems.size() % 4 > 0 ? 1 : 0));

        // The lower border is drawn after the grid and the bar, so it sits over their bottom edge.
        for (int borderIndex = 0; borderIndex < borderCount; borderIndex++) {
            if (12 + borderIndex * bagWidth > 196 - bagWidth) {
                ScreenDrawer.drawImageCell(frameImage, (62 + 196) - bagWidth,
                        (defaultY + 5 + GameConstants.defaultCount
                                * (itemHeight + 5))
                                - bagHeight, GameConstants.limitB, GameConstants.limitC, 4, 0);
            } else {
                ScreenDrawer.drawImageCell(frameImage, 62 + borderIndex * bagWidth,
                        (defaultY + 5 + GameConstants.defaultCount
                                * (itemHeight + 5))
                                - bagHeight, GameConstants.limitB, GameConstants.limitC, 4, 0);
            }
        }

        // 画出选中物品的信息
        if ((bagItems != null) && (bagItems.size() > 0)) {
            if (itemCursor >= 0) {
                // itemCursor must stay below bagItems.size(). Only the lower bound is checked
                // here, and elementAt throws for any index past the end.
                if (((Item) bagItems.elementAt(itemCursor)) != null) {
                    int infoY = defaultY + 5 + GameConstants.defaultCount
                            * (itemHeight + 5);
                    // This clips the info text to two lines of font height plus 3 px. Lines
                    // scrolled above or below stay hidden.
                    ScreenDrawer.setClipRect(65, infoY, 190,
                            2 * (font.getHeight() + 3));
                    ScreenDrawer.canvasGraphics
                            .setColor(0xFFFFFF);

                    Item item = (Item) bagItems.elementAt(itemCursor);
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(item.getName() + "  x" + item.getState()
                            + "  " + item.getValueT() + ""
                            + "级" + '\n');
                    buffer.append(item.getSubtitle());
                    String text = buffer.toString();
                    // The wrap width is defaultLevel times the width of one sample glyph.
                    Vector lines = ScreenDrawer.wrapLines(text, '\n',
                            GameConstants.defaultLevel * font.stringWidth("\u8279"));

                    // 超过两行时循环滚动
                    if (lines.size() > 2) {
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
        // The clip is reset so the bottom banners can draw outside the panel.
        ScreenDrawer.resetClip();

        ScreenDrawer.drawBottomBanner("确定", true, buttonImage, glyphImage);
        ScreenDrawer.drawBottomBanner("返回", false, buttonImage, glyphImage);
    }

    // 技能弹层。
    private void drawSkillView() {

        if (buttonImage == null) {
            buttonImage = ScreenDrawer.loadImage("/ui/ui_004.png");
        }
        if (glyphImage == null) {
            glyphImage = ScreenDrawer.loadImage("/ui/ui_003.png");
        }
        if (frameImage == null) {
            frameImage = ScreenDrawer.loadImage("/ui/ui_001.png");
        }
        if (headerImage == null) {
            headerImage = ScreenDrawer.loadImage("/ui/ui_002.png");
        }

        if (tabImage == null) {
            tabImage = ScreenDrawer.loadImage("/ui/ui_007.png");
        }
        if (slotImage == null) {
            slotImage = ScreenDrawer.loadImage("/ui/ui_008.png");
        }
        if (skillIconImage == null) {
            skillIconImage = ScreenDrawer.loadImage("/ui/skillImg.png");
        }

        // 技能弹层复用包裹同款基础框体。
        ScreenDrawer.setClipRect(50, 62, 220, 235);
        ScreenDrawer.drawFramedPanel(50, 62, 220, 235, 0, frameImage);

        ScreenDrawer.drawHeaderTextAt("技能", 62, headerImage, glyphImage);

        int headerWidth = tabImage.getWidth() / 2;
        int headerHeight = tabImage.getHeight();
        int headerSpace = (220 - GameConstants.generalNames.length * headerWidth - 30) / (GameConstants.generalNames.length + 1);
        int headerStartX = headerSpace + 65;
        for (int index = 0; index < GameConstants.generalNames.length; index++) {
            String bookName = GameConstants.generalNames[index];
            if (skillPageIndex == index) {
                ScreenDrawer.drawImageCell(tabImage, headerStartX + index * (headerWidth + headerSpace),
                        95, 2, 1, 1, 0);
            } else {
                ScreenDrawer.drawImageCell(tabImage, headerStartX + index * (headerWidth + headerSpace),
                        95, 2, 1, 0, 0);
            }
            ScreenDrawer.drawGlyphText(
                    glyphImage,
                    headerStartX + index * (headerWidth + headerSpace)
                            + (headerWidth - bookName.length() * 14) / 2,
                    95
                            + (headerHeight - 14) / 2, bookName);

        }

        // 画出背包的外框
        int bagWidth = frameImage.getWidth() / GameConstants.limitB;
        int bagHeight = frameImage.getHeight() / GameConstants.limitC;
        int borderCount = (196 / bagWidth) + 1;
        for (int borderIndex = 0; borderIndex < borderCount; borderIndex++) {
            if (12 + borderIndex * bagWidth > 196 - bagWidth) {
                ScreenDrawer.drawImageCell(frameImage, (62 + 196) - bagWidth,
                        (95 + headerHeight + 12) - bagHeight, GameConstants.limitB, GameConstants.limitC, 4, 0);
            } else {
                ScreenDrawer.drawImageCell(frameImage, 62 + borderIndex * bagWidth,
                        (95 + headerHeight + 12) - bagHeight, GameConstants.limitB, GameConstants.limitC, 4, 0);
            }
        }
        // 画出背包内部
        int defaultY = 95 + headerHeight + 16;
        int itemWidth = slotImage.getWidth();
        int itemHeight = slotImage.getHeight();
        // Unlike the package view there is no guard for -1. Java division truncates toward zero,
        // so -1 still gives page 0 as long as defaultTime is above 1.
        int startIndex = selectedSkillIndex / GameConstants.defaultTime * GameConstants.defaultTime;
        for (int row = 0; row < GameConstants.defaultCount; row++) {
            for (int col = 0; col < 4; col++) {
                ScreenDrawer.drawImageAt(slotImage, 65 + col
                        * (itemWidth + 10), defaultY + row
                        * (itemHeight + 5));
                if ((startIndex + ((row << 2) + col) <= skillList
                        .size() - 1) && (((row << 2) + col) <= 11)) {
                    int iconIndex = ((Skill) skillList
                            .elementAt(startIndex + (row << 2) + col))
                            .getIconIndex();
                    // The icon index is split across the sheet. With 5 columns, icon 7 is column
                    // 2, row 1.
                    ScreenDrawer.drawImageCell(skillIconImage, 65 + col
                            * (itemWidth + 10)
                            + (itemWidth - (skillIconImage.getWidth() / GameConstants.skillIconColumns) >> 1),
                            defaultY + row
                                    * (itemHeight + 5)
                                    + (itemHeight - (skillIconImage.getHeight() / GameConstants.skillIconRows) >> 1),
                            GameConstants.skillIconColumns, GameConstants.skillIconRows, iconIndex
                                    % GameConstants.skillIconColumns, iconIndex
                                    / GameConstants.skillIconColumns);
                    if (selectedSkillIndex == startIndex + (row << 2)
                            + col) {
                        ScreenDrawer.canvasGraphics
                                .setColor(0xff0000);
                        ScreenDrawer.drawRectOutline(
                                65 + col
                                        * (itemWidth + 10),
                                defaultY
                                        + row
                                        * (itemHeight + 5),
                                itemWidth, itemHeight);
                    }
                }
            }
        }

        // 画出右侧滚动条
        int barX = 65 + (itemWidth + 10) * 4 - 5;
        int barY = (defaultY - 8) + 5;
        int barHeight = GameConstants.defaultCount * (itemHeight + 5);
        // 技能所占行数
        int rowCount = (skillList.size() / 4)
                + (skillList.size() % 4 > 0 ? 1 : 0);
        int contentHeight = rowCount * (itemHeight + 5);
        ScreenDrawer.drawProgressBar(barX, barY, GameConstants.limitD, barHeight, contentHeight, 0xffffff, 0xffff00, 0, (selectedSkillIndex / 4)
                + (selectedSkillIndex % 4 > 0 ? 1 : 0), (skillList.size() / 4)
                + (skillList.size() % 4 > 0 ? 1 : 0));

            for (int borderIndex = 0; borderIndex < borderCount; borderIndex++) {
                if (12 + borderIndex * bagWidth > 196 - bagWidth) {
                    ScreenDrawer.drawImageCell(frameImage, (62 + 196) - bagWidth,
                            (defaultY + 5 + GameConstants.defaultCount
                                    * (itemHeight + 5))
                                    - bagHeight, GameConstants.limitB,
                            GameConstants.limitC, 4, 0);
                } else {
                    ScreenDrawer.drawImageCell(frameImage, 62 + borderIndex * bagWidth,
                            (defaultY + 5 + GameConstants.defaultCount
                                    * (itemHeight + 5))
                                    - bagHeight, GameConstants.limitB,
                            GameConstants.limitC, 4, 0);
                }
            }

        // 画出选中技能的信息
        if ((skillList != null) && (selectedSkillIndex < skillList.size())) {
            if (selectedSkillIndex >= 0) {
                if (((Skill) skillList.elementAt(selectedSkillIndex)) != null) {
                    int infoY = defaultY + 5 + GameConstants.defaultCount
                            * (itemHeight + 5);
                    ScreenDrawer.setClipRect(65, infoY, 190, 2 * (font.getHeight() + 3));
                    ScreenDrawer.canvasGraphics.setColor(0xFFFFFF);

                    StringBuffer buffer = new StringBuffer();
                    // The text is built as three lines: name, damage with its growth, and cost
                    // with its growth. Two show at a time, so this text always scrolls.
                    buffer.append(((Skill) skillList.elementAt(selectedSkillIndex)).getName() + '\n');
                    buffer.append("伤害:" + ((Skill) skillList.elementAt(selectedSkillIndex)).getDamage()
                            + "%+" + ((Skill) skillList.elementAt(selectedSkillIndex)).getDamageGrowth() + '\n');
                    buffer.append("消耗:" + ((Skill) skillList.elementAt(selectedSkillIndex)).getCost()
                            + "%+" + ((Skill) skillList.elementAt(selectedSkillIndex)).getCostGrowth());
                    String text = buffer.toString();
                    Vector lines = ScreenDrawer.wrapLines(text, '\n', GameConstants.defaultLevel * font.stringWidth("\u8279"));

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
        ScreenDrawer.drawBottomBanner("确定", true, buttonImage, glyphImage);
        ScreenDrawer.drawBottomBanner("返回", false, buttonImage, glyphImage);
    }

    // 队列弹层。
    private void drawTeamView() {
        // 加载队列弹窗组件。
        if (buttonImage == null) {
            buttonImage = ScreenDrawer.loadImage("/ui/ui_004.png");
        }
        if (glyphImage == null) {
            glyphImage = ScreenDrawer.loadImage("/ui/ui_003.png");
        }
        if (frameImage == null) {
            frameImage = ScreenDrawer.loadImage("/ui/ui_001.png");
        }
        if (headerImage == null) {
            headerImage = ScreenDrawer.loadImage("/ui/ui_002.png");
        }
        if (arrowImage == null) {
            arrowImage = ScreenDrawer.loadImage("/ui/ui_005.png");
        }
        // 加载选中分页组件。
        if (tabImage == null) {
            tabImage = ScreenDrawer.loadImage("/ui/ui_007.png");
        }

        // 画出弹层框架
        ScreenDrawer.setClipRect(50, 62, 220, 235);
        ScreenDrawer.drawFramedPanel(50, 62, 220, 235, 0, frameImage);
        // 在顶栏中画出队列
        ScreenDrawer.drawHeaderTextAt("队列", 62, headerImage, glyphImage);
        int tabHeight = tabImage.getHeight();
        int selectShowWidth = tabImage.getWidth() / 2;
        // 画出选择部分

        int heroCount = heroes.size();
        for (int heroIndex = 0; heroIndex < heroCount; heroIndex++) {
            Hero hero = (Hero) heroes.elementAt(heroIndex);
            // Hero rows step down by the tab height plus 8 px. Example: with tabHeight 24 they
            // start at y 87, 119 and 151.
            String heroName = hero.name;
            String heroStatus = hero.inBattle ? "出战" : "支援";
            ScreenDrawer.drawGlyphText(glyphImage,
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
            if (heroCursor == heroIndex) {
                // The status tab starts half the arrow image width past the arrow, which is one
                // cell of the two.
                ScreenDrawer.drawImageCell(tabImage, 105
                        + heroName.length() * 14
                        + arrowImage.getWidth() / 2, 87
                        + heroIndex * (8 + tabHeight)
                        + (tabHeight - tabImage.getHeight()) / 2,
                        2, 1, 1, 0);

            } else {
                ScreenDrawer.drawImageCell(tabImage, 105
                        + heroName.length() * 14
                        + arrowImage.getWidth() / 2, 87
                        + heroIndex * (8 + tabHeight)
                        + (tabHeight - tabImage.getHeight()) / 2,
                        2, 1, 0, 0);
            }
            // 在分页上画出出战状态
            ScreenDrawer.drawGlyphText(glyphImage,
                    105
                            + heroName.length() * 14
                            + arrowImage.getWidth() / 2
                            + (selectShowWidth - heroStatus.length()
                            * 14) / 2,
                    87 + heroIndex * (8 + tabHeight) + (tabHeight - 14) / 2,
                    heroStatus);
            // 画出箭头
            ScreenDrawer.drawImageCell(arrowImage, 105
                    + heroName.length() * 14 + arrowImage.getWidth() / 2 + selectShowWidth,
                     87 + heroIndex * (8 + tabHeight) + (tabHeight - arrowImage.getHeight()) / 2, 2,
                    1, 1, 0);
        }
        // 画出底部边框
        int borderWidth = frameImage.getWidth() / GameConstants.limitB;
        int borderHeight = frameImage.getHeight() / GameConstants.limitC;
        int borderCount = (196 / borderWidth) + 1;
        // The border sits just under the last hero row. With no heroes it lands above y 87.
        int borderY = 87 + (heroes.size() * (tabHeight + 8) - borderHeight);
        for (int borderIndex = 0; borderIndex < borderCount; borderIndex++) {
            if (12 + borderIndex * borderWidth > 196 - borderWidth) {
                ScreenDrawer.drawImageCell(frameImage, 62 + 196 - borderWidth, borderY, GameConstants.limitB, GameConstants.limitC, 4, 0);

            } else {
                ScreenDrawer.drawImageCell(frameImage, 62 + borderIndex * borderWidth, borderY, GameConstants.limitB, GameConstants.limitC, 4, 0);

            }
        }

         Vector tips;
         // heroCursor must index an existing entry of heroes. An empty list or an out-of-range
         // cursor makes elementAt throw before any tip is drawn.
         if (((Hero) heroes.elementAt(heroCursor)).inBattle) {
         // The tip follows the status of the hero under the cursor.
         tips = ScreenDrawer.wrapText("最多只能选择3人出战,周瑜必须出战.",
         (GameConstants.defaultLevel - 1) * font.stringWidth("\u8279"));
         } else {
         tips = ScreenDrawer.wrapText("战斗中如有队员死亡,支援者将加入战斗.",
         (GameConstants.defaultLevel - 1) * font.stringWidth("\u8279"));
         }

            int tipsY = borderY + borderHeight;
            ScreenDrawer.canvasGraphics.setColor(0xFFFFFF);

            // The clip runs from the tips to 10 px above the panel bottom. Example: tipsY 200
            // gives 235 - 138 - 10 = 87 px.
            ScreenDrawer.setClipRect(65, tipsY, 190, 235 - (tipsY - 62) - 10);
            for (int lineIndex = 0; lineIndex < tips.size(); lineIndex++) {
               String line = (String) tips.elementAt(lineIndex);
             // x 160 is the horizontal centre of the panel, 50 + 220 / 2.
             ScreenDrawer.drawTextCentered(line, 160, tipsY + lineIndex
                        * BaseScreen.font.getHeight(),
                        Graphics.TOP | Graphics.HCENTER);
                }

        // 控件操作提示
        ScreenDrawer.resetClip();
        ScreenDrawer.drawBottomBanner("确定", true, buttonImage, glyphImage);
        ScreenDrawer.drawBottomBanner("返回", false, buttonImage, glyphImage);
    }

    // 任务弹层。
    private void drawMissionView() {
            if (buttonImage == null) {
            buttonImage = ScreenDrawer.loadImage("/ui/ui_004.png");
            }
            if (glyphImage == null) {
                glyphImage = ScreenDrawer.loadImage("/ui/ui_003.png");
            }
            if (frameImage == null) {
                frameImage = ScreenDrawer.loadImage("/ui/ui_001.png");
            }
            if (headerImage == null) {
                headerImage = ScreenDrawer.loadImage("/ui/ui_002.png");
            }

            // 加载选中分页组件。
            if (tabImage == null) {
            tabImage = ScreenDrawer.loadImage("/ui/ui_007.png");
             }
              // 画出弹层框架
              ScreenDrawer.setClipRect(50, 62, 220, 235);
                    ScreenDrawer.drawFramedPanel(50, 62, 220, 235, 0, frameImage);
                    // 在标题栏中画出任务
                    ScreenDrawer.drawHeaderTextAt("任务", 62, headerImage, glyphImage);
                    // 画出任务分类页签
                    int tabWidth = tabImage.getWidth() / 2;
                    int tabHeight = tabImage.getHeight();
                    int averageSpace = (220
                    - GameConstants.questTypes.length * tabWidth - 30)
                    / (GameConstants.questTypes.length + 1);
                    int tabStartX = averageSpace + 65;


                for (int tabIndex = 0; tabIndex < GameConstants.questTypes.length; tabIndex++) {
                    String tabName = GameConstants.questTypes[tabIndex];
                    if (groupIndex == tabIndex) {
                        ScreenDrawer.drawImageCell(tabImage, tabStartX + tabIndex
                                * (tabWidth + averageSpace), 95, 2, 1,
                                        1, 0);
                    } else {
                        ScreenDrawer.drawImageCell(tabImage, tabStartX + tabIndex
                                * (tabWidth + averageSpace), 95, 2, 1,
                                        0, 0);
                }
                ScreenDrawer.drawGlyphText(
                        glyphImage,
                        tabStartX + tabIndex * (tabWidth + averageSpace)
                                + (tabWidth - tabName.length() * 14) / 2, 95
                                + (tabHeight - 14) / 2, tabName);

        }

        int radioHeight = tabImage.getHeight();

        // 画任务弹框的边框
        int bagWidth = frameImage.getWidth() / GameConstants.limitB;
        int bagHeight = frameImage.getHeight() / GameConstants.limitC;
        int borderCount = (196 / bagWidth) + 1;
        for (int borderIndex = 0; borderIndex < borderCount; borderIndex++) {
            if (12 + borderIndex * bagWidth > 196 - bagWidth) {
                ScreenDrawer.drawImageCell(frameImage, (62 + 196) - bagWidth,
                        (95 + radioHeight + 12) - bagHeight, GameConstants.limitB, GameConstants.limitC, 4, 0);
                    } else {
                ScreenDrawer.drawImageCell(frameImage, 62 + borderIndex * bagWidth,
                        (95 + radioHeight + 12) - bagHeight, GameConstants.limitB, GameConstants.limitC, 4, 0);

            }
        }
        // The list begins at the line of the tab border.
        int listY = 95 + radioHeight + 12;

        int topWidthH = listY - 62;
        int listHeight = 235 - topWidthH - 10;

         // listHeight must hold at least one row. Otherwise rowsPerPage is 0 and the next line
         // divides by zero. Example: tabHeight 24 and font height 16 give listY 131, listHeight
         // 156, and 156 / 18 = 8 rows.
         int rowsPerPage = listHeight / (font.getHeight() + 2);
         // The page start is the selected index rounded down to a multiple of rowsPerPage. With 8
         // rows, index 11 shows entries 8 to 15.
         int pageStart = itemIndex / rowsPerPage * rowsPerPage;
         int size = StatusStore.getInstance().getEntriesByType(groupIndex).size();
        // 迭代当前页的任务列表
        for (int row = 0; row < rowsPerPage
        && row + pageStart <= size - 1; row++)
        {
         // The store is queried again for every row. size was taken once before the loop, so the
         // list must not shrink while this page is drawn.
         QuestTask task = (QuestTask) StatusStore.getInstance().getEntriesByType(groupIndex).elementAt(row + pageStart);
         // The row clip is narrowed by two bar widths plus 4 px so scrolling names never run under
         // the progress bar on the right.
         ScreenDrawer.setClipRect(65, listY + 2 + (font.getHeight() + 2) * row, 190 - (GameConstants.limitD << 1) - 4, font.getHeight() + 2 + 10);

        if ((row + pageStart) == itemIndex) {
        ScreenDrawer.canvasGraphics.setColor(0xFFFF00);
         ScreenDrawer.canvasGraphics.drawRoundRect(65, listY + 2 + (font.getHeight() + 2) * row, 190 - (GameConstants.limitD << 1) - 4 - 2, font.getHeight() + 2, 10, 10);//画圆角矩形
                    ScreenDrawer.canvasGraphics.setColor(0xffffff);
                // 名称过长时横向滚动
                if (BaseScreen.font.stringWidth(task.getName()) > (190 - (GameConstants.limitD << 1) - 4 - 2)) {
                    if (titleScroll < BaseScreen.font.stringWidth(task.getName())) {
                    titleScroll += 2;
                    } else {
                       titleScroll = 0;
                   }
                    } else {
                    titleScroll = 0;
                    }
                    // The name shifts left by titleScroll, starting 5 px inside the row box.
                    ScreenDrawer.drawText(task.getName(), 70 - titleScroll, listY + 2 + (font.getHeight() + 2) * row + 2);
                } else {
                	ScreenDrawer.canvasGraphics.setColor(0xffffff);
                	ScreenDrawer.drawText(task.getName(), 70, listY + 2 + (font.getHeight() + 2) * row + 2);
                }
            // The clip is reset after each row because the next row sets its own.
            ScreenDrawer.resetClip();
            }


        // 画出右侧进度条
        int barWidth = GameConstants.limitD;
        // This places the bar near the right edge of the panel. With barWidth 6 the x is 50 + 193
        // + 3 = 246. Unlike the grid views, this bar is given the raw index and the entry count.
        ScreenDrawer.drawProgressBar(50 + (220 - 15 - (barWidth << 1)) + barWidth / 2, listY, barWidth, listHeight,
        		size * (font.getHeight() + 2), 0xffffff, 0xffff00, 0, itemIndex, size);
                    // The clip is reset so the banners are not cut by the last row clip.
                    ScreenDrawer.resetClip();
        ScreenDrawer.drawBottomBanner("详细", true, buttonImage, glyphImage);
        ScreenDrawer.drawBottomBanner("返回", false, buttonImage, glyphImage);

    }

}
