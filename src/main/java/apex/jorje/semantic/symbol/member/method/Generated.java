package apex.jorje.semantic.symbol.member.method;

/** Who wrote a method: the user in source, or the compiler. */
public enum Generated {
    USER,
    /**
     * Every value other than USER counts as compiler-written.
     */
    ANONYMOUS;

    public boolean isUserDefined() {
        return this == USER;
    }
}
