package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * StoredRect.saveRecord then loadRecord gives back the Input record it was handed (first
 * save adds record 1, a later one overwrites it); a record whose version is not below the store's
 * keeps only the version.
 */
public class ProfileRecordTest extends EmulatorTest {

    private static Object record(int version, int n, String text, boolean flag, long value) throws Exception {
        Object r = gameClass("unnamed.Input").getDeclaredConstructor().newInstance();
        call(r, "setVersion", version);
        call(r, "setFirstNumber", n);
        call(r, "setSecondNumber", n + 1);
        call(r, "setThirdNumber", n + 2);
        call(r, "setFirstText", text + "1");
        call(r, "setSecondText", text + "2");
        call(r, "setThirdText", text + "3");
        call(r, "setFourthText", text + "4");
        call(r, "setFifthText", text + "5");
        call(r, "setFlag", flag);
        call(r, "setLongValue", value);
        return r;
    }

    private static Object save(Object r, String slot, int version) throws Exception {
        Class<?> c = gameClass("unnamed.StoredRect");
        call(c, "saveRecord", r, "pro", "file", slot, null, version);
        return call(c, "loadRecord", "pro", "file", slot, null, version);
    }

    private static void assertSameRecord(Object want, Object got) throws Exception {
        String[] names = {"version", "firstNumber", "secondNumber", "thirdNumber", "firstText", "secondText",
            "thirdText", "fourthText", "fifthText", "flag", "longValue"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], get(want, names[i]), get(got, names[i]));
        }
    }

    /** The test's record calls come in play, where the game thread opens no record store (the title looks through all of them each tick). */
    private static void inPlay() throws Exception {
        if (state() != 4) {
            newGame();
        }
    }

    @Test
    public void savedRecordLoadsBackAndIsOverwritten() throws Exception {
        inPlay();
        Object first = record(1, 10, "玩家", true, 1234567890123L);
        assertSameRecord(first, save(first, "01", 2));
        Object second = record(0, -5, "hero", false, -1L);
        assertSameRecord(second, save(second, "01", 2));
        // The empty slot name is the slot "00".
        Object third = record(1, 7, "x", true, 7L);
        save(third, "", 2);
        assertSameRecord(third, call(gameClass("unnamed.StoredRect"), "loadRecord", "pro", "file", "00", null, 2));
    }

    @Test
    public void recordNotBelowTheVersionKeepsOnlyTheVersion() throws Exception {
        inPlay();
        Object loaded = save(record(3, 10, "t", true, 9L), "02", 3);
        assertEquals(Integer.valueOf(3), get(loaded, "version"));
        assertEquals(Integer.valueOf(0), get(loaded, "firstNumber"));
        assertNull(get(loaded, "firstText"));
    }
}
