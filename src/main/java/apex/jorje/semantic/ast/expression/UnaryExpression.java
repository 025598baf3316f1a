/*
 * Shared base for prefix and postfix operators. The constructor builds a store node for ++ and --.
 * validate checks that store target, the operand and the store, lets the subclass's accepts decide
 * whether the operand type fits, and gives the result the operand's type. emitStep adds or
 * subtracts one for increments and decrements.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

import org.objectweb.asm.Opcodes;

/** Prefix and postfix expressions. */
abstract class UnaryExpression<O> extends Expression {
    final O op;
    final Expression expression;
    /** The write of ++/--, otherwise NOOP. */
    final Expression store;

    UnaryExpression(AstNode parent, Location loc, O op, Expr expr, boolean incOrDec) {
        super(parent, loc);
        this.op = op;
        expression = child(expr);
        store = incOrDec ? AstNodes.get().createStore(this, expr) : NOOP;
    }

    public O getOp() {
        return op;
    }

    abstract boolean accepts(TypeInfo type);

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // For ++ and -- the store check runs first, so an unassignable operand is reported before
        // its type is examined.
        if (store != NOOP && !ExpressionUtil.checkStore(scope, this, store)
            || !validateOperands(symbols, scope, expression) || !validateOperands(symbols, scope, store)) {
            return;
        }
        TypeInfo type = expression.getType();
        if (!accepts(type)) {
            markInvalid(scope, "invalid.unary.operand", op, type.getApexName());
            return;
        }
        setType(type);
    }

    void emitStep(Emitter emitter, boolean increment) {
        // Unboxes the operand on the stack and boxes the result. Ranks 0, 1 and 2 push an int,
        // long or double 1, and typedOpcode adapts IADD or ISUB to that rank; rank 3 uses
        // BigDecimal.ONE with add or subtract.
        int rank = rank(getType());
        unbox(emitter, loc, rank);
        if (rank == 3) {
            emitter.emitField(loc, Opcodes.GETSTATIC, "java/math/BigDecimal", "ONE", "Ljava/math/BigDecimal;");
            emitter.emit(loc, method(Opcodes.INVOKEVIRTUAL, "java/math/BigDecimal", increment ? "add" : "subtract",
                "(Ljava/math/BigDecimal;)Ljava/math/BigDecimal;"));
        } else {
            emitter.emit(loc, new int[] {Opcodes.ICONST_1, Opcodes.LCONST_1, Opcodes.DCONST_1}[rank]);
            emitter.emit(loc, typedOpcode(increment ? Opcodes.IADD : Opcodes.ISUB, rank));
        }
        box(emitter, loc, rank);
    }
}
