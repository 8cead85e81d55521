/*
 * Holds a date range with a period type, TODAY by default, and a name. clone comes from
 * Object.clone, so the copy shares the same Calendar objects.
 */
package unnamed;

import java.util.Calendar;

public class DateFilter implements Cloneable {
	public Calendar startDate;
	public Calendar endDate;
	public FilterType period = FilterType.TODAY;

	public String name;

	public DateFilter() {
	}

	@Override
    public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public DateFilter(Calendar startDate, Calendar endDate) {
		super();
		this.startDate = startDate;
		this.endDate = endDate;
	}

}
