package apex.jorje.semantic.symbol.resolver.rules;

import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.symbol.resolver.StandardSymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoTables;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.VersionedTypeInfos;
import apex.jorje.semantic.symbol.type.naming.TypeNameUtil;
import apex.jorje.services.Version;

import java.util.HashSet;
import java.util.Set;

/**
 * Rules for type names written as one part. Each rule returns null when the name does not fit its
 * pattern.
 */
final class OnePartTypeNameResolveRules {
    private OnePartTypeNameResolveRules() {
    }

    /**
     * A scalar (or Object, SObject) by its Apex name, or void.
     */
    static class NamedScalarOrVoid implements OnePartTypeNameResolveRule {
        static final OnePartTypeNameResolveRule INSTANCE = new NamedScalarOrVoid();

        private NamedScalarOrVoid() {
        }

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, String name) {
            if ("void".equals(name)) {
                return TypeInfos.VOID;
            }
            TypeInfo type = TypeInfoTables.TYPES_BY_APEX_NAME.get(name);
            return type != null && referencingType.getCodeUnitDetails().getVersion()
                    .isGreaterThanOrEqual(type.getBasicType().getMinVersion()) ? type : null;
        }
    }

    /**
     * An inner type of the referencing type.
     */
    static class InnerTypeOfCurrentType implements OnePartTypeNameResolveRule {
        static final OnePartTypeNameResolveRule INSTANCE = new InnerTypeOfCurrentType(false);
        /**
         * Before V174 only an inner enum passes.
         */
        static final OnePartTypeNameResolveRule INSTANCE_CHECK_ENUMS = new InnerTypeOfCurrentType(true);

        private final boolean checkEnums;

        private InnerTypeOfCurrentType(boolean checkEnums) {
            this.checkEnums = checkEnums;
        }

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, String name) {
            return TypeNameResolveUtil.filterToEnum(referencingType.getCodeUnitDetails().getVersion(),
                    TypeNameResolveUtil.getInnerType(symbols, referencingType, referencingType, name), checkEnums);
        }
    }

    /**
     * An inner type of a superclass of the referencing type, nearest superclass first.
     */
    static class InnerTypeOfParentType implements OnePartTypeNameResolveRule {
        static final OnePartTypeNameResolveRule INSTANCE = new InnerTypeOfParentType(false);
        static final OnePartTypeNameResolveRule INSTANCE_CHECK_ENUMS = new InnerTypeOfParentType(true);

        private final boolean checkEnums;

        private InnerTypeOfParentType(boolean checkEnums) {
            this.checkEnums = checkEnums;
        }

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, String name) {
            // Callers may pass a type's superclass, which is null for a type without one.
            if (referencingType == null) {
                return null;
            }
            // The seen set stops at a cyclic hierarchy, which validation reports elsewhere.
            Set<TypeInfo> seen = new HashSet<>();
            for (TypeInfo type = superType(referencingType); type != null && seen.add(type); type = superType(type)) {
                TypeInfo innerType = TypeNameResolveUtil.getInnerType(symbols, type, referencingType, name);
                if (innerType != null) {
                    return TypeNameResolveUtil.filterToEnum(referencingType.getCodeUnitDetails().getVersion(),
                            innerType, checkEnums);
                }
            }
            return null;
        }

        private static TypeInfo superType(TypeInfo type) {
            return type.parents() != null && type.parents().areSuperTypesResolved() ? type.parents().superType() : null;
        }
    }

    /**
     * A type argument of the referencing (generic) type.
     */
    static class ArgumentType implements OnePartTypeNameResolveRule {
        static final OnePartTypeNameResolveRule INSTANCE = new ArgumentType();

        private ArgumentType() {
        }

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, String name) {
            for (TypeInfo argument : referencingType.getTypeArguments()) {
                if (argument.getApexName().equalsIgnoreCase(name)) {
                    return argument;
                }
            }
            return null;
        }
    }

    /**
     * An inner type of a type enclosing the referencing type, innermost first.
     */
    static class InnerTypeOfEnclosingType implements OnePartTypeNameResolveRule {
        static final OnePartTypeNameResolveRule INSTANCE = new InnerTypeOfEnclosingType(false);
        static final OnePartTypeNameResolveRule INSTANCE_CHECK_ENUMS = new InnerTypeOfEnclosingType(true);

        private final boolean checkEnums;

        private InnerTypeOfEnclosingType(boolean checkEnums) {
            this.checkEnums = checkEnums;
        }

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, String name) {
            for (TypeInfo type = referencingType.getEnclosingType(); type != null; type = type.getEnclosingType()) {
                TypeInfo innerType = TypeNameResolveUtil.getInnerType(symbols, type, referencingType, name);
                if (innerType != null) {
                    return TypeNameResolveUtil.filterToEnum(referencingType.getCodeUnitDetails().getVersion(),
                            innerType, checkEnums);
                }
            }
            return null;
        }
    }

    /**
     * A top-level type in the referencing type's namespace.
     */
    static class TopLevelTypeInSameNamespace implements OnePartTypeNameResolveRule {
        static final OnePartTypeNameResolveRule INSTANCE = new TopLevelTypeInSameNamespace();

        private TopLevelTypeInSameNamespace() {
        }

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, String name) {
            return symbols.find(referencingType,
                    TypeNameResolveUtil.createTypeWithNamespace(referencingType.getNamespace(), name));
        }
    }

    /**
     * A built-in type of the System or Schema namespace, or a System exception.
     */
    static class BuiltInSystemSchema implements OnePartTypeNameResolveRule {
        static final OnePartTypeNameResolveRule INSTANCE = new BuiltInSystemSchema();

        private BuiltInSystemSchema() {
        }

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, String name) {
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
            TypeInfo type = symbols.find(referencingType, TypeNameResolveUtil.createBuiltInCandidate(null, name));
            if (type == null) {
                type = TypeNameResolveUtil.lookupInBuiltInNamespace(symbols, referencingType, Namespaces.SYSTEM, name);
            }
            return type != null
                    ? type
                    : TypeNameResolveUtil.lookupInBuiltInNamespace(symbols, referencingType, Namespaces.SCHEMA, name);
        }
    }

    /**
     * An SObject type.
     */
    static class SObject implements OnePartTypeNameResolveRule {
        static final OnePartTypeNameResolveRule INSTANCE = new SObject();

        private SObject() {
        }

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, String name) {
            return symbols.getSymbolProvider().getSObjectType(referencingType, name);
        }
    }

    /**
     * A type of the System namespace written in Apex source (the bundled standard library).
     */
    static class FileBaseSystemNamespace implements OnePartTypeNameResolveRule {
        static final OnePartTypeNameResolveRule INSTANCE = new FileBaseSystemNamespace();

        private FileBaseSystemNamespace() {
        }

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, String name) {
            return symbols.find(referencingType, TypeNameResolveUtil.createTypeWithNamespace(Namespaces.SYSTEM, name));
        }
    }

    /**
     * A type of the Schema namespace written in Apex source.
     */
    static class FileBaseSchemaNamespace implements OnePartTypeNameResolveRule {
        static final OnePartTypeNameResolveRule INSTANCE = new FileBaseSchemaNamespace();

        private FileBaseSchemaNamespace() {
        }

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, String name) {
            return symbols.find(referencingType, TypeNameResolveUtil.createTypeWithNamespace(Namespaces.SCHEMA, name));
        }
    }

    /**
     * A built-in type named as the qualifier of a static method call, such as System in
     * System.debug.
     */
    static class BuiltInMethodNamespace implements OnePartTypeNameResolveRule {
        static final OnePartTypeNameResolveRule INSTANCE = new BuiltInMethodNamespace();

        private BuiltInMethodNamespace() {
        }

        @Override
        public TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, String name) {
            TypeInfo type = symbols.find(referencingType, TypeNameResolveUtil.createBuiltInCandidate(null, name));
            return type != null
                    ? type
                    : TypeNameResolveUtil.lookupInBuiltInNamespace(symbols, referencingType, Namespaces.SYSTEM, name);
        }
    }
}
