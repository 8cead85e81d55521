/*
 * Shows a waiting dialog whose reason text comes from data and whose cancel button can carry a
 * payload label. A cancel click may dismiss the dialog and then notifies an optional listener.
 */
package unnamed;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;

import com.peltafen.base.base.BaseActivity;
import com.peltafen.widget.ExtendedTextView;

public class WaitingDialog extends BaseDialog implements View.OnClickListener {

	/**
	 * Separate from the Dialog's own cancelable setting; it only decides whether the cancel button
	 * dismisses the dialog, and defaults to true.
	 */
	private boolean cancelable2 = true;
	private Object data;
	private Object payload;
	private View.OnClickListener cancelListener;
	protected ExtendedTextView reasonView;
	private ExtendedTextView cancelButton;

	public <T> WaitingDialog(BaseActivity activity, T data, View.OnClickListener cancelListener) {
		this(activity, data);
		this.cancelListener = cancelListener;
	}

	public <T> WaitingDialog(BaseActivity activity, T data, boolean cancelable) {
		this(activity, data);
		this.cancelable2 = cancelable;
	}

	public <T> WaitingDialog(BaseActivity activity, T data) {
		// The other two constructors chain to this one and then set their extra option.
		super(activity, R.layout.custom_progressbar_dialog, false, Gravity.CENTER);
		this.data = data;
	}

	/**
	 * Takes effect only if set before configureDialog runs; otherwise the cancel button keeps its
	 * layout text.
	 */
	public <T> void setPayload(T payload) {
		this.payload = payload;
	}

	@Override
	public void configureDialog(Dialog dialog) {
		reasonView = (ExtendedTextView) dialog.findViewById(R.id.waiting_reason);
		reasonView.setValue(data);
		LogUtils.logDebug("SimpleDialog: " + reasonView.getText().toString());
		cancelButton = (ExtendedTextView) dialog.findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(this);
		if (payload != null) {
			cancelButton.setValue(payload);
		}
	}

	@Override
	public void onClick(View view) {
		// The listener runs even when the dialog is not dismissed; with cancelable2 false, the
		// dialog stays open and the listener is still called.
		if (cancelable2) {
			dismiss();
		}
		if (cancelListener != null) {
			cancelListener.onClick(view);
		}
	}

	/**
	 * @param cancelListener
	 *          the cancelListener to set
	 */
	public void setCancelListener(View.OnClickListener cancelListener) {
		this.cancelListener = cancelListener;
	}

	public void setCancelable2(boolean cancelable) {
		this.cancelable2 = cancelable;
	}
}
