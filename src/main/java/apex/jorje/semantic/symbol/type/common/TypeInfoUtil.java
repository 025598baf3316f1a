package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * Questions about where a type is declared.
 */
public final class TypeInfoUtil {
    private TypeInfoUtil() {
    }

    public static boolean isTopLevel(TypeInfo type) {
        return type.getEnclosingType() == null;
    }

    /** The outermost type enclosing the type, or the type itself when it is top-level. */
    public static TypeInfo getTopLevel(TypeInfo type) {
        TypeInfo topLevel = type;
        while (topLevel.getEnclosingType() != null) {
            topLevel = topLevel.getEnclosingType();
        }
        return topLevel;
    }
}
