/*
 * Types and emits the conditional operator. validate requires a Boolean condition and picks a
 * result type from the two branches. emit branches on the condition and converts whichever branch
 * runs to that result type, so both paths leave one value of the same type on the stack.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

/** `c ? a : b`: typed as the branch the other is assignable to (numbers widen). */
public class TernaryExpression extends Expression {
    private final Expression condition;
    private final Expression trueExpression;
    private final Expression falseExpression;

    public TernaryExpression(AstNode parent, Expr.TernaryExpr expr) {
        super(parent, expr.loc);
        condition = child(expr.condition);
        trueExpression = child(expr.trueExpr);
        falseExpression = child(expr.falseExpr);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            condition.traverse(visitor, scope);
            trueExpression.traverse(visitor, scope);
            falseExpression.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        if (!validateOperands(symbols, scope, condition, trueExpression, falseExpression)) {
            return;
        }
        // Reported at the condition's own location rather than at the whole expression.
        if (condition.getType().getBasicType() != BasicType.BOOLEAN) {
            scope.getErrors().markInvalid(this, condition.getLoc(), I18nSupport.getLabel("invalid.condition.type", condition.getType().getApexName()));
            return;
        }
        TypeInfo a = trueExpression.getType();
        TypeInfo b = falseExpression.getType();
        // Order matters: two numbers use wider(a, b) before assignability is tried, and when each
        // branch accepts the other, the true branch's type wins. Incompatible branches leave the
        // expression untyped.
        TypeInfo type = isNumeric(a) && isNumeric(b) ? wider(a, b)
            : ExpressionUtil.canAssign(getDefiningType(), b, a) ? a
            : ExpressionUtil.canAssign(getDefiningType(), a, b) ? b
            : null;
        if (type == null) {
            markInvalid(scope, "incompatible.ternary.types", a.getApexName(), b.getApexName());
            return;
        }
        setType(type);
    }

    @Override
    public void emit(Emitter emitter) {
        Label otherwise = new Label();
        Label end = new Label();
        ExpressionUtil.emitCondition(emitter, condition);
        // IFEQ jumps to the false branch when the emitted condition is zero, that is false.
        emitter.emitJump(loc, Opcodes.IFEQ, otherwise);
        ExpressionUtil.emitAs(emitter, trueExpression, getType());
        // Skips the false branch so only one value is pushed.
        emitter.emitJump(loc, Opcodes.GOTO, end);
        emitter.emit(otherwise);
        ExpressionUtil.emitAs(emitter, falseExpression, getType());
        emitter.emit(end);
        // No cast is emitted when the result has the null type.
        if (!isNull(getType())) {
            checkCast(emitter, loc, getType());
        }
    }
}
