package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A battle figure: the .sprite file is UTF-8 text holding the frame width and height, and the
 * .png sheet holds the frames side by side (0 stand, 1 attack, 2 hurt).
 */
public final class Sprite {
    private Image image;
    private int frameWidth = 1;
    private int frameHeight = 1;

    public Sprite(String spriteFile, String png) {
        java.util.Vector lines = Animation.readLines(spriteFile);
        if (lines.size() > 0) {
            int[] size = Animation.numbers((String) lines.elementAt(0));
            frameWidth = size[0];
            frameHeight = size[1];
        }
        image = ScreenDrawer.loadCachedImage(png);
    }

    /**
     * Draws one frame with its feet at (x, y).
     */
    public final void draw(Graphics g, int x, int y, int frame) {
        if (image == null || frame < 0 || (frame + 1) * frameWidth > image.getWidth() || frameHeight > image.getHeight()) {
            return;
        }
        g.drawRegion(image, frame * frameWidth, 0, frameWidth, frameHeight, 0, x, y, Graphics.BOTTOM | Graphics.HCENTER);
    }
}
