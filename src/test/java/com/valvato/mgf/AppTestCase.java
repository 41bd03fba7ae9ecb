package com.valvato.mgf;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ph.valvato.droidext.controller.DatabaseController;
import stub.ApiServer;

/**
 * Starts the app as its users do: MainActivity under Robolectric, against the API stand-in on
 * this machine, with the app's singletons fresh for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static ApiServer sServer;

    protected MainActivity activity;

    @Before
    public void freshApp() throws Exception {
        if (sServer == null) {
            sServer = new ApiServer(0, "stubs/server/data");
            System.setProperty("mgf.api.url", sServer.getBaseUrl());
        }
        setStatic(com.valvato.mgf.controller.UserController.class, "sSingletonInstance", null);
        freshControllers();
        Session.setActiveSession(null);
        ((List<?>) getStatic(Session.class, "sCallbacks")).clear();
        // A new database replaces the last test's at once, with no moment without one.
        java.lang.reflect.Constructor<DatabaseController> database = DatabaseController.class
                .getDeclaredConstructor(android.content.Context.class, String.class, int.class);
        database.setAccessible(true);
        setStatic(DatabaseController.class, "sSingletonInstance",
                database.newInstance(RuntimeEnvironment.getApplication(), "mgf.db", 1));
        ShadowLog.clear();
        // An installed app is signed, and MainActivity logs its signature's hash.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.valvato.mgf").signatures = new Signature[] { new Signature("0102") };
    }

    /**
     * Waits until the tasks queued before now on AsyncTask's serial executor have run.
     */
    protected static void finishQueuedTasks() throws Exception {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }
        }.execute().get(60, java.util.concurrent.TimeUnit.SECONDS);
    }

    /**
     * Records the last sync under the key as one sync interval and a moment ago.
     */
    protected static void lastSyncADayAgo(String key) {
        RuntimeEnvironment.getApplication().getSharedPreferences("MgfSync", 0).edit()
                .putLong(key, System.currentTimeMillis() - com.valvato.mgf.util.MgfUtil.SYNC_INTERVAL_MILLIS - 1).commit();
    }

    @After
    public void finishTasks() throws Exception {
        finishQueuedTasks();
        System.setProperty("mgf.api.url", sServer.getBaseUrl());
        if (mOtherServer != null) {
            mOtherServer.stop(0);
        }
    }

    private com.sun.net.httpserver.HttpServer mOtherServer;

    /**
     * Points the app at a port on this machine where nothing listens.
     */
    protected static void apiDown() throws java.io.IOException {
        java.net.ServerSocket socket = new java.net.ServerSocket(0);
        socket.close();
        System.setProperty("mgf.api.url", "http://127.0.0.1:" + socket.getLocalPort() + "/");
    }

    /**
     * Points the app at a server on this machine that answers every request with the status and
     * body, after a digest challenge for the first request when challenge is set.
     */
    protected void apiAnswering(boolean challenge, int status, String body) throws java.io.IOException {
        mOtherServer = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        mOtherServer.createContext("/", exchange -> {
            boolean ask = challenge && exchange.getRequestMethod().equals("GET");
            if (ask) {
                exchange.getResponseHeaders().add("WWW-Authenticate",
                        "Digest realm=\"r\", qop=\"auth\", nonce=\"n\", opaque=\"o\"");
            }
            byte[] bytes = body.getBytes();
            exchange.sendResponseHeaders(ask ? 401 : status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        mOtherServer.start();
        System.setProperty("mgf.api.url", "http://127.0.0.1:" + mOtherServer.getAddress().getPort() + "/");
    }

    /**
     * New data controllers, as after a restart; the database stays.
     */
    protected static void freshControllers() throws Exception {
        for (String name : new String[] { "RecipesController", "MealPlansController", "GroceriesController",
                "ContentsController" }) {
            setStatic(Class.forName("com.valvato.mgf.controller." + name), "sSingletonInstance", null);
        }
    }

    private org.robolectric.android.controller.ActivityController<MainActivity> mController;

    protected MainActivity start() throws Exception {
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        activity = mController.get();
        // Robolectric gives the activity's resources the JVM's class loader, which holds another copy
        // of android-all, so framework drawables such as the ProgressBar's fail to inflate.
        setField(activity.getResources(), "mClassLoader", activity.getClassLoader());
        setField(activity.getResources(), "mDrawableInflater", null);
        final AsyncTask<?, ?, ?> initTask = (AsyncTask<?, ?, ?>) getField(activity, "mInitTask");
        await("start-up", () -> initTask.getStatus() == AsyncTask.Status.FINISHED);
        return activity;
    }

    /**
     * Closes the app and starts it again: the activity ends, which closes the database, and the
     * controllers start fresh.
     */
    protected MainActivity closeAndRestart() throws Exception {
        finishQueuedTasks();
        mController.pause().stop().destroy();
        freshControllers();
        return start();
    }

    /**
     * The view with this id on the screen on top of the container.
     */
    protected View topView(int id) {
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.container);
        return container.getChildAt(container.getChildCount() - 1).findViewById(id);
    }

    protected void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Logs in through the Login screen and closes the welcome dialog.
     */
    protected void logIn(String email, String password) throws InterruptedException {
        submitLogin(email, password);
        awaitDialog("Login successful");
        clickDialogButton(AlertDialog.BUTTON_NEUTRAL);
    }

    /**
     * Opens the Login screen, fills it in and taps the login button.
     */
    protected void submitLogin(String email, String password) {
        activity.redirectToLoginScreen();
        shadowOf(Looper.getMainLooper()).idle();
        type(R.id.login_email, email);
        type(R.id.login_password, password);
        click(activity.findViewById(R.id.login_action));
    }

    protected static void awaitDialog(String title) throws InterruptedException {
        await("dialog " + title, () -> latestDialog() != null && latestDialog().isShowing()
                && title.equals(String.valueOf(shadowOf(latestDialog()).getTitle())));
    }

    /**
     * Runs the main looper and lets background tasks work until the condition holds.
     */
    protected static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what + "; screen shows " + screenTexts());
            }
            Thread.sleep(20);
        }
    }

    protected void awaitText(String text) throws InterruptedException {
        await("\"" + text + "\"", () -> screenTexts().contains(text));
    }

    /**
     * The texts of the screen on top of the container and of any dialog over it.
     */
    protected static List<String> screenTexts() {
        List<String> texts = new ArrayList<>();
        for (View root : windowRoots()) {
            collectTexts(root, texts);
        }
        return texts;
    }

    protected View findByText(String text) {
        for (View root : windowRoots()) {
            View found = findByText(root, text);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("No view shows \"" + text + "\" in " + screenTexts());
    }

    protected void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void clickMenu(int id) {
        shadowOf(activity).clickMenuItem(id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static String dialogMessage() {
        return String.valueOf(shadowOf(latestDialog()).getMessage());
    }

    protected void clickDialogButton(int which) {
        click(latestDialog().getButton(which));
    }

    /**
     * Taps the drawer indicator in the action bar, then draws frames until the drawer is open.
     */
    protected void openDrawer() throws InterruptedException {
        shadowOf(activity).clickMenuItem(android.R.id.home);
        awaitFrames("the drawer open", () -> isDrawerOpen());
    }

    protected boolean isDrawerOpen() {
        return ((android.support.v4.widget.DrawerLayout) activity.findViewById(R.id.drawer_layout))
                .isDrawerOpen(activity.findViewById(R.id.navigation_drawer));
    }

    /**
     * Draws frames, as a screen does, so that animations run, until the condition holds.
     */
    protected void awaitFrames(String what, BooleanSupplier condition) throws InterruptedException {
        final android.graphics.Canvas frame = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(320, 480, android.graphics.Bitmap.Config.ARGB_8888));
        await(what, () -> {
            activity.getWindow().getDecorView().draw(frame);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    /**
     * The texts of the drawer's rows, open or not.
     */
    protected List<String> drawerRows() {
        android.widget.ListAdapter rows = ((android.widget.ListView) activity.findViewById(R.id.navigation_drawer)).getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            texts.add(((com.valvato.mgf.adapter.NavigationDrawerMenuListAdapter.NavigationDrawerMenuItem) rows.getItem(i)).text);
        }
        return texts;
    }

    /**
     * The row or tile of a list or grid that shows the text.
     */
    protected View rowOf(String text) {
        View row = findByText(text);
        while (!(row.getParent() instanceof android.widget.AdapterView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /**
     * Taps the row or tile of a list or grid that shows the text.
     */
    protected void clickItem(String text) {
        View row = rowOf(text);
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected String title() {
        return String.valueOf(activity.getSupportActionBar().getTitle());
    }

    protected static Object getField(Object target, String name) throws Exception {
        Field field = findField(target.getClass(), name);
        field.setAccessible(true);
        return field.get(target);
    }

    private static void setField(Object target, String name, Object value) throws Exception {
        Field field = findField(target.getClass(), name);
        field.setAccessible(true);
        field.set(target, value);
    }

    private static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static Field findField(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getName().equals(name)) {
                    return field;
                }
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static List<View> windowRoots() {
        List<View> roots = new ArrayList<>();
        android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View view = windows.getRootView(name);
            if (view.isShown()) {
                roots.add(0, view);
            }
        }
        return roots;
    }

    /**
     * The screens below the top one in the container are left out.
     */
    private static List<View> shownChildren(ViewGroup group) {
        List<View> children = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            children.add(group.getChildAt(i));
        }
        if (group.getId() == R.id.container && !children.isEmpty()) {
            children = children.subList(children.size() - 1, children.size());
        }
        return children;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof android.widget.ImageView && view.getContentDescription() != null) {
            texts.add(view.getContentDescription().toString());
        }
        if (view instanceof ViewGroup) {
            for (View child : shownChildren((ViewGroup) view)) {
                collectTexts(child, texts);
            }
        }
    }

    private static View findByText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (View child : shownChildren((ViewGroup) view)) {
                View found = findByText(child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
