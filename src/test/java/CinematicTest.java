/*
 * Plays scene 2 of a mission, checks who speaks and where the scripted walks end, and then
 * restarts the level to test Skip.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class CinematicTest {
    /**
     * Polls for up to 10 s until the overlay shows this text id and transition has reached 32.
     */
    private static void waitForText(final int text) {
        Phone.waitFor("text " + text, 10000, new Phone.Condition() {
            public boolean holds() {
                return GameScreen.overlay == text && GameScreen.transition >= 32;
            }
        });
    }

    private static void restartLevel() {
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("in-game menu", 3000, Phone.stateIs(2));
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitFor("level", 15000, Phone.stateIs(3));
    }

    @Test
    public void scenesSpeakWalkSpawnReleaseAndSkip() {
        Phone.toMenu();
        // saveData[0] is set to 2 before the Missions list opens, and Down then picks its second
        // entry.
        GameScreen.saveData[0] = 2;
        Phone.press(Phone.FIRE);
        Phone.select("Missions");
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor("level", 15000, Phone.stateIs(3));

        // scene 2: the enemy walks in, the hero speaks, walks 3 tiles, the enemy answers, walks off and is released
        waitForText(36);
        assertEquals(2, GameScreen.cinematicId);
        assertEquals("the hero speaks", 1, GameScreen.targetKind);
        Enemy actor = GameScreen.enemies[GameScreen.enemyIndex];
        // Column 12 is 192 px; three tiles back gives 144.
        assertEquals("spawned at column 12, walked back 3", 9 * 16, actor.pos.x);
        Phone.press(Phone.SOFT_RIGHT);
        waitForText(35);
        assertEquals(2, GameScreen.targetKind);
        // The hero started at 48 and walked 3 tiles, so 48 + 48 = 96.
        assertEquals(48 + 3 * 16, GameScreen.player.pos.x);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("the end of the scene", 10000, new Phone.Condition() {
            public boolean holds() {
                return GameScreen.cinematicId == -1;
            }
        });
        assertEquals(-1, actor.state);
        // The actor walked off to column 14 (224 px) before it was released.
        assertEquals(14 * 16, actor.pos.x);

        // Skip ends the scene at once and its enemy leaves
        restartLevel();
        waitForText(36);
        actor = GameScreen.enemies[GameScreen.enemyIndex];
        // The left soft key skips the scene: its enemy is gone at once, before the bars close.
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(-1, actor.state);
        Phone.waitFor("bars closed", 3000, new Phone.Condition() {
            public boolean holds() {
                return GameScreen.cinematicId == -1;
            }
        });
        // After a skip the hero has not walked and stays at 48.
        assertEquals(48, GameScreen.player.pos.x);
    }
}
