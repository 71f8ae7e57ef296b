package unnamed;

import java.io.IOException;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Random;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScreenDrawer
{
    private static Image buffer;

    public static final Graphics canvasGraphics;

    private static Image dpadImage;

    private static Image sysAttrImage;

    private static Image numberImage;

    private static Image okCancelImage;

    private static Image middleImage;

    private static Hashtable imageCache;

    public static void drawFrame(final Graphics g)
    {
        // The whole 640x360 frame is cleared each call, so both side panels are redrawn from
        // scratch.
        g.setClip(0, 0, 640, 360);
        g.setColor(0);
        g.fillRect(0, 0, 640, 360);

        // Images load on the first frame only. A missing file yields a 16x16 blank from loadImage
        // rather than null.
        if (ScreenDrawer.dpadImage == null)
        {
            ScreenDrawer.dpadImage = loadImage("/building/lrud.png");
        }

        if (ScreenDrawer.sysAttrImage == null)
        {
            ScreenDrawer.sysAttrImage = loadImage("/building/sys_attr.png");
        }

        if (ScreenDrawer.numberImage == null)
        {
            ScreenDrawer.numberImage = loadImage("/building/123.png");
        }

        if (ScreenDrawer.okCancelImage == null)
        {
            ScreenDrawer.okCancelImage = loadImage("/building/ok_cancle.png");
        }

        if (ScreenDrawer.middleImage == null)
        {
            ScreenDrawer.middleImage = loadImage("/building/middle.png");
        }

        // The shift binds looser than the minus, so this is (160 - 3 cells) / 2, which centres a
        // 3x3 pad in the 160-wide left panel. A 384-wide strip gives 48-px cells and x2 = (160 -
        // 144) / 2 = 8.
        final int x2 = 160 - ScreenDrawer.dpadImage.getWidth() / 8 * 3 >> 1;
        final int y2 = 360 - ScreenDrawer.dpadImage.getHeight() * 3 >> 1;
        final int n = GameCanvas.instance.touchArea;
        final int n2 = GameCanvas.instance.touchState;

        // The pad is a cross with middle at (col 1, row 1), up at (1, 0), down at (1, 2), left at
        // (0, 1) and right at (2, 1). The strip holds normal/highlighted pairs: 0/1 up, 2/3 down,
        // 4/5 left, 6/7 right.
        drawImageCellOn(g, ScreenDrawer.middleImage, x2 + ScreenDrawer.dpadImage.getWidth() / 8, y2 + ScreenDrawer.dpadImage.getHeight(), 1, 1, 0, 0);

        if (n == 13)
        {
            drawImageCellOn(g, ScreenDrawer.dpadImage, x2 + ScreenDrawer.dpadImage.getWidth() / 8, y2, 8, 1, 1, 0);
        }
        else
        {
            drawImageCellOn(g, ScreenDrawer.dpadImage, x2 + ScreenDrawer.dpadImage.getWidth() / 8, y2, 8, 1, 0, 0);
        }

        if (n == 14)
        {
            drawImageCellOn(g, ScreenDrawer.dpadImage, x2 + ScreenDrawer.dpadImage.getWidth() / 8, y2 + (ScreenDrawer.dpadImage.getHeight() << 1), 8, 1, 3, 0);
        }
        else
        {
            drawImageCellOn(g, ScreenDrawer.dpadImage, x2 + ScreenDrawer.dpadImage.getWidth() / 8, y2 + (ScreenDrawer.dpadImage.getHeight() << 1), 8, 1, 2, 0);
        }

        if (n == 11)
        {
            drawImageCellOn(g, ScreenDrawer.dpadImage, x2, y2 + ScreenDrawer.dpadImage.getHeight(), 8, 1, 5, 0);
        }
        else
        {
            drawImageCellOn(g, ScreenDrawer.dpadImage, x2, y2 + ScreenDrawer.dpadImage.getHeight(), 8, 1, 4, 0);
        }

        if (n == 12)
        {
            drawImageCellOn(g, ScreenDrawer.dpadImage, x2 + (ScreenDrawer.dpadImage.getWidth() / 8 << 1), y2 + ScreenDrawer.dpadImage.getHeight(), 8, 1, 7, 0);
        }
        else
        {
            drawImageCellOn(g, ScreenDrawer.dpadImage, x2 + (ScreenDrawer.dpadImage.getWidth() / 8 << 1), y2 + ScreenDrawer.dpadImage.getHeight(), 8, 1, 6, 0);
        }

        final int x3 = 160 - ScreenDrawer.sysAttrImage.getWidth() / 4 - 20;
        final int y3 = 320 - ScreenDrawer.sysAttrImage.getHeight();

        // Highlight depends on both the scene id and subIndex, as set by buttonAt, because id 17
        // covers two buttons.
        if (n == 16 && n2 == 1)
        {
            drawImageCellOn(g, ScreenDrawer.sysAttrImage, x3, y3, 4, 1, 1, 0);
        }
        else
        {
            drawImageCellOn(g, ScreenDrawer.sysAttrImage, x3, y3, 4, 1, 0, 0);
        }

        if (n == 17 && n2 == 1)
        {
            drawImageCellOn(g, ScreenDrawer.sysAttrImage, 540, y3, 4, 1, 3, 0);
        }
        else
        {
            drawImageCellOn(g, ScreenDrawer.sysAttrImage, 540, y3, 4, 1, 2, 0);
        }

        // Three number cells are spread evenly across the 160-wide right panel, with gap = (160 -
        // 3 cells) / 4. With 40-px cells the gap is 10, giving x = 490, 540 and 590.
        final int x4 = 480 + (160 - ScreenDrawer.numberImage.getWidth() / 6 * 3) / 4;
        // The number row and the OK/cancel row, plus 40 px between them, are centred vertically
        // and then moved down 20.
        final int y4 = 20 + (360 - (ScreenDrawer.numberImage.getHeight() + ScreenDrawer.okCancelImage.getHeight() + 40) >> 1);

        if (n == 10)
        {
            drawImageCellOn(g, ScreenDrawer.numberImage, x4, y4, 6, 1, 1, 0);
        }
        else
        {
            drawImageCellOn(g, ScreenDrawer.numberImage, x4, y4, 6, 1, 0, 0);
        }

        if (n == 18)
        {
            drawImageCellOn(g, ScreenDrawer.numberImage, x4 + ScreenDrawer.numberImage.getWidth() / 6 + (160 - ScreenDrawer.numberImage.getWidth() / 6 * 3) / 4, y4, 6, 1, 3, 0);
        }
        else
        {
            drawImageCellOn(g, ScreenDrawer.numberImage, x4 + ScreenDrawer.numberImage.getWidth() / 6 + (160 - ScreenDrawer.numberImage.getWidth() / 6 * 3) / 4, y4, 6, 1, 2, 0);
        }

        if (n == 19)
        {
            drawImageCellOn(g, ScreenDrawer.numberImage, x4 + 2 * (ScreenDrawer.numberImage.getWidth() / 6 + (160 - ScreenDrawer.numberImage.getWidth() / 6 * 3) / 4), y4, 6, 1, 5, 0);
        }
        else
        {
            drawImageCellOn(g, ScreenDrawer.numberImage, x4 + 2 * (ScreenDrawer.numberImage.getWidth() / 6 + (160 - ScreenDrawer.numberImage.getWidth() / 6 * 3) / 4), y4, 6, 1, 4, 0);
        }

        // Two OK/cancel cells get equal gaps, gap = (160 - 2 cells) / 3.
        final int x5 = 480 + (160 - (ScreenDrawer.okCancelImage.getWidth() / 4 << 1)) / 3;
        final int y5 = y4 + (ScreenDrawer.numberImage.getHeight() + 40);

        if (n == 17 && n2 == 0)
        {
            drawImageCellOn(g, ScreenDrawer.okCancelImage, x5, y5, 4, 1, 1, 0);
        }
        else
        {
            drawImageCellOn(g, ScreenDrawer.okCancelImage, x5, y5, 4, 1, 0, 0);
        }

        if (n == 15)
        {
            drawImageCellOn(g, ScreenDrawer.okCancelImage, x5 + (ScreenDrawer.okCancelImage.getWidth() / 4 + (160 - (ScreenDrawer.okCancelImage.getWidth() / 4 << 1)) / 3), y5, 4, 1, 3, 0);
        }
        else
        {
            drawImageCellOn(g, ScreenDrawer.okCancelImage, x5 + (ScreenDrawer.okCancelImage.getWidth() / 4 + (160 - (ScreenDrawer.okCancelImage.getWidth() / 4 << 1)) / 3), y5, 4, 1, 2, 0);
        }

        // Clip to the centre area before copying the buffer, then reset to the full frame so the
        // outline can be drawn. Anchor 20 is TOP|LEFT.
        g.setClip(160, 0, 320, 360);
        g.drawImage(ScreenDrawer.buffer, 160, 0, 20);
        g.setClip(0, 0, 640, 360);
        g.setColor(16777215);
        g.drawRect(160, 0, 320, 360);
    }

    /**
     * Hit rectangles must match the positions drawFrame draws, so change both together. drawFrame
     * must have run once first, because the images are only loaded there. Returns 0 when no button
     * is hit.
     */
    public static int buttonAt(final int x, final int y)
    {
        int n = 0;

        final int x2 = 160 - ScreenDrawer.dpadImage.getWidth() / 8 * 3 >> 1;
        final int y2 = 360 - ScreenDrawer.dpadImage.getHeight() * 3 >> 1;
        final int x3 = 160 - ScreenDrawer.sysAttrImage.getWidth() / 4 - 20;
        final int y3 = 320 - ScreenDrawer.sysAttrImage.getHeight();
        final int n2 = (160 - ScreenDrawer.numberImage.getWidth() / 6 * 3) / 4;
        final int x4 = 480 + n2;
        final int y4 = 20 + (360 - (ScreenDrawer.numberImage.getHeight() + ScreenDrawer.okCancelImage.getHeight() + 40) >> 1);

        if (pointInRect(x, y, x2 + ScreenDrawer.dpadImage.getWidth() / 8, y2, ScreenDrawer.dpadImage.getWidth() / 8, ScreenDrawer.dpadImage.getHeight()))
        {
            n = 13;
        }
        else if (pointInRect(x, y, x2 + ScreenDrawer.dpadImage.getWidth() / 8, y2 + (ScreenDrawer.dpadImage.getHeight() << 1), ScreenDrawer.dpadImage.getWidth() / 8, ScreenDrawer.dpadImage.getHeight()))
        {
            n = 14;
        }
        else if (pointInRect(x, y, x2, y2 + ScreenDrawer.dpadImage.getHeight(), ScreenDrawer.dpadImage.getWidth() / 8, ScreenDrawer.dpadImage.getHeight()))
        {
            n = 11;
        }
        else if (pointInRect(x, y, x2 + (ScreenDrawer.dpadImage.getWidth() / 8 << 1), y2 + ScreenDrawer.dpadImage.getHeight(), ScreenDrawer.dpadImage.getWidth() / 8, ScreenDrawer.dpadImage.getHeight()))
        {
            n = 12;
        }
        else if (pointInRect(x, y, x3, y3, ScreenDrawer.sysAttrImage.getWidth() / 4, ScreenDrawer.sysAttrImage.getHeight()))
        {
            n = 16;
            final GameCanvas instance = GameCanvas.instance;
            instance.touchState = 1;
        }
        else if (pointInRect(x, y, 540, y3, ScreenDrawer.sysAttrImage.getWidth() / 4, ScreenDrawer.sysAttrImage.getHeight()))
        {
            n = 17;
            final GameCanvas instance2 = GameCanvas.instance;
            instance2.touchState = 1;
        }
        else if (pointInRect(x, y, x4, y4, ScreenDrawer.numberImage.getWidth() / 6, ScreenDrawer.numberImage.getHeight()))
        {
            n = 10;
        }
        else if (pointInRect(x, y, x4 + (ScreenDrawer.numberImage.getWidth() / 6 + n2), y4, ScreenDrawer.numberImage.getWidth() / 6, ScreenDrawer.numberImage.getHeight()))
        {
            n = 18;
        }
        else if (pointInRect(x, y, x4 + 2 * (ScreenDrawer.numberImage.getWidth() / 6 + n2), y4, ScreenDrawer.numberImage.getWidth() / 6, ScreenDrawer.numberImage.getHeight()))
        {
            n = 19;
        }

        // This test runs after the chain above, so a hit here replaces whatever code that chain
        // chose.
        final int x5 = 480 + (160 - (ScreenDrawer.okCancelImage.getWidth() / 4 << 1)) / 3;
        final int y5 = y4 + (ScreenDrawer.numberImage.getHeight() + 40);

        if (pointInRect(x, y, x5 + (ScreenDrawer.okCancelImage.getWidth() / 4 + (160 - (ScreenDrawer.okCancelImage.getWidth() / 4 << 1)) / 3), y5, ScreenDrawer.okCancelImage.getWidth() / 4, ScreenDrawer.okCancelImage.getHeight()))
        {
            n = 15;
            final GameCanvas instance3 = GameCanvas.instance;
            instance3.touchState = 0;
        }
        else if (pointInRect(x, y, x5, y5, ScreenDrawer.okCancelImage.getWidth() / 4, ScreenDrawer.okCancelImage.getHeight()))
        {
            n = 17;
            final GameCanvas instance4 = GameCanvas.instance;
            instance4.touchState = 0;
        }

        return n;
    }

    public static void drawText(final String str, final int x, final int y)
    {
        if (str == null)
        {
            return;
        }

        ScreenDrawer.canvasGraphics.drawString(str, x, y, 20);
    }

    /**
     * Anchor 17 is TOP|HCENTER, so x is the horizontal centre of the text.
     */
    public static void drawTextCentered(final String str, final int x, final int y, final int n)
    {
        if (str == null)
        {
            return;
        }

        ScreenDrawer.canvasGraphics.drawString(str, x, y, 17);
    }

    public static void drawImageAt(final Image image, final int x, final int y)
    {
        if (image == null)
        {
            return;
        }

        ScreenDrawer.canvasGraphics.drawImage(image, x, y, 20);
    }

    public static void fillRect(final int x, final int y, final int width, final int height)
    {
        ScreenDrawer.canvasGraphics.fillRect(x, y, width, height);
    }

    public static void drawRectOutline(final int x, final int y, final int width, final int height)
    {
        ScreenDrawer.canvasGraphics.drawRect(x, y, width, height);
    }

    public static void setClipRect(final int x, final int y, final int width, final int height)
    {
        ScreenDrawer.canvasGraphics.setClip(x, y, width, height);
    }

    /**
     * A null or blank name, or a failed load, returns a blank 16x16 image so callers can still
     * read its size.
     */
    public static Image loadImage(final String filename)
    {
        if (filename == null || filename.trim().equals(""))
        {
            return Image.createImage(16, 16);
        }

        try
        {
            return Image.createImage(filename);
        }
        catch (IOException ex)
        {
            return Image.createImage(16, 16);
        }
    }

    /**
     * 320x360 is the size of the off-screen buffer.
     */
    public static void resetClip()
    {
        setClipRect(0, 0, 320, 360);
    }

    public static void fillScreen(final int n)
    {
        ScreenDrawer.canvasGraphics.setColor(n);
        ScreenDrawer.canvasGraphics.fillRect(0, 0, 320, 360);
    }

    /**
     * A line is cut only after it holds at least 5 chars and has reached n px. Every line but the
     * last is therefore at least n wide. The remainder is always added, so "" yields one empty
     * line.
     */
    public static Vector wrapText(final String str, final int n)
    {
        final Vector<String> vector = new Vector<String>();
        int i = 0;
        int startIndex = 0;

        while (i < str.length())
        {
            if (i - startIndex >= 5 && BaseScreen.font.stringWidth(str.substring(startIndex, i)) >= n)
            {
                vector.addElement(str.substring(startIndex, i));
                startIndex = i;
            }

            ++i;
        }

        vector.addElement(str.substring(startIndex, str.length()));
        return vector;
    }

    /**
     * The banner image holds two cells and only cell 0 is drawn. b puts it at the left edge;
     * otherwise it is right-aligned in the 320-wide buffer. Text is centred assuming 14 px per
     * glyph.
     */
    public static void drawBottomBanner(final String str, final boolean b, final Image sourceImage, final Image sourceImage2)
    {
        int n;
        int n2;

        if (b)
        {
            n = 0;
            n2 = 360 - sourceImage.getHeight();
        }
        else
        {
            n = 320 - sourceImage.getWidth() / 2;
            n2 = 360 - sourceImage.getHeight();
        }

        drawImageCell(sourceImage, n, n2, 2, 1, 0, 0);
        drawGlyphText(sourceImage2, n + (sourceImage.getWidth() / 2 - 14 * str.length()) / 2, n2 + (sourceImage.getHeight() - 14) / 2, str);
    }

    /**
     * Sits just above the bottom edge. b aligns it left with a 5-px margin; otherwise it is
     * right-aligned with a 10-px margin.
     */
    public static void drawStatusText(final String s, final boolean b, final int n)
    {
        final int n2 = 360 - BaseScreen.font.getHeight() - 2;
        int n3;

        if (b)
        {
            n3 = 5;
        }
        else
        {
            n3 = 320 - BaseScreen.font.stringWidth(s) - 10;
        }

        ScreenDrawer.canvasGraphics.setColor(n);
        drawText(s, n3, n2);
    }

    public static void drawHeaderText(final String str, final Image image, final Image image2)
    {
        drawImageAt(image, (320 - image.getWidth()) / 2, 0);
        ScreenDrawer.canvasGraphics.setColor(0);
        drawGlyphText(image2, (320 - image.getWidth()) / 2 + (image.getWidth() - 14 * str.length()) / 2, (image.getHeight() - 14) / 2, str);
    }

    public static void drawHeaderTextAt(final String str, final int n, final Image image, final Image image2)
    {
        drawImageAt(image, (320 - image.getWidth()) / 2, n);
        ScreenDrawer.canvasGraphics.setColor(0);
        drawGlyphText(image2, (320 - image.getWidth()) / 2 + (image.getWidth() - 14 * str.length()) / 2, n + (image.getHeight() - 14) / 2, str);
    }

    /**
     * The frame sprite is a GameConstants.panelColumns x GameConstants.panelRows grid, and only row 0 is used. Cells are
     * 0 top-left, 1 left edge, 2 bottom-left, 3 top edge, 4 bottom edge, 5 right edge, 6
     * bottom-right, 7 top-right. The gradient is inset 12 px at the sides and 15 px at the top.
     */
    public static void drawFramedPanel(final int x, final int y, final int width, final int height, final int color, final Image sourceImage)
    {
        ScreenDrawer.canvasGraphics.setColor(color);
        fillGradientRect(x + 12, y + 15, width - 24, height - 15, 3899734, 671006);
        final int n = sourceImage.getWidth() / GameConstants.panelColumns;
        final int n2 = sourceImage.getHeight() / GameConstants.panelRows;
        final int n3 = width / n + 1 - 2;
        final int n4 = height / n2 + 1 - 2;

        for (int i = 0; i < n3; ++i)
        {
            // A tile that would run into the right corner is pulled back to the last slot before
            // it, so edge tiles never overlap the far corner.
            if (n + i * n > width - (n << 1))
            {
                drawImageCell(sourceImage, x + width - (n << 1), y, GameConstants.panelColumns, GameConstants.panelRows, 3, 0);
                drawImageCell(sourceImage, x + width - (n << 1), y + height - n2, GameConstants.panelColumns, GameConstants.panelRows, 4, 0);
            }
            else
            {
                drawImageCell(sourceImage, x + n + i * n, y, GameConstants.panelColumns, GameConstants.panelRows, 3, 0);
                drawImageCell(sourceImage, x + n + i * n, y + height - n2, GameConstants.panelColumns, GameConstants.panelRows, 4, 0);
            }
        }

        for (int j = 0; j < n4; ++j)
        {
            if (n2 + j * n2 > height - (n2 << 1))
            {
                drawImageCell(sourceImage, x, y + height - (n2 << 1), GameConstants.panelColumns, GameConstants.panelRows, 1, 0);
                drawImageCell(sourceImage, x + width - n, y + height - (n2 << 1), GameConstants.panelColumns, GameConstants.panelRows, 5, 0);
            }
            else
            {
                drawImageCell(sourceImage, x, y + n2 + j * n2, GameConstants.panelColumns, GameConstants.panelRows, 1, 0);
                drawImageCell(sourceImage, x + width - n, y + n2 + j * n2, GameConstants.panelColumns, GameConstants.panelRows, 5, 0);
            }
        }

        // Corners are drawn last so they cover the ends of the edge tiles.
        drawImageCell(sourceImage, x, y, GameConstants.panelColumns, GameConstants.panelRows, 0, 0);
        drawImageCell(sourceImage, x, y + height - n2, GameConstants.panelColumns, GameConstants.panelRows, 2, 0);
        drawImageCell(sourceImage, x + width - n, y, GameConstants.panelColumns, GameConstants.panelRows, 7, 0);
        drawImageCell(sourceImage, x + width - n, y + height - n2, GameConstants.panelColumns, GameConstants.panelRows, 6, 0);
    }

    /**
     * Draws cell (n3, n4) of an image cut into an n-by-n2 grid. It clips to the cell intersected
     * with the current clip, shifts the image so the cell lands at (left, top), then restores the
     * caller's clip. With a 64-wide image and n = 4, cells are 16 wide and column 2 is drawn at
     * left - 32.
     */
    public static void drawImageCell(final Image sourceImage, final int left, final int top, final int n, final int n2, final int n3, final int n4)
    {
        final int x = ScreenDrawer.canvasGraphics.getClipX();
        final int y = ScreenDrawer.canvasGraphics.getClipY();
        final int width = ScreenDrawer.canvasGraphics.getClipWidth();
        final int height = ScreenDrawer.canvasGraphics.getClipHeight();

        if (sourceImage == null)
        {
            return;
        }

        final int width2 = sourceImage.getWidth() / n;
        final int n5 = sourceImage.getHeight() / n2;
        int clipLeft = left;

        if (left < x)
        {
            clipLeft = x;
        }

        int clipTop = top;

        if (top < y)
        {
            clipTop = y;
        }

        int left2;

        if ((left2 = left + width2) > x + width)
        {
            left2 = x + width;
        }

        int top2;

        if ((top2 = top + n5) > y + height)
        {
            top2 = y + height;
        }

        // Nothing is drawn when the cell lies wholly outside the current clip.
        if (left2 - clipLeft > 0 && top2 - clipTop > 0)
        {
            ScreenDrawer.canvasGraphics.setClip(clipLeft, clipTop, left2 - clipLeft, top2 - clipTop);
            ScreenDrawer.canvasGraphics.drawImage(sourceImage, left - n3 * width2, top - n4 * n5, 20);
        }

        ScreenDrawer.canvasGraphics.setClip(x, y, width, height);
    }

    // Draws one column of a single-row strip; the row arguments are not used.
    private static void drawImageCellOn(final Graphics g, final Image sourceImage, final int left, final int top, final int n, final int n2, final int n3, final int n4)
    {
        final int x = g.getClipX();
        final int y = g.getClipY();
        final int width = g.getClipWidth();
        final int height = g.getClipHeight();

        if (sourceImage == null)
        {
            return;
        }

        final int width2 = sourceImage.getWidth() / n;
        final int height2 = sourceImage.getHeight();
        int clipLeft = left;

        if (left < x)
        {
            clipLeft = x;
        }

        int clipTop = top;

        if (top < y)
        {
            clipTop = y;
        }

        int left2;

        if ((left2 = left + width2) > x + width)
        {
            left2 = x + width;
        }

        int top2;

        if ((top2 = top + height2) > y + height)
        {
            top2 = y + height;
        }

        if (left2 - clipLeft > 0 && top2 - clipTop > 0)
        {
            g.setClip(clipLeft, clipTop, left2 - clipLeft, top2 - clipTop);
            g.drawImage(sourceImage, left - n3 * width2, top, 20);
        }

        g.setClip(x, y, width, height);
    }

    /**
     * Fills with n5, then lays n6 over it with alpha rising row by row in 16.16 fixed point. For h
     * = 100 and row 50: (50 << 16) / 100 = 32768 and 255 * 32768 >> 16 = 127. The top byte of n6
     * is overwritten by the alpha. One int per pixel is allocated on each call.
     */
    public static void fillGradientRect(final int n, final int n2, final int n3, final int n4, final int n5, final int n6)
    {
        ScreenDrawer.canvasGraphics.setColor(n5);
        fillRect(n, n2, n3, n4);
        final int n7 = 0;
        final Graphics canvasGraphics = ScreenDrawer.canvasGraphics;
        final int n8 = n6;
        final int n9 = n4;
        final int n10 = n3;
        final int[] rgb = new int[n9 * n10];

        // alpha rises from 0 at the top row towards 255 at the bottom
        for (int i = n7; i < n9; ++i)
        {
            final int n11 = (i << 16) / n9;
            final int n12 = 255 * n11 >> 16;

            for (int j = 0; j < n10; ++j)
            {
                rgb[i * n10 + j] = n12 << 24 | n8;
            }
        }

        canvasGraphics.drawRGB(rgb, 0, n3, n, n2, n3, n4, true);
    }

    /**
     * The strip has 13 cells: 0-9 are digits, then 10 '/', 11 '+', 12 '-'. Any other character
     * makes parseInt throw NumberFormatException.
     */
    public static void drawDigits(final Image image, final int n, final int n2, final String str)
    {
        if (str == null || image == null)
        {
            return;
        }

        for (int i = 0; i < str.length(); ++i)
        {
            final String s = str.substring(i, i + 1);
            int j;

            if (s.equals("/"))
            {
                j = 10;
            }
            else if (s.equals("+"))
            {
                j = 11;
            }
            else if (s.equals("-"))
            {
                j = 12;
            }
            else
            {
                j = Integer.parseInt(s);
            }

            drawImageCell(image, n + i * (image.getWidth() / 13), n2, 13, 1, j, 0);
        }
    }

    /**
     * The strip has 12 cells: 0-9 are digits, then 10 '+', 11 '-'. Other characters throw
     * NumberFormatException.
     */
    public static void drawSmallDigits(final Image image, final int n, final int n2, final String str)
    {
        if (str == null || image == null)
        {
            return;
        }

        for (int i = 0; i < str.length(); ++i)
        {
            final String s = str.substring(i, i + 1);
            int j;

            if (s.equals("+"))
            {
                j = 10;
            }
            else if (s.equals("-"))
            {
                j = 11;
            }
            else
            {
                j = Integer.parseInt(s);
            }

            drawImageCell(image, n + i * (image.getWidth() / 12), n2, 12, 1, j, 0);
        }
    }

    /**
     * The strip has 15 cells: 0 'l', 1 'v', digits at 2-11, 12 '+', 13 '-', 14 '/'.
     */
    public static void drawLetters(final Image sourceImage, final int n, final int n2, final String s)
    {
        if (sourceImage == null || s == null)
        {
            return;
        }

        for (int i = 0; i < s.length(); ++i)
        {
            final String str = s.substring(i, i + 1);
            int n3;

            if (str.equals("/"))
            {
                n3 = 14;
            }
            else if (str.equals("+"))
            {
                n3 = 12;
            }
            else if (str.equals("-"))
            {
                n3 = 13;
            }
            else if (str.equals("l"))
            {
                n3 = 0;
            }
            else if (str.equals("v"))
            {
                n3 = 1;
            }
            else
            {
                n3 = Integer.parseInt(str) + 2;
            }

            drawImageCell(sourceImage, n + i * (sourceImage.getWidth() / 15), n2, 15, 1, n3, 0);
        }
    }

    /**
     * The glyph sheet is 24 columns x 6 rows. Index 50 maps to row 2, column 2. Characters not in
     * the sheet are drawn in the system font, in white, in the same slot.
     */
    public static void drawGlyphText(final Image image, final int n, final int n2, final String str)
    {
        if (image == null || str == null)
        {
            return;
        }

        for (int i = 0; i < str.length(); ++i)
        {
            final String str2 = str.substring(i, i + 1);

            if (str2.equals(""))
            {
                continue;
            }

            final int indexOfChar = GameConstants.indexOfChar(str2);

            if (indexOfChar >= 0)
            {
                final int n3 = indexOfChar / 24;
                final int n4 = indexOfChar % 24;
                drawImageCell(image, n + i * (image.getWidth() / 24), n2, 24, 6, n4, n3);
            }
            else
            {
                ScreenDrawer.canvasGraphics.setColor(16777215);
                drawText(str2, n + i * (image.getWidth() / 24), n2);
            }
        }
    }

    public static void drawTiledImage(final Image image, final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7)
    {
        ScreenDrawer.canvasGraphics.drawRegion(image, 0, 0, n3, n4, 2, n5, n6, 20);
    }

    /**
     * Splits on ':' only. Null, "" or ":" give an empty vector, and text without ':' gives one
     * element. "a:b" gives [a, b] and ":a" gives ["", a], while a trailing ':' adds no empty
     * element.
     */
    public static Vector splitByColon(final String s, final char c)
    {
        final Vector<String> vector = new Vector<String>();
        int end = 0;

        if (s != null && !s.equals("") && !s.equals(new StringBuffer().append("").append(':').toString()))
        {
            if ((end = s.indexOf(58)) == -1)
            {
                vector.addElement(s);
            }
            else
            {
                final int length = s.length();
                int n = 0;

                while (n < length)
                {
                    vector.addElement(s.substring(n, end));
                    n = end + 1;

                    if ((end = s.indexOf(58, n)) == -1)
                    {
                        end = length;
                    }
                }
            }
        }

        return vector;
    }

    /**
     * The appended '\n' makes the loop flush the last line. A width break leaves char i as the
     * first char of the next line, while a newline is dropped.
     */
    public static Vector wrapLines(final String str, final char c, final int n)
    {
        int n2 = 0;
        final Vector<String> vector = new Vector<String>();
        final String string = str + '\n';
        int i = 0;

        while (i < string.length())
        {
            boolean b = false;

            if (string.charAt(i) == '\n')
            {
                b = true;
            }
            else if (BaseScreen.font.substringWidth(string, n2, i - n2 + 1) >= n)
            {
                b = true;
            }

            if (b)
            {
                vector.addElement(string.substring(n2, i));
                n2 = i;

                if (string.charAt(i) == '\n')
                {
                    ++n2;
                }
            }

            ++i;
        }

        return vector;
    }

    /**
     * Nine-slice window from a 4x3 sprite in which only columns 0-2 are used. The middle row and
     * column hold the edges and the outer cells hold the corners. The clip crops partial tiles at
     * the window edge.
     */
    public static void drawTiledWindow(final int n, final int n2, final int n3, final int n4, final Image sourceImage)
    {
        setClipRect(n, n2, n3, n4);
        fillGradientRect(n, n2, n3, n4, 3492449, 132100);
        final int n5 = n3 / (sourceImage.getWidth() / 4);
        final int n6 = n4 / (sourceImage.getHeight() / 3);
        final int n7 = 0;

        for (int i = n7; i < n5; ++i)
        {
            drawImageCell(sourceImage, n + i * (sourceImage.getWidth() / 4), n2, 4, 3, 1, 0);
            drawImageCell(sourceImage, n + i * (sourceImage.getWidth() / 4), n2 + n4 - sourceImage.getHeight() / 3, 4, 3, 1, 2);
        }

        final int n8 = 0;

        for (int j = n8; j < n6; ++j)
        {
            drawImageCell(sourceImage, n, n2 + j * (sourceImage.getHeight() / 3), 4, 3, 0, 1);
            drawImageCell(sourceImage, n + n3 - sourceImage.getWidth() / 4, n2 + j * (sourceImage.getHeight() / 3), 4, 3, 2, 1);
        }

        drawImageCell(sourceImage, n, n2, 4, 3, 0, 0);
        drawImageCell(sourceImage, n, n2 + n4 - sourceImage.getHeight() / 3, 4, 3, 0, 2);
        drawImageCell(sourceImage, n + n3 - sourceImage.getWidth() / 4, n2, 4, 3, 2, 0);
        drawImageCell(sourceImage, n + n3 - sourceImage.getWidth() / 4, n2 + n4 - sourceImage.getHeight() / 3, 4, 3, 2, 2);
        // This resets to the full buffer rather than restoring the caller's clip.
        resetClip();
    }

    /**
     * Null, empty or unparseable text returns defaultValue.
     */
    public static int parseIntOr(final String s, final int defaultValue)
    {
        try
        {
            return (s == null || s.equals("")) ? defaultValue : Integer.parseInt(s);
        }
        catch (Exception ex)
        {
            return defaultValue;
        }
    }

    /**
     * Arguments are two (x, y, w, h) rectangles. A zero or negative size never intersects, and
     * touching edges count. (0,0,10,10) and (10,0,5,5) give true.
     */
    public static boolean rectsIntersect(final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8)
    {
        return n3 > 0 && n4 > 0 && n7 > 0 && n8 > 0 && n6 + n8 >= n2 && n2 + n4 >= n6 && n5 + n7 >= n && n + n3 >= n5;
    }

    /**
     * Draws a track of height n with a yellow thumb sized n/n2 of it. Example: n = 100 and n2 =
     * 400 give 100*100/400*100/100 = 25. The thumb sits at step n6 of n7 equal steps over the free
     * space, and is drawn only when n2 > n. If n7 is 0 that case divides by zero.
     */
    public static void drawProgressBar(final int x, final int y, final int width, final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7)
    {
        ScreenDrawer.canvasGraphics.setColor(0);
        fillRect(x, y, width, n);
        ScreenDrawer.canvasGraphics.setColor(16777215);
        drawRectOutline(x, y, width, n);
        setClipRect(x, y, width, n);

        if (n2 > n)
        {
            // The thumb is 2 px wider on each side, but the track clip trims it to the track
            // width.
            final int width2 = width + 4;
            final int x2 = x - 2;
            final int n8 = n * 100 / n2 * n / 100;
            final int y2 = y + n6 * ((n - n8) / n7);
            ScreenDrawer.canvasGraphics.setColor(16776960);
            ScreenDrawer.canvasGraphics.fillRect(x2, y2, width2, n8);
            ScreenDrawer.canvasGraphics.setColor(16777215);
            drawRectOutline(x2, y2, width2, n8);
        }

        resetClip();
    }

    /**
     * Clips to an x-by-y area at (n3, n4) and shifts the image so its point (n, n2) lands there.
     * Afterwards the clip is reset to the full buffer.
     */
    public static void drawImageClipped(final Graphics g, final Image image, final int n, final int n2, final int x, final int y, final int n3, final int n4)
    {
        g.setClip(n3, n4, x, y);
        g.drawImage(image, (int)n3 - n, (int)n4 - n2, 20);
        g.setClip(0, 0, 320, 360);
    }

    /**
     * Base at n <= 1 is table[n2][0], and each step adds 3n + 15. For n = 3 that is base + 21 +
     * 24.
     */
    public static int triangularSumA(final int n, final int n2)
    {
        final int n3 = n2;

        if (n > 1)
        {
            return triangularSumA(n - 1, n3) + n * 3 + 15;
        }

        return GameData.growthTable[n3][0];
    }

    /**
     * n = 1 reads the table, n = 2 is fixed at 343, and n <= 0 gives 0. The factor 1 +
     * 143/(n-2)/100 uses integer division: it is 2 at n = 3 and 1 from n = 4 on. Each step calls
     * itself twice, so cost grows exponentially with n.
     */
    public static int growthSeries(final int n, final int n2)
    {
        final int n3 = n2;
        int n4 = 0;

        if (n > 2)
        {
            final int n5 = growthSeries(n - 1, n3);
            return n5 + (n5 - growthSeries(n - 2, n3)) * (1 + 143 / (n - 2) / 100);
        }

        if (n == 1)
        {
            return GameData.growthTable[n3][8];
        }

        if (n == 2)
        {
            n4 = 343;
        }

        return n4;
    }

    public static int stepSeriesD(final int n, final int n2)
    {
        final int n3 = n2;

        if (n > 1)
        {
            // Step n adds n*12/10 + 5. For n = 2 that is 2 + 5 = 7.
            return stepSeriesD(n - 1, n3) + n * 12 / 10 + 5;
        }

        return GameData.growthTable[n3][2];
    }

    public static int stepSeriesE(final int n, final int n2)
    {
        final int n3 = n2;

        if (n > 1)
        {
            // Step n adds 8n/10 + 5. For n = 2 that is 1 + 5 = 6.
            return stepSeriesE(n - 1, n3) + (n << 3) / 10 + 5;
        }

        return GameData.growthTable[n3][3];
    }

    public static int stepSeriesF(final int n, final int n2)
    {
        final int n3 = n2;

        if (n > 1)
        {
            // Integer division makes every step below n = 10 add nothing.
            return stepSeriesF(n - 1, n3) + n / 10;
        }

        return GameData.growthTable[n3][4];
    }

    public static int stepSeriesG(final int n, final int n2)
    {
        final int n3 = n2;

        if (n > 1)
        {
            // n*12/100 adds nothing until n = 9 (108/100 = 1).
            return stepSeriesG(n - 1, n3) + n * 12 / 100;
        }

        return GameData.growthTable[n3][5];
    }

    /**
     * Strict comparisons, so points on a button's edge are not a hit.
     */
    private static boolean pointInRect(final int n, final int n2, final int n3, final int n4, final int n5, final int n6)
    {
        return n > n3 && n2 > n4 && n < n3 + n5 && n2 < n4 + n6;
    }

    /**
     * The icon sheet is 8 columns x 5 rows, and the index maps to column index % 8 and row index /
     * 8.
     */
    public static void drawIconByName(final int n, final int n2, final Image sourceImage, final String str)
    {
        if (sourceImage == null)
        {
            return;
        }

        final int indexOfSkill = GameConstants.indexOfSkill(str);
        drawImageCell(sourceImage, n, n2, 8, 5, indexOfSkill % 8, indexOfSkill / 8);
    }

    /**
     * Calendar MONTH is zero-based, hence the +1. HOUR is the 12-hour field and no AM/PM is added.
     * Fields are not zero-padded, so minute 5 shows as 5.
     */
    public static String currentTimestamp()
    {
        final TimeZone zone = TimeZone.getDefault();
        final Calendar instance = Calendar.getInstance(zone);
        final String year = String.valueOf(instance.get(1));
        final String month = String.valueOf(instance.get(2) + 1);
        final String day = String.valueOf(instance.get(5));
        final String time = instance.get(10) + ":" + instance.get(12) + ":" + instance.get(13);
        return year + "-" + month + "-" + day + " " + time;
    }

    public static int randomBelow(final int n)
    {
        // Shifting left then unsigned right clears the sign bit, so the result lies in [0, n). n =
        // 0 throws ArithmeticException.
        return (new Random().nextInt() << 1 >>> 1) % n;
    }

    /**
     * Breaks when adding the next char would reach n px. While exactly one line has been emitted,
     * the cut is made one char earlier, and that char starts the next line.
     */
    public static Vector wrapChars(final char[] array, final int n)
    {
        final Vector<char[]> vector = new Vector<char[]>();
        int n2 = 0;
        int n3 = 0;
        int n4 = 0;
        int i = 0;

        while (i < array.length)
        {
            if (n3 + BaseScreen.font.charWidth(array[i]) < n)
            {
                n3 += BaseScreen.font.charWidth(array[i]);
            }
            else if (vector.size() == 1)
            {
                final char[] elementData = new char[i - 1 - n4];
                System.arraycopy(array, n4, elementData, n2, i - 1 - n4);
                vector.addElement(elementData);
                n4 = i - 1;
                n3 = BaseScreen.font.charWidth(array[i - 1]) + BaseScreen.font.charWidth(array[i]);
            }
            else
            {
                final char[] elementData2 = new char[i - n4];
                System.arraycopy(array, n4, elementData2, n2, i - n4);
                vector.addElement(elementData2);
                n4 = i;
                n3 = BaseScreen.font.charWidth(array[i]);
            }

            ++i;
        }

        final char[] elementData3 = new char[array.length - n4];
        System.arraycopy(array, n4, elementData3, n2, array.length - n4);
        vector.addElement(elementData3);
        return vector;
    }

    /**
     * On a miss the image is loaded and cached. A failed load prints the error, returns null and
     * caches nothing.
     */
    public static Image loadCachedImage(final String key)
    {
        if (ScreenDrawer.imageCache == null)
        {
            ScreenDrawer.imageCache = new Hashtable();
        }

        Image image = (Image)ScreenDrawer.imageCache.get(key);

        try
        {
            if (image == null && (image = Image.createImage(key)) != null)
            {
                ScreenDrawer.imageCache.put(key, image);
            }
        }
        catch (IOException ex)
        {
            final IOException ex2 = ex;
            ex2.printStackTrace();
        }

        return image;
    }

    public static void evictImage(final String key)
    {
        if (ScreenDrawer.imageCache.containsKey(key))
        {
            ScreenDrawer.imageCache.remove(key);
        }
    }

    public static void clearImageCache()
    {
        ScreenDrawer.imageCache.clear();
    }

    /**
     * The 320x360 buffer is the only target of canvasGraphics. Every helper that draws through
     * canvasGraphics paints this buffer, and drawFrame then copies it into the centre of a
     * 640-wide frame at x=160.
     */
    static
    {
        final Image image;
        ScreenDrawer.buffer = (image = Image.createImage(320, 360));
        canvasGraphics = image.getGraphics();
        ScreenDrawer.imageCache = new Hashtable();
    }
}
