package apex.jorje.data.ast;

/** When a trigger runs. */
public enum TriggerUsage {
    BEFORE_INSERT("before insert"),
    BEFORE_UPDATE("before update"),
    BEFORE_DELETE("before delete"),
    BEFORE_UNDELETE("before undelete"),
    AFTER_INSERT("after insert"),
    AFTER_UPDATE("after update"),
    AFTER_DELETE("after delete"),
    AFTER_UNDELETE("after undelete");

    private final String symbol;

    TriggerUsage(String symbol) {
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
