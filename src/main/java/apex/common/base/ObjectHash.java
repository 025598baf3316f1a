package apex.common.base;

import java.util.Arrays;

/** Null-tolerant hash codes over several values. */
public final class ObjectHash {
    private ObjectHash() {
    }

    public static int hash(Object... values) {
        // Null entries hash as 0 and order counts, so hash(a, b) generally differs from hash(b,
        // a).
        return Arrays.hashCode(values);
    }
}
