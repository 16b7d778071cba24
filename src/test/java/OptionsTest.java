/*
 * Opens Options and changes each setting. Sound flips with RIGHT and back with FIRE while Options
 * entry 6 and in-game entry 26 stay equal. Difficulty goes from 0 to 1, and Tips goes off, which
 * also clears save byte 44. Back returns to the carousel on Options.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class OptionsTest {
    @Test
    public void soundDifficultyAndTips() {
        Phone.toMenu();
        Phone.press(Phone.SOFT_RIGHT);
        Phone.select("Options");
        Phone.press(Phone.FIRE);
        assertEquals("Sound", Phone.label());
        // Sound is forced on with both entries at 0, so each toggle starts from a known value.
        GameScreen.soundEnabled = true;
        MissionSelect.selectedArg[6] = 0;
        MissionSelect.selectedArg[26] = 0;
        Phone.press(Phone.RIGHT);
        assertFalse(GameScreen.soundEnabled);
        assertEquals(1, MissionSelect.selectedArg[6]);
        assertEquals("the in-game Sound entry follows", 1, MissionSelect.selectedArg[26]);
        Phone.press(Phone.FIRE);
        assertTrue(GameScreen.soundEnabled);
        assertEquals(0, MissionSelect.selectedArg[26]);

        Phone.select("Difficulty");
        assertEquals(0, GameScreen.hardMode);
        Phone.press(Phone.RIGHT);
        assertEquals(1, GameScreen.hardMode);

        Phone.select("Tips");
        assertTrue(GameScreen.instance.tipsOn);
        Phone.press(Phone.RIGHT);
        assertFalse(GameScreen.instance.tipsOn);
        assertEquals(0, GameScreen.saveData[44]);

        Phone.select("Back");
        Phone.press(Phone.FIRE);
        assertEquals(0, MissionSelect.currentGroup);
        assertEquals("Options", Phone.label());
    }
}
