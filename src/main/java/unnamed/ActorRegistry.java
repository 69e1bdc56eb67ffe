package unnamed;

/**
 * Global gates of the actors' update (Actor.update): while a death sequence (pauseCount) or a
 * knockback (freezeCount) runs, grouped actors are not registered; and the story flags, which
 * are GameData2.unlockFlags itself ([38 + n] lights world-map node n).
 */
public final class ActorRegistry {
    public static boolean disabled;
    public static int pauseCount;
    public static int freezeCount;
    public static byte[] flags = GameData2.unlockFlags;

    /** Actor.reset: the actor enters play. Nothing is kept about it here. */
    public static void add(Actor actor) {
    }

    /**
     * Each update of an actor with a group (groupId >= 0), before its last action pair
     * (stats[25] new, stats[26] previous) is cleared. No group reacts to it in this game's data,
     * so the actor is not held back (isProtected stays false).
     */
    public static void register(Actor actor) {
    }

    /** New level or game: no sequence holds the counters; the flags stay. */
    public static void reset() {
        disabled = false;
        pauseCount = 0;
        freezeCount = 0;
    }
}
