package live.free.tv_tw.classes;

import org.json.JSONObject;

/**
 * One channel read from a channel item JSON (section items, favorites, recent plays, search
 * results). json keeps the item as given; extras is never null.
 */
public class Channel {
    public String type;
    public String id;
    /** Same as id; search compares channels by key. */
    public String key;
    public String alternateId;
    public String ref;
    public String name;
    /** Same as name. */
    public String title;
    public String description;
    public String thumbnail;
    /** Same as thumbnail. */
    public String thumbnailUrl;
    public String source;
    public String category;
    public int order;
    public String uri;
    public JSONObject extras;
    public JSONObject json;

    /**
     * name falls back to mainTitle when title is missing.
     */
    public Channel(JSONObject json) {
        this.json = json;
        this.type = json.optString("type");
        this.id = json.optString("id");
        this.key = this.id;
        this.alternateId = json.optString("alternateId");
        this.ref = json.optString("ref");
        this.name = json.optString("title", json.optString("mainTitle"));
        this.title = this.name;
        this.description = json.optString("subTitle");
        this.thumbnail = json.optString("thumbnail");
        this.thumbnailUrl = this.thumbnail;
        this.source = json.optString("source");
        this.category = json.optString("category");
        this.order = json.optInt("order");
        this.uri = json.optString("uri");
        JSONObject extras = json.optJSONObject("extras");
        this.extras = extras != null ? extras : new JSONObject();
    }

    /** The channel's position in the list it was loaded into (its "index"), or -1. */
    public int getListIndex() {
        return json.optInt("index", -1);
    }

    public boolean isLive() {
        return json.optBoolean("live", false);
    }
}
