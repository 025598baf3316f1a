package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.AstNode;

/** State carried through a traversal or a validation. */
public class Scope {
    /**
     * Hooks for entering and leaving a node; the base does nothing.
     */
    public void push(AstNode node) {}

    public void pop(AstNode node) {}
}
