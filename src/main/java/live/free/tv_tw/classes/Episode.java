/*
 * Holds one episode parsed from a JSON item whose key names vary, and carries it between Android
 * components as a Parcelable. The JSON constructor takes each field from the first key present,
 * and the Parcel constructor reads the fields back in the exact order writeToParcel writes them.
 */
package live.free.tv_tw.classes;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Episode implements Parcelable {
    public static int DEFAULT_KIND = 0;
    public static int ALT_KIND = 1;

    public String id;
    public String refId;
    public String title;
    public int position;
    private String thumbnail;
    private int time;

    public Episode(JSONObject item, int position) {
        // Keys are tested by presence, so an item with "_id" uses it even if its value is empty;
        // when no key matches, optString returns an empty string.
        if (item.has("_id")) {
            this.id = item.optString("_id");
        } else if (item.has("id")) {
            this.id = item.optString("id");
        } else {
            this.id = item.optString("ref");
        }

        if (item.has("tt")) {
            this.title = item.optString("tt");
        } else if (item.has("mainTitle")) {
            this.title = item.optString("mainTitle");
        } else {
            this.title = item.optString("title");
        }

        // refId prefers "f": for {"id":"a1"}, both id and refId become "a1", while
        // {"_id":"x","f":"y"} gives id "x" and refId "y".
        if (item.has("f")) {
            this.refId = item.optString("f");
        } else if (item.has("id")) {
            this.refId = item.optString("id");
        } else {
            this.refId = item.optString("ref");
        }

        this.thumbnail = item.optString("thumbnail");
        // optInt yields 0 when "tm" is absent.
        this.time = item.optInt("tm");
        this.position = position;
    }

    protected Episode(Parcel in) {
        // The read order must mirror writeToParcel field for field; swapping any two lines would
        // shift every later value.
        this.id = in.readString();
        this.title = in.readString();
        this.refId = in.readString();
        this.thumbnail = in.readString();
        this.time = in.readInt();
        this.position = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.refId);
        dest.writeString(this.thumbnail);
        dest.writeInt(this.time);
        dest.writeInt(this.position);
    }

    public static final Parcelable.Creator<Episode> CREATOR =
            new Parcelable.Creator<Episode>() {
                @Override
                public Episode createFromParcel(Parcel source) {
                    return new Episode(source);
                }

                @Override
                public Episode[] newArray(int size) {
                    return new Episode[size];
                }
            };
}
