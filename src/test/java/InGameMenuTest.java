/*
 * Plays one level through the in-game menu that the right soft key opens. Resume leaves the hero
 * where he stood, and Continue restarts the level at x 48. Help comes back to the same menu group,
 * Sound flips both sound entries together, and Main Menu closes the level's sounds and reloads the
 * main menu images. openMenu is the shared entry check: menu state 2, group 5, cursor on Resume.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

public class InGameMenuTest {
    private static void openMenu() {
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("in-game menu", 3000, Phone.stateIs(2));
        assertEquals(5, MissionSelect.currentGroup);
        assertEquals("Resume", Phone.label());
    }

    @Test
    public void resumeRestartSoundHelpAndMainMenu() {
        Phone.toMenu();
        // The menu music player is taken before the level starts so its state can be checked once
        // the level has closed it.
        Player music = GameScreen.players[0];
        Phone.play("New Game");
        assertEquals("the level closes the menu music", Player.CLOSED, music.getState());
        Phone.finishCinematic();
        GameScreen.instance.tipsOn = false;
        Phone.hold(Phone.RIGHT, 20);
        // This is the x after 20 frames of walking right, and Resume must leave it unchanged.
        int x = GameScreen.player.pos.x;

        openMenu();
        Phone.press(Phone.FIRE);
        Phone.waitFor("play", 3000, Phone.stateIs(3));
        assertEquals(x, GameScreen.player.pos.x);

        openMenu();
        Phone.press(Phone.UP);
        assertEquals("Continue", Phone.label());
        Phone.press(Phone.FIRE);
        Phone.waitFor("level again", 15000, Phone.stateIs(3));
        Phone.frames(5);
        assertEquals("the level starts again", 48, GameScreen.player.pos.x);
        Phone.finishCinematic();

        openMenu();
        Phone.select("Help");
        Phone.press(Phone.FIRE);
        Phone.waitFor("help", 3000, Phone.stateIs(12));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor("back", 3000, Phone.stateIs(2));
        assertEquals(5, MissionSelect.currentGroup);

        Phone.select("Sound");
        Phone.press(Phone.RIGHT);
        // Entry 26 is the in-game Sound value, 0 while sound is on and 1 while it is off, and
        // entry 6 in Options must match it.
        assertEquals(GameScreen.soundEnabled ? 0 : 1, MissionSelect.selectedArg[26]);
        assertEquals(MissionSelect.selectedArg[26], MissionSelect.selectedArg[6]);

        Player punch = GameScreen.players[1];
        Phone.select("Main Menu");
        Phone.press(Phone.FIRE);
        assertEquals("the menu closes the level's sounds", Player.CLOSED, punch.getState());
        assertEquals(0, MissionSelect.currentGroup);
        assertEquals("Play", Phone.label());
        assertNotNull(MissionSelect.backgroundImage);
        assertNotNull(MissionSelect.headerImage);
    }
}
