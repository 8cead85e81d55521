package unnamed;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

abstract class MapProvider<K, V, V2> implements ValueFactory<Map<K, V2>> {
    private final Map<K, ValueSupplier<V>> providers;

    MapProvider(Map<K, ValueSupplier<V>> providerMap) {
        // unmodifiableMap wraps the map rather than copying it, so later changes to the passed map
        // still show through.
        this.providers = Collections.unmodifiableMap(providerMap);
    }

    final Map<K, ValueSupplier<V>> getProviders() {
        return this.providers;
    }

    public abstract static class Builder<K, V, V2> {
        final LinkedHashMap<K, ValueSupplier<V>> providers;

        Builder(int expectedSize) {
            this.providers = CollectionFactory.newLinkedHashMap(expectedSize);
        }

        Builder<K, V, V2> put(K key, ValueSupplier<V> provider) {
            NullChecks.checkNotNull(key, "key");
            NullChecks.checkNotNull(provider, "provider");
            this.providers.put(key, provider);
            return this;
        }

        Builder<K, V, V2> putAll(ValueSupplier<Map<K, V2>> mapProvider) {
            // Unwraps delegates recursively until it reaches a MapProvider; any other supplier
            // type fails the cast with ClassCastException.
            if (mapProvider instanceof ProviderDelegate) {
                return this.putAll((ValueSupplier) ((ProviderDelegate) mapProvider).getDelegate());
            } else {
                MapProvider other = (MapProvider) mapProvider;
                this.providers.putAll(other.providers);
                return this;
            }
        }
    }
}
