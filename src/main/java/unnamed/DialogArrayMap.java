package unnamed;

import androidx.collection.ArrayMap;

/**
 * The dialog fragments an activity shows, by tag, with a way to act on each of them.
 */
public class DialogArrayMap<K, V> extends ArrayMap<K, V> {

    public interface ValueAction<V> {
        void run(V value);
    }

    public DialogArrayMap(int capacity) {
        super(capacity);
    }

    public void forEachValue(ValueAction<V> action) {
        for (int i = 0; i < size(); i++) {
            action.run(valueAt(i));
        }
    }
}
