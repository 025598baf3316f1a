/*
 * Provides one shared, stateless scope whose push and pop are the do-nothing versions inherited
 * from Scope.
 */
package apex.jorje.semantic.ast.visitor;

/** A scope that carries nothing. */
public final class NoopScope extends Scope {
    private static final NoopScope INSTANCE = new NoopScope();

    private NoopScope() {}

    public static NoopScope get() {
        return INSTANCE;
    }
}
