package sedi.android.taximeter.parameters;

/**
 * A condition holding a whole-number from-to range.
 */
public interface IDigitRangeParameter
{
	int GetFrom();

	void SetFrom(int value);

	int GetTo();

	void SetTo(int value);
}
