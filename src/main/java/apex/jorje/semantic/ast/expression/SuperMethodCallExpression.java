/*
 * Treats `super(args)` as `this(args)` aimed at the superclass: validation and emission come from
 * ThisMethodCallExpression, and only the target type changes.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.symbol.type.TypeInfo;

/** `super(args)` in a constructor: runs a constructor of the superclass. */
public class SuperMethodCallExpression extends ThisMethodCallExpression {
    public SuperMethodCallExpression(AstNode parent, Expr.SuperMethodCallExpr expr) {
        super(parent, expr.loc, expr.inputParameters);
    }

    @Override
    TypeInfo getTargetType() {
        // Null when the class has no superclass, which the base validate reports as no.super.type.
        return getDefiningType().parents().superType();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            getInputParameters().forEach(p -> p.traverse(visitor, scope));
        }
        visitor.visitEnd(this, scope);
    }
}
