import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap font: the printable ASCII characters 32..126 in one row of equal
 * cells. Draws single lines, wrapped text and pages of laid out text.
 */
public final class TextRenderer {
    public int charWidth;
    public int lineHeight;
    /**
     * <em>y below the last text drawn by drawWrapped</em>
     */
    public int lastHeight;
    private Image glyphs;
    private int cell;
    private Vector lines = new Vector();

    public void loadFont(int spacing, Image glyphs) {
        this.glyphs = glyphs;
        // All 95 glyphs sit in one row, so a 570 px wide image gives 6 px cells.
        cell = glyphs.getWidth() / 95;
        lineHeight = glyphs.getHeight();
        // spacing is added to each advance but not to the glyph cell.
        charWidth = cell + spacing;
    }

    public int stringWidth(String text) {
        return text.length() * charWidth;
    }

    /**
     * anchor 0: left at x, 1: centred on x, 2: right edge at x, 4: left at x with y as the bottom; nothing before loadFont
     */
    public void draw(Graphics g, int x, int y, String text, int anchor) {
        if (glyphs == null) {
            return;
        } else if (anchor == 1) {
            x -= stringWidth(text) / 2;
        } else if (anchor == 2) {
            x -= stringWidth(text);
        } else if (anchor == 4) {
            y -= lineHeight;
        }
        for (int i = 0; i < text.length(); i++) {
            // Characters outside 32..126 keep their cell's space but draw nothing.
            int c = text.charAt(i) - 32;
            if (c >= 0 && c < 95) {
                g.drawRegion(glyphs, c * cell, 0, cell, lineHeight, 0, x + i * charWidth, y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * splits text into lines that fit in width, breaking after a char of breakChars (anywhere when it is empty) and at newline
     */
    private Vector wrap(String text, int width, String breakChars, char newline) {
        Vector result = new Vector();
        // At least one character fits per line, so wrapping always advances even when width <
        // charWidth.
        int max = Math.max(1, width / charWidth);
        int start = 0;
        int lastBreak = -1;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // The newline character itself is dropped.
            if (c == newline) {
                result.addElement(text.substring(start, i));
                start = i + 1;
                continue;
            }
            if (i - start >= max) {
                // This breaks after the last break char inside the current line, or mid-word at i
                // if there is none.
                int end = lastBreak > start ? lastBreak : i;
                result.addElement(text.substring(start, end));
                start = end;
            }
            if (breakChars.indexOf(c) >= 0) {
                // lastBreak points after the break char, so the char stays at the end of the line.
                lastBreak = i + 1;
            }
        }
        // The rest is always added, so empty text gives one empty line.
        result.addElement(text.substring(start));
        return result;
    }

    public void drawWrapped(Graphics g, String text, int x, int y, int anchor, int width, int lineSpacing, String breakChars) {
        // drawWrapped always uses the backslash as its newline.
        Vector wrapped = wrap(text, width, breakChars, '\\');
        for (int i = 0; i < wrapped.size(); i++) {
            draw(g, x, y + i * lineSpacing, (String) wrapped.elementAt(i), anchor);
        }
        // lastHeight is the y just below the last line.
        lastHeight = y + wrapped.size() * lineSpacing;
    }

    /**
     * @return the number of lines the text takes
     */
    public int measure(String text, int width, String breakChars, char newline) {
        return wrap(text, width, breakChars, newline).size();
    }

    /**
     * keeps the lines of the text for drawPaged
     */
    public void layout(String text, int width, String breakChars, char newline) {
        lines = wrap(text, width, breakChars, newline);
    }

    public void drawPaged(Graphics g, int x, int y, int anchor, int lineSpacing, int firstLine, int height) {
        // Only whole lines that fit are drawn: spacing 10 with height 35 draws three.
        for (int i = firstLine; i < lines.size() && (i - firstLine + 1) * lineSpacing <= height; i++) {
            draw(g, x, y + (i - firstLine) * lineSpacing, (String) lines.elementAt(i), anchor);
        }
    }
}
