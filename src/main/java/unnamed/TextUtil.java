package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Methods common to all text building.
 */
public final class TextUtil {

    /**
     * Calculates the total width of a string, based on the character widths
     * provided in the font data.
     *
     * @param text The string to get the length of.
     * @param font The font to get the measurements from.
     * @return The calculated line length.
     */
    public static int measureText(String text, Font font) {
        int width = 0;
        for (int i = 0; i < text.length(); ++i) {
            // Sums per-character widths; kerning is not applied.
            width += font.charWidth(text.charAt(i));
        }
        return width;
    }

}
