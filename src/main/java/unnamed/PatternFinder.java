/*
 * Searches a rectangular window of a bit matrix for a small square target: a dark run flanked by
 * light runs, each close to expectedModuleSize wide. find scans rows outward from the window's
 * middle and checks each row hit vertically in crossCheckVertical. A hit is stored in
 * possibleCenters, and it is confirmed and returned as soon as a later hit lands near it. Without
 * a confirmation the first stored candidate is returned, and with none at all NotFoundException is
 * thrown.
 */
package unnamed;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPointCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class PatternFinder {
    private final List<FinderPattern> possibleCenters;
    /**
     * Scratch counts used only by crossCheckVertical, kept apart from find's local row counts so a
     * vertical check leaves the horizontal scan intact.
     */
    private final int[] stateCounts;
    private final int minX;
    private final int minY;
    private final int width;
    private final int height;
    private final BitMatrix2 image;
    private final float expectedModuleSize;
    private final ResultPointCallback resultPointCallback;

    PatternFinder(BitMatrix2 image, int minX, int minY, int width, int height, float expectedModuleSize, ResultPointCallback resultPointCallback) {
        this.image = image;
        this.possibleCenters = new ArrayList<>(5);
        this.minX = minX;
        this.minY = minY;
        this.width = width;
        this.height = height;
        this.expectedModuleSize = expectedModuleSize;
        this.stateCounts = new int[3];
        this.resultPointCallback = resultPointCallback;
    }

    FinderPattern find() throws NotFoundException {
        int startX = this.minX;
        int height = this.height;
        int maxJ = startX + this.width;
        int middleI = this.minY + height / 2;
        int[] stateCount = new int[3];

        for(int iGen = 0; iGen < height; ++iGen) {
            // scan rows alternately below and above the middle
            int i1 = middleI + ((iGen & 1) == 0 ? (iGen + 1) / 2 : -((iGen + 1) / 2));
            stateCount[0] = 0;
            stateCount[1] = 0;
            stateCount[2] = 0;
            int j = startX;

            int currentState;
            // Leading light pixels are skipped so each row starts on a dark run; the counts then
            // hold light, dark and light in slots 0, 1 and 2.
            for(currentState = 0; j < maxJ && !this.image.get(j, i1); ++j) {
            }

            while (j < maxJ) {
                if (this.image.get(j, i1)) {
                    if (currentState == 1) {
                        stateCount[1]++;
                    } else if (currentState == 2) {
                        // A dark pixel after the second light run closes a light-dark-light
                        // triple, tested with j as its end. If it is not confirmed, the trailing
                        // light run becomes the leading one and counting resumes in the dark slot.
                        if (this.isRatioValid(stateCount)) {
                            FinderPattern confirmed = this.handlePossibleCenter(stateCount, i1, j);
                            if (confirmed != null) {
                                return confirmed;
                            }
                        }

                        stateCount[0] = stateCount[2];
                        stateCount[1] = 1;
                        stateCount[2] = 0;
                        currentState = 1;
                    } else {
                        ++currentState;
                        stateCount[currentState]++;
                    }
                } else {
                    if (currentState == 1) {
                        ++currentState;
                    }

                    stateCount[currentState]++;
                }

                ++j;
            }

            // A triple still open at the window's right edge is tested with maxJ as its end.
            if (this.isRatioValid(stateCount)) {
                FinderPattern confirmed = this.handlePossibleCenter(stateCount, i1, maxJ);
                if (confirmed != null) {
                    return confirmed;
                }
            }
        }

        if (this.possibleCenters.isEmpty()) {
            throw NotFoundException.getNotFoundInstance();
        } else {
            return (FinderPattern)this.possibleCenters.get(0);
        }
    }

    /**
     * Gives the middle of the dark run: ending at 20 with dark 4 and trailing light 3, it returns
     * 20 - 3 - 4/2 = 15.
     */
    private static float centerFromEnd(int[] stateCount, int end) {
        return end - stateCount[2] - stateCount[1] / 2.0F;
    }

    /**
     * Each count must lie strictly within half a module of the expected size: with 4.0, only runs
     * of 3, 4 or 5 pass.
     */
    private boolean isRatioValid(int[] stateCount) {
        float moduleSize = this.expectedModuleSize;
        float maxVariance = moduleSize / 2.0F;

        for(int i = 0; i < 3; ++i) {
            if (Math.abs(moduleSize - (float)stateCount[i]) >= maxVariance) {
                return false;
            }
        }

        return true;
    }

    /**
     * Walks up from startI through the dark run and the light run above it, then down from startI
     * + 1 through the rest of the dark run and the light run below. Any run longer than maxCount
     * gives NaN, and so does leaving the image while still in the dark run.
     */
    private float crossCheckVertical(int startI, int centerJ, int maxCount, int originalStateCountTotal) {
        BitMatrix2 image = this.image;
        int maxI = image.getHeight();
        this.stateCounts[0] = 0;
        this.stateCounts[1] = 0;
        this.stateCounts[2] = 0;

        int i;
        for(i = startI; i >= 0 && image.get(centerJ, i) && this.stateCounts[1] <= maxCount; --i) {
            this.stateCounts[1]++;
        }

        if (i >= 0 && this.stateCounts[1] <= maxCount) {
            while(i >= 0 && !image.get(centerJ, i) && this.stateCounts[0] <= maxCount) {
                this.stateCounts[0]++;
                --i;
            }

            if (this.stateCounts[0] > maxCount) {
                return Float.NaN;
            } else {
                for(i = startI + 1; i < maxI && image.get(centerJ, i) && this.stateCounts[1] <= maxCount; ++i) {
                    this.stateCounts[1]++;
                }

                if (i != maxI && this.stateCounts[1] <= maxCount) {
                    while(i < maxI && !image.get(centerJ, i) && this.stateCounts[2] <= maxCount) {
                        this.stateCounts[2]++;
                        ++i;
                    }

                    if (this.stateCounts[2] > maxCount) {
                        return Float.NaN;
                    } else {
                        int stateCountTotal = this.stateCounts[0] + this.stateCounts[1] + this.stateCounts[2];
                        // The vertical total must be within 40% of the horizontal one: for a
                        // horizontal total of 12, a difference of 4 passes and 5 fails.
                        if (Math.abs(stateCountTotal - originalStateCountTotal) * 5 >= originalStateCountTotal * 2) {
                            return Float.NaN;
                        } else {
                            return this.isRatioValid(this.stateCounts) ? centerFromEnd(this.stateCounts, i) : Float.NaN;
                        }
                    }
                } else {
                    return Float.NaN;
                }
            }
        } else {
            return Float.NaN;
        }
    }

    /**
     * maxCount is twice the dark run. A center that passes the vertical check and lies near an
     * existing candidate returns their combined estimate. Otherwise it becomes a new candidate,
     * the callback hears of it, and null lets the scan go on.
     */
    private FinderPattern handlePossibleCenter(int[] stateCount, int i, int j) {
        int stateCountTotal = stateCount[0] + stateCount[1] + stateCount[2];
        float centerJ = centerFromEnd(stateCount, j);
        float centerI = this.crossCheckVertical(i, (int)centerJ, 2 * stateCount[1], stateCountTotal);
        if (!Float.isNaN(centerI)) {
            float estimatedModuleSize = (float)(stateCount[0] + stateCount[1] + stateCount[2]) / 3.0F;
            Iterator iter = this.possibleCenters.iterator();

            while(iter.hasNext()) {
                FinderPattern center = (FinderPattern)iter.next();
                if (center.isNear(estimatedModuleSize, centerI, centerJ)) {
                    return center.combineEstimate(centerI, centerJ, estimatedModuleSize);
                }
            }

            FinderPattern point = new FinderPattern(centerJ, centerI, estimatedModuleSize);
            this.possibleCenters.add(point);
            if (this.resultPointCallback != null) {
                this.resultPointCallback.foundPossibleResultPoint(point);
            }
        }

        return null;
    }
}
