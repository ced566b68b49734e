/*
 * Forwards the SDK's analytics calls to one Facebook AppEventsLogger. Each call packs its named
 * string parameters, up to two, into a new Bundle, so values never carry over from one event to
 * the next.
 */
package mobi.ixvolio.superarrow;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

import mobi.ixvolio.superarrow.core.util.FacebookLogger;

/**
 * Sends the SDK's analytics events to Facebook's app events. Purchases are in VND, with the paying
 * user and the cash type as parameters.
 */
public class FacebookLoggerImpl implements FacebookLogger {
    /**
     * Created once in the constructor and bound to the context given there.
     */
    private final AppEventsLogger logger;

    public FacebookLoggerImpl(Context context) {
        logger = AppEventsLogger.newLogger(context);
    }

    @Override
    public void logEvent(String eventName) {
        logger.logEvent(eventName);
    }

    @Override
    public void logEvent(String eventName, String firstParamName, String firstParamValue) {
        Bundle params = new Bundle();
        params.putString(firstParamName, firstParamValue);
        logger.logEvent(eventName, params);
    }

    @Override
    public void logEvent(String eventName, String firstParamName, String firstParamValue,
                         String secondParamName, String secondParamValue) {
        Bundle params = new Bundle();
        params.putString(firstParamName, firstParamValue);
        params.putString(secondParamName, secondParamValue);
        logger.logEvent(eventName, params);
    }

    /**
     * The currency argument only fills the CASH_TYPE parameter, and the amount is always reported
     * as VND. For example, logPurchase("42", 20000, "gold") logs 20000 VND with user_id "42" and
     * the CASH_TYPE parameter "gold".
     */
    @Override
    public void logPurchase(String userId, int amount, String currency) {
        Bundle params = new Bundle();
        params.putString("user_id", userId);
        params.putString(CASH_TYPE, currency);
        logger.logPurchase(BigDecimal.valueOf(amount), Currency.getInstance("VND"), params);
    }
}
