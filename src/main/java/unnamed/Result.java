/*
 * Holds a value, an int flag and an error; hasError and hasValue report whether error or value is
 * non-null.
 */
package unnamed;

public class Result<T> {
  public T value;
  public int flag;
  public Throwable error = null;

  public void setValue(T value) {
    this.value = value;
  }

  public T getValue() {
    return value;
  }

  public boolean hasError() {
    return error != null;
  }

  public boolean hasValue() {
    return value != null;
  }

  public void setError(Exception ex) {
    error = ex;
  }

  public Throwable getError() {
    return error;
  }
}
