package game;

import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Base of the tests: runs game.CMIDlet in a headless MicroEmulator (320x240, record stores in
 * memory) inside the test JVM, once per JVM (surefire forks one JVM per test class). The game's
 * classes are loaded by the emulator's MIDletClassLoader, so tests reach them only by reflection
 * through that loader, never directly.
 */
public abstract class EmulatorTest {

    /** MIDP key codes. */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    public interface Condition {
        boolean holds() throws Exception;
    }

    protected static MIDlet midlet;

    @BeforeClass
    public static void startEmulator() throws Exception {
        if (midlet != null) {
            return;
        }
        Thread t = new Thread(new Runnable() {
            public void run() {
                // Headless adds "--rms memory" itself: record stores start empty in every JVM.
                Headless.main(new String[] {"--quiet", "--resizableDevice", "320", "240", "game.CMIDlet"});
            }
        }, "emulator");
        t.setDaemon(true);
        t.start();
        if (!waitUntil(new Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() != null && MIDletBridge.getMIDletAccess() != null
                        && MIDletBridge.getMIDletAccess().getDisplayAccess() != null;
            }
        }, 60000)) {
            throw new IllegalStateException("the MIDlet did not start");
        }
        midlet = MIDletBridge.getCurrentMIDlet();
    }

    protected static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    protected static void press(int keyCode) {
        display().keyPressed(keyCode);
    }

    protected static void release(int keyCode) {
        display().keyReleased(keyCode);
    }

    /** Press and release at once: still seen as a press by the next game tick. */
    protected static void key(int keyCode) {
        press(keyCode);
        release(keyCode);
    }

    protected static void tap(int x, int y) {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
    }

    protected static Class<?> gameClass(String name) throws ClassNotFoundException {
        return Class.forName(name, true, midlet.getClass().getClassLoader());
    }

    private static Field field(String className, String name) throws Exception {
        Field f = gameClass(className).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    protected static Object getStatic(String className, String name) throws Exception {
        return field(className, name).get(null);
    }

    protected static void setStatic(String className, String name, Object value) throws Exception {
        field(className, name).set(null, value);
    }

    /** Polls every 20 ms; true once the condition holds, false after timeoutMs. */
    protected static boolean waitUntil(Condition c, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            if (c.holds()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }

    /** The game's state (GameState.state). */
    protected static int state() throws Exception {
        return ((Integer) getStatic("game.GameState", "state")).intValue();
    }

    protected static void waitState(final int s, long timeoutMs) throws Exception {
        if (!waitUntil(new Condition() {
            public boolean holds() throws Exception {
                return state() == s;
            }
        }, timeoutMs)) {
            throw new AssertionError("state " + s + " not reached, state is " + state() + ", shown " + display().getCurrent()
                    + ", pending level " + getStatic("game.GameState", "pendingLevel") + ", hp " + stats()[0]);
        }
    }

    /** From the title: the first row starts a new game; returns once play (state 4) runs. */
    protected static void newGame() throws Exception {
        waitState(2, 60000);
        key(FIRE);
        waitState(4, 20000);
        ticks(3);
    }

    /** Waits about n game ticks (70 ms each). */
    protected static void ticks(int n) throws Exception {
        Thread.sleep(70L * n);
    }

    protected static Object player() throws Exception {
        return getStatic("game.GameState", "player");
    }

    /** A field of a game object, looked up through its superclasses. */
    protected static Object get(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look further up
            }
        }
        throw new NoSuchFieldException(name);
    }

    protected static int getInt(Object o, String name) throws Exception {
        return ((Number) get(o, name)).intValue();
    }

    protected static int[] stats() throws Exception {
        return (int[]) get(player(), "stats");
    }

    /** Calls a static or instance method of the game by name (the first with that name and arity). */
    protected static Object call(Object target, String name, Object... args) throws Exception {
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            for (java.lang.reflect.Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    return m.invoke(target instanceof Class ? null : target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * Puts the hero at x, y of a level (-1, -1: its start) through GameState.enterLevel, with the
     * canvas hidden meanwhile, so that no tick or paint of the game thread meets a half-built level.
     */
    protected static void enterLevel(int level, int x, int y) throws Exception {
        final javax.microedition.lcdui.Display display = javax.microedition.lcdui.Display.getDisplay(midlet);
        javax.microedition.lcdui.Displayable canvas = display.getCurrent();
        display.setCurrent(new javax.microedition.lcdui.Form(""));
        waitUntil(new Condition() {
            public boolean holds() {
                return display.getCurrent() instanceof javax.microedition.lcdui.Form;
            }
        }, 3000);
        ticks(3);
        call(gameClass("game.GameState"), "enterLevel", level, x, y);
        display.setCurrent(canvas);
        waitUntil(new Condition() {
            public boolean holds() {
                return !(display.getCurrent() instanceof javax.microedition.lcdui.Form);
            }
        }, 3000);
    }
}
