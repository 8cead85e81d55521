package unnamed;

import android.view.View;

import com.peltafen.base.map.MapController;
import com.peltafen.sdriver.main.MainActivity;

/**
 * Measures the views drawn over the top and the bottom of the map once they are laid out, and
 * hands their heights on as the map padding. A missing view takes no room.
 */
public abstract class PaddingCallbackBase {
    protected final MainActivity activity;

    public PaddingCallbackBase(MainActivity activity) {
        this.activity = activity;
    }

    public void measure(final View topView, final View bottomView) {
        final View laidOut = topView != null ? topView : bottomView;
        if (laidOut == null) {
            onPaddingReady(new MapController.Padding());
            return;
        }
        laidOut.post(() -> {
            if (activity.isFinishing()) {
                return;
            }
            MapController.Padding padding = new MapController.Padding();
            padding.top = topView != null ? topView.getHeight() : 0;
            padding.bottom = bottomView != null ? bottomView.getHeight() : 0;
            onPaddingReady(padding);
        });
    }

    public abstract void onPaddingReady(MapController.Padding padding);
}
