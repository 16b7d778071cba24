/*
 * Throws weapons in world 1 with key 0 and follows the thrown object of kind 20. The first throw
 * hits the nearest enemy, leaving it 1 health and a running hit timer. The second flies to the
 * wall at column 14 and ends. A throw to the left stays in flight until the reset timer reaches 0.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ThrowTest {
    /**
     * Returns the first of the 60 object slots that holds a kind 20 object, or null when none is
     * in flight.
     */
    private static GameObject weapon() {
        for (int i = 0; i < 60; i++) {
            if (GameScreen.objects[i] != null && GameScreen.objects[i].kind == 20) {
                return GameScreen.objects[i];
            }
        }
        return null;
    }

    @Test
    public void weaponsHitTheFirstEnemyStopAtWallsAndGoWithTheResetTimer() {
        Phone.toMenu();
        Phone.play("New Game");
        Phone.finishCinematic();
        GameScreen.instance.tipsOn = false;
        Enemy enemy = GameScreen.enemies[0];
        Phone.press(Phone.KEY_0);
        assertEquals(4, GameScreen.player.ammo);
        assertTrue(GameScreen.resetTimer > 0);
        Phone.waitFor("hit", 3000, new Phone.Condition() {
            public boolean holds() {
                return weapon() == null;
            }
        });
        assertEquals(1, enemy.health);
        assertTrue(enemy.hitTimer > 0);

        // nothing in the way: the wall at column 14 ends it
        Phone.knockOut();
        Phone.press(Phone.KEY_0);
        final GameObject weapon = weapon();
        Phone.waitFor("wall", 3000, new Phone.Condition() {
            public boolean holds() {
                return weapon.kind == -1;
            }
        });
        // The weapon ends with x from 217 to 220, just short of the wall's left edge at 14 * 16 =
        // 224.
        assertTrue(weapon.pos.x > 14 * 16 - 8 && weapon.pos.x <= 14 * 16 - 4);

        // thrown to the left it flies on until the reset timer runs out
        Phone.press(Phone.LEFT);
        Phone.press(Phone.KEY_0);
        assertEquals(2, GameScreen.player.ammo);
        Phone.frames(20);
        assertNotNull(weapon());
        Phone.waitFor("reset", 5000, new Phone.Condition() {
            public boolean holds() {
                return GameScreen.resetTimer == 0;
            }
        });
        Phone.frames(2);
        assertNull(weapon());
    }
}
