// Stand-in for the game shell's static handler/delegate registry. The default delegates play the
// game engine's part by writing log lines (tag "MofangAPI") until the host sets its own.
package com.mofang.api;

import java.util.List;

import org.apache.http.NameValuePair;

public class MofangAPI {
    private static final String TAG = "MofangAPI";

    private static ILoginHandler loginHandler;
    private static ICommonHandler commonHandler;
    private static IEventsHandler eventsHandler;
    private static IPayHandler payHandler;

    private static ILoginDelegate loginDelegate = new ILoginDelegate() {
        @Override
        public void login(List<NameValuePair> params, boolean isGuest) {
            StringBuilder sb = new StringBuilder();
            if (params != null) {
                for (NameValuePair p : params) {
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    sb.append(p.getName()).append('=').append(p.getValue());
                }
            }
            android.util.Log.i(TAG, "login " + sb + (isGuest ? " guest" : ""));
        }
    };

    private static ICommonDelegate commonDelegate = new ICommonDelegate() {
        @Override
        public void showWaitView(int seconds) {
            android.util.Log.i(TAG, "showWaitView " + seconds);
        }
    };

    public static void setLoginHandler(ILoginHandler handler) {
        loginHandler = handler;
    }

    public static ILoginHandler getLoginHandler() {
        return loginHandler;
    }

    public static void setCommonHandler(ICommonHandler handler) {
        commonHandler = handler;
    }

    public static ICommonHandler getCommonHandler() {
        return commonHandler;
    }

    public static void setEventsHandler(IEventsHandler handler) {
        eventsHandler = handler;
    }

    public static IEventsHandler getEventsHandler() {
        return eventsHandler;
    }

    public static void setPayHandler(IPayHandler handler) {
        payHandler = handler;
    }

    public static IPayHandler getPayHandler() {
        return payHandler;
    }

    public static void setLoginDelegate(ILoginDelegate delegate) {
        loginDelegate = delegate;
    }

    public static ILoginDelegate getLoginDelegate() {
        return loginDelegate;
    }

    public static void setCommonDelegate(ICommonDelegate delegate) {
        commonDelegate = delegate;
    }

    public static ICommonDelegate getCommonDelegate() {
        return commonDelegate;
    }
}
