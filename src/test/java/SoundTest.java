/*
 * Toggles sound twice from the main menu and reads playingSound each time. It must be -1 while
 * sound is off, 9 right after sound is switched back on, and 14 once help is opened.
 */
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/** Sound: the menu item toggles soundEnabled; with sound on, screens start their MMAPI players. */
public class SoundTest {
    @After
    public void tearDown() {
        MidletHarness.stop();
    }

    @Test
    public void menuItemTogglesAndScreensPlayWhenOn() {
        MidletHarness.start();
        Jobs.toMenu(true);
        assertEquals(true, Jobs.get("soundEnabled"));
        Jobs.choose(4);
        assertEquals(false, Jobs.get("soundEnabled"));
        Jobs.choose(3); // help plays sound 14, unless sound is off
        assertEquals(-1, Jobs.getInt("playingSound"));
        // -7 leaves help for the main menu before the sound item is chosen again.
        Jobs.key(-7);
        Jobs.choose(4);
        assertEquals(true, Jobs.get("soundEnabled"));
        assertEquals(9, Jobs.getInt("playingSound"));
        Jobs.choose(3);
        assertEquals(14, Jobs.getInt("playingSound"));
        StartTest.awaitScreen(43, 2000); // the game went on, whether the machine has audio or not
    }
}
