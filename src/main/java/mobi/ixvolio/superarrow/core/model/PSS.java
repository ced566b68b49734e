/*
 * Models a named SMS payment option and its SmsFormat entries, parsed from a JSON object's "name"
 * string and "sms" array. Equality compares names ignoring case. PSSListAdapter shows these
 * entries as list rows.
 */
package mobi.ixvolio.superarrow.core.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PSS {
    private String name;

    private List<SmsFormat> smsFormatList = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<SmsFormat> getSmsFormatList() {
        return smsFormatList;
    }

    /**
     * Null input changes nothing. A JSON error is printed and swallowed, so the object may end up
     * partly filled.
     */
    public void deserialize(JSONObject smsObj) {
        if (smsObj != null) {
            try {
                name = smsObj.getString("name");
                JSONArray formatArr = smsObj.getJSONArray("sms");

                // The list is replaced, not appended to. For example, an "sms" array of three
                // entries gives exactly three SmsFormat items, whatever the list held before.
                smsFormatList = new ArrayList<>();
                for (int j = 0; j < formatArr.length(); j++) {
                    JSONObject formatObj = formatArr.getJSONObject(j);
                    SmsFormat smsFormat = new SmsFormat();
                    smsFormat.deserialize(formatObj);
                    smsFormatList.add(smsFormat);
                }

            } catch (JSONException err) {
                err.printStackTrace();
            }

        }
    }


    /**
     * Only the name takes part, and case is ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj instanceof PSS) {
            PSS other = (PSS)obj;
            return other.getName().equalsIgnoreCase(this.name);
        }
        return false;
    }
}
