/*
 * Covers the platform package's own ArrayList batching and DictionaryKeyValue lookups.
 */
package com.taltavik.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CollectionsTest {

    /** Entity lists are changed while iterated: a batch defers adds and removes to endBatch. */
    @Test
    public void batchDefersAddsAndRemovesUntilItEnds() {
        ArrayList list = new ArrayList();
        list.add("a");
        list.add("b");
        list.beginBatch();
        // Inside the batch the list still shows a and b; after endBatch a is gone, c is added, and
        // adding then removing d cancels out.
        list.add("c");
        list.remove("a");
        list.add("d");
        list.remove("d");
        assertEquals(2, list.size());
        assertTrue(list.contains("a"));
        list.endBatch();
        assertEquals(2, list.size());
        assertEquals("b", list.get(0));
        assertEquals("c", list.get(1));
        assertFalse(list.contains("d"));

        // Once the list is empty, getLast and getFirst return null.
        list.removeLast();
        list.removeLast();
        assertEquals(null, list.getLast());
        assertEquals(null, list.getFirst());
    }

    @Test
    public void dictionaryDefaultsKeysAndValues() {
        DictionaryKeyValue dict = new DictionaryKeyValue();
        dict.put(1, "one");
        // A key stored with null still counts in keys() and values(), but getOrDefault gives the
        // default for it, as for an absent key.
        dict.put(2, null);
        assertEquals("one", dict.getOrDefault(1, "x"));
        assertEquals("x", dict.getOrDefault(2, "x"));
        assertEquals("x", dict.getOrDefault(3, "x"));
        assertEquals(2, dict.keys().length);
        assertEquals(2, dict.values().length);

        DictionaryKeyValue other = new DictionaryKeyValue();
        other.put(1, "uno");
        other.put(4, "four");
        // putAll overwrites key 1 and adds 4, giving 3 entries; remove returns the removed value.
        dict.putAll(other);
        assertEquals("uno", dict.get(1));
        assertEquals(3, dict.size());
        assertEquals("four", dict.remove(4));
        assertEquals(0, new DictionaryKeyValue().values().length);
    }
}
