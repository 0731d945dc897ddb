/*
 * Checks how the table closes the gaps left by a removed pair. It runs for both orientations (14
 * and 15), every DirectionClassical value and each pair in PAIRS. Each time a fresh table is
 * filled with numbered chips and the pair is removed. The layout the table ends with is compared
 * with a model grid. The model has the same two cells cleared and is then packed by close and
 * pack.
 */
package com.calrania.cars.classicalgame;

import static org.junit.Assert.assertEquals;

import com.calrania.cars.AppState;
import com.calrania.cars.constants.DirectionClassical;
import com.calrania.cars.model.ObjectID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The table closes the gaps of a removed pair in the level's direction, in both orientations. */
@RunWith(RobolectricTestRunner.class)
public class TableObjectsTest {

    /** Removed pairs as {row, column, row, column}: apart, in one row, in one column, at the halves' edges. */
    private static final int[][] PAIRS = {{1, 3, 6, 10}, {2, 2, 2, 5}, {2, 9, 2, 12}, {1, 4, 3, 4}, {5, 1, 7, 1},
            {6, 6, 6, 7}, {3, 3, 4, 3}, {0, 0, 7, 7}};

    @After
    public void tearDown() throws Exception {
        // Resets AppState after each test, as the other tests here do.
        AppState.reset();
    }

    @Test
    public void closesGapsInEachDirection() {
        // Builds a new table for each case, so removals never add up across cases.
        for (int orientation : new int[]{14, 15})
            for (DirectionClassical direction : DirectionClassical.values())
                for (int[] removed : PAIRS) {
                    // in portrait the same cells, turned
                    int[] pair = orientation == 14 ? removed : new int[]{removed[1], removed[0], removed[3], removed[2]};
                    TableObjects table = new TableObjects(orientation);
                    // Row and column counts come from the table, so the model grid fits either
                    // orientation without hard-coded sizes.
                    int rows = table.getRows(), columns = table.getColumns();
                    int[][] expected = new int[rows][columns];
                    table.setDirection(direction);
                    for (short r = 0; r < rows; r++)
                        for (short c = 0; c < columns; c++) {
                            // Numbers are unique and at least 1, leaving 0 to mark an empty cell;
                            // with 14 columns, cell (2,5) holds 2*14+5+1 = 34.
                            expected[r][c] = r * columns + c + 1;
                            // The number is used as both group and id, and toShort of the id is
                            // read back to place each chip in the comparison.
                            table.add(new ObjectID((short) expected[r][c]), new ObjectID((short) expected[r][c]), r, c);
                        }
                    expected[pair[0]][pair[1]] = expected[pair[2]][pair[3]] = 0;
                    table.removeIndexData(table.getIndexData((short) pair[0], (short) pair[1]));
                    table.removeIndexData(table.getIndexData((short) pair[2], (short) pair[3]));
                    // The model is packed only after both cells are cleared, so the comparison
                    // covers the table's state after the second removal.
                    close(expected, direction);

                    int[][] actual = new int[rows][columns];
                    // Cells with no remaining IndexData stay 0, matching the model's empty cells.
                    for (TableObjects.IndexData d : table.getIndexData())
                        actual[d.getRow()][d.getColumn()] = d.getObjectId().toShort();
                    assertEquals(orientation + " " + direction + " " + Arrays.toString(pair),
                            Arrays.deepToString(expected), Arrays.deepToString(actual));
                }
    }

    /** The rule: each line (or half of it) packs its chips toward one side. */
    private static void close(int[][] grid, DirectionClassical direction) {
        // With 14 columns, hc = 7 splits them into 0..6 and 7..13; with 8 rows, hr = 4.
        int rows = grid.length, columns = grid[0].length, hr = rows / 2, hc = columns / 2;
        // Each switch handles only one axis's directions, and the other axis's directions fall to
        // default, so a given direction packs along rows or along columns but not both.
        for (int r = 0; r < rows; r++)
            switch (direction) {
                case LEFT: pack(grid, true, r, 0, columns, true); break;
                case RIGHT: pack(grid, true, r, 0, columns, false); break;
                // The left half packs toward its right end and the right half toward its left, so
                // chips meet at the middle; EDGE does the reverse.
                case HORIZONTAL_CENTER: pack(grid, true, r, 0, hc, false); pack(grid, true, r, hc, columns, true); break;
                case HORIZONTAL_EDGE: pack(grid, true, r, 0, hc, true); pack(grid, true, r, hc, columns, false); break;
                // The upper half of the rows packs left and the lower half packs right.
                case LEFT_RIGHT: pack(grid, true, r, 0, columns, r < hr); break;
                case RIGHT_LEFT: pack(grid, true, r, 0, columns, r >= hr); break;
                default: break;
            }
        for (int c = 0; c < columns; c++)
            switch (direction) {
                case UP: pack(grid, false, c, 0, rows, true); break;
                case DOWN: pack(grid, false, c, 0, rows, false); break;
                case VERTICAL_CENTER: pack(grid, false, c, 0, hr, false); pack(grid, false, c, hr, rows, true); break;
                case VERTICAL_EDGE: pack(grid, false, c, 0, hr, true); pack(grid, false, c, hr, rows, false); break;
                // The left half of the columns packs up and the right half packs down.
                case TOP_BOTTOM: pack(grid, false, c, 0, rows, c < hc); break;
                case BOTTOM_TOP: pack(grid, false, c, 0, rows, c >= hc); break;
                default: break;
            }
    }

    /** Packs cells from..to-1 of a row (or column) toward the low or the high end. */
    private static void pack(int[][] grid, boolean row, int line, int from, int to, boolean low) {
        // Collects the nonzero values in their order; n is how many there are.
        int[] chips = new int[to - from];
        int n = 0;
        for (int i = from; i < to; i++) {
            int v = row ? grid[line][i] : grid[i][line];
            if (v != 0) chips[n++] = v;
        }
        for (int i = from; i < to; i++) {
            // For the low end, chip k goes to cell from+k. For the high end, the chips start at
            // to-n. For example, with from 0, to 7 and n 5, cells 0 and 1 get k = -2 and -1 and
            // become 0, and cells 2 to 6 get the chips in order.
            int k = low ? i - from : i - (to - n);
            int v = k >= 0 && k < n ? chips[k] : 0;
            if (row) grid[line][i] = v; else grid[i][line] = v;
        }
    }
}
