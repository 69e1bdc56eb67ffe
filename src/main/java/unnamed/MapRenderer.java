package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import game.GameState;
import game.GameUtil;

/**
 * Draws the map to the screen/buffer.
 */
public final class MapRenderer {
    /** Level containing the map data being drawn. */
    public MapReader tileset;

    /** The size of the tile buffer, in pixels. */
    private static int tileBufferWidth, tileBufferHeight;

    /** The image buffer being used to store the 'extended' region of the level. */
    private static Image buffer;

    /** Graphics context for the buffer. */
    private static Graphics bufferGraphics;

    /** The first and last tile columns last drawn to the buffer. */
    private static int lastCol, lastColEnd;

    /** The first and last tile rows last drawn to the buffer. */
    private static int lastRow, lastRowEnd;

    /** Whether drawing is enabled. */
    public static boolean drawEnabled;

    /**
     * Set by loadLevel when either level flag 2 or 4 is present; tiles and scroll are then
     * remapped to the per-level view size.
     */
    private static boolean scaledView;
    private static int viewWidth, viewHeight;

    /**
     * Per-level height/width pairs used when the view is scaled.
     */
    private static short[] viewSizes = {0, 0, 240, 320, 0, 0, 240, 336, 240,
        336, 240, 336, 256, 272, 0, 0, 0, 0, 240, 320, 240, 320, 240, 320, 240,
        320, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /** The scrolling image layers to use. */
    public static Image[] layerImages;

    /**
     * The start x and y positions of the loaded layers.
     */
    private static short[] layerStartX, layerStartY;

    /** The absolute, current scroll of the image layers. */
    public static short[] layerScroll;

    /** File locations for each image layer. */
    private static String[][] layerNames = {{"back1_0", "back1_1"},
        {"back1_0", "back1_1"}, {"back3_0"}, {"back4_0"}, {"back5_0"}};

    /** Starting x/y values for scrolling image layers. */
    private static short[][] layerStartXs = {{0, 0}, {0, 0}, {0}, {0}, {0}},
            layerStartYs = {{0, 166}, {0, 166}, {0}, {0}, {0}};

    /**
     * Layer indices: base tiles, detail tiles and object tiles.
     */
    private static byte kindBase = 0, kindDetail = 1, kindObjects = 2;

    /** Whether the tile buffer is used for drawing. */
    private static boolean useBuffer = true;

    /** Constructor for the renderer. */
    public MapRenderer(MapReader map) {
        tileset = map;
    }

    /**
     * Initialises a level so that its tiles can be drawn to the screen.
     * 
     * @param level the ID of the level data to be loaded.
     */
    public static void loadLevel(int level) {
        // The tile buffer is used unless the level has scrolling image layers (flag 32).
        useBuffer = true;

        if (GameState.hasFlag((byte) 32)) {
            useBuffer = false;

            // The level number indexes the layer tables directly and must be below their length
            // (5).
            int length = layerNames[level].length;
            layerScroll = new short[length];
            layerImages = new Image[length];
            layerStartX = new short[length];
            System.arraycopy(layerStartXs[level], 0, layerStartX, 0, length);
            layerStartY = new short[length];
            System.arraycopy(layerStartYs[level], 0, layerStartY, 0, length);

            for (int i = 0; i < layerNames[level].length; ++i) {
                layerImages[i] = GameUtil.loadImage(layerNames[level][i]);
            }
        }

        if (GameState.hasFlag((byte) 2) || GameState.hasFlag((byte) 4)) {
            scaledView = true;
            // Two shorts per level: height then width; e.g. level 1 reads entries 2 and 3, giving
            // 320 by 240.
            viewWidth = viewSizes[(level * 2) + 1];
            viewHeight = viewSizes[level * 2];
        } else {
            scaledView = false;
        }
    }

    /** Release the memory from the layer images. */
    public static void releaseImages() {
        layerImages = null;
    }

    /**
     * drawScrollStrips(Graphics)
     * Draws the given background images to the screen.
     * 
     * @param g The graphics context to paint with.
     */
    private static void drawScrollStrips(Graphics g) {
        if (!GameState.hasFlag((byte) 32) || !drawEnabled) {
            return;
        }
        for (int i = 0; i < layerImages.length; ++i) {
            g.drawImage(layerImages[i], layerStartX[i] + layerScroll[i], layerStartY[i], 20);
            int dir = (layerScroll[i] < 0) ? -1 : 1;
            // A second copy is drawn one image width behind the scroll direction so the strip
            // tiles without a gap.
            g.drawImage(layerImages[i], layerStartX[i] + layerScroll[i] - dir * layerImages[i].getWidth(),
                    layerStartY[i], 20);
        }
    }

    /**
     * initBuffer()
     * Initialises the buffer so the area that's regularly updated at the edge of
     * the screen can be drawn easily.
     */
    public static void initBuffer() {
        // The buffer holds one extra column and two rows of tiles beyond the 320x240 screen so
        // edges can be drawn ahead of scrolling.
        tileBufferWidth = 336;
        tileBufferHeight = 272;
        if (!useBuffer) {
            return;
        }
        // No buffer is created for levels with image layers; drawing then goes straight to the
        // screen.
        buffer = Image.createImage(tileBufferWidth, tileBufferHeight);
        bufferGraphics = buffer.getGraphics();
    }

    /**
     * updateView(int, int, boolean)
     * Draws more of the level to the buffer, if the view has been scrolled.
     * 
     * @param x The x coordinate to translate to.
     * @param y The y coordinate to translate to.
     * @param fullRedraw Whether the whole view should be drawn to the buffer.
     */
    public final void updateView(int x, int y, boolean fullRedraw) {
        if (!useBuffer) {
            return;
        }

        if (scaledView) {
            // Maps the map scroll range onto the view scroll range; divides by zero if the map is
            // exactly 320 wide (or 240 high below).
            x = (x * (viewWidth - 320)) / (tileset.pixelWidth - 320);
            y = (y * (viewHeight - 240)) / (tileset.pixelHeight - 240);
        }

        int col = x / 16, colEnd = col + (320 / 16);
        // One more row than the screen height is drawn to cover partial tiles.
        int row = y / 16, rowEnd = row + (240 / 16) + 1;

        if (fullRedraw) {
            renderTiles(col, row, colEnd, rowEnd);
            lastCol = col;

            lastRow = row;
            lastColEnd = colEnd;
            lastRowEnd = rowEnd;
        }

        if (lastCol != col || lastColEnd != colEnd) {
            int from, to;
            if (lastCol < col) {
                // Only columns newly entering the view are drawn; the buffer wraps, so new tiles
                // overwrite the ones that scrolled off.
                from = lastColEnd + 1;
                to = colEnd;
            } else {
                from = col;
                to = lastCol - 1;
            }
            renderTiles(from, row, to, rowEnd);
            lastCol = col;
            lastColEnd = colEnd;
        }

        if (lastRow != row || lastRowEnd != rowEnd) {
            int from, to;
            if (lastRow < row) {
                from = lastRowEnd + 1;
                to = rowEnd;
            } else {
                from = row;
                to = lastRow - 1;
            }
            renderTiles(col, from, colEnd, to);
            lastRow = row;
            lastRowEnd = rowEnd;
        }
    }

    /**
     * renderTiles(int, int, int, int)
     * The tiles between the supplied range are drawn to the buffer.
     * 
     * @param col The starting tile column to draw from.
     * @param row The starting tile row to draw from.
     * @param colEnd The ending tile column to draw.
     * @param rowEnd The ending tile row to draw.
     */
    private void renderTiles(int col, int row, int colEnd, int rowEnd) {
        // Sanity check the position.
        if (col < 0) {
            col = 0;
        }

        if (row < 0) {
            row = 0;
        }

        if (colEnd >= tileset.columns) {
            colEnd = tileset.columns - 1;
        }

        if (rowEnd >= tileset.rows) {
            rowEnd = tileset.rows - 1;
        }

        // Tile rows are placed modulo the buffer size, so row 17 (pixel 272) lands back at y 0.
        int y = (row << 4) % tileBufferHeight;

        for (int i = row; i <= rowEnd; ++i) {
            int x = (col << 4) % tileBufferWidth;

            // Draw each tile to the row.
            for (int j = col; j <= colEnd; ++j) {
                // Pre-load variables for drawing the level.
                int value = 0;

                // Draw all layers.
                for (int k = 0; k < tileset.layerCount; ++k) {
                    // Index of this tile in the map arrays.
                    int tileIndex = tileset.columns * i + j;

                    // Load the next tile to use.
                    if (k == 0) {
                        // Bytes below -1 are unsigned tile IDs above 127; -1 alone means no tile.
                        if ((value = tileset.baseTiles[tileIndex]) < -1) {
                            value &= 255;
                        }
                    } else if (k == kindDetail) {
                        if ((value = tileset.detailTiles[tileIndex]) < -1) {
                            value &= 255;
                        }
                    } else if (k == kindObjects) {
                        value = tileset.getObjectTile(j, i);
                    }

                    // If there isn't a tile for that slot, fill the gap and skip.
                    if (value < 0) {
                        // Empty base cells are filled (sky colour or scroll layers) so old wrapped
                        // content does not show through.
                        if (k == 0) {
                            bufferGraphics.setColor(0x80FFFF);
                            if (GameState.hasFlag((byte) 32)) {
                                if (useBuffer) {
                                    bufferGraphics.setClip(x, y, 16, 16);
                                    drawScrollStrips(bufferGraphics);
                                }
                            } else {
                                bufferGraphics.setClip(x, y, 16, 16);
                                bufferGraphics.fillRect(x, y, 16, 16);
                            }
                        }

                        continue;
                    }

                    // Switch based on the layer being drawn.
                    if (k == 0) {
                        int tileID = tileset.baseTileDefs[value << 1] & 0xFF;
                        byte transformID = tileset.baseTileDefs[(value << 1) + 1];
                        value = tileID << 1;
                        byte imageIndex = tileset.baseTileFrames[value++];
                        int frameIndex = tileset.baseTileFrames[value] & 0xFF;
                        MapReader.tileImages[imageIndex].draw(bufferGraphics, frameIndex, x, y, 20, transformID);
                    } else if (k == 1 && !scaledView) {
                        int detailID = tileset.detailTileDefs[value << 1] & 0xFF;
                        byte transformID = tileset.detailTileDefs[(value << 1) + 1];
                        value = detailID << 1;
                        byte imageIndex = tileset.detailTileFrames[value++];
                        int frameIndex = tileset.detailTileFrames[value] & 0xFF;
                        MapReader.tileImages[imageIndex].draw(bufferGraphics, frameIndex, x, y, 20, transformID);
                    }
                }

                // Increment the horizontal location.
                x += 16;
                if (x >= tileBufferWidth) {
                    x -= tileBufferWidth;
                }
            }

            // Increment the vertical location.
            y += 16;
            if (y >= tileBufferHeight) {
                y -= tileBufferHeight;
            }
        }
    }

    /**
     * render(javax.microedition.lcdui.Graphics, int, int)
     * The view is drawn to the screen dependent on scroll level.
     * 
     * @param g The graphics context to render to.
     * @param x The x scroll position.
     * @param y The y scroll position.
     */
    public final void render(Graphics g, int x, int y) {
        // Without the tile buffer, the background layers are drawn directly.
        if (!useBuffer) {
            g.setClip(0, 0, 320, 240);
            drawScrollStrips(g);
        }

        // Adjust the coordinates for the buffer use.
        int bufferSourceX, bufferSourceY, bufferWidth, bufferHeight = 0;
        int originalY = y;

        // Translate the x coordinate.
        if (scaledView) {
            int scaledX = (x * (viewWidth - 320)) / (tileset.pixelWidth - 320);
            y = (y * (viewHeight - 240)) / (tileset.pixelHeight - 240);
            // The buffer is read at the scroll position modulo its size; when the end is below the
            // start, the view wraps round the buffer.
            bufferSourceX = scaledX % tileBufferWidth;
            bufferWidth = (scaledX + 320) % tileBufferWidth;
        } else {
            bufferSourceX = x % tileBufferWidth;
            bufferWidth = (x + 320) % tileBufferWidth;
        }

        // Translate the y coordinate.
        if (scaledView) {
            if (y >= viewHeight - 240) {
                // In a scaled view, y is pinned at the bottom of the view range without wrapping;
                // bufferHeight stays 0.
                bufferSourceY = viewHeight - 240;
            } else {
                bufferSourceY = y;
                bufferHeight = (y + 240) % tileBufferHeight;
            }
        } else {
            bufferSourceY = y % tileBufferHeight;
            bufferHeight = (y + 240) % tileBufferHeight;
        }

        // Without the buffer the tiles are drawn directly; otherwise the
        // wrapped buffer is copied to the screen in up to four parts.
        if (drawEnabled) {
            if (!useBuffer) {
                short row = (short) (originalY / 16), col = (short) (x / 16);
                byte scrollY = (byte) (originalY % 16),
                        scrollX = (byte) (x % 16);
                drawTileLayers(g, col, row, scrollX, scrollY);
            } else if (bufferWidth > bufferSourceX) {
                if (bufferHeight > bufferSourceY) {
                    // The buffer does not wrap.
                    drawBufferRegion(g, bufferSourceX, bufferSourceY, 320, 240,
                            0, 0);
                } else {
                    // The buffer wraps vertically.
                    drawBufferRegion(g, bufferSourceX, bufferSourceY, 320, 
                            240 - bufferHeight, 0, 0);
                    drawBufferRegion(g, bufferSourceX, 0, 320, bufferHeight,
                            0, 240 - bufferHeight);
                }
            } else {
                if (bufferHeight > bufferSourceY) {
                    // Draw the right side, then the left side.
                    drawBufferRegion(g, bufferSourceX, bufferSourceY,
                            320 - bufferWidth, 240, 0, 0);
                    drawBufferRegion(g, 0, bufferSourceY, bufferWidth, 240, 
                            320 - bufferWidth, 0);
                    // Essentially, the image "wraps" around horizontally.
                } else {
                    // The buffer wraps both horizontally and vertically.
                    drawBufferRegion(g, bufferSourceX, bufferSourceY, 320 -
                            bufferWidth, 240 - bufferHeight, 0, 0);
                    drawBufferRegion(g, bufferSourceX, 0, 320 - bufferWidth, 
                            bufferHeight, 0, 240 - bufferHeight);
                    drawBufferRegion(g, 0, bufferSourceY, bufferWidth, 240 -
                            bufferHeight, 320 - bufferWidth, 0);
                    drawBufferRegion(g, 0, 0, bufferWidth, bufferHeight,
                            320 - bufferWidth, 240 - bufferHeight);
                }
            }
        }

        // Draw the tiles on top of the buffer and background.
        if (scaledView && drawEnabled) {
            short row = (short) (originalY / 16), col = (short) (x / 16);
            byte scrollY = (byte) (originalY % 16), scrollX = (byte) (x % 16);
            drawTileLayers(g, col, row, scrollX, scrollY);
        }
    }

    /**
     * drawTileLayers(Graphics, int, int, int, int)
     * Draws the visible tiles directly on the given graphics context.
     * 
     * @param g The graphics context to draw directly on.
     * @param startCol The first tile column to draw.
     * @param startRow The first tile row to draw.
     * @param offX The x scroll within a tile.
     * @param offY The y scroll within a tile.
     */
    private void drawTileLayers(Graphics g, int startCol, int startRow, int offX, int offY) {
        // 16 rows and 21 columns cover a 320x240 screen with partial tiles at both edges.
        int endRow = startRow + 15, endCol = startCol + 20;
        for (int i = startRow; i <= endRow; ++i) {
            if (i < 0) {
                continue;
            }
            if (i >= tileset.rows) {
                break;
            }
            for (int j = startCol; j <= endCol; ++j) {
                if (j < 0) {
                    continue;
                }
                if (j >= tileset.columns) {
                    break;
                }

                // Position to paint the tile to.
                int dx = ((j - startCol) * MapReader.tileWidth) - offX;
                int dy = ((i - startRow) * MapReader.tileHeight) - offY;
                // Extract the ID of this tile.
                int baseTile;
                if ((baseTile = tileset.baseTiles[(i * tileset.columns) + j]) != -1) {
                    baseTile &= 0xFF;
                }

                // Draw the base tile.
                if (scaledView || baseTile < 0) {
                    // Ignore.
                } else {
                    byte imgIndex = tileset.baseTileDefs[baseTile << 1];
                    byte anim = tileset.baseTileDefs[(baseTile << 1) + 1];
                    int frameOffset = imgIndex << 1;
                    imgIndex = tileset.baseTileFrames[frameOffset++];
                    int frame = tileset.baseTileFrames[frameOffset] & 0xFF;
                    MapReader.tileImages[imgIndex].draw(g, frame, dx, dy, 20, anim);
                }

                // Extract the tile for the detail layer.
                int detailTile;
                if ((detailTile = tileset.detailTiles[(i * tileset.columns) + j]) !=
                        -1) {
                    detailTile &= 0xFF;
                }

                // Draw the detail tile.
                if (detailTile < 0) {
                    continue;
                }

                byte anim = tileset.detailTileDefs[detailTile << 1];
                // The detail def's first byte is read as unsigned, unlike the base def at this
                // step.
                int frameOffset = anim & 0xFF;
                anim = tileset.detailTileDefs[(detailTile << 1) + 1];
                frameOffset = frameOffset << 1;
                byte imgIndex = tileset.detailTileFrames[frameOffset++];
                int frame = tileset.detailTileFrames[frameOffset] & 0xFF;
                MapReader.tileImages[imgIndex].draw(g, frame, dx, dy, 20, anim);
            }
        }
    }

    /**
     * drawBufferRegion(javax.microedition.lcdui.Graphics, int, int, int, int,
     * int, int)
     * Draws a portion of the buffer to the screen, and indicates the area that
     * should be drawn to.
     */
    private static void drawBufferRegion(Graphics g, int srcX, int srcY, 
            int width, int height, int dstX, int dstY) {
        // The clip limits the draw to the target part; the whole buffer is drawn offset so the
        // source region lands at dst.
        g.setClip(dstX, dstY, width, height);
        g.drawImage(buffer, dstX - srcX, dstY - srcY, 20);
    }

}
