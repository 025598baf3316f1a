/*
 * Lists the plain and compound assignment operators, each of which prints as its source symbol.
 */
package apex.jorje.data.ast;

/** Assignment operators. */
public enum AssignmentOp {
    EQUALS("="),
    ADDITION_EQUALS("+="),
    SUBTRACTION_EQUALS("-="),
    MULTIPLICATION_EQUALS("*="),
    DIVISION_EQUALS("/="),
    AND_EQUALS("&="),
    OR_EQUALS("|="),
    XOR_EQUALS("^="),
    LEFT_SHIFT_EQUALS("<<="),
    RIGHT_SHIFT_EQUALS(">>="),
    UNSIGNED_RIGHT_SHIFT_EQUALS(">>>=");

    /**
     * Returned by toString, so UNSIGNED_RIGHT_SHIFT_EQUALS prints as ">>>=" rather than as its
     * constant name.
     */
    private final String symbol;

    AssignmentOp(String symbol) {
        this.symbol = symbol;
    }

    @Override
    public String toString() {
        return symbol;
    }
}
