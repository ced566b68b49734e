/*
 * Manages the signed-in user for SuperArrow: sign-up or sign-in, account updates, password
 * changes, social links and push registration, with the server work done by UserManagementUtil and
 * PushUtil. Each network operation is queued on a private single-thread executor, so tasks run one
 * at a time in submission order and report through the listener passed in, or through the login
 * listener for sign-in. setUserInfo must supply the sign-in details before the first sign-in on a
 * device, because signin uses them to sign up when preferences show no stored sign-in. Most
 * account methods need a loaded userProfile and return silently without one. onDestroy shuts the
 * executor down and drops references.
 */
package mobi.ixvolio.superarrow;

import android.content.Context;
import android.util.Log;

import com.facebook.login.LoginManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.ixvolio.superarrow.Interface.IUser;
import mobi.ixvolio.superarrow.core.listener.OnProcessDoneListener;
import mobi.ixvolio.superarrow.core.listener.OnSignoutListener;
import mobi.ixvolio.superarrow.core.listener.OnSuperArrowEventListener;
import mobi.ixvolio.superarrow.core.model.UserProfile;
import mobi.ixvolio.superarrow.core.model.UserSigninInfo;
import mobi.ixvolio.superarrow.core.util.AccountGender;
import mobi.ixvolio.superarrow.core.util.AccountProvider;
import mobi.ixvolio.superarrow.core.util.CampaignTrackingUtil;
import mobi.ixvolio.superarrow.core.util.PreferenceUtil;
import mobi.ixvolio.superarrow.core.util.PushUtil;
import mobi.ixvolio.superarrow.core.util.UserManagementUtil;
import mobi.ixvolio.superarrow.core.util.Util;

public class User implements IUser {

    private SuperArrow parent;

    /**
     * Volatile because these are written on the executor thread and read from callers' threads,
     * for example through getUserProfile.
     */
    protected volatile UserSigninInfo userInfo;
    protected volatile UserProfile userProfile;

    /**
     * Receives the results of signin, signinWithAccount and signinAsDevice; those calls cannot
     * proceed without it.
     */
    private OnProcessDoneListener loginListener;
    private OnSignoutListener signoutListener;
    private OnSuperArrowEventListener superArrowListener;

    /**
     * Exposed through isMergeAction and setMergeAction; signout resets it to false.
     */
    private boolean mergeAction;
    private ExecutorService executor;
    ///////////////////////////////////////////////////////////////////////////
    // C'tor
    ///////////////////////////////////////////////////////////////////////////

    public User(String appid, SuperArrow parent) {
        // A single thread keeps queued tasks from overlapping, so a signout submitted after a
        // signin runs only once the signin task has finished.
        executor = Executors.newFixedThreadPool(1);
        this.parent = parent;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Login
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void setOnLoginListener(OnProcessDoneListener loginListener) {
        this.loginListener = loginListener;
    }

    @Override
    public void setOnSignoutListener(OnSignoutListener signoutListener) {
        Log.d("viVgp", "Set Signout Listener from User");
        this.signoutListener = signoutListener;
    }

    @Override
    public void signin(final Context context) {
        // The whole decision runs on the executor, so signin returns immediately and repeated
        // calls queue behind each other.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // With no login listener the failure is reported to nobody.
                if (parent.getAppId() == null || loginListener == null) {
                    if (loginListener != null) {
                        loginListener.onFailure("appId = null or loginListener = null");
                    }
                } else {
                    // The first sign-in on a device signs up with userInfo; once preferences mark
                    // the user signed in, later runs sign in with stored credentials and do not
                    // use userInfo.
                    if (!PreferenceUtil.isSignedIn(context)) {
                        processSignup(context);
                    } else {
                        processSignin(context);
                    }
                }
            }
        });

    }

    @Override
    public void signinWithAccount(final Context context, final String username,
                                  final String password) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                if (parent.getAppId() == null || loginListener == null) {
                    if (loginListener != null) {
                        loginListener.onFailure("appId = null or loginListener = null");
                    }
                } else {
                    // processSignin reports success or failure to loginListener itself; a null
                    // result skips tracking, and registerPush then does nothing.
                    userProfile = UserManagementUtil.processSignin(context, parent.getAppId(),
                            username, password, loginListener);
                    if (userProfile != null) {
                        CampaignTrackingUtil.acknowledgeDeviceTracking(context,
                                userProfile.getUserToken(),
                                userProfile.getId(), parent.getAppId());
                    }
                    registerPush(context);
                }
            }
        });

    }

    @Override
    public void signinAsDevice(Context context) {
        // Uses the device id as the username, with an empty password and Facebook account, then
        // takes the normal signin path; on a device already marked signed in, the stored
        // credentials are used instead.
        setUserInfo(Util.getDeviceId(context), "", AccountProvider.DEVICE, "");
        signin(context);
    }

    @Override
    public boolean isSignedIn(Context context) {
        // Reads the persisted flag rather than userProfile, so it can be true before a profile has
        // been loaded in this process.
        return PreferenceUtil.isSignedIn(context);
    }

    @Override
    public void signout(final Context context) {
        // Credentials and the in-memory user are cleared on the executor, but the listener below
        // is notified right away, possibly before that task has run.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                PreferenceUtil.clearUserCredentials(context);
                userInfo = null;
                userProfile = null;
            }
        });
        // The Facebook session is logged out on the calling thread, whatever provider the user
        // signed in with.
        LoginManager.getInstance().logOut();
        mergeAction = false;
        Log.d("viVgp", "Call signout form User");
        if (signoutListener != null) {
            Log.d("viVgp", "Call signout success from User");
            signoutListener.onSuccess();
        } else {

            // Without a sign-out listener, the UI's event listener is told instead, so it must
            // have been set through showLogin or setSuperArrowListener.
            parent.UI().getSuperArrowListener().onLogoutSuccess();
            Log.d("viVgp", "Signout Listener is null from User");
        }

    }


    @Override
    public void updateUserEmail(final Context context, final String email, final
    OnProcessDoneListener listener) {
        // Checks run on the calling thread; a missing listener or profile returns with no callback
        // at all. The same rule holds for the other update and verify methods below.
        if (listener == null || userProfile == null) {
            return;
        }
        executor.submit(new Runnable() {

            @Override
            public void run() {
                // userProfile is read when the task runs, not when the call was made, so a signout
                // queued before this task has already cleared it by then.
                UserManagementUtil.updateEmail(context, parent.getAppId(), userProfile, email,
                        listener);
            }
        });

    }

    @Override
    public void updateUserPhone(final Context context, final String phone, final
    OnProcessDoneListener listener) {
        if (listener == null || userProfile == null) {
            return;
        }
        executor.submit(new Runnable() {

            @Override
            public void run() {
                UserManagementUtil.updatePhone(context, parent.getAppId(), userProfile, phone,
                        listener);
            }
        });
    }

    @Override
    public void updateUserUsername(final Context context, final String username, final
    OnProcessDoneListener listener) {
        if (listener == null || userProfile == null) {
            return;
        }
        executor.submit(new Runnable() {

            @Override
            public void run() {
                UserManagementUtil.updateUsername(context, parent.getAppId(), userProfile,
                        username, listener);
            }
        });

    }


    @Override
    public void verifyUserPhone(final Context context, final String phone, final String verifyCode,
                                final OnProcessDoneListener listener) {
        // The phone and code are passed unchanged to UserManagementUtil.
        if (listener == null || userProfile == null) {
            return;
        }
        executor.submit(new Runnable() {

            @Override
            public void run() {
                UserManagementUtil.verifyPhone(context, parent.getAppId(), userProfile, phone,
                        verifyCode, listener);
            }
        });

    }

    @Override
    public void retrySendPhoneVerifyCode(final Context context, final OnProcessDoneListener
            listener) {
        if (listener == null || userProfile == null) {
            return;
        }
        executor.submit(new Runnable() {

            @Override
            public void run() {
                UserManagementUtil.retrySendPhoneVerifyCode(context, parent.getAppId(), userProfile,
                        listener);
            }
        });

    }

    @Override
    public void updateUserProfile(final Context context, final String displayName, final
    AccountGender gender, final String birthday, final String personalIdentity, final String
                                          email,
                                  final OnProcessDoneListener listener) {
        // Also requires an app id before queuing anything.
        if (listener == null || userProfile == null || parent.getAppId() == null) {
            return;
        }
        executor.submit(new Runnable() {

            @Override
            public void run() {
                // The null argument fills a parameter of updateProfile that this method does not
                // expose.
                UserManagementUtil.updateProfile(context, parent.getAppId(), userProfile,
                        displayName, gender, birthday, personalIdentity, email, null, listener);
            }
        });

    }

    ///////////////////////////////////////////////////////////////////////////
    // Change Password
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void changePassword(final Context context, final String currentPassword, final String
            newPassword,
                               final OnProcessDoneListener listener) {
        // A missing app id or listener returns silently, but a missing profile is reported through
        // onFailure, synchronously on the calling thread.
        if (parent.getAppId() == null || listener == null) {
            return;
        }
        if (userProfile == null) {
            listener.onFailure("userProfile = null");
        } else {
            executor.submit(new Runnable() {

                @Override
                public void run() {
                    UserManagementUtil.changePassword(context, parent.getAppId(), userProfile,
                            currentPassword, newPassword, listener);
                }
            });

        }
    }

    @Override
    public void initPassword(final Context context, final String password, final
    OnProcessDoneListener listener) {
        if (parent.getAppId() == null || listener == null) {
            return;
        }
        // Same checks and failure reporting as changePassword.
        if (userProfile == null) {
            listener.onFailure("userProfile = null");
        } else {
            executor.submit(new Runnable() {

                @Override
                public void run() {
                    UserManagementUtil.initPassword(context, parent.getAppId(), userProfile,
                            password, listener);
                }
            });

        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Forgotten Password
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void forgotPass(final Context context, final String username, final
    OnProcessDoneListener listener) {
        // Needs no profile; only the app id and username are sent.
        if (listener == null || parent.getAppId() == null) {
            return;
        }
        executor.submit(new Runnable() {

            @Override
            public void run() {
                UserManagementUtil.forgetPass(context, parent.getAppId(), username, listener);
            }
        });

    }

    ///////////////////////////////////////////////////////////////////////////
    // Verify Password
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void verifyPass(final Context context, final String password, final
    OnProcessDoneListener listener) {
        if (listener == null || parent.getAppId() == null || userProfile == null) {
            return;
        }
        executor.submit(new Runnable() {

            @Override
            public void run() {
                UserManagementUtil.verifyPass(context, parent.getAppId(), userProfile, password,
                        listener);
            }
        });

    }

    ///////////////////////////////////////////////////////////////////////////
    // Full Profile
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void getFullUserProfile(final Context context, final OnProcessDoneListener listener) {
        if (listener == null || userProfile == null || parent.getAppId() == null) {
            return;
        }
        executor.submit(new Runnable() {

            @Override
            public void run() {
                UserManagementUtil.getUserFullProfile(context, parent.getAppId(), userProfile,
                        listener);
            }
        });

    }

    @Override
    public void setUserInfo(UserSigninInfo userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public void setUserInfo(String username, String password, AccountProvider
            provider, String facebookAccount) {
        // Facebook form; replaces any earlier userInfo.
        userInfo = new UserSigninInfo(username, password, provider, facebookAccount);
    }

    @Override
    public void setUserInfo(String username, String password, AccountProvider
            provider, String googleAccountGoogleId, String googleDisplayName, String
                                    googlePhotoUrl) {
        // Google form, carrying the account id, display name and photo url.
        userInfo = new UserSigninInfo(username, password, provider,
                googleAccountGoogleId, googleDisplayName, googlePhotoUrl);
    }

    @Override
    public UserProfile getUserProfile() {
        // Null until a sign-in task succeeds, and null again once signout's task has run.
        return userProfile;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Process signup
    ///////////////////////////////////////////////////////////////////////////

    private void processSignup(Context context) {
        // processSignup reports to loginListener itself; tracking and push registration follow
        // only when a profile comes back.
        userProfile = UserManagementUtil.processSignup(context, parent.getAppId(), userInfo,
                loginListener);

        if (userProfile != null) {
            CampaignTrackingUtil.acknowledgeDeviceTracking(context, userProfile.getUserToken(),
                    userProfile.getId(), parent.getAppId());
            registerPush(context);

        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Process signin
    ///////////////////////////////////////////////////////////////////////////

    private void processSignin(Context context) {
        userProfile = UserManagementUtil.processSignin(context, parent.getAppId(), loginListener);
        if (userProfile != null) {
            CampaignTrackingUtil.acknowledgeDeviceTracking(context, userProfile.getUserToken(),
                    userProfile.getId(), parent.getAppId());
            registerPush(context);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // PUSH Notification
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void registerPush(Context context) {
        // Does nothing without a profile, so calling it after a failed sign-in has no effect.
        if (userProfile != null) {
            PushUtil.registerPushNotification(context, parent.getAppId(), userProfile);
        }
    }

    public void unregisterPush(Context context) {
        if (userProfile != null) {
            // Follows the same rule as registerPush: nothing happens without a profile.
            PushUtil.unregisterPushNotification(context, parent.getAppId(), userProfile);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Getter & Setter
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public boolean isMergeAction() {
        return mergeAction;
    }

    @Override
    public void setMergeAction(boolean mergeAction) {
        this.mergeAction = mergeAction;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Override
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onDestroy() {
        // The executor is shut down. Tasks already queued still run, read parent when they run and
        // will meet null.
        executor.shutdown();
        parent = null;
        loginListener = null;
        signoutListener = null;
        superArrowListener = null;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Social disconnect
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void disConnectSocialAccount(final Context context, final OnProcessDoneListener
            listener) {
        // The profile is checked, but the request sends userInfo, which signout sets to null.
        if (listener == null || userProfile == null || parent.getAppId() == null) {
            return;
        }
        executor.submit(new Runnable() {

            @Override
            public void run() {
                UserManagementUtil.disconnectSocialAccount(context, parent.getAppId(), userInfo,
                        listener);
            }
        });

    }

    ///////////////////////////////////////////////////////////////////////////
    // Social Connect
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void connectSocialAccount(final Context context, final OnProcessDoneListener listener) {
        // Only the listener is checked here; the app id and userInfo are read on the executor
        // thread when the task runs.
        if (listener == null) {
            return;
        }
        executor.submit(new Runnable() {

            @Override
            public void run() {
                UserManagementUtil.connectSocialAccount(context, parent.getAppId(), userInfo,
                        listener);
            }
        });
    }

}
