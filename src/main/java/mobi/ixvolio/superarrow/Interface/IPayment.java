/*
 * Declares the payment operations: fetching and reading a PaymentConfig, submitting an in-app
 * purchase receipt or a scratch card's series, code and type, and a teardown hook. Both purchase
 * calls are scoped to a server and character and report through an OnProcessDoneListener typed to
 * String.
 */
package mobi.ixvolio.superarrow.Interface;

import android.content.Context;

import mobi.ixvolio.superarrow.core.listener.OnProcessDoneListener;
import mobi.ixvolio.superarrow.core.model.PaymentConfig;

public interface IPayment {

    PaymentConfig getPaymentConfig();

    void requestPaymentConfig(Context context, String serverId, String characterId, String packageName);

    /**
     * Same request as the overload above, but without a Context argument.
     */
    void requestPaymentConfig(String serverId, String characterId, String packageName);

    void processInAppPurchase(String receiptData, String serverId, String characterId, OnProcessDoneListener<String> onProcessDoneListener);

    void processCardScratch(String cardSeries, String cardCode, String cardType, String serverId, String characterId, OnProcessDoneListener<String> onProcessDoneListener);

    void onDestroy();
}
