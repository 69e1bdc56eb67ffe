package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Taps drive the hero in play (Hero.handleTouch: its buttons, and on the hero attacks, beside
 * him walks) and the menus (EquipScreen.handleTouch); both take the 320x240 tap scaled to their
 * 240x320 table. A tap closes a menu dialog that waits for the back key.
 */
public class TouchTest extends EmulatorTest {

    private static int menu(String name) throws Exception {
        Object v = getStatic("game.EquipScreen", name);
        return v instanceof Boolean ? (((Boolean) v).booleanValue() ? 1 : 0) : ((Number) v).intValue();
    }

    /** A tap at the 240x320 table point (x, y), as the 320x240 screen gives it. */
    private static void tapTable(int x, int y) {
        tap(x * 320 / 240, y * 240 / 320);
    }

    @Test
    public void tapsDriveTheHeroAndTheMenus() throws Exception {
        newGame();
        ticks(20);
        int x = (getInt(player(), "posX") >> 8) - ((Integer) getStatic("unnamed.Camera", "cameraX")).intValue();
        int y = (getInt(player(), "posY") >> 8) - ((Integer) getStatic("unnamed.Camera", "cameraY")).intValue();
        tap(x, y - 10);
        assertTrue("a tap on the hero does not attack", waitUntil(new Condition() {
            public boolean holds() throws Exception {
                return getInt(player(), "action") == 3;
            }
        }, 2000));
        ticks(15);
        int before = getInt(player(), "posX");
        tap(x + 60, y - 10);
        ticks(6);
        assertTrue("a tap beside the hero does not walk", getInt(player(), "posX") > before);

        // The left soft key's place (table 0,290-54,320) pauses; a tap on row 1 (table 47,127-193,150)
        // highlights it, a second opens the bag.
        tapTable(20, 305);
        waitState(6, 2000);
        tapTable(120, 140);
        ticks(2);
        assertEquals(1, menu("menuIndex"));
        tapTable(120, 140);
        ticks(3);
        assertEquals("the bag did not open", 14, menu("currentScreen"));
        // The right corner (185,286-240,316) is back: to the pause menu, then to play.
        tapTable(210, 300);
        ticks(3);
        assertEquals(0, menu("currentScreen"));
        tapTable(210, 300);
        waitState(4, 2000);

        // Row 3 (table 47,193-193,216), drawn there by uiform_1.bin: highlight, then the system menu.
        key(SOFT_LEFT);
        waitState(6, 2000);
        tapTable(120, 205);
        ticks(2);
        assertEquals(3, menu("menuIndex"));
        tapTable(120, 205);
        ticks(3);
        assertEquals("the system menu did not open", 6, menu("currentScreen"));
        tapTable(210, 300);
        ticks(3);
        tapTable(210, 300);
        waitState(4, 2000);

        // Gem socketing without gems: its dialog waits for back, and a tap anywhere closes it.
        call(gameClass("game.GameState"), "openService", 4, 0);
        ticks(3);
        key(FIRE);
        ticks(3);
        assertEquals(1, menu("showNoGems"));
        tap(160, 120);
        ticks(3);
        assertEquals("a tap did not close the dialog", 0, menu("showNoGems"));
    }
}
