package live.free.tv_tw.classes;

import org.json.JSONObject;

/**
 * The latest push not yet seen: its deep link and its history entry (promoted_title,
 * promoted_thumbnail).
 */
public class LastPush {
    public String uri;
    public JSONObject payload;

    public LastPush(String uri, JSONObject payload) {
        this.uri = uri;
        this.payload = payload;
    }
}
