/*
 * Walks to the lever in world 1 and holds right until cinematic 20 starts. It checks that object 3
 * switches on, the target is object 4, and the door opens and unblocks tile 64, 9. After the
 * Continue overlay the hero must walk past column 66.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class LeverTest {
    @Test
    public void theLeverOpensItsDoor() {
        Phone.toMenu();
        Phone.play("New Game");
        GameScreen.instance.tipsOn = false;
        final GameObject door = GameScreen.objects[4];
        assertEquals(4, door.kind);
        assertTrue("the closed door blocks its tiles", MapBackground.isBlocked(64, 9));
        // fightBefore 1 knocks out only the first section's enemies on the way to column 58.
        Phone.walkTo(58 * 16, 1);
        Phone.waitFor("lever", 5000, new Phone.Condition() {
            public boolean holds() {
                Phone.hold(Phone.RIGHT, 1);
                return GameScreen.cinematicId == 20;
            }
        });
        assertTrue(GameScreen.objects[3].on);
        assertEquals(4, GameScreen.targetX);
        Phone.waitFor("door open", 5000, new Phone.Condition() {
            public boolean holds() {
                return door.on;
            }
        });
        assertFalse(MapBackground.isBlocked(64, 9));
        Phone.waitFor("Continue", 5000, new Phone.Condition() {
            public boolean holds() {
                return GameScreen.overlay == 10003;
            }
        });
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("play", 5000, new Phone.Condition() {
            public boolean holds() {
                return GameScreen.cinematicId == -1;
            }
        });
        // With the door open, the walk has to get beyond column 66 rather than stop in front of
        // it.
        Phone.walkTo(66 * 16, 1);
        assertTrue(GameScreen.player.pos.x >= 66 * 16);
    }
}
