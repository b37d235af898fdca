import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable, PlayerListener {

    private static int frameCounter = 0;
    public static long startTime = 0L;
    public static int screenState = 0;
    public static int state = 0;
    public static int phase = 0;
    public static int phaseState = 0;
    public static boolean needsRepaint = true;
    public static int score = 0;
    private static Sprite primarySprite = null;
    private static Sprite secondarySprite = null;
    private Image brickImage = null;
    static boolean overlayShown = false;
    static boolean muted = false;
    static boolean hasBonus = false;
    private static Sprite cachedScreen = null;
    private static Sprite digitFont = null;
    private static Sprite highlightStyle = null;
    private static Sprite bgPanel = null;
    private static Sprite smallFont = null;
    private static Sprite helpSprite = null;
    private static Sprite coinSprite = null;
    private static Sprite bodyFont = null;
    private static Sprite banner = null;
    private static Sprite arrowSprite = null;
    private static Sprite cursorSprite = null;
    private static Sprite bgSprite = null;
    private static Sprite panelSprite = null;
    private static Sprite backgroundSprite = null;
    private static Sprite badgeSprite = null;
    private static Sprite footerFont = null;
    private static Sprite barSprite = null;
    private static Sprite barSprite2 = null;
    static boolean soundEnabled = true;

    public Image logoImage = null;
    public static Image footerImage = null;
    public static Image gameImage = null;
    private Image answerImageA = null;
    private Image answerImageB = null;
    private Image answerImageC = null;
    public Image backgroundImage = null;
    private Image coinImage = null;
    private Image bannerImage = null;
    private Image overlayImage = null;
    private static int[] answerStates;
    private static int[] mapValues;
    private static final int[] levelCosts = {14, 15, 14, 14, 12, 12, 10, 9};
    private static final int[] levelRates = {1, 1, 2, 3, 4, 4, 5, 5};
    private static final int[][] offsetTable = {{29, 13}, {23, 13}, {15, 15}, {8, 16}, {12, 18}, {6, 19}, {24, 19},
            {34, 19}};
    private static final int[] indexTable = {15, 15, 17, 18, 20, 21, 21, 21};
    private static final int[] paletteC = {41, 42, 43, 45, 46, 46, 46, 46, 46, 46, 45, 43, 42, 40, 58, 59, 60, 61,
            61, 62, 62, 62, 62, 62, 61, 61, 60, 59, 58, 75, 77, 77, 78, 78, 79, 79, 79, 79, 78, 78, 77, 77, 75, 93, 94,
            95, 96, 96, 96, 96, 96, 96, 96, 96, 95, 94, 93, 115, 115, 114, 114, 114, 114, 114, 114, 114, 114, 115, 115,
            139, 137, 136, 135, 135, 135, 135, 135, 135, 136, 137, 139, 159, 158, 157, 156, 156, 156, 156, 157, 158,
            159, 180, 179, 178, 177, 177, 177, 178, 179, 180};
    private static int gx = 25;
    private static int gy = 48;
    private static int gx2 = 49;
    private static int gy2 = 65;
    private static int gx3 = 66;
    private static int gy3 = 80;
    private static int defaultSpeed = 5;
    private static int fadeLevel = -40;
    /**
     * These are five x, y pairs: four points around a centre at (108, 148), then the centre
     * itself. The points lie 53 pixels above and 61 pixels left, below and right of the centre.
     */
    public static int[][] buttonPositions = {{108, 95}, {47, 148}, {108, 209}, {169, 148}, {108, 148}};
    private static int buttonIndexA = 0;
    private static int buttonIndexB = 5;
    private static int buttonIndexC = 13;
    private final int[][] tileIds = {{78, 71, 76, 79, 70}, {59, 52, 49, 50, 56}, {25, 41, 40, 29, 34}};
    private final int[][] altTileIds = {{163, 165, 157, 159, 161}, {153, 155, 147, 149, 151},
            {137, 139, 141, 143, 145}};
    private static int cursorOffset = 0;
    private static int inputState = 29;
    private static int frameLimit = 67;
    private static int pointsPerMob = 100;
    private static int bonusCount = 0;
    private static int reelPosition = 0;
    private static int levelIndex = 1;
    private static int dialogState = 100;
    private static int hintCount = 0;
    private static boolean[] answered = null;
    private static boolean[] buttonHeld = null;
    private static boolean[] buttonReleased = null;
    private static boolean paused = false;
    private static int baseLevel = 5;
    private static int highLevel = 9;
    private static int levelLimit = 9;
    private static String[] labelsEnglish = null;
    private static String[] labelsAlt = null;
    private static String[] labelsHelp = null;
    private static String[] labelsScore = null;
    private static String[] labelsMenu = null;
    private static String[] labelsStatus = null;
    public static String playerName = "";
    public static int[] scoreValues = null;
    public static int[] keyTable = null;
    public static boolean hasSave = true;
    public static String[] entryNamesA;
    public static String[] messages;
    public static String[] entryNamesC;
    public static int[] entryIdsA;
    public static int[] entryIdsC;
    public static int[] entryIdsB;
    public static int[] entryValuesA = null;
    public static int[] entryValuesB = null;
    public static int[] entryValuesC = null;
    public static int lineSpacing = 4;
    public static boolean wasHidden = false;
    public static boolean needsPause = true;
    public static boolean inputPending = false;
    private static int queuedCommand = -1;
    private static int nextSubState = -1;
    int hideCount = 0;
    int tickCount = 0;
    int frameIndex = 0;
    static boolean tickSuspended = false;
    static boolean exitRequested = false;
    public static Graphics screenGraphics = null;
    public static long readyTime = 0L;
    public static long elapsedMs = 0L;
    public static long currentTick = 0L;
    public static long lastTick = 0L;
    public static long currentMark = 0L;
    public static long deadlineTime = 0L;
    public static boolean frozen = false;
    public static boolean actionFinished = false;
    public static int actionCode = 0;
    public static boolean keyLocked = false;
    static boolean screenReady = false;
    String[] textLines;
    private static boolean firstFrame = true;
    static int menuItemCount = 0;
    static int[] menuItems;
    static int bonusCounter = 0;
    public static int lifeCount = 0;
    public static int menuY = 0;
    public static boolean musicOn = true;
    public static boolean nameEntered = false;
    public static int labelX = -1;
    public static int labelY = -1;
    static int resourceCount;
    static int[] resourceOffsets;
    static byte[][] resourceData;
    static InputStream resourceStream;
    static String[] softKeyLabels;
    static String[] textStrings;
    static int[] textOffsets;
    private static int charPhase = 0;
    int animTicks = 0;
    boolean editing = false;
    boolean editDone = false;
    char currentChar = ' ';
    /**
     * This is a multi-tap keypad table. Row n holds the letters on key n followed by the digit
     * itself. Row 0 is only '0', and row 1 gives '_' and then '1'.
     */
    public static final char[][] charTable = { { '0' }, { '_', '1' }, { 'A', 'B', 'C', '2' }, { 'D', 'E', 'F', '3' },
            { 'G', 'H', 'I', '4' }, { 'J', 'K', 'L', '5' }, { 'M', 'N', 'O', '6' }, { 'P', 'Q', 'R', 'S', '7' },
            { 'T', 'U', 'V', '8' }, { 'W', 'X', 'Y', 'Z', '9' } };
    int charIndex = 0;
    int charKey = 0;
    int charTicks = 0;
    int lastCharKey = -1;
    public static final int[] charIds = { 129, 130 };
    static boolean firstStart = true;
    /**
     * A value of -1 means no key is held.
     */
    public static int keyCode = -1;
    public static int keyRepeatDelay = 9;
    public static int cursorColumn = 3;
    public static int cursorRow = 0;
    protected static Random random = new Random();
    private static int bonusTimer = 0;
    public static int highScoreIndex = -1;
    public static int markerX = -1;
    public static int markerY = -1;
    public static long frameStart = 0L;
    public static int bonus = 0;
    public static boolean answerSubmitted = false;
    private static int drawPhase = 0;
    private static int animCounter = 1;
    private static int animStep = 0;
    private static int focusRow = 0;
    private static int focusColumn = -1;
    private static int selectedIndex = -1;
    private static int animOffset = 0;
    /**
     * These are all six orderings of 0, 1 and 2.
     */
    private byte[][] permutations = {{0, 1, 2}, {0, 2, 1}, {1, 0, 2}, {1, 2, 0}, {2, 0, 1}, {2, 1, 0}};
    private static byte[] currentPermutation = { 0, 0, 0, 0 };
    private static boolean introDone = false;
    private static boolean actionDone = false;
    public static boolean helpShown = false;
    public static boolean[] optionEnabled = { true, true, true, true };
    public static boolean drawPending = true;
    public static boolean redrawAll = false;
    public static boolean bonusRequested = false;
    public static long fadeSpeed = 25L;
    public static int baseScore = 0;
    private static int elapsedRounds = -1;
    private static boolean directionPending = false;
    public static final int[] difficultyLevels = { 187, 188 };
    private static int difficultyIndex = 0;
    private static boolean bonusShown = false;
    private static boolean gameStarted = true;
    private static boolean creditsDone = false;
    private static boolean firstRun = false;
    private static boolean holdPaused = false;
    public static int musicVolume = 0;
    public static int animFrame = 0;
    private static boolean hintShown = false;
    private static boolean alertShown = false;
    private static boolean allRevealed = false;
    private static int blinkTimer = 0;
    private static int[] valuesX = null;
    private static int[] valuesY = null;
    private static int[] columnA = null;
    private static int hitCount = 0;
    private static int lastPowerUp = 0;
    private static int comboIndex = -1;
    private static boolean comboActive = false;
    private static int comboCount = 0;
    private static boolean autoPlay = true;
    private static int animPhase = 0;
    private static int levelOffset = 0;
    private static boolean bossActive = false;
    private static int bossHealth = 0;
    private static int animLength = 0;
    private static int animTarget = 0;
    private static int bossX = 0;
    /**
     * This reads defaultSpeed during static initialization, so defaultSpeed must stay declared
     * above this line. Declared below it, animSpeed would start at 0 instead of 5.
     */
    private static int animSpeed = defaultSpeed;
    public static final int[][] bossColors = { { 16777029, 12602367, 6801407 }, { 16777029, 12602367, 6801407 },
            { 16777104, 15505919, 5878015 }, { 16777104, 15505919, 5878015 }, { 16771328, 8717055, 5869567 },
            { 16771328, 8717055, 5869567 }, { 16764928, 8334541, 5075199 }, { 16764928, 8334541, 5075199 } };
    static int colorBand = 6;
    static int colorIndexA = 1;
    static int colorIndexB = 0;
    static int colorTick = 0;
    private static int bannerX = 1;
    private static int enemyTypeB = 0;
    private static int enemyTypeC = 2;
    private static boolean bannerVisible = true;
    public static int blinkFrame = 0;
    private static int cursorIndex = 3;
    private static boolean itemActive = false;
    private static boolean blinkOn = false;
    private static boolean bonusBlink = false;
    private static boolean flashActive = false;
    private static boolean firstRound = false;
    private static int itemCount = -1;
    private static boolean[] answeredRound = { false, false, false };
    private static int[] answerLog = { 0, 0, 0 };
    public static boolean awaitingInput = false;
    private static int listMode = 0;
    private static int listTop = 0;
    private static boolean listDirty = true;
    private static boolean hintOn = false;
    private static boolean bonusUnlocked = false;
    private static boolean listReady = true;
    private static boolean countedHit = false;
    private static boolean scrollPending = false;
    private static boolean hudDirty = true;
    private static int menuCursor = 1;
    public static final int[] menuIcons = { 183, 184, 185 };
    private static boolean answerRecorded = true;
    private static boolean downKeyLatch = false;
    private int currentRow = 0;
    private static int[][] grid;
    private static int[] gridOrder = { 0, 1, 2 };
    private static int[][] gridBackup;
    private static boolean gridVisible = true;
    private static boolean clipActive = false;
    private static int gridCursor = 0;
    private static int gridBonus;
    private static int gridCombo;
    private static int gridCellH;
    private static int gridCellW;
    private static int columnIndex = -1;
    private static boolean gridDirty = false;
    private static int gridCursorY = 0;
    private static int blinkTicks = 0;
    private static int goalLimit = 7;
    private static int goalStep = 2;
    private static boolean bannerPending = true;
    private static int cellCount = 0;
    private static String[] creditLines = null;
    private static String[] goalHints = null;
    private static String currentCredit = " ";
    private static int creditScrollY = 0;
    private static int creditCount = 3;
    private static int creditStart = 0;
    private static int creditEnd = 5;
    private static boolean initPending = false;
    public static String hintText = " ";
    private static int[] cellValues;
    private static int creditIndex = 0;
    public static int[] pathCodes = { 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50 };
    public static int pathCount = 3;
    public static int pathIndex = -1;
    public static boolean gameOver = false;
    public static int difficulty = 0;
    private static int pathStep;
    private static boolean hudVisible = true;
    private static boolean dialogPending = true;
    private static boolean animDone = false;
    private static boolean cheatsAllowed = false;
    private static boolean clearHint = true;
    private static int boxX = 0;
    private static int boxY = 0;
    private static int boxWidth = 0;
    private static int boxHeight = 0;
    private static boolean hasTitle = true;
    String[] titleLines;
    private static int drawMode = 2;
    private static int fireFrame = 0;
    private static int frameTicks = 0;
    public static final int[][] fireFrames = { { 0, 0 }, { 1, 0 }, { 2, 0 } };
    public static final int[][] hudOffsets = { { 9, 0 }, { 10, 0 }, { 8, 0 }, { 9, 0 } };
    private static boolean clearPending = true;
    public static int hudScore = 0;
    private static int hudBonus = 0;
    public static final int[] hudIcons = { 101, 102, 4, 104, 9 };
    private int scrollSpeed = 10;
    private int scrollStep = 1;
    private int scrollDir = 1;
    private static boolean scrollEnabled = true;
    private static boolean aboutRequested = true;
    private int regionX = 0;
    private int regionY = 0;
    private int regionW = 0;
    private int regionH = 0;
    private int regionDx = 0;
    private int regionDy = 0;
    private static boolean bonusReady = false;
    private int[] rowBuffer = null;
    private int[] columnBuffer = null;
    private int volume;
    private static RecordStore recordStoreRef = null;
    private static String playerTag = "";
    private int cursorX;
    private int cursorY;
    private int cursorZ;
    private int cursorW;
    private static boolean cursorSnap = false;
    private static int cameraX = 0;
    private static int cameraY = 0;
    private static int cameraTarget = -1;
    private static int cameraSpeed = 0;
    private static int cameraShake = 0;
    private static int cameraZoom = 0;
    private static long cameraTime = 0L;
    private static Sprite cameraSprite = null;
    private static boolean cameraLocked = false;
    private static boolean cameraDone = false;
    static int cameraMode = -1;
    public static final int[] cameraSteps = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 1, 1 };
    static byte[][] mapData;
    static Player player;
    static int mapIndex = -1;

    static {
        // These values are built but never kept.
        new Random();
        Font.getFont(0, 0, 0);
        new Vector<>();
        int[] sizes = {21, 32, 10};
        int[] thresholds = {1000, 2000, 3000, 4000, 5000, 6000, 7000, 8000, 9000, 10000};
        String[] letters = {"A", "B", "C"};
        int[][] hudFrames = {{3, 0}, {4, 0}, {5, 0}, {6, 0}, {7, 0}};
        int[] stepKinds = {1, 1, 1, 0, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
        int[] stepFlags = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 1, 1};
    }

    public GameCanvas() {
        int[] table = {1, 1, 2, 1, 1, 2, 2, 2};
        this.volume = 100;
        this.cursorX = 0;
        this.cursorY = 0;
        this.cursorZ = 0;
        this.cursorW = 0;
        ((Canvas) this).setFullScreenMode(true);
        loadLibrary("/s");
        // Both sprites are created between loadLibrary("/s") and unloadLibrary(). Any further
        // sprite from that library belongs inside this span.
        cachedScreen = createSprite(0, 0, null);
        bgSprite = createSpriteFlagged(1, 0, null, false);
        unloadLibrary();
        screenState = 0;
        startTime = System.currentTimeMillis();
        // The game thread starts last, after the sprites and startTime are set, so its first tick
        // sees them.
        new Thread(this).start();
    }

    private static void drawFooterImage() {
        // Anchor 0 is treated as top-left, so the image's corner sits at (227, 311).
        screenGraphics.drawImage(footerImage, 227, 311, 0);
    }

    // Draws the left and right soft key labels, the right one aligned to the screen edge.
    private static void drawBottomLabels(int rightIndex, int leftIndex) {
        int pad1 = 0;
        int pad2 = 0;
        bodyFont.drawString(screenGraphics, softKeyLabels[leftIndex], 2, 308);
        // The right label ends 2 pixels from the 240-pixel edge, mirroring the left margin. For
        // example, a 40-pixel label starts at x = 240 - 40 - 2 = 198.
        int rightX = 240 - bodyFont.stringWidth(softKeyLabels[rightIndex]) - 2;
        bodyFont.drawString(screenGraphics, softKeyLabels[rightIndex], rightX, 308);
    }

    private static void drawLabelsRow(int rightIndex, int leftIndex, Sprite font, int pad) {
        int pad1 = 0;
        int pad2 = 0;
        font.drawString(screenGraphics, softKeyLabels[leftIndex], 2, 307);
        // This is the same layout as drawBottomLabels, but one pixel higher and with the font
        // passed in.
        int rightX = 240 - font.stringWidth(softKeyLabels[rightIndex]) - 2;
        font.drawString(screenGraphics, softKeyLabels[rightIndex], rightX, 307);
    }

    public final void keyPressed(int key) {
        handleKeyPress(key);
    }

    public final void keyReleased(int key) {
        // Any release clears keyCode, so only the most recent key is tracked, and releasing a
        // different key also clears it.
        keyCode = -1;
    }

    public final void handleKeyPress(int key) {
        // Keys are ignored while frameCounter is positive, and keyCode then keeps its previous
        // value.
        if (frameCounter > 0) {
            return;
        }
        keyCode = mapKeyToIndex(key);
    }

    // Maps raw device key codes to the game's own key indices.
    public final int mapKeyToIndex(int key) {
        // Digits '0' to '9' (codes 48 to 57) map to 1 to 10, '*' (42) maps to 11 and '#' (35) maps
        // to 12. Negative codes map to 13 to 19, with -6 and -7 giving 19 and 18.
        switch (key) {
        case -1:
            return 13;
        case -7:
            return 18;
        case -6:
            return 19;
        case -5:
            return 17;
        case -4:
            return 16;
        case -3:
            return 15;
        case -2:
            return 14;
        case 48:
            return 1;
        case 49:
            return 2;
        case 50:
            return 3;
        case 51:
            return 4;
        case 52:
            return 5;
        case 53:
            return 6;
        case 54:
            return 7;
        case 55:
            return 8;
        case 56:
            return 9;
        case 57:
            return 10;
        case 35:
            return 12;
        case 42:
            return 11;
        }
        // Unknown codes give -1, the same value keyReleased uses for no key, so they read as
        // nothing pressed.
        return -1;
    }


    public final void hideNotify() {
        wasHidden = true;
        needsPause = false;

        // startTime is reset here and again in showNotify, so on screens 3 and 4 the time spent
        // hidden never adds to the elapsed time.
        if (screenState == 3 || screenState == 4) {
            startTime = System.currentTimeMillis();
        }

        if (screenState == 21 || screenState == 38 || screenState == 32
                || screenState == 33 && state == 1) {
            lastTick = currentMark;
        }

        switch (screenState) {
        case 46:
        case 45:
        case 44:
        case 43:
        case 42:
            resetPlaybackNow();
            break;

        default:
            break;
        }

        // Screen 48 keeps its sub-state so it survives the hide. Every other screen clears
        // nextSubState to -1.
        if (screenState == 48) {
            nextSubState = state;
        } else {
            nextSubState = -1;
        }

        // A sound that was playing when the canvas was hidden is stopped, and its id is kept in
        // queuedCommand. hideCount counts these interruptions.
        if (getPlayingSound() != -1) {
            hideCount++;
            queuedCommand = getPlayingSound();
            resetPlaybackNow();
        }
    }

    public final void showNotify() {
        // Without a preceding hideNotify nothing is reset, so a show that does not follow a hide
        // leaves the state untouched.
        if (!wasHidden)
            return;

        // Clearing keyCode keeps a key that was down when the canvas was hidden from staying
        // active.
        keyCode = -1;
        needsPause = true;
        wasHidden = false;
        tickSuspended = false;
        needsRepaint = true;
        resetScreenFlags();
        if ((screenState == 3 || screenState == 4))
            startTime = System.currentTimeMillis();
        // Returning from screen 48 goes back to the screen and state stored in phase and
        // phaseState.
        if (screenState == 48) {
            screenState = phase;
            state = phaseState;
        }

        if (screenState == 10)
            animTicks = 0;

        inputPending = true;
    }

    public final void run() {
        int i1 = 0;
        while (!exitRequested) {
            Thread.yield();
            // While suspended, the loop only yields and spins. No tick or repaint happens until
            // tickSuspended is cleared.
            if (tickSuspended) {
                continue;
            }
            System.currentTimeMillis();

            try {
                tick();
                ((Canvas) this).repaint();
                ((Canvas) this).serviceRepaints();
                // Each tick and paint is followed by a 100 ms sleep, so the loop runs at most
                // about ten frames a second, and slower when a tick or paint takes long.
                Thread.sleep(100L);

                // When free heap drops below 20480 bytes (20 KB), a collection is requested before
                // the next frame.
                if (Runtime.getRuntime().freeMemory() < 20480L) {
                    System.gc();
                }

            } catch (Exception e1) {
                System.out.println("Ex4 ");
                e1.printStackTrace();
            }
        }

        // This is reached only after exitRequested is set, and the game thread itself then ends
        // the application.
        PlayerEventHandler.instance.destroyApp(true);
    }

}
