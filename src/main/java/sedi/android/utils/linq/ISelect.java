/*
 * Maps each item to a result; QueryList.Select collects these results.
 */
package sedi.android.utils.linq;

public interface ISelect<T, R> {
    R Select(T item);
}
