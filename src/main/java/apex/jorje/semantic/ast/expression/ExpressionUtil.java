/*
 * Static helpers shared by the expression nodes: predicates on what kind of node an expression is,
 * assignment and store checks, overload and constructor lookup with visibility checks, and emit
 * helpers that convert values to a target type. findMethod walks a type's superclasses, then its
 * interfaces, and scores each overload of matching arity. findConstructor builds on findMethod and
 * adds the missing-constructor and visibility errors. The emit helpers depend on the operand types
 * set during validation.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Identifier;
import apex.jorje.data.Location;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.statement.FieldDeclaration;
import apex.jorje.semantic.ast.statement.VariableDeclaration;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.objectweb.asm.Opcodes;

/** Expression checks and conversions shared with statements. */
public final class ExpressionUtil {
    private ExpressionUtil() {
    }

    public static boolean isInitialStore(AstNode definingNode) {
        return definingNode instanceof VariableDeclaration || definingNode instanceof FieldDeclaration;
    }

    public static boolean isAssignableExpression(Expression expression) {
        // Literals and T.class references are the only expressions ruled out here.
        return !(expression instanceof LiteralExpression || expression instanceof ClassRefExpression);
    }

    public static boolean isSoqlExpression(Expression expression) {
        return expression instanceof SoqlExpression && !(expression instanceof SoslExpression);
    }

    public static boolean isSoqlOrSosl(Expression expression) {
        return expression instanceof SoqlExpression;
    }

    public static boolean isThisOrSuperVariableExpression(Expression expression) {
        return expression instanceof ThisVariableExpression || expression instanceof SuperVariableExpression;
    }

    /** Whether the store reuses the dotted object its load left below the value. */
    static boolean isSpecialStore(Expression store) {
        // Only variable stores can count as special here; array stores are tested separately in
        // emitDupForStore.
        if (!(store instanceof VariableExpression)) {
            return false;
        }
        ReferenceContext reference = ((VariableExpression) store).getReferenceContext();
        // Requires a real dotted qualifier that is not this or super, and then defers to
        // SpecialAssignmentCalculator.
        return reference instanceof ReferenceExpression
            && !((ReferenceExpression) reference).isNoopDottedExpression()
            && !isThisOrSuperVariableExpression(reference.getDottedExpression())
            && SpecialAssignmentCalculator.get().calculate(store);
    }

    static boolean isValid(ValidationScope scope, List<Expression> expressions) {
        // True for an empty list.
        return expressions.stream().noneMatch(scope.getErrors()::isInvalid);
    }

    static boolean checkStore(ValidationScope scope, Expression node, Expression store) {
        // Only variables and array elements can take a store; anything else gets an assignment
        // error.
        if (store instanceof VariableExpression || store instanceof ArrayStoreExpression) {
            return true;
        }
        node.markInvalid(scope, "invalid.expression.assignment");
        return false;
    }

    public static boolean checkAssignable(ValidationScope scope, Expression node, TypeInfo from, TypeInfo to) {
        // Accepts a plain assignment, or a canonical query-result list whose first type argument
        // is equivalent to the target. Because && binds tighter than ||, both parts of the second
        // test must hold.
        if (canAssign(node.getDefiningType(), from, to) || scope.getSymbols().getCompilerService()
            .getCanonicalGenericsForQueryResultList().containsValue(from)
            && TypeInfoEquivalence.isEquivalent(from.getTypeArguments().get(0), to)) {
            return true;
        }
        node.markInvalid(scope, "illegal.assignment", from, to);
        return false;
    }

    public static boolean canAssign(TypeInfo definingType, TypeInfo from, TypeInfo to) {
        return Distance.get().canAssign(definingType, from, to);
    }

    /** Best-fitting overload: exact match costs 0, numeric widening its steps, other assignments more. */
    static MethodInfo findMethod(TypeInfo definingType, TypeInfo type, String name, List<Expression> arguments) {
        // Starts at the highest cost, so any candidate with a finite cost replaces null.
        MethodInfo best = null;
        int bestCost = Integer.MAX_VALUE;
        for (TypeInfo current : hierarchy(type)) {
            for (MethodInfo method : current.methods().get(name)) {
                List<TypeInfo> parameters = method.getParameterTypes();
                // The number of arguments must match the number of parameters exactly.
                if (parameters.size() != arguments.size()) {
                    continue;
                }
                int cost = 0;
                // Scoring of a candidate stops as soon as one argument cannot be assigned.
                for (int i = 0; i < parameters.size() && cost < Integer.MAX_VALUE; i++) {
                    TypeInfo from = arguments.get(i).getType();
                    TypeInfo to = parameters.get(i);
                    // Negative when the parameter is narrower or not numeric (rank -1), and then
                    // the widening branch is skipped.
                    int widening = Expression.rank(to) - Expression.rank(from);
                    // Example: an Integer argument scores 0 against Integer, 1 against Long, 3
                    // against Decimal, and 10 against another assignable type such as Object.
                    cost = TypeInfoEquivalence.isEquivalent(from, to) ? cost
                        : Expression.isNumeric(from) && widening > 0 ? cost + widening
                        : canAssign(definingType, from, to) ? cost + 10
                        : Integer.MAX_VALUE;
                }
                // The strict less-than keeps the first candidate among equal costs. Because
                // hierarchy lists the type itself before its parents, a subtype's overload wins
                // ties.
                if (cost < bestCost) {
                    best = method;
                    bestCost = cost;
                }
            }
        }
        return best;
    }

    /** Null also for the implicit constructor of a type declaring none. */
    static MethodInfo findConstructor(ValidationScope scope, Expression node, TypeInfo type, List<Expression> arguments) {
        MethodInfo constructor = findMethod(node.getDefiningType(), type, "<init>", arguments);
        // A constructor found on a supertype is discarded, so only the type's own constructors
        // apply.
        if (constructor != null && !TypeInfoEquivalence.isEquivalent(constructor.getDefiningType(), type)) {
            constructor = null;
        }
        // No error is raised only for a call with no arguments on a type that declares no
        // constructors, which is the implicit default case.
        if (constructor == null && (!arguments.isEmpty() || !type.methods().get("<init>").isEmpty())) {
            node.markInvalid(scope, "constructor.not.defined", signature(type.getApexName(), arguments));
        } else if (constructor != null) {
            checkVisible(scope, node, constructor);
        }
        return constructor;
    }

    /** Private methods and constructors are visible only within their top-level type. */
    static boolean checkVisible(ValidationScope scope, Expression node, MethodInfo method) {
        // Non-private methods pass, as do nodes with no defining type. Otherwise, the top-level
        // types of caller and method must share a bytecode name, compared ignoring case.
        if (!method.getModifiers().has(ModifierTypeInfos.PRIVATE) || node.getDefiningType() == null
            || TypeInfoUtil.getTopLevel(node.getDefiningType()).getBytecodeName()
                .equalsIgnoreCase(TypeInfoUtil.getTopLevel(method.getDefiningType()).getBytecodeName())) {
            return true;
        }
        node.markInvalid(scope, "method.not.visible", method.getCanonicalName());
        return false;
    }

    private static List<TypeInfo> hierarchy(TypeInfo type) {
        List<TypeInfo> types = new ArrayList<>();
        // Walks the superclass chain first; the contains check stops at a type already seen, so a
        // cycle cannot loop forever.
        for (TypeInfo current = type; current != null && !types.contains(current); current = current.parents().superType()) {
            types.add(current);
        }
        // The types list grows while this loop runs, so interfaces of interfaces are collected
        // too, breadth first.
        for (int i = 0; i < types.size(); i++) {
            for (TypeInfo parent : types.get(i).parents().interfaces()) {
                if (!types.contains(parent)) {
                    types.add(parent);
                }
            }
        }
        return types;
    }

    static String signature(String name, List<Expression> arguments) {
        // Example: the name Foo with two arguments yields "Foo(" + first type + ", " + second type
        // + ")"; a null type prints as null.
        return arguments.stream().map(a -> String.valueOf(a.getType())).collect(Collectors.joining(", ", name + "(", ")"));
    }

    static void emitArguments(Emitter emitter, List<Expression> arguments, MethodInfo method) {
        for (int i = 0; i < arguments.size(); i++) {
            // Each argument is converted to its parameter type; the method must have at least as
            // many parameters as there are arguments.
            emitAs(emitter, arguments.get(i), method.getParameterTypes().get(i));
        }
    }

    /** Object when the resolver does not know it. */
    static TypeInfo systemType(SymbolResolver symbols, TypeInfo definingType, Location loc, String name) {
        // Builds the reference System.<name> with no type arguments.
        TypeInfo type = symbols.lookupTypeInfo(definingType, TypeRef._TypeRef(
            ImmutableList.of(Identifier.create(loc, "System"), Identifier.create(loc, name)), ImmutableList.of(), 0));
        return type.isResolved() ? type : TypeInfos.OBJECT;
    }

    public static void emitAs(Emitter emitter, Expression expression, TypeInfo to) {
        expression.emit(emitter);
        // Uses the expression's own validated type as the source of the conversion.
        Expression.convert(emitter, expression.getLoc(), expression.getType(), to);
    }

    /** As a JVM int (0 or 1). */
    public static void emitCondition(Emitter emitter, Expression condition) {
        condition.emit(emitter);
        // Unboxes the Boolean to 0 or 1 for the caller's IFEQ or IFNE.
        emitter.emit(condition.getLoc(), Expression.method(Opcodes.INVOKEVIRTUAL, "java/lang/Boolean", "booleanValue", "()Z"));
    }

    /** Emits DUP, or DUP_X1/DUP_X2 to leave the value below what a special store reuses. */
    static void emitDupForStore(Emitter emitter, Location loc, Expression store) {
        // Places a copy of the value beneath what the store consumes, so it survives as the
        // assignment's result. With DUP_X2, [arr, index, value] becomes [value, arr, index,
        // value]; with DUP_X1, [object, value] becomes [value, object, value].
        emitter.emit(loc, store instanceof ArrayStoreExpression && SpecialAssignmentCalculator.get().calculate(store)
            ? Opcodes.DUP_X2 : isSpecialStore(store) ? Opcodes.DUP_X1 : Opcodes.DUP);
    }
}
