/*
 * Builds a list from nothing, from another collection or from an Integer size. It passes kind
 * LIST, the parsed type arguments and the optional argument to the base, and traverses children
 * only when visit allows.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.NewObject;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.symbol.type.BasicType;

import com.google.common.collect.ImmutableList;

/** `new List<T>()`, `new List<T>(other)`, `new T[n]`. */
public class NewListInitExpression extends NewCollectionExpression {
    public NewListInitExpression(AstNode parent, NewObject.NewListInit creator) {
        // The empty values list keeps validate and emit in the base on the argument path.
        super(parent, creator.loc, BasicType.LIST, creator.types, creator.expr, ImmutableList.of());
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            traverseChildren(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }
}
