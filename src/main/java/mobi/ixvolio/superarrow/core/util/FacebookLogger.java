package mobi.ixvolio.superarrow.core.util;

public interface FacebookLogger {
	String LOGIN_SUCCESSFULLY = "login_successfully";
	String LOGIN_FAILURE = "login_failure";
	String SIGNUP_SUCCESSFULLY = "signup_successfully";
	String SIGNUP_FAILURE = "signup_failure";
	String AUTO_LOGIN_SUCCESSFULLY = "auto_login_successfully";
	String AUTO_LOGIN_FAILURE = "auto_login_failure";
	String SOCIAL_LOGIN_SUCCESSFULLY = "social_login_successfully";
	String SOCIAL_LOGIN_FAILURE = "social_login_failure";

	String CASH_TYPE = "cashtype";
	String OPEN_DIALOG_TEL = "open_dialog_tel";
	String OPEN_DIALOG_TEL_EDIT = "e_open_dialog_tel";
	String ERROR_DIALOG_TEL_VERIFICATION_EDIT = "e_error_dialog_tel_verification";
	String ERROR_DIALOG_TEL_VERIFICATION = "error_dialog_tel_verification";
	String DISMISS_DIALOG_TEL = "dismiss_dialog_tel";
	String DISMISS_DIALOG_TEL_EDIT = "e_dismiss_dialog_tel";
	
	/**
	 * Log your event
	 * 
	 * @param eventName
	 */
	void logEvent(String eventName);
	
	/**
	 * Log your event
	 * 
	 * @param eventName
	 * @param firstParamName
	 * @param firstParamValue
	 */
	void logEvent(String eventName, String firstParamName, String firstParamValue);
	
    /**
     * 
     * @param eventName name of the event
     * @param firstParamName name of the first paraemeter
     * @param firstParamValue value of first parameter
     * @param secondParamName name of second parameter
     * @param secondParamValue value of second parameter
     */
    void logEvent(String eventName, String firstParamName, String firstParamValue, String secondParamName, String secondParamValue);

	/**
	 * Log your purchase event
	 * 
	 * @param userId id of the paying user
	 */
	void logPurchase(String userId, int amount, String currency); 
}
