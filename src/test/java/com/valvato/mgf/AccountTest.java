/*
 * Tests login, logout and registration end to end through the running app under Robolectric,
 * against the local API server that AppTestCase starts. Each test calls start first, then drives
 * screens by typing into fields, clicking, and waiting for dialogs by title. Results are checked
 * through dialog texts, the current fragment, the drawer rows and UserController. Tests that need
 * other answers point mgf.api.url or mgf.facebook.profile elsewhere and restore them in a finally
 * block.
 */
package com.valvato.mgf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.TextView;

import com.facebook.Session;
import com.valvato.mgf.controller.UserController;
import com.valvato.mgf.fragment.LoginFragment;
import com.valvato.mgf.fragment.RecipesFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import stub.ApiServer;

public class AccountTest extends AppTestCase {

    /**
     * Covers the full success path. The welcome dialog names the user, its neutral button leads to
     * the Recipes screen, and the drawer switches to the seven logged-in rows ending in Logout.
     */
    @Test
    public void logInWelcomesTheUserThenShowsRecipesAndLogout() throws Exception {
        start();
        submitLogin("juan@example.com", "secret123");

        awaitDialog("Login successful");
        assertEquals("Welcome Juan!", dialogMessage());
        clickDialogButton(AlertDialog.BUTTON_NEUTRAL);

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof RecipesFragment);
        // The profile picture link must not contain the typed password.
        assertFalse(UserController.getInstance().getProfilePictureLink().contains("secret123"));
        assertEquals(java.util.Arrays.asList("Grocery Lists", "Meal Plans", "Recipes", "Recipe Basket", "Videos",
                "Updates", "Logout"), drawerRows());
    }

    @Test
    public void aWrongPasswordShowsLoginFailed() throws Exception {
        start();
        submitLogin("juan@example.com", "wrong-password");

        awaitDialog("Login failed");
        assertFalse(UserController.getInstance().isUserLoggedIn());
    }

    /**
     * Logs in once, logs out, then switches to a server whose data holds a changed password. The
     * old password must now fail and the new one succeed, so each login asks the API again.
     */
    @Test
    public void anAccountThatLoggedInBeforeIsRefusedWhenTheApiRefusesIt() throws Exception {
        start();
        assertTrue(UserController.getInstance().login("juan@example.com", "secret123"));
        UserController.getInstance().logOut();

        // The API now knows another password for the account.
        File data = Files.createTempDirectory("api").toFile();
        // The stub data is copied to a temporary folder, so the shared data folder used by the
        // other tests stays unchanged.
        for (File file : new File("stubs/server/data").listFiles()) {
            Files.copy(file.toPath(), new File(data, file.getName()).toPath());
        }
        File users = new File(data, "users.json");
        Files.write(users.toPath(), new String(Files.readAllBytes(users.toPath())).replace("secret123", "changed").getBytes());
        ApiServer server = new ApiServer(0, data.getPath());
        System.setProperty("mgf.api.url", server.getBaseUrl());
        try {
            assertFalse(UserController.getInstance().login("juan@example.com", "secret123"));
            assertFalse(UserController.getInstance().isUserLoggedIn());
            assertTrue(UserController.getInstance().login("juan@example.com", "changed"));
        } finally {
            // Restored in finally, so later steps and tests reach the shared server even when an
            // assertion here fails.
            System.setProperty("mgf.api.url", sServer.getBaseUrl());
            server.stop();
        }
    }

    /**
     * Clicks Register, checks the message for the first bad field, fills that field and repeats.
     * Each message therefore appears only once every earlier field is valid. The messages, fields
     * and values arrays must stay in the same order.
     */
    @Test
    public void registrationChecksEachFieldInOrderThenRegistersAndLogsIn() throws Exception {
        start();
        activity.onNavigationDrawerItemSelected(MainActivity.SCREEN_REGISTRATION);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Register", title());

        String[] messages = { "Please enter your first name.", "Please enter your last name.",
                "Please enter a valid email address.", "The password must have at least 6 characters.",
                "The passwords do not match.", "The mobile number must have 11 digits." };
        int[] fields = { R.id.registration_firstname, R.id.registration_lastname, R.id.registration_email,
                R.id.registration_password, R.id.registration_password_confirm, R.id.registration_mobile };
        // The password "secret" has six characters and the mobile number has eleven digits,
        // exactly the limits the messages state.
        String[] values = { "Ana", "Reyes", "ana.reyes@example.com", "secret", "secret", "09171234567" };
        for (int i = 0; i < fields.length; i++) {
            click(activity.findViewById(R.id.registration_action));
            assertEquals("Invalid entry", String.valueOf(shadowOf(latestDialog()).getTitle()));
            assertEquals(messages[i], dialogMessage());
            latestDialog().dismiss();
            type(fields[i], values[i]);
        }

        click(activity.findViewById(R.id.registration_birthdate));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 2 is March, and the field then shows
        // 3-5-2000 in month-day-year order.
        picker.updateDate(2000, 2, 5);
        click(picker.getButton(DatePickerDialog.BUTTON_POSITIVE));
        assertEquals("3-5-2000", ((TextView) activity.findViewById(R.id.registration_birthdate)).getText().toString());

        click(activity.findViewById(R.id.registration_action));
        awaitDialog("Login successful");
        assertEquals("Welcome Ana!", dialogMessage());
        assertTrue(UserController.getInstance().isUserLoggedIn());
    }

    /**
     * The first run taps Register and leaves at once with back, and no Registration failed dialog
     * may then show. The second run stays on the screen and gets the failure, because the server
     * refuses this registration.
     */
    @Test
    public void aRefusedRegistrationShowsRegistrationFailedUnlessTheScreenWasLeft() throws Exception {
        start();
        fillInRegistrationOfJuan();
        // performClick is called directly, with no idle step, so the back press arrives before the
        // main looper handles the request's result.
        activity.findViewById(R.id.registration_action).performClick();
        activity.onBackPressed();
        // Waits for the registration request queued on AsyncTask's serial executor, then runs
        // whatever it posted to the main thread.
        finishQueuedTasks();
        shadowOf(Looper.getMainLooper()).idle();
        // latestDialog may still be an earlier dialog, so the check needs both a showing dialog
        // and the failure text on screen.
        assertFalse(latestDialog().isShowing() && screenTexts().contains("Registration failed"));

        fillInRegistrationOfJuan();
        click(activity.findViewById(R.id.registration_action));
        awaitDialog("Registration failed");
        assertFalse(UserController.getInstance().isUserLoggedIn());
    }

    private void fillInRegistrationOfJuan() {
        activity.onNavigationDrawerItemSelected(MainActivity.SCREEN_REGISTRATION);
        shadowOf(Looper.getMainLooper()).idle();
        type(R.id.registration_firstname, "Juan");
        type(R.id.registration_lastname, "Dela Cruz");
        type(R.id.registration_email, "juan@example.com");
        type(R.id.registration_password, "secret123");
        type(R.id.registration_password_confirm, "secret123");
        type(R.id.registration_mobile, "09171234567");
    }

    /**
     * Tapping the Facebook button must fill the form from the Facebook profile and then close the
     * session, leaving no active one.
     */
    @Test
    public void theFacebookButtonFillsTheFormFromTheProfileAndClosesTheSession() throws Exception {
        start();
        activity.onNavigationDrawerItemSelected(MainActivity.SCREEN_REGISTRATION);
        shadowOf(Looper.getMainLooper()).idle();

        click(activity.findViewById(R.id.registration_action_via_facebook));
        await("the profile", () -> "Maria".equals(text(R.id.registration_firstname)));

        assertEquals("Santos", text(R.id.registration_lastname));
        assertEquals("maria.santos@example.com", text(R.id.registration_email));
        assertEquals("04/12/1990", text(R.id.registration_birthdate));
        assertTrue(((RadioButton) activity.findViewById(R.id.registration_gender_female)).isChecked());
        assertEquals(null, Session.getActiveSession());
    }

    @Test
    public void aFacebookProfileWithoutEmailIsNotVerified() throws Exception {
        // The profile file has no email line. The app must show an error dialog and leave the form
        // empty.
        File profile = File.createTempFile("profile", ".properties");
        Files.write(profile.toPath(), "first_name=Noel\nlast_name=Cruz\ngender=male\n".getBytes());
        System.setProperty("mgf.facebook.profile", profile.getPath());
        try {
            start();
            activity.onNavigationDrawerItemSelected(MainActivity.SCREEN_REGISTRATION);
            shadowOf(Looper.getMainLooper()).idle();

            click(activity.findViewById(R.id.registration_action_via_facebook));
            await("the dialog", () -> latestDialog() != null && latestDialog().isShowing());

            assertEquals("Your email is not verified.", dialogMessage());
            assertEquals("", text(R.id.registration_firstname));
        } finally {
            // Cleared in finally so that later tests do not read this file.
            System.clearProperty("mgf.facebook.profile");
        }
    }

    /**
     * An open Facebook session is set up so the test can check that logout closes it as well as
     * clearing the user.
     */
    @Test
    public void logOutAsksThenClearsTheUserAndShowsLogin() throws Exception {
        start();
        logIn("juan@example.com", "secret123");
        Session.setActiveSession(new Session(activity));
        Session.getActiveSession().open();
        shadowOf(Looper.getMainLooper()).idle();

        // Logout is reached through the drawer, as a user would reach it; findByText only sees
        // views that are shown, so the drawer must be open.
        openDrawer();
        clickItem("Logout");
        assertEquals("Do you want to log out?", dialogMessage());
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);

        assertFalse(UserController.getInstance().isUserLoggedIn());
        assertEquals(null, Session.getActiveSession());
        assertEquals("Login", title());
        // The tag searched for is the value of LoginFragment.TAG.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Login") instanceof LoginFragment);
        assertEquals(java.util.Arrays.asList("Grocery Lists", "Meal Plans", "Recipes", "Recipe Basket", "Videos",
                "Updates", "Login", "Register"), drawerRows());
    }

    /**
     * Searches the whole activity for the id, not only the screen on top as topView does.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
