/*
 * Declares one no-argument method, action, for callers to implement.
 */
package sedi.android.utils;

public interface IAction {
    void action();
}
