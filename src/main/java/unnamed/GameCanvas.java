/*
 * Runs the game loop on its own thread. Each frame it turns the stored key or touched button into
 * an input code and passes it to the current screen's onKey. It then calls update and
 * updateMovement, repaints, and sleeps for the rest of frameDelay. The key and pointer callbacks
 * only set or clear heldKey and keyDown. The paused flag stops input and updates, and it makes
 * paint draw the interruption message.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
	private static final int frameDelay = GameConstants.frameDelay;
	private boolean paused = false;
	public static GameCanvas instance = null;
	private BaseScreen screen = new MainMenuScreen();
	private int currentKey = 0;
	private boolean keyDown = false;
	private int heldKey;
	public int touchState = 0;
	public int touchArea = 0;
	/**
	 * keyPressed turns the key code at index i of this table into action keyActions[i]; a code
	 * that is not listed gives 0.
	 */
	private static int[] keyCodes = new int[]{0, '1', '2', '3', '4', '5', '6', '7', '8', '9', '0', -3, -4, -1, -2, -5, -6, -7, '*', '#'};
	private static int[] keyActions;

	public GameCanvas() {
		setFullScreenMode(true);
		Thread runner = new Thread(this);
		runner.start();
		instance = this;
	}

	public final void showNotify() {
		this.paused = false;
	}

	public final void hideNotify() {
		this.paused = true;
	}

	public final void setScreen(BaseScreen screen) {
		this.screen = screen;
	}

	public final void run() {
		try {
			while (true) {
				long now = System.currentTimeMillis();
				int input = 0;
				// Digit keys 2, 4, 6, 8 and 5 are folded onto the codes of the keys at indices 13,
				// 11, 12, 14 and 15, so both keys of each pair act alike: '2' gives action 2,
				// which is sent as 13, the same as key code -1.
				if (this.heldKey == 2) {
					input = 13;
				} else if (this.heldKey == 4) {
					input = 11;
				} else if (this.heldKey == 6) {
					input = 12;
				} else if (this.heldKey == 8) {
					input = 14;
				} else if (this.heldKey == 5) {
					input = 15;
				} else {
					input = this.heldKey;
				}
				this.currentKey = input;
				if (!this.paused) {
					this.screen.onKey(this.currentKey);
					if (this.screen instanceof GameScreen) {
						// Outside screenState 1 each press reaches onKey once and is then cleared;
						// in state 1 a held key is sent again every frame until it is released.
						if (GameScreen.screenState != 1) {
							this.keyDown = false;
							this.heldKey = 0;
						}
						// Codes 15, 16 and 17 are delivered once even in state 1.
						if (this.currentKey == 16 || this.currentKey == 17 || this.currentKey == 15) {
							this.keyDown = false;
							this.heldKey = 0;
						}
					} else if (this.screen instanceof MainMenuScreen) {
						this.keyDown = false;
						this.heldKey = 0;
					}
				} else if (this.currentKey == 17) {
					this.paused = false;
				}
				if (!this.paused) {
					this.screen.update();
					this.screen.updateMovement();
				}
				this.repaint();
				this.serviceRepaints();
				if (!this.keyDown) {
					this.heldKey = 0;
				}
				long elapsed;
				// If a frame already took longer than frameDelay, the next one starts at once.
				// With a 50 ms delay and 30 ms of work, it sleeps 20 ms.
				if ((elapsed = System.currentTimeMillis() - now) < (long) frameDelay) {
					Thread.sleep((long) frameDelay - elapsed);
				}
			}
		} catch (Exception e) {
		}
	}

	protected final void paint(Graphics g) {
		if (!this.paused) {
			this.screen.render(g);
			return;
		}
		// The pause view is drawn into ScreenDrawer's buffer and copied onto g by drawFrame; the
		// text is centred at x 160, y 180.
		ScreenDrawer.fillScreen(0);
		ScreenDrawer.bufferGraphics.setColor(0xffffff);
		ScreenDrawer.drawTextCentered("游戏中断,返回游戏！", 320 >> 1, 180, 17);
		ScreenDrawer.drawStatusText("返回", false, 0xffff00);
		ScreenDrawer.drawFrame(g);
	}

	public final void keyPressed(int key) {
		this.keyDown = true;
		int action;
		for (int i = (action = 0); i < keyCodes.length; i++) {
			if (keyCodes[i] == key) {
				action = keyActions[i];
				break;
			}
		}
		this.heldKey = action;
	}

	public final void keyRepeated(int key) {
	}

	public final void keyReleased(int key) {
		this.keyDown = false;
		this.heldKey = 0;
	}

	public final void pointerPressed(int x, int y) {
		this.keyDown = true;
		// The button index from buttonAt becomes the held key, so touches go through the same
		// folding in run as key presses do.
		this.heldKey = this.touchArea = ScreenDrawer.buttonAt(x, y);
	}

	public final void pointerReleased(int x, int y) {
		this.keyDown = false;
		this.heldKey = 0;
		this.touchState = 0;
		this.touchArea = 0;
	}

	public final void setPaused(boolean paused) {
		this.paused = paused;
	}

	public final boolean isPaused() {
		return this.paused;
	}

	static {
		int[] keyMapA = new int[]{0, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x30, 2, 5, 1, 6, 20, 21, 22, 0x2a, 0x23};
		int[] keyMapB = new int[]{0, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x30, -3, -4, -1, -2, -5, -21, -22, 0x2a, 0x23};
		int[] keyMapC = new int[]{0, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x30, -2, -5, -1, -6, -20, -22, -21, 0x2a, 0x23};
		// Each index maps to itself, so the action is simply the index of the matching entry in
		// keyCodes.
		keyActions = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19};
		int[] keyMapD = new int[]{0, 0x72, 0x74, 0x79, 0x66, 0x67, 0x68, 0x76, 0x62, 0x6e, 0x6d, -3, -4, -1, -2, -5, -6, -7, 0x75, 0x6a};
	}
}
