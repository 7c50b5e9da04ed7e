/*
 * Work that returns a value and may throw any Exception; AsyncAction and MyAsyncTask run it off
 * the main thread.
 */
package sedi.android.async;

public interface IFunc<T> {
    T Func() throws Exception;
}
