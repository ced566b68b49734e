/*
 * Wraps one private SharedPreferences file named after the app package, holding the cached server
 * address, user credentials, screen size and attribution values. Every accessor goes through
 * getPreferences, so all keys share that file. storeUserCredentials writes the id and token that
 * isSignedIn and the token-based constructSigninBodyReq later read, and clearUserCredentials
 * removes both. Writes use apply, except setServerSettingToCache, which uses commit.
 */
package mobi.ixvolio.superarrow.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import mobi.ixvolio.superarrow.core.model.UserProfile;

import org.json.JSONObject;

public class PreferenceUtil {
	
	public static final String SERVER_SETTINGS = "serverSettings";
	

	public static String getServerSettingFromCache(Context ct) {
		SharedPreferences pref = getPreferences(ct);
		// Returns ServiceEndpoint.URL until an address is cached; after that it returns the cached
		// value.
		return !pref.contains(SERVER_SETTINGS) ? ServiceEndpoint.URL : pref
				.getString(SERVER_SETTINGS, "");
	}

	public static void setServerSettingToCache(Context ct, String content) {
		SharedPreferences pref = getPreferences(ct);
		// commit writes synchronously, so the address is stored before this method returns.
		pref.edit().putString(SERVER_SETTINGS, content).commit();
	}

	public static final String PREFS_USER_ID = "super_arrow_prefs_user_id";
	public static final String PREFS_USER_TOKEN = "super_arrow_prefs_user_token";
	/**
	 * The key string differs from PREFS_USER_SCREEN_HEIGHT by its final letter, so the two entries
	 * stay separate.
	 */
	public static final String PREFS_GCM_REG_ID = "super_arrow_prefs_screenHeigh";
	public static final String PREFS_USER_SCREEN_WIDTH = "super_arrow_prefs_screenWidth";
	public static final String PREFS_USER_SCREEN_HEIGHT = "super_arrow_prefs_screenHeight";
	
	public static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(context.getPackageName(),
				Context.MODE_PRIVATE);
	}

	public static SharedPreferences.Editor getPreferencesEditor(Context context) {
		return getPreferences(context).edit();
	}

	public static void storePreference(Context context, String key, String value) {
		SharedPreferences.Editor editor = getPreferencesEditor(context);
		editor.putString(key, value);
		editor.apply();
	}

	public static void storePreference(Context context, String key,
			boolean value) {
		SharedPreferences.Editor editor = getPreferencesEditor(context);
		editor.putBoolean(key, value);
		editor.apply();
	}

	/**
	 * Returns "" for a null or empty key or a missing entry. SharedPreferences.getString throws
	 * ClassCastException if the key holds a non-string value.
	 */
	public static String getPreference(Context context, String key) {
		if (key == null || key.length() == 0)
			return "";

		String s = "";
		SharedPreferences preferences = getPreferences(context);
		if (preferences.contains(key)) {
			s = preferences.getString(key, "");
		}
		return s;
	}

	public static void storeUserCredentials(Context context,
			UserProfile userProfile) {
		SharedPreferences.Editor editor = getPreferencesEditor(context);
		editor.putLong(PREFS_USER_ID, userProfile.getId());
		editor.putString(PREFS_USER_TOKEN, userProfile.getUserToken());
		editor.apply();
	}

	public static void storeGCMRegistrationId(Context context, String regid) {
		getPreferencesEditor(context).putString(PREFS_GCM_REG_ID, regid)
				.apply();
	}

	public static void clearUserCredentials(Context context) {
		SharedPreferences.Editor editor = getPreferencesEditor(context);
		editor.remove(PREFS_USER_ID);
		editor.remove(PREFS_USER_TOKEN);
		editor.apply();
	}

	public static String constructSigninBodyReq(Context context) {
		SharedPreferences preferences = getPreferences(context);
		// The defaults apply when no credentials are stored: username becomes "-1", and the null
		// token leaves password out of the JSON.
		long userId = preferences.getLong(PREFS_USER_ID, -1);
		String userToken = preferences.getString(PREFS_USER_TOKEN, null);

		// The attribution fields default to "" when they were never stored.
		String referal = preferences.getString("media-source", "");
		String campaign = preferences.getString("campaign", "");
		String agency = preferences.getString("agency", "");
		String device = preferences.getString("device_id", "");
		String subAgency = preferences.getString("subAgency", "");
		try {
			JSONObject node = new JSONObject();
			node.put("username", String.valueOf(userId));
			node.put("password", userToken);
			// Token sign-in sends provider code 5, while the username/password variant sends 0.
			node.put("provider", AccountProvider.TOKEN.getValue());
			node.put("agency", agency);
			node.put("subAgency", subAgency);
			node.put("device", device);
			node.put("campaign", campaign);
			node.put("media-source", referal);
			return node.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// Returns null if building the JSON fails.
			return null;
		}
	}

	public static String constructSigninBodyReq(Context context,
			String username, String password) {
		try {
			JSONObject node = new JSONObject();
			SharedPreferences preferences = getPreferences(context);
			String referal = preferences.getString("media-source", "");
			String campaign = preferences.getString("campaign", "");
			String agency = preferences.getString("agency", "");
			String device = preferences.getString("device_id", "");
			String subAgency = preferences.getString("subAgency", "");
			node.put("username", username);
			node.put("password", password);
			// Uses provider code 0 and takes the credentials from the caller instead of storage.
			node.put("provider", AccountProvider.IXVOLIO.getValue());
			node.put("agency", agency);
			node.put("subAgency", subAgency);
			node.put("device", device);
			node.put("campaign", campaign);
			node.put("media-source", referal);
			return node.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static boolean isSignedIn(Context context) {
		String ut = getStoredUserToken(context);
		// Both a stored token and an id other than -1 are needed, so after clearUserCredentials
		// this returns false.
		return ut != null
				&& getPreferences(context).getLong(PREFS_USER_ID, -1) != -1;
	}

	public static String getStoredUserToken(Context context) {
		return getPreferences(context).getString(PREFS_USER_TOKEN, null);
	}
	
	
	public static void storeScreenWidth(Context context, int w) {
		getPreferencesEditor(context).putInt(PREFS_USER_SCREEN_WIDTH, w).apply();
	}
	
	public static int getStoreScreenWidth(Context context) {
		// Returns -1 when never stored; getServerConfig sends this value as width, and height
		// comes from getStoreScreenHeight in the same way.
		return getPreferences(context).getInt(PREFS_USER_SCREEN_WIDTH, -1);
	}
	
	public static void storeScreenHeight(Context context, int h) {
		getPreferencesEditor(context).putInt(PREFS_USER_SCREEN_HEIGHT, h).apply();
	}
	
	public static int getStoreScreenHeight(Context context) {
		return getPreferences(context).getInt(PREFS_USER_SCREEN_HEIGHT, -1);
	}

}
