/*
 * Drives the on-screen side of SuperArrow: a floating button overlay, the login and payment
 * screens, and ads shown after login, with both screens opened as SuperArrowActivity under
 * REQUEST_CODE. Network work, such as fetching server or payment config, runs on the parent's
 * executor, while changes to the button are posted with runOnUiThread. initFloatingButton must
 * create the button before show or hide have any effect, and showing it also needs server config
 * that enables the virtual home. showLogin keeps the first non-null listener, which the button's
 * click reuses to reopen login, and installs a parent hook that shows ads when login succeeds.
 */
package mobi.ixvolio.superarrow;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import mobi.ixvolio.superarrow.Interface.ISuperArrowUI;
import mobi.ixvolio.superarrow.Interface.IUserInfo;
import mobi.ixvolio.superarrow.core.listener.ISuperArrowListener;
import mobi.ixvolio.superarrow.core.listener.OnFloatingButtonClickListener;
import mobi.ixvolio.superarrow.core.listener.OnSuperArrowEventListener;
import mobi.ixvolio.superarrow.core.model.AdItem;
import mobi.ixvolio.superarrow.core.model.ServerConfig;
import mobi.ixvolio.superarrow.core.util.CampaignTrackingUtil;
import mobi.ixvolio.superarrow.core.util.PreferenceUtil;
import mobi.ixvolio.superarrow.util.AdUtil;
import mobi.ixvolio.superarrow.util.FunctionsUtil;
import mobi.ixvolio.superarrow.widget.FloatingButton;

/**
 * interact with UI
 */
class SuperArrowUI implements ISuperArrowUI {

    ///////////////////////////////////////////////////////////////////////////
    // public
    ///////////////////////////////////////////////////////////////////////////
    public static final int REQUEST_CODE = 999;
    public static final String KEY_RESULT_TYPE = "key_result_type";
    public static final String KEY_USER_TOKEN = "super_arrow_user_token";
    public static final int LOGIN_RESULT_TYPE = 69;
    public static final int SIGNOUT_RESULT_TYPE = 96;
    private String serverId;
    private String characterId;

    /**
     * Owner that supplies server config, the executor and the user and payment services; it is set
     * to null in onDestroy, so methods that dereference it cannot be used after that.
     */
    private SuperArrow parent;
    private FloatingButton floatingButton;
    /**
     * Set by setSuperArrowListener or by the first showLogin call that passes a non-null listener;
     * the floating button click hands it back to showLogin.
     */
    public OnSuperArrowEventListener superArrowListener;
    /**
     * Holds the dialog of the most recent showLogin call; each background run dismisses its own
     * local reference instead.
     */
    ProgressDialog progressDialog;

    ///////////////////////////////////////////////////////////////////////////
    // C'tor
    ///////////////////////////////////////////////////////////////////////////
    public SuperArrowUI(SuperArrow parent) {
        this.parent = parent;
    }

    ///////////////////////////////////////////////////////////////////////////
    // FloatingButton
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Must call init function before call the show/hide function
     *
     * @param context  is a screen that can show the FloatingButton
     * @param rootView is a overlay that can add a view
     */
    @Override
    public void initFloatingButton(final Context context, ViewGroup rootView) {
        Log.d("viVgp", "Init floating button from SuperArrowUI");
        // Without a root view no button is created, so later show and hide calls do nothing.
        if (rootView != null) {
            floatingButton = new FloatingButton(context, rootView);
            // Starts hidden; only showFloatingButton makes it visible, and only when server config
            // allows it.
            floatingButton.setVisibility(View.GONE);
            floatingButton.SetOnClickListener(new OnFloatingButtonClickListener() {
                @Override
                public void onClick(View v) {
                    // The context is cast to Activity, so initFloatingButton needs an Activity for
                    // clicks to work.
                    SuperArrow.getInstance().showLogin((Activity) context, getSuperArrowListener());
                }
            });
        }
    }

    /**
     * call to show the floating button
     *
     * @param activity is a screen that is currently showing.
     */
    @Override
    public void showFloatingButton(final Activity activity) {
        Log.d("viVgp", "Call show floating button from SuperArrowUI");
        // Shown only when the parent exists, server config is loaded and it enables the virtual
        // home; until showLogin has loaded the config, this call does nothing.
        if (parent != null && parent.getServerConfig() != null && parent.getServerConfig().isShowVirtualHome()) {
            if (floatingButton != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        floatingButton.setVisibility(View.VISIBLE);
                        // Resets to full opacity each time it is shown, before scheduleDimButton
                        // is called again.
                        floatingButton.setAlpha(1.0f);
                        floatingButton.scheduleDimButton();
                        Log.i("superArrow", "Show floating buton");
                        Log.d("viVgp", "Floating button is shown from SuperArrowUI");
                    }
                });
            }
        }
    }

    /**
     * call to hide the floating button
     *
     * @param activity is a screen that is currently showing.
     */
    @Override
    public void hideFloatingButton(final Activity activity) {
        // Hiding skips the server config check, so it works even if the config was never loaded.
        if (floatingButton != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    floatingButton.setVisibility(View.GONE);
                }
            });

        }
    }


    @Override
    public void showPayment(final Activity context, final String serverId, final String
            characterId) {

        // A missing config is reported at once on the calling thread, and a signed-in profile is
        // required before any network work starts.
        if (parent.getServerConfig() == null) {
            FunctionsUtil.showErrorDialog(context, "Không tải được dữ liệu.");
        } else {
            if (parent.User().getUserProfile() != null) {
                parent.getExecutor().submit(new Runnable() {

                    @Override
                    public void run() {
                        // Runs on the executor thread; success is judged afterwards by whether
                        // getPaymentConfig returns non-null.
                        parent.Payment().requestPaymentConfig(context, serverId, characterId,
                                context.getPackageName());
                        if (parent.Payment().getPaymentConfig() != null) {
                            Intent intent = new Intent(context, SuperArrowActivity.class);
                            intent.putExtra(SuperArrowActivity.KEY_SHOW_PAYMENT, true);
                            // The result comes back to the caller's onActivityResult with
                            // REQUEST_CODE.
                            context.startActivityForResult(intent, REQUEST_CODE);
                        } else {
                            FunctionsUtil.showErrorDialog(context, "Không tải được được dữ liêu. Kiểm tra lại kết nối mạng.");
                        }
                    }
                });

            } else {
                FunctionsUtil.showErrorDialog(context, "Bạn phải đăng nhập trước.");
            }
        }
    }

    @Override
    public void showAds(Context context, long userId) {
        ServerConfig config = parent.getServerConfig();
        if (config != null) {
            List<AdItem> lst = config.getAdItems();
            // A null or empty ad list shows nothing.
            if (lst != null && lst.size() != 0) {
                try {
                    // Iterates from last to first; with three items the calls go to index 2, then
                    // 1, then 0.
                    for (int i = lst.size() - 1; i >= 0; i--) {
                        AdItem item = lst.get(i);
                        AdUtil.showAdsOnLogin(context, item.getImageUrl(), item.getUrl(), userId);
                    }
                } catch (Exception e) {
                    // An exception ends the loop, so ads still left in the iteration are not
                    // shown; the context must be an Activity for this cast.
                    FunctionsUtil.showErrorDialog((Activity) context, e.getMessage());
                }

            }

        }
    }

    @Override
    public OnSuperArrowEventListener getSuperArrowListener() {
        return superArrowListener;
    }

    ///////////////////////////////////////////////////////////////////////////
    // show login
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void showLogin(final Activity context, OnSuperArrowEventListener listener) {
        // Only the first non-null listener is stored; a later call with another listener still
        // gets its own config callbacks below but does not replace the stored one.
        if (superArrowListener == null) {
            if (listener != null) {
                superArrowListener = listener;
            }
        }
        ISuperArrowListener callback = null;
        // Config-load callbacks go only to listeners that also implement ISuperArrowListener;
        // other listeners hear nothing about load success or failure.
        if (listener instanceof ISuperArrowListener) {
            callback = (ISuperArrowListener) listener;
        }
        final ISuperArrowListener finalCallback = callback;
        // The dialog is created and shown on the calling thread, so showLogin must be called from
        // the UI thread.
        // Each run dismisses its own dialog, even when showLogin is called again before it ends.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        this.progressDialog = progressDialog;
        progressDialog.setMessage("Tải dữ liệu....");
        progressDialog.show();
        Log.d("viVgp", "show login from SuperArrowUI");
        parent.getExecutor().submit(new Runnable() {

            @Override
            public void run() {


                // Runs before the config request, so screen size and campaign info are stored
                // before the config request is made.
                registerDefaultDeviceTracking(context);
                // Blocks this executor thread until the request ends; the outcome is read back
                // through getServerConfig.
                parent.requestServerConfig(context);
                if (finalCallback != null) {
                    if (parent.getServerConfig() == null) {
                        progressDialog.dismiss();
                        finalCallback.onLoadConfigError("Không tải được dữ liệu. Kiểm tra lại kết nối mạng.");


                    } else {
                        progressDialog.dismiss();
                        finalCallback.onLoadConfigSuccess();
                    }

                }
                // Replaced on every showLogin; onLoginSuccess shows the login ads for the
                // signed-in user's id, and the other callbacks do nothing.
                parent.internalListenerForShowAds = new OnSuperArrowEventListener() {
                    @Override
                    public void onLogoutSuccess() {

                    }

                    @Override
                    public void onLoginSuccess(IUserInfo userInfo) {
                        showAds(context, userInfo.getId());
                    }

                    @Override
                    public void onChangePassword() {

                    }
                };

                // The login screen opens only when config loaded; FLAG_ACTIVITY_CLEAR_TOP reuses a
                // SuperArrowActivity already in the task and closes the activities above it,
                // instead of stacking a second one.
                if (parent.getServerConfig() != null) {

                    Intent intent = new Intent(context, SuperArrowActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivityForResult(intent, REQUEST_CODE);
                }
                // Dismisses the dialog on every path, including when there is no
                // ISuperArrowListener callback.
                progressDialog.dismiss();
            }
        });
    }

    private void registerDefaultDeviceTracking(Activity context) {
        // Defaults are recorded only while the tracking util reports no registration yet; this
        // runs on the executor thread.
        boolean isReg = CampaignTrackingUtil.isRegisterDefaultDeviceTracking(context);
        // Register default user tracking
        if (!isReg) {
            // Index 0 holds the width and index 1 the height, as stored next.
            int[] size = FunctionsUtil.getScreenSize(context);
            PreferenceUtil.storeScreenWidth(context, size[0]);
            PreferenceUtil.storeScreenHeight(context, size[1]);
            if (parent != null && parent.getCampaignInfo() != null) {
                CampaignTrackingUtil.storeAgency(context, parent.getCampaignInfo().getAgencyId(),
                        parent.getCampaignInfo().getSubAgency());
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Override
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onDestroy() {
        // After this the instance has no parent, listener or button.
        parent = null;
        superArrowListener = null;
        floatingButton = null;
    }

    @Override
    public void setSuperArrowListener(OnSuperArrowEventListener listener) {
        this.superArrowListener = listener;
    }


}
