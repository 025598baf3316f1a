package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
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

/** `condition ? a : b`: its type is the branch type the other branch can be assigned to (numbers widen). */
public class TernaryExpression extends Expression {
    private final Location loc;
    private final Expression condition;
    private final Expression trueExpression;
    private final Expression falseExpression;

    public TernaryExpression(AstNode parent, Expr.TernaryExpr expr) {
        super(parent);
        loc = expr.loc;
        condition = AstNodes.get().create(this, expr.condition);
        trueExpression = AstNodes.get().create(this, expr.trueExpr);
        falseExpression = AstNodes.get().create(this, expr.falseExpr);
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
        condition.validate(symbols, scope);
        trueExpression.validate(symbols, scope);
        falseExpression.validate(symbols, scope);
        if (!ExpressionUtil.isValid(scope, condition, trueExpression, falseExpression)) {
            scope.getErrors().markInvalid(this);
            return;
        }
        if (condition.getType().getBasicType() != BasicType.BOOLEAN) {
            scope.getErrors().markInvalid(this, condition.getLoc(), I18nSupport.getLabel("invalid.condition.type", condition.getType().getApexName()));
            return;
        }
        TypeInfo a = trueExpression.getType();
        TypeInfo b = falseExpression.getType();
        TypeInfo type = ExpressionUtil.isNumeric(a) && ExpressionUtil.isNumeric(b) ? ExpressionUtil.wider(a, b)
            : ExpressionUtil.canAssign(getDefiningType(), b, a) ? a
            : ExpressionUtil.canAssign(getDefiningType(), a, b) ? b
            : null;
        if (type == null) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("incompatible.ternary.types", a.getApexName(), b.getApexName()));
            return;
        }
        setType(type);
    }

    @Override
    public void emit(Emitter emitter) {
        Label otherwise = new Label();
        Label end = new Label();
        ExpressionUtil.emitCondition(emitter, condition);
        emitter.emitJump(loc, Opcodes.IFEQ, otherwise);
        ExpressionUtil.emitAs(emitter, trueExpression, getType());
        emitter.emitJump(loc, Opcodes.GOTO, end);
        emitter.emit(otherwise);
        ExpressionUtil.emitAs(emitter, falseExpression, getType());
        emitter.emit(end);
        if (!ExpressionUtil.isNull(getType())) {
            ExpressionUtil.checkCast(emitter, loc, getType());
        }
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
