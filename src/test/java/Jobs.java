/*
 * Builds the tests' navigation on MidletHarness: raw key presses, each followed by a 200 ms pause,
 * reads of GameCanvas statics through the harness, and a reflective read of the canvas instance's
 * own fields. Each step waits for a screen number from StartTest.screen() before it goes on, so
 * the steps must run in the order the game shows its screens: toMenu after start or restart, then
 * choose, toDifficulty or toGame, then toQuestion or toQuestionOrOffer, and answer.
 */
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

/** Shared steps for the job tests: reach the main menu, choose items, reach a question. */
final class Jobs {
    static final String STORE = "1Vs100_GL"; // the game's record store

    private Jobs() {
    }

    static Object get(String field) {
        return MidletHarness.get("GameCanvas", field);
    }

    static int getInt(String field) {
        return (Integer) get(field);
    }

    /** A field of the canvas instance itself (MidletHarness reads static fields only). */
    static Object canvasField(String name) throws Exception {
        // The current Displayable is taken to be the canvas, so this works only while the game's
        // canvas is shown.
        Object canvas = Display.getDisplay(MidletHarness.midlet()).getCurrent();
        Field f = canvas.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(canvas);
    }

    /** Presses a key and waits for a few frames of the 100-ms game loop. */
    static void key(int code) {
        MidletHarness.press(code);
        pause(200);
    }

    /** Presses the key, each time only while the screen is still the given one, until it leaves it:
     *  some screens take keys only after their animation. */
    static void pressWhileOn(int screen, int code, long timeoutMillis) {
        // Each poll presses at most once, and only if the screen is still this one while the loop
        // sleeps, so a press meant for this screen does not land on the next one.
        MidletHarness.waitUntil("leaving screen " + screen, timeoutMillis, () -> {
            if (MidletHarness.pressIf(code, () -> StartTest.screen() == screen)) {
                pause(200);
            }
            return StartTest.screen() != screen;
        });
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** From start-up (start() or restart()) to the main menu, answering the sound question. */
    static void toMenu(boolean sound) {
        StartTest.awaitScreen(6, 30000);
        // Screen 6 is the sound question, answered with the left soft key for sound or the right
        // one for none; screen 8 is then left with '5' (code 53).
        pressWhileOn(6, sound ? -6 : -7, 5000);
        StartTest.awaitScreen(8, 10000);
        pressWhileOn(8, 53, 5000);
        StartTest.awaitScreen(9, 5000);
    }

    /** Moves the main-menu selection down to the item and chooses it with fire. */
    static void choose(int item) {
        int[] items = (int[]) get("menuItems");
        int index = 0;
        // This finds the item's position in the current list; an item that is not in the list runs
        // past the end and throws ArrayIndexOutOfBoundsException.
        while (items[index] != item) {
            index++;
        }
        // Only down is pressed, and the menu's wrapping lets it reach any index.
        while (getInt("mainMenuCursor") != index) {
            key(-2);
        }
        key(-5);
    }

    /** Moves the pause-menu selection down to the index and chooses it with fire. */
    static void pick(int index) {
        while (getInt("pauseMenuCursor") != index) {
            key(-2);
        }
        key(-5);
    }

    /** From the main menu: play, name "ADG" (or the stored one), difficulty, the loader, the host's first screen. */
    static void toGame() {
        toDifficulty();
        pressWhileOn(12, -5, 5000); // the difficulty the cursor is on
        StartTest.awaitScreen(14, 20000);
    }

    /** From the main menu: play, and the name "ADG" (or the stored one), up to the difficulty choice. */
    static void toDifficulty() {
        choose(2);
        pressWhileOn(9, -5, 5000);
        // An empty stored name means screen 10 needs typing, and keys 2, 3 and 4 enter A, D and G.
        if ("".equals(get("playerName"))) {
            key(50);
            key(51);
            key(52);
            pause(1200); // the last letter commits after a second
            pressWhileOn(10, -6, 5000); // accept the name
        } else {
            pressWhileOn(10, -5, 5000); // keep the stored name
        }
        StartTest.awaitScreen(12, 5000);
    }

    /** From the host's first screen on through the talk and the pay table to a question with its timer running. */
    static void toQuestion() {
        MidletHarness.waitUntil("a question", 60000, () -> {
            if (StartTest.screen() != 21) {
                MidletHarness.press(-5);
                pause(300);
            }
            return StartTest.screen() == 21 && getInt("state") == 1;
        });
    }

    /** On a question with its options shown: selects the right answer (or a wrong one) and locks it. */
    static void answer(boolean right) {
        MidletHarness.waitUntil("the options", 15000, () -> (Boolean) get("animFinished"));
        // Byte 3 of currentPermutation is read as the index of the right option; a wrong answer
        // takes the next option, modulo 3.
        int correct = ((byte[]) get("currentPermutation"))[3];
        int target = right ? correct : (correct + 1) % 3;
        while (getInt("selectedIndex") != target) {
            key(-2);
        }
        // Fire is pressed again each poll while the state is still 1, until the state moves past
        // 1.
        MidletHarness.waitUntil("the answer locked", 5000, () -> {
            if (getInt("state") == 1) {
                key(-5);
            }
            return getInt("state") > 1;
        });
        MidletHarness.waitUntil("the answer revealed", 10000, () -> getInt("state") == 3);
        // After the reveal (state 3), fire is pressed until screen 14, the host, shows.
        MidletHarness.waitUntil("the host", 10000, () -> {
            key(-5);
            return StartTest.screen() == 14;
        });
    }

    /** Goes on through the host's talk, the crowd and the pay table to a question with its options, or to the offer (24). */
    static void toQuestionOrOffer() {
        MidletHarness.waitUntil("a question or the offer", 90000, () -> {
            int s = StartTest.screen();
            if (s != 21 && s != 24) {
                MidletHarness.press(-5);
                pause(300);
            }
            // The wait ends at once on the offer screen, but on a question only once its state is
            // 1.
            return s == 24 || s == 21 && getInt("state") == 1;
        });
    }
}
