/*
 * A jump that reports invalid.continue and targets the enclosing loop's continue label. It has no
 * children, so traversal only visits the node itself and always calls visitEnd afterwards.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;

/** Goes on with the next iteration of the innermost loop. */
public class ContinueStatement extends JumpStatement {
    public ContinueStatement(AstNode parent, Stmnt.ContinueStmnt stmnt) {
        super(parent, stmnt.loc, "invalid.continue", loop -> loop.continueLabel);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }
}
