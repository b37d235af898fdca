import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends Canvas implements Runnable, PlayerListener {

	public final static int
		SCREEN_W = 240,
		SCREEN_H = 320,
		SCREEN_HW = SCREEN_W / 2,
		SCREEN_HH = SCREEN_H / 2;

	private static int frameCounter = 0;
	public static long startTime = 0L;

	public static int screenState;

	public static int state;

	public static int phase;
	public static int lastSubState;

	public static boolean needsRepaint;

	public static int score;

	private static Sprite fontSmall;
	private static Sprite fontBig;

	private Image backBuffer = null;

	static boolean paused3;
	static boolean muted;
	static boolean hasBonus;

	private static Sprite cachedScreen;

	private static Sprite bgPanel;

	private static Sprite smallFont;

	private static Sprite helpSprite;

	private static Sprite coinSprite;

	private static Sprite bodyFont;

	private static Sprite bannerSprite;

	private static Sprite cursorSprite;

	private static Sprite iconSprite;

	private static Sprite frameSprite;

	private static Sprite buttonSprite;

	private static Sprite arrowSprite;

	private static Sprite effectSprite;

	static boolean soundEnabled;

	public Image logoImage = null;

	public Image backgroundImage = null;

	private static int[] mapData2;

	private static final int[] levelCosts;

	private static final int[] indexTable;

	private static final int[] paletteC;

	private static int cursorX2;
	private static int menuLeftOffset;
	private static int lastKey;
	private static int fadeLevel;
	private static int buttonIndexA;
	private static int progressIndex;

	private static boolean[] answered;
	private static boolean[] buttonHeld;
	private static boolean[] buttonReleased;
	private static boolean flagsLoaded;

	public static String playerName;
	public static String[] messages;
	public static int[] entryIdsA;
	public static int lineSpacing;
	public static boolean inputPending;

	private static int queuedCommand;
	private static int nextSubState;

	int actionCount = 0;
	int tickCount = 0;

	public static Graphics screenGraphics;
	public static boolean actionDone2;
	public static int actionCode;
	static boolean dataLoaded2;

	String[] infoLines;

	private static boolean needsClear;

	static int menuItemCount;
	static int[] menuItems;
	static int bonusCounter;

	public static int menuTop;

	public static int menuY;

	public static boolean musicOn;

	public static boolean nameEntered;

	public static int labelX;
	public static int labelY;

	static int libraryCount;
	static int[] libraryOffsets;
	static byte[][] libraryData;

	static InputStream dataStream;

	private int animCounter2 = 0;
	private boolean animActive = false;
	private boolean animReverse = false;

	public static final char[][] charTable;
	int charIndex = 0;
	int charSet = 0;
	int charOffset = 0;
	int lastChar = -1;

	static boolean paused;

	public static int keyCode;
	public static int keyRepeatDelay;
	public static int scrollOffset;
	private static int scrollLimit;
	public static int listSize;
	public static int bonus;
	private static int listIndex;
	private static int focusColumn;
	public static int pageIndex;
	private static boolean directionPending;
	private static int waitTicks;
	private static boolean confirmShown;
	private static boolean optionFlag;
	private static int optionValue;
	private static boolean selectionMade;
	private static int selectionIndex;
	private static boolean itemBought;
	private static int itemPrice;
	private static int slotIndex;
	private static int slotCount;
	private static int slotOffset;
	private static boolean bannerPending;
	private static int cellCount;
	private static int[] cellValues;
	private static int stateCounter;
	private static boolean initPending;
	private static boolean dialogPending;
	private static boolean cheatsAllowed;
	private static boolean clearHint;
	private static boolean clearPending2;
	private int credits = 1;
	private static boolean hasTitle;
	private static boolean aboutRequested;
	private static String playerTag;
	private static boolean cursorSnap;
	private static int lastSelection;
	private static boolean animDone2;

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
			if (paused3) {
				paused3 = false;
				playSoundEffect(1, -1);
			}
			if (hasBonus) {
				hasBonus = false;
				playSoundEffect(3, 1);
			}
			if (muted) {
				muted = false;
				playSoundEffect(2, -1);
			}
		}

		// On screens 8, 9 and 52 the effect is delayed by three paints: actionCode counts 1, 2, 3
		// before sound 3 plays.
		if (actionDone2) {
			if (screenState == 8
					|| screenState == 9
					|| screenState == 52) {
				this.tickCount += 10;
				actionCode++;
				if (actionCode > 2) {
					playSoundEffect(3, 1);
					actionCode = 0;
					actionDone2 = false;
				}
			} else {
				actionCode = 0;
				actionDone2 = false;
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
				if (!dataLoaded2) {
					GameUtil.setViewport(PlayerEventHandler.viewX, PlayerEventHandler.viewY, SCREEN_W, SCREEN_H);
					dataLoaded2 = true;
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
				drawMainScreen();
				drawFooterImage();
				break;
			case 19:
				drawSubScreen();
				drawFooterImage();
				break;
			case 21: {
				drawStateScreen();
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
				updatePayTable();
				drawFooterImage();
				updateState();
				break;
			case 24:
				drawPhase();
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
				showRemovedOption();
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
				drawFrame();
				drawFooterImage();
				updateState();				
				break;
			case 41:
				paintPhase();
				drawFooterImage();
				updateState();
				break;
			case 42:
				confirmAction();
				break;
			case 43:
				paintBanner();
				break;
			case 44:
				if (bannerPending)
					clearScreen();
				paintTitle();
				break;
			case 45:
				refreshScores();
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
				drawMenuScreen();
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
					cursorSnap = true;
					saveFlags();
					setState(9);
				}
				needsRepaint = true;
				break;
			}
		}
		
		// Entering the overlay from a game screen saves the screen and sub-state so they can be
		// restored, then switches to 48.
		if (inputPending) {
			if (isInGameState()) {
				// Remember the current screen and switch to screen 48 over a translucent overlay
				phase = screenState;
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
						screenGraphics.drawRGB(pixels, 0, stride, col * stride, row * stride2, stride, stride2, true);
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
					queuedCommand = getPlayingSound();
					resetPlaybackNow();
				}
			} else if (queuedCommand != -1) {
				actionCount++;
				// Sounds 1 and 2 are passed -1, all others 1.
				if (queuedCommand == 1 || queuedCommand == 2) {
					playSoundEffect(queuedCommand, -1);
				} else {
					playSoundEffect(queuedCommand, 1);
				}
				queuedCommand = -1;
				if (getPlayingSound() == -1) {
					if (screenState == 8 || screenState == 9 || screenState == 52) {
						actionDone2 = true;
					}
				}
			}
		}
		// Cleared on every paint, so pending input is acted on at most once.
		inputPending = false;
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
		screenGraphics.fillRect(0, 0, 240, 320);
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
		paused = true;
		score = 0;
		screenState = newState;

		bonus = 0;
		keyCode = -1;
		lastSelection = -1;
		animDone2 = false;
		state = 0;
		startTime = System.currentTimeMillis();
		initPending = true;

		stateCounter = 0;
		needsRepaint = true;
		dialogPending = true;
		clearPending2 = true;
		directionPending = false;
		focusColumn = -1;
		clearHint = true;

		bannerPending = true;
	}

	public final void drawSplash(Graphics g) {
		fillWhite(g);

		g.setClip(0, 0, SCREEN_W, SCREEN_H);

		// Once the animation has finished, its final frame is drawn and control passes to screen
		// 1.
		if (!animDone2) {
			drawAnimation(g, cachedScreen, 0, screenState, SCREEN_HW, SCREEN_HH, 0, 0, 0, false);
		} else {
			cachedScreen.draw(g, 8, SCREEN_HW, SCREEN_HH, 0, 0, 0);
			setState(1);
			infoLines = null;

			score = 0;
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
		g.drawImage(logoImage, SCREEN_HW, SCREEN_HH, 3);
	}

	public final void drawHelp(Graphics g) {
		fillBlack(g);
		g.setClip(0, 0, SCREEN_W, SCREEN_H);

		cachedScreen.frames = (Image[][]) null;

		if (infoLines == null) {
			infoLines = smallFont.wrap(expandString(12),
					SCREEN_W);
		}
		smallFont.setMode(1);
		drawCenteredLines(infoLines, 6, lineSpacing, smallFont, false);
		smallFont.setMode(0);
	}

	public final void drawAbout(Graphics g) {
		fillBlack(g);
		g.setClip(0, 0, SCREEN_W, SCREEN_H);

		if (infoLines == null) {
			infoLines = smallFont.wrap(expandString(13),
					SCREEN_W);
		}
		smallFont.setMode(1);
		drawCenteredLines(infoLines, 6, lineSpacing, smallFont, false);
		smallFont.setMode(0);
	}

	public final void drawLoading(Graphics g) {
		fillBlack(g);
		drawMessage(g, 110);
	}

	public final void drawMessage(Graphics g, int strIndex) {
		drawCenteredLines(bodyFont.wrap(expandString(strIndex), SCREEN_W), 6, lineSpacing,
				bodyFont, false);
		g.setClip(0, 0, SCREEN_W, SCREEN_H);
		drawBottomLabels(130, 129);
	}

	public final void drawIntro(Graphics g) {
		switch (state) {
			case 0:
				g.drawImage(backBuffer, SCREEN_HW, SCREEN_HH, 3);
				break;
			case 1:
				if (needsClear) {
					g.drawImage(backBuffer, SCREEN_HW, SCREEN_HH, 3);
					needsClear = false;
				}

				// A 10-paint cycle: paints 1-5 draw the message, 6-9 redraw a band keyRepeatDelay
				// high starting 3*keyRepeatDelay above the bottom, and the 10th resets.
				if (score++ < 5) {
					drawCenteredMessage();
				} else if (score < 10) {
					g.setClip(0, SCREEN_H - keyRepeatDelay * 3, SCREEN_W, keyRepeatDelay);
					g.drawImage(backBuffer, SCREEN_HW, SCREEN_HH, 3);
				} else {
					score = 0;
				}
				break;
		}
		needsRepaint = true;
	}

	public final void initMenu() {
		int i = 0;
		musicOn = true;
		// Start from 8 and drop one for the locked item 5. Then drop one more, or two when item 7
		// is hidden. Unlocked with item 7 gives 7 items: 2, 3, 5, 4, 7, 8, 9.
		menuItemCount = 8;
		if (!GameUtil.isUnlocked()) {
			menuItemCount--;
		}
		loadEntries();
		playerTag = "";
		// A fresh array holds zeros, not -1, so item 7 stays shown.
		if (entryIdsA == null) {
			entryIdsA = new int[10];
		}
		// A first entry of -1 hides item 7.
		if (entryIdsA[0] == -1) {
			musicOn = false;
		}
		if (musicOn) menuItemCount--;
		else menuItemCount -= 2;

		menuItems = new int[menuItemCount];
		menuItems[i++] = 2;
		menuItems[i++] = 3;
		if (GameUtil.isUnlocked()) {
			menuItems[i++] = 5;
		}
		menuItems[i++] = 4;
		if (musicOn) {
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
		g.drawImage(backBuffer, SCREEN_HW, SCREEN_HH, 3);
		cursorSprite.draw(g, 0, SCREEN_HW, SCREEN_HH, 0, 0, 3);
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
			k = bodyFont.measure(s);
			j = SCREEN_HW - (k >> 1);
			int i2 = 0;
			// Rows are 18 px apart around the screen centre. For 7 items item 0 sits at 160 - 54 -
			// 5 = 101. For 6 items it sits at 160 - 54 + 4 = 110.
			if (i1 % 2 == 1) {
				i2 = SCREEN_HH - (((i1 >> 1) - i) * 18) - 5;
			} else {
				i2 = SCREEN_HH - (((i1 >> 1) - i) * 18) + 4;
			}

			if (this.bonusCounter == i) {
				if (this.menuItems[i] == 5) {
					// Item 5 moves the markers 4 px inward on each side.
					k -= 8;
				}
				cursorSprite.draw(g, 5, SCREEN_HW - (k >> 1),
						i2 + 5, 0, 0, 10);
				cursorSprite.draw(g, 6, SCREEN_HW + (k >> 1),
						i2 + 5, 0, 0, 6);
			}
			if ((this.menuItems[i] == 5)
					|| (this.menuItems[i] == 6)) {
				labelX = -1;
				bodyFont.setMode(1);
				labelX = j - 49;
				labelY = i2 + 1;
				if (this.menuItems[i] == 5) {
					// The current clip is saved so it can be restored after drawing into the label
					// area.
					int i4 = g.getClipX();
					int i5 = g.getClipY();
					int i6 = g.getClipHeight();
					int i7 = g.getClipWidth();
					g.setClip(labelX, labelY,
							backgroundImage.getWidth(), backgroundImage
									.getHeight());
					g.drawImage(backBuffer, SCREEN_HW, SCREEN_HH, 3);
					cursorSprite.draw(g, 0, SCREEN_HW, SCREEN_HH, 0, 0,
							3);
					GameUtil.drawFaded(g, this.backgroundImage, labelX, labelY, 20);
					g.setClip(i4, i5, i7, i6);
				}
			} else {
				bodyFont.setMode(0);
			}
			bodyFont.drawText(g, s, j, i2);
		}
		drawBottomLabels(127, 177);
		paused = false;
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
				bonusCounter = bonusCounter == 0 ? menuItemCount - 1 : bonusCounter - 1;
				needsRepaint = true;
				paused = true;
				return;

			case 17:
			case 6:
			case 19:
				this.activateMenuItem();
				paused = true;
				break;
			case 14:
			case 9:
				// Down wraps from the last item to the first.
				bonusCounter = (this.bonusCounter == (this.menuItemCount - 1)) ? 0 : (this.bonusCounter + 1);
				needsRepaint = true;
				paused = true;
				return;
		}
	}

	public final void activateMenuItem() {
		switch (this.menuItems[this.bonusCounter]) {
			case 2:
				setState(10);

				// A saved name is tried before deciding whether the name animation runs.
				if (playerName.length() > 0) {
					animActive = true;
				} else {
					loadTitle();
					if (playerName.length() > 0) {
						animActive = true;
					} else {
						animActive = false;
					}
				}
				animCounter2 = 0;
				score = 0;

				paused = true;
				charIndex = 0;
				charSet = 0;
				charOffset = 0;
				lastChar = -1;

				animReverse = false;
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
				// The flags save and entry write happen only the first time item 5 is chosen.
				if (!cursorSnap) {
					cursorSnap = true;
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
				hasTitle = true;
				aboutRequested = true;
				cheatsAllowed = false;
				nameEntered = true;
				playSoundEffect(14, 1);
				return;

			case 8:
				infoLines = null;
				clearMobStates();
				if (cellValues == null) {
					cellValues = new int[100];
				}
				mapData2 = null;
				initSlotValues();
				credits = 1;
				cellCount = 0;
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
					dataStream.read(libraryData[m]);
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
			InputStream dataStream = path.getClass().getResourceAsStream(path);
			byte[] bytes = new byte[2];
			dataStream.read(bytes);
			int numStr;
			strings = new String[numStr = readShort(bytes)];
			for (int n = 0; n < numStr; n++) {
				bytes = new byte[2];
				dataStream.read(bytes);

				byte[] chars = new byte[len = readShortAt(bytes, 0)];
				dataStream.read(chars);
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
				if (answered == null) {
					answered = new boolean[243];
					for (int n = 0; n < answered.length; n++) {
						answered[n] = false;
					}
				}
				markSeenFlags(answered, count, threshold);
				break;
			case 2:
				if (buttonHeld == null) {
					buttonHeld = new boolean[244];
					for (int n = 0; n < buttonHeld.length; n++) {
						buttonHeld[n] = false;
					}
				}
				markSeenFlags(buttonHeld, count, threshold);
				break;
			case 3:
				if (buttonReleased == null) {
					buttonReleased = new boolean[250];
					for (int n = 0; n < buttonReleased.length; n++) {
						buttonReleased[n] = false;
					}
				}
				markSeenFlags(buttonReleased, count, threshold);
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

}
