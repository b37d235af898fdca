/*
 * Drives the running MIDlet through the harness from the main menu to the about screen, then
 * checks the credits by reading canvas fields by reflection and by scanning the emulated screen's
 * pixels.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/** About (45): the credits text with the MIDlet-Version, the credits on the left soft key, back to the menu. */
public class AboutTest {
    @After
    public void tearDown() {
        MidletHarness.stop();
    }

    @Test
    public void creditsTextShowsVersionThenBack() throws Exception {
        MidletHarness.start();
        Jobs.toMenu(false);
        Jobs.choose(8);
        StartTest.awaitScreen(45, 2000);
        String version = MidletHarness.midlet().getAppProperty("MIDlet-Version");
        String[] lines = (String[]) Jobs.canvasField("infoLines");
        assertTrue(Arrays.toString(lines), Arrays.asList(lines).contains("VERSION " + version));
        Jobs.key(-6); // the credits start
        assertEquals(1, Jobs.getInt("state"));
        // The block's two lines scroll up 11 + 4 px apart, in the band below its heading.
        MidletHarness.waitUntil("both lines in the band", 10000, () -> (Integer) Jobs.get("creditScrollY") <= 266);
        int[] band = MidletHarness.pixels(0, 246, 240, 50);
        List<Integer> tops = new ArrayList<>();
        boolean inked = false;
        // A row with any non-black pixel, right after a blank row or at the top of the band,
        // counts as the top of a line; the alpha byte is masked off.
        for (int row = 0; row < 50; row++) {
            boolean ink = false;
            for (int x = 0; x < 240; x++) {
                ink |= (band[row * 240 + x] & 0xFFFFFF) != 0;
            }
            if (ink && !inked) {
                tops.add(row);
            }
            inked = ink;
        }
        assertTrue(tops.toString(), tops.size() == 2 && tops.get(1) - tops.get(0) == 15);
        Jobs.key(-7);
        StartTest.awaitScreen(9, 2000);
    }
}
