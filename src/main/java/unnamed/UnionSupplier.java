/*
 * Supplies, on each get call, an unmodifiable set merging values from single-value suppliers and
 * from collection suppliers, calling every supplier again each time. A Builder collects the two
 * kinds of supplier and build hands its lists to the new instance. empty returns one shared
 * supplier of an empty set for any element type.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public final class UnionSupplier<T> implements Supplier<Set<T>> {
    private static final Supplier<Set<Object>> EMPTY_SUPPLIER;

    private final List<ValueSupplier<T>> elements;
    private final List<ValueSupplier<Collection<T>>> collections;

    static {
        EMPTY_SUPPLIER = Suppliers.ofInstance(Collections.emptySet());
    }

    private UnionSupplier(List<ValueSupplier<T>> elements, List<ValueSupplier<Collection<T>>> collections) {
        this.elements = elements;
        this.collections = collections;
    }

    public static <T> Supplier<Set<T>> empty() {
        // The unchecked double cast holds for any T because the shared empty set never contains
        // elements.
        return (Supplier<Set<T>>) (Supplier) EMPTY_SUPPLIER;
    }

    public static <T> Builder<T> builder(int elementCount, int collectionCount) {
        return new Builder<T>(elementCount, collectionCount);
    }

    @Override
    public Set<T> get() {
        int size = elements.size();
        // Each collection supplier is called once and its result cached, so sizing and copying see
        // the same collection. For example, two element suppliers plus collections of sizes 3 and
        // 4 give an expected size of 9; duplicates make the final set smaller.
        List<Collection<T>> cachedCollections = new ArrayList<>(collections.size());
        for (int i = 0; i < collections.size(); i++) {
            Collection<T> collection = collections.get(i).get();
            size += collection.size();
            cachedCollections.add(collection);
        }
        Set<T> result = CollectionFactory.newSet(size);
        for (int i = 0; i < elements.size(); i++) {
            T value = elements.get(i).get();
            // Every value, whether single or from a collection, passes checkNotNull before it is
            // added.
            Preconditions.checkNotNull(value);
            result.add(value);
        }
        for (int i = 0; i < cachedCollections.size(); i++) {
            for (T value : cachedCollections.get(i)) {
                Preconditions.checkNotNull(value);
                result.add(value);
            }
        }
        return Collections.unmodifiableSet(result);
    }

    public static final class Builder<T> {
        private final List<ValueSupplier<T>> elements;
        private final List<ValueSupplier<Collection<T>>> collections;

        private Builder(int elementCount, int collectionCount) {
            this.elements = CollectionFactory.newList(elementCount);
            this.collections = CollectionFactory.newList(collectionCount);
        }

        public Builder<T> addElement(ValueSupplier<? extends T> supplier) {
            this.elements.add((ValueSupplier<T>) supplier);
            return this;
        }

        public Builder<T> addCollection(ValueSupplier<? extends Collection<? extends T>> supplier) {
            this.collections.add((ValueSupplier<Collection<T>>) supplier);
            return this;
        }

        public UnionSupplier<T> build() {
            // The new supplier keeps the builder's own lists, not copies of them.
            return new UnionSupplier<T>(this.elements, this.collections);
        }
    }
}
