package sedi.android.taximeter.enums;

/**
 * Single days carry Joda's day numbers (Monday 1 to Sunday 7); the two groups get codes outside
 * that range, so no date matches them by code.
 */
public enum DayOfWeek
{
	Monday(1),
	Tuesday(2),
	Wednesday(3),
	Thursday(4),
	Friday(5),
	Saturday(6),
	Sunday(7),
	Weekdays(8),
	Weekend(9);

	private int m_code;

	private DayOfWeek(int code)
	{
		m_code = code;
	}

	public int GetCode()
	{
		return m_code;
	}
}
