/**
 * Position of an actor or object in pixels.
 */
public final class Point {
    /**
     * Actors copy the whole-pixel part of their 8.8 position here every frame.
     */
    public int x;
    public int y;
}
