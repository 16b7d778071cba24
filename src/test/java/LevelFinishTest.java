/*
 * Plays world 1 to its end and knocks out enemies until the results overlay 10001 shows. It checks
 * finish cinematic 22, the saved world 2 (both continue and best) and the score's low byte. The
 * right soft key then loads world 2, 101 columns wide, with the score kept.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class LevelFinishTest {
    @Test
    public void lastSectionClearedShowsResultsSavesAndLoadsTheNextWorld() {
        Phone.toMenu();
        Phone.play("New Game");
        GameScreen.instance.tipsOn = false;
        // The target is column 110 in pixels (16 px tiles), and fightBefore 99 knocks out enemies
        // in every section on the way.
        Phone.walkTo(110 * 16, 99);
        Phone.waitFor("level finished", 20000, new Phone.Condition() {
            public boolean holds() {
                Phone.knockOut();
                return GameScreen.overlay == 10001;
            }
        });
        assertEquals(22, GameScreen.cinematicId);
        assertEquals(2, GameScreen.world);
        int score = GameScreen.score;
        assertTrue(score > 0);
        assertEquals("the next world is saved to continue", 2, GameScreen.saveData[17]);
        assertEquals(score & 255, GameScreen.saveData[18] & 255);
        assertEquals("the best world", 2, GameScreen.saveData[0]);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("next world", 15000, Phone.stateIs(3));
        assertEquals(101, MapBackground.mapWidth);
        assertEquals(score, GameScreen.score);
    }
}
