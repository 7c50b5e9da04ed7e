/*
 * Lists the order payment filters and maps each to a fixed index, 0 to 2, and back. Any index
 * outside that range maps to All, whose index is 0.
 */
package sedi.android.orders;

public enum MobileOrderPaymentType {
    All,
    Cash,
    Cashless;

    public int GetIndex(){
        switch (this){
            case All:
                return 0;
            case Cash:
                return 1;
            case Cashless:
                return 2;
        }

        return 0;
    }

    public static MobileOrderPaymentType GetMobileOrderPaymentType(int index){
        switch (index){
            case 0: return All;
            case 1: return Cash;
            case 2: return Cashless;
        }

        return All;
    }
}
