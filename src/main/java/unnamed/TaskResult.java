package unnamed;

/**
 * What a background request gives back: its data, or the error that stopped it.
 */
public class TaskResult<T> {
    private T data;
    private Exception error;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public Exception getError() {
        return error;
    }

    public void setError(Exception error) {
        this.error = error;
    }

    public boolean hasError() {
        return error != null;
    }
}
