/*
 * Shared validation for casts and instanceof, told apart by the cast flag: the operand is
 * validated, the target type reference is resolved and stored, and the operand's type must be
 * related to the target type.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

/** Casts and instanceof. */
abstract class TypeOperatorExpression extends Expression {
    private final TypeRef typeRef;
    private final boolean cast;
    final Expression expression;
    /** Null when unresolved. */
    TypeInfo targetType;

    TypeOperatorExpression(AstNode parent, Location loc, TypeRef typeRef, Expr expr, boolean cast) {
        super(parent, loc);
        this.typeRef = typeRef;
        this.cast = cast;
        expression = child(expr);
    }

    public TypeRef getTypeRef() {
        return typeRef;
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        expression.validate(symbols, scope);
        // instanceof is typed Boolean before the target resolves, so it keeps that type even when
        // the type reference is invalid; a cast gets a type only once its target resolves.
        if (!cast) {
            setType(TypeInfos.BOOLEAN);
        }
        TypeInfo type = symbols.lookupTypeInfo(getDefiningType(), typeRef);
        if (!type.isResolved()) {
            markInvalid(scope, "invalid.unresolved.type", typeRef);
            return;
        }
        targetType = type;
        if (cast) {
            setType(type);
        }
        // An invalid operand marks this node invalid without a second message.
        if (scope.getErrors().isInvalid(expression)) {
            scope.getErrors().markInvalid(this);
            return;
        }
        TypeInfo from = expression.getType();
        // Casts between numeric types always pass; otherwise the two types must be assignable in
        // one direction or the other, which admits both widening and narrowing.
        if (!(cast && isNumeric(from) && isNumeric(type)
            || ExpressionUtil.canAssign(getDefiningType(), from, type)
            || ExpressionUtil.canAssign(getDefiningType(), type, from))) {
            markInvalid(scope, cast ? "incompatible.cast" : "incompatible.instanceof", from.getApexName(), type.getApexName());
        }
    }
}
