package game;

import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

/** Helpers of the menu, service and save tests (not a test class). */
abstract class MenuTestBase extends EmulatorTest {

    private static int inputBits() throws Exception {
        return ((Integer) getStatic("unnamed.Input", "pressed")).intValue()
                | ((Integer) getStatic("unnamed.Input", "released")).intValue();
    }

    /** Presses a key (delivered later by the emulator's event thread) and waits until a game tick has taken it. */
    static void k(int code) throws Exception {
        key(code);
        waitUntil(new Condition() {
            public boolean holds() throws Exception {
                return inputBits() != 0;
            }
        }, 300);
        waitUntil(new Condition() {
            public boolean holds() throws Exception {
                return inputBits() == 0;
            }
        }, 3000);
    }

    static int menu(String field) throws Exception {
        return ((Number) getStatic("game.EquipScreen", field)).intValue();
    }

    static int screen() throws Exception {
        return menu("currentScreen");
    }

    /** Entries of the menu list model (ItemList.instance). */
    static int listSize() throws Exception {
        return getInt(get(getStatic("game.ItemList", "instance"), "entries"), "count");
    }

    static int count(String table) throws Exception {
        return ((Hashtable<?, ?>) get(player(), table)).size();
    }

    /** Moves the pause menu (screen 0) cursor to a row. */
    static void row(int r) throws Exception {
        for (int i = 0; i < 4 && menu("menuIndex") != r; i++) {
            k(DOWN);
        }
    }

    /** A new game from the title; a running game first goes back through the system menu's second row. */
    static void freshGame() throws Exception {
        waitUntil(new Condition() {
            public boolean holds() throws Exception {
                return state() != 0;
            }
        }, 60000);
        for (int i = 0; i < 40 && state() != 2 && state() != 4; i++) {
            k(SOFT_RIGHT);
        }
        if (state() == 4) {
            k(SOFT_LEFT);
            row(3);
            k(FIRE);
            for (int i = 0; i < 3 && menu("tabIndex") != 1; i++) {
                k(DOWN);
            }
            k(FIRE);
            k(FIRE);
        }
        newGame();
    }

    /** Walks right from the start over the village's coin (money 50) and the bow pickup. */
    static void pickUpCoinAndBow() throws Exception {
        press(RIGHT);
        boolean ok = waitUntil(new Condition() {
            public boolean holds() throws Exception {
                return count("equipment") == 2;
            }
        }, 15000);
        release(RIGHT);
        assertTrue("bow not picked up", ok);
    }

    /**
     * Puts the hero at x, y of the village through GameState.enterLevel, from the pause menu with
     * the canvas hidden meanwhile (no tick or paint of the game thread meets the level half built).
     */
    static void placeHero(int x, int y) throws Exception {
        k(SOFT_LEFT);
        waitState(6, 3000);
        enterLevel(0, x, y);
        k(SOFT_RIGHT);
    }

    /** Places the hero on a service controller's region: its event opens the screen (state 6). */
    static void visit(int x, int y) throws Exception {
        placeHero(x, y);
        waitState(6, 5000);
    }
}
