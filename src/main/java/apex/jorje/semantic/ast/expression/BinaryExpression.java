package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.ast.BinaryOp;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Opcodes;

/**
 * Arithmetic, shifts and bitwise operators. Numbers widen to the wider operand (Integer, Long,
 * Double, Decimal) and are computed as JVM primitives (Decimal as BigDecimal); `+` with a String
 * operand concatenates; `&`, `|`, `^` also combine Booleans.
 */
public class BinaryExpression extends Expression {
    private static final String DECIMAL = "java/math/BigDecimal";
    /** Primitive opcodes by operator (ADDITION..XOR) and rank (int, long, double). */
    private static final int[][] OPCODES = {
        {Opcodes.IADD, Opcodes.LADD, Opcodes.DADD},
        {Opcodes.ISUB, Opcodes.LSUB, Opcodes.DSUB},
        {Opcodes.IMUL, Opcodes.LMUL, Opcodes.DMUL},
        {Opcodes.IDIV, Opcodes.LDIV, Opcodes.DDIV},
        {Opcodes.ISHL, Opcodes.LSHL},
        {Opcodes.ISHR, Opcodes.LSHR},
        {Opcodes.IUSHR, Opcodes.LUSHR},
        {Opcodes.IAND, Opcodes.LAND},
        {Opcodes.IOR, Opcodes.LOR},
        {Opcodes.IXOR, Opcodes.LXOR},
    };
    private static final String[] DECIMAL_METHODS = {"add", "subtract", "multiply", "divide"};

    private final Location loc;
    private final Expression left;
    private final BinaryOp op;
    private final Expression right;

    public BinaryExpression(AstNode parent, Expr.BinaryExpr expr) {
        super(parent);
        loc = expr.loc;
        op = expr.op;
        left = AstNodes.get().create(this, expr.left);
        right = AstNodes.get().create(this, expr.right);
    }

    /** A compound assignment's operation, whose operands belong to the assignment. */
    BinaryExpression(AstNode parent, Expression left, BinaryOp op, Expression right, Location loc) {
        super(parent);
        this.loc = loc;
        this.op = op;
        this.left = left;
        this.right = right;
    }

    public BinaryOp getOp() {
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

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        left.validate(symbols, scope);
        right.validate(symbols, scope);
        if (!ExpressionUtil.isValid(scope, left, right)) {
            scope.getErrors().markInvalid(this);
            return;
        }
        TypeInfo type = resultType(left.getType(), right.getType());
        if (type == null) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.binary.operands",
                op, left.getType().getApexName(), right.getType().getApexName()));
            return;
        }
        setType(type);
    }

    private TypeInfo resultType(TypeInfo l, TypeInfo r) {
        int leftRank = ExpressionUtil.rank(l);
        int rightRank = ExpressionUtil.rank(r);
        switch (op) {
            case ADDITION:
                if (isString(l) || isString(r)) {
                    return TypeInfos.STRING;
                }
                // fall through
            case SUBTRACTION:
            case MULTIPLICATION:
            case DIVISION:
                return leftRank >= 0 && rightRank >= 0 ? ExpressionUtil.wider(l, r) : null;
            case LEFT_SHIFT:
            case RIGHT_SHIFT:
            case UNSIGNED_RIGHT_SHIFT:
                return leftRank >= 0 && leftRank < 2 && rightRank >= 0 && rightRank < 2 ? l : null;
            default:
                if (l.getBasicType() == BasicType.BOOLEAN && r.getBasicType() == BasicType.BOOLEAN) {
                    return l;
                }
                return leftRank >= 0 && leftRank < 2 && rightRank >= 0 && rightRank < 2 ? ExpressionUtil.wider(l, r) : null;
        }
    }

    private static boolean isString(TypeInfo type) {
        return type.getBasicType() == BasicType.STRING || type.getBasicType() == BasicType.ID;
    }

    @Override
    public void emit(Emitter emitter) {
        TypeInfo type = getType();
        if (type.getBasicType() == BasicType.STRING) {
            emitString(emitter, left);
            emitString(emitter, right);
            emitter.emit(loc, ExpressionUtil.method(Opcodes.INVOKEVIRTUAL, "java/lang/String", "concat", "(Ljava/lang/String;)Ljava/lang/String;"));
            return;
        }
        if (type.getBasicType() == BasicType.BOOLEAN) {
            ExpressionUtil.emitCondition(emitter, left);
            ExpressionUtil.emitCondition(emitter, right);
            emitter.emit(loc, OPCODES[op.ordinal()][0]);
            emitter.emit(loc, ExpressionUtil.method(Opcodes.INVOKESTATIC, "java/lang/Boolean", "valueOf", "(Z)Ljava/lang/Boolean;"));
            return;
        }
        int rank = ExpressionUtil.rank(type);
        boolean shift = op == BinaryOp.LEFT_SHIFT || op == BinaryOp.RIGHT_SHIFT || op == BinaryOp.UNSIGNED_RIGHT_SHIFT;
        emitOperand(emitter, left, rank);
        // A shift distance is an int whatever the shifted type.
        emitOperand(emitter, right, shift ? 0 : rank);
        if (rank == 3) {
            if (op == BinaryOp.DIVISION) {
                emitter.emitField(loc, Opcodes.GETSTATIC, "java/math/MathContext", "DECIMAL128", "Ljava/math/MathContext;");
                emitter.emit(loc, ExpressionUtil.method(Opcodes.INVOKEVIRTUAL, DECIMAL, "divide", "(Ljava/math/BigDecimal;Ljava/math/MathContext;)Ljava/math/BigDecimal;"));
            } else {
                emitter.emit(loc, ExpressionUtil.method(Opcodes.INVOKEVIRTUAL, DECIMAL, DECIMAL_METHODS[op.ordinal()], "(Ljava/math/BigDecimal;)Ljava/math/BigDecimal;"));
            }
        } else {
            emitter.emit(loc, OPCODES[op.ordinal()][rank]);
        }
        ExpressionUtil.box(emitter, loc, rank);
    }

    /** Emits a numeric operand as a primitive (or BigDecimal) of the given rank. */
    private static void emitOperand(Emitter emitter, Expression operand, int rank) {
        operand.emit(emitter);
        ExpressionUtil.toPrimitive(emitter, operand.getLoc(), ExpressionUtil.rank(operand.getType()), rank);
    }

    private static void emitString(Emitter emitter, Expression operand) {
        operand.emit(emitter);
        emitter.emit(operand.getLoc(), ExpressionUtil.method(Opcodes.INVOKESTATIC, "java/lang/String", "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;"));
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
