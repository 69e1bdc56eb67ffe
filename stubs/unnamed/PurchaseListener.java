/*
 * Stand-in for the listener of a billing SDK's purchase screen (billing is not rebuilt): the
 * answer of PurchaseScreen, implemented by game.SaveManager.
 */
package unnamed;

public interface PurchaseListener {
    void onResult(boolean success);
}
