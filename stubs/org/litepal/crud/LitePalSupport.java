/*
 * Stand-in for LitePal's LitePalSupport (LitePal is not served by a registry): the base class of a table class.
 * Each field of a plain type is a column; a field holding another table object is stored as <class>_id; a List
 * of table objects is tied to this row by the <thisclass>_id column of their table.
 */
package org.litepal.crud;

import org.litepal.LitePal;

public class LitePalSupport {

    /** The row id once the object is saved, else 0. */
    long baseObjId;

    public long getBaseObjId() {
        return baseObjId;
    }

    public boolean isSaved() {
        return baseObjId > 0;
    }

    /** Inserts this object, or updates its row when it is saved already; true on success. */
    public boolean save() {
        return LitePal.saveObject(this);
    }

    /** Deletes this object's row and the rows that belong to it; the number of rows deleted. */
    public int delete() {
        if (!isSaved()) {
            return 0;
        }
        int rows = LitePal.deleteAll(getClass(), "id = ?", String.valueOf(baseObjId));
        baseObjId = 0;
        return rows;
    }

    /** Sets the row id that the database gave this object. */
    public void assignBaseObjId(long id) {
        baseObjId = id;
    }
}
