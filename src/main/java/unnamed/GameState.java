/*
 * Runs line-based scripts. loadScript reads a resource into lines, and runNextLine executes one
 * line per call while state is 1. Registry supplies each line's command code and argument text,
 * and the commands act on GameScreen and on stores such as ItemBag, SkillStore and QuestLog. Many
 * commands set state to 2, so later calls return at once until state becomes 1 again. Because
 * lineIndex has already moved past that command, the script then resumes on the next line. When
 * the lines run out, the script stops and its lines are cleared.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

public final class GameState {
	/**
	 * Text of the loaded script, one entry per line. It is cleared when a script ends, when one is
	 * loaded, and by restoreState.
	 */
	private static Vector lines = new Vector();
	/**
	 * 1 while a script runs; 2 while it is stopped, waiting on a command, or loading.
	 */
	public static int state;
	public static int lineIndex;
	public static int finishLineIndex;
	public static String scriptName = "";
	public static String mapPath = "";
	public static String objectScriptPath = "";
	private static Registry parser = null;
	public static int savedScreen;
	// 读档时先恢复到的状态：脚本停止，地图与脚本记录清空
	public static final int defaultState = 2;

	public GameState() {
		parser = Registry.create();
	}

	public static final void runNextLine() {
		if (state != 1) {
			return;
		}
		if (lineIndex < lines.size()) {
			String line = (String) lines.elementAt(lineIndex);
			// Comment and blank lines each use up one call without running anything.
			if (line.startsWith("//")) {
				lineIndex += 1;
				return;
			}
			if (line.equals("")) {
				lineIndex += 1;
				return;
			}
			// A line starting with return moves lineIndex to the end, so the next call takes the
			// finishing branch below.
			if (line.startsWith("return")) {
				lineIndex = lines.size();
				return;
			}
			int command = Registry.commandCode(line);
			String args = Registry.argument(line, command);
			switch (command) {
				case 0 :
					GameScreen.screenState = 21;
					break;
				case 1 :
					GameScreen.screenState = 1;
					break;
				case 2 : {
					TextBuffer.getInstance();
					TextBuffer.clear();
					// Clears the text buffer, records the map and object script paths, resets the
					// current GameScreen if one exists, and then loads the map.
					String mapFile = parser.stringArg(args, 1);
					String scriptFile = parser.stringArg(args, 2);
					mapPath = mapFile;
					objectScriptPath = scriptFile;
					if (GameScreen.instance != null) {
						GameScreen.instance.reset();
					}
					GameScreen.loadMap(mapFile, scriptFile);
					break;
				}
				case 3 : {
					int x = parser.intArg(args, 1);
					int y = parser.intArg(args, 2);
					int direction = parser.intArg(args, 3);
					GameScreen.instance.setZhouyuPosition(x, y, direction);
					break;
				}
				case 4 : {
					// The operator is the first entry of this list found anywhere in args, not the
					// leftmost one. For "hp = hp + 5": name "hp", equalsPos 3, operator 0, operatorPos 8,
					// left "hp", right "5", so hp is set to hp + 5.
					String[] operators = new String[]{"+", "-", "*", "/", "%"};
					String name = Registry.argument(args, 1, "=").trim();
					int equalsPos = args.indexOf('=');
					int operatorPos = 0;
					int operator = -1;
					for (int i = 0; i < operators.length; i++) {
						if ((operatorPos = args.indexOf(operators[i])) >= 0) {
							operator = i;
							break;
						}
					}
					if (operator >= 0) {
						String left = args.substring(equalsPos + 1, operatorPos).trim();
						String right = args.substring(operatorPos + 1, args.length()).trim();
						int leftVal;
						// When parseNumber gives 0, the text is looked up as a variable instead;
						// this also happens for a literal 0.
						if ((leftVal = Registry.parseNumber(left)) == 0) {
							leftVal = Registry.lookupVariable(left);
						}
						int rightVal;
						if ((rightVal = Registry.parseNumber(right)) == 0) {
							rightVal = Registry.lookupVariable(right);
						}
						int result = 0;
						switch (operator) {
							case 0 :
								result = leftVal + rightVal;
								break;
							case 1 :
								result = leftVal - rightVal;
								break;
							case 2 :
								result = leftVal * rightVal;
								break;
							case 3 :
								// For a zero divisor the result stays 0.
								if (rightVal != 0) {
									result = leftVal / rightVal;
								}
								break;
							case 4 :
								// As with division, the result stays 0 for a zero right side.
								if (rightVal != 0) {
									result = leftVal % rightVal;
								}
								break;
							default :
								break;
						}
						Registry.setVariable(name, result);
						break;
					}
					// With no operator, a right side for which indexOfNumber is not negative is
					// stored through parseNumber; any other right side is read with
					// lookupVariable, so "n = m" copies m into n.
					String rhs = args.substring(equalsPos + 1, args.length()).trim();
					if (Registry.indexOfNumber(rhs) >= 0) {
						Registry.setVariable(name, Registry.parseNumber(rhs));
						break;
					}
					Registry.setVariable(name, Registry.lookupVariable(rhs));
					break;
				}
				case 5 : {
					// The scan runs only when the condition fails. When it holds, execution goes
					// on to the next line, and the command-6 line later falls into the default
					// case and does nothing.
					if (!parser.evaluate(parser.stringArg(args, 1))) {
						// skip forward to the matching command 6
						int scanIndex = lineIndex;
						String scanned = null;
						// The scan starts on the current line and moves lineIndex along with scanIndex,
						// stopping on the command-6 line. The increment at the end of the switch
						// then steps past it. If there is no command 6, lineIndex reaches the end
						// and the script stops.
						while (scanIndex < lines.size()) {
							scanned = (String) lines.elementAt(scanIndex);
							if (Registry.commandCode(scanned) == 6) {
								break;
							}
							scanIndex += 1;
							lineIndex += 1;
						}
					}
					break;
				}
				case 7 : {
					String speaker = parser.stringArg(args, 1);
					String text = parser.stringArg(args, 2);
					String callback = parser.stringArg(args, 3);
					// The dialog gets the text as its only line; setting state to 2 stops the
					// script here.
					Vector dialogLines = new Vector();
					dialogLines.addElement(text);
					GameScreen.instance.openDialog(dialogLines, 5, 310, GameConstants.largeRowHeight, 2, 0, speaker, callback);
					GameScreen.screenState = 2;
					state = 2;
					break;
				}
				case 8 :
					GameScreen.instance.showConfirm(parser.stringArg(args, 1), 1);
					state = 2;
					break;
				case 9 :
					GameScreen.instance.showTimedMessage(parser.stringArg(args, 1), parser.intArg(args, 2));
					state = 2;
					break;
				case 10 :
					// The six integer arguments go to the new BattleScreen; screenState becomes 17
					// and the script stops.
					GameScreen.instance.battle = new BattleScreen(GameScreen.instance, parser.intArg(args, 1), parser.intArg(args, 2), parser
							.intArg(args, 3), parser.intArg(args, 4), parser.intArg(args, 5), parser.intArg(args, 6));
					GameScreen.screenState = 17;
					state = 2;
					break;
				case 11 :
					GameScreen.moveDirection = parser.intArg(args, 1);
					GameScreen.mapMoveRemaining = parser.intArg(args, 2);
					GameScreen.moveSpeed = parser.intArg(args, 3);
					state = 2;
					break;
				case 12 :
					// Commands 12 and 32 make the same call with the same ten arguments.
					GameScreen.addSpriteWithAnimation(parser.stringArg(args, 1), parser.intArg(args, 2), parser.stringArg(args, 3), parser
							.intArg(args, 4), parser.intArg(args, 5), parser.intArg(args, 6), parser.intArg(args, 7), parser.stringArg(args, 8),
							parser.stringArg(args, 9), parser.stringArg(args, 10));
					break;
				case 13 :
					GameScreen.removeSprite(parser.stringArg(args, 1));
					break;
				case 15 :
					// findSprite's result is used without a check here and in commands 16 and 27,
					// so the named sprite must already exist.
					GameScreen.walkingSprite = GameScreen.findSprite(parser.stringArg(args, 1));
					GameScreen.heroMoveDirection = parser.intArg(args, 2);
					GameScreen.heroMoveRemaining = parser.intArg(args, 3);
					GameScreen.heroMoveSpeed = parser.intArg(args, 4);
					state = 2;
					break;
				case 16 :
					GameScreen.findSprite(parser.stringArg(args, 1)).emote = parser.intArg(args, 2);
					break;
				case 17 :
					GameScreen.centerCameraOnHero();
					break;
				case 18 :
					TextBuffer.getInstance();
					TextBuffer.add(parser.stringArg(args, 1));
					break;
				case 19 :
					QuestLog.getInstance().saveEntry(parser.intArg(args, 1), parser.stringArg(args, 2), parser.intArg(args, 3),
							parser.stringArg(args, 4));
					break;
				case 20 : {
					int heroId = parser.intArg(args, 1);
					boolean joined = parser.boolArg(args, 2);
					GameScreen.instance.setHeroJoined(heroId, joined);
					break;
				}
				case 21 :
					GameScreen.instance.showCaption(parser.intArg(args, 1), parser.stringArg(args, 2));
					break;
				case 22 :
					GameScreen.instance.waitFrames = parser.intArg(args, 1);
					break;
				case 23 :
					ItemBag.getInstance().addItem(parser.intArg(args, 1), parser.intArg(args, 2), parser.intArg(args, 3));
					break;
				case 24 :
					SkillStore.getInstance().addSkill(parser.intArg(args, 1), parser.intArg(args, 2));
					break;
				case 25 :
					SkillStore.getInstance().removeSkill(parser.intArg(args, 1), parser.intArg(args, 2));
					break;
				case 26 :
					ItemBag.getInstance().removeItem(parser.intArg(args, 1), parser.intArg(args, 2), parser.intArg(args, 3));
					break;
				case 27 :
					GameScreen.findSprite(parser.stringArg(args, 1)).direction = parser.intArg(args, 2);
					break;
				case 28 : {
					String path = parser.stringArg(args, 1);
					loadScript(path);
					// The new script starts at its first line, so the increment below is skipped.
					return;
				}
				case 30 :
					GameScreen.instance.scrollSpeed = parser.intArg(args, 2);
					// The text is wrapped to the width of lineChars - 2 copies of one wide glyph,
					// measured in the shared small font.
					GameScreen.instance.scrollLines = ScreenDrawer.wrapText(parser.stringArg(args, 1), (GameConstants.lineChars - 2)
							* BaseScreen.font.stringWidth("火"));
					GameScreen.screenState = 29;
					state = 2;
					break;
				case 31 :
					// A false first argument stops the music; otherwise prepare gets 1 and the
					// second argument, and the music then loops.
					if (!parser.boolArg(args, 1)) {
						MusicPlayer.getInstance().stop();
						break;
					}
					MusicPlayer.getInstance().prepare(1, parser.stringArg(args, 2));
					MusicPlayer.getInstance().startLoop();
					break;
				case 32 :
					GameScreen.addSpriteWithAnimation(parser.stringArg(args, 1), parser.intArg(args, 2), parser.stringArg(args, 3), parser
							.intArg(args, 4), parser.intArg(args, 5), parser.intArg(args, 6), parser.intArg(args, 7), parser.stringArg(args, 8),
							parser.stringArg(args, 9), parser.stringArg(args, 10));
					break;
				case 33 :
					GameScreen.addChest(parser.stringArg(args, 1), parser.intArg(args, 2), parser.intArg(args, 3), parser.intArg(args, 4),
							parser.intArg(args, 5));
					break;
				case 34 :
					GameScreen.addGhostFire(parser.stringArg(args, 1), parser.intArg(args, 2), parser.intArg(args, 3), parser.intArg(args, 4),
							parser.intArg(args, 5), parser.intArg(args, 6), parser.stringArg(args, 7), parser.stringArg(args, 8));
					break;
				case 35 : {
					// Clearing the existing Vector keeps the same object, so anyone already
					// holding GameScreen.enemyNameIds sees the new contents. The same applies to
					// enemyStatIds, shopStock and globalList below.
					if (GameScreen.enemyNameIds == null) {
						GameScreen.enemyNameIds = new Vector();
					} else {
						GameScreen.enemyNameIds.removeAllElements();
					}
					int count = parser.intArg(args, 1);
					for (int i = 0; i < count; i++) {
						GameScreen.enemyNameIds.addElement(new Integer(parser.intArg(args, i + 2)));
					}
					break;
				}
				case 36 : {
					if (GameScreen.enemyStatIds == null) {
						GameScreen.enemyStatIds = new Vector();
					} else {
						GameScreen.enemyStatIds.removeAllElements();
					}
					int count = parser.intArg(args, 1);
					for (int i = 0; i < count; i++) {
						GameScreen.enemyStatIds.addElement(new Integer(parser.intArg(args, i + 2)));
					}
					break;
				}
				case 37 : {
					if (GameScreen.shopStock == null) {
						GameScreen.shopStock = new Vector();
					} else {
						GameScreen.shopStock.removeAllElements();
					}
					int count = parser.intArg(args, 1);
					for (int i = 0; i < count; i++) {
						// Pairs follow the count: with count 2, arguments 2-3 and 4-5 each become
						// a DataRef. The menu opens only once the stock is filled.
						DataRef ref = new DataRef(parser.intArg(args, 2 + (i << 1)), parser.intArg(args, 3 + (i << 1)));
						GameScreen.shopStock.addElement(ref);
					}
					GameScreen.instance.openMenu();
					break;
				}
				case 38 :
					GameScreen.inputLocked = parser.boolArg(args, 1);
					break;
				case 39 :
					GameScreen.screenState = 30;
					break;
				case 40 :
					GameScreen.screenState = 1;
					break;
				case 41 : {
					if (GameScreen.globalList == null) {
						GameScreen.globalList = new Vector();
					} else {
						GameScreen.globalList.removeAllElements();
					}
					int count = parser.intArg(args, 1);
					for (int i = 0; i < count; i++) {
						GameScreen.globalList.addElement(parser.stringArg(args, i + 2));
					}
					break;
				}
				case 42 :
					GameScreen.instance.removeHero(parser.intArg(args, 1));
					break;
				case 43 : {
					int count = parser.intArg(args, 1);
					for (int i = 0; i < count; i++) {
						// Uses the same pair layout as command 37, passing each pair to addCity,
						// then sets screenState 35 and stops the script.
						GameScreen.instance.addCity(parser.stringArg(args, 2 + (i << 1)), parser.stringArg(args, 3 + (i << 1)));
					}
					GameScreen.screenState = 35;
					state = 2;
					break;
				}
				default :
					break;
			}
			lineIndex += 1;
			return;
		}
		// Stops the script and returns the game screen to state 1, unless command 39 or 0 already
		// set screenState 30 or 21.
		state = 2;
		if (GameScreen.screenState != 30 && GameScreen.screenState != 21) {
			GameScreen.screenState = 1;
		}
		lines.removeAllElements();
	}

	/**
	 * Sets state to the given value and forgets the current script, its position and both recorded
	 * paths.
	 */
	public static void restoreState(int value) {
		state = value;
		lines.removeAllElements();
		lineIndex = 0;
		finishLineIndex = 0;
		scriptName = "";
		mapPath = "";
		objectScriptPath = "";
	}

	/**
	 * Returns false if reading fails, leaving state 2 and a partial lines list. A missing resource
	 * makes getResourceAsStream return null, so the read throws and lands in the catch.
	 */
	public static boolean loadScript(String name) {
		if (parser == null) {
			parser = Registry.create();
		}
		scriptName = name;
		lineIndex = 0;
		finishLineIndex = 0;
		lines.removeAllElements();
		// state stays 2 while lines are being filled and becomes 1 only after reading ends; a
		// failed read leaves it at 2.
		state = 2;
		InputStream in = GameState.class.getResourceAsStream(name);
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		try {
			int b;
			// A CR ends a line and LF bytes are dropped, so CRLF and lone CR both split lines.
			// Bytes after the last CR never become a line.
			while ((b = in.read()) != -1) {
				if (b == 13) {
					byte[] bytes = buffer.toByteArray();
					// Each line is decoded from UTF-8 on its own; a CR byte never occurs inside a
					// multi-byte UTF-8 character, so no character is split.
					lines.addElement(new String(bytes, "UTF-8"));
					buffer.reset();
				} else if (b != 10) {
					buffer.write(b);
				}
			}
			in.close();
			buffer.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		lines.size();
		// finishLineIndex is -1 when no line is exactly "loadfinish()".
		finishLineIndex = lines.indexOf("loadfinish()");
		state = 1;
		return true;
	}
}
