import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

/**
 * All game screens are drawn through this canvas. Their state lives in static fields, so every
 * instance shares it.
 */
public final class GameCanvas extends Canvas implements Runnable, PlayerListener {
    public static long startTime = 0L;
    public static int screenState;
    public static int state;
    public static boolean needsRepaint;
    public static int score;
    static boolean paused;
    static boolean muted;

    private static Sprite digitFont;
    private static Sprite bgPanel;
    private static Sprite smallFont;
    private static Sprite bodyFont;
    private static Sprite banner;
    private static Sprite arrowSprite;
    private static Sprite cursorSprite;
    private static Sprite bgSprite;
    private static Sprite backgroundSprite;
    private static Sprite badgeSprite;
    private static Sprite footerFont;
    private static Sprite barSprite;
    private static Sprite iconSprite;

    private Image overlayImage = null;

    private static final int[] levelCosts;
    private static final int[] levelRates;
    private static final int[] levelTable;

    private static int buttonIndexA;
    private static int inputState;
    private static int levelIndex;
    private static int dialogState;
    private static boolean[] answered;
    private static int focusRow;
    private static int focusColumn;
    private static int cursorLimit;

    public static String playerName;
    public static int[] keyTable;
    public static String[] entryNamesA;
    public static String[] messages;
    public static int lineSpacing;
    public static Graphics screenGraphics;

    public static long lastTick;//keeping track of time when changing frames
    public static long currentMark;
    static String[] menuLabels;

    boolean animReverse = false;//true when you are deleting
    char currentChar = ' ';
    static boolean gameStarted2;

    public static int keyCode;
    public static int charIndex2;

    public static long frameStart;
    public static int bonus;
    private static int roundIndex;
    private static int roundCount;
    private static int selectedIndex; /*marks selected element*/
    private static boolean actionDone;
    public static boolean helpShown;
    public static boolean[] optionEnabled;
    public static boolean drawPending;
    public static boolean clearScreenNeeded;
    public static boolean bonusRequested;
    public static long fadeSpeed;
    public static int baseScore;
    private static int elapsedRounds;
    private static boolean directionPending;
    private static boolean firstRunDone;
    private static boolean resumeToPause;
    public static int animFrame;
    private static boolean allRevealed;
    private static int blinkCounter;
    private static int comboIndex;
    private static int bossHealth;
    private static int animLength;
    private static int animTarget;
    private static int bossX;
    private static int animSpeed;
    private static int bannerX;
    private static int enemyTypeB;
    private static int enemyTypeC;
    private static int cursorIndex;
    private static boolean itemActive;
    private static boolean bonusBlink;
    private static int itemCount;
    private static boolean[] answered2;
    private static int[] slotLevels;
    public static boolean awaitingInput;
    private static int listMode;
    private static int listTop;
    private static boolean listDirty;
    private static boolean hintOn;
    private static boolean bonusUnlocked;
    private static boolean listReady;
    private static boolean countedHit;
    private static boolean hudDirty;
    private static int menuCursor;
    public static final int[] menuIcons;
    private static boolean answerRecorded;
    private static boolean downKeyLatch;
    public static int messageId;
    public static boolean gameOver;
    public static int difficulty;
    private static int drawMode;
    private static boolean clearPending2;
    private static boolean animDone2;

    /*moves the list cursor up (0) or down (1) and redraws the list*/
    private void moveOption(int direction) {
        try {
            startTime = System.currentTimeMillis();
            bonus = 0;
            frameStart = System.currentTimeMillis();
            charIndex2 = 0;

            switch (direction) {
                case 0:
                    // Frame 0 erases the cursor at its old row before the index changes, and frame
                    // 1 then draws it at the new row. Rows are 33 px apart from listTop.
                    footerFont.drawFrame(screenGraphics, 0, 120, listTop + cursorIndex * 33, 0, 0, 0);
                    cursorIndex--;
                    if (cursorIndex < 0) {
                        cursorIndex = countOpenOptions() - 1;
                    }
                    break;
                case 1:
                    footerFont.drawFrame(screenGraphics, 0, 120, listTop + cursorIndex * 33, 0, 0, 0);

                    cursorIndex++;
                    if (cursorIndex > countOpenOptions() - 1) {
                        cursorIndex = 0;
                    }
                    break;
                default:
            }
            footerFont.drawFrame(screenGraphics, 1, 120, listTop + cursorIndex * 33, 0, 0, 0);

            // Labels are packed into rows of open options only. With answered2 {false, true,
            // false}, labels 51 and 53 land on rows 0 and 1, which matches the row range the
            // cursor wraps over.
            int drawY = 0;
            for (int i = 0; i < answered2.length; i++) {
                if (!answered2[i]) {
                    drawPayLabel(screenGraphics, 51 + i, listTop + drawY * 33 + 12, digitFont);
                    drawY++;
                }
            }
            drawListText();
            // The animation is reset only when switching into draw mode 1, not on every cursor
            // move.
            if (drawMode != 1) {
                resetAnim();
                clearPending2 = false;
                drawMode = 1;
            }
        } catch (Exception ex) {
            // drawing errors are ignored
        }
    }

    private void drawListText() {
        try {
            drawPanel(screenGraphics, 15, 10, 216, 60, 0xFFFFFF);
            if (listMode == 3) {
                String[] decoded_helpstring = bgPanel.wrapText(expandString(167 + cursorIndex), 216);
                drawPagedText(screenGraphics, decoded_helpstring, 15, 10, 216, 60, smallFont);
            } else if (listMode == 2) {
                int count = 0;
                int cursorValue = 0;
                // The loop ends with cursorValue equal to cursorIndex + 1, so the text id is 167 +
                // count + cursorIndex, where count is the answered entries up to and including the
                // cursor. For example, cursorIndex 1 with answered2 {true, false} gives 167 + 1 +
                // 1 = 169.
                while (cursorValue <= cursorIndex) {
                    if (answered2[cursorValue]) {
                        count++;
                    }
                    cursorValue++;
                }
                String[] decoded_helpstring;
                if (count + (cursorValue - 1) == 1 && bonusUnlocked) {
                    decoded_helpstring = bgPanel.wrapText(expandString(170), 216);
                } else {
                    decoded_helpstring = bgPanel.wrapText(expandString(167 + (count + (cursorValue - 1))), 216);
                };
                drawPagedText(screenGraphics, decoded_helpstring, 15, 10, 216, 60, smallFont);
            } else if (listMode == 1) {
                int helpFetchIndex = cursorIndex;
                // helpFetchIndex always equals upPayLevel. Every unanswered entry from the cursor
                // onward is drawn into the same 216x60 panel at 15,10, and entry 1 uses text 170
                // instead of 168.
                for (int upPayLevel = cursorIndex; upPayLevel < answered2.length; upPayLevel++) {
                    if (!answered2[helpFetchIndex]) {
                        String[] decoded_helpstring;
                        if (helpFetchIndex == 1) {
                            decoded_helpstring = bgPanel.wrapText(expandString(170), 216);
                        } else {
                            decoded_helpstring = bgPanel.wrapText(expandString(167 + helpFetchIndex), 216);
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
                awaitingInput = true;
                int valid = 1;// A yes/no indicating the gamble
                // A dialogState of 10 or more always reveals the correct option. Below 10, an
                // allRevealed round is correct only when itemCount matches the answer index,
                // dialogState 0 to 2 is always correct, and otherwise a nonzero random value picks
                // a wrong option. Math.abs keeps a negative random result from counting as zero.
                if (dialogState < 10) { /*criteria for gambling*/
                    if (allRevealed) {
                        if (itemCount == getAnswerIndex(levelIndex)) valid = 1; else valid = 0;
                    } else if (dialogState <= 2) {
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
                helpShown = true;
                actionDone = false;
                state = 3;
                startTime = System.currentTimeMillis();
                hintOn = false;
                // resumeToPause sends the result to screen 21. Otherwise screen 38 shows it, with
                // answerRecorded and downKeyLatch set so the first frame redraws fully.
                if (resumeToPause) {
                    screenState = 21;
                    drawPending = true;
                } else {
                    answerRecorded = true;
                    screenState = 38;
                    downKeyLatch = true;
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
        for (int i = 0; i < answered2.length; i++) {
            if (!answered2[i]) {
                totalCount++;
            }
        }
        return totalCount;
    }

    public final boolean isMobFull() {
        int totalCount = 0;
        for (int i = 0; i < slotLevels.length; i++) {
            if (slotLevels[i] == levelIndex) {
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
        // slotLevels must be at least as long as answered2, because both are indexed by the same
        // loop.
        for (int i = 0; i < answered2.length; i++) {
            answered2[i] = false;
            slotLevels[i] = 0;
        }
        // The same value 3 is set when a bonus is requested from the option screen.
        cursorIndex = 3;
    }

    public final void drawCurrentSubstate() {
        switch (state) {
            case 0:
                // listReady makes this screen draw once and is cleared afterwards. Setting it
                // again forces a redraw.
                if (listReady) {
                    countedHit = false;
                    drawPrompt2();
                    listReady = false;
                    drawBottomLabels(127, 124);
                    return;
                }
                break;

            case 1:
                drawStateScreen();
                return;
            case 2:
                System.out.println("DISPLAY MOB 1");
                if (listReady) {
                    System.out.println("About to draw poll the mob screen ");
                    processUpdate();
                    System.out.println("Finished drawing poll the mob Screen ");
                    barSprite.drawFrame(screenGraphics, 91, 120, 270, 0, 0, 0);
                    // countedHit limits blinkCounter to one increase per visit to this screen.
                    // Substate 0 clears it again, and the counter only grows while bonusUnlocked.
                    if (!countedHit) {
                        if (bonusUnlocked) {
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

    public final void drawPrompt2() {
        drawSlots();
        drawAnim();
        drawPanel(screenGraphics, 15, 10, 216, 60, 0xFFFFFF);
        String[] decoded_helpstring = bgPanel.wrapText(expandString(171), 216);
        drawPagedText(screenGraphics, decoded_helpstring, 15, 10, 216, 60, smallFont);
    }

    private void handleSoftRight() {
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
                    animDone2 = true;
                    updateElapsedTime();
                    break;
                }
                if (state == 2) {
                    System.out.println("poll display 1");
                    drawPending = true;
                    bonusBlink = true;
                    setState(21);
                    state = 1;
                    clearScreenNeeded = true;
                    animDone2 = true;
                    updateElapsedTime();
                    break;
                }
                state++;
                System.out.println("poll display 2");
                System.out.println("Changed to next state ... ie mob display state");
                hintOn = true;
                lastTick = currentMark;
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
                    for (int i = 0; i < answered2.length; i++) {
                        if (!answered2[i] && !isMobFull()) {
                            bonusRequested = true;
                            listDirty = true;
                            setState(31);
                            cursorIndex = 3;
                            lastTick = currentMark;
                            hintOn = false;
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
        screenGraphics.fillRect(0, 0, 240, 320);
        drawLinesAt(bodyFont.wrapText(expandString(146), 150), 40, 40, 150, 35, 11, lineSpacing + 4, bodyFont, false);
        screenGraphics.drawImage(overlayImage, 60, 150, 0);
        String playerNameString;

        if (!animReverse) {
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
            clearMobScreen();
            drawMobsByMode(1);
            hudDirty = false;
            drawBottomLabels(127, 124);
        }
        scrollBackground();
    }

    private void finishResult() {
        if (keyCode == 6 || keyCode == 17 || keyCode == 19) {
            setState(14);
            if (dialogState == 1) {
                // Result message 89 is used only when dialogState is 1, and every other value uses
                // 87.
                messageId = 89;
            } else {
                messageId = 87;
            }
            difficulty = 14;
            gameOver = true;
            gameStarted2 = true;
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
        int listLength = menuIcons.length;
        for (int item = 0; item < listLength; item++) {
            String label = menuLabels[menuIcons[item]];
            drawX = 120 - (bodyFont.stringWidth(label) >> 1);
            /*if odd*/
            if ((listLength % 2) == 1) {
                drawY = 160 - ((listLength >> 1) - item) * 18 - 5;
            } else {
                drawY = 160 - ((listLength >> 1) - item) * 18 + 4;
            }
            //if select
            if (menuCursor == item) {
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
            menuCursor--;
            if (menuCursor < 0) {
                menuCursor = menuIcons.length - 1;
            }
            needsRepaint = true;
        } else if (keyCode == 14 || keyCode == 9) {
            menuCursor++;
            if (menuCursor > menuIcons.length - 1) {
                menuCursor = 0;
            }
            needsRepaint = true;
        } else if (keyCode == 17 || keyCode == 6 || keyCode == 19) {
            // Entries past 2 keep the previous focusRow, focusColumn and cursorLimit.
            switch (menuCursor) {
                case 0:
                    focusRow = 8;
                    focusColumn = 6;
                    cursorLimit = 4;
                    break;
                case 1:
                    focusRow = 5;
                    focusColumn = 7;
                    cursorLimit = 6;
                    break;
                case 2:
                    focusRow = 4;
                    focusColumn = 5;
                    cursorLimit = 9;
                    break;
                default:
                    break;
            }
            // The next visit to this menu starts on entry 1.
            menuCursor = 1;/*reset*/
            setState(13);
        }
    }

    public final void drawFrame() {
        switch (state) {
            case 1:
                drawSlots();
                if (fadeSpeed <= 5L) {
                    if (score > baseScore) {
                        // Fills a 50x50 ARGB block (2500 ints, so keyTable needs at least that
                        // many) and tiles it 7x7, which covers 350x350 and so the whole 240x320
                        // screen. The last drawRGB argument turns on alpha blending, and the fill
                        // colour depends on whether score beats baseScore.
                        for (int i = 0; i < 2500; i++) {
                            keyTable[i] = 2018581409;
                        }
                        for (int i = 0; i < 7; i++) {
                            for (int j = 0; j < 7; j++) {
                                screenGraphics.drawRGB(keyTable, 0, 50, i * 50, j * 50, 50, 50, true);
                            }
                        }
                    } else {
                        for (int i = 0; i < 2500; i++) {
                            keyTable[i] = 2023824155;
                        }
                        for (int i = 0; i < 7; i++) {
                            for (int j = 0; j < 7; j++) {
                                screenGraphics.drawRGB(keyTable, 0, 50, i * 50, j * 50, 50, 50, true);
                            }
                        }
                    }
                }

                barSprite.drawFrame(screenGraphics, 73, 0, 0, 0, 0, 0);

                drawAmountText(dialogState, 1, 41, 34, 24, 12, digitFont);
                drawTimer();

                banner.drawFrame(screenGraphics, 2, 120, 200, 0, 0, 0);
                screenGraphics.setColor(0);
                screenGraphics.fillRect(0, 300, 240, 20);
                if (selectedIndex != -1) {
                    backgroundSprite.drawFrame(screenGraphics, 0, 120, 213, 0, 0, 0);
                    backgroundSprite.drawFrame(screenGraphics, 28, 5 + selectedIndex * 78, 243, 0, 0, 0);
                }
                drawQuestion();
                for (int i = 0; i < 3; i++)
                    if (optionEnabled[i])
                        if (i == selectedIndex)
                            drawOption2(i + 1, 4);
                        else
                            drawOption2(i + 1, 1);

                smallFont.setStyle(1);
                /*the pay label shows only while an option is still open*/
                for (int i = 0; i < answered2.length; i++) {
                    if (!answered2[i]) {
                        if (!isMobFull()) {
                            drawPayLabel(screenGraphics, 148, 303, smallFont);
                        } else System.out.println("help limit reached");
                        break;
                    }
                }
                smallFont.setStyle(0);
                drawBottomLabels(127, 177);
                // A queued selection move is applied only after the full frame is drawn, and
                // elapsedRounds is then cleared to -1.
                if (directionPending) {
                    moveSelection2(elapsedRounds);
                    directionPending = false;
                    elapsedRounds = -1;
                    return;
                }
                break;

            case 2:
                if (downKeyLatch) {
                    drawSlots();
                    banner.drawFrame(screenGraphics, 2, 120, 200, 0, 0, 0);
                    downKeyLatch = false;
                }
                if (selectedIndex != -1) {
                    // Only the lower strip from y 188 is repainted. The clip goes back to the full
                    // screen before returning, so later drawing is not cut off.
                    screenGraphics.setClip(0, 188, 240, 320 - 188);

                    if (!animDone2) {
                        banner.drawFrame(screenGraphics, 2, 120, 200, 0, 0, 0);
                        screenGraphics.setClip(0, 188, 240, 320 - 188);

                        drawHeader();
                        backgroundSprite.drawFrame(screenGraphics, 28, 5 + selectedIndex * 78, 243, 0, 0, 0);
                        drawAnimation(screenGraphics, backgroundSprite, 0, 2, 5 + selectedIndex * 78, 243, 0, 0, 0, false);
                        drawOptionRow();
                    } else if (answerRecorded) {
                        drawHeader();
                        backgroundSprite.drawFrame(screenGraphics, 28, 5 + selectedIndex * 78, 243, 0, 0, 0);
                        if (!actionDone) {
                            actionDone = true;
                            startTime = System.currentTimeMillis();
                        }
                        backgroundSprite.drawFrame(screenGraphics, 16, 5 + (selectedIndex) * 78, 243, 0, 0, 0);
                        drawOptionRow();
                        answerRecorded = false;
                    }

                    screenGraphics.setClip(0, 0, 240, 320);
                    return;
                }
                break;

            case 3:
                if (downKeyLatch) {
                    drawSlots();
                    banner.drawFrame(screenGraphics, 2, 120, 200, 0, 0, 0);
                    downKeyLatch = false;
                }
                if (!animDone2) {
                    drawHeader();
                    drawSelector();
                    drawOptionRow();
                    drawAnimation(screenGraphics, backgroundSprite, 1, 3, 5 + (getAnswerIndex(levelIndex)) * 78,
                            243, 0, 0, 0, false);
                    drawOption2(getAnswerIndex(levelIndex) + 1, 2);

                    // The correct option is drawn in style 2, and a different pick is additionally
                    // shown in style 3.
                    if (selectedIndex != getAnswerIndex(levelIndex))
                        drawOption2(selectedIndex + 1, 3);
                } else if (answerRecorded) {
                    drawHeader();
                    drawSelector();
                    drawOptionRow();

                    backgroundSprite.drawFrame(screenGraphics, 27, 5 + (getAnswerIndex(levelIndex)) * 78, 243, 0, 0, 0);
                    drawOption2(getAnswerIndex(levelIndex) + 1, 2);
                    answerRecorded = false;
                    if (selectedIndex != getAnswerIndex(levelIndex))
                        drawOption2(selectedIndex + 1, 3);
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
            backgroundSprite.drawFrame(screenGraphics, 1, 5 + selectedIndex * 78, 243, 0, 0, 0);
            return;
        }
        backgroundSprite.drawFrame(screenGraphics, 29, 5 + selectedIndex * 78, 243, 0, 0, 0);
        backgroundSprite.drawFrame(screenGraphics, 1, 5 + (getAnswerIndex(levelIndex)) * 78, 243, 0, 0, 0);
    }

    private void drawHeader() {
        barSprite.drawFrame(screenGraphics, 73, 0, 0, 0, 0, 0);
        drawAmountText(dialogState, 1, 41, 34, 24, 12, digitFont);
        drawTimer();
        backgroundSprite.drawFrame(screenGraphics, 0, 120, 213, 0, 0, 0);
    }

    private void drawOptionRow() {
        drawQuestion();
        for (int i = 0; i < 3; i++)
            if (optionEnabled[i])
                if (i == selectedIndex)
                    drawOption2(i + 1, 4);
                else
                    drawOption2(i + 1, 1);
    }

    /*moves the selection to the previous (0) or next (1) enabled option*/
    private void moveSelection2(int direction) {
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
            backgroundSprite.drawFrame(screenGraphics, 0, 120, 213, 0, 0, 0);
            backgroundSprite.drawFrame(screenGraphics, 28, 5 + selectedIndex * 78, 243, 0, 0, 0);
        }
        drawQuestion();
        for (int i = 0; i < 3; i++)
            if (optionEnabled[i])
                if (i == selectedIndex)
                    drawOption2(i + 1, 4);
                else
                    drawOption2(i + 1, 1);
    }

    private void drawOption2(int option, int mode) {
        smallFont.setStyle(mode);
        // option is 1-based, so columns start at x 2, 81 and 160, each 80 px wide.
        drawLines(screenGraphics, getOptionLines(levelIndex, option, 80), 2 + 79 * (option - 1), 251,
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

}
