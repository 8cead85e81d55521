package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Shows a toast from any thread. The message is a string resource id (Integer) or any object
 * whose text is shown.
 */
public final class Toaster {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Toaster() {
    }

    public static void show(Context context, Object message) {
        MAIN.post(new ContextRunnable(context, message, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY));
    }

    public static void showLong(Context context, Object message) {
        MAIN.post(new ContextRunnable(context, message, Toast.LENGTH_LONG, Gravity.NO_GRAVITY));
    }

    /**
     * Runs on the main thread (ContextRunnable). A gravity of Gravity.NO_GRAVITY keeps the
     * toast's own position.
     */
    public static void show(Context context, Object message, int duration, int gravity) {
        CharSequence text = message instanceof Integer
                ? context.getString((Integer) message) : String.valueOf(message);
        Toast toast = Toast.makeText(context, text, duration);
        if (gravity != Gravity.NO_GRAVITY) {
            toast.setGravity(gravity, 0, 0);
        }
        toast.show();
    }
}
