/*
 * Adds query helpers to ArrayList. Where, Select, Distinct and the sorts each build a fresh
 * QueryList, while RemoveAll changes this list in place. FirstOrDefault, LastOrDefault and tryGet
 * return null instead of throwing, so a null result can also mean that a stored element is null.
 */
package sedi.android.utils.linq;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;

/** ArrayList with LINQ-like queries; each query returns a new list and leaves this one as it is. */
public class QueryList<T> extends ArrayList<T> {

    public QueryList() {
    }

    public QueryList(Collection<? extends T> items) {
        super(items);
    }

    public QueryList(T[] items) {
        // Arrays.asList gives a fixed-size view, which super copies, so this list stays growable;
        // a null array throws.
        super(Arrays.asList(items));
    }

    public QueryList<T> Where(IWhere<T> where) {
        QueryList<T> result = new QueryList<>();
        for (T item : this) {
            if (where.Condition(item))
                result.add(item);
        }
        return result;
    }

    public boolean Contains(IWhere<T> where) {
        for (T item : this) {
            if (where.Condition(item))
                return true;
        }
        return false;
    }

    public T FirstOrDefault() {
        return isEmpty() ? null : get(0);
    }

    public T FirstOrDefault(IWhere<T> where) {
        for (T item : this) {
            if (where.Condition(item))
                return item;
        }
        return null;
    }

    public T LastOrDefault() {
        return isEmpty() ? null : get(size() - 1);
    }

    public T tryGet(int index) {
        return index >= 0 && index < size() ? get(index) : null;
    }

    /** The first count items (all of them when there are fewer). */
    public QueryList<T> getTop(int count) {
        // Clamping keeps subList in range: a count of -1 gives an empty list, and 10 on a list of
        // 3 gives all 3. The sublist is copied, so later changes to either list do not affect the
        // other.
        return new QueryList<>(subList(0, Math.max(0, Math.min(count, size()))));
    }

    public void RemoveAll(IWhere<T> where) {
        // Removal goes through the iterator, because removing inside a for-each loop would throw
        // ConcurrentModificationException.
        Iterator<T> iterator = iterator();
        while (iterator.hasNext()) {
            if (where.Condition(iterator.next()))
                iterator.remove();
        }
    }

    public <R> QueryList<R> Select(ISelect<T, R> select) {
        QueryList<R> result = new QueryList<>();
        for (T item : this)
            result.add(select.Select(item));
        return result;
    }

    public double Sum(IMath<T> math) {
        double sum = 0;
        for (T item : this)
            sum += math.GetValue(item);
        return sum;
    }

    public QueryList<T> Distinct() {
        // LinkedHashSet drops later duplicates by equals/hashCode and keeps the order in which
        // items were first seen.
        return new QueryList<>(new LinkedHashSet<>(this));
    }

    public QueryList<T> OrderBy(IOrderBy<T> orderBy) {
        return sorted(orderBy, false);
    }

    public QueryList<T> OrderByDescending(IOrderBy<T> orderBy) {
        return sorted(orderBy, true);
    }

    // stable sort; null keys go first in ascending order
    @SuppressWarnings("unchecked")
    private QueryList<T> sorted(IOrderBy<T> orderBy, boolean descending) {
        Comparator<T> comparator = (a, b) -> {
            Comparable ka = orderBy.OrderBy(a);
            Comparable kb = orderBy.OrderBy(b);
            if (ka == null || kb == null)
                return ka == kb ? 0 : (ka == null ? -1 : 1);
            return ka.compareTo(kb);
        };
        QueryList<T> result = new QueryList<>(this);
        // For descending order, reversed() also moves null keys to the end. The copy is sorted, so
        // this list keeps its order.
        result.sort(descending ? comparator.reversed() : comparator);
        return result;
    }
}
