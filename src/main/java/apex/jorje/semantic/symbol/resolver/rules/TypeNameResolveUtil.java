/*
 * Shared helpers for the type-name resolve rules, made of string builders and lookups. The
 * builders join namespace, outer and inner names into slash- and dollar-separated keys, and the
 * lookups pass those keys to a StandardSymbolResolver or SymbolResolver. Built-in types are
 * searched under com/salesforce/api and exceptions under com/salesforce/api/exception, and for a
 * few names the caller's code-unit Version picks which exception type comes back. filterToEnum and
 * hasVfComponentTypes gate candidates on version, unit type, namespace or org permission.
 * InnerTypeViaSubTypeUtil accepts an inner type found through a subtype only when that type's
 * top-level type is among the referencing type's supertypes.
 */
package apex.jorje.semantic.symbol.resolver.rules;

import apex.jorje.semantic.common.iterable.SuperTypeIterable;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.compiler.sfdc.PlaceholderOrgPerm;
import apex.jorje.semantic.symbol.resolver.StandardSymbolResolver;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.VersionedTypeInfos;
import apex.jorje.semantic.symbol.type.common.ExceptionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.services.Version;

/**
 * Package-private and final with a private constructor, so it can only serve as a static helper
 * inside this package.
 */
final class TypeNameResolveUtil {
    static final String BASE_EXCEPTION = "exception";
    static final String APEX_PAGES = Namespaces.APEX_PAGES.getNameLower();
    static final String SYSTEM = Namespaces.SYSTEM.getNameLower();
    static final String SCHEMA = Namespaces.SCHEMA.getNameLower();
    /**
     * These lowercase constants are compared with String.equals, which is case-sensitive, so a
     * name reaches them only if it is already lowercase.
     */
    private static final String ARRAY_EXCEPTION = "arrayexception";
    private static final String LIST_EXCEPTION = "listexception";

    private TypeNameResolveUtil() {
    }

    /**
     * Lookup the given type in the given Namespace of com.salesforce.api.
     */
    static TypeInfo lookupInBuiltInNamespace(
            StandardSymbolResolver symbols,
            TypeInfo referencingType,
            Namespace namespace,
            String name) {

        // The resolver is asked for the built candidate path rather than the bare name, so the
        // namespace decides where the search happens.
        return symbols.find(referencingType, createBuiltInCandidate(namespace, name));
    }

    static String createBuiltInCandidate(Namespace namespace, String name) {
        // For example, an empty or null namespace with name foo gives com/salesforce/api/foo,
        // while a namespace whose lowercase bytecode name is ns gives com/salesforce/api/ns/foo.
        return Namespace.isEmptyOrNull(namespace)
                ? "com/salesforce/api/" + name
                : createTypeWithThreeParts("com/salesforce/api", namespace.getBytecodeNameLower(), name);
    }

    /**
     * Lookup the given exception in the given Namespace of com.salesforce.api.exception.
     */
    static TypeInfo lookupInBuiltInException(
            StandardSymbolResolver symbols,
            TypeInfo referencingType,
            Namespace namespace,
            String name) {

        // The version comes from the referencing type's own code unit, so the same exception name
        // can resolve to different types for different callers.
        final Version version = referencingType.getCodeUnitDetails().getVersion();

        // These two names skip the resolver and ignore the namespace argument, so either name
        // returns the same version-chosen type.
        if (ARRAY_EXCEPTION.equals(name) || LIST_EXCEPTION.equals(name)) {
            // Versions before V148 get ArrayException, later ones ListException
            if (version.isLessThan(Version.V148)) {
                return VersionedTypeInfos.ARRAY_EXCEPTION;
            } else {
                return VersionedTypeInfos.LIST_EXCEPTION;
            }
        } else {
            TypeInfo exceptionType = symbols.find(referencingType, createExceptionCandidate(namespace, name));

            // A failed lookup is reported as null, and the catchability and version check below
            // does not run.
            if (exceptionType == null) {
                return null;
            }

            // If the exception can't be caught and the caller's version is V164 or earlier,
            // fall back to the pre-V156 exception type
            if (!ExceptionTypeInfoUtil.canExceptionBeCaught(exceptionType) && version.isLessThanOrEqual(Version.V164)) {
                return VersionedTypeInfos.EXCEPTION_PRE_V156;
            } else {
                return exceptionType;
            }
        }
    }

    static String createExceptionCandidate(Namespace namespace, String name) {
        // SYSTEM and an empty or null namespace share the flat path: name foo gives
        // com/salesforce/api/exception/foo. A namespace ns instead gives
        // com/salesforce/api/exception/ns/foo.
        return Namespaces.SYSTEM.equals(namespace) || Namespace.isEmptyOrNull(namespace)
                ? "com/salesforce/api/exception/" + name
                : createTypeWithThreeParts("com/salesforce/api/exception", namespace.getBytecodeNameLower(), name);
    }

    static boolean hasVfComponentTypes(StandardSymbolResolver symbols, TypeInfo referencingType) {
        // Any single condition is enough. Because || short-circuits, the permission check runs
        // only for a namespace that is not reserved, and the version comparison runs only when
        // that permission is missing.
        return symbols.getAccessEvaluator().isReservedNamespace(referencingType.getNamespace())
                || symbols.getAccessEvaluator().hasPermission(PlaceholderOrgPerm.VISUAL_FORCE_APEX_TESTING)
                || Version.V172.isLessThanOrEqual(referencingType.getCodeUnitDetails().getVersion());
    }

    static TypeInfo filterToEnum(Version version, TypeInfo candidateType, boolean checkEnums) {
        // A null candidate passes through as null, and when checkEnums is false the candidate is
        // returned unchanged.
        if (candidateType == null || !checkEnums) {
            return candidateType;
        }

        // From V174 on, a candidate of any unit type is kept. For an earlier caller only an enum
        // survives, so a class candidate there becomes null.
        return version.isGreaterThanOrEqual(Version.V174) || candidateType.getUnitType() == UnitType.ENUM
                ? candidateType
                : null;
    }

    static TypeInfo getInnerType(SymbolResolver symbols, TypeInfo enclosingType, TypeInfo referencingType, String name) {
        // Only the outer bytecode name is lowercased and name is appended as given, so an outer
        // Foo with name bar gives foo$bar.
        String innerTypeName = createInnerType(enclosingType.getBytecodeName().toLowerCase(), name);

        // If the enclosing type is already known to the resolver, look up the inner type directly
        // instead of going through the symbol provider
        return symbols.get(enclosingType.getBytecodeName()) != null
                ? symbols.get(innerTypeName)
                : symbols.getSymbolProvider().find(symbols, referencingType, innerTypeName);
    }

    /**
     * Create an inner type name
     */
    static String createInnerType(String outer, String inner) {
        return outer + "$" + inner;
    }

    static String createInnerTypeWithNamespace(Namespace namespace, String outer, String inner) {
        // With an empty or null namespace this is just outer$inner. Otherwise the namespace's
        // lowercase bytecode name is prefixed, as in ns/outer$inner.
        if (Namespace.isEmptyOrNull(namespace)) {
            return createInnerType(outer, inner);
        }
        return namespace.getBytecodeNameLower() + "/" + outer + "$" + inner;
    }


    static String createInnerTypeWithFourParts(String prefix, String namespace, String outer, String inner) {
        // For example, p, ns, outer and inner give p/ns/outer$inner. None of the parts is
        // lowercased or checked for null here.
        return prefix + "/" + namespace + "/" + outer + "$" + inner;
    }

    /**
     * Create the name of a type in which the type is preceded by the namespace separated by a slash.
     */
    static String createTypeWithNamespace(Namespace namespace, String outer) {
        // An empty or null namespace leaves the name unqualified, so Foo stays Foo rather than
        // becoming ns/Foo.
        if (Namespace.isEmptyOrNull(namespace)) {
            return outer;
        }
        return namespace.getBytecodeNameLower() + "/" + outer;
    }

    /**
     * Create the name of a type for searching a symbol table: [prefix]/[namespace]/[typeName]
     */
    static String createTypeWithThreeParts(String prefix, String namespace, String outer) {
        return prefix + "/" + namespace + "/" + outer;
    }

    static class InnerTypeViaSubTypeUtil {
        private InnerTypeViaSubTypeUtil() {
        }

        public static TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, TypeInfo subType, String innerTypeName) {
            // An unresolved subtype gives null before any lookup is attempted.
            if(!subType.isResolved()) {
                return null;
            }

            // This delegates to the plain INSTANCE of the one-part parent-type rule, passing
            // subType where the other rules pass the referencing type.
            TypeInfo innerType = OnePartTypeNameResolveRules.InnerTypeOfParentType.INSTANCE.lookup(symbols, subType, innerTypeName);

            if (innerType == null) {
                return null;
            }

            TypeInfo enclosingType = TypeInfoUtil.getTopLevel(innerType);
            // The inner type is accepted only if its top-level type is, by identity, one of the
            // types SuperTypeIterable yields for referencingType. Otherwise the result is null
            // even though the inner type exists.
            for (TypeInfo referenceParentType : new SuperTypeIterable(referencingType)) {
                if (enclosingType == referenceParentType) {
                    return innerType;
                }
            }

            return null;
        }
    }
}
