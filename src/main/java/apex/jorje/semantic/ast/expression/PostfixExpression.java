package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.PostfixOp;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Opcodes;

/** `x++`, `x--`: reads (load) and writes (store) x; the value is the old one. */
public class PostfixExpression extends Expression {
    private final Location loc;
    private final PostfixOp op;
    private final Expression expression;
    private final Expression store;

    public PostfixExpression(AstNode parent, Expr.PostfixExpr expr) {
        super(parent);
        loc = expr.loc;
        op = expr.op;
        expression = AstNodes.get().create(this, expr.expr);
        store = AstNodes.get().createStore(this, expr.expr);
    }

    public PostfixOp getOp() {
        return op;
    }


    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            expression.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        if (!ExpressionUtil.checkStore(scope, this, store)) {
            return;
        }
        expression.validate(symbols, scope);
        store.validate(symbols, scope);
        if (!ExpressionUtil.isValid(scope, expression, store)) {
            scope.getErrors().markInvalid(this);
            return;
        }
        if (!ExpressionUtil.isNumeric(expression.getType())) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.unary.operand", op, expression.getType().getApexName()));
            return;
        }
        setType(expression.getType());
    }

    @Override
    public void emit(Emitter emitter) {
        expression.emit(emitter);
        // The old value stays below the store (and below the dotted object a special store reuses).
        emitter.emit(loc, ExpressionUtil.isSpecialStore(store) ? Opcodes.DUP_X1 : Opcodes.DUP);
        PrefixExpression.emitStep(emitter, loc, ExpressionUtil.rank(getType()), op == PostfixOp.INC);
        store.emit(emitter);
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
