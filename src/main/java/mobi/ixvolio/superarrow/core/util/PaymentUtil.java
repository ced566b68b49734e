/*
 * Fetches payment and server settings over HTTP, submits scratch-card and in-app purchase
 * receipts, and turns the JSON replies into model objects. Both getPaymentConfig overloads POST
 * the package name to the settings endpoint and build a PaymentConfig from optional SMS, in-app
 * and card arrays. The public getServerConfig tries the cached server address, then three fallback
 * addresses from resources, then an address read from a server list file. It stops at the first
 * attempt that yields a fully parsed config and caches that address. Each attempt passes its
 * address to ServiceEndpoint.updateUrl before reading GET_SERVER_CONFIG_URL, so the attempts share
 * that static endpoint state.
 */
package mobi.ixvolio.superarrow.core.util;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import mobi.ixvolio.superarrow.R;
import mobi.ixvolio.superarrow.SuperArrowActivity;
import mobi.ixvolio.superarrow.core.listener.OnProcessDoneListener;
import mobi.ixvolio.superarrow.core.model.AdItem;
import mobi.ixvolio.superarrow.core.model.IAPItem;
import mobi.ixvolio.superarrow.core.model.PCD;
import mobi.ixvolio.superarrow.core.model.PSS;
import mobi.ixvolio.superarrow.core.model.PaymentConfig;
import mobi.ixvolio.superarrow.core.model.ServerConfig;
import mobi.ixvolio.superarrow.core.model.ServerInfo;
import mobi.ixvolio.superarrow.core.model.UserProfile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentUtil {
	/**
	 * Keys used in the JSON replies, request bodies and query strings; several are short server
	 * codes used as they stand.
	 */
	private static String CONFIG_KEY = "config";
	private static String APP_TOKEN_KEY = "app_token";
	private static String VERSION_KEY = "version";
	private static String EVENT_URL_KEY = "event_url";
	private static String GAME_URL_KEY = "game_url";
	private static String TRANSFER_RATE_KEY = "transfer_rate";
	private static String FORGET_PASSWORD_POPUP_KEY = "forget_password_popup";
	private static String CHANGE_PHONE_POPUP_KEY = "cpp";
	private static String SUPPORT_PHONE_KEY = "sp0";
	private static String SVH = "svh";
	/**
	 * PSS and PCD share their names with the imported model classes. In expressions such as
	 * optJSONArray(PSS), these String fields are used; in type positions such as List<PSS> and new
	 * PSS(), the classes are used.
	 */
	private static String PSS = "pss";
	private static String PCD = "pcd";

	private static String MESSAGE_KEY = "message";
	private static String IAP_ITEMS_KEY = "iap_items";
	private static String ADS_KEY = "ads";

	private static String IMAGE_URL_KEY = "image_url";
	private static String URL_KEY = "url";

	private static String CARD_SERIES_KEY = "card_series";
	private static String CARD_CODE_KEY = "card_code";
	private static String CARD_TYPE_KEY = "card_type";
	private static String USER_TOKEN_KEY = "user_token";
	private static String CODE_KEY = "code";
	private static String AMOUNT_PAYMENT = "amount";
	/**
	 * CARD_TYPE and INAPP_TYPE are passed in the currency argument of logPurchase so card and
	 * in-app purchases are logged apart.
	 */
	private static String CARD_TYPE = "pad";
	private static String INAPP_TYPE = "pid";

	private static String RECEIPT_DATA_KEY = "receipt_data";
	private static String RECEIPT_TYPE_KEY = "receipt_type";

	/**
	 * Deserializes each object element into a PSS, in array order. Elements that are not JSON
	 * objects are skipped silently because optJSONObject returns null for them.
	 */
	private static List<PSS> getConfigPaymentSMSList(JSONArray smsArr) {
		List<PSS> paymentSMSList = new ArrayList<PSS>();
		for (int i = 0; i < smsArr.length(); i++) {
			JSONObject smsObj = smsArr.optJSONObject(i);
			if (smsObj != null) {
				PSS paymentSMS = new PSS();
				paymentSMS.deserialize(smsObj);
				paymentSMSList.add(paymentSMS);
			}
		}
		return paymentSMSList;
	}

	/**
	 * Same as the SMS helper but for card entries: non-object elements are skipped and input order
	 * is kept.
	 */
	private static List<PCD> getConfigPaymentCardList(JSONArray cardArr) {
		List<PCD> paymentCardList = new ArrayList<PCD>();
		for (int i = 0; i < cardArr.length(); i++) {
			JSONObject cardObj = cardArr.optJSONObject(i);
			if (cardObj != null) {
				PCD paymentCard = new PCD();
				paymentCard.deserialize(cardObj);
				paymentCardList.add(paymentCard);
			}
		}
		return paymentCardList;
	}

	/**
	 * Get the payment configuration from server
	 * 
	 * @param appId
	 * @param user_token
	 * @param packageName
	 * @return the payment configuration, or null on failure
	 */
	public static PaymentConfig getPaymentConfig(String appId, String user_token, String server_id, String character_id, String packageName) {
		PaymentConfig config = null;
		// Values are inserted verbatim by String.format without URL encoding, and a null argument
		// becomes the text "null" in the query.
		String sParams = String.format("/settings?app_token=%s&user_token=%s&server_id=%s&character_id=%s", appId, user_token, server_id, character_id);
		String url = ServiceEndpoint.PAYMENT_BASE_URL + sParams;
		JSONObject node = new JSONObject();
		try {
			// The key is a constant, so this put is not expected to fail, and the exception is
			// ignored. A null packageName just leaves the field out of the body.
			node.put("package_name", packageName);
		} catch (JSONException e) {
		}
		String bodyReq = node.toString();
		String response = NetworkUtil.sendPOSTRequestToServer(url, bodyReq);
		// A null or empty reply leaves config null. A reply that is not JSON, or that has no
		// config object, throws JSONException and also returns null.
		if (response != null && !response.isEmpty()) {
			try {
				JSONObject obj = new JSONObject(response);
				JSONObject configObj = obj.getJSONObject(CONFIG_KEY);
				List<PSS> smsPaymentItems = null;
				List<PCD> cardItems = null;
				List<IAPItem> iapItems = null;
				
				JSONArray smsArr = configObj.optJSONArray(PSS);
				// A missing or empty array leaves its list null rather than empty, so
				// PaymentConfig may receive null for any of the three lists.
				if (smsArr != null && smsArr.length() > 0) {
					smsPaymentItems = getConfigPaymentSMSList(smsArr);
				}
				
				JSONArray iapArr = configObj.optJSONArray(IAP_ITEMS_KEY);
				if (iapArr != null && iapArr.length() > 0) {
					iapItems = new ArrayList<IAPItem>(); 
					for (int i = 0; i < iapArr.length(); i++) {
						IAPItem item = new IAPItem();
						// Unlike the SMS and card helpers, getJSONObject throws on a non-object
						// element, and that discards the whole config.
						JSONObject iapObj = iapArr.getJSONObject(i);
						item.deserialize(iapObj);
						iapItems.add(item);
					}
				}
				
				JSONArray cardArr = configObj.optJSONArray(PCD);
				if (cardArr != null && cardArr.length() > 0) {
					cardItems = getConfigPaymentCardList(cardArr);
				}
				// Example: a reply {"config":{"pss":[{...}]}} gives one PSS and null in-app and
				// card lists.
				config = new PaymentConfig(smsPaymentItems, iapItems, cardItems);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return config;
	}
	
	/**
	 * Get the payment configuration from server
	 * 
	 * @param appId
	 * @param user_token
	 * @param packageName
	 * @return the payment configuration, or null on failure
	 */
	public static PaymentConfig getPaymentConfig(Context context, String appId, String user_token, String server_id, String character_id, String packageName) {
		// getPreference returns "" for keys that were never stored, so the query then carries
		// empty inc, icc and izo values.
		String mcc = PreferenceUtil.getPreference(context, "super_arrow_pref_mcc");
		String mnc = PreferenceUtil.getPreference(context, "super_arrow_pref_mnc");
		String allowedPackage = PreferenceUtil.getPreference(context, "super_arrow_pref_allowed_package");
		
		PaymentConfig config = null;
		// Same request as the first overload, plus inc (mnc), icc (mcc) and izo (allowed package).
		String sParams = String.format("/settings?app_token=%s&user_token=%s&server_id=%s&character_id=%s&inc=%s&icc=%s&izo=%s", appId, user_token, server_id, character_id, mnc, mcc, allowedPackage);
		String url = ServiceEndpoint.PAYMENT_BASE_URL + sParams;
		JSONObject node = new JSONObject();
		try {
			node.put("package_name", packageName);
		} catch (JSONException e) {
		}
		String bodyReq = node.toString();
		String response = NetworkUtil.sendPOSTRequestToServer(url, bodyReq);
		// Parsing matches the first overload: missing arrays stay null, and any JSONException
		// makes the method return null.
		if (response != null && !response.isEmpty()) {
			try {
				JSONObject obj = new JSONObject(response);
				JSONObject configObj = obj.getJSONObject(CONFIG_KEY);
				List<PSS> smsPaymentItems = null;
				List<PCD> cardItems = null;
				List<IAPItem> iapItems = null;
				
				JSONArray smsArr = configObj.optJSONArray(PSS);
				if (smsArr != null && smsArr.length() > 0) {
					smsPaymentItems = getConfigPaymentSMSList(smsArr);
				}
				
				JSONArray iapArr = configObj.optJSONArray(IAP_ITEMS_KEY);
				if (iapArr != null && iapArr.length() > 0) {
					iapItems = new ArrayList<IAPItem>(); 
					for (int i = 0; i < iapArr.length(); i++) {
						IAPItem item = new IAPItem();
						JSONObject iapObj = iapArr.getJSONObject(i);
						item.deserialize(iapObj);
						iapItems.add(item);
					}
				}
				
				JSONArray cardArr = configObj.optJSONArray(PCD);
				if (cardArr != null && cardArr.length() > 0) {
					cardItems = getConfigPaymentCardList(cardArr);
				}
				config = new PaymentConfig(smsPaymentItems, iapItems, cardItems);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return config;
	}	

	/**
	 * An instance method that only delegates to NetworkUtil; every other method here is static.
	 */
	public String getServerInformation(String fileUrl) {
		return NetworkUtil.getServerInformation(fileUrl);
	}
	
	public static ServerConfig getServerConfig(Context context, String appId) {
		// Returns ServiceEndpoint.URL until some address has been cached.
		String serverIp = PreferenceUtil.getServerSettingFromCache(context);
		Log.d("debug", "Server IP:" + serverIp);
		// Every attempt sends version "4".
		ServerConfig serverConfig = getServerConfig(context, serverIp, appId, "4");
		// Each fallback runs only when the previous attempt returned null. That happens for an
		// empty address, an empty reply, or a reply missing a required field.
		if(serverConfig == null) {
			serverIp = context.getString(R.string.super_arrow_server_fallback_1);
			Log.d("debug", "serverIp1 "+ serverIp);
			serverConfig = getServerConfig(context, serverIp, appId, "4");
		}
		
		if(serverConfig == null) {
			serverIp = context.getString(R.string.super_arrow_server_fallback_2);
			Log.d("debug", "serverIp2 "+ serverIp);
			serverConfig = getServerConfig(context, serverIp, appId, "4");
		}
		
		if(serverConfig == null) {
			serverIp = context.getString(R.string.super_arrow_server_fallback_3);
			Log.d("debug", "serverIp3 " + serverIp);
			serverConfig = getServerConfig(context, serverIp, appId, "4");
		}
		
		if(serverConfig == null) {
			// Fall back to the address list file of the settings; the random query defeats caching
			Random rand = new Random();
			// nextInt(100) gives 0 to 99, so for example "?t=42" is appended to the list URL.
			int randKey = rand.nextInt(100);
			// If the list cannot be parsed, getServerInfor returns "". The private getServerConfig
			// then makes no request and returns null.
			serverIp = getServerInfor(context.getString(R.string.super_arrow_server_list_url) + String.format("?t=%d",randKey));
			Log.d("debug", "serverIp4 " + serverIp);
			serverConfig = getServerConfig(context, serverIp, appId, "4");
		}
		
		// Only an address that produced a config is cached, so the next call starts from it. When
		// all attempts fail, the previous cache entry is kept.
		if(serverConfig != null) {
			PreferenceUtil.setServerSettingToCache(context, serverIp);
		}
		return serverConfig;
	}
	
	/**
	 * Returns ServerInfo.toString() as the address, or "" when deserialization gives null.
	 */
	private static String getServerInfor(String url) {
		String content = NetworkUtil.getServerInformation(url);
		ServerInfo info = ServerInfo.deserialize(content);
		return info != null ? info.toString() : "";
	}
	
	/**
	 * Get the server configuration
	 * 
	 * @param context
	 * @param serverIp Server ip
	 * @param appId
	 * @param version
	 * @return ServerConfig, or null on failure
	 */
	private static ServerConfig getServerConfig(final Context context, final String serverIp, final String appId, final String version) {

		ServerConfig serverConfig = null;
		// A null or empty address returns null without any network call.
		if(serverIp != null && !serverIp.equals("")) {
			// This call is made before GET_SERVER_CONFIG_URL is read, so the URL read next can
			// depend on serverIp.
			ServiceEndpoint.updateUrl(serverIp);
			String baseUrl = ServiceEndpoint.GET_SERVER_CONFIG_URL;
			JSONObject node = new JSONObject();
			try {
				// The stored screen size is sent, or -1 for each dimension that was never stored.
				node.put("width", PreferenceUtil.getStoreScreenWidth(context));
				node.put("height", PreferenceUtil.getStoreScreenHeight(context));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Example: appId "abc" gives GET_SERVER_CONFIG_URL + "?app_token=abc&version=4".
			String url = baseUrl + "?" + APP_TOKEN_KEY + "=" +  appId + "&" + VERSION_KEY + "=" + version;
			String response = NetworkUtil.sendPOSTRequestToServer(url, node.toString());
			if (response != null && !response.isEmpty()) {
				// The object is created before parsing so the catch can reset it to null; a
				// partially parsed reply therefore counts as failure.
				serverConfig = new ServerConfig();
				try {
					JSONObject obj = new JSONObject(response);
					JSONObject configObj = obj.getJSONObject(CONFIG_KEY);
					JSONObjectWrapper wrapper = new JSONObjectWrapper(configObj);
					// event_url, game_url, transfer_rate and ads are required, because getString
					// and getJSONArray throw when a key is missing. The popup texts, support phone
					// and svh are read through the wrapper with fallback arguments.
					serverConfig.setEventUrl(configObj.getString(EVENT_URL_KEY));
					serverConfig.setGameUrl(configObj.getString(GAME_URL_KEY));
					serverConfig.setTransferRate(configObj.getString(TRANSFER_RATE_KEY));

					serverConfig.setForgetPassText(wrapper.getString(FORGET_PASSWORD_POPUP_KEY, ""));
					serverConfig.setChangePhoneText(wrapper.getString(CHANGE_PHONE_POPUP_KEY, ""));
					serverConfig.setSupportPhone(wrapper.getString(SUPPORT_PHONE_KEY, ""));
					serverConfig.setShowVirtualHome(wrapper.getBoolean(SVH, false));

					JSONArray adArr = configObj.getJSONArray(ADS_KEY);
					List<AdItem> adItemList = new ArrayList<AdItem>();
					// Each ad needs both image_url and url. One incomplete ad fails the whole
					// config, while an empty ads array gives an empty list.
					for (int i = 0; i < adArr.length(); i++) {
						AdItem item = new AdItem();
						JSONObject adObj = adArr.getJSONObject(i);
						item.setImageUrl(adObj.getString(IMAGE_URL_KEY));
						item.setUrl(adObj.getString(URL_KEY));
						adItemList.add(item);
					}
					serverConfig.setAdItems(adItemList);
				}catch (JSONException e) {
					Log.d("debug", e.getMessage());
					e.printStackTrace();
					serverConfig = null;
				}
			}
		}
		return serverConfig;
	}

	/**
	 * Process a scratch card
	 * 
	 * @param cardSeries
	 * @param cardCode
	 */
	public static void processScratchCard(UserProfile userProfile, String appId, String cardSeries, String cardCode, String cardType, String server_id, String character_id, OnProcessDoneListener<String> listener) {
		// Card series, code and type go in the POST body; the tokens and ids go in the query
		// string.
		JSONObject node = new JSONObject();
		// The logger may be null, and purchase logging is then skipped.
		FacebookLogger logger =  SuperArrowActivity.getFacebookLogger();
		try {
			node.put(CARD_SERIES_KEY, cardSeries);
			node.put(CARD_CODE_KEY, cardCode);
			node.put(CARD_TYPE_KEY, cardType);
			String url = ServiceEndpoint.PROCESS_SCRATCH_CARD_URL + "?app_token=" +  appId + "&"+ USER_TOKEN_KEY  +"=" + userProfile.getUserToken();
			url += String.format("&server_id=%s&character_id=%s", server_id, character_id);
			String response = NetworkUtil.sendPOSTRequestToServer(url, node.toString());
			// Only a null reply reaches the generic message at the end. An empty or non-JSON reply
			// makes new JSONObject throw, and the parser's message is reported instead.
			if(response != null) {
				JSONObject obj = new JSONObject(response);
				int code = obj.getInt(CODE_KEY);
				String message = obj.getString(MESSAGE_KEY);
				// Code 200 means success, and the reply must then also carry amount. Without
				// amount, getInt throws, and the listener gets onFailure instead of onSuccess.
				if(code == 200) {
					int amount = obj.getInt(AMOUNT_PAYMENT);
					if(logger != null) {
						// The numeric user id is sent as text, with CARD_TYPE in the currency
						// slot.
						logger.logPurchase(String.valueOf(userProfile.getId()), amount, CARD_TYPE);
					}
					listener.onSuccess(message);
				} else {
					listener.onFailure(message);
				}
				// Returning here keeps the fallback failure below from firing a second callback.
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			listener.onFailure(e.getMessage());
			return;
		}
		// Reached only when sendPOSTRequestToServer returned null.
		listener.onFailure("Có lỗi xảy ra.");
	}
	
	/**
	 * @param receiptData
	 */
	public static void processInAppPurchase(UserProfile userProfile, String appId, String receiptData, String server_id, String character_id, OnProcessDoneListener<String> listener) {
		// Follows the same flow as processScratchCard. The body carries the receipt, and logging
		// uses INAPP_TYPE.
		JSONObject node = new JSONObject();
		FacebookLogger logger =  SuperArrowActivity.getFacebookLogger();
		try {
			node.put(RECEIPT_DATA_KEY, receiptData);
			// The receipt type is always sent as 1.
			node.put(RECEIPT_TYPE_KEY, 1);
			String url = ServiceEndpoint.PROCESS_IN_APP_PURCHASE + "?app_token=" +  appId + "&user_token=" + userProfile.getUserToken();
			url += String.format("&server_id=%s&character_id=%s", server_id, character_id);
			String response = NetworkUtil.sendPOSTRequestToServer(url, node.toString());
			if(response != null) {
				JSONObject obj = new JSONObject(response);
				int code = obj.getInt(CODE_KEY);
				String message = obj.getString(MESSAGE_KEY);
				if(code == 200) {
					int amount = obj.getInt(AMOUNT_PAYMENT);
					if(logger != null) {
						logger.logPurchase(String.valueOf(userProfile.getId()), amount, INAPP_TYPE);
					}
					listener.onSuccess(message);
				} else {
					listener.onFailure(message);
				}
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			listener.onFailure(e.getMessage());
			return;
		}
		listener.onFailure("Có lỗi xảy ra.");
	}
		

}
