package unnamed;

import com.handinfo.zhou.mid.ZhouYuMID;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * Draws the menu, shop, sound, help, save/load, world map and status panels and handles their
 * keys. screenState is static, so any caller that changes it switches what is shown.
 */
public final class GameScreen extends BaseScreen {

    public static int screenState = 0;

    public static GameScreen instance;

    private Image map;

    private Image face = null;

    private Image city;

    private Image man;

    private Image image_01;

    private Image image_02;

    private Image image_03;

    private Image image_04;

    private Image image_05;

    private Image _image6;

    private Image _image7;

    private Image _image8;

    private Image _image9;

    private Vector heroes = new Vector();

    private int isBattleMode = 0;

    private long effectTimer = 0L;

    private static boolean m_isFocus = false;

    private int transitionCount = 0;

    private int transitionStep = 0;

    private int tradeTab = 0;

    private int itemIndex = 0;

    private Vector tempList = new Vector();

    private int menuIndex = 0;

    private String[] strArr = new String[] { "\u795e\u7532", "\u706b\u5934", "\u6c34\u7b26",
            "\u6728\u6869", };

    private int shopIndex = 0;

    private int soundIndex = 0;

    private int currentPage = 1;

    private Vector pageLines = null;

    private int rowAdv = 0;

    private int pageCount = 0;

    private long time = 0L;

    private int slotIndex = 0;

    private Vector recordNames = null;

    private Vector c_namevc = null;

    private Hashtable cityTable = new Hashtable();

    private int cityIndex = 0;

    private int curManaNum = 0;

    private int curHPNum = 0;

    private int fighterNum = 0;

    public static Vector defaultList = new Vector();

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
            // The cursor is clamped to the index range of GameManager.c_name.
            if (cityIndex < GameManager.c_name.length - 1) {
                cityIndex++;
            }
            break;
        case 15:
        case 16:
            String mapName = GameManager.c_name[cityIndex];
            // Only cities registered through addCityMessage can be entered. The table maps the
            // displayed name to the value handed to GameState.enterCity.
            if (cityTable.containsKey(mapName)) {
                GameState.enterCity((String) cityTable.get(mapName));
                // The map images are dropped after entering a city. drawWorldMap reloads them the
                // next time it runs.
                releaseMapImages();
            } else {
                showMessage("\u6b64\u57ce\u8fd8\u6ca1\u6709\u5bf9\u60a8\u5f00\u653e\uff0c\u8bf7\u9009\u62e9\u5176\u4ed6\u57ce\u5e02\uff01", 2000);
            }
            break;
        case 17:
            // The back key restores mode 1 and screen state 1 and frees the map images.
            GameState.mode = 1;
            screenState = 1;
            releaseMapImages();
            break;
        }
    }

    private void handleShopKey(int keyCode) {
        switch (keyCode) {
        case 11:
            if (tradeTab > 0) {
                tradeTab--;
                // Tab 1 lists the player's own items. Tab 0 uses the static defaultList by
                // reference, not a copy. Either way the cursor goes back to 0 so it cannot point
                // past the end of the new list.
                if (tradeTab == 1) {
                    Inventory itemQuery = Inventory
                            .getItemQuery();
                    tempList = itemQuery
                            .getItems();
                } else if (tradeTab == 0) {
                    tempList = defaultList;
                }
                itemIndex = 0;
            }
            break;
        case 12:
            // The tab limit comes from GameManager.buySell. A tab other than 0 or 1 keeps the
            // previous list but still resets the cursor.
            if (tradeTab < GameManager.buySell.length - 1) {
                tradeTab++;
                if (tradeTab == 1) {
                    Inventory itemQuery2 = Inventory
                            .getItemQuery();
                    tempList = itemQuery2
                            .getItems();
                } else if (tradeTab == 0) {
                    tempList = defaultList;
                }
                itemIndex = 0;
            }
            break;
        case 13:
            if (itemIndex > 0) {
                itemIndex--;
            }
            break;
        case 14:
            if (itemIndex < tempList.size() - 1) {
                itemIndex++;
            }
            break;
        case 15:
        case 16:
            // Precondition: tempList holds at least one entry, since Vector.elementAt throws
            // ArrayIndexOutOfBoundsException for index 0 on an empty list.
            DataRef ii = (DataRef) tempList
                    .elementAt(itemIndex);
            int g = ZhouYuMID.instance.zhouyu.playerData.gold;
            // tab 0 buys the selected item
            if (tradeTab == 0) {
                // Gold is taken only when the player holds at least the price, and it is taken
                // before the item is added. An exact match leaves gold at 0.
                int needMoney = ii.getValueAc();
                if (g < needMoney) {
                    showMessage("\u91d1\u94b1\u4e0d\u591f\u4e86,\u8d2d\u4e70\u6b64\u7269\u54c1\u9700\u8981\u91d1\u94b1"
                            + needMoney, 2000);
                } else {
                    ZhouYuMID.instance.zhouyu.playerData.gold -= needMoney;
                    showMessage("\u8d2d\u4e70" + ii.getName()
                            + "\u6210\u529f!\u6d88\u8d39\u91d1\u94b1" + needMoney,
                            2000);
                    Inventory
                            .getItemQuery()
                            .addItem(
                                    ii.getKind()
                                    , ii.getIndex(),
                                    1);
                }
            }
            // tab 1 sells the selected item
            if (tradeTab == 1) {
                int sellMoney = ii.getValueAd();
                ZhouYuMID.instance.zhouyu.playerData.gold += sellMoney;
                Inventory
                        .getItemQuery()
                        .removeItem(
                                ii.getKind(),
                                ii.getIndex(), 1);
                showMessage("\u606d\u559c,\u6210\u529f\u51fa\u552e\u6536\u5165\u91d1\u94b1\uff1a"
                        + sellMoney, 2000);
                // The list is reread after the removal so the cursor is checked against the
                // current inventory. Stepping back one keeps the selection in range when the sold
                // entry was the last one. The clamp holds it at 0 when it was the first.
                Inventory itemQuery3 = Inventory
                        .getItemQuery();
                tempList = itemQuery3
                        .getItems();
                itemIndex--;
                if (itemIndex < 0) {
                    itemIndex = 0;
                }
                return;
            }
            break;
        case 17:
            screenState = 1;
            tradeTab = 0;
            GameState.mode = 1;
            releaseImages3();
            break;
        }
    }

    private void handleRecordKey(int keyCode) {
        switch (keyCode) {
        // Up stops at the first entry instead of wrapping the way the down key does.
        case 13:
            if (slotIndex > 0) {
                slotIndex--;
            }
            break;
        case 14:
            // wraps around from the last entry to the first
            if (slotIndex == recordNames.size() - 1) {
                slotIndex = 0;
                return;
            }
            // With an empty recordNames, size() - 1 is -1, so neither branch moves the cursor.
            if (slotIndex < recordNames.size() - 1) {
                slotIndex++;
            }
            break;
        case 15:
        case 16:
            // The record is looked up by the slot name with "hi" in front. beginTransition runs
            // before loadRecord, so screen state 21 and the transition timer are already set when
            // loading starts.
            String recordName = "hi" + (String) recordNames.elementAt(slotIndex);
            beginTransition();
            loadRecord(recordName);
            break;
        case 17:
            screenState = 18;
            releaseImages3();
            break;
        }
    }

    /**
     * Replaces the first hero with the same heroId, keeping its position in the list. If none
     * matches, the list is left unchanged and the hero is not added.
     */
    private void replaceHero(Hero hero) {
        int size = heroes.size();
        for (int i = 0; i < size; i++) {
            Hero p = (Hero) heroes
                    .elementAt(i);
            if (p.heroId == hero.heroId) {
                heroes.setElementAt(hero, i);
                return;
            }
        }
    }

    private void drawMainMenu() {
        if (man == null) {
            man = ScreenDrawer
                    .loadImage("/ui/ui_001.png");
        }
        if (image_04 == null) {
            image_04 = ScreenDrawer
                    .loadImage("/ui/ui_002.png");
        }
        if (image_05 == null) {
            image_05 = ScreenDrawer
                    .loadImage("/ui/ui_003.png");
        }
        if (image_02 == null) {
            image_02 = ScreenDrawer
                    .loadImage("/ui/ui_004.png");
        }
        if (_image7 == null) {
            _image7 = ScreenDrawer
                    .loadImage("/ui/ui_006.png");
        }
        ScreenDrawer.drawFramedPanel(85, 66, 150, 228, 0, man);
        ScreenDrawer.drawHeaderTextAt("\u7cfb\u7edf", 66, image_04,
                image_05);
        int IW = 150;
        int IH = 193;
        // The gap above, between and below the buttons is (193 - n * h) / (n + 1). With 4 entries
        // 30 px tall that is (193 - 120) / 5 = 14 px, and the remainder of the division is
        // dropped.
        int spa = (IH - GameManager.mainSelections.length
                * _image7.getHeight())
                / (GameManager.mainSelections.length + 1);
        for (int pp = 0; pp < GameManager.mainSelections.length; pp++) {
            String str = GameManager.mainSelections[pp];
            if (pp == menuIndex) {
                // The button image is used as two cells of half its width each. Cell 1 marks the
                // entry at menuIndex and cell 0 is used for the rest.
                ScreenDrawer
                        .drawImageCell(
                                _image7,
                                85
                                        + ((IW - _image7
                                                .getWidth() / 2) / 2),
                                91 + spa + pp
                                        * (_image7.getHeight() + spa),
                                2, 1, 1, 0);
            } else {
                ScreenDrawer
                        .drawImageCell(
                                _image7,
                                85
                                        + ((IW - _image7
                                                .getWidth() / 2) / 2),
                                91 + spa + pp
                                        * (_image7.getHeight() + spa),
                                2, 1, 0, 0);
            }
            // Text is centred on the assumption that every glyph is 14 px wide. A label wider than
            // the cell gets a negative offset and starts left of it.
            ScreenDrawer.drawGlyphText(
                    image_05,
                    85
                            + ((IW - _image7.getWidth() / 2) / 2)
                            + ((_image7.getWidth() / 2 - str.length() * 14) / 2),
                    91 + spa + pp
                            * (_image7.getHeight() + spa)
                            + ((_image7.getHeight() - 14) / 2),
                    str);
        }
        ScreenDrawer.drawBottomBanner("\u786e\u5b9a", true, image_02,
                image_05);
        ScreenDrawer.drawBottomBanner("\u8fd4\u56de", false, image_02,
                image_05);
    }

    private void drawShop2() {
        if (image_02 == null) {
            image_02 = ScreenDrawer
                    .loadImage("/ui/ui_004.png");
        }
        if (image_05 == null) {
            image_05 = ScreenDrawer
                    .loadImage("/ui/ui_003.png");
        }
        if (man == null) {
            man = ScreenDrawer
                    .loadImage("/ui/ui_001.png");
        }
        if (image_04 == null) {
            image_04 = ScreenDrawer
                    .loadImage("/ui/ui_002.png");
        }
        int shopHeight = 235;
        ScreenDrawer.drawFramedPanel(50, 62, 220, shopHeight, 0, man);
        ScreenDrawer.drawHeaderTextAt("\u5546\u57ce", 62, image_04,
                image_05);
        // Rows are one font height tall with a 3 px gap between them. The clip keeps any row
        // beyond the 190 px list area from drawing outside it.
        int dx = font.getHeight() + 3;
        int itemListX = 65;
        int listW = 190;
        int listH = 190;
        ScreenDrawer.setClipRect(itemListX, 97, listW, listH);
        for (int i = 0; i < strArr.length; i++) {
            ScreenDrawer.canvasGraphics.setColor(0);
            ScreenDrawer.fillRect(itemListX, 97 + (i * dx),
                    listW, font.getHeight());
            ScreenDrawer.canvasGraphics.setColor(16777215);
            ScreenDrawer.drawTextCentered(strArr[i],
                    160, 97 + (i * dx),
                    17);
            if (shopIndex == i) {
                ScreenDrawer.canvasGraphics.setColor(16776960);
                ScreenDrawer.drawRectOutline(itemListX, 97 + i
                        * dx, listW,
                        font.getHeight());
            }
        }
        ScreenDrawer.resetClip();
        ScreenDrawer.drawBottomBanner("\u786e\u5b9a", true, image_02,
                image_05);
        ScreenDrawer.drawBottomBanner("\u8fd4\u56de", false, image_02,
                image_05);
    }

    private void drawSoundSettings() {
        if (image_02 == null) {
            image_02 = ScreenDrawer
                    .loadImage("/ui/ui_004.png");
        }
        if (image_05 == null) {
            image_05 = ScreenDrawer
                    .loadImage("/ui/ui_003.png");
        }
        if (man == null) {
            man = ScreenDrawer
                    .loadImage("/ui/ui_001.png");
        }
        if (image_04 == null) {
            image_04 = ScreenDrawer
                    .loadImage("/ui/ui_002.png");
        }
        if (_image8 == null) {
            _image8 = ScreenDrawer
                    .loadImage("/ui/ui_007.png");
        }
        int shopHeight = 235;
        ScreenDrawer.drawFramedPanel(50, 62, 220, shopHeight, 0, man);
        ScreenDrawer.drawHeaderTextAt("\u58f0\u97f3\u8bbe\u7f6e", 62, image_04,
                image_05);
        int container = 220;
        int spa = 10;
        int w = _image8.getWidth()
                / 2;
        int h = _image8.getHeight();
        for (int i = 0; i < GameManager.onOff.length; i++) {
            if (i == soundIndex) {
                // The rows are centred vertically in the 235 px panel, with top = 62 + (235 - n *
                // (h + 10)) / 2. With 2 options and h = 30 the first row starts at 62 + 77 = 139
                // and the second 40 px lower.
                ScreenDrawer.drawImageCell(_image8, 50
                        + ((container - w) / 2),
                        62 + ((shopHeight - GameManager.onOff.length * (h + spa)) / 2)
                                + i * (h + spa), 2, 1, 1, 0);
            } else {
                ScreenDrawer.drawImageCell(_image8, 50
                        + ((container - w) / 2),
                        62 + ((shopHeight - GameManager.onOff.length * (h + spa)) / 2)
                                + i * (h + spa), 2, 1, 0, 0);
            }
            String saStr = GameManager.onOff[i];
            ScreenDrawer.drawGlyphText(
                    image_05,
                    50
                            + ((container - w) / 2)
                            + ((w - saStr.length() * 14) / 2),
                    62 + ((shopHeight - GameManager.onOff.length * (h + spa)) / 2) + i
                            * (h + spa) + ((h - 14) / 2),
                    saStr);
        }
        ScreenDrawer.drawBottomBanner("\u786e\u5b9a", true, image_02,
                image_05);
        ScreenDrawer.drawBottomBanner("\u8fd4\u56de", false, image_02,
                image_05);
    }

    private void drawHelp() {
        if (image_02 == null) {
            image_02 = ScreenDrawer
                    .loadImage("/ui/ui_004.png");
        }
        if (image_05 == null) {
            image_05 = ScreenDrawer
                    .loadImage("/ui/ui_003.png");
        }
        if (image_04 == null) {
            image_04 = ScreenDrawer
                    .loadImage("/ui/ui_002.png");
        }
        if (man == null) {
            man = ScreenDrawer
                    .loadImage("/ui/ui_001.png");
        }
        if (image_01 == null) {
            image_01 = ScreenDrawer
                    .loadImage("/ui/ui_005.png");
        }
        int shopHeight = 235;
        ScreenDrawer.setClipRect(50, 62, 220, shopHeight);
        ScreenDrawer.drawFramedPanel(50, 62, 220, shopHeight, 0, man);
        ScreenDrawer.drawHeaderTextAt("\u6e38\u620f\u5e2e\u52a9", 62, image_04,
                image_05);
        ScreenDrawer.canvasGraphics.setColor(16777215);
        // currentPage is 1-based. Page p shows at most rowAdv lines starting at (p - 1) * rowAdv,
        // and stops at the end of pageLines. With rowAdv 8, page 2 shows lines 8 to 15. pageLines
        // starts out null, so it must be set before this runs.
        for (int i = 0; i < rowAdv
                && (currentPage - 1) * rowAdv + i <= pageLines.size()
                        - 1; i++) {
            String str = (String) pageLines
                    .elementAt((currentPage - 1) * rowAdv + i);
            ScreenDrawer
                    .drawTextCentered(str,
                            160,
                            (97 + (i * GameManager.lineHeight)),
                            17);
        }
        String page = "" + currentPage + "/" + pageCount;
        // The arrow cells sit on either side of the "current/total" label, cell 0 on the left and
        // cell 1 on the right. Both are centred vertically on the text line.
        ScreenDrawer.drawImageCell(image_01,
                160 - font.stringWidth(page) - image_01.getWidth()
                        / 2,
                259 + ((font.getHeight() - image_01.getHeight()) >> 1),
                2, 1, 0, 0);
        ScreenDrawer.canvasGraphics.setColor(16776960);
        ScreenDrawer.drawTextCentered(page, 160, 259, 17);
        ScreenDrawer.drawImageCell(image_01, 160 + font.stringWidth(page),
                259 + ((font.getHeight() - image_01.getHeight()) >> 1),
                2, 1, 1, 0);
        ScreenDrawer.resetClip();
        ScreenDrawer.drawBottomBanner("\u786e\u5b9a", true, image_02,
                image_05);
        ScreenDrawer.drawBottomBanner("\u8fd4\u56de", false, image_02,
                image_05);
    }

    public final void beginTransition() {

        // The start time, a count of 10 and step 0 are set together with screen state 21, so the
        // transition begins from its first step.
        time = System.currentTimeMillis();

        transitionCount = 10;
        transitionStep = 0;
        screenState = 21;
    }

    private void drawSaveSlots() {
        if (image_02 == null) {
            image_02 = ScreenDrawer
                    .loadImage("/ui/ui_004.png");
        }
        if (image_05 == null) {
            image_05 = ScreenDrawer
                    .loadImage("/ui/ui_003.png");
        }
        if (image_04 == null) {
            image_04 = ScreenDrawer
                    .loadImage("/ui/ui_002.png");
        }
        if (man == null) {
            man = ScreenDrawer
                    .loadImage("/ui/ui_001.png");
        }
        int shopHeight = 235;
        ScreenDrawer.setClipRect(25, 62, 270, shopHeight);
        ScreenDrawer.drawFramedPanel(
                25,
                62,
                270,
                shopHeight,
                0, man);
        ScreenDrawer.drawHeaderTextAt("\u6e38\u620f\u5b58\u6863", 62, image_04,
                image_05);
        int dx = font.getHeight() + 5;
        // The sample timestamp is only used to size the slot boxes. The width is its text width
        // plus 30 px, replaced by 240 when it reaches the 270 px panel width.
        String tempStr = "2010-10-10-10:10:10";
        int w = font.stringWidth(tempStr) + 30;
        if (w >= 270) {
            w = 240;
        }
        int containerHeight = 270;
        // Two rows are always drawn, and a row with no saved name gets a numbered placeholder
        // label. The vertical offset centres the rows as if there were three of them.
        for (int i = 0; i < 2; i++) {
            String dataStr;
            if (i < c_namevc.size()) {
                String str = (String) c_namevc
                        .elementAt(i);
                dataStr = str;
            } else {
                dataStr = "\u65b0\u5b58\u6863" + (i + 1);
            }
            ScreenDrawer.canvasGraphics.setColor(0);
            ScreenDrawer.canvasGraphics.fillRoundRect(25
                    + ((containerHeight - w) >> 1), 62
                    + ((shopHeight - (dx * 3)) >> 1) + i * dx, w,
                    font.getHeight(), 10, 10);
            // The per-row clip keeps a long name inside its rounded box.
            ScreenDrawer.setClipRect(25 + ((containerHeight - w) >> 1),
                    62 + ((shopHeight - (dx * 3)) >> 1) + i
                            * dx, w, font.getHeight());
            ScreenDrawer.canvasGraphics.setColor(16777215);
            ScreenDrawer.drawTextCentered(dataStr,
                    160, 62
                            + ((shopHeight - (dx * 3)) >> 1) + i
                            * dx, 17);
            ScreenDrawer.resetClip();
            if (slotIndex == i) {
                ScreenDrawer.canvasGraphics.setColor(16776960);
                ScreenDrawer.canvasGraphics.drawRoundRect(25
                        + ((containerHeight - w) >> 1), 62
                        + ((shopHeight - (dx * 3)) >> 1) + i * dx, w,
                        font.getHeight(), 10, 10);
            }
        }
        ScreenDrawer.resetClip();
        ScreenDrawer.drawBottomBanner("\u786e\u5b9a", true, image_02,
                image_05);
        ScreenDrawer.drawBottomBanner("\u8fd4\u56de", false, image_02,
                image_05);
    }

    private void drawLoadSlots() {
        if (image_02 == null) {
            image_02 = ScreenDrawer
                    .loadImage("/ui/ui_004.png");
        }
        if (image_05 == null) {
            image_05 = ScreenDrawer
                    .loadImage("/ui/ui_003.png");
        }
        if (image_04 == null) {
            image_04 = ScreenDrawer
                    .loadImage("/ui/ui_002.png");
        }
        if (man == null) {
            man = ScreenDrawer
                    .loadImage("/ui/ui_001.png");
        }
        int shopHeight = 235;
        ScreenDrawer.setClipRect(25, 62, 270, shopHeight);
        ScreenDrawer.drawFramedPanel(
                25,
                62,
                270,
                shopHeight,
                0, man);
        ScreenDrawer.drawHeaderTextAt("\u8bfb\u53d6\u5b58\u6863", 62, image_04,
                image_05);
        int dx = font.getHeight() + 5;
        String tempStr = "2010-10-10-10:10:10";
        int w = font.stringWidth(tempStr) + 30;
        if (w > 270) {
            w = 240;
        }
        int containerHeight = 270;
        // Only existing names are listed, so c_namevc must be non-null, and an empty list draws no
        // rows. The text clip is inset 2 px from each side of the box.
        for (int i = 0; i < c_namevc.size(); i++) {
            String str = (String) c_namevc
                    .elementAt(i);
            String dataStr = str;
            ScreenDrawer.canvasGraphics.setColor(0);
            ScreenDrawer.canvasGraphics.fillRoundRect(25
                    + ((containerHeight - w) >> 1), 62
                    + ((shopHeight - (dx * 3)) >> 1) + i * dx, w,
                    font.getHeight(), 10, 10);
            ScreenDrawer.setClipRect(25 + ((containerHeight - w) >> 1) + 2,
                    62 + ((shopHeight - (dx * 3)) >> 1) + i
                            * dx, w - 4, font.getHeight());
            ScreenDrawer.canvasGraphics.setColor(16777215);
            ScreenDrawer.drawTextCentered(dataStr,
                    160, 62
                            + ((shopHeight - (dx * 3)) >> 1) + i
                            * dx, 17);
            ScreenDrawer.resetClip();
            if (slotIndex == i) {
                ScreenDrawer.canvasGraphics.setColor(16776960);
                ScreenDrawer.canvasGraphics.drawRoundRect(25
                        + ((containerHeight - w) >> 1), 62
                        + ((shopHeight - (dx * 3)) >> 1) + i * dx, w,
                        font.getHeight(), 10, 10);
            }
        }
        ScreenDrawer.resetClip();
        ScreenDrawer.drawBottomBanner("\u786e\u5b9a", true, image_02,
                image_05);
        ScreenDrawer.drawBottomBanner("\u8fd4\u56de", false, image_02,
                image_05);
    }

    public final void addCityMessage(String key, String value) {
        cityTable.put(key, value);
    }

    private void drawWorldMap() {
        ScreenDrawer.fillScreen(0);
        if (map == null) {
            map = ScreenDrawer
                    .loadImage("/ui/map.png");
        }
        if (city == null) {
            city = ScreenDrawer
                    .loadImage("/ui/mapName.png");
        }
        // The map is centred in a 320 by 360 area and then drawn 10 px lower. City cells are
        // placed at cityPositions offsets from the unshifted corner.
        int x = (320 - this.map.getWidth()) >> 1;
        int y = (360 - this.map.getHeight()) >> 1;
        ScreenDrawer.drawImageAt(this.map, x, y + 10);
        for (int i = 0; i < GameManager.c_name.length; i++) {
            // The selected city first gets cell 6, then its own cell from column 4 of
            // cityPositions is drawn on top of it. Each row of cityPositions therefore needs at
            // least five entries, and there must be one row per entry of c_name.
            if (cityIndex == i) {
                ScreenDrawer.drawImageCell(city, x
                        + GameManager.cityPositions[i][0],
                        y + GameManager.cityPositions[i][1],
                        GameManager.mapIndex, GameManager.mapSpeed, 6, 0);
            }
            ScreenDrawer.drawImageCell(city, x
                    + GameManager.cityPositions[i][0],
                    y + GameManager.cityPositions[i][1],
                    GameManager.mapIndex, GameManager.mapSpeed, GameManager.cityPositions[i][4], 0);
        }
    }

    private void releaseMapImages() {
        map = null;
        city = null;
    }

    private void drawHeroStatus() {
        if (this.man == null) {
            this.man = ScreenDrawer
                    .loadImage("/ui/ui_001.png");
        }
        if (this.image_04 == null) {
            this.image_04 = ScreenDrawer
                    .loadImage("/ui/ui_002.png");
        }
        if (this.image_05 == null) {
            this.image_05 = ScreenDrawer
                    .loadImage("/ui/ui_003.png");
        }
        if (this.image_02 == null) {
            this.image_02 = ScreenDrawer
                    .loadImage("/ui/ui_004.png");
        }
        if (this.image_01 == null) {
            this.image_01 = ScreenDrawer
                    .loadImage("/ui/ui_005.png");
        }
        if (this._image6 == null) {
            this._image6 = ScreenDrawer
                    .loadImage("/ui/fight_006.png");
        }
        // The portrait is loaded once and reused until face is set back to null. Only heroId 0 to
        // 3 load one, and face.getWidth() below needs it, so the shown hero's id must be in that
        // range.
        if (this.face == null) {
            Hero tempWalker = (Hero) this.heroes
                    .elementAt(isBattleMode);
            if (tempWalker.heroId == 0) {
                this.face = ScreenDrawer
                        .loadImage("/role/role1.png");
            } else if (tempWalker.heroId == 1) {
                this.face = ScreenDrawer
                        .loadImage("/role/role2.png");
            } else if (tempWalker.heroId == 2) {
                this.face = ScreenDrawer
                        .loadImage("/role/role3.png");
            } else if (tempWalker.heroId == 3) {
                this.face = ScreenDrawer
                        .loadImage("/role/role4.png");
            }
        }
        int worldUITop = 62;
        int worldUIHeight = 235;
        ScreenDrawer.drawFramedPanel(50, worldUITop, 220, worldUIHeight,
                0, this.man);
        ScreenDrawer.drawHeaderTextAt("\u72b6\u6001", worldUITop,
                this.image_04, this.image_05);
        int left;
        int top = left = 120;
        // isBattleMode is used as the index of the hero shown on this panel.
        String name = ((Hero) this.heroes
                .elementAt(isBattleMode)).name
                + ((Hero) this.heroes
                        .elementAt(isBattleMode)).playerData.level
                + "\u7ea7";
        ScreenDrawer
                .drawGlyphText(
                        this.image_05,
                        50
                                + ((220 - name.length() * 14) >> 1),
                        96, name);
        int w = 1;
        ScreenDrawer.drawImageCell(this.image_01, 65,
                left
                        + ((99 - this.image_01.getHeight()) / 2), 2,
                w, 0, 0);
        ScreenDrawer.drawImageAt(this.face,
                65 + this.image_01.getWidth() / 2, top
                        + ((99 - this.face.getHeight()) / 2));
        ScreenDrawer.drawImageCell(this.image_01, 65
                + this.image_01.getWidth() / 2
                + this.face.getWidth(), left
                + ((99 - this.image_01.getHeight()) / 2), 2,
                w, 1, 0);
        int x = 65
                + this.image_01.getWidth() / 2
                + this.face.getWidth()
                + this.image_01.getWidth() / 2;
        String[] str = { "\u751f\u547d", "\u7cbe\u529b", "\u7ecf\u9a8c", };
        int[] color = { 0xff0000, 0x0058ff, 0xc2ff00, };
        for (int i = 0; i < str.length; i++) {
            ScreenDrawer.drawGlyphText(this.image_05, x, left + i
                    * 33, str[i]);
            ScreenDrawer.canvasGraphics.setColor(16777215);
            ScreenDrawer.fillRect(x + str[i].length() * 14 + 5, left + i
                    * 33 + 2, 65, 12);
            ScreenDrawer.canvasGraphics.setColor(color[i]);
            int p = 0;
            if (i == 1) {
                // Bar length is 65 * value / maximum. The multiplication comes first so integer
                // division keeps precision: 30 hp of 120 gives 65 * 30 / 120 = 16 px. curHPNum,
                // curManaNum and fighterNum must be non-zero, because integer division by zero
                // throws. The fill is not clamped, so a value above its maximum draws past the 65
                // px frame.
                p = 65 * ((Hero) this.heroes
                        .elementAt(isBattleMode)).playerData.mp
                        / this.curManaNum;
            } else if (i == 0) {
                p = 65 * ((Hero) this.heroes
                        .elementAt(isBattleMode)).playerData.hp
                        / this.curHPNum;
            } else if (i == 2) {
                p = 65 * ((Hero) this.heroes
                        .elementAt(isBattleMode)).playerData.exp
                        / this.fighterNum;
            }
            ScreenDrawer.fillRect(x + str[i].length() * 14 + 5, left + i
                    * 33 + 2, p, 12);
            ScreenDrawer.canvasGraphics.setColor(16365056);
            ScreenDrawer.drawRectOutline(x + str[i].length() * 14 + 5, left + i
                    * 33 + 2, 65, 12);
            String string = "";
            if (i == 0) {
                string = ((Hero) this.heroes
                        .elementAt(isBattleMode)).playerData.hp
                        + "/" + this.curHPNum;
            } else if (i == 1) {
                string = ((Hero) this.heroes
                        .elementAt(isBattleMode)).playerData.mp
                        + "/" + this.curManaNum;
            } else if (i == 2) {
                string = ((Hero) this.heroes
                        .elementAt(isBattleMode)).playerData.exp
                        + "/" + this.fighterNum;
            }
            ScreenDrawer.drawLetters(this._image6, x + 5, left + i
                    * 33 + 16, string);
        }

        // The gold line sits 16 px above the bottom bar, inside the 235 px panel.
        int gy = worldUITop
                + worldUIHeight - GameManager.bottomBarHeight
                - 16;
        String guizi = "\u91d1\u94b1  ";
        ScreenDrawer
                .drawGlyphText(
                        this.image_05,
                        160
                                - ((guizi.length() * 14) / 2),
                        gy, guizi);
        String guizistr = "" + ZhouYuMID.instance.zhouyu.playerData.gold;
        // The digits start 28 + 3 px after the label's left edge, just past its first two 14 px
        // glyphs. The label's two trailing spaces leave that room. The digits are centred
        // vertically on the 14 px glyph row.
        ScreenDrawer.drawLetters(
                _image6,
                160
                        - ((guizi.length() * 14) / 2)
                        + 28 + 3,
                gy
                        + ((14 - _image6
                                .getHeight()) / 2),
                guizistr);
        ScreenDrawer.drawBottomBanner("\u8be6\u7ec6", true, image_02,
                image_05);
        ScreenDrawer.drawBottomBanner("\u8fd4\u56de", false, image_02,
                image_05);
    }

}
