/*
 * Starts a new game and waits for the scene's enemy to hurt the hero. Punches it until it is
 * stunned and then knocked out. Then checks that the section's spawner releases its enemies one at
 * a time before the next section opens.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class FightTest {
    @Test
    public void punchesStunAndKnockOutEnemiesWhoHurtTheHero() {
        Phone.toMenu();
        Phone.play("New Game");
        Phone.finishCinematic();
        GameScreen.instance.tipsOn = false;
        final Hero hero = GameScreen.player;
        final Enemy enemy = GameScreen.enemies[0];
        assertEquals("the scene's enemy stays to fight", 2, enemy.kind);
        Phone.waitFor("an attack", 10000, new Phone.Condition() {
            public boolean holds() {
                return hero.shield < 15;
            }
        });
        int score = GameScreen.score;
        Phone.waitFor("a punch in reach", 10000, new Phone.Condition() {
            public boolean holds() {
                Phone.press(Phone.FIRE);
                return enemy.health < 3;
            }
        });
        // A type-0 enemy starts with 3 + 2 * 0 = 3 health, and a punch takes 1.
        assertEquals(2, enemy.health);
        assertTrue("stunned", enemy.hitTimer > 0);
        Phone.waitFor("knock-out", 15000, new Phone.Condition() {
            public boolean holds() {
                Phone.press(Phone.FIRE);
                return GameScreen.killCount == 1;
            }
        });
        // A knock-out scores 100 * (type + 1), which is 100 for type 0.
        assertEquals(score + 100, GameScreen.score);

        // the spawner of the section sends its two enemies one at a time, then the next section opens
        assertEquals(1, GameScreen.enemiesAlive);
        assertEquals(2, GameScreen.enemyCount);
        Phone.knockOut();
        Phone.frames(3);
        assertEquals(3, GameScreen.enemyCount);
        // lineIndex stays 0 while the spawner's second enemy is still up.
        assertEquals(0, MapBackground.lineIndex);
        // a spawn puff where it enters, gone after a few frames
        GameObject puff = GameScreen.objects[5];
        assertEquals(15, puff.kind);
        // The puff appears at column 45, which is 720 px.
        assertEquals(45 * 16, puff.pos.x);
        Phone.frames(10);
        // The test expects the puff's slot to be emptied, not only marked -1.
        assertNull(GameScreen.objects[5]);
        Phone.knockOut();
        Phone.frames(3);
        assertEquals(3, GameScreen.enemyCount);
        assertEquals(1, MapBackground.lineIndex);
    }
}
