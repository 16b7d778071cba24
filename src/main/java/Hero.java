import javax.microedition.lcdui.Graphics;

/**
 * The player's fighter: keys, jumps, punches and throws, physics against the
 * tile map, shield, energy and ammo.
 */
public final class Hero {
    public static int lives;
    /**
     * <em>set by moveX and moveY when a tile stopped the move</em>
     */
    public static boolean stopped;
    /**
     * <code><em>8.8 fixed: left edge of the 16 px wide box and its lowest pixel row</em></code>
     */
    public int x;
    public int y;
    public int velX;
    public int velY;
    public boolean landed;
    public int shield;
    public int energy;
    public int ammo;
    public Point pos = new Point();
    // 0 left, 1 right
    public int facing = 1;
    // true in the frame a punch is thrown
    public boolean striking;
    public int punchTimer;
    // frames of knock-back after a hit, without control or further damage
    public int hurtTimer;

    public static int fullShield() {
        // Hard mode shield is 10, otherwise 15.
        return GameScreen.hardMode != 0 ? 10 : 15;
    }

    public void reset() {
        shield = fullShield();
        energy = 15;
        ammo = 5;
        velX = 0;
        velY = 0;
        facing = 1;
        punchTimer = 0;
        hurtTimer = 0;
    }

    /**
     * new x of a 16 px wide box of the given height moved by dx; a solid tile stops it at its edge
     */
    public static int moveX(int fx, int fy, int dx, int height) {
        int px = (fx + dx) >> 8;
        // The leading column is the left edge's column, or the right edge's column (px + 15) when
        // moving right.
        int col = dx > 0 ? (px + 15) >> 4 : px >> 4;
        // A zero dx never stops, and it clears stopped.
        stopped = dx != 0 && solid(col, col, fy >> 8, height, false);
        if (stopped) {
            // The box ends flush against the tile: moving right into column 10 leaves x at 144 px,
            // moving left into it leaves 176 px.
            return (dx > 0 ? (col << 4) - 16 : (col + 1) << 4) << 8;
        }
        return fx + dx;
    }

    /**
     * new y of the box moved by dy: it lands on solid tiles and on platforms from above, and bumps its head on solid tiles
     */
    public static int moveY(int fx, int fy, int dy, int height) {
        int px = fx >> 8;
        int ny = (fy + dy) >> 8;
        // Falling tests the row under the new bottom; rising tests the row of the new top.
        int row = dy >= 0 ? (ny + 1) >> 4 : (ny - height + 1) >> 4;
        if (dy >= 0) {
            // It lands only if the old bottom was above that row, so steps hold from above and are
            // passed from below. For example, bottom 95 falling 3 px lands back at 95.
            stopped = (fy >> 8) < row << 4 && solid(px >> 4, (px + 15) >> 4, row << 4, 1, true);
            return stopped ? ((row << 4) - 1) << 8 : fy + dy;
        }
        stopped = solid(px >> 4, (px + 15) >> 4, row << 4, 1, false);
        // A bumped head puts the top just under the tile, with the bottom height - 1 below it.
        return stopped ? (((row + 1) << 4) + height - 1) << 8 : fy + dy;
    }

    // true when a tile in the columns col0..col1 and the rows of the pixels bottom-height+1..bottom blocks (or holds, with steps)
    static boolean solid(int col0, int col1, int bottom, int height, boolean steps) {
        for (int col = col0; col <= col1; col++) {
            for (int row = (bottom - height + 1) >> 4; row <= bottom >> 4; row++) {
                // Columns past mapWidth block, so nothing leaves the map on the right.
                if (col >= MapBackground.mapWidth || MapBackground.isBlocked(col, row) || steps && MapBackground.isStep(col, row)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void update(SpriteSet set) {
        // striking lasts only the one frame the punch is thrown.
        striking = false;
        if (punchTimer > 0) {
            punchTimer--;
        }
        if (hurtTimer > 0) {
            hurtTimer--;
        } else if (GameScreen.cinematicId < 0) {
            velX = 0;
            if ((GameScreen.keysDown & 4) != 0) {
                velX = -512;
                facing = 0;
            }
            // Checked second, right wins when both directions are held.
            if ((GameScreen.keysDown & 32) != 0) {
                velX = 512;
                facing = 1;
            }
            // keysPressed, not keysDown, so a held key jumps once; landed comes from the previous
            // frame.
            if ((GameScreen.keysPressed & 2) != 0 && landed) {
                velY = -1150;
            }
            if ((GameScreen.keysPressed & 256) != 0 && punchTimer == 0 && energy >= 3) {
                striking = true;
                // A punch costs 3 energy, and another waits 6 frames per image of animation 3.
                punchTimer = 6 * set.length(3);
                energy -= 3;
                GameScreen.needsRedraw = true;
                GameScreen.playSound(1);
            }
            if ((GameScreen.keysPressed & 8192) != 0 && ammo > 0) {
                ammo--;
                // The weapon starts just past the front edge, 12 px above the feet.
                GameScreen.addObject(20, (x >> 8) + (facing == 1 ? 16 : -8), (y >> 8) - 12, 0);
                GameScreen.resetTimer = 45;
                GameScreen.needsRedraw = true;
                GameScreen.playSound(5);
            }
        }
        // energy comes back over time
        if (energy < 15 && GameScreen.tickCount % 8 == 0) {
            energy++;
            GameScreen.needsRedraw = true;
        }
        velY = Math.min(velY + 64, 1024);
        x = moveX(x, y, velX, 32);
        y = moveY(x, y, velY, 32);
        // Read stopped right after moveY, before anything else moves.
        landed = stopped && velY >= 0;
        if (stopped) {
            velY = 0;
        }
        // stay inside the camera's view
        x = Math.max(MapBackground.scrollX << 8, Math.min(x, (MapBackground.scrollX + 160) << 8));
        pos.x = x >> 8;
        pos.y = y >> 8;
    }

    /**
     * an enemy at fromX hits the hero: shield down and knock-back; at 0 a life is lost
     */
    public void hurt(int damage, int fromX) {
        // No damage during knock-back or once the shield is 0, so a life is lost only once.
        if (hurtTimer > 0 || shield <= 0) {
            return;
        }
        shield = Math.max(shield - damage, 0);
        hurtTimer = 12;
        // The hero is knocked away from the enemy's side.
        velX = fromX > pos.x ? -512 : 512;
        velY = -512;
        GameScreen.needsRedraw = true;
        GameScreen.playSound(2);
        if (shield == 0) {
            lives--;
            GameScreen.startCinematic(21);
        }
    }

    public void paint(Graphics g, SpriteSet set) {
        // 0 stand, 1 walk, 2 jump, 3 punch, 4 hurt
        int anim = hurtTimer > 0 ? 4 : punchTimer > 0 ? 3 : !landed ? 2 : velX != 0 ? 1 : 0;
        set.draw(g, anim, (int) (GameScreen.tickCount / 3), pos.x - MapBackground.scrollX, pos.y, facing == 0, 0);
    }
}
