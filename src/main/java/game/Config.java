/*
 * Holds a single global stage index, initialised to 1 at class load.
 */
package game;

/**
 * 全局静态数值，初始值为 1。
 */
public final class Config {

    public static int stageIndex;

    public Config() {
    }

    static {
        stageIndex = 1;
    }
}
