/*
 * Plays mission 2 alone from the Missions list with best world and continue world at 3. It checks
 * game mode 2 and that the continue world is left unchanged. The end returns to the main menu with
 * its images loaded again.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MissionsTest {
    @Test
    public void anUnlockedMissionIsPlayedAloneAndReturnsToTheMenu() {
        Phone.toMenu();
        // a save with world 3 reached and a high score table nobody beats
        GameScreen.saveData[0] = 3;
        GameScreen.saveData[17] = 3;
        // Bytes 15 and 16 are slot 8 of the table, low byte first, so it holds 255 + 127 * 256 =
        // 32767.
        GameScreen.saveData[15] = (byte) 255;
        GameScreen.saveData[16] = (byte) 127;
        Phone.press(Phone.FIRE);
        Phone.select("Missions");
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        assertEquals("Mission", Phone.label());
        Phone.press(Phone.FIRE);
        Phone.waitFor("level", 15000, Phone.stateIs(3));
        assertEquals(2, GameScreen.world);
        assertEquals(2, GameScreen.gameMode);
        Phone.frames(3);
        Phone.walkTo(98 * 16, 99);
        Phone.waitFor("level finished", 20000, new Phone.Condition() {
            public boolean holds() {
                Phone.knockOut();
                return GameScreen.overlay == 10001;
            }
        });
        assertEquals("a mission saves no progress", 3, GameScreen.saveData[17]);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("menu", 5000, Phone.stateIs(2));
        assertEquals(0, MissionSelect.currentGroup);
        assertNotNull("the menu has its images again", MissionSelect.backgroundImage);
        assertTrue(GameScreen.instance.menuLoaded);
    }
}
