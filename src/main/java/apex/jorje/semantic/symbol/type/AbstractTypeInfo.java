/*
 * Base for type infos built from a self-typed builder, whose chained setters return the concrete
 * builder type. The type keeps the builder and reads its values on each getter call; only the type
 * signature is computed once. buildResolved fills in defaults for unset parents, field and method
 * tables, namespace, modifiers, code unit details and unit type before calling the subclass's
 * build. Field and method tables are stored as functions of the type and evaluated on every call.
 */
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

/** Builder-filled state shared by type infos. */
public abstract class AbstractTypeInfo implements TypeInfo {
    /** A builder is not reused once built. */
    private final Builder<?, ?> values;
    /**
     * An explicit signature wins; otherwise it is L, the bytecode name and a semicolon, e.g.
     * foo/Bar gives Lfoo/Bar;.
     */
    private final String typeSignature;

    protected AbstractTypeInfo(Builder<?, ?> builder) {
        // The builder is kept, not copied, so every getter below reads its fields at call time.
        values = builder;
        typeSignature = builder.typeSignature != null ? builder.typeSignature : "L" + builder.bytecodeName + ";";
    }

    @Override
    public String getApexName() {
        return values.apexName;
    }

    @Override
    public String getBytecodeName() {
        return values.bytecodeName;
    }

    @Override
    public String getTypeSignature() {
        return typeSignature;
    }

    @Override
    public Namespace getNamespace() {
        return values.namespace;
    }

    @Override
    public ModifierGroup getModifiers() {
        return values.modifiers;
    }

    @Override
    public BasicType getBasicType() {
        return values.basicType;
    }

    @Override
    public UnitType getUnitType() {
        return values.unitType;
    }

    @Override
    public boolean isResolved() {
        // Every type on this base reports itself resolved unless a subclass overrides this.
        return true;
    }

    @Override
    public ParentTable parents() {
        return values.parents;
    }

    @Override
    public FieldTable fields() {
        // Applies the stored function to this type on each call, so the table can depend on the
        // type it belongs to.
        return values.fields.apply(this);
    }

    @Override
    public MethodTable methods() {
        // Same per-call application as fields().
        return values.methods.apply(this);
    }

    @Override
    public CodeUnitDetails getCodeUnitDetails() {
        return values.codeUnitDetails;
    }

    @Override
    public TypeInfo getEnclosingType() {
        return values.enclosingType;
    }

    @Override
    public List<TypeInfo> getTypeArguments() {
        return values.typeArguments;
    }

    @Override
    public String toString() {
        return values.apexName;
    }

    /** B is the concrete builder, T the type it builds. */
    @SuppressWarnings("unchecked")
    public abstract static class Builder<B extends Builder<B, T>, T extends TypeInfo> {
        private String apexName;
        private String bytecodeName;
        private String typeSignature;
        private Namespace namespace;
        private ModifierGroup modifiers;
        BasicType basicType;
        private UnitType unitType;
        ParentTable parents;
        private Function<TypeInfo, FieldTable> fields;
        private Function<TypeInfo, MethodTable> methods;
        private CodeUnitDetails codeUnitDetails;
        private TypeInfo enclosingType;
        /**
         * Defaults to an empty list, so type arguments are non-null even when never set.
         */
        private List<TypeInfo> typeArguments = ImmutableList.of();

        public abstract T build();

        /** Unset values get defaults. */
        public T buildResolved() {
            // Defaults are filled in before build so the built type sees them; apex name, bytecode
            // name, signature, basic type and enclosing type get none.
            setResolvedDefaults();
            return build();
        }

        /**
         * Only fields still null are set, so earlier setter calls are kept; modifiers default to a
         * group holding just global.
         */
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

        public B setApexName(String apexName) {
            this.apexName = apexName;
            // The unchecked cast holds because B is declared as the concrete builder, so chained
            // calls keep its own setters.
            return (B) this;
        }

        public B setBytecodeName(String bytecodeName) {
            this.bytecodeName = bytecodeName;
            return (B) this;
        }

        public B setApexBytecodeName(String name) {
            // Uses one string for both the Apex and the bytecode name.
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
            // Wraps a fixed table in a function that ignores the type.
            return setFields(type -> fields);
        }

        /** Called on each fields(); memoize to build the table once. */
        public B setFields(Function<TypeInfo, FieldTable> fields) {
            this.fields = fields;
            return (B) this;
        }

        public B setMethods(MethodTable methods) {
            // Same wrapping for a fixed method table.
            return setMethods(type -> methods);
        }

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
            // Copied into an immutable list, so later changes to the caller's list do not reach
            // the type; Guava rejects null elements here.
            this.typeArguments = ImmutableList.copyOf(typeArguments);
            return (B) this;
        }
    }
}
