/*
 * Builds a record's label: EXTENDED records show their first four mode values and the timestamp as
 * a Date, while others show only the first and third values plus the Date.
 */
package unnamed;

import java.util.Date;

public class LogEntryFormatter extends ItemMenuBuilder
{

	public LogEntryFormatter(AppContext context)
	{
		super(context);
	}

	public String labelOf(DatedRecord record)
	{
		if (record.getFieldSet() == Constants.EXTENDED)
			return Strings.get(-809883783, new Object[] {
				record.getValue(Mode.FIRST).value, record.getValue(Mode.SECOND).value, record.getValue(Mode.THIRD).value, record.getValue(Mode.FOURTH).value, new Date(record.timestamp)
			});
		else
			return Strings.get(-809883784, new Object[] {
				record.getValue(Mode.FIRST).value, record.getValue(Mode.THIRD).value, new Date(record.timestamp)
			});
	}
}
