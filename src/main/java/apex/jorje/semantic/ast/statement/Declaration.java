/*
 * Base for one variable in a declaration statement. It keeps the name, an initializer expression
 * (Expression.NOOP when none is written) and a store expression that targets the name. The
 * declared type is not held here but read from the parent DeclarationStatements, so every name in
 * one declaration shares the same type reference.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Identifier;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.ImmutableList;

import java.util.Optional;

/** One declared name with a store and its initializer (or Expression.NOOP). */
abstract class Declaration extends Statement {
    final DeclarationStatements<?> statements;
    final Identifier name;
    final Expression assignment;
    final Expression left;

    Declaration(DeclarationStatements<?> statements, VariableDecl decl) {
        super(statements, decl.name.getLoc());
        this.statements = statements;
        name = decl.name;
        assignment = decl.assignment.map(expr -> AstNodes.get().create(this, expr)).orElse(Expression.NOOP);
        // The store target is a synthetic variable expression with no prefix and only this name,
        // built through the factory's store path with this declaration as its parent.
        left = AstNodes.get().createStore(this, new Expr.VariableExpr(Optional.empty(), ImmutableList.of(name)));
    }

    public Expression getAssignment() {
        return assignment;
    }

    public TypeRef getTypeNameUsed() {
        return statements.typeRef;
    }

    public TypeInfo getTypeInfoUsed() {
        return statements.getType();
    }
}
