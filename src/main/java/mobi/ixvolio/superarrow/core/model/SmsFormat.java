/*
 * Extends PaymentFormatItem with an SMS target number and message text. The parent parses its own
 * fields first, then the phone and message keys are read if present.
 */
package mobi.ixvolio.superarrow.core.model;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsFormat extends PaymentFormatItem {
    private int phone;
    private String message;

    public SmsFormat() {
        super();
    }

    /**
     * Price and gold go to the parent constructor; phone and message are kept here.
     */
    public SmsFormat(int price, int phone, String message, String gold) {
        super(price, gold);
        this.phone = phone;
        this.message = message;
    }

    public int getPhone() {
        return phone;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Each key is read only if present. A missing "phone" leaves it at 0 and a missing "message"
     * leaves it null, and a value of the wrong type is printed as a JSONException rather than
     * thrown.
     */
    @Override
    public void deserialize(JSONObject formatObj) {
        if (formatObj != null) {
            super.deserialize(formatObj);

            try {
                if (formatObj.has("phone"))
                    phone = formatObj.getInt("phone");
                if (formatObj.has("message"))
                    message = formatObj.getString("message");
            } catch (JSONException err) {
                err.printStackTrace();
            }
        }
    }

}
