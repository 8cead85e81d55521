/*
 * Centered dialog that wraps a subclass layout inside a shared frame layout.
 */
package unnamed;

import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;

import com.peltafen.base.base.BaseActivity;
import com.peltafen.base.base.EventCallback;

public abstract class ContentDialog extends BaseDialog implements EventCallback {

    public ContentDialog(BaseActivity activity, int layoutId) {
        super(activity, layoutId, false, Gravity.CENTER);
    }

    @Override
    protected void applyContentView(Dialog dialog) {
        // The frame is set first so its content container exists; the subclass layout is then
        // inflated and attached into that container.
        dialog.setContentView(R.layout.dialog_abstract_layout);
        ViewGroup contentLayout = (ViewGroup) dialog.findViewById(R.id.dialog_content_layout);
        ViewGroup.inflate(activity, layoutId, contentLayout);
    }
}
