/*
 * Earns 100 points in world 1, then loses the last life so name entry opens. With 1000 and 50
 * seeded in slots 1 and 2, the new 100 must land between them and push 50 to slot 3.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class NameEntryTest {
    /**
     * Slot n is stored low byte first in bytes 2n-1 and 2n, so slot(2) is byte 3 plus byte 4 times
     * 256.
     */
    private static int slot(int n) {
        return (GameScreen.saveData[2 * n - 1] & 255) + ((GameScreen.saveData[2 * n] & 255) << 8);
    }

    @Test
    public void aBeatenScoreIsNamedAndSortedIntoTheTable() {
        Phone.toMenu();
        GameScreen.saveData[1] = (byte) (1000 & 255);
        GameScreen.saveData[2] = (byte) (1000 >> 8);
        GameScreen.saveData[3] = 50;
        Phone.play("New Game");
        Phone.finishCinematic();
        GameScreen.instance.tipsOn = false;
        // the spawner's enemy is knocked out (100 points), the scene's enemy takes the last life
        Phone.waitFor("spawn", 5000, new Phone.Condition() {
            public boolean holds() {
                return GameScreen.enemies[1] != null;
            }
        });
        GameScreen.enemies[1].hit(10, 1);
        Phone.frames(2);
        assertEquals(100, GameScreen.score);
        // One life and one shield point are left, so the next hit from the scene's enemy ends the
        // game.
        Hero.lives = 1;
        GameScreen.player.shield = 1;
        Phone.waitFor("lives screen", 15000, new Phone.Condition() {
            public boolean holds() {
                return GameScreen.overlay == 10000;
            }
        });
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("name entry", 5000, Phone.stateIs(10));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor("table", 5000, Phone.stateIs(11));
        assertEquals(1000, slot(1));
        assertEquals(100, slot(2));
        assertEquals(50, slot(3));
        // Slot 2's name sits in bytes 23 to 25 as offsets from 'A'. One DOWN made the first letter
        // B, RIGHT moved on, two DOWNs made the second C, and the third stayed A.
        assertEquals("B", String.valueOf((char) (65 + GameScreen.saveData[23])));
        assertEquals("C", String.valueOf((char) (65 + GameScreen.saveData[24])));
        assertEquals(0, GameScreen.saveData[25]);
    }
}
