/*
 * Holds one Action row in memory: each field mirrors an ActionTable column, and the row id sits in
 * the inherited _id. ActionTable.toTuple builds instances through the all-fields constructor, and
 * toContentValues reads them back through the getters, so the constructor's parameter order must
 * stay equal to ActionTable.COLUMN_NAMES.
 */
package com.motorola.contextual.smartrules.db.table;

import android.os.Parcel;

/**
 * This class represents a tuple in the action table. Users of the database access specifies tuples
 * of the database as an instance of this tuple class.
 */
public class ActionTuple extends TupleBase {

    /**
     * The Rule._id of the owning rule; ActionTable writes it to the NOT NULL FkRule_id column.
     */
    private long parentFk;
    /**
     * The int flags are stored as they are in INTEGER columns, and the conflict queries treat 1 as
     * set.
     */
    private int enabled;
    private int active;
    private int confWinner;
    private int onExitModeFlag;
    private int suggState;
    private String suggReason;
    private String description;
    private String publisherKey;
    private int modality;
    private String stateMachineName;
    private String targetState;
    private String uri;
    private String activityIntent;
    private String actionSyntax;
    /**
     * A long, to match the getLong read in ActionTable.toTuple; clearLastFiredDateTime sets it
     * back to 0.
     */
    private long lastFiredDateTime;
    private String actFailMsg;
    private String icon;

    /**
     * Leaves every field of this class at its Java default: 0 for numbers, null for strings.
     */
    public ActionTuple() {
        super();
    }

    /**
     * @param tuple source tuple
     */
    public ActionTuple(ActionTuple tuple) {
        // Delegates to copy, so any change to copy also changes this constructor.
        super();
        copy(tuple);
    }

    /**
     * Constructor intialized with a parcel.
     */
    public ActionTuple(Parcel parcel) {
        super(parcel);
    }

    /**
     * Takes values in ActionTable.COLUMN_NAMES order. _id is the inherited field and is assigned
     * directly, and toContentValues leaves it out when it is 0 or less.
     */
    public ActionTuple(long _id, long parentFk, int enabled, int active, int confWinner, int onExitModeFlag, int suggState, String suggReason, String description, String publisherKey, int modality, String stateMachineName, String targetState, String uri, String activityIntent, String actionSyntax, long lastFiredDateTime, String actFailMsg, String icon) {
        super();
        this._id = _id;
        this.parentFk = parentFk;
        this.enabled = enabled;
        this.active = active;
        this.confWinner = confWinner;
        this.onExitModeFlag = onExitModeFlag;
        this.suggState = suggState;
        this.suggReason = suggReason;
        this.description = description;
        this.publisherKey = publisherKey;
        this.modality = modality;
        this.stateMachineName = stateMachineName;
        this.targetState = targetState;
        this.uri = uri;
        this.activityIntent = activityIntent;
        this.actionSyntax = actionSyntax;
        this.lastFiredDateTime = lastFiredDateTime;
        this.actFailMsg = actFailMsg;
        this.icon = icon;
    }

    /**
     * Copies all field values of the passed object into this object
     *
     * @param tuple source tuple
     * @return this tuple
     */
    public ActionTuple copy(ActionTuple tuple) {
        // The base class copies its own fields first, then the rest are assigned one by one.
        // String fields end up sharing the same immutable objects.
        super.copy(tuple);
        parentFk = tuple.parentFk;
        enabled = tuple.enabled;
        active = tuple.active;
        confWinner = tuple.confWinner;
        onExitModeFlag = tuple.onExitModeFlag;
        suggState = tuple.suggState;
        suggReason = tuple.suggReason;
        description = tuple.description;
        publisherKey = tuple.publisherKey;
        modality = tuple.modality;
        stateMachineName = tuple.stateMachineName;
        targetState = tuple.targetState;
        uri = tuple.uri;
        activityIntent = tuple.activityIntent;
        actionSyntax = tuple.actionSyntax;
        lastFiredDateTime = tuple.lastFiredDateTime;
        actFailMsg = tuple.actFailMsg;
        icon = tuple.icon;
        // Returning this lets a call chain on, e.g. new ActionTuple().copy(other).getActive().
        return this;
    }

    /**
     * Forgets when the action last fired.
     */
    public void clearLastFiredDateTime() {
        // ActionTable.toContentValues then stores this zero in LastFiredDT.
        lastFiredDateTime = 0;
    }

    public long getParentFk() {
        return parentFk;
    }

    /**
     * parentFk, active and confWinner are the only fields of this class with setters. The others
     * change only through the constructors, copy or, for lastFiredDateTime,
     * clearLastFiredDateTime.
     */
    public void setParentFk(long parentFk) {
        this.parentFk = parentFk;
    }

    public int getEnabled() {
        return enabled;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public int getConfWinner() {
        return confWinner;
    }

    public void setConfWinner(int confWinner) {
        this.confWinner = confWinner;
    }

    public int getOnExitModeFlag() {
        return onExitModeFlag;
    }

    public int getSuggState() {
        return suggState;
    }

    public String getSuggReason() {
        return suggReason;
    }

    public String getDescription() {
        return description;
    }

    public String getPublisherKey() {
        return publisherKey;
    }

    public int getModality() {
        return modality;
    }

    public String getStateMachineName() {
        return stateMachineName;
    }

    public String getTargetState() {
        return targetState;
    }

    public String getUri() {
        return uri;
    }

    public String getActivityIntent() {
        return activityIntent;
    }

    public String getActionSyntax() {
        return actionSyntax;
    }

    public long getLastFiredDateTime() {
        return lastFiredDateTime;
    }

    public String getActFailMsg() {
        return actFailMsg;
    }

    public String getIcon() {
        return icon;
    }

}
