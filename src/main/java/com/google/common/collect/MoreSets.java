/*
 * Static set factories: an immutable set sorted without regard to case, and an insertion-ordered
 * LinkedHashSet built from varargs.
 */
package com.google.common.collect;

import java.util.Arrays;
import java.util.Collection;
import java.util.Set;

/** Set helpers (own code in Guava's package). */
public final class MoreSets {
    private MoreSets() {
    }

    public static Set<String> toImmutableCaseInsensitiveSet(Collection<String> values) {
        // Strings that differ only in case collapse to one element, the first one given.
        return ImmutableSortedSet.copyOf(String.CASE_INSENSITIVE_ORDER, values);
    }

    @SafeVarargs
    public static <T> Set<T> newLinkedHashSet(T... elements) {
        return Sets.newLinkedHashSet(Arrays.asList(elements));
    }
}
