/*
 * Sends a calculation request to a JniManager instance and turns its reply back into a QueryLib.
 * getResponse calls createQuery to serialize the request's command, configuration, limits and
 * database into a JSON string, then passes that string to analyzeString. It then parses the JSON
 * reply into a new QueryLib. A limit below zero travels as an empty string in the request and
 * comes back as -1, so -1 means "no limit" in both directions. The JniManager instance is fetched
 * once and kept in a static field for every later call.
 */
package com.zenlalia.kawculator;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestManager {
	
	private static JniManager jniM = null;
	
	/**
	 * Returns null when the reply's RESPONSE code is not 0, when a required key is missing, or
	 * when a stats value is not an integer. Otherwise it returns a fresh object, and the request
	 * argument is never written to.
	 */
	public static QueryLib getResponse(QueryLib request) {
		// Must run before jniM is dereferenced two lines down, since the field starts out null.
		initialize();
		
		String query = createQuery(request);
		// The outgoing query is printed to standard error and the raw reply to standard output.
		System.err.println(query);
		String c3poResponse = jniM.analyzeString(query);
		
		System.out.println(c3poResponse);
		
		QueryLib toReturn = new QueryLib();
		
		JSONObject json;
		try {
			json = new JSONObject(c3poResponse);
			int res_code = json.getInt("RESPONSE");
			// Any non-zero code discards the whole reply, so callers cannot tell an error code
			// apart from a malformed reply: both give null.
			if (res_code != 0)
				return null;
			
			toReturn.RESPONSE		= res_code;
			toReturn.COMMAND		= json.getString("COMMAND");
			toReturn.RESPONSE_TEXT	= json.getString("RESPONSE_TEXT");
			toReturn.CONFIGURATION	= json.getString("CONFIGURATION");
			toReturn.BUILDING_LIMITS= json.getString("BUILDING_LIMITS");
			toReturn.CONFIGURATION_STATS = json.getString("CONFIGURATION_STATS");
			// The stats are read by position. For example, "10,20,3,4,5,6" gives tta=10, ttd=20,
			// tsa=3, tsd=4, std=5 and ssd=6, and any tokens after the sixth are ignored.
			String tokens[] = toReturn.CONFIGURATION_STATS.split(",");
			toReturn.tta = Integer.parseInt(tokens[0]);
			toReturn.ttd = Integer.parseInt(tokens[1]);
			toReturn.tsa = Integer.parseInt(tokens[2]);
			toReturn.tsd = Integer.parseInt(tokens[3]);
			toReturn.std = Integer.parseInt(tokens[4]);
			toReturn.ssd = Integer.parseInt(tokens[5]);
			
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return null;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
		// Optional limits: -1 when absent
		try {
			// getLong also throws when the key is present but not numeric, so an empty string,
			// which createQuery sends for an absent limit, also maps to -1 here.
			toReturn.MIN_1 = json.getLong("MIN_1");
		} catch (JSONException e) {
			toReturn.MIN_1 = -1;
		}
		
		try {
			toReturn.MIN_2 = json.getLong("MIN_2");
		} catch (JSONException e) {
			toReturn.MIN_2 = -1;
		}
		
		try {
			toReturn.MAX_1 = json.getLong("MAX_1");
		} catch (JSONException e) {
			toReturn.MAX_1 = -1;
		}
		
		try {
			toReturn.MAX_2 = json.getLong("MAX_2");
		} catch (JSONException e) {
			toReturn.MAX_2 = -1;
		}
		
		try {
			toReturn.TARGET_1 = json.getLong("TARGET_1");
		} catch (JSONException e) {
			toReturn.TARGET_1 = -1;
		}
		
		try {
			toReturn.TARGET_2 = json.getLong("TARGET_2");
		} catch (JSONException e) {
			toReturn.TARGET_2 = -1;
		}
		
		return toReturn;
	}
	
	/**
	 * Builds the JSON by string concatenation. COMMAND and CONFIGURATION are inserted verbatim
	 * between quotes, so they must not contain a quote character. BUILDING_LIMITS is inserted
	 * unquoted and must already be a JSON value, and db goes inside array brackets as zero or more
	 * comma-separated JSON values. Limits are sent as strings: MIN_1 = 500 gives "MIN_1":"500",
	 * while MIN_1 = -1 gives "MIN_1":"".
	 */
	private static String createQuery(QueryLib request) {
		// Negative limits are sent as empty strings
		String queryText = "{ \"COMMAND\":\"" + request.COMMAND + "\", "
				+ "\"RESPONSE\":\"\", \"RESPONSE_TEXT\":\"\", "
				+ "\"CONFIGURATION\":\"" + request.CONFIGURATION + "\", "
				+ "\"BUILDING_LIMITS\": " + request.BUILDING_LIMITS + " , "

				+ "\"MIN_1\":\"" + (request.MIN_1 < 0 ? "" : request.MIN_1) + "\", "
				+ "\"MAX_1\":\"" + (request.MAX_1 < 0 ? "" : request.MAX_1) + "\", "
				+ "\"MIN_2\":\"" + (request.MIN_2 < 0 ? "" : request.MIN_2) + "\", "
				+ "\"MAX_2\":\"" + (request.MAX_2 < 0 ? "" : request.MAX_2) + "\", "
				+ "\"TARGET_1\":\"" + (request.TARGET_1 < 0? "" : request.TARGET_1) + "\", "
				+ "\"TARGET_2\":\"" + (request.TARGET_2 < 0? "" : request.TARGET_2) + "\", "

				+ "\"CONFIGURATION_STATS\":\"\", "

				+ "\"DB\": [ " + request.db + " ] }";
		return queryText;
	}
	
	/**
	 * Fetches the instance only while the field is null, then reuses it for all later requests.
	 */
	private static void initialize() {
		if (jniM == null)
			jniM = JniManager.getInstance();
	}
	
}
