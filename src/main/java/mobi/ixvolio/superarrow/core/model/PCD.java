/*
 * Models a named card payment option together with its list of PaymentFormatItem entries, filled
 * from a JSON object. Two options are equal when their names match, ignoring case.
 */
package mobi.ixvolio.superarrow.core.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PCD {
    private String name;

    private List<PaymentFormatItem> smsFormatList = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<PaymentFormatItem> getSmsFormatList() {
        return smsFormatList;
    }

    /**
     * Matches on name only, case-insensitively, so "Visa" and "VISA" compare equal even when their
     * format lists differ.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj instanceof PCD) {
            PCD other = (PCD)obj;
            return other.getName().equalsIgnoreCase(this.name);
        }
        return false;
    }

    /**
     * A null argument leaves the object unchanged. A missing "name" or "info" key throws a
     * JSONException, which is caught and printed, so the method never throws.
     */
    public void deserialize(JSONObject cardObj) {
        if (cardObj != null) {
            try {
                name = cardObj.getString("name");
                JSONArray formatArr = cardObj.getJSONArray("info");

                // The list is replaced before the loop. If element j fails to parse, the items
                // before j are kept and name is already set. For example, if the third of five
                // entries is bad, two items remain.
                smsFormatList = new ArrayList<>();
                for (int j = 0; j < formatArr.length(); j++) {
                    JSONObject formatObj = formatArr.getJSONObject(j);
                    PaymentFormatItem cardFormat = new PaymentFormatItem();
                    cardFormat.deserialize(formatObj);
                    smsFormatList.add(cardFormat);
                }

            } catch (JSONException err) {
                err.printStackTrace();
            }

        }
    }
}
