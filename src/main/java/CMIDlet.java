import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts: shows the game canvas and runs its loop.
 */
public final class CMIDlet extends MIDlet {
    public static CMIDlet midlet;

    protected void startApp() {
        // startApp runs again after a pause, so this guard keeps it from building a second screen
        // and loop thread.
        if (midlet != null) {
            return;
        }
        midlet = this;
        GameScreen screen = new GameScreen();
        Display.getDisplay(this).setCurrent(screen);
        new Thread(screen).start();
    }

    protected void pauseApp() {
        GameScreen.pause();
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
