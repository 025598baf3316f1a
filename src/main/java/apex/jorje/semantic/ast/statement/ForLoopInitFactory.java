/*
 * Turns the init section of a classic for loop into the statements that run before the loop. A
 * typed section becomes one declaration statement holding every initializer. An untyped section
 * becomes one expression statement per initializer. An absent or null section yields an empty
 * list.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;
import apex.jorje.data.ast.AssignmentOp;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.ForInit;
import apex.jorje.data.ast.ForInits;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.data.ast.VariableDecls;
import apex.jorje.semantic.ast.AstNodes;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Optional;

class ForLoopInitFactory {
    private ForLoopInitFactory() {}

    public static List<Statement> create(final ForLoopStatement definingNode, Location loc, Optional<ForInits> forInits) {
        return forInits.map(value -> {
            // Guards against a null value or a null type holder, and returns no statements instead
            // of failing.
            if (value == null || value.type == null) {
                return ImmutableList.<Statement>of();
            } else {
                return value.type.map(typeRef -> {
                    ImmutableList.Builder<VariableDecl> builder = ImmutableList.builder();
                    // Null entries in the init list are skipped, so they produce no declaration.
                    for (ForInit forInit : AstNodes.filterNotNull(value.inits)) {
                        // Assertions may be disabled, and then only the first name part is used.
                        assert forInit.name.size() == 1 : "for index variable has an illegal dot in an indentifier";
                        // For example, "for (Integer i = 0, j = 1; ...)" yields one statement
                        // declaring i = 0 and j = 1.
                        builder.add(VariableDecl._VariableDecl(forInit.name.get(0), forInit.expr));
                    }
                    return ImmutableList.of(AstNodes.get().create(definingNode,
                            Stmnt._VariableDeclStmnt(VariableDecls._VariableDecls(ImmutableList.of(), typeRef, builder.build()))));
                }).orElseGet(() -> {
                    // For example, "for (i = 0, j; ...)" yields the statements "i = 0" and a bare
                    // reference to j, both located at loc.
                    ImmutableList.Builder<Statement> builder = ImmutableList.builder();
                    for (ForInit forInit : AstNodes.filterNotNull(value.inits)) {
                        // initializers
                        Expr target = new Expr.VariableExpr(Optional.empty(), forInit.name);
                        Expr assignment = forInit.expr.map(expr -> Expr._AssignmentExpr(target, AssignmentOp.EQUALS, expr))
                                .orElse(target);
                        builder.add(AstNodes.get().create(definingNode, Stmnt._ExpressionStmnt(loc, assignment)));
                    }
                    return builder.build();
                });
            }
        }).orElse(ImmutableList.of());
    }
}
