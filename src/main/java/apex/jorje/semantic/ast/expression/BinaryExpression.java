/*
 * Types and emits arithmetic, string concatenation, shift and bitwise operators, including the
 * operation built for compound assignments. Validation derives the result type from the operands'
 * numeric ranks, or String for a concatenation, and reports invalid operands when no rule applies.
 * Emission picks one of three paths from that result type. The first is concatenation through
 * String methods, and the second is boolean bitwise logic on the operands' condition values. The
 * third is numeric code that converts both operands to the result's rank, applies an int-family
 * opcode or a BigDecimal method, and boxes the result.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.ast.BinaryOp;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

import org.objectweb.asm.Opcodes;

/** Arithmetic, shift and bitwise operators; numbers widen to the wider operand. */
public class BinaryExpression extends InfixExpression<BinaryOp> {
    private static final String DECIMAL = "java/math/BigDecimal";
    /**
     * Indexed by BinaryOp.ordinal(), so the enum's constants must stay in this order. The boolean
     * path uses the same entries for its bitwise operators.
     */
    private static final int[] OPCODES = {
        Opcodes.IADD, Opcodes.ISUB, Opcodes.IMUL, Opcodes.IDIV, Opcodes.ISHL, Opcodes.ISHR, Opcodes.IUSHR, Opcodes.IAND, Opcodes.IOR, Opcodes.IXOR,
    };
    /**
     * Only the first four operators have a BigDecimal method. A rank-3 result comes only from
     * these four, and division is handled separately in emit.
     */
    private static final String[] DECIMAL_METHODS = {"add", "subtract", "multiply", "divide"};

    public BinaryExpression(AstNode parent, Expr.BinaryExpr expr) {
        super(parent, expr.loc, expr.op, expr.left, expr.right);
    }

    /** A compound assignment's operation, whose operands belong to the assignment. */
    BinaryExpression(AstNode parent, Expression left, BinaryOp op, Expression right, Location loc) {
        super(parent, loc, op, left, right);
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
        if (!validateOperands(symbols, scope, left, right)) {
            return;
        }
        TypeInfo type = resultType(left.getType(), right.getType());
        if (type == null) {
            markInvalid(scope, "invalid.binary.operands", op, left.getType().getApexName(), right.getType().getApexName());
            return;
        }
        setType(type);
    }

    private TypeInfo resultType(TypeInfo l, TypeInfo r) {
        int leftRank = rank(l);
        int rightRank = rank(r);
        // Ranks 0 and 1 are the integral ones; a negative rank means the type is not numeric.
        boolean integral = leftRank >= 0 && leftRank < 2 && rightRank >= 0 && rightRank < 2;
        switch (op) {
            case ADDITION:
                // If either side is a String, the result is a concatenation, so String + Integer
                // is String; otherwise addition is plain arithmetic.
                if (isString(l) || isString(r)) {
                    return TypeInfos.STRING;
                }
                // fall through
            case SUBTRACTION:
            case MULTIPLICATION:
            case DIVISION:
                // Integer division stays integral: the result takes the wider operand type, not a
                // decimal.
                return leftRank >= 0 && rightRank >= 0 ? wider(l, r) : null;
            case LEFT_SHIFT:
            case RIGHT_SHIFT:
            case UNSIGNED_RIGHT_SHIFT:
                // A shift keeps the left operand's type; the distance's type does not widen it.
                return integral ? l : null;
            default:
                // Bitwise operators on two Booleans give a Boolean; otherwise both operands must
                // be integral.
                if (l.getBasicType() == BasicType.BOOLEAN && r.getBasicType() == BasicType.BOOLEAN) {
                    return l;
                }
                return integral ? wider(l, r) : null;
        }
    }

    @Override
    public void emit(Emitter emitter) {
        TypeInfo type = getType();
        if (type.getBasicType() == BasicType.STRING) {
            // String.valueOf(Object) turns null into the text null, so a null left operand
            // concatenated with x gives nullx rather than failing.
            emitString(emitter, left);
            emitString(emitter, right);
            emitter.emit(loc, method(Opcodes.INVOKEVIRTUAL, "java/lang/String", "concat", "(Ljava/lang/String;)Ljava/lang/String;"));
            return;
        }
        if (type.getBasicType() == BasicType.BOOLEAN) {
            // Both operands are always evaluated; these operators do not short-circuit.
            ExpressionUtil.emitCondition(emitter, left);
            ExpressionUtil.emitCondition(emitter, right);
            emitter.emit(loc, OPCODES[op.ordinal()]);
            emitter.emit(loc, BOOLEAN_VALUE_OF);
            return;
        }
        int rank = rank(type);
        boolean shift = op == BinaryOp.LEFT_SHIFT || op == BinaryOp.RIGHT_SHIFT || op == BinaryOp.UNSIGNED_RIGHT_SHIFT;
        emitOperand(emitter, left, rank);
        // A shift distance is an int whatever the shifted type.
        emitOperand(emitter, right, shift ? 0 : rank);
        // MathContext.DECIMAL128 rounds to 34 digits. A quotient such as 1/3 therefore does not
        // raise the ArithmeticException that an unbounded BigDecimal divide throws for
        // non-terminating results.
        if (rank == 3 && op == BinaryOp.DIVISION) {
            emitter.emitField(loc, Opcodes.GETSTATIC, "java/math/MathContext", "DECIMAL128", "Ljava/math/MathContext;");
            emitter.emit(loc, method(Opcodes.INVOKEVIRTUAL, DECIMAL, "divide", "(Ljava/math/BigDecimal;Ljava/math/MathContext;)Ljava/math/BigDecimal;"));
        } else if (rank == 3) {
            emitter.emit(loc, method(Opcodes.INVOKEVIRTUAL, DECIMAL, DECIMAL_METHODS[op.ordinal()], "(Ljava/math/BigDecimal;)Ljava/math/BigDecimal;"));
        } else {
            // typedOpcode turns the int opcode from the table into the variant for the result's
            // rank.
            emitter.emit(loc, typedOpcode(OPCODES[op.ordinal()], rank));
        }
        box(emitter, loc, rank);
    }

    private static void emitOperand(Emitter emitter, Expression operand, int rank) {
        operand.emit(emitter);
        // Converts from the operand's own rank to the target rank, so the narrower operand of a
        // mixed pair is widened before the operation.
        toPrimitive(emitter, operand.getLoc(), rank(operand.getType()), rank);
    }

    private static void emitString(Emitter emitter, Expression operand) {
        operand.emit(emitter);
        emitter.emit(operand.getLoc(), method(Opcodes.INVOKESTATIC, "java/lang/String", "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;"));
    }
}
