/*
 * Alert payload holding a text message and an alert type annotated as a signed 8-bit value.
 */
package unnamed;

import android.renderscript.Element;

public  class AlertMessage {
    @DataTypeAnnotation(length = Element.DataType.SIGNED_8)
    public enum AlertType {UNKNOWN, SOS, TRAFFIC_JAM}
    @FieldIndex(index = 2)
    public AlertType alertType;
    @FieldIndex(index = 1)
    public String message;
}
