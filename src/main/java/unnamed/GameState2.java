package unnamed;

import com.handinfo.zhou.mid.ZhouYuMID;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class GameState2 extends BaseScreen{
	public static GameState2 instance;
	private boolean exitRequested=false;
	private Vector clickables=new Vector();
	private Vector currentList=new Vector();
	private int cursor2=0;
	private Image flashTitle;
	private int flashX=0;
	private int textY=0;
	private Hashtable animCache=new Hashtable();
	private int counter=0;
	private Vector heroes=new Vector();
	private int menuCursor=0;
	private int textScroll=0;//物品说明的滚动偏移
	private Image panelImage,titleImage,fontImage,buttonImage,arrowImage,frameImage;
	private Image headerImage;
	private Image slotImage;
	private Image barImage;
	private Image itemIcon=null;
	private int scrollOffset=0;
	private int itemIndex2=0;
	private Image cancelImage;
	private Image buttonImage2;
	private Image overlayImage;
	public static int screenState=0;
	private Image backgroundImage=null;
	private long bubbleDuration=0L;
	public static Vector globalList=new Vector();
	public static Vector defaultList=new Vector();
	public static Vector parallelList=new Vector();
	public static Vector genericList=new Vector();
	private static Vector objectList=new Vector();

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
        // Tabs share the 290px row with equal gaps on both ends and between them, e.g. two 60px
        // tabs give (290 - 120) / 3 = 56px per gap.
        int tabGap = (290 - tabWidth * GameConstants.buySell.length) / (GameConstants.buySell.length + 1);
        for (int tab = 0, tabCount = GameConstants.buySell.length; tab < tabCount; ++tab) {
            // The header image holds two cells side by side; cell 1 marks the selected tab, cell 0
            // the others.
            if (tab == scrollOffset) {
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
        int borderCellWidth = panelImage.getWidth() / GameConstants.limitB;
        int borderCellHeight = panelImage.getHeight() / GameConstants.limitC;
        int borderCount = 296 / borderCellWidth + 1;
        int gridY = tabHeight + 25 + 10;
        for (int cell = 0; cell < borderCount; ++cell) {
            // The last border cell would run past the right edge, so it is pinned to end at x =
            // 308. With 20px cells, 15 cells are drawn and the 15th sits at 288 instead of 292.
            if (12 + cell * borderCellWidth > 296 - borderCellWidth) {
                ScreenDrawer.drawImageCell(panelImage,
                        308 - borderCellWidth, gridY - borderCellHeight,
                        GameConstants.limitB, GameConstants.limitC, 4, 0);
            } else {
                ScreenDrawer.drawImageCell(panelImage,
                        12 + cell * borderCellWidth, gridY - borderCellHeight,
                        GameConstants.limitB, GameConstants.limitC, 4, 0);
            }
        }
        // 绘制物品
        int slotWidth = slotImage.getWidth();
        int slotHeight = slotImage.getHeight();
        // Five slot columns leave six gaps across the 290px row.
        int slotGap = (290 - slotWidth * 5 - GameConstants.limitD) / 6;
        // Items are paged in blocks of 25 (a 5x5 grid). itemIndex2 = 37 gives pageStart 25, so
        // slots show items 25 to 49.
        int pageStart = itemIndex2 / 25 * 25;
        gridY += 5;
        for (int row = 0; row < 5; ++row) {
            for (int col = 0; col < 5; ++col) {
                int index = row * 5 + col + pageStart;
                ScreenDrawer.drawImageAt(slotImage, 20 + col
                        * (slotWidth + slotGap), gridY + row * (slotHeight + 5));
                // Slots past the end of the list are drawn empty.
                if (index <= currentList.size() - 1) {
                    Item item = (Item) currentList.elementAt(index);
                    ScreenDrawer.drawImageCell(itemIcon, 20 + col
                            * (slotWidth + slotGap)
                            + (slotWidth - itemIcon.getWidth() / GameConstants.cellSize >> 1),
                            gridY
                                    + row
                                    * (slotHeight + 5)
                                    + (slotHeight
                                    - itemIcon.getHeight() / GameConstants.cellPadding >> 1),
                            GameConstants.cellSize, GameConstants.cellPadding, item.getIconIndex(),
                            0);
                    if (index == itemIndex2) {
                        ScreenDrawer.canvasGraphics.setColor(16711680);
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
                        GameConstants.limitB, GameConstants.limitC, 4, 0);
            } else {
                ScreenDrawer.drawImageCell(panelImage,
                        12 + cell * borderCellWidth, gridY + 5*(slotHeight + 5) + 5 - borderCellHeight,
                        GameConstants.limitB, GameConstants.limitC, 4, 0);
            }
        }
        if (currentList != null && currentList.size() > 0) {
            if (itemIndex2 >= 0 && itemIndex2 < currentList.size()) {
                int textTop = gridY + 5*(slotHeight + 5) + 5;
                // Only three text lines are visible; anything below is hidden by this clip.
                ScreenDrawer.setClipRect( 15, textTop, 290, 3*font.getHeight());
                Item item = (Item) currentList.elementAt(itemIndex2);
                StringBuffer info = new StringBuffer();
                    // Tab 0 shows the buy price and the other tab shows the sell price.
                    if (scrollOffset == 0) {
                        info.append(item.getName() + item.getLevel() + "级" + "    " + "价格: " + item.getBuyPrice() + "\n");
                    } else {
                        info.append(item.getName() + item.getLevel() + "级" + "    " + "价格: " + item.getSellPrice() + "\n");
                    }
                info.append(item.getSubtitle());
                ScreenDrawer.canvasGraphics.setColor(16777215);
                Vector lines;
                // Lines are wrapped to defaultSize CJK character widths.
                if ((lines = ScreenDrawer.wrapLines(info.toString(), '\n',
                        GameConstants.defaultSize * BaseScreen.font.stringWidth("火"))).size() > 3) {
                    // 超过三行时循环滚动显示
                    if(textScroll>lines.size()*font.getHeight()){
                        textScroll=0;
                    }else{
                        textScroll+=2;
                    }
                } else{
                    // Short text must not keep an offset left over from a longer item.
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
        // Always reset, because the clip was only set when an item is selected.
        ScreenDrawer.resetClip();//结束clip
        ScreenDrawer.drawBottomBanner("确定", true, buttonImage, fontImage);
        ScreenDrawer.drawBottomBanner("返回", false, buttonImage, fontImage);
    }
	private void releaseImages3() {
		
        // Clearing these makes drawShop reload them lazily on its next call. The intro images are
        // kept.
        this.panelImage = null;
        this.titleImage = null;
        this.fontImage = null;
        this.buttonImage = null;
        this.arrowImage = null;
        this.frameImage = null;
        this.headerImage = null;
        this.slotImage = null;
        this.barImage = null;
        this.itemIcon = null;
    }

	private void drawIntro() {
	     ScreenDrawer.fillScreen(0);
    	if(this.cancelImage==null){
    		cancelImage=ScreenDrawer.loadImage("/ui/flash_001.png");
    	}
    	if(this.buttonImage2==null){
    		buttonImage2=ScreenDrawer.loadImage("/ui/flash_002.png");
    	}
    	// Each of three rows is a left piece, a middle piece tiled at x = width, and a right piece
    	// at x = 2 * width.
    	for(int i=0;i<3;i++){
    		ScreenDrawer.drawImageAt(buttonImage2, 0, 0+i*buttonImage2.getHeight());
    		ScreenDrawer.drawTiledImage(buttonImage2, 0, 0, buttonImage2.getWidth(), buttonImage2.getHeight(), 0+buttonImage2.getWidth(), 0+i*buttonImage2.getHeight(), 2);
    		ScreenDrawer.drawImageAt(buttonImage2, 0+(buttonImage2.getWidth()<<1), 0+i*buttonImage2.getHeight());
    	}
    	ScreenDrawer.drawImageAt(cancelImage, 0, 360-cancelImage.getHeight());
		ScreenDrawer.drawTiledImage(cancelImage, 0, 0, cancelImage.getWidth(), cancelImage.getHeight(), 0+cancelImage.getWidth(), 360-cancelImage.getHeight(), 2);
		ScreenDrawer.drawImageAt(cancelImage, 0+(cancelImage.getWidth()<<1), 360-cancelImage.getHeight());
		
		// Shift binds looser than minus, so this is (360 - h) >> 1, which centres the title
		// vertically.
		ScreenDrawer.drawImageAt(this.flashTitle, this.flashX, 360-this.flashTitle.getHeight()>>1);
        // The title slides in from the left at 10px per frame and is clamped at the horizontal
        // centre (320 - w) >> 1. The equality test below depends on this clamp.
        if (this.flashX < 320 - this.flashTitle.getWidth() >> 1) {
            this.flashX += 10;
        }
        if (this.flashX >= 320 - this.flashTitle.getWidth() >> 1) {
            this.flashX = 320 - this.flashTitle.getWidth() >> 1;
        }
        if (this.flashX == 320 - this.flashTitle.getWidth() >> 1) {
            // The caption only starts scrolling up, 2px per frame from y = 340, once the title has
            // stopped.
            if (this.textY > 0)
                this.textY -= 2;
            // When the text reaches the top it restarts at 340 and exitRequested is set.
            if (this.textY <= 0) {
                this.textY = 340;
                this.exitRequested = true;
            }
            // The caption is visible only between y = 120 and y = 340.
            ScreenDrawer.setClipRect(0, 160 - 40, 320, 220);
            ScreenDrawer.canvasGraphics.setColor(0xffffff);
            int lineCount = this.clickables.size();
            String line;
            for (int lineIndex = 0; lineIndex < lineCount; ++lineIndex) {
            	line = (String) this.clickables.elementAt(lineIndex);

            	ScreenDrawer.drawTextCentered(line, 160, this.textY
            			+ lineIndex * font.getHeight(), 17);
            }
        }
        ScreenDrawer.resetClip();
        ScreenDrawer.drawStatusText("返回", false, 0xffff00);
        
    }
    /**
     * state must be 0 to 3. Any other value keeps the previously loaded title, and the next line
     * needs one to exist.
     */
    public final void showCaption(int state, String text) {
        if(state==0){
        	this.flashTitle=ScreenDrawer.loadImage("/ui/flash_004.png");
        }else if(state==1){
        	this.flashTitle=ScreenDrawer.loadImage("/ui/flash_008.png");
        }else if(state==2){
        	this.flashTitle=ScreenDrawer.loadImage("/ui/flash_010.png");
        }else if(state==3){
        	this.flashTitle=ScreenDrawer.loadImage("/ui/flash_006.png");
        }
    	// Start fully off the left edge so the slide-in begins hidden.
    	this.flashX=-this.flashTitle.getWidth();
        this.textY = 340;
        this.clickables.removeAllElements();
        // The old list is emptied, then replaced with the new text wrapped to defaultLevel CJK
        // character widths.
        this.clickables = ScreenDrawer.wrapLines(text, '\n',GameConstants.defaultLevel * BaseScreen.font.stringWidth("胡"));
        screenState = 28;
        GameState.state=2;
    }
    public final void startGame() {
    	// The shared lists are replaced before the start script loads, so the script never sees
    	// entries from an earlier game.
    	objectList = new Vector();
    	genericList = new Vector();
    	parallelList = new Vector();
    	globalList = new Vector();
    	defaultList = new Vector();
    	GameState.loadScript("/script/start.txt");
    	ZhouYuMID.instance.zhouyu = new Hero(0);
    	ZhouYuMID.instance.zhouyu.active = true;
    	ZhouYuMID.instance.zhouyu.visible = true;
    	ZhouYuMID.instance.zhouyu.direction = -1;
    	TileMap2 walkAnim;
    	(walkAnim = new TileMap2(true)).loadAni("/map/zhouyuzoulu.ani");
    	TileMap.mapCache.put("/map/zhouyuzoulu.ani", walkAnim);
    	ZhouYuMID.instance.zhouyu.frameIndex = -1;
    	ZhouYuMID.instance.zhouyu.animPath = "/map/zhouyuzoulu.ani";
    	this.heroes.addElement(ZhouYuMID.instance.zhouyu);
    }
}
