/*
 * Plays a game from the main menu by key presses and reads GameCanvas fields to check each stage.
 * It covers multi-tap name entry and its save in record 4, the difficulty split of questions, the
 * host and the pay table, right and wrong answers, the timeout, the three helps, taking the money
 * and winning the top prize. Some tests reach into the canvas by reflection, calling
 * punishWrongAnswers and markAllWrong or planting answerStates and mobMembersLeft, so that rare
 * cases happen at once. openHelps is shared with PauseTest.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Map;

import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.Test;

/** A game from the main menu: name, difficulty, loading, host and crowd, pay table, questions, the crowd's result. */
public class PlayTest {
    @After
    public void tearDown() {
        MidletHarness.stop();
    }

    @Test
    public void nameIsEnteredByMultiTapCheckedSavedAndOfferedAfterRestart() {
        MidletHarness.start();
        Jobs.toMenu(false);
        Jobs.choose(2);
        StartTest.awaitScreen(10, 5000);
        // Key code 50 is the '2' key. Two quick presses step from its first letter to the next,
        // and after the 1.2 s pause the letter is committed, so the name reads "B".
        Jobs.key(50);
        Jobs.key(50); // same key again: the next letter on it
        Jobs.pause(1200);
        assertEquals("B", Jobs.get("playerName"));
        Jobs.key(-6); // too short: refused
        assertEquals(10, StartTest.screen());
        Jobs.key(35); // '#' deletes
        assertEquals("", Jobs.get("playerName"));
        // Key codes 53, 54 and 55 are '5', '6' and '7', pressed once each, so the first letter of
        // each key gives "JMP".
        Jobs.key(53);
        Jobs.key(54);
        Jobs.key(55);
        Jobs.pause(1200);
        Jobs.pressWhileOn(10, -6, 5000);
        StartTest.awaitScreen(12, 5000);
        Map<Integer, byte[]> records = MidletHarness.records(Jobs.STORE);
        // Record 4 holds the name's length in byte 26 and its characters from byte 28, so the
        // String is built from offset 28 with that length, which is 3 for "JMP".
        assertEquals("JMP", new String(records.get(4), 28, records.get(4)[26]));

        MidletHarness.restart();
        Jobs.toMenu(false);
        Jobs.choose(2);
        StartTest.awaitScreen(10, 5000);
        assertEquals("JMP", Jobs.get("playerName"));
        Jobs.pressWhileOn(10, -5, 5000); // keep it
        StartTest.awaitScreen(12, 5000);
    }

    @Test
    public void difficultySplitsTheQuestionsAndTheLoaderSetsUpTheGame() throws Exception {
        MidletHarness.start();
        Jobs.toMenu(false);
        Jobs.toDifficulty();
        // -1 moves the cursor up until it reaches index 0, the first choice.
        while (Jobs.getInt("difficultyCursor") != 0) {
            Jobs.key(-1); // the first choice: 8 easy, 6 medium, 4 hard
        }
        // Select is pressed while the difficulty list, screen 12, stays up, and the loader then
        // has 20 s to reach screen 14.
        Jobs.pressWhileOn(12, -5, 5000);
        StartTest.awaitScreen(14, 20000);
        assertEquals(8, ((String[]) Jobs.get("easyQuestions")).length);
        assertEquals(6, ((String[]) Jobs.get("mediumQuestions")).length);
        assertEquals(4, ((String[]) Jobs.get("hardQuestions")).length);
        assertTrue(((String[]) Jobs.get("easyQuestions"))[0].endsWith("?"));
        assertNotNull(Jobs.get("mobSprite"));
        assertNotNull(Jobs.canvasField("answerImageC"));
        // Every new game starts with a crowd of 100 members.
        assertEquals(100, Jobs.getInt("mobMembersLeft"));
    }

    @Test
    public void hostAndCrowdThenPayTableThenRightAnswerAddsTheWrongMembersMoney() {
        MidletHarness.start();
        Jobs.toMenu(false);
        Jobs.toGame();
        boolean crowdMet = false;
        while (StartTest.screen() != 19) { // the host's pages, then meeting the crowd, then the pay table
            // The crowd screen, 41, passes between presses, so it is ORed into a flag on every
            // turn of the loop rather than awaited.
            crowdMet |= StartTest.screen() == 41;
            Jobs.key(-5);
        }
        assertTrue(crowdMet);
        assertEquals(56, Jobs.getInt("boxHeight")); // the host's dialog panel, sized for 4 lines of 11 px
        assertEquals(1000, Jobs.getInt("pointsPerMob")); // question 1 pays $1,000 a member
        Jobs.toQuestion();
        // A right answer moves levelIndex from 1 to 2, while the wrong-answer test below finds it
        // still at 1.
        Jobs.answer(true);
        assertEquals(2, Jobs.getInt("levelIndex"));
        StartTest.awaitScreen(23, 10000);
        // Select is pressed on every poll until screen 23 is left.
        MidletHarness.waitUntil("the crowd counted out", 30000, () -> {
            Jobs.key(-5);
            return StartTest.screen() != 23;
        });
        // Each member counted out is worth pointsPerMob, which is 1000 on question 1. With 30 out,
        // for example, 70 members are left and winnings are 30000.
        int out = Jobs.getInt("membersAnsweredWrong");
        assertTrue(out > 0);
        assertEquals(100 - out, Jobs.getInt("mobMembersLeft"));
        assertEquals(out * 1000, Jobs.getInt("winnings"));
    }

    @Test
    public void wrongAnswerLosesTheGame() {
        MidletHarness.start();
        Jobs.toMenu(false);
        Jobs.toGame();
        Jobs.toQuestion();
        Jobs.answer(false);
        assertEquals(1, Jobs.getInt("levelIndex"));
        StartTest.awaitScreen(27, 20000);
        MidletHarness.waitUntil("back to the menu", 30000, () -> {
            Jobs.key(-5);
            return StartTest.screen() == 9;
        });
        assertFalse(MidletHarness.records(Jobs.STORE).containsKey(5)); // no score for a loss
    }

    @Test
    public void timeoutEndsTheGame() {
        MidletHarness.start();
        Jobs.toMenu(false);
        Jobs.toGame();
        Jobs.toQuestion();
        // No key is pressed here, so state 3 can only come from the 25-second timer running out,
        // which leaves secondsLeft at 0.
        MidletHarness.waitUntil("the 25-second timer", 30000, () -> Jobs.getInt("state") == 3);
        assertEquals(0L, Jobs.get("secondsLeft"));
        MidletHarness.waitUntil("the loss", 30000, () -> {
            Jobs.key(-5);
            return StartTest.screen() == 27;
        });
    }

    @Test
    public void helpsRemoveAWrongOptionPollAndTrustTheCrowdEachOnceWithTheTimerPaused() throws Exception {
        MidletHarness.start();
        Jobs.toMenu(false);
        Jobs.toGame();
        Jobs.toQuestion();
        openHelps();
        // The time left is read before the help is chosen. After 2 s on screen 32 it must be
        // unchanged, so the timer stands still while the help runs.
        long left = (Long) Jobs.get("secondsLeft");
        Jobs.pressWhileOn(31, -5, 5000); // the first help: remove a wrong option
        StartTest.awaitScreen(32, 5000);
        Jobs.pause(2000);
        assertEquals(left, Jobs.get("secondsLeft"));
        Jobs.pressWhileOn(32, -5, 5000);
        StartTest.awaitScreen(21, 5000);
        boolean[] open = (boolean[]) Jobs.get("optionEnabled");
        // Byte 3 of currentPermutation is used as the index of the correct option among the three,
        // so it indexes optionEnabled.
        int correct = ((byte[]) Jobs.get("currentPermutation"))[3];
        assertTrue(open[correct]);
        // Exactly one of the three options is disabled, and by the line above it is not the
        // correct one.
        assertEquals(1, (open[0] ? 0 : 1) + (open[1] ? 0 : 1) + (open[2] ? 0 : 1));
        wrongMembersSpareTheTwoShowingAnOption();

        openHelps();
        assertEquals(2, Jobs.getInt("openHelpCount")); // the used help is gone from the list
        Jobs.pressWhileOn(31, -5, 5000); // now the first is the poll
        StartTest.awaitScreen(33, 5000);
        MidletHarness.waitUntil("the poll's result", 20000, () -> {
            Jobs.key(-5);
            return StartTest.screen() == 21;
        });
        // The poll must be marked as used in helpsUsed[1]; trusting the crowd is checked in
        // helpsUsed[2] below.
        assertEquals(true, ((boolean[]) Jobs.get("helpsUsed"))[1]);

        openHelps();
        Jobs.pressWhileOn(31, -5, 5000); // trust the crowd: its answer is revealed
        StartTest.awaitScreen(38, 5000);
        // The wait ends once screen 14 comes up, the same screen the loader ends on.
        MidletHarness.waitUntil("the crowd's answer taken", 20000, () -> {
            Jobs.key(-5);
            return StartTest.screen() == 14;
        });
        assertEquals(true, ((boolean[]) Jobs.get("helpsUsed"))[2]);
    }

    /** With an option removed, the crowd members counted out, some or all, never include the two that showed
     *  an option, and an accepted pick does not let the next, unpicked slot (0) through as well. The state is put back. */
    private static void wrongMembersSpareTheTwoShowingAnOption() throws Exception {
        // The current Displayable is the game canvas, so its class supplies the private methods
        // called below.
        Object canvas = Display.getDisplay(MidletHarness.midlet()).getCurrent();
        Method punish = canvas.getClass().getDeclaredMethod("punishWrongAnswers");
        punish.setAccessible(true);
        int[] shown = (int[]) Jobs.get("peekMembers");
        int[] states = (int[]) Jobs.get("answerStates");
        // The copy of the member states is taken before any call. It is used both to check the
        // spared members and to undo each run.
        int[] before = states.clone();
        // These fields change when wrong members are counted out. Their values are saved so that
        // every run starts from the same state and the game can carry on afterwards.
        String[] kept = {"mobMembersLeft", "knockoutsPicked", "hitTotal", "helpMenuRequested", "lastPickCount", "mobsLeftBeforePick"};
        Object[] values = new Object[kept.length];
        for (int k = 0; k < kept.length; k++) {
            values[k] = Jobs.get(kept[k]);
        }
        int zeroHit = 0;
        for (int run = 0; run < 12; run++) { // fewer than 15 reflective calls: the JDK then stays on its native accessor
            // knockoutsPicked is cleared before each call so that every run makes a fresh pick.
            MidletHarness.set("GameCanvas", "knockoutsPicked", false);
            punish.invoke(canvas);
            for (int member : shown) {
                assertEquals("member " + member, before[member], states[member]);
            }
            // Counts the runs in which slot 0 changed; 12 out of 12 would mean slot 0 is always
            // counted out.
            zeroHit += states[0] != before[0] ? 1 : 0;
            // states is the canvas's own array, since the checks above see the call's changes
            // through it, so copying the saved states back into it undoes the run.
            System.arraycopy(before, 0, states, 0, states.length);
            for (int k = 0; k < kept.length; k++) {
                MidletHarness.set("GameCanvas", kept[k], values[k]);
            }
        }
        assertTrue("slot 0 counted out on every run", zeroHit < 12);

        Method all = canvas.getClass().getDeclaredMethod("markAllWrong"); // fewer left than answer wrong
        all.setAccessible(true);
        all.invoke(canvas);
        for (int member : shown) {
            assertEquals("member " + member + " of all", before[member], states[member]);
        }
        System.arraycopy(before, 0, states, 0, states.length);
        // After markAllWrong, the member states and mobMembersLeft are both put back.
        MidletHarness.set("GameCanvas", "mobMembersLeft", values[0]);
    }

    /** '*' on the question (after a help the first key only selects an option again), then the list. */
    static void openHelps() {
        // '*' (key code 42) is pressed only after the options have finished animating, and it is
        // repeated while the question screen, 21, stays up.
        MidletHarness.waitUntil("the options", 15000, () -> (Boolean) Jobs.get("animFinished"));
        Jobs.pressWhileOn(21, 42, 5000);
        StartTest.awaitScreen(31, 2000);
        if ((Boolean) Jobs.get("itemActive")) {
            Jobs.key(53); // after a removed option, the list's first key is '5', which only clears the lock
        }
    }

    @Test
    public void takingTheMoneyEndsTheGameAndRecordsTheScore() {
        MidletHarness.start();
        Jobs.toMenu(false);
        Jobs.toGame();
        // Right answers are given until the offer, screen 24, shows. toQuestionOrOffer may stop on
        // either screen, so an answer is given only on 21.
        while (StartTest.screen() != 24) { // right answers until the offer
            Jobs.toQuestionOrOffer();
            if (StartTest.screen() == 21) {
                Jobs.answer(true);
            }
        }
        // -4 is pressed until continueChoice reads 2, the take-the-money choice.
        MidletHarness.waitUntil("the choices", 10000, () -> {
            Jobs.key(-4); // to "take the money"
            return Jobs.getInt("continueChoice") == 2;
        });
        int money = Jobs.getInt("winnings");
        assertTrue(money > 0);
        MidletHarness.waitUntil("the score table", 30000, () -> {
            Jobs.key(-5);
            return StartTest.screen() == 46;
        });
        // The test waits one second on the score table before restarting, and the checks after the
        // restart read the score back from the store.
        Jobs.pause(1000);
        MidletHarness.restart();
        Jobs.toMenu(false);
        int[] items = (int[]) Jobs.get("menuItems");
        assertEquals(7, items[items.length - 3]); // high scores now listed
        assertEquals(money, ((int[]) Jobs.get("scoreAmounts"))[0]);
        assertEquals("ADG", ((String[]) Jobs.get("scoreNames"))[0]);
    }

    @Test
    public void beatingTheWholeCrowdWinsTheTopPrize() {
        MidletHarness.start();
        Jobs.toMenu(false);
        Jobs.toGame();
        Jobs.toQuestion();
        // answerStates is the canvas's own array, so setting slots 1 and up to 1 leaves only slot
        // 0 in the crowd. Together with mobMembersLeft set to 1, the next right answer can finish
        // the crowd.
        int[] members = (int[]) Jobs.get("answerStates");
        for (int i = 1; i < members.length; i++) {
            members[i] = 1; // all but one of the crowd already counted out
        }
        MidletHarness.set("GameCanvas", "mobMembersLeft", 1);
        // After each right answer, select is pressed until the win (47) or a new question in state
        // 1 shows; on the offer, -4 is pressed first until continueChoice is 1, to play on.
        while (StartTest.screen() != 47) {
            Jobs.answer(true);
            MidletHarness.waitUntil("the win or the next question", 90000, () -> {
                int s = StartTest.screen();
                if (s == 47 || s == 21 && Jobs.getInt("state") == 1) {
                    return true;
                }
                if (s == 24 && Jobs.getInt("continueChoice") != 1) {
                    Jobs.key(-4); // play on
                }
                Jobs.key(-5); // go on; on a question with under ten left, back to the question
                return false;
            });
        }
        // With no members left, the winnings are the top prize of 1000000.
        assertEquals(0, Jobs.getInt("mobMembersLeft"));
        assertEquals(1000000, Jobs.getInt("winnings"));
        MidletHarness.waitUntil("the score table", 30000, () -> {
            Jobs.key(-5);
            return StartTest.screen() == 46;
        });
        Jobs.pause(1000);
        assertEquals(1000000, ((int[]) Jobs.get("scoreAmounts"))[0]); // recorded under MOST MONEY
        assertEquals("ADG", ((String[]) Jobs.get("scoreNames"))[0]);
    }
}
