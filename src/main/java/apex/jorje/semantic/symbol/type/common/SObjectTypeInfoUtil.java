/*
 * Static helpers that classify types as generic or concrete SObjects or collections of them. They
 * find the union parent used when emitting a sub-entity, decide whether a DML operation is allowed
 * at compile time, and test lookup fields. Most checks dispatch through TypeInfoVisitor, so an
 * SObjectTypeInfo is answered from its SObjectMetadata. Other types with basic type SOBJECT, such
 * as the generic SObject, get fixed fallback answers. Two stateless visitors are shared as
 * constants, and the others are created per call because they capture arguments.
 */
package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.bcl.DmlOperation;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.ScalarTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.Version;

public class SObjectTypeInfoUtil {

    /**
     * Only the generic SObject, a scalar with basic type SOBJECT, gets the generic emit methods,
     * and a concrete SObjectTypeInfo supplies its own; any other type throws.
     */
    private static final TypeInfoVisitor<SObjectTypeInfo.MethodsForEmit> METHODS_FOR_EMIT =
        new TypeInfoVisitor.Default<SObjectTypeInfo.MethodsForEmit>() {

            @Override
            protected SObjectTypeInfo.MethodsForEmit _default(TypeInfo type) {
                throw new UnexpectedCodePathException();
            }

            @Override
            public SObjectTypeInfo.MethodsForEmit visit(ScalarTypeInfo type) {
                if (type.getBasicType() == BasicType.SOBJECT) {
                    return SObjectTypeInfo.getGenericMethodsForEmit();
                }
                throw new UnexpectedCodePathException();
            }

            @Override
            public SObjectTypeInfo.MethodsForEmit visit(SObjectTypeInfo type) {
                return type.getMethodsForEmit();
            }
    };

    /**
     * Acts as a checked downcast: it returns the argument when it is an SObjectTypeInfo and throws
     * otherwise.
     */
    private static final TypeInfoVisitor<SObjectTypeInfo> GET_SOBJECT_TYPE = new TypeInfoVisitor.Default<SObjectTypeInfo>() {
        @Override
        protected SObjectTypeInfo _default(TypeInfo type) {
            throw new UnexpectedCodePathException("Not an SObject type: " + type);
        }

        @Override
        public SObjectTypeInfo visit(SObjectTypeInfo type) {
            return type;
        }
    };

    private SObjectTypeInfoUtil() {}

    public static boolean isSObjectList(TypeInfo type) {
        // Short-circuit ensures getElementType is only called on lists. Element basic type SOBJECT
        // covers both the generic SObject and concrete ones.
        return CollectionTypeInfoUtil.isList(type) && CollectionTypeInfoUtil.getElementType(type).getBasicType() == BasicType.SOBJECT;
    }

    public static boolean isGenericSObjectList(TypeInfo type) {
        return CollectionTypeInfoUtil.isList(type) && TypeInfoEquivalence.isEquivalent(CollectionTypeInfoUtil.getElementType(type), TypeInfos.SOBJECT);
    }

    public static boolean isConcreteSObjectList(TypeInfo type) {
        return CollectionTypeInfoUtil.isList(type) && isConcreteSObject(CollectionTypeInfoUtil.getElementType(type));
    }

    public static boolean isConcreteSObject(TypeInfo type) {
        // Account-like types qualify, while the generic SObject, though its basic type is SOBJECT,
        // is excluded by equivalence.
        return type.getBasicType() == BasicType.SOBJECT && !TypeInfoEquivalence.isEquivalent(type, TypeInfos.SOBJECT);
    }

    public static boolean isUnionSubEntityType(TypeInfo type) {
        // Uses a reference comparison: a type is a sub-entity only when its metadata names a
        // different union parent object.
        return isConcreteSObject(type) && getUnionEntityEmitType(type) != type;
    }

    public static TypeInfo getUnionEntityEmitType(TypeInfo type) {
        if (isConcreteSObject(type)) {
            SObjectTypeInfo sObjectType = getSObjectTypeInfoFromType(type);
            // Missing metadata, or metadata with no union parent, makes the type its own emit
            // type.
            return sObjectType.getMetadata() != null ? sObjectType
                .getMetadata()
                .getUnionParentType(type) : type;
        }
        return type;
    }

    public static boolean isDmlOperationAllowedStatically(TypeInfo definingType, DmlOperation dmlOp, TypeInfo type) {
        // This value is false only for a trusted trigger, the one case that may ignore the
        // supported-DML list.
        boolean isNotTrustedOrInternalTrigger = definingType.getUnitType() != UnitType.TRIGGER
            || !definingType.getCodeUnitDetails().isTrusted();

        return type.accept(new TypeInfoVisitor.Default<Boolean>() {
            @Override
            protected Boolean _default(TypeInfo type) {
                // For a type that is not an SObjectTypeInfo, DML is allowed exactly when its basic
                // type is SOBJECT, as for the generic SObject.
                return type.getBasicType() == BasicType.SOBJECT;
            }

            @Override
            public Boolean visit(SObjectTypeInfo type) {
                boolean isDmlOperationSupported = type.getMetadata()
                    .getSupportedDml()
                    .contains(dmlOp);
                boolean isDmlAllowedOnSetupEntity = isDmlAllowedOnSetupEntity(type, dmlOp);
                // Example: for a trusted trigger deleting an object whose supported set lacks
                // DELETE and that is not a customizable setup entity, the result is (false ||
                // true) && true = true. A customizable setup entity is refused DELETE even then.
                return (isDmlOperationSupported || !isNotTrustedOrInternalTrigger) && isDmlAllowedOnSetupEntity;
            }

            @Override
            public Boolean visit(GenericTypeInfo type) {
                // For a collection, the same visitor is applied to the element type, so nested
                // collections are checked down to their SObject; any other generic type is
                // refused.
                return CollectionTypeInfoUtil.isCollection(type) && CollectionTypeInfoUtil
                    .getElementType(type)
                    .accept(this);
            }
        });
    }

    private static boolean isDmlAllowedOnSetupEntity(SObjectTypeInfo type, DmlOperation dmlOp) {
        // INSERT, UPDATE and any operation not listed are allowed. The listed operations are
        // refused on customizable setup entities.
        switch (dmlOp) {
            case INSERT:
            case UPDATE:
                return true;
            case MERGE:
            case UNDELETE:
            case DELETE:
            case LEAD_CONVERT:
            case UPSERT:
                return !type.getMetadata().isCustomizableSetupEntity();
            default:
                return true;
        }
    }

    public static boolean isLookupField(TypeInfo type, String fieldName, TypeInfo referencingType) {
        return type.accept(
            new TypeInfoVisitor.Default<Boolean>() {
                @Override
                protected Boolean _default(TypeInfo type) {
                    // For a type that is not an SObjectTypeInfo, every field counts as a lookup
                    // when the basic type is SOBJECT, and none does otherwise.
                    return type.getBasicType() == BasicType.SOBJECT;
                }

                @Override
                public Boolean visit(SObjectTypeInfo type) {
                    return type.getMetadata().getIsLookupField().test(fieldName, referencingType);
                }
            }
        );
    }

    public static SObjectTypeInfo.MethodsForEmit getMethodsForEmit(TypeInfo type) {
        return type.accept(METHODS_FOR_EMIT);
    }

    public static boolean isQualifiedField(Namespace namespace, String field) {
        // The prefix is built from the namespace's string form followed by two underscores, and
        // the match is case-sensitive.
        return field.startsWith(namespace + "__");
    }

    public static SObjectTypeInfo getSObjectTypeInfoFromType(TypeInfo type) {
        return type.accept(GET_SOBJECT_TYPE);
    }

    /**
     * Checks if a type is an SObject, or a list, set or map whose element, key or value type
     * (checked recursively) is one.
     */
    public static boolean isGenericSObjectOrSObjectCollection(TypeInfo type) {
        // LIST and SET recurse into the element type, and MAP into the key, then the value. Each
        // level of nesting strips one collection until an SObject or another basic type is
        // reached.
        switch (type.getBasicType()) {
            case INTEGER:
            case LONG:
            case DOUBLE:
            case DECIMAL:
            case BOOLEAN:
            case STRING:
            case VOID:
            case APEX_OBJECT:
            case TIME:
            case DATE:
            case DATE_TIME:
            case OBJECT:
            case ID:
            case BLOB:
            case NULL:
            case ANNOTATION:
            case JAVA:
            case CURRENCY:
            case VF_COMPONENT:
            case FLOW_INTERVIEW:
            case MODIFIER:
            case LIST_ITERATOR:
                return false;
            case SOBJECT:
                return true;
            case LIST:
                return isGenericSObjectOrSObjectCollection(CollectionTypeInfoUtil.getElementType(type));
            case SET:
                return isGenericSObjectOrSObjectCollection(CollectionTypeInfoUtil.getElementType(type));
            case MAP:
                return isGenericSObjectOrSObjectCollection(CollectionTypeInfoUtil.getKeyType(type)) || isGenericSObjectOrSObjectCollection(CollectionTypeInfoUtil.getValueType(type));
        }
        // A basic type not named in the switch also yields false.
        return false;
    }

    public static boolean isUnionAllCastComparison(TypeInfo referencingType, TypeInfo left, TypeInfo right) {
       Version version = referencingType.getCodeUnitDetails().getVersion();
       // The check is true only for code units with a version above V208, with neither side being
       // the null type, and with at least one side a union sub-entity.
       return version.isGreaterThan(Version.V208)
           && !TypeInfoEquivalence.isEquivalent(left, InternalTypeInfos.NULL)
           && !TypeInfoEquivalence.isEquivalent(right, InternalTypeInfos.NULL)
           && (isUnionSubEntityType(left) || isUnionSubEntityType(right));
    }
}
