package unnamed;

/**
 * Wraps a supplier so it is called at most once; get() then returns that same value every time.
 */
public final class ScopedProvider<T> implements ValueSupplier<T>, LazyValue<T> {
    private static final Object UNINITIALIZED = new Object();

    private volatile ValueSupplier<T> provider;
    private volatile Object instance = UNINITIALIZED;

    private ScopedProvider(ValueSupplier<T> provider) {
        this.provider = provider;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        // Double-checked locking. The volatile read skips the lock once set, and the second read
        // inside the lock stops two threads both calling the supplier.
        Object result = instance;
        if (result == UNINITIALIZED) {
            synchronized (this) {
                result = instance;
                if (result == UNINITIALIZED) {
                    Object providedValue = provider.get();
                    instance = result = checkReentrantResult(instance, providedValue);
                    // Dropping the supplier lets it be collected once the value is cached.
                    provider = null;
                }
            }
        }
        return (T) result;
    }

    public static Object checkReentrantResult(Object currentInstance, Object returnedInstance) {
        // A new value is accepted when nothing is stored yet or a PendingSentinel is stored.
        // Otherwise it must be the very same object.
        if (!(currentInstance == UNINITIALIZED || currentInstance instanceof PendingSentinel)
                && currentInstance != returnedInstance) {
            throw new IllegalStateException("Scoped provider was invoked recursively returning "
                    + "different results: " + currentInstance + " & " + returnedInstance + ". "
                    + "This is likely due to a circular dependency.");
        }
        return returnedInstance;
    }

    /**
     * If the specified getter has not already been scoped, calling this method
     * will scope it. Calling get() on the resulting getter will consistently
     * get the same value.
     */
    public static <P extends ValueSupplier<T>, T> ValueSupplier<T> asProvider(final P provider) {
        if (provider == null) {
            throw new NullPointerException();
        }
        // An already scoped supplier is returned as-is, so wrapping twice adds no layer.
        if (provider instanceof ScopedProvider) {
            return provider;
        }

        return new ScopedProvider(provider);
    }

    /**
     * If the specified value getter has not already been scoped, calling this method
     * will scope it. Calling get() on the resulting getter will consistently
     * get the same value.
     */
    public static <P extends ValueSupplier<T>, T> LazyValue<T> asLazy(final P provider) {
        // null fails instanceof, so it still reaches the null check below.
        if (provider instanceof LazyValue) {
            return (LazyValue<T>) provider;
        }
        if (provider == null) {
            throw new NullPointerException();
        }

        return new ScopedProvider<>(provider);
    }
}
