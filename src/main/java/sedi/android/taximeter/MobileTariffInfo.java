package sedi.android.taximeter;

/**
 * Tariff reply of GetTariff2: the tariff record, the order's special services and discount, and
 * whether the tariff is a rent.
 */
public class MobileTariffInfo
{
	public String Tariff2;
	public MobileSpecialService[] SpecialServices;
	public MobileDiscount Discount;
	public boolean Rent;
}
