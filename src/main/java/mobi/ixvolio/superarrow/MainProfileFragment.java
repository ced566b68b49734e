/*
 * Shows the signed-in user's profile screen: the username, a fixed prompt, and buttons to edit the
 * profile, change the password and sign out. onCreate copies the cached profile and requests the
 * full profile behind a loading indicator, which onSuccess(UserProfile) and onFailure(String)
 * dismiss. The edit and password buttons branch on isRequireInitPassword. An account flagged that
 * way gets the set-first-password dialog. Otherwise editing first needs the current password
 * verified by the server, and changing the password opens a three-field dialog. All dialogs share
 * mDialog, so a new one opens only while none is showing, and the no-argument onSuccess() handles
 * the end of sign-out.
 */
package mobi.ixvolio.superarrow;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import mobi.ixvolio.superarrow.core.listener.OnProcessDoneListener;
import mobi.ixvolio.superarrow.core.listener.OnSignoutListener;
import mobi.ixvolio.superarrow.core.model.UserProfile;
import mobi.ixvolio.superarrow.core.util.OnDialogActionListener;
import mobi.ixvolio.superarrow.core.util.Util;
import mobi.ixvolio.superarrow.util.FunctionsUtil;

public class MainProfileFragment extends BaseGeneralFragment implements OnSignoutListener,OnProcessDoneListener<UserProfile> {

    private Button mUpdateProfileButton, mChangePassButton, mExitButton;
    /**
     * The one dialog this fragment currently has open. Each button handler checks isShowing so two
     * dialogs are never stacked, and the success callbacks dismiss it.
     */
    private Dialog mDialog;
    private TextView mUsernameText, mLastLoginText;
    private UserProfile mUserProfile;

    /**
     * Set while a current-password check is in flight so repeated confirm taps send one verifyPass
     * request. Both verifyPass callbacks clear it.
     */
    private boolean processing = false;

    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The profile is copied only when the user module has one, and setupProfile in
        // onCreateView later reads this field. The full-profile request reports back to this
        // fragment's onSuccess(UserProfile) or onFailure(String), both of which dismiss the
        // loading indicator shown next.
        if (mSuperArrow.User().getUserProfile()!=null) {
            mUserProfile = mSuperArrow.User().getUserProfile();

            mSuperArrow.User().getFullUserProfile(getActivity(), this);
            showLoading();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_super_arrow_main_profile_fragment, null);

        mUsernameText = (TextView) rootView.findViewById(R.id.text_name);
        mUpdateProfileButton = (Button) rootView.findViewById(R.id.button_update_profile);
        mChangePassButton = (Button) rootView.findViewById(R.id.button_change_pass);
        mLastLoginText = (TextView) rootView.findViewById(R.id.text_last_login);
        mExitButton = (Button) rootView.findViewById(R.id.button_exit);

        // Registers this fragment for sign-out, so the no-argument onSuccess() below runs when
        // signout completes.
        mSuperArrow.User().setOnSignoutListener(this);

        // The views must be bound before these two calls, which set text on them and attach click
        // listeners to them.
        setupProfile();
        setupButton();

        return rootView;
    }


    private void setupButton() {
        mUpdateProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while a dialog from this fragment is still showing.
                if (mDialog == null || !mDialog.isShowing()) {
                    // A profile flagged as needing a first password must set one before editing.
                    // Passing true makes a successful set continue to the profile fragment.
                    if (mUserProfile.isRequireInitPassword()) {
                        showInitFirstPassword(true);
                    } else {
                        showConfirmCurrentPassword();
                    }
                }
            }
        });

        mChangePassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog == null || !mDialog.isShowing()) {

                    if (mUserProfile.isRequireInitPassword()) {
                        showInitFirstPassword(false);
                    } else {
                        // The dialog validates its own fields. This listener runs only after the
                        // server answers: success closes the dialog and notifies the host
                        // listener, while failure shows the error and leaves the dialog open for
                        // another try.
                        mDialog = createChangePassDialog(mActivity, new OnProcessDoneListener<String>() {
                            @Override
                            public void onSuccess(String s) {
                                FunctionsUtil.alert(mActivity, "Đổi mật khẩu thành công");
                                if (mDialog != null) {
                                    mDialog.dismiss();
                                }
                                mSuperArrow.UI().getSuperArrowListener().onChangePassword();
                            }

                            @Override
                            public void onFailure(String s) {
                                FunctionsUtil.showErrorDialog(mActivity, s);
                            }
                        });
                        mDialog.show();
                    }
                }
            }
        });

        mExitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The outcome arrives through the sign-out listener registered in onCreateView,
                // not here.
                mSuperArrow.User().signout(mActivity);
            }
        });
    }

    /**
     * Opens the set-first-password dialog. showProfile is true from the edit button, so success
     * goes on to the profile fragment, and false from the change-password button, so success just
     * closes the dialog.
     */
    private void showInitFirstPassword(final boolean showProfile) {
        mDialog = createInitPassDialog(mActivity, new OnProcessDoneListener<String>() {
            @Override
            public void onSuccess(String s) {
                FunctionsUtil.alert(mActivity, "Đổi mật khẩu thành công");
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                // Clears the flag on the profile held by the user module once the server has
                // accepted the new password.
                mSuperArrow.User().getUserProfile().setRequireInitPassword(false);

                if (showProfile) {
                    mActivity.showProfileFragment();
                }
            }

            @Override
            public void onFailure(String s) {
                FunctionsUtil.showErrorDialog(mActivity, s);
            }
        });
        mDialog.show();
    }

    /**
     * Asks for the current password in a single-field dialog and sends only its MD5 hash to
     * verifyPass. On success the hash is stored and the profile fragment opens; on failure the
     * dialog stays open.
     */
    private void showConfirmCurrentPassword() {
        OnDialogActionListener nextAction = new OnDialogActionListener() {
            @Override
            public void run() {
                // confirm done --> show profile fragment
                if (!processing) {
                    processing = true;
                    // getValue is called on the anonymous listener, not on the fragment.
                    String verifyPassword = this.getValue();
                    final String hash = Util.MD5(verifyPassword);
                    // verify with server
                    mSuperArrow.User().verifyPass(mActivity, hash, new OnProcessDoneListener<String>() {
                        @Override
                        public void onSuccess(String s) {
                            // The hash is stored only after the server accepts it, so a wrong
                            // entry never replaces the stored value.
                            mSuperArrow.setStoredHashPassword(hash);

                            if (mDialog!=null)
                            mDialog.dismiss();

                            mActivity.showProfileFragment();
                            processing = false;
                        }

                        @Override
                        public void onFailure(String s) {
                            FunctionsUtil.showErrorDialog(mActivity, s);
                            processing = false;
                        }
                    });
                }
            }
        };

        // Reuses the generic single-input dialog with a password input type so the entry is
        // masked. nextAction runs on confirm, and no action is passed for the back button.
        mDialog = FunctionsUtil.createUpdatePhoneEmailDialog(mActivity,
                "Xác nhận mật khẩu",
                "Vui lòng xác nhận mật khẩu",
                "Nhập mật khẩu hiện tại", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                "XÁC NHẬN",
                this.getString(R.string.text_back_to),
                nextAction, null);
        mDialog.show();
    }


    /**
     * The second line is set to a fixed prompt string rather than any time value.
     */
    private void setupProfile() {
        mUsernameText.setText(mUserProfile.getUsername());
        mLastLoginText.setText("Bạn hãy cập nhật thông tin tài khoản");
    }

    /**
     * Sign-out callback: it returns to the host activity with false and no data.
     */
    @Override
    public void onSuccess() {

        mActivity.sendResultBackToActivity(false, null);

    }


    /**
     * Builds an untitled, non-cancelable dialog, so back and outside taps do nothing; the close
     * icon or a successful change dismisses it. The transparent window background lets only the
     * layout's own shape show.
     */
    private Dialog createChangePassDialog(final Activity activity, final OnProcessDoneListener callback) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.com_super_arrow_change_pass_dialog);
        dialog.setCancelable(false);


        final EditText currentPassEdit = (EditText) dialog.findViewById(R.id.text_current_pass);
        final EditText newPassEdit = (EditText) dialog.findViewById(R.id.text_new_pass);
        final EditText confirmPassEdit = (EditText) dialog.findViewById(R.id.text_confirm_pass);
        ImageView imageClose = (ImageView) dialog.findViewById(R.id.image_close);
        Button nextButton = (Button) dialog.findViewById(R.id.button_next);


        // Tints all three inputs with the app's red colour.
        FunctionsUtil.changeThemeEditText(new EditText[]{currentPassEdit, newPassEdit, confirmPassEdit}, activity.getResources().getColor(R.color.text_red));

        imageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String currentPass = currentPassEdit.getText().toString();
                String newPass = newPassEdit.getText().toString();
                String confirmPass = confirmPassEdit.getText().toString();

                // Checks run in order: any empty field first, then whether the new password
                // matches its repeat. For example, current "a", new "b" and repeat "c" passes the
                // first check but fails the second, so no server call is made.
                if (newPass.isEmpty() || confirmPass.isEmpty() || currentPass.isEmpty()) {
                    FunctionsUtil.showErrorDialog(activity, "Vui lòng nhập đầy đủ thông tin.");
                } else {
                    if (!newPass.equals(confirmPass)) {
                        FunctionsUtil.showErrorDialog(activity, "Mật khẩu mới và mật khẩu nhắc lại phải giống nhau. Vui lòng nhập lại!");
                    } else {
                        // The plain current and new passwords go to changePassword, which reports
                        // to the listener passed in from setupButton.
                        mSuperArrow.User().changePassword(activity, currentPass, newPass, callback);
                    }
                }
            }
        });


        return dialog;
    }

    /**
     * Same dialog setup as createChangePassDialog but without a current-password field;
     * initPassword receives only the new password.
     */
    private Dialog createInitPassDialog(final Activity activity, final OnProcessDoneListener callback) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.com_super_arrow_init_pass_dialog);
        dialog.setCancelable(false);

        final EditText newPassEdit = (EditText) dialog.findViewById(R.id.text_new_pass);
        final EditText confirmPassEdit = (EditText) dialog.findViewById(R.id.text_confirm_pass);
        ImageView imageClose = (ImageView) dialog.findViewById(R.id.image_close);
        Button nextButton = (Button) dialog.findViewById(R.id.button_next);

        FunctionsUtil.changeThemeEditText(new EditText[]{newPassEdit, confirmPassEdit}, activity.getResources().getColor(R.color.text_red));

        imageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newPass = newPassEdit.getText().toString();
                String confirmPass = confirmPassEdit.getText().toString();

                // Same order as the change-password dialog: empty fields first, then the match
                // between the two entries.
                if (newPass.isEmpty() || confirmPass.isEmpty()) {
                    FunctionsUtil.showErrorDialog(activity, "Vui lòng nhập đầy đủ thông tin.");
                } else {
                    if (!newPass.equals(confirmPass)) {
                        FunctionsUtil.showErrorDialog(activity, "Mật khẩu mới và mật khẩu nhắc lại phải giống nhau. Vui lòng nhập lại!");
                    } else {
                        mSuperArrow.User().initPassword(activity, newPass, callback);
                    }
                }
            }
        });


        return dialog;
    }

    /**
     * The full profile has loaded. Only the loading indicator is dismissed; the received profile
     * is neither stored nor displayed here.
     */
    @Override
    public void onSuccess(UserProfile userProfile) {
        dismissLoading();
    }

    /**
     * Shows the server error, then removes the loading indicator so the screen stays usable.
     */
    @Override
    public void onFailure(String s) {
        FunctionsUtil.showErrorDialog(mActivity, s);
        dismissLoading();
    }
}
