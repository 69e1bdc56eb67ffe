/*
 * Drives the hero from a fresh game with real key presses, then polls the player's fields (action,
 * animId, velY, flags, stats) by reflection until the expected action or animation appears. Before
 * each move the helpers wait for action 0 in state 4, so a key is not pressed while the previous
 * move is still under way. peak follows the least y until action 10, and said looks through the
 * player's message vector by each entry's first string. The tests cover the move set, jump height,
 * a refused skill and swap, and how quickly fire answers.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The hero's controls in play (state 4), by keys from the title. */
public class HeroControlsTest extends WorldTestBase {

    /**
     * The digit and star keys use their character codes as key codes: 49, 55 and 42.
     */
    static final int KEY1 = '1', KEY7 = '7', STAR = '*';

    static int act() throws Exception {
        return getInt(player(), "action");
    }

    static int anim() throws Exception {
        return getInt(player(), "animId");
    }

    static void idle() throws Exception {
        assertTrue("the hero does not stand idle", waitUntil(() -> act() == 0 && state() == 4, 8000));
        ticks(1);
    }

    static void sees(String what, int animId) throws Exception {
        assertTrue(what + " (anim " + animId + ")", waitUntil(() -> anim() == animId, 3000));
    }

    /** The highest point (least y) of the jump under way, once the hero has landed. */
    static int peak() throws Exception {
        // A one-element array lets the lambda keep the running minimum; a smaller y is higher on
        // the screen.
        int[] top = {y(player())};
        assertTrue("the hero does not land", waitUntil(() -> {
            top[0] = Math.min(top[0], y(player()));
            // The minimum is sampled only at the 20 ms polls, so the recorded peak can fall a
            // little short of the true one.
            return act() == 10;
        }, 4000));
        return top[0];
    }

    static boolean said(String text) throws Exception {
        // Each message is a String array, and only its first element is compared.
        for (Object m : (java.util.Vector) get(player(), "messages")) {
            if (((String[]) m)[0].equals(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void keysDriveTheHero() throws Exception {
        freshGame();
        idle();
        // Held jump with a double jump at its top: a fall of more than 7 tiles lands heavily.
        press(UP);
        // UP is held until velY turns non-negative during action 6, the top of the rise, so the
        // tap that follows asks for the double jump there.
        waitUntil(() -> getInt(player(), "velY") >= 0 && act() == 6, 3000);
        release(UP);
        key(UP);
        sees("double jump", 11);
        sees("heavy landing", 35);
        idle();
        hold(RIGHT, () -> x(player()) > 100);
        idle();
        press(LEFT);
        assertTrue("turn", waitUntil(() -> (getInt(player(), "flags") & 1) != 0, 2000));
        release(LEFT);
        idle();
        key(KEY1);
        sees("diagonal jump forward", 8);
        peak();
        assertEquals("landing", 34, anim());
        idle();
        key(UP);
        ticks(4);
        key(KEY1);
        sees("air dash", 10);
        idle();
        press(DOWN);
        sees("crouch", 13);
        release(DOWN);
        key(LEFT);
        sees("slide", 16);
        sees("crouch again", 13);
        key(UP);
        sees("stand up", 14);
        idle();
        key(FIRE);
        sees("attack", 18);
        idle();
        int mp = stats()[2];
        key(STAR);
        assertTrue("skill 1", waitUntil(() -> act() == 13, 2000));
        assertEquals("skill 1 costs its MP", mp - 10, stats()[2]);
        idle();
        key(KEY7);
        // stats index 37 becomes 1 once the heroes have swapped.
        assertTrue("hero swap", waitUntil(() -> stats()[37] == 1, 3000));
        idle();
        // Onto the village's first platform (tiles 17) and down through it.
        hold(RIGHT, () -> x(player()) > 120);
        idle();
        key(UP);
        assertTrue("on the platform", waitUntil(() -> act() == 0 && y(player()) < 180, 3000));
        press(DOWN);
        sees("crouch on the platform", 13);
        release(DOWN);
        key(DOWN);
        // A y above 220 shows the hero fell below the platform it stood on at y < 180.
        assertTrue("dropped through", waitUntil(() -> y(player()) > 220, 3000));
    }

    @Test
    public void heldJumpRisesHigherThanTappedOneAndComesDown() throws Exception {
        freshGame();
        idle();
        key(UP);
        int tapped = peak();
        idle();
        press(UP);
        int held = peak();
        release(UP);
        // The held peak must be at least 11 px higher, that is with a smaller y, than the tapped
        // one.
        assertTrue("held " + held + " tapped " + tapped, held < tapped - 10);
    }

    @Test
    public void skillWithoutEnoughMpIsRefused() throws Exception {
        freshGame();
        // Casts skill 1 until MP drops below its cost of 10; the cap of 50 ends the loop if MP
        // never falls.
        for (int i = 0; i < 50 && stats()[2] >= 10; i++) {
            idle();
            key(STAR);
            waitUntil(() -> act() == 13, 2000);
        }
        idle();
        int mp = stats()[2];
        key(STAR);
        ticks(4);
        // Action still 0 and MP unchanged show that the skill never started.
        assertEquals(0, act());
        assertEquals(mp, stats()[2]);
        assertTrue(said("魔法不足"));
    }

    /** In the arena (a scaled view without flag 1) the swap is refused, and its message is drawn over the map. */
    @Test
    public void swapIsRefusedInLevelWithoutFlag1() throws Exception {
        freshGame();
        enter(3, 160, 224);
        idle();
        key(KEY7);
        assertTrue(waitUntil(() -> said("不能在此切换主角"), 2000));
        int[] px = LevelDrawingTest.screen();
        assertEquals(0, stats()[37]);
        int text = 0;
        for (int p : px) {
            text += (p >> 16) > 200 && (p >> 8 & 255) > 150 && (p >> 8 & 255) < 230 && (p & 255) < 60 ? 1 : 0; // 0xFFCC00, smoothed
        }
        assertTrue("the message is not drawn", text > 20);
    }

    /** A fire key held down attacks on the first tick that sees it, each time. */
    @Test
    public void fireAttacksOnTheTickItIsPressed() throws Exception {
        freshGame();
        for (int i = 0; i < 4; i++) {
            idle();
            press(FIRE);
            // 250 ms is under four ticks of 70 ms, so the attack animation has to start almost at
            // once after the press.
            boolean attacked = waitUntil(() -> anim() == 18, 250);
            release(FIRE);
            assertTrue("press " + i + " answered late", attacked);
        }
    }
}
