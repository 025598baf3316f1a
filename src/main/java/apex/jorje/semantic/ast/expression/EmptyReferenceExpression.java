/*
 * A single shared node standing for the qualifier of a name that has no dot before it. It has no
 * parent and no location, and validating or emitting it does nothing, so it adds no bytecode.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

/** The shared empty qualifier of an undotted name. */
public final class EmptyReferenceExpression extends Expression implements ReferenceContext {
    /**
     * Created once; the private constructor keeps every caller on this one instance.
     */
    private static final EmptyReferenceExpression INSTANCE = new EmptyReferenceExpression();

    private EmptyReferenceExpression() {
        // With no defining node, getDefiningType returns null for this node.
        super(null, Locations.NONE);
    }

    public static EmptyReferenceExpression get() {
        return INSTANCE;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
    }

    @Override
    public void emit(Emitter emitter) {
    }

    @Override
    public Expression getExpression() {
        // The node serves as its own expression.
        return this;
    }
}
