package com.motorola.contextual.smartrules.rulesbuilder;

import android.content.Context;
import android.util.Log;

import com.motorola.contextual.debug.DebugTable;
import com.motorola.contextual.smartrules.Constants;
import com.motorola.contextual.smartrules.util.Util;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Helpers of the rules builder: the debug log and the virtual sensor XML of the conditions.
 */
public class RulesBuilderUtils implements Constants {

    private static final String TAG = RulesBuilderUtils.class.getSimpleName();

    /**
     * Writes a line about a rule to the debug log, under the rule's key and this app's component
     * key, where the rule's schematic reads it.
     *
     * @param direction in, out or internal
     * @param fromTo where the message goes
     * @param ruleName the rule's name
     * @param ruleKey the rule's key
     * @param data e.g. the description of the action or condition
     * @param compInstKey e.g. the last word of the action's or condition's publisher key
     * @param message what happened
     */
    public static void writeInfoToDebugTable(Context context, String direction, String fromTo,
            String ruleName, String ruleKey, String data, String compInstKey, String message) {
        // The arguments go in the order writeToDebugViewer takes them, not this method's: the key
        // comes before fromTo, and the message before the data.
        DebugTable.writeToDebugViewer(context, direction, ruleName, null, ruleKey, fromTo,
                message, data, PACKAGE, compInstKey);
    }

    /**
     * @param vSensorXml one or more VirtualSensor elements, one after the other
     * @return the VirtualSensor elements, or null when there are none to read
     */
    public static NodeList extractVSensorNodeList(String vSensorXml) {
        // Input that Util.isNull rejects gives null without any parsing.
        if (Util.isNull(vSensorXml)) return null;
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader("<VSensors>" + vSensorXml + "</VSensors>")));
            // This searches all depths, so nested VirtualSensor elements are returned too.
            return doc.getElementsByTagName("VirtualSensor");
        } catch (Exception e) {
            // Any parser or configuration failure also gives null, the same as empty input.
            Log.e(TAG, "Cannot parse the vsensor XML: " + e.getMessage());
            return null;
        }
    }

    /**
     * @return the node as XML text without declaration, or null when it cannot be written
     */
    public static String performTransformerFactoryOperationsForVSensor(Node node) {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // Without this, each written sensor would start with an XML declaration.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(node), new StreamResult(writer));
            return writer.toString();
        } catch (Exception e) {
            Log.e(TAG, "Cannot write the vsensor node: " + e.getMessage());
            return null;
        }
    }
}
