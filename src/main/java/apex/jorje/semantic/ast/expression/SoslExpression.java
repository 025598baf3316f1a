/*
 * Types and emits an inline SOSL search through the SOQL base: bindings are validated, the query
 * text is not parsed, and the type is always a list of lists of SObject. Emission builds the same
 * query string and argument array as SOQL but calls the search method instead.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.DatabaseEmitMethods;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.TypeInfos;

/** `[FIND ... RETURNING ...]`: one list of SObjects per object returned. */
public class SoslExpression extends SoqlExpression {
    public SoslExpression(AstNode parent, Expr.SoslExpr expr) {
        super(parent, expr.loc, expr.rawQuery, expr.bindings);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            bindings.forEach(b -> b.traverse(visitor, scope));
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        if (validateOperands(symbols, scope, bindings)) {
            // No per-object typing: each inner list holds plain SObject, whatever the RETURNING
            // clause names.
            setType(GenericTypeInfoFactory.createList(GenericTypeInfoFactory.createList(TypeInfos.SOBJECT)));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        emitQuery(emitter, DatabaseEmitMethods.SEARCH);
    }
}
