package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.Test;

/**
 * The title starts a new game (Hero.initialize: start weapon worn, two skills, level 1)
 * and offers continue only when a save exists; continue brings the saved level back (the rest of
 * what a continue restores is SaveContinueTest's).
 */
public class TitleTest extends EmulatorTest {

    private static int level() throws Exception {
        return ((Integer) getStatic("game.GameState", "currentLevel")).intValue();
    }

    private static int titleRow() throws Exception {
        return ((Integer) getStatic("game.GameState", "titleRow")).intValue();
    }

    private static int menuStatic(String name) throws Exception {
        return ((Integer) getStatic("game.EquipScreen", name)).intValue();
    }

    /** Pause menu, system menu (row 3), its second row and yes: back to the title. */
    static void backToTitle() throws Exception {
        if (state() != 6) {
            key(SOFT_LEFT);
            waitState(6, 5000);
        }
        select("menuIndex", 3);
        key(FIRE);
        assertTrue("system menu", waitUntil(() -> menuStatic("currentScreen") == 6, 3000));
        select("tabIndex", 1);
        key(FIRE);
        assertTrue("restart dialog", waitUntil(() -> (Boolean) getStatic("game.EquipScreen", "confirmMainMenu"), 3000));
        key(FIRE);
        waitState(2, 5000);
    }

    /** Moves a menu's highlight down to row, one key at a time, each seen by the game before the next. */
    private static void select(String field, int row) throws Exception {
        for (int i = 0; i < 8 && menuStatic(field) != row; i++) {
            final int before = menuStatic(field);
            key(DOWN);
            waitUntil(() -> menuStatic(field) != before, 2000);
        }
        assertEquals(row, menuStatic(field));
    }

    /** A fresh hero: level 1, the start weapon worn (stats[20] holds its id), two skills. */
    private static void assertStartLoadout() throws Exception {
        int[] s = stats();
        assertEquals("hero level", 1, s[19]);
        assertTrue("no weapon worn", s[20] >= 0);
        Object weapon = ((Hashtable<?, ?>) get(player(), "equipment")).get(String.valueOf(s[20]));
        short[][] start = (short[][]) getStatic("unnamed.ItemData", "startTable");
        assertEquals("not the start weapon", start[0][0], ((short[]) get(weapon, "attributes"))[1]);
        Object[] skills = (Object[]) get(player(), "quickItems");
        assertNotNull(skills[0]);
        assertNotNull(skills[1]);
    }

    @Test
    public void newGameThenContinueOnlyWithASave() throws Exception {
        waitState(2, 60000);
        key(DOWN);
        ticks(3);
        assertEquals("continue offered without a save", 0, titleRow());
        key(FIRE);
        waitState(4, 20000);
        assertStartLoadout();
        assertEquals(0, level());

        // Save in level 1 through the save prompt (screen 7), as an event would open it.
        PurchaseTest.putInLevel(1);
        call(gameClass("game.GameState"), "openService", 7, 0);
        waitState(6, 2000);
        key(FIRE);
        ticks(5);
        key(SOFT_RIGHT);
        waitState(4, 5000);
        backToTitle();

        key(DOWN);
        ticks(3);
        assertEquals("no continue row with a save", 1, titleRow());
        key(FIRE);
        waitState(4, 20000);
        assertEquals("continue did not bring the saved level", 1, level());
    }
}
