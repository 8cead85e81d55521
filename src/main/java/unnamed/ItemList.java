package unnamed;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The items a wait-screen part shows (around trips, stops), in their order.
 */
public class ItemList<T> extends ArrayList<T> {
    public ItemList() {
    }

    public ItemList(Collection<? extends T> items) {
        super(items);
    }
}
