package unnamed;

public final class ProviderDelegate<T> implements Supplier<T> {
	
	private ValueSupplier<T> delegate;
	
	/**
	 * Sets {@code delegate} as the delegate for this {@code Supplier}.
	 * 
	 * @deprecated Use {@link #assignDelegate} instead to set the delegate.
	 */
	@Deprecated
	public void setDelegate(ValueSupplier<T> delegate) {
	  assignDelegate(this, delegate);
	}

	@Override
	public T get() {
		if (delegate == null) {
			throw new IllegalStateException();
		}
		return delegate.get();
	}
	
	/**
	 * Sets {@code delegate} as the delegate for the specified {@code supplier}.
	 */
	public static <T> void assignDelegate(
	    ValueSupplier<T> supplier, ValueSupplier<T> delegate) {
		if (delegate == null) {
			throw new NullPointerException();
		}
		ProviderDelegate<T> asProviderDelegate = (ProviderDelegate<T>) supplier;
		if (asProviderDelegate.delegate != null) {
			throw new IllegalStateException();
		}
		asProviderDelegate.delegate = delegate;
	}

	ValueSupplier<T> getDelegate() {
		Preconditions.checkNotNull(delegate);
		return delegate;
	}
}
