package unnamed;

/**
 * Global gates of the actors' update (Actor.update): while a death sequence (pauseCount) or a
 * knockback (freezeCount) runs, grouped actors are not registered.
 */
public final class ActorRegistry {
    public static boolean disabled;
    public static int pauseCount;
    public static int freezeCount;

    /** Actor.reset: the actor enters play. Nothing is kept about it here. */
    public static void add(Actor actor) {
    }

    /**
     * Each update of an actor with a group (groupId >= 0), before its last action pair
     * (stats[25] new, stats[26] previous) is cleared. Nothing in the game reacts to a group's
     * action change, so the actor is not held back (isProtected stays false).
     */
    public static void register(Actor actor) {
    }

    /** New level or game: no sequence holds the counters. */
    public static void reset() {
        disabled = false;
        pauseCount = 0;
        freezeCount = 0;
    }
}
