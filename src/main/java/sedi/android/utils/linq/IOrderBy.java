/*
 * Gives an item's sort key; QueryList sorts by it, nulls first.
 */
package sedi.android.utils.linq;

public interface IOrderBy<T> {
    Comparable OrderBy(T item);
}
