/*
 * Runs the sign-in screen. It fills the username and password fields from shared preferences, then
 * either resumes a stored session or shows the login controls, and it switches the same views
 * between login and registration modes. Account login, registration and Facebook login all pass
 * credentials to mSuperArrow.User(). That object reports back through onSuccess or onFailure,
 * because onCreateView registers this fragment as its login listener. onSuccess uses
 * hasSavePlayerCredentials to decide whether to keep the typed username or wipe the cache, and
 * then returns the profile to the activity. The forgot-password button builds an SMS intent from a
 * template the server provides.
 */
package mobi.ixvolio.superarrow;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import mobi.ixvolio.superarrow.core.listener.OnProcessDoneListener;
import mobi.ixvolio.superarrow.core.model.UserProfile;
import mobi.ixvolio.superarrow.core.util.AccountProvider;
import mobi.ixvolio.superarrow.core.util.OnDialogActionListener;
import mobi.ixvolio.superarrow.util.FunctionsUtil;
import mobi.ixvolio.superarrow.widget.WrapfacebookButton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen: account sign-in, registration, Facebook login and
 * password recovery by SMS.
 */
public class LoginFragment extends BaseGeneralFragment implements
        OnProcessDoneListener<UserProfile> {
    public static final String TAG = "LoginFragment";

    public static final int RC_SIGN_IN = 0;

    /**
     * Shared preferences file that holds the username and password keys below; it is read when the
     * view is created and is written or cleared after each successful sign-in.
     */
    public static final String PREFS_NAME = "ArcherPrefsFile";

    private static final String USERNAME = "username";
    private static final String PASSWORD = "password";
    /**
     * True when the last sign-in used typed account credentials and false after a Facebook login;
     * onSuccess uses it to choose between saving the username and clearing the cache. Registration
     * never changes it, so a registration keeps the previous value, which starts as true.
     */
    private boolean hasSavePlayerCredentials = true;
    private static int REGISTER_MODE = 1;
    private static int LOGIN_MODE = 0;
    /**
     * Static, so the current mode is shared by every instance of this fragment; onFailure reads it
     * to decide whether the social login row comes back.
     */
    private static int mCurrentMode = LOGIN_MODE;
    private View mLayoutSocial;
    private View mButtonLayout;
    private EditText mUsernameInput;
    private EditText mPasswordInput;
    private EditText mConfirmPassInput;
    private Button mRegisterAccount;
    private Button mLoginAccount;
    private WrapfacebookButton mFacebookLoginButton;
    private Button mForgotPassButton;
    private View mLoadingLayout;
    private Dialog mDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.com_super_arrow_login_fragment, null);
        mLayoutSocial = view.findViewById(R.id.layout_social);
        mButtonLayout = view.findViewById(R.id.layout_button);
        mUsernameInput = (EditText) view.findViewById(R.id.input_username);
        mPasswordInput = (EditText) view.findViewById(R.id.input_password);
        mConfirmPassInput = (EditText) view.findViewById(R.id.input_confirm_pass);
        mLoginAccount = (Button) view.findViewById(R.id.button_login_account);
        mRegisterAccount = (Button) view.findViewById(R.id.button_register_account);
        mFacebookLoginButton = (WrapfacebookButton) view.findViewById(R.id.facebook_login_button);
        mForgotPassButton = (Button) view.findViewById(R.id.button_forgot_pass);
        mLoadingLayout = view.findViewById(R.id.layout_loading);
        mLoadingLayout.setVisibility(View.GONE);
        FunctionsUtil.changeThemeEditText(new
                        EditText[]{mUsernameInput, mPasswordInput, mConfirmPassInput},
                getResources().getColor(R.color.text_red));
        mFacebookLoginButton.setBackgroundResource(R.drawable.facebook_bg);
        // Registered before checkLoginState so that the automatic sign-in started there reports to
        // this fragment's onSuccess and onFailure.
        mSuperArrow.User().setOnLoginListener(this);
        setupButton();
        getPlayerCredentialsFromCache(mActivity);
        // During a merge action the stored session is not resumed, so the form keeps the
        // visibility that setupButton gave it.
        if (!mSuperArrow.User().isMergeAction()) {
            checkLoginState();
        }
        return view;
    }

    /**
     * With a stored session, it hides the form and social row behind the loading view and signs in
     * right away; the outcome arrives in onSuccess or onFailure. Without one, it shows the form
     * and social row.
     */
    private void checkLoginState() {
        if (mSuperArrow.User().isSignedIn(mActivity)) {
            mLoadingLayout.setVisibility(View.VISIBLE);
            mButtonLayout.setVisibility(View.GONE);
            mLayoutSocial.setVisibility(View.GONE);
            mSuperArrow.User().signin(mActivity);
        } else {
            mLoadingLayout.setVisibility(View.GONE);
            mButtonLayout.setVisibility(View.VISIBLE);
            mLayoutSocial.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Puts the view back in login mode and rebinds the buttons. It is also the back and skip
     * action from registration mode, which is why it reassigns the login button listener that
     * registerNewAccount replaced.
     */
    private void setupButton() {
        mCurrentMode = LOGIN_MODE;
        mConfirmPassInput.setVisibility(View.GONE);
        mLoginAccount.setVisibility(View.VISIBLE);
        mLoginAccount.setText(getResources().getString(R.string.text_login));
        mActivity.getBackButton().setVisibility(View.GONE);
        mRegisterAccount.setText(getResources().getString(R.string.text_register));
        mLayoutSocial.setVisibility(View.VISIBLE);
        mRegisterAccount.setVisibility(View.VISIBLE);
        mForgotPassButton.setVisibility(View.VISIBLE);
        mLoginAccount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                processLoginAccount();
            }
        });

        // A new CallbackManager is created on every call, including each return from registration
        // mode, and onActivityResult forwards results to whichever one was created last.
        callbackManager = CallbackManager.Factory.create();

        mFacebookLoginButton.LoginFacebookButton.setReadPermissions("public_profile",
                "email", "user_friends");

        mFacebookLoginButton.LoginFacebookButton.setFragment(this);
        // Callback registration
        mFacebookLoginButton.LoginFacebookButton.registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Kept for getMyProfileAndSignin, which uses the token for the profile
                        // request and also sends it as the password on sign-in. Clearing
                        // hasSavePlayerCredentials makes onSuccess wipe the cached credentials
                        // instead of saving the username.
                        facebookAccessToken = loginResult.getAccessToken();
                        mLoadingLayout.setVisibility(View.VISIBLE);
                        mButtonLayout.setVisibility(View.GONE);
                        mLayoutSocial.setVisibility(View.GONE);
                        hasSavePlayerCredentials = false;
                        getMyProfileAndSignin();
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        // Errors are only logged; the form stays visible, so the user can try
                        // again.
                        Log.i("haskey", exception.getMessage());
                    }
                });
        mRegisterAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerNewAccount();
            }
        });

        mForgotPassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSuperArrow.getServerConfig() != null) {
                    // The server text holds a message template and a phone number separated by a
                    // colon. For "RESET [username]:NUMBER" and user alice, the SMS goes to NUMBER
                    // with the body "RESET alice". If no server config has been loaded, the tap
                    // does nothing.
                    final String[] data = mSuperArrow.getServerConfig().getForgetPassText().split(":");
                    OnDialogActionListener nextAction = new OnDialogActionListener() {
                        @Override
                        public void run() {
                            // An empty username keeps the dialog open and shows an error;
                            // otherwise the SMS app opens and the dialog is dismissed.
                            String username = getValue();
                            if (username.isEmpty()) {
                                FunctionsUtil.showErrorDialog(mActivity, "Bạn phải nhập tên tài khoản vào!");
                            } else {
                                Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + data[1]));
                                sendIntent.putExtra("sms_body", data[0].replace("[username]", username));
                                mActivity.startActivity(sendIntent);
                                if (mDialog != null) {
                                    mDialog.dismiss();
                                }
                            }
                        }
                    };
                    mDialog = FunctionsUtil.createUpdatePhoneEmailDialog(mActivity, "Quên mật khẩu",
                            "Tài khoản của bạn phải đăng ký số điện thoại để sử dụng chức năng này.",
                            "Nhập tên tài khoản...", InputType.TYPE_CLASS_TEXT, "XÁC NHẬN", "", nextAction, null);
                    mDialog.show();
                }
            }
        });

        mFacebookLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logging out of the Facebook SDK first clears any current access token, so every
                // tap starts a fresh Facebook login through the inner button and the callback
                // registered above.
                LoginManager.getInstance().logOut();
                mFacebookLoginButton.LoginFacebookButton.performClick();
            }
        });
    }

    /**
     * Sends the typed credentials to sign-in and shows the loading view; if either field is empty,
     * an error dialog appears and nothing is sent. Setting hasSavePlayerCredentials makes a
     * successful result cache the username.
     */
    private void processLoginAccount() {
        String username = mUsernameInput.getText().toString();
        String password = mPasswordInput.getText().toString();
        hasSavePlayerCredentials = true;
        if (username.isEmpty() || password.isEmpty()) {
            FunctionsUtil.showErrorDialog(mActivity, "Vui lòng nhập tên tài khoản và mật khẩu.");
        } else {
            if (username.isEmpty()) {
                FunctionsUtil.showErrorDialog(mActivity, "Vui lòng nhập tên tài khoản.");
            } else if (password.isEmpty()) {
                FunctionsUtil.showErrorDialog(mActivity, "Vui lòng nhập mật khẩu.");
            } else {

                mSuperArrow.User().signinWithAccount(mActivity, username, password);
                mLoadingLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Requests the Facebook profile for the stored token asynchronously. When the profile arrives,
     * it gives setUserInfo the Facebook id as the username and the token as the password, then
     * signs in. A null response object or a JSON error ends without further action.
     */
    private void getMyProfileAndSignin() {
        if (facebookAccessToken != null) {
            GraphRequest request = GraphRequest.newMeRequest(
                    facebookAccessToken,
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(
                                JSONObject object,
                                GraphResponse response) {
                            if (object != null) {
                                try {
                                    String username = object.getString("id");
                                    String password = facebookAccessToken.getToken();
                                    AccountProvider provider = AccountProvider.FACEBOOK;
                                    String name = object.getString("name");
                                    // A JSON null read through getString comes back as the text
                                    // "null", so that value becomes an empty name. The email gets
                                    // the same treatment and is also empty when the key is absent.
                                    if (name.equals("null"))
                                        name = "";
                                    String email = "";
                                    if (object.has("email"))
                                        email = object.getString("email");
                                    if (email.equals("null"))
                                        email = "";
                                    // The avatar address is built from the Facebook id alone, so
                                    // it needs no extra request.
                                    String avatarURL = "https://graph.facebook.com/" + username + "/picture?type=large";
                                    mSuperArrow.User().setUserInfo(username, password, provider, email, name, avatarURL);
                                    mSuperArrow.User().signin(mActivity);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

            request.executeAsync();
        }
    }

    /**
     * Switches the same views into registration mode. It shows the confirm-password field, hides
     * forgot-password and social login, and makes the login button and the activity's back button
     * return to setupButton. The register button is rebound to validate and submit the form.
     */
    private void registerNewAccount() {
        mCurrentMode = REGISTER_MODE;
        mConfirmPassInput.setVisibility(View.VISIBLE);
        mForgotPassButton.setVisibility(View.GONE);
        mActivity.getBackButton().setVisibility(View.VISIBLE);
        mActivity.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupButton();
            }
        });
        mLayoutSocial.setVisibility(View.GONE);
        mLoginAccount.setText("BỎ QUA");
        mLoginAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupButton();
            }
        });
        mRegisterAccount.setText(getResources().getString(R.string.text_register));
        mRegisterAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = mUsernameInput.getText().toString();
                String password = mPasswordInput.getText().toString();
                String confirmPass = mConfirmPassInput.getText().toString();
                // Checks run in order and stop at the first failure: empty username, empty
                // password, empty confirmation, then a mismatch. Only when all pass are the
                // credentials set and signin called, and hasSavePlayerCredentials is left as it
                // was.
                if (username.isEmpty()) {
                    FunctionsUtil.showErrorDialog(mActivity, "Vui lòng nhập tên tài khoản," +
                            "mật khẩu và mật khẩu nhắc lại.");
                } else if (password.isEmpty()) {
                    FunctionsUtil.showErrorDialog(mActivity, "Vui lòng nhập mật khẩu và mật khẩu nhắc lại." +
                            "Mật khẩu chỉ được chứa các ký tự : a -> z, A -> Z, 0 -> 9 hoặc _");
                } else if (confirmPass.isEmpty()) {
                    FunctionsUtil.showErrorDialog(mActivity, "Vui lòng nhập mật khẩu nhắc lại.");
                } else if (!password.equals(confirmPass)) {
                    FunctionsUtil.showErrorDialog(mActivity, "Mật khẩu mới và mật khẩu nhắc lại phải giống nhau. Vui lòng nhập lại!");
                } else {
                    mSuperArrow.User().setUserInfo(username, password, AccountProvider.IXVOLIO, "");
                    mSuperArrow.User().signin(mActivity);
                    mLoadingLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Removes both cached keys. It is static so it can clear the cache with any Context, and
     * commit writes the change before returning.
     */
    public static void clearPlayerCache(Context context) {
        if (context != null) {
            SharedPreferences players = context.getSharedPreferences(PREFS_NAME,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = players.edit();
            editor.remove(USERNAME);
            editor.remove(PASSWORD);
            editor.commit(); // Save prefs file

        }
    }

    /**
     * Saves only the current text of the username field and removes any stored password, so the
     * next getPlayerCredentialsFromCache leaves the password field empty.
     */
    private void savePlayerCredentialsToCache(Context context) {
        if (context != null) {
            SharedPreferences players = context.getSharedPreferences(PREFS_NAME,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = players.edit();
            editor.putString(USERNAME, mUsernameInput.getText().toString());
            editor.remove(PASSWORD);
            editor.commit(); // Save prefs file

        }
    }

    /**
     * Fills both input fields from the cache, using empty strings for keys that are missing.
     */
    private void getPlayerCredentialsFromCache(Context context) {
        if (context != null) {
            SharedPreferences player = context.getSharedPreferences(PREFS_NAME,
                    Context.MODE_PRIVATE);
            final String userName = player.getString(USERNAME, "");
            final String pwd = player.getString(PASSWORD, "");
            if (!FunctionsUtil.isNullOrEmpty(userName) &&
                    !FunctionsUtil.isNullOrEmpty(pwd)) {

            }
            mUsernameInput.setText(userName);
            mPasswordInput.setText(pwd);
        }
    }

    /**
     * Called by the user component after any successful sign-in, whether automatic, by account, by
     * registration or by Facebook.
     */
    @Override
    public void onSuccess(UserProfile object) {
        if (hasSavePlayerCredentials)
            savePlayerCredentialsToCache(mActivity);
        else
            clearPlayerCache(mActivity);
        // Hands the profile back to the hosting activity; the fragment's own views are not reset
        // here.
        mActivity.sendResultBackToActivity(false, object);
    }

    @Override
    public void onFailure(final String message) {
        // The visibility changes are posted to the UI thread so they apply from whatever thread
        // the callback arrives on.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoadingLayout.setVisibility(View.GONE);
                mButtonLayout.setVisibility(View.VISIBLE);
                // The social row returns only in login mode, because registration mode keeps it
                // hidden.
                if (mCurrentMode == LOGIN_MODE)
                    mLayoutSocial.setVisibility(View.VISIBLE);
            }
        });
        // The error dialog appears only when no stored session remains, while sign-out runs on
        // every failure, so a failed automatic sign-in is not resumed again.
        if (!mSuperArrow.User().isSignedIn(mActivity)) {
            FunctionsUtil.showErrorDialog(mActivity, message);
        }
        mSuperArrow.User().signout(mActivity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the Facebook login activity result to the SDK so that the callback registered in
        // setupButton fires.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

}
