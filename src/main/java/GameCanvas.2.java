import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

/**
 * Holds game state in static fields and dispatches key handling on screenState. Coordinates assume
 * a 240 by 320 display, so 120 and 160 mark the screen centre.
 */
public final class GameCanvas extends Canvas implements Runnable, PlayerListener {

    public static long startTime = 0L;
    public static int screenState;

    public static int state;
    public static int phase;
    public static int lastSubState;
    public static boolean needsRepaint;

    public static int score;

    private static Sprite fontSmall;
    private static Sprite bannerSprite;
    static boolean paused3;
    private static Sprite cachedScreen;

    private static Sprite highlightStyle;
    private static Sprite bgPanel;
    private static Sprite smallFont;
    private static Sprite coinSprite;

    private static Sprite bodyFont;
    private static Sprite cursorSprite;

    private static Sprite bgSprite;
    static boolean soundEnabled;
    public Image logoImage = null;

    private static final int[] levelRates;
    private static int lastKey;
    public static int[][] buttonPositions;
    private static int buttonIndexA;
    private static int buttonIndexB;
    private static int buttonIndexC;
    private static int pendingD;
    private static boolean[] answered;
    private static boolean[] buttonHeld;
    private static boolean[] buttonReleased;
    private static boolean paused;
    private static int cursorRow;
    public static String playerName;

    public static int[] scoreValues;
    public static int lineSpacing;
    public static boolean needsPause;

    private static int queuedCommand;
    static boolean exitRequested;

    public static Graphics screenGraphics;
    public static long readyTime;

    public static long elapsedMs;
    public static long lastTick;
    public static long currentMark;

    static String[] menuLabels;
    static String[] menuHints;

    static int[] menuCodes;
    private static int animPhase2;

    int animCounter2 = 0;

    boolean animActive = false;

    boolean animReverse = false;
    char currentChar = ' ';
    public static final char[][] charTable;
    int charIndex = 0;
    int charSet = 0;
    int charOffset = 0;
    int lastChar = -1;

    public static final int[] charIds;

    static boolean gameStarted2;
    public static int keyCode;
    public static int pageSize;
    public static int scrollOffset;
    protected static Random random;

    private static int bonusTimer;
    public static int highScoreIndex;
    public static int lastState;
    public static long frameStart;
    public static int bonus;
    private static int animStepA;
    private static boolean bonusShown;
    private static boolean autoPlay;
    private static int animPhase;
    private static int animLength;
    private static int animTarget;
    private static int animSpeed;
    private static boolean resetPending;
    private static boolean itemActive;
    private static boolean dataLoaded;

    private static int gridCursor;
    private static int bonusCount2;
    private static int gridCols;
    private static int comboCount2;
    private static int cursorY3;
    private static int cellCount;
    private static int creditStart;
    private static String playerTag;

    /**
     * Reads a resource holding a count followed by length-prefixed byte strings, grouped in
     * records of five: one main string and four hints. Only the records numbered in menuCodes are
     * kept. Their main strings go into the returned array in menuCodes order, and their hints go
     * into menuHints, four per record. Any read failure is swallowed, and the partly filled array
     * is returned, or null if the failure came before it was allocated.
     */
    static final String[] loadStrings(String path, int count, int bound, int mode) {
        String[] result = null;
        menuHints = new String[count * 4];
        markSeen(mode, bound, count);
        byte[] header = new byte[2];
        int found = 0;
        int hintGroup = 0;
        // pickDistinct leaves menuCodes in ascending order, and the single forward pass below
        // depends on that: a record number lower than one already passed would never be matched.
        pickDistinct(count, bound, mode);
        // Record r starts at string index 5*r. With menuCodes {2, 7}, string 10 is kept and
        // strings 11 to 14 become its hints, then 35 is kept and 36 to 39 become its hints.
        int nextIndex = 5 * menuCodes[0];

        try {
            InputStream in;
            (in = path.getClass().getResourceAsStream(path)).read(header);
            // total counts single strings, not records, so the loop index steps once per string.
            int total = readShort(header);
            result = new String[count];

            // A selected entry is followed by four more strings, stored in menuHints.
            for (int index = 0; index < total; index++) {
                byte[] lengthBytes = new byte[2];
                in.read(lengthBytes);
                int length;
                byte[] data = new byte[length = readShortAt(lengthBytes, 0)];
                in.read(data);

                if (index == nextIndex) {
                    StringBuffer buffer;
                    (buffer = new StringBuffer()).setLength(length);

                    for (int k = 0; k < length; k++) {
                        // Bytes map one to one onto chars 0 to 255.
                        buffer.setCharAt(k, (char) (data[k] & 0xff));
                    }

                    result[found] = buffer.toString();
                    found++;
                    if (found < menuCodes.length) {
                        nextIndex = 5 * menuCodes[found];
                    }

                    for (int hint = 0; hint < 4; hint++) {
                        byte[] hintLengthBytes = new byte[2];
                        in.read(hintLengthBytes);
                        int hintLength;
                        byte[] hintData = new byte[hintLength = readShortAt(hintLengthBytes, 0)];
                        in.read(hintData);
                        StringBuffer hintBuffer;
                        (hintBuffer = new StringBuffer()).setLength(hintLength);

                        for (int k = 0; k < hintLength; k++) {
                            hintBuffer.setCharAt(k, (char) (hintData[k] & 0xff));
                        }

                        menuHints[hintGroup * 4 + hint] = hintBuffer.toString();
                        // The four hints consume four string slots, which keeps index aligned with
                        // the stream position.
                        index++;
                    }

                    hintGroup++;
                }

                // Stops as soon as every requested record is found, and the rest of the stream is
                // not read.
                if (found >= menuCodes.length) {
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
     * chosen by selectorCode, marks them, and leaves them in menuCodes sorted ascending. The flag
     * array must be at least upperBound long, and at least numDraws unmarked values must remain,
     * otherwise the loop never ends. Marked values stay marked in the static array, so later calls
     * skip them.
     */
    static final void pickDistinct(int numDraws, int upperBound,
                                   int selectorCode) {
        int drawn = 0;
        menuCodes = new int[numDraws];
        boolean[] flags = selectFlags(selectorCode);

        for (int i = 0; i < menuCodes.length; i++) {
            menuCodes[i] = -1;
        }

        for (drawn = 0; drawn < numDraws; ) {
            int num = randomBelow(upperBound);
            if (!flags[num]) {
                int j = 0;
                while (j < drawn && num != menuCodes[j]) {
                    j++;
                }
                if (j == drawn) {
                    flags[num] = true;
                    // keep the drawn values sorted
                    for (int k = 0; k < drawn; k++) {
                        // This is insertion by swapping. With menuCodes {3, 8} and num 5, the 8 is
                        // swapped out, giving {3, 5} with num 8, and the 8 then lands in the next
                        // free slot.
                        if (num < menuCodes[k]) {
                            int temp = menuCodes[k];
                            menuCodes[k] = num;
                            num = temp;
                        }
                    }

                    menuCodes[drawn] = num;
                    drawn++;
                }
            }
        }
        for (int i = 0; i < menuCodes.length; i++) {
            System.out.print(new StringBuffer().append(" ").append(menuCodes[i]).toString());
        }

    }

    /**
     * Mode 1 and any unknown mode share the answered array.
     */
    static final boolean[] selectFlags(int mode) {
        if (mode == 1) {
            return answered;
        }

        if (mode == 2) {
            return buttonHeld;
        }

        if (mode == 3) {
            return buttonReleased;
        }

        return answered;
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
            font.drawTextBox(screenGraphics, lines[i], leftAligned ? 4 : 0, y, 240, 320, lineHeight, leftAligned ? 20 : 17);
            y = y + (6 + gap);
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
            font.drawTextBox(screenGraphics, lines[i], lineX, y, width, height, lineHeight, 17);
            y = y + (6 + gap);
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
            font.drawTextBox(screenGraphics, lines[i], lineX, y, width, height, lineHeight, 17);
            y = y + (6 + gap);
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

                if (paused) {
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
     * press. Once charOffset passes 8 it sets animReverse, which makes pressKey ignore keys.
     */
    private void checkKeyTimeout() {
        if (lastChar > -1 && (System.currentTimeMillis() - startTime) > 1000) {
            if (playerName.length() != 9) {
                charSet = 0;
                charIndex = 0;
                playerName = (new StringBuffer()).append(playerName).append(currentChar).toString();
                currentChar = ' ';
                charOffset++;
                lastChar = -1;
                if (charOffset > 8) {
                    animReverse = true;
                }

                startTime = -1;
                needsRepaint = true;
                return;
            }
        }

    }

    /**
     * Handles name entry. While animActive is false, key 12 deletes, key 19 accepts a name longer
     * than two characters, key 18 backs out, and every other key goes to pressKey. While
     * animActive is true, two choices are shown: keys 13, 14, 3 and 9 toggle between them, and
     * keys 19, 17 and 6 take the selected one.
     */
    private void handleNameInput() {
        needsRepaint = true;
        if (!animActive) {
            if (keyCode == 12) {
                if (playerName.length() > 0) {
                    animReverse = false;
                    // When a character is pending, only that character is dropped; the committed
                    // name shrinks only when nothing is pending.
                    if (lastChar == -1) {
                        playerName = playerName.substring(0, playerName.length() - 1);
                        charOffset--;
                    }
                    lastChar = -1;
                    currentChar = ' ';
                    charSet = 0;
                    return;
                }
            } else if (keyCode == 19) {
                if (playerName.length() > 2) {
                    // The pending character is committed before the name is stored, so a name
                    // accepted without waiting for the timeout is complete.
                    if (lastChar != -1) {
                        charSet = 0;
                        charIndex = 0;
                        playerName = (new StringBuffer()).append(playerName).append(currentChar).toString();
                    }
                    currentChar = ' ';
                    dataLoaded = true;
                    playerTag = playerName;
                    playerName = playerTag;
                    setState(12);
                    animPhase2 = 0;
                    saveFlags();

                    saveEntry(4, 4);
                    resetPlaybackNow();
                    return;
                }
            } else if (keyCode == 18) {
                // playerTag holds the last accepted name, so backing out restores it. With no
                // stored name, the screen returns to state 9 with an empty name.
                if (playerTag.length() > 0) {
                    System.out.println((new StringBuffer()).append("Player Name : ").append(playerTag).toString());
                    playerName = playerTag;
                    charSet = 0;
                    charIndex = 0;
                    currentChar = ' ';
                    charOffset = 0;
                    lastChar = -1;
                    animReverse = false;
                    if (dataLoaded) {
                        animActive = true;
                        animCounter2 = 0;
                        gameStarted2 = true;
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
                if (animCounter2 == 0) {
                    dataLoaded = true;
                    setState(12);
                    animPhase2 = 0;
                    resetPlaybackNow();
                    return;
                }
                playerTag = playerName;
                playerName = "";
                animActive = false;
                animReverse = false;
                gameStarted2 = true;
                return;
            }
            if (keyCode == 18) {
                setState(9);
                return;
            }
            if (keyCode == 13 || keyCode == 14 || keyCode == 3 || keyCode == 9) {
                if (animCounter2 == 0) {
                    animCounter2 = 1;
                } else {
                    animCounter2 = 0;
                }
            }
        }
    }

    /**
     * Handles multi-tap input. Keys 1 to 10 select row key-1 of charTable, and repeated presses of
     * the same key cycle through that row. charIndex holds the row length once a key is started (0
     * means none) and charSet holds the next position, so for a row of four entries the presses
     * give entries 0, 1, 2, 3, 0 and so on. The pending character stays in currentChar until a
     * different key or the one-second timeout commits it.
     */
    public final void pressKey(
            int key) {
        if (this.animReverse) {
            return;
        }

        // a different key commits the pending character
        if (this.lastChar != key && this.lastChar > -1 && key >= 1 && key <= 10) {
            this.charIndex = 0;
            playerName = (new StringBuffer()).append(playerName).append(this.currentChar).toString();
            ++this.charOffset;
            this.charSet = 0;
            startTime = -1;
        }

        // Names hold at most 9 characters, and reaching that limit locks input through
        // animReverse.
        if (playerName.length() >= 9) {
            this.lastChar = -1;
            this.animReverse = true;
            return;
        }

        if (key >= 1 && key <= 10) {
            this.lastChar = key;
            startTime = System.currentTimeMillis();
            if (this.charIndex == 0) {
                this.charIndex = charTable[key - 1].length;
                score = 0;
            }

            try {
                this.currentChar = charTable[key - 1][this.charSet];
            } catch (Exception e) {
                this.currentChar = charTable[key - 1][0];
            }

            ++this.charSet;
            if (this.charSet >= this.charIndex) {
                this.charSet = 0;
            }

        }
    }

    /**
     * gameStarted2 requests a full redraw and is cleared at the end. Otherwise only the name row
     * and the soft-key strip are cleared and redrawn. The right soft-key label changes once
     * charOffset exceeds 2.
     */
    private void drawNameScreen(Graphics graphics) {
        if (gameStarted2) {

            this.clearScreen();
            String[] lines = bodyFont.wrapText(expandString(this.animActive ? 114 : 146), 150);
            int y = 40;
            for (int i = 0; i < lines.length; i++) {
                int x = 120 - (bodyFont.textWidth(lines[i]) >> 1);
                bodyFont.drawText(graphics, lines[i], x, y);
                y += 11 + lineSpacing;
            }
        }

        int textY = 160 + 3 * lineSpacing;
        if (!this.animActive) {

            int nameWidth = bodyFont.textWidth(playerName);
            int nameX = 120 - (nameWidth >> 1);
            if (!gameStarted2) {
                graphics.setClip(15, textY, 210, 16);
                this.clearScreen();
                graphics.setClip(0, 0, 240, 320);
                graphics.setClip(0, 306, 240, 14);
                this.clearScreen();
                drawSoftKeys(125, charOffset > 2 ? 177 : 127);
                graphics.setClip(0, 0, 240, 320);
            }
            graphics.setColor(255, 255, 255);
            if (playerName.length() > 0) {
                bodyFont.drawText(graphics, playerName, nameX, textY);
            }

            if (!this.animReverse) {
                // The pending character is drawn underlined, directly after the committed text.
                bodyFont.drawText(graphics, "" + this.currentChar, nameX + nameWidth, textY);
                graphics.drawLine(nameX + nameWidth, textY + 11 + 2, nameX + nameWidth + bodyFont.textWidth(new StringBuffer().append("").append(currentChar).toString()), textY + 11 + 2);
            }

        } else {
            int optionY = textY + 2 * (11 + lineSpacing);
            graphics.setClip(60, optionY - 8, 120, 2 * (11 + lineSpacing) + 16);
            this.clearScreen();
            graphics.setClip(0, 0, 240, 320);
            int i = 0;
            while (i < 2) {
                int labelWidth = bodyFont.textWidth(menuLabels[charIds[i]]);
                bodyFont.drawText(graphics, menuLabels[charIds[i]], 120 - (labelWidth >> 1), optionY);
                if (this.animCounter2 == i) {
                    // Draws a red frame around the option selected by animCounter2.
                    graphics.setColor(16711680);
                    graphics.drawRect((240 - labelWidth >> 1) - 10, optionY - 4, labelWidth + 20, 19);
                }

                optionY += 11 + 2 * lineSpacing;
                ++i;
            }
        }

        if (gameStarted2) {
            if (!this.animActive) {
                String hint = new StringBuffer().append("3 - 9 ").append(menuLabels[113]).toString();
                int hintWidth = bodyFont.textWidth(hint);
                int hintY = 320 - 3 * (lineSpacing + 11);
                graphics.drawLine(120 - (hintWidth >> 1), hintY, 120 + (hintWidth >> 1), hintY);
                hintY += lineSpacing;
                bodyFont.drawText(graphics, hint, 120 - (bodyFont.textWidth(hint) >> 1), hintY);
                drawSoftKeys(125, charOffset > 2 ? 177 : 127);
            } else {
                bodyFont.drawText(graphics, new StringBuffer().append("''").append(playerName).append("''").toString
                        (), 120 - (bodyFont.textWidth(new StringBuffer().append("''").append(playerName).append("''").toString()) >> 1), textY);
                drawSoftKeys(125, 177);
            }

            gameStarted2 = false;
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
                if (needsPause) {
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
                cachedScreen = null;
                break;
            }
            case 8: {
                if (keyCode == -1) {
                    break;
                }
                releaseResources();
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
                this.handleEventCode();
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
                this.confirmSelection();
                break;
            }
            case 33: {
                this.handleSoftRight();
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
                this.onScreenEnter();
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
                this.handleMenuInput();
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
        // phase and lastSubState, the screen switches to 48, and the playing sound is recorded in
        // queuedCommand.
        if (screenState >= 14 && screenState <= 41) {
            if (keyCode == 18) {
                // This condition reads as 21, or 38, or (33 and state 1); only these screens store
                // currentMark in lastTick.
                if (screenState == 21 || screenState == 38 || screenState == 33 && state == 1) {
                    lastTick = currentMark;
                    System.out.println("----3-----");
                }

                phase = screenState;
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
                        screenGraphics.drawRGB(overlay, 0, 50, i * 50, j * 50, 50, 50, true);
                    }
                }

                state = 0;
                needsRepaint = true;
                queuedCommand = getPlayingSound();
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
     * readyTime is in milliseconds, but elapsedMs is subtracted from a whole-second count, so here
     * it is counted in seconds.
     */
    public final int elapsedSeconds() {
        long now = System.currentTimeMillis();
        int seconds = (int) ((now - GameCanvas.readyTime) / 1000L - GameCanvas.elapsedMs);
        return seconds;
    }

    /**
     * Draws a framed panel from fontSmall frames: frame 0 is tiled along the top and bottom, frame
     * 1 runs down both sides with the body filled in color, and frame 2 sits at the four corners.
     * The 6-pixel clip insets stop the edge tiles short of each end, where the corner frames go.
     */
    private void drawPanel(Graphics graphics, int x, int y, int width, int height, int color) {
        graphics.setClip(x, y, width, height);
        int edgeWidth = fontSmall.getFrameWidth(0);
        int sideHeight = fontSmall.getFrameHeight(1);
        int sideY = y + fontSmall.getFrameHeight(0);
        int edgeX = x;
        int sideWidth = fontSmall.getFrameWidth(1);
        graphics.setClip(0, 0, 240, 320);
        graphics.setClip(x + 6, y, width - 12, height);
        int right = edgeX + width;

        // top edge
        for (; edgeX < right; edgeX += edgeWidth) {
            fontSmall.drawFrame(graphics, 0, 0, edgeX, y, 0, 0, 0);
        }

        graphics.setClip(0, 0, 240, 320);
        int bottom = sideY + height;
        graphics.setClip(x, y, width, height - 6);
        // sides and filled body
        for (; sideY < bottom; sideY += sideHeight) {
            fontSmall.drawFrame(graphics, 0, 1, x, sideY, 0, 0, 0);
            graphics.setColor(color);
            graphics.fillRect(x + sideWidth, sideY, width - sideWidth, sideHeight);
            fontSmall.drawFrame(graphics, 0, 1, x + width, sideY, 1, 0, 0);
        }

        graphics.setClip(0, 0, 240, 320);
        graphics.setClip(x, y, width, height);
        fontSmall.drawFrame(graphics, 0, 2, x, y, 0, 0, 0);
        fontSmall.drawFrame(graphics, 0, 2, x + width, y, 1, 0, 0);
        fontSmall.drawFrame(graphics, 0, 2, x, y + height, 2, 0, 0);
        fontSmall.drawFrame(graphics, 0, 2, x + width, y + height, 3, 0, 0);
        graphics.setClip(0, 0, 240, 320);
        graphics.setClip(x + 6, y, width - 12, height);
        int bottomRight = x + width;
        // bottom edge
        for (int bottomX = x; bottomX < bottomRight; bottomX += edgeWidth) {
            fontSmall.drawFrame(graphics, 0, 0, bottomX, y + height, 2, 0, 0);
        }

        smallFont.drawText(screenGraphics, ">>", x + width - 20, y + height - 12);
        graphics.setClip(0, 0, 240, 320);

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
     * Shows pageSize lines at a time, centred vertically within height and horizontally on x 120.
     * Paging restarts from the first line whenever screenState or state differs from the previous
     * call.
     */
    private void drawScrollingList(Graphics graphics, String[] lines, int x, int top, int width, int height, Sprite font) {
        if (GameCanvas.highScoreIndex != GameCanvas.screenState || GameCanvas.lastState != GameCanvas.state) {
            GameCanvas.highScoreIndex = GameCanvas.screenState;
            GameCanvas.lastState = GameCanvas.state;
            GameCanvas.frameStart = System.currentTimeMillis();
            GameCanvas.scrollOffset = 0;
        }

        // advance one page every four seconds
        if (System.currentTimeMillis() - GameCanvas.frameStart > 4000) {
            GameCanvas.frameStart = System.currentTimeMillis();
            // The last page stays on screen, and bonus grows by 4000 for each page turned.
            if (lines.length > GameCanvas.scrollOffset + GameCanvas.pageSize) {
                GameCanvas.scrollOffset = GameCanvas.scrollOffset + GameCanvas.pageSize;
                GameCanvas.bonus += 4000;
            }
        }

        // bonusTimer is reused here as the number of lines on the current page, which can be fewer
        // than pageSize on the last page.
        GameCanvas.bonusTimer = 0;
        int line = GameCanvas.scrollOffset;
        while (line < GameCanvas.scrollOffset + GameCanvas.pageSize) {
            if (line < lines.length) {
                ++GameCanvas.bonusTimer;
            }

            ++line;
        }

        // For example, height 100, lineSpacing 3 and 4 lines give an offset of (100 - 40) / 2 =
        // 30.
        int y = top + (height - (7 + GameCanvas.lineSpacing) * GameCanvas.bonusTimer >> 1);
        line = GameCanvas.scrollOffset;
        while (line < GameCanvas.scrollOffset + GameCanvas.pageSize) {
            if (line < lines.length) {
                font.drawText(screenGraphics, lines[line], 120 - (font.textWidth(lines[line]) >> 1), y);
                y += 7 + GameCanvas.lineSpacing;
            }

            ++line;
        }
    }

}
