/*
 * Logs a user in with email and password off the UI thread while a non-cancelable progress dialog
 * is shown. On success it starts a SyncUserDataTask and shows a welcome dialog whose OK button
 * sends the user to the springboard and refreshes the drawer. On failure it clears the Facebook
 * session and shows an error dialog. The task is its own click listener for the welcome dialog.
 */
package com.valvato.mgf.async;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.valvato.mgf.MainActivity;
import com.valvato.mgf.R;
import com.valvato.mgf.controller.UserController;
import com.valvato.mgf.util.MgfUtil;

public class LoginTask extends AsyncTask<Void, Integer, Boolean> implements DialogInterface.OnClickListener {

	private MainActivity mMainActivity;
	private String mEmail;
	private String mPassword;

	/**
	 * Created and shown in onPreExecute and dismissed in onPostExecute, both on the UI thread, so
	 * it covers the time the login call runs.
	 */
	private ProgressDialog mProgressDialog;

	public LoginTask(MainActivity mainActivity, String email, String password) {
		super();

		mMainActivity = mainActivity;
		mEmail = email;
		mPassword = password;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		mMainActivity.redirectToSpringboard();
		mMainActivity.updateNavigationDrawer();
		UserController userController = UserController.getInstance();
		// A site login has no Facebook id, so no profile picture is set.
		userController.setProfilePictureLink(null);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		UserController userController = UserController.getInstance();
		return userController.login(mEmail, mPassword);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		mProgressDialog.dismiss();
		// The sync is started before the welcome dialog is shown, so it runs in the background
		// while the user reads it.
		if(result) {
			new SyncUserDataTask().execute();
			showLoginSuccessDialog();
		}
		else {
			MgfUtil.clearFacebookSession();
			showLoginFailedDialog();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mProgressDialog = new ProgressDialog(mMainActivity);
		mProgressDialog.setMessage(mMainActivity.getResources().getString(R.string.login_prompt_message));
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	private void showLoginFailedDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mMainActivity);
		alertDialog.setTitle(mMainActivity.getResources().getString(R.string.login_prompt_failed_title));
		alertDialog.setMessage(mMainActivity.getResources().getString(R.string.login_prompt_failed_message));
		alertDialog.setCancelable(false);
		// A null listener means OK only closes the dialog and the user stays on the current
		// screen.
		alertDialog.setNeutralButton(mMainActivity.getResources().getString(R.string.ok), null);
		alertDialog.create().show();
	}

	private void showLoginSuccessDialog() {
		// The welcome text is the resource message, a space, the name the user controller now
		// holds, and an exclamation mark.
		StringBuffer welcomeMessage = new StringBuffer(mMainActivity.getResources().getString(R.string.login_prompt_success_message));
		welcomeMessage.append(" " + UserController.getInstance().getName() + "!");

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mMainActivity);
		alertDialog.setTitle(mMainActivity.getResources().getString(R.string.login_prompt_success_title));
		alertDialog.setMessage(welcomeMessage.toString());
		alertDialog.setCancelable(false);
		alertDialog.setNeutralButton(mMainActivity.getResources().getString(R.string.ok), this);
		alertDialog.create().show();
	}
	
}
