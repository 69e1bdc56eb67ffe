package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import game.GameUtil;

/**
 * The data of one level map: tile layers, tile definitions, tile sheets and collision cells.
 */
public final class MapReader {
    /** Tile sheets of the loaded map. */
    public static Anim[] tileImages;

    /** Size of a tile, in pixels. */
    public static int tileWidth = 16, tileHeight = 16;

    /** Flag bits (0xC0) of the last cell read by tileAt; 0x80 is the slope direction. */
    public static int mirrorBits;

    /** Map size in tiles, and in pixels. */
    public int columns, rows, pixelWidth, pixelHeight;

    /** Number of tile layers drawn. */
    public int layerCount;

    /** Tile definition per cell of each layer; -1 is no tile. */
    public byte[] baseTiles, detailTiles;

    /** Two bytes per tile definition: frame reference, then transform (0-7). */
    public byte[] baseTileDefs, detailTileDefs;

    /** Two bytes per frame reference: index in tileImages, then frame. */
    public byte[] baseTileFrames, detailTileFrames;

    /** Collision cell per tile: type in bits 0-5, 0x80 slope direction. */
    public byte[] data;

    /** Collision type given for cells left or right of the map: a wall. */
    private static final int WALL = 10;

    /**
     * load(String)
     * Reads a map file and its tile sheets.
     *
     * @param path The resource path of the map.
     * @return The map, or null if it could not be read.
     */
    public static MapReader load(String path) {
        MapReader map = new MapReader();
        try {
            DataInputStream in = new DataInputStream("".getClass().getResourceAsStream(path));
            map.columns = in.readShort();
            map.rows = in.readShort();
            map.layerCount = in.readUnsignedByte();
            map.pixelWidth = map.columns * tileWidth;
            map.pixelHeight = map.rows * tileHeight;
            int n = map.columns * map.rows;
            map.baseTiles = readBytes(in, n);
            map.detailTiles = readBytes(in, n);
            map.data = readBytes(in, n);
            map.baseTileDefs = readBytes(in, in.readShort() << 1);
            map.baseTileFrames = readBytes(in, in.readShort() << 1);
            map.detailTileDefs = readBytes(in, in.readShort() << 1);
            map.detailTileFrames = readBytes(in, in.readShort() << 1);

            tileImages = new Anim[in.readShort()];
            for (int i = 0; i < tileImages.length; ++i) {
                String name = in.readUTF();
                short[] rects = new short[in.readShort() << 2];
                for (int j = 0; j < rects.length; ++j) {
                    rects[j] = in.readShort();
                }
                tileImages[i] = new Anim(GameUtil.loadImage(name), rects);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return map;
    }

    private static byte[] readBytes(DataInputStream in, int n) throws IOException {
        byte[] a = new byte[n];
        in.readFully(a);
        return a;
    }

    /**
     * tileAt(int, int)
     * Reports the collision type of a cell and keeps its flag bits in mirrorBits. Cells left or
     * right of the map are walls (the borders block like walls, see Actor); cells above or below
     * it are empty.
     */
    public int tileAt(int col, int row) {
        mirrorBits = 0;
        if (col < 0 || col >= columns) {
            return WALL;
        }
        if (row < 0 || row >= rows) {
            return 0;
        }
        int cell = data[row * columns + col];
        mirrorBits = cell & 0xC0;
        return cell & 0x3F;
    }

    /** The object layer holds no tiles. */
    public int getObjectTile(int col, int row) {
        return -1;
    }
}
