/*
 * Opens the main menu's fifth item and checks that the more-games screen is reached and the store
 * then holds records 1 to 4. It also checks that the portal's own arrow key keeps the screen in
 * place, that both back and select return to the menu, and that the seen flag comes back after a
 * restart.
 */
import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.After;
import org.junit.Test;

/** More games (52): choosing it saves the flags (option set, read back after a restart) and the name; the portal page shows; leaving returns. */
public class MoreGamesTest {
    @After
    public void tearDown() {
        MidletHarness.stop();
    }

    @Test
    public void savesFlagsAndNameShowsPortalAndReturns() {
        MidletHarness.start();
        Jobs.toMenu(false);
        Jobs.choose(5);
        StartTest.awaitScreen(52, 2000);
        Map<Integer, byte[]> records = MidletHarness.records(Jobs.STORE);
        assertEquals("[1, 2, 3, 4]", records.keySet().toString());
        assertEquals(1, records.get(1)[1]); // the stored option
        Jobs.key(-2); // the portal's own keys do not leave it
        assertEquals(52, StartTest.screen());
        Jobs.key(-7); // back
        StartTest.awaitScreen(9, 2000);
        Jobs.choose(5);
        StartTest.awaitScreen(52, 2000);
        Jobs.key(-5); // select also finishes the stand-in's page
        StartTest.awaitScreen(9, 2000);
        // The flag is checked only after a restart, so it can only come from the stored record and
        // not from the running canvas.
        MidletHarness.restart();
        Jobs.toMenu(false);
        assertEquals(true, Jobs.get("moreGamesSeen")); // read back from record 1
    }
}
