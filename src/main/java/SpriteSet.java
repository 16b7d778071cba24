import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Images of a sprite container with their palette variants, and the
 * animation table that lists the images of each animation.
 */
public final class SpriteSet {
    /**
     * <em>images by palette variant (0: the image's own palette) and index</em>
     */
    private Image[][] images;
    private byte[][] anims;
    private boolean mirror;
    private boolean variants;

    /**
     * The animation resource holds the variant count, the animation count, then each animation's
     * length and image indices.
     */
    public void load(int imagesRes, int animRes, boolean mirror) {
        this.mirror = mirror;
        InputStream animStream = ResourceLoader.getStream(animRes);
        int variantCount = ResourceLoader.readUnsignedByte(animStream);
        anims = new byte[ResourceLoader.readUnsignedByte(animStream)][];
        for (int a = 0; a < anims.length; a++) {
            anims[a] = new byte[ResourceLoader.readUnsignedByte(animStream)];
            for (int f = 0; f < anims[a].length; f++) {
                anims[a][f] = ResourceLoader.readByte(animStream);
            }
        }
        InputStream stream = ResourceLoader.getStream(imagesRes);
        int count = ResourceLoader.readUnsignedByte(stream);
        // Row 0 is the image's own palette, so there are variantCount + 1 rows.
        images = new Image[variantCount + 1][count];
        for (int i = 0; i < count; i++) {
            for (int v = 0; v <= variantCount; v++) {
                // The stream holds each image in all its variants before the next image, so this
                // loop order must match.
                images[v][i] = ResourceLoader.loadSprite(stream, i, v);
            }
        }
    }

    /**
     * mirror: frames of actors facing left are drawn mirrored; variants: actors are drawn in their own palette variant
     */
    public void configure(boolean mirror, boolean variants) {
        this.mirror = mirror;
        this.variants = variants;
    }

    private Image frame(int anim, int frame, int variant) {
        // The frame wraps around the animation's length, so a running tick count can be passed.
        return images[variant][anims[anim][frame % anims[anim].length]];
    }

    /**
     * draws a frame of an animation with its left edge at x and its lowest pixel row at y
     */
    public void draw(Graphics g, int anim, int frame, int x, int y, boolean left, int variant) {
        // Without variants, every actor draws in palette 0.
        Image image = frame(anim, frame, variants ? variant : 0);
        // y is the lowest row, so the top is y - height + 1: a 32 px image at y 100 starts at row
        // 69.
        g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), mirror && left ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
                x, y - image.getHeight() + 1, Graphics.TOP | Graphics.LEFT);
    }

    public int length(int anim) {
        return anims[anim].length;
    }

    public int width(int anim, int frame) {
        // Sizes come from palette 0 only.
        return frame(anim, frame, 0).getWidth();
    }

    public int height(int anim, int frame) {
        return frame(anim, frame, 0).getHeight();
    }
}
