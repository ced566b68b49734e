// Stand-in for the Facebook login manager. There is no Facebook app or server: setAccount says
// which Facebook account is signed in on this device, and a login succeeds only while one is set,
// producing a fresh random token for that account.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

public class LoginManager {
    private static LoginManager sInstance;

    private final SecureRandom random = new SecureRandom();
    private String accountId;
    private String accountName;
    private String accountEmail;
    private AccessToken currentToken;
    private AccessToken pendingToken;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    /** Stand-in hook: the Facebook account signed in on this device; a null id clears it. */
    public synchronized void setAccount(String id, String name, String email) {
        accountId = id;
        accountName = id == null ? null : name;
        accountEmail = id == null ? null : email;
    }

    public synchronized void logOut() {
        currentToken = null;
    }

    /**
     * Runs a login against the stand-in account. Returns the new token (kept as the current one
     * and as the pending result), or null when no account is set (the login is cancelled).
     */
    public synchronized AccessToken logIn() {
        if (accountId == null) {
            pendingToken = null;
            return null;
        }
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        currentToken = new AccessToken(sb.toString(), accountId);
        pendingToken = currentToken;
        return currentToken;
    }

    /** Registers the login callback with the manager under the login request code. */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            return;
        }
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE,
                new CallbackManagerImpl.ResultHandler() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        AccessToken token = takePendingToken();
                        if (callback != null) {
                            if (resultCode == Activity.RESULT_OK && token != null) {
                                callback.onSuccess(new LoginResult(token));
                            } else {
                                callback.onCancel();
                            }
                        }
                        return true;
                    }
                });
    }

    private synchronized AccessToken takePendingToken() {
        AccessToken token = pendingToken;
        pendingToken = null;
        return token;
    }

    /**
     * The "me" profile for a token: id, name and email of the set account when the token is the
     * current one of that account, else null.
     */
    public synchronized JSONObject getProfile(AccessToken token) {
        if (token == null || currentToken == null || accountId == null) {
            return null;
        }
        if (!currentToken.getToken().equals(token.getToken())
                || !accountId.equals(currentToken.getUserId())) {
            return null;
        }
        try {
            JSONObject me = new JSONObject();
            me.put("id", accountId);
            me.put("name", accountName == null ? JSONObject.NULL : accountName);
            if (accountEmail != null) {
                me.put("email", accountEmail);
            }
            return me;
        } catch (JSONException e) {
            return null;
        }
    }
}
