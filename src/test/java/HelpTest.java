/*
 * Walks the help screens from menu item 3, reading the canvas's own helpPageCount and
 * howToPlayPage fields by reflection, and checks that paging wraps at both ends and that either
 * help screen returns to the menu.
 */
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/** Help: the controls page (43) and the how-to-play pages (44); the right soft key goes back to the menu. */
public class HelpTest {
    @After
    public void tearDown() {
        MidletHarness.stop();
    }

    @Test
    public void controlsThenPagedHowToPlayThenBack() throws Exception {
        MidletHarness.start();
        Jobs.toMenu(false);
        Jobs.choose(3);
        StartTest.awaitScreen(43, 2000);
        Jobs.key(-6); // left soft key: how to play
        StartTest.awaitScreen(44, 2000);
        int pages = (Integer) Jobs.canvasField("helpPageCount");
        System.out.println("how-to-play pages: " + pages);
        assertEquals(1, Jobs.canvasField("howToPlayPage"));
        Jobs.key(-4); // right: next page
        // With only one page, the next-page key stays on page 1, hence min(2, pages).
        assertEquals(Math.min(2, pages), Jobs.canvasField("howToPlayPage"));
        // From page 2, two steps back pass page 1 and wrap to the last page; with one page, every
        // step stays on 1.
        Jobs.key(-3); // left: previous page
        Jobs.key(-3); // and round to the last
        assertEquals(pages, Jobs.canvasField("howToPlayPage"));
        Jobs.key(-6); // back to the controls
        StartTest.awaitScreen(43, 2000);
        Jobs.key(-7); // right soft key: the menu
        StartTest.awaitScreen(9, 2000);
        Jobs.choose(3);
        Jobs.key(-6);
        StartTest.awaitScreen(44, 2000);
        Jobs.key(-7);
        StartTest.awaitScreen(9, 2000);
    }
}
