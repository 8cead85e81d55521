package unnamed;

import android.content.DialogInterface;
import android.view.View;

import com.peltafen.base.base.BaseActivity;

/**
 * Waiting dialog for a running request: the cancel button reports a cancel, and the text can show
 * the progress in percent.
 */
public class LoadingDialog extends WaitingDialog {

	public LoadingDialog(BaseActivity activity) {
		this(activity, Integer.valueOf(R.string.dialog_waiting_title), true);
	}

	public <T> LoadingDialog(BaseActivity activity, T message, boolean cancelable) {
		super(activity, message, cancelable);
	}

	public void setCancelListener(DialogInterface.OnCancelListener cancelListener) {
		setCancelListener((View.OnClickListener) view -> cancelListener.onCancel(dialog));
	}

	public void close() {
		dismiss();
	}

	public void updateProgress(float percent) {
		if (reasonView != null) {
			reasonView.setText((int) percent + "%");
		}
	}
}
