/*
 * Delegates to Guava, which throws when the iterable has no element or more than one.
 */
package apex.common.collect;

import com.google.common.collect.Iterables;

/** Iterable helpers. */
public final class MoreIterables {
    private MoreIterables() {
    }

    public static <T> T getOnlyElement(Iterable<T> iterable) {
        return Iterables.getOnlyElement(iterable);
    }
}
