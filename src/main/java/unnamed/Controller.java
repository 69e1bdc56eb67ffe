package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Play-screen controls that actors and events drive: the input lock and mode set by event
 * actors, the screen shake, and the boss health bar drawn over the 320x240 play screen.
 * GameState calls update() once a play tick (about 70 ms), drawHud() when it paints the play
 * screen and reset() for a new level or game.
 */
public final class Controller {
    private static final int TICK_MS = 70;

    public static boolean running;
    /** Touch controls in use: actors move at speed 1 (Actor.getMoveSpeed). */
    public static boolean touchMode;
    /** Set by an event: the player's keys are ignored. */
    public static boolean locked;
    /** Mode chosen by an event actor (0, 1 or 2). */
    public static int mode;
    /** Screen offset of the shake in this tick, px. */
    public static int shakeX, shakeY;

    private static int shakeStrength;
    private static int shakeTicks;
    private static boolean bossShown;
    private static int bossMax;
    private static int bossHealth;

    public static void setLocked(boolean on) {
        locked = on;
    }

    public static void setMode(int m) {
        mode = m;
    }

    /** Shakes the screen by strength px for durationMs. */
    public static void shake(int strength, int durationMs) {
        shakeStrength = strength;
        shakeTicks = (durationMs + TICK_MS - 1) / TICK_MS;
    }

    public static void showBossHealth(int max) {
        bossShown = true;
        bossMax = max;
        bossHealth = max;
    }

    public static void updateBossHealth(int cur) {
        bossHealth = cur;
    }

    /** Sent with (0, 14) when a boss's first death animation has ended: the boss bar goes. */
    public static void signal(int a, int b) {
        bossShown = false;
    }

    public static void update() {
        if (shakeTicks > 0) {
            --shakeTicks;
            shakeY = (shakeTicks & 1) == 0 ? shakeStrength : -shakeStrength;
            shakeX = -shakeY;
        } else {
            shakeX = 0;
            shakeY = 0;
        }
    }

    public static void drawHud(Graphics g) {
        if (!bossShown || bossMax <= 0) {
            return;
        }
        g.setColor(0xFFFFFF);
        g.drawRect(59, 227, 201, 7);
        g.setColor(0x202020);
        g.fillRect(60, 228, 200, 6);
        g.setColor(0xC00000);
        g.fillRect(60, 228, 200 * Math.max(0, Math.min(bossHealth, bossMax)) / bossMax, 6);
    }

    public static void reset() {
        locked = false;
        mode = 0;
        shakeTicks = 0;
        shakeX = 0;
        shakeY = 0;
        bossShown = false;
    }
}
