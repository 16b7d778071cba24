/*
 * Saves world 3 and a score of 1234, low byte 210 then high byte 4, and checks that Continue
 * starts with them and three lives.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ContinueTest {
    @Test
    public void continueStartsTheSavedWorldWithTheSavedScore() {
        Phone.toMenu();
        // a save: world 3 to continue with 1234 points
        GameScreen.saveData[17] = 3;
        GameScreen.saveData[18] = (byte) (1234 & 255);
        GameScreen.saveData[19] = (byte) (1234 >> 8);
        Phone.play("Continue");
        assertEquals(3, GameScreen.world);
        assertEquals(1234, GameScreen.score);
        assertEquals(1, GameScreen.gameMode);
        assertEquals(3, Hero.lives);
    }
}
