package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import game.GameUtil;

/**
 * Draws text wrapped into a box.
 */
public final class TextRenderer {

    /**
     * drawScrolling(Graphics, String, int, int, int, int, int, int, int, int)
     * Wraps the text to the box width ('|' and '&' break lines) and draws it clipped to the box,
     * shifted down by scrollY.
     *
     * @param anchor 17 centres each line horizontally; 20 aligns it left.
     * @param outline Outline colour, or -1 for none.
     * @return The total height of the text.
     */
    public static int drawScrolling(Graphics g, String text, int scrollY, int x, int y, int w, int h,
            int anchor, int color, int outline) {
        if (text == null) {
            return 0;
        }
        String[] lines = GameUtil.wrapText(text, ColorTable.font, w);
        if (lines == null) {
            return 0;
        }
        Font oldFont = g.getFont();
        g.setFont(ColorTable.font);
        g.setClip(x, y, w, h);
        int tx = x;
        if ((anchor & Graphics.HCENTER) != 0) {
            tx = x + w / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            tx = x + w;
        }
        for (int i = 0; i < lines.length; ++i) {
            int ty = y + scrollY + i * ColorTable.lineHeight;
            // Four one-pixel offset copies in the outline colour form the outline.
            if (outline >= 0) {
                g.setColor(outline);
                g.drawString(lines[i], tx + 1, ty, anchor);
                g.drawString(lines[i], tx - 1, ty, anchor);
                g.drawString(lines[i], tx, ty + 1, anchor);
                g.drawString(lines[i], tx, ty - 1, anchor);
            }
            g.setColor(color);
            g.drawString(lines[i], tx, ty, anchor);
        }
        g.setFont(oldFont);
        g.setClip(0, 0, 320, 240);
        return lines.length * ColorTable.lineHeight;
    }

    /** Draws text wrapped into the rectangle, left aligned, from its top. */
    public static void drawWrapped(Graphics g, String text, StoredRect r, int color, int outline) {
        drawScrolling(g, text, 0, r.left, r.top, r.width, r.height, 20, color, outline);
    }
}
