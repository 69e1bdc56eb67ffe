/*
 * Drives the pause menu with key presses only, starting each test from a fresh game, and reads the
 * result from static fields of EquipScreen, Config and GameState and from the hero's tables. Each
 * key goes through k, which returns only after a game tick has taken it, so an assertion right
 * after k sees that key's effect. The bag test takes its money and breads from the shop visit
 * before it, and the skill test gets its point by fighting a grunt.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;

/**
 * The pause menu (left soft key in play, EquipScreen screen 0) opens status and equipment
 * (1) with the item picker (13), the bag (14) in both views, the skills (3) and the system menu (6)
 * with its third row (state 9); then the rules those screens rest on.
 */
public class PauseMenuTest extends MenuTestBase {

    @Before
    public void start() throws Exception {
        freshGame();
    }

    /**
     * The bag lists one of two stores: view 1 and view 2, switched by the left and right keys.
     */
    private static int stageIndex() throws Exception {
        return ((Integer) getStatic("game.Config", "stageIndex")).intValue();
    }

    private static short[] attributes(Object item) throws Exception {
        return (short[]) get(item, "attributes");
    }

    @Test
    public void everyScreenOpensByKeys() throws Exception {
        k(SOFT_LEFT);
        assertEquals(6, state());
        assertEquals(0, screen());
        // row presses DOWN at most four times, so it gives up rather than loop if the cursor never
        // reaches r.
        row(0);
        k(FIRE);
        assertEquals("status and equipment", 1, screen());
        k(FIRE);
        assertEquals("item picker of the weapon slot", 13, screen());
        assertEquals("the start sword", 1, listSize());
        k(FIRE);
        assertEquals("equipping returns to the slots", 1, screen());
        k(SOFT_RIGHT);
        row(1);
        k(FIRE);
        assertEquals("bag", 14, screen());
        // LEFT first puts the bag in view 1 whatever view it opened in, so the RIGHT after it must
        // land on view 2.
        k(LEFT);
        assertEquals(1, stageIndex());
        k(RIGHT);
        assertEquals("bag view 2", 2, stageIndex());
        assertEquals("view 2 lists the sword", 1, listSize());
        k(SOFT_RIGHT);
        row(2);
        k(FIRE);
        assertEquals("skills", 3, screen());
        assertEquals("two skills", 2, listSize());
        k(SOFT_RIGHT);
        row(3);
        k(FIRE);
        assertEquals("system menu", 6, screen());
        for (int i = 0; i < 4 && menu("tabIndex") != 2; i++) {
            k(DOWN);
        }
        k(FIRE);
        assertEquals("third row: sound option", 9, state());
        // The flag is read before RIGHT so the check holds whichever value the game started with.
        boolean music = ((Boolean) getStatic("game.GameState", "musicOn")).booleanValue();
        k(RIGHT);
        assertEquals(!music, ((Boolean) getStatic("game.GameState", "musicOn")).booleanValue());
        k(FIRE);
        assertEquals(4, state());
        k(SOFT_LEFT);
        k(FIRE);
        k(UP);
        k(UP);
        k(FIRE);
        assertEquals("first row resumes", 4, state());
    }

    /** Shop purchase, then the bag: use and sell from view 1, equip refused below level and sell from view 2. */
    @Test
    public void bagUsesSellsAndEquipsFromTheStoreItLists() throws Exception {
        pickUpCoinAndBow();
        visit(264, 144);
        k(DOWN);
        k(DOWN);
        k(FIRE);
        k(RIGHT);
        k(RIGHT);
        k(FIRE);
        Hashtable<?, ?> items = (Hashtable<?, ?>) get(player(), "items");
        // Item keys are the decimal string of 0x1000 ORed with the item id: 0x1000 | 5 is 4101,
        // stored as "4101".
        Object bread = items.get(String.valueOf(0x1000 | 5));
        assertEquals("three breads bought", 3, attributes(bread)[2]);
        // The coin gave 50; three breads at 10 each leave 20.
        assertEquals(50 - 30, stats()[14]);
        k(FIRE);
        k(SOFT_RIGHT);
        waitState(4, 5000);

        k(SOFT_LEFT);
        row(1);
        k(FIRE);
        // The bag may reopen in either view, so LEFT is pressed only when it is not already in
        // view 1.
        if (stageIndex() != 1) {
            k(LEFT);
        }
        k(FIRE);
        k(FIRE);
        assertEquals("one bread used", 2, attributes(bread)[2]);
        k(FIRE);
        k(DOWN);
        k(FIRE);
        k(RIGHT);
        k(FIRE);
        assertFalse("sold breads left the bag", items.containsKey(String.valueOf(0x1000 | 5)));
        // A bread costs 10, so half price is 5, and the two breads left add 10.
        assertEquals("half price for two breads", 20 + 10, stats()[14]);

        k(RIGHT);
        k(DOWN);
        k(FIRE);
        k(FIRE);
        assertTrue("the bow needs level 3", ((Boolean) getStatic("game.EquipScreen", "equipFailed")).booleanValue());
        assertEquals("the sword stays worn", 0, stats()[20]);
        k(SOFT_RIGHT);
        k(FIRE);
        k(DOWN);
        k(FIRE);
        assertEquals("a sale starts at one", 1, menu("quantity"));
        k(FIRE);
        assertEquals("the bow left the equipment", 1, count("equipment"));
        // Money was 30; selling the bow adds 150, half its price of 300.
        assertEquals("half the bow's price", 30 + 150, stats()[14]);
    }

    /** The grunt's skill point raises a skill, one level for a held confirm; without points the skill screen refuses. */
    @Test
    public void skillRaisedWithAPointAndRefusedWithout() throws Exception {
        placeHero(380, 224);
        waitState(4, 3000);
        // Plain key with two ticks between presses keeps attacking; the bound of 150 keeps a miss
        // from hanging the test.
        for (int i = 0; i < 150 && stats()[36] == 0; i++) {
            key(FIRE);
            ticks(2);
        }
        assertEquals("the grunt gives a skill point", 1, stats()[36]);
        // Two points: one for the held confirm, one for the next single confirm, none left for the
        // last one.
        stats()[36] = 2;
        k(SOFT_LEFT);
        row(2);
        k(FIRE);
        Object skill = ((Object[]) get(player(), "quickItems"))[0];
        // FIRE held for 8 ticks must still count as one confirm.
        press(FIRE);
        ticks(8);
        release(FIRE);
        ticks(2);
        // Attribute 4 goes from 0 to 1 here, then to 2 with the second point.
        assertEquals("skill raised once while confirm is held", 1, attributes(skill)[4]);
        assertEquals("one point spent", 1, stats()[36]);
        k(FIRE);
        assertEquals("point spent", 0, stats()[36]);
        k(FIRE);
        assertTrue(((Boolean) getStatic("game.EquipScreen", "noSkillPoints")).booleanValue());
        assertEquals("not raised without points", 2, attributes(skill)[4]);
        k(SOFT_RIGHT);
    }
}
