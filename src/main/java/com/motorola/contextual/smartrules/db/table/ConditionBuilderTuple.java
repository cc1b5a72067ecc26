package com.motorola.contextual.smartrules.db.table;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class represents a tuple in the condition builder table. Users of the database access specifies tuples of the database as an
 * instance of this tuple class.
 */
public class ConditionBuilderTuple extends TupleBase implements Cloneable, Parcelable, Comparable<ConditionBuilderTuple> {

    private long ruleFkey;
    private long conditionFkey;
    private long conditionSensorFkey;
    private String sensorName;
    private String hash;
    private int usedFlag;
    private String vSensor;

    /**
     * The Creator hands off to the parcel constructor, which reads back what writeToParcel wrote.
     */
    public static final Parcelable.Creator<ConditionBuilderTuple> CREATOR = new Parcelable.Creator<ConditionBuilderTuple>() {

        /* (non-Javadoc)
         * @see android.os.Parcelable.Creator#newArray(int)
         */
        @Override
        public ConditionBuilderTuple[] newArray(int size) {
            return new ConditionBuilderTuple[size];
        }

        /* (non-Javadoc)
         * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
         */
        @Override
        public ConditionBuilderTuple createFromParcel(Parcel parcel) {
            return new ConditionBuilderTuple(parcel);
        }
    };

    public ConditionBuilderTuple() {
        super();
    }

    /**
     * @param tuple source tuple
     */
    public ConditionBuilderTuple(ConditionBuilderTuple tuple) {
        super();
        // copy also calls super.copy, so the row id and other base state come across along with
        // the fields declared here.
        copy(tuple);
    }

    /**
     * @param _id row id
     * @param ruleFkey rule foreign key
     * @param conditionFkey condition foreign key
     * @param conditionSensorFkey condition sensor foreign key
     * @param sensorName sensor name
     * @param usedFlag used flag
     * @param vSensor vSensor value
     * @param hash sensor's hash value
     */
    public ConditionBuilderTuple(long _id, long ruleFkey, long conditionFkey, long conditionSensorFkey,
            String sensorName, int usedFlag, String vSensor,String hash) {
        super();
        this._id = _id;
        this.ruleFkey = ruleFkey;
        this.conditionFkey = conditionFkey;
        this.conditionSensorFkey = conditionSensorFkey;
        this.sensorName = sensorName;
        this.usedFlag = usedFlag;
        this.vSensor = vSensor;
        this.hash = hash;
    }

    /**
     * Constructor intialized with a parcel.
     */
    public ConditionBuilderTuple(Parcel parcel) {
        super(parcel);
        ruleFkey = parcel.readLong();
        conditionFkey = parcel.readLong();
        conditionSensorFkey = parcel.readLong();
        sensorName = parcel.readString();
        usedFlag = parcel.readInt();
        vSensor = parcel.readString();
        hash = parcel.readString();
    }

    /**
     * @return the DB linkage of the owning rule
     */
    public long getRuleFkey() {
        return ruleFkey;
    }

    /**
     * @param fk rule DB linkage
     */
    public void setRuleFkey(long fk) {
        this.ruleFkey = fk;
    }

    /**
     * @return the conditionFkey
     */
    public long getConditionFkey() {
        return conditionFkey;
    }

    /**
     * @param fk the conditionFkey to set
     */
    public void setConditionFkey(long fk) {
        this.conditionFkey = fk;
    }

    /**
     * @return the conditionSensorFkey
     */
    public long getConditionSensorFkey() {
        return conditionSensorFkey;
    }

    /**
     * @param conditionSensorFkey the conditionSensorFkey to set
     */
    public void setConditionSensorFkey(long conditionSensorFkey) {
        this.conditionSensorFkey = conditionSensorFkey;
    }

    /**
     * @return the sensorName
     */
    public String getSensorName() {
        return this.sensorName;
    }

    /**
     * @param sensorName the sensorName to set
     */
    public void setSensorName(String sensorName) {
        this.sensorName=sensorName;
    }

    /**
     * @return used flag value for CB screen
     */
    public int getUsedFlag() {
        return usedFlag;
    }

    /**
     * @param flag
     */
    public void setFlag(int flag) {
        this.usedFlag=flag;
    }

    /**
     * @return vSensor value
     */
    public String getVSensor() {
        return vSensor;
    }

    /**
     * @param vSensor
     */
    public void setVSensor(String vSensor) {
        this.vSensor = vSensor;
    }

    /**
     * @return Sensor's Hash Value value used for CB screen
     */
    public String getHashValue() {
        return hash;
    }

    /**
     * @param hash Sensor's Hash Value
     */
    public void setHashValue(String hash) {
        this.hash=hash;
    }


    /**
     * Copies all field values of the passed object into this object
     *
     * @param tuple source tuple
     * @return this tuple
     */
    public ConditionBuilderTuple copy(ConditionBuilderTuple tuple){
        super.copy(tuple);
        // When a field is added to this class, copy, hashCode, compareTo, toString and the table's
        // column mapping all have to be updated together.
        ruleFkey = tuple.ruleFkey;
        conditionFkey = tuple.conditionFkey;
        conditionSensorFkey = tuple.conditionSensorFkey;
        sensorName = tuple.sensorName;
        usedFlag = tuple.usedFlag;
        hash = tuple.hash;
        vSensor = tuple.vSensor;
        return this;
    }

    /* (non-Javadoc)
     * @see com.motorola.contextual.smartrules.db.table.TupleBase#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(ruleFkey);
        dest.writeLong(conditionFkey);
        dest.writeLong(conditionSensorFkey);
        dest.writeString(sensorName);
        dest.writeInt(usedFlag);
        dest.writeString(vSensor);
        dest.writeString(hash);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        // Equality means every field, _id included, is equal, so an unsaved tuple never equals the
        // same row after it is stored.
        return (o instanceof ConditionBuilderTuple) && (this.compareTo((ConditionBuilderTuple) o) == 0);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // The fields hashed here match the fields compareTo checks, so equal tuples get equal hash
        // codes.
        int result = 41;
        result = Hash.hash(result, _id);
        result = Hash.hash(result, ruleFkey);
        result = Hash.hash(result, conditionFkey);
        result = Hash.hash(result, conditionSensorFkey);
        result = Hash.hash(result, usedFlag);
        result = Hash.hash(result, sensorName);
        result = Hash.hash(result, vSensor);
        result = Hash.hash(result, hash);
        return result;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(ConditionBuilderTuple another) {
        // This only tests for equality: 0 means all fields match, 1 means some differ. It gives no
        // ordering, so sorting with it is meaningless. Two null strings count as equal; null
        // against a non-null value counts as different.
        boolean differ =(this._id != another._id) ||
                        (this.ruleFkey != another.ruleFkey) ||
                        (this.conditionFkey != another.conditionFkey) ||
                        (this.conditionSensorFkey != another.conditionSensorFkey) ||
                        (this.usedFlag != another.usedFlag) ||
                        ((this.sensorName != null || another.sensorName != null) &&
                         (this.sensorName == null || !this.sensorName.equals(another.sensorName))) ||
                        ((this.vSensor != null || another.vSensor != null) &&
                                (this.vSensor== null || !this.vSensor.equals(another.vSensor))) ||
                        ((this.hash != null || another.hash != null) &&
                                (this.hash== null || !this.hash.equals(another.hash)));
        return differ ? 1 : 0;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("  Condition.");
        sb.append(super.toString());
        // The labels "active" and "activityIntent" print usedFlag and hash.
        sb.append(", ruleFkey=").append(ruleFkey)
        .append(", conditionFkey=").append(conditionFkey)
        .append(", conditionSensorFkey=").append(conditionSensorFkey)
        .append(", sensorName=").append(sensorName)
        .append(", active=").append(usedFlag)
        .append(", vSensor=").append(vSensor)
        .append(", activityIntent=").append(hash);

        return sb.toString();
    }
}
