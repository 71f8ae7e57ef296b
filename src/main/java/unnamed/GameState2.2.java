package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * 游戏界面状态类 - 负责装备、背包、物品详情等界面的绘制
 */
public final class GameState2 extends BaseScreen
{
  
  
  // ===== 界面绘制相关缓存图像 =====
  
  private Image backgroundImage;
  
  /** 角色立绘图像 */
  private Image roleImage = null;
  
  /** 物品图标图像 */
  private Image itemIcon = null;
  
  /** 按钮图像 */
  private Image buttonImage;
  
  /** 主面板图像 */
  private Image panelImage;
  
  /** 字体图像：用于绘制文本 */
  private Image fontImage;
  
  /** 标题图像：用于绘制标题栏 */
  private Image titleImage;
  
  /** 箭头图像 */
  private Image arrowImage;
  
  /** 属性框图像 */
  private Image frameImage;
  
  /** 头部图像 */
  private Image headerImage;
  
  /** 槽位图像 */
  private Image slotImage;
  
  /** 数值文字图像 */
  private Image barImage;
  
  // ===== 通用状态变量 =====
  
  /** 英雄列表 */
  private Vector heroes = new Vector();
  
  /** 当前选中英雄索引 */
  private int heroIndex = 0;
  
  /** 游标2 */
  private int cursor2 = 0;
  
  /** 文本偏移量：用于提示文字滚动 */
  private int textOffset = 0;
  
  /** 文本滚动量：用于物品描述滚动 */
  private int textScroll = 0;
  
  /** 物品列表：显示当前选中类型的物品 */
  private Vector doorList = new Vector();
  
  /** 装备槽位选择：当前选中的装备槽位 */
  private int equipSlot = 0;
  
  /** 装备游标：当前选中的装备索引 */
  private int equipCursor = 0;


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
        // Images load lazily into shared fields, so each screen loads only what it draws and
        // reuses whatever another screen already loaded.
        if (fontImage == null) fontImage = ScreenDrawer.loadImage("/ui/ui_003.png");
        if (titleImage == null) titleImage = ScreenDrawer.loadImage("/ui/ui_002.png");
        if (panelImage == null) panelImage = ScreenDrawer.loadImage("/ui/ui_001.png");
        if (slotImage == null) slotImage = ScreenDrawer.loadImage("/ui/ui_008.png");
        if (arrowImage == null) arrowImage = ScreenDrawer.loadImage("/ui/ui_005.png");
        if (frameImage == null) frameImage = ScreenDrawer.loadImage("/ui/ui_006.png");
        if (barImage == null) barImage = ScreenDrawer.loadImage("/ui/fight_006.png");
        if (itemIcon == null) itemIcon = ScreenDrawer.loadImage("/ui/packageImg.png");

        // 获取当前选中英雄数据
        Hero h = (Hero) heroes.elementAt(heroIndex);

        // 加载角色立绘
        if (roleImage == null) {
            // The portrait is picked only while roleImage is null, so switching heroes shows a
            // different portrait only after roleImage is cleared. A roleId outside 0–3 leaves it
            // null, and the getWidth calls below then throw.
            if (h.roleId == 0) roleImage = ScreenDrawer.loadImage("/role/role1.png");
            else if (h.roleId == 1) roleImage = ScreenDrawer.loadImage("/role/role2.png");
            else if (h.roleId == 2) roleImage = ScreenDrawer.loadImage("/role/role3.png");
            else if (h.roleId == 3) roleImage = ScreenDrawer.loadImage("/role/role4.png");
        }

        // 绘制主面板
        ScreenDrawer.setClipRect(50, 62, 220, 235);
        // The clip is set to the panel rectangle first so everything drawn before resetClip stays
        // inside it.
        ScreenDrawer.drawFramedPanel(50, 62, 220, 235, 0, panelImage);

        // 绘制标题"装备"
        ScreenDrawer.drawHeaderTextAt("\u88c5\u5907", 62, titleImage, fontImage);

        // ===== 绘制装备区域：5个槽位 =====
        int slotWidth = slotImage.getWidth();
        int slotHeight = slotImage.getHeight();
        // 计算布局：左侧槽位、中间角色立绘（含两侧箭头）、右侧槽位
        int gap = (220 - slotWidth * 2 - roleImage.getWidth() - arrowImage.getWidth()) / 4;
        int leftSlotX = 50 + gap;
        // Mirrors leftSlotX from the panel's right edge at x 270.
        int rightSlotX = 50 + (220 - slotImage.getWidth() - gap);

        // wd starts null, so row 0 shows the slot name when slot 0 is empty. The right-hand slots
        // later reuse the same variable.
        DataRef wd = null;
        // 遍历绘制3排装备槽位
        for (int i = 0; i < 3; i++) {
            // `220 - slotWidth >> 1` parses as (220 - slotWidth) >> 1 because subtraction binds
            // tighter than shift. The icon offsets work the same way and centre one cell of the
            // icon sheet (width / cellSize by height / cellPadding) in the slot.
            if (i == 0) {
                // 第一排：单个槽位（居中）
                ScreenDrawer.drawImageAt(slotImage, 50 + (220 - slotWidth >> 1), 87);
                // 高亮显示当前选中的装备槽
                if (equipSlot == 0) {
                    // 16711680 is 0xFF0000 (red), the colour of every selection outline.
                    ScreenDrawer.canvasGraphics.setColor(16711680);
                    ScreenDrawer.drawRectOutline(50 + (220 - slotWidth >> 1), 87, slotWidth, slotHeight);
                }
                // 绘制已穿戴的装备或空槽名称
                if (h.equipment[0] != null) wd = h.equipment[0];
                if (wd != null) {
                    ScreenDrawer.drawImageCell(itemIcon, 50 + (220 - slotWidth >> 1) + (slotWidth - itemIcon.getWidth() / GameConstants.cellSize >> 1), 87 + (slotHeight - itemIcon.getHeight() / GameConstants.cellPadding >> 1), GameConstants.cellSize, GameConstants.cellPadding, wd.getValueS(), 0);
                } else {
                    ScreenDrawer.drawGlyphText(fontImage, 50 + (220 - slotWidth >> 1) + (slotWidth - 14) / 2, 87 + (slotHeight - 14) / 2, GameConstants.equipSlots[0]);
                }
            } else {
                // 第二、三排：左右各一个槽位
                // 左侧槽位
                ScreenDrawer.drawImageAt(slotImage, leftSlotX, 87 + i * (slotHeight + 6));
                // 高亮显示当前选中的装备槽
                if (equipSlot == (i << 1) - 1) {
                    ScreenDrawer.canvasGraphics.setColor(16711680);
                    ScreenDrawer.drawRectOutline(leftSlotX, 87 + i * (slotHeight + 6), slotWidth, slotHeight);
                }
                // 绘制已穿戴的装备或空槽名称
                DataRef baDri;
                if ((baDri = h.equipment[(i << 1) - 1]) != null) {
                    ScreenDrawer.drawImageCell(itemIcon, leftSlotX + (slotWidth - itemIcon.getWidth() / GameConstants.cellSize >> 1), 87 + i * (slotHeight + 6) + (slotHeight - itemIcon.getHeight() / GameConstants.cellPadding >> 1), GameConstants.cellSize, GameConstants.cellPadding, baDri.getValueS(), 0);
                } else {
                    ScreenDrawer.drawGlyphText(fontImage, leftSlotX + (slotWidth - 14) / 2, 87 + i * (slotHeight + 6) + (slotHeight - 14) / 2, GameConstants.equipSlots[(i << 1) - 1]);
                }  
                
                // 右侧槽位
                ScreenDrawer.drawImageAt(slotImage, rightSlotX, 87 + i * (slotHeight + 6));
                // 高亮显示当前选中的装备槽
                if (equipSlot == i << 1) {
                    ScreenDrawer.canvasGraphics.setColor(16711680);
                    ScreenDrawer.drawRectOutline(rightSlotX, 87 + i * (slotHeight + 6), slotWidth, slotHeight);
                }
                // 绘制已穿戴的装备或空槽名称
                if ((wd = h.equipment[i << 1]) != null) {
                    ScreenDrawer.drawImageCell(itemIcon, rightSlotX + (slotWidth - itemIcon.getWidth() / GameConstants.cellSize >> 1), 87 + i * (slotHeight + 6) + (slotHeight - itemIcon.getHeight() / GameConstants.cellPadding >> 1), GameConstants.cellSize, GameConstants.cellPadding, wd.getValueS(), 0);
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
        int fx = 87 + slotHeight + 2 + (roleImage.getHeight() > slotHeight * 2 + 6 ? roleImage.getHeight() : slotHeight * 2 + 6);
        // 属性框尺寸
        int frameWidth = frameImage.getWidth() >> 1;
        int frameHeight = frameImage.getHeight();
        // 计算属性框布局参数
        int hgap2 = (220 - (frameWidth * 2)) / 3;  // 水平间距
        // Leaves room for four frame heights although only three rows are drawn; the fourth band
        // holds the scrolling hint. With fx 200 and frame height 20, the gap is (235 - 138 - 80) /
        // 4 = 4, and the hint starts at 200 + 3 * 24 = 272.
        int vgap2 = (235 - (fx - 62) - (frameHeight << 2)) / 4;  // 垂直间距
        int startX2 = hgap2 + 50;

        // 绘制每行属性（共3行，每行左右各1个属性）
        for (int i = 0; i < 3; i++) {
            // frameImage holds two frames side by side and frame 0 is drawn, which is why
            // frameWidth is half the image width.
            ScreenDrawer.drawImageCell(frameImage, startX2, fx + i * (frameHeight + vgap2), 2, 1, 0, 0);
            String ats = "";
            // The left column shows attributes 0, 2 and 4 and the right column shows 1, 3 and 5,
            // so attributeNames needs 6 entries.
            if (i << 1 == 0) {
                ats = new StringBuffer().append(h.attributes.firstAttribute).append("").toString();
            } else if (i << 1 == 2) {
                ats = new StringBuffer().append(h.attributes.thirdAttribute).append("").toString();
            } else if (i << 1 == 4) {
                ats = new StringBuffer().append(h.attributes.fifthAttribute).append("").toString();
            } 
            
            String s2 = new StringBuffer().append(GameConstants.attributeNames[i << 1]).append("").toString();
            // Centres the label and the value together in one frame cell, at 14 pixels per label
            // glyph and limitE pixels per value character. With a cell of 100, a 2-glyph label and
            // "120" at limitE 8, the indent is (100 - 28 - 24) / 2 = 24. A wider pair gives a
            // negative indent and starts left of the cell.
            int ind = (frameWidth - s2.length() * 14 - ats.length() * GameConstants.limitE) / 2;
                
            ScreenDrawer.drawGlyphText(fontImage, startX2 + ind, fx + i * (frameHeight + vgap2) + (frameHeight - 14) / 2, s2);
            ScreenDrawer.drawLetters(barImage, startX2 + ind + s2.length() * 14, fx + i * (frameHeight + vgap2) + (frameHeight - GameConstants.limitF) / 2, ats);
            
            // 右侧属性框同样处理
            ScreenDrawer.drawImageCell(frameImage, startX2 + frameWidth + hgap2, fx + i * (frameHeight + vgap2), 2, 1, 0, 0);
                
            if ((i << 1) + 1 == 1) {
                ats = new StringBuffer().append(h.attributes.secondAttribute).append("").toString();
            } else if ((i << 1) + 1 == 3) {
                ats = new StringBuffer().append(h.attributes.fourthAttribute).append("").toString();
            } else if ((i << 1) + 1 == 5) {
                ats = new StringBuffer().append(h.attributes.sixthAttribute).append("").toString();
            }
  
            String s2r = new StringBuffer().append(GameConstants.attributeNames[(i << 1) + 1]).append("").toString();
            int indR = (frameWidth - s2r.length() * 14 - ats.length() * GameConstants.limitE) / 2;
            
            ScreenDrawer.drawGlyphText(fontImage, startX2 + frameWidth + hgap2 + indR, fx + i * (frameHeight + vgap2) + (frameHeight - 14) / 2, s2r);
            ScreenDrawer.drawLetters(barImage, startX2 + frameWidth + hgap2 + indR + s2r.length() * 14, fx + i * (frameHeight + vgap2) + (frameHeight - GameConstants.limitF) / 2, ats);
        }
        
        // 滚动提示信息
        ScreenDrawer.setClipRect(70, fx + 3 * (vgap2 + frameHeight), 180, 235 - (fx + 3 * (vgap2 + frameHeight) - 62));
        ScreenDrawer.drawText("0\u952e\u5207\u6362\u4eba\u7269,*\u952e\u4e00\u952e\u6362\u88c5", 70 - textOffset, fx + 3 * (vgap2 + frameHeight));
        // The hint moves 2 pixels per draw. Once the offset passes the full string width, the text
        // has left the clipped area and restarts at x 70.
        textOffset += 2;
        if (textOffset > font.stringWidth("0\u952e\u5207\u6362\u4eba\u7269,*\u952e\u4e00\u952e\u6362\u88c5")) {
            textOffset = 0;
        } 
        
        // 底部按钮
        ScreenDrawer.resetClip();
        // The clip is reset first so the banners, which lie outside the panel clip, are not cut
        // off.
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
    int lineWidth = panelImage.getWidth() / GameConstants.limitB;
    int lineHeight = panelImage.getHeight() / GameConstants.limitC;
    // Divider tiles span x 62 to 258, and a tile that would pass the limit is pinned to end
    // exactly at 258. With lineWidth 30 there are 7 tiles: tiles 0–5 start at 62 to 212, and tile
    // 6 is pinned at 228, overlapping its neighbour.
    int cellCount = 196 / lineWidth + 1;  // 分隔线单元数量
    // 绘制格子区域上方的分隔线
    for (int i = 0; i < cellCount; i++) {
      if (12 + i * lineWidth > 196 - lineWidth) {
        // 超出部分贴齐右边缘
        ScreenDrawer.drawImageCell(panelImage, 258 - lineWidth, gridStartY - lineHeight, GameConstants.limitB, GameConstants.limitC, 4, 0);
      } else {
        ScreenDrawer.drawImageCell(panelImage, 62 + i * lineWidth, gridStartY - lineHeight, GameConstants.limitB, GameConstants.limitC, 4, 0);
      }
    }

    // ===== 绘制物品图标 =====
    int itemCellW = slotImage.getWidth();   // 物品格子宽度
    int itemCellH = slotImage.getHeight();  // 物品格子高度
    // A 40-pixel slot gives 180 / 50 = 3 columns. A slot wider than 170 pixels gives 0 columns,
    // and the division on the next line then fails.
    int colsPerRow = 180 / (itemCellW + 10);  // 每行格子数
    // Rounds the cursor down to the first index of its two-row page. With 3 columns a page holds 6
    // items, so cursor 7 gives offset 6.
    int rowOffset = equipCursor / (colsPerRow * 2) * (colsPerRow * 2);  // 当前页起始索引

    // 遍历绘制2行格子
    for (int row = 0; row < 2; row++) {
      for (int col = 0; col < colsPerRow; col++) {
        // 绘制格子边框
        ScreenDrawer.drawImageAt(slotImage, 65 + col * (itemCellW + 10), gridStartY + 10 + row * (itemCellH + 10));
        // 绘制物品图标
        if (doorList.size() > 0 && rowOffset + (row * colsPerRow + col) <= doorList.size() - 1 && row * colsPerRow + col <= colsPerRow * 2 - 1) {
          DataRef da = (DataRef) doorList.elementAt(rowOffset + row * colsPerRow + col);
          int itemIndex = da.getValueS();
          ScreenDrawer.drawImageCell(itemIcon, 65 + col * (10 + itemCellW) + (itemCellW - itemIcon.getWidth() / GameConstants.cellSize >> 1), gridStartY + 10 + row * (itemCellH + 10) + (itemCellH - itemIcon.getHeight() / GameConstants.cellPadding >> 1), GameConstants.cellSize, GameConstants.cellPadding, itemIndex, 0);

          // 高亮显示当前选中的物品
          if (equipCursor == rowOffset + (row * colsPerRow + col)) {
            ScreenDrawer.canvasGraphics.setColor(16711680);
            ScreenDrawer.drawRectOutline(65 + col * (itemCellW + 10), gridStartY + 10 + row * (itemCellH + 10), itemCellW, itemCellH);
          }
        }
      }
    }

    // ===== 绘制滚动条 =====
    int scrollBarX = 255 - (GameConstants.limitD << 1);
    int scrollBarY = gridStartY + 2;
    int scrollBarHeight = 2 * (itemCellH + 10);
    // Rounds up, so 7 items in 3 columns make 3 rows.
    int totalRows = doorList.size() / colsPerRow + (doorList.size() % colsPerRow > 0 ? 1 : 0);
    int cursorRow = equipCursor / colsPerRow + (equipCursor % colsPerRow > 0 ? 1 : 0);
    ScreenDrawer.drawProgressBar(scrollBarX, scrollBarY, GameConstants.limitD, scrollBarHeight, totalRows * (itemCellH + 10), 16777215, 16776960, 0, cursorRow, totalRows);
      
      
    // ===== 绘制物品描述区域 =====
    int descStartY = gridStartY + (itemCellH + 10) * 2 + 10;
    // 绘制描述区域上方的分隔线
    for (int i = 0; i < cellCount; i++) {
      if (12 + i * lineWidth > 196 - lineWidth) {
        ScreenDrawer.drawImageCell(panelImage, 258 - lineWidth, descStartY - lineHeight, GameConstants.limitB, GameConstants.limitC, 4, 0);
      } else {
        ScreenDrawer.drawImageCell(panelImage, 62 + i * lineWidth, descStartY - lineHeight, GameConstants.limitB, GameConstants.limitC, 4, 0);
      }
    }
    // 绘制物品详细描述
    if (doorList != null && doorList.size() > 0 && equipCursor >= 0 && (DataRef) doorList.elementAt(equipCursor) != null) {
      int textStartY = descStartY;
      // The clip height shows exactly three lines, and lines scrolled above or below it are
      // hidden.
      ScreenDrawer.setClipRect(65, textStartY, 190, 3 * font.getHeight());
      ScreenDrawer.canvasGraphics.setColor(16777215);
      DataRef selectedItem = (DataRef) doorList.elementAt(equipCursor);
      StringBuffer textBuilder = new StringBuffer();
      // 构建描述文本：名称、数量、等级、描述
      textBuilder.append(new StringBuffer().append(selectedItem.getName()).append("  x").append(selectedItem.getState()).append("  ").append(selectedItem.getValueT()).append("\u7ea7").append("\n").toString()); 
      textBuilder.append(selectedItem.getSubtitle());
      
      // 自动换行并处理滚动
      Vector wrappedText = ScreenDrawer.wrapLines(textBuilder.toString(), '\n', GameConstants.defaultLevel * font.stringWidth("\u8279"));
      // Scrolls only when the text needs more than the 3 visible lines. It moves 2 pixels per draw
      // until it has travelled (lines - 3) line heights, then jumps back to the top. Text that
      // fits is reset to 0, so a shorter item never keeps an old offset.
      if (wrappedText.size() > 3) {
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
        // textScroll shifts every line up by the same amount.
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
    DataRef selectedItem = (DataRef) doorList.elementAt(equipCursor);
    // The item is used without a null check, so doorList must hold a non-null entry at equipCursor
    // whenever this screen is drawn.
    ScreenDrawer.canvasGraphics.setColor(16776960);  // 黄色
    // Anchor 17 is HCENTER | TOP, so the name is centred horizontally on x 160.
    ScreenDrawer.drawTextCentered(selectedItem.getName(), 160, 97, 17);
      
    // ===== 绘制详细描述 =====
    int textStartY = 97 + (font.getHeight() + 10);
    ScreenDrawer.canvasGraphics.setColor(16777215);  // 白色
    StringBuffer detailText = new StringBuffer();
    // 构建描述文本：名称、数量、等级、描述
    detailText.append(new StringBuffer().append(selectedItem.getName()).append("  x").append(selectedItem.getState()).append("  ").append(selectedItem.getValueT()).append("\u7ea7").append("\n").toString());
    detailText.append(selectedItem.getSubtitle());
      
    // 自动换行并居中绘制
    String detailString = detailText.toString();
    // The wrap width is defaultLevel times the width of one sample glyph. Each line is centred on
    // x 160, the middle of the panel (50 + 220 / 2).
    Vector textLines = ScreenDrawer.wrapLines(detailString, '\n', GameConstants.defaultLevel * font.stringWidth("\u8349"));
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
    // equipment[equipSlot] is used without a null check, so this screen needs a filled slot.
    ScreenDrawer.canvasGraphics.setColor(16776960);  // 黄色
    ScreenDrawer.drawTextCentered(selectedItem.getName(), 160, 97, 17);
      
    // ===== 绘制详细描述 =====
    int textStartY = 97 + (font.getHeight() + 10);
    ScreenDrawer.canvasGraphics.setColor(16777215);  // 白色
    StringBuffer detailText = new StringBuffer();
    detailText.append(new StringBuffer().append(selectedItem.getName()).append("  x").append(selectedItem.getState()).append(" ").append(selectedItem.getValueT()).append("\u7ea7").append("\n").toString());
    detailText.append(selectedItem.getSubtitle());
    
    String detailString = detailText.toString();
    Vector textLines = ScreenDrawer.wrapLines(detailString, '\n', GameConstants.defaultLevel * font.stringWidth("\u8349"));
    for (int i = 0; i < textLines.size(); i++) {
      String line = (String) textLines.elementAt(i);
      ScreenDrawer.drawTextCentered(line, 160, textStartY + i * font.getHeight(), 17);
    }
    
    // 底部按钮：卸下 / 返回
    ScreenDrawer.resetClip();
    ScreenDrawer.drawBottomBanner("\u5378\u4e0b", true, buttonImage, fontImage);
    ScreenDrawer.drawBottomBanner("\u8fd4\u56de", false, buttonImage, fontImage);
  }
}
