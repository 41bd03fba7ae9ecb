package ph.valvato.droidext.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Common json methods.
 */
public class JsonUtil {

	/**
	 * Gets the Json array.
	 *
	 * @param json 
	 * @param key - json array key
	 * @return json array
	 */
	public static JSONArray getJsonArray (JSONObject json, String key){
		JSONArray jsonA;
		try{
			jsonA = json.getJSONArray(key);
		} catch (JSONException e){
			// A missing key or a non-array value both give a new empty array, never null.
			jsonA = new JSONArray();
		}
		
		return jsonA;
	}
	
	/**
	 * Gets the json array.
	 *
	 * @param json
	 * @param key
	 * @param defaultJsonArray
	 * @return json array, or the default if missing
	 */
	public static JSONArray getJsonArray (JSONObject json, String key, JSONArray defaultJsonArray){
		JSONArray jsonA;
		try{
			jsonA = json.getJSONArray(key);
		} catch (JSONException e){
			// Returns whatever the caller passed, including null.
			return defaultJsonArray;
		}
		
		return jsonA;
	}
	
	/**
	 * Gets the json object.
	 *
	 * @param json
	 * @param key
	 * @return json object
	 */
	public static JSONObject getJsonObject (JSONObject json, String key){
		JSONObject jsonO;
		try{
			jsonO = json.getJSONObject(key);
		} catch (JSONException e){
			// A missing key or a non-object value both give a new empty object.
			jsonO = new JSONObject();
		}
		
		return jsonO;
	}
	
	/**
	 * Gets the json object.
	 *
	 * @param json
	 * @param key
	 * @param defaultJsonObject
	 * @return json object, or the default if missing
	 */
		public static JSONObject getJsonObject (JSONObject json, String key,
			JSONObject defaultJsonObject){
			JSONObject jsonO;
			try{
				jsonO = json.getJSONObject(key);
			} catch (JSONException e){
				return defaultJsonObject;
			}
			
			return jsonO;
		}
	
	/**
	 * Gets json object string.
	 *
	 * @param object
	 * @param string
	 * @return String
	 */
	public static String getString(JSONObject object, String string){
		String result;
		
		try{
			result = object.getString(string);
			
			if ( result == null){
				result = "";
			}
			
			// getString turns a JSON null into the text "null", so it maps to "" here, as does a
			// real string "null".
			if ( result.equals("null")){
				result = "";
			}
		} catch(JSONException e){
			result = ""; 
		}
		
		return result;
	}
	
	/**
	 * Gets the string.
	 *
	 * @param object
	 * @param string
	 * @param defaultValue
	 * @return string
	 */
	public static String getString(JSONObject object, String string, 
			String defaultValue){
		String result;
		
		try{
			result = object.getString(string);
			
			// A JSON null and a literal "null" string both return defaultValue.
			if (result == null || result.equals("null"))
				return defaultValue;
		} catch (JSONException e){
			return defaultValue;
		}
		
		return result;
	}
	
}
