package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The world map (level 2, flag 8): hops between lit nodes (behaviour 4) and entering a node's level. */
public class WorldMapTest extends WorldTestBase {

    /** From the title to the map: down/right hops to the next lit node, up/left back; fire enters its level. */
    @Test
    public void hopsBetweenNodesAndEntersTheChosenLevel() throws Exception {
        freshGame();
        enter(2, -1, -1);
        assertEquals(60, x(player()));
        key(RIGHT);
        assertTrue(waitUntil(() -> x(player()) == 130, 2000));
        key(DOWN);
        assertTrue(waitUntil(() -> x(player()) == 200, 2000));
        key(UP);
        assertTrue(waitUntil(() -> x(player()) == 130, 2000));
        assertEquals(90, y(player()));
        key(FIRE);
        assertTrue("the node's level", waitUntil(() -> level() == 1 && x(player()) == 60, 3000));
        assertEquals(4, state());
    }

    /** The hops pass over a node whose unlock flag is not set, so its stage cannot be entered; it shows unlit. */
    @Test
    public void lockedNodeIsPassedOver() throws Exception {
        freshGame();
        enter(2, -1, -1);
        Object locked = find(4, 165);
        assertEquals(165, x(locked));
        assertEquals("unlit (odd anim)", 1, getInt(locked, "animId") % 2);
        key(RIGHT);
        assertTrue(waitUntil(() -> x(player()) == 130, 2000));
        key(RIGHT);
        assertTrue(waitUntil(() -> x(player()) != 130, 2000));
        assertEquals("the next lit node", 200, x(player()));
        key(LEFT);
        assertTrue(waitUntil(() -> x(player()) == 130, 2000));
    }
}
