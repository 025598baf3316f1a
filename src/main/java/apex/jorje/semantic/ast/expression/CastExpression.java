package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.TypeRef;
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

/** `(T) x`: converts between numbers, otherwise checks the value's class at run time. */
public class CastExpression extends Expression {
    private final Location loc;
    private final TypeRef typeRef;
    private final Expression expression;
    private TypeInfo castType;

    public CastExpression(AstNode parent, Expr.CastExpr expr) {
        super(parent);
        loc = expr.loc;
        typeRef = expr.type;
        expression = AstNodes.get().create(this, expr.expr);
    }

    public TypeRef getTypeRef() {
        return typeRef;
    }

    /** The resolved target type; null when it did not resolve. */
    public TypeInfo getCastType() {
        return castType;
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
        expression.validate(symbols, scope);
        TypeInfo type = symbols.lookupTypeInfo(getDefiningType(), typeRef);
        if (!type.isResolved()) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.unresolved.type", typeRef));
            return;
        }
        castType = type;
        setType(type);
        if (!ExpressionUtil.isValid(scope, expression)) {
            scope.getErrors().markInvalid(this);
            return;
        }
        TypeInfo from = expression.getType();
        if (!(ExpressionUtil.isNumeric(from) && ExpressionUtil.isNumeric(type)
            || ExpressionUtil.canAssign(getDefiningType(), from, type)
            || ExpressionUtil.canAssign(getDefiningType(), type, from))) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("incompatible.cast", from.getApexName(), type.getApexName()));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        expression.emit(emitter);
        TypeInfo from = expression.getType();
        if (ExpressionUtil.isNumeric(from) && ExpressionUtil.isNumeric(castType)) {
            ExpressionUtil.convert(emitter, loc, from, castType);
        } else if (!ExpressionUtil.isNull(from) && castType.getBasicType() != BasicType.OBJECT) {
            ExpressionUtil.checkCast(emitter, loc, castType);
        }
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
