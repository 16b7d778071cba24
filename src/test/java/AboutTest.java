/*
 * Opens About from the menu, checks the version line at row 43 and the text below it at row 53,
 * and then leaves with Fire.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class AboutTest {
    @Test
    public void aboutTextAndVersion() {
        Phone.toMenu();
        Phone.select("About");
        Phone.press(Phone.FIRE);
        Phone.waitFor("about", 3000, Phone.stateIs(13));
        Image screen = Phone.screen();
        // "Ver: 1.0.0" in the small font (6 px glyphs) under the 40 px banner
        assertEquals(6 * ("Ver: " + CMIDlet.midlet.getAppProperty("MIDlet-Version")).length(), Phone.count(screen, 43, 0, 176, 0xD0D0D0));
        assertEquals("1.0.0", CMIDlet.midlet.getAppProperty("MIDlet-Version"));
        assertTrue("the About text is drawn below", Phone.count(screen, 53, 0, 176, 0xD0D0D0) > 0);
        Phone.press(Phone.FIRE);
        // Returning from About puts the cursor back on About.
        Phone.waitFor("menu", 3000, Phone.stateIs(2));
        assertEquals("About", Phone.label());
    }
}
