import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends Canvas implements Runnable, PlayerListener
{
    private static int frameCounter = 0;
    public static long startTime = 0L;
    public static int currentState;
    public static int subState;
    public static int previousState;
    public static int previousSubState;
    public static boolean repaintNeeded;
    public static int loopCounter;
    private static Sprite digitFont;
    private Image scoreBackground = null;
    private static Sprite bgPanel;
    private static Sprite textFont;
    private static Sprite listFont;
    private static Sprite titleFont;
    private static Sprite bodyFont;
    private static Sprite menuFont;
    private static Sprite animSprite;
    private static Sprite panelSprite;
    private static Sprite menuSprite;
    private static Sprite overlaySprite;
    static boolean _soundEnabled;
    public Image backgroundImage = null;
    private static int[] slotStates;
    private static int keyDrawTimer;
    private static int slotsPerColumn;
    private static int score;
    private static int _levelNumber;
    private static int _difficulty;
    private static boolean[] answeredFlags;
    private static boolean storeAvailable;
    public static String playerName;
    public static int[] scoreIds;
    public static int[] levelIds;
    public static boolean saveNamePending;
    public static String[] scoreNames;
    public static String[] levelNames;
    public static String[] accuracyNames;
    public static int[] scoreRecordIds;
    public static int[] accuracyRecordIds;
    public static int[] levelRecordIds;
    public static int[] scoreValues;
    public static int[] levelValues;
    public static int[] accuracyValues;
    public static int lineSpacing;
    private static int pendingMusic;
    static boolean exitRequested;
    public static Graphics graphics;
    public static long targetTime;
    public static boolean timerStarted;
    private static boolean redrawBackground;
    public static boolean viewingScores;
    static String[] menuLabels;
    public static final char[][] charTable;
    static boolean refreshScreen;
    public static int lastKey;
    public static int titleStyle;
    public static int lineCount;
    public static int scrollOffset;
    public static long textStartTime;
    private static int stageIndex;
    private static int stageTimer;
    private static int lastDrawnSlot;
    private static boolean animationUpdateReady;
    public static boolean redrawAll;
    public static boolean redrawScore;
    public static long pauseDuration;
    private static boolean redrawTimer;
    private static boolean answerLocked;
    private static boolean timeoutShown;
    private static boolean hintEnabled;
    private static boolean levelCleared;
    private static boolean gameOverShown;
    private static boolean isGenerated;
    private static int selectionValue;
    private static boolean redrawPanel;
    private static int rowCounter;
    private static int stageStep;
    private static boolean redrawLabels;
    private static boolean pauseShown;
    private static boolean redrawSlots;
    private static boolean bonusDrawn;
    private static boolean redrawKeys;
    private static boolean redrawHud;
    private static boolean redrawFrame;
    private static boolean redrawGrid;
    private int currentRow = 0;
    private static int[][] rowSlots;
    private static boolean rowHighlight;
    private static boolean hintAlert;
    private static int cursorX;
    private static int cursorY;
    private static int cursorWidth;
    private static int cursorHeight;
    private static int cursorFrame;
    private static boolean redrawCursor;
    private static int menuScroll;
    private static int menuTimer;
    private static boolean redrawMenu;
    public static int[] levelPhases;
    public static int resultIndex;
    public static int _introPhase;
    public static boolean _gameLoopActive;
    public static int _questionType;
    private static boolean redrawStatus;
    private static boolean animFinished;
    private static boolean _isSecondHalf;
    private static int textBoxX;
    private static int textBoxY;
    private static int textBoxWidth;
    private static int textBoxHeight;
    String[] textLines;
    private static int drawMode;
    private static int animFrame;
    private static int frameTicks;
    public static final int[][] fireFrames;
    public static final int[][] sparkFrames;
    private static boolean clearAnimPending;
    public static int sparkLoops;
    private static int menuCursor;
    public static final int[] menuItems;
    private int page = 1;
    private int pageCount = 1;
    private static boolean redrawScores;
    private static boolean scoresPending;
    private int rowHeight = 0;
    private int columnX = 0;
    private int columnY = 0;
    private int nameX = 0;
    private int listY = 0;
    private int returnSubState = 0;
    private static boolean _keyCollected;

    /**
     * Moves the intro and question sequence on by one step. _introPhase always advances, and
     * _questionType decides what that step does. Every path ends by restarting startTime and
     * requesting a repaint.
     */
    public final void advanceStage()
    {
        _introPhase++;
        refreshScreen = true;
        _gameLoopActive = true;
        // Any mode other than the plain spark loop is reset, so the spark animation restarts at
        // frame 0 with a fresh loop count on this step.
        if (drawMode != 1) {
            resetAnim();
            drawMode = 1;
        }
        switch (_questionType) {
        case 0:
            // Phases past 34 are clamped to 35, which hands over to type 1.
            if (_introPhase > 34) {
                _introPhase = 35;
                _questionType = 1;
            }
            break;

        case 1:
            // Phase 36 enters state 41 with the first row highlighted. Every slot listed in
            // rowSlots[0] is set to state 4.
            if (_introPhase == 36) {
                setState(41);
                hintAlert = false;
                rowHighlight = true;
                currentRow = 0;
                rowCounter = 0;

                for (int idx = 0; idx < rowSlots[currentRow].length; idx++) {
                    slotStates[rowSlots[currentRow][idx]] = 4;
                }
                playSoundEffect(15, 1);
            }
            if (_introPhase > 37) {
                // levelPhases is indexed with _levelNumber - 1, so _levelNumber must be at least 1
                // here. On the last level the step goes straight to the result phases instead.
                if (_levelNumber < levelPhases.length - 1) {
                    _introPhase = levelPhases[_levelNumber - 1];
                    _questionType = 2;
                } else {
                    resultIndex = computeResult();
                    // Result phases count down from 57. For example, resultIndex 2 gives phase 55.
                    _introPhase = 57 - resultIndex;
                    _questionType = 3;
                }
            }
            break;

        case 2:
            resultIndex = computeResult();
            _introPhase = 57 - resultIndex;
            _questionType = 3;
            break;

        case 3:
            setState(19);
            stageStep = 3;
            stageTimer = 0;
            break;

        case 4:
            _questionType = 5;
            // Level 1 always gets phase 62, and later levels pick 62 or 63.
            if (_levelNumber == 1) {
                _introPhase = 62;
            } else {
                _introPhase = randomRangeInclusive(62, 63);
            }
            break;
        case 5:
            redrawAll = true;
            animationUpdateReady = false;
            bonusDrawn = false;
            pauseDuration = 25L;
            targetTime = 0L;
            timerStarted = false;
            hintEnabled = false;
            timeoutShown = false;
            setState(21);
            playSoundEffect(2, -1);
            break;

        case 6:
            setState(23);
            break;

        case 7:
            _questionType = 8;
            _introPhase = 71;
            break;

        case 8:
            _questionType = 9;
            break;

        case 10:
            if (_introPhase > 78) {
                playSoundEffect(1, -1);
                if (_levelNumber < levelPhases.length - 1) {
                    _introPhase = levelPhases[_levelNumber - 1];
                    _questionType = 2;
                } else {
                    resultIndex = computeResult();
                    _introPhase = 57 - resultIndex;
                    _questionType = 3;
                }
            }
            break;

        case 11:
            _isSecondHalf = true;
            _questionType = 15;
            // Difficulty 0 goes to phase 94 and plays its sound here. Other difficulties go to
            // phase 91 instead.
            if (_difficulty == 0) {
                _introPhase = 94;
                playSoundEffect(4, 1);
            } else {
                _introPhase = 91;
            }
            break;

        case 12:
            _questionType = 13;
            _introPhase = randomRange(84, 86);
            break;

        case 13:
            System.out.println("isGenerated : " + isGenerated);
            // The selection is generated only once, and later passes reuse it.
            if (!isGenerated) {
                generateSelection();
            }
            resetRound2();
            redrawHud = true;
            setState(27);
            break;

        case 14:
            _questionType = 15;
            if (_difficulty == 0) {
                _introPhase = 94;
                _isSecondHalf = true;
            } else {
                _introPhase = 91;
            }
            break;

        case 15:
            // After the second half, this opens the score screen (state 46) with a fresh scoring
            // pass pending. Otherwise it returns to state 9.
            if (_isSecondHalf) {
                setState(46);
                redrawScores = true;
                scoresPending = true;
                _isSecondHalf = false;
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
        repaintNeeded = true;
    }

    private void showHint(int textId, int width, int extra)
    {
        textLines = null;
        scrollOffset = 0;
        textStartTime = System.currentTimeMillis();
        textLines = textFont.wrapText(getText(textId), _questionType == 14 ? width + 0 : width);
        // The box is always sized for 4 lines, however many lines wrapText returned.
        lineCount = 4;
        // Box height grows with lineSpacing. With lineCount 4 and lineSpacing 2 it is 4 * 9 + 6 =
        // 42, which puts textBoxY at 70 - 42 - 1 - 2 = 25.
        int boxHeight = lineCount * (7 + lineSpacing) + 3 * lineSpacing;
        // Centred on the 240-pixel screen width, so width 200 gives textBoxX = 20.
        textBoxX = 120 - (width >> 1);
        textBoxY = 70 - boxHeight - 1 - lineSpacing - 0;
        textBoxWidth = width;
        textBoxHeight = boxHeight;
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
        if ((drawMode & 2) != 0) {
            animSprite.drawFrame(graphics, fireFrames[animFrame][0], 120, 200, 0, 0, 0);
            stepFireAnim();
            _gameLoopActive = true;
        } else if (clearAnimPending) {
            animSprite.drawFrame(graphics, 2, 120, 200, 0, 0, 0);
            clearAnimPending = false;
        }

        if ((drawMode & 1) != 0) {
            animSprite.drawFrame(graphics, sparkFrames[animFrame][0], 120, 200, 0, 0, 0);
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
                animFinished = true;
            }
            frameTicks = 0;
        }
        repaintNeeded = true;
    }

    public final void stepSparkAnim()
    {
        // The spark sequence repeats 2 * lineCount times, which is 8 with lineCount 4. After that,
        // mode 4 clears both bits, so drawAnim draws nothing.
        if (sparkLoops < 2 * lineCount) {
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
        repaintNeeded = true;
    }

    public final void drawSlots()
    {
        updateElapsedTime();
        for (int idx = 0; idx < slotStates.length; idx++) {
            int yToDraw = findRow(idx);
            // Slots in state 1 use the large drawing, and every other state uses the normal one.
            if (slotStates[idx] == 1) {
                drawMobLarge(yToDraw, idx);
            } else {
                drawMobNormal(yToDraw, idx);
            }
        }
    }

    public final void drawSlotsAt(int textId, int maxPixelWidth, int rowsToSkip, int startingTile)
    {
        paintHint(textId, maxPixelWidth, rowsToSkip, startingTile);
        for (int idx = 0; idx < slotStates.length; idx++) {
            int yToDraw = findRow(idx);
            if (slotStates[idx] == 1) {
                drawMobLarge(yToDraw, idx);
            } else {
                drawMobNormal(yToDraw, idx);
            }
        }
        // Restores the full 240 x 320 clip so later drawing is not limited to an earlier clip.
        graphics.setClip(0, 0, 240, 320);
    }

    private void drawMenu()
    {
        menuSprite.drawFrame(graphics, 0, 120, 160, 0, 0, 3);
        graphics.setColor(0);
        graphics.fillRect(0, 300, 240, 20);
        switch (subState) {
        case 0: {
            int offset = 0;
            int count = menuItems.length;
            for (int idx = 0; idx < count; idx++) {
                String label = menuLabels[menuItems[idx]];
                if (menuItems[idx] == 4) {
                    // The sound item carries its on/off text, which is appended before the label
                    // is measured so that the cursor marks fit the full label.
                    label = label + " " + (_soundEnabled ? getText(10) : getText(11));
                }
                int labelWidth = menuFont.stringWidth(label);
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
                if (menuCursor == idx) {
                    // The two cursor marks sit at the left and right ends of the selected label.
                    menuSprite.drawFrame(graphics, 5, 120 - (labelWidth >> 1), labelY + 5, 0, 0, 10);
                    menuSprite.drawFrame(graphics, 6, 120 + (labelWidth >> 1), labelY + 5, 0, 0, 6);
                }
                menuFont.drawString(graphics, label, labelX, labelY);
            }
            drawSoftKeys(127, 177);
            return;
        }
        case 1:
            drawTextBox(graphics, getText(15), 0, 73, 240, 11, 11, menuFont);
            drawPageArrows();
            drawSoftKeys(178, 14);
            return;
        case 2:
            drawPanel(23, 63, 194, 194);
            drawTextPages(178, 15, bodyFont, 7);
            return;
        case 3:
            drawLines(listFont.wrapText(getText(109), 240), 6, lineSpacing, menuFont, false);
            drawSoftKeys(130, 129);
            break;
        case 4:
            drawLines(listFont.wrapText(getText(107), 240), 6, lineSpacing, menuFont, false);
            drawSoftKeys(130, 129);
            return;
        default:
            break;
        }
    }

    private void handleMenuKey()
    {
        switch (subState) {
        case 0:
            // Keys 13 and 3 move up, and keys 14 and 9 move down, both wrapping around the item
            // list. Keys 17, 6 and 19 select the item.
            if (lastKey != 13 && lastKey != 3) {
                if (lastKey != 14 && lastKey != 9) {
                    if (lastKey != 17 && lastKey != 6 && lastKey != 19) {
                        break;
                    }
                    selectMenuItem(menuCursor);
                    break;
                }
                menuCursor++;
                if (menuCursor > menuItems.length - 1) {
                    menuCursor = 0;
                }
                repaintNeeded = true;
                break;
            }
            menuCursor--;
            if (menuCursor < 0) {
                menuCursor = menuItems.length - 1;
            }
            repaintNeeded = true;
            break;
        case 1:
            if (lastKey == 18) {
                subState = 0;
                menuScroll = 0;
                repaintNeeded = true;
                break;
            }
            if (lastKey == 19) {
                subState = 2;
                repaintNeeded = true;
            }
            break;
        case 2:
            if (lastKey == 18) {
                page = 1;
                menuScroll = 0;
                subState = 0;
                repaintNeeded = true;
                break;
            }
            if (lastKey == 19) {
                page = 1;
                subState = 1;
                repaintNeeded = true;
                break;
            }
            // Keys 7 and 16 turn to the next page, and keys 5 and 15 turn to the previous one.
            // Both wrap between 1 and pageCount.
            if (lastKey != 7 && lastKey != 16) {
                if (lastKey != 5 && lastKey != 15) {
                    break;
                }
                if (page != 1) {
                    page--;
                } else {
                    page = pageCount;
                }
                repaintNeeded = true;
                break;
            }
            if (page != pageCount) {
                page++;
            } else {
                page = 1;
            }
            repaintNeeded = true;
            break;
        case 3:
            if (lastKey == 19) {
                // Leaving from the score screen closes its store before the return to state 9.
                if (previousState == 46) {
                    closeScoreScreen();
                }
                resetPlaybackNow();
                setState(9);
                playSoundEffect(3, 1);
                menuCursor = 0;
                repaintNeeded = true;
                break;
            }
            if (lastKey == 18) {
                subState = 0;
                repaintNeeded = true;
            }
            break;
        case 4:
            if (lastKey == 18) {
                subState = 0;
                repaintNeeded = true;
                break;
            }
            if (lastKey == 19) {
                // The name record is written only when the store is available. Exit is requested
                // either way.
                if (storeAvailable) {
                    openScoreStore();
                    writeScoreRecord(4, 4);
                }
                exitRequested = true;
                repaintNeeded = true;
            }
            break;
        default:
            break;
        }
        // The key is consumed so it is handled only once.
        lastKey = -1;
    }

    private void selectMenuItem(int index)
    {
        switch (menuItems[index]) {
        case 4:
            _soundEnabled = !_soundEnabled;
            if (_soundEnabled) {
                playSoundEffect(9, 1);
            } else {
                resetPlaybackNow();
            }
            repaintNeeded = true;
            return;
        case 9:
            subState = 4;
            repaintNeeded = true;
            break;
        case 101:
            // Resuming restores the state and sub-state saved on entry. startTime is restarted so
            // the resumed phase times from now.
            currentState = previousState;
            subState = previousSubState;
            startTime = System.currentTimeMillis();
            repaintNeeded = true;
            drawSoftKeys(127, 127);
            restoreScreen();
            if (pendingMusic != -1) {
                // Tracks 1 and 2 are restarted with -1, the same argument used where they are
                // first played, and other tracks with 1. Clearing pendingMusic keeps the track
                // from starting again on the next resume.
                if (pendingMusic != 1 && pendingMusic != 2) {
                    playSoundEffect(pendingMusic, 1);
                } else {
                    playSoundEffect(pendingMusic, -1);
                }
                pendingMusic = -1;
                return;
            }
            break;
        case 102:
            subState = 1;
            repaintNeeded = true;
            return;
        case 104:
            lastKey = -1;
            subState = 3;
            repaintNeeded = true;
            pendingMusic = -1;
            return;
        default:
            break;
        }
    }

    // Marks every part of the game screen for redrawing after leaving the menu.
    private void restoreScreen()
    {
        redrawBackground = true;
        redrawAll = true;
        redrawStatus = true;
        redrawSlots = true;
        redrawFrame = true;
        redrawGrid = true;
        // No slot has index -1, so the next pass redraws whichever slot is current.
        lastDrawnSlot = -1;
        rowHighlight = true;
        redrawLabels = true;
        redrawPanel = true;
        redrawKeys = true;
        redrawHud = true;
        redrawScore = true;
        clearAnimPending = true;
        redrawScores = true;
        animFinished = true;
        _keyCollected = false;
        redrawMenu = true;
        redrawCursor = true;
        redrawTimer = true;
        if (currentState == 10 || currentState == 9) {
            refreshScreen = true;
        }
        // && binds tighter than ||. States 21, 38 and 32 always resume, while state 33 resumes
        // only in sub-state 1.
        if (currentState == 21 || currentState == 38 || currentState == 32 || currentState == 33 && subState == 1) {
            resumeState();
        }
    }

    private void drawHighScores()
    {
        switch (subState) {
        // Sub-state 3 is the clear-scores confirmation, drawn over the table.
        case 3:
            graphics.setColor(-16777216);
            graphics.fillRect(23, 63, 194, 194);
            graphics.setColor(-1);
            graphics.drawRect(23, 63, 194, 194);
            graphics.setColor(-16777216);
            graphics.fillRect(0, 300, 240, 20);
            drawLines(textFont.wrapText(getText(180), 240), 6, lineSpacing, menuFont, false);
            drawSoftKeys(130, 129);
            return;
        default:
            // On the first draw after entering, a pending name is saved only if it is non-empty. A
            // finished game then records its result, while plain viewing only sorts the loaded
            // tables.
            if (scoresPending) {
                if (saveNamePending) {
                    saveNamePending = false;
                    openScoreStore();
                    if (playerName.length() > 0) {
                        writeScoreRecord(4, 4);
                    }
                }
                graphics.drawImage(scoreBackground, 120, 160, 3);
                if (!viewingScores) {
                    recordScores();
                } else {
                    sortScores(scoreValues, scoreNames, scoreRecordIds);
                    sortScores(levelValues, levelNames, levelRecordIds);
                    sortScores(accuracyValues, accuracyNames, accuracyRecordIds);
                }
                scoresPending = false;
            }
            if (redrawScores) {
                graphics.drawImage(scoreBackground, 120, 160, 3);
                menuFont.setStyle(1);
                drawTextBox(graphics, getText(173), 0, 0, 240, 40, titleStyle, menuFont);
                menuFont.setStyle(0);
                menuSprite.drawFrame(graphics, 2, 120, 157, 0, 0, 0);
                int spareX = 0;
                int spareY = 0;
                rowHeight = 20;
                columnX = 23;
                columnY = 40;
            }
            // With columnY 40 and columnX 23 this gives listY 77 and nameX 43.
            listY = columnY + 14 + 8 + 15;
            nameX = columnX + 20;
            switch (subState) {
            case 0:
                if (redrawScores) {
                    drawScoreTable(174, scoreRecordIds, scoreNames, scoreValues);
                    redrawScores = false;
                    drawSoftKeys(1, 179);
                    return;
                }
                break;
            case 1:
                if (redrawScores) {
                    drawScoreTable(175, levelRecordIds, levelNames, levelValues);
                    redrawScores = false;
                    drawSoftKeys(1, 179);
                    return;
                }
                break;
            case 2:
                if (redrawScores) {
                    drawScoreTable(176, accuracyRecordIds, accuracyNames, accuracyValues);
                    redrawScores = false;
                    drawSoftKeys(1, 179);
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
        titleFont.setStyle(1);
        String title = getText(titleId);
        int titleWidth = titleFont.stringWidth(title);
        // Subtraction binds before the shift, so this is (240 - titleWidth) / 2. For example, a
        // width of 100 gives x 70.
        titleFont.drawString(graphics, title, 240 - titleWidth >> 1, columnY + 14);
        titleFont.setStyle(0);
        // The two title marks are mirrored, at x 44 and x 196 for columnX 23.
        menuSprite.drawFrame(graphics, 3, columnX + 21, columnY + 10, 1, 0, 0);
        menuSprite.drawFrame(graphics, 3, 240 - columnX - 21, columnY + 10, 0, 0, 0);
        String suffix = "";
        if (subState == 0) {
            suffix = " $";
        }
        int row = 0;
        for (int idx = 0; idx < names.length; idx++) {
            // empty entries carry the id -1 and are skipped
            if (ids[idx] != -1) {
                listFont.setStyle(1);
                // Rank numbers count only drawn rows, so the skipped empty entries leave no gaps
                // in the numbering.
                listFont.drawString(graphics, (row + 1) + "   " + names[idx], nameX, listY + rowHeight * row);
                // The value is right-aligned by width against x 186. The measured text includes a
                // trailing comma, so the drawn text ends one comma width short of 186.
                listFont.drawString(graphics, suffix + formatNumber(values[idx]),
                        186 - listFont.stringWidth(formatNumber(values[idx]) + suffix + ","),
                        listY + rowHeight * row);
                listFont.setStyle(0);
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
        loadScores();
        int slot = 0;
        while (slot < 10) {
            if (scoreRecordIds[slot] != -1) {
                slot++;
                continue;
            }
            scoreStored = 1;
            scoreNames[slot] = playerName;
            scoreValues[slot] = score;
            // -1 asks for a new record in table 1. In memory the entry is then marked 5 so it no
            // longer counts as free.
            writeScoreRecord(-1, 1);
            scoreRecordIds[slot] = 5;
            break;
        }
        if (scoreStored == 0) {
            for (int idx = 0; idx < 10; idx++) {
                // A result that beats any entry replaces the lowest entry, which is not
                // necessarily the one it beat. The existing record id is passed so that record is
                // rewritten.
                if (score > scoreValues[idx]) {
                    int lowest = findLowestIndex(scoreValues, scoreRecordIds);
                    scoreNames[lowest] = playerName;
                    scoreValues[lowest] = score;
                    writeScoreRecord(scoreRecordIds[lowest], 1);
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
            // The level table stores one less than _levelNumber.
            levelValues[levelSlot] = _levelNumber - 1;
            writeScoreRecord(-1, 2);
            levelRecordIds[levelSlot] = 5;
            break;
        }
        if (levelStored == 0) {
            for (int idx = 0; idx < 10; idx++) {
                if (_levelNumber - 1 > levelValues[idx]) {
                    int lowest = findLowestIndex(levelValues, levelRecordIds);
                    levelNames[lowest] = playerName;
                    levelValues[lowest] = _levelNumber - 1;
                    writeScoreRecord(levelRecordIds[lowest], 2);
                    break;
                }
            }
        }
        int accuracyStored = 0;
        int accuracySlot = 0;
        while (accuracySlot < 10) {
            if (accuracyRecordIds[accuracySlot] != -1) {
                accuracySlot++;
                continue;
            }
            accuracyStored = 1;
            accuracyNames[accuracySlot] = playerName;
            // The accuracy table stores 100 - _difficulty. For example, difficulty 0 gives 100.
            accuracyValues[accuracySlot] = 100 - _difficulty;
            writeScoreRecord(-1, 3);
            accuracyRecordIds[accuracySlot] = 5;
            break;
        }
        if (accuracyStored == 0) {
            for (int idx = 0; idx < 10; idx++) {
                if (100 - _difficulty > accuracyValues[idx]) {
                    int lowest = findLowestIndex(accuracyValues, accuracyRecordIds);
                    accuracyNames[lowest] = playerName;
                    accuracyValues[lowest] = 100 - _difficulty;
                    writeScoreRecord(accuracyRecordIds[lowest], 3);
                    break;
                }
            }
        }
        // The tables are sorted last, so each one reads highest first whichever entry was written.
        sortScores(scoreValues, scoreNames, scoreRecordIds);
        sortScores(levelValues, levelNames, levelRecordIds);
        sortScores(accuracyValues, accuracyNames, accuracyRecordIds);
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
        switch (subState) {
        case 3:
            // In the confirmation, key 18 returns to the table that was showing, and key 19 clears
            // all scores and goes back to state 9.
            switch (lastKey) {
            case 18:
                subState = returnSubState;
                redrawScores = true;
                break;
            case 19:
                clearScores();
                closeScoreScreen();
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
            switch (lastKey) {
            // Keys 5 and 15 and keys 7 and 16 step through the three tables (sub-states 0 to 2),
            // wrapping at both ends.
            case 5:
            case 15:
                if (subState != 0) {
                    subState--;
                } else {
                    subState = 2;
                }
                redrawScores = true;
                break;
            case 7:
            case 16:
                if (subState != 2) {
                    subState++;
                } else {
                    subState = 0;
                }
                redrawScores = true;
                break;
            case 18:
                closeScoreScreen();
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
                returnSubState = subState;
                subState = 3;
                break;
            default:
                break;
            }
            break;
        }
        repaintNeeded = true;
    }
}
