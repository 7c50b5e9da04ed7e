/*
 * Receives a remote command's outcome: an exception, or the converted result.
 */
package sedi.android.net.remote_command;

public interface IRemoteCallback<T> {
    void Callback(Exception e, T result) throws Exception;
}
