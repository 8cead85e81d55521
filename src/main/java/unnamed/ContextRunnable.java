package unnamed;

import android.content.Context;

/**
 * Passes its arguments, with the application context, to {@link Toaster#show}.
 */
final class ContextRunnable implements Runnable {

    final Context context;

    final Object source;

    final int duration;

    final int gravity;

    /**
     * The Object message and the two ints are passed unchanged to Toaster.show.
     */
    ContextRunnable(Context ctx, Object msg, int timeout, int pos) {
        this.context = ctx;
        this.source = msg;
        this.duration = timeout;
        this.gravity = pos;
    }

    @Override
    public void run() {
        // The application context is used so the toast does not depend on the passed context,
        // which may be an activity.
        final Context ctx = context.getApplicationContext();
        Toaster.show(ctx, source, duration, gravity);
    }
}
