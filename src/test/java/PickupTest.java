/*
 * Walks over the first pickups of world 1 with shield at 5 and energy at 3. It checks that they
 * refill to 10 and 15, ammo rises from 5 to 10 and the score gains 150. No object of kind 2 or
 * lower may remain.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PickupTest {
    @Test
    public void shieldEnergyAndAmmoArePickedUpByTouch() {
        Phone.toMenu();
        Phone.play("New Game");
        Phone.finishCinematic();
        GameScreen.instance.tipsOn = false;
        Phone.knockOut();
        Hero hero = GameScreen.player;
        int score = GameScreen.score;
        hero.shield = 5;
        Phone.walkTo(16 * 16, 0);
        hero.energy = 3;
        Phone.walkTo(20 * 16, 0);
        assertEquals(10, hero.shield);
        assertEquals(15, hero.energy);
        assertEquals(5, hero.ammo);
        Phone.walkTo(25 * 16, 0);
        assertEquals(10, hero.ammo);
        assertEquals(score + 150, GameScreen.score);
        for (int i = 0; i < 60; i++) {
            assertTrue("picked up objects are gone", GameScreen.objects[i] == null || GameScreen.objects[i].kind > 2);
        }
    }
}
