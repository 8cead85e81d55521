package unnamed;

import android.graphics.Rect;
import android.util.Log;

import com.journeyapps.barcodescanner.B;

public class PreviewScaler extends PreviewStrategy {
    private static final String TAG = "yw";

    @Override
    protected float computeScore(B size, B bestPreviewSize) {
        if (size.a <= 0 || size.b <= 0) {
            // A size with a non-positive a or b scores 0.
            return 0f;
        }

        B scaledPreview = size.d(bestPreviewSize);
        float scaleXtoBeEqual = 1.0f * scaledPreview.a / size.a;

        float scaleX = scaleXtoBeEqual;
        // For example, a ratio of 2 gives 0.5 to the power 1.1, about 0.466.
        if (scaleXtoBeEqual > 1.0f) {
            // Upscaling scores slightly lower than downscaling
            scaleX = (float) Math.pow(1.0f / scaleXtoBeEqual, 1.1);
        }

        // Ratio of the wanted size to the scaled preview, per axis
        float widthRatio = 1.0f * bestPreviewSize.a / scaledPreview.a;

        // Product of the ratios on both axes; with a wanted 100 by 100 and a scaled 200 by 100 it
        // is 0.5, so the score becomes 8 times scaleX.
        float cropRatio = 1.0f * bestPreviewSize.b / scaledPreview.b * widthRatio;

        // Penalize the crop ratio cubed, weighted by the scale score
        return 1.0f / cropRatio / cropRatio / cropRatio * scaleX;
    }

    @Override
    public Rect computeCropRect(B size, B bestPreviewSize) {
        B scaledPreview = size.d(bestPreviewSize);
        Log.i(TAG, "Preview: " + size + "; Scaled: " + scaledPreview + "; Want: " + bestPreviewSize);

        // Half the overhang on each axis; a scaled a of 200 and a wanted a of 100 give a dx of 50
        // and a rect from -50 to 150. Integer division drops odd remainders.
        int dx = (scaledPreview.a - bestPreviewSize.a) / 2;
        int dy = (scaledPreview.b - bestPreviewSize.b) / 2;

        return new Rect(-dx, -dy, scaledPreview.a - dx, scaledPreview.b - dy);

    }
}
