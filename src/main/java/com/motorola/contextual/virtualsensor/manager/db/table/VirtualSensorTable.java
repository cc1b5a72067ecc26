package com.motorola.contextual.virtualsensor.manager.db.table;

import android.database.Cursor;
import android.net.Uri;

import com.motorola.contextual.virtualsensor.manager.Constants;
import com.motorola.contextual.virtualsensor.manager.db.DbSyntax;

/**
 * VirtualSensorsTable extends TableBase to define fields, columns, and commands for VirtualSensors
 * table.
 */
public class VirtualSensorTable extends TableBase implements Constants, DbSyntax {

	/*
	 * Table and Column definitions
	 */
	public static final String TABLE_NAME= "VirtualSensor";
	/**
	 * Ends in "/", and Provider appends row ids to it. Its last segment is the table name, which
	 * is not numeric, so no id condition is added for it.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME + "/");
	public static final String LOCAL_PATH = "VirtualSensorInternal";
	/**
	 * This is the only uri that insert and update accept for raw table writes. It reaches the same
	 * VirtualSensor table as CONTENT_URI.
	 */
	public static final Uri CONTENT_URI_LOCAL = Uri.parse("content://" + AUTHORITY + "/" + LOCAL_PATH + "/");


	//DB creation syntax for this VS table instance 
	public static final String CREATE_TABLE_SQL = " CREATE TABLE VirtualSensor (_id INTEGER PRIMARY KEY AUTOINCREMENT, vsName TEXT NOT NULL UNIQUE, version TEXT, vendor TEXT, description TEXT, possibleValues TEXT, initialValue TEXT NOT NULL, updateMechanism TEXT NOT NULL, rules TEXT, clauseVals TEXT, derivedLogic TEXT, dependentSensors TEXT, persistentSensor TEXT NOT NULL, persistentValue TEXT NOT NULL, lastKnownValue TEXT, lockTimeOut LONG, accessPermission TEXT, fileName TEXT, fileModifiedOn TEXT )";


	/**
	 * Columns of the VirtualSensor table.
	 */
	public interface Columns {

		/**
		 * Virtual sensor name and unique identifier of virtual sensor
		 * Type: TEXT
		 */
	  String VS_NAME = "vsName";


		/**
		 * Version number of virtual sensor logic
		 * Type: TEXT
		 */
	  String VERSION = "version";


		/**
		 * Vendor that registered the virtual sensor
		 * Type: TEXT
		 */
	  String VENDOR = "vendor";


		/**
		 *  Description of virtual sensor
		 * Type: TEXT
		 */
	  String DESCRIPTION = "description";


		/**
		 * Possible values of virtual sensor
		 * Type: TEXT
		 */
	  String POSSIBLE_VALUES = "possibleValues";


		/**
		 * Initial value of virtual sensor
		 * Type: TEXT
		 */
	  String INITIAL_VALUE = "initialValue";


		/**
		 * Virtual sensor update mechanism
		 * Type: TEXT
		 */
	  String UPDATE_MECHANISM = "updateMechanism";


		/**
		 * Rules of the virtual sensor
		 * Type: TEXT
		 */
	  String RULES = "rules";


		/**
		 * Clause values of the virtual sensor
		 * Type: TEXT
		 */
	  String CLAUSE_VALS = "clauseVals";


		/**
		 * Derived logic of the virtual sensor
		 * Type: TEXT
		 */
	  String DERIVED_LOGIC = "derivedLogic";


		/**
		 * Name of dependent virtual sensor(s)
		 * Type: TEXT
		 */
	  String DEPENDENT_SENSORS = "dependentSensors";


		/**
		 * Whether the sensor is persistent
		 * Type: TEXT
		 */
	  String PERSISTENT_SENSOR = "persistentSensor";


		/**
		 * Persistent value of the virtual sensor
		 * Type: TEXT
		 */
	  String PERSISTENT_VALUE = "persistentValue";

		/**
		 * current state of virtual sensors
		 * Type: TEXT
		 */
	  String LAST_KNOWN_VALUE = "lastKnownValue";

		/**
		 * lock timeout of the virtual sensor
		 * Type: Long
		 */
		public static final String LOCK_TIMEOUT ="lockTimeOut";

		/**
		 * the virtual sensor access permissions
		 * Type: TEXT
		 */
	public static final String ACCESS_PERMISSION = "accessPermission";

		/**
		 * Name of the file the virtual sensor was defined in, and its modification time
		 * Type: TEXT
		 */
	  String FILE_NAME = "fileName";
	  /**
	   * Stored as TEXT; no date format is enforced by the schema.
	   */
	  String FILE_MODIFIED_ON = "fileModifiedOn";
	  /**
	   * Redeclared here because this Columns interface does not extend BaseColumns; the value
	   * matches BaseColumns._ID.
	   */
	  String _ID = "_id";

	}

	/*
	 * @see TableBase#getTableUri()
	 */
	@Override
	public Uri getTableUri() {
		return CONTENT_URI;
	}

	/*
	 * @see TableBase#getColumnNumbers(android.database.Cursor, java.lang.String)
	 */
	@Override
	protected int[] getColumnNumbers(Cursor cursor, String sqlRef) {
		// No column indices are provided; callers receive null.
		return null;
	}

	/*
	 * @see TableBase#getTableName()
	 */
	@Override
	public String getTableName() {
		// Must match the table name in CREATE_TABLE_SQL.
		return TABLE_NAME;
	}

	/*
	 * @see TableBase#getFkColName()
	 * VSM DB has no foreign keys so return null
	 */
	@Override
	public String getFkColName() {
		return null;
	}

}
