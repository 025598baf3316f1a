/*
 * Compiles x++ and x--. accepts allows only numeric operand types. emit loads the current value
 * and prepares a copy for the store before stepping, then writes the stepped value back through
 * store.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.PostfixOp;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.symbol.type.TypeInfo;

/** `x++`, `x--`: the value is the old one. */
public class PostfixExpression extends UnaryExpression<PostfixOp> {
    public PostfixExpression(AstNode parent, Expr.PostfixExpr expr) {
        super(parent, expr.loc, expr.op, expr.expr, true);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            expression.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    boolean accepts(TypeInfo type) {
        return isNumeric(type);
    }

    @Override
    public void emit(Emitter emitter) {
        expression.emit(emitter);
        // The copy is made before emitStep, so the value left as the result is the unstepped one:
        // with x = 5, x++ stores 6 and yields 5.
        ExpressionUtil.emitDupForStore(emitter, loc, store);
        emitStep(emitter, op == PostfixOp.INC);
        store.emit(emitter);
    }
}
