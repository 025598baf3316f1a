/*
 * Turns an enhanced for header into two nodes, both created with the for-each statement as their
 * parent. One is a declaration statement when the header declares a type, or a no-op when it
 * reuses an existing variable. The other is a store expression that targets the loop variable on
 * each iteration.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.ForControl;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.data.ast.VariableDecls;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.expression.Expression;

import com.google.common.collect.ImmutableList;

import java.util.Optional;

public class ForEachInitFactory {
    private ForEachInitFactory() {}

    public static ForEachVariable create(ForEachStatement definingNode, ForControl.EnhancedForControl forControl) {
        // The declaration has no modifiers and no initializer and uses only the first part of the
        // name, e.g. "for (String s : xs)" declares s with no value.
        Statement declaration = forControl.type.map(typeRef -> {
            return AstNodes.get().create(definingNode, Stmnt._VariableDeclStmnt(
                    VariableDecls._VariableDecls(ImmutableList.of(), typeRef,
                    ImmutableList.of(VariableDecl._VariableDecl(forControl.init.name.get(0), Optional.empty())))));
        }).orElse(Statement.NOOP);
        // The store target keeps the full name, so an undeclared loop variable written with a
        // dotted name still resolves as written.
        Expression expression = AstNodes.get().createStore(definingNode, new Expr.VariableExpr(Optional.empty(), forControl.init.name));
        return new ForEachVariable(declaration, expression);
    }

    public static class ForEachVariable {
        public final Expression expression;
        public final Statement declaration;

        private ForEachVariable(Statement declaration, Expression expression) {
            this.expression = expression;
            this.declaration = declaration;
        }
    }
}
