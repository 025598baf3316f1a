/*
 * Declares fields of one type. It builds one FieldDeclaration per declared name, takes its
 * location from the type reference, and lets a visitor walk each field declaration in source
 * order.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.ast.VariableDecls;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;

/** A field declaration's initializers, emitted in <clinit> or a constructor. */
public class FieldDeclarationStatements extends DeclarationStatements<FieldDeclaration> {
    public FieldDeclarationStatements(AstNode parent, VariableDecls decls) {
        super(parent, decls.type.getLoc(), decls, FieldDeclaration::new);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            declarations.forEach(declaration -> declaration.traverse(visitor, scope));
        }
        visitor.visitEnd(this, scope);
    }
}
