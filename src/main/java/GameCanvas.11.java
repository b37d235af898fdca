import java.io.ByteArrayInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends Canvas implements Runnable, PlayerListener {
    public static  long startTime = 0L;
    public static  int state;
    public static  int phase;
    public static  boolean needsRepaint;
    public static  int score;
    private static  Sprite fontSmall;
    private static  Sprite bannerSprite;
    private Image backBuffer =  null;
    static  boolean paused3;
    static  boolean muted;
    static  boolean hasBonus;
    private static  Sprite  cachedScreen;
    private static  Sprite  digitFont;
    private static  Sprite  highlightStyle;
    private static  Sprite  bgPanel;
    private static  Sprite  smallFont;
    private static  Sprite  helpSprite;
    private static  Sprite  coinSprite;
    private static  Sprite  bodyFont;
    private static  Sprite  banner;
    private static  Sprite  arrowSprite;
    private static  Sprite  cursorSprite;
    private static  Sprite  bgSprite;
    private static  Sprite  panelSprite;
    private static  Sprite  backgroundSprite;
    private static  Sprite  mobSprite;
    private static  Sprite  footerFont;
    private static  Sprite  barSprite;
    static  boolean soundEnabled;
    public Image logoImage = null;
    public static  Image footerImage;
    public static  Image gameImage;
    private Image answerImageA = null;
    private Image  answerImageB =  null;
    private Image  answerImageC =  null;
    public Image  backgroundImage =  null;
    private Image  coinImage = null;
    private Image  bannerImage = null;
    private static  int[] answerStates;
    private static  int[] mapData2;
    private static final int[] levelCosts;
    private static  int cursorX2;
    private static  int cursorY;
    private static  int menuLeftOffset;
    private static  int menuRightOffset;
    private static  int cursorRow;
    private static  int cursorColumn;
    private static  int cursorLimit;
    private static  int buttonIndexA;
    private static  int buttonIndexB;
    private static  int buttonIndexC;
    private final int[][]  answerValues = {
        {
            78, 71, 76, 79, 70
        }, {
        59, 52, 49, 50, 56
    }, {
    25, 41, 40, 29, 34
}
};
    private final int[][]  answerImageA_index =  {
    {
        163, 165, 157, 159, 161
    }, {
        153, 155, 147, 149, 151
    }, {
        137, 139, 141, 143, 145
    }};
    private static  int pendingD;
    private static  int inputState;
    private static  int frameCounter2;
    private static  int pointsPerMob;
    private static  int bonusCount;
    private static  int reelPosition;
    private static  int levelIndex;
    private static  int dialogState;
    private static  int hintCount;
    private static  boolean[] answered;
    private static  boolean[] buttonHeld;
    private static  int easyQuestionStart;
    private static  int mediumQuestionStart;
    private static  int hardQuestionStart;
    private static  String[] labelsEnglish;
    private static  String[] labelsAlt;
    private static  String[] labelsHelp;
    private static  String[] labelsScore;
    private static  String[] labelsMenu;
    private static  String[] labelsStatus;
    public static  int[] scoreValues;
    public static  int[] keyTable;
    public static  String[] messages;
    public static  int lineSpacing;
    public static  boolean wasHidden;
    public static  boolean inputPending;
    public static  Graphics screenGraphics;
    public static  boolean keyLocked;
    public static  boolean nameEntered;
    static  byte[][] libraryData;
    static  String menuLabels[];
    static  String menuHints[];
    private static  int animPhase2;
    static  boolean gameStarted2;
    public static  int keyCode;
    public static  int keyRepeatDelay;
    protected static  Random random;
    private static  int animStep;
    private static  int animCounter;
    private static  int selectedIndex;
    private static  byte[]currentPermutation;
    private static  boolean introDone;
    private static  boolean actionDone;
    private static  boolean firstRun;
    private static  boolean paused2;
    private static  int blinkTimer;
    private static  boolean autoPlay;
    private static  boolean bossActive;
    private static  boolean itemActive;
    public static  boolean awaitingInput;
    private static  boolean hintOn;
    private static  int[][]grid;
    private static  int[] gridOrder;
    private static  int  frameTable[][];
    private static  int creditEnd;
    private static  int cellValues[];
    private static  int creditIndex;
    public static  int messageId;
    public static  boolean gameOver;
    public static  int difficulty;
    private static  int menuTop;
    private static  boolean hudVisible;
    private static  int hudBonus;
    private static  boolean bonusReady;
    private static  int cameraY;
    private static  int cameraTarget;
    private static  int cameraSpeed;
    private static  int cameraShake;
    private static  int cameraZoom;
    private static  long cameraTime;
    private static  Sprite cameraTarget2;
    private static  boolean cameraLocked;
    private static  boolean animDone2;
    static  int lastSound;
    public static  final int  mapIndex[];
    static  byte[][] mapData;
    static  Player musicPlayer;
    static  int playingSound;

    
    /**
     * Decodes with the platform default character encoding.
     */
    static final String bytesToString(byte [] in, int offset, int len) {

        return new String(in, offset, len);
    }
    public  final void drawCenteredMessage() {

        String msg = expandString(150);
        // Centres on the 240-pixel width; text 100 px wide starts at x 70.
        int x = 120 - (coinSprite.measure(msg) >> 1);
        // For example, keyRepeatDelay 10 puts the text at y 290.
        int y = 320 - 3 * keyRepeatDelay;

        coinSprite.drawText(screenGraphics, msg, x, y);
    }

    public final void showTextScreen(int idx) {
        drawCenteredLines(bodyFont.wrap(expandString(idx), 240), 6, lineSpacing, bodyFont, false);
        drawBottomLabels(130, 129);
    }


    // Advances the current animation by its frame delays and draws it; a new animation restarts from frame 0.
    public  final void drawAnimation( Graphics g, Sprite spr, int id, int aniMode, int x, int
                                    y, int anchor, int transform, int options, boolean isLoop) {
        // The cached state is keyed on id and aniMode only. A different sprite passed with the
        // same pair keeps the previous frame index and timer.
        if ((cameraTarget != aniMode) || (cameraY != id)) {
            cameraTarget2 = spr;
            cameraY = id;
            cameraTarget = aniMode;
            cameraSpeed = cameraTarget2.frameCount(id);
            cameraShake = 0;
            cameraZoom = cameraTarget2.frameDelay(id, cameraShake);
            cameraLocked = isLoop;
            cameraTime = System.currentTimeMillis();
            animDone2 = false;
        }

        if (animDone2 == false) {
            // At most one frame advances per call, however much time has passed.
            if ((System.currentTimeMillis() - cameraTime) >
                cameraZoom) {
                cameraShake++;

                // With 4 frames, a looping animation shows frames 0, 1 and 2 and then wraps. A
                // non-looping one stops at index 3, draws it on this call, and draws nothing on
                // later calls until another id or mode is requested.
                if (cameraShake >= (cameraSpeed - 1)) {
                    if (cameraLocked == true) {
                        cameraShake = 0;
                    } else {
                        animDone2 = true;
                    }
                }

                if (animDone2 == false) {
                    cameraZoom = cameraTarget2.frameDelay(id,
                                                          cameraShake);
                    cameraTime = System.currentTimeMillis();
                }
            }

            cameraTarget2.drawFrame(g, id, cameraShake, x, y, anchor, transform,
                             options);
        }
    }

    static final void loadSoundData() {
        byte[][] tempSound = new byte[17][];
        loadLibrary("/sound");
        try {
            // Copying stops at the first slot whose mapIndex is -1, and later slots stay null.
            for (int i = 0; (i < 17) && (mapIndex[i] != -1); i++) {
                // Only array references are copied, so the data stays reachable through mapData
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
        if (isInGameState() && (inputPending == true)) {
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
        mapData = sounds;
    }

    public static final boolean loadPlayer(int index) {
        try {
        if (index < 0 || mapData[index] == null || mapIndex[index] == -1) {
            return false;
        }

            ByteArrayInputStream bis = new ByteArrayInputStream(mapData[index]);

            // mapIndex 0 marks MIDI data and 1 marks WAV. Any other value leaves musicPlayer
            // unset.
            switch (mapIndex[index]) {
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
        if (!soundEnabled || id < 0 || id > mapIndex.length) {
            return;
        }
        try {
            if (mapIndex[id] == -1 || id < 0) {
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
                    // keyLocked delays just the next start by 500 ms, blocking the caller, and is
                    // then cleared.
                    if (keyLocked) try {
                        Thread.sleep(500);
                        keyLocked = false;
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
            if (playingSound < 0 || playingSound > mapIndex.length) {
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
        if (musicPlayer == null || playingSound < 0 || playingSound > mapIndex.length) {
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
                paused3 = true;
            } else if (lastSound == 16) {
                muted = true;
            } else if (lastSound == 11) {
                hasBonus = true;
            }
        }
    }

    // Each call performs one loading step and advances the progress bar.
    public final void paintLoading(Graphics g) {
        fillWhite(g);
        cachedScreen.draw(g, 8, 120, 160, 0, 0, 0);
        // The bar is drawn before this call's step, so it shows the percentage set by the previous
        // step.
        g.setColor(0x00000000);
        g.drawRect(59, 299, 118, 2);
        g.setColor(0xFFFF0000);
        g.fillRect(60, 300, (animPhase2 * 120) / 100, 1);

        // score doubles as the step counter and is incremented before the case runs. Steps 0 and 1
        // therefore only draw, and each call performs at most one step.
        switch ((score++)) {
            case 2:

                animPhase2 = 5;
                // The "/fn" library stays loaded from this step through step 17, so every font
                // created in between reads from it.
                loadLibrary("/fn");
                break;

            case 3:
                animPhase2 = 10;
                break;

            case 4:

                animPhase2 = 15;
                {
                    String CmnTxt0 =
                            "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890\u00A3'+!@#$%&/()-=;:<>abcdefghijklmnopqrstuvwxyz\u00C0\u00C1\u00C2\u00C3\u00C4\u00C8\u00C9\u00CA\u00C6\u00CB\u00CC\u00CD\u00CE\u00CF\u00CF\u00D2\u00D3\u00D4\u00D5\u00D6\u00D9\u00DA\u00DB\u00DC\u00DC\u00C7\u00E7\u00E0\u00E1\u00E2\u00E3\u00E4\u00E8\u00E9\u00EA\u00EB\u00EB\u00EC\u00ED\u00EE\u00EF\u00EF\u00F2\u00F3\u00F4\u00F5\u00F6\u00F9\u00FA\u00FB\u00FC\u00FC,.~\u00A9?_\"\u00AB\u00BB*";
                    coinSprite =
                            createSpriteFlagged(2, 0, CmnTxt0, true);
                }

                break;

            case 5:
                animPhase2 = 20;
                break;

            case 6:

                animPhase2 = 25;
                break;

            case 7:

                animPhase2 = 30;
                break;

            case 8:
                animPhase2 = 35;
                break;

            case 9:

                animPhase2 = 40;
                break;

            case 10:

                animPhase2 = 45;
                break;

            case 11:

                animPhase2 = 50;
                break;

            case 12:
                animPhase2 = 60;
                {
                    String CmnTxt0 =
                            "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890\u00A3|$/()-=;:?,";
                    digitFont =
                            createSpriteFlagged(3, 0, CmnTxt0, false);
                }

                break;

            case 13:

                animPhase2 = 65;
                {
                    String CmnTxt0 =
                            "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890\u00A3|$/()-=;:?,";
                    highlightStyle =
                            createSpriteFlagged(4, 0, CmnTxt0, true);
                }

                break;

            case 14:
                animPhase2 = 70;
                {
                    String CmnTxt0 =
                            "ABCDEFGHIJKLMNOPQRSTUVWXYZ'!,.?&:/,0123456789\u00A9@_*#-$%+;+\u00C0\u00C1\u00C2\u00C3\u00C4\u00C8\u00C9\u00CA\u00C6\u00CB\u00CC\u00CD\u00CE\u00CF\u00CF\u00C7\u00E7\u00D2\u00D3\u00D4\u00D5\u00D6\u00D9\u00DA\u00DB\u00DC\u00DC\u00A3<>\"\u00AB\u00BB";
                    bgPanel =
                            createSpriteFlagged(5, 0, CmnTxt0, true);
                }

                break;

            case 15:
                animPhase2 = 75;
                {
                    String CmnTxt0 =
                            "ABCDEFGHIJKLMNOPQRSTUVWXYZ'!,.?&:/,0123456789\u00A9@_*#-$%+;+\u00C0\u00C1\u00C2\u00C3\u00C4\u00C8\u00C9\u00CA\u00C6\u00CB\u00CC\u00CD\u00CE\u00CF\u00CF\u00C7\u00E7\u00D2\u00D3\u00D4\u00D5\u00D6\u00D9\u00DA\u00DB\u00DC\u00DC\u00A3<>\"\u00AB\u00BB";
                    smallFont =
                            createSpriteFlagged(6, 0, CmnTxt0, true);
                }

                break;

            case 16:
                animPhase2 = 80;
                {
                    String CmnTxt0 =
                            "ABCDEFGHIJKLMNOPQRSTUVWXYZ'!,.?&:/,0123456789\u00A9@_*#-$%+;+\u00C0\u00C1\u00C2\u00C3\u00C4\u00C8\u00C9\u00CA\u00C6\u00CB\u00CC\u00CD\u00CE\u00CF\u00CF\u00C7\u00E7\u00D2\u00D3\u00D4\u00D5\u00D6\u00D9\u00DA\u00DB\u00DC\u00DC\u00A3<>\"\u00AB\u00BB";
                    helpSprite =
                            createSpriteFlagged(8, 0, CmnTxt0, true);
                }

                break;

            case 17:
                
                animPhase2 = 85;
                {
                    String CmnTxt0 =
                            "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890\u00A3'+!@#$%&/()-=;:<>abcdefghijklmnopqrstuvwxyz\u00C0\u00C1\u00C2\u00C3\u00C4\u00C8\u00C9\u00CA\u00C6\u00CB\u00CC\u00CD\u00CE\u00CF\u00CF\u00D2\u00D3\u00D4\u00D5\u00D6\u00D9\u00DA\u00DB\u00DC\u00DC\u00C7\u00E7\u00E0\u00E1\u00E2\u00E3\u00E4\u00E8\u00E9\u00EA\u00EB\u00EB\u00EC\u00ED\u00EE\u00EF\u00EF\u00F2\u00F3\u00F4\u00F5\u00F6\u00F9\u00FA\u00FB\u00FC\u00FC,.~\u00A9?_\"\u00AB\u00BB*";
                    bodyFont =createSpriteFlagged(7, 0, CmnTxt0, true);
                }

                // bodyFont must be the last font created before the library is unloaded.
                unloadLibrary();
                break;

            case 18:

                animPhase2 = 90;
                Vector vres = new Vector();

                menuLabels = readStringTable("/"+"strings0.str");
                // The string table must hold at least 190 entries, since indexes 1 to 189 are
                // read.
                for (int strIdx = 1; strIdx < 190; strIdx++) {
                    vres.addElement(menuLabels[strIdx]);
                }

               
                break;

            case 19:

                animPhase2 = 98;
                {
                    logoImage = loadImage("/endemolLogo.png");
                    backgroundImage = loadImage("/new.png");
                }

                break;

             case 20:
                animPhase2 = 0;
                // Resetting score to 0 restarts the step counter for the next loader.
                setState(2);
                score = 0;
                startTime = System.currentTimeMillis();
                break;

        } //End of switch
        needsRepaint = true;
    }

    private void paintIntro(Graphics g) {
        needsRepaint = true;

        try {
            fillBlack(g);

            // The exception handler wraps the whole switch and score has already advanced, so a
            // failing step is skipped, not retried.
            switch ((score++)) {
                case 2:

                    animPhase2 = 10;
                    break;

                case 3:
                    
                    animPhase2 = 20;
                    loadSoundData();
                    break;

                case 4:
                    
                    animPhase2 = 40;
                    backBuffer = loadImage("/splash.png");

                    if (footerImage == null) {
                        footerImage = loadImage("/Igm.png");
                    }

                    break;

                case 5:
                    
                    animPhase2 = 70;
                    loadLibrary("/menu"); //Menu Selection cursor

                    cursorSprite =
                            createSprite(0, 0, null);


                    unloadLibrary();
                    break;

                case 6:
                    
                    animPhase2 = 80;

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
                   
                    animPhase2 = 98;
                    bannerImage = loadImage("/helpScreenSeperator.png");
                    break;

                case 8:
                    animPhase2 = 99;
                    keyCode = -1;

                    setState(8);

                    playSoundEffect(3, 1);
                    long k = System.currentTimeMillis();
                    break;
            } //End of switch(score)
        } catch (Exception ex) {
        }

        paintProgressBar(g);
        paintBottomText(g);
    }

    public static final void paintBottomText(Graphics g) {
        // The clip is reset to the full 240x320 screen so a clip left by earlier drawing does not
        // cut the text.
        g.setClip(0, 0, 240, 320);
        String text = expandString(106);
        coinSprite.drawTextBox(g, text, 0, 294, 240, 2, 6, 33);
    }

    public final void paintProgressBar(Graphics g) {

        g.setColor(0xFF000000);
        g.setClip(0, 0, 240, 320);
        bgSprite.draw(g, 0, 120, 160, 0, 0, 0);
        drawCentered(g, "" + animPhase2, 103, 166, 32, 32, 15, digitFont);
        bgSprite.draw(g, 2, 120, 300, 0, 0, 0);
        g.setColor(0xFFFF0000);
        // The bar is animPhase2 * 120 / 100 pixels with integer division, so 50 gives 60 and 99
        // gives 118.
        g.fillRect(60, 300, (animPhase2 * 120) / 100, 1);
    }

    private void paintSetup(Graphics g) {
        needsRepaint = true;

        try {
            fillBlack(g);

            switch ((score++)) {
                case 2:

                    animPhase2 = 5;
                  break;

                case 3:

                    animPhase2 = 15;

                    if (fontSmall == null) {
                        loadLibrary("/d");

                        fontSmall = createSprite(0, 0, null);
                        bannerSprite = createSprite(1, 0, null);


                        unloadLibrary();
                    }

                    break;

                case 4:

                    animPhase2 = 25;

                    if (banner == null) {
                        loadLibrary("/host");

                        banner = createSprite(0, 0, null);


                        unloadLibrary();
                    }

                    break;

                case 5:

                    animPhase2 = 40;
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

                    animPhase2 = 50;

                    if (panelSprite == null) {
                        loadLibrary("/qst");

                        panelSprite = createSprite(0, 0, null);

                        arrowSprite = createSprite(2, 0, null);
                        unloadLibrary();
                    }

                    break;

                case 7:

                    animPhase2 = 60;

                    if (backgroundSprite == null) {
                        loadLibrary("/help");

                        backgroundSprite = createSprite(0, 0, null);

                        footerFont = createSprite(1, 0, null);
                        unloadLibrary();
                    }

                    clearMobStates();

                    // menuHints is read right after each loadStrings call and then cleared. Each
                    // labels array therefore takes only what is present after its own group loads,
                    // so this order must hold.
                    labelsEnglish =
                            this.loadStrings("/"+"Questions_Easy0.str",
                                             easyQuestionStart, 243, 1);
                    labelsAlt = menuHints;
                    menuHints = null;

                    break;

                case 8:

                    animPhase2 = 70;
                    labelsHelp = this.loadStrings("/"+"Questions_Medium0.str",
                                                  mediumQuestionStart, 244, 2);
                    labelsScore = menuHints;
                    menuHints = null;
                    break;

                case 9:

                    animPhase2 = 80;
                    labelsMenu =
                            this.loadStrings("/"+"Questions_Hard0.str", hardQuestionStart,
                                             250, 3);
                    labelsStatus = menuHints;
                    menuHints = null;
                    // saveFlags runs only after all three question groups are loaded.
                    saveFlags();
                    break;

                case 10:

                    animPhase2 = 80;

                    if (coinImage == null) {
                        coinImage = loadImage("/BG.png");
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

                    animPhase2 = 90;
                    // cellValues is cleared before initGameState so it does not carry into the new
                    // game.
                    cellValues = null;
                    initGameState();
                    long k = System.currentTimeMillis();
                    break;

                case 12:
                    
                    animPhase2 = 95;
                    state = 0;
                    keyCode = -1;
                    startTime = System.currentTimeMillis();

                    // hudVisible selects difficulty 0 with message 32; otherwise difficulty 1 with
                    // message 35.
                    if (hudVisible) {
                        difficulty = 0;
                        messageId = 32;
                    } else {
                        messageId = 35;
                        difficulty = 1;
                    }

                    setState(14);

                    gameOver = true;
                    gameStarted2 = true;
                    animPhase2 = 99;
                    // Sound 11 plays once; playerUpdate sets hasBonus when its end is reported.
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
        // Clearing mapData2 makes initTable build a fresh table for this game.
        mapData2 = null;
        initTable();
        pointsPerMob = 100;
        bonusCount = 0;
        reelPosition = 0;
        levelIndex = 1;
        dialogState = 100;
        hintCount = 0;
        blinkTimer = 0;
        hudBonus = 0;
        introDone = false;
        actionDone = false;
        // 0xFFFFFFFF is -1 as an int.
        selectedIndex = 0xFFFFFFFF;
        autoPlay = true;
        animStep = 0;
        nameEntered = false;
        bonusReady = false;
        hintOn = false;
        bossActive = false;
        paused2 = false;
        firstRun = false;
        awaitingInput = false;

        // scoreValues and keyTable are allocated only once, so a restart keeps their contents.
        // scoreValues starts with the same constant in all 1360 entries.
        if (scoreValues == null) {
            scoreValues = new int[1360];

            for (int i = 0; i < 1360; i++) {
                scoreValues[i] = 2023824155;
            }
        }

        if (keyTable == null) {
            keyTable = new int[2500];
        }

        restart();
    }

    // Fills the 100 question slots with random values from the range of their level group.
    private void initTable() {
        if ((mapData2 == null) && (mapData2 == null)) {
            // 0x64 is 100 slots, so answerStates.length must not exceed 100.
            mapData2 = new int[0x64];

            for (int i = 0; i < answerStates.length; i++) {
                // Slots up to levelCosts[0]+levelCosts[1]-1 use cursorRow..cursorColumn. Slots up
                // to the sum of the first five costs minus 1 use menuLeftOffset..menuRightOffset,
                // and the rest use cursorX2..cursorY. For example, costs starting 5, 5, 10, 10, 10
                // put slots 0-9 in the first range and 10-39 in the second.
                if (i <= (levelCosts[0] + levelCosts[1]) - 1) {
                    mapData2[i] = randomRangeInclusive(cursorRow, cursorColumn);
                } else if (i <= (((levelCosts[0] + levelCosts[1]) + levelCosts[2]) + levelCosts[3] +
                                 levelCosts[4]) - 1) {
                    mapData2[i] =
                            randomRangeInclusive(menuLeftOffset, menuRightOffset);
                } else {
                    mapData2[i] = randomRangeInclusive(cursorX2, cursorY);
                }
            }
        }

        // Question slots are written over these values on every call, even when mapData2 already
        // existed.
        initQuestionTable();
    }

    private void initQuestionTable() {
            grid = new int[3][5];
            frameTable = new int[3][5];

            int nIndex = 0;
     
            // One button index is drawn per row, from 0-4, 5-9 and 10-14. It is compared with
            // buttonIndexA, B and C below to choose fixed columns.
            gridOrder[0] = randomRangeInclusive(0, 4);
            gridOrder[1] = randomRangeInclusive(5, 9);
            gridOrder[2] = randomRangeInclusive(10, 14);

            // Each row's start must not exceed the total of levelCosts, so the group search below
            // stops inside the table.
            for (int i = 0; i < grid.length; i++) {
                int firstValue = 0;

                if (i == 0) {
                    // Each row's first slot comes from its own range, ending at 14, 56 and 85 for
                    // rows 0, 1 and 2.
                    grid[i][0] = randomRangeInclusive(pendingD,
                            14);
                } else if (i == 1) {
                    grid[i][0] = randomRangeInclusive(inputState,
                            56);
                } else {
                    grid[i][0] = randomRangeInclusive(frameCounter2,
                            85);
                }

                int c = 0;

                // Find the level group holding the first slot and keep all five slots inside it.
                for (; c < levelCosts.length; c++) {
                    firstValue += levelCosts[c];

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
                        grid[i][p] = grid[i][0] + levelCosts[c];
                    } else {
                        grid[i][p] = (grid[i][p - 1] + 1);
                    }
                }

                for (int k = 0; k < grid[i].length; k++) {
                    // C is tested before A and B, so if two button indexes are equal the first
                    // matching test decides the column. A uses column 0, B and C use column 1, and
                    // any other row draws a column from 2 to 4 separately for each slot.
                    if (gridOrder[i] == buttonIndexC) {
                        frameTable[i][k] = answerImageA_index[i][1];
                        // Every grid value is an index into mapData2, so it must stay below the
                        // table's 100 entries.
                        mapData2[grid[i][k]] = answerValues[i][1];
                        continue;
                    }

                    if (gridOrder[i] == buttonIndexA) {
                        frameTable[i][k] = answerImageA_index[i][0];
                        mapData2[grid[i][k]] = answerValues[i][0];
                        continue;
                    }

                    if (gridOrder[i] == buttonIndexB) {
                        frameTable[i][k] = answerImageA_index[i][1];
                        mapData2[grid[i][k]] = answerValues[i][1];
                        continue;
                    }

                    int random = randomRangeInclusive(2, 4);
                    frameTable[i][k] = answerImageA_index[i][random];
                    mapData2[grid[i][k]] =
                            answerValues[i][random];
                }

            }
    }
}
