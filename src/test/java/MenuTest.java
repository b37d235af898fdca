/*
 * Reaches the menu with sound off and checks that the cursor wraps at both ends of menuItems and
 * that '8' moves down as the down key does. Fire and the left soft key then both open help, screen
 * 43, from the second item.
 */
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/** Main menu (screen 9): up and down wrap round the list initMenu builds; fire and the left soft key choose. */
public class MenuTest {
    @After
    public void tearDown() {
        MidletHarness.stop();
    }

    @Test
    public void upAndDownWrapAndFireOrLeftSoftKeyChooses() {
        MidletHarness.start();
        Jobs.toMenu(false);
        int last = ((int[]) Jobs.get("menuItems")).length - 1;
        assertEquals(0, Jobs.getInt("mainMenuCursor"));
        Jobs.key(-1); // up from the first item
        assertEquals(last, Jobs.getInt("mainMenuCursor"));
        Jobs.key(-2); // down from the last item
        assertEquals(0, Jobs.getInt("mainMenuCursor"));
        Jobs.key(56); // '8' moves down too
        assertEquals(1, Jobs.getInt("mainMenuCursor"));
        Jobs.key(-5); // fire on help
        StartTest.awaitScreen(43, 2000);
        Jobs.key(-7);
        StartTest.awaitScreen(9, 2000);
        // The cursor is still on help after the return, so the left soft key opens help again.
        Jobs.key(-6); // left soft key on help
        StartTest.awaitScreen(43, 2000);
    }
}
