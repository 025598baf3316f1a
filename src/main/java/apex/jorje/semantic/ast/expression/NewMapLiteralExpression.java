/*
 * Builds a map from literal key => value pairs. It flattens the pairs into one value list for the
 * base and traverses children only when visit allows.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.NewObject;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.symbol.type.BasicType;

import com.google.common.collect.ImmutableList;

import java.util.Optional;
import java.util.stream.Stream;

/** `new Map<K, V>{k => v}`. */
public class NewMapLiteralExpression extends NewCollectionExpression {
    public NewMapLiteralExpression(AstNode parent, NewObject.NewMapLiteral creator) {
        super(parent, creator.loc, BasicType.MAP, creator.types, Optional.empty(),
            creator.pairs.stream().flatMap(p -> Stream.of(p.key, p.value)).collect(ImmutableList.toImmutableList()));
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            traverseChildren(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }
}
