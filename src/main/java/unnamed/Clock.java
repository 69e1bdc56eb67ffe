package unnamed;

/**
 * Boss-death slow motion: Monster sets stopped while a boss's first death animation plays;
 * GameState copies it into fastForward (Actor divides speeds by 3) and SpriteAnimator.turbo.
 */
public final class Clock {
    public static boolean stopped;
    public static boolean fastForward;
}
