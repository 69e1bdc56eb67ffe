package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Unpaid (the billing stand-in as shipped): the stage gate keeps level 4 locked and returns
 * to the title on every try; the revive offered at death is refused and leads to game over, then
 * the title.
 */
public class PurchaseTest extends EmulatorTest {

    /** Waits until the billing stand-in is the shown screen. */
    static void waitPurchaseScreen() throws Exception {
        assertTrue("no purchase screen", waitUntil(new Condition() {
            public boolean holds() {
                return display().getCurrent().getClass().getName().equals("unnamed.PurchaseScreen");
            }
        }, 5000));
    }

    static void waitGame() throws Exception {
        assertTrue("the game did not come back", waitUntil(new Condition() {
            public boolean holds() {
                return display().getCurrent().getClass().getName().equals("game.GameState");
            }
        }, 5000));
    }

    /** Puts the hero in a level (the base helper hides the game meanwhile, which pauses it; a key resumes). */
    static void putInLevel(int level) throws Exception {
        enterLevel(level, -1, -1);
        waitState(7, 2000);
        key(FIRE);
        waitState(4, 2000);
        ticks(2);
    }

    /** On the world map (level 2), hops to the right reach the node of level 4; fire enters. */
    static void fireAtLockedNode() throws Exception {
        putInLevel(2);
        for (int hops = 0; hops < 8 && !atNode(4); hops++) {
            key(RIGHT);
            ticks(3);
        }
        assertTrue("no node of level 4", atNode(4));
        key(FIRE);
    }

    private static boolean atNode(int level) throws Exception {
        Object node = get(player(), "companion");
        return node != null && getInt(node, "extraParam") == level;
    }

    /** Hits the hero until his HP is gone (a dodge only delays it). */
    static void killHero() throws Exception {
        for (int i = 0; i < 500 && stats()[0] > 0; i++) {
            call(player(), "tryHit", 100000);
            ticks(1);
        }
    }

    @Test
    public void refusedStageGateStaysShutAndReturnsToTitle() throws Exception {
        for (int attempt = 0; attempt < 2; attempt++) {
            newGame();
            fireAtLockedNode();
            waitPurchaseScreen();
            assertEquals("the purchase screen paused the game", 4, state());
            key(FIRE);
            waitState(2, 5000);
            assertNotEquals(4, ((Integer) getStatic("game.GameState", "currentLevel")).intValue());
        }
    }

    @Test
    public void refusedReviveIsGameOverThenTitle() throws Exception {
        newGame();
        killHero();
        key(SOFT_LEFT); // the pause menu stays shut while the hero dies
        waitPurchaseScreen();
        key(FIRE);
        waitGame();
        waitState(23, 5000);
        key(FIRE);
        waitState(2, 5000);
    }

    /** After a refused gate, a game started by a tap (no key at all) still offers the revive. */
    @Test
    public void tappedGameAfterRefusedGateStillOffersRevive() throws Exception {
        newGame();
        fireAtLockedNode();
        waitPurchaseScreen();
        tap(160, 120);
        waitGame();
        waitState(2, 5000);
        tap(160, 150);
        waitState(4, 10000);
        killHero();
        waitPurchaseScreen();
        tap(160, 120);
        waitState(23, 5000);
        tap(160, 120);
        waitState(2, 5000);
    }
}
