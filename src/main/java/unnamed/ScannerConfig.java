/*
 * Holds a width, the current preview size and a PreviewSizeStrategy, and passes size choice and
 * crop-rectangle work to the strategy. pickSize gives the strategy the camera's sizes and
 * currentSize, rotated on request. getCropRect scales an output size against currentSize. With the
 * one-argument constructor currentSize stays null, so getSize returns null and the strategy
 * receives null.
 */
package unnamed;

import android.graphics.Rect;

import java.util.List;

public class ScannerConfig {

    private int width;
    /**
     * PreviewScaler is used until setStrategy replaces it.
     */
    private PreviewSizeStrategy strategy = new PreviewScaler();
    private com.journeyapps.barcodescanner.Size currentSize;
    private boolean useFlag = false;

    private static final String TAG = "xw";

    public ScannerConfig(int width) {
        this.width = width;
    }

    public com.journeyapps.barcodescanner.Size pickSize(List<com.journeyapps.barcodescanner.Size> inputSizes, boolean rotation) {
        // display is null when no current size was given.
        com.journeyapps.barcodescanner.Size display = getSize(rotation);
        com.journeyapps.barcodescanner.Size framingCropSize = strategy.getBestSize(inputSizes, display);
        return framingCropSize;
    }

    public Rect getCropRect(com.journeyapps.barcodescanner.Size outputSize) {
        Rect framingCropRect = strategy.scaleToRect(outputSize, currentSize);
        return framingCropRect;
    }

    public PreviewSizeStrategy getStrategy() {
        return this.strategy;
    }

    public int getWidth() {
        return width;
    }

    public com.journeyapps.barcodescanner.Size getCurrentSize() {
        return currentSize;
    }

    public void setStrategy(PreviewSizeStrategy strategy) {
        this.strategy = strategy;
    }

    public com.journeyapps.barcodescanner.Size getSize(boolean rotation) {
        if (currentSize == null) {
            return null;
        }
        return !rotation ? currentSize : currentSize.rotate();
    }

    public ScannerConfig(int width, com.journeyapps.barcodescanner.Size currentSize) {
        this.width = width;
        this.currentSize = currentSize;
    }
}
