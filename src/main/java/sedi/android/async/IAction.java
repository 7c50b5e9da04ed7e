/*
 * Callback that takes one value and returns nothing.
 */
package sedi.android.async;

public interface IAction<T> {
    void action(T value);
}
