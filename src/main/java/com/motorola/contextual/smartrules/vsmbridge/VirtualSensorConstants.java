package com.motorola.contextual.smartrules.vsmbridge;

import android.net.Uri;

import com.motorola.contextual.virtualsensor.manager.db.Schema;
import com.motorola.contextual.virtualsensor.manager.db.table.VirtualSensorTable;

/**
 * Constants used for talking to the virtual sensor manager (VSM)
 */
public interface VirtualSensorConstants {
	/**
	 * Points straight at the VSM table, so every query, insert and delete here targets the
	 * provider behind it.
	 */
	public static final Uri VSM_CONTENT_URI = Schema.VS_TABLE_CONTENT_URI;




	/**
	 * Insert key whose value is the whole sensor XML; the provider reads the definition from this
	 * column.
	 */
	public static final String VS_CREATE_KEY = "VS_XML";

	/**
	 * Result codes are negative, with 0 meaning success; gaps such as -2, -4 and -9 have no
	 * constant.
	 */
	public interface ErrorCode {
        /**
        * No error occured. SUCCESS
        */
        public static final int NO_ERROR= 0;

        /** Generic error. The request did not succeeded.*/
        public static final int ERROR = -1;

        /** ERROR_INTERNAL. Internal error. */
        public static final int ERROR_INTERNAL= -16;


        /**
        * ERROR_SENSOR_NAME_EXISTS. The virtual sensor name already exists.
        */
        public static final int ERROR_SENSOR_NAME_EXISTS= -3;

        /**
        * ERROR_XML_PARSING_FAILED. Failed to parser incoming vsXML
        */
        public static final int ERROR_XML_PARSING_FAILED= -5;

        /**
        * ERROR_INPUT_PARAMATER. Input paramater failure.
        */
        public static final int ERROR_INPUT_PARAMATER= -6;

        /**
        * ERROR_MECHANISM. Mechanism invalid.
        */
        public static final int ERROR_MECHANISM= -7;

        /**
        * ERROR_DB_UPDATE. Database update failed.
        */
        public static final int ERROR_DB_UPDATE= -8;

        /** ERROR_SENSOR_NAME_NULL. Sensor name is null. */
        public static final int ERROR_SENSOR_NAME_NULL = -10;

        public static final int ERROR_INITIAL_VALUE_NULL = -11;

        public static final int ERROR_HAS_LISTENERS = -12;

        /**
        * ERROR_RULES_ENGINE_NOT_AVAILABLE. Rules engine..
        */
        public static final int ERROR_RULES_ENGINE_NOT_AVAILABLE = -14;

        /**
        * ERROR_IN_RULES. Rules Logic Error.
        */
        public static final int ERROR_IN_RULES = -15;

        /**
        * ERROR_IN_Derived Logic. Derived Rules Logic Error.
        */
        public static final int ERROR_IN_DERIVED_LOGIC = -17;


        /**
         * ERROR_DERIVED_SUB_SENSORS_NOT_EXISTS. Sub sensors of a derived sensor do not exist.
         */
         public static final int ERROR_DERIVED_SUB_SENSORS_NOT_EXISTS = -13;

        /**
         * The codes are listed out of numeric order, so new ones need a check against the existing
         * values to avoid a duplicate.
         */
        public static final int ERROR_PERSISTENCY_MISMATCH = -18;



	}

	/**
	 * Mirrors ErrorCode value for value except ERROR_INTERNAL; keep both in sync when adding
	 * codes.
	 */
	public static enum VSMErrorCodes{
        NO_ERROR(0),
        ERROR(-1),
        ERROR_SENSOR_NAME_EXISTS(-3),
        ERROR_XML_PARSING_FAILED(-5),
        ERROR_INPUT_PARAMATER(-6),
        ERROR_MECHANISM(-7),
        ERROR_DB_UPDATE(-8),
        ERROR_SENSOR_NAME_NULL(-10),
        ERROR_INITIAL_VALUE_NULL(-11),
        ERROR_HAS_LISTENERS(-12),
        ERROR_DERIVED_SUB_SENSORS_NOT_EXISTS(-13),
        ERROR_RULES_ENGINE_NOT_AVAILABLE(-14),
        ERROR_IN_RULES(-15),
        ERROR_IN_DERIVED_LOGIC(-17),
        ERROR_PERSISTENCY_MISMATCH(-18);
        private int value = 0;
        VSMErrorCodes(int x) {
            value = x;
        }

        /**
         * Package-private accessor, so code outside this package cannot read the numeric value.
         */
        int getValue() {
            return value;
    }
}

    /**
     * Equal to ErrorCode.NO_ERROR, so a packet result of 0 means success under either name.
     */
    public static final int SUCCESS				  =  0;

	public interface Columns extends VirtualSensorTable.Columns {

	}

	/**
	 * Non-static inner classes of an interface are implicitly static, so these packets need no
	 * enclosing instance.
	 */
	public class VSM_OpPacket {
		/**
		 * Stays SUCCESS unless an operation catches an exception and overwrites it.
		 */
		public int result = SUCCESS;
	}

	public class VSM_CreateOpPacket extends
			VSM_OpPacket {
		public Uri uri = null;
	}

	public class VSM_UpdateOpPacket extends
			VSM_OpPacket {
		public int count = 0;
	}

	public class VSM_DeleteOpPacket extends
			VSM_OpPacket {
		public int count = 0;
	}
}
