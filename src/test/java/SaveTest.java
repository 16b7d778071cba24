/*
 * Deletes the emulator's home folder and starts with file-backed records, then switches Tips off
 * and exits through the exit prompt. It resets the game's static fields and starts again from
 * file, checking that Tips is read back as off.
 */
import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

public class SaveTest {
    /**
     * Removes a folder and everything below it, children first, since File.delete leaves a
     * non-empty directory in place.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    @Test
    public void whatExitWritesIsReadOnTheNextStart() {
        delete(new File(System.getProperty("user.home"), ".microemulator"));
        Phone.toMenu("file");
        assertEquals("a first start has tips on", 1, GameScreen.saveData[44]);
        Phone.switchTips();
        Phone.select("Exit");
        Phone.press(Phone.FIRE);
        Phone.waitFor("exit prompt", 3000, Phone.stateIs(15));
        GameScreen.instance.keyPressed(Phone.SOFT_RIGHT);
        Phone.waitFor("destroyed", 5000, new Phone.Condition() {
            public boolean holds() {
                return org.microemu.MIDletBridge.getMIDletContext(CMIDlet.midlet) == null;
            }
        });

        // the next start: a new process would begin with these
        CMIDlet.midlet = null;
        GameScreen.started = false;
        GameScreen.gameState = 1;
        GameScreen.loadStep = -1;
        GameScreen.loadingDone = false;
        GameScreen.saveData = new byte[45];
        Phone.start("file");
        assertEquals(0, GameScreen.saveData[44]);
        assertFalse(GameScreen.instance.tipsOn);
        assertEquals("the Tips entry shows Off", 0, MissionSelect.selectedArg[8]);
    }
}
