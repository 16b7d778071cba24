/*
 * Puts a Form in front of the game canvas, then checks that the game pauses and its tick count
 * stops. When the canvas is shown again, the game leaves pause for the in-game menu: state 2,
 * group 5, on Resume.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class PauseTest {
    @Test
    public void hiddenPausesAndShownOpensTheInGameMenu() {
        Phone.toMenu();
        Phone.play("New Game");
        Display display = Display.getDisplay(CMIDlet.midlet);
        display.setCurrent(new Form("call"));
        Phone.waitFor("paused", 3000, new Phone.Condition() {
            public boolean holds() {
                return GameScreen.paused;
            }
        });
        long ticks = GameScreen.tickCount;
        // With no ticks, frames returns at its deadline of 100 * 5 + 1000 ms, about 1.5 s.
        Phone.frames(5);
        assertEquals("the game stands still", ticks, GameScreen.tickCount);
        display.setCurrent(GameScreen.instance);
        Phone.waitFor("shown", 3000, new Phone.Condition() {
            public boolean holds() {
                return !GameScreen.paused;
            }
        });
        assertEquals(2, GameScreen.gameState);
        assertEquals(5, MissionSelect.currentGroup);
        assertEquals("Resume", Phone.label());
    }
}
