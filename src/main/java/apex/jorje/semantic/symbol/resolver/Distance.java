/*
 * Decides whether a value of one type may be assigned to another. Void never matches; null
 * sources, Object targets and equivalent types always do. The remaining rules depend on the
 * source's basic type: Integer widens to Long, Double or Decimal, Long to Double or Decimal,
 * Double and Decimal convert both ways, and String and Id convert both ways. Collections need the
 * same erased type and assignable type arguments. Anything else must reach the target through its
 * supertype or interfaces.
 */
package apex.jorje.semantic.symbol.resolver;

import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.naming.TypeEraser;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.IntStream;
import java.util.stream.Stream;

/** Assignability between types (subtypes, numeric widening, String/Id, collections). */
public final class Distance {
    private static final Distance INSTANCE = new Distance();

    private Distance() {
    }

    public static Distance get() {
        return INSTANCE;
    }

    public boolean canAssign(TypeInfo referencingType, TypeInfo from, TypeInfo to) {
        BasicType fromBasic = from.getBasicType();
        BasicType toBasic = to.getBasicType();
        // Void is rejected before the null test, so null cannot be assigned to void.
        if (fromBasic == BasicType.VOID || toBasic == BasicType.VOID) {
            return false;
        }
        if (fromBasic == BasicType.NULL || toBasic == BasicType.OBJECT || TypeInfoEquivalence.isEquivalent(from, to)) {
            return true;
        }
        return switch (fromBasic) {
            case INTEGER -> toBasic == BasicType.LONG || toBasic == BasicType.DOUBLE || toBasic == BasicType.DECIMAL;
            case LONG -> toBasic == BasicType.DOUBLE || toBasic == BasicType.DECIMAL;
            case DOUBLE -> toBasic == BasicType.DECIMAL;
            case DECIMAL -> toBasic == BasicType.DOUBLE;
            case STRING -> toBasic == BasicType.ID;
            case ID -> toBasic == BasicType.STRING;
            // An SObject goes to the generic SObject type, or to another type only through its
            // parents.
            case SOBJECT -> toBasic == BasicType.SOBJECT && TypeInfoEquivalence.isEquivalent(to, TypeInfos.SOBJECT)
                    || isSubtype(from, to, new HashSet<>());
            default -> CollectionTypeInfoUtil.isCollection(from)
                    ? fromBasic == toBasic && TypeEraser.eraseBytecodeName(from).equals(TypeEraser.eraseBytecodeName(to))
                            && canAssignArguments(referencingType, from.getTypeArguments(), to.getTypeArguments())
                    : isSubtype(from, to, new HashSet<>());
        };
    }

    private boolean canAssignArguments(TypeInfo referencingType, List<TypeInfo> from, List<TypeInfo> to) {
        // A target without type arguments accepts any. List<Integer> to List<Long> passes because
        // Integer widens to Long; differing argument counts fail.
        return to.isEmpty() || from.size() == to.size()
                && IntStream.range(0, from.size()).allMatch(i -> canAssign(referencingType, from.get(i), to.get(i)));
    }

    /** seen stops at a cyclic hierarchy. */
    private boolean isSubtype(TypeInfo from, TypeInfo to, Set<TypeInfo> seen) {
        // A type already in seen returns false, which ends a cycle; a type without parents ends
        // the search.
        if (from == null || from.parents() == null || !seen.add(from)) {
            return false;
        }
        List<TypeInfo> interfaces = from.parents().interfaces();
        // Walks the supertype, then each interface, depth first, skipping null entries.
        return Stream.concat(Stream.of(from.parents().superType()), interfaces == null ? Stream.empty() : interfaces.stream())
                .anyMatch(type -> type != null && (TypeInfoEquivalence.isEquivalent(type, to) || isSubtype(type, to, seen)));
    }
}
