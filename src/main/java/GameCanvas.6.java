import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

/**
 * Game screen for the question board, the answer options and the item menu. All state is static.
 * answerStatus entries are 0 while untouched, 1 when correct and 2 when wrong.
 */
public final class GameCanvas extends Canvas implements Runnable, PlayerListener
{
    public static long startTime = 0L;
    public static int animTick;
    public static int gState;
    public static int statusValue;
    public static boolean repaintNeeded;
    public static int modeValue;
    static boolean statusFlag;
    static boolean stateFlag;
    private static GameSprite titleSprite;
    private static GameSprite selectionFontSprite;
    private static GameSprite highlightFontSprite;
    private static GameSprite bgPanel;
    private static GameSprite blueFontSprite;
    private static GameSprite iconSprite;
    private static GameSprite frameSprite;
    private static GameSprite messageFontSprite;
    private static GameSprite dialogSprite;
    private static GameSprite effectSprite;
    private static GameSprite panelSprite;
    private static GameSprite markerSprite;
    private static GameSprite overlaySprite;
    private static GameSprite QDB;
    private static GameSprite buttonSprite;
    private static GameSprite att;
    private Image answerA = null;
    private Image answerB = null;
    private Image answerC = null;
    public Image bufferImage = null;
    private static int[] answerStatus;
    private static final int[] questionPrice;
    private static final int[][] offsetTable;
    private static final int[] indexTable;
    private static int rightClickCosts;
    private static int bonusCount;
    private static int lvNo;
    private static int told;
    private static int cB;
    private static boolean[] slotFlags;
    public static String playerName;
    public static int[] valueTable;
    public static int[] amountTable;
    public static String[] textTable;
    public static Graphics g;
    static byte[][] resourceData;
    static InputStream resourceStream;
    static String[] menuLabels;
    static boolean initialize;
    public static int keyCode;
    public static long textShownTime;
    public static boolean textLocked;
    private static int boardOffset;
    private static int cursorIndex;
    public static boolean[] elimA;
    public static boolean update;
    public static boolean eraseBackground;
    private static int rowIndex;
    private static int columnIndex;
    private static boolean drawPending;
    private static boolean keyHeld;
    private static boolean elim;
    private static boolean ambush;
    private static int stepCount;
    private static int[] wA;
    private static int[] oA;
    private static int roundCount;
    private static int at;
    private static int userAnswer;
    private static int scoreTotal;
    private static int bonusTotal;
    private static int lvlWrong;
    private static int levelTotal;
    private static int QS;
    private static int gMove;
    private static int gFrame;
    private static boolean menuActive;
    public static int gOff;
    private static int menuCursor;
    private static boolean taking;
    private static boolean isFirstRun;
    private static int chosenAnswer;
    private static boolean[] soldOut;
    private static int[] soldLevel;
    private static int itemCount;
    private static int aMoves;
    private static boolean updateMenu;
    private static boolean option;
    public static String hintText;
    public static int lastTone;
    public static boolean selectionMade;
    public static int difficulty;
    private static int dialogueIndex;
    private static boolean initialAnim;
    private static boolean cycleText;
    private static boolean changeFlickering;
    private static boolean exiting;

    private void markAllWrong()
    {
        System.out.println("setAllAnsweredWrong");

        // With option on but wA null, no slot changes. Otherwise every slot not already 1 ends as
        // 2.
        for (int i = 0; i < answerStatus.length; i++)
        {
            if (option)
            {
                if (wA != null)
                {
                    for (int j = 0; j < wA.length; j++)
                    {
                        if ((wA[j] != i || answerStatus[i] == 2) && answerStatus[i] != 1)
                            answerStatus[i] = 2; //wrong
                    }
                }
            }
            else
            {
                if (!(answerStatus[i] == 1))
                    answerStatus[i] = 2; //wrong
            }
        }
        // told is reset after all slots are marked, leaving no chances.
        told = 0;
    }

    private void pickWrongAnswers()
    {
        boolean found = false; //to make sure there are no repetitions

        wA = new int[2];
        oA = new int[2];

        int i = 0;
        // This needs at least two slots below 100 whose status is not 1, or it never ends.
        // answerStatus must hold at least 100 entries.
        while (i < 2)
        {
            int pick = randomBelow(100);
            if (answerStatus[pick] != 1)
            {
                found = false;
                for (int j = 0; j < i; j++)
                    if (wA[j] == pick)	//already picked
                        found = true;
                if (!found)
                {
                    wA[i] = pick;
                    i++;
                }
            }
        }

        //sort wA
        int temp;
        if (wA[1] < wA[0])
        {
            temp = wA[1];
            wA[1] = wA[0];
            wA[0] = temp;
        }

        //pick the correct answers for wA
        int temp1 = Math.abs(randomBelow(2));
        System.out.println(" Temp is " + (temp1 ));
        // One of the two shown labels always carries the correct answer. The other carries one of
        // the two remaining options.
        oA[temp1] = getAnswerIndex(lvNo);
        temp1++;
        int temp2 = Math.abs(randomBelow(2));
        System.out.println("Temp2 is " + temp2);
        if (temp2 == 0)
        {
            // The third option is the one removed. For example, correct 1 with temp2 0 shows 2 and
            // removes 0.
            oA[temp1 % 2] = (getAnswerIndex(lvNo) + 1) % 3;
            userAnswer = (getAnswerIndex(lvNo) + 2) % 3;
        }
        else
        {
            oA[temp1 % 2] = (getAnswerIndex(lvNo) + 2) % 3;
            userAnswer = (getAnswerIndex(lvNo) + 1) % 3;
            System.out.println("Answer Eliminated is " + userAnswer + ".." + getAnswerIndex(lvNo));
        }
        // The removed option can no longer be chosen.
        elimA[userAnswer] = false;

    }

    private int findPriceRow(int pick)
    {
        int prevVal = 0;

        for (int i = 0; i < questionPrice.length; i++)
        {
            // This is a running total. If the first prices were 10 and 20, a pick of 25 lands in
            // row 1. A pick above the total of all prices falls back to row 0.
            prevVal += questionPrice[i];
            if (prevVal >= pick)
                return i;
        }
        return 0;
    }

    private void drawWrongAnswers()
    {
        //do our two wrong answers

        boolean wrongA = false; //set when the second label goes below its mob

        for (int i = 0; i < wA.length; i++)
        {
            int yTemp = getMobY(wA[i]) - 2;
            int xPos = getMobX(wA[i], findRow(wA[i]));
            xPos = xPos + (offsetTable[findPriceRow(wA[0])][1] << 1);
            // When both picks sit within one price row of each other, the second label is placed
            // below its mob, anchored by its top, so the two labels do not overlap.
            if (i == 1 && Math.abs(findPriceRow(wA[0]) - findPriceRow(wA[1])) < 2)
            {
                wrongA = true;
                yTemp = getMobY(wA[i]) + indexTable[findPriceRow(wA[1])] + 5;
            }

            if (wrongA)
            {
                wrongA = false;
                // The screen is 240 wide. Labels near either edge are pinned 5 pixels in from that
                // edge instead of being centred on the mob.
                if (xPos < 45) //if at left edge
                {

                    g.drawImage(getAnswerImage(oA[i]), 5, yTemp, Graphics.LEFT | Graphics.TOP);
                }
                else if (xPos > 195) //if at right edge
                {

                    g.drawImage(getAnswerImage(oA[i]), 235, yTemp, Graphics.RIGHT | Graphics.TOP);

                }
                else //draw in the middle
                {
                    g.drawImage(getAnswerImage(oA[i]), xPos, yTemp, Graphics.HCENTER | Graphics.TOP);
                }
            }
            else
            {
                if (xPos < 45) //if at left edge
                {

                    g.drawImage(getAnswerImage(oA[i]), 5, yTemp, Graphics.LEFT | Graphics.BOTTOM);

                }
                else if (xPos > 195) //if at right edge
                {

                    g.drawImage(getAnswerImage(oA[i]), 235, yTemp, Graphics.RIGHT | Graphics.BOTTOM);


                }
                else //draw in the middle
                {
                    g.drawImage(getAnswerImage(oA[i]), xPos, yTemp, Graphics.HCENTER | Graphics.BOTTOM);
                }

            }
        }
    }

    private Image getAnswerImage(int col)
    {
        // Any column outside 0..2 gives null.
        if (col == 0)
            return answerA;
        if (col == 1)
            return answerB;
        if (col == 2)
            return answerC;
        return null;
    }

    private void drawAnswers( )
    {
        int aIndex = 0;
        for (int i = 0; i < answerStatus.length; i++)
        {

            int y = findRow(i);
            boolean drawnSmaller = false;
            // aIndex only advances on a match. This relies on wA being sorted and non-null.
            if (aIndex < wA.length)
            {
                if (i == wA[aIndex]) //Smaller version of an answer
                {
                    drawMobSmall(y, i);
                    aIndex++;
                    drawnSmaller = true;
                }
            }
            if (!drawnSmaller)
            {
                if (answerStatus[i] == 1) //if correct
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
        att.drawFrame(g, 91, 120, 270, 0, 0, 0);
        int width = messageFontSprite.stringWidth(mStatus);
        // This centres the text on x = 120, half the screen width.
        messageFontSprite.drawString(g, mStatus, 120 - (width >> 1), 280);
        drawBottomLabels(127, 124);
    }

    private void handleOption()
    {
        drawMobBackground();
        // The wrong answers are picked once per elimination. elim stays set until
        // handleBackCommand clears it, so redraws reuse the same picks.
        if(!elim)
        {
           elim = true;
           
           pickWrongAnswers();
           isFirstRun = true;
           startTime = System.currentTimeMillis();
        }
        drawAnswers();
        drawMessage("OPTION" + getOptionLabel(userAnswer) + "REMOVED");
    }

    public final void handleMenuCommand()
    {
        // These are the same confirm keys that handleMenuKey accepts.
        if (keyCode == 19 || keyCode == 17 || keyCode == 6)
        {
            getElapsed();
            option = true;
            if (wA != null)
            {
                for (int i = 0; i < wA.length; i++)
                {
                    // The shown label that is not the correct answer marks its slot as wrong.
                    if (oA[i] != getAnswerIndex(lvNo))
                        answerStatus[wA[i]] = 2;//incorrect
                }
            }
             
            cursorIndex = -1;
            setState(21);
            taking = true;
            gState = 1;
            update = true;
            eraseBackground = true;
           
            exiting = true;
            
            elimA[userAnswer] = false;
            
            // The key is consumed so the next frame does not act on it again.
            keyCode = -1;
        }
    }

    public final void handleBackCommand()
    {
        if (option)
        {
            // Going back undoes an elimination. told never drops below 0, and clearing wA and elim
            // makes the next option pick afresh.
            option = false;
            if (wA != null)
            {
                at++;
                if (told > 0)
                    told--;
                elim = false;
                wA = null;
            }
        }
    }

    private void handleAnswer()
    {
        drawMobBackground();

        // Punishment runs once per question. ambush stays true after the first call.
        if (!ambush)
        {
            System.out.println("About to generate the selection ");
            punishWrongAnswers();
            chosenAnswer = cursorIndex;
        }
        if (cursorIndex == getAnswerIndex(lvNo))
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
        lvlWrong = a = pickMobCount();
        // A count of 0 leaves nothing to punish but still blocks later calls.
        if (a == 0)
        {
            ambush = true;
            return;
        }
        System.out.println("--Wrong No : " + a);

        // On the first answer after an elimination with told at 2, this skips the punishment once.
        if (isFirstRun && told == 2)
        {
            isFirstRun = false;
            ambush = true;
        }
        else
        {
            int chosenWrong[] = new int[a];
            //if no wrong answers to punish with
            if (told < a)
                markAllWrong();
            else
            {
                int i = 0;
                // At least a slots must still be 0 for this loop to finish.
                while (i < a)
                {
                    chosenWrong[i] = Math.abs(randomBelow(100));
                    boolean unique = true;
                    if (option)
                    {
                        if (wA != null)
                        {
                            for (int j = 0; j < wA.length; j++)
                            {
                                System.out.println("length1 " + wA.length + " / " + j);
                                System.out.println("length2 " + chosenWrong.length + " / " + i);
                                // The length test comes first, so chosenWrong[i] is never read
                                // once i reaches a within the same pass over wA.
                                if (chosenWrong.length != i && wA[j] != chosenWrong[i] && answerStatus[chosenWrong[i]] == 0)
                                {
                                    //just in case it picks the same wrong example
                                    for (int k = 0; k < i; k++)
                                    {
                                        if (chosenWrong[k] == chosenWrong[i])
                                            unique = false;
                                    }
                                    if (unique)
                                        i++;
                                }
                            }
                        }
                        continue;
                    }
                    if (answerStatus[chosenWrong[i]] == 0)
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
        ambush = true;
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

    private void drawStyledText(String str, int left, int top, int width, int height, int lineHeight, GameSprite sprite)
    {
        // str must parse as an int, or parseInt throws NumberFormatException.
        String temp = "$ " + formatWithCommas(Integer.parseInt(str)); //money
        drawCentered(g, temp, left, top, width, height, lineHeight, sprite);
    }

    public final void renderMenu()
    {
        int textIndex;                   //text index

        // The dialogue line is chosen once per menu entry, not once per frame.
        if (initialAnim)
        {
            initialAnim = false;
            dialogueIndex = randomRange(68, 70);
        }

        switch (gState)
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
        if (++gFrame <= 7)
        {
            //if animation is happening
            clearRegion(0, 202, 240, 118);
            g.setClip(0, 0, 240, 320);
            dialogSprite.drawFrame(g, gFrame, 120, 200, 0, 0, 0);
            menuActive = true;
        }
        else
        {
            if (menuActive)
            {
                drawSlots();
                drawPanel(g, 15, 10, 216, 60, 0xFFFFFF);
                String temp1[] = bgPanel.wrapText(expandString(textIndex), 206);
                drawPagedText(g, temp1, 15, 10, 206, 60, blueFontSprite);
                dialogSprite.drawFrame(g, 2, 120, 200, 0, 0, 0);
                resetTextScroll();
                setTextScrollMode(1);
                menuActive = false;
            }
            else
            {
                g.setClip(0, 267, 240, 53);
                QDB.drawFrame(g, 0, 120, 160, 0, 0, 0);
                dialogSprite.drawFrame(g, 2, 120, 200, 0, 0, 0);
                g.setClip(0, 0, 240, 320);
            }
            updateTextScroll();
        }

        if (gState == 0) //if updating the text
        {
            // Past frame 8 the counter steps twice per frame while in gState 0.
            if (gFrame <= 8)
            {
                System.out.println("--2--");
                drawPanel(g, 15, 10, 216, 60, 0xFFFFFF);
                String[] temp1 = bgPanel.wrapText(expandString(textIndex), 216);
                drawPagedText(g, temp1, 15, 10, 216, 60, blueFontSprite);
            }
            else
                gFrame++;
        }

        if (gState == 0 || gState == 1)
        {
            // Until animation 5 finishes, the choices and labels are not drawn. handleMenuKey
            // ignores confirm for the same reason.
            if (++gMove < att.getAnimLength(5))
            {
                att.drawAnimFrame(g, 5, gMove, 120, 264 + 9, 0, 0, 0);
                return;
            }
            if (gState == 0)
                drawAnimation(g, att, 1, animTick, 120, 264 + 9, 0, 0, 0, true);
            else
                att.drawFrame(g, 34, 120, 264 + 9, 0, 0, 0);

            drawBottomLabels(127, 177);
            // QS 1 and QS 2 swap the highlight frames and fonts between the two choices and move
            // the cursor to match.
            if (QS == 1)
            {
                //draw the text
                att.drawFrame(g, 54, 124, 264 + 13, 0, 0, 0);
                att.drawFrame(g, 57, 5, 264 + 13, 0, 0, 0);//blank

                if (gState == 1)
                {
                    if (!exiting)
                        drawAnimation(g, att, 8, animTick, 125, 264 + 14, 0, 0, 0, false);
                    else
                        setState(14);
                }
                //draw price label
                //draw the price value
                drawCentered(g, expandString(132), 134, 279, 80, 19, 14, highlightFontSprite);
                drawStyledText(bonusCount + "", 15, 279, 80, 19, 14, selectionFontSprite);
                drawCursor(214);
            }
            if (QS == 2)
            {
                //draw the text
                att.drawFrame(g, 57, 124, 264 + 13, 0, 0, 0);
                att.drawFrame(g, 54, 5, 264 + 13, 0, 0, 0);//blank

                if (gState == 1)
                {
                    if (!exiting)
                        drawAnimation(g, att, 8, animTick, 6, 264 + 14, 0, 0, 0, false);
                    else
                        setState(14);
                }
                //draw price label
                //draw the price value
                drawCentered(g, expandString(132), 134, 279, 80, 19, 14, selectionFontSprite);
                drawStyledText(bonusCount + "", 15, 279, 80, 19, 14, highlightFontSprite);

                drawCursor(95);
            }
        }
   }

    private void drawCursor(int x)
    {
        att.drawFrame(g, 105 + gOff, x, 264 + 27, 0, 0, 0);
        // gOff cycles 0, 1, 2, so frames 105 to 107 loop.
        gOff++;
        if (gOff >= 3)
            gOff = 0;
    }

    private void handleMenuKey()
    {
        // Any key in state 2 returns to the choice state 0.
        if (gState == 2 && keyCode != -1)
            gState = 0;

        if (gState == 0 && keyCode != -1)
        {

            switch (keyCode)
            {
                case 5:
                case 7:
                case 15:
                case 16: //toggle between the two choices
                    // There are only two choices, so toggling always lands on 1 or 2.
                    if (QS == 1)
                    {
                        QS = 2;
                    }
                    else
                    {
                        QS = 1;
                    }
                    menuActive = true;
                    break;

                case 6:
                case 17:
                case 19:
                    if (gMove >= att.getAnimLength(5))
                    {
                        exiting = false;
                        gState = 1;
                        startTime = System.currentTimeMillis();
                        initialize = true;
                        selectionMade = true;

                        // The first choice uses a fixed tone of 77. The second derives its tone
                        // from told.
                        if (QS == 1)
                        {
                            difficulty = 10;
                            lastTone = 77;
                            playSoundEffect(7, 1);
                        }
                        else
                        {
                            difficulty = 11;
                            lastTone = columnOffset(told, 72);
                            playSoundEffect(6, 1);
                        }
                        repaintNeeded = true;
                    }
                    break;
            }
        }

        // A repaint is requested even when no key was handled.
        repaintNeeded = true;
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
          s2 = "$" + formatWithCommas(rightClickCosts);
         else
         if(s1.equals("##%"))
          s2 = String.valueOf(told);
         else
         if(s1.equals("##@"))
          s2 = "$" + formatWithCommas(bonusCount);
         else
         if(s1.equals("##&"))
          s2 = String.valueOf(cB);
         else
         if(s1.equals("##$"))
          s2 = "$" + formatWithCommas(rightClickCosts);
         else
            if(s1.equals("##/"))
             s2 = "$" + formatWithCommas(cB * rightClickCosts);
         else
             if(s1.equals("##*"))
             s2 = hintText;
         return s2;
     }


    private void renderCurrentMode()
    {
        int i = 0; //also reset i

        switch (gState)
        {

            case 0:

                if (updateMenu)
                {
                    drawSlots();
                    dialogSprite.drawFrame(g, 2, 120, 200, 0, 0, 0);
                    // A cursor of 3 wraps back to the first row.
                    if (menuCursor == 3)
                        menuCursor = 0;

                    itemCount = findSelectedCount();

                    // The rows are stacked 33 apart and the block rises as items are added. For
                    // example, 3 items start at 190 (190, 223, 256) and 1 item at 230.
                    aMoves = 250 - 20 * itemCount;

                    for (int j = 0; j < itemCount; j++)
                    {
                        if (j == menuCursor)
                            buttonSprite.drawFrame(g, 1, 120, aMoves + j * 33, 0, 0, 0);
                        else
                            buttonSprite.drawFrame(g, 0, 120, aMoves + j * 33, 0, 0, 0);
                    }

                    //Money Labels
                    for (int a = 0; a < soldOut.length; a++)
                    {
                        // Price labels are drawn only for unsold items and are packed into
                        // consecutive rows, 12 below each button.
                        if (!soldOut[a])
                        {
                            drawPayLabel(g, 51 + a, aMoves + i * 33 + 12, selectionFontSprite);
                            i++;
                        }
                    }

                    // When the cursor's item is sold, the description of the next unsold item is
                    // shown. a and q step together.
                    if (soldOut[menuCursor])
                    {
                        int q = menuCursor;

                        for (int a = menuCursor; a < soldOut.length; a++)
                        {
                            if (!soldOut[q])
                            {

                                drawPanel(g, 15, 10, 216, 60, 0xFFFFFF);
                                String[] temp1;
                                // Item 1 shows text 170 instead of 168 while an elimination option
                                // is active.
                                if (q == 1 && option)
                                     temp1 = bgPanel.wrapText(expandString(170), 216);
                                else 
                                    temp1 = bgPanel.wrapText(expandString(167 + q), 216);
                                drawPagedText(g, temp1, 15, 10, 216, 60, blueFontSprite);
                                break;
                            }
                            q++;
                        }
                    }
                    else
                    {
                        drawPanel(g, 15, 10, 216, 60, 0xFFFFFF);
                        String[] temp1;
                        if (menuCursor == 1 && option)
                            temp1 = bgPanel.wrapText(expandString(170), 216);
                        else
                            temp1 = bgPanel.wrapText(expandString(167 + menuCursor), 216);
                        drawPagedText(g, temp1, 15, 10, 216, 60, blueFontSprite);
                    }

                    resetTextScroll();
                    changeFlickering = false;
                    setTextScrollMode(1);
                    updateMenu = false;
                }
                drawBottomLabels(127, 177);

                // After 4 seconds without a lock, the list text cycles.
                if (System.currentTimeMillis() - textShownTime > 4000L && !textLocked)
                {
                    cycleText = false;
                    drawListText();
                }

                updateTextScroll();
                return;

            case 1:
            {
                if (updateMenu)
                {
                    drawSlots();
                    dialogSprite.drawFrame(g, 2, 120, 200, 0, 0, 0);
                    for (int j = 0; j < itemCount; j++)
                    {
                        if (j == menuCursor)
                            buttonSprite.drawFrame(g, 1, 120, aMoves + j * 33, 0, 0, 0);
                        else
                            buttonSprite.drawFrame(g, 0, 120, aMoves + j * 33, 0, 0, 0);
                    }

                    for (int a = 0; a < soldOut.length; a++)
                    {
                        if (!soldOut[a])
                        {
                            drawPayLabel(g, 51 + a, aMoves + i * 33 + 12, selectionFontSprite);
                            i++;
                        }
                    }
                }

                // While not exiting, only the selected button animates. The purchase is applied on
                // the exiting frame.
                if (!exiting)
                {
                    drawAnimation(g, buttonSprite, 1, animTick, 120, aMoves + menuCursor * 33, 0, 0, 0, false);
                    return;
                }

                for (int j = 0; j < itemCount; j++)
                {
                    if (j == menuCursor)
                        buttonSprite.drawFrame(g, 1, 120, aMoves + j * 33, 0, 0, 0);
                    else
                        buttonSprite.drawFrame(g, 0, 120, aMoves + j * 33, 0, 0, 0);
                }

                int row = 0;
                for (int a = 0; a < soldOut.length; a++)
                {
                    if (!soldOut[a])
                    {
                        drawPayLabel(g, 51 + a, aMoves + row * 33 + 12, selectionFontSprite);
                        row++;
                    }
                }

                // Any exception here is printed and swallowed, so the button is still redrawn and
                // menuCursor is still reset below.
                try
                {
                    int soldBefore = 0;
                    // With all three items present, the cursor row equals the item index.
                    if (itemCount == 3)
                    {
                        applyPurchase(menuCursor);
                        soldOut[menuCursor] = true;
                        // soldLevel remembers the level at which each item was bought.
                        soldLevel[menuCursor] = lvNo;
                    }
                    else if (itemCount == 2)
                    {
                        // map the cursor row back to the item index, skipping sold-out items
                        int k;
                        // With two items left, the cursor row is not the item index. Sold items at
                        // or before the cursor shift it right.
                        for (k = 0; k <= menuCursor; k++)
                        {
                            if (soldOut[k])
                                soldBefore++;
                        }
                        // After the loop k equals menuCursor + 1, so the index is soldBefore +
                        // menuCursor. For example, with item 0 sold and the cursor on row 0,
                        // soldBefore is 1 and item 1 is bought.
                        applyPurchase(soldBefore + (k - 1));
                        soldOut[soldBefore + (k - 1)] = true;
                        soldLevel[soldBefore + (k - 1)] = lvNo;
                    }
                    else if (itemCount == 1)
                    {
                        int q;
                        // With one item left, this buys every unsold item from menuCursor on,
                        // which is that single remaining item.
                        for (int k = q = menuCursor; k < soldOut.length; k++)
                        {
                            if (!soldOut[q])
                            {
                                applyPurchase(q);
                                soldOut[q] = true;
                                soldLevel[q] = lvNo;
                            }
                            q++;
                        }
                    }
                }
                catch (Exception ex)
                {
                    System.out.println("Ex6 " + ex);
                }

                buttonSprite.drawFrame(g, 11, 120, aMoves + menuCursor * 33, 0, 0, 0);
                menuCursor = 0;
                updateMenu = false;
                break;
            }

            default:

                break;
   }
 }
}
