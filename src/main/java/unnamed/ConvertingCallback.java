package unnamed;

/**
 * Adapts ApiRequest's success, error and start notifications to a ResultCallback of another type,
 * passing each successful response through the subclass's convert.
 */
public abstract class ConvertingCallback<Data, Response, Converter> extends ApiRequest<Data, Response> {
	
	protected ResultCallback<Converter> listener2;
	
	public ConvertingCallback(ResultCallback<Converter> l) {
		this.listener2 = l;
	}

	public abstract Converter convert(Response d);
	
	@Override
	protected void notifySuccess(int action, Response d) {
		// Because of the null check, convert runs only when a listener exists.
		if (null != listener2)
			listener2.onResult(action, convert(d));
	}
	
	@Override
	protected void notifyError(int action, Throwable e) {
		if (null != listener2)
			listener2.onFailed(action, e);
	}
	
	@Override
	protected void notifyStart(int action) {
		if (null != listener2)
			listener2.onCompleted(action);
	}
}
