import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * All game screens are drawn through this canvas, which dispatches key handling on screenState.
 * All game state is held in static fields and shared by every instance. The draw methods paint to
 * screenGraphics rather than the Graphics they are given. Coordinates assume a 240 by 320 display,
 * so 120 and 160 mark the screen centre.
 */
public final class GameCanvas extends Canvas implements Runnable, PlayerListener {


    private static int frameCounter = 0;

    public static long startTime = 0L;

	//screen state
    public static int screenState;

    public static int state;

    public static int pausedScreen;

	/** indica que el canvas debe redibujarse **/

    public static boolean needsRepaint;

    public static int paintStep;

    static boolean sound16Ended;

    static boolean sound11Ended;

    private static Sprite splashSprite;

    private static Sprite digitFont;

    private static Sprite highlightFont;

    private static Sprite wrapFont;

    private static Sprite smallFont;

    private static Sprite emphasisFont;

    private static Sprite textFont;

    private static Sprite bodyFont;

    private static Sprite hostSprite;

    private static Sprite arrowSprite;

    private static Sprite cursorSprite;

    private static Sprite bgSprite;

    private static Sprite panelSprite;

    private static Sprite optionBoxSprite;

    private static Sprite helpButtonSprite;

    private static Sprite barSprite;

    static boolean soundEnabled;


    public Image logoImage = null;

    public static Image footerImage;

    public static Image spotlightImage;

    private Image answerImageA = null;

    private Image  answerImageB =  null;

    private Image  answerImageC =  null;

    public Image newBadgeImage = null;

    private Image  bgImage = null;

    private Image separatorImage = null;

    private Image overlayImage = null;

    private static int[] answerStates;

    private static final int[] mobRowSizes = {14, 15, 14, 14, 12, 12, 10, 9};

    private static final int[] mobRowFrameOffset = {1, 1, 2, 3, 4, 4, 5, 5};

    private static final int[][] mobRowLayout = {{29, 13}, {23, 13}, {15, 15}, {8, 16}, {12, 18}, {6, 19}, {24, 19},
            {34, 19}};

    private static final int[] mobRowHeights = {15, 15, 17, 18, 20, 21, 21, 21};

    private static final int[] mobMemberY = {41, 42, 43, 45, 46, 46, 46, 46, 46, 46, 45, 43, 42, 40, 58, 59, 60, 61,
            61, 62, 62, 62, 62, 62, 61, 61, 60, 59, 58, 75, 77, 77, 78, 78, 79, 79, 79, 79, 78, 78, 77, 77, 75, 93, 94,
            95, 96, 96, 96, 96, 96, 96, 96, 96, 95, 94, 93, 115, 115, 114, 114, 114, 114, 114, 114, 114, 114, 115, 115,
            139, 137, 136, 135, 135, 135, 135, 135, 135, 136, 137, 139, 159, 158, 157, 156, 156, 156, 156, 157, 158,
            159, 180, 179, 178, 177, 177, 177, 178, 179, 180};

    private static int frontFaceMin = 25;

    private static int frontFaceMax = 48;

    private static int middleFaceMin = 49;

    private static int middleFaceMax = 65;

    private static int backFaceMin = 66;

    private static int backFaceMax = 80;

    private static int defaultSpeed = 5;

    private static int animSpeedFloor = -40;

    /**
     * These are five x, y pairs: four points around a centre at (108, 148), then the centre
     * itself. The points lie 53 pixels above and 61 pixels left, below and right of the centre.
     */
    public static int[][] buttonPositions = {{108, 95}, {47, 148}, {108, 209}, {169, 148}, {108, 148}};

    private static int buttonIndexA;

    private static int buttonIndexB = 5;

    private static int buttonIndexC = 13;

    private static int firstGroupStartMin = 0;

    private static int secondGroupStartMin = 29;

    private static int thirdGroupStartMin = 67;

    private static int pointsPerMob = 100;

    private static int winnings;

    private static int reelPosition;

    private static int levelIndex = 1;

    private static int mobMembersLeft = 100;

    private static boolean[] easySeen;

    private static boolean[] mediumSeen;

    private static boolean[] hardSeen;

    private static String[] easyQuestions;

    private static String[] easyAnswers;

    private static String[] mediumQuestions;

    private static String[] mediumAnswers;

    private static String[] hardQuestions;

    private static String[] hardAnswers;

    public static String playerName = "";

    public static int[] edgeTintPixels;

    public static int[] screenTintPixels;

    public static int[] scoreAmounts = null;

    public static int lineSpacing = 4;

    public static  boolean wasHidden;

    public static boolean canvasShown = true;

    public static boolean resumedFromHide;

    private static int interruptedSound = -1;

    private static int nextSubState = -1;

    int hideCount = 0;

    int tickCount = 0;

    static boolean tickSuspended = false;

    static boolean exitRequested;

    public static Graphics screenGraphics;

    public static long readyTime;

    public static long pausedSeconds;

    public static long resumedAtSeconds;

    public static long pausedAtSeconds;
//keeping track of time when changing frames

    public static long timerSeconds;

    public static long answerWindowStart;

    public static int soundDelayCount;

    public static  boolean delaySoundStart;

    static int menuItemCount;

    static int[] menuItems;

    static int mainMenuCursor;

    public static int menuY;

    public static boolean hasScoresItem = true;

    public static int newBadgeX = -1;

    public static int newBadgeY = -1;

//true when you are deleting

    char currentChar = ' ';

    /**
     * This is a multi-tap keypad table. Row n holds the letters on key n followed by the digit
     * itself. Row 0 is only '0', and row 1 gives '_' and then '1'.
     */
    public static final char[][] charTable = { { '0' }, { '_', '1' }, { 'A', 'B', 'C', '2' }, { 'D', 'E', 'F', '3' },
            { 'G', 'H', 'I', '4' }, { 'J', 'K', 'L', '5' }, { 'M', 'N', 'O', '6' }, { 'P', 'Q', 'R', 'S', '7' },
            { 'T', 'U', 'V', '8' }, { 'W', 'X', 'Y', 'Z', '9' } };

    int keyCharCount = 0;

    public static final int[] yesNoLabelIds = { 129, 130 };

    /**
     * A value of -1 means no key is held.
     */
    public static int keyCode;

    public static int textLineHeight = 9;

    public static int mediumQuestionCount = 3;

    private static int easyQuestionCount;

    protected static Random random = new Random();

    private static int pageLineCount;

    public static int lastScreenState = -1;

    public static int pageTurnMs;

    public static boolean lastPageShown;

    private static int drawPhase = 0;

    private static int payTableTier = 1;

    private static int payTableStarted;

    private static int payTableBannerX;

    private static int payTableDrawState = -1;

    private static int selectedIndex = -1;

    // 三个选项的全部排列

    /**
     * These are all six orderings of 0, 1 and 2.
     */
    private byte[][] permutations = {{0, 1, 2}, {0, 2, 1}, {1, 0, 2}, {1, 2, 0}, {2, 0, 1}, {2, 1, 0}};

    // [0..2] 选项顺序，[3] 正确答案的位置

    private static byte[] currentPermutation = { 0, 0, 0, 0 };

    private static boolean optionsShuffled;
 /*marks selected element*/

    private static boolean selectionSettled;

    public static boolean answerLocked;

    public static boolean[] optionEnabled = { true, true, true, true };

    public static boolean drawPending = true;

    public static boolean helpMenuRequested;

    public static long secondsLeft = 25L;

    public static int timerBlinkFrames;

    private static int pendingMoveDirection = -1;

    private static boolean directionPending;

    public static final int[] cashOutLabelIds = { 187, 188 };

    private static int cashOutCursor;

    private static boolean cashOutOffered;

    private static boolean cashOutDirty = true;

    private static boolean creditsDone;

    private static boolean optionWidthChecked;

    public static int borderFrame;

    private static int animFrame;

    private static boolean resultPrepared;

    private static boolean allRevealed;

    private static int pollWrongCount;

    private static int hitCount;

    private static int hitTotal;

    private static boolean comboActive;

    private static int barStepFrame;

    private static boolean resultRedraw = true;

    private static int lowMobPicks;

    private static int lastPickCount;

    private static boolean bigPickUsed;

    private static int mobsLeftBeforePick;

    private static int hitsDrawn;

    private static int faceOverlayToggle;

    /**
     * This reads defaultSpeed during static initialization, so defaultSpeed must stay declared
     * above this line. Declared below it, animSpeed would start at 0 instead of 5.
     */
    private static int animSpeed = defaultSpeed;

    public static final int[][] bandColors = { { 16777029, 12602367, 6801407 }, { 16777029, 12602367, 6801407 },
            { 16777104, 15505919, 5878015 }, { 16777104, 15505919, 5878015 }, { 16771328, 8717055, 5869567 },
            { 16771328, 8717055, 5869567 }, { 16764928, 8334541, 5075199 }, { 16764928, 8334541, 5075199 } };

    static int colorBand = 6;

    static int nextColorIndex = 1;

    static int prevColorIndex;

    static int colorTick;

    private static int continueChoice = 1;

    private static int enemyTypeB;

    private static int bannerExitFrame = 2;

    private static int helpCursor = 3;

    private static boolean itemActive;

    private static boolean blinkOn;

    private static boolean pollResultShown;

    private static boolean flashActive;

    private static int itemCount = -1;

    private static boolean[] helpsUsed = { false, false, false };

    private static int[] helpUsedLevels = { 0, 0, 0 };

    public static boolean trustAnswerPending;

    private static int openHelpCount;

    private static boolean pollActive;

    private static boolean peekUsed;

    private static boolean listReady = true;

    private static boolean countedHit;

    private static boolean hudDirty = true;

    private static int difficultyCursor = 1;

    public static final int[] difficultyLabelIds = { 183, 184, 185 };

    private static boolean answerRecorded = true;

    private static boolean slotsRedraw;

    private int currentGroup = 0;

    private static  int[][]grid;

    private static int[] groupIds = { 0, 1, 2 };

    private static boolean gridRedraw = true;

    private static boolean slotClipSet;

    private static int faceFrameCounter;

    private static int rightLightY;

    private static int spotlightMode = -1;

    private static boolean spotlightReset;

    private static int swingDirection;

    private static int spotStepX = 7;

    private static int spotStepY = 2;

    private static boolean bannerPending = true;

    private static int helpPageFirstLine;

    private static String[] creditLines;

    private static String[] creditBodyLines;

    private static String currentCredit = " ";

    private static int creditScrollY;

    private static int creditCount = 3;

    private static int creditStart;

    private static int creditEnd = 5;

    private static boolean initPending;

    public static String versionText = " ";

    private static int[] creditFaceFrames;

    private static int creditIndex;

    public static int[] levelMessageIds = { 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50 };

    public static boolean messagePanelDirty;

    public static int messageSequence;

    private static boolean hudVisible = true;

    private static boolean mobRedrawPending = true;

    private static boolean pageTurnDone = true;

    private static int boxX;

    private static int boxY;

    private static int boxWidth;

    private static int boxHeight;

    private static int drawMode = 2;

    private static int frameTicks;

    public static final int[][] fireFrames = { { 0, 0 }, { 1, 0 }, { 2, 0 } };

    public static final int[][] sparkFrames = { { 9, 0 }, { 10, 0 }, { 8, 0 }, { 9, 0 } };

    private static  int pauseMenuCursor;

    public static final int[] pauseMenuItems = { 101, 102, 4, 104, 9 };

    private static boolean bonusReady;

    private static String savedPlayerName = "";

    /**
     * Extra x shift added by highlighted words within one line. Reset at the start of each
     * drawWordWrapped call.
     */

    int highlightShiftX = 0;

    private int cursorY;

    private int recordMob;

    private int recordType;

    private static  int animId;

    private static int animMode = -1;

    private static  int animFrameCount;

    private static  int animFrameIndex;

    private static  int animFrameDelay;

    private static  long animFrameTime;

    private static  boolean animLoops;

    private static boolean cameraDone;

    public static final int[] soundTypes = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 1, 1 };

    static  byte[][] soundData;

    static Player player;


	public final static int
		SCREEN_W = 240,
		SCREEN_H = 320,
		SCREEN_HW = SCREEN_W / 2,
		SCREEN_HH = SCREEN_H / 2;

	public static int lastSubState;


	private static Sprite panelFrameSprite;


	private Image splashImage = null;


	static boolean loopSoundPending;


	private static Sprite bannerSprite;






	private static int[] mobFaceFrames;


	private static boolean flagsLoaded;


	int actionCount = 0;

	public static boolean menuSoundPending;

	static boolean viewportSet;


	String[] infoLines;


	private static boolean needsClear;


	public static int menuTop;


	static int libraryCount;

	static int[] libraryOffsets;

	static byte[][] libraryData;


	static InputStream dataStream;


	private int nameChoiceIndex = 0;

	private boolean nameChoiceShown = false;

	private boolean nameInputLocked = false;

	int tapPosition = 0;

	int nameCharCount = 0;

	int tapKey = -1;

	private static int stateCounter;

	private static boolean idleBannerPending;

	private int howToPlayPage = 1;

	private static int lastSelection;

	private static boolean animFinished;


    static String[] menuLabels;

    static String[] questionAnswers;


    static int[] pickedQuestions;

    private static int loadProgress;


    static boolean fullRedrawPending;

    public static int lastState;

    private static int optionsRevealed;

    private static boolean nameAccepted;

    private static int leftLightX;

    private static int leftLightY;

    private static int rightLightX;

    private static int spotlightTicks;

    private static int arrowFrame;


    /**
     * Parallel to tokenOffsets by index. The first token found in a line wins, so order matters.
     */
    String[] specialTokens = {"1Vs", "1000000", "MONEY", "$", "MOB"};

    int[] tokenOffsets = {10, 8, 2, 7, 4};



    public static int lastMessageSequence;

    public static int messageId;

    public static int pageLines;

    public static int pageFirstLine;

    public static long pageStartTime;

    private static int correctAnswers;

    private static int hardQuestionCount;

    public static int promptLineGap;

    public static boolean timeAddedPending;

    public static boolean clearScreenNeeded;

    private static boolean wideOptionFound;

	private static Sprite mobSprite;

	private static int membersAnsweredWrong;

	private static int bannerSlideX;

	private static int[] pollWrong;

	private static int activeCount;

	private static boolean retryRound;


    private static boolean peekPicked;

    private static boolean knockoutsPicked;

    private static int[] peekMembers;

    private static int[] peekAnswers;

    private static int peekUndoCount;

    private static int removedAnswer;

    private static int decisionBarFrame;

    private static int decisionOpenFrame;

    private static boolean redrawDecisionPanel;

    public static int decisionCursorFrame;

    private static boolean peekJustUsed;

    private static int chosenAnswer;

    private static int helpListTop;

    private static boolean redrawHelpList;

    private static int dialogueIndex;

    private static boolean pickDecisionLine;

    private static boolean cycleText;

    private static boolean changeFlickering;


    private static boolean resumeToPause;

    private static int blinkCounter;

    private static Sprite logoSprite;

    private final int[][] faceValues = {{78, 71, 76, 79, 70},
        {59, 52, 49, 50, 56}, {25, 41, 40, 29, 34}};

    private final int[][] faceIndices =
            {{163, 165, 157, 159, 161}, {153, 155, 147, 149, 151}, {137, 139, 141, 143, 145}};

    private static int[][] gridFaceFrames;

    private static boolean redrawCredits;

    String[] dialogLines;

    private int linesPerPage = 10;

    private int helpPageCount = 1;

    private int starCount;

    public static boolean saveNamePending;

    public static String[] scoreNames;

    public static String[] levelNames;

    public static int[] scoreRecordIds;

    public static int[] levelRecordIds;

    public static int[] levelValues;

    public static boolean viewingScores;

    private static int stageTimer;

    private static boolean timeoutShown;

    private static boolean hintEnabled;

    private static int stageStep;

    private static boolean bonusDrawn;

    private static boolean hintAlert;

    private static int menuScroll;


    public static int payTier;

    private static boolean showScoresNext;


    public static int sparkLoops;

    private static boolean redrawScores;

    private static boolean scoresPending;

    private int rowHeight = 0;

    private int columnX = 0;

    private int columnY = 0;

    private int nameX = 0;

    private int listY = 0;

    private int returnSubState = 0;


	public static String[] mobNames;

	public static int[] mobRecordIds;

	public static int[] mobValues;

	public static int extraDelay;

	private static int slideOffset;

	private static boolean lineDone;

	private static boolean recordHasData;

	private static boolean introStarted;

	private int[] starX = null;

	private int[] starY = null;

	private static RecordStore recordStore;

	private static String recordName;

	private int recordMoney;

	private int recordLevel;

	private static boolean moreGamesSeen;

	private static int recordNameLength;

	private static boolean answerPending;

    private final int[][]  gridFaceValues = {
        {
            78, 71, 76, 79, 70
        }, {
        59, 52, 49, 50, 56
    }, {
    25, 41, 40, 29, 34
}
};

    private final int[][]  gridFaceIndices =  {
    {
        163, 165, 157, 159, 161
    }, {
        153, 155, 147, 149, 151
    }, {
        137, 139, 141, 143, 145
    }};

    private static  Sprite currentAnimSprite;

    static  int lastSound;


    static  Player musicPlayer;

    static  int playingSound;


	public final void paint(Graphics g) {
		// Cache Graphics object for access inside this class
		screenGraphics = g;

		// Per-frame logic runs before drawing so that any screen change it makes is painted in the
		// same pass.
		tick();
		
		if (needsRepaint) {
			needsRepaint = false;
			drawScreen(g);
		}

		// While screen 48 is shown these sound requests are held, not dropped: the flags stay set
		// until another screen is painted.
		if (screenState != 48) {
			if (loopSoundPending) {
				loopSoundPending = false;
				playSoundEffect(1, -1);
			}
			if (sound11Ended) {
				sound11Ended = false;
				playSoundEffect(3, 1);
			}
			if (sound16Ended) {
				sound16Ended = false;
				playSoundEffect(2, -1);
			}
		}

		// On screens 8, 9 and 52 the effect is delayed by three paints: soundDelayCount counts 1, 2, 3
		// before sound 3 plays.
		if (menuSoundPending) {
			if (screenState == 8
					|| screenState == 9
					|| screenState == 52) {
				this.tickCount += 10;
				soundDelayCount++;
				if (soundDelayCount > 2) {
					playSoundEffect(3, 1);
					soundDelayCount = 0;
					menuSoundPending = false;
				}
			} else {
				soundDelayCount = 0;
				menuSoundPending = false;
			}
		}
		// Each key press is seen by only one paint.
		keyCode = -1;
	}


	public final void tick() {
		switch (screenState) {
			case 14:
				checkIdleTimeout();
				break;
		}
	}


	public final void drawScreen(Graphics g) {
		switch (screenState) {
			case 0:
				drawSplash(g);
				break;
			case 1:
				paintLoading(g);
				break;
			case 2:
				drawLogo(g);
				break;
			case 3:
				drawHelp(g);
				break;
			case 4:
				drawAbout(g);
				break;
			case 6: {
				// The viewport is set only on the first paint of screen 6. The screen then keeps
				// requesting repaints.
				if (!viewportSet) {
					GameUtil.setViewport(PlayerEventHandler.viewX, PlayerEventHandler.viewY, SCREEN_W, SCREEN_H);
					viewportSet = true;
				}
				drawLoading(g);
				needsRepaint = true;
				break;
			}
			case 7:
				paintIntro(g);
				break;
			case 8:
				drawIntro(g);
				updateState();
				break;
			case 9:
				drawMenu(g);
				break;
			case 10:
				drawNameScreen(g);
				updateState();
				break;
			case 12:
				drawMenuList();
				break;
			case 13:
				paintSetup(g);
				break;
			case 14:
				paintGame();
				drawFooterImage();
				break;
			case 19:
				updatePayTable();
				drawFooterImage();
				break;
			case 21: {
				drawQuestionScreen();
				drawFooterImage();
				// Sub-state 3 uses a different right-hand label.
				if (state == 3) {
					drawBottomLabels(127, 124);
				} else {
					drawBottomLabels(127, 177);
				}
				updateState();
				break;
			}
			case 23:
				drawPhase();
				drawFooterImage();
				updateState();
				break;
			case 24:
				renderMenu();
				drawFooterImage();
				updateState();
				break;
			case 27:
				updateFrame();
				drawFooterImage();
				updateState();
				break;
			case 31:
				renderCurrentMode();
				drawFooterImage();
				updateState();
				break;
			case 32:
				handleOption();
				drawFooterImage();
				updateState();
				break;
			case 33:
				drawCurrentSubstate();
				drawFooterImage();
				updateState();
				break;
			case 37:
				drawNameEntry();
				updateState();
				break;
			case 38:
				drawMobViewScreen();
				drawFooterImage();
				updateState();				
				break;
			case 41:
				paintPhase();
				drawFooterImage();
				updateState();
				break;
			case 42:
				clearAndShowText();
				break;
			case 43:
				drawControlsScreen();
				break;
			case 44:
				if (bannerPending)
					clearScreen();
				paintHowToPlay();
				break;
			case 45:
				paintScrollingCredits();
				break;
			case 46:
				drawHighScores();
				break;
			case 47:
				runIntro();
				drawFooterImage();
				updateState();
				break;
			case 48:
				drawMenu();
				break;
			case 52: {
				GameUtil.drawBackdrop(screenGraphics);
				int lastIdx = 0;
				// Later checks override earlier ones. With no matching key lastIdx stays 0.
				if (keyCode == 13 || keyCode == 3) {
					lastIdx = 21;
				}
				if (keyCode == 14 || keyCode == 9) {
					lastIdx = 32;
				}
				if (keyCode == 15 || keyCode == 5) {
					lastIdx = 23;
				}
				if (keyCode == 16 || keyCode == 7) {
					lastIdx = 24;
				}
				if (keyCode == 14 || keyCode == 9) {
					lastIdx = 32;
				}
				if (keyCode == 6 || keyCode == 19 || keyCode == 17) {
					lastIdx = 25;
				}
				if (keyCode == 18) {
					lastIdx = 26;
				}
				if (GameUtil.hasItem(lastIdx)) {
					moreGamesSeen = true;
					saveFlags();
					setState(9);
				}
				needsRepaint = true;
				break;
			}
		}
		
		// Entering the overlay from a game screen saves the screen and sub-state so they can be
		// restored, then switches to 48.
		if (resumedFromHide) {
			if (isInGameState()) {
				// Remember the current screen and switch to screen 48 over a translucent overlay
				pausedScreen = screenState;
				lastSubState = state;
				screenState = 48;

				int stride = 50;
				int stride2 = 50;
				// One 50x50 block of ARGB pixels. A 7x7 grid of these covers 350x350, enough for
				// the 240x320 screen. Alpha is applied, so the game stays visible beneath.
				int[] pixels = new int[2500];

				for (int i = 0; i < 2500; i++) {
					pixels[i] = -1004856539;
				}

				for (int col = 0; col < 7; ++col) {
					for (int row = 0; row < 7; ++row) {
						drawTile(pixels, col * stride, row * stride2, stride, stride2);
					}
				}

				// -1 means no requested sub-state, so the overlay starts at 0.
				if (nextSubState != -1) {
					state = nextSubState;
				} else {
					state = 0;
				}
				needsRepaint = true;
				// The playing sound is stopped and remembered so it can be resumed when input
				// arrives outside a game screen.
				if (getPlayingSound() != -1) {
					interruptedSound = getPlayingSound();
					resetPlaybackNow();
				}
			} else if (interruptedSound != -1) {
				actionCount++;
				// Sounds 1 and 2 are passed -1, all others 1.
				if (interruptedSound == 1 || interruptedSound == 2) {
					playSoundEffect(interruptedSound, -1);
				} else {
					playSoundEffect(interruptedSound, 1);
				}
				interruptedSound = -1;
				if (getPlayingSound() == -1) {
					if (screenState == 8 || screenState == 9 || screenState == 52) {
						menuSoundPending = true;
					}
				}
			}
		}
		// Cleared on every paint, so pending input is acted on at most once.
		resumedFromHide = false;
	}


	/**
	 * Screens on which input opens the screen 48 overlay.
	 */
	private static boolean isInGameState() {
		boolean inGame = false;
		switch (screenState) {
			case 14:
			case 19:
			case 21:
			case 23:
			case 24:
			case 27:
			case 31:
			case 32:
			case 33:
			case 38:
			case 41:
			case 47:
				inGame = true;
				break;
		}
		return inGame;
	}


	private void clearScreen() {
		screenGraphics.setColor(0);
		screenGraphics.fillRect(0, 0, SCREEN_W, SCREEN_H);
	}


	/**
	 * Returns null if the image cannot be created.
	 */
	private Image loadImage(String name) {
		Image img = null;
		try {
			img = Image.createImage(name);
		} catch (Exception ex) {
		}
		return img;
	}


	/**
	 * Every screen change resets the per-screen counters and flags and restarts startTime, so
	 * screens must not rely on values kept across setState.
	 */
	public final void setState(int newState) {
		fullRedrawPending = true;
		paintStep = 0;
		screenState = newState;

		pageTurnMs = 0;
		keyCode = -1;
		lastSelection = -1;
		animFinished = false;
		state = 0;
		startTime = System.currentTimeMillis();
		initPending = true;

		stateCounter = 0;
		needsRepaint = true;
		mobRedrawPending = true;
		idleBannerPending = true;
		directionPending = false;
		payTableDrawState = -1;
		pageTurnDone = true;

		bannerPending = true;
	}


	// Draws an ARGB tile blended over the screen, cut at the screen edge as a phone's clip would.
	// It goes through an image: MicroEmulator's drawRGB refuses coordinates past the screen and
	// writes the pixels without blending them.
	private static void drawTile(int[] rgb, int x, int y, int w, int h) {
		screenGraphics.drawImage(Image.createRGBImage(rgb, w, h, true), x, y, Graphics.TOP | Graphics.LEFT);
	}


	public final void drawSplash(Graphics g) {
		fillWhite(g);

		g.setClip(0, 0, SCREEN_W, SCREEN_H);

		// Once the animation has finished, its final frame is drawn and control passes to screen
		// 1.
		if (!animFinished) {
			drawAnimation(g, splashSprite, 0, screenState, SCREEN_HW, SCREEN_HH, 0, 0, 0, false);
		} else {
			splashSprite.drawFrame(g, 8, SCREEN_HW, SCREEN_HH, 0, 0, 0);
			setState(1);
			infoLines = null;

			paintStep = 0;
			needsRepaint = true;
		}
	}


	private void fillBlack(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, SCREEN_W, SCREEN_H);
	}


	private void fillWhite(Graphics g) {
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, SCREEN_W, SCREEN_H);
	}


	public final void drawLogo(Graphics g) {
		fillBlack(g);
		g.drawImage(logoImage, SCREEN_HW, SCREEN_HH, Graphics.HCENTER | Graphics.VCENTER);
	}


	public final void drawHelp(Graphics g) {
		fillBlack(g);
		g.setClip(0, 0, SCREEN_W, SCREEN_H);

		splashSprite.frames = (Image[][]) null;

		if (infoLines == null) {
			infoLines = smallFont.wrapText(expandString(12),
					SCREEN_W);
		}
		smallFont.setStyle(1);
		drawCenteredLines(infoLines, 6, lineSpacing, smallFont, false);
		smallFont.setStyle(0);
	}


	public final void drawAbout(Graphics g) {
		fillBlack(g);
		g.setClip(0, 0, SCREEN_W, SCREEN_H);

		if (infoLines == null) {
			infoLines = smallFont.wrapText(expandString(13),
					SCREEN_W);
		}
		smallFont.setStyle(1);
		drawCenteredLines(infoLines, 6, lineSpacing, smallFont, false);
		smallFont.setStyle(0);
	}


	public final void drawLoading(Graphics g) {
		fillBlack(g);
		drawMessage(g, 110);
	}


	public final void drawMessage(Graphics g, int strIndex) {
		drawCenteredLines(bodyFont.wrapText(expandString(strIndex), SCREEN_W), 6, lineSpacing,
				bodyFont, false);
		g.setClip(0, 0, SCREEN_W, SCREEN_H);
		drawBottomLabels(130, 129);
	}


	public final void drawIntro(Graphics g) {
		switch (state) {
			case 0:
				g.drawImage(splashImage, SCREEN_HW, SCREEN_HH, Graphics.HCENTER | Graphics.VCENTER);
				break;
			case 1:
				if (needsClear) {
					g.drawImage(splashImage, SCREEN_HW, SCREEN_HH, Graphics.HCENTER | Graphics.VCENTER);
					needsClear = false;
				}

				// A 10-paint cycle: paints 1-5 draw the message, 6-9 redraw a band textLineHeight
				// high starting 3*textLineHeight above the bottom, and the 10th resets.
				if (paintStep++ < 5) {
					drawCenteredMessage();
				} else if (paintStep < 10) {
					g.setClip(0, SCREEN_H - textLineHeight * 3, SCREEN_W, textLineHeight);
					g.drawImage(splashImage, SCREEN_HW, SCREEN_HH, Graphics.HCENTER | Graphics.VCENTER);
				} else {
					paintStep = 0;
				}
				break;
		}
		needsRepaint = true;
	}


	public final void initMenu() {
		int i = 0;
		hasScoresItem = true;
		// Start from 8 and drop one for the locked item 5. Then drop one more, or two when item 7
		// is hidden. Unlocked with item 7 gives 7 items: 2, 3, 5, 4, 7, 8, 9.
		menuItemCount = 8;
		if (!GameUtil.isUnlocked()) {
			menuItemCount--;
		}
		loadEntries();
		savedPlayerName = "";
		// A fresh array holds zeros, not -1, so item 7 stays shown.
		if (scoreRecordIds == null) {
			scoreRecordIds = new int[10];
		}
		// A first entry of -1 hides item 7.
		if (scoreRecordIds[0] == -1) {
			hasScoresItem = false;
		}
		if (hasScoresItem) menuItemCount--;
		else menuItemCount -= 2;

		menuItems = new int[menuItemCount];
		menuItems[i++] = 2;
		menuItems[i++] = 3;
		if (GameUtil.isUnlocked()) {
			menuItems[i++] = 5;
		}
		menuItems[i++] = 4;
		if (hasScoresItem) {
			menuItems[i++] = 7;
		}
		menuItems[i++] = 8;
		// No increment here: the count above must leave exactly this last slot.
		menuItems[i] = 9;
		menuTop = 194;
		menuY = 194;
	}


	public final void drawMenu(Graphics g) {
		g.setClip(0, 0, SCREEN_W, SCREEN_H);
		g.drawImage(splashImage, SCREEN_HW, SCREEN_HH, Graphics.HCENTER | Graphics.VCENTER);
		cursorSprite.drawFrame(g, 0, SCREEN_HW, SCREEN_HH, 0, 0, 3);
		int j = 0;
		int k = 0;
		int i1 = this.menuItems.length;

		for (int i = 0; i < i1; i++) {
			String s = expandString(this.menuItems[i]);
			if (this.menuItems[i] == 4) {
				s = s + " " + (soundEnabled ? expandString(10)
						: expandString(11));
			}
			if (this.menuItems[i] == 5) {
				switch (GameUtil.getVariant()) {
					case 0:
						s = "PLAY MORE GAMES!";
						break;
					case 1:
						s = "FREE CHAT!";
						break;
					case 2:
						s = "MORE FUN!";
						break;
				}
			}
			k = bodyFont.stringWidth(s);
			j = SCREEN_HW - (k >> 1);
			int i2 = 0;
			// Rows are 18 px apart around the screen centre. For 7 items item 0 sits at 160 - 54 -
			// 5 = 101. For 6 items it sits at 160 - 54 + 4 = 110.
			if (i1 % 2 == 1) {
				i2 = SCREEN_HH - (((i1 >> 1) - i) * 18) - 5;
			} else {
				i2 = SCREEN_HH - (((i1 >> 1) - i) * 18) + 4;
			}

			if (this.mainMenuCursor == i) {
				if (this.menuItems[i] == 5) {
					// Item 5 moves the markers 4 px inward on each side.
					k -= 8;
				}
				cursorSprite.drawFrame(g, 5, SCREEN_HW - (k >> 1),
						i2 + 5, 0, 0, 10);
				cursorSprite.drawFrame(g, 6, SCREEN_HW + (k >> 1),
						i2 + 5, 0, 0, 6);
			}
			if ((this.menuItems[i] == 5)
					|| (this.menuItems[i] == 6)) {
				newBadgeX = -1;
				bodyFont.setStyle(1);
				newBadgeX = j - 49;
				newBadgeY = i2 + 1;
				if (this.menuItems[i] == 5) {
					// The current clip is saved so it can be restored after drawing into the label
					// area.
					int i4 = g.getClipX();
					int i5 = g.getClipY();
					int i6 = g.getClipHeight();
					int i7 = g.getClipWidth();
					g.setClip(newBadgeX, newBadgeY,
							newBadgeImage.getWidth(), newBadgeImage
									.getHeight());
					g.drawImage(splashImage, SCREEN_HW, SCREEN_HH, Graphics.HCENTER | Graphics.VCENTER);
					cursorSprite.drawFrame(g, 0, SCREEN_HW, SCREEN_HH, 0, 0,
							3);
					GameUtil.drawFaded(g, this.newBadgeImage, newBadgeX, newBadgeY, 20);
					g.setClip(i4, i5, i7, i6);
				}
			} else {
				bodyFont.setStyle(0);
			}
			bodyFont.drawString(g, s, j, i2);
		}
		drawBottomLabels(127, 177);
		fullRedrawPending = false;
		needsRepaint = true;
	}


	/**
	 * Moves the menu selection up or down, or activates the selected item.
	 */
	public final void handleKey() {
		needsRepaint = true;
		switch (keyCode) {
			case 13:
			case 3:
				// Up wraps from the first item to the last.
				mainMenuCursor = mainMenuCursor == 0 ? menuItemCount - 1 : mainMenuCursor - 1;
				needsRepaint = true;
				fullRedrawPending = true;
				return;

			case 17:
			case 6:
			case 19:
				this.activateMenuItem();
				fullRedrawPending = true;
				break;
			case 14:
			case 9:
				// Down wraps from the last item to the first.
				mainMenuCursor = (this.mainMenuCursor == (this.menuItemCount - 1)) ? 0 : (this.mainMenuCursor + 1);
				needsRepaint = true;
				fullRedrawPending = true;
				return;
		}
	}


	public final void activateMenuItem() {
		switch (this.menuItems[this.mainMenuCursor]) {
			case 2:
				setState(10);

				// A saved name is tried before deciding whether the name animation runs.
				if (playerName.length() > 0) {
					nameChoiceShown = true;
				} else {
					loadTitle();
					if (playerName.length() > 0) {
						nameChoiceShown = true;
					} else {
						nameChoiceShown = false;
					}
				}
				nameChoiceIndex = 0;
				paintStep = 0;

				fullRedrawPending = true;
				keyCharCount = 0;
				tapPosition = 0;
				nameCharCount = 0;
				tapKey = -1;

				nameInputLocked = false;
				needsRepaint = true;
				playSoundEffect(14, 1);
				return;

			case 3:
				setState(43);
				playSoundEffect(14, 1);
				return;

			case 4:
				soundEnabled = !soundEnabled;
				if (soundEnabled) {
					playSoundEffect(9, 1);
				} else {
					resetPlaybackNow();
				}
				needsRepaint = true;
				return;

			case 5:
				markSeen(0, 0, 0); // loads the saved flags first, so saving does not write them back empty
				// The flags save and entry write happen only the first time item 5 is chosen.
				if (!moreGamesSeen) {
					moreGamesSeen = true;
					saveFlags();
					loadTitle();
					saveEntry(4, 4);
				}
				GameUtil.showMessage("LOADING...", 0);
				setState(52);
				needsRepaint = true;
				playSoundEffect(14, 1);
				return;

			case 7:
				setState(46);
				redrawScores = true;
				scoresPending = true;
				showScoresNext = false;
				viewingScores = true;
				playSoundEffect(14, 1);
				return;

			case 8:
				infoLines = null;
				clearMobStates();
				if (creditFaceFrames == null) {
					creditFaceFrames = new int[100];
				}
				mobFaceFrames = null;
				initSlotValues();
				howToPlayPage = 1;
				helpPageFirstLine = 0;
				setState(45);
				playSoundEffect(14, 1);
				return;

			case 9:
				setState(42);
				playSoundEffect(14, 1);
				break;
		}
	}


	private Sprite createSprite(int idx, int type, String name) {
		return createSpriteFlagged(idx, type, name, true);
	}


	private Sprite createSpriteFlagged(int idx, int type, String name, boolean flagged) {
		Sprite sprite = new Sprite(name);
		byte[] sprData = getLibraryEntry(idx);
		sprite.load(sprData, type);
		return sprite;
	}


	static final void loadLibrary(String path) {
		try {
			dataStream = "".getClass().getResourceAsStream(path);
			// Read and store the number of entries
			libraryCount = dataStream.read() & 0xff;
			libraryCount += (dataStream.read() & 0xff) << 8;

			// Read and store bin start offsets
			libraryOffsets = new int[libraryCount];

			for (int n = 0; n < libraryCount; n++) {
				libraryOffsets[n] = dataStream.read() & 0xff;
				libraryOffsets[n] += (dataStream.read() & 0xff) << 8;
				libraryOffsets[n] += (dataStream.read() & 0xff) << 16;
				libraryOffsets[n] += (dataStream.read() & 0xff) << 24;
			}

			// Read and store bins
			libraryData = new byte[libraryCount][];

			// Entry m is sized by the next offset, so with offsets 0, 120, 300 the first two
			// entries are 120 and 180 bytes. The last entry has no following offset and stays
			// null, as does any entry whose size is not positive.
			for (int m = 0; m < libraryCount - 1; m++) {
				int binLen = libraryOffsets[m + 1] - libraryOffsets[m];
				if (binLen > 0) {
					libraryData[m] = new byte[binLen];
					// Entries are read in order from the stream, so the offsets must be ascending
					// and contiguous with no gaps.
					new DataInputStream(dataStream).readFully(libraryData[m]);
				}
			}
			dataStream.close();
			dataStream = null;

		} catch (Exception e) {
			System.out.println("Ex5 " + e);
			String eMsg = e.getMessage();
			eMsg = eMsg + " Library " + path + " Can not be loaded.";
		}
	}


	/**
	 * Unload current library
	 */
	public static final void unloadLibrary() {
		// Dropping the references lets the collector reclaim the entry data.
		libraryOffsets = null;
		libraryData = (byte[][]) null;
		libraryCount = 0;

		System.gc();
	}


	/**
	 * Get contents of library entry
	 */
	public static final byte[] getLibraryEntry(int idx) {
		// Returns null for entries that were never filled, and throws after unloadLibrary because
		// the table is gone.
		return libraryData[idx];
	}


	/**
	 * Format: a 2-byte little-endian count, then per string a 2-byte little-endian length and that
	 * many bytes. Each byte becomes one char in the range 0-255.
	 */
	static final String[] readStringTable(String path) {
		String[] strings = null;
		int s = 0;
		int len = 0;
		try {
			DataInputStream dataStream = new DataInputStream(path.getClass().getResourceAsStream(path));
			byte[] bytes = new byte[2];
			dataStream.readFully(bytes);
			int numStr;
			strings = new String[numStr = readShort(bytes)];
			for (int n = 0; n < numStr; n++) {
				bytes = new byte[2];
				dataStream.readFully(bytes);

				byte[] chars = new byte[len = readShortAt(bytes, 0)];
				dataStream.readFully(chars);
				StringBuffer stringBuffer = new StringBuffer();
				stringBuffer.setLength(len);
				for (int m = 0; m < len; m++) {
					stringBuffer.setCharAt(m, (char) (chars[m] & 0xff));
				}
				strings[n] = stringBuffer.toString();
			}
			dataStream.close();
		} catch (Exception e) {
		}
		// Null if the count could not be read; on a later failure the array is returned with the
		// remaining slots null.
		return strings;
	}


	/**
	 * Read short from array
	 */
	public static final int readShort(byte[] vals) {
		// Little-endian: {0x34, 0x12} gives 0x1234.
		return (vals[0] & 0xff) | ((vals[1] & 0xff) << 8);
	}


	/**
	 * Read short from array
	 */
	public static final int readShortAt(byte[] vals, int idx) {
		return (vals[idx] & 0xff) | ((vals[idx + 1] & 0xff) << 8);
	}


	static final void markSeen(int type, int count, int threshold) {
		int s = 0;
		// Saved flags are loaded before the first use of any flag array, and only once.
		if (!flagsLoaded) {
			loadFlags();
			flagsLoaded = true;
		}
		// Types other than 1 to 3 only trigger the load above.
		switch (type) {
			case 1:
				if (easySeen == null) {
					easySeen = new boolean[243];
					for (int n = 0; n < easySeen.length; n++) {
						easySeen[n] = false;
					}
				}
				markSeenFlags(easySeen, count, threshold);
				break;
			case 2:
				if (mediumSeen == null) {
					mediumSeen = new boolean[244];
					for (int n = 0; n < mediumSeen.length; n++) {
						mediumSeen[n] = false;
					}
				}
				markSeenFlags(mediumSeen, count, threshold);
				break;
			case 3:
				if (hardSeen == null) {
					hardSeen = new boolean[250];
					for (int n = 0; n < hardSeen.length; n++) {
						hardSeen[n] = false;
					}
				}
				markSeenFlags(hardSeen, count, threshold);
				break;
		}
	}


	// Counts unset flags among the first entries; if fewer than the threshold remain, clears them all
	static final void markSeenFlags(boolean[] flags, int count, int threshold) {
		int s = 0;
		// Counting stops once s passes threshold, since the reset below can no longer happen.
		// Example: count 10, threshold 3, two unset flags gives s = 2, so the first 10 are reset.
		// count must not exceed flags.length.
		for (int n = 0; n < count && s <= threshold; n++) {
			if (flags[n] == false) {
				s++;
			}
		}
		if (s < threshold) {
			for (int m = 0; m < count; m++) {
				flags[m] = false;
			}
		}
	}


    /**
     * Reads a resource holding a count followed by length-prefixed byte strings, grouped in
     * records of five: one main string and four hints. Only the records numbered in pickedQuestions are
     * kept. Their main strings go into the returned array in pickedQuestions order, and their hints go
     * into questionAnswers, four per record. Any read failure is swallowed, and the partly filled array
     * is returned, or null if the failure came before it was allocated.
     */
    static final String[] loadStrings(String path, int count, int bound, int mode) {
        String[] result = null;
        questionAnswers = new String[count * 4];
        markSeen(mode, bound, count);
        byte[] header = new byte[2];
        int found = 0;
        int hintGroup = 0;
        // pickDistinct leaves pickedQuestions in ascending order, and the single forward pass below
        // depends on that: a record number lower than one already passed would never be matched.
        pickDistinct(count, bound, mode);
        // Record r starts at string index 5*r. With pickedQuestions {2, 7}, string 10 is kept and
        // strings 11 to 14 become its hints, then 35 is kept and 36 to 39 become its hints.
        int nextIndex = 5 * pickedQuestions[0];

        try {
            DataInputStream in;
            (in = new DataInputStream(path.getClass().getResourceAsStream(path))).readFully(header);
            // total counts single strings, not records, so the loop index steps once per string.
            int total = readShort(header);
            result = new String[count];

            // A selected entry is followed by four more strings, stored in questionAnswers.
            for (int index = 0; index < total; index++) {
                byte[] lengthBytes = new byte[2];
                in.readFully(lengthBytes);
                int length;
                byte[] data = new byte[length = readShortAt(lengthBytes, 0)];
                in.readFully(data);

                if (index == nextIndex) {
                    StringBuffer buffer;
                    (buffer = new StringBuffer()).setLength(length);

                    for (int k = 0; k < length; k++) {
                        // Bytes map one to one onto chars 0 to 255.
                        buffer.setCharAt(k, (char) (data[k] & 0xff));
                    }

                    result[found] = buffer.toString();
                    found++;
                    if (found < pickedQuestions.length) {
                        nextIndex = 5 * pickedQuestions[found];
                    }

                    for (int hint = 0; hint < 4; hint++) {
                        byte[] hintLengthBytes = new byte[2];
                        in.readFully(hintLengthBytes);
                        int hintLength;
                        byte[] hintData = new byte[hintLength = readShortAt(hintLengthBytes, 0)];
                        in.readFully(hintData);
                        StringBuffer hintBuffer;
                        (hintBuffer = new StringBuffer()).setLength(hintLength);

                        for (int k = 0; k < hintLength; k++) {
                            hintBuffer.setCharAt(k, (char) (hintData[k] & 0xff));
                        }

                        questionAnswers[hintGroup * 4 + hint] = hintBuffer.toString();
                        // The four hints consume four string slots, which keeps index aligned with
                        // the stream position.
                        index++;
                    }

                    hintGroup++;
                }

                // Stops as soon as every requested record is found, and the rest of the stream is
                // not read.
                if (found >= pickedQuestions.length) {
                    break;
                }
            }

            in.close();
            return result;
        } catch (Exception e) {
        }

        return result;
    }



    /**
     * Draws numDraws distinct values below upperBound that are not yet marked in the flag array
     * chosen by selectorCode, marks them, and leaves them in pickedQuestions sorted ascending. The flag
     * array must be at least upperBound long, and at least numDraws unmarked values must remain,
     * otherwise the loop never ends. Marked values stay marked in the static array, so later calls
     * skip them.
     */
    static final void pickDistinct(int numDraws, int upperBound,
                                   int selectorCode) {
        int drawn = 0;
        pickedQuestions = new int[numDraws];
        boolean[] flags = selectFlags(selectorCode);

        for (int i = 0; i < pickedQuestions.length; i++) {
            pickedQuestions[i] = -1;
        }

        for (drawn = 0; drawn < numDraws; ) {
            int num = randomBelow(upperBound);
            if (!flags[num]) {
                int j = 0;
                while (j < drawn && num != pickedQuestions[j]) {
                    j++;
                }
                if (j == drawn) {
                    flags[num] = true;
                    // keep the drawn values sorted
                    for (int k = 0; k < drawn; k++) {
                        // This is insertion by swapping. With pickedQuestions {3, 8} and num 5, the 8 is
                        // swapped out, giving {3, 5} with num 8, and the 8 then lands in the next
                        // free slot.
                        if (num < pickedQuestions[k]) {
                            int temp = pickedQuestions[k];
                            pickedQuestions[k] = num;
                            num = temp;
                        }
                    }

                    pickedQuestions[drawn] = num;
                    drawn++;
                }
            }
        }
        for (int i = 0; i < pickedQuestions.length; i++) {
            System.out.print(new StringBuffer().append(" ").append(pickedQuestions[i]).toString());
        }

    }


    /**
     * Mode 1 and any unknown mode share the easySeen array.
     */
    static final boolean[] selectFlags(int mode) {
        if (mode == 1) {
            return easySeen;
        }

        if (mode == 2) {
            return mediumSeen;
        }

        if (mode == 3) {
            return hardSeen;
        }

        return easySeen;
    }


    /**
     * Centres the block vertically on y 160. For 3 lines of height 11 with gap 2, the first line
     * starts at 160 - 13 - 5 = 142. The alignment values 20 and 17 equal Graphics TOP|LEFT and
     * TOP|HCENTER.
     */
    private void drawCenteredLines(String[] lines, int lineHeight, int gap, Sprite font, boolean leftAligned) {
        int i = 0;
        int y = 0;
        if (lines.length % 2 == 1) {
            y = 160 - ((lines.length - 1) * (lineHeight + gap) >> 1) - (lineHeight >> 1);
        } else {
            y = 160 - (lines.length * (lineHeight + gap) >> 1);
        }

        for (; i < lines.length; ++i) {
            font.drawTextBox(screenGraphics, lines[i], leftAligned ? 4 : 0, y, SCREEN_W, SCREEN_H, lineHeight, leftAligned ? Graphics.TOP | Graphics.LEFT : Graphics.TOP | Graphics.HCENTER);
            y = y + (lineHeight + gap);
        }

    }


    /**
     * Uses the same centring as drawCenteredLines, but within a box of the given height starting
     * at top.
     */
    private void drawLinesAt(String[] lines, int x, int top, int width, int height, int lineHeight, int gap,
                             Sprite font, boolean leftAligned) {
        int lineX = x;
        int y = top;
        if (lines.length % 2 == 1) {
            y += (height >> 1) - ((lines.length - 1) * (lineHeight + gap) >> 1) - (lineHeight >> 1);
        } else {
            y += (height >> 1) - (lines.length * (lineHeight + gap) >> 1);
        }

        int i = 0;
        while (i < lines.length) {
            font.drawTextBox(screenGraphics, lines[i], lineX, y, width, height, lineHeight, Graphics.TOP | Graphics.HCENTER);
            y = y + (lineHeight + gap);
            ++i;
        }

    }


    /**
     * Applies no vertical centring; the first line is drawn at top.
     */
    private void drawLinesStacked(String[] lines, int x, int top, int width, int height, int lineHeight, int gap,
                                  Sprite font, boolean leftAligned) {
        int lineX = x;
        int y = top;
        int i = 0;
        while (i < lines.length) {
            font.drawTextBox(screenGraphics, lines[i], lineX, y, width, height, lineHeight, Graphics.TOP | Graphics.HCENTER);
            y = y + (lineHeight + gap);
            ++i;
        }

    }


    public final void clearAndShowText() {
        this.clearScreen();
        this.showTextScreen(107);
    }


    private void updateTitleState() {

        switch (keyCode) {
            case 18:
                setState(9);
                break;
            case 19:

                if (flagsLoaded) {
                    saveFlags();

                    saveEntry(4, 4);
                }

                exitRequested = true;
                break;
        }

        needsRepaint = true;
    }


    /**
     * Commits the pending multi-tap character once its key has gone a second without another
     * press. Once nameCharCount passes 8 it sets nameInputLocked, which makes pressKey ignore keys.
     */
    private void checkKeyTimeout() {
        if (tapKey > -1 && (System.currentTimeMillis() - startTime) > 1000) {
            if (playerName.length() != 9) {
                tapPosition = 0;
                keyCharCount = 0;
                playerName = (new StringBuffer()).append(playerName).append(currentChar).toString();
                currentChar = ' ';
                nameCharCount++;
                tapKey = -1;
                if (nameCharCount > 8) {
                    nameInputLocked = true;
                }

                startTime = -1;
                needsRepaint = true;
                return;
            }
        }

    }


    /**
     * Handles name entry. While nameChoiceShown is false, key 12 deletes, key 19 accepts a name longer
     * than two characters, key 18 backs out, and every other key goes to pressKey. While
     * nameChoiceShown is true, two choices are shown: keys 13, 14, 3 and 9 toggle between them, and
     * keys 19, 17 and 6 take the selected one.
     */
    private void handleNameInput() {
        needsRepaint = true;
        if (!nameChoiceShown) {
            if (keyCode == 12) {
                if (playerName.length() > 0) {
                    nameInputLocked = false;
                    // When a character is pending, only that character is dropped; the committed
                    // name shrinks only when nothing is pending.
                    if (tapKey == -1) {
                        playerName = playerName.substring(0, playerName.length() - 1);
                        nameCharCount--;
                    }
                    tapKey = -1;
                    currentChar = ' ';
                    tapPosition = 0;
                    return;
                }
            } else if (keyCode == 19) {
                if (playerName.length() > 2) {
                    // The pending character is committed before the name is stored, so a name
                    // accepted without waiting for the timeout is complete.
                    if (tapKey != -1) {
                        tapPosition = 0;
                        keyCharCount = 0;
                        playerName = (new StringBuffer()).append(playerName).append(currentChar).toString();
                    }
                    currentChar = ' ';
                    nameAccepted = true;
                    savedPlayerName = playerName;
                    playerName = savedPlayerName;
                    setState(12);
                    loadProgress = 0;
                    markSeen(0, 0, 0); // loads the saved flags first, so saving does not write them back empty
                    saveFlags();

                    saveEntry(4, 4);
                    resetPlaybackNow();
                    return;
                }
            } else if (keyCode == 18) {
                // savedPlayerName holds the last accepted name, so backing out restores it. With no
                // stored name, the screen returns to state 9 with an empty name.
                if (savedPlayerName.length() > 0) {
                    System.out.println((new StringBuffer()).append("Player Name : ").append(savedPlayerName).toString());
                    playerName = savedPlayerName;
                    tapPosition = 0;
                    keyCharCount = 0;
                    currentChar = ' ';
                    nameCharCount = 0;
                    tapKey = -1;
                    nameInputLocked = false;
                    if (nameAccepted) {
                        nameChoiceShown = true;
                        nameChoiceIndex = 0;
                        fullRedrawPending = true;
                        return;
                    }
                } else {
                    setState(9);
                    playerName = "";
                    currentChar = ' ';
                    return;
                }
            } else {
                pressKey(keyCode);
                return;
            }
        } else {
            if (keyCode == 19 || keyCode == 17 || keyCode == 6) {
                // Choice 0 keeps the stored name and moves on to state 12. Choice 1 clears the
                // name for fresh entry and leaves the choice view.
                if (nameChoiceIndex == 0) {
                    nameAccepted = true;
                    setState(12);
                    loadProgress = 0;
                    resetPlaybackNow();
                    return;
                }
                savedPlayerName = playerName;
                playerName = "";
                nameChoiceShown = false;
                nameInputLocked = false;
                fullRedrawPending = true;
                return;
            }
            if (keyCode == 18) {
                setState(9);
                return;
            }
            if (keyCode == 13 || keyCode == 14 || keyCode == 3 || keyCode == 9) {
                if (nameChoiceIndex == 0) {
                    nameChoiceIndex = 1;
                } else {
                    nameChoiceIndex = 0;
                }
            }
        }
    }


    /**
     * Handles multi-tap input. Keys 1 to 10 select row key-1 of charTable, and repeated presses of
     * the same key cycle through that row. keyCharCount holds the row length once a key is started (0
     * means none) and tapPosition holds the next position, so for a row of four entries the presses
     * give entries 0, 1, 2, 3, 0 and so on. The pending character stays in currentChar until a
     * different key or the one-second timeout commits it.
     */
    public final void pressKey(
            int key) {
        if (this.nameInputLocked) {
            return;
        }

        // a different key commits the pending character
        if (this.tapKey != key && this.tapKey > -1 && key >= 1 && key <= 10) {
            this.keyCharCount = 0;
            playerName = (new StringBuffer()).append(playerName).append(this.currentChar).toString();
            ++this.nameCharCount;
            this.tapPosition = 0;
            startTime = -1;
        }

        // Names hold at most 9 characters, and reaching that limit locks input through
        // nameInputLocked.
        if (playerName.length() >= 9) {
            this.tapKey = -1;
            this.nameInputLocked = true;
            return;
        }

        if (key >= 1 && key <= 10) {
            this.tapKey = key;
            startTime = System.currentTimeMillis();
            if (this.keyCharCount == 0) {
                this.keyCharCount = charTable[key - 1].length;
                paintStep = 0;
            }

            try {
                this.currentChar = charTable[key - 1][this.tapPosition];
            } catch (Exception e) {
                this.currentChar = charTable[key - 1][0];
            }

            ++this.tapPosition;
            if (this.tapPosition >= this.keyCharCount) {
                this.tapPosition = 0;
            }

        }
    }


    /**
     * fullRedrawPending requests a full redraw and is cleared at the end. Otherwise only the name row
     * and the soft-key strip are cleared and redrawn. The right soft-key label changes once
     * nameCharCount exceeds 2.
     */
    private void drawNameScreen(Graphics graphics) {
        if (fullRedrawPending) {

            this.clearScreen();
            String[] lines = bodyFont.wrapText(expandString(this.nameChoiceShown ? 114 : 146), 150);
            int y = 40;
            for (int i = 0; i < lines.length; i++) {
                int x = 120 - (bodyFont.stringWidth(lines[i]) >> 1);
                bodyFont.drawString(graphics, lines[i], x, y);
                y += 11 + lineSpacing;
            }
        }

        int textY = 160 + 3 * lineSpacing;
        if (!this.nameChoiceShown) {

            int nameWidth = bodyFont.stringWidth(playerName);
            int nameX = 120 - (nameWidth >> 1);
            if (!fullRedrawPending) {
                graphics.setClip(15, textY, 210, 16);
                this.clearScreen();
                graphics.setClip(0, 0, SCREEN_W, SCREEN_H);
                graphics.setClip(0, 306, 240, 14);
                this.clearScreen();
                drawBottomLabels(125, nameCharCount > 2 ? 177 : 127);
                graphics.setClip(0, 0, SCREEN_W, SCREEN_H);
            }
            graphics.setColor(255, 255, 255);
            if (playerName.length() > 0) {
                bodyFont.drawString(graphics, playerName, nameX, textY);
            }

            if (!this.nameInputLocked) {
                // The pending character is drawn underlined, directly after the committed text.
                bodyFont.drawString(graphics, "" + this.currentChar, nameX + nameWidth, textY);
                graphics.drawLine(nameX + nameWidth, textY + 11 + 2, nameX + nameWidth + bodyFont.stringWidth(new StringBuffer().append("").append(currentChar).toString()), textY + 11 + 2);
            }

        } else {
            int optionY = textY + 2 * (11 + lineSpacing);
            graphics.setClip(60, optionY - 8, 120, 2 * (11 + lineSpacing) + 16);
            this.clearScreen();
            graphics.setClip(0, 0, SCREEN_W, SCREEN_H);
            int i = 0;
            while (i < 2) {
                int labelWidth = bodyFont.stringWidth(menuLabels[yesNoLabelIds[i]]);
                bodyFont.drawString(graphics, menuLabels[yesNoLabelIds[i]], 120 - (labelWidth >> 1), optionY);
                if (this.nameChoiceIndex == i) {
                    // Draws a red frame around the option selected by nameChoiceIndex.
                    graphics.setColor(16711680);
                    graphics.drawRect((240 - labelWidth >> 1) - 10, optionY - 4, labelWidth + 20, 19);
                }

                optionY += 11 + 2 * lineSpacing;
                ++i;
            }
        }

        if (fullRedrawPending) {
            if (!this.nameChoiceShown) {
                String hint = new StringBuffer().append("3 - 9 ").append(menuLabels[113]).toString();
                int hintWidth = bodyFont.stringWidth(hint);
                int hintY = 320 - 3 * (lineSpacing + 11);
                graphics.drawLine(120 - (hintWidth >> 1), hintY, 120 + (hintWidth >> 1), hintY);
                hintY += lineSpacing;
                bodyFont.drawString(graphics, hint, 120 - (bodyFont.stringWidth(hint) >> 1), hintY);
                drawBottomLabels(125, nameCharCount > 2 ? 177 : 127);
            } else {
                bodyFont.drawString(graphics, new StringBuffer().append("''").append(playerName).append("''").toString
                        (), 120 - (bodyFont.stringWidth(new StringBuffer().append("''").append(playerName).append("''").toString()) >> 1), textY);
                drawBottomLabels(125, 177);
            }

            fullRedrawPending = false;
        }
        GameCanvas.needsRepaint = true;
    }


    public final void handleScreenKey() {
        switch (screenState) {
            case 0:
            case 2:
            case 3:
            case 4:
            case 5: {
                if (canvasShown) {
                    updateState();
                }
                break;
            }
            case 6: {
                if (keyCode != 18 && keyCode != 19) {
                    break;
                }
                soundEnabled = keyCode == 19;

                setState(7);
                logoImage = null;
                splashSprite = null;
                break;
            }
            case 8: {
                if (keyCode == -1) {
                    break;
                }
                loadStoredOption();
                keyCode = -1;
                initMenu();
                setState(9);
                break;
            }
            case 9: {
                handleKey();
                break;
            }
            case 10: {
                handleNameInput();
                break;
            }
            case 12: {
                changeMenuSelection();
                break;
            }
            case 13: {
                needsRepaint = true;
                break;
            }
            case 14: {
                checkWaitTimeout();
                break;
            }
            case 16: {
                needsRepaint = true;
                break;
            }
            case 18: {
                needsRepaint = true;
                break;
            }
            case 19: {
                this.handlePayTableKey();
                break;
            }
            case 21:
            case 38: {
                handleKeyAction();
                break;
            }
            case 23: {
                advanceState();
                break;
            }
            case 24: {
                handleMenuKey();
                break;
            }
            case 27: {
                this.finishResult();
                break;
            }
            case 31: {
                handlePendingState();
                break;
            }
            case 32: {
                this.handleMenuCommand();
                break;
            }
            case 33: {
                this.handlePollKey();
                break;
            }
            case 41: {
                this.onSelectAction();
                break;
            }
            case 42: {
                this.updateTitleState();
                break;
            }
            case 43: {
                this.handleControlsKey();
                break;
            }
            case 44: {
                this.onKeyNavigate();
                break;
            }
            case 45: {
                this.updateState();
                this.onLeaveScreen();
                break;
            }
            case 46: {
                this.handleHighScoreKey();
                break;
            }
            case 47: {
                this.requestRedraw();
                break;
            }
            case 48: {
                this.handleInput();
                break;
            }
            case 51: {
                updateState();
                if (keyCode != -1) {
                }
                break;
            }
        }

        // On screens 14 to 41, key 18 pauses the game. The current screen and state are saved in
        // pausedScreen and lastSubState, the screen switches to 48, and the playing sound is recorded in
        // interruptedSound.
        if (screenState >= 14 && screenState <= 41) {
            if (keyCode == 18) {
                // This condition reads as 21, or 38, or (33 and state 1); only these screens store
                // timerSeconds in pausedAtSeconds.
                if (screenState == 21 || screenState == 38 || screenState == 33 && state == 1) {
                    pausedAtSeconds = timerSeconds;
                    System.out.println("----3-----");
                }

                pausedScreen = screenState;
                lastSubState = state;
                startTime = System.currentTimeMillis();

                screenState = 48;
                // translucent overlay over the whole screen
                int[] overlay = new int[2500];
                for (int i = 0; i < 2500; i++) {
                    overlay[i] = -1004856539;
                }

                // Seven 50-pixel tiles each way cover 350 by 350, enough for the 240 by 320
                // screen. drawRGB with processAlpha true blends the tile over what is already
                // drawn.
                for (int i = 0; i < 7; i++) {
                    for (int j = 0; j < 7; j++) {
                        drawTile(overlay, i * 50, j * 50, 50, 50);
                    }
                }

                state = 0;
                needsRepaint = true;
                interruptedSound = getPlayingSound();
                resetPlaybackNow();
            }

        }

    }


    /**
     * Builds a fresh Random on every call. An upperBound of zero throws ArithmeticException.
     */
    static final int randomBelow(int upperBound) {
        int i = new Random().nextInt();
        return Math.abs(i) % upperBound;
    }


    public static final int randomRange(int lowerBound, int upperBound) {
        return lowerBound + randomBelow(upperBound - lowerBound);
    }


    /**
     * The unsigned shift clears the sign bit, so the remainder is never negative and the result
     * lies between lowerBound and upperBound inclusive. For (3, 5) the result is 3 plus a value
     * from 0 to 2. This method uses the shared random field.
     */
    protected static final int randomRangeInclusive(int lowerBound, int upperBound) {
        int i = random.nextInt();
        return lowerBound + (Math.abs(i >>> 1) % (upperBound - lowerBound + 1));
    }


    /**
     * readyTime is in milliseconds, but pausedSeconds is subtracted from a whole-second count, so here
     * it is counted in seconds.
     */
    public final int elapsedSeconds() {
        long now = System.currentTimeMillis();
        int seconds = (int) ((now - GameCanvas.readyTime) / 1000L - GameCanvas.pausedSeconds);
        return seconds;
    }


    /**
     * Draws a framed panel from panelFrameSprite frames: frame 0 is tiled along the top and bottom, frame
     * 1 runs down both sides with the body filled in color, and frame 2 sits at the four corners.
     * The 6-pixel clip insets stop the edge tiles short of each end, where the corner frames go.
     */
    private void drawPanel(Graphics graphics, int x, int y, int width, int height, int color) {
        graphics.setClip(x, y, width, height);
        int edgeWidth = panelFrameSprite.getFrameWidth(0);
        int sideHeight = panelFrameSprite.getFrameHeight(1);
        int sideY = y + panelFrameSprite.getFrameHeight(0);
        int edgeX = x;
        int sideWidth = panelFrameSprite.getFrameWidth(1);
        graphics.setClip(0, 0, SCREEN_W, SCREEN_H);
        graphics.setClip(x + 6, y, width - 12, height);
        int right = edgeX + width;

        // top edge
        for (; edgeX < right; edgeX += edgeWidth) {
            panelFrameSprite.drawFrame(graphics, 0, 0, edgeX, y, 0, 0, 0);
        }

        graphics.setClip(0, 0, SCREEN_W, SCREEN_H);
        int bottom = sideY + height;
        graphics.setClip(x, y, width, height - 6);
        // sides and filled body
        for (; sideY < bottom; sideY += sideHeight) {
            panelFrameSprite.drawFrame(graphics, 0, 1, x, sideY, 0, 0, 0);
            graphics.setColor(color);
            graphics.fillRect(x + sideWidth, sideY, width - sideWidth, sideHeight);
            panelFrameSprite.drawFrame(graphics, 0, 1, x + width, sideY, 1, 0, 0);
        }

        graphics.setClip(0, 0, SCREEN_W, SCREEN_H);
        graphics.setClip(x, y, width, height);
        panelFrameSprite.drawFrame(graphics, 0, 2, x, y, 0, 0, 0);
        panelFrameSprite.drawFrame(graphics, 0, 2, x + width, y, 1, 0, 0);
        panelFrameSprite.drawFrame(graphics, 0, 2, x, y + height, 2, 0, 0);
        panelFrameSprite.drawFrame(graphics, 0, 2, x + width, y + height, 3, 0, 0);
        graphics.setClip(0, 0, SCREEN_W, SCREEN_H);
        graphics.setClip(x + 6, y, width - 12, height);
        int bottomRight = x + width;
        // bottom edge
        for (int bottomX = x; bottomX < bottomRight; bottomX += edgeWidth) {
            panelFrameSprite.drawFrame(graphics, 0, 0, bottomX, y + height, 2, 0, 0);
        }

        smallFont.drawString(screenGraphics, ">>", x + width - 20, y + height - 12);
        graphics.setClip(0, 0, SCREEN_W, SCREEN_H);

        bannerSprite.drawFrame(graphics, 0, 0, 88, y + height - 2, 0, 0, 0);
    }


    /**
     * Inserts a comma every three digits counting from the right. For 1234567, length 7 gives 2
     * groups: the first comma goes at index 4 ("1234,567"), and then, with length now 8, the
     * second goes at 8 - 1 - 6 = 1 ("1,234,567"). A length divisible by 3 needs one comma fewer,
     * so 123456 gets only one.
     */
    public static final String formatWithCommas(int value) {
        String result = String.valueOf(value);
        int length = result.length();
        int groups = length / 3;
        if (length % 3 == 0) {
            --groups;
        }

        if (length % 3 >= 0) {
            for (int i = 0; i < groups; ++i) {
                result = new StringBuffer().append(result.substring(0, length - i - (i + 1) * 3)).append(",").append(result.substring(length - i - (i + 1) * 3, length)).toString();
                ++length;
            }
        }

        return result;
    }


    /**
     * Shows pageLines lines at a time, centred vertically within height and horizontally on x 120.
     * Paging restarts from the first line whenever screenState or state differs from the previous
     * call.
     */
    private void drawScrollingList(Graphics graphics, String[] lines, int x, int top, int width, int height, Sprite font) {
        if (GameCanvas.lastScreenState != GameCanvas.screenState || GameCanvas.lastState != GameCanvas.state) {
            GameCanvas.lastScreenState = GameCanvas.screenState;
            GameCanvas.lastState = GameCanvas.state;
            GameCanvas.pageStartTime = System.currentTimeMillis();
            GameCanvas.pageFirstLine = 0;
        }

        // advance one page every four seconds
        if (System.currentTimeMillis() - GameCanvas.pageStartTime > 4000) {
            GameCanvas.pageStartTime = System.currentTimeMillis();
            // The last page stays on screen, and pageTurnMs grows by 4000 for each page turned.
            if (lines.length > GameCanvas.pageFirstLine + GameCanvas.pageLines) {
                GameCanvas.pageFirstLine = GameCanvas.pageFirstLine + GameCanvas.pageLines;
                GameCanvas.pageTurnMs += 4000;
            }
        }

        // pageLineCount is reused here as the number of lines on the current page, which can be fewer
        // than pageLines on the last page.
        GameCanvas.pageLineCount = 0;
        int line = GameCanvas.pageFirstLine;
        while (line < GameCanvas.pageFirstLine + GameCanvas.pageLines) {
            if (line < lines.length) {
                ++GameCanvas.pageLineCount;
            }

            ++line;
        }

        // For example, height 100, lineSpacing 3 and 4 lines give an offset of (100 - 40) / 2 =
        // 30.
        int y = top + (height - (7 + GameCanvas.lineSpacing) * GameCanvas.pageLineCount >> 1);
        line = GameCanvas.pageFirstLine;
        while (line < GameCanvas.pageFirstLine + GameCanvas.pageLines) {
            if (line < lines.length) {
                font.drawString(screenGraphics, lines[line], 120 - (font.stringWidth(lines[line]) >> 1), y);
                y += 7 + GameCanvas.lineSpacing;
            }

            ++line;
        }
    }


    /**
     * Shows pageLines lines per page, starting at line pageFirstLine. Paging state is shared with
     * drawLines through the same static fields.
     */
    private void drawPagedText(Graphics graphics, String[] lines, int left, int top, int width, int height, Sprite font) {

        // restart paging whenever the screen, state or messageSequence changed
        if (lastScreenState != screenState || lastState != state || lastMessageSequence != messageSequence) {
            lastScreenState = screenState;
            lastState = state;
            lastMessageSequence = messageSequence;

            pageStartTime = System.currentTimeMillis();
            pageFirstLine = 0;
        }

        // lastPageShown is true when every line fits on one page, or when the current page is
        // the last one.
        if (lines.length <= pageLines) {
            lastPageShown = true;
        } else {
            lastPageShown = false;
        }

        if (!pageTurnDone) {
            pageStartTime = System.currentTimeMillis();
            // Turns at most one page per pageTurnDone reset, since pageTurnDone is set true right after.
            // Each turn adds 4000 to pageTurnMs.
            if (lines.length > pageFirstLine + pageLines) {
                pageFirstLine += pageLines;
                pageTurnMs += 4000;
                lastPageShown = false;
            } else {
                lastPageShown = true;
            }
            pageTurnDone = true;
            if (lines.length <= pageFirstLine + pageLines) {
                lastPageShown = true;
            }
        }
        // pageLineCount ends up as the number of lines on the current page: pageLines, or fewer on the
        // last page.
        pageLineCount = 0;

        for (int q = pageFirstLine; q < pageFirstLine + pageLines; q++) {
            if (q < lines.length) {
                pageLineCount++;
            }
        }

        // Centres the visible lines vertically without spacing after the last one. For example, 3
        // lines with lineSpacing 2 in a height of 60 give (60 - (9*3 - 2)) >> 1 = 17 below top.
        int lineY = top + ((height - ((7 + lineSpacing) * pageLineCount - lineSpacing)) >> 1);

        for (int i = pageFirstLine; i < pageFirstLine + pageLines; i++) {
            if (i < lines.length) {
                int tokenIndex = -1;
                for (int k = 0; k < specialTokens.length; k++) {
                    if (lines[i].toUpperCase().indexOf(specialTokens[k].toUpperCase()) > -1) {
                        tokenIndex = k;
                        break;
                    }
                }
                if (tokenIndex != -1) {
                    if (i == lines.length - 1) {
                        if (!lines[i].endsWith("?") && !lines[i].endsWith("!")) {
                            // A line holding a special token is shifted left by that token's entry
                            // in tokenOffsets. Only the last line gets a closing period, unless it
                            // already ends with "?" or "!".
                            drawWordWrapped(screenGraphics, lines[i] + ".", 120 - (font.stringWidth(lines[i]) >> 1) - tokenOffsets[tokenIndex], lineY);
                        } else {
                            drawWordWrapped(screenGraphics, lines[i] + " ", 120 - (font.stringWidth(lines[i]) >> 1) - tokenOffsets[tokenIndex], lineY);
                        }
                    } else {
                        drawWordWrapped(screenGraphics, lines[i], 120 - (font.stringWidth(lines[i]) >> 1) - tokenOffsets[tokenIndex], lineY);
                    }

                } else {
                    // Lines without a token always get a trailing space, so their last word is
                    // also split off and drawn by the word loop in drawWordWrapped.
                    drawWordWrapped(screenGraphics, lines[i] + " ", 120 - (font.stringWidth(lines[i]) >> 1), lineY);
                }
                lineY += 7 + lineSpacing;
            }
        }
    }



    public final void drawFormattedText(Graphics graphics, String text, int x, int y)
    {

        int extraWidth = 0;
        // money and versus words are drawn with the highlight font, everything else with the small font
        if (text.toUpperCase().indexOf("MONEY") > -1 || text.toUpperCase().startsWith("MOB") || text.toUpperCase().indexOf("MONEY") > -1 || text.indexOf("$") > -1 || text.toUpperCase().startsWith("1VS") || text.startsWith("1000000")) {
            if (text.toUpperCase().startsWith("1VS")) {
                String rest = text.substring(3);
                // The rest is upper-cased, so "1vsall" is drawn as "1 VS ALL".
                text = "1 VS " + rest.toUpperCase();
            } else if (text.toUpperCase().startsWith("MONEY")) {
                // drawn unchanged
            } else if (text.toUpperCase().endsWith("$")) {
                // Longer amounts get a space after their first two characters before the sign
                // moves to the front. For example, "500$" becomes "$ 500" and "12345$" becomes "$
                // 12 345".
                if (text.length() > 5) {
                    text = text.substring(0, 2) + " " + text.substring(2, text.length());
                }

                // 36 is the char code of '$'.
                String rest = text.substring(0, text.indexOf(36));
                text = "$ " + rest;
            } else if (text.toUpperCase().endsWith("$.")) {
                if (text.length() > 6) {
                    text = text.substring(0, 2) + " " + text.substring(2, text.length());
                }

                // For example, "500$." becomes " $.500".
                String rest = text.substring(0, text.indexOf(36));
                text = " $." + rest;
            } else if (text.toUpperCase().endsWith("$,")) {
                String rest = text.substring(0, text.indexOf(36));
                text = " $," + rest;
            } else if (text.startsWith("1000000")) {
                text = "$1,000,000";
                extraWidth = 12;
            }

            // A trailing comma or period is drawn in smallFont, 3 px after the highlighted part.
            if (text.toUpperCase().endsWith(",") || text.toUpperCase().endsWith(".")) {
                emphasisFont.drawString(screenGraphics, text.substring(0, text.length() - 1), x + highlightShiftX, y + 1);
                smallFont.drawString(screenGraphics, text.substring(text.length() - 1, text.length()), x + highlightShiftX + emphasisFont.stringWidth(text.substring(0, text.length() - 1)) + 3, y + 1);
            } else {
                emphasisFont.drawString(screenGraphics, text, x + highlightShiftX, y + 1);
            }

            // Later words advance by smallFont widths, so a highlighted word pushes the rest of
            // the line right by 2 px per character plus extraWidth. For "$1,000,000" that is 10*2
            // + 12 = 32.
            highlightShiftX += text.length() * 2 + extraWidth;
        } else {
            smallFont.drawString(screenGraphics, text, x + highlightShiftX, y);
        }

    }


    public final void drawWordWrapped(Graphics graphics, String text, int x, int y)
    {

        highlightShiftX = 0;
        // 32 is the char code of a space. Text without any space is drawn in one call.
        int firstSpace = text.indexOf(32);
        int pos = 0;
        if (text.toUpperCase().indexOf("MONEY") != -1) {
            // Any line containing MONEY starts 6 px further left.
            x -= 6;
        }

        int offsetX = 0;
        if (firstSpace != -1) {
            // Each pass draws the word before the next space and drops it from text. The part
            // after the last space is drawn by the fallthrough call, which returns.
            for (int length = text.length(); pos < length; ++pos) {
                while (true) {
                    if ((offsetX = text.indexOf(32)) != -1) {
                        pos = offsetX + 1;
                        drawFormattedText(graphics, text.substring(0, offsetX), x, y);
                        // The next word starts after the word's smallFont width plus lineSpacing,
                        // even if the word was drawn with emphasisFont.
                        x += smallFont.stringWidth(text.substring(0, offsetX)) + lineSpacing;
                        text = text.substring(pos);
                        break;
                    }

                    drawFormattedText(graphics, text, x, y);
                    return;
                }
            }
        } else {
            drawFormattedText(graphics, text, x, y);
        }

    }


    private void drawLines(Graphics graphics, String[] lines, int left, int top, int width, int height, Sprite font, boolean centered) {
        if (lastScreenState != screenState || lastState != state) {
            lastScreenState = screenState;
            lastState = state;
            pageStartTime = System.currentTimeMillis();
            pageFirstLine = 0;
        }

        // turn to the next page every four seconds
        if (System.currentTimeMillis() - pageStartTime > 4000L) {
            pageStartTime = System.currentTimeMillis();

            // On the last page pageFirstLine stays put, so it keeps showing until the screen or state
            // changes.
            if (lines.length > pageFirstLine + pageLines) {
                pageFirstLine += pageLines;
                pageTurnMs += 4000;
            }
        }
        pageLineCount = 0;
        for (int q = pageFirstLine; q < pageFirstLine + pageLines; q++) {
            if (q < lines.length) {
                pageLineCount++;
            }
        }
        // Unlike drawPagedText, this block height includes spacing after the last line, and a
        // messageSequence change does not restart paging.
        int lineY = top + ((height - ((7 + lineSpacing) * pageLineCount)) >> 1);

        for (int i = pageFirstLine; i < pageFirstLine + pageLines; i++) {
            if (i < lines.length) {
                if (centered) {
                    font.drawString(screenGraphics, lines[i], left + ((width >> 1) - (font.stringWidth(lines[i]) >> 1)), lineY);
                } else {
                    font.drawString(screenGraphics, lines[i], left, lineY);
                }
                lineY += 7 + lineSpacing;
            }
        }
    }


    private void drawCentered(Graphics graphics, String text, int left, int top, int width, int height, int textHeight, Sprite font) {
        font.drawString(screenGraphics, text, left + (width >> 1) - (font.stringWidth(text) >> 1), top + ((height - textHeight) >> 1));
    }


    private void drawPayLabel(Graphics graphics, int index, int y, Sprite font) {
        String label = menuLabels[index];
        int labelWidth = font.stringWidth(label);
        font.drawString(screenGraphics, label, 120 - (labelWidth >> 1), y);
    }


    public final void updatePayTable() {

        // Runs once per pay table pass. payTableStarted returns to 0 when state 4 finishes or
        // resetPayTable is called.
        if (payTableStarted == 0) {
            System.out.println("In payTable ... " + levelIndex);
            payTableTier = computePayTableSelection();
            System.out.println("pay table selection is " + payTableTier);
            payTableStarted = 1;
            paintStep = 0;

        }

        switch (state) {
            case 0:

                // payTableBannerX is the banner slide offset. It goes 0 to 60 in steps of 10, so the
                // slide in takes six frames.
                if (payTableDrawState >= 0 && payTableBannerX < 60) {

                    drawMobSceneAt(49 + payTableBannerX, 74, 240, 320);

                } else {
                    // A negative payTableDrawState, set by handlePayTableKey, requests a full redraw
                    // before drawing continues.
                    drawMobScene();
                    payTableDrawState = 1;
                }
                if (payTableBannerX < 60) {

                    payTableBannerX += 10;
                    hostSprite.drawFrame(screenGraphics, 2, 120 + payTableBannerX, 200, 0, 0, 0);

                } else {
                    if (animFinished == false) {
                        drawAnimation(screenGraphics, hostSprite, 3, screenState, 180, 200, 0, 0, 0, false);
                    } else {
                        hostSprite.drawFrame(screenGraphics, 0, 180, 200, 0, 0, 0);

                        state++;
                        payTableDrawState = 1;

                        animFinished = false;
                    }
                }
                break;
            case 1:
                if (payTableDrawState < 0) {
                    drawMobScene();
                    hostSprite.drawFrame(screenGraphics, 0, 180, 200, 0, 0, 0);
                    payTableDrawState = 0;
                }

                drawMobSceneAt(0, 36, 125, 178);
                hostSprite.drawFrame(screenGraphics, 0, 180, 200, 0, 0, 0);
                if (animFinished == false) {

                    drawAnimation(screenGraphics, arrowSprite, 0, 1, 64, 130, 0, 0, 0, false);
                } else {
                    state = 2;
                    arrowSprite.drawFrame(screenGraphics, 5, 64, 130, 0, 0, 0);

                    animFinished = false;
                    arrowFrame = 0;
                }
                break;
            case 2:

                if (payTableDrawState < 0) {
                    drawMobScene();
                    hostSprite.drawFrame(screenGraphics, 0, 180, 200, 0, 0, 0);
                    payTableDrawState = 0;
                }
                drawMobSceneAt(0, 36, 125, 178);
                arrowSprite.drawFrame(screenGraphics, 6 + arrowFrame, 64, 130, 0, 0, 0);
                arrowFrame++;
                // Higher selections play fewer arrow frames. With payTableTier 3, frames 6 to 13
                // are drawn (8 frames); with 10, only frame 6.
                if (arrowFrame > 10 - payTableTier) {
                    System.out.println(" payTableSelection Anim " + arrowFrame + ".." + (10 - payTableTier));
                    state = 3;
                    payTableDrawState = 0;
                }
                screenGraphics.setClip(0, 0, SCREEN_W, SCREEN_H);
                break;
            case 3:
                if (payTableDrawState < 0) {
                    drawMobScene();
                    hostSprite.drawFrame(screenGraphics, 0, 180, 200, 0, 0, 0);
                    payTableDrawState = 0;
                }
                if (animFinished == false) {
                    drawAnimation(screenGraphics, arrowSprite, 0 + (payTableTier), 2, 64, 130, 0, 0, 0, false);
                } else if (payTableDrawState == 0) {
                    // Final arrow frame per selection. For example, selection 3 shows frame 45.
                    arrowSprite.drawFrame(screenGraphics, 25 + (10 * (payTableTier - 1)), 64, 130, 0, 0, 0);
                    drawBottomLabels(127, 124);
                    // Setting payTableDrawState to 1 keeps the final frame and labels from being redrawn
                    // every tick.
                    payTableDrawState = 1;
                }
                scrollBackground();
                break;
            case 4:
                // For the first two ticks the banner shows frames 1 and 2. After that it slides
                // back 10 px per frame until payTableBannerX is 0, then the pay table is left.
                bannerExitFrame++;
                if (bannerExitFrame > 2) {
                    if (payTableDrawState < 0) {
                        drawMobScene();
                        payTableDrawState = 0;
                    } else {
                        drawMobSceneAt(49 + payTableBannerX, 74, 240, 320);
                    }

                    if (payTableBannerX > 0) {
                        payTableBannerX -= 10;
                        hostSprite.drawFrame(screenGraphics, 2, 120 + payTableBannerX, 200, 0, 0, 0);
                    } else {
                        hostSprite.drawFrame(screenGraphics, 2, 120, 200, 0, 0, 0);
                        payTableBannerX = 0;
                        // Clearing payTableStarted makes the next pay table pass recompute the selection
                        // and reset paintStep.
                        payTableStarted = 0;
                        startTime = System.currentTimeMillis();
                        setState(14);
                        messageSequence = 4;
                        messageId = 58;
                        messagePanelDirty = true;
                        fullRedrawPending = true;
                    }
                } else {
                    drawMobScene();
                    hostSprite.drawFrame(screenGraphics, bannerExitFrame, 180, 200, 0, 0, 0);
                }
                break;
            default:
                break;
        }
        updateState();
    }



    public final void handlePayTableKey() {

        // In state 3 these keys start the exit. Before state 3 they skip to the settled pay table,
        // with the banner already slid in and a full redraw requested. In state 4 they are
        // ignored.
        if (state == 3 && (keyCode == 6 || keyCode == 17 || keyCode == 19)) {
            bannerExitFrame = 0;
            state++;
            payTableDrawState = 1;
            drawMobScene();
            hostSprite.drawFrame(screenGraphics, 0, 180, 200, 0, 0, 0);
        }   else if (state < 3 && (keyCode == 6 || keyCode == 17 || keyCode == 19)) {
            state = 3;
            payTableDrawState = -1;
            payTableBannerX = 60;
        }

    }


    /**
     * Always returns 1 to 10, and pointsPerMob is always that value times 1000. For example,
     * levelIndex 9 gives 6 and 6000. A negative levelIndex gives 1.
     */
    private int computePayTableSelection() {
        int selection;
        if (levelIndex < 4) {
            selection = 1;
            pointsPerMob = 1000;
        } else if (levelIndex < 6) {
            selection = 2;
            pointsPerMob = 2000;
        } else if (levelIndex < 14) {
            selection = levelIndex - 3;
            pointsPerMob = (levelIndex - 3) * 1000;
        } else {
            selection = 10;
            pointsPerMob = 10000;
        }
        return selection;
    }


    public final void resetPayTable() {
        payTableStarted = 0;
        // This value is replaced by computePayTableSelection on the next pass, because payTableStarted is
        // now 0.
        pointsPerMob = 100;
    }



    private void drawQuestionScreen() {

        switch (state) {
            case 0:
                // The help screen (state 4) appears at most once, because cashOutOffered is never
                // cleared here.
                if (mobMembersLeft < 10 && !cashOutOffered) {
                    state = 4;
                    cashOutOffered = true;
                    needsRepaint = true;
                    break;
                }
                // The background below y = 66 is repainted every frame. The full panel is drawn
                // only when drawPending is set.
                screenGraphics.setClip(0, 66, 240, 254);
                panelSprite.drawFrame(screenGraphics, 38, 120, 160, 0, 0, 0);
                screenGraphics.setClip(0, 0, SCREEN_W, SCREEN_H);
                if (drawPending) {
                    panelSprite.drawFrame(screenGraphics, 38, 120, 160, 0, 0, 0);
                    panelSprite.drawFrame(screenGraphics, 0, 120, 193, 0, 0, 0);

                    for (int slot = 0; slot < 3; slot++) {
                        panelSprite.drawFrame(screenGraphics, 6, 103, 169 + (slot * 43), 0, 0, 0);
                        panelSprite.drawFrame(screenGraphics, 34 + slot, 111, 172 + (slot * 43), 0, 0, 0);
                    }

                    barSprite.drawFrame(screenGraphics, 73, 0, 0, 0, 0, 0);

                    drawAmountText(mobMembersLeft, 1, 40, 34, 24, 12, digitFont);
                    drawPrompt();
                    drawPending = false;
                }
                for (int index = 0; index < optionsRevealed; index++) {
                    if (optionEnabled[index]) {
                        drawOption(index + 1, 5);
                    }
                }
                // creditsDone is a one-shot request. It moves on to state 1 with a full redraw
                // only when isMobFull() is true.
                if (creditsDone) {
                    System.out.println("limit help " + isMobFull());
                    if (!isMobFull()) {
                        creditsDone = false;
                    } else {
                        creditsDone = false;
                        state++;
                        drawPending = true;
                    }
                }
                drawScrollingBorder();
                break;
            case 1:
                drawGameScreen();
                drawScrollingBorder();
                break;
            case 2:
                drawAnswerReveal();
                drawScrollingBorder();
                break;
            case 3:

                drawAnswerReveal();
                drawScrollingBorder();
                break;
            case 4:
                drawHelpScreen();
                break;
            default:
                break;
        }

    }


    private void drawHelpScreen() {

        if (mobMembersLeft == 1) {
            helpsUsed[0] = true;
        }

        screenGraphics.setClip(0, 66, 240, 254);
        panelSprite.drawFrame(screenGraphics, 38, 120, 160, 0, 0, 0);
        screenGraphics.setClip(0, 0, SCREEN_W, SCREEN_H);

        if (drawPending) {
            panelSprite.drawFrame(screenGraphics, 38, 120, 160, 0, 0, 0);

            barSprite.drawFrame(screenGraphics, 73, 0, 0, 0, 0, 0);

            drawAmountText(mobMembersLeft, 1, 40, 34, 24, 12, digitFont);
            drawPending = false;
        }
        // The text and the cash-out choices are drawn once per cashOutDirty request. The palette is
        // switched to 1 and set back to 0 afterwards.
        if (cashOutDirty) {
            panelSprite.drawFrame(screenGraphics, 76, 120, 193, 0, 0, 0);

            drawPrompt();
            smallFont.setStyle(1);
            String[] tokens = smallFont.wrapText(GameCanvas.expandString(186), 151);
            int yOffset = 191 + lineSpacing;
            for (int k = 0; k < tokens.length; k++) {
                int textX2 = 120 - (smallFont.stringWidth(tokens[k]) >> 1);
                smallFont.drawString(screenGraphics, tokens[k], textX2, yOffset);
                yOffset += 7 + lineSpacing;
            }
            int k2 = 0;
            int xPos = 0;
            // Labels start six spacings below the wrapped text and are 7 + 2*lineSpacing apart.
            int yMax = yOffset + lineSpacing * 6;
            int length = cashOutLabelIds.length;

            panelSprite.drawFrame(screenGraphics, 86, 120, 186 , 0, 0, 0);

            // one label per cash-out choice, the selected one highlighted
            for (; k2 < length; ++k2, yMax += (7 + (lineSpacing << 1))) {
                String str = menuLabels[cashOutLabelIds[k2]];
                int textX = 120 - (smallFont.stringWidth(str) >> 1);
                int textY = yMax;

                if (cashOutCursor == k2) {
                    // The highlight frame is 87 plus the row of the selected choice.
                    panelSprite.drawFrame(screenGraphics, 87 + (k2 % length), 120, 186, 0, 0, 0);
                }
                smallFont.drawString(screenGraphics, str, textX, textY);
            }
            smallFont.setStyle(0);

            cashOutDirty = false;
        }
        drawScrollingBorder();
    }



    public final void drawAmountText(int value, int x, int y, int width, int height, int textHeight, Sprite font) {
        if (pollActive) {
            // lastPickCount changes only the shown number, never mobMembersLeft itself.
            value += lastPickCount;
        }
        // Appending to a StringBuffer turns the int into its decimal text.
        drawCentered(screenGraphics, (new StringBuffer()).append(value).append("").toString(), x, y, width, height, textHeight, font);
    }


    private void drawAmount() {
        if (mobMembersLeft != 100 && winnings != 0) {
            barSprite.drawFrame(screenGraphics, 73, 0, 0, 0, 0, 0);
            drawAmountText(mobMembersLeft, 1, 40, 34, 24, 12, digitFont);
            drawTimer();
        } else {
            barSprite.drawFrame(screenGraphics, 73, 0, 0, 0, 0, 0);
            drawAmountText(mobMembersLeft, 1, 40, 34, 24, 12, digitFont);
            drawTimer();
        }

    }



    private void drawAnswerReveal() {
        screenGraphics.setClip(0, 66, 240, 254);
        panelSprite.drawFrame(screenGraphics, 38, 120, 160, 0, 0, 0);
        screenGraphics.setClip(0, 0, SCREEN_W, SCREEN_H);

        // Slot rows are 42 px apart, starting at y = 175 for index 0.
        if (selectedIndex != -1 && state == 2) {

            if (animFinished == false) {

                if (drawPending) {
                    panelSprite.drawFrame(screenGraphics, 38, 120, 160, 0, 0, 0);
                    panelSprite.drawFrame(screenGraphics, 0, 120, 193, 0, 0, 0);

                    drawAmount();
                    panelSprite.drawFrame(screenGraphics, 1, 120, 175 + (42 * selectedIndex), 0, 0, 0);
                    drawPrompt();
                    drawSlotOverlay();
                    drawPending = false;

                }
                drawAnimation(screenGraphics, panelSprite, 0, 2, 123, 175 + (42 * (selectedIndex)) - 4, 0, 0, 0, false);

                for (int slot = 0; slot < 3; slot++) {
                    panelSprite.drawFrame(screenGraphics, 6, 103, 169 + (slot * 43), 0, 0, 0);
                    panelSprite.drawFrame(screenGraphics, 34 + slot, 111, 172 + (slot * 43), 0, 0, 0);
                }

                // When the animation finishes, a full redraw is requested so the settled branch
                // paints the screen once.
                if (animFinished) {
                    drawPending = true;
                }
            } else {

                if (drawPending) {
                    // selectionSettled makes startTime record only the first time the selection settles.
                    if (!selectionSettled) {
                        selectionSettled = true;
                        startTime = System.currentTimeMillis();
                    }

                    drawPending = false;

                    panelSprite.drawFrame(screenGraphics, 38, 120, 160, 0, 0, 0);
                    panelSprite.drawFrame(screenGraphics, 0, 120, 193, 0, 0, 0);

                    drawAmount();
                    drawPrompt();
                    drawSlotOverlay();
                }
            }
        }
        if (state == 3) {

            if (animFinished == false) {

                if (drawPending) {
                    panelSprite.drawFrame(screenGraphics, 38, 120, 160, 0, 0, 0);
                    panelSprite.drawFrame(screenGraphics, 0, 120, 193, 0, 0, 0);

                    drawAmount();
                    drawPrompt();

                    // mark the chosen slot and, if it was wrong, the right one as well
                    if (selectedIndex == getAnswerIndex(levelIndex)) {
                        panelSprite.drawFrame(screenGraphics, 3, 120, 175 + (42 * selectedIndex), 0, 0, 0);
                    } else {
                        panelSprite.drawFrame(screenGraphics, 2, 120, 175 + (42 * selectedIndex), 0, 0, 0);
                        panelSprite.drawFrame(screenGraphics, 3, 120, 175 + (42 * getAnswerIndex(levelIndex)), 0, 0, 0);
                    }
                    drawSlotOverlay();
                    drawOption(getAnswerIndex(levelIndex) + 1, 0);
                    if (selectedIndex != getAnswerIndex(levelIndex)) {
                        drawOption(selectedIndex + 1, 3);
                    }
                    drawPending = false;
                }

                drawAnimation(screenGraphics, panelSprite, 1, 3, 123, 175 + (42 * (getAnswerIndex(levelIndex))) - 4, 0, 0, 0, false);

                for (int slot = 0; slot < 3; slot++) {
                    if (getAnswerIndex(levelIndex) == slot) {
                        panelSprite.drawFrame(screenGraphics, 7, 103, 169 + (slot * 43), 0, 0, 0);
                    } else {
                        panelSprite.drawFrame(screenGraphics, 6, 103, 169 + (slot * 43), 0, 0, 0);
                    }
                    panelSprite.drawFrame(screenGraphics, 34 + slot, 111, 172 + (slot * 43), 0, 0, 0);
                }
                if (animFinished) {
                    drawPending = true;
                }
                // startTime is restamped every frame of the reveal animation, so afterwards it
                // holds the time the animation ended.
                startTime = System.currentTimeMillis();
            } else {

                if (drawPending) {
                    panelSprite.drawFrame(screenGraphics, 38, 120, 160, 0, 0, 0);
                    panelSprite.drawFrame(screenGraphics, 0, 120, 193, 0, 0, 0);

                    drawAmount();
                    drawPrompt();

                    if (selectedIndex == getAnswerIndex(levelIndex)) {
                        panelSprite.drawFrame(screenGraphics, 3, 120, 175 + (42 * selectedIndex), 0, 0, 0);
                    } else {
                        panelSprite.drawFrame(screenGraphics, 2, 120, 175 + (42 * selectedIndex), 0, 0, 0);
                        panelSprite.drawFrame(screenGraphics, 3, 120, 175 + (42 * getAnswerIndex(levelIndex)), 0, 0, 0);
                    }

                    panelSprite.drawFrame(screenGraphics, 30, 123, 175 + (42 * (getAnswerIndex(levelIndex) ) - 4), 0, 0, 0);


                    drawOption(getAnswerIndex(levelIndex) + 1, 0);
                    drawPending = false;
                    drawSlotOverlay();
                    if (selectedIndex != getAnswerIndex(levelIndex)) {
                        drawOption(selectedIndex + 1, 3);
                    }
                }

            }


            if (trustAnswerPending) {
                drawBottomLabels(127, 177);
            }
        }
    }


    private void drawSlotOverlay() {
        for (int slot = 0; slot < 3; slot++) {
            // The correct slot is highlighted only while answers are revealed (state 3).
            if (getAnswerIndex(levelIndex) == slot && state == 3) {
                panelSprite.drawFrame(screenGraphics, 7, 103, 169 + (slot * 43), 0, 0, 0);
            } else {
                panelSprite.drawFrame(screenGraphics, 6, 103, 169 + (slot * 43), 0, 0, 0);
            }
            panelSprite.drawFrame(screenGraphics, 34 + slot, 111, 172 + (slot * 43), 0, 0, 0);
        }


        for (int index = 0; index < 3; index++) {
            if (optionEnabled[index]) {
                // Enabled options use style 4 when selected and style 5 otherwise.
                if (index == selectedIndex) {
                    drawOption(index + 1, 4);
                } else {
                    drawOption(index + 1, 5);
                }

            }
        }
    }


    private void drawGameScreen() {
        panelSprite.drawFrame(screenGraphics, 38, 120, 160, 0, 0, 0);

        if(pollResultShown || flashActive)
            drawAnimatedFrame();

        if(clearScreenNeeded)
        {
        	panelSprite.drawFrame(screenGraphics, 38, 120, 160, 0, 0, 0);
        	panelSprite.drawFrame(screenGraphics, 0, 120, 193, 0, 0, 0);

            drawAnswerRows();
            clearScreenNeeded = false;
        }

        if(mobMembersLeft != 100 && winnings != 0){

            if(!animFinished){
            	panelSprite.drawFrame(screenGraphics, 38, 120, 160, 0, 0, 0);
            	barSprite.drawFrame(screenGraphics, 73, 0, 0, 0, 0, 0);

            	drawAmountText(mobMembersLeft, 1, 40, 40-6 , 24, 12, digitFont);
                drawAnimation(screenGraphics, barSprite, 11, screenState, 51, 10, 0, 0, 0, false);
                screenGraphics.setClip(0, 0, SCREEN_W, SCREEN_H);
                drawAnswerRows();
                // When the intro animation finishes with the full 25 seconds still left, the time
                // reference is restarted so the animation does not eat into the answer window.
                if(animFinished && secondsLeft == 0x19L){
                    readyTime = System.currentTimeMillis();
                    pausedSeconds = 0L;
                }
            } else {
            	if(drawPending){
            		drawPending = false;
            	screenGraphics.setClip(0, 0, SCREEN_W, SCREEN_H);
                drawAnswerRows();
            	}

            	barSprite.drawFrame(screenGraphics, 73, 0, 0, 0, 0, 0);

            	drawAmountText(mobMembersLeft, 1, 40, 40-6 , 24, 12, digitFont);
                drawTimer();
                }
        } else {
            barSprite.drawFrame(screenGraphics, 73, 0, 0, 0, 0, 0);

            drawAmountText(mobMembersLeft, 1, 40, 40-6 , 24, 12, digitFont);
            drawAnswerRows();
            if(!animFinished){
                drawAnimation(screenGraphics, barSprite, 12, screenState, 103, 10, 0, 0, 0, false);
                if(animFinished && secondsLeft == 0x19L){
                    readyTime = System.currentTimeMillis();
                    pausedSeconds = 0L;
                }
            } else {
                drawTimer();
            }
        }

        if(directionPending)
        {
        	moveSelection(pendingMoveDirection);
        	directionPending = false;
        	pendingMoveDirection = -1;
        }
        drawBottomLabels(127, 177);

        // 剩余时间不多时在画面边缘叠加半透明色块
        if (secondsLeft<=5) {
	    	// paintStep is drawTimer's blink counter, so the overlay colour alternates in
	    	// step with the blinking digits.
	    	if (paintStep>timerBlinkFrames) {
	            // 0x550 is 1360 pixels, one 20×68 tile. Thirteen tiles cover the top edge, and
	            // four tiles go down each side at x 0 and x 220.
	            for (int i = 0; i < 0x550; i++)
	                edgeTintPixels[i] = 2018581409;

	            for (int i = 0; i < 13; i++) {
	                drawTile(edgeTintPixels, i * 20, 0, 20, 68);
	            }

	            for (int i = 1; i < 5; i++) {
	                drawTile(edgeTintPixels, 0, i * 68, 20, 68);
	                drawTile(edgeTintPixels, 220, i * 68, 20, 68);
	            }
	            return;
	    	}
            for (int i = 0; i < 0x550; i++)
                edgeTintPixels[i] = 2023824155;

            for (int i = 0; i < 13; i++) {
                drawTile(edgeTintPixels, i * 20, 0, 20, 68);
            }

            for (int i = 1; i < 5; i++) {
                drawTile(edgeTintPixels, 0, i * 68, 20, 68);
                drawTile(edgeTintPixels, 220, i * 68, 20, 68);
            }
    	}
    }


    // 更新剩余答题时间，时间用完时按超时处理
    private void updateTimer(){

    	timerSeconds = elapsedSeconds();

    	// This runs once after a hint has added time. If more than 5 seconds are still left, one
    	// second is taken back off the deadline.
    	if(timeAddedPending)
    	{
    		if (25-(timerSeconds-answerWindowStart) > 5)
    			answerWindowStart--;

    		timeAddedPending = false;
    	}

    	// The answer window is 25 seconds from answerWindowStart. For example, answerWindowStart 100 and
    	// timerSeconds 110 leave 15. The value is clamped at 0, and at 0 the round jumps to state 3
    	// with the correct option selected and disabled.
    	secondsLeft = 25-(timerSeconds-answerWindowStart);
            if(secondsLeft < 0L)
                secondsLeft = 0L;
            if(secondsLeft <= 0L){
                startTime = System.currentTimeMillis();
                answerLocked = true;
                state = 3;
                drawPending = true;
                answerRecorded = true;
                animFinished = false;
                selectedIndex = getAnswerIndex(levelIndex);
                optionEnabled[getAnswerIndex(levelIndex)] = false;
                needsRepaint = true;
                playSoundEffect(13, 1);
            }
    }


    /**
     * Direction 0 steps up with wraparound to 2, and direction 1 steps down modulo 3. Disabled
     * options are skipped, so at least one option must be enabled or the loop never ends. Any
     * other direction jumps to index 0.
     */
    private void moveSelection(int direction){

    	int nextIndex = 0;

    	switch(direction)
    	{
    	case 0:
    		nextIndex = selectedIndex-1;
    		if (nextIndex < 0)nextIndex = 2;
            while (!optionEnabled[nextIndex]){
            	nextIndex--;
            	if (nextIndex < 0)nextIndex = 2;
            }
    		break;

    	case 1:
    		nextIndex = ((selectedIndex+1)%3);
            while (!optionEnabled[nextIndex]){
            	nextIndex = ((nextIndex+1)%3);
            }
    		break;

    	default:
    		break;
    	}

        // This redraws the old row with the unhighlighted frames and palette 5, then draws the new
        // row highlighted with palette 4.
        panelSprite.drawFrame(screenGraphics, 0x25, 120, 175+42*selectedIndex, 0, 0, 0);
        panelSprite.drawFrame(screenGraphics, 6, 103, 169 + selectedIndex*43, 0, 0, 0);
        panelSprite.drawFrame(screenGraphics, 34 + selectedIndex, 103+8, 172 + selectedIndex*43, 0, 0, 0);
        drawOption(selectedIndex+1, 5);

        selectedIndex = nextIndex;

        panelSprite.drawFrame(screenGraphics, 1, 120, 175+42*selectedIndex, 0, 0, 0);
        panelSprite.drawFrame(screenGraphics, 7, 103, 169 + selectedIndex*43, 0, 0, 0);
        panelSprite.drawFrame(screenGraphics, 34 + selectedIndex, 103+8, 172 + selectedIndex*43, 0, 0, 0);
        drawOption(selectedIndex+1, 4);
    }


    private void drawAnswerRows(){

    	if (selectedIndex != -1)
    		panelSprite.drawFrame(screenGraphics, 1, 120, 175+42*selectedIndex, 0 ,0 ,0);

    for (int i = 0; i < 3; i++) {
        panelSprite.drawFrame(screenGraphics, 6, 103, 169 + i*43, 0, 0, 0);

        if (selectedIndex != -1)
        {
            if (selectedIndex == i)
            	panelSprite.drawFrame(screenGraphics, 7, 103, 169 + i*43, 0, 0, 0);
        }

        panelSprite.drawFrame(screenGraphics, 34 + i, 103+8, 172 + i*43, 0, 0, 0);
    }

    // The label is drawn only when some helpsUsed entry is false and isMobFull() is false.
    for (int i=0; i<helpsUsed.length; i++)
    {
    	if (!helpsUsed[i])
    	{
    		if (!isMobFull())
    		{
    		smallFont.setStyle(1);
            drawPayLabel(screenGraphics, 148, 302, smallFont);
            smallFont.setStyle(0);
    		}
            break;
    	}
    }

    if (clearScreenNeeded) drawPrompt();

    // Disabled options are not redrawn. The selected option uses palette 4 and the others use
    // palette 5.
    for(int i=0; i<3; i++)
    {
    	if (optionEnabled[i])
    	{
    		if (i==selectedIndex)	drawOption(i+1, 4);
    		else					drawOption(i+1, 5);
    	}
    }

  }


    private String[] getStageText(int wrapWidth){
        String s = "";
        // levelIndex is 1-based across three consecutive sections of sizes easyQuestionCount, mediumQuestionCount
        // and hardQuestionCount. For example, with 10 and 5, level 12 reads mediumQuestions[1]. Past the last
        // section it wraps to level 1.
        if(levelIndex < easyQuestionCount + 1)
            s = easyQuestions[levelIndex - 1];
        else
        if(levelIndex < easyQuestionCount + mediumQuestionCount + 1)
            s = mediumQuestions[levelIndex - easyQuestionCount - 1];
        else
        if(levelIndex < easyQuestionCount + mediumQuestionCount + hardQuestionCount + 1)
            s = hardQuestions[levelIndex - easyQuestionCount - mediumQuestionCount - 1];
        else
        if(levelIndex > easyQuestionCount + mediumQuestionCount + hardQuestionCount){
            levelIndex = 1;
            s = easyQuestions[levelIndex - 1];
        }
        // The shuffle happens only once per question. resetRound clears optionsShuffled so that the next
        // question is reshuffled.
        if(!optionsShuffled){
            optionsShuffled = true;
            shufflePermutation(levelIndex);
        }
        return smallFont.wrapText(s, wrapWidth);
    }


    // 随机打乱选项顺序并记下正确答案的新位置
    private void shufflePermutation(int level)
    {
	// Each question has one of the six orders. currentPermutation[j] is the original option shown
	// at position j. [3] is the position where the correct original option landed. For example,
	// row {2,0,1} with correct option 0 gives [3] = 1.
	int permIndex = randomBelow(permutations.length);

    int correct = getCorrectIndex(level);
    for(int j1 = 0; j1 < permutations[0].length; j1++)
    {
        currentPermutation[j1] = permutations[permIndex][j1];
        if(currentPermutation[j1] == correct)
            currentPermutation[3] = (byte)j1;
    }
    }


    private String[] getOptionLines(int level, int optionNumber, int wrapWidth){
        String text = null;
        if(level < easyQuestionCount + 1)
            text = easyAnswers[(level - 1) * 4 + currentPermutation[optionNumber - 1]];
        else
        if(levelIndex < easyQuestionCount + mediumQuestionCount + 1){
            int j = (level - easyQuestionCount) - 1;
            text = mediumAnswers[j*4 + currentPermutation[optionNumber - 1]];
        } else{
            int k = (level - easyQuestionCount - mediumQuestionCount) - 1;
            text = hardAnswers[k*4 + currentPermutation[optionNumber - 1]];
        }
        return smallFont.wrapText(text, wrapWidth);
    }


    public final int getAnswerIndex(int level){
    	// The argument is ignored. The answer position always comes from the last shuffle.
    	return currentPermutation[3];
    }


    public final int getCorrectIndex(int level){
        String text = null;
        if(level < easyQuestionCount + 1)
            text = easyAnswers[level * 4 - 1];
        else
        if(level < easyQuestionCount + mediumQuestionCount + 1){
            int i = level - easyQuestionCount;
            text = mediumAnswers[i*4 - 1];
        } else{
            int j = level - easyQuestionCount - mediumQuestionCount;
            text = hardAnswers[j*4 - 1];
        }
        // The fourth label of each question's four-label block holds the answer. "1" maps to 0,
        // "2" maps to 1, and any other text maps to 2. For example, level 2 in the first set reads
        // easyAnswers[7].
        if(text.equals("1"))
            return 0;
        return !text.equals("2") ? 2 : 1;
    }


    private void handleKeyAction()
    {
    	// When nothing is selected, the first key press only selects the first enabled option and
    	// does nothing else.
    	if(selectedIndex == -1 && !answerLocked)
    	{
    		for (int i=0; i<optionEnabled.length; i++)
    		{
    			if (optionEnabled[i])
    			{
    				selectedIndex = i;
    				break;
    			}
    		}
    	}
    	else
    	{
	        switch(keyCode)
	        {
	        case 3:
	        case 5:
	        case 13:
	        case 15:
	            if(state == 4)
	            {
	            	cashOutCursor--;
	            	if(cashOutCursor < 0)
	            		cashOutCursor = cashOutLabelIds.length-1;
	            	cashOutDirty = true;
	            }
	    	    if((screenState==21) && (state==1) && !answerLocked)
	    	    {
	    	    	if (animFinished)
	    	    	{
	            		directionPending = true;
	            		pendingMoveDirection = 0;
	    	    	}
	    	    }

	    	    if(screenState == 38 && !answerLocked)
	    	    {
            		directionPending = true;
            		pendingMoveDirection = 0;
	    	    }

	            break;

	        case 6:
	        case 17:
	        case 19:
	            // Confirming in state 1 locks further input through answerLocked and advances the
	            // round to state 2.
	            if(state == 1 && !answerLocked && ((screenState==21 && animFinished) || screenState==38))
	            {
	                answerLocked = true;
	                selectionSettled = false;
	                state++;
	                answerRecorded = true;
	                drawPending = true;
	                animFinished = false;
		            startTime = System.currentTimeMillis();
		            resetPlaybackNow();
	            }
	            if(state == 3 && answerLocked){
	                if(animFinished){

	                    if(!trustAnswerPending){
	                    	processAnswer();
	                    	selectionSettled = true;
	                    }
	                }
	            }
	            if(trustAnswerPending){
	                processAnswer();
	                selectionSettled = true;
	                trustAnswerPending = false;
	            }
	            if(state == 4)
	            {
	            	// On this screen, index 0 returns to state 0. Any other index opens state 14.
	            	if(cashOutCursor == 0)
	        		{
	        			state = 0;
	        			drawPending = true;
	        			startTime = System.currentTimeMillis();
	        		}
		        	else
		        	{
		        		setState(0xe);
		        		messageSequence = 11;
		        		startTime = System.currentTimeMillis();
		        		fullRedrawPending = true;
			        	messagePanelDirty = true;
			        	messageId = columnOffset(mobMembersLeft, 72);
		        	}
	            }
	            break;

	        case 7:
	        case 9:
	        case 14:
	        case 16:
                if(state == 4) {
                	cashOutCursor++;
                	if(cashOutCursor > cashOutLabelIds.length-1)
                		cashOutCursor = 0;
                	cashOutDirty = true;
                }

	    	    if(screenState==21 && state==1 && !answerLocked)
	    	    {
	    	    	if (animFinished)
	    	    	{
	            		directionPending = true;
	            		pendingMoveDirection = 1;
	    	    	}
	    	    }
	    	    if(screenState == 38 && !answerLocked)
	    	    {
            		directionPending = true;
            		pendingMoveDirection = 1;
	    	    }

	            break;

	        case 11:
	        	if(state == 1 && !answerLocked && ((screenState==21 && animFinished) || screenState==38))
	        	{

	        		for (int i=0; i<helpsUsed.length; i++)
	        		{
	        			if (!helpsUsed[i])
	        			{
				        		// The hint applies only if at least one helpsUsed entry is still
				        		// false and isMobFull() is false. Only the first such entry
				        		// triggers it.
				        		if (isMobFull())break;

				        		helpMenuRequested = true;
				        		redrawHelpList = true;
				        		setState(0x1f);
				        		helpCursor = 3;
				        		pausedAtSeconds = timerSeconds;
				        		pollActive = false;
				        		playSoundEffect(1, -1);

				        		// 剩余时间不足时补回一些时间
				        		if (secondsLeft < 6)
				        		{
				        			timeAddedPending = true;
				        			// This raises the remaining time to 6 at the moment of the
				        			// hint. For example, 2 seconds left adds 4 to answerWindowStart.
				        			answerWindowStart += 6-secondsLeft;
				        			System.out.println("extraAddedTime : "+ answerWindowStart);
				        		}
	        				break;
	        			}
	        		}
	        	}
	        	break;

	        	default:
	            break;
	        }
    	}

        needsRepaint = true;
    }


    private void processAnswer(){

		if (peekUsed)
		{
			handleBackCommand();
		}

	    flashActive = false;
    	pollResultShown = false;

    	// 超时
    	if (secondsLeft <= 0)
    	{
    		resetRound();
            messageSequence = 12;
            setState(0xe);

            if(levelIndex == 1)
            	messageId = 97;
            else
            	messageId = randomRange(98, 100);

            messagePanelDirty = true;
            fullRedrawPending = true;
            playSoundEffect(0, 1);
            return;
    	}

    	// 回答正确
    	if (selectedIndex != -1 && selectedIndex == getAnswerIndex(levelIndex))
    	{
    		resetRound();

            correctAnswers++;
            levelIndex++;
            messageSequence = 6;
            setState(0xe);
            messageId = 65;
            messagePanelDirty = true;
            fullRedrawPending = true;

            playSoundEffect(0xf, 1);

    		return;
    	}

		// 回答错误
		resetRound();

		messageSequence = 12;
		setState(0xe);
	    messageId = columnOffset(mobMembersLeft, 79);
        messagePanelDirty = true;
        fullRedrawPending = true;

        playSoundEffect(0, 1);
	}


    private void resetRound(){
        // This must run before levelIndex changes, so the next question starts with all options
        // enabled, no selection, and a fresh shuffle.
        selectedIndex = -1;
        for(int i = 0; i < optionEnabled.length; i++)
            optionEnabled[i] = true;

        answerLocked = false;
        optionsRevealed = 0;
        selectionSettled = false;
        optionsShuffled = false;
        cashOutOffered = false;
        cashOutDirty = true;
    }


    private void drawOption(int optionNumber, int optionStyle){
        promptLineGap = 4;
        // 首次调用时检查是否有选项文字过宽
        if(!optionWidthChecked){
            for(int i = 0; i < 3; i++){
                String optionLines[] = getOptionLines(levelIndex, i + 1, 80);
                for(int j = 0; j < optionLines.length; j++)
                {
                    if(smallFont.stringWidth(optionLines[j]) >= 70){
                        wideOptionFound = true;
                        break;
                    }
                }
                if(wideOptionFound)
                    break;
            }
            optionWidthChecked = true;
        }
        smallFont.setStyle(optionStyle);
        drawScrollingList(screenGraphics, getOptionLines(levelIndex, optionNumber, 151), 46, 182 + 43*(optionNumber-1), 151, 35, smallFont);
        smallFont.setStyle(0);
        promptLineGap = 4;
    }


    private void drawPrompt(){
        promptLineGap = 4;
        String questionLines[];
        // A trailing "?" is split off with a space before it.
        if((questionLines = getStageText(151))[questionLines.length - 1].endsWith("?"))
        {
            String s = questionLines[questionLines.length - 1].substring(0, questionLines[questionLines.length - 1].length() - 1);
            questionLines[questionLines.length - 1] = s + " ?";
        }
        drawLinesAt(questionLines, 46, 78, 151, 94, 11, promptLineGap, smallFont, false);
        promptLineGap = 4;
    }


    private void drawScrollingBorder(){
        panelSprite.drawFrame(screenGraphics, 2, borderFrame, 0, 190, 0, 0, 0);
        panelSprite.drawFrame(screenGraphics, 2, borderFrame, 221, 190, 0, 0, 0);
        // borderFrame serves as the border frame counter and wraps at the frame count of animation
        // 2.
        borderFrame++;
        if(borderFrame >= panelSprite.frameCount(2))
            borderFrame = 0;
    }


    private void drawAnimatedFrame(){
            // The animation plays once and then holds frame 0.
            if(animFrame < panelSprite.frameCount(5)){
            	panelSprite.drawFrame(screenGraphics, 5, animFrame, 120, -48, 0, 0, 0);
                animFrame++;
            } else {
                panelSprite.drawFrame(screenGraphics, 5, 0, 120, -48, 0, 0, 0);
            }
    }


    private void drawText(String s, int x, int y, int width, int height, int textHeight, Sprite font){
    	drawCentered(screenGraphics, s, x, y, width, height, textHeight, font);
    }


    public final void drawTimer(){
        if((screenState==21 || screenState==38) && state==1 && !resumedFromHide)
        {
        	updateTimer();
	    }

        if(mobMembersLeft != 100 && winnings != 0){
            barSprite.drawFrame(screenGraphics, 98, 51, 10, 0, 0, 0);
            if(secondsLeft <= 5)digitFont.setStyle(1);
            drawStyledText(winnings+"", 55, 12, 96, 20, 14, digitFont);
            // 最后几秒数字闪烁
            if(secondsLeft<=5 && secondsLeft>0)
            {
	        	// This always equals secondsLeft. The digits are shown while the frame count is
	        	// below it and hidden until it passes twice that value. For example, 3 seconds
	        	// shows for 3 frames and hides for 4. States 2 and 3 keep the count at 0, so the
	        	// digits stay visible.
	        	timerBlinkFrames = (int) secondsLeft;
	        	if (state == 2 || state == 3) paintStep = 0;
	        	if(paintStep++ < timerBlinkFrames)		drawText(secondsLeft+"", 157, 16, 30, 27, 14, digitFont);
	        	else if (paintStep > 2*timerBlinkFrames)paintStep=0;
            } else
            	drawText(secondsLeft+"", 157, 16, 30, 27, 14, digitFont);
            	// In this branch the palette reset and the return run whether or not the digits
            	// blinked.
            	digitFont.setStyle(0);
            	return;
        }
            barSprite.drawFrame(screenGraphics, 103, 103, 10, 0, 0, 0);
            if(secondsLeft <= 5)digitFont.setStyle(1);
            if(secondsLeft<=5 && secondsLeft>0)
            {
	        	timerBlinkFrames = (int) secondsLeft;
	        	if (state == 2 || state == 3) paintStep = 0;
	        	if(paintStep++ < timerBlinkFrames)		drawText(secondsLeft+"", 108, 16, 30, 27, 14, digitFont);
	        	else if (paintStep > 2*timerBlinkFrames)paintStep=0;
	        	digitFont.setStyle(0);
            } else
            	drawText(secondsLeft+"", 108, 16, 30, 27, 14, digitFont);
            digitFont.setStyle(0);
    }


	public final void updateElapsedTime()
	{
		resumedAtSeconds = elapsedSeconds();
		pausedSeconds += resumedAtSeconds-pausedAtSeconds;
		// The accumulated time is clamped so it never goes below zero.
		if (pausedSeconds < 0) pausedSeconds = 0;
	}


	/**
	 * Draws one frame of result states 0 to 6. resultRedraw asks for a single full redraw, and later
	 * frames repaint only the changing regions.
	 */
	private void drawPhase(){
		System.out.println("membersAnsweredWrong "+membersAnsweredWrong);
		switch(state){
		
		case 0:
		if(resultRedraw){
			drawMobBackground();
			drawMobsUpTo(-1);
			resultRedraw = false;
		}else{
			// Only the bottom strip, y 267 to 320, is repainted.
			drawBackgroundAt(0, 267, 240, 53);
		}
		drawAnimation(screenGraphics, barSprite, 2, screenState, 120, 273, 0, 0, 0, false);
		if(animFinished){
			barSprite.drawFrame(screenGraphics, 34, 120, 273, 0, 0, 0);
			barSprite.drawFrame(screenGraphics, 0, 34, 278, 0, 0, 0);
			barSprite.drawFrame(screenGraphics, 57, 124, 277, 0, 0, 0);
			state = 1;
			resultRedraw = true;
		}
		screenGraphics.setClip(0, 0, SCREEN_W, SCREEN_H);
		break;
		case 1:
		if (resultRedraw) {
			drawMobBackground();
			drawMobsUpTo(-1);
			barSprite.drawFrame(screenGraphics, 34, 120, 273, 0, 0, 0);
			barSprite.drawFrame(screenGraphics, 0, 34, 278, 0, 0, 0);
			barSprite.drawFrame(screenGraphics, 57, 124, 277, 0, 0, 0);
			resultRedraw = false;
		}else{
			scrollBackground();
		}
		
		drawAnimation(screenGraphics, barSprite, 4, 1, 99, 209, 0, 0, 0, false);
		if(animFinished){
			
			// With no hits this round, the counting state 2 is skipped.
			if(hitTotal>0){
			state++;
			resultRedraw = false;
			}else {
				state=4;
				resultRedraw = true;
			}
		}
		break;
		case 2:
			
			screenGraphics.setClip(0, 0, SCREEN_W, SCREEN_H);
			if(resultRedraw){
				drawMobBackground();
				drawMobsFilled(hitCount);
				resultRedraw = false;
			}else{
				screenGraphics.setClip(0, 202, 240, 118);
			}
		
		drawMobsUpTo(hitCount);
		scrollBackground();
		drawAnimation(screenGraphics, barSprite, 1, screenState, 120, 273, 0, 0, 0, true);
		if(knockoutsPicked){
			barSprite.drawFrame(screenGraphics, 0, 34, 278, 0, 0, 0);
			barSprite.drawFrame(screenGraphics, 57, 124, 277, 0, 0, 0);
			barSprite.drawFrame(screenGraphics, 73, 99, 209, 0, 0, 0);
			// Keeps the remaining count shown below from going negative.
			if((mobsLeftBeforePick-hitCount)<0){
				mobsLeftBeforePick=hitCount;
			}
			{
				// Centred on x = 120, so a label 20 pixels wide starts at 110.
				String label = (mobsLeftBeforePick-hitCount) + "";
				int spacing = digitFont.stringWidth(label);
				digitFont.drawString(screenGraphics, label, 120 - (spacing >> 1), 253);
			}
			digitFont.setStyle(0);
			drawCentered(screenGraphics, hitCount + "", 78, 279, 30, 23, 14, digitFont);
			digitFont.setStyle(1);
			drawStyledText((winnings + (hitCount * pointsPerMob))+"", 126, 279, 103, 20, 14, digitFont);
			if(hitCount>=hitTotal){
				state=4;
				resultRedraw = true;
			}
		}
		else{
			drawMobBackground();
			drawMobsUpTo(-1);
			advanceState();
		}
		
		screenGraphics.setClip(0, 0, SCREEN_W, SCREEN_H);
		break;
		case 3:
		case 4:
		screenGraphics.setClip(0, 0, SCREEN_W, SCREEN_H);
		if(resultRedraw){
			drawMobBackground();
			drawMobsFilled(hitCount);
			// Recounted only on the full redraw. advanceState adds membersAnsweredWrong *
			// pointsPerMob to winnings after this frame.
			membersAnsweredWrong = 0;
			for (int i = 0; i < answerStates.length; i++) {
				if (answerStates[i] == 2) {
					membersAnsweredWrong++;
				}
				
			}
			System.out.println("finished calculationg"+membersAnsweredWrong);
			resultRedraw = false;
			barSprite.drawFrame(screenGraphics, 73, 99, 209, 0, 0, 0);
			String label = (mobsLeftBeforePick-hitCount) + "";
			int spacing = digitFont.stringWidth(label);
			digitFont.drawString(screenGraphics, label, 120 - (spacing >> 1), 253);
		}else{
			scrollBackground();
			screenGraphics.setClip(0, 267,240, 53);
		}
		
		drawAnimation(screenGraphics, barSprite, 1, screenState, 120, 273, 0, 0, 0, true);
		barSprite.drawFrame(screenGraphics, 0, 34, 278, 0, 0, 0);
		barSprite.drawFrame(screenGraphics, 57, 124, 277, 0, 0, 0);
		digitFont.setStyle(0);
		drawCentered(screenGraphics, membersAnsweredWrong + "", 78, 279, 30, 23, 14, digitFont);
		
		digitFont.setStyle(0);
		// 1000000 matches the winnings that advanceState sets once mobMembersLeft reaches 0.
		if (mobMembersLeft == 0) {
			drawStyledText("1000000", 126, 279, 103, 20, 14, digitFont);
		} else {
		drawStyledText((winnings + (membersAnsweredWrong * pointsPerMob))+"", 126, 279, 103, 20, 14, digitFont);
		}
		drawBottomLabels(127, 124);
		screenGraphics.setClip(0, 0, SCREEN_W, SCREEN_H);
		break;
		case 5:
			
		// The first four frames step the bar frame from 72 down to 69.
		if(++barStepFrame<5){
			drawMobBackground();
			
			drawMobsByMode(2);
			barSprite.drawFrame(screenGraphics, 73-barStepFrame, 99, 209, 0, 0, 0);
			drawScoreBoard();
		}
		else{
			if(bannerSlideX>120){
				drawMobBackground();
				drawMobsByMode(2);
				hostSprite.drawFrame(screenGraphics, 2, bannerSlideX, 200, 0, 0, 0);
				// Starting from 240, set in advanceState, the banner takes 12 frames of 10 pixels
				// to reach 120.
				bannerSlideX-=10;
				drawScoreBoard();
				if(bannerSlideX<=120){
					resultRedraw = true;
				}
			}
			else
				{

					if(resultRedraw){
					drawMobBackground();
					hostSprite.drawFrame(screenGraphics, 2, 120, 200, 0, 0, 0);
					drawMobsByMode(2);
					resultRedraw = false;
					
					idleBannerPending = true;
					drawMode = 1;
					drawAnim();
					drawPanel(screenGraphics, 15, 10, 216, 60, 0xffffff);
					String[] texts = wrapFont.wrapText(expandString(95), 216);
					drawPagedText(screenGraphics, texts, 15, 10, 216, 60, smallFont);
					
					drawScoreBoard();
					drawBottomLabels(127, 124);
					
					}
					else
					{
						drawAnim();
					}
				if (!pageTurnDone && !lastPageShown) {
						drawPanel(screenGraphics, 15, 10, 216, 60, 0xffffff);
						String[] texts = smallFont.wrapText(expandString(95), 210);
						drawPagedText(screenGraphics, texts, 15, 10, 216, 60,smallFont);
					}
			}
		}
		
		break;
		
		case 6:
			
			if (resultRedraw) {
				drawMobBackground();
				drawMobsByMode(2);
				hostSprite.drawFrame(screenGraphics, 2, 120, 200, 0, 0, 0);
				resultRedraw = false;
				
				drawMode = 1;
				drawAnim();
				drawPanel(screenGraphics, 15, 10, 216, 60, 0xffffff);
				String[] texts = wrapFont.wrapText(expandString(96), 216);
				
				drawPagedText(screenGraphics, texts, 15, 10, 216, 60, smallFont);
				drawBottomLabels(127, 124);
			
			}else{
			
			drawAnim();
			}
			if (!pageTurnDone && !lastPageShown) {
			drawPanel(screenGraphics, 15, 10, 216, 60, 0xffffff);
			String[] texts = wrapFont.wrapText(expandString(96), 210);
			drawPagedText(screenGraphics, texts, 15, 10, 216, 60, smallFont);
			}
		break;	
		
		}
	}


	private void drawScoreBoard() {
		barSprite.drawFrame(screenGraphics, 34, 120, 273, 0, 0, 0);
		barSprite.drawFrame(screenGraphics, 0, 34, 278, 0, 0, 0);
		barSprite.drawFrame(screenGraphics, 57, 124, 277, 0, 0, 0);
		digitFont.setStyle(0);
		drawCentered(screenGraphics, membersAnsweredWrong + "", 78, 279, 30, 23, 14, digitFont);
		
		drawStyledText(winnings + "", 126, 279, 103, 20, 14, digitFont);
	}

	/**
	 * State 0 is untouched, 1 is revealed, 2 is hit this round. The array gets 100 entries only
	 * when first needed, and later calls zero it in place.
	 */
	private static void clearMobStates() {
		if(answerStates == null){
			answerStates = new int[100];
		}
		for(int i = 0; i < answerStates.length; i++) {
			answerStates[i] = 0;
		}
	}

	private void resetRound2() {
		// mobs hit in the last round become permanently revealed
		if(answerStates != null) {
			for(int i = 0; i < answerStates.length; i++) {
				if(answerStates[i] == 2) answerStates[i] = 1;
			}
		}
		hitCount = 0;
		hitsDrawn = 0;
		hitTotal = 0;
		knockoutsPicked = false;
		pollWrong = null;
		
		
	}

	private void startGame() {
		clearMobStates();
		resultPrepared = false;

		// 100 matches the size clearMobStates gives answerStates when first allocating it.
		mobMembersLeft = 100;
		winnings = 0;
		comboActive = true;
		resultRedraw = true;
		knockoutsPicked = false;
		// A game left while an option was removed starts without that removal.
		peekPicked = false;
		peekUsed = false;
		helpMenuRequested = false;
		// After clearMobStates no entry is 2, so this call only resets the round counters.
		resetRound2();
	}

	/**
	 * Returns how many unrevealed mobs to take this round. It also sets mobsLeftBeforePick, may set
	 * bigPickUsed, sets pollWrongCount on screenState 33 and always clears helpMenuRequested.
	 */
	private int pickMobCount() {
		int count = 0;
		int leftOffset = 0;
		int rightOffset = 0;
		int revealed = 0;
		for (int i = 0; i < answerStates.length; i++) {
			if (answerStates[i] == 1) {
				revealed++;
			}
		}
		if(peekUsed){
			revealed+=2;
		}
		int mobRemaining;
		// The two added to revealed for peekUsed are added back here. So mobsLeftBeforePick equals
		// the count of mobs not in state 1.
		mobsLeftBeforePick = mobRemaining = answerStates.length - revealed;
			if(peekUsed){
				mobsLeftBeforePick+=2;
			}
		int spawnOffset = 0;
		randomBelow(100);
		int threshold = 0;
		System.out.println("mobRemaining : "+mobRemaining);
		// The tiers shrink the pick as fewer mobs remain. Above level 3, bitM stays 12, so the
		// pick always comes from 2 to 7.
		if (mobRemaining > 90) {
			int bitM=12;
			if(levelIndex<=3){
				bitM=randomRangeInclusive(0, 12);
			}
			
			System.out.println("Random : "+bitM);
			if(bitM>5){
				spawnOffset = randomRangeInclusive(2, 7);
			}else{
				spawnOffset = randomRangeInclusive(4, 7);
			}
		} else if (mobRemaining > 50) {
			// Past level 10, bitM stays 0, so only the boss pick or 14 to 16 follow.
			int bitM=0;
			if(levelIndex<=6){
				bitM=randomRangeInclusive(3, 14);
			}else if(levelIndex<=10){
				bitM=randomRangeInclusive(0, 14);
			}
			
			System.out.println("Random : "+bitM);
			{
				if(bitM >= 8){
					spawnOffset = randomRangeInclusive(4, 12);
				}else if(bitM>= 3){
					spawnOffset = randomRangeInclusive(10, 16);
				}else if(!bigPickUsed){
					spawnOffset =randomRangeInclusive(20, 24);
					bigPickUsed = true;
					
				}else{
					spawnOffset = randomRangeInclusive(14, 16);
				}
			}
		} else if (mobRemaining > 20) {
			int bitM=0;
			if(levelIndex<=11){
				bitM=randomRangeInclusive(0, 14);
			}
			System.out.println("Random : "+bitM);
			if(bitM >= 8){
				spawnOffset = randomRangeInclusive(5, 9);
			}else if(bitM>= 3){
				spawnOffset = randomRangeInclusive(7, 10);
			}else if(!bigPickUsed){
				spawnOffset =randomRangeInclusive(18, 19);
				bigPickUsed = true;
			}else{
				spawnOffset = randomRangeInclusive(8, 14);
			}
		} else if (mobRemaining > 3) {
			int bitM=0;
			if(levelIndex<=13){
				bitM=randomRangeInclusive(0, 10);
			}
			System.out.println("Random : "+bitM);
			if (bitM >= 6) {
				spawnOffset = randomRangeInclusive(3, 5);
			} else if(bitM >= 0){
				spawnOffset = randomRangeInclusive(5, 7);
			}
			// A pick that would leave fewer than three is replaced by 2 or 3.
			if ((mobRemaining - spawnOffset) < 3) {
				int rL = randomRangeInclusive(0, 10);
				spawnOffset = (rL < 5 ? 2 : 3);
			}
		} else if (mobRemaining > 1) {
			
			int rL = randomRangeInclusive(0, 10);
			spawnOffset = (rL < 5 ? 1 : 2);
			// On messageSequence 13, a pick that would empty the field becomes 0.
			if(messageSequence==13){
				if((mobRemaining - spawnOffset) == 0){
				 spawnOffset = 0;
				}
			}
			
			

		} else {
			int rL = randomRangeInclusive(0, 10);
			spawnOffset = (rL < 5 ? 1 : 0);
			// Counts calls made with one mob or none left. From the third such call, or above
			// level 14, one mob is picked, unless a wrong answer with helpMenuRequested or messageSequence
			// 13 forces 0 below.
			lowMobPicks++;
			if( (lowMobPicks > 2) || (levelIndex>14))
				spawnOffset=1;
			if(helpMenuRequested) {
				if(selectedIndex==getAnswerIndex(levelIndex)){
					
				}else{
					spawnOffset = 0;
				}
			}
			if(messageSequence==13){
				spawnOffset=0;
			}
		}
		// The pick never exceeds what remains, and with nothing left it is 0.
		if (mobRemaining < Math.abs(spawnOffset)) {
			spawnOffset = mobRemaining;
		}
		helpMenuRequested = false;
		
		System.out.println("Get Wrong ------1----:"+Math.abs(spawnOffset));
		if(screenState == 33){
			if(selectedIndex == getAnswerIndex(levelIndex)){
				// On a right answer, pollWrongCount is what is left after this pick. For example, 100
				// - 30 revealed - 5 picked gives 65.
				pollWrongCount = (answerStates.length - revealed) - Math.abs(spawnOffset);
			}else if(spawnOffset!=0){
				System.out.println(" in else block"+spawnOffset+"abs value is "+(Math.abs(spawnOffset) / 2));
				pollWrongCount = randomRangeInclusive(1, Math.abs(spawnOffset)/2);
			}
			
		}
		
		return Math.abs(spawnOffset);
	}

	private void drawMobsUpTo(int count) {
		int hitIndex = 0;
		for (int i = 0; i < answerStates.length; i++) {
			int row = findRow(i);
			if (answerStates[i] == 1) {
				drawMobLarge(row, i);

			} else {
				if (count == -1 || screenState == 32) {
					drawMobNormal(row, i);
				} else if (hitIndex < count) {
					if (answerStates[i] == 2) {
						// only the next hit mob in sequence is redrawn
						if (hitsDrawn == hitIndex) {
							// The clip is left narrowed to this 20x24 cell, and the caller resets
							// it.
							screenGraphics.setClip(getMobX(i + 1, row), mobMemberY[i], 20,24);
							drawMobHit(row, i);
						}
						hitIndex++;
					} else {
						drawMobNormal(row, i);
					}

				} else {
					drawMobNormal(row, i);
				}
			}
		}
		// Remembers how many hit mobs were passed. On the next call only the hit mob that has
		// newly come within count is redrawn, so hits appear one by one as count grows.
		hitsDrawn = hitIndex;
	}


	private void drawMobsFilled(int count) {
		int numActive = 0;
		for (int i = 0; i < answerStates.length; i++) {
			int row = findRow(i);
			if (answerStates[i] == 1) {
				drawMobLarge(row, i);
			} else if (numActive < count && answerStates[i] == 2) {
				drawMobHit(row, i);
				numActive++;
			} else {
				drawMobNormal(row, i);
			}
		}
		
	}

	private void drawMobsByMode(int mode) {
		int row;
		int filledCount = 0;
		for (int i = 0; i < answerStates.length; i++) {
			row = findRow(i);
			boolean wasBonus = false;
			switch(mode) {
				case 1:
					if(peekUsed && peekMembers != null) {
						for(int j = 0; j < peekMembers.length; j++) {
							if(peekMembers[j] == i && answerStates[i] != 2) {
								drawMobSmall(row, i);
								wasBonus = true;
							}
						}
					}
					if(!wasBonus) {
						if(answerStates[i] == 1) drawMobLarge(row, i);
						else if(answerStates[i] == 0){
							
							drawMobSmall(row, i);
						}
						else drawMobNormal(row, i);
					}
					break;
				case 2: 
					if(answerStates[i] == 1) {
						drawMobLarge(row, i);
					} else if(answerStates[i] == 2) {
						if(comboActive) {
							drawMobLarge(row, i);
						} else {
							screenGraphics.setClip(getMobX(i + 1, row), mobMemberY[i], 20,24);
							drawMobHit(row, i);
						}
					} else {
						drawMobNormal(row, i);
					}
					break;
				case 3: if(peekUsed && peekMembers != null) {
						for(int j = 0; j < peekMembers.length; j++) {
							if(peekMembers[j] == i && answerStates[i] == 2) {
								drawMobSmall(row, i);
								wasBonus = true;
							}
						}
					}
					if(!wasBonus) {
						if(answerStates[i] == 1) drawMobLarge(row, i);
						else if(isInWrongList(i)) drawMobSmall(row, i);
						else drawMobNormal(row, i);
					}
					break;
				case 4:
		                drawMobNormal(row, i);
		                break;
			}
		}
		// Reset because mode 2 can leave the clip narrowed to one mob.
		screenGraphics.setClip(0, 0, SCREEN_W, SCREEN_H);
		
	}

	
	private boolean isInWrongList(int index) {
		if(pollWrong == null) return false;
		for(int i = 0; i < pollWrong.length; i++) {
			if(pollWrong[i] == index) return true;
		}
		return false;
	}

	// Finds the row a mob belongs to; leaves the running mob total in activeCount
	private int findRow(int index) {
		int row = 0;
		activeCount = 0;
		for (int i = 0; i < mobRowSizes.length; i++) {
			
			activeCount += mobRowSizes[i];
			if (activeCount >= index + 1) {
				row = i;
				break;
			}
		}
		return row;
	}


	private void drawMobNormal(int row, int index) {

		
			// The body frame is base 20 here, 5 for hit, 10 for small and 15 for large, minus
			// mobRowFrameOffset[row], plus one. With mobRowFrameOffset 2 that gives 19, 4, 9 and 14.
			// mobFaceFrames[index] is drawn on top, shifted by 56 in the large form.
			mobSprite.drawFrame(screenGraphics, (20 - mobRowFrameOffset[row]) + 1, getMobX(index + 1, row), mobMemberY[index], 0, 0, 0);
			mobSprite.drawFrame(screenGraphics, mobFaceFrames[index], getMobX(index + 1, row), mobMemberY[index], 0, 0, 0);
			
			
	}

	private void drawMobHit(int row, int index) {
		mobSprite.drawFrame(screenGraphics, (5 - mobRowFrameOffset[row]) + 1, getMobX(index + 1, row), mobMemberY[index], 0, 0, 0);
		mobSprite.drawFrame(screenGraphics, mobFaceFrames[index], getMobX(index + 1, row), mobMemberY[index], 0, 0, 0);

	}

	private void drawMobSmall(int row, int index) {
		mobSprite.drawFrame(screenGraphics, (10 - mobRowFrameOffset[row]) + 1, getMobX(index + 1, row), mobMemberY[index], 0, 0, 0);
		
		mobSprite.drawFrame(screenGraphics, mobFaceFrames[index], getMobX(index + 1, row), mobMemberY[index], 0, 0, 0);
	}

	private void drawMobLarge(int row, int index) {
		

			mobSprite.drawFrame(screenGraphics, (15 - mobRowFrameOffset[row]) + 1, getMobX(index + 1, row), mobMemberY[index], 0, 0, 0);
			mobSprite.drawFrame(screenGraphics, 56 + mobFaceFrames[index], getMobX(index + 1, row), mobMemberY[index], 0, 0, 0);
			
	}

	private void drawMobBackground() {
		System.out.println("DRAW MOB BG");
	    System.out.println("DRAW MOB BG3");
	    clearScreen();
		scrollBackground();
		screenGraphics.setClip(0, 0, SCREEN_W, SCREEN_H);
		mobSprite.drawFrame(screenGraphics, 0, 120, 160, 0, 0, 0);
	}

	/**
	 * The clip is set before clearScreen so only this region is cleared. It is set again because
	 * scrollBackground leaves a full-screen clip.
	 */
	private void drawBackgroundAt(int xPos, int yPos, int clipWidth, int clipHeight) {
		screenGraphics.setClip(xPos, yPos, clipWidth, clipHeight);
		clearScreen();
		scrollBackground();
		screenGraphics.setClip(xPos, yPos, clipWidth, clipHeight);
		mobSprite.drawFrame(screenGraphics, 0, 120, 160, 0, 0, 0);
	}

	// Draws the sky bands at the top, cycling their colours
	private void scrollBackground() {
		
		animSpeed--;
		// animSpeed counts down and reloads defaultSpeed once it drops below animSpeedFloor.
		if(animSpeed < animSpeedFloor) animSpeed = defaultSpeed;
		screenGraphics.setClip(0,0, 240, 34);
		// Seven 4-pixel bands cover y 0 to 27 inside the 34-pixel clip.
		for(int i = 6; i >= 0; i--) {
			if(colorBand > i) {
				screenGraphics.setColor(bandColors[i][prevColorIndex]);
			} else {
				screenGraphics.setColor(bandColors[i][nextColorIndex]);
			}
			screenGraphics.fillRect(0, 0 + (i * 4), 240, 4);
		}
		// Runs once every five calls, as colorTick counts 0 to 4. colorBand steps 6, 4, 2, 0 and
		// then wraps, so a new colour takes 20 calls to spread from the bottom band to the top.
		// Bands above colorBand still show prevColorIndex.
		if(colorTick++ > 3) {
			colorTick = 0;
			colorBand -= 2;
			if(colorBand < 0) {
				colorBand = 6;
				prevColorIndex = nextColorIndex;
				nextColorIndex++;
				// nextColorIndex cycles 0, 1, 2. On wrap, prevColorIndex becomes 2, the colour just
				// shown. bandColors needs at least seven rows and three columns.
				if(nextColorIndex > 2) {
					prevColorIndex = 2;
					nextColorIndex = 0;
				}
			}
		}
		mobSprite.drawFrame(screenGraphics, 24, 120, 0, 0, 0, 0);
		
		screenGraphics.setClip(0, 0, SCREEN_W, SCREEN_H);
	}

	/**
	 * Only mobs still in state 0 become 2 and reduce mobMembersLeft, so a repeated index counts
	 * once and mobMembersLeft stays at 0 or above. hitTotal still grows by the full array
	 * length.
	 */
	private void markMobsHit(int [] mobs)
	{
		System.out.println("currentMembers : "+mobMembersLeft);
		
		hitTotal += mobs.length;
		if (pollActive && (selectedIndex != getAnswerIndex(levelIndex))) {
			System.out.println("pollWrong[i] : -----");
			// Sized by pollWrongCount, which pickMobCount sets on screenState 33.
			pollWrong = new int[pollWrongCount];
			int offset = 0;
			for (int i = 0; i < pollWrong.length; i++) {
				if (answerStates[mobs[offset]] == 0) {
					pollWrong[i] = mobs[offset];
					offset+=2;
					System.out.println("pollWrong[" + (i) + "] : "
							+ pollWrong[i]);
				}
			}
		}
		for(int i = 0; i < mobs.length; i++) {
			if(answerStates[mobs[i]] == 0) {
				answerStates[mobs[i]] = 2;
				if(mobMembersLeft>0)
				mobMembersLeft--;
			}
		}
	}

	private int getMobX(int number, int mobRow) {
		int mobX;
		// Gives the zero-based column within the row. With mobRowSizes[1] = 4, activeCount = 7 and
		// number = 5, the term is 4 - 2 - 1 = 1, so the mob sits one mobRowLayout[1][1] step from
		// the row start.
		mobX = mobRowLayout[mobRow][0] + ((mobRowSizes[mobRow] - (activeCount - number)-1) * mobRowLayout[mobRow][1]);
		return mobX;
	}

	private int getMobY(int row) {
		return mobMemberY[row];
	}


	// Advances the result sequence when a confirm key is pressed
	private void advanceState() {
		
		// The first call only prepares the selection. Keys 6, 17 or 19 advance on later calls.
		if(!resultPrepared){
			if(!knockoutsPicked)
			punishWrongAnswers();
			resultPrepared = true;
		} else if (resultPrepared && (keyCode == 6 || keyCode == 17 || keyCode == 19) ) {
			switch(state) {
				case 2:
					state=4;
					startTime = System.currentTimeMillis();
					resultRedraw = true;
					// Skipping the count shows all hits at once.
					hitCount=hitTotal;
						break;
				case 4:
					if(mobMembersLeft == 0){
						resetRound2();
						winnings = 1000000;
						setState(47);
						bonusReady = false;
						fullRedrawPending = true;
						messagePanelDirty = true;
						resultPrepared  = false;
						enemyTypeB=0;
						break;
					}
					// Waits until state 4 has drawn its full frame, which recounts
					// membersAnsweredWrong, so the bonus uses the fresh count. state++ keeps it
					// from being added twice.
					if(!resultRedraw){
						state++;
						resultRedraw = true;
						comboActive = true;
						barStepFrame = 0;
						hitsDrawn = 0;
						bannerSlideX=240;
						winnings +=( membersAnsweredWrong*pointsPerMob);
					}
					break;
				case 5:
					if(bannerSlideX <= 120){
					// Level 4 and levels above 5 go on to state 6. The others return to screen
					// state 14.
					if((levelIndex>=4)&&(levelIndex!=5)){
						state++;
						resultRedraw = true;
					}else {
						{
						comboActive = true;
						resultRedraw = true;
						enemyTypeB = 0;
						resultPrepared  = false;
						knockoutsPicked = false;
						resetRound2();
						setState(14);
						messageSequence=10;
						messageId=78;
						needsRepaint=true;
						}
					}
						 
					}
					break;
				case 6:
					
					// Without a submitted answer, the hint panel is shown again instead of
					// advancing.
					if(!lastPageShown){
						pageTurnDone = false;
					}
					else{
						
						
						if(mobMembersLeft == 0){
							resetRound2();
							winnings = 1000000;
							setState(47);
							bonusReady = false;
							fullRedrawPending = true;
							messagePanelDirty = true;
							resultPrepared  = false;
							enemyTypeB=0;
							break;
						}
						else
						{
							
							
							
						comboActive = true;
						state=2;
						
						retryRound=true;
						setState(24);
						resultRedraw = true;
						enemyTypeB=0;
						continueChoice=1;
						resultPrepared  = false;
						knockoutsPicked = false;
						resetRound2();
						bannerExitFrame=2;
						playSoundEffect(16, 1);
					}
						
					}
					
			}
		}
		needsRepaint = true;
		
	}


    private void markAllWrong()
    {
        System.out.println("setAllAnsweredWrong");

        // With option on but peekMembers null, no slot changes. Otherwise every slot not already 1 ends as
        // 2, except, with option on, the member that showed the right option.
        for (int i = 0; i < answerStates.length; i++)
        {
            if (peekUsed)
            {
                if (peekMembers != null)
                {
                    boolean shown = false;
                    for (int j = 0; j < peekMembers.length; j++)
                    {
                        if (peekMembers[j] == i && answerStates[i] != 2)
                            shown = true;
                    }
                    if (!shown && answerStates[i] != 1)
                        answerStates[i] = 2; //wrong
                }
            }
            else
            {
                if (!(answerStates[i] == 1))
                    answerStates[i] = 2; //wrong
            }
        }
        // mobMembersLeft is reset after all slots are marked, leaving no chances.
        mobMembersLeft = 0;
    }


    private void pickWrongAnswers()
    {
        boolean found = false; //to make sure there are no repetitions

        peekMembers = new int[2];
        peekAnswers = new int[2];

        int i = 0;
        // This needs at least two slots below 100 whose status is not 1, or it never ends.
        // answerStates must hold at least 100 entries.
        while (i < 2)
        {
            int pick = randomBelow(100);
            if (answerStates[pick] != 1)
            {
                found = false;
                for (int j = 0; j < i; j++)
                    if (peekMembers[j] == pick)	//already picked
                        found = true;
                if (!found)
                {
                    peekMembers[i] = pick;
                    i++;
                }
            }
        }

        //sort peekMembers
        int temp;
        if (peekMembers[1] < peekMembers[0])
        {
            temp = peekMembers[1];
            peekMembers[1] = peekMembers[0];
            peekMembers[0] = temp;
        }

        //pick the correct answers for peekMembers
        int temp1 = Math.abs(randomBelow(2));
        System.out.println(" Temp is " + (temp1 ));
        // One of the two shown labels always carries the correct answer. The other carries one of
        // the two remaining options.
        peekAnswers[temp1] = getAnswerIndex(levelIndex);
        temp1++;
        int temp2 = Math.abs(randomBelow(2));
        System.out.println("Temp2 is " + temp2);
        if (temp2 == 0)
        {
            // The third option is the one removed. For example, correct 1 with temp2 0 shows 2 and
            // removes 0.
            peekAnswers[temp1 % 2] = (getAnswerIndex(levelIndex) + 1) % 3;
            removedAnswer = (getAnswerIndex(levelIndex) + 2) % 3;
        }
        else
        {
            peekAnswers[temp1 % 2] = (getAnswerIndex(levelIndex) + 2) % 3;
            removedAnswer = (getAnswerIndex(levelIndex) + 1) % 3;
            System.out.println("Answer Eliminated is " + removedAnswer + ".." + getAnswerIndex(levelIndex));
        }
        // The removed option can no longer be chosen.
        optionEnabled[removedAnswer] = false;

    }


    private int findPriceRow(int pick)
    {
        int prevVal = 0;

        for (int i = 0; i < mobRowSizes.length; i++)
        {
            // This is a running total. If the first prices were 10 and 20, a pick of 25 lands in
            // row 1. A pick above the total of all prices falls back to row 0.
            prevVal += mobRowSizes[i];
            if (prevVal >= pick)
                return i;
        }
        return 0;
    }


    private void drawWrongAnswers()
    {
        Graphics g = screenGraphics;
        //do our two wrong answers

        boolean wrongA = false; //set when the second label goes below its mob

        for (int i = 0; i < peekMembers.length; i++)
        {
            int yTemp = getMobY(peekMembers[i]) - 2;
            int xPos = getMobX(peekMembers[i], findRow(peekMembers[i]));
            xPos = xPos + (mobRowLayout[findPriceRow(peekMembers[i])][1] << 1);
            // When both picks sit within one price row of each other, the second label is placed
            // below its mob, anchored by its top, so the two labels do not overlap.
            if (i == 1 && Math.abs(findPriceRow(peekMembers[0]) - findPriceRow(peekMembers[1])) < 2)
            {
                wrongA = true;
                yTemp = getMobY(peekMembers[i]) + mobRowHeights[findPriceRow(peekMembers[1])] + 5;
            }

            if (wrongA)
            {
                wrongA = false;
                // The screen is 240 wide. Labels near either edge are pinned 5 pixels in from that
                // edge instead of being centred on the mob.
                if (xPos < 45) //if at left edge
                {

                    g.drawImage(getAnswerImage(peekAnswers[i]), 5, yTemp, Graphics.LEFT | Graphics.TOP);
                }
                else if (xPos > 195) //if at right edge
                {

                    g.drawImage(getAnswerImage(peekAnswers[i]), 235, yTemp, Graphics.RIGHT | Graphics.TOP);

                }
                else //draw in the middle
                {
                    g.drawImage(getAnswerImage(peekAnswers[i]), xPos, yTemp, Graphics.HCENTER | Graphics.TOP);
                }
            }
            else
            {
                if (xPos < 45) //if at left edge
                {

                    g.drawImage(getAnswerImage(peekAnswers[i]), 5, yTemp, Graphics.LEFT | Graphics.BOTTOM);

                }
                else if (xPos > 195) //if at right edge
                {

                    g.drawImage(getAnswerImage(peekAnswers[i]), 235, yTemp, Graphics.RIGHT | Graphics.BOTTOM);


                }
                else //draw in the middle
                {
                    g.drawImage(getAnswerImage(peekAnswers[i]), xPos, yTemp, Graphics.HCENTER | Graphics.BOTTOM);
                }

            }
        }
    }


    private Image getAnswerImage(int col)
    {
        // Any column outside 0..2 gives null.
        if (col == 0)
            return answerImageA;
        if (col == 1)
            return answerImageB;
        if (col == 2)
            return answerImageC;
        return null;
    }


    private void drawAnswers( )
    {
        int aIndex = 0;
        for (int i = 0; i < answerStates.length; i++)
        {

            int y = findRow(i);
            boolean drawnSmaller = false;
            // aIndex only advances on a match. This relies on peekMembers being sorted and non-null.
            if (aIndex < peekMembers.length)
            {
                if (i == peekMembers[aIndex]) //Smaller version of an answer
                {
                    drawMobSmall(y, i);
                    aIndex++;
                    drawnSmaller = true;
                }
            }
            if (!drawnSmaller)
            {
                if (answerStates[i] == 1) //if correct
                    drawMobLarge(y, i);
                else
                    drawMobNormal(y, i);
            }
        }
        //now draw the two wrong answers
        drawWrongAnswers();
    }


    private void drawMessage(String mStatus)
    {
        Graphics g = screenGraphics;
        barSprite.drawFrame(g, 91, 120, 270, 0, 0, 0);
        int width = bodyFont.stringWidth(mStatus);
        // This centres the text on x = 120, half the screen width.
        bodyFont.drawString(g, mStatus, 120 - (width >> 1), 280);
        drawBottomLabels(127, 124);
    }


    private void handleOption()
    {
        drawMobBackground();
        // The wrong answers are picked once per elimination. peekPicked stays set until
        // handleBackCommand clears it, so redraws reuse the same picks.
        if(!peekPicked)
        {
           peekPicked = true;
           
           pickWrongAnswers();
           peekJustUsed = true;
           startTime = System.currentTimeMillis();
        }
        drawAnswers();
        drawMessage("OPTION" + getOptionLabel(removedAnswer) + "REMOVED");
    }


    public final void handleMenuCommand()
    {
        // These are the same confirm keys that handleMenuKey accepts.
        if (keyCode == 19 || keyCode == 17 || keyCode == 6)
        {
            updateElapsedTime();
            peekUsed = true;
            if (peekMembers != null)
            {
                for (int i = 0; i < peekMembers.length; i++)
                {
                    // The shown label that is not the correct answer marks its slot as wrong.
                    if (peekAnswers[i] != getAnswerIndex(levelIndex))
                        answerStates[peekMembers[i]] = 2;//incorrect
                }
            }
             
            selectedIndex = -1;
            setState(21);
            itemActive = true;
            state = 1;
            drawPending = true;
            clearScreenNeeded = true;
           
            animFinished = true;
            
            optionEnabled[removedAnswer] = false;
            
            // The key is consumed so the next frame does not act on it again.
            keyCode = -1;
        }
    }


    public final void handleBackCommand()
    {
        if (peekUsed)
        {
            // Going back undoes an elimination. mobMembersLeft never drops below 0, and clearing peekMembers and peekPicked
            // makes the next option pick afresh.
            peekUsed = false;
            if (peekMembers != null)
            {
                peekUndoCount++;
                if (mobMembersLeft > 0)
                    mobMembersLeft--;
                peekPicked = false;
                peekMembers = null;
            }
        }
    }


    private void handleAnswer()
    {
        drawMobBackground();

        // Punishment runs once per question. knockoutsPicked stays true after the first call.
        if (!knockoutsPicked)
        {
            System.out.println("About to generate the selection ");
            punishWrongAnswers();
            chosenAnswer = selectedIndex;
        }
        if (selectedIndex == getAnswerIndex(levelIndex))
        {
            System.out.println("UPDATE OK MEMBERS");
            drawMobsByMode(1);
            return;
        }
        System.out.println("UPDATE WRONG MEMBERS");
        drawMobsByMode(3);
    }


    private void punishWrongAnswers()
    {
        int a;
        lastPickCount = a = pickMobCount();
        // A count of 0 leaves nothing to punish but still blocks later calls.
        if (a == 0)
        {
            knockoutsPicked = true;
            return;
        }
        System.out.println("--Wrong No : " + a);

        // On the first answer after an elimination with mobMembersLeft at 2, this skips the punishment once.
        if (peekJustUsed && mobMembersLeft == 2)
        {
            peekJustUsed = false;
            knockoutsPicked = true;
        }
        else
        {
            int chosenWrong[] = new int[a];
            //if no wrong answers to punish with
            if (mobMembersLeft < a)
                markAllWrong();
            else
            {
                int i = 0;
                // At least a slots must still be 0 for this loop to finish.
                while (i < a)
                {
                    chosenWrong[i] = Math.abs(randomBelow(100));
                    boolean unique = true;
                    if (peekUsed)
                    {
                        if (peekMembers != null)
                        {
                            for (int j = 0; j < peekMembers.length; j++)
                            {
                                System.out.println("length1 " + peekMembers.length + " / " + j);
                                System.out.println("length2 " + chosenWrong.length + " / " + i);
                                // The two members showing an option are never punished.
                                if (peekMembers[j] == chosenWrong[i])
                                    unique = false;
                            }
                        }
                    }
                    if (answerStates[chosenWrong[i]] == 0)
                    {
                        //just in case it picks the same wrong example
                        for (int j = 0; j < i; j++)
                        {
                            if (chosenWrong[j] == chosenWrong[i])
                                unique = false;
                        }
                        if (unique)
                            i++;
                    }
                }
                //punish them!!
                markMobsHit(chosenWrong);
            }
        }
        knockoutsPicked = true;
    }


     private String getOptionLabel(int op)
     {
         String s = " A ";
          // Values outside 0..2 keep the " A " default.
          switch(op)
         {

             case 0: s = " A ";
                     break;

            case 1: s = " B ";
                    break;

            case 2: s = " C ";
                    break;
        }
         return s;
     }


    private void drawStyledText(String str, int left, int top, int width, int height, int lineHeight, Sprite sprite)
    {
        Graphics g = screenGraphics;
        // str must parse as an int, or parseInt throws NumberFormatException.
        String temp = "$ " + formatWithCommas(Integer.parseInt(str)); //money
        drawCentered(g, temp, left, top, width, height, lineHeight, sprite);
    }


    public final void renderMenu()
    {
        Graphics g = screenGraphics;
        int textIndex;                   //text index

        // The dialogue line is chosen once per menu entry, not once per frame.
        if (pickDecisionLine)
        {
            pickDecisionLine = false;
            dialogueIndex = randomRange(68, 70);
        }

        switch (state)
        {
            case 0:
                textIndex = 71;
                break;
            case 2:
                textIndex = dialogueIndex;
                break;
            default:
                textIndex = dialogueIndex;
                break;
        }

        // Frames 1 to 7 play the dialog opening. The first frame after that draws the full panel
        // once, and later frames redraw only the bottom strip.
        if (++decisionOpenFrame <= 7)
        {
            //if animation is happening
            drawBackgroundAt(0, 202, 240, 118);
            g.setClip(0, 0, SCREEN_W, SCREEN_H);
            hostSprite.drawFrame(g, decisionOpenFrame, 120, 200, 0, 0, 0);
            redrawDecisionPanel = true;
        }
        else
        {
            if (redrawDecisionPanel)
            {
                drawMobScene();
                drawPanel(g, 15, 10, 216, 60, 0xFFFFFF);
                String temp1[] = wrapFont.wrapText(expandString(textIndex), 206);
                drawPagedText(g, temp1, 15, 10, 206, 60, smallFont);
                hostSprite.drawFrame(g, 2, 120, 200, 0, 0, 0);
                resetAnim();
                setDrawMode(1);
                redrawDecisionPanel = false;
            }
            else
            {
                g.setClip(0, 267, 240, 53);
                mobSprite.drawFrame(g, 0, 120, 160, 0, 0, 0);
                hostSprite.drawFrame(g, 2, 120, 200, 0, 0, 0);
                g.setClip(0, 0, SCREEN_W, SCREEN_H);
            }
            drawAnim();
        }

        if (state == 0) //if updating the text
        {
            // Past frame 8 the counter steps twice per frame while in state 0.
            if (decisionOpenFrame <= 8)
            {
                System.out.println("--2--");
                drawPanel(g, 15, 10, 216, 60, 0xFFFFFF);
                String[] temp1 = wrapFont.wrapText(expandString(textIndex), 216);
                drawPagedText(g, temp1, 15, 10, 216, 60, smallFont);
            }
            else
                decisionOpenFrame++;
        }

        if (state == 0 || state == 1)
        {
            // Until animation 5 finishes, the choices and labels are not drawn. handleMenuKey
            // ignores confirm for the same reason.
            if (++decisionBarFrame < barSprite.frameCount(5))
            {
                barSprite.drawFrame(g, 5, decisionBarFrame, 120, 264 + 9, 0, 0, 0);
                return;
            }
            if (state == 0)
                drawAnimation(g, barSprite, 1, screenState, 120, 264 + 9, 0, 0, 0, true);
            else
                barSprite.drawFrame(g, 34, 120, 264 + 9, 0, 0, 0);

            drawBottomLabels(127, 177);
            // continueChoice 1 and 2 swap the highlight frames and fonts between the two choices and move
            // the cursor to match.
            if (continueChoice == 1)
            {
                //draw the text
                barSprite.drawFrame(g, 54, 124, 264 + 13, 0, 0, 0);
                barSprite.drawFrame(g, 57, 5, 264 + 13, 0, 0, 0);//blank

                if (state == 1)
                {
                    if (!animFinished)
                        drawAnimation(g, barSprite, 8, screenState, 125, 264 + 14, 0, 0, 0, false);
                    else
                        setState(14);
                }
                //draw price label
                //draw the price value
                drawCentered(g, expandString(132), 134, 279, 80, 19, 14, highlightFont);
                drawStyledText(winnings + "", 15, 279, 80, 19, 14, digitFont);
                drawCursor(214);
            }
            if (continueChoice == 2)
            {
                //draw the text
                barSprite.drawFrame(g, 57, 124, 264 + 13, 0, 0, 0);
                barSprite.drawFrame(g, 54, 5, 264 + 13, 0, 0, 0);//blank

                if (state == 1)
                {
                    if (!animFinished)
                        drawAnimation(g, barSprite, 8, screenState, 6, 264 + 14, 0, 0, 0, false);
                    else
                        setState(14);
                }
                //draw price label
                //draw the price value
                drawCentered(g, expandString(132), 134, 279, 80, 19, 14, digitFont);
                drawStyledText(winnings + "", 15, 279, 80, 19, 14, highlightFont);

                drawCursor(95);
            }
        }
   }


    private void drawCursor(int x)
    {
        Graphics g = screenGraphics;
        barSprite.drawFrame(g, 105 + decisionCursorFrame, x, 264 + 27, 0, 0, 0);
        // decisionCursorFrame cycles 0, 1, 2, so frames 105 to 107 loop.
        decisionCursorFrame++;
        if (decisionCursorFrame >= 3)
            decisionCursorFrame = 0;
    }


    private void handleMenuKey()
    {
        // Any key in state 2 returns to the choice state 0.
        if (state == 2 && keyCode != -1)
            state = 0;

        if (state == 0 && keyCode != -1)
        {

            switch (keyCode)
            {
                case 5:
                case 7:
                case 15:
                case 16: //toggle between the two choices
                    // There are only two choices, so toggling always lands on 1 or 2.
                    if (continueChoice == 1)
                    {
                        continueChoice = 2;
                    }
                    else
                    {
                        continueChoice = 1;
                    }
                    redrawDecisionPanel = true;
                    break;

                case 6:
                case 17:
                case 19:
                    if (decisionBarFrame >= barSprite.frameCount(5))
                    {
                        animFinished = false;
                        state = 1;
                        startTime = System.currentTimeMillis();
                        fullRedrawPending = true;
                        messagePanelDirty = true;

                        // The first choice uses a fixed message, 77. The second derives its message
                        // from mobMembersLeft.
                        if (continueChoice == 1)
                        {
                            messageSequence = 10;
                            messageId = 77;
                            playSoundEffect(7, 1);
                        }
                        else
                        {
                            messageSequence = 11;
                            messageId = columnOffset(mobMembersLeft, 72);
                            playSoundEffect(6, 1);
                        }
                        needsRepaint = true;
                    }
                    break;
            }
        }

        // A repaint is requested even when no key was handled.
        needsRepaint = true;
    }


  // Replaces every "##x" placeholder in the text with its current value
  public static final String expandString(int si)
    {
        String s = menuLabels[si];
        // This runs before expansion, so a "##}" in the table text is expanded as "##$".
        s = s.replace('}', '$');

        for (int i = s.indexOf("##"); i != -1; i = s.indexOf("##"))
            s = (s.substring(0, s.indexOf(placeholderFor(s,i)) ) + resolvePlaceholder(placeholderFor(s,i))) + s.substring(s.indexOf(placeholderFor(s,i)) + 3);

        return s;

    }


    public static final String placeholderFor(String s, int i)
     {
         // Every "##" must be followed by a third character, or charAt throws.
         char c = s.charAt(i + 2);
         String s1;
         switch(c)
         {
            case '#':
                s1 = "###";           // name
            break;

            case '$':
                s1 = "##$";
            break;

            case '%':
                s1 = "##%";           // chances left
            break;

            case '&':
                s1 = "##&";
            break;

            case '*':
                s1 = "##*";           // hint
            break;

            case '/':
                s1 = "##/";
            break;

            case '@':
                s1 = "##@";
            break;

            case '\u00a3':
                s1 = "##\u00a3";
            break;

            // Any other third character is treated as the name token "###".
            default:
                s1 = "###";
            break;
    }

       return s1;
}


    public static final String resolvePlaceholder(String s)
     {
         String s1 = s.trim();
         String s2 = "";
         if(s1.equals("###"))
          s2 = playerName;
         else
         if(s1.equals("##$"))
          s2 = "$" + formatWithCommas(pointsPerMob);
         else
         if(s1.equals("##%"))
          s2 = String.valueOf(mobMembersLeft);
         else
         if(s1.equals("##@"))
          s2 = "$" + formatWithCommas(winnings);
         else
         if(s1.equals("##&"))
          s2 = String.valueOf(membersAnsweredWrong);
         else
         if(s1.equals("##$"))
          s2 = "$" + formatWithCommas(pointsPerMob);
         else
            if(s1.equals("##/"))
             s2 = "$" + formatWithCommas(membersAnsweredWrong * pointsPerMob);
         else
             if(s1.equals("##*"))
             s2 = versionText;
         return s2;
     }



    private void renderCurrentMode()
    {
        Graphics g = screenGraphics;
        int i = 0; //also reset i

        switch (state)
        {

            case 0:

                if (redrawHelpList)
                {
                    drawMobScene();
                    hostSprite.drawFrame(g, 2, 120, 200, 0, 0, 0);
                    // A cursor of 3 wraps back to the first row.
                    if (helpCursor == 3)
                        helpCursor = 0;

                    openHelpCount = countOpenOptions();

                    // The rows are stacked 33 apart and the block rises as items are added. For
                    // example, 3 items start at 190 (190, 223, 256) and 1 item at 230.
                    helpListTop = 250 - 20 * openHelpCount;

                    for (int j = 0; j < openHelpCount; j++)
                    {
                        if (j == helpCursor)
                            helpButtonSprite.drawFrame(g, 1, 120, helpListTop + j * 33, 0, 0, 0);
                        else
                            helpButtonSprite.drawFrame(g, 0, 120, helpListTop + j * 33, 0, 0, 0);
                    }

                    //Money Labels
                    for (int a = 0; a < helpsUsed.length; a++)
                    {
                        // Price labels are drawn only for unsold items and are packed into
                        // consecutive rows, 12 below each button.
                        if (!helpsUsed[a])
                        {
                            drawPayLabel(g, 51 + a, helpListTop + i * 33 + 12, digitFont);
                            i++;
                        }
                    }

                    // When the cursor's item is sold, the description of the next unsold item is
                    // shown. a and q step together.
                    if (helpsUsed[helpCursor])
                    {
                        int q = helpCursor;

                        for (int a = helpCursor; a < helpsUsed.length; a++)
                        {
                            if (!helpsUsed[q])
                            {

                                drawPanel(g, 15, 10, 216, 60, 0xFFFFFF);
                                String[] temp1;
                                // Item 1 shows text 170 instead of 168 while an elimination option
                                // is active.
                                if (q == 1 && peekUsed)
                                     temp1 = wrapFont.wrapText(expandString(170), 216);
                                else 
                                    temp1 = wrapFont.wrapText(expandString(167 + q), 216);
                                drawPagedText(g, temp1, 15, 10, 216, 60, smallFont);
                                break;
                            }
                            q++;
                        }
                    }
                    else
                    {
                        drawPanel(g, 15, 10, 216, 60, 0xFFFFFF);
                        String[] temp1;
                        if (helpCursor == 1 && peekUsed)
                            temp1 = wrapFont.wrapText(expandString(170), 216);
                        else
                            temp1 = wrapFont.wrapText(expandString(167 + helpCursor), 216);
                        drawPagedText(g, temp1, 15, 10, 216, 60, smallFont);
                    }

                    resetAnim();
                    changeFlickering = false;
                    setDrawMode(1);
                    redrawHelpList = false;
                }
                drawBottomLabels(127, 177);

                // After 4 seconds without a lock, the list text cycles.
                if (System.currentTimeMillis() - pageStartTime > 4000L && !lastPageShown)
                {
                    cycleText = false;
                    drawListText();
                }

                drawAnim();
                return;

            case 1:
            {
                if (redrawHelpList)
                {
                    drawMobScene();
                    hostSprite.drawFrame(g, 2, 120, 200, 0, 0, 0);
                    for (int j = 0; j < openHelpCount; j++)
                    {
                        if (j == helpCursor)
                            helpButtonSprite.drawFrame(g, 1, 120, helpListTop + j * 33, 0, 0, 0);
                        else
                            helpButtonSprite.drawFrame(g, 0, 120, helpListTop + j * 33, 0, 0, 0);
                    }

                    for (int a = 0; a < helpsUsed.length; a++)
                    {
                        if (!helpsUsed[a])
                        {
                            drawPayLabel(g, 51 + a, helpListTop + i * 33 + 12, digitFont);
                            i++;
                        }
                    }
                }

                // While not exiting, only the selected button animates. The purchase is applied on
                // the exiting frame.
                if (!animFinished)
                {
                    drawAnimation(g, helpButtonSprite, 1, screenState, 120, helpListTop + helpCursor * 33, 0, 0, 0, false);
                    return;
                }

                for (int j = 0; j < openHelpCount; j++)
                {
                    if (j == helpCursor)
                        helpButtonSprite.drawFrame(g, 1, 120, helpListTop + j * 33, 0, 0, 0);
                    else
                        helpButtonSprite.drawFrame(g, 0, 120, helpListTop + j * 33, 0, 0, 0);
                }

                int row = 0;
                for (int a = 0; a < helpsUsed.length; a++)
                {
                    if (!helpsUsed[a])
                    {
                        drawPayLabel(g, 51 + a, helpListTop + row * 33 + 12, digitFont);
                        row++;
                    }
                }

                // Any exception here is printed and swallowed, so the button is still redrawn and
                // difficultyCursor is still reset below.
                try
                {
                    int soldBefore = 0;
                    // With all three items present, the cursor row equals the item index.
                    if (openHelpCount == 3)
                    {
                        enterState(helpCursor);
                        helpsUsed[helpCursor] = true;
                        // helpUsedLevels remembers the level at which each help was used.
                        helpUsedLevels[helpCursor] = levelIndex;
                    }
                    else if (openHelpCount == 2)
                    {
                        // map the cursor row back to the item index, skipping sold-out items
                        int k;
                        // With two items left, the cursor row is not the item index. Sold items at
                        // or before the cursor shift it right.
                        for (k = 0; k <= helpCursor; k++)
                        {
                            if (helpsUsed[k])
                                soldBefore++;
                        }
                        // After the loop k equals difficultyCursor + 1, so the index is soldBefore +
                        // difficultyCursor. For example, with item 0 sold and the cursor on row 0,
                        // soldBefore is 1 and item 1 is bought.
                        enterState(soldBefore + (k - 1));
                        helpsUsed[soldBefore + (k - 1)] = true;
                        helpUsedLevels[soldBefore + (k - 1)] = levelIndex;
                    }
                    else if (openHelpCount == 1)
                    {
                        int q;
                        // With one item left, this buys every unsold item from difficultyCursor on,
                        // which is that single remaining item.
                        for (int k = q = helpCursor; k < helpsUsed.length; k++)
                        {
                            if (!helpsUsed[q])
                            {
                                enterState(q);
                                helpsUsed[q] = true;
                                helpUsedLevels[q] = levelIndex;
                            }
                            q++;
                        }
                    }
                }
                catch (Exception ex)
                {
                    System.out.println("Ex6 " + ex);
                }

                helpButtonSprite.drawFrame(g, 11, 120, helpListTop + helpCursor * 33, 0, 0, 0);
                helpCursor = 0;
                redrawHelpList = false;
                break;
            }

            default:

                break;
   }
 }


    /*moves the list cursor up (0) or down (1) and redraws the list*/
    private void moveOption(int direction) {
        try {
            startTime = System.currentTimeMillis();
            pageTurnMs = 0;
            pageStartTime = System.currentTimeMillis();
            pageFirstLine = 0;

            switch (direction) {
                case 0:
                    // Frame 0 erases the cursor at its old row before the index changes, and frame
                    // 1 then draws it at the new row. Rows are 33 px apart from helpListTop.
                    helpButtonSprite.drawFrame(screenGraphics, 0, 120, helpListTop + helpCursor * 33, 0, 0, 0);
                    helpCursor--;
                    if (helpCursor < 0) {
                        helpCursor = countOpenOptions() - 1;
                    }
                    break;
                case 1:
                    helpButtonSprite.drawFrame(screenGraphics, 0, 120, helpListTop + helpCursor * 33, 0, 0, 0);

                    helpCursor++;
                    if (helpCursor > countOpenOptions() - 1) {
                        helpCursor = 0;
                    }
                    break;
                default:
            }
            helpButtonSprite.drawFrame(screenGraphics, 1, 120, helpListTop + helpCursor * 33, 0, 0, 0);

            // Labels are packed into rows of open options only. With helpsUsed {false, true,
            // false}, labels 51 and 53 land on rows 0 and 1, which matches the row range the
            // cursor wraps over.
            int drawY = 0;
            for (int i = 0; i < helpsUsed.length; i++) {
                if (!helpsUsed[i]) {
                    drawPayLabel(screenGraphics, 51 + i, helpListTop + drawY * 33 + 12, digitFont);
                    drawY++;
                }
            }
            drawListText();
            // The animation is reset only when switching into draw mode 1, not on every cursor
            // move.
            if (drawMode != 1) {
                resetAnim();
                idleBannerPending = false;
                drawMode = 1;
            }
        } catch (Exception ex) {
            // drawing errors are ignored
        }
    }


    private void drawListText() {
        try {
            drawPanel(screenGraphics, 15, 10, 216, 60, 0xFFFFFF);
            if (openHelpCount == 3) {
                String[] decoded_helpstring = wrapFont.wrapText(expandString(167 + helpCursor), 216);
                drawPagedText(screenGraphics, decoded_helpstring, 15, 10, 216, 60, smallFont);
            } else if (openHelpCount == 2) {
                int count = 0;
                int cursorValue = 0;
                // The loop ends with cursorValue equal to helpCursor + 1, so the text id is 167 +
                // count + helpCursor, where count is the answered entries up to and including the
                // cursor. For example, helpCursor 1 with helpsUsed {true, false} gives 167 + 1 +
                // 1 = 169.
                while (cursorValue <= helpCursor) {
                    if (helpsUsed[cursorValue]) {
                        count++;
                    }
                    cursorValue++;
                }
                String[] decoded_helpstring;
                if (count + (cursorValue - 1) == 1 && peekUsed) {
                    decoded_helpstring = wrapFont.wrapText(expandString(170), 216);
                } else {
                    decoded_helpstring = wrapFont.wrapText(expandString(167 + (count + (cursorValue - 1))), 216);
                };
                drawPagedText(screenGraphics, decoded_helpstring, 15, 10, 216, 60, smallFont);
            } else if (openHelpCount == 1) {
                int helpFetchIndex = helpCursor;
                // helpFetchIndex always equals upPayLevel. Every unanswered entry from the cursor
                // onward is drawn into the same 216x60 panel at 15,10, and entry 1 uses text 170
                // instead of 168.
                for (int upPayLevel = helpCursor; upPayLevel < helpsUsed.length; upPayLevel++) {
                    if (!helpsUsed[helpFetchIndex]) {
                        String[] decoded_helpstring;
                        if (helpFetchIndex == 1) {
                            decoded_helpstring = wrapFont.wrapText(expandString(170), 216);
                        } else {
                            decoded_helpstring = wrapFont.wrapText(expandString(167 + helpFetchIndex), 216);
                        };
                        drawPagedText(screenGraphics, decoded_helpstring, 15, 10, 216, 60, smallFont);
                    }
                    helpFetchIndex++;
                }
            }
        } catch (Exception ex) {
            // drawing errors are ignored
        }
    }


    private void handlePendingState() {
        try {
            // While itemActive, key 6 only clears it and is consumed, and every other key except
            // -1 is ignored.
            if (keyCode == 6 && itemActive) {
                itemActive = false;
                return;
            }
            if (keyCode != -1 && itemActive) return;
            // Substate 1 means a choice is already being confirmed, so further keys are dropped.
            if (state == 1) return;/*prevents more than one selection*/

            switch (keyCode) {
                case 3:
                case 13:
                    moveOption(0);
                    break;
                case 6:
                case 17:
                case 19:
                    state++;
                    playSoundEffect(14, 1);
                    break;
                case 9:
                case 14:
                    moveOption(1);
                    break;
                default:
                    break;
            }
            needsRepaint = true;
        } catch (Exception ex) {
            // input errors are ignored
        }
    }


    private void enterState(int nextState) {
        switch (nextState) {
            case 0:
                setState(32);
                updateElapsedTime();
                playSoundEffect(2, -1);
                break;
            case 1:
                startTime = System.currentTimeMillis();
                setState(33);
                listReady = true;
                state = 0;
                allRevealed = false;
                drawPending = true;
                playSoundEffect(2, -1);
                break;
            case 2:
                /*either reveal the correct option or a wrong one*/
                trustAnswerPending = true;
                int valid = 1;// A yes/no indicating the gamble
                // A mobMembersLeft of 10 or more always reveals the correct option. Below 10, an
                // allRevealed round is correct only when itemCount matches the answer index,
                // mobMembersLeft 0 to 2 is always correct, and otherwise a nonzero random value picks
                // a wrong option. Math.abs keeps a negative random result from counting as zero.
                if (mobMembersLeft < 10) { /*criteria for gambling*/
                    if (allRevealed) {
                        if (itemCount == getAnswerIndex(levelIndex)) valid = 1; else valid = 0;
                    } else if (mobMembersLeft <= 2) {
                        valid = 1;
                    } else if (Math.abs(randomBelow(2)) != 0) {
                        valid = 0;
                    }
                }
                if (valid != 0)
                    selectedIndex = getAnswerIndex(levelIndex);
                else
                    selectedIndex = (getAnswerIndex(levelIndex) + 1) % 3;
                // The revealed option is disabled so it cannot be chosen again this round.
                optionEnabled[selectedIndex] = false;/*disable option on screen*/
                answerLocked = true;
                selectionSettled = false;
                state = 3;
                startTime = System.currentTimeMillis();
                pollActive = false;
                // resumeToPause sends the result to screen 21. Otherwise screen 38 shows it, with
                // answerRecorded and slotsRedraw set so the first frame redraws fully.
                if (resumeToPause) {
                    screenState = 21;
                    drawPending = true;
                } else {
                    answerRecorded = true;
                    screenState = 38;
                    slotsRedraw = true;
                }
                needsRepaint = true;
                drawBottomLabels(127, 127);
                playSoundEffect(12, 1);
                break;
            default:
                break;
        }
        // Every transition, including an unknown one, restarts the animation from frame 0.
        animFrame = 0;
    }


    public final int countOpenOptions() {
        int totalCount = 0;
        for (int i = 0; i < helpsUsed.length; i++) {
            if (!helpsUsed[i]) {
                totalCount++;
            }
        }
        return totalCount;
    }


    public final boolean isMobFull() {
        int totalCount = 0;
        for (int i = 0; i < helpUsedLevels.length; i++) {
            if (helpUsedLevels[i] == levelIndex) {
                totalCount++;
            }
        }
        System.out.println("Substate " + state + " / " + 1);
        System.out.println("State " + screenState + " / " + 33);
        // Inside screen 33 this always reports full. Elsewhere it reports full once three or more
        // slots hold the current levelIndex.
        if (totalCount < 3 && screenState != 33) {
            return false;
        }
        return true;
    }


    public final void resetOptions() {
        // helpUsedLevels must be at least as long as helpsUsed, because both are indexed by the same
        // loop.
        for (int i = 0; i < helpsUsed.length; i++) {
            helpsUsed[i] = false;
            helpUsedLevels[i] = 0;
        }
        // The same value 3 is set when a bonus is requested from the option screen.
        helpCursor = 3;
    }


    public final void drawCurrentSubstate() {
        switch (state) {
            case 0:
                // listReady makes this screen draw once and is cleared afterwards. Setting it
                // again forces a redraw.
                if (listReady) {
                    countedHit = false;
                    drawPollIntro();
                    listReady = false;
                    drawBottomLabels(127, 124);
                    return;
                }
                break;

            case 1:
                drawQuestionScreen();
                return;
            case 2:
                System.out.println("DISPLAY MOB 1");
                if (listReady) {
                    System.out.println("About to draw poll the mob screen ");
                    handleAnswer();
                    System.out.println("Finished drawing poll the mob Screen ");
                    barSprite.drawFrame(screenGraphics, 91, 120, 270, 0, 0, 0);
                    // countedHit limits blinkCounter to one increase per visit to this screen.
                    // Substate 0 clears it again, and the counter only grows while peekUsed.
                    if (!countedHit) {
                        if (peekUsed) {
                            blinkCounter++;
                        }
                        countedHit = true;
                    }
                    String text = menuLabels[172] + " " + String.valueOf(blinkCounter);
                    int width = bodyFont.stringWidth(text);
                    // Centers on x 120, half of the 240 px screen width.
                    bodyFont.drawString(screenGraphics, text, 120 - (width >> 1), 284);
                    listReady = false;
                    drawBottomLabels(127, 124);
                }
                break;
            default:
                break;
        }
    }


    public final void drawPollIntro() {
        drawMobScene();
        drawAnim();
        drawPanel(screenGraphics, 15, 10, 216, 60, 0xFFFFFF);
        String[] decoded_helpstring = wrapFont.wrapText(expandString(171), 216);
        drawPagedText(screenGraphics, decoded_helpstring, 15, 10, 216, 60, smallFont);
    }


    private void handlePollKey() {
        // With nothing selected in substate 1, a key press only picks the first enabled option and
        // sets no repaint. The key's normal action is skipped.
        if (state == 1 && selectedIndex == -1) {
            /*select first available answer*/
            for (int i = 0; i < optionEnabled.length; i++)
                if (optionEnabled[i]) {
                    selectedIndex = i;
                    return;
                }
            return;
        }
        switch (keyCode) {
            case 3:
            case 5:
            case 13:
                if (state == 1)
                    moveSelection(0);
                break;
            case 6:
            case 17:
            case 19:
                System.out.println("soft right");
                startTime = System.currentTimeMillis();
                listReady = true;
                // Substate 0 advances to 1, substate 2 moves to screen 21 and drops back to
                // substate 1, and any other substate just advances by one.
                if (state == 0) {
                    System.out.println("poll text");
                    drawPending = true;
                    clearScreenNeeded = true;
                    state++;
                    animFinished = true;
                    updateElapsedTime();
                    break;
                }
                if (state == 2) {
                    System.out.println("poll display 1");
                    drawPending = true;
                    pollResultShown = true;
                    setState(21);
                    state = 1;
                    clearScreenNeeded = true;
                    animFinished = true;
                    updateElapsedTime();
                    break;
                }
                state++;
                System.out.println("poll display 2");
                System.out.println("Changed to next state ... ie mob display state");
                pollActive = true;
                pausedAtSeconds = timerSeconds;
                break;
            case 7:
            case 9:
            case 14:
                if (state == 1) moveSelection(1);
                break;
            case 11:
                if (state == 1) {
                    // This runs for each open option, but every pass sets the same fields. It
                    // takes effect when at least one option is open and the help is not full.
                    for (int i = 0; i < helpsUsed.length; i++) {
                        if (!helpsUsed[i] && !isMobFull()) {
                            helpMenuRequested = true;
                            redrawHelpList = true;
                            setState(31);
                            helpCursor = 3;
                            pausedAtSeconds = timerSeconds;
                            pollActive = false;
                        }
                    }
                }
                break;
            default:
                break;
        }

        needsRepaint = true;
    }


    private void drawNameEntry() {
        screenGraphics.setColor(0xFF000000);
        screenGraphics.fillRect(0, 0, SCREEN_W, SCREEN_H);
        drawLinesAt(bodyFont.wrapText(expandString(146), 150), 40, 40, 150, 35, 11, lineSpacing + 4, bodyFont, false);
        if (overlayImage != null)
            screenGraphics.drawImage(overlayImage, 60, 150, 0);
        String playerNameString;

        if (!nameInputLocked) {
            // The pending character is shown after the name except while deleting.
            playerNameString = playerName + currentChar;
        } else {
            playerNameString = playerName;
        }
        drawCentered(screenGraphics, playerNameString, 45, 150, 150, 25, 17, bodyFont);
    }


    public final void restart() {
        startGame();
        resetPayTable();
        resetOptions();
        resetRound();
    }


    public final void updateFrame() {
        // hudDirty makes the mob screen redraw once, while the background scrolls every frame.
        if (hudDirty) {
            drawMobBackground();
            drawMobsByMode(1);
            hudDirty = false;
            drawBottomLabels(127, 124);
        }
        scrollBackground();
    }


    private void finishResult() {
        if (keyCode == 6 || keyCode == 17 || keyCode == 19) {
            setState(14);
            if (mobMembersLeft == 1) {
                // Result message 89 is used only when mobMembersLeft is 1, and every other value uses
                // 87.
                messageId = 89;
            } else {
                messageId = 87;
            }
            messageSequence = 14;
            messagePanelDirty = true;
            fullRedrawPending = true;
            startTime = System.currentTimeMillis();
            // Clearing keyCode stops the same press from being handled again after the state
            // change.
            keyCode = -1;
        }
        needsRepaint = true;
    }


    /************************
     * Draws Main Menu *******
     ***********************/
    public final void drawMenuList() {
        clearScreen();
        String[] list = bodyFont.wrapText(expandString(182), 220);
        int drawX = 0;
        int drawY = 40;
        for (int row = 0; row < list.length; row++) {
            drawX = 120 - (bodyFont.stringWidth(list[row]) >> 1);
            bodyFont.drawString(screenGraphics, list[row], drawX, drawY);

            drawY += 11 + lineSpacing;
        }
        int listLength = difficultyLabelIds.length;
        for (int item = 0; item < listLength; item++) {
            String label = menuLabels[difficultyLabelIds[item]];
            drawX = 120 - (bodyFont.stringWidth(label) >> 1);
            /*if odd*/
            if ((listLength % 2) == 1) {
                drawY = 160 - ((listLength >> 1) - item) * 18 - 5;
            } else {
                drawY = 160 - ((listLength >> 1) - item) * 18 + 4;
            }
            //if select
            if (difficultyCursor == item) {
                screenGraphics.setColor(0xB40000);
                // The 90 px box from x 75 is centered on 120 and starts 4 px above the text.
                screenGraphics.drawRect(75, drawY - 4, 90, 18);
            }
            bodyFont.drawString(screenGraphics, label, drawX, drawY);
        }

        drawBottomLabels(127, 177);
    }


    public final void changeMenuSelection() {
        if (keyCode == 13 || keyCode == 3) {
            difficultyCursor--;
            if (difficultyCursor < 0) {
                difficultyCursor = difficultyLabelIds.length - 1;
            }
            needsRepaint = true;
        } else if (keyCode == 14 || keyCode == 9) {
            difficultyCursor++;
            if (difficultyCursor > difficultyLabelIds.length - 1) {
                difficultyCursor = 0;
            }
            needsRepaint = true;
        } else if (keyCode == 17 || keyCode == 6 || keyCode == 19) {
            // Entries past 2 keep the previous payTableBannerX, payTableDrawState and hardQuestionCount.
            switch (difficultyCursor) {
                case 0:
                    easyQuestionCount = 8;
                    mediumQuestionCount = 6;
                    hardQuestionCount = 4;
                    break;
                case 1:
                    easyQuestionCount = 5;
                    mediumQuestionCount = 7;
                    hardQuestionCount = 6;
                    break;
                case 2:
                    easyQuestionCount = 4;
                    mediumQuestionCount = 5;
                    hardQuestionCount = 9;
                    break;
                default:
                    break;
            }
            // The next visit to this menu starts on entry 1.
            difficultyCursor = 1;/*reset*/
            setState(13);
        }
    }


    public final void drawMobViewScreen() {
        switch (state) {
            case 1:
                drawMobScene();
                if (secondsLeft <= 5L) {
                    if (paintStep > timerBlinkFrames) {
                        // Fills a 50x50 ARGB block (2500 ints, so screenTintPixels needs at least that
                        // many) and tiles it 7x7, which covers 350x350 and so the whole 240x320
                        // screen. The last drawRGB argument turns on alpha blending, and the fill
                        // colour depends on whether paintStep beats timerBlinkFrames.
                        for (int i = 0; i < 2500; i++) {
                            screenTintPixels[i] = 2018581409;
                        }
                        for (int i = 0; i < 7; i++) {
                            for (int j = 0; j < 7; j++) {
                                drawTile(screenTintPixels, i * 50, j * 50, 50, 50);
                            }
                        }
                    } else {
                        for (int i = 0; i < 2500; i++) {
                            screenTintPixels[i] = 2023824155;
                        }
                        for (int i = 0; i < 7; i++) {
                            for (int j = 0; j < 7; j++) {
                                drawTile(screenTintPixels, i * 50, j * 50, 50, 50);
                            }
                        }
                    }
                }

                barSprite.drawFrame(screenGraphics, 73, 0, 0, 0, 0, 0);

                drawAmountText(mobMembersLeft, 1, 41, 34, 24, 12, digitFont);
                drawTimer();

                hostSprite.drawFrame(screenGraphics, 2, 120, 200, 0, 0, 0);
                screenGraphics.setColor(0);
                screenGraphics.fillRect(0, 300, 240, 20);
                if (selectedIndex != -1) {
                    optionBoxSprite.drawFrame(screenGraphics, 0, 120, 213, 0, 0, 0);
                    optionBoxSprite.drawFrame(screenGraphics, 28, 5 + selectedIndex * 78, 243, 0, 0, 0);
                }
                drawQuestion();
                for (int i = 0; i < 3; i++)
                    if (optionEnabled[i])
                        if (i == selectedIndex)
                            drawMobViewOption(i + 1, 4);
                        else
                            drawMobViewOption(i + 1, 1);

                smallFont.setStyle(1);
                /*the pay label shows only while an option is still open*/
                for (int i = 0; i < helpsUsed.length; i++) {
                    if (!helpsUsed[i]) {
                        if (!isMobFull()) {
                            drawPayLabel(screenGraphics, 148, 303, smallFont);
                        } else System.out.println("help limit reached");
                        break;
                    }
                }
                smallFont.setStyle(0);
                drawBottomLabels(127, 177);
                // A queued selection move is applied only after the full frame is drawn, and
                // pendingMoveDirection is then cleared to -1.
                if (directionPending) {
                    moveMobViewSelection(pendingMoveDirection);
                    directionPending = false;
                    pendingMoveDirection = -1;
                    return;
                }
                break;

            case 2:
                if (slotsRedraw) {
                    drawMobScene();
                    hostSprite.drawFrame(screenGraphics, 2, 120, 200, 0, 0, 0);
                    slotsRedraw = false;
                }
                if (selectedIndex != -1) {
                    // Only the lower strip from y 188 is repainted. The clip goes back to the full
                    // screen before returning, so later drawing is not cut off.
                    screenGraphics.setClip(0, 188, 240, 320 - 188);

                    if (!animFinished) {
                        hostSprite.drawFrame(screenGraphics, 2, 120, 200, 0, 0, 0);
                        screenGraphics.setClip(0, 188, 240, 320 - 188);

                        drawHeader();
                        optionBoxSprite.drawFrame(screenGraphics, 28, 5 + selectedIndex * 78, 243, 0, 0, 0);
                        drawAnimation(screenGraphics, optionBoxSprite, 0, 2, 5 + selectedIndex * 78, 243, 0, 0, 0, false);
                        drawOptionRow();
                    } else if (answerRecorded) {
                        drawHeader();
                        optionBoxSprite.drawFrame(screenGraphics, 28, 5 + selectedIndex * 78, 243, 0, 0, 0);
                        if (!selectionSettled) {
                            selectionSettled = true;
                            startTime = System.currentTimeMillis();
                        }
                        optionBoxSprite.drawFrame(screenGraphics, 16, 5 + (selectedIndex) * 78, 243, 0, 0, 0);
                        drawOptionRow();
                        answerRecorded = false;
                    }

                    screenGraphics.setClip(0, 0, SCREEN_W, SCREEN_H);
                    return;
                }
                break;

            case 3:
                if (slotsRedraw) {
                    drawMobScene();
                    hostSprite.drawFrame(screenGraphics, 2, 120, 200, 0, 0, 0);
                    slotsRedraw = false;
                }
                if (!animFinished) {
                    drawHeader();
                    drawSelector();
                    drawOptionRow();
                    drawAnimation(screenGraphics, optionBoxSprite, 1, 3, 5 + (getAnswerIndex(levelIndex)) * 78,
                            243, 0, 0, 0, false);
                    drawMobViewOption(getAnswerIndex(levelIndex) + 1, 2);

                    // The correct option is drawn in style 2, and a different pick is additionally
                    // shown in style 3.
                    if (selectedIndex != getAnswerIndex(levelIndex))
                        drawMobViewOption(selectedIndex + 1, 3);
                } else if (answerRecorded) {
                    drawHeader();
                    drawSelector();
                    drawOptionRow();

                    optionBoxSprite.drawFrame(screenGraphics, 27, 5 + (getAnswerIndex(levelIndex)) * 78, 243, 0, 0, 0);
                    drawMobViewOption(getAnswerIndex(levelIndex) + 1, 2);
                    answerRecorded = false;
                    if (selectedIndex != getAnswerIndex(levelIndex))
                        drawMobViewOption(selectedIndex + 1, 3);
                }
                drawBottomLabels(127, 177);
                break;

            default:
                break;
        }
    }


    private void drawSelector() {
        // A correct pick gets frame 1 on its own. A wrong pick gets frame 29, and the correct
        // option is then marked with frame 1.
        if (selectedIndex == getAnswerIndex(levelIndex)) {
            optionBoxSprite.drawFrame(screenGraphics, 1, 5 + selectedIndex * 78, 243, 0, 0, 0);
            return;
        }
        optionBoxSprite.drawFrame(screenGraphics, 29, 5 + selectedIndex * 78, 243, 0, 0, 0);
        optionBoxSprite.drawFrame(screenGraphics, 1, 5 + (getAnswerIndex(levelIndex)) * 78, 243, 0, 0, 0);
    }


    private void drawHeader() {
        barSprite.drawFrame(screenGraphics, 73, 0, 0, 0, 0, 0);
        drawAmountText(mobMembersLeft, 1, 41, 34, 24, 12, digitFont);
        drawTimer();
        optionBoxSprite.drawFrame(screenGraphics, 0, 120, 213, 0, 0, 0);
    }


    private void drawOptionRow() {
        drawQuestion();
        for (int i = 0; i < 3; i++)
            if (optionEnabled[i])
                if (i == selectedIndex)
                    drawMobViewOption(i + 1, 4);
                else
                    drawMobViewOption(i + 1, 1);
    }


    /*moves the selection to the previous (0) or next (1) enabled option*/
    private void moveMobViewSelection(int direction) {
        switch (direction) {
            case 0: /*up*/
                int sel = selectedIndex - 1;
                if (sel < 0) sel = 2;
                // At least one of the three options must be enabled, or this search never ends.
                // Moving up from -1 starts at 2, and moving down from -1 starts at 0.
                while (!optionEnabled[sel]) {
                    sel--;
                    if (sel < 0) sel = 2;
                }
                selectedIndex = sel;
                break;
            case 1: /*down*/
                sel = (selectedIndex + 1) % 3;/*wraps around*/
                while (!optionEnabled[sel])
                    sel = (sel + 1) % 3;
                selectedIndex = sel;
                break;
            default:
                break;
        }
        if (selectedIndex != -1) {
            optionBoxSprite.drawFrame(screenGraphics, 0, 120, 213, 0, 0, 0);
            optionBoxSprite.drawFrame(screenGraphics, 28, 5 + selectedIndex * 78, 243, 0, 0, 0);
        }
        drawQuestion();
        for (int i = 0; i < 3; i++)
            if (optionEnabled[i])
                if (i == selectedIndex)
                    drawMobViewOption(i + 1, 4);
                else
                    drawMobViewOption(i + 1, 1);
    }


    private void drawMobViewOption(int optionNumber, int mode) {
        smallFont.setStyle(mode);
        // optionNumber is 1-based, so columns start at x 2, 81 and 160, each 80 px wide.
        drawLines(screenGraphics, getOptionLines(levelIndex, optionNumber, 80), 2 + 79 * (optionNumber - 1), 251,
                80, 40, smallFont, true);
        smallFont.setStyle(0);
    }


    private void drawQuestion() {
        smallFont.setStyle(2);
        String[] helpstring;
        /*puts a space before a trailing question mark*/
        if ((helpstring = getStageText(234))[helpstring.length - 1].endsWith("?")) {
            String text = helpstring[helpstring.length - 1].substring(0, helpstring[helpstring.length - 1].length() - 1);
            helpstring[helpstring.length - 1] = text + " ?";
        }
        drawLines(screenGraphics, helpstring, 10, 208, 234,
                28, smallFont, false);
        smallFont.setStyle(0);
    }


    private void paintPhase() {
        int row;

        switch (state) {
        case 0: {
            if (gridRedraw) {
                drawMobBackground();
                for (int idx = 0; idx < answerStates.length; idx++) {
                    row = findRow(idx);
                    drawMobNormal(row, idx);
                }
                // The mob grid is redrawn only when gridRedraw is set, then the flag is cleared.
                gridRedraw = false;
                drawBottomLabels(127, 124);
            }
            // Draw/animate background
            scrollBackground();
            break;
        }
        case 1: {
            if (gridRedraw) {
                drawMobBackground();
                for (int i = 0; i < answerStates.length; i++) {
                    row = findRow(i);
                    drawMobNormal(row, i);
                }
                barSprite.drawFrame(screenGraphics, 91, 120, 270, 0, 0,
                        0);
                String str = menuLabels[152 + groupIds[currentGroup]];
                int groupLabelWidth = bodyFont.stringWidth(str);
                bodyFont.drawString(screenGraphics, str, 120 - (groupLabelWidth >> 1),
                        280);
              drawBottomLabels(127, 124);
            }
            // An empty clip hides everything until the first slot in state 4 opens a 120x52 clip
            // around itself. Later blinking slots draw only inside that area, and the full 240x320
            // clip is restored after the spotlight.
            screenGraphics.setClip(0, 0, 0, 0);
            int i = 0;
            // i counts only the state-4 slots and picks the gridFaceFrames column for this row.
            // faceFrameCounter is not reset here, so the face frame keeps cycling from one paint to the
            // next.
            for (int idx = 0; idx < answerStates.length; idx++) {
                row = findRow(idx);
                if (answerStates[idx] == 4) {
                    if (!slotClipSet) {
                        screenGraphics
                                .setClip(getMobX(idx + 1, row) - 20,
                                        mobMemberY[idx] - 4, 120, 52);
                        slotClipSet = true;
                    }
                    drawSlotFace(row, idx, i, faceFrameCounter);
                    i++;
                    faceFrameCounter++;
                } else {
                    drawMobNormal(row, idx);
                }

            }
            scrollBackground();
            drawSpotlight();
            screenGraphics.setClip(0, 0, SCREEN_W, SCREEN_H);
            slotClipSet = false;
            break;
        }
        default:
            break;
        }
    }


    private void drawSpotlight() {
        if (spotlightImage == null) {
            spotlightImage = loadImage("/spotlite.png");
        }
        updateSpotlight();
        // Anchor 3 is HCENTER|VCENTER, so these coordinates are the centre of each light.
        screenGraphics.drawImage(spotlightImage, leftLightX, leftLightY,
                3);
        screenGraphics.drawImage(spotlightImage, rightLightX, rightLightY,
                3);
    }


    /**
     * -1 means restart: the next call resets spotlightTicks, marks the state dirty and enters the swing.
     * The sweep-in runs only while spotlightMode is 0.
     */
    private void updateSpotlight() {
        if (spotlightMode == -1) {
            spotlightMode = 1;
            spotlightTicks = 0;
            spotlightReset = true;
        }
        switch (spotlightMode) {
        case 0:// in
            animateSpotlightIn();
            break;
        case 1: // swing
            animateSpotlightSwing();
            break;
        }
    }


    private void animateSpotlightIn() {
        // Animate into the area from both ends

        if (spotlightReset) {
            spotlightReset = false;
            leftLightX = 26;
            leftLightY = 59;
            rightLightX = 214;
            rightLightY = 59;
            spotStepX = leftLightX;
        } else {
            spotlightTicks++;
            // Any int modulo 1 is 0, so the sweep advances on every call.
            if (spotlightTicks % 1 == 0) {
                spotlightTicks = 0;
                spotStepX += 5;
                // spotStepX grows by 5 per frame and spotStepY scales it to the vertical range. For
                // example, spotStepX 31 gives 31*170/240 = 21, minus 12 = 9, so both lights sit at
                // y 68 while x moves to 57 and 183.
                spotStepY = spotStepX * 170 / 240 - 12;
                if (leftLightX + 20 < 234) {
                    leftLightX = 26 + spotStepX;
                    rightLightX = 214 - spotStepX;
                    if (leftLightY + 20 < 209) {
                        leftLightY = 59 + spotStepY;
                        rightLightY = 59 + spotStepY;
                    }
                } else {
                    // The test uses the position from before the move, so the sweep ends once the
                    // left light reaches x 214. Setting -1 makes updateSpotlight reset and hand
                    // over to the swing.
                    spotlightMode = -1;
                }
            }
        }
    }


    /**
     * Starting from x 100 and 140, phase 1 spreads the two lights apart by spotStepX per frame
     * until the left one would reach x 26. Phase 2 brings them back until it would pass 214.
     * spotStepX and spotStepY keep whatever values they last had. Once leftLightY reaches 189,
     * spotlightMode becomes -1 and the swing restarts from its start positions.
     */
    private void animateSpotlightSwing() {
        // Swing the spotlights inward and outward
        if (spotlightReset) {
            spotlightReset = false;
            leftLightX = 100;
            leftLightY = 59;
            rightLightX = 140;
            rightLightY = 59;
            swingDirection = 1;
        } else {
            switch (swingDirection) {
            case 1: {
                spotlightTicks = 0;
                if (leftLightX - spotStepX > 26) {
                    leftLightX = leftLightX - spotStepX;
                    rightLightX = rightLightX + spotStepX;
                    if (leftLightY + 20 < 209) {
                        leftLightY = leftLightY + spotStepY;
                        rightLightY = leftLightY;
                    } else {
                        spotlightMode = -1;
                    }
                } else {
                    swingDirection = 2;
                }
                break;
            }
            case 2: {
                spotlightTicks = 0;
                if (leftLightX + spotStepX < 214) {
                    leftLightX = leftLightX + spotStepX;
                    rightLightX = rightLightX - spotStepX;
                    if (leftLightY + 20 < 209) {
                        leftLightY = leftLightY + spotStepY;
                        rightLightY = leftLightY;
                    } else {
                        spotlightMode = -1;
                    }
                } else {
                    swingDirection = 1;
                }
                break;
            }
            }
        }
    }


    /**
     * Three layers per slot. First comes a border picked by rate (rate 1 gives frame 10, rate 5
     * gives 6). Then one of three face frames, cycling with faceCycle. Last is a two-frame
     * overlay from gridFaceFrames, chosen by faceOverlayToggle. faceOverlayToggle flips after every slot, so neighbouring
     * slots alternate.
     */
    private void drawSlotFace(int mobRow, int mobIndex, int spotIndex, int faceCycle) {
        int spriteId = getSlotFrame(mobRow);
        int blinkIndex = faceCycle % 3; // slot blinking
        mobSprite.drawFrame(screenGraphics, 10 - mobRowFrameOffset[mobRow] + 1,
                getMobX(mobIndex + 1, mobRow), mobMemberY[mobIndex], 0, 0, 0);
        mobSprite.drawFrame(screenGraphics, spriteId + blinkIndex,
                getMobX(mobIndex + 1, mobRow), mobMemberY[mobIndex], 0, 0, 0);
        mobSprite.drawFrame(screenGraphics, gridFaceFrames[currentGroup][spotIndex]
                + faceOverlayToggle, getMobX(mobIndex + 1, mobRow), mobMemberY[mobIndex], 0, 0, 0);
        faceOverlayToggle = faceOverlayToggle == 0 ? 1 : 0;
    }


    /**
     * Each rate owns three consecutive frames (167-169 for rate 1 up to 179-181 for rate 5), so
     * drawSlotFace can add 0..2. Unknown rates fall back to rate 1's frames.
     */
    private int getSlotFrame(int mobRow) {
        int spriteId;
        switch (mobRowFrameOffset[mobRow]) {
        case 1:
            spriteId = 167;
            break;
        case 2:
            spriteId = 170;
            break;
        case 3:
            spriteId = 173;
            break;
        case 4:
            spriteId = 176;
            break;
        case 5:
            spriteId = 179;
            break;
        default:
            spriteId = 167;
        }
        return spriteId;
    }


    private void onSelectAction() {
        if (keyCode == 6
                || keyCode == 17 || keyCode == 19) {
            messageSequence = 1;
            // -1 makes the next updateSpotlight restart the swing from its start positions.
            spotlightMode = -1;
            setState(14);
            messageId = 36;
            messagePanelDirty = true;
            fullRedrawPending = true;
            clearMobStates();
            playSoundEffect(1, -1);
        }
    }


    public final void drawControlsScreen() {
        if (bannerPending) {
            clearScreen();
            drawCentered(screenGraphics, expandString(15), 0, 15, 240,
                    11, 11, bodyFont);
            screenGraphics.drawImage(separatorImage, 120, 37, Graphics.HCENTER | Graphics.VCENTER);
            screenGraphics.drawImage(separatorImage, 120, 298, Graphics.HCENTER | Graphics.VCENTER);
            drawKeyLegend();
            drawLabelsRow(1, 14, textFont, 7);

            bannerPending = false;
        }
    }


    private void handleControlsKey() {
        switch (keyCode) {
        case 18:
            setState(9);
            howToPlayPage = 1;
            helpPageFirstLine = 0;
            helpPageCount = 0;
            break;
        case 19:
            howToPlayPage = 1;
            helpPageFirstLine = 0;
            helpPageCount = 0;
            setState(44);
            howToPlayPage = 1;
        }

        needsRepaint = true;
    }


    public final void drawKeyLegend() {
        String type = " ";
        // -1 is opaque white.
        screenGraphics.setColor(-1);
        smallFont.setStyle(1);
        // Buttons are drawn in the order 2, 4, 8, 6, 5. Labels 117..121 follow the digits 2, 4, 6,
        // 8, 5, hence 120 comes before 119.
        for (int i = 0; i < buttonPositions.length; i++) {
            screenGraphics.drawRect(buttonPositions[i][0],
                    buttonPositions[i][1], 21, 21);
            switch (i) {
            case 0:
                bodyFont
                        .drawString(screenGraphics,
                                "2",
                                buttonPositions[i][0] + 5 + 1,
                                buttonPositions[i][1]
                                        + 5);
                type = menuLabels[117];
                break;
            case 1:
                bodyFont
                        .drawString(screenGraphics,
                                "4",
                                buttonPositions[i][0] + 5 + 1,
                                buttonPositions[i][1]
                                        + 5);
                type = menuLabels[118];
                break;
            case 2:
                bodyFont
                        .drawString(screenGraphics,
                                "8",
                                buttonPositions[i][0] + 5 + 1,
                                buttonPositions[i][1]
                                        + 5);
                type = menuLabels[120];

                break;
            case 3:
                bodyFont
                        .drawString(screenGraphics,
                                "6",
                                buttonPositions[i][0] + 5 + 1,
                                buttonPositions[i][1]
                                        + 5);
                type = menuLabels[119];
                break;
            case 4:
                bodyFont
                        .drawString(screenGraphics,
                                "5",
                                buttonPositions[i][0] + 5 + 1,
                                buttonPositions[i][1]
                                        + 5);
                type = menuLabels[121];
                break;
            }
            // The label is centred under the 21-px box, 3 px below it.
            smallFont.drawString(screenGraphics, type, buttonPositions[i][0] + 10
                    - (smallFont.stringWidth(type) >> 1) + 2,
                    buttonPositions[i][1] + 21 + 3);
        }
        smallFont.setStyle(0);
    }


    public final void paintHowToPlay() {
        if (bannerPending) {
            drawTextPanel(0, 0, 240, 320);
            drawLabelsRow(1, 15, textFont, 7);
            bannerPending = false;
        }
    }


    public final void drawTextPanel(int panelX, int panelY, int panelWidth, int panelHeight) {
        String str = expandString(14);
        int headingWidth = bodyFont.stringWidth(str);
        // Minus binds tighter than >>, so this is panelX + (panelWidth - headingWidth) / 2, which centres the title.
        bodyFont.drawString(screenGraphics, expandString(14), panelX
                + (panelWidth - headingWidth >> 1), panelY + panelHeight / 15);
        // Text wraps at 8/9 of the panel width, 213 px for 240.
        String[] linesOfText = textFont
                .wrapText(new StringBuffer().append(
                        expandString(17))
                        .append(expandString(18)).append(
                                expandString(19))
                        .toString(), panelWidth * 8 / 9);
        // Lines that fit below the title. For a 320-high panel and lineSpacing 3: (284 - 44) / 8 =
        // 30.
        linesPerPage = (panelHeight * 8 / 9 - 44) / (5 + lineSpacing);
        // Page count, rounded up. howToPlayPage is the 1-based current page and helpPageFirstLine the index of
        // its first line.
        helpPageCount = linesOfText.length / linesPerPage;
        if (linesOfText.length % linesPerPage != 0) {
            helpPageCount++;
        }
        helpPageFirstLine = linesPerPage * (howToPlayPage - 1);
        // A single page is drawn without arrows or paging.
        if (helpPageCount == 1) {
            drawCenteredLines(linesOfText, 5, lineSpacing, textFont, false);
            return;
        }
        int arLen = linesOfText.length;

        cursorSprite.drawFrame(screenGraphics, 3, panelX
                + (panelWidth - headingWidth >> 1) - 5, panelY + panelHeight / 15, 1, 0, 0);
        cursorSprite.drawFrame(screenGraphics, 3, panelX
                + (panelWidth - headingWidth >> 1) + headingWidth + 5, panelY
                + panelHeight / 15, 0, 0, 0);// draw left, right arrow beside the title

        for (int line = 0; line < linesPerPage; line++) {
            if (helpPageFirstLine + line < arLen) {
                drawCentered(
                        screenGraphics,
                        linesOfText[helpPageFirstLine + line],
                        panelX,
                        panelY + panelHeight / 9 + 22 + (lineSpacing + 5) * line,
                        panelWidth, 5, 5, textFont);
            }
        }
    }


    private void onKeyNavigate() {
        switch (keyCode) {
        // Keys 5 and 15 step back a page, wrapping from page 1 to the last; 5 falls through to 15.
        case 5:

        case 15:
            if (howToPlayPage != 1) {
                howToPlayPage--;
            } else {
                howToPlayPage = helpPageCount;
            }
            bannerPending = true;
            needsRepaint = true;
            break;
        // Keys 7 and 16 step forward, wrapping from the last page to page 1.
        case 7:

        case 16:
            if (howToPlayPage != helpPageCount) {
                howToPlayPage++;
            } else {
                howToPlayPage = 1;
            }
            bannerPending = true;
            needsRepaint = true;
            break;
        // Leaving resets paging so the text reopens on page 1.
        case 18:
            setState(9);
            howToPlayPage = 1;
            helpPageFirstLine = 0;
            helpPageCount = 0;
            break;
        case 19:
            howToPlayPage = 1;
            helpPageFirstLine = 0;
            helpPageCount = 0;
            setState(43);
            howToPlayPage = 1;
            helpPageFirstLine = 0;
        }

        needsRepaint = true;
        // Consumes the key so the next frame does not repeat the action.
        keyCode = -1;
    }


    public final void paintScrollingCredits() {

        switch (state) {
        case 0: {
            // Redrawn only on first entry or when redrawCredits is set. The version shown comes from
            // the MIDlet-Version property.
            if (infoLines == null || redrawCredits == true) {
                try {
                    clearScreen();
                    versionText = ((MIDlet) PlayerEventHandler.instance)
                            .getAppProperty("MIDlet-Version");
                    infoLines = textFont.wrapText(expandString(20), 240);

                    drawCenteredLines(infoLines, 6, lineSpacing, textFont,
                    false);
                    drawLabelsRow(125, 127, textFont, 7);
                    drawLabelsRow(127, 124, textFont, 7);
                    redrawCredits = false;
                } catch (Exception e) {
                    System.out.println("--Err 2--- " + e);
                }
            }
            break;
        }
        default: {
            if (redrawCredits) {
                drawMobBackground();
                for (int i = 0; i < answerStates.length; i++) {
                    int row = findRow(i);
                    drawMobNormal(row, i);
                }
                redrawCredits = false;
            }
            // Check if reached end of credits

            if (265 - creditScrollY > ((creditBodyLines.length - 1) * (11 + lineSpacing))) {

                if (creditIndex < creditLines.length-1) {
                    advanceCredits();
                } else {
                    // After the last block the lists and counters are cleared so the next visit
                    // rebuilds them. Returning skips drawing for this frame.
                    helpPageFirstLine = 0;
                    setState(9);
                    creditLines = null;
                    creditBodyLines = null;
                    creditCount = 0;
                    creditIndex = 0;
                    return;
                }
            }
            // Draw title and message panel
            screenGraphics.setColor(-16777216);
            // Opaque black (0xFF000000) fills the heading and hint panel.
            screenGraphics.fillRect(0, 220, 240, 100);
            screenGraphics.drawImage(separatorImage, 120, 220, Graphics.HCENTER | Graphics.VCENTER);
            textFont.setStyle(1);
            textFont.drawTextBox(screenGraphics, currentCredit, 0, 226, 240, 75, 11, Graphics.TOP | Graphics.HCENTER);
            textFont.setStyle(0);
            screenGraphics.drawImage(separatorImage, 120, 237 + lineSpacing, Graphics.HCENTER | Graphics.VCENTER);
            // Clip and draw scrolling goal hints
            screenGraphics.setClip(0, 245, 240, 55);
            // The clip set above keeps the hints inside the band y 245..300, between the heading
            // and the bottom banner.
            creditScrollY -= 2;
            drawLinesStacked(creditBodyLines, 0, creditScrollY, 240, 75, 11, lineSpacing, textFont,
                    false);
            screenGraphics.setClip(0, 0, SCREEN_W, SCREEN_H);

            screenGraphics.drawImage(separatorImage, 120, 300, Graphics.HCENTER | Graphics.VCENTER);
            drawLabelsRow(125, 127, textFont, 7);
            // The forward label shows only while another block follows.
            if (creditIndex < creditLines.length-1) {
                drawLabelsRow(127, 124, textFont, 7);
            }

            faceOverlayToggle = faceOverlayToggle == 0 ? 1 : 0;

            try {
                for (int idx = 0; idx < answerStates.length; idx++) {
                    int row = findRow(idx);
                    if (answerStates[idx] == 4) {
                        drawSlotEmpty(row, idx);
                    } else {
                        drawMobNormal(row, idx);
                    }
                }
                slotClipSet = false;
            } catch (Exception e) {
                System.out.println("--Err --- " + e);
            }
            break;
        }
        }
    }


    private void onLeaveScreen() {
        switch (keyCode) {
        case 18:
            helpPageFirstLine = 0;
            setState(9);
            creditLines = null;
            creditBodyLines = null;
            creditCount = 0;
            creditIndex = 0;
            break;
        case 19:
            // The first press starts the credits. The window reset here applies to the following
            // block, since advanceCredits starts 20 after creditEnd.
            if (state == 0) {
                initCredits();
                creditStart = 0;
                creditEnd = 5;
                break;
            }
            advanceCredits();
            break;
        }
    }


    /**
     * Runs once, while mobFaceFrames is null. answerStates and creditFaceFrames must not be longer than
     * mobFaceFrames's 100 entries. Only columns 2..4 of faceValues and faceIndices are picked. Slots
     * before mobRowSizes[0]+mobRowSizes[1] use tier 0, slots up to the sum of the first five costs
     * use tier 1, and the rest use tier 2.
     */
    private void initSlotValues() {
        if (mobFaceFrames == null) {
            mobFaceFrames = new int[100];
            for (int idx = 0; idx < answerStates.length; idx++) {
                int index = randomRangeInclusive(2, 4);

                if (idx <= mobRowSizes[0] + mobRowSizes[1] - 1) {
                    mobFaceFrames[idx] = faceValues[0][index];
                    creditFaceFrames[idx] = faceIndices[0][index];
                } else if (idx <= mobRowSizes[0] + mobRowSizes[1] + mobRowSizes[2]
                        + mobRowSizes[3] + mobRowSizes[4] - 1) {
                    mobFaceFrames[idx] = faceValues[1][index];
                    creditFaceFrames[idx] = faceIndices[1][index];
                } else {
                    mobFaceFrames[idx] = faceValues[2][index];
                    creditFaceFrames[idx] = faceIndices[2][index];
                }

            }
        }
    }


    /**
     * creditLines is a list of blocks separated by empty lines. Each call takes the block at
     * creditIndex and makes its first line the heading (currentCredit). The rest become creditBodyLines,
     * followed by a trailing " ". creditIndex is then left on the line after the blank.
     */
    public final void initCredits() {
        if (state == 0) {
            startTime = System.currentTimeMillis();
            state++;
            needsRepaint = true;
            slotClipSet = false;

            if (creditLines == null)
                creditLines = textFont.wrapText(
                        new StringBuffer().append(
                                expandString(21)).append(
                                expandString(22)).append(
                                expandString(23)).append(
                                expandString(24)).toString(), 240);
            creditScrollY = 300;
        }
        try {

            // Counts the block's lines by finding the next empty line. Every block, including the
            // last, has to end with an empty line for this loop and the copy below to stay inside
            // the array.
            int temp1 = creditIndex;
            int noOfLines = 1;
            for (int idx = 0; idx < creditLines.length; idx++) {
                if (creditLines[temp1 + 1].length() == 0) {
                    noOfLines = idx + 1;
                    creditBodyLines = new String[noOfLines];
                    break;
                }
                temp1++;
            }

            int index1 = 0;
            while (creditIndex < creditLines.length) {
                creditBodyLines[index1] = creditLines[creditIndex];
                if (creditLines[creditIndex + 1].length() == 0) {
                    // Skips the block's last line and the blank after it.
                    creditIndex += 2;
                    break;
                }
                index1++;
                creditIndex++;
            }

            currentCredit = creditBodyLines[0];
            for (int i = 0; i < creditBodyLines.length - 1; i++) {
                creditBodyLines[i] = creditBodyLines[i + 1];
            }
            creditBodyLines[creditBodyLines.length - 1] = " ";
        } catch (Exception e) {
            System.out.println("Err in initCreditsVal : " + e);
        }

        // One slot per hint line. The block needs at least one line after its heading, since
        // indices[0] is always written.
        creditCount = creditBodyLines.length - 1;
        drawMobBackground();
        clearMobStates();
        int[] indices = new int[creditCount];

        if (creditIndex >= creditLines.length-1) {
            System.out.println("-----Credits Set Last---");
            creditStart = 0;
            creditEnd = 5;
        }
        // The bound grows by 2 per line below, so a block that would pass the last slot starts
        // over at 0..5.
        if (creditEnd + 2 * (creditCount - 1) >= answerStates.length) {
            creditStart = 0;
            creditEnd = 5;
        }
        // Slot indices strictly increase. The first lies in creditStart..creditEnd, and each later
        // one comes after its predecessor while the upper bound grows by 2, e.g. 0..5, then up to
        // 7, then up to 9. All must stay below answerStates.length.
        indices[0] = randomRangeInclusive(creditStart, creditEnd);
        for (int i = 1; i < indices.length; i++) {
            try {
                creditEnd += 2;
                indices[i] = randomRangeInclusive(indices[i - 1] + 1, creditEnd);
            } catch (Exception e) {
                System.out.println("--Err 1--- " + (indices[i - 1] + 1) + "----" + (creditEnd + 2));
            }
        }
        for (int i = 0; i < indices.length; i++) {
            // State 4 makes paintScrollingCredits draw the slot as a numbered empty frame.
            answerStates[indices[i]] = 4;
        }

        for (int idx = 0; idx < answerStates.length; idx++) {
            int row = findRow(idx);
            drawMobNormal(row, idx);
        }

    }


    public final void advanceCredits() {
        if (creditIndex < creditLines.length-1) {
            startTime = System.currentTimeMillis();
            needsRepaint = true;
            slotClipSet = false;
            // The next block's slots start 20 past the last upper bound, e.g. an end of 9 gives
            // 29..34. Past 100 the window wraps to 0..5.
            creditStart = creditEnd + 20;
            creditEnd = creditStart + 5;
            if (creditEnd > 100) {
                creditStart = 0;
                creditEnd = 5;
            }
            creditScrollY = 300;
            initCredits();
        }
    }


    private void drawSlotEmpty(int mobRow, int mobIndex) {
        // Drawing empty frame with numbers
        mobSprite.drawFrame(screenGraphics, 10 - mobRowFrameOffset[mobRow] + 1,
                getMobX(mobIndex + 1, mobRow), mobMemberY[mobIndex], 0, 0, 0);
        // creditFaceFrames holds faceIndices entries, and adding faceOverlayToggle switches to the frame just after
        // each one.
        mobSprite.drawFrame(screenGraphics, creditFaceFrames[mobIndex] + faceOverlayToggle,
                getMobX(mobIndex + 1, mobRow), mobMemberY[mobIndex], 0, 0, 0);

    }


    public final void paintGame() {
        if (mobRedrawPending) {
            drawMobScene();
            mobRedrawPending = false;
            messagePanelDirty = true;
        } else {
            if ((drawMode & 2) != 0) {
                drawMobSceneAt(49 + payTableBannerX,
                        74, 240, 320);
                            }
        }
        if (messageSequence == 15 && mobMembersLeft == 0) {
            if (logoSprite != null) {
                drawMobScene();

                initStars(starCount);
                drawStars();// Show stars

                hostSprite.drawFrame(screenGraphics, 2, 120, 200, 0,
                        0, 0);
                // Draw dialog if not started
                if (!fullRedrawPending) {
                    drawPanel(screenGraphics, boxX, boxY, boxWidth, boxHeight,
                            16777215);
                    drawPagedText(screenGraphics, dialogLines, boxX, boxY, boxWidth, boxHeight,
                            smallFont);
                }
            }
        }
        drawAnim();
        // Draw animation
        if (messageSequence == 15 && mobMembersLeft == 0) {
            if (logoSprite != null) {
                drawAnimation(screenGraphics, logoSprite, 0, screenState, 120,
                        260, 0, 0, 0, true);
            }
        }

        if (messageSequence != 9) {
            if (messagePanelDirty) {
                drawBottomLabels(127, 124);
                paintTransition();
            } else
                drawBottomLabels(127, 124);
        } else {
            drawBottomLabels(127, 124);
        }
        needsRepaint = true;
        // With no hint showing and no answer given, the transition panel is requested again for
        // the next frame.
        if (!pageTurnDone &&!lastPageShown) {
            messagePanelDirty = true;
        }
    }

    public final void paintTransition() {
        // messagePanelDirty is a one-shot redraw request. The message text is loaded only once per
        // fullRedrawPending.
        if (messagePanelDirty) {
            if (fullRedrawPending) {
                showHint(messageId, 216, -1);
                fullRedrawPending = false;
            }
            drawPanel(screenGraphics, boxX, boxY, boxWidth, boxHeight,
                    16777215);
            drawPagedText(screenGraphics, dialogLines, boxX, boxY, boxWidth, boxHeight,
                    smallFont);
            messagePanelDirty = false;
        }
        checkIdleTimeout();
    }

    /**
     * After 4 s an unanswered question restarts the timer and clears the hint flag, while an
     * answered one moves on. messageSequence 8 never advances here.
     */
    public final void checkIdleTimeout() {
        if (System.currentTimeMillis() - startTime > 4000L) {
            if (messageSequence != 8) {
                if (!lastPageShown) {
                    startTime = System.currentTimeMillis();
                    pageTurnDone = false;
                    return;
                }
                advanceStage();
            }
        }
    }

    public final void checkWaitTimeout() {
        // In messageSequence 9 every key goes to onFireAction. Elsewhere keys 6, 17 and 19 confirm, and
        // they advance only once an answer is submitted and bit 2 of drawMode is clear.
        if (messageSequence != 9) {
            if (keyCode == 6 || keyCode == 17 || keyCode == 19) {
                if (!lastPageShown) {
                    pageTurnDone = false;
                } else if ((drawMode & 2) == 0) {
                    advanceStage();
                }
            }
        } else {
            onFireAction();
        }
    }

    /**
     * Direction keys 5, 15, 7 and 16 all fall through to the same toggle, which switches continueChoice
     * between options 1 and 2.
     */
    public final void onFireAction() {

        switch (keyCode) {
        case 5:
        case 15:

        case 7:
        case 16:
            if (continueChoice == 1) {
                continueChoice = 2;
            }
            else {
                continueChoice = 1;
            }
            needsRepaint = true;
            break;
        case 6:
        case 17:
            setState(14);
            startTime = System.currentTimeMillis();
            fullRedrawPending = true;
            messagePanelDirty = true;
            // Option 1 gives messageSequence 10 and message 77. Option 2 gives messageSequence 11 and
            // returns continueChoice to 1 for the next time.
            if (continueChoice == 1) {
                messageSequence = 10;
                messageId = 77;
            }
            else {
                messageSequence = 11;
                messageId = columnOffset(mobMembersLeft, 72);
                continueChoice = 1;
            }
            needsRepaint = true;
            break;
        }
    }


    /**
     * Moves the intro and question sequence on by one step. messageId always advances, and
     * messageSequence decides what that step does. Every path ends by restarting startTime and
     * requesting a repaint.
     */
    public final void advanceStage()
    {
        messageId++;
        fullRedrawPending = true;
        messagePanelDirty = true;
        // Any mode other than the plain spark loop is reset, so the spark animation restarts at
        // frame 0 with a fresh loop count on this step.
        if (drawMode != 1) {
            resetAnim();
            drawMode = 1;
        }
        switch (messageSequence) {
        case 0:
            // Phases past 34 are clamped to 35, which hands over to type 1.
            if (messageId > 34) {
                messageId = 35;
                messageSequence = 1;
            }
            break;

        case 1:
            // Phase 36 enters state 41 with the first row highlighted. Every slot listed in
            // grid[0] is set to state 4.
            if (messageId == 36) {
                setState(41);
                hintAlert = false;
                gridRedraw = true;
                currentGroup = 0;
                faceFrameCounter = 0;

                for (int idx = 0; idx < grid[currentGroup].length; idx++) {
                    answerStates[grid[currentGroup][idx]] = 4;
                }
                playSoundEffect(15, 1);
            }
            if (messageId > 37) {
                // levelMessageIds is indexed with levelIndex - 1, so levelIndex must be at least 1
                // here. On the last level the step goes straight to the result phases instead.
                if (levelIndex < levelMessageIds.length - 1) {
                    messageId = levelMessageIds[levelIndex - 1];
                    messageSequence = 2;
                } else {
                    payTier = computePayTableSelection();
                    // Result messages count down from 57. For example, payTier 2 gives messageId 55.
                    messageId = 57 - payTier;
                    messageSequence = 3;
                }
            }
            break;

        case 2:
            payTier = computePayTableSelection();
            messageId = 57 - payTier;
            messageSequence = 3;
            break;

        case 3:
            setState(19);
            stageStep = 3;
            stageTimer = 0;
            break;

        case 4:
            messageSequence = 5;
            // Level 1 always gets message 62, and later levels pick 62 or 63.
            if (levelIndex == 1) {
                messageId = 62;
            } else {
                messageId = randomRangeInclusive(62, 63);
            }
            break;
        case 5:
            drawPending = true;
            optionsShuffled = false;
            bonusDrawn = false;
            secondsLeft = 25L;
            readyTime = 0L;
            timeAddedPending = false;
            hintEnabled = false;
            timeoutShown = false;
            setState(21);
            playSoundEffect(2, -1);
            break;

        case 6:
            setState(23);
            break;

        case 7:
            messageSequence = 8;
            messageId = 71;
            break;

        case 8:
            messageSequence = 9;
            break;

        case 10:
            if (messageId > 78) {
                playSoundEffect(1, -1);
                if (levelIndex < levelMessageIds.length - 1) {
                    messageId = levelMessageIds[levelIndex - 1];
                    messageSequence = 2;
                } else {
                    payTier = computePayTableSelection();
                    messageId = 57 - payTier;
                    messageSequence = 3;
                }
            }
            break;

        case 11:
            showScoresNext = true;
            messageSequence = 15;
            // With no crowd left, message 94 follows and its sound plays here. Otherwise message 91
            // follows.
            if (mobMembersLeft == 0) {
                messageId = 94;
                playSoundEffect(4, 1);
            } else {
                messageId = 91;
            }
            break;

        case 12:
            messageSequence = 13;
            messageId = randomRange(84, 86);
            break;

        case 13:
            System.out.println("isGenerated : " + knockoutsPicked);
            // The selection is generated only once, and later passes reuse it.
            if (!knockoutsPicked) {
                punishWrongAnswers();
            }
            resetRound2();
            hudDirty = true;
            setState(27);
            break;

        case 14:
            messageSequence = 15;
            if (mobMembersLeft == 0) {
                messageId = 94;
                showScoresNext = true;
            } else {
                messageId = 91;
            }
            break;

        case 15:
            // After the second half, this opens the score screen (state 46) with a fresh scoring
            // pass pending. Otherwise it returns to state 9.
            if (showScoresNext) {
                setState(46);
                redrawScores = true;
                scoresPending = true;
                showScoresNext = false;
                resetPlaybackNow();

            } else {
                resetPlaybackNow();
                setState(9);
                playSoundEffect(3, 1);
            }
            break;
        default:
            break;
        }

        // This is reset after every branch so that timing for the new phase starts from this step.
        startTime = System.currentTimeMillis();
        needsRepaint = true;
    }


    private void showHint(int textId, int width, int extra)
    {
        dialogLines = null;
        pageFirstLine = 0;
        pageStartTime = System.currentTimeMillis();
        dialogLines = wrapFont.wrapText(expandString(textId), messageSequence == 14 ? width + 0 : width);
        // The box is always sized for 4 lines, however many lines wrapText returned.
        pageLines = 4;
        // Box height grows with lineSpacing. With pageLines 4 and lineSpacing 2 it is 4 * 9 + 6 =
        // 42, which puts boxY at 70 - 42 - 1 - 2 = 25.
        int boxHeight = pageLines * (7 + lineSpacing) + 3 * lineSpacing;
        // Centred on the 240-pixel screen width, so width 200 gives boxX = 20.
        boxX = 120 - (width >> 1);
        boxY = 70 - boxHeight - 1 - lineSpacing - 0;
        boxWidth = width;
        GameCanvas.boxHeight = boxHeight;
    }


    /**
     * Adds 0 to 4 by 20-wide bands of row: 81–100 adds 0, 61–80 adds 1, 41–60 adds 2, and 21–40
     * adds 3. Anything at or below 20, or above 100, adds 4. For example, row 55 gives
     * columnToCompute + 2.
     */
    private int columnOffset(int row, int columnToCompute)
    {
        if (row > 80 && row <= 100) {
            return columnToCompute + 0;
        }
        if (row > 60 && row <= 80) {
            return columnToCompute + 1;
        }
        if (row > 40 && row <= 60) {
            return columnToCompute + 2;
        }
        if (row > 20 && row <= 40) {
            return columnToCompute + 3;
        }
        return columnToCompute + 4;
    }


    public final void resetAnim()
    {
        animFrame = 0;
        sparkLoops = 0;
    }


    public final void setDrawMode(int mode)
    {
        drawMode = mode;
    }


    /**
     * drawMode is a bit set, where bit 2 draws the fire sequence and bit 1 draws the spark loop.
     * Fire is drawn first, so sparks land on top of it.
     */
    public final void drawAnim()
    {
        Graphics graphics = screenGraphics;
        if ((drawMode & 2) != 0) {
            hostSprite.drawFrame(graphics, fireFrames[animFrame][0], 120, 200, 0, 0, 0);
            stepFireAnim();
            messagePanelDirty = true;
        } else if (idleBannerPending) {
            hostSprite.drawFrame(graphics, 2, 120, 200, 0, 0, 0);
            idleBannerPending = false;
        }

        if ((drawMode & 1) != 0) {
            hostSprite.drawFrame(graphics, sparkFrames[animFrame][0], 120, 200, 0, 0, 0);
            stepSparkAnim();
        }
    }


    public final void stepFireAnim()
    {
        // A frame advances once the pre-increment count exceeds its duration, so a duration d
        // holds the frame for d + 2 calls. For example, a duration of 1 gives 3 calls. frameTicks
        // is shared with the spark loop.
        if (frameTicks++ > fireFrames[animFrame][1]) {
            animFrame++;
            // once the fire sequence has played, switch to the spark loop
            if (animFrame > fireFrames.length - 1) {
                sparkLoops = 0;
                drawMode = 1;
                animFrame = 0;
                mobRedrawPending = true;
            }
            frameTicks = 0;
        }
        needsRepaint = true;
    }


    public final void stepSparkAnim()
    {
        // The spark sequence repeats 2 * pageLines times, which is 8 with pageLines 4. After that,
        // mode 4 clears both bits, so drawAnim draws nothing.
        if (sparkLoops < 2 * pageLines) {
            if (frameTicks++ > sparkFrames[animFrame][1]) {
                animFrame++;
                frameTicks = 0;
            }
            // This check sits outside the tick test, so a wrap is caught even on a call that did
            // not advance the frame.
            if (animFrame > sparkFrames.length - 1) {
                sparkLoops++;
                animFrame = 0;
            }
        } else {
            drawMode = 4;
        }
        needsRepaint = true;
    }


    public final void drawMobScene()
    {
        drawMobBackground();
        for (int idx = 0; idx < answerStates.length; idx++) {
            int yToDraw = findRow(idx);
            // Slots in state 1 use the large drawing, and every other state uses the normal one.
            if (answerStates[idx] == 1) {
                drawMobLarge(yToDraw, idx);
            } else {
                drawMobNormal(yToDraw, idx);
            }
        }
    }


    public final void drawMobSceneAt(int clipX, int clipY, int clipW, int clipH)
    {
        Graphics graphics = screenGraphics;
        drawBackgroundAt(clipX, clipY, clipW, clipH);
        for (int idx = 0; idx < answerStates.length; idx++) {
            int yToDraw = findRow(idx);
            if (answerStates[idx] == 1) {
                drawMobLarge(yToDraw, idx);
            } else {
                drawMobNormal(yToDraw, idx);
            }
        }
        // Restores the full 240 x 320 clip so later drawing is not limited to an earlier clip.
        graphics.setClip(0, 0, SCREEN_W, SCREEN_H);
    }


    private void drawMenu()
    {
        Graphics graphics = screenGraphics;
        cursorSprite.drawFrame(graphics, 0, 120, 160, 0, 0, 3);
        graphics.setColor(0);
        graphics.fillRect(0, 300, 240, 20);
        switch (state) {
        case 0: {
            int offset = 0;
            int count = pauseMenuItems.length;
            for (int idx = 0; idx < count; idx++) {
                String label = menuLabels[pauseMenuItems[idx]];
                if (pauseMenuItems[idx] == 4) {
                    // The sound item carries its on/off text, which is appended before the label
                    // is measured so that the cursor marks fit the full label.
                    label = label + " " + (soundEnabled ? expandString(10) : expandString(11));
                }
                int labelWidth = bodyFont.stringWidth(label);
                int labelX = 120 - (labelWidth >> 1);
                int spare = 0;
                int labelY;
                // items are centred vertically around the middle of the screen
                if (count % 2 == 1) {
                    // Rows are 18 pixels apart. With 5 items, item 0 sits at 160 - 2 * 18 - 5 =
                    // 119 and item 2 at 155. With 4 items, item 0 sits at 128.
                    labelY = 160 - ((count >> 1) - idx) * 18 - 5;
                } else {
                    labelY = 160 - ((count >> 1) - idx) * 18 + 4;
                }
                if (pauseMenuCursor == idx) {
                    // The two cursor marks sit at the left and right ends of the selected label.
                    cursorSprite.drawFrame(graphics, 5, 120 - (labelWidth >> 1), labelY + 5, 0, 0, 10);
                    cursorSprite.drawFrame(graphics, 6, 120 + (labelWidth >> 1), labelY + 5, 0, 0, 6);
                }
                bodyFont.drawString(graphics, label, labelX, labelY);
            }
            drawBottomLabels(127, 177);
            return;
        }
        case 1:
            drawCentered(graphics, expandString(15), 0, 73, 240, 11, 11, bodyFont);
            drawKeyLegend();
            drawBottomLabels(178, 14);
            return;
        case 2:
            drawTextPanel(23, 63, 194, 194);
            drawLabelsRow(178, 15, textFont, 7);
            return;
        case 3:
            drawCenteredLines(smallFont.wrapText(expandString(109), 240), 6, lineSpacing, bodyFont, false);
            drawBottomLabels(130, 129);
            break;
        case 4:
            drawCenteredLines(smallFont.wrapText(expandString(107), 240), 6, lineSpacing, bodyFont, false);
            drawBottomLabels(130, 129);
            return;
        default:
            break;
        }
    }


    private void handleInput()
    {
        switch (state) {
        case 0:
            // Keys 13 and 3 move up, and keys 14 and 9 move down, both wrapping around the item
            // list. Keys 17, 6 and 19 select the item.
            if (keyCode != 13 && keyCode != 3) {
                if (keyCode != 14 && keyCode != 9) {
                    if (keyCode != 17 && keyCode != 6 && keyCode != 19) {
                        break;
                    }
                    selectMenuItem(pauseMenuCursor);
                    break;
                }
                pauseMenuCursor++;
                if (pauseMenuCursor > pauseMenuItems.length - 1) {
                    pauseMenuCursor = 0;
                }
                needsRepaint = true;
                break;
            }
            pauseMenuCursor--;
            if (pauseMenuCursor < 0) {
                pauseMenuCursor = pauseMenuItems.length - 1;
            }
            needsRepaint = true;
            break;
        case 1:
            if (keyCode == 18) {
                state = 0;
                menuScroll = 0;
                needsRepaint = true;
                break;
            }
            if (keyCode == 19) {
                state = 2;
                needsRepaint = true;
            }
            break;
        case 2:
            if (keyCode == 18) {
                howToPlayPage = 1;
                menuScroll = 0;
                state = 0;
                needsRepaint = true;
                break;
            }
            if (keyCode == 19) {
                howToPlayPage = 1;
                state = 1;
                needsRepaint = true;
                break;
            }
            // Keys 7 and 16 turn to the next page, and keys 5 and 15 turn to the previous one.
            // Both wrap between 1 and helpPageCount.
            if (keyCode != 7 && keyCode != 16) {
                if (keyCode != 5 && keyCode != 15) {
                    break;
                }
                if (howToPlayPage != 1) {
                    howToPlayPage--;
                } else {
                    howToPlayPage = helpPageCount;
                }
                needsRepaint = true;
                break;
            }
            if (howToPlayPage != helpPageCount) {
                howToPlayPage++;
            } else {
                howToPlayPage = 1;
            }
            needsRepaint = true;
            break;
        case 3:
            if (keyCode == 19) {
                // Leaving from the score screen closes its store before the return to state 9.
                if (pausedScreen == 46) {
                    clearEntryArrays();
                }
                resetPlaybackNow();
                setState(9);
                playSoundEffect(3, 1);
                pauseMenuCursor = 0;
                needsRepaint = true;
                break;
            }
            if (keyCode == 18) {
                state = 0;
                needsRepaint = true;
            }
            break;
        case 4:
            if (keyCode == 18) {
                state = 0;
                needsRepaint = true;
                break;
            }
            if (keyCode == 19) {
                // The name record is written only when the store is available. Exit is requested
                // either way.
                if (flagsLoaded) {
                    saveFlags();
                    saveEntry(4, 4);
                }
                exitRequested = true;
                needsRepaint = true;
            }
            break;
        default:
            break;
        }
        // The key is consumed so it is handled only once.
        keyCode = -1;
    }


    private void selectMenuItem(int index)
    {
        switch (pauseMenuItems[index]) {
        case 4:
            soundEnabled = !soundEnabled;
            if (soundEnabled) {
                playSoundEffect(9, 1);
            } else {
                resetPlaybackNow();
            }
            needsRepaint = true;
            return;
        case 9:
            state = 4;
            needsRepaint = true;
            break;
        case 101:
            // Resuming restores the state and sub-state saved on entry. startTime is restarted so
            // the resumed phase times from now.
            screenState = pausedScreen;
            state = lastSubState;
            startTime = System.currentTimeMillis();
            needsRepaint = true;
            drawBottomLabels(127, 127);
            restoreScreen();
            if (interruptedSound != -1) {
                // Tracks 1 and 2 are restarted with -1, the same argument used where they are
                // first played, and other tracks with 1. Clearing interruptedSound keeps the track
                // from starting again on the next resume.
                if (interruptedSound != 1 && interruptedSound != 2) {
                    playSoundEffect(interruptedSound, 1);
                } else {
                    playSoundEffect(interruptedSound, -1);
                }
                interruptedSound = -1;
                return;
            }
            break;
        case 102:
            state = 1;
            needsRepaint = true;
            return;
        case 104:
            keyCode = -1;
            state = 3;
            needsRepaint = true;
            interruptedSound = -1;
            return;
        default:
            break;
        }
    }


    // Marks every part of the game screen for redrawing after leaving the menu.
    private void restoreScreen()
    {
        needsClear = true;
        drawPending = true;
        hudVisible = true;
        redrawHelpList = true;
        answerRecorded = true;
        slotsRedraw = true;
        // A negative payTableDrawState makes the pay table's next pass redraw it whole.
        payTableDrawState = -1;
        gridRedraw = true;
        redrawDecisionPanel = true;
        resultRedraw = true;
        listReady = true;
        hudDirty = true;
        clearScreenNeeded = true;
        idleBannerPending = true;
        redrawScores = true;
        mobRedrawPending = true;
        bonusReady = false;
        bannerPending = true;
        spotlightReset = true;
        cashOutDirty = true;
        if (screenState == 10 || screenState == 9) {
            fullRedrawPending = true;
        }
        // && binds tighter than ||. States 21, 38 and 32 always resume, while state 33 resumes
        // only in sub-state 1.
        if (screenState == 21 || screenState == 38 || screenState == 32 || screenState == 33 && state == 1) {
            updateElapsedTime();
        }
    }


    private void drawHighScores()
    {
        Graphics graphics = screenGraphics;
        switch (state) {
        // Sub-state 3 is the clear-scores confirmation, drawn over the table.
        case 3:
            graphics.setColor(-16777216);
            graphics.fillRect(23, 63, 194, 194);
            graphics.setColor(-1);
            graphics.drawRect(23, 63, 194, 194);
            graphics.setColor(-16777216);
            graphics.fillRect(0, 300, 240, 20);
            drawCenteredLines(wrapFont.wrapText(expandString(180), 240), 6, lineSpacing, bodyFont, false);
            drawBottomLabels(130, 129);
            return;
        default:
            // On the first draw after entering, a pending name is saved only if it is non-empty. A
            // finished game then records its result, while plain viewing only sorts the loaded
            // tables.
            if (scoresPending) {
                if (saveNamePending) {
                    saveNamePending = false;
                    saveFlags();
                    if (playerName.length() > 0) {
                        saveEntry(4, 4);
                    }
                }
                graphics.drawImage(splashImage, SCREEN_HW, SCREEN_HH, Graphics.HCENTER | Graphics.VCENTER);
                if (!viewingScores) {
                    recordScores();
                } else {
                    sortScores(scoreAmounts, scoreNames, scoreRecordIds);
                    sortScores(levelValues, levelNames, levelRecordIds);
                    sortScores(mobValues, mobNames, mobRecordIds);
                }
                scoresPending = false;
            }
            if (redrawScores) {
                graphics.drawImage(splashImage, SCREEN_HW, SCREEN_HH, Graphics.HCENTER | Graphics.VCENTER);
                bodyFont.setStyle(1);
                drawCentered(graphics, expandString(173), 0, 0, 240, 40, textLineHeight, bodyFont);
                bodyFont.setStyle(0);
                cursorSprite.drawFrame(graphics, 2, 120, 157, 0, 0, 0);
                int spareX = 0;
                int spareY = 0;
                rowHeight = 20;
                columnX = 23;
                columnY = 40;
            }
            // With columnY 40 and columnX 23 this gives listY 77 and nameX 43.
            listY = columnY + 14 + 8 + 15;
            nameX = columnX + 20;
            switch (state) {
            case 0:
                if (redrawScores) {
                    drawScoreTable(174, scoreRecordIds, scoreNames, scoreAmounts);
                    redrawScores = false;
                    drawBottomLabels(1, 179);
                    return;
                }
                break;
            case 1:
                if (redrawScores) {
                    drawScoreTable(175, levelRecordIds, levelNames, levelValues);
                    redrawScores = false;
                    drawBottomLabels(1, 179);
                    return;
                }
                break;
            case 2:
                if (redrawScores) {
                    drawScoreTable(176, mobRecordIds, mobNames, mobValues);
                    redrawScores = false;
                    drawBottomLabels(1, 179);
                }
                break;
            default:
                break;
            }
            return;
        }
    }


    private void drawScoreTable(int titleId, int[] ids, String[] names, int[] values)
    {
        Graphics graphics = screenGraphics;
        emphasisFont.setStyle(1);
        String title = expandString(titleId);
        int titleWidth = emphasisFont.stringWidth(title);
        // Subtraction binds before the shift, so this is (240 - titleWidth) / 2. For example, a
        // width of 100 gives x 70.
        emphasisFont.drawString(graphics, title, 240 - titleWidth >> 1, columnY + 14);
        emphasisFont.setStyle(0);
        // The two title marks are mirrored, at x 44 and x 196 for columnX 23.
        cursorSprite.drawFrame(graphics, 3, columnX + 21, columnY + 10, 1, 0, 0);
        cursorSprite.drawFrame(graphics, 3, 240 - columnX - 21, columnY + 10, 0, 0, 0);
        String suffix = "";
        if (state == 0) {
            suffix = " $";
        }
        int row = 0;
        for (int idx = 0; idx < names.length; idx++) {
            // empty entries carry the id -1 and are skipped
            if (ids[idx] != -1) {
                smallFont.setStyle(1);
                // Rank numbers count only drawn rows, so the skipped empty entries leave no gaps
                // in the numbering.
                smallFont.drawString(graphics, (row + 1) + "   " + names[idx], nameX, listY + rowHeight * row);
                // The value is right-aligned by width against x 186. The measured text includes a
                // trailing comma, so the drawn text ends one comma width short of 186.
                smallFont.drawString(graphics, suffix + formatWithCommas(values[idx]),
                        186 - smallFont.stringWidth(formatWithCommas(values[idx]) + suffix + ","),
                        listY + rowHeight * row);
                smallFont.setStyle(0);
                row++;
            }
        }
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 300, 240, 20);
    }


    /**
     * Only entries whose id is not -1 can displace the current lowest. On equal values the earlier
     * index is kept.
     */
    private int findLowestIndex(int[] values, int[] ids)
    {
        int lowest = 0;
        for (int idx = 1; idx < values.length; idx++) {
            if (ids[idx] != -1 && values[lowest] > values[idx]) {
                lowest = idx;
            }
        }
        return lowest;
    }


    // Puts the current result into each of the three tables, using a free entry
    // or replacing the lowest one when the result beats it.
    private void recordScores()
    {
        int scoreStored = 0;
        int spare = 0;
        loadEntries();
        int slot = 0;
        while (slot < 10) {
            if (scoreRecordIds[slot] != -1) {
                slot++;
                continue;
            }
            scoreStored = 1;
            scoreNames[slot] = playerName;
            scoreAmounts[slot] = winnings;
            // -1 asks for a new record in table 1. In memory the entry is then marked 5 so it no
            // longer counts as free.
            saveEntry(-1, 1);
            scoreRecordIds[slot] = 5;
            break;
        }
        if (scoreStored == 0) {
            for (int idx = 0; idx < 10; idx++) {
                // A result that beats any entry replaces the lowest entry, which is not
                // necessarily the one it beat. The existing record id is passed so that record is
                // rewritten.
                if (winnings > scoreAmounts[idx]) {
                    int lowest = findLowestIndex(scoreAmounts, scoreRecordIds);
                    scoreNames[lowest] = playerName;
                    scoreAmounts[lowest] = winnings;
                    saveEntry(scoreRecordIds[lowest], 1);
                    break;
                }
            }
        }
        int levelStored = 0;
        int levelSlot = 0;
        while (levelSlot < 10) {
            if (levelRecordIds[levelSlot] != -1) {
                levelSlot++;
                continue;
            }
            levelStored = 1;
            levelNames[levelSlot] = playerName;
            // The level table stores one less than levelIndex.
            levelValues[levelSlot] = levelIndex - 1;
            saveEntry(-1, 2);
            levelRecordIds[levelSlot] = 5;
            break;
        }
        if (levelStored == 0) {
            for (int idx = 0; idx < 10; idx++) {
                if (levelIndex - 1 > levelValues[idx]) {
                    int lowest = findLowestIndex(levelValues, levelRecordIds);
                    levelNames[lowest] = playerName;
                    levelValues[lowest] = levelIndex - 1;
                    saveEntry(levelRecordIds[lowest], 2);
                    break;
                }
            }
        }
        int accuracyStored = 0;
        int accuracySlot = 0;
        while (accuracySlot < 10) {
            if (mobRecordIds[accuracySlot] != -1) {
                accuracySlot++;
                continue;
            }
            accuracyStored = 1;
            mobNames[accuracySlot] = playerName;
            // The accuracy table stores 100 - mobMembersLeft. For example, mobMembersLeft 0 gives 100.
            mobValues[accuracySlot] = 100 - mobMembersLeft;
            saveEntry(-1, 3);
            mobRecordIds[accuracySlot] = 5;
            break;
        }
        if (accuracyStored == 0) {
            for (int idx = 0; idx < 10; idx++) {
                if (100 - mobMembersLeft > mobValues[idx]) {
                    int lowest = findLowestIndex(mobValues, mobRecordIds);
                    mobNames[lowest] = playerName;
                    mobValues[lowest] = 100 - mobMembersLeft;
                    saveEntry(mobRecordIds[lowest], 3);
                    break;
                }
            }
        }
        // The tables are sorted last, so each one reads highest first whichever entry was written.
        sortScores(scoreAmounts, scoreNames, scoreRecordIds);
        sortScores(levelValues, levelNames, levelRecordIds);
        sortScores(mobValues, mobNames, mobRecordIds);
    }


    // Sorts a table by value, highest first, keeping names and record ids aligned.
    private void sortScores(int[] values, String[] names, int[] ids)
    {
        // Exchange sort, where only strictly larger values are swapped in. Entries with id -1 are
        // never moved.
        for (int idx = 0; idx < values.length - 1; idx++) {
            int current = idx;
            if (ids[current] != -1) {
                for (int other = idx + 1; other < values.length; other++) {
                    if (ids[other] != -1 && values[other] > values[current]) {
                        int value = values[current];
                        values[current] = values[other];
                        values[other] = value;
                        String name = names[current];
                        names[current] = names[other];
                        names[other] = name;
                        int id = ids[current];
                        ids[current] = ids[other];
                        ids[other] = id;
                    }
                }
            }
        }
    }


    private void handleHighScoreKey()
    {
        switch (state) {
        case 3:
            // In the confirmation, key 18 returns to the table that was showing, and key 19 clears
            // all scores and goes back to state 9.
            switch (keyCode) {
            case 18:
                state = returnSubState;
                redrawScores = true;
                break;
            case 19:
                deleteEntries();
                clearEntryArrays();
                setState(9);
                initMenu();
                if (!viewingScores) {
                    playSoundEffect(3, 1);
                }
                viewingScores = false;
                break;
            default:
                break;
            }
            break;
        default:
            switch (keyCode) {
            // Keys 5 and 15 and keys 7 and 16 step through the three tables (sub-states 0 to 2),
            // wrapping at both ends.
            case 5:
            case 15:
                if (state != 0) {
                    state--;
                } else {
                    state = 2;
                }
                redrawScores = true;
                break;
            case 7:
            case 16:
                if (state != 2) {
                    state++;
                } else {
                    state = 0;
                }
                redrawScores = true;
                break;
            case 18:
                clearEntryArrays();
                setState(9);
                initMenu();
                // The menu sound plays only after a finished game, not after just viewing the
                // tables.
                if (!viewingScores) {
                    playSoundEffect(3, 1);
                }
                viewingScores = false;
                break;
            case 19:
                // The current table is remembered so that cancelling the confirmation returns to
                // it.
                returnSubState = state;
                state = 3;
                break;
            default:
                break;
            }
            break;
        }
        needsRepaint = true;
    }


	private void clearEntryArrays()
	{
		// These are nulled so the next loadEntries allocates fresh arrays.
		scoreNames = null;
		levelNames = null;
		mobNames = null;
		scoreRecordIds = null;
		mobRecordIds = null;
		levelRecordIds = null;
		scoreAmounts = null;
		levelValues = null;
		mobValues = null;
	}


	public final void runIntro()
	{
		if ( !introStarted )
		{
			// The logo is loaded once, and the library is unloaded right after creating the
			// sprite.
			if ( logoSprite == null )
			{
				loadLibrary("/mob");
				logoSprite = createSprite( 2, 0, null );
				unloadLibrary();
			}
			drawMobScene();

			introStarted = true;
			slideOffset = 60;

			if (soundEnabled)
			{
				playSoundEffect(4, 1);
			}
		}

		drawMobScene();
		initStars(starCount);
		drawStars();

		digitFont.setText("$1,000,000");

		switch (state)
		{

			case 0:
				drawAnimation(screenGraphics, logoSprite, 0, screenState, 120, 260, 0, 0, 0, true);
				break;

			case 1:

				// The offset steps 60, 50, down to 10, one call each. The sprite is drawn six
				// times before it reaches x 120 and the menu is started.
				if (slideOffset > 0)
				{
					hostSprite.drawFrame(screenGraphics, 2, 120 + slideOffset, 200, 0, 0, 0);
					slideOffset = slideOffset - 10;
				}
				else
				{
					hostSprite.drawFrame(screenGraphics, 2, 120 + slideOffset, 200, 0, 0, 0);

					setState(14);
					optionsShuffled = true;
					messageSequence = 15;
					messageId = 94;
					fullRedrawPending = true;
					messagePanelDirty = true;
					showScoresNext = true;
				}

				drawAnimation(screenGraphics, logoSprite, 0, screenState, 120, 260, 0, 0, 0, true);

				break;
		}
	}


	private void initStars(final int size)
	{
		final int IS_SIZE = size;
		if (starX == null)
		{
			// Both arrays are sized on the first call only, so a later size must not exceed the
			// first one.
			starX = new int[IS_SIZE];
		}
		if (starY == null)
		{
			starY = new int[IS_SIZE];
		}
		for (int loop = 0; loop < IS_SIZE; loop++)
		{
			// The ranges keep each 2-pixel square inside x 0 to 239 and y 0 to 319. Positions are
			// re-rolled on every call, which makes the stars jump each frame.
			starX[loop] = randomRangeInclusive(0, 237);
			starY[loop] = randomRangeInclusive(0, 317);
		}
	}


	private void drawStars()
	{
		if (starX == null)
		{
			return;
		}

		int x = 0;
		int y = 0;
		for (int loop = 0; loop < starX.length; loop++)
		{
			screenGraphics.setColor(randomRangeInclusive(0, 255), randomRangeInclusive(0, 255), randomRangeInclusive(0, 255));

			x = starX[loop];
			y = starY[loop];
			screenGraphics.fillRect(x, y, 2, 2);
		}
	}

	/**
	 * Necesita entrar a re-pintar la pantalla
	 */
	private void requestRedraw()
	{
		needsRepaint = true;
	}

	//***************************************************************
//	Needs to be invoke in loop of game

	public final void updateState()
	{
		switch (screenState)
		{
			case 0:
				System.currentTimeMillis();
				needsRepaint = true;
				break;

			case 2:

				if ((System.currentTimeMillis() - startTime) > 3000)
				{
					setState(3);
					paintStep = 0;
					needsRepaint = true;
				}

				break;

			case 3:

				if ((System.currentTimeMillis() - startTime) > 4000)
				{
					setState(4);
					infoLines = null;
					startTime = System.currentTimeMillis();
					needsRepaint = true;
				}

				break;

			case 4:

				if ((System.currentTimeMillis() - startTime) > 4000)
				{
					setState(6);
					infoLines = null;
					needsRepaint = true;
				}

				break;


			case 8:

				if ((System.currentTimeMillis() - startTime) > 1000)
				{
					if ( state == 0 )
					{
						state++;
					}
					startTime = System.currentTimeMillis();
				}

				break;

			case 10:
				checkKeyTimeout();
				break;

			case 19:
				needsRepaint = true;
				break;

			case 21:
			case 38:

				// This step runs every 700 ms plus extraDelay, and optionsRevealed is capped at 3. The
				// move to state 1 happens on the tick that would pass 3.
				if (state == 0 && (System.currentTimeMillis() - startTime) > (700 + extraDelay))
				{
					optionsRevealed++;
					startTime = System.currentTimeMillis();

					if (optionsRevealed > 3)
					{
						optionsRevealed = 3;
						state++;
						drawPending = true;
					}
				}

				if (state == 1 && System.currentTimeMillis() - startTime > 3000 + extraDelay)
				{
					startTime = System.currentTimeMillis();
				}

				if ( answerLocked )
				{
					if (state == 2 && System.currentTimeMillis() - startTime > 1000 + extraDelay)
					{
						// The answer only resolves once it is locked. After that, the correct slot
						// is marked unavailable and a different sound plays when the chosen answer
						// differs from it.
						if ( selectionSettled )
						{
							state++;
							drawPending = true;
							answerRecorded = true;
							answerPending = false;

							optionEnabled[getAnswerIndex(levelIndex)] = false;
							if (selectedIndex != getAnswerIndex(levelIndex))
							{
								playSoundEffect(13, 1);
							}
							else
							{
								playSoundEffect(12, 1);
							}
						}

						startTime = System.currentTimeMillis();
					}
					else if (System.currentTimeMillis() - startTime > 2000 + extraDelay)
					{
						startTime = System.currentTimeMillis();
					}

					needsRepaint = true;
				}

				break;

			case 23:

				if (state == 2 && (System.currentTimeMillis() - startTime) > 500)
				{
					hitCount++;
					startTime = System.currentTimeMillis();
					playSoundEffect(9, 1);
				}

				if (state == 4 && !cameraDone && (System.currentTimeMillis() - startTime) > 2000)
				{
					cameraDone = true;
				}

				break;

			case 24:

				if (state == 2 && (System.currentTimeMillis() - startTime) > ( 2000 + extraDelay) )
				{
					++state;
					lineDone = true;
				}

				needsRepaint = true;
				break;

			case 25:

				if ((System.currentTimeMillis() - startTime) > 2000 + extraDelay)
				{
					state++;

					// The screen changes only when state reaches exactly 2. Later ticks keep
					// incrementing it.
					if ( state == 2 )
					{
						setState(17);
					}

					startTime = System.currentTimeMillis();
				}

				needsRepaint = true;
				break;

			case 27:
				needsRepaint = true;
				break;

			case 31:

				if ( (System.currentTimeMillis()  - startTime) > 1500 )
				{
					if ( !itemActive )
					{
						// itemActive freezes the blink in whatever phase it is in.
						blinkOn = !blinkOn;
					}
					startTime = System.currentTimeMillis();
				}

				needsRepaint = true;
				break;

			case 33:
				needsRepaint = true;
				break;

			case 34:

				if ( (System.currentTimeMillis()  - startTime) > (4000 + extraDelay) )
				{
					// When the timeout ends, the chosen answer is set to the correct one before
					// returning to state 21, so this path always resolves as right.
					selectedIndex = getAnswerIndex(levelIndex);
					answerLocked = true;
					drawPending = true;

					setState(21);
					startTime = System.currentTimeMillis();
				}

				needsRepaint = true;
				break;

			case 37:

				checkKeyTimeout();
				needsRepaint = true;
				break;

			case 41:

				if (state == 0 && System.currentTimeMillis() - startTime > 2000)
				{
					state = 1;
					gridRedraw = true;
					startTime = System.currentTimeMillis();
					playSoundEffect(1, -1);
				}
				else if (state == 1 && currentGroup < 2 && (System.currentTimeMillis() - startTime) > 2000)
				{
					gridRedraw = true;
					clearMobStates();
					currentGroup++;
					faceFrameCounter = 0;

					for (int loop = 0; loop < grid[ currentGroup ].length; loop++)
					{
						answerStates[grid[ currentGroup ][ loop ]] = 4;
					}

					startTime = System.currentTimeMillis();
				}
				else if ( (System.currentTimeMillis()  - startTime) > 2000 )
				{
					messageSequence = 1;
					setState(14);
					messageId = 36;
					messagePanelDirty = true;
					fullRedrawPending = true;
					clearMobStates();
				}

				needsRepaint = true;

				break;

			case 45:

				needsRepaint = true;

				if ((System.currentTimeMillis() - startTime) > 5000)
				{
					startTime = System.currentTimeMillis();

					// Credits restart every 5 seconds, but only while state stays 0.
					if ( state == 0 )
					{
						initCredits();
						creditStart = 0;
						creditEnd = 5;
					}
				}

				break;

			case 47:

				if ((System.currentTimeMillis() - startTime) > 2000)
				{
					if ( state == 0 )
					{
						state++;
					}
					startTime = System.currentTimeMillis();
				}

				break;

			case 51:

				if ((System.currentTimeMillis() - startTime) > 2000)
				{
					exitRequested = true;
				}

				break;

		}
	}


	/****
	 * Carga los indicadores guardados en los registros 1 a 3
	 */
	final static void loadFlags()
	{
		try
		{
			recordStore = RecordStore.openRecordStore( "1Vs100_GL", true );
			RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);

			byte[] record;
			int count = 0, pos = 0;
			while ( enumeration.hasNextElement() )
			{
				pos = 0;
				count++;

				int recordId = enumeration.nextRecordId();
				record = recordStore.getRecord( recordId );

				// Flag records are marked with 0 in byte 0, while saved entries use 1. A record
				// starting with anything else is skipped.
				if ( record[pos++] == 0 )	// first data is "data available" value!
				{
					byte tempByte = 0;
					tempByte = record[pos++];
					switch( recordId )
					{
						case 1:
							moreGamesSeen = ( tempByte != 0 );
							break;
					}
					// The enumeration order is left to the device (MicroEmulator's runs from
					// the highest id down), so the record id chooses the flag set.
					switch ( recordId )
					{
						case 1:
							if ( easySeen == null )
							{
								easySeen = new boolean[ 243 ];
							}

							for (int i = 0; i < 243; i++)
							{
								// Bit i lives in byte pos + i/8 at bit i%8, so flag 249 reads bit
								// 1 of byte 33. The largest set, 250 flags, ends at byte 33,
								// inside a 38-byte record.
								easySeen[ i ] =  ( record[ pos + ( i>>3 ) ] & ( 1 << ( i&7 ) ) ) > 0;
							}
							break;

						case 2:
							if ( mediumSeen == null )
							{
								mediumSeen = new boolean[ 244 ];
							}

							for (int i = 0; i < 244; i++)
							{

								mediumSeen[ i ] = ( record[ pos + ( i>>3 ) ]  & ( 1 << ( i&7 ) ) ) > 0;
							}
							break;

						case 3:
							if ( hardSeen == null )
							{
								hardSeen = new boolean[ 250 ];
							}

							for (int i = 0; i < 250; i++)
							{
								hardSeen[ i ] = ( record[ pos + ( i>>3 ) ]  & ( 1 << ( i&7 ) ) ) > 0;
							}
							break;
					}

				}

			}

			enumeration.destroy();
		}
		catch ( Exception e ){}

		try //--
		{
			if ( recordStore != null )
			{
				recordStore.closeRecordStore();
				recordStore = null;
			}
		}
		catch ( Exception ca ){}
	}



	final static void loadStoredOption()
	{
		try
		{
			recordStore = RecordStore.openRecordStore( "1Vs100_GL", true );
			RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);

			while ( enumeration.hasNextElement() )
			{
				int recordId = enumeration.nextRecordId();
				if (recordId == 1)
				{
					byte[] record = recordStore.getRecord( recordId );
					// Byte 1 of record 1 holds the stored option. A missing or empty store leaves
					// the previous value.
					moreGamesSeen = (record[1] != 0);
					break;
				}
			}
		}
		catch (Exception ca) {}

		try //--
		{
			if ( recordStore != null )
			{
				recordStore.closeRecordStore();
				recordStore = null;
			}
		}
		catch ( Exception ca ){}
	}

	
	
	/****
	 * Guarda los indicadores en los registros 1 a 3
	 */
	final static void saveFlags()
	{
		try
		{
			recordStore = RecordStore.openRecordStore( "1Vs100_GL", true );
			RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);

			int numRecords = 0;
			// An empty store gets its three records through addRecord, and a new store numbers
			// them 1, 2 and 3. Any existing record makes the code overwrite ids 1 to 3 with
			// setRecord instead.
			if ( !enumeration.hasNextElement() )
			{
				numRecords = 1;
			}

			// One buffer is shared by all three records. It is cleared after the two header bytes
			// on every pass, so bits from one set never carry into the next.
			byte[] data = new byte[ 38 ];

			for ( int i =  1; i < 4; i++ )
			{
				int pos = 0;

				data[ pos++ ] = 0;		// "data available" value!
				if ( i == 1 )
				{
					data[pos++] = moreGamesSeen ? (byte) 1 : (byte) 0;
				}
				else
				{
					data[pos++] = 0;
				}

				// clear the flag bytes left from the previous record
				for ( int k = pos; k < data.length; k++ )
				{
					data[k] = 0;
				}

				switch ( i )
				{
					case 1:
						if ( easySeen != null )
						{
							for (int j =0; j < 243; j++)
							{

								if ( easySeen[ j ] )
								{
									data[ pos + ( j>>3 ) ]  |= 1 << ( j&7 );
								}
							}
						}
						break;
					case 2:
						if ( mediumSeen != null )
						{
							for (int j =0; j < 244; j++)
							{

								if ( mediumSeen[ j ] )
								{
									data[ pos + ( j>>3 ) ]  |= 1 << ( j&7 );
								}
							}
						}
						break;
					case 3:
						if ( hardSeen != null )
						{
							for (int j =0; j < 250; j++)
							{
								if ( hardSeen[ j ] )
								{
									data[ pos + ( j>>3 ) ] |= 1 << ( j&7 );
								}
							}
						}
						break;

				}

				if ( numRecords == 0 )
				{
					recordStore.setRecord( i, data, 0, data.length );
				}
				else
				{
					recordStore.addRecord( data, 0, data.length );
				}

			}

			enumeration.destroy();
		}
		catch ( Exception ca ) {}
		//se libera el RecordStore--
		try
		{
			if ( recordStore != null )
			{
				recordStore.closeRecordStore();
				recordStore = null;
			}
		}
		catch ( Exception ca ){}
	}


	private void saveOrLoadRecord(boolean save, int recordId)
	{
		try
		{
			recordStore = RecordStore.openRecordStore( "1Vs100_GL", true );
			RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);

			byte[] data;
			int recordNumber = 0, pos = 0;
			if ( save )
			{
				recordName = playerName;
				recordNameLength = recordName.length();
				data = new byte[ 38 ];
				pos = 0;

				data[ pos++ ] = 1;	// first data is "data available" value!

				data[ pos++ ] = (byte)recordType;

				// The type byte is consumed by this save, so the next save must set recordType again.
				recordType = 0;

				pos = writeLong(data, pos, recordMoney );
				pos = writeLong(data,  pos, recordLevel );
				pos = writeLong(data,  pos, recordMob );
				pos = writeShort(data, pos, recordNameLength );

				// The name starts at byte 28 of a 38-byte buffer, so only 10 bytes fit. A longer
				// name throws, the catch swallows it, and nothing is stored.
				pos = writeString(data, pos, recordName );

				boolean replaced = false;
				// Ids 1 to 3 are never overwritten here. A missing id, or -1, appends a new record
				// instead.
				if ( recordId != -1 && recordId > 3 )
				{
					while ( enumeration.hasNextElement() )
					{
						recordNumber = enumeration.nextRecordId();
						if ( recordNumber == recordId )
						{
							recordStore.setRecord( recordNumber, data, 0, data.length );
							replaced = true;
							break;
						}
					}
				}

				if ( !replaced )
				{
					recordStore.addRecord( data, 0, data.length );
				}
			}
			else if ( enumeration.hasNextElement() )
			{
				// A load reads only the first record the enumeration returns, whatever its id.
				recordNumber = enumeration.nextRecordId();
				data = recordStore.getRecord( recordNumber );

				recordHasData = data[ 0 ] != 0;	// first data is "data available" value!
				recordType = data[ 1 ];			// record type
				// Each value takes eight bytes, so the fields sit at offsets 2, 10 and 18, the
				// name length at 26 and the name from 28. These offsets must match the order of
				// the writes above.
				recordMoney = readLong( data, 2 );
				recordLevel = readLong( data, 10 );
				recordMob = readLong( data, 18 );
				recordNameLength = readShort( data, 26 );
				recordName = bytesToString( data, 28, recordNameLength );
			}

			enumeration.destroy();
		}
		catch ( Exception e ) {}

		try
		{
			if ( recordStore != null )
			{
				recordStore.closeRecordStore();
				recordStore = null;
			}
		}
		catch ( Exception ca ){}


	}


	/****
	 * Store only scores
	 */
	public final void saveEntry( int index, int type )
	{
		// Only the field matching the type keeps a value. The other two are written as zero.
		recordMoney = 0;
		recordLevel = 0;
		recordMob= 0;

		switch( type )
		{
			case 1:
				recordMoney = winnings;
				recordType = type;
				break;

			case 2:
				// Type 2 stores one less than the current question number.
				recordLevel = levelIndex - 1;
				recordType = type;
				break;

			case 3:
				// Type 3 stores the complement of the mistakes, so 7 wrong answers is saved as 93.
				recordMob = 100 - mobMembersLeft;
				recordType = type;
				break;
		}
		saveOrLoadRecord( true, index );
	}


	/****
	 * Carga las entradas guardadas despues del registro 4, hasta 10 por tipo
	 */
	public final void loadEntries()
	{
		try
		{
			recordStore = RecordStore.openRecordStore( "1Vs100_GL", true );
			RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);

			if ( scoreRecordIds == null )
			{
				scoreRecordIds = new int[ 10 ];
			}
			if ( scoreNames == null )
			{
				scoreNames = new String[ 10 ];
			}
			if ( scoreAmounts == null )
			{
				scoreAmounts = new int[ 10 ];
			}
			if ( levelRecordIds == null )
			{
				levelRecordIds = new int[ 10 ];
			}
			if ( levelNames == null )
			{
				levelNames = new String[ 10 ];
			}
			if ( levelValues == null )
			{
				levelValues = new int[ 10 ];
			}
			if ( mobRecordIds == null )
			{
				mobRecordIds = new int[ 10 ];
			}
			if ( mobNames == null )
			{
				mobNames = new String[ 10 ];
			}
			if ( mobValues == null )
			{
				mobValues = new int[ 10 ];
			}

			// Every call resets all slots, so -1 in an id array marks an empty slot and stale
			// names never survive a reload.
			for ( int i = 0; i < 10; i++ )
			{
				scoreNames[ i ] = null;
				scoreRecordIds[ i ] = -1;
				scoreAmounts[ i ] = 0;
				levelNames[ i ] = null;
				levelRecordIds[ i ] = -1;
				levelValues[ i ] = 0;
				mobNames[ i ] = null;
				mobRecordIds[ i ] = -1;
				mobValues[ i ] = 0;
			}

			int scoreCount = 0;
			int levelCount = 0;
			int mobCount = 0;
			while ( enumeration.hasNextElement() )
			{
				int recordNumber = enumeration.nextRecordId();
				// Records 1 to 4 hold the flags and the player name. Only higher ids are read as
				// entries, and byte 1 selects the list.
				if ( recordNumber > 4 )
				{
					byte[] data = recordStore.getRecord( recordNumber );
					recordHasData = data[ 0 ] != 0;

					switch ( data[ 1 ] )	// record type
					{
						case 1:
							// Each list keeps the first 10 matches in enumeration order. Any
							// further records of that type are ignored.
							if ( scoreCount < 10 )
							{
								scoreAmounts[ scoreCount ] = readLong( data, 2 );
								recordNameLength = readShort( data, 26 );
								recordName = bytesToString( data, 28, recordNameLength );
								scoreRecordIds[ scoreCount ] = recordNumber;
								scoreNames[ scoreCount ] = recordName;
								scoreCount++;
							}
							break;

						case 2:
							if ( levelCount < 10 )
							{
								levelValues[ levelCount ] = readLong( data, 10 );
								recordNameLength = readShort( data, 26 );
								recordName = bytesToString( data, 28, recordNameLength );
								levelRecordIds[ levelCount ] = recordNumber;
								levelNames[ levelCount ] = recordName;
								levelCount++;
							}
							break;

						case 3:
							if ( mobCount < 10 )
							{
								mobValues[ mobCount ] = readLong( data, 18 );
								recordNameLength = readShort( data, 26 );
								recordName = bytesToString( data, 28, recordNameLength );
								mobRecordIds[ mobCount ] = recordNumber;
								mobNames[ mobCount ] = recordName;
								mobCount++;
							}
							break;
					}
				}
			}

			enumeration.destroy();
		}
		catch ( Exception e ) {}

		try
		{
			if ( recordStore != null )
			{
				recordStore.closeRecordStore();
				recordStore = null;
			}
		}
		catch ( Exception ca ){}
	}


	/****
	 * Carga el nombre del jugador del registro 4
	 */
	public final void loadTitle()
	{
		try
		{
			recordStore = RecordStore.openRecordStore( "1Vs100_GL", true );
			RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);

			byte[] data;

			while ( enumeration.hasNextElement() )
			{
				int recordNumber = enumeration.nextRecordId();

				if (recordNumber == 4)
				{
					data = recordStore.getRecord( recordNumber );
					recordHasData = data[ 0 ] != 0;	// first data is "data available" value!

					recordNameLength = readShort( data, 26 );
					playerName = bytesToString( data, 28, recordNameLength );
					break;
				}
			}

			enumeration.destroy();
		}
		catch (Exception e) {}
		try
		{
			if ( recordStore != null )
			{
				recordStore.closeRecordStore();
				recordStore = null;
			}
		}
		catch (Exception e) {}
	}


	/****
	 * Borra todas las entradas despues del registro 4
	 */
	public final void deleteEntries()
	{
		try
		{
			recordStore = RecordStore.openRecordStore( "1Vs100_GL", true );
			RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);

			while ( enumeration.hasNextElement() )
			{
				int recordNumber = enumeration.nextRecordId();
				if ( recordNumber > 4 )
				{
					recordStore.deleteRecord( recordNumber );
					// Enumeration starts over after each delete because the old one was not kept
					// updated.
					enumeration.destroy();
					enumeration = recordStore.enumerateRecords(null, null, false);
				}
			}

			enumeration.destroy();
			recordStore.closeRecordStore();
		}
		catch ( Exception e )
		{
			System.out.println( "Err in deleteRecord " + e );
		}
	}

	//***************************************************************

	static final int writeLong( final byte[] data, final int pos, final int value )
	{
		int n = pos;
		// Low byte first. For example, 1000 is written as 0xE8, 0x03. The value always takes eight
		// bytes, so the next field begins at pos + 8.
		data[n++] = (byte)((value)  & 0xff);
		data[n++] = (byte)((value >>> 8)  & 0xff);
		data[n++] = (byte)((value >>> 16)  & 0xff);
		data[n++] = (byte)((value >>> 24) & 0xff);
		data[n++] = (byte)((value >>> 32) & 0xff);
		data[n++] = (byte)((value >>> 40) & 0xff);
		data[n++] = (byte)((value >>> 48) & 0xff);
		data[n++] = (byte)((value >>> 56) & 0xff);
		return n;
	}


	static final int writeShort( final byte[] data, final int pos, final int value )
	{
		int n = pos;
		data[n++] = (byte)((value)  & 0xff);
		data[n++] = (byte)((value >>> 8)  & 0xff);
		return n;
	}


	static final int readLong( final byte[] data, final int pos )
	{
		int n = pos;

		return ( ( data[n++] & 0xFF ) ) |
			( ( data[n++] & 0xFF ) << 8  )  |
			( ( data[n++] & 0xFF ) << 16 )  |
			( ( data[n++] & 0xFF ) << 24 )  |
			( ( data[n++] & 0xFF ) << 32 )  |
			( ( data[n++] & 0xFF ) << 40 )  |
			( ( data[n++] & 0xFF ) << 48 )  |
			( ( data[n] & 0xFF ) << 56 );
	}


	static final int readShort( final byte[] data, final int pos )
	{
		int n = pos;

		// Little-endian, so bytes 0x05, 0x00 read as 5.
		return ( ( data[n++] & 0xFF ) ) |
			( ( data[n] & 0xFF ) << 8 );
	}


	static final int writeString( final byte[] data, final int pos, final String text )
	{
		int n = pos;
		final byte[] chars = text.getBytes();
		// This copies text.length() bytes from the encoded form. The caller's buffer must have
		// that many bytes free after pos.
		for ( int i = 0; i < text.length(); i++ )
		{
			data[n++] = chars[i];
		}
		return n;
	}


    
    /**
     * Decodes with the platform default character encoding.
     */
    static final String bytesToString(byte [] in, int offset, int len) {

        return new String(in, offset, len);
    }

    public  final void drawCenteredMessage() {

        String msg = expandString(150);
        // Centres on the 240-pixel width; text 100 px wide starts at x 70.
        int x = 120 - (textFont.stringWidth(msg) >> 1);
        // For example, textLineHeight 10 puts the text at y 290.
        int y = 320 - 3 * textLineHeight;

        textFont.drawString(screenGraphics, msg, x, y);
    }


    public final void showTextScreen(int idx) {
        drawCenteredLines(bodyFont.wrapText(expandString(idx), 240), 6, lineSpacing, bodyFont, false);
        drawBottomLabels(130, 129);
    }



    // Advances the current animation by its frame delays and draws it; a new animation restarts from frame 0.
    public  final void drawAnimation( Graphics g, Sprite spr, int id, int aniMode, int x, int
                                    y, int anchor, int transform, int options, boolean isLoop) {
        // The cached state is keyed on id and aniMode only. A different sprite passed with the
        // same pair keeps the previous frame index and timer.
        if ((animMode != aniMode) || (animId != id)) {
            currentAnimSprite = spr;
            animId = id;
            animMode = aniMode;
            animFrameCount = currentAnimSprite.frameCount(id);
            animFrameIndex = 0;
            animFrameDelay = currentAnimSprite.frameDelay(id, animFrameIndex);
            animLoops = isLoop;
            animFrameTime = System.currentTimeMillis();
            animFinished = false;
        }

        if (animFinished == false) {
            // At most one frame advances per call, however much time has passed.
            if ((System.currentTimeMillis() - animFrameTime) >
                animFrameDelay) {
                animFrameIndex++;

                // With 4 frames, a looping animation shows frames 0, 1 and 2 and then wraps. A
                // non-looping one stops at index 3, draws it on this call, and draws nothing on
                // later calls until another id or mode is requested.
                if (animFrameIndex >= (animFrameCount - 1)) {
                    if (animLoops == true) {
                        animFrameIndex = 0;
                    } else {
                        animFinished = true;
                    }
                }

                if (animFinished == false) {
                    animFrameDelay = currentAnimSprite.frameDelay(id,
                                                          animFrameIndex);
                    animFrameTime = System.currentTimeMillis();
                }
            }

            currentAnimSprite.drawFrame(g, id, animFrameIndex, x, y, anchor, transform,
                             options);
        }
    }


    static final void loadSoundData() {
        byte[][] tempSound = new byte[17][];
        loadLibrary("/sound");
        try {
            // Copying stops at the first slot whose soundTypes is -1, and later slots stay null.
            for (int i = 0; (i < 17) && (soundTypes[i] != -1); i++) {
                // Only array references are copied, so the data stays reachable through soundData
                // after unloadLibrary.
                tempSound[i] = libraryData[i];
            }
            setSoundData(tempSound);
        } catch (Exception ex) {
        }
        // Any exception is swallowed above, so the library is always unloaded.
        unloadLibrary();
    }

    static final void resetPlayback() {
        stopPlayer();
        lastSound = -1;
    }

    static final void resetPlaybackNow() {
        resetPlayback();
    }

    static final void playSoundEffect(int sound, int repetitions) {
        // In game state with input pending, requests are dropped and the current sound keeps
        // playing.
        if (isInGameState() && (resumedFromHide == true)) {
            return;
        }
        // Playback stops even when sound is disabled or the id is negative.
        resetPlayback();
        if (soundEnabled) {
            if(sound<0)
            return;
            startPlayer(sound, repetitions);
            // lastSound becomes -1 when startPlayer recorded no sound.
            lastSound = playingSound;
        }
    }

    public static final void setSoundData(byte[][] sounds) {
        soundData = sounds;
    }


    public static final boolean loadPlayer(int index) {
        try {
        if (index < 0 || soundData[index] == null || soundTypes[index] == -1) {
            return false;
        }

            ByteArrayInputStream bis = new ByteArrayInputStream(soundData[index]);

            // soundTypes 0 marks MIDI data and 1 marks WAV. Any other value leaves musicPlayer
            // unset.
            switch (soundTypes[index]) {
                case 0:
                    musicPlayer = Manager.createPlayer(bis, "audio/midi");
                    break;
                case 1:
                    musicPlayer = Manager.createPlayer(bis, "audio/x-wav");
                    break;
            }

            // realize() blocks until the player is ready, so loading runs on the calling thread.
            musicPlayer.realize();
            return true;
         } catch (Exception ex) {
             System.out.println("--Load-EX-");

         }
        return false;
    }


    public static final void startPlayer(int id, int repeatCount) {
        if (!soundEnabled || id < 0 || id > soundTypes.length) {
            return;
        }
        try {
            if (soundTypes[id] == -1 || id < 0) {
                return;
            }
            stopPlayer();
            // While hidden, only the id is recorded and no player is created.
            if (wasHidden) {
                playingSound = id;
                return;
            }
            if (loadPlayer(id)) {
                playingSound = id;
                // The listener is added before start so the end of this play is reported to it.
                musicPlayer.addPlayerListener(PlayerEventHandler.listener);
                // A loop count of -1 repeats forever, while 0 is rejected by the Player and ends
                // in the catch. A count of 1 plays once.
                musicPlayer.setLoopCount(repeatCount);
                if (musicPlayer != null) {
                    // delaySoundStart delays just the next start by 500 ms, blocking the caller, and is
                    // then cleared.
                    if (delaySoundStart) try {
                        Thread.sleep(500);
                        delaySoundStart = false;
                    } catch (Exception ex) {
                    }
                    musicPlayer.start();
                    lastSound = id;
                }
            }
        } catch (Exception ex) {
        }
    }


    public static final void stopPlayer() {
        try {
            // When playingSound is already -1, this returns without closing or clearing
            // musicPlayer.
            if (playingSound < 0 || playingSound > soundTypes.length) {
                return;
            }
            playingSound = -1;
            if (musicPlayer == null) {
                return;
            }
            if (musicPlayer.getState() == Player.STARTED) {
                musicPlayer.stop();
            }
            musicPlayer.close();
        } catch (Exception ex) {
        }
        // Reached even if stop or close threw, so a failed close still drops the reference.
        musicPlayer = null;
    }


    public static final int getPlayingSound() {
        if (musicPlayer == null || playingSound < 0 || playingSound > soundTypes.length) {
            return -1;
        }
        // A sound is reported only while the player is started; a finished or stopped player gives
        // -1.
        if (musicPlayer.getState() == Player.STARTED) {
            return playingSound;
        } else {
            return -1;
        }
    }


    public final void playerUpdate(Player player, String event, Object eventData) {
        if (event == PlayerListener.END_OF_MEDIA) {
            // Only the ends of sounds 6, 7, 16 and 11 raise a flag. Nothing here clears them.
            if (lastSound == 7 || lastSound == 6) {
                loopSoundPending = true;
            } else if (lastSound == 16) {
                sound16Ended = true;
            } else if (lastSound == 11) {
                sound11Ended = true;
            }
        }
    }


    // Each call performs one loading step and advances the progress bar.
    public final void paintLoading(Graphics g) {
        fillWhite(g);
        splashSprite.drawFrame(g, 8, 120, 160, 0, 0, 0);
        // The bar is drawn before this call's step, so it shows the percentage set by the previous
        // step.
        g.setColor(0x00000000);
        g.drawRect(59, 299, 118, 2);
        g.setColor(0xFFFF0000);
        g.fillRect(60, 300, (loadProgress * 120) / 100, 1);

        // paintStep doubles as the step counter and is incremented before the case runs. Steps 0 and 1
        // therefore only draw, and each call performs at most one step.
        switch ((paintStep++)) {
            case 2:

                loadProgress = 5;
                // The "/fn" library stays loaded from this step through step 17, so every font
                // created in between reads from it.
                loadLibrary("/fn");
                break;

            case 3:
                loadProgress = 10;
                break;

            case 4:

                loadProgress = 15;
                {
                    String CmnTxt0 =
                            "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890\u00A3'+!@#$%&/()-=;:<>abcdefghijklmnopqrstuvwxyz\u00C0\u00C1\u00C2\u00C3\u00C4\u00C8\u00C9\u00CA\u00C6\u00CB\u00CC\u00CD\u00CE\u00CF\u00CF\u00D2\u00D3\u00D4\u00D5\u00D6\u00D9\u00DA\u00DB\u00DC\u00DC\u00C7\u00E7\u00E0\u00E1\u00E2\u00E3\u00E4\u00E8\u00E9\u00EA\u00EB\u00EB\u00EC\u00ED\u00EE\u00EF\u00EF\u00F2\u00F3\u00F4\u00F5\u00F6\u00F9\u00FA\u00FB\u00FC\u00FC,.~\u00A9?_\"\u00AB\u00BB*";
                    textFont =
                            createSpriteFlagged(2, 0, CmnTxt0, true);
                }

                break;

            case 5:
                loadProgress = 20;
                break;

            case 6:

                loadProgress = 25;
                break;

            case 7:

                loadProgress = 30;
                break;

            case 8:
                loadProgress = 35;
                break;

            case 9:

                loadProgress = 40;
                break;

            case 10:

                loadProgress = 45;
                break;

            case 11:

                loadProgress = 50;
                break;

            case 12:
                loadProgress = 60;
                {
                    String CmnTxt0 =
                            "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890\u00A3|$/()-=;:?,";
                    digitFont =
                            createSpriteFlagged(3, 0, CmnTxt0, false);
                }

                break;

            case 13:

                loadProgress = 65;
                {
                    String CmnTxt0 =
                            "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890\u00A3|$/()-=;:?,";
                    highlightFont =
                            createSpriteFlagged(4, 0, CmnTxt0, true);
                }

                break;

            case 14:
                loadProgress = 70;
                {
                    String CmnTxt0 =
                            "ABCDEFGHIJKLMNOPQRSTUVWXYZ'!,.?&:/,0123456789\u00A9@_*#-$%+;+\u00C0\u00C1\u00C2\u00C3\u00C4\u00C8\u00C9\u00CA\u00C6\u00CB\u00CC\u00CD\u00CE\u00CF\u00CF\u00C7\u00E7\u00D2\u00D3\u00D4\u00D5\u00D6\u00D9\u00DA\u00DB\u00DC\u00DC\u00A3<>\"\u00AB\u00BB";
                    wrapFont =
                            createSpriteFlagged(5, 0, CmnTxt0, true);
                }

                break;

            case 15:
                loadProgress = 75;
                {
                    String CmnTxt0 =
                            "ABCDEFGHIJKLMNOPQRSTUVWXYZ'!,.?&:/,0123456789\u00A9@_*#-$%+;+\u00C0\u00C1\u00C2\u00C3\u00C4\u00C8\u00C9\u00CA\u00C6\u00CB\u00CC\u00CD\u00CE\u00CF\u00CF\u00C7\u00E7\u00D2\u00D3\u00D4\u00D5\u00D6\u00D9\u00DA\u00DB\u00DC\u00DC\u00A3<>\"\u00AB\u00BB";
                    smallFont =
                            createSpriteFlagged(6, 0, CmnTxt0, true);
                }

                break;

            case 16:
                loadProgress = 80;
                {
                    String CmnTxt0 =
                            "ABCDEFGHIJKLMNOPQRSTUVWXYZ'!,.?&:/,0123456789\u00A9@_*#-$%+;+\u00C0\u00C1\u00C2\u00C3\u00C4\u00C8\u00C9\u00CA\u00C6\u00CB\u00CC\u00CD\u00CE\u00CF\u00CF\u00C7\u00E7\u00D2\u00D3\u00D4\u00D5\u00D6\u00D9\u00DA\u00DB\u00DC\u00DC\u00A3<>\"\u00AB\u00BB";
                    emphasisFont =
                            createSpriteFlagged(8, 0, CmnTxt0, true);
                }

                break;

            case 17:
                
                loadProgress = 85;
                {
                    String CmnTxt0 =
                            "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890\u00A3'+!@#$%&/()-=;:<>abcdefghijklmnopqrstuvwxyz\u00C0\u00C1\u00C2\u00C3\u00C4\u00C8\u00C9\u00CA\u00C6\u00CB\u00CC\u00CD\u00CE\u00CF\u00CF\u00D2\u00D3\u00D4\u00D5\u00D6\u00D9\u00DA\u00DB\u00DC\u00DC\u00C7\u00E7\u00E0\u00E1\u00E2\u00E3\u00E4\u00E8\u00E9\u00EA\u00EB\u00EB\u00EC\u00ED\u00EE\u00EF\u00EF\u00F2\u00F3\u00F4\u00F5\u00F6\u00F9\u00FA\u00FB\u00FC\u00FC,.~\u00A9?_\"\u00AB\u00BB*";
                    bodyFont =createSpriteFlagged(7, 0, CmnTxt0, true);
                }

                // bodyFont must be the last font created before the library is unloaded.
                unloadLibrary();
                break;

            case 18:

                loadProgress = 90;
                Vector vres = new Vector();

                menuLabels = readStringTable("/"+"strings0.str");
                // The string table must hold at least 190 entries, since indexes 1 to 189 are
                // read.
                for (int strIdx = 1; strIdx < 190; strIdx++) {
                    vres.addElement(menuLabels[strIdx]);
                }

               
                break;

            case 19:

                loadProgress = 98;
                {
                    logoImage = loadImage("/endemolLogo.png");
                    newBadgeImage = loadImage("/new.png");
                }

                break;

             case 20:
                loadProgress = 0;
                // Resetting paintStep to 0 restarts the step counter for the next loader.
                setState(2);
                paintStep = 0;
                startTime = System.currentTimeMillis();
                break;

        } //End of switch
        needsRepaint = true;
    }


    private void paintIntro(Graphics g) {
        needsRepaint = true;

        try {
            fillBlack(g);

            // The exception handler wraps the whole switch and paintStep has already advanced, so a
            // failing step is skipped, not retried.
            switch ((paintStep++)) {
                case 2:

                    loadProgress = 10;
                    break;

                case 3:
                    
                    loadProgress = 20;
                    loadSoundData();
                    break;

                case 4:
                    
                    loadProgress = 40;
                    splashImage = loadImage("/splash.png");

                    if (footerImage == null) {
                        footerImage = loadImage("/Igm.png");
                    }

                    break;

                case 5:
                    
                    loadProgress = 70;
                    loadLibrary("/menu"); //Menu Selection cursor

                    cursorSprite =
                            createSprite(0, 0, null);


                    unloadLibrary();
                    break;

                case 6:
                    
                    loadProgress = 80;

                    // mobSprite and barSprite are loaded together here. paintSetup checks each one
                    // separately, so either path leaves both set.
                    if (mobSprite == null) {
                        loadLibrary("/mob");

                        mobSprite =
                                createSprite(0, 0, null);


                        barSprite = createSprite(1, 0, null);


                        unloadLibrary();
                    }

                    break;

                case 7:
                   
                    loadProgress = 98;
                    separatorImage = loadImage("/helpScreenSeperator.png");
                    break;

                case 8:
                    loadProgress = 99;
                    keyCode = -1;

                    setState(8);

                    playSoundEffect(3, 1);
                    long k = System.currentTimeMillis();
                    break;
            } //End of switch(paintStep)
        } catch (Exception ex) {
        }

        paintProgressBar(g);
        paintBottomText(g);
    }


    public static final void paintBottomText(Graphics g) {
        // The clip is reset to the full 240x320 screen so a clip left by earlier drawing does not
        // cut the text.
        g.setClip(0, 0, SCREEN_W, SCREEN_H);
        String text = expandString(106);
        textFont.drawTextBox(g, text, 0, 294, 240, 2, 6, Graphics.BOTTOM | Graphics.HCENTER);
    }


    public final void paintProgressBar(Graphics g) {

        g.setColor(0xFF000000);
        g.setClip(0, 0, SCREEN_W, SCREEN_H);
        bgSprite.drawFrame(g, 0, 120, 160, 0, 0, 0);
        drawCentered(g, "" + loadProgress, 103, 166, 32, 32, 15, digitFont);
        bgSprite.drawFrame(g, 2, 120, 300, 0, 0, 0);
        g.setColor(0xFFFF0000);
        // The bar is loadProgress * 120 / 100 pixels with integer division, so 50 gives 60 and 99
        // gives 118.
        g.fillRect(60, 300, (loadProgress * 120) / 100, 1);
    }


    private void paintSetup(Graphics g) {
        needsRepaint = true;

        try {
            fillBlack(g);

            switch ((paintStep++)) {
                case 2:

                    loadProgress = 5;
                  break;

                case 3:

                    loadProgress = 15;

                    if (panelFrameSprite == null) {
                        loadLibrary("/d");

                        panelFrameSprite = createSprite(0, 0, null);
                        bannerSprite = createSprite(1, 0, null);


                        unloadLibrary();
                    }

                    break;

                case 4:

                    loadProgress = 25;

                    if (hostSprite == null) {
                        loadLibrary("/host");

                        hostSprite = createSprite(0, 0, null);


                        unloadLibrary();
                    }

                    break;

                case 5:

                    loadProgress = 40;
                    loadLibrary("/mob");

                    if (mobSprite == null) {
                        mobSprite =
                                createSpriteFlagged(0, 0, null, false);
                    }

                    if (barSprite == null) {
                        barSprite = createSprite(1, 0, null);
                    }

                    unloadLibrary();
                    break;

                case 6:

                    loadProgress = 50;

                    if (panelSprite == null) {
                        loadLibrary("/qst");

                        panelSprite = createSprite(0, 0, null);

                        arrowSprite = createSprite(2, 0, null);
                        unloadLibrary();
                    }

                    break;

                case 7:

                    loadProgress = 60;

                    if (optionBoxSprite == null) {
                        loadLibrary("/help");

                        optionBoxSprite = createSprite(0, 0, null);

                        helpButtonSprite = createSprite(1, 0, null);
                        unloadLibrary();
                    }

                    clearMobStates();

                    // questionAnswers is read right after each loadStrings call and then cleared. Each
                    // labels array therefore takes only what is present after its own group loads,
                    // so this order must hold.
                    easyQuestions =
                            this.loadStrings("/"+"Questions_Easy0.str",
                                             easyQuestionCount, 243, 1);
                    easyAnswers = questionAnswers;
                    questionAnswers = null;

                    break;

                case 8:

                    loadProgress = 70;
                    mediumQuestions = this.loadStrings("/"+"Questions_Medium0.str",
                                                  mediumQuestionCount, 244, 2);
                    mediumAnswers = questionAnswers;
                    questionAnswers = null;
                    break;

                case 9:

                    loadProgress = 80;
                    hardQuestions =
                            this.loadStrings("/"+"Questions_Hard0.str", hardQuestionCount,
                                             250, 3);
                    hardAnswers = questionAnswers;
                    questionAnswers = null;
                    // saveFlags runs only after all three question groups are loaded.
                    saveFlags();
                    break;

                case 10:

                    loadProgress = 80;

                    if (bgImage == null) {
                        bgImage = loadImage("/BG.png");
                    }

                    if (answerImageA == null) {
                        answerImageA = loadImage("/mobBubbleA.png");
                    }

                    if (answerImageB == null) {
                        answerImageB = loadImage("/mobBubbleB.png");
                    }

                    if (answerImageC == null) {
                        answerImageC = loadImage("/mobBubbleC.png");
                    }

                    break;

                case 11:

                    loadProgress = 90;
                    // creditFaceFrames is cleared before initGameState so it does not carry into the new
                    // game.
                    creditFaceFrames = null;
                    initGameState();
                    long k = System.currentTimeMillis();
                    break;

                case 12:
                    
                    loadProgress = 95;
                    state = 0;
                    keyCode = -1;
                    startTime = System.currentTimeMillis();

                    // hudVisible selects messageSequence 0 with message 32; otherwise messageSequence 1 with
                    // message 35.
                    if (hudVisible) {
                        messageSequence = 0;
                        messageId = 32;
                    } else {
                        messageId = 35;
                        messageSequence = 1;
                    }

                    setState(14);

                    messagePanelDirty = true;
                    fullRedrawPending = true;
                    loadProgress = 99;
                    // Sound 11 plays once; playerUpdate sets sound11Ended when its end is reported.
                    playSoundEffect(11, 1);
                    k = System.currentTimeMillis();
                    break;
            } //end of switch
        } catch (Exception ex) {
            System.out.println("Ex7 " + ex);
        }

        paintProgressBar(g);
        paintBottomText(g);
        needsRepaint = true;
    }


    private void initGameState() {
        // Clearing mobFaceFrames makes initTable build a fresh table for this game.
        mobFaceFrames = null;
        initTable();
        pointsPerMob = 100;
        winnings = 0;
        reelPosition = 0;
        levelIndex = 1;
        mobMembersLeft = 100;
        membersAnsweredWrong = 0;
        pollWrongCount = 0;
        pauseMenuCursor = 0;
        optionsShuffled = false;
        selectionSettled = false;
        // 0xFFFFFFFF is -1 as an int.
        selectedIndex = 0xFFFFFFFF;
        resultRedraw = true;
        payTableStarted = 0;
        viewingScores = false;
        bonusReady = false;
        pollActive = false;
        bigPickUsed = false;
        wideOptionFound = false;
        optionWidthChecked = false;
        trustAnswerPending = false;

        // edgeTintPixels and screenTintPixels are allocated only once, so a restart keeps their contents.
        // edgeTintPixels starts with the same constant in all 1360 entries.
        if (edgeTintPixels == null) {
            edgeTintPixels = new int[1360];

            for (int i = 0; i < 1360; i++) {
                edgeTintPixels[i] = 2023824155;
            }
        }

        if (screenTintPixels == null) {
            screenTintPixels = new int[2500];
        }

        restart();
    }


    // Fills the 100 question slots with random values from the range of their level group.
    private void initTable() {
        if ((mobFaceFrames == null) && (mobFaceFrames == null)) {
            // 0x64 is 100 slots, so answerStates.length must not exceed 100.
            mobFaceFrames = new int[0x64];

            for (int i = 0; i < answerStates.length; i++) {
                // Slots up to mobRowSizes[0]+mobRowSizes[1]-1 use backFaceMin..backFaceMax. Slots up
                // to the sum of the first five sizes minus 1 use middleFaceMin..middleFaceMax,
                // and the rest use frontFaceMin..frontFaceMax. For example, sizes starting 5, 5, 10, 10, 10
                // put slots 0-9 in the first range and 10-39 in the second.
                if (i <= (mobRowSizes[0] + mobRowSizes[1]) - 1) {
                    mobFaceFrames[i] = randomRangeInclusive(backFaceMin, backFaceMax);
                } else if (i <= (((mobRowSizes[0] + mobRowSizes[1]) + mobRowSizes[2]) + mobRowSizes[3] +
                                 mobRowSizes[4]) - 1) {
                    mobFaceFrames[i] =
                            randomRangeInclusive(middleFaceMin, middleFaceMax);
                } else {
                    mobFaceFrames[i] = randomRangeInclusive(frontFaceMin, frontFaceMax);
                }
            }
        }

        // Question slots are written over these values on every call, even when mobFaceFrames already
        // existed.
        initQuestionTable();
    }


    private void initQuestionTable() {
            grid = new int[3][5];
            gridFaceFrames = new int[3][5];

            int nIndex = 0;
     
            // One button index is drawn per row, from 0-4, 5-9 and 10-14. It is compared with
            // buttonIndexA, B and C below to choose fixed columns.
            groupIds[0] = randomRangeInclusive(0, 4);
            groupIds[1] = randomRangeInclusive(5, 9);
            groupIds[2] = randomRangeInclusive(10, 14);

            // Each row's start must not exceed the total of mobRowSizes, so the group search below
            // stops inside the table.
            for (int i = 0; i < grid.length; i++) {
                int firstValue = 0;

                if (i == 0) {
                    // Each row's first slot comes from its own range, ending at 14, 56 and 85 for
                    // rows 0, 1 and 2.
                    grid[i][0] = randomRangeInclusive(firstGroupStartMin,
                            14);
                } else if (i == 1) {
                    grid[i][0] = randomRangeInclusive(secondGroupStartMin,
                            56);
                } else {
                    grid[i][0] = randomRangeInclusive(thirdGroupStartMin,
                            85);
                }

                int c = 0;

                // Find the level group holding the first slot and keep all five slots inside it.
                for (; c < mobRowSizes.length; c++) {
                    firstValue += mobRowSizes[c];

                    if (firstValue >= grid[i][0]) {
                        // firstValue is the running end of the level groups. A start fewer than 5
                        // below that end is pulled back so the five slots end at the group end.
                        // For example, end 20 and start 18 give diff 2, so the start becomes 15
                        // and the slots are 15 to 19.
                        int diff = firstValue - grid[i][0];

                        if (diff < 5) {
                            grid[i][0] -= 5 - diff;
                        }

                        break;
                    }

                }

                for (int p = 1; p < grid[i].length; p++) {
                    // When the roll exceeds 5, slot 3 jumps ahead by the size of the found group
                    // and slot 4 follows it. For example, start 15 in a group of 20 gives 15, 16,
                    // 17, 35, 36. Otherwise the five slots are consecutive.
                    if ((p == 3) && (randomRangeInclusive(0, 10) > 5)) {
                        grid[i][p] = grid[i][0] + mobRowSizes[c];
                    } else {
                        grid[i][p] = (grid[i][p - 1] + 1);
                    }
                }

                for (int k = 0; k < grid[i].length; k++) {
                    // C is tested before A and B, so if two button indexes are equal the first
                    // matching test decides the column. A uses column 0, B and C use column 1, and
                    // any other row draws a column from 2 to 4 separately for each slot.
                    if (groupIds[i] == buttonIndexC) {
                        gridFaceFrames[i][k] = gridFaceIndices[i][1];
                        // Every grid value is an index into mobFaceFrames, so it must stay below the
                        // table's 100 entries.
                        mobFaceFrames[grid[i][k]] = gridFaceValues[i][1];
                        continue;
                    }

                    if (groupIds[i] == buttonIndexA) {
                        gridFaceFrames[i][k] = gridFaceIndices[i][0];
                        mobFaceFrames[grid[i][k]] = gridFaceValues[i][0];
                        continue;
                    }

                    if (groupIds[i] == buttonIndexB) {
                        gridFaceFrames[i][k] = gridFaceIndices[i][1];
                        mobFaceFrames[grid[i][k]] = gridFaceValues[i][1];
                        continue;
                    }

                    int random = randomRangeInclusive(2, 4);
                    gridFaceFrames[i][k] = gridFaceIndices[i][random];
                    mobFaceFrames[grid[i][k]] =
                            gridFaceValues[i][random];
                }

            }
    }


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
        this.starCount = 100;
        this.highlightShiftX = 0;
        this.cursorY = 0;
        this.recordMob = 0;
        this.recordType = 0;
        ((Canvas) this).setFullScreenMode(true);
        loadLibrary("/s");
        // Both sprites are created between loadLibrary("/s") and unloadLibrary(). Any further
        // sprite from that library belongs inside this span.
        splashSprite = createSprite(0, 0, null);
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
        bodyFont.drawString(screenGraphics, menuLabels[leftIndex], 2, 308);
        // The right label ends 2 pixels from the 240-pixel edge, mirroring the left margin. For
        // example, a 40-pixel label starts at x = 240 - 40 - 2 = 198.
        int rightX = 240 - bodyFont.stringWidth(menuLabels[rightIndex]) - 2;
        bodyFont.drawString(screenGraphics, menuLabels[rightIndex], rightX, 308);
    }


    private static void drawLabelsRow(int rightIndex, int leftIndex, Sprite font, int pad) {
        int pad1 = 0;
        int pad2 = 0;
        font.drawString(screenGraphics, menuLabels[leftIndex], 2, 307);
        // This is the same layout as drawBottomLabels, but one pixel higher and with the font
        // passed in.
        int rightX = 240 - font.stringWidth(menuLabels[rightIndex]) - 2;
        font.drawString(screenGraphics, menuLabels[rightIndex], rightX, 307);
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
        canvasShown = false;

        // startTime is reset here and again in showNotify, so on screens 3 and 4 the time spent
        // hidden never adds to the elapsed time.
        if (screenState == 3 || screenState == 4) {
            startTime = System.currentTimeMillis();
        }

        if (screenState == 21 || screenState == 38 || screenState == 32
                || screenState == 33 && state == 1) {
            pausedAtSeconds = timerSeconds;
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
        // interruptedSound. hideCount counts these interruptions.
        if (getPlayingSound() != -1) {
            hideCount++;
            interruptedSound = getPlayingSound();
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
        canvasShown = true;
        wasHidden = false;
        tickSuspended = false;
        needsRepaint = true;
        restoreScreen();
        if ((screenState == 3 || screenState == 4))
            startTime = System.currentTimeMillis();
        // Returning from screen 48 goes back to the screen and state stored in pausedScreen and
        // lastSubState.
        if (screenState == 48) {
            screenState = pausedScreen;
            state = lastSubState;
        }

        if (screenState == 10)
            nameChoiceIndex = 0;

        resumedFromHide = true;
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
                handleScreenKey();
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
