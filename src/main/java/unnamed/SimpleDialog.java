/*
 * Shows a single-button dialog from the dialog_one_button layout, with its text, button label,
 * click listener and dismiss and cancel behaviour held in a Builder. Every constructor ends in the
 * private one, which passes the builder's cancelable flag to the base dialog and keeps the builder
 * as options. configureDialog later reads options to fill the text view and wire the button, and
 * the static show helper and Builder.show skip showing null or empty text.
 */
package unnamed;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;

import com.peltafen.base.base.BaseActivity;
import com.peltafen.widget.ExtendedTextView;

public class SimpleDialog extends BaseDialog {

    /**
     * This is the builder that created the dialog, so setButtonText and setOnClickListener on the
     * dialog write into that same builder.
     */
    protected Builder options;

    public static void show(BaseActivity activity, Object content) {
        new Builder().setContent(content).show(activity);
    }

    @Override
    public void configureDialog(Dialog dialog) {
        ExtendedTextView textView1 = dialog.findViewById(R.id.alert_textview);
        textView1.setValue(options.content);
        LogUtils.logDebug("SimpleDialog: " + textView1.getText().toString());
        ExtendedTextView textView2 = dialog.findViewById(R.id.ok_btn);
        // options is read when the button is clicked, so a listener set after configureDialog
        // still runs; dismissal, when enabled, happens before the listener is called.
        textView2.setOnClickListener(v -> {
            if (options.dismissOnClick) dismiss();
            if (options.listener != null) options.listener.onClick(v);
        });
        // Button text is read only here, so it must be set before configureDialog runs to take
        // effect; otherwise setValue is not called and the button keeps the layout's text.
        if (options.buttonText != null) textView2.setValue(options.buttonText);
    }

    public SimpleDialog(Object content) {
        this((BaseActivity) null, new Builder().setContent(content));
    }

    public SimpleDialog(BaseActivity activity, Object content) {
        this(activity, new Builder().setContent(content));
    }

    public SimpleDialog(BaseActivity activity, Object content, View.OnClickListener onClickListener) {
        this(activity, new Builder().setContent(content).setOnClickListener(onClickListener));
    }

    private SimpleDialog(@NonNull Builder options) {
        this((BaseActivity) null, options);
    }

    private SimpleDialog(BaseActivity activity, @NonNull Builder options) {
        // cancelable is read from the builder only here, so changing it on the builder afterwards
        // does not affect this dialog.
        super(activity, R.layout.dialog_one_button, options.cancelable, Gravity.CENTER);
        this.options = options;
    }

    public <T> void setButtonText(T text) {
        this.options.setButtonText(text);
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.options.setOnClickListener(onClickListener);
    }

    public static class Builder {
        private Object content;

        private Object buttonText;

        private View.OnClickListener listener;

        private boolean dismissOnClick = true;
        private boolean cancelable = false;

        public Builder setButtonText(Object buttonText) {
            this.buttonText = buttonText;
            return this;
        }

        public Builder setContent(Object content) {
            this.content = content;
            return this;
        }

        public Builder setOnClickListener(View.OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setDismissOnClick(boolean dismissOnClick) {
            this.dismissOnClick = dismissOnClick;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public int show(BaseActivity activity) {
            // Returns -1 without showing when content is null or an empty String; content of any
            // other type is shown regardless. Otherwise the result of the activity's
            // showDialogInstance is returned.
            if (content == null) return -1;
            if (content instanceof String) {
                if (TextUtils.isEmpty((String) content)) return -1;
            }
            return activity.showDialogInstance(new SimpleDialog(this));
        }

        public SimpleDialog build() {
            return new SimpleDialog(this);
        }

        public SimpleDialog buildFor(BaseActivity activity) {
            return new SimpleDialog(activity, this);
        }
    }

}
