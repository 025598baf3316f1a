/*
 * Checks and emits Apex comparison and logical operators as bytecode that leaves a
 * java.lang.Boolean on the stack. validate checks both operands first, then applies the rule set
 * for the operator's group. emit sends each operator to one of three helpers or to an inline
 * reference test, and every path ends in pushBoolean. The emit helpers read the operand types that
 * validate left on the child expressions, so validate must run before emit.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.BooleanOp;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

import java.util.EnumSet;
import java.util.Set;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

/** Comparisons, `&&` and `||`; String comparisons ignore case, `===` compares references. */
public class BooleanExpression extends InfixExpression<BooleanOp> {
    private static final AsmMethod TO_STRING = method(Opcodes.INVOKEVIRTUAL, "java/lang/Object", "toString", "()Ljava/lang/String;");
    /**
     * Non-numeric types that <, >, <= and >= accept, and only when both sides share the same one
     * of them.
     */
    private static final Set<BasicType> ORDERED = EnumSet.of(BasicType.STRING, BasicType.ID, BasicType.DATE, BasicType.DATE_TIME, BasicType.TIME);

    public BooleanExpression(AstNode parent, Expr.BooleanExpr expr) {
        super(parent, expr.loc, expr.op, expr.left, expr.right);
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
        // When any operand failed, this returns before setType, so the node keeps no type and gets
        // no message of its own.
        if (!validateOperands(symbols, scope, left, right)) {
            return;
        }
        // The type is set before the operator rules are checked, so an invalid comparison still
        // reports Boolean.
        setType(TypeInfos.BOOLEAN);
        TypeInfo l = left.getType();
        TypeInfo r = right.getType();
        boolean numbers = isNumeric(l) && isNumeric(r);
        boolean logical = op == BooleanOp.AND || op == BooleanOp.OR;
        // && and || need two Booleans; relational operators need two numbers or one shared ordered
        // type; every other operator needs two numbers or one side assignable to the other.
        // Example: Integer < Decimal passes as numeric, while String < Id fails because the basic
        // types differ.
        boolean valid = logical ? l.getBasicType() == BasicType.BOOLEAN && r.getBasicType() == BasicType.BOOLEAN
            : isRelational() ? numbers || l.getBasicType() == r.getBasicType() && ORDERED.contains(l.getBasicType())
            : numbers || ExpressionUtil.canAssign(getDefiningType(), l, r) || ExpressionUtil.canAssign(getDefiningType(), r, l);
        if (!valid) {
            markInvalid(scope, logical ? "invalid.binary.operands" : "invalid.comparison.types", op, l.getApexName(), r.getApexName());
        }
    }

    private boolean isRelational() {
        return op == BooleanOp.LESS_THAN || op == BooleanOp.GREATER_THAN || op == BooleanOp.LESS_THAN_EQUAL || op == BooleanOp.GREATER_THAN_EQUAL;
    }

    @Override
    public void emit(Emitter emitter) {
        // Operators not listed here go to emitCompare, which handles LESS_THAN, GREATER_THAN and
        // LESS_THAN_EQUAL by name and treats any other as >=.
        switch (op) {
            case AND:
            case OR:
                emitShortCircuit(emitter);
                return;
            case TRIPLE_EQUAL:
            case NOT_TRIPLE_EQUAL:
                left.emit(emitter);
                right.emit(emitter);
                // Compares the two references with no unboxing or conversion, so two distinct
                // objects with equal content give false.
                pushBoolean(emitter, loc, op == BooleanOp.TRIPLE_EQUAL ? Opcodes.IF_ACMPEQ : Opcodes.IF_ACMPNE);
                return;
            case DOUBLE_EQUAL:
            case NOT_EQUAL:
            case ALT_NOT_EQUAL:
                emitEquals(emitter);
                return;
            default:
                emitCompare(emitter);
        }
    }

    /**
     * Evaluates the right operand only when the left does not decide the result. For a && b with a
     * false, IFEQ jumps straight to decided, which pushes FALSE, and b never runs; for a || b with
     * a true, IFNE jumps to decided, which pushes TRUE.
     */
    private void emitShortCircuit(Emitter emitter) {
        boolean and = op == BooleanOp.AND;
        Label decided = new Label();
        Label end = new Label();
        ExpressionUtil.emitCondition(emitter, left);
        emitter.emitJump(loc, and ? Opcodes.IFEQ : Opcodes.IFNE, decided);
        ExpressionUtil.emitCondition(emitter, right);
        emitter.emitJump(loc, and ? Opcodes.IFEQ : Opcodes.IFNE, decided);
        // Reached only when neither jump fired: both operands true for &&, both false for ||.
        pushBoolean(emitter, loc, and ? "TRUE" : "FALSE");
        emitter.emitJump(loc, Opcodes.GOTO, end);
        emitter.emit(decided);
        pushBoolean(emitter, loc, and ? "FALSE" : "TRUE");
        emitter.emit(end);
    }

    private void emitEquals(Emitter emitter) {
        boolean equal = op == BooleanOp.DOUBLE_EQUAL;
        TypeInfo l = left.getType();
        TypeInfo r = right.getType();
        // A null-typed operand is never emitted; the other is tested directly, so x == null
        // becomes IFNULL and x != null becomes IFNONNULL.
        if (isNull(l) || isNull(r)) {
            (isNull(l) ? right : left).emit(emitter);
            if (isNull(l) && isNull(r)) {
                // Both sides are the null literal: the emitted right operand is dropped and the
                // answer is a constant.
                emitter.emit(loc, Opcodes.POP);
                pushBoolean(emitter, loc, equal ? "TRUE" : "FALSE");
            } else {
                pushBoolean(emitter, loc, equal ? Opcodes.IFNULL : Opcodes.IFNONNULL);
            }
            return;
        }
        // Numbers are brought to the wider of the two types; otherwise both sides are converted to
        // the left type. Example: Integer 2 == Decimal 2.0 converts both to BigDecimal before the
        // equality call.
        TypeInfo common = isNumeric(l) && isNumeric(r) ? wider(l, r) : l;
        ExpressionUtil.emitAs(emitter, left, common);
        ExpressionUtil.emitAs(emitter, right, common);
        if (isString(l) && isString(r)) {
            emitStringEquals(emitter);
        } else {
            emitter.emit(loc, method(Opcodes.INVOKESTATIC, "java/util/Objects", "equals", "(Ljava/lang/Object;Ljava/lang/Object;)Z"));
        }
        // Both branches leave a JVM int, nonzero meaning equal, so == jumps to TRUE on nonzero and
        // != jumps to TRUE on zero.
        pushBoolean(emitter, loc, equal ? Opcodes.IFNE : Opcodes.IFEQ);
    }

    /** [a, b] to an int: 1 when both are null or their texts are equal ignoring case. */
    private void emitStringEquals(Emitter emitter) {
        Label leftNull = new Label();
        Label rightNull = new Label();
        Label bothNull = new Label();
        Label end = new Label();
        // The stack [a, b] becomes [b, a] so a is tested first; DUP keeps a copy because IFNULL
        // consumes the value it tests.
        emitter.emit(loc, Opcodes.SWAP);
        emitter.emit(loc, Opcodes.DUP);
        emitter.emitJump(loc, Opcodes.IFNULL, leftNull);
        emitter.emit(loc, TO_STRING);
        // With a's text on top, the swap brings b up for the same test: [aStr, b, b].
        emitter.emit(loc, Opcodes.SWAP);
        emitter.emit(loc, Opcodes.DUP);
        emitter.emitJump(loc, Opcodes.IFNULL, rightNull);
        emitter.emit(loc, TO_STRING);
        // Case-insensitive text comparison: "Abc" and "aBC" give 1.
        emitter.emit(loc, method(Opcodes.INVOKEVIRTUAL, "java/lang/String", "equalsIgnoreCase", "(Ljava/lang/String;)Z"));
        emitter.emitJump(loc, Opcodes.GOTO, end);
        emitter.emit(rightNull);
        // The stack is [aStr, null]: both are dropped and the answer is 0.
        emitter.emit(loc, Opcodes.POP2);
        emitter.emit(loc, Opcodes.ICONST_0);
        emitter.emitJump(loc, Opcodes.GOTO, end);
        emitter.emit(leftNull);
        // The stack is [b, null]: the null is dropped and b is tested, so the result is 1 only
        // when b is null too.
        emitter.emit(loc, Opcodes.POP);
        emitter.emitJump(loc, Opcodes.IFNULL, bothNull);
        emitter.emit(loc, Opcodes.ICONST_0);
        emitter.emitJump(loc, Opcodes.GOTO, end);
        emitter.emit(bothNull);
        emitter.emit(loc, Opcodes.ICONST_1);
        emitter.emit(end);
    }

    /**
     * Each branch leaves an int whose sign orders left against right, and the final jump turns
     * that sign into a Boolean.
     */
    private void emitCompare(Emitter emitter) {
        TypeInfo l = left.getType();
        TypeInfo r = right.getType();
        if (isNumeric(l) && isNumeric(r)) {
            // Both operands are converted to the wider rank as primitives, or to BigDecimal for
            // rank 3. Example: Integer < Double gives rank 2; the left runs intValue then I2D, the
            // right runs doubleValue, then Double.compare(DD)I.
            int rank = rank(wider(l, r));
            for (Expression operand : new Expression[] {left, right}) {
                operand.emit(emitter);
                toPrimitive(emitter, loc, rank(operand.getType()), rank);
            }
            emitter.emit(loc, rank == 3
                ? method(Opcodes.INVOKEVIRTUAL, "java/math/BigDecimal", "compareTo", "(Ljava/math/BigDecimal;)I")
                : method(Opcodes.INVOKESTATIC, BOXES[rank], "compare",
                    "(" + PRIMITIVES[rank] + PRIMITIVES[rank] + ")I"));
        } else if (isString(l)) {
            left.emit(emitter);
            // Each side is turned to text with toString before the case-insensitive
            // compareToIgnoreCase.
            emitter.emit(loc, TO_STRING);
            right.emit(emitter);
            emitter.emit(loc, TO_STRING);
            emitter.emit(loc, method(Opcodes.INVOKEVIRTUAL, "java/lang/String", "compareToIgnoreCase", "(Ljava/lang/String;)I"));
        } else {
            left.emit(emitter);
            // The remaining ordered types (Date, Datetime, Time) are compared through Comparable,
            // and the left side is cast so that compareTo can be invoked on it.
            emitter.emitType(loc, Opcodes.CHECKCAST, "java/lang/Comparable");
            right.emit(emitter);
            emitter.emit(loc, method(Opcodes.INVOKEINTERFACE, "java/lang/Comparable", "compareTo", "(Ljava/lang/Object;)I"));
        }
        // Every operator other than the first three maps to IFGE.
        pushBoolean(emitter, loc, op == BooleanOp.LESS_THAN ? Opcodes.IFLT
            : op == BooleanOp.GREATER_THAN ? Opcodes.IFGT
            : op == BooleanOp.LESS_THAN_EQUAL ? Opcodes.IFLE
            : Opcodes.IFGE);
    }
}
