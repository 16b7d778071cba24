/*
 * Kills the hero twice: the first death restarts the level, and the last one ends the game, clears
 * the Continue entry and returns to the menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class DeathTest {
    private static void dieByTheEnemy() {
        // With the shield at 1, one enemy hit empties it; hurt then takes a life and starts
        // cinematic 21.
        GameScreen.player.shield = 1;
        Phone.waitFor("lives screen", 15000, new Phone.Condition() {
            public boolean holds() {
                return GameScreen.overlay == 10000;
            }
        });
    }

    @Test
    public void aLifeLostRestartsTheLevelAndTheLastEndsTheGame() {
        Phone.toMenu();
        GameScreen.saveData[17] = 1;
        Phone.play("New Game");
        Phone.finishCinematic();
        GameScreen.instance.tipsOn = false;
        dieByTheEnemy();
        assertEquals(21, GameScreen.cinematicId);
        assertEquals(2, Hero.lives);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("restart", 15000, Phone.stateIs(3));
        // The restart refills the shield to 15, the normal-mode full value.
        assertEquals(15, GameScreen.player.shield);
        Phone.frames(3);
        Phone.finishCinematic();

        Hero.lives = 1;
        dieByTheEnemy();
        assertEquals(0, Hero.lives);
        Phone.press(Phone.SOFT_RIGHT);
        // With no lives left, the right soft key keeps the lives screen instead of restarting.
        assertEquals("no restart without lives", 10000, GameScreen.overlay);
        Phone.frames(2);
        assertEquals("the Continue entry is cleared", 0, GameScreen.saveData[17]);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("menu", 5000, Phone.stateIs(2));
        assertEquals(0, MissionSelect.currentGroup);
        assertEquals("Play", Phone.label());
        assertFalse(MissionSelect.enabled[10]);
        assertNotNull(MissionSelect.backgroundImage);
    }
}
