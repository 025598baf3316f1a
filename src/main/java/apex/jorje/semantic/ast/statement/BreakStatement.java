/*
 * A jump whose checks report invalid.break and whose target is the enclosing loop's break label.
 * It has no children, so traversal only visits it and always calls visitEnd.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;

/** Leaves the innermost loop. */
public class BreakStatement extends JumpStatement {
    public BreakStatement(AstNode parent, Stmnt.BreakStmnt stmnt) {
        super(parent, stmnt.loc, "invalid.break", loop -> loop.breakLabel);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }
}
