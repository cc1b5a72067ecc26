package com.motorola.contextual.smartrules.inferencemanager.ruleinferer;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.motorola.contextual.smartrules.db.DbSyntax;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Generates the smart rules for InferenceEngine based on incoming Intents.
 */
public class SmartRuleGenerator implements DbSyntax, Constants.InferenceConstants {

	private Map<String, String> findAndReplacePairs = null;
	private String nextKey = "";
	private String TAG = "";
	private Context mContext = null;
	private Intent incomingIntent = null;

	SmartRuleGenerator(Context context, String tag, String key, Intent intent) {
		findAndReplacePairs = null;
		nextKey = key;
		TAG = tag;
		mContext = context.getApplicationContext();
		incomingIntent = intent;
		findAndReplacePairs = new LinkedHashMap<String, String>();
	}
	
	/**
	 * Generates the xml string from a .rtc xml that is used by InferenceEngine to import new rules
	 * 
	 * @return String; the rules xml with the substitutions applied, empty if no document was found
	 */
	public String generateXml(){

		String fileContents = getNextContents();

		// If no document can be parsed, an empty string is returned.
		Document doc = InferenceUtils.getDocument(fileContents);
		String ruleToImport = "";
		
		if(doc != null){
			NodeList paramList = doc.getElementsByTagName("PARAM");

			handleParamList(paramList);

			// Only the first RULES element is serialized, and substitutions are applied after the
			// whole parameter list has been handled.
			ruleToImport = InferenceUtils.getXMLTreeIn(doc.getElementsByTagName(RULES_TAG).item(0));
			
			ruleToImport = findAndReplace(ruleToImport, findAndReplacePairs);
		}
		else{
			Log.e(TAG, "Unable to get doc in generateXML");
		}

		return ruleToImport;
	}


	/**
	 * Fetches the stored contents for the next key
	 * 
	 * @return the stored contents if match found for key, empty string otherwise 
	 */
	private String getNextContents() {

		String nextContents = "";
		NextTablePersistence nextTable = new NextTablePersistence(mContext, TAG);

		if(nextKey.length() > 0){
			nextContents = nextTable.getNextContents(nextKey);
			// A lookup that returns no contents is logged and leaves nextContents empty, which
			// then yields no document.
			if(nextContents.length() <= 0){
				Log.e(TAG, "Unable to locate next file in assets");
				nextContents = "";
			}
		}
		else{
			Log.e(TAG, "Invalid key");
		}
		return nextContents;
	}

	/**
	 * Handle extraction of intent's extras based on parameter list
	 *  
	 * @param paramList the node list of the parameter from the incoming .rtc xml
	 */
	private void handleParamList(NodeList paramList) {

		for(int i=0; i < paramList.getLength(); i++){
			Node paramNode = paramList.item(i);
			if(paramNode.getNodeType() == Node.ELEMENT_NODE){
				Element paramElement = (Element)paramNode;
				String queryWhat = InferenceUtils.getValueForTagUnder(paramElement, "QUERY");
				String queryType = InferenceUtils.getValueForTagUnder(paramElement, "TYPE");
				// This value stays empty if TYPE is neither "int" nor "string", so only EXTRA
				// entries with VALUE "*" or an empty VALUE can match.
				String valueFromIntentExtra = "";

				if(queryType.equals("int")){
					// A missing int extra becomes "0", which can then match an EXTRA whose VALUE
					// is "0".
					valueFromIntentExtra += incomingIntent.getIntExtra(queryWhat, 0);
				}
				else if(queryType.equals("string")){
					// A missing string extra gives null, so value.equals(null) is false and only
					// "*" entries match.
					valueFromIntentExtra = incomingIntent.getStringExtra(queryWhat);
				}
				//handle multiple extras list under this param
				handleExtraList(paramElement, valueFromIntentExtra);
			}

		}

	}

	/**
	 * Handle extras list in param
	 * 
	 * @param paramElement the parameter from the incoming .rtc xml
	 */
	private void handleExtraList(Element paramElement, String valueFromIntentExtra) {
		NodeList xtraList = paramElement.getElementsByTagName("EXTRA");
		for(int j=0; j < xtraList.getLength(); j++){
			Node xtraNode = xtraList.item(j);
			if(xtraNode.getNodeType() == Node.ELEMENT_NODE){
				Element xtraElement = (Element)xtraNode;
				
				// Every EXTRA element must carry a VALUE attribute.
				String value = xtraElement.getAttributes().getNamedItem("VALUE").getNodeValue();

				// "*" matches any intent value, including an empty one.
				if(value.equals(valueFromIntentExtra) || value.equals("*")){
					//add substitution pair 
					NodeList substitutionList = xtraElement.getElementsByTagName("SUBSTITUTION");
					for(int k=0; k < substitutionList.getLength(); k++){
						Node substitutionNode = substitutionList.item(k);
						if(substitutionNode.getNodeType() == Node.ELEMENT_NODE){
							Element substitutionElement = (Element)substitutionNode;
							String find = InferenceUtils.getValueForTagUnder(substitutionElement, "FIND");
							// Template placeholders are written as %(NAME). For example, FIND
							// "ssid" replaces "%(ssid)".
							find = "%(" + find + ")";
							String replace = InferenceUtils.getValueForTagUnder(substitutionElement, "REPLACE");
							// The literal REPLACE "intent_value" stands for the value read from
							// the intent extra.
							// An absent string extra gives an empty replacement.
							if(replace.equals("intent_value")){
								replace = valueFromIntentExtra == null ? "" : valueFromIntentExtra;
							}
							// A FIND that appears again overwrites the earlier replacement but
							// keeps its original insertion position.
							findAndReplacePairs.put(find, replace);
						}
					}
				}
			}

		}

	}

	/**
	 * Does the repetitive task of replace string from map of search string, replace-with string.
	 * 
	 * @param ruleToImport; String the smart rule generated from the template.rtc xml
	 * @param findAndReplacePairs a map of the find, replace values 
	 * @return the rule with all pairs replaced
	 */
	private String findAndReplace(String ruleToImport,Map<String, String> findAndReplacePairs){

		if(findAndReplacePairs != null && findAndReplacePairs.size() != 0){
			Iterator<Map.Entry<String, String>> i = findAndReplacePairs.entrySet().iterator();
			while (i.hasNext()) {
				Map.Entry<String, String>  item = i.next();
				// Pairs are applied in insertion order, so text produced by an earlier replacement
				// can be matched by a later FIND.
				ruleToImport = ruleToImport.replace(item.getKey(), item.getValue());
			}
		}
		return ruleToImport;
	}
}
