import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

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
        Jobs.key(-7);
        StartTest.awaitScreen(9, 2000);
    }
}
