/*
 * Parses XML strings into DOM documents and reads integer or text values of named child elements,
 * reads whole text files from storage or app assets, serializes a node back to XML, and trims
 * strings. syncIMDbWithMMDb queries mode manager rules whose Source is 2, optionally narrowed to
 * one key. importFromMMCursor then parses each rule's InferLogic fragment with getAllNodesFromXml,
 * getTagValue and getStringTagValue, and upserts one inference table row per key. All methods are
 * static and share no state. Most parse and read failures are logged and turned into null, empty
 * strings or 0.
 */
package com.motorola.contextual.smartrules.inferencemanager.ruleinferer;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.util.Log;

import com.motorola.contextual.smartrules.db.DbSyntax;
import com.motorola.contextual.smartrules.inferencemanager.db.InferenceTable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Helpers for XML parsing, file reading and syncing the inference table
 * with the mode manager rules.
 */
public class InferenceUtils implements Constants.InferenceConstants, DbSyntax, Constants.InferenceIntents, Constants {

    private static final String TAG = "InferenceManager";

    /**
     * 
     * @param ruleXml
     * @param nodename
     * @return child nodes of the first nodename element, null if it is not found
     */
    static NodeList getAllNodesFromXml(String ruleXml,String nodename) {
        NodeList aNodeList = null;
        // A null doc means getParsedDoc could not parse the string; a parsed doc with no nodename
        // element also ends in null, via getAllNodeNamesFromXml.
        Document doc = InferenceUtils.getParsedDoc(ruleXml);
        
        if (doc != null) {
            aNodeList = getAllNodeNamesFromXml(doc,nodename);
        } else {
            Log.e(TAG, "Unable to get doc pointer in getAllNodesFromXml - XML error?");
        }
        return aNodeList;
    }

    /**
     * Builds a new builder for each call and parses the whole string in memory; a syntax error,
     * read error or builder configuration failure is logged and gives null, so callers must
     * null-check.
     */
    static Document getParsedDoc(String ruleXml) {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Keep external entities out of the parsed XML; not every parser supports these features
        try {
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
        }
        DocumentBuilder db;
        Document doc = null;
        try {
            db = dbf.newDocumentBuilder();
            try {
                doc = db.parse(new InputSource(new StringReader(ruleXml)));
            } catch (SAXException e) {
                Log.e(TAG, "XML Syntax error");
                e.printStackTrace();
            } catch (IOException e) {
                Log.e(TAG, "IO Exception");
                e.printStackTrace();
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            return null;
        }
        return doc;        
    }
    
    /**
     * Only the first nodename element in document order is used, and all its direct children are
     * returned, including whitespace text nodes; a missing element or null doc throws inside the
     * try, and the caught exception leaves the result null.
     */
    static NodeList getAllNodeNamesFromXml(Document doc,String nodename) {
        NodeList aNodeList = null;
        try {
            aNodeList = doc.getElementsByTagName(nodename).item(0).getChildNodes();
        } catch (Exception e) {
        }

        return aNodeList;
    }

    /**
     * Returns the integer value of the first node named tagName, 0 if there is none
     */
    static int getTagValue(NodeList rootChildren, String tagName) {
        int tagVal = 0;

        // A null list, as getAllNodesFromXml returns for bad XML, keeps the default 0; only these
        // nodes are scanned, not their descendants, and the name match ignores case.
        if (rootChildren != null) {
            for (int i = 0; i < rootChildren.getLength(); i++) {
                Node curNode = rootChildren.item(i);
                String curNodeName = curNode.getNodeName();
                if (curNodeName.equalsIgnoreCase(tagName)) {
                    // Reads the first child's text, so <COUNT> 5 </COUNT> gives 5 after trim; a
                    // child with no text or a non-integer value throws out of this method, since
                    // nothing here catches it.
                    tagVal = Integer.parseInt(curNode.getFirstChild().getNodeValue().trim());
                    break;
                }
            }
        }
        return tagVal;
    }

    /**
     * Same scan as getTagValue, but it returns the trimmed text, or "" when rootChildren is null
     * or holds no tagName node.
     */
    static String getStringTagValue(NodeList rootChildren, String tagName) {
        String tagVal = "";

        if (rootChildren != null) {
            for (int i = 0; i < rootChildren.getLength(); i++) {
                Node curNode = rootChildren.item(i);
                String curNodeName = curNode.getNodeName();
                if (curNodeName.equalsIgnoreCase(tagName)) {
                    tagVal = curNode.getFirstChild().getNodeValue().trim().toString();
                    break;
                }
            }
        }
        return tagVal;
    }

    /**
     * Reads the whole file in EIGHT_KB chunks using the default charset; a missing or unreadable
     * file gives "" or whatever was read before the error, with the stack trace printed.
     */
    public static String getFileContents(String filename) {
        File file = new File(filename);
        StringBuilder contents = new StringBuilder();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            // decoded as one stream, so a character split between two reads comes out whole
            InputStreamReader reader = new InputStreamReader(fis);
            char[] buffer = new char[EIGHT_KB];
            int readLen = 0;
            while ((readLen = reader.read(buffer, 0, buffer.length)) != -1) {
                contents.append(buffer, 0, readLen);
            }
            fis.close();
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            if (null != fis) {
                try {
                    fis.close();
                } catch (Exception e) {
                    Log.e(TAG, "Exception in fis.close");
                }
            }
        }

        return contents.toString();
    }

    /**
     * Reads a file bundled in the app's assets with the default charset; a missing asset logs a
     * warning and returns "", which populateNextTable treats as having no content.
     */
    public static String getFileFromAssets(Context context, String fileName) {
        AssetManager assetManager = context.getAssets();
        StringBuilder contents = new StringBuilder();
        try {
            InputStream inputStream = assetManager.open(fileName);
            if (null != inputStream) {
                InputStreamReader reader = new InputStreamReader(inputStream);
                char[] buffer = new char[EIGHT_KB];
                int read=0;
                while ((read=reader.read(buffer)) != -1) {
                    contents.append(buffer, 0, read);
                }
                inputStream.close();
            } else {
                Log.e(TAG, "Unable to open file in asset manager");
            }
        } catch (FileNotFoundException fnfe) {
            Log.w(TAG, "File not found in assets");
        } catch (IOException ioe) {
            Log.e(TAG, "Input output error");
        }
        return contents.toString();
    }

    /*
     *<X>
     *  <Y> value </Y>
     *</X>
     *If x and y are passed in, value is returned. If value is empty "" is returned.
     */

    public static String getValueForTagUnder(Element x, String tag) {
        String returnValue = "";
        // Takes the first tag element among all descendants of x, not just direct children; x must
        // contain one, because otherwise xElement is null and getChildNodes throws
        // NullPointerException.
        NodeList xList = x.getElementsByTagName(tag);
        Element xElement = (Element)xList.item(0);
        NodeList yList = xElement.getChildNodes();
        // Only the first child node is read and it is not trimmed, so text interrupted by a nested
        // element returns just the part before it.
        if((yList != null) && (yList.item(0) != null)) {
            returnValue = yList.item(0).getNodeValue();
        }
        return returnValue;
    }

    /**
     * Returns the xml as a Document
     * @param xmlString
     * @return parsed document, null on error
     */
    public static Document getDocument(String xmlString) {
        return InferenceUtils.getParsedDoc(xmlString);
    }

    public static Document getDocumentFromXml(String xml) {
        return InferenceUtils.getParsedDoc(xml);
    }
    
    /**
     * Returns the tree inside the node
     * @param node
     * @return String
     */
    public static String getXMLTreeIn(Node node) {
        String nodeXml="";
        try
        {
            TransformerFactory tranFact = TransformerFactory.newInstance();
            // An identity transformer copies the node and its subtree unchanged into the writer;
            // leaving out the declaration lets the text be parsed again, as parseNextContentNode
            // does, and any failure returns "".
            Transformer transfor = tranFact.newTransformer();
            transfor.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            Source src = new DOMSource(node);
            StringWriter buffer = new StringWriter();
            Result dest = new StreamResult(buffer);
            transfor.transform(src, dest);
            nodeXml = buffer.toString();         
        }catch(Exception e)
        {
            Log.e(TAG,"Unable to get XML tree inside "+node.getNodeName()+ " "+ e.getMessage());
        }
        return nodeXml;
    }

    /**
     * Removes the character x from a string
     * @param source
     * @param x
     * @return resultant string or null if source is null or empty
     */
    public static String removeCharacter(String source , char x) {
        String strWithoutX = null;
        // Null or empty source returns null, not ""; otherwise each character that differs from x
        // is copied, so "a-b-c" with '-' gives "abc".
        if ((source != null ) && (source.length() > 0)) {
            StringBuffer replacedStringBuffer = new StringBuffer(source.length());
            for (int origStringIndex = 0; origStringIndex < source.length(); origStringIndex++) {
                if (source.charAt(origStringIndex) != (x)) {
                    replacedStringBuffer.append(source.charAt(origStringIndex));                  
                }
            }
            strWithoutX = replacedStringBuffer.toString();
        }
        return strWithoutX;
    }

    /**
     * Keeps only the last numberOfCharcterToTrim characters of the string
     * @param input
     * @param numberOfCharcterToTrim
     */
    public static String rTrimCharacters(String input, int numberOfCharcterToTrim) {
        String rTrimString="";
        if ((input != null) && (input.length() > 0)){
            // length is the start index of the kept tail: "abcdef" with 3 gives 3 and returns
            // "def", while "ab" with 3 gives -1 and returns "ab"; null or empty input returns "".
            int length =input.length() - numberOfCharcterToTrim;
            if(length <= 0) {
                // string is not longer than the limit, return entire string
                rTrimString = input;
            } else {
                rTrimString = input.substring(length);
            }
        }
        return rTrimString;
    }
    
    /**
     * Sync inference table with mode manager table
     * @param context
     * @param key
     * @param backPointer
     */
    public static  void syncIMDbWithMMDb(Context context, String key, int backPointer) {
        Cursor fromCursor =null;
        // key must be non-null because its length is read before the try; an empty key syncs every
        // Source 2 rule, otherwise the key is added as a quoted literal with single quotes
        // doubled, so it's becomes 'it''s'.
        String fromSelect = "Source = 2" ;
        if(key.length() > 0 ){
            String keyAsString = "'"+key.replace("'", "''")+"'";
            fromSelect = fromSelect + " AND " + "Key" + " = " + keyAsString ;
        }
        ContentResolver cResolver = context.getContentResolver();
        try {
            fromCursor = cResolver.query(MM_CONTENT_URI_RULE, null, fromSelect, null,null);
            // Any exception from the query or the import, including a NumberFormatException from
            // getTagValue, is logged here and ends the sync; rows already written stay in the
            // table.
            importFromMMCursor(context,fromCursor,backPointer);         
        } catch ( Exception e ) {
            Log.e(TAG, "Exception in getting rows from mode manager " + e.getMessage());            
            
        } finally {
            if ((fromCursor != null) && (!fromCursor.isClosed())) {
                fromCursor.close();
            }
        }
    }

    /**
     * Copies each mode manager rule row into the inference table, matched by its Key; a null
     * context, null cursor or empty cursor only logs an error.
     */
    private static void importFromMMCursor(Context context,Cursor fromCursor, int backPointer) {
        
        Cursor toCursor = null;
        
        if ((context != null) && (fromCursor != null) && (fromCursor.moveToFirst())) {
            String where = null;
            final String START_TAG = "<INFERENCE_LOGIC>";
            final String END_TAG = "</INFERENCE_LOGIC>";
            ContentResolver cResolver = context.getContentResolver();
            do {
                int ruleId = fromCursor.getInt(fromCursor.getColumnIndex("_id"));
                String key = fromCursor.getString(fromCursor.getColumnIndex("Key"));
                int enabled = fromCursor.getInt(fromCursor.getColumnIndex("Ena"));
                String infXmlLogic = fromCursor.getString(fromCursor.getColumnIndex("InferLogic"));

                // InferLogic holds sibling tags with no single root, so it is wrapped in one root
                // element before parsing; a null InferLogic is concatenated as the text null and
                // parses with no tags, so every value falls back to 0 or "".
                NodeList infLogicNodes = InferenceUtils.getAllNodesFromXml(START_TAG +infXmlLogic+END_TAG, INFERENCE_LOGIC);

                int thresholdCount = InferenceUtils.getTagValue(infLogicNodes, "COUNT");
                int probationPeriod = InferenceUtils.getTagValue(infLogicNodes, "PERIOD");
                String link = InferenceUtils.getStringTagValue(infLogicNodes,"LINK");
                int repeat = InferenceUtils.getTagValue(infLogicNodes, "REPEAT");
                where = "key = '" + String.valueOf(key).replace("'", "''") +"'";
                try {
                    ContentValues newRow = new ContentValues();
                    newRow.put("FkRule_id", ruleId) ;
                    newRow.put("enabled", enabled); 
                    newRow.put("key", key);
                    newRow.put("next_key", link);
                    newRow.put("suggested", 0);
                    newRow.put("repeat", repeat);
                    newRow.put("prob_period", probationPeriod);
                    newRow.put("threshold_count", thresholdCount);
                    newRow.put("time_stamps", "");
                    
                    toCursor = cResolver.query(InferenceTable.CONTENT_URI, null, where, null, null);
                    
                    // Update the existing row for this key, otherwise insert a new one
                    if ((toCursor != null) &&(toCursor.getCount() > 0)) {
                        Log.w(TAG, "IM db set up already " + toCursor.getCount());
                        // An update rewrites the rule fields and also resets suggested to 0 and
                        // time_stamps to "", but keeps current_count and back_pointer, which are
                        // set only on insert.
                        cResolver.update(InferenceTable.CONTENT_URI, newRow, where, null);
                    } else {
                        // New rows start counting from 0 and record the backPointer passed to
                        // syncIMDbWithMMDb.
                        newRow.put("current_count", 0);
                        newRow.put("back_pointer", backPointer);
                        cResolver.insert(InferenceTable.CONTENT_URI, newRow);
                    }
                } catch (Exception e) {
                    Log.e(TAG,"Error in function importFromMMCursor" + e.getMessage());
                    e.printStackTrace();
                } finally {
                    // toCursor is queried again for each rule, so it is closed inside every
                    // iteration rather than once after the loop.
                    if((toCursor != null) &&(!toCursor.isClosed())) {
                        toCursor.close();
                    }
                        
                }
            } while (fromCursor.moveToNext());
        } else {
            Log.e(TAG, "Arguments error in importFromMMCursor");
        }
    }
}
