package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Dialog frame drawing.
 */
public final class Effects {
    /** Translucent fill of dialog boxes (ARGB). */
    public static int frameColor = 0xC0102040;

    /** Draws a plain border two pixels wide around the rectangle, in the colour (alpha ignored). */
    public static void drawFrame(Graphics g, int x, int y, int w, int h, int color) {
        g.setColor(color & 0xFFFFFF);
        g.drawRect(x, y, w - 1, h - 1);
        g.drawRect(x + 1, y + 1, w - 3, h - 3);
    }
}
