package com.motorola.contextual.smartrules.rulesimporter;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

import com.motorola.contextual.smartrules.Constants;
import com.motorola.contextual.smartrules.db.DbSyntax;
import com.motorola.contextual.smartrules.db.Schema;
import com.motorola.contextual.smartrules.db.business.ActionPersistence;
import com.motorola.contextual.smartrules.db.business.ConditionPersistence;
import com.motorola.contextual.smartrules.db.business.ConditionSensorPersistence;
import com.motorola.contextual.smartrules.db.business.RulePersistence;
import com.motorola.contextual.smartrules.db.table.ActionTable;
import com.motorola.contextual.smartrules.db.table.ConditionSensorTuple;
import com.motorola.contextual.smartrules.db.table.ConditionTable;
import com.motorola.contextual.smartrules.db.table.RuleTable;
import com.motorola.contextual.smartrules.db.table.RuleTuple;
import com.motorola.contextual.smartrules.db.table.TableBase;
import com.motorola.contextual.smartrules.db.table.TupleBase;
import com.motorola.contextual.smartrules.inferencemanager.ruleinferer.Constants.InferenceConstants;
import com.motorola.contextual.smartrules.inferencemanager.ruleinferer.Constants.InferenceIntents;
import com.motorola.contextual.smartrules.inferencemanager.ruleinferer.InferenceUtils;
import com.motorola.contextual.smartrules.rulesbuilder.RulesBuilderUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Imports a rules XML into the Rule, Action, Condition and ConditionSensor tables and broadcasts
 * RULES_IMPORTED with the key, source and result of each rule. IMPORT_TYPE 6 imports the bundled
 * rules file and records that the import is complete, IMPORT_TYPE 8 the XML of the intent.
 * <code><pre>
 * &lt;RULES>&lt;SMARTRULE>&lt;KEY>..&lt;/KEY>&lt;NAME>..&lt;/NAME>&lt;INFERENCE_LOGIC>..&lt;/INFERENCE_LOGIC>
 *   &lt;Ena>1&lt;/Ena> ..          (the other rule columns, each under its column name)
 *   &lt;CONDITION>&lt;StatePubKey>..&lt;/StatePubKey> .. &lt;VSENSOR>&lt;VirtualSensor ../>..&lt;/VSENSOR>&lt;/CONDITION>
 *   &lt;ACTION>&lt;ActPubKey>..&lt;/ActPubKey> ..&lt;/ACTION>
 * &lt;/SMARTRULE>&lt;/RULES>
 * </pre></code>
 * The rule templates inside NEXT_CONTENT are not imported.
 */
public class RulesImporterService extends IntentService
        implements Constants, DbSyntax, InferenceIntents, InferenceConstants {

    private static final String TAG = RulesImporterService.class.getSimpleName();

    public RulesImporterService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing extra gives 0, which matches neither 6 nor 8, so nothing is imported.
        int importType = intent.getIntExtra(IMPORT_TYPE, 0);
        String xml = null;
        if (importType == 6) {
            // true stores the file's version before the rules are read.
            xml = FileUtil.readXmlFromFile(this, true);
        } else if (importType == 8) {
            xml = intent.getStringExtra(RULES_IMPORTER_EXTRA_XML);
        }
        // A missing XML extra or text that cannot be parsed ends here: nothing is broadcast, and
        // for type 6 the import is not marked complete.
        Document doc = xml == null ? null : InferenceUtils.getDocument(xml);
        if (doc == null) {
            Log.e(TAG, "Nothing to import for import type " + importType);
            return;
        }
        ArrayList<String> keys = new ArrayList<String>();
        ArrayList<String> sources = new ArrayList<String>();
        ArrayList<String> results = new ArrayList<String>();
        // This matches SMARTRULE at any depth, including the templates under NEXT_CONTENT that the
        // next line skips.
        NodeList rules = doc.getElementsByTagName(SMARTRULE_TAG);
        for (int i = 0; i < rules.getLength(); i++) {
            Element rule = (Element) rules.item(i);
            if (isInNextContent(rule)) continue;
            // The 0 is used only if the rule's columns include the foreign key column.
            RuleTuple tuple = toTuple(new RuleTable(), RuleTable.getColumnNames(), rule, 0);
            // The three lists stay index-aligned: entry i of each one belongs to the same rule.
            keys.add(tuple.getKey());
            sources.add(Integer.toString(tuple.getSource()));
            // false also covers a rule skipped because its key exists already.
            results.add(Boolean.toString(importRule(rule, tuple)));
        }
        if (importType == 6) {
            // This is set even when some or all rules failed to import; commit writes it before
            // the broadcast.
            getSharedPreferences(RulesImporter.RI_INIT_COMPLETE_SHARED_PREFERENCE, 0).edit()
                    .putBoolean(RulesImporter.RI_INIT_COMPLETE_STRING, true).commit();
        }
        HashMap<String, ArrayList<String>> info = new HashMap<String, ArrayList<String>>();
        info.put(EXTRA_RULES_IMPORTED_KEY, keys);
        info.put(EXTRA_RULES_IMPORTED_SOURCE, sources);
        info.put(EXTRA_RULES_IMPORTED_RESULT, results);
        sendBroadcast(new Intent(INTENT_RULES_IMPORTED).putExtra(EXTRA_RULES_IMPORTED_INFO, info));
    }

    /**
     * Inserts the rule with its actions, conditions and their sensors.
     *
     * @return false when a rule with the key exists already or the insert fails
     */
    private boolean importRule(Element rule, RuleTuple tuple) {
        try {
            // A rule whose key exists already is left as it is and reported as not imported.
            Cursor c = getContentResolver().query(Schema.RULE_TABLE_CONTENT_URI, new String[] {"_id"},
                    "Key = ?", new String[] {tuple.getKey()}, null);
            boolean exists = c.getCount() > 0;
            c.close();
            Uri ruleUri = exists ? null : RulePersistence.insertRule(this, tuple);
            if (ruleUri == null) return false;
            // The new rule's id is the last path segment of the URI returned by the insert.
            long ruleId = Long.parseLong(ruleUri.getLastPathSegment());
            // This searches all depths, so an ACTION element nested anywhere in the rule is
            // inserted.
            NodeList actions = rule.getElementsByTagName("ACTION");
            for (int i = 0; i < actions.getLength(); i++) {
                // The result of an action's insert is not looked at; the rule still counts as
                // imported.
                ActionPersistence.insertAction(this, toTuple(new ActionTable(), ActionTable.getColumnNames(),
                        (Element) actions.item(i), ruleId));
            }
            NodeList conditions = rule.getElementsByTagName("CONDITION");
            for (int i = 0; i < conditions.getLength(); i++) {
                Element condition = (Element) conditions.item(i);
                Uri conditionUri = ConditionPersistence.insertCondition(this, toTuple(new ConditionTable(),
                        ConditionTable.getColumnNames(), condition, ruleId));
                // The VSENSOR child comes back as XML text, which is parsed again into sensor
                // nodes.
                NodeList sensors = RulesBuilderUtils.extractVSensorNodeList(value(condition, "VSENSOR"));
                // Sensors are skipped when the condition insert gave no URI or the VSENSOR child
                // holds no sensors.
                for (int j = 0; conditionUri != null && sensors != null && j < sensors.getLength(); j++) {
                    // An element without a name attribute gives an empty string.
                    String name = ((Element) sensors.item(j)).getAttribute("name");
                    ConditionSensorPersistence.insertConditionSensor(this, new ConditionSensorTuple(-1,
                            Long.parseLong(conditionUri.getLastPathSegment()), name, name,
                            RulesBuilderUtils.performTransformerFactoryOperationsForVSensor(sensors.item(j))));
                }
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Import of " + tuple.getKey() + " failed");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * @return the table's tuple of the element: each column the value of the element's child of
     *         the column's tag, FkRule_id the rule's id
     */
    private static <T extends TupleBase> T toTuple(TableBase table, String[] columns, Element element, long ruleId) {
        // The values are in column order, so the one-row cursor reads like a row of the table.
        Object[] values = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            // The foreign key column gets the given rule id instead of a value from the XML.
            values[i] = columns[i].equals(RuleTable.COL_FK_ROW_ID) ? Long.valueOf(ruleId)
                    : value(element, tagOf(columns[i]));
        }
        // A one-row MatrixCursor lets the table's own cursor-to-tuple conversion build the tuple
        // from XML values.
        MatrixCursor cursor = new MatrixCursor(columns);
        try {
            cursor.addRow(values);
            cursor.moveToFirst();
            return table.<T>toTuple(cursor);
        } finally {
            cursor.close();
        }
    }

    /**
     * @return the tag of the column: the rule's key, name and inference logic have tags of their
     *         own, the other columns their name
     */
    private static String tagOf(String column) {
        // Any other column, such as Ena, is read from a child element named exactly like the
        // column.
        return column.equals(RuleTable.Columns.KEY) ? KEY_TAG : column.equals(RuleTable.Columns.NAME) ? NAME
                : column.equals(RuleTable.Columns.INFERENCE_LOGIC) ? INFERENCE_LOGIC : column;
    }

    /**
     * @return the XML of the elements inside the element's first child of the tag, or its text
     *         when it holds no elements; null when there is no such child
     */
    private static String value(Element element, String tag) {
        // Only direct children count, so a tag of a nested element is not taken for the element's
        // own.
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(tag)) {
                StringBuilder xml = new StringBuilder();
                for (Node n = child.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n.getNodeType() == Node.ELEMENT_NODE) xml.append(InferenceUtils.getXMLTreeIn(n));
                }
                // Element children win over text. E.g. <VSENSOR><VirtualSensor/></VSENSOR> gives
                // the sensor's XML, and <Ena> 1 </Ena> gives "1".
                return xml.length() > 0 ? xml.toString() : child.getTextContent().trim();
            }
        }
        return null;
    }

    /**
     * @return true for a rule template of the inference manager's next content
     */
    private static boolean isInNextContent(Node node) {
        // Every ancestor is checked, so a rule at any depth under NEXT_CONTENT counts as a
        // template.
        for (Node parent = node.getParentNode(); parent != null; parent = parent.getParentNode()) {
            if (NEXT_CONTENT.equals(parent.getNodeName())) return true;
        }
        return false;
    }
}
