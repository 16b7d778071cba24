import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Wrapping of the bitmap font: after break characters, anywhere without them, and at the newline character.
 */
public class TextTest {
    @Test
    public void wrapsAfterBreakCharsAnywhereWithoutThemAndAtNewlines() {
        TextRenderer font = new TextRenderer();
        // 10 px a character in 70 px makes 7 characters a line.
        font.charWidth = 10;
        // 7 characters a line: "aa ", "bbbbbb ", "cc" against "aa bbbb", "bb cc"
        assertEquals(3, font.measure("aa bbbbbb cc", 70, " ", '\\'));
        // With no break characters a line breaks anywhere: 12 characters make 7 + 5, 2 lines.
        assertEquals(2, font.measure("aa bbbbbb cc", 70, "", '\\'));
        assertEquals(1, font.measure("aa bbbb", 70, " ", '\\'));
        // The backslash is the newline character: three lines, each well short of the width.
        assertEquals(3, font.measure("a\\b\\c", 70, " ", '\\'));
    }
}
