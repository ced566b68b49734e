/*
 * Registers with Google Cloud Messaging, stores the registration id and posts it to the register
 * endpoint. Unregistering reads the stored id back, clears it and posts it to the unregister
 * endpoint. Both paths build their request through send.
 */
package mobi.ixvolio.superarrow.core.util;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import mobi.ixvolio.superarrow.R;
import mobi.ixvolio.superarrow.core.model.UserProfile;

/**
 * Gets a registration id from the push service and hands it to the server for the signed-in user.
 * Blocking: called on the worker thread of a sign-in.
 */
public class PushUtil {

    public static void registerPushNotification(Context context, String appId, UserProfile userProfile) {
        try {
            String regId = GoogleCloudMessaging.getInstance(context)
                    .register(context.getString(R.string.super_arrow_push_sender_id));
            // The id is stored before the server is told, so it stays stored even when the post
            // fails, and unregisterPushNotification can still find it.
            PreferenceUtil.storeGCMRegistrationId(context, regId);
            send(ServiceEndpoint.PUSH_REGISTER_URL, appId, userProfile, regId);
        } catch (IOException e) {
            Log.d("superArrow", "Push registration failed: " + e.getMessage());
        }
    }

    public static void unregisterPushNotification(Context context, String appId, UserProfile userProfile) {
        String regId = PreferenceUtil.getPreference(context, PreferenceUtil.PREFS_GCM_REG_ID);
        // An empty stored id skips every step, so a second unregister call right after the first
        // sends nothing.
        if (regId.isEmpty()) {
            return;
        }
        try {
            GoogleCloudMessaging.getInstance(context).unregister();
            // The preference is cleared before the server is told, and the local regId keeps the
            // id that send posts.
            PreferenceUtil.storeGCMRegistrationId(context, "");
            send(ServiceEndpoint.PUSH_UNREGISTER_URL, appId, userProfile, regId);
        } catch (IOException e) {
            Log.d("superArrow", "Push unregistration failed: " + e.getMessage());
        }
    }

    private static void send(String url, String appId, UserProfile userProfile, String regId) {
        try {
            JSONObject node = new JSONObject();
            node.put("reg_id", regId);
            node.put("platform", "android");
            // The app id and user token go in the query string, while the id and platform go in
            // the JSON body. The reply is not read.
            NetworkUtil.sendPOSTRequestToServer(url + "?app_token=" + appId + "&user_token="
                    + userProfile.getUserToken(), node.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
