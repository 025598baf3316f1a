/*
 * Tests for and finds the outermost type by following enclosing types.
 */
package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.symbol.type.TypeInfo;

/** Where a type is declared. */
public final class TypeInfoUtil {
    private TypeInfoUtil() {
    }

    public static boolean isTopLevel(TypeInfo type) {
        return type.getEnclosingType() == null;
    }

    public static TypeInfo getTopLevel(TypeInfo type) {
        TypeInfo topLevel = type;
        // Climbs until it reaches a type with no enclosing type, so a top-level type returns
        // itself.
        while (topLevel.getEnclosingType() != null) {
            topLevel = topLevel.getEnclosingType();
        }
        return topLevel;
    }
}
