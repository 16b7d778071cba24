import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * The tile rules actors move by: solid tiles block from every side, platforms only hold from above.
 */
public class PhysicsTest {
    @Before
    public void map() {
        // 4 columns: a platform at column 1 and a solid tile at column 2, both in row 5
        MapBackground.mapWidth = 4;
        MapBackground.tileFlags = new byte[4][11];
        MapBackground.tileFlags[1][5] = 1;
        MapBackground.tileFlags[2][5] = 2;
    }

    @Test
    public void platformsHoldFromAboveAndLetThroughFromBelow() {
        // Falling 4 px from 76 would reach row 5's top at y 80, so the hero stops at 79, on the
        // platform.
        assertEquals(79 << 8, Hero.moveY(16 << 8, 76 << 8, 1024, 32));
        assertTrue(Hero.stopped);
        // the head passes up through the platform
        assertEquals((129 - 4) << 8, Hero.moveY(16 << 8, 129 << 8, -1024, 32));
        assertFalse(Hero.stopped);
    }

    @Test
    public void solidTilesStopHeadsAndWalks() {
        // head at 98 rises into the solid tile of row 5: it stays under it
        assertEquals(127 << 8, Hero.moveY(32 << 8, 129 << 8, -1024, 32));
        assertTrue(Hero.stopped);
        // walking right into column 2 stops at its edge
        assertEquals(16 << 8, Hero.moveX(14 << 8, 95 << 8, 1024, 32));
        assertTrue(Hero.stopped);
        // the right end of the map is a wall
        assertEquals(48 << 8, Hero.moveX(48 << 8, 159 << 8, 512, 32));
        assertTrue(Hero.stopped);
    }
}
