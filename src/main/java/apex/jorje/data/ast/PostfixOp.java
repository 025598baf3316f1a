/*
 * Lists the postfix increment and decrement operators, each printing as its source symbol through
 * toString.
 */
package apex.jorje.data.ast;

/** Postfix operators. */
public enum PostfixOp {
    INC("++"),
    DEC("--");

    private final String symbol;

    PostfixOp(String symbol) {
        this.symbol = symbol;
    }

    @Override
    public String toString() {
        return symbol;
    }
}
