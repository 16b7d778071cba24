import static org.junit.Assert.*;

import org.junit.Test;

public class EndTest {
    @Test
    public void theLastWorldEndsTheGameAndReturnsToTheMenu() {
        Phone.toMenu();
        // continue in world 9; nobody beats this high score table
        GameScreen.saveData[17] = 9;
        // Low byte first, these two bytes give 32767, the largest positive short.
        GameScreen.saveData[15] = (byte) 255;
        GameScreen.saveData[16] = (byte) 127;
        Phone.play("Continue");
        assertEquals(9, GameScreen.world);
        // seen is cleared first, so only scenes met on this walk are listed.
        Phone.seen = "";
        // the enemies of the first two sections fall; the one in the pit waits for scene 17
        Phone.walkTo(127 * 16, 2);
        assertEquals("16 17 23 ", Phone.seen);
        // 10002 is the end screen shown after the last world.
        assertEquals(10002, GameScreen.overlay);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("menu", 5000, Phone.stateIs(2));
        assertEquals(0, MissionSelect.currentGroup);
        assertNotNull(MissionSelect.backgroundImage);
        assertTrue(GameScreen.instance.menuLoaded);
    }
}
