/*
 * Lists arithmetic, shift and bitwise operators; toString gives the symbol, so AND prints "&", not
 * "&&".
 */
package apex.jorje.data.ast;

/** Arithmetic and bitwise operators. */
public enum BinaryOp {
    ADDITION("+"),
    SUBTRACTION("-"),
    MULTIPLICATION("*"),
    DIVISION("/"),
    LEFT_SHIFT("<<"),
    RIGHT_SHIFT(">>"),
    UNSIGNED_RIGHT_SHIFT(">>>"),
    AND("&"),
    OR("|"),
    XOR("^");

    private final String symbol;

    BinaryOp(String symbol) {
        this.symbol = symbol;
    }

    @Override
    public String toString() {
        return symbol;
    }
}
