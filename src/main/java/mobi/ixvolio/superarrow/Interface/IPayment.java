package mobi.ixvolio.superarrow.Interface;

import android.content.Context;

import mobi.ixvolio.superarrow.core.listener.OnProcessDoneListener;
import mobi.ixvolio.superarrow.core.model.PaymentConfig;

/**
 * Payment calls. Purchase and card results come back through the listener, not as return values.
 * getPaymentConfig is read separately from the requests that load it.
 */
public interface IPayment {

    PaymentConfig getPaymentConfig();

    void requestPaymentConfig(Context context, String userToken, String cpId, String language);

    void requestPaymentConfig(String userToken, String cpId, String language);

    void processInAppPurchase(String productId, String productType, String receipt, OnProcessDoneListener<String> onProcessDoneListener);

    void processCardScratch(String cardType, String cardSerial, String cardPin, String price, String telco, OnProcessDoneListener<String> onProcessDoneListener);

    void onDestroy();
}
