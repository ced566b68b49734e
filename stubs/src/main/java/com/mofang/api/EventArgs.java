// Stand-in for the game shell's event argument bag: string values by key, filled by the shell.
package com.mofang.api;

import java.util.HashMap;
import java.util.Map;

public class EventArgs {
    private final Map<String, String> data = new HashMap<String, String>();

    public EventArgs put(String key, String value) {
        data.put(key, value);
        return this;
    }

    public String getEventData(String key) {
        return data.get(key);
    }
}
