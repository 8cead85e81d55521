/*
 * Dialog with a content view and left, center and right buttons whose values and click listeners
 * are kept in SparseArrays keyed by button view ID. configureDialog writes the content and stored
 * values into the views. The setters only update the maps, so values set after configuration reach
 * no view unless configureDialog runs again. A click dismisses the dialog and then runs the
 * listener stored for that button, if any.
 */
package unnamed;

import android.app.Dialog;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;

import com.peltafen.base.base.BaseActivity;
import com.peltafen.widget.ExtendedTextView;

public class ThreeButtonDialog extends BaseDialog implements View.OnClickListener {

    private static final int[] BUTTON_IDS = {R.id.left_btn, R.id.center_btn, R.id.right_btn};
    private Object content;
    private SparseArray<Object> buttonValues;
    /**
     * Listeners are looked up at click time, so they can be set any time before the click.
     */
    private SparseArray<View.OnClickListener> buttonListeners;

    public ThreeButtonDialog(Object content) {
        // Passes a null activity and no button values, so all three buttons keep their layout
        // text.
        this(null, content);
    }

    public ThreeButtonDialog(BaseActivity context, Object content, Object... button) {
        super(context, R.layout.dialog_three_button, false, Gravity.CENTER);
        buttonValues = new SparseArray<>(3);
        buttonListeners = new SparseArray<>(3);
        this.content = content;

        // Values map in order to left, center and right; a fourth value would overrun BUTTON_IDS
        // and throw.
        if (button != null) {
            for (int i = 0; i < button.length; i++) {
                buttonValues.put(BUTTON_IDS[i], button[i]);
            }
        }
    }

    @Override
    public void configureDialog(Dialog dialog) {
        Object view = (ExtendedTextView) dialog.findViewById(R.id.dialog_three_btn_content);
        ((ExtendedTextView) view).setValue(content);

        view = (ExtendedTextView) dialog.findViewById(R.id.left_btn);
        bindButtonValue(R.id.left_btn);
        ((ExtendedTextView) view).setOnClickListener(this);

        view = (ExtendedTextView) dialog.findViewById(R.id.center_btn);
        bindButtonValue(R.id.center_btn);
        ((ExtendedTextView) view).setOnClickListener(this);

        view = (ExtendedTextView) dialog.findViewById(R.id.right_btn);
        ((ExtendedTextView) view).setOnClickListener(this);
        bindButtonValue(R.id.right_btn);
    }

    private void bindButtonValue(int button_id) {
        ExtendedTextView view = (ExtendedTextView) getDialog().findViewById(button_id);

        Object value = buttonValues.get(button_id);

        // A missing or null value leaves the view's existing text.
        if (value != null) {
            view.setValue(value);
        }
    }

    @Override
    public void onClick(View v) {
        // Dismissing first means the listener runs after the dialog is closed; a button without a
        // listener only dismisses.
        dismiss();
        int id = v.getId();

        for (int i = 0; i < buttonListeners.size(); i++) {
            if (buttonListeners.keyAt(i) == id) {
                buttonListeners.valueAt(i).onClick(v);

                return;
            }
        }
    }

    public void setLeftButton(Object value, View.OnClickListener listener) {
        setLeftValue(value);
        setLeftListener(listener);
    }

    public void setLeftValue(Object value) {
        buttonValues.put(R.id.left_btn, value);
    }

    public void setLeftListener(View.OnClickListener listener) {
        buttonListeners.put(R.id.left_btn, listener);
    }

    public void setRightButton(Object value, View.OnClickListener listener) {
        setRightValue(value);
        setRightListener(listener);
    }

    public void setRightValue(Object value) {
        buttonValues.put(R.id.right_btn, value);
    }

    public void setRightListener(View.OnClickListener listener) {
        buttonListeners.put(R.id.right_btn, listener);
    }

    public void setCenterButton(Object value, View.OnClickListener listener) {
        setCenterValue(value);
        setCenterListener(listener);
    }

    public void setCenterListener(View.OnClickListener listener) {
        buttonListeners.put(R.id.center_btn, listener);
    }

    public void setCenterValue(Object value) {
        buttonValues.put(R.id.center_btn, value);
    }
}
