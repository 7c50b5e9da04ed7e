/*
 * Tests an item; QueryList filters, finds and removes items by it.
 */
package sedi.android.utils.linq;

public interface IWhere<T> {
    boolean Condition(T item);
}
