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
    private Image buttonImage;
    private Image cursorImage;
    private Image backgroundImage;
    /**
     * Static and shared by all screens; loadMap replaces it for every new map, and the add methods
     * append to it.
     */
    private static Vector sprites = new Vector();
    private Vector heroes = new Vector();
    private int heroIndex = 0;
    public TileMap2 cameraTarget;
    private static boolean actionPending = false;
    private static String pendingAction = "";
    private long frameTime = 0;
    private int cursor = 0;
    private int optionIndex = 0;
    private int pageIndex = 1;
    private int cursor2 = 0;
    private long startTime = 0;
    private int heroMenuCursor = 0;
    private int counter = 0;
    private int equipTab = 0;
    private int itemCursor = -1;
    private int skillPageIndex = 0;
    private int selectedSkillIndex = -1;
    private String[] hintLabels = null;
    private int highlightIndex = 0;
    private Vector skillList = new Vector();
    private Vector itemList = new Vector();
    private Vector doorList = new Vector();
    private int equipSlot = 0;
    private int equipCursor = 0;
    public int waitFrames = 0;
    public static int moveDirection = 0;
    public static int mapMoveRemaining = 0;
    public static int moveSpeed = 0;
    public static int heroMoveDirection = 0;
    public static int heroMoveRemaining = 0;
    public static int heroMoveSpeed = 0;
    public static PlayerData currentTask;
    private int spriteMoveSpeed = GameConstants.campSpan;
    /**
     * Holds chest names; addChest checks it to choose a chest's initial direction.
     */
    private static Vector objectList = new Vector();

    /**
     * Key 13 moves the highlight up and stops at 0; key 14 moves it down and wraps from the last
     * label to 0; key 15 confirms; key 17 closes the menu. hintLabels must be set before keys 14
     * or 15 arrive, and selectedSkillIndex must be valid before a skill confirm.
     */
    private void handleKey(int key, int nextState) {
        keyHandling: switch (key) {
            case 13:
                if (highlightIndex > 0) {
                    highlightIndex--;
                    return;
                }
                break;
            case 14:
                if (highlightIndex == hintLabels.length - 1) {
                    highlightIndex = 0;
                    return;
                }
                if (highlightIndex < hintLabels.length - 1) {
                    highlightIndex++;
                    return;
                }
                break;
            case 15:
                String label = hintLabels[highlightIndex];
                switch (screenState) {
                    case 8:
                        if (label.equals("装备")) {
                            ItemBag.getInstance();
                            doorList = ItemBag.findUsableItems(((Hero) heroes.elementAt(heroIndex)).kind, equipSlot);
                            equipCursor = 0;
                            screenState = 9;
                            break keyHandling;
                        } else if (label.equals("卸下")) {
                            Hero hero;
                            DataRef item = (hero = (Hero) heroes.elementAt(heroIndex)).equipment[equipSlot];
                            DataRef equipped;
                            if ((equipped = item) != null) {
                                // Stats are removed before the item returns to the bag and the
                                // slot is cleared, so the bonuses taken off are those of the item
                                // that was worn.
                                applyEquipStats(hero, equipped, 2);
                                ItemBag.getInstance().addItem(equipped.getKind(), equipped.getIndex(), 1);
                                hero.equipment[equipSlot] = null;
                                startWalker(hero);
                            } else {
                                removeItem("您还没有装备此处的武器,无法卸下!!!", 2000);
                            }
                            screenState = nextState;
                            break keyHandling;
                        } else if (label.equals("详细")) {
                            Hero hero;
                            if ((hero = (Hero) heroes.elementAt(heroIndex)).equipment[equipSlot] != null) {
                                screenState = 11;
                                break;
                            } else {
                                removeItem("您还没有装备此处的武器,无法查看!!!", 2000);
                                break keyHandling;
                            }
                        } else if (label.equals("返回")) {
                            screenState = nextState;
                            highlightIndex = 0;
                            break keyHandling;
                        }
                        break;
                    case 13:
                        if (itemCursor >= 0 && itemList.size() > 0) {
                            DataRef item = (DataRef) itemList.elementAt(itemCursor);
                            if (label.equals("使用")) {
                                // Use, equip, read and teach only record the label here; the
                                // action itself is carried out later by whoever reads
                                // actionPending.
                                actionPending = true;
                                pendingAction = label;
                                screenState = nextState;
                            } else if (label.equals("卖出")) {
                                // Sale proceeds always go to the main hero's gold, whichever
                                // hero's menu is open.
                                ZhouYuMID.instance.zhouyu.stats.gold += item.getPrice();
                                ItemBag.getInstance().removeItem(item.getKind(), item.getIndex(), 1);
                                startWalker(ZhouYuMID.instance.zhouyu);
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
                            // The item list is rebuilt for the current tab after every action,
                            // since selling can remove the last unit of an item.
                            ItemBag.getInstance();
                            itemList = ItemBag.findByKind(equipTab);
                            break keyHandling;
                        } else {
                            removeItem("您还没有选择任何物件,请选择后再进行此操作!!!", 2000);
                            screenState = nextState;
                            break keyHandling;
                        }
                    case 15:
                        if (label.equals("领悟")) {
                            TextMetrics skill;
                            int stage;
                            // Stage 3 is the highest; a skill there cannot be raised.
                            if ((stage = (skill = (TextMetrics) skillList.elementAt(selectedSkillIndex)).getStage()) >= 3) {
                                removeItem("此技能已经是最高级别了,不能升级！", 2000);
                                screenState = nextState;
                                break;
                            }
                            TextMetrics nextSkill;
                            // The next level is built from the same id; if its name changes or its
                            // stage does not rise, the current level is treated as the top one.
                            int wisdomNeeded = (nextSkill = new TextMetrics(skill.getLevel() + 1, skill.getId()))
                                    .getRequiredWisdom();
                            if (!nextSkill.getName().equals(skill.getName())
                                    || nextSkill.getStage() <= skill.getStage()) {
                                removeItem("此技能无法升级,已经是最高级了!", 2000);
                                screenState = nextState;
                                break;
                            }
                            if (wisdomNeeded > ((Hero) heroes.elementAt(heroIndex)).stats.wisdom
                                    && nextSkill.getStage() > skill.getStage()) {
                                removeItem("您的智慧还未满足升级条件", 2000);
                                screenState = nextState;
                                break;
                            }
                            // The old level is removed before the new one is added, so the hero
                            // never holds both.
                            Resources.getInstance().removeSkill(skill.getId(), skill.getLevel());
                            Resources.getInstance().addSkill(nextSkill.getId(), nextSkill.getLevel());
                            removeItem("恭喜,升级成功!", 2000);
                            Resources.getInstance();
                            skillList = Resources.listSkills(nextSkill.getId());
                            screenState = nextState;
                            break keyHandling;
                        } else if (label.equals("忘却")) {
                            TextMetrics skill = (TextMetrics) skillList.elementAt(selectedSkillIndex);
                            Resources.getInstance().removeSkill(skill.getId(), skill.getLevel());
                            Resources.getInstance();
                            skillList = Resources.listSkills(skillPageIndex);
                            screenState = nextState;
                            break keyHandling;
                        } else if (label.equals("传授")) {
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
                screenState = nextState;
                highlightIndex = 0;
                break;
        }
    }

    /**
     * Mode 1 adds the item bonuses and caps hp and mp at the level maximum; mode 2 subtracts them
     * and floors each at 0 except wisdom; any other mode does nothing. The clamping means equip
     * then unequip is not an exact round trip: hp 90 of 100 with a +20 item becomes 100, then 80.
     */
    private static void applyEquipStats(Hero hero, DataRef item, int mode) {
        DataRef equip;
        if (hero == null || (equip = item) == null) {
            return;
        }
        if (mode == 1) {
            hero.stats.strength += equip.getStrengthBonus();
            hero.stats.agility += equip.getAgilityBonus();
            hero.stats.intelligence += equip.getIntelligenceBonus();
            hero.stats.spirit += equip.getSpiritBonus();
            hero.stats.hp += equip.getHpBonus();
            if (hero.stats.hp > hero.getMaxHp(hero.stats.level)) {
                hero.stats.hp = hero.getMaxHp(hero.stats.level);
            }
            hero.stats.mp += equip.getMpBonus();
            if (hero.stats.mp > hero.getMaxMp(hero.stats.level)) {
                hero.stats.mp = hero.getMaxMp(hero.stats.level);
            }
            hero.stats.evasion += equip.getEvasionBonus();
            hero.stats.wisdom += equip.getWisdomBonus();
            return;
        }
        if (mode == 2) {
            hero.stats.strength -= equip.getStrengthBonus();
            if (hero.stats.strength < 0) {
                hero.stats.strength = 0;
            }
            hero.stats.agility -= equip.getAgilityBonus();
            if (hero.stats.agility < 0) {
                hero.stats.agility = 0;
            }
            hero.stats.intelligence -= equip.getIntelligenceBonus();
            if (hero.stats.intelligence < 0) {
                hero.stats.intelligence = 0;
            }
            hero.stats.spirit -= equip.getSpiritBonus();
            if (hero.stats.spirit < 0) {
                hero.stats.spirit = 0;
            }
            hero.stats.hp -= equip.getHpBonus();
            if (hero.stats.hp < 0) {
                hero.stats.hp = 0;
            }
            hero.stats.mp -= equip.getMpBonus();
            if (hero.stats.mp < 0) {
                hero.stats.mp = 0;
            }
            hero.stats.evasion -= equip.getEvasionBonus();
            if (hero.stats.evasion < 0) {
                hero.stats.evasion = 0;
            }
            hero.stats.wisdom -= equip.getWisdomBonus();
        }
    }

    private int countActiveHeroes() {
        int count = 0;
        int size = heroes.size();
        for (int i = 0; i < size; i++) {
            Hero hero;
            if ((hero = (Hero) heroes.elementAt(i)).active) {
                count++;
            }
        }
        return count;
    }

    /**
     * While a transition is flagged, each call only counts waitFrames down, and the call after it
     * reaches zero runs finishTransition; no screen state is handled until then. Example:
     * waitFrames 2 means two waiting calls, then the finish on the third.
     */
    public final boolean tick() {
        if (GameState.transitionReady == 1) {
            if (waitFrames > 0) {
                if (--waitFrames <= 0) {
                    waitFrames = 0;
                }
                return false;
            }
            GameState.finishTransition();
            return false;
        }
        switch (screenState) {
            case 1:
                if (battle != null) {
                    battle = null;
                }
                if (cursorImage != null && screenState != 30 && screenState != 21) {
                    cursorImage = null;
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
     * Null or empty names return null; otherwise the first sprite with that name is returned.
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
     * they are chests (count 2) or ghost fires (count 3).
     */
    private static Vector collectVisibleSprites() {
        Vector vector;
        Vector visible = vector = new Vector();
        int size = sprites.size();
        for (int i = 0; i < size; i++) {
            PlayerData sprite;
            if ((sprite = (PlayerData) sprites.elementAt(i)).rage != -1
                    && !sprite.name.equals("周瑜")
                    && (!sprite.name.equals("") || sprite.count == 2 || sprite.count == 3)) {
                vector.addElement(sprite);
            }
        }
        return visible;
    }

    public final boolean isBusy() {
        switch (screenState) {
            case 1:
                GameScreen screen = this;
                // Scripted hero walk: each frame moves currentTask by heroMoveSpeed (0 adds to y,
                // 1 subtracts from y, 2 subtracts from x, 3 adds to x) and recentres the camera.
                // Remaining is not clamped to the step, so remaining 10 with speed 4 takes three
                // frames and moves 12.
                if (heroMoveRemaining > 0 && currentTask != null) {
                    currentTask.luck = heroMoveDirection;
                    switch (heroMoveDirection) {
                        case 0:
                            currentTask.posY += heroMoveSpeed;
                            break;
                        case 1:
                            currentTask.posY -= heroMoveSpeed;
                            break;
                        case 2:
                            currentTask.posX -= heroMoveSpeed;
                            break;
                        case 3:
                            currentTask.posX += heroMoveSpeed;
                            break;
                        default:
                            break;
                    }
                    heroMoveRemaining -= heroMoveSpeed;
                    centerCameraOnHero();
                    if (heroMoveRemaining <= 0) {
                        // On arrival luck becomes direction + 4, and transitionReady is set so
                        // tick completes the move on later frames.
                        currentTask.luck = heroMoveDirection + 4;
                        heroMoveRemaining = 0;
                        GameState.transitionReady = 1;
                    }
                }
                // Camera pan works the same way as the hero walk, with the same overshoot when
                // mapMoveRemaining is not a multiple of moveSpeed.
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
                        GameState.transitionReady = 1;
                    }
                }
                for (int i = 0; i < sprites.size(); ++i) {
                    PlayerData sprite;
                    // A wandering sprite keeps its box in reused fields: defense and speed are the
                    // box origin, mp the width and maxHp the height. A zero width or height, or
                    // rage 0, means the sprite never wanders.
                    if ((sprite = (PlayerData) sprites.elementAt(i)).rage == 0 || sprite.maxHp == 0
                            || sprite.mp == 0) {
                        continue;
                    }
                    int posX = sprite.posX, posY = sprite.posY, originX = sprite.defense,
                            originY = sprite.speed, boxWidthCopy = sprite.mp, boxHeight = sprite.maxHp;
                    switch (sprite.luck) {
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
                    int boxLeft = originX;
                    int boxTop = originY;
                    int boxWidth = boxWidthCopy;
                    int checkY = posY;
                    // Wandering sprites stay inside their box and on walkable cells; otherwise they turn randomly.
                    if ((posX >= boxLeft && posX <= boxLeft + boxWidth && checkY >= boxTop
                            && checkY <= boxTop + boxHeight) && canMoveTo(posX, posY)) {
                        sprite.posY = posY;
                        sprite.posX = posX;
                        sprites.setElementAt(sprite, i);
                        continue;
                    }
                    // A blocked or out-of-box sprite does not move this frame; it only takes a new
                    // random direction to try next frame.
                    sprite.luck = (ScreenDrawer.randomBelow(4) + 4) % 4;
                }
                // Re-sorted every frame because wandering and scripted moves change y order.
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
     * The sprite list is replaced before the new map loads, so each map starts empty. Load errors
     * are printed and swallowed and the method always returns true; the main hero is appended once
     * if the map did not add him, and the list is sorted even after a partial load.
     */
    public static boolean loadMap(String path, String scriptPath) {
        mapName = StringUtil.normalize(path);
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
                Hero zhouyu = ZhouYuMID.instance.zhouyu;
                sprites.addElement(zhouyu);
            }
        } catch (Exception e) {
            Exception exception = e;
            e.printStackTrace();
        }
        sortSpritesByDepth();
        return true;
    }

    /**
     * A chest whose name is already in objectList starts in direction + 4, provided that stays
     * below 8. count 2 marks it as a chest, which collectVisibleSprites accepts even without a
     * name; its size is fixed at 20 by 32.
     */
    public static void addChest(String name, int x, int y, int direction, int position) {
        if (objectList == null) {
            objectList = new Vector();
        }
        PlayerData sprite;
        (sprite = new PlayerData()).name = name;
        if (objectList.contains(name) && direction + 4 < 8) {
            sprite.luck = direction + 4;
        } else {
            sprite.luck = direction;
        }
        sprite.defense = x;
        sprite.posX = x;
        sprite.speed = y;
        sprite.posY = y;
        sprite.count = 2;
        sprite.rage = -3;
        sprite.position = position;
        sprite.kind = sprites.size();
        sprite.description = "/map/baoxiang.ani";
        sprite.gold = 20;
        sprite.attack = 32;
        sprites.addElement(sprite);
    }

    /**
     * Only one sprite per non-empty name is created; an empty name never matches in findSprite, so
     * unnamed ones are always added. count 3 and a 50 by 70 size are fixed.
     */
    public static void addGhostFire(String name, int direction, int x, int y, int hitWidth, int hitHeight, String path,
            String title) {
        PlayerData existing;
        if ((existing = findSprite(name)) == null) {
            PlayerData created;
            (created = new PlayerData()).name = name;
            created.luck = direction;
            if (path == null || path.endsWith("")) {
                created.description = "/map/guihuo.ani";
            }
            if (title != null && !title.equals("")) {
                created.title = title;
            }
            created.defense = x;
            created.posX = x;
            created.speed = y;
            created.posY = y;
            created.mp = hitWidth;
            created.maxHp = hitHeight;
            created.rage = -2;
            created.kind = sprites.size();
            created.count = 3;
            created.gold = 50;
            created.attack = 70;
            sprites.addElement(created);
        }
    }

    /**
     * No duplicate check. Size comes from columns 2 and 3 of the NPC table, by name if one is
     * given, otherwise by kind (the insertion index); defaults are 22 and 48, and the first sprite
     * of an unnamed map stays 0 by 0.
     */
    public static void addSpriteWithAnimation(String name, int direction, String path, int x, int y, int hitWidth,
            int hitHeight, String label1, String label2, String title) {
        PlayerData sprite;
        (sprite = new PlayerData()).name = name;
        sprite.luck = direction;
        sprite.description = path;
        sprite.defense = x;
        sprite.posX = x;
        sprite.speed = y;
        sprite.posY = y;
        sprite.mp = hitWidth;
        sprite.maxHp = hitHeight;
        sprite.rage = -2;
        if (title != null && !title.equals("")) {
            sprite.title = title;
        }
        sprite.count = 0;
        if (label1 != null && !label1.equals("")) {
            sprite.items.addElement(label1);
        }
        if (label2 != null && !label2.equals("")) {
            sprite.items.addElement(label2);
        }
        sprite.kind = sprites.size();
        int width = 0, height = 0;
        if (!sprite.name.equals("")) {
            width = ScreenDrawer.parseIntOr(GameConstants.findNpcByName(sprite.name)[2], 22);
            height = ScreenDrawer.parseIntOr(GameConstants.findNpcByName(sprite.name)[3], 48);
        } else if (sprite.kind > 0) {
            width = ScreenDrawer.parseIntOr(GameConstants.getNpcRow(sprite.kind)[2], 22);
            height = ScreenDrawer.parseIntOr(GameConstants.getNpcRow(sprite.kind)[3], 48);
        }
        sprite.gold = width;
        sprite.attack = height;
        sprites.addElement(sprite);
    }

    public static void addStaticSprite(int rage, int x, int y, int direction, int spriteIndex, String path) {
        PlayerData sprite;
        (sprite = new PlayerData()).rage = rage;
        sprite.posX = x;
        sprite.posY = y;
        sprite.luck = direction;
        // A negative index is read as a signed byte: -1 becomes 255, -128 becomes 128.
        if (spriteIndex < 0) {
            sprite.kind = spriteIndex + 256;
        } else {
            sprite.kind = spriteIndex;
        }
        sprite.name = "";
        sprite.description = path;
        int width = 0, height = 0;
        if (sprite.kind > 0) {
            width = ScreenDrawer.parseIntOr(GameConstants.getNpcRow(sprite.kind)[2], 22);
            height = ScreenDrawer.parseIntOr(GameConstants.getNpcRow(sprite.kind)[3], 48);
        } else if (!sprite.name.equals("")) {
            width = ScreenDrawer.parseIntOr(GameConstants.findNpcByName(sprite.name)[2], 22);
            height = ScreenDrawer.parseIntOr(GameConstants.findNpcByName(sprite.name)[3], 48);
        }
        sprite.gold = width;
        sprite.attack = height;
        sprites.addElement(sprite);
    }

    // Orders the sprites by y, then by x, so that lower sprites are drawn later.
    private static void sortSpritesByDepth() {
        for (int i = 0; i < sprites.size(); ++i) {
            PlayerData sprite = (PlayerData) sprites.elementAt(i);
            PlayerData other;
            for (int j = i + 1; j < sprites.size(); ++j) {
                if ((other = (PlayerData) sprites.elementAt(j)).rage == 0) {
                    break;
                }
                if (inRange(other.posX, other.posY) && other.rage != -1) {
                    continue;
                }
                if (other.posY < sprite.posY) {
                    PlayerData first = other;
                    PlayerData second = sprite;
                    // The new occupant of slot i becomes the reference for the rest of the inner
                    // loop, so slot i ends holding the smallest y (then x) of those compared.
                    sprite = first;
                    sprites.setElementAt(second, j);
                    sprites.setElementAt(sprite, i);
                } else if (other.posY == sprite.posY && other.posX < sprite.posX) {
                    PlayerData first = other;
                    PlayerData second = sprite;
                    sprite = first;
                    sprites.setElementAt(second, j);
                    sprites.setElementAt(sprite, i);
                }
            }
        }
    }

    /**
     * Removes only the first sprite with that name.
     */
    public static void removeSprite(String name) {
        PlayerData sprite;
        if ((sprite = findSprite(name)) != null) {
            sprites.removeElement(sprite);
        }
    }

    /**
     * Drawing stops at the first sprite with rage 0. Sprites with rage -1 are drawn even outside
     * the area around the camera.
     */
    private void drawSprites(Graphics graphics) {
        int size = sprites.size();
        for (int i = 0; i < size; ++i) {
            PlayerData sprite;
            int rage;
            if ((rage = (sprite = (PlayerData) sprites.elementAt(i)).rage) == 0) {
                break;
            }
            if (!inRange(sprite.posX, sprite.posY) || rage == -1) {
                TileMap2 tileMap;
                // Animations are cached by path in TileMap.mapCache; the object is cached even
                // when its load threw, so a failed path is not reloaded on later frames.
                if ((tileMap = (TileMap2) TileMap.mapCache.get(sprite.description)) == null) {
                    tileMap = new TileMap2(true);
                    TileMap2.loadFlag = true;
                    try {
                        tileMap.load(sprite.description);
                    } catch (Exception exception) {
                        Exception exception2 = exception;
                        exception.printStackTrace();
                    }
                    TileMap.mapCache.put(sprite.description, tileMap);
                }
                tileMap.setPosition(sprite.posX, sprite.posY);
                tileMap.setCell(sprite.luck);
                tileMap.setCellAndOffset(ZhouYuMID.instance.map.cameraX, ZhouYuMID.instance.map.cameraY);
                tileMap.draw(graphics);
                // A targetId of -1 means no overlay. The overlay is drawn attack pixels above the
                // sprite position, since attack holds the sprite height (48 when the NPC table
                // gives none). Its animation is loaded once into the shared instance, so instance
                // must be set before any overlay is drawn.
                if (sprite.targetId != -1) {
                    ScreenDrawer.resetClip();
                    Graphics overlayGraphics = graphics;
                    PlayerData overlaySprite = sprite;
                    if (instance.cameraTarget == null) {
                        instance.cameraTarget = new TileMap2(true);
                        TileMap2.loadFlag = true;
                        instance.cameraTarget.load(GameConstants.overlayAnimationPath);
                    }
                    instance.cameraTarget.setPosition(overlaySprite.posX, overlaySprite.posY - overlaySprite.attack);
                    instance.cameraTarget.setCell(overlaySprite.targetId);
                    instance.cameraTarget.setCellAndOffset(ZhouYuMID.instance.map.cameraX, ZhouYuMID.instance.map.cameraY);
                    instance.cameraTarget.draw(overlayGraphics);
                }
            }
        }
    }

    // Returns true when the point lies outside the area around the visible screen.
    private static boolean inRange(int x, int y) {
        // The area spans 80 pixels left and right of a 320-wide view and from 5 above to 100 below
        // a 360-high view. Example: cameraX 100, cameraY 0 accepts x 20..500 and y -5..460, and
        // returns false there.
        if (x >= ZhouYuMID.instance.map.cameraX - 80 && x <= ZhouYuMID.instance.map.cameraX + 320 + 80
                && y >= ZhouYuMID.instance.map.cameraY - 5 && y <= ZhouYuMID.instance.map.cameraY + 360 + 100) {
            return false;
        }
        return true; 
    }

    /**
     * Horizontal position is clamped against mapHeight with a 320-wide view, vertical against
     * mapWidth with a 360-high view; a dimension no larger than its view leaves that camera axis
     * unchanged. Example: mapWidth 1000, heroY 900 gives 900 + 180 > 1000, so cameraY = 640; heroY
     * 500 gives 320.
     */
    public static void centerCameraOnHero() {
        int heroX = ZhouYuMID.instance.zhouyu.posX;
        int heroY = ZhouYuMID.instance.zhouyu.posY;
        int mapHeight = ZhouYuMID.instance.map.mapHeight;
        int mapWidth = ZhouYuMID.instance.map.mapWidth;
        if (mapHeight > 320) {
            if (heroX < 160) {
                ZhouYuMID.instance.map.cameraX = 0;
            } else if (heroX + 160 > mapHeight) {
                ZhouYuMID.instance.map.cameraX = mapHeight - 320;
            } else {
                ZhouYuMID.instance.map.cameraX = heroX - 160;
            }
        }
        if (mapWidth > 360) {
            if (heroY < 180) {
                ZhouYuMID.instance.map.cameraY = 0;
                return;
            }
            if (heroY + 180 > ZhouYuMID.instance.map.mapWidth) {
                ZhouYuMID.instance.map.cameraY = ZhouYuMID.instance.map.mapWidth - 360;
                return;
            }
            ZhouYuMID.instance.map.cameraY = heroY - 180;
        }
    }

}
