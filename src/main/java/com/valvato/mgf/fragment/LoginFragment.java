/*
 * Shows the login form and hands what was typed to LoginTask. onCreateView keeps the two fields so
 * that onClick can read them later. The options menu is emptied, so no toolbar actions show while
 * this screen is up.
 */
package com.valvato.mgf.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.valvato.mgf.R;
import com.valvato.mgf.async.LoginTask;

/**
 * Email and password fields and a login button that runs LoginTask.
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "Login";

    private EditText mEmailField;
    private EditText mPasswordField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never called, and the menu would not be
        // cleared.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        mEmailField = (EditText) view.findViewById(R.id.login_email);
        mPasswordField = (EditText) view.findViewById(R.id.login_password);
        view.findViewById(R.id.login_action).setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {
        // Reads both fields as they stand at the moment of the tap, empty ones included, and
        // passes the activity field inherited from BaseFragment.
        new LoginTask(activity, mEmailField.getText().toString(), mPasswordField.getText().toString()).execute();
    }
}
