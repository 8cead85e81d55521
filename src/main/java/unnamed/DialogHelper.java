package unnamed;

import android.content.Context;

import com.peltafen.base.base.BaseActivity;

import java.lang.ref.WeakReference;

/**
 * The waiting dialog shown while a request runs. The activity keeps one dialog at a time, so a
 * new one closes the one before; dismiss closes it from wherever the reply arrives.
 */
public final class DialogHelper {

    private static WeakReference<BaseActivity> owner = new WeakReference<>(null);
    private static int dialogId = -1;

    private DialogHelper() {
    }

    /**
     * @param message a string resource id (Integer) or text; null keeps the layout's text
     */
    public static synchronized <T> void showProgress(BaseActivity activity, T message) {
        owner = new WeakReference<>(activity);
        dialogId = activity.showDialogInstance(new WaitingDialog(activity, message));
    }

    public static synchronized void dismiss(Context context) {
        BaseActivity activity = owner.get();
        if (activity != null) {
            activity.dismissDialogById(dialogId);
        }
        owner = new WeakReference<>(null);
        dialogId = -1;
    }
}
