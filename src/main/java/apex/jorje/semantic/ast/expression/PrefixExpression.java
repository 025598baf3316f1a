package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.PrefixOp;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Opcodes;

/**
 * `+x`, `-x`, `!x`, `~x`, `++x`, `--x`. An increment or decrement reads (load) and writes (store)
 * its operand; its value is the new value.
 */
public class PrefixExpression extends Expression {
    private final Location loc;
    private final PrefixOp op;
    private final Expression expression;
    /** The write of ++/--, otherwise NOOP. */
    private final Expression store;

    public PrefixExpression(AstNode parent, Expr.PrefixExpr expr) {
        super(parent);
        loc = expr.loc;
        op = expr.op;
        expression = AstNodes.get().create(this, expr.expr);
        store = op.isIncOrDec() ? AstNodes.get().createStore(this, expr.expr) : NOOP;
    }

    public PrefixOp getOp() {
        return op;
    }


    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            expression.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        if (op.isIncOrDec() && !ExpressionUtil.checkStore(scope, this, store)) {
            return;
        }
        expression.validate(symbols, scope);
        store.validate(symbols, scope);
        if (!ExpressionUtil.isValid(scope, expression, store)) {
            scope.getErrors().markInvalid(this);
            return;
        }
        TypeInfo type = expression.getType();
        int rank = ExpressionUtil.rank(type);
        boolean valid = op == PrefixOp.NOT ? type.getBasicType() == BasicType.BOOLEAN
            : op == PrefixOp.BITWISE_NOT ? rank == 0 || rank == 1
            : rank >= 0;
        if (!valid) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.unary.operand", op, type.getApexName()));
            return;
        }
        setType(type);
    }

    @Override
    public void emit(Emitter emitter) {
        int rank = ExpressionUtil.rank(getType());
        switch (op) {
            case POSITIVE:
                expression.emit(emitter);
                break;
            case NOT:
                ExpressionUtil.emitCondition(emitter, expression);
                emitter.emit(loc, Opcodes.ICONST_1);
                emitter.emit(loc, Opcodes.IXOR);
                emitter.emit(loc, ExpressionUtil.method(Opcodes.INVOKESTATIC, "java/lang/Boolean", "valueOf", "(Z)Ljava/lang/Boolean;"));
                break;
            case NEGATIVE:
                expression.emit(emitter);
                ExpressionUtil.unbox(emitter, loc, rank);
                if (rank == 3) {
                    emitter.emit(loc, ExpressionUtil.method(Opcodes.INVOKEVIRTUAL, "java/math/BigDecimal", "negate", "()Ljava/math/BigDecimal;"));
                } else {
                    emitter.emit(loc, new int[] {Opcodes.INEG, Opcodes.LNEG, Opcodes.DNEG}[rank]);
                }
                ExpressionUtil.box(emitter, loc, rank);
                break;
            case BITWISE_NOT:
                expression.emit(emitter);
                ExpressionUtil.unbox(emitter, loc, rank);
                if (rank == 0) {
                    emitter.emit(loc, Opcodes.ICONST_M1);
                    emitter.emit(loc, Opcodes.IXOR);
                } else {
                    emitter.push(loc, -1L);
                    emitter.emit(loc, Opcodes.LXOR);
                }
                ExpressionUtil.box(emitter, loc, rank);
                break;
            default:
                expression.emit(emitter);
                emitStep(emitter, loc, rank, op == PrefixOp.INC);
                emitter.emit(loc, ExpressionUtil.isSpecialStore(store) ? Opcodes.DUP_X1 : Opcodes.DUP);
                store.emit(emitter);
        }
    }

    /** Adds or subtracts one to the boxed number on the stack. */
    static void emitStep(Emitter emitter, Location loc, int rank, boolean increment) {
        ExpressionUtil.unbox(emitter, loc, rank);
        if (rank == 3) {
            emitter.emitField(loc, Opcodes.GETSTATIC, "java/math/BigDecimal", "ONE", "Ljava/math/BigDecimal;");
            emitter.emit(loc, ExpressionUtil.method(Opcodes.INVOKEVIRTUAL, "java/math/BigDecimal", increment ? "add" : "subtract",
                "(Ljava/math/BigDecimal;)Ljava/math/BigDecimal;"));
        } else {
            emitter.emit(loc, new int[] {Opcodes.ICONST_1, Opcodes.LCONST_1, Opcodes.DCONST_1}[rank]);
            emitter.emit(loc, increment
                ? new int[] {Opcodes.IADD, Opcodes.LADD, Opcodes.DADD}[rank]
                : new int[] {Opcodes.ISUB, Opcodes.LSUB, Opcodes.DSUB}[rank]);
        }
        ExpressionUtil.box(emitter, loc, rank);
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
