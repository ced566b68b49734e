/*
 * Declares the account operations that SuperArrow exposes through User(): the sign-in variants,
 * sign-out, credential and profile updates, social account linking and push registration. Most
 * calls take a Context and report through an OnProcessDoneListener passed with the call, while the
 * login and sign-out results have listeners of their own set through two setters.
 */
package mobi.ixvolio.superarrow.Interface;

import android.content.Context;

import mobi.ixvolio.superarrow.core.listener.OnProcessDoneListener;
import mobi.ixvolio.superarrow.core.listener.OnSignoutListener;
import mobi.ixvolio.superarrow.core.model.UserProfile;
import mobi.ixvolio.superarrow.core.model.UserSigninInfo;
import mobi.ixvolio.superarrow.core.util.AccountGender;
import mobi.ixvolio.superarrow.core.util.AccountProvider;

/**
 * Account calls. Results come back through the listeners, mostly on a worker thread.
 */
public interface IUser {
    /**
     * The listener type is raw here, so this interface does not fix the type of the value that
     * reaches onSuccess.
     */
    void setOnLoginListener(OnProcessDoneListener loginListener);

    void setOnSignoutListener(OnSignoutListener signoutListener);

    void signin(Context context);

    void signinWithAccount(Context context, String username, String password);

    void signinAsDevice(Context context);

    /**
     * SuperArrow.isSignedIn and SuperArrow.signout forward straight to this method and to signout.
     */
    boolean isSignedIn(Context context);

    void signout(Context context);

    void updateUserEmail(Context context, String email, OnProcessDoneListener listener);

    void updateUserPhone(Context context, String phone, OnProcessDoneListener listener);

    void updateUserUsername(Context context, String username, OnProcessDoneListener listener);

    void verifyUserPhone(Context context, String phone, String verifyCode, OnProcessDoneListener listener);

    void retrySendPhoneVerifyCode(Context context, OnProcessDoneListener listener);

    /**
     * gender is an AccountGender, whose getValue gives one of the codes 0 to 3. UserProfile keeps
     * gender as the same kind of int.
     */
    void updateUserProfile(Context context, String displayName, AccountGender gender, String birthday,
                           String personalIdentity, String email, OnProcessDoneListener listener);

    void changePassword(Context context, String currentPassword, String newPassword, OnProcessDoneListener listener);

    void initPassword(Context context, String password, OnProcessDoneListener listener);

    void forgotPass(Context context, String username, OnProcessDoneListener listener);

    void verifyPass(Context context, String password, OnProcessDoneListener listener);

    void getFullUserProfile(Context context, OnProcessDoneListener listener);

    void setUserInfo(UserSigninInfo userInfo);

    /**
     * The parameters line up with UserSigninInfo's four-argument constructor, where the last
     * string becomes the email.
     */
    void setUserInfo(String username, String password, AccountProvider provider, String facebookAccount);

    /**
     * The parameters line up with UserSigninInfo's six-argument constructor, so the account id,
     * display name and photo URL take the positions of its email, name and avatarUrl.
     */
    void setUserInfo(String username, String password, AccountProvider provider, String googleAccountGoogleId,
                     String googleDisplayName, String googlePhotoUrl);

    /**
     * SuperArrow.getUserInfo returns this profile to the game as an IUserInfo, which UserProfile
     * implements.
     */
    UserProfile getUserProfile();

    void registerPush(Context context);

    boolean isMergeAction();

    void setMergeAction(boolean mergeAction);

    void onDestroy();

    void disConnectSocialAccount(Context context, OnProcessDoneListener listener);

    void connectSocialAccount(Context context, OnProcessDoneListener listener);
}
