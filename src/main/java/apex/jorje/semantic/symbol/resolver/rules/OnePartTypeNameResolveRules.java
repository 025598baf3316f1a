/*
 * Holds the one-part type name rules as shared lambda instances, each in its own holder class; a
 * resolution order lists them and keeps the first non-null answer. Rules cover scalars and void,
 * inner types of the current, parent and enclosing types, and type arguments. Others cover
 * top-level types of the referencing namespace, built-in System and Schema types, and sObjects.
 * The inner-type rules come from innerTypeRule, which walks a chain of types and passes each hit
 * to filterToEnum with the referencing code's version and its checkEnums flag.
 */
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

/** Rules for one-part type names; each returns null when the name does not fit. */
final class OnePartTypeNameResolveRules {
    private OnePartTypeNameResolveRules() {
    }

    static final class NamedScalarOrVoid {
        /**
         * void is matched before the scalar table. A scalar resolves only when the referencing
         * code's version is at least the type's minimum; otherwise null lets later rules try the
         * name.
         */
        static final OnePartTypeNameResolveRule INSTANCE = (symbols, referencingType, name) -> {
            if ("void".equals(name)) {
                return TypeInfos.VOID;
            }
            TypeInfo type = TypeInfoTables.TYPES_BY_APEX_NAME.get(name);
            return type != null && referencingType.getCodeUnitDetails().getVersion()
                    .isGreaterThanOrEqual(type.getBasicType().getMinVersion()) ? type : null;
        };
    }

    /** With the enum check, before V174 only an inner enum passes. */
    static final class InnerTypeOfCurrentType {
        /**
         * An identity start and a null next search only the referencing type itself.
         */
        static final OnePartTypeNameResolveRule INSTANCE = innerTypeRule(false, type -> type, type -> null);
        static final OnePartTypeNameResolveRule INSTANCE_CHECK_ENUMS = innerTypeRule(true, type -> type, type -> null);
    }

    /** Nearest superclass first; the superclass passed may be null. */
    static final class InnerTypeOfParentType {
        /**
         * The walk starts at the superclass and climbs while each level's supertypes are resolved.
         */
        static final OnePartTypeNameResolveRule INSTANCE = innerTypeRule(false, InnerTypeOfParentType::superType,
                InnerTypeOfParentType::superType);
        static final OnePartTypeNameResolveRule INSTANCE_CHECK_ENUMS = innerTypeRule(true,
                InnerTypeOfParentType::superType, InnerTypeOfParentType::superType);

        private static TypeInfo superType(TypeInfo type) {
            // Returns null for a null type, a missing parent table or unresolved supertypes, which
            // ends the walk.
            return type != null && type.parents() != null && type.parents().areSuperTypesResolved()
                    ? type.parents().superType() : null;
        }
    }

    static final class ArgumentType {
        /**
         * Matches the referencing type's type arguments by Apex name, ignoring case, e.g. t finds
         * T.
         */
        static final OnePartTypeNameResolveRule INSTANCE = (symbols, referencingType, name) ->
                referencingType.getTypeArguments().stream()
                        .filter(argument -> argument.getApexName().equalsIgnoreCase(name))
                        .findFirst()
                        .orElse(null);
    }

    static final class InnerTypeOfEnclosingType {
        /**
         * The walk starts at the enclosing type and moves outward; a top-level type has none, so
         * the rule gives null.
         */
        static final OnePartTypeNameResolveRule INSTANCE =
                innerTypeRule(false, TypeInfo::getEnclosingType, TypeInfo::getEnclosingType);
        static final OnePartTypeNameResolveRule INSTANCE_CHECK_ENUMS =
                innerTypeRule(true, TypeInfo::getEnclosingType, TypeInfo::getEnclosingType);
    }

    static final class TopLevelTypeInSameNamespace {
        /**
         * The name is prefixed with the referencing type's namespace, and find then tries the
         * batch, the provider and its other fallbacks.
         */
        static final OnePartTypeNameResolveRule INSTANCE = (symbols, referencingType, name) -> symbols.find(
                referencingType, TypeNameResolveUtil.createTypeWithNamespace(referencingType.getNamespace(), name));
    }

    /** A built-in type of the System or Schema namespace, or a System exception. */
    static final class BuiltInSystemSchema {
        static final OnePartTypeNameResolveRule INSTANCE = (symbols, referencingType, name) -> {
            Version version = referencingType.getCodeUnitDetails().getVersion();
            // The base exception name maps to the exception type for the referencing code's
            // version before any table is searched.
            if (TypeNameResolveUtil.BASE_EXCEPTION.equals(name)) {
                return VersionedTypeInfos.getException(version);
            }
            // Exception-like names try System's built-in exceptions first and fall through on a
            // miss.
            if (TypeNameUtil.isException(name)) {
                TypeInfo type = TypeNameResolveUtil.lookupInBuiltInException(symbols, referencingType, Namespaces.SYSTEM, name);
                if (type != null) {
                    return type;
                }
            }
            // Next comes System through BuiltInMethodNamespace, and Schema is tried last.
            TypeInfo type = BuiltInMethodNamespace.INSTANCE.lookup(symbols, referencingType, name);
            return type != null
                    ? type
                    : TypeNameResolveUtil.lookupInBuiltInNamespace(symbols, referencingType, Namespaces.SCHEMA, name);
        };
    }

    static final class SObject {
        /**
         * Delegates the sObject lookup to the symbol provider with the referencing type.
         */
        static final OnePartTypeNameResolveRule INSTANCE =
                (symbols, referencingType, name) -> symbols.getSymbolProvider().getSObjectType(referencingType, name);
    }

    /** From the bundled Apex standard library. */
    static final class FileBaseSystemNamespace {
        static final OnePartTypeNameResolveRule INSTANCE = (symbols, referencingType, name) ->
                symbols.find(referencingType, TypeNameResolveUtil.createTypeWithNamespace(Namespaces.SYSTEM, name));
    }

    static final class FileBaseSchemaNamespace {
        static final OnePartTypeNameResolveRule INSTANCE = (symbols, referencingType, name) ->
                symbols.find(referencingType, TypeNameResolveUtil.createTypeWithNamespace(Namespaces.SCHEMA, name));
    }

    /** E.g. System in System.debug. */
    static final class BuiltInMethodNamespace {
        static final OnePartTypeNameResolveRule INSTANCE = (symbols, referencingType, name) -> {
            // A built-in candidate with no namespace is tried before the System namespace.
            TypeInfo type = symbols.find(referencingType, TypeNameResolveUtil.createBuiltInCandidate(null, name));
            return type != null
                    ? type
                    : TypeNameResolveUtil.lookupInBuiltInNamespace(symbols, referencingType, Namespaces.SYSTEM, name);
        };
    }

    /** The seen set stops at a cyclic hierarchy. */
    private static OnePartTypeNameResolveRule innerTypeRule(boolean checkEnums, UnaryOperator<TypeInfo> first,
            UnaryOperator<TypeInfo> next) {
        // Each lookup gets a fresh seen set. The first inner type found ends the walk, even if the
        // enum filter then turns it into null.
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
