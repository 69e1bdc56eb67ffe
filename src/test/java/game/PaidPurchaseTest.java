package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * Paid: a test alone makes the billing stand-in answer paid. The stage gate then opens
 * level 4 and stays open (the purchase is kept in RMS); the revive refills HP and MP, and the
 * confirming key reaches SaveManager.handleAction, which drops it once it applies the purchase.
 */
public class PaidPurchaseTest extends EmulatorTest {

    @Before
    public void payEverything() throws Exception {
        setStatic("unnamed.PurchaseScreen", "answer", Boolean.TRUE);
    }

    private static int level() throws Exception {
        return ((Integer) getStatic("game.GameState", "currentLevel")).intValue();
    }

    @Test
    public void paidStageGateOpensLevel4ForGood() throws Exception {
        newGame();
        PurchaseTest.fireAtLockedNode();
        PurchaseTest.waitPurchaseScreen();
        key(FIRE);
        PurchaseTest.waitGame();
        // The answer waits for a key, which SaveManager.handleAction receives; the confirming key
        // is dropped, so no pause menu opens in level 4.
        key(SOFT_LEFT);
        waitUntil(new Condition() {
            public boolean holds() throws Exception {
                return level() == 4;
            }
        }, 5000);
        assertEquals(4, level());
        ticks(5);
        assertEquals(4, state());
        // A second visit asks no more.
        PurchaseTest.fireAtLockedNode();
        waitUntil(new Condition() {
            public boolean holds() throws Exception {
                return level() == 4;
            }
        }, 5000);
        assertEquals(4, level());
        assertEquals("game.GameState", display().getCurrent().getClass().getName());
        TitleTest.backToTitle();
    }

    @Test
    public void paidReviveRefillsHpAndMp() throws Exception {
        newGame();
        ticks(20);
        key(42);
        assertTrue("the skill on * spent no MP", waitUntil(new Condition() {
            public boolean holds() throws Exception {
                return stats()[2] < stats()[3];
            }
        }, 3000));
        PurchaseTest.killHero();
        PurchaseTest.waitPurchaseScreen();
        key(FIRE);
        PurchaseTest.waitGame();
        ticks(3);
        int[] s = stats();
        assertEquals(s[1], s[0]);
        assertEquals(s[3], s[2]);
        assertFalse(4 == getInt(player(), "action"));
        // The confirming left soft key reaches SaveManager, which records the revive (purchased[1])
        // and drops the key: no pause menu.
        key(SOFT_LEFT);
        assertTrue(waitUntil(new Condition() {
            public boolean holds() throws Exception {
                return ((boolean[]) getStatic("game.SaveManager", "purchased"))[1];
            }
        }, 3000));
        ticks(3);
        assertEquals(4, state());
        TitleTest.backToTitle();
    }
}
