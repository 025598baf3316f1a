package apex.jorje.semantic.ast.expression;

/** What a reference is resolved for. */
public enum ReferenceType {
    /**
     * SpecialStaticExpression rejects STORE and returns null for CLASS.
     */
    LOAD,
    STORE,
    METHOD,
    CLASS,
    NONE
}
