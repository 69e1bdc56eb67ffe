/*
 * Stand-in for com.nokia.mid.ui.DirectUtils of the Nokia UI API (no public artifact): only the
 * member game.GameUtil calls, written for MIDP 2.0.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {
    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new DirectGraphics(g);
    }
}
