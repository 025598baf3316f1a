/*
 * Lets a visitor compute one result from a node: evaluate runs a traversal with a fresh scope and
 * returns what the visitor last set.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.AstNode;

import java.util.Optional;

/** A scope holding one value. */
public class ValueScope<T> extends Scope {
    private T value;

    public void setValue(T value) {
        this.value = value;
    }

    /**
     * Each call builds its own scope, so repeated or nested evaluations never share a value.
     */
    public static <T> Optional<T> evaluate(AstNode node, AstVisitor<ValueScope<T>> visitor) {
        ValueScope<T> scope = new ValueScope<>();
        node.traverse(visitor, scope);
        // A value that is never set, or set to null, gives empty, and the three-argument form then
        // returns its default.
        return Optional.ofNullable(scope.value);
    }

    public static <T> T evaluate(AstNode node, AstVisitor<ValueScope<T>> visitor, T defaultValue) {
        return evaluate(node, visitor).orElse(defaultValue);
    }
}
