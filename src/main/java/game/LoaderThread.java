/*
 * Runs loading steps on its own thread until progress reports 100.
 */
package game;

/**
 * LoaderThread：后台加载线程。
 * 循环调用 GameState.advanceLoadStep()，
 * 直到 GameState.getLoadProgress() 达到 100 为止。
 */
final class LoaderThread extends Thread {

    public final void run() {
        // Any exception ends loading early, below 100.
        try {
            while (GameState.getLoadProgress() < 100) {
                GameState.advanceLoadStep();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
