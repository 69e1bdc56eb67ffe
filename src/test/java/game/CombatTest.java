package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** Monsters fight, take hits, show damage numbers, die and pay (the hero's death: PurchaseTest). */
public class CombatTest extends WorldTestBase {

    static boolean alive(Object a) throws Exception {
        return getInt(a, "stateId") >= 0 && ((int[]) get(a, "stats"))[0] > 0;
    }

    static boolean showsDamage(Object a) throws Exception {
        for (Object m : (Vector) get(a, "messages")) {
            if (((String[]) m)[0].startsWith("-")) {
                return true;
            }
        }
        return false;
    }

    /** One tick of play by keys: walks toward the target, or faces it and attacks. */
    static void attackStep(Object target, int reach) throws Exception {
        if (state() != 4) {
            ticks(1);
            return;
        }
        int dx = x(target) - x(player());
        int toward = dx > 0 ? RIGHT : LEFT;
        boolean facingIt = (dx > 0) == ((getInt(player(), "flags") & 1) == 0);
        holdForOneTick(Math.abs(dx) > reach || !facingIt ? toward : FIRE);
    }

    static void holdForOneTick(int keyCode) throws Exception {
        press(keyCode);
        ticks(1);
        release(keyCode);
    }

    @Test
    public void gruntTakesHitsShowsDamageDiesAndPays() throws Exception {
        freshGame();
        int exp = stats()[35];
        int skillPoints = stats()[36];
        Object[] grunt = {null};
        boolean[] seen = {false, false};
        int[] money = {0}; // before the grunt's coins (which may fall onto the hero at once)
        assertTrue("the grunt is not killed", waitUntil(() -> {
            money[0] = stats()[14];
            // The grunt wanders; out of view it leaves the pool and comes back as a new actor.
            grunt[0] = find(100, 420);
            if (grunt[0] == null) {
                int toward = x(player()) < 420 ? RIGHT : LEFT;
                holdForOneTick(toward);
                return false;
            }
            if (seen[1] && getInt(player(), "action") == 0 && Math.abs(x(grunt[0]) - x(player())) < 40) {
                key('*'); // the combo has been seen: skill 1 ends the fight sooner
                ticks(1);
            } else if (getInt(player(), "animId") == 18) {
                holdForOneTick(FIRE); // within the first step's window, fire carries the combo on if that step hits
            } else {
                attackStep(grunt[0], 34);
            }
            seen[0] |= showsDamage(grunt[0]);
            seen[1] |= getInt(player(), "animId") == 19;
            return ((int[]) get(grunt[0], "stats"))[0] <= 0;
        }, 60000));
        assertTrue("damage numbers over the grunt", seen[0]);
        // A critical first hit may kill the grunt (40 HP) before the second step has played.
        boolean[] dying = {false};
        waitUntil(() -> {
            if (getInt(player(), "animId") == 18) {
                holdForOneTick(FIRE);
            }
            seen[1] |= getInt(player(), "animId") == 19;
            dying[0] |= getInt(grunt[0], "action") == 4;
            return seen[1] && dying[0];
        }, 3000);
        assertTrue("a hit carries the combo on to its second step", seen[1]);
        assertTrue("dying", dying[0]);
        assertEquals("exp of the grunt", exp + 20, stats()[35]);
        assertEquals("skill point of the grunt", skillPoints + 1, stats()[36]);
        String[] seenAt = {"no coin"};
        boolean paid = waitUntil(() -> {
            // Walks onto the nearest dropped coin (each lasts 130 ticks); one on a platform is jumped to.
            Object coin = null;
            for (Object c : live(405)) {
                if (getInt(c, "actorId") < 0 && (coin == null || Math.abs(x(c) - x(player())) < Math.abs(x(coin) - x(player())))) {
                    coin = c;
                }
            }
            int k = 0;
            if (coin != null) {
                int dx = x(coin) - x(player());
                k = Math.abs(dx) > 4 ? (dx > 0 ? RIGHT : LEFT) : y(coin) < y(player()) - 16 ? UP : 0;
                seenAt[0] = "coin " + x(coin) + "," + y(coin) + " hero " + x(player()) + "," + y(player());
            }
            if (k != 0 && state() == 4) {
                holdForOneTick(k);
            } else if (state() == 6) {
                key(SOFT_RIGHT); // a jump to a coin reached a village service beside the grunt: back to play
                waitState(4, 5000);
            } else {
                ticks(1);
            }
            return stats()[14] > money[0];
        }, 12000);
        assertTrue("the grunt's coins are money; last " + seenAt[0], paid);
    }

    /** The wild's homing ghost (106) wakes when the hero enters its region and hurts him. */
    @Test
    public void ghostWakesAndHurtsTheHero() throws Exception {
        freshGame();
        enter(1, 560, 224);
        Object ghost = find(106, 520);
        int hp = stats()[0];
        assertTrue("the ghost does not hurt the hero", waitUntil(() -> stats()[0] < hp, 10000));
        assertTrue("the ghost moved", x(ghost) != 520 || y(ghost) != 180);
    }
}
