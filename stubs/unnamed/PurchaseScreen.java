/*
 * Stand-in for a billing SDK's purchase screen (billing is not rebuilt). It only says that the
 * purchase cannot be made; any key or tap dismisses it, gives the display back to the screen it
 * was handed and answers unpaid. It never answers paid by itself: `answer` is the one hook for
 * tests, which alone may set it (by reflection); the program never does.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class PurchaseScreen extends Canvas {
    /** The answer given on dismissal; false (unpaid) unless a test sets it. */
    static boolean answer;

    private final MIDlet midlet;
    private final Displayable back;
    private PurchaseListener listener;
    private boolean done;

    public PurchaseScreen(MIDlet midlet, Displayable back, String appId, String channelId, String productCode,
            String priceCode, int payMode, String gameTitle, String buyLabel, String supportPhone) {
        this.midlet = midlet;
        this.back = back;
        setFullScreenMode(true);
    }

    public void setListener(PurchaseListener listener) {
        this.listener = listener;
    }

    protected void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0xFFFFFF);
        g.setFont(Font.getDefaultFont());
        g.drawString("无法购买", getWidth() / 2, getHeight() / 2 - 2, Graphics.HCENTER | Graphics.BOTTOM);
        g.drawString("按任意键返回", getWidth() / 2, getHeight() / 2 + 2, Graphics.HCENTER | Graphics.TOP);
    }

    protected void keyPressed(int keyCode) {
        dismiss();
    }

    protected void pointerPressed(int x, int y) {
        dismiss();
    }

    private void dismiss() {
        if (done) {
            return;
        }
        done = true;
        Display.getDisplay(midlet).setCurrent(back);
        if (listener != null) {
            listener.onResult(answer);
        }
    }
}
