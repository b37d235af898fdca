import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable, PlayerListener {
    public static long startTime = 0L;
    public static int screenState;
    public static int state;
    public static int subState;
    public static boolean needsRepaint;
    public static int eventState;
    private static Sprite extraSprite;
    private static Sprite logoSprite;
    private static Sprite smallFont2;
    private static Sprite coinSprite;
    private static Sprite bodyFont;
    private static Sprite banner;
    private static Sprite cursorSprite;
    private static Sprite iconSprite;
    private static Sprite badgeSprite;
    private static Sprite barSprite;
    private static Sprite barSprite2;
    public static Image gameImage;
    private Image backgroundImage = null;
    private Image bannerImage = null;
    private static int[] answerStates;
    private static int[] mapData2;
    private static final int[] levelCosts;
    private static final int[] levelRates;
    private static final int[] paletteC;
    public static int[][] buttonPositions;
    private static int loopCounter;
    private final int[][] faceValues = {{78, 71, 76, 79, 70},
        {59, 52, 49, 50, 56}, {25, 41, 40, 29, 34}};
    private final int[][] faceIndices =
            {{163, 165, 157, 159, 161}, {153, 155, 147, 149, 151}, {137, 139, 141, 143, 145}};
    private static int dialogState;
    private static boolean[] slotFlags;
    private static boolean optionFlag;
    public static String[] textLines;
    public static int lineSpacing;
    public static Graphics screenGraphics;
    String[] infoLines;
    private static boolean resumeFlag;
    static String[] menuLabels;
    static boolean gameStarted2;
    public static int keyCode;
    public static int layoutY;
    public static int layoutZ;
    public static int stageValue;
    public static int roundValue;
    public static boolean answerSubmitted;
    int frameTick = 0;
    private static int mobCounter;
    private static int focusRow;
    private static int backgroundOffset;
    private static int scrollOffset;
    public static int pendingAction;
    private static boolean isLoading;
    private static boolean isPaused;
    private static boolean isMuted;
    private static boolean isLocked;
    private static boolean isFinished;
    private static int bossX;
    private static int bannerX;
    private static int scrollX;
    private static int scrollY;
    private static int scrollStep;
    private static int scrollLimit;
    private int currentRow = 0;
    private static int[] gridOrder;
    private static int[][] frameTable;
    private static boolean gridVisible;
    private static boolean clipActive;
    private static int gridCursor;
    private static int bonusCount2;
    private static int gridCols;
    private static int comboCount2;
    private static int gridCellH;
    private static int columnIndex;
    private static int cursorY3;
    private static int blinkTicks;
    private static int goalLimit;
    private static int goalStep;
    private static boolean gridDirty;
    private static boolean bannerPending;
    private static int cellCount;
    private static String[] creditLines;
    private static String[] goalHints;
    private static String currentCredit;
    private static int creditScrollY;
    private static int creditCount;
    private static int creditStart;
    private static int creditEnd;
    private static boolean autoScroll;
    public static String appVersion;
    private static int[] cellValues;
    private static int creditIndex;
    public static int messageId;
    public static boolean gameOver;
    public static int difficulty;
    private static boolean dialogPending;
    private static boolean clearHint;
    private static int boxX;
    private static int boxY;
    private static int boxWidth;
    private static int boxHeight;
    String[] dialogLines;
    private static int drawMode;
    private int linesPerPage = 10;
    private int credits = 1;
    private int levelStart = 1;
    private int rectSize;

    private void paintPhase() {
        int row;

        switch (state) {
        case 0: {
            if (gridVisible) {
                drawMobBackground();
                for (int idx = 0; idx < answerStates.length; idx++) {
                    row = findRow(idx);
                    drawMobNormal(row, idx);
                }
                // The mob grid is redrawn only when gridVisible is set, then the flag is cleared.
                gridVisible = false;
                drawBottomLabels(127, 124);
            }
            // Draw/animate background
            scrollBackground();
            break;
        }
        case 1: {
            if (gridVisible) {
                drawMobBackground();
                for (int i = 0; i < answerStates.length; i++) {
                    row = findRow(i);
                    drawMobNormal(row, i);
                }
                barSprite.drawFrame(screenGraphics, 91, 120, 270, 0, 0,
                        0);
                String str = menuLabels[152 + gridOrder[currentRow]];
                int w14 = bodyFont.stringWidth(str);
                bodyFont.drawString(screenGraphics, str, 120 - (w14 >> 1),
                        280);
              drawBottomLabels(127, 124);
            }
            // An empty clip hides everything until the first slot in state 4 opens a 120x52 clip
            // around itself. Later blinking slots draw only inside that area, and the full 240x320
            // clip is restored after the spotlight.
            screenGraphics.setClip(0, 0, 0, 0);
            int i = 0;
            // i counts only the state-4 slots and picks the frameTable column for this row.
            // gridCursor is not reset here, so the face frame keeps cycling from one paint to the
            // next.
            for (int idx = 0; idx < answerStates.length; idx++) {
                row = findRow(idx);
                if (answerStates[idx] == 4) {
                    if (!clipActive) {
                        screenGraphics
                                .setClip(getMobX(idx + 1, row) - 20,
                                        paletteC[idx] - 4, 120, 52);
                        clipActive = true;
                    }
                    drawSlotFace(row, idx, i, gridCursor);
                    i++;
                    gridCursor++;
                } else {
                    drawMobNormal(row, idx);
                }

            }
            scrollBackground();
            drawSpotlight();
            screenGraphics.setClip(0, 0, 240, 320);
            clipActive = false;
            break;
        }
        default:
            break;
        }
    }

    private void drawSpotlight() {
        if (gameImage == null) {
            gameImage = loadImage("/spotlite.png");
        }
        updateSpotlight();
        // Anchor 3 is HCENTER|VCENTER, so these coordinates are the centre of each light.
        screenGraphics.drawImage(gameImage, bonusCount2, gridCols,
                3);
        screenGraphics.drawImage(gameImage, comboCount2, gridCellH,
                3);
    }

    /**
     * -1 means restart: the next call resets cursorY3, marks the state dirty and enters the swing.
     * The sweep-in runs only while columnIndex is 0.
     */
    private void updateSpotlight() {
        if (columnIndex == -1) {
            columnIndex = 1;
            cursorY3 = 0;
            gridDirty = true;
        }
        switch (columnIndex) {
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

        if (gridDirty) {
            gridDirty = false;
            bonusCount2 = 26;
            gridCols = 59;
            comboCount2 = 214;
            gridCellH = 59;
            goalLimit = bonusCount2;
        } else {
            cursorY3++;
            // Any int modulo 1 is 0, so the sweep advances on every call.
            if (cursorY3 % 1 == 0) {
                cursorY3 = 0;
                goalLimit += 5;
                // goalLimit grows by 5 per frame and goalStep scales it to the vertical range. For
                // example, goalLimit 31 gives 31*170/240 = 21, minus 12 = 9, so both lights sit at
                // y 68 while x moves to 57 and 183.
                goalStep = goalLimit * 170 / 240 - 12;
                if (bonusCount2 + 20 < 234) {
                    bonusCount2 = 26 + goalLimit;
                    comboCount2 = 214 - goalLimit;
                    if (gridCols + 20 < 209) {
                        gridCols = 59 + goalStep;
                        gridCellH = 59 + goalStep;
                    }
                } else {
                    // The test uses the position from before the move, so the sweep ends once the
                    // left light reaches x 214. Setting -1 makes updateSpotlight reset and hand
                    // over to the swing.
                    columnIndex = -1;
                }
            }
        }
    }

    /**
     * Starting from x 100 and 140, phase 1 spreads the two lights apart by goalLimit per frame
     * until the left one would reach x 26. Phase 2 brings them back until it would pass 214.
     * goalLimit and goalStep keep whatever values they last had. Once gridCols reaches 189,
     * columnIndex becomes -1 and the swing restarts from its start positions.
     */
    private void animateSpotlightSwing() {
        // Swing the spotlights inward and outward
        if (gridDirty) {
            gridDirty = false;
            bonusCount2 = 100;
            gridCols = 59;
            comboCount2 = 140;
            gridCellH = 59;
            blinkTicks = 1;
        } else {
            switch (blinkTicks) {
            case 1: {
                cursorY3 = 0;
                if (bonusCount2 - goalLimit > 26) {
                    bonusCount2 = bonusCount2 - goalLimit;
                    comboCount2 = comboCount2 + goalLimit;
                    if (gridCols + 20 < 209) {
                        gridCols = gridCols + goalStep;
                        gridCellH = gridCols;
                    } else {
                        columnIndex = -1;
                    }
                } else {
                    blinkTicks = 2;
                }
                break;
            }
            case 2: {
                cursorY3 = 0;
                if (bonusCount2 + goalLimit < 214) {
                    bonusCount2 = bonusCount2 + goalLimit;
                    comboCount2 = comboCount2 - goalLimit;
                    if (gridCols + 20 < 209) {
                        gridCols = gridCols + goalStep;
                        gridCellH = gridCols;
                    } else {
                        columnIndex = -1;
                    }
                } else {
                    blinkTicks = 1;
                }
                break;
            }
            }
        }
    }

    /**
     * Three layers per slot. First comes a border picked by rate (rate 1 gives frame 10, rate 5
     * gives 6). Then one of three face frames, cycling with slotIndex2. Last is a two-frame
     * overlay from frameTable, chosen by bossX. bossX flips after every slot, so neighbouring
     * slots alternate.
     */
    private void drawSlotFace(int i, int col, int i2, int slotIndex2) {
        int spriteId = getSlotFrame(i);
        int blinkIndex = slotIndex2 % 3; // slot blinking
        badgeSprite.drawFrame(screenGraphics, 10 - levelRates[i] + 1,
                getMobX(col + 1, i), paletteC[col], 0, 0, 0);
        badgeSprite.drawFrame(screenGraphics, spriteId + blinkIndex,
                getMobX(col + 1, i), paletteC[col], 0, 0, 0);
        badgeSprite.drawFrame(screenGraphics, frameTable[currentRow][i2]
                + bossX, getMobX(col + 1, i), paletteC[col], 0, 0, 0);
        bossX = bossX == 0 ? 1 : 0;
    }

    /**
     * Each rate owns three consecutive frames (167-169 for rate 1 up to 179-181 for rate 5), so
     * drawSlotFace can add 0..2. Unknown rates fall back to rate 1's frames.
     */
    private int getSlotFrame(int i) {
        int spriteId;
        switch (levelRates[i]) {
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
            difficulty = 1;
            // -1 makes the next updateSpotlight restart the swing from its start positions.
            columnIndex = -1;
            setState(14);
            messageId = 36;
            gameOver = true;
            gameStarted2 = true;
            clearMobStates();
            playSoundEffect(1, -1);
        }
    }

    public final void drawBanner() {
        if (bannerPending) {
            clearScreen();
            drawCentered(screenGraphics, expandString(15), 0, 15, 240,
                    11, 11, bodyFont);
            screenGraphics.drawImage(bannerImage, 120, 37, 3);
            screenGraphics.drawImage(bannerImage, 120, 298, 3);
            drawButtons2();
            drawLabelsRow(1, 14, coinSprite, 7);

            bannerPending = false;
        }
    }

    private void onScreenEnter() {
        switch (keyCode) {
        case 18:
            setState(9);
            credits = 1;
            cellCount = 0;
            levelStart = 0;
            break;
        case 19:
            credits = 1;
            cellCount = 0;
            levelStart = 0;
            setState(44);
            credits = 1;
        }

        needsRepaint = true;
    }

    public final void drawButtons2() {
        String type = " ";
        // -1 is opaque white.
        screenGraphics.setColor(-1);
        smallFont2.setStyle(1);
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
            smallFont2.drawString(screenGraphics, type, buttonPositions[i][0] + 10
                    - (smallFont2.stringWidth(type) >> 1) + 2,
                    buttonPositions[i][1] + 21 + 3);
        }
        smallFont2.setStyle(0);
    }

    public final void paintTitle() {
        if (bannerPending) {
            drawTextPanel(0, 0, 240, 320);
            drawLabelsRow(1, 15, coinSprite, 7);
            bannerPending = false;
        }
    }

    public final void drawTextPanel(int i, int i2, int i3, int i4) {
        String str = expandString(14);
        int w14 = bodyFont.stringWidth(str);
        // Minus binds tighter than >>, so this is i + (i3 - w14) / 2, which centres the title.
        bodyFont.drawString(screenGraphics, expandString(14), i
                + (i3 - w14 >> 1), i2 + i4 / 15);
        // Text wraps at 8/9 of the panel width, 213 px for 240.
        String[] linesOfText = coinSprite
                .wrapText(new StringBuffer().append(
                        expandString(17))
                        .append(expandString(18)).append(
                                expandString(19))
                        .toString(), i3 * 8 / 9);
        // Lines that fit below the title. For a 320-high panel and lineSpacing 3: (284 - 44) / 8 =
        // 30.
        linesPerPage = (i4 * 8 / 9 - 44) / (5 + lineSpacing);
        // Page count, rounded up. credits is the 1-based current page and cellCount the index of
        // its first line.
        levelStart = linesOfText.length / linesPerPage;
        if (linesOfText.length % linesPerPage != 0) {
            levelStart++;
        }
        cellCount = linesPerPage * (credits - 1);
        // A single page is drawn without arrows or paging.
        if (levelStart == 1) {
            drawCenteredLines(linesOfText, 5, lineSpacing, coinSprite, false);
            return;
        }
        int arLen = linesOfText.length;

        cursorSprite.drawFrame(screenGraphics, 3, i
                + (i3 - w14 >> 1) - 5, i2 + i4 / 15, 1, 0, 0);
        cursorSprite.drawFrame(screenGraphics, 3, i
                + (i3 - w14 >> 1) + w14 + 5, i2
                + i4 / 15, 0, 0, 0);// draw left, right arrow beside the title

        for (int line = 0; line < linesPerPage; line++) {
            if (cellCount + line < arLen) {
                drawCentered(
                        screenGraphics,
                        linesOfText[cellCount + line],
                        i,
                        i2 + i4 / 9 + 22 + (lineSpacing + 5) * line,
                        i3, 5, 5, coinSprite);
            }
        }
    }

    private void onKeyNavigate() {
        switch (keyCode) {
        // Keys 5 and 15 step back a page, wrapping from page 1 to the last; 5 falls through to 15.
        case 5:

        case 15:
            if (credits != 1) {
                credits--;
            } else {
                credits = levelStart;
            }
            bannerPending = true;
            needsRepaint = true;
            break;
        // Keys 7 and 16 step forward, wrapping from the last page to page 1.
        case 7:

        case 16:
            if (credits != levelStart) {
                credits++;
            } else {
                credits = 1;
            }
            bannerPending = true;
            needsRepaint = true;
            break;
        // Leaving resets paging so the text reopens on page 1.
        case 18:
            setState(9);
            credits = 1;
            cellCount = 0;
            levelStart = 0;
            break;
        case 19:
            credits = 1;
            cellCount = 0;
            levelStart = 0;
            setState(43);
            credits = 1;
            cellCount = 0;
        }

        needsRepaint = true;
        // Consumes the key so the next frame does not repeat the action.
        keyCode = -1;
    }

    public final void paintScrollingCredits() {

        switch (state) {
        case 0: {
            // Redrawn only on first entry or when autoScroll is set. The version shown comes from
            // the MIDlet-Version property.
            if (infoLines == null || autoScroll == true) {
                try {
                    clearScreen();
                    appVersion = ((MIDlet) PlayerEventHandler.instance)
                            .getAppProperty("MIDlet-Version");
                    infoLines = coinSprite.wrapText(expandString(20), 240);

                    drawCenteredLines(infoLines, 6, lineSpacing, coinSprite,
                    false);
                    drawLabelsRow(125, 127, coinSprite, 7);
                    drawLabelsRow(127, 124, coinSprite, 7);
                    autoScroll = false;
                } catch (Exception e) {
                    System.out.println("--Err 2--- " + e);
                }
            }
            break;
        }
        default: {
            if (autoScroll) {
                drawMobBackground();
                for (int i = 0; i < answerStates.length; i++) {
                    int row = findRow(i);
                    drawMobNormal(row, i);
                }
                autoScroll = false;
            }
            // Check if reached end of credits

            if (265 - creditScrollY > ((goalHints.length - 1) * (11 + lineSpacing))) {

                if (creditIndex < creditLines.length-1) {
                    advanceCredits();
                } else {
                    // After the last block the lists and counters are cleared so the next visit
                    // rebuilds them. Returning skips drawing for this frame.
                    cellCount = 0;
                    setState(9);
                    creditLines = null;
                    goalHints = null;
                    creditCount = 0;
                    creditIndex = 0;
                    return;
                }
            }
            // Draw title and message panel
            screenGraphics.setColor(-16777216);
            // Opaque black (0xFF000000) fills the heading and hint panel.
            screenGraphics.fillRect(0, 220, 240, 100);
            screenGraphics.drawImage(bannerImage, 120, 220, 3);
            coinSprite.setStyle(1);
            coinSprite.drawTextBox(screenGraphics, currentCredit, 0, 226, 240, 75, 11, 17);
            coinSprite.setStyle(0);
            screenGraphics.drawImage(bannerImage, 120, 237 + lineSpacing, 3);
            // Clip and draw scrolling goal hints
            screenGraphics.setClip(0, 245, 240, 55);
            // The clip set above keeps the hints inside the band y 245..300, between the heading
            // and the bottom banner.
            creditScrollY -= 2;
            drawLinesStacked(goalHints, 0, creditScrollY, 240, 75, 11, lineSpacing, coinSprite,
                    false);
            screenGraphics.setClip(0, 0, 240, 320);

            screenGraphics.drawImage(bannerImage, 120, 300, 3);
            drawLabelsRow(125, 127, coinSprite, 7);
            // The forward label shows only while another block follows.
            if (creditIndex < creditLines.length-1) {
                drawLabelsRow(127, 124, coinSprite, 7);
            }

            bossX = bossX == 0 ? 1 : 0;

            try {
                for (int idx = 0; idx < answerStates.length; idx++) {
                    int row = findRow(idx);
                    if (answerStates[idx] == 4) {
                        drawSlotEmpty(row, idx);
                    } else {
                        drawMobNormal(row, idx);
                    }
                }
                clipActive = false;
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
            cellCount = 0;
            setState(9);
            creditLines = null;
            goalHints = null;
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
     * Runs once, while mapData2 is null. answerStates and cellValues must not be longer than
     * mapData2's 100 entries. Only columns 2..4 of faceValues and faceIndices are picked. Slots
     * before levelCosts[0]+levelCosts[1] use tier 0, slots up to the sum of the first five costs
     * use tier 1, and the rest use tier 2.
     */
    private void initSlotValues() {
        if (mapData2 == null) {
            mapData2 = new int[100];
            for (int idx = 0; idx < answerStates.length; idx++) {
                int index = randomRangeInclusive(2, 4);

                if (idx <= levelCosts[0] + levelCosts[1] - 1) {
                    mapData2[idx] = faceValues[0][index];
                    cellValues[idx] = faceIndices[0][index];
                } else if (idx <= levelCosts[0] + levelCosts[1] + levelCosts[2]
                        + levelCosts[3] + levelCosts[4] - 1) {
                    mapData2[idx] = faceValues[1][index];
                    cellValues[idx] = faceIndices[1][index];
                } else {
                    mapData2[idx] = faceValues[2][index];
                    cellValues[idx] = faceIndices[2][index];
                }

            }
        }
    }

    /**
     * creditLines is a list of blocks separated by empty lines. Each call takes the block at
     * creditIndex and makes its first line the heading (currentCredit). The rest become goalHints,
     * followed by a trailing " ". creditIndex is then left on the line after the blank.
     */
    public final void initCredits() {
        if (state == 0) {
            startTime = System.currentTimeMillis();
            state++;
            needsRepaint = true;
            clipActive = false;

            if (creditLines == null)
                creditLines = coinSprite.wrapText(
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
                    goalHints = new String[noOfLines];
                    break;
                }
                temp1++;
            }

            int index1 = 0;
            while (creditIndex < creditLines.length) {
                goalHints[index1] = creditLines[creditIndex];
                if (creditLines[creditIndex + 1].length() == 0) {
                    // Skips the block's last line and the blank after it.
                    creditIndex += 2;
                    break;
                }
                index1++;
                creditIndex++;
            }

            currentCredit = goalHints[0];
            for (int i = 0; i < goalHints.length - 1; i++) {
                goalHints[i] = goalHints[i + 1];
            }
            goalHints[goalHints.length - 1] = " ";
        } catch (Exception e) {
            System.out.println("Err in initCreditsVal : " + e);
        }

        // One slot per hint line. The block needs at least one line after its heading, since
        // indices[0] is always written.
        creditCount = goalHints.length - 1;
        drawMobBackground();
        clearMobStates();
        int[] indices = new int[creditCount];

        if (creditIndex >= creditLines.length-1) {
            System.out.println("-----Credits Set Last---");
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
            clipActive = false;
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

    private void drawSlotEmpty(int i, int j) {
        // Drawing empty frame with numbers
        badgeSprite.drawFrame(screenGraphics, 10 - levelRates[i] + 1,
                getMobX(j + 1, i), paletteC[j], 0, 0, 0);
        // cellValues holds faceIndices entries, and adding bossX switches to the frame just after
        // each one.
        badgeSprite.drawFrame(screenGraphics, cellValues[j] + bossX,
                getMobX(j + 1, i), paletteC[j], 0, 0, 0);

    }

    public final void paintGame() {
        if (dialogPending) {
            drawSlots();
            dialogPending = false;
            gameOver = true;
        } else {
            if ((drawMode & 2) != 0) {
                drawSlotsAt(49 + focusRow,
                        74, 240, 320);
                            }
        }
        if (difficulty == 15 && dialogState == 0) {
            if (barSprite2 != null) {
                drawSlots();

                initStars(rectSize);
                drawStars();// Show stars

                banner.drawFrame(screenGraphics, 2, 120, 200, 0,
                        0, 0);
                // Draw dialog if not started
                if (!gameStarted2) {
                    drawPanel(screenGraphics, boxX, boxY, boxWidth, boxHeight,
                            16777215);
                    drawPagedText(screenGraphics, dialogLines, boxX, boxY, boxWidth, boxHeight,
                            smallFont2);
                }
            }
        }
        drawAnim();
        // Draw animation
        if (difficulty == 15 && dialogState == 0) {
            if (barSprite2 != null) {
                drawAnimation(screenGraphics, barSprite2, 0, screenState, 120,
                        260, 0, 0, 0, true);
            }
        }

        if (difficulty != 9) {
            if (gameOver) {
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
        if (!clearHint &&!answerSubmitted) {
            gameOver = true;
        }
    }
    public final void paintTransition() {
        // gameOver is a one-shot redraw request. The message text is loaded only once per
        // gameStarted2.
        if (gameOver) {
            if (gameStarted2) {
                loadText(messageId, 216, -1);
                gameStarted2 = false;
            }
            drawPanel(screenGraphics, boxX, boxY, boxWidth, boxHeight,
                    16777215);
            drawPagedText(screenGraphics, dialogLines, boxX, boxY, boxWidth, boxHeight,
                    smallFont2);
            gameOver = false;
        }
        checkIdleTimeout();
    }
    /**
     * After 4 s an unanswered question restarts the timer and clears the hint flag, while an
     * answered one moves on. Difficulty 8 never advances here.
     */
    public final void checkIdleTimeout() {
        if (System.currentTimeMillis() - startTime > 4000L) {
            if (difficulty != 8) {
                if (!answerSubmitted) {
                    startTime = System.currentTimeMillis();
                    clearHint = false;
                    return;
                }
                advanceStage();
            }
        }
    }
    public final void checkWaitTimeout() {
        // In difficulty 9 every key goes to onFireAction. Elsewhere keys 6, 17 and 19 confirm, and
        // they advance only once an answer is submitted and bit 2 of drawMode is clear.
        if (difficulty != 9) {
            if (keyCode == 6 || keyCode == 17 || keyCode == 19) {
                if (!answerSubmitted) {
                    clearHint = false;
                } else if ((drawMode & 2) == 0) {
                    advanceStage();
                }
            }
        } else {
            onFireAction();
        }
    }
    /**
     * Direction keys 5, 15, 7 and 16 all fall through to the same toggle, which switches bannerX
     * between options 1 and 2.
     */
    public final void onFireAction() {

        switch (keyCode) {
        case 5:
        case 15:

        case 7:
        case 16:
            if (bannerX == 1) {
                bannerX = 2;
            }
            else {
                bannerX = 1;
            }
            needsRepaint = true;
            break;
        case 6:
        case 17:
            setState(14);
            startTime = System.currentTimeMillis();
            gameStarted2 = true;
            gameOver = true;
            // Option 1 gives difficulty 10 and message 77. Option 2 gives difficulty 11 and
            // returns bannerX to 1 for the next time.
            if (bannerX == 1) {
                difficulty = 10;
                messageId = 77;
            }
            else {
                difficulty = 11;
                messageId = columnOffset(dialogState, 72);
                bannerX = 1;
            }
            needsRepaint = true;
            break;
        }
    }
}
