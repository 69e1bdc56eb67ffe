/*
 * MIDlet entry point: the first start builds one shared GameState screen and each start shows it,
 * pausing during state 4 switches to state 7, and destroy clears both static references.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CMIDlet extends MIDlet {

    public static GameState screen;
    public static CMIDlet midlet;


    public CMIDlet() {
        midlet = this;
    }

    public void startApp() {
        if (screen == null) {
            screen = new GameState();
        }

        Display.getDisplay(midlet).setCurrent(screen);
    }


    public void pauseApp() {
        if (GameState.state == 4) {
            GameState.setState(7);
        }
    }


    public void destroyApp(boolean unconditional) {
        midlet.notifyDestroyed();
        midlet = null;
        screen = null;
    }
}
