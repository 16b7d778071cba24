import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Test helper: starts the real MIDlet in MicroEmulator (headless, in this JVM), presses its keys,
 * looks at its screen and waits for the game's own state.
 */
public final class Phone {
    /**
     * The arrows, fire and soft keys use negative codes; the number keys send their character, so
     * KEY_0 is 48.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    public static final int KEY_0 = '0';

    /** the cinematics finishCinematic went through, each followed by a space */
    public static String seen = "";

    public interface Condition {
        boolean holds();
    }

    /** starts the game and waits for the loading screen's fire prompt; record stores in memory, or with "file" in target/home */
    public static void start(String rms) {
        // The MIDlet has to load through this JVM's class loader, or the GameScreen statics the
        // tests read would be another copy of them.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", rms, "--propertiesjad", "target/test-classes/kfh.jad", "CMIDlet"});
        waitFor("loading done", 20000, new Condition() {
            public boolean holds() {
                // The loading screen is done once loadStep passes 9.
                return GameScreen.loadStep > 9;
            }
        });
    }

    public static void start() {
        start("memory");
    }

    public static void toMenu() {
        toMenu("memory");
    }

    /** starts the game and goes through the sound prompt (sounds off) to the main menu */
    public static void toMenu(String rms) {
        start(rms);
        // Fire on the loading screen brings the sound prompt, state 14; soft left answers it with
        // sounds off.
        press(FIRE);
        waitFor("sound prompt", 5000, stateIs(14));
        press(SOFT_LEFT);
        waitFor("main menu", 5000, stateIs(2));
    }

    /** from the main menu: Play, then the entry of group 2 with the given label, into the level */
    public static void play(String entry) {
        press(FIRE);
        select(entry);
        press(FIRE);
        waitFor("level", 15000, stateIs(3));
        // A few frames so the level's first updates have run before the test looks at it.
        frames(3);
    }

    /** from the main menu: Options, Tips switched, Back */
    public static void switchTips() {
        select("Options");
        press(FIRE);
        select("Tips");
        press(RIGHT);
        select("Back");
        press(FIRE);
    }

    /** moves the cursor (left/right in the carousel, down in a list) to the entry with this label */
    public static void select(String label) {
        // At most 30 steps: the carousel in group 0 moves right, and a list moves down. Greyed
        // entries are skipped, so asking for one fails.
        for (int i = 0; i < 30 && !label.equals(label()); i++) {
            step(MissionSelect.currentGroup == 0 ? RIGHT : DOWN);
        }
        if (!label.equals(label())) {
            throw new AssertionError("no menu entry " + label + ", at " + label());
        }
    }

    /** presses a key in the menu and waits for the carousel to stop */
    public static void step(int key) {
        press(key);
        waitFor("carousel", 3000, new Condition() {
            public boolean holds() {
                // label() has to read the entry the carousel settles on, not one it is still
                // scrolling past.
                return !GameScreen.menu.scrolling;
            }
        });
    }

    public static String label() {
        // The current entry's type is used as a string id for its text.
        return GameScreen.instance.getString(MissionSelect.entryTypes[MissionSelect.currentIndex]);
    }

    public static Condition stateIs(final int state) {
        return new Condition() {
            public boolean holds() {
                return GameScreen.gameState == state;
            }
        };
    }

    /** presses Continue on each line of the running cinematic until it ends or shows the lives, results or end screen */
    public static void finishCinematic() {
        // A 30 s limit for the whole cinematic, not for each line.
        long deadline = System.currentTimeMillis() + 30000;
        if (GameScreen.cinematicId >= 0) {
            // Each call records only the cinematic it starts in.
            seen += GameScreen.cinematicId + " ";
        }
        while (GameScreen.cinematicId >= 0 && GameScreen.gameState == 3 && !endScreen()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("cinematic " + GameScreen.cinematicId + " does not end");
            }
            // Continue is pressed only once an overlay is up and its transition has reached 32;
            // until then one frame runs.
            if (GameScreen.overlay >= 0 && GameScreen.transition >= 32) {
                // a line of text, or the lever's Continue
                press(SOFT_RIGHT);
            } else {
                frames(1);
            }
        }
    }

    private static boolean endScreen() {
        // 10000 to 10002 are the lives, results and end screens; the lever's 10003 is outside this
        // range, so it is pressed and passed.
        return GameScreen.overlay >= 10000 && GameScreen.overlay <= 10002;
    }

    /** jumps to the right and waits for the landing */
    public static void jumpRight() {
        // Right stays down for the whole jump; press(UP) alone lasts only 5 frames.
        GameScreen.instance.keyPressed(RIGHT);
        press(UP);
        waitFor("landing", 3000, new Condition() {
            public boolean holds() {
                return GameScreen.player.landed;
            }
        });
        GameScreen.instance.keyReleased(RIGHT);
    }

    /** every enemy alive (but a cinematic's actor) is struck down, as a blow of its whole health would */
    public static void knockOut() {
        // There are 10 enemy slots, and the loop stops as soon as a cinematic starts, so its
        // actors are spared.
        for (int i = 0; i < 10 && GameScreen.cinematicId < 0; i++) {
            Enemy enemy = GameScreen.enemies[i];
            // Empty slots and enemies at state -1 are skipped.
            if (enemy != null && enemy.state != -1) {
                enemy.hit(enemy.health, 1);
            }
        }
        frames(2);
    }

    /** walks right (jumping walls) through the cinematics, knocking out the enemies of the sections before fightBefore, until the hero's left edge reaches x */
    public static void walkTo(int x, int fightBefore) {
        // 90 s for the whole walk; on timeout the message gives the position, cinematic and
        // section.
        long deadline = System.currentTimeMillis() + 90000;
        GameScreen.instance.keyPressed(RIGHT);
        while (GameScreen.player.pos.x < x && GameScreen.gameState == 3 && !endScreen()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("hero stuck at " + GameScreen.player.pos.x + "," + GameScreen.player.pos.y
                        + " cinematic " + GameScreen.cinematicId + " section " + MapBackground.lineIndex);
            }
            if (GameScreen.cinematicId >= 0) {
                // Right is let go during the cinematic and held again after it.
                GameScreen.instance.keyReleased(RIGHT);
                finishCinematic();
                GameScreen.instance.keyPressed(RIGHT);
            }
            // lineIndex is the current section: a fightBefore of 0 fights nothing, 99 fights every
            // section.
            if (MapBackground.lineIndex < fightBefore) {
                knockOut();
            }
            int x0 = GameScreen.player.pos.x;
            frames(2);
            // No progress in 2 frames while standing means a wall. In the air nothing is pressed,
            // and the jump runs on.
            if (GameScreen.player.pos.x == x0 && GameScreen.player.landed) {
                // against a wall: jump it
                press(UP);
            }
        }
        // Right is released, and two frames run, so the hero stops at the goal.
        GameScreen.instance.keyReleased(RIGHT);
        frames(2);
    }

    /** the screen as the game paints it now */
    public static Image screen() {
        // 176 x 208, the size of the game's screen.
        Image image = Image.createImage(176, 208);
        waitFor("paint", 3000, new Condition() {
            public boolean holds() {
                // The game's own paint has to end first, so the two paints do not overlap.
                return !GameScreen.painting;
            }
        });
        // static screens and the HUD are drawn again only when asked
        GameScreen.screenDrawn = false;
        GameScreen.needsRedraw = true;
        GameScreen.instance.paint(image.getGraphics());
        return image;
    }

    /** how many pixels of the row y, from x0 to x1, have the colour rgb */
    public static int count(Image image, int y, int x0, int x1, int rgb) {
        int[] row = new int[x1 - x0];
        // getRGB gives ARGB, so the alpha byte is masked off before comparing.
        image.getRGB(row, 0, row.length, x0, y, row.length, 1);
        int n = 0;
        for (int i = 0; i < row.length; i++) {
            if ((row[i] & 0xFFFFFF) == rgb) {
                n++;
            }
        }
        return n;
    }

    public static void press(int key) {
        // A press is 3 frames held and 2 after release.
        hold(key, 3);
    }

    /** holds a key down for the given number of frames */
    public static void hold(int key, int count) {
        GameScreen.instance.keyPressed(key);
        frames(count);
        GameScreen.instance.keyReleased(key);
        frames(2);
    }

    public static void frames(int count) {
        // Waits for count more ticks. It stops early if tickCount drops below its start, and at
        // the deadline it returns without failing: frames(5) waits 1.5 s at most.
        long end = GameScreen.tickCount + count;
        long deadline = System.currentTimeMillis() + 100L * count + 1000;
        while (GameScreen.tickCount < end && GameScreen.tickCount >= end - count && System.currentTimeMillis() < deadline) {
            sleep(5);
        }
    }

    public static void waitFor(String what, long millis, Condition condition) {
        long deadline = System.currentTimeMillis() + millis;
        // Polls every 10 ms; the failure message names the wait and the gameState.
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
            // An interrupt becomes an unchecked exception, so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }
}
