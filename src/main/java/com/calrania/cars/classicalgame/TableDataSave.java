/*
 * One saved table cell: the object's group, its own id, its texture id and its row and column.
 * These cells are collected in a TableDataList that reports whether any group id repeats.
 */
package com.calrania.cars.classicalgame;

import android.util.Log;

import com.calrania.cars.model.ObjectID;

import java.util.ArrayList;
import java.util.List;

public class TableDataSave {

    public static final class TableDataList extends ArrayList<TableDataSave> {
        /**
         * Returns true as soon as any group id occurs a second time, and false when all differ,
         * including for an empty list. The log line shows the first group id seen, not the
         * repeated one.
         */
        public boolean isValid() {
            List<ObjectID> groupIds = new ArrayList<>();
            for (TableDataSave tableDataSave : this) {
                if (groupIds.contains(tableDataSave.groupId)) {
                    Log.d("objectIDS =>", groupIds.get(0).toString());
                    return true;
                }
                groupIds.add(tableDataSave.groupId);
            }
            return false;
        }
    }

    private ObjectID groupId;
    private ObjectID objectId;
    private ObjectID textureId;
    private short row;
    private short column;

    /**
     * Leaves row and column at 0 until setRow and setColumn are called.
     */
    public TableDataSave(ObjectID groupId, ObjectID objectId, ObjectID textureId) {
        this.groupId = groupId;
        this.objectId = objectId;
        this.textureId = textureId;
    }

    public TableDataSave(ObjectID groupId, ObjectID objectId, ObjectID textureId, short row, short column) {
        this.groupId = groupId;
        this.objectId = objectId;
        this.textureId = textureId;
        this.row = row;
        this.column = column;
    }

    public ObjectID getGroupId() {
        return groupId;
    }

    public ObjectID getObjectId() {
        return objectId;
    }

    public ObjectID getTextureId() {
        return textureId;
    }

    public short getRow() {
        return row;
    }

    public short getColumn() {
        return column;
    }

    public void setRow(short row) {
        this.row = row;
    }

    public void setColumn(short column) {
        this.column = column;
    }
}
