/*
 * Holds the values of one condition row in memory, with row id handling inherited from TupleBase.
 * A tuple is filled either positionally through the full constructor or by copying another tuple,
 * and is read back through getters. After construction, the parent key is the only condition field
 * that can be changed in place.
 */
package com.motorola.contextual.smartrules.db.table;

import android.os.Parcel;

/**
 * This class represents a tuple in the condition table. Users of the database access specifies tuples
 * of the database as an instance of this tuple class.
 */
public class ConditionTuple extends TupleBase {

    /**
     * The only field with a setter, so the parent link can be set after the rest of the tuple is
     * built.
     */
    private long parentFkey;
    private int enabled;
    private int suggState;
    private String suggReason;
    private int condMet;
    private String publisherKey;
    private int modality;
    private String sensorName;
    private String activityIntent;
    private String targetState;
    private String description;
    private String stateSyntax;
    private long createdDateTime;
    private long lastFailDateTime;
    private String condFailMsg;
    private String icon;

    public ConditionTuple() {
        super();
    }

    /**
     * @param tuple source tuple
     */
    public ConditionTuple(ConditionTuple tuple) {
        super();
        // super() has just set _id to -1; copy then overwrites it and every condition field with
        // the source's values. A null source throws NullPointerException in TupleBase.copy.
        copy(tuple);
    }

    /**
     * Constructor intialized with a parcel.
     */
    public ConditionTuple(Parcel parcel) {
        // Only the row id is read from the parcel, by TupleBase; every condition field keeps its
        // Java default, 0 or null.
        super(parcel);
    }

    /**
     * Values are taken by position, and neighbouring parameters often share a type, such as the
     * five Strings from sensorName to stateSyntax. Passing two of them in swapped order compiles
     * and silently mixes up the fields.
     */
    public ConditionTuple(long _id, long parentFkey, int enabled, int suggState, String suggReason, int condMet, String publisherKey, int modality, String sensorName, String activityIntent, String targetState, String description, String stateSyntax, long createdDateTime, long lastFailDateTime, String condFailMsg, String icon) {
        super();
        this._id = _id;
        this.parentFkey = parentFkey;
        this.enabled = enabled;
        this.suggState = suggState;
        this.suggReason = suggReason;
        this.condMet = condMet;
        this.publisherKey = publisherKey;
        this.modality = modality;
        this.sensorName = sensorName;
        this.activityIntent = activityIntent;
        this.targetState = targetState;
        this.description = description;
        this.stateSyntax = stateSyntax;
        this.createdDateTime = createdDateTime;
        this.lastFailDateTime = lastFailDateTime;
        this.condFailMsg = condFailMsg;
        this.icon = icon;
    }

    /**
     * Copies all field values of the passed object into this object
     *
     * @param tuple source tuple
     * @return this tuple
     */
    public ConditionTuple copy(ConditionTuple tuple) {
        // This overload takes a ConditionTuple; a call whose argument is typed only as TupleBase
        // picks the base copy and copies just _id. Strings are shared rather than duplicated,
        // which is harmless because they are immutable.
        super.copy(tuple);
        parentFkey = tuple.parentFkey;
        enabled = tuple.enabled;
        suggState = tuple.suggState;
        suggReason = tuple.suggReason;
        condMet = tuple.condMet;
        publisherKey = tuple.publisherKey;
        modality = tuple.modality;
        sensorName = tuple.sensorName;
        activityIntent = tuple.activityIntent;
        targetState = tuple.targetState;
        description = tuple.description;
        stateSyntax = tuple.stateSyntax;
        createdDateTime = tuple.createdDateTime;
        lastFailDateTime = tuple.lastFailDateTime;
        condFailMsg = tuple.condFailMsg;
        icon = tuple.icon;
        return this;
    }


    public long getParentFkey() {
        return parentFkey;
    }

    public void setParentFkey(long parentFkey) {
        this.parentFkey = parentFkey;
    }

    public int getEnabled() {
        return enabled;
    }

    public int getSuggState() {
        return suggState;
    }

    public String getSuggReason() {
        return suggReason;
    }

    public int getCondMet() {
        return condMet;
    }

    public String getPublisherKey() {
        return publisherKey;
    }

    public int getModality() {
        return modality;
    }

    public String getSensorName() {
        return sensorName;
    }

    public String getActivityIntent() {
        return activityIntent;
    }

    public String getTargetState() {
        return targetState;
    }

    public String getDescription() {
        return description;
    }

    public String getStateSyntax() {
        return stateSyntax;
    }

    public long getCreatedDateTime() {
        return createdDateTime;
    }

    public long getLastFailDateTime() {
        return lastFailDateTime;
    }

    public String getCondFailMsg() {
        return condFailMsg;
    }

    public String getIcon() {
        return icon;
    }

}
