/*
 * Plays a fresh game into level 3's arena and fights its boss with simulated keys, reading
 * Controller and SpriteAnimator statics by reflection. Each loop tick ORs the effects it sees into
 * seen, so brief ones are still caught. After the kill it waits for the bar and slow motion to
 * end.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The boss of the arena's first lock (behaviour 100, typeId 15): health bar, shake (the
 * arena's rock-fall), summon at low HP, flash and slow motion at its death, bar gone after it.
 */
public class BossFightTest extends WorldTestBase {

    static Object controller(String field) throws Exception {
        return getStatic("unnamed.Controller", field);
    }

    @Test
    public void bossFight() throws Exception {
        freshGame();
        enter(3, 640, 224);
        Object boss = find(100, 760);
        assertEquals(15, getInt(boss, "typeId"));
        int max = ((int[]) get(boss, "stats"))[1];
        assertEquals("boss bar shown", true, controller("bossShown"));
        assertEquals(max, controller("bossMax"));
        boolean[] seen = new boolean[4];
        assertTrue("the boss is not beaten", waitUntil(() -> {
            int hp = ((int[]) get(boss, "stats"))[0];
            // The skill key is pressed only in play, with the hero idle, at least 10 MP (skill row
            // 0's cost) and within 50 pixels; otherwise it walks or attacks.
            if (state() == 4 && getInt(player(), "action") == 0 && stats()[2] >= 10 && Math.abs(x(boss) - x(player())) < 50) {
                key('*');
                ticks(1);
            } else {
                CombatTest.attackStep(boss, 34);
            }
            seen[0] |= ((Integer) controller("bossHealth")).intValue() < max;
            seen[1] |= ((Integer) controller("shakeTicks")).intValue() > 0;
            // A summon counts only as a pooled actor (negative actorId) seen while the boss has 45
            // HP or less.
            for (Object a : live(410)) {
                seen[2] |= getInt(a, "actorId") < 0 && hp <= 45;
            }
            seen[3] |= (Boolean) getStatic("unnamed.SpriteAnimator", "turbo") && (Integer) getStatic("game.GameState", "flashTime") > 0;
            // The boss's death alone does not end the loop; the flash with slow motion must also
            // have been seen.
            return !CombatTest.alive(boss) && seen[3];
        }, 60000));
        assertTrue("bar follows the boss's HP", seen[0]);
        assertTrue("summon at low HP", seen[2]);
        assertTrue("bar gone after the boss died", waitUntil(() -> !(Boolean) controller("bossShown"), 10000));
        assertTrue("slow motion over", waitUntil(() -> !(Boolean) getStatic("unnamed.SpriteAnimator", "turbo"), 2000));
        // The shake may begin only after the kill, so it is awaited if it has not been seen yet.
        assertTrue("screen shake from the arena's falling rocks",
                seen[1] || waitUntil(() -> ((Integer) controller("shakeTicks")).intValue() > 0, 10000));
        assertTrue("the boss's exp levels the hero up", stats()[19] >= 2);
    }
}
