/*
 * Gets the outcome of AsyncAction.run on the main thread: error is null on success, and result is
 * null on failure.
 */
package sedi.android.async;

public interface IActionFeedback<T> {
    void FeedbackUiThread(Exception error, T result);
}
