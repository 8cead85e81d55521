package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * When a car-marker move ends, lets the overlay recentre the camera and report the new position.
 */
class MarkerAnimatorListener extends AnimatorListenerAdapter {
    private final CarMapOverlay overlay;

    MarkerAnimatorListener(CarMapOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        overlay.onCarMoved(AppConfig.getInstance());
    }
}
