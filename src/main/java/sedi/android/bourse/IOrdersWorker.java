package sedi.android.bourse;

import android.content.Context;

/**
 * Takes or refuses the orders offered to the driver.
 */
public interface IOrdersWorker {
    void takeBourseOrder(Context context, int orderId);

    void takeGeneralOrder(int orderId);

    void refuseGeneralOrder(int orderId);
}
