package apex.jorje.semantic.ast.expression;

/** What a reference is resolved for: a read, a write, a method call, a class reference, or none of them. */
public enum ReferenceType {
    LOAD,
    STORE,
    METHOD,
    CLASS,
    NONE
}
