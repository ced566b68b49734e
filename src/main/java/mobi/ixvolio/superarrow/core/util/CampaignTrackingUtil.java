/*
 * Stores the agency pair in preferences, and later posts a device report built from the stored
 * preferences and the screen size. The report is flagged as done only after the server confirms
 * it. Both methods are static and share state only through the preferences.
 */
package mobi.ixvolio.superarrow.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the server once per device which agency brought the install, with the screen size. Until
 * the server has acknowledged it, every sign-in sends it again.
 */
public class CampaignTrackingUtil {
    /**
     * The preference flag, which becomes true only when the response body carries code 200.
     */
    private static final String PREFS_DEVICE_TRACKING = "super_arrow_prefs_device_tracking";

    public static boolean isRegisterDefaultDeviceTracking(Context context) {
        return PreferenceUtil.getPreferences(context).getBoolean(PREFS_DEVICE_TRACKING, false);
    }

    public static void storeAgency(Context context, String agencyId, String subAgency) {
        // Stored under the same agency and subAgency keys that acknowledgeDeviceTracking reads
        // back.
        PreferenceUtil.storePreference(context, "agency", agencyId);
        PreferenceUtil.storePreference(context, "subAgency", subAgency);
    }

    public static void acknowledgeDeviceTracking(Context context, String userToken, long userId, String appId) {
        // Returns at once after a confirmed report, so the request stops after the first success.
        if (isRegisterDefaultDeviceTracking(context)) {
            return;
        }
        SharedPreferences preferences = PreferenceUtil.getPreferences(context);
        try {
            JSONObject node = new JSONObject();
            // A key that was never stored is sent as an empty string instead of being left out.
            for (String key : new String[]{"agency", "subAgency", "campaign", "media-source"}) {
                node.put(key, preferences.getString(key, ""));
            }
            node.put("device", preferences.getString("device_id", ""));
            node.put("width", PreferenceUtil.getStoreScreenWidth(context));
            node.put("height", PreferenceUtil.getStoreScreenHeight(context));
            String url = ServiceEndpoint.CAMPAIGN_TRACKING_URL + "?app_token=" + appId + "&user_token="
                    + userToken + "&user_id=" + userId;
            String response = NetworkUtil.sendPOSTRequestToServer(url, node.toString());
            // Both NetworkUtil's HTTP 200 check and a JSON code of 200 must pass. A body without a
            // code throws JSONException, which is caught below and leaves the flag false, so a
            // later call retries.
            if (response != null && new JSONObject(response).getInt("code") == 200) {
                PreferenceUtil.storePreference(context, PREFS_DEVICE_TRACKING, true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
