package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.ImmutableList;

import java.util.List;

/** The shared empty qualifier of an undotted name: the name is looked up from the owner's defining type. */
public final class EmptyReferenceExpression extends Expression implements ReferenceContext {
    private static final EmptyReferenceExpression INSTANCE = new EmptyReferenceExpression();

    private EmptyReferenceExpression() {
        super(null);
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
    public Location getLoc() {
        return Locations.NONE;
    }

    @Override
    public TypeInfo getType(Expression expression) {
        return expression.getDefiningType();
    }

    @Override
    public Expression getDottedExpression() {
        return NOOP;
    }

    @Override
    public Expression getExpression() {
        return this;
    }

    @Override
    public List<Variable> getVariables() {
        return ImmutableList.of();
    }

    @Override
    public List<VariableVisitor.Context> getContexts() {
        return ImmutableList.of();
    }

    @Override
    public List<Identifier> getNames() {
        return ImmutableList.of();
    }

    @Override
    public IdentifierContext getContext() {
        return IdentifierContext.NONE;
    }

    @Override
    public TypeInfo getFirstSObjectTypeInfo() {
        return null;
    }

    @Override
    public Variable getSpecialStatic() {
        return null;
    }

    @Override
    public boolean shouldPeelSObject() {
        return false;
    }

    @Override
    public int getStaticNumberOfNamesBound() {
        return 0;
    }
}
