/*
 * Every address is a mutable static string that stays null until updateUrl runs, so callers must
 * call it before reading any of them. Each call rebuilds all 22 full addresses from the same
 * prefix. Because the fields are public and not final, code can also overwrite a single address
 * afterwards, as one payment test does.
 */
package mobi.ixvolio.superarrow.core.util;

/**
 * The server's addresses. updateUrl points them all at one server, given as host:port.
 */
public class ServiceEndpoint {
    /**
     * Keeps the argument exactly as passed, with no scheme, unlike every other field here.
     */
    public static String URL;
    public static String GET_SERVER_CONFIG_URL;
    public static String SIGN_UP_URL;
    public static String SIGN_IN_URL;
    public static String CONNECT_SOCIAL_URL;
    public static String UNLINK_SOCIAL_ACCOUNT;
    public static String UPDATE_PASSWORD_URL;
    public static String INIT_PASSWORD_URL;
    public static String FORGET_PASSWORD_URL;
    public static String VERIFY_PASSWORD_URL;
    public static String GET_USER_PROFILE_URL;
    public static String UPDATE_PROFILE_URL;
    public static String UPDATE_EMAIL_URL;
    public static String UPDATE_USERNAME_URL;
    public static String UPDATE_PHONE_URL;
    public static String RETRY_SEND_VERIFY_CODE_URL;
    public static String VERIFY_PHONE_URL;
    public static String PAYMENT_BASE_URL;
    public static String PROCESS_SCRATCH_CARD_URL;
    public static String PROCESS_IN_APP_PURCHASE;
    public static String CAMPAIGN_TRACKING_URL;
    public static String PUSH_REGISTER_URL;
    public static String PUSH_UNREGISTER_URL;

    public static void updateUrl(String serverIp) {
        URL = serverIp;
        String base = "http://" + serverIp;
        GET_SERVER_CONFIG_URL = base + "/config";
        SIGN_UP_URL = base + "/user/signup";
        SIGN_IN_URL = base + "/user/signin";
        CONNECT_SOCIAL_URL = base + "/user/social/connect";
        UNLINK_SOCIAL_ACCOUNT = base + "/user/social/unlink";
        UPDATE_PASSWORD_URL = base + "/user/password/change";
        INIT_PASSWORD_URL = base + "/user/password/init";
        FORGET_PASSWORD_URL = base + "/user/password/forget";
        VERIFY_PASSWORD_URL = base + "/user/password/verify";
        GET_USER_PROFILE_URL = base + "/user/profile";
        UPDATE_PROFILE_URL = base + "/user/profile/update";
        UPDATE_EMAIL_URL = base + "/user/email";
        UPDATE_USERNAME_URL = base + "/user/username";
        UPDATE_PHONE_URL = base + "/user/phone/update";
        RETRY_SEND_VERIFY_CODE_URL = base + "/user/phone/resend";
        VERIFY_PHONE_URL = base + "/user/phone/verify";
        // The two payment routes below repeat this prefix in their own strings rather than
        // building on this field.
        PAYMENT_BASE_URL = base + "/payment";
        PROCESS_SCRATCH_CARD_URL = base + "/payment/card";
        PROCESS_IN_APP_PURCHASE = base + "/payment/iap";
        CAMPAIGN_TRACKING_URL = base + "/tracking";
        PUSH_REGISTER_URL = base + "/push/register";
        PUSH_UNREGISTER_URL = base + "/push/unregister";
    }
}
