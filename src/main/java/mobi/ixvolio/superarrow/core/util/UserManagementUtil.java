/*
 * Client-side account operations against a remote user service: sign-up, sign-in, social link and
 * unlink, password, profile, email, phone and username changes. Each public method builds a JSON
 * body or query string, sends it with NetworkUtil to a ServiceEndpoint URL that carries app_token
 * and usually user_token, then reads the response's "code" and "message" fields, treats code 200
 * as success and reports through an OnProcessDoneListener. The response is used as soon as the
 * send call returns, so every listener call happens on the caller's thread before the method
 * returns. Sign-up and sign-in turn the returned user into a UserProfile and store it through
 * PreferenceUtil, while connect and disconnect read the user token from preferences rather than
 * from a profile object.
 */
package mobi.ixvolio.superarrow.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import mobi.ixvolio.superarrow.SuperArrowActivity;
import mobi.ixvolio.superarrow.core.listener.OnProcessDoneListener;
import mobi.ixvolio.superarrow.core.model.UserProfile;
import mobi.ixvolio.superarrow.core.model.UserSigninInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserManagementUtil {

	/**
	 * Fallback failure text passed to listeners when no response string comes back or no request
	 * body could be built; JSON parse errors pass the exception's own message instead.
	 */
	private static final String GENERAL_MESSAGE = "Có lỗi xảy ra.";

	/**
	 * Percent-encodes a single query value as UTF-8 so that characters such as '+' or spaces
	 * survive in the URL; for example "+84 90" becomes "%2B84+90". A null input returns null, and
	 * if the encoding call throws, the raw value is returned unchanged. Only verifyPhone routes
	 * its values through this helper; the other URLs append app_token and user_token as given.
	 */
	private static String encodeQueryValue(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * Builds the JSON body shared by sign-up, social connect and social disconnect: the signin
	 * info's own JSON plus five attribution values read from preferences. A preference that was
	 * never stored is sent as an empty string, so a device with no campaign sends "campaign":"".
	 * Returns null when signinInfo is null or when adding a field throws, and callers treat null
	 * as failure.
	 */
	private static String getConstructSignUpBodyReq(Context context, UserSigninInfo signinInfo) {
		String signUpBody = null;
		if (signinInfo != null) {
			// Fields added below are put into this object after toJSONObject builds it, so a key
			// of the same name from the signin info is overwritten by the preference value.
			JSONObject jsonObjBody = signinInfo.toJSONObject(context);
			SharedPreferences prefers = PreferenceUtil.getPreferences(context);
			String channel = prefers.getString("media-source", "");
			String campaign = prefers.getString("campaign", "");
			String agency = prefers.getString("agency", "");
			// The preference key "device_id" is sent under the JSON key "device"; the other four
			// keys keep the same name in the body.
			String deviceId = prefers.getString("device_id", "");
			String subAgencyModel = prefers.getString("subAgency", "");
			
			try {
				jsonObjBody.put("agency", agency);
				jsonObjBody.put("subAgency", subAgencyModel);
				jsonObjBody.put("device", deviceId);
				jsonObjBody.put("campaign", campaign);
				jsonObjBody.put("media-source", channel);
				// The body becomes a string only after all five puts succeed; if any put throws,
				// signUpBody stays null.
				signUpBody = jsonObjBody.toString();
			} catch (Exception e) {
			}
		}
		return signUpBody;
	}

	/**
	 * User signup using username, password
	 * 
	 * @param context
	 *            Application Context
	 * @param appToken
	 *            IxvoLio Game Id
	 * @param signinInfo
	 *            Signup information (username, password, ...)
	 * @param loginListener
	 *            Signup callback
	 * @return User Profile object if signup successfully
	 */
	public static UserProfile processSignup(Context context, String appToken,
			UserSigninInfo signinInfo,
			OnProcessDoneListener loginListener) {
		// The body is built before the provider is read; the provider only picks which analytics
		// event is logged and does not change the request.
		String signUpBody = getConstructSignUpBodyReq(context, signinInfo);
		FacebookLogger fbLogger = SuperArrowActivity.getFacebookLogger();
		AccountProvider provider = signinInfo.getProvider();
		if (signUpBody != null) {
			// auto_signin is always sent as 0 here; the sign-up URL differs from the sign-in URL
			// only by this extra parameter.
			String serviceUrl = ServiceEndpoint.SIGN_UP_URL + "?app_token="
					+ appToken + "&auto_signin=0";
			String responseStr = NetworkUtil.sendPOSTRequestToServer(
					serviceUrl, signUpBody);
			// A null response string is handled in the else branch below, which reports
			// GENERAL_MESSAGE and logs the failure event.
			if (responseStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(responseStr);
					int code = jsonObj.getInt("code");
					if (code == 200) {
						// On code 200 the profile is parsed from the "users" array, stored in
						// preferences, logged, and only then handed to the listener, so the
						// listener sees credentials that are already saved.
						UserProfile userProfile = convertJSONResponseToProfile(responseStr);
						PreferenceUtil.storeUserCredentials(context,
								userProfile);
						if (fbLogger != null) {
							// FACEBOOK and GOOGLE_PLUS count as social logins; IXVOLIO and any
							// other provider value fall to the default and count as plain
							// sign-ups. The same split repeats in every failure branch below.
							switch (provider) {
							case FACEBOOK:
							case GOOGLE_PLUS:
								fbLogger.logEvent(FacebookLogger.SOCIAL_LOGIN_SUCCESSFULLY);
								break;
							case IXVOLIO:
							default:
								fbLogger.logEvent(FacebookLogger.SIGNUP_SUCCESSFULLY);
								break;
							}
						}
						loginListener.onSuccess(userProfile);
						return userProfile;
					} else {
						// The "message" field is read only when the code is not 200, so a
						// successful response does not need to carry one.
						String message = jsonObj.getString("message");
						if (fbLogger != null) {
							switch (provider) {
							case FACEBOOK:
							case GOOGLE_PLUS:
								fbLogger.logEvent(FacebookLogger.SOCIAL_LOGIN_FAILURE);
								break;
							case IXVOLIO:
							default:
								fbLogger.logEvent(FacebookLogger.SIGNUP_FAILURE);
								break;
							}
						}
						loginListener.onFailure(message);
						return null;
					}
				} catch (JSONException e) {
					if (fbLogger != null) {
						switch (provider) {
						case FACEBOOK:
						case GOOGLE_PLUS:
							fbLogger.logEvent(FacebookLogger.SOCIAL_LOGIN_FAILURE);
							break;
						case IXVOLIO:
						default:
							fbLogger.logEvent(FacebookLogger.SIGNUP_FAILURE);
							break;
						}
					}
					loginListener.onFailure(e.getMessage());
				}
			} else {
				if (fbLogger != null) {
					switch (provider) {
					case FACEBOOK:
					case GOOGLE_PLUS:
						fbLogger.logEvent(FacebookLogger.SOCIAL_LOGIN_FAILURE);
						break;
					case IXVOLIO:
					default:
						fbLogger.logEvent(FacebookLogger.SIGNUP_FAILURE);
						break;
					}
				}
				loginListener.onFailure(GENERAL_MESSAGE);
			}
		} else {
			if (fbLogger != null) {
				switch (provider) {
				case FACEBOOK:
				case GOOGLE_PLUS:
					fbLogger.logEvent(FacebookLogger.SOCIAL_LOGIN_FAILURE);
					break;
				case IXVOLIO:
				default:
					fbLogger.logEvent(FacebookLogger.SIGNUP_FAILURE);
					break;
				}
			}
			loginListener.onFailure(GENERAL_MESSAGE);
		}
		return null;
	}

	/**
	 * User signin using the locally stored sign-in session.
	 * 
	 * @param context
	 *            Original Application Context
	 * @param appToken
	 *            IxvoLio game ID
	 * @param loginListener
	 *            Sign-In callback
	 * @return UserProfile credential object if login is successful, null if
	 *         failed
	 */
	public static UserProfile processSignin(Context context, String appToken,
			OnProcessDoneListener loginListener) {
		// The body comes from the sign-in session stored in preferences, so this overload depends
		// on an earlier successful sign-up or sign-in having stored credentials.
		String signinBody = PreferenceUtil.constructSigninBodyReq(context);
		FacebookLogger fbLogger = SuperArrowActivity.getFacebookLogger();
		// When no stored body is produced, the method returns null without sending a request, and
		// neither listener method runs.
		if (signinBody != null) {
			String serviceUrl = ServiceEndpoint.SIGN_IN_URL + "?app_token="
					+ appToken;
			String responseStr = NetworkUtil.sendPOSTRequestToServer(
					serviceUrl, signinBody);
			if (responseStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(responseStr);
					int code = jsonObj.getInt("code");
					// "message" is read before the code is checked, so even a 200 response without
					// a "message" field throws here and is reported as a failure.
					String message = jsonObj.getString("message");
					if (code == 200) {
						UserProfile userProfile = convertJSONResponseToProfile(responseStr);
						PreferenceUtil.storeUserCredentials(context,
								userProfile);
						if (fbLogger != null) {
							// Session-based sign-in logs the AUTO_LOGIN events, which keeps it
							// apart from the explicit LOGIN events of the username and password
							// overload.
							fbLogger.logEvent(FacebookLogger.AUTO_LOGIN_SUCCESSFULLY);
						}
						loginListener.onSuccess(userProfile);
						return userProfile;
					} else {
						if (fbLogger != null) {
							fbLogger.logEvent(FacebookLogger.AUTO_LOGIN_FAILURE);
						}
						loginListener.onFailure(message);
						return null;
					}
				} catch (JSONException e) {
					if (fbLogger != null) {
						fbLogger.logEvent(FacebookLogger.AUTO_LOGIN_FAILURE);
					}
					loginListener.onFailure(e.getMessage());
				}
			} else {
				if (fbLogger != null) {
					fbLogger.logEvent(FacebookLogger.AUTO_LOGIN_FAILURE);
				}
				loginListener.onFailure(GENERAL_MESSAGE);
			}
		}
		return null;
	}

	/**
	 * Signs in with explicit credentials. The flow matches the stored-session overload: build the
	 * body, post it, and on code 200 parse, store and return the profile; any other outcome
	 * returns null. Differences: the body is built from username and password, the LOGIN events
	 * are logged, and on success the listener runs before the event is logged. As with the other
	 * overload, a null body returns null without calling the listener.
	 */
	public static UserProfile processSignin(Context context, String appToken,
			String username, String password,
			OnProcessDoneListener loginListener) {
		String signinBody = PreferenceUtil.constructSigninBodyReq(context,
				username, password);
		FacebookLogger fbLogger = SuperArrowActivity.getFacebookLogger();
		if (signinBody != null) {
			String serviceUrl = ServiceEndpoint.SIGN_IN_URL + "?app_token="
					+ appToken;
			String responseStr = NetworkUtil.sendPOSTRequestToServer(
					serviceUrl, signinBody);
			if (responseStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(responseStr);
					int code = jsonObj.getInt("code");
					// As in the stored-session sign-in, a missing "message" field turns a 200
					// response into a JSONException failure.
					String message = jsonObj.getString("message");
					if (code == 200) {
						UserProfile userProfile = convertJSONResponseToProfile(responseStr);
						PreferenceUtil.storeUserCredentials(context,
								userProfile);
						loginListener.onSuccess(userProfile);
						if (fbLogger != null) {
							fbLogger.logEvent(FacebookLogger.LOGIN_SUCCESSFULLY);
						}
						return userProfile;
					} else {
						if (fbLogger != null) {
							fbLogger.logEvent(FacebookLogger.LOGIN_FAILURE);
						}
						loginListener.onFailure(message);
						return null;
					}
				} catch (JSONException e) {
					if (fbLogger != null) {
						fbLogger.logEvent(FacebookLogger.LOGIN_FAILURE);
					}
					loginListener.onFailure(e.getMessage());
				}
			} else {
				if (fbLogger != null) {
					fbLogger.logEvent(FacebookLogger.LOGIN_FAILURE);
				}
				loginListener.onFailure(GENERAL_MESSAGE);
			}
		}
		return null;
	}

	/**
	 * Connect a existed account with a social account
	 * 
	 * @param context
	 *            Application Context
	 *            
	 * @param appToken IxvoLio game id
	 * 
	 * @param signinInfo
	 *            Social connect information (Social Name, Social ID, etc)
	 * @param connectListener
	 *            Social Connection callback
	 * 
	 *            In case of successfully connected social account, callback
	 *            will return a success message If connection failed, the
	 *            callback will return an error message
	 */
	public static void connectSocialAccount(
			Context context,
			String appToken,
			UserSigninInfo signinInfo,
			OnProcessDoneListener<String> connectListener) {

		// The connect body reuses the sign-up body, so it carries the social signin info together
		// with the attribution fields from preferences.
		String bodyReq = getConstructSignUpBodyReq(context, signinInfo);
		// The user token comes from preferences rather than from a profile object; it is appended
		// to the URL as is, so a null stored token is sent as the text "null".
		String currentToken = PreferenceUtil.getStoredUserToken(context);
		if (bodyReq != null) {
			String serviceUrl = ServiceEndpoint.CONNECT_SOCIAL_URL
					+ "?app_token=" + appToken + "&user_token=" + currentToken;
			String responseStr = NetworkUtil.sendPOSTRequestToServer(
					serviceUrl, bodyReq);
			if (responseStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(responseStr);
					int code = jsonObj.getInt("code");
					String message = jsonObj.getString("message");
					// Only the server's message goes to the listener; the stored profile is not
					// updated here, so callers that need the new link list must fetch the profile
					// again.
					if (code == 200) {
						connectListener.onSuccess(message);

					} else {
						connectListener.onFailure(message);
					}
				} catch (JSONException e) {
					connectListener.onFailure(e.getMessage());
				}
			} else {
				connectListener.onFailure(GENERAL_MESSAGE);
			}
		} else {
			connectListener.onFailure(GENERAL_MESSAGE);
		}
	}

	/**
	 * User change current password of an account.
	 * 
	 * @param context
	 *            Application Context
	 * 
	 * @param appToken
	 *            IxvoLio game id
	 * 
	 * @param userProfile
	 *            User profile object
	 * 
	 * @param currentPassword
	 *            Current password
	 * 
	 * @param newPassword
	 *            New password
	 * 
	 * @param listener
	 *            Change password callback
	 * 
	 * @return Always false; the result is delivered through the listener
	 */
	public static boolean changePassword(Context context, String appToken,
			UserProfile userProfile, String currentPassword,
			String newPassword, OnProcessDoneListener<String> listener) {

		String currentToken = userProfile.getUserToken();
		JSONObject jsonObj = new JSONObject();
		try {
			// The old password is passed through Util.MD5 before sending, while the new password
			// is put into the body as given; the server receives the two in these different forms.
			jsonObj.put("old_password", Util.MD5(currentPassword));
			jsonObj.put("new_password", newPassword);
			String serviceUrl = ServiceEndpoint.UPDATE_PASSWORD_URL
					+ "?app_token=" + appToken + "&user_token=" + currentToken;

			String responseString = NetworkUtil.sendPOSTRequestToServer(
					serviceUrl, jsonObj.toString());
			if (responseString != null) {
				JSONObject responseObj = new JSONObject(responseString);
				int responseCode = responseObj.getInt("code");
				String responseMessage = responseObj.getString("message");
				if (responseCode == 200) {
					listener.onSuccess(responseMessage);
				} else {
					listener.onFailure(responseMessage);
				}
			} else {
				listener.onFailure(GENERAL_MESSAGE);
			}
		} catch (JSONException e) {
			listener.onFailure(e.getMessage());
		}
		// The boolean result carries no outcome; the listener receives the result before this line
		// is reached.
		return false;
	}

	/**
	 * Sets an initial password for an account, using the user token from the given profile. Posts
	 * {"password": newPass} and passes the server message to onSuccess on code 200, or to
	 * onFailure otherwise. A null response or JSON error also reports through onFailure, and the
	 * return value is always false.
	 */
	public static boolean initPassword(Context context, String appToken,
			UserProfile userProfile, String newPass,
			OnProcessDoneListener<String> listener) {
		String currentToken = userProfile.getUserToken();
		JSONObject jsonObj = new JSONObject();
		try {
			// Unlike changePassword, the password here is sent without hashing.
			jsonObj.put("password", newPass);
			String serviceUrl = ServiceEndpoint.INIT_PASSWORD_URL
					+ "?app_token=" + appToken + "&user_token=" + currentToken;

			String responseString = NetworkUtil.sendPOSTRequestToServer(
					serviceUrl, jsonObj.toString());
			if (responseString != null) {
				JSONObject responseObj = new JSONObject(responseString);
				int responseCode = responseObj.getInt("code");
				String responseMessage = responseObj.getString("message");
				if (responseCode == 200) {
					listener.onSuccess(responseMessage);
				} else {
					listener.onFailure(responseMessage);
				}
			} else {
				listener.onFailure(GENERAL_MESSAGE);
			}
		} catch (JSONException e) {
			listener.onFailure(e.getMessage());
		}
		return false;
	}

	/**
	 * Request a password reset for a IxvoLio account.
	 * 
	 * @param context
	 *            Application Context
	 * 
	 * @param appToken
	 *            IxvoLio game id
	 * @param username
	 *            username of the account to reset the password for
	 * 
	 * @param listener
	 *            Forget password callback
	 * 
	 * @return Always false; the result is delivered through the listener
	 */
	public static boolean forgetPass(Context context, String appToken,
			String username, OnProcessDoneListener<String> listener) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("username", username);
			// The provider is fixed to IXVOLIO, so reset requests always target a native account
			// by username and never a social login.
			jsonObj.put("provider", AccountProvider.IXVOLIO.getValue());
			String serviceUrl = ServiceEndpoint.FORGET_PASSWORD_URL
					+ "?app_token=" + appToken;

			String responseString = NetworkUtil.sendPOSTRequestToServer(
					serviceUrl, jsonObj.toString());

			if (responseString != null) {
				JSONObject responseObj = new JSONObject(responseString);
				int responseCode = responseObj.getInt("code");
				String responseMessage = responseObj.getString("message");
				if (responseCode == 200) {
					listener.onSuccess(responseMessage);

				} else {
					listener.onFailure(responseMessage);
				}
			} else {
				listener.onFailure(GENERAL_MESSAGE);
			}
		} catch (JSONException e) {
			listener.onFailure(e.getMessage());
		}
		return false;
	}
	
	/**
	 * Checks a password against the account owning the profile's user token. The password goes in
	 * the POST body unhashed. The server message goes to onSuccess on code 200 and to onFailure
	 * for other codes; a null response or a JSON error also goes to onFailure. The return value is
	 * always false.
	 */
	public static boolean verifyPass(Context context, String appToken,
			UserProfile userProfile, String password,
			OnProcessDoneListener<String> listener) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("password", password);
			String serviceUrl = ServiceEndpoint.VERIFY_PASSWORD_URL + "?app_token="
					+ appToken + "&user_token=" + userProfile.getUserToken();
			String responseString = NetworkUtil.sendPOSTRequestToServer(serviceUrl, jsonObj.toString());

			if (responseString != null) {
				JSONObject responseObj = new JSONObject(responseString);
				int responseCode = responseObj.getInt("code");
				String responseMessage = responseObj.getString("message");
				if (responseCode == 200) {
					listener.onSuccess(responseMessage);
				} else {
					listener.onFailure(responseMessage);
				}
			} else {
				listener.onFailure(GENERAL_MESSAGE);
			}
		} catch (JSONException e) {
			listener.onFailure(e.getMessage());
		}
		return false;
	}

	/**
	 * User updateProfile update his profile information
	 * 
	 * @param context
	 *            Application Context
	 * 
	 * @param appToken
	 *            IxvoLio game id
	 * 
	 * @param userProfile
	 *            User profile object
	 * @param realName
	 *            User's real name
	 * @param genderId
	 *            Gender id (Male or Female)
	 * @param bday
	 *            Birthday
	 * @param idCard
	 *            Personal identity number
	 * @param emailAddress
	 *            Email Address
	 * @param mobileNumber
	 *            Mobile phone number
	 * 
	 * @param listener
	 *            Update profile callback; on success it receives the
	 *            refreshed profile
	 */

	public static void updateProfile(Context context,
			String appToken,
			UserProfile userProfile, 
			String realName, 
			AccountGender genderId, 
			String bday,
			String idCard, 
			String emailAddress,
			String mobileNumber,
			OnProcessDoneListener<UserProfile> listener) {
		// Only non-null arguments become JSON fields, so passing null leaves that field untouched
		// on the server; for example, passing only an email sends {"email": ...}.
		JSONObject jsonObj = new JSONObject();
		try {
			if (realName != null)
				jsonObj.put("name", realName);
			if (bday != null)
				jsonObj.put("birthday", bday);
			if (idCard != null)
				jsonObj.put("personal_identity", idCard);
			if (genderId != null)
				jsonObj.put("gender", genderId.getValue());

			if(emailAddress != null)
				jsonObj.put("email", emailAddress);
			if(mobileNumber != null)
				jsonObj.put("phone", mobileNumber);
			
			String serviceUrl = ServiceEndpoint.UPDATE_PROFILE_URL
					+ "?app_token=" + appToken + "&user_token="
					+ userProfile.getUserToken();
			String responseString = NetworkUtil.sendPOSTRequestToServer(
					serviceUrl, jsonObj.toString());
			if (responseString != null) {
				JSONObject responseObj = new JSONObject(responseString);
				int responseCode = responseObj.getInt("code");
				String responseMessage = responseObj.getString("message");
				if (responseCode == 200) {
					// On success the listener does not get the update message; this chains into
					// getUserFullProfile with the same listener, so it receives either the freshly
					// fetched profile or that request's failure message. This costs a second
					// network round trip.
					getUserFullProfile(context, appToken, userProfile, listener);
				} else {
					listener.onFailure(responseMessage);
				}
			} else {
				listener.onFailure(GENERAL_MESSAGE);
			}
		} catch (JSONException e) {
			listener.onFailure(e.getMessage());
		}
	}

	/**
	 * User update his email information
	 * 
	 * @param context
	 *            Application Context
	 * 
	 * @param appToken
	 *            IxvoLio game id
	 * 
	 * @param userProfile
	 *            User profile object
	 * @param emailAddress
	 *            Email Address
	 * @param listener
	 *            Update email callback; on success it receives the updated
	 *            profile
	 */
	public static void updateEmail(Context context,
			String appToken,
			UserProfile userProfile,
			String emailAddress,
			OnProcessDoneListener listener) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("email", emailAddress);
			String serviceUrl = ServiceEndpoint.UPDATE_EMAIL_URL + "?app_token="
					+ appToken + "&user_token=" + userProfile.getUserToken();

			String responseString = NetworkUtil.sendPOSTRequestToServer(
					serviceUrl, jsonObj.toString());
			if(responseString != null){
				JSONObject responseObj = new JSONObject(responseString);
				int responseCode = responseObj.getInt("code");
				String responseMessage = responseObj.getString("message");
				if(responseCode == 200){
					// The local profile is changed only after the server accepts the update, and
					// the same object is passed to onSuccess rather than a copy.
					userProfile.setEmail(emailAddress);
					listener.onSuccess(userProfile);
				}else{
					listener.onFailure(responseMessage);
				}
			}else{
				listener.onFailure(GENERAL_MESSAGE);
			}
		} catch (JSONException e) {
			listener.onFailure(e.getMessage());
		}

	}

	/**
	 * User update his phone number information
	 * 
	 * @param context
	 *            Application Context
	 * 
	 * @param appToken
	 *            IxvoLio game id
	 * 
	 * @param userProfile
	 *            User profile object
	 * @param phone
	 *            Phone number
	 * @param listener
	 *            Update phone callback
	 */
	public static void updatePhone(Context context,
			String appToken,
			UserProfile userProfile,
			String phone,
			OnProcessDoneListener<String> listener) {
		JSONObject jsonObj = new JSONObject();
		try {
			// The phone number is only submitted here and the local profile is left unchanged; the
			// profile's number is set in verifyPhone after the code check succeeds.
			jsonObj.put("phone", phone);
			String serviceUrl = ServiceEndpoint.UPDATE_PHONE_URL + "?app_token="
					+ appToken + "&user_token=" + userProfile.getUserToken();

			String responseString = NetworkUtil.sendPOSTRequestToServer(
					serviceUrl, jsonObj.toString());
			if(responseString != null){
				JSONObject responseObj = new JSONObject(responseString);
				int responseCode = responseObj.getInt("code");
				String responseMessage = responseObj.getString("message");
				if(responseCode == 200){
					listener.onSuccess(responseMessage);
				}else{
					listener.onFailure(responseMessage);
				}
			}else{
				listener.onFailure(GENERAL_MESSAGE);
			}
		} catch (JSONException e) {
			listener.onFailure(e.getMessage());
		}

	}

	/**
	 * User update his username information
	 * 
	 * @param context
	 *            Application Context
	 * 
	 * @param appToken
	 *            IxvoLio game id
	 * 
	 * @param userProfile
	 *            User profile object
	 * @param username
	 *            username which user want to change
	 * @param listener
	 *            Update username callback
	 */
	public static void updateUsername(Context context,
			String appToken,
			UserProfile userProfile,
			String username,
			OnProcessDoneListener<String> listener) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("username", username);
			String serviceUrl = ServiceEndpoint.UPDATE_USERNAME_URL
					+ "?app_token=" + appToken + "&user_token="
					+ userProfile.getUserToken();
			String responseString = NetworkUtil.sendPOSTRequestToServer(
					serviceUrl, jsonObj.toString());
			if(responseString != null){
				JSONObject responseObj = new JSONObject(responseString);
				int responseCode = responseObj.getInt("code");
				String responseMessage = responseObj.getString("message");
				if(responseCode == 200){
					// The new username is written into the caller's profile before the listener
					// runs, so a listener that reads the profile already sees it.
					userProfile.setUsername(username);
					listener.onSuccess(responseMessage);
				}else{
					listener.onFailure(responseMessage);
				}
			}else{
				listener.onFailure(GENERAL_MESSAGE);
			}
		} catch (JSONException e) {
			listener.onFailure(e.getMessage());
		}
	}

	/**
	 * Asks the server to resend the phone verification code for the account behind the profile's
	 * token. Uses a GET with no body. The server message goes to onSuccess on code 200, and to
	 * onFailure otherwise, including for a null response or a JSON error.
	 */
	public static void retrySendPhoneVerifyCode(Context context, String appToken,
			UserProfile userProfile, OnProcessDoneListener<String> listener) {
		try {
			String serviceUrl = ServiceEndpoint.RETRY_SEND_VERIFY_CODE_URL
					+ "?app_token=" + appToken + "&user_token="
					+ userProfile.getUserToken();
			String responseString = NetworkUtil.sendGETRequestToServer(serviceUrl);

			if (responseString != null) {
				JSONObject responseObj = new JSONObject(responseString);
				int responseCode = responseObj.getInt("code");
				String responseMessage = responseObj.getString("message");
				if (responseCode == 200) {
					listener.onSuccess(responseMessage);
				} else {
					listener.onFailure(responseMessage);
				}

			} else {
				listener.onFailure(GENERAL_MESSAGE);
			}

		} catch (JSONException e) {
			listener.onFailure(e.getMessage());
		}
	}

	/**
	 * User verifyPhone phone number SMS
	 * 
	 * @param context
	 *            Application Context
	 *            
	 * @param appToken
	 *            IxvoLio game id
	 *            
	 * @param userProfile
	 *            User profile object
	 *            
	 * @param phone
	 *            Phone number to verify
	 *            
	 * @param verifyCode
	 *            Sms received authentication code
	 *            
	 * @param listener
	 *            Verification result callback
	 *            
	 * @return Always false; the result is delivered through the listener
	 */
	public static boolean verifyPhone(Context context, String appToken,
			UserProfile userProfile, String phone, String verifyCode,
			OnProcessDoneListener<String> listener) {
		try {
			// Phone and code travel as query parameters on a GET request and are percent-encoded
			// first, unlike the tokens in the same URL.
			String serviceUrl = ServiceEndpoint.VERIFY_PHONE_URL + "?app_token="
					+ appToken + "&user_token=" + userProfile.getUserToken()
					+ "&phone=" + encodeQueryValue(phone) + "&code=" + encodeQueryValue(verifyCode);
			String responseString = NetworkUtil.sendGETRequestToServer(serviceUrl);

			if (responseString != null) {
				JSONObject responseObj = new JSONObject(responseString);
				int responseCode = responseObj.getInt("code");
				String responseMessage = responseObj.getString("message");
				if (responseCode == 200) {
					// The verified number is stored on the local profile only when the server
					// returns 200; a rejected code leaves the profile as it was.
					userProfile.setTelNumber(phone);
					listener.onSuccess(responseMessage);
				} else {

					listener.onFailure(responseMessage);
				}

			} else {
				listener.onFailure(GENERAL_MESSAGE);
			}

		} catch (JSONException e) {
			listener.onFailure(e.getMessage());
		}
		return false;
	}

	/**
	 * 
	 * @param context Application Context
	 * 
	 * @param appToken IxvoLio game id
	 * 
	 * @param userInfo User profile object
	 * 
	 * @param listener Get profile callback
	 * 
	 */
	public static void getUserFullProfile(Context context, String appToken,
			UserProfile userInfo, OnProcessDoneListener listener) {
		String currentToken = userInfo.getUserToken();
		// A profile with no token fails at once with GENERAL_MESSAGE and no request is sent.
		if (currentToken == null) {
			listener.onFailure(GENERAL_MESSAGE);
			return;
		} else {
			try {
				String serviceUrl = ServiceEndpoint.GET_USER_PROFILE_URL
						+ "?app_token=" + appToken + "&user_token="
						+ currentToken;
				String responseString = NetworkUtil
						.sendGETRequestToServer(serviceUrl);
				if(responseString != null){
					JSONObject responseObj = new JSONObject(responseString);
					int responseCode = responseObj.getInt("code");
					String responseMessage = responseObj.getString("message");
					if(responseCode==200){
						// The catch below takes any Exception rather than only JSONException, so a
						// missing "user" object or a non-integer entry in "connect" also ends in
						// onFailure with that exception's message.
						JSONObject userObj = responseObj.optJSONObject("user");
						// Each field is copied only when the key is present, so fields missing
						// from the response keep their earlier values on the profile. The profile
						// is updated in place rather than replaced, so every holder of this object
						// sees the change.
						if (userObj.has("username")) {
							userInfo.setUsername(userObj.getString("username"));
						}

						if (userObj.has("name")) {
							userInfo.setName(userObj.getString("name"));
						}

						if (userObj.has("gender")) {
							userInfo.setGender(userObj.getInt("gender"));
						}

						if (userObj.has("email")) {
							userInfo.setEmail(userObj.getString("email"));
						}

						if (userObj.has("birthday")) {
							userInfo.setBirthday(userObj.getString("birthday"));
						}

						if (userObj.has("personal_identity")) {
							userInfo.setPersonalIdentity(userObj
									.getString("personal_identity"));
						}
						if (userObj.has("phone")) {
							userInfo.setTelNumber(userObj.getString("phone"));
						}

						if (userObj.has("can_update_username")) {
							userInfo.setCanUpdateUsername(userObj
									.getBoolean("can_update_username"));
						}

						if (userObj.has("require_init_password")) {
							userInfo.setRequireInitPassword(userObj
									.getBoolean("require_init_password"));
						}

						if (userObj.has("connect")) {
							JSONArray connectedAccArray = userObj
									.getJSONArray("connect");
							// Each entry of "connect" is cast to Integer, so the list expects
							// plain integer ids; a response such as [1, 2] gives a list of 1 and
							// 2, which replaces any previous list.
							List<Integer> connectedAccounts = new ArrayList<Integer>();
							for (int i = 0; i < connectedAccArray.length(); i++) {
								connectedAccounts.add((Integer) connectedAccArray
										.get(i));
							}
							userInfo.setSocialConnected(connectedAccounts);
						}

						// onSuccess gets the same profile object that was passed in, now updated.
						listener.onSuccess(userInfo);
					}else{
						listener.onFailure(responseMessage);
					}
				}else{
					listener.onFailure(GENERAL_MESSAGE);
				}

			} catch (Exception e) {
				listener.onFailure(e.getMessage());
			}
		}
	}

	/**
	 * Parsing JSON response from the server into the Java Bean
	 * 
	 * @param responseStr
	 *            Server response string
	 * @return Parsed profile, or null if the user entry has no id
	 * @throws JSONException
	 */
	private static UserProfile convertJSONResponseToProfile(String responseStr)
			throws JSONException {
		// Only the first element of "users" is read; an empty or missing array makes the JSON
		// calls throw, and that JSONException goes up to the sign-up or sign-in caller.
		JSONObject jsonObj = new JSONObject(responseStr);
		JSONArray userArray = jsonObj.getJSONArray("users");

		JSONObject userObj = userArray.getJSONObject(0);
		UserProfile userProfile = new UserProfile();
		// An entry with no "id" yields null rather than a partly filled profile; every other field
		// is optional and is set only when its key is present.
		if (userObj.has("id")) {
			userProfile.setId(userObj.getLong("id"));

			if (userObj.has("username")) {
				userProfile.setUsername(userObj.getString("username"));
			}
			if (userObj.has("avatar_url")) {
				userProfile.setAvatarUrl(userObj.getString("avatar_url"));
			}
			if (userObj.has("code")) {
				userProfile.setCode(userObj.getString("code"));
			}

			if (userObj.has("birthday")) {
				userProfile.setBirthday(userObj.getString("birthday"));
			}

			if (userObj.has("name")) {
				userProfile.setName(userObj.getString("name"));
			}

			if (userObj.has("email")) {
				userProfile.setEmail(userObj.getString("email"));
			}

			if (userObj.has("phone")) {
				userProfile.setTelNumber(userObj.getString("phone"));
			}

			// The user token stored here is the value that later requests read through
			// getUserToken or from preferences, so a response without it leaves the profile with
			// no token for those calls.
			if (userObj.has("user_token")) {
				userProfile.setUserToken(userObj.getString("user_token"));
			}

			if (userObj.has("allow_update_login")) {
				userProfile.setAllowUpdateLoginAccount(userObj
						.getBoolean("allow_update_login"));
			}

			if (userObj.has("show_tel")) {
				userProfile.setShow_tel(userObj.getString("show_tel"));
			}

			if (userObj.has("provider")) {
				// The provider is kept as the raw integer from the response, not as an
				// AccountProvider value.
				userProfile.setProvider(userObj.getInt("provider"));
			}

			if (userObj.has("last_signin_time")) {
				userProfile.setLastSigninTime(userObj
						.getLong("last_signin_time"));
			}

			if (userObj.has("can_update_username")) {
				userProfile.setCanUpdateUsername(userObj
						.getBoolean("can_update_username"));
			}

			if (userObj.has("require_init_password")) {
				userProfile.setRequireInitPassword(userObj
						.getBoolean("require_init_password"));
			}

			if (userObj.has("connect")) {
				JSONArray connectedAccArray = userObj
						.getJSONArray("connect");
				List<Integer> connectedAccounts = new ArrayList<Integer>();
				for (int i = 0; i < connectedAccArray.length(); i++) {
					connectedAccounts
							.add((Integer) connectedAccArray.get(i));
				}
				userProfile.setSocialConnected(connectedAccounts);
			}
		} else {
			return null;
		}
		return userProfile;
	}
	
	/**
	 * Disconnect a social account
	 * 
	 * @param context
	 *            Application Context
	 * 
	 * @param appToken
	 *            IxvoLio game id
	 * 
	 * @param signinInfo
	 *            User sign-in information (username, password | Facebook)
	 * 
	 * @param listener
	 *            User's request disconnection callback
	 * 
	 *            In case of disconnecting a social account successfully,
	 *            callback will return a success message If disconnecting
	 *            failed, the callback will return an error message
	 */
	
	public static void disconnectSocialAccount(Context context, String appToken,
			UserSigninInfo signinInfo, OnProcessDoneListener<String> listener) {

		try {

			// The unlink request reuses the sign-up body and, like connectSocialAccount, takes the
			// token from preferences. Unlike connect, there is no check that the body is non-null
			// before posting.
			String signUpBody = getConstructSignUpBodyReq(context, signinInfo);
			String currentToken = PreferenceUtil.getStoredUserToken(context);
			String serviceUrl = ServiceEndpoint.UNLINK_SOCIAL_ACCOUNT
					+ "?app_token=" + appToken + "&user_token=" + currentToken;
			String responseString = NetworkUtil.sendPOSTRequestToServer(serviceUrl, signUpBody);
			if(responseString != null){
				JSONObject responseObj = new JSONObject(responseString);
				int code = responseObj.getInt("code");
				String message = responseObj.getString("message");
				if (code == 200) {
					// The listener is optional here: each callback is null-checked, so a null
					// listener lets the request run with its result ignored.
					if (listener != null)
						listener.onSuccess(message);
				} else {
					if (listener != null)
						listener.onFailure(message);
				}
			}else{
				if(listener != null)
					listener.onFailure(GENERAL_MESSAGE);
			}

		} catch (JSONException e) {
			if (listener != null)
				listener.onFailure(e.getMessage());
		}
	}
}
