/*
 * Waits up to a minute for GameState's static state to reach 2, the title, reading it by
 * reflection from the running game.
 */
package game;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The MIDlet starts, loads and reaches the title (state 2). */
public class StartTest extends EmulatorTest {

    @Test
    public void loadsAndReachesTitle() throws Exception {
        assertTrue("title (state 2) not reached", waitUntil(new Condition() {
            public boolean holds() throws Exception {
                return ((Integer) getStatic("game.GameState", "state")).intValue() == 2;
            }
        }, 60000));
    }
}
