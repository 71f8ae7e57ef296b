package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An .ani animation, shared by every sprite that uses the same path (TileMap.animationCache). The file
 * is UTF-8 text: the sheet image path; the frame width, height and milliseconds per frame; then
 * one line per cell listing its frames, numbered row by row in the sheet. draw puts the feet of
 * the sprite, the bottom centre of the frame, at its position; the frame follows the clock.
 */
public final class Animation {
    public static boolean loadFlag = false;
    private Image image = null;
    private int frameWidth = 1;
    private int frameHeight = 1;
    private int frameTime = 200;
    private int[][] cells = new int[0][];
    private int x = 0;
    private int y = 0;
    private int cell = 0;
    private int offsetX = 0;
    private int offsetY = 0;

    public Animation(boolean shared) {
    }

    public final boolean load(String path) {
        Vector lines = readLines(path);
        if (lines.size() < 3) {
            return false;
        }
        image = ScreenDrawer.loadCachedImage((String) lines.elementAt(0));
        int[] size = numbers((String) lines.elementAt(1));
        frameWidth = size[0];
        frameHeight = size[1];
        frameTime = size[2];
        cells = new int[lines.size() - 2][];
        for (int i = 2; i < lines.size(); i++) {
            cells[i - 2] = numbers((String) lines.elementAt(i));
        }
        return true;
    }

    public final boolean loadAni(String path) {
        return load(path);
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void setCell(int cell) {
        this.cell = cell;
    }

    public final void setOffset(int cameraX, int cameraY) {
        this.offsetX = cameraX;
        this.offsetY = cameraY;
    }

    public final void draw(Graphics g) {
        if (image == null || cell < 0 || cells.length == 0) {
            return;
        }
        int[] frames = cells[cell % cells.length];
        if (frames.length == 0) {
            return;
        }
        int frame = frames[(int) (System.currentTimeMillis() / frameTime % frames.length)];
        int columns = image.getWidth() / frameWidth;
        if (columns <= 0 || frame < 0 || frame >= columns * (image.getHeight() / frameHeight)) {
            return;
        }
        g.drawRegion(image, frame % columns * frameWidth, frame / columns * frameHeight, frameWidth, frameHeight, 0,
                x - offsetX, y - offsetY, Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * Non-empty lines of a UTF-8 text resource; none when it is missing.
     */
    static Vector readLines(String path) {
        Vector lines = new Vector();
        try {
            InputStream in = Animation.class.getResourceAsStream(path);
            byte[] buffer = new byte[in.available() + 1];
            int size = 0;
            int read;
            while ((read = in.read(buffer, size, buffer.length - size)) > 0) {
                size += read;
                if (size == buffer.length) {
                    byte[] grown = new byte[size * 2];
                    System.arraycopy(buffer, 0, grown, 0, size);
                    buffer = grown;
                }
            }
            in.close();
            String text = new String(buffer, 0, size, "UTF-8");
            int start = 0;
            for (int i = 0; i <= text.length(); i++) {
                if (i == text.length() || text.charAt(i) == '\n' || text.charAt(i) == '\r') {
                    String line = text.substring(start, i).trim();
                    if (line.length() > 0) {
                        lines.addElement(line);
                    }
                    start = i + 1;
                }
            }
        } catch (Exception e) {
            System.out.println("ani load error " + path);
        }
        return lines;
    }

    /**
     * The whole numbers of a line separated by spaces.
     */
    static int[] numbers(String line) {
        Vector parts = new Vector();
        int start = 0;
        for (int i = 0; i <= line.length(); i++) {
            if (i == line.length() || line.charAt(i) == ' ') {
                if (i > start) {
                    parts.addElement(line.substring(start, i));
                }
                start = i + 1;
            }
        }
        int[] values = new int[parts.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = ScreenDrawer.parseIntOr((String) parts.elementAt(i), 0);
        }
        return values;
    }
}
