package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Each kind of /bin/ file is read through its reader while the game loads and plays. */
public class DataFilesTest extends EmulatorTest {

    @Test
    public void everyKindOfDataFileIsReadByItsReader() throws Exception {
        waitState(2, 60000);
        // uiform_1.bin: the layout groups EquipScreen draws (UiLayout).
        short[][][] layouts = (short[][][]) getStatic("unnamed.UiLayout", "layouts");
        assertTrue("layout groups", layouts.length >= 14 && layouts[13].length > 1);
        // uires_1.bin: the menu sprite set in UiLayout's first slot (Loader.load).
        Object[] screens = (Object[]) getStatic("unnamed.UiLayout", "screens");
        assertTrue("menu sequences", getInt(screens[0], "animationCount") > 0);
        // actors.bin: the hero's sprite set and the images of the actor bank.
        Object[] sets = (Object[]) getStatic("unnamed.GameData", "animTable");
        assertTrue("hero sequences", ((byte[]) get(sets[0], "frameCounts")).length > 30);
        assertNotNull("actor image", ((Object[]) getStatic("unnamed.GameData", "actorAnims"))[0]);
        // PNGs through GameUtil.loadImage: dialog corners and damage digits.
        assertNotNull(((Object[]) getStatic("game.GameState", "borderImages"))[3]);
        assertNotNull(((Object[]) getStatic("game.GameState", "numImages"))[1]);
        // map<level>.bin: a level's tiles and collision cells (MapReader), with its tile sheet.
        newGame();
        Object reader = get(getStatic("game.GameState", "map"), "tileset");
        assertEquals(getInt(reader, "columns") * 16, getInt(reader, "pixelWidth"));
        assertEquals(getInt(reader, "columns") * getInt(reader, "rows"), ((byte[]) get(reader, "data")).length);
        assertNotNull(((Object[]) getStatic("unnamed.MapReader", "tileImages"))[0]);
    }
}
