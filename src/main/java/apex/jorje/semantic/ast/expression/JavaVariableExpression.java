/*
 * Represents a java: reference as a list of identifiers. It has no children, validate always marks
 * it invalid with java.variable.not.allowed, and emit writes no bytecode.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Identifier;
import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import com.google.common.collect.Iterables;

import java.util.List;

/** `java:a.b.c`, a reference to Java code, which validation rejects. */
public class JavaVariableExpression extends Expression {
    private final List<Identifier> names;

    public JavaVariableExpression(AstNode parent, List<Identifier> names) {
        // The location spans from the first name to the last. An empty names list makes get(0)
        // throw IndexOutOfBoundsException, so at least one identifier is required.
        super(parent, Locations.from(names.get(0).getLoc(), Iterables.getLast(names).getLoc()));
        this.names = names;
    }

    public List<Identifier> getNames() {
        return names;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // The node has no children, so the result of visit is not used.
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        markInvalid(scope, "java.variable.not.allowed");
    }

    /**
     * Writes nothing, because validate marks every such node invalid.
     */
    @Override
    public void emit(Emitter emitter) {
    }
}
