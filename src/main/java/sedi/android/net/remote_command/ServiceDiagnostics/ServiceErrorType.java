/*
 * Failure kinds that ServiceDiagnosticsHelper.Save stores in each diagnostics item's ErrorType.
 */
package sedi.android.net.remote_command.ServiceDiagnostics;

public enum ServiceErrorType {
    ServerIsUnavailable,
    TimeOut
}
