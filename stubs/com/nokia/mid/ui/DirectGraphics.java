/*
 * Stand-in for com.nokia.mid.ui.DirectGraphics of the Nokia UI API (no public artifact): only the
 * member game.GameUtil calls. fillPolygon fills the polygon in an ARGB colour, blended over what
 * is drawn, with MIDP 2.0 alone: a scanline fill that draws each span from a one-line ARGB image
 * (drawRegion blends it; MicroEmulator's drawRGB would overwrite instead of blending).
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {
    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    /**
     * Fills the polygon of the n points (xs[xOff + i], ys[yOff + i]) in argb. A pixel is filled
     * when its centre is inside (even-odd rule), so a w x h rectangle fills w x h pixels.
     */
    public void fillPolygon(int[] xs, int xOff, int[] ys, int yOff, int n, int argb) {
        if (n < 3) {
            return;
        }
        int top = ys[yOff], bottom = top;
        for (int i = 1; i < n; i++) {
            top = Math.min(top, ys[yOff + i]);
            bottom = Math.max(bottom, ys[yOff + i]);
        }
        int clipX = g.getClipX(), clipRight = clipX + g.getClipWidth();
        top = Math.max(top, g.getClipY());
        bottom = Math.min(bottom, g.getClipY() + g.getClipHeight());
        if (clipRight <= clipX || bottom <= top) {
            return;
        }
        int[] row = new int[clipRight - clipX];
        for (int i = 0; i < row.length; i++) {
            row[i] = argb;
        }
        Image line = Image.createRGBImage(row, row.length, 1, true);
        int[] cross = new int[n];
        for (int y = top; y < bottom; y++) {
            // x where each edge crosses the line through the pixel centres (y + 0.5), sorted
            int count = 0;
            for (int i = 0; i < n; i++) {
                int x1 = xs[xOff + i], y1 = ys[yOff + i];
                int x2 = xs[xOff + (i + 1) % n], y2 = ys[yOff + (i + 1) % n];
                if ((y1 <= y) != (y2 <= y)) {
                    int x = x1 + (2 * (y - y1) + 1) * (x2 - x1) / (2 * (y2 - y1));
                    int k = count++;
                    while (k > 0 && cross[k - 1] > x) {
                        cross[k] = cross[k - 1];
                        k--;
                    }
                    cross[k] = x;
                }
            }
            for (int i = 0; i + 1 < count; i += 2) {
                int left = Math.max(cross[i], clipX);
                int right = Math.min(cross[i + 1], clipRight);
                if (right > left) {
                    g.drawRegion(line, 0, 0, right - left, 1, Sprite.TRANS_NONE, left, y, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }
}
