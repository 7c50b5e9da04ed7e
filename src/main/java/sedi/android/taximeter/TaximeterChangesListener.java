package sedi.android.taximeter;

/**
 * Told on the main thread whenever the taximeter's cost or state may have changed.
 */
public interface TaximeterChangesListener
{
	void OnTaximeterCostChanged();
}
