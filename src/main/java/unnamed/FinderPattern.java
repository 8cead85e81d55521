package unnamed;

import com.google.zxing.ResultPoint;

/**
 * A finder pattern: its center and its estimated module size.
 */
public final class FinderPattern extends ResultPoint {

    private final float estimatedModuleSize;

    FinderPattern(float posX, float posY, float estimatedModuleSize) {
        super(posX, posY);
        this.estimatedModuleSize = estimatedModuleSize;
    }

    // Whether the given center and module size are close to this pattern's
    boolean isNear(float deviationEstimatedModuleSize, float centerY, float centerX) {
        if (Math.abs(centerY - b()) <= deviationEstimatedModuleSize &&
                Math.abs(centerX - a()) <= deviationEstimatedModuleSize) {
            float differenceModuleSize = Math.abs(deviationEstimatedModuleSize - estimatedModuleSize);
            return differenceModuleSize <= estimatedModuleSize || differenceModuleSize <= 1.0f;
        }
        return false;
    }

    /**
     * Combines this pattern with a new estimate by averaging center and module size.
     */
    FinderPattern combineEstimate(float centerY, float centerX, float newModuleSize) {
        float combinedX = (a() + centerX) / 2.0f;
        float combinedY = (b() + centerY) / 2.0f;
        float combinedModuleSize = (estimatedModuleSize + newModuleSize) / 2.0f;
        return new FinderPattern(combinedX, combinedY, combinedModuleSize);
    }

}
