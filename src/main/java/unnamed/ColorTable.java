package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Fonts, the UI fill colours and the fixed-point trigonometry tables (4096 = 1, 256 steps a
 * turn).
 */
public final class ColorTable {
    /** Font of game text, and font of the menus. */
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
            menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    /** Distance between lines of wrapped text. */
    public static int lineHeight = font.getHeight() + 2;

    /** UI fill colours (RGB), indexed by the layout's colour column; index 0 means no fill. */
    public static int[] colors = {0x000000, 0x000000, 0xFFFFFF, 0x102040, 0x203060, 0x304880,
        0x6080C0, 0x808080, 0x404040, 0xC0C0C0, 0x8D560F, 0xFFCF00, 0xC02020, 0x20A040,
        0x2060C0, 0x602080};

    /** sin and cos of i / 256 of a turn for i = 0..64, and tan for i = 0..32, times 4096. */
    public static short[] sinTable = new short[65], cosTable = new short[65], tanTable = new short[33];

    static {
        for (int i = 0; i <= 64; ++i) {
            double a = i * Math.PI / 128;
            sinTable[i] = (short) Math.floor(Math.sin(a) * 4096 + 0.5);
            cosTable[i] = (short) Math.floor(Math.cos(a) * 4096 + 0.5);
            if (i <= 32) {
                tanTable[i] = (short) Math.floor(Math.tan(a) * 4096 + 0.5);
            }
        }
    }
}
