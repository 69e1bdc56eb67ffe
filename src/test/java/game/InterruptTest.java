package game;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * pauseApp, and the game hidden by another screen (hideNotify), during play move to
 * state 7, which a key (not the return of the screen) leaves for play again. Outside play they change nothing.
 */
public class InterruptTest extends EmulatorTest {

    @Test
    public void pauseAppAndHiddenCanvasPausePlayUntilAKey() throws Exception {
        waitState(2, 60000);
        MIDletBridge.getMIDletAccess().pauseApp();
        assertEquals("the title was paused", 2, state());
        newGame();

        MIDletBridge.getMIDletAccess().pauseApp();
        waitState(7, 2000);
        MIDletBridge.getMIDletAccess().startApp();
        ticks(5);
        assertEquals("play went on by itself", 7, state());
        key(RIGHT);
        waitState(4, 2000);

        // Another screen (an incoming call, say) hides the game.
        final Display display = Display.getDisplay(midlet);
        final Object game = display.getCurrent();
        display.setCurrent(new Form("call"));
        waitState(7, 2000);
        display.setCurrent((Displayable) game);
        ticks(5);
        assertEquals("play went on by itself", 7, state());
        key(FIRE);
        waitState(4, 2000);
    }
}
