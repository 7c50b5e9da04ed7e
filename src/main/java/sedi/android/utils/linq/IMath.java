/*
 * Maps an item to a number; QueryList.Sum adds these values.
 */
package sedi.android.utils.linq;

public interface IMath<T> {
    double GetValue(T item);
}
