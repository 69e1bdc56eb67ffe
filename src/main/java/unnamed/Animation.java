package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A sprite animator placed at a position: world pixels for actors and effects, screen pixels for
 * menu sprites.
 */
public class Animation extends SpriteAnimator {
    /** The position the sprite is drawn at. */
    private int x, y;

    /** Constructor for an animator of the given sprite set (which may be null). */
    public Animation(Loader loader) {
        super(loader);
    }

    /** Constructor for an animator placed at a position. */
    public Animation(Loader loader, int x, int y) {
        super(loader);
        setPosition(x, y);
    }

    /** Constructor for an animator placed at a position, playing the given sequence. */
    public Animation(Loader loader, int x, int y, int action) {
        this(loader, x, y);
        if (loader != null) {
            play(action);
        }
    }

    /** Sets the position. */
    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /** Sets the x position. */
    public void setX(int x) {
        this.x = x;
    }

    /** Sets the y position. */
    public void setY(int y) {
        this.y = y;
    }

    /**
     * Plays the sequence only when it differs from the current one, so calling it every frame
     * does not restart the sequence.
     */
    public void setAction(int action) {
        if (action != sequence) {
            play(action);
        }
    }

    /**
     * Sets the extra time added to each frame. SpriteAnimator clears it at every frame change, so
     * it is set again before each advance.
     */
    public void setSpeed(int speed) {
        timerCarry = speed;
    }

    /**
     * draw(Graphics, short[])
     * Draws the current frame at the world position, relative to the camera, mirrored when the
     * direction is -1.
     *
     * @param overrides Per-part overrides, or null for the defaults.
     */
    public void draw(Graphics g, short[] overrides) {
        if (level == null) {
            return;
        }
        drawWithOffsets(g, sequence, frameIndex, x - Camera.cameraX, y - Camera.cameraY,
                getDirection() == -1, overrides);
    }

    /**
     * draw(Graphics, int, short[])
     * Draws a sequence at the screen position from a separate play state, then advances that
     * state.
     *
     * @param seq The sequence to draw.
     * @param slot The play state: frame, then timer.
     */
    public void draw(Graphics g, int seq, short[] slot) {
        drawFrame(g, seq, slot[0], x, y, false);
        advanceSlot(seq, slot);
    }

    /** Draws one frame group at the screen position. */
    public void drawFrame(Graphics g, int group) {
        drawSprites(g, group, x, y, false);
    }

    /** Lets go of the sprite set; the set itself is shared and stays loaded. */
    public void release() {
        level = null;
    }
}
