/*
 * Opens the quest log from play and checks the cursor, scroll and tab values EquipScreen keeps,
 * and the rows of questList it builds, against the quest texts of QuestData.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The right soft key in play opens the quest log (screen 11): the open quests scroll in a
 * four-row window, the right key shows the finished ones, back returns to play.
 */
public class QuestLogTest extends MenuTestBase {

    private static String[][] rows() throws Exception {
        return (String[][]) getStatic("game.EquipScreen", "questList");
    }

    @Test
    public void openAndFinishedQuestsScroll() throws Exception {
        newGame();
        k(SOFT_RIGHT);
        assertEquals(6, state());
        assertEquals("quest log", 11, screen());
        String[] texts = (String[]) getStatic("unnamed.QuestData", "questTexts");
        // Five open quests in a four-row window allow a scroll offset of only 0 or 1.
        assertEquals("open quests 1 to 4 and 15", 5, rows().length);
        assertTrue(rows()[0][0].startsWith(texts[2]));
        assertEquals(texts[3], rows()[0][1]);

        for (int i = 0; i < 3; i++) {
            k(DOWN);
        }
        assertEquals("cursor on the window's last row", 3, menu("questCursor"));
        assertEquals(0, menu("questScroll"));
        // Three DOWNs put the cursor on row 3; this fourth moves the window instead, from offset 0
        // to 1.
        k(DOWN);
        assertEquals("the window scrolls", 1, menu("questScroll"));
        k(DOWN);
        assertEquals("no scrolling past the last quest", 1, menu("questScroll"));
        // Three UPs bring the cursor back from row 3 to row 0, and the fourth scrolls the window
        // back to offset 0.
        k(UP);
        k(UP);
        k(UP);
        k(UP);
        assertEquals("back up to the top", 0, menu("questScroll"));

        k(RIGHT);
        assertEquals("finished tab", 1, menu("questTab"));
        assertEquals("quest 0 is finished", 1, rows().length);
        assertTrue(rows()[0][0].startsWith(texts[0]));
        k(LEFT);
        assertEquals(5, rows().length);

        k(SOFT_RIGHT);
        assertEquals("back to play", 4, state());
    }
}
