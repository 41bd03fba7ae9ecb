/*
 * Posts a JSON parameter object to an endpoint guarded by HTTP digest authentication and returns
 * the response body. sendRequest first probes the URL to get the 401 challenge and reads realm,
 * qop, nonce and opaque from it. It then builds the digest response with generateMD5 and posts the
 * parameters with that Authorization header through a separate Apache client. The path constants
 * name endpoints relative to the base URL.
 */
package com.valvato.mgf.util;

import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.auth.DigestScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public final class SnapUtil {
    public static final String LOGIN = "auth/siteLogin";
    public static final String REGISTER = "auth/siteRegister";
    
	public static final String LIST_CONTENTS = "v2/general_content/listContentPane";
    public static final String LIST_VIDEOS = "v2/general_content/listContentVideos";
    public static final String LIST_SUGGESTED_MEAL_PLANS = "v2/recipes/listSuggestedMealPlans";
    public static final String LIST_RECIPES = "v3/recipes/all";
    public static final String LIST_RECIPES_W_RATING = "v2/recipes/listRecipesWithRating";
    public static final String LIST_USER_RECIPE_BASKET = "v2/recipes/listRecipeBasket";
    public static final String LIST_RECIPES_W_INGREDIENTS = "v2/recipes/listRecipeIngredients";
    public static final String LIST_RECIPE_INGREDIENTS = "v2/recipes/listRecipeIngredients";
	
	public static final String LIST_USER_MEAL_PLANS = "v2/recipes/listFoodieMealPlans";
	public static final String LIST_USER_MEAL_PLANS_RECIPES = "v2/recipes/listMealPlanRecipes";
	
	/**
	 * Returns the body when the status is 200. Throws IOException when no challenge arrives, the
	 * post fails, or the status differs. Returns null on any other exception.
	 */
	public static String sendRequest(String pathOfContent, JSONObject params)
			throws IOException {
		// The path is appended directly to the base, which comes from the mgf.api.url system
		// property or its default. The base therefore needs a trailing slash, as in base +
		// auth/siteLogin.
		String contentEndpointUrl = System.getProperty("mgf.api.url", "http://api.recipes.example/") + pathOfContent;
		URL url = new URL(contentEndpointUrl);
		HttpURLConnection urlConnection = (HttpURLConnection) url
				.openConnection();
		
		// On platform versions above HONEYCOMB_MR2, the probe asks the server to close the
		// connection rather than keep it alive.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
			urlConnection.setRequestProperty("Connection", "close");
		}
		
		// the first request only fetches the digest challenge
		ArrayList<String> parsedAuthHeader = new ArrayList<String>();
		// getResponseCode sends the probe. Only a 401 answer is parsed, so any other code leaves
		// the list empty and ends in the IOException below.
		final int code = urlConnection.getResponseCode();
		if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
			
			String wwwAuthHeader = urlConnection
					.getHeaderField("WWW-Authenticate");
			Log.e("SnapUtil", "wwwAuthHeader = " + wwwAuthHeader);
			
			wwwAuthHeader = wwwAuthHeader.replace("Digest ", "");
			// Captures the text inside each pair of double quotes, in order, and skips unquoted
			// parameters. For example, realm="r", qop="auth", nonce="n", opaque="o" gives r, auth,
			// n, o.
			Pattern p = Pattern.compile("\"([^\"]*)\"");
			Matcher m = p.matcher(wwwAuthHeader);
			while (m.find()) {
				String ps = m.group(1);
				Log.e("SnapUtil", "ps = " + ps);
				parsedAuthHeader.add(ps);
			}
			
		}
		// Closes the probe connection. The authenticated request goes through a new client.
		urlConnection.disconnect();
		// Without a digest challenge there is nothing to answer.
		if (parsedAuthHeader.size() < 4) {
			throw new IOException("No digest challenge, response code " + code);
		}

		// Values are taken by position, so the challenge must list realm, qop, nonce and opaque as
		// quoted values in that order.
		String realm = parsedAuthHeader.get(0);
		String qop = parsedAuthHeader.get(1);
		String nonce = parsedAuthHeader.get(2);
		String opaque = parsedAuthHeader.get(3);
		
		String result = null;
		try {
            //first, get the parsed url uri        
            java.net.URI uri = url.toURI();
            // Only the path, without host or query, goes into both A2 and the uri field, and the
            // two must match.
            String uriPath = uri.getPath(); //throws URISyntaxException            
            
            // generate A1
            String A1 = "";
            String username = "admin";
            String password = "PASSWORD_PLACEHOLDER";
            A1 += username;
            A1 += ":";
            A1 += realm;
            A1 += ":";
            A1 += password;
            A1 = generateMD5(A1);
            
            // generate A2
            String A2 = "";
            A2 += "POST";
            A2 += ":";
            A2 += uriPath;
            // A2 is the hex MD5 of method:path. The method here must be POST to match the request
            // sent below.
            A2 = generateMD5(A2);
            
            // generate response_hash
            String response_hash = "";
            String cnonce = DigestScheme.createCnonce();
            // Each call answers its own newly fetched challenge just once, so the count stays 1.
            String nc = "1";
            // The response is MD5(A1:nonce:nc:cnonce:qop:A2), which joins both hashes with the
            // server and client nonces.
            response_hash += generateMD5(A1 + ":" + nonce + ":" + nc + ":" + cnonce + ":" + qop + ":" + A2);
            
            // generate Authorization header
            String authorization_header = "";
            authorization_header += "Digest username=\"";
            authorization_header += username;
            authorization_header += "\", realm=\"";
            authorization_header += realm;
            authorization_header += "\", nonce=\"";
            authorization_header += nonce;
            authorization_header += "\",";
            authorization_header += " uri=\"";
            authorization_header += uriPath;
            authorization_header += "\", qop=\"";
            authorization_header += qop;
            authorization_header += "\", nc=";
            authorization_header += nc;
            authorization_header += ", cnonce=\"";
            authorization_header += cnonce;
            authorization_header += "\", response=\"";
            authorization_header += response_hash;
            authorization_header += "\", opaque=\"";
            authorization_header += opaque;
            authorization_header += "\"";
            
            //and we send our request         
            HttpPost httppost = new HttpPost(contentEndpointUrl);
            
            httppost.setHeader("Accept", "application/json");
            httppost.setHeader("Authorization", authorization_header);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// The whole JSON object travels as a single form field named params.
			nameValuePairs.add(new BasicNameValuePair("params", params
					.toString()));

			HttpClient httpclient = new DefaultHttpClient();
			HttpEntity formEntity = new UrlEncodedFormEntity(nameValuePairs);
			httppost.setEntity(formEntity);
			HttpResponse response = httpclient.execute(httppost);
			// The body is read before the status check, so it is logged even when a non-200 status
			// then throws.
			result = EntityUtils.toString(response.getEntity());
			Log.e("SnapUtils", "response = " + result);

			final int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				throw new IOException("Post failed with error code "
						+ statusCode);
			}
		} catch (IOException e) {
			// A failed request or a refused status reaches the caller as declared.
			throw e;
		} catch (Exception e) {
			// Other failures, such as a URISyntaxException from toURI, are printed and reported to
			// the caller as a null result.
			e.printStackTrace();
			result = null;
		}

		return result;
	}
	
	/**
	 * Returns the 32-character lowercase hex MD5 of the message's default-charset bytes, or an
	 * empty string if MD5 is unavailable.
	 */
	private static String generateMD5(String message) {
		
		String digest = "";
		try {
		
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.update(message.getBytes());
		byte[] messageDigest = md.digest();
		StringBuilder hexString = new StringBuilder();
		for (byte aMessageDigest : messageDigest) {
			// Masking with 0xFF reads each byte as unsigned, so -1 becomes ff. The loop below pads
			// single digits, so 10 becomes 0a.
			String h = Integer.toHexString(0xFF & aMessageDigest);
			while (h.length() < 2)
				h = "0" + h;
			hexString.append(h);
		}

		digest = hexString.toString();
		
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		return digest;
	}
	
}
