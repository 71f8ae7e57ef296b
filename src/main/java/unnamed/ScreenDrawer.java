/*
 * Paints a 640x360 frame made of a 320x360 off-screen buffer flanked by two 160-wide touch-control
 * panels, and provides the helpers that draw into that buffer. The drawing helpers paint the
 * buffer through the shared bufferGraphics, apart from drawFrame, drawImageCellOn and
 * drawImageClipped, which take a Graphics. Sprite sheets are sliced into cells by drawImageCell,
 * which narrows the clip and then restores it. drawFrame loads the control images on first use,
 * highlights the control named by GameCanvas.instance.touchArea and copies the buffer into the
 * centre. buttonAt maps a touch point back onto the same rectangles and writes touchState, so it
 * needs drawFrame to have run first. Text wrappers measure with BaseScreen.font, recursive growth
 * formulas read GameData.growthTable, and a keyed image cache finishes the set.
 */
package unnamed;

import java.io.IOException;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Random;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All members are static, so the buffer, the control images and the cache are shared by every
 * caller.
 */
public final class ScreenDrawer
{
    /**
     * Created once in the static block, and drawn by drawFrame at x = 160 of the frame.
     */
    private static Image buffer;

    /**
     * Its clip and colour persist between calls. Helpers that change the clip either put the
     * caller's clip back, as drawImageCell does, or reset it to the whole buffer through
     * resetClip.
     */
    public static final Graphics bufferGraphics;

    /**
     * An 8-cell strip holding normal and pressed pairs: cells 0-1 for the arm above the centre,
     * 2-3 below it, 4-5 to the left and 6-7 to the right. It stays null until drawFrame first
     * runs.
     */
    private static Image dpadImage;

    /**
     * Four cells: 0-1 are the left soft key (normal, pressed) and 2-3 the right soft key.
     */
    private static Image sysAttrImage;

    /**
     * Six cells holding three buttons as normal/pressed pairs, drawn in one row in the right
     * panel.
     */
    private static Image numberImage;

    /**
     * Four cells holding two buttons as normal/pressed pairs, drawn below the number row.
     */
    private static Image okCancelImage;

    /**
     * A single cell drawn at the pad centre. It has no pressed state and no touch code.
     */
    private static Image middleImage;

    /**
     * Maps a resource path to the Image loaded from it. It is filled by loadCachedImage and
     * emptied by evictImage and clearImageCache.
     */
    private static Hashtable imageCache;

    /**
     * The left panel (x 0-160) holds the pad and the left soft key. The centre (160-480) shows the
     * buffer. The right panel (480-640) holds the number row, the ok/cancel row and the right soft
     * key. Each control uses its even cell normally and the following odd cell when touchArea
     * carries its code.
     */
    public static void drawFrame(final Graphics g)
    {
        // The full-frame clip and black fill wipe both side panels, so no highlight from the
        // previous frame survives.
        g.setClip(0, 0, 640, 360);
        g.setColor(0);
        g.fillRect(0, 0, 640, 360);

        // loadImage returns a blank 16x16 image instead of null, so the size arithmetic below
        // always has an image to measure.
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
        // 3x3 pad in the 160-wide left panel. A 384-wide strip gives 48-px cells and padX = (160 -
        // 144) / 2 = 8.
        final int padX = 160 - ScreenDrawer.dpadImage.getWidth() / 8 * 3 >> 1;
        // Three pad rows centred vertically. For a 48-px-high strip: (360 - 144) >> 1 = 108.
        final int padY = 360 - ScreenDrawer.dpadImage.getHeight() * 3 >> 1;
        // The two values are read once, so every control in this frame is judged against the same
        // snapshot.
        final int touchArea = GameCanvas.instance.touchArea;
        final int touchState = GameCanvas.instance.touchState;

        // The centre of the 3x3 grid is at column 1, row 1.
        drawImageCellOn(g, ScreenDrawer.middleImage, padX + ScreenDrawer.dpadImage.getWidth() / 8, padY + ScreenDrawer.dpadImage.getHeight(), 1, 1, 0, 0);

        // Code 13 is the arm in column 1, row 0. Cell 1 is its pressed image and cell 0 its normal
        // one.
        if (touchArea == 13)
        {
            drawImageCellOn(g, ScreenDrawer.dpadImage, padX + ScreenDrawer.dpadImage.getWidth() / 8, padY, 8, 1, 1, 0);
        }
        else
        {
            drawImageCellOn(g, ScreenDrawer.dpadImage, padX + ScreenDrawer.dpadImage.getWidth() / 8, padY, 8, 1, 0, 0);
        }

        if (touchArea == 14)
        {
            // Row 2 is two cell heights below padY. Code 14 selects pressed cell 3.
            drawImageCellOn(g, ScreenDrawer.dpadImage, padX + ScreenDrawer.dpadImage.getWidth() / 8, padY + (ScreenDrawer.dpadImage.getHeight() << 1), 8, 1, 3, 0);
        }
        else
        {
            drawImageCellOn(g, ScreenDrawer.dpadImage, padX + ScreenDrawer.dpadImage.getWidth() / 8, padY + (ScreenDrawer.dpadImage.getHeight() << 1), 8, 1, 2, 0);
        }

        // Code 11 is the left arm in column 0, row 1.
        if (touchArea == 11)
        {
            drawImageCellOn(g, ScreenDrawer.dpadImage, padX, padY + ScreenDrawer.dpadImage.getHeight(), 8, 1, 5, 0);
        }
        else
        {
            drawImageCellOn(g, ScreenDrawer.dpadImage, padX, padY + ScreenDrawer.dpadImage.getHeight(), 8, 1, 4, 0);
        }

        // Code 12 is the right arm in column 2, row 1.
        if (touchArea == 12)
        {
            drawImageCellOn(g, ScreenDrawer.dpadImage, padX + (ScreenDrawer.dpadImage.getWidth() / 8 << 1), padY + ScreenDrawer.dpadImage.getHeight(), 8, 1, 7, 0);
        }
        else
        {
            drawImageCellOn(g, ScreenDrawer.dpadImage, padX + (ScreenDrawer.dpadImage.getWidth() / 8 << 1), padY + ScreenDrawer.dpadImage.getHeight(), 8, 1, 6, 0);
        }

        // The key's right edge stops 20 px short of the panel edge, and its bottom sits at y =
        // 320, 40 px above the frame bottom. A 160-wide, 40-high sheet gives 40-px cells, x = 100
        // and y = 280.
        final int leftSoftKeyX = 160 - ScreenDrawer.sysAttrImage.getWidth() / 4 - 20;
        final int softKeyY = 320 - ScreenDrawer.sysAttrImage.getHeight();

        // Highlight depends on both touchArea and touchState, as set by buttonAt, because button 17
        // covers two buttons.
        if (touchArea == 16 && touchState == 1)
        {
            drawImageCellOn(g, ScreenDrawer.sysAttrImage, leftSoftKeyX, softKeyY, 4, 1, 1, 0);
        }
        else
        {
            drawImageCellOn(g, ScreenDrawer.sysAttrImage, leftSoftKeyX, softKeyY, 4, 1, 0, 0);
        }

        if (touchArea == 17 && touchState == 1)
        {
            // The right soft key has a fixed x of 540 in the right panel and shares softKeyY with
            // the left key.
            drawImageCellOn(g, ScreenDrawer.sysAttrImage, 540, softKeyY, 4, 1, 3, 0);
        }
        else
        {
            drawImageCellOn(g, ScreenDrawer.sysAttrImage, 540, softKeyY, 4, 1, 2, 0);
        }

        // Three cells get four equal gaps across the panel. A 240-wide sheet gives 40-px cells, a
        // gap of (160 - 120) / 4 = 10 and buttons at x = 490, 540 and 590.
        final int numberX = 480 + (160 - ScreenDrawer.numberImage.getWidth() / 6 * 3) / 4;
        // This centres the number row, a 40-px gap and the ok/cancel row as one block, then moves
        // it 20 px down. With heights 50 and 40: (360 - 130) >> 1 = 115, plus 20 gives 135.
        final int numberY = 20 + (360 - (ScreenDrawer.numberImage.getHeight() + ScreenDrawer.okCancelImage.getHeight() + 40) >> 1);

        if (touchArea == 10)
        {
            drawImageCellOn(g, ScreenDrawer.numberImage, numberX, numberY, 6, 1, 1, 0);
        }
        else
        {
            drawImageCellOn(g, ScreenDrawer.numberImage, numberX, numberY, 6, 1, 0, 0);
        }

        if (touchArea == 18)
        {
            // Each following button moves right by one cell plus one gap. The expression must stay
            // equal to the one in buttonAt.
            drawImageCellOn(g, ScreenDrawer.numberImage, numberX + ScreenDrawer.numberImage.getWidth() / 6 + (160 - ScreenDrawer.numberImage.getWidth() / 6 * 3) / 4, numberY, 6, 1, 3, 0);
        }
        else
        {
            drawImageCellOn(g, ScreenDrawer.numberImage, numberX + ScreenDrawer.numberImage.getWidth() / 6 + (160 - ScreenDrawer.numberImage.getWidth() / 6 * 3) / 4, numberY, 6, 1, 2, 0);
        }

        if (touchArea == 19)
        {
            drawImageCellOn(g, ScreenDrawer.numberImage, numberX + 2 * (ScreenDrawer.numberImage.getWidth() / 6 + (160 - ScreenDrawer.numberImage.getWidth() / 6 * 3) / 4), numberY, 6, 1, 5, 0);
        }
        else
        {
            drawImageCellOn(g, ScreenDrawer.numberImage, numberX + 2 * (ScreenDrawer.numberImage.getWidth() / 6 + (160 - ScreenDrawer.numberImage.getWidth() / 6 * 3) / 4), numberY, 6, 1, 4, 0);
        }

        // Two cells get three equal gaps. A 200-wide sheet gives 50-px cells, gap = (160 - 100) /
        // 3 = 20, and cells at x = 500 and 570.
        final int okCancelX = 480 + (160 - (ScreenDrawer.okCancelImage.getWidth() / 4 << 1)) / 3;
        // The ok/cancel row starts 40 px below the bottom of the number row. With the heights
        // above that is 135 + 50 + 40 = 225.
        final int okCancelY = numberY + (ScreenDrawer.numberImage.getHeight() + 40);

        // This cell reports code 17, the same code as the right soft key. touchState 0, written by
        // buttonAt, marks this one as the pressed control.
        if (touchArea == 17 && touchState == 0)
        {
            drawImageCellOn(g, ScreenDrawer.okCancelImage, okCancelX, okCancelY, 4, 1, 1, 0);
        }
        else
        {
            drawImageCellOn(g, ScreenDrawer.okCancelImage, okCancelX, okCancelY, 4, 1, 0, 0);
        }

        // Code 15 is the right-hand cell of the ok/cancel row. Only touchArea is checked for it.
        if (touchArea == 15)
        {
            drawImageCellOn(g, ScreenDrawer.okCancelImage, okCancelX + (ScreenDrawer.okCancelImage.getWidth() / 4 + (160 - (ScreenDrawer.okCancelImage.getWidth() / 4 << 1)) / 3), okCancelY, 4, 1, 3, 0);
        }
        else
        {
            drawImageCellOn(g, ScreenDrawer.okCancelImage, okCancelX + (ScreenDrawer.okCancelImage.getWidth() / 4 + (160 - (ScreenDrawer.okCancelImage.getWidth() / 4 << 1)) / 3), okCancelY, 4, 1, 2, 0);
        }

        // Clipping to the centre strip shows exactly the 320x360 buffer and keeps it off the side
        // panels.
        g.setClip(160, 0, 320, 360);
        g.drawImage(ScreenDrawer.buffer, 160, 0, 20);
        // With the full clip back, the white outline can be drawn. drawRect covers width + 1
        // pixels, so its right side lands on x = 480, the first column of the right panel.
        g.setClip(0, 0, 640, 360);
        g.setColor(16777215);
        g.drawRect(160, 0, 320, 360);
    }

    /**
     * Returns the touch code of the control under frame point (x, y), or 0 for no control. It
     * reads the static images that drawFrame loads, so calling it before the first drawFrame meets
     * null fields.
     */
    public static int buttonAt(final int x, final int y)
    {
        int button = 0;

        // These positions repeat drawFrame's formulas. If one side changes and the other does not,
        // the highlighted control no longer matches the one that was hit.
        final int padX = 160 - ScreenDrawer.dpadImage.getWidth() / 8 * 3 >> 1;
        final int padY = 360 - ScreenDrawer.dpadImage.getHeight() * 3 >> 1;
        final int leftSoftKeyX = 160 - ScreenDrawer.sysAttrImage.getWidth() / 4 - 20;
        final int softKeyY = 320 - ScreenDrawer.sysAttrImage.getHeight();
        final int numberGap = (160 - ScreenDrawer.numberImage.getWidth() / 6 * 3) / 4;
        final int numberX = 480 + numberGap;
        final int numberY = 20 + (360 - (ScreenDrawer.numberImage.getHeight() + ScreenDrawer.okCancelImage.getHeight() + 40) >> 1);

        // In this else-if chain the first rectangle containing the point decides the code.
        if (pointInRect(x, y, padX + ScreenDrawer.dpadImage.getWidth() / 8, padY, ScreenDrawer.dpadImage.getWidth() / 8, ScreenDrawer.dpadImage.getHeight()))
        {
            button = 13;
        }
        else if (pointInRect(x, y, padX + ScreenDrawer.dpadImage.getWidth() / 8, padY + (ScreenDrawer.dpadImage.getHeight() << 1), ScreenDrawer.dpadImage.getWidth() / 8, ScreenDrawer.dpadImage.getHeight()))
        {
            button = 14;
        }
        else if (pointInRect(x, y, padX, padY + ScreenDrawer.dpadImage.getHeight(), ScreenDrawer.dpadImage.getWidth() / 8, ScreenDrawer.dpadImage.getHeight()))
        {
            button = 11;
        }
        else if (pointInRect(x, y, padX + (ScreenDrawer.dpadImage.getWidth() / 8 << 1), padY + ScreenDrawer.dpadImage.getHeight(), ScreenDrawer.dpadImage.getWidth() / 8, ScreenDrawer.dpadImage.getHeight()))
        {
            button = 12;
        }
        else if (pointInRect(x, y, leftSoftKeyX, softKeyY, ScreenDrawer.sysAttrImage.getWidth() / 4, ScreenDrawer.sysAttrImage.getHeight()))
        {
            button = 16;
            // touchState 1 tells drawFrame that code 16 or 17 came from a soft key.
            GameCanvas.instance.touchState = 1;
        }
        else if (pointInRect(x, y, 540, softKeyY, ScreenDrawer.sysAttrImage.getWidth() / 4, ScreenDrawer.sysAttrImage.getHeight()))
        {
            button = 17;
            GameCanvas.instance.touchState = 1;
        }
        else if (pointInRect(x, y, numberX, numberY, ScreenDrawer.numberImage.getWidth() / 6, ScreenDrawer.numberImage.getHeight()))
        {
            button = 10;
        }
        else if (pointInRect(x, y, numberX + (ScreenDrawer.numberImage.getWidth() / 6 + numberGap), numberY, ScreenDrawer.numberImage.getWidth() / 6, ScreenDrawer.numberImage.getHeight()))
        {
            button = 18;
        }
        else if (pointInRect(x, y, numberX + 2 * (ScreenDrawer.numberImage.getWidth() / 6 + numberGap), numberY, ScreenDrawer.numberImage.getWidth() / 6, ScreenDrawer.numberImage.getHeight()))
        {
            button = 19;
        }

        // The ok/cancel row is tested in a separate if after the chain, so a hit here replaces any
        // code set above.
        final int okCancelX = 480 + (160 - (ScreenDrawer.okCancelImage.getWidth() / 4 << 1)) / 3;
        final int okCancelY = numberY + (ScreenDrawer.numberImage.getHeight() + 40);

        if (pointInRect(x, y, okCancelX + (ScreenDrawer.okCancelImage.getWidth() / 4 + (160 - (ScreenDrawer.okCancelImage.getWidth() / 4 << 1)) / 3), okCancelY, ScreenDrawer.okCancelImage.getWidth() / 4, ScreenDrawer.okCancelImage.getHeight()))
        {
            button = 15;
            // Both ok/cancel cells set touchState 0. drawFrame uses it only to tell the left
            // cell's code 17 apart from the soft key's.
            GameCanvas.instance.touchState = 0;
        }
        else if (pointInRect(x, y, okCancelX, okCancelY, ScreenDrawer.okCancelImage.getWidth() / 4, ScreenDrawer.okCancelImage.getHeight()))
        {
            button = 17;
            GameCanvas.instance.touchState = 0;
        }

        return button;
    }

    /**
     * A null string is skipped. Anchor 20 is TOP|LEFT, so (x, y) is the top-left corner of the
     * text.
     */
    public static void drawText(final String str, final int x, final int y)
    {
        if (str == null)
        {
            return;
        }

        ScreenDrawer.bufferGraphics.drawString(str, x, y, 20);
    }

    /**
     * Anchor 17 is TOP|HCENTER, so x is the horizontal centre of the text and y its top. The
     * anchor argument is not passed on.
     */
    public static void drawTextCentered(final String str, final int x, final int y, final int anchor)
    {
        if (str == null)
        {
            return;
        }

        ScreenDrawer.bufferGraphics.drawString(str, x, y, 17);
    }

    /**
     * A null image is skipped. Anchor 20 places the image's top-left corner at (x, y).
     */
    public static void drawImageAt(final Image image, final int x, final int y)
    {
        if (image == null)
        {
            return;
        }

        ScreenDrawer.bufferGraphics.drawImage(image, x, y, 20);
    }

    /**
     * Fills with whatever colour bufferGraphics currently holds, so callers set the colour first.
     */
    public static void fillRect(final int x, final int y, final int width, final int height)
    {
        ScreenDrawer.bufferGraphics.fillRect(x, y, width, height);
    }

    public static void drawRectOutline(final int x, final int y, final int width, final int height)
    {
        ScreenDrawer.bufferGraphics.drawRect(x, y, width, height);
    }

    /**
     * Replaces the buffer clip outright. Later drawImageCell calls intersect their cell with this
     * rectangle.
     */
    public static void setClipRect(final int x, final int y, final int width, final int height)
    {
        ScreenDrawer.bufferGraphics.setClip(x, y, width, height);
    }

    /**
     * For a null, empty or whitespace-only name, or when reading throws IOException, it returns a
     * new blank 16x16 image instead of null.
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
     * Restores the full 320x360 buffer clip, not the clip the caller had before.
     */
    public static void resetClip()
    {
        setClipRect(0, 0, 320, 360);
    }

    /**
     * bufferGraphics keeps color as its current colour after the call.
     */
    public static void fillScreen(final int color)
    {
        ScreenDrawer.bufferGraphics.setColor(color);
        ScreenDrawer.bufferGraphics.fillRect(0, 0, 320, 360);
    }

    /**
     * A line is cut only after it holds at least 5 chars and has reached maxWidth px. Every line but the
     * last is therefore at least maxWidth wide. The remainder is always added, so "" yields one empty
     * line.
     */
    public static Vector wrapText(final String str, final int maxWidth)
    {
        final Vector<String> lines = new Vector<String>();
        int i = 0;
        int startIndex = 0;

        while (i < str.length())
        {
            // The width is measured without char i, so a cut line ends at i - 1 and char i starts
            // the next line. With 10-px chars and maxWidth 50, the first cut comes at i = 5 and
            // emits 5 chars. Each step measures a fresh substring. A null str throws
            // NullPointerException at str.length().
            if (i - startIndex >= 5 && BaseScreen.font.stringWidth(str.substring(startIndex, i)) >= maxWidth)
            {
                lines.addElement(str.substring(startIndex, i));
                startIndex = i;
            }

            ++i;
        }

        // The text after the last cut is added even when it is empty.
        lines.addElement(str.substring(startIndex, str.length()));
        return lines;
    }

    /**
     * The banner image holds two cells and only cell 0 is drawn. atLeft puts it at the left edge;
     * otherwise it is right-aligned in the 320-wide buffer. Text is centred assuming 14 px per
     * glyph.
     */
    public static void drawBottomBanner(final String str, final boolean atLeft, final Image buttonImage, final Image fontImage)
    {
        int x;
        int y;

        if (atLeft)
        {
            x = 0;
            y = 360 - buttonImage.getHeight();
        }
        else
        {
            // This right-aligns one cell (half the image width) against the buffer's right edge. A
            // 200-wide image gives x = 220.
            x = 320 - buttonImage.getWidth() / 2;
            y = 360 - buttonImage.getHeight();
        }

        drawImageCell(buttonImage, x, y, 2, 1, 0, 0);
        // The text is centred in one 100-px cell: "OK" is 28 px wide, so it starts at x + (100 -
        // 28) / 2 = x + 36.
        drawGlyphText(fontImage, x + (buttonImage.getWidth() / 2 - 14 * str.length()) / 2, y + (buttonImage.getHeight() - 14) / 2, str);
    }

    /**
     * Sits just above the bottom edge. atLeft aligns it left with a 5-px margin; otherwise it is
     * right-aligned with a 10-px margin.
     */
    public static void drawStatusText(final String s, final boolean atLeft, final int color)
    {
        // With a 16-px font the text top is at 342, leaving 2 px below the line.
        final int y = 360 - BaseScreen.font.getHeight() - 2;
        int x;

        if (atLeft)
        {
            x = 5;
        }
        else
        {
            // A 50-px-wide string gives x = 320 - 50 - 10 = 260.
            x = 320 - BaseScreen.font.stringWidth(s) - 10;
        }

        ScreenDrawer.bufferGraphics.setColor(color);
        drawText(s, x, y);
    }

    /**
     * Centres the title image at the top of the buffer and centres the glyph text inside it. A
     * 200-wide title starts at x = 60, and a 4-char string starts at 60 + (200 - 56) / 2 = 132.
     */
    public static void drawHeaderText(final String str, final Image titleImage, final Image fontImage)
    {
        drawImageAt(titleImage, (320 - titleImage.getWidth()) / 2, 0);
        ScreenDrawer.bufferGraphics.setColor(0);
        drawGlyphText(fontImage, (320 - titleImage.getWidth()) / 2 + (titleImage.getWidth() - 14 * str.length()) / 2, (titleImage.getHeight() - 14) / 2, str);
    }

    /**
     * Works like drawHeaderText but moves the title and its text down to y.
     */
    public static void drawHeaderTextAt(final String str, final int y, final Image titleImage, final Image fontImage)
    {
        drawImageAt(titleImage, (320 - titleImage.getWidth()) / 2, y);
        ScreenDrawer.bufferGraphics.setColor(0);
        drawGlyphText(fontImage, (320 - titleImage.getWidth()) / 2 + (titleImage.getWidth() - 14 * str.length()) / 2, y + (titleImage.getHeight() - 14) / 2, str);
    }

    /**
     * The frame sprite is a GameConstants.panelColumns x GameConstants.panelRows grid, and only row 0 is used. Cells are
     * 0 top-left, 1 left edge, 2 bottom-left, 3 top edge, 4 bottom edge, 5 right edge, 6
     * bottom-right, 7 top-right. The gradient is inset 12 px at the sides and 15 px at the top.
     */
    public static void drawFramedPanel(final int x, final int y, final int width, final int height, final int color, final Image sourceImage)
    {
        ScreenDrawer.bufferGraphics.setColor(color);
        // The gradient starts 12 px in from each side and 15 px below the top, and runs to the
        // bottom edge, under the frame tiles.
        fillGradientRect(x + 12, y + 15, width - 24, height - 15, 3899734, 671006);
        final int cellWidth = sourceImage.getWidth() / GameConstants.panelColumns;
        final int cellHeight = sourceImage.getHeight() / GameConstants.panelRows;
        // The count is width / cellWidth - 1. For width 100 and 16-px cells it is 5.
        final int tilesAcross = width / cellWidth + 1 - 2;
        final int tilesDown = height / cellHeight + 1 - 2;

        for (int i = 0; i < tilesAcross; ++i)
        {
            // A tile that would run into the right corner is pulled back to width - 2 * cellWidth.
            // In the example, tiles go at x + 16, 32, 48 and 64, and the fifth moves from x + 80
            // to x + 68, so the edge ends exactly where the top-right corner begins.
            if (cellWidth + i * cellWidth > width - (cellWidth << 1))
            {
                drawImageCell(sourceImage, x + width - (cellWidth << 1), y, GameConstants.panelColumns, GameConstants.panelRows, 3, 0);
                drawImageCell(sourceImage, x + width - (cellWidth << 1), y + height - cellHeight, GameConstants.panelColumns, GameConstants.panelRows, 4, 0);
            }
            else
            {
                drawImageCell(sourceImage, x + cellWidth + i * cellWidth, y, GameConstants.panelColumns, GameConstants.panelRows, 3, 0);
                drawImageCell(sourceImage, x + cellWidth + i * cellWidth, y + height - cellHeight, GameConstants.panelColumns, GameConstants.panelRows, 4, 0);
            }
        }

        // Side tiles follow the same rule vertically: a tile that would pass the bottom corner is
        // pulled back to height - 2 * cellHeight.
        for (int j = 0; j < tilesDown; ++j)
        {
            if (cellHeight + j * cellHeight > height - (cellHeight << 1))
            {
                drawImageCell(sourceImage, x, y + height - (cellHeight << 1), GameConstants.panelColumns, GameConstants.panelRows, 1, 0);
                drawImageCell(sourceImage, x + width - cellWidth, y + height - (cellHeight << 1), GameConstants.panelColumns, GameConstants.panelRows, 5, 0);
            }
            else
            {
                drawImageCell(sourceImage, x, y + cellHeight + j * cellHeight, GameConstants.panelColumns, GameConstants.panelRows, 1, 0);
                drawImageCell(sourceImage, x + width - cellWidth, y + cellHeight + j * cellHeight, GameConstants.panelColumns, GameConstants.panelRows, 5, 0);
            }
        }

        // The corners are drawn last, so they cover the ends of the edge runs.
        drawImageCell(sourceImage, x, y, GameConstants.panelColumns, GameConstants.panelRows, 0, 0);
        drawImageCell(sourceImage, x, y + height - cellHeight, GameConstants.panelColumns, GameConstants.panelRows, 2, 0);
        drawImageCell(sourceImage, x + width - cellWidth, y, GameConstants.panelColumns, GameConstants.panelRows, 7, 0);
        drawImageCell(sourceImage, x + width - cellWidth, y + height - cellHeight, GameConstants.panelColumns, GameConstants.panelRows, 6, 0);
    }

    /**
     * Draws cell (column, row) of an image cut into a columns-by-rows grid. It clips to the cell intersected
     * with the current clip, shifts the image so the cell lands at (left, top), then restores the
     * caller's clip. With a 64-wide image and n = 4, cells are 16 wide and column 2 is drawn at
     * left - 32.
     */
    public static void drawImageCell(final Image sourceImage, final int left, final int top, final int columns, final int rows, final int column, final int row)
    {
        // The caller's clip is saved first, so it can be put back at the end even when no cell is
        // drawn.
        final int x = ScreenDrawer.bufferGraphics.getClipX();
        final int y = ScreenDrawer.bufferGraphics.getClipY();
        final int width = ScreenDrawer.bufferGraphics.getClipWidth();
        final int height = ScreenDrawer.bufferGraphics.getClipHeight();

        if (sourceImage == null)
        {
            return;
        }

        final int cellWidth = sourceImage.getWidth() / columns;
        final int cellHeight = sourceImage.getHeight() / rows;
        // The cell rectangle is intersected with the current clip, so drawing never escapes a clip
        // the caller set, such as the one drawTiledWindow sets.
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

        int clipRight;

        if ((clipRight = left + cellWidth) > x + width)
        {
            clipRight = x + width;
        }

        int clipBottom;

        if ((clipBottom = top + cellHeight) > y + height)
        {
            clipBottom = y + height;
        }

        // A cell that lies wholly outside the clip gives a zero or negative extent and is skipped,
        // because setClip is never given that empty rectangle.
        if (clipRight - clipLeft > 0 && clipBottom - clipTop > 0)
        {
            ScreenDrawer.bufferGraphics.setClip(clipLeft, clipTop, clipRight - clipLeft, clipBottom - clipTop);
            // The whole image is drawn, shifted left by column * cellWidth and up by row *
            // cellHeight, and the clip leaves only the chosen cell visible.
            ScreenDrawer.bufferGraphics.drawImage(sourceImage, left - column * cellWidth, top - row * cellHeight, 20);
        }

        ScreenDrawer.bufferGraphics.setClip(x, y, width, height);
    }

    // Draws one column of a single-row strip; the row arguments are not used.
    private static void drawImageCellOn(final Graphics g, final Image sourceImage, final int left, final int top, final int columns, final int rows, final int column, final int row)
    {
        // Same clipping logic as drawImageCell, but on the given Graphics, which lets drawFrame
        // paint the side panels directly instead of into the buffer.
        final int x = g.getClipX();
        final int y = g.getClipY();
        final int width = g.getClipWidth();
        final int height = g.getClipHeight();

        if (sourceImage == null)
        {
            return;
        }

        final int cellWidth = sourceImage.getWidth() / columns;
        final int cellHeight = sourceImage.getHeight();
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

        int clipRight;

        if ((clipRight = left + cellWidth) > x + width)
        {
            clipRight = x + width;
        }

        int clipBottom;

        if ((clipBottom = top + cellHeight) > y + height)
        {
            clipBottom = y + height;
        }

        if (clipRight - clipLeft > 0 && clipBottom - clipTop > 0)
        {
            g.setClip(clipLeft, clipTop, clipRight - clipLeft, clipBottom - clipTop);
            // Only the horizontal offset moves, because the strip has one row.
            g.drawImage(sourceImage, left - column * cellWidth, top, 20);
        }

        g.setClip(x, y, width, height);
    }

    /**
     * Fills with color, then lays overlayColor over it with alpha rising row by row in 16.16 fixed point. For h
     * = 100 and row 50: (50 << 16) / 100 = 32768 and 255 * 32768 >> 16 = 127. The top byte of overlayColor
     * is overwritten by the alpha. One int per pixel is allocated on each call.
     */
    public static void fillGradientRect(final int x, final int y, final int width, final int height, final int color, final int overlayColor)
    {
        ScreenDrawer.bufferGraphics.setColor(color);
        fillRect(x, y, width, height);
        final int[] rgb = new int[height * width];

        // alpha rises from 0 at the top row towards 255 at the bottom
        for (int i = 0; i < height; ++i)
        {
            final int fraction = (i << 16) / height;
            final int alpha = 255 * fraction >> 16;

            for (int j = 0; j < width; ++j)
            {
                rgb[i * width + j] = alpha << 24 | overlayColor;
            }
        }

        // With processAlpha set to true, the translucent rows blend over the solid fill.
        // scanlength equals width, so the array is read row by row.
        ScreenDrawer.bufferGraphics.drawRGB(rgb, 0, width, x, y, width, height, true);
    }

    /**
     * Draws from a 13-cell strip, one cell width per character. Digits map to cells 0-9, and '/',
     * '+' and '-' map to cells 10, 11 and 12.
     */
    public static void drawDigits(final Image image, final int x, final int y, final String str)
    {
        if (str == null || image == null)
        {
            return;
        }

        for (int i = 0; i < str.length(); ++i)
        {
            final String ch = str.substring(i, i + 1);
            int cell;

            if (ch.equals("/"))
            {
                cell = 10;
            }
            else if (ch.equals("+"))
            {
                cell = 11;
            }
            else if (ch.equals("-"))
            {
                cell = 12;
            }
            else
            {
                // Any other character, including a space, makes Integer.parseInt throw
                // NumberFormatException.
                cell = Integer.parseInt(ch);
            }

            // A 130-wide strip gives 10-px cells, so "12/3" puts its glyphs at x, x + 10, x + 20
            // and x + 30.
            drawImageCell(image, x + i * (image.getWidth() / 13), y, 13, 1, cell, 0);
        }
    }

    /**
     * Draws from a 12-cell strip. Digits map to cells 0-9, '+' to cell 10 and '-' to cell 11.
     * There is no '/' cell, so '/' and any other character throw NumberFormatException.
     */
    public static void drawSmallDigits(final Image image, final int x, final int y, final String str)
    {
        if (str == null || image == null)
        {
            return;
        }

        for (int i = 0; i < str.length(); ++i)
        {
            final String ch = str.substring(i, i + 1);
            int cell;

            if (ch.equals("+"))
            {
                cell = 10;
            }
            else if (ch.equals("-"))
            {
                cell = 11;
            }
            else
            {
                cell = Integer.parseInt(ch);
            }

            drawImageCell(image, x + i * (image.getWidth() / 12), y, 12, 1, cell, 0);
        }
    }

    /**
     * Draws from a 15-cell strip: 'l' is cell 0, 'v' cell 1, digits 2-11, '+' 12, '-' 13 and '/'
     * 14. Other characters throw NumberFormatException.
     */
    public static void drawLetters(final Image sourceImage, final int x, final int y, final String text)
    {
        if (sourceImage == null || text == null)
        {
            return;
        }

        for (int i = 0; i < text.length(); ++i)
        {
            final String ch = text.substring(i, i + 1);
            int cell;

            if (ch.equals("/"))
            {
                cell = 14;
            }
            else if (ch.equals("+"))
            {
                cell = 12;
            }
            else if (ch.equals("-"))
            {
                cell = 13;
            }
            else if (ch.equals("l"))
            {
                cell = 0;
            }
            else if (ch.equals("v"))
            {
                cell = 1;
            }
            else
            {
                // Digits are shifted past the two letter cells, so "l5" draws cells 0 and 7.
                cell = Integer.parseInt(ch) + 2;
            }

            drawImageCell(sourceImage, x + i * (sourceImage.getWidth() / 15), y, 15, 1, cell, 0);
        }
    }

    /**
     * Draws from a 24-column by 6-row sheet, 144 cells, advancing one cell width per character
     * whether or not a glyph is found.
     */
    public static void drawGlyphText(final Image image, final int x, final int y, final String str)
    {
        if (image == null || str == null)
        {
            return;
        }

        for (int i = 0; i < str.length(); ++i)
        {
            final String ch = str.substring(i, i + 1);

            if (ch.equals(""))
            {
                continue;
            }

            final int indexOfChar = GameConstants.indexOfChar(ch);

            if (indexOfChar >= 0)
            {
                // The flat index is split into row and column. Index 30 gives row 1, column 6.
                final int row = indexOfChar / 24;
                final int column = indexOfChar % 24;
                drawImageCell(image, x + i * (image.getWidth() / 24), y, 24, 6, column, row);
            }
            else
            {
                // A character with no glyph falls back to font text in white. The white colour
                // stays set on bufferGraphics after the call.
                ScreenDrawer.bufferGraphics.setColor(16777215);
                drawText(ch, x + i * (image.getWidth() / 24), y);
            }
        }
    }

    /**
     * Takes a width x height region from the image's top-left corner and draws it with transform
     * 2, which is Sprite.TRANS_MIRROR in MIDP, at (x, y) anchored TOP|LEFT.
     */
    public static void drawMirrored(final Image image, final int srcX, final int srcY, final int width, final int height, final int x, final int y, final int transform)
    {
        ScreenDrawer.bufferGraphics.drawRegion(image, 0, 0, width, height, 2, x, y, 20);
    }

    /**
     * Splits on ':' (char 58) and returns the fields in order. Null, "" and ":" give an empty
     * vector, and a string with no colon gives a one-element vector holding it.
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
                int start = 0;

                // "a::b" gives "a", "" and "b", and ":a" gives "" and "a". With "a:" the loop ends
                // once start reaches the length, so only "a" is returned and the trailing empty
                // field is not added.
                while (start < length)
                {
                    vector.addElement(s.substring(start, end));
                    start = end + 1;

                    if ((end = s.indexOf(58, start)) == -1)
                    {
                        end = length;
                    }
                }
            }
        }

        return vector;
    }

    public static Vector wrapLines(final String str, final char c, final int maxWidth)
    {
        int lineStart = 0;
        final Vector<String> lines = new Vector<String>();
        // The sentinel newline makes the loop emit the final line. A trailing '\n' in str
        // therefore adds one empty last line.
        final String text = str + '\n';
        int i = 0;

        while (i < text.length())
        {
            boolean lineEnds = false;

            if (text.charAt(i) == '\n')
            {
                lineEnds = true;
            }
            else if (BaseScreen.font.substringWidth(text, lineStart, i - lineStart + 1) >= maxWidth)
            {
                lineEnds = true;
            }

            if (lineEnds)
            {
                lines.addElement(text.substring(lineStart, i));
                // For a width break, char i is kept as the start of the next line.
                lineStart = i;

                // For a newline, the '\n' itself is dropped from both lines.
                if (text.charAt(i) == '\n')
                {
                    ++lineStart;
                }
            }

            ++i;
        }

        return lines;
    }

    /**
     * Draws a gradient window framed by a 4-column by 3-row sheet. Columns 0-2 are the left,
     * middle and right pieces, and rows 0-2 the top, middle and bottom.
     */
    public static void drawTiledWindow(final int x, final int y, final int width, final int height, final Image sourceImage)
    {
        // The clip keeps edge tiles that overhang the window from drawing outside it.
        setClipRect(x, y, width, height);
        fillGradientRect(x, y, width, height, 3492449, 132100);
        // Counts whole tiles only. Width 100 with 24-px cells gives 4 top tiles covering 0-96, and
        // the top-right corner at x + 76 covers the rest.
        final int tilesAcross = width / (sourceImage.getWidth() / 4);
        final int tilesDown = height / (sourceImage.getHeight() / 3);
        for (int i = 0; i < tilesAcross; ++i)
        {
            drawImageCell(sourceImage, x + i * (sourceImage.getWidth() / 4), y, 4, 3, 1, 0);
            drawImageCell(sourceImage, x + i * (sourceImage.getWidth() / 4), y + height - sourceImage.getHeight() / 3, 4, 3, 1, 2);
        }

        for (int j = 0; j < tilesDown; ++j)
        {
            drawImageCell(sourceImage, x, y + j * (sourceImage.getHeight() / 3), 4, 3, 0, 1);
            drawImageCell(sourceImage, x + width - sourceImage.getWidth() / 4, y + j * (sourceImage.getHeight() / 3), 4, 3, 2, 1);
        }

        // The corners are drawn after the edges, so they cover the first and last edge tiles.
        drawImageCell(sourceImage, x, y, 4, 3, 0, 0);
        drawImageCell(sourceImage, x, y + height - sourceImage.getHeight() / 3, 4, 3, 0, 2);
        drawImageCell(sourceImage, x + width - sourceImage.getWidth() / 4, y, 4, 3, 2, 0);
        drawImageCell(sourceImage, x + width - sourceImage.getWidth() / 4, y + height - sourceImage.getHeight() / 3, 4, 3, 2, 2);
        // The clip returns to the full buffer, not to whatever the caller had set.
        resetClip();
    }

    /**
     * Returns defaultValue for null, for "", and for any text that Integer.parseInt rejects.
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
     * Edges count as touching: (0,0,10,10) and (10,0,5,5) intersect because 0 + 10 >= 10. A
     * rectangle with zero or negative width or height never intersects.
     */
    public static boolean rectsIntersect(final int ax, final int ay, final int aw, final int ah, final int bx, final int by, final int bw, final int bh)
    {
        return aw > 0 && ah > 0 && bw > 0 && bh > 0 && by + bh >= ay && ay + ah >= by && bx + bw >= ax && ax + aw >= bx;
    }

    /**
     * Draws a track of the given height with a yellow thumb sized height/contentHeight of it. Example: height = 100 and contentHeight =
     * 400 give 100*100/400*100/100 = 25. The thumb sits at step position of positionCount equal steps over the free
     * space, and is drawn only when contentHeight > height. If positionCount is 0 that case divides by zero.
     */
    public static void drawScrollBar(final int x, final int y, final int width, final int height, final int contentHeight, final int outlineColor, final int thumbColor, final int fillColor, final int position, final int positionCount)
    {
        // The track is drawn as a black fill with a white outline, then the clip is limited to it.
        ScreenDrawer.bufferGraphics.setColor(0);
        fillRect(x, y, width, height);
        ScreenDrawer.bufferGraphics.setColor(16777215);
        drawRectOutline(x, y, width, height);
        setClipRect(x, y, width, height);

        if (contentHeight > height)
        {
            // The thumb is 4 px wider than the track, but the clip trims it to the track width.
            final int thumbWidth = width + 4;
            final int thumbX = x - 2;
            final int thumbHeight = height * 100 / contentHeight * height / 100;
            // The free space is split into positionCount equal steps. Height 100, thumb 25 and
            // positionCount 3 give steps of 25, so positions 0 to 3 put the thumb at y, y + 25, y
            // + 50 and y + 75.
            final int thumbY = y + position * ((height - thumbHeight) / positionCount);
            ScreenDrawer.bufferGraphics.setColor(16776960);
            ScreenDrawer.bufferGraphics.fillRect(thumbX, thumbY, thumbWidth, thumbHeight);
            ScreenDrawer.bufferGraphics.setColor(16777215);
            drawRectOutline(thumbX, thumbY, thumbWidth, thumbHeight);
        }

        // This restores the full-buffer clip, not the caller's previous clip.
        resetClip();
    }

    /**
     * Clips to a width-by-height area at (x, y) and shifts the image so its point (srcX, srcY) lands there.
     * Afterwards the clip is reset to the full buffer.
     */
    public static void drawImageClipped(final Graphics g, final Image image, final int srcX, final int srcY, final int width, final int height, final int x, final int y)
    {
        g.setClip(x, y, width, height);
        g.drawImage(image, x - srcX, y - srcY, 20);
        g.setClip(0, 0, 320, 360);
    }

    /**
     * Base at level <= 1 is table[row][0], and each step adds 3 * level + 15. For level = 3 that is base + 21 +
     * 24.
     */
    public static int attackAtLevel(final int level, final int row)
    {

        // Recursion depth equals level. Any level of 1 or below, including 0 and negative values,
        // returns the table base.
        if (level > 1)
        {
            return attackAtLevel(level - 1, row) + level * 3 + 15;
        }

        return GameData.growthTable[row][0];
    }

    /**
     * level = 1 reads the table, level = 2 is fixed at 343, and level <= 0 gives 0. The factor 1 +
     * 143/(level-2)/100 uses integer division: it is 2 at level = 3 and 1 from level = 4 on. Each step calls
     * itself twice, so cost grows exponentially with level.
     */
    public static int expRequired(final int level, final int row)
    {
        int result = 0;

        if (level > 2)
        {
            final int previous = expRequired(level - 1, row);
            // At level 3, with T = growthTable[row][8]: 343 + (343 - T) * 2.
            return previous + (previous - expRequired(level - 2, row)) * (1 + 143 / (level - 2) / 100);
        }

        if (level == 1)
        {
            return GameData.growthTable[row][8];
        }

        if (level == 2)
        {
            result = 343;
        }

        return result;
    }

    public static int magicAtLevel(final int level, final int row)
    {

        if (level > 1)
        {
            // Step level adds level*12/10 + 5. For level = 2 that is 2 + 5 = 7.
            return magicAtLevel(level - 1, row) + level * 12 / 10 + 5;
        }

        // Levels of 1 or below, including 0 and negative values, return column 2 of the row.
        return GameData.growthTable[row][2];
    }

    public static int speedAtLevel(final int level, final int row)
    {

        if (level > 1)
        {
            // Step level adds 8 * level / 10 + 5. For level = 2 that is 1 + 5 = 6.
            return speedAtLevel(level - 1, row) + (level << 3) / 10 + 5;
        }

        // Levels of 1 or below return column 3 of the row.
        return GameData.growthTable[row][3];
    }

    public static int stepSeriesF(final int level, final int row)
    {

        if (level > 1)
        {
            // Integer division makes every step below level = 10 add nothing.
            return stepSeriesF(level - 1, row) + level / 10;
        }

        // Levels of 1 or below return column 4 of the row.
        return GameData.growthTable[row][4];
    }

    public static int stepSeriesG(final int level, final int row)
    {

        if (level > 1)
        {
            // level*12/100 adds nothing until level = 9 (108/100 = 1).
            return stepSeriesG(level - 1, row) + level * 12 / 100;
        }

        // Levels of 1 or below return column 5 of the row.
        return GameData.growthTable[row][5];
    }

    /**
     * All four edges are excluded. For a rectangle at (10,10) of size 20x20, point (10,15) misses,
     * (11,15) hits and (30,15) misses.
     */
    private static boolean pointInRect(final int px, final int py, final int x, final int y, final int width, final int height)
    {
        return px > x && py > y && px < x + width && py < y + height;
    }

    /**
     * Draws the named skill's icon from an 8-column by 5-row sheet. Index 11 gives column 3, row
     * 1.
     */
    public static void drawIconByName(final int x, final int y, final Image sourceImage, final String skillName)
    {
        if (sourceImage == null)
        {
            return;
        }

        final int indexOfSkill = GameConstants.indexOfSkill(skillName);
        drawImageCell(sourceImage, x, y, 8, 5, indexOfSkill % 8, indexOfSkill / 8);
    }

    /**
     * Returns the local time as year-month-day hour:minute:second. No field is zero-padded, so
     * minute 5 prints as "5".
     */
    public static String currentTimestamp()
    {
        final Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        final String year = String.valueOf(calendar.get(Calendar.YEAR));
        // Calendar.MONTH counts from 0, hence the + 1.
        final String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        final String day = String.valueOf(calendar.get(Calendar.DATE));
        // Calendar.HOUR is the 12-hour field (0-11) and no AM/PM marker is added.
        final String time = calendar.get(Calendar.HOUR) + ":" + calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND);
        return year + "-" + month + "-" + day + " " + time;
    }

    public static int randomBelow(final int n)
    {
        // Shifting left then right without sign extension clears the sign bit. -5 (0xFFFFFFFB)
        // becomes 0x7FFFFFFB = 2147483643. The result is in 0..n-1 for positive n, and n = 0
        // throws ArithmeticException.
        return (new Random().nextInt() << 1 >>> 1) % n;
    }

    /**
     * Breaks when adding the next char would reach maxWidth px. While exactly one line has been emitted,
     * the cut is made one char earlier, and that char starts the next line.
     */
    public static Vector wrapChars(final char[] array, final int maxWidth)
    {
        final Vector<char[]> lines = new Vector<char[]>();
        int destPos = 0;
        int lineWidth = 0;
        int lineStart = 0;
        int i = 0;

        while (i < array.length)
        {
            // The comparison is strict, so a char that would make the width exactly maxWidth also
            // forces a break.
            if (lineWidth + BaseScreen.font.charWidth(array[i]) < maxWidth)
            {
                lineWidth += BaseScreen.font.charWidth(array[i]);
            }
            else if (lines.size() == 1)
            {
                final char[] line = new char[i - 1 - lineStart];
                System.arraycopy(array, lineStart, line, destPos, i - 1 - lineStart);
                lines.addElement(line);
                lineStart = i - 1;
                // With 10-px chars and maxWidth 50, the first line gets chars 0-3, the second only
                // chars 4-6, and char 7 moves down, so the new width counts char 7 plus char 8.
                lineWidth = BaseScreen.font.charWidth(array[i - 1]) + BaseScreen.font.charWidth(array[i]);
            }
            else
            {
                final char[] line = new char[i - lineStart];
                System.arraycopy(array, lineStart, line, destPos, i - lineStart);
                lines.addElement(line);
                lineStart = i;
                lineWidth = BaseScreen.font.charWidth(array[i]);
            }

            ++i;
        }

        // The remainder is always added, so an empty array gives one empty line. destPos stays 0,
        // so each line array is filled from its start.
        final char[] line = new char[array.length - lineStart];
        System.arraycopy(array, lineStart, line, destPos, array.length - lineStart);
        lines.addElement(line);
        return lines;
    }

    /**
     * Returns the same Image for repeated keys. A missing or unreadable resource prints its stack
     * trace and returns null.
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
            // Only images that loaded successfully are stored, so a failed key is tried again on
            // the next call.
            if (image == null && (image = Image.createImage(key)) != null)
            {
                ScreenDrawer.imageCache.put(key, image);
            }
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }

        return image;
    }

    /**
     * After eviction, the next loadCachedImage for the key reads the resource again. Images
     * already handed out are unaffected.
     */
    public static void evictImage(final String key)
    {
        if (ScreenDrawer.imageCache.containsKey(key))
        {
            ScreenDrawer.imageCache.remove(key);
        }
    }

    /**
     * Empties the map, so each key is reloaded on its next request.
     */
    public static void clearImageCache()
    {
        ScreenDrawer.imageCache.clear();
    }

    /**
     * The 320x360 buffer is the only target of bufferGraphics. Every helper that draws through
     * bufferGraphics paints this buffer, and drawFrame then copies it into the centre of a
     * 640-wide frame at x=160.
     */
    static
    {
        ScreenDrawer.buffer = Image.createImage(320, 360);
        bufferGraphics = ScreenDrawer.buffer.getGraphics();
        // The cache is created here as well, so evictImage and clearImageCache find a map even
        // before any loadCachedImage call.
        ScreenDrawer.imageCache = new Hashtable();
    }
}
