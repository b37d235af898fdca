/*
 * Starts the MIDlet and follows it through the sound question (6) and the title (8) to the main
 * menu (9), then checks that sound is on and the menu's item order. screen and awaitScreen are
 * shared by every test: they read GameCanvas.screenState through the harness and poll it until it
 * matches.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/** Start: splash, loaders, logo, start-up texts, the sound question, the title screen, the main menu. */
public class StartTest {
    @After
    public void tearDown() {
        MidletHarness.stop();
    }

    static int screen() {
        return (Integer) MidletHarness.get("GameCanvas", "screenState");
    }

    static void awaitScreen(int screen, long timeoutMillis) {
        // The message's "now" part is built once, before waiting starts, so a timeout shows the
        // screen as it was when the wait began.
        MidletHarness.waitUntil("screen " + screen + " (now " + screen() + ")", timeoutMillis, () -> screen() == screen);
    }

    @Test
    public void soundQuestionThenTitleThenMainMenu() {
        MidletHarness.start();
        assertEquals("1.0.0", MidletHarness.midlet().getAppProperty("MIDlet-Version"));
        awaitScreen(6, 30000);
        Jobs.pressWhileOn(6, -6, 5000); // left soft key: sound on
        awaitScreen(8, 10000);
        Jobs.pressWhileOn(8, 53, 5000); // any key on the title screen
        awaitScreen(9, 5000);
        assertEquals(true, MidletHarness.get("GameCanvas", "soundEnabled"));
        // play, help, more games, sound, about, exit: no scores yet, so no high-score item
        assertArrayEquals(new int[] {2, 3, 5, 4, 8, 9}, (int[]) MidletHarness.get("GameCanvas", "menuItems"));
    }
}
