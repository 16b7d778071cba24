/*
 * Checks the main menu carousel and its lists. Two left steps from High Scores wrap past Play to
 * Exit. The Play list, group 2, opens on New Game with Continue and Missions disabled and skipped
 * by DOWN. A best world of 2 unlocks Missions, which lists entries 13 and 14 before Back.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MenuTest {
    @Test
    public void carouselWrapsListsOpenAndBackReturns() {
        Phone.toMenu();
        assertEquals("Play", Phone.label());
        Phone.select("High Scores");
        Phone.step(Phone.LEFT);
        Phone.step(Phone.LEFT);
        assertEquals("the carousel wraps from Play to Exit", "Exit", Phone.label());
        // select steps right from Exit, so this also wraps round to Play.
        Phone.select("Play");

        // no save yet: Continue and Missions are greyed and skipped
        Phone.press(Phone.FIRE);
        assertEquals(2, MissionSelect.currentGroup);
        assertEquals("New Game", Phone.label());
        assertFalse(MissionSelect.enabled[10]);
        assertFalse(MissionSelect.enabled[11]);
        Phone.press(Phone.DOWN);
        assertEquals("Back", Phone.label());
        Phone.press(Phone.FIRE);
        assertEquals(0, MissionSelect.currentGroup);
        assertEquals("Play", Phone.label());

        // a save with world 2 reached opens Missions, and missions 1 and 2 in it
        GameScreen.saveData[0] = 2;
        Phone.press(Phone.FIRE);
        Phone.select("Missions");
        Phone.press(Phone.FIRE);
        assertEquals(3, MissionSelect.currentGroup);
        assertEquals(13, MissionSelect.currentIndex);
        Phone.press(Phone.DOWN);
        assertEquals(14, MissionSelect.currentIndex);
        Phone.press(Phone.DOWN);
        assertEquals("missions 3 to 9 are locked", "Back", Phone.label());
        // The left soft key leaves Missions for group 2, with the cursor still on Missions.
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(2, MissionSelect.currentGroup);
        assertEquals("Missions", Phone.label());
    }
}
