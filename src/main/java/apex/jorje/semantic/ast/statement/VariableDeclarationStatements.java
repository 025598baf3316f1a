/*
 * Holds the declarators of one local declaration statement, with the shared base building a
 * VariableDeclaration for each. It walks them in list order inside a single visit/visitEnd pair,
 * skipping them when visit answers false.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;

/** A local declaration statement, {@code Integer i = 0, j;}. */
public class VariableDeclarationStatements extends DeclarationStatements<VariableDeclaration> {
    public VariableDeclarationStatements(AstNode parent, Stmnt.VariableDeclStmnt stmnt) {
        super(parent, stmnt.loc, stmnt.variableDecls, VariableDeclaration::new);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            declarations.forEach(declaration -> declaration.traverse(visitor, scope));
        }
        visitor.visitEnd(this, scope);
    }
}
