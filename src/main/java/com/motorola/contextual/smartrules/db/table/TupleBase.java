package com.motorola.contextual.smartrules.db.table;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of the tuples of the rules database: a row of a table, identified by its row id.
 */
public abstract class TupleBase implements Parcelable {

    /** row id; -1 until the row is stored */
    protected long _id = -1;

    /**
     * Hash code helper for the tuples' hashCode methods.
     */
    public static class Hash {

        private static final int PRIME = 31;

        public static int hash(int seed, long value) {
            // Folds the high 32 bits into the low ones, as Long.hashCode does. For example, 1L <<
            // 32 contributes 1 rather than 0.
            return PRIME * seed + (int) (value ^ (value >>> 32));
        }

        public static int hash(int seed, Object value) {
            return PRIME * seed + (value == null ? 0 : value.hashCode());
        }
    }

    public TupleBase() {
        super();
    }

    /**
     * Restores the row id from a parcel.
     */
    public TupleBase(Parcel parcel) {
        // Reads exactly the one long that writeToParcel writes. Subclasses that write more must
        // read it after this, in the same order.
        _id = parcel.readLong();
    }

    /**
     * @return the row id
     */
    public long get_id() {
        return _id;
    }

    /**
     * @param id the row id
     */
    public void set_id(long id) {
        _id = id;
    }

    /**
     * Copies the base state of the passed tuple into this one.
     */
    public TupleBase copy(TupleBase tuple) {
        // Only _id is copied here; subclasses copy their own fields after calling this.
        _id = tuple._id;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(_id);
    }

    @Override
    public String toString() {
        return "_id=" + _id;
    }
}
