/*
 * Builds log strings that open with a DRIVER_LOG line and the current driver ID, then add labelled
 * fields joined by " --> " markers and newlines; the overloads differ only in which fields follow.
 */
package sedi.android.utils

import sedi.android.objects.Driver

/**
 * Fields go code, then class, then message; text is inserted as is, so newlines inside a message
 * carry into the log entry.
 */
fun wrapLogs(code: Int, exceptionName: String, exceptionMessage: String): String {
    return "DRIVER_LOG\nDriverID: ${Driver.me().driverId} --> \n" +
            "ErrorCode: $code --> \n" +
            "ExceptionClass: $exceptionName --> \n" +
            "ExceptionMessage: $exceptionMessage"
}

/**
 * A throwable with no message shows as null after the stack trace.
 */
fun wrapLogs(exception: Throwable, stackTrace: String): String {
    return "DRIVER_LOG\nDriverID: ${Driver.me().driverId} --> \n" +
            "StackTrace: $stackTrace --> \n" +
            "ExceptionMessage: ${exception.message}"
}

/**
 * A null message becomes the literal Null, e.g. ErrorMessage: Null, rather than dropping the
 * field.
 */
fun wrapLogs(methodName: String, errorMessage: String?): String {
    return if (errorMessage != null) {
        "DRIVER_LOG\nDriverID: ${Driver.me().driverId} --> \n" +
                "ExceptionMethod: $methodName --> \n" +
                "ErrorMessage: $errorMessage"
    } else {
        "DRIVER_LOG\nDriverID: ${Driver.me().driverId} --> \n" +
                "ExceptionMethod: $methodName --> \n" +
                "ErrorMessage: Null"
    }
}

fun wrapLogs(messageLog: String?): String {
    return if (messageLog != null) {
        "DRIVER_LOG\nDriverID: ${Driver.me().driverId} --> \n" +
                "LogMessage: " + messageLog
    } else {
        "DRIVER_LOG\nDriverID: ${Driver.me().driverId} --> \n" +
                "LogMessage: Null"
    }
}
