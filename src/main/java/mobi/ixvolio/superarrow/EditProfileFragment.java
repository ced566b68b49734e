/*
 * Shows the signed-in user's cached profile and lets the user edit it. The fields are filled from
 * the user's UserProfile, and username and phone are made read-only, so changing them goes through
 * step dialogs: a one-time username change, and a phone entry followed by code verification. It
 * also provides gender and birthday pickers and submits the email, display name, gender, birthday
 * and the field read from mCMNDText in one profile update. Facebook is linked or unlinked by
 * running a Facebook login whose callback looks at the cached connected-provider list. The flow is
 * onCreateView, then populateData, then setupButton, and login results return through
 * onActivityResult to the callback manager.
 */
package mobi.ixvolio.superarrow;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.telephony.PhoneNumberUtils;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import mobi.ixvolio.superarrow.core.listener.OnProcessDoneListener;
import mobi.ixvolio.superarrow.core.model.UserProfile;
import mobi.ixvolio.superarrow.core.util.AccountGender;
import mobi.ixvolio.superarrow.core.util.AccountProvider;
import mobi.ixvolio.superarrow.core.util.OnDialogActionListener;
import mobi.ixvolio.superarrow.util.FunctionsUtil;
import mobi.ixvolio.superarrow.widget.WrapfacebookButton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edit screen hosted by the activity in mActivity. Its own back button returns to the main profile
 * fragment, and so does a successful profile update.
 */
public class EditProfileFragment extends BaseGeneralFragment {

    public static final String TAG = EditProfileFragment.class.getSimpleName();
    public static final int RC_SIGN_IN = 0;
    /**
     * Gender sent with the profile update. populateData sets it from the stored int, and
     * setSelectedGender sets it from the picker position.
     */
    private AccountGender mSelectedGender;
    private View rootView;
    /**
     * The step dialog currently shown for a username, phone or verification step. Each step
     * replaces this reference, so success handlers dismiss whichever step dialog was created last.
     */
    private Dialog mDialog;
    /**
     * Kept so that each tap on the birthday field dismisses the previous picker before opening a
     * new one.
     */
    private DatePickerDialog mDatePickerDialog;
    private Dialog mGenderDialog;
    private Button mUpdateUsernameButton;
    private Button mUpdatePhoneButton;
    /**
     * Guard shared by the username, phone and verification dialogs so a second tap cannot start
     * another request while one is pending. Each success or failure path resets it.
     */
    private boolean processing = false;
    private EditText mUsernameText;
    private EditText mPhoneText;
    private EditText mEmailText;
    private EditText mCMNDText;
    private EditText mDisplayNameText;
    private EditText mBirthdayText;
    private EditText mGenderText;
    private Button mUpdateProfileButton;
    private UserProfile mUserProfile;
    private WrapfacebookButton mFacebookConnectButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Caches the profile early when one exists. populateData reads it again, so later views
        // use the latest profile.
        if (mSuperArrow.User().getUserProfile() != null) {
            mUserProfile = mSuperArrow.User().getUserProfile();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_super_arrow_edit_profile_fragment, null);
        mUsernameText = rootView.findViewById(R.id.text_username);
        mPhoneText = rootView.findViewById(R.id.text_phone);
        mEmailText = rootView.findViewById(R.id.text_email);
        mCMNDText = rootView.findViewById(R.id.text_cmnd);
        mDisplayNameText = rootView.findViewById(R.id.text_display_name);
        mBirthdayText = rootView.findViewById(R.id.text_birthday);
        mGenderText = rootView.findViewById(R.id.text_gender);
        mUpdateUsernameButton = rootView.findViewById(R.id.button_update_username);
        mUpdatePhoneButton = rootView.findViewById(R.id.button_update_phone);
        mFacebookConnectButton = rootView.findViewById(R.id.facebook_connect_button);
        mUpdateProfileButton = rootView.findViewById(R.id.button_update_profile);

        // Applies the red theme colour to all seven input fields in one call.
        FunctionsUtil.changeThemeEditText(new EditText[]{mUsernameText,
                mPhoneText, mEmailText, mCMNDText, mDisplayNameText,
                mBirthdayText, mGenderText}, getResources().getColor(R.color.text_red));
        // Starts with the not-connected icon. setupButton switches it only when the connected list
        // contains Facebook.
        mFacebookConnectButton.setBackgroundResource(R.drawable.ic_fb_not_connected);


        populateData();
        return rootView;
    }

    /**
     * Copies the cached profile into the fields and rebinds every listener through setupButton.
     * The verification and username-update success handlers call it again to refresh the screen
     * after a change.
     */
    private void populateData() {
        mUserProfile = mSuperArrow.User().getUserProfile();
        // With no profile, nothing is filled and no listener is bound, so the fields and buttons
        // stay inert.
        if (mUserProfile == null) return;
        // setupButton runs before the texts are set, so the birthday label that
        // setupBirthdayPicker writes is then replaced by the stored birthday string below.
        setupButton();
        mUsernameText.setText(mUserProfile.getUsername());
        // Removing the key listener blocks typing, while staying clickable lets a tap reach the
        // click listener, which opens the matching update dialog.
        mUsernameText.setKeyListener(null);
        mUsernameText.setClickable(true);
        mPhoneText.setText(mUserProfile.getTelNumber());
        mPhoneText.setKeyListener(null);
        mPhoneText.setClickable(true);
        mEmailText.setText(mUserProfile.getEmail());
        mCMNDText.setText(mUserProfile.getPersonalIdentity());
        mDisplayNameText.setText(mUserProfile.getName());
        mBirthdayText.setText(mUserProfile.getBirthday());
        // Gender is stored as an int and compared with the enum values. Any value that is not
        // FEMALE, MALE or OTHER becomes UNKNOWN and shows "--".
        if (mUserProfile.getGender() == AccountGender.FEMALE.getValue()) {
            mSelectedGender = AccountGender.FEMALE;
            mGenderText.setText("Nữ");
        } else if (mUserProfile.getGender() == AccountGender.MALE.getValue()) {
            mSelectedGender = AccountGender.MALE;
            mGenderText.setText("Nam");
        } else if (mUserProfile.getGender() == AccountGender.OTHER.getValue()) {
            mSelectedGender = AccountGender.OTHER;
            mGenderText.setText("Khác");
        } else {
            mSelectedGender = AccountGender.UNKNOWN;
            mGenderText.setText("--");
        }
    }

    /**
     * Binds every listener from the current mUserProfile. It runs again on every populateData
     * call, so listeners, button colours and the Facebook callback manager are rebuilt to match
     * the profile.
     */
    private void setupButton() {

        mActivity.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.showMainProfileFragment();
            }
        });
        // A null or empty phone number means the user can still add one, so the button opens the
        // phone step. Any stored number greys the button and only shows the server-supplied text.
        if (mUserProfile.getTelNumber() == null || mUserProfile.getTelNumber().isEmpty()) {
            mUpdatePhoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showUpdatePhoneStep();
                }
            });
        } else {
            mUpdatePhoneButton.setBackgroundColor(Color.parseColor("#999999"));
            mUpdatePhoneButton.setTextColor(Color.parseColor("#666666"));
            mUpdatePhoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FunctionsUtil.showErrorDialog(mActivity, serverConfig.getChangePhoneText());
                }
            });
        }
        // A tap on the read-only phone field is forwarded to the button, so the field follows the
        // same rule as the button.
        mPhoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUpdatePhoneButton.performClick();
            }
        });

        // When the username can no longer change, the button is disabled and loses its listener.
        // The field then forwards taps to a button with no listener.
        if (mUserProfile.isCanUpdateUsername()) {
            mUsernameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mUpdateUsernameButton.performClick();
                }
            });
            mUpdateUsernameButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showUpdateUsernameStep();
                }
            });
        } else {
            mUpdateUsernameButton.setEnabled(false);
            mUpdateUsernameButton.setBackgroundColor(Color.parseColor("#999999"));
            mUpdateUsernameButton.setTextColor(Color.parseColor("#666666"));
            mUpdateUsernameButton.setOnClickListener(null);
        }
        setupBirthdayPicker(mBirthdayText);

        mGenderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                // The position of each label must match setSelectedGender: tapping the second item
                // gives i = 1, which sets FEMALE and shows the label that populateData uses for
                // FEMALE.
                final String[] genderOptions = {"Nam", "Nữ", "Khác"};
                builder.setTitle("Chọn giới tính")
                        .setItems(genderOptions, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                final String selectedGender = genderOptions[i];
                                setSelectedGender(i);
                                // Sets the chosen label on the UI thread.
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mGenderText.setText(selectedGender);
                                    }
                                });
                            }
                        });
                // Dismisses any earlier gender dialog so that only one is open at a time.
                if (mGenderDialog != null)
                    mGenderDialog.dismiss();
                mGenderDialog = builder.create();
                mGenderDialog.setCanceledOnTouchOutside(true);
                mGenderDialog.show();
            }
        });

        mUpdateProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding spaces are trimmed before validation, and the trimmed value is what
                // gets sent.
                String email = mEmailText.getText().toString();
                if (email != null) {
                    email = email.trim();
                }
                // Only the email is validated. An invalid email stops the update before any
                // request is made, while the other fields are sent as typed.
                if (!FunctionsUtil.isValidEmail(email)) {
                    FunctionsUtil.showErrorDialog(mActivity, "Email sai định dạng. Xin vui lòng kiểm tra lại.");
                    return;
                }
                String cmnd = mCMNDText.getText().toString();
                String displayName = mDisplayNameText.getText().toString();
                String birthday = mBirthdayText.getText().toString();
                // The birthday is sent as the field shows it; after a pick that is the yyyy/MM/dd
                // text written by updateLabel.
                mSuperArrow.User().updateUserProfile(mActivity,
                        displayName,
                        mSelectedGender,
                        birthday,
                        cmnd,
                        email,
                        new OnProcessDoneListener<UserProfile>() {
                            @Override
                            public void onSuccess(UserProfile userProfile) {
                                // On success the loading indicator is closed, a message is shown
                                // and the screen returns to the main profile fragment.
                                dismissLoading();
                                FunctionsUtil.alert(mActivity, mActivity.getString(R.string.text_edit_profile_fragment_update_profile_success));
                                mActivity.showMainProfileFragment();
                            }

                            @Override
                            public void onFailure(String message) {
                                dismissLoading();
                                FunctionsUtil.showErrorDialog(mActivity, message);
                            }
                        });
                // The loading indicator is shown after the request has been started.
                showLoading();
            }
        });

        mFacebookConnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the username can still be changed, this button only shows an error,
                // whether or not Facebook is linked.
                if (mUserProfile.isCanUpdateUsername()) {
                    FunctionsUtil.showErrorDialog(mActivity, "Phải đổi tên tài khoản trước khi thoát liên kết Facebook.");
                } else {
                    // A linked account asks for confirmation first. Both branches then run the
                    // same logout and login sequence, and the login callback chooses between
                    // connecting and disconnecting.
                    if (mUserProfile.getSocialConnected().contains(AccountProvider.FACEBOOK.getValue())) {
                        new AlertDialog.Builder(mActivity)
                                .setTitle("Cập nhập thông tin")
                                .setMessage("Bạn chắc chắn muốn xóa kết nối facebook?")
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton("Đồng ý", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Logging out first clears the current Facebook session,
                                        // so the click on the wrapped login button starts a new
                                        // login and produces a new access token.
                                        LoginManager.getInstance().logOut();
                                        mFacebookConnectButton.LoginFacebookButton.performClick();
                                    }})
                                .setNegativeButton("Hủy bỏ", null).show();

                    } else {
                        LoginManager.getInstance().logOut();
                        mFacebookConnectButton.LoginFacebookButton.performClick();
                    }
                }
            }
        });
        // Marks the icon as connected when the cached provider list holds the Facebook value.
        if (mUserProfile.getSocialConnected().contains(AccountProvider.FACEBOOK.getValue())) {
            mFacebookConnectButton.setBackgroundResource(R.drawable.ic_fb_connected);
        }

        // A new callback manager is made on each setupButton run. onActivityResult forwards to
        // whichever one is current.
        callbackManager = CallbackManager.Factory.create();
        // Email may be declined by the user. getMyProfileAndConnect therefore treats a missing
        // email as an empty string.
        mFacebookConnectButton.LoginFacebookButton.setReadPermissions("public_profile","email","user_friends");
        // Attaching the fragment sends the login activity result to this fragment's
        // onActivityResult.
        mFacebookConnectButton.LoginFacebookButton.setFragment(this);
        mFacebookConnectButton.LoginFacebookButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The token is stored for disconnectFacebook or getMyProfileAndConnect, which both
                // do nothing when it is null.
                facebookAccessToken = loginResult.getAccessToken();
                // The cached list decides the action: if Facebook is present the login is used to
                // unlink it, otherwise the login is used to link it.
                if (mUserProfile.getSocialConnected().contains(AccountProvider.FACEBOOK.getValue())) {
                    disconnectFacebook();
                } else {
                    getMyProfileAndConnect();
                }
            }

            // A cancelled login leaves the icon and the cached list unchanged, and no message is
            // shown.
            @Override
            public void onCancel() {

            }

            // Login errors are dropped in the same way, with no message.
            @Override
            public void onError(FacebookException error) {

            }
        });

    }

    /**
     * Unlinks Facebook using the token from the latest login and then updates the cached list and
     * the icon.
     */
    private void disconnectFacebook() {
        if(facebookAccessToken != null) {
            final String username = facebookAccessToken.getUserId();
            String password =  facebookAccessToken.getToken();
            AccountProvider provider = AccountProvider.FACEBOOK;
            String name = "";
            String email = "";
            String avatarURL = "";

            // Before disConnectSocialAccount, setUserInfo is given the Facebook user id and access
            // token with the Facebook provider and empty email, name and avatar.
            mSuperArrow.User().setUserInfo(username, password, provider, email, name, avatarURL);
            mSuperArrow.User().disConnectSocialAccount(mActivity, new OnProcessDoneListener<String>() {
                @Override
                public void onSuccess(String s) {
                    // Updates the list and the icon on the UI thread.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            List<Integer> socialConnected = mSuperArrow.User().getUserProfile().getSocialConnected();
                            if (socialConnected != null){
                                // Only Facebook leaves the cached connected list. The icon below
                                // is then reset to the not-connected state.
                                socialConnected.remove(Integer.valueOf(AccountProvider.FACEBOOK.getValue()));
                            }
                            mFacebookConnectButton.setBackgroundResource(R.drawable.ic_fb_not_connected);
                            FunctionsUtil.alert(mActivity, "Xóa kết nối Facebook thành công");
                        }
                    });
                }

                @Override
                public void onFailure(String message) {
                    // On failure the list and icon stay as they were, and only the error message
                    // is shown.
                    FunctionsUtil.showErrorDialog(mActivity, message);
                }
            });
        }
    }

    /**
     * Opens the one-time username dialog. The guard makes repeated calls harmless once the change
     * has been made.
     */
    private void showUpdateUsernameStep() {
        if (!mUserProfile.isCanUpdateUsername()) {
            return;
        }
        OnDialogActionListener nextAction = new OnDialogActionListener() {
            @Override
            public void run() {
                // Ignores taps while a username request is pending.
                if (processing)
                    return;
                processing = true;
                final String username = getValue();
                // An empty value shows an error and clears the guard, so the user can retry in the
                // same dialog.
                if (username.isEmpty()) {
                    FunctionsUtil.showErrorDialog(mActivity, "Bạn phải nhập tên tài khoản.");
                    processing = false;
                } else {
                    mSuperArrow.User().updateUserUsername(
                            mActivity,
                            username,
                            new OnProcessDoneListener<String>() {
                                @Override
                                public void onSuccess(String message) {
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mDialog != null)
                                                mDialog.dismiss();
                                            // The cached profile is updated locally.
                                            // setCanUpdateUsername(false) makes the populateData
                                            // call below disable the username button and field
                                            // forwarding.
                                            mUserProfile.setUsername(username);
                                            mUserProfile.setCanUpdateUsername(false);
                                            populateData();
                                            Toast.makeText(mActivity, "Đổi tên tài khoản thành công", Toast.LENGTH_SHORT).show();
                                            processing = false;
                                        }
                                    });

                                }

                                @Override
                                public void onFailure(String message) {
                                    // The dialog stays open on failure, so the user can edit the
                                    // name and submit again.
                                    FunctionsUtil.showErrorDialog(mActivity, message);
                                    processing = false;
                                }
                            });
                }
            }
        };

        // The username step uses the same dialog builder as the phone steps, with plain text input
        // and no second action.
        mDialog = FunctionsUtil.createUpdatePhoneEmailDialog(
                mActivity,
                "Cập nhật tên tài khoản",
                "Bạn chỉ có cập nhật tên tài khoản 1 lần duy nhất và đây sẽ là tên tài khoản của bạn luôn",
                "Nhập tên tài khoản",
                InputType.TYPE_CLASS_TEXT,
                getString(R.string.text_next_action),
                getString(R.string.text_back_to),
                nextAction,
                null);
        mDialog.show();
    }

    /**
     * Maps a picker position to a gender: 0 gives MALE, 1 gives FEMALE and 2 gives OTHER, in the
     * order of genderOptions. Any other position gives UNKNOWN.
     */
    private void setSelectedGender(int position) {
        if (position == 0) {
            mSelectedGender = AccountGender.MALE;
        } else if (position == 1) {
            mSelectedGender = AccountGender.FEMALE;
        } else if (position == 2) {
            mSelectedGender = AccountGender.OTHER;
        } else {
            mSelectedGender = AccountGender.UNKNOWN;
        }
    }

    /**
     * Fetches the user's Graph profile with the stored token and then links the account.
     */
    private void getMyProfileAndConnect(){
        if(facebookAccessToken != null) {
            GraphRequest request = GraphRequest.newMeRequest(
                    facebookAccessToken,
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(
                                JSONObject object,
                                GraphResponse response) {

                            // A null object, for example when the request fails, ends the flow
                            // without any message.
                            if (object != null) {
                                try {
                                    // getString throws JSONException when id or name is missing.
                                    // The catch only prints the trace, so nothing is linked.
                                    final String username = object.getString("id");
                                    String password =  facebookAccessToken.getToken();
                                    AccountProvider provider = AccountProvider.FACEBOOK;
                                    String name =object.getString("name");
                                    String email = "";
                                    if(object.has("email")){
                                        email = object.getString("email");
                                    }
                                    // The avatar address is the Graph picture endpoint for this
                                    // user id, with the large size.
                                    String avatarURL = "https://graph.facebook.com/" + username + "/picture?type=large";


                                    mSuperArrow.User().setUserInfo(username, password, provider, email, name, avatarURL);
                                    mSuperArrow.User().connectSocialAccount(mActivity, new OnProcessDoneListener<String>() {
                                        @Override
                                        public void onSuccess(String userProfile) {
                                            // Switches the icon on the UI thread.
                                            mActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mFacebookConnectButton.setBackgroundResource(R.drawable.ic_fb_connected);
                                                }
                                            });
                                            // Adding the Facebook value to the cached list makes
                                            // the next login callback take the disconnect path.
                                            mSuperArrow.User().getUserProfile().getSocialConnected().add(AccountProvider.FACEBOOK.getValue());
                                            FunctionsUtil.alert(mActivity, "Kết nối Facebook thành công");
                                        }

                                        @Override
                                        public void onFailure(String message) {
                                            FunctionsUtil.showErrorDialog(mActivity, message);
                                            // On failure the Facebook session is cleared, so the
                                            // next attempt starts from a fresh login.
                                            LoginManager.getInstance().logOut();
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
            // Runs the Graph request off the calling thread, and its callback receives the profile
            // object.
            request.executeAsync();
        }
    }

    /**
     * Opens the phone entry dialog only while no number is stored, matching the rule in
     * setupButton.
     */
    private void showUpdatePhoneStep() {
        if (mUserProfile.getTelNumber() != null && !mUserProfile.getTelNumber().isEmpty()) {
            return;
        }
        OnDialogActionListener nextAction = new OnDialogActionListener() {
            @Override
            public void run() {
                if (processing)
                    return;

                final String phone = getValue();
                // An empty value or a value that PhoneNumberUtils.isGlobalPhoneNumber rejects
                // shows an error and sends nothing. That check accepts digits, dots and dashes
                // with an optional leading plus, so "091-234" passes and "091 234" fails.
                if (phone.isEmpty()) {
                    FunctionsUtil.showErrorDialog(mActivity, mActivity.getString(R.string.text_edit_profile_fragment_input_your_phone_number));
                } else if (!PhoneNumberUtils.isGlobalPhoneNumber(phone)) {
                    FunctionsUtil.showErrorDialog(mActivity, mActivity.getString(R.string.text_edit_profile_fragment_phone_number_wrong_format));
                } else {
                    // The guard and the progress dialog are set only once the input has passed
                    // both checks.
                    mProgressDialog.show();
                    processing = true;
                    mSuperArrow.User().updateUserPhone(
                            mActivity,
                            phone,
                            new OnProcessDoneListener<String>() {
                                @Override
                                public void onSuccess(String message) {
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mDialog != null)
                                                mDialog.dismiss();
                                            mProgressDialog.dismiss();
                                            // The entry dialog closes and the verification step
                                            // opens with the same number, which verifyUserPhone
                                            // later needs.
                                            showVerifyPhoneStep(phone);
                                        }
                                    });
                                    processing = false;
                                }

                                @Override
                                public void onFailure(String message) {
                                    FunctionsUtil.showErrorDialog(mActivity, message);
                                    mProgressDialog.dismiss();
                                    processing = false;
                                }
                            });
                }
            }
        };

        mDialog = FunctionsUtil.createUpdatePhoneEmailDialog(
                mActivity,
                getString(R.string.text_update_title),
                getString(R.string.text_phone_instruction),
                "Nhập số điện thoại",
                InputType.TYPE_CLASS_PHONE,
                getString(R.string.text_next_action),
                getString(R.string.text_back_to),
                nextAction,
                null);
        mDialog.show();
    }

    /**
     * Second phone step: it verifies the code sent to the number, and its second button asks for a
     * new code.
     */
    private void showVerifyPhoneStep(final String phone) {
        OnDialogActionListener nextAction = new OnDialogActionListener() {
            @Override
            public void run() {
                if (processing)
                    return;
                // Ignores taps while a verification request is pending.
                processing = true;

                String verificationCode = getValue();
                // An empty code only shows a short toast and clears the guard.
                if (verificationCode.isEmpty()) {
                    Toast.makeText(mActivity, mActivity.getString(R.string.text_edit_profile_fragment_input_code), Toast.LENGTH_SHORT).show();
                    processing = false;
                } else {
                    mSuperArrow.User().verifyUserPhone(
                            mActivity,
                            phone,
                            verificationCode,
                            new OnProcessDoneListener<String>() {
                                @Override
                                public void onSuccess(String message) {
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            FunctionsUtil.alert(mActivity, mActivity.getString(R.string.text_edit_profile_fragment_update_phone_number_success));
                                            if (mDialog != null)
                                                mDialog.dismiss();
                                            // Re-reads the profile so that the new phone state
                                            // greys the phone button and blocks further phone
                                            // changes.
                                            populateData();
                                        }
                                    });
                                    processing = false;
                                }

                                @Override
                                public void onFailure(String message) {
                                    FunctionsUtil.showErrorDialog(mActivity, message);
                                    processing = false;
                                }
                            });
                }
            }
        };

        // The second dialog button requests a new code. It does not check the processing guard.
        OnDialogActionListener previousAction = new OnDialogActionListener() {
            @Override
            public void run() {
                showLoading();
                mSuperArrow.User().retrySendPhoneVerifyCode(
                        mActivity,
                        new OnProcessDoneListener<String>() {
                            @Override
                            public void onSuccess(String message) {
                                FunctionsUtil.alert(mActivity, "Mã xác nhận đã được gửi lại.");
                                dismissLoading();
                            }

                            @Override
                            public void onFailure(String message) {
                                FunctionsUtil.showErrorDialog(mActivity, message);
                                dismissLoading();
                            }
                        });
            }
        };
        // The number keypad input type suits numeric verification codes.
        mDialog = FunctionsUtil.createUpdatePhoneEmailDialog(
                mActivity,
                getString(R.string.text_update_title),
                "Vui lòng nhập mã xác nhận được gửi tới điện thoại của bạn.",
                "Nhập mã xác nhận",
                InputType.TYPE_CLASS_NUMBER,
                getString(R.string.text_next_action),
                "GỬI LẠI",
                nextAction,
                previousAction);
        mDialog.show();
    }

    /**
     * Sets up the birthday field: its date picker and the calendar shared between the picker and
     * its listener. Because the same calendar is updated on each pick, reopening the picker starts
     * at the last chosen date.
     */
    private void setupBirthdayPicker(final EditText editText) {
        final Calendar myCalendar = Calendar.getInstance();
        if (mUserProfile != null && mUserProfile.getBirthday() != null) {
            String birthdayText = mUserProfile.getBirthday();
            // The same pattern as updateLabel, so a stored "1990/05/07" parses to 7 May 1990 and
            // formats back to the same text.
            String myFormat = "yyyy/MM/dd";
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
            try {
                myCalendar.setTime(sdf.parse(birthdayText));
            } catch (ParseException e) {
                myCalendar.setTime(new Date());
            }
        }

        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel(myCalendar, editText);
            }
        };
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDatePickerDialog != null)
                    mDatePickerDialog.dismiss();

                // Opens at the calendar's current date and uses the month value exactly as the
                // Calendar stores it.
                mDatePickerDialog = new DatePickerDialog(mActivity, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                mDatePickerDialog.show();
            }
        });
        // Writes the initial label now. populateData later overwrites it with the stored birthday
        // string.
        updateLabel(myCalendar, editText);
    }

    /**
     * Formats the calendar as yyyy/MM/dd in the US locale so the digits do not depend on the
     * device locale.
     */
    private void updateLabel(Calendar myCalendar, EditText editText) {
        String myFormat = "yyyy/MM/dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        editText.setText(sdf.format(myCalendar.getTime()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result so the Facebook login registered in setupButton can complete and
        // call its callback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
