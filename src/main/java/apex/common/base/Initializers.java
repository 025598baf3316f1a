package apex.common.base;

import java.util.function.Function;

/**
 * Lazy initialization helpers.
 */
public final class Initializers {
    private Initializers() {
    }

    /**
     * A function that runs the given one once, on its first call, and then returns that result
     * whatever the argument (e.g. a type's fields, built from the type on first use).
     */
    public static <T, R> Function<T, R> memoize(Function<T, R> function) {
        return new Function<T, R>() {
            private volatile R value;

            @Override
            public R apply(T input) {
                R result = value;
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
