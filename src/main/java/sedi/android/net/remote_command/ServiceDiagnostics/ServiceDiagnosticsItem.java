package sedi.android.net.remote_command.ServiceDiagnostics;

import org.joda.time.DateTime;

/**
 * One failed command, as sent with SendServiceDiagnosticsData.
 */
public class ServiceDiagnosticsItem {
    public DateTime Date;
    public ServiceErrorType ErrorType;
    public String Command;
    public String CommandId;
}
