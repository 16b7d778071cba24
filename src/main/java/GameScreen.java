/*
 * Runs a scrolling game on a 176x208 MIDP canvas. One thread in run() advances a state machine
 * about every 33 ms: it calls the input or update handler chosen by gameState, then requests a
 * repaint, and paint() draws by the same state. Almost all state is static and read by both the
 * loop and paint, so handlers coordinate by setting fields such as gameState, screenDrawn and
 * needsRedraw rather than by return values. Startup and level loading do one step per frame,
 * counted by loadStep. In-level cutscenes are short arrays of opcodes that updateCinematic steps
 * frame by frame. Scores, best world and flags sit in a 45-byte array saved to a record store, and
 * sounds are MIDI players limited to one at a time.
 */
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends GameCanvas implements Runnable {

    /**
     * <code><b>describes the last error that happened</b></code>
     */
    public static String lastError = "no error";
    /**
     * <code><em>selects the shield bar scale in the HUD</em></code>
     */
    public static int hardMode = 0;
    /*
     AUDIO RELATED
     */
    /**
     * <code><em>specifies how many sounds are playing at a time. If 1 sound is already playing, the next sound that needs to play is skipped</em></code>
     */
    public static int playingCount = 0;
    /**
     * <em>counts down playingCount when a sound ends or is stopped</em>
     */
    public PlayerListener playerListener = new PlayerListener() {

        // called at the end of a sound
        public final void playerUpdate(Player player, String event, Object eventData) {
            // STOPPED and STOPPED_AT_TIME are counted along with END_OF_MEDIA, so a sound cut
            // short by stopSound also frees the single play slot that playSound checks.
            if (event.equals(PlayerListener.END_OF_MEDIA) || event.equals(PlayerListener.STOPPED) || event.equals(PlayerListener.STOPPED_AT_TIME)) {
                playingCount--;
            }
        }
    };
    /**
     * <code><em>array of sounds</em></code>
     */
    public static Player[] players = new Player[7];
    /**
     * <code><b>describes how many errors were encountered while playing sounds</b></code>
     */
    public static int errorCount = 0;
    /**
     * <code><em>time recorded of last playback. sounds closer than 500 ms to it are skipped</em></code>
     */
    public static long lastSoundTime = 0;
    /**
     * <code><em>is sound enabled or not</em></code>
     */
    public static boolean soundEnabled = true;
    /**
     * Main menu object, created at load step 5; its static fields (currentGroup, currentIndex,
     * enabled) are also written directly by the handlers here to choose where the menu reopens.
     */
    public static MissionSelect menu;
    /**
     * Indexed by world, so entry 0 is unused and worlds 1 to 9 have names; paintLoadingProgress
     * shows levelNames[world].
     */
    public static String[] levelNames = {
        "", "Pig Sty", "Meet the Axe Gang", "Blind Musicians", "Find the Beast", "Free the Beast", "Turn Sides",
        "Find Brother Sum", "Preparing", "The Vendetta"
    };
    /**
     * <code><em>the general random generator for the game</em></code>
     */
    public static Random random = new Random(System.currentTimeMillis());
    /**
     * <code><em>saved data: best world, 8 highscores (2 bytes each from index 1) and their name initials (3 bytes each from index 20)</em></code>
     */
    public static byte[] saveData = new byte[45];
    // 0 new game, 1 continued game, 2 a single mission (its progress is not saved)
    public static int gameMode;
    /**
     * <em>image drawn above the speaking character in cinematics</em>
     */
    public static Image speechBubble = null;
    /**
     * Drawn at the bottom right of the HUD strip, placed by its own width and height.
     */
    public static Image hudRight = null;
    /**
     * Full-screen image behind the startup loading text, loaded at load step 0 and set to null
     * once the player leaves the loading screen.
     */
    public static Image loadingImage = null;
    /**
     * Step counter shared by runLoadStep and loadLevelStep: -1 means idle, each update increments
     * it first so the first step run is 0, and both set it back to -1 when they finish.
     */
    public static short loadStep = -1;
    /**
     * <em>set true when loading finishes</em>
     */
    public static boolean loadingDone = false;
    /**
     * Enemies freed during play, counted by the cleanup sweep in updatePlayer.
     */
    public static short killCount = 0;
    /**
     * Enemies spawned since the level load (addEnemy increments it); shown on the level finished
     * screen.
     */
    public static short enemyCount = 0;
    public static MapBackground map = new MapBackground();
    /**
     * Set by the constructor so static code such as handleHighScoreInput can reach instance
     * methods like loadMenu.
     */
    public static GameScreen instance;
    public static int world = 1;  // starting map
    /**
     * Frame counter behind every blink timer; run() wraps it to 0 once it reaches 10000.
     */
    public static long tickCount = 0;
    /**
     * Letter indices of the three initials, each kept in 0..29 and drawn as the character 65 +
     * value, so 0 is 'A'.
     */
    public static int[] nameChars = new int[3];
    /**
     * Which initial (0..2) the up and down keys change.
     */
    public static int nameCursor = 0;
    /**
     * Read by run() and paint(): 0 ends the loop, 1 startup loading, 2 main menu, 3 playing, 4
     * level loading, 10 name entry, 11 high scores, 12 help menu, 13 about, 14 sound prompt, 15
     * exit prompt, 16 help page.
     */
    public static int gameState = 1;
    /**
     * Copy of gameState taken at the start of each update, before the handler may change it; paint
     * compares the two to find the frame where the menu has just started play.
     */
    public static int previousState = -1;
    /**
     * <code><em>vertical offset of the high score list</em></code>
     */
    public static int scrollOffset = 0;
    /**
     * <em>the HUD is only redrawn while this is true</em>
     */
    public static boolean needsRedraw = true;
    /*
     IN GAME RELATED
     */
    public static Image hudLeft = null;
    /**
     * Pixel x used as the scroll target: updatePlayer hands it to MapBackground.updateScroll and
     * then refreshes it from the hero, while cinematic ops 8 and 16 overwrite it with an object's
     * x.
     */
    public static int playerX = 0;
    /**
     * <code><b>holds score</b></code>
     */
    public static int score = 0;
    // height of the black cinematic bars
    public static int transition = 0;
    // script engine related
    public static int scriptPos = 0;
    /**
     * Index into scripts of the running cinematic, or -1; while it is 0 or more the loop calls
     * updateCinematic and updatePlayer stops updating enemies and objects.
     */
    public static int cinematicId = -1;
    /**
     * Opcode being executed, always taken from scripts[cinematicId][scriptPos].
     */
    public static int scriptOp = 0;
    /**
     * Last opcode whose first frame has run. An op that differs from it does its setup and stores
     * itself; advancing resets it to -1 so the next op sets up even when it repeats the same
     * opcode, as two text ops in a row do.
     */
    public static int lastScriptOp = -1;
    /**
     * <code><em>string shown in cinematic overlays. values from 10000 on select the special screens</em></code>
     */
    public static int overlay = -1;
    /**
     * Who speaks the shown text: 0 nobody, 1 the hero, 2 the enemy at enemyIndex; paint places the
     * speech bubble from it.
     */
    public static int targetKind = 1;
    /**
     * Fixed-point x (8 fractional bits) that ops 2 and 3 walk toward; ops 8 and 16 read the same
     * field as an index into objects.
     */
    public static int targetX;
    /**
     * Enemy slot the cinematic acts on, or -1; updateCinematic updates this one enemy each frame
     * while the normal enemy updates are paused.
     */
    public static int enemyIndex = -1;
    /**
     * Slot of the last enemy spawned by op 7, kept after op 10 clears enemyIndex so op 13 can make
     * it the speaker again.
     */
    public static int lastEnemyIndex = -1;
    // effect related
    public static int flashTimer = 0;
    // level starting effect: shrinking black squares over the screen
    public static boolean flashing = false;
    /**
     * <code><em>countdown after which bullets and enemies are cleared</em></code>
     */
    public static int resetTimer = 0;
    /**
     * <code><em>cinematic scripts: opcodes followed by their parameters</em></code>
     */
    public static short[][] scripts = {
        {0, 7, 12, 10, 0, 2, 3, -4, 11, 31, 12, 32, 11, 33, 1},
        {0, 6, 34, 1},
        {0, 7, 12, 10, 0, 4, 3, -3, 11, 36, 2, 3, 12, 35, 3, 5, 10, 1},
        {0, 11, 37, 1},
        {0, 7, 12, 6, 0, 4, 3, -2, 12, 38, 2, 2, 11, 39, 12, 40, 3, 3, 10, 1},
        {0, 7, 12, 10, 0, 4, 3, -3, 12, 41, 12, 42, 3, 3, 10, 1},
        {0, 6, 43, 6, 44, 1},
        {0, 7, 106, 10, 0, 4, 3, -3, 12, 45, 3, 3, 10, 1},
        {0, 7, 118, 10, 0, 5, 2, 3, 11, 46, 3, 2, 10, 1},
        {0, 2, 1, 11, 47, 1},
        {0, 2, 13, 7, 107, 10, 5, 5, 11, 48, 3, -4, 12, 49, 1},
        {0, 2, 1, 11, 50, 11, 51, 1},
        {0, 7, 100, 10, 4, 4, 3, -4, 12, 52, 2, 2, 11, 53, 1},
        {0, 2, 2, 11, 54, 11, 55, 1},
        {0, 7, 99, 10, 5, 5, 2, 3, 11, 48, 3, -4, 12, 49, 1},
        {0, 1,},
        {0, 7, 100, 10, 6, 6, 11, 56, 1},
        {0, 13, 6, 57, 10, 1,},
        {0, 1},
        {0, 1},
        {0, 16, 1,},
        {0, 9, 1,},
        {0, 14, 1},
        {0, 6, 58, 6, 59, 15, 1},
        {0, 6, 72, 1},
        {0, 6, 73, 1},
        {0, 6, 74, 1},
        {0, 6, 75, 1},
    };
    /**
     * <code><em>true once the game loop has started</em></code>
     */
    public static boolean started = false;
    public static boolean firstFrame = true;
    /**
     * <code><em>checks if the screen is paused or not</em></code>
     */
    public static boolean paused = false;
    /**
     * Scan index shared by addObject, addEnemy and the cleanup sweeps in updatePlayer; each resets
     * it to 0 before scanning.
     */
    public static int searchIndex;
    /*
     IN GAME NEEDED DATA
     */
    public static TextRenderer bigFont = new TextRenderer();
    /**
     * bigFont draws titles, labels and HUD digits; smallFont draws prompts and the help texts, and
     * holds the layout that drawPaged pages through.
     */
    public static TextRenderer smallFont = new TextRenderer();
    /**
     * Sprite sets loaded at startup steps 7 to 9 and passed to every update and paint call of the
     * hero, objects and enemies.
     */
    public static SpriteSet playerSprite = new SpriteSet();
    public static SpriteSet objectSprite = new SpriteSet();
    public static SpriteSet enemySprite = new SpriteSet();
    /**
     * The single hero, reset at the start of each level load.
     */
    public static Hero player = new Hero();
    /**
     * Pool of 10 enemy slots; null is free, and an enemy whose state becomes -1 is nulled by the
     * sweep in updatePlayer.
     */
    public static Enemy[] enemies = new Enemy[10];
    /**
     * Pool of 60 object slots; null is free, and kind -1 marks an object for removal on the next
     * sweep.
     */
    public static GameObject[] objects = new GameObject[60];
    /**
     * <code><em>number of live enemies</em></code>
     */
    public static int enemiesAlive = 0;
    /*
     MENUS STUFF
     */
    /**
     * <code><em>selected entry of the help menu</em></code>
     */
    public static int menuPage = 0;
    /**
     * <code><em>maximum scrolling value for the controls text</em></code>
     */
    public static int scrollMax = 0;
    /**
     * <code><em>current scroll position of the controls text</em></code>
     */
    public static int scrollPos = 0;
    /**
     * <code><em>maximum scrolling value for the current tips page</em></code>
     */
    public static int textMax = 0;
    /**
     * <code><em>current scroll position of the current tips page</em></code>
     */
    public static int textPos = 0;
    /**
     * <code><em>current tips page</em></code>
     */
    public static int subPage = 0;
    /**
     * <code><em>used to make sure layout of the tips text is done only once</em></code>
     */
    public static boolean textLaidOut = false;
    /**
     * <code><em>frames counted in the current fps window</em></code>
     */
    public static int frameCount = 0;
    /**
     * <code><em>start time of the current fps window</em></code>
     */
    public static long fpsWindowStart = 0;
    /**
     * Time of the last fps check, first set at load step 0.
     */
    public static long now = 0;
    public static int frameRate = 15;
    /**
     * <code><em>true while paint runs</em></code>
     */
    public static boolean painting = false;
    /**
     * <em>graphics of the current paint call</em>
     */
    public static Graphics screen = null;
    /**
     * <code><em>set once a static menu screen has been drawn; cleared to have it drawn again</em></code>
     */
    public static boolean screenDrawn = false;
    /**
     * <em>true while the menu resources are loaded</em>
     */
    public boolean menuLoaded = false;
    /**
     * paintHud uses top-strip coordinates only when handed this exact Graphics; paint passes the
     * screen, so the HUD is drawn in the bottom strip.
     */
    public static Graphics backBuffer = null;
    /**
     * Whether the world 1 tip cinematics may fire; taken from saveData[44] at load step 5.
     */
    public boolean tipsOn = true;
    /**
     * Set when a tip starts and cleared when a text op is dismissed, so no second tip starts while
     * one is showing.
     */
    public boolean triggerFired = false;
    /**
     * <code><em>which tip triggers in the level are still armed</em></code>
     */
    public boolean triggerA = true;
    public boolean triggerB = true;
    public boolean triggerC = true;
    /*
     INPUT: bits 2 up, 4 left, 32 right, 64 down, 256 fire, 8 and 16 soft keys
     */
    public static int skipFrames = 0;
    /**
     * Bits that went down since the previous poll; handlers test only this, so a held key acts
     * once.
     */
    public static int keysPressed = 0;
    public static int keysReleased = 0;
    /**
     * Live mask of held keys, changed by keyPressed and keyReleased on the event thread and
     * sampled once per frame by pollInput.
     */
    public static int keysDown = 0;
    public static int prevKeys = 0;
    /**
     * Raw string resource, held only while loadStrings decodes it.
     */
    public byte[] stringData;
    /**
     * The 77 strings decoded at load step 2; screens and the text ops of scripts look them up by
     * index through getString.
     */
    public String[] strings;

    /**
     * Creates the MIDI player for slot index from resource resourceId at most once; an existing
     * player is kept as it is. Prefetching here takes the preparation out of playSound, and the
     * shared listener keeps playingCount in step. On failure the slot stays null, which playSound
     * treats as silence, and the index is appended to lastError.
     */
    private void loadPlayer(int resourceId, int index) {
        try {
            if (players[index] != null) {
                return;
            }
            InputStream soundStream = ResourceLoader.getStream(resourceId);
            players[index] = Manager.createPlayer(soundStream, "audio/midi");
            players[index].prefetch();
            players[index].addPlayerListener(playerListener);
            ResourceLoader.closeStream(resourceId);
        } catch (Exception e) {
            System.out.println("createPlayer " + index + ": " + e.toString());
            lastError = lastError + "#" + index + ":";
        }
    }

    /**
     * <code>don't play sounds too often</code>
     */
    public static void playSound(int id) {
        // The time gate comes first and lastSoundTime is updated before the other checks, so a
        // call that passes it but is then rejected (sound off, no player, another sound playing)
        // still blocks calls for the next 500 ms: such a call at t=1000 makes a call at t=1400
        // fail too.
        if (System.currentTimeMillis() - lastSoundTime <= 500) {
            return;
        }
        lastSoundTime = System.currentTimeMillis();
        if (!GameScreen.soundEnabled) {
            return;
        }
        if (players[id] == null) {
            return;
        }
        // don't interleave sounds
        if (playingCount >= 1) {
            return;
        }
        try {
            // playingCount rises only after start succeeds; the listener lowers it when the sound
            // ends or is stopped.
            players[id].start();
            GameScreen.playingCount++;
        } catch (Exception ex) {
            GameScreen.lastError = ex.getMessage() + "#" + id;
            GameScreen.errorCount++;
            System.out.println("PLAY SOUND EXCEPTION " + ex.toString());
        }

    }

    /**
     * <code>stops all playing sounds</code>
     */
    public static void stopAllSounds() {
        // Slots 0 to 6, the full length of players.
        for (int i = 0; i < 7; i++) {
            stopSound(i);
        }
    }

    /**
     * <code>stops the sound with the given id</code>
     */
    private static void stopSound(int id) {
        if (players[id] == null) {
            return;
        }
        try {
            players[id].stop();
        } catch (Exception ex) {

            lastError = "stop" + id;
        }
    }

    /**
     * Takes the remainder of a signed random int and its absolute value, giving 0..bound-1 for a
     * positive bound; a bound of 0 throws ArithmeticException.
     */
    public static int randomInt(int bound) {
        return Math.abs(random.nextInt() % bound);
    }

    /**
     * Slots run 1 to 8, each a two-byte little-endian score from index 1, so slot 1 uses bytes 1-2
     * and slot 8 bytes 15-16. Bytes are signed in Java, hence the +256: low -1 and high 1 give
     * 1*256 + 255 = 511.
     */
    private static int readSlotValue(int slotNo) {
        int index = 1 + (slotNo - 1) * 2;
        int low = saveData[index];
        int high = saveData[index + 1];
        if (low < 0) {
            low += 256;
        }
        if (high < 0) {
            high += 256;
        }
        return high << 8 | low;
    }

    /**
     * Exchanges both score bytes and all three initials of two slots so a name always stays with
     * its score; initials of slot n start at 20 + (n-1)*3, slot 8 at 41.
     */
    private static void swapSlots(int first, int second) {
        int index2 = 1 + (first - 1) * 2;
        int index3 = 1 + (first - 1) * 2 + 1;
        int index4 = 1 + (second - 1) * 2;
        int index5 = 1 + (second - 1) * 2 + 1;
        byte temp = saveData[index2];
        saveData[index2] = saveData[index4];
        saveData[index4] = temp;
        temp = saveData[index3];
        saveData[index3] = saveData[index5];
        saveData[index5] = temp;

        index2 = 20 + (first - 1) * 3;
        index3 = 20 + (second - 1) * 3;

        for (int i = 0; i < 3; i++) {
            temp = saveData[index2 + i];
            saveData[index2 + i] = saveData[index3 + i];
            saveData[index3 + i] = temp;
        }
    }

    /**
     * sorts the highscores saved in the saveData array, highest first
     */
    private static void sortSlots() {
        /* insert into proper position */
        for (int i = 1; i <= 7; i++) {
            // Exchange sort: slot i is compared with every later slot and swapped when not larger,
            // so after pass i it holds the largest score of slots i..8 and the table ends up
            // highest first. Scores 5 then 9: i=1, j=2 swaps them to 9, 5.
            for (int j = i + 1; j <= 8; j++) {
                if (GameScreen.readSlotValue(i) <= GameScreen.readSlotValue(j)) {
                    GameScreen.swapSlots(i, j);
                }

            }
        }
    }

    /**
     * @return true: if game score is greater than the lowest stored highscore
     */
    public static boolean isScoreBeaten() {
        //check against the last high score slot
        if (((saveData[15] & 255) + ((saveData[16] & 255) << 8)) < score) {
            // Bytes 15-16 are slot 8, the lowest after sortSlots, read the same way as
            // readSlotValue; a score equal to it does not count as beaten.
            return true;
        }

        return false;
    }

    /**
     * <code><em>stores the score and name in the last slot and re-sorts the highscores</em></code>
     */
    private static void recordScore(int score) {
        // The cast to byte keeps only the low 8 bits, and byte 16 takes bits 8 to 15, so only
        // scores up to 65535 are stored whole. 1234 = 0x04D2 is stored as 0xD2 then 0x04.
        saveData[15] = (byte) (score << 8 >> 8);
        saveData[16] = (byte) (score >> 8);
        // name
        for (int i = 0; i < 3; i++) {
            // Bytes 41-43 are the initials of slot 8, the slot just overwritten, so sortSlots
            // moves the new name with its score.
            saveData[41 + i] = (byte) GameScreen.nameChars[i];
        }
        GameScreen.gameState = 10;
        GameScreen.sortSlots();


    }

    /**
     * Puts a new object into the first null slot and returns its index, or -1 when all 60 are
     * taken.
     */
    public static int addObject(int nr, int x, int y, int altitudeVaration) {
        searchIndex = 0;
        while (searchIndex < 60) {
            if (objects[searchIndex] == null) {
                objects[searchIndex] = new GameObject(x, y, nr, objectSprite, altitudeVaration);
                return searchIndex;
            }
            searchIndex++;
        }
        return -1;
    }

    /**
     * Same first-free-slot search over the 10 enemy slots; a successful add also raises
     * enemiesAlive and enemyCount, which the cleanup sweep and the level results read.
     */
    public static int addEnemy(int x, int y, int type, int kind, int dir) {
        searchIndex = 0;
        while (searchIndex < 10) {
            if (enemies[searchIndex] == null) {
                enemies[searchIndex] = new Enemy(x, y, type, kind, dir);
                enemiesAlive++;
                enemyCount++;
                return searchIndex;
            }
            searchIndex++;
        }
        return -1;
    }

    /**
     * Draws the controls page (menuPage 0) or tips page subPage (menuPage 1) only when screenDrawn
     * has been cleared, which handleScrollInput does after every key that moves the text. The text
     * is laid out into smallFont on the first draw; later draws only page through it from the
     * current scroll line.
     */
    private void paintHelpPage() {
        // prevents drawing the same screen again
        if (screenDrawn) {
            return;
        }
        screenDrawn = true;
        screen.setColor(0);
        screen.setClip(0, 0, 176, 208);
        screen.fillRect(0, 0, 176, 208);
        if (MissionSelect.backgroundImage != null) {
            screen.drawImage(MissionSelect.backgroundImage, (176 - MissionSelect.backgroundImage.getWidth()) / 2, 0, 0);
        }
        switch (menuPage) {
            // controls text
            case 0:
                bigFont.draw(screen, 88, 50, getString(62), 1);
                if (scrollMax == 0) {
                    String text = getString(63);
                    // 11 lines fit on the screen
                    scrollMax = smallFont.measure(text, 166, " ", '\\') - 11;
                    smallFont.layout(text, 166, " ", '\\');
                }
                smallFont.drawPaged(screen, 7, 67, 0, 10, scrollPos, 117);
                screen.setColor(0x913816);
                screen.setClip(0, 0, 176, 208);
                // top arrows
                if (scrollPos > 0) {
                    // Each arrow is six horizontal lines at x 167 widening by one pixel per side:
                    // the top one grows downward from y 50 and points up, the bottom one grows
                    // upward from y 192 and points down.
                    for (int i = 0; i < 6; i++) {
                        screen.drawLine(167 + i, 50 + i, 167 - i, 50 + i);
                    }
                }
                // bottom arrows
                if (scrollPos < scrollMax) {
                    for (int i = 0; i < 6; i++) {
                        screen.drawLine(167 + i, 192 - i, 167 - i, 192 - i);
                    }
                }
                break;
            // tips pages
            case 1:
                bigFont.lastHeight = 0;
                bigFont.drawWrapped(screen, getString(64 + subPage), 88, 50, 1, 156, 15, " ");
                // Height left for the body: the screen minus the wrapped title (lastHeight - 5)
                // and 26 more pixels. A 20-pixel title leaves 208 - 15 - 26 = 167, so 16 lines of
                // 10 pixels fit and textMax is the line count minus 16.
                int textHeight = 208 - (bigFont.lastHeight - 5) - 26;
                int titleHeight = bigFont.lastHeight;
                // handleScrollInput clears textLaidOut when subPage changes, so each tips page is
                // measured and laid out once.
                if (!textLaidOut) {
                    String text = getString(68 + subPage);
                    textMax = smallFont.measure(text, 156, " ", '\\') - textHeight / 10;
                    smallFont.layout(text, 156, " ", '\\');
                    textLaidOut = true;
                }
                smallFont.drawPaged(screen, 7, 5 + titleHeight - 5, 0, 10, textPos, textHeight);
                screen.setColor(0x913816);
                screen.setClip(0, 0, 176, 208);
                // top arrows
                if (textPos > 0) {
                    for (int i = 0; i < 6; i++) {
                        screen.drawLine(167 + i, 50 + i, 167 - i, 50 + i);
                    }
                }
                // bottom arrows
                if (textPos < textMax) {
                    for (int i = 0; i < 6; i++) {
                        screen.drawLine(167 + i, 192 - i, 167 - i, 192 - i);
                    }
                }
                break;
            default:
                break;
        }
        screen.setClip(0, 0, 176, 208);
        // The back label (string 30) is drawn on both pages after the clip is reset.
        bigFont.draw(screen, 88, 192, getString(30), 1);
    }

    /**
     * Draws the three help entries 16 pixels apart from y 100 and puts menu.iconImage at the left
     * of entry menuPage; like the help page it draws only after screenDrawn is cleared.
     */
    private static void paintHelpMenu() {
        if (screenDrawn) {
            return;
        }
        screenDrawn = true;
        screen.setClip(0, 0, 176, 208);
        screen.setColor(0);
        // clear the background
        screen.fillRect(0, 0, 176, 208);
        if (MissionSelect.backgroundImage != null) {
            screen.drawImage(MissionSelect.backgroundImage, (176 - MissionSelect.backgroundImage.getWidth()) / 2, 0, 0);
        }
        bigFont.draw(screen, 88, 100, "Game Controls", 1);
        bigFont.draw(screen, 88, 100 + 16, "Tips n' Tricks", 1);
        bigFont.draw(screen, 88, 100 + 32, "Back", 1);

        // draw the selection marker
        screen.setClip(0, 0, 176, 208);
        if (menu.iconImage != null) {
            screen.drawImage(menu.iconImage, 0, 100 + menuPage * 16, 0);
        }
    }

    /**
     * Unlike the help screens, this prompt repaints every frame; NO and YES sit over the two soft
     * keys that handleSoundPromptInput reads as bits 8 and 16.
     */
    private static void paintSoundPrompt() {
        screen.setColor(0);
        screen.fillRect(0, 0, 176, 208);
        smallFont.draw(screen, 88, 104, "Enable sounds?", 1);
        smallFont.draw(screen, 0, 196, "NO", 0);
        smallFont.draw(screen, 176, 196, "YES", 2);

    }

    /**
     * Same layout as the sound prompt, with the question wrapped to the screen width less 5 pixels
     * on each side.
     */
    private static void paintExitPrompt() {
        screen.setColor(0);
        screen.fillRect(0, 0, 176, 208);
        smallFont.drawWrapped(screen, "Are you sure you want to exit?", 88, 104, 1, 176 - 5 * 2, smallFont.lineHeight + 3, " .?");
        smallFont.draw(screen, 0, 196, "NO", 0);
        smallFont.draw(screen, 176, 196, "YES", 2);

    }

    /**
     * The version line is drawn 2 pixels below the background image and the text 10 pixels below
     * that; the version comes from the standard MIDlet-Version attribute. The prompt blinks every
     * 15 frames, about half a second at the loop's 33 ms pace.
     */
    private void paintAbout() {
        screen.setColor(0);
        screen.fillRect(0, 0, 176, 208);
        screen.drawImage(MissionSelect.backgroundImage, (176 - MissionSelect.backgroundImage.getWidth()) / 2, 0, 0);
        int yPos = MissionSelect.backgroundImage.getHeight() + 2;
        smallFont.drawWrapped(screen, getString(60), 88, 10 + yPos, 1, 176 - 5 * 2, smallFont.lineHeight + 2, " .!?");
        String version = ((MIDlet) CMIDlet.midlet).getAppProperty("MIDlet-Version");
        smallFont.draw(screen, 88, yPos, "Ver: " + version, 1);
        // blinking text
        if ((tickCount / 15) % 2 == 0) {
            bigFont.draw(screen, 88, 190, getString(30), 1);
        }
    }

    /**
     * GameCanvas(false) keeps key events flowing to keyPressed and keyReleased, which is how
     * keysDown gets filled; full-screen mode gives the 176x208 area that all the drawing
     * coordinates assume.
     */
    public GameScreen() {
        super(false);
        setFullScreenMode(true);
        instance = this;
    }

    /**
     * Game loop, entered once because started blocks a second thread. Each pass reads key edges,
     * records the state in previousState, runs the handler for gameState, requests a repaint and
     * sleeps so a pass lasts at least 33 ms. The loop ends when a handler sets gameState to 0;
     * then the best world and saveData are written, sounds stopped and the app destroyed.
     */
    public final void run() {
        if (GameScreen.started) {
            return;
        }
        GameScreen.started = true;
        long updateTime;
        while (gameState != 0) {
            Thread.yield();
            // in case of pause we skip the game loop body
            if (paused) {
                // Nothing else runs until resume clears paused; hideNotify sets it through pause.
                continue;
            }
            tickCount++;
            // get input once and operate only with the variables obtained
            pollInput();
            if (tickCount >= 10000) {
                tickCount = 0;
            }
            updateTime = System.currentTimeMillis();
            previousState = gameState;
            switch (gameState) {
                case 1:
                    runLoadStep();
                    break;
                case 2:
                    handleMainMenuInput();
                    break;
                case 3:
                    // Play runs the hero and world first, then one step of any cinematic, then the
                    // reset countdown.
                    updatePlayer();
                    if (cinematicId >= 0) {
                        updateCinematic();
                    }
                    if (resetTimer > 0) {
                        resetTimer--;
                        // When the countdown ends, objects of kind 20 are marked -1 so the next
                        // sweep in updatePlayer frees them, and every enemy's hitTimer is set to
                        // -1.
                        if (resetTimer <= 0) {
                            // remove all objects of kind 20
                            for (int i = 0; i < 60; i++) {
                                if (objects[i] != null && objects[i].kind == 20) {
                                    objects[i].kind = -1;
                                }
                            }
                            for (int i = 0; i < 10; i++) {
                                if (enemies[i] != null) {
                                    enemies[i].hitTimer = -1;
                                }
                            }

                        }
                    }
                    break;
                case 4:
                    loadLevelStep();
                    break;
                case 10:
                    handleNameEntryInput();
                    break;
                case 11:
                    handleHighScoreInput();
                    break;
                case 12:
                    handleHelpMenuInput();
                    break;
                case 13:
                    handleAboutInput();
                    break;
                case 14:
                    handleSoundPromptInput();
                    break;

                case 15:
                    handleExitPromptInput();
                    break;
                case 16:
                    handleScrollInput();
                    break;
                default:
                    break;
            }

            // just inc our frame counter for fps purpose
            frameCount++;
            now = System.currentTimeMillis();
            // frameCount restarts with each 2-second window.
            if (now - fpsWindowStart > 2000L) {
                frameCount = 0;
                fpsWindowStart = now;
            }
            this.repaint();
            Thread.yield();
            // elapsed is measured from before the handler ran, so a 20 ms pass sleeps 13 ms; a
            // pass of 33 ms or more starts the next one at once.
            int elapsed = (int) (System.currentTimeMillis() - updateTime);
            if (elapsed < 33) {
                try {
                    Thread.sleep(33 - elapsed);
                } catch (Exception ex) {
                }
            }

        }

        // saveBestWorld writes into saveData first so syncSaveData(true) stores it with the other
        // 44 bytes.
        GameScreen.saveBestWorld();
        GameScreen.syncSaveData(true);
        GameScreen.stopAllSounds();

        try {
            CMIDlet.midlet.destroyApp(true);
        } catch (Exception ex) {
        }

    }

    /**
     * Down (64) steps the letter under the cursor forward and up (2) back; right and left move the
     * cursor. Wrapping is applied after the changes, keeping the cursor in 0..2 and the letter in
     * 0..29, so up on 'A' (0) gives 29. Fire stores the score with the current initials and moves
     * to the high score table.
     */
    private static void handleNameEntryInput() {
        if ((keysPressed & 64) != 0) {
            nameChars[nameCursor]++;
        }
        if ((keysPressed & 2) != 0) {
            nameChars[nameCursor]--;
        }
        if ((keysPressed & 32) != 0) {
            nameCursor++;
        }
        if ((keysPressed & 4) != 0) {
            nameCursor--;
        }
        // press FIRE to finish name editing
        if ((keysPressed & 256) != 0) {
            GameScreen.recordScore(score);
            MissionSelect.previousIndex = 1;
            GameScreen.gameState = 11;
        }
        if (nameCursor == 3) {
            nameCursor = 0;
        }
        if (nameCursor < 0) {
            nameCursor = 2;
        }
        if (nameChars[nameCursor] < 0) {
            nameChars[nameCursor] = 29;
        }
        if (nameChars[nameCursor] == 30) {
            nameChars[nameCursor] = 0;
        }
    }

    /**
     * saveData[0] holds the highest world reached; handleMainMenuInput enables menu entry 11 once
     * it is non-zero.
     */
    public static void saveBestWorld() {
        if (world > saveData[0]) {
            saveData[0] = (byte) world;
        }
    }

    /**
     * Used when a menu activation returns a state; the menu scroll is reset so the next visit
     * starts unscrolled.
     */
    private void gotoState(int newState) {
        // reset the menu scroll
        menu.scrolling = false;
        MissionSelect.scrollOffset = 0;

        gameState = newState;

    }

    /**
     * Paints the current gameState onto g. The painting flag drops a call that arrives while one
     * is still running, and screen holds g so the helpers need no parameter.
     */
    public final void paint(Graphics g) {
        // prevent repaint to happen while paint method is still running
        if (GameScreen.painting) {
            return;
        }
        GameScreen.painting = true;
        GameScreen.screen = g;
        // previousState 2 with gameState 3 occurs only on the frame the menu started play, so the
        // screen is cleared once before the world is drawn.
        if (previousState == 2) {
            if (gameState == 3) {
                screen.setColor(0x00000000);
                screen.setClip(0, 0, 176, 208);
                screen.fillRect(0, 0, 176, 208);
            }
        }
        switch (gameState) {
            case 1:
                paintLoading();
                break;
            case 2:
                paintMainMenu();
                break;
            case 3:
                // The bottom bar is capped at 32 except in cinematic 22, whose opening op grows
                // transition to 104; there the top bar (109) and bottom bar (104) together exceed
                // 208 and blacken the whole screen.
                int transitionCount = transition;
                if (transition > 32 && cinematicId != 22 && cinematicId != -1) {
                    transitionCount = 32;
                }
                paintWorld();
                paintHud(screen, 32);
                if (cinematicId >= 0) {
                    screen.setClip(0, 0, 176, 208);
                    screen.setColor(0);
                    // Cinematic 20 draws no top bar.
                    if (cinematicId != 20) {
                        screen.fillRect(0, 0, 176, transition + 5);
                    }
                    screen.fillRect(0, 208 - transitionCount, 176, transitionCount);
                    if (overlay == 10000 || overlay == 10001 || overlay == 10002) {
                        // these screens are drawn below
                    } else {
                        // Skip and Menu appear once the bars are fully open, except in cinematics
                        // 20 to 22 and from 24 on, which updatePlayer also keeps from opening the
                        // menu.
                        if (transition >= 32 && cinematicId != 20 && cinematicId != 21 && cinematicId != 22 && cinematicId < 24) {
                            screen.setColor(0);
                            screen.fillRect(0, 197, 176, 11);
                            bigFont.draw(screen, 0, 197, "Skip", 0);
                            bigFont.draw(screen, 176, 197, "Menu", 2);
                        }
                    } // end else

                    // Text overlay: a value below 10000 is a string index set by ops 6, 11 and 12,
                    // drawn in the top bar once it is fully open, with the bubble 58 pixels above
                    // the speaker chosen by targetKind.
                    if (overlay >= 0 && overlay < 10000 && transition >= 32) {
                        if (targetKind == 1) {
                            screen.drawImage(speechBubble, player.pos.x - MapBackground.scrollX, player.pos.y - 58, 0);
                        } else if (targetKind == 2 && enemyIndex >= 0) {
                            screen.drawImage(speechBubble, enemies[enemyIndex].pos.x - MapBackground.scrollX + 0, enemies[enemyIndex].pos.y - 58, 0);
                        }
                        String text = getString(overlay);
                        smallFont.drawWrapped(screen, text, 88, 1, 1, 176, smallFont.lineHeight + 2, "");

                        screen.setColor(0);
                        screen.fillRect(0, 197, 176, 11);
                        if (cinematicId != 16 && cinematicId != 20 && cinematicId != 21 && cinematicId != 22 && cinematicId < 24) {
                            bigFont.draw(screen, 0, 197, "Skip", 0);
                        }
                        bigFont.draw(screen, 176, 197, "Continue", 2);
                    } // end if
                    else {
                        // lives screen
                        if (overlay == 10000) {
                            String lives = " lives remaining";
                            // Singular wording for exactly one life.
                            if (Hero.lives == 1) {
                                lives = " life remaining";
                            }
                            bigFont.draw(screen, 88, 1, (Hero.lives + lives), 1);
                            bigFont.draw(screen, 0, 197, "menu", 0);
                            // With no lives left there is no restart label, and saveData[17] is
                            // cleared, which makes handleMainMenuInput disable entry 10.
                            if (Hero.lives > 0) {
                                bigFont.draw(screen, 176, 197, "restart", 2);
                            } else {
                                // no continue anymore
                                saveData[17] = 0;
                            }
                        } else {
                            if (overlay == 10001) {
                                // show background image and level results
                                if (MissionSelect.backgroundImage != null) {
                                    screen.drawImage(MissionSelect.backgroundImage, (176 - MissionSelect.backgroundImage.getWidth()) / 2, 5, 0);
                                }
                                bigFont.draw(screen, 88, 33, "level finished !", 1);
                                bigFont.draw(screen, 88, 33 + 59, "enemies: " + Integer.toString(enemyCount), 1);
                                bigFont.draw(screen, 88, 33 + 71, "score: " + Integer.toString(score), 1);
                                bigFont.draw(screen, 176, 197, "continue", 2);
                            } // end if

                        }
                        // The game finished screen clears the whole display, hiding the world just
                        // drawn.
                        if (overlay == 10002) {
                            screen.setColor(0);
                            screen.setClip(0, 0, 176, 208);
                            screen.fillRect(0, 0, 176, 208);

                            if (MissionSelect.backgroundImage != null) {
                                screen.drawImage(MissionSelect.backgroundImage, (176 - MissionSelect.backgroundImage.getWidth()) / 2, 5, 0);
                            }
                            bigFont.draw(screen, 88, 33, "CONGRATULATION !", 1);
                            bigFont.draw(screen, 88, 33 + 59, "GAME FINISHED", 1);
                            bigFont.draw(screen, 88, 33 + 71, "SCORE: " + Integer.toString(score), 1);
                            bigFont.draw(screen, 176, 197, "CONTINUE", 2);
                        }
                        if (overlay == 10003) {
                            bigFont.draw(screen, 176, 197, "Continue", 2);
                        }
                    } // end if

                } // end if
                // procedural effect of shrinking squares
                if (flashing) {
                    // The timer drops by one per painted frame before drawing. Squares sit on an
                    // 11 by 11 grid of 16-pixel spacing, each 2*flashTimer wide and centred on its
                    // grid point: from a start of 8 the first squares are 14 wide with 2-pixel
                    // gaps, and the gaps widen by 2 each frame.
                    flashTimer--;
                    if (flashTimer <= 0) {
                        flashing = true;
                    }
                    screen.setColor(0);
                    for (int x = 0; x < 10 + 1; x++) {
                        for (int y = 0; y < 10 + 1; y++) {
                            screen.fillRect(x * 2 * 8 - flashTimer, y * 2 * 8 - flashTimer, flashTimer * 2, flashTimer * 2);
                        }
                    }
                }
                break;
            case 4:
                paintLoadingProgress();
                break;
            case 10:
                // end game , name
                paintNameEntry();
                break;
            case 11:
                // end game, high score
                paintHighScores();
                break;
            case 12:
                paintHelpMenu();
                break;
            case 13:
                paintAbout();
                break;
            case 14:
                paintSoundPrompt();
                break;
            case 15:
                paintExitPrompt();
                break;
            case 16:
                paintHelpPage();
                break;
            default:
                break;
        }
        GameScreen.painting = false;


        if (firstFrame && tickCount > 1) {
            firstFrame = false;
        }
    }

    /**
     * Bit 8 (NO) turns sound off and changes menu entries 6 and 26 through decrementArgument, the
     * call the menu uses for left and right on an entry. Bit 16 (YES) plays sound 0 before setting
     * the flag, so it is heard only if sound was already on and the 500 ms gate allows it.
     */
    private static void handleSoundPromptInput() {
        // sounds off
        if ((keysPressed & 8) != 0) {
            gameState = 2;
            menu.decrementArgument(6);
            menu.decrementArgument(26);
            GameScreen.soundEnabled = false;
        }
        // sounds on
        if ((keysPressed & 16) != 0) {
            gameState = 2;
            GameScreen.playSound(0);
            GameScreen.soundEnabled = true;
        }
    }

    /**
     * gameState 0 ends run()'s loop, which then saves and destroys the app.
     */
    private static void handleExitPromptInput() {
        // no: back to the menu
        if ((keysPressed & 8) != 0) {
            gameState = 2;
        }
        // yes: exit
        if ((keysPressed & 16) != 0) {
            gameState = 0;
        }
    }

    /**
     * Input for the help page (state 16). Fire leaves the controls page, or steps through tips
     * pages 0 to 3 (titles 64-67, bodies 68-71) and returns to the help menu after the last,
     * clearing textLaidOut so the next page is measured again. Down and up move one line within
     * 0..scrollMax or 0..textMax; every change clears screenDrawn so paintHelpPage draws again.
     */
    private static void handleScrollInput() {
        if ((keysPressed & 256) != 0) {
            switch (menuPage) {
                case 0:
                    gameState = 12;
                    break;
                case 1:
                    if (subPage < 3) {
                        textMax = 0;
                        textPos = 0;
                        subPage++;
                    } else {
                        subPage = 0;
                        gameState = 12;
                    }
                    textLaidOut = false;
                    break;
                default:
                    break;
            }
            screenDrawn = false;
            return;
        }
        // down
        if ((keysPressed & 64) != 0) {
            switch (menuPage) {
                case 0:
                    if (scrollPos < scrollMax) {
                        scrollPos++;
                    }
                    break;
                case 1:
                    if (textPos < textMax) {
                        textPos++;
                    }
                    break;
                default:
                    break;
            }
            screenDrawn = false;

        } else if ((keysPressed & 2) != 0) {
            // up
            switch (menuPage) {
                case 0:
                    if (scrollPos > 0) {
                        scrollPos--;
                    }
                    break;
                case 1:
                    if (textPos > 0) {
                        textPos--;
                    }
                    break;
                default:
                    break;
            }
            screenDrawn = false;

        }


    }

    /**
     * menuPage stays in 0..2, the three entries of paintHelpMenu. Fire on entry 2 returns to the
     * main menu; on 0 or 1 it zeroes all page and scroll state, so paintHelpPage measures its text
     * afresh, and opens the page.
     */
    private static void handleHelpMenuInput() {
        // up
        if ((keysPressed & 2) != 0) {
            if (menuPage > 0) {
                menuPage--;
                screenDrawn = false;
            }
        }
        // down
        if ((keysPressed & 64) != 0) {
            if (menuPage < 2) {
                menuPage++;
                screenDrawn = false;
            }
        }
        if ((keysPressed & 256) != 0) {
            if (menuPage == 2) {
                gameState = 2;
                if (previousState == 2) {
                    MissionSelect.currentGroup = 0;
                    MissionSelect.currentIndex = 3;
                }
            } else {
                subPage = 0;
                textMax = 0;
                textPos = 0;
                scrollMax = 0;
                scrollPos = 0;
                gameState = 16;
            }
            screenDrawn = false;
        }
    }

    /**
     * Fire returns to the main menu with entry 4 of group 0 selected.
     */
    private static void handleAboutInput() {
        if ((keysPressed & 256) != 0) {
            gameState = 2;
            MissionSelect.currentGroup = 0;
            MissionSelect.currentIndex = 4;
        }
    }

    /**
     * Reloads the menu resources after a level. unloadAll frees sound slots 1 to 6 and the map
     * tiles but not slot 0, and loadPlayer(4, 0) recreates the menu sound only if that slot is
     * empty; menuLoaded blocks a second load until loadLevelStep clears it.
     */
    public final void loadMenu() {
        if (menuLoaded) {
            return;
        }
        menuLoaded = true;
        unloadAll();
        ResourceLoader.openLibrary("/menu.lib");
        loadPlayer(4, 0);
        menu.loadImages();
        ResourceLoader.closeAll();
    }

    /**
     * Fire reloads the menu resources, since this table is reached from a level, and returns to
     * group 0 of the main menu with entry 1 selected.
     */
    private static void handleHighScoreInput() {
        if ((keysPressed & 256) != 0) {
            gameState = 2;
            MissionSelect.currentGroup = 0;
            menu.scrolling = false;
            MissionSelect.scrollOffset = 0;

            instance.loadMenu();
            if (MissionSelect.previousIndex == 0) {
                MissionSelect.currentIndex = 1;
            } else {
                MissionSelect.currentIndex = 1;
                GameScreen.playSound(0);
            }
        }

    }

    /**
     * Row text: slot number, the three initials as letters from 'A' (65 + stored value), and the
     * score.
     */
    private static String formatScoreRow(int slotNo) {
        String name = "";
        int value = readSlotValue(slotNo);
        /* load the name from saveData array. names start at index 20 */
        int index = 20 + (slotNo - 1) * 3;
        for (int i = 0; i < 3; i++) {
            name += (char) (65 + saveData[index + i]);
        }
        String row = slotNo + "    " + name + "  " + value;
        return row;
    }

    private void paintHighScores() {
        screen.setClip(0, 0, 176, 208);
        screen.setColor(0);
        screen.fillRect(0, 0, 176, 208);
        if (MissionSelect.backgroundImage != null) {
            screen.drawImage(MissionSelect.backgroundImage, 88 - MissionSelect.backgroundImage.getWidth() / 2, 0, 0);
        }

        // Rows are 14 pixels apart from y 50, shifted up by scrollOffset; with no offset slot 8
        // sits at y 148.
        for (int i = 1; i <= 8; i++) {
            String row = formatScoreRow(i);
            bigFont.draw(screen, 44, 50 - scrollOffset + (i - 1) * 14, row, 0);
        }
        screen.setClip(0, 0, 176, 208);
        // Shown while tickCount / 10 is odd: 10 frames off, 10 on.
        if ((tickCount / 10) % 2 != 0) {
            bigFont.draw(screen, 88, 190, getString(30), 1);
        }
    }

    /**
     * Starts a script at its first element; every script in scripts begins with op 0, which opens
     * the black bars, and lastScriptOp -1 makes that op run its setup on the first step.
     */
    public static void startCinematic(int cinematicId) {
        System.err.println("cinematic started:" + cinematicId);
        GameScreen.cinematicId = cinematicId;
        GameScreen.scriptPos = 0;
        GameScreen.scriptOp = scripts[cinematicId][GameScreen.scriptPos];
        GameScreen.lastScriptOp = -1;
        GameScreen.overlay = -1;
    }

    /**
     * Draws the 32-pixel HUD strip, rows 176 to 207 when given the screen: a shield bar at the
     * left and an energy bar at the right, both 32 wide and rising from the strip's bottom, then
     * the two HUD images, ammo and score. The strip is redrawn only while needsRedraw is set and
     * the flag is cleared at the end; the GO! prompt is drawn every frame regardless.
     */
    private static void paintHud(Graphics graphics, int tall) {
        int y1, y2, top, bottom;
        // paint in back buffer
        if (graphics == GameScreen.backBuffer) {
            top = 0;
            y1 = 10;
            y2 = 10;
            bottom = 32;
        } else {
            top = 176;
            y1 = 186;
            y2 = 186;
            bottom = 208;
        }
        // GO! shows for 15 of every 20 frames while scrollX is below the current line position and
        // no cinematic runs.
        if (MapBackground.scrollX < MapBackground.lineXs[MapBackground.lineIndex]
                && GameScreen.tickCount % 20 < 15 && cinematicId < 0) {
            bigFont.draw(graphics, 176, 88, "GO!", 2);
        }
        if (!GameScreen.needsRedraw) {
            return;
        }
        graphics.setClip(0, top, 176, 32);
        graphics.setColor(0);
        graphics.fillRect(0, top, 176, 32);
        graphics.setClip(0, top, 176, tall);
        int maxShield = 15;
        if (hardMode != 0) {
            maxShield = 10;
        }
        // Scales 0..max to 0..32 pixels, multiplying by 1000 first to keep integer precision:
        // shield 5 of 15 gives 5000/15 = 333, times 32 / 1000 = 10 pixels; in hard mode (max 10)
        // the same shield gives 16.
        int width = ((GameScreen.player.shield * 1000) / maxShield) * 32 / 1000;
        graphics.setColor(170 << 16);
        graphics.fillRect(0, bottom - width, 32, width);
        // Energy always uses 15 as its maximum.
        int width2 = ((GameScreen.player.energy * 1000) / 15) * 32 / 1000;
        graphics.setColor(170);
        graphics.fillRect(144, bottom - width2, 32, width2);
        graphics.drawImage(hudLeft, 0, top, 0);
        graphics.drawImage(hudRight, 176 - hudRight.getWidth() - 1, bottom - hudRight.getHeight(), 0);
        String ammo = String.valueOf(GameScreen.player.ammo);
        // One leading zero keeps ammo two digits wide: 7 becomes 07.
        if (GameScreen.player.ammo < 10) {
            ammo = "0" + ammo;
        }
        // With a shorter clip (tall other than 32) the numbers are left out.
        if (tall == 32) {
            bigFont.draw(graphics, 50, y2, ammo, 0);
        }
        String pad = "";
        // Zero-pads the score to seven digits: 1234 becomes 0001234; a longer score gets no
        // padding.
        for (int i = 0; i < (7 - String.valueOf(score).length()); i++) {
            pad += "0";
        }
        String score2 = pad + score;
        if (tall == 32) {
            bigFont.draw(graphics, 82, y1, score2, 0);
        }
        GameScreen.needsRedraw = false;
    }

    /**
     * Startup steps 6 to 9: step 6 opens the game library and loads the HUD images and speech
     * bubble, steps 7 to 9 load the hero, object and enemy sprite sets, and step 9 closes the
     * library and sets loadingDone, which turns the loading text into the prompt. Each step closes
     * the streams it read, and lastError records the last step run.
     */
    private static void loadAssets(int step) {
        switch (step) {
            case 6:
                ResourceLoader.openLibrary("/game.lib");
                //load HUD
                try {
                    GameScreen.hudLeft = ResourceLoader.loadImage(1);
                    ResourceLoader.closeStream(1);
                    GameScreen.hudRight = ResourceLoader.loadImage(2);
                    GameScreen.speechBubble = ResourceLoader.loadImage(0);
                    ResourceLoader.closeStream(0);
                } catch (Exception ex) {
                }
                break;
            case 7:
                playerSprite.load(19, 12, true);
                ResourceLoader.closeStream(19);
                ResourceLoader.closeStream(12);
                break;
            case 8:
                objectSprite.load(21, 14, true);
                ResourceLoader.closeStream(21);
                ResourceLoader.closeStream(14);
                break;
            case 9:
                enemySprite.load(20, 13, false);
                ResourceLoader.closeStream(20);

                enemySprite.configure(true, true);
                ResourceLoader.closeStream(13);

                ResourceLoader.closeAll();
                loadingDone = true;
                break;
            default:
                break;
        }
        lastError = step + "";
    }

    /**
     * Startup, one step per frame while gameState is 1: step 0 loads the loading image, 1 the
     * fonts, 2 the strings, 3 the menu sound, 4 the save data, 5 the menu, 6 to 9 the game assets.
     * After step 9 each frame falls into default and waits for fire, then resets loadStep to -1
     * for later level loads and opens the sound prompt.
     */
    private void runLoadStep() {
        GameScreen.loadStep++;

        GameScreen.lastError = "step " + GameScreen.loadStep;
        switch (GameScreen.loadStep) {
            case 0:
                // The fps window starts with loading.
                fpsWindowStart = now = System.currentTimeMillis();
                GameScreen.frameCount = 0;
                ResourceLoader.openLibrary("/menu.lib");
                GameScreen.loadingImage = ResourceLoader.loadImage(0);
                break;
            case 1:
                Image fontSurface = ResourceLoader.loadImage(7);
                bigFont.loadFont(2, fontSurface);
                fontSurface = ResourceLoader.loadImage(8);
                smallFont.loadFont(3, fontSurface);
                break;
            case 2:
                loadStrings();
                break;
            case 3:
                loadPlayer(4, 0);
                break;
            case 4:
                // A missing record store means a first run: byte 44 (tips on) is set to 1, and
                // syncSaveData returns without changing saveData when no record can be read, so
                // the flag reaches step 5.
                if (!hasSaveData()) {
                    saveData[44] = 1;
                    syncSaveData(false);
                }
                syncSaveData(false);
                break;
            case 5:
                tipsOn = saveData[44] == 1;
                menu = new MissionSelect();
                InputStream menuStream = ResourceLoader.getStream(1);
                menu.loadEntries(menuStream);

                menuLoaded = true;
                ResourceLoader.closeStream(1);
                ResourceLoader.closeAll();
                break;
            case 6:
            case 7:
            case 8:
            case 9:
                loadAssets(GameScreen.loadStep);
                break;
            default:
                if ((keysPressed & 256) != 0) {
                    GameScreen.loadStep = -1;
                    gameState = 14;
                    GameScreen.loadingImage = null;
                    System.gc();
                    break;
                }
                break;
        }
    }

    /**
     * Frees sound slots 1 to 6 and the map tiles; slot 0, the menu sound, is left as it is.
     */
    private static void unloadAll() {
        for (int i = 1; i < 7; i++) {
            stopSound(i);
            if (players[i] != null) {
                players[i].close();
            }
            players[i] = null;
        }
        map.flushTiles();
        System.gc();
    }

    /**
     * Level load, one step per frame while gameState is 4, with paintLoadingProgress filling a
     * 120-pixel bar by loadStep / 3 (step 2 shows 80 pixels). Step 0 frees the menu and clears the
     * previous level, 1 loads the six level sounds, 2 the tiles, 3 the map data; the next step
     * enters play with the flash effect and resets loadStep.
     */
    private void loadLevelStep() {
        GameScreen.loadStep++;
        System.out.println("--- enter update loading --- " + loadStep);
        switch (GameScreen.loadStep) {
            case 0:
                stopSound(0);
                if (players[0] != null) {
                    players[0].close();
                }
                players[0] = null;
                MissionSelect.releaseImages();
                menuLoaded = false;
                // clears data from previous level
                for (int i = 0; i < 10; i++) {
                    enemies[i] = null;
                }
                for (int i = 0; i < 60; i++) {
                    objects[i] = null;
                }
                player.reset();
                MapBackground.allSpawned = false;
                enemiesAlive = 0;
                MapBackground.resetCache();
                transition = 0;
                killCount = 0;
                enemyCount = 0;
                // The three world 1 tips are re-armed on every load, restarts included.
                triggerC = true;
                triggerB = true;
                triggerA = true;
                break;
            case 1:
                ResourceLoader.openLibrary("/game.lib");
                for (int i = 1; i < 7; i++) {
                    // Sound slots 1 to 6 come from resources 31 to 36.
                    loadPlayer(31 + i - 1, i);
                }
                System.gc();
                break;
            // Resources are picked by world: world 2 takes tiles from resource 23 here and map
            // data from resource 4 at step 3.
            case 2:
                // load tile textures
                map.loadMap(22 + world - 1, true);
                // Streams 22 to 30 and 15 to 18 are closed whichever world was loaded.
                for (int i = 0; i < 9; i++) {
                    ResourceLoader.closeStream(22 + i);
                }
                for (int i = 0; i < 4; i++) {
                    ResourceLoader.closeStream(15 + i);
                }
                System.gc();
                break;
            case 3:
                // map data
                MapBackground.readMap(ResourceLoader.getStream(3 + world - 1));
                ResourceLoader.closeAll();
                System.gc();
                break;
            default:
                gameState = 3;
                GameScreen.needsRedraw = true;
                // The effect starts at 8; see the flash drawing in paint.
                flashTimer = 8;
                flashing = true;
                GameScreen.loadStep = -1;

                logMemory();
                break;
        }
    }

    /**
     * Main menu input. applyAction runs first, then entries 10 and 11 are enabled from
     * saveData[17] and saveData[0]. Up and down move only outside group 0; in group 0 left and
     * right move instead unless the menu is scrolling, while in other groups both call
     * decrementArgument on the current entry. Fire switches to the state menu.activate returns, if
     * any, and soft key 8 in group 3 rewinds the list and advances it. Every key clears
     * screenDrawn.
     */
    private void handleMainMenuInput() {
        menu.applyAction();
        // enable / disable the continue and score entries
        if (saveData[17] != 0) {
            MissionSelect.enabled[10] = true;
        } else {
            MissionSelect.enabled[10] = false;
        }
        if (saveData[0] != 0) {
            MissionSelect.enabled[11] = true;
        } else {
            MissionSelect.enabled[11] = false;
        }
        // down
        if ((keysPressed & 64) != 0) {
            if (MissionSelect.currentGroup != 0) {
                menu.moveRight();
            }
            screenDrawn = false;
        }
        // up
        if ((keysPressed & 2) != 0) {
            if (MissionSelect.currentGroup != 0) {
                menu.moveLeft();
            }
            screenDrawn = false;
        }

        if ((keysPressed & 256) != 0) {
            int id;
            if ((id = menu.activate()) != -1) {
                gotoState(id);
            }
            screenDrawn = false;
        }
        if ((keysPressed & 8) != 0 && MissionSelect.currentGroup == 3) {
            MissionSelect.firstVisible = 0;
            menu.advance();
            screenDrawn = false;
        }
        // left
        if ((keysPressed & 4) != 0) {
            if (MissionSelect.currentGroup != 0) {
                menu.decrementArgument(MissionSelect.currentIndex);
            } else {
                if (!menu.scrolling) {
                    menu.moveLeft();
                }
            }
            screenDrawn = false;
        }
        // right
        if ((keysPressed & 32) != 0) {
            if (MissionSelect.currentGroup != 0) {
                menu.decrementArgument(MissionSelect.currentIndex);
            } else {
                if (!menu.scrolling) {
                    menu.moveRight();
                }
            }
            screenDrawn = false;
        }

    }

    /**
     * Steps the running script one frame at a time. An op's first frame, seen as scriptOp
     * differing from lastScriptOp, reads its parameters by advancing scriptPos and sets up; later
     * frames wait for a condition, then load the next opcode and set lastScriptOp to -1. Script 1
     * is {0, 6, 34, 1}: the bars open 2 pixels per frame to 32, string 34 shows until soft key 16,
     * then the bars close and cinematicId returns to -1.
     */
    private void updateCinematic() {
        // skip key
        if ((keysPressed & 8) != 0) {
            screenDrawn = false;
            // A skip stops a walking hero; cinematics 2, 4 and 5 jump to op 17, which also
            // releases their enemy, the listed ones keep running, and all others jump straight to
            // op 1.
            switch (scriptOp) {
                case 2:
                case 3:
                    player.velX = 0;
                    break;
                default:
                    break;
            }

            switch (cinematicId) {
                case 2:
                case 4:
                case 5:
                    scriptOp = 17;
                    break;
                case 16:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                    break;
                default:
                    scriptOp = 1;
                    break;
            }
        }
        // The actor enemy is updated here because updatePlayer pauses the normal enemy updates
        // while a cinematic runs.
        if (enemyIndex >= 0) {
            if (enemies[enemyIndex] == null) {
                System.out.println("enemy " + enemyIndex);
            } else {
                enemies[enemyIndex].update(enemySprite);
            }
        }
        switch (scriptOp) {
            case 0: // open the black bars
            {
                if (scriptOp != lastScriptOp) {
                    lastScriptOp = scriptOp;
                    player.velX = 0;
                    return;
                }

                // 16 frames take the bars from 0 to 32; cinematic 22 continues to 104 (52 frames)
                // so its bars cover the whole screen.
                transition += 2;
                int maxLimit = 32;
                if (cinematicId == 22) {
                    maxLimit = 32 + 72;
                }
                if (transition >= maxLimit) {
                    scriptPos++;
                    scriptOp = scripts[cinematicId][scriptPos];
                    lastScriptOp = -1;
                }
                break;
            }
            case 1: // close the black bars, end of cinematic
                if (scriptOp != lastScriptOp) {
                    lastScriptOp = scriptOp;
                    break;
                }
                // The bars close 2 pixels per frame, and the HUD under the bottom bar is redrawn
                // each frame so it reappears as the bar withdraws.
                transition -= 2;
                needsRedraw = true;
                if (transition <= 0) {
                    cinematicId = -1;
                    lastScriptOp = -1;
                    enemyIndex = -1;
                }
                break;
            case 2: // walk player by a number of tiles
                if (scriptOp != lastScriptOp) {
                    scriptPos++;
                    // The parameter is a tile count turned into fixed point: 3 tiles is 48 pixels,
                    // shifted left by 8 to 12288, added to the hero's x; a negative count walks
                    // left.
                    targetX = (scripts[cinematicId][scriptPos] * 16) << 8;
                    targetX += player.x;
                    lastScriptOp = scriptOp;
                    // don't move in this frame
                    break;
                }
                // Whole pixels are compared so the fractional part cannot prolong the walk; on
                // arrival the hero stops and the next op is loaded.
                if (player.x >> 8 != targetX >> 8) {
                    if (player.x < targetX) {
                        player.velX = 512;
                    } else {
                        if (player.x > targetX) {
                            player.velX = -512;
                        }
                    }
                } else {
                    scriptPos++;
                    scriptOp = scripts[cinematicId][scriptPos];
                    lastScriptOp = -1;

                    player.velX = 0;
                }
                break;
            case 3: // walk the current enemy by a number of tiles
                if (scriptOp != lastScriptOp) {
                    scriptPos++;
                    targetX = (scripts[cinematicId][scriptPos] * 16) << 8;
                    // Same walk for the actor enemy with its own speed and facing (1 right, 0
                    // left); on arrival it stops and its waiting flag becomes 1.
                    targetX += enemies[enemyIndex].fixedX;
                    lastScriptOp = scriptOp;
                    // don't move in this frame
                    break;
                }
                if (enemies[enemyIndex].fixedX >> 8 != targetX >> 8) {
                    if (enemies[enemyIndex].fixedX < targetX) {
                        enemies[enemyIndex].speedX = enemies[enemyIndex].speed;
                        enemies[enemyIndex].facing = 1;
                    } else {
                        if (enemies[enemyIndex].fixedX > targetX) {
                            enemies[enemyIndex].speedX = -enemies[enemyIndex].speed;
                            enemies[enemyIndex].facing = 0;
                        }
                    }

                } else {
                    scriptPos++;
                    scriptOp = scripts[cinematicId][scriptPos];
                    lastScriptOp = -1;
                    enemies[enemyIndex].speedX = 0;
                    enemies[enemyIndex].waiting = 1;
                }
                break;
            case 4: // player jump
                if (scriptOp != lastScriptOp) {
                    lastScriptOp = scriptOp;
                    // The jump is launched on the first frame; the op ends when the hero reports
                    // landed.
                    player.velY = -1150;
                    break;
                }
                if (player.landed) {
                    scriptPos++;
                    scriptOp = scripts[cinematicId][scriptPos];
                    lastScriptOp = -1;
                }
                break;
            case 5: // enemy jump
                if (scriptOp != lastScriptOp) {
                    enemies[enemyIndex].speedY = -1024;
                    lastScriptOp = scriptOp;
                    break;
                }
                if (enemies[enemyIndex].landed) {
                    scriptPos++;
                    scriptOp = scripts[cinematicId][scriptPos];
                    lastScriptOp = -1;
                }
                break;
            case 6: // text without speaker
            case 11: // text spoken by the player
            case 12: // text spoken by the current enemy
                // First frame: targetKind from the op (11 hero, 12 enemy, 6 none) and overlay from
                // the parameter, which paint shows as a string index. The text stays until soft
                // key 16.
                if (scriptOp != lastScriptOp) {
                    if (scriptOp == 11) {
                        targetKind = 1;
                    } else {
                        if (scriptOp == 12) {
                            targetKind = 2;
                        } else {
                            targetKind = 0;
                        }
                    }
                    scriptPos++;
                    overlay = scripts[cinematicId][scriptPos];
                    lastScriptOp = scriptOp;
                    break;
                }
                if ((keysPressed & 16) != 0) {
                    scriptPos++;
                    scriptOp = scripts[cinematicId][scriptPos];
                    overlay = -1;
                    lastScriptOp = -1;
                    // Dismissing a text also lets tip triggers fire again and forces a menu
                    // redraw.
                    triggerFired = false;
                    screenDrawn = false;
                }
                break;
            case 7: // spawn enemy: tile x, tile y, type and kind
            {
                scriptPos++;
                short tileX = scripts[cinematicId][scriptPos];
                scriptPos++;
                short tileY = scripts[cinematicId][scriptPos];
                scriptPos++;
                short type = scripts[cinematicId][scriptPos];
                scriptPos++;
                short kind = scripts[cinematicId][scriptPos];

                // Tile coordinates become pixels: script 0's 7, 12, 10, 0, 2 spawns type 0, kind 2
                // at (192, 160) with direction 0. The enemy becomes both the actor and
                // lastEnemyIndex and is updated once in the same frame.
                enemyIndex = addEnemy(tileX * 16, tileY * 16, type, kind, 0);
                lastEnemyIndex = enemyIndex;
                enemies[enemyIndex].update(enemySprite);
                scriptPos++;
                scriptOp = scripts[cinematicId][scriptPos];
                overlay = -1;
                lastScriptOp = -1;
                break;
            }
            case 8: // wait until the map has scrolled to the target object
                if (scriptOp != lastScriptOp) {
                    lastScriptOp = scriptOp;
                    break;
                }

                // targetX is read here as an object slot; the op waits until the scroll is within
                // 2 pixels of that object's x minus 88, half the 176-pixel width, which centres
                // it.
                playerX = objects[targetX].pos.x;
                int targetScroll = (playerX - 88);
                if (Math.abs(MapBackground.scrollX - targetScroll) < 2) {
                    scriptPos++;
                    scriptOp = scripts[cinematicId][scriptPos];
                    overlay = -1;
                    lastScriptOp = -1;
                }
                break;
            case 9: // lives screen: menu or restart
            {
                if (scriptOp != lastScriptOp) {
                    lastScriptOp = scriptOp;
                    overlay = 10000;
                    break;
                }
                // Soft key 8 (menu): with lives left the main menu opens at entry 0; with none, a
                // beaten score leads to name entry instead, and the continue entry is disabled.
                if ((keysPressed & 8) != 0) {
                    scriptPos++;
                    scriptOp = scripts[cinematicId][scriptPos];
                    overlay = -1;
                    lastScriptOp = -1;
                    gameState = 2;
                    loadMenu();
                    if (Hero.lives > 0) {
                        MissionSelect.currentGroup = 0;
                        MissionSelect.currentIndex = 0;
                    } else {
                        if (isScoreBeaten()) {
                            gameState = 10;
                        } else {
                            MissionSelect.currentGroup = 0;
                            MissionSelect.currentIndex = 0;
                        }
                        MissionSelect.enabled[10] = false;
                    }
                }
                if ((keysPressed & 16) != 0) {
                    // Restart needs a life; at 0 lives the key does nothing.
                    if (Hero.lives <= 0) {
                        break;
                    }
                    scriptPos++;
                    scriptOp = scripts[cinematicId][scriptPos];
                    overlay = -1;
                    lastScriptOp = -1;
                    // reload the level
                    gameState = 4;
                }
                break;
            }
            case 10: // release the current enemy
                if (scriptOp != lastScriptOp) {
                    // State -1 lets the sweep in updatePlayer remove the enemy; the op advances on
                    // the next frame.
                    enemies[enemyIndex].state = -1;
                    enemyIndex = -1;
                    lastScriptOp = scriptOp;
                    break;
                }
                scriptPos++;
                scriptOp = scripts[cinematicId][scriptPos];
                lastScriptOp = -1;
                break;
            case 13: // set actor for future text entries
            {
                enemyIndex = lastEnemyIndex;
                scriptPos++;
                scriptOp = scripts[cinematicId][scriptPos];
                overlay = -1;
                lastScriptOp = -1;
                break;
            }
            case 14: // level finished screen
                if (scriptOp != lastScriptOp) {
                    lastScriptOp = scriptOp;
                    overlay = 10001;
                    break;
                }
                if ((keysPressed & 16) != 0) {
                    scriptPos++;
                    scriptOp = scripts[cinematicId][scriptPos];
                    overlay = -1;
                    lastScriptOp = -1;
                    // gameMode 2 is a single mission, so it ends at name entry or the menu; other
                    // modes go to level loading (state 4).
                    if (gameMode == 2) {
                        if (isScoreBeaten()) {
                            gameState = 10;
                        } else {
                            gameState = 2;
                            loadMenu();
                            playSound(0);
                            MissionSelect.currentGroup = 0;
                            MissionSelect.currentIndex = 0;
                        }
                    } else {
                        gameState = 4;
                    }
                }
                break;
            case 15: // game finished screen
                if (scriptOp != lastScriptOp) {
                    lastScriptOp = scriptOp;
                    overlay = 10002;
                    break;
                }
                if ((keysPressed & 16) == 0) {
                    break;
                }
                scriptPos++;
                scriptOp = scripts[cinematicId][scriptPos];
                overlay = -1;
                lastScriptOp = -1;
                if (isScoreBeaten()) {
                    gameState = 10;
                } else {
                    gameState = 2;
                    loadMenu();
                    playSound(0);
                    MissionSelect.currentGroup = 0;
                    MissionSelect.currentIndex = 0;
                }
                break;
            case 16: // wait for scroll to finish
            {
                if (scriptOp != lastScriptOp) {
                    lastScriptOp = scriptOp;
                    break;
                }
                playerX = objects[targetX].pos.x;
                // Once MapBackground reports scrollDone the target object is updated each frame
                // and the Continue label shown (overlay 10003); soft key 16 advances and clears
                // scrollDone for its next use.
                if (MapBackground.scrollDone) {
                    objects[targetX].update(objectSprite);
                    overlay = 10003;
                    if ((keysPressed & 16) != 0) {
                        scriptPos++;
                        scriptOp = scripts[cinematicId][scriptPos];
                        overlay = -1;
                        lastScriptOp = -1;

                        MapBackground.scrollDone = false;
                        screenDrawn = false;
                    }
                }
                break;
            }
            case 17: // release the enemy and close the black bars
                if (scriptOp != lastScriptOp) {
                    // The try absorbs the case where enemyIndex is -1 or its slot is empty, so the
                    // bars still close.
                    try {
                        enemies[enemyIndex].state = -1;
                        enemyIndex = -1;
                    } catch (Exception ex) {
                    }
                    lastScriptOp = scriptOp;
                    return;
                }
                transition -= 2;

                needsRedraw = true;
                if (transition <= 0) {
                    cinematicId = -1;
                    lastScriptOp = -1;
                    enemyIndex = -1;
                }
                break;
            default:
                break;
        }
    }

    /**
     * One frame of play: it may leave for the in-game menu, then moves the hero, checks the world
     * 1 tip triggers, scrolls, updates enemies and objects when no cinematic runs, and frees every
     * slot marked for removal. Slots are freed only after all updates, so nothing is nulled while
     * the loops above use it.
     */
    private void updatePlayer() {
        // open the in-game menu
        if ((keysPressed & 16) != 0 && (cinematicId == -1 || (overlay < 0 || overlay >= 10000 || transition < 32)) && cinematicId != 20 && cinematicId != 21 && cinematicId != 22 && cinematicId < 24) {
            // Soft key 16 opens the in-game menu (group 5, entry 24) unless a cinematic text is
            // fully shown, or the cinematic is 20 to 22 or from 24 on.
            needsRedraw = false;
            gameState = 2;
            MissionSelect.currentGroup = 5;
            MissionSelect.currentIndex = 24;
            screenDrawn = false;
            return;
        }
        player.update(playerSprite);
        // Positions are fixed point with 8 fractional bits and a tile is 16 pixels, so x = 17408
        // is pixel 68, tile 4.
        int pixelX = player.x >> 8;
        int pixelY = player.y >> 8;
        // tile position of the player
        int tileX = pixelX / 16;
        int tileY = pixelY / 16;

        // tip cinematics in the first world
        if (tipsOn && world == 1) {
            // Each trigger fires once per level load and triggerFired holds off another until the
            // tip text is dismissed; cinematics 24, 25 and 26 show strings 72, 73 and 74.
            if (triggerA && !triggerFired && tileX == 4 && tileY == 9) {
                triggerFired = true;
                triggerA = false;
                cinematicId = 24;
                startCinematic(cinematicId);
            }
            if (triggerB && !triggerFired && tileX == 40 && tileY == 3) {
                triggerFired = true;

                triggerB = false;
                cinematicId = 25;
                startCinematic(cinematicId);
            }
            if (triggerC && !triggerFired && tileX == 98 && tileY == 9) {
                triggerFired = true;
                triggerC = false;
                cinematicId = 26;
                startCinematic(cinematicId);
            }
        }
        // Scroll follows last frame's playerX, which during cinematic ops 8 and 16 is the target
        // object's x, before it is refreshed from the hero.
        MapBackground.updateScroll(playerX);
        playerX = player.x >> 8;
        if (cinematicId < 0) {
            for (int i = 0; i < 10; i++) {
                if (enemies[i] != null) {
                    enemies[i].update(enemySprite);
                }
            }
            for (int i = 0; i < 60; i++) {
                if (objects[i] != null) {
                    objects[i].update(objectSprite);
                }
            }
        }

        searchIndex = 0;

        while (searchIndex < 60) {
            if (objects[searchIndex] != null && objects[searchIndex].kind == -1) {
                objects[searchIndex] = null;
            }
            searchIndex++;
        }

        searchIndex = 0;

        while (searchIndex < 10) {
            // A freed enemy counts as killed and is cleared from MapBackground.spawnIds, so no
            // spawn entry keeps pointing at the freed slot.
            if (enemies[searchIndex] != null && enemies[searchIndex].state == -1) {
                enemies[searchIndex] = null;
                enemiesAlive--;
                // count killed enemies
                killCount++;
                for (int i = 0; i < MapBackground.spawnCount; i++) {
                    if (MapBackground.spawnIds[i] == searchIndex) {
                        MapBackground.spawnIds[i] = -1;
                    }
                }
            }
            searchIndex++;
        }

    }

    /**
     * Draws the 176x176 play area above the HUD: background, then objects, enemies and finally the
     * hero, which therefore appears on top.
     */
    private static void paintWorld() {
        screen.setClip(0, 0, 176, 176);

        map.paintBackground(screen);

        for (int i = 0; i < 60; i++) {
            if (objects[i] != null) {
                objects[i].paint(screen, objectSprite);
            }
        }
        for (int i = 0; i < 10; i++) {
            if (enemies[i] != null) {
                enemies[i].paint(screen, enemySprite);
            }
        }
        player.paint(screen, playerSprite);
    }

    /**
     * Initials at x 78, 88 and 98; the underline under the current one blinks every 20 frames, and
     * the setColor in the loop is what makes it white.
     */
    private void paintNameEntry() {
        screen.setColor(0);
        screen.fillRect(0, 0, 176, 208);
        if (MissionSelect.backgroundImage != null) {
            screen.drawImage(MissionSelect.backgroundImage, 0, 0, 0);
        }

        bigFont.draw(screen, 88, 33, "Enter your name", 1);
        for (int i = 0; i < 3; i++) {
            String name = "" + (char) (GameScreen.nameChars[i] + 65);
            bigFont.draw(screen, 78 + i * 10, 104, name, 0);
            screen.setColor(0xFFFFFF);
        }
        if ((tickCount / 20) % 2 == 0) {
            screen.drawLine(78 + nameCursor * 10, 104 + 16, 78 + 10 + nameCursor * 10, 104 + 16);
        }
        screen.setClip(0, 0, 176, 208);
        if ((tickCount / 10) % 2 != 0) {
            bigFont.draw(screen, 88, 190, getString(30), 1);
        }
    }

    /**
     * Before load step 0 has run there is no loading image and plain text is drawn. While loading,
     * the text toggles every frame; after loadingDone the prompt (string 30) blinks every 15
     * frames.
     */
    private void paintLoading() {
        if (loadingImage != null) {
            screen.drawImage(loadingImage, 0, 0, 0);
            if (!loadingDone) {
                // blinking text
                if ((tickCount + 1) % 2 == 0) {
                    smallFont.draw(screen, 88, 104, "LOADING", 1);
                }
            } else {
                // blinking text
                if ((tickCount / 15) % 2 == 0) {
                    smallFont.draw(screen, 88, 104, getString(30), 1);
                }
            }
        } else {
            screen.setColor(0);
            screen.fillRect(0, 0, 176, 208);
            screen.setColor(0xFFFFFF);
            screen.drawString("LOADING", 88, 84, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * Group 0 draws its selector every frame; other groups draw the list only after an input has
     * cleared screenDrawn.
     */
    private static void paintMainMenu() {
        if (MissionSelect.currentGroup == 0) {
            menu.drawSelector(screen, 188);
            return;
        }
        if (screenDrawn) {
            return;
        }
        screenDrawn = true;
        menu.drawList(screen, 84);
    }

    /**
     * After the first load (loadingDone) shows the world name and a bar 120 * loadStep / 3 pixels
     * wide; loadStep is clamped to 3 here, and -1 between loads draws no fill.
     */
    private static void paintLoadingProgress() {
        screen.setColor(0);
        screen.fillRect(0, 0, 176, 208);
        screen.setColor(0xFFFFFF);
        screen.drawString("LOADING", 88, 84, Graphics.HCENTER | Graphics.TOP);
        if (loadingDone) {
            screen.drawString(GameScreen.levelNames[world], 88, 104, Graphics.HCENTER | Graphics.TOP);
            screen.setColor(68 << 16);
            screen.fillRect(28, 124, 120, 10);
            screen.setColor(0xFF0000);
            screen.drawRect(28, 124, 120, 10);
            if (loadStep > 3) {
                loadStep = 3;
            }
            if (loadStep < 0) {
                return;
            }
            screen.fillRect(28, 124, (120 * loadStep) / 3, 10);
        } else {
            if (loadingImage != null) {
                screen.drawImage(loadingImage, 0, 0, 0);
            }
        }
    }

    /*
     CANVAS REQUIRED FUNCTIONS
     */
    public static void clearInput() {
        // Only the per-frame edges are cleared; keysDown and prevKeys stay, so a key still held
        // does not count as pressed at the next poll.
        keysPressed = 0;
        keysReleased = 0;
    }

    /**
     * <code><em>computes the keys pressed and released since the last frame, or skips input for a number of frames</em></code>
     */
    private void pollInput() {
        if (skipFrames > 0) {
            clearInput();
            skipFrames--;
            return;
        }

        // A bit counts as pressed only on the first poll that sees it down: prevKeys 0 and
        // keysDown 256 give keysPressed 256, and the next poll with the key still held gives 0.
        keysPressed = ~prevKeys & keysDown;
        keysReleased = prevKeys /* old keys */ & ~keysDown;
        prevKeys = keysDown;

    }

    public final void keyPressed(int keyCode) {
        // Runs on the event thread; bits stay set until the matching release.
        keysDown |= keyToMask(keyCode);
    }

    public final void keyReleased(int keyCode) {
        keysDown &= ~(keyToMask(keyCode));
    }

    /**
     * <code><em>maps a key code to its input bit</em></code>
     */
    private static long keyToMask(int inputKey) {
        // Codes -1 to -7 and the number keys map to input bits; 2, 4, 6, 8 and 5 repeat up, left,
        // right, down and fire, the other number keys, star and pound get bits of their own, and
        // unknown codes give 0.
        switch (inputKey) {
            case -7:
                return 16;
            case -6:
                return 8;
            case -5:
                return 256;
            case -4:
                return 32;
            case -3:
                return 4;
            case -2:
                return 64;
            case -1:
                return 2;
            case KEY_POUND:
                return 32768;
            case KEY_STAR:
                return 16384;
            case KEY_NUM0:
                return 8192;
            case KEY_NUM1:
                return 512;
            case KEY_NUM2:
                return 2;
            case KEY_NUM3:
                return 1024;
            case KEY_NUM4:
                return 4;
            case KEY_NUM5:
                return 256;
            case KEY_NUM6:
                return 32;
            case KEY_NUM7:
                return 2048;
            case KEY_NUM8:
                return 64;
            case KEY_NUM9:
                return 4096;
            default:
                return 0;
        }
    }

    public final void showNotify() {
        resume();
    }

    /**
     * <code><em>called from showNotify. a running level goes to the in-game menu</em></code>
     */
    public final void resume() {
        lastError = "resume";
        // A level interrupted by the system goes to the in-game menu, the same entry soft key 16
        // opens.
        if (GameScreen.gameState == 3) {
            GameScreen.gameState = 2;
            MissionSelect.currentGroup = 5;
            MissionSelect.currentIndex = 24;
        }
        paused = false;
        // All input is zeroed so keys held or released while hidden do not count as presses.
        clearInput();
        // reset input
        prevKeys = 0;
        keysDown = 0;
    }

    public static void pause() {
        lastError = "pause";
        // Stops the loop's work (see run) and all sounds.
        paused = true;
        GameScreen.stopAllSounds();
    }

    public final void hideNotify() {
        pause();
    }

    /*
     EXTRA DATA READING HANDLERS
     */
    public final String getString(int i) {
        return strings[i];
    }

    private String readString(int id) {
        String sString = "";
        try {

            // Each id has a two-byte little-endian offset at id * 2; the text starts that many
            // bytes after byte 154 and runs to a zero byte, one char per byte. id 3 reads bytes 6
            // and 7. A read past the end is caught and whatever was gathered is returned.
            int address = id << 1;
            short length = (short) (((stringData[address + 1] & 0xFF) << 8) | (stringData[address] & 0xFF));
            address = length + 154;
            while (stringData[address] != 0) {
                sString += (char) stringData[address];
                address++;
            }
        } catch (Exception ex) {
            System.out.println("extractString " + ex);
        }

        return sString;
    }

    private void loadStrings() {
        // All 77 strings are decoded at once and the raw bytes dropped afterwards.
        stringData = ResourceLoader.readResource(5);
        strings = new String[77];
        ResourceLoader.closeStream(5);
        int count = 0;
        while (count < 77) {
            strings[count] = readString(count);
            count++;
        }
        stringData = null;
    }

    /*
     DEBUGGING METHODS
     */

    private static void logMemory() {
        // Heap in use, in kilobytes.
        long memoryUsed = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
        memoryUsed = memoryUsed / 1024;
        System.out.println("memorie ocupata:" + memoryUsed + "k");
    }

    /*
     RECORD MANAGEMENT STORE FUNCTIONS
     */

    private static boolean hasSaveData() {
        // Opens the store without creating it, so any failure, a missing store included, reports
        // no save data.
        RecordStore recordStore = null;

        try {
            recordStore = RecordStore.openRecordStore("KFH", false);
            System.err.println("hasRMS recSize: " + recordStore.getSize());
        } catch (Exception e) {
            System.err.println("hasRMS ERROR: failed writing/loading RMS " + e);
            return false;
        }

        try {
            if (recordStore != null) {
                recordStore.closeRecordStore();
            }
        } catch (Exception ex) {
            System.err.println("ERROR: failed closing RMS");
        }

        return true;
    }

    /**
     * Writes saveData to, or reads it from, the first record of store KFH, opening with create so
     * the store exists afterwards. Saving overwrites the first enumerated record or adds one when
     * there is none; loading copies its first 45 bytes into saveData. Any failure returns false.
     */
    public static final boolean syncSaveData(boolean save) {
        System.out.println("RMS " + save);
        RecordStore recordStore = null;
        RecordEnumeration recordEnumeration = null;

        try {
            recordStore = RecordStore.openRecordStore("KFH", true);
            System.err.println("recSize: " + recordStore.getSize());
            recordEnumeration = recordStore.enumerateRecords(null, null, false);
            if (save) {
                byte[] tmp = new byte[45];

                for (int i = 0; i < 45; i++) {
                    tmp[i] = saveData[i];
                }

                try {
                    if (recordEnumeration.hasNextElement()) {
                        recordStore.setRecord(recordEnumeration.nextRecordId(), tmp, 0, tmp.length);
                    } else {
                        recordStore.addRecord(tmp, 0, tmp.length);
                    }
                } catch (Exception e) {
                    System.err.println("ERROR: could not save record " + e.getMessage());
                    return false;
                }
            } else {
                try {
                    byte[] data = recordStore.getRecord(recordEnumeration.nextRecordId());

                    for (int j = 0; j < 45; j++) {
                        saveData[j] = data[j];
                    }
                } catch (InvalidRecordIDException irie) {
                    System.err.println("ERROR: failed to find the record");
                    recordEnumeration.reset();
                    return false;
                }
            }
        } catch (Exception e) {
            System.err.println("ERROR: failed writing/loading RMS " + e);
            return false;
        }

        try {
            if (recordStore != null) {
                recordStore.closeRecordStore();
            }
        } catch (Exception ex) {
            System.err.println("ERROR: failed closing RMS");
        }

        return true;
    }

    /**
     * Edges are inclusive: a rectangle at x 10 of width 5 contains px 10 through 15.
     */
    public static boolean isInRect(int px, int py, int rx, int ry, int rw, int rh) {
        if (px >= rx && px <= rx + rw && py >= ry && py <= ry + rh) {

            return true;
        }
        return false;
    }
}
