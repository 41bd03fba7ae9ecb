/*
 * Drives the videos and updates screens through the running activity and checks what they list, in
 * what order, and how a chosen item opens. Each test calls start(), picks a section through the
 * drawer callback, then waits for a known title before reading or clicking on-screen text, since
 * the lists fill after the screen is shown. One test restarts with the API down to show that both
 * sections still list the items from the first run. Another registers a YouTube package so that a
 * video opens through an intent instead of an embedded web view.
 */
package com.valvato.mgf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.TextView;

import com.valvato.mgf.fragment.content.ContentDetailFragment;
import com.valvato.mgf.fragment.video.VideoDetailFragment;

import org.junit.Test;

import java.util.List;

import ph.valvato.droidext.controller.DatabaseController;

public class ContentTest extends AppTestCase {

    @Test
    public void videosAreSortedByTitleAndPlayInTheAppWithoutYouTube() throws Exception {
        start();
        activity.onNavigationDrawerItemSelected(MainActivity.SCREEN_VIDEOS);
        assertEquals("Videos", title());
        awaitText("Knife Skills");
        List<String> texts = screenTexts();
        // Order is checked by position in the on-screen text list: the three videos must appear
        // alphabetically, Baking Pandesal, then How to Cook Adobo, then Knife Skills.
        assertTrue(texts.indexOf("Baking Pandesal") < texts.indexOf("How to Cook Adobo")
                && texts.indexOf("How to Cook Adobo") < texts.indexOf("Knife Skills"));
        // Reads the Videos table directly, so the count of 3 checks that the fetched videos were
        // stored and not only displayed.
        Cursor stored = DatabaseController.getInstance().getDatabase().rawQuery("SELECT * FROM Videos", null);
        assertEquals(3, stored.getCount());
        stored.close();

        clickItem("Knife Skills");
        // The detail fragment is looked up by the video's title, the tag it was shown under.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Knife Skills") instanceof VideoDetailFragment);
        assertEquals("Slice, dice and mince safely.", ((TextView) topView(R.id.video_detail_description)).getText().toString());
        WebView web = (WebView) topView(R.id.video_detail_web);
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // Without the YouTube package the video plays inside the app: JavaScript is enabled on the
        // web view, and the HTML data it was given contains the embed URL.
        assertTrue(shadowOf(web).getLastLoadData().data.contains("https://www.youtube.com/embed/knife01"));
    }

    @Test
    public void aStartThatCannotReachTheApiShowsTheStoredUpdatesAndVideos() throws Exception {
        start();
        activity.onNavigationDrawerItemSelected(MainActivity.SCREEN_ARTICLES);
        awaitText("Choosing Ripe Mangoes");
        activity.onNavigationDrawerItemSelected(MainActivity.SCREEN_VIDEOS);
        awaitText("Knife Skills");

        // The API goes down before the restart, so the restarted activity can show these titles
        // only from what the first run kept.
        apiDown();
        closeAndRestart();
        activity.onNavigationDrawerItemSelected(MainActivity.SCREEN_ARTICLES);
        awaitText("Choosing Ripe Mangoes");
        activity.onNavigationDrawerItemSelected(MainActivity.SCREEN_VIDEOS);
        awaitText("Knife Skills");
    }

    @Test
    public void withYouTubeInstalledAVideoOpensThere() throws Exception {
        PackageInfo youTube = new PackageInfo();
        youTube.packageName = "com.google.android.youtube";
        // Registering the package with the shadow package manager makes the app see YouTube as
        // installed, which switches a video click to an external view intent.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(youTube);
        start();
        activity.onNavigationDrawerItemSelected(MainActivity.SCREEN_VIDEOS);
        awaitText("Knife Skills");

        clickItem("Knife Skills");
        // getNextStartedActivity returns the intent the click launched; its data is the same embed
        // URL the in-app web view loads.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.youtube.com/embed/knife01", intent.getDataString());
    }

    @Test
    public void updatesListArticlesAndEventsNewestFirstAndOpenTheirText() throws Exception {
        start();
        activity.onNavigationDrawerItemSelected(MainActivity.SCREEN_ARTICLES);
        // Idling the main looper runs the pending fragment transaction, so the pager exists before
        // findViewById looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Updates", title());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.contents_pager);
        assertEquals("Articles", pager.getAdapter().getPageTitle(0));
        assertEquals("Events", pager.getAdapter().getPageTitle(1));
        awaitText("Five Ways with Leftover Rice");
        awaitText("Food Market Weekend");
        List<String> texts = screenTexts();
        // Each tab lists newest first, so the newer title precedes the older one within articles
        // and within events; the full text list is the failure message.
        assertTrue(texts.toString(), texts.indexOf("Choosing Ripe Mangoes") < texts.indexOf("Five Ways with Leftover Rice")
                && texts.indexOf("Holiday Cooking Class") < texts.indexOf("Food Market Weekend"));

        clickItem("Choosing Ripe Mangoes");
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Choosing Ripe Mangoes") instanceof ContentDetailFragment);
        // The detail screen shows the article's date text in exactly this form.
        assertEquals("2026-12-01 09:00:00", ((TextView) topView(R.id.content_detail_date)).getText().toString());
        assertTrue(shadowOf((WebView) topView(R.id.content_detail_body)).getLastLoadDataWithBaseURL().data
                .contains("a ripe mango gives a little"));
    }
}
