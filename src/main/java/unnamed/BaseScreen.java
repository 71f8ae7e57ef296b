package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Screen driven each frame by GameCanvas. GameCanvas ignores the boolean results of onKey,
 * isActive and isFinished.
 */
public abstract class BaseScreen {
	public static Font font = Font.getFont(0, 0, 8);

	public abstract void render(Graphics g);

	public abstract boolean isActive();

	public abstract boolean onKey(int key);

	public abstract boolean isFinished();
}
