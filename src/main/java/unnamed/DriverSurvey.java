package unnamed;

import java.util.List;

/**
 * The survey offered to the driver (GetDriverSurvey), answered in SurveyReviewFragment.
 */
public class DriverSurvey {
    @FieldIndex(index = 0)
    public int surveyId;
    @FieldIndex(index = 1)
    public String title;
    @FieldIndex(index = 2)
    public boolean available;
    @FieldIndex(index = 3)
    public List<Question> questions;
}
