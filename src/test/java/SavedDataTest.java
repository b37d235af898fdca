/*
 * Plays into a game to fill the seen-question flags, restarts, enters a new name and starts a
 * second game. It then checks records 1 to 3 bit by bit: no question seen before may be cleared,
 * and the number seen in each record must exactly double.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.After;
import org.junit.Test;

/** Saved data: seen-question flags (records 1-3) and the name (record 4) survive a restart; scores are in HighScoreTest. */
public class SavedDataTest {
    @After
    public void tearDown() {
        MidletHarness.stop();
    }

    /** The questions marked seen in a flag record: bit i of byte 2 + i/8. */
    private static int seen(byte[] record, int question) {
        // question >> 3 picks the byte after the 2-byte head, and question & 7 picks the bit. For
        // example, question 13 is bit 5 of byte 3.
        return (record[2 + (question >> 3)] >> (question & 7)) & 1;
    }

    @Test
    public void seenQuestionsAndNameAreReadBackAfterRestart() {
        MidletHarness.start();
        Jobs.toMenu(false);
        Jobs.toGame();
        String name = (String) Jobs.get("playerName");
        Map<Integer, byte[]> first = MidletHarness.records(Jobs.STORE);
        MidletHarness.restart();
        Jobs.toMenu(false);
        Jobs.choose(2);
        assertEquals(name, Jobs.get("playerName")); // read back from record 4
        Jobs.key(-2); // a new name instead: its save must not write the flags back empty
        Jobs.key(-5);
        assertEquals("", Jobs.get("playerName"));
        Jobs.key(56);
        Jobs.key(57);
        Jobs.key(54);
        Jobs.pause(1200);
        Jobs.key(-6);
        StartTest.awaitScreen(12, 5000);
        Jobs.key(-5);
        StartTest.awaitScreen(14, 20000);
        Map<Integer, byte[]> second = MidletHarness.records(Jobs.STORE);
        for (int id = 1; id <= 3; id++) {
            int before = 0;
            int after = 0;
            // 250 questions are checked in each record, so each flag record must be at least 2 +
            // 32 = 34 bytes long.
            for (int q = 0; q < 250; q++) {
                before += seen(first.get(id), q);
                after += seen(second.get(id), q);
                assertTrue("record " + id + " question " + q, seen(second.get(id), q) >= seen(first.get(id), q));
            }
            // The count of seen questions must double: the second game marks as many questions as
            // the first, and none of them were marked before.
            assertEquals("record " + id + ": new questions only", 2 * before, after);
        }
    }
}
