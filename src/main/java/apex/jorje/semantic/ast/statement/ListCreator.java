package apex.jorje.semantic.ast.statement;

/**
 * How the value a for-each iterates over is produced: an aggregate (child relationship) field read
 * there is loaded as a query locator, which a null field replaces with an empty one.
 */
public enum ListCreator {
    EXPRESSION,
    AGGREGATE_FIELD
}
