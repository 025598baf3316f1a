/*
 * Models an assignment to a store target. A compound operator is turned into a BinaryExpression
 * over a second, load copy of the left operand and the right value. Validation checks that the
 * target can be stored to, validates the value and the target, and then takes the target's type as
 * its own. Emission converts the value to the target's type, calls emitDupForStore for the target,
 * and then emits the store.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.AssignmentOp;
import apex.jorje.data.ast.BinaryOp;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

/** `left op= right`; `a += b` stores `a + b`, whose load of `a` belongs to this node. */
public class AssignmentExpression extends Expression {
    private final AssignmentOp op;
    private final Expression left;
    private final Expression right;

    public AssignmentExpression(AstNode parent, Expr.AssignmentExpr expr) {
        super(parent, expr.loc);
        op = expr.op;
        // The store form of the left side, separate from the load copy built for a compound right
        // side.
        left = AstNodes.get().createStore(this, expr.left);
        Expression value = child(expr.right);
        // Strips _EQUALS from the op name to find the BinaryOp with that stem; valueOf throws
        // IllegalArgumentException if no constant matches.
        right = op == AssignmentOp.EQUALS
            ? value
            : new BinaryExpression(this, child(expr.left),
                BinaryOp.valueOf(op.name().replace("_EQUALS", "")), value, loc);
    }

    public AssignmentOp getOp() {
        return op;
    }

    public Expression getLeft() {
        return left;
    }

    public Expression getRight() {
        return right;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            left.traverse(visitor, scope);
            right.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    /**
     * The non-short-circuit | always validates right. For a plain assignment the chain carries on
     * even when right fails, so left is still validated and its errors are reported, and the final
     * isInvalid check then withholds the type.
     */
    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // a compound right side already loads left
        if (ExpressionUtil.checkStore(scope, this, left)
            && (validateOperands(symbols, scope, right) | op == AssignmentOp.EQUALS)
            && validateOperands(symbols, scope, left) && !scope.getErrors().isInvalid(right)) {
            setType(left.getType());
            // The type is set before the assignability check, so a mismatched assignment still
            // carries the target's type.
            ExpressionUtil.checkAssignable(scope, this, right.getType(), left.getType());
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // The value is pushed first, because store targets such as ArrayStoreExpression expect it
        // on the stack before they emit.
        ExpressionUtil.emitAs(emitter, right, left.getType());
        ExpressionUtil.emitDupForStore(emitter, loc, left);
        left.emit(emitter);
    }
}
