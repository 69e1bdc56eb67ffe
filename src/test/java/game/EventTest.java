package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The village event (cut-scene) started by its controller (behaviour 401). */
public class EventTest extends WorldTestBase {

    /** The event's controller (the service controllers stand on the platforms above it). */
    static Object controller() throws Exception {
        Object c = find(401, 320);
        return c != null && x(c) == 320 && y(c) == 224 ? c : null;
    }

    static boolean locked() throws Exception {
        return ((Boolean) getStatic("unnamed.Controller", "locked")).booleanValue();
    }

    /**
     * From the title the hero walks into the controller's region: the event locks the input, the NPC walks
     * along its keyframes and leaves, the controller switches modes, the event ends and play goes on.
     */
    @Test
    public void eventLocksInputMovesTheNpcAndEnds() throws Exception {
        freshGame();
        // The hit effect's template (brought in by a first hit, Actor.spawn) plays no track of the event.
        call(gameClass("game.GameState"), "setSpawnTemplate", 2);
        Object template = call(gameClass("game.GameState"), "getActor", 2);
        int templateX = x(template);
        press(RIGHT);
        waitState(15, 10000);
        assertTrue("locked by code 1", waitUntil(() -> locked(), 1000));
        Object npc = find(0, 400);
        int heroX = x(player());
        assertTrue("mode 1 by code 9", waitUntil(() -> ((Integer) getStatic("unnamed.Controller", "mode")) == 1, 2000));
        assertTrue("the NPC walks", waitUntil(() -> x(npc) < 380, 3000));
        assertEquals("the event still runs", 15, state());
        assertEquals("the held key does not move the hero", heroX, x(player()));
        waitState(4, 5000);
        assertTrue(!locked());
        assertNull("the NPC left (keyframe bit 4)", find(0, 400));
        assertEquals("the template stayed", templateX, x(template));
        assertTrue("play goes on", waitUntil(() -> x(player()) > heroX + 20, 3000));
        release(RIGHT);
    }

    /** A controller plays its event once: it is gone for good, also after the view has left it and come back. */
    @Test
    public void eventPlaysOnlyOnce() throws Exception {
        freshGame();
        hold(RIGHT, () -> state() == 15);
        waitState(4, 5000);
        hold(RIGHT, () -> controller() == null);
        final boolean[] replayed = {false};
        hold(LEFT, () -> (replayed[0] |= state() == 15) | x(player()) < 280);
        assertTrue("no replay", !replayed[0]);
        assertNull(controller());
    }
}
