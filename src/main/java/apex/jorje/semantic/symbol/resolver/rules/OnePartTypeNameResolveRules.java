package apex.jorje.semantic.symbol.resolver.rules;

import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoTables;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.VersionedTypeInfos;
import apex.jorje.semantic.symbol.type.naming.TypeNameUtil;
import apex.jorje.services.Version;

import java.util.HashSet;
import java.util.Set;
import java.util.function.UnaryOperator;

/**
 * Rules for type names written as one part, each the INSTANCE of a holder class named after it.
 * Each rule returns null when the name does not fit its pattern.
 */
final class OnePartTypeNameResolveRules {
    private OnePartTypeNameResolveRules() {
    }

    /** A scalar (or Object, SObject) by its Apex name, or void. */
    static final class NamedScalarOrVoid {
        static final OnePartTypeNameResolveRule INSTANCE = (symbols, referencingType, name) -> {
            if ("void".equals(name)) {
                return TypeInfos.VOID;
            }
            TypeInfo type = TypeInfoTables.TYPES_BY_APEX_NAME.get(name);
            return type != null && referencingType.getCodeUnitDetails().getVersion()
                    .isGreaterThanOrEqual(type.getBasicType().getMinVersion()) ? type : null;
        };
    }

    /**
     * An inner type of the referencing type; with the enum check, before V174 only an inner enum
     * passes.
     */
    static final class InnerTypeOfCurrentType {
        static final OnePartTypeNameResolveRule INSTANCE = innerTypeRule(false, type -> type, type -> null);
        static final OnePartTypeNameResolveRule INSTANCE_CHECK_ENUMS = innerTypeRule(true, type -> type, type -> null);
    }

    /**
     * An inner type of a superclass of the referencing type, nearest superclass first. Callers may
     * pass a type's superclass, which is null for a type without one.
     */
    static final class InnerTypeOfParentType {
        static final OnePartTypeNameResolveRule INSTANCE = innerTypeRule(false, InnerTypeOfParentType::superType,
                InnerTypeOfParentType::superType);
        static final OnePartTypeNameResolveRule INSTANCE_CHECK_ENUMS = innerTypeRule(true,
                InnerTypeOfParentType::superType, InnerTypeOfParentType::superType);

        private static TypeInfo superType(TypeInfo type) {
            return type != null && type.parents() != null && type.parents().areSuperTypesResolved()
                    ? type.parents().superType() : null;
        }
    }

    /** A type argument of the referencing (generic) type. */
    static final class ArgumentType {
        static final OnePartTypeNameResolveRule INSTANCE = (symbols, referencingType, name) ->
                referencingType.getTypeArguments().stream()
                        .filter(argument -> argument.getApexName().equalsIgnoreCase(name))
                        .findFirst()
                        .orElse(null);
    }

    /** An inner type of a type enclosing the referencing type, innermost first. */
    static final class InnerTypeOfEnclosingType {
        static final OnePartTypeNameResolveRule INSTANCE =
                innerTypeRule(false, TypeInfo::getEnclosingType, TypeInfo::getEnclosingType);
        static final OnePartTypeNameResolveRule INSTANCE_CHECK_ENUMS =
                innerTypeRule(true, TypeInfo::getEnclosingType, TypeInfo::getEnclosingType);
    }

    /** A top-level type in the referencing type's namespace. */
    static final class TopLevelTypeInSameNamespace {
        static final OnePartTypeNameResolveRule INSTANCE = (symbols, referencingType, name) -> symbols.find(
                referencingType, TypeNameResolveUtil.createTypeWithNamespace(referencingType.getNamespace(), name));
    }

    /** A built-in type of the System or Schema namespace, or a System exception. */
    static final class BuiltInSystemSchema {
        static final OnePartTypeNameResolveRule INSTANCE = (symbols, referencingType, name) -> {
            Version version = referencingType.getCodeUnitDetails().getVersion();
            if (TypeNameResolveUtil.BASE_EXCEPTION.equals(name)) {
                return VersionedTypeInfos.getException(version);
            }
            if (TypeNameUtil.isException(name)) {
                TypeInfo type = TypeNameResolveUtil.lookupInBuiltInException(symbols, referencingType, Namespaces.SYSTEM, name);
                if (type != null) {
                    return type;
                }
            }
            TypeInfo type = BuiltInMethodNamespace.INSTANCE.lookup(symbols, referencingType, name);
            return type != null
                    ? type
                    : TypeNameResolveUtil.lookupInBuiltInNamespace(symbols, referencingType, Namespaces.SCHEMA, name);
        };
    }

    static final class SObject {
        static final OnePartTypeNameResolveRule INSTANCE =
                (symbols, referencingType, name) -> symbols.getSymbolProvider().getSObjectType(referencingType, name);
    }

    /** A type of the System namespace written in Apex source (the bundled standard library). */
    static final class FileBaseSystemNamespace {
        static final OnePartTypeNameResolveRule INSTANCE = (symbols, referencingType, name) ->
                symbols.find(referencingType, TypeNameResolveUtil.createTypeWithNamespace(Namespaces.SYSTEM, name));
    }

    static final class FileBaseSchemaNamespace {
        static final OnePartTypeNameResolveRule INSTANCE = (symbols, referencingType, name) ->
                symbols.find(referencingType, TypeNameResolveUtil.createTypeWithNamespace(Namespaces.SCHEMA, name));
    }

    /**
     * A built-in type named as the qualifier of a static method call, such as System in
     * System.debug.
     */
    static final class BuiltInMethodNamespace {
        static final OnePartTypeNameResolveRule INSTANCE = (symbols, referencingType, name) -> {
            TypeInfo type = symbols.find(referencingType, TypeNameResolveUtil.createBuiltInCandidate(null, name));
            return type != null
                    ? type
                    : TypeNameResolveUtil.lookupInBuiltInNamespace(symbols, referencingType, Namespaces.SYSTEM, name);
        };
    }

    /**
     * The first inner type named name of the types from first(referencingType) on along next; the
     * seen set stops at a cyclic hierarchy, which validation reports elsewhere.
     */
    private static OnePartTypeNameResolveRule innerTypeRule(boolean checkEnums, UnaryOperator<TypeInfo> first,
            UnaryOperator<TypeInfo> next) {
        return (symbols, referencingType, name) -> {
            Set<TypeInfo> seen = new HashSet<>();
            for (TypeInfo type = first.apply(referencingType); type != null && seen.add(type); type = next.apply(type)) {
                TypeInfo innerType = TypeNameResolveUtil.getInnerType(symbols, type, referencingType, name);
                if (innerType != null) {
                    return TypeNameResolveUtil.filterToEnum(referencingType.getCodeUnitDetails().getVersion(),
                            innerType, checkEnums);
                }
            }
            return null;
        };
    }
}
