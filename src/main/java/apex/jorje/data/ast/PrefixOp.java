/*
 * Lists the prefix operators; toString returns each one's source symbol.
 */
package apex.jorje.data.ast;

/** Prefix operators. */
public enum PrefixOp {
    POSITIVE("+"),
    NEGATIVE("-"),
    NOT("!"),
    BITWISE_NOT("~"),
    INC("++"),
    DEC("--");

    private final String symbol;

    PrefixOp(String symbol) {
        this.symbol = symbol;
    }

    @Override
    public String toString() {
        return symbol;
    }

    /**
     * True only for ++ and --; the other four operators return false.
     */
    public boolean isIncOrDec() {
        return this == INC || this == DEC;
    }
}
