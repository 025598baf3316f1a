package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.statement.FieldDeclaration;
import apex.jorje.semantic.ast.statement.VariableDeclaration;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.semantic.symbol.type.naming.TypeEraser;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;

import java.util.List;
import java.util.stream.Collectors;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

/**
 * Questions about expression nodes, and the value conversions and boolean results that the
 * expression nodes emit (Apex scalars are boxed java.lang values and java.math.BigDecimal).
 */
public final class ExpressionUtil {
    /** Numeric types from narrowest to widest. */
    private static final List<BasicType> NUMERIC = ImmutableList.of(BasicType.INTEGER, BasicType.LONG, BasicType.DOUBLE, BasicType.DECIMAL);
    private static final String[] BOXES = {"java/lang/Integer", "java/lang/Long", "java/lang/Double", "java/math/BigDecimal"};
    private static final String[] PRIMITIVES = {"I", "J", "D"};
    private static final String[] UNBOX_NAMES = {"intValue", "longValue", "doubleValue"};
    /** Primitive conversion opcodes by rank from and to (int, long, double). */
    private static final int[][] CONVERSIONS = {
        {Opcodes.NOP, Opcodes.I2L, Opcodes.I2D},
        {Opcodes.L2I, Opcodes.NOP, Opcodes.L2D},
        {Opcodes.D2I, Opcodes.D2L, Opcodes.NOP},
    };

    private ExpressionUtil() {
    }

    /** A store made by a declaration's initializer (the first write of the variable). */
    public static boolean isInitialStore(AstNode definingNode) {
        return definingNode instanceof VariableDeclaration || definingNode instanceof FieldDeclaration;
    }

    /** Whether names after this dotted expression may be written to. */
    public static boolean isAssignableExpression(Expression expression) {
        return !(expression instanceof LiteralExpression || expression instanceof ClassRefExpression);
    }

    public static boolean isSoqlExpression(Expression expression) {
        return expression instanceof SoqlExpression && !(expression instanceof SoslExpression);
    }

    /** SoslExpression extends SoqlExpression. */
    public static boolean isSoqlOrSosl(Expression expression) {
        return expression instanceof SoqlExpression;
    }

    public static boolean isThisOrSuperVariableExpression(Expression expression) {
        return expression instanceof ThisVariableExpression || expression instanceof SuperVariableExpression;
    }

    /** Whether a store finds the dotted object left below the value by its load (see ReferenceExpression.emit). */
    static boolean isSpecialStore(Expression store) {
        if (!(store instanceof VariableExpression)) {
            return false;
        }
        ReferenceContext reference = ((VariableExpression) store).getReferenceContext();
        return reference instanceof ReferenceExpression
            && !((ReferenceExpression) reference).isNoopDottedExpression()
            && !isThisOrSuperVariableExpression(reference.getDottedExpression())
            && SpecialAssignmentCalculator.get().calculate(store);
    }

    static boolean isNull(TypeInfo type) {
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
        return rank(a) >= rank(b) ? a : b;
    }

    static boolean isValid(ValidationScope scope, Expression... expressions) {
        for (Expression expression : expressions) {
            if (scope.getErrors().isInvalid(expression)) {
                return false;
            }
        }
        return true;
    }

    /** Reports an error unless the written expression is a variable or a list element. */
    static boolean checkStore(ValidationScope scope, Expression node, Expression store) {
        if (store instanceof VariableExpression || store instanceof ArrayStoreExpression) {
            return true;
        }
        scope.getErrors().markInvalid(node, I18nSupport.getLabel("invalid.expression.assignment"));
        return false;
    }

    /** Reports an error unless a value of type from may be assigned to type to. */
    public static boolean checkAssignable(ValidationScope scope, Expression node, TypeInfo from, TypeInfo to) {
        if (canAssign(node.getDefiningType(), from, to)) {
            return true;
        }
        scope.getErrors().markInvalid(node, I18nSupport.getLabel("illegal.assignment", from, to));
        return false;
    }

    public static boolean canAssign(TypeInfo definingType, TypeInfo from, TypeInfo to) {
        return Distance.get().canAssign(definingType, from, to);
    }

    /**
     * The overload of name that the arguments fit best, searched in type, then its superclasses
     * and interfaces; null when none fits. An exact parameter match costs nothing, a numeric
     * widening its steps, any other assignment more.
     */
    static MethodInfo findMethod(TypeInfo definingType, TypeInfo type, String name, List<Expression> arguments) {
        MethodInfo best = null;
        int bestCost = Integer.MAX_VALUE;
        for (TypeInfo current : hierarchy(type)) {
            for (MethodInfo method : current.methods().get(name)) {
                List<TypeInfo> parameters = method.getParameterTypes();
                if (parameters.size() != arguments.size()) {
                    continue;
                }
                int cost = 0;
                for (int i = 0; i < parameters.size() && cost < Integer.MAX_VALUE; i++) {
                    TypeInfo from = arguments.get(i).getType();
                    TypeInfo to = parameters.get(i);
                    cost = TypeInfoEquivalence.isEquivalent(from, to) ? cost
                        : rank(from) >= 0 && rank(from) < rank(to) ? cost + rank(to) - rank(from)
                        : canAssign(definingType, from, to) ? cost + 10
                        : Integer.MAX_VALUE;
                }
                if (cost < bestCost) {
                    best = method;
                    bestCost = cost;
                }
            }
        }
        return best;
    }

    /** Private methods and constructors are visible only within their top-level type. */
    static boolean checkVisible(ValidationScope scope, Expression node, MethodInfo method) {
        if (!method.getModifiers().has(ModifierTypeInfos.PRIVATE) || node.getDefiningType() == null
            || TypeInfoUtil.getTopLevel(node.getDefiningType()).getBytecodeName()
                .equalsIgnoreCase(TypeInfoUtil.getTopLevel(method.getDefiningType()).getBytecodeName())) {
            return true;
        }
        scope.getErrors().markInvalid(node, I18nSupport.getLabel("method.not.visible", method.getCanonicalName()));
        return false;
    }

    /** The type, its superclasses, then the interfaces of each. */
    private static List<TypeInfo> hierarchy(TypeInfo type) {
        List<TypeInfo> types = new ArrayList<>();
        for (TypeInfo current = type; current != null && !types.contains(current); current = current.parents().superType()) {
            types.add(current);
        }
        for (int i = 0; i < types.size(); i++) {
            for (TypeInfo parent : types.get(i).parents().interfaces()) {
                if (!types.contains(parent)) {
                    types.add(parent);
                }
            }
        }
        return types;
    }

    /** Text of a call for messages: name(Type, Type). */
    static String signature(String name, List<Expression> arguments) {
        return arguments.stream().map(a -> String.valueOf(a.getType())).collect(Collectors.joining(", ", name + "(", ")"));
    }

    /** Emits each argument converted to the type of its parameter. */
    static void emitArguments(Emitter emitter, List<Expression> arguments, MethodInfo method) {
        for (int i = 0; i < arguments.size(); i++) {
            emitAs(emitter, arguments.get(i), method.getParameterTypes().get(i));
        }
    }

    static void validateAll(SymbolResolver symbols, ValidationScope scope, List<Expression> expressions) {
        for (Expression expression : expressions) {
            expression.validate(symbols, scope);
        }
    }

    static boolean isValid(ValidationScope scope, List<Expression> expressions) {
        return isValid(scope, expressions.toArray(new Expression[0]));
    }

    /** A System type by name (Type, PageReference); Object when the resolver does not know it. */
    static TypeInfo systemType(SymbolResolver symbols, TypeInfo definingType, Location loc, String name) {
        TypeInfo type = symbols.lookupTypeInfo(definingType, TypeRef._TypeRef(
            ImmutableList.of(Identifier.create(loc, "System"), Identifier.create(loc, name)), ImmutableList.of(), 0));
        return type.isResolved() ? type : TypeInfos.OBJECT;
    }

    static AsmMethod method(int opcode, String owner, String name, String descriptor) {
        return new AsmMethod(opcode, owner, name, descriptor);
    }

    /** Turns the numeric value on the stack (type rank r) into its JVM primitive; Decimal stays a BigDecimal. */
    static void unbox(Emitter emitter, Location loc, int rank) {
        if (rank < 3) {
            emitter.emit(loc, method(Opcodes.INVOKEVIRTUAL, BOXES[rank], UNBOX_NAMES[rank], "()" + PRIMITIVES[rank]));
        }
    }

    static void box(Emitter emitter, Location loc, int rank) {
        if (rank < 3) {
            emitter.emit(loc, method(Opcodes.INVOKESTATIC, BOXES[rank], "valueOf", "(" + PRIMITIVES[rank] + ")L" + BOXES[rank] + ";"));
        }
    }

    /** Turns a boxed number of rank from on the stack into the primitive (Decimal: BigDecimal) of rank to. */
    static void toPrimitive(Emitter emitter, Location loc, int from, int to) {
        if (from == 3) {
            if (to < 3) {
                emitter.emit(loc, method(Opcodes.INVOKEVIRTUAL, BOXES[3], UNBOX_NAMES[to], "()" + PRIMITIVES[to]));
            }
            return;
        }
        unbox(emitter, loc, from);
        if (to == 3) {
            if (from == 0) {
                emitter.emit(loc, Opcodes.I2L);
            }
            emitter.emit(loc, method(Opcodes.INVOKESTATIC, BOXES[3], "valueOf", "(" + (from == 2 ? "D" : "J") + ")Ljava/math/BigDecimal;"));
        } else if (from != to) {
            emitter.emit(loc, CONVERSIONS[from][to]);
        }
    }

    /** Converts the value on the stack from one type to another it is assignable to (between numbers; null stays null). */
    static void convert(Emitter emitter, Location loc, TypeInfo from, TypeInfo to) {
        int fromRank = rank(from);
        int toRank = rank(to);
        if (fromRank < 0 || toRank < 0 || fromRank == toRank) {
            return;
        }
        Label end = new Label();
        emitter.emit(loc, Opcodes.DUP);
        emitter.emitJump(loc, Opcodes.IFNULL, end);
        toPrimitive(emitter, loc, fromRank, toRank);
        box(emitter, loc, toRank);
        emitter.emit(end);
        emitter.emitType(loc, Opcodes.CHECKCAST, BOXES[toRank]);
    }

    /** Emits a value, then converts it to the given type. */
    public static void emitAs(Emitter emitter, Expression expression, TypeInfo to) {
        expression.emit(emitter);
        convert(emitter, expression.getLoc(), expression.getType(), to);
    }

    /** Emits a Boolean expression as a JVM int (0 or 1). */
    public static void emitCondition(Emitter emitter, Expression condition) {
        condition.emit(emitter);
        emitter.emit(condition.getLoc(), method(Opcodes.INVOKEVIRTUAL, "java/lang/Boolean", "booleanValue", "()Z"));
    }

    /** Pushes Boolean.TRUE when the jump with the given opcode is taken on the stack's operands, Boolean.FALSE otherwise. */
    static void pushBoolean(Emitter emitter, Location loc, int jumpOpcode) {
        Label isTrue = new Label();
        Label end = new Label();
        emitter.emitJump(loc, jumpOpcode, isTrue);
        pushBoolean(emitter, loc, "FALSE");
        emitter.emitJump(loc, Opcodes.GOTO, end);
        emitter.emit(isTrue);
        pushBoolean(emitter, loc, "TRUE");
        emitter.emit(end);
    }

    static void pushBoolean(Emitter emitter, Location loc, String name) {
        emitter.emitField(loc, Opcodes.GETSTATIC, "java/lang/Boolean", name, "Ljava/lang/Boolean;");
    }

    /** Casts an Object on the stack to the erased class of a type. */
    static void checkCast(Emitter emitter, Location loc, TypeInfo type) {
        emitter.emitType(loc, Opcodes.CHECKCAST, TypeEraser.eraseBytecodeName(type));
    }
}
