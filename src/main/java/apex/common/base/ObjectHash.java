package apex.common.base;

import java.util.Arrays;

/**
 * Hash codes over several values, null-tolerant.
 */
public final class ObjectHash {
    private ObjectHash() {
    }

    public static int hash(Object... values) {
        return Arrays.hashCode(values);
    }
}
