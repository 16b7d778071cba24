/*
 * Runs and draws one map object per frame, choosing its behaviour by kind. Pickups bob and, when
 * touched, raise the hero's shield, energy or ammo and add 50 points. A lever starts cinematic 20
 * once; a door opens and frees its tiles once the object at masterIndex is on. A puff disappears
 * after a few frames, and a thrown weapon flies 4 px a frame until a wall or an enemy stops it.
 * Setting kind to -1 removes the object: update then does nothing and paint draws nothing.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A map object: pickups (0 shield, 1 energy, 2 ammo), lever (3) and door (4),
 * spawn puff (15) and thrown weapon (20). -1: gone.
 */
public final class GameObject {
    public int kind;
    public Point pos = new Point();
    public int targetIndex = -1;
    public int masterIndex = -1;
    // lever pulled, door open
    public boolean on;
    private int width;
    private int height;
    private int baseY;
    private int altitude;
    private int timer;
    private int dir;

    /**
     * x: left edge, y: lowest pixel row; altitudeVariation: how far a pickup bobs
     */
    public GameObject(int x, int y, int kind, SpriteSet set, int altitudeVariation) {
        this.kind = kind;
        pos.x = x;
        pos.y = y;
        baseY = y;
        altitude = altitudeVariation;
        // The sprite animation numbered by kind gives the size, so animation indices must match
        // object kinds.
        width = set.width(kind, 0);
        height = set.height(kind, 0);
        // A door blocks its tiles from the moment it is created; the Hero's collision reads the
        // same tileFlags array.
        if (kind == 4) {
            setTiles(2);
        }
        if (kind == 20) {
            dir = GameScreen.player.facing == 1 ? 4 : -4;
        }
    }

    // marks the tiles under the door blocked (2) or free (0)
    private void setTiles(int flag) {
        // Covers every 16 px tile under the box; for example, x 40 and width 16 give columns 2 to
        // 3, and bottom 47 with height 32 gives rows 1 to 2.
        for (int col = pos.x >> 4; col <= (pos.x + width - 1) >> 4; col++) {
            for (int row = (pos.y - height + 1) >> 4; row <= pos.y >> 4; row++) {
                MapBackground.tileFlags[col][row] = (byte) flag;
            }
        }
    }

    public void update(SpriteSet set) {
        Hero hero = GameScreen.player;
        // the hero's box overlaps this one (or its punch reaches it)
        int reach = hero.striking ? 24 : 0;
        // The hero's centre point (box 16 wide, 32 tall) is tested against this object's box,
        // widened by 8 px on each side and by 24 px more during a punch.
        boolean touched = GameScreen.isInRect(hero.pos.x + 8, hero.pos.y - 16, pos.x - 8 - reach, pos.y - height - 15, width + 16 + 2 * reach, height + 31);
        switch (kind) {
            case 0:
            case 1:
            case 2:
                if (altitude > 0) {
                    // A triangle wave that changes every 2 frames; for example, altitude 4 gives t
                    // 0..7 and offsets 0,1,2,3,4,3,2,1.
                    int t = (int) (GameScreen.tickCount / 2 % (2 * altitude));
                    pos.y = baseY - (t < altitude ? t : 2 * altitude - t);
                }
                if (touched) {
                    if (kind == 0) {
                        // The shield is capped at fullShield (10 or 15) and energy is set back to
                        // 15, but ammo has no cap.
                        hero.shield = Math.min(hero.shield + 5, Hero.fullShield());
                    } else if (kind == 1) {
                        hero.energy = 15;
                    } else {
                        hero.ammo += 5;
                    }
                    kind = -1;
                    GameScreen.score += 50;
                    GameScreen.needsRedraw = true;
                    GameScreen.playSound(4);
                }
                break;
            case 3:
                // on latches, so the lever fires only once; targetX is set before the cinematic
                // starts.
                if (touched && !on) {
                    on = true;
                    GameScreen.targetX = targetIndex;
                    GameScreen.startCinematic(20);
                    GameScreen.playSound(6);
                }
                break;
            case 4:
                if (!on && GameScreen.objects[masterIndex].on) {
                    on = true;
                    setTiles(0);
                }
                break;
            case 15:
                // The puff is removed on its ninth update.
                if (++timer > 8) {
                    kind = -1;
                }
                break;
            case 20:
                pos.x += dir;
                // Only the leading edge's column, in the tile row of the bottom pixel, is tested;
                // the map's right end also counts as solid.
                int col = (dir > 0 ? pos.x + width - 1 : pos.x) >> 4;
                if (Hero.solid(col, col, pos.y, 1, false)) {
                    kind = -1;
                    break;
                }
                for (int i = 0; i < 10; i++) {
                    Enemy enemy = GameScreen.enemies[i];
                    // The weapon's centre is tested against each live enemy's 16 by 31 box; the
                    // first enemy hit takes 2 damage and ends the flight.
                    if (enemy != null && enemy.state != -1 && GameScreen.isInRect(pos.x + width / 2, pos.y - height / 2, enemy.pos.x, enemy.pos.y - 31, 16, 31)) {
                        enemy.hit(2, dir > 0 ? 1 : 0);
                        kind = -1;
                        break;
                    }
                }
                break;
            default:
                break;
        }
    }

    public void paint(Graphics g, SpriteSet set) {
        if (kind >= 0) {
            // Only a weapon flying left has dir below 0, so only it is drawn mirrored; frame 1
            // shows a pulled lever or an open door.
            set.draw(g, kind, on ? 1 : 0, pos.x - MapBackground.scrollX, pos.y, dir < 0, 0);
        }
    }
}
