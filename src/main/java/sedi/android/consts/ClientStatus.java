package sedi.android.consts;

/** Driver/order status; the priory is the status code (BackgroundGPSDriverWorker maps it back) and orders the order's stages. */
public enum ClientStatus {
    Unknown(0),
    Free(1),
    InWay(2),
    NearCustomer(3),
    DriverWaitCustomer(4),
    Work(5),
    WaitNextOrder(6),
    Alarm(7),
    CancelAlarm(8),
    DoneNoClient(9),
    Break(10),
    Busy(11),
    Offline(12),
    WithNextOrder(13),
    Forbidden(14),
    NotWork(15),
    WorkAllowed(16),
    RoleNotAllowed(17),
    CompleteOrder(18);

    private final int mPriory;

    ClientStatus(int priory) {
        mPriory = priory;
    }

    public int getPriory() {
        return mPriory;
    }

    /** True when status comes before other. */
    public static boolean before(ClientStatus status, ClientStatus other) {
        return status.getPriory() < other.getPriory();
    }

    /** True while the order is being carried out (the taximeter's working statuses). */
    public static boolean workNow(ClientStatus status) {
        return status == Work || status == WaitNextOrder;
    }
}
