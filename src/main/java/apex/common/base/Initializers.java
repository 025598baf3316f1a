/*
 * Wraps a function so its result is computed once and then shared across threads.
 */
package apex.common.base;

import java.util.function.Function;

/** Lazy initialization helpers. */
public final class Initializers {
    private Initializers() {
    }

    /** Later calls return the first result whatever the argument. */
    public static <T, R> Function<T, R> memoize(Function<T, R> function) {
        return new Function<T, R>() {
            private volatile R value;

            @Override
            public R apply(T input) {
                R result = value;
                // Double-checked locking on the volatile field; a null result is not stored, so
                // the function runs again on the next call.
                if (result == null) {
                    synchronized (this) {
                        result = value;
                        if (result == null) {
                            value = result = function.apply(input);
                        }
                    }
                }
                return result;
            }
        };
    }
}
