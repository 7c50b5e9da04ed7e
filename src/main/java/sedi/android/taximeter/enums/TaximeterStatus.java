/*
 * Maps each taximeter status to a fixed integer code and back. The codes 0 to 3 are set explicitly
 * instead of being taken from ordinal positions.
 */
package sedi.android.taximeter.enums;

public enum TaximeterStatus
{
	Free(0),
	WaitingForCustomer(1),
	Work(2),
	Finish(3);
	
	private int m_code;
	
	private TaximeterStatus(int code)
	{
		m_code = code;
	}
	
	public int getCode()
	{
		return m_code;
	}
	
	/**
	 * Reverse of getCode. Any code outside 0 to 3, such as -1 or 7, falls through the switch and
	 * yields Free instead of failing.
	 */
	public static TaximeterStatus GetEnum(int code)
	{
		TaximeterStatus result = TaximeterStatus.Free;
		
		switch(code)
		{
		case 0:
			result = TaximeterStatus.Free;
			break;
			
		case 1:
			result = TaximeterStatus.WaitingForCustomer;
			break;
			
		case 2:
			result = TaximeterStatus.Work;
			break;
			
		case 3:
			result = TaximeterStatus.Finish;
			break;
		}
		
		return result;
	}
}
