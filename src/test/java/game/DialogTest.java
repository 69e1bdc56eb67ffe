/*
 * Captures the emulator's 320x240 display during play and again after pauseApp has moved the game
 * to state 7. It then compares every pixel inside the dialog box with the expected blend of
 * Effects.frameColor over the earlier scene, allowing 3 per channel. Pixels that miss the blend
 * but are bright yellowish count as text. The test needs over 90% blended pixels, more than one
 * scene colour under the box and more than 20 text pixels, then leaves the dialog with FIRE.
 */
package game;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;

/**
 * The pause dialog (state 7, GameUtil.drawDialog over the scene) fills its box with the
 * translucent Effects.frameColor blended over the scene, and its text shows on top.
 */
public class DialogTest extends EmulatorTest {

    private static int[] screen() {
        Image img = DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
        int[] px = new int[320 * 240];
        img.getRGB(px, 0, 320, 0, 0, 320, 240);
        return px;
    }

    /**
     * Straight alpha blend of the one channel picked by shift (16 red, 8 green, 0 blue); for
     * example a=128, c=255, u=0 gives 32640 / 255 = 128.
     */
    private static int blend(int under, int argb, int shift) {
        int a = argb >>> 24;
        int c = (argb >> shift) & 0xFF, u = (under >> shift) & 0xFF;
        return (c * a + u * (255 - a)) / 255;
    }

    @Test
    public void pauseDialogBlendsItsFillAndShowsText() throws Exception {
        newGame();
        ticks(10);
        int[] scene = screen();
        MIDletBridge.getMIDletAccess().pauseApp();
        waitState(7, 2000);
        ticks(5);
        int[] shown = screen();
        int fill = ((Integer) getStatic("unnamed.Effects", "frameColor")).intValue();
        int blended = 0, all = 0, text = 0;
        java.util.Set<Integer> under = new java.util.HashSet<Integer>();
        // The inside of the box (10, 80, 300, 80), within its frame.
        for (int y = 84; y < 156; y++) {
            for (int x = 14; x < 306; x++) {
                int s = scene[y * 320 + x], d = shown[y * 320 + x];
                all++;
                if (Math.abs(blend(s, fill, 16) - ((d >> 16) & 0xFF)) <= 3
                        && Math.abs(blend(s, fill, 8) - ((d >> 8) & 0xFF)) <= 3
                        && Math.abs(blend(s, fill, 0) - (d & 0xFF)) <= 3) {
                    blended++;
                    under.add(Integer.valueOf(s & 0xFFFFFF));
                } else if (((d >> 16) & 0xFF) > 0xC0 && ((d >> 8) & 0xFF) > 0x90 && (d & 0xFF) < 0x50) {
                    text++;
                }
            }
        }
        // blended * 10 > all * 9 means more than 90% of the inside matched the blend.
        assertTrue("fill not blended: " + blended + " of " + all, blended * 10 > all * 9);
        // With a single colour underneath, one flat fill colour could match the blend by chance.
        assertTrue("the scene behind has one colour only", under.size() > 1);
        assertTrue("no title text", text > 20);
        key(FIRE);
        waitState(4, 2000);
    }
}
