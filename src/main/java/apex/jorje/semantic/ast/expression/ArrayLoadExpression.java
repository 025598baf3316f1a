package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.ListEmitMethods;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

/** `list[index]` read. */
public class ArrayLoadExpression extends Expression {
    private final Location loc;
    private final Expression expression;
    private final Expression index;

    public ArrayLoadExpression(AstNode parent, Expr.ArrayExpr expr) {
        super(parent);
        loc = expr.loc;
        expression = AstNodes.get().create(this, expr.expr);
        index = AstNodes.get().create(this, expr.index);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            expression.traverse(visitor, scope);
            index.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        setType(validateAccess(this, symbols, scope, expression, index));
    }

    /** Validates a list access; the element type, or null (with an error) when invalid. */
    static TypeInfo validateAccess(Expression node, SymbolResolver symbols, ValidationScope scope, Expression list, Expression index) {
        list.validate(symbols, scope);
        index.validate(symbols, scope);
        if (!ExpressionUtil.isValid(scope, list, index)) {
            scope.getErrors().markInvalid(node);
            return null;
        }
        if (list.getType().getBasicType() != BasicType.LIST) {
            scope.getErrors().markInvalid(node, I18nSupport.getLabel("invalid.list.type", list.getType().getApexName()));
            return null;
        }
        if (index.getType().getBasicType() != BasicType.INTEGER) {
            scope.getErrors().markInvalid(node, I18nSupport.getLabel("invalid.list.index.type", index.getType().getApexName()));
            return null;
        }
        return list.getType().getTypeArguments().get(0);
    }

    /** Emits the list and the index as an int. */
    static void emitAccess(Emitter emitter, Location loc, Expression list, Expression index) {
        list.emit(emitter);
        index.emit(emitter);
        ExpressionUtil.unbox(emitter, loc, 0);
    }

    @Override
    public void emit(Emitter emitter) {
        emitAccess(emitter, loc, expression, index);
        emitter.emit(loc, ListEmitMethods.get(expression.getType()));
        ExpressionUtil.checkCast(emitter, loc, getType());
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
