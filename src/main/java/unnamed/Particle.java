package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One spark of the intro animation. It rises from below the screen with a little drift; update
 * draws it, moves it one step and says when it has left the screen.
 */
public final class Particle {
    public static Image sharedImage = null;
    private int x;
    private int y;
    private int stepX;
    private int stepY;

    public Particle() {
        this.x = ScreenDrawer.randomBelow(320);
        this.y = 360 + ScreenDrawer.randomBelow(120);
        this.stepX = ScreenDrawer.randomBelow(5) - 2;
        this.stepY = -2 - ScreenDrawer.randomBelow(4);
    }

    public final boolean update(Graphics g) {
        if (sharedImage == null) {
            sharedImage = Image.createImage(3, 3);
            Graphics ig = sharedImage.getGraphics();
            ig.setColor(0xffcc33);
            ig.fillRect(0, 0, 3, 3);
        }
        g.drawImage(sharedImage, this.x, this.y, 20);
        this.x += this.stepX;
        this.y += this.stepY;
        return this.y < -3 || this.x < -3 || this.x > 320;
    }
}
