/*
 * Builds a list from literal elements. It passes kind LIST, the type arguments and the values to
 * the base, and traverses children only when visit allows.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.NewObject;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.symbol.type.BasicType;

import java.util.Optional;

/** `new List<T>{a, b}`, `new T[]{a, b}`. */
public class NewListLiteralExpression extends NewCollectionExpression {
    public NewListLiteralExpression(AstNode parent, NewObject.NewListLiteral creator) {
        // Optional.empty() makes the argument NOOP, so the base checks and adds each value as an
        // element.
        super(parent, creator.loc, BasicType.LIST, creator.types, Optional.empty(), creator.values);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            traverseChildren(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }
}
