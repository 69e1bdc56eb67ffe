package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The village's service events (controller code 12, GameState.openService) open the shop
 * for equipment and for items, gem socketing, skills, the item picker and the save prompt; back
 * returns through state 16 to the event, which ends, and play goes on. Then the refusals of the
 * shop and of socketing.
 */
public class ServiceTest extends MenuTestBase {

    /** x, y on the controller's platform, screen, shop mode. */
    private static final int[][] SERVICES = {
        {232, 144, 5, 0}, {264, 144, 5, 2}, {296, 144, 4, 0}, {400, 176, 3, 0}, {424, 176, 13, 0}, {448, 176, 7, 0}};

    @Before
    public void start() throws Exception {
        freshGame();
    }

    private static void backToPlay() throws Exception {
        k(SOFT_RIGHT);
        waitState(4, 5000);
        assertEquals("the event ended", -1, ((Integer) getStatic("game.GameState", "activeEvent")).intValue());
    }

    @Test
    public void eachServiceOpensItsScreenAndReturnsToPlay() throws Exception {
        for (int i = 0; i < SERVICES.length; i++) {
            int[] s = SERVICES[i];
            visit(s[0], s[1]);
            assertEquals("screen of service " + i, s[2], screen());
            assertEquals("opened from the event", 15, ((Integer) getStatic("game.GameState", "prevState")).intValue());
            if (s[2] == 5) {
                assertEquals("shop mode", s[3], menu("mode"));
                assertTrue("shop stock", listSize() >= 4);
            }
            backToPlay();
        }
    }

    @Test
    public void shopAndSocketingRefuseWithoutMoneyOrGems() throws Exception {
        visit(232, 144);
        k(FIRE);
        k(FIRE);
        assertTrue("not enough money", ((Boolean) getStatic("game.EquipScreen", "notEnoughMoney")).booleanValue());
        assertEquals("nothing bought", 1, count("equipment"));
        k(SOFT_RIGHT);
        k(SOFT_RIGHT);
        backToPlay();

        visit(296, 144);
        Object sword = ((java.util.Hashtable<?, ?>) get(player(), "equipment")).get("0");
        k(FIRE);
        assertTrue("no gems", ((Boolean) getStatic("game.EquipScreen", "showNoGems")).booleanValue());
        assertEquals("no socket filled", 1, ((short[]) get(sword, "attributes"))[4]);
        k(SOFT_RIGHT);
        backToPlay();
    }
}
