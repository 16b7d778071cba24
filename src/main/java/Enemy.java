import javax.microedition.lcdui.Graphics;

/**
 * An enemy fighter: walks to the hero and attacks, or follows a cinematic
 * script while it is the actor. Tougher and faster with its type.
 */
public final class Enemy {
    /**
     * <code><em>8.8 fixed: left edge of the 16 px wide box and its lowest pixel row</em></code>
     */
    public int fixedX;
    public int fixedY;
    public int speedX;
    public int speedY;
    public int speed;
    // 0 left, 1 right
    public int facing;
    public int waiting;
    // true while on the ground
    public boolean landed;
    // -1: gone
    public int state;
    public int hitTimer = -1;
    public Point pos = new Point();
    public int type;
    public int kind;
    public int health;
    // frames of the wind-up before an attack lands
    private int windup;
    private int attackTimer;

    public Enemy(int x, int y, int type, int kind, int dir) {
        fixedX = x << 8;
        // The box's lowest row sits one above the given y, so y 100 stores row 99, in 8.8.
        fixedY = (y - 1) << 8;
        this.type = type;
        this.kind = kind;
        facing = dir == 0 ? 0 : 1;
        // Speed is 8.8 px a frame: type 0 gives 256 (1 px), type 1 gives 384 and type 3 gives 640;
        // type 4 and up use 512.
        speed = type < 4 ? 256 + 128 * type : 512;
        // Type 0 takes 3 damage points to fall, type 2 takes 7.
        health = 3 + 2 * type;
        pos.x = x;
        pos.y = y - 1;
    }

    public void update(SpriteSet set) {
        if (attackTimer > 0) {
            attackTimer--;
        }
        // in a cinematic the script moves the actor
        if (GameScreen.cinematicId < 0) {
            Hero hero = GameScreen.player;
            int dx = hero.pos.x - pos.x;
            boolean level = Math.abs(hero.pos.y - pos.y) < 16;
            // This is the distance ahead of the hero's facing; a punch reaches from 7 px behind to
            // 24 px ahead.
            int front = hero.facing == 1 ? -dx : dx;
            if (hero.striking && level && front > -8 && front <= 24) {
                hit(1, hero.facing);
            }
            if (hitTimer > 0) {
                hitTimer--;
                // While stunned, the knock-back speed loses a quarter each frame.
                speedX -= speedX / 4;
            } else if (waiting > 0) {
                waiting--;
                speedX = 0;
            } else {
                facing = dx < 0 ? 0 : 1;
                speedX = 0;
                if (Math.abs(dx) > 20) {
                    speedX = facing == 1 ? speed : -speed;
                    windup = 0;
                } else if (level && ++windup >= 15) {
                    windup = 0;
                    attackTimer = 6;
                    // Types 0 to 3 deal 1 damage point, types 4 to 7 deal 2.
                    hero.hurt(1 + type / 4, pos.x);
                }
            }
        }
        // Gravity adds 64 each frame, and falling is capped at 4 px a frame.
        speedY = Math.min(speedY + 64, 1024);
        fixedX = Hero.moveX(fixedX, fixedY, speedX, 32);
        // moveY reads the x just moved, so x must move first.
        fixedY = Hero.moveY(fixedX, fixedY, speedY, 32);
        // stopped is shared and static, so it must be read before any other move overwrites it.
        landed = Hero.stopped && speedY >= 0;
        if (Hero.stopped) {
            speedY = 0;
        }
        pos.x = fixedX >> 8;
        pos.y = fixedY >> 8;
    }

    /**
     * a punch or a thrown weapon from direction dir (1: from the left) hits: health down, stunned and knocked back
     */
    public void hit(int damage, int dir) {
        health -= damage;
        hitTimer = 10;
        speedX = dir == 1 ? 768 : -768;
        if (health <= 0 && state != -1) {
            state = -1;
            GameScreen.score += 100 * (type + 1);
            GameScreen.needsRedraw = true;
            GameScreen.playSound(3);
        }
    }

    public void paint(Graphics g, SpriteSet set) {
        // 0 stand, 1 walk, 2 attack, 3 hurt
        int anim = kind * 4 + (hitTimer > 0 ? 3 : attackTimer > 0 ? 2 : speedX != 0 ? 1 : 0);
        set.draw(g, anim, (int) (GameScreen.tickCount / 3), pos.x - MapBackground.scrollX, pos.y, facing == 0, type);
    }
}
