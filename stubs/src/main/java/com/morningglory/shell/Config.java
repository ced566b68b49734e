// Stand-in for the game shell's configuration singleton: resource folder/version, game key and a
// map of string settings (the auth server URL points at a local stub server).
package com.morningglory.shell;

import java.util.HashMap;
import java.util.Map;

public class Config {
    private static Config sInstance;

    public String resDir = "res";
    public String resVersion = "1.0.0";
    public String Game_Key = "game_key_local";

    private final Map<String, String> settings = new HashMap<String, String>();

    private Config() {
        settings.put("AuthUrl", "http://127.0.0.1:8090/game/auth");
    }

    public static synchronized Config instance() {
        if (sInstance == null) {
            sInstance = new Config();
        }
        return sInstance;
    }

    public synchronized String getString(String key, String defaultValue) {
        String value = settings.get(key);
        return value != null ? value : defaultValue;
    }

    public synchronized void setString(String key, String value) {
        if (value == null) {
            settings.remove(key);
        } else {
            settings.put(key, value);
        }
    }
}
