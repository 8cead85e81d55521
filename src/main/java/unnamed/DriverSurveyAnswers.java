package unnamed;

import java.util.List;

/**
 * The FieldIndex indexes, not declaration order, fix the field sequence; here they run 0 to 3.
 */
public class DriverSurveyAnswers {
	@FieldIndex(index = 0)
	public int index0Value;
	@FieldIndex(index = 1)
	public String name;
	@FieldIndex(index = 2)
	public List<FareGroup> items;
	@FieldIndex(index = 3)
	public int count;

    public DriverSurveyAnswers(int index0Value, String name, List<FareGroup> items, int count) {
        this.index0Value = index0Value;
        this.name = name;
        this.items = items;
        this.count = count;
    }
}
