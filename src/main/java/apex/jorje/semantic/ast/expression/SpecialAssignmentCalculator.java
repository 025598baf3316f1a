/*
 * Decides whether an expression is read and written by the same enclosing assignment, so
 * ReferenceExpression.emit can reuse the dotted object instead of evaluating it twice. calculate
 * traverses the expression's defining node with visitor hooks that set a flag in a per-call scope:
 * compound assignments, prefix increments and decrements, and postfix operators.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.AssignmentOp;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.common.util.VersionUtil;
import apex.jorje.services.Version;

public class SpecialAssignmentCalculator {
    private static final SpecialAssignmentCalculator INSTANCE = new SpecialAssignmentCalculator();
    /**
     * Sets the flag when the target is the left operand of a binary expression; each binary
     * visited overwrites the flag, so the last one visited decides.
     */
    private static final AstVisitor<SpecialAssignmentScope> IS_BINARY_LOAD = new AstVisitor<SpecialAssignmentScope>() {
        @Override
        public void visitEnd(BinaryExpression node, SpecialAssignmentScope scope) {
            scope.value = scope.expression == node.getLeft();
        }
    };
    private static final AstVisitor<SpecialAssignmentScope> IS_SPECIAL_ASSIGNMENT = new AstVisitor<SpecialAssignmentScope>() {
        @Override
        public void visitEnd(AssignmentExpression node, SpecialAssignmentScope scope) {
            // Plain `=` never counts. For compound operators the right side is checked first, then
            // OR-ed with whether the target is the left side, so `x.y += 1` is true through the
            // left side.
            if (node.getOp() != AssignmentOp.EQUALS) {
                node.getRight().traverse(IS_BINARY_LOAD, scope);
                scope.value |= scope.expression == node.getLeft();
            }
        }

        @Override
        public void visitEnd(PrefixExpression node, SpecialAssignmentScope scope) {
            // Only increment and decrement prefixes count, and only from version 192 on.
            scope.value =
                node.getOp().isIncOrDec()
                    && Version.V192.isLessThanOrEqual(VersionUtil.get(node));
        }

        @Override
        public void visitEnd(PostfixExpression node, SpecialAssignmentScope scope) {
            // Any postfix operator counts from version 192 on, whatever its operator.
            scope.value =
                Version.V192.isLessThanOrEqual(VersionUtil.get(node));
        }
    };

    private SpecialAssignmentCalculator() {
    }

    public static SpecialAssignmentCalculator get() {
        return INSTANCE;
    }

    /**
     * In some cases, an expression refers to itself in a write. For example, `foo.bar += 1` is actually
     * `foo.bar = foo.bar + 1;`. In these cases, the last object read out needs to be reused instead of
     * null-checking it twice. Prefix and postfix increments and decrements only count from version 192 on.
     */
    public boolean calculate(Expression expression) {
        SpecialAssignmentScope scope = new SpecialAssignmentScope(expression);
        // The defining node is traversed rather than the expression, so the enclosing assignment
        // or operator is what gets visited.
        expression.getDefiningNode().traverse(IS_SPECIAL_ASSIGNMENT, scope);

        return scope.value;
    }

    private static class SpecialAssignmentScope extends Scope {
        private final Expression expression;
        private boolean value;

        private SpecialAssignmentScope(Expression expression) {
            this.expression = expression;
            value = false;
        }
    }
}
