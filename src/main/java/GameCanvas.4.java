import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.PlayerListener;

// 游戏画布：问答界面的绘制、计时与按键处理
public final class GameCanvas extends Canvas implements Runnable, PlayerListener {

    public static long startTime = 0L;
    public static int screenState;
    public static int state;
    public static int subState;
    public static boolean needsRepaint;
    public static int score;
    static boolean extraFlag;
    static boolean altFlag;
    private static Sprite digitFont;
    private static Sprite headerSprite;
    private static Sprite smallFont;
    private static Sprite panelSprite;
    private static Sprite iconSprite;
    private static Sprite effectSprite;
    private static Sprite uiSprite;
    private static Sprite barSprite;
    private static int tickCount;
    private static int bonusCount;
    private static int correctAnswers;
    private static int levelIndex;
    private static int dialogState;
    private static int sectionCount;
    private static int cursorRow;
    private static int cursorColumn;
    private static int cursorLimit;
    private static String[] labelsEnglish;
    private static String[] labelsAlt;
    private static String[] labelsHelp;
    private static String[] labelsScore;
    private static String[] labelsMenu;
    private static String[] labelsStatus;
    public static String statusText;
    public static int[] scoreValues;
    public static String[] textLines;
    public static String[] extraLines;
    public static int textStyle;
    public static boolean inputPending;
    private static int posX;
    private static int posY;
    public static Graphics screenGraphics;
    public static long readyTime;
    public static long elapsedMs;
    public static long currentTick;
    public static long lastTick;
    public static long currentMark;
    public static long deadlineTime;
    public static boolean paused4;
    private static int delayCount;
    char lastChar = ' ';
    static boolean gameStarted2;
    public static int keyCode;
    private static int selectedIndex;
    private static int animStepA;
    // 三个选项的全部排列
    private byte[][] permutations = {{0, 1, 2}, {0, 2, 1}, {1, 0, 2}, {1, 2, 0}, {2, 0, 1}, {2, 1, 0}};
    // [0..2] 选项顺序，[3] 正确答案的位置
    private static byte[] currentPermutation;
    private static boolean introDone;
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
    public static final int[] difficultyLevels;
    private static int difficultyIndex;
    private static boolean bonusShown;
    private static boolean gameStarted;
    private static boolean firstRun;
    private static boolean paused2;
    public static int musicVolume;
    public static int animFrame;
    private static int cursorIndex;
    private static boolean bonusBlink;
    private static boolean flashActive;
    private static boolean[] answered2;
    public static boolean awaitingInput;
    private static boolean listDirty;
    private static boolean hintOn;
    private static boolean cancelOnAnswer;
    private static boolean answerRecorded;
    public static int messageId;
    public static boolean gameOver;
    public static int difficulty;
    private static boolean animDone2;

    private void drawGameScreen() {
        uiSprite.drawFrame(screenGraphics, 38, 120, 160, 0, 0, 0);

        if(bonusBlink || flashActive)
            drawAnimatedFrame();

        if(clearScreenNeeded)
        {
        	uiSprite.drawFrame(screenGraphics, 38, 120, 160, 0, 0, 0);
        	uiSprite.drawFrame(screenGraphics, 0, 120, 193, 0, 0, 0);

            drawButtons();
            clearScreenNeeded = false;
        }

        if(dialogState != 100 && bonusCount != 0){

            if(!animDone2){
            	uiSprite.drawFrame(screenGraphics, 38, 120, 160, 0, 0, 0);
            	barSprite.drawFrame(screenGraphics, 73, 0, 0, 0, 0, 0);

            	drawAmountText(dialogState, 1, 40, 40-6 , 24, 12, digitFont);
                drawAnimation(screenGraphics, barSprite, 11, screenState, 51, 10, 0, 0, 0, false);
                screenGraphics.setClip(0, 0, 240, 320);
                drawButtons();
                // When the intro animation finishes with the full 25 seconds still left, the time
                // reference is restarted so the animation does not eat into the answer window.
                if(animDone2 && fadeSpeed == 0x19L){
                    readyTime = System.currentTimeMillis();
                    elapsedMs = 0L;
                }
            } else {
            	if(drawPending){
            		drawPending = false;
            	screenGraphics.setClip(0, 0, 240, 320);
                drawButtons();
            	}

            	barSprite.drawFrame(screenGraphics, 73, 0, 0, 0, 0, 0);

            	drawAmountText(dialogState, 1, 40, 40-6 , 24, 12, digitFont);
                drawTimer();
                }
        } else {
            barSprite.drawFrame(screenGraphics, 73, 0, 0, 0, 0, 0);

            drawAmountText(dialogState, 1, 40, 40-6 , 24, 12, digitFont);
            drawButtons();
            if(!animDone2){
                drawAnimation(screenGraphics, barSprite, 12, screenState, 103, 10, 0, 0, 0, false);
                if(animDone2 && fadeSpeed == 0x19L){
                    readyTime = System.currentTimeMillis();
                    elapsedMs = 0L;
                }
            } else {
                drawTimer();
            }
        }

        if(directionPending)
        {
        	moveSelection(elapsedRounds);
        	directionPending = false;
        	elapsedRounds = -1;
        }
        drawBottomLabels(127, 177);

        // 剩余时间不多时在画面边缘叠加半透明色块
        if (fadeSpeed<=5) {
	    	// score is the blink frame count from drawTimer, so the overlay colour alternates in
	    	// step with the blinking digits.
	    	if (score>baseScore) {
	            // 0x550 is 1360 pixels, one 20×68 tile. Thirteen tiles cover the top edge, and
	            // four tiles go down each side at x 0 and x 220.
	            for (int i = 0; i < 0x550; i++)
	                scoreValues[i] = 2018581409;

	            for (int i = 0; i < 13; i++) {
	                screenGraphics.drawRGB(scoreValues, 0, 20, i * 20, 0, 20, 68, true);
	            }

	            for (int i = 1; i < 5; i++) {
	                screenGraphics.drawRGB(scoreValues, 0, 20, 0, i * 68, 20, 68, true);
	                screenGraphics.drawRGB(scoreValues, 0, 20, 220, i * 68, 20, 68, true);
	            }
	            return;
	    	}
            for (int i = 0; i < 0x550; i++)
                scoreValues[i] = 2023824155;

            for (int i = 0; i < 13; i++) {
                screenGraphics.drawRGB(scoreValues, 0, 20, i * 20, 0, 20, 68, true);
            }

            for (int i = 1; i < 5; i++) {
                screenGraphics.drawRGB(scoreValues, 0, 20, 0, i * 68, 20, 68, true);
                screenGraphics.drawRGB(scoreValues, 0, 20, 220, i * 68, 20, 68, true);
            }
    	}
    }

    // 更新剩余答题时间，时间用完时按超时处理
    private void updateTimer(){

    	currentMark = elapsedSeconds();

    	// This runs once after a hint has added time. If more than 5 seconds are still left, one
    	// second is taken back off the deadline.
    	if(paused4)
    	{
    		if (25-(currentMark-deadlineTime) > 5)
    			deadlineTime--;

    		paused4 = false;
    	}

    	// The answer window is 25 seconds from deadlineTime. For example, deadlineTime 100 and
    	// currentMark 110 leave 15. The value is clamped at 0, and at 0 the round jumps to state 3
    	// with the correct option selected and disabled.
    	fadeSpeed = 25-(currentMark-deadlineTime);
            if(fadeSpeed < 0L)
                fadeSpeed = 0L;
            if(fadeSpeed <= 0L){
                startTime = System.currentTimeMillis();
                helpShown = true;
                state = 3;
                drawPending = true;
                answerRecorded = true;
                animDone2 = false;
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
        uiSprite.drawFrame(screenGraphics, 0x25, 120, 175+42*selectedIndex, 0, 0, 0);
        uiSprite.drawFrame(screenGraphics, 6, 103, 169 + selectedIndex*43, 0, 0, 0);
        uiSprite.drawFrame(screenGraphics, 34 + selectedIndex, 103+8, 172 + selectedIndex*43, 0, 0, 0);
        drawOption(selectedIndex+1, 5);

        selectedIndex = nextIndex;

        uiSprite.drawFrame(screenGraphics, 1, 120, 175+42*selectedIndex, 0, 0, 0);
        uiSprite.drawFrame(screenGraphics, 7, 103, 169 + selectedIndex*43, 0, 0, 0);
        uiSprite.drawFrame(screenGraphics, 34 + selectedIndex, 103+8, 172 + selectedIndex*43, 0, 0, 0);
        drawOption(selectedIndex+1, 4);
    }

    private void drawButtons(){

    	if (selectedIndex != -1)
    		uiSprite.drawFrame(screenGraphics, 1, 120, 175+42*selectedIndex, 0 ,0 ,0);

    for (int i = 0; i < 3; i++) {
        uiSprite.drawFrame(screenGraphics, 6, 103, 169 + i*43, 0, 0, 0);

        if (selectedIndex != -1)
        {
            if (selectedIndex == i)
            	uiSprite.drawFrame(screenGraphics, 7, 103, 169 + i*43, 0, 0, 0);
        }

        uiSprite.drawFrame(screenGraphics, 34 + i, 103+8, 172 + i*43, 0, 0, 0);
    }

    // The label is drawn only when some answered2 entry is false and isMobFull() is false.
    for (int i=0; i<answered2.length; i++)
    {
    	if (!answered2[i])
    	{
    		if (!isMobFull())
    		{
    		smallFont.setPalette(1);
            drawPayLabel(screenGraphics, 148, 302, smallFont);
            smallFont.setPalette(0);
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

    private String[] getStageText(int capa){
        String s = "";
        // levelIndex is 1-based across three consecutive sections of sizes cursorRow, cursorColumn
        // and cursorLimit. For example, with 10 and 5, level 12 reads labelsHelp[1]. Past the last
        // section it wraps to level 1.
        if(levelIndex < cursorRow + 1)
            s = labelsEnglish[levelIndex - 1];
        else
        if(levelIndex < cursorRow + cursorColumn + 1)
            s = labelsHelp[levelIndex - cursorRow - 1];
        else
        if(levelIndex < cursorRow + cursorColumn + cursorLimit + 1)
            s = labelsMenu[levelIndex - cursorRow - cursorColumn - 1];
        else
        if(levelIndex > cursorRow + cursorColumn + cursorLimit){
            levelIndex = 1;
            s = labelsEnglish[levelIndex - 1];
        }
        // The shuffle happens only once per question. resetRound clears introDone so that the next
        // question is reshuffled.
        if(!introDone){
            introDone = true;
            shufflePermutation(levelIndex);
        }
        return smallFont.wrapText(s, capa);
    }

    // 随机打乱选项顺序并记下正确答案的新位置
    private void shufflePermutation(int i)
    {
	// Each question has one of the six orders. currentPermutation[j] is the original option shown
	// at position j. [3] is the position where the correct original option landed. For example,
	// row {2,0,1} with correct option 0 gives [3] = 1.
	int s = randomBelow(permutations.length);

    int correct = getCorrectIndex(i);
    for(int j1 = 0; j1 < permutations[0].length; j1++)
    {
        currentPermutation[j1] = permutations[s][j1];
        if(currentPermutation[j1] == correct)
            currentPermutation[3] = (byte)j1;
    }
    }

    private String[] getOptionLines(int i, int state, int capa){
        String text = null;
        if(i < cursorRow + 1)
            text = labelsAlt[(i - 1) * 4 + currentPermutation[state - 1]];
        else
        if(levelIndex < cursorRow + cursorColumn + 1){
            int j = (i - cursorRow) - 1;
            text = labelsScore[j*4 + currentPermutation[state - 1]];
        } else{
            int k = (i - cursorRow - cursorColumn) - 1;
            text = labelsStatus[k*4 + currentPermutation[state - 1]];
        }
        return smallFont.wrapText(text, capa);
    }

    public final int getAnswerIndex(int i){
    	// The argument is ignored. The answer position always comes from the last shuffle.
    	return currentPermutation[3];
    }

    public final int getCorrectIndex(int level){
        String text = null;
        if(level < cursorRow + 1)
            text = labelsAlt[level * 4 - 1];
        else
        if(level < cursorRow + cursorColumn + 1){
            int i = level - cursorRow;
            text = labelsScore[i*4 - 1];
        } else{
            int j = level - cursorRow - cursorColumn;
            text = labelsStatus[j*4 - 1];
        }
        // The fourth label of each question's four-label block holds the answer. "1" maps to 0,
        // "2" maps to 1, and any other text maps to 2. For example, level 2 in the first set reads
        // labelsAlt[7].
        if(text.equals("1"))
            return 0;
        return !text.equals("2") ? 2 : 1;
    }

    private void handleKeyAction()
    {
    	// When nothing is selected, the first key press only selects the first enabled option and
    	// does nothing else.
    	if(selectedIndex == -1 && !helpShown)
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
	            	difficultyIndex--;
	            	if(difficultyIndex < 0)
	            		difficultyIndex = difficultyLevels.length-1;
	            	gameStarted = true;
	            }
	    	    if((screenState==21) && (state==1) && !helpShown)
	    	    {
	    	    	if (animDone2)
	    	    	{
	            		directionPending = true;
	            		elapsedRounds = 0;
	    	    	}
	    	    }

	    	    if(screenState == 38 && !helpShown)
	    	    {
            		directionPending = true;
            		elapsedRounds = 0;
	    	    }

	            break;

	        case 6:
	        case 17:
	        case 19:
	            // Confirming in state 1 locks further input through helpShown and advances the
	            // round to state 2.
	            if(state == 1 && !helpShown && ((screenState==21 && animDone2) || screenState==38))
	            {
	                helpShown = true;
	                actionDone = false;
	                state++;
	                answerRecorded = true;
	                drawPending = true;
	                animDone2 = false;
		            startTime = System.currentTimeMillis();
		            resetPlaybackNow();
	            }
	            if(state == 3 && helpShown){
	                if(animDone2){

	                    if(!awaitingInput){
	                    	processAnswer();
	                    	actionDone = true;
	                    }
	                }
	            }
	            if(awaitingInput){
	                processAnswer();
	                actionDone = true;
	                awaitingInput = false;
	            }
	            if(state == 4)
	            {
	            	// On this screen, index 0 returns to state 0. Any other index opens state 14.
	            	if(difficultyIndex == 0)
	        		{
	        			state = 0;
	        			drawPending = true;
	        			startTime = System.currentTimeMillis();
	        		}
		        	else
		        	{
		        		setState(0xe);
		        		difficulty = 11;
		        		startTime = System.currentTimeMillis();
		        		gameStarted2 = true;
			        	gameOver = true;
			        	messageId = columnOffset(dialogState, 72);
		        	}
	            }
	            break;

	        case 7:
	        case 9:
	        case 14:
	        case 16:
                if(state == 4) {
                	difficultyIndex++;
                	if(difficultyIndex > difficultyLevels.length-1)
                		difficultyIndex = 0;
                	gameStarted = true;
                }

	    	    if(screenState==21 && state==1 && !helpShown)
	    	    {
	    	    	if (animDone2)
	    	    	{
	            		directionPending = true;
	            		elapsedRounds = 1;
	    	    	}
	    	    }
	    	    if(screenState == 38 && !helpShown)
	    	    {
            		directionPending = true;
            		elapsedRounds = 1;
	    	    }

	            break;

	        case 11:
	        	if(state == 1 && !helpShown && ((screenState==21 && animDone2) || screenState==38))
	        	{

	        		for (int i=0; i<answered2.length; i++)
	        		{
	        			if (!answered2[i])
	        			{
				        		// The hint applies only if at least one answered2 entry is still
				        		// false and isMobFull() is false. Only the first such entry
				        		// triggers it.
				        		if (isMobFull())break;

				        		bonusRequested = true;
				        		listDirty = true;
				        		setState(0x1f);
				        		cursorIndex = 3;
				        		lastTick = currentMark;
				        		hintOn = false;
				        		playSoundEffect(1, -1);

				        		// 剩余时间不足时补回一些时间
				        		if (fadeSpeed < 6)
				        		{
				        			paused4 = true;
				        			// This raises the remaining time to 6 at the moment of the
				        			// hint. For example, 2 seconds left adds 4 to deadlineTime.
				        			deadlineTime += 6-fadeSpeed;
				        			System.out.println("extraAddedTime : "+ deadlineTime);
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

		if (cancelOnAnswer)
		{
			cancelSelection();
		}

	    flashActive = false;
    	bonusBlink = false;

    	// 超时
    	if (fadeSpeed <= 0)
    	{
    		resetRound();
            difficulty = 12;
            setState(0xe);

            if(levelIndex == 1)
            	messageId = 97;
            else
            	messageId = randomRange(98, 100);

            gameOver = true;
            gameStarted2 = true;
            playSoundEffect(0, 1);
            return;
    	}

    	// 回答正确
    	if (selectedIndex != -1 && selectedIndex == getAnswerIndex(levelIndex))
    	{
    		resetRound();

            correctAnswers++;
            levelIndex++;
            difficulty = 6;
            setState(0xe);
            messageId = 65;
            gameOver = true;
            gameStarted2 = true;

            playSoundEffect(0xf, 1);

    		return;
    	}

		// 回答错误
		resetRound();

		difficulty = 12;
		setState(0xe);
	    messageId = columnOffset(dialogState, 79);
        gameOver = true;
        gameStarted2 = true;

        playSoundEffect(0, 1);
	}

    private void resetRound(){
        // This must run before levelIndex changes, so the next question starts with all options
        // enabled, no selection, and a fresh shuffle.
        selectedIndex = -1;
        for(int i = 0; i < optionEnabled.length; i++)
            optionEnabled[i] = true;

        helpShown = false;
        animStepA = 0;
        actionDone = false;
        introDone = false;
        bonusShown = false;
        gameStarted = true;
    }

    private void drawOption(int id, int capa){
        textStyle = 4;
        // 首次调用时检查是否有选项文字过宽
        if(!firstRun){
            for(int i = 0; i < 3; i++){
                String as1[] = getOptionLines(levelIndex, i + 1, 80);
                for(int j = 0; j < as1.length; j++)
                {
                    if(smallFont.getTextWidth(as1[j]) >= 70){
                        paused2 = true;
                        break;
                    }
                }
                if(paused2)
                    break;
            }
            firstRun = true;
        }
        smallFont.setPalette(capa);
        drawScrollingList(screenGraphics, getOptionLines(levelIndex, id, 151), 46, 182 + 43*(id-1), 151, 35, smallFont);
        smallFont.setPalette(0);
        textStyle = 4;
    }

    private void drawPrompt(){
        textStyle = 4;
        String as[];
        // A trailing "?" is split off with a space before it.
        if((as = getStageText(151))[as.length - 1].endsWith("?"))
        {
            String s = as[as.length - 1].substring(0, as[as.length - 1].length() - 1);
            as[as.length - 1] = s + " ?";
        }
        drawLinesAt(as, 46, 78, 151, 94, 11, textStyle, smallFont, false);
        textStyle = 4;
    }

    private void drawScrollingBorder(){
        uiSprite.drawAnimationFrame(screenGraphics, 2, musicVolume, 0, 190, 0, 0, 0);
        uiSprite.drawAnimationFrame(screenGraphics, 2, musicVolume, 221, 190, 0, 0, 0);
        // musicVolume serves as the border frame counter and wraps at the frame count of animation
        // 2.
        musicVolume++;
        if(musicVolume >= uiSprite.getFrameCount(2))
            musicVolume = 0;
    }

    private void drawAnimatedFrame(){
            // The animation plays once and then holds frame 0.
            if(animFrame < uiSprite.getFrameCount(5)){
            	uiSprite.drawAnimationFrame(screenGraphics, 5, animFrame, 120, -48, 0, 0, 0);
                animFrame++;
            } else {
                uiSprite.drawAnimationFrame(screenGraphics, 5, 0, 120, -48, 0, 0, 0);
            }
    }

    private void drawText(String s, int x, int y, int width, int height, int reqStrFocus, Sprite font){
    	drawCentered(screenGraphics, s, x, y, width, height, reqStrFocus, font);
    }

    public final void drawTimer(){
        if((screenState==21 || screenState==38) && state==1 && !inputPending)
        {
        	updateTimer();
	    }

        if(dialogState != 100 && bonusCount != 0){
            barSprite.drawFrame(screenGraphics, 98, 51, 10, 0, 0, 0);
            if(fadeSpeed <= 5)digitFont.setPalette(1);
            drawStyledText(bonusCount+"", 55, 12, 96, 20, 14, digitFont);
            // 最后几秒数字闪烁
            if(fadeSpeed<=5 && fadeSpeed>0)
            {
	        	// This always equals fadeSpeed. The digits are shown while the frame count is
	        	// below it and hidden until it passes twice that value. For example, 3 seconds
	        	// shows for 3 frames and hides for 4. States 2 and 3 keep the count at 0, so the
	        	// digits stay visible.
	        	baseScore = 5 - (5-(int) fadeSpeed);
	        	if (state == 2 || state == 3) score = 0;
	        	if(score++ < baseScore)		drawText(fadeSpeed+"", 157, 16, 30, 27, 14, digitFont);
	        	else if (score > 2*baseScore)score=0;
            } else
            	drawText(fadeSpeed+"", 157, 16, 30, 27, 14, digitFont);
            	// In this branch the palette reset and the return run whether or not the digits
            	// blinked.
            	digitFont.setPalette(0);
            	return;
        }
            barSprite.drawFrame(screenGraphics, 103, 103, 10, 0, 0, 0);
            if(fadeSpeed <= 5)digitFont.setPalette(1);
            if(fadeSpeed<=5 && fadeSpeed>0)
            {
	        	baseScore = 5 - (5-(int) fadeSpeed);
	        	if (state == 2 || state == 3) score = 0;
	        	if(score++ < baseScore)		drawText(fadeSpeed+"", 108, 16, 30, 27, 14, digitFont);
	        	else if (score > 2*baseScore)score=0;
	        	digitFont.setPalette(0);
            } else
            	drawText(fadeSpeed+"", 108, 16, 30, 27, 14, digitFont);
            digitFont.setPalette(0);
    }

	public final void updateElapsedTime()
	{
		currentTick = elapsedSeconds();
		elapsedMs += currentTick-lastTick;
		// The accumulated time is clamped so it never goes below zero.
		if (elapsedMs < 0) elapsedMs = 0;
	}
}
