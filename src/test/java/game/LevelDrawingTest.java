package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Levels drawn and left: camera, image layers, scaled view, streaming, level exits. */
public class LevelDrawingTest extends WorldTestBase {

    static final int GROUND = 0x806040, HERO = 0x2040FF;

    static int camX() throws Exception {
        return ((Integer) getStatic("unnamed.Camera", "cameraX")).intValue();
    }

    /** The hero's place on the screen when screen() last drew it, and whether hit stun left him out (blinking). */
    static int hx, hy;
    static boolean blinkedOut;

    /** The world as GameState.drawScene paints it (play paused meanwhile): 320x240 RGB. */
    static int[] screen() throws Exception {
        pause();
        Image img = Image.createImage(320, 240);
        call(gameClass("game.GameState"), "drawScene", img.getGraphics());
        hx = x(player()) - camX();
        hy = y(player()) - ((Integer) getStatic("unnamed.Camera", "cameraY"));
        blinkedOut = getInt(player(), "hitStun") % 2 != 0;
        key(SOFT_RIGHT);
        waitState(4, 5000);
        int[] rgb = new int[320 * 240];
        img.getRGB(rgb, 0, 320, 0, 0, 320, 240);
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] &= 0xFFFFFF;
        }
        return rgb;
    }

    /** From the title: the camera eases after the walking hero, the image layers scroll, map and hero are drawn. */
    @Test
    public void walkingScrollsCameraAndLayers() throws Exception {
        freshGame();
        hold(RIGHT, () -> x(player()) > 400);
        short[] layers = (short[]) getStatic("unnamed.MapRenderer", "layerScroll");
        assertTrue("layers scroll against the camera", layers[0] < 0 && layers[1] < layers[0]);
        final int[] steps = {0, camX(), 0};
        hold(LEFT, () -> {
            int c = camX();
            if (c != steps[1]) {
                steps[0]++;
                steps[2] = Math.max(steps[2], Math.abs(c - steps[1]));
                steps[1] = c;
            }
            return x(player()) < 360 && steps[0] >= 3;
        });
        assertTrue("eased in steps of at most 30 px, was " + steps[2], steps[2] <= 30);
        ticks(15);
        int[] px = screen();
        while (blinkedOut) {
            px = screen();
        }
        boolean drawn = false; // a hit effect (16 px high) may cover part of the 32 px hero
        for (int dy = 2; dy < 32 && !drawn; dy++) {
            drawn = px[(hy - dy) * 320 + hx] == HERO;
        }
        assertTrue("the hero is drawn at its place", drawn);
        assertEquals(GROUND, px[230 * 320 + 10]);
    }

    /** Flags 2 and 4: the far background fills the screen at any scroll, the terrain follows the map. */
    @Test
    public void scaledViewFillsTheScreen() throws Exception {
        freshGame();
        int[][] places = {{1, 1700}, {3, 500}};
        for (int[] at : places) {
            enter(at[0], at[1], 224);
            ticks(15);
            int[] px = screen();
            for (int x = 0; x < 320; x += 8) {
                assertNotEquals("level " + at[0] + " column " + x, 0, px[100 * 320 + x]);
            }
            assertEquals(GROUND, px[230 * 320 + 10]);
        }
    }

    /** Actors come into the pool when their region meets the view and leave when it no longer does. */
    @Test
    public void streamingBringsActorsInAndOut() throws Exception {
        freshGame();
        assertTrue(find(601, 136) != null);
        hold(RIGHT, () -> find(601, 136) == null);
        assertTrue("gone only once the view has passed it", camX() > 180);
        hold(LEFT, () -> find(601, 136) != null);
        assertTrue(camX() < 250);
    }

    /** Flag 16 (level 1): monsters take the hero's level instead of their own 6; without it they keep theirs. */
    @Test
    public void monstersTakeTheHerosLevelUnderFlag16() throws Exception {
        freshGame();
        enter(1, 100, 224);
        assertTrue(waitUntil(() -> ((int[]) get(find(102, 300), "stats"))[19] == stats()[19], 3000));
        assertNotEquals(6, stats()[19]);
        enter(3, 100, 224);
        assertTrue(waitUntil(() -> ((int[]) get(find(100, 300), "stats"))[19] == 2, 3000));
    }

    /** A sprite drawn 20x10 with its anchor at 10, 2, mirrored or not. */
    static int[] sprite(Object animation, boolean mirror) throws Exception {
        Image img = Image.createImage(20, 10);
        call(animation, "drawFrame", img.getGraphics(), 0, 0, 10, 2, mirror);
        int[] rgb = new int[200];
        img.getRGB(rgb, 0, 20, 0, 0, 20, 10);
        return rgb;
    }

    /** Sprites of actors facing left flip about their anchor for every transform, the axis-swapping 1, 3, 6, 7 too. */
    @Test
    public void mirroredSpritesFlipEveryTransform() throws Exception {
        toTitle(); // the title draws no sprites: Loader.activeAnims is free here
        ticks(3); // no menu paint (which sets Loader.activeAnims) is still under way
        int r = 0xFFFF0000, g = 0xFF00FF00, b = 0xFF0000FF;
        Image image = Image.createRGBImage(new int[] {r, g, b, b, b, b, b, b}, 4, 2, false);
        Object anims = Array.newInstance(gameClass("unnamed.Anim"), 1);
        Array.set(anims, 0, gameClass("unnamed.Anim").getConstructor(Image.class, short[].class)
                .newInstance(image, new short[] {0, 0, 4, 2}));
        setStatic("unnamed.Loader", "activeAnims", anims);
        Object set = gameClass("unnamed.Loader").getDeclaredConstructor().newInstance();
        Object[][] fields = {{"frameEntries", new short[2]}, {"sequenceStarts", new short[1]}, {"spriteRefs", new int[1]},
            {"frameSpriteStarts", new short[1]}, {"frameSpriteCounts", new byte[] {1}}, {"frameSprites", new int[1]}};
        for (Object[] f : fields) {
            set.getClass().getField((String) f[0]).set(set, f[1]);
        }
        Object animation = gameClass("unnamed.Animation").getConstructor(set.getClass()).newInstance(set);
        for (int t : new int[] {1, 3, 6, 7}) {
            ((int[]) get(set, "frameSprites"))[0] = t << 28;
            int[] plain = sprite(animation, false), mirrored = sprite(animation, true);
            assertEquals("drawn once", 1, java.util.Arrays.stream(plain).filter(p -> p == r).count());
            for (int y = 0; y < 10; y++) {
                for (int k = 0; k < 10; k++) {
                    assertEquals("transform " + t + " at " + k + "," + y, plain[y * 20 + 10 + k], mirrored[y * 20 + 9 - k]);
                }
            }
        }
    }

    /** The exit columns at the map's end stop the hero and lead on: level 1 back to the map, at its node. */
    @Test
    public void exitLeadsToTheNextLevel() throws Exception {
        freshGame();
        enter(1, 1690, 224);
        hold(RIGHT, () -> level() == 2);
        assertTrue("at the level-1 node", waitUntil(() -> x(player()) == 130, 3000));
        assertEquals(90, y(player()));
    }
}
