/*
 * Checks the app's helpers and the droidext library as the app calls them: MgfUtil's sync timing,
 * SHA-256 hex output, HTML tag stripping and network check, Video's link taken from iframe HTML,
 * JsonUtil's fallbacks for null, missing or mistyped keys, DatabaseController's statement text and
 * table handling, and AppUtil's installed-app and NetworkUtil's connection checks under
 * Robolectric.
 */
package com.valvato.mgf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.valvato.mgf.model.Video;
import com.valvato.mgf.util.MgfUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import ph.valvato.droidext.controller.DatabaseController;
import ph.valvato.droidext.util.AppUtil;
import ph.valvato.droidext.util.JsonUtil;
import ph.valvato.droidext.util.NetworkUtil;

public class UtilTest extends AppTestCase {

    @Test
    public void aSyncIsDueFirstThenOnlyAfterTheInterval() {
        Context context = RuntimeEnvironment.getApplication();
        // The first call for a key is due and records it, so a second call right away is not,
        // while another key keeps its own time.
        assertTrue(MgfUtil.shouldSync(context, "Recipe Basket"));
        assertFalse(MgfUtil.shouldSync(context, "Recipe Basket"));
        assertTrue(MgfUtil.shouldSync(context, "Meal Plans List"));

        lastSyncADayAgo("Recipe Basket");
        assertTrue(MgfUtil.shouldSync(context, "Recipe Basket"));
    }

    @Test
    public void textRules() {
        // The expected value is the standard SHA-256 digest of "abc", written as lowercase hex.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", MgfUtil.textToSHA256("abc"));
        assertEquals("2 cups flour", MgfUtil.removeHTMLTags("<b>2</b> cups <i>flour</i>"));

        Video video = new Video();
        video.htmlCode = "<iframe width=\"600\" src=\"//www.youtube.com/embed/x1\"></iframe>";
        // A src that starts with // gets https, a full URL is kept as it is, single and double
        // quotes both work, and HTML with no src gives an empty string.
        assertEquals("https://www.youtube.com/embed/x1", video.getVideoLink());
        video.htmlCode = "<iframe src='http://videos.example/v/2'></iframe>";
        assertEquals("http://videos.example/v/2", video.getVideoLink());
        video.htmlCode = "no embed";
        assertEquals("", video.getVideoLink());
    }

    @Test
    public void droidextUtilitiesWorkAsTheAppUsesThem() throws Exception {
        JSONObject json = new JSONObject("{\"name\":\"Adobo\",\"none\":null,\"list\":[1]}");
        assertEquals("Adobo", JsonUtil.getString(json, "name"));
        // A JSON null reads as an empty string, a missing key gives the default passed in, and
        // asking for an array or object under a key of another type gives an empty one rather than
        // throwing.
        assertEquals("", JsonUtil.getString(json, "none"));
        assertEquals("null", JsonUtil.getString(json, "missing", "null"));
        assertEquals(0, JsonUtil.getJsonArray(json, "name").length());
        assertEquals(0, JsonUtil.getJsonObject(json, "list").length());

        DatabaseController database = DatabaseController.getInstance();
        // The expected text, odd spacing included, must match exactly.
        assertEquals("INSERT OR REPLACE INTO t ( a, b)  VALUES ( ? , ? )",
                database.createPreparedStatementQuery("t", new String[] { "a", "b" }));
        HashMap<String, String> columns = new HashMap<>();
        columns.put("a", "TEXT");
        database.createTableIfNonExistent("t", columns);
        assertFalse(database.tableHasEntries("t"));
        assertTrue(database.tableExists("t", new String[] { "a", "b" }));
        assertFalse(database.tableExists("t", new String[] { "b" }));
        HashMap<String, String> otherColumns = new HashMap<>();
        otherColumns.put("b", "TEXT");
        // Calling this again on an existing table with a new column adds that column, as the
        // insert into b below shows.
        database.createTableIfNonExistent("t", otherColumns);
        android.content.ContentValues row = new android.content.ContentValues();
        row.put("b", "x");
        assertTrue(database.getDatabase().insertOrThrow("t", null, row) > 0);

        Context context = RuntimeEnvironment.getApplication();
        // Under Robolectric only the app's own package counts as installed, so the YouTube app is
        // reported missing.
        assertTrue(AppUtil.isAppInstalled(context.getPackageManager(), "com.valvato.mgf"));
        assertFalse(AppUtil.isAppInstalled(context.getPackageManager(), "com.google.android.youtube"));
        assertTrue(NetworkUtil.isInternetConnectionAvailable(context));
        // With the shadow ConnectivityManager's active network cleared, MgfUtil reports that no
        // network is available.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(MgfUtil.isNetworkAvailable(context));
    }
}
