package game;

import static org.junit.Assert.assertTrue;

/** Helpers of the level, event and world-map tests (not a test class). */
abstract class WorldTestBase extends EmulatorTest {

    /** The title; a running game goes back to it through the pause menu and GameState.restart. */
    static void toTitle() throws Exception {
        waitUntil(() -> state() != 0, 60000);
        if (state() != 2) {
            pause();
            call(gameClass("game.GameState"), "restart", true);
            call(gameClass("game.GameState"), "setState", 2);
        }
    }

    /** A new game started from the title. */
    static void freshGame() throws Exception {
        toTitle();
        newGame();
    }

    /** Opens the pause menu: play stands still. */
    static void pause() throws Exception {
        key(SOFT_LEFT);
        waitState(6, 5000);
    }

    /** Puts the hero at x, y of a level (-1, -1: its start) through GameState.enterLevel, play paused meanwhile. */
    static void enter(int level, int x, int y) throws Exception {
        pause();
        enterLevel(level, x, y);
        key(SOFT_RIGHT);
        waitState(4, 5000);
        ticks(2);
    }

    /** Holds a key until the condition holds (20 s at most). */
    static void hold(int keyCode, Condition until) throws Exception {
        press(keyCode);
        boolean ok = waitUntil(until, 20000);
        release(keyCode);
        assertTrue("condition not reached while holding " + keyCode, ok);
    }

    static int x(Object actor) throws Exception {
        return getInt(actor, "posX") >> 8;
    }

    static int y(Object actor) throws Exception {
        return getInt(actor, "posY") >> 8;
    }

    static int level() throws Exception {
        return ((Integer) getStatic("game.GameState", "currentLevel")).intValue();
    }

    /** The live actors of a behaviour code. */
    static java.util.List<Object> live(int behaviour) throws Exception {
        Object[] actors = (Object[]) getStatic("game.GameState", "actors");
        short[] codes = (short[]) getStatic("unnamed.GameData", "actorTypes");
        java.util.List<Object> found = new java.util.ArrayList<Object>();
        for (int i = 0; i < actors.length; i++) {
            if (actors[i] != null && codes[getInt(actors[i], "aiType")] == behaviour) {
                found.add(actors[i]);
            }
        }
        return found;
    }

    /** The live actor of a behaviour code nearest to x, or null. */
    static Object find(int behaviour, int nearX) throws Exception {
        Object best = null;
        for (Object a : live(behaviour)) {
            if (best == null || Math.abs(x(a) - nearX) < Math.abs(x(best) - nearX)) {
                best = a;
            }
        }
        return best;
    }
}
