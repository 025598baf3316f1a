package apex.jorje.semantic.symbol.type;

/** Types are equal when their bytecode names (with type arguments) match ignoring case. */
public final class TypeInfoEquivalence {
    private TypeInfoEquivalence() {
    }

    /**
     * Null is equivalent only to null.
     */
    public static boolean isEquivalent(TypeInfo a, TypeInfo b) {
        return a == b || a != null && b != null && a.getBytecodeName().equalsIgnoreCase(b.getBytecodeName());
    }

    /** Equal for equivalent types. */
    public static int hash(TypeInfo type) {
        // Lower-casing makes names that differ only in case hash alike, as isEquivalent requires;
        // null hashes to 0.
        return type == null ? 0 : type.getBytecodeName().toLowerCase().hashCode();
    }
}
