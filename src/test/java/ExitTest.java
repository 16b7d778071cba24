/*
 * At the Exit prompt, the left soft key goes back to the menu. The right soft key ends the game
 * and destroys the MIDlet; reading the save back then restores the 4 written first.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ExitTest {
    @Test
    public void noReturnsAndYesSavesAndEnds() throws Exception {
        Phone.toMenu();
        Phone.select("Exit");
        Phone.press(Phone.FIRE);
        Phone.waitFor("exit prompt", 3000, Phone.stateIs(15));
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("menu", 3000, Phone.stateIs(2));
        assertEquals("Exit", Phone.label());

        GameScreen.saveData[0] = 4;
        Phone.press(Phone.FIRE);
        Phone.waitFor("exit prompt", 3000, Phone.stateIs(15));
        GameScreen.instance.keyPressed(Phone.SOFT_RIGHT);
        Phone.waitFor("end", 3000, Phone.stateIs(0));
        Phone.waitFor("destroyed", 3000, new Phone.Condition() {
            public boolean holds() {
                // The MIDlet counts as destroyed once the emulator bridge no longer holds a
                // context for it.
                return org.microemu.MIDletBridge.getMIDletContext(CMIDlet.midlet) == null;
            }
        });
        GameScreen.saveData[0] = 0;
        // The in-memory value was cleared first, so reading 4 back proves it reached storage.
        assertTrue("the save data was written", GameScreen.syncSaveData(false));
        assertEquals(4, GameScreen.saveData[0]);
    }
}
