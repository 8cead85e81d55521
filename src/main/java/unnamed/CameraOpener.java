package unnamed;

import android.util.Log;

/**
 * {@link Runnable} implementation which opens the camera of its
 * {@link CameraController} and reports any failure back to it.
 */
class CameraOpener implements Runnable {

    final CameraController owner;

    CameraOpener(CameraController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Exceptions are reported to the owner and logged here, not thrown, so the running thread
        // never sees a failure to open.
        try {
            Log.d(CameraController.TAG, "Opening camera");
            owner.cameraManager.open();
        } catch (Exception e) {
            owner.notifyError(e);
            Log.e(CameraController.TAG, "Failed to open camera", e);
        }
    }
}
