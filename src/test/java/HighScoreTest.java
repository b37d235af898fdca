/*
 * Writes four score records straight into the game's record store, restarts the MIDlet so it reads
 * them, and checks the sorted tables and the menu item that scores bring. It then checks the clear
 * flow: declining keeps the store, and accepting leaves only the first four records.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

/** High scores (46): three tables read from the record store; clearing asks first, then empties tables and store. */
public class HighScoreTest {
    @After
    public void tearDown() {
        MidletHarness.stop();
    }

    /** A score record as saveEntry writes it: 1, type, money, level, mob (8 bytes each, low byte first), name. */
    private static byte[] entry(int type, int value, String name) {
        byte[] data = new byte[38];
        data[0] = 1;
        data[1] = (byte) type;
        for (int i = 0; i < 4; i++) {
            // The value goes little-endian into its type's 8-byte slot, which starts at byte 2, 10
            // or 18 for type 1, 2 or 3; for example, 5000 puts 0x88 and 0x13 in bytes 2 and 3.
            data[2 + 8 * (type - 1) + i] = (byte) (value >>> (8 * i));
        }
        // The name's length goes at byte 26 and its bytes from byte 28, so a name must fit in the
        // 10 bytes from 28 to 37.
        data[26] = (byte) name.length();
        System.arraycopy(name.getBytes(), 0, data, 28, name.length());
        return data;
    }

    @Test
    public void tablesFromStoreThenClearAsksAndEmptiesThem() throws Exception {
        MidletHarness.start();
        Jobs.toMenu(false);
        Jobs.choose(5); // more games writes the flag records 1-3 and the name record 4
        Jobs.key(-5);
        StartTest.awaitScreen(9, 2000);
        RecordStore rs = RecordStore.openRecordStore(Jobs.STORE, false);
        // These become records 5 to 8, after the flag and name records 1 to 4.
        for (byte[] e : new byte[][] {entry(1, 5000, "ANN"), entry(1, 120000, "BOB"), entry(2, 7, "BOB"), entry(3, 42, "ANN")}) {
            rs.addRecord(e, 0, e.length);
        }
        rs.closeRecordStore();
        MidletHarness.restart();
        Jobs.toMenu(false);
        // Item 7, the high-score table, is in the menu now that scores exist; after the clear, the
        // same list comes back without it.
        assertArrayEquals(new int[] {2, 3, 5, 4, 7, 8, 9}, (int[]) Jobs.get("menuItems"));
        Jobs.choose(7);
        StartTest.awaitScreen(46, 2000);
        assertEquals("BOB", ((String[]) Jobs.get("scoreNames"))[0]); // money, highest first
        assertEquals(120000, ((int[]) Jobs.get("scoreAmounts"))[0]);
        assertEquals("ANN", ((String[]) Jobs.get("scoreNames"))[1]);
        assertEquals("BOB", ((String[]) Jobs.get("levelNames"))[0]);
        assertEquals(7, ((int[]) Jobs.get("levelValues"))[0]);
        assertEquals(42, ((int[]) Jobs.get("mobValues"))[0]);
        Jobs.key(-4); // the level table
        assertEquals(1, Jobs.getInt("state"));
        // From table 1, two presses of left wrap round: 1 to 0, then to 2.
        Jobs.key(-3);
        Jobs.key(-3); // round to the crowd-beaten table
        assertEquals(2, Jobs.getInt("state"));
        Jobs.key(-6); // clear: asks first
        assertEquals(3, Jobs.getInt("state"));
        Jobs.key(-7); // no: back to the table
        assertEquals(2, Jobs.getInt("state"));
        // Declining leaves all eight records in place.
        assertEquals(8, MidletHarness.records(Jobs.STORE).size());
        Jobs.key(-6);
        Jobs.key(-6); // yes
        StartTest.awaitScreen(9, 2000);
        // Clearing removes only the score records 5 to 8; the flag and name records stay.
        assertEquals("[1, 2, 3, 4]", MidletHarness.records(Jobs.STORE).keySet().toString());
        assertEquals(-1, ((int[]) Jobs.get("scoreRecordIds"))[0]);
        assertArrayEquals(new int[] {2, 3, 5, 4, 8, 9}, (int[]) Jobs.get("menuItems"));
    }
}
