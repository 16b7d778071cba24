/*
 * Switches Difficulty to hard in Options and checks that the shield starts at 10. It then paints a
 * type-1 and a type-0 enemy offscreen and counts each palette's colour in pixel row 90.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class HardModeTest {
    @Test
    public void hardModeGivesASmallerShieldAndToughEnemiesInTheirPalette() {
        Phone.toMenu();
        Phone.select("Options");
        Phone.press(Phone.FIRE);
        Phone.select("Difficulty");
        Phone.press(Phone.RIGHT);
        Phone.select("Back");
        Phone.press(Phone.FIRE);
        Phone.step(Phone.LEFT);
        Phone.step(Phone.LEFT);
        Phone.play("New Game");
        assertEquals(10, GameScreen.player.shield);

        // a tough enemy is drawn in palette variant 1, a normal one in its own colours
        Image image = Image.createImage(176, 208);
        // The constructor sets pos.y to 99, so the sprite's bottom row is 99 and row 90 crosses
        // it; screen x is 20 because scrollX is added first.
        new Enemy(MapBackground.scrollX + 20, 100, 1, 0, 0).paint(image.getGraphics(), GameScreen.enemySprite);
        // A type-0 enemy passes variant 0, so it is drawn in its own colours.
        new Enemy(MapBackground.scrollX + 60, 100, 0, 0, 0).paint(image.getGraphics(), GameScreen.enemySprite);
        assertEquals(16, Phone.count(image, 90, 20, 36, 0x601010));
        assertEquals(16, Phone.count(image, 90, 60, 76, 0x806020));
    }
}
