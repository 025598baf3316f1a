package apex.jorje.semantic.symbol.type.naming;

import java.util.Locale;

/** Type name conventions. */
public final class TypeNameUtil {
    private TypeNameUtil() {
    }

    /** Exception types, and only they, have names ending in "Exception". */
    public static boolean isException(String name) {
        // This is only a suffix check that ignores case: MyException and myexception both match.
        return name.toLowerCase(Locale.ROOT).endsWith("exception");
    }
}
