package apex.jorje.semantic.ast.expression;

/** What precedes an identifier in a chain: nothing, an object value, or a type (static access). */
public enum IdentifierContext {
    NONE,
    OBJECT,
    STATIC
}
