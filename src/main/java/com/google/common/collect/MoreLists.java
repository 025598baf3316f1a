/*
 * Collects into, or trims, Guava immutable lists.
 */
package com.google.common.collect;

import java.util.List;
import java.util.stream.Collector;

/** List helpers (own code in Guava's package). */
public final class MoreLists {
    private MoreLists() {
    }

    public static <T> Collector<T, ?, List<T>> toImmutableList(int expectedSize) {
        // The builder is presized to expectedSize, and parallel partial results merge by appending
        // the right builder's contents to the left one.
        return Collector.<T, ImmutableList.Builder<T>, List<T>>of(
            () -> ImmutableList.builderWithExpectedSize(expectedSize),
            ImmutableList.Builder::add,
            (left, right) -> left.addAll(right.build()),
            ImmutableList.Builder::build);
    }

    public static <T> List<T> removeLast(List<T> list) {
        // Copies all but the last element, so [a, b, c] gives [a, b], and an empty list gives an
        // empty list.
        return list.isEmpty() ? ImmutableList.of() : ImmutableList.copyOf(list.subList(0, list.size() - 1));
    }
}
