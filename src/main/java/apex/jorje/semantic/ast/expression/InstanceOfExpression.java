/*
 * Compiles an instanceof test on the single operand. emit pushes the operand, applies the JVM
 * INSTANCEOF opcode against the target type, and turns the int result into a boxed value through
 * BOOLEAN_VALUE_OF.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.symbol.type.TypeInfo;

import org.objectweb.asm.Opcodes;

/** `x instanceof T`: tests the value's class (type arguments are not checked). */
public class InstanceOfExpression extends TypeOperatorExpression {
    public InstanceOfExpression(AstNode parent, Expr.InstanceOf expr) {
        super(parent, expr.loc, expr.type, expr.expr, false);
    }

    public TypeInfo getInstanceOfType() {
        return targetType;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Children are traversed only when visit returns true; visitEnd runs in both cases.
        if (visitor.visit(this, scope)) {
            expression.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void emit(Emitter emitter) {
        expression.emit(emitter);
        // INSTANCEOF replaces the reference with an int 0 or 1, which BOOLEAN_VALUE_OF then boxes.
        emitter.emitType(loc, Opcodes.INSTANCEOF, targetType);
        emitter.emit(loc, BOOLEAN_VALUE_OF);
    }
}
