package com.motorola.contextual.smartrules.db.table;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

/**
 * This class represents a tuple in the condition sensor table. Users of the database access specifies tuples of the database as an
 * instance of this tuple class.
 */
public class ConditionSensorTuple extends TupleBase implements Cloneable, Parcelable, Comparable<ConditionSensorTuple> {

    private static final String TAG = ConditionSensorTuple.class.getSimpleName();

    private long parentFkey;
    private String sensorName;
    private String sensorInstanceName;
    private String vSensor;


    /**
     * This map is created lazily on first use and then shared; nothing here synchronizes its
     * creation.
     */
    private static HashMap<String,String> conditionSensorInfo = null;

    public static final Parcelable.Creator<ConditionSensorTuple> CREATOR = new Parcelable.Creator<ConditionSensorTuple>() {

        /* (non-Javadoc)
         * @see android.os.Parcelable.Creator#newArray(int)
         */
        @Override
        public ConditionSensorTuple[] newArray(int size) {
            return new ConditionSensorTuple[size];
        }

        /* (non-Javadoc)
         * @see android.os.Parcelable.Creator#createFromParcel(android.os.Parcel)
         */
        @Override
        public ConditionSensorTuple createFromParcel(Parcel parcel) {
            return new ConditionSensorTuple(parcel);
        }
    };

    public ConditionSensorTuple() {
        super();
    }

    /**
     * @param tuple source tuple
     */
    public ConditionSensorTuple(ConditionSensorTuple tuple) {
        super();
        copy(tuple);
    }

    /**
     * @param _id row id
     * @param ruleFkey parent foreign key
     * @param sensorName sensor name
     * @param sensorInstanceName VSM sensor instance name
     * @param vSensor vSensor value
     */
    public ConditionSensorTuple(long _id, long ruleFkey, String sensorName,
            String sensorInstanceName, String vSensor) {
        super();
        this._id = _id;
        // The ruleFkey parameter is stored as the parent (condition) foreign key.
        parentFkey = ruleFkey;
        this.sensorName = sensorName;
        this.sensorInstanceName = sensorInstanceName;
        this.vSensor = vSensor;
    }

    /**
     * Constructor intialized with a parcel.
     */
    public ConditionSensorTuple(Parcel parcel) {
        super(parcel);
        parentFkey = parcel.readLong();
        sensorName = parcel.readString();
        sensorInstanceName = parcel.readString();
        vSensor = parcel.readString();
    }

    /**
     * @return the DB linkage of the owning condition
     */
    public long getParentFkey() {
        return parentFkey;
    }

    /**
     * @param fk parent DB linkage
     */
    public void setParentFkey(long fk) {
        parentFkey = fk;
    }
    /**
     * @return the sensorName
     */
    public String getSensorName() {
        return sensorName;
    }

    /**
     * @param sensorName the sensorName to set
     */
    public void setSensorName(String sensorName) {
        this.sensorName=sensorName;
    }

    /**
     * @return sensor instance name
     */
    public String getSensorInstanceName() {
        return sensorInstanceName;
    }

    /**
     * @param sensorInstanceName
     */
    public void setSensorInstanceName(String sensorInstanceName) {
        this.sensorInstanceName = sensorInstanceName;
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
     * Copies all field values of the passed object into this object
     *
     * @param tuple source tuple
     * @return this tuple
     */
    public ConditionSensorTuple copy(ConditionSensorTuple tuple){
        super.copy(tuple);
        parentFkey = tuple.parentFkey;
        sensorName = tuple.sensorName;
        sensorInstanceName = tuple.sensorInstanceName;
        vSensor = tuple.vSensor;
        return this;
    }

    /* (non-Javadoc)
     * @see com.motorola.contextual.smartrules.db.table.TupleBase#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(parentFkey);
        dest.writeString(sensorName);
        dest.writeString(sensorInstanceName);
        dest.writeString(vSensor);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        return (o instanceof ConditionSensorTuple) && (this.compareTo((ConditionSensorTuple) o) == 0);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // These are the same fields that compareTo checks, which keeps hashCode consistent with
        // equals.
        int hash = 41;
        hash = Hash.hash(hash, _id);
        hash = Hash.hash(hash, parentFkey);
        hash = Hash.hash(hash, sensorName);
        hash = Hash.hash(hash, sensorInstanceName);
        hash = Hash.hash(hash, vSensor);
        return hash;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(ConditionSensorTuple another) {
        // Equality test only: 0 when all fields match, otherwise 1, never negative. Two nulls
        // match; null against a value does not.
        boolean differ =(this._id != another._id) ||
                        (this.parentFkey != another.parentFkey) ||
                        ((this.sensorName != null || another.sensorName != null) &&
                         (this.sensorName == null || !this.sensorName.equals(another.sensorName))) ||
                        ((this.sensorInstanceName != null || another.sensorInstanceName != null) &&
                         (this.sensorInstanceName == null || !this.sensorInstanceName.equals(another.sensorInstanceName))) ||
                        ((this.vSensor != null || another.vSensor != null) &&
                                (this.vSensor== null || !this.vSensor.equals(another.vSensor)));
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
        sb.append(", parentFkey=").append(parentFkey)
        .append(", sensorName=").append(sensorName)
        .append(", sensorInstanceName=").append(sensorInstanceName)
        .append(", vSensor=").append(vSensor);
        return sb.toString();
    }

    /**
     * Get a hash map of ConditionSensorInfo
     * @see initConditionInfoMap() for more details
     * @return < Tag , DB string >
     */
    public static HashMap<String,String> getConditionSensorInfoMap() {
        // The map is built on the first call; every later call returns the same instance.
        if (conditionSensorInfo == null) {
            initConditionInfoMap();
        }
            return conditionSensorInfo;
    }

    /**
     * Initialize the ConditionInfo Map
     * Map consists of <TAG, DB String> which can be used
     * populate the XML Serializer
     */
    private static void initConditionInfoMap() {
        //Initialize the Map
        conditionSensorInfo = new HashMap<String, String>();

        //Put the tags and respective db strings
        conditionSensorInfo.put("VSENSOR", ConditionSensorTable.Columns.VSENSOR);
    }

    /**
     * Parses through the Cursor with
     * ConditionSensor information and creates an XMl String out of it on the given Xml serializer
     * @param serializeTo
     * @param condSensorCursor
     * @throws Exception
     */
    public static void createXmlStringForConditionSensor(XmlSerializer serializeTo, Cursor condSensorCursor)
                                                          throws Exception {
        if (serializeTo != null && condSensorCursor != null) {
            // Nothing is written for an empty cursor, not even empty tags.
            if (condSensorCursor.moveToFirst()) {
                //Create an Iterator over the map and serialize the tags with the data
                Iterator<Map.Entry<String, String>> iterObj = getConditionSensorInfoMap().entrySet().iterator();
                while (iterObj.hasNext()) {
                    Map.Entry<String, String> entryObj = iterObj.next();
                    serializeTo.startTag(null, entryObj.getKey());
                    // All cursor rows are written into a single tag as consecutive CDATA sections.
                    // The cursor is left at its end, so with a second map entry the do-while would
                    // write only the last row again.
                    do {
                        String dbStyle = condSensorCursor.getString(
                                condSensorCursor.getColumnIndexOrThrow(entryObj.getValue()));
                        // Null and empty values are both written as the literal text "null", so
                        // the two cannot be told apart in the output.
                        serializeTo.cdsect(TextUtils.isEmpty(dbStyle) ? "null" : dbStyle);
                    } while (condSensorCursor.moveToNext());

                    serializeTo.endTag(null, entryObj.getKey());
                    serializeTo.text("\n");
                }

            }
        } else {
            // A null argument is only logged; the serializer gets no output and no exception is
            // thrown.
            Log.e(TAG,"Xml Serializer or Condition Sensor Cursor is null");
        }
    }
}
