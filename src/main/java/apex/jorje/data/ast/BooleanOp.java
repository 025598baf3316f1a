/*
 * Lists comparison and logical operators, which print as their symbols; "!=" and "<>" are separate
 * constants, as are the triple forms.
 */
package apex.jorje.data.ast;

/** Comparison and logical operators. */
public enum BooleanOp {
    DOUBLE_EQUAL("=="),
    TRIPLE_EQUAL("==="),
    NOT_EQUAL("!="),
    ALT_NOT_EQUAL("<>"),
    NOT_TRIPLE_EQUAL("!=="),
    LESS_THAN("<"),
    GREATER_THAN(">"),
    LESS_THAN_EQUAL("<="),
    GREATER_THAN_EQUAL(">="),
    AND("&&"),
    OR("||");

    private final String symbol;

    BooleanOp(String symbol) {
        this.symbol = symbol;
    }

    @Override
    public String toString() {
        return symbol;
    }
}
