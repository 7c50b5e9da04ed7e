/*
 * Lists the build variants; Application.BUILD_TYPE holds one, and the menu factories switch on it
 * to pick their items.
 */
package sedi.android.fabrics;

public enum BuildTypes {
    SeDi,
    LiveTaxi,
    Bonus,
    Busvan,
    Snt,
    UjeEdu,
    Klass,
    ProxyCenter,
    T24,
    Zakaz,
    Evo,
    Teleport,
    TaxiOptimal,
    Taxphone,
    Faeton,
    Tabarman,
    NorthCity,
    LiveCab,
    Cheap,
    MyTaxiPro,
    DobriMir,
    ServiceDirect,
    GoodStyle,
}
