package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.AstNode;

/**
 * State carried through a traversal or a validation; nodes push themselves while their children run.
 */
public class Scope {
    public void push(AstNode node) {}

    public void pop(AstNode node) {}
}
