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

/**
 * Which values may be assigned to which types: the same type, a subtype, null to any object,
 * anything to Object, the numeric widenings, String and Id both ways, a concrete SObject to
 * SObject, and collections whose type arguments may be assigned.
 */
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
        if (fromBasic == BasicType.VOID || toBasic == BasicType.VOID) {
            return false;
        }
        if (fromBasic == BasicType.NULL || toBasic == BasicType.OBJECT || TypeInfoEquivalence.isEquivalent(from, to)) {
            return true;
        }
        switch (fromBasic) {
            case INTEGER:
                return toBasic == BasicType.LONG || toBasic == BasicType.DOUBLE || toBasic == BasicType.DECIMAL;
            case LONG:
                return toBasic == BasicType.DOUBLE || toBasic == BasicType.DECIMAL;
            case DOUBLE:
                return toBasic == BasicType.DECIMAL;
            case DECIMAL:
                return toBasic == BasicType.DOUBLE;
            case STRING:
                return toBasic == BasicType.ID;
            case ID:
                return toBasic == BasicType.STRING;
            case SOBJECT:
                return toBasic == BasicType.SOBJECT && TypeInfoEquivalence.isEquivalent(to, TypeInfos.SOBJECT)
                        || isSubtype(from, to, new HashSet<>());
            default:
                if (CollectionTypeInfoUtil.isCollection(from)) {
                    return fromBasic == toBasic && TypeEraser.eraseBytecodeName(from).equals(TypeEraser.eraseBytecodeName(to))
                            && canAssignArguments(referencingType, from.getTypeArguments(), to.getTypeArguments());
                }
                return isSubtype(from, to, new HashSet<>());
        }
    }

    private boolean canAssignArguments(TypeInfo referencingType, List<TypeInfo> from, List<TypeInfo> to) {
        if (to.isEmpty()) {
            return true;
        }
        if (from.size() != to.size()) {
            return false;
        }
        for (int i = 0; i < from.size(); i++) {
            if (!canAssign(referencingType, from.get(i), to.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether to is a superclass or an implemented interface of from; seen stops at a cyclic
     * hierarchy.
     */
    private boolean isSubtype(TypeInfo from, TypeInfo to, Set<TypeInfo> seen) {
        if (from == null || from.parents() == null || !seen.add(from)) {
            return false;
        }
        TypeInfo superType = from.parents().superType();
        if (superType != null && (TypeInfoEquivalence.isEquivalent(superType, to) || isSubtype(superType, to, seen))) {
            return true;
        }
        List<TypeInfo> interfaces = from.parents().interfaces();
        if (interfaces != null) {
            for (TypeInfo type : interfaces) {
                if (TypeInfoEquivalence.isEquivalent(type, to) || isSubtype(type, to, seen)) {
                    return true;
                }
            }
        }
        return false;
    }
}
