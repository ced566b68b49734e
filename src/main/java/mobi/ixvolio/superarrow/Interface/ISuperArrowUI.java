package mobi.ixvolio.superarrow.Interface;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import mobi.ixvolio.superarrow.core.listener.OnSuperArrowEventListener;

/**
 * UI side of the SDK. It keeps one listener at a time through setSuperArrowListener.
 */
public interface ISuperArrowUI {


    void setSuperArrowListener(@NonNull OnSuperArrowEventListener superArrowListener);

    OnSuperArrowEventListener getSuperArrowListener();

    void showLogin(Activity activity, OnSuperArrowEventListener superArrowEventListener);

    void showPayment(Activity activity, String orderId, @NonNull String payload);

    void onDestroy();

    void initFloatingButton(Context context, ViewGroup viewGroup);

    void showFloatingButton(Activity activity);

    void hideFloatingButton(Activity activity);

    /**
     * cpId is a long here but a String in IPayment.requestPaymentConfig, so convert it when
     * passing between the two.
     */
    void showAds(Context context, long cpId);
}
