package unnamed;

import android.view.View;

import com.peltafen.widget.SlideLeftViewWidget;

/**
 * Slide listeners that take the widget's open and close as one onSlide(boolean).
 */
public final class SlideViewCallbacks {

    private SlideViewCallbacks() {
    }

    public abstract static class SlideCallback implements SlideLeftViewWidget.OnSlideListener {
        /** true when the slide view was opened, false when it was closed. */
        public abstract void onSlide(boolean slided);

        @Override
        public void onOpened(View v) {
            onSlide(true);
        }

        @Override
        public void onClosed(View v) {
            onSlide(false);
        }
    }
}
