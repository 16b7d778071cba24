import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class PlayTest {
    @Test
    public void walkJumpWallsPlatformsSectionsAndHud() {
        Phone.toMenu();
        Phone.play("New Game");
        Phone.finishCinematic();
        GameScreen.instance.tipsOn = false;
        Hero hero = GameScreen.player;
        Image screen = Phone.screen();
        // HUD: full shield bar, full energy bar
        assertEquals(32, Phone.count(screen, 177, 0, 176, 0xAA0000));
        assertEquals(32, Phone.count(screen, 177, 0, 176, 0x0000AA));
        // ammo "05" and the 7-digit score in the big font's 6 px glyphs
        assertEquals(2 * 6, Phone.count(screen, 187, 40, 80, 0xF0F0F0));
        assertEquals(7 * 6, Phone.count(screen, 187, 80, 160, 0xF0F0F0));

        // the wall at column 14 stops the walk; a jump clears it
        Phone.knockOut();
        // 80 frames are enough to reach the wall and stand against it.
        Phone.hold(Phone.RIGHT, 80);
        // Column 14 starts at x 224, so a 16 px body stops at 208.
        assertEquals(14 * 16 - 16, hero.pos.x);
        GameScreen.instance.keyPressed(Phone.RIGHT);
        Phone.press(Phone.UP);
        Phone.frames(40);
        GameScreen.instance.keyReleased(Phone.RIGHT);
        assertTrue(hero.pos.x > 14 * 16);
        assertTrue(MapBackground.scrollX > 32);

        // up the platforms of rows 8, 6 and 4
        Phone.walkTo(29 * 16, 99);
        // Rows 8, 6 and 4 start at 128, 96 and 64; the hero lands with y one pixel above each.
        int[] tops = {128, 96, 64};
        for (int i = 0; i < 3; i++) {
            Phone.jumpRight();
            assertEquals(tops[i] - 1, hero.pos.y);
        }

        // once the first section is cleared GO! shows until the view reaches the next one
        Phone.waitFor("section cleared", 20000, new Phone.Condition() {
            public boolean holds() {
                Phone.knockOut();
                return MapBackground.lineIndex == 1;
            }
        });
        boolean go = false;
        for (int i = 0; i < 20 && !go; i++) {
            // "GO!" is 3 glyphs of 6 white px on row 90, to the right of x 146.
            go = Phone.count(Phone.screen(), 90, 146, 176, 0xF0F0F0) == 3 * 6;
            Phone.frames(1);
        }
        assertTrue("GO! shows", go);

        // the second section ends at column 80 while its enemy stands
        Phone.walkTo(78 * 16, 1);
        Phone.hold(Phone.RIGHT, 30);
        // The closed section holds the 16 px body at x 1261 to 1264, with its right edge at or
        // short of column 80 (x 1280).
        assertTrue(hero.pos.x > 80 * 16 - 20 && hero.pos.x <= 80 * 16 - 16);
        assertEquals(1, MapBackground.lineIndex);
        Phone.waitFor("section cleared", 20000, new Phone.Condition() {
            public boolean holds() {
                Phone.knockOut();
                return MapBackground.lineIndex == 2;
            }
        });
        Phone.hold(Phone.RIGHT, 30);
        // Once section 1 is cleared, the border at x 1280 no longer holds.
        assertTrue(hero.pos.x > 80 * 16);
    }
}
