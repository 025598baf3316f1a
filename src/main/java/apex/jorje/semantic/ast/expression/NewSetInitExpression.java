package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.NewObject;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;

/** `new Set<T>()`, `new Set<T>(other)`. */
public class NewSetInitExpression extends NewCollectionExpression {
    private final Expression expression;

    public NewSetInitExpression(AstNode parent, NewObject.NewSetInit creator) {
        super(parent, creator.loc, BasicType.SET, creator.types);
        expression = creator.expr.isPresent() ? AstNodes.get().create(this, creator.expr.get()) : NOOP;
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
        if (resolveType(symbols, scope) && expression != NOOP) {
            validateInitArgument(symbols, scope, expression);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        emitNew(emitter, expression);
    }
}
