/*
 * Holds a collector that joins ["a", "b"] into "(a, b)" and an empty stream into "()".
 */
package apex.common.base;

import java.util.stream.Collector;
import java.util.stream.Collectors;

/** String joining helpers. */
public final class MoreStrings {
    public static final Collector<CharSequence, ?, String> ON_COMMA_AND_SPACE_ENCLOSING_PARENTHESISES =
        Collectors.joining(", ", "(", ")");

    private MoreStrings() {
    }
}
