package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

/**
 * The save prompt (opened by the village's save event) writes the game to RMS; the MIDlet
 * is then really restarted in this JVM (destroyed, and started again by the emulator through a new
 * class loader, so every static of the game is fresh) on the same in-memory record stores, and
 * continue on the title brings back the hero where he was with all his things, the level, the
 * actors' state and the quests; the save point there saves again. A new game after that starts clean.
 */
public class SaveContinueTest extends MenuTestBase {

    /** destroyApp, then the emulator starts game.CMIDlet again (Common.initMIDlet), keeping its record stores. */
    private static void restartMidlet() throws Exception {
        final MIDlet old = midlet;
        MIDletBridge.getMIDletAccess().destroyApp(true);
        Field f = Common.class.getDeclaredField("instance");
        f.setAccessible(true);
        ((Common) f.get(null)).initMIDlet(true);
        assertTrue("the MIDlet did not start again", waitUntil(new Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() != old && MIDletBridge.getCurrentMIDlet() != null
                        && MIDletBridge.getMIDletAccess().getDisplayAccess() != null;
            }
        }, 30000));
        midlet = MIDletBridge.getCurrentMIDlet();
    }

    private static String items(String table) throws Exception {
        StringBuilder b = new StringBuilder();
        Hashtable<?, ?> t = (Hashtable<?, ?>) get(player(), table);
        for (Enumeration<?> e = t.keys(); e.hasMoreElements(); ) {
            Object key = e.nextElement();
            b.append(key).append(Arrays.toString((short[]) get(t.get(key), "attributes")))
                    .append(Arrays.toString((short[]) get(t.get(key), "stats")));
        }
        return b.toString();
    }

    /** Everything a continue must bring back, but the action bookkeeping (stats 25, 26). */
    private static String snapshot() throws Exception {
        int[] s = stats().clone();
        s[25] = s[26] = 0;
        StringBuilder b = new StringBuilder("level " + getStatic("game.GameState", "currentLevel"));
        b.append(" at ").append(getInt(player(), "posX") >> 8).append(',').append(getInt(player(), "posY") >> 8);
        b.append(' ').append(Arrays.toString(s)).append(" equipment ").append(items("equipment"));
        b.append(" items ").append(items("items")).append(" skills");
        for (Object skill : (Object[]) get(player(), "quickItems")) {
            b.append(Arrays.toString((short[]) get(skill, "attributes")));
        }
        b.append(" quests ").append(Arrays.toString((int[]) getStatic("unnamed.QuestData", "questProgress")));
        return b.append(" coin taken ").append(coinTaken()).toString();
    }

    /** The village coin's saved flags say it is gone (bit 2 of its stat 2). */
    private static boolean coinTaken() throws Exception {
        short[] values = (short[]) getStatic("unnamed.GameData", "statValues");
        int[] offsets = (int[]) getStatic("unnamed.GameData", "statOffsets");
        short[] types = (short[]) getStatic("unnamed.GameData", "actorTypes");
        for (short id : ((short[][]) getStatic("unnamed.GameData", "levelActors"))[0]) {
            if (types[values[offsets[id]]] == 405) {
                return (values[offsets[id] + 2] & 2) != 0;
            }
        }
        throw new AssertionError("no coin in the village");
    }

    @Test
    public void savedGameContinuesAfterTheMidletRestarts() throws Exception {
        newGame();
        pickUpCoinAndBow();
        // No play path moves quest 2 in this build: its progress is set in memory to see it saved.
        ((int[]) getStatic("unnamed.QuestData", "questProgress"))[2] = 50;
        visit(448, 176);
        assertEquals("save prompt", 7, screen());
        k(FIRE);
        assertTrue(((Boolean) call(gameClass("unnamed.Storage"), "hasSave")).booleanValue());
        String saved = snapshot();
        assertTrue(saved, saved.endsWith("coin taken true") && stats()[14] == 50);
        k(SOFT_RIGHT);
        waitState(4, 5000);

        Object oldPlayer = player();
        restartMidlet();
        waitState(2, 60000);
        k(DOWN);
        assertEquals("continue offered", 1, ((Integer) getStatic("game.GameState", "titleRow")).intValue());
        k(FIRE);
        // The hero comes back on the save point, whose prompt opens again and saves again.
        waitState(6, 20000);
        assertEquals("save prompt after continue", 7, screen());
        assertNotSame("a fresh MIDlet", oldPlayer.getClass(), player().getClass());
        assertEquals(saved, snapshot());
        k(FIRE);
        assertTrue("saved again", waitUntil(new Condition() {
            public boolean holds() throws Exception {
                return "保存成功".equals(getStatic("game.EquipScreen", "saveMessage"));
            }
        }, 3000));

        freshGame();
        assertEquals("a new game starts without money", 0, stats()[14]);
        assertEquals(1, count("equipment"));
        assertEquals(1, ((int[]) getStatic("unnamed.QuestData", "questProgress"))[2]);
        assertTrue("the coin is back", !coinTaken());
    }
}
