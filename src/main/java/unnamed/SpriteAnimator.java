package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Handles the animation for a sprite. Also stores information on its current
 * sprite frame, and about certain key points on the animation, such as the
 * bounding box edges.
 */
public abstract class SpriteAnimator {
    /** Loaded data that includes the sprite data to use for this animator. */
    public Loader level;

    /** Current sequence. */
    public int sequence;

    /** Current frame in the sequence. */
    public int frameIndex;

    /** Time elapsed on the current frame. */
    public int frameTimer;

    /** Extra time added to the duration of the current frame. */
    public int timerCarry;

    /**
     * Direction the sprite is facing in. -1 mirrors the coordinates.
     */
    private int direction;

    /**
     * Key points of the current frame:
     *
     * 0-3: Edges of the first box.
     * 4-7: Edges of the second box.
     * 8, 9: Copies of edges 2 and 0 of the first box.
     * 10: Midpoint of edges 0 and 2 of the first box.
     * 11: Midpoint of edges 1 and 3 of the first box.
     *
     * Values 0, 2, 4, 6 and 8 to 10 are taken negated (with 0/2 and 4/6
     * swapped) when the direction is -1.
     */
    public short[] coords = new short[12];

    // SpriteAnimator flags.
    /**
     * When this is set, the timer of a freshly played sequence is set to -1,
     * and the timer is not incremented when calling advance().
     */
    private static final int FLAG_WAIT_FOR_PROCESS = 1;

    /**
     * When this is set, the sequence is played backwards, starting from its
     * last frame.
     */
    private static final int FLAG_REVERSE = 2;

    /** Set when the sequence reaches its end, or when advancing while waiting. */
    private static final int FLAG_WAS_PROCESSED = 4;

    /**
     * When this is set, the animation will end on the last frame (without
     * repeating).
     */
    private static final int FLAG_DONT_REPEAT = 8;

    /**
     * Bit set of the FLAG_ values above; reset() clears all four (mask 15).
     */
    private int flags;

    // Scratch arrays for loadFrameData().
    private static short[] scratchA = new short[4];
    /**
     * Both scratch arrays are shared by every animator, so the array loadFrameData() returns is
     * overwritten by the next call for the same box type and must be read before then.
     */
    private static short[] scratchB = new short[4];

    /**
     * When set, each advance adds 1 to the frame timer instead of 3, so frames last three times as
     * many advances.
     */
    public static boolean turbo;

    /**
     * Constructor for the animator. Also stores a reference to the loaded data
     * that holds the animations.
     */
    public SpriteAnimator(Loader loader) {
        level = loader;
    }

    /** Adds certain animation flags. */
    public final void addFlags(int mask) {
        flags |= mask;
    }

    /**
     * hasFlags(int)
     * Reports if a certain flag is set or not.
     */
    public final boolean hasFlags(int mask) {
        // True only when every bit in the mask is set, so a multi-bit mask does not test for "any
        // of".
        return (flags & mask) == mask;
    }

    /** Removes certain animation flags. */
    public final void clearFlags(int mask) {
        flags &= ~mask;
    }

    /**
     * reset()
     * Resets certain data about the animation.
     */
    public final void reset() {
        // Mask 15 covers all four flags, including REVERSE and DONT_REPEAT, so callers must set
        // playback mode again after a reset.
        clearFlags(15);
        frameTimer = 0;
        frameIndex = 0;
        timerCarry = 0;
        // Direction 0 is not -1, so coordinates are taken unmirrored until setDirection(-1) is
        // called.
        direction = 0;
    }

    /**
     * start(int, int, int)
     * Fresh starts the supplied sequence.
     *
     * @param sequenceID The animation sequence to start.
     * @param startFrame The frame to start the sequence on.
     * @param unused Not used.
     */
    public final void start(int sequenceID, int startFrame, int unused) {
        // Must be set before play() so that play() sets the timer to -1 rather than 0.
        addFlags(FLAG_WAIT_FOR_PROCESS);
        play(sequenceID);
        // Set after play(), so it overrides play()'s choice of first or last frame; the
        // coordinates play() computed still belong to that earlier frame.
        frameIndex = startFrame;
    }

    /**
     * play(int)
     * Sets the animation sequence to the one supplied.
     *
     * @param sequenceID The sequence to set to.
     * @return A boolean indicating whether the sequence was successfully changed.
     */
    public final boolean play(int sequenceID) {
        // A negative ID leaves sequence, frame, timer and flags untouched.
        if (sequenceID < 0) {
            return false;
        }

        sequence = sequenceID;
        if (hasFlags(FLAG_REVERSE)) {
            // Frame counts here are used without the & 0xFF mask that advance() applies.
            frameIndex = level.frameCounts[sequence] - 1;
        } else {
            frameIndex = 0;
        }

        if (hasFlags(FLAG_WAIT_FOR_PROCESS)) {
            frameTimer = -1;
        } else {
            frameTimer = 0;
        }

        // Cleared so the end of the new sequence can be detected afresh.
        clearFlags(FLAG_WAS_PROCESSED);
        updateCoords();

        return true;
    }

    /** Updates the animation coordinates and bounding boxes. */
    private void updateCoords() {
        // Both calls must finish before either array is reused; they write different scratch
        // arrays, so neither overwrites the other.
        short[] firstBox = loadFrameData((byte) 1, sequence, frameIndex);
        short[] secondBox = loadFrameData((byte) 2, sequence, frameIndex);

        setCoord(1, firstBox[1]);
        setCoord(3, firstBox[3]);
        setCoord(5, secondBox[1]);
        setCoord(7, secondBox[3]);
        // Vertical centre, with arithmetic shift; e.g. edges -10 and 5 give -3 (floor of -2.5).
        setCoord(11, (firstBox[1] + firstBox[3]) >> 1);

        // When mirrored, the horizontal edges swap and negate so left stays less than right: edges
        // 0=-4 and 2=10 become 0=-10 and 2=4.
        if (direction == -1) {
            setCoord(0, -firstBox[2]);
            setCoord(2, -firstBox[0]);
            setCoord(4, -secondBox[2]);
            setCoord(6, -secondBox[0]);
            setCoord(8, -firstBox[2]);
            setCoord(9, -firstBox[0]);
            // The midpoint is computed before negation, so with edges 0=-4, 2=9 it is -(5>>1) = -2
            // rather than the floor of the mirrored midpoint.
            setCoord(10, -((firstBox[2] + firstBox[0]) >> 1));
            return;
        }
        setCoord(0, firstBox[0]);
        setCoord(2, firstBox[2]);
        setCoord(4, secondBox[0]);
        setCoord(6, secondBox[2]);
        setCoord(8, firstBox[2]);
        setCoord(9, firstBox[0]);
        setCoord(10, (firstBox[2] + firstBox[0]) >> 1);
    }

    /**
     * Sets one of the coordinate values.
     *
     * @param index The index of the coordinate.
     * @param value The value to be stored.
     */
    public final void setCoord(int index, int value) {
        // Values are narrowed to 16 bits; anything beyond the short range wraps.
        coords[index] = (short) value;
    }

    /** Sets the direction of the animator. -1 mirrors the coordinates. */
    public final void setDirection(int newDirection) {
        direction = newDirection;
    }

    /** Retrieves the direction of the sprite. */
    public final int getDirection() {
        return direction;
    }

    /**
     * getFrameCount(int)
     * Reports the total number of frames in a sequence.
     *
     * @param sequenceID Ptr to the sprite sequence.
     * @return The number of frames in the supplied sequence.
     */
    public final int getFrameCount(int sequenceID) {
        return level.frameCounts[sequenceID];
    }

    /**
     * loadFrameData(byte, int, int)
     * Copies one of the two boxes of a sequence frame into a scratch array
     * and returns it.
     *
     * @param boxType 1 for the first box, 2 for the second.
     * @param sequenceID Sequence the sprite is on.
     * @param frameID Frame to retrieve.
     * @return The box data, or null for an unknown type.
     */
    private short[] loadFrameData(byte boxType, int sequenceID, int frameID) {
        // Read the group index.
        int groupID = level.frameEntries[level.sequenceStarts[sequenceID] + (frameID << 1)] & 0x3FF;

        switch (boxType) {
            case 1: {
                // Each group has two bytes in frameBoxes (first and second box), each an unsigned
                // index of a 4-short record; e.g. index 3 starts at short 12.
                int offset = (level.frameBoxes[groupID << 1] & 0xFF) << 2;
                System.arraycopy(level.primaryBoxData, offset, scratchB, 0, 4);
                return scratchB;
            }
            case 2: {
                int offset = (level.frameBoxes[(groupID << 1) + 1] & 0xFF) << 2;
                System.arraycopy(level.secondaryBoxData, offset, scratchA, 0, 4);
                return scratchA;
            }
            default: {
                return null;
            }
        }
    }

    /**
     * getFrameBytes()
     * Retrieves the first four info bytes of the current sequence.
     *
     * @return A new array holding the four bytes.
     */
    public final byte[] getFrameBytes() {
        // Sequence info records are 5 bytes apart; only the first 4 of the record are copied.
        byte[] sequenceInfo = level.sequenceInfo;
        int infoOffset = level.sequenceInfoIndex[sequence] * 5;
        byte[] frame = new byte[4];
        System.arraycopy(sequenceInfo, infoOffset, frame, 0, frame.length);
        return frame;
    }

    /**
     * drawWithOffsets(javax.microedition.lcdui.Graphics, int, int, int, int,
     * boolean, short[])
     * Selects the parts to use for each sprite part, then draws the frame.
     *
     * @param g The graphics context to paint to.
     * @param sequence The sprite's sequence.
     * @param frameIndex The sprite's frame.
     * @param x The x location to paint at.
     * @param y The y location to paint at.
     * @param mirrored Draw mirrored?
     * @param overrideFrames Per-part alternative index (high byte) and value
     *            (low byte); the defaults are used when null.
     */
    public final void drawWithOffsets(Graphics g, int sequence, int frameIndex, int x, int y,
            boolean mirrored, short[] overrideFrames) {
        short[] overrides = overrideFrames == null ? level.defaultOverrides : overrideFrames;

        // Copy changes into the modified values and switch to them.
        for (int i = 0; i < level.partCount; ++i) {
            // High byte selects the alternative (0 means the base part, n means altParts[i][n-1]);
            // the low byte is passed to applyFrom as an unsigned value.
            int altIndex = overrides[i] >> 8 & 0xFF,
                    delta = overrides[i] & 0xFF;
            level.activeParts[i] = altIndex == 0 ? level.baseParts[i]
                    : level.altParts[i][altIndex - 1];
            level.partSprites[level.activeParts[i]]
                    .applyFrom(level.partSprites[level.baseParts[i]], delta);
        }

        // Overrides are written into the shared loader state and not undone, so they stay in
        // effect for later draws.
        drawFrame(g, sequence, frameIndex, x, y, mirrored);
    }

    /**
     * drawFrame(javax.microedition.lcdui.Graphics, int, int, int, int, boolean)
     * Renders the sprite to the screen, relative to the supplied coordinate, and
     * direction that the sprite is facing.
     *
     * @param g The graphics context to paint to.
     * @param sequence The sprite's sequence.
     * @param frameIndex The sprite's frame.
     * @param x The x location to paint at.
     * @param y The y location to paint to.
     * @param mirror Draw mirrored?
     */
    public final void drawFrame(Graphics g, int sequence, int frameIndex, int x, int y, boolean mirror) {
        // Get the sequence frame data.
        int frameID = level.frameEntries[level.sequenceStarts[sequence] + (frameIndex << 1)] & 0x3FF;

        // Iterate the frame's sub-sprites.
        for (int i = 0; i < level.frameSpriteCounts[frameID]; ++i) {
            // Each frame owns a contiguous run of sub-sprite records.
            int subSpriteID = level.frameSpriteStarts[frameID] + i;
            // Packed record: bits 18-27 sprite reference, 9-17 dx, 0-8 dy, 28-30 transform.
            int animationID = level.frameSprites[subSpriteID] >> 18 & 1023;
            int dx = level.frameSprites[subSpriteID] >> 9 & 511;
            int dy = level.frameSprites[subSpriteID] & 511;
            int transform = level.frameSprites[subSpriteID] >> 28 & 7;

            if ((dx & 0x100) != 0) {
                // dx and dy are 9-bit two's-complement; bit 8 set sign-extends, e.g. 0x1FF becomes
                // -1.
                dx |= 0xFFFFFE00;
            }

            if ((dy & 0x100) != 0) {
                dy |= 0xFFFFFE00;
            }

            int animationIndex = level.spriteRefs[animationID] >> 16 & 0xFFFF;
            int frame = level.spriteRefs[animationID] & 0xFFFF;
            Anim am = level.getAnim(animationIndex);
            if (am == null) {
                // A sub-sprite whose image is not loaded is skipped rather than drawn.
                continue;
            }

            if (mirror) {
                switch (transform) {
                    // Each transform is paired with its horizontally flipped counterpart.
                    case 0: transform = 4; break;
                    case 4: transform = 0; break;
                    case 2: transform = 5; break;
                    case 5: transform = 2; break;
                    case 1: transform = 6; break;
                    case 3: transform = 7; break;
                    case 6: transform = 1; break;
                    case 7: transform = 3;
                }

                if (transform == 1 || transform == 3 || transform >= 6) {
                    // Transforms 1, 3, 6 and 7 swap the image's axes, so its on-screen width is the
                    // frame height; the offset is mirrored about x so the right edge lands at -dx.
                    dx = -dx - am.getFrameHeight(frame);
                } else {
                    dx = -dx - am.getFrameWidth(frame);
                }
            }

            // Anchor 20 is top|left in Graphics constants.
            am.draw(g, frame, x + dx, y + dy, 20, transform);
        }
    }

    /**
     * hasCollision(int, int)
     * Indicates whether the frame's extra data word is non-zero.
     *
     * @param sequenceID The current sequence.
     * @param frameID The current frame.
     * @return Whether the extra data word is set.
     */
    public final boolean hasCollision(int sequenceID, int frameID) {
        // The second short of each two-short frame entry is the extra data word; the first holds
        // group index and duration.
        return level.frameEntries[level.sequenceStarts[sequenceID] + ((frameID << 1) + 1)] != 0;
    }

    /**
     * getSlotA(int, int)
     * Reports bits 0-3 of the frame's extra data word.
     *
     * @param sequenceID The current sequence.
     * @param frameID The current frame.
     * @return The value of slot A.
     */
    public final int getSlotA(int sequenceID, int frameID) {
        return level.frameEntries[level.sequenceStarts[sequenceID] + ((frameID << 1) + 1)] & 0xF;
    }

    /**
     * getSlotB(int, int)
     * Reports bits 4-7 of the frame's extra data word.
     *
     * @param sequenceID The current sequence.
     * @param frameID The current frame.
     * @return The value of slot B.
     */
    public final int getSlotB(int sequenceID, int frameID) {
        return (level.frameEntries[level.sequenceStarts[sequenceID] + ((frameID << 1) + 1)]
                & 0xF0) >> 4;
    }

    /**
     * getSlotC(int, int)
     * Reports bits 8-11 of the frame's extra data word.
     *
     * @param sequenceID The current sequence.
     * @param frameID The current frame.
     * @return The value of slot C.
     */
    public final int getSlotC(int sequenceID, int frameID) {
        return (level.frameEntries[level.sequenceStarts[sequenceID] + ((frameID << 1) + 1)]
                & 0xF00) >> 8;
    }

    /**
     * getSlotD(int, int)
     * Reports bits 12-15 of the frame's extra data word.
     *
     * @param sequenceID The current sequence.
     * @param frameID The current frame.
     * @return The value of slot D.
     */
    public final int getSlotD(int sequenceID, int frameID) {
        return (level.frameEntries[level.sequenceStarts[sequenceID] + ((frameID << 1) + 1)]
                & 0xF000) >> 12;
    }

    /** Gets the timer step added on each advance. */
    public static int getStepSize() {
        return turbo ? 1 : 3;
    }

    /**
     * advance()
     * Iterates the animation frame.
     */
    public final void advance() {
        if (sequence < 0) {
            return;
        }

        if (!hasFlags(FLAG_REVERSE)) {
            if (!hasFlags(FLAG_WAIT_FOR_PROCESS)) {
                // While waiting, the timer stays put (it starts at -1) and the frame only changes
                // if the duration check passes.
                frameTimer += getStepSize();
            } else {
                addFlags(FLAG_WAS_PROCESSED);
            }

            short sequenceStart = level.sequenceStarts[sequence];

            try {
                // The frame duration is stored in bits 10-14 of the frame
                // entry and is scaled by 3.
                if (frameTimer < ((level.frameEntries[
                        sequenceStart + (frameIndex << 1)] >> 10 & 0x1F) +
                        timerCarry) * 3) {
                    // Duration is (5-bit field + timerCarry) * 3 timer units; e.g. field 4, carry
                    // 0, step 3 ends the frame after 4 advances, or 12 in turbo.
                    return;
                }
                timerCarry = 0;
            } catch (Exception ex) {
                // On an out-of-range index the exception is printed and the frame is advanced
                // anyway.
                ex.printStackTrace();
            }

            frameTimer = 0;
            ++frameIndex;

            // The frame count is treated as unsigned 8-bit here.
            if (frameIndex < (level.frameCounts[sequence] & 0xFF)) {
                updateCoords();
                return;
            }

            addFlags(FLAG_WAS_PROCESSED);
            if (hasFlags(FLAG_DONT_REPEAT)) {
                // Stops on the last frame; WAS_PROCESSED stays set so the caller can see the end.
                --frameIndex;
                return;
            }

            frameIndex = 0;
            updateCoords();
            return;
        }

        if (!hasFlags(FLAG_WAIT_FOR_PROCESS)) {
            frameTimer += getStepSize();
        } else {
            addFlags(FLAG_WAS_PROCESSED);
        }

        short sequenceStart = level.sequenceStarts[sequence];

        try {
            // Advance frame.
            if (frameTimer < ((level.frameEntries[
                    sequenceStart + (frameIndex << 1)] >> 10 & 0x1F) +
                    timerCarry) * 3) {
                return;
            }
            timerCarry = 0;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        frameTimer = 0;
        --frameIndex;

        if (frameIndex >= 0) {
            updateCoords();
            return;
        }

        addFlags(FLAG_WAS_PROCESSED);

        if (hasFlags(FLAG_DONT_REPEAT)) {
            // Stops on frame 0 when playing backwards without repeat.
            ++frameIndex;
            return;
        }

        frameIndex = level.frameCounts[sequence] - 1;
        updateCoords();
    }

    /**
     * advanceSlot(int, short[])
     * Iterates an animation slot. Acts on the specified slot, not the current.
     *
     * @param sequenceID The sequence to increment the slot for.
     * @param slot Data describing the slot to update (index 0: frame index,
     *            index 1: frame timer).
     */
    public final void advanceSlot(int sequenceID, short[] slot) {
        if (sequenceID < 0) {
            return;
        }

        // Same stepping as advance(), but the frame and timer are in the slot array; timerCarry
        // and flags are still shared with the animator.
        if (!hasFlags(FLAG_REVERSE)) {
            if (!hasFlags(FLAG_WAIT_FOR_PROCESS)) {
                slot[1] += getStepSize();
            } else {
                addFlags(FLAG_WAS_PROCESSED);
            }

            short sequenceStart = level.sequenceStarts[sequenceID];

            try {
                if (slot[1] < ((level.frameEntries[sequenceStart +
                        (slot[0] << 1)] >> 10 & 0x1F) + timerCarry) * 3) {
                    return;
                }
                timerCarry = 0;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            slot[1] = 0;
            slot[0] = (short) (slot[0] + 1);

            if (slot[0] < (level.frameCounts[sequenceID] & 0xFF)) {
                // Coordinates follow the animator's own sequence and frame, not this slot.
                updateCoords();
                return;
            }

            addFlags(FLAG_WAS_PROCESSED);

            if (hasFlags(FLAG_DONT_REPEAT)) {
                slot[0] = (short) (slot[0] - 1);
                return;
            }

            slot[0] = 0;
            updateCoords();
            return;
        }

        if (!hasFlags(FLAG_WAIT_FOR_PROCESS)) {
            slot[1] += getStepSize();
        } else {
            addFlags(FLAG_WAS_PROCESSED);
        }

        short sequenceStart = level.sequenceStarts[sequenceID];

        try {
            if (slot[1] < ((level.frameEntries[sequenceStart +
                    (slot[0] << 1)] >> 10 & 0x1F) + timerCarry) * 3) {
                return;
            }
            timerCarry = 0;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        slot[1] = 0;
        slot[0] = (short) (slot[0] - 1);

        if (slot[0] >= 0) {
            updateCoords();
            return;
        }

        addFlags(FLAG_WAS_PROCESSED);

        if (hasFlags(FLAG_DONT_REPEAT)) {
            slot[0] = (short) (slot[0] + 1);
            return;
        }

        slot[0] = (short) (level.frameCounts[sequenceID] - 1);
        updateCoords();
    }

    /**
     * drawSprites(Graphics, int, int, int, boolean)
     * Draws the sprites of the specified frame group.
     *
     * @param g The graphics context to paint to.
     * @param sequence The frame group to paint.
     * @param x The x location to paint at.
     * @param y The y location.
     * @param mirror Draw mirrored?
     */
    public final void drawSprites(Graphics g, int sequence, int x, int y, boolean mirror) {
        for (int i = 0; i < level.frameSpriteCounts[sequence]; ++i) {
            int spriteID = level.frameSpriteStarts[sequence] + i;
            int detailID = level.frameSprites[spriteID] >> 18 & 0x3FF;
            int dx = level.frameSprites[spriteID] >> 9 & 0x1FF;
            int dy = level.frameSprites[spriteID] & 0x1FF;
            int transform = level.frameSprites[spriteID] >> 28 & 7;

            if ((dx & 0x100) != 0) {
                dx |= 0xFFFFFE00;
            }

            if ((dy & 0x100) != 0) {
                dy |= 0xFFFFFE00;
            }

            int animID = level.spriteRefs[detailID] >> 16 & 0xFFFF;
            int frameID = level.spriteRefs[detailID] & 0xFFFF;
            Anim am = level.getAnim(animID);
            if (am == null) {
                continue;
            }

            if (mirror) {
                switch (transform) {
                    case 0: transform = 4; break;
                    case 4: transform = 0; break;
                    case 2: transform = 5; break;
                    case 5: transform = 2; break;
                    case 1: transform = 6; break;
                    case 3: transform = 7; break;
                    case 6: transform = 1; break;
                    case 7: transform = 3;
                }
                if (transform == 1 || transform == 3 || transform >= 6) {
                    dx = -dx - am.getFrameHeight(frameID);
                } else {
                    dx = -dx - am.getFrameWidth(frameID);
                }
            }

            am.draw(g, frameID, x + dx, y + dy, 20, transform);
        }
    }
}
