package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Screen driven each frame by GameCanvas. GameCanvas ignores the boolean results of onKey,
 * update and updateMovement.
 */
public abstract class BaseScreen {
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public abstract void render(Graphics g);

	public abstract boolean update();

	public abstract boolean onKey(int key);

	public abstract boolean updateMovement();
}
