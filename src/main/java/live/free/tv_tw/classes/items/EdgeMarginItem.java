package live.free.tv_tw.classes.items;

/**
 * The spacer that pages and result lists get at their top and bottom. Its JSON is empty, so its
 * type reads as "".
 */
public class EdgeMarginItem extends MarginItem {

    public EdgeMarginItem() {
        super(null, null);
    }
}
