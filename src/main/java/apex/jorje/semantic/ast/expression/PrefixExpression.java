/*
 * Validates and compiles the prefix operators. accepts limits the operand type: ! needs Boolean, ~
 * needs rank 0 or 1, and the rest accept any rank of 0 or more. emit unboxes the operand, applies
 * the rank-typed JVM instruction or BigDecimal.negate, and boxes the result again. ++ and -- step
 * the value before duplicating it, so the result is the new value.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.PrefixOp;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;

import org.objectweb.asm.Opcodes;

/** `+x`, `-x`, `!x`, `~x`, `++x`, `--x`: an increment's value is the new one. */
public class PrefixExpression extends UnaryExpression<PrefixOp> {
    public PrefixExpression(AstNode parent, Expr.PrefixExpr expr) {
        // Only ++ and -- ask the base for a store, since they are the only operators that write
        // back.
        super(parent, expr.loc, expr.op, expr.expr, expr.op.isIncOrDec());
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            expression.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    boolean accepts(TypeInfo type) {
        // A negative rank means the type is not numeric. ~ on a Double (rank 2) or a Decimal (rank
        // 3) is rejected.
        int rank = rank(type);
        return op == PrefixOp.NOT ? type.getBasicType() == BasicType.BOOLEAN
            : op == PrefixOp.BITWISE_NOT ? rank == 0 || rank == 1
            : rank >= 0;
    }

    @Override
    public void emit(Emitter emitter) {
        // The rank comes from the node's own type and selects the unbox, instruction and box
        // forms.
        int rank = rank(getType());
        switch (op) {
            case POSITIVE:
                expression.emit(emitter);
                break;
            case NOT:
                // Pushes the condition as an int 0 or 1, and XOR with 1 flips it: 1 ^ 1 = 0, 0 ^ 1
                // = 1.
                ExpressionUtil.emitCondition(emitter, expression);
                emitter.emit(loc, Opcodes.ICONST_1);
                emitter.emit(loc, Opcodes.IXOR);
                emitter.emit(loc, BOOLEAN_VALUE_OF);
                break;
            case NEGATIVE:
            case BITWISE_NOT:
                expression.emit(emitter);
                unbox(emitter, loc, rank);
                // BigDecimal (rank 3) has no JVM negate opcode, so its negate method is called.
                if (op == PrefixOp.NEGATIVE && rank == 3) {
                    emitter.emit(loc, method(Opcodes.INVOKEVIRTUAL, "java/math/BigDecimal", "negate", "()Ljava/math/BigDecimal;"));
                } else if (op == PrefixOp.NEGATIVE) {
                    emitter.emit(loc, typedOpcode(Opcodes.INEG, rank));
                } else {
                    // ~x is x ^ -1.
                    if (rank == 0) {
                        // The -1 operand matches the operand width, int for rank 0 and long for
                        // rank 1, so the XOR instruction sees two values of the same type; ~5 = 5
                        // ^ -1 = -6.
                        emitter.push(loc, -1);
                    } else {
                        emitter.push(loc, -1L);
                    }
                    emitter.emit(loc, typedOpcode(Opcodes.IXOR, rank));
                }
                box(emitter, loc, rank);
                break;
            default:
                // ++ and -- step the value before it is duplicated, so the result is the new
                // value: with x = 5, ++x stores 6 and yields 6.
                expression.emit(emitter);
                emitStep(emitter, op == PrefixOp.INC);
                ExpressionUtil.emitDupForStore(emitter, loc, store);
                store.emit(emitter);
        }
    }
}
