import org.microemu.app.Headless;

/**
 * Test helper: starts the real MIDlet in MicroEmulator (headless, in this JVM), presses keys and waits for game state.
 */
public final class Phone {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    public interface Condition {
        boolean holds();
    }

    /** starts the game and waits for the loading screen's fire prompt */
    public static void start() {
        Headless.main(new String[] {"--usesystemclassloader", "CMIDlet"});
        waitFor("loading done", 20000, new Condition() {
            public boolean holds() {
                return GameScreen.loadingDone && GameScreen.loadStep > 9;
            }
        });
    }

    /** starts the game and goes through the sound prompt (sounds off) to the main menu */
    public static void toMenu() {
        start();
        press(FIRE);
        waitFor("sound prompt", 5000, stateIs(14));
        press(SOFT_LEFT);
        waitFor("main menu", 5000, stateIs(2));
    }

    public static Condition stateIs(final int state) {
        return new Condition() {
            public boolean holds() {
                return GameScreen.gameState == state;
            }
        };
    }

    public static void press(int key) {
        GameScreen.instance.keyPressed(key);
        frames(3);
        GameScreen.instance.keyReleased(key);
        frames(3);
    }

    /** holds a key down for the given number of frames */
    public static void hold(int key, int count) {
        GameScreen.instance.keyPressed(key);
        frames(count);
        GameScreen.instance.keyReleased(key);
        frames(2);
    }

    public static void frames(int count) {
        long end = GameScreen.tickCount + count;
        long deadline = System.currentTimeMillis() + 200L * count + 1000;
        while (GameScreen.tickCount < end && GameScreen.tickCount >= end - count && System.currentTimeMillis() < deadline) {
            sleep(5);
        }
    }

    public static void waitFor(String what, long millis, Condition condition) {
        long deadline = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what + " (gameState " + GameScreen.gameState + ")");
            }
            sleep(10);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
