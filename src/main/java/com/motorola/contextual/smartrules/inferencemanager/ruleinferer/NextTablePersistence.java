/*
 * Stores next-content XML blocks in the next table, one row per name, and reads or deletes them by
 * name. populateNextTable takes XML from the caller, or from the NEXT_FILE asset when that is
 * empty, and hands each NEXT_CONTENT element to parseNextContentNode. parseNextContentNode
 * serializes the element, reads its NAME and upserts it through insertIntoNextTable.
 * getNextContents returns the stored XML for one name, and deleteNextContent removes several names
 * in one call. Names go into SQL selections as quoted literals with single quotes doubled.
 */
package com.motorola.contextual.smartrules.inferencemanager.ruleinferer;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.motorola.contextual.debug.DebugTable;
import com.motorola.contextual.smartrules.inferencemanager.db.NextTable;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NextTablePersistence extends NextTable implements Constants {

    public NextTablePersistence (Context context , String tag) {
        super(context, tag);
    }
    
    public boolean populateNextTable(Context context, String nextContent) {
        boolean returnValue = false;
        
        // If next-content is sent across, just use that, else take it from an assets file
        if ((null == nextContent) || (0 == nextContent.length())) {
            nextContent = InferenceUtils.getFileFromAssets(context,NEXT_FILE);
        }
        
        // True means only that the XML parsed; elements that fail to store are logged in
        // insertIntoNextTable and do not change the result, while empty content from both sources
        // returns false.
        if ((null != nextContent) && (nextContent.length() > 0)) {
            Document doc = InferenceUtils.getParsedDoc(nextContent);
            if(doc != null) {
                // getElementsByTagName returns every NEXT_CONTENT element at any depth, in
                // document order, so nested ones are also stored as rows of their own.
                NodeList nodesUnderRoot = doc.getElementsByTagName(NEXT_CONTENT);
                for(int i =0; i< nodesUnderRoot.getLength(); i++) {
                    Node curNode = nodesUnderRoot.item(i);
                    parseNextContentNode(context, curNode);
                }
                returnValue = true;
            } else {
                Log.e(TAG,"Unable to get doc pointer in populateNextTable. XML error?");
                returnValue = false;
            }            
        }
        return returnValue;
    }
    
    public String getNextContents(String name) {
        ContentResolver cr = mContext.getContentResolver();
        // String.valueOf turns a null name into the text null; if several rows match, only the
        // first row's content is returned, and no match gives "".
        String selection = "name = '" + String.valueOf(name).replace("'", "''") + "'";
        String[] projection = new String[] {"name", "content"};
        String nextContents = "";
        Cursor c = null;
        try {
            c = cr.query(CONTENT_URI, projection, selection, null, null);
            if ((c != null ) && (c.getCount() > 0 )){
                c.moveToFirst();
                nextContents = c.getString(c.getColumnIndex("content"));
            } else {
                Log.w(TAG, "Unable to fetch cursor in getNextContentsFromDb");
            }
                
        } catch (Exception e) {
            Log.e(TAG, "Unable to get contents from nextTable "+ e.getMessage());
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return nextContents;
    }    

    private void parseNextContentNode(Context context, Node nextContentNode){
        // Re-parse the node's XML and store it under its NAME
        String nextContents = InferenceUtils.getXMLTreeIn(nextContentNode);
        Document nextDoc = InferenceUtils.getDocumentFromXml(nextContents);
        String nextContentName;
        if(nextDoc != null) {
            Node paramNode = nextDoc.getElementsByTagName(NEXT_CONTENT).item(0);
            short paramNodeType = paramNode.getNodeType(); 
            nextContentName = "";
            if (paramNodeType == Node.ELEMENT_NODE){
                // NAME comes from the first NAME element inside the node, untrimmed; a non-element
                // node stores its content under "".
                nextContentName = InferenceUtils.getValueForTagUnder((Element)paramNode, NAME);
            } else {
                Log.w(TAG,"Name value not available");
            }
            Log.i(TAG, "Next content name " + nextContentName);
            insertIntoNextTable(context, nextContentName, nextContents);
        } else {
            Log.e(TAG, "Unable to get doc in parseNextContentNode");
        }
    }

    private void insertIntoNextTable(Context context, String nextContentName, String nextContent) {
        ContentResolver cr = context.getContentResolver();
        String selection = "name = '" + String.valueOf(nextContentName).replace("'", "''") +"'";
        Cursor c = null;
        try {
            // Upsert by name: an existing row gets only its content replaced, a new name gets a
            // row with both columns, and a null cursor skips the write.
            c = cr.query(CONTENT_URI, null, selection, null, null);
            if(c != null ) {
                if (c.getCount() > 0) {
                    Log.i(TAG, "Next content updation for  " + nextContentName);
                    ContentValues values = new ContentValues();
                    values.put("content", nextContent);                    
                    cr.update(CONTENT_URI, values, selection , null);
                } else {
                    ContentValues values = new ContentValues();
                    values.put("name", nextContentName);
                    values.put("content", nextContent);
                    cr.insert(CONTENT_URI, values);
                }
            }                
        } catch (Exception e) {
            Log.e(TAG, "Exception in populateNextTable " + e.getMessage());
            e.printStackTrace();
            // Failures are also written to the debug viewer together with the content name.
            DebugTable.writeToDebugViewer(mContext, Direction.INTERNAL, Debug.TAG,
                    null, nextContentName, Debug.IM_TO_IM,
                    Debug.IM_MSG_INTERNAL_EXCEPTION, e.getMessage(), PACKAGE,
                    PACKAGE);

        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
    
    public boolean deleteNextContent(Context context, ArrayList<String> nxtList) {
        boolean result = false;
        try {
            StringBuilder where = new StringBuilder();
            int count = 0;
            for (String curNextContentName : nxtList) {
                // count places " OR " only between terms, so names a and b give name = 'a' OR name
                // = 'b'.
                if(count++ > 0)
                    where.append(" OR ");
                where.append("name = '" + String.valueOf(curNextContentName).replace("'", "''") + "'");
            }
            Log.i(TAG, "Delete where Clause= " + where.toString());
            int rowcount = context.getContentResolver().delete(CONTENT_URI, where.toString(), null);
            // Returns true when at least one row was deleted; zero rows or a caught exception give
            // false.
            if (rowcount > 0) {
                result = true;
            } else
                result = false;
        }catch(Exception e){
            Log.e(TAG, "Exception in deleteNextContent: "+e.getMessage());
        }
        
        return result;
    }
}
