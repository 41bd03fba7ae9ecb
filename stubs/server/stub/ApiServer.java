/*
 * Stand-in for the app's JSON web API, which can't be had here: a small HTTP server that speaks
 * SnapUtil's digest authentication and answers each endpoint from the data files in
 * stubs/server/data (users, recipes, meal plans, contents, videos). Users who register are kept
 * for as long as the server runs.
 *
 * Alone: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stub.ApiServer -Dexec.args=8080
 * The digest user name and password are the system properties mgf.api.user and
 * mgf.api.password, by default those that SnapUtil sends.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves a loopback HTTP endpoint whose handler first checks a Digest Authorization header against
 * nonces it issued earlier, answering 401 with a fresh nonce otherwise. An authorized request's
 * "params" form field (default {}) is parsed as JSON and dispatched by path, without its leading
 * slash, to answers built from JSON arrays read once at construction. An unknown path gives 404
 * and malformed JSON gives 400. Registration appends to the in-memory user array, so new users
 * last only while this instance runs, and issued nonces stay valid for as long.
 */
public class ApiServer implements HttpHandler {

    private static final String REALM = "mgf-api";
    private static final String OPAQUE = "5ccc069c403ebaf9f0171e9517f40e41";
    private static final Pattern AUTH_FIELD = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))");

    private final HttpServer mServer;
    private final String mUser = System.getProperty("mgf.api.user", "admin");
    private final String mPassword = System.getProperty("mgf.api.password", "PASSWORD_PLACEHOLDER");
    private final Set<String> mNonces = ConcurrentHashMap.newKeySet();
    private final SecureRandom mRandom = new SecureRandom();

    private final JSONArray mUsers;
    private final JSONArray mRecipes;
    private final JSONArray mMealPlans;
    private final JSONArray mContents;
    private final JSONArray mVideos;

    public ApiServer(int port, String dataDirectory) throws IOException, JSONException {
        mUsers = read(dataDirectory, "users.json");
        mRecipes = read(dataDirectory, "recipes.json");
        mMealPlans = read(dataDirectory, "meal_plans.json");
        mContents = read(dataDirectory, "contents.json");
        mVideos = read(dataDirectory, "videos.json");
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this);
        mServer.start();
    }

    /**
     * Starts the server on port args[0] (8080 without one) with the data of stubs/server/data.
     */
    public static void main(String[] args) throws Exception {
        ApiServer server = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, "stubs/server/data");
        System.out.println("API stand-in on " + server.getBaseUrl() + " (set -Dmgf.api.url to it)");
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (!isAuthorized(exchange.getRequestHeaders().getFirst("Authorization"), exchange.getRequestMethod(), path)) {
                String nonce = Long.toHexString(mRandom.nextLong()) + Long.toHexString(mRandom.nextLong());
                mNonces.add(nonce);
                exchange.getResponseHeaders().add("WWW-Authenticate", "Digest realm=\"" + REALM
                        + "\", qop=\"auth\", nonce=\"" + nonce + "\", opaque=\"" + OPAQUE + "\"");
                send(exchange, 401, "{\"error\":\"Unauthorized\"}");
                return;
            }
            JSONObject params = new JSONObject(formField(exchange, "params"));
            Object answer = answer(path.substring(1), params);
            if (answer == null) {
                send(exchange, 404, "{\"error\":\"Unknown endpoint\"}");
            } else {
                send(exchange, 200, answer.toString());
            }
        } catch (JSONException e) {
            send(exchange, 400, JSONObject.quote(e.getMessage()));
        }
    }

    private Object answer(String endpoint, JSONObject params) throws JSONException {
        JSONObject where = params.optJSONObject("cond") == null ? new JSONObject()
                : params.getJSONObject("cond").optJSONObject("WHERE");
        switch (endpoint) {
            case "auth/siteLogin":
                return login(params.optString("email"), params.optString("password"));
            case "auth/siteRegister":
                return register(params);
            case "v3/recipes/all":
                return mRecipes;
            case "v2/recipes/listRecipesWithRating":
                return new JSONArray(select(mRecipes, "course_id", where.optString("r.course_id"), false));
            case "v2/recipes/listRecipeBasket":
                JSONArray basket = new JSONArray();
                for (JSONObject user : select(mUsers, "foodie_id", where.optString("fr.foodie_id"), false)) {
                    JSONArray ids = user.optJSONArray("basket");
                    for (int i = 0; ids != null && i < ids.length(); i++) {
                        basket.put(new JSONObject().put("recipe_id", ids.getString(i)));
                    }
                }
                return basket;
            case "v2/recipes/listFoodieMealPlans":
                return planSummaries(select(mMealPlans, "foodie_id", where.optString("fmp.foodie_id"), false));
            case "v2/recipes/listSuggestedMealPlans":
                return planSummaries(select(mMealPlans, "created_by", "0", true));
            case "v2/recipes/listMealPlanRecipes":
                JSONObject mealData = new JSONObject();
                for (JSONObject plan : select(mMealPlans, "meal_plan_id", where.optString("mp.meal_plan_id"), false)) {
                    mealData = plan.getJSONObject("meal_data");
                }
                return new JSONObject().put("meal_data", mealData);
            case "v2/general_content/listContentPane":
                return new JSONArray(select(mContents, "content_category_id", where.optString("cp.content_category_id"), false));
            case "v2/general_content/listContentVideos":
                return mVideos;
            default:
                return null;
        }
    }

    private JSONObject login(String email, String password) throws JSONException {
        for (JSONObject user : select(mUsers, "email", email, false)) {
            if (user.getString("password").equals(password)) {
                JSONObject answer = new JSONObject();
                for (String key : new String[] { "foodie_id", "email", "firstname", "lastname" }) {
                    answer.put(key, user.getString(key));
                }
                return answer;
            }
        }
        return new JSONObject().put("status", "error").put("message", "Invalid email or password");
    }

    private JSONObject register(JSONObject params) throws JSONException {
        String email = params.optString("email");
        if (email.isEmpty() || !select(mUsers, "email", email, false).isEmpty()) {
            return new JSONObject().put("status", "error").put("message", "Email already registered");
        }
        int foodieId = 1000;
        for (int i = 0; i < mUsers.length(); i++) {
            foodieId = Math.max(foodieId, Integer.parseInt(mUsers.getJSONObject(i).getString("foodie_id")));
        }
        JSONObject user = new JSONObject();
        user.put("foodie_id", String.valueOf(foodieId + 1));
        for (String key : new String[] { "email", "password", "firstname", "lastname", "birthdate", "gender", "mobile", "username" }) {
            user.put(key, params.optString(key));
        }
        user.put("basket", new JSONArray());
        mUsers.put(user);
        return new JSONObject().put("foodie_id", user.getString("foodie_id"));
    }

    private static JSONArray planSummaries(List<JSONObject> plans) throws JSONException {
        JSONArray summaries = new JSONArray();
        for (JSONObject plan : plans) {
            summaries.put(new JSONObject().put("meal_plan_id", plan.getString("meal_plan_id"))
                    .put("name", plan.getString("name")).put("description", plan.getString("description")));
        }
        return summaries;
    }

    /**
     * The rows whose key holds value, or with negate those whose key doesn't.
     */
    private static List<JSONObject> select(JSONArray rows, String key, String value, boolean negate) throws JSONException {
        List<JSONObject> selected = new ArrayList<JSONObject>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (row.optString(key).equals(value) != negate) {
                selected.add(row);
            }
        }
        return selected;
    }

    private boolean isAuthorized(String header, String method, String path) {
        if (header == null || !header.startsWith("Digest ")) {
            return false;
        }
        Map<String, String> fields = new HashMap<String, String>();
        Matcher matcher = AUTH_FIELD.matcher(header.substring(7));
        while (matcher.find()) {
            fields.put(matcher.group(1), matcher.group(2) != null ? matcher.group(2) : matcher.group(3));
        }
        String ha1 = md5(mUser + ":" + REALM + ":" + mPassword);
        String ha2 = md5(method + ":" + path);
        String expected = md5(ha1 + ":" + fields.get("nonce") + ":" + fields.get("nc") + ":"
                + fields.get("cnonce") + ":" + fields.get("qop") + ":" + ha2);
        return mNonces.contains(fields.get("nonce")) && mUser.equals(fields.get("username"))
                && path.equals(fields.get("uri")) && expected.equals(fields.get("response"));
    }

    private static String formField(HttpExchange exchange, String name) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0 && URLDecoder.decode(pair.substring(0, equals), "UTF-8").equals(name)) {
                return URLDecoder.decode(pair.substring(equals + 1), "UTF-8");
            }
        }
        return "{}";
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONArray read(String directory, String file) throws IOException, JSONException {
        return new JSONArray(new String(Files.readAllBytes(Paths.get(directory, file)), StandardCharsets.UTF_8));
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
