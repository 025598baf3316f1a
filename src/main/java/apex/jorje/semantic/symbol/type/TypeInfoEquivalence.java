package apex.jorje.semantic.symbol.type;

/**
 * Two types are the same type when their bytecode names match ignoring case; a generic type's
 * bytecode name includes its type arguments.
 */
public final class TypeInfoEquivalence {
    private TypeInfoEquivalence() {
    }

    public static boolean isEquivalent(TypeInfo a, TypeInfo b) {
        return a == b || a != null && b != null && a.getBytecodeName().equalsIgnoreCase(b.getBytecodeName());
    }
}
