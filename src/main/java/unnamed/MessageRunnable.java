/*
 * Runnable that shows a toast of target at the top centre of the screen with zero offsets when
 * run.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;

final class MessageRunnable implements Runnable {

    final Context context;
    final Object target;

    MessageRunnable(Context context, Object target) {
        this.context = context;
        this.target = target;
    }

    @Override
    public void run() {
        Toaster.show(context, target, 0, 0, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    }
}
