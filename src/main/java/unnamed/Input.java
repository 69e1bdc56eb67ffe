package unnamed;

/**
 * Key state, polled by the game each tick, and (as an instance) the record that StoredRect saves
 * and loads.
 * Masks: 1 up, 2 down, 4 left, 8 right, 32 key 1, 64 key 3, 256 key 7, 1024 '*', 2048 '#',
 * 4096 left soft, 8192 right soft, 16384 fire. Key events come on the UI thread, ticks on the
 * game thread.
 */
public final class Input {
    /** Keys pressed in this tick (a press released at once still counts). */
    private static int pressed;
    /** Keys down in this tick, taken with the presses at endTick so a key's first tick sees both. */
    private static int held;
    /** Keys down now. */
    private static int down;
    /** Keys released since the last endTick. */
    private static int released;
    /** Presses and releases that came during a tick, seen from the next one on (none is lost). */
    private static int nextPressed;
    private static int nextReleased;

    /** True when any key of mask was pressed in this tick. */
    public static boolean isPressed(int mask) {
        return (pressed & mask) != 0;
    }

    /** True when any key of mask is down. */
    public static boolean isHeld(int mask) {
        return (held & mask) != 0;
    }

    /** True when any key of mask was released in this tick. */
    public static boolean isReleased(int mask) {
        return (released & mask) != 0;
    }

    public static synchronized void keyDown(int mask) {
        nextPressed |= mask;
        down |= mask;
    }

    public static synchronized void keyUp(int mask) {
        down &= ~mask;
        nextReleased |= mask;
    }

    /** Forgets the presses, so that nothing else in this tick reacts to them. */
    public static synchronized void clear() {
        pressed = 0;
    }

    /** Drops all key state. */
    public static synchronized void release() {
        pressed = 0;
        held = 0;
        down = 0;
        released = 0;
        nextPressed = 0;
        nextReleased = 0;
    }

    /** End of a tick: its presses and releases are forgotten; those that came meanwhile count next. */
    public static synchronized void endTick() {
        pressed = nextPressed;
        held = down;
        released = nextReleased;
        nextPressed = 0;
        nextReleased = 0;
    }

    // The record that StoredRect saves and loads.
    private int version;
    private int firstNumber;
    private int secondNumber;
    private int thirdNumber;
    private String firstText;
    private String secondText;
    private String thirdText;
    private String fourthText;
    private String fifthText;
    private boolean flag;
    private long longValue;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getFirstNumber() {
        return firstNumber;
    }

    public void setFirstNumber(int firstNumber) {
        this.firstNumber = firstNumber;
    }

    public int getSecondNumber() {
        return secondNumber;
    }

    public void setSecondNumber(int secondNumber) {
        this.secondNumber = secondNumber;
    }

    public int getThirdNumber() {
        return thirdNumber;
    }

    public void setThirdNumber(int thirdNumber) {
        this.thirdNumber = thirdNumber;
    }

    public String getFirstText() {
        return firstText;
    }

    public void setFirstText(String firstText) {
        this.firstText = firstText;
    }

    public String getSecondText() {
        return secondText;
    }

    public void setSecondText(String secondText) {
        this.secondText = secondText;
    }

    public String getThirdText() {
        return thirdText;
    }

    public void setThirdText(String thirdText) {
        this.thirdText = thirdText;
    }

    public String getFourthText() {
        return fourthText;
    }

    public void setFourthText(String fourthText) {
        this.fourthText = fourthText;
    }

    public String getFifthText() {
        return fifthText;
    }

    public void setFifthText(String fifthText) {
        this.fifthText = fifthText;
    }

    public boolean getFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public long getLongValue() {
        return longValue;
    }

    public void setLongValue(long longValue) {
        this.longValue = longValue;
    }
}
