package unnamed;

import com.handinfo.zhou.mid.ZhouYuMID;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseScreen {

    public static int screenState = 0;
    private Image roleImage = null;
    public BattleScreen battle = null;

// ---- cached images ----
    private Image bgImage = null;
    private Image bannerImage = null;
    private Image buttonImage;
    private Image fontImage;
    private Image panelImage;
    private Image titleImage;
    private Image arrowImage;
    private Image frameImage;
    private Image headerImage;
    private Image slotImage;
    private Image barImage;
    private Image leftImage = null;
    private Image itemIcon = null;
    private Image cursorImage;
    private Image cancelImage;
    private Image buttonImage2;
    private Image flashTitle;
    private Image glowImage;
    private Image backgroundImage;
    private static Vector sprites = new Vector();

    private Vector heroes = new Vector();
    private int heroIndex = 0;
    public TileMap2 cameraTarget;
    private Vector messages = new Vector();
    private int bubbleWidth = 0;
    private long bubbleStart = 0L;
    private long bubbleDuration = 0L;
    public static Vector globalList = new Vector();
    private static String pendingAction = "";
    public static boolean loaded = false;
    public Vector lines = null;

    private String[] elementNames = {"神甲", "火头", "水符", "木桩"};
    private int pageIndex = 1;
    private int cursor2 = 0;
    private int menuCursor = 0;
    private int itemIndex = 0;
    public static Vector eventQueue = new Vector();
    public static Vector effectList = new Vector();
    private static Vector objectList = new Vector();

    private String fightText;
    private char[] textChars;
    private Vector entries;
    private int charCount;
    private int pageCount2;
    private int lastSegmentEnd;
    private int maxLineWidth;
    private int lineWidthLimit;
    private int[] lineStarts;
    private int[] lineEnds;
    private int[] pageLineStarts;
    private int[] heights;
    /**
     * This uses the shared BaseScreen font, which must be set before this screen is created.
     */
    private int lineHeight = font.getHeight() + 2;
    private int fightSubState;
    private int currentSegment = 1;
    private int pageTotal = 0;
    private int lineIndex = 0;
    private int confirmStage = 1;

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
    private int segmentCharEnd = 0;
    private int pageFirstLine = 0;
    private int pageLastLine = 0;
    private int charInterval = GameConstants.defaultScore;
    private boolean dirty = false;

    private int dialogHeight = 0;

    private final int getPageCount() {
        return pageCount2;
    }

    /**
     * 打开对话框。
     */
    public final void openDialog(Vector lines, int count, int coma, int maxHeight, int type, int signalTabLeft, String hero, String name) {

        // Only the first entry is shown. lines that is null or empty keeps the previously stored
        // entries.
        fightSubState = 5;
        lineIndex = 0;
        dialogHeight = 310;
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
                // The portrait is chosen by hero name; any other name shows no portrait.
                if (hero.equals("周瑜"))
                {
                    bannerImage = ScreenDrawer.loadImage("/ui/head01.png");
                }
                else if (hero.equals("孙策"))
                {
                    bannerImage = ScreenDrawer.loadImage("/ui/head02.png");
                }
                else if (hero.equals("乔霜"))
                {
                    bannerImage = ScreenDrawer.loadImage("/ui/head03.png");
                }
                else if (hero.equals("乔莹"))
                {
                    bannerImage = ScreenDrawer.loadImage("/ui/head04.png");
                }
                else
                {
                    bannerImage = null;
                }

                String text;

                Vector parts;

                // An entry of the form "speaker:text" sets the speaker name; without a colon the
                // hero name is used as the speaker.
                if ((parts = ScreenDrawer.splitByColon(text = (String) this.entries.elementAt(i), ':')).size() > 1) {

                    this.fightText = (String) parts.firstElement();

                    this.textChars = ((String) parts.lastElement()).toCharArray();

                    this.charCount = this.textChars.length;

                } else {

                    this.fightText = hero;

                    this.textChars = text.toCharArray();

                    this.charCount = this.textChars.length;
                }

            }

        }

        layoutText(font, 2, 310, maxHeight);

        this.currentSegment = 1;
        this.pageTotal = getPageCount();

        this.pageFirstLine = this.pageLineStarts[(this.currentSegment - 1)];
        // The first page ends one line before the next page starts or, when it is the only page,
        // at the last line.
        this.pageLastLine = (this.currentSegment < getPageCount() ? this.pageLineStarts[this.currentSegment] - 1 : this.lastSegmentEnd);
        this.segmentCharStart = this.lineStarts[(this.pageFirstLine - 1)];
        this.segmentCharEnd = this.lineEnds[(this.pageLastLine - 1)];
        // lineEnds are exclusive character positions; the clamp keeps the page end within the
        // text.
        if (this.segmentCharEnd > this.textChars.length) {
            this.segmentCharEnd = this.textChars.length;
        }
        // Number of characters on the first page, which the typewriter reveal counts up to from
        // charPos 0.
        this.scrollMax = (this.segmentCharEnd - this.segmentCharStart);
        this.charPos = 0;
        this.charInterval = GameConstants.defaultScore;
        this.dirty = false;
    }

    /**
     *  显示确认对话框。
     */
    public final void showConfirm(String hero, int state) {
        // An empty message returns at once, leaving the current screen state as it is.
        if (hero.equals("")) {
            return;
        }

        confirmStage = state;
        // The width is the text width plus two wide glyphs of padding, capped at 220. With a text
        // width of 150 and a 12 px glyph, this gives 174; lines wrap at 150 and the box becomes
        // 184 wide.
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

        // The height is 10 px of padding above and below the wrapped lines.
        this.popupHeight = this.popupLines.size() * font.getHeight() + 20;

        this.leftButtonText = "是";
        this.hintText = "否";

        // Both popups switch screenState to 2; fightSubState tells them apart: 2 for a confirm, 7
        // for a timed message, 5 for a dialog.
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
        // A duration of 0 or less keeps the previous duration, which starts at 1000 ms.
        if (duration > 0)
        {
            this.messageDuration = duration;
        }
        this.messageStart = System.currentTimeMillis();

        screenState = 2;

        this.fightSubState = 7;
    }

    //显示气泡提示，持续两秒。
    public final void showBubble(String item, int duration)
    {

        // Sizing follows the same rule as the popups, but the bubble does not change screenState.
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

        this.bubbleStart = System.currentTimeMillis();

    }


    /**
     * 预先计算文本的分行与分页信息。
     */
    private final void layoutText(Font font, int anchor, int width, int lines) {
        if (this.textChars == null) {
            return;
        }

        // Line width is the smaller of the given width and defaultSize widths of a wide CJK glyph.
        if (width < GameConstants.defaultSize * BaseScreen.font.stringWidth("火")) {
            this.maxLineWidth = width;
        } else {
            this.maxLineWidth = GameConstants.defaultSize * BaseScreen.font.stringWidth("火");
        }

        this.lineWidthLimit = lines;

        char[] chars = this.textChars;

        // Fixed scratch sizes: the text must lay out within 100 lines and 30 pages, or the stores
        // into these arrays throw.
        int[] starts = new int[100];
        int[] ends = new int[100];
        int[] pageStarts = new int[30];
        int[] heightBuf = new int[100];

        int lineCount = 0;
        int pageCount = 0;
        int cursor = 0;
        // Starting at the limit forces the first line to open page 1.
        int rem = this.lineWidthLimit;
        int totalChars = this.charCount;

        for (; cursor < totalChars; ) {

            lineCount++;

            starts[(lineCount - 1)] = cursor;

            // A page is full once the running height reaches the limit. With lineHeight 14 and a
            // limit of 60, the heights run 28, 42, 56, 70, so a page holds 4 lines.
            if (rem >= this.lineWidthLimit) {
                pageCount++;
                pageStarts[(pageCount - 1)] = lineCount;
                rem = lineHeight;
            }
            int w = font.charWidth(chars[cursor]);

            // Adds characters until the width reaches maxLineWidth. The character that crosses the
            // limit stays out of the line, so ends[] is exclusive and becomes the next line's
            // start.
            while (((w < this.maxLineWidth) && (cursor < totalChars))) {
                cursor++;
                // Past the end the index is clamped to the last character, so the final pass reads
                // no further than the array.
                w += font.charWidth(chars[(cursor < totalChars ? cursor : totalChars - 1)]);
            }

            ends[lineCount - 1] = cursor;

            rem += lineHeight;
        }

        this.lineStarts = new int[lineCount];
        System.arraycopy(starts, 0, this.lineStarts, 0, lineCount);
        this.lineEnds = new int[lineCount];
        System.arraycopy(ends, 0, this.lineEnds, 0, lineCount);
        this.pageLineStarts = new int[pageCount];
        System.arraycopy(pageStarts, 0, this.pageLineStarts, 0, pageCount);
        this.heights = new int[0];
        System.arraycopy(heightBuf, 0, this.heights, 0, 0);

        this.lastSegmentEnd = lineCount;

        this.pageCount2 = pageCount;
    }


    //获取已激活或已加入的角色列表。
    public final Vector getActiveItems() {
        // Keeps list order. A hero is included if it is either active or joined.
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
     * Hero ids stay unique. When the id already exists, the stored hero is kept and the incoming
     * object only goes to startWalker.
     */
    private void addItem(Hero heroid) {
        Hero existing;
        if ((existing = findItem(heroid.heroId)) == null) {
            this.heroes.addElement(heroid);
        } else {
            startWalker(heroid);
        }
    }

    public final void setItemFlag(int heroid, boolean flag) {
        Hero existing;
        if ((existing = findItem(heroid)) == null) {
            (existing = new Hero(heroid)).joined = flag;
            existing.role.typeId = ZhouYuMID.instance.zhouyu.battle.battleState;
            this.heroes.addElement(existing);
        } else {
            existing.joined = flag;
            startWalker(existing);
        }
    }

    /**
     * 根据英雄ID移除英雄。
     */
    public final void removeItem(int heroid) {
        Hero existing;
        if ((existing = findItem(heroid)) != null) {
            this.heroes.removeElement(existing);
            // The selection goes back to 0 so it cannot point past the shortened list.
            this.heroIndex = 0;
        }
    }

    /**
     * Linear search that returns the first hero with this id, or null.
     */
    private Hero findItem(int heroid) {
        int size = this.heroes.size();

        for (int i = 0; i < size; i++) {
            Hero hero;
            if ((hero = (Hero) this.heroes.elementAt(i)).heroId == heroid) {
                return hero;
            }
        }
        return null;
    }

    /**
     * color and tone are the destination x and y. The clip is set there, and the image is shifted
     * so that source point (dx, dy) lands at the clip origin. For example, dx 32, dy 0 and
     * destination (10, 10) draw the image at (-22, 10). Anchor 20 is TOP|LEFT. The clip is left
     * set for the caller.
     */
    public static final void drawClipped(Graphics g, Image src, int dx, int dy, int w, int h, int color, int tone) {
        g.setClip(color, tone, w, h);
        g.drawImage(src, color - dx, tone - dy, 20);
    }

    /**
     * The write order is the save format and must match deserialize field for field. Per hero: 33
     * ints, two ints for each equip slot, then the joined flag. Then come the object list, the
     * global list, sprite records, effect ids, event ids and the music track. Returns null if any
     * write fails.
     */
    private byte[] serialize() {
        byte[] data = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out;
            (out = new DataOutputStream(bytes)).writeInt(this.heroes.size());
            for (int i = 0, size = this.heroes.size(); i < size; i++) {
                Hero hero = (Hero) this.heroes.elementAt(i);
                out.writeInt(hero.heroId);
                out.writeInt(hero.hp);
                out.writeInt(hero.mp);
                out.writeInt(hero.rage);
                out.writeInt(hero.role.typeId);
                out.writeInt(hero.role.attack);
                out.writeInt(hero.role.defense);
                out.writeInt(hero.role.maxHp);
                out.writeInt(hero.role.gold);
                out.writeInt(hero.role.magic);
                out.writeInt(hero.role.exp);
                out.writeInt(hero.role.level);
                out.writeInt(hero.role.crit);
                out.writeInt(hero.role.speed);
                out.writeInt(hero.role.dodge);
                out.writeInt(hero.slot);
                out.writeInt(hero.column);
                out.writeInt(hero.skillA);
                out.writeInt(hero.skillB);
                out.writeInt(hero.skillC);
                out.writeInt(hero.skillD);
                out.writeInt(hero.skillE);
                out.writeInt(hero.skillF);
                out.writeInt(hero.skillG);
                out.writeInt(hero.skillH);
                out.writeInt(hero.skillI);
                out.writeInt(hero.skillJ);
                out.writeInt(hero.skillK);
                out.writeInt(hero.skillL);
                out.writeInt(hero.skillM);
                out.writeInt(hero.skillN);
                out.writeInt(hero.skillO);
                out.writeInt(hero.skillP);

                // 空装备位写入 -1, -1
                for (int j = 0; j < hero.equips.length; j++) {
                    if (hero.equips[j] == null) {
                        out.writeInt(-1);
                        out.writeInt(-1);
                    } else {
                        out.writeInt(hero.equips[j].getIndex());
                        out.writeInt(hero.equips[j].getKind());
                    }
                }
                out.writeBoolean(hero.joined);
            }

            out.writeInt(objectList.size());
            for (int i = 0, size = objectList.size(); i < size; i++) {
                out.writeUTF((String) objectList.elementAt(i));
            }

            out.writeInt(this.globalList.size());
            for (int i = 0; i < this.globalList.size(); i++) {
                out.writeUTF((String) this.globalList.elementAt(i));
            }

            // Only the sprites returned by collectVisibleSprites are saved.
            Vector list = collectVisibleSprites();
            out.writeInt(list.size());
            for (int i = 0; i < list.size(); i++) {
                PlayerData player = (PlayerData) list.elementAt(i);
                out.writeUTF(player.name);
                out.writeInt(player.luck);
                out.writeInt(player.level);
                out.writeInt(player.exp);
                out.writeInt(player.mp);
                out.writeInt(player.maxHp);
                out.writeInt(player.count);
                out.writeInt(player.position);
                out.writeUTF(player.description);
                out.writeUTF(player.title);
                out.writeInt(player.items.size());
                for (int j = 0; j < player.items.size(); j++) {
                    out.writeUTF((String) player.items.elementAt(j));
                }
            }

            out.writeInt(effectList.size());
            for (int i = 0; i < effectList.size(); i++) {
                out.writeInt(((Integer) effectList.elementAt(i)).intValue());
            }

            out.writeInt(eventQueue.size());
            for (int i = 0; i < eventQueue.size(); i++) {
                out.writeInt(((Integer) eventQueue.elementAt(i)).intValue());
            }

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

    /**
     * Reads the layout written by serialize. A read error part way through leaves the state
     * restored up to that point, with no rollback.
     */
    private void deserialize(byte[] data) {
        try {
            ByteArrayInputStream bytes = new ByteArrayInputStream(data);

            DataInputStream in;
            int size = (in = new DataInputStream(bytes)).readInt();
            // The hero list is replaced, while the static lists below are cleared and refilled in
            // place.
            this.heroes = null;
            this.heroes = new Vector();
            for (int i = 0; i < size; i++) {
                Hero item = new Hero(in.readInt());
                item.hp = in.readInt();
                item.mp = in.readInt();
                item.rage = in.readInt();
                item.role.typeId = in.readInt();
                item.role.attack = in.readInt();
                item.role.defense = in.readInt();
                item.role.maxHp = in.readInt();
                item.role.gold = in.readInt();
                item.role.magic = in.readInt();
                item.role.exp = in.readInt();
                item.role.level = in.readInt();
                item.role.crit = in.readInt();
                item.role.speed = in.readInt();
                item.role.dodge = in.readInt();
                item.slot = in.readInt();
                item.column = in.readInt();
                item.skillA = in.readInt();
                item.skillB = in.readInt();
                item.skillC = in.readInt();
                item.skillD = in.readInt();
                item.skillE = in.readInt();
                item.skillF = in.readInt();
                item.skillG = in.readInt();
                item.skillH = in.readInt();
                item.skillI = in.readInt();
                item.skillJ = in.readInt();
                item.skillK = in.readInt();
                item.skillL = in.readInt();
                item.skillM = in.readInt();
                item.skillN = in.readInt();
                item.skillO = in.readInt();
                item.skillP = in.readInt();

                for (int k = 0; k < item.equips.length; k++) {
                    int index = in.readInt();
                    int kind = in.readInt();
                    if ((index == -1) && (kind == -1)) {
                        item.equips[k] = null;
                    } else {
                        DataRef ref = new DataRef(index, kind);
                        item.equips[k] = ref;
                    }
                }

                item.joined = in.readBoolean();
                // addItem ignores a second hero with an id already loaded, so duplicates in the
                // data keep the first copy.
                addItem(item);
            }

            int count = in.readInt();
            if (objectList == null) {
                objectList = new Vector();
            } else {
                objectList.removeAllElements();
            }
            for (int i = 0; i < count; i++) {
                objectList.addElement(in.readUTF());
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
                player.luck = in.readInt();
                player.level = in.readInt();
                player.exp = in.readInt();
                player.mp = in.readInt();
                player.maxHp = in.readInt();
                player.count = in.readInt();
                player.position = in.readInt();
                player.description = in.readUTF();
                player.title = in.readUTF();
                int itemCount = in.readInt();
                for (int j = 0; j < itemCount; j++) {
                    player.items.addElement(in.readUTF());
                }

                // Record kind 2 is restored as a chest and kind 3 as a ghost fire. Every other
                // kind becomes a plain sprite appended to sprites, which is not cleared first.
                if (player.count == 2) {
                    addChest(player.name, player.level, player.exp, player.luck, player.position);
                } else if (player.count == 3) {
                    addGhostFire(player.name, player.luck, player.level, player.exp, player.mp, player.maxHp, player.description, player.title);
                } else {
                    PlayerData sprite = new PlayerData();
                    sprite.name = player.name;
                    sprite.luck = player.luck;
                    sprite.description = player.description;
                    sprite.initialLevel = player.level;
                    sprite.level = player.level;
                    sprite.initialExp = player.exp;
                    sprite.exp = player.exp;
                    sprite.mp = player.mp;
                    sprite.maxHp = player.maxHp;
                    // Restored sprites start with status -2 and kind 0, with their initial level
                    // and exp set to the saved values.
                    sprite.status = -2;
                    if (player.title != null && !player.title.equals("")) {
                        sprite.title = player.title;
                    }
                    sprite.count = 0;
                    sprite.items = player.items;
                    // The index is the sprite's position in the list, which is also the fallback
                    // key for the size lookup.
                    sprite.index = sprites.size();
                    // 尺寸按名称或编号查表，默认 22 x 48
                    int width = 0;
                    int height = 0;
                    // A sprite with no name and index 0 gets size 0 x 0.
                    if (!sprite.name.equals("")) {
                        width = ScreenDrawer.toInt(GameConstants.getInfoByName(sprite.name)[2], 22);
                        height = ScreenDrawer.toInt(GameConstants.getInfoByName(sprite.name)[3], 48);
                    } else if (sprite.index > 0) {
                        width = ScreenDrawer.toInt(GameConstants.getInfoById(sprite.index)[2], 22);
                        height = ScreenDrawer.toInt(GameConstants.getInfoById(sprite.index)[3], 48);
                    }
                    sprite.width = width;
                    sprite.height = height;
                    sprites.addElement(sprite);
                }
            }

            persistentCount = in.readInt();
            if (effectList == null) {
                effectList = new Vector();
            } else {
                effectList.removeAllElements();
            }
            for (int i = 0; i < persistentCount; i++) {
                effectList.addElement(new Integer(in.readInt()));
            }

            int mark = in.readInt();
            if (eventQueue == null) {
                eventQueue = new Vector();
            } else {
                eventQueue.removeAllElements();
            }
            for (int i = 0; i < mark; i++) {
                eventQueue.addElement(new Integer(in.readInt()));
            }

            String track = in.readUTF();

            if ((track != null) && (track.equals(""))) {
                MusicPlayer.getInstance().setTrack(track);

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
            System.err.println("从RMS恢复game信息时出错" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Dropping the references lets the images be collected. The camera and battle are released
     * too, and both selection indexes go back to 0.
     */
    private void releaseImages2() {
        this.roleImage = null;
        this.bgImage = null;
        this.bannerImage = null;
        this.buttonImage = null;
        this.fontImage = null;
        this.panelImage = null;
        this.titleImage = null;
        this.arrowImage = null;
        this.frameImage = null;
        this.headerImage = null;
        this.slotImage = null;
        this.barImage = null;
        this.leftImage = null;
        this.itemIcon = null;
        this.cursorImage = null;
        this.cancelImage = null;
        this.buttonImage2 = null;
        this.flashTitle = null;
        this.glowImage = null;
        this.backgroundImage = null;
        this.cameraTarget = null;
        this.battle = null;
        this.heroIndex = 0;
        this.itemIndex = 0;
    }

    public final void reset() {
        releaseImages2();
        if (ZhouYuMID.instance.map != null)
            ZhouYuMID.instance.map.clearCaches();
    }
}
