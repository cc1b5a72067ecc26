package com.motorola.contextual.smartrules.rulesbuilder;

import android.os.Parcel;

import com.motorola.contextual.smartrules.db.table.ActionTuple;
import com.motorola.contextual.smartrules.util.Util;

import java.util.ArrayList;

/**
 * <code><pre>
 * CLASS:
 * Encapsulate the action tuple data together with its rules builder block data
 *
 * RESPONSIBILITIES:
 * Support ctor and getter/setter
 * Convert back to a plain ActionTuple
 *
 * USAGE:
 * See each method.
 *
 * </pre></code>
 */
@SuppressWarnings("serial")
public class RulesBuilderAction extends ActionTuple{
	String mBlockId;
	String mBlockInstanceId;
	String mState;

	/**
	 * Default Constructor
	 */
	public RulesBuilderAction() {
		// Block fields stay null here, unlike the ActionTuple constructor, which sets them to
		// empty strings and "unknown".
		super();
	}

	/**
	 * Constructor to convert an inherited ActionTuple to a RulesBuilderAction
	 *
	 * @param	actionTuple	the inherited ActionTuple object
	 */
	public RulesBuilderAction(ActionTuple actionTuple) {
		// Block fields get defaults so the state checks in Actions never meet a null state.
		super(actionTuple);
		//initialize the block related attrs with defaults
		mBlockId = "";
		mBlockInstanceId = "";
		mState = "unknown";
	}

	/**
	 * Constructor that inits all attrs
	 */
	public RulesBuilderAction(long id, long parentFk, int isEnabled,
			int isActive, int isConfWinner, int isOnExitModeFlag,
			int suggState, String suggReason, String description,
			String pubKey,int modality, String stateMachineName,
			String consumerTargetState, String consumerUri,
			String activityIntent, String actionSyntax, long lastFiredDateTime,
			String actionFailMessage, String icon, String blockId, String blockInstanceId, String state) {
		super(id, parentFk, isEnabled, isActive, isConfWinner,
				isOnExitModeFlag, suggState, suggReason, description,
				pubKey, modality, stateMachineName, consumerTargetState,
				consumerUri, activityIntent, actionSyntax, lastFiredDateTime,
				actionFailMessage, icon);
		setBlockId(blockId);
		setBlockInstanceId(blockInstanceId);
		setState(state);
	}

	/**
	 * Constructor enabling reconstruction from parcel
	 */
	public RulesBuilderAction(Parcel source){
        // Only the ActionTuple fields come from the parcel; block id, instance id and state stay
        // null.
        super(source);
	}
    
	/**
	 * Copies only the tuple fields, so block id, instance id and state are dropped from the
	 * result.
	 */
	public ActionTuple toActionTuple() {
		ActionTuple actionTuple = new ActionTuple(
				get_id(),
				getParentFk(),
				getEnabled(),
				getActive(),
				getConfWinner(),
				getOnExitModeFlag(),
				getSuggState(),
				getSuggReason(),
				getDescription(),
				getPublisherKey(),
				getModality(),
				getStateMachineName(),
				getTargetState(),
				getUri(),
				getActivityIntent(),
				getActionSyntax(),
				getLastFiredDateTime(),
				getActFailMsg(),
				getIcon());
		return actionTuple;
	}

	/**
	 * @return the mBlockId
	 */
	public String getBlockId() {
		return mBlockId;
	}

	/**
	 * @param blockId the mBlockId to set
	 */
	public void setBlockId(String blockId) {
		this.mBlockId = blockId;
	}

	/**
	 * @return the mBlockInstanceId
	 */
	public String getBlockInstanceId() {
		return mBlockInstanceId;
	}

	/**
	 * @param blockInstanceId the mBlockInstanceId to set
	 */
	public void setBlockInstanceId(String blockInstanceId) {
		this.mBlockInstanceId = blockInstanceId;
	}

	/**
	 * @return the mState
	 */
	public String getState() {
		return mState;
	}

	/**
	 * @param state the mState to set
	 */
	public void setState(String state) {
		this.mState = state;
	}

    public static class Actions extends ArrayList<RulesBuilderAction> {
        private static final long serialVersionUID = 1L;

        public Actions() {}

        /**
         * Iterates through actions to find connected action
         *
         * @return <code>true</code> or <code>false</code>
         */
        public boolean isConnectedActionPresent() {
            // An empty list yields false.
            boolean retVal = false;
            if (size() != 0) {
                //check if there is a connected action present
                for (int i = 0; i < size(); i++) {
                    // A null state throws NullPointerException here, as it can after the default
                    // or parcel constructors.
                    if (get(i).getEnabled() == 1 && !(get(i).getState().equals("deleted"))) {
                        retVal = true;
                        break;
                    }
                }
            }
            return retVal;
        }

        /**
         * Iterates through the list of RulesBuilderAction to check whether there are any unconfigured actions present
         *
         * @return <code>true</code> or <code>false</code>
         */
        public boolean isUnconfiguredActionPresent() {
            boolean retVal = false;
            //check if there is an unconfigured action present
            if (size() != 0) {
                // Stops at the first enabled, non-deleted action whose URI is null per
                // Util.isNull; deleted or disabled entries never count as unconfigured.
                for (int i = 0; i < size(); i++) {
                    //check only for non-deleted actions
                    if (!(get(i).getState().equals("deleted")) && get(i).getEnabled() == 1) {
                        if (Util.isNull(get(i).getUri())) {
                            retVal = true;
                            break;
                        }
                    }
                }
            }
            return retVal;
        }
    }
}
