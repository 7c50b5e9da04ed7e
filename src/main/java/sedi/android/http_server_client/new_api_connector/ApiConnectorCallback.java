/*
 * Receives an asynchronous call's outcome: the parsed result, or the exception.
 */
package sedi.android.http_server_client.new_api_connector;

public interface ApiConnectorCallback<T> {

    void onSuccess(T result);

    void onFailure(Exception e);
}
