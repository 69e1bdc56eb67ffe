package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One image cut into frames (a sprite sheet or a tile sheet).
 */
public final class Anim {
    /** The image holding every frame; null once released. */
    private Image image;

    /** Frame rectangles, four shorts each: x, y, width, height. */
    private short[] frames;

    /**
     * The game's transform codes (0 none, 1 rot90, 2 flip vertical, 3 rot270, 4 flip horizontal,
     * 5 rot180, 6 flip horizontal after rot90, 7 flip horizontal after rot270) as MIDP transforms.
     */
    private static final int[] TRANSFORMS = {Sprite.TRANS_NONE, Sprite.TRANS_ROT90,
        Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_ROT270, Sprite.TRANS_MIRROR, Sprite.TRANS_ROT180,
        Sprite.TRANS_MIRROR_ROT270, Sprite.TRANS_MIRROR_ROT90};

    /**
     * Constructor for the frame set.
     *
     * @param img The image, or null if it could not be loaded.
     * @param rects Frame rectangles (x, y, width, height per frame).
     */
    public Anim(Image img, short[] rects) {
        image = img;
        frames = rects;
    }

    /** Width of the untransformed frame. */
    public int getFrameWidth(int frame) {
        return frames[(frame << 2) + 2];
    }

    /** Height of the untransformed frame. */
    public int getFrameHeight(int frame) {
        return frames[(frame << 2) + 3];
    }

    /**
     * draw(Graphics, int, int, int, int, int)
     * Draws a frame, clipped to its own destination rectangle. The previous clip is restored
     * afterwards.
     *
     * @param g The graphics context to paint to.
     * @param frame The frame to draw.
     * @param x The x location of the anchor point.
     * @param y The y location of the anchor point.
     * @param anchor Graphics anchor of the transformed frame.
     * @param transform The game's transform code (0-7).
     */
    public void draw(Graphics g, int frame, int x, int y, int anchor, int transform) {
        if (image == null) {
            return;
        }
        int i = frame << 2;
        transform &= 7;
        int w = frames[i + 2], h = frames[i + 3];
        // Codes 1, 3, 6 and 7 swap the axes of the frame.
        if (transform == 1 || transform == 3 || transform >= 6) {
            w = frames[i + 3];
            h = frames[i + 2];
        }
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= w / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= w;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= h / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= h;
        }

        int clipX = g.getClipX(), clipY = g.getClipY();
        int clipW = g.getClipWidth(), clipH = g.getClipHeight();
        // Set absolutely: the caller's clip may be stale (see MapRenderer.renderTiles).
        g.setClip(x, y, w, h);
        g.drawRegion(image, frames[i], frames[i + 1], frames[i + 2], frames[i + 3],
                TRANSFORMS[transform], x, y, 20);
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /** Drops the image; the frame sizes stay readable. */
    public void release() {
        image = null;
    }

    /**
     * Re-derives this part from a base part. The delta (variant byte) has no art to select, so the
     * base image and frames are taken as they are.
     */
    public void applyFrom(Anim src, int delta) {
        image = src.image;
        frames = src.frames;
    }
}
