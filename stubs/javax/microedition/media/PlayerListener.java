// Stand-in for MicroEmulator's PlayerListener, which lacks STOPPED_AT_TIME: compiled with the game, left out of the MIDlet jar.
package javax.microedition.media;

/**
 * Declares only three events, unlike JSR-135, which also has STARTED, CLOSED, ERROR and more.
 */
public interface PlayerListener {
    String END_OF_MEDIA = "endOfMedia";
    String STOPPED = "stopped";
    String STOPPED_AT_TIME = "stoppedAtTime";

    void playerUpdate(Player player, String event, Object eventData);
}
