package unnamed;

import game.GameState;

/**
 * Acts as the camera for showing a region around the character as they move
 * around. Also covers scrolling.
 */
public final class Camera {
    /** The location the view is focussed on. */
    public static int viewCenterX = 160, viewCenterY = 120;

    /** The camera location. */
    public static int cameraX, cameraY;

    /** The current view rectangle (left, top, right, bottom). */
    public static short[] viewBounds = new short[4];

    /** Limits the view is kept within while bounded. */
    public static short[] scrollLimits = new short[4];

    /** Whether the scroll limits are in use. */
    public static boolean bounded;

    /** Actor associated with the camera. */
    public static Actor followTarget;

    /**
     * updateCamera(boolean)
     * Updates the camera location based on the focus location.
     *
     * @param smooth Whether to move gradually towards the target location.
     */
    public static void updateCamera(boolean smooth) {
        // When bounded, the view is also kept within the scroll limits.
        int cx = viewCenterX - 160, cy = viewCenterY - 120;
        int lastCameraX = cameraX;

        if (bounded) {
            if (cx < scrollLimits[0]) {
                cx = scrollLimits[0];
            }

            // The right limit minus the screen width gives the last left edge; one is subtracted
            // so the view stays strictly inside.
            if (cx >= scrollLimits[2] - 320) {
                cx = scrollLimits[2] - 320 - 1;
            }

            if (cy < scrollLimits[1]) {
                cy = scrollLimits[1];
            }

            if (cy >= scrollLimits[3] - 240) {
                cy = scrollLimits[3] - 240 - 1;
            }

            // Check that the level isn't also too small for full bounding.
            if (cx < 0) {
                cx = 0;
            }

            if (cx >= GameState.map.tileset.pixelWidth - 320) {
                cx = GameState.map.tileset.pixelWidth - 320 - 1;
            }

            if (cy < 0) {
                cy = 0;
            }

            if (cy >= GameState.map.tileset.pixelHeight - 240) {
                cy = GameState.map.tileset.pixelHeight - 240 - 1;
            }
        } else {
            // Check that the level isn't too small.
            if (cx < 0) {
                cx = 0;
            }

            if (cx >= GameState.map.tileset.pixelWidth - 320) {
                cx = GameState.map.tileset.pixelWidth - 320 - 1;
            }

            if (cy < 0) {
                cy = 0;
            }

            if (cy >= GameState.map.tileset.pixelHeight - 240) {
                cy = GameState.map.tileset.pixelHeight - 240 - 1;
            }
        }

        /*
         * Scroll the camera.
         * When the larger of the two moves exceeds 30 pixels, it is clamped to
         * 30 and the other move is scaled by the same ratio.
         */
        if (smooth) {
            int dx = cx - cameraX, dy = cy - cameraY;
            int absX = dx >= 0 ? dx : -dx, absY = dy >= 0 ? dy : -dy;

            if (absX > absY) {
                if (absX > 30) {
                    // Slope in 8.8 fixed point keeps the direction; e.g. dx 60, dy 20 gives slope
                    // 85 and a step of 30, 9.
                    int slope = (dy << 8) / dx;
                    dx = dx > 0 ? 30 : -30;
                    dy = (dx * slope) >> 8;
                }
            } else if (absX < absY) {
                if (absY > 30) {
                    int slope = (dx << 8) / dy;
                    dy = dy > 0 ? 30 : -30;
                    dx = (dy * slope) >> 8;
                }
            }

            // Small horizontal moves are applied in full, larger ones halved.
            if (Math.abs(dx) > 5) {
                // Moves over 5 pixels cover half the gap each update, giving ease-out; smaller
                // moves snap.
                cameraX += dx / 2;
            } else {
                cameraX += dx;
            }

            // Vertical moves are halved; a gap of 1 closes in full.
            cameraY += dy / 2 != 0 ? dy / 2 : dy;
        } else {
            cameraX = cx;
            cameraY = cy;
            viewCenterX = cx + 160;
            viewCenterY = cy + 120;
        }

        viewBounds[0] = (short) cameraX;
        viewBounds[1] = (short) cameraY;
        viewBounds[2] = (short) (cameraX + 320);
        viewBounds[3] = (short) (cameraY + 240);

        if (GameState.hasFlag((byte) 32)) {
            // Layers scroll opposite to the camera at half its speed, except very small moves.
            int offset = (Math.abs(lastCameraX - cameraX) < 2) ? lastCameraX - cameraX :
                    (lastCameraX - cameraX) / 2;

            // Update the scrolling layers.
            for (int i = 0; i < MapRenderer.layerImages.length; ++i) {
                // Layer i moves (i + 1) times the offset, so later layers scroll faster.
                MapRenderer.layerScroll[i] += offset * i;
                MapRenderer.layerScroll[i] += offset;
                // Kept within one image width; Java's % keeps the sign, so the value can be
                // negative.
                MapRenderer.layerScroll[i] %= MapRenderer.layerImages[i].getWidth();
            }
        }
    }

    /**
     * Sets the coordinate for the camera to focus on the center of.
     *
     * @param focusX The x location to focus on.
     * @param focusY The y location to focus on.
     */
    public static void setViewCenter(int focusX, int focusY) {
        viewCenterX = focusX;
        viewCenterY = focusY;
    }
}
