package unnamed;

import androidx.annotation.NonNull;

/**
 * One survey of the driver's survey list (SurveyListRequest); times in seconds. Newest first.
 */
public class SurveySummary implements Comparable<SurveySummary> {
    @FieldIndex(index = 0)
    public int id;
    @FieldIndex(index = 1)
    public String title;
    @FieldIndex(index = 2)
    public long startTime;
    @FieldIndex(index = 3)
    public long endTime;
    @FieldIndex(index = 4)
    public boolean completed;

    @Override
    public int compareTo(@NonNull SurveySummary other) {
        return AppUtils.compareNumbers(other.startTime, this.startTime);
    }
}
