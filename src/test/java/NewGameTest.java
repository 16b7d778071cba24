/*
 * Starts New Game and checks that it shows the loading state 4 with world 1 and three lives. Play
 * then starts flashing on the 113-column map, and the hero lands at x 48, y 159 in section 0.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class NewGameTest {
    @Test
    public void levelOneLoadsWithItsProgressBarThenPlayStarts() {
        Phone.toMenu();
        Phone.press(Phone.FIRE);
        Phone.select("New Game");
        // Fire stays down until state 4 is seen, instead of the usual three-frame press.
        GameScreen.instance.keyPressed(Phone.FIRE);
        Phone.waitFor("loading", 3000, Phone.stateIs(4));
        GameScreen.instance.keyReleased(Phone.FIRE);
        assertEquals(1, GameScreen.world);
        assertEquals(3, Hero.lives);
        Phone.waitFor("play", 10000, Phone.stateIs(3));
        assertTrue("the level starts with its flash", GameScreen.flashing);
        assertEquals(113, MapBackground.mapWidth);
        // the hero stands at its start, on the ground of row 10
        Phone.waitFor("landing", 3000, new Phone.Condition() {
            public boolean holds() {
                return GameScreen.player.landed;
            }
        });
        assertEquals(48, GameScreen.player.pos.x);
        assertEquals(159, GameScreen.player.pos.y);
        assertEquals(0, MapBackground.lineIndex);
    }
}
