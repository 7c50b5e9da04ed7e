/*
 * Covers QueryList's filtering, projection, sorting, lookup and removal methods. Queries return
 * new lists without touching the source, while RemoveAll edits the list itself.
 */
package sedi.android.utils.linq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class QueryListTest {

    @Test
    public void queriesReturnNewListsAndLeaveTheSourceAlone() {
        // "fig" appears twice to exercise Distinct and sort stability.
        QueryList<String> words = new QueryList<>(new String[]{"pear", "fig", "apple", "kiwi", "fig"});

        assertEquals(Arrays.asList("pear", "apple", "kiwi"), words.Where(w -> w.length() > 3));
        assertEquals(Arrays.asList(4, 3, 5, 4, 3), words.Select(String::length));
        // 4 + 3 + 5 + 4 + 3 = 19.
        assertEquals(19.0, words.Sum(w -> w.length()), 0.0);
        // Distinct keeps the first occurrence, in original order.
        assertEquals(Arrays.asList("pear", "fig", "apple", "kiwi"), words.Distinct());
        // stable: equal keys keep their order (pear before kiwi, fig before fig)
        assertEquals(Arrays.asList("fig", "fig", "pear", "kiwi", "apple"), words.OrderBy(String::length));
        // Descending is stable as well: pear stays before kiwi.
        assertEquals(Arrays.asList("apple", "pear", "kiwi", "fig", "fig"), words.OrderByDescending(String::length));
        // After every query the source still holds its original five words in order.
        assertEquals(Arrays.asList("pear", "fig", "apple", "kiwi", "fig"), words);
    }

    @Test
    public void lookupsGiveNullWhenNothingMatches() {
        QueryList<Integer> ids = new QueryList<>(Arrays.asList(3, 8, 12));

        assertEquals(Integer.valueOf(8), ids.FirstOrDefault(id -> id > 5));
        assertNull(ids.FirstOrDefault(id -> id > 20));
        assertEquals(Integer.valueOf(3), ids.FirstOrDefault());
        assertEquals(Integer.valueOf(12), ids.LastOrDefault());
        // Index 3 is one past the end of three items and gives null rather than an exception.
        assertNull(ids.tryGet(3));
        assertNull(ids.tryGet(-1));
        assertTrue(ids.Contains(id -> id == 12));
        assertFalse(ids.Contains(id -> id == 5));
        // An empty list gives null from both ends.
        assertNull(new QueryList<Integer>().FirstOrDefault());
        assertNull(new QueryList<Integer>().LastOrDefault());
    }

    @Test
    public void removeAllRemovesEveryMatchInPlace() {
        QueryList<Integer> ids = new QueryList<>(Arrays.asList(1, 4, 4, 7, 4));

        // All three 4s go, including the adjacent pair, so removal does not skip elements.
        ids.RemoveAll(id -> id == 4);

        assertEquals(Arrays.asList(1, 7), ids);
    }
}
