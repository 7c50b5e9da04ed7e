/*
 * Eleven kinds of driver notification; the enum holds no data or behaviour, and its ordinals
 * follow the order declared.
 */
package sedi.android.consts;

public enum DriverNotificationType {
    Message,
    RushOrder,
    RushOrderGroup,
    RushYourCustomer,
    PreliminaryToday,
    PreliminaryTodayGroup,
    PreliminaryAnotherDay,
    PreliminaryAnotherDayGroup,
    PreliminaryYourCustomer,
    Auction,
    Assigned
}
