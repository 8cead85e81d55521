/*
 * Wraps an Android Dialog that is built on the first show from the stored layoutId, theme,
 * cancelable flag, dismiss listener and gravity, then reused on later shows. An activity must be
 * set through a constructor, attach or setActivity before showing. Subclasses supply
 * configureDialog, which runs once at creation, and may override onDialogCreated, which runs on
 * every show before the optional callback's onReady.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Window;

import com.peltafen.base.base.BaseActivity;
import com.peltafen.base.base.EventCallback;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseDialog implements EventCallback {
    /**
     * Incremented by the four-argument constructor, which every other usable constructor delegates
     * to, and never decremented. It therefore counts constructions across all subclasses, not open
     * dialogs.
     */
    private static final AtomicInteger instanceCounter = new AtomicInteger(0);

    protected Dialog dialog;
    protected BaseActivity activity;
    protected boolean cancelable = false;
    protected int layoutId;
    private int theme = R.style.Theme_Dialog;
    private int gravity = Gravity.CENTER;

    /**
     * Kept between shows, so show(null) or showDefault reuses the last callback passed in.
     */
    private Callback callback;
    private DialogInterface.OnDismissListener dismissListener;

    public void attach(BaseActivity activity, Callback callback) {
        this.activity = activity;
        show(callback);
    }

    public interface Callback {

        void onReady(BaseDialog dialog);
    }

    public void show(Callback callback) {
        if (null == activity)
            throw new IllegalArgumentException("Chưa khởi tạo activity mBaseActivity = null");

        // Cancelable, gravity and layoutId are applied only here, so changing them after the first
        // show does not affect the existing dialog.
        if (null == dialog) {
            dialog = new Dialog(activity, theme);
            applyContentView(dialog);
            dialog.setCancelable(cancelable);
            dialog.setOnDismissListener(dismissListener);
            applyGravity(gravity);
            configureDialog(dialog);
        }

        // Runs on every show, letting subclasses refresh the reused dialog before onReady and
        // before it becomes visible.
        onDialogCreated(dialog);

        if (null != callback)
            this.callback = callback;

        if (null != this.callback)
            this.callback.onReady(this);

        dialog.show();
    }

    protected void applyContentView(Dialog dialog) {
        dialog.setContentView(layoutId);
    }

    public int getInstanceCount() {
        return instanceCounter.get();
    }

    public Dialog getDialog() {
        return dialog;
    }

    public boolean isShowing() {
        return null != dialog && dialog.isShowing();
    }

    public void onDialogCreated(Dialog dialog) {

    }

    public void showDefault() {
        show(null);
    }

    public abstract void configureDialog(Dialog dialog);

    public Dialog peekDialog() {
        return dialog;
    }

    /**
     * Does nothing when the dialog was never created or is already hidden.
     */
    public void dismiss() {
        if (isShowing())
            dialog.dismiss();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public BaseDialog(int layoutId) {
        this(null, layoutId, false, Gravity.CENTER);
    }

    public BaseDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public BaseDialog(BaseActivity activity, int layoutId) {
        this(activity, layoutId, false, Gravity.CENTER);
    }

    /**
     * Always throws, so subclasses must call a constructor that takes a layout id.
     */
    public BaseDialog() {
        throw new IllegalArgumentException("Yêu cầu truyền dữ liệu khi gọi constructor dialog");
    }

    /**
     * Unlike the other setters, this also updates an already created dialog.
     */
    public BaseDialog setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
        if (null != dialog)
            dialog.setOnDismissListener(dismissListener);
        return this;
    }

    public BaseDialog(BaseActivity activity, int layoutId, boolean cancelable) {
        this(activity, layoutId, cancelable, Gravity.CENTER);
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    public BaseDialog(BaseActivity activity, int layoutId, boolean cancelable, int gravity) {
        this.activity = activity;
        this.cancelable = cancelable;
        this.layoutId = layoutId;
        this.theme = R.style.Theme_Dialog;
        this.gravity = gravity;

        instanceCounter.incrementAndGet();
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public BaseActivity getActivity() {
        return activity;
    }

    /**
     * Called only after dialog is assigned; a null window leaves the gravity unapplied.
     */
    private void applyGravity(int gravity) {
        Window window = dialog.getWindow();
        if (null != window)
            window.setGravity(gravity);
    }

    @Override
    public <T> void onEvent2(int action, T data) {

    }
}
