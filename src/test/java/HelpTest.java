/*
 * Walks through Help. The controls page scrolls one step per Up or Down and shows a down arrow
 * while more text is below. Each Fire on the tips page advances subPage, and a Fire after page 3
 * returns to Help. The third Help entry goes back to the menu with Help still selected.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class HelpTest {
    @Test
    public void controlsScrollAndTipsPages() {
        Phone.toMenu();
        Phone.select("Help");
        Phone.press(Phone.FIRE);
        Phone.waitFor("help", 3000, Phone.stateIs(12));
        Phone.press(Phone.FIRE);
        Phone.waitFor("controls", 3000, Phone.stateIs(16));
        Phone.frames(3);
        assertTrue("the controls text is longer than a page", GameScreen.scrollMax > 0);
        // the down arrow shows while there is more below
        assertEquals(11, Phone.count(Phone.screen(), 192 - 5, 160, 176, 0x913816));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        assertEquals(2, GameScreen.scrollPos);
        Phone.press(Phone.UP);
        assertEquals(1, GameScreen.scrollPos);
        Phone.press(Phone.FIRE);
        Phone.waitFor("help", 3000, Phone.stateIs(12));

        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor("tips", 3000, Phone.stateIs(16));
        // Fire advances subPage 1 to 3 in turn; the next Fire leaves the tips.
        for (int page = 1; page < 4; page++) {
            Phone.press(Phone.FIRE);
            assertEquals(page, GameScreen.subPage);
        }
        Phone.press(Phone.FIRE);
        Phone.waitFor("help", 3000, Phone.stateIs(12));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor("menu", 3000, Phone.stateIs(2));
        assertEquals("Help", Phone.label());
    }
}
