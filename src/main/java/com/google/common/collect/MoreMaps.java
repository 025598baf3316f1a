package com.google.common.collect;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/** Map helpers (own code in Guava's package). */
public final class MoreMaps {
    private MoreMaps() {
    }

    public static <V> Map<String, V> newCaseInsensitiveMap() {
        // Mutable; putting a key that differs only in case replaces the value but keeps the first
        // key's spelling. Null keys throw.
        return new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    }

    // Keys equal but for case are rejected.
    public static <V> Map<String, V> toImmutableCaseInsensitiveMap(Map<String, V> map) {
        // Keys come out in case-insensitive order.
        return ImmutableSortedMap.copyOf(map, String.CASE_INSENSITIVE_ORDER);
    }

    // A sorted map (such as a case-insensitive one) keeps its ordering.
    @SuppressWarnings("unchecked")
    public static <K, V> Map<K, V> toImmutableMap(Map<K, V> map) {
        // copyOfSorted keeps the source's comparator, so a case-insensitive map stays
        // case-insensitive.
        return map instanceof SortedMap
            ? ImmutableSortedMap.copyOfSorted((SortedMap<K, V>) map)
            : ImmutableMap.copyOf(map);
    }
}
