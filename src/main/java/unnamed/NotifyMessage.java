/*
 * Holds a notification's fields at FieldIndex positions 0 to 4 and turns them into a NotifyItem
 * for display, timestamped with the current time.
 */
package unnamed;

import android.renderscript.Element;
import android.text.TextUtils;

import com.peltafen.sdriver.general.ContentType;
import com.peltafen.widget.notify.NotifyItem;

public class NotifyMessage {
    @FieldIndex(index = 0)
    public String title;
    @FieldIndex(index = 1)
    public String description;
    @FieldIndex(index = 2)
    public byte   type;
    @FieldIndex(index = 3)
    public String body;
    @FieldIndex(index = 4)
    public ContentType sender;

    public NotifyItem toNotifyItem() {
        NotifyItem item = new NotifyItem();
        item.timestamp = System.currentTimeMillis();
        if (!TextUtils.isEmpty(this.title)) {
            // The trimmed title is parsed as HTML and only its plain text is kept; a null or empty
            // title becomes an empty string.
            item.text = UiUtils.fromHtmlCompat(this.title.trim()).toString();
        } else {
            item.text = "";
        }
        item.subtitle = this.description;
        item.extra = this.body;
        // The item type is the sender's ordinal, so sender must be set before this is called.
        item.type = sender.ordinal();
        item.sortTime = System.currentTimeMillis();
        return item;
    }

    @DataTypeAnnotation(length = Element.DataType.SIGNED_8)
    public enum SenderType {
        SERVER, OPERATOR
    }
}
