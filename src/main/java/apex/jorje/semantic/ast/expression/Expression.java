/*
 * Base class for expression nodes, plus the helpers subclasses use to type-check and emit bytecode
 * for boxed Apex values. Numbers are ranked 0 to 3 (Integer, Long, Double, Decimal). The rank
 * indexes the box class, primitive descriptor, unbox method and conversion tables, and it drives
 * widening, unboxing and reboxing. validate sets a node's type and emit later reads it, so
 * validate must run first.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodes;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.ListEmitMethods;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.List;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

/** Base expression node; Apex scalars are boxed java.lang values and BigDecimal. */
public abstract class Expression implements AstNode {
    /** Compared by identity. */
    public static final Expression NOOP = new Expression(null, Locations.NONE) {
        @Override
        public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        }

        @Override
        public void validate(SymbolResolver symbols, ValidationScope scope) {
        }

        @Override
        public void emit(Emitter emitter) {
        }

        @Override
        public TypeInfo getType() {
            return TypeInfos.VOID;
        }
    };
    /**
     * List order defines the rank: indexOf gives 0 for Integer through 3 for Decimal, and -1 for
     * anything else.
     */
    private static final List<BasicType> NUMERIC = ImmutableList.of(BasicType.INTEGER, BasicType.LONG, BasicType.DOUBLE, BasicType.DECIMAL);
    static final AsmMethod BOOLEAN_VALUE_OF = method(Opcodes.INVOKESTATIC, "java/lang/Boolean", "valueOf", "(Z)Ljava/lang/Boolean;");
    static final String[] BOXES = {"java/lang/Integer", "java/lang/Long", "java/lang/Double", "java/math/BigDecimal"};
    /**
     * There are only three entries, because Decimal (rank 3) has no primitive and stays a
     * BigDecimal; callers index this only with ranks 0 to 2.
     */
    static final String[] PRIMITIVES = {"I", "J", "D"};
    private static final String[] UNBOX_NAMES = {"intValue", "longValue", "doubleValue"};
    /**
     * Indexed as [from rank][to rank] for ranks 0 to 2. The diagonal is NOP, and Decimal
     * conversions are handled in toPrimitive instead.
     */
    private static final int[][] CONVERSIONS = {
        {Opcodes.NOP, Opcodes.I2L, Opcodes.I2D},
        {Opcodes.L2I, Opcodes.NOP, Opcodes.L2D},
        {Opcodes.D2I, Opcodes.D2L, Opcodes.NOP},
    };

    private final AstNode definingNode;
    final Location loc;
    /**
     * Null until validate or a subclass calls setType.
     */
    private TypeInfo type;

    protected Expression(AstNode definingNode) {
        // Leaves the location null.
        this(definingNode, null);
    }

    Expression(AstNode definingNode, Location loc) {
        this.definingNode = definingNode;
        this.loc = loc;
    }

    public AstNode getDefiningNode() {
        return definingNode;
    }

    @Override
    public TypeInfo getDefiningType() {
        // Null for nodes without a defining node, such as the shared empty reference.
        return definingNode == null ? null : definingNode.getDefiningType();
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    public TypeInfo getType() {
        return type;
    }

    public void setType(TypeInfo type) {
        this.type = type;
    }

    Expression child(Expr expr) {
        // Passes this node as the new child's defining node.
        return AstNodes.get().create(this, expr);
    }

    List<Expression> children(List<Expr> exprs) {
        return exprs.stream().map(this::child).collect(ImmutableList.toImmutableList());
    }

    void markInvalid(ValidationScope scope, String key, Object... args) {
        // Records the localized message for the key against this node.
        scope.getErrors().markInvalid(this, I18nSupport.getLabel(key, args));
    }

    boolean validateOperands(SymbolResolver symbols, ValidationScope scope, Expression... operands) {
        return validateOperands(symbols, scope, Arrays.asList(operands));
    }

    boolean validateOperands(SymbolResolver symbols, ValidationScope scope, List<Expression> operands) {
        // Every operand is validated, even after one fails, so all operand errors are reported
        // before this node is judged.
        operands.forEach(operand -> operand.validate(symbols, scope));
        if (!ExpressionUtil.isValid(scope, operands)) {
            // Marks this node invalid without a message of its own.
            scope.getErrors().markInvalid(this);
            return false;
        }
        return true;
    }

    static boolean isString(TypeInfo type) {
        // Id counts as text, so Id values take the String comparison paths.
        return type.getBasicType() == BasicType.STRING || type.getBasicType() == BasicType.ID;
    }

    static boolean isNull(TypeInfo type) {
        // Null-safe, unlike isString, which needs a non-null type.
        return type != null && type.getBasicType() == BasicType.NULL;
    }

    /** 0 Integer, 1 Long, 2 Double, 3 Decimal, -1 not numeric. */
    static int rank(TypeInfo type) {
        return type == null ? -1 : NUMERIC.indexOf(type.getBasicType());
    }

    static boolean isNumeric(TypeInfo type) {
        return rank(type) >= 0;
    }

    static TypeInfo wider(TypeInfo a, TypeInfo b) {
        // Ties return a; a non-numeric type has rank -1, so any numeric type is wider than it.
        return rank(a) >= rank(b) ? a : b;
    }

    /** The long or double form of an int opcode, which the JVM puts 1 and 3 after it. */
    static int typedOpcode(int intOpcode, int rank) {
        // Example: Opcodes.IADD + 1 is LADD and + 3 is DADD. The rank must be 0 to 2, since rank 3
        // would index past the table.
        return intOpcode + new int[] {0, 1, 3}[rank];
    }

    static AsmMethod method(int opcode, String owner, String name, String descriptor) {
        return new AsmMethod(opcode, owner, name, descriptor);
    }

    static void unbox(Emitter emitter, Location loc, int rank) {
        // Decimal values are already BigDecimal and stay as they are.
        if (rank < 3) {
            emitter.emit(loc, method(Opcodes.INVOKEVIRTUAL, BOXES[rank], UNBOX_NAMES[rank], "()" + PRIMITIVES[rank]));
        }
    }

    static void box(Emitter emitter, Location loc, int rank) {
        if (rank < 3) {
            emitter.emit(loc, method(Opcodes.INVOKESTATIC, BOXES[rank], "valueOf", "(" + PRIMITIVES[rank] + ")L" + BOXES[rank] + ";"));
        }
    }

    /** Boxed number to the primitive (Decimal: BigDecimal) of rank to. */
    static void toPrimitive(Emitter emitter, Location loc, int from, int to) {
        // From Decimal to a lower rank, this calls intValue, longValue or doubleValue on the
        // BigDecimal; from Decimal to Decimal, nothing is emitted.
        if (from == 3) {
            if (to < 3) {
                emitter.emit(loc, method(Opcodes.INVOKEVIRTUAL, BOXES[3], UNBOX_NAMES[to], "()" + PRIMITIVES[to]));
            }
            return;
        }
        unbox(emitter, loc, from);
        if (to == 3) {
            if (from == 0) {
                // BigDecimal.valueOf takes a long or a double, so an int is widened to long first.
                // Example: Integer 5 to Decimal runs intValue, I2L, then BigDecimal.valueOf(J).
                emitter.emit(loc, Opcodes.I2L);
            }
            emitter.emit(loc, method(Opcodes.INVOKESTATIC, BOXES[3], "valueOf", "(" + (from == 2 ? "D" : "J") + ")Ljava/math/BigDecimal;"));
        } else if (from != to) {
            // Example: Long to Double runs longValue then L2D.
            emitter.emit(loc, CONVERSIONS[from][to]);
        }
    }

    /** Null stays null; a list to an SObject takes its one row. */
    static void convert(Emitter emitter, Location loc, TypeInfo from, TypeInfo to) {
        // Pushes the target's bytecode name for GET_FIRST_SOBJECT_BYTECODE, then narrows the
        // helper's result with a CHECKCAST to the target type.
        if (to.getBasicType() == BasicType.SOBJECT && from.getBasicType() == BasicType.LIST) {
            emitter.push(loc, to.getBytecodeName());
            emitter.emit(loc, ListEmitMethods.GET_FIRST_SOBJECT_BYTECODE);
            checkCast(emitter, loc, to);
        }
        int fromRank = rank(from);
        int toRank = rank(to);
        // Non-numbers and same-rank numbers are left unchanged, which also ends the
        // list-to-SObject case.
        if (fromRank < 0 || toRank < 0 || fromRank == toRank) {
            return;
        }
        Label end = new Label();
        // IFNULL tests the copy, so a null source jumps to end with the original null still on the
        // stack.
        emitter.emit(loc, Opcodes.DUP);
        emitter.emitJump(loc, Opcodes.IFNULL, end);
        toPrimitive(emitter, loc, fromRank, toRank);
        // Example: Integer 5 to Double runs intValue, I2D, then Double.valueOf, leaving 5.0.
        box(emitter, loc, toRank);
        emitter.emit(end);
        // Both paths meet here with different static types, either the source reference or the new
        // box. The cast gives the top of the stack the target box class on either path.
        emitter.emitType(loc, Opcodes.CHECKCAST, BOXES[toRank]);
    }

    static void pushBoolean(Emitter emitter, Location loc, int jumpOpcode) {
        Label isTrue = new Label();
        Label end = new Label();
        // The jump consumes the value it tests; if the jump is taken, Boolean.TRUE is pushed,
        // otherwise Boolean.FALSE.
        emitter.emitJump(loc, jumpOpcode, isTrue);
        pushBoolean(emitter, loc, "FALSE");
        emitter.emitJump(loc, Opcodes.GOTO, end);
        emitter.emit(isTrue);
        pushBoolean(emitter, loc, "TRUE");
        emitter.emit(end);
    }

    static void pushBoolean(Emitter emitter, Location loc, String name) {
        // The name must be a Boolean constant field, "TRUE" or "FALSE".
        emitter.emitField(loc, Opcodes.GETSTATIC, "java/lang/Boolean", name, "Ljava/lang/Boolean;");
    }

    static void checkCast(Emitter emitter, Location loc, TypeInfo type) {
        emitter.emitType(loc, Opcodes.CHECKCAST, type);
    }
}
