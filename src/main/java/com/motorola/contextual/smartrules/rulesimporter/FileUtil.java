package com.motorola.contextual.smartrules.rulesimporter;

import android.content.Context;
import android.util.Log;

import com.motorola.contextual.smartrules.inferencemanager.ruleinferer.InferenceUtils;
import com.motorola.contextual.smartrules.util.Util;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Reads the bundled rules file, the asset rulesimporter.rules: its version, its rules and the
 * next content of the inference manager.
 */
public class FileUtil {

    private static final String TAG = FileUtil.class.getSimpleName();

    /** the bundled rules file in the assets */
    public static final String RULES_FILE = "rulesimporter.rules";

    /**
     * Reads the bundled rules file.
     *
     * @param storeVersion true also stores the file's version as the imported one
     * @return the XML of the file, empty when it cannot be read
     */
    public static String readXmlFromFile(Context context, boolean storeVersion) {
        String xml = InferenceUtils.getFileFromAssets(context, RULES_FILE);
        if (storeVersion) {
            // The version is stored from the same text that is returned, before any rule is
            // imported.
            Util.storeXmlVersion(context, getTheXmlVersion(xml));
        }
        return xml;
    }

    /**
     * @return the number in the VERSION element of the rules XML, 0 when it has none
     */
    public static float getTheXmlVersion(String xml) {
        Document doc = InferenceUtils.getDocument(xml);
        // Only the first VERSION element counts; a document that cannot be parsed gives 0.
        Node version = doc == null ? null : doc.getElementsByTagName("VERSION").item(0);
        try {
            // Whitespace around the number is trimmed, e.g. " 2.5 " reads as 2.5.
            return version == null ? 0f : Float.parseFloat(version.getTextContent().trim());
        } catch (NumberFormatException e) {
            Log.e(TAG, "Invalid version " + version.getTextContent());
            return 0f;
        }
    }
}
