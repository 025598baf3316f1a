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

import com.google.common.collect.ImmutableList;

import java.util.List;

/** `new Set<T>{a, b}`. */
public class NewSetLiteralExpression extends NewCollectionExpression {
    private final List<Expression> values;

    public NewSetLiteralExpression(AstNode parent, NewObject.NewSetLiteral creator) {
        super(parent, creator.loc, BasicType.SET, creator.types);
        values = creator.values.stream()
            .map(e -> AstNodes.get().create(this, e))
            .collect(ImmutableList.toImmutableList());
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            values.forEach(v -> v.traverse(visitor, scope));
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        if (resolveType(symbols, scope)) {
            validateValues(symbols, scope, values);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        emitNew(emitter, NOOP);
        emitValues(emitter, values);
    }
}
