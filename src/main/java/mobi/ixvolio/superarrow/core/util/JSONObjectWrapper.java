package mobi.ixvolio.superarrow.core.util;

import org.json.JSONObject;

/**
 * Reads optional config keys, with a default when a key is missing.
 */
public class JSONObjectWrapper {
    private final JSONObject object;

    public JSONObjectWrapper(JSONObject object) {
        this.object = object;
    }

    public String getString(String key, String defaultValue) {
        return object.optString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return object.optBoolean(key, defaultValue);
    }
}
