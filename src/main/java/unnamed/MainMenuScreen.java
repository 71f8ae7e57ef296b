/*
 * Runs the game's front end as one state machine keyed on the static state field. It shows a timed
 * logo, a music on/off prompt and a five-phase sliding intro, then a one-item-at-a-time main menu
 * with paged text screens, a save picker and an exit prompt. render draws the current state into
 * ScreenDrawer's buffer and advances the timed animations itself, while onKey moves between states
 * on key codes; both share the selection, paging and animation fields of the instance. Images load
 * lazily on the first frame that needs them and are nulled when a stage ends. releaseImages drops
 * the rest once a GameScreen is made current and state becomes 14, where nothing is drawn or
 * handled.
 */
package unnamed;

import com.handinfo.zhou.mid.ZhouYuMID;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Layout assumes a 320 by 360 drawing area: all centring uses 160, 320 and 360 directly rather
 * than querying the screen.
 */
public final class MainMenuScreen extends BaseScreen
{
    /**
     * Static so other classes can read it. Values used here: 15 logo, 2 startup music prompt, 1
     * intro, 3 menu, 4 settings music prompt, 5 and 6 paged text, 7 save list, 8 exit prompt, 14
     * handed over to the game screen.
     */
    public static int state;
    /**
     * Horizontal inset of the paged text area; drawTextPage starts its clip at marginX + 5.
     */
    private int marginX;
    /**
     * Vertical padding, counted twice (above and below) when linesPerPage is computed and once
     * above the first text line.
     */
    private int marginY;
    /**
     * Height kept for the header above the paged text; the clip starts here.
     */
    private int topOffset;
    /**
     * Height kept at the bottom for the page indicator and back banner, left out of both the clip
     * and the line count.
     */
    private int bottomBarHeight;
    /**
     * panelImage, headerImage, fontImage, buttonImage and pageArrowImage serve the panel screens
     * (save list, paged text); fontImage is also used by the menu footer.
     */
    private Image panelImage;
    private Image headerImage;
    private Image fontImage;
    private Image buttonImage;
    private Image pageArrowImage;
    /**
     * borderImage through cursorImage hold intro and menu artwork; titleImage and shadowImage are
     * nulled at the end of each intro phase so the next phase loads its own pair.
     */
    private Image borderImage;
    private Image tileImage;
    private Image footerImage;
    private Image titleImage;
    private Image shadowImage;
    private Image cursorImage;
    private Image logoImage;
    /**
     * Set on the first logo frame and zeroed when the logo ends, so the 2000 ms count runs from
     * the first draw, not from construction.
     */
    private long logoStartTime;
    /**
     * Holds the intro's Particle objects; an element is removed when its update returns true. Set
     * to null when the intro finishes or images are released.
     */
    private Vector particles;
    /**
     * Position of the moving intro image: x in phases 0 and 3, y in phases 1 and 2, downward
     * scroll amount in phase 4. It starts at -136, left of the screen, for phase 0.
     */
    private int slideOffset;
    /**
     * How far the black cover rectangles have travelled, 20 pixels per frame: up to 160 for
     * side-by-side half-width panels, up to 180 for half-height panels; zeroed on every frame the
     * title rests at the centre.
     */
    private int panelOffset;
    /**
     * Intro phase 0 to 4; phases 0 to 3 each bring a different title and shadow pair in from a
     * different edge, phase 4 scrolls into the menu layout.
     */
    private int flashPhase;
    /**
     * When the moving image reached its resting place; it leaves once more than 2000 ms have
     * passed since.
     */
    private long pauseStartTime;
    /**
     * Order matters: onKey dispatches on the selected index (0 new game, 1 load, 2 music
     * prompt, 3 and 4 paged text, 5 exit prompt).
     */
    private static final String[] menuItems;
    /**
     * Index into menuItems; the menu footer draws only this one item.
     */
    private int selectedIndex;
    /**
     * Wrapped lines of whichever paged text was opened last; states 5 and 6 both read it.
     */
    private Vector textLines;
    /**
     * Set when a text is opened, from the space between header and bottom bar divided by the font
     * height.
     */
    private int linesPerPage;
    /**
     * One-based page number shown by drawTextPage.
     */
    private int currentPage;
    /**
     * Ceiling of textLines size over linesPerPage; shown as the second number of the page label.
     */
    private int pageCount;
    /**
     * Save names from DataRef.listSaves; the selected one, prefixed with "hi", is the record key
     * passed to loadGame.
     */
    private Vector saveNames;
    /**
     * Row text for the save list, one entry per save whose record loaded.
     */
    private Vector saveLabels;
    /**
     * Index into saveNames; it is not reset when the save list is reopened, so it keeps its last
     * position.
     */
    private int selectedSave;
    
    static {
        // 0 matches no case in onKey or render; the constructor moves it to 15.
        state = 0;
        menuItems = new String[] { "\u65b0\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "\u8bbe\u7f6e", "\u5e2e\u52a9", "\u5173\u4e8e", "\u9000\u51fa" };
    }
    
    /**
     * Sets every field to its starting value and puts the shared state at 15 so the first render
     * shows the logo; since state is static, a new instance restarts the flow for every reader.
     */
    public MainMenuScreen() {
        this.marginX = 15;
        this.marginY = 10;
        this.topOffset = 25;
        this.bottomBarHeight = 27;
        this.logoStartTime = 0L;
        this.particles = new Vector();
        this.slideOffset = -136;
        this.panelOffset = 0;
        this.flashPhase = 0;
        this.pauseStartTime = 0L;
        this.selectedIndex = 0;
        this.textLines = new Vector();
        this.linesPerPage = 0;
        this.currentPage = 1;
        this.pageCount = 1;
        this.saveNames = null;
        this.saveLabels = null;
        this.selectedSave = 0;
        MainMenuScreen.state = 15;
    }
    
    /**
     * Acts on one key code per call according to state and always returns false. Key 0 is dropped
     * before state is looked at; codes 11 and 13 step back, 12 and 14 step forward, 15 and 16
     * confirm, 17 returns.
     */
    public final boolean onKey(final int key) {
        if (key == 0) {
            return false;
        }
        switch (MainMenuScreen.state) {
            // Any nonzero key skips the intro. The four images are nulled because state 3 only
            // loads an image whose field is null; without this the menu would keep drawing the
            // current phase's title and shadow instead of its own flash_012 and flash_013.
            case 1: {
                MainMenuScreen.state = 3;
                this.borderImage = null;
                this.tileImage = null;
                this.titleImage = null;
                this.shadowImage = null;
                break;
            }
            case 2: {
                // Prompt kind 1 sends the answer on to the intro.
                handleMusicPrompt(key, 1);
                break;
            }
            case 3: {
                switch (key) {
                    case 11:
                    case 13: {
                        // Stepping back stops at the first item and does not wrap.
                        if (this.selectedIndex > 0) {
                            --this.selectedIndex;
                            break;
                        }
                        break;
                    }
                    case 12:
                    case 14: {
                        // Stepping forward wraps from the last item to the first: with six items,
                        // index 5 goes to 0, any lower index goes up by one.
                        if (this.selectedIndex == MainMenuScreen.menuItems.length - 1) {
                            this.selectedIndex = 0;
                            break;
                        }
                        if (this.selectedIndex < MainMenuScreen.menuItems.length) {
                            ++this.selectedIndex;
                            break;
                        }
                        break;
                    }
                    // Only key 15 acts on the selected item here; key 16 does nothing in the menu.
                    case 15: {
                        // New game: the GameScreen is started first, then the global Registry
                        // entries, ItemBag items, SkillStore and QuestLog are cleared, then it
                        // becomes the current screen. The menu images are dropped and state 14
                        // makes this screen draw and handle nothing further.
                        if (this.selectedIndex == 0) {
                            final GameScreen gameScreen = new GameScreen();
                            gameScreen.startGame();
                            GameScreen.screenState = 1;
                            Registry.entries.clear();
                            ItemBag.getInstance();
                            ItemBag.clearItems();
                            SkillStore.init();
                            SkillStore.reset();
                            QuestLog.getInstance().clear();
                            ZhouYuMID.gc.setScreen(gameScreen);
                            this.releaseImages();
                            MainMenuScreen.state = 14;
                        }
                        else if (this.selectedIndex == 1) {
                            // Continue: with at least one save it builds row labels and opens the
                            // save list (state 7); with a null or empty list it runs the same
                            // new-game setup as index 0.
                            final Vector listSaves = DataRef.listSaves();
                            if (listSaves != null && listSaves.size() > 0) {
                                this.saveNames = listSaves;
                                // The label vector is reused across visits and emptied first, so
                                // labels from an earlier visit do not pile up.
                                if (this.saveLabels == null) {
                                    this.saveLabels = new Vector();
                                }
                                else {
                                    this.saveLabels.removeAllElements();
                                }
                                if (this.saveNames == null) {
                                    this.saveNames = new Vector();
                                }
                                for (int i = 0; i < this.saveNames.size(); ++i) {
                                    // Each save's record is read under "hi" plus its name with
                                    // argument 6, and read again to build the label; saves whose
                                    // record comes back null get no label, so saveLabels can be
                                    // shorter than saveNames.
                                    if (DataRef.loadRecord(new StringBuffer().append("hi").append((String)this.saveNames.elementAt(i)).toString(), 6) != null) {
                                        this.saveLabels.addElement(new String(DataRef.loadRecord(new StringBuffer().append("hi").append((String)this.saveNames.elementAt(i)).toString(), 6)));
                                    }
                                }
                                MainMenuScreen.state = 7;
                            }
                            else {
                                final GameScreen gameScreen = new GameScreen();
                                gameScreen.startGame();
                                GameScreen.screenState = 1;
                                Registry.entries.clear();
                                ItemBag.getInstance();
                                ItemBag.clearItems();
                                SkillStore.init();
                                SkillStore.reset();
                                QuestLog.getInstance().clear();
                                ZhouYuMID.gc.setScreen(gameScreen);
                                this.releaseImages();
                                MainMenuScreen.state = 14;
                            }
                        }
                        else if (this.selectedIndex == 2) {
                            // Settings reopens the music prompt as state 4, whose answer returns
                            // to the menu.
                            MainMenuScreen.state = 4;
                        }
                        else if (this.selectedIndex == 3) {
                            // Splits at '\n' and wraps to a width two glyphs narrower than a full
                            // line of GameConstants.lineChars glyphs, measuring one wide glyph.
                            this.textLines = ScreenDrawer.wrapLines("1\u3001\u89d2\u8272\u79fb\u52a8\u4e0e\u4ea4\u4e92\u4f7f\u7528\u4e0a\u4e0b\u5de6\u53f3\u65b9\u5411\u952e\u62162\u30014\u30016\u30018\u6570\u5b57\u952e\u79fb\u52a8\u4e3b\u89d2\uff0c\u961f\u4f0d\u4e2d\u7684\u5176\u4ed6\u89d2\u8272\u4f1a\u81ea\u52a8\u8ddf\u968f\u5728\u4e3b\u89d2\u8eab\u540e\uff1b\u5f53\u73a9\u5bb6\u63a7\u5236\u4e3b\u89d2\u7ad9\u5728NPC\u3001\u5b9d\u7bb1\u3001\u4fdd\u5b58\u70b9\u524d\u9762\u65f6\uff0c\u53ef\u6309\u4e0b\u2018\u786e\u5b9a\u2019\uff08\u2018OK\u2019\uff09\u952e\u6216\u6570\u5b575\u952e\uff0c\u4e0e\u6240\u9762\u5bf9\u7684\u4eba\u7269\u3001\u7269\u4f53\u53d1\u751f\u4ea4\u4e92\u3002\n2\u3001\u5bf9\u8bdd\u6846\u4e0e\u83dc\u5355\u5f53\u6e38\u620f\u4e2d\u51fa\u73b0\u5bf9\u8bdd\u6846\u65f6\uff0c\u53ef\u6309\u4e0b\u2018\u786e\u5b9a\u2019\uff08\u2018OK\u2019\uff09\u952e\u6216\u6570\u5b575\u952e\uff0c\u6eda\u5c4f\u89c2\u770b\u5bf9\u767d\u3002\u6e38\u620f\u4e2d\u9664\u4e8b\u4ef6\u6267\u884c\u72b6\u6001\u53ca\u6218\u6597\u72b6\u6001\u5916\uff0c\u53ef\u4ee5\u901a\u8fc7\u5de6\u8f6f\u952e\u5f39\u51fa\u5c5e\u6027\u83dc\u5355\u8fdb\u884c\u64cd\u4f5c\uff1b\u4f7f\u7528\u4e0a\u4e0b\u5de6\u53f3\u65b9\u5411\u952e\u62162\u30014\u30016\u30018\u6570\u5b57\u952e\u79fb\u52a8\u9009\u9879\u5149\u6807\uff0c\u4f7f\u7528\u2018\u786e\u5b9a\u2019\uff08\u2018OK\u2019\uff09\u952e\u6216\u6570\u5b575\u952e\u9009\u5b9a\u76f8\u5e94\u64cd\u4f5c\uff1b\u53f3\u8f6f\u952e\u4e3a\u8fd4\u56de/\u53d6\u6d88\u952e\u3002\n3\u3001\u6218\u6597\u72b6\u6001\u6309\u952e\u6e38\u620f\u7684\u6218\u6597\u65b9\u5f0f\u4e3a\u56de\u5408\u5236\u6218\u6597\uff0c\u5728\u6218\u6597\u4e2d\u53ef\u4ee5\u6267\u884c\u7684\u64cd\u4f5c\uff1a\uff081\uff09\u7269\u7406\u653b\u51fb\uff1b\uff082\uff09\u6280\u80fd\u653b\u51fb\uff1b\uff083\uff09\u9053\u5177\u4f7f\u7528\uff1b\uff084\uff09\u6218\u6597\u5546\u5e97\uff1b\uff085\uff09\u9003\u8dd1\uff1b\uff086\uff09\u81ea\u52a8\u653b\u51fb\uff1b\u5de6\u8f6f\u952e\u3001\u2018\u786e\u5b9a\u2019\uff08\u2018OK\u2019\uff09\u952e\u3001\u6570\u5b575\u952e\u786e\u8ba4\u653b\u51fb\uff0c\u53f3\u8f6f\u952e\u8fd4\u56de\u3002\n4\u3001\u8d2d\u4e70\u7269\u54c1\u5148\u4e0e\u76f8\u5173\u5546\u5e97NPC\u53d1\u751f\u4ea4\u4e92\uff0c\u51fa\u73b0\u5546\u5e97\u8d2d\u4e70\u754c\u9762\u540e\uff0c\u6309\u4e0a\u3001\u4e0b\uff08\u6570\u5b57\u952e2\u30018\uff09\u9009\u62e9\u76f8\u5e94\u7269\u54c1\uff0c\u7136\u540e\u6309\u5de6\u3001\u53f3\uff08\u6570\u5b574\u30016\uff09\u9009\u62e9\u6240\u9700\u8d2d\u4e70\u7684\u6570\u91cf\uff0c\u6700\u540e\u6309\u786e\u5b9a\uff08OK\uff09\u952e\u6570\u5b575\u952e\u8fdb\u884c\u8d2d\u4e70\u3002\u5de6\u8f6f\u952e\u8fd4\u56de/\u53d6\u6d88.", '\n', (GameConstants.lineChars - 2) * BaseScreen.font.stringWidth("\u706b"));
                            // The text area is 360 minus header 25, bottom bar 27 and two margins
                            // 20, so 288 pixels; a font 16 pixels high gives 18 lines per page.
                            this.linesPerPage = (360 - this.topOffset - this.bottomBarHeight - (this.marginY << 1)) / BaseScreen.font.getHeight();
                            // Ceiling division: 40 lines at 18 per page gives 2 full pages plus 1
                            // for the 4-line remainder, so 3; exactly 36 lines gives 2; an empty
                            // text gives 0.
                            this.pageCount = this.textLines.size() / this.linesPerPage + ((this.textLines.size() % this.linesPerPage <= 0) ? 0 : 1);
                            // Every opening starts on page 1, whatever page was left last time.
                            this.currentPage = 1;
                            MainMenuScreen.state = 5;
                        }
                        else if (this.selectedIndex == 4) {
                            // Same wrapping and paging as index 3, for the shorter text shown in
                            // state 6.
                            this.textLines = ScreenDrawer.wrapLines("\u5f00\u53d1\u5546\uff1a\u793a\u4f8b\u6e38\u620f\u5de5\u4f5c\u5ba4\n\u5ba2\u670d\u7535\u8bdd\uff1a\n10000000\n\u5ba2\u6237\u90ae\u7bb1\uff1a\nsupport@studio.example", '\n', (GameConstants.lineChars - 2) * BaseScreen.font.stringWidth("\u706b"));
                            this.linesPerPage = (360 - this.topOffset - this.bottomBarHeight - (this.marginY << 1)) / BaseScreen.font.getHeight();
                            this.pageCount = this.textLines.size() / this.linesPerPage + ((this.textLines.size() % this.linesPerPage <= 0) ? 0 : 1);
                            this.currentPage = 1;
                            MainMenuScreen.state = 6;
                        }
                        else if (this.selectedIndex == 5) {
                            // The exit prompt; only keys 16 and 17 answer it.
                            MainMenuScreen.state = 8;
                        }
                        break;
                    }
                }
                break;
            }
            case 4: {
                // Prompt kind 2 returns the answer to the menu.
                handleMusicPrompt(key, 2);
                break;
            }
            // Both paged states share these keys; they differ only in the title render passes to
            // drawTextPage.
            case 5:
            case 6: {
                switch (key) {
                    case 11: {
                        // Previous page stops at page 1.
                        if (this.currentPage > 1) {
                            --this.currentPage;
                            break;
                        }
                        break;
                    }
                    case 12: {
                        // Next page wraps from the last page to page 1: with pageCount 3, page 3
                        // goes to 1, pages 1 and 2 go up by one.
                        if (this.currentPage == this.pageCount) {
                            this.currentPage = 1;
                            break;
                        }
                        if (this.currentPage < this.pageCount) {
                            ++this.currentPage;
                            break;
                        }
                        break;
                    }
                    case 17: {
                        // Back to the menu; paging fields are left as they are and reset on the
                        // next opening.
                        MainMenuScreen.state = 3;
                        break;
                    }
                }
                break;
            }
            case 7: {
                switch (key) {
                    // Keys 15 and 16 load the selected save identically. Unlike a new game,
                    // beginTransition runs and the GameScreen is made current before loadGame
                    // receives the key, which is "hi" plus the name, the same key the row label
                    // was read with.
                    case 15: {
                        final String saveKey = new StringBuffer().append("hi").append((String)this.saveNames.elementAt(this.selectedSave)).toString();
                        final GameScreen gameScreen = new GameScreen();
                        gameScreen.beginTransition();
                        ZhouYuMID.gc.setScreen(gameScreen);
                        gameScreen.loadGame(saveKey);
                        this.releaseImages();
                        MainMenuScreen.state = 14;
                        break;
                    }
                    case 16: {
                        final String saveKey = new StringBuffer().append("hi").append((String)this.saveNames.elementAt(this.selectedSave)).toString();
                        final GameScreen gameScreen = new GameScreen();
                        gameScreen.beginTransition();
                        ZhouYuMID.gc.setScreen(gameScreen);
                        gameScreen.loadGame(saveKey);
                        this.releaseImages();
                        MainMenuScreen.state = 14;
                        break;
                    }
                    // Moving up stops at the first save; moving down (key 14) wraps from the last
                    // save to the first.
                    case 13: {
                        if (this.selectedSave > 0) {
                            --this.selectedSave;
                            break;
                        }
                        break;
                    }
                    case 14: {
                        if (this.selectedSave == this.saveNames.size() - 1) {
                            this.selectedSave = 0;
                            break;
                        }
                        if (this.selectedSave < this.saveNames.size() - 1) {
                            ++this.selectedSave;
                            break;
                        }
                        break;
                    }
                    case 17: {
                        MainMenuScreen.state = 3;
                        break;
                    }
                }
                break;
            }
            case 8: {
                // Key 16 exits through the MIDlet, key 17 returns to the menu, any other key keeps
                // the prompt up.
                if (key == 16) {
                    ZhouYuMID.instance.quitApp();
                    break;
                }
                if (key == 17) {
                    MainMenuScreen.state = 3;
                    break;
                }
                break;
            }
        }
        return false;
    }
    
    /**
     * Draws the current state into ScreenDrawer's buffer and finishes with
     * ScreenDrawer.drawFrame(graphics). The logo and intro advance their own timers and offsets
     * here, so their speed depends on how often render is called. States 0 and 14 fall to default
     * and draw nothing.
     */
    public final void render(final Graphics graphics) {
        switch (MainMenuScreen.state) {
            case 15: {
                // 16777215 is 0xFFFFFF, a white background for the logo.
                ScreenDrawer.fillScreen(16777215);
                if (this.logoImage == null) {
                    this.logoImage = ScreenDrawer.loadImage("/ui/logo1.png");
                    this.logoStartTime = System.currentTimeMillis();
                }
                if (System.currentTimeMillis() - this.logoStartTime < 2000L) {
                    // Shift binds looser than minus, so this is (320 - width) >> 1: a
                    // 200-pixel-wide logo lands at x 60.
                    ScreenDrawer.drawImageAt(this.logoImage, 320 - this.logoImage.getWidth() >> 1, 360 - this.logoImage.getHeight() >> 1);
                }
                else {
                    // After 2 seconds the logo is dropped and the startup music prompt follows;
                    // this last frame shows only the white fill.
                    this.logoStartTime = 0L;
                    MainMenuScreen.state = 2;
                    this.logoImage = null;
                }
                ScreenDrawer.drawFrame(graphics);
                return;
            }
            case 2:
            case 4: {
                ScreenDrawer.fillScreen(0);
                final int height = BaseScreen.font.getHeight();
                // Wrapped four glyphs narrower than a full line and centred as a block: three
                // lines of 16 pixels start at (360 - 48) / 2 = 156.
                final Vector promptLines = ScreenDrawer.wrapText("\u662f\u5426\u5f00\u542f\u97f3\u4e50\uff1f\u5173\u95ed\u97f3\u4e50\u80fd\u4f7f\u6e38\u620f\u8fd0\u884c\u66f4\u52a0\u6d41\u7545", (GameConstants.lineChars - 4) * BaseScreen.font.stringWidth("\u706b"));
                final int textTop = (360 - promptLines.size() * height) / 2;
                ScreenDrawer.bufferGraphics.setColor(16777215);
                for (int i = 0; i < promptLines.size(); ++i) {
                    // Anchor 17 is Graphics.HCENTER | Graphics.TOP, so x 160 is the line's centre
                    // and y its top.
                    ScreenDrawer.drawTextCentered((String)promptLines.elementAt(i), 160, textTop + i * height, 17);
                }
                ScreenDrawer.drawStatusText("\u662f", true, 16777215);
                ScreenDrawer.drawStatusText("\u5426", false, 16777215);
                ScreenDrawer.drawFrame(graphics);
                return;
            }
            case 5: {
                this.drawTextPage(graphics, "\u6e38\u620f\u5e2e\u52a9");
                return;
            }
            case 6: {
                this.drawTextPage(graphics, "\u5173\u4e8e\u6211\u4eec");
                return;
            }
            case 7: {
                // The panel images stay loaded after this screen closes, for the paged text
                // screens, until releaseImages.
                if (this.panelImage == null) {
                    this.panelImage = ScreenDrawer.loadImage("/ui/ui_001.png");
                }
                if (this.headerImage == null) {
                    this.headerImage = ScreenDrawer.loadImage("/ui/ui_002.png");
                }
                if (this.fontImage == null) {
                    this.fontImage = ScreenDrawer.loadImage("/ui/ui_003.png");
                }
                if (this.buttonImage == null) {
                    this.buttonImage = ScreenDrawer.loadImage("/ui/ui_004.png");
                }
                ScreenDrawer.fillScreen(0);
                ScreenDrawer.drawFramedPanel(0, 0, 320, 360, 10079487, this.panelImage);
                ScreenDrawer.drawHeaderText("\u8bfb\u53d6\u5b58\u6863", this.headerImage, this.fontImage);
                if (this.saveNames != null) {
                    // Row width is the width of a sample date-time string plus 30 pixels, capped
                    // at the 320-pixel screen width.
                    int rowWidth = BaseScreen.font.stringWidth("2010-02-08-10:10:10") + 30;
                    if (rowWidth > 320) {
                        rowWidth = 320;
                    }
                    final int lineHeight = BaseScreen.font.getHeight();
                    final int rowStep = lineHeight + 10;
                    final int rowX = 320 - rowWidth >> 1;
                    // Rows sit lineHeight + 10 apart and the block is centred by the count of
                    // saveNames: 3 saves with 16-pixel text give rowStep 26 and rowTop (360 - 78)
                    // >> 1 = 141.
                    final int rowTop = 360 - this.saveNames.size() * rowStep >> 1;
                    for (int j = 0; j < this.saveLabels.size(); ++j) {
                        ScreenDrawer.bufferGraphics.setColor(0);
                        // Each row is a black bar; the selected row gets a yellow (0xFFFF00)
                        // outline before its label is drawn in white at the row centre.
                        ScreenDrawer.fillRect(rowX, rowTop + j * rowStep, rowWidth, lineHeight);
                        final String label = (String)this.saveLabels.elementAt(j);
                        if (this.selectedSave == j) {
                            ScreenDrawer.bufferGraphics.setColor(16776960);
                            ScreenDrawer.drawRectOutline(rowX, rowTop + j * rowStep, rowWidth, lineHeight);
                        }
                        ScreenDrawer.bufferGraphics.setColor(16777215);
                        ScreenDrawer.drawTextCentered(label, rowX + (rowWidth >> 1), rowTop + j * rowStep, 17);
                    }
                    ScreenDrawer.drawBottomBanner("\u786e\u5b9a", true, this.buttonImage, this.fontImage);
                    ScreenDrawer.drawBottomBanner("\u8fd4\u56de", false, this.buttonImage, this.fontImage);
                    ScreenDrawer.drawFrame(graphics);
                }
                return;
            }
            case 8: {
                ScreenDrawer.fillScreen(0);
                // One line centred vertically: with a 16-pixel font its top is at (360 - 16) / 2 =
                // 172.
                final int textTop = (360 - BaseScreen.font.getHeight()) / 2;
                ScreenDrawer.bufferGraphics.setColor(16777215);
                ScreenDrawer.drawTextCentered("\u662f\u5426\u9000\u51fa\u6e38\u620f?", 160, textTop, 17);
                ScreenDrawer.drawStatusText("\u662f", true, 16777215);
                ScreenDrawer.drawStatusText("\u5426", false, 16777215);
                ScreenDrawer.drawFrame(graphics);
                return;
            }
            case 3: {
                // Menu art loads lazily; here titleImage and shadowImage take flash_012 and
                // flash_013, so anything nulled by the intro skip is replaced with the menu's own
                // pair.
                if (this.borderImage == null) {
                    this.borderImage = ScreenDrawer.loadImage("/ui/flash_001.png");
                }
                if (this.tileImage == null) {
                    this.tileImage = ScreenDrawer.loadImage("/ui/flash_002.png");
                }
                if (this.footerImage == null) {
                    this.footerImage = ScreenDrawer.loadImage("/ui/flash_003.png");
                }
                if (this.titleImage == null) {
                    this.titleImage = ScreenDrawer.loadImage("/ui/flash_012.png");
                }
                if (this.shadowImage == null) {
                    this.shadowImage = ScreenDrawer.loadImage("/ui/flash_013.png");
                }
                if (this.cursorImage == null) {
                    this.cursorImage = ScreenDrawer.loadImage("/ui/flash_014.png");
                }
                if (this.fontImage == null) {
                    this.fontImage = ScreenDrawer.loadImage("/ui/ui_003.png");
                }
                ScreenDrawer.fillScreen(0);
                // Background: three rows of three tiles from the top, the middle tile of each row
                // drawn through drawMirrored with transform 2.
                for (int row = 0; row < 3; ++row) {
                    ScreenDrawer.drawImageAt(this.tileImage, 0, 0 + row * this.tileImage.getHeight());
                    ScreenDrawer.drawMirrored(this.tileImage, 0, 0, this.tileImage.getWidth(), this.tileImage.getHeight(), 0 + this.tileImage.getWidth(), 0 + row * this.tileImage.getHeight(), 2);
                    ScreenDrawer.drawImageAt(this.tileImage, 0 + (this.tileImage.getWidth() << 1), 0 + row * this.tileImage.getHeight());
                }
                // Border strip along the bottom edge in the same three-across pattern.
                ScreenDrawer.drawImageAt(this.borderImage, 0, 360 - this.borderImage.getHeight());
                ScreenDrawer.drawMirrored(this.borderImage, 0, 0, this.borderImage.getWidth(), this.borderImage.getHeight(), 0 + this.borderImage.getWidth(), 360 - this.borderImage.getHeight(), 2);
                ScreenDrawer.drawImageAt(this.borderImage, 0 + (this.borderImage.getWidth() << 1), 360 - this.borderImage.getHeight());
                // Title centred at the top, shadowImage centred directly below it.
                ScreenDrawer.drawImageAt(this.titleImage, 320 - this.titleImage.getWidth() >> 1, 0);
                ScreenDrawer.drawImageAt(this.shadowImage, 320 - this.shadowImage.getWidth() >> 1, this.titleImage.getHeight());
                // Footer at the bottom edge with a second copy drawn through drawMirrored to its
                // right.
                ScreenDrawer.drawImageAt(this.footerImage, 0, 360 - this.footerImage.getHeight());
                ScreenDrawer.drawMirrored(this.footerImage, 0, 0, this.footerImage.getWidth(), this.footerImage.getHeight(), 0 + this.footerImage.getWidth(), 360 - this.footerImage.getHeight(), 2);
                // Only the selected item is shown: cursor cell 0 is centred on x 125, the label is
                // centred in the 70 pixels after 125 assuming 14-pixel glyphs, and cell 1 starts
                // at 195 = 125 + 70. A 4-character item starts at 125 + (70 - 56) / 2 = 132.
                ScreenDrawer.drawImageCell(this.cursorImage, 125 - this.cursorImage.getWidth() / 2, 360 - this.footerImage.getHeight() + (this.footerImage.getHeight() - this.cursorImage.getHeight()) / 2, 2, 1, 0, 0);
                ScreenDrawer.drawGlyphText(this.fontImage, 125 + (70 - MainMenuScreen.menuItems[this.selectedIndex].length() * 14) / 2, 360 - this.footerImage.getHeight() + (this.footerImage.getHeight() - 14) / 2, MainMenuScreen.menuItems[this.selectedIndex]);
                ScreenDrawer.drawImageCell(this.cursorImage, 195, 360 - this.footerImage.getHeight() + (this.footerImage.getHeight() - this.cursorImage.getHeight()) / 2, 2, 1, 1, 0);
                ScreenDrawer.drawFrame(graphics);
                return;
            }
            case 1: {
                // Border and tile persist through all intro phases; title and shadow are loaded
                // per phase after the previous phase nulls them.
                if (this.borderImage == null) {
                    this.borderImage = ScreenDrawer.loadImage("/ui/flash_001.png");
                }
                if (this.tileImage == null) {
                    this.tileImage = ScreenDrawer.loadImage("/ui/flash_002.png");
                }
                if (this.flashPhase == 0) {
                    if (this.titleImage == null) {
                        this.titleImage = ScreenDrawer.loadImage("/ui/flash_004.png");
                    }
                    if (this.shadowImage == null) {
                        this.shadowImage = ScreenDrawer.loadImage("/ui/flash_005.png");
                    }
                }
                else if (this.flashPhase == 1) {
                    if (this.titleImage == null) {
                        this.titleImage = ScreenDrawer.loadImage("/ui/flash_006.png");
                    }
                    if (this.shadowImage == null) {
                        this.shadowImage = ScreenDrawer.loadImage("/ui/flash_007.png");
                    }
                }
                else if (this.flashPhase == 2) {
                    if (this.titleImage == null) {
                        this.titleImage = ScreenDrawer.loadImage("/ui/flash_008.png");
                    }
                    if (this.shadowImage == null) {
                        this.shadowImage = ScreenDrawer.loadImage("/ui/flash_009.png");
                    }
                }
                else if (this.flashPhase == 3) {
                    if (this.titleImage == null) {
                        this.titleImage = ScreenDrawer.loadImage("/ui/flash_010.png");
                    }
                    if (this.shadowImage == null) {
                        this.shadowImage = ScreenDrawer.loadImage("/ui/flash_011.png");
                    }
                }
                else if (this.flashPhase == 4 && this.shadowImage == null) {
                    this.shadowImage = ScreenDrawer.loadImage("/ui/flash_012.png");
                }
                // Ten particles are made whenever the list is empty, so the effect restarts after
                // every particle has been removed.
                if (this.particles.size() <= 0) {
                    for (int i = 0; i < 10; ++i) {
                        this.particles.addElement(new Particle());
                    }
                }
                ScreenDrawer.fillScreen(0);
                // Phases 0 to 3 draw the fixed background, border and particles here; phase 4
                // draws its own scrolled copy below.
                if (this.flashPhase != 4) {
                    for (int row = 0; row < 3; ++row) {
                        ScreenDrawer.drawImageAt(this.tileImage, 0, 0 + row * this.tileImage.getHeight());
                        ScreenDrawer.drawMirrored(this.tileImage, 0, 0, this.tileImage.getWidth(), this.tileImage.getHeight(), 0 + this.tileImage.getWidth(), 0 + row * this.tileImage.getHeight(), 2);
                        ScreenDrawer.drawImageAt(this.tileImage, 0 + (this.tileImage.getWidth() << 1), 0 + row * this.tileImage.getHeight());
                    }
                    ScreenDrawer.drawImageAt(this.borderImage, 0, 360 - this.borderImage.getHeight());
                    ScreenDrawer.drawMirrored(this.borderImage, 0, 0, this.borderImage.getWidth(), this.borderImage.getHeight(), 0 + this.borderImage.getWidth(), 360 - this.borderImage.getHeight(), 2);
                    ScreenDrawer.drawImageAt(this.borderImage, 0 + (this.borderImage.getWidth() << 1), 360 - this.borderImage.getHeight());
                    for (int index = 0; index < this.particles.size(); ++index) {
                        final Particle particle = (Particle)this.particles.elementAt(index);
                        // update gets the buffer's Graphics; on true the particle is removed and
                        // index-- keeps the loop from skipping the element that moves into the
                        // freed slot.
                        if (particle.update(ScreenDrawer.bufferGraphics)) {
                            this.particles.removeElementAt(index--);
                        }
                    }
                }
                // Phase 0 slides the title right at 20 pixels per frame. With a 200-pixel title
                // the centre is 60; from -136 it reaches 44 after 9 frames, and the next frame
                // snaps to 60 because 64 is not below 60.
                if (this.flashPhase == 0) {
                    ScreenDrawer.drawImageAt(this.titleImage, this.slideOffset, 360 - this.titleImage.getHeight() >> 1);
                    if (this.slideOffset < (320 - this.titleImage.getWidth()) / 2) {
                        // Snapping lands exactly on the centre, which the equality test below
                        // needs, and starts the 2000 ms rest.
                        if (this.slideOffset + 20 >= (320 - this.titleImage.getWidth()) / 2) {
                            this.slideOffset = (320 - this.titleImage.getWidth()) / 2;
                            this.pauseStartTime = System.currentTimeMillis();
                        }
                        else {
                            this.slideOffset += 20;
                        }
                    }
                    // Tested after the move, so the shadow appears on the very frame the title
                    // arrives; panelOffset is zeroed so the closing covers start from 0.
                    if (this.slideOffset == (320 - this.titleImage.getWidth()) / 2) {
                        this.panelOffset = 0;
                        ScreenDrawer.drawImageAt(this.shadowImage, this.slideOffset - this.shadowImage.getWidth(), 360 - this.titleImage.getHeight() >> 1);
                        if (System.currentTimeMillis() - this.pauseStartTime > 2000L) {
                            this.slideOffset += 20;
                        }
                    }
                    else if (this.slideOffset < (320 - this.titleImage.getWidth()) / 2) {
                        // Arriving: two black half-width panels start at the centre and slide
                        // apart 20 pixels per frame, uncovering the scene from the middle; after 8
                        // frames (160) they are no longer drawn.
                        if (this.panelOffset < 160) {
                            this.panelOffset += 20;
                            ScreenDrawer.bufferGraphics.setColor(0);
                            ScreenDrawer.fillRect(-this.panelOffset, 0, 160, 360);
                            ScreenDrawer.fillRect(160 + this.panelOffset, 0, 160, 360);
                        }
                    }
                    else {
                        // Leaving: the title keeps moving right while two half-height panels close
                        // in from top and bottom. Once they meet at 180, the next frame starts
                        // phase 1 with slideOffset 360, below the screen, and nulls title and
                        // shadow so phase 1's pair loads.
                        this.slideOffset += 20;
                        if (this.panelOffset < 180) {
                            this.panelOffset += 20;
                            ScreenDrawer.bufferGraphics.setColor(0);
                            ScreenDrawer.fillRect(0, -180 + this.panelOffset, 320, 180);
                            ScreenDrawer.fillRect(0, 360 - this.panelOffset, 320, 180);
                        }
                        else {
                            this.panelOffset = 0;
                            this.flashPhase = 1;
                            this.slideOffset = 360;
                            this.titleImage = null;
                            this.shadowImage = null;
                            ScreenDrawer.fillScreen(0);
                        }
                    }
                }
                else if (this.flashPhase == 1) {
                    // Phase 1 repeats the arrive, rest and leave pattern on the vertical axis: the
                    // title rises from y 360 to the centre while covers split from the middle row,
                    // then keeps rising while covers close, and phase 2 starts with slideOffset
                    // -252, above the screen.
                    ScreenDrawer.drawImageAt(this.titleImage, 320 - this.titleImage.getWidth() >> 1, this.slideOffset);
                    final int centerY = (360 - this.titleImage.getHeight()) / 2;
                    if (this.slideOffset > centerY) {
                        if (this.slideOffset - 20 <= centerY) {
                            this.slideOffset = centerY;
                            this.pauseStartTime = System.currentTimeMillis();
                        }
                        else {
                            this.slideOffset -= 20;
                        }
                    }
                    if (this.slideOffset == centerY) {
                        this.panelOffset = 0;
                        ScreenDrawer.drawImageAt(this.shadowImage, this.slideOffset + this.titleImage.getWidth() - 160, 360 - this.titleImage.getHeight() >> 1);
                        if (System.currentTimeMillis() - this.pauseStartTime > 2000L) {
                            this.slideOffset -= 20;
                        }
                    }
                    else if (this.slideOffset > centerY) {
                        if (this.panelOffset < 180) {
                            this.panelOffset += 20;
                            ScreenDrawer.bufferGraphics.setColor(0);
                            ScreenDrawer.fillRect(0, 0 - this.panelOffset, 320, 180);
                            ScreenDrawer.fillRect(0, 180 + this.panelOffset, 320, 180);
                        }
                    }
                    else {
                        this.slideOffset -= 20;
                        if (this.panelOffset < 180) {
                            this.panelOffset += 20;
                            ScreenDrawer.bufferGraphics.setColor(0);
                            ScreenDrawer.fillRect(0, -180 + this.panelOffset, 320, 180);
                            ScreenDrawer.fillRect(0, 360 - this.panelOffset, 320, 180);
                        }
                        else {
                            this.panelOffset = 0;
                            this.flashPhase = 2;
                            this.slideOffset = -252;
                            this.titleImage = null;
                            this.shadowImage = null;
                            ScreenDrawer.fillScreen(0);
                        }
                    }
                }
                else if (this.flashPhase == 2) {
                    // Phase 2 drops the title from above to the vertical centre with the same
                    // covers, then hands phase 3 a start at x 320, past the right edge.
                    ScreenDrawer.drawImageAt(this.titleImage, 320 - this.titleImage.getWidth() >> 1, this.slideOffset);
                    final int centerY = (360 - this.titleImage.getHeight()) / 2;
                    if (this.slideOffset < centerY) {
                        if (this.slideOffset + 20 >= centerY) {
                            this.slideOffset = centerY;
                            this.pauseStartTime = System.currentTimeMillis();
                        }
                        else {
                            this.slideOffset += 20;
                        }
                    }
                    if (this.slideOffset == centerY) {
                        this.panelOffset = 0;
                        ScreenDrawer.drawImageAt(this.shadowImage, this.slideOffset - this.shadowImage.getWidth(), 360 - this.titleImage.getHeight() >> 1);
                        if (System.currentTimeMillis() - this.pauseStartTime > 2000L) {
                            this.slideOffset += 20;
                        }
                    }
                    else if (this.slideOffset < centerY) {
                        if (this.panelOffset < 180) {
                            this.panelOffset += 20;
                            ScreenDrawer.bufferGraphics.setColor(0);
                            ScreenDrawer.fillRect(0, 0 - this.panelOffset, 320, 180);
                            ScreenDrawer.fillRect(0, 180 + this.panelOffset, 320, 180);
                        }
                    }
                    else {
                        this.slideOffset += 20;
                        if (this.panelOffset < 180) {
                            this.panelOffset += 20;
                            ScreenDrawer.bufferGraphics.setColor(0);
                            ScreenDrawer.fillRect(0, -180 + this.panelOffset, 320, 180);
                            ScreenDrawer.fillRect(0, 360 - this.panelOffset, 320, 180);
                        }
                        else {
                            this.panelOffset = 0;
                            this.flashPhase = 3;
                            this.slideOffset = 320;
                            this.titleImage = null;
                            this.shadowImage = null;
                            ScreenDrawer.fillScreen(0);
                        }
                    }
                }
                else if (this.flashPhase == 3) {
                    // Phase 3 slides in from the right with sideways-opening panels; on leaving
                    // there are no closing covers, and phase 4 starts once the title's right edge
                    // passes x 0 (a 200-pixel title: once slideOffset drops below -200).
                    ScreenDrawer.drawImageAt(this.titleImage, this.slideOffset, 360 - this.titleImage.getHeight() >> 1);
                    final int centerX = (320 - this.titleImage.getWidth()) / 2;
                    if (this.slideOffset > centerX) {
                        if (this.slideOffset - 20 <= centerX) {
                            this.slideOffset = centerX;
                            this.pauseStartTime = System.currentTimeMillis();
                        }
                        else {
                            this.slideOffset -= 20;
                        }
                    }
                    if (this.slideOffset == centerX) {
                        this.panelOffset = 0;
                        ScreenDrawer.drawImageAt(this.shadowImage, this.slideOffset - this.shadowImage.getWidth(), 360 - this.titleImage.getHeight() >> 1);
                        if (System.currentTimeMillis() - this.pauseStartTime > 2000L) {
                            this.slideOffset -= 20;
                        }
                    }
                    else if (this.slideOffset > centerX) {
                        if (this.panelOffset < 160) {
                            this.panelOffset += 20;
                            ScreenDrawer.bufferGraphics.setColor(0);
                            ScreenDrawer.fillRect(0 - this.panelOffset, 0, 160, 360);
                            ScreenDrawer.fillRect(160 + this.panelOffset, 0, 160, 360);
                        }
                    }
                    else {
                        this.slideOffset -= 20;
                        if (this.slideOffset < -this.titleImage.getWidth()) {
                            this.panelOffset = 0;
                            this.flashPhase = 4;
                            this.slideOffset = 0;
                            this.titleImage = null;
                            this.shadowImage = null;
                        }
                    }
                }
                else if (this.flashPhase == 4) {
                    // Draws tileRows + 4 rows starting 360 above the screen, shifted down by
                    // slideOffset, so a fresh tiled screen scrolls in from the top. With 120-pixel
                    // tiles, 3 + 4 = 7 rows cover y -360 to 480 at offset 0.
                    final int tileRows = 360 / this.tileImage.getHeight();
                    for (int row = 0; row < tileRows + 4; ++row) {
                        ScreenDrawer.drawImageAt(this.tileImage, 0, -360 + row * this.tileImage.getHeight() + this.slideOffset);
                        ScreenDrawer.drawMirrored(this.tileImage, 0, 0, this.tileImage.getWidth(), this.tileImage.getHeight(), 0 + this.tileImage.getWidth(), -360 + row * this.tileImage.getHeight() + this.slideOffset, 2);
                        ScreenDrawer.drawImageAt(this.tileImage, 0 + (this.tileImage.getWidth() << 1), -360 + row * this.tileImage.getHeight() + this.slideOffset);
                    }
                    // The shadow slot rides 360 pixels above the scroll and lands at y 0 when
                    // slideOffset reaches 360, the spot where the menu draws flash_012 as its
                    // title; the border scrolls off the bottom.
                    ScreenDrawer.drawImageAt(this.shadowImage, 320 - this.shadowImage.getWidth() >> 1, -360 + this.slideOffset);
                    ScreenDrawer.drawImageAt(this.borderImage, 0, 360 - this.borderImage.getHeight() + this.slideOffset);
                    ScreenDrawer.drawMirrored(this.borderImage, 0, 0, this.borderImage.getWidth(), this.borderImage.getHeight(), 0 + this.borderImage.getWidth(), 360 - this.borderImage.getHeight() + this.slideOffset, 2);
                    ScreenDrawer.drawImageAt(this.borderImage, 0 + (this.borderImage.getWidth() << 1), 360 - this.borderImage.getHeight() + this.slideOffset);
                    for (int index = 0; index < this.particles.size(); ++index) {
                        final Particle particle = (Particle)this.particles.elementAt(index);
                        if (particle.update(ScreenDrawer.bufferGraphics)) {
                            this.particles.removeElementAt(index--);
                        }
                    }
                    // Snaps to exactly 360 so the equality test below can start the final 2000 ms
                    // rest.
                    if (this.slideOffset < 360) {
                        if (this.slideOffset + 20 >= 360) {
                            this.slideOffset = 360;
                            this.pauseStartTime = System.currentTimeMillis();
                        }
                        else {
                            this.slideOffset += 20;
                        }
                    }
                    // After the rest the menu takes over. Intro images, particles and Particle's
                    // shared image are released; the menu reloads its images on its first frame.
                    if (this.slideOffset == 360 && System.currentTimeMillis() - this.pauseStartTime > 2000L) {
                        MainMenuScreen.state = 3;
                        this.borderImage = null;
                        this.tileImage = null;
                        this.footerImage = null;
                        this.titleImage = null;
                        this.shadowImage = null;
                        this.cursorImage = null;
                        this.particles = null;
                        Particle.sharedImage = null;
                    }
                }
                ScreenDrawer.drawFrame(graphics);
                return;
            }
            default: {}
        }
    }
    
    /**
     * Draws one page of textLines under the given title, with a page indicator and a back banner.
     * It reads linesPerPage, currentPage and pageCount as onKey set them when the text was opened.
     */
    private void drawTextPage(final Graphics graphics, final String title) {
        if (this.panelImage == null) {
            this.panelImage = ScreenDrawer.loadImage("/ui/ui_001.png");
        }
        if (this.headerImage == null) {
            this.headerImage = ScreenDrawer.loadImage("/ui/ui_002.png");
        }
        if (this.fontImage == null) {
            this.fontImage = ScreenDrawer.loadImage("/ui/ui_003.png");
        }
        if (this.buttonImage == null) {
            this.buttonImage = ScreenDrawer.loadImage("/ui/ui_004.png");
        }
        if (this.pageArrowImage == null) {
            this.pageArrowImage = ScreenDrawer.loadImage("/ui/ui_005.png");
        }
        ScreenDrawer.fillScreen(0);
        ScreenDrawer.drawFramedPanel(0, 0, 320, 360, 10079487, this.panelImage);
        ScreenDrawer.drawHeaderText(title, this.headerImage, this.fontImage);
        final int height = BaseScreen.font.getHeight();
        final int textX = this.marginX + 5;
        final int textTop = this.topOffset + this.marginY;
        // Clips from topOffset down to the bottom bar, so lines cannot spill over the header or
        // the page indicator.
        ScreenDrawer.setClipRect(textX, this.topOffset, 320, 360 - this.topOffset - this.bottomBarHeight);
        ScreenDrawer.bufferGraphics.setColor(16777215);
        for (int line = 0; line < this.linesPerPage && line + (this.currentPage - 1) * this.linesPerPage <= this.textLines.size() - 1; ++line) {
            final String lineText = (String)this.textLines.elementAt(line + (this.currentPage - 1) * this.linesPerPage);
            ScreenDrawer.drawTextCentered(lineText, 160, textTop + line * height, 17);
        }
        // The clip is cleared before the indicator, which lies below the clipped area.
        ScreenDrawer.resetClip();
        // The indicator bar is as tall as the taller of arrow and font and sits 5 pixels above the
        // bottom edge.
        final int barHeight = (this.pageArrowImage.getHeight() > height) ? this.pageArrowImage.getHeight() : height;
        final int barTop = 360 - barHeight - 5;
        final String pageLabel = new StringBuffer().append(this.currentPage).append("/").append(this.pageCount).toString();
        // getWidth() / 2 is one cell of the two-cell arrow strip, so the left arrow ends at 160
        // minus the label width, matching the right arrow that starts at 160 plus the label width.
        ScreenDrawer.drawImageCell(this.pageArrowImage, 160 - BaseScreen.font.stringWidth(pageLabel) - this.pageArrowImage.getWidth() / 2, barTop + (barHeight - this.pageArrowImage.getHeight() >> 1), 2, 1, 0, 0);
        ScreenDrawer.bufferGraphics.setColor(16776960);
        ScreenDrawer.drawTextCentered(pageLabel, 160, barTop + (barHeight - height) / 2, 17);
        ScreenDrawer.drawImageCell(this.pageArrowImage, 160 + BaseScreen.font.stringWidth(pageLabel), barTop + (barHeight - this.pageArrowImage.getHeight() >> 1), 2, 1, 1, 0);
        // Only a back banner is drawn; key 17 is the only key that leaves these states.
        ScreenDrawer.drawBottomBanner("\u8fd4\u56de", false, this.buttonImage, this.fontImage);
        ScreenDrawer.drawFrame(graphics);
    }
    
    /**
     * Key 16 turns music on and key 17 turns it off; a failure from MusicPlayer is printed and
     * otherwise ignored, so the flow still moves on. Any other nonzero key leaves the setting
     * unchanged but still closes the prompt.
     */
    private static void handleMusicPrompt(final int key, final int promptKind) {
        if (key == 16) {
            try {
                MusicPlayer.getInstance().setEnabled(true);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        else if (key == 17) {
            try {
                MusicPlayer.getInstance().setEnabled(false);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // the startup prompt leads into the intro, the settings prompt back to the menu
        if (promptKind == 1) {
            MainMenuScreen.state = 1;
        }
        else {
            MainMenuScreen.state = 3;
        }
    }
    
    /**
     * Both hooks do nothing and return false; this screen's timed changes happen in render.
     */
    public final boolean update() {
        return false;
    }
    
    public final boolean updateMovement() {
        return false;
    }
    
    /**
     * Nulls the image fields, the particle list and Particle's static shared image, so the
     * front-end bitmaps can be reclaimed once the game screen is current; called right before
     * state becomes 14.
     */
    private void releaseImages() {
        this.panelImage = null;
        this.headerImage = null;
        this.fontImage = null;
        this.buttonImage = null;
        this.pageArrowImage = null;
        this.borderImage = null;
        this.tileImage = null;
        this.footerImage = null;
        this.titleImage = null;
        this.shadowImage = null;
        this.cursorImage = null;
        Particle.sharedImage = null;
        this.particles = null;
    }
}
