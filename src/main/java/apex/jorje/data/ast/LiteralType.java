package apex.jorje.data.ast;

/** The kind of a literal. */
public enum LiteralType {
    STRING("string"),
    INTEGER("integer"),
    LONG("long"),
    DOUBLE("double"),
    DECIMAL("decimal"),
    TRUE("true"),
    FALSE("false"),
    NULL("null");

    private final String symbol;

    LiteralType(String symbol) {
        this.symbol = symbol;
    }

    public String getSymbol() {
        return symbol;
    }

    @Override
    public String toString() {
        return symbol;
    }
}
