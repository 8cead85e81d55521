/*
 * Wraps a ValueSupplier so its value is computed on the first get and then reused.
 */
package unnamed;

public final class Lazy<T> implements ValueSupplier<T> {
    public static <P extends ValueSupplier<T>, T> ValueSupplier<T> of(final P provider) {
        // Lazy and ScopedProvider instances come back unwrapped, so wrappers are not stacked.
        if (provider instanceof Lazy || provider instanceof ScopedProvider) {
            return provider;
        } else if (provider == null) {
            throw new NullPointerException();
        } else {
            return new Lazy<>(provider);
        }
    }

    private volatile ValueSupplier<T> provider;
    private volatile Object value = UNINITIALIZED;

    private Lazy(final ValueSupplier<T> provider) {
        this.provider = provider;
    }

    @Override
    public T get() {
        Object result = value;
        if (result == UNINITIALIZED) {
            // The provider is cleared only after value is written, so a null provider means the
            // value is already stored and can be read again.
            final ValueSupplier<T> provider = this.provider;
            if (provider == null) {
                return (T) value;
            }
            result = provider.get();
            value = result;
            // A null result is cached as well, since it differs from UNINITIALIZED.
            this.provider = null;
        }
        return (T) result;
    }

    private static final Object UNINITIALIZED = new Object();
}
