package apex.jorje.semantic.ast.statement;

/** How a for-each's iterable is loaded; a null child-relationship field becomes an empty list. */
public enum ListCreator {
    EXPRESSION,
    /**
     * Chosen for a loop over a variable naming an SObject aggregate field.
     */
    AGGREGATE_FIELD
}
