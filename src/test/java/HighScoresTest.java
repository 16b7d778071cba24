/*
 * Writes a score of 12345 into the first table slot, low byte first, with the name bytes 1, 14 and
 * 1. It then opens High Scores from the main menu and checks the painted table by counting light
 * pixels along each row. Fire returns to the menu with the cursor still on High Scores.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class HighScoresTest {
    @Test
    public void tableShowsTheSavedRows() {
        Phone.toMenu();
        // slot 1: 12345 by "BOB"
        GameScreen.saveData[1] = (byte) (12345 & 255);
        GameScreen.saveData[2] = (byte) (12345 >> 8);
        GameScreen.saveData[20] = 1;
        GameScreen.saveData[21] = 14;
        GameScreen.saveData[22] = 1;
        Phone.select("High Scores");
        Phone.press(Phone.FIRE);
        Phone.waitFor("high scores", 3000, Phone.stateIs(11));
        Image screen = Phone.screen();
        // "1    BOB  12345" whole and "2    AAA  0": 6 px glyphs of the big font
        assertEquals(6 * 15, Phone.count(screen, 51, 0, 176, 0xF0F0F0));
        for (int row = 2; row <= 8; row++) {
            // Row n sits 14 px below row n-1, so row 8 is read at y 149.
            assertEquals(6 * 11, Phone.count(screen, 51 + (row - 1) * 14, 0, 176, 0xF0F0F0));
        }
        Phone.press(Phone.FIRE);
        Phone.waitFor("menu", 3000, Phone.stateIs(2));
        assertEquals("High Scores", Phone.label());
    }
}
