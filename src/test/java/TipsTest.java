/*
 * Starts a new game with tips on, walks and jumps through the level and checks the exact sequence
 * of tips recorded in Phone.seen, then turns tips off from the main menu and checks that a fresh
 * game records none.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class TipsTest {
    @Test
    public void withTipsOnEachTipShowsOnceAndWithTipsOffNone() {
        Phone.toMenu();
        Phone.play("New Game");
        Phone.finishCinematic();
        // Clearing seen after the cinematic means the assertion counts only the tips met during
        // the walk and jumps that follow.
        Phone.seen = "";
        Phone.walkTo(29 * 16, 99);
        Phone.hold(Phone.LEFT, 30);
        Phone.walkTo(29 * 16, 99);
        for (int i = 0; i < 3; i++) {
            Phone.jumpRight();
        }
        Phone.walkTo(99 * 16, 2);
        assertEquals("24 25 1 20 26 ", Phone.seen);

        // Tips Off
        Phone.press(Phone.SOFT_RIGHT);
        Phone.select("Main Menu");
        Phone.press(Phone.FIRE);
        Phone.switchTips();
        assertFalse(GameScreen.instance.tipsOn);
        Phone.step(Phone.LEFT);
        Phone.step(Phone.LEFT);
        Phone.play("New Game");
        Phone.finishCinematic();
        Phone.seen = "";
        Phone.walkTo(8 * 16, 99);
        assertEquals("", Phone.seen);
    }
}
