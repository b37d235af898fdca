/*
 * Opens the exit question from menu item 9, declines it and checks that the menu returns, then
 * opens it again and accepts; the harness then has up to 5 s to see the MIDlet end.
 */
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Exit (42): the right soft key goes back to the menu; the left soft key ends the MIDlet. */
public class ExitTest {
    @After
    public void tearDown() {
        MidletHarness.stop();
    }

    @Test
    public void noGoesBackYesEndsTheMidlet() {
        MidletHarness.start();
        Jobs.toMenu(false);
        Jobs.choose(9);
        StartTest.awaitScreen(42, 2000);
        Jobs.key(-7);
        StartTest.awaitScreen(9, 2000);
        Jobs.choose(9);
        StartTest.awaitScreen(42, 2000);
        MidletHarness.press(-6);
        MidletHarness.waitUntil("the MIDlet to end", 5000, MidletHarness::isDestroyed);
        assertTrue(MidletHarness.isDestroyed());
    }
}
