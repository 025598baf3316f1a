/*
 * Collects the rules for two-part type names a.b, each a stateless singleton that returns a
 * TypeInfo when its pattern fits the referencing type, and otherwise null or whatever symbols.find
 * yields. They cover Schema and System SObject names, System-namespaced API types, scalar names
 * and exceptions, VF component and external service names, inner types in the same, System or an
 * ancestor's namespace, and namespace-qualified top-level types. Several rules gate on the
 * referencing type's code-unit version or on resolved parents, and two override getMaxVersion. The
 * three-part rules reuse NamespaceAndTopLevelType and TwoPartSystemExceptions, and two rules here
 * reuse one-part rules.
 */
package apex.jorje.semantic.symbol.resolver.rules;

import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.symbol.resolver.StandardSymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoTables;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.VersionedTypeInfos;
import apex.jorje.semantic.symbol.type.naming.TypeNameUtil;
import apex.jorje.services.Version;

import com.google.common.collect.Sets;

import java.util.Objects;
import java.util.Set;

final class TwoPartTypeNameResolveRules {
    private TwoPartTypeNameResolveRules() {
    }

    static class SchemaSObject implements TwoPartTypeNameResolveRule {
        static final TwoPartTypeNameResolveRule INSTANCE = new TwoPartTypeNameResolveRules.SchemaSObject();

        private SchemaSObject() {
        }

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, String firstPart, String secondPart) {
            // SCHEMA is compared with the raw first part using equals, so the match is exact and
            // case-sensitive; the second part goes straight to the symbol provider as an SObject
            // name.
            if (Objects.equals(TypeNameResolveUtil.SCHEMA, firstPart)) {
                return symbols.getSymbolProvider().getSObjectType(referencingType, secondPart);
            } else {
                return null;
            }
        }
    }

    static class Pre154SystemSObject implements TwoPartTypeNameResolveRule {
        static final TwoPartTypeNameResolveRule INSTANCE = new TwoPartTypeNameResolveRules.Pre154SystemSObject();

        @Override
        public Version getMaxVersion() {
            // Returns V152 as this rule's maximum version; apart from that, the rule mirrors
            // SchemaSObject for a System prefix.
            return Version.V152;
        }

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, String firstPart, String secondPart) {
            if (Objects.equals(TypeNameResolveUtil.SYSTEM, firstPart)) {
                return symbols.getSymbolProvider().getSObjectType(referencingType, secondPart);
            } else {
                return null;
            }
        }
    }

    static class TwoPartSystemNamespace implements TwoPartTypeNameResolveRule {
        static final TwoPartTypeNameResolveRule INSTANCE = new TwoPartTypeNameResolveRules.TwoPartSystemNamespace();

        private TwoPartSystemNamespace() {
        }

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, String firstPart, String secondPart) {
            Version version = referencingType.getCodeUnitDetails().getVersion();
            // From V156 on, the rule needs a System first part; below V156 any first part is
            // accepted and ignored, so Foo.Bar in a V150 unit still searches for Bar.
            if (!version.isLessThan(Version.V156) && !TypeNameResolveUtil.SYSTEM.equals(firstPart)) {
                return null;
            } else {
                // Tries three lookups in order and returns the first hit: the second part under
                // the built-in API path prefix, then the built-in System namespace helper, then a
                // System-namespaced candidate name via find.
                TypeInfo type = symbols.find(referencingType, "com/salesforce/api/" + secondPart);
                if (type != null) {
                    return type;
                } else {
                    type = TypeNameResolveUtil.lookupInBuiltInNamespace(symbols, referencingType, Namespaces.SYSTEM, secondPart);
                    return type != null ? type : symbols.find(referencingType, TypeNameResolveUtil.createTypeWithNamespace(Namespaces.SYSTEM, secondPart));
                }
            }
        }
    }

    static class SystemNamedScalar implements TwoPartTypeNameResolveRule {
        static final TwoPartTypeNameResolveRule INSTANCE = new TwoPartTypeNameResolveRules.SystemNamedScalar();
        /**
         * Basic types that may be named with a System prefix, held in an immutable enum set built
         * from the BLOB type plus the array of the others.
         */
        private static final Set<BasicType> LEGAL_TYPES = Sets.immutableEnumSet(
                TypeInfos.BLOB.getBasicType(),
                new BasicType[]{
                        TypeInfos.BOOLEAN.getBasicType(),
                        TypeInfos.CURRENCY.getBasicType(),
                        TypeInfos.DATE.getBasicType(),
                        TypeInfos.DATE_TIME.getBasicType(),
                        TypeInfos.DECIMAL.getBasicType(),
                        TypeInfos.DOUBLE.getBasicType(),
                        TypeInfos.ID.getBasicType(),
                        TypeInfos.INTEGER.getBasicType(),
                        TypeInfos.LONG.getBasicType(),
                        TypeInfos.STRING.getBasicType(),
                        TypeInfos.TIME.getBasicType()
                }
        );

        private SystemNamedScalar() {
        }

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, String firstPart, String secondPart) {
            if (!Objects.equals(TypeNameResolveUtil.SYSTEM, firstPart)) {
                return null;
            } else {
                // The second part is looked up in the Apex-name table; a name absent from it, or
                // one whose basic type is not in LEGAL_TYPES, yields null.
                TypeInfo type = TypeInfoTables.TYPES_BY_APEX_NAME.get(secondPart);
                if (type != null && LEGAL_TYPES.contains(type.getBasicType())) {
                    Version version = referencingType.getCodeUnitDetails().getVersion();
                    // The type is returned only if the referencing unit's version is at least the
                    // basic type's minimum version, so a scalar newer than the code unit resolves
                    // to null.
                    return version.isGreaterThanOrEqual(type.getBasicType().getMinVersion()) ? type : null;
                } else {
                    return null;
                }
            }
        }
    }

    static class VfComponentTypeTwo implements TwoPartTypeNameResolveRule {
        static final TwoPartTypeNameResolveRule INSTANCE = new TwoPartTypeNameResolveRules.VfComponentTypeTwo();

        private VfComponentTypeTwo() {
        }

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, String firstPart, String secondPart) {
            Namespace outerNamespace = Namespaces.parse(firstPart);
            if (TypeNameResolveUtil.hasVfComponentTypes(symbols, referencingType) && Objects.equals(Namespaces.VF_COMPONENT, outerNamespace)) {
                // Unlike the three-part form, no namespace is named here, so the referencing
                // type's own namespace is used for the component.
                Namespace innerNamespace = referencingType.getNamespace();
                return symbols.getSymbolProvider().getVfComponentType(symbols, referencingType, innerNamespace, secondPart);
            } else {
                return null;
            }
        }
    }

    static class InnerTypeInSameNamespace implements TwoPartTypeNameResolveRule {
        static final TwoPartTypeNameResolveRule INSTANCE = new TwoPartTypeNameResolveRules.InnerTypeInSameNamespace();

        private InnerTypeInSameNamespace() {
        }

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, String firstPart, String secondPart) {
            Namespace namespace = referencingType.getNamespace();
            // Treats a.b as outer a and inner b in the referencing type's namespace, so A.B
            // written in a type of namespace ns becomes the candidate for ns.A.B.
            String candidateName = TypeNameResolveUtil.createInnerTypeWithNamespace(namespace, firstPart, secondPart);
            return symbols.find(referencingType, candidateName);
        }
    }

    static class TwoPartInnerTypeViaSubType implements TwoPartTypeNameResolveRule {
        static final TwoPartTypeNameResolveRule INSTANCE = new TwoPartTypeNameResolveRules.TwoPartInnerTypeViaSubType();

        private TwoPartInnerTypeViaSubType() {
        }

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, String firstPart, String secondPart) {
            // Same guard as the three- and four-part via-subtype rules.
            if (!referencingType.parents().isResolved()) {
                return null;
            } else {
                // The first part is resolved as a top-level type in the same namespace; the second
                // part is then sought as an inner type via that type.
                TypeInfo subType = OnePartTypeNameResolveRules.TopLevelTypeInSameNamespace.INSTANCE.lookup(symbols, referencingType, firstPart);
                if (subType == null) {
                    return null;
                } else {
                    return TypeNameResolveUtil.InnerTypeViaSubTypeUtil.lookup(symbols, referencingType, subType, secondPart);
                }
            }
        }
    }

    static class InnerClassInSystemNamespace implements TwoPartTypeNameResolveRule {
        static final TwoPartTypeNameResolveRule INSTANCE = new TwoPartTypeNameResolveRules.InnerClassInSystemNamespace();

        private InnerClassInSystemNamespace() {
        }

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, String firstPart, String secondPart) {
            // Works like InnerTypeInSameNamespace but with the System namespace fixed, so A.B can
            // name an inner type B of a System type A.
            String candidateName = TypeNameResolveUtil.createInnerTypeWithNamespace(Namespaces.SYSTEM, firstPart, secondPart);
            return symbols.find(referencingType, candidateName);
        }
    }

    static class NamespaceAndTopLevelType implements TwoPartTypeNameResolveRule {
        static final TwoPartTypeNameResolveRule INSTANCE = new TwoPartTypeNameResolveRules.NamespaceAndTopLevelType();

        private NamespaceAndTopLevelType() {
        }

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, String firstPart, String secondPart) {
            // The first part is parsed as a namespace and the second is taken as a top-level type
            // in it; the three-part via-subtype rule calls this rule directly.
            String candidateName = TypeNameResolveUtil.createTypeWithNamespace(Namespaces.parse(firstPart), secondPart);
            return symbols.find(referencingType, candidateName);
        }
    }

    static class ExternalServiceTypeTwo implements TwoPartTypeNameResolveRule {
        static final TwoPartTypeNameResolveRule INSTANCE = new TwoPartTypeNameResolveRules.ExternalServiceTypeTwo();

        private ExternalServiceTypeTwo() {
        }

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, String firstPart, String secondPart) {
            Namespace dynamicSystemNamespace = Namespaces.parse(firstPart);
            TypeInfo typeInfo = null;
            // Applies only when the first part's parsed namespace matches the external service
            // namespace by global name and the referencing type has a non-empty namespace;
            // otherwise typeInfo stays null.
            if (Namespaces.EXTERNAL_SERVICE.equalsGlobal(dynamicSystemNamespace)) {
                Namespace namespace = referencingType.getNamespace();
                if (!Namespace.isEmptyOrNull(namespace)) {
                    // The candidate joins the lower-case bytecode names of the external service
                    // namespace and the referencing namespace with the second part, so the lookup
                    // is scoped to the caller's own namespace.
                    String candidateName = TypeNameResolveUtil.createTypeWithThreeParts(
                            dynamicSystemNamespace.getBytecodeNameLower(), namespace.getBytecodeNameLower(), secondPart
                    );
                    typeInfo = symbols.find(referencingType, candidateName);
                }
            }

            return typeInfo;
        }
    }

    static class BuiltInNamespace implements TwoPartTypeNameResolveRule {
        static final TwoPartTypeNameResolveRule INSTANCE = new TwoPartTypeNameResolveRules.BuiltInNamespace();

        private BuiltInNamespace() {
        }

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, String firstPart, String secondPart) {
            // First builds a candidate from the built-in API prefix and both parts; only when that
            // misses and the first part is SYSTEM does it retry with the second part placed
            // directly under the prefix.
            String candidateName = TypeNameResolveUtil.createTypeWithThreeParts("com/salesforce/api", firstPart, secondPart);
            TypeInfo type = symbols.find(referencingType, candidateName);
            if (type != null) {
                return type;
            } else {
                return Objects.equals(TypeNameResolveUtil.SYSTEM, firstPart) ? symbols.find(referencingType, "com/salesforce/api/" + secondPart) : null;
            }
        }
    }

    static class TwoPartSystemExceptions implements TwoPartTypeNameResolveRule {
        static final TwoPartTypeNameResolveRule INSTANCE = new TwoPartTypeNameResolveRules.TwoPartSystemExceptions();

        private TwoPartSystemExceptions() {
        }

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, String firstPart, String secondPart) {
            if (Objects.equals(TypeNameResolveUtil.SYSTEM, firstPart)) {
                // BASE_EXCEPTION is not looked up by name; its type is chosen through
                // VersionedTypeInfos from the referencing unit's version.
                if (Objects.equals(TypeNameResolveUtil.BASE_EXCEPTION, secondPart)) {
                    return VersionedTypeInfos.getException(referencingType.getCodeUnitDetails().getVersion());
                }

                // Any other name goes on only when TypeNameUtil.isException accepts it, and is
                // then looked up among the built-in System exceptions; a System prefix with a
                // non-exception name falls through to null.
                if (TypeNameUtil.isException(secondPart)) {
                    return TypeNameResolveUtil.lookupInBuiltInException(symbols, referencingType, Namespaces.SYSTEM, secondPart);
                }
            }

            return null;
        }
    }

    static class ApexPagesMappedTypes implements TwoPartTypeNameResolveRule {
        /**
         * INSTANCE is typed as the concrete class here, unlike the interface-typed fields of the
         * other rules.
         */
        static final ApexPagesMappedTypes INSTANCE = new TwoPartTypeNameResolveRules.ApexPagesMappedTypes();

        private ApexPagesMappedTypes() {
        }

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, String firstPart, String secondPart) {
            // An APEX_PAGES prefix is resolved against the built-in System namespace, not a
            // namespace of its own, so the second part is sought among System's built-in types.
            return Objects.equals(TypeNameResolveUtil.APEX_PAGES, firstPart)
                    ? TypeNameResolveUtil.lookupInBuiltInNamespace(symbols, referencingType, Namespaces.SYSTEM, secondPart)
                    : null;
        }
    }

    static class PreCompilerReleaseInnerTypeOfAncestor implements TwoPartTypeNameResolveRule {
        static final TwoPartTypeNameResolveRule INSTANCE = new TwoPartTypeNameResolveRules.PreCompilerReleaseInnerTypeOfAncestor();

        @Override
        public Version getMaxVersion() {
            // Returns COMPILER_RELEASE as this rule's maximum version.
            return Version.COMPILER_RELEASE;
        }

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, String firstPart, String secondPart) {
            // The first part must name a top-level type in the same namespace, but that type is
            // not used in the lookup: the second part is sought as an inner type of the
            // referencing type's super type instead.
            TypeInfo typeToIgnore = OnePartTypeNameResolveRules.TopLevelTypeInSameNamespace.INSTANCE.lookup(symbols, referencingType, firstPart);
            if (typeToIgnore == null) {
                return null;
            } else {
                // Returns null until the super types are resolved, so superType() is read only
                // after that check passes.
                return !referencingType.parents().areSuperTypesResolved()
                        ? null
                        : OnePartTypeNameResolveRules.InnerTypeOfParentType.INSTANCE.lookup(symbols, referencingType.parents().superType(), secondPart);
            }
        }
    }
}
