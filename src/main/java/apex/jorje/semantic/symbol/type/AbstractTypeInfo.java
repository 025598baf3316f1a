package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.StandardMethodTable;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.type.parent.ParentTable;
import apex.jorje.semantic.symbol.type.parent.StandardParentTable;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.function.Function;

/**
 * The state every type info shares, filled in by a builder. Fields may be given lazily, as a
 * function of the type itself.
 */
public abstract class AbstractTypeInfo implements TypeInfo {
    private final String apexName;
    private final String bytecodeName;
    private final String typeSignature;
    private final Namespace namespace;
    private final ModifierGroup modifiers;
    private final BasicType basicType;
    private final UnitType unitType;
    private final ParentTable parents;
    private final Function<TypeInfo, FieldTable> fields;
    private final Function<TypeInfo, MethodTable> methods;
    private final CodeUnitDetails codeUnitDetails;
    private final TypeInfo enclosingType;
    private final List<TypeInfo> typeArguments;

    protected AbstractTypeInfo(Builder<?, ?> builder) {
        apexName = builder.apexName;
        bytecodeName = builder.bytecodeName;
        typeSignature = builder.typeSignature != null ? builder.typeSignature : "L" + bytecodeName + ";";
        namespace = builder.namespace;
        modifiers = builder.modifiers;
        basicType = builder.basicType;
        unitType = builder.unitType;
        parents = builder.parents;
        fields = builder.fields;
        methods = builder.methods;
        codeUnitDetails = builder.codeUnitDetails;
        enclosingType = builder.enclosingType;
        typeArguments = builder.typeArguments;
    }

    @Override
    public String getApexName() {
        return apexName;
    }

    @Override
    public String getBytecodeName() {
        return bytecodeName;
    }

    @Override
    public String getTypeSignature() {
        return typeSignature;
    }

    @Override
    public Namespace getNamespace() {
        return namespace;
    }

    @Override
    public ModifierGroup getModifiers() {
        return modifiers;
    }

    @Override
    public BasicType getBasicType() {
        return basicType;
    }

    @Override
    public UnitType getUnitType() {
        return unitType;
    }

    @Override
    public boolean isResolved() {
        return true;
    }

    @Override
    public ParentTable parents() {
        return parents;
    }

    @Override
    public FieldTable fields() {
        return fields.apply(this);
    }

    @Override
    public MethodTable methods() {
        return methods.apply(this);
    }

    @Override
    public CodeUnitDetails getCodeUnitDetails() {
        return codeUnitDetails;
    }

    @Override
    public TypeInfo getEnclosingType() {
        return enclosingType;
    }

    @Override
    public List<TypeInfo> getTypeArguments() {
        return typeArguments;
    }

    @Override
    public String toString() {
        return apexName;
    }

    /**
     * Builder base. B is the concrete builder, T the type it builds.
     */
    @SuppressWarnings("unchecked")
    public abstract static class Builder<B extends Builder<B, T>, T extends TypeInfo> {
        private String apexName;
        private String bytecodeName;
        private String typeSignature;
        private Namespace namespace;
        private ModifierGroup modifiers;
        private BasicType basicType;
        private UnitType unitType;
        private ParentTable parents;
        private Function<TypeInfo, FieldTable> fields;
        private Function<TypeInfo, MethodTable> methods;
        private CodeUnitDetails codeUnitDetails;
        private TypeInfo enclosingType;
        private List<TypeInfo> typeArguments = ImmutableList.of();

        protected Builder() {
        }

        public abstract T build();

        /**
         * Builds a complete type: whatever was not set gets its resolved default (no parents, fields
         * or methods, empty namespace, global, built-in code unit).
         */
        public T buildResolved() {
            setResolvedDefaults();
            return build();
        }

        protected void setResolvedDefaults() {
            if (parents == null) {
                parents = StandardParentTable.EMPTY;
            }
            if (fields == null) {
                setFields(FieldTable.EMPTY);
            }
            if (methods == null) {
                setMethods(StandardMethodTable.EMPTY);
            }
            if (namespace == null) {
                namespace = Namespaces.EMPTY;
            }
            if (modifiers == null) {
                modifiers = ModifierGroup.builder().addModifiers(ModifierTypeInfos.GLOBAL).build();
            }
            if (codeUnitDetails == null) {
                codeUnitDetails = CodeUnitDetails.BUILT_IN;
            }
            if (unitType == null) {
                unitType = UnitType.CLASS;
            }
        }

        public String getApexName() {
            return apexName;
        }

        public String getBytecodeName() {
            return bytecodeName;
        }

        protected BasicType getBasicType() {
            return basicType;
        }

        protected ParentTable getParents() {
            return parents;
        }

        public B setApexName(String apexName) {
            this.apexName = apexName;
            return (B) this;
        }

        public B setBytecodeName(String bytecodeName) {
            this.bytecodeName = bytecodeName;
            return (B) this;
        }

        /**
         * Sets both names, for types whose Apex name is their bytecode name.
         */
        public B setApexBytecodeName(String name) {
            return setApexName(name).setBytecodeName(name);
        }

        public B setTypeSignature(String typeSignature) {
            this.typeSignature = typeSignature;
            return (B) this;
        }

        public B setNamespace(Namespace namespace) {
            this.namespace = namespace;
            return (B) this;
        }

        public B setModifiers(ModifierGroup modifiers) {
            this.modifiers = modifiers;
            return (B) this;
        }

        public B setBasicType(BasicType basicType) {
            this.basicType = basicType;
            return (B) this;
        }

        public B setUnitType(UnitType unitType) {
            this.unitType = unitType;
            return (B) this;
        }

        public B setParents(ParentTable parents) {
            this.parents = parents;
            return (B) this;
        }

        public B setFields(FieldTable fields) {
            this.fields = type -> fields;
            return (B) this;
        }

        /**
         * Fields built from the type itself, on each call of fields(); memoize to build them once.
         */
        public B setFields(Function<TypeInfo, FieldTable> fields) {
            this.fields = fields;
            return (B) this;
        }

        public B setMethods(MethodTable methods) {
            this.methods = type -> methods;
            return (B) this;
        }

        /**
         * Methods built from the type itself, on each call of methods(); memoize to build them once.
         */
        public B setMethods(Function<TypeInfo, MethodTable> methods) {
            this.methods = methods;
            return (B) this;
        }

        public B setCodeUnitDetails(CodeUnitDetails codeUnitDetails) {
            this.codeUnitDetails = codeUnitDetails;
            return (B) this;
        }

        public B setEnclosingType(TypeInfo enclosingType) {
            this.enclosingType = enclosingType;
            return (B) this;
        }

        public B setTypeArguments(List<TypeInfo> typeArguments) {
            this.typeArguments = ImmutableList.copyOf(typeArguments);
            return (B) this;
        }
    }
}
