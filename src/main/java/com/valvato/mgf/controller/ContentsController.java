/*
 * Keeps articles, events and videos in memory, backed by two SQLite tables and refreshed from a
 * remote list endpoint. getInstance creates both tables once, and each getter treats an empty
 * array as not loaded: it reads its table and then runs a sync whose result replaces what was
 * read. A sync fetches from the API and falls back to the stored rows if the fetch fails. It then
 * wipes the table and inserts the in-memory arrays inside a transaction. Articles and events share
 * one table and one flush, so syncContents fetches and saves both together and then re-reads them
 * from the table.
 */
package com.valvato.mgf.controller;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.valvato.mgf.model.Content;
import com.valvato.mgf.model.Video;
import com.valvato.mgf.util.SnapUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ph.valvato.droidext.controller.DatabaseController;
import ph.valvato.droidext.util.JsonUtil;

public final class ContentsController {

    /*
        Database tables
     */
    protected static class VideosTable {
        public static final String NAME = "Videos";

        public static final String TITLE = "title";
        public static final String SLUG = "slug";
        public static final String DESCRIPTION = "description";
        public static final String THUMBNAIL = "thumbnail";
        public static final String CATEGORY = "category";
        public static final String HTML_CODE = "html_code";

        /**
         * The order of this array sets the column order of the insert statement built in
         * saveVideosData, whose bind positions 1 to 6 follow it: title, slug, description,
         * thumbnail, category, html_code.
         */
        public static String[] getAllColumnNames() {
            return new String[]{
                    TITLE,
                    SLUG,
                    DESCRIPTION,
                    THUMBNAIL,
                    CATEGORY,
                    HTML_CODE,
            };
        }

        /**
         * Maps each column to its SQL type for createTableIfNonExistent; every column is plain
         * TEXT with no key, so the Videos table accepts repeated rows.
         */
        public static HashMap<String, String> getAllColumns() {
            HashMap<String, String> columns = new HashMap<>();

            columns.put(TITLE, "TEXT");
            columns.put(SLUG, "TEXT");
            columns.put(DESCRIPTION, "TEXT");
            columns.put(THUMBNAIL, "TEXT");
            columns.put(CATEGORY, "TEXT");
            columns.put(HTML_CODE, "TEXT");

            return columns;
        }
    }

    protected static class ContentsTable {
        public static final String NAME = "Contents";

        public static final String ID = "article_id";
        public static final String TITLE = "title";
        public static final String SLUG = "slug";
        public static final String HTML_CODE = "html_code";
        public static final String THUMBNAIL = "thumbnail";
        public static final String DATE_PUBLISHED = "date_published";
        public static final String TYPE = "type";

        /**
         * Bind positions 1 to 7 in saveContentsData follow this order, so adding or moving a
         * column here means changing those binds too.
         */
        public static String[] getAllColumnNames() {
            return new String[]{
                    ID,
                    TITLE,
                    SLUG,
                    HTML_CODE,
                    THUMBNAIL,
                    DATE_PUBLISHED,
                    TYPE,
            };
        }

        public static HashMap<String, String> getAllColumns() {
            HashMap<String, String> columns = new HashMap<>();

            // article_id is the primary key across both types, so an article and an event with the
            // same id make the second insert in saveContentsData throw a constraint error.
            columns.put(ID, "TEXT PRIMARY KEY");
            columns.put(TITLE, "TEXT");
            columns.put(SLUG, "TEXT");
            columns.put(HTML_CODE, "TEXT");
            columns.put(THUMBNAIL, "TEXT");
            columns.put(DATE_PUBLISHED, "TEXT");
            columns.put(TYPE, "TEXT");

            return columns;
        }
    }

    /*
        Actual class
     */
    protected static ContentsController sSingletonInstance;

    /**
     * These are the cached lists; an empty array means not loaded, so if a table stays empty after
     * a sync, the next getter call reads and syncs again.
     */
    private Content[] mArticles;
    private Content[] mEvents;
    private Video[] mVideos;

    /**
     * The arrays start empty rather than null, so the getters can test length without a null
     * check.
     */
    private ContentsController() {
        mArticles = new Content[0];
        mEvents = new Content[0];
        mVideos = new Video[0];
    }

    /**
     * The method is synchronized so two threads racing on the first call cannot create the tables
     * twice or build two instances.
     */
    public static synchronized ContentsController getInstance() {
        if (sSingletonInstance == null) {
            DatabaseController dbCtrl = DatabaseController.getInstance();
            // The tables are created before the instance exists, so every later query and insert
            // can assume they are there.
            dbCtrl.createTableIfNonExistent(ContentsTable.NAME, ContentsTable.getAllColumns());
            dbCtrl.createTableIfNonExistent(VideosTable.NAME, VideosTable.getAllColumns());

            sSingletonInstance = new ContentsController();
        }

        return sSingletonInstance;
    }

    public Content[] getArticles() {
        // isLoad is taken before the read and not recomputed, so a first call always syncs, even
        // when the table already held rows.
        boolean isLoad = mArticles.length == 0;

        if (isLoad) {
            mArticles = getArticlesFromDatabase();

            if (isLoad) {
                // The sync also replaces mEvents, so the first getArticles call loads events as a
                // side effect.
                syncContents();
            }
        }

        return mArticles;
    }

    public Content[] getEvents() {
        boolean isLoad = mEvents.length == 0;

        if (isLoad) {
            mEvents = getEventsFromDatabase();

            if (isLoad) {
                // As in getArticles, this sync also replaces mArticles with fresh rows from the
                // table.
                syncContents();
            }
        }

        return mEvents;
    }

    public Video[] getVideos() {
        boolean isLoad = mVideos.length == 0;

        if (isLoad) {
            mVideos = getVideosFromDatabase();
        }

        // After this sync, mVideos holds the fetched list in API order, or the stored rows if the
        // fetch failed.
        if (isLoad) {
            syncVideos();
        }

        return mVideos;
    }

    private void flushContentsTable() {
        SQLiteDatabase database = DatabaseController.getInstance().getDatabase();
        // The statement has no WHERE, so it removes articles and events alike; this is why save
        // must always reinsert both arrays.
        String query = "DELETE FROM " + ContentsTable.NAME;
        database.execSQL(query);
    }

    private void flushVideosTable() {
        SQLiteDatabase database = DatabaseController.getInstance().getDatabase();
        // This deletes every video row before saveVideosData reinserts the whole of mVideos.
        String query = "DELETE FROM " + VideosTable.NAME;
        database.execSQL(query);
    }

    private Content[] getArticlesFromAPI() {
        Content[] articles;

        try {
            String endPoint = SnapUtil.LIST_CONTENTS;
            // The request is filtered to the article category; the shared endpoint serves events
            // too.
            JSONObject params = getContentApiParams(Content.ARTICLE);
            String response = SnapUtil.sendRequest(endPoint, params);

            JSONArray array = new JSONArray(response);
            articles = new Content[array.length()];

            for (int i = 0; i < array.length(); i++) {
                // JSONObject.getString throws JSONException on a missing key, so one incomplete
                // item sends the whole list to the stored fallback.
                JSONObject item = (JSONObject) array.get(i);
                Content article = new Content();

                // API field names differ from the table's for id and publish date
                article.id = item.getString("content_id");
                article.body = item.getString(ContentsTable.HTML_CODE);
                article.datePublished = item.getString("published_date");
                article.slug = item.getString(ContentsTable.SLUG);
                article.thumbnail = item.getString(ContentsTable.THUMBNAIL);
                article.title = item.getString(ContentsTable.TITLE);
                // The type comes from the item's category: a category equal to Content.ARTICLE
                // gives ARTICLE, and any other value, such as Content.EVENT, gives EVENT.
                article.type = item.getString("content_category_id").equals(Content.ARTICLE)
                        ? Content.ARTICLE
                        : Content.EVENT;

                articles[i] = article;
            }
        } catch (IOException | JSONException e) {
            // A failed fetch keeps the stored articles, which save() then writes back.
            articles = getArticlesFromDatabase();
        }

        return articles;
    }

    private Content[] getArticlesFromDatabase() {
        SQLiteDatabase database = DatabaseController.getInstance().getDatabase();
        // The type is passed as a bound argument; DESC on a TEXT column compares strings, so
        // newest-first holds only while dates are stored in a form that sorts as text.
        String query = "SELECT * FROM " + ContentsTable.NAME
                + " WHERE "
                + ContentsTable.TYPE + " = ? "
                + "order by " + ContentsTable.DATE_PUBLISHED + " desc";

        Log.e("Contents controller","query = "+query);
        String[] selectionArgs = {
                Content.ARTICLE
        };

        Cursor cursor = database.rawQuery(query, selectionArgs);
        // On an empty result the cursor count is 0, the loop is skipped and an empty array comes
        // back, which the getters read as not loaded.
        cursor.moveToFirst();
        Content[] articles = new Content[cursor.getCount()];

        for (int i = 0; i < cursor.getCount(); i++) {
            Content article = new Content();

            article.id = cursor.getString(cursor.getColumnIndex(ContentsTable.ID));
            article.body = cursor.getString(cursor.getColumnIndex(ContentsTable.HTML_CODE));
            article.datePublished = cursor.getString(cursor.getColumnIndex(ContentsTable.DATE_PUBLISHED));
            article.slug = cursor.getString(cursor.getColumnIndex(ContentsTable.SLUG));
            article.thumbnail = cursor.getString(cursor.getColumnIndex(ContentsTable.THUMBNAIL));
            article.title = cursor.getString(cursor.getColumnIndex(ContentsTable.TITLE));
            // The type is set from the query's filter rather than read from the column, since only
            // ARTICLE rows match.
            article.type = Content.ARTICLE;

            articles[i] = article;

            cursor.moveToNext();
        }
        cursor.close();

        return articles;
    }

    /**
     * The request body has the shape {cond: {WHERE: {...}}, type, order, limit, offset,
     * bln_num_rows}, and only the category id varies between articles and events.
     */
    private JSONObject getContentApiParams(String categoryId) {
        JSONObject params;

        try {
            JSONObject where = new JSONObject();
            where.put("site_code", "MGF");
            where.put("cp.published", "y");
            where.put("cp.deleted", "n");
            where.put("cp.content_category_id", categoryId);

            JSONObject cond = new JSONObject();
            cond.put("WHERE", where);

            params = new JSONObject();
            params.put("cond", cond);
            params.put("type", new JSONArray("[ARTICLE]"));
            // JSONObject.NULL keeps these keys in the body as explicit JSON nulls; putting a Java
            // null would remove the key instead.
            params.put("order", JSONObject.NULL);
            params.put("limit", JSONObject.NULL);
            params.put("offset", JSONObject.NULL);
            params.put("bln_num_rows", false);
        } catch (JSONException e) {
            // If building fails, an empty object is sent unchanged rather than aborting the fetch.
            params = new JSONObject();
        }

        return params;
    }

    private Content[] getEventsFromApi() {
        Content[] events;

        try {
            String endPoint = SnapUtil.LIST_CONTENTS;
            // The call is the same as for articles with the event category, so both lists come
            // from one endpoint.
            JSONObject params = getContentApiParams(Content.EVENT);
            String response = SnapUtil.sendRequest(endPoint, params);

            JSONArray array = new JSONArray(response);
            events = new Content[array.length()];

            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws JSONException for a non-object element, which the catch
                // below turns into the stored events.
                JSONObject item = array.getJSONObject(i);
                Content article = new Content();

                article.id = JsonUtil.getString(item, "content_id");
                article.body = JsonUtil.getString(item, ContentsTable.HTML_CODE);
                article.datePublished = JsonUtil.getString(item, "published_date");
                article.slug = JsonUtil.getString(item, ContentsTable.SLUG);
                article.thumbnail = JsonUtil.getString(item, ContentsTable.THUMBNAIL);
                article.title = JsonUtil.getString(item, ContentsTable.TITLE);
                article.type = JsonUtil.getString(item, "content_category_id").equals(Content.ARTICLE)
                        ? Content.ARTICLE
                        : Content.EVENT;

                events[i] = article;
            }
        } catch (IOException | JSONException e) {
            // The fallback reads the stored events, which save later writes back because
            // syncContents fetches before it flushes.
            events = getEventsFromDatabase();
        }

        return events;
    }

    private Content[] getEventsFromDatabase() {
        SQLiteDatabase database = DatabaseController.getInstance().getDatabase();

        // Here the type value is written into the SQL text as a quoted literal from the constant,
        // not as a bound argument as in getArticlesFromDatabase.
        StringBuffer query = new StringBuffer();
        query.append("SELECT * FROM ");
        query.append(ContentsTable.NAME);
        query.append(" WHERE ");
        query.append(ContentsTable.TYPE);
        query.append(" = ");
        query.append("'");
        query.append(Content.EVENT);
        query.append("'");
        query.append(" ");
        query.append("order by " + ContentsTable.DATE_PUBLISHED + " desc");

        Log.e("ContentsController", "query events = "+query);
        Cursor cursor = database
                .rawQuery(query.toString(), null);
        cursor.moveToFirst();
        Content[] events = new Content[cursor.getCount()];

        for (int i = 0; i < cursor.getCount(); i++) {
            Content event = new Content();

            event.id = cursor.getString(cursor.getColumnIndex(ContentsTable.ID));
            event.body = cursor.getString(cursor.getColumnIndex(ContentsTable.HTML_CODE));
            event.datePublished = cursor.getString(cursor.getColumnIndex(ContentsTable.DATE_PUBLISHED));
            event.slug = cursor.getString(cursor.getColumnIndex(ContentsTable.SLUG));
            event.thumbnail = cursor.getString(cursor.getColumnIndex(ContentsTable.THUMBNAIL));
            event.title = cursor.getString(cursor.getColumnIndex(ContentsTable.TITLE));
            event.type = Content.EVENT;

            events[i] = event;

            cursor.moveToNext();
        }
        cursor.close();

        return events;
    }

    /**
     * The filter covers only published rows for the site, with no category, so every matching
     * video is fetched.
     */
    private JSONObject getVideoAPIParams() {
        JSONObject params;

        try {
            JSONObject where = new JSONObject();
            where.put("cv.published", "y");
            where.put("cv.site_code", "MGF");

            JSONObject cond = new JSONObject();
            cond.put("WHERE", where);

            params = new JSONObject();
            params.put("cond", cond);
            params.put("order", JSONObject.NULL);
            params.put("limit", JSONObject.NULL);
            params.put("limit", 0);
            params.put("offset", JSONObject.NULL);
            params.put("bln_num_rows", false);
        } catch (JSONException e) {
            // A null here reaches sendRequest; the NullPointerException catch in getVideosFromAPI
            // turns that case into the stored list.
            params = null;
        }

        return params;
    }

    private Video[] getVideosFromAPI() {
        Video[] videos;

        try {
            String endPoint = SnapUtil.LIST_VIDEOS;
            JSONObject params = getVideoAPIParams();
            String response = SnapUtil.sendRequest(endPoint, params);

            // The response must be a JSON array; any other body throws JSONException and yields
            // the stored videos.
            JSONArray array = new JSONArray(response);
            videos = new Video[array.length()];

            for (int i = 0; i < array.length(); i++) {
                JSONObject item = (JSONObject) array.get(i);
                Video video = new Video();

                video.title = JsonUtil.getString(item, VideosTable.TITLE);
                video.category = JsonUtil.getString(item, VideosTable.CATEGORY);
                video.description = JsonUtil.getString(item, VideosTable.DESCRIPTION);
                video.slug = JsonUtil.getString(item, VideosTable.SLUG);
                // The prefixed link is what gets stored, and getVideosFromDatabase reads it back
                // as-is, so the prefix is applied only once, at fetch time.
                video.thumbnailLink = "http://www.sample-site.example/" + JsonUtil.getString(item, VideosTable.THUMBNAIL);
                video.htmlCode = JsonUtil.getString(item, VideosTable.HTML_CODE);

                videos[i] = video;
            }
        } catch (IOException | JSONException | NullPointerException e) {
            // A failed fetch keeps the stored videos, which syncVideos then writes back.
            videos = getVideosFromDatabase();
        }

        return videos;
    }

    /**
     * There is no ORDER BY, so row order is whatever SQLite returns, unlike the date-sorted
     * contents queries.
     */
    private Video[] getVideosFromDatabase() {
        SQLiteDatabase database = DatabaseController.getInstance().getDatabase();

        StringBuffer query = new StringBuffer();
        query.append("SELECT * FROM ");
        query.append(VideosTable.NAME);

        Cursor cursor = database
                .rawQuery(query.toString(), null);
        cursor.moveToFirst();
        Video[] videos = new Video[cursor.getCount()];

        for (int i = 0; i < cursor.getCount(); i++) {
            Video video = new Video();

            video.title = cursor.getString(cursor.getColumnIndex(VideosTable.TITLE));
            video.category = cursor.getString(cursor.getColumnIndex(VideosTable.CATEGORY));
            video.description = cursor.getString(cursor.getColumnIndex(VideosTable.DESCRIPTION));
            video.htmlCode = cursor.getString(cursor.getColumnIndex(VideosTable.HTML_CODE));
            video.slug = cursor.getString(cursor.getColumnIndex(VideosTable.SLUG));
            video.thumbnailLink = cursor.getString(cursor.getColumnIndex(VideosTable.THUMBNAIL));

            videos[i] = video;
            cursor.moveToNext();
        }
        cursor.close();

        return videos;
    }

    /**
     * The flush must come first: otherwise old rows would still hold their article_id keys and
     * reinserting the same ids would fail.
     */
    private void save() {
        flushContentsTable();
        saveContentsData();
    }

    private void saveContentsData() {
        DatabaseController dbCtrl = DatabaseController.getInstance();
        SQLiteDatabase database = dbCtrl.getDatabase();
        // All inserts run in one transaction, and the finally block ends it even when a bind or
        // insert throws.
        dbCtrl.startTransaction();
        String query = dbCtrl.createPreparedStatementQuery(
                ContentsTable.NAME, ContentsTable.getAllColumnNames());
        SQLiteStatement statement = database.compileStatement(query);

        try {
            // Articles are inserted before events; both go into the one table that
            // flushContentsTable just emptied.
            ArrayList<Content> contents = new ArrayList<>();
            contents.addAll(Arrays.asList(mArticles));
            contents.addAll(Arrays.asList(mEvents));

            for (Content content : contents) {
                // SQLiteStatement.bindString rejects null with IllegalArgumentException, so every
                // field of each item must be non-null to be saved.
                statement.bindString(1, content.id);
                statement.bindString(2, content.title);
                statement.bindString(3, content.slug);
                statement.bindString(4, content.body);
                statement.bindString(5, content.thumbnail);
                statement.bindString(6, content.datePublished);
                statement.bindString(7, content.type);
                statement.execute();
                // Clearing the bindings resets the reused statement so no value carries over to
                // the next row.
                statement.clearBindings();
            }
        } finally {
            statement.close();
            dbCtrl.endTransaction();
        }
    }

    private void saveVideosData() {
        DatabaseController dbCtrl = DatabaseController.getInstance();
        SQLiteDatabase database = dbCtrl.getDatabase();

        dbCtrl.startTransaction();
        String query = dbCtrl.createPreparedStatementQuery(
                VideosTable.NAME, VideosTable.getAllColumnNames());
        SQLiteStatement statement = database.compileStatement(query);

        try {
            // Videos are inserted in mVideos order; since syncVideos does not re-read the table,
            // that is also the order the getter returns.
            for (Video video : mVideos) {
                statement.bindString(1, video.title);
                statement.bindString(2, video.slug);
                statement.bindString(3, video.description);
                statement.bindString(4, video.thumbnailLink);
                statement.bindString(5, video.category);
                statement.bindString(6, video.htmlCode);
                statement.execute();
                statement.clearBindings();
            }
        } finally {
            statement.close();
            dbCtrl.endTransaction();
        }
    }

    /**
     * Runs on the caller's thread, API first, then the database. A failed fetch yields the stored
     * rows, so save() writes them back. The re-read returns rows ordered by date and split
     * by stored type, so an article whose category is not "82" ends up in mEvents.
     */
    private void syncContents() {
        // Both fetches run before save flushes the table, so a failed fetch can still fall back to
        // the old stored rows.
        mArticles = getArticlesFromAPI();
        mEvents = getEventsFromApi();
        // Saving happens only after both lists are fetched, because the flush removes both types
        // at once.
        save();
        mArticles = getArticlesFromDatabase();
        mEvents = getEventsFromDatabase();
    }

    /**
     * Unlike syncContents, this does not re-read the table, so mVideos keeps the fetched array
     * itself.
     */
    private void syncVideos() {
        mVideos = getVideosFromAPI();
        // The flush follows the fetch, so the fallback in getVideosFromAPI still finds the old
        // rows before they are deleted.
        flushVideosTable();
        saveVideosData();
    }
}
