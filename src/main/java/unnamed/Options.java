package unnamed;

/**
 * Global option flags.
 */
public final class Options {

    /**
     * Off by default.
     */
    public static boolean debugEnabled = false;
}
