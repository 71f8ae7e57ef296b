package unnamed;

import com.handinfo.zhou.mid.ZhouYuMID;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseScreen {
/** 当前界面状态 */
public static int screenState = 0;

/** 静态实例引用 */
public static GameScreen instance;

private Image roleImage = null;

public BattleScreen battle = null;

private static String mapName = "";

/** UI资源 */
private Image buttonImage = null;

private Image panelImage;

private Image frameImage;

private Image cursorImage;

private Image iconImage;

private Image cancelImage;

private Image buttonImage2;

private Image flashTitle;

private Image backgroundImage;

/** 精灵列表 */
private static Vector sprites = new Vector();

/** 英雄列表 */
private Vector heroes = new Vector();

private int heroIndex = 0;

public TileMap2 cameraTarget;

private Vector messages = new Vector();

private long bubbleStart = 0L;

private long bubbleDuration = 0L;

private static boolean actionPending = false;

private static String pendingAction = "";

public Vector lines = null;

public int sensitivity = 2;

private int rotationAngle = 360;

private String dots = ".";

private boolean exitRequested = false;

private Vector clickables = new Vector();

private String[] elementNames = { "神甲", "火头", "水符", "木桩" };

private int shopCursor = 0;

private int optionIndex = 0;

private int pageIndex = 1;

private int scrollOffset = 0;

private int pageLimit = 0;

private long startTime = 0L;

private int heroMenuCursor = 0;

private Vector saveNames = null;

private int counter = 0;

/** 状态栏按钮选择索引 */
private int menuCursor = 0;

private int maxEnergy = 0;

private int maxLife = 0;

private int maxExp = 0;

private int equipTab = 0;

private int itemCursor = -1;

private int skillPageIndex = 0;

private int selectedSkillIndex = -1;

/** 任务分类索引 */
private int groupIndex = 0;

/** 子项索引 */
private int itemIndex = 0;

private String[] hintLabels = null;

private int spriteSlot = -1;

private Vector skillList = new Vector();

/** 当前页道具列表缓存 */
private Vector itemList = new Vector();

private Vector doorList = new Vector();

private int equipSlot = 0;

private int equipCursor = 0;

private int partyCursor = 0;

private static Vector objectList = new Vector();

private String fightText;

private char[] textChars;

/** 对话文本行列表 */
private Vector entries;

private int charCount;

private int pageCount;

private int lastSegmentEnd;

private int[] lineStarts;

private int[] lineEnds;

/** 每页起始行索引数组 */
private int[] pageLineStarts;

/** 子状态 */
private int fightSubState;

/** 当前页号 */
private int currentSegment = 1;

/** 总页数 */
private int pageTotal = 0;

/** 当前对话行号 */
private int lineIndex = 0;

/** 确认阶段. 1=选择, 2=确认 */
private int confirmStage = 1;

/** 消息框显示开始时间 */
private long messageStart = 0L;

/** 文本渲染: 滚动结束位置 */
private int scrollMax = 0;

private int charPos = 0;

private int segmentCharStart = 0;

private int segmentCharEnd = 0;

/** 文本渲染: 当前页首行索引 */
private int pageFirstLine = 0;

/** 文本渲染: 当前页末行索引 */
private int pageLastLine = 0;

/** 文本渲染: 上次更新时间 */
private long charTime = 0L;

/** 文本渲染: 计时阈值 */
private int charInterval = GameConstants.defaultScore;

private boolean dirty = false;

private int textWidth = 0;

/**
 * 按键处理
 */
private boolean handleKey(int key) {
	boolean need = false;

	// While an action waits for a target hero, keys move the hero cursor or confirm/cancel, and
	// screenState is ignored.
	if (GameScreen.actionPending) {
		switch (key) {
		case 11:
		case 13:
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
			if (GameScreen.pendingAction.equals("传授")) {
				TextMetrics curSkill = (TextMetrics) this.skillList
						.elementAt(this.selectedSkillIndex);
				Hero heroAtTarget = (Hero) this.heroes.elementAt(this.heroIndex);
				if (heroAtTarget.roleId == curSkill.getOwnerId())
					showConfirm("不能给自己传授技能!", 2000);
				else {
					// Only the congratulation depends on the target having fewer than 12 skills;
					// learnSkill is called either way once the owner check passes.
					if (Resources.getInstance().skillsOf(heroAtTarget.roleId)
							.size() < 12)
						showConfirm("恭喜," + heroAtTarget.name
								+ "将马上收到您传授的技能!", 2000);
					Resources.getInstance().learnSkill(heroAtTarget.roleId,
							curSkill.getSkillId());
					// Stepping back before the list is reloaded keeps the cursor inside the now
					// shorter list. From 0 it becomes -1, the "no skill selected" value the skill
					// screen uses for focus on the page tabs.
					this.selectedSkillIndex--;
					this.skillList = Resources
							.getInstance().skillsOf(
									this.skillPageIndex);
				}
			} else if (GameScreen.pendingAction.equals("装备")) {
				Hero curHero = (Hero) this.heroes.elementAt(this.heroIndex);
				DataRef equipment = (DataRef) this.itemList
						.elementAt(this.itemCursor);
				// Both level and fame must reach the required level here. The slot screen's equip
				// path checks level only.
				if (equipment != null
						&& (equipment.getRequiredLevel() > curHero.stats.level || equipment
								.getRequiredLevel() > curHero.stats.fame))
					showConfirm(
							"您的等级还没达到" + equipment.getRequiredLevel()
									+ "等级,无法装备此物件!!!", 2000);
				else if (equipment == null)
					showConfirm("出错!!!", 2000);
				else {
					// The swap order matters. The old piece's stats are taken off (mode 2) and it
					// goes back to the bag before the new piece's stats are added (mode 1) and it
					// takes the slot. Then one copy of the new piece leaves the bag, so stats are
					// never counted twice.
					DataRef oldEquip = (DataRef) curHero.equipment[equipment
							.getSlot()];
					if (oldEquip != null) {
						GameScreen.applyEquipStats(curHero, oldEquip, 2);
						ItemBag.getInstance().addItem(
								oldEquip.getKind(),
								oldEquip.getIndex(), 1);
					}
					GameScreen.applyEquipStats(curHero, equipment, 1);
					curHero.equipment[equipment.getSlot()] = equipment;
					startWalker(curHero);
					ItemBag.getInstance().removeItem(
							equipment.getKind(),
							equipment.getIndex(), 1);
					this.itemCursor--;
					this.itemList = ItemBag.getInstance().findByKind(
							this.equipTab);
				}
			} else if (GameScreen.pendingAction.equals("阅读")) {
				Hero curHero = (Hero) this.heroes.elementAt(this.heroIndex);
				DataRef reway = (DataRef) this.itemList
						.elementAt(this.itemCursor);
				if (reway != null) {
					curHero.stats.fame += reway.getFame();
					curHero.stats.wisdom += reway.getWisdom();
					showConfirm("声望+" + reway.getFame() + " " + "智慧+"
							+ reway.getWisdom() + "" + "获得技能:"
							+ StringUtil.skillNames[reway.getSkillId()],
							2000);
					startWalker(curHero);
					Resources.getInstance().learnSkill(curHero.roleId,
							reway.getSkillId());
					ItemBag.getInstance()
							.removeItem(reway.getKind(),
									reway.getIndex(), 1);
					this.itemCursor--;
					this.itemList = ItemBag.getInstance().findByKind(
							this.equipTab);
				}
			} else if (GameScreen.pendingAction.equals("使用")) {
				Hero curHero = (Hero) this.heroes.elementAt(this.heroIndex);
				DataRef drug = (DataRef) this.itemList
						.elementAt(this.itemCursor);
				int maxHp = curHero.maxHpAt(curHero.stats.level);
				int maxMp = curHero.maxMpAt(curHero.stats.level);
				StringBuffer temp = new StringBuffer();
				int add;

				if (drug.getHpPercent() > 0) {
					// The percentage is of the hero's max at the current level, plus a flat bonus.
					// Integer division truncates: max 500, 20%, bonus 30 gives 500*20/100+30 =
					// 130. The bonus is only added when the percentage is above 0.
					add = maxHp * drug.getHpPercent() / 100 + drug.getHpBonus();
					curHero.stats.hp += add;
					temp.append("生命+" + add);
				}
				if (drug.getMpPercent() > 0) {
					add = maxMp * drug.getMpPercent() / 100 + drug.getMpBonus();
					curHero.stats.mp += add;
					temp.append("内力+" + add);
				}
				// Clamping comes after both additions, so the message shows the full amount even
				// when part of it is cut off by the cap.
				if (curHero.stats.hp > maxHp)
					curHero.stats.hp = maxHp;
				if (curHero.stats.mp > maxMp)
					curHero.stats.mp = maxMp;
				showConfirm(temp.toString(), 2000);
				startWalker(curHero);
				ItemBag.getInstance().removeItem(drug.getKind(),
						drug.getIndex(), 1);
				this.itemCursor--;
				this.itemList = ItemBag.getInstance().findByKind(
						this.equipTab);
			}
			// Any confirm key ends the pending action, whichever branch ran or failed its check.
			GameScreen.actionPending = false;
			GameScreen.pendingAction = "";
			break;
		case 17:
			GameScreen.pendingAction = "";
			GameScreen.actionPending = false;
			break;
		}
	} else {
		// Any positive key clears all queued messages and is used up doing so; it does not reach
		// the screen below.
		if (messages.size() > 0 && this.bubbleDuration > 0L) {
			if (key > 0) {
				messages.removeAllElements();
				this.bubbleDuration = 0L;
				this.bubbleStart = 0L;
			}
		} else {
			switch (GameScreen.screenState) {
			case 0x1:
				switch (key) {
				case 0:
					// Directions 4-7 face the same way as 0-3; the facing switch below maps each
					// pair alike. Adding 4 only happens from the 0-3 range, so repeated presses
					// cannot go past 7.
					if (ZhouYuMID.instance.zhouyu.direction < 4)
						ZhouYuMID.instance.zhouyu.direction += 4;
					break;
				case 11:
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
					// The probe is 8 units from the hero's position in the facing direction, the
					// same step passed to moveHero.
					int checkX = ZhouYuMID.instance.zhouyu.tileX;
					int checkY = ZhouYuMID.instance.zhouyu.tileY;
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

					// "/" and an empty string mean no event, so the tile falls through to the unit
					// check.
					if ((eventCode = this.triggerTile(
							ZhouYuMID.instance.zhouyu, checkX, checkY)) != null
							&& !eventCode.equals("/")
							&& !eventCode.equals("")) {
						GameState.handleEvent(eventCode);
					} else {
						PlayerData playerData;
						if ((playerData = this.findBlockingUnit(checkX,
								checkY, ZhouYuMID.instance.zhouyu)) != null) {
							// Units with count 2 pay out only once. Their name goes into
							// objectList, which is static, so a later visit to the same name is
							// skipped. The unit is turned by adding 4 and written back into the
							// sprite list.
							if (playerData.count == 2) {
								if (!GameScreen.objectList
										.contains(playerData.name)) {
									playerData.direction += 4;
									GameScreen.objectList
											.addElement(playerData.name);
									GameScreen.sprites.setElementAt(playerData,
											this.spriteSlot);

									Role roleHire;
									int roleId = playerData.position;
									if (roleId == -1) {
										roleHire = null;
									} else {
										roleHire = new Role(roleId, 0);
										roleHire.name = StringUtil.roleNames[roleId];
										roleHire.level = StringUtil.roleLevels[roleId];
										roleHire.hp = StringUtil.roleHps[roleId];
										roleHire.skillCost = StringUtil.roleSkillCosts[roleId];
										roleHire.mp = StringUtil.roleMps[roleId];
										roleHire.skillPower = StringUtil.roleSkillPowers[roleId];
										roleHire.speed = StringUtil.roleSpeeds[roleId];
										roleHire.attack = StringUtil.roleAttacks[roleId];
										roleHire.defense = StringUtil.roleDefenses[roleId];
										roleHire.crit = StringUtil.roleCrits[roleId];
										roleHire.exp = StringUtil.roleExps[roleId];
										roleHire.critDamage = StringUtil.roleCritDamages[roleId];
										roleHire.resist = StringUtil.roleResists[roleId];
										roleHire.hit = StringUtil.roleHits[roleId];
										roleHire.block = StringUtil.roleBlocks[roleId];
										roleHire.dodge = StringUtil.roleDodges[roleId];
									}
									int delta = roleHire.crit;
									int rand = ScreenDrawer.randomBelow(100);

									// 按概率获得一件道具
									StringBuffer temp = new StringBuffer(
											"您获得\n");
									// The comparison is inclusive, so a roll equal to crit still
									// grants the drop.
									if (rand <= delta) {
										// 随机道具类型
										int type = ScreenDrawer.randomBelow(3);
										int id = -1;
										if (type == 0)
											id = roleHire.skillCost;
										else if (type == 1)
											id = roleHire.critDamage;
										else if (type == 2)
											id = roleHire.skillPower;

										DataRef data = null;
										if (id != -1)
											data = new DataRef(id, type);

										if (data != null) {
											temp.append(data.getName() + " x"
													+ data.getState() + "\n");
											ItemBag.getInstance().addItem(type,
													id, 1);
										}
									}

									// Money is granted whether or not an item dropped.
									temp.append("金钱:  " + roleHire.resist);
									ZhouYuMID.instance.zhouyu.stats.money += roleHire.resist;

									this.addItem(temp.toString(), 3000);
								}

							} else {
								// Other units say one of their lines, chosen at random. A unit
								// with no lines does nothing.
								int itemNum = playerData.items.size();
								if (itemNum > 0) {
									Vector dialogLines = new Vector();
									dialogLines
											.addElement(playerData.items
													.elementAt(ScreenDrawer.randomBelow(itemNum)));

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
					// Stage 2 is the purchase confirmation. Both outcomes go to 19 (0x13), the
					// shop list, and reset to stage 1.
					if (this.confirmStage == 2) {
						switch (key) {
						case 15:
						case 16:
							boolean purchaseResult = SubscriptionFlow
									.getInstance().showConfirm(ZhouYuMID.instance,
											GameCanvas.canvas);
							if (purchaseResult)
								this.showConfirm("购买成功！", 2000);
							else
								this.showConfirm("购买失败！", 2000);
							GameScreen.screenState = 19;
							this.confirmStage = 1;
							this.refreshMenu();
							break;
						case 17:
							GameScreen.screenState = 0x13;
							this.confirmStage = 1;
							this.refreshMenu();
							break;
						}
					} else {
						// In stage 1 the choice is stored as "choose" 1 for confirm and 2 for
						// cancel, and play returns to the map.
						switch (key) {
						case 15:
						case 16:
							GameScreen.screenState = 0x1;
							Registry.getInstance().setOption("choose", 1);
							GameState.mode = 1;
							this.refreshMenu();
							break;
						case 17:
							GameScreen.screenState = 0x1;
							Registry.getInstance().setOption("choose", 2);
							GameState.mode = 1;
							this.refreshMenu();
							break;
						}
					}
					break;
				case 5:
					switch (key) {
					case 15:
						// The first confirm while the page is still typing (dirty false) only
						// shows the rest of the page at once. Later presses go to the next page,
						// then the next entry, and finally close the dialog.
						if (!this.dirty) {
							this.charPos = this.scrollMax;
							this.charTime = 0L;
							break;
						}

						if (this.currentSegment < this.pageTotal) {
							this.currentSegment++;
							// Pages are 1-based and index pageLineStarts from 0, while line
							// numbers are 1-based and index lineStarts/lineEnds from 0. For page 2
							// the first line is pageLineStarts[1], and the last is
							// pageLineStarts[2]-1, or lastSegmentEnd on the final page.
							this.pageFirstLine = this.pageLineStarts[this.currentSegment - 1];
							if (this.currentSegment < this.pageCount)
								this.pageLastLine = this.pageLineStarts[this.currentSegment] - 1;
							else
								this.pageLastLine = this.lastSegmentEnd;
							this.segmentCharStart = this.lineStarts[this.pageFirstLine - 1];
							this.segmentCharEnd = this.lineEnds[this.pageLastLine - 1];
							// The last line's end can run past the text, so it is capped at the
							// char array length.
							if (this.segmentCharEnd > this.textChars.length)
								this.segmentCharEnd = this.textChars.length;
							// scrollMax is the number of chars on this page; charPos counts up to
							// it as the text types out.
							this.scrollMax = this.segmentCharEnd
									- this.segmentCharStart;
							this.charPos = 0;
							this.charInterval = GameConstants.defaultScore;
							this.dirty = false;
							break;
						}
						if (this.lineIndex < this.entries.size() - 1) {
							this.lineIndex += 1;
							int fontHeight = GameConstants.largeRowHeight;
							String textLine;
							this.fightSubState = 5;
							this.textWidth = 310;
							if (this.entries != null
									&& this.entries.size() > 0
									&& this.lineIndex <= this.entries.size() - 1) {
								textLine = (String) this.entries
										.elementAt(this.lineIndex);
								// "名字:内容" 形式时拆出说话人
								Vector parts;
								// A "speaker:text" line sets fightText to the speaker. A line
								// without a colon leaves fightText as it was for the previous
								// line.
								if ((parts = ScreenDrawer.splitByColon(textLine,
										':')).size() > 1) {
									this.fightText = (String) parts
											.firstElement();
									this.textChars = ((String) parts
											.lastElement()).toCharArray();
									this.charCount = this.textChars.length;
								} else {
									this.textChars = textLine.toCharArray();
									this.charCount = this.textChars.length;
								}
							}
							this.layoutText(BaseScreen.font, 2,
									310, fontHeight);
							this.currentSegment = 1;
							this.pageTotal = this.getPageCount();

							this.pageFirstLine = this.pageLineStarts[this.currentSegment - 1];
							if (this.currentSegment < this.pageCount)
								this.pageLastLine = this.pageLineStarts[this.currentSegment] - 1;
							else
								this.pageLastLine = this.lastSegmentEnd;
							this.segmentCharStart = this.lineStarts[this.pageFirstLine - 1];
							this.segmentCharEnd = this.lineEnds[this.pageLastLine - 1];
							if (this.segmentCharEnd > this.textChars.length)
								this.segmentCharEnd = this.textChars.length;
							this.scrollMax = this.segmentCharEnd
									- this.segmentCharStart;
							this.charPos = 0;
							this.charInterval = GameConstants.defaultScore;
							this.dirty = false;
							break;
						}
						GameState.mode = 1;
						GameScreen.screenState = 0x1;
						this.refreshMenu();
						break;
					}
					break;
				case 7:
					if (key == 15) {
						GameScreen.screenState = 0x1;
						this.messageStart = 0L;
						GameState.mode = 1;
						this.refreshMenu();
					}
					break;
				default:
					break;
				}
				break;
			case 0x4:
				switch (key) {
				case 13:
					if (this.menuCursor > 0)
						this.menuCursor--;
					break;
				case 14:
					// Down wraps from the last tab to the first, but up stops at 0.
					if (this.menuCursor == GameConstants.statusTabs.length - 1)
						this.menuCursor = 0;
					else if (this.menuCursor < GameConstants.statusTabs.length - 1)
						this.menuCursor++;
					break;
				case 15:
				case 16:
					// Menus are picked by comparing tab label text, so renaming an entry in
					// statusTabs needs the same change here.
					if (GameConstants.statusTabs[this.menuCursor].equals("状态")) {
						this.maxLife = ((Hero) this.heroes
								.elementAt(this.heroIndex)).life;
						this.maxEnergy = ((Hero) this.heroes
								.elementAt(this.heroIndex)).energy;
						// The bar's maximum is the experience needed for the next level, level +
						// 1.
						this.maxExp = ((Hero) this.heroes
								.elementAt(this.heroIndex)).expToNext(((Hero) this.heroes
								.elementAt(this.heroIndex)).stats.level + 1);
						GameScreen.screenState = 0x6;
					} else if (GameConstants.statusTabs[this.menuCursor].equals("包裹")) {
						this.itemList = ItemBag.getInstance().findByKind(
								this.equipTab);
						this.itemCursor = -1;
						GameScreen.screenState = 0xc;
					} else if (GameConstants.statusTabs[this.menuCursor].equals("装备")) {
						GameScreen.screenState = 0x7;
					} else if (GameConstants.statusTabs[this.menuCursor].equals("技能")) {
						this.skillList = Resources.getInstance().skillsOf(
								this.skillPageIndex);
						GameScreen.screenState = 0x10;
					} else if (GameConstants.statusTabs[this.menuCursor].equals("队列")) {
						GameScreen.screenState = 0x19;
					} else if (GameConstants.statusTabs[this.menuCursor].equals("任务")) {
						GameScreen.screenState = 0x18;
					}
					break;
				case 17:
					GameScreen.screenState = 0x1;
					this.releaseImages3();
					break;
				}
				break;
			case 0x5:
				switch (key) {
				case 11:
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

				// The portrait is reloaded only on keys that switch hero. A roleId outside 0-3
				// keeps the previous image.
				if (key == 11 || key == 12) 
				{
					Hero curHero = (Hero) this.heroes.elementAt(this.heroIndex);
					if (curHero.roleId ==0) {
    					this.roleImage=(ScreenDrawer.loadImage("/role/role1.png"));
					} else
					if (curHero.roleId ==1) {
					    this.roleImage=(ScreenDrawer.loadImage("/role/role2.png"));
					} else
					if (curHero.roleId ==2) {
					    this.roleImage=(ScreenDrawer.loadImage("/role/role3.png"));
					} else
					if (curHero.roleId ==3) {
					    this.roleImage=(ScreenDrawer.loadImage("/role/role4.png"));
					}

					this.maxLife = (curHero).life;
					this.maxEnergy = (curHero).energy;
					this.maxExp = (curHero)
							.expToNext((curHero).stats.level + 1);
				}
				break;
			case 0x6:
				switch (key) {
				case 11:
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
					this.releaseImages3();
					this.roleImage = null;
					break;
				default:
					break;
				}

				if (key == 11 || key == 12) {
					Hero curHero = (Hero) this.heroes.elementAt(this.heroIndex);
					if (curHero.roleId ==0) {
			    		this.roleImage=(ScreenDrawer.loadImage("/role/role1.png"));
					} else
					if (curHero.roleId ==1) {
					    this.roleImage=(ScreenDrawer.loadImage("/role/role2.png"));
					} else
					if (curHero.roleId ==2) {
					    this.roleImage=(ScreenDrawer.loadImage("/role/role3.png"));
					} else
					if (curHero.roleId ==3) {
					    this.roleImage=(ScreenDrawer.loadImage("/role/role4.png"));
					}
					
					this.maxLife = curHero.life;
					this.maxEnergy = curHero.energy;
					this.maxExp = curHero
							.expToNext(curHero.stats.level + 1);
				}
				break;
			case 0x7:
				switch (key) {
				// Key 10 also cycles forward on the equipment screen, and it reloads the portrait
				// like 11 and 12.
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
					this.hintLabels = GameConstants.equipActions;
					GameScreen.screenState = 0x8;
					break;
				// Auto-equip goes through slots 0 to 4, asking the bag for the best piece for this
				// role, slot and level. Each slot uses the same remove-old-then-add-new order as a
				// manual equip.
				case 18:
					Hero curHero = (Hero) this.heroes.elementAt(this.heroIndex);

					DataRef equipment = ItemBag.getInstance().findBestItem(
							curHero.roleId, 0, curHero.stats.level);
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
						startWalker(curHero);
						ItemBag.getInstance().removeItem(
								equipment.getKind(),
								equipment.getIndex(), 1);
					}
					equipment = ItemBag.getInstance().findBestItem(
							curHero.roleId, 1, curHero.stats.level);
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
						startWalker(curHero);
						ItemBag.getInstance().removeItem(
								equipment.getKind(),
								equipment.getIndex(), 1);
					}

					equipment = ItemBag.getInstance().findBestItem(
							curHero.roleId, 2, curHero.stats.level);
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
						startWalker(curHero);
						ItemBag.getInstance().removeItem(
								equipment.getKind(),
								equipment.getIndex(), 1);
					}
					equipment = ItemBag.getInstance().findBestItem(
							curHero.roleId, 3, curHero.stats.level);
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
						startWalker(curHero);
						ItemBag.getInstance().removeItem(
								equipment.getKind(),
								equipment.getIndex(), 1);
					}

					equipment = ItemBag.getInstance().findBestItem(
							curHero.roleId, 4, curHero.stats.level);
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
						startWalker(curHero);
						ItemBag.getInstance().removeItem(
								equipment.getKind(),
								equipment.getIndex(), 1);
					}
					break;
				case 17:
					GameScreen.screenState = 0x4;
					this.releaseImages3();
					this.roleImage = null;
					break;
				}

				if (key == 10 || key == 11 || key == 12) {
					Hero curHero = (Hero) this.heroes.elementAt(this.heroIndex);
					if (curHero.roleId==0) {
			    		this.roleImage=(ScreenDrawer.loadImage("/role/role1.png"));
					} else
					if (curHero.roleId == 1) {
					    this.roleImage=(ScreenDrawer.loadImage("/role/role2.png"));
					} else
					if (curHero.roleId == 2) {
					    this.roleImage=(ScreenDrawer.loadImage("/role/role3.png"));
					} else
					if (curHero.roleId == 3) {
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
					if (this.equipCursor > 0)
						this.equipCursor--;
					break;
				case 12:
				case 14:
					if (this.equipCursor < this.doorList.size() - 1)
						this.equipCursor++;
					else if (this.equipCursor == this.doorList.size() - 1)
						this.equipCursor = 0;
					break;
				case 15:
				case 16:
					if (this.doorList != null && this.doorList.size() > 0)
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
					Hero curHero = (Hero) this.heroes.elementAt(this.heroIndex);
					DataRef equipment = (DataRef) this.doorList
							.elementAt(this.equipCursor);
					if (equipment != null
							&& equipment.getRequiredLevel() > curHero.stats.level) {
						showConfirm(
								"您的等级还没达到" + equipment.getRequiredLevel()
										+ "等级,无法装备此物件!!!", 2000);
						GameScreen.screenState = 0x7;
						break;
					}
					if (equipment == null) {
						showConfirm("出错,无法装备此物件!!!", 2000);
						GameScreen.screenState = 0x7;
						break;
					}
					// The slot comes from the slot cursor, not from equipment.getSlot().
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
					// The cursor moves back one because one item left the list, and it never goes
					// below 0.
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
					// Stats are removed before the slot is cleared, and the piece goes back to the
					// bag only if there was one.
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
					this.releaseImages3();
					break;
				case 11:
					// itemCursor -1 means focus is on the category tabs. Left/right then change
					// category and reload the list; otherwise they move inside the grid.
					if (this.itemCursor < 0) {
						if (this.equipTab > 0)
							this.equipTab--;
						this.itemList = ItemBag.getInstance().findByKind(
								this.equipTab);
					} else if (this.itemCursor > 0)
						this.itemCursor--;
					break;
				case 12:
					if (this.itemCursor < 0) {
						if (this.equipTab < GameConstants.bagCategories.length - 1)
							this.equipTab++;
						this.itemList = ItemBag.getInstance().findByKind(
								this.equipTab);
					} else if (this.itemCursor < this.itemList.size() - 1)
						this.itemCursor++;
					break;
				// The grid is 4 wide. Going up from the first row returns focus to the tabs (-1).
				case 13:
					if (this.itemCursor - 4 >= 0)
						this.itemCursor -= 4;
					else
						this.itemCursor = -1;
					break;
				case 14:
					// Down from the tabs enters the grid at 0 only when the list is not empty. A
					// step of 4 is taken only if it lands on an item.
					if (this.itemCursor < 0 && this.itemList.size() > 0) {
						this.itemCursor = 0;
					} else if (this.itemCursor + 4 <= this.itemList.size() - 1) {
						this.itemCursor += 4;
					}
					break;
				case 15:
				case 16:
					if (this.itemList.size() > 0 && this.itemCursor >= 0) {
						// Tab 0 offers item actions, tab 1 gear, tab 2 books; any higher tab
						// reuses the gear actions.
						if (this.equipTab == 0)
							this.hintLabels = GameConstants.itemActions;
						else if (this.equipTab == 1)
							this.hintLabels = GameConstants.gearActions;
						else if (this.equipTab == 2)
							this.hintLabels = GameConstants.bookActions;
						else
							this.hintLabels = GameConstants.gearActions;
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
					this.releaseImages3();
					break;
				case 11:
					// Same tab/grid scheme as the bag: -1 focuses the general pages, and the grid
					// is 4 wide.
					if (this.selectedSkillIndex < 0) {
						if (this.skillPageIndex > 0)
							this.skillPageIndex--;
						this.skillList = Resources.getInstance().skillsOf(
								this.skillPageIndex);
					} else if (this.selectedSkillIndex > 0)
						this.selectedSkillIndex--;
					break;
				case 12:
					if (this.selectedSkillIndex < 0) {
						if (this.skillPageIndex < GameConstants.generalNames.length - 1)
							this.skillPageIndex++;
						this.skillList = Resources.getInstance().skillsOf(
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
						this.hintLabels = GameConstants.skillActions;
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
				this.handleSystemMenuKey(key);
				break;
			case 0x13:
				switch (key) {
				case 13:
					if (this.shopCursor > 0)
						this.shopCursor--;
					break;
				case 14:
					if (this.shopCursor < this.elementNames.length - 1)
						this.shopCursor++;
					break;
				case 15:
				case 16: {
					String itemName = this.elementNames[this.shopCursor];
					// Empty names are skipped, so blank shop slots cannot be bought.
					if (!itemName.equals("")) {
						this.askConfirm("是否购买" + itemName + "?", 2);
					}
					break;
				}
				case 17:
					GameScreen.screenState = 0x12;
					this.releaseImages3();
					break;
				default:
					break;
				}
				break;
			case 0x14:
				switch (key) {
				case 11:
				case 13:
					if (this.heroMenuCursor > 0)
						this.heroMenuCursor--;
					break;
				case 12:
				case 14:
					// The cursor only takes the values 0 and 1 and toggles between them.
					if (this.heroMenuCursor <= 0)
						this.heroMenuCursor++;
					else if (this.heroMenuCursor == 1)
						this.heroMenuCursor = 0;
					break;
				case 15:
				case 16:
					byte[] data1 = this.serialize();
					byte[] data2 = StatusStore.getInstance().toBytes();
					byte[] data3 = Resources.getInstance().serialize();
					byte[] data4 = ItemBag.getInstance().serialize();
					byte[] data5 = Registry.snapshot();
					String saveHeroName;
					// Saving to an existing slot deletes its store first. A new slot is named
					// "hi新存档" plus cursor + 2, and every store name has the "hi" prefix.
					if (this.heroMenuCursor < this.saveNames.size()) {
						saveHeroName = "hi" + (String) this.saveNames
								.elementAt(this.heroMenuCursor);
						DataRef.deleteStore(saveHeroName);
					} else
						saveHeroName = "hi新存档" + (this.heroMenuCursor + 2);

					String timeNow = ScreenDrawer.currentTimestamp();
					byte[] data6 = timeNow.getBytes();

					// Records 1 to 6 are always written in this order: screen, status, resources,
					// bag, registry, timestamp. Only the result of the sixth write decides the
					// message.
					boolean flag = DataRef.saveRecord(saveHeroName, data1, 1);
					flag = DataRef.saveRecord(saveHeroName, data2, 2);
					flag = DataRef.saveRecord(saveHeroName, data3, 3);
					flag = DataRef.saveRecord(saveHeroName, data4, 4);
					flag = DataRef.saveRecord(saveHeroName, data5, 5);
					flag = DataRef.saveRecord(saveHeroName, data6, 6);

					GameScreen.screenState = 0x12;
					if (flag)
						this.showConfirm("游戏保存成功！", 2000);
					else
						this.showConfirm("游戏保存失败，请重试！", 2000);
					break;
				case 17:
					GameScreen.screenState = 0x12;
					this.releaseImages3();
					break;
				}
				break;
			case 0x16:
				switch (key) {
				case 13:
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
					// Index 0 turns music on and index 1 turns it off; a failure is printed and
					// the menu still closes.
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
					this.releaseImages3();
					break;
				case 17:
					GameScreen.screenState = 0x12;
					this.releaseImages3();
					break;
				default:
					break;
				}
				break;
			case 0x17:
				switch (key) {
				case 11:
					if (this.pageIndex > 1) {
						this.pageIndex--;
					}
					break;
				case 12:
					// Pages are 1-based and wrap from pageLimit back to 1; left does not wrap.
					if (this.pageIndex == this.pageLimit)
						this.pageIndex = 1;
					else if (this.pageIndex < this.pageLimit)
						this.pageIndex++;
					break;
				case 17:
					GameScreen.screenState = 0x12;
					this.releaseImages3();
					break;
				}
				break;
			case 0x18:
				switch (key) {
				case 11:
					if (this.groupIndex > 0)
						this.groupIndex--;
					break;
				case 12:
					if (this.groupIndex < GameConstants.questTypes.length - 1)
						this.groupIndex++;
					else if (this.groupIndex == GameConstants.questTypes.length - 1)
						this.groupIndex = 0;
					break;
				case 13:
					if (this.itemIndex > 0)
						this.itemIndex--;
					break;
				case 14:
					if (this.itemIndex < StatusStore.getInstance()
							.getEntriesByType(this.groupIndex).size() - 1)
						this.itemIndex++;
					else if (this.itemIndex == StatusStore.getInstance()
							.getEntriesByType(this.groupIndex).size() - 1)
						this.itemIndex = 0;
					break;
				case 15:
				case 16:
					if (StatusStore.getInstance().getEntriesByType(
							this.groupIndex).size() > 0) {
						GameScreen.screenState = 0x1f;
					}
					break;
				case 17:
					GameScreen.screenState = 0x4;
					this.releaseImages3();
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
					// Locked heroes never toggle. Below 3 active heroes either direction is
					// allowed; at 3 a hero can only be taken out, so the party stays at most 3.
					if (!((Hero) this.heroes.elementAt(this.partyCursor)).locked
							&& this.countActiveHeroes() < 3)
						((Hero) this.heroes.elementAt(this.partyCursor)).inQueue = !((Hero) this.heroes
								.elementAt(this.partyCursor)).inQueue;
					else if (!((Hero) this.heroes.elementAt(this.partyCursor)).locked
							&& this.countActiveHeroes() == 3
							&& ((Hero) this.heroes.elementAt(this.partyCursor)).inQueue)
						((Hero) this.heroes.elementAt(this.partyCursor)).inQueue = !((Hero) this.heroes
								.elementAt(this.partyCursor)).inQueue;
					break;
				case 13:
					if (this.partyCursor > 0)
						this.partyCursor--;
					break;
				case 14:
					if (this.partyCursor < this.heroes.size() - 1)
						this.partyCursor++;
					else if (this.partyCursor == this.heroes.size() - 1)
						this.partyCursor = 0;
					break;
				case 17:
					GameScreen.screenState = 0x4;
					this.releaseImages3();
					break;
				default:
					break;
				}
				break;
			case 0x1c:
				// Until exitRequested is set, only key 17 gets through. After that 15 and 16 also
				// close the screen, and its images and clickables are dropped.
				if (!this.exitRequested && key != 17) {
					break;
				}
				if (key == 17 || key == 15 || key == 16) {
					GameScreen.screenState = 0x1;
					GameState.mode = 1;
					this.exitRequested = false;
					this.flashTitle = null;
					this.cancelImage = null;
					this.buttonImage2 = null;
					this.clickables.removeAllElements();
				}
				break;
			case 0x1d:
				switch (key) {
				case 11:
				case 13:
					// Sensitivity stays between 2 and 20 in steps of 2.
					if (this.sensitivity > 2)
						this.sensitivity -= 2;
					break;
				case 12:
				case 14:
					if (this.sensitivity < 20)
						this.sensitivity += 2;
					break;
				case 15:
				case 16:
					GameState.mode = 1;
					this.rotationAngle = 360;
					break;
				default:
					break;
				}
				break;
			case 0x1f:
				// Only back (17) leaves the quest detail, returning to the quest list.
				if (key == 17) {
					GameScreen.screenState = 0x18;
				}
				break;
			case 0x20:
				// Any positive key returns to the main menu in state 3, and the static instance is
				// cleared.
				if (key > 0) {
					MainMenuScreen tm = new MainMenuScreen();
					MainMenuScreen.state = 3;
					ZhouYuMID.gc.setScreen(tm);
					GameScreen.instance = null;
				}
				break;
			case 0x21:
				this.handleHelpKey(key);
				break;
			case 0x22:
				this.handleAboutKey(key);
				break;
			case 0x23:
				this.handleMoreGamesKey(key);
				break;
			default:
				break;
			}
		}
	}
	return need;
}

}
