// Stand-in for the Facebook analytics logger: events cannot be sent anywhere, so each call is
// written as an android.util.Log.i line with tag "AppEventsLogger".
package com.facebook.appevents;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    private AppEventsLogger() {
    }

    public static void activateApp(Activity activity) {
        android.util.Log.i(TAG, "activateApp");
    }

    public static void deactivateApp(Activity activity) {
        android.util.Log.i(TAG, "deactivateApp");
    }

    /**
     * The context is ignored here, while the Facebook SDK's newLogger reads from it the
     * application id that events are logged under.
     */
    public static AppEventsLogger newLogger(Context context) {
        android.util.Log.i(TAG, "newLogger");
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        android.util.Log.i(TAG, "logEvent " + eventName);
    }

    public void logEvent(String eventName, Bundle parameters) {
        android.util.Log.i(TAG, "logEvent " + eventName + " " + format(parameters));
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        android.util.Log.i(TAG, "logPurchase "
                + (purchaseAmount == null ? "null" : purchaseAmount.toPlainString()) + " "
                + (currency == null ? "null" : currency.getCurrencyCode()) + " "
                + format(parameters));
    }

    private static String format(Bundle bundle) {
        if (bundle == null) {
            return "{}";
        }
        List<String> keys = new ArrayList<String>(bundle.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder("{");
        for (String key : keys) {
            if (sb.length() > 1) {
                sb.append(", ");
            }
            sb.append(key).append('=').append(bundle.get(key));
        }
        return sb.append('}').toString();
    }
}
