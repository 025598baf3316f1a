/*
 * Writes a value into a list element, reusing ArrayLoadExpression's operands and validation. In a
 * compound assignment or increment, the load side has already left the list and index under the
 * value, so only the set call is emitted.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.bcl.ListEmitMethods;

import org.objectweb.asm.Opcodes;

/** `list[index]` written: the value is on the stack before this node emits. */
public class ArrayStoreExpression extends ArrayLoadExpression {
    public ArrayStoreExpression(AstNode parent, Expr.ArrayExpr expr) {
        super(parent, expr);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            expression.traverse(visitor, scope);
            index.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void emit(Emitter emitter) {
        if (!SpecialAssignmentCalculator.get().calculate(this)) {
            emitAccess(emitter);
            // [value, list, index] to [list, index, value]
            emitter.emit(loc, Opcodes.DUP2_X1);
            emitter.emit(loc, Opcodes.POP2);
        }
        emitter.emit(loc, ListEmitMethods.set(expression.getType()));
    }
}
