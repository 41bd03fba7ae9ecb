/*
 * Collects sign-up details on a form, checks them, and registers the user on a background thread,
 * then logs in with the entered email and password. The form can be prefilled from a Facebook
 * profile. The login button opens a session, the UiLifecycleHelper reports session changes to
 * call, and that sends a me request. Its result arrives in onCompleted, which fills the fields and
 * then clears the session again. The birthday is picked in a date picker dialog. onCreate,
 * onResume, onPause, onSaveInstanceState and onDestroy pass through to the helper so the Facebook
 * session follows the fragment's life.
 */
package com.valvato.mgf.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.valvato.mgf.R;
import com.valvato.mgf.async.LoginTask;
import com.valvato.mgf.controller.UserController;
import com.valvato.mgf.model.RegistrationData;
import com.valvato.mgf.util.MgfUtil;

import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The fragment is its own listener for view clicks, alert buttons, Facebook session changes and
 * the me request, so all those callbacks land in the methods below.
 */
public class RegistrationFragment extends BaseFragment implements Request.GraphUserCallback, Session.StatusCallback, View.OnClickListener, DialogInterface.OnClickListener {

    /**
     * Inner, non-static class, so it writes straight into the enclosing fragment's birthday field
     * when a date is chosen.
     */
    private class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Opens at fixed initial values, not at a date already in the field; this class is
            // passed as the listener, so the choice comes back in onDateSet.
            return new DatePickerDialog(activity, this, 1990, 1, 1);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            // monthOfYear is zero-based, so one is added, and no zero padding is applied: picking
            // 5 March 2000 gives monthOfYear 2 and the text 3-5-2000.
            String date = new StringBuilder(String.valueOf(monthOfYear + 1)).append("-").append(dayOfMonth).append("-")
                    .append(year).toString();
            mBirthdayField.setText(date);
        }
    }

    /**
     * Sends the form data to UserController off the UI thread, shows a progress dialog during the
     * call, and on success hands over to a LoginTask.
     */
    private class RegisterUserTask extends AsyncTask<Void, Void, Boolean> {

        private ProgressDialog mDialog;
        /**
         * Built from the form fields in onClick and passed to register as is.
         */
        private RegistrationData mData;

        public RegisterUserTask(RegistrationData data) {

            mData = data;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // Blocking call on a worker thread; its boolean decides in onPostExecute between
            // logging in and showing the failure dialog.
            return UserController.getInstance().register(mData);
        }

        @Override
        protected void onPostExecute(Boolean registrationSuccess) {

            super.onPostExecute(registrationSuccess);

            // mDialog stays null when onPreExecute ran while the fragment was detached, hence the
            // null check before dismissing.
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }

            if (registrationSuccess) {
                // The credentials are read from the fields again at completion time rather than
                // taken from mData.
                new LoginTask(activity, mEmailField.getText().toString(), mPasswordField.getText().toString())
                        .execute();
            } else if (isAdded()) {
                // getResources() needs an attached fragment, so a screen already left shows none.
                showRegistrationFailedDialog();
            }

        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // Skipped while detached because getResources() needs an attached fragment;
            // onPostExecute copes with the dialog never having been made.
            if (isAdded()) {
                mDialog = new ProgressDialog(activity);
                mDialog.setMessage(getResources().getString(R.string.registration_progress));
                mDialog.show();
            }

        }

        /**
         * The fragment is the OK listener, and its dialog onClick does nothing, so the button only
         * closes the alert.
         */
        private void showRegistrationFailedDialog() {

            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setIcon(android.R.drawable.ic_dialog_alert);
            alert.setTitle(getResources().getString(R.string.registration_failed_title));
            alert.setMessage(getResources().getString(R.string.registration_failed_message));
            alert.setNeutralButton(getResources().getString(R.string.ok), RegistrationFragment.this);
            alert.create().show();
        }
    }

    /**
     * Codes that select the message in showInvalidFieldDialog; their numbering is not the order in
     * which onClick checks the fields.
     */
    public static final int INVALID_FIRST_NAME = 0;
    public static final int INVALID_LAST_NAME = 1;
    public static final int INVALID_EMAIL = 2;
    public static final int INVALID_MOBILE = 3;
    public static final int INVALID_PASSWORD = 4;
    public static final int INVALID_PASSWORD_NOT_EQUAL = 5;

    /**
     * Used both as the action bar title and as the tag of the date picker dialog fragment.
     */
    public static final String TAG = "Register";

    private EditText mFirstNameField;
    private EditText mLastNameField;
    private EditText mEmailField;
    private EditText mMobileField;
    private EditText mPasswordField;
    private EditText mPasswordConfirmField;
    private RadioButton mMaleGenderField;
    private RadioButton mFemaleGenderField;

    private TextView mBirthdayField;

    private TextView mRegisterButton;

    /**
     * Created in onCreate with this fragment as status callback and then fed the lifecycle
     * callbacks below; session changes reach call through it.
     */
    private UiLifecycleHelper mUiHelper;
    @Override
    public void call(Session session, SessionState state, Exception exception) {

        onSessionStateChange(session, state, exception);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Passes the login result to the active Facebook session so the login started by the
        // button can finish and open the session, which then reaches call.
        Session.getActiveSession().onActivityResult(activity, requestCode, resultCode, data);

    }

    @Override
    public void onBackStackChanged() {

        // Restores this screen's title whenever the back stack is down to exactly one entry.
        if (fragmentManager.getBackStackEntryCount() == 1) {
            activity.setActionBarTitle(TAG);
        }

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

        // The birthday field is a TextView rather than an EditText, so a tap opens the picker
        // instead of a keyboard.
        case R.id.registration_birthdate:

            DatePickerDialogFragment dialog = new DatePickerDialogFragment();
            dialog.show(fragmentManager, TAG);
            break;

        case R.id.registration_action:

            // Checks run in a fixed order: first name, last name, email, password length, password
            // match, mobile. The first failure shows its message and ends the click, so only one
            // problem is reported per tap.
            if (isFirstNameInvalid()) {
                showInvalidFieldDialog(INVALID_FIRST_NAME);
                break;
            }
            if (isLastNameInvalid()) {
                showInvalidFieldDialog(INVALID_LAST_NAME);
                break;
            }
            if (isEmailInvalid()) {
                showInvalidFieldDialog(INVALID_EMAIL);
                break;
            }
            if (isPasswordInvalid()) {
                showInvalidFieldDialog(INVALID_PASSWORD);
                break;
            }
            if (isPasswordNotEqual()) {
                showInvalidFieldDialog(INVALID_PASSWORD_NOT_EQUAL);
                break;
            }
            if (isMobileNumberInvalid()) {
                showInvalidFieldDialog(INVALID_MOBILE);
                break;
            }

            RegistrationData data = new RegistrationData();
            // Appending an empty string turns the CharSequence into a String; if no date was
            // picked, whatever text the field holds is sent.
            data.birthday = mBirthdayField.getText() + "";

            data.email = mEmailField.getText().toString();
            data.firstName = mFirstNameField.getText().toString();
            data.lastName = mLastNameField.getText().toString();
            // Any state other than male checked, including neither button checked, sends F.
            data.gender = mMaleGenderField.isChecked() ? "M" : "F";
            data.mobile = mMobileField.getText().toString();
            data.password = mPasswordField.getText().toString();

            // Runs on the shared thread pool instead of the default serial executor, so it does
            // not queue behind other AsyncTasks.
            new RegisterUserTask(data).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            break;
        }

    }

    @Override
    public void onCompleted(GraphUser user, Response response) {

        Log.e(TAG, "oncomplete user = " + user);
        // With a null user nothing is shown and the session is not cleared.
        if (user != null) {
            GraphObject object = response.getGraphObject();
            Map<String, Object> responseMap = object.asMap();
            // The prefill needs an email; a profile without one gets an alert instead and the
            // fields keep their contents.
            if (responseMap.get("email") != null) {
                populateFieldsWithDataFromFacebook(user, response);
            } else {
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setIcon(android.R.drawable.ic_dialog_alert);
                alert.setTitle(getResources().getString(R.string.registration_failed_title));
                alert.setMessage("Your email is not verified.");
                alert.setNeutralButton(getResources().getString(R.string.ok), this);
                alert.create().show();
            }
            // The session is needed only to read the profile and is cleared once it is read,
            // whichever branch ran.
            MgfUtil.clearFacebookSession();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        activity.setActionBarTitle(TAG);
        setHasOptionsMenu(true);

        // Clear facebook session
        MgfUtil.clearFacebookSession();

        // Created after the session is cleared, with this fragment as the status callback, so
        // later session changes arrive in call.
        mUiHelper = new UiLifecycleHelper(getActivity(), this);
        mUiHelper.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        // Removes items other screens put into the shared options menu, so this screen shows none.
        menu.clear();

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_registration, container, false);

        mRegisterButton = (TextView) view.findViewById(R.id.registration_action);
        mRegisterButton.setOnClickListener(this);

        LoginButton registerViaFacebookButton = (LoginButton) view.findViewById(R.id.registration_action_via_facebook);
        // onClick has no case for this button's id, so the fragment adds nothing to the button's
        // own login handling.
        registerViaFacebookButton.setOnClickListener(this);
        registerViaFacebookButton.setBackgroundResource(R.drawable.selector_blue);
        registerViaFacebookButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        // Ties the login to this fragment so the login result comes back through this fragment's
        // onActivityResult.
        registerViaFacebookButton.setFragment(this);
        // The email permission feeds the email check in onCompleted, and user_birthday feeds the
        // birthday prefill.
        registerViaFacebookButton.setReadPermissions(Arrays.asList(new String[] { "public_profile", "email",
                "user_birthday" }));

        mFirstNameField = (EditText) view.findViewById(R.id.registration_firstname);

        mLastNameField = (EditText) view.findViewById(R.id.registration_lastname);
        mPasswordField = (EditText) view.findViewById(R.id.registration_password);
        mPasswordConfirmField = (EditText) view.findViewById(R.id.registration_password_confirm);
        mEmailField = (EditText) view.findViewById(R.id.registration_email);
        mMobileField = (EditText) view.findViewById(R.id.registration_mobile);

        mBirthdayField = (TextView) view.findViewById(R.id.registration_birthdate);
        mBirthdayField.setOnClickListener(this);

        mMaleGenderField = (RadioButton) view.findViewById(R.id.registration_gender_male);
        mFemaleGenderField = (RadioButton) view.findViewById(R.id.registration_gender_female);

        return view;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        mUiHelper.onDestroy();
    }

    @Override
    public void onPause() {

        super.onPause();
        mUiHelper.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();
        mUiHelper.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        mUiHelper.onSaveInstanceState(outState);
    }
    private boolean isEmailInvalid() {
        boolean isValid = false;

        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
        CharSequence inputStr = mEmailField.getText().toString();

        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }

        return !isValid;
    }

    private boolean isFirstNameInvalid() {
        // Only an empty string fails; a name made of spaces passes.
        return mFirstNameField.getText().toString().equals("");
    }

    private boolean isLastNameInvalid() {

        return mLastNameField.getText().toString().equals("");
    }

    private boolean isMobileNumberInvalid() {

        // The length must be exactly 11 characters and the content is not checked, so 11 letters
        // pass and a 10-digit number fails.
        return mMobileField.getText().toString().length() != 11;
    }

    private boolean isPasswordInvalid() {

        // Fewer than six characters fails: abcde is rejected, abcdef is accepted.
        return mPasswordField.getText().length() < 6;
    }

    private boolean isPasswordNotEqual() {
        // Exact, case-sensitive comparison of the two password fields.
        return !mPasswordField.getText().toString().equals(mPasswordConfirmField.getText().toString());
    }

    private void onSessionStateChange(Session session, SessionState state, Exception exception) {

        // Only an opened session sends the me request; other states and any exception are ignored.
        boolean enableButtons = (session != null && session.isOpened());
        if (enableButtons) {
            Request request = Request.newMeRequest(session, this);
            request.executeAsync();
        }
    }

    private void populateFieldsWithDataFromFacebook(GraphUser user, com.facebook.Response response) {

        Log.e(TAG, "user = " + user);
        mFirstNameField.setText(user.getFirstName());
        mLastNameField.setText(user.getLastName());
        GraphObject object = response.getGraphObject();
        Map<String, Object> responseMap = object.asMap();

        mEmailField.setText(responseMap.get("email").toString());

        // Any gender value other than male selects female; both buttons are set explicitly so
        // exactly one stays checked.
        if (responseMap.get("gender").toString().equals("male")) {
            mMaleGenderField.setChecked(true);
            mFemaleGenderField.setChecked(false);
        } else {
            mMaleGenderField.setChecked(false);
            mFemaleGenderField.setChecked(true);
        }

        String birthday = user.getBirthday();
        // The literal text null is treated like a missing birthday and leaves the field unchanged.
        if (birthday != null && !birthday.equals("null"))
            mBirthdayField.setText(birthday);

        // The profile carries no mobile number, so the field is emptied and must be typed in
        // before validation passes.
        mMobileField.setText("");

    }

    /**
     * Maps a validation code to its message string; a code outside the six leaves the message
     * empty.
     */
    private void showInvalidFieldDialog(int type) {

        Resources resources = getResources();
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.setTitle(resources.getString(R.string.registration_invalid_field_title));

        String message = "";
        switch (type) {

        case INVALID_FIRST_NAME:
            message = resources.getString(R.string.registration_invalid_first_name);
            break;

        case INVALID_LAST_NAME:
            message = resources.getString(R.string.registration_invalid_last_name);
            break;

        case INVALID_EMAIL:
            message = resources.getString(R.string.registration_invalid_email);
            break;

        case INVALID_MOBILE:
            message = resources.getString(R.string.registration_invalid_mobile);
            break;

        case INVALID_PASSWORD:
            message = resources.getString(R.string.registration_invalid_password);
            break;

        case INVALID_PASSWORD_NOT_EQUAL:
            message = resources.getString(R.string.registration_invalid_password_not_equal);
            break;

        }

        alert.setMessage(message);
        alert.setNeutralButton(resources.getString(R.string.ok), this);
        alert.create().show();
    }
}
