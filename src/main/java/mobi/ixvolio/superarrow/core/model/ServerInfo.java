/*
 * Parses one server address from JSON text and formats it back as ip and port joined by a colon.
 */
package mobi.ixvolio.superarrow.core.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A server address from the address list file: {"ip": ..., "port": ...}, written back as ip:port.
 */
public class ServerInfo {
    private String ip;
    private int port;

    /**
     * Returns null for null input, for malformed JSON and for a missing or unreadable ip or port,
     * so callers must check the result.
     */
    public static ServerInfo deserialize(String content) {
        if (content == null) {
            return null;
        }
        try {
            // trim drops the whitespace around the JSON, such as the trailing newline that a text
            // file often ends with.
            JSONObject obj = new JSONObject(content.trim());
            ServerInfo info = new ServerInfo();
            info.ip = obj.getString("ip");
            info.port = obj.getInt("port");
            return info;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return ip + ":" + port;
    }
}
