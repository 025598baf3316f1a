/*
 * Gives predicates that ignore both arguments and return a fixed answer, for callers that need to
 * accept or reject everything.
 */
package apex.jorje.semantic.symbol.type.common;

import java.util.function.BiPredicate;

/** Constant predicates of two arguments. */
public final class BiPredicates {
    private BiPredicates() {
    }

    public static <T, U> BiPredicate<T, U> alwaysTrue() {
        return (t, u) -> true;
    }

    public static <T, U> BiPredicate<T, U> alwaysFalse() {
        return (t, u) -> false;
    }
}
