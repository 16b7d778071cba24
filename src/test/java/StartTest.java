/*
 * Starts the game, leaves the loading screen with fire and answers the sound prompt with the right
 * soft key. It checks that sound is on and the main menu opens on Play.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void loadingScreenThenSoundPromptThenMainMenu() {
        Phone.start();
        assertEquals(1, GameScreen.gameState);
        Phone.press(Phone.FIRE);
        Phone.waitFor("sound prompt", 5000, Phone.stateIs(14));
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("main menu", 5000, Phone.stateIs(2));
        assertTrue(GameScreen.soundEnabled);
        assertEquals(0, MissionSelect.currentGroup);
        assertEquals("Play", GameScreen.instance.getString(MissionSelect.entryTypes[MissionSelect.currentIndex]));
    }
}
