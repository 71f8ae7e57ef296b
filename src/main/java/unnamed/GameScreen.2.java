package unnamed;

import com.handinfo.zhou.mid.ZhouYuMID;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseScreen {
	
	public static int screenState = 0;
	public static GameScreen instance;

	private Image roleImage = null;
	public BattleScreen battle = null;

	private static String mapName = "";
	
	private Image bgImage = null;
	private Image bannerImage = null;
	private Image buttonImage;
	private Image fontImage;
	private Image panelImage;
	private Image titleImage;
	private Image arrowImage;
	private Image frameImage;
	private Image barImage;
	private Image cursorImage;
	private Image buttonImage2;
	private Image backgroundImage;

	private Vector heroes = new Vector();
	private int heroIndex = 0;
	private Vector messages = new Vector();
	private int bubbleWidth = 0;
	private long bubbleStart = 0;
	private long bubbleDuration = 0;

	private static boolean actionPending = false;

	private int countdown = 0;
	
	private int frame = 0;

	public Vector lines = null;
	private int rotationAngle = 360;
	private String dots = ".";
	private long frameTime = 0L;
	private Vector clickables = new Vector();
	private int cursor = 0;
	private int pageIndex = 1;
	
	private int cursor2 = 0;
	private int pageCount = 0;

	private long startTime = 0;
	private int heroMenuCursor = 0;
	private int menuCursor = 0;
	private String fightText;
	private char[] textChars;
	/**
	 * Leaves a 2 px gap between wrapped dialog lines.
	 */
	private int lineHeight = BaseScreen.font.getHeight() + 2;
	private int fightSubState;
	private String leftButtonText = "";
	private String hintText = "";
	private Vector popupLines = new Vector();
	private int popupWidth = 0;
	private int popupHeight = 0;
	private long messageStart = 0L;
	private long messageDuration = 1000L;
	
	private int scrollMax = 0;
	private int charPos = 0;
	private int segmentCharStart = 0;
	private long charTime = 0L;
	private int charInterval = GameConstants.defaultScore;
	private boolean dirty = false;
	
	private int dialogHeight = 0;

	/**
	 * Paints in three passes: the background, the soft-key bar of state 1, then the content of the
	 * current state. The message bubble, role picker and map name follow as overlays, and
	 * drawFrame shows the result.
	 */
	public final void paint(Graphics g) {
	switch (screenState)
	{
	case 29: //跑滚动的信息
		ScreenDrawer.fillScreen(0);
		ScreenDrawer.canvasGraphics.setColor(0xffffff);
		// The clip stops above the bottom strip so the scrolling lines never overwrite the skip
		// hint drawn below.
		ScreenDrawer.canvasGraphics.setClip(0, 0, 320, 360 - font.getHeight()
		     - 1 - 9);
		int Count = lines.size();		
		for (int x = 0; x < Count; x++) {
		    // 0x11 is HCENTER | TOP. rotationAngle is the y of the first line, and each later line
		    // sits one font height lower.
		    ScreenDrawer.drawTextCentered(
		     (String)lines.elementAt(x),
		     320 >> 1,
		     rotationAngle + (x * font.getHeight()), 0x11);
		}
		rotationAngle -= 3;
		// The last line has scrolled past y = 10 once the offset drops below 10 minus the block
		// height. With 20 lines of a 16 px font that limit is -310, so the scroll takes about 224
		// frames at 3 px each, starting from 360.
		if (rotationAngle <= 10 - lines.size() * font.getHeight()) {
		    GameState.loadDone = 1;
		    rotationAngle = 360;
		}
		ScreenDrawer.resetClip();
		ScreenDrawer.canvasGraphics.setColor(0xff0000);
		ScreenDrawer.drawTextCentered("5或OK键跳过",
		320 >> 1,
		(360 - font.getHeight()) - 5, 0x11);
		ScreenDrawer.drawFrame(g);
		// Returns early because state 29 paints its own background and frame and takes none of the
		// overlays below.
		return;	
	// These states need no map background: 17 leaves the screen to battle.paint, while 21 and 30
	// clear it themselves.
	case 17:
	case 21:
	case 26:
	case 30:
		break;//无背景
	default:
		//画背景
		ScreenDrawer.fillScreen(0);
		if (ZhouYuMID.instance.map != null) {
			// Layers 1 and 2 lie under the actors, and layers 3 and 4 are drawn over them.
			ZhouYuMID.instance.map.drawLayer(ScreenDrawer.canvasGraphics, 0, 0, 1);
			ZhouYuMID.instance.map.drawLayer(ScreenDrawer.canvasGraphics, 0, 0, 2);
			drawActors(ScreenDrawer.canvasGraphics);
			ZhouYuMID.instance.map.drawLayer(ScreenDrawer.canvasGraphics, 0, 0, 3);
			ZhouYuMID.instance.map.drawLayer(ScreenDrawer.canvasGraphics, 0, 0, 4);
		}
		ScreenDrawer.resetClip();
		break;
	}

		//画功能按钮
		switch (screenState)
		{
		case 17:
			battle.paint(g);
			break;
		case 1:
		{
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
		    this.drawShop2();
		    break;
		case 2:
		    switch (this.fightSubState) {
			case 2: {
			    if (this.bgImage == null) {
					this.bgImage = ScreenDrawer
						.loadImage("/ui/fight_004.png");
			    }
			    int x = (320 - this.popupWidth) >> 1;
			    int y = (360 - this.popupHeight) >> 1;
	
			    ScreenDrawer.drawTiledWindow(x, y,
						 this.popupWidth,
						 this.popupHeight, this.bgImage);
			    ScreenDrawer.canvasGraphics.setColor(0xffff00);
	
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
			    // An empty string hides that soft-key label.
			    if (!this.leftButtonText.equals("")) {
					ScreenDrawer.drawBottomBanner(this.leftButtonText, true,
						      this.buttonImage,
						      this.fontImage);
			    }
			    if (!this.hintText.equals("")) {
					ScreenDrawer.drawBottomBanner(this.hintText, false,
						      this.buttonImage,
						      this.fontImage);
			    }
			break;
			}
		
			  case 5: {
				int y = 360 - GameConstants.largeRowHeight;

				if (this.bgImage == null) {
					this.bgImage = ScreenDrawer
						.loadImage("/ui/fight_004.png");
				}
				int h = font.getHeight();
				int w = font.stringWidth(this.fightText);
	
				ScreenDrawer.fillGradientRect(0, y - (h + 10), w + 20,
								  h + 10, 0x354a61, 0x20404);
	
				ScreenDrawer.drawTiledWindow(0, y - (h + 10), w + 20,
								 h + 10, this.bgImage);
				ScreenDrawer.canvasGraphics.setColor(0xffff00);
				ScreenDrawer.drawTextCentered(this.fightText,
								  0 + (w + 20) / 2,
								  y - (h + 10) + 5, 0x11);
				if (this.bannerImage != null)
					ScreenDrawer
					.drawImageAt(
						 this.bannerImage,
						 320 - this.bannerImage.getWidth()
						 + 10,
						 y
						 - this.bannerImage.getHeight()
						 + 10);
				ScreenDrawer.drawTiledWindow(0, y, 320,
								 GameConstants.largeRowHeight,
								 this.bgImage);

			    ScreenDrawer.setClipRect(0, y, 320,
					GameConstants.largeRowHeight);
	
			    int StartY = y + 5;
			    ScreenDrawer.resetClip();
	
				// textChars为目标字符串
			    if (this.textChars != null) {
		            long now = System.currentTimeMillis();
			        // Typewriter effect: one more character appears every charInterval ms until
			        // scrollMax is reached. After that each tick only sets dirty, so dirty means
			        // the whole segment is shown.
			        if (now - this.charTime > charInterval) {
			    	    if (charPos < scrollMax)
	                        charPos++;
			            else 
			    	        dirty = true;
	                    charTime = System.currentTimeMillis();
				    }

			        ScreenDrawer.canvasGraphics.setColor(0xffffff);
				
				    char[] Count2 = new char[charPos];
	                // Copies charPos chars starting at segmentCharStart, so segmentCharStart +
	                // scrollMax must not exceed textChars.length or arraycopy throws.
	                System.arraycopy(textChars, segmentCharStart, Count2, 0, charPos);
		
				    Vector lines = ScreenDrawer.wrapChars(Count2,
						GameConstants.defaultSize * font.stringWidth("火") > this.dialogHeight
						? this.dialogHeight
						: (GameConstants.defaultSize * font.stringWidth("火")));
			
					for (int a = 0; a < lines.size(); a++) {
					    ScreenDrawer.canvasGraphics
						   .drawChars((char[]) lines
							    .elementAt(a), 0,
							   ((char[]) lines
								.elementAt(a)).length,
							   5, StartY + a * this.lineHeight,
							   20);
					}
			    }
			    ScreenDrawer.resetClip();
				break;
			}
			case 7: {
			    // The popup lasts messageDuration ms from messageStart, 1000 by default. It then
			    // returns to the map state 1 and releases the cached images.
			    if (System.currentTimeMillis() - this.messageStart > this.messageDuration) {
					screenState = 1;
					this.messageStart = System.currentTimeMillis();
					GameState.loadDone = 1;
					releaseImages();
				
			} else {
			    if (this.bgImage == null) {
				this.bgImage = ScreenDrawer
					.loadImage("/ui/fight_004.png");
			    }
			    // >> binds looser than -, so this is (320 - popupWidth) >> 1, the same centring as
			    // sub-state 2. For example, popupWidth 200 gives x = 60.
			    int x = 320 - this.popupWidth >> 1;
			    int y = 360 - this.popupHeight >> 1;
			    
			    ScreenDrawer.drawTiledWindow(x, y, this.popupWidth, this.popupHeight,this.bgImage);
			    
			    ScreenDrawer.canvasGraphics.setColor(0xffff00);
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
		    // Tabs are 32 px apart and end above y = 333. With 4 tabs, topY = 333 - 160 = 173.
		    int topY = 333 - ((GameConstants.statusTabs.length + 1) << 5);
	
		    for (int i = 0; i < GameConstants.statusTabs.length; i++) {
			String text = GameConstants.statusTabs[i];
	
			if (this.menuCursor == i) {
			    ScreenDrawer.drawImageCell(this.frameImage, 233,
							   topY + (i << 5), 2, 1, 1, 0);
			    ScreenDrawer.drawGlyphText(this.fontImage,
							   243,
							   topY + (i << 5) + 6, text);
			} else {
			    ScreenDrawer.drawImageCell(this.frameImage, 256,
							   topY + (i << 5), 2, 1, 0, 0);
			    // Unselected tabs start at x 256 and are 64 px wide, with the text centred at 14
			    // px per glyph. The selected tab shifts left to 233 and uses frame column 1.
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
		    if (this.barImage == null) {
			this.barImage = ScreenDrawer.loadImage("/ui/fight_006.png");
		    }
		    // roleImage is loaded only while it is null, so it must be cleared whenever heroIndex
		    // changes. roleType must be 0 to 3 here, or the image stays null while the code below
		    // measures and draws it.
		    if (this.roleImage == null) {
			Hero hero = (Hero) this.heroes.elementAt(this.heroIndex);
			if (hero.roleType == 0) {
			    this.roleImage = ScreenDrawer.loadImage("/role/role1.png");
			} else if (hero.roleType == 1) {
			    this.roleImage = ScreenDrawer.loadImage("/role/role2.png");
			} else if (hero.roleType == 2) {
			    this.roleImage = ScreenDrawer.loadImage("/role/role3.png");
			} else if (hero.roleType == 3) {
			    this.roleImage = ScreenDrawer.loadImage("/role/role4.png");
			}
		    }
		    ScreenDrawer.setClipRect(50, 62, 220, 235);
		    ScreenDrawer.drawFramedPanel(50, 62, 220, 235, 0, this.panelImage);
		    ScreenDrawer.drawPanelTitle("状态", 62, this.titleImage, this.fontImage);
	
		    // 头像两侧各画半个箭头框
		    ScreenDrawer.drawImageCell(this.arrowImage, 65,
						   87 + (84 - this.arrowImage.getHeight()) / 2, 2, 1, 0, 0);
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
	
		    int cellWidth = this.frameImage.getWidth() / 2;
		    int cellHeight = this.frameImage.getHeight();
		    // Three equal gaps surround the two columns inside the 220 px panel.
		    int gapX = (220 - (cellWidth << 1)) / 3;
		    int gapY = (126 - (cellHeight << 2)) / 4;
		    int leftX = gapX + 50;
	
		    // 属性分三行两列显示
		    for (int row = 0; row < 3; row++) {
			int rowY = 171 + row * (cellHeight + gapY);
	
			ScreenDrawer.drawImageCell(this.frameImage, leftX, rowY, 2, 1, 0, 0);
			String leftValue;
			// row << 1 picks the even attribute index 0, 2 or 4 for the left column: maxHp,
			// attack, speed. The right column takes the odd ones 1, 3 and 5: maxMp, defense, luck.
			// Both index attributeNames.
			if (row << 1 == 0) {
			    leftValue = current.stats.maxHp + "";
			} else if (row << 1 == 2) {
			    leftValue = current.stats.attack + "";
			} else {
			    leftValue = current.stats.speed + "";
			}
			String leftLabel = GameConstants.attributeNames[row << 1] + "";
			// Centres label plus number in the cell, counting 14 px per label glyph and digitWidth
			// per digit.
			int leftPad = (cellWidth - leftLabel.length() * 14
				       - leftValue.length() * GameConstants.digitWidth) / 2;
			ScreenDrawer.drawGlyphText(this.fontImage, leftX + leftPad,
						   rowY + (cellHeight - 14) / 2, leftLabel);
			ScreenDrawer.drawDigits(this.barImage,
						leftX + leftPad + leftLabel.length() * 14,
						rowY + (cellHeight - GameConstants.digitHeight) / 2, leftValue);
	
			int rightX = leftX + cellWidth + gapX;
			ScreenDrawer.drawImageCell(this.frameImage, rightX, rowY, 2, 1, 0, 0);
			String rightValue;
			if ((row << 1) + 1 == 1) {
			    rightValue = current.stats.maxMp + "";
			} else if ((row << 1) + 1 == 3) {
			    rightValue = current.stats.defense + "";
			} else {
			    rightValue = current.stats.luck + "";
			}
			String rightLabel = GameConstants.attributeNames[(row << 1) + 1] + "";
			int rightPad = (cellWidth - rightLabel.length() * 14
					- rightValue.length() * GameConstants.digitWidth) / 2;
			ScreenDrawer.drawGlyphText(this.fontImage, rightX + rightPad,
						   rowY + (cellHeight - 14) / 2, rightLabel);
			ScreenDrawer.drawDigits(this.barImage,
						rightX + rightPad + rightLabel.length() * 14,
						rowY + (cellHeight - GameConstants.digitHeight) / 2, rightValue);
		    }
		    ScreenDrawer.resetClip();
		    ScreenDrawer.drawBottomBanner("返回", false, this.buttonImage,
						  this.fontImage);
		    }
		    break;
		case 6:
		    this.drawAttributeView();
		    break;
		case 7:
		    this.drawEquipView();
		    break;
		case 8:
		    this.drawEquipView();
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
		    if (this.cursorImage == null) {
			this.cursorImage = ScreenDrawer.loadImage("/ui/flash_012.png");
		    }
	
		    ScreenDrawer.fillScreen(0);
		    ScreenDrawer.drawImageAt(this.cursorImage,
						 (320 - this.cursorImage.getWidth()) >> 1,
						 120);
		    // Cycles from one to six dots, adding one each frame.
		    this.dots = this.dots + ".";
	
		    if (this.dots.length() > 6) {
			this.dots = ".";
		    }
	
		    String loadingText = "正在加载中" + this.dots;
	
		    ScreenDrawer.canvasGraphics.setColor(0xffffff);
		    ScreenDrawer.drawTextCentered(loadingText,
						  320 >> 1,
						  360 - (font.getHeight() << 1), 0x11);
	
		    // A frameTime of 0 means no start time was set, and the screen stays here. Once it is
		    // set, the battle state 17 starts 3 s later.
		    if ((this.frameTime > 0L)
			&& (System.currentTimeMillis() - this.frameTime > 3000L)) {
			screenState = 17;
			this.frameTime = 0L;
			// Cleared so the next loading screen loads the image again.
			this.cursorImage = null;
		    }
		}
		break;
		case 35:
		    this.drawLoadSlots();
		    break;
		case 20:
		    this.drawMainMenu();
		    this.drawSaveSlots();
		    break;
		case 22:
		    this.drawSoundSettings();
		    break;
		case 23:
		    this.drawOptionsView();
		    break;
		case 18:
		    this.drawMainMenu();
		    break;
		case 21: {
		if (this.cursorImage == null) {
		    this.cursorImage = ScreenDrawer.loadImage("/ui/flash_012.png");
		}
		ScreenDrawer.fillScreen(0);
		ScreenDrawer.drawImageAt(this.cursorImage,
						 320 - this.cursorImage.getWidth() >> 1,
						 120);
		if (GameState.loadDone == 1) {
		    // loadTotal must be non-zero. The cap makes a progress count past the total still show
		    // 100%.
		    int progress = GameState.loadProgress * 100
			    / GameState.loadTotal;
	
		    if (progress > 100) {
			progress = 100;
		    }
	
		    String percentText = progress + "%";
	
		    ScreenDrawer.canvasGraphics.setColor(0xffffff);
		    ScreenDrawer.drawTextCentered(percentText,
						  320 >> 1,
						  360 - (font
						  .getHeight() << 1), 0x11);
		} else {
		    // Simulated progress while loadDone is not 1, so countdown must be non-zero. With
		    // countdown 10 the label climbs from 0% to 90% and holds at 90% until 2 s have passed
		    // since startTime, because frame is pushed back to 9.
		    String percentText = this.frame * 100
			    / this.countdown + "%";
	
		    ScreenDrawer.canvasGraphics.setColor(0xffffff);
		    ScreenDrawer.drawTextCentered(percentText,
						  320 >> 1,
						  360 - (font
						  .getHeight() << 1), 0x11);
	
		    if (this.frame < 10) {
			this.frame++;
		    }
	
		    if (this.frame >= 10) {
			if (System.currentTimeMillis() - this.startTime > 2000L) {
			    this.frame = 10;
			    screenState = 1;
			    // Cleared so the next loading screen loads the image again.
			    this.cursorImage = null;
			} else {
			    this.frame = 9;
			}
		    }
		}
		}
		break;
		case 32:
		    ScreenDrawer.fillScreen(0);
		    ScreenDrawer.canvasGraphics.setColor( 0xff0000);
		    ScreenDrawer.drawTextCentered
			("您已经关荣的牺牲了!",
			 320 >> 1,
			 360 / 2 - font.getHeight(), 0x11);
		    ScreenDrawer.drawTextCentered
			("游戏结束!",
			 320 >> 1,
			 360 / 2 + 10, 0x11);
		    ScreenDrawer.canvasGraphics.setColor( 0xffffff);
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
			drawSystemView();
			break;
		}
	
		// The bubble shows only while bubbleDuration is positive. It is cleared once that many ms
		// have passed since bubbleStart. The window adds 10 px of padding above and below the
		// lines.
		if (this.messages.size() > 0 && this.bubbleDuration > 0L) {
			if (System.currentTimeMillis() - this.bubbleStart > this.bubbleDuration) {
				this.messages.removeAllElements();
				this.bubbleDuration = 0L;
			} else {
				if (this.bgImage == null) {
					this.bgImage = ScreenDrawer.loadImage("/ui/fight_004.png");
				}
				int finalWidth = this.bubbleWidth;
				int finalHeight = this.messages.size() * font.getHeight() + 20;
				int originX = 320 - finalWidth >> 1;
				int originY = 360 - finalHeight >> 1;
	
				ScreenDrawer.drawTiledWindow(originX, originY, finalWidth,
							 finalHeight, this.bgImage);
				ScreenDrawer.canvasGraphics.setColor(0xffff00);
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
	
		// The role picker goes over every state's content and the bubble; only the map name and
		// the final frame are drawn after it.
		if (actionPending) {
			drawRoleList(g, this.heroes);
		}
	
		if (screenState == 1) {
			ScreenDrawer.resetClip();
			ScreenDrawer.canvasGraphics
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

    private void drawRoleList(Graphics graph, Vector roles) {
		if (this.bgImage == null) {
		    this.bgImage = ScreenDrawer.loadImage("/ui/fight_004.png");
		}
		// One font row per role, plus 20 px of padding above and 20 px below.
		int windowHeight = font.getHeight() * roles.size() + 40;
	
		int offsetY = (360 - windowHeight) >> 1;
	
		// The window spans x 120 to 200 and is centred on 160, which is why names are centred at
		// 320 >> 1.
		int offsetX = 120;
	
		int windowWidth = 80;
	
		ScreenDrawer.drawTiledWindow(offsetX, offsetY, windowWidth,
						 windowHeight, this.bgImage);
	
		for (int i = 0; i < roles.size(); i++) {
		    String name = ((Hero) roles.elementAt(i)).name;
	
		    if (this.heroIndex == i) {
			ScreenDrawer.canvasGraphics.setColor(0xffff00);
			ScreenDrawer.canvasGraphics.fillRoundRect(
							  offsetX + 10,
							  offsetY + 20 + i * font.getHeight(),
							  60, font.getHeight(), 10, 10);
			ScreenDrawer.canvasGraphics.setColor(0);
		    } else {
			ScreenDrawer.canvasGraphics.setColor(0xffffff);
		    }
		    ScreenDrawer.drawTextCentered(name, 320 >> 1,
						  offsetY + 20 + i * font.getHeight(), 0x11);
		}
	    }
}
