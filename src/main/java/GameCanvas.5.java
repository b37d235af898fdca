import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends Canvas implements Runnable, PlayerListener {

	public static long startTime = 0L;
	public static int screenState;
	public static int state;
	public static int menuState;
	public static boolean allowTextRepaint;
	public static int nScore;
	private Image backBuffer = null;
	static boolean footerRepaint;
	static boolean soundEffects;
	private static SpriteFont digitFont;
	private static SpriteFont bgPanel;
	private static SpriteFont smallFont;
	private static SpriteFont helpSprite;
	private static SpriteFont coinSprite;
	private static SpriteFont badgeSprite;
	private static SpriteFont banner;
	private static SpriteFont mobSprite;
	private static SpriteFont barSprite;
	public static Image footerImage;
	private Image bufferImage = null;
	private static int[] answerStates;
	private static int[] mapData2;
	private static final int[] levelCosts;
	private static final int[] levelRates;
	private static final int[][] offsetTable;
	private static final int[] paletteC;
	private static int menuStepSize;
	private static int fadeLevel;
	private static int scrollOffset;
	private static int pointsPerMob;
	private static int bonusCount;
	private static int levelNumber;
	private static int currentMembers;
	private static int membersAnsweredWrong;
	private static boolean[] answered;
	public static String[] messages;
	public static Graphics screenGraphics;
	static boolean gameStarted2;
	public static int keyTouched;
	private static int footerIndex;
	public static boolean answerSubmitted;
	private static int animFrame;
	private static int animDelay;
	private static int activeX;
	private static int activeY;
	private static int targetY;
	private static int selectedIndex;
	private static int targetX;
	public static boolean bonusRequested;
	private static boolean paused;
	private static boolean hintShown;
	private static boolean allRevealed;
	private static int blinkTimer;
	private static int[] bonusIndexes;
	private static int[] pollWrong;
	private static int hitCount;
	private static int lastPowerUp;
	private static boolean comboActive;
	private static int comboCount;
	private static boolean autoPlay2;
	private static int animPhase;
	private static boolean bossActive;
	private static int bossHealth;
	private static int animLength;
	private static int activeCount;
	private static int animSpeed;
	public static final int[][] bossColors;
	static int colorBand;
	static int colorIndexA;
	static int colorIndexB;
	static int colorTick;
	private static int bannerX;
	private static int enemyTypeB;
	private static int enemyTypeC;
	private static boolean retryRound;
	private static boolean hintOn;
	private static boolean bonusUnlocked;
	public static int messageId;
	public static boolean gameOver;
	public static int difficulty;
	private static boolean clearHint;
	private static int drawMode;
	private static boolean clearPending2;
	private static boolean bonusReady;
	private static boolean animDone2;

	/**
	 * Draws one frame of result states 0 to 6. autoPlay2 asks for a single full redraw, and later
	 * frames repaint only the changing regions.
	 */
	private void drawPhase(){
		System.out.println("membersAnsweredWrong "+membersAnsweredWrong);
		switch(state){
		
		case 0:
		if(autoPlay2){
			drawMobBackground();
			drawMobsUpTo(-1);
			autoPlay2 = false;
		}else{
			// Only the bottom strip, y 267 to 320, is repainted.
			drawBackgroundAt(0, 267, 240, 53);
		}
		drawBanner(screenGraphics, barSprite, 2, screenState, 120, 273, 0, 0, 0, false);
		if(animDone2){
			barSprite.drawFrame(screenGraphics, 34, 120, 273, 0, 0, 0);
			barSprite.drawFrame(screenGraphics, 0, 34, 278, 0, 0, 0);
			barSprite.drawFrame(screenGraphics, 57, 124, 277, 0, 0, 0);
			state = 1;
			autoPlay2 = true;
		}
		screenGraphics.setClip(0, 0, 240, 320);
		break;
		case 1:
		if (autoPlay2) {
			drawMobBackground();
			drawMobsUpTo(-1);
			barSprite.drawFrame(screenGraphics, 34, 120, 273, 0, 0, 0);
			barSprite.drawFrame(screenGraphics, 0, 34, 278, 0, 0, 0);
			barSprite.drawFrame(screenGraphics, 57, 124, 277, 0, 0, 0);
			autoPlay2 = false;
		}else{
			scrollBackground();
		}
		
		drawBanner(screenGraphics, barSprite, 4, 1, 99, 209, 0, 0, 0, false);
		if(animDone2){
			
			// With no hits this round, the counting state 2 is skipped.
			if(lastPowerUp>0){
			state++;
			autoPlay2 = false;
			}else {
				state=4;
				autoPlay2 = true;
			}
		}
		break;
		case 2:
			
			screenGraphics.setClip(0, 0, 240, 320);
			if(autoPlay2){
				drawMobBackground();
				drawMobsFilled(hitCount);
				autoPlay2 = false;
			}else{
				screenGraphics.setClip(0, 202, 240, 118);
			}
		
		drawMobsUpTo(hitCount);
		scrollBackground();
		drawBanner(screenGraphics, barSprite, 1, screenState, 120, 273, 0, 0, 0, true);
		if(allRevealed){
			barSprite.drawFrame(screenGraphics, 0, 34, 278, 0, 0, 0);
			barSprite.drawFrame(screenGraphics, 57, 124, 277, 0, 0, 0);
			barSprite.drawFrame(screenGraphics, 73, 99, 209, 0, 0, 0);
			// Keeps the remaining count shown below from going negative.
			if((bossHealth-hitCount)<0){
				bossHealth=hitCount;
			}
			{
				// Centred on x = 120, so a label 20 pixels wide starts at 110.
				String label = (bossHealth-hitCount) + "";
				int spacing = digitFont.stringWidth(label);
				digitFont.drawString(screenGraphics, label, 120 - (spacing >> 1), 253);
			}
			digitFont.setStyle(0);
			drawCentered(screenGraphics, hitCount + "", 78, 279, 30, 23, 14, digitFont);
			digitFont.setStyle(1);
			drawStyledText((bonusCount + (hitCount * pointsPerMob))+"", 126, 279, 103, 20, 14, digitFont);
			if(hitCount>=lastPowerUp){
				state=4;
				autoPlay2 = true;
			}
		}
		else{
			drawMobBackground();
			drawMobsUpTo(-1);
			advanceState();
		}
		
		screenGraphics.setClip(0, 0, 240, 320);
		break;
		case 3:
		case 4:
		screenGraphics.setClip(0, 0, 240, 320);
		if(autoPlay2){
			drawMobBackground();
			drawMobsFilled(hitCount);
			// Recounted only on the full redraw. advanceState adds membersAnsweredWrong *
			// pointsPerMob to bonusCount after this frame.
			membersAnsweredWrong = 0;
			for (int i = 0; i < answerStates.length; i++) {
				if (answerStates[i] == 2) {
					membersAnsweredWrong++;
				}
				
			}
			System.out.println("finished calculationg"+membersAnsweredWrong);
			autoPlay2 = false;
			barSprite.drawFrame(screenGraphics, 73, 99, 209, 0, 0, 0);
			String label = (bossHealth-hitCount) + "";
			int spacing = digitFont.stringWidth(label);
			digitFont.drawString(screenGraphics, label, 120 - (spacing >> 1), 253);
		}else{
			scrollBackground();
			screenGraphics.setClip(0, 267,240, 53);
		}
		
		drawBanner(screenGraphics, barSprite, 1, screenState, 120, 273, 0, 0, 0, true);
		barSprite.drawFrame(screenGraphics, 0, 34, 278, 0, 0, 0);
		barSprite.drawFrame(screenGraphics, 57, 124, 277, 0, 0, 0);
		digitFont.setStyle(0);
		drawCentered(screenGraphics, membersAnsweredWrong + "", 78, 279, 30, 23, 14, digitFont);
		
		digitFont.setStyle(0);
		// 1000000 matches the bonusCount that advanceState sets once currentMembers reaches 0.
		if (currentMembers == 0) {
			drawStyledText("1000000", 126, 279, 103, 20, 14, digitFont);
		} else {
		drawStyledText((bonusCount + (membersAnsweredWrong * pointsPerMob))+"", 126, 279, 103, 20, 14, digitFont);
		}
		drawBottomLabels(127, 124);
		screenGraphics.setClip(0, 0, 240, 320);
		break;
		case 5:
			
		// The first four frames step the bar frame from 72 down to 69.
		if(++comboCount<5){
			drawMobBackground();
			
			drawMobsByMode(2);
			barSprite.drawFrame(screenGraphics, 73-comboCount, 99, 209, 0, 0, 0);
			drawScoreBoard();
		}
		else{
			if(activeY>120){
				drawMobBackground();
				drawMobsByMode(2);
				banner.drawFrame(screenGraphics, 2, activeY, 200, 0, 0, 0);
				// Starting from 240, set in advanceState, the banner takes 12 frames of 10 pixels
				// to reach 120.
				activeY-=10;
				drawScoreBoard();
				if(activeY<=120){
					autoPlay2 = true;
				}
			}
			else
				{

					if(autoPlay2){
					drawMobBackground();
					banner.drawFrame(screenGraphics, 2, 120, 200, 0, 0, 0);
					drawMobsByMode(2);
					autoPlay2 = false;
					
					clearPending2 = true;
					drawMode = 1;
					drawAnim();
					drawPanel(screenGraphics, 15, 10, 216, 60, 0xffffff);
					String[] texts = bgPanel.wrapText(expandString(95), 216);
					drawPagedText(screenGraphics, texts, 15, 10, 216, 60, smallFont);
					
					drawScoreBoard();
					drawBottomLabels(127, 124);
					
					}
					else
					{
						drawAnim();
					}
				if (!clearHint && !answerSubmitted) {
						drawPanel(screenGraphics, 15, 10, 216, 60, 0xffffff);
						String[] texts = smallFont.wrapText(expandString(95), 210);
						drawPagedText(screenGraphics, texts, 15, 10, 216, 60,smallFont);
					}
			}
		}
		
		break;
		
		case 6:
			
			if (autoPlay2) {
				drawMobBackground();
				drawMobsByMode(2);
				banner.drawFrame(screenGraphics, 2, 120, 200, 0, 0, 0);
				autoPlay2 = false;
				
				drawMode = 1;
				drawAnim();
				drawPanel(screenGraphics, 15, 10, 216, 60, 0xffffff);
				String[] texts = bgPanel.wrapText(expandString(96), 216);
				
				drawPagedText(screenGraphics, texts, 15, 10, 216, 60, smallFont);
				drawBottomLabels(127, 124);
			
			}else{
			
			drawAnim();
			}
			if (!clearHint && !answerSubmitted) {
			drawPanel(screenGraphics, 15, 10, 216, 60, 0xffffff);
			String[] texts = bgPanel.wrapText(expandString(96), 210);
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
		
		drawStyledText(bonusCount + "", 126, 279, 103, 20, 14, digitFont);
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
		animLength = 0;
		lastPowerUp = 0;
		allRevealed = false;
		pollWrong = null;
		
		
	}
	private void startGame() {
		clearMobStates();
		hintShown = false;

		// 100 matches the size clearMobStates gives answerStates when first allocating it.
		currentMembers = 100;
		bonusCount = 0;
		comboActive = true;
		autoPlay2 = true;
		allRevealed = false;
		bonusRequested = false;
		// After clearMobStates no entry is 2, so this call only resets the round counters.
		resetRound2();
	}
	/**
	 * Returns how many unrevealed mobs to take this round. It also sets bossHealth, may set
	 * bossActive, sets blinkTimer on screenState 33 and always clears bonusRequested.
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
		if(bonusUnlocked){
			revealed+=2;
		}
		int mobRemaining;
		// The two added to revealed for bonusUnlocked are added back here. So bossHealth equals
		// the count of mobs not in state 1.
		bossHealth = mobRemaining = answerStates.length - revealed;
			if(bonusUnlocked){
				bossHealth+=2;
			}
		int spawnOffset = 0;
		randomBelow(100);
		int threshold = 0;
		System.out.println("mobRemaining : "+mobRemaining);
		// The tiers shrink the pick as fewer mobs remain. Above level 3, bitM stays 12, so the
		// pick always comes from 2 to 7.
		if (mobRemaining > 90) {
			int bitM=12;
			if(levelNumber<=3){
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
			if(levelNumber<=6){
				bitM=randomRangeInclusive(3, 14);
			}else if(levelNumber<=10){
				bitM=randomRangeInclusive(0, 14);
			}
			
			System.out.println("Random : "+bitM);
			{
				if(bitM >= 8){
					spawnOffset = randomRangeInclusive(4, 12);
				}else if(bitM>= 3){
					spawnOffset = randomRangeInclusive(10, 16);
				}else if(!bossActive){
					spawnOffset =randomRangeInclusive(20, 24);
					bossActive = true;
					
				}else{
					spawnOffset = randomRangeInclusive(14, 16);
				}
			}
		} else if (mobRemaining > 20) {
			int bitM=0;
			if(levelNumber<=11){
				bitM=randomRangeInclusive(0, 14);
			}
			System.out.println("Random : "+bitM);
			if(bitM >= 8){
				spawnOffset = randomRangeInclusive(5, 9);
			}else if(bitM>= 3){
				spawnOffset = randomRangeInclusive(7, 10);
			}else if(!bossActive){
				spawnOffset =randomRangeInclusive(18, 19);
				bossActive = true;
			}else{
				spawnOffset = randomRangeInclusive(8, 14);
			}
		} else if (mobRemaining > 3) {
			int bitM=0;
			if(levelNumber<=13){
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
			// On difficulty 13, a pick that would empty the field becomes 0.
			if(difficulty==13){
				if((mobRemaining - spawnOffset) == 0){
				 spawnOffset = 0;
				}
			}
			
			

		} else {
			int rL = randomRangeInclusive(0, 10);
			spawnOffset = (rL < 5 ? 1 : 0);
			// Counts calls made with one mob or none left. From the third such call, or above
			// level 14, one mob is picked, unless a wrong answer with bonusRequested or difficulty
			// 13 forces 0 below.
			animPhase++;
			if( (animPhase > 2) || (levelNumber>14))
				spawnOffset=1;
			if(bonusRequested) {
				if(selectedIndex==getAnswerIndex(levelNumber)){
					
				}else{
					spawnOffset = 0;
				}
			}
			if(difficulty==13){
				spawnOffset=0;
			}
		}
		// The pick never exceeds what remains, and with nothing left it is 0.
		if (mobRemaining < Math.abs(spawnOffset)) {
			spawnOffset = mobRemaining;
		}
		bonusRequested = false;
		
		System.out.println("Get Wrong ------1----:"+Math.abs(spawnOffset));
		if(screenState == 33){
			if(selectedIndex == getAnswerIndex(levelNumber)){
				// On a right answer, blinkTimer is what is left after this pick. For example, 100
				// - 30 revealed - 5 picked gives 65.
				blinkTimer = (answerStates.length - revealed) - Math.abs(spawnOffset);
			}else if(spawnOffset!=0){
				System.out.println(" in else block"+spawnOffset+"abs value is "+(Math.abs(spawnOffset) / 2));
				blinkTimer = randomRangeInclusive(1, Math.abs(spawnOffset)/2);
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
						if (animLength == hitIndex) {
							// The clip is left narrowed to this 20x24 cell, and the caller resets
							// it.
							screenGraphics.setClip(getMobX(i + 1, row), paletteC[i], 20,24);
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
		animLength = hitIndex;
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
					if(bonusUnlocked && bonusIndexes != null) {
						for(int j = 0; j < bonusIndexes.length; j++) {
							if(bonusIndexes[j] == i && answerStates[i] != 2) {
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
							screenGraphics.setClip(getMobX(i + 1, row), paletteC[i], 20,24);
							drawMobHit(row, i);
						}
					} else {
						drawMobNormal(row, i);
					}
					break;
				case 3: if(bonusUnlocked && bonusIndexes != null) {
						for(int j = 0; j < bonusIndexes.length; j++) {
							if(bonusIndexes[j] == i && answerStates[i] == 2) {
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
		screenGraphics.setClip(0, 0, 240, 320);
		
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
		for (int i = 0; i < levelCosts.length; i++) {
			
			activeCount += levelCosts[i];
			if (activeCount >= index + 1) {
				row = i;
				break;
			}
		}
		return row;
	}

	private void drawMobNormal(int row, int index) {

		
			// The body frame is base 20 here, 5 for hit, 10 for small and 15 for large, minus
			// levelRates[row], plus one. With levelRates 2 that gives 19, 4, 9 and 14.
			// mapData2[index] is drawn on top, shifted by 56 in the large form.
			mobSprite.drawFrame(screenGraphics, (20 - levelRates[row]) + 1, getMobX(index + 1, row), paletteC[index], 0, 0, 0);
			mobSprite.drawFrame(screenGraphics, mapData2[index], getMobX(index + 1, row), paletteC[index], 0, 0, 0);
			
			
	}
	private void drawMobHit(int row, int index) {
		mobSprite.drawFrame(screenGraphics, (5 - levelRates[row]) + 1, getMobX(index + 1, row), paletteC[index], 0, 0, 0);
		mobSprite.drawFrame(screenGraphics, mapData2[index], getMobX(index + 1, row), paletteC[index], 0, 0, 0);

	}
	private void drawMobSmall(int row, int index) {
		mobSprite.drawFrame(screenGraphics, (10 - levelRates[row]) + 1, getMobX(index + 1, row), paletteC[index], 0, 0, 0);
		
		mobSprite.drawFrame(screenGraphics, mapData2[index], getMobX(index + 1, row), paletteC[index], 0, 0, 0);
	}
	private void drawMobLarge(int row, int index) {
		

			mobSprite.drawFrame(screenGraphics, (15 - levelRates[row]) + 1, getMobX(index + 1, row), paletteC[index], 0, 0, 0);
			mobSprite.drawFrame(screenGraphics, 56 + mapData2[index], getMobX(index + 1, row), paletteC[index], 0, 0, 0);
			
	}
	private void drawMobBackground() {
		System.out.println("DRAW MOB BG");
	    System.out.println("DRAW MOB BG3");
	    clearScreen();
		scrollBackground();
		screenGraphics.setClip(0, 0, 240, 320);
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
		// animSpeed counts down and reloads menuStepSize once it drops below fadeLevel.
		if(animSpeed < fadeLevel) animSpeed = menuStepSize;
		screenGraphics.setClip(0,0, 240, 34);
		// Seven 4-pixel bands cover y 0 to 27 inside the 34-pixel clip.
		for(int i = 6; i >= 0; i--) {
			if(colorBand > i) {
				screenGraphics.setColor(bossColors[i][colorIndexB]);
			} else {
				screenGraphics.setColor(bossColors[i][colorIndexA]);
			}
			screenGraphics.fillRect(0, 0 + (i * 4), 240, 4);
		}
		// Runs once every five calls, as colorTick counts 0 to 4. colorBand steps 6, 4, 2, 0 and
		// then wraps, so a new colour takes 20 calls to spread from the bottom band to the top.
		// Bands above colorBand still show colorIndexB.
		if(colorTick++ > 3) {
			colorTick = 0;
			colorBand -= 2;
			if(colorBand < 0) {
				colorBand = 6;
				colorIndexB = colorIndexA;
				colorIndexA++;
				// colorIndexA cycles 0, 1, 2. On wrap, colorIndexB becomes 2, the colour just
				// shown. bossColors needs at least seven rows and three columns.
				if(colorIndexA > 2) {
					colorIndexB = 2;
					colorIndexA = 0;
				}
			}
		}
		mobSprite.drawFrame(screenGraphics, 24, 120, 0, 0, 0, 0);
		
		screenGraphics.setClip(0,0, 240, 320);
	}
	/**
	 * Only mobs still in state 0 become 2 and reduce currentMembers, so a repeated index counts
	 * once and currentMembers stays at 0 or above. lastPowerUp still grows by the full array
	 * length.
	 */
	private void markMobsHit(int [] mobs)
	{
		System.out.println("currentMembers : "+currentMembers);
		
		lastPowerUp += mobs.length;
		if (hintOn && (selectedIndex != getAnswerIndex(levelNumber))) {
			System.out.println("pollWrong[i] : -----");
			// Sized by blinkTimer, which pickMobCount sets on screenState 33.
			pollWrong = new int[blinkTimer];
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
				if(currentMembers>0)
				currentMembers--;
			}
		}
	}
	private int getMobX(int number, int index) {
		int mobX;
		// Gives the zero-based column within the row. With levelCosts[1] = 4, activeCount = 7 and
		// number = 5, the term is 4 - 2 - 1 = 1, so the mob sits one offsetTable[1][1] step from
		// the row start.
		mobX = offsetTable[index][0] + ((levelCosts[index] - (activeCount - number)-1) * offsetTable[index][1]);
		return mobX;
	}
	private int getMobY(int row) {
		return paletteC[row];
	}

	// Advances the result sequence when a confirm key is pressed
	private void advanceState() {
		
		// The first call only prepares the selection. Keys 6, 17 or 19 advance on later calls.
		if(!hintShown){
			if(!allRevealed)
			generateSelection();
			hintShown = true;
		} else if (hintShown && (keyTouched == 6 || keyTouched == 17 || keyTouched == 19) ) {
			switch(state) {
				case 2:
					state=4;
					startTime = System.currentTimeMillis();
					autoPlay2 = true;
					// Skipping the count shows all hits at once.
					hitCount=lastPowerUp;
						break;
				case 4:
					if(currentMembers == 0){
						resetRound2();
						bonusCount = 1000000;
						setState(47);
						bonusReady = false;
						gameStarted2 = true;
						gameOver = true;
						hintShown  = false;
						enemyTypeB=0;
						break;
					}
					// Waits until state 4 has drawn its full frame, which recounts
					// membersAnsweredWrong, so the bonus uses the fresh count. state++ keeps it
					// from being added twice.
					if(!autoPlay2){
						state++;
						autoPlay2 = true;
						comboActive = true;
						comboCount = 0;
						animLength = 0;
						activeY=240;
						bonusCount +=( membersAnsweredWrong*pointsPerMob);
					}
					break;
				case 5:
					if(activeY <= 120){
					// Level 4 and levels above 5 go on to state 6. The others return to screen
					// state 14.
					if((levelNumber>=4)&&(levelNumber!=5)){
						state++;
						autoPlay2 = true;
					}else {
						{
						comboActive = true;
						autoPlay2 = true;
						enemyTypeB = 0;
						hintShown  = false;
						allRevealed = false;
						resetRound2();
						setState(14);
						difficulty=10;
						messageId=78;
						allowTextRepaint=true;
						}
					}
						 
					}
					break;
				case 6:
					
					// Without a submitted answer, the hint panel is shown again instead of
					// advancing.
					if(!answerSubmitted){
						clearHint = false;
					}
					else{
						
						
						if(currentMembers == 0){
							resetRound2();
							bonusCount = 1000000;
							setState(47);
							bonusReady = false;
							gameStarted2 = true;
							gameOver = true;
							hintShown  = false;
							enemyTypeB=0;
							break;
						}
						else
						{
							
							
							
						comboActive = true;
						state=2;
						
						retryRound=true;
						setState(24);
						autoPlay2 = true;
						enemyTypeB=0;
						bannerX=1;
						hintShown  = false;
						allRevealed = false;
						resetRound2();
						enemyTypeC=2;
						playSoundEffect(16, 1);
					}
						
					}
					
			}
		}
		allowTextRepaint = true;
		
	}
 }
