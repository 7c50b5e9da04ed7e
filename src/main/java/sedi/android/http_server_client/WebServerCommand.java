package sedi.android.http_server_client;

/**
 * Commands of the web server API; each name is the last path segment of its URL.
 */
public enum WebServerCommand {
    SetImage,
    GetImage,
    UpdateGpsData
}
