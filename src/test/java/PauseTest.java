/*
 * Checks the pause menu in two ways. The first test pauses on the host's talk, on the pay table
 * and on a running question, and checks that resume restores the screen, the sub-state, the sound
 * and the timer; it then pauses by hiding and showing the canvas. The second test goes through
 * every item of the pause list: the help pages, the sound toggle, the main menu and exit, each of
 * the last two with its confirmation. It uses removeAnOption to show that a new game starts with
 * help state of its own.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Test;

/** Pause menu (48): opened by the right soft key or by coming back after a hide; resume, help, sound, menu, exit. */
public class PauseTest {
    @After
    public void tearDown() {
        MidletHarness.stop();
    }

    @Test
    public void resumeRestoresScreenSubStateTimerAndSound() {
        MidletHarness.start();
        Jobs.toMenu(true);
        Jobs.toGame();
        resumeRedrawsWhatTheMenuCovered(); // the host's talk
        // Select is pressed until screen 19 shows, the pay table that follows the host and the
        // crowd; this loop has no timeout of its own.
        while (StartTest.screen() != 19) {
            Jobs.key(-5);
        }
        // The pixel snapshot needs a still frame, so the test waits until the pay table has drawn
        // its last frame, which is draw state 1 together with state 3.
        MidletHarness.waitUntil("the pay table's last frame", 15000, () -> Jobs.getInt("payTableDrawState") == 1 && Jobs.getInt("state") == 3);
        resumeRedrawsWhatTheMenuCovered(); // the pay table
        Jobs.toQuestion();
        // The sound and the time left are read before pausing, so that the resume checks below can
        // compare against them.
        int sound = Jobs.getInt("playingSound");
        long left = (Long) Jobs.get("secondsLeft");
        Jobs.key(-7);
        StartTest.awaitScreen(48, 2000);
        // While the pause menu is up, its list is in state 0 and no sound plays, which shows as
        // playingSound -1.
        assertEquals(0, Jobs.getInt("state"));
        assertEquals(-1, Jobs.getInt("playingSound"));
        // The pause lasts three seconds, but the check after resume allows only one second less,
        // so the question timer must not run while the menu is open.
        Jobs.pause(3000);
        Jobs.pick(0); // resume
        assertEquals(21, StartTest.screen());
        assertEquals(1, Jobs.getInt("state"));
        assertEquals(sound, Jobs.getInt("playingSound"));
        assertTrue("time left " + Jobs.get("secondsLeft"), (Long) Jobs.get("secondsLeft") >= left - 1);

        Display display = Display.getDisplay(MidletHarness.midlet());
        Displayable canvas = display.getCurrent();
        // A Form made current hides the canvas. Making the canvas current again shows it, and the
        // game must then come back on the pause menu, not on the question.
        display.setCurrent(new Form("a call")); // hideNotify
        Jobs.pause(3000);
        display.setCurrent(canvas); // showNotify: the pause menu over the game
        StartTest.awaitScreen(48, 2000);
        Jobs.pick(0);
        assertEquals(21, StartTest.screen());
        assertEquals(1, Jobs.getInt("state"));
        // The slack is now two seconds, one for each pause, still counted from the time left read
        // before the first pause.
        assertTrue("time left " + Jobs.get("secondsLeft"), (Long) Jobs.get("secondsLeft") >= left - 2);
    }

    /** Pauses and resumes with F2 and fire once the screen has settled: what the pause menu's box covered is drawn again. */
    private static void resumeRedrawsWhatTheMenuCovered() {
        // The wait lets the animation settle, so that any pixel differences come only from the
        // menu box not being redrawn.
        Jobs.pause(2500);
        int screen = StartTest.screen();
        // Captures the 194 by 194 area at (23, 63), the area over which the pause box is checked.
        int[] before = MidletHarness.pixels(23, 63, 194, 194);
        Jobs.key(-7);
        StartTest.awaitScreen(48, 2000);
        Jobs.key(-5); // the menu opens on RESUME
        Jobs.pause(500);
        assertEquals(screen, StartTest.screen());
        int[] after = MidletHarness.pixels(23, 63, 194, 194);
        int changed = 0;
        for (int i = 0; i < before.length; i++) {
            changed += before[i] == after[i] ? 0 : 1;
        }
        // Under one percent may differ: 194 * 194 = 37636 pixels, and 37636 / 100 = 376, so at
        // most 375 changed pixels pass.
        assertTrue("screen " + StartTest.screen() + ": " + changed + " pixels not redrawn", changed < before.length / 100);
    }

    /** The first help on the question: two crowd members show an option and one wrong option goes. Returns the members picked. */
    private static Object removeAnOption() {
        // Opens the help list and selects its first entry, then waits for screen 32. The caller
        // compares the returned peekMembers object with != by identity, so that check passes only
        // if a new game holds a different object.
        PlayTest.openHelps();
        Jobs.pressWhileOn(31, -5, 5000);
        StartTest.awaitScreen(32, 5000);
        Jobs.pause(500);
        return Jobs.get("peekMembers");
    }

    @Test
    public void helpPagesSoundMainMenuAndExit() throws Exception {
        MidletHarness.start();
        Jobs.toMenu(false);
        Jobs.toGame();
        Jobs.toQuestion();
        Object removal = removeAnOption(); // the game is left while the option shows as removed
        Jobs.key(-7);
        StartTest.awaitScreen(48, 2000);
        // Help first shows the controls, in state 1. The left soft key moves to how to play, in
        // state 2, and -4 turns to page 2 of it.
        Jobs.pick(1); // help: the controls
        assertEquals(1, Jobs.getInt("state"));
        Jobs.key(-6); // how to play
        assertEquals(2, Jobs.getInt("state"));
        Jobs.key(-4); // next page
        assertEquals(2, Jobs.canvasField("howToPlayPage"));
        Jobs.key(-7); // back to the list
        assertEquals(0, Jobs.getInt("state"));
        // On the sound item, select flips soundEnabled from true to false.
        Jobs.pick(2); // sound
        assertEquals(true, Jobs.get("soundEnabled"));
        Jobs.key(-5);
        assertEquals(false, Jobs.get("soundEnabled"));
        // Main menu asks for confirmation first, in state 3. The left soft key confirms, and the
        // main menu, screen 9, must show within 2 s.
        Jobs.pick(3); // main menu: asks first
        assertEquals(3, Jobs.getInt("state"));
        Jobs.key(-6);
        StartTest.awaitScreen(9, 2000);
        Jobs.toDifficulty();
        assertEquals(1, Jobs.getInt("difficultyCursor")); // the difficulty list opens on NORMAL
        Jobs.pressWhileOn(12, -5, 5000);
        StartTest.awaitScreen(14, 20000);
        Jobs.toQuestion();
        assertTrue("the new game removes an option of its own", removeAnOption() != removal);
        Jobs.key(-7);
        // Exit also asks first, in state 4. -7 declines and returns the list to state 0; the
        // second exit is confirmed with the left soft key pressed through the harness.
        Jobs.pick(4); // exit: asks first
        assertEquals(4, Jobs.getInt("state"));
        Jobs.key(-7);
        assertEquals(0, Jobs.getInt("state"));
        Jobs.pick(4);
        MidletHarness.press(-6);
        // The test passes only if the MIDlet is destroyed within 5 s of confirming.
        MidletHarness.waitUntil("the MIDlet to end", 5000, MidletHarness::isDestroyed);
    }
}
