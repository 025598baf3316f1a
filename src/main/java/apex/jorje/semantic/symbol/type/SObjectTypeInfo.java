package apex.jorje.semantic.symbol.type;

import apex.common.base.Initializers;
import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.validators.BuiltInMethodValidator;
import apex.jorje.semantic.bcl.validators.CustomSettingsValidators;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.type.parent.StandardParentTable;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.collect.ImmutableList;

import static org.objectweb.asm.Opcodes.INVOKESTATIC;

/**
 * A concrete SObject type (Account, Contact ...), with its metadata and fields.
 */
public class SObjectTypeInfo extends AbstractTypeInfo {
    private static final String SOBJECT_METHODS = "com/salesforce/api/interop/SObjectMethods";
    private static final String GET = "(Ljava/lang/Object;Ljava/lang/String;)Ljava/lang/Object;";
    private static final String AGGREGATE = "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;)Ljava/lang/Object;";
    /**
     * Every SObject reads its fields through the same runtime methods.
     */
    private static final MethodsForEmit GENERIC_METHODS_FOR_EMIT = new MethodsForEmit(
            new AsmMethod(INVOKESTATIC, SOBJECT_METHODS, "getValue", GET),
            new AsmMethod(INVOKESTATIC, SOBJECT_METHODS, "getRegularValue", GET),
            new AsmMethod(INVOKESTATIC, SOBJECT_METHODS, "getAggregate", AGGREGATE),
            new AsmMethod(INVOKESTATIC, SOBJECT_METHODS, "getAggregateForSelect", AGGREGATE));

    private final SObjectMetadata metadata;

    protected SObjectTypeInfo(Builder builder) {
        super(builder);
        metadata = builder.metadata;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static MethodsForEmit getGenericMethodsForEmit() {
        return GENERIC_METHODS_FOR_EMIT;
    }

    public MethodsForEmit getMethodsForEmit() {
        return GENERIC_METHODS_FOR_EMIT;
    }

    /**
     * Null for types built without metadata.
     */
    public SObjectMetadata getMetadata() {
        return metadata;
    }

    /**
     * The Apex name without a leading {@code namespace__} prefix.
     */
    public String getApexNameSansNamespace() {
        String prefix = getNamespace() + "__";
        String name = getApexName();
        return name.regionMatches(true, 0, prefix, 0, prefix.length()) ? name.substring(prefix.length()) : name;
    }

    /**
     * addError, and the custom setting methods (which their validators allow on custom settings
     * only).
     */
    private static MethodTable methods(TypeInfo type) {
        BuiltInMethodValidator validator = CustomSettingsValidators.StandardCustomSettingsValidator.get();
        return BuiltInMethods.of(type)
                .add(TypeInfos.VOID, "addError", TypeInfos.STRING)
                .add(validator, ModifierGroups.GLOBAL_STATIC, type, "getInstance")
                .add(validator, ModifierGroups.GLOBAL_STATIC, type, "getInstance", TypeInfos.STRING)
                .add(validator, ModifierGroups.GLOBAL_STATIC, type, "getValues", TypeInfos.STRING)
                .add(validator, ModifierGroups.GLOBAL_STATIC, type, "getOrgDefaults")
                .add(CustomSettingsValidators.GetAllCustomSettingsValidator.get(), ModifierGroups.GLOBAL_STATIC,
                        GenericTypeInfoFactory.createMap(TypeInfos.STRING, type), "getAll")
                .build();
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    /**
     * The runtime methods that read an SObject's fields. Each takes the SObject and the field name
     * (aggregates also the child entity name) and returns the value as an Object.
     */
    public static final class MethodsForEmit {
        private final AsmMethod valueMethod;
        private final AsmMethod regularValueMethod;
        private final AsmMethod aggregateMethod;
        private final AsmMethod aggregateForSelectMethod;

        private MethodsForEmit(AsmMethod valueMethod, AsmMethod regularValueMethod, AsmMethod aggregateMethod,
                AsmMethod aggregateForSelectMethod) {
            this.valueMethod = valueMethod;
            this.regularValueMethod = regularValueMethod;
            this.aggregateMethod = aggregateMethod;
            this.aggregateForSelectMethod = aggregateForSelectMethod;
        }

        public AsmMethod getValueMethod() {
            return valueMethod;
        }

        public AsmMethod getRegularValueMethod() {
            return regularValueMethod;
        }

        public AsmMethod getAggregateMethod() {
            return aggregateMethod;
        }

        public AsmMethod getAggregateForSelectMethod() {
            return aggregateForSelectMethod;
        }
    }

    public static class Builder extends AbstractTypeInfo.Builder<Builder, SObjectTypeInfo> {
        private SObjectMetadata metadata;

        protected Builder() {
            setMethods(Initializers.memoize(SObjectTypeInfo::methods));
        }

        public Builder setMetadata(SObjectMetadata metadata) {
            this.metadata = metadata;
            return this;
        }

        @Override
        protected void setResolvedDefaults() {
            // Every SObject is assignable to the generic SObject.
            if (getBasicType() == null) {
                setBasicType(BasicType.SOBJECT);
            }
            if (getParents() == null) {
                setParents(new StandardParentTable(TypeInfos.SOBJECT, ImmutableList.of()));
            }
            super.setResolvedDefaults();
        }

        @Override
        public SObjectTypeInfo build() {
            return new SObjectTypeInfo(this);
        }
    }
}
