package com.motorola.contextual.virtualsensor.manager.xmlparser;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.motorola.contextual.virtualsensor.manager.Constants;
import com.motorola.contextual.virtualsensor.manager.ContentResolverWrapper;
import com.motorola.contextual.virtualsensor.manager.VirtualSensorManager;
import com.motorola.contextual.virtualsensor.manager.VirtualSensorManager.Persistency;
import com.motorola.contextual.virtualsensor.manager.VirtualSensorManager.UpdateMechanism;
import com.motorola.contextual.virtualsensor.manager.utils.DerivedVirtualSensorUtility;
import com.motorola.contextual.virtualsensor.manager.utils.RuleBasedVirtualSensorUtility;
import com.motorola.contextual.virtualsensor.manager.utils.Utilities;
import com.motorola.contextual.virtualsensor.manager.utils.VirtualSensorUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parser Class for Virtual Sensor XML definition
 *
 */

public final class VsmXmlParser implements Constants, VirtualSensorUtility.VirtualSensorErrorCode,
											RuleBasedVirtualSensorUtility.RuleBasedVirtualSensorErrorCode,
											DerivedVirtualSensorUtility.DerivedVirtualSensorErrorCode {

	private final static String TAG = "VsmXmlParser";

	/**
	 * A <code>SAX event-driven</code> parser
	 *
	 * It populates a {@link ContentValues} instance with the data it obtains from
	 * parsing a Virtual Sensor definition file, to be given to the content provider
	 * to insert as a row in the database.
	 *
	 */

	class MyXMLHandler extends DefaultHandler implements XmlTag {

		private StringBuffer mCurrentValue = null;
		private List<String> mValuesList = new ArrayList<String>();
		private HashMap<Integer, String> mPossibleVal = new LinkedHashMap<Integer, String>();
		private HashMap<String, String> mDerivedMap = new LinkedHashMap<String, String> ();
		private List<String> mSubSensorAccessPermission = new ArrayList<String> ();
		private List<String> mAccessPermission = new ArrayList<String> ();
		boolean cleanPermission = false;
		private String mLogic;
		private String mClauseVal;
		private String[] mClauseValues;

		private String[] mDerivedLogic;
		private List<String> dependentSensorList  = new ArrayList<String>();

		private void initialize() {
			mPossibleVal.clear();
			mValuesList.clear();
			mDerivedMap.clear();
			mSubSensorAccessPermission.clear();
			mClauseValues = null;
			mDerivedLogic = null;
			cleanPermission = false;
			mAccessPermission.clear();
			if (contentValues != null) {
				contentValues.clear();
				contentValues = null;
			}
			dependentSensorList.clear();
		}

		private void updateSensorAttributes(Attributes attributes) {
			String tmpStr = attributes.getValue(XmlTag.DESCRIPTION);
			if (tmpStr != null) {
				contentValues.put("description", tmpStr);
			}

			if ((tmpStr = attributes.getValue(XmlTag.VERSION)) != null) {
				contentValues.put("version", tmpStr);
			}

			if ((tmpStr = attributes.getValue(XmlTag.VENDOR)) != null) {
				contentValues.put("vendor", tmpStr);
			}

			if ((tmpStr = attributes.getValue(XmlTag.PERSISTENCE_SENSOR)) != null)
				contentValues.put("persistentSensor", tmpStr);
			if ((tmpStr = attributes.getValue(XmlTag.PERSISTENCE_VALUE)) != null)
				contentValues.put("persistentValue", tmpStr);
		}

		private void handleStartNameTag(Attributes attributes) {
			String nameOfSensor = attributes.getValue(XmlTag.NAME);
			initialize();
			// An existing name is rejected for string input. For files, the stored row is loaded
			// and then overwritten, so an edited file updates its sensor.
			if (ContentResolverWrapper.getInstance().isSensorAvailable(nameOfSensor)) {
				if (!modifiedXml) {
				parseStatus = ERROR_SENSOR_NAME_EXISTS;
					return;
				} else {
					contentValues = ContentResolverWrapper.getInstance().
												getContentValues(nameOfSensor);
				}
			}

			// Defaults make both persistence settings persist_forever. The attributes read later
			// in updateSensorAttributes can override them.
			if (contentValues == null) {
				/**
				 * Put default values
				 * persistentSensor = "persist_forever"
				 * persistentValue = "persist_forever"
				 */
				contentValues = ContentResolverWrapper.getInstance().getDefaultContentValue(
												nameOfSensor,
												Persistency.persist_forever,
												Persistency.persist_forever);

				// The defaults are iterated, but nothing is done with the entries.
				Set<Map.Entry<String, Object>> valSet = contentValues.valueSet();
				for(Map.Entry<String, Object> entry : valSet){
				}
			}

			String updateMechanism = attributes.getValue(XmlTag.UPDATE_MECHANISM);
			if (updateMechanism != null) {
				if (updateMechanism.equals("rules")) {
					contentValues.put("updateMechanism",
									UpdateMechanism.RULES.name());
				} else if (updateMechanism.equals(XmlTag.DERIVED)) {
					contentValues.put("updateMechanism",
							UpdateMechanism.DERIVED.name());
				} else {
					Log.e(TAG, "Unknown mechanism " + updateMechanism);
					parseStatus = ERROR_MECHANISM;
					return;
				}
			}

			// The file name and modification time are recorded so that isParseRequired can skip
			// unchanged files on later scans. For string input the file name is null and the time
			// is 0.
			contentValues.put("vsName", nameOfSensor);
			contentValues.put("fileName", currentfile);
			contentValues.put("fileModifiedOn", Long.toString(lastmodified));

			updateSensorAttributes(attributes);
		}

		private void handleStartInitialValueTag(Attributes attributes) {
			String tmpStr = attributes.getValue(XmlTag.VALUE);
			if (tmpStr != null) {
				// Only the text between the first '{' and the first '}' is used. For example, "{a,
				// b}" is stored as the array [a, b] after trimming the whole string and splitting
				// on commas.
				String initVal = tmpStr.substring(tmpStr.indexOf('{') + 1, tmpStr.indexOf('}'));
				if ((initVal != null) && (initVal.trim().length() > 0)) {
					String [] initValArray = initVal.trim().split(",");
					contentValues.put("initialValue", Utilities.stringArrayToString(initValArray));
				}
			}
		}

		private void handleStartClauseTag(Attributes attributes) {
			// The clause value is the text inside the braces with every space removed. For
			// example, "{ on , off }" becomes "on,off". A value with no '{' has no element 1 to
			// read.
			mClauseVal = attributes.getValue(XmlTag.VALUE).split("[{}]")[1].
					replaceAll(" ", "");

			mLogic = attributes.getValue(XmlTag.LOGIC);
			/*
			 * Remove the leading and trailing white space
			 */
			if (mLogic != null) {
				mLogic = mLogic.trim();
			}

			// The logic is checked before its sub-sensor names are extracted. A clause whose
			// sub-sensors are all present is recorded in mDerivedMap; one that is invalid or has a
			// missing sub-sensor stops the parse.
			if (!DerivedVirtualSensorUtility.isValidDerivedLogic(mLogic)) {
				parseStatus = ERROR_IN_DERIVED_LOGIC;
				Log.e(TAG, "Parse error; Derived mLogic incorrect format");
				return;
			} else {
				boolean isAvailable = true;
				ArrayList<String> subSensorList = DerivedVirtualSensorUtility.subSensorList(mLogic);
				if ((subSensorList != null) && (subSensorList.size() > 0)) {
					for (String vSensorName : subSensorList) {
						if (!ContentResolverWrapper.getInstance().isSensorAvailable(vSensorName)) {
							isAvailable = false;
							break;
						} else {
							/*
							 * Get sub sensor Access permission
							 * Update the sub sensor access permission list
							 */
							String [] accessPermArray =
								ContentResolverWrapper.getInstance().getAccessPermission(vSensorName);
							if (accessPermArray != null) {
								for (String perm : accessPermArray) {
									// Sub-sensor permissions are merged without duplicates,
									// keeping first-seen order.
									if (!mSubSensorAccessPermission.contains(perm)) {
										mSubSensorAccessPermission.add(perm);
									}
								}
							}
						}
					}

					if (!isAvailable) {
						/**
						 * Sub sensor(s) for this derived is not available
						 * Return proper error code.
						 */
						parseStatus = ERROR_DERIVED_SUB_SENSORS_NOT_EXISTS;
						Log.e(TAG, "Parse error; Derived Sub Sensors doesnot exist");
						// Only for file-driven parses (modifiedXml) is the missing sub-sensor list
						// remembered against the file, so that a later pass can retry the file
						// once those sensors exist.
						if (modifiedXml) {
							requiredSubSensors.put(currentfile, subSensorList);
						}
						return;
					}
				}
				mDerivedMap.put(mClauseVal, mLogic);
				if (subSensorList != null) {
					dependentSensorList.addAll(subSensorList);
				}
			}
		}

		private void handleMechanismTag(Attributes attributes) {
			if (attributes.getValue(XmlTag.VALUE).equals("rules")) {
				contentValues.put("updateMechanism",
								UpdateMechanism.RULES.name());
			} else if (attributes.getValue(XmlTag.VALUE).equals(XmlTag.DERIVED)) {
				contentValues.put("updateMechanism",
						UpdateMechanism.DERIVED.name());
			} else {
				Log.e(TAG, "Unknown mechanism " + attributes.getValue(XmlTag.VALUE));
				parseStatus = ERROR_MECHANISM;
			}
		}

		/**
		 * Callback method invoked at the start of every XML element
		 */
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			// ERROR is the "nothing has failed yet" state: every parse starts at ERROR, so a
			// handler runs only while no specific error code has been set. Once any code is set,
			// the rest of the document is skipped.
			if (parseStatus == ERROR) {
				switch (getIndex(localName)) {
				case VS_NAME:
					handleStartNameTag(attributes);
					break;

				case VS_PARAMVALUE:
					mCurrentValue = new StringBuffer();
					break;

				case VS_POSSIBLEVALUE:
					/**
					 * Nothing to be done
					 */
					break;
				case VS_PERM:
					mValuesList.add(attributes.getValue(XmlTag.NAME));
					break;

				case VS_ACCESSPERMISSIONS:
					String clean = attributes.getValue(XmlTag.CLEAN);
					if (clean != null) {
						cleanPermission = clean.equals("true") ? true:false;
					}
					break;
				case VS_MECHANISM:
					handleMechanismTag(attributes);
					break;

				case VS_RULESET:
					/**
					 * Do nothing
					 * Just wait to reach the end of this tag.
					 */
					break;

				case VS_INITIALVALUE:
					handleStartInitialValueTag(attributes);
					break;

				case VS_CLAUSE:
					handleStartClauseTag(attributes);
					break;

				case VS_DERIVED:
					/**
					 * Just skip and wait for end tag
					 */
					break;

				case VS_DESCRIPTION:
				case VS_VENDOR:
				case VS_PERSISTENTVALUE:
				case VS_VERSION:
				default:
					/**
					 * Do nothing
					 */
				}
			}
		}

		private void updatePossibleValues() {
			if (!mPossibleVal.isEmpty()) {
				int size = mPossibleVal.size();
				String[] possibleVals = new String [size];
				Set<Integer> keySet = mPossibleVal.keySet();
				Integer[] indexSet = keySet.toArray(new Integer [keySet.size()]);
				// Each index is used directly as an array position, so indexes must run from 0 to
				// size-1 with no gaps. Indexes 0 and 2 with no 1 would overflow an array of size
				// 2.
				for (Integer index : indexSet) {
					possibleVals[index] = mPossibleVal.get(index);
				}
				contentValues.put("possibleValues",
					Utilities.stringArrayToString(possibleVals));
			}
			mPossibleVal.clear();
		}

		private void updatePermissions() {
			// With clean="true" no accessPermission is written. Otherwise the file's own
			// permissions are added to those gathered from the sub-sensors.
			if (!cleanPermission) {
				if (!mSubSensorAccessPermission.isEmpty() || !mAccessPermission.isEmpty()) {
					for (String perm : mAccessPermission) {
						if (!mSubSensorAccessPermission.contains(perm)) {
							mSubSensorAccessPermission.add(perm);
						}
					}
					String [] accessPerm = new String[mSubSensorAccessPermission.size()];
					mSubSensorAccessPermission.toArray(accessPerm);
					contentValues.put("accessPermission", Utilities.stringArrayToString(accessPerm));
				}
			}
		}

		/**
		 * persist_forever sensors accept any value persistence. persist_reboot sensors accept any
		 * value persistence except persist_forever. Any other sensor persistence is always
		 * rejected.
		 */
		private boolean isPersistentValueValid(Persistency sensorPersistency,
																Persistency valuePersistency) {
			boolean valid = false;
			if (sensorPersistency == Persistency.persist_forever) {
				valid = true;
			} else if (sensorPersistency == Persistency.persist_reboot) {
				if (valuePersistency != Persistency.persist_forever) {
					valid = true;
				}
			}
			return valid;
		}

		private void handleEndNameTag() {
			// valueOf throws if a persistence or mechanism key is missing or holds an unknown
			// name. The mechanism therefore has to come from an attribute, a mechanism tag or the
			// stored row.
			Persistency sensorPersistency = Persistency.valueOf(contentValues.getAsString("persistentSensor"));
			Persistency valuePersistency = Persistency.valueOf(contentValues.getAsString("persistentValue"));
			UpdateMechanism mechanism = UpdateMechanism.valueOf(contentValues.getAsString("updateMechanism"));
			String vsName = contentValues.getAsString("vsName");
			String initalValue = contentValues.getAsString("initialValue");

			if ((vsName == null) || (vsName.length() == 0)) {
				/**
				 * Bad xml file format; missing vsName
				 */
				parseStatus = ERROR_SENSOR_NAME_NULL;
			} else if ((initalValue == null) || (initalValue.length() <= 0)) {
				/**
				 * Bad xml file format; missing initialValue
				 */
				parseStatus = ERROR_INITIAL_VALUE_NULL;
			} else if (!isPersistentValueValid(sensorPersistency, valuePersistency)) {
				parseStatus = ERROR_PERSISTENCY_MISMATCH;
			} else if (mechanism == UpdateMechanism.DERIVED &&
			    (mClauseValues == null || (mClauseValues != null && mClauseValues.length == 0))) {
				parseStatus = ERROR_IN_DERIVED_LOGIC;
			} else if (mechanism == UpdateMechanism.RULES &&
					(mClauseValues != null || mDerivedLogic != null)) {
				parseStatus = ERROR_IN_RULES;
			} else {
				if (mechanism == UpdateMechanism.DERIVED) {
					contentValues.put("clauseVals", Utilities.stringArrayToString(mClauseValues));
					contentValues.put("derivedLogic", Utilities.stringArrayToString(mDerivedLogic));
				} else{
					String[] ruleset =
						Utilities.stringToStringArray(contentValues.getAsString
								("rules"));
					parseStatus = RuleBasedVirtualSensorUtility.insertRule(contentValues.getAsString(
							"vsName"), ruleset);
				}

				// insertRule may return a specific error for a RULES sensor. In that case the
				// possible values, permissions and last known value are never set, and the status
				// stays non-zero.
				if ((parseStatus == NO_ERROR) || (parseStatus == ERROR)) {

					updatePossibleValues();
					updatePermissions();
					contentValues.put("lastKnownValue", contentValues.getAsString("initialValue"));
					// The status is forced to 0 here, whether insertRule returned 0 or left it at
					// ERROR, because callers treat 0 as the only signal to insert the row.
					parseStatus = NO_ERROR;

					/*
					 * Update dependent sensor's dependent sensor list
					 */
					if (dependentSensorList.size() > 0) {
						DerivedVirtualSensorUtility.updateDependentSensors(dependentSensorList,
									vsName);
					}
				}
			}
		}

		private void handleEndPossibleValuesTag(String localName) {
			// The suffix after "possibleValues" in the tag name is the slot index. For example,
			// possibleValues0 and possibleValues1 fill slots 0 and 1. A tag named exactly
			// "possibleValues" has no suffix, so the index lookup fails.
			int index = Integer.parseInt(localName.split(XmlTag.POSSIBLEVALUE)[1]);
			StringBuffer possibleValStr  = new StringBuffer ();
			Iterator<String> strIterator = mValuesList.iterator();
			while (strIterator.hasNext()) {
				possibleValStr.append(strIterator.next());
				if (strIterator.hasNext()) {
					possibleValStr.append(",");
				}
			}
			mPossibleVal.put(index, possibleValStr.toString());
			mValuesList.clear();
		}

		private void handleEndAccessPermissionTag()  {
			mAccessPermission.addAll(mValuesList);
			mValuesList.clear();
		}

		private void handleEndRuleSetTag() {
			String[] UpdateInfoArray = new String[mValuesList.size()];
			mValuesList.toArray(UpdateInfoArray);
			contentValues.put("rules",
				Utilities.stringArrayToString(UpdateInfoArray));
			mValuesList.clear();
		}

		private void handleEndDerivedTag() {
			Set<String> keySet = mDerivedMap.keySet();
			// mDerivedMap is a LinkedHashMap, so clause values and their logic stay paired index
			// by index in file order. A repeated clause value keeps the last logic but its first
			// position.
			mClauseValues = keySet.toArray(new String [keySet.size()]);
			int arrayCount = mClauseValues.length;
			mDerivedLogic  = new String[arrayCount];
			for (int idx = 0; idx < arrayCount; idx++) {
				mDerivedLogic[idx] = mDerivedMap.get(mClauseValues[idx]);
			}
			mDerivedMap.clear();
		}

		/**
		 * Callback method invoked at the end of every XML element
		 */
		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {

			// End tags are still handled after a handler has set the status to 0, so closing tags
			// that come after a successful sensor are processed. Any specific error code stops all
			// further updates for this document.
			if ((parseStatus == ERROR) || (parseStatus == NO_ERROR)) {
				// If the last error was not success, then chuck this entry (don't update), continue parsing next
				int switchValue = getIndex(localName);
				switch (switchValue) {
				case VS_NAME:
					handleEndNameTag();
					break;

				case VS_POSSIBLEVALUE:
					handleEndPossibleValuesTag(localName);
					break;

				case VS_PARAMVALUE:
					mValuesList.add(mCurrentValue.toString());
					break;

				case VS_ACCESSPERMISSIONS:
					handleEndAccessPermissionTag();
					break;

				case VS_RULESET:
					handleEndRuleSetTag();
					break;

				case VS_DERIVED:
					handleEndDerivedTag();
					break;

				case VS_DESCRIPTION:
				case VS_MECHANISM:
				case VS_INITIALVALUE:
				case VS_PERSISTENTVALUE:
				case VS_PERM:
				case VS_CLAUSE:
				case VS_VERSION:
				case VS_VENDOR:
				default :
					/*
					 * Do nothing
					 */
				}

				// For start tags not of interest
				if ((parseStatus == ERROR) && (switchValue != VS_PARAMVALUE) &&
						(switchValue != VS_PERM)) {
					mValuesList.clear();
				}
			}
		}

		/**
		 * Callback method invoked after reading each characters
		 */
		@Override
		public void characters(char[] buffer, int start, int length)
				throws SAXException {

			// If the last error was not success, then chuck this entry (don't update), continue parsing next
			if (parseStatus == ERROR) {
				if (length > 0) {
					// lose the last character if its a newline
					if (buffer[start + length - 1] == '\n') {
						length--;
					}

					if (length > 0) {
						if (mCurrentValue == null) {
							mCurrentValue = new StringBuffer();
						}
						mCurrentValue.append(new String(buffer, start, length));
					}
				}
			}
		}

		/**
		 * Maps from string to numeric representation
		 * XML tags.
		 *
		 * @param localName tag name
		 * @return integer associated to the tag for case evaluation
		 */
		private int getIndex(String localName) {
			// Unrecognised tags map to 0, which matches no case. Value and rule tags share one
			// code, and rule is matched case-insensitively.
			int ret = 0;
			if (localName.equals("VirtualSensor")) {
				ret = VS_NAME;
			} else if (localName.equals(XmlTag.INITIALVALUE)) {
				ret =  VS_INITIALVALUE;
			} else if (localName.startsWith(XmlTag.POSSIBLEVALUE)) {
				ret = VS_POSSIBLEVALUE;
			} else if (localName.equals(XmlTag.PERMISSION)) {
				ret =  VS_ACCESSPERMISSIONS;
			} else if (localName.equals(XmlTag.UPDATE_MECHANISM)) {
				ret =  VS_MECHANISM;
			} else if (localName.equals(XmlTag.RULESET)) {
				ret =  VS_RULESET;
			} else if (localName.equals(XmlTag.DERIVED)) {
				ret =  VS_DERIVED;
			} else if (localName.equals(XmlTag.VALUE) ||
							localName.equalsIgnoreCase(XmlTag.RULE)) {
				ret =  VS_PARAMVALUE;
			} else if (localName.equals(XmlTag.PERM)) {
				ret =  VS_PERM;
			} else if (localName.equals(XmlTag.CLAUSE)) {
				ret =  VS_CLAUSE;
			}
			return ret;
		}
	}

	/**
	 * XML tags and attributes used in Virtual Sensor
	 * definition file, and the numeric representation of the tags.
	 */
	interface XmlTag {
		final static String CLAUSE = "clause";
		final static String CLEAN = "clean";
		final static String DERIVED = "derived";
		final static String DESCRIPTION = "description";
		final static String INITIALVALUE = "initialValue";
		final static String LOGIC = "logic";
		final static String NAME = "name";
		final static String PERM = "perm";
		final static String PERMISSION = "permissions";
		final static String PERSISTENCE_SENSOR = "persistenceSensor";
		final static String PERSISTENCE_VALUE = "persistenceValue";
		final static String POSSIBLEVALUE = "possibleValues";
		final static String RULE = "rule";
		final static String RULESET = "ruleset";
		final static String UPDATE_MECHANISM = "mechanism";
		final static String VALUE = "value";
		final static String VENDOR = "vendor";
		final static String VERSION = "version";

		final static int VS_NAME = 1;
		final static int VS_PERSISTENTVALUE = 2;
		final static int VS_DESCRIPTION = 3;
		final static int VS_VENDOR = 4;
		final static int VS_VERSION = 5;
		final static int VS_INITIALVALUE = 6;
		final static int VS_POSSIBLEVALUE = 7;
		final static int VS_ACCESSPERMISSIONS = 8;
		final static int VS_MECHANISM = 9;
		final static int VS_RULESET = 10;
		final static int VS_PARAMVALUE = 11;
		final static int VS_PERM = 12;
		final static int VS_DERIVED = 13;
		final static int VS_CLAUSE = 14;

	}

		static FilenameFilter filenameFilter = new FilenameFilter () {
			@Override
			public boolean accept(File dir, String filename) {
				return filename.endsWith(".vsensor");
			}
		};

	private String currentfile = null;
	private long lastmodified = 0;
	private final String SYSTEM = Environment.getRootDirectory().getPath() + File.separator;
	private final String ETC = "etc" + File.separator;
	private XMLReader xr = null;
	private boolean xmlParserInitComplete = false;
	private int parseStatus = ERROR;
	private boolean modifiedXml = false;
	private ContentValues contentValues = null;

	private ArrayList<String> excludeFiles = new ArrayList<String> ();
	private HashMap<String, ArrayList<String>> requiredSubSensors =
		new HashMap<String, ArrayList<String>> ();
	private static boolean mParseAgain = true;

	private HashMap<String, Long> xmlFileMap = new HashMap<String, Long>();

	private void initXmlParser() {
		modifiedXml = false;
		// The reader and handler are built once and reused for every parse; the handler resets its
		// state at each VirtualSensor start tag. If construction fails, the flag is still set and
		// xr stays null.
		if (!xmlParserInitComplete) {
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// the handler reads localName, which only a namespace aware parser fills everywhere
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			xr = sp.getXMLReader();
			MyXMLHandler myXMLHandler = new MyXMLHandler();
			xr.setContentHandler(myXMLHandler);
			// External entities are never loaded
			xr.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
		} catch(Exception e) {
			Log.e(TAG, "XML Pasing Excpetion:  " + e);
		}
		xmlParserInitComplete = true;
		}
	}

	/**
	 * Parses a definition file written in xml and creates a new Virtual
	 * Sensor on the device if parsing is successful.
	 *
	 * @param xmlString definition of a single virtual sensor in xml
	 * @return uri {@link Uri} if new virtual sensor was created successfully
	 * @throws IllegalArgumentException if any error occurs during processing.
	 */
	public Uri createVsfromXML(String xmlString) {
		Uri uri = null;
		if (xmlString != null) {
			parseStatus = ERROR;
			Log.i(TAG, "Entry  createVsfromXMLString()");
			initXmlParser();
			currentfile = null;
			lastmodified = 0;
			Reader   reader = new StringReader(xmlString);
			try {
				xr.parse(new InputSource (reader));
			} catch (IOException ioe) {
				Log.e(TAG, "Error in Input Source", ioe);
				parseStatus = ERROR_INPUT_PARAMATER;
			} catch (SAXException saxe) {
				Log.e(TAG, "XML parsing hasd failed", saxe);
				parseStatus = ERROR_XML_PARSING_FAILED;
			} catch (Exception e) {
				Log.e(TAG, "Error in Input Parameters", e);
				parseStatus = ERROR_INPUT_PARAMATER;
			}
			// The row is inserted only on success with content present. Every other outcome,
			// including a document with no VirtualSensor element, throws.
			if (parseStatus == NO_ERROR && contentValues != null) {
				uri = ContentResolverWrapper.getInstance().insertNewOrUpdate(contentValues);
				if (uri == null) {
					parseStatus = ERROR_DB_UPDATE;
					mapAndThrow(parseStatus);
				} else {
					UpdateMechanism mechanism =
						UpdateMechanism.valueOf(contentValues.getAsString
								("updateMechanism"));
					// A derived sensor is built and evaluated only after its row is stored,
					// because the clause and logic strings are read back from the stored content
					// values.
					if (mechanism == UpdateMechanism.DERIVED) {
						String vsName = contentValues.getAsString("vsName");
						String initalValue = contentValues.getAsString("initialValue");
						String clauseValues = contentValues.getAsString("clauseVals");
						String derivedLogic = contentValues.getAsString("derivedLogic");
						DerivedVirtualSensorUtility.
						createDerivedSensorAndEvaluate(vsName,
									Utilities.stringToStringArray(initalValue),
									Utilities.stringToStringArray(clauseValues),
									Utilities.stringToStringArray(derivedLogic),
									true);
					}
				}
			} else {
				mapAndThrow(parseStatus);
			}
			Log.i(TAG, "Exit  createVsfromXMLString() with return code " +  parseStatus);
		}
		return uri;
	}

	private void mapAndThrow(int error) {
		StringBuilder sbMsg = new StringBuilder ();
		if (error == ERROR) {
			sbMsg.append("ERROR");
		} else if (error == ERROR_NO_PERMISSION) {
			sbMsg.append("ERROR_NO_PERMISSION");
		} else if (error == ERROR_SENSOR_NAME_EXISTS) {
			sbMsg.append("ERROR_SENSOR_NAME_EXISTS");
		} else if (error == ERROR_SENSOR_DOES_NOT_EXISTS) {
			sbMsg.append("ERROR_SENSOR_DOES_NOT_EXISTS");
		} else if (error == ERROR_XML_PARSING_FAILED) {
			sbMsg.append("ERROR_XML_PARSING_FAILED");
		} else if (error == ERROR_INPUT_PARAMATER) {
			sbMsg.append("ERROR_INPUT_PARAMATER");
		} else if (error == ERROR_MECHANISM) {
			sbMsg.append("ERROR_MECHANISM");
		} else if (error == ERROR_DB_UPDATE) {
			sbMsg.append("ERROR_DB_UPDATE");
		} else if (error == ERROR_NOT_CREATED_SENSOR) {
			sbMsg.append("ERROR_NOT_CREATED_SENSOR");
		} else if (error == ERROR_SENSOR_NAME_NULL) {
			sbMsg.append("ERROR_SENSOR_NAME_NULL");
		} else if (error == ERROR_INITIAL_VALUE_NULL) {
			sbMsg.append("ERROR_INITIAL_VALUE_NULL");
		} else if (error == ERROR_HAS_LISTENERS) {
			sbMsg.append("ERROR_HAS_LISTENERS");
		} else if (error == ERROR_INTERNAL) {
			sbMsg.append("ERROR_INTERNAL");
		} else if (error == ERROR_PERSISTENCY_MISMATCH) {
			sbMsg.append("ERROR_PERSISTENCY_MISMATCH");
		} else if (error == ERROR_DERIVED_SUB_SENSORS_NOT_EXISTS) {
			sbMsg.append("ERROR_DERIVED_SUB_SENSORS_NOT_EXISTS");
		} else if (error == ERROR_IN_DERIVED_LOGIC) {
			sbMsg.append("ERROR_IN_DERIVED_LOGIC");
		} else if (error == ERROR_IN_RULES) {
			sbMsg.append("ERROR_IN_RULES");
		} else if (error == ERROR_RULES_ENGINE_NOT_AVAILABLE) {
			sbMsg.append("ERROR_RULES_ENGINE_NOT_AVAILABLE");
		}
		// Codes not listed here produce an exception with an empty message. This method always
		// throws.
		throw new IllegalArgumentException(sbMsg.toString());
	}

	/**
	 * Searches for .vsensor files inside /system/etc/vsensor.d and the
	 * app's vsensor.d directory, parses them as Virtual Sensor definition
	 * files and populates the content provider with the obtained data.
	 *
	 * @throws Exception if any error occurs during processing.
	 */
	public void createVSfromXML() throws Exception {
		Log.i(TAG, "Entry  createVSfromXML()");
		initXmlParser();
		currentfile = null;
		lastmodified = 0;
		mParseAgain = true;
		/**
		 * We will parse more than once if current vsensor
		 * definition file has any dependency on other
		 * vsensor definition file whose parsing
		 * has not been done so far.
		 */
		while (mParseAgain) {
			populateXmlFileMap();
			/**
			 * Another pass is done only if a file requests it
			 */
			mParseAgain = false;
			try {
				scanDirectoryForSensorDefinitions(SYSTEM + ETC + VSENSOR_D);
				/*
				 * Scan xml folder inside the app's directory.
				 * Context is required for this.
				 */
				File vsensorFolder = VirtualSensorManager.getContext().
										getDir(VSENSOR_D, Context.
												MODE_PRIVATE);
				scanDirectoryForSensorDefinitions(vsensorFolder.getAbsolutePath());
			} catch (IOException e) {
				Log.e(TAG, currentfile + " is not a valid Virtual Sensor definition file; " +
							"XML Parsing returned " + e, e);
				// The failing file is excluded from future passes, but the exception is still
				// rethrown, which ends this call.
				excludeFiles.add(currentfile);
				/*
				 * Flag set to true to continue processing the list of vsensor
				 * definition files. Currently processed vsensor file shall
				 * not be parsed again as it has already been added to list of
				 * exclude files.
				 */
				mParseAgain = true;
				throw e;
			} catch (SAXException e) {
				Log.e(TAG, currentfile + " is not a valid Virtual Sensor definition file; " +
												"XML Parsing returned " + e, e);
				excludeFiles.add(currentfile);
				/*
				 * Flag set to true to continue processing the list of vsensor
				 * definition files. Currently processed vsensor file shall
				 * not be parsed again as it has already been added to list of
				 * exclude files.
				 */
				mParseAgain = true;
				throw e;
			} catch (Exception e) {
				Log.e(TAG, currentfile + " is not a valid Virtual Sensor definition file; " +
						"XML Parsing returned " + e, e);
				excludeFiles.add(currentfile);
				/*
				 * Flag set to true to continue processing the list of vsensor
				 * definition files. Currently processed vsensor file shall
				 * not be parsed again as it has already been added to list of
				 * exclude files.
				 */
				mParseAgain = true;
				throw e;
			}
		}
		Log.i(TAG, "Exit  createVSfromXML()");
	}

	private void populateXmlFileMap() {
		xmlFileMap = ContentResolverWrapper.getInstance().getXmlFileInfo();
	}

	private void scanDirectoryForSensorDefinitions (String path) throws IOException,
																			 SAXException {
		Log.i(TAG, "scanDirectoryForSensorDefinitions path = " + path);
		File directory = new File (path);
		if (directory.exists() && directory.isDirectory()) {
			File[] filelist = directory.listFiles(filenameFilter);
			if (filelist != null && filelist.length != 0) {
				processFileList (filelist);
			} else {
				Log.e(TAG, "Exiting VSM XML Parsing module since no Files present in " + path);
			}
		} else {
			Log.e(TAG, "Exiting VSM XML Parsing module as " + path + " Directory does Not Exist");
		}
	}

	private void processFileList(File[] filelist) throws IOException,  SAXException {
		boolean isAvailable = true;
		for (File file : filelist) {
			parseStatus = ERROR;
			if (file.exists()) {
				currentfile = file.getAbsolutePath();
				if (!excludeFiles.contains(currentfile)) {
					Log.i(TAG, "Current File is " +  currentfile);
					// A file that previously lacked sub-sensors is skipped until all of them
					// exist. Then it is parsed, and another pass is requested because sensors
					// derived from it may now resolve.
					if (requiredSubSensors.containsKey(currentfile)) {
						/*
						 * Check all sub sensors of current definition file
						 * parsed earlier is available.
						 */
						isAvailable = isSubSensorAvailable();
						if (!isAvailable) {
							continue;
						} else {
							Log.e(TAG, "isSubSensorAvailable mParseAgain is update to true");
							requiredSubSensors.remove(currentfile);
							mParseAgain = true;
						}
					}
					lastmodified = file.lastModified();
					// Only files newer than their stored timestamp are parsed; files with no
					// stored entry are always parsed.
					if (isParseRequired (currentfile, lastmodified)) {
						/*
						 * Flag to identify if current definition file has
						 * been modified.
						 */
						modifiedXml = true;
						parseXmlFile (file);
						if (parseStatus == ERROR_DERIVED_SUB_SENSORS_NOT_EXISTS) {
							Log.e(TAG, "ERROR_DERIVED_SUB_SENSORS_NOT_EXISTS mParseAgain is update to true");
							mParseAgain = true;
						} else if ((parseStatus != ERROR) && (parseStatus != NO_ERROR)) {
							excludeFiles.add(currentfile);
						}
					}
				}
			}
		}
	}

	private boolean isSubSensorAvailable() {
		boolean isAvailable = true;
		ArrayList<String> subSensorsList = requiredSubSensors.get(currentfile);
		if (subSensorsList != null) {
			for (String subSensor : subSensorsList) {
				if (!ContentResolverWrapper.getInstance().isSensorAvailable(subSensor)) {
					isAvailable = false;
					break;
				}
			}
		}
		return isAvailable;
	}

	/**
	 * Parses a Virtual Sensor definition file and stores
	 * the result if parsing succeeded.
	 *
	 * @throws IOException if an I/O error occurs reading from the file.
	 * @throws SAXException if any SAX error occurs during processing.
	 */
	private void parseXmlFile(File file) throws IOException, SAXException {
		FileInputStream fstream = new FileInputStream(file);
		try {
			xr.parse(new InputSource(fstream));
		} finally {
			fstream.close();
		}

	    // The result of the insert is ignored for files, unlike for string input.
	    if(parseStatus == NO_ERROR)
	    {
    		ContentResolverWrapper.getInstance().insertNewOrUpdate(contentValues);
	    }
	}

	/**
	 * Method to decide whether we have to parse the file
	 * @param filename
	 * @param lastmodifiedon
	 * @return true if parsing is needed
	 */
	boolean isParseRequired (String filename, long lastmodifiedon) {
		boolean result = true;
		if (xmlFileMap != null) {
			Long lastModified = xmlFileMap.get(filename);
			if (lastModified != null) {
				Date currentFileDate = new Date (lastmodifiedon);
				Date fileDateFromDB = new Date (lastModified);
				// The comparison is strict, so a file with an equal timestamp is not parsed again.
				result = currentFileDate.after(fileDateFromDB);
			}
		}
		return result;
	}
}
