package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.ast.BooleanOp;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

/**
 * Comparisons and the short-circuit `&&`, `||`. `==` compares values (Strings ignoring case),
 * `===` compares references; `<`, `>`, `<=`, `>=` compare numbers, Strings (ignoring case) and
 * other comparable values.
 */
public class BooleanExpression extends Expression {
    private static final AsmMethod TO_STRING = ExpressionUtil.method(Opcodes.INVOKEVIRTUAL, "java/lang/Object", "toString", "()Ljava/lang/String;");

    private final Location loc;
    private final Expression left;
    private final BooleanOp op;
    private final Expression right;

    public BooleanExpression(AstNode parent, Expr.BooleanExpr expr) {
        super(parent);
        loc = expr.loc;
        op = expr.op;
        left = AstNodes.get().create(this, expr.left);
        right = AstNodes.get().create(this, expr.right);
    }

    public BooleanOp getOp() {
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
        setType(TypeInfos.BOOLEAN);
        TypeInfo l = left.getType();
        TypeInfo r = right.getType();
        boolean valid;
        switch (op) {
            case AND:
            case OR:
                valid = l.getBasicType() == BasicType.BOOLEAN && r.getBasicType() == BasicType.BOOLEAN;
                break;
            case LESS_THAN:
            case GREATER_THAN:
            case LESS_THAN_EQUAL:
            case GREATER_THAN_EQUAL:
                valid = ExpressionUtil.isNumeric(l) && ExpressionUtil.isNumeric(r)
                    || l.getBasicType() == r.getBasicType() && isOrdered(l.getBasicType());
                break;
            default:
                valid = ExpressionUtil.isNumeric(l) && ExpressionUtil.isNumeric(r)
                    || ExpressionUtil.canAssign(getDefiningType(), l, r)
                    || ExpressionUtil.canAssign(getDefiningType(), r, l);
        }
        if (!valid) {
            String key = op == BooleanOp.AND || op == BooleanOp.OR ? "invalid.binary.operands" : "invalid.comparison.types";
            scope.getErrors().markInvalid(this, I18nSupport.getLabel(key, op, l.getApexName(), r.getApexName()));
        }
    }

    private static boolean isOrdered(BasicType type) {
        switch (type) {
            case STRING:
            case ID:
            case DATE:
            case DATE_TIME:
            case TIME:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void emit(Emitter emitter) {
        switch (op) {
            case AND:
            case OR:
                emitShortCircuit(emitter);
                return;
            case TRIPLE_EQUAL:
            case NOT_TRIPLE_EQUAL:
                left.emit(emitter);
                right.emit(emitter);
                ExpressionUtil.pushBoolean(emitter, loc, op == BooleanOp.TRIPLE_EQUAL ? Opcodes.IF_ACMPEQ : Opcodes.IF_ACMPNE);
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

    private void emitShortCircuit(Emitter emitter) {
        // && jumps to false on the first false operand, || to true on the first true one.
        boolean and = op == BooleanOp.AND;
        Label decided = new Label();
        Label end = new Label();
        ExpressionUtil.emitCondition(emitter, left);
        emitter.emitJump(loc, and ? Opcodes.IFEQ : Opcodes.IFNE, decided);
        ExpressionUtil.emitCondition(emitter, right);
        emitter.emitJump(loc, and ? Opcodes.IFEQ : Opcodes.IFNE, decided);
        ExpressionUtil.pushBoolean(emitter, loc, and ? "TRUE" : "FALSE");
        emitter.emitJump(loc, Opcodes.GOTO, end);
        emitter.emit(decided);
        ExpressionUtil.pushBoolean(emitter, loc, and ? "FALSE" : "TRUE");
        emitter.emit(end);
    }

    private void emitEquals(Emitter emitter) {
        boolean equal = op == BooleanOp.DOUBLE_EQUAL;
        TypeInfo l = left.getType();
        TypeInfo r = right.getType();
        if (ExpressionUtil.isNull(l) || ExpressionUtil.isNull(r)) {
            (ExpressionUtil.isNull(l) ? right : left).emit(emitter);
            if (ExpressionUtil.isNull(l) && ExpressionUtil.isNull(r)) {
                emitter.emit(loc, Opcodes.POP);
                ExpressionUtil.pushBoolean(emitter, loc, equal ? "TRUE" : "FALSE");
            } else {
                ExpressionUtil.pushBoolean(emitter, loc, equal ? Opcodes.IFNULL : Opcodes.IFNONNULL);
            }
            return;
        }
        TypeInfo common = ExpressionUtil.isNumeric(l) && ExpressionUtil.isNumeric(r) ? ExpressionUtil.wider(l, r) : l;
        ExpressionUtil.emitAs(emitter, left, common);
        ExpressionUtil.emitAs(emitter, right, common);
        if (isString(l) && isString(r)) {
            emitStringEquals(emitter);
        } else {
            emitter.emit(loc, ExpressionUtil.method(Opcodes.INVOKESTATIC, "java/util/Objects", "equals", "(Ljava/lang/Object;Ljava/lang/Object;)Z"));
        }
        ExpressionUtil.pushBoolean(emitter, loc, equal ? Opcodes.IFNE : Opcodes.IFEQ);
    }

    private static boolean isString(TypeInfo type) {
        return type.getBasicType() == BasicType.STRING || type.getBasicType() == BasicType.ID;
    }

    /** [a, b] to an int: 1 when both are null or their texts are equal ignoring case. */
    private void emitStringEquals(Emitter emitter) {
        Label leftNull = new Label();
        Label rightNull = new Label();
        Label bothNull = new Label();
        Label end = new Label();
        emitter.emit(loc, Opcodes.SWAP);
        emitter.emit(loc, Opcodes.DUP);
        emitter.emitJump(loc, Opcodes.IFNULL, leftNull);
        emitter.emit(loc, TO_STRING);
        emitter.emit(loc, Opcodes.SWAP);
        emitter.emit(loc, Opcodes.DUP);
        emitter.emitJump(loc, Opcodes.IFNULL, rightNull);
        emitter.emit(loc, TO_STRING);
        emitter.emit(loc, ExpressionUtil.method(Opcodes.INVOKEVIRTUAL, "java/lang/String", "equalsIgnoreCase", "(Ljava/lang/String;)Z"));
        emitter.emitJump(loc, Opcodes.GOTO, end);
        emitter.emit(rightNull);
        emitter.emit(loc, Opcodes.POP2);
        emitter.emit(loc, Opcodes.ICONST_0);
        emitter.emitJump(loc, Opcodes.GOTO, end);
        emitter.emit(leftNull);
        emitter.emit(loc, Opcodes.POP);
        emitter.emitJump(loc, Opcodes.IFNULL, bothNull);
        emitter.emit(loc, Opcodes.ICONST_0);
        emitter.emitJump(loc, Opcodes.GOTO, end);
        emitter.emit(bothNull);
        emitter.emit(loc, Opcodes.ICONST_1);
        emitter.emit(end);
    }

    /** Relational operators: an int comparison result tested against zero. */
    private void emitCompare(Emitter emitter) {
        TypeInfo l = left.getType();
        TypeInfo r = right.getType();
        if (ExpressionUtil.isNumeric(l) && ExpressionUtil.isNumeric(r)) {
            int rank = ExpressionUtil.rank(ExpressionUtil.wider(l, r));
            String[] boxes = {"java/lang/Integer", "java/lang/Long", "java/lang/Double"};
            String[] primitives = {"I", "J", "D"};
            for (Expression operand : new Expression[] {left, right}) {
                operand.emit(emitter);
                ExpressionUtil.toPrimitive(emitter, loc, ExpressionUtil.rank(operand.getType()), rank);
            }
            emitter.emit(loc, rank == 3
                ? ExpressionUtil.method(Opcodes.INVOKEVIRTUAL, "java/math/BigDecimal", "compareTo", "(Ljava/math/BigDecimal;)I")
                : ExpressionUtil.method(Opcodes.INVOKESTATIC, boxes[rank], "compare", "(" + primitives[rank] + primitives[rank] + ")I"));
        } else if (isString(l)) {
            left.emit(emitter);
            emitter.emit(loc, TO_STRING);
            right.emit(emitter);
            emitter.emit(loc, TO_STRING);
            emitter.emit(loc, ExpressionUtil.method(Opcodes.INVOKEVIRTUAL, "java/lang/String", "compareToIgnoreCase", "(Ljava/lang/String;)I"));
        } else {
            left.emit(emitter);
            emitter.emitType(loc, Opcodes.CHECKCAST, "java/lang/Comparable");
            right.emit(emitter);
            emitter.emit(loc, ExpressionUtil.method(Opcodes.INVOKEINTERFACE, "java/lang/Comparable", "compareTo", "(Ljava/lang/Object;)I"));
        }
        int jump;
        switch (op) {
            case LESS_THAN:
                jump = Opcodes.IFLT;
                break;
            case GREATER_THAN:
                jump = Opcodes.IFGT;
                break;
            case LESS_THAN_EQUAL:
                jump = Opcodes.IFLE;
                break;
            default:
                jump = Opcodes.IFGE;
        }
        ExpressionUtil.pushBoolean(emitter, loc, jump);
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
