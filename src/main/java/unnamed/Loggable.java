package unnamed;

/**
 * Marks a value object whose FieldIndex fields are written out nested, field by field, when the
 * object holding it is logged (LogUtils.describe, AppUtils).
 */
public interface Loggable {
}
