package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import game.GameUtil;

/**
 * One sprite set read from a sprite pack: its sequences, frames, boxes and sub-sprites. The
 * images of a pack go into a shared image table; sprites draw through activeAnims.
 */
public final class Loader {
    /** Image table that getAnim reads; callers switch it before drawing. */
    public static Anim[] activeAnims;

    /** Number of sequences. */
    public int animationCount;

    /** Frames per sequence. */
    public byte[] frameCounts;

    /** Offset of each sequence in frameEntries, in shorts. */
    public short[] sequenceStarts;

    /** Record number of each sequence in sequenceInfo. */
    public short[] sequenceInfoIndex;

    /**
     * Two shorts per frame: group id (bits 0-9) and duration (bits 10-14), then the extra word.
     */
    public short[] frameEntries;

    /** First sub-sprite record of each frame group. */
    public short[] frameSpriteStarts;

    /** Number of sub-sprite records of each frame group. */
    public byte[] frameSpriteCounts;

    /** Per frame group: record index in primaryBoxData, then in secondaryBoxData. */
    public byte[] frameBoxes;

    /** Sub-sprites: transform, sprite reference, dx and dy packed in one int. */
    public int[] frameSprites;

    /** Sprite references: image index (high 16 bits) and frame in that image (low 16 bits). */
    public int[] spriteRefs;

    /** Boxes as left, top, right, bottom, four shorts each. */
    public short[] primaryBoxData, secondaryBoxData;

    /** Five bytes per record: vx, vy, ax, ay and one unused byte. */
    public byte[] sequenceInfo;

    /** Number of swappable parts. */
    public int partCount;

    /** Per part: alternative (high byte) and delta (low byte) used when no overrides are given. */
    public short[] defaultOverrides;

    /** Per part: index in partSprites of the base and of the part last selected. */
    public short[] baseParts, activeParts;

    /** Per part: the alternatives, alternative n being altParts[i][n - 1]. */
    public short[][] altParts;

    /** Part images: the image table of the pack the set was loaded from. */
    public Anim[] partSprites;

    /**
     * load(String, int[], Loader[], Anim[])
     * Reads a sprite pack. loaders[k] receives the set whose id is ids[k] (null if the pack has
     * none); every other slot is nulled. All images of the pack are loaded into anims.
     */
    public static void load(String path, int[] ids, Loader[] loaders, Anim[] anims) {
        for (int i = 0; i < loaders.length; ++i) {
            loaders[i] = null;
        }
        try {
            DataInputStream in = new DataInputStream("".getClass().getResourceAsStream(path));
            int count = in.readShort();
            for (int i = 0; i < count; ++i) {
                int id = in.readShort();
                int length = in.readInt();
                int k = ids.length - 1;
                while (k >= 0 && ids[k] != id) {
                    --k;
                }
                if (k < 0 || k >= loaders.length) {
                    in.readFully(new byte[length]);
                } else {
                    loaders[k] = new Loader();
                    loaders[k].readSet(in);
                    loaders[k].partSprites = anims;
                }
            }

            count = in.readShort();
            for (int i = 0; i < count; ++i) {
                int slot = in.readShort();
                String name = in.readUTF();
                short[] rects = new short[in.readShort() << 2];
                for (int j = 0; j < rects.length; ++j) {
                    rects[j] = in.readShort();
                }
                anims[slot] = new Anim(GameUtil.loadImage(name), rects);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Reads the body of one set. */
    private void readSet(DataInputStream in) throws IOException {
        int n = in.readShort();
        animationCount = n;
        frameCounts = new byte[n];
        in.readFully(frameCounts);
        sequenceStarts = readShorts(in, n);
        sequenceInfoIndex = readShorts(in, n);
        frameEntries = readShorts(in, in.readShort());

        n = in.readShort();
        frameSpriteStarts = readShorts(in, n);
        frameSpriteCounts = new byte[n];
        in.readFully(frameSpriteCounts);
        frameBoxes = new byte[n << 1];
        in.readFully(frameBoxes);

        frameSprites = readInts(in, in.readShort());
        spriteRefs = readInts(in, in.readShort());
        primaryBoxData = readShorts(in, in.readShort() << 2);
        secondaryBoxData = readShorts(in, in.readShort() << 2);
        sequenceInfo = new byte[in.readShort() * 5];
        in.readFully(sequenceInfo);

        // A set without parts keeps null part arrays, so getFrameFlags() gives null.
        partCount = in.readShort();
        if (partCount > 0) {
            defaultOverrides = readShorts(in, partCount);
            baseParts = readShorts(in, partCount);
            activeParts = new short[partCount];
            altParts = new short[partCount][];
            for (int i = 0; i < partCount; ++i) {
                altParts[i] = readShorts(in, in.readUnsignedByte());
            }
        }
    }

    private static short[] readShorts(DataInputStream in, int n) throws IOException {
        short[] a = new short[n];
        for (int i = 0; i < n; ++i) {
            a[i] = in.readShort();
        }
        return a;
    }

    private static int[] readInts(DataInputStream in, int n) throws IOException {
        int[] a = new int[n];
        for (int i = 0; i < n; ++i) {
            a[i] = in.readInt();
        }
        return a;
    }

    /** The image of the active table at the index, or null if it is not loaded. */
    public Anim getAnim(int index) {
        if (activeAnims == null || index >= activeAnims.length) {
            return null;
        }
        return activeAnims[index];
    }

    /** Per-part override words used by default (null when the set has no parts). */
    public short[] getFrameFlags() {
        return defaultOverrides;
    }

    /**
     * Drops the set's hold on the image table. The frame data stays, so animators built on the
     * set keep working, without part swaps.
     */
    public void release() {
        partSprites = null;
        partCount = 0;
    }
}
