/*
 * Emits an Apex cast: a number-to-number cast converts the boxed value, and any other cast adds a
 * run-time class check unless none is needed.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;

/** `(T) x`: converts between numbers, otherwise checks the value's class at run time. */
public class CastExpression extends TypeOperatorExpression {
    public CastExpression(AstNode parent, Expr.CastExpr expr) {
        super(parent, expr.loc, expr.type, expr.expr, true);
    }

    public TypeInfo getCastType() {
        return targetType;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            expression.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void emit(Emitter emitter) {
        expression.emit(emitter);
        TypeInfo from = expression.getType();
        // Numeric casts go through convert, which keeps null as null and otherwise reboxes.
        // Example: (Integer) a Decimal 2.7 calls intValue on the BigDecimal, giving 2.
        if (isNumeric(from) && isNumeric(targetType)) {
            convert(emitter, loc, from, targetType);
        } else if (!isNull(from) && targetType.getBasicType() != BasicType.OBJECT) {
            checkCast(emitter, loc, targetType);
        }
    }
}
