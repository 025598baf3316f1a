/*
 * Resolves a type reference during validate and emits a run-time lookup of that type by its
 * bytecode name. The expression's own type is System.Type, or Object when the resolver cannot find
 * System.Type. emit reads the type that validate stored, so validate must come first.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.ClassEmitMethods;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

/** `T.class`: the System.Type of T, looked up by bytecode name at run time. */
public class ClassRefExpression extends Expression {
    private final TypeRef typeRef;
    /**
     * Set by validate; stays null until then.
     */
    private TypeInfo referencedType;

    public ClassRefExpression(AstNode parent, Expr.ClassRefExpr expr) {
        super(parent, expr.loc);
        typeRef = expr.type;
    }

    public TypeRef getTypeRef() {
        return typeRef;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // There are no child nodes, so only this node is visited.
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        referencedType = symbols.lookupTypeInfo(getDefiningType(), typeRef);
        if (!referencedType.isResolved()) {
            markInvalid(scope, "invalid.unresolved.type", typeRef);
            // Returns before setType, which leaves the expression without a type.
            return;
        }
        setType(ExpressionUtil.systemType(symbols, getDefiningType(), loc, "Type"));
    }

    @Override
    public void emit(Emitter emitter) {
        // Pushes the resolved type's bytecode name as a string constant for FOR_NAME to consume.
        emitter.push(loc, referencedType.getBytecodeName());
        emitter.emit(loc, ClassEmitMethods.FOR_NAME);
    }
}
