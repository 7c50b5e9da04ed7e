package sedi.android.taximeter;

/**
 * Trip history of an accumulating tariff entry, created with each MainCostBase; no values are
 * kept in it yet.
 */
public class HistoryValues
{
}
