package sedi.android.taximeter.parameters;

/**
 * A tariff condition parsed from a raw tariff record. A disabled parameter was absent from the
 * record and takes no part in matching.
 */
public interface IParameter
{
	boolean IsEnabled();

	void SetEnabled(boolean value);

	boolean IsCondition();

	void SetCondition(boolean value);
}
