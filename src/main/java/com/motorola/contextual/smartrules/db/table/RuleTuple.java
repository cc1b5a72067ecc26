/*
 * Holds one Rule row in memory. RuleTable.toTuple builds it from a cursor row through the
 * positional constructor, and RuleTable.toContentValues turns it back into column values. Most
 * fields are fixed after construction, with key, icon and the inherited row id the ones that can
 * be set afterwards, and copy duplicates the whole state. The is... methods read the integer and
 * text codes in the fields as yes/no answers.
 */
package com.motorola.contextual.smartrules.db.table;

import android.os.Parcel;

/**
 * This class represents a tuple in the rule table. Users of the database access specifies tuples
 * of the database as an instance of this tuple class.
 */
public class RuleTuple extends TupleBase {

    /**
     * isEnabled treats only 1 as enabled, so any other stored value, 2 included, reads as
     * disabled.
     */
    private int enabled;
    private float rank;
    private String key;
    /**
     * Same rule as enabled: isActive is true only for 1.
     */
    private int active;
    /** 0 automatic, 1 manual */
    private int ruleType;
    /**
     * isSample needs 4 here and isSuggested needs 3, each also requiring flags to be "s".
     */
    private int source;
    private int communityRating;
    private String communityAuthor;
    private String flags;
    private String name;
    private String desc;
    private String tags;
    private String conditions;
    private String inferLogic;
    private String inferStatus;
    private int suggState;
    private String suggested;
    /**
     * Held as a long because RuleTable.toTuple reads the column with getLong.
     */
    private long lifecycle;
    private int silent;
    private String vSensor;
    private String ruleSyntax;
    private long lastActiveDateTime;
    private long lastInactiveDateTime;
    private long createdDateTime;
    private long lastEditedDateTime;
    private String icon;
    private long sampleFkOrCount;

    /**
     * _id stays -1 from TupleBase, so RuleTable.toContentValues leaves the id out and an insert
     * gets a new one.
     */
    public RuleTuple() {
        super();
    }

    /**
     * @param tuple source tuple
     */
    public RuleTuple(RuleTuple tuple) {
        super();
        // Overwrites the -1 row id set by super() along with every rule field; a null source
        // throws NullPointerException in TupleBase.copy.
        copy(tuple);
    }

    /**
     * Constructor intialized with a parcel.
     */
    public RuleTuple(Parcel parcel) {
        // Only the row id is read from the parcel; every rule field keeps its Java default, 0, 0f
        // or null.
        super(parcel);
    }

    /**
     * Parameters are taken in the order of RuleTable's column list, which toTuple relies on. Runs
     * of same-typed parameters, such as the eight Strings from communityAuthor to inferStatus,
     * compile in any order, so a swap silently mixes up fields.
     */
    public RuleTuple(long _id, int enabled, float rank, String key, int active, int ruleType,
            int source, int communityRating, String communityAuthor, String flags, String name,
            String desc, String tags, String conditions, String inferLogic, String inferStatus,
            int suggState, String suggested, long lifecycle, int silent, String vSensor,
            String ruleSyntax, long lastActiveDateTime, long lastInactiveDateTime,
            long createdDateTime, long lastEditedDateTime, String icon, long sampleFkOrCount) {
        super();
        this._id = _id;
        this.enabled = enabled;
        this.rank = rank;
        this.key = key;
        this.active = active;
        this.ruleType = ruleType;
        this.source = source;
        this.communityRating = communityRating;
        this.communityAuthor = communityAuthor;
        this.flags = flags;
        this.name = name;
        this.desc = desc;
        this.tags = tags;
        this.conditions = conditions;
        this.inferLogic = inferLogic;
        this.inferStatus = inferStatus;
        this.suggState = suggState;
        this.suggested = suggested;
        this.lifecycle = lifecycle;
        this.silent = silent;
        this.vSensor = vSensor;
        this.ruleSyntax = ruleSyntax;
        this.lastActiveDateTime = lastActiveDateTime;
        this.lastInactiveDateTime = lastInactiveDateTime;
        this.createdDateTime = createdDateTime;
        this.lastEditedDateTime = lastEditedDateTime;
        this.icon = icon;
        this.sampleFkOrCount = sampleFkOrCount;
    }

    /**
     * Copies all field values of the passed object into this object
     *
     * @param tuple source tuple
     * @return this tuple
     */
    public RuleTuple copy(RuleTuple tuple) {
        // A call whose argument is typed only as TupleBase selects the base overload and copies
        // just _id. Strings are shared, which is harmless because they are immutable.
        super.copy(tuple);
        enabled = tuple.enabled;
        rank = tuple.rank;
        key = tuple.key;
        active = tuple.active;
        ruleType = tuple.ruleType;
        source = tuple.source;
        communityRating = tuple.communityRating;
        communityAuthor = tuple.communityAuthor;
        flags = tuple.flags;
        name = tuple.name;
        desc = tuple.desc;
        tags = tuple.tags;
        conditions = tuple.conditions;
        inferLogic = tuple.inferLogic;
        inferStatus = tuple.inferStatus;
        suggState = tuple.suggState;
        suggested = tuple.suggested;
        lifecycle = tuple.lifecycle;
        silent = tuple.silent;
        vSensor = tuple.vSensor;
        ruleSyntax = tuple.ruleSyntax;
        lastActiveDateTime = tuple.lastActiveDateTime;
        lastInactiveDateTime = tuple.lastInactiveDateTime;
        createdDateTime = tuple.createdDateTime;
        lastEditedDateTime = tuple.lastEditedDateTime;
        icon = tuple.icon;
        sampleFkOrCount = tuple.sampleFkOrCount;
        return this;
    }

    /** @return true when the rule is enabled */
    public boolean isEnabled() {
        return enabled == 1;
    }

    /** @return true when the rule is active */
    public boolean isActive() {
        return active == 1;
    }

    /** @return true when the rule runs on its conditions rather than by hand */
    public boolean isAutomatic() {
        // Only 0 counts as automatic; 1 and any other value make this false.
        return ruleType == 0;
    }

    /** @return true for a sample rule (source factory) that the user has not accepted yet */
    public boolean isSample() {
        // Both tests must hold, so source 4 with flags null or "x" gives false. Calling equals on
        // the literal keeps a null flags from throwing.
        return source == 4 && "s".equals(flags);
    }

    /** @return true for a suggested rule that the user has not accepted yet */
    public boolean isSuggested() {
        // Differs from isSample only in the source code it expects, 3 instead of 4, so no tuple
        // can be both.
        return source == 3 && "s".equals(flags);
    }

    public int getEnabled() {
        return enabled;
    }

    public float getRank() {
        return rank;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getActive() {
        return active;
    }

    public int getRuleType() {
        return ruleType;
    }

    public int getSource() {
        return source;
    }

    public int getCommunityRating() {
        return communityRating;
    }

    public String getCommunityAuthor() {
        return communityAuthor;
    }

    public String getFlags() {
        return flags;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getTags() {
        return tags;
    }

    public String getConditions() {
        return conditions;
    }

    public String getInferLogic() {
        return inferLogic;
    }

    public String getInferStatus() {
        return inferStatus;
    }

    public int getSuggState() {
        return suggState;
    }

    public String getSuggested() {
        return suggested;
    }

    public long getLifecycle() {
        return lifecycle;
    }

    public int getSilent() {
        return silent;
    }

    public String getVSensor() {
        return vSensor;
    }

    public String getRuleSyntax() {
        return ruleSyntax;
    }

    public long getLastActiveDateTime() {
        return lastActiveDateTime;
    }

    public long getLastInactiveDateTime() {
        return lastInactiveDateTime;
    }

    public long getCreatedDateTime() {
        return createdDateTime;
    }

    public long getLastEditedDateTime() {
        return lastEditedDateTime;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public long getSampleFkOrCount() {
        return sampleFkOrCount;
    }

    @Override
    public String toString() {
        // Prints a subset of fields after the base text, e.g. "  Rule._id=5, key=k, name=n,
        // enabled=1, ..." with its two leading spaces.
        return "  Rule." + super.toString() + ", key=" + key + ", name=" + name + ", enabled="
                + enabled + ", active=" + active + ", ruleType=" + ruleType + ", source=" + source
                + ", flags=" + flags;
    }
}
