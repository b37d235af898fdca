import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.PlayerListener;

/**
 * All game state is held in static fields and shared by every instance. The draw methods paint to
 * screenGraphics rather than the Graphics they are given.
 */
public final class GameCanvas extends Canvas
implements Runnable, PlayerListener {

    private static boolean hintOn;
    private static boolean animDone2;

    private static boolean clearHint;

    public static int difficulty;

    public static boolean gameOver;

    private static boolean autoPlay;

    private static boolean allRevealed;

    private static int levelOffset;

    private static int enemyTypeC;

    public static boolean awaitingInput;
    private static boolean[] answered2;

    static String[] menuLabels;

    private static int animStepA;
    public static boolean[] optionEnabled;
    private static boolean actionDone;
    private static int focusRow;
    private static int selectedIndex;
    private static int animFrame2;
    private static int focusColumn;
    public static long startTime = 0L;

    static boolean gameStarted2;
    public static boolean drawPending;
    /**
     * Extra x shift added by highlighted words within one line. Reset at the start of each
     * drawWordWrapped call.
     */
    int cursorX = 0;

    /**
     * Parallel to tokenOffsets by index. The first token found in a line wins, so order matters.
     */
    String[] specialTokens = {"1Vs", "1000000", "MONEY", "$", "MOB"};
    static boolean hasBonus;
    int[] tokenOffsets = {10, 8, 2, 7, 4};

    static boolean muted;

    char blankChar = ' ';

    private static Sprite digitFont;
    private static Sprite smallFont;
    private static Sprite helpSprite;
    private static Sprite coinSprite;
    private static Sprite bodyFont;
    private static Sprite banner;
    private static Sprite arrowSprite;
    private static Sprite panelSprite;
    private static Sprite barSprite;

    public static int highScoreIndex;

    public static int lastPhase;

    public static int lastState;

    private static boolean gameStarted;

    private static int frameCounter;
    private static int frameCounter2;
    private static boolean creditsDone;

    public static int screenState;

    public static int bonus;
    public static int score;
    public static int state;

    private static int pointsPerMob;
    private static int bonusCount;
    private static int reelPosition;
    private static int levelIndex;

    private static int dialogState;
    private static boolean[] answered;
    public static int lineSpacing;
    private static int queuedCommand;
    private static int nextSubState;

    private static int animStep;
    public static Graphics screenGraphics;
    public static boolean needsRepaint;

    public static int keyCode;

    private static int animCounter;
    public static int messageId;
    public static int cursorX4;
    public static int charIndex2;
    public static int phase;
    public static long pageStartTime;
    private static int bonusTimer;
    public static boolean answerSubmitted;
    public static final int[] difficultyLevels;

    private static int difficultyIndex;

    private static boolean bonusShown;

    /**
     * Shows cursorX4 lines per page, starting at line charIndex2. Paging state is shared with
     * drawLines through the same static fields.
     */
    private void drawPagedText(Graphics graphics, String[] lines, int left, int top, int width, int height, Sprite font) {

        // restart paging whenever the screen, state or difficulty changed
        if (highScoreIndex != screenState || lastState != state || lastPhase != difficulty) {
            highScoreIndex = screenState;
            lastState = state;
            lastPhase = difficulty;

            pageStartTime = System.currentTimeMillis();
            charIndex2 = 0;
        }

        // answerSubmitted is true when every line fits on one page, or when the current page is
        // the last one.
        if (lines.length <= cursorX4) {
            answerSubmitted = true;
        } else {
            answerSubmitted = false;
        }

        if (!clearHint) {
            pageStartTime = System.currentTimeMillis();
            // Turns at most one page per clearHint reset, since clearHint is set true right after.
            // Each turn adds 4000 to bonus.
            if (lines.length > charIndex2 + cursorX4) {
                charIndex2 += cursorX4;
                bonus += 4000;
                answerSubmitted = false;
            } else {
                answerSubmitted = true;
            }
            clearHint = true;
            if (lines.length <= charIndex2 + cursorX4) {
                answerSubmitted = true;
            }
        }
        // bonusTimer ends up as the number of lines on the current page: cursorX4, or fewer on the
        // last page.
        bonusTimer = 0;

        for (int q = charIndex2; q < charIndex2 + cursorX4; q++) {
            if (q < lines.length) {
                bonusTimer++;
            }
        }

        // Centres the visible lines vertically without spacing after the last one. For example, 3
        // lines with lineSpacing 2 in a height of 60 give (60 - (9*3 - 2)) >> 1 = 17 below top.
        int lineY = top + ((height - ((7 + lineSpacing) * bonusTimer - lineSpacing)) >> 1);

        for (int i = charIndex2; i < charIndex2 + cursorX4; i++) {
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
                helpSprite.drawString(screenGraphics, text.substring(0, text.length() - 1), x + cursorX, y + 1);
                smallFont.drawString(screenGraphics, text.substring(text.length() - 1, text.length()), x + cursorX + helpSprite.stringWidth(text.substring(0, text.length() - 1)) + 3, y + 1);
            } else {
                helpSprite.drawString(screenGraphics, text, x + cursorX, y + 1);
            }

            // Later words advance by smallFont widths, so a highlighted word pushes the rest of
            // the line right by 2 px per character plus extraWidth. For "$1,000,000" that is 10*2
            // + 12 = 32.
            cursorX += text.length() * 2 + extraWidth;
        } else {
            smallFont.drawString(screenGraphics, text, x + cursorX, y);
        }

    }

    public final void drawWordWrapped(Graphics graphics, String text, int x, int y)
    {

        cursorX = 0;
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
                        // even if the word was drawn with helpSprite.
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
        if (highScoreIndex != screenState || lastState != state) {
            highScoreIndex = screenState;
            lastState = state;
            pageStartTime = System.currentTimeMillis();
            charIndex2 = 0;
        }

        // turn to the next page every four seconds
        if (System.currentTimeMillis() - pageStartTime > 4000L) {
            pageStartTime = System.currentTimeMillis();

            // On the last page charIndex2 stays put, so it keeps showing until the screen or state
            // changes.
            if (lines.length > charIndex2 + cursorX4) {
                charIndex2 += cursorX4;
                bonus += 4000;
            }
        }
        bonusTimer = 0;
        for (int q = charIndex2; q < charIndex2 + cursorX4; q++) {
            if (q < lines.length) {
                bonusTimer++;
            }
        }
        // Unlike drawPagedText, this block height includes spacing after the last line, and a
        // difficulty change does not restart paging.
        int lineY = top + ((height - ((7 + lineSpacing) * bonusTimer)) >> 1);

        for (int i = charIndex2; i < charIndex2 + cursorX4; i++) {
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

        // Runs once per pay table pass. animStep returns to 0 when state 4 finishes or
        // resetPayTable is called.
        if (animStep == 0) {
            System.out.println("In payTable ... " + levelIndex);
            animCounter = computePayTableSelection();
            System.out.println("pay table selection is " + animCounter);
            animStep = 1;
            score = 0;

        }

        switch (state) {
            case 0:

                // focusRow is the banner slide offset. It goes 0 to 60 in steps of 10, so the
                // slide in takes six frames.
                if (focusColumn >= 0 && focusRow < 60) {

                    drawSlotsAt(49 + focusRow, 74, 240, 320);

                } else {
                    // A negative focusColumn, set by handleEventCode, requests a full redraw
                    // before drawing continues.
                    drawSlots();
                    focusColumn = 1;
                }
                if (focusRow < 60) {

                    focusRow += 10;
                    banner.drawFrame(screenGraphics, 2, 120 + focusRow, 200, 0, 0, 0);

                } else {
                    if (animDone2 == false) {
                        drawAnimation(screenGraphics, banner, 3, screenState, 180, 200, 0, 0, 0, false);
                    } else {
                        banner.drawFrame(screenGraphics, 0, 180, 200, 0, 0, 0);

                        state++;
                        focusColumn = 1;

                        animDone2 = false;
                    }
                }
                break;
            case 1:
                if (focusColumn < 0) {
                    drawSlots();
                    banner.drawFrame(screenGraphics, 0, 180, 200, 0, 0, 0);
                    focusColumn = 0;
                }

                drawSlotsAt(0, 36, 125, 178);
                banner.drawFrame(screenGraphics, 0, 180, 200, 0, 0, 0);
                if (animDone2 == false) {

                    drawAnimation(screenGraphics, arrowSprite, 0, 1, 64, 130, 0, 0, 0, false);
                } else {
                    state = 2;
                    arrowSprite.drawFrame(screenGraphics, 5, 64, 130, 0, 0, 0);

                    animDone2 = false;
                    animFrame2 = 0;
                }
                break;
            case 2:

                if (focusColumn < 0) {
                    drawSlots();
                    banner.drawFrame(screenGraphics, 0, 180, 200, 0, 0, 0);
                    focusColumn = 0;
                }
                drawSlotsAt(0, 36, 125, 178);
                arrowSprite.drawFrame(screenGraphics, 6 + animFrame2, 64, 130, 0, 0, 0);
                animFrame2++;
                // Higher selections play fewer arrow frames. With animCounter 3, frames 6 to 13
                // are drawn (8 frames); with 10, only frame 6.
                if (animFrame2 > 10 - animCounter) {
                    System.out.println(" payTableSelection Anim " + animFrame2 + ".." + (10 - animCounter));
                    state = 3;
                    focusColumn = 0;
                }
                screenGraphics.setClip(0, 0, 240, 320);
                break;
            case 3:
                if (focusColumn < 0) {
                    drawSlots();
                    banner.drawFrame(screenGraphics, 0, 180, 200, 0, 0, 0);
                    focusColumn = 0;
                }
                if (animDone2 == false) {
                    drawAnimation(screenGraphics, arrowSprite, 0 + (animCounter), 2, 64, 130, 0, 0, 0, false);
                } else if (focusColumn == 0) {
                    // Final arrow frame per selection. For example, selection 3 shows frame 45.
                    arrowSprite.drawFrame(screenGraphics, 25 + (10 * (animCounter - 1)), 64, 130, 0, 0, 0);
                    drawBottomLabels(127, 124);
                    // Setting focusColumn to 1 keeps the final frame and labels from being redrawn
                    // every tick.
                    focusColumn = 1;
                }
                scrollBackground();
                break;
            case 4:
                // For the first two ticks the banner shows frames 1 and 2. After that it slides
                // back 10 px per frame until focusRow is 0, then the pay table is left.
                enemyTypeC++;
                if (enemyTypeC > 2) {
                    if (focusColumn < 0) {
                        drawSlots();
                        focusColumn = 0;
                    } else {
                        drawSlotsAt(49 + focusRow, 74, 240, 320);
                    }

                    if (focusRow > 0) {
                        focusRow -= 10;
                        banner.drawFrame(screenGraphics, 2, 120 + focusRow, 200, 0, 0, 0);
                    } else {
                        banner.drawFrame(screenGraphics, 2, 120, 200, 0, 0, 0);
                        focusRow = 0;
                        // Clearing animStep makes the next pay table pass recompute the selection
                        // and reset score.
                        animStep = 0;
                        startTime = System.currentTimeMillis();
                        setState(14);
                        difficulty = 4;
                        messageId = 58;
                        gameOver = true;
                        gameStarted2 = true;
                    }
                } else {
                    drawSlots();
                    banner.drawFrame(screenGraphics, enemyTypeC, 180, 200, 0, 0, 0);
                }
                break;
            default:
                break;
        }
        updateState();
    }


    public final void handleEventCode() {

        // In state 3 these keys start the exit. Before state 3 they skip to the settled pay table,
        // with the banner already slid in and a full redraw requested. In state 4 they are
        // ignored.
        if (state == 3 && (keyCode == 6 || keyCode == 17 || keyCode == 19)) {
            enemyTypeC = 0;
            state++;
            focusColumn = 1;
            drawSlots();
            banner.drawFrame(screenGraphics, 0, 180, 200, 0, 0, 0);
        }   else if (state < 3 && (keyCode == 6 || keyCode == 17 || keyCode == 19)) {
            state = 3;
            focusColumn = -1;
            focusRow = 60;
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
        animStep = 0;
        // This value is replaced by computePayTableSelection on the next pass, because animStep is
        // now 0.
        pointsPerMob = 100;
    }


    private void drawStateScreen() {

        switch (state) {
            case 0:
                // The help screen (state 4) appears at most once, because bonusShown is never
                // cleared here.
                if (dialogState < 10 && !bonusShown) {
                    state = 4;
                    bonusShown = true;
                    needsRepaint = true;
                    break;
                }
                // The background below y = 66 is repainted every frame. The full panel is drawn
                // only when drawPending is set.
                screenGraphics.setClip(0, 66, 240, 254);
                panelSprite.drawFrame(screenGraphics, 38, 120, 160, 0, 0, 0);
                screenGraphics.setClip(0, 0, 240, 320);
                if (drawPending) {
                    panelSprite.drawFrame(screenGraphics, 38, 120, 160, 0, 0, 0);
                    panelSprite.drawFrame(screenGraphics, 0, 120, 193, 0, 0, 0);

                    for (int slot = 0; slot < 3; slot++) {
                        panelSprite.drawFrame(screenGraphics, 6, 103, 169 + (slot * 43), 0, 0, 0);
                        panelSprite.drawFrame(screenGraphics, 34 + slot, 111, 172 + (slot * 43), 0, 0, 0);
                    }

                    barSprite.drawFrame(screenGraphics, 73, 0, 0, 0, 0, 0);

                    drawAmountText(dialogState, 1, 40, 34, 24, 12, digitFont);
                    drawPrompt();
                    drawPending = false;
                }
                for (int index = 0; index < animStepA; index++) {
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
                drawSlots2();
                drawScrollingBorder();
                break;
            case 3:

                drawSlots2();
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

        if (dialogState == 1) {
            answered2[0] = true;
        }

        screenGraphics.setClip(0, 66, 240, 254);
        panelSprite.drawFrame(screenGraphics, 38, 120, 160, 0, 0, 0);
        screenGraphics.setClip(0, 0, 240, 320);

        if (drawPending) {
            panelSprite.drawFrame(screenGraphics, 38, 120, 160, 0, 0, 0);

            barSprite.drawFrame(screenGraphics, 73, 0, 0, 0, 0, 0);

            drawAmountText(dialogState, 1, 40, 34, 24, 12, digitFont);
            drawPending = false;
        }
        // The text and difficulty list are drawn once per gameStarted request. The palette is
        // switched to 1 and set back to 0 afterwards.
        if (gameStarted) {
            panelSprite.drawFrame(screenGraphics, 76, 120, 193, 0, 0, 0);

            drawPrompt();
            smallFont.setPalette(1);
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
            int length = difficultyLevels.length;

            panelSprite.drawFrame(screenGraphics, 86, 120, 186 , 0, 0, 0);

            // one label per difficulty, the selected one highlighted
            for (; k2 < length; ++k2, yMax += (7 + (lineSpacing << 1))) {
                String str = menuLabels[difficultyLevels[k2]];
                int textX = 120 - (smallFont.stringWidth(str) >> 1);
                int textY = yMax;

                if (difficultyIndex == k2) {
                    // The highlight frame is 87 plus the row of the selected difficulty.
                    panelSprite.drawFrame(screenGraphics, 87 + (k2 % length), 120, 186, 0, 0, 0);
                }
                smallFont.drawString(screenGraphics, str, textX, textY);
            }
            smallFont.setPalette(0);

            gameStarted = false;
        }
        drawScrollingBorder();
    }


    public final void drawAmountText(int value, int x, int y, int width, int height, int textHeight, Sprite font) {
        if (hintOn) {
            // levelOffset changes only the shown number, never dialogState itself.
            value += levelOffset;
        }
        // Appending to a StringBuffer turns the int into its decimal text.
        drawCentered(screenGraphics, (new StringBuffer()).append(value).append("").toString(), x, y, width, height, textHeight, font);
    }

    private void drawAmount() {
        if (dialogState != 100 && bonusCount != 0) {
            barSprite.drawFrame(screenGraphics, 73, 0, 0, 0, 0, 0);
            drawAmountText(dialogState, 1, 40, 34, 24, 12, digitFont);
            drawTimer();
        } else {
            barSprite.drawFrame(screenGraphics, 73, 0, 0, 0, 0, 0);
            drawAmountText(dialogState, 1, 40, 34, 24, 12, digitFont);
            drawTimer();
        }

    }


    private void drawSlots2() {
        screenGraphics.setClip(0, 66, 240, 254);
        panelSprite.drawFrame(screenGraphics, 38, 120, 160, 0, 0, 0);
        screenGraphics.setClip(0, 0, 240, 320);

        // Slot rows are 42 px apart, starting at y = 175 for index 0.
        if (selectedIndex != -1 && state == 2) {

            if (animDone2 == false) {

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
                if (animDone2) {
                    drawPending = true;
                }
            } else {

                if (drawPending) {
                    // actionDone makes startTime record only the first time the selection settles.
                    if (!actionDone) {
                        actionDone = true;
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

            if (animDone2 == false) {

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
                if (animDone2) {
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


            if (awaitingInput) {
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


}
