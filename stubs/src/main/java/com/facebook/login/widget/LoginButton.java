// Stand-in for the Facebook login button: clicking it runs a login through LoginManager and
// hands the outcome later on the main looper to the fragment set on it, as the platform returns
// an activity result (the fragment passes it to its CallbackManager), else to the CallbackManager.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public class LoginButton extends Button {
    private String[] readPermissions = new String[0];
    private Fragment fragment;
    private CallbackManager callbackManager;

    public LoginButton(Context context) {
        super(context);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runLogin();
            }
        });
    }

    /**
     * The permissions are only stored and no login here asks for them, unlike the Facebook button,
     * which requests them in its login.
     */
    public void setReadPermissions(String... permissions) {
        readPermissions = permissions == null ? new String[0] : permissions.clone();
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        LoginManager.getInstance().registerCallback(callbackManager, callback);
    }

    /**
     * Logs in at once on the click with no login screen, and the result carries a null Intent,
     * where the Facebook SDK's result comes with data from its login activity.
     */
    private void runLogin() {
        AccessToken token = LoginManager.getInstance().logIn();
        final int resultCode = token != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        final CallbackManager manager = callbackManager;
        final Fragment target = fragment;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onActivityResult(CallbackManagerImpl.LOGIN_REQUEST_CODE, resultCode, null);
                } else if (manager != null) {
                    manager.onActivityResult(CallbackManagerImpl.LOGIN_REQUEST_CODE, resultCode, null);
                }
            }
        });
    }
}
