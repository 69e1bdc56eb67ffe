package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;
import java.util.Hashtable;

import org.junit.Test;

/** Level objects (PuzzleActor) met in play: pickups, plate and door, platforms, jars. */
public class LevelObjectsTest extends WorldTestBase {

    static String names(String store) throws Exception {
        StringBuilder b = new StringBuilder();
        for (Enumeration e = ((Hashtable) get(player(), store)).elements(); e.hasMoreElements();) {
            b.append(call(e.nextElement(), "getName")).append(';');
        }
        return b.toString();
    }

    /** From the title the hero walks over the village's coin and bow: money, and the bow among the equipment. */
    @Test
    public void walkingOverPickupsGivesMoneyAndEquipment() throws Exception {
        freshGame();
        hold(RIGHT, () -> x(player()) > 280);
        assertEquals(50, stats()[14]);
        assertTrue(names("equipment"), names("equipment").contains("寒冰弓"));
        assertEquals("the bag holds no equipment", "", names("items"));
    }

    @Test
    public void doorOpensOnlyWithItsPlatePressed() throws Exception {
        freshGame();
        enter(0, 672, 224);
        Object door = find(305, 700);
        press(RIGHT);
        ticks(15);
        release(RIGHT);
        assertEquals("the door stays shut", 3, getInt(door, "animId"));
        assertTrue("the shut door stops the hero", x(player()) < 690);
        hold(LEFT, () -> getInt(door, "animId") >= 4);
        hold(RIGHT, () -> x(player()) > 730);
    }

    /** The solid object (601) on the village's first platform stops the hero walking into it. */
    @Test
    public void solidObjectStopsTheHero() throws Exception {
        freshGame();
        enter(0, 100, 176);
        press(RIGHT);
        ticks(15);
        release(RIGHT);
        assertTrue("stopped at its left side, was at " + x(player()), x(player()) <= 112);
    }

    @Test
    public void platformsCarryTheHeroAndTheCollapsingOneGivesWay() throws Exception {
        freshGame();
        enter(1, 1260, 150);
        Object shuttle = find(307, 1260);
        assertTrue(waitUntil(() -> get(player(), "parent") == shuttle, 3000));
        int from = x(player());
        assertTrue("carried along", waitUntil(() -> x(shuttle) > from + 30 && x(player()) - x(shuttle) == from - 1260, 5000));
        enter(1, 1440, 120);
        Object lift = find(307, 1440);
        assertTrue(waitUntil(() -> get(player(), "parent") == lift, 3000));
        assertTrue("carried down", waitUntil(() -> y(lift) > 180 && y(player()) == y(lift) - 8, 5000));
        assertTrue("gives way: the hero falls to the ground", waitUntil(() -> y(player()) == 223, 6000));
        assertEquals(2, getInt(lift, "animId"));
    }

    /** A broken jar scatters its three coins (10 each), which fall back to the ground near it. */
    @Test
    public void brokenJarScattersCoinsThatLand() throws Exception {
        freshGame();
        enter(0, 170, 224);
        hold(FIRE, () -> find(406, 200) == null);
        assertTrue("three coins landed or picked up", waitUntil(() -> coinsHeldOrLanded() == 3, 8000));
    }

    /** Coins the hero picked up (10 money each) plus spawned coins lying on the ground near the jar. */
    private static int coinsHeldOrLanded() throws Exception {
        int coins = stats()[14] / 10;
        for (Object coin : live(405)) {
            if (getInt(coin, "actorId") < 0 && Math.abs(x(coin) - 200) < 300 && y(coin) > 150 && y(coin) <= 240) {
                coins++;
            }
        }
        return coins;
    }
}
