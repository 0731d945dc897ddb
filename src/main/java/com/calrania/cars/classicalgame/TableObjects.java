/*
 * Keeps the game grid as a map from cell to IndexData, sized 8 by 14 or 14 by 8 depending on
 * orientation. Objects are placed either one after another in row-major order through
 * MethodAddIndex, or at given cells. refreshTable can shuffle them among the occupied cells. Each
 * object carries a connection set that callers fill and query. Removed objects are collected, and
 * once two are pending updateIndexData slides the remaining objects into the gaps along the
 * direction last passed to setDirection. Every slide re-creates the moved object's IndexData with
 * an empty connection set.
 */
package com.calrania.cars.classicalgame;

import com.calrania.cars.constants.ConstShort;
import com.calrania.cars.constants.DirectionClassical;
import com.calrania.cars.model.ObjectID;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class TableObjects {
    /**
     * Grid size in landscape. Portrait orientation swaps these to 14 rows by 8 columns.
     */
    public static final short ROWS = 8;
    public static final short COLUMNS = 14;

    /**
     * Fills cells row by row from (0,0); lastRow and lastColumn point at the next cell to use.
     */
    private class MethodAddIndex {
        short lastRow;
        short lastColumn;

        void add(ObjectID groupId, ObjectID objectId) {
            // Once every cell is taken, the object is dropped without notice, though the wrap
            // check below still runs.
            if (dataMap.size() < rows * columns) {
                // The wrap happens on the next call, so right after a row is filled lastColumn
                // equals columns.
                if (lastColumn >= columns) {
                    ++lastRow;
                    lastColumn = 0;
                }
                IndexData indexData = new IndexData(groupId, objectId, new Index(lastRow, lastColumn++));
                dataMap.put(indexData.index, indexData);
            }

            // ROWS + COLUMNS is 22 in both orientations, so this only fires after the last cell.
            // In landscape that leaves lastRow 7 and lastColumn 14, and 7 + 14 + 1 = 22, while
            // after row 6 the sum is only 21. The next sequential fill then starts at (0,0) again.
            if (lastColumn + lastRow + 1 >= ROWS + COLUMNS) {
                lastRow = lastColumn = 0;
            }
        }
    }

    /**
     * A cell position compared by row and column, so a freshly built Index finds the stored entry
     * in dataMap.
     */
    private class Index {
        private final short row;
        private final short column;

        private Index(short row, short column) {
            this.row = row;
            this.column = column;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof Index) {
                Index index = (Index) obj;
                return index.row == row && index.column == column;
            }

            return false;
        }

        @Override
        public int hashCode() {
            return getIndexValue();
        }

        /**
         * Row-major rank starting at 1: landscape (2,3) gives 3 + 1 + 2 * 14 = 32. It always
         * multiplies by COLUMNS, even with the portrait width of 8, and ranks stay distinct
         * because no column reaches 14. The rank serves both as the hash code and as the sort key.
         */
        private short getIndexValue() {
            short indexValue = (short) (this.column + 1);
            if (row > 0) {
                indexValue += row * COLUMNS;
            }

            return indexValue;
        }
    }

    /**
     * One placed object. index changes when refreshTable shuffles or a slide re-adds the object.
     * connections holds the ids of objects this one may link with; addConnect fills it, and
     * canConnect and the table-wide queries read it.
     */
    public class IndexData implements Comparable<IndexData> {
        private final ObjectID groupId;
        private final ObjectID objectId;
        private Index index;
        private final CopyOnWriteArraySet<ObjectID> connections;

        private IndexData(ObjectID groupId, ObjectID objectId, Index index) {
            this.groupId = groupId;
            this.objectId = objectId;
            this.index = index;
            connections = new CopyOnWriteArraySet<>();
        }

        ObjectID getGroupId() {
            return groupId;
        }

        ObjectID getObjectId() {
            return objectId;
        }

        short getRow() {
            return index.row;
        }

        short getColumn() {
            return index.column;
        }

        void addConnect(ObjectID objectId) {
            connections.add(objectId);
        }

        boolean canConnect(IndexData indexData) {
            return connections.contains(indexData.objectId);
        }

        void resetConnection() {
            connections.clear();
        }

        /**
         * Two entries are equal when they carry the same object id, whatever their cells.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof IndexData) {
                IndexData objectData = (IndexData) o;
                return objectId.equals(objectData.objectId);
            }

            return false;
        }

        /**
         * Orders by row-major rank, returning 1 only when this cell comes later and -1 otherwise.
         */
        @Override
        public int compareTo(IndexData o) {
            if (index.getIndexValue() > o.index.getIndexValue()) {
                return 1;
            }

            return -1;
        }
    }

    private final short rows;
    private final short columns;
    /**
     * Only cells holding an object are keys, so a missing key means a free cell.
     */
    private final ConcurrentHashMap<Index, IndexData> dataMap = new ConcurrentHashMap<>();
    private DirectionClassical direction = DirectionClassical.NONE;
    private final MethodAddIndex methodAddIndex = new MethodAddIndex();
    /**
     * Removed objects waiting for the gap-filling pass in updateIndexData.
     */
    private final List<IndexData> removedDataArrayList = new ArrayList<>();

    /**
     * Portrait swaps the constants, giving 14 rows of 8 columns.
     */
    TableObjects(int screenOrientation) {
        if (screenOrientation == ConstShort.SCREEN_ORIENTATION_PORTRAIT) {
            rows = COLUMNS;
            columns = ROWS;
        } else {
            rows = ROWS;
            columns = COLUMNS;
        }
    }

    short getRows() {
        return rows;
    }

    short getColumns() {
        return columns;
    }

    void setDirection(DirectionClassical direction) {
        this.direction = direction;
    }

    void add(ObjectID groupId, ObjectID objectId) {
        methodAddIndex.add(groupId, objectId);
    }

    /**
     * Checks neither bounds nor occupancy, and replaces any object already stored at that cell.
     */
    void add(ObjectID groupId, ObjectID objectId, short row, short column) {
        IndexData indexData = new IndexData(groupId, objectId, new Index(row, column));
        dataMap.put(indexData.index, indexData);
    }

    /**
     * Keeps the set of occupied cells and only redistributes objects among them. Each shuffled
     * object takes the i-th key and is put back, overwriting that key's entry, so every key
     * receives exactly one object. Connections are left as they are.
     */
    void refreshTable() {
        List<IndexData> indexDataList = new ArrayList<>(dataMap.values());
        List<Index> indexArrayList = new ArrayList<>(dataMap.keySet());
        Collections.shuffle(indexDataList);

        Index index;
        IndexData indexData;
        for (int i = 0; i < indexArrayList.size(); i++) {
            index = indexArrayList.get(i);
            indexData = indexDataList.get(i);
            indexData.index = index;
            dataMap.put(index, indexData);
        }
    }

    /**
     * Union of every object's connections; the null check covers an entry removed between reading
     * keySet and calling get.
     */
    Set<ObjectID> getAllConnection() {
        Set<ObjectID> indizes = new HashSet<>();
        for (Index index : dataMap.keySet()) {
            IndexData indexData = dataMap.get(index);
            if (indexData == null) continue;
            indizes.addAll(indexData.connections);
        }

        return indizes;
    }

    DirectionClassical getDirection() {
        return direction;
    }

    boolean isEmpty() {
        return dataMap.isEmpty();
    }

    IndexData getIndexData(short row, short column) {
        return dataMap.get(new Index(row, column));
    }

    ArrayList<IndexData> getIndexData() {
        ArrayList<IndexData> arrayList = new ArrayList<>(dataMap.values());
        Collections.sort(arrayList);
        return arrayList;
    }

    boolean isFreeIndex(short row, short column) {
        return !dataMap.containsKey(new Index(row, column));
    }

    /**
     * Bounds use this table's orientation-swapped rows and columns, not ROWS and COLUMNS.
     */
    boolean isOutsideTable(short row, short column) {
        return (row < 0 || column < 0 || row >= rows || column >= columns);
    }

    /**
     * Removals are handled in pairs: the first is only recorded, and the second triggers
     * updateIndexData, which empties the list.
     */
    void removeIndexData(IndexData indexData) {
        dataMap.remove(indexData.index);
        removedDataArrayList.add(indexData);

        if (removedDataArrayList.size() >= 2) {
            updateIndexData();
        }
    }

    boolean isAvailableConnection() {
        for (Index index : dataMap.keySet()) {
            IndexData indexData = dataMap.get(index);
            // Stops at the first object that has any connection.
            if (indexData == null || indexData.connections.isEmpty()) continue;
            return true;
        }

        return false;
    }

    private IndexData removeIndexData(short row, short column) {
        return dataMap.remove(new Index(row, column));
    }

    /**
     * Fills the gap at the removed object's column by moving each left neighbour one step right,
     * working outward until startColumn, so the cell at startColumn ends up empty. For a gap at
     * column 3 with start 0, column 2 moves to 3, then 1 to 2, then 0 to 1. An empty neighbour
     * moves nothing, leaving its target cell empty. Each move re-adds the object as a new
     * IndexData whose connection set starts empty.
     */
    private void moveToRight(IndexData indexData, short startColumn) {
        short objectColumn = indexData.getColumn();
        while (objectColumn > startColumn) {
            IndexData toEdgeIndexData = removeIndexData(indexData.getRow(), (short) (objectColumn - 1));
            if (toEdgeIndexData != null) {
                add(toEdgeIndexData.groupId, toEdgeIndexData.objectId, indexData.getRow(), objectColumn);
            }
            objectColumn--;
        }
    }

    /**
     * Mirror of moveToRight: right neighbours move one step left up to lastColumn. When lastColumn
     * equals columns, the last read falls one past the grid and finds nothing.
     */
    private void moveToLeft(IndexData indexData, short lastColumn) {
        short objectColumn = indexData.getColumn();
        while (objectColumn < lastColumn) {
            IndexData toEdgeIndexData = removeIndexData(indexData.getRow(), (short) (objectColumn + 1));
            if (toEdgeIndexData != null) {
                add(toEdgeIndexData.groupId, toEdgeIndexData.objectId, indexData.getRow(), objectColumn);
            }
            objectColumn++;
        }
    }

    /**
     * Moves objects from higher row indices one step toward lower ones, stopping at lastRow.
     */
    private void moveToUp(IndexData indexData, short lastRow) {
        short objectRow = indexData.getRow();
        while (objectRow < lastRow) {
            IndexData toEdgeIndexData = removeIndexData((short) (objectRow + 1), indexData.getColumn());
            if (toEdgeIndexData != null) {
                add(toEdgeIndexData.groupId, toEdgeIndexData.objectId, objectRow, indexData.getColumn());
            }
            objectRow++;
        }
    }

    /**
     * Moves objects from lower row indices one step toward higher ones, stopping at startRow.
     */
    private void moveToDown(IndexData indexData, short startRow) {
        short objectRow = indexData.getRow();
        while (objectRow > startRow) {
            IndexData toEdgeIndexData = removeIndexData((short) (objectRow - 1), indexData.getColumn());
            if (toEdgeIndexData != null) {
                add(toEdgeIndexData.groupId, toEdgeIndexData.objectId, objectRow, indexData.getColumn());
            }
            objectRow--;
        }
    }

    /**
     * With NONE nothing moves, and the pending removals are dropped.
     */
    private void updateIndexData() {
        if (direction == DirectionClassical.NONE) {
            this.removedDataArrayList.clear();
            return;
        }

        // Last index of the first half: 14 columns give 6, so columns 0–6 and 7–13 form the two
        // halves; 8 rows give 3.
        short halfColumns = (short) (columns / 2 - 1);
        short halfRows = (short) (rows / 2 - 1);

        IndexData indexData;
        // Sorting row-major fixes the processing order, which matters because each move shifts
        // cells where another pending gap may sit. For RIGHT with gaps at columns 3 and 7 of one
        // row, 3 is handled first: filling it shifts only columns 0–2, so column 7 still holds its
        // gap. Doing 7 first would push the gap at 3 over to 4. Plain RIGHT and DOWN take the
        // first entry, and LEFT and UP take the last.
        Collections.sort(this.removedDataArrayList);
        while (!this.removedDataArrayList.isEmpty()) {
            int lastIndex = this.removedDataArrayList.size() - 1;

            switch (direction) {
                case RIGHT:
                    indexData = this.removedDataArrayList.remove(0);
                    moveToRight(indexData, (short) 0);
                    break;

                case LEFT:
                    indexData = this.removedDataArrayList.remove(lastIndex);
                    moveToLeft(indexData, columns);
                    break;

                case UP:
                    indexData = this.removedDataArrayList.remove(lastIndex);
                    moveToUp(indexData, rows);
                    break;

                case DOWN:
                    indexData = this.removedDataArrayList.remove(0);
                    moveToDown(indexData, (short) 0);
                    break;

                // Gaps in the left half pull the left part toward the middle, and gaps in the
                // right half pull the right part toward the middle, with each shift staying inside
                // its half. Because sorting is row-major, the first entry can lie right of the
                // last when they sit in different rows, so the else branch checks both ends.
                case HORIZONTAL_CENTER:
                    if (this.removedDataArrayList.get(0).getColumn() <= halfColumns) {
                        indexData = this.removedDataArrayList.remove(0);
                        moveToRight(indexData, (short) 0);
                    } else {
                        if (this.removedDataArrayList.get(lastIndex).getColumn() > halfColumns) {
                            indexData = this.removedDataArrayList.remove(lastIndex);
                            moveToLeft(indexData, columns);
                        } else {
                            indexData = this.removedDataArrayList.remove(0);
                            moveToLeft(indexData, columns);
                        }
                    }

                    break;

                // HORIZONTAL_CENTER applied to rows: gaps with row up to halfRows draw
                // lower-indexed rows toward them, and the others draw higher-indexed rows toward
                // them, so objects pack toward the middle rows.
                case VERTICAL_CENTER:
                    if (this.removedDataArrayList.get(0).getRow() <= halfRows) {
                        indexData = this.removedDataArrayList.remove(0);
                        moveToDown(indexData, (short) 0);
                    } else {
                        if (this.removedDataArrayList.get(lastIndex).getRow() > halfRows) {
                            indexData = this.removedDataArrayList.remove(lastIndex);
                            moveToUp(indexData, rows);
                        } else {
                            indexData = this.removedDataArrayList.remove(0);
                            moveToUp(indexData, rows);
                        }
                    }

                    break;

                // Each half is bounded at its own side of the middle, so objects in each half pack
                // toward its outer edge.
                case HORIZONTAL_EDGE:
                    if (this.removedDataArrayList.get(0).getColumn() <= halfColumns) {
                        if (this.removedDataArrayList.get(lastIndex).getColumn() <= halfColumns) {
                            indexData = this.removedDataArrayList.remove(lastIndex);
                            moveToLeft(indexData, halfColumns);
                        } else {
                            indexData = this.removedDataArrayList.remove(0);
                            moveToLeft(indexData, halfColumns);
                        }
                    } else {
                        indexData = this.removedDataArrayList.remove(0);
                        moveToRight(indexData, (short) (halfColumns + 1));
                    }
                    break;

                // HORIZONTAL_EDGE applied to rows: rows up to halfRows pack toward row 0 and the
                // rest toward the last row, with each move bounded at the middle.
                case VERTICAL_EDGE:
                    if (this.removedDataArrayList.get(0).getRow() <= halfRows) {
                        if (this.removedDataArrayList.get(lastIndex).getRow() <= halfRows) {
                            indexData = this.removedDataArrayList.remove(lastIndex);
                            moveToUp(indexData, halfRows);
                        } else {
                            indexData = this.removedDataArrayList.remove(0);
                            moveToUp(indexData, halfRows);
                        }
                    } else {
                        indexData = this.removedDataArrayList.remove(0);
                        moveToDown(indexData, (short) (halfRows + 1));
                    }
                    break;

                // Chooses by row: objects in the first half of the rows slide toward column 0, and
                // those in the second half slide toward the last column.
                case LEFT_RIGHT:
                    if (this.removedDataArrayList.get(0).getRow() <= halfRows) {
                        if (this.removedDataArrayList.get(lastIndex).getRow() <= halfRows) {
                            indexData = this.removedDataArrayList.remove(lastIndex);
                            moveToLeft(indexData, columns);
                        } else {
                            indexData = this.removedDataArrayList.remove(0);
                            moveToLeft(indexData, columns);
                        }
                    } else {
                        indexData = this.removedDataArrayList.remove(0);
                        moveToRight(indexData, (short) 0);
                    }
                    break;

                // Opposite of LEFT_RIGHT: first-half rows slide toward the last column, and
                // second-half rows slide toward column 0.
                case RIGHT_LEFT:
                    if (this.removedDataArrayList.get(0).getRow() <= halfRows) {
                        indexData = this.removedDataArrayList.remove(0);
                        moveToRight(indexData, (short) 0);
                    } else {
                        if (this.removedDataArrayList.get(lastIndex).getRow() > halfRows) {
                            indexData = this.removedDataArrayList.remove(lastIndex);
                            moveToLeft(indexData, columns);
                        } else {
                            indexData = this.removedDataArrayList.remove(0);
                            moveToLeft(indexData, columns);
                        }
                    }
                    break;

                // Chooses by column: first-half columns pack toward row 0, and second-half columns
                // pack toward the last row.
                case TOP_BOTTOM:
                    if (this.removedDataArrayList.get(0).getColumn() <= halfColumns) {
                        if (this.removedDataArrayList.get(lastIndex).getColumn() <= halfColumns) {
                            indexData = this.removedDataArrayList.remove(lastIndex);
                            moveToUp(indexData, rows);
                        } else {
                            indexData = this.removedDataArrayList.remove(0);
                            moveToUp(indexData, rows);
                        }
                    } else {
                        indexData = this.removedDataArrayList.remove(0);
                        moveToDown(indexData, (short) 0);
                    }
                    break;

                // Opposite of TOP_BOTTOM: first-half columns pack toward the last row, and
                // second-half columns pack toward row 0.
                case BOTTOM_TOP:
                    if (this.removedDataArrayList.get(0).getColumn() <= halfColumns) {
                        indexData = this.removedDataArrayList.remove(0);
                        moveToDown(indexData, (short) 0);
                    } else {
                        if (this.removedDataArrayList.get(lastIndex).getColumn() > halfColumns) {
                            indexData = this.removedDataArrayList.remove(lastIndex);
                            moveToUp(indexData, rows);
                        } else {
                            indexData = this.removedDataArrayList.remove(0);
                            moveToUp(indexData, rows);
                        }
                    }
                    break;
            }
        }
    }
}
