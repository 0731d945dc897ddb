/*
 * Checks on small hand-drawn boards whether two chips of one group can be joined, using three
 * different answers that must all agree. Each case's strings become a table of 8 rows by 14
 * columns. The pair is then tested with canConnect in both orders, with a FindConnect search that
 * reports through a callback, and by counting the vectors of the path that getWay returns. All
 * five values are joined into one string, so a failing case shows every answer at once.
 */
package com.calrania.cars.classicalgame;

import static org.junit.Assert.assertEquals;

import com.calrania.cars.AppState;
import com.calrania.cars.model.ObjectID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Two chips of one group connect by a path of at most two turns over empty cells or the border. */
@RunWith(RobolectricTestRunner.class)
public class FindConnectTest {

    @After
    public void tearDown() throws Exception {
        // Resets AppState after each test, whatever the test left in it.
        AppState.reset();
    }

    @Test
    public void connectsWithAtMostTwoTurns() {
        // '#' a chip of its own group, '.' an empty cell, 'A' the pair looked at
        check("straight line, 0 turns", true, 5,
                "##############",
                "##A...A#######",
                "##############");
        check("neighbours, 0 turns", true, 2,
                "##############",
                "#####AA#######",
                "##############");
        check("one turn", true, 5,
                "##############",
                "##A..#########",
                "####.#########",
                "####A#########",
                "##############");
        // The path is (2,2), (1,2), (1,3) to (1,6), then (2,6), so 7 cells counting both ends.
        check("two turns", true, 7,
                "##############",
                "##.....#######",
                "##A###A#######",
                "##############");
        check("three turns", false, 0,
                "##############",
                "##A.##########",
                "###..#########",
                "####A#########",
                "##############");
        check("blocked line", false, 0,
                "##############",
                "##A.#.A#######",
                "##############");
        // A path over the border counts one outside cell per column: (0,3), six cells above row 0
        // from column 3 to 8, then (0,8), 8 in all.
        check("over the top border, 2 turns", true, 8,
                "###A####A#####",
                "##############");
        // (1,13), then three cells right of column 13 in rows 1 to 3, then (3,13), 5 in all.
        check("along the right border, 2 turns", true, 5,
                "##############",
                "#############A",
                "##############",
                "#############A",
                "##############",
                "##############",
                "##############",
                "##############");
        check("walled in", false, 0,
                "##############",
                "##A######A####",
                "##############");
    }

    /** Builds an 8x14 table from the rows (missing rows are full), searches it as the game does. */
    private static void check(String name, boolean connected, int cells, String... rows) {
        // The table takes 14, and the loops below fill 8 rows of 14 columns, so every given row
        // needs at least 14 characters.
        TableObjects table = new TableObjects(14);
        List<TableObjects.IndexData> pair = new ArrayList<>();
        // Ids count up from 100, so no '#' chip's group or id can ever be 1, the group shared only
        // by the 'A' cells.
        short id = 100;
        for (short r = 0; r < 8; r++)
            for (short c = 0; c < 14; c++) {
                char ch = r < rows.length ? rows[r].charAt(c) : '#';
                if (ch == '.') continue;
                short group = ch == 'A' ? 1 : ++id;
                // A '#' takes two fresh numbers, one for its group and one for its id, so no two
                // '#' chips share a group.
                table.add(new ObjectID(group), new ObjectID(++id), r, c);
                // Cells are scanned row by row, so the first 'A' in the list is the upper or, in
                // one row, the left one.
                if (ch == 'A') pair.add(table.getIndexData(r, c));
            }
        // Slot 0 records that the callback ran, slot 1 what it reported; an array is used because
        // the lambda can only capture an effectively final variable.
        boolean[] reported = new boolean[2];
        // The values are read right after run, so the expected "true" in slot 0 needs run to call
        // back before it returns.
        new FindConnect(table, found -> { reported[0] = true; reported[1] = found; }).run();
        FindConnect.Vector way = new FindConnect(table, null).getWay(pair.get(0), pair.get(1));
        int length = 0;
        // A null way, as in the false cases, gives a length of 0.
        for (FindConnect.Vector v = way; v != null; v = v.getNextVector()) length++;
        assertEquals(name, connected + " " + connected + " true " + connected + " " + cells,
                pair.get(0).canConnect(pair.get(1)) + " " + pair.get(1).canConnect(pair.get(0)) + " "
                        + reported[0] + " " + reported[1] + " " + length);
    }
}
