package live.free.tv_tw.classes;

/**
 * A search suggestion: a channel tag or a section (divider) title. Two stickers are equal when
 * type and title match.
 */
public class Sticker {
    public static final int TYPE_TAG = 0;
    public static final int TYPE_DIVIDER = 1;

    public int type;
    public String title;
    public int color;

    public Sticker(int type, String title, int color) {
        this.type = type;
        this.title = title;
        this.color = color;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Sticker)) {
            return false;
        }
        Sticker other = (Sticker) o;
        return type == other.type && title.equals(other.title);
    }

    @Override
    public int hashCode() {
        return type * 31 + title.hashCode();
    }

    /**
     * The search filter text: "tag:" or "category:" followed by the title.
     */
    @Override
    public String toString() {
        return (type == TYPE_TAG ? "tag:" : "category:") + title;
    }
}
