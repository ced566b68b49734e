/*
 * Declares the UI side of the SDK: holding the event listener, showing login and payment screens,
 * controlling the floating button, showing ads and releasing resources in onDestroy.
 */
package mobi.ixvolio.superarrow.Interface;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import mobi.ixvolio.superarrow.core.listener.OnSuperArrowEventListener;

public interface ISuperArrowUI {


    /**
     * The listener is declared non-null, so getSuperArrowListener can return it after this call.
     */
    void setSuperArrowListener(@NonNull OnSuperArrowEventListener superArrowListener);

    OnSuperArrowEventListener getSuperArrowListener();

    void showLogin(Activity activity, OnSuperArrowEventListener superArrowEventListener);

    void showPayment(Activity activity, String serverId, @NonNull String characterId);

    void onDestroy();

    void initFloatingButton(Context context, ViewGroup viewGroup);

    void showFloatingButton(Activity activity);

    void hideFloatingButton(Activity activity);

    /**
     * userId is a long, the same type IUserInfo.getId returns.
     */
    void showAds(Context context, long userId);
}
