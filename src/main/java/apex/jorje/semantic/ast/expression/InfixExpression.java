/*
 * Holds an operator of type O and two operand expressions, with getters for each; the class is
 * abstract, so each concrete binary or boolean form extends it and supplies the rest of its node
 * behaviour.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;

/** The binary and boolean expressions: an operator between two operands. */
abstract class InfixExpression<O> extends Expression {
    final O op;
    final Expression left;
    final Expression right;

    /**
     * Builds both operands from parsed Expr nodes through child, left first and then right.
     */
    InfixExpression(AstNode parent, Location loc, O op, Expr left, Expr right) {
        super(parent, loc);
        this.op = op;
        this.left = child(left);
        this.right = child(right);
    }

    /**
     * Takes operands that already exist as Expression nodes and stores them exactly as given,
     * without passing them through child.
     */
    InfixExpression(AstNode parent, Location loc, O op, Expression left, Expression right) {
        super(parent, loc);
        this.op = op;
        this.left = left;
        this.right = right;
    }

    public O getOp() {
        return op;
    }

    public Expression getLeft() {
        return left;
    }

    public Expression getRight() {
        return right;
    }
}
