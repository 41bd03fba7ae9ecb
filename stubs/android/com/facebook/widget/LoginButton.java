/*
 * Stand-in for the Facebook SDK's LoginButton: a tap signs in as the stand-in's account by
 * opening the active session, then runs the listener set with setOnClickListener.
 */
package com.facebook.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;

import java.util.List;

public class LoginButton extends Button {

    private OnClickListener mOnClickListener;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Session session = Session.getActiveSession();
                if (session == null) {
                    session = new Session(getContext());
                    Session.setActiveSession(session);
                }
                session.open();
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(view);
                }
            }
        });
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        mOnClickListener = listener;
    }

    public void setFragment(Fragment fragment) { }

    public void setReadPermissions(List<String> permissions) { }
}
