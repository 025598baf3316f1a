/*
 * Models one concrete SObject type with optional metadata and a lazily built method table. The
 * builder defaults the basic type to SOBJECT and the parent to TypeInfos.SOBJECT. It also wires in
 * methods, which gives every SObject type addError plus the custom setting statics. MethodsForEmit
 * holds the static runtime helpers that emitted code calls to read fields, and getMethodsForEmit
 * returns one shared instance.
 */
package apex.jorje.semantic.symbol.type;

import apex.common.base.Initializers;
import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.validators.AddErrorValidator;
import apex.jorje.semantic.bcl.validators.BuiltInMethodValidator;
import apex.jorje.semantic.bcl.validators.CustomSettingsValidators;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.variable.SObjectFieldInfo;
import apex.jorje.semantic.symbol.type.parent.StandardParentTable;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import static org.objectweb.asm.Opcodes.INVOKESTATIC;

/** A concrete SObject type (Account, Contact ...). */
public class SObjectTypeInfo extends AbstractTypeInfo {
    private static final MethodsForEmit GENERIC_METHODS_FOR_EMIT = new MethodsForEmit();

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

    /** Null for types built without metadata. */
    public SObjectMetadata getMetadata() {
        return metadata;
    }

    /**
     * Strips a leading namespace prefix, matched case-insensitively: with namespace ns, both
     * ns__Thing__c and NS__Thing__c become Thing__c, and a name without the prefix comes back
     * unchanged.
     */
    public String getApexNameSansNamespace() {
        String prefix = getNamespace() + "__";
        String name = getApexName();
        return name.regionMatches(true, 0, prefix, 0, prefix.length()) ? name.substring(prefix.length()) : name;
    }

    /** addError and the custom setting methods. */
    private static MethodTable methods(TypeInfo type) {
        // One validator is shared by getInstance (with and without a String), getValues and
        // getOrgDefaults, which are all static and return the type itself; getAll uses its own
        // validator and returns a Map from String to this type.
        BuiltInMethodValidator validator = CustomSettingsValidators.StandardCustomSettingsValidator.get();
        return BuiltInMethods.of(type)
                // On a record addError is allowed; on a foreign key field the field rules apply.
                .add((symbols, scope, call) -> {
                    // getLast with a null default yields null on an empty variable list, and null
                    // fails instanceof, so a call with no variables gets no check.
                    if (Iterables.getLast(call.getReferenceContext().getVariables(), null)
                            instanceof SObjectFieldInfo) {
                        AddErrorValidator.get().validate(symbols, scope, call);
                    }
                }, ModifierGroups.ONLY_GLOBAL, TypeInfos.VOID, "addError", TypeInfos.STRING)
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

    /** Runtime field reads: (SObject, field name[, child entity name]) to Object. */
    public static final class MethodsForEmit {
        /**
         * JVM descriptors: GET takes an Object and a String, AGGREGATE takes one more String, and
         * both return Object.
         */
        private static final String GET = "(Ljava/lang/Object;Ljava/lang/String;)Ljava/lang/Object;";
        private static final String AGGREGATE =
                "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;)Ljava/lang/Object;";

        private MethodsForEmit() {
        }

        /**
         * Each getter builds a new AsmMethod on every call: an INVOKESTATIC on SObjectMethods with
         * the matching descriptor.
         */
        public AsmMethod getValueMethod() {
            return method("getValue", GET);
        }

        public AsmMethod getRegularValueMethod() {
            return method("getRegularValue", GET);
        }

        public AsmMethod getAggregateMethod() {
            return method("getAggregate", AGGREGATE);
        }

        public AsmMethod getAggregateForSelectMethod() {
            return method("getAggregateForSelect", AGGREGATE);
        }

        private static AsmMethod method(String name, String descriptor) {
            return new AsmMethod(INVOKESTATIC, "com/salesforce/api/interop/SObjectMethods", name, descriptor);
        }
    }

    public static class Builder extends AbstractTypeInfo.Builder<Builder, SObjectTypeInfo> {
        private SObjectMetadata metadata;

        private Builder() {
            // Methods are set in the constructor, so every SObject type gets the memoized table
            // from methods unless a caller replaces it.
            setMethods(Initializers.memoize(SObjectTypeInfo::methods));
        }

        public Builder setMetadata(SObjectMetadata metadata) {
            this.metadata = metadata;
            return this;
        }

        @Override
        protected void setResolvedDefaults() {
            // Defaults apply only when the builder left a value unset and are filled before super,
            // so an explicit basic type or parent table wins.
            if (basicType == null) {
                basicType = BasicType.SOBJECT;
            }
            if (parents == null) {
                parents = new StandardParentTable(TypeInfos.SOBJECT, ImmutableList.of());
            }
            super.setResolvedDefaults();
        }

        @Override
        public SObjectTypeInfo build() {
            return new SObjectTypeInfo(this);
        }
    }
}
